/*
 * Models a straight survey line of equally spaced stations, each backed by its own file: a
 * 100-byte station header followed by fixed-size trace records. The seven-argument constructor
 * lays the stations out between two end points and writes their file headers, while the
 * one-argument constructor rebuilds them from the line header that save writes. indexTraces
 * gathers traces lying within tolerance of a station into that station's pending list as scaled
 * 16-bit samples; flushTraces appends those records to the station files, and save then updates
 * the record counts and rewrites the line header. readStation turns a station file back into an
 * Ensemble, which rebuild, resample and the load methods build on. Path parts and messages come
 * from a static string table that the static initializer fills.
 */
package com.BrasaLin.Seismic;

import com.SoldeBex.Data.ByteBuffer_Shared;
import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_Strings;
import com.BrasaLin.Refraction.Project;
import com.BrasaLin.Refraction.RefractionUtils;
import com.BrasaLin.Stack.SeismicWriter;
import com.BrasaLin.Stack.Resampler;
import com.BrasaLin.Stack.HeaderIndex;
import com.BrasaLin.Stack.StackModel;
import com.BrasaLin.Windows.Java2D.Paintables.AmplitudeGrid;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.ArrayList;

import javax.swing.JOptionPane;
import javax.swing.JProgressBar;

public class SeismicLine
{

  // ============================================================
  // fields
  // ============================================================

  protected StackModel stack;

  public float[][] grid = null;

  public double originX;
  public double originY;

  /**
   * Stays at -9999 until the one-argument constructor reads it or save sets it; readStation adds
   * the extra Long header entry only when this is 1001 or more.
   */
  protected int formatVersion = -9999;


  /**
   * Bin store directory; rebuild deletes it and creates it again before re-indexing every station.
   */
  protected String cacheDir;

  protected SeismicBinTableModel store;

  /**
   * Bytes reserved at the start of each trace record. flushTraces fills bytes 0 to 19 (marker, two
   * ints, scale, one int), and samples begin at this offset.
   */
  protected int headerSize = 40;
  /**
   * The initial value is replaced in both constructors by headerSize + 2 * sampleCount, e.g. 40 +
   * 2 * 1000 = 2040 bytes per record.
   */
  protected int recordSize = 24;
  /**
   * Station file header: posX at byte 0, posY at 8, station index at 16 and the stored record
   * count at 20.
   */
  protected int fileHeaderSize = 100;
  protected ArrayList<Station> stations = new ArrayList<Station>();
  /**
   * Assigned from the string table at the end of the static initializer.
   */
  public static final String HEADER_FILE_SUFFIX;
  protected String rootPath;
  protected String headerPath;
  protected String name;
  protected String dataDir;
  protected SeismicWriter writer = new SeismicWriter();
  /**
   * The -9999 sentinel is below 0.01, so indexTraces adopts the interval of the first trace it
   * accepts.
   */
  protected float sampleInterval = -9999.0f;
  protected double heading;
  protected double tolerance;
  protected double spacing;
  protected double length;

  protected double startX;
  protected double startY;
  protected double endX;
  protected double endY;
  /**
   * Reused by every readStation call and reallocated only when sampleCount no longer matches its
   * length.
   */
  protected float[] traceBuffer;
  /**
   * When either flag is set, indexTraces projects each trace position onto the line before
   * matching it against stations.
   */
  public boolean snapFirst = false;
  public boolean snapSecond = false;
  protected int sampleCount = 0;
  protected HeaderIndex headerIndex;
  protected String baseDir = "";
  protected String ensembleDir = "";
  protected Resampler resampler;

  /**
   * Inclusive bounds on a trace's offset header value; traces outside them are skipped by
   * indexTraces.
   */
  public double minDistance = 0.0;
  public double maxDistance = 100000.0;

  // ============================================================
  // getters
  // ============================================================

  public void setStack(StackModel stack)
  {
    this.stack = stack;
  }

  public int getFormatVersion()
  {
    return formatVersion;
  }

  /**
   * Returns true when the store is not loaded, when its bin size differs from binSize by more than
   * 0.01 (25.0 against 25.005 is not stale), or when either check throws.
   */
  public boolean isStale(double binSize)
  {
    try {
      if (!store.isLoaded())
        return true;

      double diff = Math.abs(binSize - store.getBinSize());
      if (diff > 0.01)
        return true;
    } catch (Exception ex) {
      ExceptionMonitor.add(ex);
      return true;
    }
    return false;
  }

  public SeismicBinTableModel getStore()
  {
    return store;
  }

  /**
   * The order matters: the old cache is removed and the store reconfigured before any station is
   * indexed, and the index is written only after every station has passed through. Failures are
   * reported, not rethrown.
   */
  public void rebuild(double binSize, JProgressBar progress)
  {
      try {
          // Step 1: delete the old bin store directory
          Tools_FileSystem.deletePathIfExists(cacheDir);
          cacheDir = Tools_FileSystem.confirmSubDirectoryExists(rootPath, strings[6]);

          // recreate table store
          store.configure(binSize, headerSize, recordSize, sampleInterval, sampleCount);


          // Step 2: read each ensemble and index it

          Ensemble dataEns = new Ensemble();

          progress.setMinimum(0);
          progress.setMaximum(getStationCount());
          for (int i = 0; i < getStationCount(); i++) {
              progress.setValue(i);
              // Repaints the bar at once, since this loop keeps the caller busy until every
              // station is read.
              progress.paintImmediately(0, 0, 555, 25);

              // Raw bytes are requested so each trace also carries a copy of its whole record in
              // z.
              readStation(i, dataEns, true);

              Project.getInstance().saveEnsemble(dataEns, false, false);
              store.indexEnsemble(dataEns);
          }

          progress.setValue(0);

          // Step 3: save new index
          store.writeIndex();
      } catch (Exception ex) {
          ExceptionMonitor.add(ex);
      }
  }

  public int getStationCount()
  {
    return stations.size();
  }

  public Station getStation(int idx)
  {
    return stations.get(idx);
  }

  public double getStationX(int idx)
  {
    return stations.get(idx).posX;
  }

  public double getStationY(int idx)
  {
    return stations.get(idx).posY;
  }

  public String getRootPath()
  {
    return rootPath;
  }

  public String getName()
  {
    return name;
  }

  public String getDataDir()
  {
    return dataDir;
  }

  /**
   * Joins by plain concatenation; no separator is inserted between dataDir and basename.
   */
  public String resolveDataPath(String basename)
  {
    return dataDir + "" + basename;
  }

  /**
   * Returns null, after reporting, when the listing fails.
   */
  public ArrayList<String> listDataFiles()
  {
    try {
      return Tools_FileSystem.files(dataDir, false, false);
    } catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
    return null;
  }

  public ArrayList<String> listEnsembleFiles()
  {
    try {
      return Tools_FileSystem.files(ensembleDir, false, false);
    } catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
    return null;
  }

  /**
   * Writes under ensembleDir; failures are reported and then rethrown to the caller.
   */
  public void writeEnsemble(String basename, Ensemble ens, float sampleInterval,
      float duration, int sampleCount) throws Exception
  {
    try {
      String path = ensembleDir + "" + basename;
      writer.write(path, ens, sampleInterval, duration, sampleCount);
    } catch (Exception ex) {
      ExceptionMonitor.add(ex);
      throw ex;
    }
  }

  public void writeDataEnsemble(String basename, Ensemble ens, float sampleInterval,
      float duration, int sampleCount) throws Exception
  {
    try {
      String path = resolveDataPath(basename);
      writer.write(path, ens, sampleInterval, duration, sampleCount);
    } catch (Exception ex) {
      ExceptionMonitor.add(ex);
      throw ex;
    }
  }

  /**
   * Returns null when the file is missing. Trace i receives i and the x and y of station i in
   * three header entries, so the ensemble may hold no more traces than the line has stations, or
   * getStationX throws and the exception is reported and rethrown.
   */
  public Ensemble loadEnsemble(String basename) throws Exception
  {
    try {
      String path = ensembleDir + "" + basename;
      if (!Tools_FileSystem.exists_file(path))
        return null;

      Ensemble ens = writer.read(path);
      int traceNoIdx = ens.dictionary().addEntry(strings[12], strings[36], DataType.Int);
      int offIdx = ens.dictionary().addEntry(strings[12], strings[32], DataType.Double);
      int azIdx  = ens.dictionary().addEntry(strings[12], strings[21], DataType.Double);

      for (int i = 0; i < ens.traceCount(); i++) {
        Column_Abstract hdr = ens.trace(i).header();
        double rx = getStationX(i);
        double ry = getStationY(i);
        hdr.putInt(traceNoIdx, i);
        hdr.putDouble(offIdx, rx);
        hdr.putDouble(azIdx, ry);
      }
      return ens;
    } catch (Exception ex) {
      ExceptionMonitor.add(ex);
      throw ex;
    }
  }

  /**
   * Same as loadEnsemble, but reads from dataDir and fills differently named header entries.
   */
  public Ensemble loadDataEnsemble(String basename) throws Exception
  {
    try {
      String path = resolveDataPath(basename);
      if (!Tools_FileSystem.exists_file(path))
        return null;

      Ensemble ens = writer.read(path);
      int traceNoIdx = ens.dictionary().addEntry(strings[12], strings[27], DataType.Int);
      int offIdx = ens.dictionary().addEntry(strings[12], strings[22], DataType.Double);
      int azIdx  = ens.dictionary().addEntry(strings[12], strings[14], DataType.Double);

      for (int i = 0; i < ens.traceCount(); i++) {
        Column_Abstract hdr = ens.trace(i).header();
        double rx = getStationX(i);
        double ry = getStationY(i);
        hdr.putInt(traceNoIdx, i);
        hdr.putDouble(offIdx, rx);
        hdr.putDouble(azIdx, ry);
      }
      return ens;
    } catch (Exception ex) {
      ExceptionMonitor.add(ex);
      throw ex;
    }
  }

  public float getSampleInterval2()
  {
    return sampleInterval;
  }

  public double getStartX()
  {
    return startX;
  }

  public double getEndX()
  {
    return endX;
  }

  public double getStartY()
  {
    return startY;
  }

  public double getEndY()
  {
    return endY;
  }

  public int getSampleCount()
  {
    return sampleCount;
  }

  public HeaderIndex getHeaderIndex()
  {
    return headerIndex;
  }

  public String getBaseDir()
  {
    return baseDir;
  }

  public String getEnsembleDir()
  {
    return ensembleDir;
  }

  // ============================================================
  // methods
  // ============================================================

  /*
   * Determine whether the supplied ensemble name is usable and not yet taken.
   */
  public boolean isEnsembleNameAvailable(String ensembleName)
  {
    try {
      if (ensembleName == null)
        return false;

      // The availability test uses the cleaned name, which must keep at least two characters.
      ensembleName = Tools_Strings.removeCrap(ensembleName, true);
      if (ensembleName.length() < 2)
        return false;

      String path = ensembleDir + "" + ensembleName;
      return !Tools_FileSystem.exists_path(path);
    } catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
    return false;
  }

  /*
   * Determine whether the supplied project name is valid and unused.
   */
  public boolean validateName(String projectName)
  {
    try {
      boolean isValid = true;

      // If the user has not entered a project name.
      if (projectName == null) {
        JOptionPane.showMessageDialog(null, strings[9], "", JOptionPane.ERROR_MESSAGE);
        return false;
      }

      // If the user has entered too few characters.
      if (projectName.length() < 3) {
        JOptionPane.showMessageDialog(null, strings[8], "", JOptionPane.ERROR_MESSAGE);
        return false;
      }

      // If the user has entered non alphanumeric characters.
      if (!Tools_Strings.isAlphaNumeric(projectName, true, false)) {
        JOptionPane.showMessageDialog(null, strings[18], "", JOptionPane.ERROR_MESSAGE);
        return false;
      }

      // If the user has entered a project name that starts with a number.
      if (Tools_Strings.startsWithNumber(projectName)) {
        JOptionPane.showMessageDialog(null, strings[17], "", JOptionPane.ERROR_MESSAGE);
        return false;
      }

      // If the project name has already been used.
      String newDirectory = resolveDataPath(projectName);
      if (Tools_FileSystem.exists_path(newDirectory)) {
        JOptionPane.showMessageDialog(null, strings[7], "", JOptionPane.ERROR_MESSAGE);
        return false;
      }

      // If all is good.
      return isValid;
    } catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
    return false;
  }

  public void onClose()
  {
    try {
    } catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
  }

  /**
   * Must run after the stations list is filled, because the Resampler is sized with the current
   * station count; both constructors call it last.
   */
  protected void initDirectories()
  {
    try {
      baseDir = com.SoldeBex.Tools.Tools_FileSystem.confirmSubDirectoryExists(rootPath, strings[20]);
      ensembleDir = com.SoldeBex.Tools.Tools_FileSystem.confirmSubDirectoryExists(baseDir, strings[4]);
      String headerDir = baseDir + "" + strings[2];
      headerIndex = new HeaderIndex(headerDir);
      String resampleDir = baseDir + "" + strings[16];
      resampler = new Resampler(resampleDir, getStationCount(), this);
    } catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
  }

  public Resampler getResampler()
  {
    return resampler;
  }

  /**
   * Spreads the header index's offset range over n evenly spaced columns, e.g. min 0, max 900 and
   * n 10 give a step of 100. Each grid row is one station's resampled row. With n below 2 the
   * float division gives a non-finite step rather than an exception.
   */
  public AmplitudeGrid resample()
  {
    try {
      int n = headerIndex.getCount();
      float minOff = (float) headerIndex.getMin();
      float maxOff = (float) headerIndex.getMax();
      float dOff = (maxOff - minOff) / (n - 1);

      resampler.configure(minOff, dOff, n);

      AmplitudeGrid grid = new AmplitudeGrid(stations.size(), n);

      for (int s = 0; s < stations.size(); s++) {
        float[] row = resampler.getRow(s);
        for (int i = 0; i < n; i++)
          grid.set(s, i, row[i]);
      }

      grid.setRange(minOff, dOff);
      return grid;
    } catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
    return null;
  }

  /**
   * Builds a new line from its end points, creates the data and cache directories, and writes a
   * header for every station file. The sample count is taken from the current Project.
   */
  public SeismicLine(String rootPath, double startX, double startY, double endX, double endY,
      double spacing, double tolerance) throws Exception
  {
    try {
      this.rootPath = rootPath;
      name = Tools_FileSystem.getObjectName(this.rootPath);
      dataDir = com.SoldeBex.Tools.Tools_FileSystem.confirmSubDirectoryExists(this.rootPath, strings[15]);
      headerPath = this.rootPath + "" + strings[38];
      cacheDir = Tools_FileSystem.confirmSubDirectoryExists(this.rootPath, strings[29]);
      store = new SeismicBinTableModel(cacheDir);
      sampleCount = Project.getInstance().getSampleCount();

      double dx = endX - startX;
      double dy = endY - startY;
      double lineLength = Math.sqrt(dx * dx + dy * dy);

      heading = Math.atan2(dy, dx);
      // Adding 0.9 before truncation rounds up only when the fraction is at least 0.1: a length of
      // 1000 with spacing 100 gives 10.9, so 10 stations; 1050 gives 11.4, so 11 stations.
      int stationCount = (int) (0.9 + (lineLength / spacing));
      this.tolerance = tolerance;
      this.spacing = spacing;
      // The line is shortened to span whole spacings: 10 stations at spacing 100 give a length of
      // 900.
      length = spacing * (stationCount - 1);
      this.startX = startX;
      this.startY = startY;
      // The stored end point is moved onto the last station along the heading, so it can differ
      // from the endX and endY passed in.
      this.endX = this.startX + (length * Math.cos(heading));
      this.endY = this.startY + (length * Math.sin(heading));

      // Create the station file headers.
      ByteBuffer headerBuffer = ByteBuffer_Shared.buffer(0, fileHeaderSize);
      // Station i sits spacing * i along the heading from the start point; its header is written
      // with a record count of 0.
      for (int i = 0; i < stationCount; i++) {
        double offset = spacing * i;

        Station station = new Station();
        station.index = i;
        station.loadedCount = 0;
        station.posX = startX + (offset * Math.cos(heading));
        station.posY = startY + (offset * Math.sin(heading));
        station.filePath = rootPath + String.format(strings[33], station.index);

        // Write the station file header.
        headerBuffer.putDouble(0, station.posX);
        headerBuffer.putDouble(8, station.posY);
        headerBuffer.putInt(16, station.index);
        headerBuffer.putInt(20, station.loadedCount);

        // Writes the 100-byte header at the start of the station file; the same buffer is reused
        // for each station.
        RandomAccessFile file = new RandomAccessFile(station.filePath, strings[28]);
        file.write(headerBuffer.array(), 0, fileHeaderSize);
        file.close();

        stations.add(station);
      }

      // Record size: trace header plus 16-bit samples.
      recordSize = headerSize + (2 * sampleCount);

      // Perform any initial operations that need to occur AFTER
      // the new seismic line data directory is created.
      initDirectories();
    } catch (Exception ex) {
      ExceptionMonitor.add(ex);
      throw ex;
    }
    // The holder is static, so replacing it with a fresh one-element array affects every
    // SeismicLine. This happens only when Project already holds one.
    if (Project.getStateHolder() != null)
      setStateHolder(new Project[1]);
  }

  public void readStation(int stationIndex, Ensemble ens) throws Exception
  {
    try {
      readStation(stationIndex, ens, false);
    } catch (Exception ex) {
      ExceptionMonitor.add(ex);
      throw ex;
    }
  }

  /**
   * Clears ens and fills it with one trace per stored record of the station. When the station's
   * count is known (0 or more), the file must be exactly 100 + count * recordSize bytes; for
   * example, 3 records of 2040 bytes need 6220 bytes, or the read fails. When the count is
   * negative, the whole file is read and the index and count are taken from its header.
   */
  public void readStation(int stationIndex, Ensemble ens, boolean includeRawBytes) throws Exception
  {
    try {
      ens.clearTraces(false);
      // Load the station file.
      Station station = stations.get(stationIndex);
      RandomAccessFile file = new RandomAccessFile(station.filePath, strings[11]);
      int bufferSize = (int) file.length();
      if (station.loadedCount >= 0)
        bufferSize = fileHeaderSize + (station.loadedCount * recordSize);

      if (file.length() != bufferSize) {
        file.close();
        throw new Exception(strings[5]);
      }
      ByteBuffer buffer = ByteBuffer_Shared.buffer(0, bufferSize);
      file.read(buffer.array(), 0, bufferSize);
      file.close();

      // A negative count marks a station opened by the one-argument constructor whose header has
      // not been read yet.
      if (station.loadedCount < 0) {
        station.index = buffer.getInt(16);
        station.loadedCount = buffer.getInt(20);
      }

      // The int at byte 8 of each record goes into the first entry and the int at byte 4 into the
      // second.
      int channelIdx = ens.dictionary().addEntry(strings[12], strings[26], DataType.Int);
      int deviceIdx = ens.dictionary().addEntry(strings[12], strings[13], DataType.Int);
      int binaryIdx = -9999;
      // For format 1001 and later, the int at byte 16 of each record is also kept, widened to a
      // long.
      if (formatVersion >= 1001)
        binaryIdx = ens.dictionary().addEntry(strings[12], strings[31], DataType.Long);

      try {
        if (traceBuffer == null)
          traceBuffer = new float[sampleCount];
      } catch (Exception ex) {
        throw ex;
      }

      try {
      if (traceBuffer.length != sampleCount)
        traceBuffer = new float[sampleCount];
      } catch (Exception ex) {
        throw ex;
      }

      for (int traceIni = 0; traceIni < station.loadedCount; traceIni++) {
        // Record i starts after the file header; for example, i = 2 with 2040-byte records starts
        // at 100 + 4080 = 4180.
        int address = fileHeaderSize + (traceIni * recordSize);

        int traceMark = buffer.getInt(address);
        int deviceID = buffer.getInt(address + 8);
        int channel = buffer.getInt(address + 4);
        float scale = buffer.getFloat(address + 12);

        // The first int must equal the marker that flushTraces writes; any other value stops the
        // whole read.
        if (traceMark != 8254829)
          throw new Exception(strings[19]);

        EnsembleTrace tr = ens.addTrace();
        tr.header().putInt(channelIdx, deviceID);
        tr.header().putInt(deviceIdx, channel);

        if (binaryIdx >= 0) {
          int rawOffset = buffer.getInt(address + 16);
          tr.header().putLong(binaryIdx, rawOffset);
        }

        address = address + headerSize;
        for (int sampleIni = 0; sampleIni < sampleCount; sampleIni++) {
          short amplitude = buffer.getShort(address + (2 * sampleIni));
          // Dividing by the stored scale undoes indexTraces' scaling. For example, a peak of 0.5
          // gives a scale of 60000, so 0.25 is stored as 15000 and read back as 0.25, up to 16-bit
          // rounding.
          traceBuffer[sampleIni] = amplitude / scale;
        }
        tr.data().insertArray(traceBuffer, traceBuffer.length);
        tr.data().setSampleInterval(sampleInterval);

        // Copies the whole record, header included, into z and reuses z's buffer when its capacity
        // already matches.
        if (includeRawBytes) {
          if (tr.z == null)
            tr.z = ByteBuffer.allocate(recordSize);
          if (tr.z.capacity() != recordSize)
            tr.z = ByteBuffer.allocate(recordSize);
          byte[] raw = tr.z.array();
          byte[] b = buffer.array();
          System.arraycopy(b, address - headerSize, raw, 0, recordSize);
        }
      }

      Tools_Ensemble.killTraces(ens);
    } catch (Exception ex) {
      ExceptionMonitor.add(ex);
      throw ex;
    }
  }

  /**
   * Fills one row per station with the stack's amplitude at that station's position at times j *
   * sampleInterval. An empty stack gives an all-default grid; without a prior setStack the call
   * throws, is reported, and returns null.
   */
  public AmplitudeGrid buildAmplitudeGrid()
  {
    try {
      AmplitudeGrid grid = new AmplitudeGrid(stations.size(), sampleCount);
      if (stack.count() < 1)
        return grid;

      for (int i = 0; i < stations.size(); i++) {
        Station st = stations.get(i);

        for (int j = 0; j < sampleCount; j++) {
          double time = sampleInterval * j;
          float amp = (float) stack.amplitudeAt(st.posX, st.posY, time);
          grid.set(i, j, amp);
        }
      }

      grid.setRange(0.0, sampleInterval);
      return grid;
    } catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
    return null;
  }

  /**
   * Compares squared distances and takes a single square root at the end. With no stations the
   * result is the square root of 1e50, which is 1e25; on an exception it returns 1e50.
   */
  public double distanceToNearestStation(double x, double y)
  {
    try {
      double minDist2 = 1.0e50;
      for (Station st : stations) {
        double dx = x - st.posX;
        double dy = y - st.posY;
        double dist2 = dx * dx + dy * dy;
        if (dist2 < minDist2)
          minDist2 = dist2;
      }
      return Math.sqrt(minDist2 + 1.0e-40);
    } catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
    return 1.0e50;
  }

  /**
   * Buffers every trace that has data, whose offset lies within the bounds, and that falls within
   * tolerance of a station, as a record in that station's pending list. A trace near several
   * stations is added to each of them. Records reach disk only when the pending total grows large,
   * or on save.
   */
  public void indexTraces(Ensemble data) throws Exception
  {
    try {
      RefractionUtils.prepare(data);
      int ensXindex   = data.dictionary().getEntryIndex(strings[30], strings[0]);
      int ensYindex   = data.dictionary().getEntryIndex(strings[12], strings[10]);
      int stationIndex = data.dictionary().getEntryIndex(strings[12], strings[1]);
      int binIndex    = data.dictionary().getEntryIndex(strings[12], strings[37]);
      int foldIndex    = data.dictionary().getEntryIndex(strings[12], strings[25]);
      int offsetIndex  = data.dictionary().getEntryIndex(strings[12], strings[24]);

      double tol2  = tolerance * tolerance;
      double cosH  = Math.cos(heading);
      double sinH  = Math.sin(heading);
      // Reused across traces and resized to each trace's length before copying.
      float[] amplitudes = new float[10];

      for (int xxx = 0; xxx < data.traceCount(); xxx++) {
        EnsembleTrace tr = data.trace(xxx);
        double offset = tr.header().getDouble(offsetIndex);

        if (tr.hasData() && offset >= minDistance && offset <= maxDistance) {
          if (sampleInterval < 0.01f)
            sampleInterval = tr.data().getSampleInterval();

          double eX = tr.header().getDouble(ensXindex);
          double eY = tr.header().getDouble(ensYindex);
          // Projects the point onto the line: its component along the heading is kept and the
          // sideways part dropped. For example, with start (0,0) and heading 0, the point (50,7)
          // becomes (50,0).
          if (snapFirst || snapSecond) {
            double new_X = eX - startX;
            double new_Y = eY - startY;
            double distance_x_y = (new_X * cosH) + (new_Y * sinH);
            eX = startX + (distance_x_y * cosH);
            eY = startY + (distance_x_y * sinH);

          }

          for (Station st : stations) {
            double dx = st.posX - eX;
            double dy = st.posY - eY;
            double dist2 = dx * dx + dy * dy;

            if (dist2 < tol2) {
              if (tr.data().length() != amplitudes.length)
                amplitudes = new float[tr.data().length()];

              tr.data().copyToArray(amplitudes);

              float maxAmp = tr.data().absoluteMax();
              // The floor keeps a silent trace from dividing by zero when the scale is computed.
              maxAmp = Math.max(maxAmp, 1.0e-20f);
              SeismicSample sample = new SeismicSample();
              sample.amplitudes = new short[sampleCount];
              // Scales the trace so its largest absolute sample maps to 30000, inside the short
              // range.
              sample.scale = 30000.0f / maxAmp;

              // Longer traces are cut to sampleCount and shorter ones are padded with zeros.
              int count = Math.min(amplitudes.length, sampleCount);
              int i;
              for (i = 0; i < count; i++)
                sample.amplitudes[i] = (short) (sample.scale * amplitudes[i]);
              for (i = count; i < sampleCount; i++)
                sample.amplitudes[i] = 0;

              sample.channel = tr.header().getInt(stationIndex);
              sample.offset  = tr.header().getInt(binIndex);
              sample.fold    = tr.header().getInt(foldIndex);

              st.pendingSamples.add(sample);
              // Counts are tracked only for stations whose count is known; a negative count is
              // left for save to derive from the file length.
              if (st.loadedCount >= 0) st.loadedCount++;
            }
          }
        }
      }

      // --- Flush if buffer is large ---

      // Compute approximate memory usage (bytes)
      int totalBytesNeeded = 0;
      for (Station st : stations) {
        totalBytesNeeded += st.pendingSamples.size() * recordSize;
      }
      int MAX_BYTES_PER_FLUSH = 20000000;

      // With 2040-byte records, the limit is crossed at about 9,800 pending records across all
      // stations.
      if (totalBytesNeeded > MAX_BYTES_PER_FLUSH) {
          flushTraces();
      }

    } catch (Exception ex) {
      ExceptionMonitor.add(ex);
      throw ex;
    }
  }

  /**
   * Flushes first, so the file lengths include every record, then writes each station's count at
   * byte 20 and rewrites the line header. The header fields are written in the same order the
   * one-argument constructor reads them, using RandomAccessFile's big-endian layout. Failures are
   * reported but not rethrown.
   */
  public void save()
  {
    try {
      flushTraces();
      // Update Station File Headers
      ByteBuffer headerBuffer = ByteBuffer_Shared.buffer(0, fileHeaderSize);
      for (Station st : stations) {
        RandomAccessFile file = new RandomAccessFile(st.filePath, strings[28]);
        file.read(headerBuffer.array(), 0, fileHeaderSize);
          int stationNo = headerBuffer.getInt(16);
        // For an unknown count, a 100-byte header plus 5 records of 2040 bytes (10300 bytes) gives
        // 5.
        if (st.loadedCount < 0) st.loadedCount = (int) ((file.length() - fileHeaderSize) / recordSize);
        headerBuffer.putInt(20, st.loadedCount);
        file.seek(0);
        file.write(headerBuffer.array(), 0, fileHeaderSize);
        file.seek(0);
        file.read(headerBuffer.array(), 0, fileHeaderSize);
          int check = headerBuffer.getInt(20);

        file.close();
      }

      // Update Seismic Line Header
      RandomAccessFile file = new RandomAccessFile(headerPath, strings[28]);
      // The version is set to 1001 before writing, so the branch below always runs.
      formatVersion = 1001;
        int magic = 5777222;
      file.writeInt(magic);
      file.writeInt(formatVersion);

      if (formatVersion == 1000 || formatVersion == 1001) {
        file.writeFloat(sampleInterval);
        file.writeInt(sampleCount);
        file.writeInt(stations.size());
        file.writeDouble(heading);
        file.writeDouble(tolerance);
        file.writeDouble(spacing);
        file.writeDouble(length);
        file.writeDouble(startX);
        file.writeDouble(startY);
        file.writeDouble(endX);
        file.writeDouble(endY);
      }
      file.close();
    } catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
  }

  /**
   * Builds one buffer per station from its pending records and appends it to the end of that
   * station's file. Each record holds the marker, offset, channel, scale and fold, then the 16-bit
   * samples starting at headerSize. A station's list is cleared only after its write succeeds, so
   * a failure leaves that station's records pending and is rethrown.
   */
  protected void flushTraces() throws Exception
  {
    try {
      int traceMarker = 8254829;
      for (Station station : stations) {
        if (station.pendingSamples.size() > 0) {
          int bytesLength = station.pendingSamples.size() * recordSize;
          ByteBuffer buffer = ByteBuffer_Shared.buffer(0, bytesLength);
          for (int i = 0; i < station.pendingSamples.size(); i++) {
            SeismicSample seismicTrace = station.pendingSamples.get(i);
            int beginning = i * recordSize;
            
            buffer.putInt(beginning + 0, traceMarker);
            buffer.putInt(beginning + 4, seismicTrace.offset);
            buffer.putInt(beginning + 8, seismicTrace.channel);
            buffer.putFloat(beginning + 12, seismicTrace.scale);
            buffer.putInt(beginning + 16, seismicTrace.fold);
            beginning = beginning + headerSize;
            for (int samNo = 0; samNo < seismicTrace.amplitudes.length; samNo++)
              buffer.putShort(beginning + (2 * samNo), seismicTrace.amplitudes[samNo]);
          }

          // Append to the station file.
          RandomAccessFile file = new RandomAccessFile(station.filePath, strings[28]);
          long fileLength = file.length();
          file.seek(fileLength);
          file.write(buffer.array(), 0, bytesLength);
          file.close();

          // Clear the pending samples.
          station.pendingSamples.clear();
        }
      }
    } catch (Exception ex) {
      ExceptionMonitor.add(ex);
      throw ex;
    }
  }

  /**
   * Opens an existing line from its header file; the magic number must match the one save writes.
   * Only versions 1000 and 1001 are accepted.
   */
  public SeismicLine(String rootPath) throws Exception
  {
    try {
      this.rootPath = rootPath;
      name = Tools_FileSystem.getObjectName(this.rootPath);
      dataDir = com.SoldeBex.Tools.Tools_FileSystem.confirmSubDirectoryExists(this.rootPath, strings[4]);
      headerPath = this.rootPath + "" + strings[3];
      cacheDir = Tools_FileSystem.confirmSubDirectoryExists(this.rootPath, strings[29]);
      store = new SeismicBinTableModel(cacheDir);
      RandomAccessFile file = new RandomAccessFile(headerPath, strings[28]);
        int magic = file.readInt();
        if (magic != 5777222) {
        file.close();
        throw new Exception(strings[34]);
      }
      formatVersion = file.readInt();
      ByteBuffer_Shared.buffer(0, fileHeaderSize);
      if (formatVersion == 1000 || formatVersion == 1001) {
        // Read the line header.
        sampleInterval = file.readFloat();
        sampleCount = file.readInt();
        // Must follow the sample count read, since readStation and flushTraces size every record
        // with it.
        recordSize = headerSize + (2 * sampleCount);
        int nStation = file.readInt();
        heading = file.readDouble();
        tolerance = file.readDouble();
        spacing = file.readDouble();
        length = file.readDouble();
        startX = file.readDouble();
        startY = file.readDouble();
        endX = file.readDouble();
        endY = file.readDouble();

        // Create the stations.
        double dX = (endX - startX) / (nStation - 1);
        double dY = (endY - startY) / (nStation - 1);
        for (int i = 0; i < nStation; i++) {
          Station station = new Station();
          station.filePath = rootPath + String.format(strings[23], i);
          station.posX = startX + (i * dX);
          station.posY = startY + (i * dY);
          // -9999 marks the index and count as unknown until readStation or save takes them from
          // the station file.
          station.loadedCount = -9999;
          station.index = -9999;
          stations.add(station);
        }
      } else {
        file.close();
        throw new Exception(strings[35]);
      }
      file.close();

      // Perform any initial operations that need to occur AFTER
      // the project is opened or loaded.
      initDirectories();
    } catch (Exception ex) {
        ExceptionMonitor.add(ex);
      throw ex;
    }
  }

  // ============================================================
  // inner classes
  // ============================================================

  public static class Station
  {
    public double posX;
    public double posY;
    public int index = 0;
    /**
     * A negative value means the count has not yet been read from the station file.
     */
    public int loadedCount = 0;
    public String filePath;
    /**
     * Records gathered by indexTraces that have not yet been appended by flushTraces.
     */
    public ArrayList<SeismicSample> pendingSamples = new ArrayList<SeismicSample>();
  }


/**
 * Class-wide holder, set to a two-element array when the class loads and possibly replaced by the
 * seven-argument constructor.
 */
public static void setStateHolder(com.BrasaLin.Refraction.Project[] s) { stateHolder = s; }
public static com.BrasaLin.Refraction.Project[] getStateHolder() { return stateHolder; }
private static com.BrasaLin.Refraction.Project[] stateHolder;

/**
 * 39 entries filled by the static initializer; slots it does not reach are set to empty strings.
 */
private static final String[] strings;

  // Decodes the string table.
  static {
    String[] decoded = new String[39];
    int count = 0;
    String encodedStrings = "";
    int encodedLength = "".length();
    char segmentLength = 4;
    int pos = -1;

    setStateHolder(new Project[2]);

    decode:
    while (true) {
      int key = 26;
      pos += 1;
      // When the next segment would run past the end of the current block, the unfilled slots are
      // set to "" and decoding stops.
      if (pos + segmentLength > encodedStrings.length()) { java.util.Arrays.fill(decoded, count, decoded.length, ""); break; }
      String segment = encodedStrings.substring(pos, pos + segmentLength);
      int mode = -1;

      while (true) {
        char[] chars = segment.toCharArray();

        for (int k = 0; k < chars.length; k++) {
          int constantNumber;
          switch (k % 7) {
            case 0:
              constantNumber = 121;
              break;
            case 1:
              constantNumber = 1;
              break;
            case 2:
              constantNumber = 44;
              break;
            case 3:
              constantNumber = 62;
              break;
            case 4:
              constantNumber = 11;
              break;
            case 5:
              constantNumber = 37;
              break;
            default:
              constantNumber = 110;
              break;
          }
          // Each char is XORed with the block key combined with one of seven constants, chosen
          // cyclically by the char's position.
          chars[k] = (char) (chars[k] ^ (key ^ constantNumber));
        }

        String decodedString = new String(chars).intern();
        decoded[count++] = decodedString;
        pos += segmentLength;

        // mode -1 reads the first block, where each segment's length is the char that follows it;
        // mode 0 reads the second block with key 24.
        if (mode == 0) {
          if (pos >= encodedLength)
            break decode;
          segmentLength = encodedStrings.charAt(pos);
        } else {
          if (pos < encodedLength) {
            segmentLength = encodedStrings.charAt(pos);
            continue decode;
          }
          // Switch to the second encoded block.
          encodedStrings = "";
          encodedLength = "".length();
          segmentLength = 10;
          pos = -1;
        }

        key = 24;
        pos += 1;
        segment = encodedStrings.substring(pos, pos + segmentLength);
        mode = 0;
      }
    }

    strings = decoded;
    // Assigned here because the field is a blank static final and the table is only ready at this
    // point.
    HEADER_FILE_SUFFIX = strings[3];
  }

}
