package com.ixnevex.android.framework.utilities.list;

/**
 * Growable stack of primitive longs. It starts with 123 slots and never shrinks.
 */
public class StackLong
{
	// ******************************************************************************************* //
	// ******************************* A T T R I B U T S ********************************** //
	// ******************************************************************************************* //
	private long[] array = new long[123];
	/**
	 * Index of the top value; -1 when empty.
	 */
	private int index = -1;

	// ******************************************************************************************* //
	// ******************************************************************************************* //
	// ******************************* M E T H O D ********************************************* //
	// ******************************************************************************************* //
	// ******************************************************************************************* //

	/**
	 * Test si la pile est vide
	 * 
	 * @return true si la pile est vide
	 */
	public boolean isEmpty()
	{
		return (index < 0);
	}

	/**
	 * Pile un element
	 * 
	 * @param value element
	 */
	public void push(long value)
	{
		index++;

		if (index >= array.length)
		{
			// Pushing the 124th value gives index 123 and a new size of 123 + 12 + 1 = 136. The
			// new size is always larger than index, so the write below fits.
			int size = index + (index / 10) + 1;
			final long[] temp = new long[size];
			System.arraycopy(array, 0, temp, 0, array.length);
			array = temp;
		}

		array[index] = value;
	}

	/**
	 * On retire le premier élément de la pile.
	 * 
	 * @return Element de la pile.
	 */
	public long pop()
	{
		if (index < 0)
		{
			// Throws when the stack is empty instead of returning a marker value, since every long
			// is a valid value.
			throw (new IllegalStateException("The stack is empty"));
		}

		final long data = array[index];
		index--;

		return (data);
	}

	/**
	 * Net toyage
	 **********************************************************************************************/
	@Override
	protected void finalize() throws Throwable
	{
		array = null;

		super.finalize();
	}
}
