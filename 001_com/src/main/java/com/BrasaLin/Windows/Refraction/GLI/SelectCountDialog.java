package com.BrasaLin.Windows.Refraction.GLI;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionSession;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;

public class SelectCountDialog
	extends JDialog
	implements
		ActionListener,
		GenericObjectListener.Listener,
		IParameterWidgetListener,
		ItemListener
{

	public SelectCountDialog()
	{
		confirmed = false;
		okButton = new JButton(LABELS[1]);
		cancelButton = new JButton(LABELS[0]);
		countCombo = new JComboBox<String>();
		try{

			getContentPane().setLayout( new BorderLayout() );
			{
				for(int i = 1; i <= 10; i++){
					countCombo.addItem(Integer.toString(i));
				}
				int count = RefractionSession.getInstance().getCount();
				countCombo.setSelectedIndex(count - 1);
			}
			// Layouts
			LinearLayoutWidget vLayout = new LinearLayoutWidget(
				LinearLayoutWidget.Direction.Vertical, 3, null
			);
			LinearLayoutWidget dialogLayout = vLayout.createVertical(3, LABELS[2], 0);
			dialogLayout.add(countCombo);
			
			LinearLayoutWidget buttonLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal,3,null);
			buttonLayout.addComponent(okButton,0);
			buttonLayout.addComponent(cancelButton,0);
	
			okButton.addActionListener(this);
			cancelButton.addActionListener(this);
	
			buttonLayout.addStretch(10);
			
			getContentPane().add(vLayout, LABELS[4]);
			getContentPane().add(buttonLayout,LABELS[3]);
			
			setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
			setDefaultCloseOperation(HIDE_ON_CLOSE);
			setSize(350,150);
			setTitle(LABELS[5]);
			setLocationRelativeTo(null);
			

		}catch(Exception ex){
			ExceptionMonitor.add(ex);
		}
	}

	public void display()
	{
		try{
			confirmed = false;
			setVisible(true);
			requestFocus();
		}catch(Exception ex){
			ExceptionMonitor.add(ex);
		}
	}
	
	@Override
	public void actionPerformed(ActionEvent event)
	{
		try{
			if(event.getSource() == okButton){

				int count = countCombo.getSelectedIndex() + 1;
				int initial = RefractionSession.getInstance().getCount();
				if(initial != count){
					RefractionSession.getInstance().getResults().clear();
				}
				RefractionSession.getInstance().setCount(count);
				
				confirmed = true;

				dispose();
			}
	
			if(event.getSource() == cancelButton){
				dispose();
			}
		}catch(Exception ex){
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void handleGenericObjectListener(Object source, Object value)
	{
		try{
			if(source == countCombo){

			}
		}catch(Exception ex){
			ExceptionMonitor.add(ex);
		}
	}
	
	@Override
	public void handleParameterWidgetChanged(Object target)
	{
	}

	@Override
	public void itemStateChanged(ItemEvent event)
	{
	}
	
	protected boolean confirmed;
	protected JButton okButton;
	protected JButton cancelButton;
	protected JComboBox countCombo;

	private static final String[] LABELS;

	// Decodes the label table from its encoded form
	static
	{
		String[] decoded = new String[6];
		int count = 0;
		String encoded = "";
		int encodedLength = "".length();
		char chunkLength = '\u0006';
		int position = -1;
		outer: while(true){
			int key = 52;
			position++;
			if (position + chunkLength > encoded.length()) { java.util.Arrays.fill(decoded, count, decoded.length, ""); LABELS = decoded; break; }
			String chunk = encoded.substring(position, position + chunkLength);
			int stage = -1;
			while(true){
				char[] chars = chunk.toCharArray();
				for(int index = 0; index < chars.length; index++){
					int mask;
					switch(index % 7){
					case 0:
						mask = 105;
						break;
					case 1:
						mask = 108;
						break;
					case 2:
						mask = 118;
						break;
					case 3:
						mask = 33;
						break;
					case 4:
						mask = 16;
						break;
					case 5:
						mask = 112;
						break;
					default:
						mask = 103;
						break;
					}
					chars[index] = (char) (chars[index] ^ (key ^ mask));
				}
				String value = new String(chars).intern();
				switch(stage){
				case 0:
					decoded[count++] = value;
					if((position += chunkLength) < encodedLength){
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
					chunkLength = '\u0006';
					position = -1;
					break;
				}
				key = 127;
				position++;
				chunk = encoded.substring(position, position + chunkLength);
				stage = 0;
			}
		}
	}
}
