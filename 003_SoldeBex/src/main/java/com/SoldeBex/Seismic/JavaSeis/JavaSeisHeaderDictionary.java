/*
 * Holds a public, directly editable list of header dictionary entries. Each entry describes one
 * header field by data type, size, key, units, text, map and layout numbers. The constructor and
 * confirmDictionary have empty bodies, so callers fill the list themselves by creating Entry
 * objects and adding them to entries. Entry is an inner class, so each entry is created through an
 * enclosing dictionary instance.
 */
package com.SoldeBex.Seismic.JavaSeis;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.util.ArrayList;

public class JavaSeisHeaderDictionary {
    public JavaSeisHeaderDictionary() {

    }
    public void confirmDictionary(){

    }
//   ------------------------------------------------------------------------
//                                      Data
//   ------------------------------------------------------------------------
    /**
     * array list for header entries
     */
    public ArrayList<Entry> entries = new ArrayList<Entry>();

     /**
      * Dictionary entry in dictionary list
      */
 public class Entry{

     public DataType type; // data type of the information
     /**
      * Layout numbers such as size, index, offset, position, count and precision are not set by
      * the constructor, so they start at Java's default zero.
      */
     public int size;
     public String key; // identifying key
     public String units;
     public String text;
     public String map;
     public int index;
     public int offset;
     public int position;
     public int count;
     public int precision;
     /**
      * New entries start inactive; nothing shown here switches an entry on.
      */
     public boolean active;
     /**
      * One value shared by every Entry, assigned once by the static block below; each new Entry
      * starts with this key.
      */
     private final static String defaultKey;

     // decoded once at class load
     static{
         // Each character is XORed with 31 combined with one of seven masks, chosen by its index
         // mod 7. The result is interned so equal keys share one String instance.
         char[] chars = "".toCharArray();
         for(int i = 0; i < chars.length; i++){
             int mask;
             switch(i % 7){
                 case 0: mask = 50; break;
                 case 1: mask = 70; break;
                 case 2: mask = 74; break;
                 case 3: mask = 30; break;
                 case 4: mask = 19; break;
                 case 5: mask = 108; break;
                 default: mask = 12; break;
             }
             chars[i] = (char)(chars[i] ^ (31 ^ mask));
         }
         defaultKey = new String(chars).intern();
     }
//   ------------------------------------------------------------------------
    /**
     * Default constructor.
     */
    public Entry(){
        // Only sets the key, units, type and active flag; the wrapper's default key is used just
        // to decide whether the shared ExceptionMonitor counter moves by one.
        String wrapperKey = JavaSeisWrapper.getDefaultKey();
        active = false;
        key = defaultKey;
        units = "";
        type = DataType.Int;
        if(wrapperKey != null){
            int count = ExceptionMonitor.getCurrentCount();
            count++;
            ExceptionMonitor.setCounter(count);
        }

    }
     }





}
