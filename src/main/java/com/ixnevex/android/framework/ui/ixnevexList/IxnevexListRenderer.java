package com.ixnevex.android.framework.ui.ixnevexList;

import android.view.View;

/**
 * getLayoutFor results serve both as layouts to inflate and as view-type keys, compared with the
 * tag stored on recycled views.
 */
public interface IxnevexListRenderer<T> {

	/**
	 * Any getEmptyView value above 0 is taken as a layout id. This value or 0 disables the empty
	 * row.
	 */
	static final public int NO_EMPTY_VIEW = -1;

	/**
	 * Get the layout (the UI) to use regarding the current element.
	 * 
	 * @param element
	 *            The current element not null. If you want to change the view
	 *            if the element is null, you have to override the
	 *            updateEmptyView function.
	 * @return The layout to show an element.
	 */
	int getLayoutFor(final T element);

	/**
	 * Update the current view with the element.
	 * 
	 * @param view
	 *            The view to update.
	 * @param element
	 *            The element not null. If you want to change the view if the
	 *            element is null, you have to override the updateEmptyView
	 *            function.
	 */
	void updateView(final View view, final T element);

	/**
	 * Give the number of type renderer for all the IxnevexList elements.
	 * 
	 * @return the number of TypeRenderer.
	 */
	int getViewTypeCount();

	/**
	 * Give the layout to renderer if no elements exist in the IxnevexList.
	 * 
	 * @return The layout to renderer. -1 (NO_EMPTY_VIEW) mean no view, don't
	 *         show the empty view.
	 */
	int getEmptyView();

	/**
	 * Update the EmptyView (if any).
	 * 
	 * @param view
	 *            The view to update (renderer).
	 */
	void updateEmptyView(final View view);

}
