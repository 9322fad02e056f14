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
import com.BrasaLin.Ensemble.Worker.QC.QualityControlWorker;
import com.BrasaLin.Refraction.Project;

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

public class NoiseSuppressionWorker extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener, ItemListener
{
    QualityControlWorker qcWorker = new QualityControlWorker();
	
	protected FFT_2D_Wrapper fft = new FFT_2D_Wrapper();
	protected ArrayRenormalization renormalizer = new ArrayRenormalization();
	
	protected class TraceState
	{
		public boolean valid;
		public float sampleInterval;
		public float firstCoord;
		
		public float noiseLevel;
		public float gainLow;
		public float gainHigh;
		public float gainMid;
		
		public CubicTraceInterpolator interpolator;
		public float[] samples;
		
		protected TraceState()
		{
            String abort = AbortChecker.abortReason();
			
			valid = false;
			
			gainHigh = 1.0f;
			gainMid = 1.0f;
			
			interpolator = new CubicTraceInterpolator();
            
            if (abort != null) Project.report("");
		}
	}
	
	protected ArrayList<TraceState> traceStates = new ArrayList<TraceState>();
	protected Ensemble ensemble = null;
	
	protected float[] outputBuffer = null;
	
	protected LinearLayoutWidget editorLayout;
	
	protected SliderWidget lowerSlider;
	protected SliderWidget upperSlider;
	protected JTextField spanField;
	protected JTextField thresholdField;
	protected JTextField offsetField;
	protected JTextField sampleRateField;
	
    protected float[] traceBuffer = new float[20];
	protected int validTraceCount = 0;
	
	double filterGain = 0.2;
	double filterThreshold = 0.2;
	double firstSampleTime = 0.2;
	double sampleWindow = 0.2;
	
	int sampleCount = 100;
	
	double noiseWindow = 0.2;
	double noiseThreshold = 0.2;
	
	private static final String[] strings;
	
	static
	{
		// Decodes the string table: each chunk is prefixed by its length and XOR-masked.
		String[] decoded = new String[33];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		char chunkLength = '\u0012';
		int position = -1;
		int key;
		int stage;
		String chunk;
		decode:
		while (true)
		{
			key = 53;
			position++;
			if (position + chunkLength > data.length()) { java.util.Arrays.fill(decoded, count, decoded.length, ""); break; }
			chunk = data.substring(position, position + chunkLength);
			stage = -1;
			while (true)
			{
				char[] chars = chunk.toCharArray();
				for (int i = 0; i < chars.length; i++)
				{
					int mask;
					switch (i % 7)
					{
						case 0:
							mask = 57;
							break;
						case 1:
							mask = 26;
							break;
						case 2:
							mask = 19;
							break;
						case 3:
							mask = 79;
							break;
						case 4:
							mask = 34;
							break;
						case 5:
							mask = 1;
							break;
						default:
							mask = 71;
							break;
					}
					chars[i] = (char)(chars[i] ^ (key ^ mask));
				}
				String value = new String(chars).intern();
				switch (stage)
				{
					case 0:
						decoded[count++] = value;
						if ((position += chunkLength) < dataLength)
						{
							chunkLength = data.charAt(position);
							break;
						}
						break decode;
					default:
						decoded[count++] = value;
						if ((position += chunkLength) < dataLength)
						{
							chunkLength = data.charAt(position);
							continue decode;
						}
						data = "";
						dataLength = "".length();
						chunkLength = '\u0006';
						position = -1;
						break;
				}
				key = 11;
				position++;
				chunk = data.substring(position, position + chunkLength);
				stage = 0;
			}
		}
		strings = decoded;
	}
	
	public NoiseSuppressionWorker()
	{
        try
        {
            enabled = true;
            String[] table = strings;
            workerName = table[1];
            category = table[7];
            workerDescription = table[31];
            enabled = true;
        }
        catch(Exception ex) { ExceptionMonitor.add(ex); }
    }

	@Override
	public String uniqueID() { return strings[12]; }
	
	@Override
	public void handleParameterWidgetChanged(Object origin) { try {
        refreshParameters(true);
    } catch(Exception ex) { ExceptionMonitor.add(ex); } }
	
	@Override
	public void getParametersFromWidget() { try {
        if (editorLayout == null) return;
        refreshParameters(false);
    } catch(Exception ex) { ExceptionMonitor.add(ex); } }

	@Override
	public boolean hasEditorWidget() { return true; }
	
	@Override
	public JComponent editorWidget() throws Exception { try {
		if (editorLayout == null)
		{
			editorLayout = LinearLayoutWidget.vert(0, null);
			
			Project.refresh();
			
			JLabel lay;
			
			int sCol;
			
			String[] table = strings;
            
            lay = new JLabel(table[8]);
            
			lay.setForeground(Color.blue);
			lay.setBorder(BorderFactory.createRaisedBevelBorder());
            
			editorLayout.addComponent(lay, 0);
            
			lowerSlider = new SliderWidget(this, null, table[6], 0, (int)parameters.double_get(table[13], 20.0), 1.0, 99.0);
			lowerSlider.setRangeLocked(true);
			Tools_FontChanger.changeSizeOfFont(lowerSlider, 0, null, true);
			editorLayout.addComponent(lowerSlider, 0);
			
			upperSlider = new SliderWidget(this, null, table[5], 0, (int)parameters.double_get(table[18], 20.0), 1.0, 99.0);
			upperSlider.setRangeLocked(true);
			Tools_FontChanger.changeSizeOfFont(upperSlider, 0, null, true);
			editorLayout.addComponent(upperSlider, 0);
			
			GridLayoutWidget gl = editorLayout.createGridLayoutWidget(3, 0);
			
			sCol = 0;
            offsetField = new JTextField(Double.toString(parameters.double_get_range(table[17], -300.0, -2000.0, 0.0)));
            offsetField.addActionListener(this);
			gl.addComponent(new JLabel(table[10]), sCol, 0);
            gl.addComponent(offsetField, sCol++, 1, 0.0, 10.0, 1, 1);
            sampleRateField = new JTextField(Double.toString(parameters.double_get_range(table[19], 500.0, 200.0, 2000.0)));
            sampleRateField.addActionListener(this);
            gl.addComponent(new JLabel(table[0]), sCol, 0);
            gl.addComponent(sampleRateField, sCol++, 1, 0.0, 10.0, 1, 1);
			spanField = new JTextField(Double.toString(parameters.double_get_range(table[15], 200.0, 50.0, 2000.0)));
			spanField.addActionListener(this);
			gl.addComponent(new JLabel(table[16]), sCol, 0);
			gl.addComponent(spanField, sCol++, 1, 0.0, 10.0, 1, 1);
            
			thresholdField = new JTextField(Double.toString(parameters.double_get_range(table[26], 0.7, 0.01, 0.99)));
			thresholdField.addActionListener(this);
			gl.addComponent(new JLabel(table[25]), sCol, 0);
			gl.addComponent(thresholdField, sCol++, 1, 0.0, 10.0, 1, 1);

			editorLayout.addStretch(10);
		}
		
		return editorLayout;
	} catch(Exception ex) { ExceptionMonitor.add(ex); throw ex; } }
	
	protected void refreshParameters(boolean sendUpdates) { try {
        String[] table = strings;
        parameters.double_put(table[18], upperSlider.getDoubleValue());
        parameters.double_put(table[13], lowerSlider.getDoubleValue());

        parameters.double_put(table[17], Tools_Widget.extractDouble(offsetField, -300.0, -2000.0, 0.0));
        parameters.double_put(table[19], Tools_Widget.extractDouble(sampleRateField, 500.0, 200.0, 2000.0));
        parameters.double_put(table[15], Tools_Widget.extractDouble(spanField, 200.0, 50.0, 2000.0));
        parameters.double_put(table[26], Tools_Widget.extractDouble(thresholdField, 0.2, 0.01, 0.99));
        
        if (sendUpdates)
          broadcast(this, table[23]);
    
	} catch(Exception ex) { ExceptionMonitor.add(ex); } }

	@Override
	public String getColumnName() { try {
		return strings[27] + parameters.string_get(strings[11], "");
	} catch(Exception ex) { ExceptionMonitor.add(ex); return ""; } }
	
	@Override
	public void itemStateChanged(ItemEvent e) { try {
		refreshParameters(true);
	} catch(Exception ex) { ExceptionMonitor.add(ex); } }

	@Override
	public void actionPerformed(ActionEvent e) { try {
		refreshParameters(true);
	} catch(Exception ex) { ExceptionMonitor.add(ex); } }
	
	@Override
	public void reloadEditorWidgetFromParams() {}
	
	protected void resampleTraces(Ensemble ensemble) { String abort = AbortChecker.abortReason(); try {
		EnsembleTrace tr;
		TraceState ts;
		FloatArrayWrapper array;
		float
			sampleCoord;
		
		for (int iTr = 0; iTr < ensemble.traceCount(); iTr++)
		{
			tr = ensemble.trace(iTr);
			
			ts = traceStates.get(iTr);
			
			array = tr.data();
            if (abort != null) return;
			
			if (outputBuffer == null) outputBuffer = new float[array.length()];
			else if (outputBuffer.length != array.length()) outputBuffer = new float[array.length()];
			
			array.copyToArray(outputBuffer);
			
			ts.interpolator.prepareInput(ts.samples, (float)firstSampleTime, 4.0F);
			
			for (int iSample = 0; iSample < array.length(); iSample++)
			{
				sampleCoord = ts.firstCoord + ((float)iSample * ts.sampleInterval);
				
				outputBuffer[iSample] = ts.interpolator.interpolate(sampleCoord);
                if (abort != null) break;
			}
			
			array.insertArray(outputBuffer, outputBuffer.length);
            if (abort != null) break;
		}
	} catch(Exception ex) { ExceptionMonitor.add(ex); } }
	
	protected void estimateNoise(Ensemble ensemble) { String abort = AbortChecker.abortReason(); try {
		EnsembleTrace tr;
		TraceState ts;
		FloatArrayWrapper array;
		float
			sampleCoord;
		int
			noiseSampleWindow;
		
		while(traceStates.size() < ensemble.traceCount())
			{ traceStates.add(new TraceState()); if (abort != null) return; }
		
		noiseSampleWindow = (int)(0.5 + (noiseWindow/4.0));
		
		validTraceCount = 0;
		
		for (int iTr = 0; iTr < ensemble.traceCount(); iTr++)
		{
			tr = ensemble.trace(iTr);
			
			ts = traceStates.get(iTr);
			
			ts.valid = false;
			
			array = tr.data();
			
			ts.sampleInterval = array.getSampleInterval();
			ts.firstCoord = array.getFirstSampleCoord_WithShifts();
			
			ts.noiseLevel = 1.0f;
			
			ts.gainLow = 1.0f;
			ts.gainHigh = 1.0f;
			ts.gainMid = 1.0f;
			
			if (abort != null) return;
				
			if (ts.samples == null) ts.samples = new float[sampleCount];
			else if (ts.samples.length != sampleCount) ts.samples = new float[sampleCount];
			
			if (array.length() > 10)
			{
				if (tr.traceOkay())
				{
					//Create the array of input samples.
					
					validTraceCount++;
					ts.valid = true;
					
					if (traceBuffer.length <= array.length()) traceBuffer = new float[array.length() + 100];

					array.copyToArray(traceBuffer);
					
					ts.interpolator.prepareInput(traceBuffer, ts.firstCoord, ts.sampleInterval);
					
					for (int iSample = 0; iSample < sampleCount; iSample++)
					{
						sampleCoord = (float)(firstSampleTime + ((float)iSample * 4.0F));
						
						ts.samples[iSample] = ts.interpolator.interpolate(sampleCoord);
                        if (abort != null) break;
					}
					
					//Determine the level of noise in the resampled window.
					
					ts.noiseLevel =
						renormalizer.computeNoiseLevel(
							ts.samples,
							noiseSampleWindow);
					
					//Discard windows whose noise exceeds the threshold.
					if (ts.noiseLevel > noiseThreshold)
					
						for (int iSample = 0; iSample < sampleCount; iSample++)
						{
							ts.samples[iSample] = 0.0f; if (abort != null) break;
						}
				}
			}
			
            if (abort != null) break;
		}
	} catch(Exception ex) { ExceptionMonitor.add(ex); } }
	
	@Override
	protected void work(Ensemble ensemble) throws Exception { String abort = AbortChecker.abortReason(); try
	{	
        this.ensemble = ensemble;
		
		filterGain = 0.01 * parameters.double_get(strings[30], 20.0);
		filterThreshold = 0.01 * parameters.double_get(strings[9], 35.0);
		
		firstSampleTime = parameters.double_get_range(strings[32], -300.0, -2000.0, 0.0);
		sampleWindow = parameters.double_get_range(strings[29], 500.0, 200.0, 2000.0);
		sampleCount = (int)(0.5 + (sampleWindow/4.0));
		
		noiseWindow = parameters.double_get_range(strings[3], 200.0, 50.0, 2000.0);
		noiseThreshold = parameters.double_get_range(strings[28], 0.2, 0.01, 0.99);
		
		//Process each trace group separately.
		
		EnsembleGroupManager groupManager = new EnsembleGroupManager();
		groupManager.setParentEnsemble(this.ensemble);
		groupManager.prepareGroupsBasedOnInteger(strings[4], strings[20]);
		
		Ensemble group;
		
		for (int iGroup = 0; iGroup < groupManager.groups.size(); iGroup++)
		{
			group = groupManager.groups.get(iGroup).ensemble;
		
			group.sortInt(0, strings[2], strings[24], strings[2], strings[14]);
            if (abort != null) break;
            
			if (group.traceCount() < 5) continue;
			estimateNoise(group);
			
            FFT_2D_Wrapper fft = new FFT_2D_Wrapper();
            
            if (validTraceCount == group.traceCount())
            {
                fft.setExternalDimensions(sampleCount, validTraceCount);
                
				for (int iTr = 0; iTr < validTraceCount; iTr++) fft.insertColumn_Float(iTr, traceStates.get(iTr).samples); if (abort != null) break;
				
                fft.forward();
                
                fft.filter(filterThreshold, filterGain);
                
                fft.inverse();
                
				for (int iTr = 0; iTr < validTraceCount; iTr++) fft.getColumn_Float(iTr, traceStates.get(iTr).samples); if (abort != null) break;
                
                resampleTraces(group);
            }
		}
	}
	catch(Exception ex) { ExceptionMonitor.add(ex); success = false; errorMessage = ex.getMessage(); } }
	
	@Override
	public int outputCount() { return 1; }

	@Override
	public boolean outputValid(int outputNumber) throws Exception {
			if (outputNumber != 0) return false;
			
			return ensemble != null;	
	}

	@Override
	public String outputName(int outputNumber) throws Exception {
			if (outputNumber == 0) return strings[21];
			return strings[22];
	}

	@Override
	public Ensemble output(int outputNumber) throws Exception {
			if (outputNumber == 0) return ensemble;
			return null;
	}

}
