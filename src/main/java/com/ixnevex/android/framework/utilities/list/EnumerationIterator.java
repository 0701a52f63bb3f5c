package com.ixnevex.android.framework.utilities.list;

import com.ixnevex.android.framework.utilities.Utilities;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;

/**
 * Wrap an {@link Enumeration} or an {@link Iterator} in a {@link Iterable} object to be used 
 * with any API that asks for an Iterable object. 
 * The object can be create with other elements too : <code>array</code>.
 * 
 */
public class EnumerationIterator<ElementType> implements Enumeration<ElementType>, Iterator<ElementType>,
		Iterable<ElementType>
{
	/**
	 * Exactly one of enumeration, iterator and array is set, chosen by the constructor. hasMore
	 * and nextOne test them in the same order.
	 */
	private Enumeration<ElementType> enumeration;
	private Iterator<ElementType> iterator;
	private ElementType[] array;
	private int read;

	/**
	 * Create an {@link EnumerationIterator} who don't accept <code>null</code> element.
	 * The source can contain as much <code>null</code> element as you want, they are skipped.
	 * @param source The source where we get element. If null, then the EnumerationIterator will be empty.
	 * @return A new EnumerationIterator.
	 */
	@SuppressWarnings("unchecked")
	public static <T> EnumerationIterator<T> createEnumerationIteratorDontTakeNull(final T... source)
	{
		// The no-argument call goes to the varargs constructor with an empty array, giving an
		// iterator with no elements.
		if (source == null || source.length == 0)
		{
			return new EnumerationIterator<T>();
		}
		else
		{
			int nbOfElements = 0;
			int i;
			final int sourceLength = source.length;

			// The first pass counts non-null entries so the copy can be sized exactly. Example:
			// {a, null, b} gives a copy {a, b}.
			for (i = 0; i < sourceLength; i++)
			{
				if (source[i] != null)
					nbOfElements++;
			}

			// If only elements, then return an iterator upon this array
			if (nbOfElements == sourceLength)
				return new EnumerationIterator<T>(source);

			// Copy the non null elements in an array of the same component type
			T[] copy = (T[]) Array.newInstance(source.getClass().getComponentType(), nbOfElements);
			i = 0;
			int j = 0;

			while (i < sourceLength)
			{
				if (source[i] != null)
				{
					copy[j++] = source[i];
				}

				i++;
			}

			return new EnumerationIterator<T>(copy);
		}
	}

	/**
	 * Create an {@link EnumerationIterator} which is a copy iterator upon the collection.
	 * Be Carefull the elements aren't copied.
	 * @param source the collection from which we create the iterator.
	 * @return A new EnumerationIterator.
	 */
	@SuppressWarnings("unchecked")
	public static <T> EnumerationIterator<T> createCopyIterator(final Collection<T> source)
	{
		// Takes a snapshot of the collection now, so later changes to it are not seen. The
		// elements themselves are shared.
		return new EnumerationIterator<T>((T[]) source.toArray(new Object[source.size()]));
	}

	/**
	 * Create a new EnumerationIterator from an Enumeration
	 * @param enumeration The enumaration to parse, can't be null
	 * @throws NullPointerException If the enumaration is null
	 */
	public EnumerationIterator(final Enumeration<ElementType> enumeration)
	{
		if (enumeration == null)
			throw new NullPointerException("enumeration musn't be null !");

		this.enumeration = enumeration;
	}

	/**
	 * Create a new EnumerationIterator from an Iterator
	 * @param iterator The iterator to parse, can't be null
	 * @throws NullPointerException If the iterator is null
	 */
	public EnumerationIterator(final Iterator<ElementType> iterator)
	{
		if (iterator == null)
			throw new NullPointerException("iterator musn't be null !");

		this.iterator = iterator;
	}

	/**
	 * Create a new EnumerationIterator from an array
	 * @param array The array of element to iterate, can't be null
	 * @throws NullPointerException If the array is null
	 */
	public EnumerationIterator(final ElementType... array)
	{
		if (array == null)
			throw new NullPointerException("array musn't be null !");

		this.array = Utilities.createCopy(array);
		read = 0;
	}

	private boolean hasMore()
	{
		// On an array source, nextOne past the end throws ArrayIndexOutOfBoundsException. Callers
		// must check hasMore first.
		return enumeration != null ? enumeration.hasMoreElements() : iterator != null ? iterator.hasNext() : read < array.length;
	}

	private ElementType nextOne()
	{
		return enumeration != null ? enumeration.nextElement() : iterator != null ? iterator.next() : array[read++];
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean hasMoreElements()
	{
		return hasMore();
	}

	/**
	 * {@inheritDoc}
	 */
	public ElementType nextElement()
	{
		return nextOne();
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean hasNext()
	{
		return hasMore();
	}

	/**
	 * {@inheritDoc}
	 */
	public ElementType next()
	{
		return nextOne();
	}

	/**
	 * {@inheritDoc}
	 * <i>Don't implement</i>.
	 */
	public void remove()
	{
		// Does nothing
	}

	/**
	 * {@inheritDoc}
	 * return this
	 */
	public Iterator<ElementType> iterator()
	{
		// Returns itself, so the position is shared. A second loop continues where the first
		// stopped and sees nothing once the source is exhausted.
		return this;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void finalize() throws Throwable
	{
		if (array != null)
		{
			for (int i = array.length - 1; i >= 0; i--)
				array[i] = null;

			array = null;
		}

		enumeration = null;
		iterator = null;

		super.finalize();
	}
}
