package com.ixnevex.android.framework.utilities.list;

import java.util.ArrayList;

/**
 * List with an active cursor that wraps at both ends.
 */
public class Ring<T>
{
	private ArrayList<T> elements = new ArrayList<T>();

	private int index = 0;

	public Ring()
	{
	}

	public boolean isEmpty()
	{
		return elements.isEmpty();
	}

	/**
	 * Ajout d'un element apres l'emplacement actif.
	 * 
	 * @param element
	 *            un element de type T
	 */
	public void addAfter(T element)
	{
		// The new element goes right after the cursor. When the cursor is on the last element or
		// the list is empty, this means appending.
		if (index + 1 >= elements.size())
		{
			elements.add(element);
		}
		else
		{
			elements.add(index + 1, element);
		}
	}

	/**
	 * Ajout d'un element avant l'emplacement actif.
	 * 
	 * @param element
	 *            un element de type T
	 */
	public void addBefore(T element)
	{
		// The element at the cursor shifts right, so the new element becomes the active one.
		elements.add(index, element);
	}

	public T getActual()
	{
		return (elements.isEmpty()) ? null : elements.get(index);
	}

	/**
	 * Passage au suivant
	 */
	public void next()
	{
		if (!elements.isEmpty())
		{
			index++;
			// Wraps from the last element to the first: with size 3, index 2 becomes 0.
			index = index % elements.size();
		}
	}

	public void previous()
	{
		if (!elements.isEmpty())
		{
			index--;
			if (index < 0)
			{
				index = elements.size() - 1;
			}
		}
	}

	public void remove()
	{
		if (!elements.isEmpty())
		{
			// The cursor moves to the previous element. For [a,b,c] with index 1, removing b gives
			// [a,c] with index 0. Removing index 0 wraps to the last element. An empty ring resets
			// the cursor to 0.
			elements.remove(index);
			index--;
			if (index < 0)
			{
				index = elements.size() - 1;
				if (index < 0)
				{
					index = 0;
				}
			}
		}
	}

	@Override
	protected void finalize() throws Throwable
	{
		if (elements != null)
		{
			elements.clear();
			elements = null;
		}

		super.finalize();
	}
}
