/*
 * A delayed action that, whatever operation id and data it receives, removes the waiting dialog
 * from the activity the service manager reports as current.
 */
package com.ixnevex.android.framework.core;

import com.ixnevex.android.framework.proxy.Proxy;
import com.ixnevex.android.framework.utilities.thread.DelayedAction;

public class DelayedActionWaitingDialog implements DelayedAction {
	@Override
	public void doAction(final int operationId, final Object... data) {
		Proxy.PROXY.serviceManager.getCurrentActivity().removeDialog(IxnevexActivity.DIALOG_WAITING);
	}
}
