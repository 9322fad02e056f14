/*
 * Captures one exception together with the time it was recorded and its stack trace. It presents
 * that trace as a Swing table model with one row per stack frame and four columns: class name,
 * file name, line number and method name. Column headings come from a six-slot name array decoded
 * once when the class loads. A null stack trace gives an empty table with no rows or columns.
 */
package com.SoldeBex.Shared;

import java.util.Date;

import javax.swing.table.AbstractTableModel;

//------------------------------------------------------------------------------
//------------------------------------------------------------------------------
//------------------------------------------------------------------------------
public class ExceptionMonitorEntry extends AbstractTableModel
{

  public Exception exception;
  /**
   * Wall-clock time at construction, formatted by Date.toString in the default time zone.
   */
  public String timestamp;

  protected StackTraceElement[] stackTrace;

  //--------------------------------------------------------------------------
  //--------------------------------------------------------------------------
  //--------------------------------------------------------------------------
  public ExceptionMonitorEntry( Exception e )
  {
    try
    {
      exception = e;

      Date d = new Date();
      timestamp = d.toString();

      stackTrace = e.getStackTrace();

    }
    catch( Exception c )
    {
      // A null argument makes getStackTrace throw NullPointerException, which is caught here;
      // exception stays null, timestamp is already set, and stackTrace stays null, so the table
      // shows nothing.
      c.printStackTrace();
    }
  }

  //--------------------------------------------------------------------------
  //--------------------------------------------------------------------------
  //--------------------------------------------------------------------------
  public StackTraceElement[] getStackTraceArray()
  {
    return stackTrace;
  }



//================= TABLE MODEL METHODS  ================================={
  @Override
  public int getRowCount()
  {
    if( stackTrace == null ){return 0; }
    // One row per stack frame, with frame 0 first as returned by getStackTrace.
    return stackTrace.length;
  }

  //--------------------------------------------------------------------------
  //--------------------------------------------------------------------------
  //--------------------------------------------------------------------------
  @Override
  public int getColumnCount()
  {
    if( stackTrace == null ){return 0; }
    // Four columns whenever a trace exists, even if it has no frames.
    return 4;
  }

  //--------------------------------------------------------------------------
  //--------------------------------------------------------------------------
  //--------------------------------------------------------------------------
  @Override
  public Object getValueAt( int r, int c )
  {
    try
    {
      // Any request on a missing trace, or with r or c out of range, gets an empty string instead
      // of an exception.
      if( stackTrace == null ){return ""; }
      try {
        if( r < 0 || r >= getRowCount() ){return ""; }
      } catch (Exception ex) {
        // passThrough returns its argument unchanged, so the exception reaches the outer catch,
        // which prints it and answers "".
        throw passThrough(ex);
      }
      try {
        if( c < 0 || c >= 4 ){return ""; }
      } catch (Exception ex) {
        throw passThrough(ex);
      }
      if( c == 0 )
      {
        return stackTrace[r].getClassName();
      }
      if( c == 1 )
      {
        return stackTrace[r].getFileName();
      }
      else if( c == 2 )
      {
        // Passed through as text, so a negative line number, which StackTraceElement uses when the
        // number is unknown, shows as that negative number.
        return Integer.toString( stackTrace[r].getLineNumber() );
      }
      else if( c == 3 )
      {
        return stackTrace[r].getMethodName();
      }
      return "";
    }
    catch( Exception e )
    {
      e.printStackTrace();
    }
    return "";
  }

  //--------------------------------------------------------------------------
  //--------------------------------------------------------------------------
  //--------------------------------------------------------------------------
  @Override
  public String getColumnName(int c)
  {
    try
    {
      // Columns 0, 1, 2 and 3 take heading slots 0, 5, 4 and 3; any other index takes slot 1.
      if( c == 0 ){return columnNames[0]; }
      else if( c == 1 ){return columnNames[5]; }
      else if( c == 2 ){return columnNames[4]; }
      else if( c == 3 ) {return columnNames[3];}
      else{
      return columnNames[1];
      }
    }
    catch( Exception e )
    {
      e.printStackTrace();
    }
    // Reached only when the lookup above throws; it then answers with slot 2.
    return columnNames[2];
  }


//================= end of TABLE MODEL METHODS  =============================}

private static Exception passThrough(Exception e){
    return e;
}

/**
 * Splits a packed string into segments, each one after the first prefixed
 * by its length, decodes them and stores them from index count on.
 *
 * @return the next free index
 */
private static int decodeSegments(String packed, int firstLength, int key, String[] out, int count){
    // Uses the same segment layout as Aram: each segment after the first is preceded by one
    // character whose code is its length, and a segment that would overrun the end fills the
    // remaining slots with "".
    int length = packed.length();
    int segmentLength = firstLength;
    int pos = -1;
    while(true){
        pos++;
        if(pos + segmentLength > length){ java.util.Arrays.fill(out, count, out.length, ""); return count; }
        out[count++] = decode(packed.substring(pos, pos + segmentLength), key);
        pos += segmentLength;
        if(pos >= length){
            return count;
        }
        segmentLength = packed.charAt(pos);
    }
}

private static String decode(String segment, int key){
    char[] chars = segment.toCharArray();
    for(int i = 0; i < chars.length; i++){
        int mask;
        switch(i % 7){
            case 0: mask = 42; break;
            case 1: mask = 84; break;
            case 2: mask = 77; break;
            case 3: mask = 124; break;
            case 4: mask = 47; break;
            case 5: mask = 124; break;
            default: mask = 58; break;
        }
        // Each character is XORed with key XOR a mask cycling through seven values by index mod 7;
        // XOR undoes itself, so decoding twice with one key restores the input.
        chars[i] = (char)(chars[i] ^ (key ^ mask));
    }
    return new String(chars).intern();
}

//=========================== Class Variables =============================} {
private static final String[] columnNames;
static{
    // Six slots are enough for every index getColumnName reads, 0 to 5.
    String[] names = new String[6];
    // The first segment is 10 characters long and uses key 118; the second call, with key 56 and a
    // first length of 11, continues at the returned index.
    int count = decodeSegments("", 10, 118, names, 0);
    decodeSegments("", 11, 56, names, count);
    columnNames = names;
}

//--------------------------------------------------------------------------
}
