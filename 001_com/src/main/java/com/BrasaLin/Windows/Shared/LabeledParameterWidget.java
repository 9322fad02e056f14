/*
 * Edits two strings kept in a ParameterTree, a group and an entry under groupKey and entryKey.
 * Both fields start from the tree, or from the given defaults when a key is missing. Enter in
 * either field and leaving either field both call store. store writes both fields back and
 * broadcasts (this, null) only when a stored value differed.
 */
package com.BrasaLin.Windows.Shared;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JTextField;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

//------------------------------------------------------------------------------
// A titled header choice kept in a parameter tree: the header group under
// groupKey and the entry name under entryKey (defaults given). An edit
// (Enter, or leaving a field) stores both and tells the listener (this, null).
//------------------------------------------------------------------------------
public class LabeledParameterWidget extends LinearLayoutWidget implements ActionListener
{
	/**
	 * Both fields are read from and written to this same tree.
	 */
	protected final ParameterTree parameters;
	protected final String groupKey;
	protected final String entryKey;
	protected final JTextField groupField;
	protected final JTextField entryField;
	protected final GenericObjectListener notifier = new GenericObjectListener();

	public LabeledParameterWidget( String label, int gap, ParameterTree parameters, GenericObjectListener.Listener listener,
		String groupKey, String entryKey, String defaultGroup, String defaultEntry )
	{
		super( Direction.Horizontal, gap, label );
		this.parameters = parameters;
		this.groupKey = groupKey;
		this.entryKey = entryKey;
		groupField = new JTextField( parameters.string_get( groupKey, defaultGroup ) );
		entryField = new JTextField( parameters.string_get( entryKey, defaultEntry ) );
		notifier.addListener( listener );
		addComponent( groupField, 10 );
		addComponent( entryField, 10 );
		groupField.addActionListener( this );
		entryField.addActionListener( this );
		// One adapter serves both fields, so leaving either one saves the edit without Enter.
		FocusAdapter leave = new FocusAdapter()
		{
			@Override
			public void focusLost( FocusEvent e ){ store(); }
		};
		groupField.addFocusListener( leave );
		entryField.addFocusListener( leave );
	}

	public String getGroup(){ return groupField.getText().trim(); }
	public String getEntry(){ return entryField.getText().trim(); }

	// stores the fields, and tells the listener when they changed
	protected void store()
	{
		try
		{
			// Trimmed field text is compared with the stored value. A key still missing returns
			// null, which counts as changed.
			boolean changed = !getGroup().equals( parameters.string_get( groupKey, null ) )
				|| !getEntry().equals( parameters.string_get( entryKey, null ) );
			// Both keys are written on every call, changed or not.
			parameters.string_put( groupKey, getGroup() );
			parameters.string_put( entryKey, getEntry() );
			if( changed ) notifier.broadcast( this, null );
		}
		catch( Exception e )
		{
			ExceptionMonitor.add( e );
		}
	}

	@Override
	public void actionPerformed( ActionEvent event )
	{
		// Enter followed by leaving the field calls store twice; only the first call can
		// broadcast.
		store();
	}
}
