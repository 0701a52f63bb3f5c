package com.ixnevex.android.framework.proxy;

import android.annotation.SuppressLint;
import android.os.Build;
import android.text.TextUtils;

import com.ixnevex.android.framework.adNotifications.AdNotificationManager;
import com.ixnevex.android.framework.capptain.Analytics;
import com.ixnevex.android.framework.utilities.Debug;
import com.ixnevex.android.framework.utilities.io.UtilIO;
import com.ixnevex.android.framework.utilities.resources.ResourcesAccess;
import com.ixnevex.android.transport.ConnectionInformation;
import com.ixnevex.android.transport.MIMMPCommand;
import com.ixnevex.android.transport.c2dm.C2DMReceiver;
import com.ixnevex.android.transport.http.HttpConnector;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;

import ixnevex.android.microsoft.wlm.R;

import org.apache.http.util.ByteArrayBuffer;

/**
 * This class can get the configuration of the app. It can be stored locally or
 * configured on the distant server.
 */
@SuppressLint("StringFormatMatches")
public final class AppParam
{
    /**
     * Debug string name for this class.
     */
    private static final transient String TAG = "AppParam";

    /**
     * Serialized system events read as UTF-8 and delivered by deserializeSystemMessage after a
     * distant load.
     */
    public static final transient String M_SYSTEM_MESSAGE = "M_SYSTEM_MESSAGE";

	/**
	 * Directory and file name of the private file that holds the cached AppParam.
	 */
	public static final String APP_PARAM_FILE_DIRECTORY = "app_param";
    public static final String APP_PARAM_FILE_NAME = "AppParam.txt";

    /**
     * Property to define the url to use for register ads.
     */
	public static final transient String M_ADS_REGISTER_URL = "M_ADS_REGISTER_URL";

    public static final transient String M_ADS_SENDER_ID = "M_ADS_SENDER_ID";

    /**
     * AppParam cache storage property.
     */
    public static final transient String M_APPPARAM_CACHE = "M_APPPARAM_CACHE";

    /**
     * App device id property.
     */
	public static final transient String M_APP_DEVICE_ID = "M_APP_DEVICE_ID";

    public static final transient String M_AUTH_TYPE = "M_AUTH_TYPE";

    /**
     * EndPoint for MIMMP with UDP on distant server.
     */
    public static final transient String M_EP_MIMMP_TRANSPORT = "M_EP_MIMMP_TRANSPORT";

    /**
     * Configuration parameter to set the maximum encode PDU load
     * on MIMMP with UDP.
     */
    public static final transient String M_MAX_PDU = "M_MAX_PDU";

    /**
     * Configuration parameter to set the maximum message file size
     * on MIMMP with UDP.
     */
    public static final transient String M_MAX_FILESIZE = "M_MAX_FILESIZE";

    /**
     * Configuration parameter of the carrier name .
     */
    public static final transient String M_PLAT_CARRIER_NAME = "M_PLAT_CARRIER_NAME";

    /**
     * Configuration parameter of the operator name.
     */
    public static final transient String M_PLAT_MCO_NAME = "M_PLAT_MCO_NAME";

    /**
     * Configuration parameter of the provider.
     */
    public static final transient String M_PLAT_SERVICE_NAME = "M_PLAT_SERVICE_NAME";

    /**
     * Configuration parameter to set the roaming policy.
     */
    public static final transient String M_ROAMING_BLOCK = "M_ROAMING_BLOCK";

    /**
     * XArena base url for embedded applications in online mode.
     */
    @Deprecated
    public static final transient String M_EP_URI_AD = "M_EP_URI_AD";

    /**
     * XArena base url for error reporting.
     */
    @Deprecated
    public static final transient String M_EP_URI_ERR = "M_EP_URI_ERR";

    /**
     * XArena base url for online resources.
     */
    @Deprecated
    public static final transient String M_EP_URI_RES = "M_EP_URI_RES";

    /**
     * XArena base version for offline resources.
     */
    @Deprecated
    public static final transient String M_EP_VERSION_RES = "M_EP_VERSION_RES";

    /**
     * User key property.
     */
    public static final transient String M_USER_KEY = "M_USER_KEY";

    /**
     * Url of the terms and conditions.
     */
    public static final transient String M_TC_TEXT = "M_TC_TEXT";

    /**
     * Version of the terms and conditions.
     */
    public static final transient String M_TC_VERSION = "M_TC_VERSION";

    /**
     * Title of the terms and conditions.
     */
    public static final transient String M_TC_TITLE = "M_TC_TITLE";

    /**
     * Keys read by checkVersion. They are removed before each distant fetch.
     */
    public static final transient String M_CHECK_VERSION_VERSION = "M_CHECK_VERSION_VERSION";

    public static final transient String M_CHECK_VERSION_MANDATORY = "M_CHECK_VERSION_MANDATORY";

    public static final transient String M_CHECK_VERSION_JAD_URL = "M_CHECK_VERSION_JAD_URL";

    public static final transient String M_CHECK_VERSION_JAD_MSG = "M_CHECK_VERSION_JAD_MSG";

    /**
     * Url of the clickable content.
     */
    public static final transient String M_CLICKABLECONTENT_VOICECALL_TARIF_URL = "M_CLICKABLECONTENT_VOICECALL_TARIF_URL";

    /**
     * State of the clickable content checkbox.
     */
    public static final transient String M_CLICKABLECONTENT_CHECKBOX = "M_CLICKABLECONTENT_CHECKBOX";

    /**
     * Clickable content bypass property.
     */
    public static final transient String M_CLICKABLECONTENT_BYPASS = "M_CLICKABLECONTENT_BYPASS";

    /**
     * Insert API Call message behavior URL for the positive click.
     */
    public static final transient String M_CJM_URL = "M_CJM_URL";

    /**
     * Behavior of the default error.
     */
    public static final transient String M_CJM_DEFAULTERRORBEHAVIOR = "M_CJM_DEFAULTERRORBEHAVIOR";

    /**
     * Bypass behaviour of the default error.
     */
    public static final transient String M_CJM_BYPASS = "M_CJM_BYPASS";

    /**
     * Country code.
     */
    public static final transient String M_COUNTRY_CODE = "M_COUNTRY_CODE";

    /**
     * Master application URI for getting AppParam.
     */
    public static final transient String M_APPPARAM_URL = "M_APPPARAM_URL";

    /**
     * Number of retry to connect to server.
     */
    public static final transient String M_APPPARAM_NB_RETRY_MASTER = "M_APPPARAM_NB_RETRY_MASTER";

    /**
     * Fallback if Master URL is specified.
     */
    public static final transient String M_APPPARAM_FALLBACK_MASTER = "M_APPPARAM_FALLBACK_MASTER";

    /**
     * Killswitch property for WIFI feature.
     */
    public static final transient String M_WIFI = "M_WIFI";

    /**
     * The name of the INT Http headers property.
     */
    public static final transient String M_INT_HTTP_HEADERS = "M_INT_HTTP_HEADERS";

    public static final transient String M_FREE_URL_LIST = "M_FREE_URL_LIST";

    public static final transient String M_INCLIENT_SUBSCRIPTION = "M_INCLIENT_SUBSCRIPTION";

    public static final transient String M_USER_MSISDN = "M_USER_MSISDN";

    public static final transient String M_CORE_TRANSPORT = "M_CORE_TRANSPORT";

    /**
     * The name of the INT Core's Group Name.
     */
    @Deprecated
    public static final transient String M_INT_CORE_GROUP_NAME = "M_INT_CORE_GROUP_NAME";

    /**
     * The name of the INT AppParam's URI.
     */
    @Deprecated
    public static final transient String M_INT_APPPARAM_URI = "M_INT_APPPARAM_URI";

    /**
     * For RAB.
     */
    public static final transient String M_RAB_ENABLED = "M_RAB_ENABLED";

    /**
     * For Roaming on RAB.
     */
    public static final transient String M_ROAMING = "M_ROAMING";

    /**
     * For the time in millisecond.
     */
    public static final transient String M_TIME_UTC_MS = "M_TIME_UTC_MS";

    /**
     * Header used to get MCO from gateway.
     */
    public static final transient String X_MIYO_MCO = "X_MIYO_MCO";

    /**
     * Header used to get Wifi status from gateway.
     */
    public static final transient String X_MIYO_WIFI = "X_MIYO_WIFI";

    /**
     * State of the AppParam: NONE, LOCAL or DISTANT.
     */
    private transient byte mAppParamState = NONE;

    /**
     * local file containAppParam.
     */
    private transient File appParamFile = null;

    /**
     * instance Contain all param(property).
     */
    private final transient Map<String, String> configuration = new HashMap<String, String>();

    /**
     * Whether the first launch network checks are still to be done.
     */
    private transient boolean firstLaunch = true;

    /**
     * Put configuration parameter.
     *
     * @param name the name of the parameter.
     * @param value the value of the parameter.
     */
    public final void put(final String name, final String value)
    {
        // Empty names and empty values are silently ignored, so a key can only be cleared with
        // remove.
        if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(value))
        {
        	configuration.put(name, value);
        }
    }

    public final void remove(final String name)
    {
    	if (!TextUtils.isEmpty(name))
    	{
    		configuration.remove(name);
    	}
    }

    /**
     * Get a property.
     *
     * @param name the name of the property to return.
     * @return the value of the property specify.
     */
    public final String get(final String name)
    {
    	return configuration.get(name);
    }

    /**
     * Get a property.
     *
      * @param name the name of the property to return.
     * @return the value of the property specify. The default value if none.
     */
    public final String get(final String name, final String defaultValue)
    {
        final String value = configuration.get(name);
        return (value != null) ? value : defaultValue;
    }

    /**
     * Get a property.
     *
     * @param name the name of the property to search.
     * @return the value of the property specify. If no value or on conversion error
     *         return the default value.
     */
    public final long get(final String name, final long defaultValue)
    {
        long value = defaultValue;
        final String strValue = configuration.get(name);
        // An empty string counts as absent. Text that cannot be parsed is logged and the default
        // is returned.
        if (!TextUtils.isEmpty(strValue))
        {
            try
            {
                value = Long.parseLong(strValue);
            }
            catch (NumberFormatException e)
            {
                Debug.println(Debug.TYPE_INFO, TAG, String.format("Cannot parse string [%s] as long", strValue), e);
                Debug.printException(e);
            }
        }
        return value;
    }

    /**
     * Get a property.
     *
     * @param name the name of the property to search
     * @return the value of the property specify. If no value or on conversion error
     *         return the default value.
     */
    public final int get(final String name, final int defaultValue)
    {
        int value = defaultValue;
        final String strValue = configuration.get(name);
        // An empty string counts as absent. Text that cannot be parsed, including values outside
        // the int range, is logged and the default is returned.
        if (!TextUtils.isEmpty(strValue))
        {
            try
            {
                value = Integer.parseInt(strValue);
            }
            catch (NumberFormatException e)
            {
                Debug.println(Debug.TYPE_INFO, TAG, String.format("Cannot parse string [%s] as an integer", strValue), e);
                Debug.printException(e);
            }
        }
        return value;
    }

    /**
     * Get a property in a boolean type.
     *
     * @param name the name of the property to search
     * @return the value of the property specify. If no value or on conversion error
     *         return the default value.
     */
    public final boolean get(final String name, final boolean defaultValue)
    {
        boolean value = defaultValue;
        final String strValue = configuration.get(name);
        if (!TextUtils.isEmpty(strValue))
        {
        	// "true" and "1" are matched ignoring case, but "yes" only in lower case; the same
        	// holds for "false", "0" and "no". Any other text returns the default.
        	if (strValue.equalsIgnoreCase("true")
        	    || strValue.equalsIgnoreCase("1")
        	    || strValue.equals("yes"))
            {
                value = true;
            }
            else if (strValue.equalsIgnoreCase("false")
        	    || strValue.equalsIgnoreCase("0")
        	    || strValue.equals("no"))
            {
                value = false;
            }
        }
        return value;
    }

    /**
     * Get the appParam, the local value (file or resources) or the distant value.
     *
     * @param where determine where to search the appParam. It could be
     *        local, or remote (they could fail).
     */
    public final void loadAppParam(final int where)
    {
        boolean isMaster = false;
        int nbRetry = 5;
        HttpConnector httpConnector = null;
        InputStream inApp = null;

        // The private file is resolved once and reused until destroy() clears it. The state is set
        // only for LOCAL or DISTANT; other values of where do nothing more.
        if (null == appParamFile)
        {
            appParamFile = UtilIO.getOrCreatePrivateFile(
            		Proxy.PROXY.serviceManager, APP_PARAM_FILE_DIRECTORY, APP_PARAM_FILE_NAME);
        }

        switch (where)
        {
        case LOCAL:
            try
            {
                // If file doesn't yet exist, we use the appParam in resources
                if (null == appParamFile || !appParamFile.exists())
                {
                    inApp = ResourcesAccess.obtainInputStreamResources(
                    		Proxy.PROXY.serviceManager, "raw", "app_param");
                    Debug.println(Debug.TYPE_INFO, TAG, "RESOURCE APP PARAM USED");
                }
                else
                {
                    inApp = new FileInputStream(appParamFile);
                    Debug.println(Debug.TYPE_INFO, TAG, "LOCAL APP PARAM USED");
                }

                if (null != inApp)
                {
                    parse(inApp);
                    // checkVersion acts only in the DISTANT state.
                    mAppParamState = LOCAL;
                    checkVersion();
                    return;
                }
            }
            catch (Exception e)
            {
                mAppParamState = NONE;
            }
            finally
            {
                if (null != inApp)
                {
                    try
                    {
                        inApp.close();
                    }
                    catch (Exception ex)
                    {
                    }
                }
                inApp = null;
              }
            // Local AppParam unavailable, go on with the distant one
        case DISTANT:
            Debug.println(Debug.TYPE_INFO, TAG, "DISTANT APP PARAM USED");

            // no need to call for appParam in this case.
            if (!Proxy.PROXY.isCoreIdEmpty())
            {
                mAppParamState = DISTANT;
                return;
            }

            // The WiFi and roaming kill switches run only on the first distant attempt after
            // creation or destroy().
            if (firstLaunch)
            {
                firstLaunch = false;

                if (ConnectionInformation.wifiAvailable())
                {
                    // Kill switch - WiFi
                    if (!ConnectionConfiguration.getProperty("config_wifi_mode", false)
                            || (TextUtils.isEmpty(get(M_USER_KEY))
                                    && ConnectionConfiguration.getProperty("feature_cjm", false)))
                    {
                        Proxy.PROXY.stopProxy();
                        Proxy.PROXY.serviceManager.showGatewayError(
                                Proxy.PROXY.serviceManager.getString(R.string.ixnevexErrorDontConnectOnWIFI),
                                Proxy.PROXY.serviceManager.getString(R.string.ixnevexTransportMessageExit),
                                2147483646);

                        return ;
                    }
                }

                // Kill Switch - Roaming
                // Display missing roaming message
                if (ConnectionInformation.isNetworkRoaming())
                {
                    // Without the CJM feature, roaming always stops the proxy. The roaming policy
                    // below applies only when that feature is on.
                    if (!ConnectionConfiguration.getProperty("feature_cjm", false))
                    {
                        Proxy.PROXY.stopProxy();
                        Proxy.PROXY.serviceManager.showGatewayError(
                                Proxy.PROXY.serviceManager.getString(R.string.mobile_is_on_roaming),
                                Proxy.PROXY.serviceManager.getString(R.string.ixnevexTransportMessageExit),
                                2147483646);

                        return ;
                    }

                    // A missing or unparsable policy counts as 1 (block). On a first launch with
                    // no local values the map is empty, so roaming is blocked. Policy 2 returns
                    // before any fetch. Any other value goes on to the fetch.
                    switch (get(M_ROAMING_BLOCK, 1))
                    {
                        case 1: // Block => Display message like above and stop now
                            Proxy.PROXY.stopProxy();
                            Proxy.PROXY.serviceManager.showGatewayError(
                                    Proxy.PROXY.serviceManager.getString(R.string.mobile_is_on_roaming),
                                    Proxy.PROXY.serviceManager.getString(R.string.ixnevexTransportMessageExit),
                                    2147483646);

                            return ;

                        case 2: // Warn => Flag the roaming warning and stop now
                            Proxy.PROXY.serviceManager.warnRoaming = true;
                            return ;

                        default: // Otherwise => do nothing
                            break ;
                    }
                }
            }

            // A version prompt must come only from this fetch. A successful parse clears the map
            // anyway, so this matters when the fetch fails and the previous values are kept.
            resetCheckVersionProperties();
            httpConnector = new HttpConnector(
                    ConnectionConfiguration.getProperty("config_appParam_url"), 1000L);
            httpConnector.addParameter("PhoneID");
            httpConnector.addParameter("Country", LocaleDetection.getCountryCode());
            httpConnector.addParameter("Language", LocaleDetection.getLanguageCode());
            httpConnector.addParameter("ApplicationID");
            httpConnector.addParameter("Version",
                    AppParam.formatVersion(ConnectionConfiguration.getProperty("Version")));
            httpConnector.addHeader("Connection", "Close");
            httpConnector.addHeader("Content-Type", "application/x-www-form-urlencoded");
            HttpConnector.addIMSI(httpConnector);
            HttpConnector.addMSISDN(httpConnector);

            // OVERRIDE THE APPPARAM URL FROM PREVIOUS VALUES
            if (!configuration.isEmpty())
            {
                final String appDeviceId = get(M_APP_DEVICE_ID);
                if (!TextUtils.isEmpty(appDeviceId))
                {
                    httpConnector.addParameter("DeviceID", appDeviceId);
                }

                nbRetry = get(M_APPPARAM_NB_RETRY_MASTER, nbRetry);
                isMaster = httpConnector.updateURLConnection(get(M_APPPARAM_URL));
            }

            // CAP'TAIN DURATION APPPARAM
            Analytics.getInstance().startJob("AppParam_duration");
            try
            {
                inApp = httpConnector.connectIn(false, nbRetry);
                if (null != inApp)
                {
                    parse(inApp);
                    mAppParamState = DISTANT;
                }
            }
            catch (Exception e)
            {
                // connectIn or the read failed before the map was replaced, so it still holds whatever it had before.
                // Keeping any entries counts as LOCAL, which the switch below reports as a service
                // error rather than a network error.
                mAppParamState = configuration.isEmpty() ? NONE : LOCAL;
                Debug.printException(e);
            }
            finally
            {
                Analytics.getInstance().endJob("AppParam_duration");

                if (null != inApp)
                {
                    try
                    {
                        inApp.close();
                    }
                    catch (Exception e)
                    {
                    }
                }
            }

            // A master URL gets one more pass when its fetch did not give a distant AppParam, or
            // always when the fallback flag is set. The URL is removed from the map first, so the
            // next pass cannot read it again. That pass skips the first-launch checks, because
            // firstLaunch is already false.
            if (isMaster && (DISTANT != mAppParamState || get(M_APPPARAM_FALLBACK_MASTER, false)))
            {
            	remove(M_APPPARAM_URL);
                loadAppParam(DISTANT);
                return ;
            }

            // NONE means nothing could be loaded. LOCAL means the fetch failed but older values
            // remain. Only DISTANT stores the result and runs the version check.
            switch (mAppParamState)
            {
            case NONE:
                manageAppParamError(httpConnector);
                break;

            case LOCAL:
                Proxy.PROXY.stopProxy();
                Proxy.PROXY.serviceManager.showGatewayError(
                    String.format(Proxy.PROXY.serviceManager.getString(R.string.STR_SERVICE_ERROR),
                    Proxy.PROXY.serviceManager.getString(R.string.appparam_error)),
                    Proxy.PROXY.serviceManager.getString(R.string.ixnevexTransportMessageOk),
                    0);
                break;

            default:
                FileWriter fileWriter = null;
                try
                {
                    try
                    {
                        // When the server sends no country code, the configured "Language"
                        // property is stored under that key.
                        if (TextUtils.isEmpty(get(M_COUNTRY_CODE)))
                        {
                            put(M_COUNTRY_CODE, ConnectionConfiguration.getProperty("Language"));
                        }

                        final boolean cacheEnabled = get(M_APPPARAM_CACHE, true);
                        // With the cache disabled, the stored file is deleted. Only these four
                        // values are kept, through Proxy.storeInformation, so they stay available
                        // at runtime.
                        if (!cacheEnabled)
                        {
                            try
                            {
                                UtilIO.delete(appParamFile);
                            }
                            catch (Exception e)
                            {
                                Debug.printException(e);
                            }
                            finally
                            {
                                // The AppParam will not be stored but we need at least
                                // some values in runtime

                                Proxy.storeInformation(M_USER_KEY, get(M_USER_KEY));
                                Proxy.storeInformation(M_COUNTRY_CODE, get(M_COUNTRY_CODE));
                                Proxy.storeInformation(M_ROAMING_BLOCK, get(M_ROAMING_BLOCK));
                                Proxy.storeInformation(M_APP_DEVICE_ID, get(M_APP_DEVICE_ID));
                            }
                        }
                        else
                        {
                            // Each entry is written as "key=value\r\n", the exact layout parse
                            // expects when it reads the file back on the next LOCAL load.
                            fileWriter = new FileWriter(appParamFile);

                            // Store full AppParam
                            for (Map.Entry<String, String> entry : configuration.entrySet())
                            {
                                fileWriter.write(String.format("%s=%s\r\n", entry.getKey(),
                                        (null != entry.getValue()) ? entry.getValue() : ""));
                            }
                        }
                    }
                    finally
                    {
                        if (null != fileWriter)
                        {
                            try
                            {
                                fileWriter.flush();
                            }
                            finally
                            {
                                fileWriter.close();
                            }
                        }

                        // Registration for ads notifications
                        // Checks performed:
                        //   - Android 2.2 minimum
                        //   - ads register URL is set
                        //   - C2DM registration is present
                        //   - C2DM feature enabled
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO
                                && !TextUtils.isEmpty(get(M_ADS_REGISTER_URL))
                                && !TextUtils.isEmpty(C2DMReceiver.checkIfAlreadyRegistered())
                                && ConnectionConfiguration.getProperty("feature_c2dm", false))
                        {
                            AdNotificationManager.AskForRegistration(get(M_ADS_REGISTER_URL));
                        }
                    }
                }
                catch (Exception e)
                {
                    Debug.printException(e);
                }
                checkVersion();
            }
        }
    }

    /**
     * Transform internal version format to the given one.
     *
     * @param version		The version to format
     * @return				The formatted version
     */
    public static final String formatVersion(final String version)
    {
        // Everything from the last '-' onward is removed. Example: "1.2.3-45" gives "1.2.3" and
        // "1.2-rc-2" gives "1.2-rc"; a version without '-' is returned unchanged. version must not
        // be null, or lastIndexOf throws.
        final int dashSeparator = version.lastIndexOf('-');
        return (dashSeparator >= 0) ? version.substring(0, dashSeparator) : version;
    }

    /**
     * Tell if the Appparam is on the distant servers.
     *
     * @return if the appparam is on the distant servers.
     */
    public final boolean isDistantAppParam()
    {
        return DISTANT == mAppParamState;
    }

    /**
     * Set the AppParam state.
     *
     * @param where this value says where the appParam is.
     */
    public final void updateAppParam(final byte where)
    {
        mAppParamState = where;
    }

    /**
     * Display the JAD version message if the version is available in appparam.
     */
    private final void checkVersion()
    {
        // In any state other than DISTANT this method does nothing.
        if (DISTANT == mAppParamState)
        {
            final String version = get(M_CHECK_VERSION_VERSION, null);
            final String jadUrl = get(M_CHECK_VERSION_JAD_URL, null);

            final boolean mandatory = get(M_CHECK_VERSION_MANDATORY, false);
            // A prompt is shown if any one of version, JAD URL or the mandatory flag is present.
            // An empty message falls back to a built-in text that depends on the mandatory flag.
            if (null != version || null != jadUrl || mandatory)
            {
                String jadMessage = get(M_CHECK_VERSION_JAD_MSG, null);
                if (null == jadMessage || 0 == jadMessage.length())
                {
                	if (!mandatory)
                	{
                		jadMessage = Proxy.PROXY.serviceManager.getString(R.string.ixnevexTransportCheckVersionMessage);
                	}
                	else
                	{
                		jadMessage = Proxy.PROXY.serviceManager.getString(R.string.ixnevexTransportCheckVersionMessageMendatory);
                	}
                }

                Proxy.PROXY.serviceManager.showCheckVersionDialog(jadMessage, jadUrl, mandatory);
            }
            else
            {
            	// System messages are delivered only when no version prompt is shown, and only in
            	// the DISTANT state.
            	deserializeSystemMessage();
            }
        }
    }

    private final void deserializeSystemMessage()
    {
        final String serializedMessages = get(M_SYSTEM_MESSAGE, null);
        if (!TextUtils.isEmpty(serializedMessages))
        {
            try
            {
                final byte[] serializedMessagesAsBytes = serializedMessages.getBytes("UTF-8");

                // Build a serialized buffer with the system message
                // (header)     Flags (1 byte)
                //              Length (4 bytes)
                // (events)     2 bytes
                //              Serialized event (Length bytes)
                final int systemMessagesLength = serializedMessagesAsBytes.length;
                final int pduLength = systemMessagesLength;
                final byte[] pduLengthAsByteArray = new byte[4];
                pduLengthAsByteArray[0] = (byte) ((pduLength >> 24) & 0xff);
                pduLengthAsByteArray[1] = (byte) ((pduLength >> 16) & 0xff);
                pduLengthAsByteArray[2] = (byte) ((pduLength >> 8) & 0xff);
                pduLengthAsByteArray[3] = (byte) (pduLength & 0xff);

                // Frame layout: one flag byte, a 4-byte big-endian length, two event bytes, then
                // the payload, so the buffer size is length + 7. The length counts only the
                // payload. Example: a 300-byte payload gives length bytes 00 00 01 2C and a
                // 307-byte buffer.
                final ByteArrayBuffer buf = new ByteArrayBuffer(pduLength + 7);
                buf.append((byte) 0); // header
                buf.append(pduLengthAsByteArray, 0, pduLengthAsByteArray.length);
                buf.append((byte) 0); // event
                buf.append((byte) 0);
                buf.append(serializedMessagesAsBytes, 0, serializedMessagesAsBytes.length);

                final Queue<MIMMPCommand> pdus = new LinkedList<MIMMPCommand>();
                DeserializationContext.deSerialize(pdus, new ByteArrayInputStream(buf.buffer(), 0, buf.length()));

                // Send the message
                while (!pdus.isEmpty())
                {
                    CoreCommunication.CORE.receiveEvent(pdus.poll());
                }
            }
            catch (Exception ex)
            {
                Debug.println(Debug.TYPE_DEBUG, TAG, "System message deserialization failed");
                Debug.printException(ex);
            }
        }
    }

    /**
     * Reset versionning properties.
     */
    private final void resetCheckVersionProperties()
    {
        if (!configuration.isEmpty())
        {
            remove(M_CHECK_VERSION_JAD_MSG);
            remove(M_CHECK_VERSION_JAD_URL);
            remove(M_CHECK_VERSION_VERSION);
            remove(M_CHECK_VERSION_MANDATORY);
        }
    }

    /**
     * Reset the state and clear all the parameters.
     */
    public final void destroy()
    {
        // Resetting firstLaunch makes the WiFi and roaming kill switches run again on the next
        // distant load.
        firstLaunch = true;
        appParamFile = null;
        configuration.clear();
        mAppParamState = NONE;
    }

    /**
     * Build the map of the application parameters.
     *
     * @param contentStream the stream of data, read as UTF-8.
     */
    private final void parse(final InputStream contentStream)
                                           throws IOException
    {
    	int iindex = 0;
    	int appIndex = 0;

    	String key = null;
        byte[] content = new byte[1024];
        try
        {
	        // The stream is read one byte at a time into a buffer that grows by 1024 bytes when
	        // full. Example: a 1500-byte stream grows the buffer to 2048 when byte 1025 arrives,
	        // then it is trimmed to 1500 below. A read error is logged and rethrown, so nothing is
	        // parsed.
	        while ((iindex = contentStream.read()) >= 0)
	        {
	        	byte[] temp = content;
	        	if (appIndex == content.length)
	        	{
	        		content = new byte[content.length + 1024];
	        		System.arraycopy(temp, 0, content, 0, appIndex);
	        		temp = content;
	        	}

	        	temp[appIndex++] = (byte) iindex;
	        }
        }
        catch (Exception e)
        {
        	Debug.printException(e);
        	throw new IOException(e.toString());
        }

        byte[] temp = new byte[appIndex];
        System.arraycopy(content, 0, temp, 0, appIndex);
        content = temp;

    	// Each line is read as key=value. Turning every '\r' into '\n' makes a "\r\n" ending two
    	// '\n' characters, which the step of 2 below depends on. Example: "A=1\r\nB=2\r\n" becomes
    	// "A=1\n\nB=2\n\n"; '=' is at 1 and '\n' at 3, so the value is "1" and the next key starts
    	// at 5.
    	final String stringContent = new String(content, "UTF-8").replace('\r', '\n');
    	int start = 0;

    	// Parsing replaces the whole map. Nothing from an earlier load survives, including keys
    	// the new content leaves out.
    	configuration.clear();

    	while (start < appIndex)
    	{
    		// Get name
    		iindex = stringContent.indexOf('=', start);
    		if (iindex < 0)
    		{
    		    break ;
    		}

    		key = stringContent.substring(start, iindex);

    		// Get value
    		iindex = stringContent.indexOf('\n', iindex);
    		if (iindex < 0)
    		{
    		    iindex = stringContent.length();
    		}
    		// The value runs from just past the first '=' to the line end, so later '=' characters
    		// stay in the value. Lines with an empty key or empty value are dropped by put.
    		put(key, stringContent.substring(start + key.length() + 1, iindex));

    		// Lines end with "\r\n", both turned into '\n'
    		start = iindex + 2;
    	}
    }

    /**
     * Display the error related to the failed AppParam geting.
     *
     * @param connector the object who failed to connect.
     */
    private final void manageAppParamError(final HttpConnector connector)
    {
    	// With the CJM feature on, known HTTP codes map to specific texts. 401, 412 and 302 offer
    	// an exit button; the others offer OK. Codes not listed show nothing.
    	if (null != connector && ConnectionConfiguration.getProperty("feature_cjm", false))
        {
    	    int message;
        	switch (connector.getResponseCode())
            {
            case 400:
            	message = R.string.httpErrorBadRequest;
            	break;
            case 401:
            	Proxy.PROXY.serviceManager.showGatewayError(
            			Proxy.PROXY.serviceManager.getString(R.string.httpErrorUnauthorized),
                        Proxy.PROXY.serviceManager.getString(R.string.ixnevexTransportMessageExit),
                        2147483646);
            	return ;
            case 403:
            	message = R.string.httpErrorForbidden;
            	break;
            case 404:
            	message = R.string.httpErrorNotFound;
            	break;
            case 412:
            	Proxy.PROXY.serviceManager.showGatewayError(
            			Proxy.PROXY.serviceManager.getString(R.string.httpErrorPreconditionFailed),
                        Proxy.PROXY.serviceManager.getString(R.string.ixnevexTransportMessageExit),
                        2147483646);
            	return ;
            case 500:
            	message = R.string.httpErrorServerError;
            	break;
            case 502:
            	message = R.string.httpErrorBadGateway;
            	break;
            case 503:
            	message = R.string.httpErrorServiceUnavailable;
            	break;
            case 504:
            	message = R.string.httpErrorGatewayTimeout;
            	break;
            case 415:
            	message = R.string.httpErrorUnsupportedMediaType;
            	break;
            case 302:
            	Proxy.PROXY.serviceManager.showGatewayError(
            			Proxy.PROXY.serviceManager.getString(R.string.httpErrorMovedTemporarily),
                        Proxy.PROXY.serviceManager.getString(R.string.ixnevexTransportMessageExit),
                        2147483646);
            	return ;
            default:
            	return ;
            }

        	Proxy.PROXY.serviceManager.showGatewayError(
        			Proxy.PROXY.serviceManager.getString(message),
                    Proxy.PROXY.serviceManager.getString(R.string.ixnevexTransportMessageOk),
                    0);
        }
        else
        {
            final String fblErrorMsg = String.format(
                Proxy.PROXY.serviceManager.getString(R.string.STR_SERVICE_ERROR),
                Proxy.PROXY.serviceManager.getString(R.string.network_error));
            Proxy.PROXY.serviceManager.showGatewayError(
            		fblErrorMsg,
                    Proxy.PROXY.serviceManager.getString(R.string.ixnevexTransportMessageExit),
                    2147483646);
        }
    }

    /**
     * Constant for no appParam.
     */
    public static final transient byte NONE = 0x00;

    /**
     * Constant for local appParam.
     */
    public static final transient byte LOCAL = 0x01;

    /**
     * Constant for distant appParam.
     */
    public static final transient byte DISTANT = 0x02;

    /**
     * The static instance of the AppParam.
     */
    public static final AppParam APP_PARAM = new AppParam();

    /**
     * String value for Bypass Nothing.
     */
    public static final transient String BYPASS_NOTHING = "Nothing";

    /**
     * String value for Bypass WIFI.
     */
    public static final transient String BYPASS_WIFI = "WIFI";

    /**
     * String value for Bypass Always.
     */
    public static final transient String BYPASS_ALWAYS = "Always";

    /**
     * String value for Roaming.
     */
    public static final transient String ROAMING = "Roaming";
}
