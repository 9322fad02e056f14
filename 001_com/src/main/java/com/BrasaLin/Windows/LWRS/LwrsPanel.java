/*
 * Builds and shows a refraction stack. The Run button reads the velocity and offset limits from
 * the fields, and computeStack loads each shot gather named in the session's shot table. stackShot
 * reduces and averages the traces of that gather that fall in the window into one output trace.
 * The result becomes the ensemble of the paintable in the right-hand track. Each run replaces the
 * whole stack, and each output trace carries its shot id and the number of traces averaged, under
 * the LWRS category. The work runs inside actionPerformed, and the progress bar is advanced once
 * per shot.
 */
package com.BrasaLin.Windows.LWRS;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationFramePanel;
import com.BrasaLin.Windows.Java2D.ChartTrack;
import com.BrasaLin.Windows.Java2D.Modes;
import com.BrasaLin.Windows.Java2D.Paintables.EnsemblePaintable;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JSplitPane;
import javax.swing.JTextField;

/**
 * The linear-moveout window refraction stack of the project: for every shot,
 * the traces with offsets in the window are reduced by the velocity
 * (t - x / v) and stacked (mean), giving one trace per shot; the traces are
 * shown side by side in the order of the shot table, reduced time down. A
 * refractor of the reduction velocity lines up flat; its delay varies with
 * the shot.
 */
@SuppressWarnings("serial")
public class LwrsPanel extends JSplitPane implements ActionListener, ApplicationFramePanel {

	public static final String CATEGORY = "LWRS";
	public static final String SHOT = "SHOT";
	public static final String FOLD = "FOLD";

	protected final JTextField velocityField = new JTextField("2000");
	protected final JTextField minOffsetField = new JTextField("0");
	protected final JTextField maxOffsetField = new JTextField("2000");
	protected final JProgressBar progressBar = new JProgressBar();
	protected final ChartTrack stackTrack = new ChartTrack();
	protected final EnsemblePaintable stackPaintable = new EnsemblePaintable();
	protected JButton runButton;

	/** the stack: a trace per shot */
	protected Ensemble stack = new Ensemble();

	@Override public String getPanelTitle() { return "Refraction stack"; }

	public LwrsPanel() {
		super(JSplitPane.HORIZONTAL_SPLIT);
		try {
			LinearLayoutWidget controls = LinearLayoutWidget.vert(3, null);
			controls.addHorzPair(new JLabel("m/s"), 0, velocityField, 10);
			controls.addHorzPair(new JLabel("min m"), 0, minOffsetField, 10);
			controls.addHorzPair(new JLabel("max m"), 0, maxOffsetField, 10);
			runButton = controls.createButton("Run", this, 0);
			controls.addComponent(progressBar, 0);
			controls.addStretch(10);

			stackTrack.getSettings().setRenderMode(Modes.RenderMode.Inverted);
			stackTrack.addPaintable(stackPaintable, -9999);
			stackTrack.setLegendVisible(false);

			setLeftComponent(controls);
			setRightComponent(stackTrack);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/** stacks every shot of the project (shot ids: the shot table's first column) */
	public void computeStack(double velocity, double minOffset, double maxOffset) {
		// A new ensemble is built on every run, and the two header entries go into its fresh
		// dictionary; the paintable keeps the old stack until actionPerformed hands it the new
		// one.
		stack = new Ensemble();
		int shotEntry = stack.dictionary().addEntry(CATEGORY, SHOT, DataType.Int);
		int foldEntry = stack.dictionary().addEntry(CATEGORY, FOLD, DataType.Int);
		RefractionSession session = RefractionSession.getInstance();
		Table_Abstract shots = session.shotTable();
		// One gather object is reused for every shot and refilled by ensemble_Shot.
		Ensemble gather = new Ensemble();
		// Math.max keeps the maximum at 1 or more for an empty shot table; the bar returns to 0
		// when the loop ends.
		progressBar.setMaximum(Math.max(1, shots.row_count()));
		for (int r = 0; r < shots.row_count(); r++) {
			progressBar.setValue(r);
			int shot = shots.getInt(r, 0);
			session.ensemble_Shot(gather, shot, true);
			EnsembleTrace out = stack.addTrace();
			out.header().putInt(shotEntry, shot);
			// A fold of 0 means no trace was stacked, and the output trace then has no samples.
			out.header().putInt(foldEntry, stackShot(gather, velocity, minOffset, maxOffset, out.data()));
		}
		progressBar.setValue(0);
	}

	// the mean of the reduced traces in the window into data; returns their number
	protected static int stackShot(Ensemble gather, double velocity, double minOffset, double maxOffset, FloatArrayWrapper data) {
		EnsembleHeaderDictionary d = gather.dictionary();
		int offsetEntry = d.getEntryIndex(EnsembleHeaderDictionary.GEOMETRY, EnsembleHeaderDictionary.OFFSET);
		// The index is read again when computeAzimuthAndOffset returns true, so an offset entry it
		// has set up is found.
		if (Tools_Ensemble.computeAzimuthAndOffset(gather)) offsetEntry = d.getEntryIndex(EnsembleHeaderDictionary.GEOMETRY, EnsembleHeaderDictionary.OFFSET);

		float[] sum = null;
		float interval = 0.0f;
		int fold = 0;
		for (int t = 0; offsetEntry >= 0 && t < gather.traceCount(); t++) {
			EnsembleTrace trace = gather.trace(t);
			// Offsets are taken as absolute, so traces on both sides of the shot can fall in the
			// window.
			double offset = Math.abs(trace.header().getDouble(offsetEntry));
			if (!trace.traceOkay() || !trace.hasData() || offset < minOffset || offset > maxOffset) continue;
			FloatArrayWrapper in = trace.data();
			if (!(in.getSampleInterval() > 0.0f)) continue;
			// The first accepted trace fixes the output length and sample interval; later traces
			// are resampled onto that grid.
			if (sum == null) {
				sum = new float[in.length()];
				interval = in.getSampleInterval();
			}
			// The shift is in ms: an offset of 1000 at 2000 m/s gives 500, so output sample s
			// reads the input at time s*interval + 500.
			double shift = velocity > 0.0 ? 1000.0 * offset / velocity : 0.0;
			float[] a = in.array();
			for (int s = 0; s < sum.length; s++) {
				// p is the fractional input sample index; for example, with interval 2, shift 500
				// and first sample coordinate 0, output sample 10 reads p = 260. Samples that map
				// outside the input are skipped.
				double p = (s * interval + shift - in.getFirstSampleCoord_WithShifts()) / in.getSampleInterval();
				if (p < 0.0 || p > in.length() - 1) continue;
				// Capping i at length-2 lets p equal the last index: f becomes 1 and the last
				// sample is used. For a one-sample trace i is -1, and a[0] is used.
				int i = Math.min((int) Math.floor(p), in.length() - 2);
				double f = p - i;
				sum[s] += (float) (i < 0 ? a[0] : (1.0 - f) * a[i] + f * a[Math.min(i + 1, in.length() - 1)]);
			}
			fold++;
		}
		if (sum == null) sum = new float[0];
		// Each sample is divided by the full fold, whether or not every trace reached that sample.
		for (int s = 0; s < sum.length; s++) sum[s] /= fold;
		data.insertArray(sum, sum.length);
		// With nothing stacked, the interval falls back to 1; every output trace starts at reduced
		// time 0.
		data.setSampleInterval(interval > 0.0f ? interval : 1.0f);
		data.setFirstSampleCoord(0.0f);
		return fold;
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		try {
			if (event.getSource() != runButton) return;
			// Each field is read with a default and two bounds; the lower bound for the max offset
			// is the min offset just read, so these reads must stay in this order.
			double velocity = Tools_Widget.extractDouble(velocityField, 2000.0, 100.0, 20000.0);
			double minOffset = Tools_Widget.extractDouble(minOffsetField, 0.0, 0.0, 100000.0);
			double maxOffset = Tools_Widget.extractDouble(maxOffsetField, 2000.0, minOffset, 200000.0);
			computeStack(velocity, minOffset, maxOffset);
			// The new stack is handed to the paintable, then the view is fitted to it.
			stackPaintable.ensemble = stack;
			stackTrack.zoomToFit();
			stackTrack.repaint();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
}
