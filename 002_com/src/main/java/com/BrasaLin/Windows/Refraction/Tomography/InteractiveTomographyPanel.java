package com.BrasaLin.Windows.Refraction.Tomography;

import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Data.Seismic.SparseCmpGatherManager;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.IComponentManager;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Math.BinIndexer;
import com.BrasaLin.Refraction.BasemapLoader;
import com.BrasaLin.Refraction.Project;
import com.BrasaLin.Refraction.Tomography.InteractiveModel.InteractiveModel;
import com.BrasaLin.Refraction.Tomography.InteractiveModel.ModelLayer;
import com.BrasaLin.Tools.ToolType;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationFrameComponent;
import com.BrasaLin.Windows.Ensemble.Sequence.SequenceWidget;
import com.BrasaLin.Windows.Java2D.Ensemble.AxisSource;
import com.BrasaLin.Windows.Java2D.Ensemble.EnsembleTraceView;
import com.BrasaLin.Windows.Java2D.Ensemble.EnsembleViewer;
import com.BrasaLin.Windows.Java2D.LayerManager;
import com.BrasaLin.Windows.Java2D.ParameterSlider;
import com.BrasaLin.Windows.Java2D.PaintableCanvas;
import com.BrasaLin.Windows.Java2D.PaintableComponent;
import com.BrasaLin.Windows.Java2D.Paintables.GatherLayer;
import com.BrasaLin.Windows.Java2D.Paintables.ImageLayer;
import com.BrasaLin.Windows.Java2D.Paintables.LayerOptions;
import com.BrasaLin.Windows.Java2D.UserEventHandler.ClickEventHandler;
import com.BrasaLin.Windows.Java2D.UserEventHandler.DragEventHandler;
import com.BrasaLin.Windows.Java2D.UserEventHandler.MouseHandler;
import com.BrasaLin.Windows.Refraction.Tomography.VNS.VnsResultsWidget;
import com.BrasaLin.Windows.Refraction.Tomography.VNS.VnsSolver;
import com.BrasaLin.Windows.Shared.InfoPanel;
import com.BrasaLin.Windows.Shared.TabbedWidget;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * This class allows an interactive tomographic model to be built by clicking on
 * seismic gathers.
 */
@SuppressWarnings("serial")
public class InteractiveTomographyPanel extends JSplitPane
		implements ActionListener, GenericObjectListener.Listener, IParameterWidgetListener, ApplicationFrameComponent
{

	//-----------------------------------------------------------------------
	// Variables
	//-----------------------------------------------------------------------

	/** This is the ensemble we use for data handling. */
	protected Ensemble displayEnsemble=new Ensemble();

	/** This is the ensemble we make a copy into for processing. */
	protected Ensemble copyEnsemble=new Ensemble();
	
	/** This is the final processed result ensemble. */
	protected Ensemble resultEnsemble=new Ensemble();

	protected JComboBox<String> binSizeComboBox=new JComboBox<String>();

	protected EnsembleTraceView ensemblePanel;
	protected EnsembleViewer ensembleViewer;

	protected SequenceWidget sequenceWidget;
	protected EnsembleWorker_Sequence sequenceWorker;

	protected ParameterSlider minCutWidget;
	protected ParameterSlider highCutWidget;
	protected ParameterSlider azimuthWidget;

	protected JLabel statusLabel=new JLabel(" ",SwingConstants.CENTER);

	protected MouseHandler mouseHandler=new MouseHandler();
	protected double pickX,pickY;
	protected double pickVelocity;
	
	protected JCheckBox overlayCheckBox;

	// model panel
	protected PaintableComponent paintablePanel=new PaintableComponent(false);
	protected JButton runButton;

	protected ImageLayer basemapPaintable=null;

	protected ImageLayer overlayPaintable=null;

	protected ClickEventHandler clickHandler;
	protected DragEventHandler keyHandler;

	protected JTextField frequencyField=new JTextField(lookupStrings[45]);

	protected JButton eikonalButton;
	protected JButton vnsButton;
	
	protected LinearLayoutWidget controlLayout;
	protected InfoPanel leftInfoWidget;
	protected InfoPanel rightInfoWidget;

	protected PaintableComponent velocityPanel=new PaintableComponent(false);

	protected SliderWidget frequencySlider;

	protected ModelLayer pickOverlay=new ModelLayer();
	protected EikonalSolver eikonalSolver;
	protected VnsSolver vnsSolver;

	protected ModelLayer currentModel=null;
	
	protected float[] offsetsBuffer;
	protected float[] timesBuffer;
	
	//-----------------------------------------------------------------------
	// Strings
	//-----------------------------------------------------------------------

	private static final String[] lookupStrings;

	static {
		String[] decoded=new String[53];
		int count=0;
		String encoded="";
		int encodedLength="".length();
		char chunkLength='\u0006';
		int position=-1;
		int key=30;
		boolean lastPart=false;
		while(true) {
			position++;
			if (position + chunkLength > encoded.length()) { java.util.Arrays.fill(decoded, count, decoded.length, ""); break; }
			char[] chars=encoded.substring(position,position+chunkLength).toCharArray();
			for(int index=0;index<chars.length;index++) {
				int mask;
				switch(index%7) {
				case 0:
					mask=71;
					break;
				case 1:
					mask=26;
					break;
				case 2:
					mask=108;
					break;
				case 3:
					mask=117;
					break;
				case 4:
					mask=51;
					break;
				case 5:
					mask=93;
					break;
				default:
					mask=10;
					break;
				}
				chars[index]=(char)(chars[index]^(key^mask));
			}
			decoded[count++]=new String(chars).intern();
			position+=chunkLength;
			if(position<encodedLength) {
				// the length of the next chunk is stored in front of it
				chunkLength=encoded.charAt(position);
				continue;
			}
			if(lastPart) {
				break;
			}
			// the second part is decoded with its own key
			lastPart=true;
			encoded="";
			encodedLength="".length();
			chunkLength='\u0014';
			position=-1;
			key=115;
		}
		lookupStrings=decoded;
	}

	//-----------------------------------------------------------------------
	// Constructor and initialization
	//-----------------------------------------------------------------------

	public InteractiveTomographyPanel() {
		super(JSplitPane.HORIZONTAL_SPLIT);
		offsetsBuffer=new float[100];
		timesBuffer=new float[100];
		try {
			pickOverlay.enabled=false;
			Project.singleton();
			// Left component (tabbed control panels)
			setLeftComponent(createSequencePanel());

			// Right component (trace and velocity panels)
			setRightComponent(createSplitPanel());

			loadBasemaps();
			refreshDisplay();
		}
		catch(Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	//-----------------------------------------------------------------------
	// ApplicationFrameComponent interface
	//-----------------------------------------------------------------------

	@Override
	public String getTitle() {
		return lookupStrings[8];
	}

	@Override
	public String getDescription() {
		return lookupStrings[6];
	}

	@Override
	public String getHelpText() {
		return lookupStrings[12];
	}

	@Override
	public boolean isSaveable() {
		return true;
	}

	//-----------------------------------------------------------------------
	// Creation of components
	//-----------------------------------------------------------------------

	public void resetModel() {
		try {
			Project project=Project.singleton();
			project.solverModel().setModel(project.initialModel());
		}
		catch(Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Create and return the control panel shown in the basemap tab
	 * 
	 * @return control panel
	 */
	protected JComponent createControlPanel() {
		try {

			LinearLayoutWidget layoutWidget=new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical,0,null);

			overlayCheckBox=new JCheckBox(lookupStrings[39]);

			if(Project.singleton().is3D()) {
				LinearLayoutWidget ltmp=layoutWidget.createVertical(3,lookupStrings[15],0);
				ltmp.addComponent(overlayCheckBox,0);
				ltmp.createLabel(lookupStrings[17],0,0);

				SparseCmpGatherManager gatherManager=Project.singleton().sparseCmpGathers();
				overlayCheckBox.setSelected(gatherManager.valid());
				overlayCheckBox.setEnabled(gatherManager.valid());
				overlayCheckBox.addActionListener(this);
			}
			else {
				overlayCheckBox.setSelected(false);
				overlayCheckBox.setEnabled(false);
			}

			eikonalButton=new JButton(lookupStrings[16]);
			eikonalButton.addActionListener(this);

			vnsButton=new JButton(lookupStrings[51]);
			vnsButton.addActionListener(this);

			frequencyField.addActionListener(this);

			GridLayoutWidget params=layoutWidget.createGridLayoutWidget(0,lookupStrings[19],0);
			params.addSimple(0,new JLabel(lookupStrings[33]),frequencyField);
			params.addSimple(1,new JLabel(" "),eikonalButton);
			params.addSimple(2,new JLabel(" "),vnsButton);

			LinearLayoutWidget llBinSize=layoutWidget.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal,0,lookupStrings[34],0);
			binSizeComboBox.addItem(lookupStrings[5]);	//single trace
			if(Project.singleton().is3D()) {
				for(int i=1;i<11;i++) {// bins of 3 up to 21 traces
					int traceCount=i*2+1;
					String binName=String.format(lookupStrings[46],traceCount,traceCount);
					binSizeComboBox.addItem(binName);
				}
			}
			else {
				for(int i=1;i<11;i++) {// bins of 3 up to 21 traces
					int traceCount=i*2+1;
					String traceCountString=String.format(lookupStrings[7],traceCount);
					binSizeComboBox.addItem(traceCountString);
				}
			}
			binSizeComboBox.setSelectedIndex(1);
			llBinSize.addComponent(binSizeComboBox,10);

			layoutWidget.createLabel(lookupStrings[3],2,0);
			layoutWidget.createLabel(lookupStrings[32],2,0);

			paintablePanel.setDisplayOptions(false,false);
			paintablePanel.setInteractive(true);
			LinearLayoutWidget paintableLayout=layoutWidget;
			paintableLayout.addComponent(paintablePanel,10);

			LinearLayoutWidget buttonLayoutWidget=layoutWidget.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal,0,null,0);
			runButton=buttonLayoutWidget.createButton(lookupStrings[25],this,0);
			buttonLayoutWidget.addStretch(10);

			clickHandler=new ClickEventHandler(MouseEvent.BUTTON1);
			clickHandler.addListener(this);

			keyHandler=new DragEventHandler();
			keyHandler.addListener(this);
			
			return layoutWidget;
		}
		catch(Exception e) {
			ExceptionMonitor.add(e);
			return null;
		}
	}

	protected JComponent createSequencePanel() {
		try {
			sequenceWidget=new SequenceWidget(lookupStrings[49],EnsembleWorker_Sequence.SequenceType.Interactive);
			sequenceWorker=sequenceWidget.worker();
			sequenceWorker.addListener(this);

			LinearLayoutWidget seqWindowLayout=new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical,0,null);
			ensembleViewer=new EnsembleViewer(null);
			ensembleViewer.configure(false,true);
			ensembleViewer.setCompact(true);
			ensembleViewer.build();
			seqWindowLayout.addComponent(ensembleViewer,0);
			seqWindowLayout.addStretch(10);
			// Decrease font size
			Tools_FontChanger.changeSizeOfFont(seqWindowLayout,-2,null,true);

			TabbedWidget tabbedWidget=new TabbedWidget();
			JComponent contentComponent=null;
			contentComponent=createControlPanel();
			tabbedWidget.addTab(ToolType.Basemap,contentComponent,lookupStrings[26]);
			tabbedWidget.addTab(ToolType.Sequence,sequenceWidget,lookupStrings[50]);
			tabbedWidget.addTab(ToolType.Wiggle,seqWindowLayout,lookupStrings[40]);

			return tabbedWidget;
		}
		catch(Exception e) {
			ExceptionMonitor.add(e);
			return null;
		}
	}

	protected JComponent createTracePanel() {
		try {
			LinearLayoutWidget layoutWidget=LinearLayoutWidget.vert(0,null);

			LinearLayoutWidget sliderLayout=layoutWidget.createHorizontal(0,null,0);
			minCutWidget=new ParameterSlider(lookupStrings[11],lookupStrings[28]);
			minCutWidget.notifier().addListener(this);
			sliderLayout.addComponent(minCutWidget,2);

			frequencySlider=new SliderWidget(this,lookupStrings[1],lookupStrings[29],0,3000.0,1000.0,22000.0);
			sliderLayout.addComponent(frequencySlider,3);

			ensemblePanel=new EnsembleTraceView(1);
			ensemblePanel.setPadding(0,0);
			ensemblePanel.spacing=0;
			ensemblePanel.setAxisSource(AxisSource.TraceHeader);
			ensemblePanel.setAxisHeader(lookupStrings[37],lookupStrings[0]);

			ensemblePanel.setViewer(ensembleViewer);

			layoutWidget.addComponent(statusLabel,0);
			layoutWidget.addComponent(ensemblePanel,10);
			ensemblePanel.initialize();

			ensemblePanel.setMouseHandler(0,mouseHandler);
			mouseHandler.addListener(this);

			return layoutWidget;
		}
		catch(Exception e) {
			ExceptionMonitor.add(e);
			return null;
		}
	}

	protected JComponent createVelocityPanel() {
		try {
			LinearLayoutWidget layoutWidget=LinearLayoutWidget.vert(0,null);

			LinearLayoutWidget sliderLayout=layoutWidget.createHorizontal(0,null,0);
			azimuthWidget=new ParameterSlider(lookupStrings[35],lookupStrings[22]);
			azimuthWidget.notifier().addListener(this);
			sliderLayout.addComponent(azimuthWidget,2);

			highCutWidget=new ParameterSlider(lookupStrings[10],lookupStrings[28]);
			highCutWidget.notifier().addListener(this);
			sliderLayout.addComponent(highCutWidget,2);

			velocityPanel.setInteractive(false);
			layoutWidget.addComponent(velocityPanel,10);

			return layoutWidget;
		}
		catch(Exception e) {
			ExceptionMonitor.add(e);
			return null;
		}
	}

	/**
	 * Create and return right component of JSplitPane
	 * 
	 * @return right component of JSplitPane
	 */
	protected JComponent createSplitPanel() {
		try {
			JSplitPane sp=new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
			sp.setLeftComponent(createTracePanel());
			sp.setRightComponent(createVelocityPanel());
			return sp;
		}
		catch(Exception e) {
			ExceptionMonitor.add(e);
			return null;
		}
	}

	//-----------------------------------------------------------------------
	// Implementation of listener
	//-----------------------------------------------------------------------

	@Override
	public void handleParameterWidgetChanged(Object source) {
		try
		{
			if(source==frequencySlider) {

				mouseHandler.reductionEnabled=frequencySlider.isCheckSelected();
				mouseHandler.reductionVelocity=frequencySlider.getDoubleValue();

				Project project=Project.singleton();
				InteractiveModel model=project.interactiveModel();
				if(model.currentLayer()!=null) {
					model.currentLayer().reductionEnabled=frequencySlider.isCheckSelected();
					model.currentLayer().reductionVelocity=frequencySlider.getDoubleValue();
				}
				updateEnsemble(false);
			}
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	//-----------------------------------------------------------------------
	// Basemap display
	//-----------------------------------------------------------------------

	protected void loadBasemaps() {
		try
		{
			basemapPaintable=BasemapLoader.loadLayer(lookupStrings[2],lookupStrings[4]);
			overlayPaintable=BasemapLoader.loadLayer(lookupStrings[36],lookupStrings[4]);
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	protected void refreshDisplay() {
		try
		{
			PaintableCanvas canvas=paintablePanel.canvas();
			try
			{
				canvas.clear();
				canvas.resetBounds();
				if(basemapPaintable!=null) {
					canvas.addPaintable(basemapPaintable,-9999);
				}
			}
			catch(Exception e)
			{
				throw e;
			}

			if(overlayPaintable!=null) {
				canvas.addPaintable(overlayPaintable,-9999);
			}

			if(overlayCheckBox!=null && overlayCheckBox.isSelected()) {
				SparseCmpGatherManager gatherManager=Project.singleton().sparseCmpGathers();
				if(gatherManager.size()>0) {
					GatherLayer gatherLayer1=new GatherLayer(gatherManager);
					canvas.addPaintable(gatherLayer1,-9999);
				}
			}
			InteractiveModel model=Project.singleton().interactiveModel();
			canvas.addPaintable(model,-9999);
			canvas.layerManager().setLayerKind(LayerManager.LayerKind.Basemap);
			canvas.refresh();
			canvas.resetBounds();
			canvas.fitView();

			canvas.addClickHandler(clickHandler);
			canvas.addDragHandler(keyHandler);
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	//-----------------------------------------------------------------------
	// Solvers
	//-----------------------------------------------------------------------

	public void runEikonal() {
		try {
			Project project=Project.singleton();
			InteractiveModel model=project.interactiveModel();
			int sensorCount=model.pointCount();
			if(sensorCount<1) {
				JOptionPane.showMessageDialog(null,lookupStrings[18],"",JOptionPane.ERROR_MESSAGE);
			}
			else {
				try {
					model.prepare();

					if(eikonalSolver==null) {
						eikonalSolver=new EikonalSolver(EikonalSolver.SolverType.Eikonal3D,EikonalSolver.PickMode.InteractivePicks);
					}
				}
				catch(Exception e) {
					throw e;
				}

				eikonalSolver.run();
				if(!eikonalSolver.succeeded) {
					return;
				}

				final IComponentManager manager=SharedApplicationData.singleton().getComponentManager();
				manager.showComponent(ResultsPanel.class.getName(),lookupStrings[31],lookupStrings[23],true);

				Messenger.broadcast(Messenger.Message.EikonalModelChanged,this,eikonalSolver.resultModel()); // trigger listeners
			}
		}
		catch(Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public void runVns() {
		try {
			Project project=Project.singleton();
			InteractiveModel model=project.interactiveModel();

			int sensorCount=model.pointCount();

			if(sensorCount<1) {
				JOptionPane.showMessageDialog(null,lookupStrings[14],"",JOptionPane.ERROR_MESSAGE);
			}
			else {
				try {
					model.prepare();
					if(vnsSolver==null) {
						vnsSolver=new VnsSolver(VnsSolver.VnsMode.InteractivePicks);
					}
				}
				catch(Exception e) {
					throw e;
				}

				vnsSolver.run();

				if(!vnsSolver.succeeded) {
					return;
				}

				final IComponentManager manager=SharedApplicationData.singleton().getComponentManager();

				manager.showComponent(VnsResultsWidget.class.getName(),lookupStrings[9],lookupStrings[41],true);

				Messenger.broadcast(Messenger.Message.TomoVNSModelChanged,this,vnsSolver.resultModel());	 // trigger listeners
			}
		}
		catch(Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Handle actions and dispatch control to the appropriate functions.
	 * 
	 * @param event
	 *        action event to be processed
	 */
	@Override
	public void actionPerformed(ActionEvent event) {
		try {
			Object source=event.getSource();
			if(source==frequencyField) {
				updateEnsemble(true);
				return;
			}
			
			if(event.getSource()==vnsButton) {
				runVns();
			}
			if(event.getSource()==eikonalButton) {
				runEikonal();
			}

			if(event.getSource()==runButton) {
				Project project=Project.singleton();
				InteractiveModel model=project.interactiveModel();
				model.clear();
				displayEnsemble.clearTraces(true);
				updateEnsemble(true);
				refreshDisplay();
			}
			if(event.getSource()==overlayCheckBox) {
				refreshDisplay();
			}
		}
		catch(Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	//-----------------------------------------------------------------------
	// Trace display
	//-----------------------------------------------------------------------

	public void updateTraces() {
		try
		{
			double frequency=Tools_Widget.extractDouble(frequencyField,2000.0,100.0,22000.0);
			ensemblePanel.setTimeRange(true,0.0,frequency);
			ensemblePanel.setEnsemble(0,resultEnsemble);
			ensemblePanel.setClipping(0,true,0.0,0.0,true,0.0,0.0);
			ensemblePanel.rebuild();

			Project project=Project.singleton();
			InteractiveModel model=project.interactiveModel();
			if(model.currentLayer()!=null) {
				model.currentLayer().compute();
				model.currentLayer().applyStyle();
				ensemblePanel.addOverlay(0,model.currentLayer(),1000);
			}
			ensemblePanel.refreshTraces();
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	protected void updateEnsemble(boolean justTraces) {
		try {
			if(displayEnsemble==null) {
				resultEnsemble=null;
			}
			else {
				displayEnsemble.copyToOtherEnsemble(copyEnsemble);
				resultEnsemble=sequenceWorker.work(copyEnsemble);
			}

			applyShifts();

			if(justTraces) {
				updateTraces();
			}
			else {
				ensemblePanel.redraw();
			}
		}
		catch(Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Shifts every trace of the result ensemble by its offset divided by the
	 * reduction velocity, when the reduction is switched on.
	 */
	protected void applyShifts() {
		try {
			if(resultEnsemble==null) {
				return;
			}

			EnsembleHeaderDictionary dictionary=resultEnsemble.dictionary();

			if(!dictionary.containsEntry(lookupStrings[44],lookupStrings[43])) {
				return;
			}

			int offsetIndex=resultEnsemble.dictionary().getEntryIndex(lookupStrings[37],lookupStrings[0]);

			int stepIndex=resultEnsemble.dictionary().getEntryIndex(lookupStrings[21],lookupStrings[52]);
			int modelIndex=resultEnsemble.dictionary().getEntryIndex(lookupStrings[2],lookupStrings[47]);
			int traceIndex=resultEnsemble.dictionary().getEntryIndex(lookupStrings[2],lookupStrings[27]);
			int tdsIndex=resultEnsemble.dictionary().getEntryIndex(lookupStrings[38],lookupStrings[13]);
			int xIndex=resultEnsemble.dictionary().getEntryIndex(lookupStrings[36],lookupStrings[24]);
			int yIndex=resultEnsemble.dictionary().getEntryIndex(lookupStrings[36],lookupStrings[4]);

			if(frequencySlider.isCheckSelected()) {
				double frequency=frequencySlider.getDoubleValue();
				double offset;
				float offsetSeconds;
				float delta;
				for(int traceIndex1=0;traceIndex1<resultEnsemble.traceCount();traceIndex1++) {
					FloatArrayWrapper samples=resultEnsemble.trace(traceIndex1).data();
					offset=resultEnsemble.trace(traceIndex1).header().getDouble(offsetIndex);
					offsetSeconds=(float)(1000.0*offset/frequency);
					try
					{
						delta=0.0F-offsetSeconds;
						samples.addShiftToFirstSampleCoord(delta);
					}
					catch(Exception e) {
						throw e;
					}
				}
			}
		}
		catch(Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	//-----------------------------------------------------------------------
	// Velocity model display
	//-----------------------------------------------------------------------

	public void updateModelOverlay(boolean pickUpdate, boolean fullUpdate) {
		try
		{
			InteractiveModel model=Project.singleton().interactiveModel();
			PaintableCanvas canvas=velocityPanel.canvas();
			velocityPanel.setXAxisLabel(lookupStrings[42]);
			velocityPanel.setYAxisLabel(lookupStrings[30]);

			LayerOptions options=new LayerOptions();
			try
			{
				options.showGrid=true;
				options.showAxes=true;
				canvas.clear();
				canvas.addPaintable(options,2000);
				if(fullUpdate || currentModel!=model.currentLayer()) {
					try
					{
						currentModel=model.currentLayer();
						if(currentModel!=null) {
							currentModel.compute();
							if(currentModel.hasData()) {
								currentModel.color=Color.RED;
								currentModel.applyStyle();
							}
						}
					}
					catch(Exception e)
					{
						throw e;
					}
				}
			}
			catch(Exception e)
			{
				throw e;
			}

			if(currentModel!=null) {
				canvas.addPaintable(currentModel,2001);
			}
			if(pickUpdate) {
				try
				{
					mouseHandler.fillLayer(pickOverlay,true);
					pickOverlay.compute();
					if(pickOverlay.hasData()) {
						canvas.addPaintable(pickOverlay,2000);
					}
				}
				catch(Exception e)
				{
					throw e;
				}
			}

			canvas.layerManager().setLayerKind(LayerManager.LayerKind.Inverted);
			canvas.refresh();
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	//-----------------------------------------------------------------------
	// Event processing
	//-----------------------------------------------------------------------

	@Override
	public void handleGenericObjectListener(Object initiator, Object data) {
		try {
			Project project=Project.singleton();
			InteractiveModel model=project.interactiveModel();

			if(initiator==mouseHandler) {
				statusLabel.setText(" ");
				if(mouseHandler.moved) {
					if(mouseHandler.isValidPick()) {
						statusLabel.setForeground(Color.blue);
						String velString=String.format(lookupStrings[20],(int)mouseHandler.pickedValue());
						statusLabel.setText(velString);
					}
					else {
						statusLabel.setForeground(Color.red);
						statusLabel.setText(mouseHandler.errorMessage());
					}
					updateModelOverlay(true,false);
				}
				if(mouseHandler.clicked) { // adding model point
					if(model.currentLayer()!=null) {
						mouseHandler.fillLayer(model.currentLayer(),false);
						mouseHandler.reset();
						model.update();
					}
					updateModelOverlay(false,true);
					updateTraces();
				}
			}
			if(initiator==azimuthWidget) {
				velocityPanel.canvas().layerManager().setSecondaryRange(azimuthWidget.lowerValue(),azimuthWidget.upperValue(),azimuthWidget.isRangeActive());
				velocityPanel.canvas().refresh();
				return;
			}
			if(initiator==highCutWidget) {
				velocityPanel.canvas().layerManager().setPrimaryRange(highCutWidget.lowerValue(),highCutWidget.upperValue(),highCutWidget.isRangeActive());
				velocityPanel.canvas().refresh();
				return;
			}
			if(initiator==minCutWidget) {
				ensemblePanel.setDisplayRange(minCutWidget.lowerValue(),minCutWidget.upperValue(),minCutWidget.isRangeActive());
				return;
			}
			if(initiator==sequenceWorker) {
				if(sequenceWorker.options.autoUpdate) {
					updateEnsemble(false);
				}
				return;
			}
			if(initiator==keyHandler) {
				
				if(keyHandler.key=='R') {
					model.removePoint(keyHandler.pointX,keyHandler.pointY);
					displayEnsemble.clearTraces(true);
					updateEnsemble(true);
					refreshDisplay();
					paintablePanel.canvas().repaint();
				}
				return;
			}
			
			if(initiator==clickHandler) {
				handlePick();
				return;
			}
		}
		catch(Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public void handlePick() {
		try
		{
			pickX=clickHandler.clickX;
			pickY=clickHandler.clickY;

			if(overlayCheckBox.isSelected()) {
				SparseCmpGatherManager gatherManager=Project.singleton().sparseCmpGathers();
				gatherManager.selectNearestCMP(clickHandler.clickX,clickHandler.clickY,displayEnsemble);
				pickX=gatherManager.selectedX;
				pickY=gatherManager.selectedY;

				Project.singleton().loadGather(displayEnsemble,true,true);

				Project.singleton().prepareGather(displayEnsemble);
			}
			else if(Project.singleton().is3D()) {
				Grid3D_Conversion grid=Project.singleton().grid3D();
				grid.setWorldLocation(clickHandler.clickX,clickHandler.clickY);
				int sizeIndex=binSizeComboBox.getSelectedIndex();
				displayEnsemble.clearTraces(false);
				Project.singleton().ensemble_Bin3D(displayEnsemble,grid.P,grid.Q,sizeIndex,true);
			}
			else {
				BinIndexer binIndexer=Project.singleton().binIndexer();
				int traceIndex=binIndexer.nearestBin(clickHandler.clickX,clickHandler.clickY);
				int sizeIndex=binSizeComboBox.getSelectedIndex();
				pickX=binIndexer.binX(traceIndex);
				pickY=binIndexer.binY(traceIndex);

				displayEnsemble.clearTraces(false);
				Project.singleton().ensemble_Bin2D(displayEnsemble,traceIndex,sizeIndex,true);
			}

			Project project=Project.singleton();
			InteractiveModel model=project.interactiveModel();

			double filterWidth=50.0;

			if(Project.singleton().units_feet()) {
				filterWidth=50.0;
			}

			try {
				pickVelocity=estimateVelocity(pickX,pickY);

				model.addPoint(pickX,pickY,pickVelocity,filterWidth);
				if(model.currentLayer()!=null) {
					model.currentLayer().reductionEnabled=frequencySlider.isCheckSelected();
					model.currentLayer().reductionVelocity=frequencySlider.getDoubleValue();
				}
			}
			catch(Exception e) {
				throw e;
			}

			updateEnsemble(true);

			PaintableCanvas canvas=paintablePanel.canvas();
			canvas.markDirty();
			canvas.repaint();
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Estimates the velocity at a location as the inverse-distance weighted
	 * mean of the unmasked receiver and shot table values.
	 */
	protected double estimateVelocity(double xLocation, double yLocation) {
		double velocity=0;
		try
		{
			Table_Abstract table;
			double xValue,yValue,value,weight;
			double weightedVelocitySum=0;
			double weightSum=1e-50;
			double dist;
			for(int pickType=1;pickType<=2;pickType++) {
				table=Project.singleton().receiverTable();
				if(pickType==2) {
					table=Project.singleton().shotTable();
				}
				int xColumnIndex=table.column_indexOfColumn(lookupStrings[13]);
				int yColumnIndex=table.column_indexOfColumn(lookupStrings[24]);
				int valueColumnIndex=table.column_indexOfColumn(lookupStrings[4]);
				int maskColumnIndex=table.column_indexOfColumn(lookupStrings[48]);
				for(int row=0;row<table.row_count();row++) {
					if(!table.getBool(row,maskColumnIndex)) {
						xValue=xLocation-table.getDouble(row,xColumnIndex);
						yValue=yLocation-table.getDouble(row,yColumnIndex);
						dist=xValue*xValue+yValue*yValue;
						value=table.getDouble(row,valueColumnIndex);
						weight=1.0/(1.0+dist*dist);
						weightedVelocitySum+=weight*value;
						weightSum+=weight;
					}
				}
			}

			velocity=weightedVelocitySum/weightSum;
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return velocity;
	}
}
