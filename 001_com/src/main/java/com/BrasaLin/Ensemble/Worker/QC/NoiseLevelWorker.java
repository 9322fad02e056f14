package com.BrasaLin.Ensemble.Worker.QC;

import com.SoldeBex.Data.ArrayRenormalization;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionSession;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JTextField;

public class NoiseLevelWorker extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener
{
	protected ArrayRenormalization normalizer = new ArrayRenormalization();
	protected Ensemble ensemble = null;
	protected float [] traceBuffer = null;
	// input parameter widgets
	protected LinearLayoutWidget layout;
	protected SliderWidget slider;
	protected JCheckBox firstCheckBox;
	protected JTextField firstField;
	protected JCheckBox secondCheckBox;
	protected JTextField secondField;
	// function library
	protected Tools_Ensemble ensembleTools = new Tools_Ensemble();

	@Override public String uniqueID()
	{
		return(STRINGS[25]);
	}

	public NoiseLevelWorker()
	{
		try
		{
			workerName = STRINGS[0];
			category = STRINGS[6];
			workerDescription = STRINGS[22];
		}
		catch (Exception x) { ExceptionMonitor.add(x); }
	}
	
	protected void saveParameters(boolean broadcastUpdate)
	{
		try
		{
			parameters.double_put(STRINGS[10],slider.getDoubleValue());

			double windowIn = Tools_Widget.extractDouble(firstField, 10.0, 0.01, 100.0);
			parameters.double_put( STRINGS[17], windowIn);
			boolean doSpike = firstCheckBox.isSelected();
			parameters.bool_put( STRINGS[18], doSpike);
			boolean second = secondCheckBox.isSelected();
			parameters.bool_put( STRINGS[20], second);
			double timeWindow = Tools_Widget.extractDouble( secondField, 100.0, 10.0, 3000.0);
			try{parameters.double_put( STRINGS[29],timeWindow );if(broadcastUpdate) {broadcast(this, STRINGS[11]); }}catch(Exception x) { throw passThrough(x); }
		}
		catch (Exception x) { ExceptionMonitor.add(x);  }
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		try { saveParameters(true); } catch(Exception x) { ExceptionMonitor.add(x); }
	}

	@Override
	public void handleParameterWidgetChanged(Object source)
	{
		try
		{
			saveParameters(true);
		}
		catch (Exception x) { ExceptionMonitor.add(x); }
	}

	@Override
	public void getParametersFromWidget()
	{
		try
		{
			if(layout==null) {  return; }

			saveParameters(false);
		}
		catch (Exception x) { ExceptionMonitor.add(x); }
	}

	@Override public boolean hasEditorWidget() { return(true); }

	@Override public JComponent editorWidget() throws Exception
	{
		try
		{
			if(layout==null)
			{
				layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);

				slider = new SliderWidget(this, null, STRINGS[21], 0, parameters.double_get(STRINGS[10],100.0), 12.0, 2000.0);
				slider.setRangeLocked(false);
				Tools_FontChanger.changeSizeOfFont(slider, -1, null, true);
				layout.addComponent(slider,0);

				LinearLayoutWidget firstGroup = layout.createVertical(0, STRINGS[27], 0);
				boolean doSpike = parameters.bool_get(STRINGS[18],true);
				firstCheckBox = new JCheckBox(STRINGS[3]);
				firstCheckBox.setSelected(doSpike);
				firstCheckBox.addActionListener(this);
				firstGroup.addComponent(firstCheckBox, 0);
				double windowIn = parameters.double_get(STRINGS[17],20.0);
				firstField = firstGroup.createSubTextField(STRINGS[12], Double.toString(windowIn), this);

				LinearLayoutWidget timeGroup = layout.createVertical(0, STRINGS[28], 0);
				boolean second = parameters.bool_get(STRINGS[20],true);
				secondCheckBox = new JCheckBox(STRINGS[5]);
				secondCheckBox.setSelected(second);
				secondCheckBox.addActionListener(this);
				timeGroup.addComponent(secondCheckBox,0);
				double timeWindow = parameters.double_get(STRINGS[29],150.0);
				secondField = timeGroup.createSubTextField(STRINGS[13],Double.toString(timeWindow),this);
				secondField.addActionListener(this);

				layout.addStretch( 10);
			}
			return(layout);
		}
		catch(Exception x) { ExceptionMonitor.add(x); throw x; }
	}

    public void setSliderValue( double v)
    {
        try
        {
            parameters.double_put(STRINGS[10],v);
        }
        catch (Exception x)
             { ExceptionMonitor.add(x); }
    }

    public void setAuxDouble( double v)
    {
        try
        {
            parameters.double_put(STRINGS[23],v);
        }
        catch (Exception x)
             { ExceptionMonitor.add(x); }
    }

    public void setOptionEnabled(boolean doIt)
    {
        try
        {
            parameters.bool_put(STRINGS[1],doIt);
        }
        catch (Exception x)
        { ExceptionMonitor.add(x); }
    }

    public void setSecondOption(boolean doIt)
    {
        try
        {
            parameters.bool_put(STRINGS[20],doIt);
        }
        catch (Exception x)
             { ExceptionMonitor.add(x); }
    }


	@Override protected void work(Ensemble in) throws Exception
	{
		boolean stop = isReady();
	    try
		{
	        ensemble = in;
			double noiseWindow = parameters.double_get(STRINGS[14], 100.0);
			double noiseMax = parameters.double_get(STRINGS[17], 10.0);
			boolean checkSpikes = parameters.bool_get(STRINGS[18],true);
			if ( Math.abs(noiseWindow) < 4.0 )

			{
				success = false;
				errorMessage = STRINGS[19];
				return;
			}
        	EnsembleHeaderDictionary dictionary =  in.dictionary();
        	int noiseIndex = dictionary.addEntry(STRINGS[15], STRINGS[4], DataType.Double);

			// store each trace's noise level and flag traces above the threshold
			int entry_tb = 0;
	        while(entry_tb < in.traceCount())

			{

				EnsembleTrace trace = in.trace(entry_tb);
				if(stop) return;

				if(trace.hasData())
				{
					FloatArrayWrapper data = trace.data();
					if (traceBuffer == null) traceBuffer = new float[data.length()];
					if (traceBuffer.length != data.length()) traceBuffer = new float[data.length()];
					data.copyToArray(traceBuffer);
					int noiseSamples = (int) (noiseWindow / data.getSampleInterval());
					float noise = 100.0F * this.normalizer.computeNoiseLevel(traceBuffer, noiseSamples);
					trace.header().putDouble(noiseIndex, noise);
					trace.noisy = false;
					if(checkSpikes && (noise > noiseMax)) { trace.noisy = true; }
				}
				entry_tb++;
				if(stop) { RefractionSession.reportCancelled(""); break; }
			}

			double biasWindow = this.parameters.double_get(STRINGS[16], 150.0);
			boolean removeDCBias = parameters.bool_get(STRINGS[7],true);
			this.ensembleTools.computeDCBias(in, removeDCBias, biasWindow);
			if(in.dictionary().containsEntry(STRINGS[9], STRINGS[2]))
			{
				int emptyIndex = in.dictionary().getEntryIndex(STRINGS[9], STRINGS[26]);
				int entry_b = 0;
				do
				{
					if(entry_b >= in.traceCount()) return;

					EnsembleTrace trace = in.trace(entry_b);
					boolean empty = trace.header().getBool(emptyIndex);
					if(stop) return;

					if(checkSpikes) { empty = (empty || trace.noisy); }
					if(removeDCBias) { empty = (empty || trace.biased); }
					trace.header().putBool(emptyIndex, empty);
					entry_b++;
				}
				while(!stop);
			}
		}
		
		catch(Exception x)
		{
			ExceptionMonitor.add(x);
			success = false;
			errorMessage = x.getMessage();
		}
	}

	@Override public int outputCount() { return(1); }

	@Override public boolean outputValid(int i) throws Exception
	{
        try
		{
		if(i==0)
		{
	        if(this.ensemble==null) return(false);
		    return(true && ensemble!=null);
		}
        }
		catch (Exception x) { throw passThrough(x); }
		return(false);
	}

	@Override public String outputName(int i) throws Exception
	{
		try
		{
	if(i==0) return(STRINGS[24]);
		}
		catch (Exception x) { throw passThrough(x); }
		return(STRINGS[8]);
	}

	@Override public Ensemble output(int output_num) throws Exception
	{
        try
		{
		if(output_num==0)
		{
	        return(ensemble);
		}
        }
        catch (Exception x) { throw passThrough(x); }
		return(null);
	}

    public void reloadEditorWidgetFromParams()
	{
	}

	    private static final String[] STRINGS;
	    static
	    {
		String[] decoded = new String[30];
		int count = 0;
		String packed = "";
		int packedLength = ""
			.length();
		char chunkLength = '\u0005';
		setReady(false);
		int pos = -1;
		outer:
		while(true)
		{
		    int key = 48;
		    pos++;
		    if (pos + chunkLength > packed.length()) { java.util.Arrays.fill(decoded, count, decoded.length, ""); break; }
		    String chunk = packed.substring(pos, pos + chunkLength);
		    int phase = -1;
		    while(true)
		    { char[] chars = chunk.toCharArray();
			for(int k = 0; k < chars.length; k++)
			{ int mask;
			    switch(k % 7)
			    {
				case 0: mask = 3; break;
				case 1: mask = 27; break;
				case 2: mask = 119; break;
				case 3: mask = 79; break;
				case 4: mask = 37; break;
				case 5: mask = 25; break;
				default: mask = 97; break;
			    }
			    chars[k] = (char) (chars[k] ^ (key ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			if((pos += chunkLength) < packedLength)
			{
			    chunkLength = packed.charAt(pos);
			    if(phase != 0) continue outer;
			}
			else if(phase == 0)
			{
			    break outer;
			}
			else
			{
			    // switch to the second packed block
			    packed = "";
			    packedLength = ""
				    .length();
			    chunkLength = '\u001a';
			    pos = -1;
			}
			key = 28;
			pos++;
			chunk = packed.substring(pos, pos + chunkLength);
			phase = 0;
		    }
		}
		STRINGS = decoded;
	    }
	    public static void setReady(boolean v) { ready=v; }
	    public static boolean isReady() { return(ready); }
	public static boolean isNotReady() { return(!isReady()); }
	private static boolean ready;

	private static Exception passThrough(Exception x) { return(x); }
	
}
