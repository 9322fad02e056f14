package com.BrasaLin.Action.Export;

import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Refraction.DelayTime.DelayTimeCalculator;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.Java2D.Paintables.PaintableGate;

import java.io.BufferedWriter;
import java.io.FileWriter;

public class ShotReceiverExport extends ActionBase
{
	public String outputPath;
	public boolean sampleMode = false; 
	public double minOffset = 3000., midOffset = 6000., maxOffset = 8000., offsetBase = 0., lowOffset = -600.; 
	protected DelayTimeCalculator leftDelay = new DelayTimeCalculator(), rightDelay = new DelayTimeCalculator();
	
	public boolean selectedOnly = false;
	public PaintableGate selection=null;

//*** local data **/
	HashMap_Integer shotIndex = new HashMap_Integer(), receiverIndex = new HashMap_Integer();
	
	
//*** construction **/
	public ShotReceiverExport()
	{
		enabled = true;
		title = STRINGS[16];
		failed = false;
		flags = 512;
	};
	
//*** methods **/
	@Override
	protected void prepare()
	{
	};

	protected void applyDelayCorrection(Ensemble e)
	{
		try
		{
			leftDelay.layerCount = 2;
			leftDelay.velocities[0] = minOffset;
			leftDelay.velocities[1] = midOffset;
			leftDelay.velocities[2] = maxOffset;
			rightDelay.layerCount = 2;
			rightDelay.velocities[0] = minOffset;
			rightDelay.velocities[1] = midOffset;
			rightDelay.velocities[2] = maxOffset;
			EnsembleHeaderDictionary dc = e.dictionary();
			
			dc.getEntryIndex(STRINGS[21], STRINGS[15]);
			int lri = dc.getEntryIndex(STRINGS[17], STRINGS[9]);
			dc.getEntryIndex(STRINGS[24], STRINGS[30]);
			int lli = dc.getEntryIndex(STRINGS[20], STRINGS[29]);
			int ii = dc.getEntryIndex(STRINGS[7], STRINGS[13]);
			int iii = dc.getEntryIndex(STRINGS[23], STRINGS[12]);
			for (int t = 0; t < e.traceCount(); t++)
			{
				Column_Abstract ch = e.trace(t).header();
				float offsetf = (float) ch.getDouble(iii);
				leftDelay.thicknesses[0] = ch.getDouble(lli) - offsetBase;
				leftDelay.thicknesses[1] = offsetBase - lowOffset;
				float lrf1d = (float) leftDelay.delay(1), lrf2d = (float) leftDelay.delay(2);
				rightDelay.thicknesses[0] = ch.getDouble(lri) - offsetBase;
				rightDelay.thicknesses[1] = offsetBase - lowOffset;
				float rrf1d = (float) rightDelay.delay(1), rrf2d = (float) rightDelay.delay(2);
				
				float v = 1000.f*offsetf/(float) minOffset;
				float vf1d = 1000.f*offsetf/(float) midOffset + lrf1d + rrf1d; v = Math.min(v, vf1d);
				float vf2d = 1000.f*offsetf/(float) maxOffset + lrf2d + rrf2d; v = Math.min(v, vf2d);
				try
				{
					ch.putFloat(ii, v);
				}
				catch(Exception ex)
				{
					throw ex;
				}
			}
		}
		catch(Exception ex) { ExceptionMonitor.add(ex); };
	};
	
	protected void writeTable(BufferedWriter bw, Table_Abstract t, String preformat, String indexName, HashMap_Integer hmi)
	{
		try
		{
			int indexIndex = t.column_indexOfColumn(indexName);
			t.column_indexOfColumn(STRINGS[30]);
			int nbi = t.column_indexOfColumn(STRINGS[6]), typei = t.column_indexOfColumn(STRINGS[26]), pindex = t.column_indexOfColumn(STRINGS[29]), bi = t.column_indexOfColumn(STRINGS[2]), sii = t.column_indexOfColumn(STRINGS[19]), iii = t.column_indexOfColumn(STRINGS[18]);
			
			int dii = -9999, bti = -9999; 
			if (t.column_exists(STRINGS[14]))
				dii = t.column_indexOfColumn(STRINGS[4]);
			if (t.column_exists(STRINGS[10]))
				bti = t.column_indexOfColumn(STRINGS[3]);
			double xi = 0., yi = 0.;
			for (int y = 0; y < t.row_count(); y++)
			{
				int si = t.getInt(y, indexIndex), iii2 = t.getInt(y, bi), iii3 = t.getInt(y, sii), iii4 = t.getInt(y, iii);
				xi = t.getDouble(y, nbi);
				yi = t.getDouble(y, typei);
				boolean passed = true;
				if (selection!=null && selectedOnly)
				{
					passed = selection.contains(xi, yi);
				}
				
				if (passed)
				{
					hmi.put(si, y);
					bw.write(preformat);
					
					bw.write( Integer.toString(si)+" ");
					bw.write( Integer.toString(iii2)+" ");
					bw.write( Integer.toString(iii3)+" ");
					bw.write( Integer.toString(iii4)+" ");
					bw.write( t.getString(y, nbi)+" ");
					bw.write( t.getString(y, typei)+" ");
					
					bw.write( t.getString(y, pindex) + " ");
					if(dii >= 0)
						bw.write( t.getString(y, dii) + " " );
					else
						bw.write(STRINGS[11]);
					if(bti >= 0)
						bw.write( t.getString(y, bti) + " " );
					else
						bw.write(STRINGS[8]);
					bw.newLine();
				};
			};
		}
		catch(Exception ex) { ExceptionMonitor.add(ex); };
	};

	@Override
	public boolean export(IProgressMonitor pm)
	{	
		try
		{
			RefractionSession rs = RefractionSession.current();
			
			BufferedWriter bw = new BufferedWriter(new FileWriter(outputPath)); 
			writeTable(bw, rs.shotTable(), STRINGS[25], STRINGS[27], shotIndex);
			writeTable(bw, rs.receiverTable(), STRINGS[31], STRINGS[28], receiverIndex);
			
			ITraceTable st = rs.traceData().traceTable();
			int sii = st.column_indexOfColumn(STRINGS[22]), rii = st.column_indexOfColumn(STRINGS[0]), vi = st.column_indexOfColumn(STRINGS[5]);
			for (long s = 0; s < st.rowCount(); s++)
			{
				int shot = st.getInt(s, sii), receiver = st.getInt(s, rii); 
				float v = st.getFloat(s, vi);
				if (v>0 && shotIndex.containsKey(shot) && receiverIndex.containsKey(receiver))
				{
					bw.write(STRINGS[1]);
					bw.write( Integer.toString(shot)+" ");
					bw.write( Integer.toString(receiver)+" ");
					bw.write( Float.toString(v) );
					bw.newLine();
				}
				if(s%20000 == 0)
					pm.setPercentDone(100.*s/st.rowCount());
			};
			bw.close();
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
			errorMessage = ex.getMessage();
			failed = true;
			return false;
		};
		return true;
	};
	
//*** encoded strings **/
	
	private static final String[] STRINGS;
	
	static 
	{
		String[] decoded = new String[32];
		int count = 0;
		int[] masks = {24, 14, 13, 107, 83, 120, 112};
		String packed = "";
		int packedLength = packed.length();
		char chunkLength = '\n';
		int key = 77;
		boolean lastPart = false;
		int pos = -1;
		// each chunk is preceded by its length; the second block uses its own key
		while (true)
		{
			pos++;
			if (pos + chunkLength > packed.length()) { java.util.Arrays.fill(decoded, count, decoded.length, ""); break; }
			char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
			for (int k = 0; k < chars.length; k++)
				chars[k] = (char) (chars[k] ^ (key ^ masks[k % 7]));
			decoded[count++] = new String(chars).intern();
			pos += chunkLength;
			if (pos < packedLength)
			{
				chunkLength = packed.charAt(pos);
				continue;
			};
			if (lastPart)
				break;
			packed = "";
			packedLength = packed.length();
			chunkLength = '\u0006';
			key = 72;
			lastPart = true;
			pos = -1;
		};
		STRINGS = decoded;
	}
};
