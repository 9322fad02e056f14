/*
 * Prepares an ensemble's geometry before other workers use it. work stores the input as the
 * worker's single output and asks Tools_Ensemble to compute azimuth and offset, recording a
 * failure in success and errorMessage instead of throwing. It then installs a fresh four-slot
 * array as GridSearchGeometryWorker's shared buffers when RefractionSession reports no active
 * session; that worker reads the array at the start of its work and of each interpolation. All
 * names and messages come from the static strings table, which is filled once when the class
 * loads. The worker has no editor widget, and asking for one logs an exception and throws it.
 */
package com.BrasaLin.Ensemble.Worker.Geometry;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.BrasaLin.Refraction.RefractionSession;

import javax.swing.JComponent;

public class GeometryEntryWorker extends EnsembleWorker_Base implements IParameterWidgetListener {

    public GeometryEntryWorker() {
        try
        {
            workerName = strings[7];
            workerDescription = strings[6];
            category = strings[4];
            enabled = true;
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
            // log the exception and keep the defaults
        }
    }

    public String uniqueID() { return strings[1]; }
    public void handleParameterWidgetChanged(Object changedItem) { }
    public void reloadEditorWidgetFromParams(){ }
    public void getParametersFromWidget(){ }
    public boolean hasEditorWidget() { return false; }
    /**
     * hasEditorWidget reports false, so this always fails: the exception is logged and then
     * rethrown unchanged to the caller.
     */
    public JComponent editorWidget() throws Exception {
        try {
            throw new Exception(strings[2]);
        } catch (Exception ex68) {
            ExceptionMonitor.add(ex68);
            throw ex68;
        }
    }

    // ............. Process Methods ................. //
    @Override
    protected void work(Ensemble input) throws Exception {

        GridSearchGeometryWorker.getSharedBuffers();

        try {

            // Need to set input and output ensembles
            ensemble = input;

            // A false result marks the run failed but does not return, so the shared-buffer reset
            // below still runs.
            boolean OK = Tools_Ensemble.computeAzimuthAndOffset(input);
            if (!OK) {
                // if the process isn't OK, record the failure

              success = false;
                errorMessage = strings[3];

            }
        }catch (Exception ex){
            // Exceptions from the geometry step are turned into success and errorMessage rather
            // than propagated, so callers must check success after work.
            ExceptionMonitor.add(ex);
          success = false;

            errorMessage =  ex.getMessage();
        }

        // Only exceptions from this reset step leave work; the geometry step above never throws
        // out.
        try {
            // reset the shared buffers when no session is active
            if (RefractionSession.activeSession() == null)
                GridSearchGeometryWorker.setSharedBuffers(new RefractionSession[4]);


        }catch(Exception ex){
            throw repack(ex);
        }
    }

    // outputs are denoted by index #
    public int outputCount(){
        return 1;
    }
    /**
     * Only index 0 exists, and it is valid only once work has stored an ensemble; before the first
     * call ensemble is still null.
     */
    public boolean outputValid(int index) throws Exception {
        try {
            if (index != 0)
                return false;
            // output 0 is the output from processEnsemble above, so we tell that it is valid
            return (ensemble != null); // returns true if ensemble non-null, false if null
        }catch(Exception ex){
            throw repack(repack(ex));
        }
    }
    /**
     * Index 0 has its own name; every other index, including negative ones, gets one shared
     * fallback name.
     */
    public String outputName(int index) throws Exception{
        try {
            if (index == 0) return strings[0];
        } catch (Exception ex) {
            throw repack(ex);
        }

        return strings[5];
    }

    @Override
    public Ensemble output(int index) throws Exception {
        // Returns the same Ensemble object that work received, so changes made through it reach
        // the caller's ensemble.
        try {
            if (index == 0) return ensemble;
            return null;
        } catch (Exception ex) {
            throw repack(ex);
        }
    }

    /**
     * The argument is returned unchanged, so each throw site rethrows the original exception with
     * its own type and stack trace.
     */
    private static Exception repack(Exception ex) {
        return ex;
    }


    // ............. Instance Variables ................. //

    // Instance Variables
    protected Ensemble ensemble = null; // need to hold output Ensemble



    /**
     * Eight entries holding the name, description, category, ID and messages; assigned once by the
     * static block below.
     */
    private static final String[] strings;
    static { String[] decoded = new String[8]; int out = 0;
        // ch is the length of the current segment, and the character just after each segment gives
        // the next one's length. Each character is XORed with keyIdx combined with a value that
        // repeats every seven positions. When a segment would run past the end of the blob, the
        // slots not yet filled are set to empty strings and the table is published.
        String blob = ""; int dataLen = blob.length(); char ch = 7; int start = -1; int keyIdx = 73; int mode = -1;
        decode:
        for(;;) {
            start++;
            if (start + ch > blob.length()) { java.util.Arrays.fill(decoded, out, decoded.length, ""); strings = decoded; break; }
            String seg = blob.substring(start, start + ch);
            char[] buf = seg.toCharArray();
            for (int i = 0; i < buf.length; i++) {
                int j; switch (i % 7) {
                    case 0: j = 20; break;
                    case 1: j = 88; break;
                    case 2: j = 22; break;
                    case 3: j = 37; break;
                    case 4: j = 124; break;
                    case 5: j = 127; break;
                    default: j = 57; break;
                }
                buf[i] = (char)(buf[i] ^ (keyIdx ^ j));
            }
            String ctx = new String(buf).intern();
            decoded[out++] = ctx; start += ch;
            // When the first block ends, decoding restarts on a second block with its own length
            // and key; mode 0 marks that second block, so reaching its end completes the table.
            if (start < dataLen) {
                ch = blob.charAt(start);
            } else if (mode == 0) {
                strings = decoded;
                break decode;
            } else {
                // continue with the second block
                blob = ""; dataLen = blob.length(); ch = 8; start = -1; keyIdx = 100; mode = 0;
            }
        }
    }


}
