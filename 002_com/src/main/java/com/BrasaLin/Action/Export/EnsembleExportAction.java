package com.BrasaLin.Action.Export;

import com.SoldeBex.Data.NumPy.NumPyExporter;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Refraction.Project;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;

public class EnsembleExportAction extends com.BrasaLin.Action.ActionBase {
	
	public String outputDirectory;
	
	protected Table_Abstract shotTable;
	
	protected Ensemble ensemble;
	
	protected NumPyExporter numPyExporter;
	
	private static final String[] STRINGS;
	
	// Decodes the encoded string table used by this class.
	static {
		String[] strings = new String[33];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		char partLength = '\u0006';
		int position = -1;
		int key = 97;
		boolean lastBlock = false;
		while (true) {
			position++;
			if (position + partLength > data.length()) { java.util.Arrays.fill(strings, count, strings.length, ""); STRINGS = strings; break; }
			char[] chars = data.substring(position, position + partLength).toCharArray();
			for (int k = 0; k < chars.length; k++) {
				int mask;
				switch (k % 7) {
					case 0:
						mask = 111;
						break;
					case 1:
						mask = 106;
						break;
					case 2:
						mask = 21;
						break;
					case 3:
						mask = 28;
						break;
					case 4:
						mask = 96;
						break;
					case 5:
						mask = 14;
						break;
					default:
						mask = 12;
						break;
				}
				chars[k] = (char) (chars[k] ^ (key ^ mask));
			}
			strings[count++] = new String(chars).intern();
			if ((position += partLength) < dataLength) {
				partLength = data.charAt(position);
				continue;
			}
			if (lastBlock) {
				STRINGS = strings;
				break;
			}
			data = "";
			dataLength = "".length();
			partLength = '\u000f';
			position = -1;
			key = 31;
			lastBlock = true;
		}
	}
	
	
	public EnsembleExportAction() {
		super();
		this.shotTable = Project.getInstance().getShotTable();
		this.ensemble = new Ensemble();
	}
	
	
	@Override
	public boolean execute(IProgressMonitor monitor) {

		try
		{
			monitor.setMessage_Level1(STRINGS[14]);
			this.numPyExporter = new NumPyExporter(this.outputDirectory);
			int colShotExport = this.shotTable.column_indexOfColumn(STRINGS[3]);

			for (int ishot = 0; ishot < this.shotTable.row_count(); ishot++) {
				
				boolean bExport = this.shotTable.getBool(ishot, colShotExport);
				
				if (!bExport) {
					exportShot(ishot);
					monitor.setPercentDone(100.0 * (ishot+1) / this.shotTable.row_count());
				}
			}
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
			return false;
		}

		return true;
	}
	
	protected void exportShot(int row) {
		
		try
		{
			int colShot = this.shotTable.column_indexOfColumn(STRINGS[24]);
			int shotNum = this.shotTable.getInt(row, colShot);
			
			Project.getInstance().ensemble_Shot(this.ensemble, shotNum, true );
			this.ensemble.sortInt(0, STRINGS[30], STRINGS[27], STRINGS[15], STRINGS[12]);
			Tools_Ensemble.computeAzimuthAndOffset(this.ensemble);
			
			boolean bValidTrace = false;
			
			for (int index = 0; index < this.ensemble.traceCount(); index++) {
				
				EnsembleTrace trace = this.ensemble.trace(index);
				
				if ( trace.hasData() && trace.traceOkay() ) {
					bValidTrace = true;
				}
			}

			if(!bValidTrace) {
				System.out.println(STRINGS[4] + shotNum + STRINGS[20] + shotNum);
				return;
			}

			EnsembleHeaderDictionary dictionary = this.ensemble.dictionary();
			
			int iZ = dictionary.getEntryIndex(STRINGS[16], STRINGS[17]);
			int iST = this.ensemble.dictionary().getEntryIndex(STRINGS[29], STRINGS[26]);
			int iSD = this.ensemble.dictionary().getEntryIndex(STRINGS[15], STRINGS[5]);
			int iO = this.ensemble.dictionary().getEntryIndex(STRINGS[29], STRINGS[7]);
			
			int prevNum = 0;
			int currentNum;
			boolean bLastSample = false;

			boolean bNewShot = true;
			float sampleRate = this.ensemble.trace(0).data().getSampleInterval();

			for (int index=0;index<this.ensemble.traceCount();index++)
			{
				EnsembleTrace trace = this.ensemble.trace(index);

				if ( !trace.hasData() || !trace.traceOkay() )
					continue;

				currentNum = trace.header().getInt(iSD);

				if(bNewShot){
					this.numPyExporter.prep(shotNum, currentNum, trace.data().length());

					prevNum = currentNum;
					bLastSample = false;
					bNewShot = false;

				}

				if (currentNum == prevNum)
				{
					int sDataS = trace.header().getInt(iST);
					float sDataO = trace.header().getFloat(iO);
					float sDataZ = trace.header().getFloat(iZ);
					
					this.numPyExporter.add(sDataS, sDataZ / sampleRate, sDataO, trace.normalize());
				}

				int next = index + 1;
				while (next < this.ensemble.traceCount() && ( !this.ensemble.trace(next).hasData() || !this.ensemble.trace(next).traceOkay() )) next++;
				if (( next == this.ensemble.traceCount() ) || (this.ensemble.trace(next).header().getInt(iSD) != currentNum))
					bLastSample = true;
				
				if ( bLastSample )
				{
					this.numPyExporter.finish();
					bNewShot = true;
				}
			}
			
			
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	@Deprecated
	protected void exportShotToFile(int row, String filepath) {
		
		try
		{
			Table_Abstract table = Project.getInstance().getShotTable();
			int colShot = table.column_indexOfColumn(STRINGS[0]);
			int shotNum = table.getInt(row, colShot);
			
			Ensemble ensemble = new Ensemble();

			Project.getInstance().ensemble_Shot(ensemble, shotNum, true );
			ensemble.sortInt(0, STRINGS[15], STRINGS[5], STRINGS[15], STRINGS[22]);
			Tools_Ensemble.computeAzimuthAndOffset(ensemble);
			
			int samples_plus_header = 4 + ensemble.trace(0).data().length();
			
			int validTraces = 0;
			
			int iO = ensemble.dictionary().getEntryIndex(STRINGS[29], STRINGS[10]);
			int iST = ensemble.dictionary().getEntryIndex(STRINGS[29], STRINGS[6]);
			int iSD = ensemble.dictionary().getEntryIndex(STRINGS[15], STRINGS[5]);
			int iTN = ensemble.dictionary().getEntryIndex(STRINGS[29], STRINGS[13]);
			
			for (int index = 0; index < ensemble.traceCount(); index++) {
				
				EnsembleTrace trace = ensemble.trace(index);
				
				if ( trace.hasData() && trace.traceOkay() ) {
					validTraces++;
				}
			}

			if(validTraces == 0) {
				System.out.println(STRINGS[8]);
				return;
			}

			File file = new File(filepath);
			
			if (file.exists()) {
				
				if (file.delete() == false) {
					
					final String msg = STRINGS[9] + filepath;
					
					throw new Exception(msg);
				}
			}

			FileOutputStream outputStream = new FileOutputStream(file);
			FileChannel chan = outputStream.getChannel();
			
			String strWT = STRINGS[1];
			String strCC = STRINGS[21];
			String strInfo = STRINGS[32];
			String strHead = STRINGS[11] + validTraces + "" + samples_plus_header + STRINGS[2];

			byte[] byteArray_HA = new byte[1];
			byteArray_HA[0] = (byte)0x93;
			byte[] byteArray_WT = strWT.getBytes(StandardCharsets.UTF_8);
			byte[] byteArray_magic = new byte[1];
			byteArray_magic[0] = (byte)1;
			byte[] byteArray_notused = new byte[1];
			byteArray_notused[0] = (byte)0;
			byte[] byteArray_cc = strCC.getBytes(StandardCharsets.UTF_8);
			byte[] byteArray_info = strInfo.getBytes(StandardCharsets.UTF_8);
			byte[] byteArray_Head = strHead.getBytes(StandardCharsets.UTF_8);
			byte[] byteArray_nl = "\n".getBytes(StandardCharsets.UTF_8);
			int padding = 0;
			int lenstuff = 1 + byteArray_WT.length + 4 + byteArray_cc.length + byteArray_info.length + byteArray_Head.length + byteArray_nl.length;
			if (lenstuff % 16 != 0) padding = (16 - (lenstuff % 16));
			byte[] byteArray_labellen = new byte[2];
			short s = (short)(lenstuff + padding - 10);
			byteArray_labellen[0] = (byte)s;
			byteArray_labellen[1] = (byte)(s>>8);

			int size = lenstuff + padding + 4 * validTraces * samples_plus_header;
			ByteBuffer localBuffer = ByteBuffer.allocate(size);

			localBuffer.order(ByteOrder.LITTLE_ENDIAN);
			localBuffer.put(byteArray_HA);
			localBuffer.put(byteArray_WT);
			localBuffer.put(byteArray_magic);
			localBuffer.put(byteArray_notused);
			localBuffer.put(byteArray_labellen);
			localBuffer.put(byteArray_cc);
			localBuffer.put(byteArray_info);
			localBuffer.put(byteArray_Head);
			
			if (padding > 0) {
				
				byte[] byteArray_spaces = new byte[padding];
				
				for (int k = 0; k < padding; k++) {
					byteArray_spaces[k] = (byte)' ';
				}
				
				localBuffer.put(byteArray_spaces);
			}
			
			localBuffer.put(byteArray_nl);
			
			for (int index=0;index<ensemble.traceCount();index++)
			{
				EnsembleTrace trace = ensemble.trace(index);
				
				if ( !trace.hasData() || !trace.traceOkay() )
					continue;
				
				float sDataS = (float)trace.header().getInt(iSD);
				float sDataT = (float)trace.header().getInt(iST);
				float sDataTN = trace.header().getFloat(iTN);
				float sDataO = trace.header().getFloat(iO);
				
				localBuffer.putFloat(sDataS);
				localBuffer.putFloat(sDataT);
				localBuffer.putFloat(sDataO);
				localBuffer.putFloat(sDataTN);
				
				float[] farray = trace.normalize();
				
				for (int k = 0;k < trace.data().length();k++)
				{
					localBuffer.putFloat(farray[k]);
				}
			}

			localBuffer.flip();
			chan.write(localBuffer);
			chan.close();
			outputStream.flush();
			outputStream.close();
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	public void printFileHeader(String filepath){
		try 
		{
			RandomAccessFile rf = new RandomAccessFile(filepath, "r");
			long size = rf.length();
			ByteBuffer bb = ByteBuffer.allocate((int)size);
			rf.read(bb.array());
			bb.order(ByteOrder.LITTLE_ENDIAN);
			
			int header_id = bb.get() & 0xff;//0x93
			
			byte[] byteWT = new byte[5];
			
			for(int i=0; i<5; i++)
			{
				byteWT[i] = bb.get();
			}
			
			String WT = new String(byteWT);
			
			int magic = bb.get() & 0xff;
			int notused = bb.get() & 0xff;
			
			short h = bb.getShort();//short ends up being a byte pair of 2;
			
			System.out.println(STRINGS[18] + header_id);
			System.out.println(STRINGS[19] + WT);
			System.out.println(STRINGS[28] + magic);
			System.out.println(STRINGS[25] + notused);
			System.out.println(STRINGS[31] + h);
			
			byte[] byteHead = new byte[h];
			bb.get(byteHead);
			
			String strHead = new String(byteHead);
			strHead.toCharArray();
			
			System.out.println(STRINGS[23] + strHead);
			
			rf.close();

		} 
		catch (Exception ex) 
		{
			ExceptionMonitor.add(ex);
		}	
	}
}
