/*
 * Match test for one element, called per element by Queue.searchElement and QueuePriority.remove.
 */
package com.ixnevex.android.framework.utilities.list;

public interface SearchCriteria<T>
{
	public boolean isElementSearch(T element);
}
