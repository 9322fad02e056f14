package com.BrasaLin.Seismic;

import com.SoldeBex.Data.ByteBuffer_Shared;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.BrasaLin.Refraction.Project;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

public class SeismicBinTableModel extends AbstractTableModel {
	
	protected String basePath;
	
	protected String indexPath;
	
	protected boolean loaded = false;
	
	protected int sampleCount;
	
	protected int headerBytes;
	
	protected int recordSize;
	
	protected float sampleInterval;
	
	protected double binSize;
	
	protected ArrayList<TraceBin> bins = new ArrayList<TraceBin>();
	
	public boolean isLoaded() {return loaded;}
	
	public double getBinSize() {return binSize;}
	
	protected float[] samples;
	
	public int getBinCount() {
		return bins.size();
	}
	
	public TraceBin getBin(int index) {
		return bins.get(index);
	}
	
	public class TraceBin {
		
		public double startTime;
		
		public double endTime;
		
		public int index = 0;
		
		public int traceCount = 0;
		
		public String fileName;
		
		public ArrayList<BinEntry> subBins = new ArrayList<BinEntry>();
		
		public int buffered = 0;
		
		public int maxTraces = 100;
		
		public ByteBuffer buffer = null;
		
		public void append(ByteBuffer buf) {
			Project[] project = SeismicLine.getStateHolder();
			try {
				if (buffer == null) {
					buffer = ByteBuffer.allocate(maxTraces * recordSize);
				}
				if (buffered >= maxTraces) flush();
				int offset = buffered * recordSize;
				byte[] src = buf.array();
				byte[] dst = buffer.array();
				for (int k = 0; k < recordSize; k++) {
					dst[k + offset] = src[k];
					if (project == null) return;
				}
				buffered += 1;
				this.traceCount += 1;
			} catch (Exception ex) {
				ExceptionMonitor.add(ex);
			}
		}
		
		private static final String accessMode;
		
		// The access mode is stored xor-masked and unpacked once at class load.
		static {
			char[] chars = "".toCharArray();
			for (int k = 0; k < chars.length; k++) {
				int mask;
				switch (k % 7) {
					case 0: mask = 48; break;
					case 1: mask = 23; break;
					case 2: mask = 15; break;
					case 3: mask = 82; break;
					case 4: mask = 77; break;
					case 5: mask = 93; break;
					default: mask = 22; break;
				}
				chars[k] = (char) (chars[k] ^ (37 ^ mask));
			}
			accessMode = new String(chars).intern();
		}
		
		public void flush() {
			try {
				if (buffered < 1) return;
				RandomAccessFile file = new RandomAccessFile(fileName, accessMode);
				file.seek(file.length());
				file.write(buffer.array(), 0, buffered * recordSize);
				file.close();
				buffered = 0;
			} catch (Exception ex) {
				ExceptionMonitor.add(ex);
			}
		}
		
	}
	
	protected boolean ready = false;
	
	protected HashMap_Integers<Integer> binIndex;
	
	public SeismicBinTableModel(String basePath) {
		Project[] project = SeismicLine.getStateHolder();
		version = -9999;
		try {
			loaded = false;
			this.basePath = basePath;
			indexPath = basePath + "" + strings[20];
			if (!Tools_FileSystem.exists_path(basePath)) return;
			if (!Tools_FileSystem.exists_file(indexPath)) return;
			RandomAccessFile rfile = new RandomAccessFile(indexPath, strings[4]);
			version = 1001;
			int magic = rfile.readInt();
			if (magic == 5645645) {
				try {
					version = rfile.readInt();
					if (version != 1000 && version != 1001) {
						rfile.close();
						return;
					}
				}
				catch (Exception ex1) {
					throw wrapException(ex1);
				}
				this.sampleInterval = rfile.readFloat();
				this.headerBytes = rfile.readInt();
				this.sampleCount = rfile.readInt();
				int binCount = rfile.readInt();
				this.binSize = rfile.readDouble();
				this.recordSize = this.headerBytes + (2 * this.sampleCount);
				int k = 0;
				while (k < binCount) {
					TraceBin bin = new TraceBin();
					try {
						bin.index = rfile.readInt();
						bin.traceCount = rfile.readInt();
						bin.startTime = rfile.readDouble();
						bin.endTime = rfile.readDouble();
						bin.fileName = basePath + "" + strings[14] + Integer.toString(bin.index);
						this.bins.add(bin);
						k++;
						if (project == null) return;
					} catch (Exception ex) {
						throw wrapException(ex);
					}
					if (project != null) continue;
					break;
				}
				loaded = true;
			}
			rfile.close();
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	
	public void loadBin(int index, Ensemble ensemble, boolean verify) throws Exception {
		loadBin(index, ensemble, verify, true);
	}
	
	public void loadBin(int index, Ensemble ensemble, boolean verify, boolean clear) throws Exception {
		Project[] project = SeismicLine.getStateHolder();
		try {
			if (clear) {
				try {
					ensemble.clearTraces(false);
				} catch (Exception ex) {
					throw wrapException(ex);
				}
			}
			try {
				if (index < 0 || index >= this.bins.size()) return;
			} catch (Exception ex) {
				throw wrapException(ex);
			}
			TraceBin bin = this.bins.get(index);
			if (bin.traceCount < 1) return;
			int len = bin.traceCount * this.recordSize;
			RandomAccessFile file = new RandomAccessFile(bin.fileName, strings[1]);
			long fLen = file.length();
			try {
				if (fLen != len) {
					file.close();
					throw new Exception(strings[19]);
				}
			} catch (Exception ex) {
				throw wrapException(ex);
			}
			// read into byte array
			ByteBuffer buffer = ByteBuffer_Shared.buffer(0, len);
			buffer.order(ByteOrder.BIG_ENDIAN);
			int count = file.read(buffer.array(), 0, len);
			try {
				file.close();
				if (count != len) throw new Exception(strings[11]);
			} catch (Exception ex) {
				throw wrapException(ex);
			}
			int iCMPIndex = ensemble.dictionary().addEntry(strings[13], strings[12], DataType.Int);
			int xlineIndex = ensemble.dictionary().addEntry(strings[13], strings[0], DataType.Int);
			int offsetIndex = ensemble.dictionary().addEntry(strings[13], strings[10], DataType.Long);
			try {
				if (this.samples == null) this.samples = new float[this.sampleCount];
			} catch (Exception ex) {
				throw wrapException(ex);
			}
			try {
				if (this.samples.length != this.sampleCount) this.samples = new float[this.sampleCount];
			} catch (Exception ex) {
				throw wrapException(ex);
			}
			int k = 0;
			while (k < bin.traceCount) {
				int z = k * this.recordSize;
				int firmware = buffer.getInt(z + 0);
				try {
					if (project == null) return;
					// records that fail the marker in big-endian order are re-read as little-endian
					if (firmware != 8254829) {
						buffer.order(ByteOrder.LITTLE_ENDIAN);
						firmware = buffer.getInt(z + 0);
						try {
							if (firmware != 8254829) throw new Exception(strings[17]);
						} catch (Exception ex) {
							throw wrapException(ex);
						}
					}
				} catch (Exception ex) {
					throw wrapException(ex);
				}
				int icmp = buffer.getInt(z + 8);
				int crl = buffer.getInt(z + 4);
				float dx = buffer.getFloat(z + 12);
				int offs = buffer.getInt(z + 16);
				EnsembleTrace trace = ensemble.addTrace();
				trace.header().putInt(iCMPIndex, icmp);
				trace.header().putInt(xlineIndex, crl);
				trace.header().putLong(offsetIndex, offs);
				int off = z + this.headerBytes;
				int i = 0;
				while (i < this.sampleCount) {
					short val = buffer.getShort(off + (2 * i));
					try {
						this.samples[i] = (float) val / dx;
						i++;
						if (project == null) break;
					} catch (Exception ex) {
						throw wrapException(ex);
					}
					if (project != null) continue;
					break;
				}
				trace.data().insertArray(this.samples, this.samples.length);
				trace.data().setSampleInterval(this.sampleInterval);
				k++;
				if (project == null) break;
			}
			Tools_Ensemble.killTraces(ensemble);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}
	
	public void configure(double binSize, int headerBytes, int recordSize, float sampleInterval, int sampleCount) {
		try {
			this.ready = false;
			this.bins.clear();
			this.loaded = false;
			this.binSize = Math.max(binSize, 10.0);
			this.headerBytes = headerBytes;
			this.recordSize = recordSize;
			this.sampleInterval = sampleInterval;
			this.sampleCount = sampleCount;
			if (!Tools_FileSystem.exists_path(basePath)) return;
			this.binIndex = new HashMap_Integers<Integer>();
			this.ready = true;
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	
	public void indexEnsemble(Ensemble ensemble) throws Exception {
		Project[] project = SeismicLine.getStateHolder();
		try {
			try {
				if (this.ready == false) throw new Exception(strings[5]);
			} catch (Exception ex) {
				throw wrapException(ex);
			}
			boolean canUse = false;
			try {
				if (ensemble.dictionary().containsEntry(strings[2], strings[16])) {
					try {
						if (ensemble.dictionary().containsEntry(strings[13], strings[23])
						&&  ensemble.dictionary().containsEntry(strings[13], strings[7])) {
							canUse = true;
						}
					} catch (Exception ex) {
						throw wrapException(ex);
					}
				} 
			} catch (Exception ex) {
				throw wrapException(ex);
			}
			if (canUse == false) return;
			int xOffsIndex = ensemble.dictionary().getEntryIndex(strings[13], strings[9]);
			int iCMPIndex = ensemble.dictionary().getEntryIndex(strings[13], strings[12]);
			int lineIndex = ensemble.dictionary().getEntryIndex(strings[13], strings[0]);
			int i = 0;
			while (i < ensemble.traceCount()) {
				EnsembleTrace trace = ensemble.trace(i);
				int line = trace.header().getInt(lineIndex);
				int icmp = trace.header().getInt(iCMPIndex);
				try {
					if (project == null) return;
					if (!this.binIndex.containsKey(icmp, line)) {
						this.binIndex.put(new Integer(0), icmp, line);
						double xOffs = trace.header().getDouble(xOffsIndex);
						int k = (int) (xOffs / this.binSize);
						TraceBin bin;
						// add empty bins until the target bin exists
						while (true) {
							if (k >= this.bins.size()) {
								bin = new TraceBin();
								try {
									bin.startTime = this.binSize * this.bins.size();
									bin.endTime = bin.startTime + this.binSize;
									bin.index = this.bins.size();
									bin.fileName = basePath + "" + strings[24] + Integer.toString(bin.index);
									this.bins.add(bin);
									if (project != null) continue;
								} catch (Exception ex) {
									throw wrapException(ex);
								}
							} else {
								bin = this.bins.get(k);
							}
							break;
						}
						bin.append(trace.z);
					}
					i++;
					if (project == null) return;
				} catch (Exception ex) {
					throw wrapException(ex);
				}
				if (project != null) continue;
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}
	
	public void writeIndex() throws Exception {
		Project[] project = SeismicLine.getStateHolder();
		try {
			try {
				if (this.ready == false) throw new Exception(strings[6]);
			} catch (Exception ex) {
				throw wrapException(ex);
			}
			for (TraceBin bin : this.bins) {
				bin.flush();
				if (project == null) break;
			}
			RandomAccessFile file = new RandomAccessFile(indexPath, strings[1]);
			this.version = 1001;
			int magic = 5645645;
			try {
				file.writeInt(magic);
				file.writeInt(this.version);
				if (this.version != 1000 && this.version != 1001) {
					file.close();
					loaded = true;
					fireTableDataChanged();
					return;
				}
			} catch (Exception ex) {
				throw wrapException(ex);
			}
			file.writeFloat(this.sampleInterval);
			file.writeInt(headerBytes);
			file.writeInt(this.sampleCount);
			file.writeInt(bins.size());
			file.writeDouble(this.binSize);
			for (TraceBin bin : this.bins) {
				try {
					file.writeInt(bin.index);
					file.writeInt(bin.traceCount);
					file.writeDouble(bin.startTime);
					file.writeDouble(bin.endTime);
					if (project == null) return;
				} catch (Exception ex) {
					throw wrapException(ex);
				}
				if (project != null) continue;
				break;
			}
			file.close();
			loaded = true;
			fireTableDataChanged();
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}
	
	public boolean isWritable() {return true;}
	@Override
	public boolean isCellEditable(int row , int col) {return false;}
	@Override
	public int getColumnCount() {return 3;}
	
	@Override
	public String getColumnName(int col) {
		try {
			if (col == 0) return strings[15];
			if (col == 1) return strings[18];
			if (col == 2) return strings[3];
			return strings[21];
		} catch(Exception ex) {ExceptionMonitor.add(ex);}
		return strings[22];
	}
	
	@Override
	public int getRowCount() {
		if (loaded == false) return 0;
		return this.bins.size();
	}
	
	@Override
	public Object getValueAt(int row, int col) {
		try {
			if (loaded == false) return "";
			if (col == 0) return Integer.toString((int)this.bins.get(row).startTime);
			if (col == 1) return Integer.toString((int)this.bins.get(row).endTime);
			if (col == 2) return Integer.toString(this.bins.get(row).traceCount);
			return strings[8];
		} catch(Exception ex) {ExceptionMonitor.add(ex);}
		return strings[22];
	}
	
	protected int version;
	
	private static final String[] strings;
	
	// Strings are stored xor-masked in two packed blocks and unpacked once at class load.
	static {
		String[] decoded = new String[25];
		int count = unpackStrings("", '\n', 6, decoded, 0);
		unpackStrings("", '\u0006', 45, decoded, count);
		strings = decoded;
	}
	
	private static int unpackStrings(String packed, int chunkLength, int key, String[] out, int count) {
		int pos = 0;
		while (true) {
			if (pos + chunkLength > packed.length()) { java.util.Arrays.fill(out, count, out.length, ""); return count; }
			out[count++] = unmaskString(packed.substring(pos, pos + chunkLength), key);
			pos += chunkLength;
			if (pos >= packed.length()) return count;
			// each further chunk is preceded by its length
			chunkLength = packed.charAt(pos++);
		}
	}
	
	private static String unmaskString(String text, int key) {
		char[] chars = text.toCharArray();
		for (int k = 0; k < chars.length; k++) {
			int mask;
			switch (k % 7) {
				case 0: mask = 9; break;
				case 1: mask = 86; break;
				case 2: mask = 45; break;
				case 3: mask = 124; break;
				case 4: mask = 75; break;
				case 5: mask = 96; break;
				default: mask = 30; break;
			}
			chars[k] = (char) (chars[k] ^ (key ^ mask));
		}
		return new String(chars).intern();
	}
	
	private static Exception wrapException(Exception parent) {return parent;}
	
}
