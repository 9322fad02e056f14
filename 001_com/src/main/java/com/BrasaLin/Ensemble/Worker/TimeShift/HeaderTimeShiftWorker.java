package com.BrasaLin.Ensemble.Worker.TimeShift;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.AppType;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.ModelNameChecker;
import com.BrasaLin.Refraction.RefractionSession;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.JComponent;
import javax.swing.JLabel;

public class HeaderTimeShiftWorker extends EnsembleWorker_Base implements GenericObjectListener.Listener, ActionListener, Messenger.Listener {
	
	protected Ensemble ensemble 									= null; 

	protected LinearLayoutWidget widget;
	protected ComboStringListWrapper stringChooser;
	
	private static final String strings[];

	// decodes the packed string table
	static {
		String[] decoded = new String[18];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = '\u0006';
		int position = -1;
		int key = 35;
		boolean lastPart = false;
		while (true) {
			position++;
			if (position + chunkLength > packed.length()) { java.util.Arrays.fill(decoded, count, decoded.length, ""); break; }
			char[] chars = packed.substring(position, position + chunkLength).toCharArray();
			for (int index = 0; index < chars.length; index++) {
				int mask;
				switch (index % 7) {
					case 0:
						mask = 29;
						break;
					case 1:
						mask = 90;
						break;
					case 2:
						mask = 31;
						break;
					case 3:
						mask = 56;
						break;
					case 4:
						mask = 58;
						break;
					case 5:
						mask = 77;
						break;
					default:
						mask = 113;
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
			chunkLength = '\u0016';
			position = -1;
			key = 50;
			lastPart = true;
		}
		strings = decoded;
	}

	@Override
	public String uniqueID()
	{
		return strings[13];
	}

	public HeaderTimeShiftWorker()
	{
		try {
			workerName = strings[11];
			category = strings[4];
			workerDescription = strings[7];
			enabled = true;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}		

	public void handleMessenger(Messenger.Message message,Object g1, Object g2) {
		try {
	        if (message==Messenger.Message.ColumnsModified || message==Messenger.Message.ProjectVersionChanged) {
	            refreshChoices();
	        }
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public void handleGenericObjectListener(Object obj,Object g1)
	{
		try {
	        String selection=stringChooser.getSelectedString();
	        parameters.string_put(strings[17], selection);
			broadcast(this,strings[6]);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void actionPerformed(ActionEvent g1) {
		try {
			broadcast(this,strings[9]);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void getParametersFromWidget()
	{ 
		try {
			if (widget==null) return;
	        String selection=stringChooser.getSelectedString();
			parameters.string_put(strings[5],selection);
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

	            String title=parameters.string_get(strings[17],strings[0]);

	            stringChooser = new ComboStringListWrapper(); // no need to set any strings, as refreshChoices will take care of that
	            stringChooser.listener().addListener(this);
	            stringChooser.setPreferredSelected(title);
	            widget.addComponent(new JLabel(strings[16]),0);
	            widget.addComponent(stringChooser,0);
	            refreshChoices();
	            widget.addStretch(10);
	            Messenger.singleton().addListener(this);
			}
			
			return widget;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	protected void refreshChoices()
	{
		try {
			RefractionSession.refresh();
			if (widget==null) return;
	        ArrayList<String> sortedNames=null;

	        if (AppType.isRefraction()) {
	            sortedNames = ModelNameChecker.listNames(strings[1]);
	        }
	        if (AppType.isVelocity()) {
	        	
	        }
	        Collections.sort(sortedNames);

	        // populate the combo
	        stringChooser.setStringArray(sortedNames);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	protected void work(Ensemble obj) throws Exception
	{
		String setting = ConstantTimeShiftWorker.getLastSetting();
		try
		{
			ensemble=obj;
			
		    if (widget!=null)
		    {
		        String selection=stringChooser.getSelectedString();
		        parameters.string_put(strings[17], selection);
		    }
		    
		    String shiftHeader = parameters.string_get(strings[17], strings[14]);
		    
		    if (ensemble.dictionary().containsEntry(strings[12],shiftHeader))
		    {
		        int shiftTimeIndex = ensemble.dictionary().getEntryIndex(strings[10],  shiftHeader);
		        for(int index=0;index<ensemble.traceCount();index++) 
		        {
		            EnsembleTrace xt = ensemble.trace(index);
		            
		            double shift = xt.header().getDouble(shiftTimeIndex);
		            xt.data().addShiftToFirstSampleCoord((float)shift);

		            if (setting==null) return;
		        }
		    }

		    EnsembleHeaderDictionary dictionary = ensemble.dictionary();
			if (dictionary.containsEntry(strings[3],shiftHeader))
			{
			    int shiftTimeIndex = ensemble.dictionary().getEntryIndex(strings[8],  shiftHeader);
			    for(int index=0;index<ensemble.traceCount();index++) 
			    {
			        EnsembleTrace xt = ensemble.trace(index);
			        
			        double shift = xt.header().getDouble(shiftTimeIndex);
			        xt.data().addShiftToFirstSampleCoord((float)shift);
			        
			        if (setting==null) return;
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
		return strings[15];
	}
	@Override
	public Ensemble output(int index) throws Exception
	{
		if (index==0) return ensemble;
		else return null;
	}

	public void reloadEditorWidgetFromParams() {}

}
