/*
 * Wizard page that keeps two combo boxes in step with the shared WizardContext. reload() copies
 * the context's reference mode and tied model name in, listing every model name except the one
 * being built; applyToModel() writes the selections back. The tied-model combo is enabled only
 * while the mode is TieToAnother. In that mode canProceed holds the wizard on this page until a
 * model is chosen.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JLabel;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.ModelNameChecker;
import com.BrasaLin.Refraction.DelayTime.DelayTimeData2.ReferenceMode;
import com.BrasaLin.Windows.Wizard.WizardPage;

//------------------------------------------------------------------------------
// Step 4 of the model wizard: how the statics are referenced: as they are,
// to zero mean, or to the mean of another model's statics (a column of the
// station tables).
//------------------------------------------------------------------------------
@SuppressWarnings("serial")
public class StepFourPage extends LinearLayoutWidget implements WizardPage, ActionListener
{
	protected final WizardContext context;
	protected final JComboBox<String> modeCombo = new JComboBox<String>();
	protected final JComboBox<String> tiedCombo = new JComboBox<String>();

	public StepFourPage( WizardContext context )
	{
		super( LinearLayoutWidget.Direction.Vertical, 3, null );
		this.context = context;
		try
		{
			// Items follow ReferenceMode.values() order, so a combo index equals the mode's
			// ordinal; reload, canProceed, applyToModel and actionPerformed all rely on this.
			for( ReferenceMode m : ReferenceMode.values() ) modeCombo.addItem( m.Description );
			addHorzPair( new JLabel( "Reference" ), 0, modeCombo, 10 );
			addHorzPair( new JLabel( "Tied to" ), 0, tiedCombo, 10 );
			addStretch( 10 );
			modeCombo.addActionListener( this );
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
			modeCombo.setSelectedIndex( context.referenceMode.ordinal() );
			tiedCombo.removeAllItems();
			// The model being named is left out of the list, so it cannot be tied to itself.
			for( String name : ModelNameChecker.getAllNames() ) if( !name.equals( context.modelName ) ) tiedCombo.addItem( name );
			if( context.tiedModelName != null ) tiedCombo.setSelectedItem( context.tiedModelName );
			tiedCombo.setEnabled( modeCombo.getSelectedIndex() == ReferenceMode.TieToAnother.ordinal() );
		}
		catch( Exception e )
		{
			ExceptionMonitor.add( e );
		}
	}

	@Override
	public boolean canProceed()
	{
		return modeCombo.getSelectedIndex() != ReferenceMode.TieToAnother.ordinal() || tiedCombo.getSelectedItem() != null;
	}

	@Override
	public void applyToModel()
	{
		// Clamped to 0 because getSelectedIndex returns -1 when nothing is selected, which would
		// index outside the array.
		context.referenceMode = ReferenceMode.values()[Math.max( 0, modeCombo.getSelectedIndex() )];
		// No selection is stored as an empty name, not as null.
		context.tiedModelName = tiedCombo.getSelectedItem() == null ? "" : tiedCombo.getSelectedItem().toString();
	}

	@Override
	public void actionPerformed( ActionEvent e )
	{
		// Reacts to mode changes only; the tied selection is kept while its combo is disabled.
		tiedCombo.setEnabled( modeCombo.getSelectedIndex() == ReferenceMode.TieToAnother.ordinal() );
	}
}
