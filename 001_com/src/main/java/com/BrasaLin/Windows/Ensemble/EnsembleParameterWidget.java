/*
 * Lets the user pick a header entry as a group and an entry name within it, backed by an optional
 * dictionary. The current group and entry live in two string fields. setSelection, setDictionary
 * and setPickPlane change them, and then refill rebuilds both combos from them. User changes in
 * the combos arrive through handleGenericObjectListener, which updates the fields and rebroadcasts
 * to this widget's own listeners. The filling flag keeps refill's own combo updates from being
 * taken as user changes.
 */
package com.BrasaLin.Windows.Ensemble;

import java.util.ArrayList;
import java.util.EnumMap;

import javax.swing.JLabel;

import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Refraction.Picking.PickPlaneEnum;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

//------------------------------------------------------------------------------
// Chooses a header entry of an ensemble: its group (the dictionary category)
// and its entry name, from the dictionary given. Each pick plane (shot,
// receiver, bin gathers) can have its own default selection. The broadcaster
// tells (this, null) when the user changes the selection.
//------------------------------------------------------------------------------
public class EnsembleParameterWidget extends LinearLayoutWidget implements GenericObjectListener.Listener
{
	protected final ComboStringListWrapper groupCombo = new ComboStringListWrapper();
	protected final ComboStringListWrapper entryCombo = new ComboStringListWrapper();
	protected final GenericObjectListener broadcaster = new GenericObjectListener();
	/**
	 * Per pick plane, a two-element array of group then entry, with nulls stored as empty strings;
	 * a plane without an entry has no default.
	 */
	protected final EnumMap<PickPlaneEnum, String[]> planeDefaults = new EnumMap<PickPlaneEnum, String[]>( PickPlaneEnum.class );

	protected EnsembleHeaderDictionary dictionary = null;
	protected String group = "";
	protected String entry = "";
	/**
	 * True only while refill rewrites the combos, so the combo notifications it causes are
	 * ignored.
	 */
	protected boolean filling = false;

	//--------------------------------------------------------------------------
	public EnsembleParameterWidget( int gap, String label )
	{
		super( Direction.Vertical, gap, label );
		GridLayoutWidget grid = createGridLayoutWidget( gap, 0 );
		grid.addSimple( 0, new JLabel( "group" ), groupCombo );
		grid.addSimple( 1, new JLabel( "entry" ), entryCombo );
		groupCombo.listener().addListener( this );
		entryCombo.listener().addListener( this );
	}

	//--------------------------------------------------------------------------
	// the selection
	//--------------------------------------------------------------------------
	public String getSelectedGroup(){ return group; }
	public String getSelectedEntry(){ return entry; }
	/**
	 * The same values as getSelectedGroup and getSelectedEntry, under other names.
	 */
	public String getFieldName(){ return getSelectedGroup(); }
	public String getFieldType(){ return getSelectedEntry(); }

	public GenericObjectListener getBroadcaster(){ return broadcaster; }
	/**
	 * Also returns the broadcaster; both getters hand out the same object.
	 */
	public GenericObjectListener getListener(){ return broadcaster; }

	public void setSelection( String group, String entry )
	{
		this.group = group == null ? "" : group;
		this.entry = entry == null ? "" : entry;
		refill();
	}

	//--------------------------------------------------------------------------
	// the entries to choose from
	//--------------------------------------------------------------------------
	public void setDictionary( EnsembleHeaderDictionary dictionary )
	{
		this.dictionary = dictionary;
		refill();
	}

	public void setPlaneDefaults( PickPlaneEnum plane, String group, String entry )
	{
		planeDefaults.put( plane, new String[]{ group == null ? "" : group, entry == null ? "" : entry } );
	}

	// selects the default of the plane, when it has one
	public void setPickPlane( PickPlaneEnum plane )
	{
		String[] selection = planeDefaults.get( plane );
		// A plane with no stored default leaves the current selection unchanged.
		if( selection != null ) setSelection( selection[0], selection[1] );
	}

	//--------------------------------------------------------------------------
	// the combos show the dictionary's groups and the selected group's entries
	// (only the selection while there is no dictionary)
	//--------------------------------------------------------------------------
	protected void refill()
	{
		filling = true;
		try
		{
			ArrayList<String> groups = new ArrayList<String>();
			ArrayList<String> entries = new ArrayList<String>();
			if( dictionary != null )
			{
				// Groups are collected in dictionary order without repeats; entries are only those
				// whose category matches the current group, ignoring case.
				for( int e = 0; e < dictionary.entryCount(); e++ )
				{
					if( !groups.contains( dictionary.entryCategory( e ) ) ) groups.add( dictionary.entryCategory( e ) );
					if( dictionary.entryCategory( e ).equalsIgnoreCase( group ) ) entries.add( dictionary.entryName( e ) );
				}
			}
			// The current group and entry are put first when the lists lack them, so the combos
			// can always show the selection; with no dictionary and nothing set, both lists hold
			// just the empty string.
			if( !groups.contains( group ) ) groups.add( 0, group );
			if( !entries.contains( entry ) ) entries.add( 0, entry );
			groupCombo.setPreferredSelected( group );
			groupCombo.setStringArray( groups );
			entryCombo.setPreferredSelected( entry );
			entryCombo.setStringArray( entries );
		}
		catch( Exception e )
		{
			// Errors are logged and filling is still cleared after the catch, so later combo
			// changes are handled.
			ExceptionMonitor.add( e );
		}
		filling = false;
	}

	// a combo changed
	@Override
	public void handleGenericObjectListener( Object source, Object data )
	{
		if( filling ) return;
		try
		{
			if( source == groupCombo )
			{
				// Changing the group resets the entry to the first dictionary entry of that group
				// (category compared ignoring case), or to empty when there is none or no
				// dictionary, then refills the entry combo.
				group = groupCombo.getSelectedString();
				entry = "";
				if( dictionary != null )
					for( int e = 0; e < dictionary.entryCount() && entry.isEmpty(); e++ )
						if( dictionary.entryCategory( e ).equalsIgnoreCase( group ) ) entry = dictionary.entryName( e );
				refill();
			}
			else if( source == entryCombo ) entry = entryCombo.getSelectedString();
			else return;
			// Listeners are told only of changes from one of the two combos; other sources return
			// before this.
			broadcaster.broadcast( this, null );
		}
		catch( Exception e )
		{
			ExceptionMonitor.add( e );
		}
	}
}
