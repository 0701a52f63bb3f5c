package com.ixnevex.android.framework.utilities.list;

import com.ixnevex.android.framework.utilities.Debug;
import com.ixnevex.android.framework.utilities.DebugConstants;

import java.util.Iterator;
import java.util.Stack;

/**
 * Classe pour décrire une queue(FIFO).
 * 
 * @param <T> Classe contenu dans la pile
 */
@Deprecated
public class Queue<T> implements Iterable<T>
{
	/**
	 * Takes the head when it is created, then follows the links as they are at each step.
	 */
	private class QueueIterator implements Iterator<T>
	{
		private Element start = Queue.this.start;

		@Override
		public boolean hasNext()
		{
			return (start != null);
		}

		@Override
		public T next()
		{
			final T data = start.data;
			start = start.next;
			return (data);
		}

		@Override
		public void remove()
		{
		}

		@Override
		protected void finalize() throws Throwable
		{
			start = null;

			super.finalize();
		}
	}

	// ******************************************************************************************* //
	// ******************************* I N N E R ********************************************** //
	// ******************************************************************************************* //
	private class Element
	{
		public Element next;

		// Element contenu.
		public T data;

		public Element(T data)
		{
			this.data = data;
		}

		@Override
		protected void finalize() throws Throwable
		{
			next = null;
			data = null;

			super.finalize();
		}

		@Override
		public String toString()
		{
			return (data.toString());
		}
	}

	// ******************************************************************************************* //
	// ******************************* A T T R I B U T S ********************************** //
	// ******************************************************************************************* //
	Element start = null;

	// ******************************************************************************************* //
	// ******************************************************************************************* //
	// ******************************* M E T H O D ********************************************* //
	// ******************************************************************************************* //
	// ******************************************************************************************* //

	/**
	 * Ajouter un élément en fin de queue.
	 * 
	 * @param data element
	 */
	public synchronized void enqueue(final T data)
	{
		if (data == null)
		{
			throw (new NullPointerException("data musn't be null"));
		}

		// Both branches append at the tail. Each enqueue walks the whole list, so it costs time
		// proportional to the size.
		if (start == null)
		{
			start = new Element(data);
		}
		else
		{
			Element element = start;

			while (element.next != null)
			{
				element = element.next;
			}

			element.next = new Element(data);
		}
	}

	/**
	 * Test si la pile est vide
	 * 
	 * @return true si la pile est vide
	 */
	public synchronized boolean isEmpty()
	{
		return (start == null);
	}

	/**
	 * On retire le premier élément de la pile.
	 * 
	 * @return Elément de la pile.
	 */
	public synchronized T dequeue()
	{
		if (start == null)
		{
			// Throws when empty, unlike justLook, which returns null.
			throw (new IllegalStateException("Queue is empty"));
		}

		final T data = start.data;
		start = start.next;

		return (data);
	}

	/**
	 * On regarde le premier élément de la pile. Mais on ne le retire pas !!!!!!! Elle peut donc etre vide et retourne null !!!!!!!
	 * 
	 * @return l'element, null si pas d'element
	 */
	public synchronized T justLook()
	{
		if (start == null)
		{
			return (null);
		}
		else
		{
			return (start.data);
		}
	}

	/**
	 * On met un element à la premiere place du stack
	 * 
	 * @param data element
	 */
	public synchronized void putAtFirst(T data)
	{
		if (data == null)
		{
			throw (new NullPointerException("data musn't be null !"));
		}

		if (start == null)
		{
			start = new Element(data);
		}
		else
		{
			final Element element = new Element(data);
			element.next = start;
			start = element;
		}
	}

	/**
	 * Dire si un element est present dans le stack
	 * 
	 * @param data l'element
	 * @return true si present
	 */
	public synchronized boolean contains(T data)
	{
		// A null argument gives false, not an exception. Stored data is never null because enqueue
		// and putAtFirst reject it.
		if (data != null)
		{
			Element element = start;

			while (element != null)
			{
				if (element.data.equals(data) == true)
				{
					return (true);
				}

				element = element.next;
			}
		}

		return (false);
	}

	/**
	 * Recuperer un element
	 * 
	 * @param data l'element
	 * @return element ou null si non present
	 */
	public synchronized T obtainElement(T data)
	{
		if (data != null)
		{
			Element element = start;

			while (element != null)
			{
				if (element.data.equals(data) == true)
				{
					return (element.data);
				}

				element = element.next;
			}
		}

		return (null);
	}

	/**
	 * Retirer un element de la liste.
	 * 
	 * @param data element
	 */
	public synchronized void removeElement(T data)
	{
		// Only the first element equal to data is unlinked.
		if (data != null)
		{
			Element element = start;
			Element previous = null;

			while (element != null)
			{
				if (element.data.equals(data) == true)
				{
					// Je retire
					if (previous != null)
					{
						previous.next = element.next;
					}
					else
					{
						start = element.next;
					}
					break;
				}
				else
				{
					previous = element;
					element = element.next;
				}
			}
		}
	}

	@Override
	public Iterator<T> iterator()
	{
		return (new QueueIterator());
	}

	/**
	 * On vide le stack
	 */
	public synchronized void clear()
	{
		if (start != null)
		{
			// Every node's links and data are cleared, not just the head.
			Stack<Element> stack = new Stack<Element>();

			stack.push(start);
			Element element = start.next;

			while (element != null)
			{
				stack.push(element);
				element = element.next;
			}

			while (stack.isEmpty() == false)
			{
				final Element elementActual = stack.pop();
				elementActual.next = null;
				elementActual.data = null;
			}

			stack.clear();

			start = null;
		}
	}

	@Override
	protected void finalize() throws Throwable
	{
		start = null;

		super.finalize();
	}

	/**
	 * On rerche un element dans le stack avec les critere donné (un objet :) )
	 * 
	 * @param searchCriteria object qui implemente "isElementSearch"
	 * @return l'element trouvé ou null sinon
	 */
	public synchronized T searchElement(SearchCriteria<T> searchCriteria)
	{
		if (searchCriteria == null)
		{
			throw (new NullPointerException("searchCriteria musn't be null !"));
		}

		Element element = start;

		while (element != null)
		{
			if (searchCriteria.isElementSearch(element.data) == true)
			{
				return (element.data);
			}

			element = element.next;
		}

		return (null);
	}

	/**
	 * Obtenir le nombre d'element
	 * 
	 * @return la taille
	 */
	public synchronized int size()
	{
		// Counts by walking the list, so the cost is proportional to the size.
		int result = 0;

		Element elmt = start;

		while (elmt != null)
		{
			result++;
			elmt = elmt.next;
		}

		return (result);
	}

	public void showStack(String tag, String header)
	{
		// Prints nothing unless DebugConstants.DEBUG_ON is true.
		if (DebugConstants.DEBUG_ON == true)
		{
			Debug.println(Debug.TYPE_VERBOSE, tag, "----------", header, "----------");

			Element elmt = start;

			while (elmt != null)
			{
				Debug.println(Debug.TYPE_VERBOSE, tag, elmt.toString());
				elmt = elmt.next;
			}

			Debug.println(Debug.TYPE_VERBOSE, tag, "----------------------------");
		}
	}
}
