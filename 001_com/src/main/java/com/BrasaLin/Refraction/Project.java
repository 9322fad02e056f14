package com.BrasaLin.Refraction;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge_Wrapper;

//------------------------------------------------------------------------------
// The open project as the 002 part names it: the session under its other
// member names.
//------------------------------------------------------------------------------
public interface Project
{
	public static Project instance(){ return RefractionSession.getInstance(); }
	public static Project getInstance(){ return RefractionSession.getInstance(); }
	public static Project current(){ return RefractionSession.getInstance(); }
	public static Project getCurrent(){ return RefractionSession.getInstance(); }
	public static Project active(){ return RefractionSession.getInstance(); }
	public static Project getOpenProject(){ return RefractionSession.getInstance(); }
	public static Project[] getStateHolder(){ return RefractionSession.getInstances(); }

	public void open( String nameOrPath ) throws Exception;
	public String projectPath();
	public Table_Abstract shotTable();
	public Table_Abstract receiverTable();
	public TraceTable_Huge_Wrapper traceData();
	public boolean units_feet();

	// --- Echos
	public static void setStatusText( String text ){ RefractionSession.setStatusText( text ); }

	// --- actions
	public Table_Abstract getShotTable();
	public void ensemble_Shot( com.SoldeBex.Ensemble.Ensemble ensemble, int shot, boolean withData );

	// the program's window that is active, null when none is
	public static java.awt.Frame activeFrame()
	{
		for( java.awt.Frame f : java.awt.Frame.getFrames() ) if( f.isActive() ) return f;
		return null;
	}

	// --- ensemble workers
	public RefractionSession.EnsembleProcessor engines();
	public static void refresh(){ RefractionSession.refresh(); }
	public static void report( String text ){ RefractionSession.report( text ); }

	// --- picking
	public TraceTable_Huge_Wrapper traceSource();
	public void ensemble_Indices( com.SoldeBex.Ensemble.Ensemble ensemble, long[] rows, int count, boolean withData );

	// --- refraction windows: the column mapping and interpolation dialogs
	public boolean isAvailable( String key );
	public com.BrasaLin.JDBC.DatabaseAccess getDatabaseAccess();
	public com.BrasaLin.Windows.Java2D.Paintables.PolygonPaintable polygon();
	public com.BrasaLin.Math.Interpolator interpolator();
	public static void reportError( String text ){ RefractionSession.reportMissing( text ); }

	// --- stacking view: the samples of a trace, header values saved to the trace table
	public int getSampleCount();
	public void saveEnsemble( com.SoldeBex.Ensemble.Ensemble ensemble, boolean addColumns, boolean broadcast );

	// --- delay-time windows: the rows of the station tables by station id
	public com.SoldeBex.Map.HashMap_Integer shotStationRows();
	public com.SoldeBex.Map.HashMap_Integer receiverStationRows();
	// --- start-up: the folder the project folder stands in
	public String getDataDirectory();
}
