package com.BrasaLin.Windows.Shared;

import com.BrasaLin.Tools.ResourceLocator;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.ref.WeakReference;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * A button that offers a list of pick actions in a pop-up menu; the one
 * chosen goes to the listener (onPickSelected).
 */
@SuppressWarnings("serial")
public class PickSelector extends JButton implements ActionListener {

	public interface PickSelectorListener {

		/** an item was chosen */
		default void onPickSelected(PickSelector selector, String item) { onSelectionChanged(selector, item); }

		default void onSelectionChanged(PickSelector selector, String item) {
		}
	}

	protected final JPopupMenu menu = new JPopupMenu();
	protected final WeakReference<PickSelectorListener> listener;

	/** iconName: an icon resource (null for none); the title is the button's text */
	public PickSelector(String iconName, String title, PickSelectorListener listener) {
		super(title);
		this.listener = new WeakReference<>(listener);
		try {
			URL url = ResourceLocator.getResourceUrl(iconName);
			if (url != null) setIcon(new ImageIcon(url));
			addActionListener(this);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public void addItem(String item) {
		JMenuItem menuItem = new JMenuItem(item);
		menuItem.addActionListener(event -> choose(item));
		menu.add(menuItem);
	}

	protected void choose(String item) {
		try {
			PickSelectorListener l = listener.get();
			if (l != null) l.onPickSelected(this, item);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == this) menu.show(this, 0, getHeight());
	}
}
