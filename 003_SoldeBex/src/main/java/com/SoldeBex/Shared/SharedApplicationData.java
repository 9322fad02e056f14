package com.SoldeBex.Shared;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.IComponentManager;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.prefs.Preferences;

import javax.swing.JFrame;

/**
 *<p><b>    public class SharedApplicationData</b></p>
 *<p></p>    
 *<p>Address items that are shared across application
 *objects but are not generally part of a Framework project.</p>
 *<p></p>    
 *<pre>    <code>code below demonstrates typical use.
 *    SharedApplicationData.singleton().setAppFrame(frame);
 *    JFrame myFrame = SharedApplicationData.singleton().appFrame();
 *
 *    // Note that these two SHOULD be identical</code>
 *</pre>
 *
 */

public class SharedApplicationData
{
	private static final String[] STRINGS;

	// Decodes the class's string table: chunks of the data strings, each
	// XOR-ed with a key and a seven-entry mask.
	static
	{
		String[] decoded = new String[47];
		int index = 0;
		String data = "";
		int dataLength = "".length();
		int chunkLength = 9;
		int position = -1;
		int key = 31;
		boolean secondPart = false;
		while( true ){
			position++;
			if (position + chunkLength > data.length()) { java.util.Arrays.fill(decoded, index, decoded.length, ""); break; }
			char[] chars = data.substring(position, position + chunkLength).toCharArray();
			for( int n = 0; n < chars.length; n++ ){
				int mask;
				switch( n % 7 ){
					case 0:  mask = 92; break;
					case 1:  mask = 40; break;
					case 2:  mask = 32; break;
					case 3:  mask = 37; break;
					case 4:  mask = 7;  break;
					case 5:  mask = 10; break;
					default: mask = 51; break;
				}
				chars[n] = (char) (chars[n] ^ (key ^ mask));
			}
			decoded[index++] = new String(chars).intern();
			if( (position += chunkLength) < dataLength ){
				chunkLength = data.charAt(position);
				continue;
			}
			if( secondPart ) break;
			data = "";
			dataLength = "".length();
			chunkLength = 12;
			position = -1;
			key = 16;
			secondPart = true;
		}
		STRINGS = decoded;
	}

    /**
	 * Integer read from the user preferences at construction, -2 when absent.
	 */
	public int p = -2;
    
    /**
     * Operating system name, as provided by a System property.
     */
    protected String os = "";
    
    protected IAppDataOverride appOverride = null;
    
    /**
     * Home directory, location where the settings and parameter files are stored.
     */
    protected String homePath = "";
    
    /**
     * Subdirectory of the home directory used for GUI files.
     */
    protected String guiDirectory = "";
    
    protected JFrame appFrame = null;
    
    protected IComponentManager componentManager;
    
    public  String label;
    public int counter;      
    
	public static int lineLimit = 1000;

	public static int step = 1;
	
	public static boolean useCache = false;
	
	public static boolean verbose = false;
	
	public static boolean quiet = false;
	
	public static boolean strict = false;
	
	public static boolean enabled = true;
	
	public static boolean legacy = false;
	
	public static boolean trace = false;
    
    public Object extra = null;
	
	protected static SharedApplicationData instance = null;
    
    protected int toolBarHeightValue = 15;
    
    public String version = null;
    
    public HashMap<String,String>map = null;
	
	public static int defaultWindowLayout = 0;

	/** the window layouts: one tabbed area, two areas side by side, two areas in a column */
	public static final int x = 0, y = 1, z = 2;
	/** the plane the pick views show (a PickPlaneEnum name) */
	public String v = "";
	/** the delay-time displays show delay times (true) or depths */
	public static boolean j = false;
	/** values given at start that replace the user's settings, by key */
	public HashMap<String, String> overrides = new HashMap<String, String>();
	/** the name of the open project */
	public String projectName = "";
	public static int processorCount = 1;
	/** the program runs the 2-D seismic (SEI 2D) import */
	public static boolean sei2DMode = false;
	public static int defaultSecond       = 1;
	public static int defaultThird        = 2;
	protected int windowLayoutValue = defaultWindowLayout;
	protected boolean gravity = true;
	
	
	protected ParameterTree parameterTree = new ParameterTree();
	protected String parameterTreePath = "";
	
	protected ParameterTree settingsTree = new ParameterTree();
	protected String  settingsPath;
	
	protected String  sqlPath1;
	protected String  sqlPath2;
	
	protected String databaseDriverValue = STRINGS[8];
	
	protected ArrayList<String> sqlList1 = new ArrayList<>();
	protected ArrayList<String> sqlList2 = new ArrayList<>();
	
	protected boolean tricon = false;
	
	/**
	 * Number of digits reserved for line numbers
	*/
	protected int  lineNumberLength = 3;

	
    /** @return value initially set as tool bar height.*/
    public int toolBarHeight(){ return toolBarHeightValue; }
    /** @param height tool bar height, at least 15. */
	public void setToolBarHeight(int height)
	{
		toolBarHeightValue = Math.max(height, 15);
	}
	
	/** @return window layout indicator.*/ 
	public int windowLayout(){ return windowLayoutValue; }
	
	public boolean gravityOkay(){ return gravity; }
	
	/**
	 * Add an SQL string to the appropriate table and update run-time
	 * memory array and associated file.
	 * @param table item.
	 * @param text SQL text.
	 */
	public void appendSQL(String table, String text)
	{
		try{
			
			ArrayList<String> list = null;
			String path = null;
			text = text.toUpperCase();
			if( table.equalsIgnoreCase(STRINGS[6]) ){
				path = sqlPath1;
				list = sqlList1;
			}
			if( table.equalsIgnoreCase(STRINGS[2]) ){
				text = text.replaceAll(STRINGS[44], STRINGS[17]);
				text = text.replaceAll(STRINGS[14], STRINGS[26]);
				path = sqlPath2;
				list = sqlList2;
			}
			
			if( list == null ) return;
			
			list.add(text);
			
			BufferedWriter out = new BufferedWriter(new FileWriter(path));
			
			for( String str : list )
			{
				out.write(str);
				out.newLine();
			}
			
			out.close();
			
		}catch(Exception e){ e.printStackTrace();  }
	}
	
	/**
	 * @param table indicate which array you want
	 * @return list from selected table.
	 */
	public ArrayList<String> getListSQL(String table)
	{
		try{
			if( table.equalsIgnoreCase(STRINGS[23]) ) return sqlList1;
			if( table.equalsIgnoreCase(STRINGS[40]) ) return sqlList2;
			
		}catch(Exception e){ e.printStackTrace();  }
		
		return null;
	}
	
	/**
	 * @return database driver string.
	 */
	public String databaseDriver(){ return  databaseDriverValue;}
	
	/**
	 * Set the database driver string; unrecognised values fall back to the default.
	 * @param value name.
	 */
	public void setDatabaseDriver(String value)
	{
		try{
			if( value == null ) return;
			
			databaseDriverValue = value;
			boolean match;
			
			match  = databaseDriverValue.equalsIgnoreCase(STRINGS[34]);
			match |= databaseDriverValue.equalsIgnoreCase(STRINGS[13]);
			match |= databaseDriverValue.equalsIgnoreCase(STRINGS[8]);
			
			if( ! match ) databaseDriverValue = STRINGS[8];
			
		}catch(Exception e){ e.printStackTrace();  databaseDriverValue = STRINGS[8]; }
	}
		
    public String getOS(){ return os; }
    
    public boolean isWindows()
    { 
    	try{ return os.toLowerCase().startsWith(STRINGS[10]);
    	}catch(Exception e){ e.printStackTrace(); } 
    	return false;
    }
	
	public boolean isTricon() { return tricon; }
    
    protected SharedApplicationData(IAppDataOverride override)
    {
    	try{
    		appOverride = override;
    		os = System.getProperty(STRINGS[33], STRINGS[3]);

    		Preferences user = Preferences.userRoot();
    		
    		p = user.getInt(STRINGS[30], -2);
    		windowLayoutValue = user.getInt(STRINGS[31], defaultWindowLayout);
    		    		
    		Map<String, String> envMap = System.getenv();
    		    		    		
    		String result  = user.get(STRINGS[27], "");
    		
    		if( ! checkHomePath(result) ){
    			
        		try{
        			Properties props = System.getProperties();
        			
    				if( props.containsKey(STRINGS[5]) ){
    					
    					String home = props.getProperty(STRINGS[46]);
    					
    					result = Tools_FileSystem.confirmSubDirectoryExists(home, STRINGS[7]);
    					
    				}
    				
    			}catch(Exception e){ e.printStackTrace(); result = ""; }
    		}
    		
    		if( ! checkHomePath(result) ){
    			
    			if(  envMap.containsKey(STRINGS[12]) ){
    			    result = envMap.get(STRINGS[41]);
    		    }
    		}

    		// Force user to select home directory the first time setting
    		// cannot be located.
    		while( ! checkHomePath(result) ){
    			result = Tools_Chooser.getDirectory(STRINGS[20]);
    		}

    		setHomePath(result);
    		
    		try{ Class.forName(STRINGS[18]); }catch(Exception e){ e.printStackTrace(); }
    		
           	try{ Class.forName(STRINGS[39]); }catch(Exception e){ e.printStackTrace(); }
    		    		
    		
    	}catch(Exception e){ e.printStackTrace();  }    	
    }

    /**
     * Provide check for valid home path.
     * @param value the candidate location.
     * @return true if path is acceptable.
     */
    protected boolean checkHomePath(String value) 
    {
    	try{
    		if( value == null ) return false;
    		if( ! Tools_FileSystem.exists_path(value) ) return false;
    		File test = new File(value);
    		if( ! test.canWrite() ) return false;
    		if( ! test.canRead() ) return false;
    		Tools_FileSystem.confirmSubDirectoryExists(value, STRINGS[28]);
    		return true;
    	}catch(Exception e){ e.printStackTrace();  }
    	return false;
	}

	/**
	 * Control use of test code, typically reserved for experimental test environment.
	 * By default, return false unless a marker file is present in application home dir.
	 * @return true when allowed by application presence.
	 */
	public static boolean allowTestCode()
	{
		try{
			SharedApplicationData ads = SharedApplicationData.singleton();
			String home = ads.homeDirectory();
			String test = home + "" + STRINGS[25];
			return Tools_FileSystem.exists_file(test);
			
		}catch(Exception e){ e.printStackTrace();  }
		return false;
	}
    
    public String getEchosUser()
    {
		String result = "";
		try{ 
			Preferences user = Preferences.userRoot();				
			result = user.get(STRINGS[1], "");
		}catch(Exception e){ ExceptionMonitor.add(e); }
		return result;
	}
	public void setEchosUser(String id)
	{
		try{     		                        		
    		Preferences user = Preferences.userRoot();
    		user.put(STRINGS[0], id);
			user.flush();
    	}catch(Exception e){ ExceptionMonitor.add(e); }
	}
    
    /**
     * Define home path and assure that results repository
     * is ready for use also.
     * @param value location
     */
    public void setHomePath(String value)
    {
    	try{
    		if( ! checkHomePath(value) ) return ;
    		
    		homePath = value;
    		
    		Preferences user  = Preferences.userRoot();
    		user.put(STRINGS[9], homePath);
        	user.flush();
    		
    		guiDirectory = homeSubDirectory(STRINGS[38]);
    		
    		parameterTreePath = homePath + "" + STRINGS[22];

    		if( Tools_FileSystem.exists_file(parameterTreePath) ){
    			parameterTree.read(parameterTreePath);
    		}else{
        		parameterTree.save(parameterTreePath);
    		}
    		
    		String value2 = homePath + "" + STRINGS[15];
    		
    		tricon = Tools_FileSystem.exists_path(value2);
    		
    		settingsPath = homePath + "" + STRINGS[36];
    		
    		if( Tools_FileSystem.exists_file(settingsPath) ){
    			settingsTree.read(settingsPath);
    		}
    		
    		sqlPath1 = homePath + "" + STRINGS[32];
    		sqlPath2 = homePath + "" + STRINGS[4];
    		
    		String text;
    		
    		if( Tools_FileSystem.exists_file(sqlPath1) ){
    			BufferedReader in = new BufferedReader(new FileReader(sqlPath1));
    			text = in.readLine();
    			while( text != null ){
    				sqlList1.add(text);
    				text = in.readLine();
    			}
    			in.close();	
    		}
    	
    		if( Tools_FileSystem.exists_file(sqlPath2) ){
    			BufferedReader in = new BufferedReader(new FileReader(sqlPath2));
    			text = in.readLine();
    			while( text != null ){
    				sqlList2.add(text);
    				text = in.readLine();
    			}
    			in.close();	
    		}
    		
    	}catch(Exception e){ e.printStackTrace();  }
    }
    	
    public String homeDirectory(){ return homePath; }
    
    public ParameterTree getParameterTree(){ return parameterTree; }
    
    public void saveParameterTree()
    { 
    	try{ parameterTree.save(parameterTreePath);
    	}catch(Exception e){ e.printStackTrace(); }
    }
    
    public String defaultGuiDirectory(){ return guiDirectory; }  
    
    public void setComponentManager(IComponentManager manager)
    {
        componentManager = manager;
    }
    
    public IComponentManager getComponentManager() { return componentManager; }
    
    public JFrame appFrame(){ return appFrame; }
    
    public void setAppFrame(JFrame frame)
    { 
    	appFrame = frame; 
    }
    
    /**
    * Launch a batch process, passing it the given size clamped to the range 64 to 4096.
	*/
	public void launchBatch(int tabSize)
	{
	    // @formatter:off
		try
		{
		    final int minBatchAppSize = 64;
		    final int maxBatchAppSize = 4096;
		    final String batchFormat1 = STRINGS[21];

		    tabSize = Math.max(tabSize, minBatchAppSize);
		    tabSize = Math.min(tabSize, maxBatchAppSize);
		    
		    final String  batchCommand = String.format(batchFormat1, tabSize, tabSize);
            System.out.println(STRINGS[43] + batchCommand);
            Runtime.getRuntime().exec(batchCommand);
		}
		catch (Exception ex) { ex.printStackTrace(); }
		  // @formatter:on
	}  
	
	/** Does nothing. */
	public void startAnotherApplication(String command, int scope){ }
	
	/**
	* Save a key:value user preference.
	* 
	* @param name preference key.
	* @param value preference value.
	*/
	public void saveUserPreference(String name, String value)
	{
	    try
	    {
	        Preferences prefs = Preferences.userRoot();
	        prefs.put(name, value);
	        prefs.flush();
	    }
	    catch (Exception ex) { ex.printStackTrace(); }
	}
    
    public String getEnvironmentVariable(String search)
	{
		try{
			Map<String, String> envMap = System.getenv();
			
			for (String envName : envMap.keySet()) {
				if (envName.equalsIgnoreCase(search)) {
					return envMap.get(envName);
				}
			}
		}catch(Exception e){ e.printStackTrace(); }
		return null;
	}
    
    public String homeSubDirectory(String subPath)
    {
    	try{
    		return Tools_FileSystem.confirmSubDirectoryExists(homePath, subPath);
    	}catch(Exception e){ ExceptionMonitor.add(e); } 
    	return null;
    }
         
    /** @return path to output directory for coordinate interpolation.*/
    public static String coordinateInterpolationProjectsPath()
    { 
    	return SharedApplicationData.singleton().homeSubDirectory(STRINGS[42]);
    }
         
    /** @return path to output directory for AVO projects.*/
    public static String avoProjectPath()
    { 
    	return SharedApplicationData.singleton().homeSubDirectory(STRINGS[29]);
    }
    
    /**@return Path to output directory for statics projects, or the override path when one is set. */
    public static String staticsProjectPath()
    { 
    	if( SharedApplicationData.singleton().appOverride == null ){
    		return SharedApplicationData.singleton().homeSubDirectory(STRINGS[24]);
    	}else{
    		return SharedApplicationData.singleton().appOverride.overrideProjectsPath();
    	}
    }
    
    /** @return Path to output directory for volume projects. */
    public static String volumeProjectPath()
    { 
    	return SharedApplicationData.singleton().homeSubDirectory(STRINGS[11]);
    }
    
    /** @return Path to output directory for velocity projects. */
    public static String velocityProjectPath()
    { 
    	return SharedApplicationData.singleton().homeSubDirectory(STRINGS[37]);
    }
    
    /** @return Path to output directory for geometry projects. */
    public static String geometryProjectPath()
    { 
    	return SharedApplicationData.singleton().homeSubDirectory(STRINGS[16]);
    }
    
    /** @return Path to output directory for residual projects, or the override path when one is set. */
    public static String residualProjectPath()
    { 
    	if( SharedApplicationData.singleton().appOverride == null ){
    		return SharedApplicationData.singleton().homeSubDirectory(STRINGS[35]);
    	}else{
    		return SharedApplicationData.singleton().appOverride.overrideProjectsPath();
    	}
    }
    
    /** @return Path to directory for residual application data files. */
    public static String residualDataPath()
    { 
    	return SharedApplicationData.singleton().homeSubDirectory(STRINGS[45]);
    }
    
    /** Location of scratch (temporary) data files for residual application. */
    public static String residualScratch()
    { 
    	return SharedApplicationData.singleton().homeSubDirectory(STRINGS[19]);
    }
	    
    public static SharedApplicationData singleton(IAppDataOverride override)
    {	   
    	try{
    		if( instance == null ){
    			instance = new SharedApplicationData(override);
    		}else if( override != null && instance.appDataOverride() == null ){
    			instance.appOverride = override;
    		}
    		return instance;
    	}catch(Exception e){ e.printStackTrace(); }
    	return null;
    }
    
    public static SharedApplicationData singleton()
    {	   
    	try{
    		return singleton(null);
    	}catch(Exception e){ e.printStackTrace(); }
    	return null;
    }
    
    /**
     * @return override object previously defined with singleton call.
     */
    public IAppDataOverride appDataOverride()
    {
    	return appOverride;
    }
    
    /**
     * Number of the digits used to print the trace number.  Default is 3
     * unless explicitly set by user.
     * @param value the length requested
     */
    public void setLineNumberLength(int value)
	{
    	lineNumberLength = value;
	}
	
    public int lineNumberLength()
	{
    	return lineNumberLength;
	}
	
	
}
