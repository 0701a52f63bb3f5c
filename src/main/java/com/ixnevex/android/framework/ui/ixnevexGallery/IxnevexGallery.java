/*
 * Shows a horizontal Gallery strip of header views above a FrameLayout that holds the body view of
 * the selected element. Elements enter through IxnevexGalleryModel, which notifies the inner
 * adapter. The adapter keeps its own header and body lists, inflates and caches one view of each
 * kind per element through the two renderers, and serves header views to the Gallery. When the
 * Gallery reports a selection, the adapter swaps the cached body view into the frame and records
 * the position. Renderers should be replaced before elements are shown, because getView inflates
 * whatever layout ids they return.
 */
package com.ixnevex.android.framework.ui.ixnevexGallery;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.RelativeLayout;

import com.ixnevex.android.framework.utilities.Debug;

import java.util.ArrayList;
import java.util.Hashtable;

public class IxnevexGallery<H,V> extends RelativeLayout{

	private Gallery gallery;
	
	private IxnevexGalleryModel<H,V> ixnevexGalleryModel;
	private IxnevexGalleryAdapter<H,V> ixnevexGalleryAdapter;
	
	/**
	 * Sits below the strip and holds at most one child, the body view of the last selected
	 * element.
	 */
	private FrameLayout frameLayout;
	
	public IxnevexGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context,attrs, defStyle);
		init();
	}

	public IxnevexGallery(Context context, AttributeSet attrs) {
		super(context,attrs);
		init();
	}

	public IxnevexGallery(Context context) {
		super(context);
		init();
	}
	
	/**
	 * The adapter is created first so it can be registered as the model's listener and can receive
	 * the renderers from the setters.
	 */
	private void init(){
		ixnevexGalleryAdapter = new IxnevexGalleryAdapter<H, V>();
		ixnevexGalleryModel = new IxnevexGalleryModel<H,V>();
		
		ixnevexGalleryModel.addIxnevexGalleryModelListener(ixnevexGalleryAdapter);
		setIxnevexGalleryHeaderRenderer(new DefaultIxnevexGalleryHeaderRenderer<H>());
		setIxnevexGalleryViewRenderer(new DefaultIxnevexGalleryViewRenderer<V>());
		
		gallery = new Gallery(getContext());
		// The Gallery gets an id so the frame's BELOW rule can refer to it.
		gallery.setId(1);
		gallery.setAdapter(ixnevexGalleryAdapter);
		gallery.setOnItemSelectedListener(ixnevexGalleryAdapter);
		gallery.setBackgroundColor(Color.RED);
		gallery.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		
		frameLayout = new FrameLayout(getContext());
		frameLayout.setBackgroundColor(Color.BLUE);
		
		// Fills the space under the strip down to the parent's bottom edge.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		layoutParams.addRule(RelativeLayout.BELOW,gallery.getId());
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		frameLayout.setLayoutParams(layoutParams);
		
		addView(gallery);
		addView(frameLayout);
	}
	
	public IxnevexGalleryModel<H, V> getIxnevexGalleryModel() {
		return ixnevexGalleryModel;
	}
	
	/**
	 * Goes through the model, and the adapter sees it through its listener callback. The adapter
	 * skips a header it already has, while the model stores it again.
	 */
	public void addElement(H header, V viewObject){
		ixnevexGalleryModel.addElement(header, viewObject);
	}
	
	/**
	 * Removes the first element whose header equals the argument. An unknown header changes
	 * nothing.
	 */
	public void removeElement(H header){
		ixnevexGalleryModel.removeElement(header);
	}
	
	public void setIxnevexGalleryHeaderRenderer(IxnevexGalleryHeaderRenderer<H> ixnevexGalleryHeaderRenderer){
		ixnevexGalleryAdapter.setHeaderRenderer(ixnevexGalleryHeaderRenderer);
	}

	public void setIxnevexGalleryViewRenderer(IxnevexGalleryViewRenderer<V> ixnevexGalleryViewRenderer){
		ixnevexGalleryAdapter.setViewRenderer(ixnevexGalleryViewRenderer);
	}
	
	/**
	 * Re-notifies the Gallery without changing data, so it asks for views again and the renderers'
	 * update methods run on the cached views.
	 */
	public void refreshIxnevexGallery(){
		ixnevexGalleryAdapter.fireChanged();
	}
	
	public int getCurrentPosition() {
		return ixnevexGalleryAdapter.getCurrentPosition();
	}
	
	public V getCurrentViewObject(){
		return ixnevexGalleryAdapter.getCurrentViewObject();
	}

	/**
	 * Positions outside 0..count-1 are only logged. For example, with 3 elements, 3 or -1 leaves
	 * the selection unchanged.
	 */
	public void setCurrentPosition(int position) {
		if ((position >= 0) && (position < gallery.getCount())){
			Debug.printv("SET POSITION = ", position);
			gallery.setSelection(position);
		}
		else Debug.printv("RETURN ON POSITIOON = ", position);
	}

	/**
	 * Counts the adapter's headers, which skip duplicates, so this can be smaller than the model's
	 * element count.
	 */
	public int size() {
		return ixnevexGalleryAdapter.getCount();
	}
	
	/**
	 * Returns the adapter's own list object. A caller that changes it changes the adapter's data
	 * without any notification.
	 */
	public ArrayList<V> getViewObject(){
		return ixnevexGalleryAdapter.getViewObject();
	}
	
	/**
	 * Mirrors the model as index-aligned header and body lists, feeds header views to the Gallery,
	 * and reacts to selection by showing the matching body view.
	 */
	public class IxnevexGalleryAdapter<H,V> extends BaseAdapter implements IxnevexGalleryModelListener<H, V>, AdapterView.OnItemSelectedListener{

		private IxnevexGalleryHeaderRenderer<H> headerRenderer;
		private IxnevexGalleryViewRenderer<V> viewRenderer;
		private ArrayList<H> headers;
		/**
		 * Caches inflated header views by header object, so each header is inflated once and
		 * reused whatever convertView is passed.
		 */
		private Hashtable<H,View> headersViews;
		private ArrayList<V> views;
		/**
		 * Caches body views by body object. onItemSelected reads the view to show from here.
		 */
		private Hashtable<V,View> viewsViews;
		/**
		 * Holds the last position reported by onItemSelected. It starts at 0 and is not adjusted
		 * when elements are removed.
		 */
		private int currentPosition;
		
		public IxnevexGalleryHeaderRenderer<H> getHeaderRenderer() {
			return headerRenderer;
		}
		
		public IxnevexGalleryViewRenderer<V> getViewRenderer(){
			return viewRenderer;
		}

		public IxnevexGalleryAdapter(){
			super();
			headers = new ArrayList<H>();
			headersViews = new Hashtable<H, View>();
			views = new ArrayList<V>();
			viewsViews = new Hashtable<V, View>();
			currentPosition = 0;
		}

		@Override
		public int getCount() {
			return headers.size();
		}

		@Override
		public H getItem(int position) {
			return headers.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int index, View convertView, ViewGroup parent) {
			H header = getItem(index);
			
			View result = headersViews.get(header);
			View viewView = viewsViews.get(views.get(index));
			LayoutInflater layoutInflater = LayoutInflater.from(getContext());
			if (result == null){
				result = layoutInflater.inflate(headerRenderer.getHeaderLayout(header), null);
				result.setTag(header);
				headersViews.put(header, result);
			}
			if (viewView == null){
				viewView = layoutInflater.inflate(viewRenderer.getViewLayout(views.get(index)), null);
				viewView.setTag(views.get(index));
				viewsViews.put(views.get(index), viewView);
			}
			
			headerRenderer.updateHeaderView(result, header);
			viewRenderer.updateViewView(viewView, views.get(index));
			
			return result;
		}
		
		/**
		 * Sends invalidated, then changed, to the Gallery's observers.
		 */
		protected void fireChanged(){
			notifyDataSetInvalidated();
			notifyDataSetChanged();
		}

		@Override
		public boolean areAllItemsEnabled() {
			return true;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isEmpty() {
			return getCount()==0;
		}

		@Override
		public boolean isEnabled(int position) {
			return true;
		}

		public void setHeaderRenderer(
				IxnevexGalleryHeaderRenderer<H> ixnevexGalleryHeaderRenderer) {
			headerRenderer = ixnevexGalleryHeaderRenderer;
		}

		public void setViewRenderer(
				IxnevexGalleryViewRenderer<V> ixnevexGalleryViewRenderer) {
			viewRenderer = ixnevexGalleryViewRenderer;
		}

		@Override
		public void ixnevexGalleryModelAddChanged(H header, V viewObject) {
			// A duplicate header is skipped entirely, which keeps headers and views the same
			// length and index-aligned.
			if (headers.indexOf(header) < 0)
			{
				headers.add(header);
				views.add(viewObject);
				fireChanged();
			}
		}

		@Override
		public void ixnevexGalleryModelRemoveChanged(H header, V viewObject) {
			// The header is removed by index, but the body is removed from views as the first
			// equal object. Both cache entries are dropped, so a re-added element is inflated
			// again.
			int pos = headers.indexOf(header);
			if (pos >=0)
			{
				headersViews.remove(header);
				headers.remove(pos);
				viewsViews.remove(viewObject);
				views.remove(viewObject);
				fireChanged();
			}
		}

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			// The body view comes from the cache that getView fills. The frame is cleared first so
			// only one body is attached.
			currentPosition = position;
			
			frameLayout.removeAllViews();
			frameLayout.addView(viewsViews.get(views.get(position)));
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}

		public int getCurrentPosition() {
			return currentPosition;
		}

		/**
		 * On an empty gallery views.get(0) throws IndexOutOfBoundsException.
		 */
		public V getCurrentViewObject() {
			return views.get(currentPosition);
		}
		
		public ArrayList<V> getViewObject() {
			return views;
		}
	}

}
