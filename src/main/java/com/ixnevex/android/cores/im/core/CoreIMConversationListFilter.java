/*
 * Hides any conversation from the list unless it reports itself as displayed.
 */
package com.ixnevex.android.cores.im.core;

import com.ixnevex.android.framework.ui.ixnevexList.FilterIxnevex;

public final class CoreIMConversationListFilter implements FilterIxnevex<CoreIMConversation<CoreIMMessage>> {
	@Override
	public final boolean isVisible(CoreIMConversation<CoreIMMessage> conversation) {
		return conversation.isDisplayed();
	}
}
