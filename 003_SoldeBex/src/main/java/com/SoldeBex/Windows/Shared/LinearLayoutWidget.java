package com.SoldeBex.Windows.Shared;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * A panel that lays its children out in one row (Horizontal) or one column
 * (Vertical), with a gap in pixels between them and an optional titled border.
 * <p>
 * Each child is added with a weight: 0 keeps the child at its preferred size
 * along the direction of the layout, a larger weight gives it that share of the
 * room left over. Across the direction every child fills the panel.
 */
@SuppressWarnings("serial")
public class LinearLayoutWidget extends JPanel
{
	public enum Direction
	{
		Horizontal,
		Vertical
	}

	/** smallest space between a label and its field in the sub rows made here */
	protected static final int PAIR_GAP = 3;

	protected final Direction direction;
	protected final int gap;
	protected int nextIndex = 0;

	/**
	 * @param direction row (Horizontal) or column (Vertical)
	 * @param gap       pixels between two children
	 * @param title     title of the border drawn around the panel; null for no border
	 */
	public LinearLayoutWidget(Direction direction, int gap, String title)
	{
		super(new GridBagLayout());
		this.direction = (direction == null) ? Direction.Vertical : direction;
		this.gap = Math.max(0, gap);
		if (title != null)
		{
			setBorder(BorderFactory.createTitledBorder(title));
		}
	}

	public static LinearLayoutWidget vert(int gap, String title)
	{
		return new LinearLayoutWidget(Direction.Vertical, gap, title);
	}

	public static LinearLayoutWidget horz(int gap, String title)
	{
		return new LinearLayoutWidget(Direction.Horizontal, gap, title);
	}

	//--------------------------------------------------------------------------
	// adding children
	//--------------------------------------------------------------------------

	/**
	 * Adds a child after the ones already there.
	 * @param weight 0 for the preferred size, more for a share of the spare room
	 */
	public void addComponent(Component component, int weight)
	{
		add(component, nextConstraints(weight));
	}

	/** Adds an empty child that takes the given share of the spare room. */
	public void addStretch(int weight)
	{
		addComponent(Box.createGlue(), Math.max(0, weight));
	}

	/** Adds a fixed empty space of the given size along the direction of the layout. */
	public JLabel createGapLabel(int size)
	{
		JLabel label = new JLabel();
		Dimension d = (direction == Direction.Vertical) ? new Dimension(1, size) : new Dimension(size, 1);
		label.setPreferredSize(d);
		label.setMinimumSize(d);
		addComponent(label, 0);
		return label;
	}

	/**
	 * Adds a label.
	 * @param alignment horizontal alignment of the text (SwingConstants.LEFT, CENTER ...)
	 */
	public JLabel createLabel(String text, int alignment, int weight)
	{
		JLabel label = new JLabel(text, alignment);
		addComponent(label, weight);
		return label;
	}

	/** Adds a button that reports to the given listener (which may be null). */
	public JButton createButton(String text, ActionListener listener, int weight)
	{
		JButton button = new JButton(text);
		if (listener != null)
		{
			button.addActionListener(listener);
		}
		addComponent(button, weight);
		return button;
	}

	/** Adds a row holding a label and a text field; the field reports to the listener (may be null). */
	public JTextField createSubTextField(String label, String value, ActionListener listener)
	{
		JTextField field = new JTextField(value);
		if (listener != null)
		{
			field.addActionListener(listener);
		}
		addHorzPair(new JLabel(label), 0, field, 10);
		return field;
	}

	/** Adds a row holding a label and an empty combo box; the box reports to the listener (may be null). */
	public JComboBox<String> createSubComboBox(String label, ItemListener listener)
	{
		JComboBox<String> combo = new JComboBox<String>();
		if (listener != null)
		{
			combo.addItemListener(listener);
		}
		addHorzPair(new JLabel(label), 0, combo, 10);
		return combo;
	}

	/** Adds a row holding two children with their own weights. */
	public void addHorzPair(Component first, int firstWeight, Component second, int secondWeight)
	{
		LinearLayoutWidget row = createHorizontal(Math.max(gap, PAIR_GAP), null, 0);
		row.addComponent(first, firstWeight);
		row.addComponent(second, secondWeight);
	}

	//--------------------------------------------------------------------------
	// nested layouts
	//--------------------------------------------------------------------------

	public LinearLayoutWidget createLinearLayoutWidget(Direction childDirection, int childGap, String title, int weight)
	{
		LinearLayoutWidget child = new LinearLayoutWidget(childDirection, childGap, title);
		addComponent(child, weight);
		return child;
	}

	public LinearLayoutWidget createVertical(int childGap, String title, int weight)
	{
		return createLinearLayoutWidget(Direction.Vertical, childGap, title, weight);
	}

	public LinearLayoutWidget createHorizontal(int childGap, String title, int weight)
	{
		return createLinearLayoutWidget(Direction.Horizontal, childGap, title, weight);
	}

	public GridLayoutWidget createGridLayoutWidget(int childGap, String title, int weight)
	{
		GridLayoutWidget child = new GridLayoutWidget(childGap, title);
		addComponent(child, weight);
		return child;
	}

	public GridLayoutWidget createGridLayoutWidget(int childGap, int weight)
	{
		return createGridLayoutWidget(childGap, null, weight);
	}

	//--------------------------------------------------------------------------
	// Swing
	//--------------------------------------------------------------------------

	/** Enables or disables this panel and everything inside it. */
	@Override
	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);
		for (Component child : getComponents())
		{
			setEnabledTree(child, enabled);
		}
	}

	protected static void setEnabledTree(Component component, boolean enabled)
	{
		// a nested layout widget passes the call on by itself
		component.setEnabled(enabled);
		if (component instanceof LinearLayoutWidget)
		{
			return;
		}
		if (component instanceof Container)
		{
			for (Component child : ((Container) component).getComponents())
			{
				setEnabledTree(child, enabled);
			}
		}
	}

	/** A plain add(Component) places the child after the others with weight 0. */
	@Override
	protected void addImpl(Component component, Object constraints, int index)
	{
		if (!(constraints instanceof GridBagConstraints))
		{
			constraints = nextConstraints(0);
		}
		super.addImpl(component, constraints, index);
	}

	protected GridBagConstraints nextConstraints(double weight)
	{
		if (getComponentCount() == 0)
		{
			nextIndex = 0;
		}
		boolean first = (nextIndex == 0);
		double w = Math.max(0.0, weight);

		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.FIRST_LINE_START;
		if (direction == Direction.Vertical)
		{
			c.gridx = 0;
			c.gridy = nextIndex;
			c.weightx = 1.0;
			c.weighty = w;
			c.fill = (w > 0.0) ? GridBagConstraints.BOTH : GridBagConstraints.HORIZONTAL;
			c.insets = new Insets(first ? 0 : gap, 0, 0, 0);
		}
		else
		{
			c.gridx = nextIndex;
			c.gridy = 0;
			c.weightx = w;
			c.weighty = 1.0;
			c.fill = (w > 0.0) ? GridBagConstraints.BOTH : GridBagConstraints.VERTICAL;
			c.insets = new Insets(0, first ? 0 : gap, 0, 0);
		}
		nextIndex++;
		return c;
	}
}
