package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import java.awt.GridLayout;
import java.util.ArrayList;

import javax.swing.JPanel;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Windows.Java2D.BasemapCanvas;

//------------------------------------------------------------------------------
// The profiles of a delay-time model: a fixed number of profile entries, each
// drawn in a chart of its own; setCount shows the first ones, setExtraEnabled
// marks (or not) the stations each profile uses.
//------------------------------------------------------------------------------
@SuppressWarnings("serial")
public class ModelListPanel extends JPanel
{
	public final ArrayList<ModelEntry> entries = new ArrayList<ModelEntry>();
	public final ArrayList<BasemapCanvas> panels = new ArrayList<BasemapCanvas>();
	protected int count;

	public ModelListPanel( int size )
	{
		try
		{
			for( int i = 0; i < Math.max( 1, size ); i++ )
			{
				ModelEntry entry = new ModelEntry( i );
				BasemapCanvas panel = new BasemapCanvas( false );
				panel.setXAxisTitle( "distance" );
				panel.getTrack().addPaintable( entry, 0 );
				entries.add( entry );
				panels.add( panel );
			}
			setCount( entries.size() );
		}
		catch( Exception e )
		{
			ExceptionMonitor.add( e );
		}
	}

	public int getCount(){ return count; }

	/** shows the first count profiles */
	public void setCount( int count )
	{
		this.count = Math.max( 1, Math.min( entries.size(), count ) );
		removeAll();
		setLayout( new GridLayout( this.count, 1 ) );
		for( int i = 0; i < this.count; i++ ) add( panels.get( i ) );
		revalidate();
		repaint();
	}

	public void setExtraEnabled( boolean enabled )
	{
		for( ModelEntry e : entries ) e.showStations = enabled;
		for( BasemapCanvas p : panels ) p.getCanvas().repaint();
	}
}
