package com.ixnevex.android.framework.proxy;

import android.util.Log;

import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Handler for catching {@link java.util.concurrent.RejectedExecutionException} tasks.
 * 
 *
 */
public final class RejectionHandler implements RejectedExecutionHandler {

	private static final transient String TAG = "RejectionHandler";

	/**
	 * Handles the {@link java.util.concurrent.RejectedExecutionException} exception by logging the
	 * error.
	 * 
	 * @param runnable
	 *            The rejected runnable task.
	 * @param executor
	 *            The corresponding executor.
	 */
	@Override
	public final void rejectedExecution(final Runnable runnable, final ThreadPoolExecutor executor) {
		Log.w(RejectionHandler.TAG,
				String.format("Cannot execute task mapped with %s.\nExecutor state: shutdown = %s, terminated = %s, terminating = %s", runnable, executor.isShutdown(),
						executor.isTerminated(), executor.isTerminating()));
	}
}
