package com.BrasaLin.Geometry;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.util.ArrayList;

/**
 * Match up two tables by a variety of criteria
 * <ul>
 * <li>Build the matching set by specifying the two tables, and optional parameters
 * <li>The matching data is available in two ways:
 * <ul>
 * <li>A new table containing the result of the join
 * <li>A hashmap of rows or row groups of the source table that match rows/group from the target table
 * </ul>
 * </ul>
 */
public class TableJoiner
{
    public boolean isBuilt()
    {
        return built;
    }
    protected boolean built = false;

    public String getErrorMessage()
    {
        return errorMessage;
    }
    protected String errorMessage = "";


    public Table_Abstract getResultTable()
    {
        return resultTable;
    }
    protected Table_Abstract resultTable;

    public HashMap_Integers<RowGroup> getGroups()
    {
        return  groups;
    }

    public boolean isValid() { return isBuilt(); }

    public String errorMessage() { return getErrorMessage(); }

    public Table_Abstract resultTable() { return getResultTable(); }

    public HashMap_Integers<RowGroup> shots() { return getGroups(); }


    // *******************************************************************************
    // region Declare protected variables

         protected Table_Abstract sourceTable;

         protected Table_Abstract targetTable;

         protected int sourceSubIndex = -9999;

         protected int sourceIdIndex = -9999;

         protected int sourceOptionalIndex = -9999;

         protected int targetSubIndex = -9999;

         protected int targetIdIndex = -9999;

         protected int targetOptionalIndex = -9999;

         protected HashMap_Integers<Integer> sourceRowLookup = new HashMap_Integers<>();

         protected HashMap_Integers<RowGroup> groups = new HashMap_Integers<>();

         protected HashMap_Integers<String> stringLookup;

    /**
     * Constructor
     * @param sourceTable The table to be searched for matches for target rows
     * @param targetTable The table should have rows that correspond to groups of rows (or single rows) of the source table
     * @param stringLookup We often convert strings to integers.  This lookup table is required to do this.
     */
    public TableJoiner(Table_Abstract sourceTable, Table_Abstract targetTable, HashMap_Integers<String> stringLookup)
    {
        try
        {
            this.stringLookup = stringLookup;
            this.sourceTable = sourceTable;
            this.targetTable = targetTable;
            resultTable = new Table_Memory();
            resultTable.setName(names[11]);

            int resultSubColumnIndex = resultTable.column_append(names[9], DataType.Int);
            int resultIdColumnIndex = resultTable.column_append(names[16], DataType.Int);
            int resultOptionalIndex = resultTable.column_append(names[21], DataType.Int);
            int resultImageIdIndex = resultTable.column_append(names[23], DataType.Text);
            int resultImageOffsetIndex = resultTable.column_append(names[20], DataType.Int);
            int resultImageLabelIndex = resultTable.column_append(names[18], DataType.Text);
            int resultMatchIndex = resultTable.column_append(names[0], DataType.Int);


            //<editor-fold desc="Make sure the required columns are present">

            if(!sourceTable.column_exists(names[1]))
            {
                errorMessage = names[10];
                return;
            }
            if(!targetTable.column_exists(names[6]))
            {
                errorMessage = names[7];
                return;
            }
            try
            {
                sourceIdIndex = sourceTable.column_indexOfColumn(names[1]);
                targetIdIndex = targetTable.column_indexOfColumn(names[15]);
                sourceOptionalIndex = -9999;
                targetOptionalIndex = -9999;
                if(sourceTable.column_exists(names[2]))
                {
                    if(!targetTable.column_exists(names[12]))
                    {
                        errorMessage = names[8];
                        return;
                    }
                    else
                    {
                        sourceOptionalIndex = sourceTable.column_indexOfColumn(names[2]);
                        targetOptionalIndex = targetTable.column_indexOfColumn(names[5]);
                    }
                }
                sourceSubIndex = -9999;
                targetSubIndex = -9999;
                if(sourceTable.column_exists(names[17]))
                {
                    if(!targetTable.column_exists(names[22]))
                    {
                        errorMessage = names[14];
                        return;
                    }
                    sourceSubIndex = sourceTable.column_indexOfColumn(names[17]);
                    targetSubIndex = targetTable.column_indexOfColumn(names[19]);
                }
            }
            catch(Exception e)
            {
                throw wrapException(e);
            }

            //</editor-fold>

            int sourceKeyId = sourceTable.column_indexOfColumn(names[3]);
            int sourceStringIndex = sourceTable.column_indexOfColumn(names[13]);
            int sourceSubValue, sourceIdValue, sourceOptionalValue;
            for(int sourceRow=0; sourceRow<sourceTable.row_count(); sourceRow++)
            {
                sourceSubValue = 0;
                sourceIdValue = sourceTable.getInt(sourceRow, sourceIdIndex);
                sourceOptionalValue = 0;
                if(sourceOptionalIndex > -1) sourceOptionalValue = sourceTable.getInt(sourceRow, sourceOptionalIndex);
                if(sourceSubIndex > -1) sourceSubValue = sourceTable.getInt(sourceRow, sourceSubIndex);

                if(sourceRowLookup.containsKey(sourceSubValue, sourceIdValue, sourceOptionalValue))
                {
                    int previousSourceRow = sourceRowLookup.get(sourceSubValue, sourceIdValue, sourceOptionalValue);
                    int priorStringIndex = sourceTable.getInt(previousSourceRow, sourceStringIndex);
                    int priorSourceRowKey = sourceTable.getInt(previousSourceRow, sourceKeyId);
                    String priorImageName = stringLookup.get(priorStringIndex);

                    int newStringIndex = sourceTable.getInt(sourceRow, sourceStringIndex);
                    int currentSourceRowkey = sourceTable.getInt(sourceRow, sourceKeyId);
                    String newImageName = stringLookup.get(newStringIndex);

                    int newRow = resultTable.row_increment();
                    resultTable.putInt(newRow, resultSubColumnIndex, sourceSubValue);
                    resultTable.putInt(newRow, resultIdColumnIndex, sourceIdValue);
                    resultTable.putInt(newRow, resultOptionalIndex, sourceOptionalValue);
                    resultTable.putString(newRow, resultImageIdIndex, newImageName);
                    resultTable.putInt(newRow, resultImageOffsetIndex, currentSourceRowkey);
                    resultTable.putString(newRow, resultImageLabelIndex, priorImageName);
                    resultTable.putInt(newRow, resultMatchIndex, priorSourceRowKey);

                }
                else sourceRowLookup.put(new Integer(sourceRow), sourceSubValue, sourceIdValue, sourceOptionalValue);
            }

            int groupKeyId = targetTable.column_indexOfColumn(names[4]);
            int groupKey;
            // Counts target rows without a matching source row
            int unmatchedCount = 0;
            for(int targetRow=0; targetRow<targetTable.row_count(); targetRow++)
            {
                groupKey = targetTable.getInt(targetRow, groupKeyId);
                if(!groups.containsKey(groupKey)) groups.put(new RowGroup(groupKey), groupKey);
                int targetSubValue = 0;
                int targetIdValue = targetTable.getInt(targetRow, targetIdIndex);
                int targetOptionalValue = 0;
                if(targetOptionalIndex > -1) targetOptionalValue = targetTable.getInt(targetRow, targetOptionalIndex);
                if(targetSubIndex > -1) targetSubValue = targetTable.getInt(targetRow, targetSubIndex);
                if(sourceRowLookup.containsKey(targetSubValue, targetIdValue, targetOptionalValue))
                {
                    RowGroup rowGroup = groups.get(groupKey);
                    rowGroup.rowIndexes.add(new Integer(targetRow));
                    rowGroup.rowRef = sourceRowLookup.get(targetSubValue, targetIdValue, targetOptionalValue);
                }
                else unmatchedCount++;
            }

            built = true;
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }
    // endregion



    // *******************************************************************************
    // region Class: RowGroup
    public static class RowGroup
    {
        public int key;
        public ArrayList<Integer> rowIndexes = new ArrayList<>();
        public int rowRef = 0;
        public RowGroup(int key)
        {
            this.key = key;
        }
    }
    // endregion


    // *******************************************************************************
    // region Encrypted strings

    private static final String[] names;

    // Decodes the length-prefixed, XOR-encoded string table
    static
    {
        String[] decoded = new String[24];
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        char chunkLength = '\u0006';
        int position = -1;
        outer:
        while(true)
        {
            int seed = 92;
            position++;
            if (position + chunkLength > encoded.length()) { java.util.Arrays.fill(decoded, count, decoded.length, ""); names = decoded; break; }
            String chunk = encoded.substring(position, position + chunkLength);
            int mode = -1;
            while(true)
            {
                int currentMode = mode;
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                int currentSeed = seed;
                int charIndex = 0;
                while(true)
                {
                    if(charCount <= charIndex)
                    {
                        String value = new String(chars).intern();
                        switch(currentMode)
                        {
                            case 0:
                                decoded[count++] = value;
                                if((position += chunkLength) < encodedLength)
                                {
                                    chunkLength = encoded.charAt(position);
                                    break;
                                }
                                names = decoded;
                                break outer;
                            default:
                                decoded[count++] = value;
                                if((position += chunkLength) < encodedLength)
                                {
                                    chunkLength = encoded.charAt(position);
                                    continue outer;
                                }
                                encoded = "";
                                encodedLength = "".length();
                                chunkLength = '\u000e';
                                position = -1;
                                break;
                        }
                        seed = 103;
                        position++;
                        chunk = encoded.substring(position, position + chunkLength);
                        mode = 0;
                        break;
                    }
                    int key;
                    switch(charIndex % 7)
                    {
                        case 0:
                            key = 83;
                            break;
                        case 1:
                            key = 110;
                            break;
                        case 2:
                            key = 126;
                            break;
                        case 3:
                            key = 5;
                            break;
                        case 4:
                            key = 82;
                            break;
                        case 5:
                            key = 52;
                            break;
                        default:
                            key = 39;
                            break;
                    }
                    chars[charIndex] = (char) (chars[charIndex] ^ (currentSeed ^ key));
                    charIndex++;
                }
            }
        }
    }

    // endregion


    /**
     * Returns the given exception unchanged so that it can be rethrown.
     * @param ex The exception to rethrow
     * @return The same exception
     */
    private static Exception wrapException(Exception ex)
    {
        return ex;
    }
}
