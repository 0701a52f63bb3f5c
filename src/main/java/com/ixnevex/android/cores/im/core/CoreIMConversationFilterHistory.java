/*
 * Single shared filter that makes message lists show only messages whose isHistoryMessage is
 * false.
 */
package com.ixnevex.android.cores.im.core;

import com.ixnevex.android.framework.ui.ixnevexList.FilterIxnevex;

public final class CoreIMConversationFilterHistory<M extends CoreIMMessage> implements FilterIxnevex<M> {

	public static final CoreIMConversationFilterHistory	FILTER_HISTORY	= new CoreIMConversationFilterHistory();

	private CoreIMConversationFilterHistory() {
	}

	@Override
	public final boolean isVisible(M element) {
		return !element.isHistoryMessage();
	}

}
