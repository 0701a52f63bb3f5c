/*
 * Builds a transport configuration from the positional parameters of a MIMMPCommand, then
 * registers or refreshes the matching connection in CoreCommunication.CORE.coreConnections. The
 * constructor and updateCoreTransportConfiguration share one parsing path. It reads the transport
 * id, bearer type, protocol type and a counted list of server address triples, then an optional
 * login triple followed by persistence, CIR, polling and platform settings. After parsing, an
 * unknown transport id gets a new HttpConnection if its bearer is HTTP, HTTPS or HTTPS_HTTP, while
 * a known id has its existing connection pointed at this object. Getters expose the parsed values,
 * and only the polling interval can be changed later.
 */
package com.ixnevex.android.framework.proxy;

import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.ixnevex.android.framework.utilities.list.Ring;
import com.ixnevex.android.transport.ConnectionInformation;
import com.ixnevex.android.transport.MIMMPCommand;

public final class CoreTransportConfiguration {
	private static final String TAG = "CoreTransportConfiguration";
	
	/**
	 * Constants for BearerType
	 */
	public interface BearerType {
		/**
		 * These values are compared against bearerType in updateCoreTransportConfiguration, where
		 * HTTP, HTTPS and HTTPS_HTTP are the only ones that create a new connection.
		 */
		byte TCP		= 0x01;
		byte HTTP		= 0x00;
		byte HTTPS		= 0x02;
		byte HTTPS_HTTP = 0x04;
		byte CIPHER_TCP	= 0x03;
	};

	/**
	 * Constants of ProtocolType
	 */
	public interface ProtocolType {
		byte MIMMP_3_00  = 0x00;
		byte IMPS_1_2	 = 0x01;
		byte IMPS_1_3	 = 0x02;
		byte CIR_CLOSE_ON_HIDE	 	   = 0x03;
		byte MIMMP2 = 0x04;
		byte CIR_DONT_CLOSE_ON_HIDE	   = 0x05;
	}

	private transient String transportId = null;
	private transient int bearerType = 0;
	private transient int protocolType = 0;
	private transient Ring<ConnectionDescription> serverAddress = null;
	private transient ConnectionDescription connectionLogin = null;
	
	/* Persistence */
	private transient int connectionRetryMaxCount = 5;
	/**
	 * These initial values stay in effect only when the message has no parameters after the server
	 * addresses; otherwise each one is overwritten from the message with the fallback passed to
	 * obtainParameterValue, for example -1 instead of 0 for the inactivity shutdown.
	 */
	private transient long connectionRetryInterval = 5000;
	private transient long persistentBearerInactivityShutdown = 0;
	private transient long persistentBearerReconnectAfter = 0;
	
	/* Specific for CirTransport */
	private transient String tcpCirTransportIdentifier = null;
	private transient int smsCirEnabled = 0;
	private transient int defaultSmsCirPort = 0;
	
	/* Polling interval */
	private transient long pollingInterval = -1;
	
	private transient int platformId = 0;
	
	/**
	 * The update code only checks smsCirEnabled for zero versus nonzero, so ENABLED and
	 * INCREMENTED behave alike there.
	 */
	public interface SmsCirEnabled {
		byte DISABLED = 0x00;
		byte ENABLED = 0x01;
		byte INCREMENTED = 0x02;
	}
	
	/**
	 * Constructing has the same side effects as an update: it may register an SMS port and it adds
	 * or rebinds an entry in the core connection map.
	 */
	public CoreTransportConfiguration(MIMMPCommand message) {
		this.updateCoreTransportConfiguration(message);
	}

	public void updateCoreTransportConfiguration(MIMMPCommand message) {
		// Used only to decide whether the optional login block is present after the server
		// addresses.
		int parametersCount = message.parameterCount();

		this.transportId	= message.getParameter(0).obtainStringValue();
		this.bearerType		= message.getParameter(1).obtainIntegerValue();
		this.protocolType	= message.getParameter(2).obtainIntegerValue();
		
		this.serverAddress = new Ring<ConnectionDescription>();
		// Parameter 3 holds the number of server addresses, each taking three slots from index 4;
		// with count 2 the addresses use 4..6 and 7..9 and index ends at 10.
		int count	= message.getParameter(3).obtainIntegerValue();
		int index	= 4;

		// storing the server addresses
		for (int i = 0; i < count; i++) {
			// The integer sits in the third slot of each triple but is passed as the second
			// constructor argument, so the slot order differs from the argument order.
			this.serverAddress.addAfter(new ConnectionDescription(
					message.getParameter(index).obtainStringValue(),
					message.getParameter(index + 2).obtainIntegerValue(),
					message.getParameter(index + 1).obtainStringValue()));
			index += 3;
		}

		// storing login parameters
		if (index < parametersCount) {
			this.connectionLogin = new ConnectionDescription(
					message.obtainParameterValue(index, ""),
					message.obtainParameterValue(index + 2, 0),
					message.obtainParameterValue(index + 1, ""));
			index += 3;
			// extension parameters for persistent connections
			this.connectionRetryMaxCount = message.obtainParameterValue(index++, 5);
			this.connectionRetryInterval = message.obtainParameterValue(index++, 5000);
			this.persistentBearerInactivityShutdown = message.obtainParameterValue(index++, -1);
			this.persistentBearerReconnectAfter = message.obtainParameterValue(index++, 5*60*1000);
			this.tcpCirTransportIdentifier = message.obtainParameterValue(index++, "");
			this.smsCirEnabled = message.obtainParameterValue(index++, 0);
			this.defaultSmsCirPort = message.obtainParameterValue(index++, 0);
			this.pollingInterval = message.obtainParameterValue(index++, 0);
			this.platformId = message.obtainParameterValue(index++, 0);
			if (this.smsCirEnabled != 0) {
				try {
					switch (ConnectionInformation.phoneType()) {
					case TelephonyManager.PHONE_TYPE_CDMA:
						// CDMA phones before API 8 can't use these SmS Cir
						if (Build.VERSION_CODES.FROYO > Build.VERSION.SDK_INT) {
							this.smsCirEnabled = 0;
							ConnectionConfiguration.setProperty("feature_c2dm", 0);
						}
						break;
					default:
						Proxy.PROXY.registerSMSPort(this.defaultSmsCirPort);
						break;
					}
				} catch (Exception e) {
					Log.w(TAG, "Register default SMS Cir port failed", e);
				}
			}
		}
		// One connection exists per transport id, and the first configuration seen for an id
		// decides which connection is created.
		if (!CoreCommunication.CORE.coreConnections.containsKey(this.transportId)) {
			switch (this.bearerType) {
			case BearerType.HTTP:
			case BearerType.HTTPS:
			case BearerType.HTTPS_HTTP:
				CoreCommunication.CORE.coreConnections.put(
						this.transportId, new HttpConnection(this));
				break;
			// TCP and CIPHER_TCP ids get no map entry here, so a later update for the same id
			// takes this branch again.
			default:
				// no connection is created for other bearer types
				break;
			}
		} else {
			// An existing connection is rebound to this new object whatever its bearer type, so it
			// sees the freshly parsed values.
			CoreCommunication.CORE.coreConnections.get(this.transportId).setTransportConfiguration(this);
		}
	}
	
	public final String getTransportId() {
		return this.transportId;
	}
	
	public final int getBearerType() {
		return this.bearerType;
	}

	public final int getProtocolType() {
		return this.protocolType;
	}
	
	/**
	 * Returns the field itself, so changes made by the caller affect this configuration.
	 */
	public final Ring<ConnectionDescription> getServerAddress() {
		return this.serverAddress;
	}
	
	public final ConnectionDescription getConnectionLogin() {
		return this.connectionLogin;
	}
	
	public final int getConnectionRetryMaxCount() {
		return this.connectionRetryMaxCount;
	}
	
	public final long getConnectionRetryInterval() {
		return this.connectionRetryInterval;
	}
	
	public final long getPersistentBearerInactivityShutdown() {
		return this.persistentBearerInactivityShutdown;
	}
	
	public final long getPersistentBearerReconnectAfter() {
		return this.persistentBearerReconnectAfter;
	}
	
	public final String getTcpCirTransportIdentifier() {
		return this.tcpCirTransportIdentifier;
	}
	
	public final int getSmsCirEnabled() {
		return this.smsCirEnabled;
	}

	public final int getDefaultSmsCirPort() {
		return this.defaultSmsCirPort;
	}
	
	public final long getPollingInterval() {
		return this.pollingInterval;
	}
	
	/**
	 * The only mutator, so the polling interval is the one value that can differ from what the
	 * last message supplied.
	 */
	public final void setPollingInterval(long interval) {
		this.pollingInterval = interval;
	}

	public final int getPlatformId() {
		return this.platformId;
	}
}
