/*
 * Routes each incoming gateway command to a handler chosen by its numeric code, and keeps the
 * service and transport configurations that the gateway pushes. Configuration events (codes 7 and
 * 6) fill two lists that later lookups depend on: startTCP_CIR reads the transport list to open a
 * TCP connection, and priority and "known by gateway" checks read the service list. Session events
 * update the shared Proxy.PROXY state, such as the core session id, the reopen list and each
 * ServiceDescription's session id and status. Error events can tear the whole session down and
 * stop the proxy. destroy cancels open connections and empties all three collections, so
 * configurations must be received again before they can be used.
 */
package com.ixnevex.android.framework.proxy;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.ixnevex.android.framework.adNotifications.AdNotificationManager;
import com.ixnevex.android.framework.core.IxnevexService;
import com.ixnevex.android.framework.core.ServiceDescription;
import com.ixnevex.android.framework.filetransfer.AvatarTransferManager;
import com.ixnevex.android.framework.filetransfer.FileTransferManager;
import com.ixnevex.android.framework.subscription.SubscriptionManager;
import com.ixnevex.android.framework.utilities.Debug;
import com.ixnevex.android.framework.utilities.text.UtilText;
import com.ixnevex.android.transport.ConnectionStatus;
import com.ixnevex.android.transport.MIMMPCommand;
import com.ixnevex.android.transport.Parameter;
import com.ixnevex.android.transport.c2dm.C2DMReceiver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import ixnevex.android.microsoft.wlm.R;

public final class CoreCommunication {

	private static final String TAG = "CoreCommunication";
	public static final String DB_CORE_SESSION = "CoreSession";

	/**
	 * Single shared instance, used by callers and by errorEvent to reach the connection map.
	 */
	public static final CoreCommunication CORE = new CoreCommunication();
	
	private final transient List<CoreServiceConfiguration> coreServiceConfigurations = new ArrayList<CoreServiceConfiguration>(
			5);
	private final transient List<CoreTransportConfiguration> coreTransportConfigurations = new ArrayList<CoreTransportConfiguration>(
			5);
	/**
	 * Open gateway connections keyed by transport id; startTCP_CIR replaces any earlier entry that
	 * has the same id.
	 */
	final transient Map<String, GatewayConnection> coreConnections = new HashMap<String, GatewayConnection>(
			5);

	/**
	 * The debug listener sees every command before dispatch, including ones that fall to the
	 * default case and are only logged.
	 */
	public void receiveEvent(MIMMPCommand event) {
		// Send the received command to the debugger
		if (Proxy.PROXY.isDebugProxyListenerAvailable()) {
			Proxy.PROXY.debugListener.onReceiveEvent(event);
		}

		switch (event.getCommand()) {
		case -1:
		case 8: {
			Proxy.PROXY.pollNow(null);
		}
			break;

		case 7: {
			// Parameter 0 is the gateway id that identifies the service. The loop counts down from
			// the end and stops at a match, or at -1 when nothing matches. For example, with 3
			// entries and no match, index goes 2, 1, 0, -1 and a new configuration is appended. A
			// null id leaves index at -1, so a new entry is always added.
			String serviceGatewayID = event.obtainParameterValue(0, null);
			int index = -1;
			if (null != serviceGatewayID) {
				for (index = coreServiceConfigurations.size(); --index >= 0
						&& false == serviceGatewayID.equals(coreServiceConfigurations
								.get(index)
								.getServiceGatewayId());)
					;
			}
			// Check if the the update of the gateway or the creation of a new
			// one
			if (-1 == index) {
				coreServiceConfigurations.add(new CoreServiceConfiguration(
						event)); // New GW
			} else {
				coreServiceConfigurations.get(index).updateServiceConfiguration(
						event); // Exist GW
			}

			break;
		}

		case 3:
			coreOpenSessionEvent(event);
			// The poll runs after the core session id is set and the CIR channel is started in
			// coreOpenSessionEvent.
			Proxy.PROXY.pollNow(null);
			break;

		case 4:
			coreReopenSessionEvent(event);
			break;

		case 5:
			// Only the core session id is cleared here; service sessions and connections are left
			// untouched.
			Proxy.PROXY.currentGateCoreSessionId = null;
			if (Proxy.PROXY.isDebugProxyListenerAvailable()) {
				Proxy.PROXY.debugListener
						.onCoreSessionIdChange(Proxy.PROXY.currentGateCoreSessionId);
			}
			break;

		case 11:
			coreServiceOpenSessionEvent(event);
			break;

		case 12:
			coreServiceCloseSessionEvent(event);
			break;

		case 6:
			int index = -1;
			// Same count-down search as for code 7, keyed on the transport id, so a repeated id
			// updates the existing entry instead of adding a duplicate.
			String coreTransportId = event.obtainParameterValue(0, null);

			if (coreTransportId != null) {
				for (index = coreTransportConfigurations.size(); --index >= 0
						&& false == coreTransportId.equals(coreTransportConfigurations
								.get(index).getTransportId());)
					;
			}
			// Check if the the update port of the Transport or the creation of
			// a new one
			if (-1 == index) {
				coreTransportConfigurations.add(new CoreTransportConfiguration(
						event)); // New one
			} else {
				coreTransportConfigurations.get(index)
						.updateCoreTransportConfiguration(event); // Exist
			}

			break;

		case 14:
			{
				// Parameter 0 holds the count N, and parameters 1..N hold the event ids. For
				// example, N=2 queues parameters 1 and 2 for acknowledgement.
				int nbOfEventToAck = event.getParameter(0).obtainIntegerValue();
				for (int i = 1; i <= nbOfEventToAck; ++i) {
					int eventId = event.getParameter(i)
							.obtainIntegerValue();
					Proxy.PROXY.addEventToAck(eventId);

				}
			}
			break;
		case 16:
			Proxy.PROXY.setPollingInterval(event.getParameter(0)
					.obtainIntegerValue());
			break;

		case 13:
			errorEvent(event);
			break;

		// ---------------------------------------------------------------
		// Section FileTransfer
		// ---------------------------------------------------------------
		case 210:
			FileTransferManager.getFileTransferManager().fileAvailableEvent(
					obtainServiceDescription(event), event);
			break;

		case 204:
			FileTransferManager.getFileTransferManager()
					.fileTransferInviteResponseEvent(event);
			break;

		case 214:
			FileTransferManager.getFileTransferManager()
					.fileTransferCancelEvent(event);
			break;

		case 202:
			FileTransferManager.getFileTransferManager().ackUploadEvent(event);
			break;

		case 209:
			FileTransferManager.getFileTransferManager().fileDownloadEvent(
					event);
			break;

		case 215:
			FileTransferManager.getFileTransferManager().fileUploadEvent(
					event);
			break;

		case 201:
			FileTransferManager.getFileTransferManager()
					.inviteFileTransferEvent(event);
			break;

		case 211:
			AvatarTransferManager.getInstance().avatarAvailabaleEvent(event);
			break;

		case 212:
			Debug
					.println(5, TAG,
							"For now IMAvatarRequestEvent give as it to service, see if a better way to do later");
			Proxy.PROXY.notifyReiceveCommand(event);
			break;
		// -------------------------------------------------------------------
		// End Section FileTransfer
		// -------------------------------------------------------------------

		case 23:
			SubscriptionManager.SUBSCRIPTION_MANAGER.processOfferStatusUpdate(event);
			break;
			
		case 20:
			SubscriptionManager.SUBSCRIPTION_MANAGER.processGetOfferList(event);
			break;
			
		case 25:
			// Parameters 0, 1 and 2 are copied, in that order, into the title, text and url
			// entries of the bundle.
			Bundle data = new Bundle();
			data.putString("title", event.getParameter(0).obtainStringValue());
			data.putString("text", event.getParameter(1).obtainStringValue());
			data.putString("url", event.getParameter(2).obtainStringValue());
			AdNotificationManager.launchNotification(Proxy.PROXY.serviceManager, data, false);
			break;

		default: {
			Debug.println(Debug.TYPE_WARN, TAG, "Event [",
					event.serializeProtocolInText(),
					"] is not managed by the core.");
			break;
		}
		}
	}

	/**
	 * Looks up the service that matches the event and returns its description; the result is not
	 * checked for null.
	 */
	private ServiceDescription obtainServiceDescription(MIMMPCommand event) {

		return Proxy.PROXY.serviceManager.getIxnevexService(event)
				.getServicedDescription();

	}

	final private void coreReopenSessionEvent(MIMMPCommand event) {

		// Every parameter of the event is read as an integer session id that the gateway still
		// knows.
		List<Integer> checkSessionList = new ArrayList<Integer>(event
				.parameterCount());
		int i = event.parameterCount();
		while (--i >= 0) {
			checkSessionList.add(event.getParameter(i).obtainIntegerValue());
		}

		boolean openTcpCir = false;
		// Drains Proxy.reopenList from the end, removing each entry. A null list gives zero
		// iterations. Entries whose known session appears in the event are marked connected with
		// that session id. All other entries are reset to session 0 and connection 0, and are
		// reconnected only if they are configured.
		i = null == Proxy.reopenList ? 0 : Proxy.reopenList.size();
		while (--i >= 0) {
			Proxy.ReopenMe rOpenMe = Proxy.reopenList.remove(i);
			if (null != rOpenMe) {
				if (checkSessionList.contains(rOpenMe.knowSession)) {
					// Records that at least one session survived, so the CIR channel and a poll
					// are started once after the loop.
					openTcpCir = rOpenMe.serviceDescription.isConnected = true;
					rOpenMe.serviceDescription
							.setServiceSessionId(rOpenMe.knowSession);
					rOpenMe.serviceDescription
							.setServiceConnectionStatus(IxnevexService.STATUS_CONNECTED);
				} else {
					rOpenMe.serviceDescription.isConnected = false;
					rOpenMe.serviceDescription.setServiceSessionId(0);
					rOpenMe.serviceDescription.setCurrentConnectionID(0);
					rOpenMe.serviceDescription
							.setServiceConnectionStatus(IxnevexService.STATUS_NOT_CONNECTED);

					if (rOpenMe.serviceDescription.isConfigured()) {
						Proxy.PROXY.serviceManager
								.connectService(rOpenMe.serviceDescription);
					}

				}
			}
		}

		if (openTcpCir) {
			startTCP_CIR();
			Proxy.PROXY.pollNow(null);
		}
	}

	final private void coreServiceCloseSessionEvent(MIMMPCommand event) {
		// Code close session
		int code = event.getParameter(0).obtainIntegerValue();
		Proxy.PROXY.closeServiceSession(event, code);
	}

	final private void coreServiceOpenSessionEvent(MIMMPCommand event) {
		// Parameter 2 is the connection id used to find the service, parameter 3 is the connection
		// status, and parameter 0 is the new service session id.
		IxnevexService service = Proxy.PROXY.serviceManager
				.getIxnevexServiceWithConnectionID(event.getParameter(2)
						.obtainIntegerValue());
		Debug.println(Debug.TYPE_INFO, "Proxy",
				"Received coreServiceOpenSessionEvent with service "
						+ (service != null && service.getServicedDescription() != null
								? service.getServicedDescription()
										.getMainActivityName() : null));
		if (service != null) {
			ServiceDescription servicedDescription = service
					.getServicedDescription();
			if (null != servicedDescription) {
				Debug.printv("Proxy", "Got service so switch to status " + event.getParameter(3)
						.obtainIntegerValue());
				// Get information received in the command
				switch (ConnectionStatus.obtainConnectionStatus(event
						.getParameter(3).obtainIntegerValue()))
				{
				// After optionally requesting subscription offers, this case falls through into
				// default, so the session is also reset to 0 and marked not connected.
				case ServiceNotSubscribed:
					if (1 == AppParam.APP_PARAM.get("M_INCLIENT_SUBSCRIPTION", 0)) {
						SubscriptionManager.requestOffers(servicedDescription);
					}
				default:
					servicedDescription.setServiceSessionId(0);
					servicedDescription
							.setServiceConnectionStatus(IxnevexService.STATUS_NOT_CONNECTED);
					break;
					
				case Successful:
					
					// NumberOfLogin
					if (Proxy.PROXY.serviceManager.getResources().getBoolean(
							R.bool.config_TCL_popup)) {
						// The stored counter goes up by one per successful open until it reaches
						// 4. A missing value counts as 0 and becomes 1, a stored 3 becomes 4, and
						// a stored 4 stays 4.
						String svalue = Proxy.obtainInformation("number_of_login");
						int value = (null != svalue) ? Integer.parseInt(svalue) : 0;
						if (value <= 3) {
							Proxy.storeInformation("number_of_login", Integer
									.toString(++value));
						}
					}
				
					servicedDescription
							.setServiceConnectionStatus(IxnevexService.STATUS_CONNECTED);
					servicedDescription.setServiceSessionId(event.getParameter(0)
							.obtainIntegerValue());
					
					Debug.println(Debug.TYPE_INFO, "Proxy", "Store new session id " + event.getParameter(0).obtainIntegerValue());
					// Persists the description so that the new session id is saved.
					Proxy.PROXY.serviceManager.config
							.store(servicedDescription);
				
					break;
				}

				// Check if we have to cancel this connection
				if (true == servicedDescription.cancelSession) {
					Proxy.PROXY.serviceManager.serviceCloseSession(servicedDescription);
				} else {
					Debug.println(Debug.TYPE_ERROR, "Proxy",
							"Go to service receiver");
					service.onReceiveGateEvent(event);
				}
			}
		}
	}

	private void coreOpenSessionEvent(MIMMPCommand event) {
		// The core session id comes from the first extra header entry. It must be set before
		// startTCP_CIR, which passes it to each new TCPConnection.
		Proxy.PROXY.currentGateCoreSessionId = event.getMoreHead()[0];
		if (Proxy.PROXY.isDebugProxyListenerAvailable()) {
			Proxy.PROXY.debugListener
					.onCoreSessionIdChange(Proxy.PROXY.currentGateCoreSessionId);
		}
		// open the CIR session after these initialization
		startTCP_CIR();
		Debug.println(Debug.TYPE_VERBOSE, "Proxy", "Store CoreSessionId "
				+ Proxy.PROXY.currentGateCoreSessionId);
		Proxy.storeInformation(DB_CORE_SESSION,
				Proxy.PROXY.currentGateCoreSessionId);
		
		int nbParam = event.parameterCount();
		// Parameter 0 is optional; when present it is stored as the ApplicationID connection
		// property.
		if (nbParam > 0){
			String temp = event.getParameter(0).obtainStringValue();
			ConnectionConfiguration.setProperty("ApplicationID", temp);
		}
	}
    
	/**
	 * Needs the transport configurations from earlier code 6 events. It finds the configuration
	 * whose id equals the M_CORE_TRANSPORT parameter and reads its CIR transport identifier. It
	 * then opens a TCPConnection for each configuration with that identifier and bearer type 1 or
	 * 3. If either id is empty or nothing matches, no connection is created.
	 */
	public void startTCP_CIR() {
		String coreTansportId = AppParam.APP_PARAM.get("M_CORE_TRANSPORT");
		if (!TextUtils.isEmpty(coreTansportId)) {
			String cirTansportId = null;
			for (CoreTransportConfiguration config : coreTransportConfigurations) {
				if (coreTansportId.equals(config.getTransportId())) {
					cirTansportId = config.getTcpCirTransportIdentifier();
					break;
				}
			}

			if (!TextUtils.isEmpty(cirTansportId)) {
				// If it is a CIR channel, create it
					Iterator<CoreTransportConfiguration> iterator = coreTransportConfigurations
							.iterator();
					while (iterator.hasNext()) {
						CoreTransportConfiguration transport = iterator.next();
						if (cirTansportId.equals(transport.getTransportId())) {
							switch (transport.getBearerType()) {
							case 1:
							case 3:
								coreConnections.put(transport
										.getTransportId(), new TCPConnection(
										transport,
										Proxy.PROXY.currentGateCoreSessionId));
							}
						}
					}
			}
		}
	}

	/*
	 * <P(0):result> <P(1):disconnect the service> <P(2):show error>
	 * <P(3):error code> <P(4):message> <P(5):gateway error code>, then
	 * key/value pairs from P(7)
	 */
	final private void errorEvent(MIMMPCommand event) {
		
		// Parameters from 7 onward are key/value pairs. Key 1 passes its value to the file
		// transfer error handler, and any other key skips its value. For example, 7=1, 8="x", 9=5,
		// 10=y reports "x", skips y and ends at i=11.
		int i = 7;
		while (i < event.parameterCount()) {
			switch (event.getParameter(i++).obtainIntegerValue()) {
			case 1:
				FileTransferManager.getFileTransferManager().fileTransferError(
						event.getParameter(i++).obtainStringValue());
				break;
			default:
				// Skip Current parameter
				i++;
			}
		}

		// A non-zero result (parameter 0) shows the error and later tears everything down.
		// Otherwise a non-zero parameter 1 disconnects only the matching service and forwards the
		// event to it.
		if (0 != event.getParameter(0).obtainIntegerValue()) {
			showError(event);
		} else if (event.getParameter(1).obtainIntegerValue() != 0) {
			IxnevexService service = Proxy.PROXY.serviceManager
					.getIxnevexService(event);
			if (service != null) {
				Proxy.PROXY.serviceManager
						.disconnect(service.getServicedDescription());
				service.onReceiveGateEvent(event);
			}
		}

		// Full teardown: file transfers, services, the stored and current core session ids, the
		// core transport's connection status and the reopen list are all reset before the proxy
		// stops.
		if (0 != event.getParameter(0).obtainIntegerValue()) {
			FileTransferManager.getFileTransferManager()
					.trashAllFileTransfer();
			Proxy.PROXY.serviceManager.disconnectAll(true);
			Proxy.storeInformation(DB_CORE_SESSION, "");
			Proxy.PROXY.serviceManager.config.resetAllServiceSession();
			Proxy.PROXY.currentGateCoreSessionId = null;

			CORE.coreConnections.get(AppParam.APP_PARAM.get("M_CORE_TRANSPORT")).status = 0;
			Proxy.ReopenMe rOpenMe;
			i = Proxy.reopenList.size();
			while (--i >= 0) {
				rOpenMe = Proxy.reopenList.get(i);
				rOpenMe.serviceDescription.isConnected = false;
				rOpenMe.serviceDescription.setServiceSessionId(0);
			}
			Proxy.reopenList.clear();

			if (Proxy.PROXY.isDebugProxyListenerAvailable()) {
				Proxy.PROXY.debugListener
						.onCoreSessionIdChange(Proxy.PROXY.currentGateCoreSessionId);
			}

			Proxy.PROXY.stopProxy();
		}
		
		// Error code 18 clears the stored M_USER_KEY when M_AUTH_TYPE is 1, and shows a long toast
		// only when parameter 2 is 0.
		if (18 == event.getParameter(3)
				.obtainIntegerValue())
		{
			if (1 == AppParam.APP_PARAM.get("M_AUTH_TYPE", 0)) {
				// must kill the saved credential
				Proxy.storeInformation("M_USER_KEY", "");
				AppParam.APP_PARAM.remove("M_USER_KEY");
				AppParam.APP_PARAM.updateAppParam((byte) 1);
			}
			
			if (event.getParameter(2).obtainIntegerValue() == 0)
			{
				Proxy.PROXY.serviceManager.showToast(Proxy.PROXY.serviceManager
						.getString(R.string.ixnevexErrorDontConnectOnWIFI), Toast.LENGTH_LONG);
			}
		}
	}

	/**
	 * Does nothing unless parameter 2 is non-zero. Codes 4 and 6 replace the gateway message
	 * (parameter 4) with local strings and are shown as toasts. Codes 0 and 8 keep the gateway
	 * message but take the code from parameter 5. For example, code 8 with parameter 5 = 42 fills
	 * "42" into the message and shows it in the gateway error dialog.
	 */
	final private void showError(MIMMPCommand event) {
		// Show Error
		if (event.getParameter(2).obtainIntegerValue() != 0) {

			int errorCode = event.getParameter(3)
					.obtainIntegerValue();

			// get the gateway displayed error string
			String errorMessage = event.getParameter(4).obtainStringValue();
			//overrides gataway error messages
			if (4 == errorCode) {
				errorMessage = Proxy.PROXY.serviceManager.getString(R.string.ERROR_4);
			}
			else if (6 == errorCode) {
				errorMessage = Proxy.PROXY.serviceManager.getString(R.string.ERROR_6);
			} else if (0 == errorCode || 8 == errorCode) {
				errorCode = event.getParameter(5)
						.obtainIntegerValue();
			}
			
			// Fills the message's placeholders with the final code, so codes 0 and 8 show the
			// gateway code from parameter 5.
			errorMessage = UtilText.replaceParameters(errorMessage, String.valueOf(errorCode));

			switch (errorCode) {

				case 6:
				case 4:
					Proxy.PROXY.serviceManager.showToast(errorMessage, Toast.LENGTH_LONG);
					break;
				default:
					Proxy.PROXY.serviceManager.showGatewayError(
							errorMessage, Proxy.PROXY.serviceManager
							.getString(android.R.string.ok), 0);
			}
		}
	}

	public int numberOfCoreServiceConfiguration() {
		return coreServiceConfigurations.size();
	}

	public CoreServiceConfiguration getCoreServiceConfiguration(int index) {
		return coreServiceConfigurations.get(index);
	}

	public int numberOfCoreTransportConfiguration() {
		return coreTransportConfigurations.size();
	}

	public CoreTransportConfiguration obtainCoreTransportConfiguration(int index) {
		return coreTransportConfigurations.get(index);
	}

	/**
	 * Returns the transport configuration corresponding to the provide id.
	 * 
	 * @param transportId
	 *            the identifier of the needed transport
	 * @return the transport configuration
	 */
	public final CoreTransportConfiguration getTransportConfiguration(
			String transportId) {

		// An empty id starts the index at 0, so the loop never runs and null is returned.
		// Otherwise the list is searched from the end, and transport stays null unless an entry
		// with a non-empty, equal id is found.
		CoreTransportConfiguration transport = null;
		int index = TextUtils.isEmpty(transportId) ? 0 : coreTransportConfigurations
				.size();
		while (--index >= 0) {
			transport = coreTransportConfigurations.get(index);
			if (null == transport || TextUtils.isEmpty(transport.getTransportId())
					|| !transportId.equals(transport.getTransportId())) {
				transport = null;
			} else {
				break;
			}
		}

		return transport;
	}

	/**
	 * Check if the gateway know the service.
	 * 
	 * @param serviceType
	 *            the service type
	 * @param communityId
	 *            the community identifier
	 * @return true if the service exist on the gateway side
	 */
	public final boolean knowByGateway(int serviceType, int communityId) {
		boolean existOnGateway = false;

		// All services pushed by the gateway should be known
		for (CoreServiceConfiguration service : coreServiceConfigurations) {
			if (service.getServiceType() == serviceType
					&& service.getCommunity() == communityId) {
				existOnGateway = true;
				break;
			}
		}

		return existOnGateway;
	}

	/**
	 * Sets the priority from the core service configuration when the service
	 * has none.
	 */
	public final void setPriorityIfNeed(ServiceDescription serviceDescription) {
		// A priority of 0 means "none", and it stays 0 when no configuration matches the type and
		// community.
		if (0 == serviceDescription.getPriority()) {
			CoreServiceConfiguration coreServiceConfig = getCoreServiceConfiguration(
					serviceDescription.serviceType,
					serviceDescription.community);
			if (null != coreServiceConfig) {
				serviceDescription.setPriority(coreServiceConfig.getPriority());
			}
		}
	}

	/**
	 * @param serviceType
	 *            given service type
	 * @param communityId
	 *            optional community Id
	 * @return service configuration received from the core
	 */
	public final CoreServiceConfiguration getCoreServiceConfiguration(
			int serviceType, int communityId) {
		
		Iterator<CoreServiceConfiguration> iterator = coreServiceConfigurations.iterator();
		while (iterator.hasNext()) {
			CoreServiceConfiguration service = iterator.next();
			// Returns the first configuration in list order that matches; null when there is none.
			if (service.getServiceType() == serviceType && service.getCommunity() == communityId) {
				return service;
			}
		}

		return null;
	}
	
	/**
	 * Restarts the CIR channel of the first connection that has status 0 or 4, bearer type 1 or 3
	 * and protocol type 3 or 5, then returns; other connections are left as they are.
	 */
	public final void forceRestartCIRChannel() {
		Iterator<GatewayConnection> iterator = coreConnections.values().iterator();
		while (iterator.hasNext()) {
			GatewayConnection conn = iterator.next();
			switch (conn.getStatus()) {
			case 0:
			case 4:
				final CoreTransportConfiguration transportConfig =	conn.getTransportConfiguration();
				switch (transportConfig.getBearerType()) {
				case 1:
				case 3:
					switch (transportConfig.getProtocolType()) {
						case 3:
						case 5:
							TCPConnection tcpCon = (TCPConnection)conn;
							tcpCon.restartCIRChannel();
							return;
					}
				}
			}
		}
	}

	/**
	 * Each connection's task is cancelled before the map is cleared; the configuration lists are
	 * emptied as well.
	 */
	public void destroy() {
		Iterator<GatewayConnection> iterator = coreConnections.values().iterator();
		while (iterator.hasNext()) {
			GatewayConnection conn = iterator.next();
			conn.cancelTask();
		}

		coreConnections.clear();
		coreServiceConfigurations.clear();
		coreTransportConfigurations.clear();
	}
	
	/**
	 * Asks the server to set or clear the alert flag of the service session.
	 */
	public final void sendCoreSetAlertCommand(ServiceDescription service, boolean isAlerted)
	{
		// The command is sent when the service is connected and SMS CIR is enabled, or when a C2DM
		// registration exists. Services of type 2 are always skipped. The command carries the
		// service session id and 1 or 0 for the alert flag.
		if ((service.isConnected && Proxy.PROXY.getCoreTransportConfiguration().getSmsCirEnabled() != 0) || C2DMReceiver.checkIfAlreadyRegistered() != null) {
			if (service.serviceType != 2) 
				Proxy.PROXY.sendCommand(null, new MIMMPCommand(18, Parameter.createIntegerParameter(service.getServiceSessionId()), Parameter.createIntegerParameter(isAlerted ? 1 : 0)));
		}
	}
}
