package com.BrasaLin.Windows.Refraction.Picking;

import java.io.File;
import java.nio.file.Files;

import com.BrasaLin.Action.TestProjects;
import com.BrasaLin.Refraction.RefractionSession;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Shared.SharedApplicationData;

// A project of two shots of three channels opened in the session, for the
// picking tests. The hidden strings are "" at run time, so the station and
// trace columns the picking code looks up by name are the one column "":
// it is the station id (shots and receivers share the station table, see
// TestProjects), the shot and the receiver id of a trace at once. The
// trace table also has CHANNEL, SOURCE (picks 10 * channel + shot) and the
// empty pick column PICK1. It lies in the statics projects folder.
public class PickingProject
{
	public static final String PICKS = "PICK1";
	public static final String SOURCE = "SOURCE";

	public static RefractionSession open() throws Exception
	{
		File home = Files.createTempDirectory( "home" ).toFile();
		SharedApplicationData.singleton().setHomePath( home.getPath() );
		File root = new File( SharedApplicationData.staticsProjectPath() );

		Table_Memory stations = TestProjects.table( "", new String[]{ "", "X", "Y" }, new DataType[]{ DataType.Int, DataType.Double, DataType.Double } );
		for( int id = 1; id <= 3; id++ ) TestProjects.addRow( stations, id, 100.0 * id, 0.0 );
		Table_Memory traces = TestProjects.table( "traces", new String[]{ "", "CHANNEL", SOURCE, PICKS },
				new DataType[]{ DataType.Int, DataType.Int, DataType.Float, DataType.Float } );
		for( int shot = 1; shot <= 2; shot++ )
			for( int channel = 1; channel <= 3; channel++ ) TestProjects.addRow( traces, shot, channel, 10 * channel + shot, -9999 );
		File project = TestProjects.project( root, "p", stations, traces );

		RefractionSession session = RefractionSession.getInstance();
		session.open( project.getPath() );
		return session;
	}
}
