/*
 * Writes a text report of a refraction session's shot table to outputPath. For each row it reads
 * the shot's position and skip flag, and it drops rows outside the selection when selectedOnly is
 * set. For each row it keeps, it loads that shot's traces into one reused Ensemble and can compute
 * a per-trace value with computeTraceLimits. It then writes one shot line, followed by one line
 * for each trace with a positive value. Progress is reported after each row, and cancelled is
 * checked after each row. A static array of sessions is kept apart with its own setter and getter.
 */
package com.BrasaLin.Action.Export;

import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Refraction.DelayTime.DelayTimeCalculator;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.Java2D.Paintables.PaintableGate;

import java.io.BufferedWriter;
import java.io.FileWriter;

public class ShotTableExportAction extends ActionBase
{
    public boolean selectedOnly = false;
    public PaintableGate selection = null;
    /**
     * null means the export uses RefractionSession.current().
     */
    public RefractionSession session = null;    // the project exported; null: the open one
    public String outputPath;
    public boolean computeLimits = false;
    public double nearLimit = 3000;
    public double midLimit = 6000;
    public double farLimit = 8000;
    /**
     * With the defaults, the second-layer thickness in computeTraceLimits is -100 - (-800) = 700.
     */
    public double windowStart = -100, windowEnd = -800;

    /**
     * Reconfigured for every call of computeTraceLimits, so their state belongs to this instance
     * and is not meant to be shared between ensembles.
     */
    protected DelayTimeCalculator upperDelayTime = new DelayTimeCalculator ();
    protected DelayTimeCalculator lowerDelayTime = new DelayTimeCalculator ();

    private static final String[] strings;

    // decodes the packed string table
    static
    {
        String[] decoded = new String[29];
        int count = decode ("", 8, 81, decoded, 0);
        decode ("", 5, 67, decoded, count);
        strings = decoded;
    }

    public ShotTableExportAction ()
    {
        usesParameters = true;
        title = strings[12];
        undoable = false;
        flags = 512;
    }

    @Override
    protected void prepare()
    {
    }

    /**
     * Writes into each trace header the smallest of three traveltime estimates. The first is the
     * direct term, 1000*offset/nearLimit. The other two are the same term at midLimit or farLimit,
     * plus the delay times from both calculators. Each calculator uses one header value minus
     * windowStart as its first thickness. Any exception is recorded and swallowed, so the traces
     * keep whatever values they already had.
     */
    protected void computeTraceLimits (Ensemble ensemble)
    {
        try
        {
            this.upperDelayTime.layerCount = 2;
            this.upperDelayTime.velocities[0] = this.nearLimit;
            this.upperDelayTime.velocities[1] = this.midLimit;
            this.upperDelayTime.velocities[2] = this.farLimit;

            this.lowerDelayTime.layerCount = 2;
            this.lowerDelayTime.velocities[0] = this.nearLimit;
            this.lowerDelayTime.velocities[1] = this.midLimit;
            this.lowerDelayTime.velocities[2] = this.farLimit;

            EnsembleHeaderDictionary dictionary = ensemble.dictionary ();
            dictionary.getEntryIndex (strings[25], strings[21]);
            int i_trcno = dictionary.getEntryIndex (strings[7], strings[22]);
            dictionary.getEntryIndex (strings[26], strings[5]);
            int i_gx = dictionary.getEntryIndex (strings[17], strings[15]);
            int i_value = dictionary.getEntryIndex (strings[27], strings[0]);
            int i_offset = dictionary.getEntryIndex (strings[4], strings[20]);

            for (int traceNumber = 0; traceNumber < ensemble.traceCount (); traceNumber++)
            {
                Column_Abstract header = ensemble.trace (traceNumber).header ();
                float offset = (float) header.getDouble (i_offset);

                // The upper calculator's first thickness comes from the header value at i_gx, and
                // the lower calculator's comes from the header value at i_trcno.
                this.upperDelayTime.thicknesses[0] = header.getDouble (i_gx) - windowStart;
                this.upperDelayTime.thicknesses[1] = windowStart - windowEnd;
                float t1 = (float) this.upperDelayTime.delayTime (1);
                float t2 = (float) this.upperDelayTime.delayTime (2);

                this.lowerDelayTime.thicknesses[0] = header.getDouble (i_trcno) - windowStart;
                this.lowerDelayTime.thicknesses[1] = windowStart - windowEnd;
                float t3 = (float) this.lowerDelayTime.delayTime (1);
                float t4 = (float) this.lowerDelayTime.delayTime (2);

                // Worked example with the defaults and offset 3000: the first estimate is
                // 1000*3000/3000 = 1000. The second is 500 + t1 + t3, and the third is 375 + t2 +
                // t4. The result is the smallest of the three.
                float d1 = (1000 * offset / (float) this.nearLimit);
                d1 = Math.min (d1, (1000 * offset / (float) this.midLimit) + t1 + t3);
                d1 = Math.min (d1, (1000 * offset / (float) this.farLimit) + t2 + t4);

                // The value is stored as a float in the trace header, not in the shot table.
                header.putFloat (i_value, d1);
            }
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add (ex);
        }
    }

    @Override
    public boolean execute (IProgressMonitor monitor)
    {
        try
        {
            this.parameters.string_get (strings[3], strings[4]);

            // An explicitly set session takes priority over the current one.
            RefractionSession refractionSession = this.session != null ? this.session : RefractionSession.current ();
            Table_Abstract table = refractionSession.shotTable ();

            int c_name = table.column_indexOfColumn (strings[18]);
            int c_skip = table.column_indexOfColumn (strings[5]);
            int c_x = table.column_indexOfColumn (strings[14]);
            int c_y = table.column_indexOfColumn (strings[28]);
            int c_z = table.column_indexOfColumn (strings[15]);
            // -9999 marks a column that is absent. The c_h >= 0 and c_w >= 0 tests below then
            // write the fixed placeholder strings in place of row values.
            int c_h = -9999;
            int c_w = -9999;
            if (table.column_exists (strings[9])) c_h = table.column_indexOfColumn (strings[13]);
            if (table.column_exists (strings[8])) c_w = table.column_indexOfColumn (strings[2]);

            double z1 = 0, z2 = 0;

            boolean stop;
            Ensemble ensemble = new Ensemble ();
            // One writer spans all rows. It is closed only after the loop finishes or is
            // cancelled.
            BufferedWriter writer = new BufferedWriter (new FileWriter (this.outputPath));
            for (int i = 0; i < table.row_count (); i++)
            {
                stop = false;
                double x = table.getDouble (i, c_x);
                double y = table.getDouble (i, c_y);

                if (this.selectedOnly)
                {
                    // Selection filtering needs both selectedOnly and a non-null selection. If
                    // selectedOnly is set without a selection, every row is kept.
                    if (this.selection != null) stop = !this.selection.contains (x, y);
                }

                if (!stop)
                {
                    // Rows flagged in the skip column are omitted from the file but still count
                    // towards progress.
                    if (!table.getBool (i, c_skip))
                    {
                        int name = table.getInt (i, c_name);

                        // The single ensemble is cleared before each load, so traces from the
                        // previous shot are not carried over.
                        ensemble.clearTraces (false);
                        refractionSession.ensemble_Shot (ensemble, name, false);
                        // Runs before the lines are written, so any values it stores are the ones
                        // this shot's trace lines read.
                        if (this.computeLimits) computeTraceLimits (ensemble);

                        // Shot line: the marker strings[24], then name, x, y and z, then either
                        // the c_h and c_w values or their placeholders, each followed by a space.
                        writer.write (strings[24]);
                        writer.write (Integer.toString (name) + " ");
                        writer.write (table.getString (i, c_x) + " ");
                        writer.write (table.getString (i, c_y)  + " ");
                        writer.write (table.getString (i, c_z)  + " ");
                        if (c_h >= 0)
                        {
                            writer.write (table.getString (i, c_h)  + " ");
                        }
                        else
                        {
                            writer.write (strings[11]);
                        }
                        if (c_w >= 0)
                        {
                            writer.write (table.getString (i, c_w)  + " ");
                        }
                        else
                        {
                            writer.write (strings[6]);
                        }

                        writer.newLine ();

                        EnsembleHeaderDictionary dictionary = ensemble.dictionary ();
                        dictionary.getEntryIndex (strings[7], strings[5]);
                        // The header indices are looked up again for each shot, because each load
                        // can refill the ensemble's dictionary.
                        int i_tracekey = dictionary.getEntryIndex (strings[7], strings[19]);
                        int i_x = dictionary.getEntryIndex (strings[7], strings[10]);
                        int i_y = dictionary.getEntryIndex (strings[7], strings[23]);
                        int i_z = dictionary.getEntryIndex (strings[7], strings[15]);
                        int i_value = dictionary.getEntryIndex (strings[4], strings[1]);

                        for (int traceNumber = 0; traceNumber < ensemble.traceCount (); traceNumber++)
                        {
                            EnsembleTrace trace = ensemble.trace (traceNumber);
                            float value = trace.header ().getFloat (i_value);
                            double gx = trace.header ().getDouble (i_x);
                            double gy = trace.header ().getFloat (i_y);

                            boolean keep = true;

                            if (this.selectedOnly)
                            {
                                // Traces face the same selection test as shots, applied to each
                                // trace's own x and y header values.
                                if (this.selection != null) keep = this.selection.contains (gx, gy);
                            }

                            if (keep)
                            {
                                // Only traces with a strictly positive value are written; zero and
                                // negative values produce no line.
                                if (value > 0)
                                {
                                    writer.write (strings[16]);
                                    int key = trace.header ().getInt (i_tracekey);
                                    writer.write (Integer.toString (key) + " ");
                                    writer.write (trace.header ().getString (i_x)  + " ");
                                    writer.write (trace.header ().getString (i_y)  + " ");
                                    writer.write (trace.header ().getString (i_z)  + " ");
                                    writer.write (trace.header ().getString (i_value)  + " ");
                                    writer.newLine ();
                                }
                            }
                        }
                    }
                }

                // Progress is computed before the row counter advances, so with 10 rows the last
                // report is 100.0*9/10 = 90.
                monitor.setPercentDone (100.0 * i / table.row_count ());

                stop = this.cancelled;
                if (stop)
                {
                    // Pushing i past any realistic row count ends the loop at the next check. The
                    // writer is still closed, and execute returns true on cancel.
                    i = 100000000;
                }
            }
            writer.close ();
        }
        catch (Exception ex)
        {
            // Failure sets errorMessage and failed for the caller as well as recording the
            // exception. The writer is left open on this path.
            ExceptionMonitor.add (ex);
            errorMessage = ex.getMessage ();
            failed = true;
            return (false);
        }

        return (true);
    }

    /**
     * Class-wide, so every instance and caller sees the same array. The default holds five null
     * slots.
     */
    private static RefractionSession[] shots = new RefractionSession[5];

    public static void setShots (RefractionSession[] shots)
    {
        // Stores the caller's array itself, not a copy, so later changes to that array are visible
        // through getShots.
        ShotTableExportAction.shots = shots;
    }

    public static RefractionSession[] getShots ()
    {
        return (ShotTableExportAction.shots);
    }

    /**
     * Works like the decoder in DirectoryExportAction but uses a different mask per position
     * modulo 7. Parts are length-prefixed, and on running out it fills the remaining slots with ""
     * and returns the next free index.
     */
    private static int decode (String packed, int firstLength, int key, String[] target, int index)
    {
        int length = packed.length ();
        int partLength = firstLength;
        int position = 0;
        while (true)
        {
            if (position + partLength > length) { java.util.Arrays.fill (target, index, target.length, ""); return index; }
            char[] chars = packed.substring (position, position + partLength).toCharArray ();
            for (int n = 0; n < chars.length; n++)
            {
                int mask;
                switch (n % 7)
                {
                    case 0:
                        mask = 15;
                        break;
                    case 1:
                        mask = 4;
                        break;
                    case 2:
                        mask = 18;
                        break;
                    case 3:
                        mask = 79;
                        break;
                    case 4:
                        mask = 112;
                        break;
                    case 5:
                        mask = 67;
                        break;
                    default:
                        mask = 28;
                        break;
                }
                chars[n] = (char) (chars[n] ^ (key ^ mask));
            }
            target[index++] = new String (chars).intern ();
            position += partLength;
            if (position >= length)
            {
                return index;
            }
            // Each later part's length is the code of the single character that precedes it;
            // position then moves past that character.
            partLength = packed.charAt (position);
            position++;
        }
    }
}
