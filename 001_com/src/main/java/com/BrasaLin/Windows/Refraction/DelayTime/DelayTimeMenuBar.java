/*
 * Builds a Swing menu inside a supplied menu bar and handles its clicks. The constructor adds a
 * root menu holding a nested submenu, a check-box item and a FilterMenu, and registers this object
 * as the listener of each item it creates. actionPerformed matches the event source against the
 * stored item fields and then opens a dialog or window, shows a component through the shared
 * component manager, flips a shared flag, or starts the DelayController. Most visible text comes
 * from the static labels array, which is filled once at class load. Exceptions are passed to
 * ExceptionMonitor instead of being thrown to Swing.
 */
package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Windows.Shared.IComponentManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

public class DelayTimeMenuBar implements ActionListener
{	/* data area */
	protected JMenu rootMenu;
	protected JMenuItem gainMenuItem;
	protected JMenuItem timeSettingsItem;
	protected JMenuItem picksItem;
	protected JMenuItem tracesItem;
	protected JMenu subMenu;
	protected JMenuItem runItem;
	protected JMenuItem componentItem;
	protected JMenuItem dialogItem;
	protected JMenuItem calibrationItem;
	protected JMenuItem aboutItem;
	protected JMenuItem logItem;
	protected JMenuItem helpItem;
	protected JMenuItem viewItem;
	protected JMenuItem optionsItem;
	protected JMenuItem velocityItem;
	protected JCheckBoxMenuItem toggleItem;
	protected FilterMenu filterMenu;
	/**
	 * Null until the dialog item is first clicked, then reused by later clicks, so one instance
	 * serves every opening.
	 */
	protected DelayTimeDialog delayDialog;
	/**
	 * The constructor and actionPerformed read indexes 0 through 28, so the array must hold 29
	 * entries with none null.
	 */
	private final static String[] labels;
	// decodes the menu labels
	static{
	    // lcl is read as a sequence of chunks: stl is the length of the current chunk and trl is
	    // the cursor, which starts one before the first character.
	    String lcl = "";
	    int lnt = lcl.length();
	    int stl = 25;
	    int trl = -1;
	    String[] gp = new String[29];
	    int ic = 0;
	    outer:
	    while(true){
	        int start = 100;
	        trl++;
	        // If fewer than stl characters remain, every unfilled slot from ic onward becomes "".
	        // This keeps each index non-null, so no later read of labels hits null.
	        if (trl + stl > lcl.length()) { java.util.Arrays.fill(gp, ic, gp.length, ""); labels = gp; break; }
	        String txt = lcl.substring(trl, trl+stl);
	        int stage = -1;
	        while(true){
	            int cstg = stage;
	            char[] fd = txt.toCharArray();
	            int s2 = fd.length;
	            for(int f = 0; f < s2; f++){
	                // Each character is XORed with start and with one of seven constants chosen by
	                // its position mod 7. The key pattern therefore repeats every seven
	                // characters.
	                fd[f] ^= start^(f%7==0?0x56: f%7==1?0x3e: f%7==2?0x9: f%7==3?0x70: f%7==4?0x15: f%7==5?0x50:
                    0x46);
	            }
	            String dfv = new String(fd).intern();
	            switch(cstg){
	                case 0: gp[ic++] = dfv;
	                    // After a chunk is stored, the character just past it gives the length of
	                    // the next chunk. The loop stops when the cursor reaches the end of lcl.
	                    if((trl+=stl) < lnt){
	                        stl = lcl.charAt(trl);
	                        break;
	                    }
	                    labels=gp;
	                    break outer;
	                default: gp[ic++] = dfv;
	                    if((trl+=stl) < lnt){
	                        stl = lcl.charAt(trl);
	                        continue outer;
	                    }
	                    // When the first source runs out in the default stage, the code resets the
	                    // source, sets the chunk length to 14 and falls through. Stage then
	                    // becomes 0 and the key base becomes 38 for the following chunks.
	                    lcl = "";
	                    lnt = lcl.length();
	                    stl = 14;
	                    trl = -1;
	                    break;
	            }
	            stage=0;
	            start = 38;
	            trl++;txt = lcl.substring(trl,trl+stl);
	        }
	    }
	}
	/**
	 * constructor
	 * @param menuBar
	 */
	public DelayTimeMenuBar(JMenuBar menuBar)
	{	rootMenu = new JMenu(labels[1]);
		// The submenu is created here but attached only after the items above it, so its position
		// within the root menu is fixed by the add order.
		subMenu = new JMenu(labels[24]);
		delayDialog = null;
		// If any step throws, the remaining item fields stay null. actionPerformed then compares
		// sources against null, which never matches a real event source.
		try
		{	menuBar.add(rootMenu);

			picksItem = createMenuItem(rootMenu, labels[28]);
			tracesItem = createMenuItem(rootMenu, labels[22]);
			rootMenu.addSeparator();
			dialogItem = createMenuItem(rootMenu, labels[11]);
			rootMenu.addSeparator();
			gainMenuItem = createMenuItem(rootMenu, labels[14]);
			timeSettingsItem = createMenuItem(rootMenu, labels[15]);
			velocityItem = createMenuItem(rootMenu, "Layer velocities...");
			rootMenu.addSeparator();
			rootMenu.add(subMenu);
			runItem = createMenuItem(subMenu, labels[4]);
			optionsItem = createMenuItem(subMenu, "Options...");
			rootMenu.addSeparator();
			calibrationItem = createMenuItem(rootMenu, labels[8]);
			componentItem = createMenuItem(rootMenu, labels[16]);
			rootMenu.addSeparator();
			toggleItem = createCheckBoxItem(rootMenu, labels[10]);
			filterMenu = new FilterMenu(rootMenu);
			rootMenu.addSeparator();
			aboutItem = createMenuItem(rootMenu, labels[20]);
			viewItem = createMenuItem(rootMenu, labels[2]);
			logItem = createMenuItem(rootMenu, labels[6]);
			helpItem = createMenuItem(rootMenu, labels[12]);
		} catch(Exception ex){ExceptionMonitor.add(ex);}
	}
	/**
	 * creates a JCheckBoxMenuItem
	 * @param parent
	 * @param title
	 * @return JCheckBoxMenuItem
	 */
	protected JCheckBoxMenuItem createCheckBoxItem(JMenu parent, String title)
	{	try
		{	JCheckBoxMenuItem item = new JCheckBoxMenuItem(title);
			// The item is added to its parent before the listener is registered. On failure the
			// method returns null.
			parent.add(item);
			item.addActionListener( this );
			return item;
		} catch(Exception ex){ExceptionMonitor.add(ex); return null;}
	}
	/**
	 * creates a MenuItem
	 * @param parent
	 * @param title
	 * @return JMenuItem
	 */
	protected JMenuItem createMenuItem(JMenu parent, String title)
	{	try
		{	JMenuItem item = new JMenuItem(title);
			parent.add(item);
			item.addActionListener( this );
			return item;
		} catch(Exception ex){ExceptionMonitor.add(ex); return null;}
	}
	@Override
	public void actionPerformed(ActionEvent evt)
	{	try
		{	IComponentManager pm = SharedApplicationData.singleton().getComponentManager();
			// Sources are compared by reference against the fields stored by the constructor.
			if(evt.getSource() == dialogItem)
			{	if(delayDialog == null) delayDialog = new DelayTimeDialog(false);
				delayDialog.showDialog();
			}
			else if(evt.getSource() == viewItem)
				pm.showComponent(DelayTimePanel.class.getName(), labels[17], labels[19], true);
			else if(evt.getSource() == timeSettingsItem)
			{	DelayTimeDialog2 dlg = new DelayTimeDialog2();
				dlg.load();
			}
			else if(evt.getSource() == gainMenuItem)
			{DelayModeDialog dlg = new DelayModeDialog();
				dlg.load();
			}
			else if(evt.getSource() == toggleItem)
			{	SharedApplicationData.j = !SharedApplicationData.j;
				toggleItem.setState(SharedApplicationData.j);
				if(SharedApplicationData.j) toggleItem.setText(labels[13]);
				else toggleItem.setText(labels[5]);
			}
			else if(evt.getSource() == componentItem)
				pm.showComponent(DiagnosticsWindow.class.getName(), labels[27], labels[18], true);
			else if(evt.getSource() == runItem)
		    com.BrasaLin.Refraction.DelayTime.DelayController.getInstance().run(2, 1);
			else if(evt.getSource() == calibrationItem)
				pm.showComponent(CalibrationWindow.class.getName(), labels[26], labels[7], true);
			else if(evt.getSource() == tracesItem)
				new DelayTimeWindow( DelayTimeView.DelayTimeEvent.Traces, false );
			else if(evt.getSource() == picksItem)
				new DelayTimeWindow( DelayTimeView.DelayTimeEvent.Picks, false );
			else if(evt.getSource() == optionsItem)
				new DelayTimeOptionsDialog(true, true, true).showDialog();
			else if(evt.getSource() == velocityItem)
				new VelocityEntryDialog();
			else if(evt.getSource() == logItem)
				pm.showComponent(LogWindow.class.getName(), labels[25], labels[0], true);
			else if(evt.getSource() == aboutItem)
				pm.showComponent(AboutWindow.class.getName(), labels[23], labels[3], true);
			else if(evt.getSource() == helpItem)
				pm.showComponent(HelpWindow.class.getName(), labels[9], labels[21], true);
		} catch(Exception ex){ExceptionMonitor.add(ex);}
	}
}
