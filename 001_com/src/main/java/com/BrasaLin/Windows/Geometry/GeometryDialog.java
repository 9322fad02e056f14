package com.BrasaLin.Windows.Geometry;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Geometry.GeometryRole;
import com.BrasaLin.Geometry.GeometryRunner;
import com.BrasaLin.Windows.Refraction.GeometryInputWidget;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class GeometryDialog extends JDialog implements ActionListener, GenericObjectListener.Listener  {

    protected GeometryInputWidget geometryWidget = new GeometryInputWidget(3, GeometryInputWidget.InputType.Geometry);
    protected JButton okButton, cancelButton;

    protected FileChooserPanel firstFileSelector, secondFileSelector;

    protected JLabel statusLabel = new JLabel(lookupStrings[2], SwingConstants.CENTER);

    public boolean confirmed;
    public String selectedName;

    public GeometryDialog(Frame parent)
    {
        super(parent, lookupStrings[13], true);
        confirmed = false;

        try
        {
            LinearLayoutWidget vert = LinearLayoutWidget.vert(0, null);

            vert.addComponent(geometryWidget, 0);
            geometryWidget.inputType = GeometryInputWidget.InputType.Geometry;
            geometryWidget.getListeners().addListener(this);


            GridLayoutWidget grid = vert.createGridLayoutWidget(3, lookupStrings[5], 0);

            firstFileSelector = new FileChooserPanel(grid, 0, lookupStrings[6], this);
            secondFileSelector = new FileChooserPanel(grid, 1, lookupStrings[8], this);

            LinearLayoutWidget horz = vert.createHorizontal(0, null, 0);
            okButton = horz.createButton(lookupStrings[3], this, 0);
            cancelButton = horz.createButton(lookupStrings[12], this, 0);
            horz.addComponent(statusLabel, 10);

            getContentPane().setLayout(new BorderLayout());
            getContentPane().add(vert, lookupStrings[0]);
            setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
            pack();
            setSize(getSize().width + 200 , getSize().height);
            setLocationRelativeTo(null);
        }
        catch(Exception f)
        {
            ExceptionMonitor.add(f);
        }
    }

    protected void refreshState()
    {
        try
        {
            statusLabel.setForeground(Color.red);
            okButton.setEnabled(false);

            if(!geometryWidget.hasValidInput())
            {
                statusLabel.setText(lookupStrings[7]);
            }
            else if(!firstFileSelector.isPathValid())
            {
                statusLabel.setText(lookupStrings[1]);
            }
            else if(!secondFileSelector.isPathValid())
            {
                statusLabel.setText(lookupStrings[11]);
            }
            else
            {
                statusLabel.setText(lookupStrings[4]);
                statusLabel.setForeground(Color.blue);
                okButton.setEnabled(true);
            }
        }
        catch(Exception f)
        {
            ExceptionMonitor.add(f);
        }
    }

    public void display()
    {
        try
        {
            refreshState();
            setVisible(true);
            requestFocus();
        }
        catch(Exception f)
        {
            ExceptionMonitor.add(f);
        }
    }

    @Override
    public void handleGenericObjectListener(Object source, Object userData)
    {
        try
        {
            refreshState();
        }
        catch(Exception f)
        {
            ExceptionMonitor.add(f);
        }
    }

    public void onItemChanged(ItemEvent itemEvent)
    {
        try
        {
            refreshState();
        }
        catch(Exception f)
        {
            ExceptionMonitor.add(f);
        }
    }

    protected void saveGeometry() throws Exception
    {
        try
        {
            selectedName = geometryWidget.getSelectedName();
            GeometryRunner geometry = new GeometryRunner(selectedName);

            geometry.getParameters().string_put(lookupStrings[9], Pecos.E);
            geometry.getParameters().string_put(lookupStrings[10], (new Date()).toString());

            geometry.setFileName(GeometryRole.PRIMARY, firstFileSelector.pathField.getText());
            geometry.setFileName(GeometryRole.SECONDARY, secondFileSelector.pathField.getText());

            geometry.getPart(GeometryRole.PRIMARY).readPrimary();
            geometry.getPart(GeometryRole.SECONDARY).readSecondary();

            geometry.compute();

            geometry.save();

        }
        catch(Exception f)
        {
            ExceptionMonitor.add(f);
            throw f;
        }
    }

    @Override
    public void actionPerformed(ActionEvent actionEvent)
    {
        try
        {
            refreshState();

            if(actionEvent.getSource() == okButton)
            {
                saveGeometry();
                confirmed = true;
                dispose();
                return;
            }

            if(actionEvent.getSource() == cancelButton)
            {
                confirmed = false;
                dispose();
                return;
            }
        }
        catch(Exception f)
        {
            ExceptionMonitor.add(f);
        }
    }

    protected class FileChooserPanel implements DocumentListener, ActionListener
    {
        protected GenericObjectListener listeners = new GenericObjectListener();

        public JTextField pathField = new JTextField();
        public JLabel label = new JLabel();
        public JButton browseButton = new JButton(lookupString);

        public boolean highlightMissing = true;
        protected Color errorColor = new Color(255, 200, 200);

        public GenericObjectListener getListeners()
        {
            return listeners;
        }

        public boolean isPathValid()
        {
            try
            {
                return Tools_FileSystem.exists_file(pathField.getText());
            }
            catch(Exception f)
            {
                ExceptionMonitor.add(f);
                return false;
            }
        }

        @Override
        public void actionPerformed(ActionEvent actionEvent)
        {
            try
            {
                // open file

                if(actionEvent.getSource() ==  browseButton)
                {
                    String path = Tools_Chooser.getFileName();
                    // save to file field

                    try
                    {
                        if (path != null)
                        {
                            pathField.setText(path);
                        }
                    }
                    catch
                            (Exception f)
                    {
                      throw f;
                    }
                }
            }
            catch(Exception f)
            {
                ExceptionMonitor.add(f);
            }

        }

        protected void updateHighlight()
        {
            try
            {
                if(!highlightMissing)
                {
                    pathField.setBackground(Color.white);
                }
                else if(!isPathValid())
                {
                    pathField.setBackground(errorColor);
                }
                else
                {
                    pathField.setBackground(Color.white);
                }

            }
            catch(Exception f)
            {
                ExceptionMonitor.add(f);
            }
        }

        @Override
        public void insertUpdate(DocumentEvent documentEvent)
        {
            try
            {
                updateHighlight();
                listeners.broadcast(this, null);
            }
            catch(Exception f)
            {
                ExceptionMonitor.add(f);
            }
        }

        @Override
        public void removeUpdate(DocumentEvent documentEvent)
        {
            try
            {
                updateHighlight();
                listeners.broadcast(this, null);
            }
            catch(Exception f)
            {
                ExceptionMonitor.add(f);
            }
        }

        @Override
        public void changedUpdate(DocumentEvent documentEvent)
        {
            try
            {
                updateHighlight();
                listeners.broadcast(this, null);
            }
            catch(Exception f)
            {
                ExceptionMonitor.add(f);
            }
        }

        private static final String lookupString;

        static
        {
            lookupString = decode("", 40, new int[] {83, 86, 92, 3, 111, 110, 58});
        }

        public FileChooserPanel(GridLayoutWidget grid, int row, String title, GenericObjectListener.Listener someListener)
        {
            try
            {
                label.setText(title);

                grid.addSimple(row, label, pathField, browseButton, 0, 10, 0);

                pathField.getDocument().addDocumentListener(this);
                browseButton.addActionListener(this);

                listeners.addListener(someListener);

                updateHighlight();
            }
            catch(Exception f)
            {
                ExceptionMonitor.add(f);
            }
        }



    }

    private static final String[] lookupStrings;

    // decode the lookup strings, stored as length-prefixed segments in two parts
    static
    {
        String[] strings = new String[14];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        char segmentLength = '\u0006';
        int key = 120;
        boolean secondPart = false;
        int position = -1;
        int[] masks = {101, 14, 34, 23, 61, 54, 4};
        while(true)
        {
            ++position;
            if (position + segmentLength > data.length()) { java.util.Arrays.fill(strings, count, strings.length, ""); break; }
            String segment = data.substring(position, position + segmentLength);
            strings[count++] = decode(segment, key, masks);
            position += segmentLength;
            if(position < dataLength)
            {
                segmentLength = data.charAt(position);
                continue;
            }
            if(secondPart)
            {
                break;
            }
            secondPart = true;
            data = "";
            dataLength = data.length();
            segmentLength = '\u0006';
            key = 78;
            position = -1;
        }
        lookupStrings = strings;
    }

    private static String decode(String segment, int key, int[] masks)
    {
        char[] chars = segment.toCharArray();
        for(int index=0; index<chars.length; ++index)
        {
            chars[index] = (char) (chars[index] ^ (key ^ masks[index % 7]));
        }
        return new String(chars).intern();
    }
}
