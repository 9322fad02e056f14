/*
 * Builds a tabbed Swing editor for picking parameters, runs threshold picking on an ensemble and
 * exposes that ensemble as its one output. Widget edits flow through the listener methods into
 * saveParameters, which writes them to the inherited parameters store and can broadcast a change.
 * work later reads that store, clamps and scales the sensitivity, calls EnsembleOps for picking,
 * then registers the pick for plotting. editorWidget must run before saving does anything, because
 * every save path returns early while tabs is null.
 */
package com.BrasaLin.Ensemble.Worker.Picker;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Ensemble.EnsembleOps;
import com.BrasaLin.Refraction.RefractionSession;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

/**
 * Listens to its own slider, text fields, check boxes and button, so every edit either saves
 * parameters or triggers a broadcast.
 */
public class PickerWorker extends EnsembleWorker_Base implements
		IParameterWidgetListener, ActionListener,
		ItemListener {

	/**
	 * Null until editorWidget first runs; it doubles as the flag that the widgets below exist.
	 */
	protected JTabbedPane tabs;
	
	/**
	 * Set by work and read by the output methods, so the output is valid only after work has been
	 * given an ensemble.
	 */
	protected Ensemble sourceEnsemble = null;

	protected float[] values = null;

	protected SliderWidget slider;

	protected JTextField pickNameField;

	protected JButton actionButton;

	protected JCheckBox extraCheckBox;

	protected JCheckBox enableCheckBox;

	protected JTextField thresholdField;

	protected JCheckBox limitCheckBox;

	protected JTextField limitField;

	protected JCheckBox includeCheckBox;

	protected JTextField startField;

	protected JTextField endField;

	/**
	 * These three mirror stored parameters and are refreshed only at the end of saveParameters.
	 */
	public boolean includeFlag = false;

	public double startValue = 0;

	public double endValue = 0;
	
	protected String columnLabel;

	private static final String[] STRINGS;

	/**
	 * Fills the table in two passes, the second starting at the index where the first stopped, so
	 * both data blocks share one 55-slot table.
	 */
	static
	{
		String[] table = new String[55];
		int count = decodeStrings(table, 0, "", 10, 18);
		decodeStrings(table, count, "", 9, 26);
		STRINGS = table;
	}

	// XOR-decodes length-prefixed chunks of data into table from index count on; returns the next free index
	private static int decodeStrings(String[] table, int count, String data, int firstLength, int key)
	{
		// The mask cycles every seven characters and is combined with the per-call key, so the
		// same character decodes differently at different positions.
		int[] masks = {120, 47, 83, 94, 40, 113, 68};
		int pos = 0;
		int chunkLength = firstLength;
		while (true)
		{
			// A chunk that would run past the data ends decoding, and every remaining slot is
			// filled so that no entry stays null.
			if (pos + chunkLength > data.length()) { java.util.Arrays.fill(table, count, table.length, ""); return count; }
			char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
			for (int i = 0; i < chars.length; i++)
				chars[i] = (char) (chars[i] ^ (key ^ masks[i % 7]));
			table[count++] = new String(chars).intern();
			pos += chunkLength;
			if (pos >= data.length())
				return count;
			// After each chunk, the next character gives the next chunk's length. For example,
			// with firstLength 10 the characters at positions 0–9 form a chunk, the character at
			// position 10 sets the next length, and the next chunk starts at position 11.
			chunkLength = data.charAt(pos);
			pos++;
		}
	}

	/**
	 * Only sets the inherited identity fields; widgets are built later and lazily in editorWidget.
	 */
	public PickerWorker() {
		columnLabel = STRINGS[11];
		try 
		{
			enabled = true;
			workerName = STRINGS[6];
			workerDescription = STRINGS[44];
			category = STRINGS[9];
			enabled = true;
		} 
		catch (Exception ex) {ExceptionMonitor.add(ex);}
				
	}
	
	
	
	
	@Override
	public String uniqueID() { return STRINGS[17]; }

	/**
	 * Slider changes save and broadcast immediately, whereas getParametersFromWidget saves
	 * silently.
	 */
	public void handleParameterWidgetChanged(Object sender) 
	{
		try
		{
			saveParameters(true);
		}
		catch (Exception ex) {ExceptionMonitor.add(ex);}
	}

	@Override
	public void getParametersFromWidget() 
	{
		try
		{
			if (tabs == null)
				return;

			saveParameters(false);
		}
		catch (Exception ex) {ExceptionMonitor.add(ex);}
	}

	@Override
	public boolean hasEditorWidget() {
		return true;
	}

	/**
	 * Builds the tabs once and returns the same instance on later calls, reading initial values
	 * from parameters so the editor reflects stored settings.
	 */
	@Override
	public JComponent editorWidget() throws Exception
	{
		RefractionSession[] sessions = PeakPickWorker.getSharedParams();
		try {
			
			if (tabs == null) {
				RefractionSession session = RefractionSession.getInstance();
				boolean advanced = session.isAdvanced();

				tabs = new JTabbedPane();
				
				//now create parameters
				LinearLayoutWidget side = LinearLayoutWidget.vert(3,null);
				tabs.addTab(STRINGS[30], side);
				JLabel curLabel = new JLabel(STRINGS[15]);
				curLabel.setBorder(BorderFactory.createRaisedBevelBorder());
				side.addComponent(curLabel, 0);

				//the slider
				double value = 
					parameters.double_get(STRINGS[23], 20.0);
				// The slider starts from the stored value (default 20) and is range-locked between
				// 0.1 and 100, matching the clamp applied in work.
				slider = new SliderWidget(this, null, 
						STRINGS[48], 0, value, 0.1, 100.0);
				slider.setRangeLocked(true);
				Tools_FontChanger.changeSizeOfFont(slider, -1, null, true);
				side.addComponent(slider, 0);
				//talk about pick names
				
				String val = STRINGS[45];
				pickNameField = new JTextField(val);
				pickNameField.addActionListener(this);
				// The pick name field is shown but disabled; work uses its own fixed pick name
				// rather than this field.
				pickNameField.setEnabled(false);
				LinearLayoutWidget lameSpace = side.createLinearLayoutWidget(
						 LinearLayoutWidget.Direction.Vertical, 0, STRINGS[39], 0);
				LinearLayoutWidget lame = lameSpace.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal,
						0, null, 0);
				lame.addComponent(new JLabel(STRINGS[52]), 0);
				lame.addComponent(pickNameField, 10);
				
				//make the button
				String stCap = "";
				// In advanced mode the caption depends on whether shared sessions exist; otherwise
				// the second caption is always used.
				if (advanced) {
					stCap = STRINGS[3];
					if (sessions != null)
						stCap = STRINGS[22];
				} else
					stCap = STRINGS[22];
				actionButton = side.createButton(stCap, this, 0);

				// The advanced tab's widgets stay null outside advanced mode, which is why
				// saveParameters checks each of them for null.
				if (advanced) {
					//now advanced
					side = LinearLayoutWidget.vert(3,null);
					tabs.addTab(STRINGS[16], side);

					enableCheckBox = new JCheckBox(
							STRINGS[8]);
					boolean bool = parameters.bool_get(
							STRINGS[1],
							false);
					enableCheckBox.setSelected(bool);
					enableCheckBox.addActionListener(this);
					
					
					double thresh = 
							parameters.double_get(STRINGS[18], 200); 
					thresholdField = new JTextField(Double.toString(thresh));
					thresholdField.addActionListener(this);
					lameSpace = side.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, STRINGS[50], 0
							);
					lameSpace.addComponent(new JLabel(STRINGS[24]), 0);
					lameSpace.addComponent(thresholdField, 10);
					lameSpace.addComponent(enableCheckBox, 0);
					
					limitCheckBox = new JCheckBox(STRINGS[5]);
					limitCheckBox.addActionListener(this);
					bool = parameters.bool_get(
								STRINGS[51], false);
					limitCheckBox.setSelected(bool);
					limitField = new JTextField();
					limitField.addActionListener(this);
					limitField.setText(STRINGS[42]);
					// The limit field keeps its preset text unless a stored limit exists, in which
					// case the stored number replaces it.
					if (parameters.double_exists(
							STRINGS[35]))
					{
						thresh = 
							parameters.double_get(STRINGS[35], 100);
						limitField.setText(Double.toString(thresh));
					}
					lameSpace = side.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, STRINGS[27], 0);
					lameSpace.addComponent(limitCheckBox, 0);
					lameSpace.addComponent(limitField, 10);
					// The limit field is editable only while its check box is ticked;
					// saveParameters reapplies this on every save.
					limitField.setEditable(limitCheckBox.isSelected());
					limitField.setEnabled(limitCheckBox.isSelected());
					
					
					lameSpace = side.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, STRINGS[7], 0);
					extraCheckBox = new JCheckBox(STRINGS[36]);
					bool = parameters.bool_get(
							STRINGS[21], false);
					extraCheckBox.setSelected(bool);
					extraCheckBox.addActionListener(this);
					lameSpace.addComponent(extraCheckBox,0);
					lameSpace.addComponent(new JLabel(STRINGS[43]), 0);
					
				}
				
//				 now grid
				side = LinearLayoutWidget.vert(3,null);
				tabs.addTab(STRINGS[49], side);
				GridLayoutWidget misc = side.createGridLayoutWidget(
						 0, STRINGS[33], 0);
				int ct = 0;
				includeCheckBox = new JCheckBox(
				STRINGS[10]);
				boolean bool = parameters.bool_get(STRINGS[54], false);
				includeCheckBox.setSelected(bool);
				misc.addComponent(includeCheckBox, ct, 1, 1, 10);
				++ct;

				String strVal = 
					parameters.string_get(STRINGS[47], "");
				startField = new JTextField(strVal);
				strVal = parameters.string_get(STRINGS[13], 
								STRINGS[28]);
				endField = new JTextField(strVal);
				misc.addSimple(ct, new JLabel(STRINGS[34]), startField);
				++ct;
				misc.addSimple(ct, new JLabel(STRINGS[19]), endField);
				++ct;
				
				side.addStretch(10);
				
				// Shrinks fonts for the whole tab tree only after all tabs are added, so every
				// child is affected.
				Tools_FontChanger.changeSizeOfFont(tabs, -2, null, true);
				
			}			
			return tabs;
		}
		catch (Exception ex) {ExceptionMonitor.add(ex); throw ex;}
	}
	
	
	
	
	public void markChanged() { 
		try
		{
			parameters.bool_put(STRINGS[32], true); 
		}
		catch (Exception ex) {ExceptionMonitor.add(ex);}
	}

	/**
	 * When sendBroadcast is true, listeners are notified after the save; getParametersFromWidget
	 * passes false to save silently.
	 */
	protected void saveParameters(boolean sendBroadcast) {
		try
		{
			if (tabs == null) return;
	
			try
			{
				parameters.double_put(STRINGS[23],
						slider.getDoubleValue());
				
				if (extraCheckBox != null)
				{
					parameters.bool_put(
							STRINGS[21],
								extraCheckBox.isSelected());
				}
			}
			catch (Exception ex2) {throw ex2;}
			
			try
			{
				if (enableCheckBox != null) {
					parameters.bool_put(STRINGS[1],
									enableCheckBox.isSelected());
				}
			}
			catch (Exception ex2) {throw ex2;}
			
			try
			{
				if (thresholdField != null) {
					
					// The fallback 200 matches the default that editorWidget uses for this
					// threshold.
					double thresh = Tools_Widget.extractDouble(thresholdField, 200.0, 1.0, 1000.0);
					parameters.double_put(STRINGS[18],thresh);
				}
			}
			catch (Exception ex2) {throw ex2;}
			
			try
			{
				if (limitCheckBox != null) {
					parameters.bool_put(
								STRINGS[51],
									limitCheckBox.isSelected());
					double maxValue = Tools_Widget.extractDouble(limitField, 100, 0.0, 200000.0);
					parameters.double_put(STRINGS[35],
										maxValue);
					limitField.setEditable(limitCheckBox.isSelected());
					limitField.setEnabled(limitCheckBox.isSelected());
				}
				
			}
			catch (Exception ex2) {throw ex2;}
			
			try
			{
				parameters.bool_put(STRINGS[46],
							
						includeCheckBox.isSelected());
				
				
				double startValue = Tools_Widget.extractDouble(startField, 0.0, 0, 1000000);
				parameters.double_put(STRINGS[41],
									startValue);
				
				double endValue = Tools_Widget.extractDouble(endField, 0.0, 0, 1000000);
				parameters.double_put(STRINGS[31],
										endValue);
						
				// Refreshes the public fields from the store after the writes, so the fields
				// reflect stored values rather than the raw text in the boxes.
				includeFlag = parameters.bool_get(STRINGS[54], false);
				this.startValue = parameters.double_get(STRINGS[47], 0.0);
				this.endValue = parameters.double_get(STRINGS[13], 1000000);

				if (sendBroadcast)
					broadcast(this, STRINGS[12]);
			}
			catch (Exception ex2) {throw ex2;}
			
		} 
		catch (Exception ex) {ExceptionMonitor.add(ex);}
	}

	/**
	 * Intentionally does nothing; the widgets read parameters only when they are first built.
	 */
	public void reloadEditorWidgetFromParams()
	{
	}
	
	@Override
	public String getColumnName() {
		try
		{
			return STRINGS[20];
		}
		catch (Exception ex) {ExceptionMonitor.add(ex);}
		return "";
	}
	
	
	@Override
	public void itemStateChanged(ItemEvent e) {
		try
		{
			saveParameters(true);
		}
		catch (Exception ex) {ExceptionMonitor.add(ex);}
	}


	@Override
	public void actionPerformed(ActionEvent action) {
		try
		{
			// The button only broadcasts and does not save, while every other action source saves
			// and then broadcasts.
			if (actionButton == action.getSource()) {
				broadcast(this, STRINGS[29]);
			} else
				saveParameters(true);
		} 
		catch (Exception ex) {ExceptionMonitor.add(ex);}

	}

	/**
	 * Errors are caught here and reported through success and errorMessage instead of being
	 * thrown, so the caller must check those fields.
	 */
	protected void work(Ensemble sourceEnsemble) throws Exception {
		// the ensemble
		try 
		{
			RefractionSession session = RefractionSession.getInstance();
			boolean advancedPicking = session.isAdvanced();
		
			this.sourceEnsemble = sourceEnsemble;
			//now do the real work
			parameters.bool_get(
					STRINGS[4], false);
			double value = parameters.double_get(
					STRINGS[53], 20.0);
			//make sure no zero
			value = Math.max(value, 0.1);
			value = Math.min(value, 100);
	
			String pickName = STRINGS[45];
			parameters.bool_get(STRINGS[14],
					false);
			boolean checkSuspicious = 
				parameters.bool_get(
						STRINGS[37], false);
	
			double max = 
				parameters.double_get(STRINGS[0], 200.0);
			// scale to a fraction
			value = .01f * value;
			
			try
			{
				EnsembleOps.pickThreshold(sourceEnsemble, pickName, (float)value, checkSuspicious, 0,
								(float)max);
				
				// The suspicious pass runs after threshold picking on the same pick name and uses
				// the same max.
				if (checkSuspicious)
				{
					EnsembleOps.pickSuspicious(sourceEnsemble, pickName, (float)max);
				}
			}
			catch (Exception ex2) {throw ex2;}
	
			boolean limitFirstBreaks = parameters.bool_get(
					STRINGS[38], false);
			// Limiting is applied last, so it constrains the picks produced by both earlier steps.
			if (limitFirstBreaks) 
			{
				double min = parameters.double_get(STRINGS[25], 100.0);
				EnsembleOps.limitPicks(
										sourceEnsemble, pickName, 0, (float)min);
			}
			
			try
			{
				sourceEnsemble.pickPlotData().addRequiredPick(pickName);
				
				// Outside advanced mode, a red filled oval of size 9 is added so the pick is
				// drawn.
				if (!advancedPicking) {
					Color c = Color.red;
					int symbolSize = 9;
					Java2D_PointSymbol symbolType;
					
					symbolType = Java2D_PointSymbol.FilledOval;
					sourceEnsemble.pickPlotData().add(pickName, c, symbolSize, symbolType);
				}
			}
			catch (Exception ex) {throw ex;}
			// Reached only if every step above succeeded; any exception skips this and goes to the
			// error handling.
			producedPick = true;
			this.pickName = pickName;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			success = false;
			errorMessage = e.getMessage();
		}
	}
	
	@Override
	public int outputCount() 
	{
		return 1;
	}


	@Override
	public boolean outputValid(int index) throws Exception
	{
		try
		{
			if (index != 0)
				return false;
			
			// Index 0 becomes valid once work has stored an ensemble, even if the work then
			// failed.
			return sourceEnsemble != null;
		} 
		catch (Exception ex)
		{
			throw ex;
		}
	}
	
	@Override
	public String outputName(int index) throws Exception
	{
		try
		{
			if (index == 0)
				return STRINGS[40];
		}
		catch (Exception ex2) {throw ex2;}
		// Any index other than 0 falls through to this second name.
		return STRINGS[2];
	}
	
	@Override
	public Ensemble output(int index) throws Exception
	{
		try
		{
			// Returns the same ensemble that work modified in place.
			if (index == 0)
				return sourceEnsemble;
			
			return null;
		}
		catch (Exception ex) {throw ex;}
	}
}
