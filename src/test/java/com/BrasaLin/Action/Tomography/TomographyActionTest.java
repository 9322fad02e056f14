package com.BrasaLin.Action.Tomography;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.BrasaLin.Action.TestProjects;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Refraction.Tomography.TomographyModel;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Map.HashMap_Integers;

// A ray batch's residual sums per shot and receiver row in the last
// iteration. With the hidden names a station's x, y, elevation and hole
// depth are all its one column "": station v stands at (v, v, v) and its
// shot point at elevation 0. Near pairs (under 5 cells apart) take the
// straight ray, whose time is what the residual is measured from.
public class TomographyActionTest
{
	@Test
	public void rayBatchSumsTheResidualsOfEachStation( @TempDir Path root ) throws Exception
	{
		Table_Memory stations = TestProjects.table( "", new String[]{ "" }, new DataType[]{ DataType.Double } );
		TestProjects.addRow( stations, 0 );
		TestProjects.addRow( stations, 100 );
		Table_Memory traces = TestProjects.table( "", new String[]{ "" }, new DataType[]{ DataType.Int } );
		File project = TestProjects.project( root.toFile(), "p", stations, traces );
		RefractionSession.getInstance().open( project.getPath() );

		TomographyModel model = new TomographyModel( -50, -50, 150, 50, 50, 8, 8, 8, 2000.0 );
		TomographyAction action = new TomographyAction();
		TomographyAction.RayBatch first = action.new RayBatch( 0, model, 10 );
		TomographyAction.RayBatch second = action.new RayBatch( 1, model, 10 );
		// shot row 0 at (0, 0, 0) to receiver row 1 at (100, 100, 100): 173.2 m, 86.60 ms
		first.addSample( 86.6025f + 10.0f, 0, 1, 1L );
		// shot row 1 (shot point at (100, 100, 0)) to receiver row 0: 141.4 m, 70.71 ms
		second.addSample( 70.7107f + 5.0f, 1, 0, 2L );
		first.solve();
		second.solve();
		assertEquals( -10.0, first.shotSums.get( 0 ).sum, 0.01 );
		assertEquals( -10.0, first.receiverSums.get( 1 ).sum, 0.01 );
		assertEquals( -5.0, second.shotSums.get( 1 ).sum, 0.01 );
		assertEquals( 10.0, first.meanResidual, 0.01 );

		HashMap_Integers<TomographyModel.Residual> shots = new HashMap_Integers<TomographyModel.Residual>();
		first.mergeInto( shots, first.shotSums );
		first.mergeInto( shots, second.shotSums );
		HashMap_Integers<TomographyModel.Residual> byStation = action.averageEntries( RefractionSession.getInstance().shotTable(), "", shots );
		assertEquals( 2, byStation.getValues().size() );
		assertEquals( -5.0, byStation.get( 100 ).sum, 0.01 );
		assertEquals( 5.0, byStation.get( 100 ).mean, 0.01 );
		assertEquals( 1, byStation.get( 0 ).count );
		RefractionSession.getInstance().closeProject();
	}
}
