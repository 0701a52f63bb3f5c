/*
 * Supplies the body layout id per element and fills the inflated view.
 */
package com.ixnevex.android.framework.ui.ixnevexGallery;

import android.view.View;

public interface IxnevexGalleryViewRenderer<V> {

	public int getViewLayout(V viewObject);
	
	public void updateViewView(View viewView, V viewObject);
}
