package com.BrasaLin.Echos;

import com.SoldeBex.Shared.SharedApplicationData;
import com.BrasaLin.Windows.Echos.EchosChecker;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

/**
 * Bridges the Echos JNI layer. Loads the native library and exposes the Xt* handles and helpers.
 */
public class EchosNativeBridge {
    /** The Xt environment handle, created once the native library has been loaded. */
    public static XtParadigmEnvironment environment;
    /** Exception captured when loadNative() fails; returned by getInitError(). */
    static Exception initError;
    /** Link error captured when loading the native library fails; returned by getLinkError(). */
    static UnsatisfiedLinkError linkError;
    /** Echos user name, set by the constructor or by loadNative(). */
    static String userName;
    /** True once {@link System#load(String)} has been called on the native library. */
    static boolean libraryLoaded;
    /** Readiness flag reported by isReady(). */
    static boolean libraryReady;

    /** Encoded string table, decoded in the static initializer. */
    private static final String[] messages;

    public static UnsatisfiedLinkError getLinkError() {
        return linkError;
    }

    public static boolean isLoaded() {
        return libraryLoaded;
    }

    public static boolean isReady() {
        return libraryReady;
    }

    public static String getUserName() {
        return userName;
    }

    public static XtStudyInfoList getStudyInfo() {
        return environment == null ? null : environment.getStudyInfoList();
    }

    /**
     * Validates the study, opens it as an XtParadigmSurvey and reads its line entries.
     *
     * @param folder directory holding the study files
     * @param name   study name without extension
     * @param mode   open mode as defined by the Echos SDK
     * @return the open XtParadigmSurvey
     * @throws Exception if the survey can't be opened
     */
    public static XtParadigmSurvey openSurvey(String folder, String name, int mode) throws Exception {
        boolean debug = EchosInterfaceJNI.isQuickMode(); // when set, the survey is returned without reading its lines
        String studyPath = folder + "" + name;
        SurveyValidator.validate(folder, name);
        XtParadigmSurvey file = new XtParadigmSurvey(studyPath, mode);
        boolean opened = file.isOpen();
        String errMsg = file.getErrorMessage();
        if (!opened) {
            throw new Exception(messages[17] + folder + " " + name + messages[22] + errMsg);
        }
        if (!opened) {
            System.out.println(messages[17] + folder + " " + name);
        }
        int lineCount = file.getLineCount();
        for (int L = 0; L < lineCount; L++) {
            if (debug) break;
            XtLineInfo line = file.getLine(L);
            String lname = line.getName();
            long ltype = line.getKey();
        }
        return file;
    }

    /**
     * Loads every line entry from a survey into a Java List.
     *
     * @param folder directory holding the study files
     * @param name   study name without extension
     * @param mode   open mode as defined by the Echos SDK
     * @return list of XtLineInfo entries, or null if the environment isn't ready
     * @throws Exception if the survey can't be opened
     */
    public static List<XtLineInfo> loadLines(String folder, String name, int mode) throws Exception {
        boolean dbg = EchosInterfaceJNI.isQuickMode();
        if (environment == null) return null;
        String path = folder + "" + name;
        SurveyValidator.validate(folder, name);
        XtParadigmSurvey file = new XtParadigmSurvey(path, mode);
        boolean opened = file.isOpen();
        String errMsg = file.getErrorMessage();
        if (!opened) {
            throw new Exception(messages[3] + folder + " " + name + messages[26] + errMsg);
        }
        List<XtLineInfo> lines = new ArrayList<XtLineInfo>();
        int lc = file.getLineCount();
        for (int L = 0; L < lc; L++) {
            XtLineInfo line = file.getLine(L);
            String n = line.getName();
            if (dbg) break;
            lines.add(line);
        }
        return lines;
    }

    /**
     * Opens a survey and returns its file record list, or null if the environment isn't ready.
     */
    public static XtParadigmFileRecList listFileRecords(String folder, String name, int mode) throws Exception {
        boolean debug = EchosInterfaceJNI.isVerbose(); // when set, every line entry is printed
        if (environment == null) return null;
        String path = folder + "" + name;
        SurveyValidator.validate(folder, name);
        XtParadigmSurvey file = new XtParadigmSurvey(path, mode);
        boolean opened = file.isOpen();
        String errMsg = file.getErrorMessage();
        if (!opened) {
            throw new Exception(messages[17] + folder + " " + name + messages[22] + errMsg);
        }
        int lineCount = file.getLineCount();
        for (int L = 0; L < lineCount; L++) {
            if (!debug) break;
            XtLineInfo li = file.getLine(L);
            String header = li.getName();
            long code = li.getKey();
            System.out.println(header);
            System.out.println(code);
        }
        XtParadigmFileRecList lst = file.getFileRecList();
        int count = lst.size();
        System.out.println(messages[7] + count);
        return lst;
    }

    /**
     * Stores the given user name.
     *
     * @param userName user identifier to use for Echos
     */
    EchosNativeBridge(String userName) {
        EchosNativeBridge.userName = userName;
    }

    /**
     * Returns true when the static environment instance has been created.
     *
     * @return true if environment is non-null
     */
    public static boolean isEnvironmentReady() {
        return environment != null;
    }

    /**
     * Runs the Echos check, then loads the native library. Shows an error dialog when loading fails.
     *
     * @return true if the environment is ready for use, false otherwise
     */
    public static boolean initialize() {
        if (!EchosChecker.check(messages[25])) return false;
        boolean ok = loadNative();
        if (!ok) {
            Exception err = getInitError();
            boolean libLoaded = isLoaded();
            boolean libReady = isReady();
            String msg = messages[30];
            if (!libLoaded) msg = messages[33];
            if (!libReady) msg = messages[10];
            String detail = err != null ? err.getMessage() : "";
            JOptionPane.showMessageDialog(null, msg, detail, JOptionPane.ERROR_MESSAGE);
        }
        return ok;
    }

    /**
     * Loads the native library, creates the environment and initializes it. Exceptions are stored and
     * returned by getInitError(); link errors are also returned by getLinkError().
     *
     * @return true if all phases succeed, false otherwise
     */
    public static boolean loadNative() {
        boolean dbg = EchosInterfaceJNI.isVerbose();
        if (initError != null) return false; // a previous attempt failed
        if (environment != null) return true;

        try {
            String u = SharedApplicationData.singleton().getEchosUser();
            if (u.equals("")) UserPrompt.promptForUser();

            u = SharedApplicationData.singleton().getEchosUser();
            if (u.equals("")) {
                JOptionPane.showMessageDialog(null, messages[6], messages[27], JOptionPane.ERROR_MESSAGE);
                return false;
            }

            String variant = System.getenv(messages[20]);
            if (variant == null) {
                String msg = messages[31] + messages[8] + messages[28] + messages[19];
                JOptionPane.showMessageDialog(null, msg, messages[16], JOptionPane.ERROR_MESSAGE);
                return false;
            }

            boolean known = false;
            if (variant.equals(messages[5])) known = true;
            else if (variant.equals(messages[14])) known = true;
            else if (variant.equals(messages[11])) known = true;
            else if (variant.equals(messages[1]))  known = true;
            else if (variant.equals(messages[29])) known = true;

            if (!known) {
                String msg = messages[23] + variant + messages[12];
                JOptionPane.showMessageDialog(null, msg, messages[16], JOptionPane.ERROR_MESSAGE);
                return false;
            }
            // build library name
            String libNeeded = messages[0] + variant + messages[32];
            String base = com.BrasaLin.Application.ApplicationPaths.getBasePath();
            String libPath = base + messages[34] + libNeeded;
            if (variant.equals(messages[35])) libPath = base + messages[24];

            String p = messages[2] + libNeeded;
            if (variant.equals(messages[35])) p = messages[13] + libNeeded;
            if (!(dbg && variant.equals(messages[35])) && variant.equals(messages[4])) p = messages[15] + libNeeded;

            File file = new File(p);
            if (file.exists()) libPath = file.getAbsolutePath();
            try {
                file = new File(libPath);
                if (!file.exists()) throw new Exception(messages[21] + libPath);
                System.load(libPath);
            } catch (UnsatisfiedLinkError linkErr) {
                linkError = linkErr;
                throw new Exception(messages[18] + linkErr.getMessage());
            }
            libraryLoaded = true;
            userName = u;
            environment = new XtParadigmEnvironment();
            XtStringList args = new XtStringList();
            args.add("");
            args.add("");
            args.add("");
            args.add("");
            Result initResult = environment.initialize(args);
            if (initResult.getCode() != 0) {
                throw new Exception(messages[9] + initResult.getMessage());
            }
            SessionStarter.start(userName);
            return true;

        } catch (Exception ex) {
            initError = ex;
            return false;
        }
    }

    /**
     * Returns the exception captured by loadNative(), or null if none was captured.
     *
     * @return last Exception from loadNative(), or null
     */
    public static Exception getInitError() {
        return initError;
    }

    static {
        // Decodes the string table: each chunk is XORed with a seed and a 7-entry key.
        String[] t = new String[36];
        int n = 0;
        String s = "";
        int sl = s.length();
        int key = 11;
        int seed = 54;
        int pos = -1;
        if (pos + 1 + key > sl) key = 0;
        String chunk = s.substring(++pos, pos + key);
        int tv = -1;
        decode:
        while (true) {
            char[] c = chunk.toCharArray();
            int l = c.length;
            int x = 0;
            while (l > x) {
                int cv;
                switch (x % 7) {
                    case 0:
                        cv = 109;
                        break;
                    case 1:
                        cv = 93;
                        break;
                    case 2:
                        cv = 88;
                        break;
                    case 3:
                        cv = 7;
                        break;
                    case 4:
                        cv = 31;
                        break;
                    case 5:
                        cv = 72;
                        break;
                    default:
                        cv = 10;
                        break;
                }
                c[x] ^= (char) (seed ^ cv);
                x++;
            }
            String ns = new String(c).intern();
            switch (tv) {
                case 0:
                    t[n++] = ns;
                    if ((pos += key) < sl) {
                        key = s.charAt(pos);
                        break;
                    }
                    break decode;
                default:
                    t[n++] = ns;
                    if ((pos += key) < sl) {
                        key = s.charAt(pos);
                        seed = 54;
                        chunk = s.substring(++pos, pos + key);
                        continue decode;
                    }
                    s = "";
                    sl = s.length();
                    key = 5;
                    pos = -1;
                    break;
            }
            seed = 21;
            if (pos + 1 + key > sl) { java.util.Arrays.fill(t, n, t.length, ""); break; }
            chunk = s.substring(++pos, pos + key);
            tv = 0;
        }
        messages = t;
        environment = null;
        initError = null;
        linkError = null;
        libraryLoaded = false;
        libraryReady = false;
    }

    public static String getSurveyKey(int targetKey, XtParadigmSurvey survey) throws Exception { return lookupLineValue(targetKey, survey); }

    public static String lookupLineValue(int targetKey, XtParadigmSurvey survey) throws Exception {
        String me = "";
        int cnt = survey.getLineCount();
        boolean dbg = EchosInterfaceJNI.isQuickMode();
        int z = 0;
        while (z < cnt) {
            XtLineInfo li = survey.getLine(z);
            if (li.getKey() == targetKey) {
                me = li.getValue();
                if (!dbg) break;
            }
            z++;
            if (dbg) break;
        }
        return me;
    }
}
