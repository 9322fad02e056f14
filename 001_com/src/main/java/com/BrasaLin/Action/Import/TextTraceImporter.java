/*
 * Writes per-trace float values from a text file into a new column of the session's trace table.
 * execute appends the column, presets every row to -9999, then reads the file line by line. A
 * three-token record selects a receiver and source, and loadEnsemble loads the ensemble of the
 * matching shot-table row. Following value records go in channel order to setTraceValue, which
 * finds the trace by its channel header and writes to the trace-table row named by another header.
 * currentEnsemble and the looked-up indices are state shared across these calls.
 */
package com.BrasaLin.Action.Import;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Refraction.RefractionSession;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;

public class TextTraceImporter extends ActionBase 
{

	/**
	 * Callers set traceColumnName, filePath and valueOffset before execute.
	 */
	public String traceColumnName = strings[10];
	public String filePath = "";  
	public double valueOffset = 0.0;
	
	protected Ensemble currentEnsemble;
	protected int channelHeaderIndex;
	protected int sampleHeaderIndex;
	protected Table_Abstract shotTable;
	protected int sourceIndexColumn;
	protected int receiverIndexColumn;
	protected int ensembleColumnIndex;
	protected ITraceTable traceTable;
	protected int valueColumnIndex;
	
	private static final String[] strings;
	// decodes the encoded string table: each chunk holds length-prefixed segments XOR-ed with a key and a 7-entry mask
	static {
		String[] s = new String[11];
		int count = 0;
		String[] chunks = { "", "" };
		int[] firstLengths = { 5, 9 };
		int[] keys = { 15, 26 };
		for (int chunk = 0; chunk < chunks.length; chunk ++) {
			String data = chunks[chunk];
			int length = firstLengths[chunk];
			int pos = 0;
			while (true) {
				if (pos + length > data.length()) { java.util.Arrays.fill(s, count, s.length, ""); break; }
				char[] chars = data.substring(pos, pos + length).toCharArray();
				for (int y = 0; y < chars.length; y ++) {
					int mask = (y % 7 == 0 ? 26 : y % 7 == 1 ? 98 : 
						        y % 7 == 2 ? 20 : y % 7 == 3 ? 18 : 
						        y % 7 == 4 ? 104 : y % 7 == 5 ? 41 : 11);
					chars[y] = (char) (chars[y] ^ (keys[chunk] ^ mask));
				}
				s[count ++] = new String(chars).intern();
				pos += length;
				if (pos >= data.length())
					break;
				length = data.charAt(pos);
				pos ++;
			}
		}
		strings = s;
	}

	public TextTraceImporter()
	{
		super();
		this.enabled = true;
		this.title = strings[3];
		this.cancelable = false;
		this.flags = 512;
	}

	@Override
	protected void prepare() 
	{
	}

	protected void loadEnsemble(int channel, int shot) throws Exception
	{
		try {
			// Cleared first so that, when no shot-table row matches, setTraceValue ignores values
			// until the next selection record.
			currentEnsemble = null;
			RefractionSession session = RefractionSession.getInstance();
			// The scan is linear, and only the first row whose source and receiver columns both
			// match is used; the two header indices are looked up again for each loaded ensemble.
			for (int i = 0; i < shotTable.row_count(); i ++){
				if (shotTable.getInt(i, sourceIndexColumn) == shot &&
					shotTable.getInt(i, receiverIndexColumn) == channel)
				{
					int ensembleNumber = shotTable.getInt(i, ensembleColumnIndex);
					currentEnsemble = new Ensemble();
					session.ensemble_Shot(currentEnsemble, ensembleNumber, false);
					channelHeaderIndex = currentEnsemble.dictionary().getEntryIndex(strings[8], strings[1]);
					sampleHeaderIndex = currentEnsemble.dictionary().getEntryIndex(strings[0], strings[2]);
					break;
				}
			}
		}
		catch (Exception ex) {
			// Recorded and rethrown, so execute's handler records it again and the import stops
			// with false.
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}
	
	protected void setTraceValue(int channel, float value) throws Exception 
	{
		try {
			if (currentEnsemble == null)
				return;
			// For example, with valueOffset 0.5 a value of 1.25 is stored as 1.75.
			value += (float) valueOffset;
			for (int i = 0; i < currentEnsemble.traceCount(); i ++){
				// Only the first trace with a matching channel header is written, and if none
				// matches the value is dropped.
				if (currentEnsemble.trace(i).header().getInt(this.channelHeaderIndex) == channel){
					long traceIndex = currentEnsemble.trace(i).header().getInt(this.sampleHeaderIndex);
					traceTable.putFloat(traceIndex, valueColumnIndex, value);
					break;
				}
			}
		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}
	
	@Override
	public boolean execute(IProgressMonitor progressMonitor) 
	{
		try {
			
			// A missing file returns false without setting errorMessage or failed.
			if (!Tools_FileSystem.exists_file(filePath))
				return false;
			
			RefractionSession session = RefractionSession.getInstance();
			shotTable = session.shotTable();
			sourceIndexColumn = shotTable.column_indexOfColumn(strings[6]);
			receiverIndexColumn = shotTable.column_indexOfColumn(strings[5]);
			ensembleColumnIndex = shotTable.column_indexOfColumn(strings[7]);
			
			traceTable = session.getTraceData().traceTable();
			valueColumnIndex = traceTable.column_append(traceColumnName, DataType.Float);
			progressMonitor.setMessage_Level1(strings[4]);
			for (long i = 0; i < traceTable.rowCount(); i ++) {
				traceTable.putFloat(i, valueColumnIndex, -9999f);
				if (i % 10000 == 0)
					progressMonitor.setPercentDone((100.0 * i) / traceTable.rowCount());
			}
			progressMonitor.setPercentDone(0.0);
			progressMonitor.setMessage_Level1(strings[9]);
			BufferedReader reader = new BufferedReader (new FileReader(filePath));
			String line = reader.readLine();
			// currentChannel numbers value records from 1 after each selection record.
			int currentChannel = 1;
			int receiver = -9999, source = -9999;
			// The loop also stops on cancellation, after which the values read so far are still
			// saved and true is returned.
			while ((line != null) && !cancelled){
				// lines with this prefix are skipped
				if (!line.startsWith("")) {
					ArrayList<String> values = Tools_Strings.tokenizer(line);
					if (!(values.size() < 1)) {
						if (values.get(0).equalsIgnoreCase("")) {
							if (values.size() == 2) {
								float value = Float.parseFloat(values.get(1));
								setTraceValue(currentChannel, value);
							}
							// The channel advances for every matching record, even one without
							// exactly two tokens, so such a record still uses a channel number.
							currentChannel ++;
						}
						// A line passing both checks first increments currentChannel, and this
						// branch then resets it to 1. receiver is passed as loadEnsemble's channel
						// and source as its shot.
						if (values.size() == 3 && values.get(0).equalsIgnoreCase("")) {
							currentChannel = 1;
							receiver = Integer.parseInt(values.get(1));
							source = Integer.parseInt(values.get(2));
							loadEnsemble(receiver, source);
						}
					}
				}
				line = reader.readLine();
			}
			reader.close();
			// The written values are saved only on the normal path.
			traceTable.saveCurrentSection();
			return true;
		}

		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
			this.errorMessage = ex.getMessage();
			this.failed = true;
			return false;
		}

	}
	
}
