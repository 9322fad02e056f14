/*
 * Writes refraction delay-time values into the project's shot and receiver tables, taking them
 * from the headers of the traces in this window's ensemble. Both apply methods follow the same
 * steps. They look up header indices and map each trace's station (trace.A) to a table row. They
 * scale the delay by a percentage read from the multiplier field, add it to the datum value and
 * clamp the result at zero. They then store it in the column named for delayTimeId and log it with
 * the change recorder. Display texts and header names come from a static string table that is
 * filled once when the class loads.
 */
package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Tools.Tools_Widget;
import com.BrasaLin.Refraction.Project;
import com.BrasaLin.Windows.ApplicationFrames.ListedWindow;

public class DelayTimeWindow extends TraceWindowBase implements ListedWindow
{
    @Override
    public String getDisplayName()
    {
        return strings[9];
    }
    @Override
    public String getDescription()
    {
        return strings[4];
    }
    @Override
    public String getKey()
    {
        return strings[0];
    }
    @Override
    public boolean isAvailable()
    {
        return true;
    }
    public DelayTimeWindow()
    {
        super(1000);
    }
    public DelayTimeWindow(DelayTimeEvent event, boolean modal)
    {
        // Chains to the default constructor so the base is set up before the window is opened with
        // the event.
        this();
        open(event, modal);
    }
    @Override
    public void applyShotDelays()
    {
        // The token is read once, but it is checked inside the loop after each trace's headers are
        // read. A null token therefore returns on the first trace, before anything is written.
        final String token = TraceWindowBase.controlToken();
        // Any exception ends the pass and goes to the exception monitor. Rows written before the
        // failure keep their new values.
        try
        {
            if(ensemble.traceCount() < 1) return;
            final Project project = Project.instance();
            final String colName = Pecos.getColNameDT(delayTimeId);
            ensemble.dictionary().getEntryIndex(strings[11], strings[8]);
            final int idx_delay = ensemble.dictionary().getEntryIndex(strings[10], strings[3]);
            final int idx_datum = ensemble.dictionary().getEntryIndex(strings[2], strings[13]);
            final HashMap_Integer map_Shotstations = project.shotStationRows();
            
            final Table_Abstract ds_shots = project.shotTable();
            // The field value is used as a percentage, and the call is given 50, 10 and 100.
            // Multiplying by 0.01 turns 50 into a factor of 0.5.
            final double multiplier = 0.01*Tools_Widget.extractDouble(multiplierField, 50, 10, 100);
            
            final int icol = ds_shots.column_indexOfColumn(colName);
            for(int i = 0; i < ensemble.traceCount(); i++)
            {
                final EnsembleTrace trace = ensemble.trace(i);
                // Each trace writes to the row of its own station. When several traces share a
                // station, the last one in ensemble order wins.
                final int irow = map_Shotstations.get(trace.A);
                final double delay = trace.header().getDouble(idx_delay);
                final double datum = trace.header().getDouble(idx_datum);
                if(token == null) return;
                // Both bounds are exclusive, and a NaN delay fails both comparisons. Such traces
                // are skipped and leave their row unchanged.
                if(!(delay > -300 && delay < 300)) continue;
                final double traveltime = datum + multiplier * delay * 1;
                // Example: datum 20, delay 10 and factor 0.5 give 25. Datum 2, delay -10 and the
                // same factor give -3, which is stored as 0.
                final double valueToStore = Math.max(traveltime, 0);
                ds_shots.putDouble(irow, icol, valueToStore);
                changeRecorder().record(strings[2], colName, trace.A, valueToStore);
            }
        }
        catch(final Exception e) { ExceptionMonitor.add(e); }
    }

    /**
     * Same steps as applyShotDelays, but rows come from the receiver station map, values go to the
     * receiver table, and changes are recorded under the receiver data name.
     */
    @Override
    public void applyReceiverDelays()
    {
        final String token = TraceWindowBase.controlToken();
        try
        {
            if(ensemble.traceCount() < 1) return;
            final Project project = Project.instance();
            final String colName = Pecos.getColNameDT(delayTimeId);
            ensemble.dictionary().getEntryIndex(strings[7], strings[6]);
            final int idx_delay = ensemble.dictionary().getEntryIndex(strings[14], strings[12]);
            final int idx_datum = ensemble.dictionary().getEntryIndex(strings[5], strings[1]);
            final double multiplier = 0.01*Tools_Widget.extractDouble(multiplierField, 50, 10, 100);
            
            final HashMap_Integer map_Receiverstations = project.receiverStationRows();
            
            final Table_Abstract ds_recv = project.receiverTable();
            
            final int icol = ds_recv.column_indexOfColumn(colName);
            for(int i = 0; i < ensemble.traceCount(); i++)
            {
                final EnsembleTrace trace = ensemble.trace(i);
                final int irow = map_Receiverstations.get(trace.A);
                final double delay = trace.header().getDouble(idx_delay);
                final double datum = trace.header().getDouble(idx_datum);
                if(token == null) return;
                if(!(delay > -300 && delay < 300)) continue;
                final double traveltime = datum + multiplier * delay * 1;
                final double valueToStore = Math.max(traveltime, 0);
                ds_recv.putDouble(irow, icol, valueToStore);
                final String data_name = strings[5];
                changeRecorder().record(data_name, colName, trace.A, valueToStore);
            }
        }
        catch(final Exception e) { ExceptionMonitor.add(e); }
    }

    /**
     * Holds 15 texts used for names, keys and header lookups. The methods above depend on each
     * index keeping its place.
     */
    private static final String[] strings = new String[15];
    // Set strings
    static
    {
        // Decoding walks length-prefixed blocks. Each block's chars are XORed with xx combined
        // with a key that repeats every 7 positions. A second batch, with its own starting length
        // and xx, follows the first. If the input runs short, every remaining slot gets an empty
        // string so no entry stays null.
        int decoded_counter = 0;
        String encoded = "";
        int L = encoded.length();
        int L_index = 17;
        int encoded_index = -1;
        int xx = 117;
        boolean secondBatch = false;
        // each encoded block is a sequence of strings, every one after the first prefixed by its length char
        while(true)
        {
            encoded_index++;
            if (encoded_index + L_index > encoded.length()) { java.util.Arrays.fill(strings, decoded_counter, strings.length, ""); break; }
            final char[] sub_decoded = encoded.substring(encoded_index, encoded_index + L_index).toCharArray();
            for(int i = 0; i < sub_decoded.length; i++)
            {
                int m;
                switch (i % 7)
                {
                    case 0:
                        m = 4;
                        break;
                    case 1:
                        m = 99;
                        break;
                    case 2:
                        m = 89;
                        break;
                    case 3:
                        m = 121;
                        break;
                    case 4:
                        m = 56;
                        break;
                    case 5:
                        m = 123;
                        break;
                    default:
                        m = 48;
                        break;
                }
                sub_decoded[i] = (char) (sub_decoded[i] ^ (xx ^ m));
            }
            strings[decoded_counter++] = new String(sub_decoded).intern();
            // Moves past the block just decoded. If input remains, the char at the new index gives
            // the next block's length.
            if((encoded_index += L_index) < L)
            {
                L_index = encoded.charAt(encoded_index);
                continue;
            }
            if(secondBatch) break;
            secondBatch = true;
            encoded = "";
            L = encoded.length();
            L_index = 9;
            encoded_index = -1;
            xx = 79;
        }
    }
}
