package com.ixnevex.android.framework.ui.ixnevexList;

/**
 * A null filter in IxnevexList means that every element is visible.
 */
public interface FilterIxnevex<T> {

	/**
	 * Tell if the element is visible (and so, should be renderer). An element
	 * isn't visible if this method returns false.
	 * 
	 * @param element
	 *            the element to check
	 * @return true if the element should be displayed, false if not
	 */
	public boolean isVisible(final T element);
}
