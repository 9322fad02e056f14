package com.BrasaLin.Echos;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;

import java.awt.Dimension;
import java.awt.GridLayout;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class EchosUserPrompt {
	
	public static void promptEchosUser() {
		try {
			// Create a JOptionPane with a JTextField as the message
			String title = decodedStrings[0];
			String message = decodedStrings[1];
			
		    //Create a label and a text field
		    JLabel label = new JLabel(message);
		    String defaultValue = SharedApplicationData.singleton().getEchosUser();
		    JTextField textbox = new JTextField(defaultValue);
		    
		    JPanel myPanel = new JPanel(new GridLayout(1, 2, 10, 10));
		    
		    myPanel.setPreferredSize(new Dimension(400, 50));
		    
		    myPanel.add(label);	
		    myPanel.add(textbox);
		    
		    // Create and display the form
		    int result = JOptionPane.showConfirmDialog(null, myPanel, title, JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
		    
			if (result == JOptionPane.OK_OPTION) {
				
				String inputValue = textbox.getText();
				
				// After the user clicks OK, get the value from the JTextField
				SharedApplicationData.singleton().setEchosUser(inputValue);
			}
		}
		catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	private static final String[] decodedStrings = new String[2];
	static {
		int index = 0;
		{
			String encodedString = new String();
			int stringLength = encodedString.length();
			char lastLetter = 15;
			int encodedIndex = -1;
			do {
				// read the next substring
				encodedIndex ++;
				if (encodedIndex + lastLetter > encodedString.length()) { java.util.Arrays.fill(decodedStrings, index, decodedStrings.length, ""); break; }
				String encodedSubstring = encodedString.substring(encodedIndex, encodedIndex+lastLetter);
				// transfer substring into a char array
				char[] substringChars = encodedSubstring.toCharArray();
				int substringLength = substringChars.length;
		
				// decode the substring
				char[] decodedChars = substringChars;
				for(int i = 0; i < substringLength; i ++) {
					int keyA = 89;
					int keyB = 0;
					switch(i % 7) {
						case 0 : keyB = 16; break;
						case 1 : keyB = 44; break;
						case 2 : keyB = 47; break;
						case 3 : keyB = 8; break;
						case 4 : keyB = 101; break;
						case 5 : keyB = 84; break;
						default : keyB = 61; break;
					}
					decodedChars[i] = (char)(decodedChars[i] ^ (keyA ^ keyB));
				}
		
				// transfer decoded substring into decoded string array
				String decodedSubstring = new String(decodedChars).intern();
				decodedStrings[index++] = decodedSubstring;
		
				// get the next last letter, if needed
				encodedIndex += lastLetter;
				if(encodedIndex < stringLength) {
					lastLetter = encodedString.charAt(encodedIndex);
				} else break;
			} while(true);
		}
	}
}
