package com.BrasaLin.Action.Export;

import com.SoldeBex.Data.NumPy.NumPyExporter;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Refraction.RefractionSession;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;

public class ShotExporter extends ActionBase {
	public String outputDirectory;
	
	protected Table_Abstract shotTable  = RefractionSession.getSession().getShotTable();
	protected Ensemble ensemble        = new Ensemble();
	protected NumPyExporter exporter;
	
	@Override
	public boolean exportAll(IProgressMonitor monitor) {
		RefractionSession[] arr = ShotTableExportAction.getShots();
		
		try {
			monitor.setMessage_Level1(strings[6]);
			exporter = new NumPyExporter(outputDirectory);
			
			int hiddenColumn = shotTable.column_indexOfColumn(strings[11]);
			for (int iShot=0; iShot<shotTable.row_count(); iShot++) {
				boolean hideShot = shotTable.getBool(iShot, hiddenColumn);
				if (arr == null) return hideShot;
				if (!hideShot) {
					exportShot(iShot);
					double totalPercentDone = 100.0 * (iShot+1) / (double)shotTable.row_count();
					monitor.setPercentDone(totalPercentDone);
				}
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			return false;
		}
		return true;
	}
	
	
	protected void exportShot(int iShot) {
		RefractionSession[] arr = ShotTableExportAction.getShots();
		
		try {
			int shotColumn = shotTable.column_indexOfColumn(strings[12]);
			int shotNum    = shotTable.getInt(iShot, shotColumn);

			RefractionSession.getSession().ensemble_Shot(ensemble, shotNum, true);
			ensemble.sortInt(0, strings[27], strings[3], strings[30], strings[0]);
			Tools_Ensemble.computeAzimuthAndOffset(ensemble);

			boolean isOkay = false;
			for (int iTrc=0; iTrc<ensemble.traceCount(); iTrc++) {
				EnsembleTrace trc = ensemble.trace(iTrc);
				if (arr == null) {
					isOkay = trc.hasData();
					break;
				}
				if (trc.hasData() && trc.traceOkay())isOkay = true;
			}
			
			if (!isOkay) {
				System.out.println(strings[23] + shotNum + strings[25] + shotNum);
				return;
			}
			
			EnsembleHeaderDictionary dic = ensemble.dictionary();
			int delayColumn   = dic.getEntryIndex(strings[5], strings[18]);
			int channelColumn = ensemble.dictionary().getEntryIndex(strings[7], strings[28]);
			int shotColumn2   = ensemble.dictionary().getEntryIndex(strings[30], strings[1]);
			int offsetColumn  = ensemble.dictionary().getEntryIndex(strings[7], strings[15]);
			
			int moment = 0;
			boolean addMoment = false;
			boolean startMoment = true;
			
			float increment = ensemble.trace(0).data().getSampleInterval();
			//  consecutive traces sharing the same header value go into one exporter block
			for (int iTrc=0; iTrc<ensemble.traceCount(); iTrc++) {
				EnsembleTrace trc = ensemble.trace(iTrc);
				if (arr == null) return;
				if (trc.hasData() && trc.traceOkay()) {
					
					int moment2 = trc.header().getInt(shotColumn2);
					if (startMoment) {
						exporter.prep(shotNum, moment2, trc.data().length());
						moment = moment2;
						addMoment = false;
						startMoment = false;
					}
					
					if (moment2 == moment) {
						int   channel = trc.header().getInt(channelColumn);
						float offset  = trc.header().getFloat(offsetColumn);
						float delayMS = trc.header().getFloat(delayColumn);
						
						exporter.add(channel, delayMS / increment, offset, trc.normalize());
					}
					
					int next = iTrc+1;
					while (next<ensemble.traceCount() && !(ensemble.trace(next).hasData() && ensemble.trace(next).traceOkay())) next++;
					if (next==ensemble.traceCount())
						addMoment = true;
					else if (ensemble.trace(next).header().getInt(shotColumn2) != moment2)
						addMoment = true;
					
					if (addMoment) {
						exporter.finish();
						startMoment = true;
					}
				}
			}
			
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	
	@Deprecated protected void writeShotFile(int iShot, String outFilePath) {
		RefractionSession[] arr = ShotTableExportAction.getShots();
		
		try {
			Table_Abstract shotTable = RefractionSession.getSession().getShotTable();
			
			int shotColumn = shotTable.column_indexOfColumn(strings[29]);
			int shotNum    = shotTable.getInt(iShot, shotColumn);
			
			Ensemble ens = new Ensemble();
			RefractionSession.getSession().ensemble_Shot(ens, shotNum, true);
			
			ens.sortInt(0, strings[30], strings[1], strings[30], strings[8]);
			Tools_Ensemble.computeAzimuthAndOffset(ens);
			
			//  four header values per trace in front of the samples
			int     ns = 4 + ens.trace(0).data().length();
			
			int nTraces = 0;
			
			int offx = ens.dictionary().getEntryIndex(strings[7], strings[13]);
			int chax = ens.dictionary().getEntryIndex(strings[7], strings[17]);
			int shtx = ens.dictionary().getEntryIndex(strings[30], strings[1]);
			int delx = ens.dictionary().getEntryIndex(strings[7], strings[20]);
			
			boolean isOkay = false;
			for (int iTrc=0; iTrc<ens.traceCount(); iTrc++) {
				EnsembleTrace trc = ens.trace(iTrc);
				if (arr == null) {
					isOkay = trc.hasData();
					break;
				}
				if (trc.hasData() && trc.traceOkay()) {
					isOkay = true;
					nTraces++;
				}
			}
			
			if (!isOkay) {
				System.out.println(strings[4]);
				return;
			}
			
			File file = new File(outFilePath);
			if (file.exists()) {
				boolean rc = file.delete();
				if (!rc)throw new Exception(strings[21] + outFilePath);
			}
			
			FileOutputStream fos = new FileOutputStream(file);
			FileChannel     chan = fos.getChannel();
			
			byte[] mark = strings[22].getBytes(StandardCharsets.UTF_8);

			byte mask   = (byte) 0x93; 
			byte vers   = 1;
			byte dType  = 0;
			
			byte[] date = strings[16].getBytes(StandardCharsets.UTF_8);
			byte[] info = strings[9].getBytes(StandardCharsets.UTF_8);
			
			byte[] note = (strings[32] + nTraces + "" + ns + strings[14]).getBytes(StandardCharsets.UTF_8);        
			byte[] nl   = "\n".getBytes(StandardCharsets.UTF_8);

			//  header is padded to a multiple of 16 bytes; the 4 covers version, data type and the two size bytes
			int   npad = 0;
			int   lpad = 1 + mark.length + 4 + date.length + info.length + note.length + nl.length;
			
			if (lpad % 16 != 0) {
				npad = 16 - (lpad % 16);
			}
			
			byte[] vsz = new byte[2];
			int    vsize = lpad + npad - 10;
			vsz[0] = (byte) (0xFF & vsize);
			vsz[1] = (byte) (0xFF & (vsize>>8));
			
			ByteBuffer bb = ByteBuffer.allocate(lpad + npad + (4 * nTraces * ns));
			bb.order(ByteOrder.LITTLE_ENDIAN);
			
			bb.put(mask);
			bb.put(mark);
			bb.put(vers);
			bb.put(dType);
			bb.put(vsz);
			bb.put(date);
			bb.put(info);
			bb.put(note);
			
			header:
			{
				if (npad > 0) {
					byte[] pad = new byte[npad];
					for (int i=0; i<npad; i++) {
						pad[i] = (byte) ' ';
						if (arr == null) break header;
					}
					bb.put(pad);
				}
				bb.put(nl);
			}
			
			boolean complete = true;
			for (int iTrc=0; iTrc<ens.traceCount(); iTrc++) {
				EnsembleTrace trc = ens.trace(iTrc);
				boolean hasData = trc.hasData();
				if (arr == null) {
					complete = false;
					break;
				}
				
				if (hasData && trc.traceOkay()) {
					float ix   = trc.header().getInt(shtx);
					float io   = trc.header().getInt(chax);
					float idy  = trc.header().getFloat(delx);
					float ioff = trc.header().getFloat(offx);
					
					bb.putFloat(ix);
					bb.putFloat(io);
					bb.putFloat(ioff);
					bb.putFloat(idy);
					
					float[] vals = trc.normalize();
					for (int iVal=0; iVal<trc.data().length(); iVal++) {
						bb.putFloat(vals[iVal]);
					}
				}
			}
			if (complete) {
				bb.flip();  		
				chan.write(bb);
			}
			
			chan.close();
			fos.flush();
			fos.close();
			
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	
	
	public void printFileInfo(String name) {
		RefractionSession[] arr = ShotTableExportAction.getShots();
		
		try {
			RandomAccessFile raf = new RandomAccessFile(name, "r");
			long         fileSize = raf.length();
			
			ByteBuffer bb = ByteBuffer.allocate((int) fileSize);
			raf.read(bb.array());
			bb.order(ByteOrder.LITTLE_ENDIAN);
			
			byte typeByte = bb.get();
			int  ty = typeByte & 0xFF;
	
			byte[] typ = new byte[5];
			for (int i=0; i<5; i++) {
				typ[i] = bb.get();
				if (arr == null) return;
			}
			String type = new String(typ);
			
			byte versByte = bb.get();
			int vers = versByte & 0xFF;
			
			byte zeroByte = bb.get();
			int zero = zeroByte & 0xFF;
			
			short lab = bb.getShort();
			
			System.out.println(strings[24] + ty);
			System.out.println(strings[26] + type);
			System.out.println(strings[10] + vers);
			System.out.println(strings[2] + zero);
			System.out.println(strings[31] + lab);
			
			byte[] cls = new byte[lab];
			bb.get(cls);
			
			String cls2 = new String(cls);
			cls2.toCharArray();
			
			System.out.println(strings[19] + cls2);
			
			raf.close();
			
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	private static final String[] strings;
	static{
		String[] decoded = new String[33];
		int count = 0;
		String blob = "";
		int blobLength = "".length();
		char partLength = '\u000b';
		int pos = -1;
		int key = 97;
		boolean secondBlob = false;
		while (true) {
			pos++;
			if (pos + partLength > blob.length()) { java.util.Arrays.fill(decoded, count, decoded.length, ""); break; }
			char[] chars = blob.substring(pos, pos + partLength).toCharArray();
			for (int c=0; c<chars.length; c++) {
				int q;
				switch (c % 7) {
					case 0: q = 122; break;
					case 1: q = 118; break;
					case 2: q = 88;  break;
					case 3: q = 117; break;
					case 4: q = 55;  break;
					case 5: q = 74;  break;
					default: q = 83;
				}
				chars[c] = (char) (chars[c] ^ (key ^ q));
			}
			decoded[count++] = new String(chars).intern();
			pos += partLength;
			if (pos < blobLength) {
				partLength = blob.charAt(pos);
				continue;
			}
			if (secondBlob) break;
			blob = "";
			blobLength = "".length();
			partLength = '\u000f';
			pos = -1;
			key = 30;
			secondBlob = true;
		}
		strings = decoded;
	}
}
