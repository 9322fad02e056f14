package com.BrasaLin.Echos;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

//------------------------------------------------------------------------------
// Stand-in for the outside Echos data system's Java interface: reads the
// tab-separated text files of a local survey folder (see XtParadigmSurvey).
//------------------------------------------------------------------------------
final class XtLocalFiles
{
	private XtLocalFiles(){}

	// the fields of each line that is not blank or a comment; at least the given count
	static List<String[]> readFields( File file, int minimumFields ) throws Exception
	{
		ArrayList<String[]> rows = new ArrayList<String[]>();
		List<String> text = Files.readAllLines( file.toPath(), StandardCharsets.UTF_8 );
		for( int i = 0; i < text.size(); i++ )
		{
			String line = text.get( i );
			if( line.trim().isEmpty() || line.trim().startsWith( "#" ) ) continue;
			String[] fields = line.split( "\t", -1 );
			if( fields.length < minimumFields )
			{
				throw new Exception( file.getPath() + ":" + ( i + 1 ) + ": " + minimumFields + " fields expected" );
			}
			for( int f = 0; f < fields.length; f++ ) fields[f] = fields[f].trim();
			rows.add( fields );
		}
		return rows;
	}

	static long parseLong( String text, File file ) throws Exception
	{
		try{ return Long.parseLong( text.trim() ); }
		catch( NumberFormatException e ){ throw new Exception( file.getPath() + ": not a whole number: " + text ); }
	}

	static double parseDouble( String text, File file ) throws Exception
	{
		try{ return Double.parseDouble( text.trim() ); }
		catch( NumberFormatException e ){ throw new Exception( file.getPath() + ": not a number: " + text ); }
	}
}
