/*
 * Holds one shared set of registration and contact details and uses them to decide whether a
 * feature may run. The details are filled first from environment variables and then from user
 * preferences, and savePreferences and clearPreferences write them back. verifyLicense records the
 * feature name and version, then either runs a plugin configuration check through OmegaIoServer or
 * checks out a License. The search path for that checkout comes from buildLicensePath, which joins
 * the stored fields. If the check fails, a modal LicenseDialog decides the result. State is shared
 * through the static strings table, the static instance and fileExists, and the static sessions
 * held by LicenseDialog, which buildLicensePath may set.
 */
package com.BrasaLin.Application;

import com.SoldeBex.Application.Environment;
import com.SoldeBex.Plugins.PluginManager;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.IChangeLog;
import com.BrasaLin.Refraction.RefractionSession;
import com.macrovision.flexlm.FeatureSpecifier;
import com.macrovision.flexlm.FlexlmConstants;
import com.macrovision.flexlm.FlexlmException;
import com.macrovision.flexlm.License;
import com.macrovision.flexlm.VendorInfo;
import com.solvofen.omega.io.OmegaIoServer;

import java.io.File;
import java.util.prefs.Preferences;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * Implements FlexlmConstants so the license constants can be used without qualification. Callers
 * reach the object through getInstance.
 */
public class LicenseManager implements FlexlmConstants {
    /**
     * The constructor sets every one of these string fields to "", and each setter turns null into
     * "". That is why loadPreferences and buildLicensePath can call length() on them without a
     * null check.
     */
    private String userName;
    private String companyName;
    private String department;
    private String site;
    private String phone;
    private String contactName;
    private String region; // Region
    private String city; // City
    private String zipCode; // ZipCode
    private String state; // State
    private String fax; // Fax
    private String mobile; // Mobile
    private String licenseFilePath;
    /**
     * Holds the result of the last configuration check or license checkout. verifyLicense
     * overwrites it, and getLicenseChecked reports it.
     */
    private boolean licenseChecked = false;
    /**
     * Created lazily by getInstance. The static initializer also sets it to null.
     */
    protected static LicenseManager instance;
    /**
     * Set at the end of checkoutLicense whenever checkout returns without throwing, whether or not
     * it succeeded.
     */
    protected License license;
    /**
     * verifyLicense sets this. checkoutLicense requires it to be non-empty, and buildLicensePath
     * compares it with a table entry to choose which fields to append.
     */
    public String featureName = "";
    /**
     * Set by verifyLicense from the change log's current version. checkoutLicense rejects it if it
     * is empty.
     */
    public String featureVersion = "";
    /**
     * Rewritten by every buildLicensePath call and records whether the stored license file path
     * was found on disk.
     */
    public static Boolean fileExists;
    /**
     * Keeps the text of the last checkout failure, with a prefix that shows whether the library or
     * the code's own validation failed.
     */
    private String errorMessage = "";

    /**
     * A table of 79 texts looked up by index. It supplies log labels, preference keys, environment
     * variable names, format patterns and error messages.
     */
    private static final String[] strings;

    static {
        // Input is read in chunks. The first chunk is 34 chars long, and each later chunk length
        // is the char that follows the previous chunk. A second input is then processed the same
        // way with key 17 and a first chunk of 20.
        String[] decoded = new String[79];
        int decodedIndex = 0;
        String encoded = "";
        int encodedLength = encoded.length();
        int chunkSize = 34;
        int position = -1;
        int key = 105;
        boolean secondTable = false;

        // two encoded tables, the second one decoded with another key
        while (true) {
            // position starts at -1, so this increment makes the first chunk begin at 0. After
            // each later chunk, the increment skips the length char that was just read.
            position++;
            // If there is not enough input left for a full chunk, every slot still unfilled gets
            // "", so lookups in the table do not return null for those slots.
            if (position + chunkSize > encoded.length()) { java.util.Arrays.fill(decoded, decodedIndex, decoded.length, ""); break; }
            String chunk = encoded.substring(position, position + chunkSize);
            char[] chars = chunk.toCharArray();
            int charCount = chars.length;
            int charIndex = 0;

            while (charCount > charIndex) {
                char c = chars[charIndex];
                int mask;
                // The mask cycles with the char's index modulo 7. For example, index 8 gives 8 % 7
                // = 1, so the mask is 45.
                switch (charIndex % 7) {
                    case 0:
                        mask = 80;
                        break;
                    case 1:
                        mask = 45;
                        break;
                    case 2:
                        mask = 72;
                        break;
                    case 3:
                        mask = 92;
                        break;
                    case 4:
                        mask = 106;
                        break;
                    case 5:
                        mask = 115;
                        break;
                    default:
                        mask = 48;
                        break;
                }
                // Each char is XORed with both the key and the mask. With key 105 and mask 45 the
                // combined value is 105 ^ 45 = 68, so the char is XORed with 68.
                chars[charIndex] = (char) (c ^ key ^ mask);
                charIndex++;
            }

            // Interning lets equal decoded texts share one String instance.
            String decodedString = new String(chars).intern();
            decoded[decodedIndex++] = decodedString;

            position += chunkSize;
            // While input remains, the char at the new position gives the next chunk length. Once
            // the first input is used up, the loop switches once to the second input and then
            // stops.
            if (position < encodedLength) {
                chunkSize = encoded.charAt(position);
            } else if (!secondTable) {
                encoded = "";
                encodedLength = encoded.length();
                chunkSize = 20;
                position = -1;
                key = 17;
                secondTable = true;
            } else {
                break;
            }
        }

        strings = decoded;
        instance = null;
        fileExists = false;
    }

    /**
     * Prints labeled field values, each line starting with the given prefix. loadPreferences calls
     * it after reading the environment and again after the preference fallback, so the two
     * printouts can be compared. Any exception is passed to ExceptionMonitor.
     */
    public void printConfig(String prefix) {
        try {
            System.out.println(prefix + strings[28] + userName);
            System.out.println(prefix + strings[78] + companyName);
            System.out.println(prefix + strings[69] + department);
            System.out.println(prefix + strings[65] + site);
            System.out.println(prefix + strings[62] + phone);
            System.out.println(prefix + strings[42] + contactName);
            System.out.println(prefix + strings[7] + region);
            System.out.println(prefix + strings[11] + region);
            System.out.println(prefix + strings[11] + region);
            System.out.println(prefix + strings[11] + region);
            System.out.println(prefix + strings[11] + region);
            System.out.println(prefix + strings[11] + region);
            System.out.println(prefix + strings[75] + licenseFilePath);
            System.out.println(prefix + strings[16] + featureName);
            System.out.println(prefix + strings[77] + featureVersion);
            System.out.println(prefix + strings[43] + errorMessage);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Protected so that code outside the class gets the object through getInstance. It reads
     * LicenseDialog's sessions before setting the fields. If Environment.e holds a certain table
     * value, stored preferences are wiped. If LicenseDialog has no sessions yet, the current
     * RefractionSession is set to "".
     */
    protected LicenseManager() {
        this.companyName = "";
        this.userName = "";
        this.phone = "";
        this.department = "";
        RefractionSession[] refractionSessions = LicenseDialog.getSessions();
        this.contactName = "";
        this.site = "";
        this.region = "";
        RefractionSession[] refractionSessions2 = refractionSessions;
        this.city = "";
        this.zipCode = "";
        this.state = "";
        this.fax = "";
        this.mobile = "";
        this.licenseFilePath = "";
        boolean selfDiagnosisEnabled = Environment.e.containsValue(strings[72]);
        if (selfDiagnosisEnabled) {
            this.clearPreferences();
        }
        if (refractionSessions2 == null) {
            RefractionSession.setCurrent("");
        }
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * Writes "" under the same 13 preference keys that savePreferences writes, in the user root
     * node.
     */
    private void clearPreferences() {
        try {
            Preferences prefs = Preferences.userRoot();
            prefs.put(strings[74], "");
            prefs.put(strings[41], "");
            prefs.put(strings[46], "");
            prefs.put(strings[19], "");
            prefs.put(strings[18], "");
            prefs.put(strings[57], "");
            prefs.put(strings[58], "");
            prefs.put(strings[59], "");
            prefs.put(strings[2], "");
            prefs.put(strings[70], "");
            prefs.put(strings[3], "");
            prefs.put(strings[61], "");
            prefs.put(strings[53], "");
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Values come first from environment variables, and a missing variable becomes "" through the
     * setters. Then each field pair falls back to preferences as a unit. When the first field of a
     * pair is empty, both fields are replaced from preferences. For example, if the contact-name
     * variable is unset but the site variable is set, site is still overwritten by its preference
     * value or by "".
     */
    public void loadPreferences() {
        try {
            Preferences prefs = Preferences.userRoot();

            try {
                setCompanyName(System.getenv(strings[6]));
                setPhone(System.getenv(strings[8]));
                setContactName(System.getenv(strings[24]));
                setUserName(System.getenv(strings[35]));
                setDepartment(System.getenv(strings[26]));
                setSite(System.getenv(strings[17]));
                setCity(System.getenv(strings[38]));
                setRegion(System.getenv(strings[48]));
                setState(System.getenv(strings[55]));
                setZipCode(System.getenv(strings[68]));
                setMobile(System.getenv(strings[29]));
                setFax(System.getenv(strings[50]));
                printConfig(strings[20]);

                // Because both setters run, a site value taken from the environment is discarded
                // whenever the contact name is empty.
                if (contactName.length() == 0) {
                    setContactName(prefs.get(strings[71], ""));
                    setSite(prefs.get(strings[40], ""));
                }
            } catch (Exception ex) {
                // Rethrown exceptions reach the outer catch, which logs them. Fields set before
                // the failure keep their values.
                throw ex;
            }

            try {
                if (phone.length() == 0) {
                    setPhone(prefs.get(strings[27], ""));
                    setDepartment(prefs.get(strings[32], ""));
                }
            } catch (Exception ex) {
                throw ex;
            }

            try {
                if (companyName.length() == 0) {
                    setCompanyName(prefs.get(strings[30], ""));
                    setUserName(prefs.get(strings[33], ""));
                }
            } catch (Exception ex) {
                throw ex;
            }

            try {
                if (mobile.length() == 0) {
                    setMobile(prefs.get(strings[64], ""));
                    setFax(prefs.get(strings[12], ""));
                }
            } catch (Exception ex) {
                throw ex;
            }

            try {
                if (state.length() == 0) {
                    setState(prefs.get(strings[10], ""));
                    setZipCode(prefs.get(strings[23], ""));
                }
            } catch (Exception ex) {
                throw ex;
            }

            try {
                if (city.length() == 0) {
                    setCity(prefs.get(strings[52], ""));
                    setRegion(prefs.get(strings[54], ""));
                }
            } catch (Exception ex) {
                throw ex;
            }

            // The license file path never comes from the environment, only from preferences, and
            // it is always read here.
            setLicenseFilePath(prefs.get(strings[34], ""));
            printConfig(strings[14]);

        } catch (Exception ex2) {
            ExceptionMonitor.add(ex2);
        }
    }

    /**
     * Persists the current values to the user root node. Values that came from environment
     * variables are saved as well, so they serve as preference fallbacks on later runs.
     */
    public void savePreferences() {
        try {
            Preferences prefs = Preferences.userRoot();
            prefs.put(strings[74], userName);
            prefs.put(strings[41], department);
            prefs.put(strings[46], site);
            prefs.put(strings[19], companyName);
            prefs.put(strings[18], phone);
            prefs.put(strings[57], contactName);
            prefs.put(strings[59], region);
            prefs.put(strings[70], zipCode);
            prefs.put(strings[61], fax);
            prefs.put(strings[2], city);
            prefs.put(strings[3], state);
            prefs.put(strings[53], mobile);
            prefs.put(strings[58], licenseFilePath);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Creates the instance on the first call and returns the same one afterwards. If construction
     * throws, the stack trace is printed and null is returned, so callers must allow for null.
     */
    public static LicenseManager getInstance() {
        try {
            if (instance == null) {
                instance = new LicenseManager();
            }
            return instance;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Builds the vendor information that License needs. On FlexlmException it shows an error
     * dialog and ends the JVM with status 1, so it does not return after that failure.
     */
    private static VendorInfo createVendorInfo() {
        VendorInfo vendorInfo = null;

        try {
            vendorInfo = new VendorInfoImpl();
        } catch (FlexlmException e) {
            JOptionPane.showMessageDialog(new JFrame(), e.getMessage(),
                    strings[44], JOptionPane.ERROR_MESSAGE);
            System.exit(1);
        }

        return vendorInfo;
    }

    /**
     * The sessions are read once at entry, before checkoutLicense can install new ones through
     * buildLicensePath. Any exception along the way is printed, and the method returns false.
     */
    public Boolean verifyLicense(String featureName, IChangeLog changeLog) {
        RefractionSession[] refractionSessions = LicenseDialog.getSessions();
        try {
            this.featureName = featureName;

            String currentVersion = changeLog.currentVersion();
            featureVersion = currentVersion.substring(0,
                    currentVersion.lastIndexOf(""));

            System.out.println(strings[39] + this.featureName);
            System.out.println(strings[15] + currentVersion);
            System.out.println(strings[49] + this.featureVersion);

            try {
                // The configuration route is taken only when the plugin manager reports
                // checkConfig as true and overrideOK as false. Every other case goes straight to
                // the license checkout.
                if (PluginManager.singleton().checkConfig()) {
                    try {
                        if (!PluginManager.singleton()
                                .overrideOK()) {
                            System.out.println(strings[1]);
                            licenseChecked = initOmegaConfig();
                            // With no sessions, the checkout result replaces the configuration
                            // result, so the configuration check alone does not decide the
                            // outcome.
                            if (refractionSessions == null) {
                                System.out.println(strings[45]);
                                licenseChecked = checkoutLicense();
                            }
                        } else {
                            System.out.println(strings[45]);
                            licenseChecked = checkoutLicense();
                        }
                    } catch (Exception ex) {
                        throw ex;
                    }
                } else {
                    System.out.println(strings[45]);
                    licenseChecked = checkoutLicense();
                }
            } catch (Exception ex) {
                throw ex;
            }

            if (licenseChecked) {
                return true;
            } else {

                // The dialog receives this object so it can work with the stored fields.
                LicenseDialog licenseDialog = new LicenseDialog(this);

                JDialog licenseDialogMain = new JDialog(new JFrame(), true);
                licenseDialogMain.add(licenseDialog);
                licenseDialogMain.setTitle(strings[0] + this.featureName);
                licenseDialogMain.pack();
                licenseDialogMain.setLocationRelativeTo(null);
                // The dialog is modal, so setVisible blocks until the user closes it. Only then is
                // getResult read.
                licenseDialogMain.setVisible(true);

                return licenseDialog.getResult();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * Validates the feature name and version, builds the search path, and checks out one license.
     * Its own validation failures are plain Exceptions, which the last catch records with one
     * prefix. Library failures are FlexlmExceptions and get a different prefix. Both paths return
     * false.
     */
    public Boolean checkoutLicense() {
        try {

            try {
                if (this.featureName == null) {
                    throw new Exception(strings[63]);
                }
            } catch (FlexlmException fleException) {
                throw fleException;
            }

            try {
                if (this.featureName.length() == 0) {
                    throw new Exception(strings[36]);
                }
            } catch (FlexlmException fleException) {
                throw fleException;
            }

            try {
                if (this.featureVersion == null) {
                    throw new Exception(strings[21]);
                }
            } catch (FlexlmException fleException) {
                throw fleException;
            }

            try {
                if (this.featureVersion.length() == 0) {
                    throw new Exception(strings[22]);
                }
            } catch (FlexlmException fleException) {
                throw fleException;
            }

            // Pairs the feature name with its version to identify what is being checked out.
            FeatureSpecifier featureSpecifier = new FeatureSpecifier(
                    this.featureName, this.featureVersion);

            // Called before the License is created, because it can also install sessions in
            // LicenseDialog and updates fileExists.
            String fullLicenseFilePath = buildLicensePath();

            try {
                System.out.println(strings[25] + fullLicenseFilePath);
                if (fullLicenseFilePath.length() == 0) {
                    throw new Exception(strings[56]);
                }
            } catch (FlexlmException fleException) {
                throw fleException;
            }

            // createVendorInfo may end the process here if vendor setup fails.
            License license = new License(featureSpecifier,
                    fullLicenseFilePath, createVendorInfo(), null);

            System.out.println(strings[60] + fullLicenseFilePath);

            // Asks for a count of 1. The returned flag becomes both the stored state and this
            // method's result.
            licenseChecked = license.checkout(1);

            System.out.println(strings[13]);
            System.out.println(strings[51] + featureName
                    + strings[76]
                    + license.getFeatureSpecifier().getVersion()
                    + strings[47] + license.getLicenseSource().getName());

            // Stored even when checkout returned false, so getLicense shows the last attempt and
            // not only a success.
            this.license = license;

            return licenseChecked;
        } catch (FlexlmException flexlmEx) {
            errorMessage = strings[4] + flexlmEx.getMessage();
            return false;
        } catch (Exception ex) {
            ex.printStackTrace();
            errorMessage = strings[31] + ex.getMessage();
            return false;
        }
    }

    /**
     * Registers a new OmegaIoServer as the current plugin's config service before asking it to
     * check the configuration, so the plugin and this check use the same reader. Any failure is
     * logged, and the method returns false.
     */
    private boolean initOmegaConfig() {
        boolean isOk = false;

        try {
            System.out.println(strings[5]);
            OmegaIoServer reader = new OmegaIoServer();
            PluginManager.singleton().currentPlugin()
                    .setConfigService(reader);
            isOk = reader.checkConfig();

        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }

        return isOk;
    }

    public String getUserName() {
        return this.userName;
    }

    /**
     * This setter and the other setters below map null to "". That keeps the rule that none of the
     * string fields is ever null.
     */
    public void setUserName(String userName) {
        if (userName == null) {
            userName = "";
        }
        this.userName = userName;
    }

    public String getCompanyName() {
        return this.companyName;
    }

    public void setCompanyName(String companyName) {
        if (companyName == null) {
            companyName = "";
        }
        this.companyName = companyName;
    }

    public String getDepartment() {
        return this.department;
    }

    public void setDepartment(String department) {
        if (department == null) {
            department = "";
        }
        this.department = department;
    }

    public String getPhone() {
        return this.phone;
    }

    public void setPhone(String phone) {
        if (phone == null) {
            phone = "";
        }
        this.phone = phone;
    }

    public String getSite() {
        return this.site;
    }

    public void setSite(String site) {
        if (site == null) {
            site = "";
        }
        this.site = site;
    }

    public String getContactName() {
        return this.contactName;
    }

    public void setContactName(String contactName) {
        if (contactName == null) {
            contactName = "";
        }
        this.contactName = contactName;
    }

    public String getLicenseFilePath() {
        return this.licenseFilePath;
    }

    public void setLicenseFilePath(String licenseFilePath) {
        if (licenseFilePath == null) {
            licenseFilePath = "";
        }
        this.licenseFilePath = licenseFilePath;
    }

    /**
     * Starts with the stored license file path, but only when that file exists. It then appends
     * formatted field pairs. If the feature name matches a table entry, ignoring case, the
     * location pairs are used. Otherwise the contact pairs are used. In each pair the second field
     * is required: if only the second is set, a one-argument pattern is used, and if both are set,
     * a two-argument pattern is used.
     */
    public String buildLicensePath() {
        String fullLicenseFilePath = "";

        RefractionSession[] refractionSessions = LicenseDialog.getSessions();

        // The file check runs when a path is stored or when no sessions exist. Otherwise
        // fileExists is set to false without touching the disk.
        if (licenseFilePath.length() > 0 || refractionSessions == null) {
            File file = new File(licenseFilePath);
            fileExists = file.exists();
        } else {
            fileExists = false;
        }

        if (fileExists) {
            fullLicenseFilePath += licenseFilePath;
        }

        if (fullLicenseFilePath.length() > 0
                && !fullLicenseFilePath
                .endsWith("")) {
            fullLicenseFilePath += "";
        }
        // If the name matches, generalEntries starts false and the location pairs are appended.
        // Any other feature name skips straight to the contact pairs.
        boolean generalEntries = !featureName.equalsIgnoreCase(strings[9]);
        if (!generalEntries) {
            // For example, with region "" and city set, only city is formatted with the
            // one-argument pattern. With both set, region and city are passed to the two-argument
            // pattern. With city empty, nothing is appended.
            if (region.length() == 0 && city.length() > 0) {
                fullLicenseFilePath += String.format(strings[73],
                        city);
            } else if (region.length() > 0 && city.length() > 0) {
                fullLicenseFilePath += String.format(strings[37],
                        region, city);
            }

            if (fullLicenseFilePath.length() > 0
                    && !fullLicenseFilePath
                    .endsWith("")) {
                fullLicenseFilePath += "";
            }
            if (zipCode.length() == 0 && state.length() > 0) {
                fullLicenseFilePath += String
                        .format(strings[66], state);
            } else if (zipCode.length() > 0 && state.length() > 0) {
                fullLicenseFilePath += String
                        .format(strings[67], zipCode, state);
            }
            if (fullLicenseFilePath.length() > 0
                    && !fullLicenseFilePath
                    .endsWith("")) {
                fullLicenseFilePath += "";
            }
            if (fax.length() == 0 && mobile.length() > 0) {
                fullLicenseFilePath += String
                        .format(strings[66], mobile);
            } else if (fax.length() > 0 && mobile.length() > 0) {
                // When both fax and mobile are set and no sessions exist, the contact pairs below
                // are appended too.
                fullLicenseFilePath += String.format(strings[67],
                        fax, mobile);
                // without sessions the general entries are appended as well
                generalEntries = refractionSessions == null;
            }
        }
        // The contact pairs follow the same rule: userName with companyName, department with
        // phone, and site with contactName, where the second field of each pair must be non-empty.
        if (generalEntries) {
            if (userName.length() == 0 && companyName.length() > 0) {
                fullLicenseFilePath += String.format(strings[66],
                        companyName);
            } else if (userName.length() > 0 && companyName.length() > 0) {
                fullLicenseFilePath += String.format(strings[67],
                        userName, companyName);
            }
            if (fullLicenseFilePath.length() > 0
                    && !fullLicenseFilePath
                    .endsWith("")) {
                fullLicenseFilePath += "";
            }
            if (department.length() == 0 && phone.length() > 0) {
                fullLicenseFilePath += String.format(strings[66],
                        phone);
            } else if (department.length() > 0 && phone.length() > 0) {
                fullLicenseFilePath += String.format(strings[67],
                        department, phone);
            }
            if (fullLicenseFilePath.length() > 0
                    && !fullLicenseFilePath
                    .endsWith("")) {
                fullLicenseFilePath += "";
            }
            if (site.length() == 0 && contactName.length() > 0) {
                fullLicenseFilePath += String.format(strings[66],
                        contactName);
            } else if (site.length() > 0 && contactName.length() > 0) {
                fullLicenseFilePath += String.format(strings[67],
                        site, contactName);
            }
        }

        // When there is no current session, a new three-slot array with empty slots is installed.
        // After that, getSessions no longer returns null, which changes the branches taken by this
        // method, verifyLicense and the constructor on later calls.
        if (RefractionSession.getCurrent() == null) {
            RefractionSession[] refractionSessions2 = new RefractionSession[3];
            LicenseDialog.setSessions(refractionSessions2);
        }

        return fullLicenseFilePath;
    }

    /**
     * These location setters keep the same null-to-"" rule. This matters because loadPreferences
     * passes them System.getenv results, which are null for unset variables.
     */
    public void setCity(String city) {
        if (city == null) {
            city = "";
        }
        this.city = city;
    }

    public void setRegion(String region) {
        if (region == null) {
            region = "";
        }
        this.region = region;
    }

    public void setState(String state) {
        if (state == null) {
            state = "";
        }
        this.state = state;
    }

    public void setZipCode(String zipCode) {
        if (zipCode == null) {
            zipCode = "";
        }
        this.zipCode = zipCode;
    }

    public void setMobile(String mobile) {
        if (mobile == null) {
            mobile = "";
        }
        this.mobile = mobile;
    }

    public void setFax(String fax) {
        if (fax == null) {
            fax = "";
        }
        this.fax = fax;
    }

    public String getRegion() {
        return this.region;
    }

    public String getCity() {
        return this.city;
    }

    public String getZipCode() {
        return this.zipCode;
    }

    public String getState() {
        return this.state;
    }

    public String getFax() {
        return this.fax;
    }

    public String getMobile() {
        return this.mobile;
    }

    /**
     * Returns null until checkoutLicense reaches the end of its checkout at least once.
     */
    public License getLicense() {
        return this.license;
    }

    /**
     * Reports the stored flag without running a new check.
     */
    public boolean getLicenseChecked() {
        return this.licenseChecked;
    }
}
