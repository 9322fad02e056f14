package com.BrasaLin.Windows.Ensemble.Sequence;

import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

public class WorkerCellRenderer implements ListCellRenderer
{
	private static final String[] TEXT;

	// decode the encoded text table: length-prefixed chunks, xor-masked
	static {
		String[] decoded = new String[2];
		int count = 0;
		String data = "";
		int key = 66;
		int[] mask = {125, 85, 116, 109, 95, 20, 38};
		int chunkLength = '\u0005';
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

	@Override
	public Component getListCellRendererComponent(
		JList list,
		Object value,
		int index,
		boolean isSelected,
		boolean cellHasFocus)
	{
		try {
			if (!(value instanceof EnsembleWorker_Base)) {
				return (new JLabel(TEXT[0]));
			}

			EnsembleWorker_Base worker = (EnsembleWorker_Base) value;

			JLabel label = new JLabel(worker.concat());
			label.setOpaque(true);
			label.setBackground(isSelected ? list.getSelectionBackground() : list.getBackground());
			label.setForeground(isSelected ? list.getSelectionForeground() : list.getForeground());
			return (label);
		} catch (Exception err) {
			err.printStackTrace();
			return (new JLabel(TEXT[1]));
		}
	}
}
