package com.BrasaLin.Windows.Synthetic;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class SettingsDialog extends JDialog implements ActionListener,GenericObjectListener.Listener
{
  // internal data
  protected JButton         okButton,cancelButton,browseButton;
  protected JLabel          rowLabel1,rowLabel2,rowLabel3,rowLabel4,rowLabel5, 
                            rowLabel6,rowLabel7,rowLabel8,rowLabel9,rowLabel10,
                            rowLabel11,rowLabel12,rowLabel13,rowLabel14,rowLabel15,
                            rowLabel16,spacer;
  protected JTextField      countField,capacityField,limitField,minWidthField,
                            maxWidthField,minHeightField,maxHeightField,
                            minDistanceField,maxDistanceField,
                            spacingField1,spacingField2,spacingField3,
                            thresholdField1,thresholdField2,thresholdField3,thresholdField4,
                            ratioField;
  protected JLabel          directoryLabel;
  protected String          directory;
  protected ParameterTree   parameters; 
  public boolean            confirmed;
  
  // obfuscated strings
  private static final String[]   strings;
      
  // obfuscated strings -> real strings
  static {
    String[] decoded=new String[58];
    int count=decode("", '\u0002', 94, decoded, 0);
    decode("", '\b', 32, decoded, count);
    strings=decoded;
  }  

  // the packed text holds records: the first has the given length, each further one is preceded by its length
  private static int decode(String packed, int length, int seed, String[] target, int index)
  {
    int position=0;
    while(true)
    {
      if(position+length>packed.length()) { java.util.Arrays.fill(target, index, target.length, ""); return(index); }
      char[] code=packed.substring(position, position+length).toCharArray();
      for(int j=0; j<code.length; j++) code[j]^=seed^("\u0038\u007A"+
                                                      "\u0002\u000F"+
                                                      "\u0029\u0056"+
                                                      "\u002E").charAt(j%7);
      target[index++]=new String(code).intern();
      position+=length;
      if(position>=packed.length()) return(index);
      length=packed.charAt(position++);
    }
  }
  
  // constructor
  public SettingsDialog()
  {
    okButton=new JButton(strings[2]);
    cancelButton=new JButton(strings[13]);
    browseButton=new JButton(strings[4]);
    rowLabel1=new JLabel(strings[21]);
    rowLabel2=new JLabel(strings[41]);
    rowLabel3=new JLabel(strings[39]);
    rowLabel4=new JLabel(strings[51]);
    rowLabel5=new JLabel(strings[28]);
    rowLabel6=new JLabel(strings[23]);
    rowLabel7=new JLabel(strings[22]);
    rowLabel8=new JLabel(strings[53]);
    rowLabel9=new JLabel(strings[45]);
    rowLabel10=new JLabel(strings[46]);
    rowLabel11=new JLabel(strings[25]);
    rowLabel12=new JLabel(strings[3]);
    rowLabel13=new JLabel(strings[19]);
    rowLabel14=new JLabel(strings[15]);
    rowLabel15=new JLabel(strings[34]);
    rowLabel16=new JLabel(strings[36]);
    spacer=new JLabel(" ");
    countField=new JTextField(1000);
    capacityField=new JTextField(2000);
    limitField=new JTextField(500);
    minWidthField=new JTextField(Double.toString(100.0));
    maxWidthField=new JTextField(Double.toString(800.0));
    minHeightField=new JTextField(Double.toString(100.0));
    maxHeightField=new JTextField(Double.toString(800.0));
    minDistanceField=new JTextField(Double.toString(100000.0));
    maxDistanceField=new JTextField(Double.toString(100000.0));
    spacingField1=new JTextField(Double.toString(300.0));
    spacingField2=new JTextField(Double.toString(300.0));
    spacingField3=new JTextField(Double.toString(300.0));
    thresholdField1=new JTextField(Double.toString(3000.0));
    thresholdField2=new JTextField(Double.toString(5000.0));
    thresholdField3=new JTextField(Double.toString(7000.0));
    thresholdField4=new JTextField(Double.toString(9000.0));
    ratioField=new JTextField(Double.toString(2000.0));
    directoryLabel=new JLabel("");
    directory=null;
    parameters=new ParameterTree();
    confirmed=false;
    
    // build the dialog
    try
    {
      getContentPane().setLayout(new BorderLayout());

      // directory line
      LinearLayoutWidget directoryWidget=new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
      directoryWidget.addComponent(directoryLabel, 30);
      directoryLabel.setBorder(BorderFactory.createRaisedBevelBorder());
      directoryLabel.setText(directory);
      browseButton=directoryWidget.createButton(strings[35], this, 0);
      
      // key/value pairs
      parameters.int_get(countField, strings[33], 1000);
      parameters.int_get(capacityField, strings[31], 2000);
      parameters.int_get(limitField, strings[16], 500);
      parameters.double_get(minWidthField, strings[5], 100.0);
      parameters.double_get(maxWidthField, strings[52], 800.0);
      parameters.double_get(minHeightField, strings[9], 100.0);
      parameters.double_get(maxHeightField, strings[26], 800.0);
      parameters.double_get(minDistanceField, strings[29], 100000.0);
      parameters.double_get(maxDistanceField, strings[57], 100000.0);
      parameters.double_get(spacingField1, strings[40], 300.0);
      parameters.double_get(spacingField2, strings[27], 300.0);
      parameters.double_get(spacingField3, strings[8], 300.0);
      parameters.double_get(thresholdField1, strings[7], 3000.0);
      parameters.double_get(thresholdField2, strings[24], 5000.0);
      parameters.double_get(thresholdField3, strings[30], 7000.0);
      parameters.double_get(thresholdField4, strings[55], 9000.0);
      
      // grid
      GridLayoutWidget dataWidget=new GridLayoutWidget(3, null); 
      int row=0;
      dataWidget.addSimple(row++, rowLabel1, countField);
      dataWidget.addSimple(row++, rowLabel2, capacityField);
      dataWidget.addSimple(row++, rowLabel3, limitField);
      dataWidget.addSimple(row++, rowLabel4, minWidthField);
      dataWidget.addSimple(row++, rowLabel5, maxWidthField);
      dataWidget.addSimple(row++, rowLabel6, minHeightField);
      dataWidget.addSimple(row++, rowLabel7, maxHeightField);    
      dataWidget.addSimple(row++, spacer, spacer);
      dataWidget.addSimple(row++, rowLabel8, minDistanceField);
      dataWidget.addSimple(row++, rowLabel9, maxDistanceField); 
      dataWidget.addSimple(row++, spacer, spacer);
      dataWidget.addSimple(row++, rowLabel10, spacingField1);        
      dataWidget.addSimple(row++, rowLabel11, spacingField2);
      dataWidget.addSimple(row++, rowLabel12, spacingField3);
      dataWidget.addSimple(row++, spacer, spacer);
      dataWidget.addSimple(row++, rowLabel13, thresholdField1);        
      dataWidget.addSimple(row++, rowLabel14, thresholdField2);        
      dataWidget.addSimple(row++, rowLabel15, thresholdField3);        
      dataWidget.addSimple(row++, rowLabel16, thresholdField4);        
      
      // buttonWidget
      LinearLayoutWidget buttonWidget=new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
      buttonWidget.addComponent(okButton, 0);     
      buttonWidget.addComponent(cancelButton, 0);  
      buttonWidget.addStretch(10);
      okButton.addActionListener(this);
      cancelButton.addActionListener(this);
      
      // place the widgets
      getContentPane().add(directoryWidget, strings[54]);
      getContentPane().add(dataWidget, strings[32]);
      getContentPane().add(buttonWidget, strings[1]);
      
      // window operations
      setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
      setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);         
      pack();
      setSize(new Dimension(350, 600));
      setTitle(strings[11]);
      setLocationRelativeTo(null);
    }
    catch(Exception e)
    {
      ExceptionMonitor.add(e);
    }    
  }
  
  // show the window
  public void showDialog()
  {
    try
    {
      confirmed=false;
      setVisible(true);
      requestFocus();
    } 
    catch(Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }
  
  // read the values
  public void readValues()
  {
    try
    {      
      // read
      int count=Tools_Widget.extractInteger(countField, 1000, 1, 1000 * 1000);
      int capacity=Tools_Widget.extractInteger(capacityField, 2000, 1, 3 * 1000 *1000);
      int limit=Tools_Widget.extractInteger(limitField, 500, 1, 10 * 1000 * 1000);
      double minWidth=Tools_Widget.extractDouble(minWidthField, 100.0, 1.0, 1000.0);
      double maxWidth=Tools_Widget.extractDouble(maxWidthField, 800.0, 1.0, 10000.0);
      double minHeight=Tools_Widget.extractDouble(minHeightField, 100.0, 1.0, 1000.0);
      double maxHeight=Tools_Widget.extractDouble(maxHeightField, 800.0, 1.0, 10000.0);
      double minDistance=Tools_Widget.extractDouble(minDistanceField, 100000.0, 0, Double.MAX_VALUE);
      double maxDistance=Tools_Widget.extractDouble(maxDistanceField, 100000.0, 0, Double.MAX_VALUE);
      double spacing1=Tools_Widget.extractDouble(spacingField1, 300.0, 1.0, 100 * 1000 * 1000);
      double spacing2=Tools_Widget.extractDouble(spacingField2, 300.0, 1.0, 100 * 1000 * 1000);
      double spacing3=Tools_Widget.extractDouble(spacingField3, 300.0, 1.0, 100 * 1000 * 1000);
      double threshold1=Tools_Widget.extractDouble(thresholdField1, 3000.0, 50.0, 1000 * 1000);
      double threshold2=Tools_Widget.extractDouble(thresholdField2, 5000.0, threshold1 + 1.0, 1000 * 1000);
      double threshold3=Tools_Widget.extractDouble(thresholdField3, 7000.0, threshold2 + 1.0, 1000 * 1000);
      double threshold4=Tools_Widget.extractDouble(thresholdField4, 9000.0, threshold3 + 1.0, 1000 * 1000);
           
      // store
      parameters.int_put(strings[14], count);
      parameters.int_put(strings[20], capacity);
      parameters.int_put(strings[56], limit);
      parameters.double_put(strings[37], minWidth);
      parameters.double_put(strings[49], maxWidth);
      parameters.double_put(strings[6], minHeight);
      parameters.double_put(strings[42], maxHeight);
      parameters.double_put(strings[44], minDistance);
      parameters.double_put(strings[43], maxDistance);
      parameters.double_put(strings[48], spacing1);
      parameters.double_put(strings[0], spacing2);
      parameters.double_put(strings[12], spacing3);
      parameters.double_put(strings[18], threshold1);
      parameters.double_put(strings[50], threshold2);
      parameters.double_put(strings[10], threshold3);
      parameters.double_put(strings[47], threshold4);
      double ratio=Tools_Widget.extractDouble(ratioField, 2000.0, 0, 20000.0);
      parameters.double_put(strings[17], ratio);
    }
    catch(Exception e)
    {
      ExceptionMonitor.add(e);      
    }
  }
    
  // button listener
  @Override
  public void actionPerformed(ActionEvent event)
  {
    try
    { 
      if(event.getSource()==okButton)
      {
        // read
        readValues();    
        
        // confirm
        if(directory==null)
          confirmed=false;
        else
        {
          confirmed=true;
          dispose();
        }
      }
      else if(event.getSource()==cancelButton) dispose();
      else if(event.getSource()==browseButton)
      {
        // start the chooser
        String chosen=Tools_Chooser.getDirectory(strings[38]);
        if(Tools_FileSystem.exists_path(chosen))
        {
          directory=chosen;
          directoryLabel.setText(directory);
        }
      }
    }
    catch(Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }  
    
  // listener callback: read the values again
  public void handleGenericObjectListener(Object source, Object target)
  {
    try
    {
      readValues();
    }
    catch(Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }
  
  // accessors
  public String getDirectory()
  {
    return(directory);
  }
  public ParameterTree getParameters()
  {
    return(parameters);
  }    
}
