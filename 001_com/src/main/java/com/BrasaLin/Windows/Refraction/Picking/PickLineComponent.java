package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Refraction.Picking.PickPlaneEnum;

import javax.swing.JComponent;

/**
 * A pick view of offset bins: TracePickerWidget sorts all traces into bins
 * of absolute offset (optionally apart by side along the basemap); choosing
 * a bin, or stepping to the previous or next, shows its traces for picking.
 */
@SuppressWarnings("serial")
public class PickLineComponent extends PickViewComponent
{
	protected TracePickerWidget binWidget;

	public PickLineComponent()
	{
		super( PickPlaneEnum.Offset );
		title = "Offset picks";
	}

	@Override
	protected JComponent createNavigator()
	{
		binWidget = new TracePickerWidget( true, false );
		binWidget.getListener().addListener( new GenericObjectListener.Listener()
		{
			@Override
			public void handleGenericObjectListener( Object source, Object data ){ showBin(); }
		} );
		return binWidget;
	}

	public TracePickerWidget getBinWidget(){ return binWidget; }

	// the traces of the bin chosen in the widget
	protected void showBin()
	{
		try
		{
			load( () -> binWidget.getEnsemble().copyToOtherEnsemble( ensemble ), "offset bin" );
		}
		catch( Exception e )
		{
			ExceptionMonitor.add( e );
		}
	}
}
