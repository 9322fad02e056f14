package com.BrasaLin.Windows.Stack;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Stack.StackManager;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.Objects;

import javax.swing.JComboBox;
import javax.swing.JPanel;

/**
 * Chooses the layer of the stacking view's map among the keys of the
 * project's stack manager (the layer of loaded files, then the built
 * sections). A choice is told to the listener given
 * (handleGenericObjectListener(chooser, key)); the list follows the sections
 * loaded or changed.
 */
@SuppressWarnings("serial")
public class StackLayerChooser extends JPanel implements ActionListener, StackManager.Listener {

	protected final JComboBox<String> keyCombo = new JComboBox<String>();
	protected final GenericObjectListener.Listener listener;
	protected boolean filling = false;

	public StackLayerChooser(GenericObjectListener.Listener listener) {
		super(new BorderLayout());
		this.listener = listener;
		try {
			add(keyCombo, BorderLayout.CENTER);
			fill();
			keyCombo.addActionListener(this);
			RefractionSession.getInstance().getStackManager().addListener(this);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/** the key chosen; null when there is none */
	public String getSelectedKey() {
		return (String) keyCombo.getSelectedItem();
	}

	// the keys of the manager, keeping the one chosen when it is still there
	protected void fill() {
		String chosen = getSelectedKey();
		filling = true;
		try {
			List<String> keys = RefractionSession.getInstance().getStackManager().keys();
			keyCombo.removeAllItems();
			for (String key : keys) keyCombo.addItem(key);
			if (chosen != null && keys.contains(chosen)) keyCombo.setSelectedItem(chosen);
		} finally {
			filling = false;
		}
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		try {
			if (filling || listener == null) return;
			listener.handleGenericObjectListener(this, getSelectedKey());
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void onStackEvent(String key, StackManager.Event event) {
		try {
			String before = getSelectedKey();
			fill();
			if (listener != null && !Objects.equals(before, getSelectedKey())) listener.handleGenericObjectListener(this, getSelectedKey());
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
}
