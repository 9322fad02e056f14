package com.BrasaLin.Windows.Geometry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import org.junit.jupiter.api.Test;

import com.BrasaLin.Geometry.GeometryIndex;
import com.BrasaLin.Geometry.GeometryRole;
import com.BrasaLin.Windows.ASCII.ColumnMapping;
import com.SoldeBex.Data.DataType;

// ConsistencyPanel colours a row by the check of its field in the mapping: the
// error colour while the source file's mapping reads no field of the row's
// name, the ok colour once it does. The check names are hidden strings (""):
// every row has the name "", the row lookup finds the first row for every
// check, and so only that row is coloured.
public class ConsistencyPanelTest
{
	@Test
	public void coloursItsRowsByTheChecks() throws Exception
	{
		GeometryFiles.home();
		GeometryIndex geometry = new GeometryIndex( "checks" );
		ConsistencyPanel panel = new ConsistencyPanel( geometry );
		assertEquals( 17, panel.rows.size() );
		assertEquals( panel.errorColor, panel.rows.get( 0 ).resultLabel.getBackground() );
		assertNotEquals( panel.errorColor, panel.rows.get( 1 ).resultLabel.getBackground() );
		assertNotEquals( panel.okColor, panel.rows.get( 1 ).resultLabel.getBackground() );

		geometry.columnMapping( GeometryRole.sourceTableName ).entries().add( new ColumnMapping.Entry( "", 12, DataType.Int, true ) );
		panel.runButton.doClick();
		assertEquals( panel.okColor, panel.rows.get( 0 ).resultLabel.getBackground() );
	}
}
