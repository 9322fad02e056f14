/*
 * Puts a component in a frame of its own, the no-argument constructor wrapping a new
 * GeometryWidget titled "Geometry". Closing only hides the frame, so open can show the same frame
 * and widget again and bring it to the front.
 */
package com.BrasaLin.Windows.Refraction;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JFrame;
import javax.swing.WindowConstants;

/**
 * A window of its own for the project's geometry table (GeometryWidget);
 * open shows it (again) in front.
 */
@SuppressWarnings("serial")
public class GeometryFrame extends JFrame
{
	protected final Component widget;

	public GeometryFrame()
	{
		this(new GeometryWidget(), "Geometry");
	}

	protected GeometryFrame(Component widget, String title)
	{
		super(title);
		this.widget = widget;
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(widget, BorderLayout.CENTER);
		setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
		setSize(800, 500);
		setLocationRelativeTo(null);
	}

	public Component getWidget() { return widget; }

	public void open()
	{
		try {
			setVisible(true);
			toFront();
		}
		catch (Exception e) {
			// Failures to show the frame go to ExceptionMonitor instead of the caller.
			ExceptionMonitor.add(e);
		}
	}
}
