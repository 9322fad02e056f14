package com.BrasaLin.Windows.Refraction.Import;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

import com.BrasaLin.Application.Launcher;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Tools.Tools_Strings;

//------------------------------------------------------------------------------
// The start-up import of several SEG-Y files, each into a project of its
// own: a modal dialog lists the files (added with a file chooser) and the
// name of each one's project (editable), the type of the projects (source
// page) and the folder of the data (receiver page; the folder of the first
// file unless changed), the data file name, whether the bytes are swapped
// and the gain. ready tells whether OK closed it; getTable() gives the
// files as rows of a project name and a file, under the column names the
// launcher reads.
//------------------------------------------------------------------------------
@SuppressWarnings("serial")
public class MultipleFileImporter extends ImportDialog
{
	/** a choice of a name, from a list or typed */
	public static class NamePage extends JPanel
	{
		protected final JComboBox<String> nameBox = new JComboBox<String>();

		public NamePage()
		{
			super( new BorderLayout() );
			nameBox.setEditable( true );
			add( nameBox, BorderLayout.CENTER );
		}

		public void addName( String name )
		{
			for( int i = 0; i < nameBox.getItemCount(); i++ ) if( nameBox.getItemAt( i ).equals( name ) ) return;
			nameBox.addItem( name );
		}

		/** the name chosen or typed; "" when there is none */
		public String getSelectedName()
		{
			Object item = nameBox.isEditable() ? nameBox.getEditor().getItem() : nameBox.getSelectedItem();
			return item == null ? "" : item.toString().trim();
		}
	}

	public boolean ready = false;

	protected final DefaultTableModel packetModel = new DefaultTableModel( new String[]{ "Project", "SEG-Y file" }, 0 );
	protected final JTable packetTable = new JTable( packetModel );
	protected final NamePage sourcePage = new NamePage();
	protected final NamePage receiverPage = new NamePage();
	protected final JTextField dataFileField = new JTextField();
	protected final JCheckBox swapBox = new JCheckBox( "Swap bytes" );
	protected final JTextField gainField = new JTextField( "0" );
	protected float gain = 0.0f;

	public MultipleFileImporter()
	{
		super( "Import several SEG-Y files" );
		addRow( "Project type", sourcePage );
		addRow( "Data folder", receiverPage );
		addRow( "Data file name", dataFileField );
		addRow( "", swapBox );
		addRow( "Gain", gainField );
		JPanel packets = new JPanel( new BorderLayout( 4, 4 ) );
		packets.add( new JScrollPane( packetTable ), BorderLayout.CENTER );
		JButton addButton = new JButton( "Add files..." );
		JButton removeButton = new JButton( "Remove" );
		addButton.addActionListener( e -> chooseFiles() );
		removeButton.addActionListener( e -> {
			int row = packetTable.getSelectedRow();
			if( row >= 0 ) packetModel.removeRow( row );
		} );
		JPanel buttons = new JPanel( new FlowLayout( FlowLayout.LEFT ) );
		buttons.add( addButton );
		buttons.add( removeButton );
		packets.add( buttons, BorderLayout.SOUTH );
		getContentPane().add( packets, BorderLayout.CENTER );
		try
		{
			showDialog();
			ready = accepted;
		}
		catch( Exception e ){ ExceptionMonitor.add( e ); }
	}

	protected void chooseFiles()
	{
		JFileChooser chooser = new JFileChooser();
		Tools_Chooser.prepareCurrentPath( chooser );
		chooser.setMultiSelectionEnabled( true );
		if( chooser.showOpenDialog( this ) != JFileChooser.APPROVE_OPTION ) return;
		Tools_Chooser.saveCurrentPath( chooser );
		for( File f : chooser.getSelectedFiles() ) addFile( f );
	}

	/** a file and its project, named after the file */
	protected void addFile( File file )
	{
		packetModel.addRow( new Object[]{ Tools_Strings.removeCrap( file.getName() ), file.getAbsolutePath() } );
		String folder = file.getAbsoluteFile().getParent();
		if( folder != null ) receiverPage.addName( folder + File.separator );
	}

	@Override
	protected void read( boolean apply ) throws Exception
	{
		if( packetTable.isEditing() ) packetTable.getCellEditor().stopCellEditing();
		if( packetModel.getRowCount() < 1 ) throw new Exception( "No SEG-Y file chosen" );
		for( int row = 0; row < packetModel.getRowCount(); row++ )
		{
			if( cell( row, 0 ).length() < 2 ) throw new Exception( "Row " + ( row + 1 ) + ": the project name needs two characters or more" );
			if( !new File( cell( row, 1 ) ).isFile() ) throw new Exception( "Row " + ( row + 1 ) + ": no such file: " + cell( row, 1 ) );
		}
		float value;
		try{ value = Float.parseFloat( gainField.getText().trim() ); }
		catch( NumberFormatException e ){ throw new Exception( "Gain: not a number" ); }
		if( apply ) gain = value;
	}

	protected String cell( int row, int column )
	{
		Object value = packetModel.getValueAt( row, column );
		return value == null ? "" : value.toString().trim();
	}

	//--------------------------------------------------------------------------
	// the files, one row each: the project name and the file, in the columns
	// the launcher reads
	//--------------------------------------------------------------------------
	public Table_Abstract getTable()
	{
		Table_Memory table = new Table_Memory();
		int nameColumn = table.column_append( Launcher.packetNameColumn(), DataType.Text );
		int fileColumn = table.column_append( Launcher.packetFileColumn(), DataType.Text );
		for( int row = 0; row < packetModel.getRowCount(); row++ )
		{
			int r = table.row_increment();
			table.putString( r, nameColumn, cell( row, 0 ) );
			table.putString( r, fileColumn, cell( row, 1 ) );
		}
		return table;
	}

	public NamePage getSourcePage(){ return sourcePage; }
	public NamePage getReceiverPage(){ return receiverPage; }
	public String getDataFileName(){ return dataFileField.getText().trim(); }
	public boolean isSwapBytes(){ return swapBox.isSelected(); }
	public float getGain(){ return gain; }
}
