/*
 * Default renderer for IxnevexList: every element gets one layout, whose root is cast to TextView
 * and given the element's toString(), and no empty view is shown.
 */
package com.ixnevex.android.framework.ui.ixnevexList;

import android.view.View;
import android.widget.TextView;

import ixnevex.android.microsoft.wlm.R;

public class DefaultIxnevexListRenderer<T> implements IxnevexListRenderer<T> {

	public int getLayoutFor(final T element) {
		return R.layout.framework_default_list_renderer;
	}

	public void updateView(final View view, final T element) {
		((TextView) view).setText(element.toString());
	}

	public int getViewTypeCount() {
		return 1;
	}

	public int getEmptyView() {
		// This is -1, so it fails IxnevexList's greater-than-zero checks and an empty model shows
		// zero rows instead of a placeholder row.
		return IxnevexListRenderer.NO_EMPTY_VIEW;
	}

	public void updateEmptyView(final View view) {
	}
}
