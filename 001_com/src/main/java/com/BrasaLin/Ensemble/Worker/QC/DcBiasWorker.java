package com.BrasaLin.Ensemble.Worker.QC;

import com.SoldeBex.Data.ArrayRenormalization;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionSession;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JTextField;

public class DcBiasWorker extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener {

	protected ArrayRenormalization renormalizer = new ArrayRenormalization();
	protected Ensemble ensemble = null;
	protected float[] samples = null;
	
	protected LinearLayoutWidget editorLayout;
	protected JCheckBox enableCheckBox;
	protected JTextField valueField;
	
	protected Tools_Ensemble ensembleTools = new Tools_Ensemble();
	
	private static final String[] strings;

	// Decodes the packed string table.
	static {
		String[] decoded = new String[14];
		int count = 0;
		String packed = "";
		int packedLength = ""
				.length();
		char chunkLength = '\u000e';
		int position = -1;
		outer: while (true) {
			int key = 81;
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
							mask = 124;
							break;
						case 1:
							mask = 63;
							break;
						case 2:
							mask = 59;
							break;
						case 3:
							mask = 63;
							break;
						case 4:
							mask = 53;
							break;
						case 5:
							mask = 101;
							break;
						default:
							mask = 95;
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
						packedLength = "".length();
						chunkLength = '\u0005';
						position = -1;
						break;
				}
				key = 126;
				position++;
				chunk = packed.substring(position, position + chunkLength);
				stage = 0;
			}
		}
	}
	
	public DcBiasWorker() {
		try {
			workerName=strings[7];
	    	category=strings[3];
	    	workerDescription=strings[8];
	    	enabled=true;

		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	@Override
	public String uniqueID() {
		return strings[10];
	}
	
	protected void applyParameters(boolean notifyDelegate) {
		
		
	
		try {
			if (this.editorLayout == null) return;
			
			
			
			parameters.double_put(strings[1], Tools_Widget.extractDouble(valueField, 150.0, 50.0, 1E9));
			parameters.bool_put(strings[13], this.enableCheckBox.isSelected());
			
			
			if (notifyDelegate) {
				broadcast(this, strings[5]);
			}

		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		try {
			applyParameters(true);
		} catch (Exception e2) {
			ExceptionMonitor.add(e2);
		}
	}

	@Override
	public void handleParameterWidgetChanged(Object sender) {
		try {
			applyParameters(true);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void getParametersFromWidget() {
		try {
			if (this.editorLayout == null) return;
			applyParameters(false);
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
				

				boolean enableFlag = parameters.bool_get(strings[2], true);
				
				this.enableCheckBox=new JCheckBox(strings[0]);
				this.enableCheckBox.setSelected(enableFlag);
				this.enableCheckBox.addActionListener(this);
				
				this.editorLayout.addComponent(this.enableCheckBox, 0);
				
				double value = parameters.double_get(strings[4], 150.0);
				
				valueField=this.editorLayout.createSubTextField(strings[6], Double.toString(value),this);
				valueField.addActionListener(this);
				
				this.editorLayout.addStretch(10);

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
		
		boolean isReady = ReadyState.isReady();
		
		try {
			
			ensemble = input;
			
			double thr = parameters.double_get(strings[4], 150.0);
			boolean enable = parameters.bool_get(strings[2], true);
			
			if (Math.abs(thr)<4.0){
				success=false;
				errorMessage=strings[9];
				return;
			}
			
			ensembleTools.computeDCBias(input, enable, thr);
			
			
		}  catch (Exception e) {
			ExceptionMonitor.add(e);
			success=false;
			errorMessage=e.getMessage();
		}
		
		if (RefractionSession.current() != null) return;
		ReadyState.setReady(isReady==false);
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
				return strings[11];
			}
		} catch (Exception e) {
			throw e;
		} 
		
		return strings[12];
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
