/*
 * A vertical panel for editing one ensemble parameter: an enabled check box sits above a grid
 * holding a type combo, a column combo, value and range text fields and an action button. The
 * constructor fills the controls from the given ParameterTree. Any user edit leads to commit,
 * which writes the control values back into that same tree and then notifies listeners on the
 * broadcaster. Choosing a type reloads the column list from the session before committing, and
 * every method hands exceptions to ExceptionMonitor instead of throwing them.
 */
package com.BrasaLin.Windows.Ensemble;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionSession;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * This defines a widget for editing the settings of an ensemble parameter.
 */
public class EnsembleSettingsWidget extends LinearLayoutWidget implements ActionListener, GenericObjectListener.Listener
{
	protected ComboStringListWrapper columnBox;
	protected ComboStringListWrapper typeCombo;
	protected JTextField valueField;
	protected JTextField rangeField;
	protected JCheckBox enabledCheckBox;
	protected JButton actionButton;
	/**
	 * Kept by reference and shared with the caller: the constructor reads it, and setEnabledFlag
	 * and saveSettings write to it.
	 */
	protected ParameterTree parameters;
	/**
	 * Listeners on this receive (this, null) after each commit.
	 */
	protected GenericObjectListener broadcaster;
	/**
	 * Holds the label texts and parameter keys, looked up by fixed index.
	 */
	private static final String[] TEXT;

	// decode the encoded text table: length-prefixed chunks, xor-masked per block
	static {
		// Sized to 25 entries because indexes up to 24 are used below.
		String[] decoded = new String[25];
		// Shared across both blocks, so the decoded entries from both blocks land in one array in
		// order.
		int count = 0;
		String[] blocks = {"", ""};
		int[] keys = {39, 114};
		int[] mask = {52, 57, 35, 103, 67, 42, 76};
		for (int block = 0; block < blocks.length; block++) {
			String data = blocks[block];
			// The first chunk of each block is 10 characters long; each later chunk is preceded by
			// one character giving its length.
			int chunkLength = '\n';
			int pos = 0;
			while (true) {
				// When the data left is shorter than the next chunk, every remaining slot is set
				// to an empty string so no entry is null, and the block ends.
				if (pos + chunkLength > data.length()) { java.util.Arrays.fill(decoded, count, decoded.length, ""); break; }
				char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
				for (int index = 0; index < chars.length; index++) {
					// Each character is XORed with the block key combined with a mask entry that
					// repeats every 7 positions.
					chars[index] = (char) (chars[index] ^ (keys[block] ^ mask[index % 7]));
				}
				decoded[count++] = new String(chars).intern();
				pos += chunkLength;
				// Stops when the last chunk ends exactly at the end of the data.
				if (pos >= data.length()) {
					break;
				}
				chunkLength = data.charAt(pos);
				pos++;
			}
		}
		TEXT = decoded;
	}


	/**
	 * Constructor
	 */
	public EnsembleSettingsWidget(int gap, String label, ParameterTree parameters) {
		super(Direction.Vertical, gap, label);
		
		// create broadcaster
		broadcaster = new GenericObjectListener();

		// create controls
		typeCombo = new ComboStringListWrapper(TEXT[24]);
		columnBox = new ComboStringListWrapper(TEXT[0]);
		valueField = new JTextField("");
		rangeField = new JTextField("");
		actionButton = new JButton(TEXT[12]);

        // setup the display
        try {
            // If this or any later step throws, the rest of the setup is skipped and the exception
            // is recorded; controls not yet created stay null.
            RefractionSession session = RefractionSession.getInstance();


            //------------------------------------------------------------------------------
            // load parameters controlling display, etc.
            //------------------------------------------------------------------------------

            this.parameters = parameters;


            //------------------------------------------------------------------------------
            // enable/disable check box
            //------------------------------------------------------------------------------

            enabledCheckBox = new JCheckBox(TEXT[22]);
            // Index 0 places the check box above the grid added next.
            addComponent(enabledCheckBox, 0);


            //------------------------------------------------------------------------------
            // add grid layout manager for the various controls
            //------------------------------------------------------------------------------

            GridLayoutWidget fullGrid = createGridLayoutWidget(gap, 0);
            // Each addSimple call below uses row++, so the five rows are numbered 0 to 4 from top
            // to bottom.
            int row = 0;


            //------------------------------------------------------------------------------
            // add the editing controls
            //------------------------------------------------------------------------------

            // type combo box
            fullGrid.addSimple(row++, new JLabel(TEXT[8]), typeCombo);

            // column combo box
            fullGrid.addSimple(row++, new JLabel(TEXT[3]), columnBox);

            // value field
            fullGrid.addSimple(row++, new JLabel(TEXT[17]), valueField);

            // range field
            fullGrid.addSimple(row++, new JLabel(TEXT[9]), rangeField);

            // action button
            fullGrid.addSimple(row++, new JLabel(" "), actionButton);


            //------------------------------------------------------------------------------
            // change the size of the font used in the window
            //------------------------------------------------------------------------------

            Tools_FontChanger.changeSizeOfFont(this, -2, null, true);


            //------------------------------------------------------------------------------
            // set field actions
            //------------------------------------------------------------------------------

            typeCombo.listener().addListener(this);
            columnBox.listener().addListener(this);
            // A text field fires an action event only when the user presses Enter, so the setText
            // calls below do not trigger a commit.
            valueField.addActionListener(this);
            rangeField.addActionListener(this);
            // Calling setSelected does not fire an action event, so only user clicks reach
            // actionPerformed.
            enabledCheckBox.addActionListener(this);


            //------------------------------------------------------------------------------
            // initialize controls to default values
            //------------------------------------------------------------------------------

            ArrayList<String> typeNames = new ArrayList<>();
            typeNames.add(TEXT[19]);
            typeNames.add(TEXT[5]);
            typeNames.add(TEXT[10]);
            typeCombo.setStringArray(typeNames);
            typeCombo.setPreferredSelected(this.parameters.string_get(TEXT[15], TEXT[1]));
            // The selected type decides where the column names come from: one type reads the trace
            // table's columns, and the others ask the column source by type name.
            String type = typeCombo.getSelectedString();
            ArrayList<String> values;
            if (type.equalsIgnoreCase(TEXT[10])) {
                values = session.getTraceSource().traceTable().columns();
            } else {
                values = session.getColumnSource().getColumns(type);
            }
            columnBox.setStringArray(values);
            // The stored column is preselected if present; the second argument is the default when
            // the tree has no entry.
            columnBox.setPreferredSelected(this.parameters.string_get(TEXT[4], TEXT[23]));
            valueField.setText((this.parameters.string_get(TEXT[16], "")));
            rangeField.setText(this.parameters.string_get(TEXT[20], TEXT[2]));
            enabledCheckBox.setSelected(this.parameters.bool_get(TEXT[18], false));
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
	}


	/**
	 * This method sets the enabled flag value.
	 */
	public void setEnabledFlag(boolean enabledFlag) {
        try {
            enabledCheckBox.setSelected(enabledFlag);
            // Writes the check box state back at once, so the tree agrees with the check box
            // without waiting for a commit.
            parameters.bool_put(TEXT[18], enabledCheckBox.isSelected());
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
	}


	/**
	 * This method applies current settings to the parameters
	 */
	public void saveSettings() {
        try {
            parameters.string_put(TEXT[13], typeCombo.getSelectedString());
            parameters.string_put(TEXT[11], columnBox.getSelectedString());
            // Both text fields are stored as doubles through extractDouble, with 0.0 and the
            // bounds -1e20 and 1e20 passed in, so the tree never holds the raw text.
            parameters.double_put(TEXT[21], Tools_Widget.extractDouble(valueField, 0.0, -1.0E+20, 1.0E+20));
            parameters.double_put(TEXT[7], Tools_Widget.extractDouble(rangeField, 0.0, -1.0E+20, 1.0E+20));
            parameters.bool_put(TEXT[6], enabledCheckBox.isSelected());
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
	}


	/**
	 * This method commits the widget's contents to the parameters
	 */
	protected void commit() {
        // Saving comes before broadcasting so that listeners read the updated parameters.
        try {
            // save the settings
            saveSettings();


            // send the update event
            broadcaster.broadcast(this, null);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
	}


	/**
	 * This is called when a user edits a text field or toggles the check box
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
        // Every action event commits, whatever its source: Enter in either text field or a check
        // box click.
        try {
            // apply the changes
            commit();
        } catch (Exception e1) {
            ExceptionMonitor.add(e1);
        }
	}


	/**
	 * This is called when one of the widgets are changed
	 */
	@Override
	public void handleGenericObjectListener(Object fromObject, Object context) {
        try {
            RefractionSession session = RefractionSession.getInstance();
            // Only a type change rebuilds the column list; a column change goes straight to
            // commit.
            if (fromObject == typeCombo) {

                // get listing of desired columns
                ArrayList<String> values;
                String type = typeCombo.getSelectedString();
                if (type.equalsIgnoreCase(TEXT[14])) {
                    values = session.getTraceSource().traceTable().columns();
                } else {
                    values = session.getColumnSource().getColumns(type);
                }

                // update the column display
                columnBox.setStringArray(values);
            }


            // update the entire item
            commit();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
	}


	/**
	 * This method returns the widget broadcaster.
	 */
	public GenericObjectListener getBroadcaster() {
		// Callers register here to be told after each commit.
		return(broadcaster);
	}

}
