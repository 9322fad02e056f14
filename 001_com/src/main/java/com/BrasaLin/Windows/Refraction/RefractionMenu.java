/*
 * Builds a Database menu and a Model menu on the given menu bar and routes every item's action
 * back to this class. actionPerformed compares the event source by reference with the item fields.
 * For a panel item, it asks the shared component manager to show a component keyed by the panel
 * class's fully qualified name and titled with the item's text. For a dialog item, it constructs
 * that dialog. Any exception raised while handling an item goes to ExceptionMonitor instead of
 * reaching the event thread.
 */
package com.BrasaLin.Windows.Refraction;

import com.BrasaLin.Windows.Refraction.Database.ColumnMappingDialog;
import com.BrasaLin.Windows.Refraction.Database.DatabasePathDialog;
import com.BrasaLin.Windows.Refraction.Database.InterpolationDialog;
import com.BrasaLin.Windows.Refraction.Database.ProjectCopyDialog;
import com.BrasaLin.Windows.Refraction.Database.RefractionDialog;
import com.BrasaLin.Windows.Refraction.Database.TraceColumnMappingDialog;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Windows.Shared.IComponentManager;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

/**
 * The main window's menus of the project's tables and models: the trace
 * table, the geometry and options tables, rebinning, corrections, column
 * repair, data paths, project copy and the trace-column mapping (Database);
 * the model viewer and the travel-time map (Model). Panels open through the
 * component manager, the others as their dialogs.
 */
public class RefractionMenu implements ActionListener
{
	/**
	 * Of the shown dialogs, only RebinDialog receives this frame.
	 */
	protected final Frame owner;

	/**
	 * Created at field initialisation, so both menus exist before the constructor adds items to
	 * them.
	 */
	public final JMenu databaseMenu = new JMenu("Database");
	public final JMenu modelMenu = new JMenu("Model");

	/**
	 * actionPerformed matches events against these fields by reference, so an item swapped in
	 * later would not be recognised.
	 */
	public JMenuItem traceTableItem;
	public JMenuItem geometryItem;
	public JMenuItem optionsItem;
	public JMenuItem rebinItem;
	public JMenuItem correctionsItem;
	public JMenuItem repairItem;
	public JMenuItem interpolationItem;
	public JMenuItem pathsItem;
	public JMenuItem copyItem;
	public JMenuItem traceMappingItem;
	public JMenuItem columnMappingItem;
	public JMenuItem viewerItem;
	public JMenuItem travelTimeItem;

	public RefractionMenu(JMenuBar bar, Frame owner)
	{
		this.owner = owner;
		// The order of the addItem calls sets the order of the menu entries, and the separators
		// split them into groups.
		traceTableItem = addItem(databaseMenu, "Trace table");
		geometryItem = addItem(databaseMenu, "Geometry table");
		optionsItem = addItem(databaseMenu, "Options table");
		databaseMenu.addSeparator();
		rebinItem = addItem(databaseMenu, "Rebin...");
		correctionsItem = addItem(databaseMenu, "Corrections...");
		repairItem = addItem(databaseMenu, "Repair column...");
		interpolationItem = addItem(databaseMenu, "Interpolate column...");
		databaseMenu.addSeparator();
		pathsItem = addItem(databaseMenu, "Data paths...");
		copyItem = addItem(databaseMenu, "Copy or switch project...");
		databaseMenu.addSeparator();
		traceMappingItem = addItem(databaseMenu, "Trace column mapping...");
		columnMappingItem = addItem(databaseMenu, "Column mapping export...");
		bar.add(databaseMenu);

		viewerItem = addItem(modelMenu, "Model viewer");
		travelTimeItem = addItem(modelMenu, "Travel times");
		bar.add(modelMenu);
	}

	/**
	 * Registers this object as the item's listener before adding the item, so every item created
	 * here ends up in actionPerformed.
	 */
	protected JMenuItem addItem(JMenu menu, String text)
	{
		JMenuItem item = new JMenuItem(text);
		item.addActionListener(this);
		menu.add(item);
		return item;
	}

	/**
	 * The class name is the component key and the item text is the title. When no component
	 * manager is set, the click does nothing.
	 */
	protected void showPanel(Class<?> type, JMenuItem item)
	{
		IComponentManager manager = SharedApplicationData.singleton().getComponentManager();
		if (manager != null) manager.showComponent(type.getName(), item.getText(), "", false);
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		try {
			Object source = e.getSource();
			// Only the first matching branch runs. A source that matches none of the fields is
			// ignored.
			if (source == traceTableItem) showPanel(RefractionWidget.class, traceTableItem);
			else if (source == geometryItem) showPanel(GeometryWidget.class, geometryItem);
			else if (source == optionsItem) showPanel(OptionsWidget.class, optionsItem);
			else if (source == rebinItem) new RebinDialog(owner).setVisible(true);
			else if (source == correctionsItem) new CorrectionSettingsDialog();
			else if (source == repairItem) new RefractionDialog();
			else if (source == interpolationItem) new InterpolationDialog();
			else if (source == pathsItem) new DatabasePathDialog();
			else if (source == copyItem) new ProjectCopyDialog();
			else if (source == traceMappingItem) new TraceColumnMappingDialog().openDialog();
			else if (source == columnMappingItem) new ColumnMappingDialog().open();
			else if (source == viewerItem) showPanel(ModelViewerPanel.class, viewerItem);
			else if (source == travelTimeItem) showPanel(RefractionTravelTimePanel.class, travelTimeItem);
		}
		catch (Exception ex) {
			// Failures in any branch, dialog construction included, are collected here and not
			// rethrown.
			ExceptionMonitor.add(ex);
		}
	}
}
