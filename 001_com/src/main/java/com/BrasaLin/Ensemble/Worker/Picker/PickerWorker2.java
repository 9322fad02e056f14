package com.BrasaLin.Ensemble.Worker.Picker;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Ensemble.EnsembleOps;
import com.BrasaLin.Refraction.PickType;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.Refraction.Picking.PickingWidget;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * A worker to do basic auto-picking of a column in the ensemble.
 */
public class PickerWorker2 
extends EnsembleWorker_Base
implements com.SoldeBex.Windows.Parameter.IParameterWidgetListener,
           ActionListener,
           ItemListener,
           GenericObjectListener.Listener
{
  protected Ensemble pickedEnsemble = null;
  protected float [] values = null; // the array of values
  
  protected LinearLayoutWidget layout;
  protected JComboBox columnCombo;
  protected ArrayList<String> columns;
  protected JTextField thresholdField;

  protected PickingWidget pickingWidget;

  protected JButton pickButton;
  
  protected JCheckBox rangeCheck;
  protected JComboBox<String> rangeCombo;
  protected JCheckBox secondaryCheck;
  protected JTextField secondaryField;
  
  protected JButton actionButton;

  protected JCheckBox enabledCheck;
  
  protected JCheckBox filterCheck;
  protected JTextField minField;
  protected JTextField maxField;
  
  // used to ignore widget events when we are updating the widgets (like columns list)
  protected boolean updatingColumns = false;
  
  protected String name = strings[53];

  private static final String[] strings;

  public PickerWorker2()
  {
    try {

      workerDescription = strings[12];
      category = strings[23];
      
      workerName = strings[30];
    }
    catch(Exception ex) {
      com.SoldeBex.Shared.ExceptionMonitor.add(ex);
    }
  }

  @Override
  public String uniqueID(){return strings[24];} // uniqueID for this worker

  /** 
   * called when parameters change while running under the ensemble window
   */
  public void handleParameterWidgetChanged(Object w)
  {
    try {
      saveWidgetValues(true); // save any changes in gui to parameters
    }
    catch(Exception ex) {
      com.SoldeBex.Shared.ExceptionMonitor.add(ex);
    } // end try/catch
  }
  
  /** 
   * opportunity to read any paramater values stored in widget and record them in parameters
   */
  @Override
  public void getParametersFromWidget()
  {
    try {
      // if we were never used, then we can stop now...
      if(layout == null) return;
      // otherwise, grab all our values from the widget fields
      saveWidgetValues(false);
    }
    catch(Exception ex) {
      com.SoldeBex.Shared.ExceptionMonitor.add(ex);
    } // end try/catch
      
    return;
  }
 
  @Override
  public boolean hasEditorWidget() { return true;}
  
  @Override
  public JComponent editorWidget() throws Exception
  {
    RefractionSession [] sharedParams = PeakPickWorker.getSharedParams();
    
    try {
      // if we have already been created just return it...
      if(layout != null) return layout;
      
      // gather info form the picking session
      RefractionSession session = RefractionSession.instance();
      boolean partialSession = session.isPartial();

      layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
      
      JLabel selectColumnLabel = new JLabel(strings[32]);
      selectColumnLabel.setBorder(BorderFactory.createRaisedBevelBorder());

      columnCombo = new JComboBox();
      columnCombo.addItemListener(this);
      
      // determine the latest threshold value
      double threshold = parameters.double_get(strings[50], 0.0);
      thresholdField = new JTextField(Double.toString(threshold));
      thresholdField.addActionListener(this);
      
      pickingWidget = new PickingWidget();
      pickingWidget.listeners().addListener(this);
      
      rangeCheck = new JCheckBox(strings[1]);
      rangeCheck.addActionListener(this);
      
      // load the signal range parameters
      rangeCombo = new JComboBox();
      rangeCombo.addItem(strings[31]);
      for(int i = 1; i < 10; i++) { 
        rangeCombo.addItem(String.format(strings[8],i));
        if(null != sharedParams) break;
      }
      // with shared parameters the list stops early and no selection or listener is set
      if(null == sharedParams) {
        int range = parameters.int_get(strings[21], 0);
        range = Math.max(range, 0);
        range = Math.min(range, 9);
        rangeCombo.setSelectedIndex(range);
        rangeCombo.addItemListener(this);
      }
      boolean selected = parameters.bool_get(strings[39], false);
      rangeCheck.setSelected(selected);
      
      secondaryCheck = new JCheckBox(strings[14]);
      secondaryCheck.addActionListener(this);
      boolean calcSecondaryPick = parameters.bool_get(strings[33], false);
      secondaryCheck.setSelected(calcSecondaryPick);
      
      secondaryField = new JTextField();
      secondaryField.addActionListener(this);
      String intial = strings[35];
      secondaryField.setText(intial);
      if(parameters.double_exists(strings[52])) {
        double secondaryOffset = parameters.double_get(strings[20], 100.0);
        secondaryField.setText(Double.toString(secondaryOffset));
      }
      
      int row = 0;

      GridLayoutWidget settingsPanel = layout.createGridLayoutWidget(3, 0);
      int column = 0;
      settingsPanel.addSimple(column, new JLabel(strings[11]), columnCombo);
      pickButton = settingsPanel.createButton(strings[49], this, column++, 2);
      settingsPanel.addSimple(column++, new JLabel(strings[3]), pickingWidget); 

      settingsPanel.addSimple(column++, new JLabel(strings[42]), thresholdField);

      boolean enabledPicks = parameters.bool_get(strings[27], true);
      enabledCheck = new JCheckBox(strings[19]);
      layout.addComponent(enabledCheck, 0);
      enabledCheck.setSelected(enabledPicks);
      enabledCheck.addActionListener(this);

      layout.addHorzPair(rangeCheck, 0, rangeCombo, 10);
      rangeCombo.setEnabled(rangeCheck.isSelected());

      layout.addHorzPair(secondaryCheck, 0, secondaryField, 10);
      secondaryField.setEditable(secondaryCheck.isSelected());
      secondaryField.setEnabled(secondaryCheck.isSelected());

      layout.createGapLabel(20);

      // add the filtering controls
      GridLayoutWidget filterPanel = layout.createGridLayoutWidget(
                                              0, strings[47], 0);
      
      row = 0;
      filterCheck = new JCheckBox(strings[25]);
      boolean filterSet = parameters.bool_get(strings[36], false);
      filterCheck.setSelected(filterSet);
      filterPanel.addComponent(filterCheck, row, 1, 1.0, 10.0);

      ++row;
      String minValue = parameters.string_get(strings[18], "");
      minField = new JTextField(minValue);
      
      String maxValue = parameters.string_get(strings[16], strings[51]);
      maxField = new JTextField(maxValue);
      filterPanel.addSimple(row++, new JLabel(strings[4]), minField);
      filterPanel.addSimple(row++, new JLabel(strings[9]), maxField);
      
      String buttonText = "";
      if(partialSession) {
        buttonText = strings[45];
        if(null != sharedParams) buttonText = strings[37];
      }
      else {
        buttonText = strings[37];
      }
      
      actionButton = layout.createButton(buttonText, this, 0);

      layout.addStretch(10);
      Tools_FontChanger.changeSizeOfFont(layout, -2, null, true);

      // populate the columns combo box
      refreshColumns();
    }
    catch(Exception ex) {
      com.SoldeBex.Shared.ExceptionMonitor.add(ex);
      throw ex;
    }

    return layout;
  }

  /**
   * read latest column names from the session and populate the
   * columns combo box
   */
  protected void refreshColumns()
  {
    RefractionSession [] sharedParams = PeakPickWorker.getSharedParams();

    try {
      updatingColumns = true;
      
      // record the currently-selected name so we can restore if possible
      String trackerName = parameters.string_get(strings[29], strings[40]);

      RefractionSession session = RefractionSession.instance();
      columns = session.project().traceTable().columns(strings[5]);
      columnCombo.removeAllItems();
      
      int count = 0;
      int selected = 0;
      for(String columnName : columns) {
        columnCombo.addItem(columnName);
        if(columnName.equalsIgnoreCase(trackerName)) selected = count;

        ++count;
        if(null != sharedParams) {
          break;
        }

      }
      
      // select the appropriate combo entry
      columnCombo.setSelectedIndex(selected);
    }
    catch(Exception ex) {
      com.SoldeBex.Shared.ExceptionMonitor.add(ex);
    }
    
    updatingColumns = false;
    
    return;    
  }
  
  public void handleGenericObjectListener(Object source, Object argument)
  {
    try {
      if(source != pickingWidget) return;
      
      if(RefractionContext.instance().enabled) {
        broadcast(this, strings[34]);
      }
    }
    catch(Exception ex) {
      com.SoldeBex.Shared.ExceptionMonitor.add(ex);
    }
  }

  public void setPendingRecalc()
  {
    try {
      parameters.bool_put(strings[41], true);
    }
    catch(Exception ex) {
      com.SoldeBex.Shared.ExceptionMonitor.add(ex);
    }
  }

  /**
   * Copies values from fields in widget to the actual parameters object
   */
  protected void saveWidgetValues(boolean sendEvent)
  {
    try {
      // sanity check
      if(layout == null) return; // never loaded -- no values to copy

      // record the current attribute name
      String attributeName = columnCombo.getSelectedItem().toString();
      parameters.string_put(strings[29], attributeName);
      
      // save the threshold
      double threshold = Tools_Widget.extractDouble(thresholdField, 0.0, -200000.0, 200000.0);
      parameters.double_put(strings[38], threshold);
      parameters.bool_put(strings[7], enabledCheck.isSelected());
      parameters.bool_put(strings[48], rangeCheck.isSelected());
      
      int range = rangeCombo.getSelectedIndex();
      parameters.int_put(strings[46], range);
      rangeCombo.setEnabled(rangeCheck.isSelected());

      double secondaryPickOffset = Tools_Widget.extractDouble(
                                        secondaryField, 100.0, 0.0, 200000.0);
      parameters.bool_put(strings[22], secondaryCheck.isSelected());
      parameters.double_put(strings[20], secondaryPickOffset);
      secondaryField.setEditable(secondaryCheck.isSelected());
      secondaryField.setEnabled(secondaryCheck.isSelected());

      // filtering values
      
      // check the filtering flag
      boolean filtering = filterCheck.isSelected();
      parameters.bool_put(strings[17], filtering);
      double minValue = Tools_Widget.extractDouble(minField, 0.0, 0.0, 1e6);
      parameters.double_put(strings[43], minValue);
      
      double maxValue = Tools_Widget.extractDouble(maxField, 0.0, 0.0, 1e6);
      parameters.double_put(strings[6], maxValue);

      if(sendEvent) {
        broadcast(this, strings[26]);
      }
    }
    catch(Exception ex) {
      com.SoldeBex.Shared.ExceptionMonitor.add(ex);
    }
    
    return;
  }
  
  @Override
  public String getColumnName()
  {
    try {
      return parameters.string_get(strings[13], strings[10]);
    }
    catch(Exception ex) {
      com.SoldeBex.Shared.ExceptionMonitor.add(ex);
    }
    
    return "";
  }

  /** the combo box item selection changed */
  @Override
  public void itemStateChanged(ItemEvent event)
  {
    try {
      // if combo is changing just because the column list is being
      // refreshed, ignore the event
      if(updatingColumns) return;

      saveWidgetValues(true);
    }
    catch(Exception ex) {
      com.SoldeBex.Shared.ExceptionMonitor.add(ex);
    }
  }
  
  /** one of the buttons, or text fields on the screen has been changed */
  @Override
  public void actionPerformed(ActionEvent event)
  {
    try {
      // if combo is changing just because the column list is being
      // refreshed, ignore the event
      if(updatingColumns) return;
      
      if(event.getSource() == pickButton) {
        refreshColumns();
        return;
      }

      else if(actionButton == event.getSource()) {
        broadcast(this, strings[54]);
        return;
      }
      
      // some setting changed, make sure all the widget values are saved.
      saveWidgetValues(true);
    }
    catch(Exception ex) {
      com.SoldeBex.Shared.ExceptionMonitor.add(ex);
    }
  }
  
  protected void work(Ensemble e) throws Exception
  {
    PeakPickWorker.getSharedParams();

    try {
      boolean filtering = false;
      double min = 0.0;
      double max = 100000.0;
      if(context.filtering) {
        filtering = parameters.bool_get(strings[17], false);
        min = parameters.double_get(strings[43], 0.0);
        max = parameters.double_get(strings[6], 0.0);
        
        if(filtering) {
          e.filter(strings[44], strings[0], min, max);
        }
      }
      
      // collect the useful info from the session object
      RefractionSession session = RefractionSession.instance();
      boolean partialSession = session.isPartial();

      pickedEnsemble = e;
      
      // determine the threshold value
      double threshold = parameters.double_get(strings[38], 0.0);
      
      String columnName = parameters.string_get(strings[29], strings[40]);

      parameters.bool_get(strings[2], false);
      boolean rangeEnabled = parameters.bool_get(strings[48], false);
      int range = parameters.int_get(strings[46], 0);

      boolean broadcastChanges = parameters.bool_get(strings[7], true);
      
      PickType pickType = RefractionContext.instance().pickType();
      
      EnsembleOps.pick(
        e, columnName, pickType, (float)threshold, rangeEnabled, range, broadcastChanges);

      boolean calcDualPick = parameters.bool_get(strings[22], false);

      if(calcDualPick) {
        double secondaryPickOffset = parameters.double_get(strings[20], 100.0);
        
        // apply the secondary offset
        EnsembleOps.applySecondaryPick(
            e, columnName, (float)threshold, (float)secondaryPickOffset);
      }

      try {
        e.pickPlotData().addRequiredPick(columnName);
        
        if(!partialSession) {
          e.pickPlotData().add(columnName, Color.red, 9, Java2D_PointSymbol.FilledOval);
        }
      }
      catch(Exception ex) {
        throw ex;
      }
      
      // record that picking was done
      producedPick = true;

      // record the name of the pick
      pickName = columnName;
    }
    catch(Exception ex) {
      com.SoldeBex.Shared.ExceptionMonitor.add(ex);
      
      success = false;
      errorMessage = ex.getMessage();
    }
    
    try {
      // create an empty shared parameter array if none exists yet
      if(RefractionSession.shared() == null)
        PeakPickWorker.setSharedParams(new RefractionSession[1]);
    }
    catch(Exception ex) {
      throw ex;
    }
    
    return;
  }

  /**
   * always 1
   */
  public int outputCount()
  {
    return 1;
  }

  public boolean outputValid(int which) throws Exception
  {
    try {
      // we only have one output
      if(which != 0) return false;
      
      // are we valid?
      return pickedEnsemble != null;
    }
    catch(Exception ex) {
      throw ex;
    }
  }

  public String outputName(int which) throws Exception
  {
    try {
      if(which == 0) return strings[15];
    }
    catch(Exception ex) {
      throw ex;
    }
    
    return strings[28];
  }

  @Override
  public Ensemble output(int which) throws Exception
  {
    try {
      // we only have one output
      if(which == 0) return pickedEnsemble;
    }
    catch(Exception ex) {
      throw ex;
    }
    
    return null;
  }

  public void reloadEditorWidgetFromParams() {}
  
  // decodes the string table: each block holds length-prefixed segments
  static {
    final String[] table = new String[55];
    int count = 0;
    final String[] blocks = { "", "" };
    final char[] firstLengths = { '\u0006', '"' };
    final int[] blockKeys = { 58, 121 };
    final int[] masks = { 85, 36, 114, 10, 67, 98, 78 };
    for (int b = 0; b < blocks.length; b++) {
      final String s = blocks[b];
      final int length = s.length();
      int segmentLength = firstLengths[b];
      int pos = -1;
      while (true) {
        pos++;
        if (pos + segmentLength > length) { java.util.Arrays.fill(table, count, table.length, ""); break; }
        final char[] charArray = s.substring(pos, pos + segmentLength).toCharArray();
        for (int j = 0; j < charArray.length; j++) {
          charArray[j] ^= (char)(blockKeys[b] ^ masks[j % 7]);
        }
        table[count++] = new String(charArray).intern();
        pos += segmentLength;
        if (pos >= length) break;
        segmentLength = s.charAt(pos);
      }
    }
    strings = table;
  }
}
