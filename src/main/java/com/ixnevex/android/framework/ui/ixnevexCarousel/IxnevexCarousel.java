/*
 * Shows one image at a time from a list of entries, each pairing a caller object with an
 * IxnevexCarouselResources, and cycles through them with left and right arrows. The information
 * and resources lists are kept parallel, so index i in one matches index i in the other, and
 * currentImage indexes both. Each change of position or image goes through refresh, which discards
 * the children, inflates the carousel layout again and wires both arrow listeners.
 */
package com.ixnevex.android.framework.ui.ixnevexCarousel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixnevex.android.framework.utilities.Utilities;

import java.util.ArrayList;

import ixnevex.android.microsoft.wlm.R;

public class IxnevexCarousel <T> extends RelativeLayout {

	private ButtonLeftClickListener leftListener;
	private ButtonRightClickListener rightListener;
	/**
	 * Entries are added to this list and to information together, and replaced by the same index.
	 */
	private ArrayList<IxnevexCarouselResources> resources;
	private ArrayList<T> information;
	
	/**
	 * Index of the shown entry in both lists. It is -1 until the first entry is added, so the
	 * getCurrent methods need at least one entry.
	 */
	private int currentImage;
	
	private static int MOVE_LEFT = -1;
	private static int MOVE_RIGHT = 1;
	
	public IxnevexCarousel(Context context) {
		super(context);
		init();
	}

	public IxnevexCarousel(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public IxnevexCarousel(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	private void init(){
		this.leftListener = new ButtonLeftClickListener();
		this.rightListener = new ButtonRightClickListener();
		this.information = new ArrayList<T>();
		this.resources = new ArrayList<IxnevexCarouselResources>();
		this.currentImage = -1;
	}
	
	public void addResources(T information, IxnevexCarouselResources resource){
		// The lookup uses equals, so an equal object replaces the stored resource in place without
		// redrawing; updateInformation is the variant that also refreshes.
		int indice = this.information.indexOf(information);
		if (indice >= 0) {
			this.resources.set(indice, resource);
		} else {
			this.information.add(information);
			this.resources.add(resource);
			// The first entry moves currentImage from -1 to 0 through update, which also draws it;
			// the assignment after it sets the same index.
			if (this.resources.size() == 1) {
				this.update(MOVE_RIGHT);
				this.currentImage = 0;
			}
		}
	}
	
	public void updateInformation(T information, IxnevexCarouselResources resource){
		int indice = this.information.indexOf(information);
		if (-1 == indice) {
			this.addResources(information, resource);
		} else {
			this.resources.set(indice, resource);
			this.refresh();
		}
	}
	
	void update(int direction){
		// Wraps at both ends: with three entries, moving right from 2 gives 3, which is reset to
		// 0, and moving left from 0 gives -1, which is reset to 2.
		this.currentImage += direction;
		if (this.currentImage < 0) {
			this.currentImage = resources.size() - 1;
		} else if (this.currentImage >= resources.size()) {
			this.currentImage = 0;
		} 
		this.refresh();
	}
	
	private void refresh(){
		// Clearing the children first leaves exactly one inflated carousel view after each
		// refresh.
		this.removeAllViews();
		View carousel = LayoutInflater.from(this.getContext()).inflate(R.layout.carousel,null);
		((ImageView)carousel.findViewById(R.id.carousel_left_image)).setOnClickListener(this.leftListener);
		((ImageView)carousel.findViewById(R.id.carousel_right_image)).setOnClickListener(this.rightListener);
		
		String path = this.resources.get(this.currentImage).getPath();
		// A null path means the entry was built from a drawable id; otherwise the file at path
		// goes through Utilities.getGoodBitmap with 96 by 96.
		if (path == null) {
			((ImageView) carousel.findViewById(R.id.carousel_avatar_image)).setImageResource(this.resources.get(this.currentImage).getID());
		} else {
			((ImageView) carousel.findViewById(R.id.carousel_avatar_image)).setImageBitmap(Utilities.getGoodBitmap(path, 96, 96));
		}
		
		this.addView(carousel);
	}
	
	private class ButtonLeftClickListener implements OnClickListener {
		public void onClick(View v) {
			update(MOVE_LEFT);
		}
	}
	
	private class ButtonRightClickListener implements OnClickListener {
		public void onClick(View v) {
			update(MOVE_RIGHT);
		}
	}
	
	public T getCurrentInformation(){
		return this.information.get(this.currentImage);
	}
	
	public IxnevexCarouselResources getCurrentResources(){
		return this.resources.get(this.currentImage);
	}
	
	/**
	 * Returns false and leaves the view as it is when no equal entry is stored; otherwise it jumps
	 * to that entry and redraws.
	 */
	public boolean setCurrentInformation(T information){
		int indice = this.information.indexOf(information);
		boolean isValue = true;
		if (indice == -1) {
			isValue = false;
		} else {
			this.currentImage = indice;
			this.refresh();
		}
		return isValue;
	}
}
