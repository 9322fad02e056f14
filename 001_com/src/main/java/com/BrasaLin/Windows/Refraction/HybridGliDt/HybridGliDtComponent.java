/*
 * Shows the hybrid GLI / delay-time state of the open project in a split pane. On the left are the
 * names of the project folders that hold a HybridGliDtAction parameter file, with the parameter
 * text of the selected one. On the right are the delay-time zone and layer counts, the GLI
 * control-point, pick, refractor and fit counts, and one text line per fit. refresh reads all of
 * it again from RefractionSession: it runs at construction and after every button, while a list
 * selection rereads only the parameters. Errors are passed to ExceptionMonitor instead of the
 * caller.
 */
package com.BrasaLin.Windows.Refraction.HybridGliDt;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Action.Refraction.HybridGliDt.HybridGliDtAction;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Refraction.DelayTime.DelayTimeData;
import com.BrasaLin.Refraction.GLI.GliHelper;
import com.BrasaLin.Refraction.GLI.GliPointLayer;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationFrame2;
import com.BrasaLin.Windows.Refraction.GLI.RefractionGLIDialog;
import com.BrasaLin.Windows.Refraction.GLI.SelectCountDialog;

//------------------------------------------------------------------------------
// The hybrid GLI / delay-time model of the open project: the hybrid models
// made for it (the project's folders that hold a HybridGliDtAction
// parameter file) with the parameters of the one selected; the delay-time
// zones the model gives the traces; the GLI control points, the refractor
// count and the fits. Buttons open the GLI control-point dialog and the
// refractor count, and fit the control points again.
//------------------------------------------------------------------------------
public class HybridGliDtComponent extends JSplitPane implements ApplicationFrame2, ActionListener, ListSelectionListener
{
	/**
	 * The list's model. refresh refills it, and since the JList shows it directly, emptying it
	 * also drops the list's selection.
	 */
	protected DefaultListModel<String> modelNames = new DefaultListModel<String>();
	protected JList<String> modelList = new JList<String>( modelNames );
	protected JTextArea parameterText = new JTextArea( 6, 30 );
	protected JLabel zoneLabel = new JLabel( " " );
	protected JLabel pointLabel = new JLabel( " " );
	protected JTextArea fitText = new JTextArea( 12, 50 );
	/**
	 * Created by the button row in the constructor; actionPerformed tells them apart by the
	 * identity of the event source.
	 */
	protected JButton pointsButton, countButton, computeButton, refreshButton;

	public HybridGliDtComponent()
	{
		super( JSplitPane.HORIZONTAL_SPLIT );
		try
		{
			LinearLayoutWidget left = LinearLayoutWidget.vert( 3, "Hybrid models" );
			modelList.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
			modelList.addListSelectionListener( this );
			left.addComponent( new JScrollPane( modelList ), 10 );
			parameterText.setEditable( false );
			left.addComponent( new JScrollPane( parameterText ), 4 );

			LinearLayoutWidget right = LinearLayoutWidget.vert( 3, null );
			right.addComponent( zoneLabel, 0 );
			right.addComponent( pointLabel, 0 );
			LinearLayoutWidget buttons = right.createHorizontal( 3, null, 0 );
			pointsButton = buttons.createButton( "Control points...", this, 0 );
			countButton = buttons.createButton( "Refractors...", this, 0 );
			computeButton = buttons.createButton( "Fit", this, 0 );
			refreshButton = buttons.createButton( "Refresh", this, 0 );
			buttons.addStretch( 10 );
			fitText.setEditable( false );
			right.addComponent( new JScrollPane( fitText ), 10 );

			setLeftComponent( left );
			setRightComponent( right );
			setResizeWeight( 0.3 );
			// Called last, once every widget exists, so the first view already shows the project's
			// data.
			refresh();
		}
		catch( Exception e )
		{
			ExceptionMonitor.add( e );
		}
	}

	@Override
	public String getTitle(){ return "Hybrid GLI / delay time"; }

	// the hybrid models of the open project, sorted
	public static ArrayList<String> modelNames()
	{
		ArrayList<String> names = new ArrayList<String>();
		RefractionSession session = RefractionSession.getInstance();
		if( !session.isOpen() ) return names;
		// listFiles gives null when the project directory cannot be listed; the list then stays
		// empty instead of failing. Only direct subfolders are checked, each for a file of the
		// parameter file's name.
		File[] folders = new File( session.getProjectDirectory() ).listFiles();
		if( folders != null )
			for( File f : folders )
				if( f.isDirectory() && new File( f, HybridGliDtAction.PARAMETER_FILE ).isFile() ) names.add( f.getName() );
		// Sorted so the list keeps the same order from one refresh to the next.
		Collections.sort( names );
		return names;
	}

	//--------------------------------------------------------------------------
	// everything shown read again
	//--------------------------------------------------------------------------
	public void refresh()
	{
		try
		{
			RefractionSession session = RefractionSession.getInstance();
			// Read before the model is cleared, since clearing drops the selection. It is restored
			// only if that name still exists; otherwise nothing is selected and showParameters
			// leaves the text empty.
			String selected = modelList.getSelectedValue();
			modelNames.clear();
			for( String name : modelNames() ) modelNames.addElement( name );
			if( selected != null && modelNames.contains( selected ) ) modelList.setSelectedValue( selected, true );
			showParameters();

			// Without an open project, or when the hybrid GLI gives no delay-time data, the label
			// shows the no-zones text.
			DelayTimeData zones = session.isOpen() ? session.getHybridGLI().getDelayTimeData() : null;
			zoneLabel.setText( zones == null ? "No delay-time zones" : String.format( Locale.ROOT, "Delay-time zones: %d, layers: %d", zones.getCount(), zones.getLayerCount() ) );

			GliPointLayer points = session.gliPointLayer();
			// Locale.ROOT keeps '.' as the decimal separator whatever the default locale is.
			pointLabel.setText( String.format( Locale.ROOT, "GLI control points: %d (%d picks), refractors: %d, fits: %d",
					points.locationCount(), points.getPickCount(), session.getCount(), points.results().size() ) );
			StringBuilder b = new StringBuilder();
			for( GliHelper.Fit fit : points.results() )
			{
				// For example, a fit at x 1250, y 300 with rms 1.234 ms, 42 picks, velocities 500
				// and 1800 and thickness 3.456 gives "1250.0 300.0  rms 1.23 ms, 42 picks  v 500
				// 1800  h 3.46".
				b.append( String.format( Locale.ROOT, "%.1f %.1f  rms %.2f ms, %d picks  v", fit.x, fit.y, fit.rms, fit.picks ) );
				for( double v : fit.velocities ) b.append( String.format( Locale.ROOT, " %.0f", v ) );
				b.append( "  h" );
				for( double h : fit.thicknesses ) b.append( String.format( Locale.ROOT, " %.2f", h ) );
				b.append( '\n' );
			}
			fitText.setText( b.toString() );
		}
		catch( Exception e )
		{
			ExceptionMonitor.add( e );
		}
	}

	// the parameters of the selected hybrid model
	protected void showParameters()
	{
		try
		{
			String name = modelList.getSelectedValue();
			// Cleared first, so no selection or a parameter file that fails to read leaves an
			// empty text rather than the previous model's parameters.
			parameterText.setText( "" );
			if( name == null ) return;
			File file = new File( new File( RefractionSession.getInstance().getProjectDirectory(), name ), HybridGliDtAction.PARAMETER_FILE );
			ParameterTree parameters = new ParameterTree();
			parameters.read( file.getPath() );
			parameterText.setText( parameters.toText() );
		}
		catch( Exception e )
		{
			ExceptionMonitor.add( e );
		}
	}

	@Override
	public void valueChanged( ListSelectionEvent e )
	{
		// Skips the intermediate events while a selection is still changing, so the file is read
		// once per settled choice.
		if( !e.getValueIsAdjusting() ) showParameters();
	}

	@Override
	public void actionPerformed( ActionEvent e )
	{
		try
		{
			// Each branch matches one button; the refresh button has no branch because refresh
			// runs after every button anyway.
			if( e.getSource() == pointsButton ) new RefractionGLIDialog().showDialog();
			else if( e.getSource() == countButton ) new SelectCountDialog().display();
			else if( e.getSource() == computeButton ) RefractionSession.getInstance().gliPointLayer().compute();
			// Runs after the dialogs or the fit, so the counts and fit lines show what they
			// changed.
			refresh();
		}
		catch( Exception ex )
		{
			ExceptionMonitor.add( ex );
		}
	}
}
