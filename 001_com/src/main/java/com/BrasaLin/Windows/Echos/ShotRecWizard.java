/*
 * Drives a multi-page import wizard for shot and receiver data. init builds the pages around one
 * shared EchoRecord. runWizard shows the pages and, once the user finishes, imports the shot table
 * and then the receiver table into one survey's tables through EchoImporter, registering each
 * response's attribute names with the data source. The receiver stage runs only if the whole shot
 * stage succeeded, and a message dialog reports either the counts or the failing stage's error
 * message. Exceptions during construction are logged to ExceptionMonitor and not rethrown, so any
 * field assigned after the failing step stays null.
 */
package com.BrasaLin.Windows.Echos;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Echos.EchoImporter;
import com.BrasaLin.Echos.EchoResponse;
import com.BrasaLin.Echos.EchosLibrary;
import com.BrasaLin.Echos.ImportSummary;
import com.BrasaLin.Echos.ResponseAttribute;
import com.BrasaLin.Echos.XtParadigmSurvey;
import com.BrasaLin.Windows.Wizard.WizardDialog;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

public class ShotRecWizard
{
	WizardDialog wizard;

	EchoPanel recPage;
	EchoPanel shotPage;

	ShotSetupPage summaryPage;
	GeometryPage optionsPage;
	FilePage filePage;

	ArrayList<WizardDialog.WizardPage> pages;

	EchoRecord settings;

	EchoDataSource dataSource;

	String projectName;
	
	private static final String[] strings;

	// decodes the string table from two encoded parts
	static
	{
		// Decodes two parts in turn. The first uses key 14 and a first chunk length of 22, and the
		// second uses key 55 and a first chunk length of 24. Each character is XORed with key ^
		// mask, where mask cycles over seven positions (position 0 of the first part gives 14 ^
		// 104 = 102). Chunks fill the 30 slots in order, the character after a chunk sets the next
		// length, and slots never reached are filled with "".
		String[] decoded = new String[30];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		char chunkLength = '\u0016';
		int key = 14;
		boolean secondPart = false;
		int pos = -1;
		while (true)
		{
			pos++;
			if (pos + chunkLength > data.length()) { java.util.Arrays.fill(decoded, count, decoded.length, ""); break; }
			char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
			for (int n = 0; n < chars.length; n++)
			{
				int mask;
				switch (n % 7)
				{
				case 0:
					mask = 104;
					break;
				case 1:
					mask = 59;
					break;
				case 2:
					mask = 38;
					break;
				case 3:
					mask = 66;
					break;
				case 4:
					mask = 107;
					break;
				case 5:
					mask = 74;
					break;
				default:
					mask = 108;
					break;
				}
				chars[n] = (char) (chars[n] ^ (key ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			if ((pos += chunkLength) < dataLength)
			{
				chunkLength = data.charAt(pos);
				continue;
			}
			// When the first part runs out, the loop resets pos and switches the data, length and
			// key; running out a second time ends the loop.
			if (secondPart)
				break;
			data = "";
			dataLength = data.length();
			chunkLength = '\u0018';
			key = 55;
			secondPart = true;
			pos = -1;
		}
		strings = decoded;
	}


	/**
	 * Builds the wizard without the file page; the seisDir given here becomes the survey name.
	 */
	public ShotRecWizard(String projectName, String seisDir, String notes, String desc, int survey, EchoDataSource dataSource)
	{
		try
		{
			this.projectName = projectName;
			init(false, seisDir, notes, desc, survey, dataSource);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	
	/**
	 * Puts the file selection page first and starts with an empty seisDir.
	 */
	public ShotRecWizard(String projectName, String notes, String desc, int survey, EchoDataSource dataSource)
	{
		try
		{
			this.projectName = projectName;
			init(true, "", notes, desc, survey,dataSource);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * The arguments are stored crosswise: seisDir goes into settings.notes (which getName returns
	 * and runWizard uses to look up the survey), notes into description, and desc into title.
	 * Every page gets the same settings object, so a change made on one page is seen by the others
	 * and by runWizard.
	 */
	void init(boolean useFile, String seisDir, String notes, String desc, int survey, EchoDataSource dataSource)
	{
		try
		{
			this.dataSource = dataSource;
			settings = new EchoRecord();
			settings.notes = seisDir;
			
			settings.description = notes;
			settings.title = desc;
			settings.surveyIndex = survey;
			settings.primaryResponse = EchoResponse.createPrimary();
			settings.secondaryResponse = EchoResponse.createSecondary();
			
			//setup the sub-panels
			summaryPage = new ShotSetupPage(settings);
			optionsPage = new GeometryPage(settings);
			shotPage = new EchoPanel(true,strings[11],strings[27], settings, dataSource, false);
			recPage = new EchoPanel(true,strings[19],strings[12], settings, dataSource, false);
			String title;
			title = strings[21];
			filePage = new FilePage(strings[3],settings, dataSource, title);

			// The order of this list is the order the wizard shows: optional file page, setup,
			// geometry, shot panel, receiver panel.
			pages = new ArrayList<WizardDialog.WizardPage>();

			if (useFile)
			{
				pages.add(new WizardDialog.WizardPage(filePage,strings[20], strings[8]));
			}
			pages.add(new WizardDialog.WizardPage(summaryPage, strings[13], strings[29]));
			pages.add(new WizardDialog.WizardPage(optionsPage,strings[18], strings[24]));
			pages.add(new WizardDialog.WizardPage(shotPage,strings[1], strings[9]));
			pages.add(new WizardDialog.WizardPage(recPage,strings[2], strings[23]));
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}

	}
	
	public String getName()
	{
		return settings.notes;
	}

	/**
	 * Returns true only when the wizard is finished and both import stages succeed. Cancelling, a
	 * failure in either stage, or an exception outside the stages returns false. The shared array
	 * is read once here and decides whether attribute names are stored.
	 */
	public boolean runWizard()
	{
		int sharedFlags[] = EchoRecord.getSharedArray();
		try
		{
			wizard = new WizardDialog(pages, strings[6], 800, 700);
			wizard.showDialog();
			if (wizard.finished)
			{
				EchoResponse resp = shotPage.getResponse();
				EchoResponse sresp = recPage.getResponse();
				ImportSummary res1 = null;
				ImportSummary res2 = null;
				Exception ex1 = null;
				Exception ex2 = null;
				boolean fail1 = false;
				boolean fail2 = false;
				
			    Table_Abstract shotTable = dataSource.getShotTable();
			    Table_Abstract recTable = dataSource.getRecTable();
			    
			    int surveyIndex = -1;
			    
			    // Reuses an existing survey with this name and creates one only when findSurvey
			    // returns a negative index.
			    surveyIndex = dataSource.findSurvey(this.settings.notes);
			    if (surveyIndex < 0)
			    	surveyIndex = dataSource.createSurvey(settings.notes);
			    	
		        Table_Abstract shotSurveyTable = dataSource.getShotSurveyTable(surveyIndex);
		        Table_Abstract recSurveyTable = dataSource.getRecSurveyTable(surveyIndex);
				  
		        int oriIndex = settings.surveyIndex;
		        XtParadigmSurvey oriType = settings.survey;
		        
		        String type = EchosLibrary.findLineValue(oriIndex, oriType);
		        
				// Each stage has its own try, so a failure sets that stage's flag and keeps the
				// exception for the final message instead of leaving the method.
				try
				{
					res1 = EchoImporter.importTable(shotTable, shotSurveyTable, resp, settings.description, type, settings.title);
				}
				catch (Exception ex)
				{
					fail1 = true;
					ex1 = ex;
					ExceptionMonitor.add(ex);
				}
			    List<ResponseAttribute> respAtrs;
				try
				{
					if (!fail1)
					{
						respAtrs = resp.getAttributes();
					    List<String> respAtrNames = new ArrayList<String>();
						// without the shared flags only the first name is taken and nothing is stored
						boolean complete = true;
				    	for (ResponseAttribute atr : respAtrs)
						{
							String n = atr.getName();
							try
							{
								respAtrNames.add(n);
								if (sharedFlags == null)
								{
									complete = false;
									break;
								}
							}
							catch (Exception ex)
							{
								// wrapException returns the same exception, so this rethrows the
								// original to the outer catch, which marks the shot stage as
								// failed.
								throw wrapException(ex);
							}
						}
						
						if (complete)
							dataSource.addAttributes(shotSurveyTable, settings.notes, respAtrNames);
					}
				}
				catch (Exception ex1a)
				{
					fail1 = true;
					ex1 = ex1a;
					ExceptionMonitor.add(ex1a);
				}
				
				// Skipped when the shot stage failed, which leaves fail2 false so the branch below
				// reports the shot error.
				try
				{
					if (!fail1)
					{
						res2 = EchoImporter.importTable(recTable, recSurveyTable, sresp, settings.description, type, settings.title);
					}
				}
				catch (Exception ex)
				{
					fail2 = true;
					ex2 = ex;
					ExceptionMonitor.add(ex2);
				}
				
				try
				{
					if (!fail2 && !fail1)
					{
				    	respAtrs = sresp.getAttributes();

						List<String> respAtrNames = new ArrayList<String>();
						// without the shared flags only the first name is taken and nothing is stored
						boolean complete = true;

				    	for (ResponseAttribute atr : respAtrs)
						{
							String n = atr.getName();
							try
							{
								respAtrNames.add(n);
								if (sharedFlags == null)
								{
									complete = false;
									break;
								}
							}
							catch (Exception ex)
							{
								throw wrapException(ex);
							}
						}
						if (complete)
							dataSource.addAttributes(recSurveyTable, settings.notes, respAtrNames);
					
					}
				}
				catch (Exception ex1a)
				{
					fail2 = true;
					ex2 = ex1a;
					ExceptionMonitor.add(ex1a);
				}
			
				// Both imports ran without throwing on this path, so res1 and res2 come from
				// importTable.
				if (!fail1 && !fail2)
				{
					StringBuilder sb = new StringBuilder();
					sb.append(strings[14]);
					sb.append(strings[15] + Integer.toString(res1.totalCount) + "\n");
					sb.append(strings[26] + projectName + strings[5] + Integer.toString(res1.projectCount) + "\n");
					sb.append(strings[0] + Integer.toString(res1.addedCount) + "\n");
					sb.append(strings[10] + Integer.toString(res1.skippedCount) + "\n");
					sb.append(strings[28] + Integer.toString(res2.totalCount) + "\n");
					sb.append(strings[17] + projectName + strings[7] + Integer.toString(res2.projectCount) + "\n");
					sb.append(strings[22] + Integer.toString(res2.addedCount) + "\n");
					sb.append(strings[25] + Integer.toString(res2.skippedCount) + "\n");
					
					JOptionPane.showMessageDialog(null, sb.toString());
					return true;
				}
				else if (fail1)
				{
					StringBuilder sb = new StringBuilder();
					sb.append(strings[4]);
					sb.append(ex1.getMessage());
					JOptionPane.showMessageDialog(null, sb.toString());
					return false;
				}
				else
				{
					StringBuilder sb = new StringBuilder();
					sb.append(strings[16]);
					sb.append(ex2.getMessage());
					JOptionPane.showMessageDialog(null, sb.toString());
					return false;
				}
			}
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			return false;
		}
		return false;	
	}

	/**
	 * Returns its argument unchanged; callers throw the result, so the original exception type and
	 * stack trace are kept.
	 */
	private static Exception wrapException(Exception ex)
	{
		return ex;
	}
}
