package com.BrasaLin.Windows.Refraction;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import com.BrasaLin.Application.Launcher;
import com.BrasaLin.Math.LatticeGrid;
import com.BrasaLin.Refraction.RefractionSession;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Project.ProjectCreator;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Shared.SharedApplicationData;

// The windows of the trace table, rebinning and corrections, on a project of one shot (station 1 at x 0) recorded by
// stations 2 to 5 (x 100 to 400). The hidden strings name the shot and the
// receiver table alike, so the session reads the station table as both; they
// also name the station table's columns "": its column "" holds the offsets
// the corrections read.
public class RefractionWindowsTest
{
	static final double[] OFFSETS = { 0.0, 10.0, 20.0, 30.0, 40.0 };

	public static RefractionSession openProject() throws Exception
	{
		File home = Files.createTempDirectory( "home" ).toFile();
		SharedApplicationData.singleton().setHomePath( home.getPath() );
		RefractionSession session = RefractionSession.getInstance();
		session.open( makeProject( "trial" ) );
		return session;
	}

	// a project folder of that name in the statics projects folder
	public static String makeProject( String name ) throws Exception
	{
		File project = new File( SharedApplicationData.staticsProjectPath(), name );
		project.mkdirs();
		String path = project.getPath() + File.separator;

		Table_Memory traces = new Table_Memory();
		int shot = traces.column_append( "SHOT", DataType.Int );
		int channel = traces.column_append( "CHANNEL", DataType.Int );
		int sx = traces.column_append( EnsembleHeaderDictionary.SOURCE_X, DataType.Double );
		int sy = traces.column_append( EnsembleHeaderDictionary.SOURCE_Y, DataType.Double );
		int rx = traces.column_append( EnsembleHeaderDictionary.RECEIVER_X, DataType.Double );
		int ry = traces.column_append( EnsembleHeaderDictionary.RECEIVER_Y, DataType.Double );
		for( int c = 0; c < 4; c++ )
		{
			int r = traces.row_increment();
			traces.putInt( r, shot, 1 );
			traces.putInt( r, channel, c + 1 );
			traces.putDouble( r, sx, 0.0 );
			traces.putDouble( r, sy, 0.0 );
			traces.putDouble( r, rx, 100.0 * ( c + 1 ) );
			traces.putDouble( r, ry, 0.0 );
		}
		String traceFolder = path + ProjectCreator.traceTableSubdirectory();
		new File( traceFolder ).mkdirs();
		TraceTable_Huge table = new TraceTable_Huge( traceFolder, "traces", traces, 4 );
		table.appendTable( traces );
		table.finishedAppending( null );

		Table_Memory stations = new Table_Memory();
		stations.setName( ProjectCreator.shotTableName() );
		int id = stations.column_append( "ID", DataType.Int );
		int x = stations.column_append( "X", DataType.Double );
		int y = stations.column_append( "Y", DataType.Double );
		int offset = stations.column_append( "", DataType.Double );
		for( int s = 0; s < OFFSETS.length; s++ )
		{
			int r = stations.row_increment();
			stations.putInt( r, id, s + 1 );
			stations.putDouble( r, x, 100.0 * s );
			stations.putDouble( r, y, 0.0 );
			stations.putDouble( r, offset, OFFSETS[s] );
		}
		stations.saveToPath( path + ProjectCreator.metadataSubdirectory() );
		return path;
	}

	// the trace table shows the project's traces, and a column added to it (as a column query does) once it is reloaded
	@Test
	public void traceTableShowsTracesAndAddedColumn() throws Exception
	{
		RefractionSession session = openProject();
		RefractionWidget widget = new RefractionWidget();
		JTable table = widget.tablePane.getTable();
		// a column of the row numbers, then the trace table's columns
		assertEquals( 4, table.getRowCount() );
		assertEquals( 7, table.getColumnCount() );
		assertEquals( "CHANNEL", table.getColumnName( 2 ) );
		assertEquals( "3", table.getValueAt( 2, 2 ).toString() );

		ITraceTable traces = session.getTraceTable();
		int column = traces.column_append( "QUERY", DataType.Float );
		for( long r = 0; r < traces.rowCount(); r++ ) traces.putFloat( r, column, 2.5f * r );
		traces.saveCurrentSection();
		Messenger.broadcast( Messenger.Message.TraceTableReloaded, null, null );

		assertEquals( 8, table.getColumnCount() );
		assertEquals( "QUERY", table.getColumnName( 7 ) );
		assertEquals( 7.5, Double.parseDouble( table.getValueAt( 3, 7 ).toString() ), 1.0E-6 );
	}

	// the opened project gets the line's bin lattice (from station x 0, bins of 10 m: no grid file gives the size);
	// rebinning gives each trace the bin of its midpoint on it
	@Test
	public void rebinFillsBinColumns() throws Exception
	{
		RefractionSession session = openProject();
		assertTrue( session.getIndexer() instanceof LatticeGrid );

		RebinPanel panel = new RebinPanel( false, null, false );
		panel.rebin( false );

		ITraceTable traces = session.getTraceTable();
		int bins = traces.column_indexOfColumn( RefractionSession.BIN_NUMBER_COLUMN );
		assertTrue( bins >= 0 );
		for( long r = 0; r < traces.rowCount(); r++ ) assertEquals( 5 * ( (int) r + 1 ), traces.getInt( r, bins ) );
	}

	// a folder without a trace table opens no project: the session is left closed, not on that folder
	@Test
	public void failedOpenLeavesSessionClosed() throws Exception
	{
		RefractionSession session = openProject();
		File folder = Files.createTempDirectory( "plain" ).toFile();
		assertNull( Launcher.openProject( folder.getPath(), null ) );
		assertFalse( session.isOpen() );
		assertNull( session.projectName() );
		assertNull( session.getIndexer() );
		assertFalse( new File( folder, RefractionSession.HISTORY_FILE ).exists() );
	}

	// the corrections dialog computes 1000 (reference - offset) / velocity into a new column of the station tables
	// (its window does not show: its layout constraints are hidden strings)
	@Test
	public void correctionColumnIsComputed() throws Exception
	{
		assumeFalse( GraphicsEnvironment.isHeadless() );
		RefractionSession session = openProject();
		CorrectionSettingsDialog[] dialog = new CorrectionSettingsDialog[1];
		SwingUtilities.invokeAndWait( () -> {
			dialog[0] = new CorrectionSettingsDialog();
			// the settings file's name is hidden: the dialog would write it in the project folder
			dialog[0].settingsPath = session.projectPath() + "corrections.txt";
			dialog[0].nameField.setText( "abc" );
			dialog[0].offsetField.setText( "1000" );
			dialog[0].velocityField.setText( "2000" );
			dialog[0].modeSelector.setSelectedIndex( 2 );
			dialog[0].okButton.doClick();
			dialog[0].dispose();
		} );
		for( Table_Abstract table : new Table_Abstract[]{ session.receiverTable(), session.shotTable() } )
		{
			int column = table.column_indexOfColumn( "abc" );
			assertTrue( column >= 0 );
			for( int r = 0; r < table.row_count(); r++ ) assertEquals( 1000.0 * ( 1000.0 - OFFSETS[r] ) / 2000.0, table.getDouble( r, column ), 1.0E-9 );
		}
		assertTrue( new File( session.projectPath() + "corrections.txt" ).isFile() );
	}
}
