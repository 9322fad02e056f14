package com.BrasaLin.Action.Export;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.RefractionSession;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.util.Date;

/**
 * Action that exports a trace header column of each ensemble to a text file.
 */
public class EnsembleExporter extends ActionBase
{
	public String columnName = "";
	public String outputPath = "";

	protected String headerFormat;
	protected String valueFormat;
	protected String labelFormat;
	protected String emptyFormat;

	private static final String[] STRINGS;

	// Decodes the class's string table.
	static
	{
		String[] decoded = new String[33];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		char chunkLength = '\u000b';
		int position = -1;
		int key = 4;
		boolean secondBlock = false;
		while (true)
		{
			position++;
			if (position + chunkLength > data.length()) { java.util.Arrays.fill(decoded, count, decoded.length, ""); break; }
			char[] chars = data.substring(position, position + chunkLength).toCharArray();
			for (int k = 0; k < chars.length; k++)
			{
				int mask;
				switch (k % 7)
				{
					case 0:
						mask = 86;
						break;
					case 1:
						mask = 57;
						break;
					case 2:
						mask = 67;
						break;
					case 3:
						mask = 46;
						break;
					case 4:
						mask = 53;
						break;
					case 5:
						mask = 60;
						break;
					default:
						mask = 26;
						break;
				}
				chars[k] = (char) (chars[k] ^ (key ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			if ((position += chunkLength) < dataLength)
			{
				chunkLength = data.charAt(position);
				continue;
			}
			if (secondBlock)
			{
				break;
			}
			data = "";
			dataLength = "".length();
			chunkLength = '\u0006';
			position = -1;
			key = 97;
			secondBlock = true;
		}
		STRINGS = decoded;
	}

	public EnsembleExporter()
	{
		headerFormat = STRINGS[16];
		valueFormat = STRINGS[31];
		labelFormat = STRINGS[15];
		emptyFormat = "";
		enabled = true;
		title = STRINGS[9];
		selected = false;
		flags = 0x200;
	}

	protected BufferedWriter openWriter()
	{
		try
		{
			Date date = new Date();
			String dateStr = date.toString();
			String fileName = String.format(STRINGS[0], columnName);

			BufferedWriter writer = new BufferedWriter(new FileWriter(outputPath));
			
			writer.write(STRINGS[24]);
			writer.newLine();
			writer.write(STRINGS[5]);
			writer.newLine();
			writer.write(STRINGS[1] + dateStr);
			writer.newLine();
			writer.write("");
			writer.newLine();
			writer.write(STRINGS[2]);
			writer.newLine();
			writer.write(STRINGS[8]);
			writer.newLine();
			writer.write("");
			writer.newLine();
			writer.write("");
			writer.newLine();
			writer.write(STRINGS[4]);
			writer.newLine();
			writer.write(STRINGS[25]);
			writer.newLine();
			writer.write(STRINGS[26]);
			writer.newLine();
			writer.write("");
			writer.newLine();
			writer.write(STRINGS[17]);
			writer.newLine();
			writer.write(fileName);
			writer.newLine();
			writer.write("");
			writer.newLine();
			
			writer.write(STRINGS[10]);
			writer.newLine();

			return writer;
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			return null;
		}
	}

	@Override
	public boolean execute(IProgressMonitor monitor)
	{

		RefractionSession[] shots = ShotTableExportAction.getShots();

		try
		{
			String tableName = STRINGS[11];

			RefractionSession session = RefractionSession.getInstance();
			
			if(!session.traceTableWrapper().traceTable().column_exists(STRINGS[32]))
			{
				failed = true;
				errorMessage = STRINGS[13];
				return false;
			}

			if(!session.traceTableWrapper().traceTable().column_exists(columnName))
			{
				failed = true;
				errorMessage = STRINGS[6];
				return false;
			}
			
			int columnIndex = session.traceTableWrapper().traceTable().column_indexOfColumn(columnName);
			DataType columnType = session.traceTableWrapper().traceTable().column_type(columnIndex);
			boolean isInt = false;
			if(columnType == DataType.Short || columnType == DataType.Int)
			{
				isInt = true;
			}

			ParameterTree params = session.parameters();
			int startTrace = params.int_get(STRINGS[3], -99999);
			int endTrace = session.parameters().int_get(STRINGS[20], -99999);
			if (startTrace >= endTrace)
			{
				failed = true;
				errorMessage = STRINGS[7];
				return false;
			}
			DatabaseConnection connection = session.database();

			Table_Abstract table = connection.query(STRINGS[28], tableName, 2000000);

			int shotColumn = table.column_indexOfColumn(STRINGS[29]);
			int lineColumn = table.column_indexOfColumn(STRINGS[19]);
			int groupColumn = table.column_indexOfColumn(STRINGS[12]);
			int ensembleNumColumn = table.column_indexOfColumn(STRINGS[30]);

			Ensemble lastEnsemble = new Ensemble();

			BufferedWriter writer = openWriter();

			for (int i = 0; i < table.row_count(); i++)
			{
				int shot = table.getInt(i, shotColumn);
				int line = table.getInt(i, lineColumn);
				int group = table.getInt(i, groupColumn);
				int ensembleNum = table.getInt(i, ensembleNumColumn);

				lastEnsemble.clearTraces(false);
				session.traceTableWrapper().populateEnsemble(lastEnsemble, STRINGS[23], ensembleNum, ensembleNum);
				HashMap_Integer indexByTrace = new HashMap_Integer();
				
				int ensembleIndex = lastEnsemble.dictionary().getEntryIndex(STRINGS[21], STRINGS[22]);
				int solutionIndex = lastEnsemble.dictionary().getEntryIndex(STRINGS[27], columnName);
				int deadedIndex = -9999;
				if(lastEnsemble.dictionary().containsEntry(STRINGS[27], STRINGS[18]))
					deadedIndex = lastEnsemble.dictionary().getEntryIndex(STRINGS[27], STRINGS[14]);


				writer.write(String.format(headerFormat, line, shot));
				writer.newLine();

				for (int t = 0; t < lastEnsemble.traceCount(); t++)
				{
					int traceNum = lastEnsemble.trace(t).header().getInt(ensembleIndex);
					indexByTrace.put(traceNum, t);
				}

				for (int t = startTrace; t <= endTrace; t++)
				{
					boolean containsTrace = indexByTrace.containsKey(t);
					boolean written = false;
					if (containsTrace)
					{

						int index = indexByTrace.get(t);
						EnsembleTrace trace = lastEnsemble.trace(index);

						boolean isDeaded = false;
						if(deadedIndex >= 0)
							isDeaded = trace.header().getBool(deadedIndex);
						
						if(!isDeaded)
						{
							int val = lastEnsemble.trace(index).header().getInt(solutionIndex);
							if (val > -9998)
							{
								writer.write(String.format(valueFormat, Integer.toString(val)));
								writer.newLine();
								written = true;
							}
						}
					}

					if (!written)
					{
						writer.write(String.format(emptyFormat));
						writer.newLine();
					}
				}

				monitor.setPercentDone(100.0 * i / table.row_count());
			}

			writer.close();
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
			errorMessage = ex.getMessage();
			failed = true;
			return false;
		}
		
		return true;
	}

	@Override
	protected void prepare()
	{
	}
}
