package com.ixnevex.android.framework.utilities.list;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * ArrayList kept in ascending compareTo order. When unique is true, an element comparing equal to
 * one already present is not added.
 */
public class SortedArrayList<Element extends Comparable> implements Iterable<Element>
{
	// ******************************************************************************************* //
	// ******************************* C L A S S ********************************************** //
	// ******************************************************************************************* //
	private Class<Element> classOfElements = null;
	private boolean unique = false;
	private ArrayList<Element> arrayList = null;

	// ******************************************************************************************* //
	// ******************************* C O N S T C U T E U R S ********************************* //
	// ******************************************************************************************* //
	public SortedArrayList(Class<Element> pClass, boolean pUnique)
	{
		classOfElements = pClass;
		unique = pUnique;
		arrayList = new ArrayList<Element>();
	}

	// ******************************************************************************************* //
	// ******************************************************************************************* //
	// ******************************* M E T H O D ********************************************* //
	// ******************************************************************************************* //
	// ******************************************************************************************* //

	@Override
	public String toString()
	{
		return (arrayList.toString());
	}

	public void add(Element element)
	{
		if (element == null)
		{
			throw (new NullPointerException("element musn't be null"));
		}

		// The first and last elements are checked before any binary search, so the search only
		// runs when the element lies strictly between them.
		int min = 0, max, mil, comp;

		// On va chercher à l'endroit le plus adéquat.
		max = arrayList.size() - 1;

		if (max < 0)
		{
			arrayList.add(element);
		}
		else
		{
			comp = arrayList.get(min).compareTo(element);
			if (comp >= 0)
			{
				// Goes to the front when it is no larger than the first element. Without unique,
				// an equal element is placed before its equals.
				if (comp != 0 || unique == false)
				{
					arrayList.add(0, element);
				}
			}
			else
			{
				comp = arrayList.get(max).compareTo(element);
				if (comp > 0)
				{
					// Loop invariant: the element at min is smaller than the new one and the
					// element at max is larger. The loop ends when they are adjacent.
					while (min + 1 < max)
					{
						// Recherche par dicotomie.
						mil = (min + max) / 2;

						comp = arrayList.get(mil).compareTo(element);
						if (comp == 0)
						{
							if (unique == false)
							{
								arrayList.add(mil, element);
							}
							break;
						}
						else if (comp > 0)
						{
							max = mil;
						}
						else
						{
							min = mil;
						}
					}

					// Not reached after a break on an equal element, because min and max are left
					// untouched there. For [1,3,5,7] adding 4, min and max end at 1 and 2, and 4
					// is inserted at index 2.
					if (min + 1 >= max)
					{
						arrayList.add(max, element);
					}
				}
				else
				{
					if (comp != 0 || unique == false)
					{
						arrayList.add(element);
					}
				}
			}
		}
	}

	public Element get(int position)
	{
		return (arrayList.get(position));
	}

	public int getLength()
	{
		return (arrayList.size());
	}

	@Override
	public Iterator<Element> iterator()
	{
		return (arrayList.iterator());
	}

	/**
	 * The key is passed to each element's compareTo, so elements must accept the key's type.
	 */
	public Element obtainElement(Comparable<?> key)
	{
		if (key == null)
		{
			throw (new NullPointerException("value musn't be null"));
		}

		Element e = null;

		// On recherche une valeur, on fait une recherche à partir du premier élément
		int min = 0, max, mil, comp;

		// On va chercher à l'endroit le plus adéquat.
		max = arrayList.size() - 1;

		if (max < 0)
		{
			e = null;
		}
		else
		{
			e = arrayList.get(min);
			comp = e.compareTo(key);
			if (comp > 0)
			{
				// Aucun élément, je m'en vais.
				e = null;
			}
			else if (comp == 0)
			{
				// e est déjà affecté, je retourne le résultat.
			}
			else
			{
				e = arrayList.get(max);
				comp = e.compareTo(key);
				if (comp < 0)
				{
					// Aucun élément, je m'en vais.
					e = null;
				}
				else if (comp == 0)
				{
					// e est déjà affecté, je retourne le résultat.
				}
				else
				{
					while (min + 1 < max)
					{
						// Recherche par dicotomie.
						mil = (min + max) / 2;

						e = arrayList.get(mil);
						comp = e.compareTo(key);
						if (comp == 0)
						{
							// Trouvé !!!!!
							return (e);
						}
						else if (comp > 0)
						{
							max = mil;
						}
						else
						{
							min = mil;
						}
					}
					e = null;
				}
			}
		}

		return (e);
	}

	/**
	 * Returns -1 when no element compares equal. With duplicates, it returns whichever equal
	 * element the search lands on.
	 */
	public int obtainIndex(Comparable<?> key)
	{
		if (key == null)
		{
			throw (new NullPointerException("value musn't be null"));
		}

		int index = -1;

		// On recherche une valeur, on fait une recherche à partir du premier élément
		Element e = null;

		int min = 0, max, mil, comp;

		// On va chercher à l'endroit le plus adéquat.
		max = arrayList.size() - 1;

		if (max < 0)
		{
			index = -1;
		}
		else
		{
			e = arrayList.get(min);
			comp = e.compareTo(key);
			if (comp > 0)
			{
				index = -1;
			}
			else if (comp == 0)
			{
				index = min;
			}
			else
			{
				e = arrayList.get(max);
				comp = e.compareTo(key);
				if (comp < 0)
				{
					// Aucun élément, je m'en vais.
					index = -1;
				}
				else if (comp == 0)
				{
					index = max;
				}
				else
				{
					while (min + 1 < max)
					{
						// Recherche par dicotomie.
						mil = (min + max) / 2;
						e = arrayList.get(mil);
						comp = e.compareTo(key);
						if (comp == 0)
						{
							return (mil);
						}
						else if (comp > 0)
						{
							max = mil;
						}
						else
						{
							min = mil;
						}
					}
					index = -1;
				}
			}
		}

		return (index);
	}

	public void remove(Element element)
	{
		if (element == null)
		{
			throw (new NullPointerException("element musn't be null"));
		}

		// Removes at most one occurrence.
		int index = obtainIndex(element);

		if (index >= 0)
		{
			arrayList.remove(index);
		}
	}

	public Element[] toArray()
	{
		// classOfElements is needed to build a typed array. Because the array is exactly the list
		// size, toArray fills it and returns it.
		Element[] array = (Element[]) Array.newInstance(classOfElements, arrayList.size());
		return arrayList.toArray(array);
	}

	/********************************************************************************************** //
	 * Net toyage
	 **********************************************************************************************/
	@Override
	protected void finalize() throws Throwable
	{
		if (arrayList != null)
		{
			arrayList.clear();
			arrayList = null;
		}

		super.finalize();
	}

	public void clear()
	{
		arrayList.clear();
	}
}
