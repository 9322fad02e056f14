/*
 * Presents an ensemble worker sequence as a list with editing buttons, an auto-update check box
 * and the selected worker's editor. The view keeps no copy of the sequence's state: refresh
 * rebuilds the list, buttons and editor from the sequence each time. The sequence's
 * SequenceModified and SelectionChanged messages call refresh. User actions call insert, remove,
 * move and setSelectedIndex on the sequence without refreshing themselves, so the view changes
 * when the sequence broadcasts. The refreshing flag stops the list selection events raised by
 * refresh from being written back.
 */
package com.BrasaLin.Windows.Ensemble.Sequence;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

//------------------------------------------------------------------------------
// Shows a sequence: the list of its workers, buttons to add (by the add
// menu), remove and move them, the auto-update switch, and the editor of the
// selected worker. configure chooses whether the list can be edited and
// whether the editor shows, setCompact a smaller font; build lays it out again.
//------------------------------------------------------------------------------
public class SequenceView extends LinearLayoutWidget
	implements GenericObjectListener.Listener, WorkerAddButton.WorkerSelectionListener, ActionListener, ListSelectionListener
{
	protected final EnsembleWorker_Sequence sequence;
	/**
	 * These three flags are read only by build, so configure and setCompact take effect at the
	 * next build.
	 */
	protected boolean editable = true;
	protected boolean showEditor = true;
	protected boolean compact = false;

	protected final DefaultListModel<EnsembleWorker_Base> listModel = new DefaultListModel<EnsembleWorker_Base>();
	protected final JList<EnsembleWorker_Base> workerList = new JList<EnsembleWorker_Base>( listModel );
	protected final JPanel editorHolder = new JPanel( new BorderLayout() );
	protected final JCheckBox autoUpdateBox = new JCheckBox( "auto update" );
	protected WorkerAddButton addButton;
	protected final JButton removeButton = new JButton( "remove" );
	protected final JButton upButton = new JButton( "up" );
	protected final JButton downButton = new JButton( "down" );
	protected boolean refreshing = false;
	/**
	 * Whether build has currently shrunk the font, so the next build can grow it back first.
	 */
	protected boolean fontCompacted = false;

	//--------------------------------------------------------------------------
	public SequenceView( EnsembleWorker_Sequence sequence )
	{
		this( sequence, null );
	}

	protected SequenceView( EnsembleWorker_Sequence sequence, String title )
	{
		super( Direction.Vertical, 3, title );
		this.sequence = sequence;
		try
		{
			workerList.setCellRenderer( new WorkerCellRenderer() );
			workerList.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
			workerList.addListSelectionListener( this );
			// The add button is made here, before build places it, with this view as its selection
			// listener.
			addButton = new WorkerAddButton( sequence, true, this );
			removeButton.addActionListener( this );
			upButton.addActionListener( this );
			downButton.addActionListener( this );
			autoUpdateBox.addActionListener( this );
			// From here on, the sequence's messages reach handleGenericObjectListener.
			sequence.addListener( this );
			build();
		}
		catch( Exception e )
		{
			ExceptionMonitor.add( e );
		}
	}

	public EnsembleWorker_Sequence worker(){ return sequence; }

	//--------------------------------------------------------------------------
	// layout
	//--------------------------------------------------------------------------
	public void configure( boolean editable, boolean showEditor )
	{
		this.editable = editable;
		this.showEditor = showEditor;
	}

	public void setCompact( boolean compact )
	{
		this.compact = compact;
	}

	public void build()
	{
		// Undoing the previous shrink before applying a new one keeps repeated builds from
		// shrinking further: a second compact build does +2 then -2, leaving the font still 2
		// smaller overall.
		if( fontCompacted ) Tools_FontChanger.changeSizeOfFont( this, 2, null, true );
		fontCompacted = false;
		removeAll();
		JScrollPane listScroll = new JScrollPane( workerList );
		listScroll.setPreferredSize( new Dimension( 200, compact ? 80 : 140 ) );
		// The list takes the spare height (weight 10) only when there is no editor; otherwise the
		// editor does.
		addComponent( listScroll, showEditor ? 0 : 10 );
		if( editable )
		{
			LinearLayoutWidget buttons = createHorizontal( 3, null, 0 );
			buttons.addComponent( addButton, 0 );
			buttons.addComponent( removeButton, 0 );
			buttons.addComponent( upButton, 0 );
			buttons.addComponent( downButton, 0 );
			buttons.addStretch( 10 );
		}
		addComponent( autoUpdateBox, 0 );
		if( showEditor ) addComponent( editorHolder, 10 );
		fontCompacted = compact;
		if( compact ) Tools_FontChanger.changeSizeOfFont( this, -2, null, true );
		// rows keep their height when a worker's label is empty
		workerList.setFixedCellHeight( workerList.getFontMetrics( workerList.getFont() ).getHeight() + 4 );
		refresh();
		revalidate();
		repaint();
	}

	//--------------------------------------------------------------------------
	// shows the sequence's workers, selection and the selected worker's editor
	//--------------------------------------------------------------------------
	public void refresh()
	{
		// Clearing and refilling the model fires selection events; while this is true,
		// valueChanged ignores them so they are not sent back to the sequence.
		refreshing = true;
		try
		{
			listModel.clear();
			for( int i = 0; i < sequence.size(); i++ ) listModel.addElement( sequence.worker( i ) );
			int selected = sequence.getSelectedIndex();
			// An out-of-range selected index, such as -1, clears the list selection.
			if( selected >= 0 && selected < listModel.size() ) workerList.setSelectedIndex( selected );
			else workerList.clearSelection();
			autoUpdateBox.setSelected( sequence.settings.autoUpdate );
			// With 3 workers and index 2 selected, remove and up are enabled and down is not; with
			// -1, all three are disabled.
			removeButton.setEnabled( selected >= 0 );
			upButton.setEnabled( selected > 0 );
			downButton.setEnabled( selected >= 0 && selected < sequence.size() - 1 );

			// The editor is taken off and put back on each refresh, so a changed selection shows
			// the new worker's editor; a worker without one leaves the holder empty.
			editorHolder.removeAll();
			EnsembleWorker_Base worker = sequence.selectedWorker();
			if( worker != null && worker.hasEditorWidget() )
			{
				JComponent editor = worker.editorWidget();
				if( editor != null ) editorHolder.add( editor, BorderLayout.CENTER );
			}
			editorHolder.revalidate();
			editorHolder.repaint();
		}
		catch( Exception e )
		{
			ExceptionMonitor.add( e );
		}
		// Reset after the catch, so a failed refresh does not leave selection events ignored.
		refreshing = false;
	}

	//--------------------------------------------------------------------------
	// events
	//--------------------------------------------------------------------------
	@Override
	public void onWorkerSelected( EnsembleWorker_Base worker )
	{
		// The new worker goes just after the selected one, or at the end when nothing is selected:
		// index -1 gives at 0, which becomes size; index 1 gives 2.
		int at = sequence.getSelectedIndex() + 1;
		sequence.insert( at <= 0 ? sequence.size() : at, worker );
		sequence.setSelectedIndex( sequence.indexOf( worker ) );
	}

	@Override
	public void actionPerformed( ActionEvent event )
	{
		try
		{
			// Remove and move act on the sequence's selected index, not on the list's.
			int selected = sequence.getSelectedIndex();
			if( event.getSource() == removeButton ) sequence.remove( selected );
			else if( event.getSource() == upButton ) sequence.move( selected, -1 );
			else if( event.getSource() == downButton ) sequence.move( selected, 1 );
			else if( event.getSource() == autoUpdateBox ) sequence.settings.autoUpdate = autoUpdateBox.isSelected();
		}
		catch( Exception e )
		{
			ExceptionMonitor.add( e );
		}
	}

	@Override
	public void valueChanged( ListSelectionEvent event )
	{
		// Ignores events raised by refresh and those while the user is still adjusting; an index
		// equal to the sequence's selection is not written again.
		if( refreshing || event.getValueIsAdjusting() ) return;
		int index = workerList.getSelectedIndex();
		if( index >= 0 && index != sequence.getSelectedIndex() ) sequence.setSelectedIndex( index );
	}

	// the sequence changed: its list, its selection, or a worker's settings
	@Override
	public void handleGenericObjectListener( Object source, Object message )
	{
		// Only messages from this view's sequence count; any other message from it only repaints
		// the list cells, leaving the editor in place.
		if( source != sequence ) return;
		if( message == EnsembleWorker_Sequence.MessageType.SequenceModified || message == EnsembleWorker_Sequence.MessageType.SelectionChanged )
			refresh();
		else workerList.repaint();
	}
}
