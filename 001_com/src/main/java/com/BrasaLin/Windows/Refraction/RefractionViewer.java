/*
 * Builds a horizontal split-pane viewer for refraction work. The left side holds a basemap for
 * choosing a location, a processing sequence and wiggle display options; the right side holds a
 * tab with the trace graph and two pick-range inputs, plus two section tabs. Dragging on the
 * basemap loads traces into inputEnsemble according to the CMP, bin or shot mode. updateEnsemble
 * then runs the sequence worker on a copy and, depending on the direction selector, moves each
 * trace's start time before the graph shows it. Picks on the graph feed the shared
 * refractionModel, which is drawn both as a map layer and as a branch overlay.
 */
package com.BrasaLin.Windows.Refraction;

import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Data.Seismic.SparseCmpGatherManager;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Math.BinIndexer;
import com.BrasaLin.Refraction.ModelNameChecker;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Tools.LayerType;
import com.BrasaLin.Windows.Java2D.BasemapCanvas;
import com.BrasaLin.Windows.Java2D.ChartTrack;
import com.BrasaLin.Windows.Java2D.OffsetInputWidget;
import com.BrasaLin.Windows.Java2D.PaintModes;
import com.BrasaLin.Windows.Java2D.Ensemble.EnsembleDisplayType;
import com.BrasaLin.Windows.Java2D.Ensemble.EnsembleGraph;
import com.BrasaLin.Windows.Java2D.Ensemble.EnsembleOptionsWidget;
import com.BrasaLin.Windows.Java2D.Paintables.GatherLayer;
import com.BrasaLin.Windows.Java2D.Paintables.Java2DCanvas;
import com.BrasaLin.Windows.Java2D.UserEventHandler.DragEventHandler;
import com.BrasaLin.Windows.Java2D.UserEventHandler.PickEventHandler;
import com.BrasaLin.Windows.Java2D.UserEventHandler.RectangleSelectionHandler;
import com.BrasaLin.Windows.Ensemble.Sequence.SequenceWidget;
import com.BrasaLin.Windows.Shared.DirectionSelectWidget;
import com.BrasaLin.Windows.Shared.LayerSection;
import com.BrasaLin.Windows.Shared.PanelSet;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

public class RefractionViewer extends JSplitPane implements ActionListener, GenericObjectListener.Listener, IParameterWidgetListener
{
	//Data members:
	protected Ensemble                inputEnsemble      = new Ensemble();
	/**
	 * Scratch ensemble that receives inputEnsemble's traces before the sequence worker runs on it.
	 */
	protected Ensemble                copyEnsemble       = new Ensemble();
	/**
	 * Output of the sequence worker after applyTraceShifts; this is what traceWidget displays, and
	 * it is null when inputEnsemble is null.
	 */
	protected Ensemble                resultEnsemble  = new Ensemble();
	protected JTabbedPane             tabbedPane         = new JTabbedPane();
	protected JComboBox<String>       binSizeCombo       = new JComboBox<String>();
	protected EnsembleGraph           traceWidget;
	protected EnsembleOptionsWidget   wiggleWidget;
	protected SequenceWidget          sequenceWidget;
	protected EnsembleWorker_Sequence sequenceWorker;
	protected OffsetInputWidget       firstRange;
	protected OffsetInputWidget       secondRange;
	protected PickEventHandler        pickHandler        = new PickEventHandler();
	protected RefractionModel         refractionModel    = new RefractionModel();
	/**
	 * World position of the last drag; in bin and shot modes it is replaced by the model
	 * selection's snapped coordinates.
	 */
	protected double                  selectedX          = 0.0;
	protected double                  selectedY          = 0.0;
	protected BasemapCanvas           viewerPanel        = new BasemapCanvas(false);
	protected JButton                 runButton;
	protected Java2DCanvas            topLayer           = null;
	protected Java2DCanvas            bottomLayer        = null;
	protected DragEventHandler        dragHandler;
	protected RectangleSelectionHandler clickHandler;
	/**
	 * Chooses the right-side layout: true adds the header fields and the extra display tabs beside
	 * the trace panel.
	 */
	protected boolean                 interactive        = false;
	protected LinearLayoutWidget      controlLayout;
	protected LayerSection            timePanel;
	protected LayerSection            sectionPanel;
	protected BasemapCanvas           displayPanel       = new BasemapCanvas(false);
	protected JRadioButton            cmpRadio           = new JRadioButton(STRINGS[7]);
	protected JRadioButton            binRadio           = new JRadioButton(STRINGS[20]);
	protected JRadioButton            shotRadio          = new JRadioButton(STRINGS[13]);
	protected ButtonGroup             modeGroup          = new ButtonGroup();
	protected JTextField              binField           = new JTextField(STRINGS[42]);
	protected JTextField              lineField          = new JTextField(STRINGS[29]);
	protected JTextField              offsetField        = new JTextField(STRINGS[9]);
	protected JButton                 refreshButton;
	protected SliderWidget            offsetSlider;
	protected DirectionSelectWidget   sourceSelector;
	private static final String[]     STRINGS;

	// Decodes the packed string table
	static
	{
		// Holds 49 entries because the code below reads STRINGS indices 0 to 48.
		String[] table = new String[49];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		// Two passes run over packed data: the first uses key 3 and a first chunk length of 7, the
		// second uses key 105 and 9.
		int chunkLength = 7;
		int position = -1;
		int key = 3;
		boolean lastBlock = false;
		while (true)
		{
			position++;
			// When the next chunk would run past the data, every slot not yet filled is set to ""
			// so no STRINGS lookup returns null.
			if (position + chunkLength > packed.length()) { java.util.Arrays.fill(table, count, table.length, ""); break; }
			char[] chars = packed.substring(position, position + chunkLength).toCharArray();
			for (int index = 0; index < chars.length; index++)
			{
				int mask;
				// The mask cycles through seven values by a character's position within its chunk,
				// and each character is XORed with key ^ mask.
				switch (index % 7)
				{
					case 0: mask = 4; break;
					case 1: mask = 48; break;
					case 2: mask = 122; break;
					case 3: mask = 51; break;
					case 4: mask = 9; break;
					case 5: mask = 116; break;
					default: mask = 45; break;
				}
				chars[index] = (char)(chars[index] ^ (key ^ mask));
			}
			table[count++] = new String(chars).intern();
			position += chunkLength;
			if (position < packedLength)
			{
				// The character right after a chunk gives the length of the next chunk; the
				// position++ at the top of the loop then skips past it.
				chunkLength = packed.charAt(position);
				continue;
			}
			// The second pass ends the loop; otherwise the state is reset for that pass.
			if (lastBlock) break;
			packed = "";
			packedLength = packed.length();
			chunkLength = 9;
			position = -1;
			key = 105;
			lastBlock = true;
		}
		STRINGS = table;
	}
	
	/**
	 * Build order matters: createLeftPanel creates wiggleWidget, which createTracePanel passes to
	 * traceWidget. createGatherPanel creates the drag and click handlers that refreshViewer
	 * attaches. loadPaintables must run before refreshViewer so the top and bottom layers exist.
	 * Exceptions are reported and not thrown, so the viewer can appear partly built.
	 */
	public RefractionViewer(boolean interact)
	{
		super(JSplitPane.HORIZONTAL_SPLIT);
		try {
			interactive = interact;
			RefractionSession session = RefractionSession.instance();
			refractionModel.readSettings(session.settings());
			// The pick handler needs the model before createTracePanel makes it active.
			pickHandler.model = refractionModel;
			setLeftComponent(createLeftPanel());
			setRightComponent(createRightPanel());
			loadPaintables();
			refreshViewer();
		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	public void loadFile(String fileName)
	{
		try {
			refractionModel.load(fileName);
		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	public void saveFile(String fileName)
	{
		try {
			refractionModel.save(fileName);
		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	/**
	 * Writes the model into the session settings and then has the project save those settings; the
	 * model itself is not reloaded here.
	 */
	public void reloadModel()
	{
		try {
			RefractionSession session = RefractionSession.instance();
			refractionModel.writeSettings(session.settings());
			session.project().saveSettings(session.settings());
		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	protected JComponent createGatherPanel()
	{
		try {
			SparseCmpGatherManager gatherManager = RefractionSession.instance().gatherManager();
			LinearLayoutWidget root = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
			LinearLayoutWidget gatherBox = root.createVertical(3, STRINGS[35], 0);
			gatherBox.addComponent(cmpRadio, 0);
			gatherBox.addComponent(binRadio, 0);
			gatherBox.addComponent(shotRadio, 0);
			// The CMP option is enabled only when the gather manager is valid and the session is
			// 3D. Otherwise shot mode is selected. The bin radio is left enabled in both cases.
			boolean hasGathers = gatherManager.valid();
			boolean hasBin = false;
			if (hasGathers)
			{
				if (RefractionSession.instance().is3D()) hasBin = true;
			}
			cmpRadio.setEnabled(hasBin);
			if (hasBin) cmpRadio.setSelected(true);
			else shotRadio.setSelected(true);
			cmpRadio.addActionListener(this);
			binRadio.addActionListener(this);
			shotRadio.addActionListener(this);
			modeGroup.add(cmpRadio);
			modeGroup.add(binRadio);
			modeGroup.add(shotRadio);
			LinearLayoutWidget modeLayout = root.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, STRINGS[37], 0);
			// The first item is fixed. The ten that follow list odd cell sizes from 3 (i = 1) to
			// 21 (i = 10), in one dimension for 2D and two for 3D.
			binSizeCombo.addItem(STRINGS[22]);
			boolean is3D = false;
			if (RefractionSession.instance().is3D()) is3D = true;
			for (int i = 1; i < 11; i++)
			{
				int cellSize = 2 * i + 1;
				String item;
				if (is3D) item = String.format(STRINGS[48], cellSize, cellSize);
				else item = String.format(STRINGS[31], cellSize);
				binSizeCombo.addItem(item);
			}
			// Index 1 is the item for cell size 3. updateSelection passes the selected index
			// itself as binSize, so this default sends 1.
			binSizeCombo.setSelectedIndex(1);
			modeLayout.addComponent(binSizeCombo, 10);
			root.createLabel(STRINGS[12], 2, 0);
			root.createLabel(STRINGS[41], 2, 0);
			viewerPanel.setDisplayOptions(false, false);
			viewerPanel.setToolbarVisible(false);
			root.addComponent(viewerPanel, 10);
			LinearLayoutWidget buttonLayout = root.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, null, 0);
			runButton = buttonLayout.createButton(STRINGS[11], this, 0);
			buttonLayout.addStretch(10);
			// Both handlers report to handleGenericObjectListener. They are only attached to the
			// basemap chart later, in refreshViewer.
			dragHandler = new DragEventHandler(1);
			dragHandler.addListener(this);
			clickHandler = new RectangleSelectionHandler();
			clickHandler.addListener(this);
			return root;
		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
		return null;
	}
	protected JComponent createLeftPanel()
	{
		try {
			sequenceWidget = new SequenceWidget(STRINGS[15], EnsembleWorker_Sequence.SequenceType.Interactive);
			sequenceWorker = sequenceWidget.worker();
			sequenceWorker.addListener(this);
			wiggleWidget = new EnsembleOptionsWidget(null);
			wiggleWidget.setColorSelections(false, true);
			wiggleWidget.setThirdOption(true);
			wiggleWidget.selectSecondOption();
			PanelSet panels = new PanelSet();
			panels.addPanel(LayerType.Basemap, createGatherPanel(), STRINGS[25]);
			panels.addPanel(LayerType.Sequence, sequenceWidget, STRINGS[34]);
			panels.addPanel(LayerType.Wiggle, wiggleWidget, STRINGS[38]);
			return panels;
		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
		return null;
	}
	protected JComponent createRightPanel()
	{
		try {
			JSplitPane panel = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
			// In interactive mode the header panel wraps the trace panel, so the trace panel is
			// created in either branch.
			if (interactive) panel.setLeftComponent(createHeaderPanel());
			else panel.setLeftComponent(createTracePanel());
			panel.setRightComponent(createRangePanel());
			panel.setOneTouchExpandable(true);
			// A resize weight of 1.0 gives all extra width to the trace side, so the range panel
			// keeps its preferred width.
			panel.setResizeWeight(1.0);
			tabbedPane.addTab(STRINGS[17], panel);
			tabbedPane.addTab(STRINGS[4], new SectionPanel(refractionModel, SectionPanel.SectionType.Velocity));
			tabbedPane.addTab(STRINGS[1], new SectionPanel(refractionModel, SectionPanel.SectionType.Time));
			return tabbedPane;
		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
		return null;
	}
	protected JComponent createHeaderPanel()
	{
		try {
			JSplitPane panel = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
			panel.setLeftComponent(createTracePanel());
			LinearLayoutWidget root = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
			LinearLayoutWidget row = root.createHorizontal(0, null, 0);
			GridLayoutWidget grid = row.createGridLayoutWidget(0, 5);
			int column = 0;
			grid.addSimple(column++, new JLabel(STRINGS[19]), offsetField);
			grid.addSimple(column++, new JLabel(STRINGS[14]), binField);
			grid.addSimple(column++, new JLabel(STRINGS[32]), lineField);
			LinearLayoutWidget buttons = row.createVertical(0, null, 5);
			refreshButton = buttons.createButton(STRINGS[46], this, 0);
			buttons.addStretch(10);
			JTabbedPane tabs = new JTabbedPane();
			timePanel = new LayerSection();
			sectionPanel = new LayerSection();
			tabs.addTab(STRINGS[16], displayPanel);
			tabs.addTab(STRINGS[3], timePanel);
			tabs.addTab(STRINGS[40], sectionPanel);
			root.addComponent(tabs, 10);
			panel.setRightComponent(root);
			return panel;
		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
		return null;
	}
	protected JComponent createTracePanel()
	{
		try {
			LinearLayoutWidget root = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
			// The slider panel is built first because it creates sourceSelector and offsetSlider,
			// which updateModelFromControls and applyTraceShifts read.
			root.addComponent(createSliderPanel(), 0);
			traceWidget = new EnsembleGraph(1);
			traceWidget.setDisplayType(EnsembleDisplayType.TraceHeader);
			traceWidget.setTitles(STRINGS[30], STRINGS[28]);
			traceWidget.setOptionsWidget(wiggleWidget);
			root.addComponent(traceWidget, 10);
			// The graph is initialized after being added to the layout and before its event
			// handler is set in slot 0.
			traceWidget.initialize();
			traceWidget.setEventHandler(0, pickHandler);
			pickHandler.active = true;
			pickHandler.addListener(this);
			return root;
		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
		return null;
	}
	protected JComponent createSliderPanel()
	{
		try {
			LinearLayoutWidget layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, null);
			sourceSelector = new DirectionSelectWidget(LinearLayoutWidget.Direction.Vertical, STRINGS[2], STRINGS[21], STRINGS[5], STRINGS[23]);
			sourceSelector.events().addListener(this);
			layout.addComponent(sourceSelector, 2);
			offsetSlider = new SliderWidget(this, null, STRINGS[44], 0, 3000.0, 1000.0, 22000.0);
			layout.addComponent(offsetSlider, 3);
			if (!interactive) layout.addStretch(4);
			// This copies the initial selector and slider state into the model as soon as both
			// widgets exist.
			updateModelFromControls();
			return layout;
		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
		return null;
	}
	protected JComponent createRangePanel()
	{
		try {
			LinearLayoutWidget layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
			firstRange = new OffsetInputWidget(STRINGS[18], STRINGS[33]);
			firstRange.events().addListener(this);
			secondRange = new OffsetInputWidget(STRINGS[47], STRINGS[45]);
			secondRange.events().addListener(this);
			layout.addComponent(firstRange, 0);
			layout.addComponent(secondRange, 0);
			layout.addStretch(10);
			// Shrinks the fonts of the whole range layout, including its children, by one step.
			Tools_FontChanger.changeSizeOfFont(layout, -1, null, true);
			return layout;
		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
		return null;
	}
	protected void updateModelFromControls()
	{
		try {
			// Selector index 0 means no shift, 1 a linear velocity shift and 2 a model-time shift.
			// The two flags can never both be true.
			refractionModel.velocityShift = (sourceSelector.selectedIndex() == 1);
			refractionModel.modelShift = (sourceSelector.selectedIndex() == 2);
			refractionModel.shiftVelocity = offsetSlider.getDoubleValue();
		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	@Override
	public void handleParameterWidgetChanged(Object e)
	{
		try {
			if (e == offsetSlider)
			{
				updateModelFromControls();
				// Passing false refreshes the traces without resetting the axes or zoom, so the
				// view stays put while the slider moves.
				updateEnsemble(false);
			}
		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	protected void loadPaintables()
	{
		try {
			topLayer = ModelNameChecker.createLayer(STRINGS[8]);
			bottomLayer = ModelNameChecker.createLayer(STRINGS[6]);
		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	protected void refreshViewer()
	{
		try {
			ChartTrack tracker = viewerPanel.chart();
			// Clearing and re-adding the layers lets this method be called again without piling up
			// duplicate layers.
			tracker.clearLayers();
			tracker.resetView();
			// Either layer may be null if loadPaintables failed; in that case it is just left out.
			if (topLayer != null) tracker.addLayer(topLayer, -9999);
			if (bottomLayer != null) tracker.addLayer(bottomLayer, -9999);
			tracker.addLayer(refractionModel, RefractionModel.DisplayMode.Map.ordinal());
			// The gather layer is shown only in CMP mode and only when the manager holds gathers.
			if ((cmpRadio != null) && (cmpRadio.isSelected()))
			{
				SparseCmpGatherManager gatherManager = RefractionSession.instance().gatherManager();
				if (gatherManager.size() > 0)
				{
					GatherLayer layer = new GatherLayer(gatherManager);
					tracker.addLayer(layer, -9999);
				}
			}
			tracker.paintModes().setRenderMode(PaintModes.RenderMode.Basemap);
			// The chart is fitted to its data and the view is reset before the repaint, so each
			// rebuild shows the full extent.
			tracker.fitToData();
			tracker.resetView();
			tracker.refresh();
			tracker.addEventHandler(dragHandler);
			tracker.addEventHandler(clickHandler);
		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	@Override
	public void actionPerformed(ActionEvent e)
	{
		try {
			if (e.getSource() == refreshButton) onRefreshClicked();
			else if (e.getSource() == runButton)
			{
				// Run resets the model and clears the loaded traces. It then reprocesses the empty
				// ensemble with a full trace-view reset and rebuilds the basemap.
				refractionModel.reset();
				inputEnsemble.clearTraces(true);
				updateEnsemble(true);
				refreshViewer();
			}
			else if ((e.getSource() == cmpRadio) || (e.getSource() == shotRadio) || (e.getSource() == binRadio))
			{
				// Changing the mode only rebuilds the basemap layers; no traces are loaded until
				// the next drag.
				refreshViewer();
			}
		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	public void updateTraceView()
	{
		try {
			traceWidget.setEnsemble(0, resultEnsemble);
			traceWidget.setAxisRanges(0, true, 0.0, 0.0, true, 0.0, 0.0);
			traceWidget.resetZoom();
			// The model is drawn over the traces in Branch mode, the same model that the basemap
			// draws in Map mode.
			traceWidget.addOverlay(0, refractionModel, RefractionModel.DisplayMode.Branch.ordinal());
			traceWidget.redraw();
		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	protected void updateEnsemble(boolean refreshTraceView)
	{
		try {
			// With no input ensemble the result becomes null; applyTraceShifts then returns early.
			if (inputEnsemble == null) resultEnsemble = null;
			else {
				// Because the worker runs on copyEnsemble, each call reprocesses the loaded traces
				// from inputEnsemble. A slider change therefore shifts a fresh result rather than
				// one that was already shifted.
				inputEnsemble.copyToOtherEnsemble(copyEnsemble);
				resultEnsemble = sequenceWorker.work(copyEnsemble);
			}
			applyTraceShifts();
			// A full update resets the axes, zoom and overlay. Otherwise only the trace drawing is
			// refreshed.
			if (refreshTraceView) updateTraceView();
			else traceWidget.refreshTraces();
		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	protected void applyTraceShifts()
	{
		try {
			if (sourceSelector.selectedIndex() == 0) return;
			else if (resultEnsemble == null) return;
			else {
				// Header indices are looked up once per call and then used for every trace.
				int offsetIndex = resultEnsemble.dictionary().getEntryIndex(STRINGS[10], STRINGS[24]);
				int sxIndex = resultEnsemble.dictionary().getEntryIndex(STRINGS[36], STRINGS[43]);
				int syIndex = resultEnsemble.dictionary().getEntryIndex(STRINGS[8], STRINGS[27]);
				int gxIndex = resultEnsemble.dictionary().getEntryIndex(STRINGS[26], STRINGS[0]);
				int gyIndex = resultEnsemble.dictionary().getEntryIndex(STRINGS[6], STRINGS[39]);
				if (sourceSelector.selectedIndex() == 1)
				{
					double velocity = offsetSlider.getDoubleValue();
					for (int itrace = 0; itrace < resultEnsemble.traceCount(); itrace++)
					{
						FloatArrayWrapper data = resultEnsemble.trace(itrace).data();
						double offset = resultEnsemble.trace(itrace).header().getDouble(offsetIndex);
						// Linear shift: shift = 1000 * offset / velocity. For example, offset 1500
						// with velocity 3000 gives 500, and the trace's first-sample coordinate
						// moves by -500.
						float shift = (float)(1000.0 * offset / velocity);
						data.addShiftToFirstSampleCoord((0.0f - shift));
					}
				}
				else if (sourceSelector.selectedIndex() == 2)
				{
					for (int itrace = 0; itrace < resultEnsemble.traceCount(); itrace++)
					{
						EnsembleTrace trace = resultEnsemble.trace(itrace);
						FloatArrayWrapper data = trace.data();
						double offset = trace.header().getDouble(offsetIndex);
						double sx = trace.header().getDouble(sxIndex);
						double sy = trace.header().getDouble(syIndex);
						double gx = trace.header().getDouble(gxIndex);
						double gy = trace.header().getDouble(gyIndex);
						// The model is sampled at the source-receiver midpoint. For example, sx
						// 100 and gx 300 give xx 200, and the model time for this offset at that
						// point is subtracted from the start.
						double xx = 0.5 * (sx + gx);
						double yy = 0.5 * (sy + gy);
						float shift = refractionModel.getTime(xx, yy, (float)offset, true);
						data.addShiftToFirstSampleCoord((0.0f - shift));
					}
				}
			}
		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	/**
	 * Has no body here. The refresh button and each pick call it, so a subclass that overrides it
	 * runs at those points.
	 */
	public void onRefreshClicked()
	{
	}
	@Override
	public void handleGenericObjectListener(Object source, Object objectArg)
	{
		try {
			if (source == sourceSelector) {
				updateModelFromControls();
				updateEnsemble(true);
			}
			else if (source == pickHandler)
			{
				// A pick is written into the model and the model is rebuilt. The traces are then
				// reprocessed without a zoom reset, so model-based shifts follow the new pick.
				refractionModel.setPoint(pickHandler.pickX, pickHandler.pickY, pickHandler.pickValue);
				refractionModel.update();
				updateEnsemble(false);
				onRefreshClicked();
			}
			else if (source == secondRange) traceWidget.setSecondRange(secondRange.lower(), secondRange.upper(), secondRange.isActive());
			else if (source == firstRange) traceWidget.setFirstRange(firstRange.lower(), firstRange.upper(), firstRange.isActive());
			else if (source == sequenceWorker)
			{
				// Changes in the processing sequence trigger a rerun only when its autoUpdate
				// setting is on.
				if (sequenceWorker.settings.autoUpdate) updateEnsemble(false);
			}
			else if (source == clickHandler)
			{
				// A rectangle click selects in the model only while the R key is held. If nothing
				// ends up selected, the traces are cleared and the graph is reset.
				if (clickHandler.keyCode == java.awt.event.KeyEvent.VK_R)
				{
					refractionModel.selectAt(clickHandler.worldX, clickHandler.worldY);
					refreshViewer();
					viewerPanel.chart().repaint();
					if (refractionModel.selection == null) {
						inputEnsemble.clearTraces(false);
						updateEnsemble(true);
					}
				}
			}
			else if (source == dragHandler) {
				updateSelection();
			}
		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	
	/**
	 * Loads traces for the dragged point in the mode that is selected. Then it reprocesses them
	 * and updates the basemap markers. Bin and shot modes snap the point to the model selection
	 * found by selectNearest. Because refractionModel.selection is read right after that call, a
	 * selection must exist.
	 */
	public void updateSelection()
	{
		try {
			selectedX = dragHandler.worldX;
			selectedY = dragHandler.worldY;
			if (binRadio.isSelected() == true) {
				refractionModel.selectNearest(dragHandler.screenX, dragHandler.screenY, selectedX, selectedY);
				refractionModel.update();
				selectedX = refractionModel.selection.x;
				selectedY = refractionModel.selection.y;
				if (RefractionSession.instance().is3D())
				{
					// In 3D the snapped world point is turned into the grid's P and Q indices, and
					// the bin ensemble is gathered around them.
					Grid3D_Conversion conversion = RefractionSession.instance().gridConversion();
					conversion.setWorldLocation(selectedX, selectedY);
					int binSize = binSizeCombo.getSelectedIndex();
					inputEnsemble.clearTraces(false);
					RefractionSession.instance().ensemble_Bin3D(inputEnsemble, conversion.P, conversion.Q, binSize, true);
				}
				else
				{
					BinIndexer indexer = RefractionSession.instance().binIndexer();
					// In 2D the bin indexer maps the snapped point to a single bin number.
					int bin_number = indexer.binAt(selectedX, selectedY);
					int binSize = binSizeCombo.getSelectedIndex();
					inputEnsemble.clearTraces(false);
					RefractionSession.instance().ensemble_Bin2D(inputEnsemble, bin_number, binSize, true);
				}
			}
			if (cmpRadio.isSelected() == true) {
				SparseCmpGatherManager gatherManager = RefractionSession.instance().gatherManager();
				// The nearest CMP is loaded into inputEnsemble, and the model selection moves to
				// that CMP's coordinates rather than to the raw drag point.
				gatherManager.selectNearestCMP(dragHandler.worldX, dragHandler.worldY, inputEnsemble);
				RefractionSession.instance().loadCmpEnsemble(inputEnsemble, true, true);
				RefractionSession.instance().prepareEnsemble(inputEnsemble);
				refractionModel.selectAt(gatherManager.cmpX, gatherManager.cmpY);
			}
			if (shotRadio.isSelected() == true) {
				refractionModel.selectNearest(dragHandler.screenX, dragHandler.screenY, selectedX, selectedY);
				refractionModel.update();
				selectedX = refractionModel.selection.x;
				selectedY = refractionModel.selection.y;
				inputEnsemble.clearTraces(true);
				// The nearest shot in the shot table to the snapped point is selected. Column 0 of
				// that row is passed to ensemble_Shot to load its traces.
				RefractionSession.instance().shotTable().selectNearestSpatialPoint(selectedX, selectedY);
				int shotIndex = RefractionSession.instance().shotTable().selectedIndex;
				RefractionSession.instance().ensemble_Shot(inputEnsemble, RefractionSession.instance().shotTable().getInt(shotIndex, 0), true);
				RefractionSession.instance().prepareEnsemble(inputEnsemble);
			}
			// A full trace-view update follows every drag, whichever mode loaded the traces.
			updateEnsemble(true);
			ChartTrack tracker = viewerPanel.chart();
			tracker.updateMarkers();
			tracker.repaint();
		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	protected void refreshModelData()
	{
		try {
			// Runs only when the model is enabled and its selection has no profile. It then
			// re-applies the model's own points and values, using the array length as the count,
			// and rebuilds the model.
			if (refractionModel.enabled) {
				if (refractionModel.selection.profile == null) {
					refractionModel.setPoints(refractionModel.points.length, refractionModel.points, refractionModel.pointValues);
					refractionModel.update();
				}
			}
		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
}
