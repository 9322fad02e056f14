/*
 * Lets the user pick points on a map of receivers and shots, shows the traces gathered near each
 * point, and records time picks on those traces into the session's pick model. A click on the
 * basemap runs selectPoint, which fills basemapEnsemble from sparse gathers or 2D/3D bins and adds
 * a location to the pick model. updateEnsembles then runs that ensemble through the interactive
 * sequence worker into resultEnsemble, applies any reduction-velocity shift, and hands it to the
 * trace view. Hover and click events from the trace pick handler update a status label, the model
 * canvas and the active pick set. All listener callbacks meet in handleGenericObjectListener,
 * which dispatches on the event source, and the two solver buttons run Eikonal or VNS inversions
 * on the collected picks.
 */
package com.BrasaLin.Windows.Refraction.Tomography;

import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Data.Seismic.SparseCmpGatherManager;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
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
import com.BrasaLin.Refraction.ModelNameChecker;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Refraction.Tomography.InteractiveModel.PickModel;
import com.BrasaLin.Refraction.Tomography.InteractiveModel.PickSet;
import com.BrasaLin.Tools.LayerType;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationFrame2;
import com.BrasaLin.Windows.Ensemble.Sequence.SequenceWidget;
import com.BrasaLin.Windows.Java2D.BasemapCanvas;
import com.BrasaLin.Windows.Java2D.ChartTrack;
import com.BrasaLin.Windows.Java2D.OffsetInputWidget;
import com.BrasaLin.Windows.Java2D.PaintModes;
import com.BrasaLin.Windows.Java2D.Ensemble.EnsembleDisplayType;
import com.BrasaLin.Windows.Java2D.Ensemble.EnsembleGraph;
import com.BrasaLin.Windows.Java2D.Ensemble.EnsembleOptionsWidget;
import com.BrasaLin.Windows.Java2D.Paintables.BlankPaintable;
import com.BrasaLin.Windows.Java2D.Paintables.GatherLayer;
import com.BrasaLin.Windows.Java2D.Paintables.Java2DCanvas;
import com.BrasaLin.Windows.Java2D.UserEventHandler.DragEventHandler;
import com.BrasaLin.Windows.Java2D.UserEventHandler.RectangleSelectionHandler;
import com.BrasaLin.Windows.Java2D.UserEventHandler.TracePickHandler;
import com.BrasaLin.Windows.Refraction.Tomography.VNS.VnsPanel;
import com.BrasaLin.Windows.Refraction.Tomography.VNS.VnsSolver;
import com.BrasaLin.Windows.Shared.LayerSection;
import com.BrasaLin.Windows.Shared.PanelSet;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

// ---------------------------------------------------------------------------
// Interactive tomography panel: basemap picking, trace display and model view
// ---------------------------------------------------------------------------
public class InteractiveTomographyPanel extends JSplitPane implements ActionListener, GenericObjectListener.Listener, IParameterWidgetListener, ApplicationFrame2 {

  /**
   * Filled by selectPoint with the traces near the chosen location; clearing it (apply button,
   * region select) empties the trace view on the next update.
   */
  protected Ensemble basemapEnsemble = new Ensemble();
  /**
   * Scratch ensemble that basemapEnsemble is copied into before each sequence run, so the worker
   * never receives basemapEnsemble itself.
   */
  protected Ensemble workingEnsemble = new Ensemble();
  /**
   * Output of the sequence worker; it is shifted in place by applyTraceShifts and shown in slot 0
   * of traceView. It is null when basemapEnsemble is null.
   */
  protected Ensemble resultEnsemble = new Ensemble();
  /**
   * Item 0 is a fixed entry, and items 1 to 10 are formatted with the odd sizes 3, 5, ... 21. The
   * selected index itself, not the size, is passed to the binning calls.
   */
  protected JComboBox<String> binSizeCombo =  new javax.swing.JComboBox<>();

  protected EnsembleGraph traceView;
  protected EnsembleOptionsWidget headerWidget;
  protected SequenceWidget sequenceWindow;
  protected EnsembleWorker_Sequence sequenceWorker;

  protected OffsetInputWidget startOffsetInput;
  protected OffsetInputWidget yOffsetInput;
  protected OffsetInputWidget xOffsetInput;

  protected JLabel statusLabel = new JLabel(" ", SwingConstants.CENTER );
  protected TracePickHandler mouseHandler = new TracePickHandler();
  /**
   * Location of the last basemap pick. It is snapped to a gather or bin position in the sparse and
   * 2D cases, and stays at the raw click in 3D.
   */
  protected double selectedX;
  protected double selectedY;
  /**
   * Value interpolated from the receiver and shot tables at the selected location and stored with
   * the new pick-model location.
   */
  protected double selectedValue;
  @Override public String getFrameTitle () { return strings[3]; }
  @Override public String getFrameGroup () { return strings[44]; }
  @Override public String getFrameTooltip () { return strings[33]; }
  @Override public boolean isFrameAvailable () { return true; }

  protected JCheckBox sparseCheckBox;
  /**
   * Map of receivers, shots, optional sparse gathers and the pick model; its track is rebuilt by
   * rebuildCanvas.
   */
  protected BasemapCanvas basemapCanvas = new BasemapCanvas(false);
  protected JButton applyButton;
  protected Java2DCanvas receiverPaintable = null;
  protected Java2DCanvas shotPaintable = null;
  /**
   * Reports basemap clicks; its worldX/worldY are read by selectPoint.
   */
  protected DragEventHandler clickHandler;
  protected RectangleSelectionHandler rectangleHandler;

  /**
   * Reduction velocity for the trace view; pressing Enter triggers a full updateEnsembles(true).
   */
  protected JTextField velocityField = new JTextField(strings[36]);

  protected JButton eikonalButton, vnsButton;

  protected LinearLayoutWidget topLayout;
  protected LayerSection basemapLayer, spectrumLayer;

  /**
   * Right-hand canvas showing the active pick set and the hover pick, redrawn by updateBasemap.
   */
  protected BasemapCanvas modelCanvas = new BasemapCanvas(false);
  protected SliderWidget velocitySlider;
  /**
   * Read-only overlay that the mouse handler writes the hovered pick into, so hovering never
   * changes the real picks.
   */
  protected PickSet hoverPickOverlay = new PickSet();

  protected EikonalSolver eikonalSolver;
  protected VnsSolver vnsSolver;

  /**
   * Cached active pick set; updateBasemap re-prepares it only when forced or when the model's
   * active set is a different object.
   */
  protected PickSet selectedPickSet = null;
  protected float[] timeBuffer = new float[100];
  protected float[] offsetBuffer = new float[100];
  //*******************************************************************************************
  public InteractiveTomographyPanel() {
    super(JSplitPane.HORIZONTAL_SPLIT );

    try {
      // Marked non-editable before anything can draw or apply picks to it.
      hoverPickOverlay.editable = false;
      RefractionSession.getInstance();
      // The left side must be built first: it creates headerWidget, sparseCheckBox, clickHandler
      // and rectangleHandler, which createTracePanel and rebuildCanvas rely on.
      setLeftComponent(createSequencePanel());
      setRightComponent(createRightSplit());
      // Paintables are loaded before rebuildCanvas so the receiver and shot layers exist when the
      // track is filled.
      loadPaintables();
      rebuildCanvas();
    }
    catch (Exception ex) { ExceptionMonitor.add(ex); }
  }
  //*******************************************************************************************
  public void updateModelView() {
    try {
      RefractionSession _refractionSession = com.BrasaLin.Refraction.RefractionSession.getInstance();
      // Hands the session's current model to the session's model viewer.
      _refractionSession.getModelViewer().show(_refractionSession.getCurrentModel());
    }
    catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }

  }

  protected javax.swing.JComponent createControlPanel() {

    try {

      LinearLayoutWidget layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);

      sparseCheckBox = new JCheckBox(strings[42]);
      // The sparse-gather option exists only for 3D sessions, and is enabled and ticked only when
      // the gather manager reports valid data.
      if (RefractionSession.getInstance().is3D()) {
        LinearLayoutWidget subLayout = layout.createVertical(3, strings[52], 0);

        subLayout.addComponent(sparseCheckBox, 0);
        subLayout.createLabel(strings[35], 0, 0);
        SparseCmpGatherManager gatherManager = com.BrasaLin.Refraction.RefractionSession.getInstance().getSparseGathers();

        sparseCheckBox.setSelected(gatherManager.valid());
        sparseCheckBox.setEnabled( gatherManager.valid());
        // Toggling the box rebuilds the basemap so the gather layer appears or disappears.
        sparseCheckBox.addActionListener(this);
      }
      else {
        // In 2D the box stays unticked and disabled and gets no listener, so selectPoint always
        // takes a binning branch.
        sparseCheckBox.setSelected(false);
        sparseCheckBox.setEnabled( false);
      }

      //-------------------------------------------------------------------
      // Create the velocity widget
      //-------------------------------------------------------------------
      eikonalButton = new JButton(strings[32]);
      eikonalButton.addActionListener(this);
      vnsButton = new JButton(strings[10]);
      vnsButton.addActionListener(this);
      velocityField.addActionListener( this );
      GridLayoutWidget gridLayout = layout.createGridLayoutWidget( 0, strings[12], 0);
      gridLayout.addSimple(0, new JLabel(strings[1]), velocityField);
      gridLayout.addSimple(1, new JLabel(" "), eikonalButton);
      gridLayout.addSimple(2, new JLabel(" "), vnsButton);
      LinearLayoutWidget smootherLayout = layout.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, strings[18], 0);

      binSizeCombo.addItem( strings[27]);
      if (RefractionSession.getInstance().is3D()) {
        // For i = 1..10, j = 2i + 1 gives 3, 5, ... 21; the 3D format takes j twice and the 2D
        // format takes it once.
        for( int i=1; i<11; i++ ) {
          int  j = i*2+1;
          binSizeCombo.addItem(String.format(strings[0], j, j));
        }
      }
      else {
        for( int i=1; i<11; i++ ) {
          int  j = i*2+1;
          binSizeCombo.addItem( String.format(strings[21],j));
        }
      }
      // Index 1 selects the first formatted size (j = 3) by default.
      binSizeCombo.setSelectedIndex(1);
      smootherLayout.addComponent(binSizeCombo,10);

      layout.createLabel( strings[41], 2, 0);
      layout.createLabel( strings[39], 2, 0);
      basemapCanvas.setScrollBarsVisible(false, false);
      basemapCanvas.setToolbarVisible(true);
      layout.addComponent(basemapCanvas, 10);

      // ---------------------------------------------------------------------------
      // Create the apply button
      // ---------------------------------------------------------------------------
      LinearLayoutWidget hBox = layout.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, null, 0);

      applyButton = hBox.createButton(strings[48], this, 0);
      hBox.addStretch(10);
      // ---------------------------------------------------------------------------
      // add the handler
      //---------------------------------------------------------------------------
      clickHandler = new  DragEventHandler(1);
      clickHandler.addListener(this);
      rectangleHandler = new RectangleSelectionHandler();
      rectangleHandler.addListener( this );
      return layout;
    }
    catch (Exception ex) {
      ExceptionMonitor.add(ex);
      return null;
    }
  }

  //*******************************************************************************************
  protected JComponent createSequencePanel() {

    try {

       //----------------------------------------------------------------------------------------
       // create the sequence worker
       //----------------------------------------------------------------------------------------
       sequenceWindow = new SequenceWidget( strings[19], EnsembleWorker_Sequence.SequenceType.Interactive);
       sequenceWorker = sequenceWindow.getWorker();
       // The worker reports setting changes through handleGenericObjectListener, which reruns the
       // ensemble update when autoUpdate is set.
       sequenceWorker.addListener(this);
       //----------------------------------------------------------------------------------------
       // Create the menu for the sequence
       //----------------------------------------------------------------------------------------

       LinearLayoutWidget menuLayout = new LinearLayoutWidget( LinearLayoutWidget.Direction.Vertical, 0, null );

       // Built before the trace panel because traceView takes this widget as its options widget.
       headerWidget = new EnsembleOptionsWidget(null);
       headerWidget.setColorSelections(false, true);
       headerWidget.setThirdOption(true);
       headerWidget.selectSecondOption();
       menuLayout.addComponent(headerWidget, 0);
       menuLayout.addStretch(10);

       Tools_FontChanger.changeSizeOfFont( menuLayout, -2, null, true );

       //----------------------------------------------------------------------------------------
       // Create the sequence panel
       //----------------------------------------------------------------------------------------
       PanelSet panelSet = new PanelSet();

       // createControlPanel runs here, inside createSequencePanel, so the control widgets exist
       // before the right split is built.
       panelSet.addPanel(LayerType.Basemap, createControlPanel(), strings[6]);
       panelSet.addPanel(LayerType.Sequence,sequenceWindow, strings[25]);
       panelSet.addPanel(LayerType.Wiggle,menuLayout, strings[5]);
       return panelSet;
     } catch (Exception ex) {
         ExceptionMonitor.add(ex);
         return null;
       }
  }
  //*******************************************************************************************
  protected JComponent createTracePanel() {

    try {

      LinearLayoutWidget layout = LinearLayoutWidget.vert(0, null);
      LinearLayoutWidget startLayout = layout.createHorizontal(0, null, 0);

      startOffsetInput = new OffsetInputWidget(strings[23], strings[15]);
      startOffsetInput.getNotifier().addListener(this);
      startLayout.addComponent(startOffsetInput, 2);

      // Its check state turns trace reduction on or off and its value is the reduction velocity;
      // applyTraceShifts, selectPoint and handleParameterWidgetChanged all read it.
      velocitySlider = new SliderWidget( this, strings[46], strings[40], 0, 3000.0, 1000.0, 22000.0);
      startLayout.addComponent(velocitySlider, 3);

      traceView = new EnsembleGraph(1);
      traceView.setInsets(0, 0);
      traceView.displayMode = 0;
      // The trace view has one ensemble slot (0), filled with resultEnsemble in
      // refreshTraceDisplay.
      traceView.setDisplayType(EnsembleDisplayType.TraceHeader);

      traceView.setHeaderLabels(strings[37], strings[30]);
      traceView.setOptionsWidget(headerWidget);
      layout.addComponent(statusLabel,0);
      layout.addComponent(traceView,10);
      traceView.initialize();

      // Pick handler for slot 0; its hover and click events come back through
      // handleGenericObjectListener.
      traceView.setPickHandler(0, mouseHandler);
      mouseHandler.addListener(this);
      return layout;
    }
    catch (Exception ex) {
      ExceptionMonitor.add(ex);
      return null;
    }
  }

  protected javax.swing.JComponent createOffsetPanel() {

    try {

      LinearLayoutWidget layout = LinearLayoutWidget.vert(0, null);
      LinearLayoutWidget startLayout = layout.createHorizontal(0, null, 0);

      // The X and Y inputs set the model canvas axis ranges in handleGenericObjectListener.
      xOffsetInput = new OffsetInputWidget(strings[7], strings[47]);
      xOffsetInput.getNotifier().addListener(this);
      startLayout.addComponent(xOffsetInput, 2);

      yOffsetInput = new OffsetInputWidget(strings[43], strings[47]);
      yOffsetInput.getNotifier().addListener(this);
      startLayout.addComponent(yOffsetInput, 2);

      // The model canvas has no toolbar; its ranges are driven only by the two offset inputs.
      modelCanvas.setToolbarVisible( false);
      layout.addComponent(modelCanvas,10);

      return layout;
    }
    catch (Exception ex) {
      ExceptionMonitor.add(ex);
      return null;
    }
  }
  //****************************************************************************
  // createRightSplit
  //****************************************************************************
  protected javax.swing.JComponent createRightSplit() {

    try {

      JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT );
      splitPane.setLeftComponent(createTracePanel());
      splitPane.setRightComponent(createOffsetPanel());
      return splitPane;
    }
    catch (Exception ex) {
      ExceptionMonitor.add(ex);
      return null;
    }
  }
  //****************************************************************************
  public void handleParameterWidgetChanged( Object source ) {

    try {

      // Only the reduction slider is handled. Its settings go to the mouse handler and the active
      // pick set so that picks and displayed traces use the same time reduction.
      if( source == velocitySlider ) {
        // ---------------------------------------------------------------------------
        // Set up mouse handler
        // ---------------------------------------------------------------------------
        mouseHandler.reductionEnabled = velocitySlider.isCheckSelected();
        mouseHandler.reductionVelocity = velocitySlider.getDoubleValue();
        PickModel interactiveModel = com.BrasaLin.Refraction.RefractionSession.getInstance().getPickModel();
        try {
          // With no active pick set, only the mouse handler gets the settings.
          if (interactiveModel.getActivePicks() != null ) {
            interactiveModel.getActivePicks().reductionEnabled = velocitySlider.isCheckSelected();
            interactiveModel.getActivePicks().reductionVelocity = velocitySlider.getDoubleValue();
          }
        } catch (Exception e){throw wrapException(e);}
        // ---------------------------------------------------------------------------
        // update ensembles
        // ---------------------------------------------------------------------------
        updateEnsembles(false);
      }
    }
    catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
  }

  //****************************************************************************
  // loadPaintables
  //****************************************************************************
  protected void loadPaintables( ) {

    try {
      // If creation throws, the paintables stay null and rebuildCanvas skips them.
      receiverPaintable = ModelNameChecker.createPaintable(strings[31], strings[26]);
      shotPaintable = ModelNameChecker.createPaintable(strings[45], strings[26]);
    }
    catch ( Exception ex ) {
      ExceptionMonitor.add(ex);
    }
  }
  //****************************************************************************
  // rebuildCanvas
  //****************************************************************************
  protected void rebuildCanvas( ) {

    try {
      // ---------------------------------------------------------------------------
      // rebuild the layers of the basemapCanvas
      // ---------------------------------------------------------------------------
      ChartTrack chartTrack = basemapCanvas.getTrack();
      try {
        chartTrack.clearPaintables();
        chartTrack.resetBounds();
        if (receiverPaintable != null)
          chartTrack.addPaintable(receiverPaintable, -9999 );
      } catch (Exception e){throw wrapException(e);}
      try {
        if (shotPaintable != null)
          chartTrack.addPaintable(shotPaintable, -9999 );
      } catch (Exception e){throw wrapException(e);}
      try {
        // The gather layer is added only when the box is ticked and the manager holds at least one
        // gather.
        if (sparseCheckBox != null && sparseCheckBox.isSelected()) {
  // ---------------------------------------------------------------------------
  // sparse cmp data
  // ---------------------------------------------------------------------------
          SparseCmpGatherManager gathers = RefractionSession.getInstance().getSparseGathers();
          if (gathers.size()>0) {
            GatherLayer gatherLayer = new GatherLayer(gathers);
            chartTrack.addPaintable(gatherLayer, -9999 );
          }
        }
      } catch (Exception e){throw wrapException(e);}
      PickModel interactiveModel =  com.BrasaLin.Refraction.RefractionSession.getInstance().getPickModel();
      // The pick model is always added, so placed locations show even with no receiver or shot
      // layers.
      chartTrack.addPaintable(interactiveModel, -9999 );

      chartTrack.getTransform().setRenderMode( PaintModes.RenderMode.Basemap );
      // Bounds are reset after the rebuild and the view is fitted, so each rebuild returns to the
      // full extent of the data.
      chartTrack.rebuild();
      chartTrack.resetBounds();
      chartTrack.fitToBounds();
      // Handlers are attached again on every rebuild.
      chartTrack.addDragHandler(clickHandler);
      chartTrack.addSelectionHandler(rectangleHandler );
    }
    catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
  }
  //****************************************************************************
  public void runEikonalSolver() {

    try {
      PickModel interactiveModel = com.BrasaLin.Refraction.RefractionSession.getInstance().getPickModel();
      // With no picks the user gets an error dialog and no solver is created.
      int count = interactiveModel.getPickCount();
      if (count <1) {
        JOptionPane.showMessageDialog(
             null,
             strings[51],
             "",
             JOptionPane.ERROR_MESSAGE );
        return;
      }
      try {
            // Picks are prepared before the solver is built or shown, on each run.
            interactiveModel.preparePicks();
            // The solver is created once and reused on later runs.
            if( eikonalSolver == null ) {
              eikonalSolver = new EikonalSolver(EikonalSolver.TomographyType.Eikonal3D, EikonalSolver.InversionKind.InteractivePicks);
            }
        } catch (Exception e){throw wrapException(e);}
      eikonalSolver.showDialog();
      // If the dialog is not accepted, the result panel is not shown and nothing is broadcast.
      if( !eikonalSolver.accepted ) return;
      //-----------------------------------------------------------------------
      // show the eikonal panel
      //-----------------------------------------------------------------------
      IComponentManager mgr = SharedApplicationData.singleton().getComponentManager();
      mgr.showComponent(EikonalPanel.class.getName(), strings[16], strings[13], true );
      // Listeners receive the solver's model after the Eikonal panel is shown.
      Messenger.broadcast(Messenger.Message.EikonalModelChanged, this, eikonalSolver.getModel());
    }
    catch ( Exception eikonalException) {
      ExceptionMonitor.add(eikonalException);
    }
  }
  //****************************************************************************
  // runVnsSolver
  //****************************************************************************
  public void runVnsSolver() {

    try {
      PickModel interactiveModel = com.BrasaLin.Refraction.RefractionSession.getInstance().getPickModel();
      // Same guard as the Eikonal path, with its own message.
      int count = interactiveModel.getPickCount();
      if (count <1) {
        JOptionPane.showMessageDialog(
             null,
             strings[50],
             "",
             JOptionPane.ERROR_MESSAGE );
        return;
        }
      try {
            interactiveModel.preparePicks();
            if( vnsSolver == null ) {
              vnsSolver= new VnsSolver(VnsSolver.Mode.InteractivePicks);
            }
        } catch (Exception e){throw wrapException(e);}
      vnsSolver.showDialog();
      // If the dialog is not accepted, nothing further happens.
      if( !vnsSolver.accepted ) return;
      //-----------------------------------------------------------------------
      // show the vns panel
      //-----------------------------------------------------------------------
      IComponentManager mgr = SharedApplicationData.singleton().getComponentManager();
      mgr.showComponent(VnsPanel.class.getName(), strings[38], strings[49], true );
      // The VNS panel is shown, then the solver's model is broadcast to listeners.
      Messenger.broadcast(Messenger.Message.TomoVNSModelChanged, this, vnsSolver.getModel());
    }
    catch ( Exception vnsException) {
      ExceptionMonitor.add(vnsException);
    }
  }

  //****************************************************************************
  // Handle button press
  //****************************************************************************
  @Override
  public void actionPerformed(ActionEvent e) {

    try {

      // The velocity field returns early. The other sources are checked one after another, each
      // with its own if.
      if( e.getSource() == velocityField ) {
        updateEnsembles( true );
        return;
      }
      try {
        if (e.getSource() == vnsButton) {
          runVnsSolver();
        }
      } catch (Exception e2){throw wrapException(e2);}
      try {
        if (e.getSource() == eikonalButton) {
          runEikonalSolver();
        }
      } catch (Exception e2){throw wrapException(e2);}
      // Apply clears all picks and the loaded traces, refreshes the trace view with the emptied
      // ensemble, and redraws the basemap.
      if (e.getSource() == applyButton) {

        PickModel interactiveModel = com.BrasaLin.Refraction.RefractionSession.getInstance().getPickModel();
        interactiveModel.reset();
        basemapEnsemble.clearTraces(true);
        updateEnsembles( true );
        rebuildCanvas();
      }
      if (e.getSource() == sparseCheckBox)
        rebuildCanvas();
    }
    catch ( Exception ex ) {
      ExceptionMonitor.add(ex);
    }
  }
  //****************************************************************************
  // applies the working velocity to the trace view
  //****************************************************************************
  public void refreshTraceDisplay() {

    try {
        // Reads the velocity field through Tools_Widget.extractDouble with the numbers 2000, 100
        // and 22000.
        double velocity = Tools_Widget.extractDouble(velocityField, 2000.0, 100.0, 22000.0);
        traceView.setReductionVelocity(true, 0.0, velocity);
        // The shifted resultEnsemble goes into slot 0, and the axis ranges are then set for that
        // slot.
        traceView.setEnsemble(0, resultEnsemble);
        traceView.setAxisRanges(0, true, 0.0, 0.0, true, 0.0, 0.0 );
        // Overlays are cleared so that only the current active pick set is drawn.
        traceView.clearOverlays();
        PickModel interactiveModel = com.BrasaLin.Refraction.RefractionSession.getInstance().getPickModel();

        try {
          if (interactiveModel.getActivePicks() != null) {
            // The pick set is prepared and its shapes built before it is added as an overlay at
            // level 1000.
            interactiveModel.getActivePicks().prepare();
            interactiveModel.getActivePicks().buildShapes();
            traceView.addOverlay(0, interactiveModel.getActivePicks(), 1000 );
          }
        } catch (Exception e2){throw wrapException(e2);}
        traceView.redraw();
    }
    catch( Exception ex ) {
      ExceptionMonitor.add(ex);
    }
  }
  //****************************************************************************
  // Construct the work ensemble and send it off to the sequence work
  //****************************************************************************
  protected void updateEnsembles( boolean refreshDisplay ) {

    try {
      try {
        // A null basemap gives a null result, and applyTraceShifts then returns at once.
        if (basemapEnsemble == null) {
          resultEnsemble = null;
        }
        else {
          // ---------------------------------------------------------------------------
          // copy the base map traces to the working  ensemble
          // perform the work to generate the result
          // ---------------------------------------------------------------------------
          basemapEnsemble.copyToOtherEnsemble(workingEnsemble);
          // The sequence runs on the working copy, and its return value replaces resultEnsemble.
          resultEnsemble = sequenceWorker.work(workingEnsemble);
        }
      } catch (Exception e){throw wrapException(e);}
        // ---------------------------------------------------------------------------
        // Add the shifts to the traces
        // ---------------------------------------------------------------------------
      try {
        // Shifts are applied before either display path, so both paths show the reduced times.
        applyTraceShifts();
        // true sets up the view again (ensemble, axes, overlays); false only refreshes it, as
        // slider and auto-update changes do.
        if (refreshDisplay)
          refreshTraceDisplay();
        else
          traceView.refresh();
      } catch (Exception e){throw wrapException(e);}
    }
    catch (Exception ex)
    {
      ExceptionMonitor.add(ex);
    }

  }
  //****************************************************************************
  // applyTraceShifts
  //****************************************************************************
  protected void applyTraceShifts( ) {

    try {
      // Traces are shifted only when the result ensemble has the offset header entry; otherwise
      // they are left as they are.
      if ( resultEnsemble == null ) return;
      if ( !resultEnsemble.dictionary().containsEntry( strings[34], strings[2])) return;
      int offsetIndex = resultEnsemble.dictionary().getEntryIndex(strings[34], strings[2]);
      resultEnsemble.dictionary().getEntryIndex( strings[20], strings[8]);
      resultEnsemble.dictionary().getEntryIndex( strings[20], strings[9]);
      resultEnsemble.dictionary().getEntryIndex( strings[20], strings[26]);
      resultEnsemble.dictionary().getEntryIndex( strings[28], strings[8]);
      resultEnsemble.dictionary().getEntryIndex( strings[28], strings[9]);
      resultEnsemble.dictionary().getEntryIndex( strings[28], strings[26]);
      // Reduction happens only while the slider's check box is ticked.
      if ( velocitySlider.isCheckSelected()) {
        double velocity = velocitySlider.getDoubleValue();
        for (int trace = 0; trace < resultEnsemble.traceCount(); trace++) {
          FloatArrayWrapper data = resultEnsemble.trace(trace).data();
          double offset = resultEnsemble.trace(trace).header().getDouble(offsetIndex);
          // offset / velocity in milliseconds
          float  firstSampleCoord = (float) (1000.0 * offset / velocity);
          try {
            // Each trace's first sample moves earlier by 1000 * offset / velocity. For example,
            // offset 1500 at 3000 gives a 500 ms shift, applied as -500.
            data.addShiftToFirstSampleCoord(0.0f - firstSampleCoord);
          } catch (Exception e) { throw wrapException(e); }
        }
      }
    }
    catch ( Exception ex ) {
      ExceptionMonitor.add(ex);
    }

  }
  //****************************************************************************
  // updateBasemap
  //****************************************************************************
  public void updateBasemap(boolean hoverUpdate, boolean axesUpdate) {


    try {
      // ---------------------------------------------------------------------------
      // Retrieve the interactive model
      // ---------------------------------------------------------------------------
      PickModel interactiveModel =  com.BrasaLin.Refraction.RefractionSession.getInstance().getPickModel();
      // ---------------------------------------------------------------------------
      // Clear the existing picks
      // ---------------------------------------------------------------------------
      ChartTrack chartTrack = modelCanvas.getTrack( );
      // The model canvas is cleared and refilled on every call.
      modelCanvas.setHorizontalLabel( strings[17] );
      modelCanvas.setVerticalLabel( strings[24] );

      // The blank background and frame go in first at level 2000, below the selected picks at
      // 2001.
      BlankPaintable blankOverlay = new BlankPaintable();
      try {
        blankOverlay.fillBackground = true;
        blankOverlay.drawFrame = true;
        chartTrack.clearPaintables();
        // The active pick set is reloaded only when forced (axesUpdate) or when the model's active
        // set has changed, so frequent hover updates reuse the prepared set.
        chartTrack.addPaintable(blankOverlay, 2000);
        // reload the selected picks when forced or when the active pick set changed
        if (axesUpdate || selectedPickSet != interactiveModel.getActivePicks()) {
          try {
            selectedPickSet = interactiveModel.getActivePicks();
            if (selectedPickSet != null) {
              selectedPickSet.prepare();
              if (selectedPickSet.hasPicks()) {
                // Only a pick set that holds picks is coloured red and has shapes built.
                selectedPickSet.color = Color.RED;
                selectedPickSet.buildShapes();
              }
            }
          } catch (Exception e) {
            throw wrapException(e);
          }
        }
      } catch(Exception e){throw wrapException(e);}
      try {
        if (selectedPickSet != null) {
          // The cached set is redrawn even when it was not reloaded.
          chartTrack.addPaintable(selectedPickSet, 2001);
        }
      } catch (Exception e){throw wrapException(e);}
      // ---------------------------------------------------------------------------
      //   Build the hover pick
      // ---------------------------------------------------------------------------
      try {
        if (hoverUpdate) {
          try {
            // The hover pick is written into the read-only overlay, which is drawn only when it
            // ends up holding a pick.
            mouseHandler.applyTo(hoverPickOverlay, true);
            hoverPickOverlay.prepare();
            if (hoverPickOverlay.hasPicks())
              chartTrack.addPaintable(hoverPickOverlay, 2000);
          } catch (Exception e) {
            throw wrapException(e);
          }
        }
      } catch (Exception e) {throw wrapException(e);}
      // The model canvas uses the inverted render mode, while the basemap uses the basemap mode.
      chartTrack.getTransform().setRenderMode( PaintModes.RenderMode.Inverted );
      chartTrack.rebuild();
    }
    catch ( Exception ex ) {
      ExceptionMonitor.add( ex );
    }
}

  //****************************************************************************
  // Callback from the listeners
  //****************************************************************************
  public void handleGenericObjectListener(Object source, Object comment) {

    try {
        // Sources are checked in turn, and each handled source returns so that later checks are
        // skipped.
        PickModel interactiveModel = com.BrasaLin.Refraction.RefractionSession.getInstance().getPickModel();
        try {
          if (source == mouseHandler) {
            //Update the status label with information from the mouse handler
            try {
              statusLabel.setText(" ");
              // On hover, the label shows the handler's message in red when the pick is not valid,
              // or the picked value (as an int) in blue.
              if (mouseHandler.hovering) {
                try {
                  if ( !mouseHandler.hasValidPick()) {
                    statusLabel.setForeground(Color.red);
                    statusLabel.setText( mouseHandler.getMessage());
                  } else {
                    statusLabel.setForeground( Color.blue );
                    final String statusSting = String.format( strings[4], (int) mouseHandler.getValue());
                    statusLabel.setText( statusSting );
                  }
                } catch (Exception e){throw wrapException(e);}
                // Hover redraws the model canvas with the hover pick and keeps the cached pick
                // set.
                updateBasemap(true, false );
              }
            } catch (Exception e){throw wrapException(e);}
            try {
              // A click writes the pick into the active set and clears the handler so it is not
              // applied twice, then forces a pick-set reload and a trace redraw.
              if (mouseHandler.clicked) {

                try {
                  if (interactiveModel.getActivePicks() != null) {
                    mouseHandler.applyTo(interactiveModel.getActivePicks(), false);
                    mouseHandler.clear();
                    interactiveModel.refresh();
                  }
                } catch (Exception e) {
                  throw wrapException(e);
                }
                // This runs even when there is no active pick set.
                updateBasemap( false, true );
                refreshTraceDisplay();
              }
            } catch (Exception e){throw wrapException(e);}
            return;
          }
        } catch(Exception e){throw wrapException(e);}

      if (source == xOffsetInput)
        {
          // The X offset input sets the model canvas X range and rebuilds it; the Y input does the
          // same for Y.
          modelCanvas.getTrack().getTransform().setXRange(xOffsetInput.getMinimum(), xOffsetInput.getMaximum(), xOffsetInput.getIncrement() );
          modelCanvas.getTrack().rebuild();
          return;
        }

        if (source == yOffsetInput) {
          modelCanvas.getTrack().getTransform().setYRange(yOffsetInput.getMinimum(), yOffsetInput.getMaximum(), yOffsetInput.getIncrement() );
          modelCanvas.getTrack().rebuild();
          return;
        }

        if( source == startOffsetInput) {
          // The start offset input limits the visible part of the trace view.
          traceView.setVisibleRange(startOffsetInput.getMinimum(), startOffsetInput.getMaximum(), startOffsetInput.getIncrement());
          return;
        }
        try
        {
            if (source == sequenceWorker) {
                // Worker setting changes rerun the sequence only when auto-update is on, and use
                // the light refresh path.
                if (sequenceWorker.settings.autoUpdate )
                  updateEnsembles(false );
                return;
            }
        } catch (Exception e){throw wrapException(e);}
      try {
        if (source == rectangleHandler) {

          // A rectangle selection acts only when it was made with the R key. It selects the region
          // in the pick model, drops the loaded traces, and redraws both views.
          if (rectangleHandler.keyCode == KeyEvent.VK_R) {
            interactiveModel.selectRegion(rectangleHandler.selectionStart, rectangleHandler.selectionEnd);
            basemapEnsemble.clearTraces(true);
            updateEnsembles(true);
            rebuildCanvas();
            basemapCanvas.getTrack().repaint();
          }
          return;
        }
      } catch (Exception e3){throw wrapException(e3);}
      //-------------------------------------------------------------------------------------
      // process the click on the basemap
      //-------------------------------------------------------------------------------------
      if( source == clickHandler ) selectPoint();
      }
    catch ( Exception ex ) {
      ExceptionMonitor.add( ex );
      }
  }
  //****************************************************************************
  // selectPoint
  //****************************************************************************
  public void selectPoint( ) {

    try {
      // ---------------------------------------------------------------------------
      // Get the selected X/Y
      // Build the selected point from the click handler
      // ---------------------------------------------------------------------------
      selectedX = clickHandler.worldX;
      selectedY = clickHandler.worldY;
      // ---------------------------------------------------------------------------
      // Load the traces near the selected point
      // ---------------------------------------------------------------------------
      try {
        // Three ways to load traces: the nearest sparse CMP when the box is ticked, 3D grid bins,
        // or 2D bins from the bin indexer.
        if (sparseCheckBox.isSelected()) {
          SparseCmpGatherManager gathers = RefractionSession.getInstance().getSparseGathers();
          gathers.selectNearestCMP(clickHandler.worldX, clickHandler.worldY, basemapEnsemble);
          // In the sparse case the selected location is replaced by the values of gathers.l and
          // gathers.m.
          selectedX = gathers.l;
          selectedY = gathers.m;
          RefractionSession.getInstance().prepareEnsemble(basemapEnsemble, true, true);
          RefractionSession.getInstance().finishEnsemble( basemapEnsemble);
        } else if ( RefractionSession.getInstance().is3D()) {
          Grid3D_Conversion converter = RefractionSession.getInstance().getGrid3D();
          converter.setWorldLocation(clickHandler.worldX, clickHandler.worldY);
          // The combo index is passed as the bin size, so index 4 is the item formatted with j =
          // 9.
          int size = binSizeCombo.getSelectedIndex();
          basemapEnsemble.clearTraces(false);
          RefractionSession.getInstance().ensemble_Bin3D(basemapEnsemble, converter.P, converter.Q, size, true);
        } else {
          BinIndexer indexer = com.BrasaLin.Refraction.RefractionSession.getInstance().getBinIndexer();
          int bin = indexer.findBin(clickHandler.worldX, clickHandler.worldY);
          int size = binSizeCombo.getSelectedIndex();
          // In 2D the location is snapped to the X/Y the indexer gives for the found bin.
          selectedX = indexer.getBinX(bin);
          selectedY = indexer.getBinY(bin);
          basemapEnsemble.clearTraces(false);
          RefractionSession.getInstance().ensemble_Bin2D(basemapEnsemble, bin, size, true);
        }
      } catch (Exception e){throw wrapException(e);}
      // ---------------------------------------------------------------------------
      // add the new point to the interactive model
      // ---------------------------------------------------------------------------
      PickModel interactiveModel = com.BrasaLin.Refraction.RefractionSession.getInstance().getPickModel();
      double elevation = 50;
      if (RefractionSession.getInstance().units_feet())
        elevation = 50;
      try {
        // The value comes from interpolateAt at the (possibly snapped) location.
        selectedValue = interpolateAt(selectedX, selectedY);
        interactiveModel.addLocation( selectedX, selectedY, selectedValue, elevation );
        // Adding a location may change the active pick set, so the slider's reduction settings are
        // copied to it again.
        if( interactiveModel.getActivePicks() != null ) {
          interactiveModel.getActivePicks().reductionEnabled = velocitySlider.isCheckSelected();
          interactiveModel.getActivePicks().reductionVelocity = velocitySlider.getDoubleValue();
        }
      } catch(Exception e1){throw wrapException(e1);}
      // The new traces are run through the sequence and shown; then the basemap paintables are
      // refreshed to show the new location.
      updateEnsembles( true );
      ChartTrack chartTrack = basemapCanvas.getTrack( );

      chartTrack.refreshPaintables();
      chartTrack.repaint();

    }
    catch ( Exception ex ) {
      ExceptionMonitor.add( ex );
    }
  }
  //****************************************************************************
  // interpolateAt: inverse distance weighting over receivers and shots
  //****************************************************************************
  protected double interpolateAt( double x, double y ) {

    try {
      double value = 0;
      // The weight sum starts just above zero, so if every row is excluded the result is 0 / 1e-50
      // = 0 with no division by zero.
      double weightSum = 1e-50;
      int dataset = 1;

      // Two passes: dataset 1 reads the receiver table and dataset 2 the shot table, and both feed
      // one weighted sum.
      while(true) {
        Table_Abstract table = RefractionSession.getInstance().receiverTable();
        if (dataset == 2)
          table = RefractionSession.getInstance().shotTable();
        int xIndex = table.column_indexOfColumn(strings[11]);
        int yIndex = table.column_indexOfColumn(strings[22]);
        int dataIndex = table.column_indexOfColumn(strings[14]);
        int excludedIndex = table.column_indexOfColumn(strings[29]);
        for (int row = 0; row < table.row_count(); row++) {
          // Rows whose excluded column is true add nothing.
          if (!table.getBool(row, excludedIndex)) {
            double dx = x - table.getDouble(row, xIndex);
            double dy = y - table.getDouble(row, yIndex);
            double distance = dx * dx + dy * dy;
            double val = table.getDouble(row, dataIndex);
            // distance holds the squared distance, so the weight is 1 / (1 + d^4). For example, dx
            // = 2, dy = 0 gives distance 4 and weight 1/17.
            double weight = 1.0 / (1.0 + distance * distance);
            value += weight * val;
            weightSum += weight;
          }
        }
        dataset++;
        if (dataset > 2) break;

      }
      // A normalised weighted mean. For example, a row at the point (weight 1, value 10) and a row
      // 2 away (weight 1/17, value 20) give about 10.56.
      value = value / weightSum;
      return value;
    }
    catch (Exception ex ) {
      ExceptionMonitor.add( ex );
      // Errors are logged and 0 is stored as the pick value.
      return 0.0;
     }
  }
  //****************************************************************************
  private static Exception wrapException(Exception e) {
    // Returns its argument unchanged, so each throw wrapException(e) passes the same exception on
    // to the method's outer catch.
    return e;
  }

  //****************************************************************************
  // decodes a block of length-prefixed encoded strings
  //****************************************************************************
  private static int decodeBlock(String[] target, int count, String block, int firstLength, int key) {
    // The first segment length comes from firstLength; each later length is the single char right
    // after the previous segment.
    int position = 0;
    int length = firstLength;
    while (true) {
      // If a segment would run past the end of the block, every remaining slot from count onward
      // is filled with the empty string and decoding stops.
      if (position + length > block.length()) { java.util.Arrays.fill(target, count, target.length, ""); return count; }
      char[] chars = block.substring(position, position + length).toCharArray();
      for (int index = 0; index < chars.length; index++) {
        int mask;
        // Each char is XORed with key ^ mask, where the mask cycles through seven values by its
        // position within the segment.
        switch (index % 7) {
          case 0:
            mask = 127;
            break;
          case 1:
            mask = 47;
            break;
          case 2:
            mask = 36;
            break;
          case 3:
            mask = 20;
            break;
          case 4:
            mask = 26;
            break;
          case 5:
            mask = 53;
            break;
          default:
            mask = 120;
            break;
        }
        chars[index] = (char) (chars[index] ^ (key ^ mask));
      }
      // Decoded segments are interned and stored in order; count is the next free slot.
      target[count++] = new String(chars).intern();
      position += length;
      // Decoding ends when the last segment exactly reaches the end of the block.
      if (position >= block.length()) {
        return count;
      }
      length = block.charAt(position);
      position++;
    }
  }

  private static final String[] strings;

  static {
    // Holds 53 entries; the second block continues from the slot where the first stopped, with its
    // own first length and key.
    String[] decoded = new String[53];
    int count = decodeBlock(decoded, 0, "", '\f', 108);
    decodeBlock(decoded, count, "", '\u0017', 95);
    strings = decoded;
  }

}
