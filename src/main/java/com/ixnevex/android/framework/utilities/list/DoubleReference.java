package com.ixnevex.android.framework.utilities.list;

/**
 * This class allow to map keys and associate this keys to there references.
 * For exemple, the class can associate persons'name and there room number in a collection.
 * First use the {@link DoubleReference#associate(String, String)} to create the association.
 * Use the {@link DoubleReference#obtainLeft(String)} (see {@link #obtainAllLeft()}) 
 * or {@link DoubleReference#obtainRight(String)} ({@link #obtainAllRight()}) to get associations.
 * As example, to match all person reference room, then need to used {@link #obtainRight(String)}.
 * 
 * The class use local {@link SortedArrayList} to manage
 * faster access time. The class manage strings (can't manage null strings). 
 * If two String are the same, then they will be considere equals.
 * 
 */
public class DoubleReference
{
	/**
	 * One key plus the sorted list of opposite-side entries linked to it. compareTo and equals
	 * also accept a plain String, so a key string can be compared against an entry directly.
	 */
	private class Reference implements Comparable<Object>
	{
		String key;
		private SortedArrayList<Reference> references;

		public Reference(final String key)
		{
			this.key = key;
			references = new SortedArrayList<Reference>(Reference.class, true);
		}

		public void add(final Reference reference)
		{
			references.add(reference);
		}

		public int compareTo(final Object another)
		{
			if (another instanceof String)
				return key.compareTo((String) another);

			return key.compareTo(((Reference) another).key);
		}

		@Override
		public boolean equals(final Object object)
		{
			if (object instanceof String)
				return key.equals((String) object);

			return key.equals(((Reference) object).key);
		}

		public String[] obtainReferencesName()
		{
			return obtainNames(references);
		}

		@Override
		public String toString()
		{
			return key + " <-> " + references.toString();
		}

		/** 
		 * {@inheritDoc}
		 */
		@Override
		protected void finalize() throws Throwable
		{
			if (references != null)
			{
				references.clear();
				references = null;
			}

			key = null;

			super.finalize();
		}
	}

	/**
	 * left holds every left key and right every right key. Each entry links to entries on the
	 * other side, so each association is recorded in both lists.
	 */
	private SortedArrayList<Reference> left;
	private SortedArrayList<Reference> right;

	/**
	 * Create a new Double reference manager.
	 */
	public DoubleReference()
	{
		left = new SortedArrayList<Reference>(Reference.class, true);
		right = new SortedArrayList<Reference>(Reference.class, true);
	}

	/**
	 * Keys come out in the list's order. An empty list gives an empty array, never null.
	 */
	static String[] obtainNames(final SortedArrayList<Reference> array)
	{
		final int size = array.getLength();

		if (size >= 1)
		{
			final Reference[] arrayReference = array.toArray();
			final String[] arrayString = new String[size];

			for (int i = 0; i < size; i++)
			{
				arrayString[i] = arrayReference[i].key;
				// Clears each slot of the temporary array as its key is copied.
				arrayReference[i] = null;
			}

			return arrayString;
		}

		return new String[0];
	}

	/**
	 * Associate a left key with a right key.
	 * See {@link #obtainLeft(String)} and {@link #obtainRight(String)} to obtain keys.
	 * @param leftKey The Reference key name.
	 * @param rightKey Kay to be bind to the Reference key leftKey.
	 */
	public void associate(final String leftKey, final String rightKey)
	{
		// An existing entry is reused, so a key appears only once per side no matter how many
		// associations it has.
		Reference leftRef = left.obtainElement(leftKey);

		if (leftRef == null)
		{
			leftRef = new Reference(leftKey);
			left.add(leftRef);
		}

		Reference rightRef = right.obtainElement(rightKey);

		if (rightRef == null)
		{
			rightRef = new Reference(rightKey);
			right.add(rightRef);
		}

		// Links both directions, so obtainLeft and obtainRight see the same association.
		leftRef.add(rightRef);
		rightRef.add(leftRef);
	}

	/**
	 * Return an alphabetical order list of all left key.
	 * @return An alphabetical order list of all left key.
	 */
	public String[] obtainAllLeft()
	{
		return obtainNames(left);
	}

	/**
	 * Return an alphabetical order list of all right key.
	 * @return An alphabetical order list of all right key.
	 */
	public String[] obtainAllRight()
	{
		return obtainNames(right);
	}

	/**
	 * Return the List of all key associate with keyRight.
	 * If keyRight is <code>null</code>, then return {@link #obtainAllLeft()}.
	 * If no left are find, return a empty non <code>null</code> array.
	 * @param keyRight The "right" key which is bind to "left".
	 * @return The list of all "left" associate to keyRight, never <code>null</code>.
	 */
	public String[] obtainLeft(final String keyRight)
	{
		String[] aResult;

		// A null key means all left keys rather than a lookup.
		if (keyRight == null)
			aResult = obtainAllLeft();
		else
		{
			// An unknown key gives an empty array, not null.
			final Reference reference = right.obtainElement(keyRight);

			if (reference == null)
				aResult = new String[0];
			else
				aResult = reference.obtainReferencesName();
		}

		return aResult;
	}

	/**
	 * Return the List of all key associate with keyLeft.
	 * if keyLeft is <code>null</code>, then return {@link #obtainAllRight()}.
	 * If no right are find, return a empty non <code>null</code> array.
	 * @param keyLeft the "left" key which is bind to "right".
	 * @return The list of all "right" associate to keyLeft, never <code>null</code>.
	 */
	public String[] obtainRight(final String keyLeft)
	{
		String[] aResult;

		if (keyLeft == null)
			aResult = obtainAllRight();
		else
		{
			// An unknown key gives an empty array, not null.
			final Reference reference = left.obtainElement(keyLeft);

			if (reference == null)
				aResult = new String[0];
			else
				aResult = reference.obtainReferencesName();
		}

		return aResult;
	}

	@Override
	public String toString()
	{
		return "LEFT=" + left + "\nRIGHT=" + right;
	}

	/** 
	 * {@inheritDoc}
	 */
	@Override
	protected void finalize() throws Throwable
	{
		if (left != null)
		{
			left.clear();
			left = null;
		}

		if (right != null)
		{
			right.clear();
			right = null;
		}

		super.finalize();
	}
}
