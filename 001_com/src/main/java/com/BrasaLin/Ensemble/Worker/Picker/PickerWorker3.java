package com.BrasaLin.Ensemble.Worker.Picker;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Ensemble.EnsembleOps;
import com.BrasaLin.Refraction.PickType;
import com.BrasaLin.Refraction.Session3;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;

public class PickerWorker3 extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener, ItemListener
{
    private static final String[] strings;

    protected Ensemble inputEnsemble = null;
    protected float[] levels = null;
    protected LinearLayoutWidget layout;
    protected SliderWidget slider;
    protected JComboBox<String> eventCombo;
    protected JButton editButton;
    protected String name;

    public PickerWorker3()
    {
        name = strings[1];
        try
        {
            category = strings[14];
            workerDescription = strings[2];
            workerName = strings[13];
        }
        catch (Exception ex) { ExceptionMonitor.add(ex); }
    }
    @Override
    public String uniqueID() { return strings[21]; }
    @Override
    public void handleParameterWidgetChanged(Object sourceObject)
    {
        try
        {
            saveParameters(true);
        }
        catch (Exception ex) { ExceptionMonitor.add(ex); }
    }
    @Override
    public void getParametersFromWidget()
    {
        try
        {
            if(layout == null)
            {
                return;
            }
            saveParameters(false);
        }
        catch (Exception ex) { ExceptionMonitor.add(ex); }
    }
    @Override
    public boolean hasEditorWidget()
    {
        return true;
    }
    @Override
    public JComponent editorWidget() throws Exception
    {
        boolean allowPick = false;

        Session3[] sharedSettings = PeakPickWorker.getSharedParams();
        try
        {
            if(layout == null)
            {
                final Session3 session = Session3.getSession();
                allowPick = session.allowsPicking();

                layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
                JLabel titleLabel = new JLabel(strings[8]);
                titleLabel.setBorder(BorderFactory.createRaisedBevelBorder());
                layout.addComponent(titleLabel, 0);
                final String eventName = parameters.string_get(strings[0], PickType.Peak.name());
                final double threshold = parameters.double_get(strings[4], 0.0D);

                slider = new SliderWidget(this, null, strings[16], 0, threshold, -200.0, 200.0);
                slider.setRangeLocked(false);
                Tools_FontChanger.changeSizeOfFont(slider, -1, null, true);
                layout.addComponent(slider, 0);

                eventCombo = new JComboBox<String>();
                eventCombo.addItem(PickType.Peak.name());
                eventCombo.addItem(PickType.Trough.name());
                eventCombo.addItem(PickType.NoEvent.name());
                // with shared settings present, the selection falls through to the last entry
                boolean selected = false;
                if (eventName.equalsIgnoreCase(PickType.Peak.name()))
                {
                    eventCombo.setSelectedIndex(0);
                    selected = sharedSettings == null;
                }
                if (!selected && eventName.equalsIgnoreCase(PickType.Trough.name()))
                {
                    eventCombo.setSelectedIndex(1);
                    selected = sharedSettings == null;
                }
                if (!selected)
                {
                    eventCombo.setSelectedIndex(2);
                }
                eventCombo.addItemListener(this);

                final GridLayoutWidget gridLayout = layout.createGridLayoutWidget(3, 0);
                int row = 0;
                gridLayout.addSimple(row++, new JLabel(strings[9]), eventCombo);

                layout.createGapLabel(20);

                String s = "";
                if (allowPick)
                {
                    s = strings[5];
                    if (sharedSettings != null)
                    {
                        s = strings[18];
                    }
                }
                else
                {
                    s = strings[18];
                }
                editButton = layout.createButton(s, this, 0);

                layout.addStretch(10);
                Tools_FontChanger.changeSizeOfFont(layout, -2, null, true);
            }
            return layout;
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }
    public void reset()
    {
    }
    @Override
    public void reloadEditorWidgetFromParams()
    {
    }
    protected void saveParameters(boolean useChainedWorkerSettings)
    {
        try
        {
            parameters.double_put(strings[11], slider.getDoubleValue());
            parameters.string_put(strings[9], (String) eventCombo.getSelectedItem());
            if (useChainedWorkerSettings) broadcast(this, strings[10]);
        }
        catch (Exception ex) { ExceptionMonitor.add(ex); }
    }
    @Override
    public String getColumnName()
    {
        try
        {
            final StringBuilder sb = new StringBuilder();
            sb.append(strings[20]);
            sb.append(parameters.string_get(strings[12], ""));
            return sb.toString();
        }
        catch (Exception ex) { ExceptionMonitor.add(ex); }
        return "";
    }
    @Override
    public void itemStateChanged(ItemEvent e)
    {
        try
        {
            saveParameters(true);
        }
        catch (Exception ex) { ExceptionMonitor.add(ex); }
    }
    @Override
    public void actionPerformed(ActionEvent e)
    {
        try
        {
            if(editButton == e.getSource())
            {
                broadcast(this, strings[6]);
                return;
            }
            saveParameters(true);
        }
        catch (Exception ex) { ExceptionMonitor.add(ex); }
    }
    @Override
    protected void work(Ensemble input) throws Exception
    {
        final Session3[] shsession = PeakPickWorker.getSharedParams();
        try
        {
            final Session3 session = Session3.getSession();
            final boolean allowPick = session.allowsPicking();

            inputEnsemble = input;
            final double threshold = parameters.double_get(strings[11], 0.0D);
            final String eventName = parameters.string_get(strings[9], PickType.Peak.name());

            if (!inputEnsemble.dictionary().containsEntry(strings[15], strings[19]))
            {
                success = false;
                errorMessage = strings[3];
                return;
            }

            PickType pt = PickType.Peak;
            if (eventName.equalsIgnoreCase(PickType.Trough.name()))
            {
                pt = PickType.Trough;
            }
            else if (eventName.equalsIgnoreCase(PickType.NoEvent.name()))
            {
                pt = PickType.NoEvent;
            }
            EnsembleOps.applyPick(input, pt, (float)threshold);
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
            success = false;
            errorMessage = ex.getMessage();
        }
    }
    @Override
    public int outputCount()
    {
        return 1;
    }
    @Override
    public boolean outputValid(int outputIndex) throws Exception
    {
        switch (outputIndex)
        {
            case 0:
            {
                return (inputEnsemble != null);
            }
        }
        return false;
    }
    @Override
    public String outputName(int outputIndex) throws Exception
    {
        switch (outputIndex)
        {
            case 0: return strings[7];
        }
        return strings[17];
    }
    @Override
    public Ensemble output(int outputIndex) throws Exception
    {
        switch (outputIndex)
        {
            case 0: return inputEnsemble;
        }
        return null;
    }

    // Decodes the string table: two length-prefixed blocks, each XOR-encoded with its own key
    static
    {
        String[] decoded = new String[22];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        char partLength = '\u0005';
        int pos = -1;
        int key = 43;
        boolean lastBlock = false;
        while (true)
        {
            pos++;
            if (pos + partLength > data.length()) { java.util.Arrays.fill(decoded, count, decoded.length, ""); break; }
            char[] cs = data.substring(pos, pos + partLength).toCharArray();
            for (int j = 0; j < cs.length; j++)
            {
                int mask;
                switch (j % 7)
                {
                    case 0: mask = 122; break;
                    case 1: mask = 69; break;
                    case 2: mask = 98; break;
                    case 3: mask = 31; break;
                    case 4: mask = 82; break;
                    case 5: mask = 78; break;
                    default: mask = 82; break;
                }
                cs[j] = (char) (cs[j] ^ (key ^ mask));
            }
            decoded[count++] = new String(cs).intern();
            pos += partLength;
            if (pos < dataLength)
            {
                partLength = data.charAt(pos);
                continue;
            }
            if (lastBlock)
            {
                break;
            }
            lastBlock = true;
            data = "";
            dataLength = data.length();
            partLength = '\u0004';
            pos = -1;
            key = 63;
        }
        strings = decoded;
    }
}
