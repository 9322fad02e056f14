package com.BrasaLin.Application;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import com.BrasaLin.Action.TestProjects;
import com.BrasaLin.Echos.LocalSurvey;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.TestProject;
import com.BrasaLin.Windows.Echos.FilePage;
import com.BrasaLin.Windows.Echos.GeometryPage;
import com.BrasaLin.Windows.Echos.RatePage;
import com.BrasaLin.Windows.Refraction.JobsMenu;
import com.BrasaLin.Windows.Wizard.WizardDialog;
import com.BrasaLin.Windows.Wizard.WizardPanel;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Memory;

// The main window's Jobs and Echos menus, their dialogs driven as a user
// would (as LauncherTest does) on the small test project, whose one station
// table (ids 1 to 4) is both the shot and the receiver table.
@Timeout( value = 120, threadMode = Timeout.ThreadMode.SEPARATE_THREAD )
public class JobsMenuTest
{
	UiDriver driver;
	JMenuBar bar = new JMenuBar();

	@BeforeEach
	public void start() throws Exception
	{
		assumeFalse( GraphicsEnvironment.isHeadless() );
		TestProject.open();
		new JobsMenu( bar );
		driver = new UiDriver();
	}

	@AfterEach
	public void stop()
	{
		if( driver != null ) driver.close();
		RefractionSession.getInstance().closeProject();
	}

	// goes through an Echos wizard on the survey (its first line, every column) and finishes it
	static void finishEchosWizard( Window w, String survey )
	{
		WizardDialog wizard = (WizardDialog) w;
		WizardPanel panel = UiDriver.find( w, WizardPanel.class ).get( 0 );
		for( int step = 0; step < panel.getStepCount(); step++ )
		{
			Component page = panel.getStep( step ).getPage();
			if( page instanceof FilePage || page instanceof RatePage || page instanceof GeometryPage )
				UiDriver.find( page, JTextField.class ).get( 0 ).setText( survey );
			for( JList<?> list : UiDriver.find( page, JList.class ) )
				list.setSelectionInterval( 0, page instanceof GeometryPage ? 0 : list.getModel().getSize() - 1 );
			if( step + 1 < panel.getStepCount() ) wizard.next();
		}
		wizard.finish();
	}

	// the report on the survey the shot-and-receiver import recorded finds the four stations there,
	// unchanged: none is updated, all four are skipped (message lines: total, label and count, updated, skipped)
	@Test
	public void echosReportFindsWhatTheImportRecorded() throws Exception
	{
		String survey = LocalSurvey.write().getPath();
		JMenu echos = bar.getMenu( 1 );
		driver.on( w -> w instanceof WizardDialog, w -> finishEchosWizard( w, survey ) );
		echos.getItem( 2 ).doClick();
		driver.on( w -> w instanceof WizardDialog, w -> finishEchosWizard( w, survey ) );
		echos.getItem( 0 ).doClick();

		String message = driver.messages.get( driver.messages.size() - 1 );
		String[] report = message.split( "\n" );
		assertArrayEquals( new String[]{ "0", "4" }, new String[]{ report[2], report[3] }, message );
	}

	// the text export asks for its file, then writes the stations and picks there (the project of
	// ExportsTest: its tables' one column "" is every column the export names)
	@Test
	public void textExportWritesTheChosenFile() throws Exception
	{
		File root = Files.createTempDirectory( "export" ).toFile();
		Table_Memory table = TestProjects.table( "", new String[]{ "" }, new DataType[]{ DataType.Int } );
		TestProjects.addRow( table, 1 );
		TestProjects.addRow( table, 2 );
		RefractionSession.getInstance().open( TestProjects.project( root, "p", table, table ).getPath() );

		File file = new File( root, "stations.txt" );
		driver.choose( file );
		bar.getMenu( 0 ).getItem( 6 ).doClick();
		List<String> lines = Files.readAllLines( file.toPath() );
		assertEquals( List.of( "1 1 1.0", "2 2 2.0" ), lines.subList( 4, lines.size() ) );
	}
}
