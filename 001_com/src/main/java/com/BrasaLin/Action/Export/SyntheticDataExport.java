package com.BrasaLin.Action.Export;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Synthetic.SyntheticCreator;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Refraction.RefractionSession;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;

public class SyntheticDataExport
		extends ActionBase
{
	public String outputFile;
	public ParameterTree options;

	protected SyntheticCreator creator;

	public SyntheticDataExport()
	{
		cancelable = false;
		title = strings[22];
		modal = false;
		flags = 512;
	}

	/**
	 * Execute a non-cancelable task that writes the synthetic shot table, receiver table
	 * and binary picks into the output directory.
	 *
	 * @return True if no errors occurred.
	 */
	@Override
	public boolean execute(IProgressMonitor monitor)
	{
		String shotFilePath, receiverFilePath, binaryPicksFilePath;
		File shotFile, receiverFile, outputDir, binaryPicksFile;
		Table_Abstract shotTable, receiverTable;

		try
		{
			// Build the paths of the shot, receiver and binary picks files inside the output directory
			shotFilePath = this.outputFile + strings[15];
			receiverFilePath = this.outputFile + strings[11];
			binaryPicksFilePath = this.outputFile + strings[7];

			// Create File objects and remove any previous output
			binaryPicksFile = new File(binaryPicksFilePath);
			if (binaryPicksFile.exists()) {
				boolean deleted = binaryPicksFile.delete();
				if (!deleted) {
					throw new Exception(strings[26] + binaryPicksFilePath);
				}
			}
			shotFile = new File(shotFilePath);
			if (shotFile.exists()) {
				boolean deleted = shotFile.delete();
				if (!deleted) {
					throw new Exception(strings[23] + shotFilePath);
				}
			}
			receiverFile = new File(receiverFilePath);
			if (receiverFile.exists()) {
				boolean deleted = receiverFile.delete();
				if (!deleted) {
					throw new Exception(strings[23] + receiverFilePath);
				}
			}
			outputDir = new File(this.outputFile);
			if (outputDir.exists()) {
				boolean deleted = outputDir.delete();
				if (!deleted) {
					throw new Exception(strings[23] + this.outputFile);
				}
			}

			// Get table information from SyntheticCreator.
			this.creator = new SyntheticCreator();
			this.creator.createGeometry(this.options);
			this.creator.setVelocityModel(this.options);
			shotTable = this.creator.getShotTable();
			receiverTable = this.creator.getReceiverTable();
			int shotRows = shotTable.row_count();
			int receiverRows = receiverTable.row_count();

			try
			{
				System.out.println(strings[3] + Integer.toString(shotRows));
				System.out.println(strings[0] + Integer.toString(receiverRows));
				// Create the new output directory.
				if (!outputDir.mkdir()) {
					throw new Exception(strings[4] + this.outputFile);
				}
			}
			catch (Exception ex) {
				throw ex;
			}

			// Write the shot file.
			System.out.println(strings[13]);
			this.writeTable(shotTable, shotFile);
			System.out.println(strings[27]);
			// Write the receiver file.
			this.writeTable(receiverTable, receiverFile);
			System.out.println(strings[12]);
			// Write the binary picks file.
			this.writeBinaryPicks(binaryPicksFile);
			System.out.println(strings[28]);
		}
		catch (Exception ex) {
			// Add the exception to the exception monitor and return false because
			//  an error occured.
			ExceptionMonitor.add(ex);
			return false;
		}

		return true;
	}

	/**
	 * Write a shot or receiver table to a binary file, one fixed-size little-endian
	 * record per row.
	 */
	private void writeTable(Table_Abstract table, File outputFile) throws Exception
	{
		RefractionSession[] sessions = ShotTableExportAction.getShots();

		// Create FileOutputStream and FileChannel, we will write the elements to the file using binary
		//  format.
		FileOutputStream fileOutputStream = new FileOutputStream(outputFile);
		if (!outputFile.exists()) {
			if (!outputFile.createNewFile()) {
				throw new Exception(strings[21] + outputFile.getAbsolutePath());
			}
		}
		FileChannel fileChannel = fileOutputStream.getChannel();

		int magicNumber = 1341;

		// Setup the buffer. Each row holds six INT(4) and six DOUBLE(8) fields.
		int tableRows = table.row_count();
		int rowSize = 72;
		int bufferSize = tableRows * rowSize;
		ByteBuffer byteBuffer = ByteBuffer.allocate(bufferSize);
		byteBuffer.order(ByteOrder.LITTLE_ENDIAN);

		int shotIDIdx = table.column_indexOfColumn(table.name() + strings[1]);

		int shotXIdx = table.column_indexOfColumn(strings[18]);
		int shotYIdx = table.column_indexOfColumn(strings[24]);
		int shotZIdx = table.column_indexOfColumn(strings[8]);
		int recNumIdx = table.column_indexOfColumn(strings[20]);
		int shotLineIdx = table.column_indexOfColumn(strings[6]);
		int shotTTimeIdx = table.column_indexOfColumn(strings[25]);
		int shotWttIdx = table.column_indexOfColumn(strings[10]);

		int timeBreakIdx = -999;
		int NSISTIdx = -999;
		int NSIWTIdx = -999;

		if (table.column_exists(strings[16])) {
			timeBreakIdx = table.column_indexOfColumn(strings[14]);
		}
		if (table.column_exists(strings[2])) {
			NSISTIdx = table.column_indexOfColumn(strings[19]);
		}
		if (table.column_exists(strings[17])) {
			NSIWTIdx = table.column_indexOfColumn(strings[9]);
		}
		int row = 0;
		do {
			if (row >= tableRows) {
				break;
			}
			// Record marker written at the start of each row.
			byteBuffer.putInt(90909);
			byteBuffer.putInt(table.getInt(row, shotIDIdx));
			byteBuffer.putInt(table.getInt(row, shotYIdx));
			byteBuffer.putInt(table.getInt(row, shotZIdx));
			byteBuffer.putInt(table.getInt(row, recNumIdx));
			byteBuffer.putInt(table.getInt(row, shotXIdx));
			byteBuffer.putDouble(table.getDouble(row, shotLineIdx));
			byteBuffer.putDouble(table.getDouble(row, shotTTimeIdx));
			byteBuffer.putDouble(table.getDouble(row, shotWttIdx));
			if (sessions == null) {
				break;
			}
			if (timeBreakIdx >= 0) {
				byteBuffer.putDouble(table.getDouble(row, timeBreakIdx));
			}
			else {
				byteBuffer.putDouble(0.0);
			}
			if (NSISTIdx >= 0) {
				byteBuffer.putDouble(table.getDouble(row, NSISTIdx));
			}
			else {
				byteBuffer.putDouble(0.0);
			}
			if (NSIWTIdx >= 0) {
				byteBuffer.putDouble(table.getDouble(row, NSIWTIdx));
			}
			else {
				byteBuffer.putDouble(0.0);
			}
			++row;
		} while (sessions != null);

		byteBuffer.flip();
		fileChannel.write(byteBuffer);

		// Close the channel and the stream
		fileChannel.close();

		// Flush our writes to the stream and close it
		fileOutputStream.flush();
		fileOutputStream.close();
	}

	/**
	 * Write the binary picks portion of the synthetic data set.
	 */
	private void writeBinaryPicks(File outputFile) throws Exception
	{
		// Create FileOutputStream and FileChannel, we will write the elements to the picks file using binary
		//  format.
		FileOutputStream fileOutputStream = new FileOutputStream(outputFile);
		if (!outputFile.exists()) {
			if (!outputFile.createNewFile()) {
				throw new Exception(strings[5] + outputFile.getAbsolutePath());
			}
		}
		FileChannel fileChannel = fileOutputStream.getChannel();

		// Setup the buffer used by SyntheticCreator for each pick record.
		int bufferSize = 12;
		ByteBuffer byteBuffer = ByteBuffer.allocate(bufferSize);
		byteBuffer.order(ByteOrder.LITTLE_ENDIAN);

		// Create the set of binary picks from SyntheticCreator.
		this.creator.createBinaryPicks(byteBuffer, fileChannel);

		// Close the channel and the stream.
		fileChannel.close();

		// Flush our writes to the stream and close it.
		fileOutputStream.flush();
		fileOutputStream.close();
	}


	// Strings

	private static final String[] strings;

	static {
		String[] decoded = new String[29];
		int count = 0;
		String encoded = "";
		int encodedLength = "".length();
		char chunkLength = '\b';
		int position = -1;
		int key = 112;
		boolean lastBlock = false;
		while (true) {
			position++;
			if (position + chunkLength > encoded.length()) { java.util.Arrays.fill(decoded, count, decoded.length, ""); break; }
			char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
			for (int index = 0; index < chars.length; index++) {
				int mask;
				switch (index % 7) {
					case 0:
						mask = 105;
						break;
					case 1:
						mask = 6;
						break;
					case 2:
						mask = 124;
						break;
					case 3:
						mask = 69;
						break;
					case 4:
						mask = 92;
						break;
					case 5:
						mask = 83;
						break;
					default:
						mask = 15;
						break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			// Each following chunk is prefixed by its length.
			if ((position += chunkLength) < encodedLength) {
				chunkLength = encoded.charAt(position);
				continue;
			}
			if (lastBlock) {
				break;
			}
			// Switch to the second encoded block, which uses a different key.
			encoded = "";
			encodedLength = "".length();
			chunkLength = '\f';
			position = -1;
			key = 42;
			lastBlock = true;
		}
		strings = decoded;
	}
}
