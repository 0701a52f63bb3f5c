package com.ixnevex.android.framework.utilities.list;

/**
 * Array maneging integers.
 * 
 * Methods {@link ArrayInteger#addIncrementalOrder(int)}, 
 * {@link ArrayInteger#indexToInsert(int)}, and 
 * {@link ArrayInteger#getIndexOfSupposeIncrementOrder(int)} might
 * be use with incremental array after having call {@link ArrayInteger#fastSort()}.
 * 
 */
@SuppressWarnings("boxing")
public class ArrayInteger
{
	/**
	 * Number of used slots. The array is usually longer, and slots past size hold stale values.
	 */
	private int size;
	
	private int[] array;

	/**
	 * Create a new array of integer. Default initial capacity is <code>100</code> element. 
	 */
	public ArrayInteger()
	{
		this(100);
	}

	/**
	 * Create a new array of integer.
	 * @param initialCapacity The initial capacity 
	 */
	public ArrayInteger(int initialCapacity)
	{
		if (initialCapacity < 10)
			// a capacity can't be lower than 10
			initialCapacity = 10;

		// Adds about an eighth as headroom: a capacity of 100 gives 100 + 12 + 1 = 113 slots.
		array = new int[(initialCapacity >> 3) + initialCapacity + 1];
	}

	private void moreSpace(final int number)
	{
		// Grows once the needed count reaches the length, so one slot always stays spare. The new
		// length is the need plus an eighth plus one, e.g. 113 becomes 128.
		if (size + number >= array.length)
		{
			final int[] buffer = new int[(size + number) + ((size + number) >> 3) + 1];

			// Only the first size slots are carried over.
			System.arraycopy(array, 0, buffer, 0, size);

			array = buffer;
		}
	}

	/**
	 * Add an integer to the array of integer
	 * @param integer New integer to add.
	 */
	public void addInteger(final int integer)
	{
		moreSpace(1);

		array[size++] = integer;
	}

	/**
	 * Clear the array. {@link #getSize()} will return 0 after this calls
	 */
	public void clear()
	{
		// The buffer is kept, and old values remain past size until overwritten.
		size = 0;
	}

	/**
	 * Detroy the buffer use to manage integer array.
	 */
	public void destroy()
	{
		// After this, any add, or any read while size > 0, throws NullPointerException. size is
		// not reset.
		array = null;
	}

	/**
	 * Add an array if integer to the array of integer
	 * @param arrayInt array of integer to add
	 */
	public void addArray(final int[] arrayInt)
	{
		if (arrayInt == null)
			throw new NullPointerException("array musn't be null");

		final int length = arrayInt.length;

		moreSpace(length);

		// moreSpace runs first, so the destination has room for all length entries at offset size.
		System.arraycopy(arrayInt, 0, array, size, length);

		size += length;
	}

	/**
	 * Add an array if integer to the array of integer
	 * @param arrayInt array of integer to add
	 */
	public void addArray(final ArrayInteger arrayInt)
	{
		if (arrayInt == null)
			throw new NullPointerException("arrayInteger musn't be null");

		moreSpace(arrayInt.size);

		// Copies only the used part of the other buffer.
		System.arraycopy(arrayInt.array, 0, array, size, arrayInt.size);

		size += arrayInt.size;
	}

	/**
	 * Get the integer at position.
	 * @param indexOfInteger The index of the element.
	 * @return The integer at position index
	 */
	public int getInteger(final int indexOfInteger)
	{
		if (indexOfInteger < 0 || indexOfInteger >= size)
			throw new IllegalArgumentException("index must be in [0, " + size + "[ not " + indexOfInteger);

		return array[indexOfInteger];
	}

	/**
	 * Give the index of an int in the array. 
	 * @param _int The integer to find.
	 * @return The index of this integer. If the integer is not present in the array 
	 *          then it will return -1, if it is present in multiple times, it will 
	 *          return the index of the first one.
	 */
	public int indexOf(final int _int)
	{
		int index = -1;

		final int size = this.size;
		final int[] array = this.array;

		for (int i = 0; i < size; i++)
		{
			if (array[i] == _int)
			{
				index = i;
				break;
			}
		}

		return index;
	}

	/**
	 * Put the int in the array, and keep it in increment order. The new element will be put 
	 * at the index given by {@link #indexToInsert(int)}
	 * @param _int The new int
	 */
	public void addIncrementalOrder(final int _int)
	{
		// this test allow to considere count as >= 0
		if (size <= 0)
			addInteger(_int);
		else
		{
			// An equal value already present gets the new copy inserted beside it, so duplicates
			// accumulate.
			final int i = indexToInsert(_int);

			if (i >= size)
				addInteger(_int);
			else
			{
				moreSpace(1);

				// Shifts the tail one slot right. moreSpace above guarantees the slot at size
				// exists.
				System.arraycopy(array, i, array, i + 1, size - i);

				array[i] = _int;

				size++;
			}
		}
	}

	/**
	 * Return the index of the position to insert an int in the array (see {@link #addIncrementalOrder(int)}).
	 * Used the dichotomy method to find the index. {@link #addIncrementalOrder(int)} put the int in the array at the
	 * index given by this method. All elements between this index to the end of the array will be move.
	 * Note that if the integer int exists in the array, the method will return the index of this integer in the array.
	 * {@link #addIncrementalOrder(int)} will thus add the integer in the array and will move all integer, creating 
	 * a multiple time of the same integer.
	 * @param _int The new int
	 * @return The index to insert a new element in the array. 
	 *          Will be between <code>0</code> adn {@link #getSize()}.
	 */
	private int indexToInsert(final int _int)
	{
		int index = 0;

		// Requires size > 0, which addIncrementalOrder checks. Values not above the first go to 0.
		// Values not below the last are appended.
		if (_int > array[0])
		{
			if (_int >= array[size - 1])
				index = size;
			else
			{
				int min = 0;
				int max = size - 1;

				// Keeps array[min] < _int < array[max] and stops when they are adjacent, so the
				// slot is min + 1. Example: [1, 3, 5, 7] with 4 gives 2.
				while (min + 1 < max)
				{
					index = (max + min) >> 1;

					final int elem = array[index];

					if (elem == _int)
						return index;
					else if (_int < elem)
						max = index;
					else
						min = index;
				}

				index = min + 1;
			}
		}

		return index;
	}

	/**
	 * Considere the array is in increment order, returne the index of the element. Used the dichotomy method 
	 * to find the index.
	 * Note that if the integer int exists in the array, the method will return the index of this integer in the array.
	 * @param _int The new int to find
	 * @return The index to find a in the array. 
	 *          Will be between <code>0</code> adn {@link #getSize()}, or <code>-1</code> if the number isn't in the array
	 */
	public int getIndexOfSupposeIncrementOrder(final int _int)
	{
		int index;

		// Requires ascending order, kept by addIncrementalOrder or set by fastSort. An empty array
		// gives -1.
		if (size <= 0)
			index = -1;
		else
		{
			index = 0;

			int elem = array[0];

			if (_int < elem)
				index = -1;
			else if (_int == elem)
			{
				// the first value is the good one
			}
			else
			{
				index = size - 1;
				elem = array[index];

				if (_int > elem)
					index = -1;
				else if (_int == elem)
				{
					// the last value is the good one
				}
				else
				{
					// Both ends were already compared, so the search only looks strictly between
					// them.
					int min = 0;
					int max = index;

					while (min + 1 < max)
					{
						index = (max + min) >> 1;

						elem = array[index];

						if (elem == _int)
							return index;
						else if (_int < elem)
							max = index;
						else
							min = index;
					}

					index = -1;
				}
			}
		}

		return index;
	}

	/**
	 * Sort the array in increment order by counting the occurrences of each integer.
	 * Duplicated integers are kept only once.
	 * Simpler to used than a quick sort method.
	 */
	public void fastSort()
	{
		// Counting sort: it allocates max - min + 1 ints, so widely spread values need a large
		// buffer. Example: {5, 2, 5, 3} becomes {2, 3, 5} with size 3.
		if (size >= 2)
		{
			int min = array[0];
			int max = min;

			int i;

			// Find the min and max numbers
			for (i = 1; i < size; i++)
			{
				min = Math.min(min, array[i]);
				max = Math.max(max, array[i]);
			}

			// We just have to count the number of occurrence of each number then rewrite all numbers
			final int lengthBuffer = max - min + 1;

			// Save the number of occurrence. buffer[0] has count the number of occurrence of min. 
			// So all numbers are > to pos MIN
			final int[] buffer = new int[lengthBuffer];

			for (i = 0; i < size; i++)
			{
				// Offset by min so the smallest value counts in slot 0.
				buffer[array[i] - min]++;
			}

			// write information
			int pos = 0;

			for (i = 0; i < lengthBuffer; i++)
			{
				if (buffer[i] > 0)
					array[pos++] = i + min;
			}

			// Count of integer is pos
			size = pos;
		}
	}

	/**
	 * Remove an element of the int array buffer.
	 * Don't change the order of the array.
	 * @param indexToRemove The index of the element to remove. 
	 *          Exception {@link IllegalArgumentException} if size <= index.
	 */
	public void remove(final int indexToRemove)
	{
		if (indexToRemove < 0 || indexToRemove >= size)
			throw new IllegalArgumentException("index must be in [0, " + size + "[ not " + indexToRemove);

		// Shifts the whole buffer, including slots past size. The order of the remaining values is
		// kept.
		System.arraycopy(array, indexToRemove + 1, array, indexToRemove, array.length - indexToRemove - 1);

		size--;
	}

	/**
	 * Return the number of integer in the array.
	 * @return The number of element contains in this buffer. Return at least <code>0</code>.
	 */
	public int getSize()
	{
		return size;
	}

	/**
	 * Return a copy array of integer.
	 * @return An array of integer which is an exact copy of this buffer of integer.
	 */
	public int[] toArray()
	{
		// Returns only the used part, never the spare capacity.
		final int[] _array = new int[size];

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
