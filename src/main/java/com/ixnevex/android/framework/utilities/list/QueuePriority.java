package com.ixnevex.android.framework.utilities.list;

/**
 * Singly linked list kept in ascending priority order. The lowest number is dequeued first. Equal
 * priorities keep insertion order: (2,a), (1,b), (2,c) dequeue as b, a, c.
 */
@Deprecated
public class QueuePriority<T>
{

	/**
	 * Unité d'une liste chainee de la classe
	 * 
	 */
	private class PriorityElement<T>
	{
		int priority;
		T element;
		PriorityElement<T> next;

		public PriorityElement(int pPriority, T pObject)
		{
			priority = pPriority;
			element = pObject;
		}

		// Standard
		@Override
		public String toString()
		{
			StringBuffer b = new StringBuffer("Priority=");
			b.append(priority);
			b.append(" | ");
			b.append("Element=");
			b.append(element.toString());
			return b.toString();
		}
	}

	private PriorityElement<T> root;

	public QueuePriority()
	{
	}

	public boolean isEmpty()
	{
		return root == null ? true : false;
	}

	/*
	 * Ajouter un element a la liste suivant sa priorite
	 * @param priority priorite de l'element
	 * @param element l'element lui meme
	 */
	public void enqueue(int priority, T element)
	{
		if (element == null)
		{
			throw (new NullPointerException("element musn't be null !"));
		}

		// Negative priorities are refused.
		if (priority < 0)
		{
			throw new IllegalArgumentException("Priority must be >=0");
		}

		PriorityElement<T> b = new PriorityElement<T>(priority, element);
		// Si je suis le premier je suis root sinon je me place suivant ma priorité
		if (root == null)
		{
			root = b;
		}
		else if (priority < root.priority)
		{
			b.next = root;
			root = b;
		}
		else
		{
			PriorityElement<T> prec = root;
			PriorityElement<T> actual = root.next;
			while (actual != null)
			{
				if (priority < actual.priority)
				{
					prec.next = b;
					b.next = actual;
					return;
				}
				prec = actual;
				actual = actual.next;
			}
			// Je suis la derniere
			prec.next = b;
		}
	}

	/**
	 * Unlinks every element the criteria accepts, not just the first one.
	 */
	public void remove(SearchCriteria<T> pCriteria)
	{
		if (pCriteria == null)
		{
			throw (new NullPointerException("searchCriteria musn't be null !"));
		}

		PriorityElement<T> prec = null;
		PriorityElement<T> actual = root;
		boolean proceed = false;
		while (actual != null)
		{
			proceed = pCriteria.isElementSearch(actual.element);
			if (proceed)
			{
				if (prec == null)
				{
					root = actual.next;
				}
				else
				{
					prec.next = actual.next;
				}
			}
			else
			{
				prec = actual;
			}
			actual = actual.next;
		}
	}

	/*
	 * Retire un element de la liste
	 */

	public T dequeue()
	{
		if (root == null)
		{
			throw new IllegalStateException("The queue is empty");
		}
		T prio = root.element;
		root = root.next;
		return prio;
	}

	/*
	 * Regarder l'element sans le recuperer
	 * Attention peut soulever une exception
	 * @return un objet T
	 */
	public T justLook()
	{
		// Throws when empty, unlike Queue.justLook, which returns null.
		if (root == null)
		{
			throw new IllegalStateException("The queue is empty");
		}
		return root.element;
	}

	// Standard
	@Override
	public String toString()
	{
		StringBuffer b = new StringBuffer("Queue[");
		PriorityElement<T> actual = root;
		while (actual != null)
		{
			b.append('(');
			b.append(actual.priority);
			b.append("; \"");
			b.append(actual.element.toString());
			b.append("\")");
			actual = actual.next;
		}
		b.append(']');
		return b.toString();
	}
}
