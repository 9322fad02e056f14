package com.BrasaLin.Windows.Refraction.FWI;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.PrintWriter;

import org.junit.jupiter.api.Test;

import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Refraction.FWI.FwiModel;
import com.BrasaLin.Refraction.Tomography.VelocityVolume;
import com.BrasaLin.Windows.TestProject;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;

// The FWI panel lists a result model of the project, shows its sizes, and
// exports the vertical time through it (plus the receiver delays) as a
// column of the shot and receiver tables. The columns the panel reads
// (station id, x, y, elevation, datum) are named by hidden strings, so
// they are all the one column named "" (here 5 everywhere).
public class FwiSettingsPanelTest
{
	@Test
	public void listsAResultAndExportsAColumn() throws Exception
	{
		RefractionSession session = TestProject.open();
		for( Table_Abstract t : new Table_Abstract[]{ session.shotTable(), session.receiverTable() } )
		{
			int c = t.column_append( "", DataType.Double );
			for( int r = 0; r < t.row_count(); r++ ) t.putDouble( r, c, 5.0 );
		}
		File folder = new File( session.fwiDirectory(), "run1" );
		folder.mkdirs();
		VelocityVolume model = new VelocityVolume( 10, 10, 10, 0.0, 0.0, -200.0, 20.0, 20.0, 25.0 );
		for( int k = 0; k < 10; k++ ) for( int j = 0; j < 10; j++ ) for( int i = 0; i < 10; i++ ) model.set( i, j, k, 2000.0f );
		model.write( new File( folder, FwiModel.MODEL_FILE ).getPath() );
		try( PrintWriter out = new PrintWriter( new File( folder, FwiModel.RECEIVERS_FILE ) ) ){ out.println( "5 12.5" ); }

		FwiSettingsPanel panel = new FwiSettingsPanel();
		assertEquals( "run1", panel.projectList.getSelectedString() );
		assertEquals( "run1", session.fwiModel().name() );
		assertEquals( "10", panel.nxLabel.getText() );
		assertEquals( "10", panel.nzLabel.getText() );
		assertEquals( "1", panel.memoryLabel.getText() );

		// a result made since is listed once the list is refreshed
		new File( session.fwiDirectory(), "run2" ).mkdirs();
		panel.actionPerformed( new ActionEvent( panel.refreshButton, ActionEvent.ACTION_PERFORMED, "" ) );
		assertEquals( 2, panel.projectList.getItemCount() );

		// from the elevation 5 - 5 down to -100: 100 m at 2000 m/s
		panel.outputNameField.setText( "fwi" );
		panel.minRangeField.setText( "-100" );
		panel.exportResults();
		for( Table_Abstract t : new Table_Abstract[]{ session.shotTable(), session.receiverTable() } )
		{
			int c = t.column_indexOfColumn( "fwi" );
			double expected = t == session.receiverTable() ? 62.5 : 50.0;
			for( int r = 0; r < t.row_count(); r++ ) assertEquals( expected, t.getDouble( r, c ), 1e-6 );
		}
	}
}
