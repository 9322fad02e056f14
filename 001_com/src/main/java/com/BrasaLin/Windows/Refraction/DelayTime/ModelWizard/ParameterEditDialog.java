/*
 * Modal dialog that edits one editable parameter of a model node. edited() never touches the
 * model: it copies the model's result and sets the layer's velocity or elevation on the copy, and
 * both Preview and OK go through it. Preview lists each layer's mean velocity and elevation from
 * such a copy. OK stores the parsed value and its copy in value and result, sets accepted and
 * hides the dialog, leaving it to the caller to read getResult and use it.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.DelayTime.DelayTimeResult;

//------------------------------------------------------------------------------
// Edits a velocity or an elevation node of a delay-time model: the layer's
// velocity at every station, or the mean elevation of the layer's top. The
// edit is tried on a copy of the model's stations; Preview (or Enter) shows
// what it does to the other layers, OK keeps the copy as the result.
//------------------------------------------------------------------------------
@SuppressWarnings("serial")
public class ParameterEditDialog extends JDialog implements ActionListener
{
	protected final ModelNode node;
	protected final DelayModel model;
	protected final JTextField valueField = new JTextField( 12 );
	protected final JLabel effectLabel = new JLabel( " " );
	protected final JButton previewButton = new JButton( "Preview" );
	protected final JButton okButton = new JButton( "OK" );
	protected final JButton cancelButton = new JButton( "Cancel" );
	protected boolean accepted = false;
	/**
	 * Starts as the node's value, which is also shown as "Now"; it is replaced by the parsed field
	 * only on OK.
	 */
	protected double value;
	protected DelayTimeResult result = null;

	public ParameterEditDialog( ModelNode node, DelayModel model )
	{
		// The title joins the node's curve with its parameter type's description.
		super( (Dialog) null, node.getCurve() + ": " + node.getParameterType().Description, Dialog.ModalityType.APPLICATION_MODAL );
		this.node = node;
		this.model = model;
		value = node.getValue();
		try
		{
			valueField.setText( ModelNode.format( value ) );
			LinearLayoutWidget layout = new LinearLayoutWidget( LinearLayoutWidget.Direction.Vertical, 3, null );
			layout.addHorzPair( new JLabel( "Now" ), 0, new JLabel( ModelNode.format( value ) ), 10 );
			layout.addHorzPair( new JLabel( "New value" ), 0, valueField, 10 );
			layout.addComponent( effectLabel, 0 );
			JPanel buttons = new JPanel();
			buttons.add( previewButton );
			buttons.add( okButton );
			buttons.add( cancelButton );
			for( JButton b : new JButton[] { previewButton, okButton, cancelButton } ) b.addActionListener( this );
			valueField.addActionListener( this );
			getContentPane().add( layout, BorderLayout.CENTER );
			getContentPane().add( buttons, BorderLayout.SOUTH );
			setDefaultCloseOperation( JDialog.HIDE_ON_CLOSE );
			pack();
			// Widens the dialog to at least 420 pixels; a later preview() packs again, which may
			// change the size.
			setSize( Math.max( getWidth(), 420 ), getHeight() );
			setLocationRelativeTo( null );
		}
		catch( Exception e )
		{
			ExceptionMonitor.add( e );
		}
	}

	public void showDialog()
	{
		// Reset on every show, so only an OK during this showing counts.
		accepted = false;
		setVisible( true );
	}

	public boolean isAccepted(){ return accepted; }
	public double getValue(){ return value; }
	/** the model's stations with the edit; null before it is accepted */
	public DelayTimeResult getResult(){ return result; }
	/**
	 * Sets only the field text; value and result change only when OK is pressed.
	 */
	public void setValue( double v ){ valueField.setText( Double.toString( v ) ); }

	//--------------------------------------------------------------------------
	// the model's stations with the node's parameter set to the value
	//--------------------------------------------------------------------------
	public DelayTimeResult edited( double v )
	{
		// Each call starts from a fresh copy, so repeated previews do not stack edits on one
		// another.
		DelayTimeResult copy = model.getResult().copy();
		// For Delay or Thickness nodes the copy is returned unchanged.
		if( node.getParameterType() == ParameterType.Velocity ) copy.setVelocity( node.getLayer(), v );
		else if( node.getParameterType() == ParameterType.Elevation ) copy.setElevation( node.getLayer(), v );
		return copy;
	}

	protected double fieldValue()
	{
		// When the node has no current value, 0.0 is used as the fallback.
		double fallback = value == DelayTimeResult.NO_VALUE ? 0.0 : value;
		// Passes 1 and 100000 as the bounds for a velocity and -100000 and 100000 for an
		// elevation, with the fallback as the default.
		return node.getParameterType() == ParameterType.Velocity ? Tools_Widget.extractDouble( valueField, fallback, 1.0, 100000.0 )
				: Tools_Widget.extractDouble( valueField, fallback, -100000.0, 100000.0 );
	}

	// the mean tops and velocities of the layers after the edit
	protected void preview()
	{
		DelayTimeResult r = edited( fieldValue() );
		StringBuilder b = new StringBuilder( "<html>" );
		// Writes one line per layer, layer 0 labelled Surface and the others Refractor n, so a
		// three-layer copy gives Surface, Refractor 1 and Refractor 2.
		for( int n = 0; n < r.layerCount(); n++ )
			b.append( n == 0 ? "Surface" : "Refractor " + n ).append( ": velocity " ).append( ModelNode.format( r.meanVelocity( n ) ) )
					.append( ", elevation " ).append( ModelNode.format( r.meanElevation( n ) ) ).append( "<br>" );
		effectLabel.setText( b.append( "</html>" ).toString() );
		// Packs again because the label grows with the number of layers.
		pack();
	}

	@Override
	public void actionPerformed( ActionEvent e )
	{
		try
		{
			// Enter in the value field previews the edit rather than accepting it.
			if( e.getSource() == cancelButton ) setVisible( false );
			else if( e.getSource() == previewButton || e.getSource() == valueField ) preview();
			else if( e.getSource() == okButton )
			{
				// The field is parsed again on OK, so text typed after a preview is what gets
				// kept.
				value = fieldValue();
				result = edited( value );
				accepted = true;
				setVisible( false );
			}
		}
		catch( Exception x )
		{
			// A failure is passed to ExceptionMonitor, and the dialog stays open.
			ExceptionMonitor.add( x );
		}
	}
}
