/*
 * Reads several sources one after another as a single sequence, usable as an Enumeration, an
 * Iterator or an Iterable. Each source is held as an EnumerationIterator in list order, and index
 * marks the source being read. hasMoreElements and nextElement both step index past spent sources
 * before answering. iterator returns this same object, so any walk consumes the shared position
 * and the sequence can be read only once.
 */
package com.ixnevex.android.framework.utilities.list;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;

public class MultiEnumerationIterator<ElementType> implements Enumeration<ElementType>, Iterator<ElementType>, Iterable<ElementType>
{
	// ******************************************************************************************* //
	// ******************************* A T T R I B U T S ********************************** //
	// ******************************************************************************************* //
	private ArrayList<EnumerationIterator<ElementType>> arrayListEnumerationIterator = new ArrayList<EnumerationIterator<ElementType>>();
	/**
	 * Only grows, so a spent source is never asked again; sources added later are still reached
	 * because size is read on every call.
	 */
	private int index = 0;

	// ******************************************************************************************* //
	// ******************************************************************************************* //
	// ******************************* M E T H O D ********************************************* //
	// ******************************************************************************************* //
	// ******************************************************************************************* //

	public void add(EnumerationIterator<ElementType> enumerationIterator)
	{
		arrayListEnumerationIterator.add(enumerationIterator);
	}

	/**
	 * The Enumeration, Iterator and array overloads wrap their argument so every source answers
	 * the same hasMoreElements and next calls.
	 */
	public void add(Enumeration<ElementType> enumeration)
	{
		arrayListEnumerationIterator.add(new EnumerationIterator<ElementType>(enumeration));
	}

	public void add(Iterator<ElementType> iterator)
	{
		arrayListEnumerationIterator.add(new EnumerationIterator<ElementType>(iterator));
	}

	public void add(ElementType[] array)
	{
		arrayListEnumerationIterator.add(new EnumerationIterator<ElementType>(array));
	}

	@Override
	public boolean hasMoreElements()
	{
		boolean result = false;

		int size = arrayListEnumerationIterator.size();
		if (index < size)
		{
			EnumerationIterator<ElementType> enumerationIterator = arrayListEnumerationIterator.get(index);

			// With sources A empty, B empty and C holding one value, index goes 0, 1, 2 and stops
			// on C.
			while (index < size && enumerationIterator.hasMoreElements() == false)
			{
				index++;
				if (index < size)
				{
					enumerationIterator = arrayListEnumerationIterator.get(index);
				}
			}

			if (index < size)
			{
				result = true;
			}
		}

		return (result);
	}

	@Override
	public ElementType nextElement()
	{
		ElementType result = null;

		int size = arrayListEnumerationIterator.size();
		if (index < size)
		{
			EnumerationIterator<ElementType> enumerationIterator = arrayListEnumerationIterator.get(index);

			while (index < size && enumerationIterator.hasMoreElements() == false)
			{
				index++;
				if (index < size)
				{
					enumerationIterator = arrayListEnumerationIterator.get(index);
				}
			}

			if (index < size)
			{
				// Past the last source, result stays null instead of a NoSuchElementException
				// being thrown.
				result = enumerationIterator.next();
			}
		}

		return (result);
	}

	@Override
	public boolean hasNext()
	{
		return (hasMoreElements());
	}

	@Override
	public ElementType next()
	{
		return (nextElement());
	}

	@Override
	public void remove()
	{
	}

	@Override
	public Iterator<ElementType> iterator()
	{
		return (this);
	}

	@Override
	protected void finalize() throws Throwable
	{
		if (arrayListEnumerationIterator != null)
		{
			arrayListEnumerationIterator.clear();
			arrayListEnumerationIterator = null;
		}

		super.finalize();
	}
}
