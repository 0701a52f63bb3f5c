package com.ixnevex.android.framework.ui.ixnevexGridView;

import android.view.View;

/**
 * The grid inflates obtainElementView only when it has no recycled view, then calls
 * updateElementView for every shown position.
 */
public interface IxnevexGridViewRenderer<ELEMENT> {

	/**
	 * Get the layout resource used for an element view
	 * 
	 * @return The layout resource of an element view
	 */
	public int obtainElementView();

	/**
	 * Update the View with the element
	 * 
	 * @param view
	 *            The View
	 * @param element
	 *            The element
	 */
	public void updateElementView(View view, ELEMENT element);
}
