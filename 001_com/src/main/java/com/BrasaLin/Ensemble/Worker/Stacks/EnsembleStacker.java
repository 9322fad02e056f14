/*
 * Smooths an ensemble's traces by replacing each trace with a weighted average of itself and its
 * neighbours inside sorted trace groups. work splits the ensemble into integer-keyed groups and
 * sorts each one. For every group of five or more traces, computeWeights fills one TraceState per
 * trace with a gain, a prepared cubic interpolator and a resampled window, and stackTraces then
 * sums the neighbours' interpolated, gain-scaled values and divides by their summed gains. An
 * optional cross-correlation lag shifts each neighbour before it is added. The Swing editor writes
 * its settings into the parameter store through saveParameters, which can broadcast a change
 * message.
 */
package com.BrasaLin.Ensemble.Worker.Stacks;

import com.SoldeBex.Data.ArrayRenormalization;
import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Data.Seismic.CubicTraceInterpolator;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleGroupManager;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Ensemble.Worker.QC.FrequencySpikeWorker;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.Shared.LabeledParameterWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;

//Stacks traces within groups.
public class EnsembleStacker extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener, ItemListener, GenericObjectListener.Listener
{
    /**
     * Run on the whole group before weighting when the QC option is on, so that its header entry
     * can be read for each trace.
     */
    FrequencySpikeWorker qc;  //used only if a qc flag is specified for down-weighting the stack.
    protected ArrayRenormalization r;  //gives an estimate of the noise level.
    /**
     * Indexed in parallel with the trace index of the group being processed. The list grows to the
     * largest group seen and never shrinks, so its entries are reused across groups and must be
     * reset before use.
     */
    protected ArrayList<TraceState> traceStates;
    /**
     * The ensemble last passed to work, returned as the single output. It stays null until work
     * runs.
     */
    protected Ensemble c;
    protected float buffer[];
    /**
     * Null until editorWidget builds the editor, and used as the sign that the widget fields below
     * exist.
     */
    protected javax.swing.JTabbedPane tabs;
    protected javax.swing.JTextField upperField;
    protected javax.swing.JTextField lowerField;
    protected javax.swing.JCheckBox enableCheckBox;
    protected javax.swing.JComboBox<String> sizeCombo;
    protected javax.swing.JCheckBox normalizeCheckBox;
    protected javax.swing.JTextField pointsField;
    protected javax.swing.JTextField thresholdField;
    protected javax.swing.JCheckBox shiftCheckBox;
    /**
     * Sets the spacing of TraceState.samples, so together with maxShift it fixes their length.
     */
    protected float stepSize;  //step between the stored samples of each trace.
    /**
     * Replaced from the parameters at the start of each work call, before computeWeights uses it
     * to size the sample window.
     */
    protected float maxShift;  //half-width of the sampled window around zero.
    protected float maxLag;  //if stacking with lags, use this as the +/- range of lags searched.
    protected boolean useShifts;  //whether to align neighbors by a cross-correlation lag before stacking.
    /**
     * Scratch copy of one trace's samples, reallocated only when a trace of a different length
     * arrives.
     */
    protected float workBuffer[];
    /**
     * Every worker name, parameter key, label and format string below is looked up in this table
     * by index.
     */
    private static final String[] STRINGS;

    //decodes the packed string table.
    static
    {
        String[] decoded = new String[59];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\b';
        int position = -1;
        outer:
        while (true)
        {
            int key = 95;
            position++;
            if (position + chunkLength > packed.length()) { java.util.Arrays.fill(decoded, count, decoded.length, ""); STRINGS = decoded; break; }
            String chunk = packed.substring(position, position + chunkLength);
            int segment = -1;
            while (true)
            {
                char[] chars = chunk.toCharArray();
                for (int i = 0; i < chars.length; i++)
                {
                    int mask;
                    switch (i % 7)
                    {
                        case 0:
                            mask = 50;
                            break;
                        case 1:
                            mask = 41;
                            break;
                        case 2:
                            mask = 61;
                            break;
                        case 3:
                            mask = 41;
                            break;
                        case 4:
                            mask = 47;
                            break;
                        case 5:
                            mask = 78;
                            break;
                        default:
                            mask = 114;
                            break;
                    }
                    chars[i] = (char) (chars[i] ^ (key ^ mask));
                }
                String value = new String(chars).intern();
                switch (segment)
                {
                    case 0:
                        decoded[count++] = value;
                        if ((position += chunkLength) < packedLength)
                        {
                            chunkLength = packed.charAt(position);
                            break;
                        }
                        STRINGS = decoded;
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
                key = 127;
                position++;
                chunk = packed.substring(position, position + chunkLength);
                segment = 0;
            }
        }
    }
    
    
    /**
     * Per-trace data that computeWeights writes and that stackTraces and computeLag read for the
     * same group.
     */
    protected class TraceState
    {
        /**
         * False for traces that are too short or fail the trace check. Such traces are neither
         * stacked nor used as neighbours.
         */
        public boolean valid;
        public float sampleInterval;  //samples in the sample buffer are treated as sequential with the same sample interval.
        public float firstSampleCoord;  //corresponds to the first sample, including shifts.
        public float noiseLevel;  //noise level computed by r.
        public float sampleWeight;  //a weight for this trace that is determined from the noise level.
        /**
         * 1/(0.0001 + q*q) for QC value q when the QC option is on, otherwise 1.
         */
        public float traceWeight;  //computed from QC flag.
        /**
         * Product of the weights in use. It multiplies the trace's samples before interpolation
         * and is summed in stackTraces to normalize the stack.
         */
        public float gain;  //gain to apply when copying the actual samples for stacking.
        public CubicTraceInterpolator interpolator;  //interpolates the samples.
        public float samples[];  //resampled values around zero.  Size depends on maxShift and stepSize.
        
        
        /**
         * A weight and gain of 1 mean a trace contributes unscaled until computeWeights sets
         * otherwise.
         */
        protected TraceState()
        {
            valid = false;
            traceWeight = 1;
            gain = 1;
            interpolator = new CubicTraceInterpolator();
        }
    }
    
     
    
    /**
     * The stepSize, maxShift and maxLag values here are only defaults. work overwrites maxShift
     * and maxLag from the parameters on every run.
     */
    public EnsembleStacker()
    {
        qc = new FrequencySpikeWorker();
        r = new ArrayRenormalization();
        traceStates = new ArrayList<TraceState>();
        c = null;
        buffer = null;
        stepSize = 4;
        maxShift = 200;
        maxLag = 60;
        useShifts = false;
        workBuffer = new float[20];
        try
        {
            enabled = true;
            workerName = STRINGS[25];
            category = STRINGS[56];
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
        return STRINGS[24];
    }

    
    /**
     * Any generic object event is turned into a broadcast to this worker's own listeners, with the
     * packet ignored.
     */
    public void handleGenericObjectListener(Object a, Object packet)
    {
        try
        {
            broadcast(this,STRINGS[5]);
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    
    /**
     * Called by the labelled parameter widgets, and like the Swing listeners it saves every
     * setting and notifies listeners.
     */
    public void handleParameterWidgetChanged(Object a)
    {
        try
        {
            saveParameters(true);
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }

    }

    
    @Override
    public void getParametersFromWidget()
    {
        try
        {
            // saveParameters reads the widget fields, which exist only after editorWidget has
            // built them.
            if (tabs == null)
                return;  //nothing to do.
            saveParameters(false);
        }
        catch (Exception e)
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
    public javax.swing.JComponent editorWidget() throws Exception
    {
        try
        {
            // The editor is built once and the same tab pane is returned on later calls.
            if (tabs == null)
            {
                //create the editor widget.
                tabs = new javax.swing.JTabbedPane();
                RefractionSession.getInstance().initialize();
                LinearLayoutWidget layout1 = LinearLayoutWidget.vert(0,null);
              
                LabeledParameterWidget w2a = new LabeledParameterWidget(STRINGS[9], 0, parameters, this, STRINGS[13], STRINGS[29], STRINGS[0], STRINGS[3]);
                layout1.addComponent(w2a,0);
                
                LabeledParameterWidget w2b = new LabeledParameterWidget(STRINGS[16], 0, parameters, this, STRINGS[48], STRINGS[42], STRINGS[0], STRINGS[30]);
                layout1.addComponent(w2b,0);
                
                LinearLayoutWidget layout2 = layout1.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, STRINGS[58], 0); 

                // Converts a stored group length to a combo index: a stored 7 gives half-length 3
                // and index 2, and a stored 3 gives index 0.
                int halfLength = parameters.int_get(STRINGS[44],3)/2;
                int selectedIndex = halfLength-1;

                sizeCombo = new JComboBox<String>();
                // Ten entries, formatted with the group length 1+2i and the half-width i, so index
                // k stands for length 3+2k.
                for (int i=1; i<=10; i++)
                    sizeCombo.addItem( String.format(STRINGS[17],1+2*i,i) );
                sizeCombo.setSelectedIndex(selectedIndex);
                sizeCombo.addItemListener(this);
                layout2.addComponent(sizeCombo,0);
                
                
                layout1.addStretch(10);
                tabs.addTab(STRINGS[26], layout1);
                
                
                layout1 = LinearLayoutWidget.vert(0,null);
                layout2 = layout1.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, STRINGS[57], 0); 

                // The displayed threshold is clamped to the range 0.01 to 1 before it is shown.
                double threshhold = parameters.double_get(STRINGS[27],0.03);
                threshhold = Math.max(0.01,threshhold);
                threshhold = Math.min(1,threshhold);
                thresholdField = new javax.swing.JTextField(Double.toString(threshhold));
                thresholdField.addActionListener(this);
                
                // The displayed point count is clamped to the range 5 to 500.
                int points = parameters.int_get(STRINGS[41],20);
                points = Math.max(5,points);
                points = Math.min(500,points);
                pointsField = new javax.swing.JTextField(Integer.toString(points));
                pointsField.addActionListener(this);
                
                
                normalizeCheckBox = new JCheckBox(STRINGS[39]);
                normalizeCheckBox.addActionListener(this);
                normalizeCheckBox.setSelected( parameters.bool_get(STRINGS[18],false) );
                layout2.addComponent(normalizeCheckBox,0);
                layout2.createGapLabel(10);
                
                JLabel lab = new JLabel(STRINGS[21]);
                layout2.addComponent(lab,0);
                layout2.addComponent(pointsField,0);
                layout2.createGapLabel(10);
                lab = new JLabel(STRINGS[52]);
                layout2.addComponent(lab,0);
                layout2.addComponent(thresholdField,0);

                
                
                
                layout2 = layout1.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, STRINGS[55], 0); 
                
                shiftCheckBox = new JCheckBox(STRINGS[15]);
                shiftCheckBox.addActionListener(this);
                shiftCheckBox.setSelected( parameters.bool_get(STRINGS[1],false) );
                layout2.addComponent(shiftCheckBox,0);


                layout1.addStretch(10);
                tabs.addTab(STRINGS[18], layout1);
                
                
                // Upper and lower times go on a third tab together with their enable checkbox.
                double lowerTime = parameters.double_get(STRINGS[6],60);
                double upperTime = parameters.double_get(STRINGS[36],300);
                
                lowerField = new javax.swing.JTextField(Double.toString(lowerTime));
                lowerField.addActionListener(this);
                upperField = new javax.swing.JTextField(Double.toString(upperTime));
                upperField.addActionListener(this);

                layout1 = LinearLayoutWidget.vert(0,null);
                
                lab = new javax.swing.JLabel(STRINGS[47]);
                lab.setForeground(java.awt.Color.red);
                lab.setBorder(javax.swing.BorderFactory.createRaisedBevelBorder());
                layout1.addComponent(lab,0);
                
                enableCheckBox = new javax.swing.JCheckBox(STRINGS[51]);
                enableCheckBox.addActionListener(this);
                enableCheckBox.setSelected(parameters.bool_get(STRINGS[40],false));
                layout1.addComponent(enableCheckBox,0);
                
                
                GridLayoutWidget layout6 = layout1.createGridLayoutWidget(3, 0);
                layout6.addSimple(0,new JLabel(STRINGS[46]),upperField);
                layout6.addSimple(1,new JLabel(STRINGS[45]),lowerField);
                
                
                layout1.addStretch(10);
                tabs.addTab(STRINGS[35], layout1);
          
                
                
                //use small font to economize.
                Tools_FontChanger.changeSizeOfFont(tabs, -2, null, true);
            }
        
            return tabs;
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
            // The error is logged and then rethrown, so the caller still sees the failure.
            throw e;
        }
    }

    
    
    /**
     * Writes every widget value into the parameter store. It needs all widget fields to exist, and
     * any exception is only logged. When notify is true, listeners are told after all values are
     * stored.
     */
    protected void saveParameters(boolean notify)
    {
        try
        {
            //save parameters stored on this page.
            int length = 3 + 2*sizeCombo.getSelectedIndex();
            parameters.int_put(STRINGS[44], length);
            
            
            boolean selected = normalizeCheckBox.isSelected();
            parameters.bool_put(STRINGS[18], selected);
            
            
            double threshold = Tools_Widget.extractDouble(thresholdField, 0.03, 0.01, 1);            
            parameters.double_put(STRINGS[27], threshold);
            
            int points = Tools_Widget.extractInteger(pointsField, 20, 10, 1000);
            parameters.int_put(STRINGS[41], points);
            

            boolean shift = shiftCheckBox.isSelected();
            parameters.bool_put(STRINGS[1], shift);
            

            double upperTime = Tools_Widget.extractDouble(upperField, 300, 50, 500);
            parameters.double_put(STRINGS[36], upperTime);
            
            double lowerTime = Tools_Widget.extractDouble(lowerField, 50, 20, 500);
            parameters.double_put(STRINGS[6], lowerTime);
            
            
            parameters.bool_put(STRINGS[40], enableCheckBox.isSelected());

            
            // getParametersFromWidget passes false, so pulling values for a run does not trigger a
            // broadcast.
            if (notify)
                broadcast(this,STRINGS[11]);
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }
    

    @Override
    public String getColumnName()
    {
        try
        {
            // A fixed prefix followed by a stored string parameter. On failure an empty name is
            // returned.
            return STRINGS[22]+parameters.string_get(STRINGS[32],"");
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
            return "";
        }
    }

    
    public void reloadEditorWidgetFromParams()
    {
    }

    
    @Override
    public void itemStateChanged(ItemEvent e)
    {
        try
        {
            saveParameters(true);
        }
        catch (Exception e2)
        {
            ExceptionMonitor.add(e2);
        }
    }

    
    @Override
    public void actionPerformed(ActionEvent e)
    {
        try
        {
            saveParameters(true);
        }
        catch (Exception e2)
        {
            ExceptionMonitor.add(e2);
        }
        
    }
    

    /**
     * Tries every lag from -maxLag to +maxLag in steps of 1. For each lag it sums the products
     * a(s)*b(s+lag) for s from -maxShift up to but not including +maxShift in steps of 4, and
     * keeps the lag with the largest sum. With maxShift 300 and maxLag 50, that is 101 lags of 150
     * products each. Because the best value starts at 0, the result stays 0 unless some lag gives
     * a positive sum, and it also stays 0 when either interpolator has no input.
     */
    protected float computeLag(TraceState a, TraceState b)
    {
        try
        {
            //computes the lag to apply to trace b in order to maximize its cross-correlation with trace a.
            //both traces should already be prepared for interpolation.
            //uses maxShift and maxLag.
            if (!a.interpolator.inputValid())
                return 0;  //no valid data.
            if (!b.interpolator.inputValid())
                return 0;
            float lag = -maxLag;
            float bestLag = 0;
            float bestValue = 0;
            while (lag <= maxLag)
            {
                //compute the cross-correlation at this lag.
                float value = 0;
                for (float nmoShift=-maxShift; nmoShift<maxShift; nmoShift+=4)  //use a step size of 4.
                {
                    float aVal = a.interpolator.interpolate(nmoShift);
                    float bVal = b.interpolator.interpolate(nmoShift + lag);
                    value += aVal*bVal;
                }
                // Strictly greater, so on a tie the earliest, most negative lag wins.
                if (value > bestValue)
                {
                    bestValue = value;
                    bestLag = lag;
                }
                lag++;  //lag step of 1.
            }
            return bestLag;
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
            return 0;
        }
    }
    
    
    protected void prepareStates(Ensemble e)
    {
        try
        {
            for (int q=0; q<e.traceCount(); q++)
            {
                EnsembleTrace et = e.trace(q);
                TraceState ts = traceStates.get(q);
                //no per-trace processing is done here.
            }
        }
        catch (Exception e1)
        {
            ExceptionMonitor.add(e1);
        }
        
    }
    
    
    /**
     * Must run on a group before stackTraces. It resets and refills one TraceState per trace,
     * scales each trace's samples by its gain, prepares the trace's interpolator on those scaled
     * values, and resamples the window from -maxShift to +maxShift.
     */
    protected void computeWeights(Ensemble e)
    {
        try
        {
            //estimate noise levels, and initialize the array of TraceState objects.  Also computes trace weights based on QC, if desired.
            int qcIndex = -9999;
            boolean useQC = parameters.bool_get(STRINGS[43],false);
            if (useQC)
            {
                // The QC worker runs over the whole group first so that the dictionary lookup
                // below can find its header entry.
                qc.performWork(e);
                qcIndex = e.dictionary().getEntryIndex(STRINGS[54], STRINGS[50]);
            }
            boolean doNorm = parameters.bool_get(STRINGS[12],false);
            
            
            // Clamped to the range 0.01 to 1, whatever value is stored.
            double threshold = parameters.double_get(STRINGS[28],0.03);
            threshold = Math.max(0.01,threshold);
            threshold = Math.min(1,threshold);
            
            int points = parameters.int_get(STRINGS[38],20);
            points = Math.max(5,points);
            points = Math.min(500,points);
            
            // For example, maxShift 300 and stepSize 4 give 1 + 2*75 = 151 samples, at coordinates
            // -300, -296, up to +300.
            int maxLen = 1 + 2*(int)(maxShift/stepSize);  //number of samples from -maxShift to +maxShift at stepSize.

            
            
            //resize the TraceState array as necessary.
            while (traceStates.size() < e.traceCount())
                traceStates.add(new TraceState());
            
            for (int q=0; q<e.traceCount(); q++)
            {
                EnsembleTrace et = e.trace(q);
                TraceState ts = traceStates.get(q);
                FloatArrayWrapper a = et.data();
                
                // Every field is reset because the TraceState may hold values from an earlier
                // group or run.
                ts.valid = false;
                ts.sampleInterval = a.getSampleInterval();
                ts.firstSampleCoord = a.getFirstSampleCoord_WithShifts();
                ts.noiseLevel = 1;
                ts.sampleWeight = 1;
                ts.traceWeight = 1;
                ts.gain = 1;
                
                
                // Reallocated only when maxShift or stepSize has changed the window length.
                if (ts.samples == null)
                    ts.samples = new float[maxLen];
                else if (ts.samples.length != maxLen)
                    ts.samples = new float[maxLen];
                // A trace of 10 samples or fewer stays invalid with gain 1 and no new interpolator
                // input.
                if (a.length() <= 10)
                    continue;  //trace is too short to use.
                if (!et.traceOkay())
                    continue;
                
                ts.valid = true;
                if (workBuffer.length != a.length())
                    workBuffer = new float[a.length()];
                a.copyToArray(workBuffer);
                
                // Noise level is scaled by 100 and estimated over the given number of points.
                ts.noiseLevel = 100*r.computeNoiseLevel(workBuffer, points);
                // For example, threshold 0.03 and noise level 0.5 give 100/0.53, about 188.7. A
                // lower noise level gives a larger weight, and the threshold bounds the weight
                // when the noise is near zero.
                ts.sampleWeight = 100f/((float)threshold+ts.noiseLevel);  //weight is adjusted according to the noise level.
                if (useQC)
                {
                    float qcValue = et.header().getFloat(qcIndex);
                    // For example, a QC value of 0 gives 10000, a value of 0.1 gives about 99, and
                    // a value of 1 gives about 1, so traces with large QC values are strongly
                    // down-weighted.
                    ts.traceWeight = 1f/(0.0001f + qcValue*qcValue);
                    ts.gain *= ts.traceWeight;
                }
                // With both options on, gain equals traceWeight times sampleWeight.
                if (doNorm)
                    ts.gain *= ts.sampleWeight;

                
                // Pre-scaling by the gain means every value read from the interpolator already
                // carries the trace's weight, so stackTraces only has to sum and divide by the
                // summed gains.
                for (int i=0; i<workBuffer.length; i++)
                    workBuffer[i] *= ts.gain;
                // The interpolator is placed on the trace's own coordinate axis, including shifts,
                // so traces are later compared at the same coordinate and not the same sample
                // index.
                ts.interpolator.prepareInput(workBuffer, ts.firstSampleCoord, ts.sampleInterval);
                for (int i=0; i<maxLen; i++)
                {
                    float coord = -maxShift + i*stepSize;
                    ts.samples[i] = ts.interpolator.interpolate(coord);
                }
            }
        }
        catch (Exception e1)
        {
            ExceptionMonitor.add(e1);
        }
    }
    
    
    
    /**
     * Needs computeWeights to have run on the same ensemble. Each valid trace of more than 10
     * samples is overwritten in place with the gain-weighted mean of the valid traces within
     * regionSize positions of it, itself included.
     */
    protected void stackTraces(Ensemble e)
    {
        try
        {
            // The stored length is halved and then clamped to 1 through 10: a stored 3 gives 1,
            // which is a window of 3 traces, and a stored 7 gives 3, which is a window of 7
            // traces.
            int regionSize = parameters.int_get(STRINGS[7],3);
            regionSize /= 2;
            regionSize = Math.max(1,regionSize);
            regionSize = Math.min(10,regionSize);
            float buffer[] = new float[10];
            
            for (int q=0; q<e.traceCount(); q++)
            {
                TraceState ts = traceStates.get(q);
                EnsembleTrace et = e.trace(q);
                FloatArrayWrapper a = et.data();
                
                // Invalid or unprepared traces are left with their original samples.
                if (!ts.valid || !ts.interpolator.inputValid())
                    continue;
                if (a.length() <= 10)
                    continue;
                
                if (buffer.length != a.length())
                    buffer = new float[a.length()];
                for (int i=0; i<buffer.length; i++)
                    buffer[i] = 0;

                float coord0 = a.getFirstSampleCoord_WithShifts();
                float dt = a.getSampleInterval();
                
                //combine all valid neighbor traces, counting them and summing their gains as they are added.
                int count = 0;
                float weight = 0;
                // Near the ends of the group the window is cut off, so the first trace has only
                // neighbours on one side.
                for (int n=q-regionSize; n<=q+regionSize; n++)
                {
                    if (n < 0)
                        continue;
                    if (n >= e.traceCount())
                        continue;
                    TraceState ns = traceStates.get(n);
                    if (!ns.valid)
                        continue;
                    if (!ns.interpolator.inputValid())
                        continue;
                    count++;
                    // Gains are summed so that dividing by them turns the sum of pre-scaled
                    // samples into a weighted mean.
                    weight += ns.gain;
                    
                    //interpolate and add these sample values.
                    float postNMOLag = 0;
                    // A lag is computed for every centre and neighbour pair, so this option
                    // multiplies the cost by the size of the computeLag search.
                    if (useShifts)
                        postNMOLag = computeLag(ts,ns);
                    float coord = coord0;
                    
                    // The neighbour is read at the centre trace's own sample coordinates, which
                    // lines the traces up by coordinate even if their start times or sample
                    // intervals differ.
                    for (int i=0; i<buffer.length; i++, coord += dt)
                    {
                        float value = ns.interpolator.interpolate(coord + postNMOLag);
                        buffer[i] += value;
                    }
                    
                    
                }
                // A trace whose window holds only itself, or nothing usable, keeps its original
                // samples.
                if (count < 2)
                    continue;  //need at least two traces in order to stack.
                
                
                // For example, gains of 2, 1 and 1 give a weight of 4, so the result is (2x + y +
                // z)/4. With every gain at 1 this is a plain average over count traces.
                float normalization = 1f/weight;
                for (int i=0; i<buffer.length; i++)
                    buffer[i] *= normalization;
                // Neighbours are read from the interpolators prepared in computeWeights, not from
                // samples already overwritten in this loop.
                a.insertArray(buffer, buffer.length);
            }
        }
        catch (Exception e1)
        {
            ExceptionMonitor.add(e1);
        }
    }
    
    
    
    /**
     * Stores e as the output, loads the shift settings, then for each group sorts its traces and,
     * if the group is large enough, weights and stacks them. Any failure is logged and recorded in
     * success and errorMessage, not thrown.
     */
    protected void work(Ensemble e) throws Exception
    {
        try
        {
            c = e;
            
            int size = parameters.int_get(STRINGS[44],3); //trace group size, centered around trace.
            
            // maxShift and maxLag are set here before computeWeights, which sizes each trace's
            // sample window from maxShift.
            useShifts = parameters.bool_get(STRINGS[49], false);
            maxShift = (float)parameters.double_get(STRINGS[23], 300);
            maxLag = (float)parameters.double_get(STRINGS[14], 50);
            
            
            //sort all traces so that similar traces will be adjacent.
            String keyCode = parameters.string_get(STRINGS[31], STRINGS[33]);
            String order = parameters.string_get(STRINGS[8], STRINGS[20]);
            
            //organize traces into a trace group manager.
            String groupByCode = parameters.string_get(STRINGS[2], STRINGS[0]);
            String groupByMode = parameters.string_get(STRINGS[34], STRINGS[37]);
            EnsembleGroupManager m = new EnsembleGroupManager();
            m.setParentEnsemble(c);
            // Groups traces by an integer header value, so only traces sharing a group are ever
            // stacked together.
            m.prepareGroupsBasedOnInteger(groupByCode, groupByMode);
            for (int q=0; q<m.groups.size(); q++)
            {
                EnsembleGroupManager.GroupInfo info = m.groups.get(q);
                Ensemble et = info.ensemble;
                // Sorting makes neighbours by index also neighbours by the sort key, which is what
                // the stacking window relies on.
                et.sortInt(0, keyCode, order, STRINGS[0],STRINGS[53]);
                // Groups of fewer than five traces are left unchanged.
                if (et.traceCount() < 5)
                    continue;  //require this minimum number of traces in the group.
                // Order matters: stackTraces reads the TraceStates that computeWeights has just
                // refilled for this group.
                computeWeights(et);
                stackTraces(et);
            }
        }
        catch (Exception e1)
        {
            ExceptionMonitor.add(e1);
            success = false;
            errorMessage = e1.getMessage();
        }
    }

    
    /**
     * A single output, the processed ensemble.
     */
    public int outputCount()
    {
        return 1;
    }

    /**
     * True only for index 0, and only after work has stored an ensemble.
     */
    public boolean outputValid(int index) throws Exception
    {
        try
        {
            if (index != 0)
                return false;
            return (c != null);
        }
        catch (Exception e)
        {
            throw e;
        }

    }

    public String outputName(int index) throws Exception
    {
        try
        {
            if (index == 0)
                return STRINGS[10];
            else
                return STRINGS[19];
        }
        catch (Exception e)
        {
            throw e;
        }

    }

    /**
     * Index 0 returns the ensemble last passed to work, and any other index returns null.
     */
    @Override
    public Ensemble output(int index) throws Exception
    {
        try
        {
            if (index == 0)
                return c;
            else
                return null;
        }
        catch (Exception e)
        {
            throw e;
        }

    }
    
    
    
}
