package com.BrasaLin.Windows.Shared;

import com.BrasaLin.Tools.ButtonFactory;
import com.BrasaLin.Tools.LayerType;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.Component;

import javax.swing.JTabbedPane;

/** The tool panels of a view as tabs, each with the icon of its kind. */
@SuppressWarnings("serial")
public class PanelSet extends JTabbedPane {

	public PanelSet() {
		super(JTabbedPane.TOP, JTabbedPane.SCROLL_TAB_LAYOUT);
	}

	public void addPanel(LayerType type, Component panel, String title) {
		try {
			if (panel == null) return;
			addTab(title, ButtonFactory.createIcon(type), panel, title);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
}
