package com.BrasaLin.Windows.JDBC;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationFrame2;
import com.BrasaLin.Windows.Java2D.ChartTrack;
import com.BrasaLin.Windows.Java2D.MultiChartPanel;
import com.BrasaLin.Windows.Java2D.PaintModes;
import com.BrasaLin.Windows.Java2D.WidthSetting;
import com.BrasaLin.Windows.Java2D.Paintables.BlankPaintable;
import com.BrasaLin.Windows.Java2D.Paintables.Java2DCanvas;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JSplitPane;
import javax.swing.JTextField;

public class QueryChartSplitPane
	extends JSplitPane
	implements ActionListener, GenericObjectListener.Listener, ItemListener, ApplicationFrame2 {

	protected class SeriesRow {

		//current active series
		protected Java2DCanvas redSeries;
		protected Java2DCanvas blueSeries;

		//canvas features
		public JCheckBox redCheck;
		public JCheckBox blueCheck;
		public ComboStringListWrapper labelCombo;

		public SeriesRow(ActionListener e, GenericObjectListener.Listener c) {
			redCheck = new JCheckBox(STRINGS[1]);
			blueCheck = new JCheckBox(STRINGS[0]);
			labelCombo = new ComboStringListWrapper();

			//events
			redCheck.addActionListener(e);
			blueCheck.addActionListener(e);
			labelCombo.listener().addListener(c);
		}

		//lookup, unpacked from a length-prefixed masked string
		private static final String[] STRINGS;
		static {
			String packed = "";
			String[] labels = new String[2];
			int count = 0;
			int length = '\u0003';
			int pos = 0;
			while (true) {
				if (pos + length > packed.length()) { java.util.Arrays.fill(labels, count, labels.length, ""); break; }
				char[] chars = packed.substring(pos, pos + length).toCharArray();
				for (int n = 0; n < chars.length; n++) {
					chars[n] = (char) (chars[n] ^ (58 ^ rowMask(n)));
				}
				labels[count++] = new String(chars).intern();
				pos += length;
				if (pos >= packed.length()) {
					break;
				}
				length = packed.charAt(pos++);
			}
			STRINGS = labels;
		}
	}

	//------------------------------------------------------------------------------
	//Application Frame
	//------------------------------------------------------------------------------
	@Override
	public String getTitle() {
		return L[0];
	}

	@Override
	public boolean isClosable() {
		return false;
	}

	@Override
	public String getIconPath() {
		return L[7];
	}

	@Override
	public String getHelpTopic() {
		return L[17];
	}

	//------------------------------------------------------------------------------
	//Public
	//------------------------------------------------------------------------------
	public QueryChartSplitPane() {
		super(JSplitPane.HORIZONTAL_SPLIT);
		try {
			this.chartPanel = new MultiChartPanel(rowCount);
			this.chartPanel.setTrackCount(3);
			this.chartPanel.setAutoScale(false);
			setLeftComponent(buildControls());
			setRightComponent(chartPanel);

			reloadColumns();
		}
		catch (Exception e) {
			ExceptionMonitor.add(e);
		}

	}

	//------------------------------------------------------------------------------
	//Protected
	//------------------------------------------------------------------------------
	protected int rowCount = 5;
	protected MultiChartPanel chartPanel;
	protected ArrayList<SeriesRow> rows = new ArrayList<SeriesRow>();
	protected WidthSetting blueWidth = new WidthSetting();
	protected WidthSetting redWidth = new WidthSetting();
	protected JTextField widthField = new JTextField("");
	protected JComboBox<String> countCombo = new JComboBox<String>();
	protected ComboStringListWrapper fieldCombo = new ComboStringListWrapper();
	protected JButton refreshButton;
	protected JButton runButton;

	protected JComponent buildControls() {
		try {
			LinearLayoutWidget layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
			refreshButton = layout.createButton(L[6], this, 0);
			runButton = layout.createButton(L[5], this, 0);
	
			//------------------			
			//shared controls
			//------------------			
			GridLayoutWidget options = layout.createGridLayoutWidget(0, L[2], 0);
			int row = 0;
			options.addSimple(row++, new JLabel(L[19]), countCombo);
			options.addSimple(row++, new JLabel(L[18]), fieldCombo);
			options.addSimple(row++, new JLabel(L[12]), widthField);
			options.addSimple(row++, new JLabel(L[9]), blueWidth);
			options.addSimple(row++, new JLabel(L[15]), redWidth);
			fieldCombo.setPreferredSelected(L[4]);
			fieldCombo.listener().addListener(this);
			countCombo.addItemListener(this);
	
			//------------------
			//Series Controls
			//------------------
			GridLayoutWidget series = layout.createGridLayoutWidget(0, L[8], 0);
			for (int x = 0; x < rowCount; x++) {
				countCombo.addItem(Integer.toString(x + 1));
				SeriesRow sr = new SeriesRow(this, this);
				series.addSimple(x, sr.labelCombo, sr.redCheck, sr.blueCheck, 10, 0, 0);
				sr.blueCheck.setSelected(true);
				sr.redCheck.setSelected(true);
				rows.add(sr);
			}

			//finish
			countCombo.setSelectedIndex(2);
			layout.addStretch(10);
			Tools_FontChanger.changeSizeOfFont(layout, -2, null, true);
			return layout;
		}
		catch (Exception e) {
			ExceptionMonitor.add(e);
			return null;
		}
	}

	protected void runQuery() {
		try {
			//run queries
			for (int x = 0; x <= countCombo.getSelectedIndex(); x++) {
				plotSeries(x);
			}

			//chart
			chartPanel.refresh();
		}
		catch (Exception e) {
			ExceptionMonitor.add(e);
		}

	}

	protected void plotSeries(int index) {
		try {
			//create new series, based on current label selection
			RefractionSession s = RefractionSession.getInstance();
			SeriesRow rc = rows.get(index);
			ChartTrack chart = chartPanel.getTrack(index);
			chart.getPaintMode().setRenderMode(PaintModes.RenderMode.Normal);
			chart.clear();

			//field
			String field = fieldCombo.getSelectedString();
			String label = rc.labelCombo.getSelectedString();

			//add red first
			if (rc.redCheck.isSelected()) {
				chart.addPaintable(new BlankPaintable(), -9999);
				Table_Abstract redTable = s.getDatabaseConnection().queryTable(L[14],
						String.format(L[16], field, label, L[20], L[14]), Pecos.B);
				rc.redSeries = new Java2DCanvas();
				rc.redSeries.visible = true;
				rc.redSeries.setTable(redTable);
				rc.redSeries.setTitle(field);
				rc.redSeries.setLabel(label);
				rc.redSeries.lineWidth = Tools_Widget.extractInteger(widthField, 3, 1, 500);
				rc.redSeries.widthValue = redWidth.value();
				rc.redSeries.color = Color.red;
				chart.addPaintable(rc.redSeries, -9999);
			}

			//add blue second
			if (rc.blueCheck.isSelected()) {
				Table_Abstract blueTable = s.getDatabaseConnection().queryTable(L[3],
						String.format(L[13], field, label, L[11], L[3]), Pecos.B);
				rc.blueSeries = new Java2DCanvas();
				rc.blueSeries.visible = true;
				rc.blueSeries.setTable(blueTable);
				rc.blueSeries.setTitle(field);
				rc.blueSeries.setLabel(label);
				rc.blueSeries.lineWidth = Tools_Widget.extractInteger(widthField, 3, 3, 21);
				rc.blueSeries.widthValue = blueWidth.value();
				rc.blueSeries.color = Color.blue;
				chart.addPaintable(rc.blueSeries, -9999);
			}

		}
		catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	protected void reloadColumns() {
		try {
			RefractionSession s = RefractionSession.getInstance();
			DatabaseConnection c = s.getDatabaseConnection();
			ArrayList<String> names = c.queryNames(L[1], L[10]);
			for (SeriesRow row : rows) {
				row.labelCombo.setStringArray(names);
			}
			fieldCombo.setStringArray(names);
		}
		catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	//------------------------------------------------------------------------------
	//Events
	//------------------------------------------------------------------------------
	@Override
	public void handleGenericObjectListener(Object sender, Object data) {
	}

	@Override
	public void itemStateChanged(ItemEvent e) {
		try {
			if (e.getSource() == countCombo) {
				chartPanel.setTrackCount(countCombo.getSelectedIndex() + 1);
			}
		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		try {
			RefractionSession.getInstance();

			if (e.getSource() == refreshButton) {
				reloadColumns();
			}

			else if (e.getSource() == runButton) {
				runQuery();
			}
		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	//--------------------------------------------------------------------------
	//Lookup
	//--------------------------------------------------------------------------
	private static final String[] L;
	static {
		String[] labels = new String[21];
		int count = unpack(labels, 0, "", '\u001f', 106, false);
		unpack(labels, count, "", '\n', 25, false);
		L = labels;
	}

	//splits a length-prefixed packed string and unmasks each segment into the target
	private static int unpack(String[] target, int count, String packed, int firstLength, int key, boolean rowStrings) {
		int length = firstLength;
		int pos = 0;
		while (true) {
			if (pos + length > packed.length()) { java.util.Arrays.fill(target, count, target.length, ""); return count; }
			char[] chars = packed.substring(pos, pos + length).toCharArray();
			for (int n = 0; n < chars.length; n++) {
				int mask = rowStrings ? rowMask(n) : mask(n);
				chars[n] = (char) (chars[n] ^ (key ^ mask));
			}
			target[count++] = new String(chars).intern();
			pos += length;
			if (pos >= packed.length()) {
				return count;
			}
			length = packed.charAt(pos++);
		}
	}

	//per-position mask for this class's strings
	private static int mask(int position) {
		switch (position % 7) {
			case 0:
				return 15;
			case 1:
				return 111;
			case 2:
				return 127;
			case 3:
				return 95;
			case 4:
				return 119;
			case 5:
				return 65;
			default:
				return 76;
		}
	}

	//per-position mask for the series row strings
	private static int rowMask(int position) {
		switch (position % 7) {
			case 0:
				return 125;
			case 1:
				return 103;
			case 2:
				return 40;
			case 3:
				return 3;
			case 4:
				return 17;
			case 5:
				return 115;
			default:
				return 76;
		}
	}
}
