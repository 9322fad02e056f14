/*
 * Computes a travel time for every grid point of the session's plot data from a velocity typed by
 * the user, then redraws the plot canvas. The constructor lays out a row holding a label, the
 * velocity field and a run button whose handler is this panel, and places the canvas below it.
 * actionPerformed reads the velocity and asks the session's time model for a time at each point's
 * x and y. It writes those times into the plot data's values array and rebuilds the display
 * layers. The labels come from a static decoder that works the same way as the project list
 * panel's.
 */
package com.BrasaLin.Windows.Refraction;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Math.PlotData;
import com.BrasaLin.Refraction.ModelNameChecker;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.Java2D.PlotView;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class RefractionTravelTimePanel extends LinearLayoutWidget implements ActionListener
{	protected com.BrasaLin.Windows.Java2D.BasemapCanvas plot = new com.BrasaLin.Windows.Java2D.BasemapCanvas(false);
	protected JTextField velocityInput;
	protected JButton runButton;
	private static final String[] labels;
	// Decodes the label strings
	static
	{	String[] decoded = new String[5];
		int count = 0;
		String source = "";
		int sourceLength = "".length();
		int chunkLength = 3;
		int position = -1;
		int key = 95;
		boolean lastSource = false;
		while (true)
		{	position++;
			// Slots not reached are filled with the same literal, so no label is null.
			if (position + chunkLength > source.length()) { java.util.Arrays.fill(decoded, count, decoded.length, ""); break; }
			char[] chars = source.substring(position, position + chunkLength).toCharArray();
			for (int i = 0; i < chars.length; i++)
			{	int mask;
				switch (i % 7)
				{	case 0:
						mask = 27;
						break;
					case 1:
						mask = 54;
						break;
					case 2:
						mask = 44;
						break;
					case 3:
						mask = 71;
						break;
					case 4:
						mask = 103;
						break;
					case 5:
						mask = 20;
						break;
					default:
						mask = 47;
						break;
				}
				chars[i] = (char)(chars[i] ^ (key ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			// The character after each chunk sets the next chunk's length, starting from 3.
			if ((position += chunkLength) < sourceLength)
			{	chunkLength = source.charAt(position);
				continue;
			}
			if (lastSource)
			{	break;
			}
			// The second block uses its own key
			source = "";
			sourceLength = "".length();
			chunkLength = 9;
			position = -1;
			key = 99;
			lastSource = true;
		}
		labels = decoded;
	}
	public RefractionTravelTimePanel()
	{	super(Direction.Vertical, 0, null);
		String[] ss = labels;
		// The field is created before the try, so actionPerformed can read it even if building the
		// layout throws.
		velocityInput = new JTextField(ss[0]);
		try 
		{	LinearLayoutWidget panel = createLinearLayoutWidget(Direction.Horizontal, 3, null, 0);
			panel.addComponent(new JLabel(ss[2]), 0);
			// Minimum and preferred sizes are both fixed at 200 by 20, so the field keeps that
			// size in the horizontal row.
			velocityInput.setMinimumSize(new Dimension(200, 20));
			velocityInput.setPreferredSize(new Dimension(200, 20));
			panel.addComponent(velocityInput, 0);
			// This panel is passed as the ActionListener, so button events reach actionPerformed.
			runButton = panel.createButton(ss[3], this, 0);
			panel.addStretch(10);
			addComponent(plot, 10);
			plot.getDisplay().initialize();
		} 
		catch (Exception e) 
		{	ExceptionMonitor.add(e);
		}
	}
	/** Returns the refraction session's database, or null on failure. */
	protected DatabaseConnection getDatabase()
	{	try
		{	return RefractionSession.getInstance().getDatabase();
		}
		catch (Exception e) 
		{	ExceptionMonitor.add(e);
		}
		// Callers receive null when the session lookup throws.
		return null;
	}
	@Override
	public void actionPerformed(ActionEvent e) 
	{	String breakID = FlowToken.Holder.value();
		try
		{	double velocity = Tools_Widget.extractDouble(velocityInput, 1000.0, 1.0, 30000.0);				
			RefractionSession session = RefractionSession.getInstance();
			PlotData plotData = session.getPlotData();
			// The array is indexed [inline][crossline] up to numInline and numCrossline, so its
			// dimensions must be at least those counts.
			float[][] times = plotData.getValues();
			for (int inline = 0; inline < plotData.numInline(); inline++)
			{	if (breakID == null)
				{	return;
				}
				for (int crossline = 0; crossline < plotData.numCrossline(); crossline++)
				{	double x = plotData.getX(inline, crossline);
					double y = plotData.getY(inline, crossline);
					// The velocity is read once as a double and narrowed to float for each call.
					float twoWayTime = session.getTimeModel().getTime(x, y, (float)velocity, true);
					times[inline][crossline] = twoWayTime;
					if (breakID == null)
					{	break;
					}
				}
				if (breakID == null)
				{	break;
				}
			}
			// Clearing first means each press rebuilds the layers: the plot data, then two layers
			// loaded by name.
			plot.getDisplay().clear();
			plot.getDisplay().addLayer(plotData, -9999);
			plot.getDisplay().addLayer(ModelNameChecker.load(labels[1]), -9999);
			plot.getDisplay().addLayer(ModelNameChecker.load(labels[4]), -9999);
			// The render mode is set after all layers are added, and refresh comes last.
			plot.getDisplay().getView().setRenderMode(PlotView.RenderMode.Basemap);
			plot.getDisplay().refresh();
		}
		catch (Exception ex)
		{	ExceptionMonitor.add(ex);				
		}
	}
}
