package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleGroupManager;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Refraction.Picking.PickPlaneEnum;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Ensemble.EnsembleParameterWidget;
import com.BrasaLin.Windows.Shared.WidgetHelpBinder;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public class IntegerGroupingPanel extends LinearLayoutWidget implements ActionListener, GenericObjectListener.Listener {
	protected WidgetHelpBinder widgetBinder = new WidgetHelpBinder();
	
	/*
	 * Plane.
	 */
	protected PickPlaneEnum pickPlane = PickPlaneEnum.Shot;
	
	protected String rangeStart, rangeEnd;
	
	/*
	 * Attached dictionary.
	 */
	protected EnsembleHeaderDictionary headerDictionary = new EnsembleHeaderDictionary();
	
	/*
	 * Attached dataset.
	 */
	protected Ensemble ensemble = null;
	
	/*
	 * Convenience.
	 */
	protected EnsembleGroupManager groupManager = new EnsembleGroupManager();
	
	/*
	 * Initialized flag.
	 */
	protected boolean initialized = true;
	
	/*
	 * Broadcast to send change events.
	 */
	protected GenericObjectListener changeBroadcaster = new GenericObjectListener();
	
	/*
	 * Internal management.
	 */
	protected JRadioButton noGroupingRadio, integerRadio, countRadio;
	protected ButtonGroup radioGroup = new ButtonGroup();
	
	/*
	 * Header field used for integer grouping.
	 */
	protected EnsembleParameterWidget integerWidget;
	
	/*
	 * Count field.
	 */
	protected JTextField countField = new JTextField(strings[4]);
	
	/*
	 * Helper.
	 */
	protected boolean suppressEvents = false;
	
	public IntegerGroupingPanel() {
		super(Direction.Vertical, 4, null);
		
		noGroupingRadio = new JRadioButton(strings[8]);
		integerRadio = new JRadioButton(strings[9]);
		countRadio = new JRadioButton(strings[11]);
		
		try {
			noGroupingRadio.addActionListener(this);
			integerRadio.addActionListener(this);
			countRadio.addActionListener(this);
			countField.addActionListener(this);
			
			integerWidget = new EnsembleParameterWidget(0, strings[15]);
			integerWidget.getBroadcaster().addListener(this);
			integerWidget.setPlaneDefaults(PickPlaneEnum.Shot, strings[3], strings[5]);
			integerWidget.setPlaneDefaults(PickPlaneEnum.Receiver, strings[7], strings[1]);
			integerWidget.setPlaneDefaults(PickPlaneEnum.Bin, strings[2], strings[1]);
			
			//Add to button group.
			radioGroup.add(noGroupingRadio);
			radioGroup.add(integerRadio);
			radioGroup.add(countRadio);	
			
			//Add in widgets.
			addComponent(noGroupingRadio, 0);
			createGapLabel(12);
			addComponent(integerRadio, 0);
			addComponent(integerWidget, 0);
			createGapLabel(12);
			addComponent(countRadio, 0);
			GridLayoutWidget countWidget = createGridLayoutWidget(3, 0);
			countWidget.addSimple(0, new JLabel(strings[14]), countField);
			createGapLabel(12);
			addStretch(10);
			
			integerRadio.setSelected(true); //Default.
			integerWidget.setEnabled(true);
			countField.setEnabled(false);
			
			//Other options.
			Tools_FontChanger.changeSizeOfFont(this, -2, null, true);
			
			//Construct the widget binder.
			widgetBinder.addTextField(strings[12], countField, strings[16]);
			widgetBinder.initialize(strings[10], 1);
	
			widgetBinder.addButton(strings[13], noGroupingRadio);
			widgetBinder.addButton(strings[13], integerRadio);
			widgetBinder.addButton(strings[13], countRadio);
			widgetBinder.addParameterWidget(strings[0], integerWidget, strings[2], strings[1]);
		}
		
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	
	/**
	 * Select noGrouping.
	 */
	public void selectNoGrouping() {
		try {
			noGroupingRadio.setSelected(true);
		}
		
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	
	/**
	 * Returns true if noGrouping is selected.
	 */
	public boolean isNoGroupingSelected() {
		return noGroupingRadio.isSelected();
	}	
	
	public void setEnsemble(Ensemble dataset) {
		try {
			if (dataset == null) return;
			this.ensemble = dataset;
			integerWidget.setDictionary(dataset.dictionary());
			regroup();
		}
		
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	
	public void loadParameters(ParameterTree tree) {
		try {
			widgetBinder.load(tree.ParameterTree_get(strings[6]));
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
			integerWidget.setPickPlane(plane);
		}
		
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	
	public void regroup() {
		try {
			//Update group manager.
			groupManager.setParentEnsemble(ensemble);
			
			//Apply grouping.
			if (noGroupingRadio.isSelected()) {
				groupManager.prepareNoGrouping();
			}
			
			else if (countRadio.isSelected()) {
				int groupCount = Tools_Widget.extractInteger(countField, 100, 10, 1000);
				groupManager.prepareGroupsBasedOnCount(groupCount);
			}
			
			else {
				String groupBy = integerWidget.getFieldName();
				String sortOrder = integerWidget.getFieldType();
				groupManager.prepareGroupsBasedOnInteger(groupBy, sortOrder);
			}
		}
		
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	
	public void selectNoGroupingQuietly() {
		try {
			suppressEvents = true;
			noGroupingRadio.setSelected(true);
			suppressEvents = false;
		}
		
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
		
		suppressEvents = false;
	}
	
	public void selectIntegerQuietly() {
		try {
			suppressEvents = true;
			integerRadio.setSelected(true);
			suppressEvents = false;
		}
		
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
		
		suppressEvents = false;
	}
	
	public EnsembleGroupManager getGroupManager() {
		return groupManager;
	}
	
	public GenericObjectListener getBroadcaster() {
		return changeBroadcaster;
	}
	
	/*
	 * Radio button triggers.
	 */
	@Override
	public void actionPerformed(ActionEvent ev) {
		try {
			integerWidget.setEnabled(integerRadio.isSelected());
			countField.setEnabled(countRadio.isSelected());
			
			//Regroup.
			regroup();
			
			//Notify.
			changeBroadcaster.broadcast(this, null);
		}
		
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	
	//Handler for child widget events.
	public void handleGenericObjectListener(Object source, Object object) {
		try {
			//Ignore non-child events.
			if (source != integerWidget) return;
			
			//Regroup.
			regroup();
			
			//Notify.
			changeBroadcaster.broadcast(this, null);
		}
		
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	
	//Init -------------------------------------------------------------------->
	
	private static final String strings[];
	
	static {
		String[] decoded = new String[17];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		char chunkLength = '\u0006';
		int pos = -1;
		int seed = 25;
		boolean secondBlock = false;
		while (true) {
			pos++;
			if (pos + chunkLength > data.length()) { java.util.Arrays.fill(decoded, count, decoded.length, ""); break; }
			char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
			for (int k = 0; k < chars.length; k++) {
				int key;
				switch (k % 7) {
					case 0:
						key = 15;
						break;
					case 1:
						key = 17;
						break;
					case 2:
						key = 100;
						break;
					case 3:
						key = 52;
						break;
					case 4:
						key = 24;
						break;
					case 5:
						key = 57;
						break;
					default:
						key = 109;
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
			chunkLength = '\u0013';
			pos = -1;
			seed = 77;
			secondBlock = true;
		}
		strings = decoded;
	}
}
