/*
 * Browses one gather at a time from the open session's trace data. On the left are a key chooser,
 * a number field between < and > buttons, a Show button, a trace-count label and the display
 * options; on the right is a one-row EnsembleGraph. The keys are read once, at construction. Show,
 * Enter in the field and the two buttons all end in showEnsemble. That builds a new Ensemble for
 * the chosen key and number and puts it in the graph's first track.
 */
package com.BrasaLin.Windows.Java2D.Ensemble;

import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationFrame2;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JSplitPane;
import javax.swing.JTextField;

/**
 * Browses the gathers of the open project: the traces whose value in a trace
 * table column (the key) is the number given, with their samples, shown in an
 * EnsembleGraph; Previous and Next step the number. The options on the left
 * set the display.
 */
@SuppressWarnings("serial")
public class EnsemblePanel extends JSplitPane implements ApplicationFrame2, ActionListener {

	/**
	 * One row and the default single column give exactly one track, index 0, which showEnsemble
	 * fills.
	 */
	protected final EnsembleGraph graph = new EnsembleGraph(1);
	protected final EnsembleOptionsWidget options = new EnsembleOptionsWidget(null);
	protected final JComboBox<String> keyCombo = new JComboBox<>();
	protected final JTextField valueField = new JTextField("1", 6);
	protected final JLabel statusLabel = new JLabel(" ");
	protected JButton previousButton;
	protected JButton nextButton;
	protected JButton showButton;
	protected Ensemble ensemble = new Ensemble();

	public EnsemblePanel() {
		super(JSplitPane.HORIZONTAL_SPLIT);
		try {
			LinearLayoutWidget left = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
			left.addComponent(keyCombo, 0);
			LinearLayoutWidget row = left.createHorizontal(2, null, 0);
			previousButton = row.createButton("<", this, 0);
			row.addComponent(valueField, 10);
			nextButton = row.createButton(">", this, 0);
			showButton = left.createButton("Show", this, 0);
			left.addComponent(statusLabel, 0);
			left.addComponent(options, 0);
			left.addStretch(10);
			valueField.addActionListener(this);
			// The graph listens to the options widget's broadcaster, so any change of option
			// redraws the track without help from this panel.
			graph.setOptionsWidget(options);
			setLeftComponent(left);
			setRightComponent(graph);
			setResizeWeight(0.0);
			loadKeys();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/** the trace table's columns as keys */
	protected void loadKeys() {
		RefractionSession session = RefractionSession.getInstance();
		keyCombo.removeAllItems();
		// With no open session or no trace data the combo stays empty, so showEnsemble gets a null
		// key and shows an empty gather with a count of 0.
		if (!session.isOpen() || session.traceData() == null) return;
		ITraceTable table = session.traceData().traceTable();
		for (int c = 0; c < table.column_count(); c++) keyCombo.addItem(table.column_name(c));
	}

	/** reads and shows the gather of the key value in the field */
	public void showEnsemble() {
		try {
			RefractionSession session = RefractionSession.getInstance();
			String key = (String) keyCombo.getSelectedItem();
			int value = Tools_Widget.extractInteger(valueField, 1, Integer.MIN_VALUE, Integer.MAX_VALUE);
			// A new object each time, so a gather handed out earlier by getEnsemble is not
			// refilled under its holder.
			ensemble = new Ensemble();
			if (key != null && session.isOpen() && session.traceData() != null) {
				// The key range runs from value to value, so only traces whose key equals the
				// number are taken. For example, 12 takes the traces with key 12. The samples are
				// loaded after the gather is populated.
				session.traceData().populateEnsemble(ensemble, key, value, value);
				session.loadTraceData(ensemble);
			}
			statusLabel.setText(Integer.toString(ensemble.traceCount()));
			// setEnsemble drops any overlays on the track, and rescale then fits the view to the
			// new gather.
			graph.setEnsemble(0, ensemble);
			graph.rescale();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public Ensemble getEnsemble() { return ensemble; }

	@Override
	public void actionPerformed(ActionEvent e) {
		try {
			int value = Tools_Widget.extractInteger(valueField, 1, Integer.MIN_VALUE, Integer.MAX_VALUE);
			// The buttons rewrite the field before showing, so the field always holds the number
			// on screen; Show and Enter leave it as typed.
			if (e.getSource() == previousButton) valueField.setText(Integer.toString(value - 1));
			if (e.getSource() == nextButton) valueField.setText(Integer.toString(value + 1));
			showEnsemble();
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
}
