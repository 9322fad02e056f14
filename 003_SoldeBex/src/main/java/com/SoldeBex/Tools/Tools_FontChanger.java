package com.SoldeBex.Tools;

import java.awt.Component;
import java.awt.Container;
import java.awt.Font;

import javax.swing.JComponent;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.TitledBorder;

/**
 * Makes fonts of widgets larger or smaller.
 */
public class Tools_FontChanger
{
	/** Changes the font size of one widget by delta points. */
	public static void changeSizeOfFont(Component component, int delta)
	{
		changeSizeOfFont(component, delta, null, false, false);
	}

	/**
	 * @param delta     points to add to the font size (negative: smaller)
	 * @param fontName  new font family; null keeps the family
	 * @param recursive true: all widgets inside too
	 */
	public static void changeSizeOfFont(Component component, int delta, String fontName, boolean recursive)
	{
		changeSizeOfFont(component, delta, fontName, recursive, false);
	}

	/**
	 * @param borders true: the titles of titled borders change as well
	 */
	public static void changeSizeOfFont(Component component, int delta, String fontName, boolean recursive, boolean borders)
	{
		if (component == null)
		{
			return;
		}
		Font font = component.getFont();
		if (font != null)
		{
			component.setFont(changed(font, delta, fontName));
		}
		if (borders && component instanceof JComponent)
		{
			changeBorder(((JComponent) component).getBorder(), component, delta, fontName);
		}
		if (recursive && component instanceof Container)
		{
			for (Component child : ((Container) component).getComponents())
			{
				changeSizeOfFont(child, delta, fontName, true, borders);
			}
		}
	}

	protected static void changeBorder(Border border, Component component, int delta, String fontName)
	{
		if (border instanceof TitledBorder)
		{
			TitledBorder titled = (TitledBorder) border;
			Font font = titled.getTitleFont();
			if (font == null)
			{
				font = component.getFont();
			}
			if (font != null)
			{
				titled.setTitleFont(changed(font, delta, fontName));
			}
		}
		else if (border instanceof CompoundBorder)
		{
			changeBorder(((CompoundBorder) border).getOutsideBorder(), component, delta, fontName);
			changeBorder(((CompoundBorder) border).getInsideBorder(), component, delta, fontName);
		}
	}

	protected static Font changed(Font font, int delta, String fontName)
	{
		float size = Math.max(1.0f, font.getSize2D() + delta);
		if (fontName != null && !fontName.isEmpty())
		{
			return new Font(fontName, font.getStyle(), Math.round(size));
		}
		return font.deriveFont(size);
	}
}
