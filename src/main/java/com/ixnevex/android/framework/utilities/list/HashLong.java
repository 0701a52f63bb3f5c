/*
 * Keeps non-null values under long keys split in two: the high 32 bits pick an inner HashInt in
 * datas, and the low 32 bits key the value inside it. put makes the inner table on first use and
 * remove drops it once empty, so the iterator, which chains the inner iterators in outer order,
 * only meets tables that hold values.
 */
package com.ixnevex.android.framework.utilities.list;

import java.util.Iterator;

public class HashLong<T> implements Iterable<T>
{
	private class HashLongIterator implements Iterator<T>
	{
		private Iterator<HashInt<T>> i = null;
		/**
		 * Iterator of the inner table being read, null until next first runs, which is why hasNext
		 * also asks the outer iterator.
		 */
		private Iterator<T> currentIterator = null;

		HashLongIterator()
		{
			i = datas.iterator();
		}

		@Override
		public boolean hasNext()
		{
			return (((currentIterator != null) && (currentIterator.hasNext() == true)) || (i.hasNext() == true));
		}

		@Override
		public T next()
		{
			// On teste
			if (currentIterator == null)
			{
				if (i.hasNext() == true)
				{
					currentIterator = i.next().iterator();
				}
				else
				{
					// With no inner tables at all, next returns null rather than throwing.
					return (null);
				}
			}
			T object = null;
			// Moves on to the following inner table whenever the current one is spent; object
			// stays null once every table is exhausted.
			while (true)
			{
				if (currentIterator.hasNext() == true)
				{
					object = currentIterator.next();
					break;
				}
				else if (i.hasNext() == true)
				{
					currentIterator = i.next().iterator();
				}
				else
				{
					break;
				}
			}
			return (object);
		}

		@Override
		public void remove()
		{
		}
	}

	// ******************************************************************************************* //
	// ******************************* A T T R I B U T S ********************************** //
	// ******************************************************************************************* //
	HashInt<HashInt<T>> datas = new HashInt<HashInt<T>>();

	// ******************************************************************************************* //
	// ******************************************************************************************* //
	// ******************************* M E T H O D ********************************************* //
	// ******************************************************************************************* //
	// ******************************************************************************************* //

	@Override
	public Iterator<T> iterator()
	{
		return (new HashLongIterator());
	}

	public void put(long key, T object)
	{
		if (object == null)
		{
			throw (new NullPointerException("data musn't be null !"));
		}

		// The mask keeps only the high half after the sign-extending shift: key 0x100000005 gives
		// keyPrime 1 and keySeconde 5, and key -1 gives -1 for both.
		final int keyPrime = (int) ((key >> 32) & 0xFFFFFFFFl);
		final int keySeconde = (int) (key & 0xFFFFFFFFl);

		// On récupère le HashInt
		HashInt<T> data = datas.get(keyPrime);
		if (data == null)
		{
			data = new HashInt<T>();
			datas.put(keyPrime, data);
		}

		// A key already present in the inner table has its value replaced.
		data.put(keySeconde, object);
	}

	public T get(long key)
	{
		final int keyPrime = (int) ((key >> 32) & 0xFFFFFFFFl);
		final int keySeconde = (int) (key & 0xFFFFFFFFl);

		T result = null;

		final HashInt<T> data = datas.get(keyPrime);
		if (data != null)
		{
			result = data.get(keySeconde);
		}

		return (result);
	}

	public void remove(long key)
	{
		final int keyPrime = (int) ((key >> 32) & 0xFFFFFFFFl);
		final int keySeconde = (int) (key & 0xFFFFFFFFl);

		final HashInt<T> data = datas.get(keyPrime);
		if (data != null)
		{
			// An inner table emptied of its last key leaves datas, so iteration meets no empty table.
			data.remove(keySeconde);
			if (data.iterator().hasNext() == false)
			{
				datas.remove(keyPrime);
			}
		}
	}
}
