/*
 * Writes one-trace SEG-Y files for the Z, N and E components, loads them into the shear panel,
 * rotates them at two azimuths and exports the result. The checks rest on the rotation keeping
 * energy: the summed energy of the three loaded traces must land wholly in one output trace while
 * another gets none. energy reads trace 0, the only trace each file holds.
 */
package com.BrasaLin.Windows.Shear;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

import com.BrasaLin.Windows.TestProject;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Seismic.Segy.Segy_Exporter;

// The shear panel rotates three components: N a sine, Z and E zero. With
// the incidence 90 degrees, azimuth 0 puts all of N into L, azimuth 90 all
// into T; the export writes L, Q and T of each trace.
public class ShearPanelTest
{
	/**
	 * 200 samples at the 2 ms interval set in segy span 0.4 s.
	 */
	static final int SAMPLES = 200;

	static float[] sine( double amplitude )
	{
		float[] a = new float[SAMPLES];
		// 0.2 rad per sample is about 31 samples per cycle, so the 200 samples hold several full
		// cycles.
		for( int s = 0; s < SAMPLES; s++ ) a[s] = (float) ( amplitude * Math.sin( 0.2 * s ) );
		return a;
	}

	static String segy( File folder, String name, float[] samples ) throws Exception
	{
		Ensemble e = new Ensemble();
		// A single trace of the given samples is written. Default header entries are added to the
		// exporter's dictionary before the file is prepared, and the ensemble is appended between
		// prepareFile and close.
		e.addTrace().data().insertArray( samples, samples.length );
		e.trace( 0 ).data().setSampleInterval( 2.0f );
		Segy_Exporter x = new Segy_Exporter();
		x.fileName = new File( folder, name ).getPath();
		x.dictionary.addDefaultEntries();
		x.prepareFile();
		x.appendEnsemble( e );
		x.close();
		return x.fileName;
	}

	static double energy( Ensemble e )
	{
		double sum = 0.0;
		float[] a = e.trace( 0 ).data().array();
		// Sums squared samples up to the trace's length, not the backing array's length.
		for( int s = 0; s < e.trace( 0 ).data().length(); s++ ) sum += a[s] * a[s];
		return sum;
	}

	@Test
	public void rotatesThreeTracesAndExports() throws Exception
	{
		TestProject.open();
		File folder = Files.createTempDirectory( "shear" ).toFile();
		String z = segy( folder, "z.sgy", new float[SAMPLES] );
		String n = segy( folder, "n.sgy", sine( 1.0 ) );
		String e = segy( folder, "e.sgy", new float[SAMPLES] );

		ShearPanel panel = new ShearPanel();
		// the panel's settings file name is hidden (""): it is given here
		panel.parameterFilePath = new File( folder, "shear.par" ).getPath();
		panel.firstFileChooser.setFileName( z );
		panel.secondFileChooser.setFileName( n );
		panel.thirdFileChooser.setFileName( e );
		panel.updateFileStatus();
		// updateFileStatus reads the three chosen files, and filesValid reports that all loaded.
		assertTrue( panel.shearModel.filesValid );
		// Only N carries energy, since Z and E are zeros, so this total is the sine's energy as
		// read back from file.
		double total = energy( panel.shearModel.firstResult.ensemble ) + energy( panel.shearModel.secondResult.ensemble ) + energy( panel.shearModel.thirdResult.ensemble );

		panel.elevationField.setText( "90" );
		panel.azimuthField.setText( "0" );
		panel.recalculate();
		// Tolerances are relative to total, so the check does not depend on the sine's amplitude.
		assertEquals( total, energy( panel.shearModel.firstResult.ensemble ), 1e-6 * total );
		assertEquals( 0.0, energy( panel.shearModel.thirdResult.ensemble ), 1e-9 );

		// Enter in the azimuth field applies it
		panel.azimuthField.setText( "90" );
		// postActionEvent fires the field's action listeners as Enter would, so no explicit
		// recalculate is needed for the new azimuth.
		panel.azimuthField.postActionEvent();
		assertEquals( total, energy( panel.shearModel.thirdResult.ensemble ), 1e-6 * total );
		assertEquals( 0.0, energy( panel.shearModel.firstResult.ensemble ), 1e-9 * total );

		File out = new File( folder, "lqt.sgy" );
		panel.outputPathField.setText( out.getPath() );
		// The export writes one output trace per component of the single input: L, Q and T.
		panel.startExport();
		Segy exported = new Segy();
		exported.setFileName( out.getPath() );
		assertEquals( 3, exported.traceCount() );
		Ensemble lqt = new Ensemble();
		exported.populateEnsemble( lqt, new long[]{ 0, 1, 2 }, 3, false, true );
		float[] north = sine( 1.0 );
		// Trace 2 is T, which at azimuth 90 holds the N trace with its sign flipped, sample by
		// sample.
		for( int s = 0; s < SAMPLES; s++ ) assertEquals( -north[s], lqt.trace( 2 ).data().get( s ), 1e-6 );
	}
}
