package com.BrasaLin.Windows.Java2D;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Charts one above the other, each with a title line: up to the number given
 * at construction, of which the first setTrackCount() are shown.
 */
@SuppressWarnings("serial")
public class MultiChartPanel extends JPanel {

	protected final ArrayList<ChartTrack> tracks = new ArrayList<>();
	protected final ArrayList<JPanel> panels = new ArrayList<>();
	protected final ArrayList<JLabel> titles = new ArrayList<>();
	protected int shown;

	public MultiChartPanel(int count) {
		int n = Math.max(1, count);
		for (int i = 0; i < n; i++) {
			ChartTrack track = new ChartTrack();
			JLabel title = new JLabel(" ", JLabel.CENTER);
			JPanel panel = new JPanel(new BorderLayout());
			panel.add(title, BorderLayout.NORTH);
			panel.add(track, BorderLayout.CENTER);
			tracks.add(track);
			titles.add(title);
			panels.add(panel);
		}
		setTrackCount(n);
	}

	/** shows the first count charts */
	public void setTrackCount(int count) {
		try {
			shown = Math.max(1, Math.min(count, tracks.size()));
			removeAll();
			setLayout(new GridLayout(shown, 1, 0, 4));
			for (int i = 0; i < shown; i++) add(panels.get(i));
			revalidate();
			repaint();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/** chart i, null when there is none */
	public ChartTrack getTrack(int i) {
		return i >= 0 && i < tracks.size() ? tracks.get(i) : null;
	}

	public ChartTrack chart(int i) { return getTrack(i); }

	/** the charts fit their layers when layers are added (true) or keep their view */
	public void setAutoScale(boolean value) {
		for (ChartTrack track : tracks) track.setAutoFit(value);
	}

	public void setTitle(int i, String title) {
		if (i >= 0 && i < titles.size()) titles.get(i).setText(title == null || title.isEmpty() ? " " : title);
	}

	public void setPaintMode(Modes.RenderMode mode) {
		for (ChartTrack track : tracks) track.getSettings().setRenderMode(mode);
		refresh();
	}

	public void clearCharts() {
		for (ChartTrack track : tracks) track.clearPaintables();
	}

	public void refresh() {
		for (ChartTrack track : tracks) track.updateView();
	}
}
