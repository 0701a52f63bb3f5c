/*
 * Holds one carousel image source, either a drawable id or a file path; the path stays null when
 * built from an id.
 */
package com.ixnevex.android.framework.ui.ixnevexCarousel;

public class IxnevexCarouselResources {	
	private int drawableId;
	private String path;
	
	public IxnevexCarouselResources(int drawableId){
		this.drawableId = drawableId;
	}
	
	public IxnevexCarouselResources(String path){
		this.path = path;
	}
	
	public String getPath() {
		return this.path;
	}
	
	public int getID(){
		return this.drawableId;
	}
}
