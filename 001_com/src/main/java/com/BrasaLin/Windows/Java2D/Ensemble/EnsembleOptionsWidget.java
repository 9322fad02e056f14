/*
 * Builds a vertical Swing options panel with checkboxes, two colour pickers, two numeric fields, a
 * radio pair and a count field, and copies its state onto an EnsemblePaintable in applyTo. User
 * actions all go through actionPerformed, which handles the colour dialogs, keeps the count field
 * enabled only while the second radio is chosen, and notifies whoever listens on the broadcaster.
 * Saving and loading settings is delegated to a WidgetHelpBinder, which the constructor ties to
 * each control under a label key. The programmatic setters change controls without broadcasting,
 * and almost every method reports failures to ExceptionMonitor instead of throwing.
 */
package com.BrasaLin.Windows.Java2D.Ensemble;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Tools.ButtonFactory;
import com.BrasaLin.Tools.LayerType;
import com.BrasaLin.Windows.Java2D.Paintables.EnsemblePaintable;
import com.BrasaLin.Windows.Shared.WidgetHelpBinder;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

@SuppressWarnings("serial")
public class EnsembleOptionsWidget extends LinearLayoutWidget implements ActionListener, GenericObjectListener.Listener {
	
	protected JCheckBox firstColorCheckBox;
	protected JButton firstColorButton;
	/**
	 * Held apart from the button and only changed by the colour dialog or setColors; starts as
	 * black, while secondColor starts as red.
	 */
	protected Color firstColor;
	protected JCheckBox secondColorCheckBox;
	protected JButton secondColorButton;
	protected Color secondColor;
	protected JCheckBox enabledCheckBox;
	protected JCheckBox thirdCheckBox;
	protected JTextField firstValueField;
	protected JTextField secondValueField;
	/**
	 * Listeners registered here are told after each handled user action, with this widget as
	 * sender and a null argument.
	 */
	protected GenericObjectListener broadcaster;
	protected JCheckBox fourthCheckBox;
	protected JRadioButton firstRadioButton;
	protected JRadioButton secondRadioButton;
	protected ButtonGroup radioGroup;
	protected JTextField countField;
	protected WidgetHelpBinder settingsBinder;
	
	public GenericObjectListener getBroadcaster() { return broadcaster; }
	
	/**
	 * Text is written in Double.toString form, so 2 becomes "2.0"; setText fires no ActionEvent,
	 * so nothing is broadcast and the values reach the engine only on the next applyTo.
	 */
	public void setValueFields(double number, double number2){
		try {
			firstValueField.setText(Double.toString(number));
			secondValueField.setText(Double.toString(number2));
		} catch(Exception e) { ExceptionMonitor.add(e); }
	}
	
	public EnsembleOptionsWidget(String title) {
		// The panel caption comes from labels, not from title; title is only tested for null
		// further down.
		super(LinearLayoutWidget.Direction.Vertical, 0, labels[9]);
		firstColorCheckBox = new JCheckBox(labels[3]);
		firstColor = Color.BLACK;
		secondColorCheckBox = new JCheckBox(labels[17]);
		secondColor = Color.RED;
		enabledCheckBox = new JCheckBox(labels[8]);
		thirdCheckBox = new JCheckBox(labels[19]);
		firstValueField = new JTextField("");
		secondValueField = new JTextField("");
		broadcaster = new GenericObjectListener();
		fourthCheckBox = new JCheckBox(labels[23]);
		firstRadioButton = new JRadioButton(labels[1]);
		secondRadioButton = new JRadioButton(labels[20]);
		radioGroup = new ButtonGroup();
		countField = new JTextField("");
		settingsBinder = new WidgetHelpBinder();
		try {
			LinearLayoutWidget topHorz = createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, null, 0);
			topHorz.addComponent(firstColorCheckBox, 0);
			// Swing setSelected fires no ActionEvent, so these initial states are set without
			// broadcasting anything.
			firstColorCheckBox.setSelected(true);
			firstColorCheckBox.addActionListener(this);
			firstColorButton = ButtonFactory.addButton(topHorz, LayerType.Color, labels[26], this);
			topHorz.addStretch(10);
			topHorz.addComponent(secondColorCheckBox, 0);
			secondColorCheckBox.setSelected(false);
			secondColorCheckBox.addActionListener(this);
			secondColorButton = ButtonFactory.addButton(topHorz, LayerType.Color, labels[11], this);
			// The same local is reused for the second row, which holds the two value fields and
			// the third checkbox.
			topHorz = createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, null, 0);
			topHorz.addComponent(new JLabel(labels[16]), 0);
			topHorz.addComponent(firstValueField, 10);
			topHorz.addComponent(new JLabel(labels[12]), 0);
			topHorz.addComponent(secondValueField, 10);
			topHorz.addComponent(thirdCheckBox, 0);
			// Text fields fire their ActionEvent only when Enter is pressed, not on every
			// keystroke.
			secondValueField.addActionListener(this);
			firstValueField.addActionListener(this);
			thirdCheckBox.addActionListener(this);
			thirdCheckBox.setSelected(true);
			addComponent(enabledCheckBox, 0);
			enabledCheckBox.addActionListener(this);
			enabledCheckBox.setSelected(true);
			addComponent(fourthCheckBox, 0);
			fourthCheckBox.addActionListener(this);
			fourthCheckBox.setSelected(false);
			LinearLayoutWidget innerVert = createVertical(0, labels[25], 0);
			try {
				innerVert.addComponent(firstRadioButton, 0);
				innerVert.addComponent(secondRadioButton, 0);
				firstRadioButton.addActionListener(this);
				// The ButtonGroup keeps the two radios mutually exclusive, which lets applyTo
				// reduce the mode to one boolean.
				radioGroup.add(firstRadioButton);
				secondRadioButton.addActionListener(this);
				radioGroup.add(secondRadioButton);
				firstRadioButton.setSelected(true);
				innerVert.addHorzPair(new JLabel(labels[24]), 0, countField, 10);
				countField.addActionListener(this);
				// Because no event fires for the setSelected above, the count field state is
				// synced by hand here.
				countField.setEnabled(secondRadioButton.isSelected());
				if(title == null) addStretch(10);
			} finally { }
			// Runs after all controls are added, so the font change can reach every child built
			// above.
			Tools_FontChanger.changeSizeOfFont(this, -2, null, true);
			// Each bind pairs a label key with a control and a value of that control's type; this
			// happens after the defaults above are set.
			settingsBinder.bind(labels[7], enabledCheckBox, true);
			settingsBinder.bind(labels[15], secondColorCheckBox, false);
			settingsBinder.bind(labels[22], firstColorCheckBox, true);
			settingsBinder.bind(labels[2], thirdCheckBox, true);
			settingsBinder.bind(labels[21], fourthCheckBox, false);
			settingsBinder.bind(labels[4], countField, "");
			settingsBinder.bind(labels[18], firstValueField, labels[6]);
			settingsBinder.bind(labels[0], secondValueField, labels[10]);
		} catch(Exception e) { ExceptionMonitor.add(e); }
	}
	
	public void handleGenericObjectListener(Object sender, Object arg) {
		
	}
	
	public void setFlagSelected(boolean enabled){
		try {
			enabledCheckBox.setSelected(enabled);
		} catch(Exception e) { ExceptionMonitor.add(e); }
	}
	
	public void loadParameters(ParameterTree settings){
		try {
			// Only the subtree found under one label key is handed to the binder, not the whole
			// settings tree.
			settingsBinder.load(settings.ParameterTree_get(labels[5]));
		} catch(Exception e) { ExceptionMonitor.add(e); }
	}
	
	public void refreshSettings(){
		try {
			settingsBinder.refresh();
		} catch(Exception e) {ExceptionMonitor.add(e); }
	}
	
	/**
	 * Setting the radio fires no ActionEvent, so the count field is enabled here directly, and no
	 * broadcast is sent.
	 */
	public void selectSecondOption(){
		try {
			secondRadioButton.setSelected(true);
			countField.setEnabled(true);
		} catch(Exception e) {ExceptionMonitor.add(e); }
	}
	
	public void setColorSelections(boolean firstOption, boolean secondOption){
		secondColorCheckBox.setSelected(firstOption);
		firstColorCheckBox.setSelected(secondOption);
	}
	
	public void setThirdOption(boolean enabled){
		try {
			thirdCheckBox.setSelected(enabled);
		} catch(Exception e) {ExceptionMonitor.add(e); }
	}
	
	public void applyTo(EnsemblePaintable engine){
		try {
			engine.thirdOption = thirdCheckBox.isSelected();
			// The two value fields receive the same first and last numeric arguments; only the
			// middle one differs, 1.0 here and 0.5 for firstValue, and the double result is
			// narrowed to float.
			engine.secondValue = (float) Tools_Widget.extractDouble(secondValueField, 1.2, 1.0, 20.0);
			engine.firstValue = (float) Tools_Widget.extractDouble(firstValueField, 1.2, 0.5, 20.0);
			engine.enabled = enabledCheckBox.isSelected();
			engine.firstColorEnabled = firstColorCheckBox.isSelected();
			engine.firstColor = firstColor;
			engine.secondColorEnabled = secondColorCheckBox.isSelected();
			engine.secondColor = secondColor;
			engine.fourthOption = fourthCheckBox.isSelected();
			engine.firstModeSelected = firstRadioButton.isSelected();
			// Count is read from the field with 5, 2 and 20 as arguments; the field is read even
			// while disabled.
			engine.count = Tools_Widget.extractInteger(countField, 5, 2, 20);
		} catch(Exception e) {ExceptionMonitor.add(e); }
	}
	
	/**
	 * Stores the colours without a broadcast, so they reach the engine only on the next applyTo.
	 */
	public void setColors(Color ensembleColor, Color envelopeColor){
		try {
			secondColor = envelopeColor;
			firstColor = ensembleColor;
		} catch(Exception e) {ExceptionMonitor.add(e); }
	}
	
	@Override
	public void actionPerformed(ActionEvent event){
		try {
			if (event.getSource() == secondColorButton) {
				// showDialog blocks until the user closes it and gives null on cancel, and that
				// case returns early, skipping the count field sync and the broadcast.
				Color newColor = JColorChooser.showDialog(this, labels[14], secondColor);
				if (newColor == null) return;
				secondColor = newColor;
			}
			if (event.getSource() == firstColorButton) {
				Color newColor = JColorChooser.showDialog(this, labels[13], firstColor);
				if (newColor == null) return;
				firstColor = newColor;
			}
			// Runs for every other source too (checkboxes, radios, Enter in a text field), so one
			// handler keeps the count field state and the notification in step.
			countField.setEnabled(secondRadioButton.isSelected());
			broadcaster.broadcast(this, null);
		} catch(Exception e) { ExceptionMonitor.add(e); }
	}
	
	/**
	 * Assigned once by the static initializer; the constructor and handlers read entries by fixed
	 * index for captions, dialog titles and binder keys.
	 */
	private static final String[] labels;
	
	// Decodes the label strings from two length-prefixed encoded blocks.
	static {
		String[] decodedLabels = new String[27];
		int labelCount = 0;
		String text = "";
		int textLength = text.length();
		int segmentLength = 4;
		int currentIndex = -1;
		int initialKey = 45;
		boolean secondBlock = false;
		while (true) {
			currentIndex++;
			if (currentIndex + segmentLength > text.length()) { java.util.Arrays.fill(decodedLabels, labelCount, decodedLabels.length, ""); break; }
			String currentSegment = text.substring(currentIndex, currentIndex + segmentLength);
			char[] charArray = currentSegment.toCharArray();
			for (int i = 0; i < charArray.length; i++) {
				int mask;
				switch (i % 7) {
					case 0:
						mask = 29;
						break;
					case 1:
						mask = 71;
						break;
					case 2:
						mask = 25;
						break;
					case 3:
						mask = 28;
						break;
					case 4:
						mask = 56;
						break;
					case 5:
						mask = 34;
						break;
					default:
						mask = 56;
						break;
				}
				charArray[i] = (char) (charArray[i] ^ (initialKey ^ mask));
			}
			decodedLabels[labelCount++] = new String(charArray).intern();
			if ((currentIndex += segmentLength) < textLength) {
				segmentLength = text.charAt(currentIndex);
				continue;
			}
			if (secondBlock) break;
			text = "";
			textLength = text.length();
			segmentLength = 21;
			currentIndex = -1;
			initialKey = 54;
			secondBlock = true;
		}
		labels = decodedLabels;
	}
}
