/*
 * Runs a two-dimensional FFT filter over a time window of each trace group and writes the filtered
 * window back into the traces. work reads the window, taper, cutoff and noise settings from the
 * parameter store, splits the input ensemble into groups, sorts each group and skips groups of
 * fewer than five traces. For each remaining group, computeNoiseLevels resamples every trace's
 * window onto a fixed 4.0 step into a per-trace TraceState. The FFT wrapper then filters those
 * windows together as columns, and resampleTraces interpolates the filtered window back onto each
 * trace's own sample coordinates. The editor widgets and Swing listeners only move values between
 * the widgets and the parameter store, and output 0 hands back the ensemble given to the last work
 * call.
 */
package com.BrasaLin.Ensemble.Worker.Filter;

import com.SoldeBex.Data.ArrayRenormalization;
import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Data.Seismic.CubicTraceInterpolator;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleGroupManager;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.FFT.FFT_2D_Wrapper;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Ensemble.Worker.QC.FrequencySpikeWorker;
import com.BrasaLin.Refraction.RefractionSession;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * traceStates, okTraceCount and the window settings are shared between work and its two helpers.
 * computeNoiseLevels must therefore run for a group before its columns are filtered, and
 * resampleTraces must run after the filtered columns are copied back.
 */
public class FftNoiseFilterWorker extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener, ItemListener
{
	FrequencySpikeWorker qcWorker = new FrequencySpikeWorker();
	protected FFT_2D_Wrapper fft = new FFT_2D_Wrapper();
	protected ArrayRenormalization renormalizer = new ArrayRenormalization();
	/**
	 * Holds one entry per trace position within the group being filtered. The list only grows, so
	 * entries are reused by later groups and later calls.
	 */
	protected ArrayList<TraceState> traceStates = new ArrayList<TraceState>();
	protected Ensemble inputEnsemble = null;
	/**
	 * Scratch buffer for resampleTraces, reallocated whenever a trace's length differs from the
	 * previous trace's length.
	 */
	protected float[] resampledBuffer = null;

	protected LinearLayoutWidget editorLayout;
	protected SliderWidget taperSlider;
	protected SliderWidget cutoffSlider;
	protected JTextField noiseWindowField;
	protected JTextField thresholdField;
	protected JTextField startTimeField;
	protected JTextField windowLengthField;

	/**
	 * Scratch copy of a trace's samples. When a trace does not fit, computeNoiseLevels replaces it
	 * with a buffer 100 samples longer than that trace, so a 1500-sample trace makes it 1600 long.
	 */
	protected float[] traceBuffer = new float[20];
	/**
	 * Counts the traces in the current group that computeNoiseLevels marked valid. work filters a
	 * group only when this equals the group's trace count.
	 */
	protected int okTraceCount = 0;

	/**
	 * These starting values are overwritten from the parameters at the top of work, before
	 * computeNoiseLevels or resampleTraces reads any of them.
	 */
	double taperPercent = 0.2;
	double cutoffPercent = 0.2;
	double startTime = 0.2;
	double windowLength = 0.2;
	int windowSamples = 100;
	double noiseWindow = 0.2;
	double noiseThreshold = 0.2;

	// Text table, decoded once from packed, xor-masked blocks
	private static final String[] strings;

	/**
	 * The second block is written from the slot just after the last one the first block filled,
	 * and each block uses its own key.
	 */
	static
	{
		String[] table = new String[33];
		int count = decodeBlock(table, 0, "", 5, 98);
		decodeBlock(table, count, "", '1', 36);
		strings = table;
	}

	//###########################################################################
	//###########################################################################
	// Each piece is preceded by its length as a char; the first length is given.
	private static int decodeBlock(String[] table, int index, String block, int first_length, int key)
	{
		// pos starts one before the block, so the increment at the loop top lands on 0 the first
		// time. On later passes it steps over the length char read at the end of the previous
		// pass. For example, block "abc" + (char)2 + "de" with first_length 3 yields "abc" then
		// "de" and returns index plus 2.
		int pos = -1;
		int length = first_length;

		while(true)
		{
			pos++;
			// A piece that would run past the block end stops decoding. Every remaining slot of
			// the table is set to an empty string, and the index of the first unfilled slot is
			// returned.
			if(pos + length > block.length()) { java.util.Arrays.fill(table, index, table.length, ""); return index; }
			table[index++] = decodePiece(block.substring(pos, pos + length), key);
			pos += length;

			// When a piece ends exactly at the block end, the next free slot is returned, which
			// the static block uses as the start of the next block.
			if(pos>=block.length()) return index;

			length = block.charAt(pos);
		}
	}//end decodeBlock

	//###########################################################################
	//###########################################################################
	private static String decodePiece(String piece, int key)
	{
		int[] masks = {34, 105, 80, 80, 72, 11, 89};
		char[] chars = piece.toCharArray();

		for(int i=0; i<chars.length; i++)
		{
			// Each char is XORed with the block key combined with a seven-entry mask cycled by
			// position. The result is interned so equal texts share one instance.
			chars[i] = (char)(chars[i] ^ (key ^ masks[i % 7]));
		}

		return new String(chars).intern();
	}//end decodePiece

	//###########################################################################
	//###########################################################################
	protected class TraceState
	{
		/**
		 * Set to true only by computeNoiseLevels, for traces longer than 10 samples that report
		 * traceOkay.
		 */
		public boolean valid = false;
		public float sampleInterval;
		public float firstSampleCoord;
		/**
		 * Holds the result of renormalizer.computeNoiseLevel over the resampled window, and stays
		 * 1.0 for skipped traces.
		 */
		public float noiseLevel;
		public float minGain;
		public float maxGain = 1.0f;
		public float outputGain = 1.0f;
		/**
		 * Prepared first with the raw trace in computeNoiseLevels and then with the filtered
		 * window in resampleTraces, so its input changes between the two steps.
		 */
		public CubicTraceInterpolator interpolator = new CubicTraceInterpolator();
		/**
		 * Holds the window sampled at startTime + 4.0*i, windowSamples long. It contains the raw
		 * window first and the FFT-filtered window after work copies the columns back.
		 */
		public float[] resampled;

		/**
		 * Reads the abort message once and clears the session status text when one is set.
		 */
		protected TraceState()
		{
			String abort_string = AbortState.message();

			if(abort_string!=null)
			{
				RefractionSession.setStatusText("");
			}
		}

	}//end of TraceState

	//###########################################################################
	//###########################################################################
	public FftNoiseFilterWorker()
	{
		// Any failure while filling the descriptive fields is logged, and the worker is still
		// constructed.
		try
		{
			enabled = true;
			category = strings[8];
			workerName = strings[27];
			workerDescription = strings[1];
			enabled = true;
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}

	}//end constructor

	//###########################################################################
	//###########################################################################
	public String uniqueID()
	{
		return strings[21];
	}//end uniqueID

	//###########################################################################
	//###########################################################################
	public void reloadEditorWidgetFromParams()
	{

	}//end reloadEditorWidgetFromParams

	//###########################################################################
	//###########################################################################
	public void handleParameterWidgetChanged(Object source_widget)
	{
		try
		{
			// Every slider change is saved with a broadcast so listeners see the new settings at
			// once.
			saveParameters(true);
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}

	}//end handleParameterWidgetChanged

	//###########################################################################
	//###########################################################################
	public void getParametersFromWidget()
	{
		try
		{
			// saveParameters reads the sliders and fields directly, so there is nothing to read
			// before editorWidget has built them.
			if(editorLayout==null) return;
			saveParameters(false);
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}

	}//end getParametersFromWidget

	//###########################################################################
	//###########################################################################
	public boolean hasEditorWidget()
	{
		return true;

	}//end hasEditorWidget

	//###########################################################################
	//###########################################################################
	public JComponent editorWidget() throws Exception
	{
		try
		{
			// The editor is built once, and the same layout is returned on every later call.
			if(editorLayout==null)
			{
				editorLayout = LinearLayoutWidget.vert(0, null);

				RefractionSession session = RefractionSession.getInstance();
				session.initialize();

				// FFT parameters
				{

					String s = strings[28];
					JLabel label = new JLabel(s);
					label.setForeground(Color.blue);
					label.setBorder(BorderFactory.createRaisedBevelBorder());
					editorLayout.addComponent(label, 0);

					// Sliders run from 1 to 99 and the stored value is cast to int, so 20.7 shows
					// as 20. work multiplies the saved value by 0.01, turning 20 into the fraction
					// 0.2.
					int startValue = (int)parameters.double_get(strings[19], 20.0);
					taperSlider = new SliderWidget(this, null, strings[31], 0, startValue, 1.0, 99.0);
					taperSlider.setRangeLocked(true);
					Tools_FontChanger.changeSizeOfFont(taperSlider, 0, null, true);
					editorLayout.addComponent(taperSlider, 0);

					startValue = (int)parameters.double_get(strings[10], 20.0);
					cutoffSlider = new SliderWidget(this, null, strings[14], 0, startValue, 1.0, 99.0);
					cutoffSlider.setRangeLocked(true);
					Tools_FontChanger.changeSizeOfFont(cutoffSlider, 0, null, true);
					editorLayout.addComponent(cutoffSlider, 0);

					GridLayoutWidget grid = editorLayout.createGridLayoutWidget(3,0);
					int y = 0;

					// The start time, window length and noise window fields start from stored
					// values read with the same three numbers that saveParameters and work use for
					// those settings, for example -300 with -2000 and 0 for the start time.
					double value = parameters.double_get_range(strings[4], -300.0, -2000.0, 0.0);
					startTimeField = new JTextField(Double.toString(value));
					startTimeField.addActionListener(this);
					grid.addComponent(new JLabel(strings[15]), y, 0);
					grid.addComponent(startTimeField, y++, 1, 0.0, 10.0, 1, 1);

					value = parameters.double_get_range(strings[11], 500.0, 200.0, 2000.0);
					windowLengthField = new JTextField(Double.toString(value));
					windowLengthField.addActionListener(this);
					grid.addComponent(new JLabel(strings[32]), y, 0);
					grid.addComponent(windowLengthField, y++, 1, 0.0, 10.0, 1, 1);

					value = parameters.double_get_range(strings[16], 200.0, 50.0, 2000.0);
					noiseWindowField = new JTextField(Double.toString(value));
					noiseWindowField.addActionListener(this);
					grid.addComponent(new JLabel(strings[6]), y, 0);
					grid.addComponent(noiseWindowField, y++, 1, 0.0, 10.0, 1, 1);

					value = parameters.double_get_range(strings[18], 0.7, 0.01, 0.99);
					thresholdField = new JTextField(Double.toString(value));
					thresholdField.addActionListener(this);
					grid.addComponent(new JLabel(strings[20]), y, 0);
					grid.addComponent(thresholdField, y++, 1, 0.0, 10.0, 1, 1);
				}

				editorLayout.addStretch(10);
			}

			return editorLayout;
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
			// The failure is logged and then rethrown to the caller.
			throw e;
		}

	}//end editorWidget

	//###########################################################################
	//###########################################################################
	protected void saveParameters(boolean should_broadcast)
	{
		try
		{
			double value;

			// Settings are read from the widgets in a fixed order, and each is written under its
			// own key. If one widget read throws, the error is logged, and the later writes and
			// the broadcast are skipped.
			value = (cutoffSlider.getDoubleValue());
			parameters.double_put(strings[22], value);

			value = (taperSlider.getDoubleValue());
			parameters.double_put(strings[7], value);

			value = Tools_Widget.extractDouble(startTimeField, -300.0, -2000.0, 0.0);
			parameters.double_put(strings[12], value);

			value = Tools_Widget.extractDouble(windowLengthField, 500.0, 200.0, 2000.0);
			parameters.double_put(strings[9], value);

			value = Tools_Widget.extractDouble(noiseWindowField, 200.0, 50.0, 2000.0);
			parameters.double_put(strings[5], value);

			value = Tools_Widget.extractDouble(thresholdField, 0.2, 0.01, 0.99);
			parameters.double_put(strings[2], value);

			// Only listener-driven saves broadcast; getParametersFromWidget saves silently.
			if(should_broadcast)
			{
				broadcast(this, strings[17]);
			}
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}

	}//end saveParameters

	//###########################################################################
	//###########################################################################
	public String getColumnName()
	{
		try
		{
			// The column name is a fixed label followed by a stored string parameter, and any
			// failure gives an empty name.
			return strings[13] + parameters.string_get(strings[24], "");
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
			return "";
		}
	}//end getColumnName

	//###########################################################################
	//###########################################################################
	public void itemStateChanged(ItemEvent e)
	{
		try
		{
			// Item events save and broadcast the same way as slider changes.
			saveParameters(true);
		}
		catch(Exception ee)
		{
			ExceptionMonitor.add(ee);
		}
	}//end itemStateChanged

	//###########################################################################
	//###########################################################################
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			// Pressing Enter in any of the four text fields lands here, because editorWidget
			// registered this worker as their action listener.
			saveParameters(true);
		}
		catch(Exception ee)
		{
			ExceptionMonitor.add(ee);
		}
	}//end actionPerformed

	//###########################################################################
	//###########################################################################
	protected void resampleTraces(Ensemble input_ensemble)
	{
		// The abort message is read once here, so the checks inside the loops only see an abort
		// that was set before this call.
		String abort_string = AbortState.message();

		try
		{
			for(int t=0; t<input_ensemble.traceCount(); t++)
			{
				EnsembleTrace trace = input_ensemble.trace(t);
				// Trace t uses the state at the same index that computeNoiseLevels filled for this
				// group.
				TraceState state = traceStates.get(t);
				FloatArrayWrapper trace_data = trace.data();

				if(abort_string!=null) return;

				float data[];

				if(resampledBuffer==null)
				{
					resampledBuffer = new float[trace_data.length()];
				}

				if(resampledBuffer.length!=trace_data.length())
				{
					resampledBuffer = new float[trace_data.length()];
				}

				data = resampledBuffer;
				trace_data.copyToArray(data);

				// the filtered window is sampled every 4.0 from the start time
				state.interpolator.prepareInput(state.resampled, (float)startTime, 4.0f);

				for(int i=0; i<trace_data.length(); i++)
				{
					if(abort_string!=null) return;

					// Each output sample is read from the filtered window at the trace's own
					// coordinate. For example, first coordinate -100 and interval 2 put sample 50
					// at coordinate 0, which lies 75 steps into a window starting at -300.
					float coord = state.firstSampleCoord + i * state.sampleInterval;
					data[i] = state.interpolator.interpolate(coord);
				}

				// The whole buffer is written back into the trace, replacing its samples.
				trace_data.insertArray(data, data.length);
			}
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}//end resampleTraces

	//###########################################################################
	//###########################################################################
	protected void computeNoiseLevels(Ensemble input_ensemble)
	{
		String abort_string = AbortState.message();

		try
		{
			while(traceStates.size()<input_ensemble.traceCount())
			{
				traceStates.add(new TraceState());

				if(abort_string!=null) return;
			}

			// Converts the noise window to samples of the 4.0 step, rounded to the nearest whole
			// sample: 200 gives 50 and 202 gives 51.
			int noise_samples = (int)(0.5 + noiseWindow / 4.0);
			okTraceCount = 0;

			for(int t=0; t<input_ensemble.traceCount(); t++)
			{
				EnsembleTrace trace = input_ensemble.trace(t);
				TraceState state = traceStates.get(t);
				FloatArrayWrapper trace_data = trace.data();

				// Every state is reset before the checks, so a trace skipped below keeps valid
				// false and gains of 1 rather than values from an earlier group.
				state.valid = false;
				state.sampleInterval = trace_data.getSampleInterval();
				state.firstSampleCoord = trace_data.getFirstSampleCoord_WithShifts();
				state.noiseLevel = 1.0f;
				state.minGain = 1.0f;
				state.maxGain = 1.0f;
				state.outputGain = 1.0f;

				if(abort_string!=null) return;

				// The window buffer is kept when its length already matches windowSamples and
				// replaced otherwise.
				if(state.resampled==null)
				{
					state.resampled = new float[windowSamples];
				}

				if(state.resampled.length!=windowSamples)
				{
					state.resampled = new float[windowSamples];
				}

				// Traces of 10 samples or fewer, and traces failing traceOkay, are left invalid
				// and do not count towards okTraceCount, which keeps their whole group from being
				// filtered.
				if(trace_data.length()<=10)
				{
					continue;
				}

				if(trace.traceOkay()==false)
				{
					continue;
				}

				okTraceCount++;
				state.valid = true;

				if(traceBuffer.length<=trace_data.length())
				{
					traceBuffer = new float[100+trace_data.length()];
				}

				trace_data.copyToArray(traceBuffer);

				// The interpolator works on the trace's own coordinates with shifts included, so
				// the window is cut at the same times for every trace whatever its sampling.
				state.interpolator.prepareInput(traceBuffer, state.firstSampleCoord, state.sampleInterval);

				for(int i=0; i<windowSamples; i++)
				{
					if(abort_string!=null) return;

					// With startTime -300 and windowSamples 125, the window covers -300 to 196 in
					// steps of 4.
					float coord = (float)(startTime + i * 4.0f);
					state.resampled[i] = state.interpolator.interpolate(coord);
				}

				// This level is compared with noiseThreshold right below to decide whether the
				// window is zeroed.
				state.noiseLevel = renormalizer.computeNoiseLevel(state.resampled, noise_samples);

				// too noisy: the trace contributes nothing to the filter
				if(state.noiseLevel>noiseThreshold)
				{
					for(int i=0; i<windowSamples; i++)
					{
						if(abort_string!=null) return;

						state.resampled[i] = 0.0f;
					}
				}
			}
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}

	}//end computeNoiseLevels

	//###########################################################################
	//###########################################################################
	protected void work(Ensemble input_ensemble) throws Exception
	{
		// As in the helpers, the abort message is read only once, on entry.
		String abort_string = AbortState.message();

		try
		{
			inputEnsemble = input_ensemble;

			// Slider percentages become fractions, so 20 gives 0.2. windowSamples is the window
			// length in 4.0 steps rounded to the nearest sample, so 500 gives 125.
			taperPercent    = 0.01 * parameters.double_get(strings[7], 20.0);
			cutoffPercent   = 0.01 * parameters.double_get(strings[22], 35.0);
			startTime       = parameters.double_get_range(strings[12], -300.0, -2000.0, 0.0);
			windowLength    = parameters.double_get_range(strings[9], 500.0, 200.0, 2000.0);
			windowSamples   = (int)(0.5 + windowLength / 4.0);
			noiseWindow     = parameters.double_get_range(strings[5], 200.0, 50.0, 2000.0);
			noiseThreshold  = parameters.double_get_range(strings[2], 0.2, 0.01, 0.99);

			EnsembleGroupManager group_manager = new EnsembleGroupManager();
			group_manager.setParentEnsemble(inputEnsemble);
			// Traces are grouped by an integer header value, and each group is filtered on its
			// own.
			group_manager.prepareGroupsBasedOnInteger(strings[29], strings[3]);

			for(int group_i=0; group_i<group_manager.groups.size(); group_i++)
			{
				Ensemble group_ensemble = group_manager.groups.get(group_i).ensemble;

				// Sorting fixes the trace order, which becomes the column order of the 2D FFT, so
				// neighbouring columns are neighbouring traces after the sort.
				group_ensemble.sortInt(0, strings[23], strings[26], strings[23], strings[30]);

				if(abort_string!=null) return;

				// Groups of fewer than five traces are left unfiltered.
				if(group_ensemble.traceCount()<5)
				{
					continue;
				}

				computeNoiseLevels(group_ensemble);

				// A fresh FFT wrapper is created for each group and sized windowSamples by trace
				// count.
				FFT_2D_Wrapper fft = new FFT_2D_Wrapper();

				// Filtering happens only when every trace in the group is valid, so column i is
				// always trace i and its state.
				if(okTraceCount==group_ensemble.traceCount())
				{
					fft.setExternalDimensions(windowSamples, okTraceCount);

					for(int i=0; i<okTraceCount; i++)
					{
						fft.insertColumn_Float(i, traceStates.get(i).resampled);

						if(abort_string!=null) return;
					}

					// Runs a forward transform, then the filter with the cutoff and taper
					// fractions, then the inverse transform. The filtered columns then replace the
					// windows in the trace states before resampleTraces reads them.
					fft.forward();
					fft.filter(cutoffPercent, taperPercent);
					fft.inverse();

					for(int i=0; i<okTraceCount; i++)
					{
						fft.getColumn_Float(i, traceStates.get(i).resampled);

						if(abort_string!=null) return;
					}

					resampleTraces(group_ensemble);
				}
			}
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
			// Failures are logged and reported through success and errorMessage instead of being
			// thrown.
			success = false;
			errorMessage = e.getMessage();
		}

	}//end work

	//#############################################################################################
	//#############################################################################################
	public int outputCount()
	{
		return 1;
	}//end outputCount

	//#############################################################################################
	//#############################################################################################
	public boolean outputValid(int which_output) throws Exception
	{
		try
		{
			// Only output 0 exists, and it is valid once work has stored an ensemble.
			if(which_output!=0) return false;
			return inputEnsemble!=null;
		}
		catch(Exception e)
		{
			throw wrapException(e);
		}
	}//end outputValid

	//#############################################################################################
	//#############################################################################################
	public String outputName(int which_output) throws Exception
	{
		try
		{
			if(which_output==0)
			{
				return strings[25];
			}
		}
		catch(Exception e)
		{
			throw wrapException(e);
		}

		// Any other index falls through to a fixed default name.
		return strings[0];

	}//end outputName

	//#############################################################################################
	//#############################################################################################
	public Ensemble output(int which_output) throws Exception
	{
		try
		{
			if(which_output==0)
			{
				// Returns the same ensemble object that was given to work.
				return inputEnsemble;
			}
		}
		catch(Exception e)
		{
			throw wrapException(e);
		}

		// Other indexes have no output.
		return null;

	}//end output

	//#############################################################################################
	//#############################################################################################
	private static Exception wrapException(Exception e)
	{
		// The exception is returned unchanged, so callers rethrow the original.
		return e;
	}//end wrapException

}//end FftNoiseFilterWorker

//###################################################################################################
//###################################################################################################
//###################################################################################################
//###################################################################################################
