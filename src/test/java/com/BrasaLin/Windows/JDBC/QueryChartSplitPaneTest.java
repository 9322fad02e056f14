package com.BrasaLin.Windows.JDBC;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

import com.BrasaLin.Windows.TestProject;

// The query chart on the project's database: three tracks, each cleared and
// given its series on Run. The chart's SQL, its table and column names are
// hidden strings (""): the field lists stay empty, and each track's series
// query fails after the blank paintable that starts it, so no series is plotted.
public class QueryChartSplitPaneTest
{
	@Test
	public void runsItsSeriesQueriesIntoTheTracks() throws Exception
	{
		TestProject.open();
		QueryChartSplitPane pane = new QueryChartSplitPane();
		assertEquals( 0, pane.fieldCombo.getItemCount() );
		pane.runButton.doClick();
		for( int track = 0; track < 3; track++ )
		{
			assertEquals( 1, pane.chartPanel.getTrack( track ).getPaintables().size() );
			assertNull( pane.rows.get( track ).redSeries );
			assertNull( pane.rows.get( track ).blueSeries );
		}
	}
}
