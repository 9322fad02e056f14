package com.SoldeBex.Windows.Parameter;

import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JTextField;

import com.SoldeBex.Windows.Shared.GridLayoutWidget;

/**
 * One titled section of a ParameterManager: rows of a label and a text field,
 * each row found again by its key.
 */
@SuppressWarnings("serial")
public class Parameter_Grid extends GridLayoutWidget
{
	protected final String section;
	protected final ActionListener fieldListener;
	protected final ArrayList<String> keys = new ArrayList<String>();
	protected final ArrayList<JTextField> fields = new ArrayList<JTextField>();

	/**
	 * @param section       name the manager finds this grid by
	 * @param title         title of the border
	 * @param fieldListener told when Enter is pressed in a field (may be null)
	 */
	protected Parameter_Grid(String section, String title, ActionListener fieldListener)
	{
		super(3, title);
		this.section = section;
		this.fieldListener = fieldListener;
	}

	/**
	 * Adds a row.
	 * @param key   name the value is read back by (ParameterManager.getGridDouble)
	 * @param label text shown in front of the field
	 * @param value first text of the field
	 */
	public void addRow(String key, String label, String value)
	{
		JTextField field = new JTextField(value);
		if (fieldListener != null)
		{
			field.addActionListener(fieldListener);
		}
		int row = fields.size();
		addComponent(new JLabel(label), row, 0);
		addComponent(field, row, 1);
		keys.add(key);
		fields.add(field);
	}

	public String getSection()
	{
		return section;
	}

	/** @return the field of the first row with this key, or null */
	protected JTextField field(String key)
	{
		int index = keys.indexOf(key);
		return (index < 0) ? null : fields.get(index);
	}
}
