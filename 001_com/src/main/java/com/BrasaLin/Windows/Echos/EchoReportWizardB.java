/*
 * Collects report settings through a series of wizard pages that share one EchoRecord, then
 * compiles two alternate reports from the data source's shot and receiver tables and shows their
 * counts in a message box. A constructor fills the record and builds the page list through
 * initialize, and runWizard must be called afterwards to show the dialog and compile. The receiver
 * report is compiled only if the shot report succeeded, and each failure is logged to
 * ExceptionMonitor before its message is shown.
 */
package com.BrasaLin.Windows.Echos;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Echos.EchoReportBuilder;
import com.BrasaLin.Echos.EchoReportResult;
import com.BrasaLin.Echos.EchoResponse;
import com.BrasaLin.Echos.EchosLibrary;
import com.BrasaLin.Windows.Wizard.WizardDialog;

import java.util.ArrayList;

import javax.swing.JOptionPane;

/**
 * Wizard that guides the user through the settings that are needed before compiling a report.
 * See also {@link com.BrasaLin.Windows.Echos.EchoReportWizardA}.
 */
public class EchoReportWizardB {
	/**
	 * The main report wizard dialog
	 */
	WizardDialog wizard;
	
	EchoPanel shotPanel;
	EchoPanel recPanel;
	ShotSetupPage setupPage;
	GeometryPage geometryPage;
	RatePage ratePage;
	ArrayList<WizardDialog.WizardPage> pages;
	/**
	 * Created in initialize and passed to every page and both panels; runWizard reads its notes,
	 * survey, surveyIndex, description and title after the dialog closes.
	 */
	EchoRecord config;
	EchoDataSource dataSource;
	/**
	 * Placed into two lines of the summary message after both reports compile.
	 */
	String label;
	
	/**
	 * Texts used by the wizard, decoded when the class is loaded
	 */
	private static final String[] texts;
	
	static {
		// Holds 29 texts; any slots the loop does not reach are filled with empty strings, so no
		// entry stays null.
		String[] decoded = new String[29];
		int count = 0;
		String encoded = "";
		int encodedLength = encoded.length();
		// Length of the first chunk; each later chunk's length is the char that directly follows
		// the previous chunk.
		char chunkLength = '\n';
		int key = 17;
		boolean secondBlock = false;
		int pos = -1;
		while(true) {
			pos++;
			if (pos + chunkLength > encoded.length()) { java.util.Arrays.fill(decoded, count, decoded.length, ""); break; }
			char[] chars = encoded.substring(pos, pos + chunkLength).toCharArray();
			for(int n = 0; n < chars.length; n++) {
				int mask;
				switch(n % 7) {
					case 0:
						mask = 42;
						break;
					case 1:
						mask = 73;
						break;
					case 2:
						mask = 44;
						break;
					case 3:
						mask = 72;
						break;
					case 4:
						mask = 30;
						break;
					case 5:
						mask = 9;
						break;
					default:
						mask = 72;
						break;
				}
				// Each char is XORed with the key combined with a mask that repeats every 7
				// positions; for example, position 8 uses the mask for 8 % 7 = 1.
				chars[n] = (char) (chars[n] ^ (key ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			// pos now points at the length char, and the pos++ at the top of the loop steps past
			// it before the next substring is taken.
			if((pos += chunkLength) < encodedLength) {
				chunkLength = encoded.charAt(pos);
				continue;
			}
			if(secondBlock)
				break;
			// the remaining texts come from a second block with its own key
			encoded = "";
			encodedLength = encoded.length();
			chunkLength = '\u0012';
			key = 1;
			secondBlock = true;
			// Set to -1 so that the increment at the top of the loop starts the second block at
			// index 0.
			pos = -1;
		}
		texts = decoded;
	}
	
	public EchoReportWizardB(String lbl, String description, String title, int survey, EchoDataSource source) {
		/**
		 * @param description brief records description
		 * @param title report title
		 * @param survey index of survey type
		 * @param source provides the shot and receiver tables
		 */
		try{
			
			label = lbl;
			
			// Passes empty notes and puts the rate page first in the wizard.
			initialize(true, "", description, title, survey, source);
		} catch(Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	public EchoReportWizardB(String lbl, String notes, String description, String title, int survey, EchoDataSource source) {
		/**
		 * @param description brief records description
		 * @param title report title
		 * @param survey index of survey type
		 * @param source provides the shot and receiver tables
		 */
		try{
			
			label = lbl;
			
			// Uses the caller's notes and leaves the rate page out of the page list.
			initialize(false, notes, description, title, survey, source);
		} catch(Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	void initialize(boolean include_file_page, String notes, String description, String title, int survey, EchoDataSource source) {
		// Exceptions are logged here rather than rethrown, so an Exception thrown during setup
		// never reaches the constructor's catch.
		try {
			
			dataSource = source;
			
			config = new EchoRecord();
			config.notes = notes;
			config.description = description;
			config.title = title;
			config.surveyIndex = survey;
			config.primaryResponse = EchoResponse.defaultPrimary();
			config.secondaryResponse = EchoResponse.defaultSecondary();
			
			setupPage = new ShotSetupPage(config);
			geometryPage = new GeometryPage(config);
			
			shotPanel = new EchoPanel(false, texts[11], texts[16], config, source, false);
			recPanel = new EchoPanel(false, texts[27], texts[18], config, source, false);	
	
			// The rate page is built even when it is not added to the page list.
			ratePage = new RatePage(config, source);
			
			pages = new ArrayList<WizardDialog.WizardPage>();
			// The list order is the dialog order: five pages with the rate page, four without it.
			if(include_file_page)
				pages.add(new WizardDialog.WizardPage(ratePage, texts[25], texts[22]));
			pages.add(new WizardDialog.WizardPage(setupPage, texts[17], texts[20]));
			pages.add(new WizardDialog.WizardPage(geometryPage, texts[1], texts[4]));
			pages.add(new WizardDialog.WizardPage(shotPanel, texts[0], texts[26]));
			pages.add(new WizardDialog.WizardPage(recPanel, texts[7], texts[5]));
		} catch(Exception e) {
			ExceptionMonitor.add(e);
		}			
	}
	
	/**
	 * run the wizard, and on completion compile the report
	 * @return false if the users cancels the wizard
	 */
	public boolean runWizard() {
		try {
			wizard = new WizardDialog(pages, texts[13], 800, 700);
			wizard.showDialog();
			// completed is false when the user cancelled, and the method then returns false
			// without compiling anything.
			if(wizard.completed) {
				boolean shot_failure = false, rec_failure = false;
				EchoReportResult shot_result = null, rec_result = null;
				Exception shot_exception = null, rec_exception = null;
				EchoResponse primary = shotPanel.getResponse();
				EchoResponse secondary = recPanel.getResponse();
	
				Table_Abstract shots = dataSource.getShotTable();
				Table_Abstract statics = dataSource.getRecTable();
				// The same record index selects both the shot rows and the receiver rows.
				int record_index = dataSource.getRecordIndex(config.notes);
				Table_Abstract shot_rows = dataSource.getShotRecords(record_index);
				Table_Abstract depth_rows = dataSource.getRecRecords(record_index);
				
				if(config.survey == null) {
					// The outer handler catches this, so the method logs it and returns false even
					// though the wizard completed.
					throw new Exception(texts[6]);
				}
				String survey = EchosLibrary.findLineValue(config.surveyIndex, config.survey);
	
				try {
					shot_result = EchoReportBuilder.compileAlternateReport(shots, shot_rows, primary, config.description, survey, config.title);
				} catch(Exception e) {
					ExceptionMonitor.add(e);
					shot_failure = true;
					shot_exception = e;
				}
	
				try {
					// Skipped after a shot failure, so rec_failure can only become true when the
					// shot report succeeded.
					if(!shot_failure)
						rec_result = EchoReportBuilder.compileAlternateReport(statics, depth_rows, secondary, config.description, survey, config.title);
				} catch(Exception e) {
					ExceptionMonitor.add(e);
					rec_failure = true;
					rec_exception = e;
				}
	
				// The heading text is followed by eight count lines, four for each report; for
				// example, a shot totalCount of 120 adds texts[24], then 120, then a newline.
				if(!shot_failure && !rec_failure) {
					StringBuilder message = new StringBuilder();
					message.append(texts[15]);
					message.append(texts[24] + Integer.toString(shot_result.totalCount) + "\n");
					message.append(texts[8] + label + texts[14] + Integer.toString(shot_result.labelCount) + "\n");
					message.append(texts[21] + Integer.toString(shot_result.updatedCount) + "\n");
					message.append(texts[12] + Integer.toString(shot_result.skippedCount) + "\n");
					message.append(texts[28] + Integer.toString(rec_result.totalCount) + "\n");
					message.append(texts[2] + label + texts[23] + Integer.toString(rec_result.labelCount) + "\n");
					message.append(texts[19] + Integer.toString(rec_result.updatedCount) + "\n");
					message.append(texts[10] + Integer.toString(rec_result.skippedCount) + "\n");
					JOptionPane.showMessageDialog(null, message.toString());
				} else if(shot_failure) {
					StringBuilder message = new StringBuilder();
					message.append(texts[3]);
					message.append(shot_exception.getMessage());
					JOptionPane.showMessageDialog(null, message.toString());								
				} else if(rec_failure) {
					StringBuilder message = new StringBuilder();
					message.append(texts[9]);
					message.append(rec_exception.getMessage());
					JOptionPane.showMessageDialog(null, message.toString());								
				}
				// Returns true for every completed run that reached compiling, whether or not the
				// compiles succeeded.
				return true;
			} else return false;
		} catch(Exception e) {
			ExceptionMonitor.add(e);
		}
	
		// Reached only when an exception escaped the steps above.
		return false;							
	}
}
