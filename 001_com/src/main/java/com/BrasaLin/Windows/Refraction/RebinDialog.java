package com.BrasaLin.Windows.Refraction;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.BorderLayout;
import java.awt.Frame;

import javax.swing.JDialog;
import javax.swing.WindowConstants;

/**
 * The window of the rebinning step (RebinPanel) opened from the main window:
 * the grid is dragged on the map and Rebin gives the traces their bins; the
 * window closes when the rebinning is done.
 */
@SuppressWarnings("serial")
public class RebinDialog extends JDialog implements RebinPanel.NavigationListener
{
	protected RebinPanel panel;

	public RebinDialog(Frame owner)
	{
		super(owner, "Rebin", false);
		try {
			panel = new RebinPanel(false, this, false);
			getContentPane().setLayout(new BorderLayout());
			getContentPane().add(panel, BorderLayout.CENTER);
			setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
			setSize(800, 650);
			setLocationRelativeTo(owner);
		}
		catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public RebinPanel getPanel() { return panel; }

	@Override
	public void onBackRequested(RebinPanel source) { dispose(); }

	@Override
	public void onRebinFinished(RebinPanel source) { dispose(); }
}
