package com.BrasaLin.Windows.Refraction.Import.WizardSegy;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import com.BrasaLin.Windows.Wizard.WizardPage;
import com.SoldeBex.Shared.ExceptionMonitor;

//------------------------------------------------------------------------------
// A wizard page of labelled fields over the settings of an import wizard.
// A page reads its fields in read(apply): it throws when a field does not
// hold a valid value (the page may then not be left; the message says why)
// and writes the values to the settings when apply is set. Entering the page
// fills its fields from the settings (load).
//------------------------------------------------------------------------------
@SuppressWarnings("serial")
public abstract class SegyFormPage extends JPanel implements WizardPage
{
	protected final JPanel form = new JPanel( new GridLayout( 0, 2, 8, 4 ) );
	protected final JLabel messageLabel = new JLabel( " " );

	protected SegyFormPage( String caption )
	{
		super( new BorderLayout( 8, 8 ) );
		setBorder( BorderFactory.createEmptyBorder( 8, 8, 8, 8 ) );
		JPanel top = new JPanel( new BorderLayout( 4, 8 ) );
		if( caption != null && !caption.isEmpty() ) top.add( new JLabel( caption ), BorderLayout.NORTH );
		top.add( form, BorderLayout.CENTER );
		add( top, BorderLayout.NORTH );
		add( messageLabel, BorderLayout.SOUTH );
	}

	/** fills the fields from the settings */
	protected abstract void load();

	/** reads the fields (throws when one is not valid); writes them to the settings when apply is set */
	protected abstract void read( boolean apply ) throws Exception;

	//--------------------------------------------------------------------------
	protected JTextField addField( String label, Object value )
	{
		JTextField field = new JTextField( String.valueOf( value ) );
		addRow( label, field );
		return field;
	}

	protected JCheckBox addCheck( String label )
	{
		JCheckBox box = new JCheckBox( label );
		addRow( "", box );
		return box;
	}

	protected JComboBox<String> addChoice( String label, String... items )
	{
		JComboBox<String> box = new JComboBox<String>( items );
		addRow( label, box );
		return box;
	}

	protected void addRow( String label, JComponent component )
	{
		form.add( new JLabel( label ) );
		form.add( component );
	}

	//--------------------------------------------------------------------------
	// the number a field holds; throws naming the field's label when it holds none
	//--------------------------------------------------------------------------
	protected static double number( JTextField field, String label ) throws Exception
	{
		try{ return Double.parseDouble( field.getText().trim() ); }
		catch( NumberFormatException e ){ throw new Exception( label + ": not a number: " + field.getText().trim() ); }
	}

	protected static int integer( JTextField field, String label ) throws Exception
	{
		try{ return Integer.parseInt( field.getText().trim() ); }
		catch( NumberFormatException e ){ throw new Exception( label + ": not a whole number: " + field.getText().trim() ); }
	}

	protected static String text( float value )
	{
		return value == (long) value ? Long.toString( (long) value ) : Float.toString( value );
	}

	protected void showMessage( String text, boolean error )
	{
		messageLabel.setForeground( error ? Color.red : Color.blue );
		messageLabel.setText( text == null || text.isEmpty() ? " " : text );
	}

	//--------------------------------------------------------------------------
	@Override
	public void reload()
	{
		try
		{
			load();
			showMessage( "", false );
		}
		catch( Exception e ){ ExceptionMonitor.add( e ); }
	}

	@Override
	public boolean canProceed()
	{
		try
		{
			read( false );
			showMessage( "", false );
			return true;
		}
		catch( Exception e )
		{
			showMessage( e.getMessage(), true );
			return false;
		}
	}

	@Override
	public void applyToModel()
	{
		try{ read( true ); }
		catch( Exception e ){ ExceptionMonitor.add( e ); }
	}
}
