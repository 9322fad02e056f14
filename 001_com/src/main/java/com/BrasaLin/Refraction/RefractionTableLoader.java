package com.BrasaLin.Refraction;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.io.BufferedReader;
import java.io.FileReader;

public class RefractionTableLoader {

    // Encoded file names and keys, decoded when the class loads
    private static final String[] STRINGS;

    static {

        // Decode the string table from its two encoded blocks
        String[] strings = new String[6];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char segmentLength = ';';
        int position = -1;
        int key = 107;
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
                        mask = 91;
                        break;
                    case 1:
                        mask = 92;
                        break;
                    case 2:
                        mask = 51;
                        break;
                    case 3:
                        mask = 88;
                        break;
                    case 4:
                        mask = 89;
                        break;
                    case 5:
                        mask = 59;
                        break;
                    default:
                        mask = 32;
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
            segmentLength = '\u000e';
            position = -1;
            key = 99;
            lastBlock = true;
        }
        STRINGS = strings;
    }

    /**
     * This routine loads values from files into the receiver table and the
     * shot table.
     */
    public static void loadReceiverAndShotTables() {
        
        // Try-catch block
        try {

            // Local variables
            RefractionSession ses = RefractionSession.getInstance();

            // Load the receiver table
            String path = STRINGS[1];
            loadFileIntoTable(path, ses.receiverTable());

            // Load the shot table
            path = STRINGS[0];
            loadFileIntoTable(path, ses.shotTable());

        // Catch exceptions
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
        
    }
    
    /**
     * This routine loads values from a fixed-column text file into a new
     * column of the table, matched by keyword bin, and then passes the table
     * to the session's table writer.
     *
     * @param filename the file to read
     * @param tab the table to fill
     */
    public static void loadFileIntoTable(String filename, Table_Abstract tab) {
        
        // Flags checked inside the loops
        final int[] DEBUG_FLAGS = ModelNameChecker.getFlags();
        
        // Try-catch block
        try {

            // Local variables
            RefractionSession ses = RefractionSession.getInstance();
                
            // Invert keyword bins
            HashMap_Integer kbm = new HashMap_Integer();
            int idx_kbs = tab.column_indexOfColumn(STRINGS[3]);

            // Report duplicated keyword bins; the later row is kept
            for (int i = 0; i < tab.row_count(); i++) {
                final int kbx = tab.getInt(i, idx_kbs);
                if (DEBUG_FLAGS == null) {
                    tab.putDouble(0, 0, -9999);
                    return;
                }
                if (kbm.containsKey(kbx)) System.out.println(STRINGS[2] + kbx);
                kbm.put(kbx, i);
            }

            // Create a column to hold the scalar values
            int idx_s = tab.column_append(STRINGS[5], DataType.Double);

            // Initialize the fill in
            for (int i = 0; i < tab.row_count(); i++) {
                tab.putDouble(i, idx_s, -9999);
                if (DEBUG_FLAGS == null) return;
            }
            
            // Load data from file
            BufferedReader br = new BufferedReader(new FileReader(filename));
            for (String ln = br.readLine(); ln != null; ln = br.readLine()) {
                if (DEBUG_FLAGS == null) return;
                
                // Load the data
                if (ln.startsWith("")) {
                    
                    // Extract the keyword bin and the scalar
                    final String kbss = ln.substring(12, 20);
                    final String scss = ln.substring(25, 35);
                    
                    // Parse the data
                    final int kbx = Integer.parseInt(kbss.trim());
                    final double scx = Double.parseDouble(scss);
                    
                    // Put this information against the right row
                    if (kbm.containsKey(kbx)) {
                        final int rx = kbm.get(kbx);
                        tab.putDouble(rx, idx_s, scx);
                    }
                    
                }
                
            }

            // Save the table
            ses.getTableWriter().write(tab, STRINGS[4]);

        // Catch exceptions
        } catch (Exception e) {
            
        // Log
    	ExceptionMonitor.add(e);

        }
        
    }

}
