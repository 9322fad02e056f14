/*
 * Builds the main window of the open project: a menu bar holding the window's own File, View and
 * optional Debug menus followed by the menus the program's builders add, a component area that
 * shows the chosen panels, and a status line. The component area is registered with
 * SharedApplicationData in the constructor before any menu is built. Items made by addItem report
 * to actionPerformed, which opens the matching panel or dialog and then puts the area's last error
 * in the status line. Closing the window saves the panel layout and, once the frame is disposed,
 * closes the project.
 */
package com.BrasaLin.Windows.Refraction;

import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.ApplicationFrames.ComponentArea;
import com.BrasaLin.Windows.ApplicationFrames.WindowLayoutSource;
import com.BrasaLin.Windows.ApplicationFrames.WindowMenu;
import com.BrasaLin.Windows.Geometry.GeometryMenu;
import com.BrasaLin.Windows.JDBC.DatabaseToolsMenu;
import com.BrasaLin.Windows.JDBC.QueryChartSplitPane;
import com.BrasaLin.Windows.Java2D.Ensemble.EnsemblePanel;
import com.BrasaLin.Windows.Shared.SettingsDialog;
import com.BrasaLin.Windows.Spreadsheet.SpreadsheetPane;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.ExceptionMonitorEntry;
import com.SoldeBex.Shared.SharedApplicationData;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.WindowConstants;

/**
 * The main window of the program, for the open project: a menu bar whose
 * menus open the program's windows, and the component manager that shows them
 * (registered with SharedApplicationData, so that every menu reaches it).
 * restoreLast shows again the panels shown when the window was last closed;
 * debug adds a menu that lists the exceptions caught so far.
 */
@SuppressWarnings("serial")
public class RefractionFrame extends JFrame implements ActionListener {

	protected final JMenuBar menuBar = new JMenuBar();
	protected final ComponentArea components = new ComponentArea();
	protected final JLabel statusLabel = new JLabel(" ");
	/**
	 * Fixed at construction; it decides whether the Debug menu and exceptionsItem exist at all.
	 */
	protected final boolean debug;
	protected WindowMenu windowMenu;
	protected JMenuItem exitItem;
	protected JMenuItem gathersItem;
	protected JMenuItem chartsItem;
	protected JMenuItem spreadsheetItem;
	protected JMenuItem settingsItem;
	/**
	 * Stays null unless debug is set; a null item never equals an event source, so the Exceptions
	 * branch of actionPerformed is only reached through the Debug menu.
	 */
	protected JMenuItem exceptionsItem;

	public RefractionFrame(boolean restoreLast, boolean debug) {
		super(frameTitle());
		this.debug = debug;
		try {
			// Registered first, so the manager is in place before createMenus runs the menu
			// builders.
			SharedApplicationData.singleton().setComponentManager(components);
			setJMenuBar(menuBar);
			createMenus(menuBar);
			statusLabel.setBorder(BorderFactory.createEmptyBorder(2, 6, 2, 6));
			RefractionSession session = RefractionSession.getInstance();
			// Without an open project the label keeps the single space it was created with.
			if (session.isOpen()) statusLabel.setText(session.projectPath());
			getContentPane().setLayout(new BorderLayout());
			getContentPane().add(components, BorderLayout.CENTER);
			getContentPane().add(statusLabel, BorderLayout.SOUTH);
			// With DISPOSE_ON_CLOSE the close box fires windowClosing, then disposes the frame and
			// fires windowClosed. The layout is therefore saved while the panels still exist, and
			// the project is closed only afterwards.
			setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
			addWindowListener(new WindowAdapter() {
				@Override
				public void windowClosing(WindowEvent e) {
					saveLayout();
				}

				@Override
				public void windowClosed(WindowEvent e) {
					RefractionSession.getInstance().closeProject();
				}
			});
			setSize(1200, 800);
			setLocationRelativeTo(null);
			// Runs last, once the component area is already in the content pane.
			if (restoreLast) restoreLayout();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Static because it is evaluated as the argument to super, before the instance exists.
	 */
	protected static String frameTitle() {
		RefractionSession session = RefractionSession.getInstance();
		return session.isOpen() ? "Refraction - " + session.projectName() : "Refraction";
	}

	/**
	 * Creates the menus of the main window, in the order they appear. The menu
	 * builders of the program's windows add their menu to the bar here, before
	 * the window menu, which comes last (new PickingMenu(bar),
	 * new DelayTimeMenuBar(bar), new HybridGliDtMenu(bar), new StackMenu(bar)
	 * as each comes into the build).
	 */
	protected void createMenus(JMenuBar bar) {
		JMenu fileMenu = new JMenu("File");
		exitItem = addItem(fileMenu, "Exit");
		bar.add(fileMenu);

		JMenu viewMenu = new JMenu("View");
		gathersItem = addItem(viewMenu, "Gathers");
		chartsItem = addItem(viewMenu, "Query charts");
		spreadsheetItem = addItem(viewMenu, "Spreadsheet");
		viewMenu.addSeparator();
		settingsItem = addItem(viewMenu, "Settings");
		bar.add(viewMenu);

		if (debug) {
			JMenu debugMenu = new JMenu("Debug");
			exceptionsItem = addItem(debugMenu, "Exceptions");
			bar.add(debugMenu);
		}

		new GeometryMenu(bar);
		new DatabaseToolsMenu(bar);
		new RefractionMenu(bar, this);
		new com.BrasaLin.Windows.Refraction.Picking.PickingMenu(bar);
		new com.BrasaLin.Windows.Refraction.DelayTime.DelayTimeMenuBar(bar);
		new com.BrasaLin.Windows.Stack.StackMenu(bar);
		// Added to the View menu after the separator and Settings, so it appears below Settings
		// rather than with the other views.
		JMenuItem shearItem = new JMenuItem("Shear rotation");
		shearItem.addActionListener(event -> components.showComponent(com.BrasaLin.Windows.Shear.ShearPanel.class.getName(), shearItem.getText(), "", false));
		viewMenu.add(shearItem);
		new com.BrasaLin.Windows.Refraction.HybridGliDt.HybridGliDtMenu(bar);
		new JobsMenu(bar);
		JMenu inversionMenu = new JMenu("Inversion");
		JMenuItem tomographyItem = new JMenuItem("Interactive tomography");
		tomographyItem.addActionListener(event -> components.showComponent(com.BrasaLin.Windows.Refraction.Tomography.InteractiveTomographyPanel.class.getName(), tomographyItem.getText(), "", false));
		inversionMenu.add(tomographyItem);
		JMenuItem fwiItem = new JMenuItem("Full-waveform inversion");
		fwiItem.addActionListener(event -> components.showComponent(com.BrasaLin.Windows.Refraction.FWI.FwiSettingsPanel.class.getName(), fwiItem.getText(), "", false));
		inversionMenu.add(fwiItem);
		inversionMenu.addSeparator();
		JMenuItem gliItem = new JMenuItem("GLI control points...");
		gliItem.addActionListener(event -> new com.BrasaLin.Windows.Refraction.GLI.RefractionGLIDialog().showDialog());
		inversionMenu.add(gliItem);
		JMenuItem gliCountItem = new JMenuItem("GLI refractors...");
		gliCountItem.addActionListener(event -> new com.BrasaLin.Windows.Refraction.GLI.SelectCountDialog().display());
		inversionMenu.add(gliCountItem);
		bar.add(inversionMenu);
		// Built after every other builder, so the window menu is the last menu on the bar.
		windowMenu = new WindowMenu(bar);
	}

	/**
	 * Every item made here reports to this frame's actionPerformed; the items created with lambdas
	 * in createMenus open their windows directly instead.
	 */
	protected JMenuItem addItem(JMenu menu, String text) {
		JMenuItem item = new JMenuItem(text);
		item.addActionListener(this);
		menu.add(item);
		return item;
	}

	public ComponentArea getComponentArea() { return components; }

	public WindowMenu getWindowMenu() { return windowMenu; }

	/** shows the panels shown when the main window was last closed */
	protected void restoreLayout() {
		// Shows each saved entry in the order the layout source returns, passing true as the last
		// argument where the menu items pass false.
		for (WindowLayoutSource.Entry entry : WindowLayoutSource.getSessions()) {
			components.showComponent(entry.className, entry.title, entry.help, true);
		}
	}

	protected void saveLayout() {
		try {
			// A failure while saving is only recorded, so closing or exiting still goes on.
			WindowLayoutSource.save(components.getLayoutEntries());
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	protected void showExceptions() {
		StringBuilder text = new StringBuilder();
		// One line per caught exception: its timestamp, a space, then the exception's text.
		for (ExceptionMonitorEntry entry : ExceptionMonitor.entries()) text.append(entry.timestamp).append(' ').append(entry.exception).append('\n');
		JTextArea area = new JTextArea(text.toString(), 25, 90);
		area.setEditable(false);
		// The dialog takes its title from the Exceptions item's text.
		JOptionPane.showMessageDialog(this, new JScrollPane(area), exceptionsItem.getText(), JOptionPane.PLAIN_MESSAGE);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		try {
			if (e.getSource() == exitItem) {
				// dispose fires windowClosed but not windowClosing, so Exit has to save the layout
				// itself before the project is closed.
				saveLayout();
				dispose();
			} else if (e.getSource() == gathersItem) {
				components.showComponent(EnsemblePanel.class.getName(), gathersItem.getText(), "", false);
			} else if (e.getSource() == chartsItem) {
				components.showComponent(QueryChartSplitPane.class.getName(), chartsItem.getText(), "", false);
			} else if (e.getSource() == spreadsheetItem) {
				components.showComponent(SpreadsheetPane.class.getName(), spreadsheetItem.getText(), "", false);
			} else if (e.getSource() == settingsItem) {
				new SettingsDialog();
			} else if (e.getSource() == exceptionsItem) {
				showExceptions();
			}
			// Runs after every action, including one that matched no item. A non-empty last error
			// replaces the status text; an empty one leaves it unchanged.
			String error = components.getLastError();
			statusLabel.setText(error.isEmpty() ? statusLabel.getText() : error);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
}
