package com.BrasaLin.Windows.ApplicationFrames;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Windows.Shared.IComponentManager;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.WindowConstants;

/**
 * The component manager of the main window: it shows the program's panels,
 * named by class and built with their no-argument constructor, as tabs. The
 * window layout (SharedApplicationData.windowLayout()) gives one tab area (x)
 * or two, side by side (y) or one above the other (z); locked panels go to the
 * first area, the others to the last. The mode (SharedApplicationData.p):
 * 0 auto, -1 every panel is locked, -2 panels that can be detached
 * (ApplicationFrame2.isDetachable) open in windows of their own. Locked
 * panels, and panels that are not closable, stay when the close commands
 * run. A class that cannot be built is reported (getLastError) and nothing
 * is shown.
 */
@SuppressWarnings("serial")
public class ComponentArea extends JPanel implements IComponentManager {

	/** a shown panel */
	protected static class Hosted {
		final Component component;
		final String className;
		final String title;
		final String help;
		final boolean locked;
		JTabbedPane area = null;
		JFrame window = null;

		Hosted(Component component, String className, String title, String help, boolean locked) {
			this.component = component;
			this.className = className;
			this.title = title;
			this.help = help;
			this.locked = locked;
		}
	}

	protected final int layout;
	protected final int mode;
	protected final JTabbedPane first = new JTabbedPane(JTabbedPane.TOP, JTabbedPane.SCROLL_TAB_LAYOUT);
	protected final JTabbedPane second;
	protected final ArrayList<Hosted> hosted = new ArrayList<>();
	protected int nextFrameId = 1;
	protected String lastError = "";

	public ComponentArea() {
		this(SharedApplicationData.singleton().windowLayout(), SharedApplicationData.singleton().p);
	}

	public ComponentArea(int layout, int mode) {
		super(new BorderLayout());
		this.layout = layout == SharedApplicationData.y || layout == SharedApplicationData.z ? layout : SharedApplicationData.x;
		this.mode = mode;
		if (this.layout == SharedApplicationData.x) {
			second = null;
			add(first, BorderLayout.CENTER);
		} else {
			second = new JTabbedPane(JTabbedPane.TOP, JTabbedPane.SCROLL_TAB_LAYOUT);
			JSplitPane split = new JSplitPane(this.layout == SharedApplicationData.y ? JSplitPane.HORIZONTAL_SPLIT : JSplitPane.VERTICAL_SPLIT, first, second);
			split.setResizeWeight(0.5);
			split.setOneTouchExpandable(true);
			add(split, BorderLayout.CENTER);
		}
	}

	//==========================================================================
	// Showing
	//==========================================================================

	@Override
	public Object showComponent(String className, String title, String help, boolean newInstance) {
		return show(className, title, help, newInstance, mode == -1);
	}

	@Override
	public Object showAndLockComponent(String className, String title, String help) {
		for (Hosted h : hosted) {
			if (h.locked && h.className.equals(className)) {
				select(h);
				return h.component;
			}
		}
		return show(className, title, help, true, true);
	}

	protected Object show(String className, String title, String help, boolean newInstance, boolean locked) {
		try {
			if (!newInstance) {
				for (Hosted h : hosted) {
					if (h.className.equals(className)) {
						select(h);
						return h.component;
					}
				}
			}
			Component component = build(className);
			if (component == null) return null;
			Hosted h = new Hosted(component, className, tabTitle(component, className, title), help, locked);
			if (component instanceof ApplicationFrame2) ((ApplicationFrame2) component).setFrameId(nextFrameId++);
			hosted.add(h);
			boolean detach = mode == -2 && component instanceof ApplicationFrame2 && ((ApplicationFrame2) component).isDetachable()
					&& !GraphicsEnvironment.isHeadless() && isShowing();
			if (detach) openWindow(h);
			else addTab(h);
			lastError = "";
			return component;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			lastError = String.valueOf(e.getMessage());
			return null;
		}
	}

	/** the panel of the class, built with its no-argument constructor; null (and lastError) when it cannot be */
	protected Component build(String className) {
		try {
			Object object = Class.forName(className).getDeclaredConstructor().newInstance();
			if (object instanceof Component) return (Component) object;
			lastError = className + " is not a component";
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			lastError = className + ": " + e;
		} catch (LinkageError e) {
			ExceptionMonitor.add(new Exception(className + " cannot be loaded", e));
			lastError = className + ": " + e;
		}
		return null;
	}

	protected static String tabTitle(Component component, String className, String title) {
		if (title != null && !title.isEmpty()) return title;
		if (component instanceof ApplicationFrame2) {
			String own = ((ApplicationFrame2) component).getTitle();
			if (own != null && !own.isEmpty()) return own;
		}
		int dot = className.lastIndexOf('.');
		return dot >= 0 ? className.substring(dot + 1) : className;
	}

	protected void addTab(Hosted h) {
		JTabbedPane area = (second != null && !h.locked) ? second : first;
		h.area = area;
		area.addTab(h.title, h.component);
		int index = area.indexOfComponent(h.component);
		area.setToolTipTextAt(index, h.help == null || h.help.isEmpty() ? null : h.help);
		area.setTabComponentAt(index, tabHeader(h));
		area.setSelectedIndex(index);
	}

	// the tab's title with a close button for panels that may be closed
	protected JPanel tabHeader(Hosted h) {
		JPanel header = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 0));
		header.setOpaque(false);
		header.add(new JLabel(h.title));
		if (closable(h)) {
			JButton close = new JButton("x");
			close.setMargin(new Insets(0, 2, 0, 2));
			close.setBorderPainted(false);
			close.setContentAreaFilled(false);
			close.addActionListener(e -> close(h));
			header.add(close);
		}
		return header;
	}

	protected void openWindow(Hosted h) {
		JFrame window = new JFrame(h.title);
		window.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		window.getContentPane().add(h.component, BorderLayout.CENTER);
		window.setResizable(((ApplicationFrame2) h.component).allowsMaximize());
		window.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosed(WindowEvent e) {
				hosted.remove(h);
			}
		});
		h.window = window;
		window.pack();
		window.setLocationRelativeTo(this);
		window.setVisible(true);
	}

	protected void select(Hosted h) {
		if (h.window != null) h.window.toFront();
		else if (h.area != null) h.area.setSelectedComponent(h.component);
	}

	//==========================================================================
	// Closing
	//==========================================================================

	protected static boolean closable(Hosted h) {
		if (h.locked) return false;
		return !(h.component instanceof ApplicationFrame2) || ((ApplicationFrame2) h.component).isClosable();
	}

	protected void close(Hosted h) {
		if (!closable(h)) return;
		hosted.remove(h);
		if (h.window != null) h.window.dispose();
		if (h.area != null) h.area.remove(h.component);
	}

	protected Hosted selectedIn(JTabbedPane area) {
		if (area == null) return null;
		Component c = area.getSelectedComponent();
		for (Hosted h : hosted) if (h.component == c && h.area == area) return h;
		return null;
	}

	protected void closeAllIn(JTabbedPane area) {
		for (Hosted h : new ArrayList<>(hosted)) if (area == null || h.area == area) close(h);
	}

	/** the selected panel of the area last used (the last area when there are two) */
	@Override
	public void closeSelectedComponent() {
		Hosted h = selectedIn(second != null && second.getTabCount() > 0 ? second : first);
		if (h != null) close(h);
	}

	@Override
	public void closeAllComponents() { closeAllIn(null); }

	@Override
	public void closeLeftSelectedComponent() {
		Hosted h = selectedIn(first);
		if (h != null) close(h);
	}

	@Override
	public void closeRightSelectedComponent() {
		Hosted h = selectedIn(second != null ? second : first);
		if (h != null) close(h);
	}

	@Override
	public void closeAllLeftComponents() { closeAllIn(first); }

	@Override
	public void closeAllRightComponents() { closeAllIn(second != null ? second : first); }

	//==========================================================================
	// What is shown
	//==========================================================================

	public int getComponentCount(String className) {
		int n = 0;
		for (Hosted h : hosted) if (h.className.equals(className)) n++;
		return n;
	}

	/** the shown panels, first shown first */
	public List<Component> getHostedComponents() {
		ArrayList<Component> list = new ArrayList<>();
		for (Hosted h : hosted) list.add(h.component);
		return list;
	}

	/** the shown panels as layout entries (WindowLayoutSource) */
	public List<WindowLayoutSource.Entry> getLayoutEntries() {
		ArrayList<WindowLayoutSource.Entry> list = new ArrayList<>();
		for (Hosted h : hosted) list.add(new WindowLayoutSource.Entry(h.className, h.title, h.help));
		return list;
	}

	/** why the last panel could not be shown; empty when it was */
	public String getLastError() { return lastError; }
}
