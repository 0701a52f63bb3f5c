package com.ixnevex.android.framework.ui.ixnevexGallery;

/**
 * IxnevexGalleryModel calls these after it has updated its own lists.
 */
public interface IxnevexGalleryModelListener<H,V> {

	public void ixnevexGalleryModelAddChanged(H header, V viewObject);
	public void ixnevexGalleryModelRemoveChanged(H header, V viewObject);
}
