/*
 * Wraps a linear-moveout step as an ensemble worker that keeps a velocity, a reverse flag and a
 * zero-mean flag in the inherited parameters. A Swing editor sets these values, and work passes
 * the incoming ensemble and the values to Tools_Ensemble. Either editorWidget or
 * createEditorWidget builds the editor lazily, whichever runs first, and both fill the same
 * layout, slider and checkbox fields. Slider and checkbox events copy the widget values into
 * parameters and then broadcast a change notice. After work, the worker exposes one output, index
 * 0, which is the ensemble it last received.
 */
package com.BrasaLin.Ensemble.Worker.Moveout;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;

public class LinearMoveoutWorker
    extends EnsembleWorker_Base
    implements
        IParameterWidgetListener,
        ActionListener
{
  /**
   * Set from the argument of work and returned as output 0; it stays null until work has run, and
   * outputValid checks exactly that.
   */
  protected Ensemble ensemble = null;

  protected float velocity[] = null;

  /**
   * Root of the editor. A non-null value means the editor has been built, and the slider and
   * checkbox fields were created in the same step.
   */
  protected LinearLayoutWidget layout;

  protected SliderWidget slider;

  protected JCheckBox auxiliaryBox;
  protected JCheckBox reverseBox;
  protected JCheckBox zeroMeanBox;

  private static final String[] STRINGS;

  // Decodes the encoded string table of this class.
  static
  {
    String[] decoded = new String[25];
    int count = 0;
    String source = "";
    int sourceLength = "".length();
    char pieceLength = '\u0017';
    int position = -1;
    int key = 79;
    boolean lastSource = false;
    while (true)
    {
      position++;
      if (position + pieceLength > source.length()) { java.util.Arrays.fill(decoded, count, decoded.length, ""); break; }
      char[] chars = source.substring(position, position + pieceLength).toCharArray();
      for (int k = 0; k < chars.length; k++)
      {
        int mask;
        switch (k % 7)
        {
          case 0:
            mask = 26;
            break;
          case 1:
            mask = 106;
            break;
          case 2:
            mask = 94;
            break;
          case 3:
            mask = 34;
            break;
          case 4:
            mask = 41;
            break;
          case 5:
            mask = 15;
            break;
          default:
            mask = 99;
            break;
        }
        chars[k] = (char) (chars[k] ^ (key ^ mask));
      }
      decoded[count++] = new String(chars).intern();
      // After each piece, the character that follows it gives the next piece length. Once the
      // current source is used up, the loop switches once to the second source and key, then
      // stops.
      if ((position += pieceLength) < sourceLength)
      {
        pieceLength = source.charAt(position);
        continue;
      }
      if (lastSource)
        break;
      lastSource = true;
      source = "";
      sourceLength = "".length();
      pieceLength = '\u001c';
      position = -1;
      key = 83;
    }
    STRINGS = decoded;
  }

  /**
   * Any exception while setting the name, category and description goes to ExceptionMonitor
   * instead of being thrown, so construction always completes.
   */
  public LinearMoveoutWorker()
  {
    try
    {
      workerName = STRINGS[8];
      category = STRINGS[18];
      workerDescription = STRINGS[20];
      enabled = true;
    }
    catch (Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }

  @Override
  public String uniqueID()
  {
    return STRINGS[15];
  }



  /**
   * The slider calls this when its value changes. Every widget is read back into parameters before
   * the broadcast, so listeners see the new values.
   */
  public void handleParameterWidgetChanged(Object sender)
  {
    try
    {
      getParametersFromWidget();

      broadcast(this, STRINGS[11]);
    } catch (Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }

  @Override
  public void actionPerformed(ActionEvent e)
  {
    try
    {
      // Only the reverse and zero-mean boxes are handled, and each sends a different broadcast
      // message. Events from the auxiliary box match neither test and are ignored.
      if (e.getSource() == reverseBox)
      {
        getParametersFromWidget();
        broadcast(this, STRINGS[3]);
      }

      if(e.getSource() == zeroMeanBox)
      {
        getParametersFromWidget();
        broadcast(this, STRINGS[11]);
      }
    } catch (Exception ex)
    {
      ExceptionMonitor.add(ex);
    }
  }

  @Override
  public void getParametersFromWidget()
  {
    try
    {
      // Before any editor has been built there are no widgets to read, so parameters stay
      // unchanged. The checkboxes are created together with the slider, so once slider is non-null
      // they are too.
      if (layout == null)
        return;

      if(slider == null)
        return;

      parameters.double_put(STRINGS[10], slider.getDoubleValue());
      parameters.bool_put(STRINGS[21],zeroMeanBox.isSelected());
      parameters.bool_put(STRINGS[17], reverseBox.isSelected());

    } catch (Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }

  @Override
  public boolean hasEditorWidget()
  {
    return true;
  }

  @Override
  public JComponent editorWidget() throws Exception
  {
    try
    {
    if (layout == null)
    {
      // Built only once, and later calls return the same layout. The slider and checkbox values
      // are taken from parameters only at this point.
      layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
      String name_slider = STRINGS[0];
      // The slider starts at the stored velocity, or at 2000 when none is stored.
      double velocity = parameters.double_get(STRINGS[10], 2000);
      boolean zeroMean = parameters.bool_get(STRINGS[13],false);
      boolean reverse = parameters.bool_get(STRINGS[9], false);
      slider = new SliderWidget(this, null, name_slider, 0, velocity, 100.0,
        30000.0);
      slider.setRangeLocked(false);
        reverseBox = new JCheckBox(STRINGS[2]);
        reverseBox.setSelected(reverse);
        reverseBox.addActionListener(this);
        layout.addComponent(reverseBox, 0);
        Tools_FontChanger.changeSizeOfFont(slider, -1, null, true);
        layout.addComponent(slider, 0);
        layout.createGapLabel(20);
        layout.addComponent(new JLabel(STRINGS[24]), 0);
        zeroMeanBox = new JCheckBox(STRINGS[7]);
        zeroMeanBox.setSelected(zeroMean);
        zeroMeanBox.addActionListener(this);
        layout.addComponent(zeroMeanBox, 0);
        layout.addStretch(10);
      }
    return layout;
    }
    catch(Exception e)
    {
      ExceptionMonitor.add(e);
      throw e;
    }
  }

  /**
   * Alternative builder that also puts an auxiliary checkbox above the reverse box. It shares the
   * layout field with editorWidget, so whichever of the two runs first decides which editor
   * exists.
   */
  public JComponent createEditorWidget(boolean aux) throws Exception
  {
    try
    {
      if (layout == null)
      {
        layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);

        String name_slider = STRINGS[1];

        double velocity = parameters.double_get(STRINGS[10], 2000);
        boolean zeroMean = parameters.bool_get(STRINGS[13],false);
        boolean reverse = parameters.bool_get(STRINGS[9], false);

        slider = new SliderWidget(this, null, name_slider, 0, velocity, 100.0,
                                  30000.0);
        slider.setRangeLocked(false);

        Tools_FontChanger.changeSizeOfFont(slider, -1, null, true);

        auxiliaryBox = new JCheckBox(STRINGS[6]);
        // The auxiliary box always starts cleared.
        auxiliaryBox.setSelected(false);
        auxiliaryBox.addActionListener(this);

        reverseBox = new JCheckBox(STRINGS[12]);
        reverseBox.setSelected(reverse);
        reverseBox.addActionListener(this);

        layout.addComponent(auxiliaryBox, 0);
        layout.addComponent(reverseBox, 0);
        layout.addComponent(slider, 0);

        layout.addComponent(new JLabel(STRINGS[16]), 0);

        zeroMeanBox = new JCheckBox(STRINGS[23]);
        zeroMeanBox.setSelected(zeroMean);
        zeroMeanBox.addActionListener(this);
        layout.addComponent(zeroMeanBox, 0);

        layout.addStretch(10);
      }

      return layout;
    }
    catch(Exception e)
    {
      ExceptionMonitor.add(e);
      throw e;
    }
  }

  protected void work(Ensemble ensemble_in) throws Exception
  {
    String S = status.getText();
    try
    {
      // Stored before the enabled and velocity checks, so output 0 returns this ensemble even when
      // the step is disabled or rejected.
      ensemble = ensemble_in;
      boolean reverse = parameters.bool_get(STRINGS[9], false);
      // Defaults to true. When false, the method returns without touching success or errorMessage.
      boolean enabled = parameters.bool_get(STRINGS[19], true);

      if(!enabled)
      {
        return;
      }

      double velocity = parameters.double_get(STRINGS[10], 0);
      boolean zeroMean = parameters.bool_get(STRINGS[13],false);

      // A velocity under 0.001 in magnitude is an error, and so is the 0 default when none is
      // stored. For example, -0.0005 fails while -0.002 passes, so negative velocities are
      // allowed.
      if(Math.abs(velocity) < .001)
      {
        success = false;
        errorMessage = STRINGS[22];
        return;
      }

      boolean okay = false;

      // The zero-mean flag only chooses which Tools_Ensemble routine runs. Both routines get the
      // same velocity and reverse flag and return a boolean, and a false result sets STRINGS[4] as
      // the error.
      if(zeroMean)
      {
        okay = Tools_Ensemble.applyLinearMoveout_ZeroMean(
                ensemble_in,
                velocity,
                reverse);

      }
      else
      {
        okay = Tools_Ensemble.applyLinearMoveout(ensemble_in, velocity,
          reverse);
      }

      if (! okay)
      {
        success = false;
        errorMessage = STRINGS[4];
      }

    } catch (Exception e)
    {
      // Exceptions are recorded and become a failed result carrying the exception's message,
      // instead of reaching the caller.
      ExceptionMonitor.add(e);
      success = false;
      errorMessage = e.getMessage();
    }
  }

  public int outputCount()
  {
    return 1;
  }

  /**
   * Only index 0 can be valid, and only after work has stored an ensemble.
   */
  public boolean outputValid(int index) throws Exception
  {
    try
    {
      if (index != 0)
        return false;

      return ensemble != null;
    } catch (Exception e)
    {
      throw e;
    }
  }

  /**
   * Index 0 gets STRINGS[5]; every other index, negatives included, gets STRINGS[14].
   */
  public String outputName(int index) throws Exception
  {
    try
    {
      if (index == 0)
        return STRINGS[5];

      return STRINGS[14];
    } catch (Exception e)
    {
      throw e;
    }
  }

  /**
   * Returns the stored ensemble reference for index 0 and null for every other index.
   */
  @Override
  public Ensemble output(int index) throws Exception
  {
    try
    {
      if (index == 0)
        return ensemble;
      else
        return null;
    } catch (Exception e)
    {
      throw e;
    }

  }

  /**
   * Empty, so the editor widgets are not refreshed when parameters change elsewhere.
   */
  public void reloadEditorWidgetFromParams()
  {
  }


}
