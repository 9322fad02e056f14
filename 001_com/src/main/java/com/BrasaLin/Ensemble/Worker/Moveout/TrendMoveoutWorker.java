/*
 * Wraps the moveout trend held by the RefractionSession singleton as an ensemble worker: work
 * stores the incoming ensemble and has that trend applied to it. The worker also listens on
 * Messenger and broadcasts its own change notice when the trend is reported as modified. Its
 * editor holds only a stretch, so it offers no settings to edit. It exposes a single output at
 * index 0, which is the last ensemble received.
 */
package com.BrasaLin.Ensemble.Worker.Moveout;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionSession;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComponent;

public class TrendMoveoutWorker
    extends EnsembleWorker_Base
    implements
        IParameterWidgetListener,
        Messenger.Listener,
        ActionListener
{
  protected Ensemble ensemble = null;

  protected float nonTraveltime[] = null;

  protected LinearLayoutWidget layout;
  /**
   * Not assigned anywhere in this class, so while it stays null the checks in actionPerformed and
   * getParametersFromWidget match nothing.
   */
  protected JCheckBox enabledBox;
  protected SliderWidget slider;

  private static final String[] STRINGS;

  // Decodes the encoded string table of this class.
  static
  {
    String[] decoded = new String[10];
    int count = 0;
    String source = "";
    int sourceLength = "".length();
    char pieceLength = '$';
    int position = -1;
    int key = 94;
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
            mask = 1;
            break;
          case 1:
            mask = 40;
            break;
          case 2:
            mask = 80;
            break;
          case 3:
            mask = 54;
            break;
          case 4:
            mask = 69;
            break;
          case 5:
            mask = 52;
            break;
          default:
            mask = 123;
            break;
        }
        chars[k] = (char) (chars[k] ^ (key ^ mask));
      }
      decoded[count++] = new String(chars).intern();
      // The character after each piece gives the next piece length. When the current source runs
      // out, the loop moves once to the second source and key, then ends.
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
      pieceLength = '\b';
      position = -1;
      key = 53;
    }
    STRINGS = decoded;
  }

  public TrendMoveoutWorker()
  {
    try
    {
      workerName = STRINGS[6];
      category = STRINGS[9];
      workerDescription = STRINGS[4];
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
    return STRINGS[0];
  }

/**
 * Reacts only to MoveoutTrendModified; every other message code is ignored.
 */
public void handleMessenger(Messenger.Message messageCode, Object sender, Object parameter)
{
  try
  {
    if(messageCode == Messenger.Message.MoveoutTrendModified)
    {
      broadcast(this, STRINGS[8]);
    }
  }
  catch(Exception e)
  {
    ExceptionMonitor.add(e);
  }
}

  /**
   * Empty, because this class creates no parameter widget that could report a change.
   */
  public void handleParameterWidgetChanged(Object sender)
  {
  }

  @Override
  public void actionPerformed(ActionEvent e)
  {
    try
    {
      if (e.getSource() == enabledBox)
      {
        getParametersFromWidget();
        broadcast(this, STRINGS[3]);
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
      if (layout == null)
        return;

      if(enabledBox != null)
        parameters.bool_put(STRINGS[1], enabledBox.isSelected());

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
        // Built once and reused; it holds only a stretch and no controls.
        layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);

        layout.addStretch(10);
      }

      return layout;
    }
    catch (Exception e)
    {
      ExceptionMonitor.add(e);
      throw e;
    }
  }


  /**
   * Nothing to reload, since the editor holds no parameter controls.
   */
  public void reloadEditorWidgetFromParams()
  {
  }

  protected void work(Ensemble ensemble_in) throws Exception
  {
    status.getText();
    try
    {
      // Stored before the trend is applied, so output 0 returns this ensemble even if apply
      // throws.
      ensemble = ensemble_in;
      parameters.bool_get(STRINGS[2], false);

      // The true flag is passed through to the trend's apply. An exception here is recorded and
      // marks the run as failed, but the method goes on.
      RefractionSession.getInstance().getMoveoutTrend().apply(ensemble, true);
    }
    catch(Exception e)
    {
      ExceptionMonitor.add(e);
      success = false;
      errorMessage = e.getMessage();
    }

    try
    {
      // Runs even after a failed apply. With no project folder, the status text is cleared and the
      // method returns. Exceptions from this check reach the caller, unlike those from apply.
      if(RefractionSession.getProjectFolder() == null)
      {
        status.setText("");
        return;
      }
    }
    catch(Exception ex)
    {
      throw ex;
    }
  }

  public int outputCount()
  {
    return 1;
  }

  /**
   * Only index 0 can be valid, and only once work has stored an ensemble.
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
   * Index 0 gets STRINGS[5]; any other index gets STRINGS[7].
   */
  public String outputName(int index) throws Exception
  {
    try
    {
      if (index == 0)
        return STRINGS[5];

      return STRINGS[7];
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


}
