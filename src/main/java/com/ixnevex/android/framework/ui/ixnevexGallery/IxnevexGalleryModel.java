/*
 * Holds gallery elements as two index-aligned lists of headers and body objects, and tells
 * registered listeners after each add or remove. Listeners are called in registration order, after
 * the lists have changed.
 */
package com.ixnevex.android.framework.ui.ixnevexGallery;

import com.ixnevex.android.framework.utilities.Debug;

import java.util.ArrayList;

public class IxnevexGalleryModel<H,V> {

	private ArrayList<H> headers;
	private ArrayList<V> views;
	private ArrayList<IxnevexGalleryModelListener<H, V>> listeners;
	
	public IxnevexGalleryModel() {
		super();
		headers = new ArrayList<H>();
		views = new ArrayList<V>();
		listeners = new ArrayList<IxnevexGalleryModelListener<H,V>>();
	}
	
	protected void fireIxnevexGalleryModelAddChanged(H header, V viewObject){
		for (IxnevexGalleryModelListener<H, V> listener: listeners){
			listener.ixnevexGalleryModelAddChanged(header, viewObject);
		}
	}
	
	protected void fireIxnevexGalleryModelRemoveChanged(H header, V viewObject){
		for (IxnevexGalleryModelListener<H, V> listener: listeners){
			listener.ixnevexGalleryModelRemoveChanged(header, viewObject);
		}
	}
	
	public void addIxnevexGalleryModelListener(IxnevexGalleryModelListener<H, V> listener){
		listeners.add(listener);
	}
	
	public void removeIxnevexGalleryModelListener(IxnevexGalleryModelListener<H, V> listener){
		listeners.remove(listener);
	}
	
	/**
	 * Appends with no duplicate check, so the same header can be stored twice. Listeners are told
	 * about every call.
	 */
	public void addElement(H header, V viewObject){
		Debug.printv("add element H=", header," V=", viewObject);
		headers.add(header);
		views.add(viewObject);
		
		fireIxnevexGalleryModelAddChanged(header, viewObject);
	}
	
	/**
	 * Only the first equal header is removed. The body at the same index goes with it and is
	 * passed to listeners, so they get both objects without a lookup.
	 */
	public void removeElement(H header){
		int result = headers.indexOf(header);
		if (result >= 0)
		{
			headers.remove(result);
			V viewObject = views.remove(result);
			
			fireIxnevexGalleryModelRemoveChanged(header, viewObject);
		}
	}

}
