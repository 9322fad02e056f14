package com.BrasaLin.Application;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Action.ActionManager;
import com.BrasaLin.Action.TestProjects;
import com.BrasaLin.Action.Import.SegyImportAction;
import com.BrasaLin.Action.Import.Sei2DImportAction;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.TestProject;
import com.BrasaLin.Windows.Refraction.RefractionFrame;
import com.BrasaLin.Windows.Refraction.RefractionStartup;
import com.BrasaLin.Windows.Refraction.Import.BinaryPickImporter;
import com.BrasaLin.Windows.Refraction.Import.GliImporter;
import com.BrasaLin.Windows.Refraction.Import.MultipleFileImporter;
import com.BrasaLin.Windows.Refraction.Import.WizardSegy.ImportFilePanel;
import com.BrasaLin.Windows.Refraction.Import.WizardSegy.SegyFileNamePage;
import com.BrasaLin.Windows.Synthetic.MainFrame;
import com.BrasaLin.Windows.Wizard.WizardDialog;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FileSystem;

// The ways out of the start-up choice, behind the licence: each begins at the
// launcher's open* method, as the start-up choice calls it, with the
// program's arguments kept as the start keeps them. The modal dialogs are
// driven by a UiDriver (the wizard's pages filled through their fields, then
// Next and Finish; file choosers given the file; message boxes closed and
// their messages kept). The launcher's parameter keys are hidden strings
// (""), so an import job made after a wizard finds all its settings under
// the one key "" and its project name under none: what holds is that the
// wizard's choices reach the job, that the job reports its failure, and that
// the launcher then opens the project (where there is one) or nothing.
// A dialog left open by a failed step would block a test: each ends after
// two minutes at most.
@Timeout( value = 120, threadMode = Timeout.ThreadMode.SEPARATE_THREAD )
public class LauncherTest
{
	static final int SAMPLES = 50;

	UiDriver driver;
	JFrame frame;

	@BeforeEach
	public void start()
	{
		assumeFalse( GraphicsEnvironment.isHeadless() );
		StartupArguments.arguments = new String[0];
		RefractionSession.getInstance().closeProject();
		driver = new UiDriver();
	}

	@AfterEach
	public void stop() throws Exception
	{
		if( driver != null ) driver.close();
		if( frame != null ) SwingUtilities.invokeAndWait( frame::dispose );
		SwingUtilities.invokeAndWait( () -> {} );
		RefractionSession.getInstance().closeProject();
	}

	static String project() throws Exception
	{
		String path = TestProject.open().projectPath();
		RefractionSession.getInstance().closeProject();
		return path;
	}

	static File segy( String path ) throws Exception
	{
		Segy_Dictionary d = new Segy_Dictionary();
		d.addDefaultEntries_SEI2D();
		return TestProjects.segy( new File( path ), "line.sgy", new int[]{ 101, 101, 102, 102 }, SAMPLES, d );
	}

	// fills the file name page of a wizard, goes through its pages and finishes it
	static void finishWizard( Window w, String name, File segy )
	{
		WizardDialog wizard = (WizardDialog) w;
		SegyFileNamePage page = UiDriver.find( w, SegyFileNamePage.class ).get( 0 );
		UiDriver.find( page, JTextField.class ).get( 0 ).setText( name );
		@SuppressWarnings("unchecked")
		DefaultListModel<String> files = (DefaultListModel<String>) UiDriver.find( page, JList.class ).get( 0 ).getModel();
		files.addElement( segy.getPath() );
		while( wizard.getCurrentIndex() < UiDriver.find( w, com.BrasaLin.Windows.Wizard.WizardPanel.class ).get( 0 ).getStepCount() - 1 )
			wizard.next();
		wizard.finish();
	}

	String message( String part ) throws Exception
	{
		for( int i = 0; i < 100; i++ )
		{
			synchronized( driver.messages ){ for( String m : driver.messages ) if( m.contains( part ) ) return m; }
			Thread.sleep( 100 );
		}
		return null;
	}

	static ActionBase lastAction()
	{
		ActionManager queue = ActionManager.current();
		return queue.get( queue.size() - 1 );
	}

	@Test
	public void openProjectOpensTheMainWindow() throws Exception
	{
		String path = project();
		frame = Launcher.openProject( path, null );
		assertTrue( frame instanceof RefractionFrame );
		assertTrue( frame.isVisible() );
		assertTrue( RefractionSession.getInstance().isOpen() );
		assertEquals( new File( path ).getName(), RefractionSession.getInstance().projectName() );
		assertTrue( frame.getJMenuBar().getMenuCount() > 0 );
	}

	// the start-up's project dialog lists a row per project folder, but the
	// list's column names are hidden strings (""), so its columns are one and
	// the name a row shows is blank: Open finds no project and the dialog stays;
	// Cancel leaves it without a choice (openProject would then end the program)
	@Test
	public void projectDialogListsTheProjectsWithoutNames() throws Exception
	{
		File made = new File( project() );
		String projects = SharedApplicationData.staticsProjectPath();
		Tools_FileSystem.copySubdirectory( made.getParent(), projects, made.getName() );
		Object[] seen = new Object[3];
		driver.on( w -> w instanceof RefractionStartup, w -> {
			try
			{
				JTable list = UiDriver.find( w, JTable.class ).get( 0 );
				seen[0] = list.getRowCount();
				seen[1] = list.getValueAt( 0, 0 );
				list.setRowSelectionInterval( 0, 0 );
				UiDriver.click( w, "Open" );
				for( javax.swing.JLabel l : UiDriver.find( w, javax.swing.JLabel.class ) ) if( l.getText().startsWith( "Choose" ) ) seen[2] = l.getText();
			}
			finally
			{
				UiDriver.click( w, "Cancel" );
			}
		} );
		RefractionStartup dialog = new RefractionStartup( false, false );
		assertFalse( dialog.valid );
		assertEquals( 1, seen[0] );
		assertEquals( "", seen[1] );
		assertEquals( "Choose a project", seen[2] );
		assertNull( SharedApplicationData.singleton().overrides.get( Launcher.projectKey() ) );
	}

	// the synthetic SEG-Y wizard (name, bytes, headers, traces): the job gets the
	// files and the trace settings, fails for want of a project name, and no
	// project opens
	@Test
	public void segyWizardHandsItsChoiceToTheImport() throws Exception
	{
		File segy = segy( Files.createTempDirectory( "segy" ).toString() );
		driver.on( w -> w instanceof WizardDialog, w -> finishWizard( w, "line", segy ) );
		frame = Launcher.openSegyExpWizard( true, null );
		assertNull( frame );
		Sei2DImportAction action = (Sei2DImportAction) lastAction();
		assertEquals( List.of( segy.getPath() ), action.parameters.stringList_get( "" ) );
		assertEquals( 1, action.traceStep );
		assertEquals( -1, action.lastTrace );
		assertTrue( action.failed );
		assertNotNull( message( "no project name" ) );
		assertFalse( RefractionSession.getInstance().isOpen() );
	}

	// the marine wizard adds to a project: the job is told the file, fails (its
	// dictionary is read under the key that holds the file), and the project opens
	@Test
	public void marineImportOpensItsProject() throws Exception
	{
		String path = project();
		File segy = segy( path );
		driver.on( w -> w instanceof WizardDialog, w -> finishWizard( w, path, segy ) );
		frame = Launcher.openMarine2DImport( null );
		SegyImportAction action = (SegyImportAction) lastAction();
		assertEquals( List.of( segy.getPath() ), action.parameters.stringList_get( "" ) );
		assertTrue( action.failed );
		assertNotNull( message( "SegyImportAction" ) );
		assertTrue( frame instanceof RefractionFrame );
		assertEquals( new File( path ).getName(), RefractionSession.getInstance().projectName() );
	}

	// the 2-D seismic import: the file chosen goes to the job with the 2-D
	// dictionary; the job fails for want of a project name; nothing opens
	@Test
	public void sei2DImportTakesTheChosenFile() throws Exception
	{
		File segy = segy( Files.createTempDirectory( "segy" ).toString() );
		driver.choose( segy );
		frame = Launcher.openSei2DImport( null );
		assertNull( frame );
		Sei2DImportAction action = (Sei2DImportAction) lastAction();
		assertEquals( List.of( segy.getPath() ), action.parameters.stringList_get( "" ) );
		assertNotNull( action.dictionary );
		assertNotNull( message( "no project name" ) );
	}

	// several files: one job per file; then the project the embedding program
	// names opens
	@Test
	public void importMultipleRunsAJobPerFile() throws Exception
	{
		String path = project();
		File segy = segy( path );
		driver.on( w -> w instanceof MultipleFileImporter, w -> {
			( (DefaultTableModel) UiDriver.find( w, JTable.class ).get( 0 ).getModel() ).addRow( new Object[]{ "line", segy.getPath() } );
			UiDriver.click( w, "OK" );
		} );
		RefractionFrame[] shown = new RefractionFrame[1];
		frame = Launcher.openImportMultiple( new Callback( path, shown ) );
		Sei2DImportAction action = (Sei2DImportAction) lastAction();
		assertEquals( List.of( segy.getPath() ), action.parameters.stringList_get( "" ) );
		assertNotNull( message( "no project name" ) );
		assertTrue( frame instanceof RefractionFrame );
		assertSame( frame, shown[0] );
	}

	// SEG-Y into a project: the files and the dictionary reach the job through
	// the import settings; the job fails in the project's tables; the project opens
	@Test
	public void segyIntoAProjectOpensIt() throws Exception
	{
		String path = project();
		File segy = segy( path );
		Segy_Dictionary d = new Segy_Dictionary();
		d.addDefaultEntries();
		File dictionary = new File( path, "traces" + Segy_Dictionary.FILE_SUFFIX );
		d.setFileName( dictionary.getPath() );
		driver.choose( dictionary );
		driver.on( w -> w instanceof WizardDialog, w -> {
			WizardDialog wizard = (WizardDialog) w;
			SegyFileNamePage page = UiDriver.find( w, SegyFileNamePage.class ).get( 0 );
			UiDriver.find( page, JTextField.class ).get( 0 ).setText( path );
			@SuppressWarnings("unchecked")
			DefaultListModel<String> files = (DefaultListModel<String>) UiDriver.find( page, JList.class ).get( 0 ).getModel();
			files.addElement( segy.getPath() );
			wizard.next();
			wizard.next();
			List<JButton> buttons = UiDriver.find( UiDriver.find( w, ImportFilePanel.class ).get( 0 ), JButton.class );
			buttons.get( 0 ).doClick();
			buttons.get( 2 ).doClick();
		} );
		frame = Launcher.openRefractionSegyImport( null );
		SegyImportAction action = (SegyImportAction) lastAction();
		assertEquals( List.of( segy.getPath() ), action.parameters.stringList_get( "" ) );
		assertEquals( dictionary.getPath(), action.parameters.string_get( "" ) );
		assertNotNull( message( "SegyImportAction" ) );
		assertTrue( frame instanceof RefractionFrame );
		assertEquals( new File( path ).getName(), RefractionSession.getInstance().projectName() );
	}

	// GLI picks into a project: the pick column is made (its records are tagged
	// by hidden strings, so none is read and every trace keeps -9999); the project opens
	@Test
	public void gliImportMakesItsPickColumn() throws Exception
	{
		String path = project();
		File picks = new File( path, "picks.txt" );
		Files.write( picks.toPath(), List.of( "R 1 1", "V 25.5", "V 30.5" ) );
		driver.on( w -> w instanceof GliImporter, w -> {
			List<JTextField> fields = UiDriver.find( w, JTextField.class );
			fields.get( 0 ).setText( path );
			fields.get( 1 ).setText( picks.getPath() );
			UiDriver.click( w, "OK" );
		} );
		frame = Launcher.openGliImport( null );
		assertTrue( frame instanceof RefractionFrame );
		ITraceTable table = RefractionSession.getInstance().getTraceTable();
		int column = table.column_indexOfColumn( "GLI" );
		assertTrue( column >= 0 );
		for( long r = 0; r < table.rowCount(); r++ ) assertEquals( -9999.0f, table.getFloat( r, column ) );
	}

	// binary picks into a project: the records become its pick table; the project opens
	@Test
	public void binaryPickImportReadsTheRecords() throws Exception
	{
		String path = project();
		File picks = new File( path, "picks.bin" );
		ByteBuffer b = ByteBuffer.allocate( 3 * 12 ).order( ByteOrder.LITTLE_ENDIAN );
		for( int i = 0; i < 3; i++ ) b.putInt( 1 ).putInt( 10 + i ).putFloat( 100.5f + i );
		Files.write( picks.toPath(), b.array() );
		driver.on( w -> w instanceof BinaryPickImporter, w -> {
			List<JTextField> fields = UiDriver.find( w, JTextField.class );
			fields.get( 0 ).setText( path );
			fields.get( 1 ).setText( picks.getPath() );
			UiDriver.click( w, "OK" );
		} );
		frame = Launcher.openBinaryPickFiles( null );
		assertTrue( frame instanceof RefractionFrame );
		Table_Memory table = Table_Memory.readTable( path, "picks" );
		assertEquals( 3, table.row_count() );
		assertEquals( 12, table.getInt( 2, 1 ) );
		assertEquals( 102.5f, table.getFloat( 2, 2 ) );
	}

	@Test
	public void pluginImportSaysNoPluginIsInstalled() throws Exception
	{
		assertNull( Launcher.openPluginImport( null ) );
		assertNotNull( message( "No import plug-in" ) );
	}

	// the Echos environment variable (a hidden name) is never set: its message,
	// and nothing further
	@Test
	public void echosImportStopsAtTheEnvironmentCheck() throws Exception
	{
		assertNull( Launcher.openEchosImport( null ) );
		assertNotNull( message( "" ) );
	}

	@Test
	public void synthetic2DOpensTheSyntheticProgram() throws Exception
	{
		frame = Launcher.openSynthetic2D();
		assertTrue( frame instanceof MainFrame );
		assertTrue( frame.isVisible() );
	}

	// an embedding program: the project to open, and the window it is given
	static class Callback implements ImportCallback
	{
		final String path;
		final RefractionFrame[] shown;

		Callback( String path, RefractionFrame[] shown )
		{
			this.path = path;
			this.shown = shown;
		}

		@Override public Object getTarget(){ return null; }
		@Override public com.SoldeBex.Shared.SharedApplicationData apply( Object target ){ return com.SoldeBex.Shared.SharedApplicationData.singleton(); }
		@Override public String getPath(){ return path; }
		@Override public void run( String title, String[] args ){}
		@Override public void onFrame( RefractionFrame frame ){ shown[0] = frame; }
	}
}
