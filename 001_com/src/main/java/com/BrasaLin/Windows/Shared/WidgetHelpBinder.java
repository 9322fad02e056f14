package com.BrasaLin.Windows.Shared;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.BrasaLin.Windows.Ensemble.EnsembleParameterWidget;

//------------------------------------------------------------------------------
// Keeps widgets and the values of a parameter tree in step. Each widget is
// bound to a key with a default: a check box to a bool, a text field to a
// string, a combo box to the int index of its choice, the radio buttons bound
// to one key to the int index (in binding order) of the one selected, a header
// chooser to the strings "group" and "entry" of the sub-tree of its key.
// load (setParameters) shows the tree's values (the default where it has
// none); a change the user makes is stored at once; storeValues stores all,
// refresh shows the tree again, reset shows and stores the defaults.
//------------------------------------------------------------------------------
public class WidgetHelpBinder implements ActionListener, GenericObjectListener.Listener
{
	protected static final String GROUP = "group";
	protected static final String ENTRY = "entry";

	protected final Map<JCheckBox, Object[]> checkBoxes = new LinkedHashMap<JCheckBox, Object[]>();
	protected final Map<JTextField, Object[]> textFields = new LinkedHashMap<JTextField, Object[]>();
	protected final Map<JComboBox<String>, Object[]> combos = new LinkedHashMap<JComboBox<String>, Object[]>();
	protected final Map<String, ArrayList<JRadioButton>> radioGroups = new LinkedHashMap<String, ArrayList<JRadioButton>>();
	protected final Map<String, Integer> radioDefaults = new LinkedHashMap<String, Integer>();
	protected final Map<EnsembleParameterWidget, String[]> headerChoosers = new LinkedHashMap<EnsembleParameterWidget, String[]>();

	protected ParameterTree parameters = null;
	protected boolean showing = false;

	//--------------------------------------------------------------------------
	// binding
	//--------------------------------------------------------------------------
	public void bind( String key, JCheckBox box, boolean defaultValue )
	{
		checkBoxes.put( box, new Object[]{ key, defaultValue } );
		box.addActionListener( this );
	}

	public void bind( String key, JTextField field, String defaultValue )
	{
		textFields.put( field, new Object[]{ key, defaultValue == null ? "" : defaultValue } );
		field.addActionListener( this );
	}

	public void bind( String key, JComboBox<String> combo, int defaultIndex )
	{
		combos.put( combo, new Object[]{ key, defaultIndex } );
		combo.addActionListener( this );
	}

	// the radio button that the radio group of the key selects by default
	public void bind( String key, int defaultIndex )
	{
		radioDefaults.put( key, defaultIndex );
	}

	public void bind( String key, JRadioButton button )
	{
		radioGroups.computeIfAbsent( key, k -> new ArrayList<JRadioButton>() ).add( button );
		button.addActionListener( this );
	}

	public void bind( String key, EnsembleParameterWidget widget, String defaultGroup, String defaultEntry )
	{
		headerChoosers.put( widget, new String[]{ key, defaultGroup == null ? "" : defaultGroup, defaultEntry == null ? "" : defaultEntry } );
		widget.getBroadcaster().addListener( this );
	}

	public void initialize( String key, int defaultIndex ){ bind( key, defaultIndex ); }
	public void addButton( String key, JRadioButton button ){ bind( key, button ); }
	public void addTextField( String key, JTextField field, String defaultValue ){ bind( key, field, defaultValue ); }
	public void addParameterWidget( String key, EnsembleParameterWidget widget, String defaultGroup, String defaultEntry )
	{
		bind( key, widget, defaultGroup, defaultEntry );
	}

	//--------------------------------------------------------------------------
	// the tree
	//--------------------------------------------------------------------------
	public void load( ParameterTree tree )
	{
		parameters = tree;
		refresh();
	}

	public void setParameters( ParameterTree tree ){ load( tree ); }
	public ParameterTree getParameters(){ return parameters; }

	// shows the tree's values (the defaults without a tree)
	public void refresh()
	{
		show( parameters == null ? new ParameterTree() : parameters );
	}

	// shows and stores the defaults
	public void reset()
	{
		show( new ParameterTree() );
		storeValues();
	}

	public void storeValues()
	{
		if( parameters == null ) return;
		try
		{
			for( Map.Entry<JCheckBox, Object[]> e : checkBoxes.entrySet() ) parameters.bool_put( (String) e.getValue()[0], e.getKey().isSelected() );
			for( Map.Entry<JTextField, Object[]> e : textFields.entrySet() ) parameters.string_put( (String) e.getValue()[0], e.getKey().getText() );
			for( Map.Entry<JComboBox<String>, Object[]> e : combos.entrySet() ) parameters.int_put( (String) e.getValue()[0], e.getKey().getSelectedIndex() );
			for( Map.Entry<String, ArrayList<JRadioButton>> e : radioGroups.entrySet() )
			{
				ArrayList<JRadioButton> buttons = e.getValue();
				for( int i = 0; i < buttons.size(); i++ ) if( buttons.get( i ).isSelected() ) parameters.int_put( e.getKey(), i );
			}
			for( Map.Entry<EnsembleParameterWidget, String[]> e : headerChoosers.entrySet() )
			{
				ParameterTree tree = parameters.ParameterTree_get( e.getValue()[0] );
				tree.string_put( GROUP, e.getKey().getSelectedGroup() );
				tree.string_put( ENTRY, e.getKey().getSelectedEntry() );
			}
		}
		catch( Exception e )
		{
			ExceptionMonitor.add( e );
		}
	}

	protected void show( ParameterTree tree )
	{
		showing = true;
		try
		{
			for( Map.Entry<JCheckBox, Object[]> e : checkBoxes.entrySet() )
				e.getKey().setSelected( tree.bool_get( (String) e.getValue()[0], (Boolean) e.getValue()[1] ) );
			for( Map.Entry<JTextField, Object[]> e : textFields.entrySet() )
				e.getKey().setText( tree.string_get( (String) e.getValue()[0], (String) e.getValue()[1] ) );
			for( Map.Entry<JComboBox<String>, Object[]> e : combos.entrySet() )
			{
				JComboBox<String> combo = e.getKey();
				int index = tree.int_get( (String) e.getValue()[0], (Integer) e.getValue()[1] );
				if( index >= 0 && index < combo.getItemCount() ) combo.setSelectedIndex( index );
			}
			for( Map.Entry<String, ArrayList<JRadioButton>> e : radioGroups.entrySet() )
			{
				ArrayList<JRadioButton> buttons = e.getValue();
				Integer fallback = radioDefaults.get( e.getKey() );
				int index = tree.int_get( e.getKey(), fallback == null ? 0 : fallback );
				if( index >= 0 && index < buttons.size() ) buttons.get( index ).setSelected( true );
			}
			for( Map.Entry<EnsembleParameterWidget, String[]> e : headerChoosers.entrySet() )
			{
				String[] binding = e.getValue();
				ParameterTree sub = tree.ParameterTree_get( binding[0] );
				e.getKey().setSelection( sub.string_get( GROUP, binding[1] ), sub.string_get( ENTRY, binding[2] ) );
			}
		}
		catch( Exception e )
		{
			ExceptionMonitor.add( e );
		}
		showing = false;
	}

	//--------------------------------------------------------------------------
	// the user changed a widget
	//--------------------------------------------------------------------------
	@Override
	public void actionPerformed( ActionEvent event )
	{
		if( !showing ) storeValues();
	}

	@Override
	public void handleGenericObjectListener( Object source, Object data )
	{
		if( !showing ) storeValues();
	}
}
