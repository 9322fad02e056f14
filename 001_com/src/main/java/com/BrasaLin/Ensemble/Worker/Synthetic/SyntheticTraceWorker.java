/*
 * Generates synthetic sample data for every trace of an input ensemble and returns that same
 * ensemble as its single output. A lazily built editor widget holds text fields, a mode selector
 * and two combo boxes. putParameters copies the widget's values into the inherited parameters
 * store, and work later reads them back from that store. work first writes two averaged header
 * values into each trace. It then picks a per-trace value by mode (a linear ramp over the first
 * range for mode 1, over the second range for mode 2, otherwise the stored parameter) and fills
 * the trace with a damped cosine pulse plus random noise.
 */
package com.BrasaLin.Ensemble.Worker.Synthetic;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.AppType;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Shared.Range_Double;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Math.MathTools;
import com.BrasaLin.Refraction.ModelNameChecker;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.Shared.DirectionSelectWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * Listens to its own mode selector and combo boxes (GenericObjectListener), to Enter in its text
 * fields (ActionListener), and to application-wide messages (Messenger) so the combo choices stay
 * current.
 */
public class SyntheticTraceWorker extends EnsembleWorker_Base implements GenericObjectListener.Listener, ActionListener, Messenger.Listener
{

// ---- Global Variables ----------------------------
	protected Ensemble ensemble = null;
	/**
	 * Stays null until editorWidget first runs, so it also tells putParameters and
	 * refreshComboLists whether the fields and combos exist yet.
	 */
	protected LinearLayoutWidget layoutWidget = null;

	/**
	 * Index 0 enables only the fixed range field, 1 enables the mode-1 fields, 2 enables the
	 * mode-2 fields, and both 1 and 2 enable the angle limit field.
	 */
	protected DirectionSelectWidget modeSelector;
	protected JTextField mode1MinField;
	protected JTextField mode1MaxField;
	protected JTextField mode2MinField;
	protected JTextField mode2MaxField;
	protected JTextField angleLimitField;
	protected JTextField spanField;
	protected JTextField fixedRangeField;

	protected ComboStringListWrapper primaryCombo;
	protected ComboStringListWrapper secondaryCombo;

	// simulation parameters:
	protected JTextField maxOffsetField;
	protected JTextField offsetStepField;

	// input ensemble range definitions:
	protected Range_Double firstRange = null;
	/**
	 * Both ranges are fetched from ModelNameChecker on the first work call and cached; later calls
	 * reuse them.
	 */
	protected Range_Double secondRange = null;

	protected MathTools generator = new MathTools();

	/**
	 * Filled once by the static block below; its entries serve as parameter keys, labels and names
	 * throughout the class.
	 */
	private static final String[] strings;

	// decodes the packed string table
	static
	{
		String[] decoded = new String[63];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = '\f';
		int pos = -1;
		int key = 16;
		boolean lastBlock = false;
		while (true)
		{
			pos++;
			// When the next chunk would run past the end of the packed text, every slot not yet
			// filled gets an empty string, so no entry is ever left null.
			if (pos + chunkLength > packed.length()) { java.util.Arrays.fill(decoded, count, decoded.length, ""); break; }
			char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
			for (int k = 0; k < chars.length; k++)
			{
				int mask;
				// Each character is XORed with the block key combined with one of seven masks,
				// chosen by the character's position modulo 7.
				switch (k % 7)
				{
					case 0:
						mask = 22;
						break;
					case 1:
						mask = 74;
						break;
					case 2:
						mask = 25;
						break;
					case 3:
						mask = 19;
						break;
					case 4:
						mask = 120;
						break;
					case 5:
						mask = 87;
						break;
					default:
						mask = 23;
						break;
				}
				chars[k] = (char) (chars[k] ^ (key ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			// The character right after a chunk gives the next chunk's length. When the text is
			// used up, a second block with its own key runs once, and lastBlock stops the loop
			// after it.
			if ((pos += chunkLength) < packedLength)
			{
				chunkLength = packed.charAt(pos);
				continue;
			}
			if (lastBlock)
			{
				break;
			}
			packed = "";
			packedLength = "".length();
			chunkLength = '\t';
			pos = -1;
			key = 18;
			lastBlock = true;
		}
		strings = decoded;
	}



// ********* start of public methods *********

	/**
	 * constructor
	 */
	public SyntheticTraceWorker()
	{
		try
		{
			// A failure here is recorded in ExceptionMonitor and leaves the inherited category,
			// name and description as they were.
			category = strings[44];
			workerName = strings[21];
			workerDescription = strings[29];
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public String uniqueID()
	{
		return strings[45];
	}

	/************************************** handleMessenger **************************************************/

	public void handleMessenger(Messenger.Message reason, Object obj1, Object obj2)
	{
		try
		{
			// The combo choices come from ModelNameChecker, so they are reloaded whenever columns
			// or the project version change.
			if (reason == Messenger.Message.ColumnsModified || reason == Messenger.Message.ProjectVersionChanged)
			{
				refreshComboLists();
			}
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public void handleGenericObjectListener(Object sender, Object extraB)
	{
		try
		{
			// Stores and broadcasts every field first; the two combo names are then written again
			// before a second, separate broadcast.
			putParameters(true); // update params based on combo boxes

			String primaryName = primaryCombo.getSelectedString();
			String secondaryName = secondaryCombo.getSelectedString();
			int mode = modeSelector.selectedIndex();

			// Keeps field enabling in step with the selected mode, using the same rule
			// editorWidget applies when it builds the fields.
			mode1MinField.setEnabled(mode == 1);
			mode1MaxField.setEnabled(mode == 1);
			mode2MaxField.setEnabled(mode == 2);
			mode2MinField.setEnabled(mode == 2);
			angleLimitField.setEnabled(mode == 1 || mode == 2);
			fixedRangeField.setEnabled(mode == 0);

			parameters.string_put(strings[60], primaryName);
			parameters.string_put(strings[26], secondaryName);

			broadcast(this, strings[58]);
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	protected void refreshComboLists()
	{
		try
		{
			// The session is refreshed before the early return, so this happens even when the
			// widget does not exist yet.
			RefractionSession.refresh();

			if (layoutWidget == null)
			{
				return;
			}

			// PRI dict. names:
			ArrayList<String> valNames = null;
			// The primary list is filled, and sorted, only for a refraction application. The
			// secondary list takes every known name in the order returned.
			if (AppType.isRefraction())
			{
				valNames = ModelNameChecker.getNames(strings[57]);
			}
			java.util.Collections.sort(valNames);
			primaryCombo.setStringArray(valNames);

			// SEC dict. names:
			valNames = ModelNameChecker.getAllNames();
			secondaryCombo.setStringArray(valNames);
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/************************************** actionPerformed **************************************************/

	@Override
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			// Pressing Enter in any text field stores all values and broadcasts the change.
			putParameters(true);
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

// ******** following method overrides method in parent ********************

	@Override
	public void getParametersFromWidget()
	{
		try
		{
			// The same store as putParameters, but with no broadcast.
			putParameters(false);
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * Writes the mode index, both combo names and each text field parsed by
	 * Tools_Widget.extractDouble. Exceptions end up in ExceptionMonitor and are not passed to the
	 * caller.
	 */
	public void putParameters(boolean broadcastIfChanged)
	{
		try
		{
			if (layoutWidget == null)
			{
				return;
			}

			String primaryName = primaryCombo.getSelectedString();
			String secondaryName = secondaryCombo.getSelectedString();
			try
			{
				parameters.int_put(strings[32], modeSelector.selectedIndex());
				parameters.string_put(strings[60], primaryName);
				parameters.string_put(strings[26], secondaryName);
				parameters.double_put(strings[8], Tools_Widget.extractDouble(mode2MinField, 500.0, 200.0, 1000.0));
				parameters.double_put(strings[30], Tools_Widget.extractDouble(mode2MaxField, 500.0, 200.0, 3000.0));
				parameters.double_put(strings[61], Tools_Widget.extractDouble(mode1MinField, 500.0, 200.0, 1000.0));
				parameters.double_put(strings[15], Tools_Widget.extractDouble(mode1MaxField, 500.0, 200.0, 3000.0));
				parameters.double_put(strings[17], Tools_Widget.extractDouble(angleLimitField, 50.0, 5.0, 90.0));
				parameters.double_put(strings[46], Tools_Widget.extractDouble(fixedRangeField, 500.0, 200.0, 1000.0));
				parameters.double_put(strings[16], Tools_Widget.extractDouble(spanField, 1000.0, 1000.0, 3000.0));

				parameters.double_put(strings[3], Tools_Widget.extractDouble(maxOffsetField, 5000.0, 1000.0, 30000.0));
				parameters.double_put(strings[1], Tools_Widget.extractDouble(offsetStepField, 10.0, 0.0, 100.0));

				// Broadcasts only when asked to, so internal refreshes stay silent.
				if (broadcastIfChanged)
				{
					broadcast(this, strings[4]);
				}
			}
			catch(Exception e)
			{
				throw wrapException(e);
			}
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public boolean hasEditorWidget()
	{
		return true;
	}

	@Override
	public JComponent editorWidget() throws Exception
	{
		try
		{
			// Built only once; every later call returns the same widget and its existing
			// listeners.
			if (layoutWidget == null)
			{
				layoutWidget = LinearLayoutWidget.vert(3, null);

				double spanValue = parameters.double_get(strings[16], 1000.0);
				spanField = new JTextField(Double.toString(spanValue));
				spanField.addActionListener(this);
				layoutWidget.addHorzPair(new JLabel(strings[42]), 0, spanField, 10);

				// mode:
				int mode = parameters.int_get(strings[32], 0);
				// The mode is read back after setSelectedIndex, so the field enabling below uses
				// the index the selector actually holds.
				modeSelector = new DirectionSelectWidget(LinearLayoutWidget.Direction.Horizontal, strings[28], strings[12], strings[10], strings[41]);
				modeSelector.setSelectedIndex(mode);
				layoutWidget.addComponent(modeSelector, 0);
				modeSelector.listener().addListener(this);
				mode = modeSelector.selectedIndex();

				GridLayoutWidget grid = layoutWidget.createGridLayoutWidget(0, 0);
				int row = 0;

				double value = parameters.double_get(strings[61], 500.0);
				mode1MinField = new JTextField(Double.toString(value));
				mode1MinField.addActionListener(this);
				mode1MinField.setEnabled(mode == 1);

				value = parameters.double_get(strings[15], 500.0);
				mode1MaxField = new JTextField(Double.toString(value));
				mode1MaxField.addActionListener(this);
				mode1MaxField.setEnabled(mode == 1);

				value = parameters.double_get(strings[30], 500.0);
				mode2MaxField = new JTextField(Double.toString(value));
				mode2MaxField.addActionListener(this);
				mode2MaxField.setEnabled(mode == 2);

				value = parameters.double_get(strings[8], 500.0);
				mode2MinField = new JTextField(Double.toString(value));
				mode2MinField.addActionListener(this);
				mode2MinField.setEnabled(mode == 2);

				value = parameters.double_get(strings[17], 50.0);
				angleLimitField = new JTextField(Double.toString(value));
				angleLimitField.addActionListener(this);
				angleLimitField.setEnabled(mode == 1 || mode == 2);

				grid.addSimple(row++, new JLabel(strings[5]), mode1MinField);
				grid.addSimple(row++, new JLabel(strings[9]), mode1MaxField);
				grid.addSimple(row++, new JLabel(strings[49]), mode2MaxField);
				grid.addSimple(row++, new JLabel(strings[0]), mode2MinField);
				grid.addSimple(row++, new JLabel(strings[50]), angleLimitField);

				value = parameters.double_get(strings[46], 500.0);
				fixedRangeField = new JTextField(Double.toString(value));
				fixedRangeField.addActionListener(this);
				fixedRangeField.setEnabled(mode == 0);

				grid.addSimple(row++, new JLabel(strings[40]), fixedRangeField);

				// Only the preferred selections are set here; the lists themselves are filled
				// later by refreshComboLists.
				String primaryPreferred = parameters.string_get(strings[60], strings[43]);
				String secondaryPreferred = parameters.string_get(strings[26], strings[43]);

				primaryCombo = new ComboStringListWrapper();
				primaryCombo.listener().addListener(this);
				primaryCombo.setPreferredSelected(primaryPreferred);

				secondaryCombo = new ComboStringListWrapper();
				secondaryCombo.listener().addListener(this);
				secondaryCombo.setPreferredSelected(secondaryPreferred);

				grid.addSimple(row++, new JLabel(strings[62]), primaryCombo);
				grid.addSimple(row++, new JLabel(strings[52]), secondaryCombo);

				double maxOffsetValue = parameters.double_get(strings[3], 5000.0);
				double offsetStepValue = parameters.double_get(strings[1], 0.0);
				maxOffsetField = new JTextField(Double.toString(maxOffsetValue));
				offsetStepField = new JTextField(Double.toString(offsetStepValue));
				maxOffsetField.addActionListener(this);
				offsetStepField.addActionListener(this);

				grid.addSimple(row++, new JLabel(strings[23]), maxOffsetField);
				grid.addSimple(row++, new JLabel(strings[11]), offsetStepField);

				// Has to run after both combos exist and layoutWidget is assigned, otherwise
				// refreshComboLists would return early or fail.
				refreshComboLists();
				layoutWidget.addStretch(10);

				Tools_FontChanger.changeSizeOfFont(layoutWidget, -2, null, true);

				// Registers for application messages so that later column or project changes
				// reload the combo lists.
				Messenger.singleton().addListener(this);

				// Stores the initial widget values into parameters without broadcasting.
				getParametersFromWidget();
			}

			return layoutWidget;
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	public void reloadEditorWidgetFromParams()
	{
	}

	/************************************** work **************************************************/

	protected void work(Ensemble inputEnsemble) throws Exception
	{
		try
		{
			ensemble = inputEnsemble;
			// An empty ensemble is still stored, so output(0) is valid but the ensemble is left
			// untouched.
			if (inputEnsemble.traceCount() < 1)
			{
				return;
			}

			putParameters(false);

			try
			{
				if (firstRange == null)
				{
					firstRange = ModelNameChecker.getRange(strings[7], true, true);
				}
			}
			catch(Exception e)
			{
				throw wrapException(e);
			}

			try
			{
				if (secondRange == null)
				{
					secondRange = ModelNameChecker.getRange(strings[2], true, true);
				}
			}
			catch(Exception e)
			{
				throw wrapException(e);
			}

			int mode = parameters.int_get(strings[18], 0);
			double value2 = parameters.double_get(strings[53], 500.0);
			double value1 = parameters.double_get(strings[38], 500.0);
			double lo_out = parameters.double_get(strings[51], 500.0);
			double hi_out = parameters.double_get(strings[54], 500.0);
			double angleLimit = parameters.double_get(strings[34], 50.0);
			// Converts a percentage to a fraction and clamps it to [0.1, 0.9]; for example, 50
			// becomes 0.5 and 200 becomes 0.9.
			angleLimit = Math.max(0.1, 0.01 * angleLimit);
			angleLimit = Math.min(angleLimit, 0.9);
			double range = firstRange.range();
			double newRange = angleLimit * range;
			range = range - newRange;
			// Half of the excluded part of the range trims each end. For a range from 0 to 1000 at
			// 0.5: newRange is 500, the remainder 500 halves to 250, giving lo_in 250 and hi_in
			// 750.
			range = 0.5 * range;
			double lo_in = firstRange.rangeMin() + range;
			double hi_in = firstRange.rangeMax() - range;
			double slope = (hi_out - lo_out) / (hi_in - lo_in);
			// Chosen so that slope * lo_in + InterceptA equals lo_out, which makes the ramp meet
			// the flat part below it.
			double InterceptA = lo_out - slope * lo_in;
			double InterceptB = 0.0;
			double lo_in2 = 0.0;
			double hi_in2 = 0.0;
			// Mode 2 overwrites slope with its own value and pairs it with InterceptB. Mode 1
			// therefore sees the first slope only because the two modes exclude each other.
			if (mode == 2)
			{
				range = secondRange.range();
				newRange = angleLimit * range;
				range = range - newRange;
				range = 0.5 * range;
				lo_in2 = secondRange.rangeMin() + range;
				hi_in2 = secondRange.rangeMax() - range;
				slope = (value2 - value1) / (hi_in2 - lo_in2);
				InterceptB = value1 - slope * lo_in2;
			}

			// Header entry indexes are looked up once, before the per-trace loops.
			int header_entry_index_MID_DISTANCE = ensemble.dictionary().getEntryIndex(strings[59], strings[39]);
			int header_entry_index_MID_CMP_X = ensemble.dictionary().getEntryIndex(strings[27], strings[55]);
			int header_entry_index_SRC_X1 = ensemble.dictionary().getEntryIndex(strings[6], strings[25]);
			int header_entry_index_SRC_X2 = ensemble.dictionary().getEntryIndex(strings[13], strings[33]);
			int header_entry_index_SRC_Y1 = ensemble.dictionary().getEntryIndex(strings[19], strings[25]);
			int header_entry_index_SRC_Y2 = ensemble.dictionary().getEntryIndex(strings[22], strings[33]);

			for (int i = 0; i < inputEnsemble.traceCount(); i++)
			{
				EnsembleTrace trace = inputEnsemble.trace(i);

				// First pass: each trace gets two averages of header values, which the second pass
				// reads back as its position for modes 1 and 2.
				double srcX2 = trace.header().getDouble(header_entry_index_SRC_X2);
				double srcY2 = trace.header().getDouble(header_entry_index_SRC_Y2);
				double srcX = 0.5 * (srcX2 + srcY2);
				trace.header().putDouble(header_entry_index_MID_CMP_X, srcX);

				double srcX1 = trace.header().getDouble(header_entry_index_SRC_X1);
				double srcY1 = trace.header().getDouble(header_entry_index_SRC_Y1);
				double midDistance = 0.5 * (srcX1 + srcY1);
				try
				{
					trace.header().putDouble(header_entry_index_MID_DISTANCE, midDistance);
				}
				catch(Exception e)
				{
					throw wrapException(e);
				}
			}

			double spac2 = parameters.double_get(strings[24], 1000.0);
			double velo = parameters.double_get(strings[37], 500.0);
			double samp_interval = 4.0;
			// The rounded sample count; for example, 1000 at 4 per sample gives 250 samples.
			int num_samples = (int) (0.5 + spac2 / samp_interval);

			double hmax = parameters.double_get(strings[36], 5000.0);
			double slope_moveout_factor = parameters.double_get(strings[47], 0.0);
			// Dividing by hmax squared makes the moveout equal the stored factor at offset hmax.
			// For example, a factor of 10 with hmax 5000 gives 2.5 at offset 2500.
			slope_moveout_factor = slope_moveout_factor / (hmax * hmax);

			String val0_name = parameters.string_get(strings[31], "");
			String val1_name = parameters.string_get(strings[20], strings[48]);

			// One array is reused for every trace, and each element is reset to zero inside the
			// sample loop.
			float[] samples = new float[num_samples];
			int tIndexSrc1Source = ensemble.dictionary().getEntryIndex(strings[22], val0_name);
			int tIndexSrc1Receiver = ensemble.dictionary().getEntryIndex(strings[13], val0_name);
			int tIndexSrc2Receiver = ensemble.dictionary().getEntryIndex(strings[22], val1_name);
			int tIndexSrc2Source = ensemble.dictionary().getEntryIndex(strings[13], val1_name);
			int offsetIndex = ensemble.dictionary().getEntryIndex(strings[27], strings[14]);

			for (int i = 0; i < inputEnsemble.traceCount(); i++)
			{
				EnsembleTrace trace = inputEnsemble.trace(i);
				double source = trace.header().getDouble(tIndexSrc1Source);
				double receiver = trace.header().getDouble(tIndexSrc1Receiver);
				double errorSource = trace.header().getDouble(tIndexSrc2Source);
				double errorReceiver = trace.header().getDouble(tIndexSrc2Receiver);
				double xOffset = trace.header().getDouble(offsetIndex);
				double moveout = slope_moveout_factor * xOffset * xOffset;

				if (mode == 2)
				{
					double xmid = trace.header().getDouble(header_entry_index_MID_DISTANCE);
					// Below lo_in2 the value is value1 and above hi_in2 it is value2. In between
					// it follows the line, which also decides the exact boundary points because
					// this test runs last.
					if (xmid <= lo_in2)
					{
						velo = value1;
					}
					if (xmid >= hi_in2)
					{
						velo = value2;
					}
					if (xmid >= lo_in2 && xmid <= hi_in2)
					{
						velo = slope * xmid + InterceptB;
					}
				}

				if (mode == 1)
				{
					double xmid = trace.header().getDouble(header_entry_index_MID_CMP_X);
					// The same clamp-and-ramp rule as mode 2, applied to the averaged entry from
					// the first pass with the first range's endpoints.
					if (xmid <= lo_in)
					{
						velo = lo_out;
					}
					if (xmid >= hi_in)
					{
						velo = hi_out;
					}
					if (xmid >= lo_in && xmid <= hi_in)
					{
						velo = slope * xmid + InterceptA;
					}
				}

				for (int k = 0; k < num_samples; k++)
				{
					samples[k] = 0;
					double time = (velo + source + receiver + moveout);
					// The distance in seconds between the summed time and sample k at 4 ms per
					// sample. A time of 500 gives sec1 = 0 at k = 125.
					float sec1 = (float) (0.001 * time - k * 0.001 * samp_interval);
					sec1 = Math.abs(sec1);
					// Equals 1 at sec1 = 0, oscillates with a 0.007 s scale, and decays with a
					// 0.012 s scale, so the pulse is centred on the computed time.
					float weight = (float) (Math.cos(sec1 / 0.007f) * Math.exp(0.0 - sec1 / 0.012f));
					float xv = (float) (errorSource + errorReceiver);
					// rand lies in (-0.5, 0.5], so the noise term 2 * xv * rand stays within plus
					// or minus |xv| before the whole sample is scaled by 100.
					float rand = 0.5f - (float) Math.random();
					try
					{
						samples[k] += weight + 2f * xv * rand;
						samples[k] *= 100.0;
					}
					catch(Exception e)
					{
						throw wrapException(e);
					}
				}

				// Stores the samples with the first sample at coordinate 0 and a 4-unit sample
				// interval.
				trace.data().insertArray(samples, num_samples);
				trace.data().setFirstSampleCoord(0);
				trace.data().setSampleInterval((float)samp_interval);
			}
		}
		catch(Exception e)
		{
			// A failure is recorded in ExceptionMonitor and reported through success and
			// errorMessage instead of being thrown.
			ExceptionMonitor.add(e);
			success = false;
			errorMessage = e.getMessage();
		}
	}

// ******** following methods override methods in parent ************************

	public int outputCount()
	{
		return 1;
	}

	public boolean outputValid(int outputIndex) throws Exception
	{
		try
		{
			// Only index 0 exists, and it becomes valid once work has stored an ensemble.
			if (outputIndex != 0)
			{
				return false;
			}

			return ensemble != null;
		}
		catch(Exception e)
		{
			throw wrapException(e);
		}
	}

	public String outputName(int outputIndex) throws Exception
	{
		try
		{
			if (outputIndex == 0)
			{
				return strings[56];
			}
		}
		catch(Exception e)
		{
			throw wrapException(e);
		}

		// Any index other than 0 gets this name from the table.
		return strings[35];
	}

	@Override
	public Ensemble output(int outputIndex) throws Exception
	{
		try
		{
			if (outputIndex == 0)
			{
				return ensemble;
			}
		}
		catch(Exception e)
		{
			throw wrapException(e);
		}

		// Any index other than 0 returns null.
		return null;
	}

	/**
	 * Returns the exception it is given unchanged; callers throw the result themselves.
	 */
	private static Exception wrapException(Exception e)
	{
		return e;
	}
}
