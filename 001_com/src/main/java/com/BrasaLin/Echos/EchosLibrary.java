/*
 * Loads a native Echos library once per process, keeps the resulting environment and load outcome
 * in static fields, and opens surveys on it to read line and file-record information. initialize
 * checks an environment variable, calls loadNativeLibrary and, on failure, shows an error dialog
 * chosen from the loaded and available flags. loadNativeLibrary gets a user name, checks a second
 * variable against accepted values, builds the library path, loads it, initializes the environment
 * and establishes a session. The survey methods build an XtParadigmSurvey from the two names and
 * throw when its status is false. All user-facing text comes from decodedMessages, filled by the
 * static initializer.
 */
package com.BrasaLin.Echos;

import com.SoldeBex.Shared.SharedApplicationData;
import com.BrasaLin.Application.ApplicationPaths;
import com.BrasaLin.Windows.Echos.EnvVarChecker;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

public class EchosLibrary {
	
	/**
	 * Assigned right after System.load succeeds and before environment.initialize runs, so it is
	 * non-null even when that initialization then fails and loadError is set.
	 */
	public static XtParadigmEnvironment environment;
	/**
	 * Set by the catch in loadNativeLibrary; once non-null, loadNativeLibrary returns false at
	 * once, and nothing after the static initializer clears it, so a failed load is not retried.
	 */
	static Exception loadError;
	/**
	 * Set only when System.load throws; the same error is also wrapped into loadError.
	 */
	static UnsatisfiedLinkError linkError;
	/**
	 * Shared by all callers: written by the package-private constructor and by a successful load.
	 */
	static String userName;
	/**
	 * True once System.load has returned without error.
	 */
	static boolean loaded;
	/**
	 * True once the environment variable's value is accepted; it stays true even if the library
	 * later fails to load.
	 */
	static boolean available;
	
	public static UnsatisfiedLinkError getLinkError() {
		return linkError;
	}
	
	public static boolean isLoaded() {
		return loaded;
	}
	
	public static boolean isAvailable() {
		return available;
	}
	
	public static String getUserName() {
		return userName;
	}
	
	/**
	 * Returns null rather than throwing when no library has been loaded.
	 */
	public static XtStudyInfoList getStudyInfoList() {
		
		if (environment == null) return null;
		
		XtStudyInfoList studyList = environment.getStudyInfoList();
		return studyList;
	}
	
	/**
	 * Unlike listLines and getFileRecList, this does not check environment before constructing the
	 * survey.
	 */
	public static XtParadigmSurvey openSurvey (String studyName, String surveyName, int accessMode) throws Exception {

		boolean throwExceptions = EchosInterfaceJNI.isThrowingExceptions();
		
    	// generate the survey description needed for constructor
    	String surveyDesc = studyName + "" + surveyName;
    		
    	// check the validity of the arguments
    	EchosArgumentValidator.validate(studyName, surveyName);

    	// construct the interface object
    	XtParadigmSurvey echosPS = new XtParadigmSurvey(surveyDesc, accessMode);
    	
    	// Get error code and message, if any
    	boolean status = echosPS.getStatus();
    	String msg = echosPS.getErrorMessage();

    	// The exception message combines the study and survey names with the native error message.
    	if (!status) {
    		throw new  Exception (decodedMessages[28] + studyName + " " + surveyName + decodedMessages[13] + msg);
    	}
    	if (!status) {
    		System.out.println(decodedMessages[28] + studyName + " " + surveyName);
    	}
    	
    	int numLines = echosPS.getLineCount(); 
    	for (int i = 0; i < numLines && !throwExceptions; i++)
    	{
    		XtLineInfo info = echosPS.getLineInfo(i);
    		String lineName = info.getLineName();
    		long lineValue = info.getLineNumber();
    	}

		// The open survey is handed to the caller.
		return echosPS;

}  
	
	/**
	 * Returns null before validating anything when there is no environment; with line listing
	 * disabled the loop returns at its first pass, so five lines give an empty list, while with it
	 * enabled all five are collected in index order.
	 */
	public static List<XtLineInfo> listLines(String studyName, String surveyName, int accessMode) throws Exception {
		
		boolean lineListing = EchosInterfaceJNI.isLineListingEnabled();

		if (environment == null) 
			return null;
		
    	// generate the survey description needed for constructor
    	String surveyDesc = studyName + "" + surveyName;
    		
    	// check the validity of the arguments
    	EchosArgumentValidator.validate(studyName, surveyName);

    	// construct the interface object
    	XtParadigmSurvey echosPS = new XtParadigmSurvey(surveyDesc, accessMode);
    	
    	// Get error code and message, if any
    	boolean status = echosPS.getStatus();
    	String msg = echosPS.getErrorMessage();

    	if (!status) 
    		throw new  Exception (decodedMessages[28] + studyName + " " + surveyName + decodedMessages[13] + msg);

    	ArrayList <XtLineInfo> lineList = new ArrayList<XtLineInfo>();
    	int numLines = echosPS.getLineCount(); 
    	for (int i = 0; i < numLines; i++)
    	{
    		XtLineInfo info = echosPS.getLineInfo(i);
    		String lineName = info.getLineName();
    		// lines are only collected while line listing is enabled
    		if (!lineListing)
    			return lineList;
    		lineList.add(info);
    	 }

		return lineList;

}  
	
/**
 * When line listing is enabled each line's name and number are printed to standard output before
 * the file records are fetched; the record count is printed too.
 */
public static XtParadigmFileRecList getFileRecList(String studyName, String surveyName, int accessMode) throws Exception {
		
		boolean lineListing = EchosInterfaceJNI.isLineListingEnabled();

		if (environment == null) 
			return null;
		
    	// generate the survey description needed for constructor
    	String surveyDesc = studyName + "" + surveyName;
    		
    	// check the validity of the arguments
    	EchosArgumentValidator.validate(studyName, surveyName);

    	// construct the interface object
    	XtParadigmSurvey echosPS = new XtParadigmSurvey(surveyDesc, accessMode);
    	
    	// Get error code and message, if any
    	boolean status = echosPS.getStatus();
    	String msg = echosPS.getErrorMessage();

    	if (!status) 
    		throw new  Exception (decodedMessages[14] + studyName + " " + surveyName + decodedMessages[23] + msg);

		int numLines = echosPS.getLineCount(); 
		for (int i = 0; i < numLines && lineListing; i++) {
			XtLineInfo info = echosPS.getLineInfo(i);
			String lineName = info.getLineName();
			long lineValue = info.getLineNumber();
			System.out.println(lineName);
			System.out.println(lineValue);
		}
		
		XtParadigmFileRecList files = echosPS.getFileRecList(); 
		int fileNum = files.size();
		System.out.println(decodedMessages[9]+fileNum);
		return files;
}
	/**
	 * Each instance overwrites the shared static userName.
	 */
	EchosLibrary(String argUserName) {
		userName = argUserName;
	}

	public static boolean hasEnvironment() {
		
		if (environment == null) return false;
		else return true;
	}
	
	/**
	 * A failed variable check returns false with no dialog; only a failed load shows one.
	 */
	public static boolean initialize() {
		// check the environment variable
		boolean ok = EnvVarChecker.checkEnvVar(decodedMessages[3]);
		
		if (!ok) return false;

		// load the EchosLibrary native library
		ok = EchosLibrary.loadNativeLibrary();

		if (!ok) {

			Exception e = EchosLibrary.getLoadError();

			// The dialog text starts from one message and is overridden in order: not loaded, then
			// not available, so with both flags false the not-available text wins.
			boolean _loaded = EchosLibrary.isLoaded();
			boolean _available = EchosLibrary.isAvailable();	

			String errMsg = decodedMessages[18];
			if (!_loaded) errMsg = decodedMessages[29];
			if (!_available) errMsg = decodedMessages[17];

			// The title is the load error's message when one exists; the early returns in
			// loadNativeLibrary leave loadError null, so those failures get an empty title.
			String errTitle = new String();
			if (e != null) {
				errTitle = e.getMessage();
			}

			JOptionPane.showMessageDialog(null, errMsg, errTitle, JOptionPane.ERROR_MESSAGE);

		}

		return ok;
	}
	
	public static boolean loadNativeLibrary() {
		
		// A remembered failure short-circuits, and a built environment means the load already
		// happened, so repeated calls are cheap.
		if (loadError != null) 
			return false;

		if (environment != null) 
			return true;
		
		boolean throwExceptions = EchosInterfaceJNI.isThrowingExceptions();
		
		try {
			
			// get the user name (if the environment does not exist yet)
			String argUserName = SharedApplicationData.singleton().getEchosUser();
			// The prompt runs only when no user name is stored; the value is then re-read because
			// the prompt stores it through SharedApplicationData.
			if (argUserName.equals("")) EchosUserPrompt.promptEchosUser();
			
			// check that we got a user name
			argUserName = SharedApplicationData.singleton().getEchosUser();
			// This return does not set loadError, so the next call prompts again.
			if (argUserName.equals("")) {
				JOptionPane.showMessageDialog(null, decodedMessages[7], decodedMessages[22], JOptionPane.ERROR_MESSAGE);
				return false;
			}
			
			// check the Echos environment variable
			String isAvailable = System.getenv(decodedMessages[19]);
			
			// cannot be null
			if (isAvailable == null) {
				StringBuilder sb = new StringBuilder();
				sb.append(decodedMessages[4]);
				sb.append(decodedMessages[20]);
				sb.append(decodedMessages[25]);
				sb.append(decodedMessages[5]);
				String errMsg = sb.toString();
				JOptionPane.showMessageDialog(null, errMsg, decodedMessages[1], JOptionPane.ERROR_MESSAGE);
				return false;
			}
			
			// must be one of the accepted values
			boolean validValue = false;
			// Exact, case-sensitive comparison against five accepted values.
			if (isAvailable.equals(decodedMessages[6])) validValue = true;
			if (isAvailable.equals(decodedMessages[15])) validValue = true;
			if (isAvailable.equals(decodedMessages[32])) validValue = true;
			if (isAvailable.equals(decodedMessages[12])) validValue = true;
			if (isAvailable.equals(decodedMessages[2])) validValue = true;
			
			if (!validValue) {
				StringBuilder sb = new StringBuilder();
				StringBuilder sb1 = new StringBuilder();
				sb1.append(decodedMessages[27]);
				sb1.append(isAvailable);
				sb1.append(decodedMessages[24]);
				sb.append(sb1.toString());
				String errMsg = sb.toString();
				JOptionPane.showMessageDialog(null, errMsg, decodedMessages[1], JOptionPane.ERROR_MESSAGE);
				return false;
			}
			available = true;
				
			// construct the library name

			StringBuilder sb2 = new StringBuilder();
			// The library file name embeds the variable's value between a fixed prefix and suffix.
			sb2.append(decodedMessages[26]);
			sb2.append(isAvailable);
			sb2.append(decodedMessages[16]);
			String libName = sb2.toString();

			// construct the path to the library
			String path = ApplicationPaths.getBasePath();
			// For one specific value a fixed path replaces the built one and libName is not used.
			String libPath = path + decodedMessages[30] + libName;
			if (isAvailable.equals(decodedMessages[10]))
				libPath = path + decodedMessages[33]; 
			
			// see whether the library is in a development location
			String devPath = decodedMessages[21] + libName;
			// The labeled break skips the second value test when exceptions are not thrown; if the
			// chosen development file exists, its absolute path overrides libPath.
			devPathCheck: {
				if (isAvailable.equals(decodedMessages[10])) {
					devPath = decodedMessages[11] + libName; 
					if (!throwExceptions) break devPathCheck;
				}
				if (isAvailable.equals(decodedMessages[34])) {
					devPath = decodedMessages[8] + libName; 
				}
			}
			File devFile = new File(devPath);
			if (devFile.exists()) {
				libPath = devFile.getAbsolutePath();
			}

			// check the paths and load the library
			File f = new File(libPath);
			// A missing file throws a plain Exception that bypasses the inner catch and lands in
			// the outer one; only UnsatisfiedLinkError is caught here, recorded and rethrown
			// wrapped.
			try {
				if (!f.exists()) {
					throw new Exception(decodedMessages[35] + libPath);
				}
				// load the native library
				System.load(libPath);
			}
			catch (UnsatisfiedLinkError e) {
				linkError = e;
				throw new Exception(decodedMessages[0]+ e.getMessage());
			}

			loaded = true;

			userName = argUserName;

			environment = new XtParadigmEnvironment();
			
			// Four arguments are passed to the environment's initialization.
			XtStringList arguments = new XtStringList();
			arguments.add("");
			arguments.add("");
			arguments.add("");
			arguments.add("");
			Result result = environment.initialize(arguments);
			
			// A nonzero result code is turned into an exception, which the outer catch stores in
			// loadError.
			if (result.getCode() != 0) {
				throw new Exception(decodedMessages[31] + result.getMessage());
			}

			// establish the current session
			EchosSession.establish(userName);

			return true;

		} catch (Exception e) {
			// Flags already set before the failure, such as available or loaded, are left as they
			// are.
			loadError = e;
			return false;
		}
	}
	
	public static Exception getLoadError() {
		return loadError;
	}

	public static boolean isReady() { return isLoaded() && isAvailable(); }
	public static Exception getLastError() { return getLoadError(); }
	public static XtParadigmSurvey findSurvey(String studyName, String surveyName, int accessMode) throws Exception { return openSurvey(studyName, surveyName, accessMode); }
	
	/**
	 * Compares each line number with find; without exception throwing it returns the first match's
	 * value, so finding 7 among lines numbered 3 and 7 gives the second line's value, while with
	 * throwing enabled it returns after examining only the first line; no match yields an empty
	 * string.
	 */
	public static String findLineValue(int find, XtParadigmSurvey ps) throws Exception {
		String lineValue = "";
		int lineCount = ps.getLineCount();
		boolean throwExceptions = EchosInterfaceJNI.isThrowingExceptions();
		for (int lineNum = 0; lineNum < lineCount; lineNum++) {
			XtLineInfo li = ps.getLineInfo(lineNum);
			if (li.getLineNumber() == find) {
				lineValue = li.getLineValue();
				if (!throwExceptions)
					return lineValue;
			}
			if (throwExceptions)
				return lineValue;
		}
		
		return lineValue;
}

		/**
		 * Thirty-six message slots, filled once when the class initializes.
		 */
		private static final String[] decodedMessages = new String[36];
		static {
			int index = 0;
			{
				String encodedString = new String();
				int stringLength = encodedString.length();
				// The first chunk's length starts here; each later length is read from the
				// character just after the previous chunk.
				char lastLetter = 24;
				int encodedIndex = -1;
				int keyA = 20;
				boolean lastPart = false;
				do {
					// read the next substring
					encodedIndex ++;
					// When too few characters remain for a full chunk, every slot still unfilled
					// is set to an empty string, so no slot is left null.
					if (encodedIndex + lastLetter > encodedString.length()) { java.util.Arrays.fill(decodedMessages, index, decodedMessages.length, ""); break; }
					String encodedSubstring = encodedString.substring(encodedIndex, encodedIndex+lastLetter);
					// transfer substring into a char array
					char[] substringChars = encodedSubstring.toCharArray();
					int substringLength = substringChars.length;
			
					// decode the substring
					char[] decodedChars = substringChars;
					for(int i = 0; i < substringLength; i ++) {
						int keyB = 0;
						// The second key cycles with position modulo 7; for position 8, 8 % 7 is
						// 1, giving 40, and with keyA 20 the character is XORed with 20 ^ 40 = 60.
						switch(i % 7) {
							case 0 : keyB = 64; break;
							case 1 : keyB = 40; break;
							case 2 : keyB = 51; break;
							case 3 : keyB = 5; break;
							case 4 : keyB = 61; break;
							case 5 : keyB = 93; break;
							default : keyB = 18; break;
						}
						decodedChars[i] = (char)(decodedChars[i] ^ (keyA ^ keyB));
					}
			
					// transfer decoded substring into decoded string array
					String decodedSubstring = new String(decodedChars).intern();
					decodedMessages[index++] = decodedSubstring;

					// get the next last letter, or switch to the second encoded string
					encodedIndex += lastLetter;
					// After the first text is used up, decoding switches once to a second text
					// with keyA 85 and a first chunk length of 2; after that text the loop ends.
					if (encodedIndex < stringLength) {
						lastLetter = encodedString.charAt(encodedIndex);
					} else if (!lastPart) {
						encodedString = ""; 
						stringLength = encodedString.length(); 
						lastLetter = 2; 
						encodedIndex = -1;
						keyA = 85;
						lastPart = true;
					} else break;
				} while(true);
			}
			// Resets the load state explicitly after the messages are built.
			environment = null;
			loadError = null;
			linkError = null;
			loaded = false;
			available = false;
		}
}
