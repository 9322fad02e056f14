package com.BrasaLin.Windows.Geometry;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Geometry.GeometryIndex;
import com.BrasaLin.Windows.ASCII.AsciiMapping;
import com.BrasaLin.Windows.Shared.DirectionSelectWidget;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JSplitPane;
import javax.swing.SwingConstants;

/**
 * Split panel providing a consistency checker for geometry data.
 *
 * The left pane holds a run button, two direction selectors and groups of check rows.
 * Each row is checked against one mapping of the geometry data and colored by its result.
 */

public class ConsistencyPanel extends JSplitPane implements GenericObjectListener.Listener,
                                                            ActionListener
{
  protected GeometryIndex geometry; // geometry data

  protected JButton runButton; // button to run checks

  protected LinearLayoutWidget leftPane; // container for left pane
  protected LinearLayoutWidget rightPane; // container for right pane


  protected DirectionSelectWidget topCheck; // direction selector for the top checks
  protected DirectionSelectWidget bottomCheck; // direction selector for the bottom checks


  protected Color okColor = new Color(200,255,200); // color to indicate successful check
  protected Color errorColor = new Color(255,200,200); // color to indicate unsuccessful check
  protected Color neutralColor = Color.LIGHT_GRAY; // color to indicate neutral check

  // container for checks
  protected ArrayList<CheckRow> rows = new ArrayList<CheckRow>();

  /**
   * Initializes a ConsistencyPanel object.
   *
   * @param geometry geometry data
   */
  public ConsistencyPanel(GeometryIndex geometry)
  {
    super(HORIZONTAL_SPLIT);
    try
    {
      this.geometry = geometry;

      leftPane = LinearLayoutWidget.vert(3,null);
      rightPane = LinearLayoutWidget.vert(3,null);

      buildLayout();

      setLeftComponent(leftPane);
      setRightComponent(rightPane);

      isTopValid();
      isBottomValid();
    }
    catch (Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }

  /**
   * Creates a new vertical widget holding only a stretch; the given layout is not used.
   *
   * @param layout unused
   * @return spacer component, or null on error
   */
  protected JComponent createSpacer(LinearLayoutWidget layout)
  {
    try
    {
      LinearLayoutWidget spacer = LinearLayoutWidget.vert(0,null);
      spacer.addStretch(10);

      return spacer;
    }
    catch (Exception e)
    {
      ExceptionMonitor.add(e);
      return null;
    }
  }

  /**
   * Looks up a CheckRow by category and name, ignoring case.
   *
   * @param category category of check
   * @param name name of check
   * @return CheckRow object matching category and name, or null if not found
   */
  protected CheckRow findRow(String category, String name)
  {
    try
    {
      for (CheckRow row : rows)
      {
        if (row.category.equalsIgnoreCase(category) && row.name.equalsIgnoreCase(name)) return row;
      }

      return null;
    }
    catch (Exception e)
    {
      ExceptionMonitor.add(e);
      return null;
    }
  }

  /**
   * Adds the top direction selector to the left pane.
   */
  protected void addTopCheck()
  {
    try
    {
      topCheck = new DirectionSelectWidget(LinearLayoutWidget.Direction.Vertical,
                                           texts[26],
                                           texts[38],
                                           texts[30],
                                           texts[28]);

      topCheck.getNotifier().addListener(this);

      leftPane.addComponent(topCheck,0);
    }
    catch (Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }

  /**
   * Adds the bottom direction selector to the left pane.
   */
  protected void addBottomCheck()
  {
    try
    {
      bottomCheck = new DirectionSelectWidget(LinearLayoutWidget.Direction.Vertical,
                                              texts[20],
                                              texts[16],
                                              texts[8],
                                              texts[28]);

      bottomCheck.getNotifier().addListener(this);

      leftPane.addComponent(bottomCheck,0);
    }
    catch (Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }

  /**
   * Builds the check rows, grouped in three grids.
   */
  protected void buildRows()
  {
    try
    {
      // initialize groups/subgroups
      AsciiMapping dg_cross = geometry.getMapping(GeometryIndex.CROSS);
      AsciiMapping dg_source = geometry.getMapping(GeometryIndex.SOURCE);
      AsciiMapping dg_receiver = geometry.getMapping(GeometryIndex.RECEIVER);

      GridLayoutWidget gridLayout = leftPane.createGridLayoutWidget(0,texts[39],0);

      // add row header
      int index=0;
      gridLayout.addSimple(index++,
                           new JLabel(" "),
                           new JLabel(texts[4],SwingConstants.CENTER),
                           new JLabel(texts[31],SwingConstants.CENTER));

      // rows checked against the source mapping
      CheckRow row = new CheckRow(dg_source,texts[2],texts[12],gridLayout,index++,rows);
      row = new CheckRow(dg_source,texts[2],texts[28],gridLayout,index++,rows);
      row = new CheckRow(dg_source,texts[2],texts[40],gridLayout,index++,rows);

      gridLayout = this.leftPane.createGridLayoutWidget(0,texts[5],0);

      // add row header
      index=0;
      gridLayout.addSimple(index++,
                           new JLabel(" "),
                           new JLabel(texts[18],SwingConstants.CENTER),
                           new JLabel(texts[21],SwingConstants.CENTER));

      // rows checked against the receiver mapping
      row = new CheckRow(dg_receiver,texts[35],texts[12],gridLayout,index++,rows);
      row = new CheckRow(dg_receiver,texts[6],texts[28],gridLayout,index++,rows);
      row = new CheckRow(dg_receiver,texts[6],texts[40],gridLayout,index++,rows);

      gridLayout = this.leftPane.createGridLayoutWidget(0,texts[13],0);

      // add row header
      index=0;
      gridLayout.addSimple(index++,
                           new JLabel(" "),
                           new JLabel(texts[18],SwingConstants.CENTER),
                           new JLabel(texts[21],SwingConstants.CENTER));

      // rows checked against the cross mapping
      row = new CheckRow(dg_cross,texts[25],texts[22],gridLayout,index++,rows);
      row = new CheckRow(dg_cross,texts[25],texts[36],gridLayout,index++,rows);
      row = new CheckRow(dg_cross,texts[25],texts[17],gridLayout,index++,rows);
      row = new CheckRow(dg_cross,texts[25],texts[37],gridLayout,index++,rows);
      row = new CheckRow(dg_cross,texts[25],texts[42],gridLayout,index++,rows);
      row = new CheckRow(dg_cross,texts[25],texts[46],gridLayout,index++,rows);
      row = new CheckRow(dg_cross,texts[25],texts[1],gridLayout,index++,rows);
      row = new CheckRow(dg_cross,texts[25],texts[41],gridLayout,index++,rows);
      row = new CheckRow(dg_cross,texts[25],texts[24],gridLayout,index++,rows);
      row = new CheckRow(dg_cross,texts[25],texts[34],gridLayout,index++,rows);
      row = new CheckRow(dg_cross,texts[25],texts[44],gridLayout,index++,rows);
    }
    catch (Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }

  /**
   * Updates the rows that depend on the bottom direction selector.
   *
   * @return true if every updated row passed, false otherwise or on error
   */
  protected boolean isBottomValid()
  {
    try
    {
      // if all checks succeed, valid stays TRUE
      boolean valid= true;

      // value of bottom definition
      boolean isZero = (bottomCheck.getSelection() == 0);
      boolean isInRange = (bottomCheck.getSelection() == 0 ||
                           bottomCheck.getSelection() == 1);

      if (!findRow(texts[6],texts[28]).updateResult(true)) valid = false;
      if (!findRow(texts[6],texts[12]).updateResult(isInRange)) valid = false;
      if (!findRow(texts[6],texts[40]).updateResult(isZero)) valid = false;

      if (!findRow(texts[25],texts[29]).updateResult(isInRange)) valid = false;
      if (!findRow(texts[25],texts[3]).updateResult(isZero)) valid = false;

      if (!findRow(texts[25],texts[14]).updateResult(true)) valid = false;
      if (!findRow(texts[25],texts[43]).updateResult(true)) valid = false;
      if (!findRow(texts[25],texts[9]).updateResult(true)) valid = false;
      if (!findRow(texts[25],texts[32]).updateResult(true)) valid = false;
      if (!findRow(texts[25],texts[19]).updateResult(true)) valid = false;

      return valid;
    }
    catch (Exception e)
    {
      ExceptionMonitor.add(e);
    }

    return false;
  }

  /**
   * Updates the rows that depend on the top direction selector.
   *
   * @return true if every updated row passed, false otherwise or on error
   */
  protected boolean isTopValid()
  {
    try
    {
      // if all checks succeed, valid stays TRUE
      boolean valid = true;

      // value of top definition
      boolean isZero = (topCheck.getSelection() == 0);
      boolean isInRange = (topCheck.getSelection() == 0 ||
                           topCheck.getSelection() == 1);

      if (!findRow(texts[45],texts[11]).updateResult(true)) valid = false;
      if (!findRow(texts[2],texts[0]).updateResult(isInRange)) valid = false;
      if (!findRow(texts[2],texts[23]).updateResult(isZero)) valid = false;

      if (!findRow(texts[15],texts[33]).updateResult(true)) valid = false;
      if (!findRow(texts[25],texts[10]).updateResult(true)) valid = false;
      if (!findRow(texts[25],texts[7]).updateResult(isInRange)) valid = false;
      if (!findRow(texts[25],texts[27]).updateResult(isZero)) valid = false;

      return valid;
    }
    catch (Exception e)
    {
      ExceptionMonitor.add(e);
    }

    return false;
  }

  /**
   * Builds the left pane: run button, direction selectors and check rows.
   */
  protected void buildLayout()
  {
    try
    {
      runButton = leftPane.createButton(texts[47],this,0);

      addTopCheck();
      addBottomCheck();

      buildRows();

      leftPane.addStretch(11);
    }
    catch (Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }

  /**
   * Creates a vertical split pane.
   *
   * @return split pane component, or null on error
   */
  protected JComponent createSplitPane()
  {
    try
    {
      JSplitPane p = new JSplitPane(VERTICAL_SPLIT);

      return p;
    }
    catch (Exception e)
    {
      ExceptionMonitor.add(e);
      return null;
    }
  }

  /**
   * Re-runs the checks when a direction selector changes.
   *
   * @param o object
   * @param arg argument
   */
  public void handleGenericObjectListener(Object o, Object arg)
  {
    try { isTopValid(); isBottomValid(); }
    catch (Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }

  /**
   * Re-runs the checks when the run button is pressed.
   *
   * @param e event
   */
  @Override
  public void actionPerformed(ActionEvent e)
  {
    try { isTopValid(); isBottomValid(); }
    catch (Exception ex)
    {
      ExceptionMonitor.add(ex);
    }
  }

  /**
   * A class representing a single check row in the panel.
   */
  protected class CheckRow
  {
    public AsciiMapping source; // mapping the check is run against
    public JLabel messageLabel; // shows whether the check applies
    public JLabel resultLabel; // shows the result of the check

    public String category; // category of check
    public String name; // name of check

    private static final String[] resultTexts;

    // string table built at class load
    static
    {
      String[] decoded = new String[4];
      int count = 0;
      String packed = "";
      int packedLength = "".length();
      char chunkLength = '\u0002';
      int position = -1;
      outer:
      while (true)
      {
        int key = 120;
        position++;
        if (position + chunkLength > packed.length()) { java.util.Arrays.fill(decoded, count, decoded.length, ""); resultTexts = decoded; break; }
        String chunk = packed.substring(position, position + chunkLength);
        int stage = -1;
        while (true)
        {
          char[] chars = chunk.toCharArray();
          int length = chars.length;
          int charIndex = 0;
          while (true)
          {
            if (length <= charIndex)
            {
              String value = new String(chars).intern();
              switch (stage)
              {
                case 0:
                  decoded[count++] = value;
                  if ((position += chunkLength) < packedLength)
                  {
                    chunkLength = packed.charAt(position);
                    break;
                  }
                  resultTexts = decoded;
                  break outer;
                default:
                  decoded[count++] = value;
                  if ((position += chunkLength) < packedLength)
                  {
                    chunkLength = packed.charAt(position);
                    continue outer;
                  }
                  packed = "";
                  packedLength = "".length();
                  chunkLength = '\t';
                  position = -1;
                  break;
              }
              key = 116;
              position++;
              chunk = packed.substring(position, position + chunkLength);
              stage = 0;
              break;
            }
            int mask;
            switch (charIndex % 7)
            {
              case 0:
                mask = 45;
                break;
              case 1:
                mask = 25;
                break;
              case 2:
                mask = 35;
                break;
              case 3:
                mask = 112;
                break;
              case 4:
                mask = 61;
                break;
              case 5:
                mask = 70;
                break;
              default:
                mask = 6;
                break;
            }
            chars[charIndex] = (char)(chars[charIndex] ^ (key ^ mask));
            charIndex++;
          }
        }
      }
    }

    /**
     * Initializes a new CheckRow object.
     *
     * @param source mapping the check is run against
     * @param category category of check
     * @param name name of check
     * @param gridLayout grid layout to add row to
     * @param index index of row in grid layout
     * @param rows container for rows in the check panel
     */
    public CheckRow(AsciiMapping source, String category, String name, GridLayoutWidget gridLayout, int index, ArrayList<CheckRow> rows)
    {
      this.source = source;
      this.category = category;
      this.name = name;

      messageLabel = new JLabel("",SwingConstants.CENTER);
      resultLabel = new JLabel("",SwingConstants.CENTER);
      resultLabel.setOpaque(true);

      JLabel checkLabel = new JLabel(this.name,SwingConstants.RIGHT);

      gridLayout.addSimple(index,checkLabel,messageLabel,resultLabel);

      rows.add(this);
    }


    /**
     * Updates the row for the given applicability.
     *
     * If the check applies, the mapping is checked by name; the result label gets the ok color on success
     * and the error color on failure. If it does not apply, the result label is cleared and gets the neutral color.
     *
     * @param isValid whether the check applies
     * @return false if the check applied and failed or an error occurred, true otherwise
     */
    public boolean updateResult(boolean isValid)
    {
      try
      {
        if (isValid)
        {
          messageLabel.setText(resultTexts[3]);

          if (source.check(name))
          {
            resultLabel.setText(resultTexts[1]);
            resultLabel.setBackground(okColor);

            return true;
          }

          resultLabel.setText(resultTexts[2]);
          resultLabel.setBackground(errorColor);

          return false;
        }

        messageLabel.setText(resultTexts[0]);
        resultLabel.setText("");
        resultLabel.setBackground(neutralColor);

        return true;
      }
      catch (Exception e)
      {
        ExceptionMonitor.add(e);
      }

      return false;
    }
  }

  private static final String[] texts;

  // string table built at class load
  static
  {
    String[] decoded = new String[48];
    int count = 0;
    String packed = "";
    int packedLength = "".length();
    char chunkLength = '\n';
    int position = -1;
    outer:
    while (true)
    {
      int key = 60;
      position++;
      if (position + chunkLength > packed.length()) { java.util.Arrays.fill(decoded, count, decoded.length, ""); texts = decoded; break; }
      String chunk = packed.substring(position, position + chunkLength);
      int stage = -1;
      while (true)
      {
        char[] chars = chunk.toCharArray();
        int length = chars.length;
        int charIndex = 0;
        while (true)
        {
          if (length <= charIndex)
          {
            String value = new String(chars).intern();
            switch (stage)
            {
              case 0:
                decoded[count++] = value;
                if ((position += chunkLength) < packedLength)
                {
                  chunkLength = packed.charAt(position);
                  break;
                }
                texts = decoded;
                break outer;
              default:
                decoded[count++] = value;
                if ((position += chunkLength) < packedLength)
                {
                  chunkLength = packed.charAt(position);
                  continue outer;
                }
                packed = "";
                packedLength = "".length();
                chunkLength = '\u0017';
                position = -1;
                break;
            }
            key = 33;
            position++;
            chunk = packed.substring(position, position + chunkLength);
            stage = 0;
            break;
          }
          int mask;
          switch (charIndex % 7)
          {
            case 0:
              mask = 108;
              break;
            case 1:
              mask = 41;
              break;
            case 2:
              mask = 112;
              break;
            case 3:
              mask = 111;
              break;
            case 4:
              mask = 102;
              break;
            case 5:
              mask = 109;
              break;
            default:
              mask = 53;
              break;
          }
          chars[charIndex] = (char)(chars[charIndex] ^ (key ^ mask));
          charIndex++;
        }
      }
    }
  }
}
