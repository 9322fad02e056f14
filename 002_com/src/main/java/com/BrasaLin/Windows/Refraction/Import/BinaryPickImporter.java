package com.BrasaLin.Windows.Refraction.Import;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;

import javax.swing.JTextField;

import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Refraction.RefractionSession;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.IProgressMonitor;

//------------------------------------------------------------------------------
// The start-up import of a binary pick file (the picks file the synthetic
// data export writes: records of shot id, receiver id and time in ms, a
// 4-byte int, int and float each, little-endian) into a project: a modal
// dialog asks for the project, the file and the name of the pick table. On
// OK the project is opened and the job that reads the file is ready
// (action; null when the dialog was cancelled or the project does not
// open); getProjectPath() is the project's folder. The job writes the picks
// as a table (shot, receiver, time) into the project's folder.
//------------------------------------------------------------------------------
@SuppressWarnings("serial")
public class BinaryPickImporter extends ImportDialog
{
	public ActionBase action = null;

	protected final JTextField projectField;
	protected final JTextField fileField;
	protected final JTextField nameField;
	protected String projectPath = null;
	protected String filePath = null;
	protected String tableName = null;

	public BinaryPickImporter()
	{
		super( "Import binary pick files" );
		projectField = addProjectRow();
		fileField = addPathRow( "Binary pick file", "", false );
		nameField = new JTextField( "picks" );
		addRow( "Pick table", nameField );
		try
		{
			showDialog();
			if( !accepted || !openProject( projectPath ) ) return;
			action = new PickFileImport( filePath, tableName );
		}
		catch( Exception e ){ ExceptionMonitor.add( e ); }
	}

	@Override
	protected void read( boolean apply ) throws Exception
	{
		String project = projectFolder( projectField );
		String file = existingFile( fileField, "Binary pick file" );
		if( new File( file ).length() % PickFileImport.RECORD_BYTES != 0 ) throw new Exception( "Not a binary pick file: " + file );
		String name = nameField.getText().trim();
		if( name.isEmpty() ) throw new Exception( "No pick table named" );
		if( !apply ) return;
		projectPath = project;
		filePath = file;
		tableName = name;
	}

	/** the folder of the project the picks go into; null when none was chosen */
	public String getProjectPath()
	{
		return projectPath;
	}

	//--------------------------------------------------------------------------
	// Reads the binary pick records of a file into a table (shot, receiver,
	// time) of the given name, saved in the open project's folder.
	//--------------------------------------------------------------------------
	public static class PickFileImport extends ActionBase
	{
		public static final int RECORD_BYTES = 12;
		/** records read at a time */
		protected static final int BATCH = 50000;

		public final String filePath;
		public final Table_Memory picks = new Table_Memory();
		protected final int shotColumn;
		protected final int receiverColumn;
		protected final int timeColumn;

		public PickFileImport( String filePath, String tableName )
		{
			this.filePath = filePath;
			title = "Import binary picks " + new File( filePath ).getName();
			flags = IMPORT;
			modifiesProject = true;
			picks.setName( tableName );
			shotColumn = picks.column_append( "Shot", DataType.Int );
			receiverColumn = picks.column_append( "Receiver", DataType.Int );
			timeColumn = picks.column_append( "Time", DataType.Float );
		}

		@Override
		public boolean execute( IProgressMonitor monitor )
		{
			try
			{
				RefractionSession session = RefractionSession.getInstance();
				if( !session.isOpen() ) throw new Exception( "no project open" );
				picks.row_clear( true );
				try( FileChannel channel = FileChannel.open( Paths.get( filePath ), StandardOpenOption.READ ) )
				{
					long records = channel.size() / RECORD_BYTES;
					ByteBuffer buffer = ByteBuffer.allocate( BATCH * RECORD_BYTES ).order( ByteOrder.LITTLE_ENDIAN );
					long done = 0;
					while( done < records && !cancelled )
					{
						buffer.clear();
						buffer.limit( (int) Math.min( BATCH, records - done ) * RECORD_BYTES );
						while( buffer.hasRemaining() && channel.read( buffer ) >= 0 ){ }
						buffer.flip();
						done += addRecords( buffer );
						monitor.setPercentDone( 100.0 * done / records );
					}
				}
				if( cancelled )
				{
					errorMessage = "cancelled";
					return false;
				}
				picks.saveToPath( session.projectPath() );
				monitor.setMessage_Level1( picks.row_count() + " picks" );
				return true;
			}
			catch( Exception e )
			{
				ExceptionMonitor.add( e );
				errorMessage = e.getMessage();
				failed = true;
				return false;
			}
		}

		//----------------------------------------------------------------------
		// the whole records in the buffer into the table; returns their number
		//----------------------------------------------------------------------
		protected int addRecords( ByteBuffer buffer )
		{
			int n = 0;
			while( buffer.remaining() >= RECORD_BYTES )
			{
				int row = picks.row_increment();
				picks.putInt( row, shotColumn, buffer.getInt() );
				picks.putInt( row, receiverColumn, buffer.getInt() );
				picks.putFloat( row, timeColumn, buffer.getFloat() );
				n++;
			}
			return n;
		}
	}
}
