package com.BrasaLin.Ensemble.Worker.Selectors;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Math.AzimuthSelector;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Ensemble Worker for selecting traces using their azimuth
 */
public class AzimuthFilterWorker
        extends com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base
        implements GenericObjectListener.Listener, ActionListener, IParameterWidgetListener, ItemListener
{   
    protected Ensemble ensemble=null;
    protected com.SoldeBex.Windows.Shared.LinearLayoutWidget layout;
    protected com.SoldeBex.Windows.Parameter.SliderWidget startSlider, endSlider;
    protected AzimuthSelector azimuthSelector=new AzimuthSelector();
    
    /**
     * Constructor
     */
    public AzimuthFilterWorker()
    {
        try
        {
            super.workerName=STRINGS[10];
            super.category=STRINGS[6];
            super.workerDescription=STRINGS[0];
            super.enabled=true;
        }
        catch(Exception e) { ExceptionMonitor.add(e); }
    }

    /**
     * Returns a constant unique string identifier for this type of object
     * @return object identifier
     */
    @Override
    public String uniqueID()
    {
        return STRINGS[8];
    }
    
    /**
     * Updates worker parameters when widget is changed by user
     * @param source Source parameter widget associated with event
     */
    @Override
    public void handleParameterWidgetChanged(Object source)
    {
        try
        {
            storeParameters(true);
        }
        catch(Exception e) { ExceptionMonitor.add(e); }
    }
    
    /**
     * Updates worker parameters according to current widget value
     * @param broadcastToListeners If true then broadcast change event to listeners (not necessary if calling code will do this)
     */
    protected void storeParameters(boolean broadcastToListeners)
    {
        try
        {
            parameters.double_put(STRINGS[4], startSlider.getDoubleValue());
            parameters.double_put(STRINGS[9], endSlider.getDoubleValue());
            if(broadcastToListeners) { broadcast(this, STRINGS[5]); }
        }
        catch(Exception e) { ExceptionMonitor.add(e); }
    }    
    
    @Override
    public void handleGenericObjectListener(Object source, Object newValue)
    {
        
    }
    
    /**
     * Storing parameters using standard method
     * @param e ItemEvent
     */
    @Override
    public void itemStateChanged(ItemEvent e)
    {
        try
        {
            storeParameters(true);
        }
        catch(Exception ex) { ExceptionMonitor.add(ex); }
    }
    
    /**
     * Storing parameters using standard method
     * @param e ActionEvent
     */
    @Override
    public void actionPerformed(ActionEvent e)
    {
        try
        {
            storeParameters(true);
        }
        catch(Exception ex) { ExceptionMonitor.add(ex); }
    }
    
    /**
     * Update worker parameters from current state of widget if exists
     */
    @Override
    public void getParametersFromWidget()
    {
        try
        {
            if(layout==null) { return; }
            storeParameters(false);
        }
        catch(Exception e) { ExceptionMonitor.add(e); }
    }
    
    /**
     * Existence of editor widget
     * @return True if worker has editor widget
     */
    @Override
    public boolean hasEditorWidget()
    {
        return true;
    }
    
    /**
     * Get editor component for this worker for display on parameters window
     * @return Editor component
     * @throws Exception Indicating problem
     */
    @Override
    public javax.swing.JComponent editorWidget() throws Exception
    {
        try
        {
            if(layout==null)
            {
                layout=new com.SoldeBex.Windows.Shared.LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
                double startValue=parameters.double_get(STRINGS[4], 0.0);
                double endValue=parameters.double_get(STRINGS[9], 45.0);
                
                startSlider=new SliderWidget(this, null, STRINGS[2], 0, startValue, 0.0, 360.0);
                startSlider.setRangeLocked(false);
                
                endSlider=new SliderWidget(this, null, STRINGS[11], 0, endValue, 0.0, 180.0);
                endSlider.setRangeLocked(true);
                
                layout.addComponent(startSlider, 0);
                layout.addComponent(endSlider, 0);
                
                layout.addStretch(10);
                
                com.SoldeBex.Tools.Tools_FontChanger.changeSizeOfFont(layout, -2, null, true);
            }
            return layout;
        }
        catch(Exception e) { ExceptionMonitor.add(e); throw e; }
    }
    
    
    /**
     * Sets the worker to the given source ensemble and then updates that ensemble and possibly others as per parameters of this worker
     * @param ensemble Input ensemble (pointer)
     * @throws Exception Indicating problem
     */
    protected void work(Ensemble ensemble) throws Exception
    {
        try
        {
            this.ensemble=ensemble;
            
            double minAz=Math.PI*parameters.double_get(STRINGS[12], 0.0)/180.0;
            double maxAz=Math.PI*parameters.double_get(STRINGS[3], 45.0)/180.0;
            
            azimuthSelector.setLimits(minAz, maxAz, true);
            
            this.ensemble.filterAzimuth(azimuthSelector);
        }
        catch(Exception exception)
        {
            ExceptionMonitor.add(exception);
            success=false;
            errorMessage=exception.getMessage();
        }
    }
    
    /**
     * Returns the number of outputs exposed by the worker
     * @return Number of outputs
     */
    @Override
    public int outputCount()
    {
        return 1;
    }
    
    /**
     * Returns the current validity state of the output at the given index.
     * @param index Index of output to check
     * @return True if output if valid and can therefore be requested
     * @throws Exception Indicating problem
     */
    @Override
    public boolean outputValid(int index) throws Exception
    {
        try
        {
            if(index!=0) { return false; }
            return ensemble!=null;
        }
        catch(Exception exception) { throw exception; }
    }
    
    /**
     * Returns the name of the output at the given index.
     * @param index Index of output to check
     * @return Name of output
     * @throws Exception Indicating problem
     */
    @Override
    public String outputName(int index) throws Exception
    {
        try
        {
            if(index==0) { return STRINGS[1]; }
        }
        catch(Exception exception) { throw exception; }
        
        return STRINGS[7]; /// Should not happen
    }    
    
    /**
     * Returns the output at the given index.
     * @param index Index of output to check
     * @return Object representing output
     * @throws Exception Indicating problem
     */    
    @Override
    public Ensemble output(int index) throws Exception
    {
        try
        {
            if(index==0) { return ensemble; }
            return null; // Should not happen
        }
        catch(Exception exception) { throw exception; }
    }
    
    /**
     * Instructs worker that worker editor widget should be regenerated from worker parameters on next request for it
     */
    @Override
    public void reloadEditorWidgetFromParams() {}
    
    private static final String[] STRINGS=new String[13];
    static
    {
        // Decodes the string table from two packed strings of length-prefixed segments
        String packed="";
        int packedLength=packed.length();
        int segmentLength=15;
        int position=-1;
        int key=65;
        boolean secondPart=false;
        int count=0;
        while(true)
        {
            position++;
            if (position + segmentLength > packed.length()) { java.util.Arrays.fill(STRINGS, count, STRINGS.length, ""); break; }
            char[] chars=packed.substring(position, position+segmentLength).toCharArray();
            for(int i=0;i<chars.length;i++)
            {
                int mask;
                switch(i%7)
                {
                    case 0: mask=42; break;
                    case 1: mask=17; break;
                    case 2: mask=25; break;
                    case 3: mask=29; break;
                    case 4: mask=125; break;
                    case 5: mask=12; break;
                    default: mask=116; break;
                }
                chars[i]=(char)(chars[i]^(key^mask));
            }
            STRINGS[count++]=new String(chars).intern();
            if((position+=segmentLength)<packedLength)
            {
                segmentLength=packed.charAt(position);
                continue;
            }
            if(secondPart) { break; }
            packed="";
            packedLength=packed.length();
            segmentLength=23;
            position=-1;
            key=104;
            secondPart=true;
        }
    }
    
}
