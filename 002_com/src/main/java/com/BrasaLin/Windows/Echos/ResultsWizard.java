/*
 * Collects geometry-update options through a multi-step Swing wizard, then applies the updates to
 * the project's shot and receiver tables and reports the outcome. A constructor calls initPages,
 * which builds one ImportSettings object and hands it to every page. run() then shows the dialog
 * and reads those same settings back, so it must follow construction. Failures are logged to
 * ExceptionMonitor rather than thrown, and user-facing text comes from the static strings table.
 */
package com.BrasaLin.Windows.Echos;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Echos.EchosNativeBridge;
import com.BrasaLin.Echos.GeometryUpdater;
import com.BrasaLin.Echos.LineRange;
import com.BrasaLin.Echos.UpdateResult;
import com.BrasaLin.Windows.Wizard.WizardDialog;
import com.BrasaLin.Windows.Wizard.WizardDialog.WizardStep;

import java.util.ArrayList;

import javax.swing.JOptionPane;

public class ResultsWizard
{
	WizardDialog wizard; 
	TablePage shotPage; 
	TablePage recPage; 
	OptionsPage summaryPage; 

	GeometryPage optionsPage; 
	ResultPage resultPage; 
	/**
	 * Step order shown by the wizard; the result page leads only when initPages is called with
	 * importPage true.
	 */
	ArrayList<WizardStep> pages;  
	/**
	 * Single settings instance shared by all pages, so edits made on any page are what run()
	 * reads.
	 */
	ImportSettings settings; 
	SeisProjectData tableSource; 
	String title; 
	
	/**
	 * Six-argument form: the geometry name, source column, target column and line index are given
	 * explicitly, and no result page is added.
	 */
	public ResultsWizard(String name, String str1, String str2, String str3, int n, SeisProjectData proj) {
		super();  
		
		try {
			
			title = name; 
			initPages(false, str1, str2, str3, n, proj); 
		}catch(Exception ex) {
			
			ExceptionMonitor.add(ex); 
		}
	}
	
	/**
	 * Five-argument form: the geometry name starts empty and the result page is inserted as the
	 * first step.
	 */
	public ResultsWizard(String name, String str1, String str2, int n, SeisProjectData proj) {
		super();  
		
		try {
			
			title = name; 
			initPages(true, "", str1, str2, n, proj); 
		}catch(Exception ex) {
			
			ExceptionMonitor.add(ex); 
		}
	}
	
	/**
	 * Exceptions are reported to ExceptionMonitor and not rethrown, so a failure here leaves later
	 * fields unset.
	 */
	void initPages(boolean importPage, String str1, String str2, String str3, int n, SeisProjectData proj) {
		try {
			try {
				
				tableSource = proj;
				
				settings = new ImportSettings(); 
				settings.geometryName = str1; 
				settings.sourceColumn = str2; 
				settings.targetColumn = str3; 
				settings.lineIndex = n; 
				// The range defaults come from LineRange statics, not from the caller.
				settings.defaultStart = LineRange.getDefaultStart(); 
				settings.defaultEnd = LineRange.getDefaultEnd(); 
				
				summaryPage = new OptionsPage(settings); 
				
				optionsPage = new GeometryPage(settings); 
				
				// The shot and receiver pages differ only in their labels; both read and write the
				// shared settings and project.
				shotPage = new TablePage(false, strings[21], strings[22], settings, proj, false); 
				
				recPage = new TablePage(false, strings[24], strings[4], settings, proj, false); 
				
				resultPage = new ResultPage(settings, proj); 
				
				pages = new ArrayList<WizardStep>(); 
				
				if (importPage){
					
					pages.add(new WizardStep(resultPage, strings[26], strings[16])); 
				}
			}catch(Exception ex) {
				
				throw ex; 
			}
			// These four steps always follow the optional result page, in this fixed order.
			pages.add(new WizardStep(summaryPage, strings[7], strings[11])); 
			pages.add(new WizardStep(optionsPage, strings[5], strings[23])); 
			pages.add(new WizardStep(shotPage, strings[20], strings[6])); 
			pages.add(new WizardStep(recPage, strings[27], strings[18])); 
		}catch(Exception ex) {
			
			ExceptionMonitor.add(ex); 
		}
	}
	
	public boolean run() {
		try {
			
			wizard = new WizardDialog(pages, strings[3], 800, 700); 

			wizard.showDialog(); 
			
			// A cancelled or closed dialog returns false before any table is touched.
			if (wizard.finished == false)
				return false; 
	
			UpdateResult outShot = null; 
			UpdateResult outRec = null; 
	
			LineRange inrangeShot = shotPage.getRange(); 
			LineRange inrangeRec = recPage.getRange(); 
			
			boolean errShot = false; 
			boolean errRec = false; 
			Exception errShotInfo = null; 
			Exception errRecInfo = null; 
			
			Table_Abstract shotTable = tableSource.getShotTable(); 
			Table_Abstract recTable = tableSource.getRecTable(); 
			// The line index is looked up by the geometry name held in settings at finish time,
			// which may have been edited in the wizard.
			int line = tableSource.getLineIndex(settings.geometryName); 
			Table_Abstract shotGeomTable = tableSource.getShotGeometryTable(line); 
			Table_Abstract recGeomTable = tableSource.getRecGeometryTable(line); 
			
			try {
				// A missing line source aborts the whole run: the outer catch logs it and returns
				// false with no update attempted.
				if (settings.lineSource == null)
					throw new Exception(strings[15]); 
			}catch(Exception ex) {
				
				throw ex; 
			}
			String lineName = EchosNativeBridge.lookupLineValue(settings.lineIndex, settings.lineSource); 
			
			try {
				
				// Each update gets its table, its geometry table, the range chosen on its own
				// page, and the same column and line values.
				outShot = GeometryUpdater.updateGeometry(shotTable, shotGeomTable, inrangeShot, settings.sourceColumn, lineName, settings.targetColumn);  
				
			}catch(Exception ex) {
				
				errShot = true; 
				errShotInfo = ex; 
				ExceptionMonitor.add(ex); 
			}
			
			try {
				
				// The receiver update runs only if the shot update succeeded, so a shot failure
				// produces just the shot error dialog.
				if (!errShot)
					outRec = GeometryUpdater.updateGeometry(recTable, recGeomTable, inrangeRec, settings.sourceColumn, lineName, settings.targetColumn);  
				
			}catch(Exception ex) {
				
				errRec = true; 
				errRecInfo = ex; 
				ExceptionMonitor.add(ex); 
			}
			try {
				
				if (errShot || errRec) {
	
					if (errShot) {
						StringBuilder myDialogText = new StringBuilder();
						
						myDialogText.append(strings[25]); 
						
						myDialogText.append(errShotInfo.getMessage()); 
			
						JOptionPane.showMessageDialog(null, myDialogText.toString());
					}
					if (errRec) {
						StringBuilder myDialogText = new StringBuilder();
						
						myDialogText.append(strings[28]); 
						
						myDialogText.append(errRecInfo.getMessage()); 
			
						JOptionPane.showMessageDialog(null, myDialogText.toString());
					}
		        }
				else {
			        
					StringBuilder myDialogText = new StringBuilder();
					
					// The success summary lists processed, inserted, skipped and duplicate counts,
					// first for shots and then for receivers, one per line.
					myDialogText.append(strings[14]) ;
					myDialogText.append (strings[13] +Integer.toString(outShot.processedCount) + "\n");
					myDialogText.append (strings[1] + title + strings[9] +Integer.toString(outShot.insertedCount)+ "\n"); 					
					myDialogText.append (strings[0]+Integer.toString(outShot.skippedCount) + "\n");
					myDialogText.append (strings[17]+Integer.toString(outShot.duplicateCount) + "\n");
					
					myDialogText.append (strings[12]+Integer.toString(outRec.processedCount) + "\n");
					myDialogText.append (strings[10] + title + strings[19]+Integer.toString(outRec.insertedCount)+ "\n"); 
					myDialogText.append (strings[8]+Integer.toString(outRec.skippedCount) + "\n");
					myDialogText.append (strings[2]+Integer.toString(outRec.duplicateCount) + "\n");
							
					JOptionPane.showMessageDialog(null, myDialogText.toString());
					
				}	
				
			}catch(Exception ex) {
				
				throw ex; 
			}
			
			
		}catch(Exception ex) {
			
			ExceptionMonitor.add(ex); 
			return false; 
		}
		// True means the wizard finished and the update step completed without an unhandled
		// exception, even if an error dialog was shown.
		return true; 
	}
		
	private static final String[] strings; 
	// Decodes the packed string table in two passes with different masks.
	static {
		// Twenty-nine slots, matching indices 0 to 28 used above.
		String[] decoded = new String[29];
		int count = 0;
		String packed = "";
		int packedLength = ""
				.length();
		// Initial chunk length; each later length is read from the character that follows the
		// previous chunk.
		char chunkLength = '\u0016';
		int pos = -1;
		outer: while (true) {
			int mask = 64;
			pos++;
			// If the next chunk would run past the end, the remaining slots are filled with empty
			// strings and the table is published as is.
			if (pos + chunkLength > packed.length()) { java.util.Arrays.fill(decoded, count, decoded.length, ""); strings = decoded; break; }
			String chunk = packed.substring(pos, pos + chunkLength);
			int stage = -1;
			while (true) {
				char[] chars = chunk.toCharArray();
				int charCount = chars.length;
				int charIndex = 0;
				while (true) {
					if (charCount <= charIndex) {
						String value = new String(chars).intern();
						switch (stage) {
							case 0:
								decoded[count++] = value;
								if ((pos += chunkLength) < packedLength) {
									chunkLength = packed.charAt(pos);
									break;
								}
								strings = decoded;
								break outer;
							default:
								decoded[count++] = value;
								if ((pos += chunkLength) < packedLength) {
									chunkLength = packed.charAt(pos);
									continue outer;
								}
								// When the first source is exhausted, decoding restarts on a
								// second source with a new chunk length and mask, and stage 0 ends
								// the loop when that source runs out.
								packed = "";
								packedLength = ""
										.length();
								chunkLength = '\r';
								pos = -1;
								break;
						}
						mask = 95;
						pos++;
						chunk = packed.substring(pos, pos + chunkLength);
						stage = 0;
						break;
					}
					int keyPart;
					// The key cycles with period 7 by character position, and each character is
					// XORed with the current pass mask XORed with that key part.
					switch (charIndex % 7) {
						case 0:
							keyPart = 18;
							break;
						case 1:
							keyPart = 125;
							break;
						case 2:
							keyPart = 79;
							break;
						case 3:
							keyPart = 32;
							break;
						case 4:
							keyPart = 59;
							break;
						case 5:
							keyPart = 93;
							break;
						default:
							keyPart = 93;
							break;
					}
					chars[charIndex] = (char) (chars[charIndex] ^ (mask ^ keyPart));
					charIndex++;
				}
			}
		}
	}
}
