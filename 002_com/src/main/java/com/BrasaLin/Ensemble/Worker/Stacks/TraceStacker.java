package com.BrasaLin.Ensemble.Worker.Stacks;

import com.SoldeBex.Data.ArrayRenormalization;
import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Data.Seismic.CubicTraceInterpolator;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleGroupManager;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Ensemble.Worker.QC.QualityControl;
import com.BrasaLin.Refraction.Project;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

//=====================================================
// TraceStacker: stacks neighboring traces within each
// group of an ensemble.
// It looks at traces before and after the current
// trace.  It first computes a noise level and scale
// factor for each trace, so that this noise and scale
// can be used when performing the actual stacking.
// The stacked result replaces the data of the central trace.
//=====================================================
public class TraceStacker extends EnsembleWorker_Base
	implements IParameterWidgetListener, ActionListener, ItemListener
{
	
	//-------------------------------------------------------
	// Supporting classes
	//-------------------------------------------------------
	
	//-------------------------------------------------------
	// Data for each ensemble trace
	//-------------------------------------------------------
	protected class TraceState
	{
		public boolean active;
			// if true, this trace passed quality control
		public float sampleInterval;
			// sample interval for the current trace
		public float firstSampleCoord;
			// coordinate of the first sample in the current trace
		public float noiseLevel;
			// noise level of the current trace, scaled by 100
		public float scale;
			// the scale factor derived from the noise level and the signal/noise setting
		public float weight;
			// the relative weight to be assigned to a trace.  This is computed
			// from the reciprocal of the square of the selected shift for the trace.
		public float gain;
			// the gain which is applied to the current trace prior to adding
			// into the stack.  This is the product of the enabled "weight"
			// and "scale" factors.
		public CubicTraceInterpolator interpolator;
			// interpolator which can be used to extract the values for the current trace
		public float [] samples;
			// array containing the processed trace -- i.e., with the gain applied,
			// and with the interpolated amplitudes at fixed coordinate
			// intervals.
		
		// constructor
		protected TraceState()
		{
			active = false;
			weight = 1.0F;
			gain = 1.0F;
			interpolator = new CubicTraceInterpolator();
		}
		
	}
	
	//-------------------------------------------------------
	// Text table, decoded once when the class is loaded
	//-------------------------------------------------------
	private static final int [] TEXT_KEYS = { 3, 127, 85, 125, 71, 63, 88 };
	private static final String [] strings;
	
	static
		{
		String [] table = new String [47];
		int count = 0;
		count = decodeText(table, count, "", 72);
		decodeText(table, count, "", 57);
		strings = table;
		}
	
	// Each block holds length-prefixed segments; the first segment has length 11.
	private static int decodeText(String [] table, int count, String packed, int key)
		{
		int pos = 0;
		int segmentLength = 11;
		while (true)
			{
			if (pos + segmentLength > packed.length()) { java.util.Arrays.fill(table, count, table.length, ""); return count; }
			char [] chars = packed.substring(pos, pos + segmentLength).toCharArray();
			for (int k=0; k<chars.length; ++k)
				chars[k] = (char)(chars[k] ^ (key ^ TEXT_KEYS[k % 7]));
			table[count++] = new String(chars).intern();
			pos += segmentLength;
			if (pos >= packed.length())
				return count;
			segmentLength = packed.charAt(pos);
			++pos;
			}
		}
	
	//-------------------------------------------------------
	// Members
	//-------------------------------------------------------
	protected ArrayRenormalization renormalizer;
	protected ArrayList<TraceState> states;
	protected Ensemble ensemble;
	protected float [] buffer;
	
	// GUI
	protected JTabbedPane tabbedPane;
	protected JTextField halfWindowField;
	protected JTextField lagField;
	protected JCheckBox applyShiftsBox;
	protected JComboBox<String> lengthCombo;
	protected JCheckBox enableCheck;
	protected JTextField windowSizeField;
	protected JTextField fractionField;
	protected JCheckBox normalizeCheck;
	
	// parameters which affect workspace setup.
	// These parameters will remain fixed during a work run,
	// but may change as a function of editorWidget() values.
	protected float sampleStep;
		// the sample interval used when sampling the interpolated traces
	protected float halfWindow;
		// the half width of the window to use when performing a cross-correlation
	protected float maxLag;
		// the maximum time lag to allow when performing the cross-correlation analysis
	protected boolean applyShifts;
		// if true, each neighboring trace is shifted by its best cross-correlation
		// lag before stacking.  Otherwise, traces are stacked without shifting.
	protected QualityControl qualityControl;

	// other
	protected float [] workBuffer;

	
	//-------------------------------------------------------
	// Constructor
	//-------------------------------------------------------
	public TraceStacker()
		{
		
		// general setup
		qualityControl = new QualityControl();
		renormalizer = new ArrayRenormalization();
		states = new ArrayList<TraceState>();
		ensemble = null;
		buffer = null;
		sampleStep = 4.0F;
		halfWindow = 200.0F;
		maxLag = 60.0F;
		applyShifts = false;
		workBuffer = new float[20];
		
		try
			{
			enabled = true;
			workerName = strings[16];
			category = strings[23];
			workerDescription = strings[9];
			enabled = true;
			}
		catch (Exception e)
			{
			ExceptionMonitor.add(e);
			}
		}

	@Override
	public String uniqueID()
		{
		return strings[6];
		}

	//-------------------------------------------------------
	// IParameterWidgetListener required methods
	//-------------------------------------------------------
	public void handleParameterWidgetChanged(Object source)
		{
		try
			{
			storeParameters(true);
			}
		catch (Exception e)
			{
			ExceptionMonitor.add(e);
			}
		}
	
	//-------------------------------------------------------
	// Return the column name for this worker
	//-------------------------------------------------------
	@Override
	public String getColumnName()
		{
		try
			{
			return strings[42] + parameters.string_get(strings[25], "");
			}
		catch (Exception e)
			{
			ExceptionMonitor.add(e);
			return "";
			}
		}
	
	//-------------------------------------------------------
	// Return true if you want the editorWidget() function
	// to be called in order to provide a custom editor for
	// the parameters.
	//-------------------------------------------------------
	@Override
	public boolean hasEditorWidget()
		{
		return true;
		}

	//-------------------------------------------------------
	// Return a JComponent which the user can use to edit parameters.
	//-------------------------------------------------------
	@Override
	public JComponent editorWidget() throws Exception
		{
		try
			{
			if (tabbedPane == null)
				{
				tabbedPane = new JTabbedPane();
				
				Project.refresh();
				
				LinearLayoutWidget vertLayout;
				JLabel titleLabel;
				LinearLayoutWidget subLayout;
				
				//-------------------------------------------------------
				// Add a tab for the number of stacked traces
				//-------------------------------------------------------
				titleLabel = new JLabel(strings[46]);
				titleLabel.setForeground(Color.blue);
				titleLabel.setBorder(BorderFactory.createRaisedBevelBorder());
				
				vertLayout = LinearLayoutWidget.vert(0, null);
				
				vertLayout.addComponent(titleLabel, 0);
				
				subLayout = vertLayout.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, strings[3], 0);
				
				// set the default value for the combobox based on the value
				// stored in the parameters.
				int defaultLength = parameters.int_get(strings[35], 3);
				int defaultIndex = (defaultLength / 2) - 1;
				
				//  then create the array of length values
				lengthCombo = new JComboBox<String>();
				for (int index=1; index<=10; ++index)
					{
					String value = String.format(strings[32], 1+2*index, index);
					lengthCombo.addItem(value);
					}
				lengthCombo.setSelectedIndex(defaultIndex);
				lengthCombo.addItemListener(this);
				
				subLayout.addComponent(lengthCombo, 0);
				
				vertLayout.addStretch(10);
				
				tabbedPane.addTab(strings[37], vertLayout);
				
				
				//-------------------------------------------------------
				// Create the quality control tab
				//-------------------------------------------------------
				vertLayout = LinearLayoutWidget.vert(0, null);
				
				subLayout = vertLayout.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, strings[10], 0);
				
				// Look up any existing parameter settings
				double tdefault;
				int idefault;
				
				// The signal/noise setting is limited to [0.01..1].
				tdefault = 0.03;
				double signalToNoise = parameters.double_get(strings[38],tdefault);
				signalToNoise = Math.max(0.01,signalToNoise);
				signalToNoise = Math.min(1.0,signalToNoise);
				fractionField = new JTextField(Double.toString(signalToNoise));
				fractionField.addActionListener(this);
				
				// Specify the number of neighboring samples
				// to include when computing the
				// noise level of the trace.
				idefault = 20;
				int numNeighbors = parameters.int_get(strings[15],idefault);
				numNeighbors = Math.max(5,numNeighbors);
				numNeighbors = Math.min(500,numNeighbors);
				windowSizeField = new JTextField(Integer.toString(numNeighbors));
				windowSizeField.addActionListener(this);
				
				
				enableCheck = new JCheckBox(strings[7]);
				enableCheck.addActionListener(this);
				enableCheck.setSelected(parameters.bool_get(strings[14],false));
				
				subLayout.addComponent(enableCheck, 0);
				
				subLayout.createGapLabel(10);
				
				subLayout.addComponent(new JLabel(strings[19]), 0);
				subLayout.addComponent(windowSizeField, 0);
				
				subLayout.createGapLabel(10);
				subLayout.addComponent(new JLabel(strings[40]), 0);
				subLayout.addComponent(fractionField, 0);
				
				
				// Set up a group that is currently just a single
				// check box.
				subLayout = vertLayout.createLinearLayoutWidget(
					LinearLayoutWidget.Direction.Vertical, 0,
					strings[18], 0);
				
				normalizeCheck = new JCheckBox(strings[29]);
				normalizeCheck.addActionListener(this);
				normalizeCheck.setSelected(parameters.bool_get(strings[17],false));
				
				subLayout.addComponent(normalizeCheck, 0);
				
				// add some vertical stretch at the very end, then store the page.
				vertLayout.addStretch(10);
				
				tabbedPane.addTab(strings[14], vertLayout);
				
				//-------------------------------------------------------
				// Now create the shift alignment tab
				//-------------------------------------------------------
				
				// Get any parameter values
				double lagDefault = parameters.double_get(strings[33],60.0);
				double halfWindowDefault = parameters.double_get(strings[30],300.0);
				
				lagField = new JTextField(Double.toString(lagDefault));
				lagField.addActionListener(this);
				
				halfWindowField = new JTextField(Double.toString(halfWindowDefault));
				halfWindowField.addActionListener(this);
				
				vertLayout = LinearLayoutWidget.vert(0, null);
				
				titleLabel = new JLabel( strings[5] );
				titleLabel.setForeground(Color.red);
				titleLabel.setBorder(BorderFactory.createRaisedBevelBorder());
				
				vertLayout.addComponent(titleLabel, 0);
				
				applyShiftsBox = new JCheckBox(strings[24]);
				applyShiftsBox.addActionListener(this);
				applyShiftsBox.setSelected(parameters.bool_get(strings[4],false));
				
				vertLayout.addComponent(applyShiftsBox, 0);
				
				GridLayoutWidget gridLayout = vertLayout.createGridLayoutWidget(3,0);
				
				int row = 0;
				gridLayout.addSimple(row++, new JLabel(strings[44]), halfWindowField);
				gridLayout.addSimple(row++, new JLabel(strings[8]), lagField);
				
				vertLayout.addStretch(10);
				
				tabbedPane.addTab(strings[20], vertLayout);
				
				//-------------------------------------------------------
				// Change the font size so it is small
				//-------------------------------------------------------
				Tools_FontChanger.changeSizeOfFont(
					tabbedPane, -2 ,null, true);
				
				}
			
			return tabbedPane;
			}
		catch (Exception e)
			{
			ExceptionMonitor.add(e);
			throw e;
			}
		}
	
	//-------------------------------------------------------
	// Read parameters after the user has changed information
	// on the UI
	//-------------------------------------------------------
	protected void storeParameters(boolean fire_event)
		{
		try
			{
			//-------------------------------------------------------
			// Get an updated value for the "length" field,
			// and store it in the parameter tree.
			//-------------------------------------------------------
			int length = 3 + 2 * lengthCombo.getSelectedIndex();
			parameters.int_put(strings[35], length);
		
			//-------------------------------------------------------
			// Update flag indicating whether or not quality control
			// will be applied.
			//-------------------------------------------------------
			boolean useQC = enableCheck.isSelected();
			parameters.bool_put(strings[22], useQC);

			//-------------------------------------------------------
			// Update the signal/noise setting and the number of
			// neighboring samples used for the noise level.
			//-------------------------------------------------------
			double default_signalToNoise = 0.03;
			double signalToNoise = Tools_Widget.extractDouble(fractionField, default_signalToNoise, 0.01, 1.0);
			
			parameters.double_put(strings[34], signalToNoise);
			
			int default_numNeighbors = 20;
			int numNeighbors = Tools_Widget.extractInteger(windowSizeField, default_numNeighbors, 10, 1000);
			
			parameters.int_put(strings[0], numNeighbors);

			//-------------------------------------------------------
			// Whether or not the trace should be normalized.
			//-------------------------------------------------------
			boolean normalize = normalizeCheck.isSelected();
			
			parameters.bool_put(strings[21], normalize);
		
			//-------------------------------------------------------
			// Specify the half-width of the data extract which should
			// be used for alignment.
			//-------------------------------------------------------
			double default_halfWindow = 300.0;
			double halfWindow = Tools_Widget.extractDouble(halfWindowField, default_halfWindow, 50, 500);
			
			parameters.double_put(strings[2], halfWindow);
		
			//-------------------------------------------------------
			// Specify the maximum allowed lag
			//-------------------------------------------------------
			double default_maxLag = 50.0;
			double maxLag = Tools_Widget.extractDouble(lagField, default_maxLag, 20, 500);
			
			parameters.double_put(strings[27], maxLag);
		
			//-------------------------------------------------------
			// Set the flag controlling whether trace shifts will be
			// applied in order to align traces prior to stacking.
			//-------------------------------------------------------
			boolean applyShifts = applyShiftsBox.isSelected();
			parameters.bool_put(strings[26], applyShifts);
			
			if (fire_event)
				broadcast(this, strings[41]);
			}
		catch (Exception e)
			{
			ExceptionMonitor.add(e);
			}
		}
	
	//-------------------------------------------------------
	// Get parameters from the parameter widget, if any.
	//-------------------------------------------------------
	@Override
	public void getParametersFromWidget()
		{
		try
			{
			if (tabbedPane == null)
				return;
			
			storeParameters(false);
			}
		catch (Exception e)
			{
			ExceptionMonitor.add(e);
			}
		}

	//-------------------------------------------------------
	// Reload the custom editor widget from the parameters.
	//-------------------------------------------------------
	public void reloadEditorWidgetFromParams()
		{
		}

	
	//-------------------------------------------------------
	// ItemListener required methods
	//-------------------------------------------------------
	@Override
	public void itemStateChanged(ItemEvent evt)
		{
		try
			{
			storeParameters(true);
			}
		catch (Exception e)
			{
			ExceptionMonitor.add(e);
			}
		}

	//-------------------------------------------------------
	// ActionListener required methods
	//-------------------------------------------------------
	@Override
	public void actionPerformed(ActionEvent arg0)
		{
		try
			{
			storeParameters(true);
			}
		catch (Exception e)
			{
			ExceptionMonitor.add(e);
			}
		}

	//-------------------------------------------------------
	// Search for the best shift between the specified traces
	// within -maxLag..maxLag, and return the shift which should
	// be applied to "state" such that it matches "refState".
	//-------------------------------------------------------
	protected float findBestShift(TraceState refState, TraceState state)
		{
		try
			{
			// can't do anything if the first trace is missing
			if (!refState.interpolator.inputValid() )
				return 0.0F;
			
			// can't do anything if the second trace is missing
			if (!state.interpolator.inputValid() )
				return 0.0F;
			
			float bestShift = 0.0F;
			float bestAmp   = 0.0F;
			
			// look for all possible lags within -maxLag..maxLag
			for (float lag=-maxLag; lag<=maxLag; ++lag)
				{
				
				// sum up the products of the traces over the cross-correlation window
				float sum = 0.0F;
				for (float t = -halfWindow; t<halfWindow; t += 4.0F)
					{
					float value1 = refState.interpolator.interpolate(t);
					float value2 =    state.interpolator.interpolate(t+lag);
					
					sum += value1 * value2;
					}
				
				// if the current product is better than the best one found so far, note it
				if (sum > bestAmp)
					{
					bestShift = lag;
					bestAmp = sum;
					}
					
				}
					
			return bestShift;
			}
		catch (Exception e)
			{
			ExceptionMonitor.add(e);
			return 0.0F;
			}
		}
	
	//-------------------------------------------------------
	// Walk the entries in "states" for all the
	// traces in "ensemble"
	//-------------------------------------------------------
	protected void syncStates(Ensemble ensemble)
		{
		try
			{
			// for each trace in the input
			for (int index=0; index<ensemble.traceCount(); ++index)
				{
				// get the current trace from the ensemble
				EnsembleTrace trace = ensemble.trace(index);
				
				TraceState state = states.get(index);
				}
			}
		catch (Exception e)
			{
			ExceptionMonitor.add(e);
			}
		}

	//-------------------------------------------------------
	// Compute noise levels, gains and interpolators for the
	// current ensemble.  This is done as a separate pass prior
	// to actual stacking so that each trace has this
	// information available for its neighboring traces.
	//-------------------------------------------------------
	protected void computeTraceScales(Ensemble ensemble)
		{
		try
			{
			//-------------------------------------------------------
			// First, get the preferred shift field
			//-------------------------------------------------------
			int stdShiftIndex = -9999;
			
			// check if we are being asked to use shifts
			boolean applyShifts = parameters.bool_get(strings[17], false);
			if (applyShifts)
				{
				// run quality control, which updates the
				// information within the ensemble header.
				qualityControl.performWork(ensemble);
				
				// we can now look up the shift entry
				stdShiftIndex =
					ensemble.dictionary().getEntryIndex(
						strings[12],
						strings[36]);
				}
			
			//-------------------------------------------------------
			// Now compute scales
			//-------------------------------------------------------
			boolean useQC = parameters.bool_get(strings[14], false);
			double signalToNoise = parameters.double_get(strings[38], 0.03d);
			signalToNoise = Math.max(0.01,signalToNoise);
			signalToNoise = Math.min(1.0, signalToNoise);
			
			// get the number of neighboring samples that will be used when computing noise level
			int numNeighbors = parameters.int_get(strings[15], 20);
			numNeighbors = Math.max(5,numNeighbors);
			numNeighbors = Math.min(500,numNeighbors);
			
			// get the number of samples to be used for the
			// interpolation routine
			int halfNumSamples=1 + 2*(int)(halfWindow/sampleStep);
			
			// make sure there is a state for each trace in the input
			while (states.size() < ensemble.traceCount())
				states.add( new TraceState() );
			
			for (int index=0; index<ensemble.traceCount(); ++index)
				{
				// get the current trace from the ensemble
				EnsembleTrace trace = ensemble.trace(index);
				TraceState state = states.get(index);
				FloatArrayWrapper data = trace.data();
				
				// initialize the current trace data
				state.active = false;
				state.sampleInterval = data.getSampleInterval();
				state.firstSampleCoord = data.getFirstSampleCoord_WithShifts();
				state.noiseLevel = 1.0F;
				state.scale = 1.0F;
				state.weight = 1.0F;
				state.gain = 1.0F;
				if (state.samples == null)
					state.samples = new float[halfNumSamples];
				if (state.samples.length != halfNumSamples)
					state.samples = new float[halfNumSamples];
				
				// don't compute anything for a short trace
				if (data.length() <= 10)
					continue;

				// skip traces which are not okay
				if (!trace.traceOkay())
					continue;
				
				// indicate that the trace is currently active as part of the stack
				state.active = true;
				
				// make sure the work array holds the trace exactly
				if (workBuffer.length!=data.length())
					workBuffer = new float [data.length()];
				data.copyToArray(workBuffer);
				
				// compute the noise level, scaled by 100.
				state.noiseLevel = 100.0F * renormalizer.computeNoiseLevel(workBuffer,numNeighbors);
				
				// compute the scale from the noise level and the signal/noise setting.
				state.scale = (100.0F / ((float)signalToNoise + state.noiseLevel));

				if (applyShifts)
					{
					float shift = trace.header().getFloat(stdShiftIndex);
					state.weight = 1.0F / (0.0001F + shift*shift);
					state.gain *= state.weight;
					}
				
				if (useQC)
					state.gain *= state.scale;
				
				// apply the gain to the individual amplitudes.
				for (int k=0; k<workBuffer.length; ++k)
					workBuffer[k] = workBuffer[k] * state.gain;
				
				// prepare the interpolation routine
				state.interpolator.prepareInput(workBuffer,state.firstSampleCoord,state.sampleInterval);
				
				// define the interpolator value array, starting with sample 0
				// such that samples[0] is sample at -halfWindow.
				for (int t=0; t<halfNumSamples; ++t)
					{
					float t_coord = -halfWindow + t*sampleStep;
					state.samples[t] = state.interpolator.interpolate(t_coord);
					}
				
				
				}
			}
		catch (Exception e)
			{
			ExceptionMonitor.add(e);
			}
		
	}
	
	
	//-------------------------------------------------------
	// Replace each trace by the gain-weighted average of itself
	// and its active neighbors, optionally aligning the neighbors
	// by cross-correlation first.
	//-------------------------------------------------------
	protected void stackTraces(Ensemble ensemble)
		{
		try
			{
			//-------------------------------------------------------
			// a stack is always performed for an odd number of traces.
			// The central trace is taken as the index, and then halfNum traces
			// before and after that are included into the stack.
			//-------------------------------------------------------
			int length = parameters.int_get(strings[31], 3);
			int halfNum = length / 2;
			halfNum = Math.max(1, halfNum);
			halfNum = Math.min(10,halfNum);
			
			//-------------------------------------------------------
			// Workspace for stacked trace.
			//-------------------------------------------------------
			float [] stack = new float [10];
			
			// for each trace in the input
			for (int index=0; index<ensemble.traceCount(); ++index)
				{
				// get the current and stack traces
				TraceState state = states.get(index);
				EnsembleTrace trace = ensemble.trace(index);
				FloatArrayWrapper data = trace.data();
				
				// ignore very short traces
				if (data.length() <= 10)
					continue;
				
				// ignore the current trace if it is not active or has no valid interpolator input
				if (!state.active || !state.interpolator.inputValid() )
					continue;
				
				// eliminate any old stack, then setup a new stack (the new stack corresponds to
				// the input trace).
				if (stack.length != data.length())
					stack = new float [data.length()];
				for (int k=0; k<stack.length; ++k)
					stack[k] = 0.0F;
				
				// the coordinate of the first sample in the stack trace, and also the sample interval.
				float startCoord = data.getFirstSampleCoord_WithShifts();
				float sampleStep = data.getSampleInterval();
				
				// get and count all the traces within the stack window, and sum their gains.
				// Traces near the beginning / end of the input and traces
				// which are not active are excluded.
				int count = 0;
				float weight = 0.0F;
				for (int i2=index-halfNum; i2<=index+halfNum; ++i2)
					{
					if (i2 < 0)
						continue;
					if (i2>=ensemble.traceCount())
						continue;
					
					TraceState state2 = states.get(i2);
					if (!state2.active)
						continue;
					if (!state2.interpolator.inputValid())
						continue;
					
					// add the current "state2" to the stack
					++count;
					weight += state2.gain;
					
					// if requested, find the shift which aligns "state2" with the current trace.
					float shift = 0.0F;
					if (applyShifts)
						shift = findBestShift(state,state2);
					
					// Get the value of state2 at the coordinates of the current trace, and add to the stack.
					float coord = startCoord;
					for (int k=0; k<stack.length; ++k)
						{
						float value2 = state2.interpolator.interpolate(coord + shift);
						stack[k] += value2;
						coord += sampleStep;
						}
					
					}
				
				// only update the trace if at least two traces were included
				if (count >= 2)
					{
					// adjust the output values so that they represent the
					// weighted average of the traces that were added
					float scale = 1.0F / weight;
					for (int k=0; k<stack.length; ++k)
						stack[k] *= scale;
					
					// update the current trace with the stacked results
					data.insertArray(stack, stack.length);
					}
				
				}
			}
		catch (Exception e)
			{
			ExceptionMonitor.add(e);
			}
		
	}
	
	
	//-------------------------------------------------------
	// Main processing
	//-------------------------------------------------------
	protected void work(Ensemble ensemble) throws Exception
		{

		try
			{
			// make a note of our ensemble
			this.ensemble = ensemble;
		
			parameters.int_get(strings[35], 3);
			applyShifts = parameters.bool_get(strings[4], false);
			halfWindow = (float)parameters.double_get(strings[30], 300.0);
			maxLag   = (float)parameters.double_get(strings[33], 50.0);

			//-------------------------------------------------------
			// split the ensemble into groups
			//-------------------------------------------------------
			EnsembleGroupManager eGroupManager = new EnsembleGroupManager();
			eGroupManager.setParentEnsemble(this.ensemble);
			eGroupManager.prepareGroupsBasedOnInteger(strings[1],strings[39]);
			
			//-------------------------------------------------------
			// Process each group separately
			//-------------------------------------------------------
			for (int g=0; g<eGroupManager.groups.size(); ++g)
			{
				// get the current group, then sort it
				EnsembleGroupManager.GroupInfo gInfo = eGroupManager.groups.get(g);
				Ensemble eGroup = gInfo.ensemble;
				eGroup.sortInt(0,strings[43],strings[45],strings[43],strings[13]);
				
				// we need at least 5 traces to perform this analysis
				if (eGroup.traceCount() < 5)
					continue;
				
				// compute scale factors
				computeTraceScales(eGroup);
				
				// actually stack traces together
				stackTraces(eGroup);
			}
		} catch (Exception e)
			{
			ExceptionMonitor.add(e);
			success = false;
			errorMessage = e.getMessage();
			}
			
		
		}

	//-------------------------------------------------------
	// Return output information
	//-------------------------------------------------------
	
	public int outputCount()
		{
		return 1;
		}
	
	public boolean outputValid(int index) throws Exception
		{
		switch (index)
			{
			case 0: return ensemble != null;
			default: return false;
			}
		}
	
	public String outputName(int index) throws Exception
		{
		switch (index)
			{
			case 0: return strings[28];
			default: return strings[11];
			}
		}
	
	@Override
	public Ensemble output(int index) throws Exception
		{
		switch (index)
			{
			case 0: return ensemble;
			default: return null;
			}
		}
	
	
}
