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
 * See also {@link com.BrasaLin.Windows.Echos.EchoReportWizardB}.
 */
public class EchoReportWizardA {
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
	EchoRecord config;
	EchoDataSource dataSource;
	String label;
	
	/**
	 * Texts used by the wizard, decoded when the class is loaded
	 */
	private static final String[] texts;
	
	static {
		String[] decoded = new String[29];
		int count = 0;
		String encoded = "";
		int encodedLength = encoded.length();
		char chunkLength = '\u000f';
		int key = 44;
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
						mask = 6;
						break;
					case 1:
						mask = 20;
						break;
					case 2:
						mask = 90;
						break;
					case 3:
						mask = 126;
						break;
					case 4:
						mask = 60;
						break;
					case 5:
						mask = 97;
						break;
					default:
						mask = 19;
						break;
				}
				chars[n] = (char) (chars[n] ^ (key ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			if((pos += chunkLength) < encodedLength) {
				chunkLength = encoded.charAt(pos);
				continue;
			}
			if(secondBlock)
				break;
			// the remaining texts come from a second block with its own key
			encoded = "";
			encodedLength = encoded.length();
			chunkLength = '\n';
			key = 72;
			secondBlock = true;
			pos = -1;
		}
		texts = decoded;
	}
	
	public EchoReportWizardA(String lbl, String description, String title, int survey, EchoDataSource source) {
		/**
		 * @param description brief records description
		 * @param title report title
		 * @param survey index of survey type
		 * @param source provides the shot and receiver tables
		 */
		try{
			
			label = lbl;
			
			initialize(true, "", description, title, survey, source);
		} catch(Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	public EchoReportWizardA(String lbl, String notes, String description, String title, int survey, EchoDataSource source) {
		/**
		 * @param description brief records description
		 * @param title report title
		 * @param survey index of survey type
		 * @param source provides the shot and receiver tables
		 */
		try{
			
			label = lbl;
			
			initialize(false, notes, description, title, survey, source);
		} catch(Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	void initialize(boolean include_file_page, String notes, String description, String title, int survey, EchoDataSource source) {
		try{
			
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
			
			shotPanel = new EchoPanel(false, texts[20], texts[6], config, source, true);
			recPanel = new EchoPanel(false, texts[9], texts[13], config, source, true);	
	
			ratePage = new RatePage(config, source);
			
			pages = new ArrayList<WizardDialog.WizardPage>();
			if(include_file_page)
				pages.add(new WizardDialog.WizardPage(ratePage, texts[0], texts[23]));
			pages.add(new WizardDialog.WizardPage(setupPage, texts[8], texts[5]));
			pages.add(new WizardDialog.WizardPage(geometryPage, texts[27], texts[16]));
			pages.add(new WizardDialog.WizardPage(shotPanel, texts[28], texts[3]));
			pages.add(new WizardDialog.WizardPage(recPanel, texts[19], texts[17]));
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
			wizard = new WizardDialog(pages, texts[15], 800, 700);
			wizard.showDialog();
			if(wizard.completed) {
				boolean shot_failure = false, rec_failure = false;
				EchoReportResult shot_result = null, rec_result = null;
				Exception shot_exception = null, rec_exception = null;
				EchoResponse primary = shotPanel.getResponse();
				EchoResponse secondary = recPanel.getResponse();
	
				Table_Abstract shots = dataSource.getShotTable();
				Table_Abstract statics = dataSource.getRecTable();
				int record_index = dataSource.getRecordIndex(config.notes);
				Table_Abstract shot_rows = dataSource.getShotRecords(record_index);
				Table_Abstract depth_rows = dataSource.getRecRecords(record_index);
	
				if(config.survey == null) {
					throw new Exception(texts[10]);
				}
				String survey = EchosLibrary.findLineValue(config.surveyIndex, config.survey);
	
				try {
					shot_result = EchoReportBuilder.compileReport(shots, shot_rows, primary, config.description, survey, config.title);
				} catch(Exception e) {
					ExceptionMonitor.add(e);
					shot_failure = true;
					shot_exception = e;
				}
	
				try {
					if(!shot_failure)
						rec_result = EchoReportBuilder.compileReport(statics, depth_rows, secondary, config.description, survey, config.title);
				} catch(Exception e) {
					ExceptionMonitor.add(e);
					rec_failure = true;
					rec_exception = e;
				}
	
				if(!shot_failure && !rec_failure) {
					StringBuilder message = new StringBuilder();
					message.append(texts[11]);
					message.append(texts[1] + Integer.toString(shot_result.totalCount) + "\n");
					message.append(texts[21] + label + texts[14] + Integer.toString(shot_result.labelCount) + "\n");
					message.append(texts[4] + Integer.toString(shot_result.updatedCount) + "\n");
					message.append(texts[24] + Integer.toString(shot_result.skippedCount) + "\n");
					message.append(texts[12] + Integer.toString(rec_result.totalCount) + "\n");
					message.append(texts[26] + label + texts[22] + Integer.toString(rec_result.labelCount) + "\n");
					message.append(texts[2] + Integer.toString(rec_result.updatedCount) + "\n");
					message.append(texts[18] + Integer.toString(rec_result.skippedCount) + "\n");
					JOptionPane.showMessageDialog(null, message.toString());
				} else if(shot_failure) {
					StringBuilder message = new StringBuilder();
					message.append(texts[7]);
					message.append(shot_exception.getMessage());
					JOptionPane.showMessageDialog(null, message.toString());								
				} else if(rec_failure) {
					StringBuilder message = new StringBuilder();
					message.append(texts[25]);
					message.append(rec_exception.getMessage());
					JOptionPane.showMessageDialog(null, message.toString());								
				}
				return true;
			} else return false;
		} catch(Exception e) {
			ExceptionMonitor.add(e);
		}
	
		return false;							
	}
}
