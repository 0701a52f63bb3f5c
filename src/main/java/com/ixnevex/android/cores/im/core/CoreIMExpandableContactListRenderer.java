/*
 * Adapts the expandable contact list to the owning activity: group and contact rows take their
 * layouts from the activity and are filled by its update callbacks, and the renderer only forwards
 * each call.
 */
package com.ixnevex.android.cores.im.core;

import android.view.View;

import com.ixnevex.android.framework.ui.ixnevexExpandableList.IxnevexExpandableListRenderer;

public final class CoreIMExpandableContactListRenderer<C extends CoreIMContact,G extends CoreIMGroup<C>> implements IxnevexExpandableListRenderer<G, C>{
	private CoreIMActivity<C, G, ? extends CoreIMService<C, G>> imActivity;
	
	public CoreIMExpandableContactListRenderer(CoreIMActivity<C, G, ? extends CoreIMService<C, G>> p_imActivity) {
		imActivity = p_imActivity;
	}
	
	@Override
	public final int getEmptyView() {
		// A fixed -1 is returned here instead of asking the activity, unlike the conversation list
		// renderer.
		return -1;
	}

	@Override
	public final int obtainElementView() {
		return imActivity.contactExpandableListRendererObtainElementView();
	}

	@Override
	public final int obtainGroupView() {
		return imActivity.contactExpandableListRendererObtainGroupView();
	}

	@Override
	public final void updateElementView(View elementview, C element) {
		imActivity.contactExpandableListRendererUpdateElementView(elementview, element);
	}

	@Override
	public final void updateGroupView(View groupView, G group) {
		imActivity.contactExpandableListRendererUpdateGroupView(groupView, group);
	}
}
