package com.ixnevex.android.transport.http;

import android.text.TextUtils;
import android.util.Log;

import com.ixnevex.android.framework.core.ServiceManager;
import com.ixnevex.android.framework.proxy.AppParam;
import com.ixnevex.android.framework.proxy.ClientAuthentication;
import com.ixnevex.android.framework.proxy.ConnectionConfiguration;
import com.ixnevex.android.framework.proxy.LocaleDetection;
import com.ixnevex.android.framework.utilities.Debug;
import com.ixnevex.android.framework.utilities.DebugConstants;
import com.ixnevex.android.framework.utilities.Utilities;
import com.ixnevex.android.transport.ConnectionInformation;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;
import java.util.zip.Deflater;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

import javax.net.ssl.HttpsURLConnection;

/**
 * Http connector. two method available :<br>
 * - connectIn<br>
 * - readWrite<br>
 */
public final class HttpConnector {

/*-------------------------------------------------------------------------------------------------------------------------*
 * VARIABLES
 *-------------------------------------------------------------------------------------------------------------------------*/
	
	/**
	 * Ixnevex agent name
	 */
	private static final transient String		MIYO_USER_AGENT			= "Ixnevex";
	
	/**
	 * Key marking the demo mode, where a generated MSISDN is used
	 */
	private static final transient String		MIYO_DEMO_KEY			= "MiyoDemo";
	
	/**
	 * Named format for unique key generation
	 */
	private static final transient String		MIYO_DEMO_VALUE			= "SUP%04d";

	/*----------------------------------------------------
	 * COMPRESSION 
	 *--------------------------------------------------*/ 
	
	/**
	 * Minimum size to trigger compression
	 */
	private static final transient long			WRITE_COMPRESS			= 1 * 1024 * 1024; //1 MBytes
	
	/**
	 * Timeout connection in milliseconds
	 */
	private static final transient int			CONNECTION_TIMEOUT		= (int) TimeUnit.SECONDS.toMillis(5);
	
	/**
	 * Timeout read in milliseconds
	 */
	private static final transient int			READ_TIMEOUT			= (int) TimeUnit.SECONDS.toMillis(30);

	/*----------------------------------------------------
	 * VARIABLES URL 
	 *--------------------------------------------------*/ 
	
	/**
	 * Protocol 
	 */
	private transient String					protocol;
	
	/**
	 * Host
	 */
	private transient String					host;
	
	/**
	 * Port
	 */
	private transient int						port;
	
	/**
	 * Path
	 */
	private transient String					path;

	/**
	 * Interval for delay between retry
	 */
	private transient long						retryInterval;

	/*----------------------------------------------------
	 * DATAS 
	 *--------------------------------------------------*/ 
	
	/**
	 * Response code 
	 */
	private transient int						mResponseCode			= HttpURLConnection.HTTP_OK;
	
	/**
	 * Received error message
	 */
	private final transient StringBuilder		httpError				= new StringBuilder();

	/** 
	 * List of headers.<br>
	 * Value : H1, V1, H2, V2, ...<br>
	 */
	private final transient List<String>		listHeaders				= new ArrayList<String>(5);

	/**
	 * List of parameters.<br>
	 * Value : P1=V1, P2=V2, ...<br>
	 */
	private final transient List<String>		listParameters			= new ArrayList<String>(5);

/*-------------------------------------------------------------------------------------------------------------------------*
 * CONSTRUCTORS
 *-------------------------------------------------------------------------------------------------------------------------*/
		
	/**
	 * Http connector
	 * @param p_Url URL
	 * @param p_RetryInterval interval
	 */
	public HttpConnector (final String p_Url, final long p_RetryInterval) {
		try {
			URL url = new URL(p_Url);
			this.protocol		= url.getProtocol();
			this.host			= url.getHost();
			this.port			= url.getPort();
			this.path			= url.getPath();
			this.retryInterval	= p_RetryInterval;
			
			addHeader("User-Agent", MIYO_USER_AGENT);
			addParameter("User-Agent", MIYO_USER_AGENT);
		} catch (MalformedURLException p_E) {
			throw new InvalidParameterException(p_E.getMessage());
		}
		
	}

	/**
	 * Http connector
	 * @param p_Protocol protocol
	 * @param p_Host host
	 * @param p_Port port
	 * @param p_Path path
	 * @param p_RetryInterval interval
	 */
	public HttpConnector (final String p_Protocol, final String p_Host, final int p_Port, final String p_Path, final long p_RetryInterval) {
		this.protocol		= p_Protocol;
		this.port			= p_Port;
		this.host			= p_Host;
		this.path			= p_Path;
		this.retryInterval	= p_RetryInterval;
		
		addHeader("User-Agent", MIYO_USER_AGENT);
		addParameter("User-Agent", MIYO_USER_AGENT);
	}
	
	/**
	 * Connect to update url, protocol, host and path.
	 * @param p_Url url like http://host.example
	 * @return true if url updated
	 */
	public final boolean updateURLConnection (final String p_Url) {
		if (!TextUtils.isEmpty(p_Url)) {
			try {
				URL url = new URL(p_Url);
				this.protocol		= url.getProtocol();
				this.host			= url.getHost();
				this.port			= url.getPort();
				this.path			= url.getPath();
				return true;
			} catch (MalformedURLException p_E) {
				Debug.printException(p_E);
			}
		}
		return false;
	}
	
/*-------------------------------------------------------------------------------------------------------------------------*
 * 
 *-------------------------------------------------------------------------------------------------------------------------*/
	
	/**
	 * Add msisdn property<br>
	 * Needed propery "config_default_http_key" and "config_default_http_value"
	 * @param p_HttpConnector	current connector
	 */
	public static final void addMSISDN(final HttpConnector p_HttpConnector) {
		String tempKey = ConnectionConfiguration.getProperty("config_default_http_key");
		if (!TextUtils.isEmpty(tempKey)) {
			String tempMsisdn = ConnectionInformation.obtainMSISDN();
			if (TextUtils.isEmpty(tempMsisdn)) {
				tempMsisdn = ConnectionConfiguration.getProperty("config_default_http_value");
			} 
			if (tempKey.contains(MIYO_DEMO_KEY)) {
				try {
					tempMsisdn = AppParam.APP_PARAM.get("M_USER_MSISDN", String.format(MIYO_DEMO_VALUE, Integer.valueOf(new Random().nextInt(10000))));
					if (!tempMsisdn.startsWith("SUP")) {
						tempMsisdn = String.format(MIYO_DEMO_VALUE, Integer.valueOf(new Random().nextInt(10000)));
					}
				} catch (Exception p_Exception) {
					tempMsisdn = String.format(MIYO_DEMO_VALUE, Integer.valueOf(new Random().nextInt(10000)));
				}
			}
			if (!TextUtils.isEmpty(tempMsisdn)) { 
				for (String tempPropertyKey : tempKey.split(",")) {
					if (!tempPropertyKey.equals(MIYO_DEMO_KEY)) {
						p_HttpConnector.addHeader(tempPropertyKey, tempMsisdn);
						p_HttpConnector.addParameter(tempPropertyKey, tempMsisdn);
					}
				}
			}
		}
	}

	/**
	 * Add IMSI property<br>
	 * Needed propery "config_use_imsi", "config_encrypt_key" and "config_encrypt_value"
	 * @param p_HttpConnector HttpConnector
	 */
	public static final void addIMSI (final HttpConnector p_HttpConnector) {
		try {
			if (ConnectionConfiguration.getProperty("config_use_imsi", false) 
					&& ConnectionConfiguration.getProperty("config_encrypt_key") != null 
					&& ConnectionConfiguration.getProperty("config_encrypt_value") != null) {
				
				String sId = ConnectionInformation.getSubscriberId();
				if (TextUtils.isEmpty(sId) || TextUtils.getTrimmedLength(sId) < 15) {
					sId = Utilities.getUniqueId();
				}
				if (!TextUtils.isEmpty(sId)) { 
					final byte algo = 2;
					p_HttpConnector.addParameter("MiyoAlgoId", String.valueOf(algo));
					p_HttpConnector.addParameter("MiyoImsi", ClientAuthentication.encodeDes(algo, sId));
					p_HttpConnector.addParameter("MiyoKeyId", ConnectionConfiguration.getProperty("config_encrypt_key"));
					p_HttpConnector.addParameter("MiyoAuth", ClientAuthentication.encodeDes(algo,
							String.format("%s/%s/%s", ConnectionConfiguration.getProperty("PhoneID"), 
									ConnectionConfiguration.getProperty("ApplicationID"),
									LocaleDetection.getLanguageCode())));
				}
			}
		} catch (Exception p_Exception) {
			Log.e(HttpConnector.class.getSimpleName(), "Unable to add IMSI", p_Exception);
		}
	}
	
	private static final String encode(final String p_String) {
		try {
			return URLEncoder.encode(p_String, "UTF-8");
		} catch (Exception p_Exception) {
			// NOP
		}
		return p_String;
	}

	/**
	 * <pre>
	 * Add a header.
	 * You must call : <li>cleanAllDatas (if needed) then <li>addHeader(for all headers) then <li>connectIn or readWrite
	 * @param p_Header key header
	 * @param p_Value value header 
	 */
	public final void addHeader(final String p_Header, final String p_Value) {
		if (!TextUtils.isEmpty(p_Header) && !TextUtils.isEmpty(p_Value)) {
			this.listHeaders.add(p_Header);
			this.listHeaders.add(p_Value);
		}
	}
	
	/**
	 * <pre>
	 * Add a header.
	 * You must call : <li>cleanAllDatas (if needed) then <li>addHeader(for all headers) then <li>connectIn or readWrite
	 * @param p_Header key header
	 */
	public final void addHeader(final String p_Header) {
		addHeader(p_Header, ConnectionConfiguration.getProperty(p_Header));
	}
	
	/**
	 * <pre>
	 * Add a parameter.
	 * You must call : <li>cleanAllDatas (if needed) then <li>addParameter(for all parameters) then <li>connectIn or readWrite
	 * @param p_Parameter key parameter
	 * @param p_Value value parameter
	 */
	public final void addParameter(final String p_Parameter, final String p_Value) {
		if (!TextUtils.isEmpty(p_Parameter) && !TextUtils.isEmpty(p_Value)) {
			this.listParameters.add(String.format("%s=%s", p_Parameter, encode(p_Value)));
		}
	}

	/**
	 * <pre>
	 * Add a parameter.
	 * You must call : <li>cleanAllDatas (if needed) then <li>addParameter(for all parameters) then <li>connectIn or readWrite
	 * @param p_Parameter key parameter
	 */
	public final void addParameter(final String p_Parameter) {
		addParameter(p_Parameter, ConnectionConfiguration.getProperty(p_Parameter));
	}

	/**
	 * Connect and wait input stream<br> 
	 * You must call : <li>cleanAllDatas (if needed) then <li>addParameter (for all parameters) then <li>addHeader (for all headers) 
	 * then <li>this method with datas 
	 * @param isGetMethod true means GET otherwise means POST
	 * @param p_Attempts count of retry
	 * @return input stream received null otherwise
	 */
	public final InputStream connectIn (final boolean isGetMethod, int p_Attempts) {
		HttpURLConnection connection = null;
		OutputStreamWriter out = null;
		boolean launch = true;
		InputStream returnInput = null;
		while ( --p_Attempts >= 0 && launch && ConnectionInformation.haveValidNetwork()) {
			try {
				httpError.setLength(0);
				launch = ServiceManager.isLaunch;
				if (launch) {
					
					StringBuilder tempUrlSb = new StringBuilder(String.format("%s://%s", this.protocol, this.host));
					if (this.port > 0 && this.port != 80 && this.port != 443) {
						tempUrlSb.append(':').append(this.port);
					}
					if (!TextUtils.isEmpty(this.path)) {
						if (this.path.charAt(0) != '/') {
							tempUrlSb.append('/');
						}
						tempUrlSb.append(this.path); 
					}
					
					StringBuilder tempSbParams = new StringBuilder();
					if (!this.listParameters.isEmpty()) {
						tempSbParams.append(this.listParameters.get(0));
						for (int i = 1, size = this.listParameters.size(); i < size; i++) {
							tempSbParams.append('&');
							tempSbParams.append(this.listParameters.get(i));
						}
					}
					tempUrlSb.append('?');
					tempUrlSb.append(tempSbParams.toString());
					
					Debug.printv("URL = ", tempUrlSb.toString());
					URL url = new URL(tempUrlSb.toString());
					if (TextUtils.equals("https", url.getProtocol())) {
						connection = (HttpsURLConnection) url.openConnection();
					} else {
						connection = (HttpURLConnection) url.openConnection();
					}
					connection.setUseCaches(false);
					connection.setDoInput(true);
					connection.setDoOutput(!isGetMethod);
					connection.setConnectTimeout(CONNECTION_TIMEOUT);
					connection.setReadTimeout(READ_TIMEOUT);
					connection.setRequestMethod(isGetMethod ? "GET" : "POST");
					for (int i = 0, size = this.listHeaders.size(); i < size; i+=2) {
						connection.addRequestProperty(this.listHeaders.get(i), this.listHeaders.get(i+1));
					}
					
					connection.setRequestProperty("Accept-Encoding", "gzip, deflate");
					
					connection.connect();

					if (!isGetMethod && !this.listParameters.isEmpty()) {
						out = new OutputStreamWriter (connection.getOutputStream());
						out.write(tempSbParams.toString());
						out.flush();
					}
					
					returnInput = getInputStream(connection);
					
					break;
					
				} else {
					p_Attempts = 0;
				}
			} catch (Exception p_Exception) {
				Debug.printException(p_Exception);
				if (p_Attempts > 0) {
					if (connection != null && ConnectionConfiguration.getProperty("feature_cjm", false)) {
						try {
							mResponseCode = connection.getResponseCode();
						} catch (Exception p_Exception2) {
							Debug.printException(p_Exception2);
							delayRetryInterval();
							continue;
						}
						switch (mResponseCode) {
							case HttpURLConnection.HTTP_MOVED_TEMP:
							case HttpURLConnection.HTTP_UNAUTHORIZED:
							case HttpURLConnection.HTTP_PRECON_FAILED:
								// no retry for these responses
								return null;
							default :
								delayRetryInterval();
						}
					} else {
						delayRetryInterval();
					}
				} else {
					manageErrorConnection(connection, p_Exception);
				}
			} finally {
				if (returnInput == null && connection != null) {
					connection.disconnect();
					connection = null;
				}
				if (out != null) {
	                try { out.close(); } catch (Exception p_Exception2) { /* NOP */ }
	            }
			}
		}
		return returnInput;
	}
	
	/**
	 * Connect and read and wait response (bytes)<br>
	 * You must call : <li>cleanAllDatas (if needed) then <li>addParameter (for all parameters) then <li>addHeader (for all headers) 
	 * then <li>this method with datas 
	 * @param p_BytesToWrite bytes to write
	 * @param isGetMethod true means GET otherwise means POST
	 * @param p_Attempts count of retry
	 * @param p_CompressFeature compress if write to transport exceed WRITE_COMPRESS bytes
	 * @return response (bytes) null if not ok
	 */
	public final byte[] readWrite (byte[] p_BytesToWrite, final boolean isGetMethod, int p_Attempts,
			final boolean p_CompressFeature) {
		HttpURLConnection connection = null;
		OutputStream out = null;
		boolean launch = true;
		byte[] returnBytes = null;
		while ( --p_Attempts >= 0 && launch && ConnectionInformation.haveValidNetwork()) {
			InputStream in = null;
			try {
				httpError.setLength(0);
				launch = ServiceManager.isLaunch;
				if (launch) {
					StringBuilder tempUrlSb = new StringBuilder(String.format("%s://%s", this.protocol, this.host));
					if (this.port > 0 && this.port != 80 && this.port != 443) {
						tempUrlSb.append(':').append(this.port);
					}
					if (!TextUtils.isEmpty(this.path)) {
						if (this.path.charAt(0) != '/') {
							tempUrlSb.append('/');
						}
						tempUrlSb.append(this.path); 
					}
					
					if (isGetMethod) {
						int tempSizeParams = this.listParameters.size();
						if (tempSizeParams > 0) {
							tempUrlSb.append('?');
							tempUrlSb.append(this.listParameters.get(0));
							for (int i = 1; i < tempSizeParams; i++) {
								tempUrlSb.append('&');
								tempUrlSb.append(this.listParameters.get(i)); 
							}
						}
					}
					
					URL url = new URL(tempUrlSb.toString());
					if (TextUtils.equals("https", url.getProtocol())) {
						connection = (HttpsURLConnection) url.openConnection();
					} else {
						connection = (HttpURLConnection) url.openConnection();
					}
					connection.setUseCaches(false);
					connection.setDoInput(true);
					connection.setDoOutput(!isGetMethod);
					connection.setConnectTimeout(CONNECTION_TIMEOUT);
					connection.setReadTimeout(READ_TIMEOUT); 
					connection.setRequestMethod(isGetMethod? "GET" : "POST");
					
					for (int i = 0, size = this.listHeaders.size(); i < size; i+=2) {
						connection.addRequestProperty(this.listHeaders.get(i), this.listHeaders.get(i+1));
					}
					
					connection.setRequestProperty("Accept-Encoding", "gzip, deflate");
					
					if (p_CompressFeature && WRITE_COMPRESS < p_BytesToWrite.length) {
						connection.setRequestProperty("Content-Encoding", "gzip");
					}
					
					connection.connect();
					
					if (!isGetMethod) {
						out = getOutputStream(p_CompressFeature && WRITE_COMPRESS < p_BytesToWrite.length, connection);
						out.write(p_BytesToWrite);
						out.flush();
						out.close(); out = null;
					}

					ByteArrayOutputStream tempBufferOut = new ByteArrayOutputStream();
					in = getInputStream(connection);
					
					byte[] tempBuffer = new byte[4096];
					int tempRead = 0;
					while ( (tempRead = in.read(tempBuffer)) >= 0 ) {
						tempBufferOut.write(tempBuffer, 0, tempRead);
					}
					tempBufferOut.flush();
					in.close();
					in = null;
					
					returnBytes = tempBufferOut.toByteArray();
					
					break;
					
				} else {
					p_Attempts = 0;
				}
			} catch (Exception p_Exception) {
				Debug.printException(p_Exception);
				if (p_Attempts > 0) {
					delayRetryInterval();
				} else {
					manageErrorConnection(connection, p_Exception);
				}
			} finally {
				if (in != null) { try { in.close(); } catch (Exception p_Exception2) { /* NOP */ } }
				if (out != null) { try { out.close(); } catch (Exception p_Exception2) { /* NOP */ } }
				if (connection != null) {
					connection.disconnect();
				}
			}
		}
		return returnBytes;
	}

	/** 
	 * Clean datas of connection allow.<br>
	 * You must call before each call of : <li>addParameter <li>addHeader 
	 */
	public final void cleanAllDatas() {
		this.listHeaders.clear();
		this.listParameters.clear();
	}

	/**
	 * Return InputStream from connection
	 * @param p_Connection connection
	 * @return input stream
	 * @throws IOException
	 */
	private final InputStream getInputStream (final HttpURLConnection p_Connection) throws IOException {
		InputStream tempIn = p_Connection.getInputStream();
		String tempEncoding = p_Connection.getHeaderField("Content-Encoding");
		if (!TextUtils.isEmpty(tempEncoding)) {
			if (-1 != tempEncoding.indexOf("gzip")) {
				tempIn = new GZIPInputStream(tempIn);
			} else if (-1 != tempEncoding.indexOf("deflate")) {
				tempIn = new InflaterInputStream(tempIn, new Inflater(true));
			}
		}
		return tempIn;
	}

	private final OutputStream getOutputStream (final boolean p_IsGzip, final HttpURLConnection p_Connection) throws IOException {
		OutputStream tempOut = p_Connection.getOutputStream();
		if (p_IsGzip) {
			tempOut = new GZIPOutputStream(tempOut) {
				{
					def.setLevel(Deflater.BEST_COMPRESSION);
				}
			};
		}
		return tempOut;
	}
	
	/**
	 * Return error stream from connection
	 * @param p_Connection connection
	 * @return input stream
	 * @throws IOException
	 */
	private final InputStreamReader getErrorStream (final HttpURLConnection p_Connection) throws IOException {
		InputStreamReader inReader = null;
		InputStream tempIn = p_Connection.getErrorStream();
		if (tempIn == null) {
			return null;
		}
		String tempEncoding = p_Connection.getHeaderField("Content-Encoding");
		if (!TextUtils.isEmpty(tempEncoding)) {
			if (-1 != tempEncoding.indexOf("gzip")) {
				tempIn = new GZIPInputStream(tempIn);
				inReader = new InputStreamReader(tempIn);
			} else if (-1 != tempEncoding.indexOf("deflate")) {
				tempIn = new InflaterInputStream(tempIn, new Inflater(true));
				inReader = new InputStreamReader(tempIn);
			} else {
				inReader = new InputStreamReader(tempIn);
			}
		} else {
			inReader = new InputStreamReader(tempIn);
		}
		return inReader;
	}

	/**
	 * Delay between retry and if value of time
	 */
	private final void delayRetryInterval() {
		if (ServiceManager.isLaunch && this.retryInterval > 0) {
			Utilities.sleep(this.retryInterval);
		}
	}
	
	/**
	 * Retrieve http error if exist<br>
	 * Use only when an exception or false return from readWrite or connectIn
	 * @return error or empty (never null) 
	 */
	public final String getHTTPError() {
		return this.httpError.toString();
	}

	/**
	 * Manage error connection	
	 */
	private final void manageErrorConnection (final HttpURLConnection p_Connection, final Exception p_Exception) {
		if (p_Connection != null && p_Exception instanceof IOException && p_Connection.getErrorStream() != null) {
			try {
				BufferedReader reader = new BufferedReader(getErrorStream(p_Connection));
				try {
					String str = null;
					while ((str = reader.readLine()) != null) {
						this.httpError.append(str);
					}
				} finally {
					reader.close();
				}
				if (DebugConstants.DEBUG_ON) {
					Debug.println(Log.ERROR, "HTTP_CONNECTION", "HTTP error code : ", p_Connection.getResponseCode());
					Debug.println(Log.ERROR,  "HTTP_CONNECTION", "HTTP error message : ", p_Connection.getResponseMessage());
					Debug.println(Log.ERROR,  "HTTP_CONNECTION", "HTTP error stream : ", this.httpError.toString());
				}
			} catch (Exception p_Exception2) {
				this.httpError.setLength(0);
			}
		} else {
			if (!TextUtils.isEmpty(p_Exception.getMessage())) {
				this.httpError.append(p_Exception.getMessage());
			} else if (!TextUtils.isEmpty(p_Exception.getLocalizedMessage())) {
				this.httpError.append(p_Exception.getLocalizedMessage());
			}
		}
	}
	
	/**
	 * Return response code<br>
	 * Use only when an exception or false return from readWrite or connectIn
	 * @return last response code
	 */
	public final int getResponseCode() {
		return this.mResponseCode;
	}

}
