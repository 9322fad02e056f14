/*
 * Writes the project's shot table, receiver table and picked trace times to a plain text file, one
 * record per line with space-separated fields. execute writes the two tables first through
 * writeTable, which records each written station id in shotIndexes or receiverIndexes. The trace
 * loop then keeps only rows with a positive time whose shot and receiver ids are both in those
 * maps, so clipping a station also drops its traces. applyMoveout separately stores a modelled
 * travel time in each ensemble trace header, using two layered delay-time models. Column and label
 * names come from the STRINGS table, which the static initializer fills.
 */
package com.BrasaLin.Action.Export;

import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Refraction.DelayTime.DelayTimeModel;
import com.BrasaLin.Refraction.Project;
import com.BrasaLin.Windows.Java2D.Paintables.PolygonPaintable;

import java.io.BufferedWriter;
import java.io.FileWriter;

/**
 * A class that exports the survey in a simple text format
 */
public class TextExport extends ActionBase {
    /**
     * Clipping applies only when this is true and polygon is non-null; either one alone lets every
     * row through.
     */
    public boolean clipped = false;
    public PolygonPaintable polygon = null;  // Clipping polygon, used when clipped is set

    public String fileName;
    public boolean active = false;

    // Layer velocities
    public double velocityLow = 3000.0;
    public double velocityMid = 6000.0;
    public double velocityHigh = 8000.0;

    /**
     * referenceOffset is subtracted from each shot or receiver header value to give the first
     * layer thickness, and referenceOffset minus referenceLimit gives the second; with the
     * defaults that second thickness is 0 - (-600) = 600.
     */
    public double referenceOffset = 0.0;
    public double referenceLimit = -600.0;

    // Delay-time models
    protected DelayTimeModel delayTimeFirst = new DelayTimeModel();
    /**
     * Both models are shared by all traces of an ensemble; applyMoveout overwrites their
     * thicknesses before each delayTime call, so they keep only the last trace's state.
     */
    protected DelayTimeModel delayTimeSecond = new DelayTimeModel();

    /**
     * writeTable fills these with id to row index for each station that passed clipping; execute
     * uses only the keys to filter trace rows.
     */
    HashMap_Integer shotIndexes = new HashMap_Integer();
    HashMap_Integer receiverIndexes = new HashMap_Integer();

    /**
     * Holds 32 entries; unpackStrings writes from a given start slot, and pads the remaining slots
     * with empty strings if its input runs out.
     */
    private static final String[] STRINGS = new String[32];

    static {
        // The second call starts at the count returned by the first, so its entries follow on in
        // STRINGS.
        int count = unpackStrings("", 6, 72, 0);
        unpackStrings("", 10, 108, count);
    }

    // Decodes a packed string list where every entry after the first is preceded by its length.
    private static int unpackStrings(String packed, int length, int key, int count) {
        int pos = 0;
        while (true) {
            // A chunk that would run past the end of the input stops decoding: every slot from
            // count to the end of the array is set to empty, and the count of entries decoded so
            // far is returned.
            if (pos + length > packed.length()) { java.util.Arrays.fill(STRINGS, count, STRINGS.length, ""); return count; }
            char[] chars = packed.substring(pos, pos + length).toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int mask;
                // The mask cycles with period 7 over character positions, and each character is
                // XORed with key ^ mask.
                switch (i % 7) {
                    case 0:
                        mask = 57;
                        break;
                    case 1:
                        mask = 17;
                        break;
                    case 2:
                        mask = 90;
                        break;
                    case 3:
                        mask = 76;
                        break;
                    case 4:
                        mask = 124;
                        break;
                    case 5:
                        mask = 71;
                        break;
                    default:
                        mask = 51;
                        break;
                }
                chars[i] = (char) (chars[i] ^ (key ^ mask));
            }
            STRINGS[count++] = new String(chars).intern();
            pos += length;
            if (pos >= packed.length()) {
                return count;
            }
            // The character after each entry is read as the next entry's length, so an entry can
            // be at most 65535 characters long.
            length = packed.charAt(pos);
            pos++;
        }
    }

    public TextExport() {
        super();
        // execute calls monitor.setPercentDone during the trace loop and writes only to the output
        // file.
        reportsProgress = true;
        title = STRINGS[1];
        modifiesProject = false;
        flags = BUFFER_SIZE;
    }

    @Override
    protected void prepare() {
    }

    /**
     * Stores in each trace header the minimum of three time branches: a direct arrival at
     * velocityLow, and two refracted arrivals at velocityMid and velocityHigh that add shot and
     * receiver delay times. Any exception stops the loop and goes to ExceptionMonitor, so traces
     * before it keep their new values.
     */
    protected void applyMoveout(Ensemble ensemble) {
        try {
            // Both models get the same three velocities; only their thicknesses differ per trace,
            // taken from the shot and receiver header values.
            delayTimeFirst.layerCount = 2;
            delayTimeFirst.velocities[0] = velocityLow;
            delayTimeFirst.velocities[1] = velocityMid;
            delayTimeFirst.velocities[2] = velocityHigh;
            delayTimeSecond.layerCount = 2;
            delayTimeSecond.velocities[0] = velocityLow;
            delayTimeSecond.velocities[1] = velocityMid;
            delayTimeSecond.velocities[2] = velocityHigh;

            final int elevationIndex = ensemble.dictionary().getEntryIndex(STRINGS[2], STRINGS[14]);
            final int receiverIndex = ensemble.dictionary().getEntryIndex(STRINGS[7], STRINGS[24]);
            final int shotIndex = ensemble.dictionary().getEntryIndex(STRINGS[26], STRINGS[9]);
            final int offsetIndex = ensemble.dictionary().getEntryIndex(STRINGS[12], STRINGS[3]);
            final int delayTimeIndex = ensemble.dictionary().getEntryIndex(STRINGS[17], STRINGS[15]);
            final int distanceIndex = ensemble.dictionary().getEntryIndex(STRINGS[31], STRINGS[0]);

            for (int j = 0; j < ensemble.traceCount(); j++) {
                final Column_Abstract header = ensemble.trace(j).header();

                float sd = (float) header.getDouble(distanceIndex);

                delayTimeFirst.thicknesses[0] = header.getDouble(shotIndex) - referenceOffset;
                delayTimeFirst.thicknesses[1] = referenceOffset - referenceLimit;
                // delayTime(1) and delayTime(2) give the delays added to the mid and high velocity
                // branches below.
                final float t0s = (float) delayTimeFirst.delayTime(1);
                final float t1s = (float) delayTimeFirst.delayTime(2);

                delayTimeSecond.thicknesses[0] = header.getDouble(receiverIndex) - referenceOffset;
                delayTimeSecond.thicknesses[1] = referenceOffset - referenceLimit;
                final float t0r = (float) delayTimeSecond.delayTime(1);
                final float t1r = (float) delayTimeSecond.delayTime(2);

                // For distance 600 with the default velocities, the direct branch is 1000*600/3000
                // = 200 and the first refracted branch is 1000*600/6000 = 100 plus t0s + t0r, so
                // the refracted branch wins whenever those two delays sum to less than 100.
                float tCalc = 1000.0f * sd / (float) velocityLow;
                tCalc = Math.min(tCalc, 1000.0f * sd / (float) velocityMid
                        + t0s + t0r);
                tCalc = Math.min(tCalc, 1000.0f * sd / (float) velocityHigh
                        + t1s + t1r);

                header.putFloat(delayTimeIndex, tCalc);
            }
        } catch (final Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Writes one line for each row inside the clipping polygon. The line starts with s1, then
     * gives id, block, line, device, x, y and station, each followed by a space, then the buffer
     * and status values, or fixed fallback text when those columns are absent. s2 names the id
     * column, and each written id is put into indexes with its row number.
     */
    protected void writeTable(BufferedWriter w, Table_Abstract table, String s1, String s2, HashMap_Integer indexes) {
        try {
            final int idIndex = table.column_indexOfColumn(s2);
            final int elevationIndex = table.column_indexOfColumn(STRINGS[9]);
            final int xIndex = table.column_indexOfColumn(STRINGS[22]);
            final int yIndex = table.column_indexOfColumn(STRINGS[20]);
            final int stationIndex = table.column_indexOfColumn(STRINGS[3]);
            final int blockIndex = table.column_indexOfColumn(STRINGS[29]);
            final int lineIndex = table.column_indexOfColumn(STRINGS[5]);
            final int deviceIndex = table.column_indexOfColumn(STRINGS[30]);
            // -9999 marks an absent optional column; the later >= 0 tests pick the fallback text
            // instead.
            int bufferIndex = -9999;
            int statusIndex = -9999;
            if (table.column_exists(STRINGS[28])) {
                bufferIndex = table.column_indexOfColumn(STRINGS[27]);
            }
            if (table.column_exists(STRINGS[11])) {
                statusIndex = table.column_indexOfColumn(STRINGS[4]);
            }

            double xMin = 0.0;
            double yMin = 0.0;
            for (int i = 0; i < table.row_count(); i++) {
                final int id = table.getInt(i, idIndex);
                final int block = table.getInt(i, blockIndex);
                final int line = table.getInt(i, lineIndex);
                final int device = table.getInt(i, deviceIndex);
                final double x = table.getDouble(i, xIndex);
                final double y = table.getDouble(i, yIndex);

                boolean pointInside = true;
                if (polygon != null && clipped) {
                    // Clipping tests the numeric x and y, while the written line uses the string
                    // forms from the same columns.
                    pointInside = polygon.contains(x, y);
                }
                if (pointInside) {
                    indexes.put(id, i);
                    w.write(s1);
                    w.write(Integer.toString(id) + " ");
                    w.write(Integer.toString(block) + " ");
                    w.write(Integer.toString(line) + " ");
                    w.write(Integer.toString(device) + " ");
                    w.write(table.getString(i, xIndex) + " ");
                    w.write(table.getString(i, yIndex) + " ");
                    w.write(table.getString(i, stationIndex) + " ");
                    if (bufferIndex >= 0) {
                        w.write(table.getString(i, bufferIndex) + " ");
                    } else {
                        w.write(STRINGS[13]);
                    }
                    if (statusIndex >= 0) {
                        w.write(table.getString(i, statusIndex) + " ");
                    } else {
                        w.write(STRINGS[16]);
                    }
                    w.newLine();
                }
            }
        } catch (final Exception e) {
            // The exception ends this table early without rethrowing, so execute goes on with the
            // next table and any lines already written stay in the file.
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Executes the Text Export
     *
     * @param monitor Progress monitor to use
     * @return True indicates success, False indicates failure
     */
    @Override
    public boolean execute(IProgressMonitor monitor) {
        try {

            final Project p = Project.instance();

            // fileName must be set before execute runs; FileWriter creates the file or truncates
            // an existing one.
            final BufferedWriter w = new BufferedWriter(new FileWriter(fileName));
            final Table_Abstract shotTable = p.shotTable();
            writeTable(w, shotTable, STRINGS[10], STRINGS[19], shotIndexes);

            // Both tables must be written before the trace loop, because it filters on the id maps
            // they fill.
            final Table_Abstract receiverTable = p.receiverTable();
            writeTable(w, receiverTable, STRINGS[25], STRINGS[6], receiverIndexes);

            final com.SoldeBex.Data.TraceTable.Huge.ITraceTable traceTable = p.traceData().traceTable();

            final int shotIndex = traceTable.column_indexOfColumn(STRINGS[23]);
            final int receiverIndex = traceTable.column_indexOfColumn(STRINGS[21]);
            final int timeIndex = traceTable.column_indexOfColumn(STRINGS[18]);

            for (long i = 0; i < traceTable.rowCount(); i++) {
                int shotNo = traceTable.getInt(i, shotIndex);
                int receiverNo = traceTable.getInt(i, receiverIndex);
                float time = traceTable.getFloat(i, timeIndex);


                // Rows are skipped if the time is zero or negative, or if the shot or receiver was
                // clipped out or missing from its table.
                if ((time > 0) && shotIndexes.containsKey(shotNo)
                        && receiverIndexes.containsKey(receiverNo)) {
                    w.write(STRINGS[8]);
                    w.write(Integer.toString(shotNo) + " ");
                    w.write(Integer.toString(receiverNo) + " ");
                    w.write(Float.toString(time));
                    w.newLine();
                }

                // Progress updates every 20000 rows, starting at row 0; at row 40000 of 100000 it
                // reports 40 percent.
                if (i % 20000L == 0L) {
                    monitor.setPercentDone(100.0 * i / traceTable.rowCount());
                }
            }

            w.close();
            return true;
        } catch (Exception e) {
            // On failure the message and the failed flag are set for the caller, and false is
            // returned.
            ExceptionMonitor.add(e);
            errorMessage = e.getMessage();
            failed = true;
        }

        return false;
    }

    private static final int BUFFER_SIZE = 512;

}
