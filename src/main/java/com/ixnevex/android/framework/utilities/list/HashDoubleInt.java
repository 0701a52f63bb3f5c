package com.ixnevex.android.framework.utilities.list;

import java.util.HashMap;

/**
 * A map of double int to object.
 * 
 */
public class HashDoubleInt<T>
{
	/**
	 * Both ints form the key through Key's equals and hashCode, so (1, 2) and (2, 1) are distinct
	 * entries.
	 */
	private HashMap<Key, T> hashMap;
	
	/**
	 * Constructor
	 */
	public HashDoubleInt()
	{
		this.hashMap = new HashMap<Key, T>();
	}
	
	/**
	 * Add a new object
	 * @param int1 The first key
	 * @param int2 The second key
	 * @param element The object to associate to the 2 int
	 */
	public void put(final int int1, final int int2, final T element)
	{
		// Replaces any element already stored for the same pair.
		hashMap.put(new Key(int1, int2), element);
	}
	
	/**
	 * Get the object associate to the 2 int
	 * @param int1 The first key
	 * @param int2 The second key
	 * @return The object or null
	 */
	public T get(final int int1, final int int2)
	{
		// A fresh Key matches any stored Key with the same pair. null means absent or a stored
		// null.
		return hashMap.get(new Key(int1, int2));
	}
	
	/**
	 * Return true if the object exist
	 * @param int1 The first key
	 * @param int2 The second key
	 * @return true if an object is associated to the 2 int
	 */
	public boolean contains(final int int1, final int int2)
	{
		return hashMap.containsKey(new Key(int1, int2));
	}
	
	/**
	 * Check if a value exist in the hashmap
	 * @param value The value to search
	 * @return true if the value is in the hashmap
	 */
	public boolean contains(final T value)
	{
		// Scans every value.
		return hashMap.containsValue(value);
	}
	
	/**
	 * Clear the hashmap
	 */
	public void clear()
	{
		hashMap.clear();
	}
	
	
	/**
	 * Key made of two integers.
	 */
	static class Key implements Comparable<Key>
	{
		int key1;
		int key2;

		public Key(final int key1, final int key2)
		{
			this.key1 = key1;
			this.key2 = key2;
		}
		
		/**
		 * {@inheritDoc}
		 */
		public int compareTo(final Key another)
		{
			return (key1 == another.key1 ? (key2 < another.key2 ? -1 : (key2 == another.key2 ? 0 : 1)) : (key1 < another.key1 ? -1 : 1));
		}
		
		/** 
		 * {@inheritDoc}
		 */
		@Override
		public int hashCode()
		{
			// Consistent with equals. Example: (1, 2) hashes to 31 * 32 + 2 = 994.
			return 31 * (31 + key1) + key2;
		}
		
		/** 
		 * {@inheritDoc}
		 */
		@Override
		public boolean equals(final Object obj)
		{
			if (this == obj)
				return true;
			else  if (obj == null)
				return false;
			else if (!(obj instanceof Key))
				return false;
			
			final Key other = (Key) obj;
			
			if (key1 != other.key1)
				return false;
			else if (key2 != other.key2)
				return false;

			return true;
		}
	}
}
