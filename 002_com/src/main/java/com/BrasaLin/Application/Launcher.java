/*
 * Starts the application and runs each project import route. startApplication sets up the
 * environment, loads the session, picks a look and feel, prepares the shared application data and
 * plugin list, then either follows the user's startup choice or hands control to an
 * ImportCallback. Most import routes collect settings through a dialog or wizard, put the
 * resulting import action in an ActionManager, run it with an ActionRunner, and then call
 * openProject, which opens the project, copies flagged data subdirectories and shows a
 * RefractionFrame. All these methods share the static string table, the SharedApplicationData and
 * PluginManager singletons, and Project.instance(), and the project is always opened only after
 * its import action has run.
 */
package com.BrasaLin.Application;

import com.SoldeBex.Application.AppFlags;
import com.SoldeBex.Application.Environment;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Plugins.PluginManager;
import com.SoldeBex.Seismic.ImportLimit;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Shared.ChangeLog_Flatirons;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_Strings;
import com.BrasaLin.Action.ActionManager;
import com.BrasaLin.Action.Import.EchosImportAction;
import com.BrasaLin.Action.Import.PluginImportAction;
import com.BrasaLin.Action.Import.Sei2DImportAction;
import com.BrasaLin.Action.Import.SegyImportAction;
import com.BrasaLin.Application.StartupChoice.StartupAction;
import com.BrasaLin.Echos.EchosNativeBridge;
import com.BrasaLin.Refraction.Project;
import com.BrasaLin.Windows.Action.ActionRunner;
import com.BrasaLin.Windows.Echos.EchosChecker;
import com.BrasaLin.Windows.Refraction.Import.BinaryPickImporter;
import com.BrasaLin.Windows.Refraction.Import.GliImporter;
import com.BrasaLin.Windows.Refraction.Import.MultipleFileImporter;
import com.BrasaLin.Windows.Refraction.Import.RefractionPluginOptionsPage;
import com.BrasaLin.Windows.Refraction.Import.RefractionPluginPage;
import com.BrasaLin.Windows.Refraction.Import.RefractionSegyImporter;
import com.BrasaLin.Windows.Refraction.Import.WizardEchos.EchosFilePage;
import com.BrasaLin.Windows.Refraction.Import.WizardEchos.EchosGeometryPage;
import com.BrasaLin.Windows.Refraction.Import.WizardEchos.EchosHeaderPage;
import com.BrasaLin.Windows.Refraction.Import.WizardEchos.EchosReceiverPage;
import com.BrasaLin.Windows.Refraction.Import.WizardEchos.EchosSourcePage;
import com.BrasaLin.Windows.Refraction.Import.WizardEchos.EchosWizardState;
import com.BrasaLin.Windows.Refraction.Import.WizardSegy.SegyBytePage;
import com.BrasaLin.Windows.Refraction.Import.WizardSegy.SegyFileNamePage;
import com.BrasaLin.Windows.Refraction.Import.WizardSegy.SegyHeaderPage;
import com.BrasaLin.Windows.Refraction.Import.WizardSegy.SegyLabelPage;
import com.BrasaLin.Windows.Refraction.Import.WizardSegy.SegyLinePage;
import com.BrasaLin.Windows.Refraction.Import.WizardSegy.SegyOffsetPage;
import com.BrasaLin.Windows.Refraction.Import.WizardSegy.SegyOptionsPage;
import com.BrasaLin.Windows.Refraction.Import.WizardSegy.SegyTracePage;
import com.BrasaLin.Windows.Refraction.Import.WizardSegy.SegyWizardState;
import com.BrasaLin.Windows.Refraction.RefractionStartup;
import com.BrasaLin.Windows.Refraction.RefractionFrame;
import com.BrasaLin.Windows.Synthetic.MainFrame;
import com.BrasaLin.Windows.Wizard.WizardDialog;
import com.BrasaLin.Windows.Wizard.WizardPanel.WizardStep;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.UIManager;

/**
 * Application start-up and project import entry points.
 */
public class Launcher {
    /**
     * Target string that getLaunchTarget and setLaunchTarget read and write; it starts out empty.
     */
    static String launchTarget = "";

    /**
     * Returns the same exception unchanged, so each inner catch rethrows the original, which ends
     * up in the method's outermost catch.
     */
    private static Exception wrapException(Exception cause) {
        return cause;
    }

    /**
     * Passed as the second argument of the RefractionFrame that openProject creates.
     */
    private static final boolean debugEnabled = false;

    /**
     * Text table that every method here reads by index; the static initializer fills it once, so
     * it is ready before any static method runs.
     */
    private static final String[] strings;

    // Decodes the string table: two encoded blobs of length-prefixed entries,
    // each character masked with the blob's key and a position-dependent value.
    static {
        // At most 96 entries are decoded; count is the next free slot.
        String[] decoded = new String[96];
        int count = 0;
        String blob = "";
        int blobLength = "".length();
        // The first entry's length is given directly; each later length is read from the blob
        // itself, as the character just after the previous entry.
        char entryLength = '\u0019';
        int position = -1;
        int key = 44;
        boolean secondBlob = false;
        while (true) {
            // Steps over the length character, or from -1 to 0 on the first pass, so the substring
            // starts at the entry's first character.
            position++;
            // When the remaining characters cannot hold a whole entry, decoding stops and every
            // unused slot is set to an empty string, so a lookup never returns null.
            if (position + entryLength > blob.length()) { java.util.Arrays.fill(decoded, count, decoded.length, ""); break; }
            char[] chars = blob.substring(position, position + entryLength).toCharArray();
            for (int index = 0; index < chars.length; index++) {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 74;
                        break;
                    case 1:
                        mask = 29;
                        break;
                    case 2:
                        mask = 50;
                        break;
                    case 3:
                        mask = 24;
                        break;
                    case 4:
                        mask = 12;
                        break;
                    case 5:
                        mask = 57;
                        break;
                    default:
                        mask = 41;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
            }
            // Interned, so identical entries share one String instance.
            decoded[count++] = new String(chars).intern();
            position += entryLength;
            // While characters remain, the one at the current position gives the next entry's
            // length, and the loop's increment then moves past it.
            if (position < blobLength) {
                entryLength = blob.charAt(position);
                continue;
            }
            // When the first blob runs out, the state is reset for the second blob, which has its
            // own key and starting length; running out of the second blob ends the loop.
            if (secondBlob) {
                break;
            }
            blob = "";
            blobLength = "".length();
            entryLength = '\f';
            position = -1;
            key = 48;
            secondBlob = true;
        }
        strings = decoded;
    }

    public static String getLaunchTarget() {
        return launchTarget;
    }

    public static void setLaunchTarget(String value) {
        launchTarget = value;
    }

    // the key under which the project dialog hands its choice to openProject
    public static String projectKey() {
        return strings[53];
    }

    // the columns of the multiple-file importer's table that openImportMultiple reads
    public static String packetNameColumn() {
        return strings[94];
    }

    /**
     * Must name the same table entry that openImportMultiple looks up for the file column, or the
     * lookup there will not find the column.
     */
    public static String packetFileColumn() {
        return strings[41];
    }

    /**
     * Start-up runs in a fixed order: environment, session, plugin notice, look and feel, shared
     * data, processor count, overrides, title, plugin list, then routing. Any exception, including
     * those rethrown through wrapException, reaches the outer catch, which prints it and returns
     * null. A frame comes back only from a startup-choice route; the callback path always returns
     * null.
     */
    public static JFrame startApplication(String title, String[] args, ImportCallback callback) {
        String[] launchArgs = StartupArguments.getArguments();
        try {
            try {
                // Environment.init must run first because the checks below read
                // Environment.options; containsValue looks among the option values, not the keys.
                Environment.init(args);
                if (Environment.options.containsValue(strings[63])) {
                    Environment.print();
                }
            } catch (Exception ex) {
                throw wrapException(ex);
            }

            try {
                if (Environment.options.containsValue(strings[54])) {
                    AppFlags.print();
                }
            } catch (Exception ex) {
                throw wrapException(ex);
            }

            // loaded records whether the session load succeeded; the check further down ends the
            // process with status 2 when it did not, before any window exists.
            boolean loaded = false;
            ProjectSession session = ProjectSession.current();
            session.prepare();
            loaded = session.load(strings[58], ChangeLog_Flatirons.singleton());

            try {
                // An override reported by the plugin manager only prints a notice to standard
                // error; start-up carries on either way.
                if (PluginManager.singleton().overrideOK()) {
                    System.err.println(strings[7]);
                }
            } catch (Exception ex) {
                throw wrapException(ex);
            }

            try {
                if (!loaded) {
                    System.exit(2);
                }
            } catch (Exception ex) {
                throw wrapException(ex);
            }

            try {
                // Prints each installed look-and-feel name and installs the one whose name equals
                // the table entry. A failure here is printed by the catch below, and start-up
                // continues with whatever look and feel is already in place.
                for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) {
                    try {
                        System.out.println(info.getName());
                        if (launchArgs == null) {
                            break;
                        }
                        if (strings[45].equals(info.getName())) {
                            try {
                                UIManager.setLookAndFeel(info.getClassName());
                                if (launchArgs != null) {
                                    break;
                                }
                            } catch (Exception ex) {
                                throw wrapException(ex);
                            }
                        }
                        if (launchArgs == null) {
                            break;
                        }
                    } catch (Exception ex) {
                        throw wrapException(ex);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // When a callback is given, the shared data is whatever the callback returns when
            // applied to its own target.
            SharedApplicationData data;
            if (callback == null) {
                data = SharedApplicationData.singleton();
                if (launchArgs == null) {
                    data = callback.apply(callback.getTarget());
                }
            } else {
                data = callback.apply(callback.getTarget());
            }

            data.homeDirectory();
            try {
                // An exception here is only printed, and the count keeps its earlier value; the
                // max below then holds it to at least one. For example, 8 processors give 8, and
                // an untouched 0 becomes 1.
                SharedApplicationData.processorCount = Runtime.getRuntime().availableProcessors();
                System.out.println(strings[82] + SharedApplicationData.processorCount);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            SharedApplicationData.processorCount = Math.max(SharedApplicationData.processorCount, 1);

            // A new, empty overrides map replaces any earlier one on the singleton; openProject
            // later reads the chosen project from it under projectKey.
            HashMap<String, String> overrides = new HashMap<String, String>();
            SharedApplicationData.singleton().overrides = overrides;

            // The version goes into the title through a format string from the table, and the
            // startup choice dialog and the callback receive the extended title.
            title = title + String.format(strings[92], Environment.version);
            PluginManager pluginManager = PluginManager.singleton();
            pluginManager.loadList();

            // Without a callback the startup dialog picks the route, and each route returns its
            // own frame, or null when the user cancels or the route fails. Cancel ends the process
            // with status 0. The Merge choice leads to the refraction SEG-Y importer.
            if (callback == null) {
                StartupChoice choice = new StartupChoice(title);
                try {
                    if (choice.action == StartupAction.Cancel) {
                        System.exit(0);
                    }
                } catch (Exception ex) {
                    throw wrapException(ex);
                }

                if (choice.action == StartupAction.ImportMultiple) {
                    return openImportMultiple(callback);
                }
                if (choice.action == StartupAction.OpenProject) {
                    return openProject(null, callback);
                }
                if (choice.action == StartupAction.Synthetic2D) {
                    return openSynthetic2D();
                }
                if (choice.action == StartupAction.Merge) {
                    return openRefractionSegyImport(callback);
                }
                if (choice.action == StartupAction.ImportMarine2D) {
                    return openMarine2DImport(callback);
                }
                if (choice.action == StartupAction.ImportSegyExp) {
                    return openSegyExpWizard(true, callback);
                }
                if (choice.action == StartupAction.ImportECHOS) {
                    return openEchosImport(callback);
                }
                if (choice.action == StartupAction.ImportGLI) {
                    return openGliImport(callback);
                }
                if (choice.action == StartupAction.ImportBinaryPickFiles) {
                    return openBinaryPickFiles(callback);
                }
                if (choice.action == StartupAction.ImportSei2D) {
                    return openSei2DImport(callback);
                }
                if (choice.action == StartupAction.ImportPlugin) {
                    return openPluginImport(callback);
                }
                try {
                    if (launchArgs != null) {
                        return null;
                    }
                } catch (Exception ex) {
                    throw wrapException(ex);
                }
            }

            // With a callback, control passes to its run method with the extended title and the
            // original arguments.
            try {
                callback.run(title, args);
            } catch (Exception ex) {
                throw wrapException(ex);
            }
            return null;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Prints a fixed sequence of bit-flag values to standard error. Trace: bits becomes 1, then 3;
     * bit 1 tests as 1 and bit 2 as 2. The first toggle clears bit 0, giving "2 0". The second
     * sets bit 0 again, giving "3 1" when start-up arguments exist; without them it clears the bit
     * straight away and prints "2 0".
     */
    protected static void dumpFlagDiagnostics() {
        String[] launchArgs = StartupArguments.getArguments();
        try {
            int bits = 0;
            bits = bits | 1;
            System.err.println(strings[35] + bits);
            bits = bits | 2;
            System.err.println(strings[55] + bits);
            int check = bits & 1;
            System.err.println(strings[27] + check);
            check = bits & 2;
            System.err.println(strings[95] + check);

            check = bits & 1;
            if (check == 0) {
                bits = bits | 1;
                if (launchArgs == null) {
                    bits = bits & ~1;
                }
            } else {
                bits = bits & ~1;
            }
            check = bits & 1;
            System.err.println(strings[6] + bits + " " + check);

            check = bits & 1;
            if (check == 0) {
                bits = bits | 1;
                if (launchArgs == null) {
                    bits = bits & ~1;
                }
            } else {
                bits = bits & ~1;
            }
            check = bits & 1;
            System.err.println(strings[30] + bits + " " + check);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The importer dialog supplies a whole action list; a null list means nothing is imported and
     * the method returns null without opening a project.
     */
    protected static JFrame openRefractionSegyImport(ImportCallback callback) {
        try {
            RefractionSegyImporter importer = new RefractionSegyImporter();
            ActionManager actions = importer.getActions();
            if (actions == null) {
                return null;
            }

            // The runner is created only for its effect and no reference is kept; the project at
            // the importer's path opens once this constructor returns.
            new ActionRunner(actions);
            return openProject(importer.getProjectPath(), callback);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Opens the synthetic 2D main window directly, with no import and no project. It is registered
     * as the application frame before it is shown.
     */
    protected static JFrame openSynthetic2D() {
        try {
            JFrame frame = new MainFrame();
            SharedApplicationData.singleton().setAppFrame(frame);
            frame.setVisible(true);
            return frame;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * The importer dialog leaves action null when there is nothing to import. Otherwise that
     * single action is wrapped in a one-entry manager and run before the imported project opens.
     */
    protected static JFrame openBinaryPickFiles(ImportCallback callback) {
        try {
            BinaryPickImporter importer = new BinaryPickImporter();
            if (importer.action == null) {
                return null;
            }

            ActionManager actions = new ActionManager();
            actions.add(importer.action);
            new ActionRunner(actions);

            // Drops the importer's reference to the finished action and requests a collection, so
            // memory held by the action can be reclaimed before the project loads.
            importer.action = null;
            System.gc();

            return openProject(importer.getProjectPath(), callback);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Same sequence as openBinaryPickFiles, but with the GLI importer dialog as the source of the
     * single action.
     */
    protected static JFrame openGliImport(ImportCallback callback) {
        try {
            GliImporter importer = new GliImporter();
            if (importer.action == null) {
                return null;
            }

            ActionManager actions = new ActionManager();
            actions.add(importer.action);
            new ActionRunner(actions);

            // The finished action is released and a collection is requested before the project
            // opens, as in openBinaryPickFiles.
            importer.action = null;
            System.gc();

            return openProject(importer.getProjectPath(), callback);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Imports one chosen file as a new Sei2D project and opens that project itself, without going
     * through openProject. It returns null when the chooser is cancelled or the file fails the
     * Segy check.
     */
    protected static JFrame openSei2DImport(ImportCallback callback) {
        String[] launchArgs = StartupArguments.getArguments();
        try {
            JFileChooser chooser = new JFileChooser();
            Tools_Chooser.prepareCurrentPath(chooser);
            chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
            int result = chooser.showOpenDialog(null);
            if (result != JFileChooser.APPROVE_OPTION) {
                return null;
            }
            // The chooser's directory is saved only after the user approves, so cancelling leaves
            // the remembered path as it was.
            Tools_Chooser.saveCurrentPath(chooser);

            // The bare file name builds the project name, and the absolute path is what gets
            // imported.
            String baseName = chooser.getSelectedFile().getName();
            String fullPath = chooser.getSelectedFile().getAbsolutePath();

            Segy segy = new Segy();
            segy.setFileName(fullPath);
            // The file is checked with Segy before any directory or action is created; a rejected
            // file only shows an error dialog.
            if (!segy.isFileOK()) {
                JOptionPane.showMessageDialog(null, strings[79], strings[83], JOptionPane.ERROR_MESSAGE);
                return null;
            }

            // The project name is a table prefix plus the cleaned base name, with a numeric suffix
            // appended. The first candidate uses one separator entry and any retry uses another.
            String projectName = strings[22] + Tools_Strings.removeCrap(baseName);
            int suffix = 1;
            String candidate = projectName + strings[88] + Integer.toString(suffix);
            // The project root and candidate are joined with no separator added, so the root
            // string must already end with one.
            String directory = SharedApplicationData.staticsProjectPath() + "" + candidate;
            // Each existing directory bumps the suffix. For example, if candidate 1 exists and
            // candidate 2 does not, the project is created under suffix 2.
            while (Tools_FileSystem.exists_path(directory)) {
                suffix++;
                candidate = projectName + strings[64] + Integer.toString(suffix);
                directory = SharedApplicationData.staticsProjectPath() + "" + candidate;
                if (launchArgs == null) {
                    break;
                }
            }

            ArrayList<String> files = new ArrayList<String>();
            files.add(fullPath);

            // The import action gets the project root, the unique project name, two fixed table
            // values and a one-file list, and byte swapping is off. Its dictionary is filled with
            // the default SEI2D entries.
            Sei2DImportAction action = new Sei2DImportAction();
            action.parameters.string_put(strings[12], SharedApplicationData.staticsProjectPath());
            action.parameters.string_put(strings[59], candidate);
            action.parameters.string_put(strings[24], strings[66]);
            action.parameters.string_put(strings[4], strings[91]);
            action.parameters.stringList_put(strings[13], files);
            action.swapBytes = false;
            action.firstLine = 22222.0F;
            action.dictionary = new Segy_Dictionary();
            action.dictionary.addDefaultEntries_SEI2D();

            ActionManager actions = new ActionManager();
            actions.add(action);
            new ActionRunner(actions);

            // Sei2D mode is switched on before the project opens, so it is already set when the
            // project and frame are created.
            SharedApplicationData.sei2DMode = true;
            Project.instance().open(candidate);

            // Passes false where openProject passes the dialog's restore choice, and no
            // subdirectory copy runs on this route.
            RefractionFrame frame = new RefractionFrame(false, false);
            try {
                // The callback sees the frame before it is registered and made visible.
                if (callback != null) {
                    callback.onFrame(frame);
                }
            } catch (Exception ex) {
                throw wrapException(ex);
            }

            SharedApplicationData.singleton().setAppFrame(frame);
            frame.setVisible(true);
            return frame;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Turns every row of the multiple-file importer's table into its own Sei2D import, runs them
     * all, then opens a project through openProject. A dialog that is not ready returns null.
     */
    protected static JFrame openImportMultiple(ImportCallback callback) {
        String[] launchArgs = StartupArguments.getArguments();
        try {
            MultipleFileImporter importDialog = new MultipleFileImporter();
            if (!importDialog.ready) {
                return null;
            }

            Table_Abstract packets = importDialog.getTable();
            // Columns are found by the names that packetNameColumn and packetFileColumn also
            // return, so the dialog's table must use those names.
            int nameColumn = packets.column_indexOfColumn(strings[94]);
            int fileColumn = packets.column_indexOfColumn(strings[41]);

            ActionManager actions = new ActionManager();
            // Each row supplies the project name and a single input file, so each row's action
            // creates a separate project.
            for (int row = 0; row < packets.row_count(); row++) {
                String sourceName = packets.getString(row, nameColumn);
                String fileName = packets.getString(row, fileColumn);

                ArrayList<String> files = new ArrayList<String>();
                files.add(fileName);

                Sei2DImportAction action = new Sei2DImportAction();
                action.parameters.string_put(strings[12], SharedApplicationData.staticsProjectPath());
                action.parameters.string_put(strings[59], sourceName);
                // The source, receiver, data file, swap and gain settings come from the dialog and
                // are the same for every row; only name and file differ.
                action.parameters.string_put(strings[24], importDialog.getSourcePage().getSelectedName());
                action.parameters.string_put(strings[4], importDialog.getReceiverPage().getSelectedName());
                action.parameters.string_put(strings[10], importDialog.getDataFileName());
                action.parameters.stringList_put(strings[13], files);

                action.swapBytes = importDialog.isSwapBytes();
                action.firstLine = importDialog.getGain();
                action.offsetMin = false;
                action.offsetMax = 100.0F;
                action.offsetStep = 100.0F;
                action.useFilter = false;
                action.fold = 1111.0F;
                action.foldStep = 1111.0F;
                actions.add(action);

                if (launchArgs == null) {
                    break;
                }
            }

            // All queued actions run together in one runner; an empty table queues none, and the
            // project dialog still follows.
            new ActionRunner(actions);
            // No project name is given, so openProject chooses one: from the startup dialog when
            // there is no callback, otherwise from the callback's path.
            return openProject(null, callback);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Builds the SEG-Y import wizard. Every page shares one SegyWizardState, which collects the
     * entries that are then copied onto a Sei2DImportAction. Returns null when the wizard is not
     * confirmed or anything fails, and otherwise opens the imported project.
     */
    protected static JFrame openSegyExpWizard(boolean synthetic, ImportCallback callback) {
        String[] launchArgs = StartupArguments.getArguments();
        try {
            SegyWizardState wizardState = new SegyWizardState();
            ArrayList<WizardStep> steps = new ArrayList<WizardStep>();

            // The labelled block lets the synthetic branch leave early with its four pages: name,
            // byte, header and trace.
            buildSteps:
            {
                if (synthetic) {
                    SegyHeaderPage headerPage = new SegyHeaderPage(wizardState);
                    SegyFileNamePage namePage = new SegyFileNamePage(wizardState);
                    SegyTracePage tracePage = new SegyTracePage(wizardState);
                    SegyBytePage bytePage = new SegyBytePage(wizardState);

                    steps.add(new WizardStep(namePage, strings[11], strings[90]));
                    steps.add(new WizardStep(bytePage, strings[43], strings[89]));
                    steps.add(new WizardStep(headerPage, strings[46], strings[40]));
                    steps.add(new WizardStep(tracePage, strings[56], strings[16]));
                    if (launchArgs != null) {
                        break buildSteps;
                    }
                }

                SegyHeaderPage headerPage = new SegyHeaderPage(wizardState);
                SegyFileNamePage namePage = new SegyFileNamePage(wizardState);
                SegyLinePage selectPage = new SegyLinePage(wizardState);
                SegyBytePage bytePage = new SegyBytePage(wizardState);
                SegyOffsetPage minPage = new SegyOffsetPage(strings[61], wizardState);
                SegyLabelPage maxPage = new SegyLabelPage(strings[71], wizardState);
                SegyOffsetPage stepPage = new SegyOffsetPage(strings[67], wizardState);
                SegyLabelPage fillPage = new SegyLabelPage(strings[39], wizardState);
                SegyLabelPage gainPage = new SegyLabelPage(strings[37], wizardState);
                SegyOptionsPage optionsPage = new SegyOptionsPage(wizardState);

                steps.add(new WizardStep(namePage, strings[11], strings[90]));
                steps.add(new WizardStep(bytePage, strings[43], strings[89]));
                steps.add(new WizardStep(headerPage, strings[46], strings[40]));
                steps.add(new WizardStep(selectPage, strings[56], strings[16]));
                steps.add(new WizardStep(optionsPage, strings[33], strings[48]));
                steps.add(new WizardStep(minPage, strings[73], strings[74]));
                steps.add(new WizardStep(maxPage, strings[17], strings[3]));
                steps.add(new WizardStep(stepPage, strings[20], strings[5]));
                steps.add(new WizardStep(fillPage, strings[77], strings[75]));
                steps.add(new WizardStep(gainPage, strings[49], strings[31]));
            }

            // The wizard dialog is 1000 by 800. Closing it without confirming returns null before
            // any action is built.
            WizardDialog wizard = new WizardDialog(steps, strings[81], 1000, 800);
            wizard.run();
            if (!wizard.confirmed) {
                return null;
            }

            // The file-name page is saved first, so its file name is up to date when the action
            // parameters read it.
            wizardState.fileNamePage.save();

            // Every setting is copied onto the action from the shared wizard state; the table keys
            // for root, name, data type, folder, file name and file list match those used by the
            // other Sei2D routes.
            Sei2DImportAction action = new Sei2DImportAction();
            action.parameters.string_put(strings[12], SharedApplicationData.staticsProjectPath());
            action.parameters.string_put(strings[59], wizardState.projectName);
            action.parameters.string_put(strings[24], wizardState.dataType);
            action.parameters.string_put(strings[4], wizardState.folder);
            action.parameters.string_put(strings[10], wizardState.fileNamePage.getFileName());
            action.parameters.stringList_put(strings[13], wizardState.fileNames);
            action.headerOffset = wizardState.headerOffset;
            action.byteOrder = wizardState.byteOrder;
            action.swapBytes = wizardState.swapBytes;
            action.firstLine = wizardState.firstLine;
            action.lastLine = wizardState.lastLine;
            action.firstTrace = wizardState.firstTrace;
            action.lastTrace = wizardState.lastTrace;
            action.traceStep = wizardState.traceStep;
            action.offsetMin = wizardState.offsetMin;
            action.offsetMax = wizardState.offsetMax;
            action.offsetStep = wizardState.offsetStep;
            action.useFilter = wizardState.useFilter;
            action.fold = wizardState.fold;
            action.foldStep = wizardState.foldStep;
            action.stackCount = wizardState.stackCount;
            action.stackMode = wizardState.stackMode;
            action.ampScale = wizardState.ampScale;
            action.ampLimit = wizardState.ampLimit;
            try {
                // Each range adds a file index, start trace and line span to the action. An
                // exception in addRange is rethrown and caught by the outer catch, so later ranges
                // are skipped without a message.
                for (SegyWizardState.SegyImportRange range : wizardState.ranges) {
                    try {
                        action.addRange(range.fileIndex, range.startTrace, range.startLine, range.endLine);
                        if (launchArgs != null) {
                            continue;
                        }
                        break;
                    } catch (Exception ex) {
                        throw wrapException(ex);
                    }
                }
            } catch (Exception ex) {
                // a failing range ends the range list
            }

            ActionManager actions = new ActionManager();
            actions.add(action);
            // This runner also receives the project name; the project is opened under that same
            // name right after.
            new ActionRunner(actions, wizardState.projectName);

            return openProject(wizardState.projectName, callback);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Three-page wizard (name, header, trace) for a marine 2D SEG-Y import. Returns null when it
     * is not confirmed.
     */
    protected static JFrame openMarine2DImport(ImportCallback callback) {
        try {
            SegyWizardState wizardState = new SegyWizardState();
            ArrayList<WizardStep> steps = new ArrayList<WizardStep>();

            SegyHeaderPage headerPage = new SegyHeaderPage(wizardState);
            SegyFileNamePage namePage = new SegyFileNamePage(wizardState);
            SegyTracePage tracePage = new SegyTracePage(wizardState);

            steps.add(new WizardStep(namePage, strings[11], strings[50]));
            steps.add(new WizardStep(headerPage, strings[85], strings[38]));
            steps.add(new WizardStep(tracePage, strings[76], strings[70]));

            WizardDialog wizard = new WizardDialog(steps, strings[72], 1000, 800);
            wizard.run();
            if (!wizard.confirmed) {
                return null;
            }

            wizardState.fileNamePage.save();

            // This action gets only the parameter strings and file list; none of the wizard's
            // numeric trace, offset or amplitude fields are copied to it.
            SegyImportAction action = new SegyImportAction();
            action.parameters.string_put(strings[12], SharedApplicationData.staticsProjectPath());
            action.parameters.string_put(strings[59], wizardState.projectName);
            action.parameters.string_put(strings[24], wizardState.dataType);
            action.parameters.string_put(strings[4], wizardState.folder);
            action.parameters.string_put(strings[10], wizardState.fileNamePage.getFileName());
            action.parameters.stringList_put(strings[13], wizardState.fileNames);

            ActionManager actions = new ActionManager();
            actions.add(action);
            new ActionRunner(actions);

            return openProject(wizardState.projectName, callback);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Runs the currently installed import plug-in through a four-page wizard and opens the
     * resulting project. Without a plug-in, an information dialog is shown and the method returns
     * null.
     */
    public static JFrame openPluginImport(ImportCallback callback) {
        try {
            PluginManager pluginManager = PluginManager.singleton();
            // The current plug-in is loaded before the check, so the null test reflects what
            // loadCurrentPlugin found.
            pluginManager.loadCurrentPlugin();
            if (pluginManager.currentPlugin() == null) {
                JOptionPane.showMessageDialog(null, "No import plug-in is installed.", strings[2], JOptionPane.INFORMATION_MESSAGE);
                return null;
            }

            SegyWizardState wizardState = new SegyWizardState();

            SegyFileNamePage namePage = new SegyFileNamePage(wizardState);
            RefractionPluginPage pluginPage = new RefractionPluginPage(wizardState, PluginManager.singleton().currentPlugin());
            SegyBytePage bytePage = new SegyBytePage(wizardState);
            RefractionPluginOptionsPage optionsPage = new RefractionPluginOptionsPage(wizardState);

            ArrayList<WizardStep> steps = new ArrayList<WizardStep>();
            // The plug-in's own file label is formatted into the header of its wizard page.
            String importLabel = PluginManager.singleton().currentPlugin().getImportFileLabel();
            String header = String.format(strings[23], importLabel);
            steps.add(new WizardStep(namePage, strings[11], strings[90]));
            steps.add(new WizardStep(bytePage, strings[68], strings[14]));
            steps.add(new WizardStep(pluginPage, header, strings[40]));
            steps.add(new WizardStep(optionsPage, strings[18], strings[36]));

            WizardDialog wizard = new WizardDialog(steps, strings[2], 1000, 800);
            wizard.run();
            if (!wizard.confirmed) {
                return null;
            }

            // The action is bound to the same current plug-in whose page the wizard showed, and it
            // receives the same numeric settings as the SEG-Y wizard route.
            PluginImportAction action = new PluginImportAction(PluginManager.singleton().currentPlugin());
            action.parameters.string_put(strings[12], SharedApplicationData.staticsProjectPath());
            action.parameters.string_put(strings[59], wizardState.projectName);
            action.parameters.string_put(strings[24], wizardState.dataType);
            action.parameters.string_put(strings[4], wizardState.folder);
            action.parameters.stringList_put(strings[13], wizardState.fileNames);
            action.headerOffset = wizardState.headerOffset;
            action.byteOrder = wizardState.byteOrder;
            action.swapBytes = wizardState.swapBytes;
            action.firstLine = wizardState.firstLine;
            action.lastLine = wizardState.lastLine;
            action.firstTrace = wizardState.firstTrace;
            action.lastTrace = wizardState.lastTrace;
            action.traceStep = wizardState.traceStep;
            action.offsetMin = wizardState.offsetMin;
            action.offsetMax = wizardState.offsetMax;
            action.offsetStep = wizardState.offsetStep;
            action.useFilter = wizardState.useFilter;
            action.fold = wizardState.fold;
            action.foldStep = wizardState.foldStep;
            action.stackCount = wizardState.stackCount;
            action.stackMode = wizardState.stackMode;
            action.ampScale = wizardState.ampScale;
            action.ampLimit = wizardState.ampLimit;

            ActionManager actions = new ActionManager();
            actions.add(action);
            new ActionRunner(actions);

            return openProject(wizardState.projectName, callback);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Opens a project and shows it in a RefractionFrame. The project comes from the name given, or
     * else from the startup dialog when there is no callback, or else from the callback's path.
     * Returns null on any failure.
     */
    public static JFrame openProject(String projectName, ImportCallback callback) {
        String[] launchArgs = StartupArguments.getArguments();
        try {
            boolean restoreLast = false;
            String projectPath = projectName;
            // Without a callback and without a name, the project startup dialog decides. An
            // invalid dialog result ends the process with status 0.
            if (callback == null) {
                if (projectPath == null) {
                    RefractionStartup dialog = new RefractionStartup(false, false);
                    try {
                        if (!dialog.valid) {
                            System.exit(0);
                        }
                    } catch (Exception ex) {
                        throw wrapException(ex);
                    }

                    // restoreLast is only ever set from the dialog; on every other path the frame
                    // starts with false.
                    restoreLast = dialog.restoreLast;
                    HashMap<String, String> overrides = SharedApplicationData.singleton().overrides;
                    // The dialog's choice is read from the overrides map that startApplication
                    // installed, under the key that projectKey returns.
                    projectPath = overrides.get(strings[53]);
                    try {
                        if (launchArgs == null && projectPath == null) {
                            projectPath = callback.getPath();
                        }
                    } catch (Exception ex) {
                        throw wrapException(ex);
                    }
                }
            } else if (projectPath == null) {
                projectPath = callback.getPath();
            }

            // The project must be open before copyProjectSubdirectories runs, because that method
            // reads both paths from Project.instance().
            Project.instance().open(projectPath);
            copyProjectSubdirectories();

            // The callback, if any, receives the frame before it is registered as the application
            // frame and shown.
            RefractionFrame frame = new RefractionFrame(restoreLast, debugEnabled);
            try {
                if (callback != null) {
                    callback.onFrame(frame);
                }
            } catch (Exception ex) {
                throw wrapException(ex);
            }

            SharedApplicationData.singleton().setAppFrame(frame);
            frame.setVisible(true);
            return frame;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Copies data subdirectories of the open project's data directory into a two-level
     * subdirectory of the project path. A subdirectory is copied only when its flag file exists.
     * Any exception stops the remaining copies and is printed.
     */
    public static void copyProjectSubdirectories() {
        String[] launchArgs = StartupArguments.getArguments();
        try {
            String sourceRoot = Project.instance().getDataDirectory();
            String destRoot = Project.instance().projectPath();
            // Each call makes sure the next level exists and returns its path, so destRoot ends up
            // two levels below the project path.
            destRoot = Tools_FileSystem.confirmSubDirectoryExists(destRoot, strings[93]);
            destRoot = Tools_FileSystem.confirmSubDirectoryExists(destRoot, strings[86]);

            ArrayList<String> dirsImported_sld = Tools_FileSystem.subdirectories(sourceRoot, false);
            for (String name : dirsImported_sld) {
                String subSource = sourceRoot + "" + name;
                // The flag file path is built by plain concatenation, so the source root and name
                // must already carry the separators.
                String flagFile = subSource + "" + strings[25];
                try {
                    if (launchArgs == null) {
                        return;
                    }
                    boolean exists = Tools_FileSystem.exists_file(flagFile);
                    if (!exists) {
                        continue;
                    }
                } catch (Exception ex) {
                    throw wrapException(ex);
                }

                // The size limit is checked on the flag file. For example, a 70,000,000-byte flag
                // file exceeds 65,000,000, so its size is printed and the subdirectory is skipped;
                // a 10,000,000-byte one is copied.
                File fn = new File(flagFile);
                long length = fn.length();
                try {
                    // very large data sets are not copied
                    if (length > 65000000) {
                        try {
                            System.out.println(strings[8] + length + strings[21]);
                            if (launchArgs != null) {
                                continue;
                            }
                        } catch (Exception ex) {
                            throw wrapException(ex);
                        }
                    }
                    // Only this subdirectory's name is passed, and it is copied from the source
                    // root to the same name under destRoot.
                    Tools_FileSystem.copySubdirectory(sourceRoot, destRoot, name);
                } catch (Exception ex) {
                    throw wrapException(ex);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Imports a project through the ECHOS wizard once the ECHOS check and the native library both
     * succeed. Failures are passed to ExceptionMonitor instead of being printed, and the method
     * returns null.
     */
    protected static JFrame openEchosImport(ImportCallback callback) {
        String[] launchArgs = StartupArguments.getArguments();
        try {
            // A failed check returns null at once, before the native library is touched.
            boolean ok = EchosChecker.check(strings[69]);
            if (!ok) {
                return null;
            }
            // When the native load fails, the bridge's error and state pick the dialog's title and
            // text, and no wizard is shown.
            ok = EchosNativeBridge.loadNative();
            if (!ok) {
                Exception err = EchosNativeBridge.getInitError();
                boolean loaded = EchosNativeBridge.isLoaded();
                boolean ready = EchosNativeBridge.isReady();
                // The title starts with a general entry, is replaced when the library is not
                // loaded, and is replaced again when it is not ready, so the not-ready title wins
                // when both states fail.
                String title = strings[0];
                if (!loaded) {
                    title = strings[62];
                }
                if (!ready) {
                    title = strings[78];
                }
                // The dialog text is the stored error's message, and it is empty when the bridge
                // kept no error.
                String body = "";
                if (err != null) {
                    body = err.getMessage();
                }
                JOptionPane.showMessageDialog(null, body, title, JOptionPane.ERROR_MESSAGE);
                return null;
            }

            EchosWizardState wizardState = new EchosWizardState();
            ArrayList<WizardStep> steps = new ArrayList<WizardStep>();

            EchosFilePage namePage = new EchosFilePage(wizardState);
            EchosGeometryPage geometryPage = new EchosGeometryPage(wizardState);
            EchosHeaderPage headerPage = new EchosHeaderPage(wizardState);
            EchosSourcePage sourcePage = new EchosSourcePage(wizardState);
            EchosReceiverPage receiverPage = new EchosReceiverPage(wizardState);

            steps.add(new WizardStep(namePage, strings[19], strings[34]));
            steps.add(new WizardStep(geometryPage, strings[80], strings[26]));
            steps.add(new WizardStep(headerPage, strings[57], strings[11]));
            steps.add(new WizardStep(sourcePage, strings[28], strings[47]));
            steps.add(new WizardStep(receiverPage, strings[29], strings[84]));

            WizardDialog wizard = new WizardDialog(steps, strings[87], 1000, 800);
            wizard.run();
            if (!wizard.confirmed) {
                return null;
            }

            // The header page commits its entries before the action reads the header name from it.
            wizardState.headerPage.commit();

            // -1 marks that no file page exists; that value then goes both to the constructor and
            // into the parameters.
            int fileIndex = -1;
            if (wizardState.filePage != null) {
                fileIndex = wizardState.filePage.getFileIndex();
            }

            // Source name, source kind and file index go to the constructor and are also stored
            // again as parameters below.
            EchosImportAction action = new EchosImportAction(
                wizardState.sourceName,
                wizardState.sourceKind,
                fileIndex
            );
            String projectRoot = SharedApplicationData.staticsProjectPath();
            // This route uses its own set of parameter keys, and several differ from the table
            // keys the SEG-Y routes use for data type, folder and file list.
            action.parameters.string_put(strings[52], strings[44]);
            action.parameters.string_put(strings[60], wizardState.sourceName);
            action.parameters.string_put(strings[9], wizardState.sourceKind);
            action.parameters.int_put(strings[42], fileIndex);
            action.parameters.string_put(strings[51], projectRoot);
            action.parameters.string_put(strings[59], wizardState.projectName);
            action.parameters.string_put(strings[1], wizardState.dataType);
            action.parameters.string_put(strings[65], wizardState.folder);
            action.parameters.string_put(strings[32], wizardState.headerPage.getHeaderName());
            action.parameters.stringList_put(strings[15], wizardState.fileNames);
            action.headerOffset = wizardState.headerOffset;
            action.byteOrder = wizardState.byteOrder;
            action.swapBytes = wizardState.swapBytes;
            action.firstLine = wizardState.firstLine;
            action.lastLine = wizardState.lastLine;
            action.firstTrace = wizardState.firstTrace;
            action.lastTrace = wizardState.lastTrace;
            action.traceStep = wizardState.traceStep;
            action.offsetMin = wizardState.offsetMin;
            action.offsetMax = wizardState.offsetMax;
            action.offsetStep = wizardState.offsetStep;
            action.useFilter = wizardState.useFilter;
            action.fold = wizardState.fold;
            action.foldStep = wizardState.foldStep;
            action.stackCount = wizardState.stackCount;
            action.stackMode = wizardState.stackMode;
            action.ampScale = wizardState.ampScale;
            action.ampLimit = wizardState.ampLimit;
            try {
                // Each wizard range is copied into a new ImportLimit with low, high, step and line
                // bounds. An exception is rethrown to the outer catch, so the remaining limits are
                // skipped without a message.
                for (SegyWizardState.SegyImportRange range : wizardState.ranges) {
                    ImportLimit limit = new ImportLimit();
                    try {
                        limit.lowLimit = range.lowLimit;
                        limit.highLimit = range.highLimit;
                        limit.startLine = range.startLine;
                        limit.endLine = range.endLine;
                        limit.stepLimit = range.stepLimit;
                        action.addLimit(limit);
                        if (launchArgs != null) {
                            continue;
                        }
                        break;
                    } catch (Exception ex) {
                        throw wrapException(ex);
                    }
                }
            } catch (Exception ex) {
                // a failing limit ends the limit list
            }

            ActionManager actions = new ActionManager();
            actions.add(action);
            // The runner receives the project name, which is then opened through openProject.
            new ActionRunner(actions, wizardState.projectName);

            return openProject(wizardState.projectName, callback);
        } catch (Exception err) {
            ExceptionMonitor.add(err);
            return null;
        }
    }
}
