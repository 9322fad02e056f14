/*
 * Builds a modal dialog where the user names a time correction and enters a reference offset and a
 * velocity, then writes the corrected times as a new double column into both the receiver and shot
 * tables of the current refraction session. The constructor reads earlier entries from a parameter
 * file under the project path, lays out the form and shows it. Every edit of the name re-runs
 * validation, so OK is enabled only for an accepted name. OK runs applyAndSave, which saves the
 * settings, fills the column in each table while summing the times, optionally subtracts their
 * mean, stores the columns through the database connection and appends entries to the session
 * history.
 */
package com.BrasaLin.Windows.Refraction;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.History;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.Shared.DirectionSelectWidget;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class CorrectionSettingsDialog extends JDialog implements GenericObjectListener.Listener, ActionListener, DocumentListener
{
   /**
    * Session singleton, fetched once in the constructor and used for the project path and both
    * tables.
    */
   protected RefractionSession project;
  
   protected JButton cancelButton = new JButton(labels[35]);
   protected JButton    okButton  = new JButton(labels[13]);
   
   protected JTextField nameField      = new JTextField(labels[25]);
   protected JLabel     statusLabel    = new JLabel(" ");
   protected JTextField offsetField    = new JTextField(labels[1]);
   protected JTextField velocityField  = new JTextField(labels[26]);
   protected JCheckBox  meanCorrectionBox = new JCheckBox(labels[5]);
   
   /**
    * Settings file path, built from the project path plus a label; the file is read in the
    * constructor and rewritten on each save.
    */
   protected String   settingsPath;
   protected ParameterTree settings = new ParameterTree();
   
   /**
    * Index 0 adds the receiver column to each time and index 1 subtracts positive shot depths from
    * the row offset; the constructor selects index 1.
    */
   protected DirectionSelectWidget modeSelector;
   
   //the tiny start weight keeps the mean defined when no rows were processed
   protected double sumValues = 0.0;
   /**
    * Reset in applyAndSave before each run; with zero rows the mean comes out as 0 / 1e-40 = 0.
    */
   protected double sumWeights = 1.0E-40;
   /**
    * Mean of the corrected times from both tables, set only after both tables have been processed.
    */
   protected double meanShift = 0.0;
   
   /**
    * Any exception is handed to ExceptionMonitor instead of being thrown, so a failing settings
    * read stops construction before the dialog is shown.
    */
   public CorrectionSettingsDialog()
   {
      try
      {  
         project = RefractionSession.getInstance();
         settingsPath = project.getProjectPath() + "" + labels[12];
         settings.read(settingsPath);
         
         this.getContentPane().setLayout(new BorderLayout());
         LinearLayoutWidget linear = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical,3,null);
         GridLayoutWidget layout = linear.createGridLayoutWidget(3, 0);
         
         int row = 0;
         layout.addSimple(row++, new JLabel(labels[16]), nameField);
         layout.addSimple(row++, new JLabel(labels[33]), statusLabel);
         layout.addSimple(row++, new JLabel(labels[10]), offsetField);
         layout.addSimple(row++, new JLabel(labels[11]), velocityField);
         layout.addSimple(row++, new JLabel(" "), meanCorrectionBox);
         
         nameField.setText(settings.string_get(labels[31],labels[0]));
         offsetField.setText(Double.toString(settings.double_get(labels[20],1000.0)));
         velocityField.setText(Double.toString(settings.double_get(labels[18],1000.0)));
         // The mean-correction state is saved, but the box always starts unchecked.
         meanCorrectionBox.setSelected(false);
         
         // Only the name is watched; offset and velocity are parsed when the correction is saved.
         nameField.getDocument().addDocumentListener(this);
         
         modeSelector = new DirectionSelectWidget(LinearLayoutWidget.Direction.Horizontal,labels[2],labels[38],labels[34],labels[39]);
         modeSelector.setSelectedIndex(1);
         
         linear.addComponent(modeSelector, 0);
         
         LinearLayoutWidget south = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal,3,null);
         south.addStretch(10);
         south.addComponent(okButton, 0);
         south.addComponent(cancelButton, 0);
         south.addStretch(10);
         
         okButton.addActionListener(this);
         cancelButton.addActionListener(this);
         
         this.getContentPane().add(linear, labels[7]);
         this.getContentPane().add(south, labels[36]);
         this.setModalityType( Dialog.ModalityType.APPLICATION_MODAL );
         this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);      
         
         this.pack();
         // Widens the packed dialog by 200 pixels and keeps the packed height.
         this.setSize(this.getSize().width+200,this.getSize().height);
         this.setTitle(labels[28]);
         this.setLocationRelativeTo(null);
         
         // Runs before the dialog is shown so that OK starts in the state that matches the loaded
         // name.
         validateInput();
         
         // The dialog is application-modal, so this call blocks until the dialog is disposed.
         this.setVisible(true);
         this.requestFocus();
      }
      catch (Exception e)
      {  ExceptionMonitor.add(e);}
   }
   
   /**
    * Disables OK first and then tests the name in order: length of at least three, the
    * alphanumeric check, then no leading number. The first failure shows a red message and returns
    * with OK still disabled; only a name that passes all three gets the blue message and an
    * enabled button.
    */
   protected void validateInput()
   {
      try
      {
         okButton.setEnabled(false);
         
         String name = nameField.getText();
         statusLabel.setText("");
         
         if (name.length() < 3)
         {
            statusLabel.setForeground(Color.red);
            statusLabel.setText(labels[30]);
            return;
         }
         
         if ( !Tools_Strings.isAlphaNumeric(name, true, false))
         {
            statusLabel.setForeground(Color.red);
            statusLabel.setText(labels[9]);
            return;
         }
         
         if (Tools_Strings.startsWithNumber(name))
         {
            statusLabel.setForeground(Color.red);
            statusLabel.setText(labels[27]);
            return;
         }
         
         String statusMessage = labels[14] + name;
         okButton.setEnabled(true);
         statusLabel.setForeground(Color.blue);
         statusLabel.setText(statusMessage);
      }
      catch (Exception e)
      {  ExceptionMonitor.add(e);}
   }
   
   /**
    * All three document callbacks re-run the same validation, so any edit updates the OK state.
    */
   public void insertUpdate(DocumentEvent e)
   {
      try
      {  validateInput();}
      catch (Exception ex)
      {  ExceptionMonitor.add(ex);}
   }
   
   public void removeUpdate(DocumentEvent e)
   {
      try
      {  validateInput();}
      catch (Exception ex)
      {  ExceptionMonitor.add(ex);}
   }
   
   public void changedUpdate(DocumentEvent e)
   {
      try
      {  validateInput();}
      catch (Exception ex)
      {  ExceptionMonitor.add(ex);}
   }
   
   /**
    * Reports the exception and returns null when the connection cannot be fetched.
    */
   protected DatabaseConnection getConnection()
   {
      try
      {  return RefractionSession.getInstance().getDatabaseConnection();}
      catch (Exception er)
      {  ExceptionMonitor.add(er);}
      return null;
   }
   
   
   @Override
   public void handleGenericObjectListener(Object sender, Object itemChanged){}
   
   
   /**
    * For each row computes time = 1000 * (offset - rowOffset) / velocity, where rowOffset is read
    * from the offset column. Example: offset 1000, row offset 400, velocity 2000 gives 1000 * 600
    * / 2000 = 300; in mode 1 a shot depth of 100 lowers the row offset to 300 and gives 350. Each
    * row adds 1 to sumWeights and its time to sumValues.
    */
   protected boolean appendCorrectedColumn(String newName, double offset, double velocity, Table_Abstract table)
   {
      String guard = ExecutionGuard.Marker.token();
      try
      {
         // Each flag is true only when its mode is selected and its column exists, so a missing
         // column simply drops that term.
         boolean applyReceiverOffset = (modeSelector.getSelectedIndex() == 0 ? table.column_exists(labels[17]): false);
         boolean applyShotCorrection = (modeSelector.getSelectedIndex() == 1 ? table.column_exists(labels[8]): false);
         
         int offsetIndex = table.column_indexOfColumn(labels[21]);
         int correctedIndex = table.column_append(newName, DataType.Double);
        
         // The -9999 index is read only when the matching flag is set, and the flag requires that
         // the column exists.
         int receiverIndex = -9999;
         if (table.column_exists(labels[17]))
            receiverIndex = table.column_indexOfColumn(labels[17]);
         
         int shotIndex = -9999;
         if (table.column_exists(labels[8]))
            shotIndex = table.column_indexOfColumn(labels[8]);
        
         for (int row=0;row<table.row_count();row++)
         {
            double offsetToUse = table.getDouble(row, offsetIndex);
            
            if (guard == null)
              return applyShotCorrection;
            
            if (applyShotCorrection)
            {
               double shotSourceDepth = table.getDouble(row,shotIndex);
               // Zero or negative depths leave the row offset unchanged.
               if (shotSourceDepth > 0)
                  offsetToUse -= shotSourceDepth;
            }
            
            double time = 1000.0*(offset-offsetToUse)/velocity;
            
            if (applyReceiverOffset)
               time += table.getDouble(row,receiverIndex);
            
            table.putDouble(row,correctedIndex,time);
            
            // These running sums span both tables because applyAndSave calls this method twice
            // before it computes the mean.
            sumWeights += 1.0;
            sumValues += time;
            
            if (guard == null)
               break;
         }
         
         return true;
      }
      catch (Exception er)
      {  ExceptionMonitor.add(er);}
      
      return false;
   }
   
   /**
    * Appends a double column under the given name, then subtracts meanShift from each row value
    * read at that column's index.
    */
   protected boolean appendShiftedColumn(String newName, Table_Abstract table)
   {
      String guard = ExecutionGuard.Marker.token();
      try
      {  
         int correctedIndex = table.column_append(newName, DataType.Double);
         
         for (int row=0;row<table.row_count();row++)
         {
            double time = table.getDouble(row, correctedIndex);
            
            time -= meanShift;
            table.putDouble(row, correctedIndex,time);
            
            if (guard == null)
               break;
         }
         
         return true;
      }
      catch (Exception er)
      {  ExceptionMonitor.add(er);}
   
      return false;
   }
   
   protected boolean applyAndSave()
   {
      try
      {  
         // The same column name is used for both tables, for database storage and in the history.
         String correctionName = labels[19]+nameField.getText();
         
         // The offset and velocity are parsed here with the default and bounds passed to
         // Tools_Widget.extractDouble.
         double offset = Tools_Widget.extractDouble(offsetField, 5000.0, -20000.0, 20000.0);
         double velocity = Tools_Widget.extractDouble(velocityField, 3000.0, 10.0, 20000.0);
         
         try
         {
            settings.string_put(labels[31],nameField.getText());
            settings.double_put(labels[20],offset);
            settings.double_put(labels[18],velocity);
            settings.bool_put(labels[15], meanCorrectionBox.isSelected());
            settings.save(settingsPath);
            
            // Clears the sums so that repeated runs do not accumulate, then restores the tiny
            // starting weight.
            sumValues = sumWeights = 0.0;
            sumWeights = 1.0E-40;
            
            // The condition short-circuits, so the shot table is not processed when the receiver
            // pass returns false.
            if (!appendCorrectedColumn(correctionName, offset, velocity, project.receiverTable())
                  || !appendCorrectedColumn(correctionName, offset, velocity, project.shotTable()))
               return false;
            
            //mean of all corrected values
            meanShift = (sumValues/sumWeights);
            
            //subtract the mean shift from each value
            if (meanCorrectionBox.isSelected())
            {
               // Example of the shift: receiver times 300 and 350 and a shot time of 100 sum to
               // 750 over a weight of about 3, so meanShift is 250 and each value is lowered by
               // 250.
               appendShiftedColumn(correctionName, project.receiverTable());
               appendShiftedColumn(correctionName, project.shotTable());
            }
         }
         catch (Exception e)
         {  throw e;}
         
         // Storage runs after any shift, so the stored columns hold the final values.
         getConnection().storeColumn(project.receiverTable(), correctionName);
         getConnection().storeColumn(project.shotTable(), correctionName);
         
         // The history comes from getActiveSession, whereas the tables come from the instance
         // fetched in the constructor.
         History history = RefractionSession.getActiveSession().getHistory();
         
         try
         {
            history.addWithTime(labels[37]);
            history.add(labels[32] + correctionName.toUpperCase());
            // The values are narrowed to float only for formatting the history text.
            history.add(String.format(labels[24], (float)offset));
            history.add(String.format(labels[29], (float)velocity));
            
            if (meanCorrectionBox.isSelected())
               history.add(labels[3]);
         }
         catch (Exception e)
         {  throw e;}
         
         // The history is saved only after every entry has been added; an exception before this
         // point skips the save and makes the method return false.
         history.save();
      
         return true;
      }
      catch (Exception er)
      {  ExceptionMonitor.add(er);}
      
      return false;
   }
   
   /**
    * OK closes the dialog only when applyAndSave succeeds; otherwise the dialog stays open and the
    * user can try again.
    */
   @Override
   public void actionPerformed(ActionEvent e)
   { 
      try
      {
         if (e.getSource() == okButton)
         {
            if (!applyAndSave())
               return;
            
            this.dispose();
            return;
         }
         
         if (e.getSource() == cancelButton)
         {
            this.dispose();
            return;
         }
      }
      catch (Exception er)
      {  ExceptionMonitor.add(er);}
   }

   /**
    * Filled once by the static initializer below, which runs before any instance field uses it.
    */
   private static final String[] labels;
   
   //decodes the packed label strings
   static
   {
      String[] decoded = new String[41];
      // Two packed segments are decoded into the same 41-slot array; the second starts at the
      // count returned by the first.
      int count = decodeLabels("", (char) 11, 39, decoded, 0);
      decodeLabels("", (char) 19, 113, decoded, count);
      labels = decoded;
   }
   
   /**
    * Decodes consecutive chunks: the first chunk length is given, and each later length is the
    * character right after the previous chunk, which the pos++ at the top of the loop then skips.
    * Each character is XORed with key ^ mask, where the mask cycles through seven constants by
    * position mod 7, and the result is interned into target.
    */
   private static int decodeLabels(String packed, char firstLength, int key, String[] target, int count)
   {
      int length = packed.length();
      char chunkLength = firstLength;
      int pos = -1;
      while (true)
      {
         pos++;
         // When the next chunk would run past the end, every remaining slot is filled with an
         // empty string so no entry stays null.
         if (pos + chunkLength > length) { java.util.Arrays.fill(target, count, target.length, ""); return count; }
         char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
         for (int i = 0; i < chars.length; i++)
         {
            int mask;
            switch (i % 7)
            {
               case 0:
                  mask = 34;
                  break;
               case 1:
                  mask = 107;
                  break;
               case 2:
                  mask = 33;
                  break;
               case 3:
                  mask = 73;
                  break;
               case 4:
                  mask = 94;
                  break;
               case 5:
                  mask = 42;
                  break;
               default:
                  mask = 112;
                  break;
            }
            chars[i] = (char) (chars[i] ^ (key ^ mask));
         }
         target[count++] = new String(chars).intern();
         pos += chunkLength;
         if (pos >= length)
            return count;
         chunkLength = packed.charAt(pos);
      }
   }
}
