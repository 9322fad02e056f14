/*
 * Holds parameters in one map per type, so a key used as a double and as an int keeps both values
 * apart, plus named sub-trees. save() and toText() write every map with the recursive write();
 * read() and fromText() parse the lines back through the recursive read(BufferedReader), where
 * each "T" line hands the same reader to the sub-tree until its "E" line. Reading adds to what the
 * tree already holds rather than replacing it.
 */
package com.SoldeBex.Data;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JTextField;

//------------------------------------------------------------------------------
// Typed values by key (double, int, long, bool, string, string list) and named
// sub-trees; saved to and read from a text file. A getter with a default gives
// the default when the key has no value of that type.
//------------------------------------------------------------------------------
public class ParameterTree
{
	/**
	 * LinkedHashMap keeps first-insertion order, which sets the order of lines in the saved file;
	 * putting an existing key again keeps its original place.
	 */
	protected final Map<String, Double> doubles = new LinkedHashMap<String, Double>();
	protected final Map<String, Integer> ints = new LinkedHashMap<String, Integer>();
	protected final Map<String, Long> longs = new LinkedHashMap<String, Long>();
	protected final Map<String, Boolean> bools = new LinkedHashMap<String, Boolean>();
	protected final Map<String, String> strings = new LinkedHashMap<String, String>();
	protected final Map<String, ArrayList<String>> stringLists = new LinkedHashMap<String, ArrayList<String>>();
	protected final Map<String, ParameterTree> trees = new LinkedHashMap<String, ParameterTree>();

	//--------------------------------------------------------------------------
	// double
	//--------------------------------------------------------------------------
	public boolean double_exists( String key ){ return doubles.containsKey( key ); }
	public double double_get( String key ){ return double_get( key, 0.0 ); }
	/**
	 * Only this type's map is consulted: a key stored as an int still gives def here.
	 */
	public double double_get( String key, double def ){ Double v = doubles.get( key ); return v == null ? def : v; }
	public void double_put( String key, double value ){ doubles.put( key, value ); }

	// the value clamped to [min, max]
	public double double_get_range( String key, double def, double min, double max )
	{
		// Example: a stored 12 with min 0 and max 10 gives 10; if min exceeds max the result is
		// always min.
		return Math.max( min, Math.min( max, double_get( key, def ) ) );
	}

	// the value, also shown in the field
	public double double_get( JTextField field, String key, double def )
	{
		double value = double_get( key, def );
		// A null field is allowed; the value is still returned.
		if( field != null ) field.setText( Double.toString( value ) );
		return value;
	}

	//--------------------------------------------------------------------------
	// int, long, bool
	//--------------------------------------------------------------------------
	public boolean int_exists( String key ){ return ints.containsKey( key ); }
	public int int_get( String key ){ return int_get( key, 0 ); }
	public int int_get( String key, int def ){ Integer v = ints.get( key ); return v == null ? def : v; }
	public void int_put( String key, int value ){ ints.put( key, value ); }

	public int int_get( JTextField field, String key, int def )
	{
		int value = int_get( key, def );
		if( field != null ) field.setText( Integer.toString( value ) );
		return value;
	}

	public boolean long_exists( String key ){ return longs.containsKey( key ); }
	public long long_get( String key ){ return long_get( key, 0L ); }
	public long long_get( String key, long def ){ Long v = longs.get( key ); return v == null ? def : v; }
	public void long_put( String key, long value ){ longs.put( key, value ); }

	public boolean bool_exists( String key ){ return bools.containsKey( key ); }
	public boolean bool_get( String key ){ return bool_get( key, false ); }
	public boolean bool_get( String key, boolean def ){ Boolean v = bools.get( key ); return v == null ? def : v; }
	public void bool_put( String key, boolean value ){ bools.put( key, value ); }

	//--------------------------------------------------------------------------
	// strings
	//--------------------------------------------------------------------------
	public boolean string_exists( String key ){ return strings.containsKey( key ); }
	public String string_get( String key ){ return string_get( key, "" ); }
	public String string_get( String key, String def ){ String v = strings.get( key ); return v == null ? def : v; }
	/**
	 * Null is stored as "", so the strings map never holds null, which escape() in write would not
	 * accept.
	 */
	public void string_put( String key, String value ){ strings.put( key, value == null ? "" : value ); }
	/**
	 * A new list, so the caller may change it without touching the tree.
	 */
	public ArrayList<String> string_keyList(){ return new ArrayList<String>( strings.keySet() ); }

	public boolean stringList_exists( String key ){ return stringLists.containsKey( key ); }
	public ArrayList<String> stringList_get( String key )
	{
		ArrayList<String> v = stringLists.get( key );
		// Both cases return a fresh list; a missing key gives an empty one and editing the result
		// never changes the stored list.
		return v == null ? new ArrayList<String>() : new ArrayList<String>( v );
	}
	/**
	 * The list is copied, so later changes to the caller's list are not saved; a null list throws
	 * NullPointerException.
	 */
	public void stringList_put( String key, ArrayList<String> value ){ stringLists.put( key, new ArrayList<String>( value ) ); }

	//--------------------------------------------------------------------------
	// the sub-tree of that key, made when missing
	//--------------------------------------------------------------------------
	public ParameterTree ParameterTree_get( String key )
	{
		// Asking for a sub-tree adds it, so even an unused sub-tree is written as a "T"/"E" pair
		// on the next save.
		ParameterTree tree = trees.get( key );
		if( tree == null )
		{
			tree = new ParameterTree();
			trees.put( key, tree );
		}
		return tree;
	}

	//--------------------------------------------------------------------------
	public void clear()
	{
		// Sub-trees are dropped from the map; references held elsewhere to them are no longer part
		// of this tree.
		doubles.clear(); ints.clear(); longs.clear(); bools.clear();
		strings.clear(); stringLists.clear(); trees.clear();
	}

	//--------------------------------------------------------------------------
	// File: a line per value, "type<TAB>key<TAB>value"; a sub-tree is a line
	// "T<TAB>key" and its own lines up to a line "E". Keys and values are
	// escaped so that tabs and line breaks survive.
	//--------------------------------------------------------------------------
	public void save( String path ) throws Exception
	{
		// Missing parent folders are made; FileWriter without append then replaces any existing
		// file.
		File parent = new File( path ).getAbsoluteFile().getParentFile();
		if( parent != null ) parent.mkdirs();
		try( BufferedWriter w = new BufferedWriter( new FileWriter( path ) ) )
		{
			write( w );
		}
	}

	protected void write( BufferedWriter w ) throws Exception
	{
		for( Map.Entry<String, Double> e : doubles.entrySet() ) line( w, "D", e.getKey(), Double.toString( e.getValue() ) );
		for( Map.Entry<String, Integer> e : ints.entrySet() ) line( w, "I", e.getKey(), Integer.toString( e.getValue() ) );
		for( Map.Entry<String, Long> e : longs.entrySet() ) line( w, "L", e.getKey(), Long.toString( e.getValue() ) );
		for( Map.Entry<String, Boolean> e : bools.entrySet() ) line( w, "B", e.getKey(), Boolean.toString( e.getValue() ) );
		for( Map.Entry<String, String> e : strings.entrySet() ) line( w, "S", e.getKey(), e.getValue() );
		for( Map.Entry<String, ArrayList<String>> e : stringLists.entrySet() )
		{
			StringBuilder b = new StringBuilder();
			// Each element is followed by a tab, so ["a", "b"] is written as "A", key, "a", "b"
			// and a trailing empty field; an empty list writes just "A", the key and one tab.
			for( String s : e.getValue() ) b.append( escape( s ) ).append( '\t' );
			w.write( "A\t" + escape( e.getKey() ) + "\t" + b );
			w.newLine();
		}
		for( Map.Entry<String, ParameterTree> e : trees.entrySet() )
		{
			// The sub-tree writes all its lines, its own sub-trees included, between this line and
			// its "E".
			w.write( "T\t" + escape( e.getKey() ) );
			w.newLine();
			e.getValue().write( w );
			// A value line always holds a tab after its type, so no value line can equal "E".
			w.write( "E" );
			w.newLine();
		}
	}

	protected static void line( BufferedWriter w, String type, String key, String value ) throws Exception
	{
		// Both key and value are escaped so that tabs and line breaks inside them cannot split the
		// fields or the line.
		w.write( type + "\t" + escape( key ) + "\t" + escape( value ) );
		w.newLine();
	}

	//--------------------------------------------------------------------------
	// Reads a file that save wrote; the values read are added to the tree.
	//--------------------------------------------------------------------------
	public void read( String path ) throws Exception
	{
		// a settings file not written yet (or a folder) reads as no values
		if( path == null || !new File( path ).isFile() ) return;
		try( BufferedReader r = new BufferedReader( new FileReader( path ) ) )
		{
			// Keys of a type already present are overwritten and other values stay; call clear()
			// first for an exact copy of the file.
			read( r );
		}
	}

	protected void read( BufferedReader r ) throws Exception
	{
		String text;
		while( ( text = r.readLine() ) != null )
		{
			// Ends the current level; in a sub-tree this returns to the caller's loop, and at the
			// top level it stops the whole read.
			if( text.equals( "E" ) ) return;
			// The -1 limit keeps trailing empty fields, so empty values and the trailing tab of
			// "A" lines survive the split.
			String[] f = text.split( "\t", -1 );
			// Lines without a tab, such as blank lines, are skipped.
			if( f.length < 2 ) continue;
			String key = unescape( f[1] );
			String value = f.length > 2 ? unescape( f[2] ) : "";
			switch( f[0] )
			{
				case "D": doubles.put( key, Double.parseDouble( value ) ); break;
				case "I": ints.put( key, Integer.parseInt( value ) ); break;
				case "L": longs.put( key, Long.parseLong( value ) ); break;
				// Any text other than "true" in any letter case reads as false.
				case "B": bools.put( key, Boolean.parseBoolean( value ) ); break;
				case "S": strings.put( key, value ); break;
				case "A":
					ArrayList<String> list = new ArrayList<String>();
					// Only the empty last field, made by the trailing tab, is dropped; empty
					// elements inside the list are kept.
					for( int i = 2; i < f.length; i++ ) if( i < f.length - 1 || !f[i].isEmpty() ) list.add( unescape( f[i] ) );
					stringLists.put( key, list );
					break;
				// The nested read consumes lines from the same reader up to its "E" and merges
				// into any existing sub-tree of that key.
				case "T": ParameterTree_get( key ).read( r ); break;
				// Unknown type letters are ignored, so their lines are skipped.
				default: break;
			}
		}
	}

	protected static String escape( String s )
	{
		// Backslashes are doubled first, so the backslashes added by the later replacements are
		// not doubled again.
		return s.replace( "\\", "\\\\" ).replace( "\t", "\\t" ).replace( "\n", "\\n" ).replace( "\r", "\\r" );
	}

	protected static String unescape( String s )
	{
		StringBuilder b = new StringBuilder();
		for( int i = 0; i < s.length(); i++ )
		{
			char c = s.charAt( i );
			// A lone backslash at the end is kept as it is.
			if( c == '\\' && i + 1 < s.length() )
			{
				char n = s.charAt( ++i );
				// Any other escaped character is taken literally, so a doubled backslash becomes
				// one.
				b.append( n == 't' ? '\t' : n == 'n' ? '\n' : n == 'r' ? '\r' : n );
			}
			else b.append( c );
		}
		return b.toString();
	}

	// --- ensemble workers: the tree as the text of its file, and back (a
	// worker keeps its parameters in a sequence file this way)
	public String toText() throws Exception
	{
		java.io.StringWriter text = new java.io.StringWriter();
		BufferedWriter w = new BufferedWriter( text );
		write( w );
		// Without the flush the BufferedWriter could still hold text and the returned string would
		// be cut short.
		w.flush();
		return text.toString();
	}

	public void fromText( String text ) throws Exception
	{
		// Like read(path), this adds to the current values rather than replacing them.
		read( new BufferedReader( new java.io.StringReader( text ) ) );
	}
}
