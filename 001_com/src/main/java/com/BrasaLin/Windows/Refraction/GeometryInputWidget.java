package com.BrasaLin.Windows.Refraction;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * The name of a geometry (a folder under the geometry projects folder): an
 * editable list of the existing geometries, where a new name can be typed.
 * A name is valid when it has letters, digits or '_' only and does not start
 * with a digit. The listeners hear of every change. current is the input
 * made last (one exists from the start), whose valid name is the selection.
 */
@SuppressWarnings("serial")
public class GeometryInputWidget extends LinearLayoutWidget implements ActionListener, DocumentListener
{
	public enum InputType
	{
		Geometry
	}

	public static GeometryInputWidget current = new GeometryInputWidget(3, InputType.Geometry);

	public InputType inputType;

	protected final GenericObjectListener listeners = new GenericObjectListener();
	protected final JComboBox<String> nameCombo = new JComboBox<String>();
	protected final JLabel statusLabel = new JLabel(" ");

	public GeometryInputWidget(int gap, InputType type)
	{
		super(Direction.Vertical, gap, null);
		inputType = type;
		try {
			nameCombo.setEditable(true);
			for (String name : existingNames()) nameCombo.addItem(name);
			nameCombo.setSelectedItem("");
			nameCombo.addActionListener(this);
			((JTextField) nameCombo.getEditor().getEditorComponent()).getDocument().addDocumentListener(this);
			LinearLayoutWidget row = createHorizontal(gap, null, 0);
			row.addComponent(new JLabel("Geometry"), 0);
			row.addComponent(nameCombo, 10);
			addComponent(statusLabel, 0);
			refreshStatus();
			current = this;
		}
		catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/** the geometries in the geometry projects folder */
	public static ArrayList<String> existingNames()
	{
		ArrayList<String> names = Tools_FileSystem.subdirectories(SharedApplicationData.geometryProjectPath(), false);
		return names == null ? new ArrayList<String>() : names;
	}

	public GenericObjectListener getListeners() { return listeners; }

	/** the name as typed or chosen */
	public String getSelectedName()
	{
		Object item = nameCombo.getEditor().getItem();
		return item == null ? "" : item.toString().trim();
	}

	public void setSelectedName(String name) { nameCombo.setSelectedItem(name); }

	public boolean hasValidInput()
	{
		String name = getSelectedName();
		return name.length() > 0 && Tools_Strings.isAlphaNumeric(name, true, false) && !Tools_Strings.startsWithNumber(name);
	}

	/** the valid name, null when there is none */
	public String getSelection() { return hasValidInput() ? getSelectedName() : null; }

	/** an existing geometry of that name */
	public boolean exists() { return existingNames().contains(getSelectedName()); }

	protected void refreshStatus()
	{
		if (!hasValidInput()) statusLabel.setText("Letters, digits and _ only");
		else statusLabel.setText(exists() ? "Existing geometry" : "New geometry");
	}

	protected void changed()
	{
		try {
			current = this;
			refreshStatus();
			listeners.broadcast(this, getSelectedName());
		}
		catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) { changed(); }

	@Override
	public void insertUpdate(DocumentEvent e) { changed(); }

	@Override
	public void removeUpdate(DocumentEvent e) { changed(); }

	@Override
	public void changedUpdate(DocumentEvent e) { changed(); }
}
