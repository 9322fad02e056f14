/*
 * Removes spikes from each trace's frequency spectrum, using a threshold the user sets in a small
 * text-field editor. The editor writes the threshold into the inherited parameters, and work reads
 * it back. For each trace that has data, work copies the samples into a reusable buffer, runs the
 * FFT helper's spike removal on it, and writes the result back into the same trace. The incoming
 * ensemble is then offered as the single output, so downstream workers see the filtered samples.
 * Any failure during work is logged and clears the success flag.
 */
package com.BrasaLin.Ensemble.Worker.Filter;

import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.FFT.FFT_1D_Wrapper;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

/*
 * This filter detects FFT spikes that are significantly higher than the neighboring spectrum.
 */
public class FrequencySpikeFilter extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener
{
	
	protected Ensemble input = null;				// list of traces thats checked and passed downstream
	
	protected float [] buffer = null;				// copy trace in/out of this buffer
	
	/**
	 * One FFT helper serves every trace that work processes.
	 */
	protected FFT_1D_Wrapper fft = new FFT_1D_Wrapper(32);
	
	protected LinearLayoutWidget editorLayout;
	protected JTextField thresholdField;

	public FrequencySpikeFilter()
	{
		try
		{
			workerName = strings[9];
			workerDescription = strings[7];
			category = strings[0];
			
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	
	public String uniqueID()  { return strings[4]; }
	
	
	public void handleParameterWidgetChanged(Object obj)				// called when a user edits the parameters in the parameter editor widget
		{
			try	
				{
				applyParameters(true);
				}
			catch (Exception ex)		{ ExceptionMonitor.add(ex);  }
		}
	
	/**
	 * Fires when the user presses Enter in the threshold field, the only component this listener
	 * is registered on.
	 */
	public void actionPerformed(ActionEvent e)
	{
		try	
			{
			applyParameters(true);
			}
		catch (Exception ex)		{ ExceptionMonitor.add(ex);  }
	}	
	
	
	/**
	 * Reads the threshold from the text field and stores it in the parameters. broadcastChange is
	 * true for user edits and false when the application pulls values, so a pull does not announce
	 * a change. Returns quietly before the editor exists, because thresholdField is null until
	 * then.
	 */
	protected void applyParameters(boolean broadcastChange)
	{
		try
		{		
			if (editorLayout == null) return;
	
			// The helper receives 20, 10 and 200 along with the field; 20 matches the default used
			// when the threshold is read from the parameters.
			float threshold = (float) Tools_Widget.extractDouble(thresholdField, 20, 10, 200);
			parameters.double_put(strings[8], threshold);
			
			if (broadcastChange)
				broadcast(this, strings[1]);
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
	 * Builds the editor on the first call and returns the same layout afterwards, with the field
	 * starting from the stored threshold. Exceptions are logged and then rethrown to the caller.
	 */
	public JComponent editorWidget() throws Exception
	{
		try
		{
			if (editorLayout == null)
			{				
				editorLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
				
				float threshold = (float) parameters.double_get(strings[2], 20);
								
				thresholdField = new JTextField(Float.toString(threshold));
				thresholdField.addActionListener(this);
				
				editorLayout.addComponent(new JLabel(strings[3]), 0);
				editorLayout.addComponent(thresholdField, 0);
				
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
		// The gate status is read once, before the loop; if it is non-null, the loop returns at
		// its first trace without filtering anything.
		String thisID = workerGate.status();

		try
		{
			input = incomingEnsemble;
			
			float threshold = (float) parameters.double_get(strings[2], 20);
									
			EnsembleTrace trace;

			FloatArrayWrapper floatWrapper;
			
			for (int i = 0; i < incomingEnsemble.traceCount(); i++)
				{
				trace = incomingEnsemble.trace(i);
				
				if (thisID != null)  return;
					
				try
					{				
					// Traces without data are skipped and keep their contents.
					if ( trace.hasData() == false)  continue;
				
					floatWrapper = trace.data();
				
	// FFT filter expects to use a buffer with exactly the right length -> but this may change depending on the data
				
					try
					{
						if (buffer == null)  buffer = new float [floatWrapper.length()];
					}
					catch (Exception ex) { throw passException(ex); }
					
					try
					{
						// Example: traces of 1000, 1000 and 500 samples allocate a buffer for the
						// first, reuse it for the second, and allocate again for the third.
						if (buffer.length != floatWrapper.length())  buffer = new float [floatWrapper.length()];
					}
					catch (Exception ex) { throw passException(ex); }
		
					floatWrapper.copyToArray(buffer);						// copy float values into buffer
				
					fft.removeFrequencySpikes(buffer, threshold);

					// Writing back into the trace's own wrapper filters the ensemble in place,
					// which is why output can simply return input.
					floatWrapper.insertArray(buffer, buffer.length);
					}
				catch (Exception ex) {throw passException(ex); }
				}
		}
		catch (Exception ex)
		{
			// An exception from any trace ends the loop, so earlier traces stay filtered and later
			// ones stay untouched; the message is kept in errorMessage.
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
			
			// Valid only for index 0, and only once work has stored an ensemble.
			return (input != null);
		}
		catch (Exception ex) {throw passException(ex); }
	}
	
	
	public String outputName(int index)  throws Exception
	{
		try
		{
			if (index == 0)  return strings[6];
		}
		catch (Exception ex) {throw passException(ex); }
		// Any index other than 0 gets this fallback name.
		return strings[5];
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
	 * Returns its argument unchanged, so each throw passException(ex) rethrows the original
	 * exception.
	 */
	private static Exception passException(Exception e) { return e; }
	
	private static final String strings[];
	static
	{
		// Fills the text table at class load from two lists. Each list is cut into chunks: the
		// first chunk's length comes from len, and each later chunk's length from the character
		// just before it. Every character is XORed with keyx combined with a key that cycles every
		// seven positions. When a list runs short, the remaining slots are padded.
		String temp[] = new String[10];
		int es = 0;

		// two encoded lists, each made of length-prefixed chunks
		for (int part = 0; part < 2; part++)
			{
			String slist = (part == 0) ? "" : "";
			int keyx = (part == 0) ? 53 : 93;
			int len = (part == 0) ? 6 : 9;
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
						case 0: k1x = 5; break;
						case 1: k1x = 86; break;
						case 2: k1x = 12; break;
						case 3: k1x = 30; break;
						case 4: k1x = 112; break;
						case 5: k1x = 125; break;
						default: k1x = 16; break;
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
