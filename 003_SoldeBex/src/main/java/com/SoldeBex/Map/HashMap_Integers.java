package com.SoldeBex.Map;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;

/*
 * Map from a key of one or more ints (e.g. line, point, index) to a value.
 * Note the order of put: the value first, then the key ints. get() of an absent key returns null.
 */
public class HashMap_Integers<T>
{
	protected final HashMap<Key, T> map = new HashMap<Key, T>();

	public HashMap_Integers()
	{
	}

	public void put(T value, int... key)
	{
		map.put(new Key(key), value);
	}

	public T get(int... key)
	{
		return map.get(new Key(key));
	}

	public boolean containsKey(int... key)
	{
		return map.containsKey(new Key(key));
	}

	public Collection<T> getValues()
	{
		return map.values();
	}

	public void clear()
	{
		map.clear();
	}

	protected static final class Key
	{
		protected final int[] ints;
		protected final int hash;

		protected Key(int[] ints)
		{
			this.ints = ints.clone();
			this.hash = Arrays.hashCode(this.ints);
		}

		@Override
		public int hashCode()
		{
			return hash;
		}

		@Override
		public boolean equals(Object other)
		{
			return (other instanceof Key) && Arrays.equals(ints, ((Key)other).ints);
		}
	}
}
