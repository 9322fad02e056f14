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
import com.BrasaLin.Refraction.BasemapLoader;
import com.BrasaLin.Refraction.Project;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Tools.ToolType;
import com.BrasaLin.Windows.Ensemble.Sequence.SequenceWidget;
import com.BrasaLin.Windows.Java2D.CanvasSettings;
import com.BrasaLin.Windows.Java2D.PaintableCanvas;
import com.BrasaLin.Windows.Java2D.PaintableComponent;
import com.BrasaLin.Windows.Java2D.ParameterSlider;
import com.BrasaLin.Windows.Java2D.Ensemble.EnsembleTraceView;
import com.BrasaLin.Windows.Java2D.Ensemble.EnsembleViewer;
import com.BrasaLin.Windows.Java2D.Ensemble.LabelSource;
import com.BrasaLin.Windows.Java2D.Paintables.GatherLayer;
import com.BrasaLin.Windows.Java2D.Paintables.ImageLayer;
import com.BrasaLin.Windows.Java2D.UserEventHandler.ClickEventHandler;
import com.BrasaLin.Windows.Java2D.UserEventHandler.DragEventHandler;
import com.BrasaLin.Windows.Java2D.UserEventHandler.EnsembleSelectionHandler;
import com.BrasaLin.Windows.Shared.CorrectionSelector;
import com.BrasaLin.Windows.Shared.InfoPanel;
import com.BrasaLin.Windows.Shared.TabbedWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

public class RefractionPanel extends JSplitPane implements ActionListener, GenericObjectListener.Listener, IParameterWidgetListener
{
	protected Ensemble sourceEnsemble = new Ensemble();
	protected Ensemble workEnsemble = new Ensemble();
	protected Ensemble resultEnsemble = new Ensemble();

	protected JTabbedPane tabbedPane = new JTabbedPane();
	protected JComboBox<String> binSizeCombo = new JComboBox<>();

	protected EnsembleTraceView ensembleViewer;
	protected EnsembleViewer wiggleViewer;

	protected SequenceWidget sequenceWidget;
	protected EnsembleWorker_Sequence sequenceWorker;
	protected ParameterSlider xRangeWidget;
	protected ParameterSlider yRangeWidget;

	protected EnsembleSelectionHandler selectionHandler = new EnsembleSelectionHandler();
	protected RefractionModel refractionModel = new RefractionModel();
	protected double selectedX;
	protected double selectedY;

	protected PaintableComponent plotPanel = new PaintableComponent(false);
	protected JButton runButton;
	protected ImageLayer primaryLayer = null;
	protected ImageLayer secondaryLayer = null;
	protected ClickEventHandler clickEvent;
	protected DragEventHandler dragEvent;

	protected boolean fullLayout;
	protected LinearLayoutWidget layoutWidget;

	protected InfoPanel velocityPanel;
	protected InfoPanel timePanel;
	protected PaintableComponent attributePanel = new PaintableComponent(false);

	protected JRadioButton cmpGatherRadio = new JRadioButton(STRINGS[31]);
	protected JRadioButton binRadio = new JRadioButton(STRINGS[7]);
	protected JRadioButton shotRadio = new JRadioButton(STRINGS[22]);
	protected ButtonGroup radioGroup = new ButtonGroup();

	protected JTextField inlineField = new JTextField(STRINGS[34]);
	protected JTextField crosslineField = new JTextField(STRINGS[26]);
	protected JTextField offsetField = new JTextField(STRINGS[13]);

	protected JButton binButton;

	protected SliderWidget offsetSlider;
	protected CorrectionSelector correctionSelector;

	public RefractionPanel(boolean fullLayout)
	{
		super(JSplitPane.HORIZONTAL_SPLIT);

		try
		{
			this.fullLayout = fullLayout;

			Project project = Project.getInstance();
			refractionModel.load(project.getModelPath());

			selectionHandler.model = refractionModel;

			this.setLeftComponent(this.createSequencePanel());
			this.setRightComponent(this.createTabs());

			loadLayers();
			rebuildPlot();
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	public void loadModel()
	{
		try
		{
			Project project = Project.getInstance();
			refractionModel.store(project.getModelPath());
			project.getFileRegistry().register(project.getModelPath());
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	protected JComponent createControlPanel()
	{
		try
		{
			SparseCmpGatherManager gathers = Project.getInstance().getCmpGathers();

			LinearLayoutWidget layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
			LinearLayoutWidget radioLayout = layout.createVertical(3, STRINGS[18], 0);

			radioLayout.addComponent(cmpGatherRadio, 0);
			radioLayout.addComponent(binRadio, 0);
			radioLayout.addComponent(shotRadio, 0);

			boolean radioEnabled = gathers.valid() && Project.getInstance().is3D();
			cmpGatherRadio.setEnabled(radioEnabled);

			if (radioEnabled)
				cmpGatherRadio.setSelected(true);
			else
				shotRadio.setSelected(true);

			cmpGatherRadio.addActionListener(this);
			binRadio.addActionListener(this);
			shotRadio.addActionListener(this);

			radioGroup.add(cmpGatherRadio);
			radioGroup.add(binRadio);
			radioGroup.add(shotRadio);

			LinearLayoutWidget comboRow = layout.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, STRINGS[12], 0);

			binSizeCombo.addItem(STRINGS[33]);

			if (Project.getInstance().is3D())
			{
				for (int dim = 1; dim < 11; dim++)
				{
					int size = dim * 2 + 1;
					String label = String.format(STRINGS[19], size, size);
					binSizeCombo.addItem(label);
				}
			}
			else
			{
				for (int dim = 1; dim < 11; dim++)
				{
					int size = dim * 2 + 1;
					String label = String.format(STRINGS[25], size);
					binSizeCombo.addItem(label);
				}
			}

			binSizeCombo.setSelectedIndex(1);
			comboRow.addComponent(binSizeCombo, 10);
			layout.createLabel(STRINGS[32], 2, 0);
			layout.createLabel(STRINGS[47], 2, 0);

			plotPanel.setControlsVisible(false, false);
			plotPanel.setStatusVisible(false);
			layout.addComponent(plotPanel, 10);

			LinearLayoutWidget buttonRow = layout.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, null, 0);
			runButton = buttonRow.createButton(STRINGS[9], this, 0);
			buttonRow.addStretch(10);

			clickEvent = new ClickEventHandler(MouseEvent.BUTTON1);
			clickEvent.addListener(this);

			dragEvent = new DragEventHandler();
			dragEvent.addListener(this);

			return layout;
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			return null;
		}
	}

	protected JComponent createSequencePanel()
	{
		try
		{
			sequenceWidget = new SequenceWidget(STRINGS[30], EnsembleWorker_Sequence.SequenceType.Interactive);
			sequenceWorker = sequenceWidget.getWorker();
			sequenceWorker.addListener(this);

			wiggleViewer = new EnsembleViewer(null);
			wiggleViewer.setOrientation(false, true);
			wiggleViewer.setShowWiggles(true);
			wiggleViewer.resetDisplay();

			TabbedWidget tabs = new TabbedWidget();
			tabs.addTool(ToolType.Basemap, createControlPanel(), STRINGS[20]);
			tabs.addTool(ToolType.Sequence, sequenceWidget, STRINGS[39]);
			tabs.addTool(ToolType.Wiggle, wiggleViewer, STRINGS[43]);

			return tabs;
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			return null;
		}
	}

	protected JComponent createTabs()
	{
		try
		{
			JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
			if (fullLayout)
				split.setLeftComponent(this.createParameterPanel());
			else
				split.setLeftComponent(this.createEnsemblePanel());

			split.setRightComponent(this.createRangePanel());
			split.setOneTouchExpandable(true);
			split.setResizeWeight(1.0);

			tabbedPane.addTab(STRINGS[21], split);

			tabbedPane.addTab(STRINGS[6], new ModelPlotPanel(refractionModel, ModelPlotPanel.PlotMode.Velocity));
			tabbedPane.addTab(STRINGS[45], new ModelPlotPanel(refractionModel, ModelPlotPanel.PlotMode.Time));

			return tabbedPane;
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			return null;
		}
	}

	protected JComponent createParameterPanel()
	{
		try
		{
			JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
			split.setLeftComponent(this.createEnsemblePanel());

			LinearLayoutWidget panel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);

			LinearLayoutWidget headerRow = panel.createHorizontal(0, null, 0);
			GridLayoutWidget grid = headerRow.createGridLayoutWidget(0, 5);

			int column = 0;
			grid.addSimple(column++, new JLabel(STRINGS[48]), offsetField);
			grid.addSimple(column++, new JLabel(STRINGS[0]), inlineField);
			grid.addSimple(column++, new JLabel(STRINGS[37]), crosslineField);

			LinearLayoutWidget buttonColumn = headerRow.createVertical(0, null, 5);
			binButton = buttonColumn.createButton(STRINGS[14], this, 0);
			buttonColumn.addStretch(10);

			JTabbedPane plotTabs = new JTabbedPane();

			velocityPanel = new InfoPanel();
			timePanel = new InfoPanel();

			plotTabs.addTab(STRINGS[40], attributePanel);
			plotTabs.addTab(STRINGS[24], velocityPanel);
			plotTabs.addTab(STRINGS[29], timePanel);

			panel.addComponent(plotTabs, 10);

			split.setRightComponent(panel);

			return split;
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			return null;
		}
	}

	protected JComponent createEnsemblePanel()
	{
		try
		{
			LinearLayoutWidget column = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
			column.addComponent(createSelectorPanel(), 0);

			ensembleViewer = new EnsembleTraceView(JSplitPane.HORIZONTAL_SPLIT);
			ensembleViewer.setLabelSource(LabelSource.TraceHeader);
			ensembleViewer.setLabelHeaders(STRINGS[5], STRINGS[10]);
			ensembleViewer.setWiggleViewer(wiggleViewer);
			column.addComponent(ensembleViewer, 10);
			ensembleViewer.initDisplay();

			ensembleViewer.setEventHandler(0, selectionHandler);

			selectionHandler.active = true;
			selectionHandler.addListener(this);

			return column;
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			return null;
		}
	}

	protected JComponent createSelectorPanel()
	{
		try
		{
			LinearLayoutWidget row = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, null);

			correctionSelector = new CorrectionSelector(LinearLayoutWidget.Direction.Vertical, STRINGS[17], STRINGS[1], STRINGS[41], STRINGS[27]);
			correctionSelector.listeners().addListener(this);

			row.addComponent(correctionSelector, 2);

			offsetSlider = new SliderWidget(this, null, STRINGS[42], 0, 3000.0, 1000.0, 22000.0);
			row.addComponent(offsetSlider, 3);

			if (!fullLayout)
				row.addStretch(4);

			updateModelFromControls();

			return row;
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			return null;
		}
	}

	protected JComponent createRangePanel()
	{
		try
		{
			LinearLayoutWidget column = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);

			xRangeWidget = new ParameterSlider(STRINGS[28], STRINGS[3]);
			xRangeWidget.listeners().addListener(this);

			yRangeWidget = new ParameterSlider(STRINGS[38], STRINGS[8]);
			yRangeWidget.listeners().addListener(this);

			column.addComponent(xRangeWidget, 0);
			column.addComponent(yRangeWidget, 0);

			column.addStretch(10);

			Tools_FontChanger.changeSizeOfFont(column, -1, null, true);

			return column;
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			return null;
		}
	}

	protected void updateModelFromControls()
	{
		try
		{
			this.refractionModel.shiftCorrection = correctionSelector.getSelectedIndex() == 1;
			this.refractionModel.refractionCorrection = correctionSelector.getSelectedIndex() == 2;

			this.refractionModel.correctionVelocity = this.offsetSlider.getDoubleValue();
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void handleParameterWidgetChanged(Object source)
	{
		try
		{
			if (source == offsetSlider)
			{
				updateModelFromControls();
				refreshData(false);
			}
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	protected void loadLayers()
	{
		try
		{
			primaryLayer = BasemapLoader.loadLayer(STRINGS[44]);
			secondaryLayer = BasemapLoader.loadLayer(STRINGS[46]);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	protected void rebuildPlot()
	{
		try
		{
			PaintableCanvas canvas = plotPanel.getCanvas();

			canvas.clearPaintables();
			canvas.updateBounds();

			if (primaryLayer != null)
				canvas.addPaintable(primaryLayer, -9999);

			if (secondaryLayer != null)
				canvas.addPaintable(secondaryLayer, -9999);

			canvas.addPaintable(refractionModel, RefractionModel.ModelViewType.Map.ordinal());

			if (cmpGatherRadio != null && cmpGatherRadio.isSelected())
			{
				SparseCmpGatherManager gathers = Project.getInstance().getCmpGathers();
				if (gathers.size() > 0)
				{
					GatherLayer gatherLayer = new GatherLayer(gathers);
					canvas.addPaintable(gatherLayer, -9999);
				}
			}

			canvas.getSettings().setLayerKind(CanvasSettings.LayerKind.Basemap);
			canvas.zoomToFit();

			canvas.updateBounds();
			canvas.refreshLayout();

			canvas.addEventHandler(clickEvent);
			canvas.addEventHandler(dragEvent);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void actionPerformed(ActionEvent ev)
	{
		try
		{
			if (ev.getSource() == binButton)
				onApplyBinning();
			else if (ev.getSource() == runButton)
			{
				refractionModel.reset();

				sourceEnsemble.clearTraces(true);

				refreshData(true);

				rebuildPlot();
			}
			else if (ev.getSource() == cmpGatherRadio || ev.getSource() == shotRadio || ev.getSource() == binRadio)
				rebuildPlot();
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	public void updateEnsembleDisplay()
	{
		try
		{
			ensembleViewer.setEnsemble(0, resultEnsemble);
			ensembleViewer.setRanges(0, true, 0.0, 0.0, true, 0.0, 0.0);

			ensembleViewer.clearOverlays();
			ensembleViewer.addOverlay(0, refractionModel, RefractionModel.ModelViewType.Branch.ordinal());
			ensembleViewer.refreshDisplay();
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	protected void refreshData(boolean redraw)
	{
		try
		{
			if (sourceEnsemble == null)
				resultEnsemble = null;
			else
			{
				sourceEnsemble.copyToOtherEnsemble(workEnsemble);
				resultEnsemble = sequenceWorker.work(workEnsemble);
			}

			applyCorrection();

			if (redraw)
				updateEnsembleDisplay();
			else
				ensembleViewer.updateTraces();
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	protected void applyCorrection()
	{
		try
		{
			if (correctionSelector.getSelectedIndex() == 0)
				return;
			else if (resultEnsemble == null)
				return;

			int offsetIndex = resultEnsemble.dictionary().getEntryIndex(STRINGS[15], STRINGS[11]);
			int xLocShotIndex = resultEnsemble.dictionary().getEntryIndex(STRINGS[35], STRINGS[36]);
			int yLocShotIndex = resultEnsemble.dictionary().getEntryIndex(STRINGS[44], STRINGS[4]);
			int xLocRecvIndex = resultEnsemble.dictionary().getEntryIndex(STRINGS[23], STRINGS[2]);
			int yLocRecvIndex = resultEnsemble.dictionary().getEntryIndex(STRINGS[46], STRINGS[16]);

			if (correctionSelector.getSelectedIndex() == 1)
			{
				double velocity = offsetSlider.getDoubleValue();

				for (int trace = 0; trace < resultEnsemble.traceCount(); trace++)
				{
					FloatArrayWrapper data = resultEnsemble.trace(trace).data();
					double offset = resultEnsemble.trace(trace).header().getDouble(offsetIndex);
					float shift = (float) (1000 * offset / velocity);
					data.addShiftToFirstSampleCoord(0 - shift);
				}
			}
			else if (correctionSelector.getSelectedIndex() == 2)
			{
				for (int trace = 0; trace < resultEnsemble.traceCount(); trace++)
				{
					EnsembleTrace ptr = resultEnsemble.trace(trace);
					FloatArrayWrapper data = ptr.data();

					double offset = ptr.header().getDouble(offsetIndex);

					double xLocShot = ptr.header().getDouble(xLocShotIndex);
					double yLocShot = ptr.header().getDouble(yLocShotIndex);
					double xLocRecv = ptr.header().getDouble(xLocRecvIndex);
					double yLocRecv = ptr.header().getDouble(yLocRecvIndex);

					double xLoc = 0.5 * (xLocShot + xLocRecv);
					double yLoc = 0.5 * (yLocShot + yLocRecv);

					float shift = refractionModel.getTime(xLoc, yLoc, (float)offset, true);
					data.addShiftToFirstSampleCoord(0 - shift);
				}
			}
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	public void onApplyBinning()
	{
	}

	@Override
	public void handleGenericObjectListener(Object source, Object args)
	{
		try
		{
			if (source == correctionSelector)
			{
				updateModelFromControls();
				refreshData(true);
			}
			else if (source == selectionHandler)
			{
				refractionModel.setPicks(this.selectionHandler.pickCount,
						this.selectionHandler.pickOffsets, this.selectionHandler.pickTimes);

				this.refractionModel.recompute();
				refreshData(false);

				onApplyBinning();
			}
			else if (source == yRangeWidget)
			{
				ensembleViewer.setYRange(yRangeWidget.getRangeMin(), yRangeWidget.getRangeMax(), yRangeWidget.isAutoRange());
			}
			else if (source == xRangeWidget)
			{
				ensembleViewer.setXRange(xRangeWidget.getRangeMin(), xRangeWidget.getRangeMax(), xRangeWidget.isAutoRange());
			}
			else if (source == sequenceWorker)
			{
				if (sequenceWorker.settings.liveUpdate)
					refreshData(false);
			}
			else if (source == dragEvent)
			{
				if (dragEvent.keyCode == KeyEvent.VK_R)
				{
					refractionModel.removeNodeAt(dragEvent.worldX, dragEvent.worldY);
					rebuildPlot();

					PaintableCanvas canvas = plotPanel.getCanvas();
					canvas.repaint();

					if (this.refractionModel.selection == null)
					{
						this.sourceEnsemble.clearTraces(false);
						this.refreshData(true);
					}
				}
			}
			else if (source == clickEvent)
				handlePick();
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	public void handlePick()
	{
		try
		{
			selectedX = clickEvent.worldX;
			selectedY = clickEvent.worldY;

			if (binRadio.isSelected())
			{
				refractionModel.selectLocation(clickEvent.screenX, clickEvent.screenY, selectedX, selectedY);
				refractionModel.recompute();

				selectedX = refractionModel.selection.x;
				selectedY = refractionModel.selection.y;

				if (Project.getInstance().is3D())
				{
					Grid3D_Conversion grid = Project.getInstance().getGrid3D();
					grid.setWorldLocation(selectedX, selectedY);

					int binSize = binSizeCombo.getSelectedIndex();
					sourceEnsemble.clearTraces(false);

					Project.getInstance().ensemble_Bin3D(sourceEnsemble, grid.P, grid.Q, binSize, true);
				}
				else
				{
					BinIndexer binner = Project.getInstance().getBinIndexer();
					int bin = binner.binIndexAt(selectedX, selectedY);

					int binSize = binSizeCombo.getSelectedIndex();
					sourceEnsemble.clearTraces(false);

					Project.getInstance().ensemble_Bin2D(sourceEnsemble, bin, binSize, true);
				}
			}

			if (cmpGatherRadio.isSelected())
			{
				SparseCmpGatherManager gathers = Project.getInstance().getCmpGathers();

				gathers.selectNearestCMP(clickEvent.worldX, clickEvent.worldY, sourceEnsemble);

				Project.getInstance().prepareEnsemble(sourceEnsemble, true, true);
				Project.getInstance().finishEnsemble(sourceEnsemble);
				refractionModel.setLocation(gathers.selectedX, gathers.selectedY, 100.0);
			}

			if (shotRadio.isSelected())
			{
				refractionModel.selectLocation(clickEvent.screenX, clickEvent.screenY, selectedX, selectedY);
				refractionModel.recompute();

				selectedX = refractionModel.selection.x;
				selectedY = refractionModel.selection.y;

				sourceEnsemble.clearTraces(true);

				Project.getInstance().shotTable().selectNearestSpatialPoint(selectedX, selectedY);
				int shot = Project.getInstance().shotTable().selected;

				Project.getInstance().ensemble_Shot(sourceEnsemble, shot, true);
				Project.getInstance().finishEnsemble(sourceEnsemble);
			}

			refreshData(true);

			PaintableCanvas canvas = plotPanel.getCanvas();
			canvas.invalidateCache();
			canvas.repaint();
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	protected void refreshVelocityModel()
	{
		try
		{
			if (!refractionModel.hasPicks)
				return;

			if (this.refractionModel.selection.branches == null)
			{
				refractionModel.setPicks(this.refractionModel.pickOffsets.length, this.refractionModel.pickOffsets, this.refractionModel.pickTimes);
				this.refractionModel.recompute();
			}
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	private static final String[] STRINGS;

	// Decodes the packed string table.
	static
	{
		String[] strings = new String[49];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		char chunkLength = '\u000b';
		int position = -1;
		int key = 50;
		boolean secondPart = false;
		while (true)
		{
			position++;
			if (position + chunkLength > packed.length()) { java.util.Arrays.fill(strings, count, strings.length, ""); break; }
			char[] chars = packed.substring(position, position + chunkLength).toCharArray();
			for (int index = 0; index < chars.length; index++)
			{
				int mask;
				switch (index % 7)
				{
				case 0:
					mask = 101;
					break;
				case 1:
					mask = 109;
					break;
				case 2:
					mask = 32;
					break;
				case 3:
					mask = 74;
					break;
				case 4:
					mask = 19;
					break;
				case 5:
					mask = 3;
					break;
				default:
					mask = 80;
					break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
			}
			strings[count++] = new String(chars).intern();
			position += chunkLength;
			if (position < packedLength)
				chunkLength = packed.charAt(position);
			else if (!secondPart)
			{
				secondPart = true;
				packed = "";
				packedLength = packed.length();
				chunkLength = '$';
				position = -1;
				key = 104;
			}
			else
				break;
		}
		STRINGS = strings;
	}
}
