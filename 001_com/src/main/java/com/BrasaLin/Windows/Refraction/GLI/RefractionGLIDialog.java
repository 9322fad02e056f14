/*
 * A modal Swing dialog for picking refraction velocities at map locations. Dragging on the basemap
 * collects the traces of the nearest gather or bin, runs a copy through the interactive processing
 * sequence, applies an optional linear shift and shows them with the point layer's overlay. Picks
 * made on the gather are previewed in the section view and, once accepted, exported into that
 * overlay. The session singleton supplies the tables, binning, gather manager and point layer, and
 * the listener callbacks send each widget's event to the matching refresh.
 */
package com.BrasaLin.Windows.Refraction.GLI;

import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Data.Seismic.SparseCmpGatherManager;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Math.BinIndexer;
import com.BrasaLin.Refraction.ModelNameChecker;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Refraction.GLI.GliHelper;
import com.BrasaLin.Refraction.GLI.GliOverlay;
import com.BrasaLin.Refraction.GLI.GliPointLayer;
import com.BrasaLin.Tools.LayerType;
import com.BrasaLin.Windows.Ensemble.Sequence.SequenceWidget;
import com.BrasaLin.Windows.Java2D.BasemapCanvas;
import com.BrasaLin.Windows.Java2D.ChartTrack;
import com.BrasaLin.Windows.Java2D.OffsetInputWidget;
import com.BrasaLin.Windows.Java2D.PaintModes;
import com.BrasaLin.Windows.Java2D.Ensemble.EnsembleDisplayType;
import com.BrasaLin.Windows.Java2D.Ensemble.EnsembleGraph;
import com.BrasaLin.Windows.Java2D.Ensemble.EnsembleViewer;
import com.BrasaLin.Windows.Java2D.Paintables.BlankPaintable;
import com.BrasaLin.Windows.Java2D.Paintables.GatherLayer;
import com.BrasaLin.Windows.Java2D.Paintables.Java2DCanvas;
import com.BrasaLin.Windows.Java2D.UserEventHandler.BoundsSelector;
import com.BrasaLin.Windows.Java2D.UserEventHandler.DragEventHandler;
import com.BrasaLin.Windows.Java2D.UserEventHandler.PickHandler;
import com.BrasaLin.Windows.Java2D.UserEventHandler.RectangleSelectionHandler;
import com.BrasaLin.Windows.Shared.DirectionSelectWidget;
import com.BrasaLin.Windows.Shared.PanelSet;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class RefractionGLIDialog extends JDialog implements ActionListener, GenericObjectListener.Listener, IParameterWidgetListener, ItemListener {
	public boolean cancelled = false;

	protected BasemapCanvas traceView;

	protected DirectionSelectWidget sectionPanel;

	protected ComboStringListWrapper comboStringList = new ComboStringListWrapper();

	protected JLabel titleLabel = new JLabel(sdt[3]);
	protected JLabel statusLabel = new JLabel("");
	protected JLabel infoLabel = new JLabel("", SwingConstants.RIGHT);
	protected JLabel shotLabel = new JLabel("", SwingConstants.RIGHT);
	protected JLabel receiverLabel = new JLabel("", SwingConstants.RIGHT);
	protected JLabel gridLabel = new JLabel("", SwingConstants.RIGHT);
	protected JLabel offsetLabel = new JLabel("", SwingConstants.RIGHT);
	protected JTextField velocityField = new JTextField("");
	protected JTextField nameField = new JTextField(sdt[35]);
	protected JTextField pathField = new JTextField(sdt[32]);
	protected JTextField outputNameField = new JTextField("");
	protected JTextField spacingField = new JTextField(sdt[26]);
	protected JButton okButton;
	protected JButton cancelButton;
	protected JButton computeButton;

	protected JCheckBox gatherCheckBox;

	protected JComboBox<String> offsetComboBox = new JComboBox<>();

	protected BoundsSelector angleHandler = new BoundsSelector();
	protected PickHandler pickHandler = new PickHandler();

	protected DragEventHandler cursorHandler;
	protected RectangleSelectionHandler keyHandler;

	protected OffsetInputWidget shotWidget;
	protected OffsetInputWidget xSlopeWidget;
	protected OffsetInputWidget ySlopeWidget;

	protected SliderWidget shiftSlider;

	protected EnsembleGraph gatherView;
	protected EnsembleViewer sequenceView;
	protected SequenceWidget sequenceWidget;
	protected EnsembleWorker_Sequence sequenceWorker;

	/**
	 * mainView is the basemap on which the cursor is dragged; sectionView plots the point layer's
	 * overlay and any previewed picks.
	 */
	protected BasemapCanvas mainView = new BasemapCanvas(false);
	protected BasemapCanvas sectionView = new BasemapCanvas(false);

	protected Java2DCanvas shotLayer = null;
	protected Java2DCanvas receiverLayer = null;

	/**
	 * Location of the current pick. It is snapped to the selected gather or 2D bin centre, but in
	 * the 3D grid case it keeps the raw world position.
	 */
	protected double cursorX;
	protected double cursorY;
	/**
	 * Velocity interpolated at the cursor from the shot and receiver tables, handed to the point
	 * layer with the cursor location.
	 */
	protected double interpolatedValue;

	/**
	 * traceEnsemble holds the raw traces for the cursor location and copyEnsemble is the scratch
	 * copy given to the sequence worker, so reprocessing starts again from the raw traces.
	 * processedEnsemble is what the gather view shows.
	 */
	protected Ensemble traceEnsemble = new Ensemble();
	protected Ensemble copyEnsemble = new Ensemble();
	protected Ensemble processedEnsemble = new Ensemble();

	/**
	 * pickOverlay receives the pick handler's picks for preview. currentOverlay caches the point
	 * layer overlay last placed in the section view, so it is reconfigured only when that overlay
	 * changes or picks are accepted.
	 */
	protected GliOverlay pickOverlay = new GliOverlay();
	protected GliOverlay currentOverlay = null;

	/**
	 * Cleared at the start of each pick-handler event and set when picks are accepted; passed to
	 * every overlay before it is drawn.
	 */
	protected boolean polarityFlipped;
	protected boolean ready = false;

	private static final String[] sdt;

	// Decodes the string table.
	static {
		String[] table = new String[59];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		char chunkLength = 6;
		int pos = -1;
		// Walks the packed data in chunks, reading each chunk's length from the character just
		// before it. Each character is XORed with the current seed combined with one of seven keys
		// chosen by its position modulo 7, and the interned result goes into the next table slot.
		// When the first data string is used up, the loop moves to a second string with another
		// seed and stops after that one.
		outer: while (true) {
			int seed = 117;
			pos++;
			// Stops before substring would run past the end of the data and fills the unused slots
			// with empty strings, so later lookups get an empty string rather than null.
			if (pos + chunkLength > data.length()) { java.util.Arrays.fill(table, count, table.length, ""); sdt = table; break; }
			String chunk = data.substring(pos, pos + chunkLength);
			int mode = -1;
			while (true) {
				int currentMode = mode;
				char[] chars = chunk.toCharArray();
				int charCount = chars.length;
				int currentSeed = seed;
				int index = 0;
				while (true) {
					if (charCount <= index) {
						String decoded = new String(chars).intern();
						switch (currentMode) {
						case 0:
							table[count++] = decoded;
							if ((pos += chunkLength) < dataLength) {
								chunkLength = data.charAt(pos);
								break;
							}
							sdt = table;
							break outer;
						default:
							table[count++] = decoded;
							if ((pos += chunkLength) < dataLength) {
								chunkLength = data.charAt(pos);
								continue outer;
							}
							data = "";
							dataLength = data.length();
							chunkLength = 6;
							pos = -1;
							break;
						}
						seed = 96;
						pos++;
						chunk = data.substring(pos, pos + chunkLength);
						mode = 0;
						break;
					}
					int key;
					switch (index % 7) {
					case 0:
						key = 102;
						break;
					case 1:
						key = 124;
						break;
					case 2:
						key = 60;
						break;
					case 3:
						key = 39;
						break;
					case 4:
						key = 2;
						break;
					case 5:
						key = 4;
						break;
					default:
						key = 51;
						break;
					}
					chars[index] = (char) (chars[index] ^ (currentSeed ^ key));
					index++;
				}
			}
		}
	}

	/**
	 * Build order matters. createLeftPanel creates sequenceView, which createTraceControls later
	 * hands to the gather view, and it also creates the cursor and key handlers that
	 * updateMainView installs. loadLayers must run before updateMainView so the shot and receiver
	 * layers exist. Any exception is reported to ExceptionMonitor and leaves the dialog partly
	 * built.
	 */
	public RefractionGLIDialog() {
		try {
			this.getContentPane().setLayout(new BorderLayout());
			pickOverlay.confirmed = false;

			JSplitPane mainPanel = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
			mainPanel.setLeftComponent(createLeftPanel());
			mainPanel.setRightComponent(createCenterPanel());
			loadLayers();
			updateMainView();

			getContentPane().add(mainPanel, sdt[46]);
			// Application-modal, so setVisible(true) in showDialog blocks until the dialog is
			// hidden or disposed. HIDE_ON_CLOSE keeps the window reusable after it is closed,
			// while OK and Cancel dispose it.
			setModalityType(ModalityType.APPLICATION_MODAL);
			setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
			setSize(950, 750);
			setTitle(sdt[21]);
			setLocationRelativeTo(null);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	protected void loadStringList() {
		try {
			// The session's name list is copied into the combo wrapper; a failure is only logged.
			ArrayList<String> files = RefractionSession.getInstance().nameList();
			comboStringList.setStringArray(files);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	public void showDialog() {
		try {
			cancelled = false;

			// All three views are rebuilt before showing, so they reflect session changes made
			// while the dialog was hidden.
			refreshAll();
			setVisible(true);
			requestFocus();
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * Registering this dialog on the widget's own worker lets sequence edits reach
	 * handleGenericObjectListener, which reprocesses when auto-update is on. Returns a PanelSet
	 * with the parameter panel, the sequence editor and a compact wiggle viewer, or null on
	 * failure.
	 */
	protected JComponent createLeftPanel() {
		try {
			sequenceWidget = new SequenceWidget(sdt[38], EnsembleWorker_Sequence.SequenceType.Interactive);
			sequenceWorker = sequenceWidget.worker();
			sequenceWorker.addListener(this);

			final LinearLayoutWidget wiggleLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
			sequenceView = new EnsembleViewer(null);
			sequenceView.configure(false, true);
			sequenceView.setCompact(true);
			sequenceView.build();
			wiggleLayout.addComponent(sequenceView, 0);
			// The stretch keeps the viewer at the top, and the font change shrinks the text of the
			// whole wiggle panel by two.
			wiggleLayout.addStretch(10);
			Tools_FontChanger.changeSizeOfFont(wiggleLayout, -2, null, true);
			PanelSet panels = new PanelSet();
			panels.addPanel(LayerType.Basemap, createParameterPanel(), sdt[42]);
			panels.addPanel(LayerType.Sequence, sequenceWidget, sdt[18]);
			panels.addPanel(LayerType.Wiggle, wiggleLayout, sdt[41]);
			return panels;
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			return null;
		}
	}

	protected JComponent createCenterPanel() {
		try {
			JSplitPane mainPanel = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
			mainPanel.setLeftComponent(createTraceControls());
			mainPanel.setRightComponent(createBottomControls());
			return mainPanel;
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			return null;
		}
	}

	/**
	 * The gather view is labelled by the same header entry that applyStaticShift reads offsets
	 * from. The pick handler on its first track reports picks and acceptances back to this dialog.
	 */
	protected JComponent createTraceControls() {
		try {
			LinearLayoutWidget mainPanel = LinearLayoutWidget.vert(0, null);
			LinearLayoutWidget infoPanel = mainPanel.createHorizontal(0, null, 0);
			shotWidget = new OffsetInputWidget(sdt[15], sdt[14]);
			shotWidget.notifier().addListener(this);
			infoPanel.addComponent(shotWidget, 2);
			shiftSlider = new SliderWidget(this, sdt[12], sdt[4], 0, 3000.0, 1000.0, 22000.0);
			infoPanel.addComponent(shiftSlider, 3);
			gatherView = new EnsembleGraph(1);
			gatherView.setOffsets(0, 0);
			gatherView.labelOffset = 0;
			gatherView.setDisplayType(EnsembleDisplayType.TraceHeader);
			gatherView.setHeaderEntry(sdt[54], sdt[53]);
			gatherView.setOptionsWidget(sequenceView);
			mainPanel.addComponent(statusLabel, 0);
			mainPanel.addComponent(gatherView, 10);
			gatherView.layoutTracks();
			gatherView.addEventHandler(0, pickHandler);
			pickHandler.addListener(this);
			return mainPanel;
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			return null;
		}
	}

	/**
	 * The two range widgets drive the section view's X and Y axes through
	 * handleGenericObjectListener. Auto-fit is turned off here, unlike on the basemap.
	 */
	protected JComponent createBottomControls() {
		try {
			LinearLayoutWidget mainPanel = LinearLayoutWidget.vert(0, null);
			LinearLayoutWidget infoPanel = mainPanel.createHorizontal(0, null, 0);
			xSlopeWidget = new OffsetInputWidget(sdt[20], sdt[11]);
			xSlopeWidget.notifier().addListener(this);
			infoPanel.addComponent(xSlopeWidget, 2);
			ySlopeWidget = new OffsetInputWidget(sdt[50], sdt[14]);
			ySlopeWidget.notifier().addListener(this);
			infoPanel.addComponent(ySlopeWidget, 2);
			sectionView.setAutoFit(false);
			mainPanel.addComponent(sectionView, 10);
			return mainPanel;
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			return null;
		}
	}

	protected JComponent createParameterPanel() {
		try {
			LinearLayoutWidget mainPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
			this.gatherCheckBox = new JCheckBox(sdt[13]);

			// In 2D the gather option is unchecked and disabled, so updateCursorPick falls through
			// to bin selection. In 3D it is enabled and preselected only when the sparse gather
			// manager is valid.
			if (!RefractionSession.getInstance().is3D()) {
				gatherCheckBox.setSelected(false);
				gatherCheckBox.setEnabled(false);
			} else {
				LinearLayoutWidget gatherRow = mainPanel.createVertical(3, sdt[29], 0);
				gatherRow.addComponent(gatherCheckBox, 0);

				gatherRow.createLabel(sdt[10], 0, 0);
				SparseCmpGatherManager gm = RefractionSession.getInstance().sparseGatherManager();
				gatherCheckBox.setSelected(gm.valid());
				gatherCheckBox.setEnabled(gm.valid());

				gatherCheckBox.addActionListener(this);
			}
			okButton = new JButton(sdt[36]);
			okButton.addActionListener(this);
			spacingField.addActionListener(this);
			outputNameField.addActionListener(this);
			GridLayoutWidget grid = mainPanel.createGridLayoutWidget(0, sdt[22], 0);
			grid.addSimple(0, new JLabel(sdt[7]), outputNameField);
			grid.addSimple(1, new JLabel(sdt[17]), spacingField);
			grid.addSimple(2, new JLabel(" "), okButton);
			LinearLayoutWidget offsetPanel = mainPanel.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, sdt[19], 0);
			// Index 0 is a fixed first entry, followed by ten entries for k = 1 to 10 formatted
			// with 2k+1 (3, 5, up to 21), given twice in 3D. Index 1, the entry built with 3, is
			// preselected. The selected index is passed unchanged as the bin argument of the
			// binning calls.
			offsetComboBox.addItem(sdt[33]);
			if (RefractionSession.getInstance().is3D()) {
				for (int offsetCount = 1; offsetCount < 11; offsetCount++)
					offsetComboBox.addItem(String.format(sdt[45], 2 * offsetCount + 1, 2 * offsetCount + 1));
			} else {
				for (int offsetCount = 1; offsetCount < 11; offsetCount++)
					offsetComboBox.addItem(String.format(sdt[2], 2 * offsetCount + 1));
			}
			offsetComboBox.setSelectedIndex(1);
			offsetPanel.addComponent(offsetComboBox, 10);
			mainPanel.createLabel(sdt[23], 2, 0);
			mainPanel.createLabel(sdt[40], 2, 0);
			mainView.setControls(false, false);
			mainView.setAutoFit(true);
			mainPanel.addComponent(mainView, 10);
			LinearLayoutWidget buttonPanel = mainPanel.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, null, 0);
			computeButton = buttonPanel.createButton(sdt[16], this, 0);
			buttonPanel.addStretch(10);
			// Both handlers are created here but attached to the basemap track by updateMainView.
			cursorHandler = new DragEventHandler(1);
			cursorHandler.addListener(this);
			keyHandler = new RectangleSelectionHandler();
			keyHandler.addListener(this);
			return mainPanel;
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			return null;
		}
	}

	/**
	 * Queries the database with a query formatted from both coordinate columns, the derived canvas
	 * name and the layer name. It wraps the resulting table in a black plus-symbol point layer
	 * without lines or labels, and returns null if the query throws.
	 */
	protected Java2DCanvas createShotLayer(String name, String xField, String yField) {
		try {
			Java2DCanvas layer = new Java2DCanvas();
			String canvasName = name + sdt[47];
			String query = String.format(sdt[37], xField, yField, canvasName, name);
			Table_Abstract table = getDatabase().query(name, query, Pecos.queryMode);
			layer.setTable(table);
			layer.drawLines = false;
			layer.color = Color.BLACK;
			layer.symbol = Java2D_PointSymbol.Plus;
			layer.showLabels = false;
			layer.drawSymbols = true;
			layer.symbolSize = 3;
			layer.setXColumn(xField);
			layer.setYColumn(yField);
			return layer;
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			return null;
		}
	}

	/**
	 * Returns null when the session lookup throws, so callers such as createShotLayer then fail
	 * and log.
	 */
	protected DatabaseConnection getDatabase() {
		try {
			return RefractionSession.getInstance().database();
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			return null;
		}
	}

	/**
	 * The cleaned text is written back into the field, so saveAndClose reads the cleaned name.
	 * Names shorter than two characters and one reserved name are rejected, each with its own
	 * error dialog.
	 */
	protected boolean validateOutputName() {
		try {
			String outputShotName = outputNameField.getText();
			if (outputShotName == null) {
				JOptionPane.showMessageDialog(null, sdt[56], sdt[34], javax.swing.JOptionPane.ERROR_MESSAGE);
				return false;
			}
			outputShotName = Tools_Strings.removeCrap(outputShotName, true);
			outputNameField.setText(outputShotName);
			if (outputShotName.length() < 2) {
				JOptionPane.showMessageDialog(null, sdt[44], sdt[48], javax.swing.JOptionPane.ERROR_MESSAGE);
				return false;
			}
			String outputName = "";
			if (Tools_FileSystem.exists_path(outputName)) {
				JOptionPane.showMessageDialog(null, sdt[51], sdt[48], javax.swing.JOptionPane.ERROR_MESSAGE);
				return false;
			}
			if (outputShotName.equalsIgnoreCase(sdt[49])) {
				JOptionPane.showMessageDialog(null, sdt[6], sdt[48], javax.swing.JOptionPane.ERROR_MESSAGE);
				return false;
			}
			return true;
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			return false;
		}
	}

	/**
	 * When validation fails the dialog stays open. Otherwise a new GliHelper is registered with
	 * the session under the entered name and the dialog is disposed.
	 */
	protected void saveAndClose() {
		try {
			if (!validateOutputName())
				return;
			String name = outputNameField.getText();
			GliHelper helper = new GliHelper();
			helper.setName(name);
			RefractionSession.getInstance().add(helper);
			dispose();
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * Both named columns must exist. A null table throws, which is logged and reported as invalid.
	 */
	protected boolean isValidTable(Table_Abstract table) {
		try {
			if (!table.column_exists(sdt[55]))
				return false;
			if (table.column_exists(sdt[28]))
				return true;
			return false;
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			return false;
		}
	}

	/**
	 * Both the shot and the receiver tables must pass isValidTable.
	 */
	protected boolean hasValidTables() {
		try {
			RefractionSession session = RefractionSession.getInstance();
			Table_Abstract shot = session.shotTable();
			Table_Abstract receivers = session.receiverTable();
			if (!isValidTable(shot))
				return false;
			if (!isValidTable(receivers))
				return false;
			return true;
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			return false;
		}
	}

	protected void refreshAll() {
		try {
			// The map is rebuilt first, then the gather view from the current processed ensemble,
			// then the section view without picks.
			updateMainView();
			refreshTraceView();
			updateSectionView(false, false);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * Rebuilds the basemap from scratch. Null shot or receiver layers are skipped, the gather
	 * layer is added only when the box is ticked and the manager holds gathers, and the point
	 * layer is added last. Extents are reset again after updateView so the zoom fits the newly
	 * added layers.
	 */
	public void updateMainView() {
		try {
			ChartTrack t = mainView.track();
			t.clearPaintables();
			t.resetExtents();

			if (shotLayer != null)
				t.addPaintable(shotLayer, -9999);

			if (receiverLayer != null)
				t.addPaintable(receiverLayer, -9999);

			if (gatherCheckBox != null && gatherCheckBox.isSelected()) {
				SparseCmpGatherManager gm = RefractionSession.getInstance().sparseGatherManager();

				if (gm.size() > 0) {
					GatherLayer paintable = new GatherLayer(gm);
					t.addPaintable(paintable, -9999);
				}
			}

			GliPointLayer dialog = RefractionSession.getInstance().gliPointLayer();
			t.addPaintable(dialog, -9999);
			t.settings().setRenderMode(PaintModes.RenderMode.Basemap);
			t.updateView();

			t.resetExtents();
			t.zoomToExtents();
			t.addEventHandler(cursorHandler);
			t.addEventHandler(keyHandler);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * showPicks previews the pick handler's current picks through pickOverlay. listenForPicks
	 * forces the point layer overlay to be fetched and reconfigured even if it is unchanged, which
	 * is needed after picks are accepted into it.
	 */
	public void updateSectionView(boolean showPicks, boolean listenForPicks) {
		try {
			GliPointLayer dialog = RefractionSession.getInstance().gliPointLayer();
			ChartTrack t = sectionView.track();
			sectionView.setXAxisTitle(sdt[58]);
			sectionView.setYAxisTitle(sdt[24]);
			// The framed blank background shares paint order 2000 with the pick preview; the point
			// layer overlay uses 2001.
			BlankPaintable p = new BlankPaintable();
			p.fillBackground = true;
			p.drawFrame = true;
			t.clearPaintables();
			t.addPaintable(p, 2000);

			if (listenForPicks || currentOverlay != dialog.overlay()) {
				currentOverlay = dialog.overlay();
				if (polarityFlipped) {
					int x = 0;
				}

				// A valid overlay is recoloured red each time it is reconfigured here.
				if (currentOverlay != null) {
					currentOverlay.setPolarityFlipped(polarityFlipped);

					if (currentOverlay.isValid())
						currentOverlay.color = Color.RED;
				}
			}

			if (currentOverlay != null)
				t.addPaintable(currentOverlay, 2001);

			if (showPicks) {
				pickHandler.exportPicks(pickOverlay, true);
				pickOverlay.setPolarityFlipped(polarityFlipped);
				if (pickOverlay.isValid())
					t.addPaintable(pickOverlay, 2000);
			}

			t.settings().setRenderMode(PaintModes.RenderMode.Inverted);
			t.updateView();
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * Reads the dragged world position and loads traceEnsemble from one of three sources: the
	 * nearest sparse CMP gather, the 3D grid bin at that point or the 2D bin. It then updates the
	 * point layer and reprocesses the traces.
	 */
	public void updateCursorPick() {

		try {

			cursorX = cursorHandler.worldX;
			cursorY = cursorHandler.worldY;
			int bin2D;

			// The gather branch replaces the cursor with the selected CMP's coordinates and runs
			// the session's prepare and finish steps on the loaded gather.
			if (gatherCheckBox.isSelected()) {
				SparseCmpGatherManager gm = RefractionSession.getInstance().sparseGatherManager();
				gm.selectNearestCMP(cursorHandler.worldX, cursorHandler.worldY, traceEnsemble);
				cursorX = gm.selectedX;
				cursorY = gm.selectedY;
				RefractionSession.getInstance().prepareGather(traceEnsemble, true, true);
				RefractionSession.getInstance().finishGather(traceEnsemble);
			} else if (RefractionSession.getInstance().is3D()) {
				// The 3D branch bins by grid indices and the chosen offset entry, keeping the raw
				// cursor position.
				Grid3D_Conversion grid3D = RefractionSession.getInstance().grid3D();
				grid3D.setWorldLocation(cursorHandler.worldX, cursorHandler.worldY);
				bin2D = offsetComboBox.getSelectedIndex();
				traceEnsemble.clearTraces(false);
				RefractionSession.getInstance().ensemble_Bin3D(traceEnsemble, grid3D.binI, grid3D.binJ, bin2D, true);
			} else {
				// The 2D branch snaps the cursor to the bin centre before loading that bin's
				// traces for the chosen offset entry.
				BinIndexer binner = RefractionSession.getInstance().binIndexer();
				int bin = binner.binAt(cursorHandler.worldX, cursorHandler.worldY);
				bin2D = offsetComboBox.getSelectedIndex();
				cursorX = binner.binX(bin);
				cursorY = binner.binY(bin);
				traceEnsemble.clearTraces(false);
				RefractionSession.getInstance().ensemble_Bin2D(traceEnsemble, bin, bin2D, true);
			}

			GliPointLayer dialog = RefractionSession.getInstance().gliPointLayer();
			double bestTime = 300.0;
			if (RefractionSession.getInstance().units_feet())
				bestTime = 1000.0;
			interpolatedValue = interpolateVelocity(cursorX, cursorY);
			int x = 0;
			dialog.setPoint(cursorX, cursorY, interpolatedValue, bestTime);
			x = 0;
			// The slider's shift settings are copied onto the overlay so it matches the shifted
			// traces.
			if (dialog.overlay() != null) {
				dialog.overlay().shiftEnabled = shiftSlider.isCheckSelected();
				dialog.overlay().shiftVelocity = shiftSlider.getDoubleValue();
			}

			// Forces a full refreshTraceView. The basemap is then marked dirty so the point layer
			// repaints at its new position.
			updateEnsembles(true);

			ChartTrack t = mainView.track();
			t.markDirty();
			t.repaint();
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	// Inverse fourth-power distance weighting of the shot and receiver values.
	protected double interpolateVelocity(double x, double y) {
		try {
			double accumulatedV = 0;
			// The tiny starting weight avoids dividing by zero: with empty tables, or every row
			// skipped, the result is 0 / 1.0e-50 = 0.
			double totalWeight = 1.0e-50;
			Table_Abstract shotTable = RefractionSession.getInstance().shotTable();
			Table_Abstract receiverTable = RefractionSession.getInstance().receiverTable();
			int shotX = shotTable.column_indexOfColumn(sdt[9]);
			int shotY = shotTable.column_indexOfColumn(sdt[25]);
			int shotV = shotTable.column_indexOfColumn(sdt[30]);
			int receivers_x = receiverTable.column_indexOfColumn(sdt[5]);
			int receivers_y = receiverTable.column_indexOfColumn(sdt[27]);
			int receivers_v = receiverTable.column_indexOfColumn(sdt[52]);
			int shots_spread = shotTable.column_indexOfColumn(sdt[31]);
			int receivers_spread = receiverTable.column_indexOfColumn(sdt[57]);
			for (int shot = 0; shot < shotTable.row_count(); shot++) {
				// Rows whose spread flag is set are left out of the average.
				if (shotTable.getBool(shot, shots_spread))
					continue;
				double xs = shotTable.getDouble(shot, shotX);
				double ys = shotTable.getDouble(shot, shotY);
				double shot_v = shotTable.getDouble(shot, shotV);
				double deltaX = x - xs;
				double deltaY = y - ys;
				double distance = deltaX * deltaX + deltaY * deltaY;
				// distance is the squared distance, so this weight is 1/(1+d^4). A shot 2 units
				// away gives distance 4 and weight 1/17, about 0.059, while a coincident point
				// gives weight 1; the added 1 keeps the weight finite.
				double weight = 1.0 / (1.0 + distance * distance);
				accumulatedV += weight * shot_v;
				totalWeight += weight;
			}
			int receiver = 0;
			while (receiver < receiverTable.row_count()) {
				if (!receiverTable.getBool(receiver, receivers_spread)) {
					double xr = receiverTable.getDouble(receiver, receivers_x);
					double yr = receiverTable.getDouble(receiver, receivers_y);
					double receiver_v = receiverTable.getDouble(receiver, receivers_v);
					double deltaX = x - xr;
					double deltaY = y - yr;
					double distance = deltaX * deltaX + deltaY * deltaY;
					double weight = 1.0 / (1.0 + distance * distance);
					accumulatedV += weight * receiver_v;
					totalWeight += weight;
				}
				receiver++;
			}
			// Weighted mean of the shot and receiver values.
			double average = accumulatedV / totalWeight;
			return average;
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			return 0.0;
		}
	}

	/**
	 * Reprocesses the traces. A null raw ensemble leaves nothing to display. forcePick chooses a
	 * full view refresh, which sets the window, rescales and re-adds the overlay, over a lighter
	 * redraw of the traces alone.
	 */
	protected void updateEnsembles(boolean forcePick) {
		try {
			if (traceEnsemble == null)
				processedEnsemble = null;
			else {
				// Processing works on the copy, so slider or sequence changes reprocess the
				// untouched raw traces and shifts do not build up.
				traceEnsemble.copyToOtherEnsemble(copyEnsemble);
				processedEnsemble = sequenceWorker.work(copyEnsemble);
			}

			applyStaticShift();

			if (forcePick)
				refreshTraceView();
			else
				gatherView.refreshTraces();
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * Runs only when the processed ensemble has the required header entry. With the slider's check
	 * box on, each trace's first-sample time is moved back by 1000 × offset / velocity, using the
	 * offset read from the gather view's label header.
	 */
	protected void applyStaticShift() {
		try {
			if (processedEnsemble == null)
				return;

			EnsembleHeaderDictionary dictionary = processedEnsemble.dictionary();
			if (!dictionary.containsEntry(sdt[8], sdt[0]))
				return;

			EnsembleHeaderDictionary dictionary2 = processedEnsemble.dictionary();
			int headerIndex = dictionary2.getEntryIndex(sdt[54], sdt[53]);

			if (shiftSlider.isCheckSelected()) {
				double slider = shiftSlider.getDoubleValue();
				for (int shot = 0; shot < processedEnsemble.traceCount(); shot++) {
					FloatArrayWrapper traceData = processedEnsemble.trace(shot).data();
					double offset = processedEnsemble.trace(shot).header().getDouble(headerIndex);
					// For example, offset 1500 and slider 3000 give a 500 delay, so the trace
					// starts 500 earlier. An arrival lying on the line time = offset / velocity
					// then lines up at a constant time.
					float timeDelay = (float) (1000.0 * (offset / slider));
					traceData.addShiftToFirstSampleCoord(0f - timeDelay);
				}
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * The window length comes from spacingField through extractDouble with the given fallback and
	 * limits. The point layer's overlay is re-added with the current polarity after the ensemble
	 * and scaling are set.
	 */
	public void refreshTraceView() {
		try {
			double staticSpacing = Tools_Widget.extractDouble(spacingField, 2000.0, 10.0, 22000.0);
			gatherView.setTimeWindow(true, 0.0, staticSpacing);
			gatherView.setEnsemble(0, processedEnsemble);
			gatherView.setAxisLimits(0, true, 0.0, 0.0, true, 0.0, 0.0);
			gatherView.rescale();
			GliPointLayer gliDialog = RefractionSession.getInstance().gliPointLayer();
			if (gliDialog.overlay() != null) {
				gliDialog.overlay().setPolarityFlipped(polarityFlipped);
				gatherView.addPaintable(0, gliDialog.overlay(), 1000);
			}
			gatherView.redraw();
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * Each call replaces both layers. If one creation throws, the failure is logged and the layer
	 * not yet assigned keeps its previous value, which updateMainView skips when null.
	 */
	public void loadLayers() {
		try {
			shotLayer = ModelNameChecker.createLayer(sdt[43], sdt[52]);
			receiverLayer = ModelNameChecker.createLayer(sdt[1], sdt[52]);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * Central dispatcher for all custom listeners, matched by the identity of the object that
	 * fired. The pick-handler block runs separately and does not return, so the chain after it is
	 * still checked.
	 */
	public void handleGenericObjectListener(Object object, Object argument) {
		try {
			GliPointLayer dialog = RefractionSession.getInstance().gliPointLayer();
			if (object == pickHandler) {
				statusLabel.setText(" ");
				polarityFlipped = false;
				// A fresh pick shows the handler's error in red or the picked value in blue, then
				// previews the picks in the section view.
				if (pickHandler.picked) {
					if (!pickHandler.isValid()) {
						statusLabel.setForeground(Color.RED);
						statusLabel.setText(pickHandler.errorMessage());
					} else {
						statusLabel.setForeground(Color.BLUE);
						String text = String.format(sdt[39], (int) pickHandler.pickedValue());
						statusLabel.setText(text);
					}
					updateSectionView(true, false);
				}
				// Accepting moves the picks into the point layer overlay, clears them from the
				// handler and redraws with listenForPicks set, so the overlay is reconfigured with
				// the flipped polarity.
				if (pickHandler.accepted) {
					polarityFlipped = true;
					if (dialog.overlay() != null) {
						pickHandler.exportPicks(dialog.overlay(), false);
						pickHandler.clearPicks();
						dialog.refresh();
					}
					updateSectionView(false, true);
					refreshTraceView();
				}
			}
			if (object == comboStringList)
				return;
			else if (object == angleHandler) {
				// The selector's angle is in radians and is shown in degrees, so π/4 becomes 45.0.
				double angleD = 180.0 * angleHandler.angle / Math.PI;
				velocityField.setText(Double.toString(angleD));
				refreshAll();
			}
			if (object == xSlopeWidget) {
				sectionView.track().settings().setXRange(xSlopeWidget.minimum(), xSlopeWidget.maximum(), xSlopeWidget.isFixed());
				sectionView.track().updateView();
			} else if (object == ySlopeWidget) {
				sectionView.track().settings().setYRange(ySlopeWidget.minimum(), ySlopeWidget.maximum(),
						ySlopeWidget.isFixed());
				sectionView.track().updateView();
			} else if (object == shotWidget)
				gatherView.setRange(shotWidget.minimum(), shotWidget.maximum(), shotWidget.isFixed());
			else if (object == sequenceWorker) {
				// Sequence edits reprocess only when the worker's auto-update setting is on, and
				// then without a full view refresh.
				if (sequenceWorker.settings.autoUpdate)
					updateEnsembles(false);
			} else if (object == keyHandler) {
				// 'R' key
				if (keyHandler.keyCode == KeyEvent.VK_R) {
					updateMainView();
					mainView.track().repaint();
				}
			} else if (object == cursorHandler)
				updateCursorPick();
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void itemStateChanged(ItemEvent e) {
	}

	@Override
	public void handleParameterWidgetChanged(Object object) {
		try {
			if (object == shiftSlider) {
				pickHandler.shiftEnabled = shiftSlider.isCheckSelected();
				pickHandler.shiftVelocity = shiftSlider.getDoubleValue();
				GliPointLayer dialog = RefractionSession.getInstance().gliPointLayer();
				if (dialog.overlay() != null) {
					dialog.overlay().shiftEnabled = shiftSlider.isCheckSelected();
					dialog.overlay().shiftVelocity = shiftSlider.getDoubleValue();
				}
				updateEnsembles(false);
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * Routes buttons and fields by source. OK validates and saves, Cancel disposes, and the text
	 * fields trigger refreshAll.
	 */
	public void actionPerformed(ActionEvent e) {
		try {
			if (e.getSource() == velocityField)
				refreshAll();
			else if (e.getSource() == nameField) {
				refreshAll();
			} else if (e.getSource() == pathField) {
				refreshAll();
			} else if (e.getSource() == cancelButton) {
				dispose();
			} else if (e.getSource() == okButton)
				saveAndClose();
			else if (e.getSource() == computeButton) {
				// Compute runs the point layer's computation, clears the raw trace ensemble, then
				// reprocesses and rebuilds the gather and basemap views.
				GliPointLayer gliDialog = RefractionSession.getInstance().gliPointLayer();
				gliDialog.compute();
				traceEnsemble.clearTraces(true);
				updateEnsembles(true);
				updateMainView();
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
}
