/*
 * Shows one layered velocity model as a text summary, a time-against-offset chart and a
 * velocity-against-depth chart. The panel registers with the Messenger singleton. On construction
 * it takes the session's current model if that is a LayeredModel. Every change, including a
 * TomoVNSModelChanged message, passes through setModel. setModel also writes the model back to the
 * session, then rebuilds both chart tracks from scratch and zooms them to their new extents.
 */
package com.BrasaLin.Windows.Refraction.Tomography.VNS;

import java.awt.Color;
import java.util.Locale;

import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationFrame2;
import com.BrasaLin.Windows.Java2D.BasemapCanvas;
import com.BrasaLin.Windows.Java2D.ChartTrack;
import com.BrasaLin.Windows.Java2D.PaintModes;
import com.BrasaLin.Windows.Java2D.Paintables.BlankPaintable;
import com.BrasaLin.Windows.Refraction.Tomography.EikonalPanel;

//------------------------------------------------------------------------------
// The layered model the VNS search found (TomoVNSModelChanged): its layers
// (velocity, thickness, depth of the top), its rms misfit and iterations,
// the picks it was fitted to with the model's first-arrival times (time
// against offset), and its velocity against depth.
//------------------------------------------------------------------------------
public class VnsPanel extends LinearLayoutWidget implements ApplicationFrame2, Messenger.Listener
{
	/**
	 * Null until setModel gets a model; describe then returns "" and both charts hold only their
	 * frame.
	 */
	protected VnsSolver.LayeredModel model = null;
	protected JTextArea layerText = new JTextArea( 8, 40 );
	protected BasemapCanvas timeView = new BasemapCanvas( false );
	protected BasemapCanvas velocityView = new BasemapCanvas( false );

	public VnsPanel()
	{
		super( Direction.Vertical, 3, null );
		try
		{
			layerText.setEditable( false );
			addComponent( new JScrollPane( layerText ), 2 );
			timeView.setXAxisTitle( "Offset" );
			timeView.setYAxisTitle( "Time (ms)" );
			velocityView.setXAxisTitle( "Velocity" );
			velocityView.setYAxisTitle( "Depth" );
			JSplitPane charts = new JSplitPane( JSplitPane.HORIZONTAL_SPLIT, timeView, velocityView );
			// JSplitPane gives the left (time) chart 60% of any extra width when the split is
			// resized.
			charts.setResizeWeight( 0.6 );
			addComponent( charts, 10 );
			// The panel registers before reading the session's model, so a TomoVNSModelChanged
			// sent after construction also reaches setModel.
			Messenger.singleton().addListener( this );
			Object current = RefractionSession.getInstance().getCurrentModel();
			if( current instanceof VnsSolver.LayeredModel ) setModel( (VnsSolver.LayeredModel) current );
		}
		catch( Exception e )
		{
			ExceptionMonitor.add( e );
		}
	}

	@Override
	public String getTitle(){ return "VNS model"; }

	public VnsSolver.LayeredModel getModel(){ return model; }

	// the layers of the model as text
	public String describe()
	{
		if( model == null ) return "";
		// Locale.ROOT keeps '.' as the decimal mark whatever the default locale is, so "rms 1.23
		// ms" reads the same on every machine.
		StringBuilder b = new StringBuilder( String.format( Locale.ROOT, "rms %.2f ms, %d iterations, %d picks%n", model.rms, model.iterations, model.offsets.length ) );
		// The top of each layer is the sum of the thicknesses above it. With velocities {500,
		// 1500} and thicknesses {4}, the lines are "layer 1: velocity 500.0, top 0.00, thickness
		// 4.00" and "layer 2: velocity 1500.0, top 4.00".
		double top = 0.0;
		for( int k = 0; k < model.velocities.length; k++ )
		{
			b.append( String.format( Locale.ROOT, "layer %d: velocity %.1f, top %.2f", k + 1, model.velocities[k], top ) );
			// The bottom layer has no thickness entry when thicknesses is one shorter than
			// velocities, so its line ends after its top.
			if( k < model.thicknesses.length )
			{
				b.append( String.format( Locale.ROOT, ", thickness %.2f", model.thicknesses[k] ) );
				top += model.thicknesses[k];
			}
			b.append( '\n' );
		}
		return b.toString();
	}

	//--------------------------------------------------------------------------
	// the model shown: its text and its charts
	//--------------------------------------------------------------------------
	public void setModel( VnsSolver.LayeredModel model )
	{
		try
		{
			this.model = model;
			// The session's current model follows the panel, even when the model is null.
			RefractionSession.getInstance().setCurrentModel( model );
			layerText.setText( describe() );
			ChartTrack times = timeView.track(), velocities = velocityView.track();
			// Both tracks are emptied on every call, so old curves never remain beside the new
			// ones.
			times.clearPaintables();
			velocities.clearPaintables();
			// A single BlankPaintable instance with drawFrame set is added to both tracks.
			BlankPaintable frame = new BlankPaintable();
			frame.drawFrame = true;
			times.addPaintable( frame, 0 );
			velocities.addPaintable( frame, 0 );
			if( model != null )
			{
				// The measured picks, in blue.
				times.addPaintable( new EikonalPanel.Curve( model.offsets, model.times, Color.BLUE, true ), 1 );
				double max = 0.0;
				// The largest absolute offset bounds the computed curve. It is sampled from 0 to
				// that offset in 101 points, that is 100 equal steps; a maximum of 200 gives a
				// step of 2. Picks at negative offsets are drawn, but the model's curve covers
				// only the positive side.
				for( double x : model.offsets ) max = Math.max( max, Math.abs( x ) );
				int n = 101;
				double[] x = new double[n], t = new double[n];
				for( int i = 0; i < n; i++ )
				{
					x[i] = max * i / ( n - 1 );
					// The model's first-arrival time at each sampled offset, drawn in red.
					t[i] = model.travelTime( x[i] );
				}
				times.addPaintable( new EikonalPanel.Curve( x, t, Color.RED, false ), 2 );

				int layers = model.velocities.length;
				double[] v = new double[2 * layers], z = new double[2 * layers];
				double top = 0.0;
				for( int k = 0; k < layers; k++ )
				{
					// The bottom layer has no thickness, so it is drawn down to top + max(1, top /
					// 2). With thicknesses {4, 6}, the third layer is drawn from 10 to 15.
					double bottom = k < model.thicknesses.length ? top + model.thicknesses[k] : top + Math.max( 1.0, 0.5 * top );
					// Each layer adds two points with the same velocity, at its top and at its
					// bottom, so the curve is a step profile.
					v[2 * k] = v[2 * k + 1] = model.velocities[k];
					z[2 * k] = top;
					z[2 * k + 1] = bottom;
					top = bottom;
				}
				velocities.addPaintable( new EikonalPanel.Curve( v, z, Color.BLACK, false ), 1 );
			}
			times.settings().setRenderMode( PaintModes.RenderMode.Inverted );
			velocities.settings().setRenderMode( PaintModes.RenderMode.Inverted );
			// The extents are reset before zoomToExtents, so the zoom fits the new paintables
			// rather than the previous model's.
			times.resetExtents();
			velocities.resetExtents();
			times.zoomToExtents();
			velocities.zoomToExtents();
			times.updateView();
			velocities.updateView();
		}
		catch( Exception e )
		{
			ExceptionMonitor.add( e );
		}
	}

	@Override
	public void handleMessenger( Messenger.Message message, Object sender, Object data )
	{
		// Any other message, or data that is not a LayeredModel, is ignored.
		if( message == Messenger.Message.TomoVNSModelChanged && data instanceof VnsSolver.LayeredModel ) setModel( (VnsSolver.LayeredModel) data );
	}
}
