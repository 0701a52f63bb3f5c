package com.ixnevex.android.cores.im.core;

import android.view.View;
import android.widget.ImageView;

import com.ixnevex.android.framework.ui.ixnevexGridView.IxnevexGridViewRenderer;
import com.ixnevex.android.framework.utilities.text.SmileyManager.Smiley;

import ixnevex.android.microsoft.wlm.R;

/**
 * This object is a renderer to update the smileys element grid with the correct icon
 * and using the correct layout for the grid view element.
 */
public final class CoreIMGridViewSmileyRenderer implements IxnevexGridViewRenderer<Smiley> {

	@Override
	public final int obtainElementView() {
		// Each grid cell is inflated from this layout, which must contain the view with id
		// im_smiley_image.
		return R.layout.im_smiley_element;
	}

	@Override
	public final void updateElementView(final View view, final Smiley element) {
		final ImageView smileyImage = ((ImageView)view.findViewById(R.id.im_smiley_image));
		// The smiley supplies its own drawable resource id.
		smileyImage.setImageResource(element.getResource());
	}
}
