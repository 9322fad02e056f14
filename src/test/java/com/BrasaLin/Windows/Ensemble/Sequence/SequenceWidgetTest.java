/*
 * Builds interactive SequenceWidget instances and adds workers through onWorkerSelected, which
 * appends a worker to the widget's sequence and selects it. The tests check the widget's list
 * model, the editor panel for the selected worker, and that the selection follows the worker
 * object when other entries are removed or moved. The cell renderer test checks only the label
 * text.
 */
package com.BrasaLin.Windows.Ensemble.Sequence;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JList;

import org.junit.jupiter.api.Test;

import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.BrasaLin.Ensemble.Worker.Amplitude.AgcWorker;
import com.BrasaLin.Ensemble.Worker.Amplitude.ScratchBuffers;

class SequenceWidgetTest
{
	@Test
	void cellRendererDrawsTheWorker()
	{
		ScratchBuffers worker = new ScratchBuffers();
		// The arguments are index 0, selected true and focus false. The label text is expected to
		// equal the worker's concat().
		Component c = new WorkerCellRenderer().getListCellRendererComponent( new JList<Object>(), worker, 0, true, false );
		assertTrue( c instanceof JLabel );
		assertEquals( worker.concat(), ( (JLabel) c ).getText() );
	}

	@Test
	void addedWorkerIsSelectedAndItsEditorShown()
	{
		SequenceWidget widget = new SequenceWidget( "sequence", EnsembleWorker_Sequence.SequenceType.Interactive );
		EnsembleWorker_Sequence sequence = widget.getWorker();
		AgcWorker agc = new AgcWorker();
		widget.onWorkerSelected( new ScratchBuffers() );
		widget.onWorkerSelected( agc );
		// Two calls give two entries. The last one added, agc, becomes the selected worker.
		assertEquals( 2, sequence.size() );
		assertSame( agc, sequence.selectedWorker() );
		assertEquals( 2, widget.listModel.size() );
		assertEquals( 1, widget.editorHolder.getComponentCount() );	// the AGC editor
		sequence.setSelectedIndex( 0 );
		assertEquals( 0, widget.editorHolder.getComponentCount() );	// trace balance has none
	}

	@Test
	void movingOrRemovingAnotherWorkerKeepsTheSelection()
	{
		SequenceWidget widget = new SequenceWidget( "sequence", EnsembleWorker_Sequence.SequenceType.Interactive );
		EnsembleWorker_Sequence sequence = widget.getWorker();
		AgcWorker agc = new AgcWorker();
		widget.onWorkerSelected( new ScratchBuffers() );
		widget.onWorkerSelected( agc );
		widget.onWorkerSelected( new ScratchBuffers() );
		// Index 1 is agc, between the two ScratchBuffers.
		sequence.setSelectedIndex( 1 );
		sequence.remove( 0 );
		// After entry 0 is removed, agc sits at index 0, yet it is still the selected worker, so
		// the selection follows the object and not the index.
		assertSame( agc, sequence.selectedWorker() );
		// Index 1 now holds the last ScratchBuffers, not agc, so only another entry moves.
		sequence.move( 1, -1 );
		assertSame( agc, sequence.selectedWorker() );
	}
}
