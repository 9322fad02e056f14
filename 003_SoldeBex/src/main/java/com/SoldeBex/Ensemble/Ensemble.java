package com.SoldeBex.Ensemble;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import com.SoldeBex.Math.AzimuthSelector;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;

//------------------------------------------------------------------------------
// A gather of traces that share one header dictionary.
//------------------------------------------------------------------------------
public class Ensemble
{
	/** how the picks of an ensemble are drawn, and which picks it needs */
	public static class PickPlotData
	{
		public static class Style
		{
			public final Color color;
			public final int size;
			public final Java2D_PointSymbol symbol;

			Style( Color color, int size, Java2D_PointSymbol symbol )
			{
				this.color = color;
				this.size = size;
				this.symbol = symbol;
			}
		}

		protected final Set<String> requiredPicks = new LinkedHashSet<String>();
		protected final Map<String, Style> styles = new LinkedHashMap<String, Style>();

		public void addRequiredPick( String name ){ requiredPicks.add( name ); }
		public void add( String name, Color color, int size, Java2D_PointSymbol symbol ){ styles.put( name, new Style( color, size, symbol ) ); }
		public Set<String> requiredPicks(){ return requiredPicks; }
		public Map<String, Style> styles(){ return styles; }
		public void clear(){ requiredPicks.clear(); styles.clear(); }
	}

	protected final EnsembleHeaderDictionary dictionary = new EnsembleHeaderDictionary();
	protected final ArrayList<EnsembleTrace> traces = new ArrayList<EnsembleTrace>();
	protected final PickPlotData pickPlotData = new PickPlotData();
	/** the header entries of the last sort (-1 before any): seismic files read the
	    samples of the traces whose first sort value is their file id, at the trace
	    number of the second (AvoProject, RefractionProject) */
	protected int primarySortEntry = -1;
	protected int secondarySortEntry = -1;

	/** the source position found by a geometry search */
	public boolean geometryCorrected = false;
	public double correctionAzimuth = 0.0;
	public double correctionDistance = 0.0;
	public double correctedX = 0.0;
	public double correctedY = 0.0;

	//--------------------------------------------------------------------------
	public EnsembleHeaderDictionary dictionary(){ return dictionary; }
	public PickPlotData pickPlotData(){ return pickPlotData; }
	public int traceCount(){ return traces.size(); }
	public EnsembleTrace trace( int i ){ return traces.get( i ); }
	public int primarySortEntry(){ return primarySortEntry; }
	public int secondarySortEntry(){ return secondarySortEntry; }

	//--------------------------------------------------------------------------
	public EnsembleTrace addTrace()
	{
		EnsembleTrace trace = new EnsembleTrace();
		traces.add( trace );
		return trace;
	}

	public void addTrace( EnsembleTrace trace )
	{
		traces.add( trace );
	}

	public void removeTrace( int i )
	{
		traces.remove( i );
	}

	//--------------------------------------------------------------------------
	// true also forgets the header dictionary and the pick display
	//--------------------------------------------------------------------------
	public void clearTraces( boolean clearDictionary )
	{
		traces.clear();
		if( clearDictionary )
		{
			dictionary.clear();
			pickPlotData.clear();
			primarySortEntry = -1;
			secondarySortEntry = -1;
		}
	}

	public void removeKilledTraces()
	{
		traces.removeIf( t -> t.dead );
	}

	//--------------------------------------------------------------------------
	// makes the other ensemble a copy of this one (its own trace objects)
	//--------------------------------------------------------------------------
	public void copyToOtherEnsemble( Ensemble other )
	{
		if( other == this ) return;
		other.traces.clear();
		other.dictionary.copyFrom( dictionary );
		other.pickPlotData.clear();
		other.primarySortEntry = primarySortEntry;
		other.secondarySortEntry = secondarySortEntry;
		for( EnsembleTrace t : traces ) other.addTrace().copyFrom( t );
		other.pickPlotData.requiredPicks.addAll( pickPlotData.requiredPicks );
		other.pickPlotData.styles.putAll( pickPlotData.styles );
	}

	//--------------------------------------------------------------------------
	// keeps the traces whose header value lies in [min, max]
	//--------------------------------------------------------------------------
	public void filter( String category, String name, double min, double max )
	{
		int entry = dictionary.getEntryIndex( category, name );
		if( entry < 0 ) return;
		traces.removeIf( t -> {
			double v = t.header().getDouble( entry );
			return v < min || v > max;
		} );
	}

	//--------------------------------------------------------------------------
	// keeps the traces whose azimuth (degrees, from Tools_Ensemble) passes
	//--------------------------------------------------------------------------
	public void filterAzimuth( AzimuthSelector selector )
	{
		int entry = dictionary.getEntryIndex( EnsembleHeaderDictionary.GEOMETRY, EnsembleHeaderDictionary.AZIMUTH );
		if( entry < 0 ) return;
		traces.removeIf( t -> !selector.accepts( Math.toRadians( t.header().getDouble( entry ) ) ) );
	}

	//--------------------------------------------------------------------------
	// sorts on two header entries; order 0 ascending, else descending
	//--------------------------------------------------------------------------
	public void sortInt( int order, String category1, String name1, String category2, String name2 )
	{
		sort( order, category1, name1, category2, name2 );
	}

	public void sortLong( int order, String category1, String name1, String category2, String name2 )
	{
		sort( order, category1, name1, category2, name2 );
	}

	protected void sort( int order, String category1, String name1, String category2, String name2 )
	{
		int e1 = dictionary.getEntryIndex( category1, name1 );
		int e2 = dictionary.getEntryIndex( category2, name2 );
		if( e1 < 0 ) return;
		primarySortEntry = e1;
		secondarySortEntry = e2;
		Comparator<EnsembleTrace> c = Comparator.comparingLong( t -> t.header().getLong( e1 ) );
		if( e2 >= 0 ) c = c.thenComparingLong( t -> t.header().getLong( e2 ) );
		traces.sort( order == 0 ? c : c.reversed() );
	}

	// --- picking: sorts on one header entry by its double value; order 0 ascending, else descending
	public void sortDouble( int order, String category, String name )
	{
		int e = dictionary.getEntryIndex( category, name );
		if( e < 0 ) return;
		primarySortEntry = e;
		secondarySortEntry = -1;
		Comparator<EnsembleTrace> c = Comparator.comparingDouble( t -> t.header().getDouble( e ) );
		traces.sort( order == 0 ? c : c.reversed() );
	}
}
