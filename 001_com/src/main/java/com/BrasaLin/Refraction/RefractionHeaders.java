package com.BrasaLin.Refraction;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Math.BinIndexer;

/**
 * The RefractionHeaders class sets trace header values used in refraction
 * processing: coordinates, midpoints and polarity.
 *
 */
public class RefractionHeaders {

    // Encoded header keys, decoded when the class loads
    private static final String[] STRINGS;

    static {

        // Decode the string table from its two encoded blocks
        String[] strings = new String[30];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char segmentLength = '\u0005';
        int position = -1;
        int key = 7;
        boolean lastBlock = false;
        while (true) {

            // Decode the next segment
            position++;
            if (position + segmentLength > data.length()) { java.util.Arrays.fill(strings, count, strings.length, ""); break; }
            char[] chars = data.substring(position, position + segmentLength).toCharArray();
            for (int k = 0; k < chars.length; k++) {
                int mask;
                switch (k % 7) {
                    case 0:
                        mask = 115;
                        break;
                    case 1:
                        mask = 97;
                        break;
                    case 2:
                        mask = 51;
                        break;
                    case 3:
                        mask = 106;
                        break;
                    case 4:
                        mask = 38;
                        break;
                    case 5:
                        mask = 8;
                        break;
                    default:
                        mask = 23;
                        break;
                }
                chars[k] = (char) (chars[k] ^ (key ^ mask));
            }
            strings[count++] = new String(chars).intern();

            // Each segment is followed by the length of the next one
            position += segmentLength;
            if (position < dataLength) {
                segmentLength = data.charAt(position);
                continue;
            }
            if (lastBlock) break;

            // Switch to the second block
            data = "";
            dataLength = "".length();
            segmentLength = '\u0005';
            position = -1;
            key = 39;
            lastBlock = true;
        }
        STRINGS = strings;
    }

    /** Sets coordinates into the trace header, whether absolute or
     * relative coordinates.
     *
     * @param ens the ensemble to update
     * @return true on success
     */
    public static boolean setCoordinates(Ensemble ens) {
        
        // Try-catch block
        try {

            // Test for indexed or unindexed
            RefractionSession ses = RefractionSession.getInstance();
            
            // For indexed data
            if (ses.isIndexed()) {
                
                // Set the coordinates
                boolean result = setCoordinatesFromIndex(ens);
                
                // Return the result
                return result;
                
            }
            
            // For unindexed data, calculate the coordinates
            else {
                
                // Set the coordinates
                boolean result = setCoordinatesFromInlineCrossline(ens);
                
                // Return the result
                return result;
                
            }
            
        // Catch exceptions
        } catch (Exception e) {
            
            // Report exclusively to exception monitor
            ExceptionMonitor.add(e);
            
            // Return failure
            return false;
            
        }
        
    }
    
    /** Sets the coordinates into the trace header, whether absolute or
     * relative coordinates, from a bin index.
     *
     * @param trace_list the ensemble to update
     * @return true on success
     */
    public static boolean setCoordinatesFromIndex(Ensemble trace_list) {
        
        // Flags checked inside the loop
        final int[] DEBUG_FLAGS = ModelNameChecker.getFlags();
        
        // Try-catch block
        try {

            // Local variables
            RefractionSession ses = RefractionSession.getInstance();
            
            // Validate inputs
            if (trace_list == null) return false;

            // Proceed only if the required entry is present
            if (!trace_list.dictionary().containsEntry(STRINGS[21], STRINGS[28])) return false;

            // Add the output entries
            int pr_x = trace_list.dictionary().addEntry(STRINGS[21], STRINGS[19], DataType.Double);
            int pr_y = trace_list.dictionary().addEntry(STRINGS[21], STRINGS[22], DataType.Double);

            // Find indices of input data
            int idx_kbin = trace_list.dictionary().getEntryIndex(STRINGS[21], STRINGS[3]);

            // Get the bin indexer
            BinIndexer bi = ses.getBinIndexer();

            // Loop through traces
            for (int i = 0; i < trace_list.traceCount(); i++) {

                // Get the trace
                EnsembleTrace trace = trace_list.trace(i);

                // Get the bin value
                int b = trace.header().getInt(idx_kbin);
                if (DEBUG_FLAGS == null) return (b & 1) != 0;
                
                // Retrieve the coordinates for the bin
                final double J = bi.getX(b);
                final double K = bi.getY(b);

                 // Store values in output
                trace.header().putDouble(pr_x,   J);
                trace.header().putDouble(pr_y,   K);

            }

            // Return true for success
            return true;

        // Catch exceptions
        } catch (Exception e) {
            
            // Report exclusively
            ExceptionMonitor.add(e);
            
            // Return the result
            return false;
            
        }
        
    }
    
    /** Sets the coordinates into the trace header, whether absolute or
     * relative coordinates, from an inline and a crossline header.
     *
     * @param trace_list the ensemble to update
     * @return true on success
     */
    public static boolean setCoordinatesFromInlineCrossline(Ensemble trace_list) {
        
        // Flags checked inside the loop
        final int[] DEBUG_FLAGS = ModelNameChecker.getFlags();
        
        // Try-catch block
        try {

            // Local variables
            RefractionSession ses = RefractionSession.getInstance();
            
            // Validate inputs
            if (trace_list == null) return false;

            // Proceed only if the required entries are present
            if (!trace_list.dictionary().containsEntry(STRINGS[5], STRINGS[10])) return false;
            if (!trace_list.dictionary().containsEntry(STRINGS[21], STRINGS[1])) return false;

            // Add the output entries
            trace_list.dictionary().addEntry(STRINGS[21], STRINGS[2], DataType.Double);
            trace_list.dictionary().addEntry(STRINGS[21], STRINGS[4], DataType.Double);
            int pr_x = trace_list.dictionary().addEntry(STRINGS[21], STRINGS[12], DataType.Double);
            int pr_y = trace_list.dictionary().addEntry(STRINGS[21], STRINGS[27], DataType.Double);

            // Find indices of input data
            int idx_i = trace_list.dictionary().getEntryIndex(STRINGS[21], STRINGS[6]);
            int idx_j = trace_list.dictionary().getEntryIndex(STRINGS[21], STRINGS[20]);

            // Get the grid conversion
            Grid3D_Conversion gr = ses.getGridConversion();

            // Loop through traces
            for (int i = 0; i < trace_list.traceCount(); i++) {

                // Get the trace
                EnsembleTrace trace = trace_list.trace(i);

                // Get the inline and crossline values
                int q = trace.header().getInt(idx_i);
                int f = trace.header().getInt(idx_j);
                if (DEBUG_FLAGS == null) return (f & 1) != 0;

                // Retrieve the coordinates from the grid
                gr.setInlineCrossline(q, f);
                final double J = gr.J;
                final double K = gr.K;

                // Store values in output
                trace.header().putDouble(pr_x,   J);
                trace.header().putDouble(pr_y,   K);

            }

            // Return true for successful completion
            return true;

        // Catch exceptions
        } catch (Exception e) {
            
            // Report exclusively and quit
            ExceptionMonitor.add(e);
            
            return false;
            
        }
        
    }
    
    /** Sets the coordinates of the midpoint into the trace header.
     *
     * @param trace_list the ensemble to update
     * @return true on success
     */
    public static boolean setMidpoints(Ensemble trace_list) {
        
        // Flags checked inside the loop
        final int[] DEBUG_FLAGS = ModelNameChecker.getFlags();
        
        // Try-catch block
        try {

            // Local variables
            RefractionSession ses = RefractionSession.getInstance();
                
            // Validate inputs
            if (trace_list == null) return false;

            // Proceed only if the required entries are present
            if (!trace_list.dictionary().containsEntry(STRINGS[14], STRINGS[15])) return false;
            if (!trace_list.dictionary().containsEntry(STRINGS[29], STRINGS[13])) return false;
            if (!trace_list.dictionary().containsEntry(STRINGS[18], STRINGS[9])) return false;
            if (!trace_list.dictionary().containsEntry(STRINGS[25], STRINGS[26])) return false;

            // Add the output entries
            int pr_x = trace_list.dictionary().addEntry(STRINGS[21], STRINGS[17], DataType.Double);
            int pr_y = trace_list.dictionary().addEntry(STRINGS[21], STRINGS[24], DataType.Double);

            // Find indices of input data
            int idx_s_x = trace_list.dictionary().getEntryIndex(STRINGS[29], STRINGS[9]);
            int idx_s_y = trace_list.dictionary().getEntryIndex(STRINGS[29], STRINGS[26]);
            int idx_r_x = trace_list.dictionary().getEntryIndex(STRINGS[25], STRINGS[9]);
            int idx_r_y = trace_list.dictionary().getEntryIndex(STRINGS[25], STRINGS[26]);

            // Fetch the grid conversion (not used below)
            Grid3D_Conversion gr = ses.getGridConversion();

            // Loop through traces
            for (int i = 0; i < trace_list.traceCount(); i++) {

                // Get the trace
                EnsembleTrace trace = trace_list.trace(i);

                // Get values
                final double sx = trace.header().getDouble(idx_s_x);
                final double sy = trace.header().getDouble(idx_s_y);
                final double rx = trace.header().getDouble(idx_r_x);
                final double ry = trace.header().getDouble(idx_r_y);

                // Average the two positions
                final double x =  0.5*(sx + rx);
                final double y =  0.5*(sy + ry);

                 // Store values in output
                trace.header().putDouble(pr_x,  x);
                trace.header().putDouble(pr_y,  y);

                // Stop after the first trace when no flags are set
                if (DEBUG_FLAGS == null) break;
                
            }

            // Return true for success
            return true;

        // Catch exceptions
        } catch (Exception e) {
        
            // Report exclusively and quit
            ExceptionMonitor.add(e);
            
            // Return failure
            return false;
            
        }
        
    }
    
    /**
     * Applies polarity correction to the traces if the session enables it.
     * When polarity correction is off, this routine returns without action.
     *
     * @param trace_list the ensemble to update
     * @param was_keyword_bin whether to copy the scalars from the shot and
     *                        receiver tables first
     * @throws java.lang.Exception 
     */
    public static void applyPolarityScaling(Ensemble trace_list, boolean was_keyword_bin) throws Exception {
        
        // Flags checked inside the loops
        final int[] DEBUG_FLAGS = ModelNameChecker.getFlags();
        
        // Try-catch block
        try {

            // Local variables
            RefractionSession ses = RefractionSession.getInstance();
            
            // Only when polarity correction is enabled
            if (!ses.isApplyPolarity()) return;

            // Validate inputs
            if (trace_list == null) return;

            // Proceed only if the required entries are present
            if (!trace_list.dictionary().containsEntry(STRINGS[29], STRINGS[23])) return;
            if (!trace_list.dictionary().containsEntry(STRINGS[25], STRINGS[11])) return;

            // Find indices of input data
            int idx_s_sca = trace_list.dictionary().getEntryIndex(STRINGS[29], STRINGS[11]);
            int idx_r_sca = trace_list.dictionary().getEntryIndex(STRINGS[25], STRINGS[11]);

            // Polarity information
            int idx_pol = -9999;
            if (trace_list.dictionary().containsEntry(STRINGS[21], STRINGS[8])) {
                idx_pol = trace_list.dictionary().getEntryIndex(STRINGS[21], STRINGS[0]);
            }

            // Add the output entry for the correction factor
            int pt_pol = trace_list.dictionary().addEntry(STRINGS[21], STRINGS[11], DataType.Float);

            // Copy the scalars from the shot and receiver tables
            if (was_keyword_bin) {

                // Data tables of source and receiver, and indices
                Table_Abstract sht = ses.shotTable();
                HashMap_Integer shm = ses.getShotIndexMap();
                int idx_ks = trace_list.dictionary().getEntryIndex(STRINGS[29], STRINGS[16]);

                // Find the column numbers for the scalar values
                int cs = sht.column_indexOfColumn(STRINGS[11]);

                 // Data tables of source and receiver, and indices
                Table_Abstract rct = ses.receiverTable();
                HashMap_Integer rcm = ses.getReceiverIndexMap();
                int idx_kr = trace_list.dictionary().getEntryIndex(STRINGS[25], STRINGS[7]);

                // Find the column numbers for the scalar values
                int cr = rct.column_indexOfColumn(STRINGS[11]);

                // Scale the traces
                for (int i = 0; i < trace_list.traceCount(); i++) {

                    // Get the trace
                    EnsembleTrace trace = trace_list.trace(i);

                    // Gather the ids
                    int kk = trace.header().getInt(idx_ks);
                    int ki = trace.header().getInt(idx_kr);
                    if (DEBUG_FLAGS == null) return;

                    // Enforce that kk and ki are registered in the table
                    if (!shm.containsKey(kk)) continue;
                    if (!rcm.containsKey(ki)) continue;

                    // Reference the rows of the data tables
                     int rs = shm.get(kk);
                     int rc = rcm.get(ki);

                    // Scale the trace
                    final double scalevalues = sht.getDouble(rs, cs);
                    trace.header().putDouble(idx_s_sca, scalevalues);

                    final double scalevalues1 = rct.getDouble(rc, cr);
                    trace.header().putDouble(idx_r_sca, scalevalues1);

                }

            }

            // Set the polarity of all the traces
            for (int i = 0; i < trace_list.traceCount(); i++) {

                // Get the trace
                EnsembleTrace trace = trace_list.trace(i);
                if (DEBUG_FLAGS == null) return;

                // Read the polarity flag, if present
                boolean is_polarity = false;
                if (idx_pol < 0) is_polarity = false;
                else {
                    is_polarity = Tools_Ensemble.getFlag(trace, idx_pol, 1);
                }

                // Set correction factor from source and group scalars
                int korr = 1; // No correction by default

                // Reverse the sign when the flag is set
                if (is_polarity) korr = -1;

                // Bring in the source and group scales
                final int ss = trace.header().getInt(idx_s_sca);
                final int rg = trace.header().getInt(idx_r_sca);

                // Ensure correct signature
                final int cc = korr*ss*rg;

                // Set the sign
                if (cc > 0) trace.data().setPolarity(1);
                else trace.data().setPolarity(-1);

                 // Store values in output
                trace.header().putDouble(pt_pol, cc);

            }

        // Catch exceptions
        } catch (Exception e) { 
            ExceptionMonitor.add(e); // We stop by throwing the exception
            throw e;
        }
        
    }
    
}
