package com.BrasaLin.Windows.Shared;

import com.BrasaLin.Tools.LayerType;

import java.awt.Component;

/** PanelSet under the names of the second window kit. */
@SuppressWarnings("serial")
public class TabbedWidget extends PanelSet {

	public void addTool(LayerType type, Component panel, String title) { addPanel(type, panel, title); }

	public void addTab(LayerType type, Component panel, String title) { addPanel(type, panel, title); }
}
