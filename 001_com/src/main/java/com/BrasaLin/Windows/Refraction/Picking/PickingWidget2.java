package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Refraction.Picking.PickPlaneEnum;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Refraction.DelayTime.DelayTimeModel;
import com.BrasaLin.Refraction.HybridGLI.HybridGLIModel;
import com.BrasaLin.Windows.Ensemble.EnsembleParameterWidget;
import com.BrasaLin.Windows.Shared.WidgetHelpBinder;

public class PickingWidget2 extends LinearLayoutWidget implements ActionListener, GenericObjectListener.Listener, ItemListener, MouseListener {
	protected JRadioButton allTracesButton;
	protected JRadioButton rangeButton;
	protected JRadioButton numberButton;
	protected JRadioButton shotButton;
	protected ButtonGroup modeGroup;
	protected PickPlaneEnum pickPlane;
	protected LinearLayoutWidget numberRow;
	protected JComboBox<String> numberCombo;
	protected LinearLayoutWidget shotRow;
	protected JComboBox<String> shotCombo;
	protected LinearLayoutWidget rangeSection;
	protected EnsembleParameterWidget ensembleSelector;
	protected JTextField minField;
	protected JTextField maxField;
	protected WidgetHelpBinder settingsStore;
	protected GenericObjectListener broadcaster;
	protected boolean updating;
	private static final String[] strings;

	// Decodes the string table: two encoded blocks, each a run of length-prefixed chunks
	static {
		String[] decoded = new String[30];
		int[] mask = {115, 11, 78, 82, 113, 22, 126};
		int count = 0;
		String encoded = "";
		int key = 83;
		int chunkLength = '\r';
		int position = -1;
		boolean secondBlock = false;
		while (true) {
			position++;
			if (position + chunkLength > encoded.length()) { java.util.Arrays.fill(decoded, count, decoded.length, ""); break; }
			char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
			for (int index = 0; index < chars.length; index++) {
				chars[index] = (char) (chars[index] ^ (key ^ mask[index % 7]));
			}
			decoded[count++] = new String(chars).intern();
			position += chunkLength;
			if (position < encoded.length()) {
				chunkLength = encoded.charAt(position);
				continue;
			}
			if (secondBlock) {
				break;
			}
			encoded = "";
			key = 28;
			chunkLength = '\u0005';
			position = -1;
			secondBlock = true;
		}
		strings = decoded;
	}

	public PickingWidget2(String name) {
		super(Direction.Vertical, 3, name);
		allTracesButton = new JRadioButton(strings[22]);
		rangeButton = new JRadioButton(strings[20]);
		String[] flags = ControlFlags.getFlags();
		numberButton = new JRadioButton(strings[2]);
		shotButton = new JRadioButton(strings[27]);
		modeGroup = new ButtonGroup();
		pickPlane = PickPlaneEnum.Shot;
		numberCombo = new JComboBox();
		shotCombo = new JComboBox();
		minField = new JTextField("");
		maxField = new JTextField(strings[28]);
		settingsStore = new WidgetHelpBinder();
		broadcaster = new GenericObjectListener();
		updating = false;

		try {
			this.ensembleSelector = new EnsembleParameterWidget(3, strings[9]);
			this.ensembleSelector.getListener().addListener(this);
			this.modeGroup.add(this.allTracesButton);
			this.modeGroup.add(this.rangeButton);
			this.modeGroup.add(this.numberButton);
			this.modeGroup.add(this.shotButton);
			this.minField.addActionListener(this);
			this.maxField.addActionListener(this);
			this.allTracesButton.addActionListener(this);
			this.rangeButton.addActionListener(this);
			this.numberButton.addActionListener(this);
			this.shotButton.addActionListener(this);
			this.addComponent(this.allTracesButton, 0);
			this.allTracesButton.setSelected(true);
			this.createGapLabel(20);
			this.addComponent(this.numberButton, 0);
			this.numberRow = this.createHorizontal(0, (String) null, 0);
			this.numberRow.addComponent(new JLabel(strings[10]), 0);
			this.numberRow.addComponent(this.numberCombo, 10);
			this.numberCombo.addItem(strings[11]);
			int number = 1;

			while (true) {
				if (number < 10) {
					this.numberCombo.addItem(String.format(strings[3], number));
					++number;
					if (flags == null) {
						break;
					}
					continue;
				}

				this.numberCombo.setSelectedIndex(0);
				this.numberCombo.addItemListener(this);
				this.createGapLabel(20);
				this.addComponent(this.shotButton, 0);
				this.shotRow = this.createHorizontal(0, (String) null, 0);
				this.shotRow.addComponent(new JLabel(strings[4]), 0);
				this.shotRow.addComponent(this.shotCombo, 10);
				this.shotCombo.addItem(strings[6]);
				break;
			}

			number = 1;

			while (true) {
				if (number < 10) {
					this.shotCombo.addItem(String.format(strings[23], number));
					++number;
					if (flags == null) {
						break;
					}
					continue;
				}

				this.shotCombo.setSelectedIndex(0);
				this.shotCombo.addItemListener(this);
				this.createGapLabel(20);
				this.addComponent(this.rangeButton, 0);
				this.rangeSection = this.createLinearLayoutWidget(Direction.Vertical, 3, (String) null, 0);
				this.rangeSection.addComponent(this.ensembleSelector, 0);
				break;
			}

			LinearLayoutWidget rangeRow = this.rangeSection.createLinearLayoutWidget(Direction.Horizontal, 0, (String) null, 0);
			rangeRow.addComponent(new JLabel(strings[19]), 0);
			rangeRow.addComponent(this.minField, 10);
			rangeRow.addComponent(new JLabel(strings[12]), 0);
			rangeRow.addComponent(this.maxField, 10);
			this.rangeSection.setEnabled(this.rangeButton.isSelected());
			this.addStretch(10);
			Tools_FontChanger.changeSizeOfFont(this, -2, (String) null, true);
			this.settingsStore.bind(strings[16], this.numberCombo, 0);
			this.settingsStore.bind(strings[25], this.shotCombo, 0);
			this.settingsStore.bind(strings[17], 0);
			this.settingsStore.bind(strings[14], this.allTracesButton);
			this.settingsStore.bind(strings[14], this.numberButton);
			this.settingsStore.bind(strings[14], this.shotButton);
			this.settingsStore.bind(strings[14], this.rangeButton);
			this.settingsStore.bind(strings[7], this.ensembleSelector, strings[15], strings[29]);
			this.settingsStore.bind(strings[24], this.minField, "");
			this.settingsStore.bind(strings[13], this.maxField, strings[18]);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}

	}

	public boolean isNumberMode() {
		return this.numberButton.isSelected();
	}

	public void loadSettings(ParameterTree tree) {
		try {
			this.settingsStore.load(tree.ParameterTree_get(strings[0]));
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}

	}

	public void resetSettings() {
		try {
			this.settingsStore.reset();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}

	}

	public int countSelectedTraces(Ensemble ensemble) {
		String[] flags = ControlFlags.getFlags();

		try {
			if (ensemble == null) {
				return 0;
			} else if (this.allTracesButton.isSelected()) {
				return ensemble.traceCount();
			} else {
				int selectedIndex;
				EnsembleHeaderDictionary dictionary;
				int entryIndex;
				int count;
				EnsembleTrace trace;
				int traceIndex;
				if (this.shotButton.isSelected()) {
					HybridGLIModel hybridModel = RefractionSession.getInstance().getHybridGLI();
					if (hybridModel.getDelayTimeData().getCount() < 1) {
						return 0;
					}

					hybridModel.getDelayTimeData().writeHeader(ensemble, strings[21]);
					if (!ensemble.dictionary().containsEntry(strings[15], strings[21])) {
						return 0;
					}

					selectedIndex = this.shotCombo.getSelectedIndex();
					dictionary = ensemble.dictionary();
					entryIndex = dictionary.getEntryIndex(strings[15], strings[21]);
					count = 0;
					traceIndex = 0;

					while (true) {
						if (traceIndex >= ensemble.traceCount()) {
							return count;
						}

						trace = ensemble.trace(traceIndex);
						int value = trace.header().getInt(entryIndex);
						trace.paintInfo.selected = false;
						if (flags == null) {
							return value;
						}
						if (value >= 1 && (value == selectedIndex || selectedIndex == 0)) {
							++count;
						}

						++traceIndex;
						if (flags == null) {
							return count;
						}
					}
				} else if (this.numberButton.isSelected()) {
					DelayTimeModel delayTimeModel = RefractionSession.getDelayTimeModel();
					if (delayTimeModel.getData().getCount() < 1) {
						return 0;
					}

					if (!ensemble.dictionary().containsEntry(strings[15], strings[5])) {
						return 0;
					}

					selectedIndex = this.numberCombo.getSelectedIndex();
					dictionary = ensemble.dictionary();
					entryIndex = dictionary.getEntryIndex(strings[15], strings[5]);
					count = 0;
					traceIndex = 0;

					while (true) {
						if (traceIndex >= ensemble.traceCount()) {
							return count;
						}

						trace = ensemble.trace(traceIndex);
						int value = trace.header().getInt(entryIndex);
						trace.paintInfo.selected = false;
						trace.paintInfo.highlighted = false;
						if (flags == null) {
							return value;
						}
						if (value >= 1 && (value == selectedIndex || selectedIndex == 0)) {
							++count;
							trace.paintInfo.highlighted = true;
						}

						++traceIndex;
						if (flags == null) {
							return count;
						}
					}
				} else if (this.rangeButton.isSelected()) {
					String group = this.ensembleSelector.getSelectedGroup();
					String entry = this.ensembleSelector.getSelectedEntry();
					if (!ensemble.dictionary().containsEntry(group, entry)) {
						return 0;
					} else {
						entryIndex = ensemble.dictionary().getEntryIndex(group, entry);
						double minimum = Tools_Widget.extractDouble(this.minField, 0.0D, -1.0E30D, 1.0E30D);
						double maximum = Tools_Widget.extractDouble(this.maxField, 0.0D, -1.0E30D, 1.0E30D);
						count = 0;
						traceIndex = 0;

						while (true) {
							if (traceIndex >= ensemble.traceCount()) {
								return count;
							}

							EnsembleTrace rangeTrace = ensemble.trace(traceIndex);
							double value = rangeTrace.header().getDouble(entryIndex);
							if (flags == null) {
								return value > minimum ? 1 : value == minimum ? 0 : -1;
							}
							if (value >= minimum && value <= maximum) {
								++count;
							}

							++traceIndex;
							if (flags == null) {
								return count;
							}
						}
					}
				} else {
					return 0;
				}
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			return 0;
		}
	}

	public void markTraces(Ensemble ensemble) {
		String[] flags = ControlFlags.getFlags();

		try {
			if (ensemble == null) {
				return;
			}

			int index = 0;

			// First reset every trace to selected and highlighted
			while (true) {
				if (index < ensemble.traceCount()) {
					EnsembleTrace trace = ensemble.trace(index);
					trace.paintInfo.selected = true;
					trace.paintInfo.highlighted = true;
					++index;
					if (flags == null) {
						break;
					}
					continue;
				}

				if (this.shotButton.isSelected()) {
					HybridGLIModel hybridModel = RefractionSession.getInstance().getHybridGLI();
					if (hybridModel.getDelayTimeData().getCount() < 1) {
						this.allTracesButton.setSelected(true);
						return;
					}

					hybridModel.getDelayTimeData().writeHeader(ensemble, strings[8]);
					if (!ensemble.dictionary().containsEntry(strings[1], strings[21])) {
						return;
					}

					int selectedIndex = this.shotCombo.getSelectedIndex();
					EnsembleHeaderDictionary dictionary = ensemble.dictionary();
					int entryIndex = dictionary.getEntryIndex(strings[15], strings[21]);
					int traceIndex = 0;

					do {
						if (traceIndex >= ensemble.traceCount()) {
							return;
						}

						EnsembleTrace trace = ensemble.trace(traceIndex);
						int value = trace.header().getInt(entryIndex);
						trace.paintInfo.selected = false;
						if (value >= 1 && (value == selectedIndex || selectedIndex == 0)) {
							trace.paintInfo.selected = true;
						}

						++traceIndex;
					} while (flags != null);

					return;
				}

				break;
			}

			if (this.numberButton.isSelected()) {
				DelayTimeModel delayTimeModel = RefractionSession.getDelayTimeModel();
				if (delayTimeModel.getData().getCount() < 1) {
					this.allTracesButton.setSelected(true);
					return;
				}

				EnsembleHeaderDictionary dictionary = ensemble.dictionary();
				if (!dictionary.containsEntry(strings[15], strings[26])) {
					return;
				}

				int selectedIndex = this.numberCombo.getSelectedIndex();
				dictionary = ensemble.dictionary();
				int entryIndex = dictionary.getEntryIndex(strings[15], strings[5]);
				int traceIndex = 0;

				do {
					if (traceIndex >= ensemble.traceCount()) {
						return;
					}

					EnsembleTrace trace = ensemble.trace(traceIndex);
					int value = trace.header().getInt(entryIndex);
					trace.paintInfo.selected = false;
					trace.paintInfo.highlighted = false;
					if (value >= 1 && (value == selectedIndex || selectedIndex == 0)) {
						trace.paintInfo.selected = true;
						trace.paintInfo.highlighted = true;
					}

					++traceIndex;
				} while (flags != null);

				return;
			}

			if (this.rangeButton.isSelected()) {
				String group = this.ensembleSelector.getSelectedGroup();
				String entry = this.ensembleSelector.getSelectedEntry();
				if (!ensemble.dictionary().containsEntry(group, entry)) {
					return;
				}

				int entryIndex = ensemble.dictionary().getEntryIndex(group, entry);
				double minimum = Tools_Widget.extractDouble(this.minField, 0.0D, -1.0E30D, 1.0E30D);
				double maximum = Tools_Widget.extractDouble(this.maxField, 0.0D, -1.0E30D, 1.0E30D);
				int traceIndex = 0;

				do {
					if (traceIndex >= ensemble.traceCount()) {
						return;
					}

					EnsembleTrace trace = ensemble.trace(traceIndex);
					double value = trace.header().getDouble(entryIndex);
					trace.paintInfo.selected = value >= minimum && value <= maximum;
					++traceIndex;
				} while (flags != null);
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void mouseClicked(MouseEvent event) {
	}

	@Override
	public void mouseEntered(MouseEvent event) {
	}

	@Override
	public void mouseExited(MouseEvent event) {
	}

	@Override
	public void mousePressed(MouseEvent event) {
	}

	@Override
	public void mouseReleased(MouseEvent event) {
	}

	public void onDictionaryChanged(EnsembleHeaderDictionary dictionary) {
		try {
			this.ensembleSelector.setDictionary(dictionary);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}

	}

	public GenericObjectListener getListener() {
		return this.broadcaster;
	}

	public void selectNumber(int index) {
		try {
			if (index >= 0 && index < this.numberCombo.getItemCount()) {
				this.numberCombo.setSelectedIndex(index);
				this.shotCombo.setSelectedIndex(index);
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}

	}

	public void setPickPlane(PickPlaneEnum plane) {
		try {
			this.pickPlane = plane;
			this.ensembleSelector.setPickPlane(plane);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}

	}

	public void setSelection(String group, String entry, double minimum, double maximum, boolean notify) {
		try {
			try {
				this.updating = true;
				this.ensembleSelector.setSelection(group, entry);
				this.minField.setText(Double.toString(minimum));
				this.maxField.setText(Double.toString(maximum));
				this.rangeButton.setSelected(true);
				if (notify) {
					this.broadcaster.broadcast(this, (Object) null);
				}
			} catch (Exception e) {
				throw e;
			}

			this.updating = false;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			this.updating = false;
		}

	}

	public void setAllTracesSelected(boolean notify) {
		try {
			try {
				this.updating = true;
				this.allTracesButton.setSelected(true);
				if (notify) {
					this.broadcaster.broadcast(this, (Object) null);
				}
			} catch (Exception e) {
				throw e;
			}

			this.updating = false;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}

		this.updating = false;
	}

	public void setNumberSelected(boolean notify) {
		try {
			try {
				this.updating = true;
				this.numberButton.setSelected(true);
				this.numberCombo.setSelectedIndex(0);
				if (notify) {
					this.broadcaster.broadcast(this, (Object) null);
				}
			} catch (Exception e) {
				throw e;
			}

			this.updating = false;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}

		this.updating = false;
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		try {
			this.rangeSection.setEnabled(this.rangeButton.isSelected());
			this.broadcaster.broadcast(this, (Object) null);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}

	}

	@Override
	public void itemStateChanged(ItemEvent event) {
		try {
			if (this.updating) {
				return;
			}

			this.broadcaster.broadcast(this, (Object) null);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}

	}

	public void handleGenericObjectListener(Object source, Object data) {
		try {
			this.broadcaster.broadcast(this, (Object) null);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}

	}

}
