/*
 * Builds the split-pane window for picking, running and exporting FWI velocity models: the left
 * tabs choose a project, run the tomography dialog, apply velocity updates and export interpolated
 * model values, and the right tabs show a receiver basemap and two profile charts. Nearly every
 * method reads the model currently held by the RefractionSession singleton, so loading a project,
 * running tomography and applying velocity all act on one shared object. Selection changes from
 * the project list and the shot-basemap box selector arrive through handleGenericObjectListener.
 * The updating flag keeps list repopulation from reloading a model. Every visible text comes from
 * a static string table built at class load.
 */
package com.BrasaLin.Windows.Refraction.FWI;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Math.PlotData;
import com.BrasaLin.Refraction.FWI.FwiModel;
import com.BrasaLin.Refraction.ModelNameChecker;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Refraction.Tomography.EikonalSolver;
import com.BrasaLin.Refraction.Tomography.TomographyGrid;
import com.BrasaLin.Windows.Java2D.UserEventHandler.BoundsSelector;
import com.BrasaLin.Windows.Java2D.PaintModes;
import com.BrasaLin.Windows.Java2D.BasemapCanvas;
import com.BrasaLin.Windows.Java2D.MultiChartPanel;
import com.BrasaLin.Windows.Java2D.ChartTrack;
import com.BrasaLin.Windows.Refraction.Tomography.TomographyDialog;
import com.BrasaLin.Windows.Shared.PickSelector;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

//=================================================================================================================================

public class FwiSettingsPanel extends JSplitPane implements ActionListener, GenericObjectListener.Listener,
                                                            ItemListener,  Messenger.Listener,
                                                            PickSelector.PickSelectorListener, com.BrasaLin.Windows.ApplicationFrames.ApplicationFrame2
{
  /**
   * The shot panel sits on the View tab and carries the box selection. The receiver panel is a
   * right-hand tab. updateModelInfo refreshes both from the session model.
   */
  protected PlotControlPanel    shotPanel=new PlotControlPanel(true), receiverPanel=new PlotControlPanel(false);
  /**
   * Created in createRightPanel. updateTomographyView fills chart 0 and chart 1 from one eikonal
   * profile, so that method needs this panel to exist first.
   */
  protected MultiChartPanel     resultPanel;
  /**
   * Installed as the event handler of the shot basemap track. Its x0,y0 and x1,y1 become the
   * profile endpoints, and it notifies this panel through handleGenericObjectListener.
   */
  protected BoundsSelector      selectionBounds=new BoundsSelector();
  
  //Left Side
  protected JButton             runButton;
  /**
   * Filled by refreshProjectList with subdirectory names. Its selection events reach
   * handleGenericObjectListener, which loads the chosen project.
   */
  protected ComboStringListWrapper projectList=new ComboStringListWrapper();  //If the index changes while updating is going on, the index changes will not be propagated.
  /**
   * Starts true so that selection events fired while the constructor fills the project list are
   * ignored. refreshProjectList clears it only after a successful fill, so if that method throws
   * first the flag stays true and later selections load nothing.
   */
  protected boolean             updating=true;
  /**
   * Read-only values on the View tab. updateModelInfo writes the model spacings, grid sizes and a
   * memory estimate here, and blanks all six when no model is loaded.
   */
  protected JLabel              minTimeLabel=new JLabel("",SwingConstants.RIGHT), maxTimeLabel=new JLabel("",SwingConstants.RIGHT),
                                nxLabel=new JLabel("",SwingConstants.RIGHT), nyLabel=new JLabel("",SwingConstants.RIGHT), nzLabel=new JLabel("",SwingConstants.RIGHT),
                                memoryLabel=new JLabel("",SwingConstants.RIGHT);

  //Run
  protected JTextField          nameField, pathField, fileField, modelField;
  /**
   * When the machine reports two or fewer processors, createRunPanel disables the refresh button.
   */
  protected JButton             openButton, refreshButton;
  /**
   * Built by createColumnList from the trace table columns. It is null if that build failed.
   */
  protected ComboStringListWrapper fileTypeList;
  /**
   * Disabled together with refreshButton on machines with few processors.
   */
  protected JTextField          statusField;
  
  //Receiver Output
  protected JTextField          sourceField, receiverField;
  protected JCheckBox           sourceCheck;

  //Pages
  protected DefaultListModel<String> pageListModel;
  protected JList<String>       pageList;
  /**
   * Clicking this only empties pageListModel; it does not touch the session pages.
   */
  protected JButton             clearPagesButton;

  //Apply
  protected JTextField          sizeField;
  /**
   * Triggers applyVelocity, which reads sizeField and saveCheck.
   */
  protected JButton             applyButton;
    
  /**
   * Grouping the two range radios makes them mutually exclusive, so appendDerivedColumn sees
   * exactly one mode.
   */
  protected ButtonGroup         gridModeGroup;
  /**
   * Passed as the second argument of FwiModel.updateVelocity.
   */
  protected JCheckBox           saveCheck;
  protected JButton             exportButton;
  /**
   * Auto range uses one fixed minimum depth from minRangeField for every row. Fixed range uses a
   * window of maxRangeField below each row's own z value.
   */
  protected JRadioButton        autoRangeRadio, fixedRangeRadio;

  //Options
  protected JLabel              infoLabel;
  /**
   * Inputs read by appendDerivedColumn when exporting. The output name must keep at least two
   * characters after cleanup.
   */
  protected JTextField          outputNameField, maxRangeField, minRangeField, minOffsetField, maxOffsetField;
  /**
   * openOutputCheck opens the new column after export and adds a history line. timeShiftCheck adds
   * each receiver's delay, scaled by timeShiftField.
   */
  protected JCheckBox           openOutputCheck, timeShiftCheck;
  protected JTextField          timeShiftField;
  /**
   * When checked, a table column scaled by velocityScaleField is added to each exported value.
   */
  protected JCheckBox           velocityScaleCheck;
  protected JTextField          velocityScaleField;
  
  /**
   * Created lazily by runTomography and then reused, so the dialog keeps its state between runs.
   */
  protected TomographyDialog    tomographyModel;
  /**
   * Set by appendDerivedColumn to the prefixed column name. exportResults then hands it to
   * ModelNameChecker.openColumn.
   */
  protected String              outputName;

  /**
   * Set to a one-element array during class initialisation and exposed by the static accessors at
   * the end of the class. Several loops stop early when it reads null.
   */
  static private int [] sharedBuffer;
  /**
   * Filled once in the static initialiser and indexed by fixed positions throughout the class;
   * titles, labels and messages all come from it.
   */
  private static final String[] labelStrings;

  //Decodes the label strings.
  static
  {
    // Sized for 96 entries. Slots the data does not reach are filled by Arrays.fill, so a lookup
    // never returns null.
    String[] strings=new String[96];
    int count=0;
    // Runs before any instance exists, so instance methods always find a non-null buffer unless
    // setSharedBuffer replaces it.
    setSharedBuffer(new int[1]);
    String data="";
    int length=data.length();
    // The char is used as an integer chunk length. Later lengths are read from the data itself,
    // one char in front of each chunk.
    char chunkLength='(';
    int position=-1;
    decode:
    while (true)
    {
      // Key for the first pass. The inner loop switches to a second key once the first source runs
      // out.
      int key=30;
      position++;
      // Ends the loop when no full chunk remains, filling the remaining slots and publishing the
      // array.
      if (position + chunkLength > data.length()) { java.util.Arrays.fill(strings, count, strings.length, ""); labelStrings=strings; break; }
      String chunk=data.substring(position,position+chunkLength);
      int stage=-1;
      while (true)
      {
        char[] chars=chunk.toCharArray();
        for (int i=0;i<chars.length;i++)
        {
          int mask;
          // The mask cycles through seven values by character index modulo 7. Each char is XORed
          // with the key combined with that mask.
          switch (i%7)
          {
            case 0: mask=125; break;
            case 1: mask=18; break;
            case 2: mask=95; break;
            case 3: mask=87; break;
            case 4: mask=113; break;
            case 5: mask=54; break;
            default: mask=19; break;
          }
          chars[i]=(char)(chars[i]^(key^mask));
        }
        // Interning makes equal strings share one instance.
        String decoded=new String(chars).intern();
        // Stage -1 marks the first pass (default branch) and stage 0 the second pass.
        switch (stage)
        {
          // Second pass: either read the next chunk length and loop again with the same key, or
          // publish the table and leave both loops.
          case 0:
            strings[count++]=decoded;
            if ((position+=chunkLength)<length)
            {
              chunkLength=data.charAt(position);
              break;
            }
            labelStrings=strings;
            break decode;
          // First pass: each stored chunk continues the outer loop, which resets the key. When the
          // source is used up, the code switches to the second source with a fresh position and
          // chunk length.
          default:
            strings[count++]=decoded;
            if ((position+=chunkLength)<length)
            {
              chunkLength=data.charAt(position);
              continue decode;
            }
            data="";
            length=data.length();
            chunkLength='\f';
            position=-1;
            break;
        }
        // Sets up the second pass: new key, skip the length char, cut the next chunk and mark
        // stage 0.
        key=93;
        position++;
        chunk=data.substring(position,position+chunkLength);
        stage=0;
      }
    }
  }
  
  //===============================================================================================================================
 
  public FwiSettingsPanel()
  {
    // Horizontal split: settings tabs on the left, plot tabs on the right.
    super(JSplitPane.HORIZONTAL_SPLIT);
    nameField=new JTextField(labelStrings[91]);
    pathField=new JTextField(labelStrings[89]);
    fileField=new JTextField(labelStrings[40]);
    modelField=new JTextField(labelStrings[26]);
    statusField=new JTextField("");
    sourceField=new JTextField(labelStrings[50]);
    receiverField=new JTextField(labelStrings[11]);
    sourceCheck=new JCheckBox(labelStrings[18]);
    pageListModel=new DefaultListModel<>();
    pageList=new JList<>();
    sizeField=new JTextField(labelStrings[1]);
    saveCheck=new JCheckBox(labelStrings[8]);
    gridModeGroup=new ButtonGroup();
    autoRangeRadio=new JRadioButton(labelStrings[84]);
    fixedRangeRadio=new JRadioButton(labelStrings[30]);
    infoLabel=new JLabel(" ");
    outputNameField=new JTextField(labelStrings[64]);
    maxRangeField=new JTextField(labelStrings[83]);
    minRangeField=new JTextField(labelStrings[15]);
    minOffsetField=new JTextField(labelStrings[86]);
    maxOffsetField=new JTextField(labelStrings[62]);
    openOutputCheck=new JCheckBox(labelStrings[70]);
    timeShiftCheck=new JCheckBox(labelStrings[43]);
    timeShiftField=new JTextField("");
    velocityScaleCheck=new JCheckBox(labelStrings[27]);
    velocityScaleField=new JTextField(labelStrings[12]);
    // Order matters: both sides must be built before refreshProjectList fills projectList and
    // loadSelectedModel reads its selection. Any failure is reported and leaves a partly built
    // panel.
    try
    {
      setLeftComponent(createLeftPanel());
      setRightComponent(createRightPanel());
      // Registers for Messenger broadcasts. handleMessenger has an empty body, so they have no
      // effect.
      Messenger.singleton().addListener(this);
      refreshProjectList();
      loadSelectedModel();  //Update to the selected model 
    }
    catch(Exception ex)
    {
      ExceptionMonitor.add(ex);
    }
  }
  
  //===============================================================================================================================
  
  protected ComboStringListWrapper createColumnList()
  {
    try
    { 
      // The list registers this panel as a listener, but handleGenericObjectListener acts only on
      // selectionBounds and projectList sources.
      ComboStringListWrapper list=new ComboStringListWrapper(labelStrings[44]);
      ITraceTable t=RefractionSession.singleton().traceSession().traceTable();
      // Column names come from the session's trace table, filtered by the string argument.
      ArrayList<String> columns=t.columns(labelStrings[72]);
      list.setStringArray(columns);
      list.listener().addListener(this);
      return list;
    }
    catch(Exception ex)
    {
      ExceptionMonitor.add(ex);
    }
    // Callers receive null on failure. createRunPanel then places a null component in its grid.
    return null;
  }
  
  //-------------------------------------------------------------------------------------------------------------------------------

  protected JComponent createRightPanel()
  {
    try
    {
      JTabbedPane tabs=new JTabbedPane(); 
      
      // The receiver basemap tab is added first and the result charts second.
      tabs.addTab(labelStrings[78],receiverPanel);

      //Result panel
      resultPanel=new MultiChartPanel(2);
      tabs.addTab(labelStrings[48],resultPanel);
            
      return tabs;
    }
    catch(Exception ex)
    {
      ExceptionMonitor.add(ex);
    }
    return null;
  }
  
  //-------------------------------------------------------------------------------------------------------------------------------
  protected JComponent createLeftPanel()
  {
    try
    {    
      // Tabs are added in the order View, Run, Options, Apply, Pages.
      JTabbedPane tab=new JTabbedPane();
      tab.addTab(labelStrings[33],createViewPanel()); 
      tab.addTab(labelStrings[39],createRunPanel());
      tab.addTab(labelStrings[88],createOptionsPanel());
      tab.addTab(labelStrings[87],createApplyPanel());        
      tab.addTab(labelStrings[34],createPagesPanel());
      return tab;
    }
    catch(Exception ex)
    {
      ExceptionMonitor.add(ex);
    }
    return null;   
  }
 
  //-------------------------------------------------------------------------------------------------------------------------------
 
  protected JComponent createPagesPanel()
  {
    try
    {
      LinearLayoutWidget panel=LinearLayoutWidget.vert(0,null);
      // createButton registers this panel as the action listener, and actionPerformed routes the
      // click by source identity.
      clearPagesButton=panel.createButton(labelStrings[92],this,0);
      // Weight 10 lets the scrolled list take the remaining height.
      panel.addComponent(new JScrollPane(pageList),10);
      return panel;
    }
    catch(Exception ex)
    {
      ExceptionMonitor.add(ex);
    }
    return null;
  }
  
  protected void clearPageList()
  {
    try
    {   
      // Called after a model change, a velocity apply and an export, so stale entries never
      // outlive those steps.
      pageListModel.clear();
    }
    catch(Exception ex)
    {
      ExceptionMonitor.add(ex);
    } 
  }
   
  //-------------------------------------------------------------------------------------------------------------------------------
  
  protected JComponent createOptionsPanel()
  {
    try
    {
      LinearLayoutWidget panel=LinearLayoutWidget.vert(0,null); 
      
      // Auto range starts selected, so the minimum-depth field starts enabled and the window field
      // disabled.
      gridModeGroup.add(autoRangeRadio);
      gridModeGroup.add(fixedRangeRadio);
      autoRangeRadio.setSelected(true); 
      autoRangeRadio.addActionListener(this);     
      fixedRangeRadio.addActionListener(this);
      
      GridLayoutWidget grid=panel.createGridLayoutWidget(3,labelStrings[24],0);
      int i=0;
      grid.addSimple(i++,autoRangeRadio,minRangeField);
      grid.addSimple(i++,fixedRangeRadio,maxRangeField);  
      // Each field's enabled state follows its radio. actionPerformed repeats these two lines
      // whenever either radio fires, so only one field is editable at a time.
      minRangeField.setEnabled(autoRangeRadio.isSelected());
      maxRangeField.setEnabled(fixedRangeRadio.isSelected());
      
      grid=panel.createGridLayoutWidget(0,labelStrings[77],0);
      i=0;
      grid.addSimple(i++,new JLabel(labelStrings[79]),minOffsetField);
      grid.addSimple(i++,new JLabel(labelStrings[31]),maxOffsetField);
      
      String label=labelStrings[45];
      LinearLayoutWidget vert=panel.createVertical(0,labelStrings[7],0);
      vert.addComponent(new JLabel(label,SwingConstants.CENTER),0);
      vert.addComponent(timeShiftCheck,0);
      // The time shift starts on; the velocity scale below starts off.
      timeShiftCheck.setSelected(true);
      vert.addHorzPair(new JLabel(labelStrings[6]),0,timeShiftField,10);
      
      label=labelStrings[49];
      vert=panel.createVertical(0,labelStrings[19],0);
      vert.addComponent(new JLabel(label,SwingConstants.CENTER),0);
      vert.addComponent(velocityScaleCheck,0);
      velocityScaleCheck.setSelected(false);
      vert.addHorzPair(new JLabel(labelStrings[47]),0,velocityScaleField,10);

      panel.addHorzPair(new JLabel(labelStrings[41]),0,outputNameField,10);  
      
      panel.addComponent(openOutputCheck,0);

      // Triggers exportResults through actionPerformed.
      exportButton=panel.createButton(labelStrings[68],this,0);
      panel.addComponent(infoLabel,0);
      panel.addStretch(10);
      return panel; 
    }
    catch(Exception ex)
    {
      ExceptionMonitor.add(ex);
    }
    return null;
  }
  
  //-------------------------------------------------------------------------------------------------------------------------------

  protected JComponent createRunPanel()
  {
    try
    {
      LinearLayoutWidget panel=LinearLayoutWidget.vert(0,null);
      openButton=new JButton(labelStrings[69]);
      openButton.addActionListener(this);
      refreshButton=new JButton(labelStrings[61]);
      refreshButton.addActionListener(this);
      
      // May be null if the trace table cannot be read.
      fileTypeList=createColumnList();
         
      GridLayoutWidget grid=panel.createGridLayoutWidget(3,labelStrings[16],0);
      int i=0;
      grid.addSimple(i++,new JLabel(" "),sourceCheck);
      grid.addSimple(i++,new JLabel(labelStrings[21]),sourceField);
      grid.addSimple(i++,new JLabel(labelStrings[52]),receiverField); 
      
      grid=panel.createGridLayoutWidget(3,labelStrings[22],0);
      i=0;
      grid.addSimple(i++,new JLabel(labelStrings[81]),nameField);
      grid.addSimple(i++,new JLabel(labelStrings[10]),pathField);
      grid.addSimple(i++,new JLabel(labelStrings[29]),fileField);      
      grid.addSimple(i++,new JLabel(labelStrings[51]),modelField);   
      
      grid.addSimple(i++,new JLabel(labelStrings[94]),fileTypeList);         
                
      grid.addSimple(i++,new JLabel(" "),openButton);
      grid.addSimple(i++,new JLabel(labelStrings[3]),statusField);
      grid.addSimple(i++,new JLabel(" "),refreshButton);
            
      //Few processors: refreshing is disabled and a warning is shown.
      int count=Runtime.getRuntime().availableProcessors();
      // A machine reporting 2 processors gets the warning and disabled refresh controls; one
      // reporting 4 does not.
      if (count<=2)
      {
        refreshButton.setEnabled(false); statusField.setEnabled(false);
        JLabel label=new JLabel(labelStrings[74]); label.setForeground(Color.red); 
        // The red warning spans two grid columns under the last row.
        grid.addComponent(label,i++,0,1.0,1.0,1,2);
      }

      panel.addStretch(10);
      return panel;
    }
    catch(Exception ex)
    {
      ExceptionMonitor.add(ex);
    }
    return null;
  }
  
   //-------------------------------------------------------------------------------------------------------------------------------

  protected JComponent createApplyPanel()
  {
    try
    {
      LinearLayoutWidget panel=LinearLayoutWidget.vert(3,null);  
      LinearLayoutWidget vert=panel.createVertical(0,labelStrings[0],0);
      JLabel warning=new JLabel(labelStrings[58],SwingConstants.CENTER);
      warning.setForeground(Color.red); vert.addComponent(warning,0);
      vert.addHorzPair(new JLabel(labelStrings[53]),0,sizeField,10);
      vert.addComponent(saveCheck,0);
      // Saving starts enabled, so applyVelocity passes true unless the user clears it.
      saveCheck.setSelected(true);
      applyButton=vert.createButton(labelStrings[66],this,0);
      
      // Passes -2 to change the font size of this panel and its contents.
      Tools_FontChanger.changeSizeOfFont(panel,-2,null,true);
      
      panel.addStretch(10);   
      return panel;
    }
    catch(Exception ex)
    {
      ExceptionMonitor.add(ex);
    }
    return null;
  }

  //-------------------------------------------------------------------------------------------------------------------------------
 
  protected JComponent createViewPanel()
  {
    try
    {
      LinearLayoutWidget panel=LinearLayoutWidget.vert(0,null);
      
      LinearLayoutWidget horz=panel.createHorizontal(0,labelStrings[63],0);  
      horz.addComponent(projectList,10);
      // Selection changes reach handleGenericObjectListener, which loads the project unless
      // updating is set.
      projectList.listener().addListener(this);  
      
      runButton=horz.createButton(labelStrings[80],this,0);
      GridLayoutWidget grid=panel.createGridLayoutWidget(0,labelStrings[32],0);
      
      int i=0;
      grid.addSimple(i++,new JLabel(labelStrings[71]),minTimeLabel);
      grid.addSimple(i++,new JLabel(labelStrings[9]),maxTimeLabel);
      grid.addSimple(i++,new JLabel(labelStrings[37]),nxLabel);
      grid.addSimple(i++,new JLabel(labelStrings[2]),nyLabel);
      grid.addSimple(i++,new JLabel(labelStrings[36]),nzLabel);
      grid.addSimple(i++,new JLabel(labelStrings[57]),memoryLabel);
    
      JLabel label=new JLabel(labelStrings[20],SwingConstants.CENTER);
      label.setForeground(Color.blue); label.setBorder(BorderFactory.createRaisedBevelBorder()); 
      panel.addComponent(label,0);
 
      panel.addComponent(shotPanel,11);

      //Drawing box
      shotPanel.basemapView.track().enableBoxSelection();
      shotPanel.basemapView.track().setEventHandler(selectionBounds);
      selectionBounds.addListener(this);  
     
      return panel;
    }
    catch(Exception ex)
    {
      ExceptionMonitor.add(ex);
    }
    return null;
  }
 
  //-------------------------------------------------------------------------------------------------------------------------------
  
  protected void refreshProjectList()
  {
    int[] buffer=FwiSettingsPanel.getSharedBuffer();
    try
    {
      // Set before setStringArray so the selection events it fires do not call loadSelectedModel.
      // It is cleared only after the list is filled.
      updating=true;
      String directory=RefractionSession.singleton().fwiDirectory();   
      // Each subdirectory name of the session's FWI directory becomes a candidate project.
      ArrayList<String> projects=Tools_FileSystem.subdirectories(directory,false);
      Iterator<String> it=projects.iterator();
      ArrayList<String> outputProjects=new ArrayList<String>();
      
      while (it.hasNext())
      {
        String s=it.next();
        if (buffer==null) return;
        // One reserved folder name is left out, compared case-insensitively.
        if (!s.equalsIgnoreCase(labelStrings[23])) outputProjects.add(s);
      }
      projectList.setStringArray(outputProjects);
      updating=false;
    }
    catch(Exception ex)
    {
      ExceptionMonitor.add(ex);
    }
  }
  
  //-------------------------------------------------------------------------------------------------------------------------------

  protected void updateModelInfo()
  {
    try
    {
      FwiModel model=RefractionSession.singleton().fwiModel();
      // The depth lists are rebuilt before the redraws at the end, so slice indices match the new
      // model. The page list is also emptied.
      shotPanel.refreshValueList();
      receiverPanel.refreshValueList();
      clearPageList();     
 
      // With no model, the labels are blanked and the basemap redraws are skipped.
      if (model==null)
      {
        minTimeLabel.setText("");
        maxTimeLabel.setText("");
        nxLabel.setText("");
        nyLabel.setText("");
        nzLabel.setText("");
        memoryLabel.setText("");
        return;
      }
    
      minTimeLabel.setText(Double.toString(model.horizontalSpacing()));
      maxTimeLabel.setText(Double.toString(model.verticalSpacing()));
      nxLabel.setText(Integer.toString(model.nx()));
      nyLabel.setText(Integer.toString(model.ny()));
      nzLabel.setText(Integer.toString(model.nz()));

      // Estimate of nx·ny·nz cells at 8 bytes each, converted to megabytes. It is computed in
      // double so large grids do not overflow int. Example: 200·100·50 = 1,000,000 cells →
      // 8,000,000 bytes → 8.0 MB.
      double memory=1.0*model.nx(); memory=(model.ny())*memory;
      memory=(1.0*model.nz())*memory;
      memory=8.0*memory; memory=memory*1.0E-6; //Bytes to megabytes
      
      // Truncates and adds one, so the label is at least 1. The 8.0 MB example shows 9, and 7.3 MB
      // shows 8.
      int j=1+(int)memory;
     
      memoryLabel.setText(Integer.toString(j));
      shotPanel.redrawBasemap();
      receiverPanel.redrawBasemap();
    }
    catch(Exception ex)
    {
      ExceptionMonitor.add(ex);   
    }
  }
  
   //-------------------------------------------------------------------------------------------------------------------------------

  protected void loadSelectedModel()
  {
    try
    {
      //Get the name - do nothing if no text.
      String name=projectList.getSelectedString();
      // A null or empty selection leaves the current session model in place.
      if (name==null) return;
      if (name.length()<1) return;
      
      // A fresh model is built from the project name on every selection. setFwiModel replaces the
      // object that the other methods read.
      FwiModel model=new FwiModel(name);            
      RefractionSession.singleton().setFwiModel(model);
      updateModelInfo();     
    }
    catch(Exception ex)
    {
      ExceptionMonitor.add(ex);
    }
  }
  
  //-------------------------------------------------------------------------------------------------------------------------------

  protected void runTomography()
  {
    try
    {
      // Built on first use and reused afterwards.
      if (tomographyModel==null) tomographyModel=new TomographyDialog(TomographyDialog.TomographyType.FWI3D,TomographyDialog.InversionKind.Linear);
      tomographyModel.showDialog();
   
      // Only an accepted dialog rescans the projects. The selection is then moved to the session
      // model's name under the updating guard, so this does not reload the model from disk before
      // updateModelInfo runs.
      if (tomographyModel.accepted)
      {
        refreshProjectList();
        FwiModel model=RefractionSession.singleton().fwiModel();
        if (model!=null)
        {
          updating=true;
          projectList.setPreferredSelected(model.name());
          updating=false;
        }
        updateModelInfo();
      }
    }
    catch(Exception ex)
    {
      ExceptionMonitor.add(ex);
    }
  }
  
   //-------------------------------------------------------------------------------------------------------------------------------

  protected void applyVelocity()
  {
    try
    {
      RefractionSession session=RefractionSession.singleton();
      FwiModel model=session.fwiModel();
      // Needs a loaded model and at least one page in the session page viewer. Each missing item
      // shows its own error dialog and cancels the apply.
      if (model==null) 
      {
        JOptionPane.showMessageDialog(null,labelStrings[55],labelStrings[13],JOptionPane.ERROR_MESSAGE);
        return;
      }
      
      int count=RefractionSession.pageViewer().pages().count();
      if (count<1)
      {
        JOptionPane.showMessageDialog(null,labelStrings[82],labelStrings[75],JOptionPane.ERROR_MESSAGE);
        return;
      }
      
      // extractDouble is given 100.0 and the range 1.0 to 1000.0 along with the field.
      double v=Tools_Widget.extractDouble(sizeField,100.0,1.0,1000.0);
      boolean b=saveCheck.isSelected();
      model.updateVelocity((float)v,b);
      // Pages shown in the list are cleared once the velocity has been updated.
      clearPageList();
    }
    catch(Exception ex)
    {
      ExceptionMonitor.add(ex);
    }
  }
  
  //-------------------------------------------------------------------------------------------------------------------------------

  protected void appendDerivedColumn(HashMap_Integers<FwiModel.ReceiverRecord> map, Table_Abstract table,String idName,boolean finalName)
  {
    int[] buffer=FwiSettingsPanel.getSharedBuffer();
    try
    {
      RefractionSession session=RefractionSession.singleton();
      FwiModel model=session.fwiModel();
      if (model==null) return;
      
      // outputName is overwritten even when the method later returns early, so exportResults may
      // open a column by the name typed on this attempt.
      outputName=outputNameField.getText();
      outputName=Tools_Strings.removeCrap(outputName,true);
      // Names shorter than two characters after cleanup cancel the export silently, before any
      // column is added.
      if (outputName.length()<2) return;
      // A fixed prefix is added, so the stored column name differs from the typed one.
      outputName=labelStrings[54]+outputName;
    
      // b0/v0 drive the velocity scale, v1/b1 the time shift, b2 the range mode, v4 the fixed
      // minimum depth, v2 the window size, and v5/v3 the offset limits passed to interpolate.
      boolean b0=velocityScaleCheck.isSelected();
      double v0=Tools_Widget.extractDouble(velocityScaleField,1.0,-10.0,10.0);

      double v1=Tools_Widget.extractDouble(timeShiftField,1.0,-10.0,10.0);
      boolean b1=timeShiftCheck.isSelected();
      
      boolean b2=autoRangeRadio.isSelected();
      double v4=Tools_Widget.extractDouble(minRangeField,0.0,-30000.0,30000.0);
      // v2 keeps 100.0 in auto mode because only fixed mode reads it.
      double v2=100.0;
      if (!b2) v2=Tools_Widget.extractDouble(maxRangeField,100.0,1.0,30000.0);
      
      double v5=Tools_Widget.extractDouble(minOffsetField,0.0,-30000.0,30000.0);  //Minimum offset.
      double v3=Tools_Widget.extractDouble(maxOffsetField,1000.0,100.0,30000.0);//Maximum offset.

      // The column is appended before the other columns are looked up. j2 is its index and
      // receives one value per row.
      int j2=table.column_append(outputName,DataType.Double);
      
      int j3=table.column_indexOfColumn(idName);
      
      int j4=table.column_indexOfColumn(labelStrings[93]);
      int jX=table.column_indexOfColumn(labelStrings[56]);
      int jY=table.column_indexOfColumn(labelStrings[67]);
      int jZ=table.column_indexOfColumn(labelStrings[5]);
      // -9999 marks a missing optional column, and then o stays 0 for every row.
      int jO=-9999;
      if (table.column_exists(labelStrings[76])) jO=table.column_indexOfColumn(labelStrings[76]);
      
      for(int i=0;i<table.row_count();i++)
      {
        double xb=table.getDouble(i,jX);
        double yb=table.getDouble(i,jY);
        double zb=table.getDouble(i,jZ);
 
        double o=0;
        if (jO<0) {}
        else o=table.getDouble(i,jO);
 
        int traceX=table.getInt(i,j3);
        
        double zmin=v4;
        // Fixed mode example: v2=100 and a row with zb=350 gives zmin=250. Auto mode gives every
        // row the same zmin of v4.
        if (!b2) zmin=zb-v2;
 
        //Find the output value.
        model.interpolate(xb,yb,zb-o,zmin,v5/*Minimum offset*/,v3/*Maximum offset*/);
        
        double v=model.value;
        if (b0)
        {
          // Example: v0=0.5 with a column value of 2000 adds 1000 to the interpolated value.
          double v9=v0*table.getDouble(i,j4);
          v=v+v9;
        }
        if (b1)
        {
          // Only rows whose id is in the record map get the scaled delay. Example: v1=1.0 and
          // delay 0.012 add 0.012. Other rows keep the value unchanged.
          if (map.containsKey(traceX))
          {
            FwiModel.ReceiverRecord r=map.get(traceX);
            v=v+v1*r.delay;
          }    
        }
         
        table.putDouble(i,j2,v);
        
        if (buffer==null) break;
      }   
      // The session tables are notified once, after all rows are written.
      session.tables().columnAppended(table,outputName);
      // Only the final call writes history, so one export adds one block of entries. History
      // errors are printed and do not undo the column.
      if (finalName)
      {
        try
        {
          model.history().addWithTime(labelStrings[90]);
          String label=labelStrings[28]+outputName;
          model.history().add(label);
          if (b1==true)
          {
            label=labelStrings[73]+Double.toString(v1);
            model.history().add(label);
          }
          if (openOutputCheck.isSelected()) model.history().add(labelStrings[85]); 
          
          String label2;
          // Records the range mode actually used, with its value.
          if (b2) label2=labelStrings[65]+Double.toString(v4);
          else label2=labelStrings[38]+Double.toString(v2);
          model.history().add(label2);
          model.history().add(labelStrings[25]+Double.toString(v5));
          model.history().add(labelStrings[4]+Double.toString(v3));
          model.history().save();
        }
        catch(Exception ex)
        {
          ex.printStackTrace();  
        }
      }
    }
    catch(Exception ex)
    {
      ExceptionMonitor.add(ex);
    }
  }
  
  //-------------------------------------------------------------------------------------------------------------------------------

  protected void exportResults()
  {
    try
    {
      RefractionSession session=RefractionSession.singleton();
      FwiModel model=session.fwiModel();
      if (model==null) return;
      
      // Shots first, then receivers with the history flag set. Both calls read the same name
      // field, so both tables get the same column name.
      appendDerivedColumn(model.shotRecords,session.shotTable(),labelStrings[95],false);
      appendDerivedColumn(model.receiverRecords,session.receiverTable(),labelStrings[35],true); 
      // Opens the column only after both tables have it.
      if (openOutputCheck.isSelected()) ModelNameChecker.openColumn(outputName);
      clearPageList();
    }
    catch(Exception ex)
    {
      ExceptionMonitor.add(ex);
    }
  }
 
  //===============================================================================================================================
  
  @Override
  public void actionPerformed(java.awt.event.ActionEvent e) 
  {
    try
    {
      RefractionSession.singleton();
      
      // Dispatch by source identity. Each branch returns, so one event runs one handler.
      if (e.getSource()==clearPagesButton)
      {
        clearPageList();
        return;
      }  
      if (e.getSource()==applyButton)
      {
        applyVelocity();
        return;
      }  
      if (e.getSource()==exportButton)
      {
        exportResults();
        return;
      }  
      // Both radios run the same enable logic, so it does not matter which one fired.
      if (e.getSource()==fixedRangeRadio)
      {
        minRangeField.setEnabled(autoRangeRadio.isSelected());
        maxRangeField.setEnabled(fixedRangeRadio.isSelected());
        return;
      }
      if (e.getSource()==autoRangeRadio)
      {
        minRangeField.setEnabled(autoRangeRadio.isSelected());
        maxRangeField.setEnabled(fixedRangeRadio.isSelected());
        return;
      }
      if (e.getSource()==refreshButton)
      {
        refreshProjectList();
        return;
      }
      if (e.getSource()==runButton)
      {      
        runTomography();
      }
    }
    catch(Exception ex)
    {
      ExceptionMonitor.add(ex);
    }      
  }

  //===============================================================================================================================
  
  @Override
  public void onSelectionChanged(PickSelector selector,String values)  
  {
  
  }
  
  //===============================================================================================================================

  @Override
  public void itemStateChanged(ItemEvent e)  
  {
  }
  
  //===============================================================================================================================

 
  public void handleMessenger(Messenger.Message m,Object arg1,Object arg2)
  {
  }
  
  //===============================================================================================================================
  
  protected void updateTomographyView()
  {
    try
    {
      // Charts are cleared first, so a missing grid leaves them empty.
      resultPanel.clearCharts(); 
 
      RefractionSession session=RefractionSession.singleton();
      TomographyGrid grid=session.tomographyGrid();
      // The profile comes from the session's tomography grid, not from the FWI model.
      if (grid==null) return;
 
      double x0=selectionBounds.x0;
      double y0=selectionBounds.y0;
      double x1=selectionBounds.x1;
      double y1=selectionBounds.y1;
      
      //Get the z attribute from the click location.
      grid.locate(x0,y0,true,true);       
      double z0=grid.elevation;
      grid.locate(x1,y1,true,true);       
      double z1=grid.elevation;
      
      // The solver is filled along the line from (x0,y0) to (x1,y1), then given the two located
      // elevations as start and end.
      EikonalSolver solver=grid.createProfile();
      grid.fillProfile(solver,x0,y0,x1,y1);
      solver.setStartElevation((float)z0); 
      solver.setEndElevation((float)z1,1000.0f);
       
      // The codes 1000 and 1002 choose what each chart draws from the same solver.
      resultPanel.chart(0).plot(solver,1000);
      resultPanel.chart(1).plot(solver,1002);
      resultPanel.setTitle(0,labelStrings[17]);
      resultPanel.setTitle(1,labelStrings[59]);
      resultPanel.setPaintMode(PaintModes.Mode.Normal);
      resultPanel.refresh();
 
      // Repaints the shot track so it redraws after the selection.
      shotPanel.basemapView.track().repaint();
    }
    catch(Exception ex)
    {
      ExceptionMonitor.add(ex);
    }
  }

  //===============================================================================================================================
  
  public void handleGenericObjectListener(Object source,Object object)
  {
    try
    {
      // A box selection rebuilds the profile. A project change loads the model unless a list
      // refill is in progress.
      if (source==selectionBounds) updateTomographyView();
      if (source==projectList)
      {
        if (updating) return;
        loadSelectedModel();//Update to the selected model.
      }
    }
    catch(Exception ex)
    {
      ExceptionMonitor.add(ex);
    }   
  } 

  //===============================================================================================================================


@Override
public String getWindowTitle() {
	return labelStrings[14];
}

@Override
public String getWindowSubtitle() {
	return labelStrings[60];
}

@Override
public String getHelpTopic() {
	return labelStrings[46];
}
@Override
public boolean allowsMaximize() {
	// Lets the hosting frame offer maximise.
	return true;
}
static public void setSharedBuffer(int[] x) {
   sharedBuffer = x; }

static public int[] getSharedBuffer() { return sharedBuffer; }

//---------------------------------------------------------------------------------------------------------------------------------

protected class PlotControlPanel extends LinearLayoutWidget implements ActionListener, ItemListener
 {
 /**
  * Created at the end of the constructor and redrawn by redrawBasemap.
  */
 public BasemapCanvas basemapView;
 /**
  * dataTypeCombo index 0 shows the overview, 1 a slice by index, 2 an updated slice by index, and
  * 3 a slice at the depth typed in valueField. valueCombo lists the model depths.
  */
 public JComboBox<String> dataTypeCombo=new JComboBox<>(), valueCombo=new JComboBox<>();
 public JTextField valueField=new JTextField(""); 
 public JCheckBox overlayCheck=new JCheckBox(panelStrings[1]), gridCheck=new JCheckBox(panelStrings[8]);
 public JButton redrawButton;
 /**
  * While true, itemStateChanged ignores every event, including the redraw.
  */
 public boolean suppressEvents=false;
 /**
  * Built by its own static initialiser, using the same scheme as the outer table.
  */
 private static final String[] panelStrings;

 //Decodes the panel strings.
 static
 {
   // Eleven slots. Unfilled ones are set by Arrays.fill just as in the outer table.
   String[] strings=new String[11];
   int count=0;
   String data="";
   int length=data.length();
   char chunkLength='\u001b';
   int position=-1;
   decode:
   while (true)
   {
     int key=23;
     position++;
     if (position + chunkLength > data.length()) { java.util.Arrays.fill(strings, count, strings.length, ""); panelStrings=strings; break; }
     String chunk=data.substring(position,position+chunkLength);
     int stage=-1;
     while (true)
     {
       char[] chars=chunk.toCharArray();
       for (int i=0;i<chars.length;i++)
       {
         int mask;
         switch (i%7)
         {
           case 0: mask=16; break;
           case 1: mask=19; break;
           case 2: mask=43; break;
           case 3: mask=84; break;
           case 4: mask=20; break;
           case 5: mask=26; break;
           default: mask=30; break;
         }
         chars[i]=(char)(chars[i]^(key^mask));
       }
       String decoded=new String(chars).intern();
       switch (stage)
       {
         case 0:
           strings[count++]=decoded;
           if ((position+=chunkLength)<length)
           {
             chunkLength=data.charAt(position);
             break;
           }
           panelStrings=strings;
           break decode;
         default:
           strings[count++]=decoded;
           if ((position+=chunkLength)<length)
           {
             chunkLength=data.charAt(position);
             continue decode;
           }
           data="";
           length=data.length();
           chunkLength='\b';
           position=-1;
           break;
       }
       key=15;
       position++;
       chunk=data.substring(position,position+chunkLength);
       stage=0;
     }
   }
 }
 
 //-----------------------------------------------------------------------------------------------------------------------------

 public PlotControlPanel(boolean shot)
  {
 super(LinearLayoutWidget.Direction.Vertical,0,null);
 try {
     LinearLayoutWidget harz=createHorizontal(0,null,0); 
     harz.addComponent(dataTypeCombo,0);
     harz.addComponent(new JLabel(panelStrings[2]),0);
     harz.addComponent(valueCombo,2);  
     harz.addComponent(new JLabel(panelStrings[6]),0);
     harz.addComponent(valueField,2);  
     // The order of these four items matches the index checks in redrawBasemap.
     dataTypeCombo.addItem(panelStrings[7]);
     dataTypeCombo.addItem(panelStrings[0]);  
     dataTypeCombo.addItem(panelStrings[4]);  
     dataTypeCombo.addItem(panelStrings[3]);
     // Index 0 is selected before the listeners are added, so construction triggers no redraw.
     dataTypeCombo.setSelectedIndex(0);
     dataTypeCombo.addItemListener(this);
     valueCombo.addItemListener(this);
     valueField.addActionListener(this);
     // The depth field is enabled only in mode 3 and the depth list only in modes 1 and 2.
     // itemStateChanged repeats the same rule.
     valueField.setEnabled(dataTypeCombo.getSelectedIndex()==3);
     valueCombo.setEnabled((dataTypeCombo.getSelectedIndex()==1)||(dataTypeCombo.getSelectedIndex()==2));
     LinearLayoutWidget harz2=createHorizontal(0,null,0);  
     harz2.addComponent(gridCheck,0);
     gridCheck.addActionListener(this);
     harz2.addComponent(overlayCheck,0);  
     overlayCheck.addActionListener(this);
     // The redraw button, the two checks and Enter in valueField all reach actionPerformed, which
     // redraws.
     redrawButton=harz2.createButton(panelStrings[10],this,0);
     harz2.addStretch(10);
     Tools_FontChanger.changeSizeOfFont(harz,-2,null,true);
     Tools_FontChanger.changeSizeOfFont(harz2,-2,null,true);
     basemapView=new BasemapCanvas(true);
     basemapView.showAxes(true,true);
     basemapView.showScale(true,true);
     // Weight 10 gives the map the remaining height below the two toolbars.
     addComponent(basemapView,10);
     }
     catch(Exception ex)
      {
     ExceptionMonitor.add(ex);
    }
     }
 //-----------------------------------------------------------------------------------------------------------------------------

 public void refreshValueList()
 {
int[] buffer=FwiSettingsPanel.getSharedBuffer();
 try
 { FwiModel model=RefractionSession.singleton().fwiModel();
   // Items are removed before the model check, so with no model the list stays empty.
   valueCombo.removeAllItems();
   if (model==null) return;
   for(int i=0;i<model.nz();i++)
     {     
       // Depth = zOrigin + i·verticalSpacing. Example: zOrigin 0, spacing 5, nz 4 give 0.0, 5.0,
       // 10.0 and 15.0. Adding the first item selects it, which fires itemStateChanged and a
       // redraw.
       double z=model.zOrigin()+i*model.verticalSpacing();
       valueCombo.addItem(Double.toString(z));   
     if (buffer==null) return;
    }
    // When nz is zero the list is empty, and JComboBox throws for index 0; the catch reports it.
    valueCombo.setSelectedIndex(0);
  }
  catch(Exception ex)
  {
   ExceptionMonitor.add(ex);
  }   
 }
    //-----------------------------------------------------------------------------------------------------------------------------

 public void redrawBasemap()
 {
 try
 {
   FwiModel model=RefractionSession.singleton().fwiModel();  
   ChartTrack track=basemapView.track();
   // Plots are cleared first, so the no-model case shows an empty map.
   track.clearPlots();
   if (model==null) 
   {
    track.refresh(); return;
  }
  PlotData plotData=null; 
  // Exactly one mode branch matches the selected index. plotData stays null only if the model call
  // returns null.
  if (dataTypeCombo.getSelectedIndex()==0)
    {
  plotData=model.overviewPlot();
  }
  if (dataTypeCombo.getSelectedIndex()==1)
  {
   // The depth list index is the slice number. It is -1 if the list is empty.
   int i=valueCombo.getSelectedIndex();
   plotData=model.sliceAt(i);    
  }  
  if (dataTypeCombo.getSelectedIndex()==2)
   {
    int i=valueCombo.getSelectedIndex();          
    plotData=model.updateSliceAt(i);   
    }        
  if (dataTypeCombo.getSelectedIndex()==3)
    {
     // The depth comes from valueField, with 0.0 and a 0.0 to 100000.0 range passed to
     // extractDouble.
     float z0=(float)Tools_Widget.extractDouble(valueField,0.0,0.0,100000.0);
      plotData=model.sliceAtDepth(z0);    
  }
 if (plotData!=null)
  {
     plotData.visible=true;
     track.addPlot(plotData,0);
    }
    // Overlays are loaded by name. A failure is printed and skipped, so the base plot still
    // appears.
    if (overlayCheck.isSelected())
    {
     try {   
         track.addPlot(ModelNameChecker.loadPlotData(panelStrings[5]),0);
      }
      catch(Exception ex)
      {
      ex.printStackTrace();
      }
   }
  if (gridCheck.isSelected())
  {
    try {  
       track.addPlot(ModelNameChecker.loadPlotData(panelStrings[9]),0);
     }
      catch(Exception ex)
     {
      ex.printStackTrace();
     }   
   }
  // Basemap paint mode is set before the refresh draws the new plots.
  track.view().setPaintMode(PaintModes.Mode.Basemap);
  track.refresh();
   }
    catch(Exception ex)
   {
    ExceptionMonitor.add(ex);
    }
   }
    //-----------------------------------------------------------------------------------------------------------------------------
    
@Override
public void itemStateChanged(ItemEvent e) 
   {
try
{
  if(suppressEvents) return; 
  valueField.setEnabled(dataTypeCombo.getSelectedIndex()==3); 
  valueCombo.setEnabled((dataTypeCombo.getSelectedIndex()==1)||(dataTypeCombo.getSelectedIndex()==2));
  // Only changes from the two lists redraw. The enable rule above runs for every event.
  if(e.getSource()==dataTypeCombo) redrawBasemap();
  if(e.getSource()==valueCombo) redrawBasemap();
}
catch(Exception ex)
{
 ExceptionMonitor.add(ex);
}
}
        //-----------------------------------------------------------------------------------------------------------------------------

 @Override
 public void actionPerformed(ActionEvent e) 
   {
  try {
   // Every action source redraws with the current settings.
   redrawBasemap();
    }
     catch(Exception ex)
     {
     ExceptionMonitor.add(ex);
   }
 }
}
}
//=================================================================================================================================
