/*
 * Wizard page that shows the layers of the context's model as a table and lets the user pick the
 * base refractor. reload() rebuilds both from the model's result: one row per layer, and one combo
 * item per refractor (layers 1 and up). applyToModel() stores the chosen layer number in
 * context.baseLayer. canProceed is false while the model has no refractor, which is also when the
 * status line asks for the delay-time solution.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.DelayTime.DelayTimeResult;
import com.BrasaLin.Windows.Wizard.WizardPage;

//------------------------------------------------------------------------------
// Step 3 of the model wizard: the layers of the model (mean velocity,
// elevation of the top, delay and thickness) and the refractor that is the
// base of the weathering the statics replace.
//------------------------------------------------------------------------------
@SuppressWarnings("serial")
public class StepThreePage extends LinearLayoutWidget implements WizardPage
{
	public static final String[] COLUMNS = { "layer", "velocity", "elevation", "delay ms", "thickness" };

	protected final WizardContext context;
	/**
	 * Starts with the COLUMNS headers and no rows; reload refills it.
	 */
	protected final DefaultTableModel layers = new DefaultTableModel( COLUMNS, 0 );
	protected final JComboBox<String> baseCombo = new JComboBox<String>();
	protected final JLabel statusLabel = new JLabel( " " );

	public StepThreePage( WizardContext context )
	{
		super( LinearLayoutWidget.Direction.Vertical, 3, null );
		this.context = context;
		try
		{
			addComponent( new JScrollPane( new JTable( layers ) ), 10 );
			addHorzPair( new JLabel( "Base refractor" ), 0, baseCombo, 10 );
			addComponent( statusLabel, 0 );
			reload();
		}
		catch( Exception e )
		{
			ExceptionMonitor.add( e );
		}
	}

	@Override
	public void reload()
	{
		try
		{
			// Cleared first, so a null model leaves an empty table and combo and canProceed stays
			// false.
			layers.setRowCount( 0 );
			baseCombo.removeAllItems();
			if( context.getModel() == null ) return;
			DelayTimeResult r = context.getModel().getResult();
			// The delay column is left blank for layer 0, the surface, which has no refractor
			// delay.
			for( int n = 0; n < r.layerCount(); n++ )
				layers.addRow( new Object[] { n, ModelNode.format( r.meanVelocity( n ) ), ModelNode.format( r.meanElevation( n ) ),
						n > 0 ? ModelNode.format( r.meanDelay( n ) ) : "", ModelNode.format( r.meanThickness( n ) ) } );
			// Combo item i names layer i + 1, so three layers give the items "1" and "2".
			for( int n = 1; n < r.layerCount(); n++ ) baseCombo.addItem( Integer.toString( n ) );
			// baseLayer is turned into an index and clamped to the list: with the items 1 and 2,
			// baseLayer 5 selects 2 and baseLayer 0 selects 1.
			if( baseCombo.getItemCount() > 0 ) baseCombo.setSelectedIndex( Math.max( 0, Math.min( baseCombo.getItemCount() - 1, context.baseLayer - 1 ) ) );
			statusLabel.setText( r.layerCount() < 2 ? "The model has no refractor: run the delay-time solution first." : " " );
		}
		catch( Exception e )
		{
			ExceptionMonitor.add( e );
		}
	}

	@Override
	public boolean canProceed()
	{
		return baseCombo.getItemCount() > 0;
	}

	@Override
	public void applyToModel()
	{
		// Index i maps back to layer i + 1; with no selection, baseLayer is left unchanged.
		if( baseCombo.getSelectedIndex() >= 0 ) context.baseLayer = baseCombo.getSelectedIndex() + 1;
	}
}
