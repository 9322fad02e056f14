/*
 * Walks the rows of a trace table, joins each row's shot and receiver ids to rows of the session's
 * shot and receiver tables, derives midpoint, offset, azimuth and delay-time zone, tests
 * registered value ranges, and hands each joined row to a subclass through scanRow before a final
 * call to finish. Callers register ranges with addRange before scan or scanTable. scanTable
 * resolves them against the three tables into matchedRanges, which rangeCount, getRange and
 * findRange then read. Per-row values are left in protected fields for scanRow to read while it
 * runs. A shared static array returned by intern() cuts several loops short when it is non-null.
 */
package com.BrasaLin.Data.TraceTable;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Data.TraceTable.ITraceTableScannerMonitor;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.DelayTime.DelayTimeData;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.Java2D.Paintables.PaintableGate;

import java.util.ArrayList;

/**
 * Subclasses supply scanRow and finish. The scan loop calls scanRow once for each row that passes
 * the id lookups, and calls finish once after the loop, even when the loop stopped early.
 */
public abstract class TraceScanner
{

  /**
   * Ranges as registered by addRange, in insertion order, including ranges that match no table.
   * scanTable resets and reclassifies each of them.
   */
  protected ArrayList<ColumnRange> ranges;
  /**
   * Subset of ranges that scanTable resolved, the only ones evaluated per row and exposed by
   * rangeCount, getRange and findRange. A trace range can appear twice when its column exists in
   * the trace table and it also passes the columnNames[8] test.
   */
  protected ArrayList<ColumnRange> matchedRanges;

  /**
   * One named bound on a column. Both bounds are inclusive, with a 1e-10 tolerance applied at
   * evaluation.
   */
  public static class ColumnRange
  {
    public String name;
    public String column;
    public double minValue;
    public double maxValue;

    /**
     * Column position in whichever table the range resolved to; it is not read for a range that
     * only passed the offset test.
     */
    public int columnIndex;
    /**
     * Set to the shot or receiver table when the range resolved there; it stays null for trace
     * ranges, which use found instead.
     */
    public Table_Abstract table;
    public boolean found = false;

    /**
     * When true, the per-row value is the computed shot-receiver offset, which overrides any
     * column read.
     */
    public boolean isOffset = false;

    /**
     * Value for the current row and whether it fell within the bounds; both are overwritten on
     * each row that reaches range evaluation.
     */
    public double value;
    public boolean inRange;

  }

  /**
   * Shared by all instances. When non-null, scanTable and findRange stop their loops early.
   */
  private static String[] cachedTaskData;

  /**
   * Name table that scanTable and the range matching index by fixed positions.
   */
  private static final String[] columnNames;

  /**
   * Clears the shared array first, then fills the name table from two blocks. The second block
   * continues at the index where the first stopped, so the indices stay consecutive.
   */
  static
  {
    String[] decoded = new String[32];
    int count = 0;
    setCachedTaskData((String[]) null);
    count = decodeStrings("", '\n', 108, decoded, count);
    decodeStrings("", '\t', 121, decoded, count);
    columnNames = decoded;
  }

  // Decodes a block of length-prefixed strings into target, starting at position count
  private static int decodeStrings(String data, char firstLength, int key, String[] target, int count)
  {
    int length = data.length();
    char segmentLength = firstLength;
    // Starts at -1 because each pass increments position before reading, which steps over the
    // length character that precedes every segment after the first.
    int position = -1;
    while (true)
    {
      position++;
      // When a segment would run past the end of data, every remaining slot of target from count
      // onward is filled with an empty string, and the count so far is returned.
      if (position + segmentLength > length) { java.util.Arrays.fill(target, count, target.length, ""); return count; }
      char[] chars = data.substring(position, position + segmentLength).toCharArray();
      for (int index = 0; index < chars.length; index++)
      {
        int mask;
        // The mask cycles through seven values by character position within the segment and is
        // combined with the block's key before the XOR.
        switch (index % 7)
        {
          case 0:
            mask = 62;
            break;
          case 1:
            mask = 28;
            break;
          case 2:
            mask = 25;
            break;
          case 3:
            mask = 71;
            break;
          case 4:
            mask = 44;
            break;
          case 5:
            mask = 44;
            break;
          default:
            mask = 76;
            break;
        }
        chars[index] = (char) (chars[index] ^ (key ^ mask));
      }
      target[count++] = new String(chars).intern();
      position += segmentLength;
      // Ending exactly after a segment returns the count without filling the rest of target.
      if (position >= length)
      {
        return count;
      }
      segmentLength = data.charAt(position);
    }
  }

  public static void setCachedTaskData(String[] data)
  {
    cachedTaskData = data;
  }

  /**
   * Returns the shared static array set by setCachedTaskData rather than interning strings;
   * getCachedStrings is an alias for it.
   */
  public static String[] intern()
  {
    return cachedTaskData;
  }

  public static String[] getCachedStrings(){ return intern(); }

  /**
   * Appends without checking for duplicates, and silently ignores a null name or column. The range
   * is not matched to any table until the next scanTable, and exceptions are logged rather than
   * thrown.
   */
  public void addRange(String name, String column, double minValue, double maxValue)
  {
    try
    {
      if (name == null || column == null)
      {
        return;
      }

      ColumnRange range = new ColumnRange();
      range.name = name;
      range.column = column;
      range.minValue = minValue;
      range.maxValue = maxValue;

      ranges.add(range);
    }
    catch (Exception ex)
    {
      ExceptionMonitor.add(ex);
    }
  }

  /**
   * Counts resolved ranges only, so it is zero before the first scanTable.
   */
  public int rangeCount()
  {

    int rangeCount = matchedRanges.size();

    return rangeCount;
  }

  /**
   * An index out of bounds is logged through ExceptionMonitor and yields null instead of throwing.
   */
  public ColumnRange getRange(int index)
  {

    try
    {
      return matchedRanges.get(index);
    }
    catch (Exception ex)
    {
      ExceptionMonitor.add(ex);
      return null;
    }
  }

  /**
   * Matches both name and column case-insensitively over matchedRanges and returns the first hit;
   * a null argument returns null.
   */
  public ColumnRange findRange(String name, String column)
  {

    String[] cachedTaskData = intern();
    try
    {
      if (name == null || column == null)
      {
        return null;
      }

      for (ColumnRange range : matchedRanges)
      {
        if (name.equalsIgnoreCase(range.name) && column.equalsIgnoreCase(range.column))
        {
          return range;
        }
        // With a non-null shared array, only the first entry is ever compared.
        if (cachedTaskData != null)
        {
          break;
        }
      }

      return null;
    }
    catch (Exception ex)
    {
      ExceptionMonitor.add(ex);
      return null;
    }

  }

  /**
   * Session context, refreshed at the start of each scanTable.
   */
  protected RefractionSession session;

  /**
   * These maps turn ids into row positions in the shot and receiver tables; a trace row whose id
   * is absent from either map is skipped.
   */
  protected HashMap_Integer shotIndexMap;
  protected Table_Abstract shotTable;
  protected HashMap_Integer receiverIndexMap;
  protected Table_Abstract receiverTable;
  protected DelayTimeData delayTime;
  /**
   * The zone lookup runs only when the current delay-time set has at least one entry.
   */
  protected int delayCount;

  protected ITraceTableScannerMonitor monitor;
  protected ITraceTable traceTable;

  /**
   * Current trace row. The duplicate check also uses it as its counter before the main loop
   * restarts it at 0.
   */
  protected long rowIndex;

  protected int amplitudeColumn;
  /**
   * -9999 marks an optional column as absent; the loop reads a column only when its index is >= 0.
   */
  protected int timeColumn = -9999;
  protected int qualityColumn = -9999;
  protected int flagColumn = -9999;
  protected int shotIdColumn;
  protected int receiverIdColumn;

  protected int shotLineColumn;
  protected int shotPointColumn;
  protected int shotXColumn;
  protected int shotYColumn;
  protected int shotZColumn;
  protected int shotValueColumn;
  protected int shotFlagColumn;

  protected int receiverLineColumn;
  protected int receiverPointColumn;
  protected int receiverXColumn;
  protected int receiverYColumn;
  protected int receiverZColumn;
  protected int receiverFlagColumn;

  protected PaintableGate geometry;

  protected boolean hasGeometry;

  /**
   * Geometry tests requested by the caller. scanTable forces all of them false when the gate is
   * undefined, and in scanTable only checkShotStart, checkReceiverStart and checkMidpoint lead to
   * contains() calls.
   */
  public boolean checkShotStart;
  public boolean checkShotEnd;
  public boolean checkReceiverStart;
  public boolean checkReceiverEnd;
  public boolean checkMidpoint;
  public boolean checkOffset;

  /**
   * Results of the gate tests. They are not reset between rows, so while a check is off they keep
   * their earlier value.
   */
  protected boolean shotInside;
  protected boolean receiverInside;
  protected boolean midpointInside;

  protected int qualityValue;
  protected long timeValue;
  protected int shotId;
  protected int shotRow;
  protected double shotXValue;
  protected double shotYValue;
  protected double shotZValue;
  protected double shotValue;
  protected boolean shotFlag;
  protected int shotLine;
  protected int shotPoint;
  protected int receiverId;
  protected int receiverRow;
  protected double receiverXValue;
  protected double receiverYValue;
  protected double receiverZValue;
  protected boolean receiverFlag;
  protected int receiverLine;
  protected int receiverPoint;

  /**
   * Derived per row: the midpoint and offset come from the shot and receiver x/y, and the azimuth
   * is the atan2 result in radians.
   */
  protected double midpointX;
  protected double midpointY;
  protected double offset;
  protected double azimuth;

  protected float amplitude;
  /**
   * Keeps its previous value, starting at 0, on rows where no zone lookup runs.
   */
  protected int zone;
  protected int flagValue;

  /**
   * The index and sequence values are not reset per row, so when their column is absent they keep
   * the -9999999 set by the constructor.
   */
  protected int indexColumn;
  protected int sequenceColumn;

  protected int indexValue;
  protected int sequenceValue;

  /**
   * Called once per trace row that passed the id lookups, after the per-row fields and every
   * matched range's inRange flag are set.
   */
  public abstract void scanRow() throws Exception;

  public abstract void finish() throws Exception;

  /**
   * Runs scanTable without the duplicate check; exceptions are logged and rethrown.
   */
  public void scan(ITraceTable traceTable, ITraceTableScannerMonitor monitor) throws Exception
  {

    try
    {
      scanTable(traceTable, monitor, false);
    }
    catch (Exception ex)
    {
      ExceptionMonitor.add(ex);
      throw ex;
    }
  }

  /**
   * Sets the sentinels. If RefractionSession reports no shared array, a two-element one is
   * installed here, which makes intern() return non-null until setCachedTaskData is called again.
   */
  public TraceScanner()
  {
    this.ranges = new ArrayList();
    this.matchedRanges = new ArrayList();

    this.hasGeometry = false;

    this.checkShotStart = false;
    this.checkShotEnd = false;
    this.checkReceiverStart = false;
    this.checkReceiverEnd = false;
    this.checkMidpoint = false;
    this.checkOffset = false;

    this.shotInside = false;
    this.receiverInside = false;
    this.midpointInside = false;

    this.qualityValue = -99999;
    this.timeValue = -99999;

    this.zone = 0;
    this.flagValue = 0;

    this.indexColumn = -9999;
    this.sequenceColumn = -9999;

    this.indexValue = -9999999;
    this.sequenceValue = -9999999;

    if (RefractionSession.getCachedTaskData() == null)
    {
      setCachedTaskData(new String[2]);
    }
  }

  public void scanTable(ITraceTable traceTable, ITraceTableScannerMonitor monitor, boolean searchForDuplicates) throws Exception
  {

    // Read once, so every loop in this scan tests the same value.
    String[] cachedTaskData = intern();
    try
    {
      this.traceTable = traceTable;

      this.session = RefractionSession.getInstance();

      this.geometry = this.session.getGate();

      this.hasGeometry = this.geometry.isDefined();

      // Without a defined gate, every requested geometry test is switched off, so contains() is
      // never called on it.
      if (!this.hasGeometry)
      {
        this.checkShotStart = false;
        this.checkShotEnd = false;

        this.checkReceiverStart = false;
        this.checkReceiverEnd = false;

        this.checkMidpoint = false;
        this.checkOffset = false;
      }

      this.delayTime = this.session.getDelayTimes().getCurrent();
      this.delayCount = this.delayTime.getCount();

      this.shotIndexMap = this.session.getShotIndexMap();
      this.shotTable = this.session.shotTable();
      // The required shot and receiver columns are looked up unconditionally. Optional columns are
      // probed with column_exists and stay -9999 when absent.
      this.shotXColumn = this.shotTable.column_indexOfColumn(columnNames[10]);
      this.shotYColumn = this.shotTable.column_indexOfColumn(columnNames[26]);
      this.shotZColumn = this.shotTable.column_indexOfColumn(columnNames[17]);
      this.shotFlagColumn = this.shotTable.column_indexOfColumn(columnNames[4]);
      this.shotLineColumn = this.shotTable.column_indexOfColumn(columnNames[9]);
      this.shotPointColumn = this.shotTable.column_indexOfColumn(columnNames[5]);

      // Reset on each scan so that a previous scan's index does not carry over.
      this.shotValueColumn = -9999;

      if (this.shotTable.column_exists(columnNames[0]))
      {
        this.shotValueColumn = this.shotTable.column_indexOfColumn(columnNames[15]);
      }

      this.receiverIndexMap = this.session.getReceiverIndexMap();
      this.receiverTable = this.session.receiverTable();

      this.receiverXColumn = this.receiverTable.column_indexOfColumn(columnNames[7]);
      this.receiverYColumn = this.receiverTable.column_indexOfColumn(columnNames[29]);
      this.receiverZColumn = this.receiverTable.column_indexOfColumn(columnNames[30]);
      this.receiverFlagColumn = this.receiverTable.column_indexOfColumn(columnNames[2]);
      this.receiverLineColumn = this.receiverTable.column_indexOfColumn(columnNames[16]);
      this.receiverPointColumn = this.receiverTable.column_indexOfColumn(columnNames[12]);

      if (this.traceTable.column_exists(columnNames[20]))
      {
        this.indexColumn = this.traceTable.column_indexOfColumn(columnNames[13]);
      }

      if (this.traceTable.column_exists(columnNames[24]))
      {
        this.sequenceColumn = this.traceTable.column_indexOfColumn(columnNames[28]);
      }

      this.shotIdColumn = this.traceTable.column_indexOfColumn(columnNames[31]);
      this.receiverIdColumn = this.traceTable.column_indexOfColumn(columnNames[6]);
      this.amplitudeColumn = this.traceTable.column_indexOfColumn(columnNames[23]);

      if (this.traceTable.column_exists(columnNames[3]))
      {
        this.flagColumn = this.traceTable.column_indexOfColumn(columnNames[25]);
      }

      if (this.traceTable.column_exists(columnNames[1]))
      {
        this.qualityColumn = this.traceTable.column_indexOfColumn(columnNames[19]);
      }

      if (this.traceTable.column_exists(columnNames[21]))
      {
        this.timeColumn = this.traceTable.column_indexOfColumn(columnNames[27]);
      }

      // Starting value for the duplicate count. The range loop sets it to 1 or 0 only when it
      // breaks on a non-null shared array.
      int mismatchCount = 0;

      // Each range is reset, then classified by its name as trace, shot or receiver. A name
      // matching none of these keeps the range out of matchedRanges.
      for (ColumnRange range : this.ranges)
      {
        range.table = null;
        range.found = false;

        range.isOffset = false;

        boolean traceRange = range.name.equalsIgnoreCase(columnNames[22]);

        if (cachedTaskData != null)
        {
          mismatchCount = traceRange ? 1 : 0;
          break;
        }

        if (traceRange)
        {
          if (traceTable.column_exists(range.column))
          {
            range.columnIndex = traceTable.column_indexOfColumn(range.column);
            range.found = true;

            this.matchedRanges.add(range);
          }
          // This test does not depend on the column existing, so a trace range can be added here a
          // second time.
          if (range.column.equalsIgnoreCase(columnNames[8]))
          {
            range.isOffset = true;
            this.matchedRanges.add(range);
          }
        }

        if (range.name.equalsIgnoreCase(columnNames[18]))
        {
          if (shotTable.column_exists(range.column))
          {
            range.table = shotTable;
            range.columnIndex = shotTable.column_indexOfColumn(range.column);
            this.matchedRanges.add(range);
          }
        }

        if (range.name.equalsIgnoreCase(columnNames[11]))
        {
          if (this.receiverTable.column_exists(range.column))
          {
            range.table = this.receiverTable;
            range.columnIndex = this.receiverTable.column_indexOfColumn(range.column);
            this.matchedRanges.add(range);
          }
        }

      }

      // Optional count of rows whose time-column value differs from the row position. For example,
      // values 0, 1 and 5 at rows 0 to 2 give a count of 1. A positive result is printed, and
      // errors are printed without aborting the scan.
      if (searchForDuplicates && this.timeColumn >= 0)
      {

        try
        {
          // Counts rows whose stored value differs from their row position
          int result;
          this.rowIndex = 0;
          while (true)
          {
            if (this.rowIndex >= this.traceTable.rowCount())
            {
              result = mismatchCount;
              break;
            }

            long channel = this.traceTable.getLong(this.rowIndex, this.timeColumn);
            int comparison = Long.compare(channel, this.rowIndex);

            // With a non-null shared array, the first comparison result (-1, 0 or 1) replaces the
            // count, and the message prints only when that result is 1.
            if (cachedTaskData != null)
            {
              result = comparison;
              break;
            }

            if (comparison != 0)
            {
              ++mismatchCount;
            }

            ++this.rowIndex;
          }

          if (result >= 1)
          {
            System.out.println(columnNames[14] + mismatchCount);
          }
        }
        catch (Exception ex)
        {
          ex.printStackTrace();
        }
      }

      // Set when the loop exits early; the current section is then not saved.
      boolean stopped = false;

      for (this.rowIndex = 0; this.rowIndex < this.traceTable.rowCount(); ++this.rowIndex)
      {
        // Optional fields fall back to sentinels on each row: -9999 for flag and time, -99999 for
        // quality.
        this.flagValue = -9999;
        if (cachedTaskData != null)
        {
          stopped = true;
          break;
        }
        if (this.flagColumn >= 0)
        {
          this.flagValue = this.traceTable.getInt(this.rowIndex, this.flagColumn);
        }
        this.qualityValue = -99999;
        if (this.qualityColumn >= 0)
        {
          this.qualityValue = this.traceTable.getInt(this.rowIndex, this.qualityColumn);
        }

        this.timeValue = -9999;
        if (this.timeColumn >= 0)
        {
          this.timeValue = this.traceTable.getLong(this.rowIndex, this.timeColumn);
        }

        if (this.sequenceColumn >= 0)
        {
          this.sequenceValue = this.traceTable.getInt(this.rowIndex, this.sequenceColumn);
        }
        if (this.indexColumn >= 0)
        {
          this.indexValue = this.traceTable.getInt(this.rowIndex, this.indexColumn);
        }

        // Amplitude is read as an int and widened to float.
        this.amplitude = this.traceTable.getInt(this.rowIndex, this.amplitudeColumn);
        this.shotId = this.traceTable.getInt(this.rowIndex, this.shotIdColumn);
        this.receiverId = this.traceTable.getInt(this.rowIndex, this.receiverIdColumn);

        // A row whose receiver or shot id has no table row is skipped without calling scanRow, and
        // it also skips the progress check at the end of the loop.
        if (!this.receiverIndexMap.containsKey(this.receiverId))
        {
          continue;
        }
        if (!this.shotIndexMap.containsKey(this.shotId))
        {
          continue;
        }

        this.receiverRow = this.receiverIndexMap.get(this.receiverId);
        this.shotRow = this.shotIndexMap.get(this.shotId);
        this.receiverLine = this.receiverTable.getInt(this.receiverRow, this.receiverLineColumn);
        this.receiverPoint = this.receiverTable.getInt(this.receiverRow, this.receiverPointColumn);
        this.receiverXValue = this.receiverTable.getDouble(this.receiverRow, this.receiverXColumn);
        this.receiverYValue = this.receiverTable.getDouble(this.receiverRow, this.receiverYColumn);
        this.receiverZValue = this.receiverTable.getDouble(this.receiverRow, this.receiverZColumn);
        this.receiverFlag = this.receiverTable.getBool(this.receiverRow, this.receiverFlagColumn);
        this.shotLine = this.shotTable.getInt(this.shotRow, this.shotLineColumn);
        this.shotPoint = this.shotTable.getInt(this.shotRow, this.shotPointColumn);
        this.shotXValue = this.shotTable.getDouble(this.shotRow, this.shotXColumn);
        this.shotYValue = this.shotTable.getDouble(this.shotRow, this.shotYColumn);
        this.shotZValue = this.shotTable.getDouble(this.shotRow, this.shotZColumn);
        this.shotFlag = this.shotTable.getBool(this.shotRow, this.shotFlagColumn);

        if (this.shotValueColumn >= 0)
        {
          this.shotValue = this.shotTable.getDouble(this.shotRow, this.shotValueColumn);
        }
        // shotValue is 0.0 when its column is absent or the shared array is non-null.
        if (this.shotValueColumn < 0 || cachedTaskData != null)
        {
          this.shotValue = 0.0;
        }

        // Example: a shot at (0,0) and a receiver at (3,4) give midpoint (1.5,2), offset 5 and
        // azimuth atan2(4,3), about 0.927 rad.
        this.midpointX = 0.5 * (this.receiverXValue + this.shotXValue);
        this.midpointY = 0.5 * (this.receiverYValue + this.shotYValue);

        double deltaX = this.receiverXValue - this.shotXValue;
        double deltaY = this.receiverYValue - this.shotYValue;

        this.offset = Math.sqrt(deltaX * deltaX + deltaY * deltaY);

        this.azimuth = 0.0;
        // An offset of 0.1 or less leaves the azimuth at 0.
        if (this.offset > 0.1)
        {
          this.azimuth = Math.atan2(deltaY, deltaX);
        }

        if (this.delayCount >= 1)
        {
          this.zone = this.delayTime.getZone(this.midpointX, this.midpointY, this.offset);
        }

        boolean rangesDone = true;

        // Assignment order decides the value: a table range reads its shot or receiver row, a
        // found range reads the trace float, and isOffset then overrides both with the offset.
        for (ColumnRange range : this.matchedRanges)
        {
          if (cachedTaskData != null)
          {
            rangesDone = false;
            break;
          }
          if (range.table == shotTable)
          {
            range.value = shotTable.getDouble(this.shotRow, range.columnIndex);
          }

          if (range.table == this.receiverTable)
          {
            range.value = this.receiverTable.getDouble(this.receiverRow, range.columnIndex);
          }

          if (range.found)
          {
            range.value = traceTable.getFloat(this.rowIndex, range.columnIndex);
          }

          if (range.isOffset)
          {
            range.value = this.offset;
          }

          // Widening the bounds by 1e-10 keeps a value within 1e-10 past a bound in range. With
          // max 100, the value 100.00000000005 is in range and 100.001 is not.
          double minValue = range.minValue - 1.0E-10;
          double maxValue = range.maxValue + 1.0E-10;

          range.inRange = range.value >= minValue && range.value <= maxValue;

        }

        // rangesDone is false only when the range loop broke on a non-null shared array; scanRow
        // is then skipped for this row.
        if (rangesDone)
        {
          if (this.hasGeometry)
          {
            if (this.checkShotStart)
            {
              this.shotInside = this.geometry.contains(this.shotXValue, this.shotYValue);
            }

            if (this.checkReceiverStart)
            {
              this.receiverInside = this.geometry.contains(this.receiverXValue, this.receiverYValue);
            }

            if (this.checkMidpoint)
            {
              this.midpointInside = this.geometry.contains(this.midpointX, this.midpointY);
            }
          }

          this.scanRow();
        }

        // Reports progress every 50,000 rows, including row 0. For example, row 100000 of 400000
        // reports 25.0 percent. monitor may be null.
        if (this.rowIndex % 50000L == 0L)
        {
          long rowCount = this.traceTable.rowCount();

          double percentDone = this.rowIndex * 100.0 / rowCount;

          if (monitor != null)
          {
            monitor.setPercentDone(percentDone);
          }
        }
      }

      if (!stopped)
      {
        this.traceTable.saveCurrentSection();
      }

      // finish runs whether or not the loop stopped early.
      this.finish();

    }
    catch (Exception ex)
    {
      // Logged here and rethrown, so scan's own handler logs the same exception again.
      ExceptionMonitor.add(ex);
      throw ex;
    }
  }
}
