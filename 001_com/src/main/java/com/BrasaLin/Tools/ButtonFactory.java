package com.BrasaLin.Tools;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JButton;

/** Small icon buttons for the tool panels, one drawn icon per LayerType. */
public class ButtonFactory {

	/** the icon of a kind of tool, 16 x 16 */
	public static Icon createIcon(LayerType type) {
		return new Icon() {
			@Override
			public int getIconWidth() { return 16; }

			@Override
			public int getIconHeight() { return 16; }

			@Override
			public void paintIcon(Component c, Graphics graphics, int x, int y) {
				Graphics2D g = (Graphics2D) graphics.create();
				g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
				g.translate(x, y);
				switch (type == null ? LayerType.Basemap : type) {
					case Color:
						g.setColor(Color.RED);
						g.fillRect(1, 1, 7, 7);
						g.setColor(Color.GREEN.darker());
						g.fillRect(8, 1, 7, 7);
						g.setColor(Color.BLUE);
						g.fillRect(1, 8, 7, 7);
						g.setColor(Color.ORANGE);
						g.fillRect(8, 8, 7, 7);
						g.setColor(Color.DARK_GRAY);
						g.drawRect(1, 1, 14, 14);
						break;
					case Sequence:
						g.setColor(Color.DARK_GRAY);
						for (int i = 0; i < 3; i++) g.fillRect(2, 2 + 5 * i, 12, 3);
						break;
					case Wiggle:
						g.setColor(Color.BLACK);
						g.setStroke(new BasicStroke(1.2f));
						for (int t = 0; t < 3; t++) {
							int cx = 3 + 5 * t;
							for (int i = 0; i < 14; i++) g.drawLine(cx + (int) Math.round(2 * Math.sin(i * 0.9 + t)), 1 + i, cx + (int) Math.round(2 * Math.sin((i + 1) * 0.9 + t)), 2 + i);
						}
						break;
					default:
						g.setColor(new Color(200, 230, 200));
						g.fillRect(1, 1, 14, 14);
						g.setColor(Color.BLUE);
						g.fillOval(4, 4, 3, 3);
						g.fillOval(9, 9, 3, 3);
						g.setColor(Color.RED);
						g.fillOval(10, 3, 3, 3);
						g.setColor(Color.DARK_GRAY);
						g.drawRect(1, 1, 14, 14);
						break;
				}
				g.dispose();
			}
		};
	}

	/** a button with the type's icon and a tool tip, added to the layout */
	public static JButton addButton(LinearLayoutWidget layout, LayerType type, String toolTip, ActionListener listener) {
		try {
			JButton button = new JButton(createIcon(type));
			button.setMargin(new Insets(1, 1, 1, 1));
			button.setToolTipText(toolTip);
			if (listener != null) button.addActionListener(listener);
			if (layout != null) layout.addComponent(button, 0);
			return button;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			return null;
		}
	}
}
