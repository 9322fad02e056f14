/*
 * Builds a plain-text report on the open project's delay-time solution and shows it in a read-only
 * monospaced text area. The report covers the run settings, one line per zone, and the files of
 * the solution folder. The constructor registers with the shared Messenger and fills the text
 * once. After that, each ColumnsModified message rebuilds the text through refresh, which calls
 * the static describe. describe reads the RefractionSession and DelayTimeManager singletons; when
 * no project is open, it stops after the version line.
 */
package com.BrasaLin.Windows.Refraction.DelayTime;

import java.awt.BorderLayout;
import java.awt.Font;
import java.io.File;
import java.util.Date;
import java.util.Locale;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Shared.Pecos;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Refraction.DelayTime.DelayTimeData;
import com.BrasaLin.Refraction.DelayTime.DelayTimeManager;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationFrame2;

//------------------------------------------------------------------------------
// About the delay-time solution of the open project: the program version, the
// settings a run uses, the solution's refractors, zones and layer velocities,
// and the files of its folder with their times.
//------------------------------------------------------------------------------
@SuppressWarnings("serial")
public class AboutWindow extends JPanel implements ApplicationFrame2, Messenger.Listener
{
	/**
	 * The only holder of the report; getText returns what it shows, so callers can copy the report
	 * without building it again.
	 */
	protected final JTextArea textArea = new JTextArea();

	public AboutWindow()
	{
		super( new BorderLayout() );
		// Any failure goes to ExceptionMonitor instead of being thrown, so the panel is still
		// created, possibly with an empty text.
		try
		{
			textArea.setEditable( false );
			textArea.setFont( new Font( Font.MONOSPACED, Font.PLAIN, 12 ) );
			add( new JScrollPane( textArea ), BorderLayout.CENTER );
			Messenger.singleton().addListener( this );
			refresh();
		}
		catch( Exception e )
		{
			ExceptionMonitor.add( e );
		}
	}

	@Override
	public String getTitle(){ return "About the delay-time solution"; }

	public String getText(){ return textArea.getText(); }

	public void refresh()
	{
		try
		{
			textArea.setText( describe() );
			// Moves the caret to the start so the scroll view shows the top of the new report
			// rather than where the caret was left.
			textArea.setCaretPosition( 0 );
		}
		catch( Exception e )
		{
			ExceptionMonitor.add( e );
		}
	}

	public static String describe()
	{
		StringBuilder b = new StringBuilder();
		b.append( "Delay-time statics, version " ).append( Pecos.E ).append( '\n' );
		RefractionSession session = RefractionSession.getInstance();
		// With no open project, the report is only the version line plus this note, and the
		// manager is never asked.
		if( !session.isOpen() ) return b.append( "No project is open.\n" ).toString();
		DelayTimeManager manager = DelayTimeManager.getInstance();
		b.append( "Project: " ).append( session.getProjectPath() ).append( "\n\n" );
		b.append( "Run settings\n" );
		b.append( "  delay mode: " ).append( session.getDelayMode().Description ).append( '\n' );
		b.append( "  reference: " ).append( session.getReferenceType().Description ).append( ", " ).append( session.getReferenceValue() ).append( '\n' );
		b.append( "  pick column: " ).append( session.getPickNumber() ).append( '\n' );
		// An infinite factor means no pick is rejected and prints "none"; a factor of 3.0 prints
		// "3.0 spreads".
		b.append( "  pick rejection: " ).append( Double.isInfinite( manager.rejectFactor ) ? "none" : manager.rejectFactor + " spreads" )
				.append( ", anisotropic refractors: " ).append( manager.anisotropy ? "yes" : "no" ).append( "\n\n" );
		DelayTimeData data = manager.getCurrent();
		b.append( "Solution\n" );
		b.append( "  refractors: " ).append( data.getLayerCount() ).append( ", zones: " ).append( data.getCount() ).append( '\n' );
		for( int z = 0; z < data.getCount(); z++ )
		{
			b.append( "  zone " ).append( z + 1 ).append( ": velocities" );
			// Locale.ROOT keeps a dot as the decimal mark whatever the user's locale, so 1523.46
			// prints as " 1523.5".
			for( double v : data.zone( z ).velocities ) b.append( String.format( Locale.ROOT, " %.1f", v ) );
			b.append( ", crossovers" );
			for( double c : data.zone( z ).crossovers ) b.append( String.format( Locale.ROOT, " %.1f", c ) );
			b.append( '\n' );
		}
		File folder = new File( session.getProjectPath(), DelayTimeManager.MODEL_FOLDER + File.separator + DelayTimeManager.SOLUTION_FOLDER );
		// listFiles returns null when the folder is missing or cannot be read; then only the
		// heading line is printed.
		File[] files = folder.listFiles();
		b.append( "\nFiles of " ).append( folder.getPath() ).append( '\n' );
		if( files != null )
		{
			// File sorts by pathname, so the listing comes in name order.
			java.util.Arrays.sort( files );
			// The name is left-aligned in 30 columns, the size in bytes right-aligned in 10, then
			// the modification time. %n ends the line with the platform separator, unlike the '\n'
			// used above.
			for( File f : files ) b.append( String.format( Locale.ROOT, "  %-30s %10d  %s%n", f.getName(), f.length(), new Date( f.lastModified() ) ) );
		}
		return b.toString();
	}

	@Override
	public void handleMessenger( Messenger.Message message, Object sender, Object data )
	{
		// Only ColumnsModified rebuilds the report; every other message is ignored.
		if( message == Messenger.Message.ColumnsModified ) refresh();
	}
}
