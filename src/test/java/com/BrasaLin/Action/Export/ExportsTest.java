package com.BrasaLin.Action.Export;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.BrasaLin.Action.TestProjects;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Refraction.DelayTime.DelayTimeCalculator;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Seismic.CompressedSeismicFile;
import com.SoldeBex.Shared.SharedApplicationData;

// With the hidden names every station and trace column the exports look up
// is the one column "": it is the id, x, y, elevation, the pick and the
// "skip" flag at once. The station table is both the shot and the receiver
// table (see TestProjects).
public class ExportsTest
{
	static Table_Memory stations( int... ids )
	{
		Table_Memory t = TestProjects.table( "", new String[]{ "" }, new DataType[]{ DataType.Int } );
		for( int id : ids ) TestProjects.addRow( t, id );
		return t;
	}

	static Table_Memory traces( int... values )
	{
		Table_Memory t = TestProjects.table( "", new String[]{ "" }, new DataType[]{ DataType.Int } );
		for( int v : values ) TestProjects.addRow( t, v );
		return t;
	}

	// shot and receiver lines, and a pick line per trace with a pick (> 0)
	// of known stations: TextExporter (001) and TextExport (002) agree
	@Test
	public void shotReceiverTextExport( @TempDir Path root ) throws Exception
	{
		File project = TestProjects.project( root.toFile(), "p", stations( 1, 2 ), traces( 1, 2, 0, -1, 7 ) );
		RefractionSession.getInstance().open( project.getPath() );
		TextExporter exporter = new TextExporter();
		exporter.outputPath = root.resolve( "a.txt" ).toString();
		assertTrue( RefractionSession.getInstance().run( exporter ) );
		List<String> lines = Files.readAllLines( root.resolve( "a.txt" ) );
		assertEquals( List.of( "1 1 1 1 1 1 1 1 1 ", "2 2 2 2 2 2 2 2 2 ", "1 1 1 1 1 1 1 1 1 ", "2 2 2 2 2 2 2 2 2 ", "1 1 1.0", "2 2 2.0" ), lines );

		TextExport export = new TextExport();
		export.fileName = root.resolve( "b.txt" ).toString();
		assertTrue( RefractionSession.getInstance().run( export ) );
		assertEquals( lines, Files.readAllLines( root.resolve( "b.txt" ) ) );
		RefractionSession.getInstance().closeProject();
	}

	// a shot line per shot not flagged to skip (the flag is the id column,
	// so shot 0 only); its receivers have no pick (> 0) to write
	@Test
	public void shotTableExport( @TempDir Path root ) throws Exception
	{
		File project = TestProjects.project( root.toFile(), "p", stations( 0, 3 ), traces( 0, 3, 3 ) );
		RefractionSession.getInstance().open( project.getPath() );
		TableExporter exporter = new TableExporter();
		exporter.outputPath = root.resolve( "t.txt" ).toString();
		assertTrue( RefractionSession.getInstance().exportTable( exporter ) );
		assertEquals( List.of( "0 0 0 0 0 0 " ), Files.readAllLines( root.resolve( "t.txt" ) ) );
		RefractionSession.getInstance().closeProject();

		// the model times the export can add: elevation 0, interfaces at -100 and
		// -800 m, velocities 3000/6000/8000 m/s
		DelayTimeCalculator model = new DelayTimeCalculator();
		model.layerCount = 2;
		model.velocities[0] = 3000;
		model.velocities[1] = 6000;
		model.velocities[2] = 8000;
		model.thicknesses[0] = 100;
		model.thicknesses[1] = 700;
		double[] expected = { 33.3, 141.1, 224.4, 557.7 };
		double[] offsets = { 100, 500, 1000, 3000 };
		for( int i = 0; i < offsets.length; i++ )
		{
			double x = offsets[i];
			double t = Math.min( 1000 * x / 3000, Math.min( 1000 * x / 6000 + 2 * model.delayTime( 1 ), 1000 * x / 8000 + 2 * model.delay( 2 ) ) );
			assertEquals( expected[i], t, 0.05 );
		}
	}

	// a project's compressed trace file as ProjectCreator writes it: 10 samples
	// a block, 2 blocks a trace, traces in trace-table row order
	static void writeCompressed( File file, float[][] traces ) throws Exception
	{
		int blockSize = 10, blocks = 2;
		ByteBuffer b = ByteBuffer.allocate( 100 + traces.length * ( 4 + blocks * ( 4 + blockSize ) ) );
		b.putInt( 0, CompressedSeismicFile.MAGIC ).putInt( 4, 1000 ).putFloat( 8, 2.0f ).putInt( 12, blockSize ).putInt( 16, blocks );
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

	// the live traces of shot 0 (the only one not flagged; its last trace has
	// no samples) as a NumPy block: ShotExporter (001) and EnsembleExportAction (002)
	@Test
	public void numPyShotExport( @TempDir Path root ) throws Exception
	{
		File project = TestProjects.project( root.toFile(), "p", stations( 0, 5 ), traces( 0, 0, 5, 0 ) );
		float[][] samples = { TestProjects.samples( 0, 20 ), TestProjects.samples( 1, 20 ), TestProjects.samples( 2, 20 ) };
		writeCompressed( new File( project, "data" ), samples );
		RefractionSession.getInstance().open( project.getPath() );

		SelectionDirectoryExporter exporter = new SelectionDirectoryExporter();
		exporter.outputDirectory = root.resolve( "npy" ).toString();
		assertTrue( RefractionSession.getInstance().run( exporter ) );
		byte[] npy = Files.readAllBytes( root.resolve( "npy" ).resolve( "0_0.npy" ) );
		ByteBuffer b = ByteBuffer.wrap( npy ).order( ByteOrder.LITTLE_ENDIAN );
		int headerLength = b.getShort( 8 );
		String header = new String( npy, 10, headerLength, StandardCharsets.US_ASCII );
		assertTrue( header.contains( "'shape': (2, 24)" ), header );
		assertEquals( 0, ( 10 + headerLength ) % 16 );
		// the file's magic, version and header printed back
		PrintStream console = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut( new PrintStream( printed, true ) );
		try{ exporter.printFileInfo( root.resolve( "npy" ).resolve( "0_0.npy" ).toString() ); }
		finally{ System.setOut( console ); }
		assertTrue( printed.toString().contains( "NUMPY" ) && printed.toString().contains( header ), printed.toString() );
		// row 0: shot, channel, offset, delay, then the samples scaled to a largest magnitude of 1
		b.position( 10 + headerLength );
		float[] row = new float[24];
		for( int i = 0; i < 24; i++ ) row[i] = b.getFloat();
		float max = 0;
		for( float v : samples[0] ) max = Math.max( max, Math.abs( v ) );
		for( int s = 0; s < 20; s++ ) assertEquals( samples[0][s] / max, row[4 + s], 0.02 );

		EnsembleExportAction export = new EnsembleExportAction();
		export.outputDirectory = root.resolve( "npy2" ).toString();
		assertTrue( RefractionSession.getInstance().run( export ) );
		assertArrayEquals( npy, Files.readAllBytes( root.resolve( "npy2" ).resolve( "0_0.npy" ) ) );
		RefractionSession.getInstance().closeProject();
	}

	// the shot, receiver and pick file names are hidden (""): all three are
	// the output folder's own path, so the job makes the folder and fails to
	// write the first file
	@Test
	public void syntheticExportNeedsItsFileNames( @TempDir Path root )
	{
		SyntheticExporter exporter = new SyntheticExporter();
		exporter.outputFile = root.resolve( "synthetic" ).toString();
		exporter.options = new com.SoldeBex.Data.ParameterTree();
		assertFalse( exporter.run( new TestProjects.Monitor() ) );
		assertTrue( new File( exporter.outputFile ).isDirectory() );
	}

	// every project of the statics projects folder into a folder of its own,
	// each from its own tables
	@Test
	public void directoryExport( @TempDir Path home, @TempDir Path out ) throws Exception
	{
		SharedApplicationData.singleton().setHomePath( home.toString() );
		File projects = new File( SharedApplicationData.staticsProjectPath() );
		TestProjects.project( projects, "p1", stations( 0 ), traces( 0 ) );
		TestProjects.project( projects, "p2", stations( 0, 0 ), traces( 0 ) );

		DirectoryExporter exporter = new DirectoryExporter();
		exporter.outputDirectory = out.toString();
		assertTrue( exporter.run( new TestProjects.Monitor() ) );
		assertEquals( 1, Files.readAllLines( out.resolve( "p1" ).resolve( "p1.txt" ) ).size() );
		assertEquals( 2, Files.readAllLines( out.resolve( "p2" ).resolve( "p2.txt" ) ).size() );
	}
}
