/*
 * Asks for a new name for a delay-time model and checks it as it is typed. Each edit runs
 * validateName, which asks NewModelDialog.problem about the trimmed text, shows the answer in the
 * status label and enables Rename only when there is no problem. A caller calls showDialog, which
 * blocks until the dialog is hidden, and then reads isAccepted, getOldName and getNewName. The
 * dialog itself renames nothing.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

//------------------------------------------------------------------------------
// Renames a delay-time model: its name now, and a new name that may name a
// new model (NewModelDialog.problem).
//------------------------------------------------------------------------------
@SuppressWarnings("serial")
public class ModelOpenDialog extends JDialog implements ActionListener, DocumentListener
{
	/**
	 * This is "" when no model was given. validateName then reports that no model is open and
	 * keeps Rename disabled.
	 */
	protected final String oldName;
	protected final JTextField nameField = new JTextField( 20 );
	protected final JLabel statusLabel = new JLabel( " " );
	protected final JButton okButton = new JButton( "Rename" );
	protected final JButton cancelButton = new JButton( "Cancel" );
	protected boolean accepted = false;
	protected String newName = "";

	public ModelOpenDialog( DelayModel model )
	{
		// With a null owner and application modality, setVisible(true) in showDialog blocks until
		// the dialog is hidden.
		super( (Dialog) null, "Rename the delay-time model", Dialog.ModalityType.APPLICATION_MODAL );
		oldName = model == null ? "" : model.getName();
		try
		{
			LinearLayoutWidget layout = new LinearLayoutWidget( LinearLayoutWidget.Direction.Vertical, 3, null );
			layout.addHorzPair( new JLabel( "Model" ), 0, new JLabel( oldName ), 10 );
			layout.addHorzPair( new JLabel( "New name" ), 0, nameField, 10 );
			layout.addComponent( statusLabel, 0 );
			JPanel buttons = new JPanel();
			buttons.add( okButton );
			buttons.add( cancelButton );
			okButton.addActionListener( this );
			cancelButton.addActionListener( this );
			// Pressing Enter in the field reaches actionPerformed and is treated like the Rename
			// button.
			nameField.addActionListener( this );
			nameField.getDocument().addDocumentListener( this );
			getContentPane().add( layout, BorderLayout.CENTER );
			getContentPane().add( buttons, BorderLayout.SOUTH );
			// Closing the window only hides it and leaves accepted false, so it counts as a
			// cancel.
			setDefaultCloseOperation( JDialog.HIDE_ON_CLOSE );
			pack();
			setLocationRelativeTo( null );
			// The name is checked once here, so the status and the button match the empty field
			// before any typing.
			validateName();
		}
		catch( Exception e )
		{
			ExceptionMonitor.add( e );
		}
	}

	public void showDialog()
	{
		// The flag is reset so that a dialog shown again does not report an earlier acceptance.
		accepted = false;
		setVisible( true );
	}

	public boolean isAccepted(){ return accepted; }
	public String getOldName(){ return oldName; }
	public String getNewName(){ return newName; }
	/**
	 * setText fires the document listener, so the preset name is checked at once.
	 */
	public void setNewName( String name ){ nameField.setText( name ); }

	public boolean validateName()
	{
		String problem = oldName.isEmpty() ? "No model is open." : NewModelDialog.problem( nameField.getText().trim() );
		statusLabel.setForeground( problem == null ? Color.BLUE : Color.RED );
		statusLabel.setText( problem == null ? " " : problem );
		okButton.setEnabled( problem == null );
		return problem == null;
	}

	@Override
	public void actionPerformed( ActionEvent e )
	{
		if( e.getSource() == cancelButton )
		{
			setVisible( false );
			return;
		}
		// The name is checked again because Enter in the field arrives here even while Rename is
		// disabled.
		if( ( e.getSource() == okButton || e.getSource() == nameField ) && validateName() )
		{
			// newName is set only on acceptance, and it is the trimmed text that passed the check.
			newName = nameField.getText().trim();
			accepted = true;
			setVisible( false );
		}
	}

	@Override
	public void insertUpdate( DocumentEvent e ){ validateName(); }
	@Override
	public void removeUpdate( DocumentEvent e ){ validateName(); }
	@Override
	public void changedUpdate( DocumentEvent e ){ validateName(); }
}
