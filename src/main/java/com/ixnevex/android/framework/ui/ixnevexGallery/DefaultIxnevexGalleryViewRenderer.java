package com.ixnevex.android.framework.ui.ixnevexGallery;

import android.view.View;

/**
 * Placeholder that IxnevexGallery installs until a real view renderer is set.
 */
public class DefaultIxnevexGalleryViewRenderer<V> implements IxnevexGalleryViewRenderer<V>{

	@Override
	public int getViewLayout(V view) {
		return 0;
	}

	@Override
	public void updateViewView(View viewView, V viewObject) {
	}

}
