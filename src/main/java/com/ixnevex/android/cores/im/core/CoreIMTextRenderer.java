/*
 * A list renderer for text items: every item uses one layout and one view type, and each update
 * finds the row's text view and puts the item's text into it, with no empty-view layout.
 */
package com.ixnevex.android.cores.im.core;

import android.view.View;
import android.widget.TextView;

import com.ixnevex.android.framework.ui.ixnevexList.IxnevexListRenderer;

import ixnevex.android.microsoft.wlm.R;

/**
 * Renders a text element in a single TextView.
 */
public final class CoreIMTextRenderer implements IxnevexListRenderer<CharSequence> {

    @Override
    public final int getEmptyView() {
        // Returns -1 rather than a layout resource, matching the updateEmptyView below that does
        // nothing.
        return -1;
    }

    @Override
    public final int getLayoutFor(CharSequence item) {
        return R.layout.im_text_element;
    }

    @Override
    public final int getViewTypeCount() {
        return 1;
    }

    @Override
    public final void updateEmptyView(View view) {
    }

    /**
     * Updates the view of each element.
     */
    @Override
    public final void updateView(View view, CharSequence text) {
        final TextView tv = (TextView) view.findViewById(R.id.im_element_text);
        tv.setText(text);
    }
}
