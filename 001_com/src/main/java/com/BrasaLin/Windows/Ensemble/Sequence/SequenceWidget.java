package com.BrasaLin.Windows.Ensemble.Sequence;

import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.BrasaLin.Ensemble.Worker.SequenceXml;

//------------------------------------------------------------------------------
// A window's own sequence, shown by a SequenceView. With a file path it is read
// from that file, and written to it again when its list of workers changes and
// when the widget leaves its window with changes not yet written.
//------------------------------------------------------------------------------
public class SequenceWidget extends SequenceView
{
	protected String filePath = null;
	protected boolean reading = false;

	public SequenceWidget( String title, EnsembleWorker_Sequence.SequenceType type )
	{
		super( new EnsembleWorker_Sequence( type ), title );
	}

	public EnsembleWorker_Sequence getWorker(){ return sequence; }
	public EnsembleWorker_Sequence getSequenceWorker(){ return sequence; }

	//--------------------------------------------------------------------------
	// reads the sequence from the file (when there is one) and keeps it there
	//--------------------------------------------------------------------------
	public void setFilePath( String path )
	{
		filePath = path;
		if( path == null || !Tools_FileSystem.exists_file( path ) ) return;
		reading = true;
		try
		{
			SequenceXml.loadFromFile( sequence, path, true );
		}
		catch( Exception e )
		{
			ExceptionMonitor.add( e );
		}
		reading = false;
		refresh();
	}

	public String getFilePath(){ return filePath; }

	// the list changed: written at once (a worker's settings are written with the next change of the list, or when the widget goes)
	@Override
	public void handleGenericObjectListener( Object source, Object message )
	{
		super.handleGenericObjectListener( source, message );
		if( source == sequence && message == EnsembleWorker_Sequence.MessageType.SequenceModified ) save();
	}

	@Override
	public void removeNotify()
	{
		if( sequence.isDirty() ) save();
		super.removeNotify();
	}

	protected void save()
	{
		if( reading || filePath == null ) return;
		SequenceXml.saveToFile( sequence, filePath );
	}
}
