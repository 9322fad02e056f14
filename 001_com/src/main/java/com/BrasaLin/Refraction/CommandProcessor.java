package com.BrasaLin.Refraction;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Project.ProjectCreator;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.JDBC.DatabaseConnection;

//------------------------------------------------------------------------------
// Runs the statements the windows build against the open project. The station
// tables are the session's own tables (files of the project), so a statement
// that sets a column of a station table to one value,
//     UPDATE <table> SET <column> = <number>
// is carried out on the session's table of that name (the column is made when
// missing) and the table is saved; any other statement goes to the project's
// database. An empty statement does nothing.
//------------------------------------------------------------------------------
public class CommandProcessor
{
	protected static final Pattern CONSTANT_UPDATE = Pattern.compile(
			"\\s*UPDATE\\s+\"?([^\\s\"]*)\"?\\s+SET\\s+\"?(\\w+)\"?\\s*=\\s*([-+]?[0-9]*[.,]?[0-9]+([eE][-+]?[0-9]+)?)\\s*;?\\s*",
			Pattern.CASE_INSENSITIVE );

	protected final RefractionSession session;

	public CommandProcessor( RefractionSession session )
	{
		this.session = session;
	}

	//--------------------------------------------------------------------------
	// true when the statement was carried out
	//--------------------------------------------------------------------------
	public boolean process( String command )
	{
		try
		{
			if( command == null || command.trim().isEmpty() || !session.isOpen() ) return false;
			Matcher m = CONSTANT_UPDATE.matcher( command );
			if( m.matches() && setConstant( m.group( 1 ), m.group( 2 ), Double.parseDouble( m.group( 3 ).replace( ',', '.' ) ) ) ) return true;
			DatabaseConnection database = session.getDatabase();
			if( database == null ) return false;
			database.executeUpdate( command );
			return true;
		}
		catch( Exception e )
		{
			ExceptionMonitor.add( e );
			return false;
		}
	}

	// the column of every station table of that name set to the value; false when none has the name
	protected boolean setConstant( String tableName, String column, double value ) throws Exception
	{
		boolean done = false;
		for( Table_Abstract table : new Table_Abstract[] { session.shotTable(), session.receiverTable() } )
		{
			if( !tableName.equalsIgnoreCase( table.name() ) ) continue;
			int c = table.column_append( column, DataType.Double );
			for( int r = 0; r < table.row_count(); r++ ) table.putDouble( r, c, value );
			table.saveToPath( session.getProjectPath() + ProjectCreator.metadataSubdirectory() );
			done = true;
		}
		return done;
	}
}
