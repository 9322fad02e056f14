/*
 * Turns a worker sequence into a resettable iterator of ensembles. Worker 0 must be an ensemble
 * source. Each ensemble it yields runs in order through the remaining workers, and each worker's
 * output 0 feeds the next. The first call to hasNext, next or reset checks the sequence once, and
 * a failed check throws with the stored message. A halt flag ends iteration early, and each next
 * copies progress from the source worker.
 */
package com.BrasaLin.Refraction;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.ResetableIterator;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Ensemble.Worker.Import.ImportKind;

public class EnsembleIterator implements ResetableIterator<Ensemble> {

  RefractionSession owner;
  Ensemble currentEnsemble;
  boolean reusable;
  protected EnsembleWorker_Sequence sequence;
  protected EnsembleWorker_Base inputWorker;
  /**
   * Set when checkSource rejects the sequence or throws.
   */
  boolean finished;
  String errorMessage;

  String name;
  boolean initialized = false;
  boolean ready = false; 
  boolean halted = false;
  String messageLevel = "";
  double percentDone;

  // string table, unpacked once from length-prefixed, xor-masked chunks
  private static final String[] STRINGS;

  static {
    String packed = "";
    int[] mask = { 59, 46, 107, 95, 6, 67, 92 };
    int key = 12;
    String[] table = new String[3];
    int count = 0;
    int length = packed.length();
    int chunkLength = ' ';
    int pos = -1;
    while (true) {
      pos++;
      if (pos + chunkLength > packed.length()) { java.util.Arrays.fill(table, count, table.length, ""); break; }
      char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
      for (int j = 0; j < chars.length; j++) {
        chars[j] = (char) (chars[j] ^ (key ^ mask[j % 7]));
      }
      table[count++] = new String(chars).intern();
      pos += chunkLength;
      if (pos >= length) {
        break;
      }
      chunkLength = packed.charAt(pos);
    }
    STRINGS = table;
  }

  public EnsembleIterator(RefractionSession owner, boolean reusable, EnsembleWorker_Sequence sequence, String name) {
    this.owner = owner;
    this.reusable = reusable;
    this.sequence = sequence;
    this.name = name;
  }

  // Need to make sure the workers are valid
  protected boolean checkSource() {
    // Rejects an empty sequence or a first worker that is not an ensemble source. Each rejection
    // stores a message, marks the iterator finished and returns false.
    try {
      if (sequence.size() < 1) {
        this.errorMessage = STRINGS[2];
        finished = true;
        return false;
      }
      inputWorker = sequence.worker(0);
      ParameterTree pt = inputWorker.parameterTree();
      String mode = pt.string_get(STRINGS[1], ImportKind.Mode.Shot.name());
      if (inputWorker.isEnsembleSource()) {
        return true;
      }
      this.errorMessage = STRINGS[0];
      finished = true;
      return false;
    } catch (Exception ex) {
      ExceptionMonitor.add(ex);
      errorMessage = ex.getMessage();
      finished = true;
      return false;
    }
  }

  public boolean getHalt() {
    return halted;
  }

  public void setHalt(boolean halt) {
    halted = halt;
  }

  public String getMessageLevel2() {
    return messageLevel;
  }

  public double getPercentDone() {
    return percentDone;
  }

  public boolean hasNext() throws Exception {
    initialize();
    // Halting ends iteration even while the source still has ensembles; reset clears the flag.
    boolean hasMore = inputWorker.hasMoreEnsembles() && !halted;
    return hasMore;
  }

  @Override
  public Ensemble next() throws Exception {
    // Pass the ensemble through all of the working buckets  
    initialize();

    // ready becomes true only after a successful first check. A failed check still leaves
    // initialized set, so later calls skip it and throw here with the stored message.
    if (!ready) {
      throw new Exception(errorMessage);
    }

    Ensemble e = inputWorker.nextEnsemble();
    // Index 0 is the source, so the work starts at 1. With three workers, the source yields e,
    // worker 1 processes it, and worker 2 receives worker 1's output.
    for (int i = 1; i < sequence.size(); i++) {
      EnsembleWorker_Base worker = sequence.worker(i);
      worker.performWork(e);

      e = worker.output(0);
    }
    // These fields are refreshed after every ensemble and read through getPercentDone and
    // getMessageLevel2.
    percentDone = inputWorker.percentDone();
    messageLevel = inputWorker.x;

    return e;
  }

  void initialize() throws Exception {

    if (!initialized) {
      // The flag is set before the check, so the check runs at most once per iterator, even when
      // it fails.
      initialized = true;

      boolean validSource = checkSource();
      if (!validSource) {
        throw new Exception(errorMessage);
      }
      ready = validSource;
    }
  }

  public void reset() throws Exception {

    initialize();
    // Only the source worker is rewound; the workers after it are not reset here.
    halted = false;
    messageLevel = "";
    percentDone = 0;

    inputWorker.resetInputWorker();
  }
}
