/*
 * Renders each WLMContact as a single row type using the wlm_contextmenu layout, filling that
 * layout's text view with the contact's display name. There is no empty-state layout: getEmptyView
 * returns -1 instead of a layout id, and updateEmptyView does nothing.
 */
package com.ixnevex.android.services.im.wlm;

import android.view.View;
import android.widget.TextView;

import com.ixnevex.android.framework.ui.ixnevexList.IxnevexListRenderer;

import ixnevex.android.microsoft.wlm.R;

/**
 * Handles rendering of contacts
 */
public final class WLMContactInMultiConversationRenderer implements IxnevexListRenderer<WLMContact>
{
	/**
	 * @see IxnevexListRenderer#getViewTypeCount()
	 */
	public final int getViewTypeCount()
	{
		// One view type suffices because getLayoutFor returns the same layout for every contact.
		return 1 ;
	}

	/**
	 * @see IxnevexListRenderer#getEmptyView()
	 */
	public final int getEmptyView()
	{
		return -1 ;
	}

	/**
	 * @see IxnevexListRenderer#updateEmptyView(View)
	 */
	public final void updateEmptyView(View view)
	{
	}

	/**
	 * @see IxnevexListRenderer#getLayoutFor(com.ixnevex.android.framework.proxy.Displayable)
	 */
	public final int getLayoutFor(WLMContact element)
	{
		return R.layout.wlm_contextmenu ;
	}

	/**
	 * @see com.ixnevex.android.framework.ui.ixnevexList.IxnevexListRenderer#updateView(View, com.ixnevex.android.framework.proxy.Displayable)
	 */
	public final void updateView(View view, WLMContact element)
	{
		TextView textView = (TextView) view.findViewById(R.id.wlm_contextmenu_text) ;
		// A view not inflated from wlm_contextmenu has no such text view, so the lookup gives null
		// and this call throws.
		textView.setText(element.getNameToDisplay()) ;
	}
}
