/*
 * Loads a table that Table_Abstract.saveToPath wrote back into memory, reading the fields in the
 * order they were written.
 */
package com.SoldeBex.Data;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;

//------------------------------------------------------------------------------
// A table held in memory; it can be saved to and read from a folder.
//------------------------------------------------------------------------------
public class Table_Memory extends Table_Abstract
{
	//--------------------------------------------------------------------------
	// Reads the table of that name that saveToPath wrote into the folder;
	// null when there is none.
	//--------------------------------------------------------------------------
	public static Table_Memory readTable( String directory, String tableName ) throws Exception
	{
		File file = new File( tableFilePath( directory, tableName ) );
		// A missing file gives null rather than an exception, while a file with another leading
		// marker throws.
		if( !file.isFile() ) return null;
		Table_Memory table = new Table_Memory();
		try( DataInputStream in = new DataInputStream( new BufferedInputStream( new FileInputStream( file ) ) ) )
		{
			if( in.readInt() != 0x7ab1e001 ) throw new Exception( "not a table file: " + file );
			table.setName( in.readUTF() );
			int columnCount = in.readInt();
			int rows = in.readInt();
			// Rows are made first so that capacity is settled before any column exists (100 rows
			// give capacity 128); each column array is then created at that size.
			for( int r = 0; r < rows; r++ ) table.row_increment();
			for( int c = 0; c < columnCount; c++ )
			{
				String columnName = in.readUTF();
				DataType type = DataType.values()[in.readInt()];
				// Columns go straight into the list, not through column_append, so repeated names
				// are not merged, and each type comes from the ordinal stored in the file.
				Column column = new Column( columnName, type, table.capacity );
				table.columns.add( column );
				for( int r = 0; r < rows; r++ )
				{
					if( type == DataType.Text ) column.texts[r] = in.readBoolean() ? in.readUTF() : null;
					else if( type == DataType.Long ) column.longs[r] = in.readLong();
					else column.numbers[r] = in.readDouble();
				}
			}
		}
		return table;
	}
}
