/*
 * Wraps Android connectivity, telephony and audio services in static helpers that report network
 * availability, roaming, call and ringer state, and SIM identifiers. `initialize` must run first,
 * because it fills the shared manager fields that the other methods read. Roaming and
 * network-validity answers depend on `ConnectionConfiguration` flags, and one of them also depends
 * on `AppParam`. `checkSubscriberIdIntegrity` saves the current subscriber value through `Proxy`
 * on each call, so the next call compares against it.
 */
package com.ixnevex.android.transport;

import android.content.Context;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.ixnevex.android.framework.proxy.AppParam;
import com.ixnevex.android.framework.proxy.ConnectionConfiguration;
import com.ixnevex.android.framework.proxy.Proxy;
import com.ixnevex.android.framework.utilities.Debug;

public final class ConnectionInformation {
	/**
	 * L'objet ConnectivityManager
	 */
	private static transient ConnectivityManager connectivityManager = null;
	
	/**
	 * L'objet TelephonyManager
	 */
	public static transient TelephonyManager telephonyManager = null;

	/**
	 * L'objet AudioManager
	 */
	private static transient AudioManager audioManager = null;
	
	/**
	 * Initialisation des propriétés statiques
	 * @param context un contexte d'application
	 */
	public static final void initialize(Context context) {
		// Each call replaces all three shared managers. Most methods below use them without a null
		// check; only `isOnCall` and `canPlaySound` check for null, and `getSubscriberId` catches
		// any Throwable.
		connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
	}
	
	/**
	 * Récupère le MSISDN de la carte SIM de l'utilisateur
	 * @return un String correspondant au MSISDN, null si inconnu
	 */
	public static final String obtainMSISDN() {
		String msisdn = telephonyManager.getLine1Number();

		if (null != msisdn) {
			// Two hard-coded numbers, which the code logs as an emulator, are discarded as if no
			// number were known.
			if ("15555218135".equals(msisdn) || "15555215554".equals(msisdn)) {
				Debug.printv("It's emulator !");
				msisdn = null;
			} else {
				// Surrounding whitespace is trimmed, so a blank value becomes null rather than an
				// empty string.
				msisdn = msisdn.trim();
				if (0 == msisdn.length()) {
					msisdn = null;
				}
			}
		}
		return msisdn;
	}
	
	public final static int networkType() {
		return telephonyManager.getNetworkType();
	}
	
	public final static int phoneType() {
		return telephonyManager.getPhoneType();
	}

	public final static boolean wifiAvailable() {
		// A null `NetworkInfo` means the device reports no such network type, and that counts as
		// unavailable. A link that is still connecting already counts as available.
		NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return null != wifiInfo && wifiInfo.isConnectedOrConnecting();
	}
	
	public final static boolean mobileAvailable() {
		NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		return null != mobileInfo && mobileInfo.isConnectedOrConnecting();
	}
	
	public final static NetworkInfo getActiveNetworkInfo() {
		return connectivityManager.getActiveNetworkInfo();
	}

	public final static boolean haveValidNetwork() {
		boolean haveValid = false;
		
		// With `config_wifi_mode` on (default off), either wifi or mobile is enough. Otherwise
		// only mobile counts, and only while wifi is not up. For example, wifi and mobile both
		// connected with the flag off gives false.
		if (ConnectionConfiguration.getProperty("config_wifi_mode", false)) {
			haveValid = wifiAvailable() || mobileAvailable();
		} else {
			haveValid = !wifiAvailable() && mobileAvailable();
		}
		
		return haveValid;
	}
	
	public final static boolean isNetworkRoaming() {
		boolean isRoaming = false;

		// When the bypass flag is set, the answer comes entirely from `isOnRoaming`. Otherwise,
		// `config_roaming_mode` (default on) reports roaming if either network reports it, and
		// false if the flag is off.
		if (ConnectionConfiguration.getProperty("config_bypass_roaming_mco", false)) {
			isRoaming = isOnRoaming();
		} else {
		
			if (ConnectionConfiguration.getProperty("config_roaming_mode", true)) {
				NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI),
					mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				isRoaming = (null != wifiInfo && wifiInfo.isRoaming()) ||
					(null != mobileInfo && mobileInfo.isRoaming());
			}
		}
		
		return isRoaming;
	}
	
	public final static boolean isOnCall() {
		return null != telephonyManager && TelephonyManager.CALL_STATE_IDLE != telephonyManager.getCallState();
	}
	
	public final static boolean canPlaySound() {
		return null != audioManager && AudioManager.RINGER_MODE_NORMAL == audioManager.getRingerMode();
	}
	
	public final static boolean isOnRoaming() {
		boolean onRoaming = false;
		
		if (ConnectionConfiguration.getProperty("config_bypass_roaming_mco", false)) {
			// Roaming is assumed by default and cleared only when a ready SIM's operator code is
			// found in the comma-separated `config_bypass_roaming_mode` list. It is also cleared
			// only if `feature_cjm` is off or `M_ROAMING_BLOCK` is 0. A SIM that is not ready
			// therefore counts as roaming.
			onRoaming = true;
			if (TelephonyManager.SIM_STATE_READY == telephonyManager.getSimState()) {
				String simMCO = telephonyManager.getSimOperator(),
					   netMCO = null;
				if (!TextUtils.isEmpty(simMCO)) {
					// Entries are compared exactly, so "20801" matches only the entry "20801"; a
					// space after the comma prevents the match.
					for (String op : ConnectionConfiguration.getProperty("config_bypass_roaming_mode", "").split(",")) {
						netMCO = op;
						if (simMCO.equals(netMCO)) {
							if (!ConnectionConfiguration.getProperty("feature_cjm", false) ||
								AppParam.APP_PARAM.get("M_ROAMING_BLOCK", 1) == 0) {
								onRoaming = false;
							}

							break;
						}
					}
				}
			}
		}
		
		return onRoaming;
	}
	
	public final static String getSubscriberId() {
		String subscriberIMSIorMSISDN = null;
		
		try {
			// Any Throwable raised here yields null instead of propagating to the caller.
			subscriberIMSIorMSISDN = telephonyManager.getSubscriberId();
		} catch(Throwable anyException) {
		}

		return subscriberIMSIorMSISDN;
	}
	
	public final static String getDeviceId() {
		return telephonyManager.getDeviceId(); 
	}
	
	private final static String SUBSCRIBER_ID = "SubscriberId";
	
	public final static boolean checkSubscriberIdIntegrity() {
		String currentSID = null;
		boolean storedAndCurrentSIDIntegrity = false;
		
		try {
			// GSM phones are identified by the subscriber ID and CDMA phones by the line number.
			// Any other phone type returns true at once, yet the `finally` block still stores an
			// empty value.
			switch(ConnectionInformation.phoneType()) {
				case TelephonyManager.PHONE_TYPE_GSM:
					currentSID = ConnectionInformation.telephonyManager.getSubscriberId();
					break;
				case TelephonyManager.PHONE_TYPE_CDMA:
					currentSID = ConnectionInformation.telephonyManager.getLine1Number();
					break;
				default:
					storedAndCurrentSIDIntegrity = true;
					return storedAndCurrentSIDIntegrity;
			}
		    // A null or empty current value is compared as "", so a missing ID matches a stored
		    // "".
		    storedAndCurrentSIDIntegrity = TextUtils.equals(Proxy.obtainInformation(SUBSCRIBER_ID), TextUtils.isEmpty(currentSID) ? "" : currentSID);
		} catch(Exception ex) {
			Debug.printException(ex);
		} finally {
			// Runs even after the early return or an exception, so the stored value always
			// reflects this call's reading.
			Proxy.storeInformation(SUBSCRIBER_ID, TextUtils.isEmpty(currentSID) ? "" : currentSID);
		}

		return storedAndCurrentSIDIntegrity;
	}
	
	public final static String getMCC() {
		String mcc = null;
		
		// Takes the first three characters of the SIM operator code, e.g. "20801" gives "208".
		// Returns null when the SIM is not ready or the operator code is shorter than three characters.
		if (TelephonyManager.SIM_STATE_READY == telephonyManager.getSimState()) {
			String simOperator = telephonyManager.getSimOperator();
			if (!TextUtils.isEmpty(simOperator) && 3 <= simOperator.length()) {
				mcc = simOperator.substring(0, 3); 
			}
		}
		
		return mcc;
	}
}
