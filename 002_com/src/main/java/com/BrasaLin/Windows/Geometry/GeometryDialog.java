/*
 * Modal dialog that collects a model selection and two file paths, then runs a GeometryJob when OK
 * is pressed. Each FilePickerPanel tints its path field when the file is missing and broadcasts on
 * every edit to the dialog. Those broadcasts and source selector changes both lead to
 * updateButtons, which enables OK only when a selection exists and both files exist. OK builds the
 * job's tables, prepares and executes it, then sets confirmed and disposes the dialog; Cancel
 * disposes it with confirmed false. The public confirmed and selectedName fields can be read after
 * showDialog returns, since setVisible on a modal dialog blocks until it is hidden or disposed.
 */
package com.BrasaLin.Windows.Geometry;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Geometry.GeometryJob;
import com.BrasaLin.Geometry.GeometrySlot;
import com.BrasaLin.Windows.Refraction.ModelHolder;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class GeometryDialog extends JDialog implements ActionListener,GenericObjectListener.Listener
	{
	/**
	 * The dialog adds itself to this selector's listener list in the constructor, so a change of
	 * selection reruns updateButtons.
	 */
	protected ModelHolder sourceSelector = new ModelHolder(3,ModelHolder.Holder.Geometry);
	protected JButton okButton;
	protected JButton cancelButton;

	/**
	 * One labelled row of the grid: a path field, a browse button and a listener list that is told
	 * of every change to the text.
	 */
	protected class FilePickerPanel implements DocumentListener,ActionListener
		{
		protected GenericObjectListener listeners = new GenericObjectListener();
		public JTextField pathField = new JTextField();
		public JLabel label = new JLabel();
		public JButton browseButton = new JButton(BUTTON_TEXT);
		/**
		 * When false the field stays white whatever the path; the dialog's own fileExists checks
		 * are not affected.
		 */
		public boolean validationEnabled = true;
		protected Color errorColor = new Color(255,200,200);

		private static final String BUTTON_TEXT;

		/**
		 * Same XOR scheme as the string table below, with a fixed key of 25 and a cycle of seven
		 * masks.
		 */
		static
			{
			// decode the packed button text

			char[] chars = "".toCharArray();
			for (int index = 0; index < chars.length; index++)
				{
				int mask;
				switch (index % 7)
					{
					case 0:
						mask = 5;
						break;
					case 1:
						mask = 92;
						break;
					case 2:
						mask = 46;
						break;
					case 3:
						mask = 68;
						break;
					case 4:
						mask = 108;
						break;
					case 5:
						mask = 126;
						break;
					default:
						mask = 61;
						break;
					}
				chars[index] = (char) (chars[index] ^ (25 ^ mask));
				}
			BUTTON_TEXT = new String(chars).intern();
			}

		/**
		 * Places the three widgets in the given grid row and sets the initial background, so an
		 * empty path is tinted at once.
		 */
		public FilePickerPanel(GridLayoutWidget grid,int row,String name,GenericObjectListener.Listener listener)
			{
			try
				{
				this.label.setText(name);
				grid.addSimple(row,this.label,this.pathField,this.browseButton,0,10,0);
				// A document listener fires for typing and for setText from the browse button, so
				// both paths validate and broadcast.
				this.pathField.getDocument().addDocumentListener(this);
				this.browseButton.addActionListener(this);
				this.listeners.addListener(listener);
				this.updateBackground();
				}
			catch (Exception ex)
				{
				ExceptionMonitor.add(ex);
				}
			}

		public GenericObjectListener getListeners()
			{
			return this.listeners;
			}

		/**
		 * Any exception while checking counts as a missing file.
		 */
		public boolean fileExists()
			{
			try
				{
				return Tools_FileSystem.exists_file(this.pathField.getText());
				}
			catch (Exception ex)
				{
				ExceptionMonitor.add(ex);
				return false;
				}
			}

		@Override
		public void actionPerformed(ActionEvent event)
			{
			try
				{
				if (event.getSource() == this.browseButton)
					{
					String path = Tools_Chooser.getFileName();
					// A null result from the chooser leaves the current path unchanged.
					if (path != null) this.pathField.setText(path);
					}
				}
			catch (Exception ex)
				{
				ExceptionMonitor.add(ex);
				}
			}

		protected void updateBackground()
			{
			try
				{
				if (!this.validationEnabled)
					this.pathField.setBackground(Color.white);
				else if (!this.fileExists())
					this.pathField.setBackground(this.errorColor);
				else
					this.pathField.setBackground(Color.white);
				}
			catch (Exception ex)
				{
				ExceptionMonitor.add(ex);
				}
			}

		@Override
		public void insertUpdate(DocumentEvent e)
			{
			try
				{
				this.updateBackground();
				// The dialog's handler ignores both arguments and rechecks every condition.
				this.listeners.broadcast(this,null);
				}
			catch (Exception ex)
				{
				ExceptionMonitor.add(ex);
				}
			}

		@Override
		public void removeUpdate(DocumentEvent e)
			{
			try
				{
				this.updateBackground();
				this.listeners.broadcast(this,null);
				}
			catch (Exception ex)
				{
				ExceptionMonitor.add(ex);
				}
			}

		@Override
		public void changedUpdate(DocumentEvent e)
			{
			try
				{
				this.updateBackground();
				this.listeners.broadcast(this,null);
				}
			catch (Exception ex)
				{
				ExceptionMonitor.add(ex);
				}
			}

		}

	protected FilePickerPanel inputPanel;
	protected FilePickerPanel outputPanel;
	protected JLabel statusLabel = new JLabel(STRINGS[9],SwingConstants.CENTER);
	/**
	 * Set true only after runGeometry returns without throwing.
	 */
	public boolean confirmed = false;
	public String selectedName;

	private static final String[] STRINGS;

	/**
	 * Decodes the dialog's 14 strings in chunks. Each chunk's length comes from the character
	 * after the previous chunk, and a second block follows with its own key.
	 */
	static
		{
		// decode the packed strings

		String[] decoded = new String[14];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		int chunkLength = 13;
		int offset = -1;
		int key = 29;
		boolean secondBlock = false;

		while (true)
			{
			offset++;
			if (offset + chunkLength > packed.length()) { java.util.Arrays.fill(decoded, count, decoded.length, ""); break; }
			char[] chars = packed.substring(offset,offset + chunkLength).toCharArray();
			for (int index = 0; index < chars.length; index++)
				{
				int mask;
				switch (index % 7)
					{
					case 0:
						mask = 11;
						break;
					case 1:
						mask = 91;
						break;
					case 2:
						mask = 99;
						break;
					case 3:
						mask = 116;
						break;
					case 4:
						mask = 96;
						break;
					case 5:
						mask = 4;
						break;
					default:
						mask = 13;
						break;
					}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				}
			decoded[count++] = new String(chars).intern();

			if ((offset += chunkLength) < packedLength)
				{
				chunkLength = packed.charAt(offset);
				continue;
				}
			if (secondBlock) break;

			packed = "";
			packedLength = packed.length();
			chunkLength = 17;
			offset = -1;
			key = 86;
			secondBlock = true;
			}

		STRINGS = decoded;
		}

	public GeometryDialog(Frame owner)
		{
		super(owner,STRINGS[13],true);

		try
			{
			// layout

			LinearLayoutWidget bigPanel = LinearLayoutWidget.vert(0,null);

			bigPanel.addComponent(this.sourceSelector,0);
			this.sourceSelector.holderType = ModelHolder.Holder.Geometry;
			this.sourceSelector.getListener().addListener(this);

			// Three-column grid holding the two file picker rows.
			GridLayoutWidget grid = bigPanel.createGridLayoutWidget(3,STRINGS[10],0);
			int row = 0;
			this.inputPanel = new FilePickerPanel(grid,row++,STRINGS[4],this);
			this.outputPanel = new FilePickerPanel(grid,row++,STRINGS[0],this);

			LinearLayoutWidget buttonLayout = bigPanel.createHorizontal(0,null,0);
			this.okButton = buttonLayout.createButton(STRINGS[8],this,0);
			this.cancelButton = buttonLayout.createButton(STRINGS[6],this,0);
			buttonLayout.addComponent(this.statusLabel,10);

			this.getContentPane().setLayout(new BorderLayout());
			this.getContentPane().add(bigPanel,STRINGS[11]);

			// show

			this.setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
			this.pack();
			// pack gives the minimum size; 200 pixels are added so the path fields have room.
			this.setSize(this.getSize().width + 200,this.getSize().height);
			this.setLocationRelativeTo(null);
			}
		catch (Exception ex)
			{
			ExceptionMonitor.add(ex);
			}
		}

	/**
	 * Starts from red text and a disabled OK so only the success branch has to enable anything.
	 * The order of the checks picks the message: with a selection but both files missing, only the
	 * input file message is shown.
	 */
	protected void updateButtons()
		{
		try
			{
			this.statusLabel.setForeground(Color.red);
			this.okButton.setEnabled(false);

			if (!this.sourceSelector.hasSelection())
				this.statusLabel.setText(STRINGS[7]);
			else if (!this.inputPanel.fileExists())
				this.statusLabel.setText(STRINGS[3]);
			else if (!this.outputPanel.fileExists())
				this.statusLabel.setText(STRINGS[5]);
			else
				{
				this.statusLabel.setText(STRINGS[12]);
				this.statusLabel.setForeground(Color.blue);
				this.okButton.setEnabled(true);
				}
			}
		catch (Exception ex)
			{
			ExceptionMonitor.add(ex);
			}
		}

	/**
	 * Buttons are updated before setVisible because a modal setVisible blocks until the dialog
	 * closes.
	 */
	public void showDialog()
		{
		try
			{
			this.updateButtons();
			this.setVisible(true);
			this.requestFocus();
			}
		catch (Exception ex)
			{
			ExceptionMonitor.add(ex);
			}
		}

	@Override
	public void handleGenericObjectListener(Object object1,Object object2)
		{
		try
			{
			this.updateButtons();
			}
		catch (Exception ex)
			{
			ExceptionMonitor.add(ex);
			}
		}

	public void onSourceChanged(ItemEvent e)
		{
		try
			{
			this.updateButtons();
			}
		catch (Exception ex)
			{
			ExceptionMonitor.add(ex);
			}
		}

	/**
	 * The exception is recorded and rethrown so that actionPerformed skips setting confirmed and
	 * disposing, and the dialog stays open.
	 */
	protected void runGeometry() throws Exception
		{
		try
			{
			// prepare a geometry job

			this.selectedName = this.sourceSelector.getSelection();
			GeometryJob job = new GeometryJob(this.selectedName);

			// fill parameters

			job.getParameters().string_put(STRINGS[2],Pecos.E);
			job.getParameters().string_put(STRINGS[1],new Date().toString());

			// fill auxiliary information

			job.setFile(GeometrySlot.PRIMARY,this.inputPanel.pathField.getText());
			job.setFile(GeometrySlot.SECONDARY,this.outputPanel.pathField.getText());

			// generate tables

			job.getTables(GeometrySlot.PRIMARY).buildGroupTable();
			job.getTables(GeometrySlot.SECONDARY).buildTraceTable();

			// prepare job

			job.prepare();

			// execute

			job.execute();
			}
		catch (Exception ex)
			{
			ExceptionMonitor.add(ex);
			throw ex;
			}
		}

	@Override
	public void actionPerformed(ActionEvent event)
		{
		try
			{
			// Runs on every action so the OK state matches the current inputs before the source is
			// checked.
			this.updateButtons();

			if (event.getSource() == this.okButton)
				{
				// If runGeometry throws, the two lines after it are skipped: confirmed stays false
				// and the dialog is not disposed.
				this.runGeometry();
				this.confirmed = true;
				this.dispose();
				}
			else if (event.getSource() == this.cancelButton)
				{
				this.confirmed = false;
				this.dispose();
				}
			}
		catch (Exception ex)
			{
			ExceptionMonitor.add(ex);
			}
		}

	}
