/*
 * Builds one wizard page of import options and copies its widget values into an ImportSettings
 * object. The constructor stacks three sections: per-channel options with a small grid of channel
 * rows, a gain section and a filter section. The page listens to the section checkboxes, and each
 * click passes through actionPerformed to updateEnabledState, which enables or disables the
 * dependent fields; refreshState does the same when the wizard calls it. saveSettings reads every
 * field back through Tools_Widget parsing and writes the results into the settings fields and its
 * list of layers.
 */
package com.BrasaLin.Windows.Refraction.Import.WizardSegy;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class SegyImportPanel extends LinearLayoutWidget implements WizardPage, ActionListener,
	GenericObjectListener.Listener {
 protected ImportSettings settings;
 /**
  * Initial captions and texts index into the static labels table, which the static initializer
  * fills before any instance field initializer runs.
  */
 protected JCheckBox enabledBox = new JCheckBox(labels[13]);
 /**
  * The velocity field starts with a label text as its content rather than empty, and that text is
  * what saveSettings parses if the user leaves it alone.
  */
 protected JTextField velocityField = new JTextField(labels[17]);
 protected JTextField velocityRatioField = new JTextField("");
 protected JCheckBox sortBox = new JCheckBox(labels[0]);
 protected JTextField sortOffsetField = new JTextField("");
 protected JTextField sortLimitField = new JTextField(labels[3]);
 protected JCheckBox muteBox = new JCheckBox(labels[28]);
 protected JTextField muteStartField = new JTextField("");
 protected JTextField muteEndField = new JTextField("");
 protected JCheckBox reverseBox = new JCheckBox(labels[23]);
 protected JCheckBox scaleBox = new JCheckBox(labels[31]);
 protected JTextField scaleFactorField = new JTextField("");
 protected JCheckBox gainBox = new JCheckBox(labels[37]);
 protected JTextField gainStartField = new JTextField(labels[36]);
 protected JTextField gainEndField = new JTextField(labels[16]);
 protected JCheckBox filterBox = new JCheckBox(labels[18]);
 protected JTextField filterLowField = new JTextField(labels[33]);
 protected JTextField filterHighField = new JTextField(labels[29]);
 /**
  * These arrays run in parallel: index i in each belongs to the same channel row, and all are
  * sized from channelCount in createChannelPanel.
  */
 protected JCheckBox[] channelBoxes;
 protected JComboBox[] channelTypeBoxes;
 protected JTextField[] channelFieldOne;
 protected JTextField[] channelFieldTwo;
 protected JTextField[] channelFieldThree;
 protected GridLayoutWidget channelGrid;
 /**
  * The constructor sets this before createChannelPanel sizes the arrays from it, and every channel
  * loop runs up to it, so it must not grow after the arrays exist.
  */
 protected int channelCount;
 /**
  * Widgets pick entries by fixed position, so reordering the decoded entries changes which text
  * each widget shows.
  */
 private static final String[] labels;

 public SegyImportPanel(ImportSettings settings) {
  super(LinearLayoutWidget.Direction.Vertical, 3, null);
  // This must be assigned before createChannelPanel below, which allocates one row of widgets per
  // channel.
  this.channelCount = 3;
  try {
   this.settings = settings;
   // The sections are added top to bottom in call order, and the stretch after them keeps them
   // packed at the top.
   addComponent(createChannelPanel(), 0);
   addComponent(createGainPanel(), 0);
   addComponent(createTimeRangePanel(), 0);
   addStretch(10);
  } catch (Exception e) {
   // A failure here is only reported, which can leave the page with some sections missing.
   ExceptionMonitor.add(e);
  }
 }

 @Override // com.SoldeBex.Shared.GenericObjectListener.Listener
 public void handleGenericObjectListener(Object sender, Object data) {
  try {
   updateEnabledState();
  } catch (Exception e) {
   ExceptionMonitor.add(e);
  }
 }

 protected void updateEnabledState() {
  RefractionSession[] shareArray = ImportSettings.getSharedModels();
  try {
   // This is true when the settings' sourceFolder equals labels[6] ignoring case; a null
   // sourceFolder throws here, and the outer catch then skips the whole update.
   boolean wasPrestack = this.settings.sourceFolder.equalsIgnoreCase(labels[6]);
   boolean isFileImport = this.enabledBox.isSelected();
   channelUpdate: {
    for (int channel = 0; channel < this.channelCount; channel++) {
     try {
      // Every widget of a channel row simply follows the main enabledBox.
      this.channelBoxes[channel].setEnabled(this.enabledBox.isSelected());
      this.channelTypeBoxes[channel].setEnabled(this.enabledBox.isSelected());
      this.channelFieldOne[channel].setEnabled(this.enabledBox.isSelected());
      this.channelFieldTwo[channel].setEnabled(this.enabledBox.isSelected());
      this.channelFieldThree[channel].setEnabled(this.enabledBox.isSelected());
      if (shareArray == null) {
       break channelUpdate;
      }
     } catch (Exception e) {
      throw unwrap(e);
     }
    }
    this.velocityField.setEnabled(this.enabledBox.isSelected());
    this.velocityRatioField.setEnabled(this.enabledBox.isSelected());
    // The scale widgets follow reverseBox alone, whether enabledBox is checked or not.
    this.scaleFactorField.setEnabled(this.reverseBox.isSelected());
    this.scaleBox.setEnabled(this.reverseBox.isSelected());
   }
   // The mute and sort fields need both their own checkbox and enabledBox checked; for example,
   // sort checked with enabledBox unchecked leaves both sort fields disabled.
   this.muteStartField.setEnabled(this.muteBox.isSelected() && this.enabledBox.isSelected());
   this.muteEndField.setEnabled(this.muteBox.isSelected() && this.enabledBox.isSelected());
   this.sortOffsetField.setEnabled(this.sortBox.isSelected() && this.enabledBox.isSelected());
   this.sortLimitField.setEnabled(this.sortBox.isSelected() && this.enabledBox.isSelected());
   // Gain is offered only when the source matches and enabledBox is checked. Otherwise the box is
   // unchecked, so a stale tick cannot be saved as ignoreErrors, and it is disabled unless no
   // shared models are returned.
   if (!wasPrestack || !isFileImport) {
    this.gainBox.setSelected(false);
    this.gainBox.setEnabled(false);
    if (shareArray == null) {
     this.gainBox.setEnabled(true);
    }
   } else {
    this.gainBox.setEnabled(true);
   }
   // Because gainBox was just unchecked whenever the source does not match, these fields end up
   // disabled in that case.
   this.gainStartField.setEnabled(wasPrestack && this.gainBox.isSelected());
   this.gainEndField.setEnabled(wasPrestack && this.gainBox.isSelected());
   // The filter box follows enabledBox, and unchecking it here means the two filter fields below
   // are disabled too.
   this.filterBox.setEnabled(isFileImport);
   if (!isFileImport) {
    this.filterBox.setSelected(false);
   }
   this.filterHighField.setEnabled(this.filterBox.isSelected());
   this.filterLowField.setEnabled(this.filterBox.isSelected());
   ArrayList<float[]> flatList = new ArrayList<>();
   int index = 0;
   while (index < flatList.size()) {
    float[] axis = flatList.get(index);
    try {
     index++;
     if (shareArray == null) {
      return;
     }
    } catch (Exception e2) {
     throw unwrap(e2);
    }
   }
  } catch (Exception e3) {
   ExceptionMonitor.add(e3);
  }
 }

 @Override // java.awt.event.ActionListener
 public void actionPerformed(ActionEvent e) {
  try {
   // Clicks and wizard refreshes share one path, so any enabling rule changed in
   // updateEnabledState applies to both.
   handleGenericObjectListener(null, null);
  } catch (Exception e2) {
   ExceptionMonitor.add(e2);
  }
 }

 /**
  * Builds the filter section with every control disabled; updateEnabledState enables them once
  * enabledBox is checked.
  */
 protected JComponent createTimeRangePanel() {
  try {
   JLabel note = new JLabel(labels[8]);
   note.setForeground(Color.red);
   LinearLayoutWidget panel = LinearLayoutWidget.vert(3, labels[39]);
   panel.addComponent(note, 0);
   panel.addComponent(this.filterBox, 0);
   panel.addHorzPair(new JLabel(labels[32]), 0, this.filterLowField, 10);
   panel.addHorzPair(new JLabel(labels[2]), 0, this.filterHighField, 10);
   this.filterLowField.setEnabled(false);
   this.filterHighField.setEnabled(false);
   this.filterBox.addActionListener(this);
   this.filterBox.setEnabled(false);
   return panel;
  } catch (Exception e) {
   ExceptionMonitor.add(e);
   return null;
  }
 }

 /**
  * Builds the gain section, which starts disabled until updateEnabledState finds the source match
  * and enabledBox checked.
  */
 protected JComponent createGainPanel() {
  try {
   JLabel note = new JLabel(labels[34]);
   note.setForeground(Color.red);
   LinearLayoutWidget panel = LinearLayoutWidget.vert(3, labels[38]);
   String msg = labels[21];
   panel.addComponent(note, 0);
   panel.addComponent(new JLabel(msg), 0);
   panel.addComponent(this.gainBox, 0);
   panel.addHorzPair(new JLabel(labels[30]), 0, this.gainStartField, 10);
   panel.addHorzPair(new JLabel(labels[35]), 0, this.gainEndField, 10);
   this.gainStartField.setEnabled(false);
   this.gainEndField.setEnabled(false);
   this.gainBox.addActionListener(this);
   this.gainBox.setEnabled(false);
   return panel;
  } catch (Exception e) {
   ExceptionMonitor.add(e);
   return null;
  }
 }

 /**
  * Lays out the main option rows, then a second grid with a header and one row per channel. Each
  * control it registers calls back into updateEnabledState.
  */
 protected JComponent createChannelPanel() {
  RefractionSession[] shareArray = ImportSettings.getSharedModels();
  try {
   LinearLayoutWidget panel = LinearLayoutWidget.vert(3, labels[25]);
   panel.addComponent(new JLabel(labels[20]), 0);
   panel.addComponent(this.enabledBox, 0);
   GridLayoutWidget grid = panel.createGridLayoutWidget(0, 0);
   int row = 0;
   grid.addSimple(row++, new JLabel(labels[26]), this.velocityField);
   grid.addSimple(row++, new JLabel(labels[4]), this.velocityRatioField);
   grid.addSimple(row++, new JLabel(" "), this.sortBox);
   grid.addSimple(row++, new JLabel(labels[22]), this.sortOffsetField);
   grid.addSimple(row++, new JLabel(labels[10]), this.sortLimitField);
   grid.addSimple(row++, new JLabel(" "), this.muteBox);
   grid.addSimple(row++, new JLabel(labels[9]), this.muteStartField);
   grid.addSimple(row++, new JLabel(labels[11]), this.muteEndField);
   grid.addSimple(row++, new JLabel(" "), this.reverseBox);
   grid.addSimple(row++, new JLabel(labels[1]), this.scaleFactorField);
   grid.addSimple(row++, new JLabel(" "), this.scaleBox);
   // The scale box starts checked, so autoRefresh is saved as true unless the user unchecks it.
   this.scaleBox.setSelected(true);
   this.scaleFactorField.setEnabled(this.reverseBox.isSelected());
   this.scaleBox.setEnabled(this.reverseBox.isSelected());
   this.velocityField.setEnabled(false);
   this.velocityRatioField.setEnabled(false);
   this.sortOffsetField.setEnabled(false);
   this.sortLimitField.setEnabled(false);
   this.reverseBox.addActionListener(this);
   this.enabledBox.addActionListener(this);
   this.sortBox.addActionListener(this);
   this.muteBox.addActionListener(this);
   this.channelBoxes = new JCheckBox[this.channelCount];
   this.channelTypeBoxes = new JComboBox[this.channelCount];
   this.channelFieldOne = new JTextField[this.channelCount];
   this.channelFieldTwo = new JTextField[this.channelCount];
   this.channelFieldThree = new JTextField[this.channelCount];
   // The channel grid is created after the per-channel arrays so that each data row can fill its
   // slot in them.
   this.channelGrid = panel.createGridLayoutWidget(0, labels[5], 0);
   row = 0;
   // The header row and each data row pass the same trailing numbers, so the captions line up with
   // the row columns.
   this.channelGrid.addSimple(row++, new JLabel(""), new JLabel(labels[12]), new JLabel(labels[27]), new JLabel(labels[14]), new JLabel(labels[24]), 0, 1, 2, 2, 2);
   int channel = 0;
   createRows: {
    while (channel < this.channelCount) {
     try {
      this.channelBoxes[channel] = new JCheckBox(labels[19]);
      this.channelTypeBoxes[channel] = new JComboBox();
      // The combo box has two entries, and saveSettings stores the selected index, 0 or 1, as
      // layer.repeat.
      this.channelTypeBoxes[channel].addItem(labels[15]);
      this.channelTypeBoxes[channel].addItem(labels[7]);
      this.channelFieldOne[channel] = new JTextField("");
      this.channelFieldTwo[channel] = new JTextField("");
      this.channelFieldThree[channel] = new JTextField("");
      // Columns go checkbox, first field, type combo, second field, third field, so
      // channelFieldOne sits left of the combo box.
      this.channelGrid.addSimple(row++, this.channelBoxes[channel], this.channelFieldOne[channel], this.channelTypeBoxes[channel], this.channelFieldTwo[channel], this.channelFieldThree[channel], 0, 1, 2, 2, 2);
      channel++;
      if (shareArray == null) {
       break createRows;
      }
     } catch (Exception e) {
      throw unwrap(e);
     }
    }
    channel = 0;
   }
   // The fresh rows take their enabled state from enabledBox, which starts unchecked, so the
   // channel rows begin disabled.
   while (channel < this.channelCount) {
    try {
     this.channelBoxes[channel].setEnabled(this.enabledBox.isSelected());
     this.channelTypeBoxes[channel].setEnabled(this.enabledBox.isSelected());
     this.channelFieldOne[channel].setEnabled(this.enabledBox.isSelected());
     this.channelFieldTwo[channel].setEnabled(this.enabledBox.isSelected());
     if (shareArray == null) {
      return this;
     }
     this.channelFieldThree[channel].setEnabled(this.enabledBox.isSelected());
     channel++;
     if (shareArray == null) {
      break;
     }
    } catch (Exception e2) {
     throw unwrap(e2);
    }
   }
   return panel;
  } catch (Exception e3) {
   ExceptionMonitor.add(e3);
   return null;
  }
 }

 @Override // com.BrasaLin.Windows.Wizard.WizardPage
 public void onEnter() {
 }

 @Override // com.BrasaLin.Windows.Wizard.WizardPage
 public GenericObjectListener getListener() {
  return null;
 }

 @Override // com.BrasaLin.Windows.Wizard.WizardPage
 public boolean isComplete() {
  // The page reports itself complete whatever the fields contain; bad input is handled by the
  // parsing in saveSettings instead.
  return true;
 }

 @Override // com.BrasaLin.Windows.Wizard.WizardPage
 public void saveSettings() {
  RefractionSession[] shareArray = ImportSettings.getSharedModels();
  try {
   settingsUpdate: {
    try {
     // Clearing first means saving twice does not duplicate layers, and unchecking enabledBox
     // leaves the list empty.
     this.settings.layers.clear();
     if (this.enabledBox.isSelected()) {
      for (int channel = 0; channel < this.channelCount; channel++) {
       if (shareArray == null) {
        break settingsUpdate;
       }
       try {
        // Only ticked channel rows become layers, so the list size ranges from 0 to channelCount.
        if (this.channelBoxes[channel].isSelected()) {
         ImportSettings.Layer layer = new ImportSettings.Layer();
         layer.repeat = this.channelTypeBoxes[channel].getSelectedIndex();
         // The first field becomes minCount, the second maxCount and the third stride, each parsed
         // with its own argument triple.
         layer.minCount = Tools_Widget.extractInteger(this.channelFieldOne[channel], 1, 1, 237);
         layer.maxCount = Tools_Widget.extractInteger(this.channelFieldTwo[channel], 1, -999999999, 999999999);
         layer.stride = Tools_Widget.extractInteger(this.channelFieldThree[channel], 1, -999999999, 999999999);
         this.settings.layers.add(layer);
        }
       } catch (Exception e) {
        throw unwrap(e);
       }
      }
     }
    } catch (Exception ex) {
     // A failure while building layers is only printed, and the scalar settings below are still
     // saved.
     ex.printStackTrace();
    }
    // The settings names do not match the widget names: reverseBox feeds keepOpen, scaleBox
    // autoRefresh, muteBox enabled, sortBox prestackOnly, gainBox ignoreErrors and filterBox
    // reverseOrder.
    this.settings.keepOpen = this.reverseBox.isSelected();
    this.settings.autoRefresh = this.scaleBox.isSelected();
    this.settings.minFold = Tools_Widget.extractInteger(this.scaleFactorField, 2, 2, 50);
    this.settings.includeHeaders = this.enabledBox.isSelected();
    this.settings.maxOffset = (float) Tools_Widget.extractDouble(this.velocityField, 2000.0d, 200.0d, 10000.0d);
    this.settings.spacing = (float) Tools_Widget.extractDouble(this.velocityRatioField, 4.0d, 2.0d, 8.0d);
    this.settings.enabled = this.muteBox.isSelected();
    this.settings.startIndex = Tools_Widget.extractInteger(this.muteStartField, 0, 0, 50000);
    this.settings.sampleLimit = Tools_Widget.extractInteger(this.muteEndField, 0, 0, 510000);
    this.settings.prestackOnly = this.sortBox.isSelected();
    this.settings.timeShift = (float) Tools_Widget.extractDouble(this.sortOffsetField, 0.0d, 0.0d, 50000.0d);
    this.settings.maxTime = (float) Tools_Widget.extractDouble(this.sortLimitField, 20000.0d, 0.0d, 510000.0d);
    this.settings.ignoreErrors = this.gainBox.isSelected();
    // Only half the parsed value is stored, so an entry of 200 becomes a minDistance of 100. The
    // gain end field feeds minDistance and the gain start field feeds maxDistance.
    this.settings.minDistance = 0.5f * ((float) Tools_Widget.extractDouble(this.gainEndField, 200.0d, 40.0d, 1000.0d));
    this.settings.maxDistance = (float) Tools_Widget.extractDouble(this.gainStartField, 5000.0d, 800.0d, 10000.0d);
    this.settings.reverseOrder = this.filterBox.isSelected();
    this.settings.tolerance = (float) Tools_Widget.extractDouble(this.filterLowField, 100.0d, 40.0d, 1000.0d);
   }
   // This line sits outside the labeled block, so velocityStep is written even when the block is
   // left early.
   this.settings.velocityStep = (float) Tools_Widget.extractDouble(this.filterHighField, 10.0d, 1.0d, 99.0d);
  } catch (Exception e2) {
   ExceptionMonitor.add(e2);
  }
 }

 @Override // com.BrasaLin.Windows.Wizard.WizardPage
 public void refreshState() {
  try {
   updateEnabledState();
  } catch (Exception e) {
   ExceptionMonitor.add(e);
  }
 }

 // Decodes the label texts from two length-prefixed data blocks.
 static {
  String[] decoded = new String[40];
  int count = 0;
  String data = "";
  int dataLength = data.length();
  char chunkLength = '\u0018';
  int pos = -1;
  int key = 116;
  boolean secondBlock = false;
  // Each pass reads chunkLength chars starting after the current length char and XORs each with
  // key combined with a mask picked by position modulo 7. It stores the interned result in the
  // next slot, and the char after the chunk becomes the next length.
  while (true) {
   pos++;
   // When a chunk would run past the data, the remaining slots are filled with empty strings so no
   // label is null.
   if (pos + chunkLength > data.length()) { java.util.Arrays.fill(decoded, count, decoded.length, ""); break; }
   char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
   for (int index = 0; index < chars.length; index++) {
    int mask;
    switch (index % 7) {
     case 0:
      mask = 89;
      break;
     case 1:
      mask = 84;
      break;
     case 2:
      mask = 83;
      break;
     case 3:
      mask = 127;
      break;
     case 4:
      mask = 18;
      break;
     case 5:
      mask = 114;
      break;
     default:
      mask = 70;
      break;
    }
    chars[index] = (char) (chars[index] ^ (key ^ mask));
   }
   decoded[count++] = new String(chars).intern();
   pos += chunkLength;
   if (pos < dataLength) {
    chunkLength = data.charAt(pos);
    continue;
   }
   // After the first block runs out, the loop restarts once on the second block with its own
   // starting length and key; a second exhaustion ends it.
   if (secondBlock) {
    break;
   }
   data = "";
   dataLength = data.length();
   chunkLength = '\u0019';
   pos = -1;
   key = 57;
   secondBlock = true;
  }
  labels = decoded;
 }

 /**
  * The exception is returned unchanged, so each rethrow inside a loop reaches the method's outer
  * catch.
  */
 private static Exception unwrap(Exception e) {
  return e;
 }
}
