package com.BrasaLin.Windows.Refraction.DelayTime;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.GraphicsEnvironment;

import org.junit.jupiter.api.Test;

import com.BrasaLin.Windows.TestProject;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Shared.Pecos;

// The import of another project's solution joins its station values into the
// station tables by the stations' keys. The key column names are hidden
// (""), so the three keys are one column; a station the other project lacks
// gets -999999.
public class DelayTimeDialogTest
{
	@Test
	public void joinsTheOtherSolutionByStation() throws Exception
	{
		assumeFalse( GraphicsEnvironment.isHeadless() );
		TestProject.open();
		String vel0 = Pecos.getColNameVel( 0 );
		Table_Memory other = new Table_Memory();
		int key = other.column_append( "", DataType.Int ), value = other.column_append( vel0, DataType.Double );
		for( int s = 1; s <= 2; s++ )
		{
			int r = other.row_increment();
			other.putInt( r, key, s );
			other.putDouble( r, value, 1000.0 + s );
		}
		Table_Memory stations = new Table_Memory();
		stations.setName( "stations" );
		int id = stations.column_append( "", DataType.Int ), velocity = stations.column_append( vel0, DataType.Double );
		for( int s = 1; s <= 3; s++ ) stations.putInt( stations.row_increment(), id, s );

		new DelayTimeDialog( false ).joinColumn( stations, other, vel0 );

		assertEquals( 1001.0, stations.getDouble( 0, velocity ), 1e-9 );
		assertEquals( 1002.0, stations.getDouble( 1, velocity ), 1e-9 );
		assertEquals( -999999.0, stations.getDouble( 2, velocity ), 1e-9 );
	}

	// without a solution in the subfolder, choosing a mode leaves the run button off
	@Test
	public void modeChoiceKeepsRunOffWithoutData() throws Exception
	{
		assumeFalse( GraphicsEnvironment.isHeadless() );
		TestProject.open();
		DelayTimeDialog dialog = new DelayTimeDialog( false );
		dialog.updateStatus();
		assertFalse( dialog.runButton.isEnabled() );
		dialog.firstModeRadio.doClick();
		assertFalse( dialog.runButton.isEnabled() );
	}
}
