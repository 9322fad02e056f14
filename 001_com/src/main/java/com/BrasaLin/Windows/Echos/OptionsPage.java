package com.BrasaLin.Windows.Echos;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import com.BrasaLin.Windows.Wizard.WizardPage;

/**
 * The names of a table import or results update, to edit: the section the import goes to, the
 * geometry the results go to, and the station table column the results take and the geometry
 * column they go to.
 */
@SuppressWarnings("serial")
public class OptionsPage extends JPanel implements WizardPage
{
	protected final ImportSettings settings;
	protected final JTextField sectionField = new JTextField();
	protected final JTextField geometryField = new JTextField();
	protected final JTextField sourceField = new JTextField();
	protected final JTextField targetField = new JTextField();

	public OptionsPage(ImportSettings settings)
	{
		super(new BorderLayout());
		this.settings = settings;
		JPanel fields = new JPanel(new GridLayout(0, 2, 4, 4));
		fields.add(new JLabel("Section"));
		fields.add(sectionField);
		fields.add(new JLabel("Geometry"));
		fields.add(geometryField);
		fields.add(new JLabel("Station column"));
		fields.add(sourceField);
		fields.add(new JLabel("Geometry column"));
		fields.add(targetField);
		add(fields, BorderLayout.NORTH);
	}

	@Override
	public void reload()
	{
		sectionField.setText(settings.fileName);
		geometryField.setText(settings.geometryName);
		sourceField.setText(settings.sourceColumn);
		targetField.setText(settings.targetColumn);
	}

	@Override
	public void applyToModel()
	{
		settings.fileName = sectionField.getText().trim();
		settings.geometryName = geometryField.getText().trim();
		settings.sourceColumn = sourceField.getText().trim();
		settings.targetColumn = targetField.getText().trim();
	}
}
