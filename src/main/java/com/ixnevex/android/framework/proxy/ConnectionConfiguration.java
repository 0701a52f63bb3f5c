/*
 * Keeps one process-wide string Properties store of connection settings. `initialize` fills it
 * from an XML raw resource, lets a debug XML file on external storage override a fixed set of
 * keys, and then derives and stores a phone id. The typed getters read the same store and turn
 * stored strings into booleans or ints, falling back to the caller's default. `initialize` does
 * nothing while the store holds any entry, so `destroy` has to clear it before a reload.
 */
package com.ixnevex.android.framework.proxy;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import ixnevex.android.microsoft.wlm.R;

public final class ConnectionConfiguration {
	private static final transient String TAG = "ConnectionConfiguration";
	/**
	 * The single store that every static method here reads and writes; only `initialize` fills it
	 * in bulk.
	 */
	private static final Properties configuration = new Properties();
	public static final String DEBUG_ON = "config_debug_mode";
	public static final transient String TDES_KEY_ID = "config_encrypt_key";
	public static final transient String TDES_KEY_VALUE = "config_encrypt_value";
	public static final transient String MSISDN_KEY = "config_default_http_key";
	public static final transient String MSISDN_VALUE = "config_default_http_value";
	public static final transient String ADD_IMSI = "config_use_imsi";
	public static final transient String DEVICE_ID = "DeviceID";
	public static final transient String PHONE_ID = "PhoneID";
	public static final transient String APPLICATION_ID = "ApplicationID";
	public static final transient String LANGUAGE = "Language";
	public static final transient String COUNTRY = "Country";
	public static final transient String VERSION = "Version";
	public static final transient String WIFI_ENABLE = "config_wifi_mode";
	public static final String FEATURE_WARNING_ADVERTISING = "feature_open_link";
	public static final transient String MAX_PDU = "config_default_pdu";
	public static final transient String APP_PARAM_URL = "config_appParam_url";
	public static final transient String FEATURE_CJM = "feature_cjm";
	public static final transient String FEATURE_EMBEDDED_BROWSER = "feature_embedded_browser_mode";
	public static final transient String FEATURE_ROAMING_FROM_LIST = "config_bypass_roaming_mco";
	public static final String HTTPS_FOR_DEVELOPPEMENT_GATEWAY = "config_wifi_https_mode";
	private static final transient String OVERRIDE_FILE = "debug_miyoKeys.txt";
	public static final transient String ROAMING_TEST = "config_roaming_mode";
	public static final transient String ROAMING_LIST_ALLOWED= "config_bypass_roaming_mode";
	
	public static final String ANID_REQUESTED = "config_anid_requested";
	public static final transient String FEATURE_TRACING = "feature_tracing";
	public static final transient String FEATURE_C2DM = "feature_c2dm";
	
	public static final transient String ALLOW_FILE_OVERRIDE_MIYOKEY = "config_override_mode";
	// Keys that may be overridden from the debug file on external storage
	private static final transient List<String> LIST_OVERRIDE = Arrays.asList(	
		LANGUAGE, 
		MSISDN_KEY,
		MSISDN_VALUE, 
		APP_PARAM_URL, 
		WIFI_ENABLE, 
		DEBUG_ON, 
		FEATURE_CJM, 
		FEATURE_TRACING, 
		HTTPS_FOR_DEVELOPPEMENT_GATEWAY,
		ROAMING_TEST
	);

	public static final void initialize(final Context context){
		// A non-empty store counts as already initialized. Because `PHONE_ID` is set in the outer
		// finally, the store is non-empty after the first call even when loading the resource
		// failed.
		if (configuration.isEmpty()) {
			InputStream properties = null;
			try {
				try {
					properties = context.getResources().openRawResource(R.raw.application_connection_configuration);
					configuration.loadFromXML(properties);
				} finally {
					// These steps run even if opening or parsing the resource threw, so the
					// language and file overrides apply over whatever was loaded. An exception
					// raised here also reaches the outer catch.
					if (properties != null) {
						properties.close();
					}
					if (getProperty(FEATURE_CJM, false)) {
						setProperty(LANGUAGE, LocaleDetection.getLanguageCode());
					}
					overrideMiyoKeyValueFromFile();
				}
			} catch (Exception e) {
				Log.e(TAG, "Initialize connection configuration failed",e);
			} finally {
				// Prepare the Phone Id
				String sdkVersion = Build.VERSION.RELEASE;
				// Keeps only the leading run of digits and dots from the release string. For
				// example, "4.4W" stops at 'W', giving "4.4", then "44" and finally "AND44".
				int osVersionOffset = 0;
				int sdkVersionLength = sdkVersion.length();
				for (; osVersionOffset < sdkVersionLength; osVersionOffset++) {
					char car = sdkVersion.charAt(osVersionOffset);
					if (car != '.' && (car < '0' || car > '9')) {
						break;
					}
				}
				sdkVersion = sdkVersion.substring(0, osVersionOffset);
				sdkVersion = sdkVersion.replace(".", "");
				// For example, a release such as "Q" has no leading digits, so the empty result
				// falls back to "AND15".
				if (sdkVersion.length() == 0) {
					// No leading version digits could be read
					sdkVersion = "15";
				}
				sdkVersion = String.format("AND%s", sdkVersion);
				// Brand and model keep only ascii lowercase letters and digits,
				// a letter following a digit is upper-cased
				String brand = Build.BRAND.toLowerCase();
				String miyoAmKey = brand;
				int miyoDeviceIdLength = miyoAmKey.length();
				StringBuilder stringBuilder = new StringBuilder(miyoDeviceIdLength);
				// Starting from '0' upper-cases the first letter. Dropped characters do not update
				// it, so "sony2x" becomes "Sony2X" and "lg-g" becomes "Lgg".
				char characterBefore = '0';
				for (int i = 0; i < miyoDeviceIdLength; i++) {
					char character = miyoAmKey.charAt(i);
					if (character >= 'a' && character <= 'z') {
						if (characterBefore >= '0' && characterBefore <= '9') {
							stringBuilder.append((char)(character + 'A' - 'a'));
						}else {
							stringBuilder.append(character);
						}
						characterBefore = character;
					}else if (character >= '0' && character <= '9') {
						stringBuilder.append(character);
						characterBefore = character;
					}
				}
				String miyoDeviceId = stringBuilder.toString();
				miyoAmKey = Build.MODEL.toLowerCase();
				int duplicateIndex = miyoAmKey.indexOf(brand);
				// Only an occurrence after index 0 is cut, so a model that begins with the brand
				// keeps it.
				if (duplicateIndex > 0) {
					miyoAmKey = miyoAmKey.substring(0, duplicateIndex) + miyoAmKey.substring(duplicateIndex + brand.length());
				}
				characterBefore = '0';
				int miyoAmKeyLength = miyoAmKey.length();
				stringBuilder = new StringBuilder(miyoAmKeyLength);
				for (int i = 0; i < miyoAmKeyLength; i++) {
					char character = miyoAmKey.charAt(i);
					if (character >= 'a' && character <= 'z') {
						if (characterBefore >= '0' && characterBefore <= '9') {
							stringBuilder.append((char)(character + 'A' - 'a'));
						}else {
							stringBuilder.append(character);
						}
						characterBefore = character;
					}else if (character >= '0' && character <= '9') {
						stringBuilder.append(character);
						characterBefore = character;
					}
				}
				miyoAmKey = stringBuilder.toString();
				// The normalized model is checked again against the normalized brand, with the
				// same rule that a match at index 0 is kept.
				duplicateIndex = miyoAmKey.indexOf(miyoDeviceId);
				if (duplicateIndex > 0) {
					miyoAmKey = miyoAmKey.substring(0, duplicateIndex) + miyoAmKey.substring(duplicateIndex + miyoDeviceId.length());
				}
				// Evaluate the Phone ID
				String phoneId = String.format("%s|%s_%s", sdkVersion, miyoDeviceId, miyoAmKey);
				Log.i(TAG, String.format("PhoneId = [%s]", phoneId));
				setProperty(PHONE_ID, phoneId);
			}
		} 
	}
	public static final void destroy() {
		// Removes every entry, including `PHONE_ID`, so the next `initialize` call loads
		// everything again.
		configuration.clear();
	}

		
	public static final boolean getProperty(final String key, final boolean defaultValue) {
		String value = getProperty(key);
		if (value != null){
			// Only these spellings count as true or false. Any other value, like a missing key,
			// returns `defaultValue`.
			if(	"1".equals(value) || "yes".equalsIgnoreCase(value) || "true".equalsIgnoreCase(value) ){
				return true;
			} else if( "0".equals(value) || "no".equalsIgnoreCase(value) || "false".equalsIgnoreCase(value)){
				return false;
			}
		}
		return defaultValue;
	}
	public static final String getProperty(final String key) {
		// Returns null for an absent key, which the typed getters use to detect "not set".
		return configuration.getProperty(key, null);
	}
	public static final String getProperty(final String key, final String defaultValue) {
		String value = getProperty(key);
		return (value == null)?defaultValue:value;
	}
	public static final int getProperty(final String key, final int defaultValue) {
		String value = getProperty(key);
		int intValue = defaultValue;
		try {
			// `isDigitsOnly` rejects signs, so "-5" returns the default. The catch covers digit
			// strings too large for an int, such as "99999999999".
			if (!TextUtils.isEmpty(value) && TextUtils.isDigitsOnly(value)) {
				intValue = Integer.parseInt(value);
			}
		} catch (NumberFormatException e) {
			Log.e(TAG, String.format("Cannot parse string [%s] as an integer", value), e);
		}
		return intValue;
	}
	public static final void removeProperty(final String key) {
		configuration.remove(key);
	}
	public static final void setProperty(final String key, final String value) {
		// A null or empty value is ignored rather than stored, so this cannot clear a key;
		// `removeProperty` does that. Stored values are trimmed.
		if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
			configuration.setProperty(key, value.trim());
		}
	}
	public static final void setProperty(final String key, final int value) {
		// Stores the int as its decimal string, which the int getter parses back, except for
		// negatives, which it rejects.
		if (!TextUtils.isEmpty(key)) {
			configuration.setProperty(key, String.valueOf(value));
		}
	}
	private static final void overrideMiyoKeyValueFromFile() {
		// Runs only when the loaded configuration enables the override flag. The file is looked up
		// in the external storage root.
		if(getProperty(ALLOW_FILE_OVERRIDE_MIYOKEY, false)) {
			FileInputStream inputStream = null;
			try {
				File sdCard = Environment.getExternalStorageDirectory();
				File override = new File(sdCard, OVERRIDE_FILE);
				if (override.exists()) {
					Properties overridvalue = new Properties();
					inputStream = new FileInputStream(override);
					overridvalue.loadFromXML(inputStream);
					for(Object obj : overridvalue.keySet()) {
						String key = String.valueOf(obj);
						String value = overridvalue.getProperty(key, null);
						// Keys outside `LIST_OVERRIDE` are ignored. Accepted values pass through
						// `setProperty`, so empty ones are skipped and the rest are trimmed.
						if (value != null && LIST_OVERRIDE.contains(key)) {
							setProperty(key, value);
						}
					}
				}
			} catch (Exception e) {
				// A missing, unreadable or malformed file leaves the resource values in place and
				// is logged only at debug level.
				Log.d(TAG, "Unable to override Miyo keys", e);
			}finally {
				if (inputStream != null) {
					try{inputStream.close();} catch (Exception e) {/*Do nothing*/}
				}
			}			
		}	
	}
	/**
	 * Returns a new Properties instance using the current configuration as defaults.
	 */
	public static Properties getChainedProperties(){
		// The store is referenced as defaults, so lookups on the result see later changes to it,
		// while writes to the result stay local to that new instance.
		return new Properties(configuration);
	}
}
