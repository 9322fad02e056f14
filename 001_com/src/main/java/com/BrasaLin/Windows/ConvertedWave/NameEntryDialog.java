package com.BrasaLin.Windows.ConvertedWave;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.RefractionSession;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Dialog window that allows the user to enter a name and a start and end value.
 */

@SuppressWarnings("serial")
public class NameEntryDialog extends JDialog implements GenericObjectListener.Listener,ActionListener,DocumentListener
{
	protected RefractionSession context;
	protected JButton cancelButton = new JButton(lookupStrings[20]);
	protected JButton confirmButton = new JButton(lookupStrings[4]);
	protected JTextField nameField = new JTextField(lookupStrings[7]);
	protected JLabel messageLabel = new JLabel(" ");
	protected JTextField startField = new JTextField(lookupStrings[11]);
	protected JTextField endField = new JTextField(lookupStrings[21]);
	
	protected String settingsPath;
	protected ParameterTree settings = new ParameterTree();		// previously used settings, read when the dialog opens
	
	public boolean confirmed = false;							// whether the dialog was closed by pressing the 'ok' button
	
	private static final String[] lookupStrings = new String[22];
	
	static
	{
		int count = unpackStrings(lookupStrings, 0, "", 20, 77);
		unpackStrings(lookupStrings, count, "", 5, 16);
	}
	
	/**
	 * Splits a packed source into length-prefixed pieces and unmasks each one into the target array.
	 * 
	 * @return The number of entries filled in the target so far.
	 */
	
	private static int unpackStrings(String[] target, int count, String source, int firstLength, int key)
	{
		int length = firstLength;
		int position = -1;
		
		while(true)
		{
			position++;
			if(position+length > source.length()) { java.util.Arrays.fill(target, count, target.length, ""); return count; }
			char[] chars = source.substring(position, position+length).toCharArray();
			
			for(int index = 0; index < chars.length; index++)
				chars[index] = (char)(chars[index] ^ (key ^ maskAt(index)));
			
			target[count++] = new String(chars).intern();
			
			position += length;
			if(position >= source.length()) return count;
			length = source.charAt(position);
		}
	}
	
	private static int maskAt(int index)
	{
		switch(index % 7)
		{
			case 0: return 12;
			case 1: return 54;
			case 2: return 47;
			case 3: return 96;
			case 4: return 88;
			case 5: return 47;
			default: return 16;
		}
	}
		
	/**
	 * Gets the start value entered by the user.
	 * 
	 * @return Start value.
	 */
	
	public double getStart()
	{
		return Tools_Widget.extractDouble(startField, -20000,-20000,100000);
	}
	
	/**
	 * Gets the end value entered by the user.
	 * @return End value.
	 */
	
	public double getEnd()
	{
		return Tools_Widget.extractDouble(endField, 1000,100,20000);
	}
	
	/**
	 * Gets the key built from the entered name.
	 * 
	 * @return The key.
	 */
	
	public String getNameKey()
	{
		try{return lookupStrings[8]+nameField.getText();}
		catch(Exception ex){ExceptionMonitor.add(ex);return"";}
	}
	
	/**
	 * Creates the dialog, loading previous settings and creating and arranging all of the necessary widgets.
	 */
	
	public NameEntryDialog()
	{
		try
		{
			// get the refraction data
			
			this.context = RefractionSession.getInstance();
			this.settingsPath = context.getDataPath()+lookupStrings[18];
			this.settings.read(this.settingsPath);
			
			// construct the ui
			
			this.getContentPane().setLayout(new BorderLayout());
			
			LinearLayoutWidget layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3,null);
			
			GridLayoutWidget grid = layout.createGridLayoutWidget(3, 0);
			
			int index = 0;
			
			grid.addSimple(index++, new JLabel(lookupStrings[3]), nameField);	// index is incremented here
			grid.addSimple(index++, new JLabel(lookupStrings[0]), messageLabel);
			grid.addSimple(index++, new JLabel(lookupStrings[14]), startField);				
			grid.addSimple(index++, new JLabel(lookupStrings[1]), endField);
			
			nameField.setText(this.settings.string_get(lookupStrings[9], lookupStrings[17]));
			startField.setText(Double.toString(this.settings.double_get(lookupStrings[16], 1000)));
			endField.setText(Double.toString(this.settings.double_get(lookupStrings[10], 1000)));
			
			nameField.getDocument().addDocumentListener(this);
			
			LinearLayoutWidget buttons = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal,3,null);
			
			buttons.addStretch(10);
			buttons.addComponent(confirmButton, 0);
			buttons.addComponent(cancelButton, 0);
			buttons.addStretch(10);
			
			confirmButton.addActionListener(this);
			cancelButton.addActionListener(this);
			
			getContentPane().add(layout,lookupStrings[6]);
			getContentPane().add(buttons,lookupStrings[19]);
			
			this.setModalityType(ModalityType.APPLICATION_MODAL);
			this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			this.pack();
			this.setSize(getSize().width+200, getSize().height);
			this.setTitle(lookupStrings[2]);
			this.setLocationRelativeTo(null);
			
			validateName();
			
			this.setVisible(true);
			this.requestFocus();
		}
		catch(Exception ex){ExceptionMonitor.add(ex);}
	}
	
	/**
	 * Checks the name to ensure it is valid.  Valid names must be at least 3 characters, alphanumeric and non-leading numeric.
	 */
	
	protected void validateName()
	{
		try
		{		
			confirmButton.setEnabled(false);
			
			String name = nameField.getText();
			String message = "";
			
			messageLabel.setText("");
			
			if(name.length()<3)
			{
				messageLabel.setForeground(Color.red);
				messageLabel.setText(lookupStrings[12]);
				return;
			}
			
			if(!Tools_Strings.isAlphaNumeric(name,true,false))
			{				
				messageLabel.setForeground(Color.red);
				messageLabel.setText(lookupStrings[13]);
				return;
			}
			
			if(Tools_Strings.startsWithNumber(name)){
				messageLabel.setForeground(Color.red);
				messageLabel.setText(lookupStrings[15]);
				return;
			}

			message = lookupStrings[5]+name;
			
			confirmButton.setEnabled(true);
			messageLabel.setForeground(Color.blue);
			messageLabel.setText(message);
		}
		catch(Exception ex){ExceptionMonitor.add(ex);}
	}
	
	/**
	 * Response to name text changes.
	 */
	
	@Override public void insertUpdate(DocumentEvent e) {try{validateName();}catch(Exception ex){ExceptionMonitor.add(ex);}}

	/**
	 * Response to name text changes.
	 */
	
	@Override public void removeUpdate(DocumentEvent e) {try{validateName();}catch(Exception ex){ExceptionMonitor.add(ex);}}

	/**
	 * Response to name text changes.
	 */
	
	@Override public void changedUpdate(DocumentEvent e) {try{validateName();}catch(Exception ex){ExceptionMonitor.add(ex);}}
	
	protected DatabaseConnection getDatabase(){try{return RefractionSession.getInstance().getDatabase();}catch(Exception ex){ExceptionMonitor.add(ex);return null;}}
	
	/**
	 * This method is called when an object is broadcast to listeners.  It's not used for this class.
	 */
	
	public void handleGenericObjectListener(Object source, Object parameters){}

	/**
	 * Response to the user pressing the 'ok' or 'cancel' buttons.
	 */
	
	@Override public void actionPerformed(ActionEvent e) 
	{
		try
		{
			if(e.getSource() == confirmButton)			// ok button's been pressed
			{				
				confirmed = true;
				this.dispose();
				return;
			}
			else if(e.getSource() == cancelButton)		// cancel button's been pressed
			{
				this.dispose();
				return;
			}
		}
		catch(Exception ex){ExceptionMonitor.add(ex);}
	}
}
