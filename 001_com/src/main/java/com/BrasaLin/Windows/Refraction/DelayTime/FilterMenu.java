package com.BrasaLin.Windows.Refraction.DelayTime;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JRadioButtonMenuItem;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.DelayTime.DelayTimeManager;

//------------------------------------------------------------------------------
// The pick filter of the delay-time runs, a sub-menu of the delay-time menu:
// how far from the fit (in robust spreads of the residuals) a pick may lie
// before a run rejects it, or no rejection; and whether a refractor's
// velocity may depend on the azimuth.
//------------------------------------------------------------------------------
public class FilterMenu implements ActionListener
{
	/** the rejection factors offered; infinity keeps every pick */
	public static final double[] FACTORS = { 2.0, 3.0, 4.0, 5.0, Double.POSITIVE_INFINITY };

	protected final JMenu menu = new JMenu( "Pick filter" );
	protected final JRadioButtonMenuItem[] factorItems = new JRadioButtonMenuItem[FACTORS.length];
	protected final JCheckBoxMenuItem anisotropyItem = new JCheckBoxMenuItem( "Anisotropic refractors" );

	public FilterMenu( JMenu parent )
	{
		try
		{
			DelayTimeManager manager = DelayTimeManager.getInstance();
			ButtonGroup group = new ButtonGroup();
			for( int i = 0; i < FACTORS.length; i++ )
			{
				String text = Double.isInfinite( FACTORS[i] ) ? "Keep every pick" : "Reject beyond " + (int) FACTORS[i] + " spreads";
				factorItems[i] = new JRadioButtonMenuItem( text, FACTORS[i] == manager.rejectFactor );
				factorItems[i].addActionListener( this );
				group.add( factorItems[i] );
				menu.add( factorItems[i] );
			}
			menu.addSeparator();
			anisotropyItem.setSelected( manager.anisotropy );
			anisotropyItem.addActionListener( this );
			menu.add( anisotropyItem );
			parent.add( menu );
		}
		catch( Exception e )
		{
			ExceptionMonitor.add( e );
		}
	}

	public JMenu getMenu(){ return menu; }

	@Override
	public void actionPerformed( ActionEvent e )
	{
		try
		{
			DelayTimeManager manager = DelayTimeManager.getInstance();
			for( int i = 0; i < FACTORS.length; i++ ) if( e.getSource() == factorItems[i] ) manager.rejectFactor = FACTORS[i];
			if( e.getSource() == anisotropyItem ) manager.anisotropy = anisotropyItem.isSelected();
		}
		catch( Exception x )
		{
			ExceptionMonitor.add( x );
		}
	}
}
