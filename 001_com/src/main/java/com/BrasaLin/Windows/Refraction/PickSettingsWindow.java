/*
 * Builds one row per pick column of the session's trace table, each with a show box, a colour
 * button and a size spinner preset from the project parameters, and writes the rows back on Apply
 * before broadcasting PicksChanged. The static readers isShown, sizeOf and colorOf supply the
 * defaults for columns never stored. applyTo uses them to fill an ensemble's pick plot data, so a
 * gather drawn after Apply follows the new settings. A colour choice only changes its button until
 * Apply.
 */
package com.BrasaLin.Windows.Refraction;

import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.Refraction.Picking.ExpandTableDialog;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * How the pick views draw the pick columns on their gathers: for each pick
 * column whether it is shown, its colour and its symbol size (kept in the
 * project parameters). The column the views edit is always shown. Apply
 * stores the settings and tells the views. It shows itself.
 */
@SuppressWarnings("serial")
public class PickSettingsWindow extends JDialog implements ActionListener
{
	/**
	 * Key prefixes with the column name appended, so the visibility of PICK1 is stored under
	 * Picking.Show.PICK1.
	 */
	public static final String SHOW_KEY = "Picking.Show.";
	public static final String COLOR_KEY = "Picking.Color.";
	public static final String SIZE_KEY = "Picking.Size.";

	/**
	 * Default colours cycled by the column's index: with six entries, index 6 gets RED again and
	 * index 7 BLUE.
	 */
	protected static final Color[] COLORS = { Color.RED, Color.BLUE, new Color( 0, 150, 0 ), Color.MAGENTA, Color.ORANGE, Color.CYAN };

	/**
	 * Four parallel lists: element i of each belongs to columns.get(i), and apply and
	 * actionPerformed rely on that shared index.
	 */
	protected ArrayList<String> columns = new ArrayList<String>();
	protected ArrayList<JCheckBox> showBoxes = new ArrayList<JCheckBox>();
	protected ArrayList<JButton> colorButtons = new ArrayList<JButton>();
	protected ArrayList<JSpinner> sizeSpinners = new ArrayList<JSpinner>();
	protected JButton applyButton;
	protected JButton closeButton;

	public PickSettingsWindow()
	{
		try
		{
			getContentPane().setLayout( new BorderLayout() );
			GridLayoutWidget grid = new GridLayoutWidget( 3 );
			grid.addSimple( 0, new JLabel( "Column" ), new JLabel( "Colour" ), new JLabel( "Size" ) );
			columns = ExpandTableDialog.pickColumns( RefractionSession.getInstance().getTraceTable() );
			for( int i = 0; i < columns.size(); i++ )
			{
				String column = columns.get( i );
				JCheckBox box = new JCheckBox( column, isShown( column ) );
				JButton colorButton = new JButton( "    " );
				colorButton.setBackground( colorOf( column, i ) );
				colorButton.setOpaque( true );
				colorButton.addActionListener( this );
				// Spinner range 2 to 30 in steps of 1; a stored size outside it makes
				// SpinnerNumberModel throw, and the constructor stops there with the exception
				// sent to ExceptionMonitor.
				JSpinner spinner = new JSpinner( new SpinnerNumberModel( sizeOf( column ), 2, 30, 1 ) );
				showBoxes.add( box );
				colorButtons.add( colorButton );
				sizeSpinners.add( spinner );
				// Row i + 1 because row 0 holds the headers.
				grid.addSimple( i + 1, box, colorButton, spinner );
			}

			LinearLayoutWidget buttons = new LinearLayoutWidget( LinearLayoutWidget.Direction.Horizontal, 3, null );
			applyButton = buttons.createButton( "Apply", this, 0 );
			closeButton = buttons.createButton( "Close", this, 0 );
			buttons.addStretch( 10 );

			getContentPane().add( new JScrollPane( grid ), BorderLayout.CENTER );
			getContentPane().add( buttons, BorderLayout.SOUTH );
			setDefaultCloseOperation( JDialog.DISPOSE_ON_CLOSE );
			setTitle( "Pick display" );
			pack();
			setLocationRelativeTo( null );
			setVisible( true );
		}
		catch( Exception e )
		{
			ExceptionMonitor.add( e );
		}
	}

	protected static ParameterTree parameters(){ return RefractionSession.getInstance().getParameters(); }
	/**
	 * Columns never stored are shown, and sizeOf defaults to 8.
	 */
	public static boolean isShown( String column ){ return parameters().bool_get( SHOW_KEY + column, true ); }
	public static int sizeOf( String column ){ return parameters().int_get( SIZE_KEY + column, 8 ); }

	// the colour of the i-th pick column
	public static Color colorOf( String column, int i )
	{
		// A stored RGB int wins; otherwise the colour comes from the position, so i = 1 with
		// nothing stored gives BLUE.
		return new Color( parameters().int_get( COLOR_KEY + column, COLORS[i % COLORS.length].getRGB() ) );
	}

	//--------------------------------------------------------------------------
	// The picks the gather shows: the pick columns shown, and the column
	// edited (active) always, larger.
	//--------------------------------------------------------------------------
	public static void applyTo( Ensemble ensemble, String active )
	{
		Ensemble.PickPlotData data = ensemble.pickPlotData();
		data.clear();
		ArrayList<String> columns = ExpandTableDialog.pickColumns( RefractionSession.getInstance().getTraceTable() );
		for( int i = 0; i < columns.size(); i++ )
		{
			String column = columns.get( i );
			boolean edited = column.equalsIgnoreCase( active );
			// Hidden columns are skipped, but i still counts them, so each column keeps the colour
			// its position gives in the settings window.
			if( !edited && !isShown( column ) ) continue;
			// The edited column is drawn 4 larger as a filled square and the others as plus signs:
			// at the default size 8 that is 12 against 8.
			data.add( column, colorOf( column, i ), edited ? sizeOf( column ) + 4 : sizeOf( column ), edited ? Java2D_PointSymbol.FilledSquare : Java2D_PointSymbol.Plus );
			if( edited ) data.addRequiredPick( column );
		}
	}

	// stores the settings shown
	public void apply()
	{
		try
		{
			for( int i = 0; i < columns.size(); i++ )
			{
				// Writes all three settings for every row, whether stored before or not, so after
				// Apply no column falls back to a default.
				parameters().bool_put( SHOW_KEY + columns.get( i ), showBoxes.get( i ).isSelected() );
				parameters().int_put( COLOR_KEY + columns.get( i ), colorButtons.get( i ).getBackground().getRGB() );
				parameters().int_put( SIZE_KEY + columns.get( i ), (Integer) sizeSpinners.get( i ).getValue() );
			}
			RefractionSession.getInstance().persist();
			Messenger.broadcast( Messenger.Message.PicksChanged, this, null );
		}
		catch( Exception e )
		{
			ExceptionMonitor.add( e );
		}
	}

	@Override
	public void actionPerformed( ActionEvent event )
	{
		try
		{
			// indexOf gives -1 for any source that is not a colour button, and those fall through
			// to the Apply and Close checks.
			int i = colorButtons.indexOf( event.getSource() );
			if( i >= 0 )
			{
				Color color = JColorChooser.showDialog( this, columns.get( i ), colorButtons.get( i ).getBackground() );
				// A null from the chooser, returned when it is dismissed, keeps the old colour.
				if( color != null ) colorButtons.get( i ).setBackground( color );
			}
			else if( event.getSource() == applyButton ) apply();
			else if( event.getSource() == closeButton ) dispose();
		}
		catch( Exception e )
		{
			ExceptionMonitor.add( e );
		}
	}
}
