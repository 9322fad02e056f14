/*
 * Builds a modal dialog that collects three distance limits, a start and end window value and an
 * output file, then hands them to the refraction session as a table export. The constructor lays
 * out a parameter grid and a button row, seeds the window fields from the minimum of a price range
 * fetched from ModelNameChecker, and then shows itself. actionPerformed handles the three buttons.
 * Browse fills the read-only path field, export reads and bounds the fields into a
 * ShotTableExportAction and passes it to the session, and cancel disposes the dialog.
 */
package com.BrasaLin.Windows.Synthetic;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Range_Double;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Refraction.ModelNameChecker;
import com.BrasaLin.Windows.Shared.FileChooserWidget;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

public class ExportDialog extends JDialog implements ActionListener, GenericObjectListener.Listener
{
    /**
     * Display text table with 23 slots, filled once by the static block below and indexed by both
     * the constructor and the browse handler.
     */
    private static final String[] labels;

    // Decodes the packed label table; the data is stored in two chunked segments
    static
    {
        String[] decoded = new String[23];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        // The first chunk length comes from this char, and each later length is read from the char
        // just after the previous chunk, so the packed text interleaves length markers with data.
        char chunkLength = '\u0019';
        int pos = -1;
        int pass = -1;
        while (true)
        {
            pos++;
            // When too little text remains for the next chunk, every slot not yet filled becomes
            // an empty string, so no entry is left null for later index lookups.
            if (pos + chunkLength > packed.length()) { java.util.Arrays.fill(decoded, count, decoded.length, ""); break; }
            char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
            for (int idx = 0; idx < chars.length; idx++)
            {
                int key;
                // The key cycles every seven chars and is folded with a fixed value before the
                // XOR, and applying the same XOR again restores the input.
                switch (idx % 7)
                {
                    case 0:
                        key = 1;
                        break;
                    case 1:
                        key = 55;
                        break;
                    case 2:
                        key = 123;
                        break;
                    case 3:
                        key = 44;
                        break;
                    case 4:
                        key = 125;
                        break;
                    case 5:
                        key = 74;
                        break;
                    default:
                        key = 61;
                        break;
                }
                chars[idx] = (char) (chars[idx] ^ (59 ^ key));
            }
            decoded[count++] = new String(chars).intern();
            if ((pos += chunkLength) < packedLength)
            {
                chunkLength = packed.charAt(pos);
                continue;
            }
            // pass starts at -1, so reaching the end of the first segment loads a second segment;
            // after that pass is 0 and the loop stops.
            if (pass == 0)
                break;
            packed = "";
            packedLength = packed.length();
            chunkLength = '\u001a';
            pos = -1;
            pass = 0;
        }
        labels = decoded;
    }

    protected JButton exportButton;
    protected JButton cancelButton;

    protected JTextField valueBField;
    protected JTextField valueCField;
    protected JTextField valueDField;
    protected JTextField valueEField;
    protected JTextField valueFField;

    protected JTextField outputPathField;


    protected FileChooserWidget sharedWindow;
    protected JButton browseButton;


    /**
     * Fetched once in the constructor; its minimum seeds the window defaults and also bounds the
     * window values at export time, so export relies on the constructor having set it.
     */
    protected Range_Double priceRange;



    public ExportDialog() {
        exportButton = new JButton(labels[4]);
        cancelButton = new JButton(labels[1]);
        valueBField = new JTextField(labels[20]);
        valueCField = new JTextField(labels[11]);
        valueDField = new JTextField(labels[18]);
        valueEField = new JTextField(labels[16]);
        valueFField = new JTextField(labels[9]);
        outputPathField = new JTextField("");

        try
        {
            getContentPane().setLayout(new BorderLayout());
            priceRange = ModelNameChecker.getPriceRange(labels[12],true,true);
            double minPrice = priceRange.rangeMin();
            // The int casts truncate toward zero, so a range of 1234.7 to 5678.9 shows as 1234 and
            // 5678 joined by labels[17].
            String priceDetails = Integer.toString((int)priceRange.rangeMin()) +
                    labels[17] + Integer.toString((int)priceRange.rangeMax());

            LinearLayoutWidget paramsPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical,0,null);
            JLabel titleLabel = paramsPanel.createLabel(labels[22],0,0);
            titleLabel.setForeground(Color.blue);
            GridLayoutWidget grid = paramsPanel.createGridLayoutWidget(3, labels[15], 0);
            int rowCounter = 0;
            grid.addSimple(rowCounter++, new JLabel(labels[5]), valueBField);
            grid.addSimple(rowCounter++, new JLabel(labels[8]), new JLabel(priceDetails));
            grid.addSimple(rowCounter++, new JLabel(labels[0]), valueEField);
            grid.addSimple(rowCounter++, new JLabel(labels[19]), valueCField);
            grid.addSimple(rowCounter++, new JLabel(labels[21]), valueFField);
            grid.addSimple(rowCounter++, new JLabel(labels[13]), valueDField);

                // Default the view-port
            valueEField.setText(Double.toString(minPrice - 200));
            // The window defaults sit below the range minimum: with a minimum of 1000 the start
            // field reads 800.0 and the end field reads 200.0, keeping the start above the end as
            // the export bounds expect.
            valueFField.setText(Double.toString(minPrice - 800));

                // Output path panel
            LinearLayoutWidget outputPanel = paramsPanel.createHorizontal(3,labels[2],0);
            outputPanel.addComponent(outputPathField,10);
            // Disabled so the path can only come from the browse chooser.
            outputPathField.setEnabled(false);
            browseButton = outputPanel.createButton(labels[3],this,0);


            LinearLayoutWidget flowLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal,3,null);
            flowLayout.addComponent(exportButton,0);
            flowLayout.addComponent(cancelButton,0);
            exportButton.addActionListener(this);
            cancelButton.addActionListener(this);
            flowLayout.addStretch(10);

            getContentPane().add(paramsPanel,labels[14]);
            getContentPane().add(flowLayout,labels[10]);
            Tools_FontChanger.changeSizeOfFont(flowLayout,-2,null,true);
            Tools_FontChanger.changeSizeOfFont(paramsPanel,-2,null,true);
            setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
            setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
            pack();
            // Keeps the height computed by pack but fixes the width at 400 pixels.
            setSize(400, this.getSize().height);
            setTitle(labels[7]);
            setLocationRelativeTo(null);
            // With application modality, setVisible blocks until the dialog is disposed, so the
            // constructor returns only once the dialog has closed.
            setVisible(true);
            requestFocus();
        }
        catch (Exception e)
        {
            // Any failure while building is logged here and the constructor still returns,
            // possibly leaving a partly built dialog.
            ExceptionMonitor.add(e);
        }
    }



    protected boolean canClose()
    {
        return true;
    }



    public void handleGenericObjectListener(Object Caller, Object passData) { }


    /** Action handler */
    @Override
    public void actionPerformed(ActionEvent Caller)
    {
        try
        {
            if (Caller.getSource() == browseButton)
            {
                String newAssets = Tools_Chooser.getSaveFileName(labels[6]);
                // A null result means the chooser was dismissed, and the current path is left
                // unchanged.
                if (newAssets == null)
                    return;
                outputPathField.setText(newAssets);
                return;
            }
            if (Caller.getSource() == exportButton)
            {
                RefractionSession session = RefractionSession.getInstance();
                double priceMin = priceRange.rangeMin();

                com.BrasaLin.Action.Export.ShotTableExportAction action =
                        new com.BrasaLin.Action.Export.ShotTableExportAction();
                // Each limit's bounds are chained to the one before. With a near limit of 3000 the
                // mid limit is passed bounds 3300 to 13000, and a mid limit of 6000 gives the far
                // limit 6300 to 16000.
                action.nearLimit = Tools_Widget.extractDouble(valueBField,3000,300,10000);
                action.midLimit = Tools_Widget.extractDouble(valueCField,6000,action.nearLimit+300,action.nearLimit + 10000);
                action.farLimit = Tools_Widget.extractDouble(valueDField,8000,action.midLimit+300,action.midLimit+10000);
                // The window bounds hang off the range minimum and then off the start. With a
                // minimum of 1000 the start is passed -1000 to 900, and a start of 800 gives the
                // end -1200 to 700, so the end's bounds lie below the start.
                action.windowStart = Tools_Widget.extractDouble(valueEField,-2000,priceMin - 2000,priceMin - 100);
                action.windowEnd = Tools_Widget.extractDouble(valueFField,-4000,action.windowStart - 2000,action.windowStart - 100);
                action.outputPath = outputPathField.getText();
                // Without a chosen path the dialog stays open and nothing is exported.
                if (action.outputPath.isEmpty())
                    return;
                session.exportTable(action);
                // Disposing here also ends the blocking setVisible call in the constructor.
                this.dispose();
            }
            if (Caller.getSource() == cancelButton)
            {
                this.dispose();
                return;
            }
        }
        catch (Exception e)
        {
            // Errors from the chooser, field parsing or the export are logged rather than
            // propagated to the Swing event thread.
            ExceptionMonitor.add(e);
        }
    }
}
