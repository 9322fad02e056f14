package com.BrasaLin.Windows.Stack;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;

import com.BrasaLin.Math.LatticeGrid;
import com.BrasaLin.Refraction.RefractionSession;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Seismic.CompressedSeismicFile;
import com.SoldeBex.Shared.SharedApplicationData;

// Projects for the stacking view tests. The hidden names are "": the station
// table (the shots and receivers at once) and the project's metadata and
// trace folders are the project folder itself, and the shot id is the
// stations' and the traces' column "".
public class StackProjects
{
	public static final float INTERVAL = 2.0f;
	public static final int SAMPLES = 600;

	// a Ricker wavelet of 30 Hz peaking at t0 (ms)
	public static float[] ricker( double t0 )
	{
		float[] a = new float[SAMPLES];
		for( int s = 0; s < SAMPLES; s++ )
		{
			double u = Math.PI * 30.0 * ( s * INTERVAL - t0 ) / 1000.0;
			a[s] = (float) ( ( 1.0 - 2.0 * u * u ) * Math.exp( -u * u ) );
		}
		return a;
	}

	// a gather of 24 traces at offsets 100 .. 2400 m: t = x / velocity + 20 ms
	public static Ensemble gather( double velocity )
	{
		Ensemble e = new Ensemble();
		int offset = e.dictionary().addEntry( EnsembleHeaderDictionary.GEOMETRY, EnsembleHeaderDictionary.OFFSET, DataType.Double );
		for( int i = 1; i <= 24; i++ )
		{
			EnsembleTrace t = e.addTrace();
			t.header().putDouble( offset, 100.0 * i );
			t.data().insertArray( ricker( 1000.0 * 100.0 * i / velocity + 20.0 ), SAMPLES );
			t.data().setSampleInterval( INTERVAL );
		}
		return e;
	}

	// A project of shots 1 .. shots, each the gather of gather(2500) with its
	// midpoints at (500, 0) (source left, receiver right), with samples;
	// opened in the session, with a 2-D bin grid of 50 m bins along x and
	// the traces binned.
	public static RefractionSession open( int shots ) throws Exception
	{
		File home = Files.createTempDirectory( "home" ).toFile();
		SharedApplicationData.singleton().setHomePath( home.getPath() );
		File project = Files.createTempDirectory( "stack" ).toFile();

		Table_Memory stations = new Table_Memory();
		stations.setName( "" );
		int id = stations.column_append( "", DataType.Int );
		int sx = stations.column_append( "X", DataType.Double );
		int sy = stations.column_append( "Y", DataType.Double );
		for( int s = 1; s <= shots; s++ )
		{
			int r = stations.row_increment();
			stations.putInt( r, id, s );
			stations.putDouble( r, sx, 400.0 + 100.0 * s );
			stations.putDouble( r, sy, 0.0 );
		}
		stations.saveToPath( project.getPath() );

		Ensemble traces = new Ensemble();
		String g = EnsembleHeaderDictionary.GEOMETRY;
		int shot = traces.dictionary().addEntry( "SHOTS", "", DataType.Int );
		int x0 = traces.dictionary().addEntry( g, EnsembleHeaderDictionary.SOURCE_X, DataType.Double );
		int y0 = traces.dictionary().addEntry( g, EnsembleHeaderDictionary.SOURCE_Y, DataType.Double );
		int x1 = traces.dictionary().addEntry( g, EnsembleHeaderDictionary.RECEIVER_X, DataType.Double );
		int y1 = traces.dictionary().addEntry( g, EnsembleHeaderDictionary.RECEIVER_Y, DataType.Double );
		Ensemble one = gather( 2500.0 );
		float[][] samples = new float[shots * one.traceCount()][];
		for( int s = 1; s <= shots; s++ )
		{
			for( int i = 0; i < one.traceCount(); i++ )
			{
				double x = one.trace( i ).header().getDouble( 0 );
				EnsembleTrace t = traces.addTrace();
				t.header().putInt( shot, s );
				t.header().putDouble( x0, 500.0 - 0.5 * x );
				t.header().putDouble( y0, 0.0 );
				t.header().putDouble( x1, 500.0 + 0.5 * x );
				t.header().putDouble( y1, 0.0 );
				samples[traces.traceCount() - 1] = one.trace( i ).data().toArray();
			}
		}
		TraceTable_Huge table = new TraceTable_Huge( project.getPath(), "traces", traces, 6 );
		table.appendEnsemble( traces );
		table.finishedAppending( null );
		writeCompressed( new File( project, "data" ), samples );

		RefractionSession session = RefractionSession.getInstance();
		session.open( project.getPath() );
		LatticeGrid grid = new LatticeGrid();
		grid.setOrigin( 0.0, 0.0 );
		grid.setAngle( 0.0 );
		grid.setSpacing( 50.0 );
		session.setGrid( grid );
		session.rebinTraces();
		return session;
	}

	// the project's compressed trace file: 100 samples a block
	static void writeCompressed( File file, float[][] traces ) throws Exception
	{
		int blockSize = 100, blocks = SAMPLES / blockSize;
		ByteBuffer b = ByteBuffer.allocate( 100 + traces.length * ( 4 + blocks * ( 4 + blockSize ) ) );
		b.putInt( 0, CompressedSeismicFile.MAGIC ).putInt( 4, 1000 ).putFloat( 8, INTERVAL ).putInt( 12, blockSize ).putInt( 16, blocks );
		b.position( 100 );
		for( float[] t : traces )
		{
			b.putFloat( 0.0f );
			for( int k = 0; k < blocks; k++ )
			{
				float max = 1e-20f;
				for( int s = 0; s < blockSize; s++ ) max = Math.max( max, Math.abs( t[k * blockSize + s] ) );
				float scale = 125.0f / max;
				b.putFloat( scale );
				for( int s = 0; s < blockSize; s++ ) b.put( (byte) (int) ( scale * t[k * blockSize + s] ) );
			}
		}
		try( DataOutputStream out = new DataOutputStream( new FileOutputStream( file ) ) ){ out.write( b.array() ); }
	}
}
