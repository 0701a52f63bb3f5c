package com.ixnevex.android.framework.utilities.list;

/**
 * Array maneging longs.
 * 
 */
@SuppressWarnings("boxing")
@Deprecated
public class ArrayLong
{
	private int size;

	private long[] array;

	/**
	 * Create a new array of long. Default initial capacity is <code>100</code> element. 
	 */
	public ArrayLong()
	{
		this(100);
	}

	/**
	 * Create a new array of long.
	 * @param initialCapacity The initial capacity 
	 */
	public ArrayLong(int initialCapacity)
	{
		if (initialCapacity < 10)
			// a capacity can't be lower than 10
			initialCapacity = 10;

		// Adds a tenth as headroom: a capacity of 100 gives 100 / 10 + 100 + 1 = 111 slots.
		array = new long[initialCapacity / 10 + initialCapacity + 1];
	}

	private void moreSpace(final int number)
	{
		// Grows once the needed count reaches the length, keeping one slot spare. The new length
		// is the need plus a tenth plus one, e.g. 111 becomes 123.
		if (size + number >= array.length)
		{
			final long[] buffer = new long[(size + number) + (size + number) / 10 + 1];

			System.arraycopy(array, 0, buffer, 0, size);

			array = buffer;
		}
	}

	/**
	 * Add an long to the array of long
	 * @param longInt new long to add.
	 */
	public void addLong(final long longInt)
	{
		moreSpace(1);

		array[size++] = longInt;
	}

	/**
	 * Clear the array. {@link #getSize()} will return 0 after this calls
	 */
	public void clear()
	{
		// The buffer is kept; stale values stay past size until overwritten.
		size = 0;
	}

	/**
	 * Add an array if long to the array of long
	 * @param arrayInt array of long to add
	 */
	public void addArray(final long[] arrayInt)
	{
		if (arrayInt == null)
			throw new NullPointerException("array musn't be null");

		final int length = arrayInt.length;

		// Grows before copying, so the destination has room for all length entries.
		moreSpace(length);

		System.arraycopy(arrayInt, 0, array, size, length);

		size += length;
	}

	/**
	 * Add an array if long to the array of long
	 * @param arrayInt array of long to add
	 */
	public void addArray(final ArrayLong arrayInt)
	{
		if (arrayInt == null)
			throw new NullPointerException("arrayLong musn't be null");

		moreSpace(arrayInt.size);

		// Copies only the used slots of the other buffer.
		System.arraycopy(arrayInt.array, 0, array, size, arrayInt.size);

		size += arrayInt.size;
	}

	/**
	 * Get the long at position.
	 * @param indexOfInteger The index of the element.
	 * @return The long at position index
	 */
	public long getLong(final int indexOfInteger)
	{
		if (indexOfInteger < 0 || indexOfInteger >= size)
			throw new IllegalArgumentException("index must be in [0, " + size + "[ not " + indexOfInteger);

		return array[indexOfInteger];
	}

	/**
	 * Return the number of long in the array.
	 * @return The number of element contains in this buffer. Return at least <code>0</code>.
	 */
	public int getSize()
	{
		return size;
	}

	/**
	 * Return a copy array of long.
	 * @return An array of long which is an exact copy of this buffer of long.
	 */
	public long[] toArray()
	{
		// Sized to the used part only; later adds here do not change the returned array.
		final long[] _array = new long[size];

		System.arraycopy(array, 0, _array, 0, size);

		return _array;
	}

	@Override
	protected void finalize() throws Throwable
	{
		array = null;

		super.finalize();
	}
}
