/*
 * Writes text files from trace rows, starting a new file whenever qualityValue changes; that value
 * is also the id used to look up trace settings. scanRow resolves two shotTable column indices
 * once and reopens the file on each id change. It then writes a pair line when the pair of ints
 * changes, plus an amplitude or placeholder line. open builds the path from the settings' basePath
 * and writes a dated header; finish closes the last file. Rows with negative qualityValue, or
 * whose id has no settings, are skipped.
 */
package com.BrasaLin.Data.TraceTable;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.util.Date;

public class TraceFileWriter
	extends TraceScanner
{
	public int lastRow = -9999;
	
	public float lastValue = -9999;
	
	public boolean initialized = false;
	
	/**
	 * -9999 differs from any non-negative qualityValue, so the first accepted row always opens a
	 * file.
	 */
	protected int lastTraceId = -9999;

	protected boolean columnsResolved = false;
	
	protected int depthColumnIndex;
	
	protected int timeColumnIndex;
	
	/**
	 * Sentinels for the last pair written; open resets them so a new file's first row writes a
	 * pair line unless both values equal -999.
	 */
	protected int lastFirstValue = -999;
	
	protected int lastSecondValue = -999;
	
	protected BufferedWriter writer;
	
	protected String rowFormat;
	
	protected String valueFormat;
	
	protected String nullRowText;
	
	protected String outputPath;
	
	protected com.BrasaLin.Refraction.RefractionSession.TraceSettings traceSettings;

	private static final String[] strings;

	// Decodes the packed string table; the second block uses another key.
	static
	{
		String[] decoded = new String[17];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		// Each segment is preceded by a char giving its length; the first length is given here,
		// and position starts at -1 because the loop top steps over the length char.
		char segmentLength = '\u001f';
		int position = -1;
		int key = 73;
		boolean secondPart = false;
		while (true)
		{
			position++;
			// If the packed data runs short, the remaining of the 17 slots are filled with empty
			// strings, so no entry read later is null.
			if (position + segmentLength > packed.length()) { java.util.Arrays.fill(decoded, count, decoded.length, ""); break; }
			char[] chars = packed.substring(position, position + segmentLength).toCharArray();
			for (int index = 0; index < chars.length; index++)
			{
				int mask;
				switch (index % 7)
				{
				case 0:
					mask = 91;
					break;
				case 1:
					mask = 1;
					break;
				case 2:
					mask = 20;
					break;
				case 3:
					mask = 18;
					break;
				case 4:
					mask = 90;
					break;
				case 5:
					mask = 118;
					break;
				default:
					mask = 55;
					break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			if ((position += segmentLength) < packedLength)
			{
				segmentLength = packed.charAt(position);
				continue;
			}
			// After the first block ends the loop restarts once on the second block with key 47;
			// the end of the second block stops it.
			if (secondPart)
			{
				break;
			}
			secondPart = true;
			packed = "";
			packedLength = "".length();
			segmentLength = '\u001f';
			position = -1;
			key = 47;
		}
		strings = decoded;
	}

	public TraceFileWriter()
		throws Exception
	{
		this.rowFormat = TraceFileWriter.strings[6];
		this.valueFormat = TraceFileWriter.strings[11];
		this.nullRowText = TraceFileWriter.strings[10];
		this.traceSettings = null;
	}
	
	@Override
	public void finish()
		throws Exception
	{
		try
		{
			if (this.writer != null)
			{
				this.writer.close();
			}
		}
		catch (final Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}
	
	@Override
	public void scanRow()
		throws Exception
	{
		java.lang.String[] cachedStrings = com.BrasaLin.Data.TraceTable.TraceScanner
				.getCachedStrings();
		try
		{
			if (!this.columnsResolved)
			{
				this.columnsResolved = true;

				this.depthColumnIndex =
						this.shotTable.column_indexOfColumn(TraceFileWriter.strings[8]);
				this.timeColumnIndex =
						this.shotTable.column_indexOfColumn(TraceFileWriter.strings[7]);
			}
			if (this.qualityValue < 0)
			{
				return;
			}
			try
			{
				// Closing before open flushes the previous file's buffered lines; a close failure
				// is rethrown and no new file is opened.
				if (this.lastTraceId != this.qualityValue)
				{
					try
					{
						if (this.writer != null)
						{
							this.writer.close();
						}
					}
					catch (final Exception e2)
					{
						final Exception e3 = e2;
						throw com.BrasaLin.Data.TraceTable.TraceFileWriter
								.passThrough(e3);
					}
					this.open();
				}
			}
			catch (final Exception e4)
			{
				final Exception e5 = e4;
				throw com.BrasaLin.Data.TraceTable.TraceFileWriter
						.passThrough(e5);
			}
			// open leaves writer null when the id has no trace settings or the file cannot be
			// created; such rows are dropped until qualityValue changes.
			if (this.writer == null)
			{
				return;
			}
			final int firstValue = this.shotTable.getInt(
					this.shotRow, this.depthColumnIndex);
			final int secondValue = this.shotTable.getInt(
					this.shotRow, this.timeColumnIndex);
			try
			{
				// Consecutive rows with the same pair write the pair line once; the format
				// receives both ints in order.
				if ((firstValue != this.lastFirstValue)
						|| (secondValue != this.lastSecondValue))
				{
					this.lastFirstValue = firstValue;
					this.lastSecondValue = secondValue;
					this.writer.write(String.format(this.rowFormat,
							this.lastFirstValue, this.lastSecondValue));
					this.writer.newLine();
				}
			}
			catch (final Exception e6)
			{
				final Exception e7 = e6;
				throw com.BrasaLin.Data.TraceTable.TraceFileWriter
						.passThrough(e7);
			}
			try
			{
				// Adding 0.5 before the int cast rounds: 2.4 gives 2, 2.5 gives 3. With a non-null
				// cached string table the placeholder line follows too; amplitudes of zero or
				// below write only the placeholder.
				if (this.amplitude > 0)
				{
					this.writer.write(String.format(
							this.valueFormat, (int) (0.5f + this.amplitude)));
					this.writer.newLine();
					if (cachedStrings == null)
					{
						return;
					}
				}
				this.writer.write(this.nullRowText);
				this.writer.newLine();
			}
			catch (final Exception e8)
			{
				final Exception e9 = e8;
				throw com.BrasaLin.Data.TraceTable.TraceFileWriter
						.passThrough(e9);
			}
		}
		catch (final Exception e10)
		{
			ExceptionMonitor.add(e10);
			throw e10;
		}
	}
	
	protected void open()
	{
		try
		{
			// lastTraceId is set before the settings lookup, so a missing setting is not retried
			// for later rows with the same id.
			this.lastFirstValue = -999;
			this.lastSecondValue = -999;
			this.writer = null;
			this.lastTraceId = this.qualityValue;
			this.traceSettings = this.session
					.getTraceSettings(this.lastTraceId);
			if (this.traceSettings == null)
			{
				return;
			}
			final java.util.Date now = new Date();
			final java.lang.String dt = now.toString();
			final java.lang.String path = new StringBuilder().append(this.traceSettings.basePath).append(TraceFileWriter.strings[9]).toString();
			this.writer = new BufferedWriter(new FileWriter(path));
			this.writer.write(TraceFileWriter.strings[3]);
			this.writer.newLine();
			this.writer.write(TraceFileWriter.strings[1]);
			this.writer.newLine();
			this.writer.write(new StringBuilder().append(TraceFileWriter.strings[16]).append(dt).toString());
			this.writer.newLine();
			this.writer.write("");
			this.writer.newLine();
			this.writer.write(TraceFileWriter.strings[4]);
			this.writer.newLine();
			this.writer.write(TraceFileWriter.strings[12]);
			this.writer.newLine();
			this.writer.write("");
			this.writer.newLine();
			this.writer.write("");
			this.writer.newLine();
			this.writer.write(TraceFileWriter.strings[2]);
			this.writer.newLine();
			this.writer.write(TraceFileWriter.strings[15]);
			this.writer.newLine();
			this.writer.write(TraceFileWriter.strings[13]);
			this.writer.newLine();
			this.writer.write("");
			this.writer.newLine();
			this.writer.write(TraceFileWriter.strings[0]);
			this.writer.newLine();
			this.writer.write(TraceFileWriter.strings[14]);
			this.writer.newLine();
			this.writer.write("");
			this.writer.newLine();
			this.writer.write(TraceFileWriter.strings[5]);
			this.writer.newLine();
		}
		catch (final Exception e)
		{
			ExceptionMonitor.add(e);
			// Errors here are recorded but not rethrown; writer is left null so scanRow skips
			// rows.
			this.writer = null;
		}
	}

	/**
	 * Returns its argument unchanged, so each throw rethrows the original exception.
	 */
	private static Exception passThrough(final Exception e)
	{
		return e;
	}
}
