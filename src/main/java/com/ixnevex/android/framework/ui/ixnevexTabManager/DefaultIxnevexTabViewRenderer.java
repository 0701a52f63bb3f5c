package com.ixnevex.android.framework.ui.ixnevexTabManager;

import android.view.View;
import android.widget.RelativeLayout;

import ixnevex.android.microsoft.wlm.R;

/**
 * Shows the text resources for tabs 0 to 4 and no image or background, so IxnevexTabManager calls
 * updateTabImageView for every tab. Here that call does nothing.
 */
public class DefaultIxnevexTabViewRenderer implements IxnevexTabViewRenderer
{
	/**
	 * 
	 * Return the image resource ID corresponding to the index.
	 * @param tabIndex : index of the tab
	 * @return "No image"
	 * @see com.ixnevex.android.framework.ui.ixnevexTabManager.IxnevexTabViewRenderer#getImage(int)
	 */
	public int getImage(int tabIndex)
	{
		return NO_TEXT_NO_IMAGE;
	}
	/**
	 * 
	 * Return the layout resource ID corresponding to the index.
	 * @param tabIndex : index of the tab
	 * @return the default page layout for every tab
	 * @see com.ixnevex.android.framework.ui.ixnevexTabManager.IxnevexTabViewRenderer#getViewLayout(int)
	 */
	public int getViewLayout(int tabIndex)
	{
		// Each tab index still gets its own inflated copy of this layout, because IxnevexTabManager
		// caches the views per index.
		return R.layout.ixnevex_tab_manager_default_page;
	}
	/**
	 * 
	 * Return the text resource ID corresponding to the index.
	 * @param tabIndex : index of the tab
	 * @return R.string.ixnevexTabManagerTab0 .. R.string.ixnevexTabManagerTab4, "No text"
	 * @see com.ixnevex.android.framework.ui.ixnevexTabManager.IxnevexTabViewRenderer#getText(int)
	 */
	public int getText(int tabIndex)
	{
		switch (tabIndex)
		{
			case 0 : return R.string.ixnevexTabManagerTab0;
			case 1 : return R.string.ixnevexTabManagerTab1;
			case 2 : return R.string.ixnevexTabManagerTab2;
			case 3 : return R.string.ixnevexTabManagerTab3;
			case 4 : return R.string.ixnevexTabManagerTab4;
		}
		// Any index outside 0..4 gets the sentinel, so that tab's text view stays GONE.
		return NO_TEXT_NO_IMAGE;
	}
	public void initializeView(View view, int tabIndex)
	{
		//nil	
	}
	public void updateViewView(View view, int tabIndex)
	{
		//nil
	}
	public int getBackGround(int tabIndex)
	{
		return NO_TEXT_NO_IMAGE;
	}
	public void tab4isClicked()
	{
	}
	public void updateTabImageView(int tabIndex, RelativeLayout view)
	{
	}
}
