/*
 * Runs seismic refraction tomography by tracing source-to-receiver rays in independent batches.
 * Each RayBatch fills a fixed-capacity sample buffer through addSample and then solves it, either
 * directly or on a WorkerThread. Solving traces a straight ray or a path for each sample, updates
 * the batch's model while the iteration is below maxIterations, and sums per-shot and per-receiver
 * residuals on the final iteration. mergeInto combines those sums from several batches, and
 * averageEntries turns them into means keyed by a table field. The outer action supplies the
 * shared settings (softening, travel-time correction, cancel flag) that every batch reads during
 * solve.
 */
package com.BrasaLin.Action.Tomography;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Refraction.Project;
import com.BrasaLin.Refraction.Tomography.RayPath;
import com.BrasaLin.Refraction.Tomography.TomographyModel;

import java.util.Iterator;

/**
 * Tomography action that traces rays in parallel batches.
 */
public class TomographyAction extends ActionBase {

  // Inner classes
  /**
   * Parallel processing worker thread.
   */
  protected class WorkerThread extends Thread {

    /**
     * The batch this thread solves, fixed at construction.
     */
    protected RayBatch batch;

    public WorkerThread(RayBatch batch) {
      this.batch = batch;
    }

    @Override
    public void run() {
      // Exceptions go to ExceptionMonitor, so a failing batch is reported and the thread ends
      // without an uncaught exception.
      try {
        batch.solve();
      } catch (Exception e) {
        ExceptionMonitor.add(e);
      }
    }

  }

  /**
   * Parallel processing ray batch.
   */
  protected class RayBatch {

    public TomographyModel model;
    public RayPath path;

    public int index;

    /**
     * Counts every sample visited by solve; it is never reset, so it grows across repeated solve
     * calls.
     */
    public long updates = 0L;

    public Table_Abstract shots;
    public int sourceXColumn;
    public int sourceYColumn;
    public int sourceZColumn;
    /**
     * Stays -9999 when the shot table lacks the elevation column; solve reads elevation only when
     * this is zero or more, otherwise it uses 0.
     */
    public int sourceElevColumn = -9999;

    public Table_Abstract receivers;
    public int recvXColumn;
    public int recvYColumn;
    public int recvZColumn;

    /**
     * Parallel arrays indexed by sample slot, all sized the same in the constructor; only slots
     * below sampleCount hold data.
     */
    public long[] sampleKeys;
    public short[] timeResiduals;
    public int[] shotRows;
    public int[] receiverRows;
    public float[] weights;

    public int sampleCount = 0;
    /**
     * Residual sums keyed by shot row and by receiver row; solve clears them at its start and
     * fills them only on the final iteration.
     */
    public HashMap_Integers<TomographyModel.Residual> shotSums = new HashMap_Integers<TomographyModel.Residual>();
    public HashMap_Integers<TomographyModel.Residual> receiverSums = new HashMap_Integers<TomographyModel.Residual>();

    public int iteration;
    public int maxIterations;

    /**
     * Running absolute residual total, count and mean, reset at each solve so they describe only
     * the latest pass.
     */
    public double totalAbsResidual;
    public double meanResidual;
    public double residualCount;

    private static final String[] batchStrings;

    static {
      // Builds batchStrings, the text table this batch uses for column names and log lines; any
      // slots the loop does not produce are filled by the Arrays.fill guard.
      String[] decoded = new String[10];
      int count = 0;
      String encoded = "";
      int length = "".length();
      char chunkLength = '\t';
      int position = -1;
      outer:
      while (true) {
        int key = 113;
        position++;
        if (position + chunkLength > encoded.length()) { java.util.Arrays.fill(decoded, count, decoded.length, ""); batchStrings = decoded; break; }
        String chunk = encoded.substring(position, position + chunkLength);
        // The first text is decoded with one key, the second text with another.
        int phase = -1;
        while (true) {
          char[] chars = chunk.toCharArray();
          for (int charIndex = 0; charIndex < chars.length; charIndex++) {
            int mask;
            switch (charIndex % 7) {
              case 0:
                mask = 7;
                break;
              case 1:
                mask = 25;
                break;
              case 2:
                mask = 43;
                break;
              case 3:
                mask = 84;
                break;
              case 4:
                mask = 122;
                break;
              case 5:
                mask = 110;
                break;
              default:
                mask = 105;
                break;
            }
            chars[charIndex] = (char) (chars[charIndex] ^ (key ^ mask));
          }
          decoded[count++] = new String(chars).intern();
          if (phase == 0) {
            if ((position += chunkLength) < length) {
              chunkLength = encoded.charAt(position);
            } else {
              batchStrings = decoded;
              break outer;
            }
          } else {
            if ((position += chunkLength) < length) {
              chunkLength = encoded.charAt(position);
              continue outer;
            }
            encoded = "";
            length = "".length();
            chunkLength = '\t';
            position = -1;
          }
          key = 91;
          position++;
          chunk = encoded.substring(position, position + chunkLength);
          phase = 0;
        }
      }
    }

    /**
     * Errors in setup are reported to ExceptionMonitor and leave the batch partly set up, with no
     * exception thrown to the caller.
     */
    public RayBatch(int i, TomographyModel model, int minSize) {
      try {
        this.index = i;
        // The batch builds its own TomographyModel from the one passed in, and its path comes from
        // that model.
        this.model = new TomographyModel(model);
        this.path = this.model.createPath();

        // Capacity is at least 1100 slots: a minSize of 500 gives 100 + 1000 = 1100, and 2000
        // gives 2100.
        minSize = 100 + Math.max(minSize, 1000);
        this.shotRows = new int[minSize];
        this.receiverRows = new int[minSize];
        this.sampleKeys = new long[minSize];
        this.timeResiduals = new short[minSize];
        this.weights = new float[minSize];

        Project project = Project.active();

        try {
          // Receiver table setup
          this.receivers = project.receiverTable();
          // Column indexes are looked up once here, so solve can read coordinates by index for
          // each sample.
          this.recvXColumn = this.receivers.column_indexOfColumn(batchStrings[1]);
          this.recvYColumn = this.receivers.column_indexOfColumn(batchStrings[2]);
          this.recvZColumn = this.receivers.column_indexOfColumn(batchStrings[8]);

          // Source table setup
          this.shots = project.shotTable();
          this.sourceXColumn = this.shots.column_indexOfColumn(batchStrings[9]);
          this.sourceYColumn = this.shots.column_indexOfColumn(batchStrings[6]);
          this.sourceZColumn = this.shots.column_indexOfColumn(batchStrings[0]);
          if (this.shots.column_exists(batchStrings[3])) {
            this.sourceElevColumn = this.shots.column_indexOfColumn(batchStrings[5]);
          }
        } catch (Exception e) {
          throw wrapBatchException(e);
        }
      } catch (Exception e) {
        ExceptionMonitor.add(e);
      }
    }

    /**
     * The weight is stored in weights, and solve later reads it back as the observed travel time.
     */
    public void addSample(float weight, int sourceRow, int receiverRow, long sampleKey) {
      try {
        // Once the buffer is full, further samples are dropped silently.
        if (this.sampleCount >= this.shotRows.length) {
          return;
        }
        this.sampleKeys[this.sampleCount] = sampleKey;
        this.weights[this.sampleCount] = weight;
        this.receiverRows[this.sampleCount] = receiverRow;
        this.shotRows[this.sampleCount] = sourceRow;
        this.sampleCount++;
      } catch (Exception e) {
        ExceptionMonitor.add(e);
      }
    }

    /**
     * Creates a Residual for the key on first use, then adds the value to it, so repeated keys
     * accumulate into one entry.
     */
    protected void accumulate(HashMap_Integers<TomographyModel.Residual> entryHash, int key, float residual) {
      try {
        try {
          if (!entryHash.containsKey(key)) {
            entryHash.put(new TomographyModel.Residual(key), key);
          }
        } catch (Exception e) {
          throw wrapBatchException(e);
        }

        TomographyModel.Residual entry = entryHash.get(key);
        entry.add(residual);
      } catch (Exception e) {
        ExceptionMonitor.add(e);
      }
    }

    /**
     * Adds each source entry's count, sum and weightedSum into the target entry with the same key,
     * creating that entry when it is absent; the source map is left unchanged.
     */
    public void mergeInto(HashMap_Integers<TomographyModel.Residual> target, HashMap_Integers<TomographyModel.Residual> source) {
      int i__3 = FlowFlags.primary();
      try {
        Iterator iterator = source.getValues().iterator();

        do {
          if (!iterator.hasNext()) {
            return;
          }

          TomographyModel.Residual entry = (TomographyModel.Residual) iterator.next();
          int key = entry.key;
          try {
            // When FlowFlags.primary() yields 0, the method returns at the first entry without
            // changing target.
            if (i__3 == 0) {
              return;
            }
            if (!target.containsKey(key)) {
              target.put(new TomographyModel.Residual(key), key);
            }
          } catch (Exception e) {
            throw wrapBatchException(e);
          }

          TomographyModel.Residual sum = target.get(key);
          sum.count += entry.count;
          sum.sum += entry.sum;
          sum.weightedSum += entry.weightedSum;
        } while (i__3 != 0);
      } catch (Exception e) {
        ExceptionMonitor.add(e);
      }
    }

    /**
     * Must run after addSample has filled the buffer and iteration and maxIterations are set. Each
     * sample reads its coordinates from the shot and receiver tables.
     */
    public void solve() {
      int solveMode = FlowFlags.secondary();
      try {
        this.shotSums.clear();
        this.receiverSums.clear();

        System.out.println(batchStrings[4] + this.index);
        int dimensionality = 3;
        // From iteration 4 onward the model update uses 2 dimensions instead of 3 and smoothness
        // 0.3 instead of 0.5.
        if (this.iteration >= 4) {
          dimensionality = 2;
        }

        float smoothness = 0.5F;
        if (this.iteration >= 4) {
          smoothness = 0.3F;
        }

        this.meanResidual = 0.0;
        this.totalAbsResidual = 0.0;
        // Starts at a tiny nonzero value, so the mean is totalAbsResidual divided by n + 1e-10.
        this.residualCount = 1.0E-10D;

        // The straight-ray cutoff is five of the larger cell dimension; for example, 20 by 10
        // cells give 100.
        double maxSamplePairDistance = 5.0D * Math.max(this.model.cellWidth(), this.model.cellHeight());

        int i = 0;
        do {
          // The outer action's cancel flag is checked before each sample, so cancelling stops the
          // batch between samples.
          if (i >= this.sampleCount || TomographyAction.this.cancelled) {
            break;
          }

          ++this.updates;
          int shotRow = this.shotRows[i];
          int recvRow = this.receiverRows[i];
          float observedTime = this.weights[i];
          double sourceX = this.shots.getDouble(shotRow, this.sourceXColumn);
          double sourceY = this.shots.getDouble(shotRow, this.sourceYColumn);
          double sourceZ = this.shots.getDouble(shotRow, this.sourceZColumn);
          double sourceElev = 0.0;
          if (this.sourceElevColumn >= 0) {
            sourceElev = this.shots.getDouble(shotRow, this.sourceElevColumn);
          }

          double recvX = this.receivers.getDouble(recvRow, this.recvXColumn);
          double recvY = this.receivers.getDouble(recvRow, this.recvYColumn);
          double recvZ = this.receivers.getDouble(recvRow, this.recvZColumn);
          double sampleDistance = sourceX - recvX;
          double shotSep = sourceY - recvY;
          // Despite its name, this is the horizontal source-receiver distance; the 0.01 under the
          // root keeps it at least 0.1.
          double shotSepSq = Math.sqrt(sampleDistance * sampleDistance + shotSep * shotSep + 0.01D);
          // With softening 1000 and a distance of 1000, the ratio is 0.5, giving a weight of 100 *
          // 0.25 = 25. At distance 0.1 the weight is almost 100.
          double radiation = TomographyAction.this.softening / (TomographyAction.this.softening + shotSepSq);

          radiation = 100.0D * radiation * radiation;
          // The floor of 0.01 takes effect once the distance exceeds 99000, where the ratio drops
          // below 0.01.
          radiation = Math.max(radiation, 0.01D);

          try {
            // Near pairs take the direct trace; the rest, and near pairs when the secondary flag is set, go through the path.
            boolean usePath = !(shotSepSq < maxSamplePairDistance);
            if (!usePath) {
              this.model.traceStraightRay(sourceX, sourceY, sourceZ - sourceElev, recvX, recvY, recvZ);
              if (this.iteration < this.maxIterations) {
                this.model.applyStraightRay(observedTime, (float) radiation);
                usePath = solveMode != 0;
              }
            }

            if (usePath) {
              this.model.tracePath(this.path, sourceX, sourceY, recvX, recvY);
              // The source depth is measured from the shot elevation, when that column exists.
              this.path.setSourceDepth((float) (sourceZ - sourceElev));
              this.path.finish((double) (float) recvZ, observedTime);
              if (this.iteration < this.maxIterations) {
                // A path that crosses no cells leaves the model unchanged.
                if (this.path.cellCount > 0) {
                  this.model.applyPath(this.path, observedTime, (float) radiation, dimensionality, smoothness);
                }
              }
            }
          } catch (Exception e) {
            throw wrapBatchException(e);
          }

          // The residual is the path's traced time minus the observed time.
          double observedOverPath = this.path.time - observedTime;
          try {
            // Residuals are summed only on the final iteration, after the model updates have
            // stopped.
            if (this.iteration == this.maxIterations) {
              accumulate(this.shotSums, shotRow, (float) observedOverPath);
              accumulate(this.receiverSums, recvRow, (float) observedOverPath);
            }
          } catch (Exception e) {
            throw wrapBatchException(e);
          }

          if (TomographyAction.this.useTravelTimeCorrection) {
            // With baseTime 200, a distance of 2000 and maxDistance 20000, this gives 200 + 100 +
            // residual. The value is truncated to int and then to short.
            double correctedTime = TomographyAction.this.baseTime + 1000.0D * shotSepSq / TomographyAction.this.maxDistance + observedOverPath;
            this.timeResiduals[i] = (short) ((int) correctedTime);
          }

          observedOverPath = Math.abs(observedOverPath);
          this.totalAbsResidual += observedOverPath;
          this.residualCount += 1.0;
          this.meanResidual = this.totalAbsResidual / this.residualCount;
          ++i;
        } while (solveMode == 0);
      } catch (Exception e) {
        ExceptionMonitor.add(e);
      }

      System.out.println(batchStrings[7] + this.index);
    }

    /**
     * Returns its argument unchanged, so a rethrow reaches the enclosing catch and
     * ExceptionMonitor.
     */
    private static Exception wrapBatchException(Exception e) {
      return e;
    }
  }

  // Process properties.
  public int passCount;
  public int rayCount;
  public double maxRayLength;
  public double lowerBound;
  public double softening;
  public int retryCount;
  public boolean verbose;

  // Standard properties.
  public String title;
  public double offset;
  public TomographyModel model;
  public boolean ready;
  public double elapsedTime;
  public double maxAngle;

  // Parameter properties.
  public boolean useTravelTimeCorrection;
  public double maxDistance;
  public double baseTime;
  public boolean enabled;
  public int mode;
  public boolean finished;

  // Output file properties.
  public String pathText;
  public String filterText;
  public String columnText;
  public String unitsLabel;
  public String label;

  private static final String[] lookupStrings;

  static {
    // Builds lookupStrings, the two texts used as titles in the constructor; any slots the loop
    // does not produce are filled by the Arrays.fill guard.
    String[] decoded = new String[2];
    int count = 0;
    String encoded = "";
    int length = "".length();
    char chunkLength = '\u0017';
    int position = -1;
    while (true) {
      position++;
      if (position + chunkLength > encoded.length()) { java.util.Arrays.fill(decoded, count, decoded.length, ""); lookupStrings = decoded; break; }
      char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
      int key = 95;
      for (int charIndex = 0; charIndex < chars.length; charIndex++) {
        int mask;
        switch (charIndex % 7) {
          case 0:
            mask = 16;
            break;
          case 1:
            mask = 84;
            break;
          case 2:
            mask = 36;
            break;
          case 3:
            mask = 31;
            break;
          case 4:
            mask = 116;
            break;
          case 5:
            mask = 14;
            break;
          default:
            mask = 67;
            break;
        }
        chars[charIndex] = (char) (chars[charIndex] ^ (key ^ mask));
      }
      decoded[count++] = new String(chars).intern();
      if ((position += chunkLength) < length) {
        chunkLength = encoded.charAt(position);
        continue;
      }
      lookupStrings = decoded;
      break;
    }
  }

  public TomographyAction() {
    // Initialize process properties.
    this.passCount = 2;
    this.rayCount = 10;
    this.maxRayLength = 12000.0D;
    this.lowerBound = 0.0D;
    this.softening = 1000.0D;
    this.retryCount = 3;
    this.verbose = false;

    // Initialize standard properties.
    this.title = lookupStrings[1];
    this.offset = 0.0D;
    this.ready = false;
    this.elapsedTime = 0.0D;
    // The maximum angle defaults to pi/4 radians (45 degrees).
    this.maxAngle = 0.7853981633974483D;
    int i = FlowFlags.primary();

    // Initialize parameter properties.
    this.useTravelTimeCorrection = false;
    this.maxDistance = 20000.0D;
    this.baseTime = 200.0D;
    this.enabled = false;
    this.mode = 1;
    this.finished = false;

    // Initialize output file properties.
    this.pathText = "";
    this.filterText = "";
    this.columnText = "";
    this.unitsLabel = "";
    this.label = "";

    this.visible = true;
    // super.title and this.title are separate fields, each set from its own entry of
    // lookupStrings.
    super.title = lookupStrings[0];
    this.running = false;
    this.flags = 512;
    this.parallel = true;
    this.debug = false;
    // FlowFlags.primary() is raised by one only when a project frame is active.
    if (Project.activeFrame() != null) {
      i++;
      FlowFlags.setPrimary(i);
    }
  }

  /**
   * Replaces each entry's row key with the value of the given field and its sums with their means.
   */
  protected HashMap_Integers<TomographyModel.Residual> averageEntries(Table_Abstract project, String fieldName, HashMap_Integers<TomographyModel.Residual> entryHash) {
    // The entries are changed in place, so the Residual objects in entryHash are rekeyed and
    // averaged as well. On an exception the method reports it and returns null.
    int i = FlowFlags.primary();
    try {
      HashMap_Integers<TomographyModel.Residual> result = new HashMap_Integers<TomographyModel.Residual>();

      int fieldColumn = project.column_indexOfColumn(fieldName);

      Iterator entryIter = entryHash.getValues().iterator();

      while (entryIter.hasNext()) {
        TomographyModel.Residual entry = (TomographyModel.Residual) entryIter.next();

        try {
          // Replace the key's row pointer with the field value.
          int row = entry.key;
          // The row number is read first, because the key is overwritten with that row's value
          // from fieldColumn.
          entry.key = project.getInt(row, fieldColumn);

          // Turns sums into means; for example, a count of 4 and a sum of 10 give 2.5. The mean
          // field takes the weighted mean.
          entry.weightedSum /= entry.count;
          entry.sum /= entry.count;

          // Add the entry to the result.
          entry.mean = entry.weightedSum;
          // When FlowFlags.primary() yields 0, the method returns an empty result after changing
          // only the first entry.
          if (i == 0) {
            return result;
          }
          result.put(entry, entry.key);
          if (i != 0) {
            continue;
          }
        } catch (Exception e1) {
          throw wrapException(e1);
        }

        break;
      }

      return result;
    } catch (Exception e) {
      ExceptionMonitor.add(e);
      return null;
    }
  }

  /**
   * Reports false and does no work from here.
   */
  @Override
  public boolean execute(IProgressMonitor monitor) {
    return false;
  }

  /**
   * Returns its argument unchanged, so averageEntries' outer catch reports the exception.
   */
  private static Exception wrapException(Exception e) {
    return e;
  }
}
