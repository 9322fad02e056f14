package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Data.Seismic.SparseCmpGatherManager;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.SoldeBex.Windows.Refraction.Picking.PickPlaneEnum;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.Java2D.BasemapCanvas;
import com.BrasaLin.Windows.Java2D.ChartRenderer;
import com.BrasaLin.Windows.Java2D.ChartTrack;
import com.BrasaLin.Windows.Java2D.OverlayItem;
import com.BrasaLin.Windows.Java2D.OverlayShape;
import com.BrasaLin.Windows.Java2D.Paintables.DrawState;
import com.BrasaLin.Windows.Java2D.Paintables.GatherLayer;
import com.BrasaLin.Windows.Java2D.Paintables.Java2DCanvas;
import com.BrasaLin.Windows.Java2D.Paintables.PaintableGate;
import com.BrasaLin.Windows.Java2D.UserEventHandler.DragEventHandler;
import com.BrasaLin.Windows.Java2D.UserEventHandler.PointClickHandler;
import com.BrasaLin.Windows.Java2D.UserEventHandler.PointHandler;
import com.BrasaLin.Windows.Java2D.UserEventHandler.RectangleSelectionHandler;
import com.BrasaLin.Windows.Java2D.UserEventHandler.SelectionHandler;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;

public class PickingWidget3 extends LinearLayoutWidget implements ActionListener, GenericObjectListener.Listener, ItemListener, com.SoldeBex.Shared.Messenger.Listener {
    protected JButton refreshButton;
    protected ArrayList<WeakReference<PickListener>> listeners;
    protected BasemapCanvas plot;
    protected PickPlaneEnum pickPlane;
    protected JButton reloadButton;
    protected ComboStringListWrapper stringCombo;
    protected ArrayList<String> selectionStrings;
    protected JCheckBox overlayCheck;
    protected JCheckBox includeCheck;
    protected JCheckBox optionCheck;
    protected JCheckBox filterCheck;
    protected JCheckBox updateCheck;
    protected JComboBox<String> modeCombo;
    protected boolean updating;
    protected JButton applyButton;
    protected Java2DCanvas shotLayer;
    protected Java2DCanvas receiverLayer;
    protected boolean basemapOn;
    protected DragEventHandler mouseHandler;
    protected SelectionHandler selectionHandler;
    protected PointClickHandler polygonHandler;
    protected PointHandler pointHandler;
    protected RectangleSelectionHandler userHandler;
    protected DrawState drawState;
    protected Ensemble ensemble;
    protected ArrayList<OverlayItem> overlayItems;
    private static final String[] strings;

    public Ensemble getEnsemble() {
        return this.ensemble;
    }

    public PickingWidget3(PickListener inputListener) {
        super(Direction.Vertical, 0, null);
        this.listeners = new ArrayList();
        this.pickPlane = PickPlaneEnum.Shot;
        this.stringCombo = new ComboStringListWrapper(strings[43]);
        this.selectionStrings = null;
        this.overlayCheck = new JCheckBox(strings[21]);
        this.includeCheck = new JCheckBox(strings[0]);
        this.optionCheck = new JCheckBox(strings[39]);
        this.filterCheck = new JCheckBox(strings[25]);
        this.updateCheck = new JCheckBox(strings[13]);
        this.modeCombo = new JComboBox();
        this.updating = true;
        this.shotLayer = null;
        this.receiverLayer = null;
        this.basemapOn = false;
        this.userHandler = null;
        this.drawState = new DrawState();
        this.ensemble = new Ensemble();
        this.overlayItems = new ArrayList();
        try {
            this.listeners.add(new WeakReference(inputListener));
            LinearLayoutWidget topLayout = LinearLayoutWidget.horz(0, null);
            topLayout.addComponent(this.overlayCheck, 0);
            topLayout.addComponent(this.includeCheck, 0);
            topLayout.addComponent(this.filterCheck, 0);
            topLayout.addComponent(this.optionCheck, 10);
            this.filterCheck.setSelected(true);
            this.filterCheck.addActionListener(this);
            this.overlayCheck.setSelected(true);
            this.overlayCheck.addActionListener(this);
            this.includeCheck.setSelected(true);
            this.includeCheck.addActionListener(this);
            this.optionCheck.setSelected(true);
            this.optionCheck.addActionListener(this);
            GridLayoutWidget selectionLayout = createGridLayoutWidget(0, 0);
            int rowIndex = 0;
            this.refreshButton = selectionLayout.createButton(strings[41], this, 0, 0);
            selectionLayout.addComponent(topLayout, 0, 1, 0.0, 0.0);
            rowIndex++;
            this.reloadButton = selectionLayout.createButton(strings[16], this, rowIndex, 0);
            selectionLayout.addComponent(this.stringCombo, rowIndex, 1, 0.0, 10.0, 1, 2);
            rowIndex++;
            this.stringCombo.listener().addListener(this);
            this.applyButton = selectionLayout.createButton(strings[35], this, rowIndex, 0);
            selectionLayout.addComponent(this.modeCombo, rowIndex, 1, 0.0, 10.0, 1, 2);
            rowIndex++;
            this.modeCombo.addItem(strings[28]);
            this.modeCombo.addItem(strings[8]);
            this.modeCombo.setSelectedIndex(0);
            this.modeCombo.addItemListener(this);
            this.plot = new BasemapCanvas(true);
            this.plot.setAxesVisible(false, false);
            this.plot.setZoomEnabled(true, true);
            this.updateCheck.setSelected(false);
            this.updateCheck.addActionListener(this);
            addComponent(this.updateCheck, 0);
            Tools_FontChanger.changeSizeOfFont(this, -2, null, true);
            addComponent(this.plot, 10);
            reloadStrings();
            refresh(true);
            updateHandlers();
            Messenger.singleton().addListener(this);
            return;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            return;
        }
    }

    public void setUserHandler(RectangleSelectionHandler selectionHandler) {
        try {
            this.userHandler = selectionHandler;
            updateHandlers();
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    public void setCounterMode(boolean counterMode) {
        try {
            this.drawState.counterMode = counterMode;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    public void handleMessenger(Messenger.Message message, Object source, Object data) {
        try {
            boolean doRefresh = false;
            if (message == Messenger.Message.ProjectPolygonModified) {
                doRefresh = true;
            }
            if (message == Messenger.Message.ProjectVersionChanged) {
                doRefresh = true;
            }
            if (message == Messenger.Message.ReceiverGeometryChanged) {
                doRefresh = true;
            }
            if (message == Messenger.Message.ShotGeometryChanged) {
                doRefresh = true;
            }
            if (message == Messenger.Message.ShotKilled) {
                doRefresh = true;
            }
            if (message == Messenger.Message.ReceiverKilled) {
                doRefresh = true;
            }
            if (doRefresh) {
                refresh(false);
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    public void savePlotView() {
        try {
            getPlot().saveView();
        } catch (Exception exception) {
        }
    }

    public void repaintPlot() {
        try {
            getPlot().updateView();
        } catch (Exception exception) {
        }
    }

    public void addPickListener(PickListener pickListener) {
        try {
            if (pickListener != null) {
                this.listeners.add(new WeakReference(pickListener));
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    protected DatabaseConnection getDatabase() {
        try {
            return RefractionSession.getInstance().getDatabase();
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            return null;
        }
    }

    protected Java2DCanvas createLayer(String tableName, String xField, String yField, String fieldName) {
        String[] stringsLocal = PickingStrings.getStrings();
        try {
            Java2DCanvas dataLayer = new Java2DCanvas();
            String idField = tableName + strings[23];
            dataLayer.reset();
            dataLayer.filterByKeys = false;
            RefractionSession session = RefractionSession.getInstance();
            boolean hasKeysField = false;
            if (tableName.equalsIgnoreCase(strings[9])) {
                hasKeysField = session.shotTable().column_exists(strings[30]);
            }
            if (tableName.equalsIgnoreCase(strings[24])) {
                hasKeysField = session.receiverTable().column_exists(strings[30]);
            }
            String sql;
            if (fieldName != null) {
                dataLayer.filterByKeys = hasKeysField && this.filterCheck.isSelected();
                if (dataLayer.filterByKeys) {
                    sql = String.format(strings[6], new Object[]{strings[14], strings[31], strings[30], strings[15], xField, yField, fieldName, idField, tableName});
                    if (stringsLocal == null) {
                        sql = String.format(strings[34], new Object[]{strings[1], strings[27], xField, yField, fieldName, idField, tableName});
                    }
                } else {
                    sql = String.format(strings[34], new Object[]{strings[1], strings[27], xField, yField, fieldName, idField, tableName});
                }
                Table_Abstract table = getDatabase().query(tableName, sql, Pecos.B);
                dataLayer.setTable(table);
                dataLayer.setValueField(fieldName);
                dataLayer.colorByValue = true;
                dataLayer.pointSymbol = Java2D_PointSymbol.FilledSquare;
                dataLayer.showLabels = this.optionCheck.isSelected();
                if (stringsLocal != null) {
                    dataLayer.setXField(xField);
                    dataLayer.setYField(yField);
                    return dataLayer;
                }
            }
            sql = String.format(strings[12], new Object[]{xField, yField, idField, tableName});
            Table_Abstract table2 = getDatabase().query(tableName, sql, Pecos.B);
            dataLayer.setTable(table2);
            dataLayer.colorByValue = false;
            dataLayer.pointColor = Color.LIGHT_GRAY;
            dataLayer.pointSymbol = Java2D_PointSymbol.Plus;
            dataLayer.showLabels = false;
            dataLayer.setXField(xField);
            dataLayer.setYField(yField);
            return dataLayer;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            return null;
        }
    }

    public void setHighlight(int n, int index) {
        try {
            this.drawState.highlightColumn = index;
            this.drawState.highlightRow = n;
            this.plot.repaint();
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    public void setEnsemble(Ensemble ensemble) {
        try {
            if (this.pointHandler == null || !this.pointHandler.loaded || !this.pointHandler.dragging) {
                this.drawState.ensemble = ensemble;
                this.plot.repaint();
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    public BasemapCanvas getPlot() {
        return this.plot;
    }

    public void refreshForSelectedField() {
        try {
            if (this.selectionStrings != null) {
                String selectedField = this.stringCombo.getSelectedString();
                if (selectedField.equalsIgnoreCase(strings[37]) || selectedField.equalsIgnoreCase(strings[7]) || selectedField.startsWith(strings[36]) || selectedField.startsWith(strings[32])) {
                    refresh(false);
                }
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    public void clearShapeOverlays() {
        this.overlayItems.clear();
    }

    public void addShapeOverlay(OverlayShape shape, int set) {
        try {
            if (shape != null) {
                OverlayItem item = new OverlayItem();
                item.shape = shape;
                item.order = set;
                this.overlayItems.add(item);
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    public void setHighlightMode(boolean flag) {
        try {
            this.drawState.highlightMode = flag;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    public void refresh(boolean clear) {
        String[] stringsLocal = PickingStrings.getStrings();
        try {
            this.drawState.highlightColumn = -9999;
            this.drawState.highlightRow = -9999;
            if (!clear) {
                getPlot().saveView();
            }
            ChartTrack chartOverlays = this.plot.getChartTrack();
            chartOverlays.clearPaintables();
            for (OverlayItem item : this.overlayItems) {
                chartOverlays.addPaintable(item.shape, item.order);
                if (stringsLocal == null) {
                    return;
                }
            }
            String idField = strings[26];
            String xField = strings[38];
            String fieldName = strings[20];
            if (this.selectionStrings != null) {
                fieldName = this.stringCombo.getSelectedString();
            }
            boolean drawAsBasemap = false;
            if (idField.equalsIgnoreCase(strings[5]) && xField.equalsIgnoreCase(strings[40])) {
                drawAsBasemap = true;
            }
            this.basemapOn = drawAsBasemap;
            this.drawState.horizontalField = idField;
            this.drawState.verticalField = xField;
            if (this.basemapOn) {
                PaintableGate basemap = RefractionSession.getInstance().getPolygon();
                if (basemap.isDefined()) {
                    chartOverlays.addPaintable(basemap, -9999);
                }
            }
            this.shotLayer = null;
            this.receiverLayer = null;
            if (this.pickPlane == PickPlaneEnum.Sparse) {
                this.shotLayer = createLayer(strings[10], idField, xField, null);
                chartOverlays.addPaintable(this.shotLayer, -9999);
                this.receiverLayer = createLayer(strings[17], idField, xField, null);
                chartOverlays.addPaintable(this.receiverLayer, -9999);
                SparseCmpGatherManager cmpManager = RefractionSession.getInstance().getSparseCmpGatherManager();
                if (cmpManager.size() > 0) {
                    chartOverlays.addPaintable(new GatherLayer(cmpManager), -9999);
                }
            }
            if (this.pickPlane == PickPlaneEnum.Bin) {
                this.shotLayer = createLayer(strings[10], idField, xField, fieldName);
                chartOverlays.addPaintable(this.shotLayer, -9999);
                this.receiverLayer = createLayer(strings[17], idField, xField, fieldName);
                chartOverlays.addPaintable(this.receiverLayer, -9999);
            }
            if (this.pickPlane == PickPlaneEnum.Shot) {
                if (this.basemapOn && this.includeCheck.isSelected()) {
                    this.receiverLayer = createLayer(strings[17], idField, xField, null);
                    chartOverlays.addPaintable(this.receiverLayer, -9999);
                }
                this.shotLayer = createLayer(strings[10], idField, xField, fieldName);
                chartOverlays.addPaintable(this.shotLayer, -9999);
            }
            if (this.pickPlane == PickPlaneEnum.Receiver) {
                if (this.basemapOn && this.includeCheck.isSelected()) {
                    this.shotLayer = createLayer(strings[10], idField, xField, null);
                    chartOverlays.addPaintable(this.shotLayer, -9999);
                }
                this.receiverLayer = createLayer(strings[17], idField, xField, fieldName);
                chartOverlays.addPaintable(this.receiverLayer, -9999);
            }
            if (this.pickPlane == PickPlaneEnum.Offset) {
                this.shotLayer = createLayer(strings[10], idField, xField, fieldName);
                chartOverlays.addPaintable(this.shotLayer, -9999);
                this.receiverLayer = createLayer(strings[17], idField, xField, fieldName);
                chartOverlays.addPaintable(this.receiverLayer, -9999);
            }
            this.drawState.pickPlane = this.pickPlane;
            chartOverlays.addPaintable(this.drawState, -9999);
            if (this.basemapOn) {
                chartOverlays.getRenderer().setRenderMode(ChartRenderer.RenderMode.Basemap);
                if (stringsLocal == null) {
                    chartOverlays.getRenderer().setRenderMode(ChartRenderer.RenderMode.Normal);
                }
            } else {
                chartOverlays.getRenderer().setRenderMode(ChartRenderer.RenderMode.Normal);
            }
            this.plot.setXAxisField(idField);
            this.plot.setYAxisField(xField);
            this.plot.setValueField(fieldName);
            chartOverlays.rebuild();
            updateHandlers();
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
        try {
            getPlot().updateView();
        } catch (Exception ex2) {
            ExceptionMonitor.add(ex2);
        }
    }

    protected void updateHandlers() {
        String[] stringsLocal = PickingStrings.getStrings();
        try {
            ChartTrack chartOverlays = this.plot.getChartTrack();
            chartOverlays.detachHandlers();
            chartOverlays.resetHandlerState();
            if (this.userHandler != null) {
                chartOverlays.addUserEventHandler(this.userHandler);
            }
            if (this.pointHandler == null) {
                this.pointHandler = new PointHandler();
                this.pointHandler.addListener(this);
            }
            if (this.selectionHandler == null) {
                this.selectionHandler = new SelectionHandler(chartOverlays);
                this.selectionHandler.addListener(this);
            }
            this.selectionHandler.liveUpdate = this.updateCheck.isSelected();
            if (this.mouseHandler == null) {
                this.mouseHandler = new DragEventHandler(1);
                this.mouseHandler.addListener(this);
            }
            if (this.modeCombo.getSelectedIndex() == 2) {
                this.pointHandler.loaded = false;
                if (this.pickPlane == PickPlaneEnum.Shot) {
                    this.pointHandler.loadEnsemble(this.drawState.ensemble, strings[10]);
                }
                if (this.pickPlane == PickPlaneEnum.Receiver) {
                    this.pointHandler.loadEnsemble(this.drawState.ensemble, strings[17]);
                }
                if (this.pointHandler.loaded) {
                    chartOverlays.addUserEventHandler(this.pointHandler);
                    if (stringsLocal == null) {
                        System.err.println(strings[33]);
                    }
                } else {
                    System.err.println(strings[33]);
                }
            } else if (this.modeCombo.getSelectedIndex() == 0) {
                if (this.pickPlane == PickPlaneEnum.Bin || this.pickPlane == PickPlaneEnum.Sparse) {
                    chartOverlays.addUserEventHandler(this.mouseHandler);
                }
                if (this.pickPlane == PickPlaneEnum.Receiver) {
                    chartOverlays.addUserEventHandler(this.selectionHandler);
                    this.selectionHandler.layer = this.receiverLayer;
                }
                if (this.pickPlane == PickPlaneEnum.Shot) {
                    chartOverlays.addUserEventHandler(this.selectionHandler);
                    this.selectionHandler.layer = this.shotLayer;
                }
            } else if (this.modeCombo.getSelectedIndex() == 1) {
                if (this.polygonHandler == null) {
                    this.polygonHandler = new PointClickHandler();
                    this.polygonHandler.addListener(this);
                    this.polygonHandler.closePolygon = true;
                }
                chartOverlays.addUserEventHandler(this.polygonHandler);
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    public void reloadStrings() {
        try {
            this.selectionStrings = null;
            if (this.pickPlane == PickPlaneEnum.Shot) {
                this.selectionStrings = getDatabase().getFieldNames(strings[10]);
            }
            if (this.pickPlane == PickPlaneEnum.Receiver) {
                this.selectionStrings = getDatabase().getFieldNames(strings[17]);
            }
            if (this.pickPlane == PickPlaneEnum.Bin) {
                this.selectionStrings = getDatabase().getSharedFieldNames(strings[17], strings[10]);
            }
            if (this.pickPlane == PickPlaneEnum.Sparse) {
                this.selectionStrings = getDatabase().getSharedFieldNames(strings[17], strings[10]);
            }
            if (this.pickPlane == PickPlaneEnum.Offset) {
                this.selectionStrings = getDatabase().getSharedFieldNames(strings[17], strings[10]);
            }
            this.stringCombo.removeAllItems();
            this.stringCombo.setEnabled(this.selectionStrings != null);
            if (this.selectionStrings != null) {
                this.stringCombo.setStringArray(this.selectionStrings);
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    public void setPickPlane(PickPlaneEnum inputPlane) {
        try {
            this.pickPlane = inputPlane;
            this.updating = true;
            int comboCache = this.modeCombo.getSelectedIndex();
            this.modeCombo.removeAllItems();
            if (this.pickPlane == PickPlaneEnum.Shot) {
                this.modeCombo.addItem(strings[2]);
            }
            if (this.pickPlane == PickPlaneEnum.Receiver) {
                this.modeCombo.addItem(strings[18]);
            }
            if (this.pickPlane == PickPlaneEnum.Bin) {
                this.modeCombo.addItem(strings[29]);
            }
            if (this.pickPlane == PickPlaneEnum.Sparse) {
                this.modeCombo.addItem(strings[42]);
            }
            if (this.pickPlane == PickPlaneEnum.Shot) {
                this.includeCheck.setText(strings[4]);
            }
            if (this.pickPlane == PickPlaneEnum.Receiver) {
                this.includeCheck.setText(strings[19]);
            }
            this.includeCheck.setVisible(this.pickPlane != PickPlaneEnum.Bin);
            this.modeCombo.addItem(strings[22]);
            if (this.pickPlane == PickPlaneEnum.Shot) {
                this.modeCombo.addItem(strings[11]);
            }
            if (this.pickPlane == PickPlaneEnum.Receiver) {
                this.modeCombo.addItem(strings[3]);
            }
            this.modeCombo.setSelectedIndex(Math.min(comboCache, this.modeCombo.getItemCount() - 1));
            this.updating = false;
            reloadStrings();
            refresh(true);
            updateHandlers();
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    protected JComponent createContentPanel() {
        try {
            return new LinearLayoutWidget(Direction.Vertical, 0, null);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            return null;
        }
    }

    @Override
    public void itemStateChanged(ItemEvent e) {
        try {
            if (e.getSource() == this.modeCombo && !this.updating) {
                updateHandlers();
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        try {
            RefractionSession session = RefractionSession.getInstance();
            if (e.getSource() == this.includeCheck || e.getSource() == this.optionCheck || e.getSource() == this.filterCheck) {
                refresh(false);
            } else if (e.getSource() == this.updateCheck) {
                updateHandlers();
            } else if (e.getSource() == this.overlayCheck) {
                this.drawState.showOverlay = this.overlayCheck.isSelected();
                this.plot.repaint();
            } else if (e.getSource() == this.reloadButton) {
                reloadStrings();
            } else if (e.getSource() == this.refreshButton) {
                refresh(false);
            } else if (this.applyButton == e.getSource()) {
                session.getPolygon().clear();
                session.savePolygon();
                Messenger.broadcast(Messenger.Message.ProjectPolygonModified, this, this);
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    public int getPickX() {
        return this.mouseHandler.pixelX;
    }

    public int getPickY() {
        return this.mouseHandler.pixelY;
    }

    public double getWorldX() {
        return this.mouseHandler.worldX;
    }

    public double getWorldY() {
        return this.mouseHandler.worldY;
    }

    public void handleGenericObjectListener(Object source, Object arg1) {
        String[] stringsLocal = PickingStrings.getStrings();
        try {
            if (source == this.stringCombo) {
                refresh(false);
                return;
            }
            int index;
            RefractionSession session = RefractionSession.getInstance();
            if (source == this.pointHandler && this.pointHandler.dragging) {
                Iterator it = this.listeners.iterator();
                while (it.hasNext()) {
                    PickListener listener = (PickListener) ((WeakReference) it.next()).get();
                    if (listener != null) {
                        if (this.pickPlane == PickPlaneEnum.Shot) {
                            listener.onShotPointPicked(this.pointHandler.pickedX, this.pointHandler.pickedY);
                        }
                        if (this.pickPlane == PickPlaneEnum.Receiver) {
                            listener.onReceiverPointPicked(this.pointHandler.pickedX, this.pointHandler.pickedY);
                        }
                    }
                    if (stringsLocal == null) {
                        return;
                    }
                }
            } else if (source == this.pointHandler && this.pointHandler.released) {
                this.modeCombo.setSelectedIndex(0);
                Iterator it2 = this.listeners.iterator();
                while (it2.hasNext()) {
                    PickListener listener2 = (PickListener) ((WeakReference) it2.next()).get();
                    if (listener2 != null) {
                        if (this.pickPlane == PickPlaneEnum.Receiver) {
                            listener2.onReceiverPointAccepted(this.pointHandler.pickedX, this.pointHandler.pickedY);
                        }
                        if (this.pickPlane == PickPlaneEnum.Shot) {
                            listener2.onShotPointAccepted(this.pointHandler.pickedX, this.pointHandler.pickedY);
                        }
                    }
                    if (stringsLocal == null) {
                        return;
                    }
                }
            } else if (source == this.polygonHandler) {
                if (this.polygonHandler.inProgress) {
                    return;
                }
                if (this.polygonHandler.completed) {
                    int count = this.polygonHandler.getPointCount();
                    if (this.polygonHandler.getPointCount() < 3) {
                        return;
                    }
                    PaintableGate mask = RefractionSession.getInstance().getPolygon();
                    mask.x = new double[count];
                    mask.y = new double[count];
                    index = 0;
                    while (index < count) {
                        mask.x[index] = this.polygonHandler.getX(index);
                        mask.y[index] = this.polygonHandler.getY(index);
                        index++;
                        if (stringsLocal == null) {
                            return;
                        }
                    }
                    RefractionSession.getInstance().savePolygon();
                    Messenger.broadcast(Messenger.Message.ProjectPolygonModified, source, null);
                }
            } else if (source == this.selectionHandler) {
                if (this.pickPlane == PickPlaneEnum.Receiver) {
                    index = this.selectionHandler.selectedIndex;
                    if (index < 0) {
                        return;
                    }
                    Iterator it3 = this.listeners.iterator();
                    while (it3.hasNext()) {
                        PickListener listener3 = (PickListener) ((WeakReference) it3.next()).get();
                        if (stringsLocal == null) {
                            if (listener3 != null) {
                                if (this.selectionHandler.selectedTrace >= 0) {
                                    listener3.onShotTraceSelected(index, this.selectionHandler.selectedTrace);
                                }
                                listener3.onShotSelected(index);
                            }
                            return;
                        }
                        if (listener3 != null && this.selectionHandler.selectedTrace < 0) {
                            listener3.onReceiverSelected(index);
                        }
                    }
                    return;
                } else if (this.pickPlane == PickPlaneEnum.Shot) {
                    index = this.selectionHandler.selectedIndex;
                    if (index < 0) {
                        return;
                    }
                    Iterator it4 = this.listeners.iterator();
                    while (it4.hasNext()) {
                        PickListener listener4 = (PickListener) ((WeakReference) it4.next()).get();
                        if (listener4 != null) {
                            if (this.selectionHandler.selectedTrace >= 0) {
                                listener4.onShotTraceSelected(index, this.selectionHandler.selectedTrace);
                                if (stringsLocal == null) {
                                    listener4.onShotSelected(index);
                                }
                            } else {
                                listener4.onShotSelected(index);
                            }
                        }
                        if (stringsLocal == null) {
                            return;
                        }
                    }
                    return;
                } else {
                    return;
                }
            } else if (source == this.mouseHandler) {
                if (this.pickPlane == PickPlaneEnum.Bin && this.basemapOn && session.hasBin2DGrid()) {
                    int binNumber = session.getBin2DGrid().findBin(this.mouseHandler.worldX, this.mouseHandler.worldY);
                    if (this.mouseHandler.broadcast) {
                        Messenger.broadcastBin2DSelected(this, binNumber);
                    }
                    if (!this.mouseHandler.broadcast || stringsLocal == null) {
                        Iterator it5 = this.listeners.iterator();
                        while (it5.hasNext()) {
                            PickListener listener5 = (PickListener) ((WeakReference) it5.next()).get();
                            if (stringsLocal == null) {
                                if (listener5 != null) {
                                    listener5.onReceiverSelected(binNumber);
                                }
                                return;
                            }
                            if (listener5 != null) {
                                listener5.onBin2DSelected(binNumber);
                            }
                        }
                    }
                }
                if (this.pickPlane == PickPlaneEnum.Sparse && this.basemapOn && session.hasBin3DGrid()) {
                    SparseCmpGatherManager m = RefractionSession.getInstance().getSparseCmpGatherManager();
                    m.selectNearestCMP(this.mouseHandler.worldX, this.mouseHandler.worldY, this.ensemble);
                    session.getSeismicData().traceTable().fillEnsembleHeaders(ensemble);
                    session.loadEnsembleTraces(ensemble, true, true);
                    session.processEnsemble(ensemble);
                    Iterator it6 = this.listeners.iterator();
                    while (it6.hasNext()) {
                        PickListener listener6 = (PickListener) ((WeakReference) it6.next()).get();
                        if (stringsLocal == null) {
                            break;
                        }
                        if (listener6 != null) {
                            listener6.onEnsembleSelected(ensemble);
                        }
                    }
                }
                if (this.pickPlane == PickPlaneEnum.Bin && this.basemapOn && session.hasBin3DGrid()) {
                    session.getBin3DGrid().setWorldLocation(this.mouseHandler.worldX, this.mouseHandler.worldY);
                    int lineNum = session.getBin3DGrid().P;
                    int statNum = session.getBin3DGrid().Q;
                    if (this.mouseHandler.broadcast) {
                        Messenger.broadcastBin3DSelected(this, lineNum, statNum);
                    } else {
                        Iterator it7 = this.listeners.iterator();
                        while (it7.hasNext()) {
                            PickListener listener7 = (PickListener) ((WeakReference) it7.next()).get();
                            if (stringsLocal == null) {
                                break;
                            }
                            if (listener7 != null) {
                                listener7.onBin3DSelected(lineNum, statNum);
                            }
                        }
                    }
                }
                if (this.pickPlane == PickPlaneEnum.Shot) {
                    index = this.shotLayer.findNearestIndex(this.mouseHandler.pixelX, this.mouseHandler.pixelY);
                    if (index < 0) {
                        return;
                    }
                    if (this.mouseHandler.broadcast) {
                        Messenger.broadcastShotSelected(this, index);
                    }
                    if (!this.mouseHandler.broadcast || stringsLocal == null) {
                        Iterator it8 = this.listeners.iterator();
                        while (it8.hasNext()) {
                            PickListener listener8 = (PickListener) ((WeakReference) it8.next()).get();
                            if (stringsLocal == null) {
                                if (listener8 != null) {
                                    listener8.onReceiverSelected(index);
                                }
                                return;
                            }
                            if (listener8 != null) {
                                listener8.onShotSelected(index);
                            }
                        }
                    }
                    return;
                } else if (this.pickPlane != PickPlaneEnum.Receiver) {
                    return;
                } else {
                    index = this.receiverLayer.findNearestIndex(this.mouseHandler.pixelX, this.mouseHandler.pixelY);
                    if (index < 0) {
                        return;
                    }
                    if (this.mouseHandler.broadcast) {
                        Messenger.broadcastReceiverSelected(this, index);
                    } else {
                        Iterator it9 = this.listeners.iterator();
                        while (it9.hasNext()) {
                            PickListener listener9 = (PickListener) ((WeakReference) it9.next()).get();
                            if (stringsLocal == null) {
                                return;
                            }
                            if (listener9 != null) {
                                listener9.onReceiverSelected(index);
                            }
                        }
                    }
                    return;
                }
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    private static Exception wrapException(Exception exception) {
        return exception;
    }

    // Decodes the string table used for labels, table names and SQL formats.
    static {
        String[] decoded = new String[44];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char segmentLength = '\u0003';
        int position = -1;
        int key = 42;
        boolean lastPart = false;
        while (true) {
            position++;
            if (position + segmentLength > data.length()) { java.util.Arrays.fill(decoded, count, decoded.length, ""); break; }
            char[] chars = data.substring(position, position + segmentLength).toCharArray();
            for (int index = 0; index < chars.length; index++) {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 27;
                        break;
                    case 1:
                        mask = 105;
                        break;
                    case 2:
                        mask = 71;
                        break;
                    case 3:
                        mask = 104;
                        break;
                    case 4:
                        mask = 118;
                        break;
                    case 5:
                        mask = 83;
                        break;
                    default:
                        mask = 107;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            position += segmentLength;
            if (position < dataLength) {
                segmentLength = data.charAt(position);
                continue;
            }
            if (lastPart) {
                break;
            }
            data = "";
            dataLength = "".length();
            segmentLength = '\u0013';
            position = -1;
            key = 91;
            lastPart = true;
        }
        strings = decoded;
    }

    public interface PickListener {
        void onBin3DSelected(int lineNum, int statNum);

        void onBin2DSelected(int binNumber);

        void onShotSelected(int shotIndex);

        void onReceiverSelected(int receiverIndex);

        void onShotPointPicked(double x, double y);

        void onShotPointAccepted(double x, double y);

        void onEnsembleSelected(Ensemble ensemble);

        void onShotTraceSelected(int shotIndex, int traceIndex);

        void onReceiverPointPicked(double x, double y);

        void onReceiverPointAccepted(double x, double y);
    }
}
