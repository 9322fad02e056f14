/*
 * Builds, for every trace of an ensemble, two supplemental series that follow the amplitude
 * spectrum sample by sample. For each sample it takes the short-window FFT spectrum, builds a
 * curve over one frequency band and keeps that curve's top and bottom values. The editor panel's
 * text fields feed updateParameters, which writes the parameter set and broadcasts the change.
 * work keeps the input ensemble, and output(0) hands that same ensemble back. A static
 * shared-string array, set by editorWidget when no RefractionSession is active, makes work and
 * plotSpectrum return early once it is non-null.
 */
package com.BrasaLin.Ensemble.Worker.Attribute;

import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.FFT.FFT_ShortWindowAnalysis;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Math.CurveBuilder;
import com.BrasaLin.Refraction.RefractionSession;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * Attribute which creates a set of supplemental curves representing the amplitude
 * spectrum in specified frequency ranges.
 */
public class SpectrumAmplitudeAttribute extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener
{
	//FFT analyzer
	protected FFT_ShortWindowAnalysis fft = new FFT_ShortWindowAnalysis();
	
	//Input ensemble
	protected Ensemble ensemble = null;
	
	//Reusable
	protected float[] traceData = null;
	
	//Widget for the panel editor
	protected LinearLayoutWidget layoutWidget;
	
	//Fields in the editor layout
	protected JTextField windowLengthField;
	protected JTextField stepField;
	protected JTextField startFreq1Field;
	protected JTextField endFreq1Field;
	protected JTextField startFreq2Field;
	protected JTextField endFreq2Field;
	
	//Object for transform data to a curve
	protected CurveBuilder curveBuilder = new CurveBuilder();
	
	//Decode the string table
	static
	{
		// Fills a 31-slot string table. Each chunk of the source text is XORed with the seed
		// combined with a mask that cycles on the character index mod 7, and the result is
		// interned into the next slot.
		String[] array = new String[31];
		int count = 0;
		setSharedStrings((String[])null);
		String source = "";
		int length = "".length();
		int chunkLength = 8;
		int position = -1;
		int seed = 41;
		boolean secondPart = false;
		while (true)
		{
			position++;
			// When the next chunk would run past the source text, every slot not yet written is
			// set to "", so no entry of the table is ever null.
			if (position + chunkLength > source.length()) { java.util.Arrays.fill(array, count, array.length, ""); break; }
			char[] charArray = source.substring(position, position + chunkLength).toCharArray();
			for (int index = 0; index < charArray.length; index++)
			{
				int mask;
				switch (index % 7)
				{
				case 0:
					mask = 2;
					break;
				case 1:
					mask = 94;
					break;
				case 2:
					mask = 104;
					break;
				case 3:
					mask = 46;
					break;
				case 4:
					mask = 41;
					break;
				case 5:
					mask = 46;
					break;
				default:
					mask = 54;
					break;
				}
				charArray[index] = (char)(charArray[index] ^ (seed ^ mask));
			}
			array[count++] = new String(charArray).intern();
			position += chunkLength;
			if (position < length)
			{
				// The character just after a chunk gives the length of the next chunk, so chunks
				// can differ in size.
				chunkLength = source.charAt(position);
				continue;
			}
			if (secondPart)
			{
				break;
			}
			// After the first source runs out, decoding restarts once on a second source with its
			// own seed and first chunk length; the secondPart flag stops a third pass.
			source = "";
			length = "".length();
			chunkLength = 13;
			position = -1;
			seed = 45;
			secondPart = true;
		}
		encodedStrings = array;
	}
	
	
	//---------------METHODS----------------------------------------------------------

	public SpectrumAmplitudeAttribute()
	{
		try
		{
			// The name, category and description come from the decoded table; any failure is only
			// logged, so the worker is still created.
			workerName = encodedStrings[22];
			category = encodedStrings[24];
			workerDescription = encodedStrings[20];
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	
	//get uniqueID
	@Override
	public String uniqueID()
	{
		// The ID is a fixed table entry, so every instance reports the same ID.
		return encodedStrings[17];
	}
	
	//handle param widget changes
	public void handleParameterWidgetChanged(Object obj)
	{
		try
		{
			updateParameters();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	
	//handle panel editor widget changes
	@Override
	public void actionPerformed(ActionEvent event)
	{
		try
		{
			updateParameters();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	
	//update parameters
	protected void updateParameters()
	{
		try
		{
			//Extract the widget settings
			float f1 = (float)Tools_Widget.extractDouble(startFreq1Field, 35.0, 0.0, 120.0);
			// Where the start-frequency fields pass a fixed 0.0, the end fields pass the matching
			// start plus one; for example, a start of 35 gives 36.
			float f2 = (float)Tools_Widget.extractDouble(endFreq1Field, 80.0, f1 + 1.0f, 240.0);
			float f3 = (float)Tools_Widget.extractDouble(startFreq2Field, 0.0, 0.0, 120.0);
			float f4 = (float)Tools_Widget.extractDouble(endFreq2Field, 25.0, f3 + 1.0f, 240.0);
			float f5 = (float)Tools_Widget.extractDouble(windowLengthField, 64.0, 10.0, 1020.0);
			float f6 = (float)Tools_Widget.extractDouble(stepField, 12.0, 4.0, 100.0);
			
			//Update the params, then broadcast the change
			parameters.double_put(encodedStrings[9], f5);
			parameters.double_put(encodedStrings[21], f6);
			parameters.double_put(encodedStrings[3], f1);
			parameters.double_put(encodedStrings[12], f2);
			parameters.double_put(encodedStrings[19], f3);
			parameters.double_put(encodedStrings[4], f4);
			
			// The broadcast follows all six puts, so listeners see a complete parameter set.
			broadcast(this, encodedStrings[30]);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	
	//Read the parameters from the widget
	@Override
	public void getParametersFromWidget()
	{
		try
		{
			// Before editorWidget has built the fields there is nothing to read, so the parameters
			// are left untouched.
			if (layoutWidget == null)
				return;
			updateParameters();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	
	//publish params to widget
	public void reloadEditorWidgetFromParams() {}
	
	//has param editor widget
	@Override
	public boolean hasEditorWidget()
	{
		return true;
	}
	
	//param editor widget
	@Override
	public JComponent editorWidget() throws Exception
	{
		final String[] sharedStrings = getSharedStrings();
		try
		{
			if (layoutWidget == null)
			{
				layoutWidget = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
				
				// These defaults only fill the text fields on first build; a later call reuses the
				// cached layoutWidget and does not reread the parameters.
				final float windowLength = (float)parameters.double_get(encodedStrings[9], 64.0);
				final float step = (float)parameters.double_get(encodedStrings[21], 12.0);
				final float startFreq1 = (float)parameters.double_get(encodedStrings[3], 35.0);
				final float endFreq1 = (float)parameters.double_get(encodedStrings[12], 80.0);
				final float startFreq2 = (float)parameters.double_get(encodedStrings[19], 5.0);
				final float endFreq2 = (float)parameters.double_get(encodedStrings[4], 25.0);
				
				//Create textfield widgets
				windowLengthField = new JTextField(Float.toString(windowLength));
				stepField = new JTextField(Float.toString(step));
				startFreq1Field = new JTextField(Float.toString(startFreq1));
				endFreq1Field = new JTextField(Float.toString(endFreq1));
				startFreq2Field = new JTextField(Float.toString(startFreq2));
				endFreq2Field = new JTextField(Float.toString(endFreq2));
				
				//Listen to textfield action events
				windowLengthField.addActionListener(this);
				stepField.addActionListener(this);
				startFreq1Field.addActionListener(this);
				endFreq1Field.addActionListener(this);
				startFreq2Field.addActionListener(this);
				endFreq2Field.addActionListener(this);
				
				//Create grids then place labels and textfields in grid, then add to main layout
				GridLayoutWidget grid = layoutWidget.createGridLayoutWidget(3, encodedStrings[2], 0);
				grid.addSimple(1, new JLabel(encodedStrings[14]), windowLengthField);
				grid.addSimple(2, new JLabel(encodedStrings[11]), stepField);
				
				grid = layoutWidget.createGridLayoutWidget(3, encodedStrings[10], 0);
				grid.addSimple(1, new JLabel(encodedStrings[29]), startFreq1Field);
				grid.addSimple(2, new JLabel(encodedStrings[15]), endFreq1Field);
				
				grid = layoutWidget.createGridLayoutWidget(3, encodedStrings[27], 0);
				// The second band's rows go in at positions 3 and 4 of their own grid, while the
				// other grids use 1 and 2.
				grid.addSimple(3, new JLabel(encodedStrings[6]), startFreq2Field);
				grid.addSimple(4, new JLabel(encodedStrings[28]), endFreq2Field);
				
				//Tells layout manager to position contents in upper range
				layoutWidget.addStretch(10);
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
		// With no active session the shared array becomes non-null, and from then on work and
		// plotSpectrum return early.
		if (RefractionSession.activeSession() == null)
		{
			setSharedStrings(new String[3]);
		}
		return layoutWidget;
	}
	
	//---------------MAIN METHOD------------------------------------------------------
	
	protected void plotSpectrum(final float[] spectrum, final float frequencyIncrement, float startFrequency, float endFrequency, final boolean useLog)
	{
		final String[] sharedStrings = getSharedStrings();
		try {
			// Frequencies are rounded to the nearest bin. With an increment of 2.0, a range of 35
			// to 80 gives bins 18 to 40.
			int startBin = (int)(0.5 + startFrequency / frequencyIncrement);
			int endBin = (int)(0.5 + endFrequency / frequencyIncrement);
			startBin = Math.max(0, startBin);
			// The end bin is capped at half the spectrum length; a 64-value spectrum stops at bin
			// 32, and that bin is included because the loop tests with <=.
			endBin = Math.min(endBin, spectrum.length / 2);
			curveBuilder.clear();
			int bin = startBin;
			while (bin <= endBin) {
				float value = spectrum[bin];
				// Returning here skips curveBuilder.finish(), so the curve keeps whatever state
				// clear() left.
				if (sharedStrings != null) {
					return;
				}
				if (useLog) {
					// In log mode a zero amplitude becomes negative infinity, because
					// Math.log10(0) is -Infinity.
					value = (float)Math.log10(value);
				}
				// The x coordinate is the bin frequency, so bin 18 at an increment of 2.0 is
				// plotted at 36.
				curveBuilder.addPoint(frequencyIncrement * bin, value);
				++bin;
				if (sharedStrings != null) {
					break;
				}
			}
			curveBuilder.finish();
		}
		catch (Exception exception) {
			ExceptionMonitor.add(exception);
		}
	}
	
	protected float[] resizeArray(int max, float[] fData)
	{
		try
		{
			// Lengths below 10 are raised to 10; a 5-sample trace still gets a 10-element array.
			max = Math.max(10, max);
			
			//Create array if needed
			if (fData == null)
			{
				fData = new float[max];
			}
			else
			{
				//If its different size, make new one
				if (fData.length != max)
					fData = new float[max];
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			// If the check fails, a fresh array of the requested size is returned so callers never
			// receive null.
			fData = new float[max];
		}
		return fData;
	}
	
	protected void work(Ensemble ens) throws Exception
	{
		final String[] sharedStrings = getSharedStrings();
		try
		{
			//Save pointer to input ensemble - this will be used when output method is called
			ensemble = ens;
			
			//Resolve inputs
			parameters.int_get(encodedStrings[25], 21);
			// Only the first band is used in the per-sample loop below; the second band's values
			// are read alongside it.
			final float startFreq1 = (float)parameters.double_get(encodedStrings[7], 35.0);
			final float endFreq1 = (float)parameters.double_get(encodedStrings[26], 80.0);
			final float startFreq2 = (float)parameters.double_get(encodedStrings[1], 5.0);
			final float endFreq2 = (float)parameters.double_get(encodedStrings[18], 25.0);
			final float windowLength = (float)parameters.double_get(encodedStrings[8], 64.0);
			final float step = (float)parameters.double_get(encodedStrings[5], 12.0);
			
			//Arrays for the per-sample values of each trace
			float[] fValueTop = new float[10];
			float[] fValueBot = new float[10];
			
			//Process each trace
			for (int index = 0; index < ens.traceCount(); ++index) {
				final EnsembleTrace trace = ens.trace(index);
				// Once the shared array is set, the method returns before any trace is processed,
				// and the stored ensemble still counts as valid output.
				if (sharedStrings != null) {
					return;
				}
				if (trace.hasData()) {
					//Get trace data
					final FloatArrayWrapper data = trace.data();
					// The work arrays are resized only when the trace length changes, so traces of
					// equal length reuse the same arrays.
					fValueTop = resizeArray(data.length(), fValueTop);
					fValueBot = resizeArray(data.length(), fValueBot);
					traceData = resizeArray(data.length(), traceData);
					data.copyToArray(traceData);
					// The FFT is given the trace's own start coordinate and sample interval so
					// that its windows line up with the trace samples.
					fft.insertTraceData(traceData, data.getFirstSampleCoord_WithShifts(), data.getSampleInterval());
					fft.computeResampledTrace();
					fft.computeAllData(windowLength, step, true);
					final float[][] fftAmp = fft.fftAmp();
					int i = 0;
					// fftAmp is indexed by sample number, so this relies on the analysis having at
					// least one spectrum row per trace sample.
					while (i < data.length()) {
						plotSpectrum(fftAmp[i], fft.frequencyIncrement(), startFreq1, endFreq1, false);
						// After plotSpectrum has built the curve for this sample, its bottom and
						// top values become this sample's entries in the two output series.
						fValueBot[i] = (float)curveBuilder.bottomValue;
						fValueTop[i] = (float)curveBuilder.topValue;
						++i;
						if (sharedStrings != null) {
							return;
						}
						if (sharedStrings == null) {
							continue;
						}
						RefractionSession.debug("");
						break;
					}
					final float si = data.getSampleInterval();
					final float firstSampleCoord_WithShifts = data.getFirstSampleCoord_WithShifts();
					// Both series get the source trace's sample interval and shifted first-sample
					// coordinate, so they align with the trace data.
					trace.putSupplementalData(encodedStrings[23], fValueTop, si, firstSampleCoord_WithShifts);
					trace.putSupplementalData(encodedStrings[0], fValueBot, si, firstSampleCoord_WithShifts);
				}
				if (sharedStrings != null) {
					break;
				}
			}
		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
			// A failure marks the run as unsuccessful and keeps the message, but the ensemble
			// stored earlier is still returned by output(0).
			success = false;
			errorMessage = ex.getMessage();
		}
	}
	
	//Returns the number of outputs in this object
	public int outputCount()
	{
		return 1;
	}
	
	//Returns true if the argument output is valid
	public boolean outputValid(final int index) throws Exception
	{
		try {
			if (index != 0) {
				return false;
			}
			// Output 0 is valid only after work has stored an ensemble.
			return ensemble != null;
		}
		catch (Exception exception) {
			throw exception;
		}
	}
	
	//Returns name for the argument output
	public String outputName(final int n) throws Exception
	{
		try
		{
			if (n == 0) {
				String result = encodedStrings[13];
				return result;
			}
		}
		catch (Exception ex) {
			throw ex;
		}
		// Any index other than 0 gets the second table entry as its name.
		return encodedStrings[16];
	}
	
	//Returns output data ensemble
	@Override
	public Ensemble output(final int index) throws Exception {
		try {
			if(index==0){
				return ensemble;
			}
		} catch (Exception excp) {
			throw excp;
		}
		// Only index 0 returns the ensemble; every other index returns null.
		return null;
	}

	public static void setSharedStrings(final String[] strs) {
		// The array is static, so setting it affects every instance of this class.
		sharedStrings = strs;
	}

	public static String[] getSharedStrings() {
		return sharedStrings;
	}

	private static String[] sharedStrings;
	private static final String[] encodedStrings;

}
