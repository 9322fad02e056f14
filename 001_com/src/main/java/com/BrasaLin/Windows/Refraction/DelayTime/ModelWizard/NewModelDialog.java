/*
 * Modal dialog that asks for a new model name and checks it as the user types. The constructor
 * calls validateName once, and so does every edit of the text field; it sets the status line in
 * blue or red and enables OK only for an acceptable name. OK, or Enter in the field, validates
 * again and, if the name passes, stores it trimmed, sets accepted and hides the dialog; Cancel or
 * closing just hides it. Callers call showDialog, which blocks while the modal dialog is up, then
 * read isAccepted and getModelName.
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
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

//------------------------------------------------------------------------------
// Asks for the name of a new delay-time model: at least 3 letters, digits or
// underscores, and no model of the project named so.
//------------------------------------------------------------------------------
@SuppressWarnings("serial")
public class NewModelDialog extends JDialog implements ActionListener, DocumentListener
{
	protected final JTextField nameField = new JTextField( 20 );
	protected final JLabel statusLabel = new JLabel( " " );
	protected final JButton okButton = new JButton( "OK" );
	protected final JButton cancelButton = new JButton( "Cancel" );
	/**
	 * Reset by showDialog, so a dialog shown again reports only the latest choice; it is set only
	 * by a successful OK.
	 */
	protected boolean accepted = false;
	/**
	 * Holds the last accepted name, trimmed; it stays empty until a name is accepted.
	 */
	protected String modelName = "";

	public NewModelDialog()
	{
		// The null owner makes the dialog free-standing, and application modality blocks the other
		// windows while it is shown.
		super( (Dialog) null, "New delay-time model", Dialog.ModalityType.APPLICATION_MODAL );
		try
		{
			LinearLayoutWidget layout = new LinearLayoutWidget( LinearLayoutWidget.Direction.Vertical, 3, null );
			layout.addHorzPair( new JLabel( "Name" ), 0, nameField, 10 );
			layout.addComponent( statusLabel, 0 );
			JPanel buttons = new JPanel();
			buttons.add( okButton );
			buttons.add( cancelButton );
			okButton.addActionListener( this );
			cancelButton.addActionListener( this );
			nameField.addActionListener( this );
			nameField.getDocument().addDocumentListener( this );
			getContentPane().add( layout, BorderLayout.CENTER );
			getContentPane().add( buttons, BorderLayout.SOUTH );
			setDefaultCloseOperation( JDialog.HIDE_ON_CLOSE );
			pack();
			setLocationRelativeTo( null );
			// Run once here so the empty field already shows its problem and OK starts disabled.
			validateName();
		}
		catch( Exception e )
		{
			ExceptionMonitor.add( e );
		}
	}

	public void showDialog()
	{
		accepted = false;
		setVisible( true );
	}

	public boolean isAccepted(){ return accepted; }
	public String getModelName(){ return modelName; }
	/**
	 * Setting the text fires the document listener, so the status line and the OK button update at
	 * once.
	 */
	public void setModelName( String name ){ nameField.setText( name ); }

	// the name is fit for a new model; the status tells why not
	public boolean validateName()
	{
		// The name is trimmed, so leading or trailing spaces neither count toward the length nor
		// fail the character check.
		String name = nameField.getText().trim();
		String problem = problem( name );
		statusLabel.setForeground( problem == null ? Color.BLUE : Color.RED );
		statusLabel.setText( problem == null ? "New model " + name : problem );
		okButton.setEnabled( problem == null );
		return problem == null;
	}

	/** why the name cannot name a new model; null when it can */
	public static String problem( String name )
	{
		// The checks run in order and the first failure wins: "ab" is reported as too short before
		// its characters or its existence are checked.
		if( name.length() < 3 ) return "The name needs 3 characters or more.";
		if( !Tools_Strings.isAlphaNumeric( name, true, false ) ) return "Letters, digits and underscores only.";
		// The existence check runs last, only for names that are already well formed.
		if( DelayModel.exists( name ) ) return "A model of this name exists.";
		return null;
	}

	@Override
	public void actionPerformed( ActionEvent e )
	{
		if( e.getSource() == cancelButton )
		{
			setVisible( false );
			return;
		}
		// Enter in the field counts as OK. An invalid name leaves the dialog open with its problem
		// shown.
		if( ( e.getSource() == okButton || e.getSource() == nameField ) && validateName() )
		{
			modelName = nameField.getText().trim();
			accepted = true;
			setVisible( false );
		}
	}

	/**
	 * All three document events revalidate, which keeps OK in step with the text.
	 */
	@Override
	public void insertUpdate( DocumentEvent e ){ validateName(); }
	@Override
	public void removeUpdate( DocumentEvent e ){ validateName(); }
	@Override
	public void changedUpdate( DocumentEvent e ){ validateName(); }
}
