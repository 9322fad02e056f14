package com.SoldeBex.Map;

/*
 * Map from int keys to int values (open addressing, no boxing), e.g. an id to its table row.
 * put(key, value) replaces an earlier value; get() of a key that is not present returns -1.
 */
public class HashMap_Integer
{
	protected static final int MISSING = -1;

	protected int[] keys;
	protected int[] values;
	protected boolean[] used;
	protected int count = 0;

	public HashMap_Integer()
	{
		allocate(16);
	}

	public void put(int key, int value)
	{
		if (2 * (count + 1) > keys.length) grow();

		int slot = find(key);
		if (!used[slot])
		{
			used[slot] = true;
			keys[slot] = key;
			count++;
		}
		values[slot] = value;
	}

	public int get(int key)
	{
		int slot = find(key);
		return used[slot] ? values[slot] : MISSING;
	}

	public boolean containsKey(int key)
	{
		return used[find(key)];
	}

	// slot holding key, or the empty slot where it belongs
	protected int find(int key)
	{
		int mask = keys.length - 1;
		int slot = mix(key) & mask;
		while (used[slot] && keys[slot] != key)
			slot = (slot + 1) & mask;
		return slot;
	}

	protected static int mix(int key)
	{
		int h = key * 0x9E3779B9;
		return h ^ (h >>> 16);
	}

	protected void allocate(int capacity)
	{
		keys = new int[capacity];
		values = new int[capacity];
		used = new boolean[capacity];
		count = 0;
	}

	protected void grow()
	{
		int[] oldKeys = keys, oldValues = values;
		boolean[] oldUsed = used;

		allocate(2 * oldKeys.length);
		for (int i = 0; i < oldKeys.length; i++)
			if (oldUsed[i]) put(oldKeys[i], oldValues[i]);
	}
}
