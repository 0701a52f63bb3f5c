/*
 * Sends queued MIMMP commands to the gateway over HTTP or HTTPS and turns the responses into
 * events for the framework or the services. Callers add commands through sendCommand, which keeps
 * the command queue sorted and has the proxy schedule this Runnable when a valid network is
 * present. Each run first checks network and polling state in activityManagement. It then sends
 * one request in dequeueCommand and drains received events for up to one second in dequeueEvent. A
 * text request may batch several queued commands up to the maximum PDU. Both queues are accessed
 * under this object's lock, cancelTask empties them, and network loss is tracked through
 * ServiceManager.timerSent, a delayed message and the showNoNetwork flag.
 */
package com.ixnevex.android.framework.proxy;

import android.os.Process;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.ixnevex.android.framework.core.ServiceManager;
import com.ixnevex.android.framework.filetransfer.FileTransferManager;
import com.ixnevex.android.framework.utilities.Debug;
import com.ixnevex.android.framework.utilities.thread.DelayedActionManager;
import com.ixnevex.android.transport.ConnectionInformation;
import com.ixnevex.android.transport.ConnectionMonitor;
import com.ixnevex.android.transport.CoreCommands;
import com.ixnevex.android.transport.CypherMode;
import com.ixnevex.android.transport.MIMMPCommand;
import com.ixnevex.android.transport.Parameter;
import com.ixnevex.android.transport.http.HttpConnector;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.TimeUnit;

import ixnevex.android.microsoft.wlm.R;

/**
 * Manage HTTP connections to gateway
 * 
 */
public final class HttpConnection extends GatewayConnection implements Runnable {
	private static final transient String TAG = "HttpConnection";

	/**
	 * Define the max processing time of MIMMP events in ms
	 */
	private static final transient long PROCESSING_TIMEOUT = TimeUnit.SECONDS.toMillis(1);

	/**
	 * Buffering timeout in ms
	 */
	private static final transient long BUFFERING_TIMEOUT = TimeUnit.SECONDS.toMillis(20);

	/** Buffering session time */
	private static long BufferingTime = 0;

	/**
	 * A network check flag
	 */
	public static transient boolean showNoNetwork = false;

	/**
	 * Events decoded from responses; dequeueCommand fills it and dequeueEvent drains it, both
	 * under this object's lock.
	 */
	private final transient Queue<MIMMPCommand> eventsQueue = new LinkedList<MIMMPCommand>();
	/**
	 * Pending outgoing commands, re-sorted by the commands' natural order after each add; every
	 * access holds this object's lock.
	 */
	private final transient Queue<MIMMPCommand> commandsQueue = new LinkedList<MIMMPCommand>();
	/**
	 * Request body reused for every request; dequeueCommand's finally block resets it, and
	 * cancelTask resets it when a live task is cancelled.
	 */
	private final transient ByteArrayOutputStream stream = new ByteArrayOutputStream();
    /**
     * Start of the current dequeueEvent pass; events are drained until PROCESSING_TIMEOUT has
     * passed since this time.
     */
    private transient long processingTime = 0;

    /**
     * Set when sendCommand finds no valid network; the next such call then shows the no-network
     * error and disconnects, as any login command does straight away.
     */
    private transient boolean oneTime = false;
    
	/**
	 * Main constructor
	 */
	public HttpConnection(CoreTransportConfiguration configuration) {
		super();
		// Starts from empty queues with status, processing time and poll time at zero.
		cancelTask();
		setTransportConfiguration(configuration);
	}

	@Override
	public final synchronized void cancelTask() {
		// Only a live task is cancelled, and the request buffer is reset with it because the
		// interrupted run may have left partial bytes in it.
		if (scheduledTask != null && (!scheduledTask.isCancelled())) {
			Debug.println(Debug.TYPE_INFO, TAG, "Cancel scheduled HTTP task");
			scheduledTask.cancel(true);
			stream.reset();
		}
		eventsQueue.clear();
		commandsQueue.clear();
		// dequeueCommand sets status to 1 or 2 again when it builds the next text request.
		status = 0;
		processingTime = 0;
		// A poll time of 0 makes the next polling check treat the interval as elapsed.
		lastPollTime = 0;
	}

	@Override
	public final void destroy() {
		// With oneTime cleared, the next no-network sendCommand only arms the flag, unless it
		// carries a login command.
		oneTime = false;
		cancelTask();
		scheduledTask = null;
		// Sequence numbers restart at 1 and advance by 2 for each numbered command.
		sequenceCounter.set(1);
	}

	/**
	 * Send new command to core through the proxy
	 * 
	 * @param cmd
	 */
	public final synchronized void sendCommand(MIMMPCommand cmd) {
		// skip commands while the service manager is not launched
		if (!ServiceManager.isLaunch) {
			// The command is dropped, not queued, so nothing sent before launch reaches the
			// gateway.
			Debug.println(Debug.TYPE_WARN, TAG, String.format("Service Manager not launch -> skip command = [%s]", cmd.serializeProtocolInText()));
			return;
		}

		// purge all in progress commands
		if (1 == cmd.getCommand()) {
			// Command 1 discards every pending command and unprocessed event before it is queued
			// itself.
			eventsQueue.clear();
			commandsQueue.clear();
		}

		commandsQueue.add(cmd);
 		if (commandsQueue.size() > 1) {
			// The raw cast works because the queue is a LinkedList; sorting relies on
			// MIMMPCommand's natural ordering.
			Collections.sort((List) commandsQueue);
		}

		// A live task on a running scheduler will pick up the new command, so nothing more is
		// scheduled.
		if (scheduledTask != null && !scheduledTask.isCancelled() && Proxy.PROXY.isProxySchedulerAlive()) {
			// task already scheduled
		} else if (ConnectionInformation.haveValidNetwork()) {
			// if feature cjm is available show error only change NET
			if (ConnectionConfiguration.getProperty("feature_cjm", false)) {
				// With feature_cjm on, a detected network change drops this command, reports the
				// change and stops the proxy instead of scheduling.
				if (ConnectionMonitor.isNetworkChange()) {
					commandsQueue.remove(cmd);
					Proxy.PROXY.serviceManager.showGatewayError(
					Proxy.PROXY.serviceManager.getString(R.string.network_connectivity_change),
					Proxy.PROXY.serviceManager.getString(R.string.ixnevexTransportMessageOk),
					0);
					Proxy.PROXY.stopProxy();
					return;
				}
			}else {
				// Without feature_cjm, roaming blocks sending: the error is shown, all services
				// are disconnected and cancelTask clears the queues, this command included.
				if (ConnectionInformation.isNetworkRoaming()) {
					Proxy.PROXY.serviceManager.showGatewayError(
							Proxy.PROXY.serviceManager.getString(R.string.mobile_is_on_roaming),
							Proxy.PROXY.serviceManager.getString(R.string.ixnevexTransportMessageExit),
							2147483646);
					Proxy.PROXY.serviceManager.disconnectAll(true);
					cancelTask();
					return;
				}
			}
			
			// The proxy's scheduler runs this object's run method, which sends what the queue
			// holds.
			scheduledTask = Proxy.PROXY.scheduleTask(this);
			
			oneTime = false;
			initLastPolling();
		} else {
			// Example: the first command with no network only sets oneTime; a second one, or any
			// login command, shows the no-network error, disconnects all and clears the queues.
			if (oneTime || cmd.isLoginCommand()) {
				Log.e("NoNetwork", "HttpConnection sendCommand");
				Proxy.PROXY.serviceManager.showGatewayError(
				Proxy.PROXY.serviceManager.getString(R.string.proxyErrorNoNetwork),
				Proxy.PROXY.serviceManager.getString(R.string.ixnevexTransportMessageOk), 0);
				Proxy.PROXY.serviceManager.disconnectAll(true);
				cancelTask();
			}
			oneTime = true;
		}
	}

	@Override
	public final void run() {
		// Lowers the scheduler thread's priority so the network work runs as background work.
		Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
		try {
			// Service not yet start
			if (!ServiceManager.isLaunch) {
				// Until the service manager is launched, the task is interrupted instead of doing
				// any work.
				interruptTask();
				return;
			}
			// Commands and events are handled only when activityManagement reports a usable
			// network; in the other case it has already drained events and purged the queue
			// itself.
			if (activityManagement()) {
				// Sending first lets events from this response be handled in the same run.
				dequeueCommand();
				dequeueEvent();
				// send available file
				if (FileTransferManager.getFileTransferManager() != null) {
					FileTransferManager.getFileTransferManager().transferFile();
				}
			}
		} catch (Exception e) {
			Debug.println(Debug.TYPE_WARN, TAG, "HTTP running failed");
			Debug.printException(e);
		}
	}

	/**
	 * Send command using new connection
	 */
	private final void dequeueCommand() {
		MIMMPCommand cmd;
		// Only the poll holds the lock, so the HTTP exchange below runs unlocked and sendCommand
		// can keep queueing meanwhile.
		synchronized (this) {
			cmd = commandsQueue.poll();
		}
		if (cmd != null) {
			// Poll commands (-1) get no sequence number; every other command takes the current
			// counter value, which then advances by 2.
			if (-1 != cmd.getCommand()) {
				cmd.setSequenceCounter(sequenceCounter.getAndAdd(2));
			}

			HttpConnector httpConnector = null;
			MIMMPCommand nextCmd = null;
			boolean handled = false;
			boolean isCoreOpenServiceSession = false;
			boolean isCoreOpenSessionAdd = false;
			try {
				boolean compress = false;

				if (cmd.isBinaryMode()) {
					Debug.println(Debug.TYPE_INFO, TAG, "SEND binary >>> ", cmd.serializeProtocolInText());

					// Binary frame: three fixed bytes, the core session id as a string parameter
					// when one exists, two 0xFF bytes, then the service session id.
					stream.write(3);
					stream.write(1);
					stream.write(1);
					if (!Proxy.PROXY.isCoreIdEmpty()) {
						Parameter.createStringParameter(Proxy.PROXY.currentGateCoreSessionId).serialize(stream);
					}
					stream.write(255);
					stream.write(255);
					// Big-endian 32-bit service session id; for example 258 is written as 00 00 01
					// 02.
					stream.write(((cmd.serviceSessionID >> 24) & 0xff));
					stream.write(((cmd.serviceSessionID >> 16) & 0xff));
					stream.write(((cmd.serviceSessionID >> 8) & 0xff));
					stream.write((cmd.serviceSessionID & 0xff));
					// A poll carries only the frame header, with no command body.
					if (cmd.getCommand() != -1) {
						stream.write(cmd.serializeProtocolInBinary());
					}
				} else {
					// Only text requests are sent compressed.
					compress = true;
					StringBuffer out = new StringBuffer();

					out
							.append("MIMMP301")
							.append('|')
							.append('1')
							.append('|');

					// Without a core session id, a core open session command goes first and status
					// becomes 1; otherwise status is 2 and the stored core session id is written.
					if (Proxy.PROXY.isCoreIdEmpty()) {
						Debug.println(Debug.TYPE_INFO, "Proxy", "Core id empty, open core session");
						isCoreOpenSessionAdd = true;
						status = 1;
						out.append('|').append('#');

						final MIMMPCommand coreOpenSession = Proxy.PROXY.getCoreOpenSession();
						Debug.println(Debug.TYPE_INFO, "CONNECTION", coreOpenSession);
						// The open session takes this command's sequence number and the command
						// takes the next one, so the open session is numbered first.
						coreOpenSession.setSequenceCounter(cmd.getSequenceCounter());
						cmd.setSequenceCounter(sequenceCounter.getAndAdd(2));
						out.append('|').append(coreOpenSession.serializeProtocolInText());

						// only command 9 is sent along with the core open session, the others are queued again
						switch (cmd.getCommand()) {
						case 9: {
							out.append('#');
							isCoreOpenServiceSession = true;
							break;
						}
						default:
							// The re-queued command is re-sorted by sendCommand, and the next
							// dequeue gives it a fresh sequence number.
							sendCommand(cmd);
						}
					} else {
						status = 2;
						out.append(Proxy.PROXY.currentGateCoreSessionId).append('|').append('#');
					}

					synchronized (this) {
					while (!isCoreOpenSessionAdd || isCoreOpenServiceSession) { // a re-queued command waits for the next request
						// On later passes nextCmd is the queue head: a poll there is removed and
						// skipped, and any other command is taken, preceded by a '#' separator.
						if (nextCmd != null) {
							if (-1 == nextCmd.getCommand()) {
								commandsQueue.poll();
								nextCmd = commandsQueue.peek();
								if (nextCmd == null || nextCmd.isBinaryMode()) {
									break;
								}
								// Skipping stops when the head after the removed poll would not
								// fit below the maximum PDU.
								if (out.length() + nextCmd.evaluateCmdLength() < Proxy.PROXY.getMaxPDU()) {
									continue;
								}
								break;
							}

							cmd = commandsQueue.poll();
							if (cmd == null) {
								break;
							} else if (-1 != cmd.getCommand()) {
								cmd.setSequenceCounter(sequenceCounter.getAndAdd(2));
							}
							out.append('#');
						}
						// nextCmd is only peeked here; it is removed on the next pass once the
						// size check admits it.
						nextCmd = commandsQueue.peek();

						// A poll removes the '#' written for it, so it adds nothing to the text.
						if (-1 == cmd.getCommand()) {
							out.deleteCharAt(out.length() - 1);
						} else {
							// The service session id is written only when it is positive and the
							// command's priority is not 0.
							if (cmd.serviceSessionID > 0 && CoreCommands.getPriority(cmd.getCommand()) != 0) {
								out.append(cmd.serviceSessionID);
							}
							// Credentials are rewritten in the command before serialization, so
							// the encoded values are what is sent.
							encryptCredential(cmd);
							encryptRABCredential(cmd);
							if (!isCoreOpenSessionAdd || isCoreOpenServiceSession) {
								out.append('|').append(cmd.serializeProtocolInText());
							}
							reOpenCirChannel(cmd.getCommand());
						}

						// Batching stops at the end of the queue or at a binary command, which
						// needs its own request.
						if (nextCmd == null || nextCmd.isBinaryMode()) {
							break;
						}

						// Example: with a 100 character request, a next command of 30 and a
						// maximum PDU of 128, 130 is not below 128, so the request is closed.
						if (out.length() + nextCmd.evaluateCmdLength() < Proxy.PROXY.getMaxPDU()) {
							continue;
						}

						break;
					}
					}
					stream.write(out.toString().getBytes("UTF-8"));
					stream.flush();
					Debug.println(Debug.TYPE_INFO, TAG, "SEND text >>> ", out.toString());
				}

				// Get the server address to use

				ConnectionDescription connection;
				// cmd is now the last command put into the request, so its type picks the address
				// here and the mode byte below.
				if (cmd.isLoginCommand()) {
					connection = transportConfig.getConnectionLogin();
				} else {
					connection = transportConfig.getServerAddress().getActual();
				}

				stream.flush();
				byte[] data = stream.toByteArray();

				// HTTP body: a mode byte (1 binary, 0 text), the payload length as 4 big-endian
				// bytes, two zero bytes, then the payload; a 300 byte payload gives length bytes
				// 00 00 01 2C.
				ByteArrayOutputStream httpData = new ByteArrayOutputStream(data.length + 7);
				httpData.write(cmd.isBinaryMode() ? 1 : 0);
				httpData
						.write(((data.length >> 24) & 0xff));
				httpData
						.write(((data.length >> 16) & 0xff));
				httpData
						.write(((data.length >> 8) & 0xff));
				httpData
						.write((data.length & 0xff));
				httpData.write(0);
				httpData.write(0);
				httpData.write(data, 0, data.length);
				httpData.flush();

				boolean useHttps = false;
				// Scheme: HTTPS on Wi-Fi when config_wifi_https_mode (default true) is set; for
				// login commands HTTPS unless the bearer type is 0; for anything else, HTTPS only
				// for bearer type 2.
				if (ConnectionInformation.wifiAvailable() && ConnectionConfiguration.getProperty("config_wifi_https_mode", true)) {
					useHttps = true;
					httpConnector = new HttpConnector("https", connection.getHost(), connection.getPort(), connection.getPath(),
							transportConfig.getConnectionRetryInterval());
				} else if (cmd.isLoginCommand()) {
					if (transportConfig.getBearerType() == 0) {
						httpConnector = new HttpConnector("http", connection.getHost(), connection.getPort(), connection.getPath(),
								transportConfig.getConnectionRetryInterval());
					} else {
						useHttps = true;
						httpConnector = new HttpConnector("https", connection.getHost(), connection.getPort(), connection.getPath(),
								transportConfig.getConnectionRetryInterval());
					}
				} else if (transportConfig.getBearerType() == 2) {
					useHttps = true;
					httpConnector = new HttpConnector("https", connection.getHost(), connection.getPort(), connection.getPath(),
							transportConfig.getConnectionRetryInterval());
				} else {
					httpConnector = new HttpConnector("http", connection.getHost(), connection.getPort(), connection.getPath(),
							transportConfig.getConnectionRetryInterval());
				}
				
				// Key headers are added only over HTTPS with both encryption properties set; the
				// auth value encodes the device id before a core session exists and the core
				// session id after.
				if (useHttps && !TextUtils.isEmpty(ConnectionConfiguration.getProperty("config_encrypt_key"))
						 && !TextUtils.isEmpty(ConnectionConfiguration.getProperty("config_encrypt_value"))) {
					httpConnector.addHeader("X-Miyo-Key-Id", ConnectionConfiguration.getProperty("config_encrypt_key"));
					httpConnector.addHeader("X-Miyo-Algo-Id", String.valueOf(2));
					if (Proxy.PROXY.isCoreIdEmpty()) {
						httpConnector.addHeader("X-Miyo-Auth",ClientAuthentication.encodeDes(ClientAuthentication.TDES_CBC_PKCS5, AppParam.APP_PARAM.get("M_APP_DEVICE_ID")));
					} else {
						httpConnector.addHeader("X-Miyo-Auth", ClientAuthentication.encodeDes(ClientAuthentication.TDES_CBC_PKCS5, Proxy.PROXY.currentGateCoreSessionId));
					}
				}
				httpConnector.addHeader("Connection", "Close");
				// override default content-type
				httpConnector.addHeader("Content-Type", "application/octet-stream");

				// A null result is treated as no response; any non-null result, even an empty one,
				// counts as handled.
				data = httpConnector.readWrite(httpData.toByteArray(), false, transportConfig.getConnectionRetryMaxCount(), compress);

				if (data != null) {
					handled = true;
				} else {
					handled = false;
				}

				/*
				 * Response is valid, so parse its content
				 */
				if (handled) {
					if (data.length > 0) {
						// Move response into the events queue
						synchronized (this) {
							// Events go straight into the events queue under the lock and are
							// checked against the sent command before dequeueEvent can take them.
							DeserializationContext.deSerialize(eventsQueue, new ByteArrayInputStream(data));
							checkReopenSessionStatus(cmd);
						}
					}
					// A completed exchange counts as a poll and delays the next automatic one.
					lastPollTime = System.currentTimeMillis();
				} else {
					// While showNoNetwork is false a failed exchange still counts as handled, and
					// a 20 second delayed message is sent only if timerSent was not already set.
					if(!showNoNetwork){
						Log.i("NoNetwork", "Try to poll, wait for network to reconnect");
						handled = true;
						if(!ServiceManager.timerSent){
							ServiceManager.timerSent = true;
							DelayedActionManager.sendEmptyMessageDelayed(0, 20000);
						}
					}else {
						Debug.printMarker("Can't connect !");						
					}					
				}
			} catch (Exception e) {
				// An exception counts as handled, so the finally block does not disconnect; the
				// task is cancelled only when no core session id exists.
				handled = true;
				// if core id empty close the connection
				if (Proxy.PROXY.isCoreIdEmpty()) {
					cancelTask();
				}
				Debug.println(Debug.TYPE_WARN, TAG, "HTTP post command failed");
				Debug.printException(e);
			} finally {
				if(httpConnector != null){
					httpConnector.cleanAllDatas();
				}
				// The buffer is reset on every outcome, so the next request starts empty.
				stream.reset();
				// Reached only when no response came back while showNoNetwork was set: the queues
				// are cleared, services disconnected, and the HTTP error or a no-network toast is
				// shown.
				if(!handled){
					cancelTask();
					Proxy.PROXY.serviceManager.disconnectAll(true);
					Debug.printMarker("print error can't connect !");
					if(httpConnector != null && !TextUtils.isEmpty(httpConnector.getHTTPError())){						
						
						Proxy.PROXY.serviceManager.showToast(
								String.format(Proxy.PROXY.serviceManager.getString(R.string.STR_SERVICE_ERROR),
										httpConnector.getHTTPError()), Toast.LENGTH_LONG);
					}else{
						Proxy.PROXY.serviceManager.showToast(Proxy.PROXY.serviceManager.getString(R.string.proxyErrorNoNetwork), Toast.LENGTH_LONG);
					}
				}else{
					if(ServiceManager.timerSent){
						ServiceManager.timerSent=false;
						DelayedActionManager.removeMessages(0);
					}
					
				}
			}

			if (Proxy.PROXY.isDebugProxyListenerAvailable()) {
				Proxy.PROXY.debugListener.onHTTPDequeueCommand(cmd, handled);
			}

			// After a command 1, the core session id is dropped when obtainParameterValue(0, 0)
			// returns 0, and the close is recorded on the proxy either way.
			if (1 == cmd.getCommand()) {
				if (cmd.obtainParameterValue(0, 0) == 0) {
					Proxy.PROXY.currentGateCoreSessionId = null;
				}
				Proxy.PROXY.setCoreCloseCommandSent(true);
			}
		}
	}

	/**
	 * Check whether an event is handled by the framework instead of the service
	 * 
	 * @param commandId event command id
	 * @return true if the framework processes the event
	 */
	private final static boolean isProcessByFramework(int commandId) {
		// The listed ids stay with the framework even when the event has a service session id; any
		// other id with a positive service session id goes to the service manager.
		switch (commandId) {
		case 3:
		case 4:
		case 5:
		case 6:
		case 8:
		case 11:
		case 12:
		case 14:
		case 16:
		case 20:
		case 23:
		case 25:
		case 201:
		case 202:
		case 204:
		case 209:
		case 210:
		case 211:
		case 212:
		case 214:
		case 215:
			return true;
		default:
			return false;
		}
	}

	/**
	 * Manage core response according to events queue
	 */
	private final void dequeueEvent() {
	    // The one-second budget starts here; events still queued when it runs out wait for the
	    // next run.
	    processingTime = System.currentTimeMillis();
		MIMMPCommand event;
		boolean handled;
		while (ServiceManager.isLaunch && (System.currentTimeMillis() - processingTime < PROCESSING_TIMEOUT)
				&& (event = pollEvent()) != null) {
			try {
				Debug.println(Debug.TYPE_INFO, TAG, "RECEIVE <<< ", event.serializeProtocolInText());
				if (event.serviceSessionID > 0 && !isProcessByFramework(event.getCommand())) {
					Proxy.PROXY.serviceManager.notifyReiceveEvent(event);
				} else {
					// A login event while status is 1 moves status to 2, which lets
					// activityManagement cancel the task if the core session id is still empty.
					if (1 == status && event.isLoginCommand()) {
						status = 2;
					}
					switch (event.getCommand()) {
					case 16:
						// Event 16 sets the polling interval from its first parameter.
						super.transportConfig.setPollingInterval(event.getParameter(0).obtainIntegerValue());
						break;
					case 215:
						// Event 215 goes to the file transfer manager, and queued 206 commands for
						// the transfer id it returns are dropped.
						purgeFileUploadCommand(FileTransferManager.getFileTransferManager().fileUploadEvent(event));
						break;
					default:
						CoreCommunication.CORE.receiveEvent(event);
						break;
					}
				}
				handled = true;
			} catch (Exception e) {
				// A failing event is logged and skipped; the loop moves on to the next one.
				handled = false;
				Debug.println(Debug.TYPE_WARN, TAG, String.format("Cannot process event [%s]", event));
				Debug.printException(e);
			}
			
			if (Proxy.PROXY.isDebugProxyListenerAvailable()) {
				Proxy.PROXY.debugListener.onHTTPDequeueEvent(event, handled);
			}
		}
	}

	/**
	 * Dequeue event when network is lost, check lastpolling for polling or detect network change for change IP
	 * 
	 * @return true when network is OK return false when no network.
	 */
	private final boolean activityManagement() {
		// sending heartbeat
		if (ConnectionInformation.haveValidNetwork() &&!showNoNetwork) {
			// With feature_cjm on, a network change stops the proxy only when commands other than
			// polls and 24 remain queued.
			if (ConnectionConfiguration.getProperty("feature_cjm", false) && ConnectionMonitor.isNetworkChange()) {
				if (!purgeCommandQueue()) {
					Proxy.PROXY.serviceManager.showGatewayError(Proxy.PROXY.serviceManager.getString(R.string.network_connectivity_change),
					Proxy.PROXY.serviceManager.getString(R.string.ixnevexTransportMessageOk),
					0);
					Proxy.PROXY.stopProxy();
					return false;
				}
			} 
			// A valid network withdraws any pending delayed no-network message.
			if(ServiceManager.timerSent){
				ServiceManager.timerSent=false;
				DelayedActionManager.removeMessages(0);
				
			}
			// Status 2 without a core session id cancels the task and skips this run.
			if ((2 == status) && Proxy.PROXY.isCoreIdEmpty()) {
				Debug.printv("Cancel the task if necessary");
				cancelTask();
				return false;
			} else {
				// Example: with a 30000 ms polling interval and the last poll 31000 ms ago, a poll
				// command (-1) is queued and the clock restarts; an interval of 0 turns polling
				// off.
				if (ServiceManager.isLaunch && 0 < transportConfig.getPollingInterval()
						&& System.currentTimeMillis() - lastPollTime > transportConfig.getPollingInterval()) {
					sendCommand(new MIMMPCommand(-1, new Parameter[0]));
					lastPollTime = System.currentTimeMillis();
				}
				return true;
			}
		}
		else {
			// Without a network, events already received are still drained before the queue is
			// checked.
			dequeueEvent();

			// While real commands remain, the first run sends the 20 second delayed message; a
			// later run with showNoNetwork set shows the error once, clears the flag and drops the
			// queue.
			if (!purgeCommandQueue()) {
				if(!ServiceManager.timerSent){
					ServiceManager.timerSent = true;
					DelayedActionManager.sendEmptyMessageDelayed(0, 20000); 
				}else{
					if(showNoNetwork){		
						Log.i("NoNetwork","show no network");
						showNoNetwork = false;
						Proxy.PROXY.serviceManager.errorNetwork(false);
						Proxy.PROXY.serviceManager.showToast(Proxy.PROXY.serviceManager.getString(R.string.proxyErrorNoNetwork), Toast.LENGTH_LONG);
						synchronized (this) {
							commandsQueue.clear();
						}
					}
				}
			}
			return false;
		}
	}

	/**
	 * Reopen CIR channel for TCP gateway connection only
	 * 
	 * @param commandId
	 */
	private final void reOpenCirChannel(int commandId) {
		// Polls and commands 1, 17 and 24 leave the TCP channels alone; any other command, once a
		// core session exists, restarts CIR on the matching connections.
		switch (commandId) {
		case -1:
		case 1:
		case 17:
		case 24:
			break;
		default:
			if (!Proxy.PROXY.isCoreIdEmpty()) {
				for (final GatewayConnection tcp : CoreCommunication.CORE.coreConnections.values()) {
					// A TCP connection qualifies when its status is 4 or 0, its transport id
					// matches this configuration's TCP CIR identifier, its bearer type is 1 or 3
					// and its protocol type is 3 or 5.
					if (4 != tcp.getStatus()
							&& 0 != tcp.getStatus()) {
						continue;
					}
					final CoreTransportConfiguration tcpConfig = tcp.getTransportConfiguration();
					if (!transportConfig.getTcpCirTransportIdentifier().equals(tcpConfig.getTransportId())) {
						continue;
					}
					if (1 != tcpConfig.getBearerType()
							&& 3 != tcpConfig.getBearerType()) {
						continue;
					}
					if (3 != tcpConfig.getProtocolType()
							&& 5 != tcpConfig.getProtocolType()) {
						continue;
					}
					((TCPConnection) tcp).restartCIRChannel();
				}
			}
			break;
		}
	}

	/**
	 * Encrypt core login and password when M_USER_KEY is available
	 * 
	 * @param cmd
	 */
	private final void encryptCredential(MIMMPCommand cmd) {

		// Only command 9 is rewritten, with distant app parameters, a non-empty M_USER_KEY,
		// parameter 2 reading 0 and a non-empty login.
		if (9 == cmd.getCommand() && AppParam.APP_PARAM.isDistantAppParam()
				&& !TextUtils.isEmpty(AppParam.APP_PARAM.get("M_USER_KEY"))) {

			if (cmd.getParameter(2).obtainIntegerValue() == 0) {

				String login = cmd.getParameter(3).obtainStringValue();

				if (!TextUtils.isEmpty(login)) {

					String cypher = cmd.getParameter(2).obtainStringValue();
					String password = cmd.getParameter(4).obtainStringValue();

					try {
						// Parameter 2 becomes 4, the login and password are replaced by their TDES
						// encoding, and two marker parameters follow them.
						cmd.updateParameter(2, Parameter
								.createIntegerParameter(4));
						cmd.updateParameter(3, Parameter.createStringParameter(ClientAuthentication.encodeCredential(
								ClientAuthentication.TDES_CBC_PKCS5, login)));
						cmd.updateParameter(4, Parameter.createStringParameter(ClientAuthentication
								.encodeCredential(ClientAuthentication.TDES_CBC_PKCS5, password)));

						// identify parameter as a dedicated key information
						cmd.appendParameter(Parameter.createStringParameter("KEY_INDEX"));
						cmd.appendParameter(Parameter.createStringParameter("USER_KEY"));

					} catch (Exception e) {
						// restore the original values when encryption fails
						cmd.updateParameter(2, Parameter.createStringParameter(cypher));
						cmd.updateParameter(3, Parameter.createStringParameter(login));
						cmd.updateParameter(4, Parameter.createStringParameter(password));
					}
				}
			}
		}
	}

	/**
	 * Append RAB login and password, encoded according to the authentication type, when the RAB is enabled
	 * 
	 * @param cmd
	 */
	private final void encryptRABCredential(MIMMPCommand cmd) {

		// Applies to the same command 9 when M_RAB_ENABLED is not 0; both RAB values must be
		// non-empty or nothing is appended.
		if (9 == cmd.getCommand() && AppParam.APP_PARAM.isDistantAppParam()
				&& (AppParam.APP_PARAM.get("M_RAB_ENABLED", 0) != 0)) {

			String loginRAB = Proxy.PROXY.serviceManager.loginRAB;
			String passwordRAB = Proxy.PROXY.serviceManager.passwordRAB;
			
			try {
				if( !TextUtils.isEmpty( loginRAB )  && !TextUtils.isEmpty( passwordRAB ) ){
					// encryptCredential runs first, so parameter 2 may already read 4 here; other
					// modes than the three listed append the values unchanged.
					switch (cmd.getParameter(2).obtainIntegerValue()) {
					case CypherMode.RAW_LOGIN_MD5_PASSWORD:
						passwordRAB = ClientAuthentication.encodeMD5(passwordRAB);
						break;

					case CypherMode.T_DES_EDE_CBC_PKCS5:
						loginRAB = ClientAuthentication.encodeCredential(ClientAuthentication.TDES_CBC_PKCS5, loginRAB);
						passwordRAB = ClientAuthentication.encodeCredential(ClientAuthentication.TDES_CBC_PKCS5, passwordRAB);

						break;

					case CypherMode.RAW_LOGIN_3DES_2KEY_CBC_PASSWORD:
						passwordRAB = ClientAuthentication.encodeCredential(ClientAuthentication.TDES_CBC_PKCS5, passwordRAB);

						break;

					default:
						break;
					}

					// identify parameters as a dedicated RAB information
					cmd.appendParameter(Parameter.createStringParameter("RAB_LOGIN"));
					cmd.appendParameter(Parameter.createStringParameter(loginRAB));
					cmd.appendParameter(Parameter.createStringParameter("RAB_PASSWORD"));
					cmd.appendParameter(Parameter.createStringParameter(passwordRAB));
				}
			} catch (Exception e) {
				Debug.println(Debug.TYPE_INFO, TAG, "Cannot encode RAB credential");
				Debug.printException(e);
			}
		}
	}
	
	/**
	 * Holds the lock for one poll only, so each event is processed without the lock.
	 */
	private final synchronized MIMMPCommand pollEvent() {
		return eventsQueue.poll();
	}

	/**
	 * Update the app parameters and reset the service sessions when the response
	 * to a command 2 holds an event 13 with a non zero first parameter
	 * 
	 * @param command
	 */
	private final void checkReopenSessionStatus(MIMMPCommand command) {
		
		// Called under the lock right after deserializing; it scans every queued event, older ones
		// included, and stops at the first 13 whose first parameter is not 0.
		if(2 == command.getCommand()){
			for(final MIMMPCommand cmd: eventsQueue){
				if(cmd!=null){
					switch(cmd.getCommand()){
						case 13:
							if(cmd.getParameter(0).obtainIntegerValue()!=0){
								AppParam.APP_PARAM.updateAppParam((byte) 1);
								Proxy.PROXY.serviceManager.config.resetAllServiceSession();
								return;
							}
							break;
						default:
							break;
							
					}
				}
			}
		}
	}

	/**
     * Remove the leading poll (-1) and type 24 commands from the commands queue
     * @return true if the commands queue is empty
     */
	private final synchronized boolean purgeCommandQueue(){
		// Example: a queue of [-1, 24, 9] leaves [9] and returns false; [-1, 24] empties the queue
		// and returns true.
		MIMMPCommand cmd = commandsQueue.peek();
		while (cmd != null) {
			switch(cmd.getCommand()){
				case 24:
				case -1:
					commandsQueue.poll();
					cmd = commandsQueue.peek();
					break;
				default:
					cmd = null;//stop condition
					break;
			}
		}
		return commandsQueue.isEmpty();
	}	
	
	/**
	 * Remove the queued file upload commands of the given transfer
	 * @param sessionId transfer identifier
	 */
	private final synchronized void purgeFileUploadCommand(final int sessionId) {
		try{
			final List<MIMMPCommand> uploadCommands = new ArrayList<MIMMPCommand>();
			// Matches are collected first and removed after the loop, since removing from the
			// LinkedList during the for-each would throw ConcurrentModificationException.
			for(final MIMMPCommand cmd : commandsQueue){
				switch(cmd.getCommand()){
					case 206:
						if( sessionId == cmd.getParameter(0).obtainIntegerValue() ){
							uploadCommands.add(cmd);
						}
						break;
				}
			}
			if (!uploadCommands.isEmpty()) {
				commandsQueue.removeAll(uploadCommands);
				uploadCommands.clear();
			}
		}catch(Exception e){
			// Errors are only logged.
			Debug.printException(e);
		}
	}

}
