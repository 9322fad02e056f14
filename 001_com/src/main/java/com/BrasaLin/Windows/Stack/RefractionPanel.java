package com.BrasaLin.Windows.Stack;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Seismic.SparseCmpGatherManager;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Stack.StackManager;
import com.BrasaLin.Windows.Java2D.BasemapCanvas;
import com.BrasaLin.Windows.Java2D.ChartTrack;
import com.BrasaLin.Windows.Java2D.OffsetInputWidget;
import com.BrasaLin.Windows.Java2D.PaintModes;
import com.BrasaLin.Windows.Java2D.Ensemble.EnsembleOptionsWidget;
import com.BrasaLin.Windows.Java2D.Paintables.GatherLayer;
import com.BrasaLin.Windows.Java2D.UserEventHandler.DragEventHandler;
import com.BrasaLin.Windows.Java2D.UserEventHandler.RectangleSelectionHandler;
import com.BrasaLin.Windows.Ensemble.Sequence.SequenceWidget;
import com.BrasaLin.Windows.Shared.PanelSet;
import com.BrasaLin.Windows.Shared.WidgetHelpBinder;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationFramePanel;
import com.BrasaLin.Tools.LayerType;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Refraction.ModelNameChecker;
import com.BrasaLin.Math.BinIndexer;
import com.BrasaLin.JDBC.DatabaseConnection;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JSplitPane;
import javax.swing.JTextField;

public class RefractionPanel 
extends JSplitPane
implements
	ActionListener,
	GenericObjectListener.Listener,
	ItemListener,
	Messenger.Listener,
	StackManager.Listener, 
	ApplicationFramePanel
{
	protected PanelSet panelSet = new PanelSet();

	protected SequenceWidget sequenceWidget;
	protected JButton runButton;
	protected EnsembleOptionsWidget ensembleWidget;

	protected EnsembleWorker_Sequence sequenceWorker;

	protected JCheckBox 
	wiggleCheckBox, 
	basemapCheckBox;

	protected ParameterTree parameters = new ParameterTree();
	protected String parameterFilePath;
	protected WidgetHelpBinder widgetBinder = new WidgetHelpBinder();
	protected GridLayoutWidget gridWidget;
	protected JTextField
	minOffsetField = new JTextField(strings[40]),
	maxOffsetField = new JTextField(strings[45]),
	sampleCountField = new JTextField(strings[21]),
	minSpeedField = new JTextField(""),
	maxSpeedField = new JTextField(strings[12]),
	gridSpacingField = new JTextField(""),
	startOffsetField = new JTextField(strings[4]),
	endOffsetField = new JTextField(strings[54]),
	smoothingField = new JTextField(strings[23]);

	protected JCheckBox interpolateCheckBox = new JCheckBox(strings[17]);

	protected StackSectionPanel sectionPanel;
	protected BasemapCanvas paintPanel = new BasemapCanvas(false);

	protected JButton applyButton, refreshButton;

	protected JComboBox<String> foldComboBox = new JComboBox<>();
	protected JCheckBox useBinsCheckBox = new JCheckBox(strings[33]);
	protected JButton browseButton;
	protected StackLayerChooser sourceChooser;
	protected OffsetInputWidget horizontalAxis, verticalAxis;

	protected Ensemble inputEnsemble = new Ensemble();
	protected Ensemble workingEnsemble = new Ensemble();
	protected Ensemble resultEnsemble;

	protected String selectedKey;
	protected StackManager stackManager;

	protected DragEventHandler pointSelector 
	= new DragEventHandler(1);

	protected RectangleSelectionHandler dragHandler = new RectangleSelectionHandler();

	/**
	 * {@code true} while the gather bins layer is shown; clicks in the map then
	 * select the nearest CMP gather instead of a location in the stack layer.
	 */
	protected boolean gatherActive = false;

	public EnsembleWorker_Sequence getSequenceWorker() { return sequenceWorker; }

	@Override public String getPanelTitle() { return strings[36]; }
	@Override public String getDescription() { return strings[14]; }
	@Override public String getIconName() { return strings[50]; }
	@Override public boolean isLayoutEditable() { return true; }

	public RefractionPanel() {
		super(JSplitPane.HORIZONTAL_SPLIT);
		try {
			RefractionSession session = RefractionSession.getInstance();
			stackManager = RefractionSession.getInstance().getStackManager();
			stackManager.addListener(this);

			setLeftComponent(createMainPanel());
			setRightComponent(createSectionPanel());

			parameterFilePath = session.getProjectDirectory() 
			+ "" 
			+ strings[43];

			parameters.read(parameterFilePath);

			widgetBinder.bind(strings[46], minOffsetField, strings[10]);
			widgetBinder.bind(strings[25], maxOffsetField, strings[53]);
			widgetBinder.bind(strings[61], sampleCountField, strings[1]);
			widgetBinder.bind(strings[49], minSpeedField, "");
			widgetBinder.bind(strings[55], maxSpeedField, strings[5]);
			widgetBinder.bind(strings[15], gridSpacingField, "");
			widgetBinder.bind(strings[59], startOffsetField, strings[31]);
			widgetBinder.bind(strings[38], endOffsetField, strings[62]);
			widgetBinder.bind(strings[35], smoothingField, strings[2]);

			widgetBinder.setParameters(parameters.ParameterTree_get(strings[24]));

			ensembleWidget.loadParameters(parameters);

			Messenger.singleton().addListener(this);

			redrawSection();

		} catch (Exception anyException) {
			ExceptionMonitor.add(anyException);
		}
	}

	public void saveSettings() {
		try {
			widgetBinder.storeValues();
			ensembleWidget.refreshSettings();

			parameters.save(parameterFilePath);

		} catch (Exception anyException) {
			ExceptionMonitor.add(anyException);
		}
	}

	@Override public void onStackEvent(String mapPath, StackManager.Event mapEvent ) {
	}

	protected JComponent createSectionPanel() {
		try {
			sectionPanel = new StackSectionPanel(this);
			sectionPanel.setLayerKey(sourceChooser.getSelectedKey());
			System.out.println(strings[9] + sourceChooser.getSelectedKey());
			sectionPanel.setEnsembleOptions(ensembleWidget);
			return sectionPanel;

		} catch (Exception anyException) {
			ExceptionMonitor.add(anyException);
		}
		return null;
	}

	protected JComponent createParameterPanel() {
		try {
			final GridLayoutWidget gridWidget 
			= new GridLayoutWidget(0, strings[6]);
			int row = 0;

			gridWidget.addSimple(row++, new JLabel(strings[63]), minOffsetField);
			gridWidget.addSimple(row++, new JLabel(strings[52]), maxOffsetField);
			gridWidget.addSimple(row++, new JLabel(strings[58]), sampleCountField);
			gridWidget.addSimple(row++, new JLabel(strings[27]), minSpeedField);
			gridWidget.addSimple(row++, new JLabel(strings[22]), maxSpeedField);
			gridWidget.addSimple(row++, new JLabel(strings[56]), gridSpacingField);
			gridWidget.addSimple(row++, new JLabel(strings[60]), smoothingField);
			gridWidget.addSimple(row++, new JLabel(strings[26]), startOffsetField);
			gridWidget.addSimple(row++, new JLabel(strings[3]), endOffsetField);

			interpolateCheckBox.addActionListener(this);

			minOffsetField.addActionListener(this);
			maxOffsetField.addActionListener(this);
			sampleCountField.addActionListener(this);
			minSpeedField.addActionListener(this);
			maxSpeedField.addActionListener(this);
			gridSpacingField.addActionListener(this);

			startOffsetField.addActionListener(this);
			endOffsetField.addActionListener(this);
			smoothingField.addActionListener(this);

			return gridWidget;

		} catch (Exception anyException) {
			ExceptionMonitor.add(anyException);
		}
		return null;
	}

	protected JComponent createControlPanel() {
		try {
			LinearLayoutWidget controlPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);

			sourceChooser = new StackLayerChooser(this);

			controlPanel.addComponent(sourceChooser, 0);
			selectedKey = sourceChooser.getSelectedKey();
			controlPanel.addComponent(createParameterPanel(), 0);
			browseButton = controlPanel.createButton(strings[32], this, 0);

			controlPanel.addComponent(useBinsCheckBox, 0);
			useBinsCheckBox.addActionListener(this);

			LinearLayoutWidget foldLine = controlPanel.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, strings[7], 0);

			foldComboBox.addItem(strings[18]);
			if (RefractionSession.getInstance().is3D()) {
				for (int index = 1; index <= 3; ++index) {
					int fold = 2 * index + 1;
					String text = String.format(strings[20], fold, fold);
					foldComboBox.addItem(text);
				}
			} else {
				for (int index = 1; index <= 3; ++index) {
					int fold = 2 * index + 1;
					String text = String.format(strings[0], fold);
					foldComboBox.addItem(text);
				}
			}
			
			foldComboBox.setSelectedIndex(0);
			foldLine.addComponent(foldComboBox, 10);

			controlPanel.addComponent(new JLabel(strings[34]), 0);
			paintPanel.setAxesVisible(false, false);
			paintPanel.setLegendVisible(false);
			controlPanel.addComponent(paintPanel, 10);

			pointSelector.addListener(this);
			dragHandler.addListener(this);

			LinearLayoutWidget applyLine = controlPanel.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, null, 0);

			applyButton = applyLine.createButton(strings[29], this, 0);
			refreshButton = applyLine.createButton(strings[30], this, 0);
			applyLine.addStretch(10);

			Tools_FontChanger.changeSizeOfFont(controlPanel, -2, null, true);

			return controlPanel;

		} catch (Exception anyException) {
			ExceptionMonitor.add(anyException);
		}
		return null;
	}

	protected JComponent createWigglePanel() {
		try {
			LinearLayoutWidget wigglePanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);

			wiggleCheckBox = new JCheckBox(strings[42]);
			basemapCheckBox = new JCheckBox(strings[16]);

			wiggleCheckBox.setSelected(true);
			basemapCheckBox.setSelected(false);

			wiggleCheckBox.addActionListener(this);
			basemapCheckBox.addActionListener(this);

			wigglePanel.addComponent(wiggleCheckBox, 0);
			wigglePanel.addComponent(basemapCheckBox, 0);
			wigglePanel.createGapLabel(20);

			ensembleWidget = new EnsembleOptionsWidget(strings[48]);
			wigglePanel.addComponent(ensembleWidget, 0);
			wigglePanel.addStretch(10);

			return wigglePanel;

		} catch (Exception anyException) {
			ExceptionMonitor.add(anyException);
		}

		return null;
	}

	protected JComponent createMainPanel() {
		try {
			final RefractionSession session = RefractionSession.getInstance();
			final String attributePath = session.getProjectDirectory() + "" + strings[44] + strings[57];

			LinearLayoutWidget mainPanel = LinearLayoutWidget.vert(3, null);

			runButton = mainPanel.createButton(strings[41], this, 0);

			sequenceWidget = new SequenceWidget(strings[13], EnsembleWorker_Sequence.SequenceType.Interactive);
			sequenceWidget.setFilePath(attributePath);
			mainPanel.addComponent(sequenceWidget, 10);
			sequenceWorker = sequenceWidget.getWorker();
			sequenceWorker.addListener(this);

			if (sequenceWorker.size() < 1) {
				sequenceWorker.add(new com.BrasaLin.Ensemble.Worker.Amplitude.AgcWorker());
				sequenceWorker.add(new com.BrasaLin.Ensemble.Worker.Amplitude.ScratchBuffers());
			}

			this.panelSet.addPanel(LayerType.Basemap, this.createControlPanel(), strings[47]);
			this.panelSet.addPanel(LayerType.Sequence, mainPanel, strings[8]);
			this.panelSet.addPanel(LayerType.Wiggle, this.createWigglePanel(), strings[51]);
			this.panelSet.setPreferredSize(new Dimension(300, 500));
			Tools_FontChanger.changeSizeOfFont(runButton, 2);

			return panelSet;

		} catch (Exception anyException) {
			ExceptionMonitor.add(anyException);
		}

		return null;
	}

	protected void applyParameters() {
		try {
			com.BrasaLin.Stack.StackParameters parameters = sectionPanel.getStackParameters();
			parameters.interpolate = interpolateCheckBox.isSelected();

			final double startOffsetMeters 
			= Tools_Widget.extractDouble(startOffsetField, 0, 0, 25000);

			final double endOffsetMeters 
			= Tools_Widget.extractDouble(endOffsetField, 0, startOffsetMeters + 100, 30000);

			parameters.setStartEndOffsets(
					startOffsetMeters, 
					endOffsetMeters
			);

			sectionPanel.setOffsetWindow(startOffsetMeters, endOffsetMeters);

			final double minOffset 
			= Tools_Widget.extractDouble(minOffsetField, 1000, 10, 25000);

			final double maxOffset 
			= Tools_Widget.extractDouble(maxOffsetField, 7000, minOffset + 100, 30000);

			final int sampleCount 
			= Tools_Widget.extractInteger(sampleCountField, 50, 20, 200);

			parameters.setOffsetRange(
					minOffset, 
					maxOffset
			);
			parameters.setSampleCount(sampleCount);

			final double minSpeed
			= Tools_Widget.extractDouble(minSpeedField, 100, 0, 3000);

			final double maxSpeed
			= Tools_Widget.extractDouble(maxSpeedField, 2000, minSpeed + 100, 100000);

			final double gridSpacingMeters
			= Tools_Widget.extractDouble(gridSpacingField, 8, 1, 32);

			parameters.setSpeedRange(
					minSpeed, 
					maxSpeed
			);

			parameters.setGridSpacing(gridSpacingMeters);

			final double smoothingRadius 
			= Tools_Widget.extractDouble(smoothingField, 25, 5, 200);

			parameters.setSmoothingRadius(smoothingRadius);

			saveSettings();

		} catch (Exception anyException) {
			ExceptionMonitor.add(anyException);
		}
	}

	protected void redrawSection() {
		try {
			RefractionSession.getInstance();
			ChartTrack section = this.paintPanel.getTrack();
			section.clearLayers();
			section.updateBounds();

			section.addLayer( ModelNameChecker.getLayer(strings[37]), -9999 );
			section.addLayer( ModelNameChecker.getLayer(strings[28]), -9999 );

			final com.BrasaLin.Stack.StackLayer layer = stackManager.getLayer(selectedKey);

			gatherActive = false;
			if (this.useBinsCheckBox.isSelected()) {
				final SparseCmpGatherManager gatherManager = RefractionSession.getInstance().getGatherManager();
				if (gatherManager.size() > 0) {
					final GatherLayer gatherLayer = new GatherLayer(gatherManager);
					section.addLayer(gatherLayer, -9999);
					gatherActive = true;
				}
			}
			
			section.addLayer(layer, -9999);

			section.getPaintSettings().setRenderMode( PaintModes.RenderMode.Basemap );

			section.zoomToFit();
			section.updateBounds();
			section.updateScales();
			section.addEventHandler(pointSelector);
			section.addEventHandler(dragHandler);

		} catch (Exception anyException) {
			ExceptionMonitor.add(anyException);
		}
	}

	@Override
	public void handleMessenger(Messenger.Message messageID, Object messageSender, Object messageData) {
	}

	protected DatabaseConnection getDataSource() {
		try {
			return RefractionSession.getInstance().getDatabaseConnection();
		} catch (Exception anyException) {
			ExceptionMonitor.add(anyException);
		}
		return null;
	} 

	@Override
	public void itemStateChanged(ItemEvent event) {
	}

	protected void chooseAndLoadFile() {
		try {
			String fileName = Tools_Chooser.getFileName();
			if (fileName.length() < 3) return;

			com.BrasaLin.Stack.StackLayer layer = stackManager.getLayer(selectedKey);
			layer.loadFile(fileName);

			stackManager.layerLoaded(selectedKey);

			redrawSection();

		} catch (Exception anyException) {
			ExceptionMonitor.add(anyException);
		}

	}

	@Override
	public void actionPerformed(ActionEvent event) {
		try {

			if (event.getSource() == browseButton) {
				chooseAndLoadFile();
				return;
			}

			if (event.getSource() == useBinsCheckBox ) {
				redrawSection();
				return;
			}

			if (event.getSource() == runButton) {
				runButton.setForeground(Color.BLACK);
				runWorker(false);
			}

			if (event.getSource() == wiggleCheckBox) {
				sectionPanel.setWiggleVisible(wiggleCheckBox.isSelected());
				return;
			}

			if (event.getSource() == basemapCheckBox) {
				sectionPanel.setBasemapVisible(basemapCheckBox.isSelected());
				return;
			}

			if (event.getSource() == minOffsetField
					|| event.getSource() == maxOffsetField
					|| event.getSource() == sampleCountField
					|| event.getSource() == minSpeedField
					|| event.getSource() == maxSpeedField
					|| event.getSource() == startOffsetField
					|| event.getSource() == endOffsetField
					|| event.getSource() == gridSpacingField
					|| event.getSource() == smoothingField) {
				applyParameters();
				sectionPanel.rebuildImage();
				sectionPanel.updateLayout();
				sectionPanel.refreshDisplay();
				return;
			}

			if (event.getSource() == interpolateCheckBox) {
			}

			if (event.getSource() == refreshButton) {
				redrawSection();
				return;
			}

		} catch (Exception anyException) {
			ExceptionMonitor.add(anyException);
		}
	}
	
	public void refreshEnsemble() {
		try {
			final com.BrasaLin.Stack.StackLayer layer = stackManager.getLayer(selectedKey);

			if (gatherActive) {
				final RefractionSession session = RefractionSession.getInstance();
				final SparseCmpGatherManager gathers = session.getGatherManager();

				gathers.selectNearestCMP(pointSelector.worldX, pointSelector.worldY, inputEnsemble);
				session.getSeismicData().traceTable().fillEnsembleHeaders(inputEnsemble);
				session.loadTraces(inputEnsemble, true, true);
				session.prepareEnsemble(inputEnsemble);

				int x = paintPanel.toPixelX(gathers.l);
				int y = paintPanel.toPixelY(gathers.m);
				layer.selectPixel(x, y);

				runWorker(true);
			} else {
				final boolean moved = layer.selectPixel(
						pointSelector.pixelX, 
						pointSelector.pixelY
				);

				if (moved) {
					applyBinning();
				}
			}
			
			final ChartTrack canvas = paintPanel.getTrack();
			canvas.refreshLayers();
			canvas.repaint();
			

		} catch (Exception anyException) {
			ExceptionMonitor.add(anyException);
		}		
	}
	

	protected void runWorker(boolean waitFirst) {
		try {
			if (inputEnsemble == null) {
				resultEnsemble = null;
			} else {
				inputEnsemble.copyToOtherEnsemble(workingEnsemble);
				resultEnsemble = sequenceWorker.work(workingEnsemble);
			}

			applyParameters();
			sectionPanel.setEnsemble(resultEnsemble);

			long start = System.currentTimeMillis();
			sectionPanel.rebuildImage();
			long duration = System.currentTimeMillis() - start;
			System.out.println(strings[19] + duration + strings[39] + resultEnsemble.traceCount());

			sectionPanel.updateLayout();
			sectionPanel.refreshDisplay();
			runButton.setForeground(Color.BLACK);
			runButton.repaint();

		} catch (Exception anyException) {
			ExceptionMonitor.add(anyException);
		}
	}

	/**
	 * Bins the traces at the selected point of the active layer into the
	 * input ensemble, then reprocesses and redraws the section.
	 */
	public void applyBinning() {
		try {
			prepareSection();
			final com.BrasaLin.Stack.StackLayer layer = stackManager.getLayer(selectedKey);
			if (RefractionSession.getInstance().is3D()) {
				Grid3D_Conversion bin3D = RefractionSession.getInstance().getGrid3D();
				int fold = foldComboBox.getSelectedIndex();
				bin3D.setWorldLocation(layer.selectedPoint.x, layer.selectedPoint.y);
				inputEnsemble.clearTraces(false);
				RefractionSession.getInstance().ensemble_Bin3D(inputEnsemble, bin3D.P, bin3D.Q, fold, true);
			} else {
				BinIndexer bin = RefractionSession.getInstance().getBinIndexer();
				int fold = foldComboBox.getSelectedIndex();
				int binIndex = bin.binIndexAt(layer.selectedPoint.x, layer.selectedPoint.y);
				inputEnsemble.clearTraces(false);
				RefractionSession.getInstance().ensemble_Bin2D(inputEnsemble, binIndex, fold, true);
			}
			runWorker(true);

		} catch (Exception anyException) {
			ExceptionMonitor.add(anyException);
		}
	}

	public void prepareSection() {
	}

	@Override 
	public void handleGenericObjectListener(Object eventSender, Object eventData) {
		try {
			if (eventSender==sectionPanel) { }

			if (eventSender == sourceChooser) {
				System.out.println(strings[11]);

				selectedKey = sourceChooser.getSelectedKey();
				sectionPanel.setLayerKey(selectedKey);
				sectionPanel.setEnsemble((Ensemble) null);
				redrawSection();
				return;
			}

			if (eventSender==dragHandler) {
				if (dragHandler.keyCode == KeyEvent.VK_R)
				{
					final com.BrasaLin.Stack.StackLayer layer = stackManager.getLayer(selectedKey);
					layer.setSelection(
							dragHandler.selectionX, 
							dragHandler.selectionY
					);
					if (layer.selectedPoint==null) {
						prepareSection();
					}

					stackManager.layerChanged(selectedKey);
					paintPanel.getTrack().repaint();
				}
				return;
			}

			if (eventSender==sequenceWorker) {
				runButton.setForeground(Color.red);
				return;
			}

			if (eventSender!=pointSelector) {
				return;
			}

			refreshEnsemble();
			return;

		} catch (Exception x ) {
			ExceptionMonitor.add(x);
		}
	}
	
	
	private static final String[] strings;
	static {
		// Decodes the packed string table, one length-prefixed chunk at a time.
		String[] decoded = new String[64];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		char chunkLength = '\u0007';
		int position = -1;
		int seed = 74;
		boolean lastBlock = false;
		while (true) {
			++position;
			if (position + chunkLength > packed.length()) { java.util.Arrays.fill(decoded, count, decoded.length, ""); break; }
			decoded[count++] = decodeChunk(packed.substring(position, position + chunkLength), seed);
			if ((position += chunkLength) < packedLength) {
				chunkLength = packed.charAt(position);
				continue;
			}
			if (lastBlock) {
				break;
			}
			packed = "";
			packedLength = packed.length();
			chunkLength = '\u0005';
			position = -1;
			seed = 67;
			lastBlock = true;
		}
		strings = decoded;
	}

	private static String decodeChunk(String chunk, int seed) {
		char[] chars = chunk.toCharArray();
		for (int index = 0; index < chars.length; index++) {
			int mask;
			switch (index % 7) {
				case 0: mask = 68; break;
				case 1: mask = 84; break;
				case 2: mask = 74; break;
				case 3: mask = 78; break;
				case 4: mask = 64; break;
				case 5: mask = 59; break;
				default: mask = 37; break;
			}
			chars[index] = (char) (chars[index] ^ (seed ^ mask));
		}
		return new String(chars).intern();
	}

}
