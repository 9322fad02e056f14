package com.BrasaLin.Windows.Shared;

/** LayerSection under the name of the second window kit. */
@SuppressWarnings("serial")
public class InfoPanel extends LayerSection {
}
