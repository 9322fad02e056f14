/*
 * Edits a list of file paths held in a DefaultListModel of strings. The Add, Remove and Clear
 * buttons all go through actionPerformed, which changes the model and then broadcasts (this,
 * null). A double click goes through editSelected, and setFiles can also notify. Listeners
 * therefore get no data and read the list with getFiles. lastFolder keeps the folder of the last
 * added file, so the next Add opens there.
 */
package com.BrasaLin.Windows.Shared;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * A list of files with Add, Remove and Clear buttons. segyFiles lets the
 * chooser offer SEG-Y files first; editable lets a double click edit a path.
 * The listeners (listeners()) hear of every change.
 */
@SuppressWarnings("serial")
public class FilePanel extends LinearLayoutWidget implements ActionListener {

	/**
	 * Read on each double click, so changing it takes effect at once.
	 */
	public boolean editable = true;
	public boolean segyFiles = false;
	protected final DefaultListModel<String> model = new DefaultListModel<>();
	protected final JList<String> list = new JList<>(model);
	protected final GenericObjectListener listener = new GenericObjectListener();
	protected JButton addButton;
	protected JButton removeButton;
	protected JButton clearButton;
	/**
	 * Null at first; JFileChooser then opens in the user's default folder.
	 */
	protected File lastFolder = null;

	public FilePanel(String title) {
		super(Direction.Vertical, 2, title);
		try {
			addComponent(new JScrollPane(list), 10);
			LinearLayoutWidget buttons = createHorizontal(2, null, 0);
			addButton = buttons.createButton("Add", this, 0);
			removeButton = buttons.createButton("Remove", this, 0);
			clearButton = buttons.createButton("Clear", this, 0);
			buttons.addStretch(10);
			list.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseClicked(MouseEvent e) {
					// A double click edits the selected path only while editable is true.
					if (e.getClickCount() == 2 && editable) editSelected();
				}
			});
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public GenericObjectListener listeners() { return listener; }

	public ArrayList<String> getFiles() {
		ArrayList<String> files = new ArrayList<>();
		// A new list each call, so changing it leaves the panel unchanged.
		for (int i = 0; i < model.size(); i++) files.add(model.get(i));
		return files;
	}

	/** the list becomes these files; notify tells the listeners */
	public void setFiles(ArrayList<String> files, boolean notify) {
		model.clear();
		// A null list leaves the panel empty and null entries are skipped. Duplicates are kept
		// here, unlike with Add.
		if (files != null) for (String f : files) if (f != null) model.addElement(f);
		if (notify) listener.broadcast(this, null);
	}

	protected void editSelected() {
		int i = list.getSelectedIndex();
		// With no selection, nothing is edited or broadcast.
		if (i < 0) return;
		// The selected path is the initial text. Cancel returns null and changes nothing; an empty
		// answer is stored as "".
		String path = JOptionPane.showInputDialog(this, null, model.get(i));
		if (path == null) return;
		model.set(i, path.trim());
		listener.broadcast(this, null);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		try {
			if (e.getSource() == addButton) {
				JFileChooser chooser = new JFileChooser(lastFolder);
				chooser.setMultiSelectionEnabled(true);
				// The filter lists both lower- and upper-case suffixes.
				if (segyFiles) chooser.setFileFilter(new FileNameExtensionFilter("SEG-Y", "sgy", "segy", "SGY", "SEGY"));
				if (chooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION) return;
				for (File f : chooser.getSelectedFiles()) {
					// A path already in the list is not added again. lastFolder ends as the folder
					// of the last selected file.
					if (!model.contains(f.getPath())) model.addElement(f.getPath());
					lastFolder = f.getParentFile();
				}
			} else if (e.getSource() == removeButton) {
				int[] selected = list.getSelectedIndices();
				// getSelectedIndices is ascending, so removing from the end keeps the earlier
				// indices valid. For {1, 3}, index 3 is removed before 1.
				for (int k = selected.length - 1; k >= 0; k--) model.remove(selected[k]);
			} else if (e.getSource() == clearButton) {
				model.clear();
			} else {
				// Events from any other source return without broadcasting.
				return;
			}
			// The broadcast follows every Add, Remove or Clear, even one that changed nothing.
			listener.broadcast(this, null);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
}
