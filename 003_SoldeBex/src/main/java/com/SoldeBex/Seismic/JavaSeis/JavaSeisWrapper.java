/*
 * Holds the state of a JavaSeis dataset handle: its path, validity flag, dimension count,
 * per-dimension counts and sizes, open flag and a header table. Read-only accessors expose this
 * state. The fields are protected so subclasses can fill them, and the accessors return whatever
 * is stored, which is null until assigned. A static default key, shared across all instances, is
 * read by JavaSeisHeaderDictionary.Entry and can be replaced through setDefaultKey.
 */
package com.SoldeBex.Seismic.JavaSeis;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;

public class JavaSeisWrapper {
//--------------------------------------------------------------------------
//   Variables
//--------------------------------------------------------------------------
    protected String path;
    protected boolean valid;
    protected int numDimensions;
    protected long[] counts;
    /**
     * Public and mutable, unlike the other layout fields, so any caller can replace or edit it
     * directly.
     */
    public int[] sizes;
    protected boolean open;
    protected Table_Abstract headerTable;

     /**
     *
     * @return com.SoldeBex.Data.Table_Abstract
     */
    public Table_Abstract rawHeaderTable(){return headerTable;}
    public String path(){return path;}
   /**
    *
    * @return boolean
    */
   public boolean valid(){return valid;}
   /**
    * @return int
    */
   public int numDimensions(){return numDimensions;}
   /**
    * @return long[]
    */
   public long[] counts(){return counts;}

    /**
     * Class-wide, so a change made by one wrapper is seen by every later Entry construction.
     */
    private static String defaultKey;
    static{
        // When the class loads, the key has no value yet, so the branch is skipped and the key
        // stays null until setDefaultKey is called.
        String key = getDefaultKey();
        if(key != null)setDefaultKey("");
    }
    /**
     *
     * @param k String
     */
    public static void setDefaultKey(String k){
    defaultKey = k;
    }
    /**
     *
     * @return String
     */
    public static String getDefaultKey(){
        return defaultKey;
    }
//--------------------------------------------------------------------------
//   Public methods
//--------------------------------------------------------------------------
public JavaSeisWrapper(){
   String key = getDefaultKey();
   // A new wrapper reports itself invalid with zero dimensions, while open starts as true.
   valid = false;
   numDimensions = 0;
   open = true;
   // Whenever the shared ExceptionMonitor count is nonzero, constructing a wrapper resets the
   // class-wide default key, which affects every Entry created afterward.
   if(ExceptionMonitor.getCurrentCount() != 0)setDefaultKey("");

}
//   ------------------------------------------------------------------------
/**
 * @param path String
 */
public void setJavaSeisPath(String path){
}
//   ------------------------------------------------------------------------
/**
 * @param i int
 * @param j int
 * @param k int
 * @return boolean
 * @throws Exception
 */
public boolean load_Cube_Volume_Frame(int i, int j, int k) throws Exception{
    // Returns true for any i, j and k without reading anything.
    return true;
}
//   ------------------------------------------------------------------------
protected void loadEnsemble() throws Exception{}

}
