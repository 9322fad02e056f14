package com.BrasaLin.Windows.Refraction.Import;

import java.io.File;
import java.util.ArrayList;

import javax.swing.JOptionPane;

import com.BrasaLin.Action.ActionManager;
import com.BrasaLin.Action.Import.SegyImportAction;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.Refraction.Import.WizardSegy.ImportFilePanel;
import com.BrasaLin.Windows.Refraction.Import.WizardSegy.ImportSettings;
import com.BrasaLin.Windows.Refraction.Import.WizardSegy.SegyFileNamePage;
import com.BrasaLin.Windows.Refraction.Import.WizardSegy.SegyImportPanel;
import com.BrasaLin.Windows.Refraction.Import.WizardSegy.SegyWizardState;
import com.BrasaLin.Windows.Wizard.WizardDialog;
import com.BrasaLin.Windows.Wizard.WizardPanel.WizardStep;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.SharedApplicationData;

//------------------------------------------------------------------------------
// The import of SEG-Y files into an existing project: a wizard of the
// project and the files (file name page), the import settings
// (SegyImportPanel) and the SEG-Y dictionary (ImportFilePanel, whose run
// button finishes the wizard). When the wizard is finished the project is
// opened and the import job is queued: a SegyImportAction with the settings
// in its parameters (ImportSettings.save; the files go in the settings'
// list). getActions() is the queue, null when the wizard was cancelled or
// the project does not open; getProjectPath() is the project's folder.
//------------------------------------------------------------------------------
public class RefractionSegyImporter implements GenericObjectListener.Listener
{
	protected final SegyWizardState state = new SegyWizardState();
	protected final ImportSettings settings = new ImportSettings();
	protected WizardDialog wizard = null;
	protected ActionManager actions = null;
	protected String projectPath = null;

	public RefractionSegyImporter()
	{
		try
		{
			SegyFileNamePage filePage = new SegyFileNamePage( state );
			SegyImportPanel settingsPage = new SegyImportPanel( settings );
			ImportFilePanel dictionaryPage = new ImportFilePanel( settings );
			ArrayList<WizardStep> steps = new ArrayList<WizardStep>();
			steps.add( new WizardStep( filePage, "Project and SEG-Y files", "The project the files are added to" ) );
			steps.add( new WizardStep( settingsPage, "Import settings", "" ) );
			steps.add( new WizardStep( dictionaryPage, "SEG-Y dictionary", "Where the trace headers are read from" ) );
			wizard = new WizardDialog( steps, "Import SEG-Y into a project", 1000, 800 );
			dictionaryPage.getListener().addListener( this );
			wizard.run();
			if( !wizard.confirmed ) return;
			filePage.save();

			File folder = new File( state.projectName );
			if( !folder.isDirectory() ) folder = new File( SharedApplicationData.staticsProjectPath(), state.projectName );
			try
			{
				RefractionSession.getInstance().open( folder.getPath() );
			}
			catch( Exception e )
			{
				ExceptionMonitor.add( e );
				JOptionPane.showMessageDialog( null, "No project " + state.projectName, "Import SEG-Y", JOptionPane.ERROR_MESSAGE );
				return;
			}
			projectPath = folder.getPath();

			settings.surveyName = state.projectName;
			settings.dataDirectory = state.folder;
			settings.headerKeys = new ArrayList<String>( state.fileNames );
			SegyImportAction action = new SegyImportAction();
			settings.save( action.parameters );
			actions = new ActionManager();
			actions.add( action );
		}
		catch( Exception e )
		{
			ExceptionMonitor.add( e );
		}
	}

	// the dictionary page's run button finishes the wizard
	@Override
	public void handleGenericObjectListener( Object sender, Object argument )
	{
		if( wizard != null && wizard.isVisible() ) wizard.finish();
	}

	public ActionManager getActions()
	{
		return actions;
	}

	public String getProjectPath()
	{
		return projectPath;
	}
}
