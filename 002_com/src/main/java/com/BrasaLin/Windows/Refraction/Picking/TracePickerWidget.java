package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Data.TraceTable.ITraceTableScannerMonitor;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TraceTable.TraceTableScanner;
import com.BrasaLin.Refraction.BasemapLoader;
import com.BrasaLin.Refraction.Project;
import com.BrasaLin.Windows.Shared.InfoPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

public class TracePickerWidget extends LinearLayoutWidget implements ActionListener, ListSelectionListener, ITraceTableScannerMonitor {
	protected PickTableModel tableModel = new PickTableModel();
	protected JTextField maxOffsetField = new JTextField(labels[2]);
	protected JCheckBox splitCheckBox = new JCheckBox(labels[10]);
	protected JButton computeButton = new JButton(labels[5]);
	protected JProgressBar progressBar = new JProgressBar();
	protected JButton nextButton = new JButton(labels[9]);
	protected JButton prevButton = new JButton(labels[12]);
	protected boolean updating = true;
	protected boolean quiet = false;
	protected InfoPanel table = new InfoPanel();
	protected Ensemble ensemble = new Ensemble();
	protected GenericObjectListener listener = new GenericObjectListener();
	
	public Ensemble getEnsemble() {
		return ensemble;
	}

	public GenericObjectListener getListener(){return listener;}
	
	protected class PickBin {
		public int side = 1;
		public int count = 0;
		public long[] traceIndices;
		public double startOffset, endOffset;
	}
	
	protected class PickModel extends TraceTableScanner {
		protected double binWidth = 100.0;
		public boolean split = false;
		public ArrayList<PickBin> bins = new ArrayList<PickBin>();
		protected double[] shotPositions, receiverPositions;
		protected int phase = 0;
		protected double totalSpan;
		private static final String[] positionColumns;

		// Decodes the position column names
		static {
			String[] decoded = new String[2];
			int count = 0;
			String packed = "";
			int packedLength = "".length();
			char chunkLength = '\b';
			int pos = -1;
			outer: while (true) {
				pos++;
				if (pos + chunkLength > packed.length()) { java.util.Arrays.fill(decoded, count, decoded.length, ""); positionColumns = decoded; break; }
				char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
				int charCount = chars.length;
				int key = 75;
				int k = 0;
				while (true) {
					if (charCount <= k) {
						String value = new String(chars).intern();
						decoded[count++] = value;
						if ((pos += chunkLength) < packedLength) {
							chunkLength = packed.charAt(pos);
							break;
						}
						positionColumns = decoded;
						break outer;
					}
					char c = chars[k];
					int mask;
					switch (k % 7) {
						case 0:
							mask = 74;
							break;
						case 1:
							mask = 78;
							break;
						case 2:
							mask = 101;
							break;
						case 3:
							mask = 33;
							break;
						case 4:
							mask = 49;
							break;
						case 5:
							mask = 8;
							break;
						default:
							mask = 121;
							break;
					}
					chars[k] = (char) (c ^ (key ^ mask));
					k++;
				}
			}
		}
	
		protected double[] projectTable(double angle, Table_Abstract table) {
			try {
				// Lookup the position columns
				int rowCount = table.row_count();
				double[] values = new double[rowCount];
				int xIndex = table.column_indexOfColumn(positionColumns[1]);
				int yIndex = table.column_indexOfColumn(positionColumns[0]);
				for (int i = 0; i < rowCount; ++i) {
					double x = table.getDouble(i, xIndex);
					double y = table.getDouble(i, yIndex);
					values[i] = x*Math.cos(angle) + y*Math.sin(angle);
				}
				return values;
			} catch (Exception ex) {
				ExceptionMonitor.add(ex);
				return null;
			}
		}
		
		
		public void computeBins(final ITraceTableScannerMonitor monitor, double maxOffset)  {
			try {
				bins.clear();
				binWidth = Math.max(10.0, maxOffset);
				
				Project project = Project.current();
				ITraceTable traceTable = project.traceSource().traceTable();

				// Get the basemap direction.
				double angle = BasemapLoader.basemapAngle();

				// Project all the shots onto a line defined by the basemap direction
				shotPositions = projectTable(angle, project.shotTable());
				
				// Project all the receivers onto a line defined by the basemap direction
				receiverPositions = projectTable(angle, project.receiverTable());
				
				// Make a first pass that just determines the max span we have to bin
				phase = 0;
				totalSpan = 0.0;
				scan(traceTable, monitor);
				
				// Now that we know the span, we can figure out how many bins we need and create them all.
				phase++;
				totalSpan += binWidth;
				int binCount = (int)(totalSpan / binWidth);
				for (int i = 0; i < binCount; ++i) {
					PickBin bin = new PickBin();
					bin.startOffset = i * binWidth;
					bin.endOffset = bin.startOffset + binWidth;
					bins.add(bin);
					
					// If we are split, then add a second bin to avoid mixing the two sides together
					if (split) {
						bin = new PickBin();
						bin.side = -1;
						bin.startOffset = i * binWidth;
						bin.endOffset = bin.startOffset + binWidth;
						bins.add(bin);
					}
				}
				
				// Now we know how many bins we have, we do the scanner and keep track of how many traces
				// belong to each bin.
				phase = 1;
				scan(traceTable, monitor);
				
				// Now we can go thru each bin and allocate an array of indices of the correct size.
				for (PickBin bin : bins) {
					if (bin.count > 0) bin.traceIndices = new long[bin.count];
					bin.count = 0;		// Reset so it can be used as a tracker during the next phase.
				}
				
				// Now do the third pass which actually assigns bins
				phase = 2;
				scan(traceTable, monitor);
			} catch (Exception ex) {
				ExceptionMonitor.add(ex);
			}
		}
		
		@Override
		public void processTrace() throws Exception {
			try {
				// First phase we just compute the total span
				if (phase == 0) {
					totalSpan = Math.max(totalSpan, absOffset);
				} else {
					// Otherwise we assign bin
					
					// Determine which bin we are in from the absolute trace offset.
					int binIndex = (int)(absOffset / binWidth);

					// If this is a split, then also determine whether the receiver lies behind or
					// ahead of the shot, so we can pick the appropriate bin that will keep both sides separate.
					PickBin bin = bins.get(binIndex);
					if (split) {
						binIndex *= 2;
						double receiverPos = receiverPositions[receiverIndex];
						double shotPos = shotPositions[shotIndex];
						if (receiverPos - shotPos < 0.0) {
							++binIndex;
						}
						bin = bins.get(binIndex);
					}
					if (phase == 1) {
						++bin.count;
					} else {
						if (bin.count < bin.traceIndices.length) {
							bin.traceIndices[bin.count] = traceIndex;
							++bin.count;
						}
					}
				}
			} catch (Exception ex) {
				ExceptionMonitor.add(ex);
			}
		}
		
		@Override
		public void finishScan() throws Exception {
		}
	}

	protected class PickTableModel extends AbstractTableModel {
		public PickModel data = new PickModel();
		private static final String[] tableTexts;

		// Decodes the column names and cell texts
		static {
			String[] decoded = new String[11];
			int count = 0;
			String packed = "";
			int packedLength = "".length();
			char chunkLength = '\u0007';
			int pos = -1;
			outer: while (true) {
				int key = 19;
				pos++;
				if (pos + chunkLength > packed.length()) { java.util.Arrays.fill(decoded, count, decoded.length, ""); tableTexts = decoded; break; }
				String chunk = packed.substring(pos, pos + chunkLength);
				int pass = -1;
				while (true) {
					char[] chars = chunk.toCharArray();
					int charCount = chars.length;
					int k = 0;
					while (true) {
						if (charCount <= k) {
							String value = new String(chars).intern();
							switch (pass) {
								case 0:
									decoded[count++] = value;
									if ((pos += chunkLength) < packedLength) {
										chunkLength = packed.charAt(pos);
										break;
									}
									tableTexts = decoded;
									break outer;
								default:
									decoded[count++] = value;
									if ((pos += chunkLength) < packedLength) {
										chunkLength = packed.charAt(pos);
										continue outer;
									}
									packed = "";
									packedLength = "".length();
									chunkLength = '\u0004';
									pos = -1;
									break;
							}
							key = 32;
							pos++;
							chunk = packed.substring(pos, pos + chunkLength);
							pass = 0;
							break;
						}
						char c = chars[k];
						int mask;
						switch (k % 7) {
							case 0:
								mask = 78;
								break;
							case 1:
								mask = 99;
								break;
							case 2:
								mask = 2;
								break;
							case 3:
								mask = 31;
								break;
							case 4:
								mask = 4;
								break;
							case 5:
								mask = 20;
								break;
							default:
								mask = 46;
								break;
						}
						chars[k] = (char) (c ^ (key ^ mask));
						k++;
					}
				}
			}
		}
		
		@Override
		public boolean isCellEditable(int r, int c) {
			return false;
		}
		
		@Override
		public String getColumnName(int c) {
			try {
				if (c == 0) return tableTexts[10];
				else if (c == 1) return tableTexts[0];
				else if (c == 2) return tableTexts[5];
				else if (c == 3) return tableTexts[9];
				return tableTexts[8];
			} catch (Exception ex) {
				ExceptionMonitor.add(ex);
			}
			return tableTexts[8];
		}

		@Override
		public int getRowCount() {
			return data.bins.size();
		}

		@Override
		public int getColumnCount() {
			return 4;
		}

		@Override
		public Object getValueAt(int r, int c) {
			try {
				if (r < 0 || r >= data.bins.size()) return tableTexts[2];
				if (c == 0) return Integer.toString((int)(0.5 + data.bins.get(r).startOffset));
				else if (c == 1) return Integer.toString((int)(0.5 + data.bins.get(r).endOffset));
				else if (c == 2) return Integer.toString(data.bins.get(r).count);
				else if (c == 3) {
					if (!data.split) return tableTexts[7];
					if (data.bins.get(r).side < 0) return tableTexts[1];
					return tableTexts[3];
				}
				return tableTexts[6];
			} catch (Exception ex) {
				ExceptionMonitor.add(ex);
			}
			return tableTexts[4];
		}
	}
	
	public TracePickerWidget(boolean allowPlayback, boolean startQuiet) {
		super(LinearLayoutWidget.Direction.Vertical, 0, null);
		try {
			quiet = startQuiet;
			GridLayoutWidget grid = createGridLayoutWidget(0, labels[4], 0);
			int col = 0;
			grid.addSimple(col++, new JLabel(labels[11]), maxOffsetField);
			grid.addSimple(col++, splitCheckBox, new JLabel(labels[8]));
			grid.addSimple(col++, computeButton, progressBar);
			progressBar.setMaximum(100);
		
			if (allowPlayback) {
				grid = createGridLayoutWidget(0, labels[6], 0);
				col = 0;
				grid.addSimple(col++, prevButton, nextButton);
				nextButton.addActionListener(this);
				prevButton.addActionListener(this);
			}
			
			computeButton.addActionListener(this);
			
			table.getTable().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			table.getTable().getSelectionModel().addListSelectionListener(this);
			table.getTable().setModel(tableModel);
			addComponent(table, 10);
			Tools_FontChanger.changeSizeOfFont(this, -2, null, true);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	
	public void valueChanged(ListSelectionEvent e) {
		try {
			if (updating) return;
			if (e.getSource() != table.getTable().getSelectionModel()) return;
			if (updating) return;
			if (quiet) {
				listener.broadcast(this, null);
				return;
			}
			refreshEnsemble();
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	
	public void refreshEnsemble() {
		try {
			if (quiet) return;
			applySelection(ensemble, true);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	
	public void applySelection(Ensemble ensemble, boolean broadcast) {
		try {
		
			int row = table.getTable().getSelectedRow();
			int binCount = tableModel.data.bins.size();
			ensemble.clearTraces(false);
			if (row < 0 || row >= binCount) {
				return;
			}
			PickBin bin = tableModel.data.bins.get(row);
			Project project = Project.current();
			project.ensemble_Indices(ensemble, bin.traceIndices, bin.count, true);
			ensemble.sortInt(0, labels[0], labels[1], labels[3], labels[7]);
			if (broadcast) listener.broadcast(this, null);
			
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	
	@Override
	public void setPercentDone(double percentDone) {
		try {
			progressBar.setValue((int)percentDone);
			progressBar.paintImmediately(0, 0, 600, 30);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	public void setMessage(String message) {
	}
	
	public void computePicks() {
		try {
			updating = true;
			
			int maxOffset = Tools_Widget.extractInteger(maxOffsetField, 50, 1, 5000);
			tableModel.data.split = splitCheckBox.isSelected();
			tableModel.data.computeBins(this, maxOffset);
		    progressBar.setValue(0);
		    tableModel.fireTableStructureChanged();
		    progressBar.setValue(0);
		    tableModel.fireTableStructureChanged();
		    table.getTable().setRowSelectionInterval(0, 0);
		    updating = false;
		    refreshEnsemble();
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	
	public void selectNext(boolean refreshEnsemble) {
		try {
			int rowCount = tableModel.data.bins.size();
			if (rowCount < 1) return;
			int selectedRow = table.getTable().getSelectedRow();
			if (selectedRow >= (rowCount-1)) return;
			updating = true;
			table.getTable().setRowSelectionInterval(selectedRow+1, selectedRow+1);
			updating = false;
			if (refreshEnsemble) refreshEnsemble();
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	
	public void selectPrevious(boolean refreshEnsemble) {
		try {
			int rowCount = tableModel.data.bins.size();
			if (rowCount < 1) return;
			int selectedRow = table.getTable().getSelectedRow();
			if (selectedRow < 1) return;
			updating = true;
			table.getTable().setRowSelectionInterval(selectedRow-1, selectedRow-1);
			updating = false;
			if (refreshEnsemble) refreshEnsemble();
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	
	public void actionPerformed(ActionEvent e) {
		try {
			if (e.getSource() == computeButton) {
				computePicks();
				return;
			}
			if (e.getSource() == prevButton) {
				selectPrevious(true);
				return;
			}
			if (e.getSource() == nextButton) {
				selectNext(true);
				return;
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	private static final String[] labels;

	// Decodes the widget labels
	static {
		String[] decoded = new String[13];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = '\u0005';
		int pos = -1;
		outer: while (true) {
			int key = 25;
			pos++;
			if (pos + chunkLength > packed.length()) { java.util.Arrays.fill(decoded, count, decoded.length, ""); labels = decoded; break; }
			String chunk = packed.substring(pos, pos + chunkLength);
			int pass = -1;
			while (true) {
				char[] chars = chunk.toCharArray();
				int charCount = chars.length;
				int k = 0;
				while (true) {
					if (charCount <= k) {
						String value = new String(chars).intern();
						switch (pass) {
							case 0:
								decoded[count++] = value;
								if ((pos += chunkLength) < packedLength) {
									chunkLength = packed.charAt(pos);
									break;
								}
								labels = decoded;
								break outer;
							default:
								decoded[count++] = value;
								if ((pos += chunkLength) < packedLength) {
									chunkLength = packed.charAt(pos);
									continue outer;
								}
								packed = "";
								packedLength = "".length();
								chunkLength = '\u0016';
								pos = -1;
								break;
						}
						key = 83;
						pos++;
						chunk = packed.substring(pos, pos + chunkLength);
						pass = 0;
						break;
					}
					char c = chars[k];
					int mask;
					switch (k % 7) {
						case 0:
							mask = 37;
							break;
						case 1:
							mask = 31;
							break;
						case 2:
							mask = 88;
							break;
						case 3:
							mask = 95;
							break;
						case 4:
							mask = 84;
							break;
						case 5:
							mask = 4;
							break;
						default:
							mask = 94;
							break;
					}
					chars[k] = (char) (c ^ (key ^ mask));
					k++;
				}
			}
		}
	}

}
