package com.ixnevex.android.framework.ui.ixnevexTabManager;

import android.view.View;
import android.widget.RelativeLayout;

/**
 * The {@link IxnevexTabViewRenderer} is used to set a particular view on the {@link IxnevexTabManager} Object
 *
 */
public interface IxnevexTabViewRenderer
{
	/**
	 * Sentinel for "none" in getImage, getText and getBackGround. Generated resource IDs are
	 * positive, so -1 never matches a real resource.
	 */
	static final int NO_TEXT_NO_IMAGE = -1;
	/**
	 * Return the view resource ID corresponding to the {@code View} to load on the tab
	 * @param tabIndex : index of the tab
	 * @return int which correspond to the resource ID for the view
	 */
	int getViewLayout(int tabIndex);
	/**
	 * Return the view resource ID corresponding to the {@code Image} to load on the tab
	 * @param tabIndex : index of the tab
	 * @return  : int which correspond to the resource ID to he View << NO_TEXT_NO_IMAGE>>
	 */
	int getImage(int tabIndex);
	/**
	 * Return the string resource ID of the text of the tab.
	 * <b> by default this view is set to be GONE, to make it appear, return id of a string</b>
	 * @param tabIndex : index of the tab
	 * @return  : int which correspond to the resource ID to he View or NO_TEXT_NO_IMAGE
	 */
	int getText(int tabIndex);
	/**
	 * Return the background resource ID of the tab.
	 * @param tabIndex : index of the tab
	 * @return int which correspond to the backGround ID to the tab or NO_TEXT_NO_IMAGE
	 */
	public int getBackGround(int tabIndex);
	/**
	 * called when the tab of index 4 is clicked, instead of switching to it
	 * default behavior is nil.
	 */
	public void tab4isClicked();
	/**
	 * called after the loading of a view corresponding to index.
	 * default behavior is nil.
	 */
	void initializeView(View view, int tabIndex);
	/**
	 *defined to update some view component for the current view
	 * default behavior is nil 
	 */
	void updateViewView(View view, int tabIndex);
	/**
	 * called to update the images of a tab if it is not set through the IxnevexTabViewRenderer interface
	 */
	public void updateTabImageView(int tabIndex, RelativeLayout view);
}
