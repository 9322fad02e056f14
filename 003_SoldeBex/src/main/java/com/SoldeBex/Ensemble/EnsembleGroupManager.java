package com.SoldeBex.Ensemble;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

//------------------------------------------------------------------------------
// Splits a parent ensemble into groups of traces (by an integer header entry,
// by count, or one group of all). Each group is an ensemble with a copy of
// the parent's dictionary that holds the parent's own trace objects, so that
// editing a group's trace edits the parent's.
//------------------------------------------------------------------------------
public class EnsembleGroupManager
{
	/** one group: its ensemble and the header value (or number) it stands for */
	public static class GroupInfo
	{
		public final Ensemble ensemble = new Ensemble();
		public int value = 0;
	}

	protected Ensemble parent = null;

	/** the groups, in order of their values */
	public final ArrayList<GroupInfo> groups = new ArrayList<GroupInfo>();
	/** the same list, under the name other callers use */
	public final ArrayList<GroupInfo> groupList = groups;

	//--------------------------------------------------------------------------
	// the ensemble to split; forgets the groups of the previous one
	//--------------------------------------------------------------------------
	public void setParentEnsemble( Ensemble ensemble )
	{
		parent = ensemble;
		groups.clear();
	}

	//--------------------------------------------------------------------------
	// one group (value 0) of all the parent's traces
	//--------------------------------------------------------------------------
	public void prepareNoGrouping()
	{
		groups.clear();
		if( parent == null ) return;
		GroupInfo group = newGroup( 0 );
		for( int i = 0; i < parent.traceCount(); i++ ) group.ensemble.addTrace( parent.trace( i ) );
	}

	//--------------------------------------------------------------------------
	// groups of tracesPerGroup consecutive traces (the last may hold fewer);
	// a group's value is its number from 0
	//--------------------------------------------------------------------------
	public void prepareGroupsBasedOnCount( int tracesPerGroup )
	{
		groups.clear();
		if( parent == null ) return;
		int size = Math.max( 1, tracesPerGroup );
		GroupInfo group = null;
		for( int i = 0; i < parent.traceCount(); i++ )
		{
			if( i % size == 0 ) group = newGroup( i / size );
			group.ensemble.addTrace( parent.trace( i ) );
		}
	}

	//--------------------------------------------------------------------------
	// one group per value of the integer header entry (category, name), in
	// increasing order of the values; the traces keep the parent's order.
	// Without that entry the parent is not split (prepareNoGrouping).
	//--------------------------------------------------------------------------
	public void prepareGroupsBasedOnInteger( String category, String name )
	{
		groups.clear();
		if( parent == null ) return;
		int entry = parent.dictionary().getEntryIndex( category, name );
		if( entry < 0 )
		{
			prepareNoGrouping();
			return;
		}

		TreeMap<Integer, ArrayList<EnsembleTrace>> byValue = new TreeMap<Integer, ArrayList<EnsembleTrace>>();
		for( int i = 0; i < parent.traceCount(); i++ )
		{
			EnsembleTrace trace = parent.trace( i );
			byValue.computeIfAbsent( trace.header().getInt( entry ), v -> new ArrayList<EnsembleTrace>() ).add( trace );
		}
		for( Map.Entry<Integer, ArrayList<EnsembleTrace>> e : byValue.entrySet() )
		{
			GroupInfo group = newGroup( e.getKey() );
			for( EnsembleTrace trace : e.getValue() ) group.ensemble.addTrace( trace );
		}
	}

	//--------------------------------------------------------------------------
	// an empty group with the parent's dictionary and pick display
	//--------------------------------------------------------------------------
	protected GroupInfo newGroup( int value )
	{
		GroupInfo group = new GroupInfo();
		group.value = value;
		group.ensemble.dictionary().copyFrom( parent.dictionary() );
		group.ensemble.pickPlotData.requiredPicks.addAll( parent.pickPlotData.requiredPicks );
		group.ensemble.pickPlotData.styles.putAll( parent.pickPlotData.styles );
		groups.add( group );
		return group;
	}
}
