/*
 * For each ensemble, reads a value, a limit and a column name from the parameters and checks the
 * name. It then passes all three to EnsembleOps.addRange and returns the ensemble as its single
 * output. The editor is built on the first editorWidget call: it prepares the current
 * RefractionSession and shows three text fields and an action button. Until then layout is null
 * and saveParameters does nothing. Enter in the value or limit field, item changes and
 * parameter-widget changes all call saveParameters(true), which stores the fields and broadcasts.
 * The action button broadcasts a different message without saving. Labels, keys and messages come
 * from a static table filled by decodeChunks.
 */
package com.BrasaLin.Ensemble.Worker.Picker;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionSession;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Passes each ensemble on after adding a range under a configured name.
 */
public class RangePickerWorker extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener, ItemListener {

    protected Ensemble ensemble = null;
    protected float[] values = null;
    protected LinearLayoutWidget layout;
    protected SliderWidget slider;
    protected javax.swing.JTextField valueField, limitField, columnField;
    protected javax.swing.JButton actionButton;

    /**
     * This is safe because static initialization of the class, which fills strings, finishes
     * before any instance field initializer runs.
     */
    protected String displayName = strings[18];

    /**
     * Filled once in the static block below and read by fixed index.
     */
    private static final String[] strings;

    static
    {
        String[] decoded = new String[24];
        // Each source is decoded with its own key, 69 and then 117. Entries from the second call
        // start right after the first call's count.
        int count = decodeChunks("", 7, 69, decoded, 0);
        decodeChunks("", 4, 117, decoded, count);
        strings = decoded;
    }

    // Each source holds chunks, each one after the first preceded by its length
    private static int decodeChunks(String source, int firstLength, int key, String[] target, int count)
    {
        int chunkLength = firstLength;
        int position = 0;
        while (true)
        {
            // If the source is shorter than the next chunk, including a first chunk of 7, every
            // remaining slot is set to "" and no entry stays null.
            if (position + chunkLength > source.length()) { java.util.Arrays.fill(target, count, target.length, ""); return count; }
            target[count++] = decodeChunk(source.substring(position, position + chunkLength), key);
            position += chunkLength;
            if (position >= source.length()) return count;
            // The character after a chunk gives the next chunk's length as its numeric value.
            chunkLength = source.charAt(position);
            position++;
        }
    }

    private static String decodeChunk(String chunk, int key)
    {
        char[] chars = chunk.toCharArray();
        for (int index = 0; index < chars.length; index++)
        {
            int mask;
            // The mask repeats every seven characters. With key 69, index 0 XORs each character
            // with 69 ^ 13 = 72, and index 7 uses the same value again.
            switch (index % 7)
            {
                case 0:
                    mask = 13;
                    break;
                case 1:
                    mask = 53;
                    break;
                case 2:
                    mask = 96;
                    break;
                case 3:
                    mask = 83;
                    break;
                case 4:
                    mask = 23;
                    break;
                case 5:
                    mask = 27;
                    break;
                default:
                    mask = 114;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (key ^ mask));
        }
        return new String(chars).intern();
    }

    public RangePickerWorker()
    {
        // Failures are recorded instead of thrown, so the worker is always constructed.
        try
        {
            workerName = strings[14];
            category = strings[17];
            workerDescription = strings[4];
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
        return strings[5];
    }

    public void handleParameterWidgetChanged(Object source)
    {
        try
        {
            saveParameters(true);
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void getParametersFromWidget()
    {
        try
        {
            // The fields read by saveParameters do not exist before the editor is built.
            if(layout == null) return;
            saveParameters(false);
        }
        catch(Exception e)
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
            if(layout == null)
            {
                // The session is prepared before the widgets are created. If that fails, the
                // exception is recorded and rethrown and layout stays null, so the next call tries
                // again.
                RefractionSession session = RefractionSession.current();
                session.prepare();

                layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
                GridLayoutWidget grid = layout.createGridLayoutWidget(3, 0);
                int row = 0;

                valueField = new javax.swing.JTextField("");
                limitField = new javax.swing.JTextField(strings[13]);
                columnField = new javax.swing.JTextField(strings[11]);
                grid.addSimple(row++, new javax.swing.JLabel(strings[6]), valueField);
                grid.addSimple(row++, new javax.swing.JLabel(strings[15]), limitField);
                grid.addSimple(row++, new javax.swing.JLabel(strings[22]), columnField);
                // The fields first receive defaults, then are overwritten with any stored
                // parameters, so stored values take priority. The value field ends up "" when
                // nothing is stored.
                valueField.setText(parameters.string_get(strings[0], ""));
                limitField.setText(parameters.string_get(strings[10], strings[16]));
                columnField.setText(parameters.string_get(strings[22], strings[11]));

                // Only these two fields fire on Enter. An edit to columnField is saved only when
                // some other event calls saveParameters.
                valueField.addActionListener(this);
                limitField.addActionListener(this);

                layout.createGapLabel(20);
                
                // Action buttons
                actionButton = layout.createButton(strings[20], this, 0);
                layout.addStretch(10);

                Tools_FontChanger.changeSizeOfFont(layout, -2, null, true);
            }
            return layout;
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
            throw e;
        }
    }

    protected void saveParameters(boolean fireChange)
    {
        try
        {
            if(layout == null) return;
            parameters.double_put(strings[0],Tools_Widget.extractDouble(valueField, 0.0, 0.0, 5000.0));
            parameters.double_put(strings[10],Tools_Widget.extractDouble(limitField, 0.0, 0.0, 5000.0));
            parameters.string_put(strings[22],columnField.getText());
            // A false flag stores the values without notifying listeners, which
            // getParametersFromWidget relies on.
            if(fireChange) broadcast(this, strings[21]);
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void itemStateChanged(ItemEvent e)
    {
        try
        {
            saveParameters(true);
        }
        catch(Exception e2)
        {
            ExceptionMonitor.add(e2);
        }
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        try
        {
            // Events are told apart by source identity. Any other action source, meaning the two
            // text fields, saves and broadcasts.
            if(actionButton == e.getSource())
            {
                broadcast(this, strings[12]);
            }
            else
            {
                saveParameters(true);
            }
        }
        catch(Exception e2)
        {
            ExceptionMonitor.add(e2);
        }
    }

    @Override
    public String getColumnName()
    {
        try
        {
            // On failure the stored name is replaced by strings[11], so callers always get a
            // non-null name.
            return parameters.string_get(strings[22], strings[11]);
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
            return strings[11];
        }
    }

    protected void work(Ensemble ensemble_in) throws Exception
    {
        try
        {
            RefractionSession session = RefractionSession.current();
            // The session is prepared again for each ensemble, not only when the editor is built.
            session.prepare();

            // The ensemble is stored before the checks, so output(0) returns the input even when
            // the checks below set success to false.
            this.ensemble = ensemble_in;
            double value = parameters.double_get(strings[3], 0.0);
            double limit = parameters.double_get(strings[19], 50.0);
            String columnName = parameters.string_get(strings[9], strings[23]);

            // Names shorter than two characters are rejected. For example, a one-letter name stops
            // here, while a two-letter name goes on to the alphanumeric check.
            if (columnName.length() < 2)
            {
                success = false;
                errorMessage = strings[1];
                return;
            }
            // The name is also rejected whenever Tools_Strings.isAlphaNumeric returns false for
            // it.
            if (!Tools_Strings.isAlphaNumeric(columnName, true, false))
            {
                success = false;
                errorMessage = strings[2];
                return;
            }

            // The doubles are narrowed to float, so a value such as 0.1 is passed as its nearest
            // float.
            com.BrasaLin.Ensemble.EnsembleOps.addRange(ensemble_in, columnName, (float) value, (float) limit);
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
            success = false;
            // Exceptions are not propagated; they become success false together with the
            // exception's message.
            errorMessage = e.getMessage();
        }
    }

    public int outputCount()
    {
        return 1;
    }

    public boolean outputValid(int p_index) throws Exception
    {
        try
        {
            switch ( p_index )
            {
                case 0:
                    // Output 0 becomes valid once work has stored a non-null ensemble, even if its
                    // checks failed.
                    return ensemble != null;
                default:
                    return false;
            }
        }
        catch (Exception e)
        {
            throw e;
        }
    }

    public String outputName(int p_index) throws Exception
    {
        try
        {
            switch ( p_index )
            {
                case 0:
                    return strings[8];
                default:
                    // Every index other than 0 gets the same fallback name.
                    return strings[7];
            }
        }
        catch (Exception e)
        {
            throw e;
        }
    }

    @Override
    public Ensemble output( int p_index ) throws Exception
    {
        try
        {
            switch ( p_index )
            {
                case 0:
                    return ensemble;
            }
            // Indices other than 0 yield null.
            return null;
        }
        catch (Exception e)
        {
            throw e;
        }
    }

    public void reloadEditorWidgetFromParams()
    {
        // Nothing to reload
    }
}
