/*
 * Worker that applies picks to an incoming ensemble using a shape, a color and a size kept in its
 * parameter tree, and exposes that ensemble as its one output. The Swing editor is built lazily by
 * editorWidget and cached in tabs. Later slider, combo-box and checkbox changes go through
 * applyParameters, which copies widget state into the parameter tree and broadcasts a change. work
 * reads the tree back, clamps and scales the size, calls EnsembleOps.applyPicks, and registers the
 * color as a required pick on the ensemble's pick plot data. The tabs field is the shared guard:
 * every widget-reading path returns early until the editor has been built.
 */
package com.BrasaLin.Ensemble.Worker.Picker;

import com.SoldeBex.Data.ParameterTree;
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
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

public class PickWorker 
extends EnsembleWorker_Base
implements 
	IParameterWidgetListener,
	ActionListener,
	ItemListener
{
	@Override
	public String uniqueID()
	{
		return strings[35];
	}

	/**
	 * Fills the worker metadata fields from the string table; any exception is only recorded, so
	 * construction never fails.
	 */
	public PickWorker()
	{
		label = strings[32];
		try
		{
			enabled = true;
			workerName = strings[5];
			category = strings[1];
			workerDescription = strings[10];
			enabled = true;
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	
	/**
	 * Pulls current widget values into the parameter tree without broadcasting; does nothing while
	 * the editor has not been built.
	 */
	@Override
	public void getParametersFromWidget()
	{
		try
		{
			if(tabs == null)return;
			applyParameters(false);
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	
	/**
	 * Slider callback; unlike getParametersFromWidget it broadcasts after storing the values.
	 */
	@Override
	public void handleParameterWidgetChanged(
			Object widget)
	{
		try 
		{
			applyParameters(true);
		} 
		catch (Exception e) 
		{
			ExceptionMonitor.add(e);
		}
	}
	
	@Override
	public boolean hasEditorWidget()
	{
		return true;
	}
	
	/**
	 * Builds the tabbed editor on the first call and returns the same cached pane afterwards;
	 * construction errors are recorded and rethrown.
	 */
	@Override
	public JComponent editorWidget() throws Exception
	{
		RefractionSession[] sharedParams = PeakPickWorker.getSharedParams();
		try
		{
			if(tabs == null)
			{
				RefractionSession session = RefractionSession.getInstance();
				boolean active = session.isActive();
				
				tabs = new JTabbedPane();				
				
				MainPanel:
				{
					LinearLayoutWidget layout = LinearLayoutWidget.vert(3,null);
					tabs.addTab(strings[17],layout);
					
					String s = strings[33];
					JLabel label = new JLabel(s);
					label.setBorder(BorderFactory.createRaisedBevelBorder());
					layout.addComponent(label,0);

					
					double d = parameters.double_get(strings[38],20.0);
					sizeSlider = new SliderWidget(this,null,strings[21],0,d,0.1,100.0);					
					sizeSlider.setRangeLocked(true);					
					Tools_FontChanger.changeSizeOfFont(sizeSlider,-1,null,true);
					layout.addComponent(sizeSlider,0);
					
					
					shapeBox = new JComboBox<String>();
					colorBox = new JComboBox<String>();
					
					shapeBox.addItem(strings[22]);
					shapeBox.addItem(strings[43]);
					shapeBox.addItem(strings[3]);
					shapeBox.addItem(strings[30]);
					shapeBox.addItem(strings[12]);
					shapeBox.addItem(strings[48]);
					
					colorBox.addItem(strings[22]);
					colorBox.addItem(strings[40]);
					colorBox.addItem(strings[26]);
					colorBox.addItem(strings[39]);
					colorBox.addItem(strings[25]);
					colorBox.addItem(strings[15]);
	
										
					// The stored shape and color preselect the combo boxes; a stored value that is
					// not one of the listed items leaves the selection unchanged.
					String shape = parameters.string_get(strings[23],strings[26]);
					String color = parameters.string_get(strings[13],strings[22]);
					
					shapeBox.setSelectedItem(shape);
					colorBox.setSelectedItem(color);

											
					// Listeners are attached after the initial setSelectedItem calls, so
					// preselecting does not fire actionPerformed and rebroadcast unchanged
					// parameters.
					shapeBox.addActionListener(this);
					colorBox.addActionListener(this);


					LinearLayoutWidget layout_2 = layout.createLinearLayoutWidget(
							LinearLayoutWidget.Direction.Vertical,
							0,
							strings[7],
							0);
					
					LinearLayoutWidget widget = layout_2.createLinearLayoutWidget(
							LinearLayoutWidget.Direction.Horizontal,
							0,
							null,
							0);
					
					widget.addComponent(new JLabel(strings[8]),0);
					widget.addComponent(shapeBox,10);
					
					widget = layout_2.createLinearLayoutWidget(
							LinearLayoutWidget.Direction.Horizontal,
							0,
							null,
							0);
					
					widget.addComponent(new JLabel(strings[0]),0);
					widget.addComponent(colorBox,10);					
					
					
					// The button label depends on session state: an active session with no shared
					// peak-pick params gets strings[27], and every other case gets strings[42].
					String buttonLabel = "";
					
					if(active)
					{
						buttonLabel = strings[27];
						
						if(sharedParams != null)
						{
							buttonLabel = strings[42];
						}
					}
					else buttonLabel = strings[42];
					
					actionButton = layout.createButton(
							buttonLabel,
							this,
							0);		
				}
				

				Parameters:
				{
					LinearLayoutWidget layout = LinearLayoutWidget.vert(3,null);
					tabs.addTab(strings[28],layout);

					
					GridLayoutWidget widget = layout.createGridLayoutWidget(
							0,
							strings[4],
							0);
						
					int row = 0;
					
					enabledCheck = new JCheckBox(strings[47]);
					// Filter settings on the second tab feed applyParameters, which mirrors them
					// into filterEnabled, minValue and maxValue.
					enabledCheck.setSelected(parameters.bool_get(strings[34],false));
					
					widget.addComponent(
							enabledCheck,
							row,
							1,
							1.0,
							10.0);
					row++;
					
					minField = new JTextField(parameters.string_get(strings[11],""));
					maxField = new JTextField(parameters.string_get(strings[24],strings[19]));
					
					widget.addSimple(
							row++,
							new JLabel(strings[18]),
							minField);
					
					widget.addSimple(
							row++,
							new JLabel(strings[16]),
							maxField);
					
					layout.addStretch(10);
				}
				
				Tools_FontChanger.changeSizeOfFont(tabs,-2,null,true);
			}		
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}		
		return tabs;
	}
	
	@Override
	public void reloadEditorWidgetFromParams()
	{
		
	}	
	
	/**
	 * Returns the stored column name, falling back to strings[29] when unset, or an empty string
	 * if reading the tree throws.
	 */
	@Override
	public String getColumnName()
	{
		try
		{
			return parameters.string_get(strings[2],strings[29]);
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}		
		return "";
	}
	
	/**
	 * Only raises a boolean flag in the parameter tree; nothing in this class clears it.
	 */
	public void requestReset()
	{
		try
		{
			parameters.bool_put(
					strings[20],
					true);
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	
	/**
	 * Display label set by the constructor; it is separate from the JLabel locals inside
	 * editorWidget.
	 */
	protected String label;
	
	@Override
	public void itemStateChanged(ItemEvent e)
	{
		try
		{ 
			applyParameters(true);
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}		
	}

	/**
	 * The action button broadcasts strings[36], while events from the two combo boxes store the
	 * parameters and broadcast a change.
	 */
	@Override
	public void actionPerformed(ActionEvent event)
	{
		try
		{
			if(actionButton == event.getSource())
			{
				broadcast(
						this,
						strings[36]);
			}
			else applyParameters(true);
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}		
	}
	
	/**
	 * Writes slider, combo, checkbox and min/max text values into the tree, then reads the filter
	 * values back so the public fields match what was stored. The min and max text is parsed by
	 * Tools_Widget.extractDouble with the arguments 0.0, 0.0 and 1e6. The combo selections must be
	 * non-null, otherwise toString throws and the exception is only recorded.
	 */
	protected void applyParameters(boolean broadcastChange)
	{
		try
		{
			if(tabs == null)return;
			parameters.double_put(
					strings[44],
					sizeSlider.getDoubleValue());
			
			parameters.string_put(
					strings[14],
					shapeBox.getSelectedItem().toString());
			
			parameters.string_put(
					strings[13],
					colorBox.getSelectedItem().toString());
			
			parameters.bool_put(
					strings[45],
					enabledCheck.isSelected());
			
			parameters.double_put(
					strings[37],
					Tools_Widget.extractDouble(
							minField,
							0.0,0.0,1e6));
			
			parameters.double_put(
					strings[31],
					Tools_Widget.extractDouble(
							maxField,
							0.0,0.0,1e6));
			
			filterEnabled = parameters.bool_get(
					strings[45],
					false);
			
			minValue = parameters.double_get(
					strings[37],
					0.0);
			
			maxValue = parameters.double_get(
					strings[31],
					1e6);
			
			if(broadcastChange)
			{
				broadcast(
						this,
						strings[9]);
			}
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}	
	
	/**
	 * Failures are not thrown to the caller: they set success to false and keep the message in
	 * errorMessage.
	 */
	@Override
	protected void work(Ensemble input)
		 throws Exception
	{
		try
		{
			RefractionSession session = RefractionSession.getInstance();
			boolean active = session.isActive();
			
			// Stored before any pick work, so outputValid and output report this ensemble even
			// when applying picks fails.
			ensemble = input;
			
			ParameterTree tree = parameters;
					
			double size = tree.double_get(
					strings[44],
					20.0);
			
			// Clamps the size to the slider range 0.1..100 and then scales it by 0.01. For
			// example, a stored 20.0 becomes 0.2, and 250 is clamped to 100 and becomes 1.0.
			size = Math.max(size,0.1);
			size = Math.min(size,100.0);
			
			String shape = tree.string_get(
					strings[14],
					strings[40]);
			
			String color = tree.string_get(
					strings[13],
					strings[22]);
			
			tree.bool_get(
					strings[41],
					false);
			
			size *= 0.01f;
			
			try
			{
				EnsembleOps.applyPicks(
						input,
						shape,color,
						(float)size);
				
				input.pickPlotData().addRequiredPick(color);
				
				// With no active refraction session, the pick is also added to the plot as a red
				// filled oval with size argument 9.
				if(!active)
				{
					input.pickPlotData().add(
							color,
							Color.red,
							9,
							Java2D_PointSymbol.FilledOval);
				}
			}
			catch(Exception ex)
			{
				throw wrapException(ex);
			}

			// Records that a pick named after the chosen color was produced; this runs only if
			// applyPicks and the plot updates did not throw.
			producedPick = true;
			pickName = color;
				
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
			success = false;
			errorMessage = ex.getMessage();
		}
	}
	
	@Override
	public int outputCount()
	{
		return 1;
	}
	
	/**
	 * Only index 0 has a name; any other index falls through to strings[6].
	 */
	@Override
	public String outputName(int i)
		throws Exception
	{
		try
		{
			switch(i)
			{
				case 0:
				{
					return strings[46];
				}
				default:
				{
					
				}
			}
		}
		catch(Exception e)
		{
			throw wrapException(e);
		}
		return strings[6];
	}
	
	/**
	 * Output 0 is valid once work has stored an ensemble; every other index is invalid.
	 */
	@Override
	public boolean outputValid(int i)
		throws Exception
	{
		try
		{		
			switch(i)
			{
				case 0:
				{
					return ensemble != null;
				}
				default:
				{
					
				}
			}
		}
		catch(Exception e)
		{
			throw wrapException(e);
		}
		return false;
	}
	
	/**
	 * Returns the ensemble stored by work for index 0 and null for any other index.
	 */
	@Override
	public Ensemble output(int i)
		throws Exception
	{
		try
		{		
			switch(i)
			{
				case 0:
				{
					return ensemble;
				}
				default:
				{
					
				}
			}
		}
		catch(Exception e)
		{
			throw wrapException(e);
		}		
		return null;
	}	 
	
	protected Ensemble ensemble = null;
	protected float[] values = null;	
	
	protected JTabbedPane tabs;	
	protected SliderWidget sizeSlider;
	protected JTextField pickField;	
	protected JComboBox<String> shapeBox;
	protected JComboBox<String> colorBox;	
	protected JButton actionButton;
	protected JCheckBox enabledCheck;	
	protected JTextField minField;
	protected JTextField maxField;
	
	
	//Aux Variables
	public boolean filterEnabled = false;
	public double minValue = 0.0;
	public double maxValue = 0.0;
	
	/**
	 * Returns the exception unchanged, so callers rethrow the original object.
	 */
	private static Exception wrapException(Exception x)
	{
		return x;
	}
	
	private final static String[] strings;
	
	// Decodes the encoded string table, chunk by chunk, with a rotating XOR key
	static
	{
		String[] result = new String[49];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		char chunkLength = '\u0010';
		int pos = -1;
		outer: while (true)
		{
			int key = 73;
			pos++;
			// When the next chunk would run past the data, every unfilled slot is set to an empty
			// string and the array is published, so no entry stays null.
			if (pos + chunkLength > data.length()) { java.util.Arrays.fill(result, count, result.length, ""); strings = result; break; }
			String chunk = data.substring(pos, pos + chunkLength);
			int phase = -1;
			while (true)
			{
				char[] chars = chunk.toCharArray();
				for (int j = 0; j < chars.length; j++)
				{
					int mask;
					// The mask cycles with the character position modulo 7. For example, position
					// 8 gives 8 % 7 = 1, so mask 15, and with key 73 that character is XORed with
					// 73 ^ 15 = 70.
					switch (j % 7)
					{
						case 0:
							mask = 50;
							break;
						case 1:
							mask = 15;
							break;
						case 2:
							mask = 122;
							break;
						case 3:
							mask = 99;
							break;
						case 4:
							mask = 94;
							break;
						case 5:
							mask = 70;
							break;
						default:
							mask = 69;
							break;
					}
					chars[j] = (char) (chars[j] ^ (key ^ mask));
				}
				String decoded = new String(chars).intern();
				switch (phase)
				{
					case 0:
						result[count++] = decoded;
						// The character right after each chunk gives the length of the next chunk.
						if ((pos += chunkLength) < dataLength)
						{
							chunkLength = data.charAt(pos);
							break;
						}
						strings = result;
						break outer;
					default:
						result[count++] = decoded;
						if ((pos += chunkLength) < dataLength)
						{
							chunkLength = data.charAt(pos);
							continue outer;
						}
						data = "";
						dataLength = "".length();
						chunkLength = '\u0013';
						pos = -1;
						break;
				}
				// Chunks after the first data block use key 70 instead of 73.
				key = 70;
				pos++;
				chunk = data.substring(pos, pos + chunkLength);
				phase = 0;
			}
		}
	}
}
