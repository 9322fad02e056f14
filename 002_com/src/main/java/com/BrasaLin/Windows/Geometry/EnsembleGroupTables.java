/*
 * Builds two in-memory tables from an ensemble split into groups by an integer header value: one
 * row per group holding the smallest and largest value of one header field among its traces, and
 * one row per trace of the currently selected group. loadGroups must run first; it has
 * EnsembleGroupManager partition the ensemble, records whether any group exists and fills both
 * tables. setGroupIndex then rebuilds only the trace table for the chosen group. Every method
 * reports exceptions to ExceptionMonitor instead of throwing, so a failure leaves a table partly
 * filled. groupIndex is clamped to the group list before each lookup.
 */
package com.BrasaLin.Windows.Geometry;

import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleGroupManager;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.Color;

import javax.swing.JLabel;

public class EnsembleGroupTables
	{
	protected Ensemble ensemble;
	/**
	 * Holds groupList, which loadGroups refills; groupIndex picks one of its entries.
	 */
	protected EnsembleGroupManager groups = new EnsembleGroupManager();
	protected int groupIndex;
	/**
	 * True only after loadGroups found at least one group; every builder and updateLabel checks it
	 * before calling groupList.get, which would throw on an empty list.
	 */
	protected boolean groupsAvailable = false;

	protected Table_Abstract groupTable;
		/**
		 * Column indices returned by column_append in the constructor; they are the handles putInt
		 * uses, so they depend on the order the columns were appended.
		 */
		protected int groupColumn;
		protected int minColumn;
		protected int maxColumn;

	protected Table_Abstract traceTable;
		protected int sortKeyColumn;
		protected int rankColumn;
		protected int numberColumn;
		protected int channelColumn;
		protected int stationColumn;
		protected int startTimeColumn;
		protected int endTimeColumn;

	protected int traceCount = 0;
	/**
	 * Per-trace copies of the sort and rank header values of the selected group, indexed by trace
	 * position and refilled by buildTraceTable.
	 */
	protected int[] primaryValues = new int[1000];
	protected int[] secondaryValues = new int[1000];

	private static final String[] STRINGS;

	/**
	 * Each chunk of the packed text is XORed character by character with key ^ mask, where mask
	 * cycles through seven values by position; the character after a chunk gives the next chunk's
	 * length. After the first block the loop switches to a second block with its own key and a
	 * starting length of 4.
	 */
	static
		{
		// decode the packed strings

		String[] decoded = new String[25];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		int chunkLength = 8;
		int offset = -1;
		int key = 90;
		boolean secondBlock = false;

		while (true)
			{
			offset++;
			// When a chunk would run past the end, all remaining slots are filled with empty
			// strings, so none of the 25 entries is left null.
			if (offset + chunkLength > packed.length()) { java.util.Arrays.fill(decoded, count, decoded.length, ""); break; }
			char[] chars = packed.substring(offset,offset + chunkLength).toCharArray();
			for (int index = 0; index < chars.length; index++)
				{
				int mask;
				switch (index % 7)
					{
					case 0:
						mask = 55;
						break;
					case 1:
						mask = 88;
						break;
					case 2:
						mask = 98;
						break;
					case 3:
						mask = 36;
						break;
					case 4:
						mask = 70;
						break;
					case 5:
						mask = 91;
						break;
					default:
						mask = 50;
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
			chunkLength = 4;
			offset = -1;
			key = 44;
			secondBlock = true;
			}

		STRINGS = decoded;
		}

	/**
	 * Column order here fixes the column indices; if table creation throws, the fields assigned
	 * after the failure keep their defaults.
	 */
	public EnsembleGroupTables(Ensemble ensemble)
		{
		try
			{
			this.ensemble = ensemble;

			this.traceTable = new Table_Memory();
			this.traceTable.setName(STRINGS[15]);
			this.sortKeyColumn = this.traceTable.column_append(STRINGS[13],DataType.Int);
			this.rankColumn = this.traceTable.column_append(STRINGS[20],DataType.Int);
			this.numberColumn = this.traceTable.column_append(STRINGS[14],DataType.Int);
			this.channelColumn = this.traceTable.column_append(STRINGS[5],DataType.Int);
			this.stationColumn = this.traceTable.column_append(STRINGS[10],DataType.Int);
			this.startTimeColumn = this.traceTable.column_append(STRINGS[9],DataType.Long);
			this.endTimeColumn = this.traceTable.column_append(STRINGS[6],DataType.Long);

			this.groupTable = new Table_Memory();
			this.groupTable.setName(STRINGS[23]);
			this.groupColumn = this.groupTable.column_append(STRINGS[24],DataType.Int);
			this.minColumn = this.groupTable.column_append(STRINGS[1],DataType.Int);
			this.maxColumn = this.groupTable.column_append(STRINGS[21],DataType.Int);
			}
		catch (Exception ex)
			{
			ExceptionMonitor.add(ex);
			}
		}

	public Table_Abstract getTraceTable()
		{
		return this.traceTable;
		}

	public Table_Abstract getGroupTable()
		{
		return this.groupTable;
		}

	public int getGroupIndex()
		{
		return this.groupIndex;
		}

	/**
	 * No range check happens here: buildTraceTable clamps and stores the index, so 7 with three
	 * groups becomes 2.
	 */
	public void setGroupIndex(int index)
		{
		this.groupIndex = index;
		this.buildTraceTable();
		}

	public boolean hasGroups()
		{
		return this.groupsAvailable;
		}

	/**
	 * Shows a red message when no groups exist; otherwise it shows the selected group's value in
	 * blue, and the clamp also changes the stored index.
	 */
	public void updateLabel(JLabel label)
		{
		try
			{
			if (!this.groupsAvailable)
				{
				label.setText(STRINGS[7]);
				label.setForeground(Color.red);
				}
			else
				{
				this.clampGroupIndex();
				EnsembleGroupManager.GroupInfo group = this.groups.groupList.get(this.groupIndex);
				label.setForeground(Color.blue);
				label.setText(String.format(STRINGS[8],group.value));
				}
			}
		catch (Exception ex)
			{
			ExceptionMonitor.add(ex);
			}
		}

	/**
	 * Example with three groups: -3 becomes 0 and 5 becomes 2. The early return matters because
	 * with an empty list the upper bound would be -1.
	 */
	protected void clampGroupIndex()
		{
		try
			{
			if (!this.groupsAvailable) return;

			// force into allowable range

			this.groupIndex = Math.max(this.groupIndex,0);
			this.groupIndex = Math.min(this.groupIndex,this.groups.groupList.size() - 1);
			}
		catch (Exception ex)
			{
			ExceptionMonitor.add(ex);
			}
		}

	/**
	 * Resets the selection to the first group. If no group is found it returns before either table
	 * is rebuilt, so the tables are not touched.
	 */
	public void loadGroups()
		{
		try
			{
			this.groupIndex = 0;

			// look for groups

			this.groups.setParentEnsemble(this.ensemble);
			this.groups.prepareGroupsBasedOnInteger(STRINGS[11],STRINGS[24]);

			this.groupsAvailable = this.groups.groupList.size() > 0;
			if (!this.groupsAvailable) return;

			// generate tables

			this.buildGroupTable();
			this.buildTraceTable();
			}
		catch (Exception ex)
			{
			ExceptionMonitor.add(ex);
			}
		}

	public void buildGroupTable()
		{
		try
			{
			// reset existing rows

			this.groupTable.row_clear(false);

			// is a group defined

			if (!this.groupsAvailable) return;

			// examine all groups

			for (int groupNo = 0; groupNo < this.groups.groupList.size(); ++groupNo)
				{
				EnsembleGroupManager.GroupInfo group = this.groups.groupList.get(groupNo);
				int groupValue = group.value;
				Ensemble groupEnsemble = group.ensemble;
				EnsembleHeaderDictionary dictionary = groupEnsemble.dictionary();
				// The index is looked up for each group because each group ensemble has its own
				// dictionary.
				int shotFieldIndex = dictionary.getEntryIndex(STRINGS[12],STRINGS[18]);

				// scan for shots

				int minShot = Integer.MAX_VALUE;
				int maxShot = Integer.MIN_VALUE;

				for (int t = 0; t < groupEnsemble.traceCount(); ++t)
					{
					EnsembleTrace trace = groupEnsemble.trace(t);
					Column_Abstract header = trace.header();
					int shot = header.getInt(shotFieldIndex);
					minShot = Math.min(minShot,shot);
					maxShot = Math.max(maxShot,shot);
					}

				// append row

				int row = this.groupTable.row_increment();
				this.groupTable.putInt(row,this.groupColumn,groupValue);
				this.groupTable.putInt(row,this.minColumn,minShot);
				this.groupTable.putInt(row,this.maxColumn,maxShot);
				}
			}
		catch (Exception ex)
			{
			ExceptionMonitor.add(ex);
			}
		}

	public void buildTraceTable()
		{
		try
			{
			// clear existing rows

			this.traceTable.row_clear(false);

			// is a group defined

			if (!this.groupsAvailable) return;

			// locate requested group

			this.clampGroupIndex();
			EnsembleGroupManager.GroupInfo group = this.groups.groupList.get(this.groupIndex);
			Ensemble groupEnsemble = group.ensemble;

			// sort group traces and resize buffers

			groupEnsemble.sortInt(0,STRINGS[11],STRINGS[13],STRINGS[11],STRINGS[16]);
			this.traceCount = groupEnsemble.traceCount();
			// The buffers only grow, with 200 spare slots: 1200 traces give arrays of 1400. The
			// old contents are not copied because the loop below rewrites every used slot.
			if (this.traceCount > this.primaryValues.length)
				{
				this.primaryValues = new int[this.traceCount + 200];
				this.secondaryValues = new int[this.traceCount + 200];
				}

			// locate header entries

			EnsembleHeaderDictionary dictionary = groupEnsemble.dictionary();
			// Header indices are resolved once per build, not once per trace.
			int shotIndex = dictionary.getEntryIndex(STRINGS[11],STRINGS[13]);
			int receiverIndex = groupEnsemble.dictionary().getEntryIndex(STRINGS[11],STRINGS[20]);
			int traceIndex = groupEnsemble.dictionary().getEntryIndex(STRINGS[11],STRINGS[17]);
			int channelIndex = groupEnsemble.dictionary().getEntryIndex(STRINGS[11],STRINGS[0]);
			int stationIndex = groupEnsemble.dictionary().getEntryIndex(STRINGS[4],STRINGS[3]);
			int startTimeIndex = groupEnsemble.dictionary().getEntryIndex(STRINGS[22],STRINGS[2]);
			int endTimeIndex = groupEnsemble.dictionary().getEntryIndex(STRINGS[22],STRINGS[19]);

			// do for all traces

			for (int t = 0; t < this.traceCount; ++t)
				{
				// append row

				int row = this.traceTable.row_increment();

				// get trace

				EnsembleTrace trace = groupEnsemble.trace(t);
				Column_Abstract header = trace.header();

				// remember key values

				int sort = header.getInt(shotIndex);
				int rank = header.getInt(receiverIndex);
				this.primaryValues[t] = sort;
				this.secondaryValues[t] = rank;

				// update row

				this.traceTable.putInt(row,this.sortKeyColumn,header.getInt(shotIndex));
				this.traceTable.putInt(row,this.rankColumn,header.getInt(receiverIndex));
				this.traceTable.putInt(row,this.numberColumn,header.getInt(traceIndex));
				this.traceTable.putInt(row,this.channelColumn,header.getInt(channelIndex));
				this.traceTable.putInt(row,this.stationColumn,header.getInt(stationIndex));
				this.traceTable.putLong(row,this.startTimeColumn,header.getLong(startTimeIndex));
				this.traceTable.putLong(row,this.endTimeColumn,header.getLong(endTimeIndex));
				}
			}
		catch (Exception ex)
			{
			ExceptionMonitor.add(ex);
			}
		}

	}
