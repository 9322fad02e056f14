package com.BrasaLin.Ensemble.Worker.Synthetic;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * Simple synthetic data sets.
 */
public class SyntheticWorker extends EnsembleWorker_Base {

    //////////////////////////////////////////////////////////////////////////
    //  Parameters that are serialized
    //////////////////////////////////////////////////////////////////////////

    // (Parameters are stored in the base class "parameters" object.)

    // Encoded string table, decoded once when the class loads
    private static final String[] strings;

    static {
        String[] decoded = new String[58];
        int count = 0;
        String blob = "";
        int blobLength = blob.length();
        char chunkLength = '\u000b';
        int pos = -1;
        int key = 57;
        boolean secondBlob = false;
        while (true) {
            pos++;
            if (pos + chunkLength > blob.length()) { java.util.Arrays.fill(decoded, count, decoded.length, ""); break; }
            char[] chars = blob.substring(pos, pos + chunkLength).toCharArray();
            for (int k = 0; k < chars.length; k++) {
                int mask;
                switch (k % 7) {
                    case 0:
                        mask = 30;
                        break;
                    case 1:
                        mask = 35;
                        break;
                    case 2:
                        mask = 77;
                        break;
                    case 3:
                        mask = 37;
                        break;
                    case 4:
                        mask = 122;
                        break;
                    case 5:
                        mask = 119;
                        break;
                    default:
                        mask = 19;
                        break;
                }
                chars[k] = (char) (chars[k] ^ (key ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            pos += chunkLength;
            if (pos < blobLength) {
                chunkLength = blob.charAt(pos);
                continue;
            }
            if (secondBlob) {
                break;
            }
            // Switch over to the second encoded block
            blob = "";
            blobLength = blob.length();
            chunkLength = '\b';
            pos = -1;
            key = 98;
            secondBlob = true;
        }
        strings = decoded;
    }

    //////////////////////////////////////////
    //////////////////////////////////////////

    /**
     * Construct.
     */
    public SyntheticWorker() {
        try {

            workerName = strings[40];
            category = strings[6];
            workerDescription = strings[7];
            isSource = true;
            enabled = true;

        } catch (Exception e) {
        	ExceptionMonitor.add(e);
        }
    }

    /**
     * The unique ID string should never change for this module once it is
     * defined.
     */
    @Override
    public String uniqueID() {
        return strings[55];
    }

    //////////////////////////////////////////////////////////////////////////
    //  Tapering
    //////////////////////////////////////////////////////////////////////////

    public double taperValue(double offset, double value_near, double value_far, double maxOffset) {
    	try {

    		double r0 = 5000.0;
    		double r1 = 6000.0;
    		double r2 = r1 + maxOffset;
    		double r3 = r2 + 1000.0;

        	try {

        		if (offset >= r0  &&  offset <= r1) {
        			return value_near + (value_far - value_near) * (offset - r0) / (r1 - r0);
        		}

        	} catch (Exception e) {
        		throw e;
        	}

        	try {

        		if (offset >= r2  &&  offset <= r3) {
        			return value_far + (value_near - value_far) * (offset - r2) / (r3 - r2);
        		}

        	} catch (Exception e) {
        		throw e;
        	}

        	try {

        		if (offset >= r1  &&  offset <= r2) {
        			return value_far;
        		}

        	} catch (Exception e) {
        		throw e;
        	}

    		return value_near;

    	} catch (Exception e) {
    		ExceptionMonitor.add(e);
    	}
		return 1000.0;
    }

    //////////////////////////////////////////////////////////////////////////
    //  Sample class
    //////////////////////////////////////////////////////////////////////////

    /**
     * Defines a simple sample, for our purposes here.
     */
    protected class Sample {
		public int index; // station number
		public double offset; // position along the line
		public double width; // tapered velocity at this position
		public double damping; // 1000 * spacing / width
		public double phase; // delay term derived from the fit range
    }

    protected ArrayList<Sample> primarySamples = new ArrayList<>();
    protected ArrayList<Sample> secondarySamples = new ArrayList<>();

    //////////////////////////////////////////////////////////////////////////
    //  Widget
    //////////////////////////////////////////////////////////////////////////

    // GUI related
    protected LinearLayoutWidget editorLayout = null;
    protected JTextField lengthField, stepField, durationField, speedField, rangeField, maxRangeField, offsetField, frequencyField;

    // Velocity model
    protected JTextField[] firstFields = new JTextField[5], secondFields = new JTextField[5];

    //////////////////////////////////////////////////////////////////////////
    //  State
    //////////////////////////////////////////////////////////////////////////

    // State
    protected Ensemble inputEnsemble = null;
	protected int ensembleIndex = 0;
    protected Ensemble outputEnsemble = new Ensemble();

    //////////////////////////////////////////////////////////////////////////
    //  Synthesis
    //////////////////////////////////////////////////////////////////////////

    public double scaledRatio(double offset, double value) {
    	return 1000.0 * value / offset;
    }

    //////////////////////////////////////////////////////////////////////////
    //  Prepare - called at beginning of sourcing
    //////////////////////////////////////////////////////////////////////////

    /**
     * Called at the beginning of sourcing, giving our worker a chance to
     * prepare itself for all of the output ensembles.
     * @return True if we were able to
     * prepare successfully; false otherwise.
     */
    @Override
    public boolean prepareSource() {

        try {

        	// Get parameters from GUI - this is just a handy place to
        	// get the most up-to-date parameters without relying on
        	// changes being broadcast from the GUI using actions.
        	getParametersFromWidget();

        	// Reset
        	primarySamples.clear();
        	secondarySamples.clear();
        	ensembleIndex = 0;

        	// Locals
	        double maxOffset = parameters.double_get(strings[47], 20000.0);
	        double sourceSpacing = parameters.double_get(strings[29], 50.0);
	        double velocityNear = parameters.double_get(strings[27], 1300.0);
	        double velocityFar = parameters.double_get(strings[5], 1000.0);
	        double maxOffsetTaper = parameters.double_get(strings[53], 8000.0);
	        double maxOffsetFit = parameters.double_get(strings[22], 2000.0);
	        maxOffsetFit = Math.max(maxOffsetFit, velocityNear + 200.0);
	        parameters.double_put(strings[4], maxOffsetFit);

        	// Build list of sources

        	int sampleIndex = 1000;

            for (double offset = 0.0; offset <= maxOffset; offset += 50.0, sampleIndex++) {

            	Sample sample = new Sample();
            	sample.index = sampleIndex;
            	sample.offset = offset;
            	sample.width = taperValue(offset, velocityFar, velocityNear, maxOffsetTaper);
            	sample.damping = scaledRatio(sample.width, sourceSpacing);

            	double o = maxOffsetFit;
            	double w = sample.width;
            	double h = Math.sqrt(o * o - w * w);
            	sample.phase = sourceSpacing * h / (o * w);

            	primarySamples.add(sample);
            }

        	// Build list of receivers

        	sampleIndex = 1000;

            for (double offset = 25.0; offset <= maxOffset; offset += 50.0, sampleIndex++) {

            	Sample sample = new Sample();
            	sample.index = sampleIndex;
            	sample.offset = offset;
            	sample.width = taperValue(offset, velocityFar, velocityNear, maxOffsetTaper);
            	sample.damping = scaledRatio(sample.width, sourceSpacing);

            	double o = maxOffsetFit;
            	double w = sample.width;
            	double h = Math.sqrt(o * o - w * w);
            	sample.phase = sourceSpacing * h / (o * w);

            	secondarySamples.add(sample);
            }


        	// Done
            return true;

        } catch (Exception e) {
        	ExceptionMonitor.add(e);
        }

        return true;
    }

    //////////////////////////////////////////////////////////////////////////
    //  Work - called for each output ensemble
    //////////////////////////////////////////////////////////////////////////

    /**
     * Builds the next output ensemble, one per receiver.
     * @return True if an ensemble was built; false when done or on error.
     */
    @Override
    public boolean hasMoreEnsembles() {

        try {

        	if (ensembleIndex >= secondarySamples.size()) {
        		return false;
        	}

        	// Progress
        	if (ensembleIndex == secondarySamples.size() / 2) System.out.println(strings[25]);

        	// Locals
	        double receiverSpacing = parameters.double_get(strings[26], 3000.0);
	        double duration = parameters.double_get(strings[31], 3000.0);
        	Sample receiver = secondarySamples.get(ensembleIndex);

            // Set output ensemble size and dictionary
            outputEnsemble.clearTraces(false);
			int idx_traceIndex = outputEnsemble.dictionary().addEntry(strings[39], strings[49], DataType.Int);
			int idx_geophoneIndex = outputEnsemble.dictionary().addEntry(strings[14], strings[57], DataType.Int);
			int idx_geophoneOffset = outputEnsemble.dictionary().addEntry(strings[13], strings[11], DataType.Double);
			int idx_geophoneWidth = outputEnsemble.dictionary().addEntry(strings[13], strings[56], DataType.Double);
			int idx_geophoneDamping = outputEnsemble.dictionary().addEntry(strings[13], strings[8], DataType.Double);
			int idx_phaseIndex = outputEnsemble.dictionary().addEntry(strings[34], strings[0], DataType.Int);
			int idx_phaseOffset = outputEnsemble.dictionary().addEntry(strings[16], strings[1], DataType.Double);
			int idx_phaseOffset0 = outputEnsemble.dictionary().addEntry(strings[16], strings[50], DataType.Double);
			int idx_phaseWidth = outputEnsemble.dictionary().addEntry(strings[16], strings[21], DataType.Double);

			// Velocity model
            double[] velocityModelVelocity = new double[firstFields.length];
			double[] velocityModelZ = new double[firstFields.length];
		    for (int k = 0; k < firstFields.length; k++) {
		    	velocityModelVelocity[k] = parameters.double_get(strings[32] + Integer.toString(k), 500 + k * 200);
		    	velocityModelZ[k] = parameters.double_get(strings[45] + Integer.toString(k), 2000 + k * 200);
		    }

		    // Records
        	float sampleRate = 4.0f;
        	int numSamples = (int) (duration / sampleRate);
        	float[] data = new float[numSamples];
        	double rmsVelocity = parameters.double_get(strings[4], 2000.0);

            // Make records
            for (Sample shot : primarySamples) {

                // Shot-receiver offset
            	double offset = Math.abs(shot.offset - receiver.offset);

            	// Trim out of range geometry
            	if (offset > receiverSpacing) {
            		continue;
            	}

                // Create trace
            	EnsembleTrace trace = outputEnsemble.addTrace();
            	trace.header().putInt(idx_traceIndex, 1);
            	trace.header().putInt(idx_geophoneIndex, receiver.index);
            	trace.header().putDouble(idx_geophoneOffset, receiver.offset);
            	trace.header().putDouble(idx_geophoneWidth, 0.0);
            	trace.header().putDouble(idx_geophoneDamping, 1000.0);
            	trace.header().putInt(idx_phaseIndex, shot.index);
            	trace.header().putDouble(idx_phaseOffset, shot.offset);
            	trace.header().putDouble(idx_phaseOffset0, 0.0);
            	trace.header().putDouble(idx_phaseWidth, 1000.0);

            	// Init trace
                for (int k = 0; k < numSamples; k++) {
                	data[k] = 0.0f;
                }

                // Add head waves
	            for (int m = 0; m < firstFields.length; m++) {

	            	double tNumer = 0.001f * velocityModelVelocity[m];
	            	double tDenom = offset / velocityModelZ[m];
	            	double t = Math.sqrt(tNumer * tNumer + tDenom * tDenom);
	            	t += 0.001 * (receiver.damping + shot.damping);

	            	for (int k = 0; k < numSamples; k++) {

		                double i = k * 0.001 * sampleRate;
		                float q = (float) Math.abs(t - i);
		                float p = 0.007f;
		                float wave = (float) (Math.cos(q / p) * Math.exp(- q / 0.012f));
		                float noise = 0.5f * (0.5f - (float) Math.random());
		                data[k] += noise + 3.0f * wave;

	            	}

	            }

                // Add earth wave
            	double t1 = receiver.phase + shot.phase + offset / rmsVelocity;
            	double t2 = 0.5 * (shot.width + receiver.width);
            	double t3 = offset / t2;
            	double t4 = Math.min(t3, t1);

                for (int k = 0; k < numSamples; k++) {

	                double j = k * 0.001 * sampleRate;
	                float q = (float) Math.abs(t4 - j);
	                float p = 0.007f;
	                float wave = (float) (Math.cos(q / p) * Math.exp(- q / 0.012f));
	                data[k] += 3.0f * wave;

                }

                // Get data into record
                trace.data().insertArray(data, numSamples);
                trace.data().setSampleInterval(sampleRate);
                trace.data().setFirstSampleCoord(0.0f);

            }

            // Done
            ensembleIndex++;
            return true;

        } catch (Exception e) {
        	ExceptionMonitor.add(e);
        }

		return false;
    }

    @Override
    public double percentDone() {
    	return 100.0 * ensembleIndex / (0.01 + secondarySamples.size());
    }

    /**
     * Get the ensemble built by the last hasMoreEnsembles().
     */
    @Override
    public Ensemble nextEnsemble() {
        return outputEnsemble;
    }

    //////////////////////////////////////////////////////////////////////////
    //  DDS
    //////////////////////////////////////////////////////////////////////////

    /**
     * See the EnsembleWorker_Interface.
     */
    @Override
    public void getParametersFromWidget() {

        try {

        	// Catch state
        	if (editorLayout == null) {
        		return;
        	}

        	// Extract velocity model
		    for (int k = 0; k < firstFields.length; k++) {
		    	try {
		    		parameters.double_put(strings[32] + Integer.toString(k), Tools_Widget.extractDouble(firstFields[k], 500.0, 100.0, 3000.0));
			    	parameters.double_put(strings[43] + Integer.toString(k), Tools_Widget.extractDouble(secondFields[k], 2000.0, 500.0, 100000.0));
		    	} catch (Exception e) {
		    		throw e;
		    	}
		    }

	        // Extract parameters
	    	parameters.double_put(strings[33], Tools_Widget.extractDouble(stepField, 50.0, 10.0, 200.0));
	    	parameters.double_put(strings[37], Tools_Widget.extractDouble(durationField, 1000.0, 800.0, 3000.0));
	    	parameters.double_put(strings[18], Tools_Widget.extractDouble(speedField, 1500.0, 1000.0, 4000.0));
	    	parameters.double_put(strings[41], Tools_Widget.extractDouble(rangeField, 8000.0, 2000.0, 20000.0));
	    	parameters.double_put(strings[4], Tools_Widget.extractDouble(maxRangeField, 2000.0, 4000.0, 5000.0));
	    	parameters.double_put(strings[38], Tools_Widget.extractDouble(lengthField, 40000.0, 10000.0, 100000.0));
	    	parameters.double_put(strings[54], Tools_Widget.extractDouble(offsetField, 3000.0, 500.0, 6000.0));
	    	parameters.double_put(strings[32], Tools_Widget.extractDouble(frequencyField, 3000.0, 1000.0, 10000.0));

		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
    }

    /**
     * See the EnsembleWorker_Interface. This let's us edit our parameters through
     * a GUI.
     */
    @Override
    public boolean hasEditorWidget() {
        return true;
    }

    /**
     * See the EnsembleWorker_Interface. This let's us edit our parameters through
     * a GUI.
     * @return The Java widget that holds the editor GUI.
     */
    @Override
    public JComponent editorWidget() throws Exception {

        try {

        	// Create if first time
        	if (editorLayout == null) {

        		// Start
        		editorLayout = LinearLayoutWidget.vert(3, null);
                stepField = new JTextField(strings[52]);
                durationField = new JTextField(strings[2]);
                speedField = new JTextField(strings[42]);
        		rangeField = new JTextField(strings[10]);
        		maxRangeField = new JTextField(strings[19]);
        		lengthField = new JTextField(strings[51]);
        		offsetField = new JTextField(strings[36]);
        		frequencyField = new JTextField(strings[48]);
        		firstFields = new JTextField[5];
        		secondFields = new JTextField[5];

        		// Geometry
        		GridLayoutWidget grid1 = editorLayout.createGridLayoutWidget(3, strings[17], 0);
        		int r = 0;
        		grid1.addSimple(r++, new JLabel(strings[24]), lengthField);
        		grid1.addSimple(r++, new JLabel(strings[20]), stepField);
        		grid1.addSimple(r++, new JLabel(strings[12]), durationField);
        		grid1.addSimple(r++, new JLabel(strings[23]), speedField);
        		grid1.addSimple(r++, new JLabel(strings[30]), rangeField);
        		grid1.addSimple(r++, new JLabel(strings[9]), maxRangeField);
        		grid1.addSimple(r++, new JLabel(strings[28]), offsetField);
        		grid1.addSimple(r++, new JLabel(strings[44]), frequencyField);

        		// Velocity model
        		GridLayoutWidget grid2 = editorLayout.createGridLayoutWidget(3, strings[15], 0);
			    for (int k = 0; k < firstFields.length; k++) {
        			firstFields[k] = new JTextField(Integer.toString(500 + k * 500));
        			secondFields[k] = new JTextField(Integer.toString(2000 + k * 200));
        			grid2.addSimple(k, new JLabel(strings[3]), firstFields[k], secondFields[k]);
			    }

			    // Push up
        		editorLayout.addStretch(10);

            	// Sync
        		getParametersFromWidget();

        	}

            return editorLayout;

        } catch (Exception e) {
        	ExceptionMonitor.add(e);
        	throw e;
        }
    }

    //////////////////////////////////////////////////////////////////////////
    //  Input
    //////////////////////////////////////////////////////////////////////////

    /**
     * See the EnsembleWorker_Interface. You can ignore input if you wish; your
     * main source of inputs should be the work(Ensemble) call as it is given in
     * managed blocks.
     */
    protected void work(Ensemble input) throws Exception {
        try {

            // Keep a pointer
            inputEnsemble = input;

        } catch (Exception e) {
            ExceptionMonitor.add(e);
            success = false;
            errorMessage = e.getMessage();
        }
    }

    //////////////////////////////////////////////////////////////////////////
    //  Output
    //////////////////////////////////////////////////////////////////////////

    /**
     * See the EnsembleWorker_Interface.
     * @return The number of output ensembles; zero if no outputs.
     */
    public int outputCount() {
        return 1;
    }

    /**
     * See the EnsembleWorker_Interface.
     * @param index The index of the output.
     * @return True if the specified output index has an output ensemble;
     * otherwise, false.
     */
    public boolean outputValid(int index) throws Exception {
        try {

            if (index != 0) {
                return false;
            }

            return inputEnsemble != null;

        } catch (Exception e) {
        	throw e;
        }
    }

    /**
     * See the EnsembleWorker_Interface.
     * @param index The index of the output.
     * @return A more pretty form of the output's name, if it has one.
     */
    public String outputName(int index) throws Exception {
        try {

            if (index == 0) {
                return strings[46];
            }
        } catch (Exception e) {
        	throw e;
        }

        return strings[35];
    }

    /**
     * See the EnsembleWorker_Interface.
     * @param index The index of the output.
     * @return The output ensemble; null if none.
     */
    @Override
    public Ensemble output(int index) throws Exception {
        try {
            if (index == 0) {
                return inputEnsemble;
            }

            return null;

        } catch (Exception e) {
        	throw e;
        }
    }

    //////////////////////////////////////////////////////////////////////////
    //  Update
    //////////////////////////////////////////////////////////////////////////

	/** Transfers parameters to the editor widget; nothing to do here. */
	public void reloadEditorWidgetFromParams() {
	}

}
