package com.BrasaLin.Windows.Ensemble.Sequence;

import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Ensemble.Worker.WorkerFactory;
import com.BrasaLin.Tools.ResourceLocator;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.ArrayList;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * This button adds a worker to a sequence using a popup menu.
 */
public class WorkerAddButton extends JButton implements ActionListener, MouseListener
{
	protected boolean includeDisabled = true;
	protected JPopupMenu popupMenu = null;
	protected EnsembleWorker_Sequence sequence;

	// owner to notify when the user selects a worker from the menu
	protected WeakReference<WorkerSelectionListener> ownerRef;

	private static final String[] TEXT;

	// decode the encoded text table: length-prefixed chunks, xor-masked
	static {
		String[] decoded = new String[3];
		int count = 0;
		String data = "";
		int key = 100;
		int[] mask = {71, 126, 68, 75, 118, 35, 70};
		int chunkLength = '\u0003';
		int pos = 0;
		while (true) {
			if (pos + chunkLength > data.length()) { java.util.Arrays.fill(decoded, count, decoded.length, ""); break; }
			char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
			for (int index = 0; index < chars.length; index++) {
				chars[index] = (char) (chars[index] ^ (key ^ mask[index % 7]));
			}
			decoded[count++] = new String(chars).intern();
			pos += chunkLength;
			if (pos >= data.length()) {
				break;
			}
			chunkLength = data.charAt(pos);
			pos++;
		}
		TEXT = decoded;
	}

	/**
	 * Interface implemented by usages to respond to worker selections.
	 */
	public interface WorkerSelectionListener {
		void onWorkerSelected(EnsembleWorker_Base worker);
	}

	/**
	 * Helper menu item class carrying the prototype worker
	 */
	protected static class WorkerMenuItem extends JMenuItem {
		public EnsembleWorker_Base worker;

		public WorkerMenuItem(EnsembleWorker_Base worker) {
			setText(worker.concat());
			this.worker = worker;
		}
	}
	

	public WorkerAddButton(EnsembleWorker_Sequence sequence, boolean includeDisabled, WorkerSelectionListener owner)
	{
		try {
			this.sequence = sequence;
			this.includeDisabled = includeDisabled;
			this.ownerRef = new WeakReference<WorkerSelectionListener>(owner);

			URL imgURL = ResourceLocator.getResourceUrl(TEXT[2]);
			this.setToolTipText(TEXT[1]);
			if (imgURL != null) {
				this.setIcon(new ImageIcon(imgURL, TEXT[0]));
			} else {
				this.setText(TEXT[0]);
			}

			addMouseListener(this);
		} catch (Exception err) {
			ExceptionMonitor.add(err);
		}
	}

	/**
	 * Handle menu item selections by creating a fresh worker instance
	 * of the selected class via reflection and notifying the owner.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		try {
			Object source = e.getSource();
			if (source instanceof WorkerMenuItem) {
				WorkerMenuItem selected = (WorkerMenuItem) source;
				EnsembleWorker_Base prototype = selected.worker;

				// Obtain the concrete class of the prototype
				Class<? extends EnsembleWorker_Base> cls = prototype.getClass();

				ClassLoader cl = this.getClass().getClassLoader();

				// Notify the owner with a new instance so it can append to the list and repopulate UI
				WorkerSelectionListener owner = this.ownerRef.get();
				try {
					if (owner != null) {
						owner.onWorkerSelected(cls.newInstance());
					}
				} catch ( Exception ex) {
					throw(ex);
				}
			}
		} catch (Exception err) {
			ExceptionMonitor.add(err);
		}
	}

	@Override
	public void mouseClicked(MouseEvent e)
	{
	}

	@Override
	public void mouseEntered(MouseEvent e)
	{
	}

	@Override
	public void mouseExited(MouseEvent e)
	{
	}

	protected void showPopupMenu(MouseEvent e)
	{
		try {
			if (popupMenu == null) {
				// get the worker categories
				WorkerFactory sourceFactory = WorkerFactory.getInstance();
				ArrayList<String> typeList = sourceFactory.getCategories(includeDisabled, sequence.getType());

				//Create the popup menu.
				popupMenu = new JPopupMenu();

				for (String type : typeList) {
					JMenu typeMenu = new JMenu(type);

					popupMenu.add(typeMenu);

					ArrayList<EnsembleWorker_Base> filters = sourceFactory.getWorkers(type, includeDisabled, sequence.getType());
					for (EnsembleWorker_Base filter : filters) {
						WorkerMenuItem menuItem = new WorkerMenuItem(filter);
						menuItem.addActionListener(this);
						typeMenu.add(menuItem);
					}
				}
			}

			popupMenu.show(e.getComponent(), e.getX(), e.getY());

			popupMenu.setVisible(true);
		} catch (Exception err) {
			ExceptionMonitor.add(err);
		}
	}

	@Override
	public void mousePressed(MouseEvent e)
	{
		try {
			showPopupMenu(e);
		} catch (Exception err) {
			ExceptionMonitor.add(err);
		}
	}

	@Override
	public void mouseReleased(MouseEvent e)
	{
	}
}
