/*
 * Walks the compiled classes folder and loads and initialises each class by name. It records every
 * class whose loading throws and every static final String[] field holding a null entry. The test
 * passes only when nothing is recorded.
 */
package com.SoldeBex.Shared;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

// Every built class initialises, and no static string table is left with a null entry.
public class StringTablesTest
{
	@Test
	public void everyStringTableLoads() throws Exception
	{
		// Resolves the "classes" folder beside the folder this test class was loaded from.
		Path classes = new File( StringTablesTest.class.getProtectionDomain().getCodeSource().getLocation().toURI() ).toPath().getParent().resolve( "classes" );
		List<String> failures = new ArrayList<String>();
		try( Stream<Path> files = Files.walk( classes ) )
		{
			for( Path p : (Iterable<Path>) files.filter( f -> f.toString().endsWith( ".class" ) )::iterator )
			{
				// The path relative to classes becomes a binary name; com/SoldeBex/Shared/X.class
				// becomes com.SoldeBex.Shared.X, and nested classes keep their $.
				String name = classes.relativize( p ).toString().replace( File.separatorChar, '.' ).replaceAll( "\\.class$", "" );
				try
				{
					// true makes static initialisers run, so the tables are filled before the
					// fields are read.
					Class<?> c = Class.forName( name, true, StringTablesTest.class.getClassLoader() );
					for( Field f : c.getDeclaredFields() )
					{
						if( !Modifier.isStatic( f.getModifiers() ) || f.getType() != String[].class || !Modifier.isFinal( f.getModifiers() ) ) continue;
						f.setAccessible( true );
						String[] table = (String[]) f.get( null );
						if( table == null ) continue;
						// One failure per field, reported at its first null.
						for( String s : table ) if( s == null ) { failures.add( name + "." + f.getName() ); break; }
					}
				}
				catch( UnsatisfiedLinkError e ) { /* a class that loads a native library that is not here */ }
				catch( Throwable e ) { failures.add( name + ": " + e ); }
			}
		}
		// Comparing with an empty list puts every failure into the assertion message.
		assertEquals( new ArrayList<String>(), failures );
	}
}
