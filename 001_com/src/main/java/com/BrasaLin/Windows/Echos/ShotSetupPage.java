/*
 * Edits the title and description of the shared EchoRecord: reload copies them into the two
 * fields, and applyToModel writes the edited text back.
 */
package com.BrasaLin.Windows.Echos;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import com.BrasaLin.Windows.Wizard.WizardPage;

/**
 * The title and description of an Echos report or import (the record's), to edit.
 */
@SuppressWarnings("serial")
public class ShotSetupPage extends JPanel implements WizardPage
{
	protected final EchoRecord record;
	protected final JTextField titleField = new JTextField();
	protected final JTextField descriptionField = new JTextField();

	public ShotSetupPage(EchoRecord record)
	{
		super(new BorderLayout());
		this.record = record;
		JPanel fields = new JPanel(new GridLayout(0, 2, 4, 4));
		fields.add(new JLabel("Title"));
		fields.add(titleField);
		fields.add(new JLabel("Description"));
		fields.add(descriptionField);
		add(fields, BorderLayout.NORTH);
	}

	@Override
	public void reload()
	{
		// Run reload before applyToModel, or the empty fields would blank the record's title and
		// description.
		titleField.setText(record.title);
		descriptionField.setText(record.description);
	}

	@Override
	public void applyToModel()
	{
		// Trimming keeps spaces typed around the text out of the record, so an entry of only
		// spaces is stored as an empty title.
		record.title = titleField.getText().trim();
		record.description = descriptionField.getText().trim();
	}
}
