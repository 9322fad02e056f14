package com.BrasaLin.Application;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// The program's start in a JVM of its own, under the display: the licence
// server's stand-in refuses, so the licence dialog shows; when it is closed
// the program exits with 2. The JVM runs Start, which starts the program's
// main and, like a user, presses the licence dialog's Close button once the
// dialog shows.
public class StartupTest
{
	@Test
	public void startShowsTheLicenceDialogAndExitsWith2( @TempDir Path home ) throws Exception
	{
		assumeFalse( GraphicsEnvironment.isHeadless() );
		String java = System.getProperty( "java.home" ) + File.separator + "bin" + File.separator + "java";
		Path log = home.resolve( "start.log" );
		ProcessBuilder builder = new ProcessBuilder( java, "-Duser.home=" + home, "-Djava.util.prefs.userRoot=" + home,
				"-cp", System.getProperty( "java.class.path" ), Start.class.getName() );
		builder.redirectErrorStream( true );
		builder.redirectOutput( log.toFile() );
		Process process = builder.start();
		try
		{
			assertTrue( process.waitFor( 120, TimeUnit.SECONDS ), "the start did not end" );
			String output = Files.readString( log );
			assertTrue( output.contains( Start.SHOWN ), output );
			assertEquals( 2, process.exitValue(), output );
		}
		finally
		{
			if( process.isAlive() ) process.destroyForcibly();
		}
	}

	// the program's main, with a watcher that closes the licence dialog
	public static class Start
	{
		static final String SHOWN = "licence dialog shown";

		public static void main( String[] args ) throws Exception
		{
			Thread watcher = new Thread( () -> {
				while( true )
				{
					for( Window w : Window.getWindows() )
					{
						if( !w.isShowing() || UiDriver.find( w, LicenseDialog.class ).isEmpty() ) continue;
						System.out.println( SHOWN );
						SwingUtilities.invokeLater( () -> UiDriver.click( w, "Close" ) );
						return;
					}
					try{ Thread.sleep( 200 ); }
					catch( InterruptedException e ){ return; }
				}
			}, "licence dialog watcher" );
			watcher.setDaemon( true );
			watcher.start();
			StartupArguments.main( args );
		}
	}
}
