/*
 * Supplies each gallery header's layout id and fills its inflated view.
 */
package com.ixnevex.android.framework.ui.ixnevexGallery;

import android.view.View;

public interface IxnevexGalleryHeaderRenderer<H> {

	public int getHeaderLayout(H header);
	
	public void updateHeaderView(View view, H header);
}
