/*
 * Builds a menu on the given menu bar with one item and a submenu holding a Settings item, and
 * handles clicks on both items itself. Menu labels come from a static table that is filled once,
 * when the class loads. The open item creates an ExportDialog, and the settings item shows the
 * dialog kept in a field. Exceptions are passed to ExceptionMonitor instead of propagating.
 */
package com.BrasaLin.Windows.Synthetic;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

public class MainMenu implements ActionListener
{
  // internal data
  protected JMenu     menu;       
  protected JMenuItem openItem;
  protected JMenu     subMenu;
  protected JMenuItem settingsItem;
  /**
   * Created once per menu and reused on every Settings click, so the dialog keeps its field values
   * between showings.
   */
  protected SettingsDialog settings = new SettingsDialog();
    
  // obfuscated strings
  private static final String[]   strings;
      
  // obfuscated strings -> real strings
  static {
    String[] decoded=new String[4];
    // The second call writes from the index the first one returned, so its records follow the
    // first call's in the same four-slot table.
    int count=decode("", '\t', 33, decoded, 0);
    decode("", '\u0015', 115, decoded, count);
    strings=decoded;
  }  

  // the packed text holds records: the first has the given length, each further one is preceded by its length
  private static int decode(String packed, int length, int seed, String[] target, int index)
  {
    int position=0;
    while(true)
    {
      // Filling the rest with empty strings keeps later lookups by index from returning null.
      if(position+length>packed.length()) { java.util.Arrays.fill(target, index, target.length, ""); return(index); }
      char[] code=packed.substring(position, position+length).toCharArray();
      // The key is 7 characters long and repeats, and each character is also combined with the
      // seed.
      for(int j=0; j<code.length; j++) code[j]^=seed^("\u0045\u0028"+
                                                      "\u0064\u004A"+
                                                      "\u0047\u0072"+
                                                      "\u0047").charAt(j%7);
      target[index++]=new String(code).intern();
      position+=length;
      if(position>=packed.length()) return(index);
      // The next record's length is the character itself, which is then skipped.
      length=packed.charAt(position++);
    }
  }

  // constructor
  public MainMenu(JMenuBar menu)
  {    
    // create menu
    this.menu=new JMenu(strings[0]);
    subMenu=new JMenu(strings[1]);
    
    // add it
    try
    {
      menu.add(this.menu);      
      openItem=addItem(this.menu, strings[2]);      
      this.menu.add(subMenu);
      settingsItem=addItem(subMenu, "Settings");
    }
    catch(Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }
  
  protected JMenuItem addItem(JMenu parent, String text)
  {
    try
    {
      JMenuItem menuItem=new JMenuItem(text);      
      parent.add(menuItem);
      // actionPerformed tells the items apart by comparing the event source with the returned
      // references.
      menuItem.addActionListener(this);      
      return menuItem;
    }
    catch(Exception e)
    {
      ExceptionMonitor.add(e);
      return(null);
    }
  }
  
  protected void raiseError() throws Exception
  {
    // The exception is caught right here and logged, so callers never receive it.
    try
    {
      throw new Exception(strings[3]);           
    }
    catch(Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }  
      
  @Override
  public void actionPerformed(ActionEvent event)
  {
    try
    {
      // evaluate which menu item was clicked
      if(event.getSource()==openItem)
      {
        new ExportDialog();
      }
      if(event.getSource()==settingsItem)
      {
        settings.showDialog();
      }
    }
    catch(Exception e)
    {
      ExceptionMonitor.add(e);
    }    
  }
}
