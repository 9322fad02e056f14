/*
 * Collects lines in memory and appends them to one text file on save(), creating the file's
 * folders first if needed. Lines stay pending until a save succeeds, so a failed write keeps them
 * for the next save.
 */
package com.SoldeBex.Data;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Date;

//------------------------------------------------------------------------------
// A project's history: lines added during the session are appended to the
// history file when saved.
//------------------------------------------------------------------------------
public class History
{
	protected final String filePath;
	protected final ArrayList<String> pending = new ArrayList<String>();

	//--------------------------------------------------------------------------
	public History( String filePath )
	{
		this.filePath = filePath;
	}

	//--------------------------------------------------------------------------
	public void add( String line )
	{
		pending.add( line == null ? "" : line );
	}

	public void addWithTime( String line )
	{
		// The prefix is the current time in Date.toString's format, then one space; a null line
		// gives the time alone.
		add( new Date().toString() + " " + ( line == null ? "" : line ) );
	}

	//--------------------------------------------------------------------------
	public void save() throws Exception
	{
		// With nothing pending, no file or folder is created.
		if( pending.isEmpty() ) return;
		File parent = new File( filePath ).getAbsoluteFile().getParentFile();
		if( parent != null ) parent.mkdirs();
		// The true flag appends, so lines saved in earlier sessions are kept.
		try( BufferedWriter w = new BufferedWriter( new FileWriter( filePath, true ) ) )
		{
			for( String line : pending ){ w.write( line ); w.newLine(); }
		}
		// Reached only when every line was written and the writer closed without an exception.
		pending.clear();
	}

	public String filePath(){ return filePath; }
}
