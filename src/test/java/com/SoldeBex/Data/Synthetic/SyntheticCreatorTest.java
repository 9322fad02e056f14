package com.SoldeBex.Data.Synthetic;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;

// The creator's parameter keys and column names come from its hidden string
// table, which is all "": every int parameter is one key, every double
// parameter another, and all table columns are one column named "".
class SyntheticCreatorTest
{
	@Test
	void defaultsGiveDefaultTableSizes()
	{
		SyntheticCreator creator = new SyntheticCreator();
		creator.createGeometry( new ParameterTree() );

		assertEquals( SyntheticCreator.DEFAULT_NUM_SHOTS, creator.shotCount() );
		assertEquals( SyntheticCreator.DEFAULT_NUM_SHOTS, creator.getShotTable().row_count() );
		assertEquals( SyntheticCreator.DEFAULT_NUM_RECEIVERS, creator.getReceiverTable().row_count() );
	}

	@Test
	void oneIntParameterSetsShotAndReceiverCounts()
	{
		ParameterTree params = new ParameterTree();
		params.int_put( "", 6 );
		params.double_put( "", 50.0 );

		SyntheticCreator creator = new SyntheticCreator();
		creator.createGeometry( params );

		Table_Abstract shots = creator.getShotTable();
		Table_Abstract receivers = creator.getReceiverTable();
		assertEquals( 6, creator.shotCount() );
		assertEquals( 6, shots.row_count() );
		assertEquals( 6, receivers.row_count() );
		assertEquals( 1, shots.column_count() );
		assertEquals( "", shots.column_name( 0 ) );
		assertEquals( 1, receivers.column_count() );
		assertEquals( "", receivers.column_name( 0 ) );
	}
}
