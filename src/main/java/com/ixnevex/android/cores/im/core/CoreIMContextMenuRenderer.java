/*
 * Connects the generic list renderer interface to the IM activity. Each renderer call for a
 * context menu list is forwarded unchanged to the matching contextMenuListRenderer method of the
 * activity, which supplies the layouts and binds the views.
 */
package com.ixnevex.android.cores.im.core;

import android.view.View;

import com.ixnevex.android.framework.ui.ixnevexList.IxnevexListRenderer;

public class CoreIMContextMenuRenderer implements IxnevexListRenderer<CoreIMContextMenu> {
	
	/**
	 * Wildcards let an activity with any concrete contact, group and service types be used.
	 */
	private CoreIMActivity<? extends CoreIMContact,? extends CoreIMGroup<? extends CoreIMContact>,? extends CoreIMService<? extends CoreIMContact,? extends CoreIMGroup<? extends CoreIMContact>>> imActivity;

	public CoreIMContextMenuRenderer(CoreIMActivity<? extends CoreIMContact,? extends CoreIMGroup<? extends CoreIMContact>,? extends CoreIMService<? extends CoreIMContact,? extends CoreIMGroup<? extends CoreIMContact>>> activity) {
		imActivity = activity;
	}
	
	public final int getEmptyView() {
		return imActivity.contextMenuListRendererGetEmptyView();
	}
	
	public final int getLayoutFor(CoreIMContextMenu element) {
		return imActivity.contextMenuListRendererGetLayoutFor(element);
	}
	
	public final int getViewTypeCount() {
		return imActivity.contextMenuListRendererGetViewTypeCount();
	}
	
	public final void updateEmptyView(View convertView) {
		imActivity.contextMenuListRendererUpdateEmptyView(convertView);
	}
	
	public final void updateView(View convertView, CoreIMContextMenu element) {
		imActivity.contextMenuListRendererUpdateView(convertView, element);
	}
}
