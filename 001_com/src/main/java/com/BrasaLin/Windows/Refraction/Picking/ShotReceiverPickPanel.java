package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleGroupManager;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Refraction.Picking.PickPlaneEnum;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Ensemble.EnsembleParameterWidget;
import com.BrasaLin.Windows.Shared.WidgetHelpBinder;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;

public class ShotReceiverPickPanel extends LinearLayoutWidget implements ActionListener, GenericObjectListener.Listener {
	protected WidgetHelpBinder widgetBinder = new WidgetHelpBinder();
	
	/*
	 * Plane.
	 */
	protected PickPlaneEnum pickPlane = PickPlaneEnum.Shot;
	
	/*
	 * Convenience.
	 */
	protected EnsembleGroupManager groupManager = new EnsembleGroupManager();
	
	/*
	 * Broadcast to send change events.
	 */
	protected GenericObjectListener changeBroadcaster = new GenericObjectListener();
	
	/*
	 * Internal management.
	 */
	protected JRadioButton defaultRadio, secondRadio;
	protected ButtonGroup radioGroup = new ButtonGroup();
	
	/*
	 * Header field widgets.
	 */
	protected EnsembleParameterWidget shotWidget, receiverWidget, valueWidget;
	
	public ShotReceiverPickPanel() {
		super(Direction.Vertical, 4, null);
		
		try {
			defaultRadio = new JRadioButton(strings[9]);
			secondRadio = new JRadioButton(strings[1]);
			
			defaultRadio.addActionListener(this);
			secondRadio.addActionListener(this);
			
			//Add to button group.
			radioGroup.add(defaultRadio);
			radioGroup.add(secondRadio);
			
			defaultRadio.setSelected(true); //Default.
			
			valueWidget = new EnsembleParameterWidget(3, strings[10]);
			shotWidget = new EnsembleParameterWidget(3, strings[19]);
			shotWidget.setPlaneDefaults(PickPlaneEnum.Shot, strings[14], strings[18]);
			shotWidget.setPlaneDefaults(PickPlaneEnum.Receiver, strings[7], strings[18]);
			receiverWidget = new EnsembleParameterWidget(3, strings[21]);
			receiverWidget.setPlaneDefaults(PickPlaneEnum.Shot, strings[13], strings[17]);
			receiverWidget.setPlaneDefaults(PickPlaneEnum.Receiver, strings[3], strings[17]);
	
			//Listen to child component changes.
			shotWidget.getBroadcaster().addListener(this);
			receiverWidget.getBroadcaster().addListener(this);
			valueWidget.getBroadcaster().addListener(this);
			
			//Add components.
			addComponent(defaultRadio, 0);
			addComponent(shotWidget, 0);
			addComponent(receiverWidget, 0);
			createGapLabel(15);
			addComponent(secondRadio, 0);
			addComponent(valueWidget, 0);
			createGapLabel(15);
			
			addStretch(12);
		
			//Other options.
			Tools_FontChanger.changeSizeOfFont(this, -2, null, true);
	
			//Initialize the widget binder.
			widgetBinder.initialize(strings[6], 0);
	
			//Add.
			widgetBinder.addButton(strings[8], defaultRadio);
			widgetBinder.addButton(strings[8], secondRadio);
			widgetBinder.addParameterWidget(strings[0], valueWidget, strings[12], strings[5]);
			widgetBinder.addParameterWidget(strings[16], shotWidget, strings[13], strings[18]);
			widgetBinder.addParameterWidget(strings[20], receiverWidget, strings[13], strings[17]);
		}
		
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}	
	
	public void setCustomValue(String inlineStart, String crosslineStart) {
		try {
			valueWidget.setSelection(inlineStart, crosslineStart);		
		    secondRadio.setSelected(true);
		}
		
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	
	public String getSelectedValue() {
		return valueWidget.getFieldName();
	}
	
	public String getSelectedUnit() {
		return valueWidget.getFieldType();
	}
	
	public boolean isDefaultSelected() {
		return defaultRadio.isSelected();
	}

	/**
	 * Sorts the ensemble by the selected header fields.
	 */
	public void applySort(Ensemble dat) {
		try {
			if (dat == null) return;
			
			//Apply sorting.
			String sortType = shotWidget.getFieldType();
			boolean sortInt;
			
			if (sortType.equalsIgnoreCase(strings[15]) || sortType.equalsIgnoreCase(strings[11]) || sortType.equalsIgnoreCase(strings[4])) {
				sortInt = true;
			}
			
			else {
				sortInt = false;
			}
		
			if (sortInt) {
				dat.sortInt(0, shotWidget.getFieldName(), shotWidget.getFieldType(), receiverWidget.getFieldName(), receiverWidget.getFieldType());
			}
			
			else {
				dat.sortDouble(0, shotWidget.getFieldName(), shotWidget.getFieldType());
			}
		}
		
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	public void applyHeaders(EnsembleHeaderDictionary dictionary) {
		try {
			shotWidget.setDictionary(dictionary);
			receiverWidget.setDictionary(dictionary);
			valueWidget.setDictionary(dictionary);
		}
		
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	public void loadParameters(ParameterTree tree) {
		try {
			widgetBinder.load(tree.ParameterTree_get(strings[2]));
		}
		
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	
	public void reset() {
		try {
			widgetBinder.reset();
		}
		
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	
	/**
	 * Call when it is time to change pick planes.
	 */
	public void setPickPlane(PickPlaneEnum plane) {
		try {
			pickPlane = plane;
		
			//Update the widgets with their respective fields.
			shotWidget.setPickPlane(plane);
			receiverWidget.setPickPlane(plane);
			valueWidget.setPickPlane(plane);
		}
		
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
		
	public EnsembleGroupManager getGroupManager() {
		return groupManager;
	}
	
	public GenericObjectListener getBroadcaster() {
		return changeBroadcaster;
	}
	
	//Handler for radio buttons.	
	@Override
	public void actionPerformed(ActionEvent ev) {
		try {
			changeBroadcaster.broadcast(this, null);
		}
		
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	//Handle other widget events.	
	public void handleGenericObjectListener(Object source, Object data) {
		try {
			changeBroadcaster.broadcast(this, null);
		}
		
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	
	//Init -------------------------------------------------------------------->
	
	private static final String strings[];
	
	static {
		String[] decoded = new String[22];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		char chunkLength = '\u0004';
		int pos = -1;
		int seed = 55;
		boolean secondBlock = false;
		while (true) {
			pos++;
			if (pos + chunkLength > data.length()) { java.util.Arrays.fill(decoded, count, decoded.length, ""); break; }
			char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
			for (int k = 0; k < chars.length; k++) {
				int key;
				switch (k % 7) {
					case 0:
						key = 24;
						break;
					case 1:
						key = 97;
						break;
					case 2:
						key = 27;
						break;
					case 3:
						key = 88;
						break;
					case 4:
						key = 31;
						break;
					case 5:
						key = 122;
						break;
					default:
						key = 47;
						break;
				}
				chars[k] = (char) (chars[k] ^ (seed ^ key));
			}
			decoded[count++] = new String(chars).intern();
			pos += chunkLength;
			if (pos < dataLength) {
				chunkLength = data.charAt(pos);
				continue;
			}
			if (secondBlock) {
				break;
			}
			//Switch to the second encoded block.
			data = "";
			dataLength = "".length();
			chunkLength = '\u0005';
			pos = -1;
			seed = 13;
			secondBlock = true;
		}
		strings = decoded;
	}
}
