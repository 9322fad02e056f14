package com.BrasaLin.Windows.Geometry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.Test;

import com.BrasaLin.Geometry.GeometryIndex;
import com.BrasaLin.Geometry.GeometryModel;
import com.BrasaLin.Windows.ASCII.AsciiFieldSet;
import com.BrasaLin.Windows.ASCII.ColumnMapping;
import com.SoldeBex.Shared.SharedApplicationData;

// The channel widget (over a GeometryIndex) and the field widget (over a
// GeometryModel) keep a field edited in their rows: the geometry opened again
// from its folder has it, and a new widget shows it. Both grids of a widget show
// the mapping of one hidden name (""), the second grid's rows saving last, so the
// field is edited there; the type boxes hold equal hidden names, so a type
// cannot be told apart and is kept as Int.
public class HeaderFieldWidgetsTest
{
	@Test
	public void keepAnEditedField() throws Exception
	{
		GeometryFiles.home();

		GeometryIndex index = new GeometryIndex( "channels" );
		ChannelSettingsWidget channels = new ChannelSettingsWidget( index );
		assertTrue( channels.rightRows.get( 0 ).label.isVisible() );
		channels.rightRows.get( 0 ).valueField.setText( "181" );
		channels.rightRows.get( 0 ).invertBox.setSelected( false );
		channels.rightRows.get( 0 ).flagBox.setSelected( true );
		channels.rightRows.get( 0 ).valueField.postActionEvent();

		ColumnMapping.Entry entry = new GeometryIndex( "channels" ).columnMapping( "" ).entries().get( 0 );
		assertEquals( 181, entry.column );
		assertFalse( entry.inverted );
		assertTrue( entry.flag );
		ChannelSettingsWidget reopened = new ChannelSettingsWidget( new GeometryIndex( "channels" ) );
		assertEquals( "181", reopened.leftRows.get( 0 ).valueField.getText() );

		String path = new File( SharedApplicationData.geometryProjectPath(), "fields" ).getPath();
		AsciiFieldsWidget fields = new AsciiFieldsWidget( new GeometryModel( path ) );
		int shown = fields.secondaryRows.get( 0 ).entry.position;
		fields.secondaryRows.get( 1 ).numberField.setText( "201" );
		fields.secondaryRows.get( 1 ).secondCheck.setSelected( true );
		fields.secondaryRows.get( 1 ).numberField.postActionEvent();

		AsciiFieldSet.AsciiFieldDef field = new GeometryModel( path ).getFieldSet( "" ).getFields().get( 1 );
		assertEquals( 201, field.position );
		assertTrue( field.secondOption );
		assertEquals( shown, new GeometryModel( path ).getFieldSet( "" ).getFields().get( 0 ).position );
		assertEquals( "201", new AsciiFieldsWidget( new GeometryModel( path ) ).primaryRows.get( 1 ).numberField.getText() );
	}
}
