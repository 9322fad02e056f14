package com.BrasaLin.Ensemble.Worker.Selectors;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.Java2D.Paintables.PaintableGate;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;
import javax.swing.JComponent;

public class TraceWindowFilter extends EnsembleWorker_Base implements GenericObjectListener.Listener, ActionListener, IParameterWidgetListener, ItemListener {


	// State
	protected Ensemble ensemble=null;

	// Widgets
	protected LinearLayoutWidget layoutWidget;
	protected JCheckBox leftCheckBox;
	protected JCheckBox rightCheckBox;
	protected JCheckBox middleCheckBox;

	// Text table
	private static final String[] STRINGS;

	// Decodes the packed string table.
	static {
		String[] table=new String[20];
		int count=0;
		String packed="";
		int packedLength="".length();
		char chunkLength='\u001f';
		int position=-1;
		int key=37;
		boolean lastBlock=false;
		while (true) {
			position++;
			if (position + chunkLength > packed.length()) { java.util.Arrays.fill(table, count, table.length, ""); break; }
			char[] chars=packed.substring(position, position+chunkLength).toCharArray();
			for (int k=0;k<chars.length;k++) {
				int mask;
				switch (k%7) {
					case 0:
						mask=45;
						break;
					case 1:
						mask=38;
						break;
					case 2:
						mask=47;
						break;
					case 3:
						mask=70;
						break;
					case 4:
						mask=103;
						break;
					case 5:
						mask=82;
						break;
					default:
						mask=78;
						break;
				}
				chars[k]=(char) (chars[k]^(key^mask));
			}
			table[count++]=new String(chars).intern();
			position+=chunkLength;
			if (position<packedLength) {
				chunkLength=packed.charAt(position);
				continue;
			}
			if (lastBlock) {
				break;
			}
			packed="";
			packedLength="".length();
			chunkLength='\u0003';
			position=-1;
			key=20;
			lastBlock=true;
		}
		STRINGS=table;
	}


	//  Constructor  //

	public TraceWindowFilter () {
		try {
			workerName=STRINGS[13];
			category=STRINGS[0];
			workerDescription=STRINGS[10];
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}


	// Metadata //

	@Override
	public String uniqueID () {
		return STRINGS[17];
	}


	//  Listener  //

	public void handleParameterWidgetChanged (Object sender) {
		try {
			saveParameters(true);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	public void handleGenericObjectListener (Object from, Object name) {
	}


	//  Event Receivers  //

	@Override
	public void itemStateChanged (ItemEvent event){
	}

	@Override
	public void actionPerformed (ActionEvent event) {
		try {
			saveParameters(true);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}


	//  Helpers  //

	@Override
	public void getParametersFromWidget () {
		try {
			if (layoutWidget==null) return;
			saveParameters(false);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}


	//  Parameters I/O  //

	protected void saveParameters (boolean propagate) {
		try {
			parameters.bool_put(STRINGS[7],leftCheckBox.isSelected());
			parameters.bool_put(STRINGS[16],rightCheckBox.isSelected());
			parameters.bool_put(STRINGS[8],middleCheckBox.isSelected());
			if (propagate) {
				broadcast(this, STRINGS[14]);
			};
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}


	//  Editor  //

	@Override
	public boolean hasEditorWidget () {
		return true;
	}

	@Override
	public JComponent editorWidget () throws Exception{
		try {
			if (layoutWidget==null) {
				layoutWidget=new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
				// Line Checks //
				leftCheckBox=new JCheckBox(STRINGS[2]);
				rightCheckBox=new JCheckBox(STRINGS[15]);
				middleCheckBox=new JCheckBox(STRINGS[6]);
				leftCheckBox.addActionListener(this);
				rightCheckBox.addActionListener(this);
				middleCheckBox.addActionListener(this);
				layoutWidget.addComponent(leftCheckBox,0);
				layoutWidget.addComponent(rightCheckBox,0);
				layoutWidget.addComponent(middleCheckBox,0);
				// Finish.
				layoutWidget.addStretch(10);
				Tools_FontChanger.changeSizeOfFont(layoutWidget,-2,null,true);
			};
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			throw ex;
		};
		return layoutWidget;
	}

	public void reloadEditorWidgetFromParams(){
		return;
	}


	//  Work  //

	protected void work (Ensemble input) throws Exception{
		String[] flags=FlowControl.flags();
		try {
			this.ensemble=input;
			boolean checkLeft=parameters.bool_get(STRINGS[1],false);
			boolean checkRight=parameters.bool_get(STRINGS[19],false);
			boolean checkMiddle=parameters.bool_get(STRINGS[18],false);
			PaintableGate gate=RefractionSession.instance().activeGate();
			if (gate==null) {
				return;
			}
			// Indices.
			int leftX,leftY,rightX,rightY;
			leftX=ensemble.dictionary().getEntryIndex(STRINGS[1], STRINGS[4]);
			leftY=ensemble.dictionary().getEntryIndex(STRINGS[1], STRINGS[9]);
			rightX=ensemble.dictionary().getEntryIndex(STRINGS[19], STRINGS[12]);
			rightY=ensemble.dictionary().getEntryIndex(STRINGS[19], STRINGS[11]);
			// Work.
			int n=ensemble.traceCount()-1;
			do {
				if (n<0) return;
				double mx=0,my=0;
				double leftU=ensemble.trace(n).header().getDouble(leftX);
				double leftV=ensemble.trace(n).header().getDouble(leftY);
				double rightU=ensemble.trace(n).header().getDouble(rightX);
				double rightV=ensemble.trace(n).header().getDouble(rightY);
				mx=0.5*(leftU+rightU);
				my=0.5*(leftV+rightV);
				boolean leftOK=gate.contains(leftU, leftV);
				boolean rightOK=gate.contains(rightU, rightV);
				boolean middleOK=gate.contains(mx, my);
				boolean keep=true;
				if (flags!=null) return;
				if (checkLeft) keep=keep&&leftOK;
				if (checkRight) keep=keep&&rightOK;
				if (checkMiddle) keep=keep&&middleOK;
				if (!keep) {
					ensemble.removeTrace(n);
				}
				n--;
			} while (flags==null);
			RefractionSession.setMessage("");
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			success=false;
			errorMessage=ex.getMessage();
		}
	}

	//  Outputs  //

	public int outputCount () {
		return 1;
	}

	public boolean outputValid (int index) throws Exception{
		try {
			if (index<0||index>=1) return false;
			return (ensemble!=null);
		} catch (Exception ex) {
			throw ex;
		}
	}

	public String outputName (int index) throws Exception{
		try {
			if (index==0) return STRINGS[3];
		} catch (Exception ex) {
			throw ex;
		}
		return STRINGS[5];
	}

	@Override
	public Ensemble output (int index) throws Exception{
		try {
			if (index==0) return ensemble;
		} catch (Exception ex) {
			throw ex;
		}
		return null;
	}


}
