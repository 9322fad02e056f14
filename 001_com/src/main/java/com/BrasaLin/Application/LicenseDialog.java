/*
 * Shows the licence manager's user, company, licence-file path and error message, and lets the
 * user retry the checkout. The constructor fills the fields from the manager. Retry writes the
 * entered values back to the manager, saves them, checks out the licence and shows the new
 * message. The enclosing window closes on Close or after a successful retry. getResult reports the
 * outcome of the last retry.
 */
package com.BrasaLin.Application;

import java.awt.BorderLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import com.BrasaLin.Refraction.RefractionSession;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;

//------------------------------------------------------------------------------
// Shown when the licence check fails: the user, company and licence file that
// the licence manager keeps, the reason of the failure, and a retry of the
// checkout with what the user entered. getResult() tells whether a retry
// succeeded.
//------------------------------------------------------------------------------
public class LicenseDialog extends JPanel implements ActionListener
{
	/**
	 * Static, so every dialog shares it; it is read and written only through getSessions and
	 * setSessions.
	 */
	protected static RefractionSession[] sessions = null;

	protected final LicenseManager manager;
	protected final JTextField userField = new JTextField( 24 );
	protected final JTextField companyField = new JTextField( 24 );
	protected final JTextField fileField = new JTextField( 24 );
	protected final JLabel messageLabel = new JLabel();
	protected final JButton retryButton = new JButton( "Retry" );
	protected final JButton closeButton = new JButton( "Close" );
	/**
	 * Each Retry sets this to the checkout's outcome; Close leaves it unchanged, so it stays false
	 * if no retry has run.
	 */
	protected boolean result = false;

	//--------------------------------------------------------------------------
	public LicenseDialog( LicenseManager manager )
	{
		super( new BorderLayout() );
		this.manager = manager;
		// Any exception while reading from the manager or building the layout is recorded, and the
		// panel may be left partly built.
		try
		{
			userField.setText( manager.getUserName() );
			companyField.setText( manager.getCompanyName() );
			fileField.setText( manager.getLicenseFilePath() );
			messageLabel.setText( manager.getErrorMessage() );

			GridLayoutWidget grid = new GridLayoutWidget( 4 );
			grid.addSimple( 0, new JLabel( "User" ), userField );
			grid.addSimple( 1, new JLabel( "Company" ), companyField );
			grid.addSimple( 2, new JLabel( "Licence file" ), fileField );
			JPanel buttons = new JPanel();
			buttons.add( retryButton );
			buttons.add( closeButton );
			retryButton.addActionListener( this );
			closeButton.addActionListener( this );
			add( messageLabel, BorderLayout.NORTH );
			add( grid, BorderLayout.CENTER );
			add( buttons, BorderLayout.SOUTH );
		}
		catch( Exception e ){ ExceptionMonitor.add( e ); }
	}

	//--------------------------------------------------------------------------
	@Override
	public void actionPerformed( ActionEvent event )
	{
		try
		{
			if( event.getSource() == retryButton )
			{
				// The entered values go into the manager and are saved before checkoutLicense
				// runs, so the manager holds them when it does.
				manager.setUserName( userField.getText() );
				manager.setCompanyName( companyField.getText() );
				manager.setLicenseFilePath( fileField.getText() );
				manager.savePreferences();
				result = manager.checkoutLicense();
				messageLabel.setText( manager.getErrorMessage() );
				// After a failed checkout the dialog stays open and shows the new error, so the
				// user can edit the fields and retry.
				if( !result ) return;
			}
			// This is reached on Close or after a successful retry; the window is disposed only
			// when the panel sits in one.
			Window window = SwingUtilities.getWindowAncestor( this );
			if( window != null ) window.dispose();
		}
		catch( Exception e ){ ExceptionMonitor.add( e ); }
	}

	//--------------------------------------------------------------------------
	public Boolean getResult()
	{
		// Autoboxed from the primitive field, so it is never null.
		return result;
	}

	public static RefractionSession[] getSessions(){ return sessions; }
	public static void setSessions( RefractionSession[] value ){ sessions = value; }
}
