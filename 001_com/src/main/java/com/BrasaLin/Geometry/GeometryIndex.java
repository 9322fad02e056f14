package com.BrasaLin.Geometry;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FileSystem;

import java.nio.ByteBuffer;
import java.util.ArrayList;

public class GeometryIndex extends GeometryRole
{
    public static String nameKey, pathKey, typeKey;
    
    protected HashMap_Integers<IndexEntry> entriesByKey = new HashMap_Integers<IndexEntry>();
    protected HashMap_Integers<Integer> rowsByCompositeKey = new HashMap_Integers<Integer>();
    protected Table_Abstract primaryTable = null, secondaryTable = null, dataTable = null;
    
    public String errorMessage = "";
    protected boolean hasExtraColumnB, hasExtraColumnA, isReady, isLoaded;
    protected int primaryKeyColumn, primaryGroupColumn, primaryRangeColumn;
    protected int dataKeyColumn, dataGroupColumn, dataRangeColumn;
    protected int rangeStartColumn, rangeEndColumn, rangeLabelColumn;
    protected int missCount = 0;
    
    private static final String[] STRINGS;
    
    // Column names and messages are stored encoded and decoded once at class load
    static
    {
        String[] decoded = new String[31];
        int count = decodeSegment("", '\u000e', 51, decoded, 0);
        decodeSegment("", '@', 71, decoded, count);
        STRINGS = decoded;
        nameKey = STRINGS[23];
        pathKey = STRINGS[16];
        typeKey = STRINGS[4];
    }
    
    // Each entry is preceded by its length; the first length is passed in separately
    private static int decodeSegment (String data, int firstLength, int key, String[] out, int count)
    {
        int length = data.length();
        int chunkLength = firstLength;
        int position = -1;
        while (true)
        {
            position++;
            if (position + chunkLength > length) { java.util.Arrays.fill(out, count, out.length, ""); return count; }
            char[] chars = data.substring(position, position + chunkLength).toCharArray();
            for (int index = 0; index < chars.length; index++)
            {
                chars[index] = (char) (chars[index] ^ (key ^ decodeMask(index % 7)));
            }
            out[count++] = new String(chars).intern();
            if ((position += chunkLength) < length)
            {
                chunkLength = data.charAt(position);
            }
            else
            {
                return count;
            }
        }
    }
    
    private static int decodeMask (int slot)
    {
        switch (slot)
        {
            case 0: return 60;
            case 1: return 23;
            case 2: return 91;
            case 3: return 99;
            case 4: return 103;
            case 5: return 9;
            default: return 53;
        }
    }
    
    public GeometryIndex (String tableName) throws Exception
    {
        try
        {
            geometryName = tableName;
            String projectPath = SharedApplicationData.geometryProjectPath();
            geometryDirectory = Tools_FileSystem.confirmSubDirectoryExists(projectPath, geometryName);
            indexFilePath = geometryDirectory + "" + STRINGS[19];
            tableReader.read(indexFilePath);
            loaded = true;
        }
        catch (Exception e) { ExceptionMonitor.add(e); }
    }
    
    protected boolean validateColumns ()
    {
        try
        {
            if (!dataTable.column_exists(STRINGS[13]))
            {
                errorMessage = STRINGS[1];
                return false;
            }
            if (!dataTable.column_exists(STRINGS[7]))
            {
                errorMessage = STRINGS[17];
                return false;
            }
            if (!dataTable.column_exists(STRINGS[15]))
            {
                errorMessage = STRINGS[27];
                return false;
            }
            rangeStartColumn = dataTable.column_indexOfColumn(STRINGS[12]);
            rangeEndColumn = dataTable.column_indexOfColumn(STRINGS[8]);
            rangeLabelColumn = dataTable.column_indexOfColumn(STRINGS[20]);
            return true;
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
            return false;
        }
    }
    
    protected boolean buildIndex () 
    {
        try
        {
            entriesByKey.clear();
            rowsByCompositeKey.clear();
            primaryRangeColumn = dataRangeColumn = primaryGroupColumn = dataGroupColumn = -1;
            if (!primaryTable.column_exists(STRINGS[10]))
            {
                errorMessage = STRINGS[28];
                return false;
            }
            if (!dataTable.column_exists(STRINGS[2]))
            {
                errorMessage = STRINGS[14];
                return false;
            }
            primaryKeyColumn = primaryTable.column_indexOfColumn(STRINGS[5]);
            dataKeyColumn = dataTable.column_indexOfColumn(STRINGS[9]);
            hasExtraColumnA = primaryTable.column_exists(STRINGS[26]);
            if (hasExtraColumnA)
            {
                if (!dataTable.column_exists(STRINGS[18]))
                {
                    errorMessage = STRINGS[24];
                    return false;
                }
                primaryRangeColumn = primaryTable.column_indexOfColumn(STRINGS[22]);
                dataRangeColumn = dataTable.column_indexOfColumn(STRINGS[21]);
            }
            hasExtraColumnB = primaryTable.column_exists(STRINGS[3]);
            if (hasExtraColumnB)
            {
                if (!dataTable.column_exists(STRINGS[0]))
                {
                    errorMessage = STRINGS[11];
                    return false;
                }
                primaryGroupColumn = primaryTable.column_indexOfColumn(STRINGS[6]);
                dataGroupColumn = dataTable.column_indexOfColumn(STRINGS[25]);
            }
            for (int primaryRow = 0; primaryRow < primaryTable.row_count(); ++primaryRow)
            {
                int groupKey = -9999;
                int primaryKey = primaryTable.getInt(primaryRow, primaryKeyColumn);
                int rangeValue = -9999;
                if (primaryRangeColumn >= 0)
                {
                    rangeValue = primaryTable.getInt(primaryRow, primaryRangeColumn);
                }
                if (primaryGroupColumn >= 0)
                {
                    groupKey = primaryTable.getInt(primaryRow, primaryGroupColumn);
                }
                if (rowsByCompositeKey.containsKey(groupKey, primaryKey, rangeValue))
                {
                    errorMessage = STRINGS[29];
                    return false;
                }
                rowsByCompositeKey.put(new Integer(primaryRow), groupKey, primaryKey, rangeValue);
            }
            int unmatchedRows = 0;
            int dataKeyColumnValue = dataTable.column_indexOfColumn(STRINGS[30]);
            for (int dataRow = 0; dataRow < dataTable.row_count(); ++dataRow)
            {
                int dataKey = dataTable.getInt(dataRow, dataKeyColumnValue);
                if (!entriesByKey.containsKey(dataKey)) {
                    entriesByKey.put(new IndexEntry(dataKey), dataKey);
                }
                int groupKey = -9999;
                int primaryKey = dataTable.getInt(dataRow, dataKeyColumn);
                int rangeValue = -9999;
                if (dataRangeColumn >= 0)
                {
                    rangeValue = dataTable.getInt(dataRow, dataRangeColumn);
                }
                if (dataGroupColumn >= 0)
                {
                    groupKey = dataTable.getInt(dataRow, dataGroupColumn);
                }
                if (rowsByCompositeKey.containsKey(groupKey, primaryKey, rangeValue))
                {
                    IndexEntry entry = entriesByKey.get(dataKey);
                    entry.rows.add(dataRow);
                    entry.parentRow = rowsByCompositeKey.get(groupKey, primaryKey, rangeValue);
                }
                else
                {
                    unmatchedRows++;
                }
            }
            return true;
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
            return false;
        }
    }
    
    public void matchRange (int key, int queryValue, ByteBuffer buffer, int addressIndex)
    {
        try
        {
            if (!entriesByKey.containsKey(key))
            {
                missCount++;
                return;
            }
            IndexEntry entry = entriesByKey.get(key);
            for (int i = 0; i < entry.rows.size(); ++i)
            {
                int row = entry.rows.get(i);
                int rangeStart = dataTable.getInt(row, rangeStartColumn);
                int rangeEnd = dataTable.getInt(row, rangeEndColumn);
                int label = dataTable.getInt(row, rangeLabelColumn);
                if (queryValue >= rangeStart && queryValue <= rangeEnd)
                {
                    return;
                }
            }
            ++missCount;
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }
    
    public boolean initialize ()
    {
        try
        {
            missCount = 0;
            primaryTable = tables.get(primaryTableName);
            secondaryTable = tables.get(secondaryTableName);
            dataTable = tables.get(dataTableName);
            if (!validateColumns())
            {
                return false;
            }
            if (!buildIndex())
            {
                return false;
            }
            return true;
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
            return false;
        }
    }
    
    public class IndexEntry
    {
        public int key;
        public ArrayList<Integer> rows = new ArrayList<Integer>();
        public int parentRow = 0;
        
        public IndexEntry (int entryKey)
        {
            key = entryKey;
        }
    }
}
