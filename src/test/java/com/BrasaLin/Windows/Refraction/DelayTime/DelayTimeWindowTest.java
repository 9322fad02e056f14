package com.BrasaLin.Windows.Refraction.DelayTime;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.TestProject;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Shared.Pecos;

// DelayTimeWindow writes datum + multiplier % of the correction of each
// station trace into DT1 of the receiver table. Its header entry names are
// hidden (""), so the correction and the datum are one entry: a value v
// gives v + 50 % v. A correction beyond 300 ms is skipped, a negative
// result is stored as 0.
public class DelayTimeWindowTest
{
	@Test
	public void appliesTheCorrectionsToTheReceiverTable() throws Exception
	{
		RefractionSession session = TestProject.open();
		Table_Abstract receivers = session.receiverTable();
		int dt = receivers.column_append( Pecos.getColNameDT( 1 ), DataType.Double );
		for( int r = 0; r < receivers.row_count(); r++ ) receivers.putDouble( r, dt, 5.0 );

		DelayTimeWindow window = new DelayTimeWindow();
		window.ensemble.clearTraces( true );
		int entry = window.ensemble.dictionary().addEntry( "", "", DataType.Double );
		double[] values = { 20.0, 400.0, -40.0 };
		for( int i = 0; i < values.length; i++ )
		{
			EnsembleTrace trace = window.ensemble.addTrace();
			trace.A = i + 1;
			trace.header().putDouble( entry, values[i] );
		}
		window.apply();

		assertEquals( 30.0, receivers.getDouble( session.getReceiverIndexMap().get( 1 ), dt ), 1e-9 );
		assertEquals( 5.0, receivers.getDouble( session.getReceiverIndexMap().get( 2 ), dt ), 1e-9 );
		assertEquals( 0.0, receivers.getDouble( session.getReceiverIndexMap().get( 3 ), dt ), 1e-9 );
		assertEquals( 2, window.changeRecorder().count() );
	}
}
