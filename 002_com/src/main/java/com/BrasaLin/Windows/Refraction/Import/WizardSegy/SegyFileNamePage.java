package com.BrasaLin.Windows.Refraction.Import.WizardSegy;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.io.File;
import java.util.ArrayList;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Tools.Tools_Strings;

//------------------------------------------------------------------------------
// The first page of a SEG-Y import wizard: the name and type of the project
// and the SEG-Y files imported (added with a file chooser, removed from the
// list). The page may be left with a name of two characters or more and at
// least one file, each a SEG-Y file. The folder of the first file is the
// settings' folder. The wizard's settings keep this page (fileNamePage).
//------------------------------------------------------------------------------
@SuppressWarnings("serial")
public class SegyFileNamePage extends SegyFormPage
{
	protected final SegyWizardState state;
	protected final JTextField nameField;
	protected final JTextField typeField;
	protected final DefaultListModel<String> fileModel = new DefaultListModel<String>();
	protected final JList<String> fileList = new JList<String>( fileModel );
	protected final JButton addButton = new JButton( "Add files..." );
	protected final JButton removeButton = new JButton( "Remove" );

	public SegyFileNamePage( SegyWizardState state )
	{
		super( "" );
		this.state = state;
		state.fileNamePage = this;
		nameField = addField( "Project name", state.projectName );
		typeField = addField( "Project type", state.dataType );
		JPanel files = new JPanel( new BorderLayout( 4, 4 ) );
		files.add( new JScrollPane( fileList ), BorderLayout.CENTER );
		JPanel buttons = new JPanel( new FlowLayout( FlowLayout.LEFT ) );
		buttons.add( addButton );
		buttons.add( removeButton );
		files.add( buttons, BorderLayout.SOUTH );
		add( files, BorderLayout.CENTER );
		addButton.addActionListener( e -> chooseFiles() );
		removeButton.addActionListener( e -> { for( String f : fileList.getSelectedValuesList() ) fileModel.removeElement( f ); } );
	}

	protected void chooseFiles()
	{
		JFileChooser chooser = new JFileChooser();
		Tools_Chooser.prepareCurrentPath( chooser );
		chooser.setFileSelectionMode( JFileChooser.FILES_ONLY );
		chooser.setMultiSelectionEnabled( true );
		if( chooser.showOpenDialog( this ) != JFileChooser.APPROVE_OPTION ) return;
		Tools_Chooser.saveCurrentPath( chooser );
		for( File f : chooser.getSelectedFiles() )
			if( !fileModel.contains( f.getAbsolutePath() ) ) fileModel.addElement( f.getAbsolutePath() );
		if( nameField.getText().trim().isEmpty() && !fileModel.isEmpty() )
			nameField.setText( Tools_Strings.removeCrap( new File( fileModel.get( 0 ) ).getName() ) );
	}

	@Override
	protected void load()
	{
		nameField.setText( state.projectName );
		typeField.setText( state.dataType );
		if( fileModel.isEmpty() ) for( String f : state.fileNames ) fileModel.addElement( f );
	}

	@Override
	protected void read( boolean apply ) throws Exception
	{
		String name = nameField.getText().trim();
		if( name.length() < 2 ) throw new Exception( "The project name needs two characters or more" );
		if( fileModel.isEmpty() ) throw new Exception( "No SEG-Y file chosen" );
		ArrayList<String> files = new ArrayList<String>();
		for( int i = 0; i < fileModel.size(); i++ )
		{
			Segy segy = new Segy();
			segy.setFileName( fileModel.get( i ) );
			if( !segy.isFileOK() ) throw new Exception( "Not a SEG-Y file: " + fileModel.get( i ) );
			files.add( fileModel.get( i ) );
		}
		if( !apply ) return;
		state.projectName = name;
		state.dataType = typeField.getText().trim();
		state.fileNames = files;
		String parent = new File( files.get( 0 ) ).getAbsoluteFile().getParent();
		state.folder = parent == null ? "" : parent + File.separator;
	}

	//--------------------------------------------------------------------------
	// keeps the page's choice in the settings (the wizard may finish on a later page)
	//--------------------------------------------------------------------------
	public void save()
	{
		applyToModel();
	}

	/** the first SEG-Y file chosen; "" when none is */
	public String getFileName()
	{
		return state.fileNames.isEmpty() ? "" : state.fileNames.get( 0 );
	}
}
