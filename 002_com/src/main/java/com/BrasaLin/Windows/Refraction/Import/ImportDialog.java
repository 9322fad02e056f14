package com.BrasaLin.Windows.Refraction.Import;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

import com.BrasaLin.Refraction.RefractionSession;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_Chooser;

//------------------------------------------------------------------------------
// The modal dialog of a start-up import: labelled fields, OK and Cancel. OK
// reads the fields (read(true)); when a field does not hold a valid value
// the dialog stays open and says why. accepted tells whether OK closed it.
//------------------------------------------------------------------------------
@SuppressWarnings("serial")
abstract class ImportDialog extends JDialog
{
	protected final JPanel form = new JPanel( new GridLayout( 0, 2, 8, 4 ) );
	protected final JLabel messageLabel = new JLabel( " " );
	protected final JButton okButton = new JButton( "OK" );
	protected final JButton cancelButton = new JButton( "Cancel" );
	protected boolean accepted = false;

	protected ImportDialog( String title )
	{
		super( (Frame) null, title, true );
		JPanel content = new JPanel( new BorderLayout( 8, 8 ) );
		content.setBorder( BorderFactory.createEmptyBorder( 10, 10, 10, 10 ) );
		content.add( form, BorderLayout.NORTH );
		JPanel south = new JPanel( new BorderLayout() );
		messageLabel.setForeground( Color.red );
		south.add( messageLabel, BorderLayout.CENTER );
		JPanel buttons = new JPanel( new FlowLayout( FlowLayout.RIGHT ) );
		buttons.add( okButton );
		buttons.add( cancelButton );
		south.add( buttons, BorderLayout.SOUTH );
		content.add( south, BorderLayout.SOUTH );
		setContentPane( content );
		setDefaultCloseOperation( WindowConstants.DISPOSE_ON_CLOSE );
		okButton.addActionListener( e -> accept() );
		cancelButton.addActionListener( e -> dispose() );
	}

	/** reads the fields (throws when one is not valid); keeps their values when apply is set */
	protected abstract void read( boolean apply ) throws Exception;

	protected void accept()
	{
		try
		{
			read( true );
			accepted = true;
			dispose();
		}
		catch( Exception e )
		{
			messageLabel.setText( e.getMessage() == null ? e.toString() : e.getMessage() );
		}
	}

	/** shows the dialog; returns when it is closed */
	protected void showDialog()
	{
		pack();
		setLocationRelativeTo( null );
		setVisible( true );
	}

	protected void addRow( String label, JComponent component )
	{
		form.add( new JLabel( label ) );
		form.add( component );
	}

	//--------------------------------------------------------------------------
	// a field for a path with a button that chooses it (a folder or a file)
	//--------------------------------------------------------------------------
	protected JTextField addPathRow( String label, String value, boolean folder )
	{
		JTextField field = new JTextField( value, 30 );
		JButton browse = new JButton( "Browse..." );
		browse.addActionListener( e -> {
			String chosen = folder ? Tools_Chooser.getDirectory( label ) : Tools_Chooser.getFileName( label, null );
			if( chosen != null ) field.setText( chosen );
		} );
		JPanel row = new JPanel( new BorderLayout( 4, 0 ) );
		row.add( field, BorderLayout.CENTER );
		row.add( browse, BorderLayout.EAST );
		addRow( label, row );
		return field;
	}

	/** a field for the project imported into: its folder, or its name in the statics projects folder */
	protected JTextField addProjectRow()
	{
		return addPathRow( "Project", SharedApplicationData.staticsProjectPath(), true );
	}

	//--------------------------------------------------------------------------
	// the folder of the project a field names; throws when there is none
	//--------------------------------------------------------------------------
	protected static String projectFolder( JTextField field ) throws Exception
	{
		String text = field.getText().trim();
		File folder = new File( text );
		if( !folder.isDirectory() ) folder = new File( SharedApplicationData.staticsProjectPath(), text );
		if( text.isEmpty() || !folder.isDirectory() ) throw new Exception( "No project folder: " + text );
		return folder.getPath();
	}

	protected static String existingFile( JTextField field, String label ) throws Exception
	{
		String text = field.getText().trim();
		if( !new File( text ).isFile() ) throw new Exception( label + ": no such file: " + text );
		return text;
	}

	//--------------------------------------------------------------------------
	// opens the project in the session (the import jobs work on the open
	// project); false, with the reason on the error stream, when it cannot
	//--------------------------------------------------------------------------
	protected static boolean openProject( String path )
	{
		try
		{
			RefractionSession.getInstance().open( path );
			return true;
		}
		catch( Exception e )
		{
			ExceptionMonitor.add( e );
			return false;
		}
	}
}
