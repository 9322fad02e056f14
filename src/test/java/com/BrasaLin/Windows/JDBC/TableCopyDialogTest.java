package com.BrasaLin.Windows.JDBC;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.util.ArrayList;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.TestProject;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.SharedApplicationData;

// The column copy between two project databases. What runs: the dialog lists
// the projects that have a database and reaches each one's database. Its SQL,
// the tables it copies between and their key columns are hidden strings (""),
// and so are the names of the project's station tables: no columns are listed
// and the copy's query fails, so the target column stays as it was.
public class TableCopyDialogTest
{
	static DatabaseConnection project( String name, double value ) throws Exception
	{
		File folder = new File( SharedApplicationData.staticsProjectPath(), name );
		folder.mkdirs();
		DatabaseConnection db = RefractionSession.getInstance().getConnection( name );
		db.execute( "CREATE TABLE STATIONS (STATIONS_ID INT, ELEVATION DOUBLE)" );
		db.execute( "INSERT INTO STATIONS VALUES (1, " + value + ")" );
		return db;
	}

	@Test
	public void listsTheProjectDatabasesAndLeavesTheTargetWhenTheCopyFails() throws Exception
	{
		assumeFalse( GraphicsEnvironment.isHeadless() );
		RefractionSession session = TestProject.open();
		DatabaseConnection from = project( "fromproject", 12.5 );
		DatabaseConnection to = project( "toproject", 0.0 );

		ArrayList<String> names = session.getTableNames();
		assertTrue( names.contains( "fromproject" ) && names.contains( "toproject" ) && names.contains( session.projectName() ) );
		assertTrue( session.getConnection( "fromproject" ) == from );

		TableCopyDialog[] dialog = new TableCopyDialog[1];
		SwingUtilities.invokeAndWait( () -> {
			dialog[0] = new TableCopyDialog( "toproject" );
			dialog[0].sourceTableCombo.setSelectedItem( "fromproject" );
			dialog[0].targetTableCombo.setSelectedItem( "toproject" );
			dialog[0].refreshSourceColumns();
			dialog[0].refreshTargetColumns();
			dialog[0].copyTableData( "" );
		} );
		try
		{
			assertEquals( names.size(), dialog[0].sourceTableCombo.getItemCount() );
			assertEquals( 0, dialog[0].sourceColumnCombo.getItemCount() );
			Table_Abstract target = to.queryTable( "STATIONS", "SELECT ELEVATION FROM STATIONS", 10 );
			assertEquals( 0.0, target.getDouble( 0, 0 ), 0.0 );
		}
		finally
		{
			SwingUtilities.invokeAndWait( () -> dialog[0].dispose() );
		}
	}
}
