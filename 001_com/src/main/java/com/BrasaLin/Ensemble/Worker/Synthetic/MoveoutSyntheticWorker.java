package com.BrasaLin.Ensemble.Worker.Synthetic;

import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class MoveoutSyntheticWorker extends EnsembleWorker_Base implements ActionListener
{
    protected com.SoldeBex.Ensemble.Ensemble inputEnsemble = null;
    protected com.SoldeBex.Ensemble.Ensemble spareEnsemble = new com.SoldeBex.Ensemble.Ensemble();

    protected com.SoldeBex.Windows.Shared.LinearLayoutWidget editorPanel = null;

    protected javax.swing.JTextField nearOffsetField, farOffsetField;
    protected javax.swing.JTextField velocity1Field, depth1Field, velocity2Field, depth2Field;
    protected javax.swing.JTextField velocity3Field, velocity4Field;
    protected javax.swing.JTextField recordLengthField, spacingField;

    protected double nearOffset;
    protected double farOffset;
    protected double velocity1, depth1, velocity2, depth2;
    protected double velocity3, velocity4;
    protected double recordLength;
    protected double spacing;

    private static final String[] STRINGS;

    // Decodes the string table.
    static
    {
        String[] decoded = new String[54];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\u0002';
        int pos = -1;
        decode:
        while (true)
        {
            int key = 20;
            pos++;
            if (pos + chunkLength > packed.length()) { java.util.Arrays.fill(decoded, count, decoded.length, ""); break; }
            String chunk = packed.substring(pos, pos + chunkLength);
            int stage = -1;
            while (true)
            {
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                int index = 0;
                while (true)
                {
                    if (charCount <= index)
                    {
                        String value = new String(chars).intern();
                        switch (stage)
                        {
                            case 0:
                                decoded[count++] = value;
                                if ((pos += chunkLength) < packedLength)
                                {
                                    chunkLength = packed.charAt(pos);
                                    break;
                                }
                                break decode;
                            default:
                                decoded[count++] = value;
                                if ((pos += chunkLength) < packedLength)
                                {
                                    chunkLength = packed.charAt(pos);
                                    continue decode;
                                }
                                packed = "";
                                packedLength = "".length();
                                chunkLength = '\u0004';
                                pos = -1;
                                break;
                        }
                        key = 38;
                        pos++;
                        chunk = packed.substring(pos, pos + chunkLength);
                        stage = 0;
                        break;
                    }
                    int mask;
                    switch (index % 7)
                    {
                        case 0:
                            mask = 18;
                            break;
                        case 1:
                            mask = 66;
                            break;
                        case 2:
                            mask = 93;
                            break;
                        case 3:
                            mask = 17;
                            break;
                        case 4:
                            mask = 20;
                            break;
                        case 5:
                            mask = 97;
                            break;
                        default:
                            mask = 87;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (key ^ mask));
                    index++;
                }
            }
        }
        STRINGS = decoded;
    }

    public MoveoutSyntheticWorker()
    {
        super();
        try
        {
            workerName = STRINGS[50];
            category = STRINGS[51];
            workerDescription = STRINGS[37];
            isSource = false;
        } catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    // Return a unique ID for this worker.
    @Override
    public String uniqueID()
    {
        return STRINGS[7];
    }

    // True if there are more ensembles available when calling the nextEnsemble method.
    @Override
    public boolean hasMoreEnsembles()
    {
        return false;
    }

    // Return the percentage done for the current job, or 0 if not applicable.
    @Override
    public double percentDone()
    {
        return 0.0;
    }

    //Request the next ensemble out of the worker, or null
    @Override
    public com.SoldeBex.Ensemble.Ensemble nextEnsemble()
    {
        return null;
    }

    // Translate the user controls from the editor widget into worker parameters.
    @Override
    public void getParametersFromWidget()
    {
        try
        {
            if (editorPanel == null)
                return;

            nearOffset = com.SoldeBex.Tools.Tools_Widget.extractDouble(nearOffsetField, 100.0, 10.0, 500.0);
            farOffset = com.SoldeBex.Tools.Tools_Widget.extractDouble(farOffsetField, nearOffset + 100.0, nearOffset + 10.0, nearOffset + 1000.0);
            parameters.double_put(STRINGS[25], nearOffset);
            parameters.double_put(STRINGS[12], farOffset);

            velocity1 = com.SoldeBex.Tools.Tools_Widget.extractDouble(velocity1Field, 3000.0, 1000.0, 5000.0);
            parameters.double_put(STRINGS[21], velocity1);
            velocity2 = com.SoldeBex.Tools.Tools_Widget.extractDouble(velocity2Field, velocity1 + 2000.0, velocity1 + 500.0, velocity1 + 5000.0);
            depth1 = com.SoldeBex.Tools.Tools_Widget.extractDouble(depth1Field, 200.0, 100.0, 3000.0);
            parameters.double_put(STRINGS[0], velocity2);
            parameters.double_put(STRINGS[5], depth1);
            velocity3 = com.SoldeBex.Tools.Tools_Widget.extractDouble(velocity3Field, velocity2 + 2000.0, velocity2 + 500.0, velocity2 + 5000.0);
            depth2 = com.SoldeBex.Tools.Tools_Widget.extractDouble(depth2Field, 200.0, 100.0, 3000.0);
            parameters.double_put(STRINGS[15], velocity3);
            parameters.double_put(STRINGS[2], depth2);
            velocity4 = com.SoldeBex.Tools.Tools_Widget.extractDouble(velocity4Field, velocity3 + 2000.0, velocity3 + 500.0, velocity3 + 5000.0);
            parameters.double_put(STRINGS[28], velocity4);

            spacing = com.SoldeBex.Tools.Tools_Widget.extractDouble(spacingField, 1000.0, 300.0, 2000.0);
            recordLength = com.SoldeBex.Tools.Tools_Widget.extractDouble(recordLengthField, 3000.0, 2000.0, 5000.0);
            parameters.double_put(STRINGS[34], spacing);
            parameters.double_put(STRINGS[40], recordLength);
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

    // create a widget for adjusting parameters in this worker.
    @Override
    public javax.swing.JComponent editorWidget() throws Exception
    {
        try
        {
            if (editorPanel == null)
            {
                editorPanel = com.SoldeBex.Windows.Shared.LinearLayoutWidget.vert(3, null);

                nearOffsetField = new javax.swing.JTextField(STRINGS[10]);
                farOffsetField = new javax.swing.JTextField(STRINGS[35]);
                velocity1Field = new javax.swing.JTextField(STRINGS[44]);
                depth1Field = new javax.swing.JTextField(STRINGS[18]);
                velocity2Field = new javax.swing.JTextField(STRINGS[52]);
                depth2Field = new javax.swing.JTextField(STRINGS[14]);
                velocity3Field = new javax.swing.JTextField(STRINGS[36]);
                velocity4Field = new javax.swing.JTextField(STRINGS[36]);
                recordLengthField = new javax.swing.JTextField(STRINGS[36]);
                spacingField = new javax.swing.JTextField(STRINGS[36]);

                nearOffsetField.addActionListener(this);
                farOffsetField.addActionListener(this);
                velocity1Field.addActionListener(this);
                depth1Field.addActionListener(this);
                velocity2Field.addActionListener(this);
                depth2Field.addActionListener(this);
                velocity3Field.addActionListener(this);
                velocity4Field.addActionListener(this);
                recordLengthField.addActionListener(this);
                spacingField.addActionListener(this);

                parameters.double_get(nearOffsetField, STRINGS[33], 100.0);
                parameters.double_get(farOffsetField, STRINGS[39], 400.0);
                parameters.double_get(recordLengthField, STRINGS[19], 3000.0);
                parameters.double_get(spacingField, STRINGS[1], 1500.0);
                parameters.double_get(velocity1Field, STRINGS[26], 3000.0);
                parameters.double_get(velocity2Field, STRINGS[3], 5000.0);
                parameters.double_get(depth1Field, STRINGS[17], 500.0);
                parameters.double_get(velocity3Field, STRINGS[53], 7000.0);
                parameters.double_get(depth2Field, STRINGS[16], 500.0);
                parameters.double_get(velocity4Field, STRINGS[42], 10000.0);

                com.SoldeBex.Windows.Shared.GridLayoutWidget grid = editorPanel.createGridLayoutWidget(3, 0);

                int i_ = 0;
                grid.addSimple(i_++, new javax.swing.JLabel(STRINGS[49]), nearOffsetField);
                grid.addSimple(i_++, new javax.swing.JLabel(STRINGS[30]), farOffsetField);
                grid.addSimple(i_++, new javax.swing.JLabel(STRINGS[48]), velocity1Field);
                grid.addSimple(i_++, new javax.swing.JLabel(STRINGS[45]), depth1Field);
                grid.addSimple(i_++, new javax.swing.JLabel(STRINGS[13]), velocity2Field);
                grid.addSimple(i_++, new javax.swing.JLabel(STRINGS[29]), depth2Field);
                grid.addSimple(i_++, new javax.swing.JLabel(STRINGS[4]), velocity3Field);
                grid.addSimple(i_++, new javax.swing.JLabel(STRINGS[38]), velocity4Field);
                grid.addSimple(i_++, new javax.swing.JLabel(STRINGS[6]), recordLengthField);
                grid.addSimple(i_++, new javax.swing.JLabel(STRINGS[20]), spacingField);

                editorPanel.addStretch(10);
                getParametersFromWidget();
            }
            return editorPanel;
        } catch (Exception e)
        {
            ExceptionMonitor.add(e);
            throw e;
        }
    }

    // Do the work for the worker.
    protected void work(com.SoldeBex.Ensemble.Ensemble inputEnsemble) throws Exception
    {
        int[] flags = RuntimeCheck.state();
        try
        {
            this.inputEnsemble = inputEnsemble;

            getParametersFromWidget();
            nearOffset = parameters.double_get(STRINGS[25], 100.0);
            farOffset = parameters.double_get(STRINGS[12], 400.0);
            recordLength = parameters.double_get(STRINGS[40], 3000.0);
            spacing = parameters.double_get(STRINGS[34], 1500.0);
            velocity1 = parameters.double_get(STRINGS[21], 3000.0);
            velocity2 = parameters.double_get(STRINGS[0], 5000.0);
            depth1 = parameters.double_get(STRINGS[5], 500.0);
            velocity3 = parameters.double_get(STRINGS[15], 7000.0);
            depth2 = parameters.double_get(STRINGS[2], 500.0);
            velocity4 = parameters.double_get(STRINGS[28], 10000.0);

            double deltaT = 4.0;

            int ns = (int) (0.5 + recordLength / deltaT);
            float[] data = new float[ns];
            double t, t2, offset, t0a, t0b;

            int sx_index = inputEnsemble.dictionary().getEntryIndex(STRINGS[27], STRINGS[43]);
            int sy_index = inputEnsemble.dictionary().getEntryIndex(STRINGS[41], STRINGS[23]);
            int so_index = inputEnsemble.dictionary().getEntryIndex(STRINGS[41], STRINGS[8]);
            int rx_index = inputEnsemble.dictionary().getEntryIndex(STRINGS[46], STRINGS[24]);
            int ry_index = inputEnsemble.dictionary().getEntryIndex(STRINGS[9], STRINGS[32]);
            int ro_index = inputEnsemble.dictionary().getEntryIndex(STRINGS[9], STRINGS[22]);
            double sx, sy, rx, ry, ox, oy;

            traceLoop:
            for (int itr = 0; itr < inputEnsemble.traceCount(); itr++)
            {
                com.SoldeBex.Ensemble.EnsembleTrace trace = inputEnsemble.trace(itr);
                if (flags == null)
                {
                    return;
                }
                for (int it = 0; it < data.length; it++)
                {
                    data[it] = 0.0f;
                    if (flags == null)
                        continue traceLoop;
                    if (flags == null)
                    {
                        break;
                    }
                }
                sx = trace.header().getDouble(sx_index);
                sy = trace.header().getDouble(sy_index);
                rx = trace.header().getDouble(rx_index);
                ry = trace.header().getDouble(ry_index);
                ox = rx - sx;
                oy = ry - sy;
                offset = Math.sqrt(ox * ox + oy * oy);
                t0a = getNearOffset(sx, sy);
                t0b = getNearOffset(rx, ry);
                trace.header().putDouble(so_index, 5000.0 + t0a);
                trace.header().putDouble(ro_index, 5000.0 + t0b);
                addWavelet(data, (float) deltaT, (float) (1000.0 * offset / velocity1), 100.0f);
                t = computeTimeTerm2(t0a);
                t2 = computeTimeTerm2(t0b);
                addWavelet(data, (float) deltaT, (float) (t + t2 + 1000.0 * offset / velocity2), 100.0f);
                t = computeTimeTerm3(t0a);
                t2 = computeTimeTerm3(t0b);
                addWavelet(data, (float) deltaT, (float) (t + t2 + 1000.0 * offset / velocity3), 100.0f);
                t = computeTimeTerm4(t0a);
                t2 = computeTimeTerm4(t0b);
                addWavelet(data, (float) deltaT, (float) (t + t2 + 1000.0 * offset / velocity4), 100.0f);
                trace.data().insertArray(data, data.length);
                trace.data().setFirstSampleCoord(0.0f);
                trace.data().setSampleInterval((float) deltaT);
                if (flags == null)
                {
                    return;
                }
            }
        } catch (Exception e)
        {
            ExceptionMonitor.add(e);
            success = false;
            errorMessage = e.getMessage();
        }
    }

    protected void addWavelet(float[] data, float sampleInterval, float center, float amp)
    {
        int[] flags = RuntimeCheck.state();
        try
        {
            for (int i = 0; i < data.length; i++)
            {
                float dt = (float) Math.abs(0.001 * (center - i * sampleInterval));
                float value = amp * (float) (Math.cos(dt / 0.007f) * Math.exp(0.0 - dt / 0.012f));
                try
                {
                    data[i] += value;
                    if (flags != null)
                    {
                        continue;
                    }
                } catch (Exception e)
                {
                    throw e;
                }
                return;
            }
        } catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    protected double getNearOffset(double sx, double sy)
    {
        try
        {
            return nearOffset;
        } catch (Exception e)
        {
            ExceptionMonitor.add(e);
            return 400.0;
        }
    }

    protected double computeStackedTime(double offset)
    {
        try
        {
            return 1000.0 * (offset / velocity1 + depth1 / velocity2 + depth2 / velocity3);
        } catch (Exception e)
        {
            ExceptionMonitor.add(e);
            return 0.0;
        }
    }

    protected double computeTimeTerm2(double offset)
    {
        try
        {
            return 1000.0 * offset * Math.sqrt(velocity2 * velocity2 - velocity1 * velocity1) / (velocity2 * velocity1);
        } catch (Exception e)
        {
            ExceptionMonitor.add(e);
            return 20.0;
        }
    }

    protected double computeTimeTerm3(double offset)
    {
        try
        {
            double time = 1000.0 * offset * Math.sqrt(velocity3 * velocity3 - velocity1 * velocity1) / (velocity3 * velocity1);
            double time2 = 1000.0 * depth1 * Math.sqrt(velocity3 * velocity3 - velocity2 * velocity2) / (velocity3 * velocity2);
            return time + time2;
        } catch (Exception e)
        {
            ExceptionMonitor.add(e);
            return 20.0;
        }
    }

    protected double computeTimeTerm4(double offset)
    {
        try
        {
            double time = 1000.0 * offset * Math.sqrt(velocity4 * velocity4 - velocity1 * velocity1) / (velocity4 * velocity1);
            double time2 = 1000.0 * depth1 * Math.sqrt(velocity4 * velocity4 - velocity2 * velocity2) / (velocity4 * velocity2);
            double time3 = 1000.0 * depth2 * Math.sqrt(velocity4 * velocity4 - velocity3 * velocity3) / (velocity4 * velocity3);
            return time + time2 + time3;
        } catch (Exception e)
        {
            ExceptionMonitor.add(e);
            return 20.0;
        }
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        try
        {
            getParametersFromWidget();
            this.broadcast(this, STRINGS[47]);
        } catch (Exception ee)
        {
            ExceptionMonitor.add(ee);
        }
    }

    // Return the number of different outputs this worker supports.
    public int outputCount()
    {
        return 1;
    }

    // Return true if the requested output is currently valid.
    // output index counts from 0 = 1st output.
    public boolean outputValid(int index) throws Exception
    {
        try
        {
            if (index != 0)
                return false;
        } catch (Exception e)
        {
            throw e;
        }
        return inputEnsemble != null;
    }

    // Return the name of the requested output.
    public String outputName(int index) throws Exception
    {
        try
        {
            if (index == 0)
            {
                return STRINGS[11];
            }
        } catch (Exception e)
        {
            throw e;
        }
        return STRINGS[31];
    }

    // Return the current ensemble for the requested output.
    // output index counts from 0 = 1st output.
    @Override
    public com.SoldeBex.Ensemble.Ensemble output(int index) throws Exception
    {
        try
        {
            if (index == 0)
                return inputEnsemble;
        } catch (Exception e)
        {
            throw e;
        }
        return null;
    }

    // Called to notify the worker that its parameters have changed, so it should reload its editor widget from its current parameters
    public void reloadEditorWidgetFromParams()
    {

    }

};
