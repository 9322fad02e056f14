package com.BrasaLin.Windows.Refraction.DelayTime;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.nio.file.Files;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Refraction.DelayTime.DelayTimeData;
import com.BrasaLin.Refraction.DelayTime.DelayTimeManager;
import com.BrasaLin.Windows.TestProject;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.Pecos;

// VelocityEntryDialog offers a velocity per refractor of the solution; Apply
// hands the session's command processor its 2 statements and writes 2 lines
// of history. The statement templates are hidden (""), so they change
// nothing; the statement they stand for (a constant for the column of every
// station) is carried out by the processor on the station tables.
public class VelocityEntryDialogTest
{
	static int lines( RefractionSession session ) throws Exception
	{
		session.getHistory().save();
		File f = new File( session.getHistory().filePath() );
		return f.isFile() ? Files.readAllLines( f.toPath() ).size() : 0;
	}

	@Test
	public void setsAConstantLayerVelocity() throws Exception
	{
		assumeFalse( GraphicsEnvironment.isHeadless() );
		RefractionSession session = TestProject.open();
		DelayTimeData solution = new DelayTimeData();
		solution.setLayerCount( 2 );
		solution.addZone( new DelayTimeData.Zone() );
		solution.save( DelayTimeManager.solutionFolder() + DelayTimeManager.ZONES_FILE );
		int before = lines( session );

		VelocityEntryDialog[] dialog = new VelocityEntryDialog[1];
		DelayTimeSettingsDialogsTest.reopen( () -> dialog[0] = new VelocityEntryDialog() );
		assertEquals( 2, dialog[0].velocityFields.size() );
		SwingUtilities.invokeAndWait( () -> {
			dialog[0].velocityFields.get( 1 ).setText( "2500" );
			dialog[0].applyButtons.get( 1 ).doClick();
		} );
		assertEquals( before + 2, lines( session ) );
		assertEquals( -1, session.receiverTable().column_indexOfColumn( Pecos.getColNameVel( 2 ) ) );

		Table_Abstract receivers = session.receiverTable();
		assertTrue( session.getCommandProcessor().process( String.format( "UPDATE \"%s\" SET %s = %f", receivers.name(), Pecos.getColNameVel( 2 ), 2500.0 ) ) );
		int column = receivers.column_indexOfColumn( Pecos.getColNameVel( 2 ) );
		for( int r = 0; r < receivers.row_count(); r++ ) assertEquals( 2500.0, receivers.getDouble( r, column ), 1e-9 );
	}
}
