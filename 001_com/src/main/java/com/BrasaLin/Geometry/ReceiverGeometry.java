package com.BrasaLin.Geometry;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.util.List;

/**
 * Finds the receiver of a trace through the cross-reference rows of its field record.
 * <ul>
 * <li>Each receiver row is known by its line, point and (when both tables have one)
 * index; receivers met twice are listed in the result table.
 * <li>A cross-reference row gives a channel range and the receiver range it records
 * on one receiver line; the receiver of a channel in that range lies at the same
 * place in the receiver range.
 * </ul>
 */
public class ReceiverGeometry
{
    /** Columns of the receiver table. */
    public static final String LINE = "LINE";
    public static final String POINT = "POINT";
    public static final String INDEX = "INDEX";

    /** Columns of the cross-reference table. */
    public static final String RECEIVER_LINE = "RECEIVER_LINE";
    public static final String FROM_CHANNEL = "FROM_CHANNEL";
    public static final String TO_CHANNEL = "TO_CHANNEL";
    public static final String FROM_RECEIVER = "FROM_RECEIVER";
    public static final String TO_RECEIVER = "TO_RECEIVER";
    public static final String RECEIVER_INDEX = "RECEIVER_INDEX";

    /** Optional columns of the receiver table: number of the text file and of the line a row was read from. */
    public static final String FILE_NUMBER = "FILE_NUMBER";
    public static final String LINE_NUMBER = "LINE_NUMBER";

    /** Columns of the result table that the first receiver row of a duplicate is shown in. */
    public static final String FIRST_FILE = "FIRST_FILE";
    public static final String FIRST_LINE_NUMBER = "FIRST_LINE_NUMBER";

    protected boolean valid = false;
    protected String errorMessage = "";
    protected Table_Abstract resultTable;

    protected Table_Abstract receiverTable;
    protected Table_Abstract crossTable;
    protected HashMap_Integers<Integer> receiverRows = new HashMap_Integers<Integer>();

    protected int crossLineColumn, fromChannelColumn, toChannelColumn, fromReceiverColumn, toReceiverColumn;
    protected int crossIndexColumn = -1;

    /**
     * @param receiverTable the receivers
     * @param crossTable    the cross-reference rows
     * @param fileNames     file number to name, for the result table
     */
    public ReceiverGeometry(Table_Abstract receiverTable, Table_Abstract crossTable, HashMap_Integers<String> fileNames)
    {
        try
        {
            this.receiverTable = receiverTable;
            this.crossTable = crossTable;

            resultTable = new Table_Memory();
            resultTable.setName(receiverTable.name());
            int resultLine = resultTable.column_append(LINE, DataType.Int);
            int resultPoint = resultTable.column_append(POINT, DataType.Int);
            int resultIndex = resultTable.column_append(INDEX, DataType.Int);
            int resultFile = resultTable.column_append(FILE_NUMBER, DataType.Text);
            int resultLineNumber = resultTable.column_append(LINE_NUMBER, DataType.Int);
            int resultFirstFile = resultTable.column_append(FIRST_FILE, DataType.Text);
            int resultFirstLineNumber = resultTable.column_append(FIRST_LINE_NUMBER, DataType.Int);

            int lineColumn = requireColumn(receiverTable, LINE);
            int pointColumn = requireColumn(receiverTable, POINT);
            crossLineColumn = requireColumn(crossTable, RECEIVER_LINE);
            fromChannelColumn = requireColumn(crossTable, FROM_CHANNEL);
            toChannelColumn = requireColumn(crossTable, TO_CHANNEL);
            fromReceiverColumn = requireColumn(crossTable, FROM_RECEIVER);
            toReceiverColumn = requireColumn(crossTable, TO_RECEIVER);
            if (!errorMessage.isEmpty())
            {
                return;
            }

            // the index counts only when both tables have it
            int indexColumn = receiverTable.column_indexOfColumn(INDEX);
            crossIndexColumn = crossTable.column_indexOfColumn(RECEIVER_INDEX);
            if (indexColumn < 0 || crossIndexColumn < 0)
            {
                indexColumn = -1;
                crossIndexColumn = -1;
            }
            int fileColumn = receiverTable.column_indexOfColumn(FILE_NUMBER);
            int lineNumberColumn = receiverTable.column_indexOfColumn(LINE_NUMBER);

            for (int row = 0; row < receiverTable.row_count(); ++row)
            {
                int line = receiverTable.getInt(row, lineColumn);
                int point = receiverTable.getInt(row, pointColumn);
                int index = indexColumn < 0 ? 0 : receiverTable.getInt(row, indexColumn);

                Integer first = receiverRows.get(line, point, index);
                if (first == null)
                {
                    receiverRows.put(row, line, point, index);
                    continue;
                }

                int resultRow = resultTable.row_increment();
                resultTable.putInt(resultRow, resultLine, line);
                resultTable.putInt(resultRow, resultPoint, point);
                resultTable.putInt(resultRow, resultIndex, index);
                if (fileColumn >= 0)
                {
                    resultTable.putString(resultRow, resultFile, fileNames.get(receiverTable.getInt(row, fileColumn)));
                    resultTable.putString(resultRow, resultFirstFile, fileNames.get(receiverTable.getInt(first, fileColumn)));
                }
                if (lineNumberColumn >= 0)
                {
                    resultTable.putInt(resultRow, resultLineNumber, receiverTable.getInt(row, lineNumberColumn));
                    resultTable.putInt(resultRow, resultFirstLineNumber, receiverTable.getInt(first, lineNumberColumn));
                }
            }

            valid = true;
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
            errorMessage = String.valueOf(e.getMessage());
        }
    }

    /** @return the index of the column; -1 (and the error message set) when the table lacks it */
    protected int requireColumn(Table_Abstract table, String columnName)
    {
        int column = table.column_indexOfColumn(columnName);
        if (column < 0 && errorMessage.isEmpty())
        {
            errorMessage = table.name() + ": no column " + columnName;
        }
        return column;
    }

    /** @return whether the receivers are indexed */
    public boolean isValid()
    {
        return valid;
    }

    public String errorMessage()
    {
        return errorMessage;
    }

    /** @return the receivers met more than once */
    public Table_Abstract resultTable()
    {
        return resultTable;
    }

    /**
     * @param crossRows the cross-reference rows of a field record
     * @param channel   the channel of a trace of that record
     * @return the receiver row that recorded the channel, -1 when there is none
     */
    public int findRow(List<Integer> crossRows, int channel)
    {
        try
        {
            if (!valid)
            {
                return -1;
            }
            for (int crossRow : crossRows)
            {
                int fromChannel = crossTable.getInt(crossRow, fromChannelColumn);
                int toChannel = crossTable.getInt(crossRow, toChannelColumn);
                if (channel < Math.min(fromChannel, toChannel) || channel > Math.max(fromChannel, toChannel))
                {
                    continue;
                }

                int fromReceiver = crossTable.getInt(crossRow, fromReceiverColumn);
                int toReceiver = crossTable.getInt(crossRow, toReceiverColumn);
                long point = fromReceiver;
                if (toChannel != fromChannel)
                {
                    long step = (long) (channel - fromChannel) * (toReceiver - fromReceiver);
                    // channels between receivers record no receiver
                    if (step % (toChannel - fromChannel) != 0)
                    {
                        continue;
                    }
                    point += step / (toChannel - fromChannel);
                }

                int line = crossTable.getInt(crossRow, crossLineColumn);
                int index = crossIndexColumn < 0 ? 0 : crossTable.getInt(crossRow, crossIndexColumn);
                Integer row = receiverRows.get(line, (int) point, index);
                if (row != null)
                {
                    return row;
                }
            }
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
        return -1;
    }
}
