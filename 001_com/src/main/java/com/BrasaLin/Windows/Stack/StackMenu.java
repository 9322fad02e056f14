/*
 * Adds one menu to a given menu bar and turns its items' clicks into actions: most items ask the
 * shared component manager to show a panel class, the export item writes shots from the current
 * session's shot table to an XtGeo file, and the close item calls the onClose hook, which is empty
 * here. A single listener, this object, handles all items and tells them apart by comparing the
 * event source with each stored item. Menu labels and other strings come from the texts table
 * built in the static block.
 */
package com.BrasaLin.Windows.Stack;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Windows.Shared.IComponentManager;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Seismic.XtGeo.XtGeoWriter;
import com.BrasaLin.Windows.Java2D.Ensemble.EnsemblePanel;
import com.BrasaLin.Windows.LWRS.LwrsPanel;
import com.BrasaLin.Windows.Shear.ShearPanel;
import com.BrasaLin.Windows.Synthetic.SimulationPanel;
import com.BrasaLin.Windows.Volume.VolumePanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

public class StackMenu implements ActionListener
{
	protected JMenu       menu;
	protected JMenuItem   volumeItem;
	protected JMenuItem   traceItem;
	protected JMenuItem   secondaryItem;
	protected JMenuItem   synthenticItem;
	protected JMenuItem   lwrsItem;
	protected JMenuItem   volumeOpenItem;
	protected JMenuItem   ensembleItem;
	protected JMenuItem   exportItem;
	protected JMenuItem   closeItem;
	
	private static final String[] texts;
	
	/**
	 * The menu object is made before the try block, so it exists even if adding the items fails;
	 * the item order here sets the order on screen, with a separator before the last three items.
	 */
	public StackMenu(JMenuBar menuBar)
	{
		menu =   new JMenu(texts[7]);
		
		try
		{
			menuBar.add(menu);
		
			volumeItem     = createItem(menu, texts[10]);
			traceItem      = createItem(menu, texts[13]);
			volumeOpenItem = createItem(menu, texts[17]);
			lwrsItem       = createItem(menu, texts[14]);
			synthenticItem = createItem(menu, texts[2]);
			secondaryItem  = createItem(menu, "");
			
			menu.addSeparator();

			ensembleItem   = createItem(menu, texts[6]);
			exportItem     = createItem(menu, texts[4]);
			closeItem      = createItem(menu, "");
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	/**
	 * Each item is registered with this object as its listener, which is how actionPerformed
	 * receives every click.
	 */
	protected JMenuItem createItem(JMenu menu, String text)
	{
		try
		{
			JMenuItem item;
			
			item = new JMenuItem(text);
			menu.add(item);
			
			item.addActionListener(this);
			
			return item;
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
			return null;
		}
	}
	/**
	 * The exception is caught inside the method and handed to ExceptionMonitor, so in spite of the
	 * throws clause no caller ever sees it.
	 */
	protected void throwError() throws Exception
	{
		try
		{
			throw new Exception(texts[15]);
		}
		catch(Exception f)
		{
			ExceptionMonitor.add(f);
		}
	}
	/**
	 * The first row's shot supplies a trace whose length sets the writer's sample count, so the
	 * shot table must have at least one row. The same Ensemble object is refilled for each shot
	 * before it is written, and -9999 is passed for the two trailing writer arguments.
	 */
	protected void exportTraces()
	{
		int[]         t = StackFlags.getFlags();
		
		try
		{
			String                                filePath          = Tools_Chooser.getFileName();
			Table_Abstract                        shotTable         = RefractionSession.getInstance().shotTable();
			int                                   column            = shotTable.column_indexOfColumn(texts[12]);
			int                                   shotID            = shotTable.getInt(0, column);
			Ensemble                              ensemble          = new Ensemble();
			RefractionSession.getInstance().ensemble_Shot(ensemble, shotID, true);
			EnsembleTrace                         trace             = ensemble.trace(0);
			int                                   sampleCount       = trace.data().length();
			int                                   maximumRows       = 100;
			// At most 100 shots are written: a table of 250 rows gives 100, while one of 30 rows
			// gives 30.
			int                                   shotsCount        = Math.min(maximumRows, shotTable.row_count());
			XtGeoWriter                           writer            = new XtGeoWriter(filePath, sampleCount);
			
			String                                description       = texts[4];
			String                                owner             = texts[0];
			writer.writeHeader(description, owner, shotsCount);
			
			for(int k=0; k < shotsCount; k++)
			{
				shotID = shotTable.getInt(k, column);
			
				RefractionSession.getInstance().ensemble_Shot(ensemble, shotID, true);
				writer.writeEnsemble(ensemble, shotID, -9999, -9999);

				// The progress line shows the zero-based index against the full row count, not
				// against the capped shotsCount.
				String msg = String.format(texts[8], k, shotTable.row_count());
				System.out.println(msg);
				
				// If StackFlags returned a non-null array, the method returns right after the
				// first shot is written, before the loop or the close call goes further.
				if(t != null)
				{
					return;
				}
			}
			
			writer.close();
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	protected void onClose()
	{
	}
	/**
	 * Close and export are checked first. Each panel item then passes its panel class name and two
	 * strings from texts to showComponent, and returns once it has matched.
	 */
	public @Override void actionPerformed(ActionEvent e)
	{
		try
		{
			Object                     src       = e.getSource();
			IComponentManager          cm        = SharedApplicationData.singleton().getComponentManager();
			
			if(closeItem == src)      {onClose();              return;}
			
			if(exportItem == src)     {exportTraces();         return;}
			
			if(e.getSource() == volumeOpenItem)
			{
				cm.showComponent(VolumePanel.class.getName(), texts[17], texts[9], true);
				return;
			}
			if(e.getSource() == lwrsItem)
			{
				cm.showComponent(LwrsPanel.class.getName(), texts[14], texts[19], true);
				return;
			}
			if(e.getSource() == ensembleItem)
			{
				cm.showComponent(EnsemblePanel.class.getName(), texts[11], texts[20], true);
				return;
			}
			if(e.getSource() == traceItem)
			{
				cm.showComponent(TracePanel.class.getName(), texts[18], texts[16], true);
				return;
			}
			if(e.getSource() == volumeItem)
			{
				cm.showComponent(RefractionPanel.class.getName(), texts[5], texts[1], true);
				return;
			}
			if(e.getSource() == secondaryItem)
			{
				// This item's own label doubles as the panel title, and an empty string is passed
				// as the other text.
				cm.showComponent(ShearPanel.class.getName(), secondaryItem.getText(), "", true);
				return;
			}
			// Any source that no earlier branch matched, other than the synthetic item, ends here
			// without doing anything.
			if(e.getSource() != synthenticItem) {return;}
			
			cm.showComponent(SimulationPanel.class.getName(), texts[2], texts[3], true);
		}
		catch(Exception f)
		{
			ExceptionMonitor.add(f);
		}
	}

	/**
	 * This block decodes the same way as in the spreadsheet pane but with its own keys and
	 * pattern; the second part starts after the first part's source ends, and slots left unfilled
	 * become "".
	 */
	static
	{
		String[] strings   = new String[21];
		int      count     = 0;
		String   src       = "";
		int      length    = "".length();
		char     splitChar = (char)6;
		int      start     = -1;
		int      key       = 65;
		boolean  lastPart  = false;
		
		// Each part holds length-prefixed chunks, XORed with the part's key and a 7-char pattern
		while(true)
		{
			start++;
			
			if (start + splitChar > src.length()) { java.util.Arrays.fill(strings, count, strings.length, ""); break; }
			char[] chars = src.substring(start, start + splitChar).toCharArray();
			
			for(int n3 = 0; n3 < chars.length; n3++)
			{
				int n5;
				
				switch(n3 % 7)
				{
				case 0: n5 = 64; break;
				case 1: n5 = 35; break;
				case 2: n5 = 17; break;
				case 3: n5 = 73; break;
				case 4: n5 = 35; break;
				case 5: n5 = 59; break;
				default:n5 = 15; break;
				}
				
				chars[n3] = (char)(chars[n3] ^ (key ^ n5));
			}
			
			strings[count++] = new String(chars).intern();
			
			start += splitChar;
			
			// A position still inside the source means the character there is the next chunk's
			// length; otherwise decoding moves to the second part or stops.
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
			splitChar = (char)4;
			start     = -1;
			key       = 1;
			lastPart  = true;
		}
		
		texts = strings;
	}
}
