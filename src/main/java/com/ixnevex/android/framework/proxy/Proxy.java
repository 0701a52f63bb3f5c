package com.ixnevex.android.framework.proxy;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.text.TextUtils;

import com.ixnevex.android.framework.core.IxnevexService;
import com.ixnevex.android.framework.core.ServiceDescription;
import com.ixnevex.android.framework.core.ServiceManager;
import com.ixnevex.android.framework.database.ColumnDescription;
import com.ixnevex.android.framework.database.Database;
import com.ixnevex.android.framework.filetransfer.AvatarTransferManager;
import com.ixnevex.android.framework.filetransfer.FileTransferManager;
import com.ixnevex.android.framework.utilities.Debug;
import com.ixnevex.android.framework.utilities.Utilities;
import com.ixnevex.android.framework.utilities.cache.Cache;
import com.ixnevex.android.framework.utilities.io.UtilIO;
import com.ixnevex.android.framework.utilities.thread.DelayedAction;
import com.ixnevex.android.framework.utilities.thread.DelayedActionManager;
import com.ixnevex.android.transport.ConnectionInformation;
import com.ixnevex.android.transport.CypherMode;
import com.ixnevex.android.transport.MIMMPCommand;
import com.ixnevex.android.transport.Parameter;
import com.ixnevex.android.transport.c2dm.C2DMReceiver;
import com.ixnevex.android.transport.sms.SMSReceiver;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import ixnevex.android.microsoft.wlm.R;

import org.apache.http.util.ByteArrayBuffer;

@SuppressLint("StringFormatMatches")
public final class Proxy {
	/**
	 * TAG debug.
	 */
	private static final transient String TAG = "Proxy";

	// The scheduler management

	/**
	 * {@link #CORE_POOL_SIZE} pool size.
	 */
	private static final transient int CORE_POOL_SIZE = 2;
	/**
	 * {@link #MAXIMUM_POOL_SIZE} pool size.
	 */
	private static final transient int MAXIMUM_POOL_SIZE = 10;
	/**
	 * {@link #KEEP_ALIVE} keep alive time of the pool threads, in seconds.
	 */
	private static final transient int KEEP_ALIVE = 10;
	/**
	 * {@link #TIME_REPEAT}, period in seconds between two runs of a scheduled task.
	 */
	private static final transient int TIME_REPEAT = 2; // Time base
	/**
	 * {@link #DEFAULT_PDU} default PDU.
	 */
	private static final transient int DEFAULT_PDU = 61440;

	// Information keys
	/**
	 * {@link #LOCALE} locale of client
	 */
	public static final transient String LOCALE = "locale";
	/**
	 * {@link #RELEASE_VERSION} version of client application
	 */
	private static final transient String RELEASE_VERSION = "releaseVersion";

	// Database
	/**
	 * Database name
	 */
	public static final transient String DATABASE_NAME = "IxnevexProxyDatabase";
	/**
	 * Table Stockage information
	 */
	public static final transient String TABLE_INFORMATION = "information";
	/**
	 * Column holding the information name
	 */
	public static final transient String TABLE_INFORMATION_COLUMN_NAME = "name";
	/**
	 * Column holding the information value
	 */
	public static final transient String TABLE_INFORMATION_COLUMN_VALUE = "value";

	/**
	 * Description pour la colonne NAME
	 */
	static final transient ColumnDescription DESCRIPTION_TABLE_INFORMATION_COLUMN_NAME = new ColumnDescription(TABLE_INFORMATION_COLUMN_NAME, 1);
	/**
	 * Description pour la colonne VALUE
	 */
	static final transient ColumnDescription DESCRIPTION_TABLE_INFORMATION_COLUMN_VALUE = new ColumnDescription(TABLE_INFORMATION_COLUMN_VALUE, 1);
	/**
	 * Columns to get value
	 */
	static final transient String[] TABLE_INFORMATION_COLUMN_GET_VALUE = { TABLE_INFORMATION_COLUMN_VALUE };
	/**
	 * Columns to return
	 */
	static final transient String[] TABLE_INFORMATION_COLUMNS = { TABLE_INFORMATION_COLUMN_NAME, TABLE_INFORMATION_COLUMN_VALUE };

	/**
	 * Un seul proxy par application
	 */
	public static final transient Proxy PROXY = new Proxy();

	static {
		// The SMS receiver forwards its events to the proxy
		SMSReceiver.proxy = PROXY;
	}

	/**
	 * Base de donnees du proxy.
	 */
	static transient Database databaseProxy = null;

	/**
	 * Set of service to reopen
	 */
	static final transient List<ReopenMe> reopenList = new ArrayList<ReopenMe>();

	/**
	 * Returns a database value for one given key in information table
	 * 
	 * @param name
	 *            the key of the value to get
	 * @return value of the key
	 */
	public static final String obtainInformation(final String name) {
		// With assertions disabled, a null name goes on to the query. The method returns null when
		// the database is closed or no row matches.
		assert name != null : "Name parameter must not be null";

		String value = null;
		final Cursor cursor = (databaseProxy == null) ? null : databaseProxy.select(TABLE_INFORMATION,
				TABLE_INFORMATION_COLUMN_GET_VALUE, Utilities.createWhereAnd(Proxy.TABLE_INFORMATION_COLUMN_NAME, name));

		if (cursor != null) {
			try {
				if (cursor.moveToNext()) {
					value = cursor.getString(0);
				}
			} finally {
				cursor.close();
			}
		}
		return value;
	}

	/**
	 * Stores an information associated to an name.
	 * 
	 * @param name
	 *            the name of the information to store.
	 * @param pValue
	 *            the value to store.
	 */
	public static final void storeInformation(final String name, final String pValue) {
		// When the database is closed, the call does nothing and no error is raised.
		if (databaseProxy != null) {

			assert name != null : "Name must not be null";
			assert pValue != null : "Value must not be null";

			final String where = Utilities.createWhereAnd(TABLE_INFORMATION_COLUMN_NAME, name);
			final Cursor cursor = databaseProxy.select(TABLE_INFORMATION, TABLE_INFORMATION_COLUMNS, where);

			if (cursor != null) {
				try {
					final ContentValues values = new ContentValues();
					values.put(TABLE_INFORMATION_COLUMN_NAME, name);
					values.put(TABLE_INFORMATION_COLUMN_VALUE, pValue);

					// The select and the update or insert are separate calls, so this upsert keeps
					// one row per name only if writers do not race.
					if (cursor.moveToNext()) {
						databaseProxy.update(TABLE_INFORMATION, values, where, null);
					} else {
						databaseProxy.insert(TABLE_INFORMATION, values);
					}
				} finally {
					cursor.close();
				}
			}
		}
	}

	/**
	 * Scheduler of the proxy for management connection
	 */
	private transient ScheduledExecutorService scheduler = null;

	/**
	 * Current mode for the core : true in background mode, false : in foreground mode
	 **/
	private transient boolean backGroungMode = false;

	/**
	 * Listener to get the debug information
	 */
	transient DebugProxyListener debugListener;

	/**
	 * The core service manager
	 */
	public transient ServiceManager serviceManager = null;

	/**
	 * Current core session id of the gateway
	 */
	transient String currentGateCoreSessionId = null;

	/**
	 * Constructeur.
     */
	private Proxy() {

	}

	/**
     * Initializes the proxy.
     * 
     * @param pServiceManager
     *            the service manager
     * @return true if the proxy is initialized
     */
	public final boolean initializeProxy(final ServiceManager pServiceManager) {
		try {
			// The one-time setup runs only while no service manager is set. Parameter loading and
			// configuration deserialization below run on every call.
			if(serviceManager == null) {
				// On s'assure que l'http keep alive est desactive
	            System.setProperty("http.keepAlive", "false");

	            this.serviceManager = pServiceManager;
				LocaleDetection.initialize(serviceManager);
				ConnectionInformation.initialize(serviceManager);
				ConnectionConfiguration.initialize(serviceManager);
				Debug.initialize();
				// The database survives repeated initialization and is only reopened after
				// destroyProxy has cleared it.
				if (databaseProxy == null) {
					databaseProxy = new Database(serviceManager, DATABASE_NAME);
					databaseProxy.createTable(TABLE_INFORMATION, DESCRIPTION_TABLE_INFORMATION_COLUMN_NAME,
	                        DESCRIPTION_TABLE_INFORMATION_COLUMN_VALUE);
				}
				
				serviceManager.config = new Config();
				
				if (ConnectionConfiguration.getProperty("feature_cjm", false)) {
	                // When the subscriber-id check fails, the stored configuration and the user
	                // keys are wiped. Otherwise the keys are loaded into the parameters.
	                if (!ConnectionInformation.checkSubscriberIdIntegrity()) {
	                	databaseProxy.delete("CONFIGURATION_SERVICE", null);
                        // Empty strings are stored rather than null, because storeInformation
                        // asserts that the value is non-null.
                        storeInformation("M_USER_KEY", "");
                        storeInformation("M_TC_VERSION", "");
                        storeInformation("M_COUNTRY_CODE", "");
                        storeInformation("M_ROAMING_BLOCK", "");
                        storeInformation("M_APP_DEVICE_ID", "");
	                } else {
	                	AppParam.APP_PARAM.put("M_USER_KEY", obtainInformation("M_USER_KEY"));
						AppParam.APP_PARAM.put("M_TC_VERSION", obtainInformation("M_TC_VERSION"));
						AppParam.APP_PARAM.put("M_COUNTRY_CODE", obtainInformation("M_COUNTRY_CODE"));
						AppParam.APP_PARAM.put("M_ROAMING_BLOCK", obtainInformation("M_ROAMING_BLOCK"));
						AppParam.APP_PARAM.put("M_APP_DEVICE_ID", obtainInformation("M_APP_DEVICE_ID"));
	                }
	                
	                serviceManager.updateLocale(LocaleDetection.getLocale());
	                // The country code is read again after updateLocale, so the value stored at
	                // this point is the one used.
	                AppParam.APP_PARAM.put("M_COUNTRY_CODE", obtainInformation("M_COUNTRY_CODE"));
	            }

				// This needs the database, so it must run after the table is created.
				checkApplicationUpgrade();
			}

			//Load the AppParam values
			AppParam.APP_PARAM.loadAppParam(AppParam.LOCAL);
			AppParam.APP_PARAM.put("M_ADS_REGISTER_URL", Proxy.obtainInformation("M_ADS_REGISTER_URL"));
			AppParam.APP_PARAM.put("M_ADS_SENDER_ID", "sender@mail.example");

			boolean result = true;
			// Initialization fails only when feature_cjm is on and no configuration could be
			// applied. Without that feature, a missing configuration still counts as success.
			if (deserializeConfiguration()) {
				Cache.CACHE_BITMAP.clear();

				FileTransferManager.initialize();
				AvatarTransferManager.initialize();
			} else if (ConnectionConfiguration.getProperty("feature_cjm", false)) {
				result = false;
			}

			return result;
		} catch (Exception e) {
			Debug.printException(e);
		}

		return false;
	}

	/**
	 * Destroys the proxy and all objects owned by it.
	 */
	public final void destroyProxy() {
		try {
			// Resetting the counter makes connection ids start again from 1 after the proxy is
			// rebuilt.
			loginCmdId.set(0);
			reopenList.clear();
			shutdownAndAwaitTermination();
			if (databaseProxy != null) {
				databaseProxy.closeDatabase();
				databaseProxy = null;
			}

			if(AvatarTransferManager.getInstance() != null) {
				AvatarTransferManager.getInstance().destroy();
			}

			if(FileTransferManager.getFileTransferManager() != null) {
				FileTransferManager.getFileTransferManager().destroy();
			}

			if(AppParam.APP_PARAM != null) {
				AppParam.APP_PARAM.destroy();
			}

			LocaleDetection.destroy();
			ConnectionConfiguration.destroy();
			System.runFinalization();
        } finally {
        	// This runs even if teardown throws. It assumes initializeProxy has set
        	// serviceManager.
        	this.serviceManager.proxyInitialized = false;
        	ServiceManager.isLaunch = false;
        }

	}

	final AtomicLong loginCmdId = new AtomicLong();

	private final DelayedAction delayedTimeOutConnection = new DelayedAction() {
		@Override
		public final void doAction(final int pPID, final Object... pParameter) {
			final ServiceDescription serviceDesc = (ServiceDescription) pParameter[0];
			// A stale timer from an earlier attempt, or one firing after the status has moved on
			// from 2, must not disconnect the service.
			if (serviceDesc != null && pPID == (int) serviceDesc.getCurrentConnectionID() && IxnevexService.STATUS_CONNECTING == serviceDesc.getServiceConnectionStatus()) {
				final IxnevexService service = serviceManager.getIxnevexService(serviceDesc);
				if (service != null) {
					service.disconnect(false);
				}

				serviceDesc.setServiceConnectionStatus(IxnevexService.STATUS_ERROR);
				serviceManager.showGatewayError(String.format(serviceManager.getString(R.string.STR_SERVICE_ERROR),
						serviceManager.getString(R.string.connection_timed_out)),
						serviceManager.getString(R.string.ixnevexTransportMessageOk), 0);
			}
		}
	};

	/**
	 * Shutdown and terminates the scheduler.
	 */
	private final void shutdownAndAwaitTermination() {

		if (scheduler != null) {

			// Delayed tasks are set not to run after shutdown, so this shutdown does not wait for
			// pending periodic runs.
			scheduler.shutdown();

			try {
				// This blocks the caller for at most about 2 s: one second for a graceful stop,
				// then one second after shutdownNow.
				if (!scheduler.awaitTermination(1, TimeUnit.SECONDS)) {
					scheduler.shutdownNow();

					if (!scheduler.awaitTermination(1, TimeUnit.SECONDS)) {
						Debug.printw(TAG, "Scheduler did not terminate");
					}
				}
			} catch (final InterruptedException ie) {
				scheduler.shutdownNow();
				// The interrupt flag is restored so that callers further up still see it.
				Thread.currentThread().interrupt();
        	} finally {
        		// The field is cleared even on failure, so the next scheduleTask builds a new
        		// executor.
        		scheduler = null;
        	}
		}
	}

	/**
	 * Stops this proxy.
	 */
	public final void stopProxy() {
		serviceManager.disconnectAll(false); // On ne bloque pas les threads UI

		for (final GatewayConnection coreTransport : CoreCommunication.CORE.coreConnections.values()) {
			coreTransport.cancelTask();
		}
	}

	/**
	 * Sets the scheduler and use it for the task for scheduling
	 * 
	 * @param pTask
	 *            the task to run
	 * @return the scheduledFuture
	 */
	final ScheduledFuture<?> scheduleTask(final Runnable pTask) {
		ScheduledFuture<?> scheduledFuture = null;

		// The executor is built on the first scheduled task. In local mode, parameters are loaded
		// first. If there is neither a core session id nor a usable configuration, null is
		// returned and no executor exists, so a later call retries.
		if (scheduler == null) {
			try {
				//Si on est pas en mode Distant, on va chercher l'App param
				if (!AppParam.APP_PARAM.isDistantAppParam()) {
					AppParam.APP_PARAM.loadAppParam(AppParam.DISTANT);

					//Si on n'est pas mode distant, et qu'on n'a pas l'ID de session coeur c'est que rien n'est encore configure
					if (isCoreIdEmpty() && !deserializeConfiguration()) {
						/*
						 * La proxy doit etre eteint en cas d'erreur. La fenetre peut ainsi etre reaffichee plus tard.
						 */
						return null;
					}
				}

				scheduler = new ScheduledThreadPoolExecutor(CORE_POOL_SIZE, new RejectionHandler());
				this.serviceManager.startMonitoringConnection();

				((ScheduledThreadPoolExecutor) scheduler).setMaximumPoolSize(MAXIMUM_POOL_SIZE);
				((ScheduledThreadPoolExecutor) scheduler).setKeepAliveTime(KEEP_ALIVE, TimeUnit.SECONDS);
				((ScheduledThreadPoolExecutor) scheduler).setExecuteExistingDelayedTasksAfterShutdownPolicy(false);

				if (pTask instanceof HttpConnection) {
					((HttpConnection) pTask).initLastPolling();
				}

				// The task runs immediately and then every 2 s at a fixed rate.
				scheduledFuture = scheduler.scheduleAtFixedRate(pTask, 0, TIME_REPEAT, TimeUnit.SECONDS);
			} catch (final Exception ex) {

				// The error dialog is shown only while the service manager is launched.
				if (ServiceManager.isLaunch) {
					serviceManager.showGatewayError(String.format(this.serviceManager.getString(R.string.STR_SERVICE_ERROR),
							this.serviceManager.getString(R.string.configuration_error)),
							this.serviceManager.getString(R.string.ixnevexTransportMessageExit), 2147483646);
				}
				return null;
			}
		} else if (!(scheduler.isShutdown() || ((ScheduledThreadPoolExecutor) scheduler).isTerminating())) {
			if (pTask instanceof HttpConnection) {
				((HttpConnection) pTask).initLastPolling();
			}

			scheduledFuture = scheduler.scheduleAtFixedRate(pTask, 0, TIME_REPEAT, TimeUnit.SECONDS);
		}
		return scheduledFuture;
	}

	private final static long CONNECTING_TIMEOUT = TimeUnit.SECONDS.toMillis(100);

	/**
	 * Deserializing the transport and services configuration
	 * 
	 * @return true if the configuration can be deserialized
	 */
	private final boolean deserializeConfiguration() {
		// An absent or empty transport configuration returns false at once, and no error is shown.
		final String conf = AppParam.APP_PARAM.get("M_EP_MIMMP_TRANSPORT", null);

		if (TextUtils.isEmpty(conf)) {
			return false;
		}


		try {
			// The length written into the header counts UTF-8 bytes, not characters, so it must be
			// taken from this array and not from the string.
			final byte[] msg = conf.getBytes("UTF-8");
			final int len = msg.length;

			// 7 byte frame header carrying the payload length, followed by the payload
			final ByteArrayBuffer bab = new ByteArrayBuffer(len + 7);
			// The frame is a zero byte, the payload length as four big-endian bytes, two zero
			// bytes, then the payload. For example, a 300-byte payload gives the header 00 00 00
			// 01 2C 00 00, and 307 bytes in all.
			bab.append(0);
			bab.append((len >> 24) & 0xff);
			bab.append((len >> 16) & 0xff);
			bab.append((len >> 8) & 0xff);
			bab.append(len & 0xff);
			bab.append(0);
			bab.append(0);
			bab.append(msg, 0, len);

			final Queue<MIMMPCommand> eventsQueue = new LinkedList<MIMMPCommand>();
			// Only the valid length of the buffer is passed in, because its capacity can be larger
			// than what was appended.
			DeserializationContext.deSerialize(eventsQueue, new ByteArrayInputStream(bab.buffer(), 0, bab.length()));

			while (!eventsQueue.isEmpty()) {
				//Dispatch now the command
				CoreCommunication.CORE.receiveEvent(eventsQueue.poll());
			}

			return true;
		} catch (Exception ex) {
			Debug.println(Debug.TYPE_WARN, TAG, "Transport and service configuration failed");
			Debug.printException(ex);

			// With local parameters, the stored parameter file is deleted so that the next load
			// starts again, and false is returned. With distant parameters, an error is shown and
			// the method still returns true.
			if (!AppParam.APP_PARAM.isDistantAppParam()) {
				UtilIO.deletePrivateFile(serviceManager, "app_param", "AppParam.txt");
				return false;
			} else {
				serviceManager.showGatewayError(String.format(serviceManager.getString(R.string.STR_SERVICE_ERROR),
						serviceManager.getString(R.string.appparam_error)),
						serviceManager.getString(R.string.ixnevexTransportMessageOk), 0);
			}
		}

		// Only the distant-parameter failure path reaches this line, so callers see true even
		// though the configuration was not applied.
		return true;
	}

	/**
	 * Force Foreground mode
	 */
	public final void forceForeGroundMode() {
		try {
			if (ServiceManager.isLaunch) {
				// The flag keeps repeated calls from resending command 17. Nothing happens without
				// a core session id.
				if (backGroungMode && !isCoreIdEmpty()) {
					backGroungMode = false;
	
					for (final GatewayConnection coreTransport : CoreCommunication.CORE.coreConnections.values()) {
						// Protocol type 0 connections are cast to HttpConnection and told the mode
						// with command 17 (0 here, 1 in background).
						if (coreTransport.getTransportConfiguration().getProtocolType() == 0) {
							((HttpConnection) coreTransport).sendCommand(new MIMMPCommand(17, Parameter
									.createIntegerParameter(0)));
						}
					}
	
					CoreCommunication.CORE.forceRestartCIRChannel();
				}
			}
		} catch (final ConcurrentModificationException e) {
			// A ConcurrentModificationException from iterating the connection map is only logged,
			// so the flag may already have changed while some connections were not told.
			Debug.printi(TAG, "Concurrent exception while the application goes to foreground after user interaction", e);
		}

	}

	/**
	 * Forces background mode : all the connection are set in background mode.
	 */
	public final void forceBackGroundMode() {
		try {
			if (ServiceManager.isLaunch) {
				if (!backGroungMode && !isCoreIdEmpty()) {
					backGroungMode = true;
	
					for (final GatewayConnection coreTransport : CoreCommunication.CORE.coreConnections.values()) {
						if (coreTransport.getTransportConfiguration().getProtocolType() == 0) {
							((HttpConnection) coreTransport).sendCommand(new MIMMPCommand(17, Parameter
									.createIntegerParameter(1)));
						} else if (3 == coreTransport.getTransportConfiguration().getProtocolType()) {
							// In background mode, protocol type 3 connections are cancelled. The
							// foreground methods bring them back through forceRestartCIRChannel.
							coreTransport.cancelTask();
						}
					}
				}
			}
		} catch (final ConcurrentModificationException e) {
			Debug.printi(TAG, "Concurrent exception while the application goes to background after no user interaction", e);
		}
	}

	/**
	 * Sets background mode when at least one service is connected.
	 */
	public final void backGroundMode() {
		// The mode flag flips even when no service is connected and nothing is sent. A later
		// forceBackGroundMode then sends nothing until the mode flips back.
		try {
			if (ServiceManager.isLaunch) {
				if (!backGroungMode && !isCoreIdEmpty()) {
					backGroungMode = true;
	
					boolean isUsed = false;
	
					for (final ServiceDescription service : serviceManager.obtainListOfConfiguredService()) {
						if (service.isConnected) {
							isUsed = true;
							break;
						}
					}
	
					if (isUsed) {
						for (final GatewayConnection coreTransport : CoreCommunication.CORE.coreConnections.values()) {
							if (coreTransport.getTransportConfiguration().getProtocolType() == 0) {
								((HttpConnection) coreTransport).sendCommand(new MIMMPCommand(17, Parameter
										.createIntegerParameter(1)));
							} else if (3 == coreTransport.getTransportConfiguration().getProtocolType()) {
								coreTransport.cancelTask();
							}
						}
					}
				}
			}
		} catch (final ConcurrentModificationException e) {
			Debug.printi(TAG, "Concurrent exception while the application goes to background", e);
		}
	}

	/**
	 * Sets foreground mode when at least one service is connected.
	 */
	public final void foreGroundMode() {
		try {
			if (ServiceManager.isLaunch) {
				// As in backGroundMode, the flag is cleared even when no service is connected.
				if (backGroungMode && !isCoreIdEmpty()) {
					backGroungMode = false;
					boolean isUsed = false;
	
					for (final ServiceDescription service : serviceManager.obtainListOfConfiguredService()) {
						if (service.isConnected) {
							isUsed = true;
							break;
						}
					}
	
					if (isUsed) {
						for (final GatewayConnection coreTransport : CoreCommunication.CORE.coreConnections.values()) {
							if (coreTransport.getTransportConfiguration().getProtocolType() == 0) {
								((HttpConnection) coreTransport).sendCommand(new MIMMPCommand(17, Parameter
										.createIntegerParameter(0)));
							}
						}
	
						CoreCommunication.CORE.forceRestartCIRChannel();
					}
				}
			}
		} catch (final ConcurrentModificationException e) {
			Debug.printi(TAG, "Concurrent exception while the application goes to foreground", e);
		}
	}

	/**
	 * Acknowledges an event to the core.
	 * 
	 * @param pEventToAck
	 *            the event to acknowledge
	 */
	public void addEventToAck(final int pEventToAck) {
		sendCommand(null, new MIMMPCommand(15, Parameter.createIntegerParameter(pEventToAck)));
	}

	/**
	 * Closes the core session
	 * 
	 * @param stayAlerted
	 *            true if the application still active
	 */
	public final void coreCloseSession(final boolean stayAlerted) {
		// A close that is not "stay alerted" forgets the stored session, so connectOldSession will
		// find nothing to reopen.
		if (!stayAlerted) {
			Proxy.storeInformation("CoreSession", "");
		}

		// The emptiness check comes before the id is cleared below, so an existing session still
		// gets its close command. Without a session, the proxy is destroyed at once.
		if (isCoreIdEmpty()) {
			PROXY.setCoreCloseCommandSent(true);
		} else {

			if (!stayAlerted) {
				currentGateCoreSessionId = "";
			}

			PROXY.setCoreCloseCommandSent(false);
			// The close command goes straight to routing, bypassing sendCommand, so it is sent
			// even when the service manager is not launched.
			routeProcessCommand(null, new MIMMPCommand(1, Parameter.createIntegerParameter(stayAlerted ? 1 : 0)));
		}
	}

	/**
	 * @return the core transport configuration
	 */
	public final CoreTransportConfiguration getCoreTransportConfiguration() {
		return CoreCommunication.CORE.getTransportConfiguration(AppParam.APP_PARAM.get("M_CORE_TRANSPORT"));
	}

	/**
	 * Get a generated MIMMP command to open a core session with the CJM
	 */
	public final MIMMPCommand getCoreOpenSession() {
		final CoreTransportConfiguration coreTransport = CoreCommunication.CORE.getTransportConfiguration(AppParam.APP_PARAM.get("M_CORE_TRANSPORT"));
		final MIMMPCommand coreConnection = new MIMMPCommand(0,
				Parameter.createStringParameter(ConnectionConfiguration.getProperty("ApplicationID")),
				Parameter.createStringParameter(AppParam.APP_PARAM.get("M_APP_DEVICE_ID")),
				Parameter.createIntegerParameter(getMaxPDU()),
				Parameter.createStringParameter(ConnectionConfiguration.getProperty("PhoneID")),
				Parameter.createStringParameter(AppParam.formatVersion(ConnectionConfiguration.getProperty("Version"))),
				Parameter.createStringParameter(AppParam.APP_PARAM.get("M_COUNTRY_CODE")),
				Parameter.createStringParameter("0"));

		//Check if the feature has the feature C2DM
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO && ConnectionConfiguration.getProperty("feature_c2dm", false)) {
			String regId = C2DMReceiver.checkIfAlreadyRegistered();
			if (regId != null && !TextUtils.isEmpty(regId)) {
				Debug.printi("C2DM", "Appends regId to coreopensessioncommand");
				// Each optional field is sent as a byte tag followed by its value.
				coreConnection.appendParameter(Parameter.createByteParameter(12));
                coreConnection.appendParameter( Parameter.createStringParameter(regId));
            } else {
				Debug.printi("C2DM", "No Reg id, try to register");
				C2DMReceiver.registerToC2DM(serviceManager);
                }

		} else if (coreTransport.getDefaultSmsCirPort() > 0) {
			// SMS CIR could be only enabled with the permission android RECEIVE_SMS && READ_SMS
			final String packageName = serviceManager.getPackageName();
			final PackageManager pm = serviceManager.getPackageManager();
			if ((pm.checkPermission("android.permission.READ_SMS", packageName) == PackageManager.PERMISSION_GRANTED)
					&& (pm.checkPermission("android.permission.RECEIVE_SMS", packageName) == PackageManager.PERMISSION_GRANTED)) {
				coreConnection.appendParameter(Parameter.createByteParameter(3));
				coreConnection.appendParameter(Parameter.createIntegerParameter(coreTransport.getDefaultSmsCirPort()));
			} else {
				Debug.printi(TAG, "Disable SMS Wake-Up notifications -> missing permission on Android manifest file");
			}
		}

        /*
         * Authentication is OTP authentication
		 */
		if ((1 == AppParam.APP_PARAM.get("M_AUTH_TYPE", 0)) && !TextUtils.isEmpty(AppParam.APP_PARAM.get("M_USER_KEY"))) {
			// OTP is added only for auth type 1 with a stored user key. Any failure is logged, and
			// the command is returned without the OTP.
			try {
				final String OTP = OneTimePasswordAlgorithm.generateOTP(Base64.decode(AppParam.APP_PARAM.get("M_USER_KEY")), AppParam.APP_PARAM.get(
						"M_TIME_UTC_MS", (long) 0), 6, false, -1);
				coreConnection.appendParameter(Parameter.createByteParameter(10));
				coreConnection.appendParameter(Parameter.createStringParameter(OTP));
			} catch (final Exception ex) {
				Debug.printException(ex);
			}
		}

		// The core transport always gets an HttpConnection here, whatever its bearer type, if none
		// is registered yet.
		if (CoreCommunication.CORE.coreConnections.get(coreTransport.getTransportId()) == null) {
			CoreCommunication.CORE.coreConnections.put(coreTransport.getTransportId(), new HttpConnection(coreTransport));
		}
		return coreConnection;
	}

	/**
	 * Get an OpenServiceSession
	 * 
	 * @param serviceDescription
	 *            the service description
	 * @param parameters
	 *            the parameters
	 * @return the connection id, 0 if a connection is already in progress
     */
	public long coreServiceOpenSession(final ServiceDescription serviceDescription, final String[] parameters) {
		// Statuses 1 and 2 skip the request, as does status 4 while the service is still
		// connected. Status 4 with no connection falls through into default and starts a new
		// attempt.
		switch (serviceDescription.getServiceConnectionStatus()) {
		case IxnevexService.STATUS_CONNECTED:
		case IxnevexService.STATUS_CONNECTING:
			break;
		case IxnevexService.STATUS_ERROR:
			if (serviceDescription.isConnected) {
				break;
			}

		default:
			// Each attempt gets a fresh id, starting at 1 after destroyProxy resets the counter.
			// The value 0 is therefore free to mean "skipped" as a return value.
			serviceDescription.setCurrentConnectionID(loginCmdId.incrementAndGet());
			serviceDescription.setServiceConnectionStatus(IxnevexService.STATUS_CONNECTING);

			int authmode = TextUtils.isEmpty(serviceDescription.getToken()) ? CypherMode.RAW_LOGIN_RAW_PASSWORD : CypherMode.RAW_LOGIN_TOKEN;

			String loginParam = null;
			String credentialParam = null;

			// Mode 4 is used only with distant parameters, a stored user key, no token, and a
			// service type other than 2. If encoding fails, the mode and credentials fall back to
			// the same choice as the else branch.
			if (AppParam.APP_PARAM.isDistantAppParam() && !TextUtils.isEmpty(AppParam.APP_PARAM.get("M_USER_KEY")) && (CypherMode.RAW_LOGIN_TOKEN != authmode)
					&& (2 != serviceDescription.serviceType)) {
				authmode = CypherMode.T_DES_EDE_CBC_PKCS5;
				try
				{
					loginParam = ClientAuthentication.encodeCredential(ClientAuthentication.TDES_CBC_PKCS5, serviceDescription.getLogin());
					credentialParam = ClientAuthentication.encodeCredential(ClientAuthentication.TDES_CBC_PKCS5, serviceDescription.getPassword());
				} catch (Exception e) {
					Debug.printw(TAG, "Encrypt credential failed", e);
					authmode = TextUtils.isEmpty(serviceDescription.getToken()) ? CypherMode.RAW_LOGIN_RAW_PASSWORD : CypherMode.RAW_LOGIN_TOKEN;
					loginParam = serviceDescription.getLogin();
					credentialParam = (CypherMode.RAW_LOGIN_TOKEN == authmode) ? serviceDescription.getToken() : serviceDescription.getPassword();
				}
			} else {
				loginParam = serviceDescription.getLogin();
				credentialParam = (CypherMode.RAW_LOGIN_TOKEN == authmode) ? serviceDescription.getToken() : serviceDescription.getPassword();
			}

			final MIMMPCommand command = new MIMMPCommand(9,
					Parameter.createStringParameter(serviceDescription.getServiceGatewayID()), Parameter.createLongParameter(serviceDescription
							.getCurrentConnectionID()),
					Parameter.createIntegerParameter(authmode), Parameter.createStringParameter(loginParam), Parameter.createStringParameter(credentialParam));

			if (parameters != null) {
				// Add the additional parameters request by the service
				for (final String parameter : parameters) {
					command.appendParameter(Parameter.createStringParameter(parameter));
				}
			}

			// These two names are appended after any service-specific parameters, so the extra
			// parameters keep their positions.
			if (CypherMode.T_DES_EDE_CBC_PKCS5 == authmode) {
				command.appendParameter(Parameter.createStringParameter("KEY_INDEX"));
				command.appendParameter(Parameter.createStringParameter("USER_KEY"));
			}

			// This is cleared before sending, so a cancel left over from serviceCloseSession does
			// not affect the new attempt.
			serviceDescription.cancelSession = false;

			if (2 != serviceDescription.serviceType) {
				// The timer is keyed by the connection id cast to int. It only acts if that id is
				// still current and the status is still 2, so a newer attempt or a completed login
				// makes an older timer do nothing. CONNECTING_TIMEOUT is 100 s, which is 100000
				// ms.
				DelayedActionManager.doActionLater(delayedTimeOutConnection, (int) serviceDescription.getCurrentConnectionID(), CONNECTING_TIMEOUT,
						serviceDescription);
			}

			sendCommand(serviceDescription, command);

			return serviceDescription.getCurrentConnectionID();
		}

		Debug.printi(TAG, String.format("Service name [%s] already try to connect -> skip", serviceDescription.getServiceName()));

		return 0;
	}

	/**
	 * Poll the core immediately
	 * 
	 * @param pServiceDescription
	 *            the service description
	 */
	public void pollNow(final ServiceDescription pServiceDescription) {
		if (!isCoreIdEmpty()) {
			sendCommand(pServiceDescription, new MIMMPCommand(-1, new Parameter[0]));
		}
	}

	/**
	 * Register a port to activate the SMS CIR
	 * 
	 * @param value
	 *            the port value.
	 */
	public final void registerSMSPort(final int value) {
		SMSReceiver.setSmsCirPort(serviceManager, value);
	}

	/**
	 * Closes a session service.
	 * 
	 * @param serviceDescription
	 *            the service description
	 */
	public boolean serviceCloseSession(final ServiceDescription serviceDescription) {
		boolean isClosed = false;

		if (serviceDescription != null) {
			// A service with no session id yet is marked cancelled, which counts as closed. The
			// method returns false only for a null description.
			if (serviceDescription.getServiceSessionId() <= 0) {
				serviceDescription.cancelSession = true;
				isClosed = true;
			}

			else {
				// The close command and the transfer cleanup happen only while connected, or when
				// a cancelled sign-in gets its session. A disconnected service is still reported closed.
				if (serviceDescription.isConnected || serviceDescription.cancelSession) {
					FileTransferManager.getFileTransferManager().trashAllFileTransfer(serviceDescription, false);
					final MIMMPCommand command = new MIMMPCommand(10, Parameter.createIntegerParameter(serviceDescription
							.getServiceSessionId()));
					command.serviceSessionID = serviceDescription.getServiceSessionId();

					sendCommand(serviceDescription, command);
				}
				isClosed = true;
			}
		}

		return isClosed;
	}

	/**
	 * Sets the polling interval.
	 * 
	 * @param pollingInterval
	 *            the polling interval
	 */
	public void setPollingInterval(final long pollingInterval) {
		// Only configurations with bearer 0, 2 or 4 take the interval. Others keep theirs.
		int i = CoreCommunication.CORE.numberOfCoreTransportConfiguration();
		while (--i >= 0) {
			final CoreTransportConfiguration transport = CoreCommunication.CORE.obtainCoreTransportConfiguration(i);

			switch (transport.getBearerType()) {
			case 0:
			case 2:
			case 4:
				transport.setPollingInterval(pollingInterval);
				break;
			}
		}
	}

	/**
	 * @param mimmpCommand
	 * 
	 *            Add received event into service Description Queue
     */
	public void notifyReiceveCommand(final MIMMPCommand mimmpCommand) {
		serviceManager.notifyReiceveEvent(mimmpCommand);
	}

	/**
	 * Send the MIMMP command to the routeProcessCommand function
	 * 
	 * @param serviceDescription
	 * 
	 * @param command
	 *            the command to send
	 */
	public final boolean sendCommand(final ServiceDescription serviceDescription, final MIMMPCommand command) {
		boolean sent = false;

		// Nothing is sent while the service manager is not launched. With distant parameters the
		// routing happens synchronously; otherwise it is handed to DelayedActionManager, whose
		// result is returned.
		if (ServiceManager.isLaunch) {
			if (AppParam.APP_PARAM.isDistantAppParam()) {
				sent = routeProcessCommand(serviceDescription, command);
			} else {
				sent = DelayedActionManager.doAction(delayedSendCommand, serviceDescription, command);
			}
		}

		return sent;
	}

	private final DelayedAction delayedSendCommand = new DelayedAction() {
		public final void doAction(final int pPID, final Object... pParameter) {
			routeProcessCommand((ServiceDescription) pParameter[0], (MIMMPCommand) pParameter[1]);
		}
	};

	/**
	 * Routes a command to the gateway connection of its transport.
	 * 
	 * @param serviceDescription
	 *            the description of the service
	 * @param pCoreCommand
	 *            the command to route
	 * @return false if the command could not be routed
	 */
	private final boolean routeProcessCommand(final ServiceDescription serviceDescription, final MIMMPCommand pCoreCommand) {

		CoreTransportConfiguration coreTransport = null;

		if (serviceDescription != null) {
			coreTransport = CoreCommunication.CORE.getTransportConfiguration(serviceDescription.getCoreTransportConfiguration());
		} else {
			coreTransport = CoreCommunication.CORE.getTransportConfiguration(AppParam.APP_PARAM.get("M_CORE_TRANSPORT"));
		}


		if (coreTransport == null) {
			Debug.printe(TAG, String.format("Unknown transport configuration for the transport name = [%s] and service description = [%s]",
					serviceDescription != null ? serviceDescription.getCoreTransportConfiguration() : AppParam.APP_PARAM.get("M_CORE_TRANSPORT"),
					serviceDescription == null ? "CORE" : serviceDescription.getServiceName()));

			return false;
		}

		GatewayConnection connection = CoreCommunication.CORE.coreConnections.get(coreTransport.getTransportId());

		// Non-login commands without a session id take the service's session id. If there is still
		// none, only command -1 (the poll from pollNow) may go out.
		if (serviceDescription != null && !pCoreCommand.isLoginCommand() && (pCoreCommand.serviceSessionID <= 0)) {
			pCoreCommand.serviceSessionID = serviceDescription.getServiceSessionId();

			if ((pCoreCommand.getCommand() != -1) && (pCoreCommand.serviceSessionID <= 0)) {
				return false;
			}
		}

		// Connections are created lazily and cached by transport id. Bearers 0, 2 and 4 get an
		// HttpConnection. Bearers 1 and 3 get a TCPConnection only for protocol types 3 and 5,
		// which is built with the current core session id. Any other combination leaves the
		// connection null.
		if (connection == null) {
			switch (coreTransport.getBearerType()) {
			case 0:
			case 2:
			case 4:
				connection = new HttpConnection(coreTransport);
				CoreCommunication.CORE.coreConnections.put(coreTransport.getTransportId(), connection);
				break;
			case 1:
			case 3:
				switch (coreTransport.getProtocolType()) {
				case 3:
				case 5:
					connection = new TCPConnection(coreTransport, currentGateCoreSessionId);
					CoreCommunication.CORE.coreConnections.put(coreTransport.getTransportId(), connection);
					break;
				}
			}
		}

		// Only HTTP bearers are sent to from here. A TCP connection is only created and
		// registered, and true is returned in every case past the transport lookup.
		if (connection != null) {
			switch (coreTransport.getBearerType()) {
			case 0:
			case 2:
			case 4:
				((HttpConnection) connection).sendCommand(pCoreCommand);
				break;
			}
		}

		return true;
	}

	/**
	 * Finds an internal service with his id
	 * 
	 * @param sessionId
	 *            the service session id
	 * @return the service
	 */
	public final IxnevexService getIxnevexService(final int sessionId) {
		return serviceManager.getIxnevexServiceWithServiceSession(sessionId);
	}

	/**
	 * Closes a service
	 * 
	 * @param currentCommand
	 *            the current command
	 * @param sessionId
	 *            the service session id
	 */
	public final void closeServiceSession(final MIMMPCommand currentCommand, final int sessionId) {
		serviceManager.closeServiceSession(currentCommand, sessionId);
	}

	/**
	 * Register the listener of the {@link DebugProxyListener} interface
	 * 
	 * @param debugProxyListener
	 *            the debug listener
	 */
	public void registerDebugProxyListener(final DebugProxyListener debugProxyListener) {
		debugListener = debugProxyListener;
	}

	/**
	 * Determines if the {@link DebugProxyListener} interface is available
	 */
	public final boolean isDebugProxyListenerAvailable() {
		return (debugListener != null);
	}

	/**
	 * Destroys the proxy once the core close command is sent.
	 */
	public final void setCoreCloseCommandSent(final boolean value) {
		// false does nothing. Only true tears the proxy down.
		if (value) {
			destroyProxy();
		}
	}

	public final void sendCoreNotificationChannelUpdateCommand(final String regId) {
		for (final GatewayConnection coreTransport : CoreCommunication.CORE.coreConnections.values()) {

			if (coreTransport.getTransportConfiguration().getProtocolType() == 0) {
				Debug.printw("C2DM", "Send CoreNotificationChannelUpdateCommand with reg id");
				((HttpConnection) coreTransport).sendCommand(new MIMMPCommand(26,
						Parameter.createIntegerParameter(12), Parameter.createStringParameter(regId)));
			}
		}
	}

	/**
	 * Checks if the proxy scheduler is alive
	 */
	public final boolean isProxySchedulerAlive() {
		return (scheduler != null);
	}

	/**
	 * Checks if the core current id is empty
	 * 
	 * @return True if the core id is not set
	 */
	public final boolean isCoreIdEmpty() {
		// Both null and "" count as no core session.
		return TextUtils.isEmpty(currentGateCoreSessionId);
	}

	/**
	 * Tries to reopen the services of an old core session
	 */
	public final void connectOldSession() {
		Debug.printi(TAG, "connectOldSession");

		// An empty stored value counts the same as a missing one.
		final String gateSession = obtainInformation("CoreSession");

		// With no stored session, the reopen list and all service sessions are reset.
		if (TextUtils.isEmpty(gateSession)) {
			Debug.printi(TAG, "No old session");
			reopenList.clear();
			serviceManager.config.resetAllServiceSession();
		} else {
			Debug.printi(TAG, "Got old session");

			serviceManager.initializeReopenList(reopenList);

			if (!reopenList.isEmpty()) {
				Debug.printi(TAG, "Got old session and reopen list");

				if (PROXY.isDebugProxyListenerAvailable()) {
					PROXY.debugListener.onCoreSessionIdChange(PROXY.currentGateCoreSessionId);
				}

				final MIMMPCommand command = new MIMMPCommand(2, new Parameter[0]);

				for (final ReopenMe reopenMe : reopenList) {
					// Each service is put in status 2 before sending, so coreServiceOpenSession
					// skips it in the meantime.
					reopenMe.serviceDescription.setServiceConnectionStatus(IxnevexService.STATUS_CONNECTING);
					// For each service, the command carries the known session, then 0, or else 1,
					// 200 and the contact-list hash.
					command.appendParameter(Parameter.createIntegerParameter(reopenMe.knowSession));

					if (TextUtils.isEmpty(reopenMe.serviceDescription.getContactListHash())) {
						command.appendParameter(Parameter.createIntegerParameter(0));
					} else {
						command.appendParameter(Parameter.createIntegerParameter(1));
						command.appendParameter(Parameter.createIntegerParameter(200));

						command.appendParameter(Parameter.createStringParameter(reopenMe.serviceDescription.getContactListHash()));
					}
				}

				routeProcessCommand(null, command);
			}
		}
	}

	/**
	 * @return the maximum PDU
	 */
	public final int getMaxPDU() {
		// A configured default that is not positive falls back to 61440. A stored M_MAX_PDU
		// overrides both.
		final int defaultPDU = ConnectionConfiguration.getProperty("config_default_pdu", DEFAULT_PDU);
		return AppParam.APP_PARAM.get("M_MAX_PDU", (defaultPDU > 0) ? defaultPDU : DEFAULT_PDU);
	}

	private final void checkApplicationUpgrade() {
		// TextUtils.equals accepts null, so the first run (no stored version) also deletes the
		// parameter file and records the version.
		if (!TextUtils.equals(Proxy.obtainInformation(RELEASE_VERSION), ConnectionConfiguration.getProperty("Version"))) {
			UtilIO.deletePrivateFile(serviceManager, "app_param", "AppParam.txt");
			Proxy.storeInformation(RELEASE_VERSION, ConnectionConfiguration.getProperty("Version"));
		}
	}

	/**
	 * <p>
	 * Description : a reopen connection object to be saved in a list
	 * </p>
	 * 
	 */
	public static final class ReopenMe {

		/**
		 * The service description
		 */
		public transient ServiceDescription serviceDescription = null;

		/**
		 * The know session of the service
		 */
		public transient int knowSession = 0;
	}
}
