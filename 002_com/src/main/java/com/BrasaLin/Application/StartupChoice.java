/*
 * Offers one radio button for each StartupAction except the last one, Cancel, with the first
 * button selected. The constructor shows the dialog and, because it is modal, returns only after
 * the dialog is disposed. The caller then reads action. OK copies the constant of the selected
 * button into action. The Cancel button and closing the window leave action at Cancel.
 */
package com.BrasaLin.Application;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.WindowConstants;

import com.SoldeBex.Shared.ExceptionMonitor;

//------------------------------------------------------------------------------
// The start-up choice: open a project, import data into a new one, or start
// the synthetic program. Modal; its action is Cancel unless OK is pressed.
//------------------------------------------------------------------------------
public class StartupChoice extends JDialog implements ActionListener
{
	/**
	 * The order of the constants matters. Button i stands for values()[i], and Cancel must stay
	 * last because the buttons array leaves out the final constant.
	 */
	public enum StartupAction
	{
		OpenProject( "Open a project" ),
		Merge( "Import SEG-Y into a project" ),
		ImportSegyExp( "Import SEG-Y (wizard)" ),
		ImportMarine2D( "Import marine 2-D SEG-Y" ),
		ImportSei2D( "Import 2-D seismic" ),
		ImportMultiple( "Import several SEG-Y files" ),
		ImportECHOS( "Import from Echos" ),
		ImportGLI( "Import GLI picks" ),
		ImportBinaryPickFiles( "Import binary pick files" ),
		ImportPlugin( "Import with a plug-in" ),
		Synthetic2D( "Synthetic 2-D data" ),
		Cancel( "Cancel" );

		public final String Description;

		StartupAction( String description ){ Description = description; }
	}

	public StartupAction action = StartupAction.Cancel;

	protected final ButtonGroup group = new ButtonGroup();
	/**
	 * Length minus one leaves out Cancel. With 12 constants there are 11 buttons.
	 */
	protected final JRadioButton[] buttons = new JRadioButton[StartupAction.values().length - 1];
	protected final JButton okButton = new JButton( "OK" );
	protected final JButton cancelButton = new JButton( "Cancel" );

	//--------------------------------------------------------------------------
	public StartupChoice( String title )
	{
		super( (java.awt.Frame) null, title, true );
		try
		{
			JPanel choices = new JPanel( new GridLayout( 0, 1 ) );
			choices.setBorder( BorderFactory.createEmptyBorder( 8, 8, 8, 8 ) );
			for( int i = 0; i < buttons.length; i++ )
			{
				// Only the first button starts selected, so OK always has a choice even when the
				// user changes nothing.
				buttons[i] = new JRadioButton( StartupAction.values()[i].Description, i == 0 );
				group.add( buttons[i] );
				choices.add( buttons[i] );
			}
			JPanel buttonPanel = new JPanel();
			buttonPanel.add( okButton );
			buttonPanel.add( cancelButton );
			okButton.addActionListener( this );
			cancelButton.addActionListener( this );
			getContentPane().add( choices, BorderLayout.CENTER );
			getContentPane().add( buttonPanel, BorderLayout.SOUTH );
			// Closing the window disposes the dialog without going through actionPerformed, so
			// action stays Cancel.
			setDefaultCloseOperation( WindowConstants.DISPOSE_ON_CLOSE );
			pack();
			setLocationRelativeTo( null );
			// Because the dialog is modal, setVisible blocks here until dispose is called. Code
			// after the constructor sees the final action.
			setVisible( true );
		}
		catch( Exception e ){ ExceptionMonitor.add( e ); }
	}

	//--------------------------------------------------------------------------
	@Override
	public void actionPerformed( ActionEvent event )
	{
		if( event.getSource() == okButton )
		{
			// The ButtonGroup keeps at most one button selected, so at most one assignment
			// happens.
			for( int i = 0; i < buttons.length; i++ ) if( buttons[i].isSelected() ) action = StartupAction.values()[i];
		}
		// Both buttons dispose the dialog; only OK changes action first.
		dispose();
	}
}
