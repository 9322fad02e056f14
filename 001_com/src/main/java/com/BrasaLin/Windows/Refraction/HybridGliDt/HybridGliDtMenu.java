/*
 * Adds a menu to the given menu bar with three items whose clicks this same object handles:
 * opening a component, creating a named project, or showing an about box. A new project name goes
 * through Tools_Strings.removeSpace and a check against the project directory, then runs as an
 * action on the shared RefractionSession singleton. Menu and dialog texts come from a label table
 * that the static initializer fills once when the class loads.
 */
package com.BrasaLin.Windows.Refraction.HybridGliDt;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.IComponentManager;
import com.BrasaLin.Action.Refraction.HybridGliDt.HybridGliDtAction;
import com.BrasaLin.Refraction.RefractionSession;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

public class HybridGliDtMenu implements ActionListener
{
	public HybridGliDtMenu(JMenuBar menuBar)
	{
		// The menu is created outside the try, so the field is set even if adding it to the bar
		// fails.
		menu = new JMenu(LABELS[13]);
		try{
			menuBar.add(menu);
			
			// actionPerformed compares these fields to the event source by reference, so each
			// returned item must be stored.
			openItem  = addItem(menu, LABELS[14]);
			newItem   = addItem(menu, LABELS[1]);
			aboutItem = addItem(menu, LABELS[6]);
		}catch(Exception ex){
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * Registers this object as the item's listener so clicks route to actionPerformed; returns
	 * null after reporting a failure.
	 */
	protected JMenuItem addItem(JMenu menu, String text)
	{
		try{
			JMenuItem returnValue = new JMenuItem(text);
			menu.add(returnValue);
			returnValue.addActionListener(this);
			return returnValue;
		}catch(Exception ex){
			ExceptionMonitor.add(ex);
			return null;
		}
	}

	/**
	 * Only the three stored items trigger work; events from any other source do nothing, and
	 * exceptions are reported to ExceptionMonitor instead of propagating.
	 */
	public void actionPerformed(ActionEvent event)
	{
		try{
			IComponentManager manager = SharedApplicationData.singleton().getComponentManager();
			if(event.getSource() == openItem){
				manager.showComponent(HybridGliDtComponent.class.getName(), LABELS[8], LABELS[12], true);
			}else if(event.getSource() == newItem){
				createProject();
			}else if(event.getSource() == aboutItem){
				showAbout();
			}

		}catch(Exception ex){
			ExceptionMonitor.add(ex);
		}
	}

	protected void createProject()
	{
		try{
			// showInputDialog returns null when the user cancels.
			String name = JOptionPane.showInputDialog(null, LABELS[4], LABELS[1], JOptionPane.PLAIN_MESSAGE);
			if(name == null){
				return;
			}else if(name.length() < 1){
				return;
			}
			name = Tools_Strings.removeSpace(name);
			// Checked again because a name made only of spaces can become empty after removeSpace.
			if(name.length() < 1){
				return;
			}
			RefractionSession session = RefractionSession.getInstance();
			// The directory and name are joined with no separator added, so the directory string
			// must already end in one.
			String path = session.getProjectDirectory() + "" + name;

			// An existing path stops creation after an error dialog.
			if(Tools_FileSystem.exists_path(path)){
				JOptionPane.showMessageDialog(
					null
					, LABELS[10]
					, LABELS[5]
					, JOptionPane.ERROR_MESSAGE
				);
				return;

			}

			// Two flags are set false and the name is stored under label keys before the session
			// runs the action.
			HybridGliDtAction action = new HybridGliDtAction();
			action.parameters.bool_put(LABELS[0] , false);
			action.parameters.bool_put(LABELS[3] , false);
			action.parameters.string_put(LABELS[9], name);
			session.runAction(action);
		
			
		}catch(Exception ex){
			ExceptionMonitor.add(ex);
		}
		
	}
	
	protected void showAbout()
	{
		try{
			// The about message is three labels joined with nothing between them.
			String dialogMessage = LABELS[11];
			dialogMessage += LABELS[2];
			dialogMessage += LABELS[7];
			JOptionPane pane = new JOptionPane();
			pane.setMessage(dialogMessage);
			pane.setMessageType(JOptionPane.INFORMATION_MESSAGE);
			JDialog dialog = pane.createDialog(null, LABELS[6]);
			dialog.setVisible(true);
			
		}catch(Exception ex){
			ExceptionMonitor.add(ex);
		}
	
	}

	protected JMenu menu;
	protected JMenuItem 
		aboutItem
		, newItem
		, openItem
		;
	

	
	private static final String[] LABELS;

	// Decodes the label table from its encoded form
	static
	{
		String[] decoded = new String[15];
		int count = 0;
		String encoded = "";
		int encodedLength = "".length();
		char chunkLength = '\u0010';
		int position = -1;
		outer: while(true){
			int key = 87;
			position++;
			// If the next chunk would run past the input, every slot not yet filled becomes an
			// empty string and decoding stops.
			if (position + chunkLength > encoded.length()) { java.util.Arrays.fill(decoded, count, decoded.length, ""); LABELS = decoded; break; }
			String chunk = encoded.substring(position, position + chunkLength);
			int stage = -1;
			while(true){
				char[] chars = chunk.toCharArray();
				for(int index = 0; index < chars.length; index++){
					int mask;
					switch(index % 7){
					case 0:
						mask = 16;
						break;
					case 1:
						mask = 110;
						break;
					case 2:
						mask = 122;
						break;
					case 3:
						mask = 96;
						break;
					case 4:
						mask = 13;
						break;
					case 5:
						mask = 107;
						break;
					default:
						mask = 124;
						break;
					}
					// Each char is XORed with key ^ mask, the mask cycling through seven values by
					// index % 7.
					chars[index] = (char) (chars[index] ^ (key ^ mask));
				}
				String value = new String(chars).intern();
				switch(stage){
				case 0:
					decoded[count++] = value;
					if((position += chunkLength) < encodedLength){
						// The char right after a chunk gives the length of the next chunk.
						chunkLength = encoded.charAt(position);
						break;
					}
					LABELS = decoded;
					break outer;
				default:
					decoded[count++] = value;
					if((position += chunkLength) < encodedLength){
						chunkLength = encoded.charAt(position);
						continue outer;
					}
					encoded = "";
					encodedLength = "".length();
					chunkLength = '\t';
					position = -1;
					break;
				}
				key = 7;
				position++;
				chunk = encoded.substring(position, position + chunkLength);
				stage = 0;
			}
		}
	}
}
