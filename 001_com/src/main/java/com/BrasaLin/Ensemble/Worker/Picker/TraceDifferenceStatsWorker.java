package com.BrasaLin.Ensemble.Worker.Picker;

import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.BrasaLin.Refraction.RefractionSession;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.FileWriter;
import java.io.PrintWriter;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class TraceDifferenceStatsWorker extends EnsembleWorker_Base
		implements IParameterWidgetListener, ActionListener, ItemListener, GenericObjectListener.Listener {

	private static final String[] strings;

	// Decodes the two packed string tables; each chunk is prefixed by its length
	static {
		String[] decoded = new String[30];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		char chunkLength = '\u0004';
		int pos = -1;
		int key = 21;
		boolean secondTable = false;
		while (true) {
			pos++;
			if (pos + chunkLength > data.length()) { java.util.Arrays.fill(decoded, count, decoded.length, ""); break; }
			String chunk = data.substring(pos, pos + chunkLength);
			decoded[count++] = decode(chunk, key);
			if ((pos += chunkLength) < dataLength) {
				chunkLength = data.charAt(pos);
				continue;
			}
			if (secondTable) {
				break;
			}
			secondTable = true;
			data = "";
			dataLength = data.length();
			chunkLength = '\f';
			pos = -1;
			key = 42;
		}
		strings = decoded;
	}

	static final String pathParamKey = strings[23];
	static final String secondParamKey = strings[27];
	static final String thirdParamKey = strings[3];

	Ensemble outputEnsemble;
	GridLayoutWidget editorWidget = null;
	JLabel secondLabel;
	JLabel thirdLabel;
	JLabel outputLabel;
	JTextField secondField;
	JTextField thirdField;
	JTextField outputPathField;
	JButton browseButton;
	JButton optionButton;

	private static String decode(String chunk, int key) {
		char[] chars = chunk.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int mask;
			switch (i % 7) {
				case 0:
					mask = 54;
					break;
				case 1:
					mask = 18;
					break;
				case 2:
					mask = 40;
					break;
				case 3:
					mask = 55;
					break;
				case 4:
					mask = 2;
					break;
				case 5:
					mask = 119;
					break;
				default:
					mask = 126;
					break;
			}
			chars[i] = (char) (chars[i] ^ (key ^ mask));
		}
		return new String(chars).intern();
	}

	public TraceDifferenceStatsWorker() {
		RefractionSession[] sessions = PeakPickWorker.getSharedParams();
		workerName = strings[22];
		category = strings[4];
		workerDescription = strings[5];
		enabled = true;
		if (sessions != null) {
			RefractionSession.report("");
		}
	}

	@Override
	public String uniqueID() {
		return strings[7];
	}

	@Override
	public boolean hasEditorWidget() {
		return true;
	}

	@Override
	public JComponent editorWidget() throws Exception {
		if (editorWidget == null) {
			editorWidget = new GridLayoutWidget(3);

			outputLabel = editorWidget.createLabel(strings[9], 0, 0);
			outputPathField = editorWidget.createTextField("", 0, 1, 1.0, 1.0, 1, 1);
			browseButton = editorWidget.createButton(strings[15], this, 0, 2);

			secondLabel = editorWidget.createLabel(strings[20], 1, 0);
			secondField = editorWidget.createTextField(strings[19], 1, 1, 1.0, 1.0, 1, 1);

			thirdLabel = editorWidget.createLabel(strings[29], 2, 0);
			thirdField = editorWidget.createTextField(strings[11], 2, 1, 1.0, 1.0, 1, 1);

			optionButton = editorWidget.createButton(strings[14], this, 3, 0);

			String pecosDir = System.getProperty(strings[25]);
			String filePath = pecosDir + strings[1];
			outputPathField.setText(filePath);

			saveParameters(false);
		}

		return editorWidget;
	}

	protected void saveParameters(boolean notify) {
		try {
			parameters.string_put(pathParamKey, outputPathField.getText());
			parameters.string_put(secondParamKey, secondField.getText());
			parameters.string_put(thirdParamKey, thirdField.getText());

			if (notify) {
				broadcast(this, strings[13]);
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}

	}

	public void reloadEditorWidgetFromParams() {
	}

	@Override
	public void getParametersFromWidget() {
		try {
			if (editorWidget == null) {
				return;
			}

			saveParameters(false);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	protected void work(Ensemble in) throws Exception {
		RefractionSession[] sessions = PeakPickWorker.getSharedParams();

		try {
			outputEnsemble = in;
			// Get the dictionary index for the header values we are looking for

			EnsembleHeaderDictionary dict = in.dictionary();
			int deadIndex = dict.getEntryIndex(strings[0], strings[18]);
			int userKillKey = in.dictionary().getEntryIndex(strings[12], strings[8]);
			int cdpKillKey = in.dictionary().getEntryIndex(strings[16], strings[8]);

			String col1 = parameters.string_get(strings[28]);
			String col2 = parameters.string_get(strings[21]);
			String outputPath = parameters.string_get(strings[17]);

			// Find the columns we want to use

			int i1 = in.dictionary().getEntryIndex(strings[2], col1);
			int i2 = in.dictionary().getEntryIndex(strings[2], col2);

			double sum = 0;
			double count = 0;

			float min = Float.MAX_VALUE;
			float max = -Float.MAX_VALUE;

			boolean writeStats;
			scan: {
				for (int j = 0, jn = in.traceCount(); j < jn; j++) {
					EnsembleTrace trc = in.trace(j);
					Column_Abstract header = trc.header();

					boolean dead = header.getBool(deadIndex);
					boolean userKill = header.getBool(userKillKey);
					boolean cdpKill = header.getBool(cdpKillKey);

					// With shared sessions present only the first trace's dead flag decides
					if (sessions != null) {
						writeStats = dead;
						break scan;
					}

					dead = dead || userKill || cdpKill;

					if (dead) {
						continue;
					}

					float v1 = header.getFloat(i1);
					float v2 = header.getFloat(i2);

					float diff = v1 - v2;
					diff = Math.abs(diff);
					if (diff < min) {
						min = diff;
					}
					if (diff > max) {
						max = diff;
					}
					sum += diff;
					count++;
				}
				writeStats = count > 0;
			}

			if (writeStats) {
				double mean = sum / count;
				FileWriter fileWriter = new FileWriter(outputPath, false);
				PrintWriter printWriter = new PrintWriter(fileWriter);
				printWriter.printf(strings[24], min, max, mean);

				printWriter.close();
				fileWriter.close();
			}

		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			success = false;
			errorMessage = ex.getMessage();
		}
	}

	public int outputCount() {
		return 1;
	}

	public boolean outputValid(int index) throws Exception {
		if (index != 0) {
			return false;
		}
		return (outputEnsemble != null);
	}

	public String outputName(int index) throws Exception {
		String s = strings[6];
		if (index == 0)
			s = strings[10];
		return s;
	}

	@Override
	public Ensemble output(int index) throws Exception {
		if (index == 0)
			return outputEnsemble;
		return null;
	}

	public void handleParameterWidgetChanged(Object sender) {
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		try {
			if (e.getSource() == browseButton) {
				String outputPath = Tools_Chooser.getSaveFileName(strings[26]);
				outputPathField.setText(outputPath);
				saveParameters(true);
			}

			if (e.getSource() == optionButton) {
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}

	}

	@Override
	public void itemStateChanged(ItemEvent e) {
	}

	@Override
	public void handleGenericObjectListener(Object sender, Object message) {
	}

}
