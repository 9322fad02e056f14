/*
 * Shows the trace headers of up to TRACES traces of the first chosen SEG-Y file in a read-only
 * table, one column per dictionary entry after a 1-based trace column. load opens the file through
 * the shared wizard state and rebuilds the table only when the file differs from the one last
 * shown, tracked by shownFile. read is empty, so leaving the page never fails and writes nothing.
 */
package com.BrasaLin.Windows.Refraction.Import.WizardSegy;

import java.awt.BorderLayout;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;

//------------------------------------------------------------------------------
// The trace headers of the first traces of the first SEG-Y file, read with
// the 2-D (SEI2D) dictionary, one row per trace: to check that the files
// hold the shots and stations the import goes by. The page changes no
// setting.
//------------------------------------------------------------------------------
@SuppressWarnings("serial")
public class SegyHeaderPage extends SegyFormPage
{
	/** the traces shown */
	public static final int TRACES = 50;

	protected final SegyWizardState state;
	/**
	 * Cells refuse editing, since the table only displays header values read from the file.
	 */
	protected final DefaultTableModel model = new DefaultTableModel()
	{
		@Override
		public boolean isCellEditable( int row, int column ){ return false; }
	};
	/**
	 * Name of the file whose headers fill the table; null makes the next load read a file again.
	 */
	protected String shownFile = null;

	public SegyHeaderPage( SegyWizardState state )
	{
		super( "" );
		this.state = state;
		JTable table = new JTable( model );
		// With auto-resize off, columns keep their width and the many header columns scroll
		// sideways instead of being squeezed into the view.
		table.setAutoResizeMode( JTable.AUTO_RESIZE_OFF );
		add( new JScrollPane( table ), BorderLayout.CENTER );
	}

	@Override
	protected void load()
	{
		Segy segy = state.firstSegy();
		// With no usable file, rows and columns are emptied and shownFile is reset, so a file
		// chosen later is read when the page is next loaded.
		if( segy == null )
		{
			shownFile = null;
			model.setRowCount( 0 );
			model.setColumnCount( 0 );
			showMessage( "No SEG-Y file chosen", true );
			return;
		}
		// The table is kept when the first file is the one already shown, so coming back to the
		// page does not reread it.
		if( segy.fileName().equals( shownFile ) ) return;
		shownFile = segy.fileName();
		Segy_Dictionary dictionary = new Segy_Dictionary();
		dictionary.addDefaultEntries_SEI2D();
		// The SEI2D dictionary is set before populateEnsemble, so the headers are read into its
		// entries.
		segy.setSegyDictionary( dictionary );
		// At most TRACES traces, so the cast to int cannot overflow: a file of 12 traces gives n =
		// 12, one of 3000 gives 50.
		int n = (int) Math.min( TRACES, segy.traceCount() );
		long[] numbers = new long[n];
		for( int i = 0; i < n; i++ ) numbers[i] = i;
		Ensemble traces = new Ensemble();
		segy.populateEnsemble( traces, numbers, n, true, false );
		EnsembleHeaderDictionary entries = traces.dictionary();
		String[] columns = new String[entries.entryCount() + 1];
		columns[0] = "Trace";
		for( int e = 0; e < entries.entryCount(); e++ ) columns[e + 1] = entries.entryName( e );
		Object[][] rows = new Object[traces.traceCount()][columns.length];
		for( int t = 0; t < traces.traceCount(); t++ )
		{
			// Row t shows trace t (counted from 0), labelled t + 1.
			rows[t][0] = t + 1;
			// Header position e is dictionary entry e, which is also column e + 1.
			for( int e = 0; e < entries.entryCount(); e++ ) rows[t][e + 1] = traces.trace( t ).header().getDouble( e );
		}
		model.setDataVector( rows, columns );
	}

	@Override
	protected void read( boolean apply )
	{
	}
}
