/*
 * Builds a Jobs menu and an Echos menu on the given bar and answers every item in one
 * actionPerformed, which tells the items apart by comparing the event source with its fields.
 * Job-table items are instantiated by class name and handed to the session to run. The two table
 * items and the five wizards are called directly. Each exception, from class loading through a
 * wizard, is caught and passed to ExceptionMonitor, so none leaves the listener.
 */
package com.BrasaLin.Windows.Refraction;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Action.Export.EnsembleExportAction;
import com.BrasaLin.Action.Export.TextExport;
import com.BrasaLin.Data.TraceTable.TomographyTraceColumn;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Refraction.RefractionTableLoader;
import com.BrasaLin.Windows.Echos.EchoReportWizardA;
import com.BrasaLin.Windows.Echos.EchoReportWizardB;
import com.BrasaLin.Windows.Echos.ResultsWizard;
import com.BrasaLin.Windows.Echos.SeisImportWizard;
import com.BrasaLin.Windows.Echos.SeisProjectData;
import com.BrasaLin.Windows.Echos.ShotRecWizard;
import com.SoldeBex.Data.TraceTable.ITraceTableScannerMonitor;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Chooser;

//------------------------------------------------------------------------------
// The main window's menus of project jobs: the imports, exports and table jobs
// that run on the open project through the session's action runner, and the
// Echos wizards over the project's shot and receiver tables.
//------------------------------------------------------------------------------
public class JobsMenu implements ActionListener
{
	/** the jobs, by class: each runs with its own parameters */
	protected static final String[][] JOBS = {
		{ "SEG-Y import into a new data set", "com.BrasaLin.Action.Import.SegyImport" },
		{ "Crooked-line SEG-Y import", "com.BrasaLin.Action.Import.SegyImporter" },
		{ "Post/pre-stack SEG-Y import", "com.BrasaLin.Action.Import.SegyImportAction2" },
		{ "Survey design import", "com.BrasaLin.Action.Import.TraceImportAction" },
		{ "Trace file import", "com.BrasaLin.Action.Import.TraceFileImport" },
		{ "Trace table export", "com.BrasaLin.Action.JDBC.TraceTableExport" },
		{ "Shot and receiver text export", "com.BrasaLin.Action.Export.TextExport" },
		{ "Shot NumPy export", "com.BrasaLin.Action.Export.EnsembleExportAction" },
		{ "Project data export", "com.BrasaLin.Action.Geometry.ProjectDataExporter" },
		{ "Delay-time velocity grid", "com.BrasaLin.Action.Refraction.DelayTime.DelayTimeGridBuilder" },
	};

	/**
	 * Filled in the constructor from JOBS in row order, so jobItems[i] carries the label of
	 * JOBS[i], and actionPerformed maps a clicked item back to the class name JOBS[i][1] by that
	 * shared index.
	 */
	protected final JMenuItem[] jobItems = new JMenuItem[JOBS.length];
	protected final JMenuItem loadTablesItem = new JMenuItem( "Load station columns" );
	protected final JMenuItem tomographyTimesItem = new JMenuItem( "Tomography times column" );
	protected final JMenuItem reportAItem = new JMenuItem( "Echos report..." );
	protected final JMenuItem reportBItem = new JMenuItem( "Echos alternate report..." );
	protected final JMenuItem shotRecItem = new JMenuItem( "Echos shot and receiver import..." );
	protected final JMenuItem seisImportItem = new JMenuItem( "Echos section import..." );
	protected final JMenuItem resultsItem = new JMenuItem( "Echos geometry update..." );

	//--------------------------------------------------------------------------
	public JobsMenu( JMenuBar bar )
	{
		JMenu jobs = new JMenu( "Jobs" );
		for( int i = 0; i < JOBS.length; i++ )
		{
			jobItems[i] = new JMenuItem( JOBS[i][0] );
			add( jobs, jobItems[i] );
		}
		jobs.addSeparator();
		add( jobs, loadTablesItem );
		add( jobs, tomographyTimesItem );
		bar.add( jobs );

		JMenu echos = new JMenu( "Echos" );
		for( JMenuItem item : new JMenuItem[]{ reportAItem, reportBItem, shotRecItem, seisImportItem, resultsItem } ) add( echos, item );
		bar.add( echos );
	}

	/**
	 * Adds the item and registers this object as its listener; an item added to a menu any other
	 * way never reaches actionPerformed.
	 */
	protected void add( JMenu menu, JMenuItem item )
	{
		menu.add( item );
		item.addActionListener( this );
	}

	//--------------------------------------------------------------------------
	@Override
	public void actionPerformed( ActionEvent event )
	{
		try
		{
			RefractionSession session = RefractionSession.getInstance();
			for( int i = 0; i < JOBS.length; i++ )
			{
				// Items are matched by identity, and the loop returns at the first match, so a job
				// click never reaches the table or Echos checks below.
				if( event.getSource() != jobItems[i] ) continue;
				// Needs a class that extends ActionBase and has an accessible no-argument
				// constructor; a missing class, constructor or wrong type throws and ends in
				// ExceptionMonitor with nothing run.
				ActionBase job = (ActionBase) Class.forName( JOBS[i][1] ).getDeclaredConstructor().newInstance();
				// the exports ask for the place they write to first
				if( job instanceof TextExport && ( ( (TextExport) job ).fileName = Tools_Chooser.getSaveFileName( JOBS[i][0] ) ) == null ) return;
				// A null file name or directory from the chooser returns before run, so the export
				// is dropped rather than started without a destination.
				if( job instanceof EnsembleExportAction && ( ( (EnsembleExportAction) job ).outputDirectory = Tools_Chooser.getDirectory( JOBS[i][0] ) ) == null ) return;
				session.run( job );
				return;
			}
			// The two table items do not return, so control goes on through the Echos checks
			// below, none of which match their source.
			if( event.getSource() == loadTablesItem ) RefractionTableLoader.loadReceiverAndShotTables();
			if( event.getSource() == tomographyTimesItem )
			{
				// The monitor drops the progress percentages and forwards only the messages, to
				// the status text.
				new TomographyTraceColumn().scanTable( session.traceTable(), new ITraceTableScannerMonitor() {
					public void setPercentDone( double percent ){ }
					public void setMessage( String message ){ RefractionSession.setStatusText( message ); }
				}, false );
			}
			// every Echos wizard works on the open project's one data source, so that what one records the others find
			SeisProjectData stations = session.echoData(), project = stations;
			// A project with no name gives the wizards an empty string rather than null.
			String name = session.projectName() == null ? "" : session.projectName();
			// Each wizard gets the project name and the shared data source; the two report wizards
			// and ShotRecWizard also take the item's own label among their arguments, and
			// ResultsWizard starts through run rather than runWizard.
			if( event.getSource() == reportAItem ) new EchoReportWizardA( name, reportAItem.getText(), name, 0, stations ).runWizard();
			if( event.getSource() == reportBItem ) new EchoReportWizardB( name, reportBItem.getText(), name, 0, stations ).runWizard();
			if( event.getSource() == shotRecItem ) new ShotRecWizard( name, "", shotRecItem.getText(), 0, stations ).runWizard();
			if( event.getSource() == seisImportItem ) new SeisImportWizard( name, session.projectPath(), session.projectPath(), 0, project ).runWizard();
			if( event.getSource() == resultsItem ) new ResultsWizard( name, "", name, 0, project ).run();
		}
		catch( Exception e ){ ExceptionMonitor.add( e ); }
	}
}
