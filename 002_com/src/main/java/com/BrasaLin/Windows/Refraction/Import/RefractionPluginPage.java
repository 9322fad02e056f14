package com.BrasaLin.Windows.Refraction.Import;

import java.awt.BorderLayout;
import java.io.File;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JScrollPane;

import com.BrasaLin.Windows.Refraction.Import.WizardSegy.SegyFormPage;
import com.BrasaLin.Windows.Refraction.Import.WizardSegy.SegyWizardState;
import com.SoldeBex.Plugins.Plugin;

//------------------------------------------------------------------------------
// The import plug-in's page of the plug-in import wizard: the plug-in that
// reads the files and the files it reads (those of the file name page). The
// page may be left when there is a plug-in.
//------------------------------------------------------------------------------
@SuppressWarnings("serial")
public class RefractionPluginPage extends SegyFormPage
{
	protected final SegyWizardState state;
	protected final Plugin plugin;
	protected final DefaultListModel<String> fileModel = new DefaultListModel<String>();

	public RefractionPluginPage( SegyWizardState state, Plugin plugin )
	{
		super( "" );
		this.state = state;
		this.plugin = plugin;
		addRow( "Plug-in", new javax.swing.JLabel( plugin == null ? "none installed" : plugin.getName() ) );
		addRow( "Files", new javax.swing.JLabel( plugin == null ? "" : plugin.getImportFileLabel() ) );
		add( new JScrollPane( new JList<String>( fileModel ) ), BorderLayout.CENTER );
	}

	@Override
	protected void load()
	{
		fileModel.clear();
		for( String name : state.fileNames ) fileModel.addElement( new File( name ).getName() );
	}

	@Override
	protected void read( boolean apply ) throws Exception
	{
		if( plugin == null ) throw new Exception( "No import plug-in is installed" );
	}
}
