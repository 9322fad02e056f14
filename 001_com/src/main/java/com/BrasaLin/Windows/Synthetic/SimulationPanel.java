package com.BrasaLin.Windows.Synthetic;

import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Parameter.ParameterManager;
import com.SoldeBex.Windows.Parameter.Parameter_Grid;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Java2D.Paintables.PolygonPaintable;
import com.BrasaLin.Windows.Java2D.UserEventHandler.PointClickHandler;
import com.BrasaLin.Windows.Java2D.Modes;
import com.BrasaLin.Windows.Java2D.BasemapCanvas;
import com.BrasaLin.Windows.Java2D.PlotView;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;

@SuppressWarnings("serial")
public class SimulationPanel extends JSplitPane implements ActionListener, GenericObjectListener.Listener
{
    protected ParameterManager pumpParams;
    protected String pumpSection;
    protected JButton pumpButton;
    
    protected ParameterManager pipeParams;
    protected String pipeSection;
    protected JButton pipeButton;
    
    protected ParameterManager tankParams;
    protected String tankSection;
    protected JButton tankButton;
    protected JButton resampleButton;
    
    protected JButton clearButton;
    protected JButton editButton;
    
    protected JButton  openButton, saveButton;

    protected ParameterManager simParams;
    protected String simSection;
    protected JButton runButton;
    
    protected BasemapCanvas graphPanel;
    
    protected SimulationModel model;
    
    protected PointClickHandler pointCollector;
    
    protected PolygonPaintable polyline;
    
	public SimulationPanel()
	{
		super(javax.swing.JSplitPane.HORIZONTAL_SPLIT);
		
		this.pumpSection = strings[22];
		this.pipeSection = strings[54];
		this.tankSection = strings[9];
		this.simSection  = strings[44];
		this.model = new SimulationModel();
		
		try
		{
		    JTabbedPane tabPane = new JTabbedPane();
			
		    LinearLayoutWidget layout = LinearLayoutWidget.vert(0, null);
		    LinearLayoutWidget group = layout.createVertical(0, strings[60], 0);
		    {
		        pumpParams = new ParameterManager(null);
		        Parameter_Grid grid = pumpParams.create_Parameter_Grid(pumpSection, strings[19]);
		        grid.addRow(strings[61], strings[34], strings[55]);
		        grid.addRow(strings[23], strings[17], strings[14]);
		        grid.addRow(strings[11], strings[32], strings[25]);
                grid.addRow(strings[65], strings[20], strings[4]);
		        group.addComponent(pumpParams.editor(), 0);
		        pumpButton = group.createButton(strings[51], this, 0);
		    }

            group = layout.createVertical(0, strings[28], 0);
            {
                pipeParams = new ParameterManager(null);
                Parameter_Grid grid = pipeParams.create_Parameter_Grid(pipeSection, strings[41]);
                grid.addRow(strings[10], strings[10], strings[57]);
                grid.addRow(strings[26], strings[26], strings[15]);
                grid.addRow(strings[45], strings[62], "");
                grid.addRow(strings[47], strings[53], strings[58]);
                grid.addRow(strings[37], strings[37], strings[5]);
                group.addComponent(pipeParams.editor(), 0);
                pipeButton = group.createButton(strings[59], this, 0);
            }
            
            group = layout.createVertical(0, strings[56], 0);
            {
                tankParams = new ParameterManager(null);
                Parameter_Grid grid = tankParams.create_Parameter_Grid(tankSection, strings[41]);
                grid.addRow(strings[39], strings[2], strings[66]);
                group.addComponent(tankParams.editor(), 0);
                tankButton     = group.createButton(strings[12], this, 0);
                resampleButton = group.createButton(strings[0], this, 0);
            }
            
            editButton  = layout.createButton(strings[50], this, 0);
            clearButton = layout.createButton(strings[29], this, 0);
            layout .addStretch(10);
            openButton = layout.createButton(strings[64], this, 0);
            saveButton = layout.createButton(strings[40], this, 0);
            layout .addStretch(10);
            
            tabPane.addTab(strings[48], layout);
            
			layout = LinearLayoutWidget.vert(0, null);
			group = layout.createVertical(0, strings[6], 0);

			{
				simParams = new ParameterManager(null);
				Parameter_Grid grid = simParams.create_Parameter_Grid(simSection, strings[41]);

				grid.addRow(strings[31], strings[67], strings[35]);
				grid.addRow(strings[7], strings[30], strings[1]);
				group.addComponent(simParams.editor(), 0);

				runButton = group.createButton(strings[27], this, 0);
			}
			
			layout.addStretch(10);
			
			tabPane.addTab(strings[46], layout);
			setLeftComponent(tabPane);

			graphPanel = new BasemapCanvas(false);
			setRightComponent(graphPanel);
			
            pointCollector = new PointClickHandler();
            pointCollector.addListener(this);
            pointCollector.enabled = true;
			
			refreshPlot();
			configurePlot();
			
			Tools_FontChanger.changeSizeOfFont(this, -2, null, true);
		}
		catch(Exception ex)
		{
			com.SoldeBex.Shared.ExceptionMonitor.add(ex);
		}
	}
	
	public void handleGenericObjectListener(Object sender, Object args)
	{
	    String temp = SimulationPanel.getActiveSection();
	    
		try
		{
		    if (sender == pointCollector)
		    {
		        if (pointCollector.busy) return;
		        if (!pointCollector.finished) return;
		        int count = pointCollector.getPointCount();
		        if (pointCollector.getPointCount() < 3) return;
		        
		        polyline = new PolygonPaintable();
	            polyline.x = new double[count];
	            polyline.y = new double[count];
	            polyline.color = new Color(100, 100, 100, 100);
                for (int c = 0; c < count; c++)
                {
                    polyline.x[c] = pointCollector.getX(c);
                    polyline.y[c] = pointCollector.getY(c);
                    if (temp != null) return;
                    if (temp != null) { break; }
                }

		        refreshPlot();
		    }
		}
		catch(Exception ex)
		{
			com.SoldeBex.Shared.ExceptionMonitor.add(ex);
		}
	}
	
	protected void configurePlot()
	{
		try
		{
		    PlotView chart = graphPanel.getPlot();
		    chart.reset();
		    
		    chart.clearUserEventHandlers();
		    
		    chart.addUserEventHandler(pointCollector);
		    
		}
		catch (Exception ex)
		{
			com.SoldeBex.Shared.ExceptionMonitor.add(ex);
		}
	}
	
	protected void refreshPlot()
	{
		try
		{
		    PlotView chart = graphPanel.getPlot();
		    chart.clearPaintables();
			chart.addPaintable(model, -9999);
			
			if (polyline != null) chart.addPaintable(polyline, -9999);
			
			chart.getSettings().setRenderMode(Modes.RenderMode.Inverted);
			
			chart.redraw();
		}
		catch(Exception ex)
		{
			com.SoldeBex.Shared.ExceptionMonitor.add(ex);
		}
	}
	
	public void actionPerformed(ActionEvent event)
	{
		try
		{
			if (event.getSource() == openButton)
			{
			    String fileName = com.SoldeBex.Tools.Tools_Chooser.getFileName();
			    if (fileName == null) return;
			    
			    model.load(fileName);
			    refreshPlot();
			}
			
			if (event.getSource() == saveButton)
			{
                String fileName = com.SoldeBex.Tools.Tools_Chooser.getSaveFileName(strings[36]);
                if (fileName == null) return;
                
			    model.save(fileName);
                refreshPlot();
			}
			if (event.getSource() == resampleButton)
			{
			    if (polyline == null) return;
			    
			    double sep = tankParams.getGridDouble(tankSection, strings[13], 0.0, 0.0, 50.0);
			    
			    model.resample(polyline, sep);
			    
			    refreshPlot();
			}
			if (event.getSource() == tankButton)
			{
			    double sep = tankParams.getGridDouble(tankSection, strings[39], 0.0, 0.0, 50.0);
			    
			    model.resampleAll(sep);
			    
			    refreshPlot();
			}
			if (event.getSource() == runButton)
			{
				double hydString  = simParams.getGridDouble(simSection, strings[16],  2000.0,  500.0, 5000.0);
				double waterString= simParams.getGridDouble(simSection, strings[63], 2000.0,  500.0, 5000.0);
				
				model.simulate(strings[21], hydString, 0.001 * waterString, 25.0, 50.0, 1111);

				refreshPlot();
			}
			if (event.getSource() == editButton)
			{
			    if (polyline == null) return;
			    
	            String strist = JOptionPane.showInputDialog(null, strings[42], strings[8], JOptionPane.PLAIN_MESSAGE);
	            
	            if (strist == null) return;
	            
	            double radius = Tools_Widget.extractDouble(strist, 2000, 1000, 6000);
	            
	            model.edit(polyline, radius);
                refreshPlot();
			    
			}
			if (event.getSource() == clearButton)
			{
			    polyline = null;
			    refreshPlot();
			}
			if (event.getSource() == pipeButton)
			{
			    double value1, value2, value3, value4, value5;
			    value1 = pipeParams.getGridDouble(pipeSection, strings[33], 0.0, 0.0, 20000.0);
			    value2 = pipeParams.getGridDouble(pipeSection, strings[43], value1 + 10.0, value1 + 5.0, value1 + 100000.0);
                value3 = pipeParams.getGridDouble(pipeSection, strings[18], 0.0, 0.0, 6000.0);
                value4 = pipeParams.getGridDouble(pipeSection, strings[24], value3 + 10.0, value3 + 10.0, 226000.0);
                value5 = pipeParams.getGridDouble(pipeSection, strings[37], 2000, 1000, 6000);
			    
			    model.updatePipes(value1, value2, value3, value4, value5);

				refreshPlot();
			}
			if (event.getSource() == pumpButton)
			{
                double value1, value2, value3, value4;
                value1 = pumpParams.getGridDouble(pumpSection, strings[49], 5000.0, 1000.0, 20000.0);
                value2 = pumpParams.getGridDouble(pumpSection, strings[38], 3000.0,  600.0, 20000.0);
                value3 = pumpParams.getGridDouble(pumpSection, strings[52], 1500.0, 1000.0,  5000.0);
                value4 = pumpParams.getGridDouble(pumpSection, strings[3],  5000.0, 1000.0,  5000.0);
				
				model.updatePumps(value1, value2, value3, value4);

				refreshPlot();
			}
		}
		catch (Exception ex)
		{
			com.SoldeBex.Shared.ExceptionMonitor.add(ex);
		}
	}
	
    private static String activeSection;

    public static void setActiveSection(String section)
    {
        activeSection = section;
    }

    public static String getActiveSection()
    {
        return activeSection;
    }
    private static final String[] strings;

    // Decodes the string table used for labels and parameter keys.
    static
    {
        String[] decoded = new String[68];
        int count = 0;
        setActiveSection(null);
        String encoded = "";
        int encodedLength = "".length();
        char chunkLength = '\u001a';
        int offset = -1;
        outer:
        while (true)
        {
            int seed = 11;
            offset++;
            if (offset + chunkLength > encoded.length()) { java.util.Arrays.fill(decoded, count, decoded.length, ""); strings = decoded; break; }
            String chunk = encoded.substring(offset, offset + chunkLength);
            int stage = -1;
            while (true)
            {
                int mode = stage;
                char[] chars = chunk.toCharArray();
                int key = seed;
                for (int index = 0; index < chars.length; index++)
                {
                    int mask;
                    switch (index % 7)
                    {
                    case 0:
                        mask = 41;
                        break;
                    case 1:
                        mask = 119;
                        break;
                    case 2:
                        mask = 4;
                        break;
                    case 3:
                        mask = 16;
                        break;
                    case 4:
                        mask = 37;
                        break;
                    case 5:
                        mask = 71;
                        break;
                    default:
                        mask = 5;
                        break;
                    }
                    chars[index] = (char) (chars[index] ^ (key ^ mask));
                }
                String value = new String(chars).intern();
                switch (mode)
                {
                case 0:
                    decoded[count++] = value;
                    if ((offset += chunkLength) < encodedLength)
                    {
                        chunkLength = encoded.charAt(offset);
                        break;
                    }
                    strings = decoded;
                    break outer;
                default:
                    decoded[count++] = value;
                    if ((offset += chunkLength) < encodedLength)
                    {
                        chunkLength = encoded.charAt(offset);
                        continue outer;
                    }
                    encoded = "";
                    encodedLength = "".length();
                    chunkLength = '\u0002';
                    offset = -1;
                    break;
                }
                seed = 62;
                offset++;
                chunk = encoded.substring(offset, offset + chunkLength);
                stage = 0;
            }
        }
    }
}
