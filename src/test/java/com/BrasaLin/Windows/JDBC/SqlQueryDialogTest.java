package com.BrasaLin.Windows.JDBC;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.GraphicsEnvironment;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.TestProject;
import com.SoldeBex.Data.Table_Abstract;

// The SQL dialog on the project's embedded database, as the SQL menu opens it
// (the shot table's name as the product type): its two statements run on the
// database and the session hears of them. Hidden strings (""): the layout
// constraint of its content is "", so its constructor stops there (caught) and
// the dialog is never shown nor wired to the query text; the SQL words put
// before a statement are "" (the statements run as typed) and every statement
// starts with a forbidden prefix (""), so the run buttons are disabled. The
// dialog's own update and run methods are called here.
public class SqlQueryDialogTest
{
	@Test
	public void runsStatementsOnTheProjectDatabase() throws Exception
	{
		assumeFalse( GraphicsEnvironment.isHeadless() );
		RefractionSession session = TestProject.open();
		SqlQueryDialog[] dialog = new SqlQueryDialog[1];
		SwingUtilities.invokeAndWait( () -> dialog[0] = new SqlQueryDialog( session.shotTable().name(), null, "SQL", session.getDatabase() ) );
		SqlQueryDialog shown = dialog[0];
		try
		{
			assertFalse( shown.isShowing() );
			assertTrue( shown.refractionEnabled );
			SwingUtilities.invokeAndWait( () -> {
				shown.confirmCheckBox.setSelected( false );
				shown.queryText.setText( "CREATE TABLE GEOTEST (ID INT, X DOUBLE)" );
				shown.updateButtonStates();
				shown.runPrimaryQuery();
				shown.queryText.setText( "INSERT INTO GEOTEST VALUES (7, 12.5)" );
				shown.updateButtonStates();
				shown.runSecondaryQuery();
			} );
			assertFalse( shown.primaryRunButton.isEnabled() );
			Table_Abstract rows = session.getDatabase().queryTable( "GEOTEST", "SELECT ID, X FROM GEOTEST", 10 );
			assertEquals( 1, rows.row_count() );
			assertEquals( 7, rows.getInt( 0, 0 ) );
			assertEquals( 12.5, rows.getDouble( 0, 1 ), 0.0 );
			assertTrue( session.isModified() );
		}
		finally
		{
			SwingUtilities.invokeAndWait( () -> shown.dispose() );
		}
	}
}
