package com.SoldeBex.Windows.Shared;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/**
 * A panel that places its children in cells given by row and column, e.g. rows
 * of a label and its field, with a gap in pixels between the cells and an
 * optional titled border.
 * <p>
 * Cells are addressed row first; weights are given vertical first
 * (weightY, weightX) and spans as (rows, columns). A column with a larger
 * horizontal weight gets a larger share of the spare width.
 */
@SuppressWarnings("serial")
public class GridLayoutWidget extends JPanel
{
	/** smallest horizontal space between two columns */
	protected static final int COLUMN_GAP = 3;

	protected final int gap;

	public GridLayoutWidget(int gap)
	{
		this(gap, null);
	}

	/**
	 * @param gap   pixels between two cells
	 * @param title title of the border drawn around the grid; null for no border
	 */
	public GridLayoutWidget(int gap, String title)
	{
		super(new GridBagLayout());
		this.gap = Math.max(0, gap);
		if (title != null)
		{
			setBorder(BorderFactory.createTitledBorder(title));
		}
	}

	//--------------------------------------------------------------------------
	// cells
	//--------------------------------------------------------------------------

	/** Adds a child to a cell; column 0 keeps its preferred width, other columns share the spare width. */
	public void addComponent(Component component, int row, int column)
	{
		addComponent(component, row, column, 0.0, defaultWeightX(column), 1, 1);
	}

	public void addComponent(Component component, int row, int column, double weightY, double weightX)
	{
		addComponent(component, row, column, weightY, weightX, 1, 1);
	}

	public void addComponent(Component component, int row, int column, double weightY, double weightX, int rowSpan, int columnSpan)
	{
		GridBagConstraints c = new GridBagConstraints();
		c.gridy = Math.max(0, row);
		c.gridx = Math.max(0, column);
		c.weighty = Math.max(0.0, weightY);
		c.weightx = Math.max(0.0, weightX);
		c.gridheight = Math.max(1, rowSpan);
		c.gridwidth = Math.max(1, columnSpan);
		c.anchor = GridBagConstraints.LINE_START;
		c.fill = (component instanceof JScrollPane) ? GridBagConstraints.BOTH : GridBagConstraints.HORIZONTAL;
		c.insets = new Insets(c.gridy > 0 ? gap : 0, c.gridx > 0 ? Math.max(gap, COLUMN_GAP) : 0, 0, 0);
		add(component, c);
	}

	/** Puts the children in one row, one per column from column 0 on, with the default weights. */
	public void addSimple(int row, Component... components)
	{
		for (int column = 0; column < components.length; column++)
		{
			if (components[column] != null)
			{
				addComponent(components[column], row, column);
			}
		}
	}

	/** Puts three children in one row with the given horizontal weights. */
	public void addSimple(int row, Component first, Component second, Component third, int firstWeight, int secondWeight, int thirdWeight)
	{
		addWeighted(row, new Component[] { first, second, third }, new int[] { firstWeight, secondWeight, thirdWeight });
	}

	/** Puts five children in one row with the given horizontal weights. */
	public void addSimple(int row, Component first, Component second, Component third, Component fourth, Component fifth,
			int firstWeight, int secondWeight, int thirdWeight, int fourthWeight, int fifthWeight)
	{
		addWeighted(row, new Component[] { first, second, third, fourth, fifth },
				new int[] { firstWeight, secondWeight, thirdWeight, fourthWeight, fifthWeight });
	}

	protected void addWeighted(int row, Component[] components, int[] weights)
	{
		for (int column = 0; column < components.length; column++)
		{
			if (components[column] != null)
			{
				addComponent(components[column], row, column, 0.0, weights[column]);
			}
		}
	}

	//--------------------------------------------------------------------------
	// widgets made in a cell
	//--------------------------------------------------------------------------

	public JButton createButton(String text, ActionListener listener, int row, int column)
	{
		JButton button = new JButton(text);
		if (listener != null)
		{
			button.addActionListener(listener);
		}
		addComponent(button, row, column);
		return button;
	}

	public JLabel createLabel(String text, int row, int column)
	{
		JLabel label = new JLabel(text);
		addComponent(label, row, column);
		return label;
	}

	public JTextField createTextField(String text, int row, int column, double weightY, double weightX, int rowSpan, int columnSpan)
	{
		JTextField field = new JTextField(text);
		addComponent(field, row, column, weightY, weightX, rowSpan, columnSpan);
		return field;
	}

	protected static double defaultWeightX(int column)
	{
		return (column == 0) ? 0.0 : 1.0;
	}
}
