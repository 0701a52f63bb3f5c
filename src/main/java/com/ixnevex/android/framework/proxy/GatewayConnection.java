/*
 * Holds the state shared by gateway connections: the transport configuration, a status, the last
 * poll and inactivity timestamps, a scheduled task, and a command sequence counter that starts at
 * 1. Subclasses supply destroy and cancelTask. interruptTask calls cancelTask only while the
 * status is OPENING, OPENED or CREATING.
 */
package com.ixnevex.android.framework.proxy;

import android.util.Log;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class GatewayConnection {
	private static final transient String TAG = "GatewayConnection";

	public static final transient byte CLOSED   = 0x00;
	public static final transient byte OPENING  = 0x01;
	public static final transient byte OPENED   = 0x02;
	public static final transient byte FAILED   = 0x04;
	public static final transient byte CREATING = 0x08;
	
	transient CoreTransportConfiguration transportConfig = null;
	transient ScheduledFuture<?> scheduledTask = null;
	transient long lastPollTime = 0;
	transient long timeInactivity = 0;
	transient byte status = CLOSED;
	
	/**
	 * Sequence number incremented for each command sent
	 */
	final transient AtomicInteger sequenceCounter =
		new AtomicInteger(1);

	public final CoreTransportConfiguration getTransportConfiguration() {
		return this.transportConfig;
	}

	public final void setTransportConfiguration(CoreTransportConfiguration transportConfig) {
		this.transportConfig = transportConfig;
	}

	public final byte getStatus() {
		return this.status;
	}
	
	/**
	 * Stores wall-clock milliseconds, so elapsed time is measured against
	 * System.currentTimeMillis.
	 */
	public final void initLastPolling() {
		this.lastPollTime = System.currentTimeMillis();
	}

	public final void initTimeInactivity() {
		this.timeInactivity = System.currentTimeMillis();
	}
	
	public abstract void destroy();
	public abstract void cancelTask();
	
	public final void interruptTask() {
		switch (this.status) {
		case OPENING:
		case OPENED:
		case CREATING:
			try {
				this.cancelTask();
				
				// Interrupts the thread that called interruptTask, not the thread that runs the
				// scheduled task.
				Thread.currentThread().interrupt();
			} catch (Exception e) {
				Log.w(TAG, "Unable to interrupt the current thread", e);
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public final String toString() {
		// Falls back to fixed text while no configuration has been set.
		return (null == this.transportConfig) ?
			"Undefined transport configuration" :
				String.format("TransportId = [%s]",
						this.transportConfig.getTransportId());
	}
}
