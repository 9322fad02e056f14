/*
 * Builds the main application window: a SimulationPanel placed in a BorderLayout content pane
 * beneath a menu bar handed to MainMenu, sized 1100 by 950 and centered on screen. Closing the
 * window exits the application, and the constructor does not make the frame visible.
 */
package com.BrasaLin.Windows.Synthetic;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.BorderLayout;
import java.awt.Container;

import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.WindowConstants;

public class MainFrame extends JFrame
{
    /**
     * Two-slot display text table, read by the constructor for the window title and for the
     * panel's layout constraint.
     */
    private static final String[] labels;

    // Decodes the packed label table
    static
    {
        String[] decoded = new String[2];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        // Starting chunk length; unlike the dialog's table there is only one segment, so the loop
        // ends once the packed text runs out.
        char chunkLength = '%';
        int pos = -1;
        while (true)
        {
            pos++;
            // Slots left unfilled become empty strings, so lookups never yield null.
            if (pos + chunkLength > packed.length()) { java.util.Arrays.fill(decoded, count, decoded.length, ""); break; }
            char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
            for (int idx = 0; idx < chars.length; idx++)
            {
                int key;
                switch (idx % 7)
                {
                    case 0:
                        key = 29;
                        break;
                    case 1:
                        key = 99;
                        break;
                    case 2:
                        key = 1;
                        break;
                    case 3:
                        key = 2;
                        break;
                    case 4:
                        key = 109;
                        break;
                    case 5:
                        key = 60;
                        break;
                    default:
                        key = 57;
                        break;
                }
                // Same seven-step cycling XOR as the dialog's table, but with its own key values.
                chars[idx] = (char) (chars[idx] ^ (112 ^ key));
            }
            decoded[count++] = new String(chars).intern();
            if ((pos += chunkLength) < packedLength)
            {
                chunkLength = packed.charAt(pos);
                continue;
            }
            break;
        }
        labels = decoded;
    }

    protected SimulationPanel panel;



    public MainFrame() {
        try
        {
            panel = new SimulationPanel();
            JMenuBar menuBar = new JMenuBar();
            // The MainMenu object itself is not kept; only the bar it was given is installed on
            // the frame.
            new MainMenu(menuBar);
            setJMenuBar(menuBar);
            getContentPane().setLayout(new BorderLayout());

            Container contentPane = getContentPane();
            contentPane.add(panel,labels[1]);

            this.setSize(1100, 950);
            // Centering comes after sizing so that it uses the final 1100 by 950 dimensions.
            this.setLocationRelativeTo(null);
            this.setTitle(labels[0]);
            this.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
        }
        catch (Exception e)
        {
            // A failure while building is logged, and the frame is left as far as construction
            // got.
            ExceptionMonitor.add(e);
        }
    }
}
