package com.BrasaLin.Refraction.Tomography;

import java.util.Arrays;

//------------------------------------------------------------------------------
// A ray through a TomographyModel: the cells it crosses with the length (m)
// in each, and its travel time (ms). The model fills it: traceStraightRay
// for a straight ray, or tracePath (the cells under the line from source to
// receiver), setSourceDepth and finish for a head wave, which goes down from
// the source to a layer of the model, along it, and up to the receiver in
// the layer that gives the earliest time.
//------------------------------------------------------------------------------
public class RayPath
{
	/** cells crossed; the first cellCount entries of cells and lengths count */
	public int cellCount = 0;
	public int[] cells = new int[64];
	public float[] lengths = new float[64];
	/** travel time along the path, ms */
	public double time = 0.0;
	/** the time observed for the ray, ms */
	public float observedTime = 0.0f;

	protected final TomographyModel model;

	// the map cells under the line from source to receiver (tracePath)
	protected int columnCount = 0;
	protected int[] columnI = new int[64];
	protected int[] columnJ = new int[64];
	protected float[] columnLengths = new float[64];
	protected double sourceElevation = Double.NaN;

	protected RayPath( TomographyModel model )
	{
		this.model = model;
	}

	//--------------------------------------------------------------------------
	// the elevation the ray starts at (the shot point); the model's top
	// when not set
	//--------------------------------------------------------------------------
	public void setSourceDepth( float elevation )
	{
		sourceElevation = elevation;
	}

	//--------------------------------------------------------------------------
	// Ends a head wave at the receiver's elevation: in each layer k the ray
	// goes down through the source's column to the middle of layer k, along
	// the layer under the line to the receiver, and up through the
	// receiver's column; the layer with the earliest time is kept.
	//--------------------------------------------------------------------------
	public void finish( double receiverElevation, float observed )
	{
		observedTime = observed;
		cellCount = 0;
		time = 0.0;
		if( columnCount == 0 ) return;
		double top = model.top;
		double zs = Double.isNaN( sourceElevation ) ? top : sourceElevation;
		int bestLayer = -1;
		double bestTime = Double.MAX_VALUE;
		for( int k = 0; k < model.nz; k++ )
		{
			double t = headWaveTime( k, zs, receiverElevation );
			if( t < bestTime )
			{
				bestTime = t;
				bestLayer = k;
			}
		}
		if( bestLayer < 0 ) return;
		addVertical( columnI[0], columnJ[0], zs, bestLayer );
		for( int c = 0; c < columnCount; c++ ) add( model.index( columnI[c], columnJ[c], bestLayer ), columnLengths[c] );
		addVertical( columnI[columnCount - 1], columnJ[columnCount - 1], receiverElevation, bestLayer );
		time = bestTime;
	}

	//--------------------------------------------------------------------------
	// time (ms) of the head wave along layer k
	//--------------------------------------------------------------------------
	protected double headWaveTime( int k, double sourceZ, double receiverZ )
	{
		double t = verticalTime( columnI[0], columnJ[0], sourceZ, k );
		for( int c = 0; c < columnCount; c++ ) t += columnLengths[c] * model.slowness[model.index( columnI[c], columnJ[c], k )];
		t += verticalTime( columnI[columnCount - 1], columnJ[columnCount - 1], receiverZ, k );
		return 1000.0 * t;
	}

	// seconds from elevation z to the middle of layer k in column (i, j)
	protected double verticalTime( int i, int j, double z, int k )
	{
		double t = 0.0;
		double zk = model.top - ( k + 0.5 ) * model.cellHeight;
		for( int m = 0; m < model.nz; m++ )
		{
			double len = model.layerOverlap( m, z, zk );
			if( len > 0.0 ) t += len * model.slowness[model.index( i, j, m )];
		}
		return t;
	}

	protected void addVertical( int i, int j, double z, int k )
	{
		double zk = model.top - ( k + 0.5 ) * model.cellHeight;
		for( int m = 0; m < model.nz; m++ )
		{
			double len = model.layerOverlap( m, z, zk );
			if( len > 0.0 ) add( model.index( i, j, m ), (float) len );
		}
	}

	//--------------------------------------------------------------------------
	protected void clear()
	{
		cellCount = 0;
		columnCount = 0;
		time = 0.0;
		sourceElevation = Double.NaN;
	}

	protected void add( int cell, float length )
	{
		if( cellCount == cells.length )
		{
			cells = Arrays.copyOf( cells, 2 * cells.length );
			lengths = Arrays.copyOf( lengths, 2 * lengths.length );
		}
		cells[cellCount] = cell;
		lengths[cellCount] = length;
		cellCount++;
	}

	protected void addColumn( int i, int j, float length )
	{
		if( columnCount == columnI.length )
		{
			columnI = Arrays.copyOf( columnI, 2 * columnI.length );
			columnJ = Arrays.copyOf( columnJ, 2 * columnJ.length );
			columnLengths = Arrays.copyOf( columnLengths, 2 * columnLengths.length );
		}
		columnI[columnCount] = i;
		columnJ[columnCount] = j;
		columnLengths[columnCount] = length;
		columnCount++;
	}
}
