package com.BrasaLin.Refraction.Tomography;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

//------------------------------------------------------------------------------
// A regular 3-D grid of values (velocities or velocity updates): nx x ny
// nodes in map x and y from (x0, y0) with spacing dx, dy, and nz nodes in
// elevation z = z0 + iz * dz. Stored as a binary file: the magic number, the
// sizes (ints), x0 y0 z0 dx dy dz (doubles), then the values (floats) with
// x running fastest, then y, then z. Shared by the eikonal and FWI models.
//------------------------------------------------------------------------------
public class VelocityVolume
{
	public static final int MAGIC = 0x56454c31;

	public final int nx, ny, nz;
	public final double x0, y0, z0, dx, dy, dz;
	protected final float[] values;

	public VelocityVolume( int nx, int ny, int nz, double x0, double y0, double z0, double dx, double dy, double dz )
	{
		this.nx = Math.max( 1, nx );
		this.ny = Math.max( 1, ny );
		this.nz = Math.max( 1, nz );
		this.x0 = x0;
		this.y0 = y0;
		this.z0 = z0;
		this.dx = dx;
		this.dy = dy;
		this.dz = dz;
		values = new float[this.nx * this.ny * this.nz];
	}

	public float get( int ix, int iy, int iz ){ return values[( iz * ny + iy ) * nx + ix]; }
	public void set( int ix, int iy, int iz, float value ){ values[( iz * ny + iy ) * nx + ix] = value; }
	public double x( int ix ){ return x0 + ix * dx; }
	public double y( int iy ){ return y0 + iy * dy; }
	public double z( int iz ){ return z0 + iz * dz; }

	/** the lowest and highest elevation of the nodes */
	public double bottom(){ return Math.min( z0, z( nz - 1 ) ); }
	public double top(){ return Math.max( z0, z( nz - 1 ) ); }

	//--------------------------------------------------------------------------
	// trilinear value at a point; points outside take the nearest border value
	//--------------------------------------------------------------------------
	public double interpolate( double x, double y, double z )
	{
		double fx = clamp( ( x - x0 ) / dx, nx ), fy = clamp( ( y - y0 ) / dy, ny ), fz = clamp( dz != 0.0 ? ( z - z0 ) / dz : 0.0, nz );
		int i0 = Math.min( (int) fx, Math.max( 0, nx - 2 ) ), j0 = Math.min( (int) fy, Math.max( 0, ny - 2 ) ), k0 = Math.min( (int) fz, Math.max( 0, nz - 2 ) );
		double wx = fx - i0, wy = fy - j0, wz = fz - k0;
		double sum = 0.0;
		for( int a = 0; a <= 1; a++ )
			for( int b = 0; b <= 1; b++ )
				for( int c = 0; c <= 1; c++ )
				{
					double w = ( a == 0 ? 1 - wx : wx ) * ( b == 0 ? 1 - wy : wy ) * ( c == 0 ? 1 - wz : wz );
					if( w == 0.0 ) continue;
					sum += w * get( Math.min( nx - 1, i0 + a ), Math.min( ny - 1, j0 + b ), Math.min( nz - 1, k0 + c ) );
				}
		return sum;
	}

	// the values at (x, y) of every z node (bilinear in x and y)
	public double[] column( double x, double y )
	{
		double[] v = new double[nz];
		for( int k = 0; k < nz; k++ ) v[k] = interpolate( x, y, z( k ) );
		return v;
	}

	protected static double clamp( double f, int n )
	{
		if( !( f > 0.0 ) ) return 0.0;
		return Math.min( f, n - 1 );
	}

	//--------------------------------------------------------------------------
	// files
	//--------------------------------------------------------------------------
	public static VelocityVolume read( String path ) throws IOException
	{
		DataInputStream in = new DataInputStream( new BufferedInputStream( new FileInputStream( path ) ) );
		try
		{
			if( in.readInt() != MAGIC ) throw new IOException( "not a velocity grid: " + path );
			int nx = in.readInt(), ny = in.readInt(), nz = in.readInt();
			if( nx < 1 || ny < 1 || nz < 1 || (long) nx * ny * nz > 500000000L ) throw new IOException( "bad grid size in " + path );
			VelocityVolume v = new VelocityVolume( nx, ny, nz, in.readDouble(), in.readDouble(), in.readDouble(), in.readDouble(), in.readDouble(), in.readDouble() );
			for( int i = 0; i < v.values.length; i++ ) v.values[i] = in.readFloat();
			return v;
		}
		finally
		{
			in.close();
		}
	}

	public void write( String path ) throws IOException
	{
		DataOutputStream out = new DataOutputStream( new BufferedOutputStream( new FileOutputStream( path ) ) );
		try
		{
			out.writeInt( MAGIC );
			out.writeInt( nx );
			out.writeInt( ny );
			out.writeInt( nz );
			out.writeDouble( x0 );
			out.writeDouble( y0 );
			out.writeDouble( z0 );
			out.writeDouble( dx );
			out.writeDouble( dy );
			out.writeDouble( dz );
			for( float f : values ) out.writeFloat( f );
		}
		finally
		{
			out.close();
		}
	}
}
