/*
 * Shows one radio button per choice and reports the user's pick as an index. The buttons share a
 * ButtonGroup, so only one is selected, and the first is selected at construction. A click reaches
 * actionPerformed, which broadcasts the index read at that moment through the notifier. The
 * several getter names each return that same index or that same notifier.
 */
package com.BrasaLin.Windows.Shared;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

//------------------------------------------------------------------------------
// A titled group of choices, one of which is selected, laid out in the given
// direction. The listeners hear (this, index) when the user picks a choice.
//------------------------------------------------------------------------------
public class DirectionSelectWidget extends LinearLayoutWidget implements ActionListener
{
	/**
	 * The buttons in the order the choices were given; an index is a position in this list.
	 */
	protected final ArrayList<JRadioButton> buttons = new ArrayList<JRadioButton>();
	protected final ButtonGroup group = new ButtonGroup();
	protected final GenericObjectListener notifier = new GenericObjectListener();

	//--------------------------------------------------------------------------
	public DirectionSelectWidget( Direction direction, String title, String... choices )
	{
		super( direction, 3, title );
		for( String choice : choices )
		{
			JRadioButton button = new JRadioButton( choice );
			// Every button reports its clicks to this widget's actionPerformed.
			button.addActionListener( this );
			group.add( button );
			buttons.add( button );
			addComponent( button, 0 );
		}
		// Selecting programmatically fires no ActionEvent, so the listeners are not told of this
		// first selection. getSelectedIndex is −1 only when there are no choices.
		if( !buttons.isEmpty() ) buttons.get( 0 ).setSelected( true );
	}

	//--------------------------------------------------------------------------
	// the selected choice (-1 when there are none)
	//--------------------------------------------------------------------------
	public int getSelectedIndex()
	{
		for( int i = 0; i < buttons.size(); i++ ) if( buttons.get( i ).isSelected() ) return i;
		return -1;
	}

	public int selectedIndex(){ return getSelectedIndex(); }
	public int getSelection(){ return getSelectedIndex(); }
	public int selection(){ return getSelectedIndex(); }

	// selects a choice without telling the listeners
	public void setSelectedIndex( int index )
	{
		// An index out of range is ignored, and the current selection stays.
		if( index >= 0 && index < buttons.size() ) buttons.get( index ).setSelected( true );
	}

	public void setSelection( int index ){ setSelectedIndex( index ); }

	//--------------------------------------------------------------------------
	public GenericObjectListener events(){ return notifier; }
	public GenericObjectListener getNotifier(){ return notifier; }
	public GenericObjectListener listener(){ return notifier; }
	public GenericObjectListener selectionListeners(){ return notifier; }

	@Override
	public void actionPerformed( ActionEvent event )
	{
		try
		{
			// Swing has already selected the clicked button, so this is the new index. Clicking
			// the button that is already selected broadcasts again.
			notifier.broadcast( this, getSelectedIndex() );
		}
		catch( Exception e )
		{
			ExceptionMonitor.add( e );
		}
	}
}
