package com.BrasaLin.Windows.Refraction.DelayTime;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.TestProject;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.DelayModel;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.ModelCurve;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.ModelEntry;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.ModelOpenDialog;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.ParameterType;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.StepTwoPage;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.WizardContext;
import com.BrasaLin.Refraction.DelayTime.DelayTimeData2.DepthReference;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.Pecos;

// The model manager on a project whose stations hold a solved 500 m/s layer,
// 10 m thick, over a 2000 m/s refractor (surface 100): a new model, a profile
// dragged across it, an edit of the refractor's elevation that is saved, and
// the statics the wizard writes for a datum at 80.
public class DelayTimePanelTest
{
	@Test
	public void createsEditsSavesAndDrawsAModel() throws Exception
	{
		RefractionSession session = TestProject.open();
		double delay = 1000.0 * 10.0 * Math.sqrt( 1.0 / ( 500.0 * 500.0 ) - 1.0 / ( 2000.0 * 2000.0 ) );
		for( Table_Abstract t : new Table_Abstract[] { session.shotTable(), session.receiverTable() } )
		{
			int v0 = t.column_append( Pecos.getColNameVel( 0 ), DataType.Double ), v1 = t.column_append( Pecos.getColNameVel( 1 ), DataType.Double );
			int dt = t.column_append( Pecos.getColNameDT( 1 ), DataType.Double ), el = t.column_append( Pecos.getColNameElev( 1 ), DataType.Double );
			for( int r = 0; r < t.row_count(); r++ )
			{
				t.putDouble( r, v0, 500.0 );
				t.putDouble( r, v1, 2000.0 );
				t.putDouble( r, dt, delay );
				t.putDouble( r, el, 90.0 );
			}
		}
		new DelayModel( "first" );
		DelayTimePanel panel = new DelayTimePanel();
		DelayModel model = panel.currentModel;
		assertEquals( "first", model.getName() );

		// a line dragged along y = 25 through the stations at y = 0 and 50
		panel.userEventHandler.x1 = 0.0;
		panel.userEventHandler.y1 = 25.0;
		panel.userEventHandler.x2 = 100.0;
		panel.userEventHandler.y2 = 25.0;
		panel.handleGenericObjectListener( panel.userEventHandler, null );
		ModelEntry profile = panel.modelList.entries.get( 0 );
		assertTrue( profile.isDefined() );
		assertEquals( 100.0, profile.valueAt( 0, 50.0 ), 1e-6 );
		assertEquals( 90.0, profile.valueAt( 1, 50.0 ), 1e-6 );

		// the refractor 5 m deeper: the layer above it slower, its delay kept; saved
		ModelCurve refractor = model.getCurve( 1 );
		model.updateNode( null, refractor, refractor.getNode( ParameterType.Elevation ), 85.0 );
		assertTrue( model.save( model.getName(), true ) );
		DelayModel saved = new DelayModel( "first" );
		assertEquals( 85.0, saved.getResult().meanElevation( 1 ), 1e-3 );
		double q = delay / ( 1000.0 * 15.0 );
		assertEquals( 1.0 / Math.sqrt( q * q + 1.0 / ( 2000.0 * 2000.0 ) ), saved.getResult().meanVelocity( 0 ), 1e-3 );
		assertEquals( delay, saved.getResult().meanDelay( 1 ), 1e-3 );

		// statics to a datum at 80 with the replacement velocity 5000: -(15 / v0 + 5 / 5000) s
		WizardContext wizard = new WizardContext( saved );
		wizard.modelName = "stat1";
		wizard.depthReference = DepthReference.FixedElevation;
		wizard.fixedElevation = 80.0;
		wizard.apply();
		int column = session.receiverTable().column_indexOfColumn( "stat1" );
		double v0 = saved.getResult().meanVelocity( 0 );
		assertEquals( -1000.0 * ( 15.0 / v0 + 5.0 / 5000.0 ), session.receiverTable().getDouble( 0, column ), 1e-6 );

		// the wizard's settings page shows the list the shot is chosen from,
		// and, with no table to choose, still applies its settings
		new StepTwoPage( wizard ){{
			assertTrue( SwingUtilities.isDescendingFrom( shotNumberCombo, this ) );
			tableCombo.removeAllItems();
			fixedElevationField.setText( "70" );
			applyToModel();
		}};
		assertEquals( 70.0, wizard.fixedElevation );
	}

	// a rename through the panel's dialog: the selector then lists and selects the new name, and choosing it opens the model
	@Test
	public void renameListsTheNewName() throws Exception
	{
		assumeFalse( GraphicsEnvironment.isHeadless() );
		TestProject.open();
		new DelayModel( "line_a" );
		DelayTimePanel panel = new DelayTimePanel();
		SwingUtilities.invokeLater( () -> panel.renameButton.doClick() );
		ModelOpenDialog dialog = null;
		for( int i = 0; i < 200 && dialog == null; i++ )
		{
			Thread.sleep( 50 );
			for( Window w : Window.getWindows() ) if( w instanceof ModelOpenDialog && w.isShowing() ) dialog = (ModelOpenDialog) w;
		}
		ModelOpenDialog renaming = dialog;
		SwingUtilities.invokeAndWait( () -> {
			renaming.setNewName( "line_b" );
			button( renaming, "Rename" ).doClick();
		} );
		SwingUtilities.invokeAndWait( () -> { } );

		assertEquals( 1, panel.modelSelector.getItemCount() );
		assertEquals( "line_b", panel.modelSelector.getSelectedString() );
		panel.loadSelectedModel();
		assertEquals( "line_b", panel.currentModel.getName() );
	}

	static JButton button( Container c, String text )
	{
		for( Component k : c.getComponents() )
		{
			if( k instanceof JButton && text.equals( ( (JButton) k ).getText() ) ) return (JButton) k;
			JButton found = k instanceof Container ? button( (Container) k, text ) : null;
			if( found != null ) return found;
		}
		return null;
	}
}
