/*
 * Wraps the text of an InfoCookie in a read-only, scrollable text area for placing in a dialog.
 */
package com.SoldeBex.Application;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

//------------------------------------------------------------------------------
// Shows the registration record that an InfoCookie holds (read only).
//------------------------------------------------------------------------------
public class RegistrationDlg extends JPanel
{
	/**
	 * The cookie is held, but its text is read only once, in the constructor.
	 */
	protected final InfoCookie cookie;
	protected final JTextArea text = new JTextArea();

	//--------------------------------------------------------------------------
	public RegistrationDlg( InfoCookie cookie )
	{
		super( new BorderLayout() );
		this.cookie = cookie;
		text.setEditable( false );
		// The text comes from cookie.toString() at construction, so later changes to the cookie
		// are not shown.
		text.setText( cookie.toString() );
		JScrollPane scroll = new JScrollPane( text );
		// The preferred size sets the panel's size when packed; the text scrolls beyond it.
		scroll.setPreferredSize( new Dimension( 420, 300 ) );
		add( scroll, BorderLayout.CENTER );
	}
}
