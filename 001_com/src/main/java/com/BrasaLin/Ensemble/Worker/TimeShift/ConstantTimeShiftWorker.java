package com.BrasaLin.Ensemble.Worker.TimeShift;

import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Ensemble.EnsembleSettingsWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;

public class ConstantTimeShiftWorker extends EnsembleWorker_Base implements GenericObjectListener.Listener, ActionListener, Messenger.Listener, IParameterWidgetListener {
	
	protected Ensemble ensemble 									= null; 

	protected LinearLayoutWidget widget;
	protected SliderWidget shiftSlider;
	
	protected EnsembleSettingsWidget flagPanel1;
	protected EnsembleSettingsWidget flagPanel2;
	protected EnsembleSettingsWidget flagPanel3;
	
	private static String lastSetting = ""; 

	private static final String strings[];

	// decodes the packed string table
	static {
		String[] decoded = new String[28];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = '\u0007';
		setLastSetting("");
		int position = -1;
		int key = 58;
		boolean lastPart = false;
		while (true) {
			position++;
			if (position + chunkLength > packed.length()) { java.util.Arrays.fill(decoded, count, decoded.length, ""); break; }
			char[] chars = packed.substring(position, position + chunkLength).toCharArray();
			for (int index = 0; index < chars.length; index++) {
				int mask;
				switch (index % 7) {
					case 0:
						mask = 62;
						break;
					case 1:
						mask = 110;
						break;
					case 2:
						mask = 27;
						break;
					case 3:
						mask = 41;
						break;
					case 4:
						mask = 14;
						break;
					case 5:
						mask = 2;
						break;
					default:
						mask = 118;
						break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			if ((position += chunkLength) < packedLength) {
				chunkLength = packed.charAt(position);
				continue;
			}
			if (lastPart) {
				break;
			}
			packed = "";
			packedLength = "".length();
			chunkLength = '\u0002';
			position = -1;
			key = 108;
			lastPart = true;
		}
		strings = decoded;
	}

	@Override
	public String uniqueID()
	{
		return strings[22];
	}
	
	public static void setLastSetting(String lastSetting) {
		ConstantTimeShiftWorker.lastSetting = lastSetting;
	}
	public static String getLastSetting() {
		return lastSetting;
	}

	public void handleParameterWidgetChanged(Object g1) 
	{
		try {
		    getParametersFromWidget();
			broadcast(this,strings[14]);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public void handleMessenger(Messenger.Message message,Object g1, Object g2) {
	}

	public void handleGenericObjectListener(Object obj,Object g1)
	{
		try {
		    getParametersFromWidget();
			broadcast(this,strings[18]);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void actionPerformed(ActionEvent g1) {
		try {
			broadcast(this,strings[18]);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void getParametersFromWidget()
	{ 
		try {
			if (widget==null) return;

	        parameters.double_put(strings[24], shiftSlider.getDoubleValue());
            if (flagPanel1 != null) flagPanel1.saveSettings();
	        if (flagPanel2 != null) flagPanel2.saveSettings();
	        if (flagPanel3 != null) flagPanel3.saveSettings();
        } catch (Exception err) {
        	ExceptionMonitor.add(err);
        }
	}
	
	public ConstantTimeShiftWorker()
	{
		try {
			workerName = strings[20];
			category = strings[9];
			workerDescription = strings[27];
			enabled = true;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}	
	
	@Override
	public boolean hasEditorWidget() { return true; }

	@Override
	public JComponent editorWidget() throws Exception
	{
		try {
			if (widget==null)
			{
				// this is a widget to put others in
				widget=new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical,0,null);

	            double shiftval=parameters.double_get(strings[4],0.0);
	            shiftSlider=new SliderWidget(this, null, strings[19], 0, shiftval, -2000.0, 2000.0);
	            shiftSlider.setRangeLocked(true);
	            Tools_FontChanger.changeSizeOfFont(shiftSlider, -1, null, true);
	            widget.addComponent(shiftSlider,0);
	            
	            if (advancedMode) {
		            widget.createGapLabel(20);
		            widget.addComponent(new JLabel(strings[10]),0);
		    		JTabbedPane tabs=new JTabbedPane();
		            flagPanel1=new EnsembleSettingsWidget(0,null,parameters.ParameterTree_get(strings[8]));
		            tabs.addTab(strings[11],flagPanel1);
		            flagPanel2=new EnsembleSettingsWidget(0,null,parameters.ParameterTree_get(strings[12]));
		            tabs.addTab(strings[7],flagPanel2);
		            flagPanel3=new EnsembleSettingsWidget(0,null,parameters.ParameterTree_get(strings[13]));
		            tabs.addTab(strings[21],flagPanel3);
		            widget.addComponent(tabs,0);
	            }
	    		
	    		widget.addStretch(10);
			}
			
			return widget;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	public boolean requiresTraceTableColumns()
	{
		return false;
	}
	
	protected boolean flagTraces(Ensemble ens, ParameterTree tree) {
		
		try {
			if (!tree.bool_get(strings[26],false)) {
				return false;
			}

			String headerName=tree.string_get(strings[17], strings[3]); 
			String expression=tree.string_get(strings[15], strings[23]); 
			double expMin=tree.double_get(strings[0], -1E20);
			double expMax=tree.double_get(strings[25], 1E20); 
			Tools_Ensemble.flagTracesForInputEnsemble(ens, headerName, expression, expMin, expMax);
			return true;
			
		} catch (Exception err) {
			ExceptionMonitor.add(err);
		}
		return false;
	}
	
	protected void work(Ensemble obj) throws Exception
	{
		String setting = getLastSetting();
		try
		{
			ensemble=obj;
		    
		    boolean fk=false,k=false,tr=false;
		    
		    // clear the flag status of EVERY trace
		    Tools_Ensemble.clearFlagTracesForInputEnsemble(obj);
		    
		    if (advancedMode) {
			    ParameterTree tree=parameters.ParameterTree_get(strings[6]);
			    fk=flagTraces(obj,tree);
			    tree=parameters.ParameterTree_get(strings[5]);
			    k=flagTraces(obj,tree);
			    tree=parameters.ParameterTree_get(strings[1]);
			    tr=flagTraces(obj,tree);
		    }
		    
		    // grab the slider value; once any flag set was applied, only flagged traces are shifted
	        double shift=parameters.double_get(strings[4], 0.0);

		    for(int index=0;index<this.ensemble.traceCount();index++) 
		    {
		    		EnsembleTrace trace=ensemble.trace(index);
			    	boolean enabled=true;
			    	
			    	try
			    	{
				    	if (setting==null) return;
				    	 
			    		if (fk || k || tr)
			    			enabled=trace.masked;
				    	 
				    	if (enabled==true && trace.hasData()) 
				    	{
				    		FloatArrayWrapper data = trace.data();
				    		data.addShiftToFirstSampleCoord((float)shift);
				    	}
			    	}
			    	catch(Exception e)
			    	{
		    			ExceptionMonitor.add(e);
		    			success=false;
		    			errorMessage=e.getMessage();
		    			return;
			    	}
		    }
	    }	    
	    catch(Exception e)
	    {
	    	ExceptionMonitor.add(e);
			success=false;
			errorMessage=e.getMessage();
	    }
	}

	// Return the number of outputs here.
	public int outputCount() { return 1; }

	public boolean outputValid(int outputID) throws Exception
	{
		if (outputID!=0) return false;
		return ensemble!=null;
	}	
	public String outputName(int outputID) throws Exception
	{
		if (outputID==0) return strings[2];
		return strings[16];
	}
	@Override
	public Ensemble output(int index) throws Exception
	{
		if (index==0) return ensemble;
		else return null;
	}

	public void reloadEditorWidgetFromParams() {}

}
