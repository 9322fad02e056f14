/*
 * Builds one window menu on a supplied menu bar and acts on its clicks. The items created depend
 * on the layout value read once from SharedApplicationData at construction: values x, y and z each
 * get their own close and layout-switch entries, and every layout gets the open entry, the
 * remember-layout checkbox and three mode entries. The menu object is its own listener, and
 * actionPerformed tells items apart by comparing the event source with these fields. Layout and
 * mode choices are written to user Preferences; close and open requests go to the shared
 * IComponentManager.
 */
package com.BrasaLin.Windows.ApplicationFrames;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Windows.Shared.IComponentManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.prefs.Preferences;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

/**
 * Builds the Application Window/Panel Menu.
 * Handles all user interactions with the menu.
 */
public class WindowMenu implements ActionListener {



    /**
     * Items not built for the current layout stay null, so source comparisons against them in
     * actionPerformed simply fail.
     */
    protected JMenu menu;
    protected JMenuItem verticalLayoutItem;
    protected JMenuItem horizontalLayoutItem;
    protected JCheckBoxMenuItem rememberLayoutItem;
    protected JMenuItem autoModeItem;
    protected JMenuItem lockModeItem;
    protected JMenuItem floatModeItem;
    protected JMenuItem closeSelectedItem;
    protected JMenuItem closeAllItem;
    protected JMenuItem closeLeftItem;
    protected JMenuItem closeRightItem;
    protected JMenuItem closeAllLeftItem;
    protected JMenuItem closeAllRightItem;
    protected JMenuItem openItem;



    private static final String[] labels;

//  Decodes the labels from two blocks of length-prefixed, XOR-encoded segments.
    static {
        // Holds 27 slots; any slot that no segment reaches is filled with an empty string, so
        // every index used below is non-null.
        String[] tLabels = new String[27];
        int tCount = 0;
        String tData = "";
        int tKey = 84;
        boolean tLastBlock = false;
        char tSize = '\u0010';
        int tPos = -1;
        while (true) {
            tPos++;
            // Stops when the rest of the data is shorter than the next segment length.
            if (tPos + tSize > tData.length()) { java.util.Arrays.fill(tLabels, tCount, tLabels.length, ""); break; }
            char[] tChars = tData.substring(tPos, tPos + tSize).toCharArray();
            for (int tIndex = 0; tIndex < tChars.length; tIndex++) {
                int tMask;
                switch (tIndex % 7) {
                    case 0: tMask = 71; break;
                    case 1: tMask = 85; break;
                    case 2: tMask = 96; break;
                    case 3: tMask = 95; break;
                    case 4: tMask = 5; break;
                    case 5: tMask = 102; break;
                    default: tMask = 85; break;
                }
                // The mask cycles every seven characters and is XORed with the block key; for
                // example, character 9 uses 9 % 7 = 2, so mask 96, combined with key 84.
                tChars[tIndex] = (char) (tChars[tIndex] ^ (tKey ^ tMask));
            }
            tLabels[tCount++] = new String(tChars).intern();
            tPos += tSize;
            // The character right after a segment gives the length of the next one.
            if (tPos < tData.length()) {
                tSize = tData.charAt(tPos);
                continue;
            }
            if (tLastBlock)
                break;
            // After the first block runs out, decoding moves on once to a second block with its
            // own key and first segment length.
            tData = "";
            tKey = 14;
            tSize = '\u0017';
            tPos = -1;
            tLastBlock = true;
        }
        labels = tLabels;
    }


    /**
     * Creates a Window Menu using the specified Menu Bar.
     */
    public WindowMenu(JMenuBar pMenuBar) {
        WindowLayoutSource.getSessions();

        // Created before the try, so this field is set even if later steps throw.
        menu = new JMenu(labels[13]);
        rememberLayoutItem = new JCheckBoxMenuItem(labels[22]);
        try {



            int tWindowLayout = SharedApplicationData.singleton().windowLayout();



            pMenuBar.add(menu);
            // Layout x gets close-selected and close-all items; layout z gets left/right close
            // items instead.
            if (tWindowLayout == SharedApplicationData.x) {
                closeSelectedItem = createItem(menu, labels[16]);
                closeAllItem = createItem(menu, labels[21]);
                menu.addSeparator();
            }
            if (tWindowLayout == SharedApplicationData.z) {
                closeLeftItem = createItem(menu, labels[5]);
                closeRightItem = createItem(menu, labels[6]);
                closeAllLeftItem = createItem(menu, labels[24]);
                closeAllRightItem = createItem(menu, labels[25]);
            }
            openItem = createItem(menu, labels[19]);
            menu.addSeparator();
            // x offers only the vertical entry, y offers both, z offers only the horizontal entry.
            if (tWindowLayout == SharedApplicationData.x) {
                verticalLayoutItem = createItem(menu, labels[14]);
            }
            if (tWindowLayout == SharedApplicationData.y) {
                horizontalLayoutItem = createItem(menu, labels[26]);
                verticalLayoutItem = createItem(menu, labels[20]);
            }
            if (tWindowLayout == SharedApplicationData.z) {
                horizontalLayoutItem = createItem(menu, labels[7]);
            }

            // Nested so that a preferences failure loses only the checkbox, not the mode items
            // that follow.
            try {
                Preferences tPreferences = Preferences.userRoot();
                boolean tLayoutMemory = tPreferences.getBoolean(labels[3], true);
                menu.addSeparator();
                rememberLayoutItem.addActionListener(this);
                menu.add(rememberLayoutItem);
                // A missing key reads as true, so the box starts checked.
                rememberLayoutItem.setState(tLayoutMemory);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            menu.addSeparator();
            autoModeItem = createItem(menu, labels[17]);
            lockModeItem = createItem(menu, labels[2]);
            floatModeItem = createItem(menu, labels[9]);
            // Only the entry matching the current p value (0, -1 or -2) gets its alternate text.
            if (SharedApplicationData.singleton().p == 0)
                autoModeItem.setText(labels[12]);
            if (SharedApplicationData.singleton().p == -1)
                lockModeItem.setText(labels[0]);
            if (SharedApplicationData.singleton().p == -2)
                floatModeItem.setText(labels[10]);
            autoModeItem.setSelected(SharedApplicationData.singleton().p == 0);
            lockModeItem.setSelected(SharedApplicationData.singleton().p == -1);
            floatModeItem.setSelected(SharedApplicationData.singleton().p == -2);

        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }



    /**
     * Returns null if building fails, after reporting the error; callers store that null.
     */
    protected JMenuItem createItem(JMenu pMenu, String pTitle) {
        try {
            JMenuItem tMenuItem = new JMenuItem(pTitle);
            pMenu.add(tMenuItem);
            tMenuItem.addActionListener(this);
            return(tMenuItem);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
        return(null);
    }



    public void actionPerformed(ActionEvent pEvent) {
        try {



            // Handled first and returns early, so a checkbox click writes no layout or mode
            // preference.
            if (pEvent.getSource() == rememberLayoutItem) {
                Preferences tPreferences = Preferences.userRoot();
                boolean tLayoutMemory = tPreferences.getBoolean(labels[1], true);
                // Flips the stored value; with no stored key the default true makes the first
                // click store false.
                tPreferences.putBoolean(labels[1], !tLayoutMemory);
                tPreferences.sync();
                rememberLayoutItem.setState(!tLayoutMemory);
                return;
            }



            IComponentManager tComponentManager = SharedApplicationData.singleton().getComponentManager();
            Preferences tPreferences = Preferences.userRoot();



            // Only stores the choice; this menu is not rebuilt here.
            if (pEvent.getSource() == horizontalLayoutItem)
                tPreferences.putInt(labels[23], SharedApplicationData.x);
            if (pEvent.getSource() == verticalLayoutItem)
                tPreferences.putInt(labels[8], SharedApplicationData.z);
            if (pEvent.getSource() == autoModeItem)
                tPreferences.putInt(labels[11], 0);
            if (pEvent.getSource() == lockModeItem)
                tPreferences.putInt(labels[15], -1);
            if (pEvent.getSource() == floatModeItem)
                tPreferences.putInt(labels[15], -2);
            // Runs for every non-checkbox click, including close and open items, before the
            // manager call.
            tPreferences.sync();
            tPreferences.flush();
            // Each close item forwards to the matching component manager call; at most one source
            // matches.
            if (pEvent.getSource() == closeSelectedItem)
                tComponentManager.closeSelectedComponent();
            if (pEvent.getSource() == closeAllItem)
                tComponentManager.closeAllComponents();
            if (pEvent.getSource() == closeLeftItem)
                tComponentManager.closeLeftSelectedComponent();
            if (pEvent.getSource() == closeRightItem)
                tComponentManager.closeRightSelectedComponent();
            if (pEvent.getSource() == closeAllLeftItem)
                tComponentManager.closeAllLeftComponents();
            if (pEvent.getSource() == closeAllRightItem)
                tComponentManager.closeAllRightComponents();



            // Asks the manager to show the AboutTabs component, named by its class name.
            if (pEvent.getSource() == openItem)
                tComponentManager.showComponent(AboutTabs.class.getName(), labels[4], labels[18], false);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }



}
