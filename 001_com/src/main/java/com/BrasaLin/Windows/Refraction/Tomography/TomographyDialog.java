package com.BrasaLin.Windows.Refraction.Tomography;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Tools.Tools_Widget;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Refraction.Eikonal2D.EikonalModel;
import com.BrasaLin.Refraction.FWI.FwiModel;
import com.BrasaLin.Refraction.FWI.FwiRun;
import com.BrasaLin.Refraction.GLI.GliHelper;
import com.BrasaLin.Refraction.Tomography.VelocityVolume;
import com.BrasaLin.Refraction.Tomography.InteractiveModel.PickModel;

//------------------------------------------------------------------------------
// The settings and the run of a tomography model (modal). Eikonal3D with
// the interactive picks: the picks of every location of the session's pick
// model are fitted by a layered model (GliHelper.fit, the refractor count
// asked for), and the layered models become a 3-D velocity volume over the
// project (each column the inverse-square-distance mean slowness of the
// location models at its depth) below the surface elevation given; it is
// written as the eikonal model Eikonal/<name> (EikonalModel), which gives
// the eikonal travel times the result panel compares with the picks.
// FWI3D: a full-waveform inversion run into FWI/<name> (FwiRun, a
// stand-in that refuses every run). accepted tells whether a model came
// out; getModel gives it.
//------------------------------------------------------------------------------
public class TomographyDialog extends JDialog implements ActionListener
{
	public enum TomographyType { Eikonal3D, FWI3D }
	public enum InversionKind { InteractivePicks, Linear }

	/** the most nodes a map slice of the volume may have: the cell grows to keep within it */
	public static final int MAXIMUM_MAP_NODES = 250000;

	public boolean accepted = false;
	/** why the last run gave no model */
	public String errorMessage = "";

	protected final TomographyType type;
	protected final InversionKind kind;
	protected Object model = null;

	protected JTextField nameField = new JTextField( "", 16 );
	protected JSpinner refractorSpinner;
	protected JTextField surfaceField = new JTextField( "0", 8 );
	protected JTextField cellField = new JTextField( Double.toString( Pecos.DEFAULT_GRID_SIZE ), 8 );
	protected JTextField depthStepField = new JTextField( "2", 8 );
	protected JSpinner iterationSpinner;
	protected JTextField frequencyField = new JTextField( "10", 8 );
	protected JButton okButton = new JButton( "Run" );
	protected JButton cancelButton = new JButton( "Cancel" );

	public TomographyDialog( TomographyType type, InversionKind kind )
	{
		this.type = type == null ? TomographyType.Eikonal3D : type;
		this.kind = kind == null ? InversionKind.InteractivePicks : kind;
		try
		{
			setTitle( this.type == TomographyType.FWI3D ? "Full-waveform inversion" : "Eikonal model from the picks" );
			setModalityType( ModalityType.APPLICATION_MODAL );
			setDefaultCloseOperation( HIDE_ON_CLOSE );
			refractorSpinner = new JSpinner( new SpinnerNumberModel( Math.max( 1, Math.min( 5, RefractionSession.getInstance().getCount() ) ), 1, 5, 1 ) );
			iterationSpinner = new JSpinner( new SpinnerNumberModel( 20, 1, 1000, 1 ) );

			JPanel fields = new JPanel( new GridLayout( 0, 2, 6, 6 ) );
			fields.add( new JLabel( "Model name" ) );
			fields.add( nameField );
			if( this.type == TomographyType.FWI3D )
			{
				fields.add( new JLabel( "Iterations" ) );
				fields.add( iterationSpinner );
				fields.add( new JLabel( "Highest frequency (Hz)" ) );
				fields.add( frequencyField );
			}
			else
			{
				fields.add( new JLabel( "Refractors" ) );
				fields.add( refractorSpinner );
				fields.add( new JLabel( "Surface elevation" ) );
				fields.add( surfaceField );
				fields.add( new JLabel( "Cell size" ) );
				fields.add( cellField );
				fields.add( new JLabel( "Depth step" ) );
				fields.add( depthStepField );
			}
			JPanel buttons = new JPanel( new FlowLayout( FlowLayout.RIGHT ) );
			buttons.add( okButton );
			buttons.add( cancelButton );
			okButton.addActionListener( this );
			cancelButton.addActionListener( this );
			getContentPane().setLayout( new BorderLayout( 6, 6 ) );
			getContentPane().add( fields, BorderLayout.CENTER );
			getContentPane().add( buttons, BorderLayout.SOUTH );
			pack();
			setLocationRelativeTo( null );
		}
		catch( Exception e )
		{
			ExceptionMonitor.add( e );
		}
	}

	/** the model of the last accepted run: an EikonalModel (Eikonal3D) or an FwiModel (FWI3D) */
	public Object getModel(){ return model; }

	public void showDialog()
	{
		try
		{
			accepted = false;
			setVisible( true );
		}
		catch( Exception e )
		{
			ExceptionMonitor.add( e );
		}
	}

	@Override
	public void actionPerformed( ActionEvent e )
	{
		try
		{
			if( e.getSource() == cancelButton )
			{
				setVisible( false );
				return;
			}
			if( e.getSource() != okButton ) return;
			if( run() )
			{
				setVisible( false );
				return;
			}
			JOptionPane.showMessageDialog( this, errorMessage, getTitle(), JOptionPane.ERROR_MESSAGE );
		}
		catch( Exception ex )
		{
			ExceptionMonitor.add( ex );
		}
	}

	//--------------------------------------------------------------------------
	// runs with the settings of the fields; false (and errorMessage) when no model came out
	//--------------------------------------------------------------------------
	public boolean run()
	{
		accepted = false;
		errorMessage = "";
		try
		{
			RefractionSession session = RefractionSession.getInstance();
			if( !session.isOpen() ) return fail( "No project is open." );
			String name = Tools_Strings.removeCrap( nameField.getText(), true );
			nameField.setText( name );
			if( name.length() < 2 ) return fail( "The model name needs two characters or more." );
			if( type == TomographyType.FWI3D )
			{
				String folder = new File( session.fwiDirectory(), name ).getPath();
				if( new File( folder ).exists() ) return fail( "A result of that name exists: " + folder );
				FwiRun fwi = new FwiRun();
				if( !fwi.run( folder, (Integer) iterationSpinner.getValue(), Tools_Widget.extractDouble( frequencyField, 10.0, 0.1, 1000.0 ) ) ) return fail( fwi.message );
				FwiModel result = new FwiModel( name );
				session.setFwiModel( result );
				model = result;
			}
			else
			{
				String folder = new File( session.directory( EikonalModel.FOLDER ), name ).getPath();
				if( new File( folder ).exists() ) return fail( "A model of that name exists: " + folder );
				EikonalModel result = buildEikonalModel( session.getPickModel(), folder, (Integer) refractorSpinner.getValue(),
						Tools_Widget.extractDouble( surfaceField, 0.0, -100000.0, 100000.0 ),
						Tools_Widget.extractDouble( cellField, Pecos.DEFAULT_GRID_SIZE, 0.01, 100000.0 ),
						Tools_Widget.extractDouble( depthStepField, 2.0, 0.01, 10000.0 ) );
				if( result == null ) return false;
				session.setCurrentModel( result );
				if( session.getHistory() != null )
				{
					session.getHistory().addWithTime( "eikonal model " + name + " from the picks of " + session.getPickModel().locationCount() + " locations" );
					session.getHistory().save();
				}
				model = result;
			}
			accepted = true;
			return true;
		}
		catch( Exception e )
		{
			ExceptionMonitor.add( e );
			return fail( String.valueOf( e.getMessage() ) );
		}
	}

	protected boolean fail( String message )
	{
		errorMessage = message == null ? "" : message;
		return false;
	}

	//==========================================================================
	// the eikonal model from the picks
	//==========================================================================

	// a location's layered model
	protected static class LocationModel
	{
		double x, y;
		GliHelper.Fit fit;

		// the velocity at a depth below the surface
		double velocityAt( double depth )
		{
			double bottom = 0.0;
			for( int k = 0; k < fit.thicknesses.length; k++ )
			{
				bottom += fit.thicknesses[k];
				if( depth < bottom ) return fit.velocities[k];
			}
			return fit.velocities[fit.velocities.length - 1];
		}
	}

	//--------------------------------------------------------------------------
	// Fits the picks of every location with enough of them, builds the
	// volume (surface at the given elevation, the depth step down to one and
	// a half times the deepest refractor, the cell over the stations and the
	// locations), writes it into the folder and reads it back as an
	// EikonalModel. Null (and errorMessage) when no location can be fitted.
	//--------------------------------------------------------------------------
	public EikonalModel buildEikonalModel( PickModel picks, String folder, int refractors, double surface, double cell, double depthStep ) throws Exception
	{
		picks.preparePicks();
		ArrayList<LocationModel> models = new ArrayList<LocationModel>();
		double deepest = 0.0;
		double xmin = Double.MAX_VALUE, xmax = -Double.MAX_VALUE, ymin = Double.MAX_VALUE, ymax = -Double.MAX_VALUE;
		for( int i = 0; i < picks.locationCount(); i++ )
		{
			PickModel.Location l = picks.location( i );
			int n = l.picks.pickCount();
			if( n < 2 * refractors + 1 ) continue;
			double[] x = new double[n], t = new double[n];
			for( int k = 0; k < n; k++ )
			{
				x[k] = Math.abs( l.picks.offset( k ) );
				t[k] = l.picks.time( k );
			}
			GliHelper.Fit fit = GliHelper.fit( x, t, refractors, l.velocity, l.elevation );
			if( fit == null ) continue;
			LocationModel m = new LocationModel();
			m.x = l.x;
			m.y = l.y;
			m.fit = fit;
			models.add( m );
			deepest = Math.max( deepest, fit.depth( fit.thicknesses.length ) );
			xmin = Math.min( xmin, l.x );
			xmax = Math.max( xmax, l.x );
			ymin = Math.min( ymin, l.y );
			ymax = Math.max( ymax, l.y );
		}
		if( models.isEmpty() )
		{
			fail( "No location has the " + ( 2 * refractors + 1 ) + " picks or more that " + refractors + " refractor(s) need." );
			return null;
		}
		RefractionSession session = RefractionSession.getInstance();
		for( Table_Abstract table : new Table_Abstract[]{ session.shotTable(), session.receiverTable() } )
		{
			if( table.column_count() < 3 ) continue;
			for( int r = 0; r < table.row_count(); r++ )
			{
				double x = table.getDouble( r, 1 ), y = table.getDouble( r, 2 );
				if( Double.isNaN( x ) || Double.isNaN( y ) ) continue;
				xmin = Math.min( xmin, x );
				xmax = Math.max( xmax, x );
				ymin = Math.min( ymin, y );
				ymax = Math.max( ymax, y );
			}
		}
		while( (long) nodes( xmin, xmax, cell ) * nodes( ymin, ymax, cell ) > MAXIMUM_MAP_NODES ) cell *= 2.0;
		int nx = nodes( xmin, xmax, cell ), ny = nodes( ymin, ymax, cell );
		double depth = Math.max( 1.5 * deepest, 4.0 * depthStep );
		int nz = 1 + (int) Math.ceil( depth / depthStep );
		double bottom = surface - ( nz - 1 ) * depthStep;
		VelocityVolume volume = new VelocityVolume( nx, ny, nz, xmin - cell, ymin - cell, bottom, cell, cell, depthStep );

		double[] weights = new double[models.size()];
		for( int j = 0; j < ny; j++ )
		{
			for( int i = 0; i < nx; i++ )
			{
				for( int m = 0; m < weights.length; m++ )
				{
					double dx = volume.x( i ) - models.get( m ).x, dy = volume.y( j ) - models.get( m ).y;
					weights[m] = 1.0 / ( dx * dx + dy * dy + cell * cell );
				}
				for( int k = 0; k < nz; k++ )
				{
					double d = surface - volume.z( k );
					double slowness = 0.0, sum = 0.0;
					for( int m = 0; m < weights.length; m++ )
					{
						slowness += weights[m] / models.get( m ).velocityAt( d );
						sum += weights[m];
					}
					volume.set( i, j, k, (float) ( sum / slowness ) );
				}
			}
		}
		File dir = new File( folder );
		if( !dir.isDirectory() && !dir.mkdirs() )
		{
			fail( "Cannot make the folder " + folder );
			return null;
		}
		volume.write( new File( dir, EikonalModel.GRID_FILE ).getPath() );
		EikonalModel result = new EikonalModel( dir.getPath() );
		if( !result.isValid() )
		{
			fail( "The model written to " + folder + " cannot be read back." );
			return null;
		}
		return result;
	}

	// the nodes that cover min .. max with a cell of margin on each side
	protected static int nodes( double min, double max, double cell )
	{
		return 3 + (int) Math.ceil( Math.max( 0.0, max - min ) / cell );
	}
}
