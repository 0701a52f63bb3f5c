package com.ixnevex.android.framework.ui.ixnevexGallery;

import android.view.View;

/**
 * Placeholder that IxnevexGallery installs until a real header renderer is set.
 */
public class DefaultIxnevexGalleryHeaderRenderer<H> implements IxnevexGalleryHeaderRenderer<H> {

	@Override
	public int getHeaderLayout(H header) {
		return 0;
	}

	@Override
	public void updateHeaderView(View view, H header) {
	}
	
	
}
