package com.BrasaLin.Ensemble.Worker.QC;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.FFT.FFT_1D_Wrapper;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;

public class FrequencySpikeWorker extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener {

	
	protected FFT_1D_Wrapper fft = new FFT_1D_Wrapper(10);
	protected Ensemble ensemble = null;
	protected float[] samples = null;
	
	protected LinearLayoutWidget editorLayout;
	
	private static final String[] strings;

	// Decodes the packed string table.
	static {
		String[] decoded = new String[8];
		int count = 0;
		String packed = "";
		int packedLength = ""
				.length();
		char chunkLength = '\u000e';
		int position = -1;
		outer: while (true) {
			int key = 5;
			position++;
			if (position + chunkLength > packed.length()) { java.util.Arrays.fill(decoded, count, decoded.length, ""); strings = decoded; break; }
			String chunk = packed.substring(position, position + chunkLength);
			int stage = -1;
			while (true) {
				char[] chars = chunk.toCharArray();
				for (int j = 0; j < chars.length; j++) {
					int mask;
					switch (j % 7) {
						case 0:
							mask = 15;
							break;
						case 1:
							mask = 60;
							break;
						case 2:
							mask = 7;
							break;
						case 3:
							mask = 74;
							break;
						case 4:
							mask = 60;
							break;
						case 5:
							mask = 103;
							break;
						default:
							mask = 48;
							break;
					}
					chars[j] = (char) (chars[j] ^ (key ^ mask));
				}
				String value = new String(chars).intern();
				switch (stage) {
					case 0:
						decoded[count++] = value;
						if ((position += chunkLength) < packedLength) {
							chunkLength = packed.charAt(position);
							break;
						}
						strings = decoded;
						break outer;
					default:
						decoded[count++] = value;
						if ((position += chunkLength) < packedLength) {
							chunkLength = packed.charAt(position);
							continue outer;
						}
						packed = "";
						packedLength = ""
								.length();
						chunkLength = '"';
						position = -1;
						break;
				}
				key = 72;
				position++;
				chunk = packed.substring(position, position + chunkLength);
				stage = 0;
			}
		}
	}
	
	public FrequencySpikeWorker() {
		try {
			workerName=strings[4];
	    	category=strings[7];
	    	workerDescription=strings[5];
	    	enabled=true;

		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	@Override
	public String uniqueID() {
		return strings[6];
	}
	
	protected void refresh() {
		
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		try {
			refresh();
		} catch (Exception e2) {
			ExceptionMonitor.add(e2);
		}
	}

	@Override
	public void handleParameterWidgetChanged(Object sender) {
		try {
			refresh();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void getParametersFromWidget() {
		try {
			if (this.editorLayout == null) return;
			refresh();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public boolean hasEditorWidget() {
		return true;
	}

	@Override
	public JComponent editorWidget() throws Exception {
		try {

			if (this.editorLayout == null) {
				
				this.editorLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
				

			}
			return this.editorLayout;
			
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	@Override
	public void reloadEditorWidgetFromParams() {
		
	}


	@Override
	protected void work(Ensemble input) throws Exception {
		
		boolean isNotReady = ReadyState.isNotReady();
		
		try {
			
			
			
			ensemble = input;
			

			
			EnsembleHeaderDictionary dictionary = input.dictionary();
			int f_spikeID = dictionary.addEntry(strings[2], strings[0], DataType.Double);
			
			for (int i = 0; i < input.traceCount(); i++) {
				
				EnsembleTrace trace = input.trace(i);
				
				try {
					if(isNotReady == false) return;
					if(trace.hasData()==false) {
						continue;
					}
				} catch (Exception e) {
					throw e;
				}
				
				FloatArrayWrapper data = trace.data();

				
				try {
					if (samples == null) {
						samples = new float[data.length()];
					}
				} catch (Exception e) {
					throw e;
				}
				
				try {
					if (samples.length != data.length()) {
						samples = new float[data.length()];
					}
				} catch (Exception e) {
					throw e;
				}
				
				data.copyToArray(samples);
				
				
				float val = fft.computeFrequencySpike(samples);
				
				trace.header().putDouble(f_spikeID, val);
				
			}

		}  catch (Exception e) {
			ExceptionMonitor.add(e);
			success=false;
			errorMessage=e.getMessage();
		}

	}

	@Override
	public int outputCount() {
		return 1;
	}

	@Override
	public boolean outputValid(int index) throws Exception {
		try {
			if (index == 0) {
				return (ensemble != null);
			}
		} catch (Exception e) {
			throw e;
		}
		
		return false;
	}

	@Override
	public String outputName(int index) throws Exception {
		try {
			if (index == 0) {
				return strings[3];
			}
		} catch (Exception e) {
			throw e;
		} 
		
		return strings[1];
	}

	@Override
	public Ensemble output(int index) throws Exception {
		try {
			if (index == 0) {
				return ensemble;
			}
		} catch (Exception e) {
			throw e;
		} 
		
		return null;
	}
	

}
