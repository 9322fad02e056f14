/*
 * Builds a two-sided split view: the left side holds a file chooser and a button, and the right
 * side is an empty vertical panel. A chosen file (reported through the generic listener callback)
 * and a button press both lead to refreshState, which looks at the chosen path's suffix. The class
 * also reports its key, title and category for the application frame, and it holds a static
 * RefractionSession array shared by every instance. Every exception is sent to ExceptionMonitor
 * rather than thrown.
 */
package com.BrasaLin.Windows.Spreadsheet;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationFrame2;
import com.BrasaLin.Windows.Shared.FileChooserWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JSplitPane;

public class SpreadsheetPane extends JSplitPane implements ActionListener, GenericObjectListener.Listener, ApplicationFrame2
{
	protected FileChooserWidget   spreadsheetView;
	protected JButton             actionButton;
	
	/**
	 * This array belongs to the class, not to a pane, so a replacement made through setSharedData
	 * is seen by every instance; the static block starts it as five null slots.
	 */
	private static RefractionSession[] sharedData;
	private static final String[]      texts;
	
	/**
	 * The static block fills texts before any constructor runs, so both panel builders can index
	 * it; a builder that fails returns null and that side of the split is left empty.
	 */
	public SpreadsheetPane()
	{
		super(JSplitPane.HORIZONTAL_SPLIT);
		
		try
		{
			setLeftComponent(createControlPanel());
			setRightComponent(createInfoPanel());
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	/**
	 * The chooser is given this pane as its listener, which is how file selections reach
	 * handleGenericObjectListener; the stretch keeps the chooser and button packed at the top.
	 */
	protected JComponent createControlPanel()
	{
		try
		{
			LinearLayoutWidget controlPanel;

			controlPanel = LinearLayoutWidget.vert(0, null);
			spreadsheetView = new FileChooserWidget(false, false, 0, texts[5], this);
			controlPanel.addComponent(spreadsheetView, 0);
			
			actionButton = controlPanel.createButton(texts[2], this, 0);
			
			controlPanel.addStretch(10);
			
			Tools_FontChanger.changeSizeOfFont(controlPanel, -2, null, true);
			
			return controlPanel;
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
			return null;
		}
	}
	protected JComponent createInfoPanel()
	{
		try
		{
			LinearLayoutWidget centerPanel = LinearLayoutWidget.vert(0, null);
		
			Tools_FontChanger.changeSizeOfFont(centerPanel, -2, null, true);
			
			return centerPanel;
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
			return null;
		}
	}
	public @Override String getKey()
	{
		return texts[0];
	}
	public @Override String getTitle()
	{
		return texts[3];
	}
	public @Override boolean isClosable()
	{
		return false;
	}
	public @Override String getCategory()
	{
		return texts[6];
	}
	public boolean isRefreshable()
	{
		return true;
	}
	public boolean isSaveable()
	{
		return true;
	}
	/**
	 * The path is tested against two suffixes in turn, so if it matched both, the isSaveable
	 * result from the second test would replace the first; a null path throws on endsWith and goes
	 * to the monitor.
	 */
	public void refreshState()
	{
		try
		{
			String  filePath;
		
			filePath = spreadsheetView.getFilePath();
			
			boolean refreshable = false;

			if(filePath.endsWith(texts[1]))
			{
				refreshable = isRefreshable();
			}

			if(filePath.endsWith(texts[4]))
			{
				refreshable = isSaveable();
			}
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	public void handleGenericObjectListener(Object source, Object cookie)
	{
		try
		{
			// Only events from this pane's own chooser count; callbacks from any other source are
			// ignored.
			if(source != spreadsheetView)      {return;}
		
			refreshState();
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	public @Override void actionPerformed(ActionEvent e)
	{
		try
		{
			if(e.getSource() != actionButton) {return;}

			refreshState();
		}
		catch(Exception f)
		{
			ExceptionMonitor.add(f);
		}
	}
	public static void setSharedData(RefractionSession[] data)
	{
		sharedData = data;
	}
	public static RefractionSession[] getSharedData()
	{
		return sharedData;
	}
	/**
	 * Each chunk's length is read from the character just before it; every character is XORed with
	 * the part's key combined with a seven-step repeating pattern, then interned; after the first
	 * part, a second part with its own key and first length is decoded the same way.
	 */
	static
	{
		setSharedData(new RefractionSession[5]);
		
		String[] strings   = new String[7];
		int      count     = 0;
		String   src       = "";
		int      length    = "".length();
		char     splitChar = (char)11;
		int      start     = -1;
		int      key       = 100;
		boolean  lastPart  = false;
		
		// Each part holds length-prefixed chunks, XORed with the part's key and a 7-char pattern
		while(true)
		{
			start++;
			
			// When the next chunk would run past the source, every slot not yet filled is set to
			// "" so that no lookup into texts sees null.
			if (start + splitChar > src.length()) { java.util.Arrays.fill(strings, count, strings.length, ""); break; }
			char[] chars = src.substring(start, start + splitChar).toCharArray();
			
			for(int n2 = 0; n2 < chars.length; n2++)
			{
				int n;
				
				switch(n2 % 7)
				{
				case 0: n = 43;  break;
				case 1: n = 118; break;
				case 2: n = 120; break;
				case 3: n = 59;  break;
				case 4: n = 58;  break;
				case 5: n = 94;  break;
				default:n = 44;  break;
				}
				
				chars[n2] = (char)(chars[n2] ^ (key ^ n));
			}
			
			strings[count++] = new String(chars).intern();
			
			start += splitChar;
			
			if(start < length)
			{
				splitChar = src.charAt(start);
				continue;
			}
			
			if(lastPart)
			{
				break;
			}
			
			src       = "";
			length    = "".length();
			splitChar = (char)23;
			start     = -1;
			key       = 4;
			lastPart  = true;
		}
		
		texts = strings;
	}
}
