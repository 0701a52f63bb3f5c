/*
 * Binds each conversation to the shared conversation row layout and hands the service-specific
 * part of the row to the owning activity. The activity also supplies the empty view, the view-type
 * count and the inner layout. Each row view inflates its service area once and keeps it as a view
 * tag, so recycled rows are refilled instead of inflated again.
 */
package com.ixnevex.android.cores.im.core;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixnevex.android.framework.ui.ixnevexList.IxnevexListRenderer;

import ixnevex.android.microsoft.wlm.R;

public final class CoreIMConversationListRenderer implements IxnevexListRenderer<CoreIMConversation<CoreIMMessage>> {
	private CoreIMActivity<? extends CoreIMContact, ? extends CoreIMGroup<? extends CoreIMContact>, ? extends CoreIMService<? extends CoreIMContact, ? extends CoreIMGroup<? extends CoreIMContact>>> imActivity;
	
	public CoreIMConversationListRenderer(CoreIMActivity<? extends CoreIMContact, ? extends CoreIMGroup<? extends CoreIMContact>, ? extends CoreIMService<? extends CoreIMContact, ? extends CoreIMGroup<? extends CoreIMContact>>> p_imActivity) {
		imActivity = p_imActivity;
	}
	
	@Override
	public final int getEmptyView() {
		return imActivity.conversationListRendererGetEmptyView();
	}

	@Override
	public final int getLayoutFor(CoreIMConversation<CoreIMMessage> element) {
		return R.layout.im_conversation;
	}

	@Override
	public final int getViewTypeCount() {
		return imActivity.conversationListRendererGetViewTypeCount();
	}

	@Override
	public final void updateEmptyView(View contactListHeaderView) {
		imActivity.conversationListRendererUpdateEmptyView(contactListHeaderView);
	}

	@Override
	public final void updateView(View conversationView, CoreIMConversation<CoreIMMessage> conversation) {
		// A null tag marks a row view that has not been bound before; later bindings of the same
		// view reuse the stored service view.
		View viewService = (View)conversationView.getTag(R.id.CORE_IM_CONVERSATION_RENDERER_GET_VIEW);
		ImageView image = ((ImageView)conversationView.findViewById( R.id.im_conversation_close_image) );
		
		if (viewService == null) {
			// The listener is attached only on first binding, since the image view stays with the
			// recycled row; the conversation it acts on travels in the tag set below.
			image.setOnClickListener(imActivity.getActivityMainListener());
			// With attachToRoot true, LayoutInflater returns the container view group rather than
			// the inflated child, so viewService is the service container.
			viewService = imActivity.getLayoutInflater().inflate( imActivity.conversationListRendererGetLayoutFor(conversation), (ViewGroup)conversationView.findViewById(R.id.im_layout_conversation_service), true);
		}
		
		// Reset on every binding because a recycled row can show a different conversation than it
		// did last time.
		image.setTag(R.id.CORE_IM_CONVERSATION_IMAGE_CLOSE_GET_CONV_ID, conversation.getConversationID());
		
		imActivity.conversationListRendererUpdateView(viewService, conversation);

        // Stored after the update so the next binding of this row view skips inflation.
        conversationView.setTag(R.id.CORE_IM_CONVERSATION_RENDERER_GET_VIEW, viewService);
	}
}
