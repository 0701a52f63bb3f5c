/*
 * Renders each status choice in a list as one row from a single layout, showing the status image
 * and text. No empty-state view is provided.
 */
package com.ixnevex.android.services.im.wlm;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnevex.android.cores.im.core.CoreIMStatus;
import com.ixnevex.android.framework.ui.ixnevexList.IxnevexListRenderer;

import ixnevex.android.microsoft.wlm.R;

/**
 *	WLMStatusRenderer.
 *
 */
public final class WLMStatusRenderer implements IxnevexListRenderer<CoreIMStatus>
{
	@Override
	public final int getLayoutFor(CoreIMStatus element)
	{
		return R.layout.wlm_status;
	}

	@Override
	public final int getEmptyView()
	{
		return -1;
	}

	@Override
	public final int getViewTypeCount()
	{
		// One view type is enough because getLayoutFor returns the same layout for every element.
		return 1;
	}

	@Override
	public final void updateEmptyView(View view)
	{
		// nothing to do
	}

	/**
	 * Fills the row's image and text views from the status element.
	 */
	@Override
	public final void updateView(View view, CoreIMStatus element)
	{
		((ImageView) view.findViewById(R.id.wlm_status_image)).setImageResource(element.getStatusImage());
		((TextView) view.findViewById(R.id.wlm_status_text)).setText(element.getStatusText());
	}

}
