/*
 * Thins an ensemble by removing every trace whose index is not a multiple of an integer step
 * parameter. The editor's text field feeds that step through saveParameters into the shared
 * parameters, which work later reads. work keeps the input ensemble in a field and edits it in
 * place. The output methods then expose that same ensemble as the only output.
 */
package com.BrasaLin.Ensemble.Worker.Selectors;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class TraceDecimator extends EnsembleWorker_Base implements GenericObjectListener.Listener, ActionListener, IParameterWidgetListener, ItemListener {


	// State
	protected Ensemble ensemble=null;

	// Widgets
	protected LinearLayoutWidget layoutWidget;
	protected JTextField stepField;

	// Text table
	private static final String[] STRINGS;

	// Decodes the packed string table.
	static {
		String[] table=new String[10];
		int count=0;
		String packed="";
		int packedLength="".length();
		char chunkLength='\u001a';
		int position=-1;
		int key=62;
		boolean lastBlock=false;
		while (true) {
			position++;
			// When fewer than chunkLength chars remain, every table slot not yet decoded is set to
			// "" so that no lookup sees null.
			if (position + chunkLength > packed.length()) { java.util.Arrays.fill(table, count, table.length, ""); break; }
			char[] chars=packed.substring(position, position+chunkLength).toCharArray();
			for (int k=0;k<chars.length;k++) {
				int mask;
				switch (k%7) {
					case 0:
						mask=97;
						break;
					case 1:
						mask=111;
						break;
					case 2:
						mask=116;
						break;
					case 3:
						mask=97;
						break;
					case 4:
						mask=48;
						break;
					case 5:
						mask=19;
						break;
					default:
						mask=33;
						break;
				}
				// Each char is XORed with the key combined with one of seven masks picked by k%7,
				// so the mask pattern repeats every seven chars within a chunk.
				chars[k]=(char) (chars[k]^(key^mask));
			}
			table[count++]=new String(chars).intern();
			position+=chunkLength;
			// The char after each chunk gives the next chunk's length. When the text runs out, a
			// second block with its own key and length is read once, and lastBlock stops the loop
			// after it.
			if (position<packedLength) {
				chunkLength=packed.charAt(position);
				continue;
			}
			if (lastBlock) {
				break;
			}
			packed="";
			packedLength="".length();
			chunkLength='\n';
			position=-1;
			key=54;
			lastBlock=true;
		}
		STRINGS=table;
	}


	//  Constructor  //

	public TraceDecimator () {
		try {
			workerName=STRINGS[3];
			category=STRINGS[0];
			workerDescription=STRINGS[1];
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}


	// Metadata //

	@Override
	public String uniqueID () {
		return STRINGS[7];
	}


	//  Listener  //

	public void handleParameterWidgetChanged (Object sender) {
		try {
			// Any widget change writes the parameters and notifies listeners, the same as
			// actionPerformed and itemStateChanged.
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
		try {
			saveParameters(true);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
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
			// Before the editor is built, stepField is null, so there is nothing to read.
			if (layoutWidget==null) return;
			saveParameters(false);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}


	//  Parameters I/O  //

	protected void saveParameters (boolean propagate) {
		try {
			parameters.int_put(STRINGS[8],Tools_Widget.extractInteger(stepField, 1, 1, 100));
			if (propagate) {
				// Only user-driven saves broadcast. getParametersFromWidget passes false, so
				// pulling the values adds no extra notification.
				broadcast(this, STRINGS[2]);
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
			// The widget tree is built once and cached, so later calls return the same component
			// along with its listener.
			if (layoutWidget==null) {
				layoutWidget=new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
				// Step.
				String steps=parameters.string_get(STRINGS[9], STRINGS[6]);
				stepField=new JTextField(steps);
				stepField.addActionListener(this);
				GridLayoutWidget grid=layoutWidget.createGridLayoutWidget(3, 0);
				grid.addSimple(0, new JLabel(STRINGS[8]), stepField);
				// Finish.
				layoutWidget.addStretch(10);
				Tools_FontChanger.changeSizeOfFont(layoutWidget,-2,null,true);
			};
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			// The exception is logged and then rethrown, so the caller still sees the failure.
			throw ex;
		};
		return layoutWidget;
	}

	public void reloadEditorWidgetFromParams(){
		return;
	}


	//  Work  //

	protected void work (Ensemble input) throws Exception{
		// The flags are read once, before the loop. If they are non-null, the loop returns on its
		// first pass and no trace is removed.
		String[] flags=FlowControl.flags();
		try {
			this.ensemble=input;
			int step=parameters.int_get(STRINGS[8],10);
			// Going from the last index down means that removing trace n leaves the lower indices
			// still to be visited unchanged. For example, with 7 traces and step 3, the loop
			// removes 5, 4, 2 and 1 and keeps 6, 3 and 0.
			for (int n=ensemble.traceCount()-1;n>=0;n--) {
				if (flags!=null) return;
				// A step of 0 makes n%step throw ArithmeticException, which the catch below turns
				// into a failed run.
				boolean delete=((n%step)!=0);
				if (delete){
					ensemble.removeTrace(n);
				}
			}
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
			// Only index 0 exists, and it is valid only after work has stored an ensemble.
			if (index<0||index>=1) return false;
			return (ensemble!=null);
		} catch (Exception ex) {
			throw ex;
		}
	}

	public String outputName (int index) throws Exception{
		try {
			if (index==0) return STRINGS[5];
		} catch (Exception ex) {
			throw ex;
		}
		return STRINGS[4];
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
