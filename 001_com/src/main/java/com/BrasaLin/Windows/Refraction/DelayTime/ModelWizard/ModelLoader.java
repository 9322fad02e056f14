package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import com.SoldeBex.Shared.ExceptionMonitor;

//------------------------------------------------------------------------------
// Brings a delay-time model file (as DelayModel writes it, e.g. of another
// project) into the open project's models: the file is copied into the
// models folder under its own name, and the model is read.
//------------------------------------------------------------------------------
public class ModelLoader
{
	protected DelayModel model = null;
	protected String message = "";

	/** owner: the window that asks (may be null); path: the model file */
	public ModelLoader( Object owner, String path )
	{
		try
		{
			File file = path == null ? null : new File( path );
			if( file == null || !file.isFile() || !file.getName().endsWith( DelayModel.EXTENSION ) )
			{
				message = "no model file: " + path;
				return;
			}
			String name = file.getName().substring( 0, file.getName().length() - DelayModel.EXTENSION.length() );
			String target = DelayModel.path( name );
			if( target == null )
			{
				message = "no project is open";
				return;
			}
			if( !new File( target ).getCanonicalPath().equals( file.getCanonicalPath() ) )
				Files.copy( file.toPath(), new File( target ).toPath(), StandardCopyOption.REPLACE_EXISTING );
			model = new DelayModel( name );
		}
		catch( Exception e )
		{
			message = String.valueOf( e.getMessage() );
			ExceptionMonitor.add( e );
		}
	}

	public boolean isLoaded(){ return model != null; }
	public DelayModel getModel(){ return model; }
	public String getMessage(){ return message; }
}
