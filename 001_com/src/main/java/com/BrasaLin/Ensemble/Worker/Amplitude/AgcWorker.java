/*
 * Applies automatic gain control to every trace of an incoming ensemble in place, then passes that
 * same ensemble on as its single output. The window length, offset and method are kept in the
 * inherited parameter tree under keys from the static string table. The editor widget is built on
 * first request, and every slider or selector change is copied into that tree by
 * getParametersFromWidget and then broadcast to listeners. work reads the tree, turns the window
 * length into a sample count for each trace and runs ArrayRenormalization over a reusable sample
 * buffer.
 */
package com.BrasaLin.Ensemble.Worker.Amplitude;

import com.SoldeBex.Data.ArrayRenormalization;
import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.Shared.DirectionSelectWidget;

import javax.swing.JComponent;

public class AgcWorker extends EnsembleWorker_Base implements IParameterWidgetListener, GenericObjectListener.Listener
{

  /**
   * One gain engine serves every trace and every call to work.
   */
  protected ArrayRenormalization renormalizer;
  /**
   * Holds the last ensemble passed to work, which is both the data changed in place and the only
   * output; outputValid reports false until it is set.
   */
  protected Ensemble input;
  /**
   * Scratch copy of one trace's samples, kept between traces and calls and reallocated only when a
   * trace's length differs from the previous one.
   */
  protected float[] samples;
  /**
   * Set once by editorWidget; while it is null, getParametersFromWidget does nothing because the
   * sliders and selector do not exist yet.
   */
  protected LinearLayoutWidget editorLayout;
  protected SliderWidget windowSlider;
  protected SliderWidget offsetSlider;
  protected DirectionSelectWidget directionSelect;
  private static final String[] STRINGS;

  /**
   * Seeds the parameter tree with a window default of 400 and an offset of 0; any failure is
   * recorded rather than thrown, so construction always completes.
   */
  public AgcWorker() {
    this.renormalizer = new ArrayRenormalization();
    this.input = null;
    this.samples = null;
    try {
      this.workerName = AgcWorker.STRINGS[7];
      this.workerDescription = AgcWorker.STRINGS[17];
      this.category = AgcWorker.STRINGS[15];
      this.enabled = true;
      double defaultWindow = 400.0;
      this.parameters.double_put(AgcWorker.STRINGS[4], defaultWindow);
      this.parameters.double_put(AgcWorker.STRINGS[12], 0.0);
      double windowLength = this.parameters.double_get(AgcWorker.STRINGS[3], defaultWindow / 2.0);
      float offset = (float)this.parameters.double_get(AgcWorker.STRINGS[10], 0.0);
    } catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
  }

  @Override
  public String uniqueID() {
    return AgcWorker.STRINGS[13];
  }

  /**
   * Raises anything below 20 to 20 before storing it, so setWindow(5) stores 20 and setWindow(250)
   * stores 250.
   */
  public void setWindow(double value) {
    try {
      value = Math.max(20.0, value);
      this.parameters.double_put(AgcWorker.STRINGS[3], value);
    } catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
  }

  /**
   * Called by either slider when its value changes; all three widget values are copied into the
   * parameters before the broadcast, so listeners that read the tree see the new state.
   */
  public void handleParameterWidgetChanged(Object sender) {
    try {
      getParametersFromWidget();
      broadcast(this, AgcWorker.STRINGS[14]);
    } catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
  }



  @Override
  public boolean hasEditorWidget()
  {
    return true;
  }

  /**
   * Called when the direction selector changes; it keeps the same pull-then-broadcast order as the
   * slider handler but sends a different message.
   */
  public void handleGenericObjectListener(Object sender, Object data) {
    try {
      getParametersFromWidget();
      broadcast(this, AgcWorker.STRINGS[18]);
    } catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
  }

  @Override
  public JComponent editorWidget() throws Exception {
    int[] flags = ScratchBuffers.flags();
    try {
      // The layout is built only on the first call; later calls return the cached layout, so
      // slider positions are not reloaded from the parameters here.
      if (this.editorLayout == null) {
        this.editorLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);

        ParameterTree tree = this.parameters;
        double windowLength = tree.double_get(AgcWorker.STRINGS[3], 200.0);
        // The window slider starts at the stored window length (200 when none is stored), with
        // bounds of 12 and 2000.
        this.windowSlider = new SliderWidget(this, null, AgcWorker.STRINGS[9], 0, windowLength, 12.0, 2000.0);
        this.windowSlider.setRangeLocked(false);

        Tools_FontChanger.changeSizeOfFont(this.windowSlider, -1, null, true);

        double offset = this.parameters.double_get(AgcWorker.STRINGS[10], 0.0);
        // The offset slider starts at the stored offset (0 when none is stored), with bounds of 0
        // and 100.
        this.offsetSlider = new SliderWidget(this, null, AgcWorker.STRINGS[5], 0, offset, 0.0, 100.0);
        this.offsetSlider.setRangeLocked(false);

        Tools_FontChanger.changeSizeOfFont(this.offsetSlider, -1, null, true);

        this.directionSelect = new DirectionSelectWidget(LinearLayoutWidget.Direction.Vertical, AgcWorker.STRINGS[0], AgcWorker.STRINGS[2], AgcWorker.STRINGS[11]);

        int agcMethod = this.parameters.int_get(AgcWorker.STRINGS[19], 0);
        if (agcMethod == 0) {
          this.directionSelect.setSelection(0);
          if (flags == null)
            this.directionSelect.setSelection(1);
        } else
          this.directionSelect.setSelection(1);
        // Registering this worker routes selection changes to handleGenericObjectListener.
        this.directionSelect.selectionListeners().addListener(this);

        this.editorLayout.addComponent(this.windowSlider, 0);
        this.editorLayout.addComponent(this.offsetSlider, 0);
        this.editorLayout.addComponent(this.directionSelect, 0);

        this.editorLayout.addStretch(10);
      }
      return this.editorLayout;
    } catch (Exception ex) {
      Exception e = ex;
      ExceptionMonitor.add(e);
      throw e;
    }
  }

  @Override
  public void getParametersFromWidget() {
    try {
      if (this.editorLayout == null) {
        return;
      }
      this.parameters.double_put(AgcWorker.STRINGS[10], this.offsetSlider.getDoubleValue());
      this.parameters.double_put(AgcWorker.STRINGS[3], this.windowSlider.getDoubleValue());
      // The selector index is stored as the method code that work reads later; 1 selects Bottom
      // and any other value selects Center.
      this.parameters.int_put(AgcWorker.STRINGS[1], this.directionSelect.selection());
    } catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
  }

  /**
   * Errors never leave this method: each one is recorded, success is set to false and errorMessage
   * takes the exception's message.
   */
  protected void work(Ensemble wrkEnsemble) throws Exception {
    int[] flags = ScratchBuffers.flags();
    try {
      this.input = wrkEnsemble;
      double windowLength = this.parameters.double_get(AgcWorker.STRINGS[3], 200.0);
      float agcOffset = (float)this.parameters.double_get(AgcWorker.STRINGS[10], 0.0);
      try {
        // A window length under 4 in magnitude stops the run with an error before any trace is
        // touched, so both 3 and -3 are rejected.
        if (Math.abs(windowLength) < 4.0) {
          this.success = false;
          this.errorMessage = AgcWorker.STRINGS[6];
          return;
        }

        int agcMethodCode = this.parameters.int_get(AgcWorker.STRINGS[1], 0);
        ArrayRenormalization.AgcMethod agcMethod = ArrayRenormalization.AgcMethod.Center;
        // Only code 1 chooses Bottom; 0 and any unexpected code fall back to Center.
        if (agcMethodCode == 1)
          agcMethod = ArrayRenormalization.AgcMethod.Bottom;
        int i = 0; do {
          if (i >= wrkEnsemble.traceCount())
            break;
          EnsembleTrace tr = wrkEnsemble.trace(i);
          if (flags == null)
            break;

          // Traces without data are skipped and keep their values.
          if (tr.hasData()) {
            FloatArrayWrapper data = tr.data();
            // The buffer is allocated on first use and replaced whenever a trace's length changes,
            // so copyToArray always gets an array of exactly the trace length.
            if (this.samples == null)
              this.samples = new float[data.length()];
            if (this.samples.length != data.length())
              this.samples = new float[data.length()];
            data.copyToArray(this.samples);

            // Converts the window from the trace's sample-interval units into a sample count,
            // truncating: a window of 200 with an interval of 4 gives 50 samples, and 202 also
            // gives 50.
            int windowSamples = (int)(windowLength / data.getSampleInterval());
            this.renormalizer.applyAGC(this.samples, agcOffset, windowSamples, agcMethod);

            // Writes the gained samples back over the trace's data, which is why the output is the
            // same ensemble object.
            data.insertArray(this.samples, this.samples.length);
          }
          ++i; } while (flags != null);
      } catch (Exception ex2) {
        Exception e = ex2;
        throw AgcWorker.passThrough(e);
      }
    } catch (Exception ex) {
      ExceptionMonitor.add(ex);
      this.success = false;
      this.errorMessage = ex.getMessage();
    }
    if (RefractionSession.flags() == null) {
      ScratchBuffers.setFlags(new int[3]);
    }
  }
  public int outputCount() {
    return 1; }

  /**
   * Returns true only for index 0, and only after work has stored an ensemble.
   */
  public boolean outputValid(int idxOutput) throws Exception {
    try {
      if (idxOutput != 0) return false;
      return this.input != null;
    } catch (Exception ex) {
      Exception e = ex;
      throw AgcWorker.passThrough(e);
    }
  }

  /**
   * Index 0 gets the output's name; any other index gets a fixed fallback name instead of an
   * error.
   */
  public String outputName(int idxOutput) throws Exception {
    try {
      if (idxOutput == 0)
        return AgcWorker.STRINGS[16];
    } catch (Exception ex)
    {
      Exception e = ex;
      throw AgcWorker.passThrough(e);
    }
    return AgcWorker.STRINGS[8];
  }

  @Override
  public Ensemble output(int idxOutput) throws Exception {
    try {
      if (idxOutput == 0) { return this.input;
      }
      return null;
    } catch (Exception ex) {
      Exception e = ex;
      throw AgcWorker.passThrough(e);
    }
  }

  public void reloadEditorWidgetFromParams() {
  }

  /**
   * Returns its argument unchanged; callers throw the result, so the original exception propagates
   * as it is.
   */
  private static Exception passThrough(Exception ex) {
    return ex;
  }

  // Decodes the string table from its packed, masked form.
  static {
    String[] decoded = new String[20];
    int count = 0;
    String packed = "";
    int packedLength = "".length();
    char partLength = '\017';
    int index = -1;
    outer:
    while (true) {
      int key = 115;
      index++;
      // Once the packed text has no room for another part, all remaining table entries are set to
      // empty strings, so no lookup returns null.
      if (index + partLength > packed.length()) { java.util.Arrays.fill(decoded, count, decoded.length, ""); STRINGS = decoded; break; }
      String part = packed.substring(index, index + partLength);
      int stage = -1;
      while (true) {
        char[] chars = part.toCharArray();
        for (int pos = 0; pos < chars.length; pos++) {
          int mask;
          switch (pos % 7) {
          case 0: 
            mask = 82;
            break;
          case 1: 
            mask = 31;
            break;
          case 2: 
            mask = 63;
            break;
          case 3: 
            mask = 73;
            break;
          case 4: 
            mask = 48;
            break;
          case 5: 
            mask = 34;
            break;
          default: 
            mask = 80;
            break;
          }
          // Each character is XORed with the current key combined with one of seven masks, picked
          // by the character's position modulo 7.
          chars[pos] = (char) (chars[pos] ^ (key ^ mask));
        }
        String value = new String(chars).intern();

        switch (stage) {
        case 0: 
          decoded[count++] = value;
          if ((index += partLength) < packedLength) {
            partLength = packed.charAt(index);
            break;
          }
          STRINGS = decoded;
          break outer;
        default: 
          decoded[count++] = value;
          if ((index += partLength) < packedLength) {
            partLength = packed.charAt(index);
            continue outer;
          }
          packed = "";
          packedLength = "".length();
          partLength = '\b';
          index = -1;
          break;
        }
        key = 93;
        index++;
        part = packed.substring(index, index + partLength);
        stage = 0;
      }
    }
  }
}
