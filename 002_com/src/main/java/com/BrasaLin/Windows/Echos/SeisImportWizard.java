package com.BrasaLin.Windows.Echos;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Echos.EchosNativeBridge;
import com.BrasaLin.Echos.ImportResult;
import com.BrasaLin.Echos.SeisTableInfo;
import com.BrasaLin.Echos.SeisTableRecord;
import com.BrasaLin.Echos.TableImporter;
import com.BrasaLin.Windows.Wizard.WizardDialog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JOptionPane;

public class SeisImportWizard {
    WizardDialog wizard;
    
    TablePage shotPage;
    TablePage recPage;
    OptionsPage optionsPage;
    GeometryPage geometryPage;
    FileSelectPage filePage;
    
    ArrayList<WizardDialog.WizardStep> pages;
    
    ImportSettings settings;
    SeisProjectData project;
    
    String name;
    
    private static final String labels[];
    
    //decode the string table
    static
    {
        String[] values = new String[30];
        int count = 0;
        String blob = "";
        int blobLength = "".length();
        char segmentLength = '\b';
        int key = 70;
        boolean secondBlob = false;
        int pos = -1;
        
        while (true) {
            pos++;
            if (pos + segmentLength > blob.length()) { java.util.Arrays.fill(values, count, values.length, ""); break; }
            char[] chars = blob.substring(pos, pos + segmentLength).toCharArray();
            
            for (int n = 0; n < chars.length; n++) {
                int mask;
                switch (n % 7) {
                    case 0:
                        mask = 127;
                        break;
                    case 1:
                        mask = 45;
                        break;
                    case 2:
                        mask = 123;
                        break;
                    case 3:
                        mask = 38;
                        break;
                    case 4:
                        mask = 116;
                        break;
                    case 5:
                        mask = 120;
                        break;
                    default:
                        mask = 72;
                        break;
                }
                chars[n] = (char) (chars[n] ^ (key ^ mask));
            }
            
            values[count++] = new String(chars).intern();
            
            pos += segmentLength;
            if (pos < blobLength) {
                segmentLength = blob.charAt(pos);
                continue;
            }
            
            if (secondBlob)
                break;
            
            blob = "";
            blobLength = "".length();
            segmentLength = '\u0004';
            key = 53;
            secondBlob = true;
            pos = -1;
        }
        
        labels = values;
    }
    
    public SeisImportWizard(String dataName, String filename, String dataFolder, String spreadFolder, int importType, SeisProjectData seisData)
    {
        try {   
            name = dataName;
            initPages(false, filename, dataFolder, spreadFolder, importType, seisData);
        }
        catch (Exception e) { ExceptionMonitor.add(e); }
    }
    
    public SeisImportWizard(String dataName, String dataFolder, String spreadFolder, int importType, SeisProjectData seisData)
    {
        try {    
            name = dataName;  
            initPages(true, "", dataFolder, spreadFolder, importType, seisData);  
        }  
        catch (Exception e) { ExceptionMonitor.add(e); }    
    }
        
    void initPages(boolean getFiles, String filename, String dataFolder, String spreadFolder, int importType, SeisProjectData seisData)
    {
        try {       
            project = seisData;
            
            settings = new ImportSettings();
            settings.fileName = filename;
            settings.dataFolder = dataFolder;
            settings.spreadFolder = spreadFolder;
            settings.importType = importType;
            settings.shotDefaults = SeisTableInfo.getShotDefault();
            settings.recDefaults = SeisTableInfo.getRecDefault();
            
            optionsPage = new OptionsPage(settings);
            geometryPage = new GeometryPage(settings);
            shotPage = new TablePage(true, labels[18], labels[22], settings, seisData, false);
            recPage = new TablePage(true, labels[14], labels[24], settings, seisData, false);
            
            filePage = new FileSelectPage(labels[2], settings, seisData, labels[19]);
            
            pages = new ArrayList<WizardDialog.WizardStep>();
            
            if(getFiles)      
                pages.add(new WizardDialog.WizardStep(filePage,  labels[20], labels[8])); 
                          
            pages.add(new WizardDialog.WizardStep(optionsPage,  labels[11], labels[27])); 
            pages.add(new WizardDialog.WizardStep(geometryPage, labels[1], labels[28]));
            pages.add(new WizardDialog.WizardStep(shotPage, labels[5], labels[16]));
            pages.add(new WizardDialog.WizardStep(recPage, labels[21], labels[0]));
        }
        catch (Exception e) { ExceptionMonitor.add(e); }   
    }
    
    public String getName() { return settings.fileName; }
    
    public boolean runWizard() 
    {
        String tip = ImportSettings.getTip();
 
        try {  
            wizard = new WizardDialog(pages, labels[13], 800, 700); 
            wizard.showDialog();

            if(wizard.finished)
            {
                //import for real
                ImportResult shotRet = null;
                ImportResult recRet = null;

                SeisTableInfo shotInfo = shotPage.getTableInfo();
                SeisTableInfo recInfo = recPage.getTableInfo();
                
                boolean shotFail = false;
                boolean recFail = false;
                
                Exception theShotException = null;
                Exception theRecException = null;
                
                Table_Abstract shotTable = project.getShotTable();
                Table_Abstract recTable = project.getRecTable();
                
                //find or create proper section
                int sectionIndex = project.findSection(settings.fileName);
                if(sectionIndex < 0)
                    sectionIndex = project.createSection(settings.fileName);
                
                Table_Abstract shotSection = project.getShotSection(sectionIndex);
                Table_Abstract recSection = project.getRecSection(sectionIndex);
                
                //get survey type
                String surveyKey = EchosNativeBridge.getSurveyKey(settings.importType, settings.surveyMode);
                
                try {
                    shotRet = TableImporter.importTable(shotTable, shotSection, shotInfo, settings.dataFolder, surveyKey, settings.spreadFolder);
                    
                    //put in proper location
                    List<SeisTableRecord> shotList = shotInfo.getRecords();
                    List<String> shotNumList = new ArrayList<String>();
                    Iterator<SeisTableRecord> shotIterator = shotList.iterator();

                    while(true) {
                        if(shotIterator.hasNext()) {
                            SeisTableRecord sh = shotIterator.next();
                            String shotNum = sh.getNumber();
                            try {
                                shotNumList.add(shotNum);
                                //a set tip stops the listing without storing it
                                if(tip != null)
                                    break;
                                continue;
                            }
                            catch (Exception e) { throw wrapException(e); }
                        }

                        project.addToSection(shotSection, settings.fileName, shotNumList);
                        break;
                    }
                }
                catch (Exception e) { 
                    shotFail = true; 
                    theShotException = e;
                    ExceptionMonitor.add(e); 
                }
                
                try {
                    if(!shotFail){
                        recRet = TableImporter.importTable(recTable, recSection, recInfo, settings.dataFolder, surveyKey, settings.spreadFolder);
                        
                        //put in proper location
                        List<SeisTableRecord> recList = recInfo.getRecords();
                        List<String> recNumList = new ArrayList<String>();
                        Iterator<SeisTableRecord> recIterator = recList.iterator();

                        while(true) {
                            if(recIterator.hasNext()) {
                                SeisTableRecord rec = recIterator.next();
                                String recNum = rec.getNumber();
                                try {
                                    recNumList.add(recNum);
                                    //a set tip stops the listing without storing it
                                    if(tip != null)
                                        break;
                                    continue;
                                }
                                catch (Exception e) { throw wrapException(e); }
                            }

                            project.addToSection(recSection, settings.fileName, recNumList);
                            break;
                        }
                    }
                }
                catch (Exception e) { 
                    recFail = true; 
                    theRecException = e;
                    ExceptionMonitor.add(e); 
                }
                        
                try {     
                    if(!shotFail && !recFail){
                        StringBuilder shotString = new StringBuilder();
                     
                        shotString.append(labels[17]);
                        shotString.append(labels[3] + Integer.toString(shotRet.readCount) + "\n");
                        shotString.append(labels[4] + name + labels[9] + Integer.toString(shotRet.addedCount) + "\n");
                        shotString.append(labels[15] + Integer.toString(shotRet.replacedCount) + "\n");
                        shotString.append(labels[29] + Integer.toString(shotRet.skippedCount) + "\n");
                        
                        shotString.append(labels[12] + Integer.toString(recRet.readCount) + "\n");
                        shotString.append(labels[6] + name + labels[23] + Integer.toString(recRet.addedCount) + "\n");
                        shotString.append(labels[25] + Integer.toString(recRet.replacedCount) + "\n");
                        shotString.append(labels[26] + Integer.toString(recRet.skippedCount) + "\n");

                        JOptionPane.showMessageDialog(null, shotString.toString());

                        return true;
                    }
                }
                catch(Exception e) { throw wrapException(e); }

                try {
                    if(shotFail){
                        StringBuilder shotString = new StringBuilder();
                     
                        shotString.append(labels[10]);
                        shotString.append(theShotException.getMessage());
                    
                        JOptionPane.showMessageDialog(null, shotString.toString());
                        
                        return false;
                    }
                    else if (recFail){
                        StringBuilder recString = new StringBuilder();
                        
                        recString.append(labels[7]);
                        recString.append(theRecException.getMessage());
                        
                        JOptionPane.showMessageDialog(null, recString.toString());
                        
                        return false;
                    }
                }
                catch(Exception e) { throw wrapException(e); }
            }
        }
        catch(Exception e) { ExceptionMonitor.add(e); }
        
        return false; 
    }
    
    private static Exception wrapException(Exception e) { return e; }
}
