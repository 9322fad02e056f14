package com.BrasaLin.Windows.Refraction.Database;

import com.SoldeBex.Data.History;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.JDBC.JdbcHelper;
import com.BrasaLin.Refraction.RefractionSession;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;

public class ProjectCopyDialog extends JDialog implements java.awt.event.ActionListener, GenericObjectListener.Listener {

    protected RefractionSession project;
    protected JButton cancelButton = new JButton(STRINGS[16]);
    protected JList subdirectoryList = new JList();
    protected JLabel currentLabel = new JLabel();
    protected JButton copyButton;
    protected JButton selectButton;

    protected ArrayList<String> subdirectories;

    public ProjectCopyDialog() {
        try {
            project = RefractionSession.getInstance();
            getContentPane().setLayout(new BorderLayout());

            LinearLayoutWidget mainPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
            JLabel label = new JLabel(STRINGS[0]);
            mainPanel.addComponent(label, 0);

            project = RefractionSession.getInstance();
            currentLabel.setText(STRINGS[17] + project.getProjectName());
            currentLabel.setForeground(Color.BLUE);
            Tools_FontChanger.changeSizeOfFont(currentLabel, 1);
            currentLabel.setBorder(BorderFactory.createRaisedBevelBorder());
            mainPanel.addComponent(currentLabel, 0);
            mainPanel.addComponent(new JScrollPane(subdirectoryList), 10);

            copyButton = mainPanel.createButton(STRINGS[3], this, 0);
            selectButton = mainPanel.createButton(STRINGS[7], this, 0);
            loadSubdirectories();

            LinearLayoutWidget buttonPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
            buttonPanel.addStretch(10);
            buttonPanel.addComponent(cancelButton, 0);
            buttonPanel.addStretch(10);
            cancelButton.addActionListener(this);

            getContentPane().add(mainPanel, STRINGS[13]);
            getContentPane().add(buttonPanel, STRINGS[6]);
            setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
            setDefaultCloseOperation(javax.swing.JDialog.DISPOSE_ON_CLOSE);
            pack();
            setTitle(STRINGS[2]);
            setLocationRelativeTo(null);
            setVisible(true);
            requestFocus();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    protected void loadSubdirectories() {
        try {
            String path = project.getProjectsDirectory();

            subdirectories = Tools_FileSystem.subdirectories(path, false);
            subdirectoryList.setListData(subdirectories.toArray());


        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    public void handleGenericObjectListener(Object source, Object value) {

    }

    protected void createCopy() {
        try {
            JOptionPane.showMessageDialog(null,
                            STRINGS[1],
                            "",
                            JOptionPane.INFORMATION_MESSAGE);

            String text = JOptionPane.showInputDialog(null,
                    STRINGS[11],
                    STRINGS[9],
                    JOptionPane.PLAIN_MESSAGE);

            if (text == null) {
                return;
            }

            if (text.length() < 1) {
                return;
            }

            String projectName = text;
            String path = project.getProjectsDirectory();
            String copyPath = Tools_FileSystem.confirmSubDirectoryExists(path, projectName);

            if (copyPath == null) {
                JOptionPane.showMessageDialog(null,
                                STRINGS[4],
                                STRINGS[8],
                                JOptionPane.ERROR_MESSAGE);
                return;

            }

            String sourcePath = project.getProjectPath();
            String oldName = project.getProjectName();

            String databasePath = copyPath + "" + STRINGS[12];
            DatabaseConnection database = JdbcHelper.openDefaultDatabase(false, databasePath);

            database.createTable(project.shotTable());
            database.writeTable(project.shotTable(), 0);
            database.createTable(project.receiverTable());
            database.writeTable(project.receiverTable(), 0);

            database = null;
            System.gc();

            project.closeProject();
            Tools_FileSystem.copySubdirectory(sourcePath, copyPath, STRINGS[10]);
            project.selectProject(projectName);

            //----- Log history of this action.-----//

            History history = RefractionSession.getSession().getHistory();
            history.addWithTime(STRINGS[15]);
            history.add(STRINGS[14] + oldName);
            history.add(STRINGS[5] + projectName);
            history.save();

            dispose();

        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void actionPerformed(java.awt.event.ActionEvent event) {
        try {
            if (event.getSource() == selectButton) {

                int selectedIndex = subdirectoryList.getSelectedIndex();
                if (selectedIndex < 0) {
                    return;
                }
                String projectName = subdirectories.get(selectedIndex);

                //----- Ignore if the selected name is the current project name. -----//

                if (projectName.equalsIgnoreCase(project.getProjectName())) {
                    return;
                }

                //----- Select new project name. -----//

                project.selectProject(projectName);
                dispose();
                return;
            } else if (event.getSource() == copyButton) {
                createCopy();
                return;

            } else if (event.getSource() == cancelButton) {
                dispose();
                return;
            }

        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    private static final String[] STRINGS;

    // Decodes the string table in two passes with different seeds.
    static {
        String[] decoded = new String[18];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char chunkLength = '7';
        int position = -1;
        outer:
        while (true) {
            int seed = 126;
            position++;
            if (position + chunkLength > data.length()) { java.util.Arrays.fill(decoded, count, decoded.length, ""); STRINGS = decoded; break; }
            String chunk = data.substring(position, position + chunkLength);
            int stage = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                for (int i = 0; i < chars.length; i++) {
                    int key;
                    switch (i % 7) {
                        case 0:
                            key = 42;
                            break;
                        case 1:
                            key = 14;
                            break;
                        case 2:
                            key = 8;
                            break;
                        case 3:
                            key = 10;
                            break;
                        case 4:
                            key = 111;
                            break;
                        case 5:
                            key = 76;
                            break;
                        default:
                            key = 123;
                            break;
                    }
                    chars[i] = (char) (chars[i] ^ (seed ^ key));
                }
                String value = new String(chars).intern();
                if (stage == 0) {
                    decoded[count++] = value;
                    if ((position += chunkLength) < dataLength) {
                        chunkLength = data.charAt(position);
                    } else {
                        STRINGS = decoded;
                        break outer;
                    }
                } else {
                    decoded[count++] = value;
                    if ((position += chunkLength) < dataLength) {
                        chunkLength = data.charAt(position);
                        continue outer;
                    }
                    data = "";
                    dataLength = "".length();
                    chunkLength = '\u0006';
                    position = -1;
                }
                seed = 57;
                position++;
                chunk = data.substring(position, position + chunkLength);
                stage = 0;
            }
        }
    }
}
