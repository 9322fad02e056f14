package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Refraction.DelayTime.DelayTimeManager;
import com.BrasaLin.Refraction.DelayTime.DelayTimeResult;

//------------------------------------------------------------------------------
// A named delay-time model of the open project: the delay-time solution at
// the stations as a layered model (DelayTimeResult), its layers as curves
// with parameter nodes, and the settings the model wizard gave it. A model is
// made from the solution in the station tables, edited node by node (a layer
// velocity, the elevation of a layer's top), and kept as a text file in the
// project's DelayTime/Models folder:
//     name <name>
//     setting <key> <value>
//     layers <count>
//     station S|R <id> <x> <y> then per layer <velocity> <delay> <elevation>
//------------------------------------------------------------------------------
public class DelayModel
{
	public static final String FOLDER = "Models";
	public static final String EXTENSION = ".txt";
	/** set while the model is the one a window shows and edits: its changes are announced */
	public static final int FLAG_SHOWN = 0;
	public static final int FLAG_COUNT = 4;

	protected String name = "";
	protected DelayTimeResult result = new DelayTimeResult( 1 );
	protected final ArrayList<ModelCurve> curves = new ArrayList<ModelCurve>();
	protected final TreeMap<String, String> settings = new TreeMap<String, String>();
	protected final boolean[] flags = new boolean[FLAG_COUNT];
	protected final ArrayList<ModelChangeListener> listeners = new ArrayList<ModelChangeListener>();

	/** an empty model (no name, no stations) */
	public DelayModel()
	{
		buildCurves();
	}

	//--------------------------------------------------------------------------
	// the model of that name; a new one (saved at once) from the delay-time
	// solution in the station tables when there is none
	//--------------------------------------------------------------------------
	public DelayModel( String name )
	{
		this.name = name == null ? "" : name.trim();
		try
		{
			if( exists( this.name ) ) load( path( this.name ) );
			else
			{
				RefractionSession session = RefractionSession.getInstance();
				result = DelayTimeResult.fromTables( session.shotTable(), session.receiverTable() );
				if( this.name.length() > 0 ) save( this.name, true );
			}
		}
		catch( Exception e )
		{
			ExceptionMonitor.add( e );
		}
		buildCurves();
	}

	//--------------------------------------------------------------------------
	// the models of the open project
	//--------------------------------------------------------------------------
	public static String folder()
	{
		RefractionSession session = RefractionSession.getInstance();
		if( !session.isOpen() ) return null;
		File folder = new File( session.directory( DelayTimeManager.MODEL_FOLDER ), FOLDER );
		folder.mkdirs();
		return folder.getPath() + File.separator;
	}

	public static String path( String name )
	{
		String folder = folder();
		return folder == null ? null : folder + name + EXTENSION;
	}

	public static boolean exists( String name )
	{
		if( name == null || name.trim().isEmpty() ) return false;
		String path = path( name.trim() );
		return path != null && new File( path ).isFile();
	}

	public static ArrayList<String> listModelNames()
	{
		ArrayList<String> names = new ArrayList<String>();
		String folder = folder();
		File[] files = folder == null ? null : new File( folder ).listFiles();
		if( files == null ) return names;
		for( File f : files )
		{
			String n = f.getName();
			if( f.isFile() && n.endsWith( EXTENSION ) && n.length() > EXTENSION.length() ) names.add( n.substring( 0, n.length() - EXTENSION.length() ) );
		}
		Collections.sort( names );
		return names;
	}

	//--------------------------------------------------------------------------
	public String getName(){ return name; }
	public DelayTimeResult getResult(){ return result; }
	public int getLayerCount(){ return result.layerCount(); }
	public ArrayList<ModelCurve> getCurves(){ return curves; }
	public ModelCurve getCurve( int layer ){ return layer >= 0 && layer < curves.size() ? curves.get( layer ) : null; }

	public String getSetting( String key, String fallback ){ String v = settings.get( key ); return v == null ? fallback : v; }
	public void setSetting( String key, String value ){ settings.put( key, value == null ? "" : value ); }
	public Map<String, String> getSettings(){ return settings; }

	public void setFlag( int index, boolean value ){ if( index >= 0 && index < FLAG_COUNT ) flags[index] = value; }
	public boolean getFlag( int index ){ return index >= 0 && index < FLAG_COUNT && flags[index]; }

	public void addChangeListener( ModelChangeListener listener )
	{
		if( listener != null && !listeners.contains( listener ) ) listeners.add( listener );
	}

	/** no window shows the model any more */
	public void dispose()
	{
		listeners.clear();
		flags[FLAG_SHOWN] = false;
	}

	protected void buildCurves()
	{
		curves.clear();
		for( int n = 0; n < result.layerCount(); n++ ) curves.add( new ModelCurve( this, n, result.layerCount() ) );
	}

	protected void changed( String label )
	{
		if( !flags[FLAG_SHOWN] ) return;
		for( ModelChangeListener l : new ArrayList<ModelChangeListener>( listeners ) ) l.expandAllRows( this, label );
	}

	//--------------------------------------------------------------------------
	// the stations take the values of the result (an edit of the node's
	// parameter to the value); the change is announced
	//--------------------------------------------------------------------------
	public void updateNode( DelayTimeResult edited, ModelCurve curve, ModelNode node, double value )
	{
		if( edited != null ) result = edited;
		else if( node != null && node.getParameterType() == ParameterType.Velocity ) result.setVelocity( node.getLayer(), value );
		else if( node != null && node.getParameterType() == ParameterType.Elevation ) result.setElevation( node.getLayer(), value );
		if( result.layerCount() != curves.size() ) buildCurves();
		changed( ( curve != null ? curve.toString() : "" ) + ( node != null ? " " + node.getParameterType().Description : "" ) );
	}

	//--------------------------------------------------------------------------
	// renames the model from oldName (its file goes) to newName; when the
	// model is not called oldName it is saved under newName as well
	//--------------------------------------------------------------------------
	public void setNames( String oldName, String newName )
	{
		try
		{
			if( newName == null || newName.trim().isEmpty() ) return;
			String target = newName.trim();
			boolean rename = oldName != null && oldName.equals( name ) && !oldName.equals( target );
			name = target;
			if( !save( name, true ) ) rename = false;
			if( rename && exists( oldName ) ) new File( path( oldName ) ).delete();
			changed( name );
		}
		catch( Exception e )
		{
			ExceptionMonitor.add( e );
		}
	}

	//--------------------------------------------------------------------------
	// writes the model file under the name; false when it exists and may not
	// be overwritten, or when no project is open
	//--------------------------------------------------------------------------
	public boolean save( String fileName, boolean overwrite )
	{
		try
		{
			if( fileName == null || fileName.trim().isEmpty() ) return false;
			String p = path( fileName.trim() );
			if( p == null || ( !overwrite && new File( p ).exists() ) ) return false;
			PrintWriter out = new PrintWriter( p );
			try
			{
				out.println( "name " + fileName.trim() );
				for( Map.Entry<String, String> e : settings.entrySet() ) out.println( "setting " + e.getKey() + " " + e.getValue() );
				out.println( "layers " + result.layerCount() );
				for( DelayTimeResult.Station s : result.stations() ) out.println( "station " + DelayTimeResult.format( s ) );
			}
			finally
			{
				out.close();
			}
			return true;
		}
		catch( Exception e )
		{
			ExceptionMonitor.add( e );
			return false;
		}
	}

	protected void load( String filePath ) throws Exception
	{
		BufferedReader in = new BufferedReader( new FileReader( filePath ) );
		try
		{
			settings.clear();
			result = new DelayTimeResult( 1 );
			for( String line = in.readLine(); line != null; line = in.readLine() )
			{
				String[] w = line.trim().split( "\\s+" );
				if( w.length < 2 ) continue;
				if( w[0].equals( "setting" ) ) settings.put( w[1], w.length > 2 ? line.trim().substring( line.trim().indexOf( w[1] ) + w[1].length() ).trim() : "" );
				else if( w[0].equals( "layers" ) ) result = new DelayTimeResult( Integer.parseInt( w[1] ) );
				else if( w[0].equals( "station" ) ) result.parse( w, 1 );
			}
		}
		finally
		{
			in.close();
		}
	}

	@Override
	public String toString()
	{
		return name.isEmpty() ? "(no model)" : name;
	}
}
