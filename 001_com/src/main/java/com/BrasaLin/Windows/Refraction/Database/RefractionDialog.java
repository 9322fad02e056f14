/*
 * Modal Swing dialog that rebuilds one numeric column of the session's receiver and shot tables
 * and writes it back to the database. The user picks input tables, output tables and a parameter
 * column, and the column choices come from the database column names of the selected tables. In
 * range mode, rows whose value falls outside the min/max limits are refilled, either from a
 * PlotData grid built from in-range points or, with the replace box checked, from an
 * inverse-distance weighted average. In full mode, rows inside the session gate are refilled in
 * the same two ways from the points outside it. The grid, the gate and the tables all come from
 * the shared RefractionSession, the weighted average builds up in two fields that each per-row
 * pass resets first, and validateInputs gates the run button after every checkbox or parameter
 * change.
 */
package com.BrasaLin.Windows.Refraction.Database;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Math.PlotData;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.Java2D.Paintables.PaintableGate;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * Serves as its own listener for the parameter combo (GenericObjectListener) and for every button
 * and checkbox (ActionListener), so all user events route through handleGenericObjectListener and
 * actionPerformed.
 */
public class RefractionDialog extends JDialog implements GenericObjectListener.Listener, ActionListener
{
   /**
    * Session singleton fetched in the constructor; it supplies the gate, the grid, the receiver
    * and shot tables and the project path used by every processing method.
    */
   protected RefractionSession refraction;

   protected JButton cancelButton;
   protected JButton runButton;

   protected JCheckBox shotOutputCheck;
   protected JCheckBox receiverOutputCheck;
   protected JCheckBox shotCheck;
   protected JCheckBox receiverCheck;
   protected JCheckBox replaceCheck;

   protected ComboStringListWrapper parameterCombo;

   protected JRadioButton rangeRadio;
   protected JRadioButton fullRadio;
   protected ButtonGroup radioGroup;

   protected LinearLayoutWidget rangePanel;

   protected JLabel rangeLabel;

   protected JTextField minField;
   protected JTextField maxField;

   protected JLabel statusLabel;

   /**
    * Running numerator of the weighted average: accumulateWeights and accumulateWeightsInRange add
    * weight times value here, and smoothTable and filterTable zero it before each row they
    * rewrite.
    */
   protected double weightedSum = 0.0;
   /**
    * Running weight sum that pairs with weightedSum; callers seed it with 1.0E-40 rather than zero
    * so that a row with no contributing points divides to 0.0 instead of 0/0.
    */
   protected double weightTotal = 0.0;

   /**
    * Text table for labels, column names, status messages and a file suffix, indexed by fixed
    * positions throughout the class and filled once by the static initializer.
    */
   private static final String[] strings;

   static
   {
      // Holds 58 entries; the second decode call starts at the index the first one returned, so
      // the two batches land back to back in the same table.
      String[] decoded = new String[58];
      int count;

      count = decodeStrings(decoded, 0, "", 25, 73);
      decodeStrings(decoded, count, "", 10, 26);

      strings = decoded;
   }


   // Unpacks length-prefixed XOR-encoded strings into the string table
   private static int decodeStrings(String[] table, int count, String data, int length, int key)
   {
      // Seven-entry mask cycled by character position and combined with the per-call key, so the
      // XOR applied to a character depends on both its position modulo 7 and the key.
      int[] mask = {99, 110, 28, 25, 9, 13, 23};
      int position;
      int index;
      char[] chars;

      position = 0;

      while(true)
      {
         // When the remaining data cannot supply a whole chunk, every slot from count to the end
         // of the table is set to an empty string and the number of entries filled so far is
         // returned, so those trailing slots hold empty strings rather than null.
         if(position + length > data.length()) { java.util.Arrays.fill(table, count, table.length, ""); return(count); }
         chars = data.substring(position, position + length).toCharArray();

         for(index=0; index<chars.length; index++)
         {
            // Example: the ninth character (index 8) is XORed with key ^ mask[1], since 8 % 7 is
            // 1.
            chars[index] = (char)(chars[index] ^ (key ^ mask[index % 7]));
         }

         // Entries are interned, so identical strings share a single instance.
         table[count++] = new String(chars).intern();

         position += length;

         // Data that ends exactly at a chunk boundary returns here without padding the rest of the
         // table.
         if(position >= data.length())
         {
            return(count);
         }

         // The character after each chunk is a length prefix: its char code gives the size of the
         // next chunk, and position steps past it.
         length = data.charAt(position);
         position++;
      }
   }


   /**
    * Builds the form from top to bottom (input tables, parameter, mode, range limits, output
    * tables, replace option), then the button row, and shows the dialog. Because the dialog is
    * application-modal, setVisible(true) blocks, so the constructor returns only after the dialog
    * has been closed. Any exception raised during setup is handed to ExceptionMonitor.
    */
   public RefractionDialog()
   {
      LinearLayoutWidget subPanel;
      GridLayoutWidget gridPanel;

      cancelButton = new JButton(strings[51]);
      runButton = new JButton(strings[50]);

      shotOutputCheck = new JCheckBox(strings[13]);
      receiverOutputCheck = new JCheckBox(strings[0]);
      shotCheck = new JCheckBox(strings[21]);
      receiverCheck = new JCheckBox(strings[25]);
      replaceCheck = new JCheckBox(strings[45]);

      parameterCombo = new ComboStringListWrapper();

      rangeRadio = new JRadioButton(strings[18]);
      fullRadio = new JRadioButton(strings[3]);
      radioGroup = new ButtonGroup();

      rangeLabel = new JLabel(" ");

      minField = new JTextField(strings[17]);
      maxField = new JTextField(strings[5]);

      statusLabel = new JLabel(strings[33]);

      try
      {
         // Must be assigned before anything else in the try, because the mode section below and
         // every later action read the gate and the tables from it.
         refraction = RefractionSession.getInstance();

         refraction.getGate();

         getContentPane().setLayout(new  BorderLayout());

         LinearLayoutWidget mainPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);

         // Input tables
         subPanel = mainPanel.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, strings[37], 0);


         subPanel.addComponent(shotCheck, 0);
         subPanel.addComponent(receiverCheck, 0);

         shotCheck.addActionListener(this);
         // setSelected does not fire ActionEvents, so choosing these defaults does not call
         // refreshParameterList before the rest of the form exists.
         shotCheck.setSelected(true);

         receiverCheck.addActionListener(this);
         receiverCheck.setSelected(true);



         subPanel = mainPanel.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, strings[35], 0);

         subPanel.addComponent(parameterCombo, 0);
         subPanel.addComponent(statusLabel, 0);

         // Any change of the selected parameter reruns validateInputs through
         // handleGenericObjectListener.
         parameterCombo.listener().addListener(this);

         parameterCombo.setPreferredSelected(strings[6]);

         subPanel = mainPanel.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, strings[34], 0);

         subPanel.addComponent(rangeRadio, 0);
         subPanel.addComponent(fullRadio, 0);

         fullRadio.addActionListener(this);
         rangeRadio.addActionListener(this);

         radioGroup.add(rangeRadio);
         radioGroup.add(fullRadio);

         // Range mode is the default; full mode relies on a gate mapping, so it is disabled, and
         // cannot be chosen, when the gate has none.
         rangeRadio.setSelected(true);
         fullRadio.setEnabled(refraction.getGate().hasMapping());   // Disable full option if gate does not have mapping defined

         rangePanel = mainPanel.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, strings[26], 0);

         String message = strings[8];

         rangePanel.addComponent(new JLabel(message), 0);
         rangePanel.addComponent(rangeLabel, 0);

         // The min and max fields share a three-column grid inside the range panel;
         // actionPerformed enables them only while range mode is selected.
         gridPanel = rangePanel.createGridLayoutWidget(3, 0);

         gridPanel.addSimple(0, new JLabel(strings[41]), minField);
         gridPanel.addSimple(1, new JLabel(strings[46]), maxField);

         subPanel = mainPanel.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, strings[32], 0);

         subPanel.addComponent(shotOutputCheck, 0);
         subPanel.addComponent(receiverOutputCheck, 0);

         shotOutputCheck.addActionListener(this);
         shotOutputCheck.setSelected(true);

         receiverOutputCheck.addActionListener(this);
         receiverOutputCheck.setSelected(true);

         mainPanel.addComponent(replaceCheck, 0);



         // Button section
         LinearLayoutWidget buttonPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);

         buttonPanel.addStretch(10);
         buttonPanel.addComponent(runButton, 0);
         buttonPanel.addComponent(cancelButton, 0);
         buttonPanel.addStretch(10);


         // Run and cancel both report to actionPerformed, which dispatches on the event source.
         runButton.addActionListener(this);
         cancelButton.addActionListener(this);


         // Add sections
         getContentPane().add(mainPanel, strings[22]);
         getContentPane().add(buttonPanel, strings[54]);

         // Dialog option
         setModalityType(ModalityType.APPLICATION_MODAL);

         setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

         // refreshParameterList runs after the whole form exists, because it fills the combo and
         // then has validateInputs set the status label and the initial run-button state.
         pack();

         refreshParameterList();

         setTitle(strings[10]);

         // A null reference centres the dialog on the screen.
         setLocationRelativeTo(null);

         // Blocks here until the modal dialog is dismissed.
         setVisible(true);
         requestFocus();
      }
      catch(Exception E)
      {
         ExceptionMonitor.add(E);
      }
   }


   /**
    * Fills the parameter combo with the columns that every involved table has. A table counts as
    * involved when it is checked as input or as output; shot alone lists one table's columns,
    * receiver alone the other's, and both together use getCommonColumnNames on the pair. Example:
    * shot input and shot output checked, both receiver boxes unchecked, gives useShot true and
    * useReceiver false, so the first branch runs. With neither table involved the list stays null
    * and the combo is disabled.
    */
   protected void refreshParameterList()
   {
      boolean useReceiver;
      boolean useShot;
      ArrayList<String> list = null;
      DatabaseConnection database;


      try
      {
         useReceiver = receiverCheck.isSelected() || receiverOutputCheck.isSelected();
         useShot = shotCheck.isSelected() || shotOutputCheck.isSelected();

         if(useShot && !useReceiver)
         {
            list = getDatabase().getColumnNames(strings[53]);
         }
         else
         {
            if(!useShot && useReceiver)
            {
               list = getDatabase().getColumnNames(strings[4]);
            }
            else
            {
               if(useShot && useReceiver)
               {
                  database = getDatabase();

                  list = database.getCommonColumnNames(strings[12], strings[44]);
               }             
            }
         }

         // Disabling instead of clearing leaves the previous entries in place, while
         // validateInputs rejects the state through isEnabled.
         parameterCombo.setEnabled(list != null);

         if(list != null)
         {
            parameterCombo.setStringArray(list);
         }

         // Rerun so that the status label and run button match the new list and selection.
         validateInputs();
      }
      catch(Exception exception)
      {
         ExceptionMonitor.add(exception);
      }

      return;
   }


   /**
    * Range-mode grid pass: collects in-range, non-excluded points from the selected input tables
    * into the session grid and fills the grid. For each selected output table it then replaces
    * out-of-range values with grid values and writes the column back to the database. Validation,
    * min < max and at least one collected point are all required before the grid is filled.
    */
   protected void buildFilteredGrid()
   {
      int count;
      double min;
      double max;
      String parameter;
      PlotData grid;


      try
      {
         if(validateInputs() == false)
         {
            return;
         }

         parameter = parameterCombo.getSelectedString();

         min = Tools_Widget.extractDouble(minField, 0.0, -1.0E30, +1.0E30);
         max = Tools_Widget.extractDouble(maxField, 0.0, -1.0E30, +1.0E30);

         // Equal limits are rejected as well as reversed ones; for example min 5 and max 5 stops
         // here with a red status before the cursor changes.
         if(min >= max)
         {
            statusLabel.setText(strings[57]);
            statusLabel.setForeground(Color.red);
            return;
         }

         setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

         grid = refraction.getGrid();

         // Both calls run before any point is added, so each run starts the shared grid from its
         // reset and cleared state instead of mixing in points from an earlier run.
         grid.reset();
         grid.clear();

         // The count is summed over both input tables, with receiver points added before shot
         // points.
         count = 0;

         // Add points to the grid and count them
         if(receiverCheck.isSelected() == true)
         {
            count += countGridPointsInRange(refraction.receiverTable(), grid);
         }


         if(shotCheck.isSelected() == true)
         {
            count += countGridPointsInRange(refraction.shotTable(), grid);
         }

         // With no points there is nothing to fill from, so the run stops; the cursor is restored
         // here because this return skips the reset at the end of the method.
         if(count < 1)
         {
            statusLabel.setText(strings[43]);
            statusLabel.setForeground(Color.red);
            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            return;
         }

         try   // Fill grid with data
         {
            // The argument passed to fill differs between the two grid paths: 5 here and 1 in
            // buildGrid.
            grid.fill(5);

            // Output filtered receiver table
            if(receiverOutputCheck.isSelected())
            {
               // Grid values go into the table first and updateColumn then saves that column to
               // the database, so the order of these two calls matters.
               applyGridValues(refraction.receiverTable(), grid);

               getDatabase().updateColumn(refraction.receiverTable(), parameter);
            }
         }
         catch(Exception E)
         {
            // Rethrowing passes a receiver failure to the outer handler, so the shot output below
            // is skipped for that run.
            throw(E);
         }

         try   // Output filtered shot table
         {
            if(shotOutputCheck.isSelected())
            {
               applyGridValues(refraction.shotTable(), grid);

               getDatabase().updateColumn(refraction.shotTable(), parameter);
            }
         }
         catch(Exception E)
         {
            throw(E);
         }
      }
      catch(Exception E)
      {
         ExceptionMonitor.add(E);
      }
 
      // Restores the normal cursor after success or after a caught exception.
      try
      {
         setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
      }
      catch(Exception E)
      {
         ExceptionMonitor.add(E);
      }

      return;
   }


   /**
    * Full-mode grid pass: adds every point outside the gate from the selected input tables and
    * fills the grid. For each selected output table it then writes grid values into the rows
    * inside the gate, exports those rows with their old values to a report file, and updates the
    * database column. Unlike buildFilteredGrid it reads no min/max limits.
    */
   protected void buildGrid()
   {
      int count;
      String parameter;
      PlotData grid;


      try
      {
         if(validateInputs() == false)
         {
            return;
         }

         parameter = parameterCombo.getSelectedString();

         setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

         grid = refraction.getGrid();

         grid.reset();
         grid.clear();

         count = 0;

         // Add points to the grid and count them
         if(receiverCheck.isSelected() == true)
         {
            count += countGridPoints(refraction.receiverTable(), grid);
         }


         if(shotCheck.isSelected() == true)
         {
            count += countGridPoints(refraction.shotTable(), grid);
         }

         // With no points outside the gate there is nothing to interpolate from, so the run stops
         // with a red status.
         if(count < 1)
         {
            statusLabel.setText(strings[47]);
            statusLabel.setForeground(Color.red);
            return;
         }

         try   // Fill grid with data
         {
            grid.fill(1); 

            // Output receiver table
            if(receiverOutputCheck.isSelected())
            {
               // exportGridTable changes the in-gate rows of the in-memory table and writes the
               // report file; updateColumn then saves the changed column.
               exportGridTable(refraction.receiverTable(), grid);

               getDatabase().updateColumn(refraction.receiverTable(), parameter);
            }
         }
         catch(Exception E)
         {
            throw(E);
         }

         try   // Output shot table
         {
            if(shotOutputCheck.isSelected())
            {
               exportGridTable(refraction.shotTable(), grid);

               getDatabase().updateColumn(refraction.shotTable(), parameter);
            }
         }
         catch(Exception E)
         {
            throw(E);
         }
      }
      catch(Exception E)
      {
         ExceptionMonitor.add(E);
      }
 
      try
      {
         setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
      }
      catch(Exception E)
      {
         ExceptionMonitor.add(E);
      }

      return;
   }


   /**
    * Run-button dispatcher. In full mode without replace it builds the grid first and may stop
    * there; with replace checked, or when it carries on, it applies the weighted replacement over
    * the gate through applyDecayToTables. Range mode follows the same pattern with
    * buildFilteredGrid and applyRangeToTables. Each helper rechecks validateInputs on its own.
    */
   protected void runSelectedAction()
   {
      int CS;


      CS = ColumnEntry.Checks.getFlag();

      try
      {
         if(validateInputs() == false)
         {
            return;
         }

         try
         {
            if(fullRadio.isSelected() == true)
            {
               if(replaceCheck.isSelected() == false)
               {
                  buildGrid();

                  if(CS == 0)
                  {
                     return;
                  }
               }

               applyDecayToTables();
               return;
            }   
         }
         catch(Exception E)
         {
            throw(E);
         }

         try
         {
            // Full mode has already returned above, so this test only guards entry to the range
            // branch.
            if(rangeRadio.isSelected() == false)
            {
               return;
            }

            if(replaceCheck.isSelected() == false)
            {
               buildFilteredGrid();

               if(CS == 0)
               {
                  return;
               }
            }   

            applyRangeToTables();
         }
         catch(Exception E)
         {
            throw(E);
         }
      }
      catch(Exception E)
      {
         ExceptionMonitor.add(E);
      }
 
      return;
   }


   /**
    * Range-mode weighted replacement for one table. Every row whose parameter is below min or
    * above max gets the inverse-distance weighted average of the in-range, non-excluded points in
    * the selected input tables, measured from that row's two coordinate values. The average builds
    * up in weightedSum and weightTotal, which are reset for each such row before
    * accumulateWeightsInRange adds to them. Rows within the limits keep their value.
    */
   protected void smoothTable(Table_Abstract table)
   {
      int record;
      int nearColumn;
      int farColumn;
      int parameterColumn;
      double near;
      double far;
      double min;
      double max;
      double value;
      String parameter;
      int CS;


      CS = ColumnEntry.Checks.getFlag();

      try
      {
         refraction.getGate();

         parameter = parameterCombo.getSelectedString();

         min = Tools_Widget.extractDouble(minField, 0.0, -1.0E30, +1.0E30);
         max = Tools_Widget.extractDouble(maxField, 0.0, -1.0E30, +1.0E30);

         nearColumn = table.column_indexOfColumn(strings[14]);
         farColumn = table.column_indexOfColumn(strings[49]);
         parameterColumn = table.column_indexOfColumn(parameter);

         for(record=0; record<table.row_count(); record++)
         {
            value = table.getDouble(record, parameterColumn);
            near = table.getDouble(record, nearColumn);
            far = table.getDouble(record, farColumn);

            try
            {
               if(CS != 0)
               {
                  return;
               }

               if((value < min) || (value > max))
               {
                  weightedSum = 0.0;
                  // Starting the weight total at 1.0E-40 keeps the division defined: with no
                  // contributing points the row becomes 0.0 / 1.0E-40 = 0.0.
                  weightTotal = 1.0E-40;

                  if(receiverCheck.isSelected() == true)
                  {
                     accumulateWeightsInRange(refraction.receiverTable(), near, far);
                  }

                  if(shotCheck.isSelected() == true)
                  {
                     accumulateWeightsInRange(refraction.shotTable(), near, far);
                  }

                  // Example: two neighbours with weights 1.0 and 0.5 and values 10 and 20 give (10
                  // + 10) / 1.5, about 13.33.
                  value = weightedSum / weightTotal;

                  table.putDouble(record, parameterColumn, value);
               }
            }
            catch(Exception E)
            {
               throw(E);
            }
         }
      }
      catch(Exception E)
      {
         ExceptionMonitor.add(E);
      }

      return;
   }


   /**
    * Full-mode weighted replacement for one table. Each row whose coordinates lie inside the gate
    * gets the weighted average of the non-excluded points outside the gate in the selected input
    * tables. Rows outside the gate keep their value, and the accumulator fields are reset before
    * each replaced row.
    */
   protected void filterTable(Table_Abstract table)
   {
      int record;
      int nearColumn;
      int farColumn;
      int parameterColumn;
      double near;
      double far;
      double value;
      PaintableGate gate;
      String parameter;
      int CS;


      CS = ColumnEntry.Checks.getFlag();

      try
      {
         gate = refraction.getGate();

         parameter = parameterCombo.getSelectedString();

         Tools_Widget.extractDouble(minField, 0.0, -1.0E30, +1.0E30);
         Tools_Widget.extractDouble(maxField, 0.0, -1.0E30, +1.0E30);

         nearColumn = table.column_indexOfColumn(strings[15]);
         farColumn = table.column_indexOfColumn(strings[2]);
         parameterColumn = table.column_indexOfColumn(parameter);

         for(record=0; record<table.row_count(); record++)
         {
            value = table.getDouble(record, parameterColumn);
            near = table.getDouble(record, nearColumn);
            far = table.getDouble(record, farColumn);

            try
            {
               if(CS != 0)
               {
                  return;
               }

               // gate.contains takes the row's two coordinates in the same near/far order that the
               // grid and weighting methods use.
               if(gate.contains(near, far) == true)
               {
                  weightedSum = 0.0;
                  weightTotal = 1.0E-40;

                  if(receiverCheck.isSelected() == true)
                  {
                     accumulateWeights(refraction.receiverTable(), near, far);
                  }

                  if(shotCheck.isSelected() == true)
                  {
                     accumulateWeights(refraction.shotTable(), near, far);
                  }

                  value = weightedSum / weightTotal;

                  table.putDouble(record, parameterColumn, value);
               }
            }
            catch(Exception E)
            {
               throw(E);
            }
         }
      }
      catch(Exception E)
      {
         ExceptionMonitor.add(E);
      }

      return;
   }

 
   /**
    * Runs filterTable on each selected output table and saves the parameter column after each one,
    * receiver first and then shot; a failure in the receiver step skips the shot step.
    */
   protected void applyDecayToTables()
   {
      String parameter;

      try
      {
         if(validateInputs() == false)
         {
            return;
         }

         parameter = parameterCombo.getSelectedString();

         try
         {
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

            // Output filtered parameter receiver table
            if(receiverOutputCheck.isSelected())
            {
               filterTable(refraction.receiverTable());

               getDatabase().updateColumn(refraction.receiverTable(), parameter);
            }
         }
         catch(Exception E)
         {
            throw(E);
         }

         try
         {
            if(shotOutputCheck.isSelected())
            {
               filterTable(refraction.shotTable());

               getDatabase().updateColumn(refraction.shotTable(), parameter);
            }
         }
         catch(Exception E)
         {
            throw(E);
         }
      }
      catch(Exception E)
      {
         ExceptionMonitor.add(E);
      }
 
      try
      {
         setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
      }
      catch(Exception E)
      {
         ExceptionMonitor.add(E);
      }

      return;
   }


   /**
    * Same flow as applyDecayToTables but for range mode: it rejects min >= max before any table is
    * touched, then runs smoothTable on each selected output table and saves the column.
    */
   protected void applyRangeToTables()
   {
      double min;
      double max;
      String parameter;

      try
      {
         if(validateInputs() == false)
         {
            return;
         }

         parameter = parameterCombo.getSelectedString();

         min = Tools_Widget.extractDouble(minField, 0.0, -1.0E30, +1.0E30);
         max = Tools_Widget.extractDouble(maxField, 0.0, -1.0E30, +1.0E30);

         if(min >= max)
         {
            statusLabel.setText(strings[42]);
            statusLabel.setForeground(Color.red);
            return;
         }

         try
         {
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

            // Output filtered parameter receiver table
            if(receiverOutputCheck.isSelected())
            {
               smoothTable(refraction.receiverTable());

               getDatabase().updateColumn(refraction.receiverTable(), parameter);
            }
         }
         catch(Exception E)
         {
            throw(E);
         }

         try
         {
            if(shotOutputCheck.isSelected())
            {
               smoothTable(refraction.shotTable());

               getDatabase().updateColumn(refraction.shotTable(), parameter);
            }
         }
         catch(Exception E)
         {
            throw(E);
         }
      }
      catch(Exception E)
      {
         ExceptionMonitor.add(E);
      }
 
      try
      {
         setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
      }
      catch(Exception E)
      {
         ExceptionMonitor.add(E);
      }

      return;
   }



   /**
    * Adds to weightedSum and weightTotal every non-excluded point of the table that lies outside
    * the gate, weighted by its distance from (near, far). The weight is 10 / (10 + dx² + dy²), so
    * a point at the same position weighs 1 and the weight falls toward 0 with squared distance;
    * for example dx = 3 and dy = 1 give 10 / 20 = 0.5. The caller must reset both fields first, as
    * filterTable does.
    */
   protected void accumulateWeights(Table_Abstract table, double near, double far)
   {
      int record;
      int nearColumn;
      int farColumn;
      int parameterColumn;
      int excludeColumn;
      double x;
      double y;
      double dx;
      double dy;
      double weight;
      double parameter;
      PaintableGate gate;
      String column;
      int CS;


      CS = ColumnEntry.Checks.getFlag();

      try
      {
         column = parameterCombo.getSelectedString();

         gate = refraction.getGate();

         nearColumn = table.column_indexOfColumn(strings[15]);
         farColumn = table.column_indexOfColumn(strings[2]);
         excludeColumn = table.column_indexOfColumn(strings[30]);
         parameterColumn = table.column_indexOfColumn(column);

         for(record=0; record<table.row_count(); record++)
         {
            parameter = table.getDouble(record, parameterColumn);
            x = table.getDouble(record, nearColumn);
            y = table.getDouble(record, farColumn);

            try
            {
               if(CS != 0)
               {
                  return;
               }

               // Only points outside the gate that are not excluded contribute
               if((gate.contains(x, y) == false) && (table.getBool(record, excludeColumn) == false))
               {
                  dx = near - x;
                  dy = far - y;

                  // The constant 10 sets the distance scale: at a squared distance of 10 the
                  // weight is halved, 10 / 20 = 0.5.
                  weight = 10.0;
                  weight /= 10.0 + (dx * dx) + (dy * dy);

                  weightedSum += weight * parameter;
                  weightTotal += weight;
               }
            }
            catch(Exception E)
            {
               throw(E);
            }
         }
      }
      catch(Exception E)
      {
         ExceptionMonitor.add(E);
      }

      return;
   }



   /**
    * Range counterpart of accumulateWeights: the contributing points are those whose own value
    * lies within [min, max] and that are not excluded, with no gate test at all. The same weight
    * formula applies, and coordinates are read only for rows that are accepted.
    */
   protected void accumulateWeightsInRange(Table_Abstract table, double near, double far)
   {
      int record;
      int nearColumn;
      int farColumn;
      int parameterColumn;
      int excludeColumn;
      double min;
      double max;
      double x;
      double y;
      double dx;
      double dy;
      double weight;
      double parameter;
      String column;
      int CS;


      CS = ColumnEntry.Checks.getState();

      try
      {
         column = parameterCombo.getSelectedString();

         min = Tools_Widget.extractDouble(minField, 0.0, -1.0E30, +1.0E30);
         max = Tools_Widget.extractDouble(maxField, 0.0, -1.0E30, +1.0E30);

         nearColumn = table.column_indexOfColumn(strings[15]);
         farColumn = table.column_indexOfColumn(strings[2]);
         excludeColumn = table.column_indexOfColumn(strings[30]);
         parameterColumn = table.column_indexOfColumn(column);

         for(record=0; record<table.row_count(); record++)
         {
            /**
             * Both limits are inclusive: with min 2 and max 8, values 2 and 8 contribute and 8.1
             * does not.
             */
            parameter = table.getDouble(record, parameterColumn);

            try
            {
               if(CS == 0)
               {
                  break;
               }

               // Ignore out of range and excluded points
               if((parameter >= min) && (parameter <= max))
               {
                  if(table.getBool(record, excludeColumn) == false)
                  {
                     x = table.getDouble(record, nearColumn);
                     y = table.getDouble(record, farColumn);

                     dx = near - x;
                     dy = far - y;

                     weight = 10.0;
                     weight /= 10.0 + (dx * dx) + (dy * dy);

                     weightedSum += weight * parameter;
                     weightTotal += weight;
                  }
               }
            }
            catch(Exception E)
            {
               throw(E);
            }
         }
      }
      catch(Exception E)
      {
         ExceptionMonitor.add(E);
      }

      return;
   }



   /**
    * Replaces each row's parameter that lies outside [min, max] with the grid value at the row's
    * coordinates and leaves rows within the limits untouched. The grid must already be filled by
    * the caller, buildFilteredGrid, because this method only reads from it.
    */
   protected void applyGridValues(Table_Abstract table, PlotData grid)
   {
      int record;
      int nearColumn;
      int farColumn;
      int parameterColumn;
      double min;
      double max;
      double near;
      double far;
      double value;
      String parameter;
      int CS;


      CS = ColumnEntry.Checks.getState();

      try
      {
         parameter = parameterCombo.getSelectedString();

         min = Tools_Widget.extractDouble(minField, 0.0, -1.0E30, +1.0E30);
         max = Tools_Widget.extractDouble(maxField, 0.0, -1.0E30, +1.0E30);

         nearColumn = table.column_indexOfColumn(strings[15]);
         farColumn = table.column_indexOfColumn(strings[2]);
         parameterColumn = table.column_indexOfColumn(parameter);

         for(record=0; record<table.row_count(); record++)
         {
            value = table.getDouble(record, parameterColumn);

            try
            {
               if(CS == 0)
               {
                  return;
               }

               // In-range rows, the same ones countGridPointsInRange can put into the grid, are
               // left unchanged here.
               if((value < min) || (value > max))
               {
                  near = table.getDouble(record, nearColumn);
                  far = table.getDouble(record, farColumn);
      
                  value = grid.getValue(near, far);
    
                  table.putDouble(record, parameterColumn, value);
               }
            }
            catch(Exception E)
            {
               throw(E);
            }
         }
      }
      catch(Exception E)
      {
         ExceptionMonitor.add(E);
      }

      return;
   }


 
   /**
    * For each row inside the gate, writes the grid value into the source table and records the
    * change in a new in-memory table. The report holds the two integer id columns, the new value,
    * the value before gridding, their difference, the two coordinates, and one optional integer
    * column when the source has it. It is exported to a file in the project path named after the
    * table plus a fixed suffix. Rows outside the gate are neither changed nor reported.
    */
   protected void exportGridTable(Table_Abstract table, PlotData grid)
   {
      int row;
      int record;
      int tableColumn;
      int shotColumn;
      int parameterColumn;
      int previousColumn;
      int differenceColumn;
      int nearColumn;
      int farColumn;
      int optionalColumn;
      int tableSourceColumn;
      int shotSourceColumn;
      int nearSourceColumn;
      int farSourceColumn;
      int parameterSourceColumn;
      int optionalSourceColumn;
      double nearValue;
      double farValue;
      double parValue;
      double difValue;
      float gridValue;
      int tableValue;
      int shotValue;
      PaintableGate gate;
      String tableName;
      String parameter;
      Table_Abstract tableOut;
      String path;
      int CS;


      CS = ColumnEntry.Checks.getFlag();
   
      try
      {
         gate = refraction.getGate();

         parameter = parameterCombo.getSelectedString();
         tableName = table.name(); 

         tableOut = new Table_Memory();
 
         tableOut.setName(tableName);

         // -9999 marks the optional column as absent; the later optionalColumn >= 0 test relies on
         // any real column index being non-negative.
         optionalColumn = -9999;

         tableColumn = tableOut.column_append(strings[52], DataType.Int);
         shotColumn = tableOut.column_append(strings[55], DataType.Int);

         parameterColumn = tableOut.column_append(parameter, DataType.Double);
         // The before-grid column is named as the parameter plus a fixed suffix, so it stays
         // distinct from the parameter column itself.
         previousColumn = tableOut.column_append(parameter + strings[20], DataType.Double);
         differenceColumn = tableOut.column_append(strings[38], DataType.Double);
         nearColumn = tableOut.column_append(strings[15], DataType.Double);
         farColumn = tableOut.column_append(strings[2], DataType.Double);

         optionalSourceColumn = -9999;

         if(table.column_exists(strings[27]) == true)
         {
            optionalSourceColumn = table.column_indexOfColumn(strings[27]);
            optionalColumn = tableOut.column_append(strings[27], DataType.Int);
         }


         tableSourceColumn = table.column_indexOfColumn(strings[52]);
         shotSourceColumn = table.column_indexOfColumn(strings[55]);
         nearSourceColumn = table.column_indexOfColumn(strings[15]);
         farSourceColumn = table.column_indexOfColumn(strings[2]);
         parameterSourceColumn = table.column_indexOfColumn(parameter);

         for(row=0; row<table.row_count(); row++)
         {
            // Read before the grid value overwrites it, so the report can show the change.
            parValue = table.getDouble(row, parameterSourceColumn);  // Value before grid

            nearValue = table.getDouble(row, nearSourceColumn);
            farValue = table.getDouble(row, farSourceColumn);

            try
            {
               if(CS != 0)
               {
                  return;
               }
   
               if(gate.contains(nearValue, farValue) == true)
               {
                  // The grid value is held as a float, so both the stored value and the difference
                  // below carry float precision.
                  gridValue = grid.getValue(nearValue, farValue);
       
                  table.putDouble(row, parameterSourceColumn, gridValue);

                  tableValue = table.getInt(row, tableSourceColumn);
                  shotValue = table.getInt(row, shotSourceColumn);

                  record = tableOut.row_increment();

                  tableOut.putInt(record, tableColumn, tableValue);
                  tableOut.putInt(record, shotColumn, shotValue);

                  tableOut.putDouble(record, nearColumn, nearValue);
                  tableOut.putDouble(record, farColumn, farValue);
                  tableOut.putDouble(record, parameterColumn, gridValue);

                  tableOut.putDouble(record, previousColumn, parValue);    // Value before grid

                  // Example: a grid value of 12.5 over a previous 10.0 records +2.5; a negative
                  // difference means the grid lowered the value.
                  difValue = gridValue - parValue;

                  tableOut.putDouble(record, differenceColumn, difValue);

                  if(optionalColumn >= 0)
                  {
                     tableOut.putInt(record, optionalColumn, table.getInt(row, optionalSourceColumn));
                  }
               }
            }
            catch(Exception E)
            {
               throw(E);
            }
         }

         // The empty literal adds nothing: the path is projectPath followed directly by the table
         // name and the suffix.
         path = refraction.projectPath() + "" + tableName + strings[39];

         tableOut.exportColumn(path);
      }
      catch(Exception E)
      {
         ExceptionMonitor.add(E);
      }
      
      return;
   }


   /**
    * Adds to the grid every row of the table whose coordinates lie outside the gate, using its
    * parameter as the value and a weight of +1, and returns how many rows it added. Unlike the
    * range version it does not consult the exclude column. It returns 0 when an exception occurs,
    * so a failing table adds nothing to the caller's count check.
    */
   protected int countGridPoints(Table_Abstract table, PlotData grid)
   {
      int row;
      int nearColumn;
      int farColumn;
      int parameterColumn;
      int total;
      double near;
      double far;
      double parameter;
      boolean inside;
      PaintableGate gate;
      String column;
      int CS;


      CS = ColumnEntry.Checks.getFlag();

      try
      {
         total = 0;

         gate = refraction.getGate();

         column = parameterCombo.getSelectedString();

         nearColumn = table.column_indexOfColumn(strings[15]);
         farColumn = table.column_indexOfColumn(strings[2]);
         parameterColumn = table.column_indexOfColumn(column);

         for(row=0; row<table.row_count(); row++)
         {
            near = table.getDouble(row, nearColumn);
            far = table.getDouble(row, farColumn);

            parameter = table.getDouble(row, parameterColumn);

            try
            {
               inside = gate.contains(near, far);

               if(CS != 0) 
               {
                  return(inside ? 1 : 0);
               }

               // Only points outside the gate are added
               if(inside == false)
               {
                  grid.addPoint(near, far, (float)parameter, +1.0f);

                  ++total;
               }
            }
            catch(Exception E)
            {
               throw(E);
            }
         }
      }
      catch(Exception E)
      {
         ExceptionMonitor.add(E);
         // Points added before the failure remain in the grid even though the count reported is 0.
         total = 0;
      }

      return(total);
   }


   /**
    * Adds to the grid each non-excluded row whose parameter lies within [min, max] and returns the
    * number added; gate membership is not tested.
    */
   protected int countGridPointsInRange(Table_Abstract table, PlotData grid)
   {
      int row;
      int nearColumn;
      int farColumn;
      int parameterColumn;
      int excludeColumn;
      int total;
      int compare;
      double near;
      double far;
      double parameter;
      double min;
      double max;
      PaintableGate gate;
      String column;
      boolean fullMap;
      int CS;


      CS = ColumnEntry.Checks.getState();

      try
      {
         total = 0;

         gate = refraction.getGate();

         fullMap = false;

         if(fullRadio.isSelected() == true)
         {
            if(gate.hasMapping() == true)  // Is a gate mapping defined
            {
               fullMap = true;
            }   
         }

         column = parameterCombo.getSelectedString();

         min = Tools_Widget.extractDouble(minField, 0.0, -1.0E30, +1.0E30);
         max = Tools_Widget.extractDouble(maxField, 0.0, -1.0E30, +1.0E30);

         nearColumn = table.column_indexOfColumn(strings[15]);
         farColumn = table.column_indexOfColumn(strings[2]);

         excludeColumn = table.column_indexOfColumn(strings[36]);

         parameterColumn = table.column_indexOfColumn(column);

         for(row=0; row<table.row_count(); row++)
         {
            parameter = table.getDouble(row, parameterColumn);

            try
            {
               // compare is +1 above min, 0 at min and -1 below, so compare >= 0 means parameter
               // >= min; for example min 2 with values 1, 2 and 3 gives -1, 0 and 1, and a NaN
               // value gives -1 and is skipped.
               compare = (parameter > min) ? 1 : ((parameter == min) ? 0 : -1);

               if(CS == 0)
               {
                  return(compare);
               }

               if((compare >= 0) && (parameter <= max))
               {
                  if(table.getBool(row, excludeColumn) == false)
                  {
                     near = table.getDouble(row, nearColumn);
                     far = table.getDouble(row, farColumn);
      
                     grid.addPoint(near, far, (float)parameter, +1.0f);
   
                     ++total;
                  }
               }
            }
            catch(Exception E)
            {
               throw(E);
            }
         }
      }
      catch(Exception E)
      {
         ExceptionMonitor.add(E);
         total = 0;
      }

      return(total);
   }


   /**
    * Gate for running: disables run first and enables it only after every check passes, so any
    * failing check leaves run disabled with a red status message. The checks run in this order:
    * some output selected, some input selected, parameter combo enabled, and the chosen parameter
    * not one of seven reserved column names, compared case-insensitively. The blue status marks
    * the ready state.
    */
   protected boolean validateInputs()
   {
      boolean outputSelected;
      boolean inputSelected;
      boolean paramError;
      String parameter;

      try
      {
         inputSelected = false;

         if((receiverCheck.isSelected() == true) || (shotCheck.isSelected() == true))
         {
            inputSelected = true;
         }

         outputSelected = false;

         if((receiverOutputCheck.isSelected() == true) || (shotOutputCheck.isSelected() == true))
         {
            outputSelected = true;
         }


         runButton.setEnabled(false);

         if(outputSelected == false)
         {
            statusLabel.setText(strings[28]);
            statusLabel.setForeground(Color.red);
            return(false);
         }

         if(inputSelected == false)
         {
            statusLabel.setText(strings[31]);
            statusLabel.setForeground(Color.red);
            return(false);
         }

         if(parameterCombo.isEnabled() == false)
         {
            statusLabel.setText(strings[19]);
            statusLabel.setForeground(Color.red);
            return(false);
         }

         paramError = false;

         // A null selection throws at the first comparison, which the catch turns into a false
         // result.
         parameter = parameterCombo.getSelectedString();

         // The first two reserved names are the coordinate columns read as near and far throughout
         // the class; choosing either would make a pass overwrite the coordinates it reads.
         if(parameter.equalsIgnoreCase(strings[15]))
         {
            paramError = true;
         }
         else
         {
            if(parameter.equalsIgnoreCase(strings[2]))
            {
               paramError = true;
            }
            else
            {
               if(parameter.equalsIgnoreCase(strings[56]))
               {
                  paramError = true;
               }
               else
               {
                  if(parameter.equalsIgnoreCase(strings[9]))
                  {
                     paramError = true;
                  }
                  else
                  {
                     if(parameter.equalsIgnoreCase(strings[40]))
                     {
                        paramError = true;
                     }
                     else
                     {
                        if(parameter.equalsIgnoreCase(strings[48]))
                        {
                           paramError = true;
                        }
                        else
                        {
                           if(parameter.equalsIgnoreCase(strings[11]))
                           {
                              paramError = true;
                           }
                        }
                     }
                  }
               }
            }
         }

         if(paramError == true)
         {
            statusLabel.setText(strings[24]);
            statusLabel.setForeground(Color.red);
            return(false);
         }


         statusLabel.setText(strings[29]);
         statusLabel.setForeground(Color.blue);

         runButton.setEnabled(true);

         return(true);
      }
      catch(Exception E)
      {
         ExceptionMonitor.add(E);
         return(false);
      }
   }


   /**
    * Fetches the connection from the session singleton on every call. On failure it reports the
    * exception and returns null, so the caller fails at its next call on the result and reports
    * through its own handler.
    */
   protected DatabaseConnection getDatabase()
   {
      DatabaseConnection connection;

      try
      {
         connection = RefractionSession.getInstance().getDatabase();
      }
      catch(Exception E)
      {
         ExceptionMonitor.add(E);
         connection = null;
      }

      return(connection);
   }



   /**
    * Called when the parameter combo changes; it only revalidates, because changing the parameter
    * does not alter the list of columns.
    */
   public void handleGenericObjectListener(Object source, Object obj)
   {
      try
      {
         validateInputs();
      }
      catch(Exception E)
      {
         ExceptionMonitor.add(E);
      }

      return;
   }


   /**
    * Handles every button and checkbox. It first syncs the range fields and label with the mode
    * radios, then dispatches on the source: input and output checkboxes rebuild the parameter
    * list, run starts processing and cancel disposes the dialog. The full radio has no branch of
    * its own and gets only the shared field update.
    */
   @Override
   public void actionPerformed(ActionEvent event)
   {
      int CS;


      CS = ColumnEntry.Checks.getFlag();

      try
      {
         // Min and max are editable only in range mode, because the full-mode grid pass does not
         // read them.
         minField.setEnabled(rangeRadio.isSelected() == true);
         maxField.setEnabled(rangeRadio.isSelected() == true);

         if(rangeRadio.isSelected() == true)
         {
            rangeLabel.setText(strings[7]);
         }

         if((rangeRadio.isSelected() == false) || (CS != 0))
         {
            rangeLabel.setText(strings[16]);
            rangeLabel.setForeground(Color.red);
         }

         // The range radio returns after setting its label, which skips the dispatch below.
         if(event.getSource() == rangeRadio)
         {
            rangeLabel.setText(strings[23]);
            return;
         }

         if((event.getSource() == receiverCheck) ||
            (event.getSource() == receiverOutputCheck) ||
            (event.getSource() == shotCheck) ||
            (event.getSource() == shotOutputCheck))
         {
            refreshParameterList();
            return;
         }

         if(event.getSource() == runButton)
         {
            runSelectedAction();
            return;
         }

         if(event.getSource() == cancelButton)
         {
            dispose();
            return;
         }
      }
      catch(Exception E)
      {
         ExceptionMonitor.add(E);
      }

      return;
   }
}
