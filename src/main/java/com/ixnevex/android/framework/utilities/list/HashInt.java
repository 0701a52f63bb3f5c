package com.ixnevex.android.framework.utilities.list;

import com.ixnevex.android.framework.utilities.Utilities;

import java.lang.reflect.Array;
import java.util.Iterator;

/**
 * Maps int keys to non-null values with exactly one slot per key: a key can only live at its
 * unsigned value (key & 0xFFFFFFFFL) % length. When a different key lands on an occupied slot,
 * the whole table is grown and rehashed instead of chaining.
 */
public class HashInt<T> implements Iterable<T>
{
	private class HashIntIterator implements Iterator<T>
	{
		/**
		 * Always points at an occupied slot, or at elements.length once iteration is over.
		 */
		private int index = 0;

		HashIntIterator()
		{
			searchIndex();
		}

		/**
		 * Moves forward from the current index to the next non-null slot. Iteration follows slot
		 * order, not insertion order.
		 */
		private void searchIndex()
		{
			// On regarde à partir de l'index actuel.
			while (index < elements.length && elements[index] == null)
			{
				index++;
			}
		}

		@Override
		public boolean hasNext()
		{
			return (index < elements.length);
		}

		@Override
		public T next()
		{
			T o = null;

			if (index < elements.length)
			{
				o = elements[index].data;
				index++;
				searchIndex();
			}

			return (o);
		}

		@Override
		public void remove()
		{
		}

	}

	private class Element
	{
		/**
		 * Never null while the element is in the table, because put rejects null data.
		 */
		T data = null;
		/**
		 * Holds the full key, not the slot number, so put and get can tell a different key in the
		 * same slot from the same key.
		 */
		int value = 0;

		Element(T data, int value)
		{
			this.data = data;
			this.value = value;
		}

		@Override
		public String toString()
		{
			return ("{" + value + "} : " + data);
		}

		@Override
		protected void finalize() throws Throwable
		{
			data = null;

			super.finalize();
		}
	}

	// ******************************************************************************************* //
	// ******************************* C O N S T C U T E U R S ********************************* //
	// ******************************************************************************************* //
	public HashInt()
	{
		this(12);
	}

	public HashInt(int capacity)
	{
		int length = capacity;

		// A table never starts below 12 slots.
		if (length < 12)
		{
			length = 12;
		}

		elements = (Element[]) Array.newInstance(Element.class, length);
	}

	// ******************************************************************************************* //
	// ******************************* A T T R I B U T S ********************************** //
	// ******************************************************************************************* //
	private Element[] elements = null;

	// ******************************************************************************************* //
	// ******************************************************************************************* //
	// ******************************* M E T H O D ********************************************* //
	// ******************************************************************************************* //
	// ******************************************************************************************* //
	public void put(int key, T data)
	{
		if (data == null)
		{
			// Null is rejected so that get can use null to mean "key absent".
			throw (new NullPointerException("data musn't be null"));
		}

		// The key read as unsigned keeps the index non-negative for negative keys, and apart from
		// the key that differs only in bit 31 unless the length is a power of two (the collision
		// then grows the table, which parts them). Key -1 becomes 4294967295, which % 12 gives 3.
		int index = (int) ((key & 0xFFFFFFFFL) % elements.length);
		Element element = elements[index];

		if (element == null)
		{
			elements[index] = new Element(data, key);
		}
		else if (element.value != key)
		{
			// Collision.

			// Copie à faire.
			int taille = elements.length;
			// Grows by about 10% plus one, with at least 12 extra slots. 12 becomes 14, which is
			// only 2 more, so it becomes 26. 200 becomes 221, which is already 21 more and is
			// kept.
			taille += (taille / 10) + 1;

			if (taille - elements.length < 12)
			{
				taille += 12;
			}

			// temp keeps the old slots while elements is replaced. A rehash put that collides
			// again grows the new table once more, and this loop still reads only from temp.
			Element[] temp = Utilities.createCopy(elements);
			elements = (Element[]) Array.newInstance(Element.class, taille);

			for (int i = 0; i < temp.length; i++)
			{
				element = temp[i];

				if (element != null)
				{
					put(element.value, element.data);
				}
			}

			// Retried only after every old entry is back in; this may grow the table again if the
			// new key still collides.
			put(key, data);
		}
		else
		{
			// Same key: the value is replaced in place and the table size is unchanged.
			element.data = data;
		}
	}

	public T get(int key)
	{
		// Only the one possible slot is checked; the stored key must match too, since another key
		// may share that slot.
		int index = (int) ((key & 0xFFFFFFFFL) % elements.length);
		Element element = elements[index];
		T data = null;

		if (element != null && element.value == key)
		{
			data = element.data;
		}

		return (data);
	}

	/**
	 * Linear scan over all slots using equals; a null argument throws.
	 */
	public boolean containsData(T data)
	{
		boolean find = false;
		if (data == null)
		{
			throw (new NullPointerException("data musn't be null"));
		}

		Element element;
		for (int i = 0; i < elements.length; i++)
		{
			element = elements[i];

			if (element != null)
			{
				if (element.data.equals(data) == true)
				{
					find = true;
					break;
				}
			}
		}

		return (find);
	}

	public boolean containsValue(int value)
	{
		int index = (int) ((value & 0xFFFFFFFFL) % elements.length);
		Element e = elements[index];
		boolean result = false;

		if ((e != null) && (e.value == value))
		{
			result = true;
		}

		return (result);
	}

	/**
	 * Returns the key of the first equal value in slot order. Throws IllegalArgumentException,
	 * rather than returning a marker, when the value is absent.
	 */
	public int obtainValue(T data)
	{
		if (data == null)
		{
			throw (new NullPointerException("data musn't be null"));
		}

		Element element;
		for (int i = 0; i < elements.length; i++)
		{
			element = elements[i];

			if (element != null)
			{
				if (element.data.equals(data) == true)
				{
					return (element.value);
				}
			}
		}

		throw (new IllegalArgumentException(Utilities.concatenate("Sorry '", data, "' not in this hash int !")));
	}

	public void remove(int key)
	{
		// The table never shrinks after a removal.
		int index = (int) ((key & 0xFFFFFFFFL) % elements.length);
		Element element = elements[index];

		if (element != null && element.value == key)
		{
			element.data = null;
			elements[index] = null;
		}
	}

	public void clear()
	{
		for (int i = elements.length - 1; i >= 0; i--)
		{
			elements[i] = null;
		}
	}

	@Override
	public Iterator<T> iterator()
	{
		return (new HashIntIterator());
	}

	public ArrayInteger obtainKeys()
	{
		final ArrayInteger keys = new ArrayInteger();
		for (final Element element : elements)
		{
			if (element == null)
			{
				continue;
			}

			keys.addInteger(element.value);
		}
		return (keys);
	}

	@Override
	public String toString()
	{
		StringBuffer buffer = new StringBuffer(elements.length * 12);

		buffer.append("HashInt [ ");

		// Premier éléments.
		int i = 0;

		while (i < elements.length && elements[i] == null)
		{
			i++;
		}

		if (i < elements.length)
		{
			buffer.append(elements[i].toString());
			i++;

			while (i < elements.length)
			{
				// On cherche le prochain.

				while (i < elements.length && elements[i] == null)
				{
					i++;
				}

				if (i < elements.length)
				{
					buffer.append(", ");
					buffer.append(elements[i].toString());
					i++;
				}
			}
		}

		buffer.append(" ]");

		return (buffer.toString());
	}

	@Override
	protected void finalize() throws Throwable
	{
		if (elements != null)
		{
			for (int i = elements.length - 1; i >= 0; i--)
			{
				elements[i] = null;
			}

			elements = null;
		}

		super.finalize();
	}
}
