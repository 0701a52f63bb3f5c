/*
 * A delayed action tied to one source service: when run, it hands the request id and data, along
 * with that service, to the service manager's delayedRequest.
 */
package com.ixnevex.android.framework.core;

import com.ixnevex.android.framework.proxy.Proxy;
import com.ixnevex.android.framework.utilities.thread.DelayedAction;

public class DelayedRequest implements DelayedAction {
	private IxnevexService requestSource;

	public DelayedRequest(IxnevexService requestSource) {
		this.requestSource = requestSource;
	}

	@Override
	public void doAction(final int requestID, final Object... data) {
		Proxy.PROXY.serviceManager.delayedRequest(requestID, requestSource, data);
	}
}
