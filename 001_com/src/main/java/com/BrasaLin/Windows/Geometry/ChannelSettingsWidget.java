package com.BrasaLin.Windows.Geometry;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Geometry.GeometryIndex;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.ASCII.ColumnMapping;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * Geometry channels settings.
 */
public class ChannelSettingsWidget extends LinearLayoutWidget implements ItemListener, ActionListener {
  protected GeometryIndex   document;
  protected Color           enabledColor = new Color(200, 255, 200);
  protected Color           idleColor = new Color(255, 255, 200);

  protected ArrayList<ChannelRow> leftRows = new ArrayList<ChannelRow>();
  protected ArrayList<ChannelRow> rightRows = new ArrayList<ChannelRow>();
  protected JComboBox       typeCombo = new JComboBox();
  protected JComboBox       rateCombo = new JComboBox();
  
  protected JButton         reloadButton;
  protected JButton         closeButton;
  protected JButton         clearButton;
  protected JButton         applyButton;
  protected boolean         initializing = false;
  protected boolean         updating = false;
  
  
  //
  // METHOD TO SET THE SHARED STATE OF THIS CLASS
  //
  public static void        setSharedState(RefractionSession state[]) { ChannelSettingsWidget.state = state; }
  public static RefractionSession[] getSharedState() { return state; }
  private static RefractionSession[] state = null;
  
  
  /** 
   * Channel panel. Indicating channel labels, and channel settings.
   * 
   * @param document_in geometry document whose channels are edited
   */
  public ChannelSettingsWidget(GeometryIndex document_in) {
    super(Direction.Vertical, 0, null);
    
    try {
      document = document_in;
      LinearLayoutWidget buttonHorizontal = this.createHorizontal(2, null, 0);
      LinearLayoutWidget vxBox = buttonHorizontal.createVertical(5, null, 0);
      reloadButton = vxBox.createButton(strings[3], this, 0);
      closeButton = vxBox.createButton(strings[13], this, 0);
      buttonHorizontal.createGapLabel(20);

      vxBox = buttonHorizontal.createVertical(5, null, 0);
      clearButton = vxBox.createButton(strings[14], this, 0);
      applyButton = vxBox.createButton(strings[26], this, 0);
      buttonHorizontal.createGapLabel(20);
 
      rateCombo.addItem(strings[7]);
      rateCombo.addItem(strings[4]);
      rateCombo.addItem(strings[10]);
      rateCombo.addItem(strings[22]);

      typeCombo.addItem(strings[0]);
      typeCombo.addItem(strings[19]);
      typeCombo.addItem(strings[11]);
      typeCombo.addItem(strings[27]);

      GridLayoutWidget comboGrid = buttonHorizontal.createGridLayoutWidget(2, 2);
      comboGrid.addSimple(0, new JLabel(strings[6]), typeCombo);
      comboGrid.addSimple(1, new JLabel(strings[12]), rateCombo);

      typeCombo.addItemListener(this);
      rateCombo.addItemListener(this);
      initializing = true;

      int indexNumber = document.parameters().int_get(strings[24], 1);
      indexNumber = Math.max(indexNumber, 0);
      indexNumber = Math.min(indexNumber, 3);
      rateCombo.setSelectedIndex(indexNumber);
      
      indexNumber = document.parameters().int_get(strings[25],  1); 
      indexNumber = Math.max(indexNumber, 0);
      indexNumber = Math.min(indexNumber, 3);
      typeCombo.setSelectedIndex(indexNumber);
      
      buttonHorizontal.addStretch(10);
       
      LinearLayoutWidget setHx = this.createHorizontal(0, null, 10); 
      LinearLayoutWidget leftBox = LinearLayoutWidget.vert(0, null);
      LinearLayoutWidget rightBox = LinearLayoutWidget.vert(0, null);

      GridLayoutWidget setLeftGrid = leftBox.createGridLayoutWidget(0, strings[23], 0);
      GridLayoutWidget setRightGrid = rightBox.createGridLayoutWidget(0, strings[21], 0);
      
      leftBox.addStretch(10);
      rightBox.addStretch(10);
      
      setHx.addComponent(leftBox, 10);
      setHx.addComponent(rightBox, 10);

      buildRows(setLeftGrid, leftRows);
      buildRows(setRightGrid, rightRows);
      load();
      save();
    }
    catch (Exception exception) {
      ExceptionMonitor.add(exception);
    }
    
    initializing = false;
  }

  
  /** A dialog setting has changed, so save the dialog settings in the document. */
  @Override
  public void itemStateChanged(ItemEvent arg0) {
    try {
      if (initializing)
        return;

      save();
    }
    catch (Exception exception) {
      ExceptionMonitor.add(exception);
    }
  }

  
  /**
   * Save dialog values in parameters and in the channel rows' column mapping entries.
   */
  protected void save() {

    RefractionSession[] state = getSharedState();

    try {
      if (updating)
        return;
      
      document.parameters().int_put(strings[25], typeCombo.getSelectedIndex());
      document.parameters().int_put(strings[24], rateCombo.getSelectedIndex());
  
      Iterator<ChannelRow> iterator = leftRows.iterator();
      while (true) {
        if (iterator.hasNext()) {
          iterator.next().save();
          if (state == null) break;
          continue;
        }
        iterator = rightRows.iterator();
        break;
      }
  
      while (iterator.hasNext()) {
        iterator.next().save();
        if (state == null) return;
      }

      document.updateGeometry();
      document.refreshViews();
    }
    catch (Exception exception) {
      ExceptionMonitor.add(exception);
    }
  }

  
  /** Button presses and dialog changes: Save dialog settings in the document. */
  @Override
  public void actionPerformed(ActionEvent arg0) {
    try {
      save();
      
      if (arg0.getSource() == applyButton) {
        document.columnMapping(strings[8]).reset(); 
        load();
        save();
      }
      else if (arg0.getSource() == clearButton) {
        document.columnMapping(strings[1]).clear(); 
        load();
        save();
      }
      else if (arg0.getSource() == closeButton) {
        return;
      }
      else if (arg0.getSource() == reloadButton) {
        load();
        return;
      }
    }
    catch (Exception exception) {
      ExceptionMonitor.add(exception);
    }
  }

  
  /** Forward the document's column mappings to the dialog components. */
  protected void load() {
    try {
      updating = true;

      loadRows(leftRows,  document.columnMapping(strings[9]), strings[9]);
      loadRows(rightRows, document.columnMapping(strings[15]), strings[15]);
      updating = false;
    } catch (Exception exception) {
      ExceptionMonitor.add(exception);
    }

    updating = false;
  }

  
  /** Load column mapping entries onto the rows; rows without an entry are hidden. */
  protected void loadRows(ArrayList<ChannelRow> rows, ColumnMapping columns, String text) {

    RefractionSession[] state = getSharedState();
    try {
      ArrayList<ColumnMapping.Entry> entries = columns.entries();
      
      int index = 0;
      while (index < entries.size()) {
        ColumnMapping.Entry entry = entries.get(index);
        rows.get(index).load(text, entry);
        index++;

        if (state == null) break;
      }
      
      while (index < rows.size()) {
        rows.get(index).load(text, null);
        rows.get(index).setRowVisible(false);
        index++;

        if (state == null) return;
      }
    } catch (Exception exception) {
      ExceptionMonitor.add(exception);
    }
  }

  
  /** Build channel panel for drawing channel text and buttons. */
  protected void buildRows(GridLayoutWidget grid, ArrayList<ChannelRow> rows) {

    RefractionSession[] state = getSharedState();

    try {
      int r = 0;
      int cmd_currentColumn = 0;
  
      grid.addComponent(new JLabel(" "), r, cmd_currentColumn, 0, 1);
      grid.addComponent(new JLabel(strings[16]), r, cmd_currentColumn + 1, 0, 1);
      grid.addComponent(new JLabel(strings[17]), r, cmd_currentColumn + 2, 0, 1);
      grid.addComponent(new JLabel(strings[2]), r, cmd_currentColumn + 3, 0, 2);
      grid.addComponent(new JLabel(strings[18]), r, cmd_currentColumn + 4, 0, 1);
      grid.addComponent(new JLabel(strings[20]), r, cmd_currentColumn + 5, 0, 1);
      r++;

      for (int index = 0; index < 40; index++) {
        ChannelRow row = new ChannelRow();
        rows.add(row);

        grid.addComponent(row.label, r, cmd_currentColumn, 0, 1);
        grid.addComponent(row.enabledBox, r, cmd_currentColumn + 1, 0, 1);
        grid.addComponent(row.typeCombo, r, cmd_currentColumn + 2, 0, 1);
        grid.addComponent(row.valueField, r, cmd_currentColumn + 3, 0, 2);
        grid.addComponent(row.invertBox, r, cmd_currentColumn + 4, 0, 1);
        grid.addComponent(row.flagBox, r, cmd_currentColumn + 5, 0, 1);
 
        row.valueField.addActionListener(this);
        row.enabledBox.addActionListener(this);
        row.invertBox.addActionListener(this);
        row.flagBox.addActionListener(this);
        row.typeCombo.addItemListener(this);
        r++;
        if (state == null) return;
      }
    } catch (Exception exception) {
      ExceptionMonitor.add(exception);
    }
  }
  
  
  /** A channel row in the geometry dialog. */
  protected class ChannelRow {
    public JLabel       label = new JLabel("", 2);
    public JTextField   valueField = new JTextField();
    public JComboBox    typeCombo = new JComboBox();
    public JCheckBox    enabledBox = new JCheckBox(" ");
    public JCheckBox    invertBox = new JCheckBox(" ");
    public JCheckBox    flagBox = new JCheckBox(" ");
    public ColumnMapping.Entry entry  = null;

    /** Channel row in the geometry dialog. */
    public ChannelRow() {
      try {
        this.label.setOpaque(true);
        this.enabledBox.setOpaque(true);

        this.typeCombo.addItem(rowStrings[0]);
        this.typeCombo.addItem(rowStrings[2]);
        this.typeCombo.addItem(rowStrings[1]);

        this.setRowVisible(false);
      } catch (Exception exception) {
        ExceptionMonitor.add(exception);
      }
    }

    
    /** Save channel settings for one channel. */
    public void save() {

      RefractionSession[] state = getSharedState();

      try {
        if (entry == null)
          return;
    
        entry.column = Tools_Widget.extractInteger(valueField, 1, 1, 239);
        entry.enabled = enabledBox.isSelected();
        entry.inverted = invertBox.isSelected();
        entry.flag = flagBox.isSelected();
        entry.dataType = DataType.Int;

        if (this.typeCombo.getSelectedIndex() == 0) entry.dataType = DataType.Int;
        if (this.typeCombo.getSelectedIndex() == 1) entry.dataType = DataType.Short;
        if (this.typeCombo.getSelectedIndex() == 2) entry.dataType = DataType.FloatIBM;

        if (enabledBox.isSelected()) {
          enabledBox.setBackground(enabledColor);
          if (state != null)
            return;
        }
        enabledBox.setBackground(idleColor);
      }
      catch (Exception exception) {
        ExceptionMonitor.add(exception);
      }
    }

    
    /** Load column mapping entry onto dialog. */
    public void load(String id, ColumnMapping.Entry newEntry) {

      try {
        entry = newEntry;
  
        if (entry == null) {
          label.setText("");
          return;
        }
        
        setRowVisible(true);
   
        label.setText(entry.name);
        this.valueField.setText(Integer.toString(entry.column));
        this.enabledBox.setSelected(entry.enabled);
        this.invertBox.setSelected(entry.inverted);
        this.flagBox.setSelected(entry.flag);

        typeCombo.setSelectedIndex(0);
        if (entry.dataType == (DataType.Int)) typeCombo.setSelectedIndex(0);
        if (entry.dataType == (DataType.Short)) typeCombo.setSelectedIndex(1);
        if (entry.dataType == (DataType.FloatIBM)) typeCombo.setSelectedIndex(2);
      } catch (Exception exception) {
        ExceptionMonitor.add(exception);
      }
    }
    
    
    /** Adjust display for a channel row. */
    public void setRowVisible(boolean val) {
      try {
          this.label.setVisible(val);
          this.valueField.setVisible(val);
          this.typeCombo.setVisible(val);
          this.invertBox.setVisible(val);
          this.flagBox.setVisible(val);
          this.enabledBox.setVisible(val);
    
          if (val == false) {
            entry = null;
          }
      } catch (Exception exception) {
        ExceptionMonitor.add(exception);
      }
    }
  }


  //
  // ENCODED STRING TABLES
  //
  private static final String[] strings;
  static {
    String[] decoded = new String[29];
    RefractionSession[] sessions = new RefractionSession[2];
    int count = 0;
    String data = "";
    int length = data.length();
    char partLength = '\u0004';
    int index = -1;
    int key = 96;
    boolean secondBlock = false;

    setSharedState(sessions);
    while (true) {
      index++;
      if (index + partLength > data.length()) { java.util.Arrays.fill(decoded, count, decoded.length, ""); break; }
      char[] subdata = data.substring(index, index + partLength).toCharArray();
      for (int subindex = 0; subindex < subdata.length; subindex++) {
        int decode;
        switch (subindex % 7) {
          case 0: decode = 72; break;
          case 1: decode = 30; break;
          case 2: decode = 123; break;
          case 3: decode = 19; break;
          case 4: decode = 119; break;
          case 5: decode = 124; break;
          default:      decode = 12;
        }
        subdata[subindex] = (char)(subdata[subindex] ^ (key ^ decode));
      }
      decoded[count++] = new String(subdata).intern();

      if ((index += partLength) < length) {
        partLength = data.charAt(index);
      } else if (!secondBlock) {
        // The second block is decoded with another key
        secondBlock = true;
        data = "";
        length = data.length();
        partLength = '\u0010';
        index = -1;
        key = 102;
      } else {
        break;
      }
    }
    strings = decoded;
  }

  private static final String[] rowStrings;
  static {
    String[] decoded = new String[3];
    int count = 0;
    String data = "";
    int length = data.length();
    char partLength = '\n';
    int index = -1;

    while (true) {
      index++;
      if (index + partLength > data.length()) { java.util.Arrays.fill(decoded, count, decoded.length, ""); break; }
      char[] subdata = data.substring(index, index + partLength).toCharArray();
      for (int subindex = 0; subindex < subdata.length; subindex++) {
        int decode;
        switch (subindex % 7) {
          case 0: decode = 52; break;
          case 1: decode = 74; break;
          case 2: decode = 96; break;
          case 3: decode = 32; break;
          case 4: decode = 14; break;
          case 5: decode = 31; break;
          default:      decode = 59;
        }
        subdata[subindex] = (char)(subdata[subindex] ^ (109 ^ decode));
      }
      decoded[count++] = new String(subdata).intern();

      if ((index += partLength) < length) {
        partLength = data.charAt(index);
      } else {
        break;
      }
    }
    rowStrings = decoded;
  }
}
