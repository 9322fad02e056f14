package com.BrasaLin.Action.Refraction.HybridGliDt;

import java.io.File;

import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Refraction.RefractionSession;
import com.SoldeBex.Data.History;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.IProgressMonitor;

//------------------------------------------------------------------------------
// Makes a hybrid GLI / delay-time model of the open project: a folder in
// the project folder named by the job's string parameter (the model's
// name), holding the job's parameters in PARAMETER_FILE. An existing
// folder of that name is left alone and the job fails.
//------------------------------------------------------------------------------
public class HybridGliDtAction extends ActionBase
{
	public static final String PARAMETER_FILE = "model.parameters";

	public HybridGliDtAction()
	{
		modifiesProject = true;
	}

	@Override
	public boolean execute( IProgressMonitor monitor )
	{
		try
		{
			RefractionSession session = RefractionSession.getInstance();
			if( !session.isOpen() ) throw new Exception( "no project open" );
			String name = "";
			for( String key : parameters.string_keyList() ) if( !parameters.string_get( key ).isEmpty() ) name = parameters.string_get( key );
			if( name.trim().isEmpty() ) throw new Exception( "no model name" );
			File folder = new File( session.getProjectDirectory(), name.trim() );
			if( folder.exists() ) throw new Exception( "exists: " + folder );
			if( !folder.mkdirs() ) throw new Exception( "cannot make " + folder );
			parameters.save( new File( folder, PARAMETER_FILE ).getPath() );
			History history = session.getHistory();
			if( history != null )
			{
				history.addWithTime( title + " " + folder.getName() );
				history.save();
			}
			return true;
		}
		catch( Exception e )
		{
			ExceptionMonitor.add( e );
			errorMessage = e.getMessage();
			failed = true;
			return false;
		}
	}
}
