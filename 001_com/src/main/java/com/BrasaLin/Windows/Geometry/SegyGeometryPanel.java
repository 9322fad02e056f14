/*
 * Builds a Swing split panel where the user picks input SEG-Y files and text tables of sources,
 * receivers and cross references, then copies the readable SEG-Y traces into one output file with
 * geometry values written into each trace header. The file lists and the output path are kept in
 * the project parameters: they are saved on every file-panel change and again on each run. A run
 * loads the three tables with loadTable and joins them through TableJoiner and ReceiverGeometry.
 * It then streams traces in chunks, and matchTrace looks each trace up by its shot and channel
 * header numbers, calls copyTraceValues to write the mapped columns and records unmatched traces
 * in a problem table. runProcessing sets fields such as currentFileName, traceIndex and the scale
 * values before matchTrace reads them.
 */
package com.BrasaLin.Windows.Geometry;

import com.SoldeBex.Data.ByteBuffer_Shared;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TableModelAdapter;
import com.BrasaLin.Geometry.GeometryIndex;
import com.BrasaLin.Geometry.ReceiverGeometry;
import com.BrasaLin.Geometry.TableJoiner;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.ASCII.ColumnMapping;
import com.BrasaLin.Windows.Shared.LayerSection;
import com.BrasaLin.Windows.Shared.FilePanel;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

/**
 * Loads source, receiver and cross-reference tables, joins them with the traces
 * of the input SEG-Y files and writes a SEG-Y file with the geometry values put
 * into the trace headers. Traces that cannot be matched are listed in a table.
 */
public class SegyGeometryPanel extends JSplitPane implements GenericObjectListener.Listener, ActionListener
{
	// Encoded string table
	private static final String[] STRINGS;

	/**
	 * Fills the string table. Each block is cut into pieces: the first piece has length
	 * firstLengths[block], and each later piece has the length held in the single char before it.
	 * Every char is XORed with the block key and a mask, and the result is interned. When a piece
	 * would run past the end of its block, the slots from the current count to the end of the
	 * array are filled with empty strings, which a later block may overwrite.
	 */
	static
	{
		String[] strings = new String[48];
		String[] blocks = {"", ""};
		int[] firstLengths = {6, 15};
		int[] keys = {31, 46};
		int[] masks = {51, 100, 70, 3, 63, 10, 95};
		int count = 0;

		for (int block = 0; block < blocks.length; ++block)
		{
			String data = blocks[block];
			int length = data.length();
			int pieceLength = firstLengths[block];
			int position = 0;
			while (true)
			{
				if (position + pieceLength > length) { java.util.Arrays.fill(strings, count, strings.length, ""); break; }
				char[] chars = data.substring(position, position + pieceLength).toCharArray();
				for (int i = 0; i < chars.length; ++i)
					chars[i] = (char)(chars[i] ^ (keys[block] ^ masks[i % 7]));
				strings[count++] = new String(chars).intern();

				// Each further piece is preceded by its length
				position += pieceLength;
				if (position >= length) break;
				// The length prefix is the numeric value of that char, not a digit.
				pieceLength = data.charAt(position);
				position++;
			}
		}
		STRINGS = strings;
	}

	// Common
	protected GeometryIndex project;
	/**
	 * firstFilePanel lists the input SEG-Y files; the other three list the source, receiver and
	 * cross-reference text files. Each list is stored in the project parameters under its own key.
	 */
	protected FilePanel firstFilePanel;
	protected FilePanel sourceFilePanel;
	protected FilePanel receiverFilePanel;
	protected FilePanel crossFilePanel;

	protected LayerSection sourceTablePanel;
	protected LayerSection receiverTablePanel;
	protected LayerSection crossTablePanel;
	protected LayerSection shotGridPanel;
	protected LayerSection offsetPanel;
	protected LayerSection traceTablePanel;

	// Layout
	protected LinearLayoutWidget leftBox, rightBox;

	// Output
	protected JTextField outputPathField = new JTextField("");
	protected JButton browseButton;
	protected JProgressBar progressBar = new JProgressBar();

	// Controls
	protected JButton runButton = new JButton(STRINGS[5]);
	protected JLabel statusLabel = new JLabel(STRINGS[6]);
	protected JLabel summaryLabel = new JLabel(STRINGS[34]);

	// Data
	public String note = "";

	// Tables
	protected Table_Abstract sourceTable;
	protected Table_Abstract receiverTable;
	protected Table_Abstract crossTable;

	/**
	 * Join results built by runProcessing and read by matchTrace for every trace.
	 */
	protected TableJoiner shotGeometry;
	protected ReceiverGeometry receiverGeometry;

	// Maps
	protected HashMap_Integers<String> sourceIndex = new HashMap_Integers<String>();
	protected HashMap_Integers<String> receiverIndex = new HashMap_Integers<String>();
	protected HashMap_Integers<String> crossIndex = new HashMap_Integers<String>();

	// Scales
	protected double sourceScale = 1.0;
	protected short sourceOffset = 0;
	/**
	 * Zero-based offsets within the trace header: 70 is SEG-Y bytes 71-72, the coordinate scalar,
	 * and 68 is bytes 69-70, the elevation scalar.
	 */
	protected int sourceHeaderOffset = 70;
	protected double receiverScale = 1.0;
	protected short receiverOffset = 0;
	protected int receiverHeaderOffset = 68;

	// Mapping
	protected ColumnMapping sourceColumns = null;
	protected ColumnMapping receiverColumns = null;

	// Output
	protected Table_Abstract outputTable;
	/**
	 * Column indexes of the problem table, assigned when runProcessing builds outputTable.
	 */
	protected int fileNameColumn, traceNumberColumn, shotColumn, channelColumn;
	/**
	 * Set by runProcessing for each trace so that matchTrace can label the problem rows it writes.
	 */
	protected String currentFileName = "";
	protected int traceIndex = 0;
	/**
	 * missingCount counts every unmatched trace, and the two split counts say whether the shot or
	 * the receiver was not found.
	 */
	protected int missingCount = 0;
	protected int missingSourceCount = 0;
	protected int missingReceiverCount = 0;

	/**
	 * Both boxes must exist before the build methods run, because those methods add their widgets
	 * to leftBox and rightBox.
	 */
	public SegyGeometryPanel(GeometryIndex project) { super(JSplitPane.HORIZONTAL_SPLIT);

		try
		{
			this.project = project;

			// Left panel
			leftBox = LinearLayoutWidget.vert(3, null);

			// Right panel
			rightBox = LinearLayoutWidget.vert(3, null);

			// Layout
			buildLeftPanel();
			buildRightPanel();

			this.setLeftComponent(leftBox);
			this.setRightComponent(rightBox);
		}
		catch (Exception e) {ExceptionMonitor.add(e);}
	}
	/**
	 * Adds the output path row, the run button with its progress bar and labels, and six result
	 * tabs that runProcessing fills with table models.
	 */
	protected void buildRightPanel()
	{
		try
		{
			LinearLayoutWidget box = rightBox.createVertical(3, STRINGS[2], 0);

			box.createLabel(STRINGS[30], 2, 0);

			LinearLayoutWidget horizontalLayout = box.createHorizontal(0, null, 0);
			horizontalLayout.addComponent(new JLabel(STRINGS[9]), 0);
			horizontalLayout.addComponent(outputPathField, 10);
			browseButton = horizontalLayout.createButton(STRINGS[12], this, 0);

			// Restores the path that runProcessing stores under the same key.
			String s = project.parameters().string_get(STRINGS[41], "");
			outputPathField.setText(s);

			GridLayoutWidget grid = box.createGridLayoutWidget(0, 0);

			// Row 0
			grid.addSimple(0, runButton, progressBar);

			// Row 1
			grid.addSimple(1, new JLabel(" "), statusLabel);

			// Row 2
			grid.addSimple(2, new JLabel(" "), summaryLabel);

			// browseButton was registered by createButton with this listener too; actionPerformed
			// tells the two apart by event source.
			runButton.addActionListener(this);

			JTabbedPane tabbedPane = new JTabbedPane();

			sourceTablePanel = new LayerSection();
			receiverTablePanel = new LayerSection();
			crossTablePanel = new LayerSection();
			shotGridPanel = new LayerSection();
			offsetPanel = new LayerSection();
			traceTablePanel = new LayerSection();

			tabbedPane.addTab(STRINGS[36], sourceTablePanel);
			tabbedPane.addTab(STRINGS[39], receiverTablePanel);
			tabbedPane.addTab(STRINGS[25], crossTablePanel);
			tabbedPane.addTab(STRINGS[44], shotGridPanel);
			tabbedPane.addTab(STRINGS[43], offsetPanel);
			tabbedPane.addTab(STRINGS[0], traceTablePanel);

			rightBox.addComponent(tabbedPane, 11);
		}
		catch (Exception e) {ExceptionMonitor.add(e);}
	}
	/**
	 * Creates one file panel per input kind, each registered with this panel and preloaded from
	 * its stored list. Only the SEG-Y panel sets segyFiles.
	 */
	protected void buildLeftPanel()
	{
		try
		{
			JTabbedPane tabbedPane = new JTabbedPane();

			firstFilePanel = new FilePanel(STRINGS[32]);
			firstFilePanel.listeners().addListener(this);
			firstFilePanel.segyFiles = true;
			firstFilePanel.editable = false;

			ArrayList<String> al = project.parameters().stringList_get(STRINGS[14]);
			firstFilePanel.setFiles(al, false);

			tabbedPane.addTab(STRINGS[35], firstFilePanel);

			sourceFilePanel = new FilePanel(STRINGS[7]);
			sourceFilePanel.listeners().addListener(this);
			sourceFilePanel.segyFiles = false;
			sourceFilePanel.editable = false;

			al = project.parameters().stringList_get(STRINGS[28]);
			sourceFilePanel.setFiles(al, false);

			tabbedPane.addTab(STRINGS[45], sourceFilePanel);

			receiverFilePanel = new FilePanel(STRINGS[47]);
			receiverFilePanel.listeners().addListener(this);
			receiverFilePanel.segyFiles = false;
			receiverFilePanel.editable = false;

			al = project.parameters().stringList_get(STRINGS[24]);
			receiverFilePanel.setFiles(al, false);

			tabbedPane.addTab(STRINGS[21], receiverFilePanel);

			crossFilePanel = new FilePanel(STRINGS[23]);
			crossFilePanel.listeners().addListener(this);
			crossFilePanel.segyFiles = false;
			crossFilePanel.editable = false;

			al = project.parameters().stringList_get(STRINGS[8]);
			crossFilePanel.setFiles(al, false);

			tabbedPane.addTab(STRINGS[37], crossFilePanel);

			leftBox.addComponent(tabbedPane, 10);
		}
		catch (Exception e) {ExceptionMonitor.add(e);}
	}
	/**
	 * Any event from any of the four file panels rewrites all four stored lists and saves the
	 * parameters. This keeps loadTable and runProcessing, which read those keys, in step with what
	 * is on screen.
	 */
	@Override
	public void handleGenericObjectListener(Object sender, Object arg)
	{
		try
		{
			project.parameters().stringList_put(STRINGS[14], firstFilePanel.getFiles());
			project.parameters().stringList_put(STRINGS[28], sourceFilePanel.getFiles());
			project.parameters().stringList_put(STRINGS[24], receiverFilePanel.getFiles());
			project.parameters().stringList_put(STRINGS[8], crossFilePanel.getFiles());

			project.saveParameters();
		}
		catch (Exception e) {ExceptionMonitor.add(e);}
	}
	@Override
	public void actionPerformed(ActionEvent ae)
	{
		try
		{
			//--- Browse for the output file
			if (ae.getSource() == browseButton)
			{
				String saveFileName;

				saveFileName = Tools_Chooser.getSaveFileName(STRINGS[13]);
				try
				{
					// A null name leaves the field unchanged.
					if (saveFileName != null) outputPathField.setText(saveFileName);
				}
				catch (Exception e) {throw e;}
			}

			//--- Run processing
			if (ae.getSource() == runButton) runProcessing();
		}
		catch (Exception e) {ExceptionMonitor.add(e);}
	}
	/**
	 * Reads every text file listed under indexKey into one in-memory table whose columns come from
	 * the project's mapping for tableName, plus file and line number columns. It returns null if
	 * anything throws.
	 */
	protected Table_Abstract loadTable(String tableName, String indexKey, String filterKey, HashMap_Integers<String> index)
	{
		boolean ok;
		String line;
		int fileNumber, lineNumber;
		int fileNumberColumn, lineNumberColumn;
		Table_Abstract table;
		ColumnMapping columnMapping;
		File inputFile;
		BufferedReader inputTextFile;
		ArrayList<String> segyFileNames;
		RefractionSession[] csDialog = ChannelSettingsWidget.getSharedState();

		try
		{
			//--- Init
			table = new Table_Memory();
			table.setName(tableName);
			// The mapped columns are added first, so the file and line number columns come after
			// them.
			columnMapping = project.columnMapping(tableName);
			columnMapping.addColumns(table);
			fileNumberColumn = table.column_append(STRINGS[33], DataType.Int);
			lineNumberColumn = table.column_append(STRINGS[20], DataType.Int);

			segyFileNames = project.parameters().stringList_get(indexKey);
			// Numbers advance only for files that exist, so with files A, missing B and C, A gets
			// 1 and C gets 2.
			fileNumber = 1;
			for (String segyFileName : segyFileNames)
			{
				if (csDialog == null) return table;

				// Missing files do not get a file number
				if (!Tools_FileSystem.exists_file(segyFileName)) continue;

				//--- Index
				index.put(segyFileName, fileNumber);

				//--- Loop through all lines in file
				inputFile = new File(segyFileName);

				inputTextFile = new BufferedReader(new FileReader(segyFileName));

				// The line number counts every line read, including skipped ones, so it matches
				// the line in the text file.
				lineNumber = 1;
				line = inputTextFile.readLine();
				while (line != null)
				{
					// Skip lines that do not begin with the filter key
					ok = line.startsWith(filterKey);
					if (ok)
					{
						columnMapping.parseLine(table, line, 0);

						// These writes go to the last row, so parseLine must leave its new row at
						// the end of the table.
						table.putInt(table.row_count() - 1, fileNumberColumn, fileNumber);
						table.putInt(table.row_count() - 1, lineNumberColumn, lineNumber);
					}

					line = inputTextFile.readLine();
					lineNumber++;
				}

				inputTextFile.close();
				fileNumber++;
			}

			//--- Exit
			System.out.println(String.format(STRINGS[11], tableName, table.row_count()));

			return table;
		}
		catch (Exception e) {ExceptionMonitor.add(e);}

		// Reached only after an exception; runProcessing passes this result on to the joiners and
		// table views.
		return null;
	}
	/**
	 * Maps each stored scalar setting to a multiplier and a negative SEG-Y scalar: 1 gives 10 and
	 * -10, 2 gives 100 and -100, 3 gives 1000 and -1000, and any other value gives 1.0 and 0. For
	 * example, with setting 2 a coordinate of 1234.56 is stored as 123456 with scalar -100, which
	 * tells readers to divide by 100.
	 */
	protected void applyScales()
	{
		int sourceScalar, receiverScalar;
		Exception: do
		{
			try
			{
				//--- Init
				sourceScalar = project.parameters().int_get(STRINGS[3], 0);
				receiverScalar = project.parameters().int_get(STRINGS[16], 0);
				do {

					receiverScale = 1.0;
					receiverOffset = 0;

					if (receiverScalar == 1)
					{
						receiverScale = 10.0;
						receiverOffset = -10;
					}
				} while (false);
				do {

					if (receiverScalar == 2)
					{
						receiverScale = 100.0;
						receiverOffset = -100;
					}
				} while (false);
				do
				{
					if (receiverScalar == 3)
					{
						receiverScale = 1000.0;
						receiverOffset = -1000;
					}
				} while (false);
				do
				{
					sourceScale = 1.0;
					sourceOffset = 0;

					if (sourceScalar == 1)
					{
						sourceScale = 10.0;
						sourceOffset = -10;
					}
				} while (false);
				do
				{
					if (sourceScalar == 2)
					{
						sourceScale = 100.0;
						sourceOffset = -100;
					}
				} while (false);
				do
				{
					if (sourceScalar == 3)
					{
						sourceScale = 1000.0;
						sourceOffset = -1000;
					}
				} while (false);
			}
			catch (Exception e) {ExceptionMonitor.add(e);}
		} while (false);
	}
	/**
	 * Runs the whole job on the calling thread. It loads and joins the tables, stops with a red
	 * status if either join is invalid, then copies the matched traces of every readable SEG-Y
	 * file into the output and reports the counts.
	 */
	protected void runProcessing()
	{
		boolean ok, firstFile;
		int traceNumber, traceNumberOut;
		int rowNumber, totalTraceCount, readBytes;
		int samplesPerTrace, bytesPerTrace;
		int shotNumber, receiverStationNumber;
		int traceChunkSize, chunkFirstTrace, chunkLastTrace, tracesInChunk;
		int tracesRead, tracesWritten;
		int traceOffset, outputOffset;
		String outputFileName;
		byte[] buffer1 = null, buffer2 = null;
		RandomAccessFile outputSegyFile;
		ByteBuffer inputBuffer, outputBuffer;
		ArrayList<String> inputFileNames;
		ArrayList<Segy> inputSegyFiles = new ArrayList<Segy>();
		RefractionSession[] csDialog = ChannelSettingsWidget.getSharedState();

		try
		{
			//--- Init
			statusLabel.setText(" ");
			summaryLabel.setText(" ");

			// All six views are cleared first so that an early return shows no results from an
			// earlier run.
			sourceTablePanel.table().setModel(new DefaultTableModel());
			receiverTablePanel.table().setModel(new DefaultTableModel());
			crossTablePanel.table().setModel(new DefaultTableModel());
			shotGridPanel.table().setModel(new DefaultTableModel());
			offsetPanel.table().setModel(new DefaultTableModel());
			traceTablePanel.table().setModel(new DefaultTableModel());

			//--- Get output file name
			outputFileName = outputPathField.getText();

			//--- Save parameters
			project.parameters().string_put(STRINGS[41], outputFileName);
			project.saveParameters();

			//--- Load data files
			sourceTable = loadTable(GeometryIndex.sourceTableName, STRINGS[28], "", sourceIndex);
			receiverTable = loadTable(GeometryIndex.receiverTableName, STRINGS[24], "", receiverIndex);
			crossTable = loadTable(GeometryIndex.crossTableName, STRINGS[8], "", crossIndex);

			sourceTablePanel.table().setModel(new TableModelAdapter(sourceTable));
			receiverTablePanel.table().setModel(new TableModelAdapter(receiverTable));
			crossTablePanel.table().setModel(new TableModelAdapter(crossTable));

			//--- Join sources
			shotGeometry = new TableJoiner(sourceTable, crossTable, sourceIndex);
			shotGridPanel.table().setModel(new TableModelAdapter(shotGeometry.resultTable()));

			if (!shotGeometry.isValid())
			{
				statusLabel.setText(STRINGS[27] + shotGeometry.errorMessage());
				statusLabel.setForeground(Color.red);
				return;
			}

			//--- Join receivers
			receiverGeometry = new ReceiverGeometry(receiverTable, crossTable, receiverIndex);
			offsetPanel.table().setModel(new TableModelAdapter(receiverGeometry.resultTable()));

			if (!receiverGeometry.isValid())
			{
				statusLabel.setText(STRINGS[46] + receiverGeometry.errorMessage());
				statusLabel.setForeground(Color.red);
				return;
			}

			//--- Make result table
			outputTable = new Table_Memory();
			outputTable.setName(STRINGS[10]);
			shotColumn = outputTable.column_append(STRINGS[19], DataType.Int);
			channelColumn = outputTable.column_append(STRINGS[31], DataType.Int);
			fileNameColumn = outputTable.column_append(STRINGS[42], DataType.Text);
			traceNumberColumn = outputTable.column_append(STRINGS[18], DataType.Int);

			// The scales must be set before any trace is copied, since copyTraceValues and
			// matchTrace read them.
			applyScales();

			//--- Make channel settings columns
			sourceColumns = project.columnMapping(STRINGS[36]);
			receiverColumns = project.columnMapping(STRINGS[39]);

			sourceColumns.attach(sourceTable);
			receiverColumns.attach(receiverTable);

			//--- Generate list of input SEGY files
			inputFileNames = project.parameters().stringList_get(STRINGS[14]);
			totalTraceCount = 0;
			// Only files that isFileOK accepts are kept; their trace counts sum to the progress
			// bar maximum.
			for (String s : inputFileNames)
			{
				Segy segy = new Segy();
				segy.setFileName(s);

				if (csDialog == null) return;
				if (!segy.isFileOK()) continue; // Skip files that cannot be read

				//--- Save segy
				inputSegyFiles.add(segy);

				//--- Accumulate total trace count
				totalTraceCount += segy.traceCount();
			}

			//--- Open output Segy file
			outputSegyFile = new RandomAccessFile(outputFileName, STRINGS[4]);
			// Truncates any existing file so that the output starts empty.
			outputSegyFile.setLength(0);

			//--- Loop through input files
			samplesPerTrace = 0;
			bytesPerTrace = 0;
			inputBuffer = ByteBuffer_Shared.buffer(0, 111);
			outputBuffer = null;
			// Buffers hold bytesPerTrace * 2000 bytes, so at most 2000 traces are read and written
			// per step.
			traceChunkSize = 2000;
			firstFile = true;
			rowNumber = 0;
			progressBar.setMaximum(totalTraceCount);
			progressBar.setMinimum(0);
			progressBar.setValue(rowNumber);
			// The panel is painted immediately because this loop runs inside the button handler,
			// where a normal repaint would wait until the run ends.
			progressBar.paintImmediately(0, 0, 400, 30);

			missingSourceCount = 0;
			missingCount = 0;
			missingReceiverCount = 0;
			tracesRead = tracesWritten = 0;

			for (Segy segy : inputSegyFiles)
			{
				ok = true;

				//--- Write file header when first file read
				if (firstFile)
				{
					// The 3200-byte text header and 400-byte binary header of the first readable
					// file become the output headers; the other files' headers are not written.
					byte[] ebcdicHeader = segy.ebcdicBytes();
					byte[] binaryHeader = segy.headerBytes();

					outputSegyFile.write(ebcdicHeader, 0, 3200);
					outputSegyFile.write(binaryHeader, 0, 400);

					//--- Get bytes to be read per trace
					samplesPerTrace = segy.samplesPerTrace();
					bytesPerTrace = segy.bytesPerTrace();

					//--- Make a buffer big enough to read a chunk of traces
					inputBuffer = ByteBuffer_Shared.buffer(0, bytesPerTrace * traceChunkSize);
					inputBuffer.order(segy.binaryHeader().byteOrder);
					buffer1 = inputBuffer.array();

					//--- Make a buffer for output
					outputBuffer = ByteBuffer.allocate(bytesPerTrace * traceChunkSize);
					outputBuffer.order(segy.binaryHeader().byteOrder);
					buffer2 = outputBuffer.array();
				}
				else
				{
					//--- Check that bytes per trace is the same
					if (segy.bytesPerTrace() != bytesPerTrace) ok = false;
				}

				//--- Read from multiple files into one file
				if (ok)
				{
					//--- Open file
					currentFileName = segy.fileName();

					RandomAccessFile inputSegyFile = new RandomAccessFile(segy.fileName(), STRINGS[38]);

					//--- Read the 3600 byte file header
					inputSegyFile.read(inputBuffer.array(), 0, 3600);

					//--- Loop through all traces from input file
					for (chunkFirstTrace = 0; chunkFirstTrace < segy.traceCount(); chunkFirstTrace += traceChunkSize)
					{
						// For 4500 traces the chunks are 0-1999, 2000-3999 and 4000-4499, the last
						// holding 500 traces.
						chunkLastTrace = chunkFirstTrace + traceChunkSize - 1;
						chunkLastTrace = Math.min(chunkLastTrace, (int)segy.traceCount() - 1);
						tracesInChunk = chunkLastTrace - chunkFirstTrace + 1;

						rowNumber += tracesInChunk;
						readBytes = tracesInChunk * bytesPerTrace;
						inputSegyFile.read(inputBuffer.array(), 0, readBytes);

						traceNumberOut = 0;
						for (traceNumber = 0; traceNumber < tracesInChunk; ++traceNumber)
						{
							tracesRead++;
							traceIndex = traceNumber + chunkFirstTrace;
							traceOffset = bytesPerTrace * traceNumber;
							// Offsets 8 and 12 are SEG-Y trace header bytes 9-12 and 13-16, read
							// in the byte order of the first file.
							shotNumber = inputBuffer.getInt(traceOffset + 8);
							receiverStationNumber = inputBuffer.getInt(traceOffset + 12);

							// Matched traces are packed at the front of the output buffer
							if (matchTrace(shotNumber, receiverStationNumber, inputBuffer, traceOffset))
							{
								outputOffset = bytesPerTrace * traceNumberOut;
								for (int i = 0; i < bytesPerTrace; ++i)
								{
									buffer2[i + outputOffset] = buffer1[i + traceOffset];
								}

								tracesWritten++;
								++traceNumberOut;
							}
						}
						progressBar.setValue(rowNumber);
						progressBar.paintImmediately(0, 0, 400, 30);

						// Only the packed matched traces are written: if 3 traces of a 2000-trace
						// chunk fail to match, 1997 traces go out.
						if (traceNumberOut > 0)
						{
							outputSegyFile.write(outputBuffer.array(), 0, traceNumberOut * bytesPerTrace);
						}
					}

					//--- Close segy file
					inputSegyFile.close();
				}

				firstFile = false;
			}	// End of file loop

			//--- Close output file
			outputSegyFile.close();

			progressBar.setValue(0);
			progressBar.paintImmediately(0, 0, 400, 30);

			traceTablePanel.table().setModel(new TableModelAdapter(outputTable));

			//--- Report results
			String s = "", s2 = "";
			// The summary turns red and adds the split counts only when at least one trace failed
			// to match.
			s2 = String.format(STRINGS[26], tracesRead, tracesWritten);
			summaryLabel.setForeground(Color.blue);
			if (missingCount >= 1)
			{
				s = String.format(STRINGS[40], missingSourceCount, missingReceiverCount);
				summaryLabel.setForeground(Color.red);
			}
			summaryLabel.setText(s2 + s);
		}
		catch (Exception e) {ExceptionMonitor.add(e);}
	}
	/**
	 * Writes each mapped column of one table row into the trace header held in bb at offset. It
	 * returns false only if an exception is caught.
	 */
	protected boolean copyTraceValues(ColumnMapping cm, Table_Abstract sourceTable, int sourceRow, ByteBuffer bb, int offset)
	{
		int segyBytePosition;
		DataType segyDataType;
		short shortValue;
		float floatValue;
		int intValue;
		RefractionSession[] csDialog = ChannelSettingsWidget.getSharedState();

		try
		{
			//--- Index through columns
			for (ColumnMapping.HeaderField field : cm.fields())
			{
				if (csDialog == null) return (field.column & 1) != 0;

				// Fields without a table column are not written
				if (field.column < 0) continue;
				// bytePosition is the 1-based SEG-Y byte number, so byte 73 lands at index 72 past
				// the trace start.
				segyBytePosition = field.bytePosition - 1;
				segyDataType = field.dataType;

				if (segyDataType == DataType.Short)
				{
					shortValue = (short)sourceTable.getInt(sourceRow, field.column);
					if (field.useSourceScale) shortValue = (short)(sourceScale * sourceTable.getDouble(sourceRow, field.column));
					// The receiver scale is applied after the source scale, so a field flagged for
					// both gets the receiver-scaled value. The cast truncates, so 2.57 with scale
					// 10 gives 25.
					if (field.useReceiverScale) shortValue = (short)(receiverScale * sourceTable.getDouble(sourceRow, field.column));
					bb.putShort(segyBytePosition + offset, shortValue);
				}

				if (segyDataType == DataType.Float)
				{
					floatValue = sourceTable.getFloat(sourceRow, field.column);
					if (field.useSourceScale) floatValue = (float)(sourceScale * sourceTable.getDouble(sourceRow, field.column));
					if (field.useReceiverScale) floatValue = (float)(receiverScale * sourceTable.getDouble(sourceRow, field.column));
					bb.putFloat(segyBytePosition + offset, floatValue);
				}

				if (segyDataType == DataType.Int)
				{
					intValue = sourceTable.getInt(sourceRow, field.column);
					if (field.useSourceScale) intValue = (int)(sourceScale * sourceTable.getDouble(sourceRow, field.column));
					if (field.useReceiverScale) intValue = (int)(receiverScale * sourceTable.getDouble(sourceRow, field.column));
					bb.putInt(segyBytePosition + offset, intValue);
				}
			}

			//--- Exit
			return true;
		}
		catch (Exception e) {ExceptionMonitor.add(e);}

		//--- Exit
		return false;
	}
	/**
	 * Decides whether one trace can be given geometry and, if it can, writes that geometry into
	 * its header in bb. A missing shot or receiver is counted and listed, and the trace is
	 * dropped.
	 */
	protected boolean matchTrace(int shotNumber, int receiverStationNumber, ByteBuffer bb, int offset)
	{
		int rowNumber, latRows_0toR0;
		TableJoiner.RowGroup shotGroup;

		try
		{
			//--- Check for shot
			if (!shotGeometry.shots().containsKey(shotNumber))
			{
				//--- Record problem
				missingCount++;
				missingSourceCount++;

				// At most 10000 problems are listed
				if (outputTable.row_count() >= 10000) return false;

				//--- Write error to row
				rowNumber = outputTable.row_increment();

				outputTable.putString(rowNumber, fileNameColumn, currentFileName);
				// The trace is listed 1-based within its own input file.
				outputTable.putInt(rowNumber, traceNumberColumn, traceIndex + 1);

				outputTable.putInt(rowNumber, shotColumn, shotNumber);
				outputTable.putInt(rowNumber, channelColumn, receiverStationNumber);
				return false;
			}

			shotGroup = shotGeometry.shots().get(shotNumber);

			// Find receiver
			latRows_0toR0 = receiverGeometry.findRow(shotGroup.rowIndexes, receiverStationNumber);
			if (latRows_0toR0 < 0)
			{
				// Record problem
				missingCount++;
				missingReceiverCount++;

				// At most 10000 problems are listed
				if (outputTable.row_count() >= 10000) return false;

				//--- Write error to row
				rowNumber = outputTable.row_increment();

				outputTable.putString(rowNumber, fileNameColumn, currentFileName);
				outputTable.putInt(rowNumber, traceNumberColumn, traceIndex + 1);

				outputTable.putInt(rowNumber, shotColumn, shotNumber);
				outputTable.putInt(rowNumber, channelColumn, receiverStationNumber);
				return false;
			}

			// Copy source values to output
			copyTraceValues(sourceColumns, sourceTable, shotGroup.rowRef, bb, offset);

			// Copy receiver values to output
			copyTraceValues(receiverColumns, receiverTable, latRows_0toR0, bb, offset);

			//--- Write scalars
			bb.putShort(offset + sourceHeaderOffset, sourceOffset);
			bb.putShort(offset + receiverHeaderOffset, receiverOffset);

			//--- Exit
			return true;
		}
		catch (Exception e) {ExceptionMonitor.add(e);}

		//--- Exit
		return false;
	}
}
