/*
 * Callback contract for watching proxy activity while debugging: waiting for the proxy, session id
 * changes, received events, HTTP dequeues, TCP socket and message traffic, and queue flushing.
 */
package com.ixnevex.android.framework.proxy;

import com.ixnevex.android.transport.MIMMPCommand;

public interface DebugProxyListener {

	// Debugging listener interface
		public void waitForProxy() throws InterruptedException;
		public void waitForProxy(int timeToWait) throws InterruptedException;
		public void onCoreSessionIdChange(String sid);
		public void onReceiveEvent(MIMMPCommand event);
		/**
		 * Each isSuccess flag reports whether the step the callback describes succeeded.
		 */
		public void onHTTPDequeueCommand(MIMMPCommand command, boolean isSuccess);
		public void onTCPReadMessage(String command, boolean isSuccess);
		public void onTCPCreateSocket(boolean isSuccess);
		public void onTCPCloseSocket(boolean isSuccess);

		public void flushQueues();

		public void onHTTPDequeueEvent(MIMMPCommand event, boolean isSuccess);
		public void onTCPSendMessage(String message, boolean isSuccess);
	}
