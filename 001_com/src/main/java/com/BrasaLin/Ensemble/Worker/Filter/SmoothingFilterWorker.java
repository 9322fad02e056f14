/*
 * Smooths each trace of an ensemble with a filter whose frequency, width and size come from two
 * sliders and a text field. The editor controls write into the inherited parameters, and work
 * reads them back into the shared settings object and filter core. For each trace that has data,
 * work copies the samples into a reusable buffer, sets the trace's sample interval, filters the
 * buffer and writes it back into the trace. The same ensemble is exposed as the only output, and
 * failures are logged and clear the success flag. Values are pulled from the widgets only after
 * the editor has been built.
 */
package com.BrasaLin.Ensemble.Worker.Filter;

import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Math.Filter.FilterCore;
import com.BrasaLin.Math.Filter.FilterSettings2;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class SmoothingFilterWorker extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener
{
	protected FilterCore filterCore = new FilterCore();
	/**
	 * The constructor hands this settings object to the core once; work afterwards only changes
	 * its frequency and width and never passes it again.
	 */
	protected FilterSettings2 filterSettings = new FilterSettings2();

	protected Ensemble input = null;				// list of traces thats checked and passed downstream
	/**
	 * Resized to match each trace's length, then reused while lengths stay equal.
	 */
	protected float [] buffer = null;				// copy trace in/out of this buffer
	
	protected LinearLayoutWidget editorLayout;
	/**
	 * Created in editorWidget and null before that; applyParameters does not check for null, so it
	 * must only be reached after the editor exists.
	 */
	protected SliderWidget frequencySlider;
	protected SliderWidget widthSlider;
	
	protected JTextField sizeField; 

	public SmoothingFilterWorker()
	{
		try
		{
			workerName = strings[0];
			workerDescription = strings[3];
			
			category = strings[8];
			
			filterCore.setSettings(filterSettings);				// connect up the parameters to the filter core

		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	
	public String uniqueID()  { return strings[4]; }
	
	
	/**
	 * Slider edits arrive through this callback, so it can only fire after editorWidget has built
	 * the sliders.
	 */
	public void handleParameterWidgetChanged(Object obj)				// called when a user edits the parameters in the parameter editor widget
		{
			try	
				{
				applyParameters(true);
				}
			catch (Exception ex)		{ ExceptionMonitor.add(ex);  }
		}
	
	public void actionPerformed(ActionEvent e)
	{
		try	
		{
			// Only Enter in the size field is handled here; other action sources are ignored.
			if (e.getSource() == sizeField)
				{
				applyParameters(true);
				return;
				}
		}
		catch (Exception ex)		{ ExceptionMonitor.add(ex);  }
	}	
	
	/**
	 * Reads the size from the field and the two slider values, then stores all three. With
	 * broadcast false, the values are saved without announcing a change.
	 */
	protected void applyParameters(boolean broadcast)
	{
		try
		{
			// The helper receives 41, 11 and 121 with the field; 41 is also the default used in
			// work and in the editor.
			int size = Tools_Widget.extractInteger(sizeField, 41, 11, 121);
			
			parameters.int_put(strings[5], size);
			parameters.double_put(strings[10], frequencySlider.getDoubleValue());
			parameters.double_put(strings[6], widthSlider.getDoubleValue());

			if (broadcast)  broadcast(this, strings[7]);	
		}	
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	
	public void getParametersFromWidget()							// called by application when it needs to read the information from the UI widget
		{
			try
			{		
				// This guard keeps applyParameters from touching the field and sliders while they
				// are still null.
				if (editorLayout == null) return;
				
				applyParameters(false);
			}		
			catch (Exception ex)
				{
					ExceptionMonitor.add(ex);
				}
			return;
		}	
	
	public boolean hasEditorWidget()
		{
			return true;
		}
	
	/**
	 * Built once, with the sliders starting from the stored frequency (default 60) and width
	 * (default 2.0) and the field from the stored size (default 41). Later calls return the same
	 * layout, and errors are logged and rethrown.
	 */
	public JComponent editorWidget() throws Exception
	{
		try
		{
			if (editorLayout == null)
			{				
				editorLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
				
				double startingFrequency = parameters.double_get(strings[1], 60);
		
				frequencySlider = new SliderWidget(this, null, strings[15], 0, startingFrequency, 1.0, 120.0);
				frequencySlider.setRangeLocked(false);
				Tools_FontChanger.changeSizeOfFont(frequencySlider, -1, null, true);
				editorLayout.addComponent(frequencySlider, 0);
				
				double width = parameters.double_get(strings[2], 2.0);
				widthSlider = new SliderWidget(this, null, strings[13], 0, width, 1.0, 20.0 );
				widthSlider.setRangeLocked(false);
				Tools_FontChanger.changeSizeOfFont(widthSlider, -1, null, true);
				editorLayout.addComponent(widthSlider, 0);
				
				GridLayoutWidget grid = editorLayout.createGridLayoutWidget(3, 0);

				int size = parameters.int_get(strings[11], 41);
								
				sizeField = new JTextField(Integer.toString(size));
				sizeField.addActionListener(this);
				
				grid.addSimple(0, new JLabel(strings[12]), sizeField);				
				
				editorLayout.addStretch(10);
			}
			
			return editorLayout;
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}
	

	protected void work(Ensemble incomingEnsemble) throws Exception
	{
		// Read once, before the loop; a non-null status makes the loop return at the first trace,
		// before any filtering.
		String thisID = workerGate.status();

		try
		{
			input = incomingEnsemble;

			// The defaults 41, 60 and 2 apply when the editor never stored values.
			int size = parameters.int_get(strings[5], 41);
			double startingFrequency = parameters.double_get(strings[10], 60);
			double width = parameters.double_get(strings[6], 2);
			
			filterSettings.setFrequency((float) startingFrequency);
			filterSettings.setWidth((float) width);

			// Size and settings are set once per ensemble, so every trace in one call is filtered
			// with the same values.
			filterCore.setSize(size);

			EnsembleTrace trace;

			FloatArrayWrapper floatWrapper;

			for (int i = 0; i < incomingEnsemble.traceCount(); i++)
				{
				trace = incomingEnsemble.trace(i);
				
				if (thisID != null)  return;  // stop executing

				try
					{				
					if ( trace.hasData() == false)  continue;
				
					floatWrapper = trace.data();
				
// filter expects to use a buffer with exactly the right length -> but this may change depending on the data

					try
					{
						if (buffer == null)  buffer = new float [floatWrapper.length()];
					}
					catch (Exception ex) { throw passException(ex); }
					
					try
					{
						// Example: traces of 2000, 2000 and 1500 samples allocate a buffer, reuse
						// it, then allocate again.
						if (buffer.length != floatWrapper.length())  buffer = new float [floatWrapper.length()];
					}
					catch (Exception ex) { throw passException(ex); }
		
					floatWrapper.copyToArray(buffer);						// copy float values into buffer
				
					// The interval is set for each trace before filtering, because it is read from
					// that trace's own data.
					filterCore.setSampleInterval(floatWrapper.getSampleInterval());
					
					filterCore.filter(buffer, buffer.length);

					// Writing back into the trace's wrapper changes the ensemble in place, so
					// output returns the input object.
					floatWrapper.insertArray(buffer, buffer.length);
					}
				catch (Exception ex) {throw passException(ex); }
				}
		}
		catch (Exception ex)
		{
			// An exception from any trace stops the loop, so earlier traces remain filtered and
			// later ones stay untouched.
			ExceptionMonitor.add(ex);
			
			success = false;
			errorMessage = ex.getMessage();
		}				
	}
	

	public int outputCount()
	{
		return 1;
	}
	
	
	public boolean outputValid(int index)  throws Exception
	{
		try
		{
			if (index != 0)  return false;
			
			// True only for index 0, after work has run at least once.
			return (input != null);
		}
		catch (Exception ex) {throw passException(ex); }
	}
	
	
	public String outputName(int index)  throws Exception
	{
		try
		{
			if (index == 0)  return strings[14];
		}
		catch (Exception ex) {throw passException(ex); }
		// Any index other than 0 gets this fallback name.
		return strings[9];
	}
	
	
	public Ensemble output(int index)  throws Exception
	{
		try
		{
			if (index == 0)  return input;
		}
		catch (Exception ex) {throw passException(ex); }

		return null;
	}


	public void reloadEditorWidgetFromParams()
	{
	}


	/**
	 * Returns its argument, so throw passException(ex) rethrows the same exception.
	 */
	private static Exception passException(Exception e) { return e; }
	
	private static final String strings[];
	static
	{
		// Fills the text table at class load from two lists of chunks. The first chunk's length
		// comes from len, and each later chunk's length from the character before it. Each
		// character is XORed with keyx combined with a key that cycles every seven positions, and
		// slots left over when a list runs short are padded.
		String temp[] = new String[16];
		int es = 0;

		// two encoded lists, each made of length-prefixed chunks
		for (int part = 0; part < 2; part++)
			{
			String slist = (part == 0) ? "" : "";
			int keyx = (part == 0) ? 124 : 33;
			int len = (part == 0) ? 4 : 7;
			int poss = 0;

			while (true)
				{
				if (poss + len > slist.length()) { java.util.Arrays.fill(temp, es, temp.length, ""); break; }
				char[] chars = slist.substring(poss, poss + len).toCharArray();

				for (int i = 0; i < chars.length; i++)
					{
					int k1x;

					switch(i % 7)
						{
						case 0: k1x = 44; break;
						case 1: k1x = 116; break;
						case 2: k1x = 120; break;
						case 3: k1x = 95; break;
						case 4: k1x = 26; break;
						case 5: k1x = 45; break;
						default: k1x = 72; break;
						}

					chars[i] = (char) (chars[i] ^ (keyx ^ k1x));
					}

				temp[es++] = new String(chars).intern();

				poss += len;
				if (poss >= slist.length())
					break;
				len = slist.charAt(poss++);
				}
			}

		strings = temp;
	}
}
