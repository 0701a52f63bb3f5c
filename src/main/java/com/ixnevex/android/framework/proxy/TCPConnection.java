/*
 * Keeps a non-blocking TCP link to a gateway, driven by the status field: restartCIRChannel sets 8
 * and schedules this runnable, and each run call performs one step chosen from status. Step 8
 * connects with retries and sends a HELO or OLA greeting (status 1), and an OK reply moves it to
 * 2, where run reads replies, sends PING keep-alives and closes after inactivity. A WVCI reply
 * triggers an immediate poll. Failures set 4, which the next run turns into cancelTask, and
 * closing sends command 24 through Proxy and resets status to 0.
 */
package com.ixnevex.android.framework.proxy;

import android.os.Process;

import com.ixnevex.android.framework.core.ServiceManager;
import com.ixnevex.android.framework.utilities.Debug;
import com.ixnevex.android.framework.utilities.Utilities;
import com.ixnevex.android.transport.ConnectionInformation;
import com.ixnevex.android.transport.MIMMPCommand;
import com.ixnevex.android.transport.Parameter;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.util.concurrent.TimeUnit;

/**
 * TCP transport transmission handler.
 * 
 *
 */
public final class TCPConnection extends GatewayConnection implements Runnable {

	/** TAG for logging system */
	private static final String TAG = "TCPConnection";

	/** Default TCP connection timeout when connecting to gate. */
	private static final transient int CONNECTING_TIMEOUT = (int) TimeUnit.SECONDS.toMillis(10L);

	/**
	 * Channel instance.
	 */
	private transient SocketChannel channel = null;

	/**
	 * Current core user session id.
	 */
	private transient String coreId = null;

	/**
	 * Internal buffer used for writing data.
	 */
	private final transient ByteBuffer bufferWriter;

	/**
	 * Internal buffer used for reading data.
	 */
	private final transient ByteBuffer bufferReader;

	/** Constructor */
	public TCPConnection(final CoreTransportConfiguration transportConfiguration, final String sessionId) {
		super();
		// Both buffers hold 64 bytes, so one read or write moves at most that much.
		bufferWriter = ByteBuffer.allocateDirect(64);
		bufferReader = ByteBuffer.allocateDirect(64);
		coreId = sessionId;
		setTransportConfiguration(transportConfiguration);
		Debug.println(Debug.TYPE_VERBOSE, TAG, "Starting TCP!");
		// Connecting happens later in run through the scheduled task, not in the constructor.
		restartCIRChannel();
	}

	private final void createSocketChannel() {
		assert transportConfig != null : "TCP transport configuration must not be null";
		Debug.println(Debug.TYPE_VERBOSE, TAG, "createSocketChannel() --> entering!");
		boolean isCompleted = true;
		status = 0;
		int count = 0;
		// count is incremented only while isLaunch is true, so stopping the service ends the loop
		// without counting as a failed attempt. With a maximum of 3, attempts run at count 1 to 3,
		// and the fourth check leaves count at 4.
		while (ServiceManager.isLaunch && (count++ < transportConfig.getConnectionRetryMaxCount())) {
			try {
				final ConnectionDescription description = transportConfig.getServerAddress().getActual();
				channel = SocketChannel.open();
				// connect blocks for up to 10 seconds, and only then is the channel switched to
				// non-blocking for polled reads.
				channel.socket().connect(new InetSocketAddress(description.getHost(), description.getPort()), TCPConnection.CONNECTING_TIMEOUT);
				channel.configureBlocking(false);
				// Both timers restart with each new connection.
				lastPollTime = 0L;
				timeInactivity = 0L;

				if (channel.isConnected()) {
					sendHelo();
					break;
				}
			} catch (final Exception ce) {
				// After the last attempt there is no address switch or sleep, so the loop just
				// ends.
				if (count < transportConfig.getConnectionRetryMaxCount()) {
					// cyclic configuration address
					transportConfig.getServerAddress().next();
					Utilities.sleep(transportConfig.getConnectionRetryInterval());
				}
			}
		}
		// Maximum number of retry is attempted.
		if (count > transportConfig.getConnectionRetryMaxCount()) {
			// Reached only when every attempt failed, with count past the maximum as traced above.
			isCompleted = false;
			status = 4;
		}
		if (Proxy.PROXY.isDebugProxyListenerAvailable()) {
			Proxy.PROXY.debugListener.onTCPCreateSocket(isCompleted);
		}
		Debug.println(Debug.TYPE_VERBOSE, TAG, "createSocketChannel() : ", status);
	}

	private final void sendHelo() {
		assert coreId != null && coreId.length() != 0 : "Core Session Id must not be null or empty";
		Debug.println(Debug.TYPE_VERBOSE, TAG, "sendHelo");
		// Status 1 means the greeting was sent and an OK is awaited; readMessage moves it to 2.
		status = 1;
		// bearer type 3 uses the encoded OLA handshake instead of HELO
		if (3 != transportConfig.getBearerType()) {
			sendMessage(String.format("HELO %s\r\n", coreId));
		} else {
			// OLA handshake uses protocol version 2
			final byte protocol = 2;
			try {
				final String desKey = ConnectionConfiguration.getProperty("config_encrypt_key");
				// An encoding failure abandons the greeting: the channel closes, status becomes 4
				// and no task is scheduled here.
				final String desCodeEncoded = ClientAuthentication.encodeDes(protocol, coreId);
				sendMessage(String.format("OLA %d %s %s\r\n", protocol, desKey, desCodeEncoded));
			} catch (final Exception e) {
				closeChannel();
				status = 4;
				Debug.println(Debug.TYPE_ERROR, TAG, "Core session Id encoding failed", e);
				return;
			}
		}
		// if there is no current scheduled task, it starts another.
		if ((null == scheduledTask) || scheduledTask.isCancelled()) {
			// Scheduled even if sendMessage just failed, so the next run sees status 4 and
			// cancels.
			scheduledTask = Proxy.PROXY.scheduleTask(this);
		}
	}

	private final void sendPing() {
		Debug.println(Debug.TYPE_VERBOSE, TAG, "sendPing");
		sendMessage("PING\r\n");
	}

	public final void sendMessage(final String msg) {
		assert msg != null : "Message must not be null";
		Debug.println(Debug.TYPE_VERBOSE, TAG, "sendMessage : ", msg);
		boolean isCompleted = true;
		try {
			((Buffer) bufferWriter).clear();
			// format for the UTF-8 (output stream)
			bufferWriter.put(msg.getBytes("UTF-8"));
			((Buffer) bufferWriter).flip();
			channel.write(bufferWriter);

			initLastPolling();

		} catch (final IOException e) {
			// A write error closes the channel and sets status 4 so the next run cancels the task.
			closeChannel();
			isCompleted = false;
			status = 4;
			Debug.println(Debug.TYPE_ERROR, TAG, String.format("Cannot send message [%s]", msg), e);
		} finally {
			((Buffer) bufferWriter).clear();
		}

		if (Proxy.PROXY.isDebugProxyListenerAvailable()) {
			Proxy.PROXY.debugListener.onTCPSendMessage(msg, isCompleted);
		}
	}

	private final void readMessage() {
		try {
			((Buffer) bufferReader).clear();
			// A non-blocking read returns 0 when nothing is waiting and -1 when the stream ended;
			// -1 or a missing network cancels the task.
			final int size = channel.read(bufferReader);
			if (-1 != size && ConnectionInformation.haveValidNetwork()) {
				// Only reads longer than a bare line terminator are processed
				if (3 < size) {
					((Buffer) bufferReader).flip();
					// pos scans for CR LF while tcpPosition marks the start of the current line.
					// For OK\r\nWVCI\r\n (10 bytes) the lines are OK and then WVCI, ending with
					// pos at 10.
					int pos = 0;
					int tcpPosition = 0;
					final byte[] bytes = new byte[size];
					bufferReader.get(bytes, 0, size);
					while (pos < size) {
						String tcpString = null;
						// search sequence "\r\n"
						while (pos < size) {
							if ((13 == bytes[pos]) && (pos + 1 < size) && (10 == bytes[pos + 1])) {
								tcpString = new String(bytes, tcpPosition, pos - tcpPosition, "UTF-8");
								pos += 2;
								tcpPosition = pos;
								break;
							}
							pos++;
						}
						// no sequence was found
						if (null == tcpString) {
							// Bytes after the last CR LF are taken as one final line.
							tcpString = new String(bytes, tcpPosition, size - tcpPosition, "UTF-8");
							pos = tcpPosition = size;
						}
						Debug.println(Debug.TYPE_VERBOSE, TCPConnection.TAG, "Response = ", tcpString);
						// treatment of the received chain
						if (tcpString.regionMatches(true, 0, "OK", 0, 2)) {
							// Response used to manage the activity of the
							// bearer
							if (1 == status) {
								// OK completes the greeting only while status is 1, and later OK
								// replies change nothing.
								this.initTimeInactivity();
								this.status = 2;
							}
						} else if (tcpString.regionMatches(true, 0, "WVCI", 0, 4)) {
							this.initTimeInactivity();
							// WVCI resets the inactivity timer and asks Proxy to poll at once.
							Proxy.PROXY.pollNow(null);
						}
					}
				}
			} else {
				cancelTask();
			}
		} catch (final IOException e) {
			Debug.println(Debug.TYPE_ERROR, TAG, "Cannot read message", e);
		} finally {
			((Buffer) bufferReader).clear();
		}
	}

	@Override
	public final void cancelTask() {
		Debug.println(Debug.TYPE_VERBOSE, TAG, "cancelTask");
		// Only a live task is torn down, so calls after cancellation just clear the buffers.
		if ((null != scheduledTask) && !scheduledTask.isCancelled()) {
			Debug.println(Debug.TYPE_VERBOSE, TAG, "Cancel scheduled TCP task");
			scheduledTask.cancel(true);
			try {
				// Status 4 is left as it is; from 2, command 24 is sent first, and any other
				// status becomes 0.
				if (4 != status) {
					// clean close
					if (2 == status) {
						Proxy.PROXY.sendCommand(null, new MIMMPCommand(24, new Parameter[] {}));
					}
					status = 0;
				}
				if ((null != channel) && channel.isOpen()) {
					channel.close();
				}
			} catch (final IOException e) {
				Debug.println(Debug.TYPE_ERROR, TAG, "Cannot close the channel", e);
			}
		}
		((Buffer) bufferWriter).clear();
		((Buffer) bufferReader).clear();
	}

	@Override
	public final void destroy() {
		// closeChannel runs first and resets status to 0 when it closes, so cancelTask then sends
		// no second command 24. Clearing scheduledTask lets restartCIRChannel schedule a fresh
		// task.
		closeChannel();
		cancelTask();
		scheduledTask = null;
	}

	public final void closeChannel() {
		boolean isCompleted = true;
		Debug.println(Debug.TYPE_ERROR, TAG, "closeChannel() --> entering!");
		try {
			// Acts on a connected channel, or on status 4 even when the channel is gone, sending
			// command 24 before closing.
			if (((null != channel) && channel.isConnected()) || (4 == status)) {
				Proxy.PROXY.sendCommand(null, new MIMMPCommand(24, new Parameter[] {}));
				if ((null != channel) && channel.isOpen()) {
					channel.close();
				}
				status = 0;
			}
		} catch (final IOException e) {
			isCompleted = false;
			Debug.println(Debug.TYPE_ERROR, TCPConnection.TAG, "Cannot close the channel", e);
		}
		if (Proxy.PROXY.isDebugProxyListenerAvailable()) {
			Proxy.PROXY.debugListener.onTCPCloseSocket(isCompleted);
		}
	}

	public final void restartCIRChannel() {
		if (ServiceManager.isLaunch) {
			// Status 8 makes the next run call createSocketChannel; a task is scheduled only if
			// none is live.
			status = 8;
			if ((null == scheduledTask) || scheduledTask.isCancelled()) {
				scheduledTask = Proxy.PROXY.scheduleTask(this);
			}
		}
	}

	@Override
	public final void run() {
		Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
		try {
			if (!ServiceManager.isLaunch) {
				// EXIT of the service, if any, to interrupt
				interruptTask();

			} else if (8 == status) {
				createSocketChannel();
			} else if ((4 == status) || ((2 == status) && (null == Proxy.PROXY.currentGateCoreSessionId))) {
				// Status 4, or status 2 after Proxy lost its core session id, ends the task and
				// closes the channel.
				cancelTask();

			} else if (null != channel) {
				final long currentTime = System.currentTimeMillis();

				if (channel.isConnected()) {
					readMessage();
					// if status = RUNNING
					if (2 == status) {
						//Initiates keep-alive that allows not to break the
						// connection
						if ((0 < transportConfig.getPollingInterval()) && ((currentTime - lastPollTime) > transportConfig.getPollingInterval())) {
							// With a positive polling interval, a PING goes out once that interval
							// has elapsed since lastPollTime, e.g. an interval of 30000 ms with
							// 31000 ms elapsed.
							sendPing();
							lastPollTime = System.currentTimeMillis();
						}
						// Closes the channel if the timeout reception of
						// message is exceeded
						if ((0 != timeInactivity)
								&& ((currentTime - timeInactivity) > transportConfig.getPersistentBearerInactivityShutdown())) {
							// A zero timeInactivity skips this check, and createSocketChannel
							// resets it to 0.
							closeChannel();
						}
					}

				} else if (!channel.isConnectionPending() && ((currentTime - timeInactivity) > transportConfig.getPersistentBearerReconnectAfter())) {
					// A dropped connection is reopened once the reconnect delay since
					// timeInactivity has passed and no connect is pending.
					createSocketChannel();
				}
			}
		} catch (final Exception e) {
			// Any failure closes the channel and sets status 4, so the next run cancels the task.
			closeChannel();
			status = 4;
			Debug.println(Debug.TYPE_ERROR, TAG, "TCP processing failed", e);
		}
	}
}
