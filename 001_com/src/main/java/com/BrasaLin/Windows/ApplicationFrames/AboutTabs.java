package com.BrasaLin.Windows.ApplicationFrames;

import com.SoldeBex.Shared.ChangeLog_Flatirons;
import com.BrasaLin.Windows.Shared.FirstTabPanel;
import com.BrasaLin.Windows.Shared.SecondTabPanel;
import com.BrasaLin.Windows.Shared.ThirdTabPanel;

import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

public class AboutTabs extends JTabbedPane implements ApplicationFrame2 {



//  Private Class Attributes.
    private static final String[] labels;

//  Decodes the labels from two blocks of length-prefixed, XOR-encoded segments.
    static {
        String[] tLabels = new String[7];
        int tCount = 0;
        String tData = "";
        int tKey = 27;
        boolean tLastBlock = false;
        char tSize = '\u0006';
        int tPos = -1;
        while (true) {
            tPos++;
            if (tPos + tSize > tData.length()) { java.util.Arrays.fill(tLabels, tCount, tLabels.length, ""); break; }
            char[] tChars = tData.substring(tPos, tPos + tSize).toCharArray();
            for (int tIndex = 0; tIndex < tChars.length; tIndex++) {
                int tMask;
                switch (tIndex % 7) {
                    case 0: tMask = 13; break;
                    case 1: tMask = 101; break;
                    case 2: tMask = 2; break;
                    case 3: tMask = 114; break;
                    case 4: tMask = 104; break;
                    case 5: tMask = 100; break;
                    default: tMask = 120; break;
                }
                tChars[tIndex] = (char) (tChars[tIndex] ^ (tKey ^ tMask));
            }
            tLabels[tCount++] = new String(tChars).intern();
            tPos += tSize;
            if (tPos < tData.length()) {
                tSize = tData.charAt(tPos);
                continue;
            }
            if (tLastBlock)
                break;
            tData = "";
            tKey = 124;
            tSize = ',';
            tPos = -1;
            tLastBlock = true;
        }
        labels = tLabels;
    }



    @Override
    public String getTitle() { return(labels[5]); }
    @Override
    public String getSubtitle() { return(labels[3]); }
    @Override
    public String getHelpText() { return(labels[0]); }
    @Override
    public boolean isDetachable() { return(true); }



    public AboutTabs() {
        try {
            addTab(labels[2], new FirstTabPanel());
            addTab(labels[1], new SecondTabPanel());
            addTab(labels[6], new ThirdTabPanel());
            JList<String> tList = new JList<>();
            tList.setModel(ChangeLog_Flatirons.singleton().getListModel());
            JScrollPane tScrollPane = new JScrollPane();
            tScrollPane.getViewport().setView(tList);
            addTab(labels[4], tScrollPane);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



}
