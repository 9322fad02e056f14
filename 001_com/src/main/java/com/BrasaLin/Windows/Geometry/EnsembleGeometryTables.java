package com.BrasaLin.Windows.Geometry;

import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleGroupManager;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.RefractionSession;

import java.awt.Color;

import javax.swing.JLabel;

public class EnsembleGeometryTables
{

    public EnsembleGeometryTables(Ensemble ensemble)
    {
        try
        {
            this.ensemble = ensemble;

            // trace table
            traceTable = new Table_Memory();
            traceTable.setName(lookupStrings[12]);
            firstColumn = traceTable.column_append(lookupStrings[4], DataType.Int);
            secondColumn = traceTable.column_append(lookupStrings[19], DataType.Int);
            thirdColumn = traceTable.column_append(lookupStrings[9], DataType.Int);
            fourthColumn = traceTable.column_append(lookupStrings[23], DataType.Int);
            fifthColumn = traceTable.column_append(lookupStrings[7], DataType.Int);
            sixthColumn = traceTable.column_append(lookupStrings[11], DataType.Long);
            seventhColumn = traceTable.column_append(lookupStrings[0], DataType.Long);

            // group table
            groupTable = new Table_Memory();
            groupTable.setName(lookupStrings[21]);
            groupColumn = groupTable.column_append(lookupStrings[18], DataType.Int);
            minColumn = groupTable.column_append(lookupStrings[14], DataType.Int);
            maxColumn = groupTable.column_append(lookupStrings[16], DataType.Int);
        }
        catch(Exception f)
        {
            ExceptionMonitor.add(f);
        }
    }

    public Table_Abstract getTraceTable()
    {
        return traceTable;
    }

    public Table_Abstract getGroupTable()
    {
        return groupTable;
    }

    public int getGroupIndex()
    {
        return groupIndex;
    }

    public void setGroupIndex(int groupIndex)
    {
        this.groupIndex = groupIndex;

        fillTraceTable();
    }

    public boolean hasValidGroups()
    {
        return hasGroups;
    }

    public void updateLabel(JLabel label)
    {
        try
        {
            if(!hasGroups)
            {
                label.setText(lookupStrings[15]);
                label.setForeground(Color.red);
                return;
            }

            clampGroupIndex();
            EnsembleGroupManager.GroupInfo groupInfo = groupManager.groups.get(groupIndex);

            label.setForeground(Color.blue);
            label.setText(String.format(lookupStrings[3], groupInfo.value));
        }
        catch(Exception f)
        {
            ExceptionMonitor.add(f);
        }
    }

    protected void clampGroupIndex()
    {
        try
        {
            if(!hasGroups)
            {
                return;
            }

            groupIndex = Math.max(groupIndex, 0);
            groupIndex = Math.min(groupIndex, groupManager.groups.size() - 1);
        }
        catch(Exception f)
        {
            ExceptionMonitor.add(f);
        }
    }

    public void load()
    {
        try
        {
            groupIndex = 0;
            groupManager.setParentEnsemble(ensemble);
            groupManager.prepareGroupsBasedOnInteger(lookupStrings[22], lookupStrings[18]);
            hasGroups = groupManager.groups.size() > 0;

            if(!hasGroups)
            {
                return;
            }

            fillGroupTable();
            fillTraceTable();
        }
        catch(Exception f)
        {
            ExceptionMonitor.add(f);
        }
    }

    public void fillGroupTable()
    {
        RefractionSession[] sessions = SessionRegistry.getSessions();
        try
        {
            // clear table
            groupTable.row_clear(false);

            if(!hasGroups)
            {
                return;
            }

            int valueIndex;
            int minValue, maxValue;

            int value, row;

            // iterate over groups
            for(int groupNumber=0; groupNumber<groupManager.groups.size(); ++groupNumber)
            {
                EnsembleGroupManager.GroupInfo groupInfo = groupManager.groups.get(groupNumber);
                int sourceLine = groupInfo.value;
                Ensemble groupEnsemble = groupInfo.ensemble;
                valueIndex = groupEnsemble.dictionary().getEntryIndex(lookupStrings[13], lookupStrings[5]);

                // compute min & max
                minValue = Integer.MAX_VALUE;
                maxValue = Integer.MIN_VALUE;
                // stop when no sessions are available
                if(sessions == null)
                {
                    return;
                }
                for(int traceNumber=0; traceNumber<groupEnsemble.traceCount(); ++traceNumber)
                {
                    EnsembleTrace trace = groupEnsemble.trace(traceNumber);
                    value = trace.header().getInt(valueIndex);
                    minValue = Math.min(minValue, value);
                    maxValue = Math.max(maxValue, value);

                    if(sessions == null)
                    {
                        break;
                    }
                }

                // append a row
                row = groupTable.row_increment();
                groupTable.putInt(row, groupColumn, sourceLine);
                groupTable.putInt(row, minColumn, minValue);
                groupTable.putInt(row, maxColumn, maxValue);

                if(sessions == null)
                {
                    return;
                }
            }

        }
        catch(Exception f)
        {
            ExceptionMonitor.add(f);
        }
    }

    public void fillTraceTable()
    {
        RefractionSession[] sessions = SessionRegistry.getSessions();
        try
        {
            // clear table
            traceTable.row_clear(false);

            if(!hasGroups)
            {
                return;
            }

            // get current group
            clampGroupIndex();
            EnsembleGroupManager.GroupInfo groupInfo = groupManager.groups.get(groupIndex);
            Ensemble groupEnsemble = groupInfo.ensemble;

            // sort
            try
            {
                groupEnsemble.sortInt(0, lookupStrings[13], lookupStrings[5], lookupStrings[13], lookupStrings[17]);

                // resize helpers
                traceCount = groupEnsemble.traceCount();
                if(traceCount > firstValues.length)
                {
                    firstValues = new int[traceCount + 200];
                    secondValues = new int[traceCount + 200];
                }
            }
            catch(Exception f)
            {
              throw f;
            }


            // indices
            int firstIndex = groupEnsemble.dictionary().getEntryIndex(lookupStrings[13], lookupStrings[5]);
            int secondIndex = groupEnsemble.dictionary().getEntryIndex(lookupStrings[13], lookupStrings[17]);
            int thirdIndex = groupEnsemble.dictionary().getEntryIndex(lookupStrings[13], lookupStrings[10]);
            int fourthIndex = groupEnsemble.dictionary().getEntryIndex(lookupStrings[13], lookupStrings[24]);

            int fifthIndex = groupEnsemble.dictionary().getEntryIndex(lookupStrings[1], lookupStrings[8]);

            int sixthIndex = groupEnsemble.dictionary().getEntryIndex(lookupStrings[6], lookupStrings[20]);
            int seventhIndex = groupEnsemble.dictionary().getEntryIndex(lookupStrings[6], lookupStrings[2]);

            // fill table
            int row, firstValue;
            for(int traceNumber=0; traceNumber<traceCount; ++traceNumber)
            {
                row = traceTable.row_increment();

                Column_Abstract header = groupEnsemble.trace(traceNumber).header();
                firstValue = header.getInt(firstIndex);
                int secondValue = header.getInt(secondIndex);

                try
                {
                    firstValues[traceNumber] = firstValue;
                    secondValues[traceNumber] = secondValue;

                    traceTable.putInt(row, firstColumn, header.getInt(firstIndex));
                    traceTable.putInt(row, secondColumn, header.getInt(secondIndex));
                    traceTable.putInt(row, thirdColumn, header.getInt(thirdIndex));
                    traceTable.putInt(row, fourthColumn, header.getInt(fourthIndex));
                    traceTable.putInt(row, fifthColumn, header.getInt(fifthIndex));
                    traceTable.putLong(row, sixthColumn, header.getLong(sixthIndex));
                    traceTable.putLong(row, seventhColumn, header.getLong(seventhIndex));
                    // stop when no sessions are available
                    if(sessions == null)
                    {
                        break;
                    }
                }
                catch(Exception f)
                {
                    throw f;
                }
            }

        }
        catch(Exception f)
        {
            ExceptionMonitor.add(f);
        }
    }

    protected Ensemble ensemble;

    protected EnsembleGroupManager groupManager = new EnsembleGroupManager();
    protected int groupIndex;
    protected boolean hasGroups = false;

    protected Table_Abstract groupTable;
    protected int groupColumn, minColumn, maxColumn;

    protected Table_Abstract traceTable;
    protected int firstColumn, secondColumn, thirdColumn, fourthColumn, fifthColumn, sixthColumn;
    protected int seventhColumn;
    protected int traceCount = 0;
    protected int[] firstValues = new int[1000];
    protected int[] secondValues = new int[1000];

    private static final String[] lookupStrings;

    // decode the lookup strings, stored as length-prefixed segments in two parts
    static
    {
        String[] strings = new String[25];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        char segmentLength = '\u000f';
        int key = 23;
        boolean secondPart = false;
        int position = -1;
        int[] masks = {124, 9, 86, 52, 66, 4, 56};
        while(true)
        {
            ++position;
            if (position + segmentLength > data.length()) { java.util.Arrays.fill(strings, count, strings.length, ""); break; }
            String segment = data.substring(position, position + segmentLength);
            strings[count++] = decode(segment, key, masks);
            position += segmentLength;
            if(position < dataLength)
            {
                segmentLength = data.charAt(position);
                continue;
            }
            if(secondPart)
            {
                break;
            }
            secondPart = true;
            data = "";
            dataLength = data.length();
            segmentLength = '\b';
            key = 98;
            position = -1;
        }
        lookupStrings = strings;
    }

    private static String decode(String segment, int key, int[] masks)
    {
        char[] chars = segment.toCharArray();
        for(int index=0; index<chars.length; ++index)
        {
            chars[index] = (char) (chars[index] ^ (key ^ masks[index % 7]));
        }
        return new String(chars).intern();
    }

}
