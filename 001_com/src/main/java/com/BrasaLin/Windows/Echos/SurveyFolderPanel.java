package com.BrasaLin.Windows.Echos;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import com.BrasaLin.Echos.EchosLibrary;
import com.BrasaLin.Echos.XtParadigmSurvey;
import com.BrasaLin.Windows.Wizard.WizardPage;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Chooser;

/**
 * A wizard page that chooses the folder of an Echos survey: the folder, a browse button, and what
 * the survey holds (or why it does not open). The page may be left when the survey opens.
 * The pages that choose a survey (RatePage, FilePage, FileSelectPage, ResultPage) extend it.
 */
@SuppressWarnings("serial")
abstract class SurveyFolderPanel extends JPanel implements WizardPage
{
	protected final JTextField folderField = new JTextField();
	protected final JLabel statusLabel = new JLabel(" ");
	protected final JPanel fields = new JPanel(new GridLayout(0, 1, 4, 4));
	protected final GenericObjectListener listener = new GenericObjectListener();
	protected XtParadigmSurvey survey = null;

	protected SurveyFolderPanel(String title, String folder)
	{
		super(new BorderLayout(8, 8));
		JButton browse = new JButton("Browse...");
		browse.addActionListener(e -> {
			String chosen = Tools_Chooser.getDirectory(title);
			if (chosen != null && !chosen.isEmpty()) folderField.setText(chosen);
		});
		JPanel row = new JPanel(new BorderLayout(4, 4));
		row.add(new JLabel("Echos survey folder"), BorderLayout.WEST);
		row.add(folderField, BorderLayout.CENTER);
		row.add(browse, BorderLayout.EAST);
		fields.add(new JLabel(title == null ? "" : title));
		fields.add(row);
		fields.add(statusLabel);
		add(fields, BorderLayout.NORTH);
		folderField.setText(folder == null ? "" : folder);
		folderField.getDocument().addDocumentListener(new DocumentListener() {
			public void insertUpdate(DocumentEvent e) { changed(); }
			public void removeUpdate(DocumentEvent e) { changed(); }
			public void changedUpdate(DocumentEvent e) { changed(); }
		});
	}

	/** opens the survey whose folder is given; null when there is none */
	static XtParadigmSurvey openSurvey(String folder)
	{
		if (folder == null || folder.trim().isEmpty()) return null;
		try {
			File f = new File(folder.trim()).getAbsoluteFile();
			XtParadigmSurvey s = EchosLibrary.openSurvey(f.getParent() + File.separator, f.getName(), 0);
			return s.getStatus() ? s : null;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			return null;
		}
	}

	public String getFolder() { return folderField.getText().trim(); }

	private void changed()
	{
		survey = null;
		listener.broadcast(this, null);
	}

	@Override
	public void refreshState()
	{
		if (survey == null) survey = openSurvey(getFolder());
		statusLabel.setText(survey == null ? "No Echos survey in this folder"
				: survey.getLineCount() + " lines, " + survey.getFileRecList().size() + " file records" + describe());
	}

	/** more to show after the survey's counts */
	protected String describe() { return ""; }

	@Override
	public boolean canProceed()
	{
		refreshState();
		return survey != null;
	}

	@Override
	public GenericObjectListener getObjectListener() { return listener; }
}
