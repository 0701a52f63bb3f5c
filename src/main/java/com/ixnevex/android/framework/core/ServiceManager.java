package com.ixnevex.android.framework.core;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.util.Xml;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.ixnevex.android.framework.capptain.Analytics;
import com.ixnevex.android.framework.filetransfer.FileTransferListener;
import com.ixnevex.android.framework.media.sound.Sound;
import com.ixnevex.android.framework.media.sound.SoundPool;
import com.ixnevex.android.framework.media.sound.VolumeControl;
import com.ixnevex.android.framework.proxy.AppParam;
import com.ixnevex.android.framework.proxy.Config;
import com.ixnevex.android.framework.proxy.ConnectionConfiguration;
import com.ixnevex.android.framework.proxy.CoreCommunication;
import com.ixnevex.android.framework.proxy.CoreServiceConfiguration;
import com.ixnevex.android.framework.proxy.Proxy;
import com.ixnevex.android.framework.proxy.ProxyDialogCreator;
import com.ixnevex.android.framework.utilities.AdvertisingInfo;
import com.ixnevex.android.framework.utilities.Debug;
import com.ixnevex.android.framework.utilities.Utilities;
import com.ixnevex.android.framework.utilities.cache.Cache;
import com.ixnevex.android.framework.utilities.gui.DialogIDProvider;
import com.ixnevex.android.framework.utilities.gui.Dimension;
import com.ixnevex.android.framework.utilities.gui.HandleAction;
import com.ixnevex.android.framework.utilities.list.ArrayInteger;
import com.ixnevex.android.framework.utilities.list.HashDoubleInt;
import com.ixnevex.android.framework.utilities.thread.DelayedAction;
import com.ixnevex.android.framework.utilities.thread.DelayedActionManager;
import com.ixnevex.android.transport.ConnectionInformation;
import com.ixnevex.android.transport.ConnectionMonitor;
import com.ixnevex.android.transport.MIMMPCommand;

import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Stack;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import ixnevex.android.microsoft.wlm.R;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Service manager manage every basic feature of the framework
 * (launch services,send command,...).
 */
@SuppressLint("StringFormatMatches")
public final class ServiceManager extends Service implements DialogInterface.OnDismissListener {
	public static final transient String SETTING_GLOBAL_SOUND_NEW_MESSAGE = "setting_global_sound_new_message";
	public static final transient String SETTING_GLOBAL_OPEN_LINK = "setting_global_open_link";

	public static boolean InformNoNetwork = false;

	public static final transient String SETTING_GLOBAL_VIBRATE_NEW_MESSAGE = "setting_global_vibrate_new_message";
	public static final transient String SETTING_GLOBAL_NOTIFICATION_NEW_MESSAGE = "setting_global_notification_new_message";
	public static final transient String SETTING_GLOBAL_SOUND_CONTACT_CONNECT = "setting_global_sound_contact_connect";
	public static final transient String SETTING_GLOBAL_VIBRATE_CONTACT_CONNECT = "setting_global_vibrate_contact_connect";
	public static final transient String SETTING_GLOBAL_NOTIFICATION_CONTACT_CONNECT = "setting_global_notification_contact_connect";
	public static final transient String EXTRA_ROW_ID = "com.ixnevex.android.framework.core.rowId";

	/**
	 * Delay before sending stop service after onUnbind
	 */
	private static final transient long STOP_DELAYED = TimeUnit.SECONDS.toMillis(1);
	public final static String RELEASE_WIDGET_BIND = "com.ixnevex.android.RELEASE_BIND";
	private static final transient String MARKUP_SERVICE = "Service";
	private static final transient String PARAMETER_IXNEVEX_SERVICE_CLASS_NAME = "ixnevexServiceClassName";
	private static final transient String PARAMETER_IXNEVEX_ACTIVITY_CLASS_NAME = "ixnevexActivityClassName";
	private static final transient String PARAMETER_IXNEVEX_ADVERTISING_ZONE = "ixnevexAdvertisingZone";
	public static final transient String PARAMETER_SERVICE_TYPE = "serviceType";
	public static final transient String PARAMETER_COMMUNITY = "community";
	public static final int NO_NETWORK_TIMEOUT = 0;
	public static final transient int STOP_SERVICE = Integer.MIN_VALUE;
	private static final transient String GLOBAL_SETTING_PREFERENCES_KEY = "GlobalPreferences";
	/**
	 * Number of login
	 */
	public static final String NUMBER_OF_LOGIN = "number_of_login";
	/**
	 * True from onCreate until the end of onDestroy.
	 */
	public static transient boolean isLaunch = false;
	public static boolean timerSent = false;
	/**
	 * Parameter 0 must be the IxnevexActivity. Together with HANDLE_SHOW_DIALOG, this keeps
	 * re-posting the dialog until the activity is in its active state.
	 */
	static final DelayedAction DELAYED_SHOW_DIALOG = new DelayedAction() {
		@Override
		public void doAction(int actionId, Object... parameters) {
			@SuppressWarnings("unchecked")
			IxnevexActivity<? extends IxnevexService> ma = (IxnevexActivity<? extends IxnevexService>) parameters[0];
			ma.doActionInThreadActivity(HANDLE_SHOW_DIALOG, actionId, ma);
		}
	};
	static final HandleAction<IxnevexActivity<? extends IxnevexService>> HANDLE_SHOW_DIALOG = new HandleAction<IxnevexActivity<? extends IxnevexService>>() {
		@Override
		public void doAction(int actionId, IxnevexActivity<? extends IxnevexService> ma) {
			// Not active yet: the dialog is re-queued through DelayedActionManager instead of
			// shown, so showDialog is only called on an active activity.
			if (!ma.isActivityInActiveState()) {
				DelayedActionManager.doActionId(DELAYED_SHOW_DIALOG, actionId, ma);
			} else {
				ma.showDialog(actionId);
			}
		}
	};
	static final HandleAction<ToastInformation> HANDLE_TOAST = new HandleAction<ToastInformation>() {
		@Override
		public final void doAction(int actionID, ToastInformation parameter) {
			// Checked when the posted action runs, not when it was posted, so toasts still queued
			// after onDestroy are dropped.
			if (isLaunch) {
				Toast toast = Toast.makeText(parameter.mContext, parameter.mText,
						parameter.mDuration);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		}
	};
	/**
	 * Templates parsed from the service list resource; listRunningServices holds the created
	 * instances.
	 */
	final transient List<ServiceDescription> listCanInstanciate = new ArrayList<ServiceDescription>();
	final transient List<IxnevexService> listRunningServices = new ArrayList<IxnevexService>();
	public transient Config config = null;
	protected final DelayedAction initializeProxy = new DelayedAction() {
		@Override
		public final void doAction(final int actionID, final Object... parameters) {

			// The dialog, roaming and initialized flags are reset first. A repeated initialization
			// then starts from a known state, and registerProxyInitializedListener queues
			// listeners until it finishes.
			aDialogIsShowing = false;
			warnRoaming = false;
			proxyInitialized = false;
			Log.i("Proxy", "Before proxy initialization");
			if (Proxy.PROXY.initializeProxy(ServiceManager.this)) {
				final PackageManager pm = getPackageManager();
				mGrantedWriteStorage = pm.checkPermission(
						Manifest.permission.WRITE_EXTERNAL_STORAGE, getPackageName()) == PackageManager.PERMISSION_GRANTED;
				// Analytics
				Analytics.Initialize();

				DelayedActionManager.sendEmptyMessage(44718);
				DelayedActionManager.sendEmptyMessage(56026);

				// The template list must be filled before fillListRunningServices, because
				// updateServiceDescription takes class names and ad zones from it. A false result,
				// meaning no core configuration and no type 6 entry, shows the offer error, but
				// initialization still continues.
				if (!fillListCanInstanciate()) {
					String messageTemplate = getString(R.string.STR_SERVICE_ERROR);
					String messageError = String.format(messageTemplate,
							getString(R.string.offer_error));
					String okActionLabel = getString(R.string.ixnevexTransportMessageExit);
					showGatewayError(messageError, okActionLabel, Integer.MAX_VALUE - 1);
				}
				fillListRunningServices();

				// Set before connectOldSession and before notifying listeners, so both they and
				// isDashExist/getServiceDash already see an initialized proxy. From here on,
				// registerProxyInitializedListener calls new listeners directly.
				proxyInitialized = true;

				Proxy.PROXY.connectOldSession();

				SoundPool.initialize(ServiceManager.this);
				VolumeControl.volumeControl.initialize(ServiceManager.this);
				vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

				if (proxyIntializedListeners != null) {
					for (ProxyInitializedListener listener : proxyIntializedListeners) {
						listener.proxyInitiazed();
					}
					// The list is dropped after notifying, so each queued listener is called once.
					// Later registrations are served at once because proxyInitialized is true.
					proxyIntializedListeners = null;
				}

				IxnevexService widgetService = null;
				List<ServiceDescription> listOfMainActivityConfiguredService = new ArrayList<ServiceDescription>();
				// Templates are visited in reverse, so the widget receives the service list in
				// reverse template order.
				for (int i = listCanInstanciate.size(); --i >= 0;) {
					ServiceDescription currentService = listCanInstanciate.get(i);
					switch (currentService.serviceType) {
						// Type 2 services known by the gateway are told all services are ready
						// here only when a dash service exists; without one, the IM activity
						// tells them when it gets its service, so its splash zone can show.
						case 2:
							if (CoreCommunication.CORE.knowByGateway(currentService.serviceType,
									currentService.community)) {
								if (isDashExist()) {
									getIxnevexService(currentService).answer(
											R.id.ISC_SERVICE_MANAGER_ALL_SERVICE_ARE_READY);
								}
							}
							break;
						case 254:
							// With several type 254 templates, the last one visited, the lowest
							// index, becomes the widget service.
							widgetService = getOrCreateIxnevexService(currentService);
							break;
						default:
							// Community 255 entries are left out of the list sent to the widget.
							if (255 != currentService.community) {
								listOfMainActivityConfiguredService.add(currentService);
							}
							break;
					}
				}

				if (widgetService != null) {
					answer(R.id.ISC_ANSWER_SET_AVAILABLE_SERVICE_LIST, widgetService,
							listOfMainActivityConfiguredService);
				}
			} else {

				// On failure, listeners are notified only while the service is launched, and the
				// list is kept. They are therefore notified again by a later successful
				// initialization. proxyInitialized stays false.
				if (proxyIntializedListeners != null && isLaunch) {
					for (ProxyInitializedListener listener : proxyIntializedListeners) {
						listener.proxyInitiazed();
					}
				}
			}
		}
	};
	public transient String loginRAB = null;
	public transient String passwordRAB = null;
	boolean aDialogIsShowing;
	transient CharSequence marketingPopupText;
	transient String marketingPopupTitle;
	DialogInterface.OnClickListener advertisingButtonListener;
	View.OnClickListener advertisingImageListener;
	int delayedActionIDError;
	public AdvertisingInfo advertisingInfo;
	Object[] delayedActionParameters;
	int actionGateWayError;
	CharSequence messageGateWayError;
	CharSequence textButtonGateWayError;
	Object paramtersError;
	DelayedAction delayedActionError;
	private final DelayedAction delayedActionServiceManager = new DelayedAction() {
		@Override
		public void doAction(int actionID, Object... parameter) {
			updateForegroundState();
		}
	};
	private final transient ServiceManagerBinder serviceManagerBinder = new ServiceManagerBinder();
	/**
	 * Services currently in the foreground, most recent on top, guarded by lock in
	 * setForegroundState.
	 */
	private final transient Stack<IxnevexService> ixnevexServiceForeground = new Stack<IxnevexService>();
	private final transient ReentrantLock lock = new ReentrantLock();
	private final transient SparseArray<ArrayList<IxnevexService>> natureListeners = new SparseArray<ArrayList<IxnevexService>>();
	/**
	 * Framework dialog IDs waiting to be shown, each at most once, shown before any service's own
	 * queue.
	 */
	private final transient ArrayInteger listOfGenericDialogToShow = new ArrayInteger();
	private transient Intent intentForCall = null;
	private transient Intent intentForWeb = null;
	private transient IxnevexService mDashService = null;
	protected transient Locale mLocale = null;
	private transient ConnectionMonitor mConnectionReceiver = null;
	private transient boolean mGrantedWriteStorage = false;
	private transient IxnevexService lastForeground = null;
	private transient HashDoubleInt<CoreServiceConfiguration> coreServiceConfigList = null;
	private transient Vibrator vibrator = null;
	private transient boolean foreground = false;
	transient List<ProxyInitializedListener> proxyIntializedListeners = null;
	public transient boolean proxyInitialized = false;
	public transient boolean warnRoaming = false;
	private Dimension screenSize;

	@Override
	public final IBinder onBind(final Intent arg0) {

		return this.serviceManagerBinder;
	}

	/**
	 * Register a ProxyInitializedListener and call immediatly if the proxy is
	 * already initialzed or notify when the proxy is initialized
	 * 
	 * @param listener
	 *            listener to register
	 */
	public final void registerProxyInitializedListener(final ProxyInitializedListener listener) {
		// The listener is called synchronously when the proxy is already initialized. Otherwise it
		// is queued until initializeProxy succeeds.
		if (this.proxyInitialized) {
			listener.proxyInitiazed();
		} else {
			if (this.proxyIntializedListeners == null) {
				this.proxyIntializedListeners = new ArrayList<ProxyInitializedListener>();
			}
			this.proxyIntializedListeners.add(listener);
		}
	}

	/**
	 * Removes a listener still waiting for the proxy, e.g. when its activity is destroyed first.
	 */
	public final void unregisterProxyInitializedListener(final ProxyInitializedListener listener) {
		if (this.proxyIntializedListeners != null) {
			this.proxyIntializedListeners.remove(listener);
		}
	}

	/**
	 * Get or Create a IxnevexService
	 * 
	 * @param serviceType
	 *            type of the service
	 * @param community
	 *            community of the service
	 * @return IxnevexService associated with the service
	 */
	public final IxnevexService getOrCreateIxnevexService(
			final int serviceType,
			final int community) {
		// A negative type or community returns null. A running service wins; otherwise a copy of
		// the matching template is created, so the template itself is not mutated.
		if (serviceType >= 0 && community >= 0) {
			for (int i = this.listRunningServices.size(); --i >= 0;) {
				IxnevexService ixnevexService = this.listRunningServices.get(i);
				if (ixnevexService.getServicedDescription().community == community
						&& ixnevexService.getServicedDescription().serviceType == serviceType) {
					return ixnevexService;
				}
			}
			for (int i = this.listCanInstanciate.size(); --i >= 0;) {
				ServiceDescription serviceDescription = this.listCanInstanciate.get(i);
				if (serviceDescription.serviceType == serviceType
						&& serviceDescription.community == community) {
					return getOrCreateIxnevexService(new ServiceDescription(
							serviceType, community, serviceDescription.getClassName(),
							serviceDescription.getMainActivityName()));
				}
			}
		}

		return null;
	}

	/**
	 * Get a IxnevexService
	 * 
	 * @param serviceType
	 *            type of the service
	 * @param community
	 *            community of the service
	 * @return IxnevexService associated with the service
	 */
	public final IxnevexService getIxnevexService(
			final int serviceType,
			final int community) {
		IxnevexService ixnevexService2Return = null;
		for (int i = this.listRunningServices.size(); --i >= 0;) {
			IxnevexService ixnevexService = this.listRunningServices.get(i);
			if (community == ixnevexService.getServicedDescription().community
					&& serviceType == ixnevexService.getServicedDescription().serviceType) {
				ixnevexService2Return = ixnevexService;
				break;
			}
		}
		return ixnevexService2Return;
	}

	/**
	 * Found the ServiceDescription using the service session identifier
	 * 
	 * @param serviceSessionId
	 *            identifier of the service session
	 * @return ServiceDescription found otherwise null
	 */
	public final ServiceDescription getServiceDescriptionWithServiceSession(final int serviceSessionId) {
		final IxnevexService ixnevexService = getIxnevexServiceWithServiceSession(serviceSessionId);
		return ixnevexService == null ? null : ixnevexService.getServicedDescription();
	}

	/**
	 * Found the IxnevexService using the service session identifier
	 * 
	 * @param serviceSessionId
	 *            identifier of the service session
	 * @return IxnevexService found otherwise null
	 */
	public final IxnevexService getIxnevexServiceWithServiceSession(final int serviceSessionId) {
		IxnevexService ixnevexService2Return = null;
		for (int i = this.listRunningServices.size(); --i >= 0;) {
			IxnevexService ixnevexService = this.listRunningServices.get(i);
			if (ixnevexService.getServicedDescription().getServiceSessionId() == serviceSessionId) {
				ixnevexService2Return = ixnevexService;
				break;
			}
		}
		return ixnevexService2Return;
	}

	/**
	 * Found the ServiceDescription using the connectionID
	 * 
	 * @param connectionID
	 *            identifier of the connection
	 * @return ServiceDescription found otherwise null
	 */
	public final ServiceDescription getServiceDescriptionWithConnectionID(final long connectionID) {
		final IxnevexService ixnevexService = getIxnevexServiceWithConnectionID(connectionID);
		return ixnevexService == null ? null : ixnevexService.getServicedDescription();
	}

	/**
	 * Found the IxnevexService using the connectionID
	 * 
	 * @param connectionID
	 *            identifier of the connection
	 * @return IxnevexService found otherwise null
	 */
	public final IxnevexService getIxnevexServiceWithConnectionID(final long connectionID) {
		IxnevexService ixnevexService2Return = null;
		for (int i = this.listRunningServices.size(); --i >= 0;) {
			IxnevexService ixnevexService = this.listRunningServices.get(i);
			if (ixnevexService.getServicedDescription().getCurrentConnectionID() == connectionID) {
				ixnevexService2Return = ixnevexService;
				break;
			}
		}
		return ixnevexService2Return;
	}

	/**
	 * Get a IxnevexService using a ServiceDescription
	 * 
	 * @param serviceDescription
	 *            description of the service to search
	 * @return IxnevexService associated with the service
	 */
	public final IxnevexService getIxnevexService(
			final ServiceDescription serviceDescription) {
		IxnevexService ixnevexService2Return = null;
		for (int i = this.listRunningServices.size(); --i >= 0;) {
			IxnevexService ixnevexService = this.listRunningServices.get(i);
			if (serviceDescription.isSameDescription(ixnevexService.getServicedDescription())) {
				ixnevexService2Return = ixnevexService;
				break;
			}
		}
		return ixnevexService2Return;
	}

	/**
	 * Get a IxnevexService using a ServiceDescription using the rowID
	 * 
	 * @param serviceDescriptionRowID
	 *            ServiceDescription rowID
	 * @return IxnevexService associated with the ServiceDescription rowID
	 */
	public final IxnevexService getIxnevexServiceWithServiceDescriptionRowID(final int serviceDescriptionRowID) {
		IxnevexService ixnevexService2Return = null;
		for (int i = this.listRunningServices.size(); --i >= 0;) {
			IxnevexService ixnevexService = this.listRunningServices.get(i);
			if (ixnevexService.getServicedDescription().getRowID() == serviceDescriptionRowID) {
				ixnevexService2Return = ixnevexService;
				break;
			}
		}
		return ixnevexService2Return;
	}

	/**
	 * The service must be running, because getIxnevexService returns null when nothing matches.
	 */
	public FileTransferListener getFileTransferListener(final ServiceDescription servicedDescription) {
		return getIxnevexService(servicedDescription).getFileTransferListener();
	}

	/**
	 * Get a IxnevexService using a {@link MIMMPCommand}
	 * 
	 * @param mimmpCommand
	 *            the mimmpCommand
	 * @return IxnevexService
	 */
	public final IxnevexService getIxnevexService(final MIMMPCommand mimmpCommand) {
		IxnevexService service = null;

		// Command 11 carries the failed connection identifier as parameter 2
		if (mimmpCommand.getCommand() == 11) {
			long failedConnectionID = mimmpCommand.getParameter(2).obtainLongValue();
			for (int i = this.listRunningServices.size(); --i >= 0;) {
				IxnevexService ixnevexService = this.listRunningServices.get(i);
				if (ixnevexService.getServicedDescription().getCurrentConnectionID() == failedConnectionID) {
					service = ixnevexService;
					break;
				}
			}
			return service;
		}
		for (int i = this.listRunningServices.size(); --i >= 0;) {
			IxnevexService ixnevexService = this.listRunningServices.get(i);
			if (ixnevexService.getServicedDescription().getServiceSessionId() == mimmpCommand.serviceSessionID) {
				service = ixnevexService;
				break;
			}
		}
		return service;
	}

	/**
	 * Get and create a IxnevexService using a ServiceDescription
	 * 
	 * @param serviceDescription
	 *            description of the service to instance
	 * @return IxnevexService associated with the service
	 */
	public final IxnevexService getOrCreateIxnevexService(
			final ServiceDescription serviceDescription) {
		for (int i = this.listRunningServices.size(); --i >= 0;) {
			IxnevexService ixnevexService = this.listRunningServices.get(i);
			if (serviceDescription.isSameDescription(ixnevexService.getServicedDescription())) {
				return ixnevexService;
			}
		}
		// updateServiceDescription mutates the given description with template data before
		// creation.
		return createIxnevexService(updateServiceDescription(serviceDescription));
	}

	@Override
	public final void onCreate() {
		super.onCreate();
		// onCreate runs on the service's main thread, so this renames that thread.
		Thread.currentThread().setName("IxnevexThreadForServiceManager");
		if (ConnectionConfiguration.getProperty("feature_tracing", false)) {
			android.os.Debug.startMethodTracing("miyotrace");
		}
		// The manager starts in foreground mode before any service registers; the first
		// setForegroundState corrects it.
		this.foreground = true;
		isLaunch = true;
		// Proxy initialization runs later through DelayedActionManager, not inline in onCreate.
		DelayedActionManager.doAction(this.initializeProxy);

	}

	private final void initializeTransportConfiguration() {
		int numberOfCoreServiceConfiguration = CoreCommunication.CORE.numberOfCoreServiceConfiguration();
		this.coreServiceConfigList = new HashDoubleInt<CoreServiceConfiguration>();

		for (int configurationIndex = numberOfCoreServiceConfiguration; --configurationIndex >= 0;) {
			CoreServiceConfiguration coreServiceConfiguration = CoreCommunication.CORE
					.getCoreServiceConfiguration(configurationIndex);
			this.coreServiceConfigList.put(coreServiceConfiguration.getServiceType(),
					coreServiceConfiguration.getCommunity(), coreServiceConfiguration);
		}

	}

	/**
	 * Create a new ixnevex service
	 * 
	 * @param serviceDescription
	 *            description of the service to create
	 * @return the running or created service, null on failure
	 */
	final IxnevexService createIxnevexService(final ServiceDescription serviceDescription) {
		IxnevexService result = null;
		try {
			// The core configuration map is built lazily when a service is created before
			// fillListCanInstanciate has run.
			if (this.coreServiceConfigList == null) {
				initializeTransportConfiguration();
			}
			// Scans backwards so removing a null entry does not shift entries still to be visited.
			// A matching running service is returned instead of creating a duplicate.
			for (int i = this.listRunningServices.size(); --i >= 0;) {
				result = this.listRunningServices.get(i);
				if (result == null) {
					this.listRunningServices.remove(i);
				} else {
					if (result.getServicedDescription().isSameDescription(serviceDescription)) {
						return result;
					}
				}
				result = null;
			}
			// result not found -> instantiate it
			if (TextUtils.isEmpty(serviceDescription.getClassName())) {
				return null;
			}
			// The class must extend IxnevexService and have a public constructor taking a
			// ServiceDescription. Any reflection failure ends in the catch and the method returns
			// null.
			@SuppressWarnings("unchecked")
			Class<? extends IxnevexService> ixnevexService = (Class<? extends IxnevexService>) Class
					.forName(serviceDescription.getClassName());
			Constructor<? extends IxnevexService> constructor = ixnevexService.getConstructor(ServiceDescription.class);
			result = constructor.newInstance(serviceDescription);
			// The service is added to the list and given its manager before core configuration and
			// initIxnevexService run, so those steps can find it. If any of them throws, the catch
			// removes it again.
			this.listRunningServices.add(result);
			result.serviceManager = this;
			// dash and widget services for all communities have no core configuration
			if ((serviceDescription.serviceType != 255 && serviceDescription.serviceType != 254)
					|| serviceDescription.community != 255) {
				CoreServiceConfiguration coreServiceConfiguration = CoreCommunication.CORE
						.getCoreServiceConfiguration(result.getServicedDescription().serviceType,
								result.getServicedDescription().community);
				if (coreServiceConfiguration != null) {
					serviceDescription.setCoreTransportConfiguration(coreServiceConfiguration
							.getTransportIdentifier());
					serviceDescription.setServiceGatewayID(coreServiceConfiguration
							.getServiceGatewayId());
					serviceDescription.setServiceName(coreServiceConfiguration
							.getDisplayedServiceName());
				}
				CoreCommunication.CORE.setPriorityIfNeed(result.getServicedDescription());
				// Requires config to be set before any configured service is created.
				this.config.store(result.getServicedDescription());
			}
			result.initIxnevexService();
			return result;
		} catch (Exception e) {
			Debug.printException(e);
			if (result != null) {
				this.listRunningServices.remove(result);
			}
		}
		return null;
	}

	public final String obtainTOU(final ServiceDescription serviceDescription) {
		IxnevexService ixnevexService = getIxnevexService(serviceDescription);
		if (ixnevexService == null) {
			return null;
		}
		CoreServiceConfiguration coreServiceConfiguration = ixnevexService
				.getCoreServiceConfiguration();
		if (coreServiceConfiguration == null) {
			return null;
		}
		return coreServiceConfiguration.getDisplayedTOU();
	}

	/**
	 * Fill the list with all configured service and complete them with the
	 * core configuration
	 * 
	 * @return true if at least one core service has been found
	 */
	private final boolean fillListCanInstanciate() {
		boolean coreServiceFind = false;
		try {

			// Parsing fills listCanInstanciate through ParserCoreServiceList. An exception here or
			// later is only logged, and the method returns what it found so far.
			final InputStream serviceList = getResources().openRawResource(R.raw.ixnevex_framework_core_service_list);
			try {
				Xml.parse(serviceList, Xml.Encoding.UTF_8, new ParserCoreServiceList());
			} finally {
				serviceList.close();
			}

			// Rebuilt after parsing, replacing any map created lazily by createIxnevexService.
			initializeTransportConfiguration();

			// fill configuration to service description
			for (int indexServiceList = this.listCanInstanciate.size(); --indexServiceList >= 0;) {
				ServiceDescription serviceDescription = this.listCanInstanciate
						.get(indexServiceList);
				// one is null in xml have to skip this one
				if (serviceDescription == null) {
					this.listCanInstanciate.remove(indexServiceList);
					continue;

				}
				// Outcomes per type: 2 and 253 reach createIxnevexService after the switch, and 254
				// and 255 are only kept as templates. All other types are completed from their
				// core configuration but not created here.
				switch (serviceDescription.serviceType) {
					// After a creation here, the createIxnevexService call after the switch returns
					// that same running instance. When the gateway does not know the service, that
					// later call still creates it.
					case 2:
						if (CoreCommunication.CORE.knowByGateway(serviceDescription.serviceType,
								serviceDescription.community)) {
							createIxnevexService(serviceDescription);
						}
						break;
					case 253:
						break;
					case 254:
					case 255:
						continue;
					// Type 6 counts as a core service even without a configuration. Its priority
					// of -1 is overwritten below when a configuration exists.
					case 6:
						coreServiceFind = true;
						serviceDescription.setPriority(-1);
						// fall through
					default:
						CoreServiceConfiguration coreServiceConfiguration = CoreCommunication.CORE
								.getCoreServiceConfiguration(serviceDescription.serviceType,
										serviceDescription.community);
						if (coreServiceConfiguration != null) {
							coreServiceFind = true;
							serviceDescription.setPriority(coreServiceConfiguration.getPriority());
							serviceDescription.setServiceGatewayID(coreServiceConfiguration
									.getServiceGatewayId());
							serviceDescription.setServiceName(coreServiceConfiguration
									.getDisplayedServiceName());

						}
						continue;
				}
				createIxnevexService(serviceDescription);
			}
		} catch (Exception e) {
			Debug.printException(e);
		}
		return coreServiceFind;
	}

	/**
	 * Fill the list of running service will all service stored
	 */
	private final void fillListRunningServices() {
		// Stored services unknown to the gateway are left untouched. Known ones that cannot be
		// created are deleted from config, and a failure while deleting is only logged.
		for (ServiceDescription returnedValue : this.config.getList(null)) {
			if (CoreCommunication.CORE.knowByGateway(returnedValue.serviceType, returnedValue.community)) {
				if (createIxnevexService(updateServiceDescription(returnedValue)) == null) {
					try {
						this.config.delete(returnedValue);

					} catch (Exception e) {
						Debug.printException(e);
					}
				}
			}
		}
	}

	/**
	 * Mutates and returns the same description. When several templates share the type and
	 * community, the one with the lowest index is applied last and wins. Null templates are pruned
	 * on the way.
	 */
	private final ServiceDescription updateServiceDescription(final ServiceDescription serviceDescription) {
		/* update service description with the configuration xml file */
		for (int indexServiceList = this.listCanInstanciate.size(); --indexServiceList >= 0;) {
			ServiceDescription serviceDescriptionTemplate = this.listCanInstanciate
					.get(indexServiceList);
			// one is null in xml have to skip this one
			if (serviceDescriptionTemplate == null) {
				this.listCanInstanciate.remove(indexServiceList);
				continue;

			}
			if (serviceDescriptionTemplate.serviceType == serviceDescription.serviceType
					&& serviceDescriptionTemplate.community == serviceDescription.community) {
				serviceDescription.updateAdZones(serviceDescriptionTemplate.getAdZones());
				serviceDescription.setServiceClassName(serviceDescriptionTemplate.getClassName());
				serviceDescription.setServiceActivityClassName(serviceDescriptionTemplate
						.getMainActivityName());
			}
		}
		return serviceDescription;
	}

	/**
	 * Destroy the service manager and store configuration
	 */
	@Override
	public final void onDestroy() {
		// exitAll runs first, while the proxy and services still exist. The finally block performs
		// the teardown even if exitAll or the notification cancel throws.
		try {
			exitAll();
			if (this.vibrator != null) {
				this.vibrator.cancel();
			}

			((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();

		} catch (Throwable e) {
			Debug.printException(e);

		} finally {
			// The connectivity receiver is unregistered before the service context goes away.
			stopMonitoringConnection();

			Debug.destroy();
			SoundPool.destroy();
			Cache.CACHE_BITMAP.clear();

			CoreCommunication.CORE.destroy();
			DelayedActionManager.terminate();
			this.listCanInstanciate.clear();

			this.listRunningServices.clear();
			if (ConnectionConfiguration.getProperty("feature_tracing", false)) {
				android.os.Debug.stopMethodTracing();
			}
			Debug.printMarker("Good bye !");
			this.mDashService = null;
			// Clears the proxy's reference to this manager so it no longer reaches a destroyed
			// service.
			Proxy.PROXY.serviceManager = null;
			this.proxyIntializedListeners = null;
			this.warnRoaming = false;
			this.proxyInitialized = false;
			// Reset last, so HANDLE_TOAST, errorNetwork and showGatewayError ignore work that
			// arrives after destruction.
			isLaunch = false;
			super.onDestroy();
		}
	}

	@Override
	public final boolean onUnbind(final Intent intent) {
		Debug.printMarker("Unbind !");
		try {

			// With background mode allowed, only the bitmap cache is freed. Otherwise a
			// STOP_SERVICE message is posted after STOP_DELAYED, one second.
			boolean backGroundAllowed = getResources().getBoolean(R.bool.config_background_mode);
			if (backGroundAllowed) {
				Cache.CACHE_BITMAP.clear();
			} else {
				Log.w("ServiceManager", "onUnbind send delayed stop service");
				DelayedActionManager.sendEmptyMessageDelayed(STOP_SERVICE, STOP_DELAYED);
			}
		} catch (Exception e) {
			Debug.printException(e);
		}
		// Request onRebind when the background mode is allowed
		return getResources().getBoolean(R.bool.config_background_mode);
	}

	/**
	 * Launch the activity associated with the service
	 * 
	 * @param serviceDescription
	 *            service to launch
	 */
	public final void launchService(final ServiceDescription serviceDescription) {
		try {
			Intent mIntent = new Intent(this,
					Class.forName(serviceDescription.getMainActivityName()));
			// A Service context needs FLAG_ACTIVITY_NEW_TASK to start an activity. CLEAR_TOP
			// brings an existing instance of the activity back to the top. EXTRA_ROW_ID lets the
			// activity find its service.
			mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			mIntent.putExtra(EXTRA_ROW_ID, serviceDescription.getRowID());
			startActivity(mIntent);
		} catch (Exception e) {
			// Action 0 is the lowest gateway error priority, so this message does not replace a
			// pending error with a higher action.
			Debug.printException(e);
			String messageTemplate = getString(R.string.STR_SERVICE_ERROR);
			String messageError = String.format(messageTemplate,
					getString(R.string.configuration_error));
			String okActionLabel = getString(R.string.ixnevexTransportMessageOk);
			showGatewayError(messageError, okActionLabel, 0);

		}
	}

	public final void launchService(final IxnevexService ixnevexService) {
		try {
			Intent mIntent = new Intent(this,
					Class.forName(ixnevexService.getServicedDescription().getMainActivityName()));
			mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			mIntent.putExtra(EXTRA_ROW_ID, ixnevexService.getServicedDescription().getRowID());
			startActivity(mIntent);
		} catch (Exception e) {
			Debug.printException(e);
			String messageTemplate = getString(R.string.STR_SERVICE_ERROR);
			String messageError = String.format(messageTemplate,
					getString(R.string.configuration_error));
			String okActionLabel = getString(R.string.ixnevexTransportMessageOk);
			showGatewayError(messageError, okActionLabel, 0);

		}
	}

	/**
	 * Launch the activity associated with the service
	 * 
	 * @param serviceDescriptionRowID
	 *            service to launch
	 */
	public final void launchService(final int serviceDescriptionRowID) {
		showActivity(serviceDescriptionRowID);
	}

	/**
	 * Show the {@link IxnevexActivity} associated with the serviceDescriptionRowID
	 * 
	 * @param serviceDescriptionRowID
	 *            service to show, if not found return null
	 * @return Ixnevex service associated with the row ID otherwise null
	 */
	public final IxnevexService showActivity(final int serviceDescriptionRowID) {
		for (int i = this.listRunningServices.size(); --i >= 0;) {
			IxnevexService ixnevexService = this.listRunningServices.get(i);
			if (ixnevexService.getServicedDescription().getRowID() == serviceDescriptionRowID) {
				launchService(ixnevexService);
				return ixnevexService;
			}
		}
		Debug.println(Log.ERROR, " /!\\ WARNING /!\\ ", " /!\\ WARNING /!\\ Don't find service for ",
				serviceDescriptionRowID);
		return null;
	}

	/**
	 * Show the activity associated to the ixnevex service or the last foreground
	 * service otherwise do nothing
	 * 
	 * @param ixnevexService
	 *            service to be show if does not exist
	 */
	public void showActivity(final IxnevexService ixnevexService) {
		// Dash exist
		IxnevexService dashService = getServiceDash();
		// The dash is brought forward through its existing intent, or relaunched when it has no
		// activity. Without a dash, the last foreground activity is restarted instead.
		if (dashService != null) {
			// lauch dash
			if (dashService.ixnevexActivity != null) {
				startActivity(dashService.ixnevexActivity.getIntent());
			}
			if (dashService.ixnevexActivity == null) {
				launchService(dashService);
			}
		} else {
			if (this.lastForeground != null && this.lastForeground.ixnevexActivity != null) {
				startActivity(this.lastForeground.ixnevexActivity.getIntent());
			}
		}
		// finish the activity of the last foreground service (not the dash)
		if (this.lastForeground != null
				&& dashService != null
				&& (this.lastForeground.ixnevexActivity != null
						&& this.lastForeground.getServicedDescription().serviceType != 255
						&& this.lastForeground.getServicedDescription().serviceType != 254
						&& 255 != this.lastForeground.getServicedDescription().community)) {
			this.lastForeground.ixnevexActivity.finish();
		}

		// Launch activity with the good serviceDescriptionRowID. the activity
		// will found automaticaly the good service from the intent key
		if (ixnevexService != dashService
				&& (ixnevexService.ixnevexActivity == null
				|| (this.lastForeground == ixnevexService && dashService != null))) {
			launchService(ixnevexService);
		}
	}

	/**
	 * Display a status bar notification from framework
	 * 
	 * @param message
	 *            message to display
	 * @param title
	 *            title of the popup notification
	 * @param icon
	 *            id of the drawable
	 * @param ixnevexNotificationListener
	 *            listener when click on the status bar notificaiton
	 * @param serviceDescription
	 *            for IxnevexService
	 * @param customID
	 *            for IxnevexService
	 */
	public void showStatusBarNotification(final CharSequence message, final CharSequence title,
			final int icon,
			final IxnevexNotificationStatusBarClickListener ixnevexNotificationListener,
			ServiceDescription serviceDescription,
			byte customID) {
		// The notification ID keeps the row ID above the low 8 bits and the custom ID in them: row
		// 3 with custom ID 5 gives 0x305 = 773. A negative byte such as -1 is masked to 255. The
		// same ID is the PendingIntent request code, so each row and custom ID pair gets its own
		// pending intent. FLAG_CANCEL_CURRENT replaces the extras of an earlier intent for the
		// same pair.
		int notifyID = (serviceDescription.getRowID() << 8) | (customID & 0x0000ff);

		Intent intent = new Intent(this, NotificationActivity.class);
		intent.putExtra("NotificationCustomID", customID);
		intent.putExtra("ServiceToLaunchRowID", serviceDescription.getRowID());
		intent.putExtra("IxnevexNotificationManagerListener", ixnevexNotificationListener);

		PendingIntent activity = PendingIntent.getActivity(this, notifyID, intent,
				PendingIntent.FLAG_CANCEL_CURRENT);
		Notification n = new Notification(icon, message, System.currentTimeMillis());
		n.flags |= Notification.FLAG_AUTO_CANCEL;
		n.setLatestEventInfo(this, title, message, activity);
		((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).notify(notifyID, n);
	}

	/**
	 * Hide a status bar notification
	 * 
	 * @param customID
	 *            id of the notification
	 */
	public void hideStatuBarNotification(ServiceDescription serviceDescription, byte customID) {
		// Must be computed exactly as in showStatusBarNotification, or the cancel targets a
		// different notification.
		int notifyID = (serviceDescription.getRowID() << 8) | (customID & 0x0000ff);
		((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(notifyID);
	}

	/**
	 * Send a command to the transport
	 * 
	 * @param serviceDescription
	 *            description of the current service
	 * @param command
	 *            MiminetCommand to send
	 * @return true if the command has been sent
	 */
	public final boolean sendCommand(
			final ServiceDescription serviceDescription,
			final MIMMPCommand command) {
		boolean sendCommandSucceeded = false;
		// Non-login commands take the service's session ID. With no session (0 or negative),
		// nothing is sent and false is returned.
		if (!command.isLoginCommand()) {
			command.serviceSessionID = serviceDescription.getServiceSessionId();
			if (command.serviceSessionID <= 0) {
				Debug.println(Log.WARN, "ServiceManager", String.format(
						"The command [%s] can't be sent, cause no sessionId for the service named [%s]",
						command.serializeProtocolInText(), serviceDescription.getServiceName()));
				return sendCommandSucceeded;
			}
		}
		// For command 10, the local session state is cleared and stored before sending, so it is
		// cleared even when the proxy send fails.
		if (command.getCommand() == 10) {
			serviceDescription.isConnected = false;
			serviceDescription.setServiceSessionId(0);
			serviceDescription.setCurrentConnectionID(0L);
			serviceDescription.setServiceConnectionStatus(IxnevexService.STATUS_NOT_CONNECTED);
			this.config.store(serviceDescription);
		}
		sendCommandSucceeded = Proxy.PROXY.sendCommand(serviceDescription, command);
		return sendCommandSucceeded;
	}

	/**
	 * Perform a local disconnect on every connected service.
	 */
	public final void disconnectAll(boolean removeSession) {
		// Only statuses 1 and 2, or 4 while still flagged connected, are disconnected. The cleared
		// state is stored before the service's disconnect is called.
		for (int i = this.listRunningServices.size(); --i >= 0;) {
			IxnevexService ixnevexService = this.listRunningServices.get(i);
			switch (ixnevexService.getServicedDescription().getServiceConnectionStatus()) {
				case IxnevexService.STATUS_CONNECTED:
				case IxnevexService.STATUS_CONNECTING:
					break;
				case IxnevexService.STATUS_ERROR:
					if (ixnevexService.getServicedDescription().isConnected) {
						break;
					}
					continue;
				default:
					continue;
			}
			ixnevexService.getServicedDescription().isConnected = false;
			ixnevexService.getServicedDescription().setServiceSessionId(0);
			ixnevexService.getServicedDescription().setCurrentConnectionID(0L);
			ixnevexService.getServicedDescription().setServiceConnectionStatus(IxnevexService.STATUS_NOT_CONNECTED);
			this.config.store(ixnevexService.getServicedDescription());
			getIxnevexService(ixnevexService.getServicedDescription())
					.disconnect(removeSession);
		}
	}

	/**
	 * In case of error of the transport (network error..), use the errortype to
	 * refresh the status of the service. In case of ConnectionMonitor change
	 * then errorType is false
	 * 
	 * @param errorType
	 *            <b>true</b> : Network error <b>false</b> : ConnectionMonitor
	 *            change
	 */
	public final void errorNetwork(boolean errorType) {
		if (!isLaunch) {
			return;
		}
		int listSize = this.listRunningServices.size();
		for (int i = listSize; --i >= 0;) {
			IxnevexService ixnevexService = this.listRunningServices.get(i);
			switch (ixnevexService.getServicedDescription().getServiceConnectionStatus()) {
				case IxnevexService.STATUS_CONNECTED:
				case IxnevexService.STATUS_CONNECTING:
					// A network error disconnects type 0 services outright. Other connected
					// services run processLostNetwork and move to status 4.
					if (errorType) {
						if (ixnevexService.getServicedDescription().serviceType == 0) {
							ixnevexService.getServicedDescription().isConnected = false;
							ixnevexService.disconnect(errorType);
						} else {
							ixnevexService.processLostNetwork();
							ixnevexService.getServicedDescription().setServiceConnectionStatus(IxnevexService.STATUS_ERROR);
						}
					}
					break;
				case IxnevexService.STATUS_ERROR:
					// A connection-monitor change restores status 1 only for status 4 services
					// still flagged connected.
					if (!errorType && ixnevexService.getServicedDescription().isConnected) {
						ixnevexService.getServicedDescription().setServiceConnectionStatus(IxnevexService.STATUS_CONNECTED);
					}
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Validate the preferences of all services
	 * 
	 * @see IxnevexService#validatePreference()
	 */
	public final void validateAllPreferences() {
		for (int i = this.listRunningServices.size(); --i >= 0;) {
			IxnevexService ixnevexService = this.listRunningServices.get(i);
			ixnevexService.validatePreference();
		}
	}

	/**
	 * Open connect core service
	 * 
	 * @param serviceDescription
	 *            description of the service
	 * @param myProtocolInText
	 *            key/value pairs sent with the request
	 * @return connectionID returned by the proxy
	 */
	public long coreServiceOpenSession(
			final ServiceDescription serviceDescription,
			final String... myProtocolInText) {
		return Proxy.PROXY.coreServiceOpenSession(serviceDescription, myProtocolInText);
	}

	/**
	 * Close core service session and the service in the core list
	 * 
	 * @param serviceDescription
	 *            specific service description
	 */
	public final void serviceCloseSession(final ServiceDescription serviceDescription) {
		// State is cleared only when the proxy reports the session as closed.
		if (Proxy.PROXY.serviceCloseSession(serviceDescription)) {
			serviceDescription.isConnected = false;
			serviceDescription.setServiceSessionId(0);
			// A cancelled sign-in keeps its connection id: its answer must still find the service.
			if (!serviceDescription.cancelSession) {
				serviceDescription.setCurrentConnectionID(0L);
			}
			serviceDescription.setServiceConnectionStatus(IxnevexService.STATUS_NOT_CONNECTED);
			this.config.store(serviceDescription);
		}
	}

	public final void pollNow(final ServiceDescription serviceDescription) {
		Proxy.PROXY.pollNow(serviceDescription);
	}

	/**
	 * Set foreground state for a service
	 * 
	 * @param ixnevexService
	 *            the concerning IxnevexService
	 * @param foregroundState
	 *            State of the services
	 */
	public final void setForegroundState(
			final IxnevexService ixnevexService,
			final boolean foregroundState) {
		try {
			this.lock.lock();
			// Remove-then-push keeps each service at most once in the stack and moves it to the
			// top. lastForeground is only replaced by a new foreground service, never cleared
			// here.
			this.ixnevexServiceForeground.remove(ixnevexService);

			if (foregroundState) {
				this.lastForeground = ixnevexService;

				this.ixnevexServiceForeground.push(ixnevexService);

				if (ixnevexService.ixnevexActivity != null) {
					if (!this.aDialogIsShowing && ixnevexService.ixnevexActivity.isActivityInActiveState()) {
						showNextDialog(ixnevexService);
					}

				}

			}
			// The app counts as foreground while at least one service is in the foreground stack.
			this.foreground = !this.ixnevexServiceForeground.empty();

			// The proxy mode switch is deferred by 5 seconds through delayedActionServiceManager.
			DelayedActionManager.doActionDelay(this.delayedActionServiceManager, 5000L);

		} catch (Throwable e) {
			Debug.printException(e);
		} finally {
			this.lock.unlock();
		}
	}

	void showNextDialog(IxnevexService ixnevexService) {
		// Only one dialog is shown at a time. Generic framework dialogs go before the service's
		// own queue, and the chosen ID is removed from its queue once posted. The dialog opens on
		// the last foreground activity.
		if (!this.aDialogIsShowing) {
			if (this.lastForeground != null && ixnevexService.ixnevexActivity != null) {
				if (this.listOfGenericDialogToShow.getSize() > 0) {
					this.aDialogIsShowing = true;
					ixnevexService.ixnevexActivity.doActionInThreadActivity(
							HANDLE_SHOW_DIALOG,
							this.listOfGenericDialogToShow.getInteger(0),
							this.lastForeground.ixnevexActivity);
					this.listOfGenericDialogToShow.remove(0);
				} else {
					if (ixnevexService.listOfDialogToShow.getSize() > 0) {
						this.aDialogIsShowing = true;
						ixnevexService.ixnevexActivity.doActionInThreadActivity(
								HANDLE_SHOW_DIALOG, ixnevexService.listOfDialogToShow.getInteger(0),
								this.lastForeground.ixnevexActivity);
						ixnevexService.listOfDialogToShow.remove(0);
					}
				}
			}
		}
	}

	/*
	 * Switch the proxy between foreground and background mode
	 */
	void updateForegroundState() {
		Debug.printv("this.foreground=", this.foreground);
		if (this.foreground) {
			Proxy.PROXY.foreGroundMode();
			// Dialogs queued while in the background are shown on return to the foreground.
			showNextDialog(this.lastForeground);
		} else {
			Proxy.PROXY.backGroundMode();
		}
	}

	/**
	 * Exit and destroy every running service.<br>
	 * Inform the proxy to close the core session
	 */
	public void exitAll() {
		boolean informCore = false;
		for (int i = this.listRunningServices.size(); --i >= 0;) {
			IxnevexService ixnevexService = this.listRunningServices.get(i);
			if (ixnevexService == null) {
				continue;
			}

			// Once any connected service is in stay-alerted mode, informCore stays true for the
			// rest of the loop, so the log line reports the accumulated value. Each service is
			// exited, then destroyed.
			if (ixnevexService.getServicedDescription().isConnected
					&& ixnevexService.getServicedDescription().isStayAlertedMode()) {
				informCore = true;
			}
			Log.i("Proxy", "Close with stay alerted " + informCore);
			ixnevexService.exitService();
			ixnevexService.destroy();
		}
		// Without an initialized proxy, only mark the close command as sent
		if (this.proxyInitialized) {
			Proxy.PROXY.coreCloseSession(informCore);
		} else {
			Proxy.PROXY.setCoreCloseCommandSent(true);
		}
	}

	/**
	 * Display a popup to report to the users a network problem
	 * 
	 * @param messageError
	 *            String message to display
	 * @param textButton
	 *            the label of the button
	 * @param ixnevexTransportReconnectData
	 *            ixnevexTransportReconnectData
	 * 
	 */
	public final void sendShowGatewayError(
			final CharSequence messageError,
			final CharSequence textButton,
			final ServiceDescription ixnevexTransportReconnectData) {
		// The action keeps the service type above the low 8 bits and the community in them: type 3
		// with community 12 gives (3 << 8) | 12 = 780. A community above 255 would spill into the
		// type bits. Because setGatewayError compares actions numerically, a higher service type
		// outranks a lower one.
		showGatewayError(messageError, textButton,
				(ixnevexTransportReconnectData.serviceType << 8) | ixnevexTransportReconnectData.community);
	}

	/**
	 * Display a popup to report to the users a network problem
	 * 
	 * @param messageError
	 *            String message to display
	 * @param textButton
	 *            the label of the button
	 * @param action
	 *            action of the error
	 * 
	 */
	public final void showGatewayError(
			final CharSequence messageError,
			final CharSequence textButton,
			final int action) {
		showGatewayError(messageError, textButton, action, null, 0);
	}

	public final void showCheckVersionDialog(
			final String message,
			final String downloadUrl,
			final boolean forceDownload) {
		ProxyDialogCreator.PROXY_DIALOG.set(message, downloadUrl);
		Debug.printv("showCheckVersionDialog");
		showDialogFramework(forceDownload ? IxnevexActivity.DIALOG_CHECK_VERSION_OK
				: IxnevexActivity.DIALOG_CHECK_VERSION_YES_NO);
	}

	private final boolean setGatewayError(
			final CharSequence messageError,
			final CharSequence textButton,
			final int action,
			final DelayedAction actionId,
			final int actionIdPriority,
			final Object... parameter) {
		boolean setGatewayError = true;
		// An incoming error is dropped when its action is not greater than the stored one. The one
		// exception is two action 0 errors, which replace each other when the message or button
		// text differs. An equal action with identical texts is always dropped. So the
		// Integer.MAX_VALUE - 1 used for the offer error replaces an earlier 780, while a later
		// action 0 error cannot replace it.
		if ((action <= this.actionGateWayError && (action != 0 || this.actionGateWayError != 0))
				|| (this.actionGateWayError == action
						&& TextUtils.equals(this.messageGateWayError, messageError)
						&& TextUtils.equals(this.textButtonGateWayError, textButton))) {
			setGatewayError = false;
		}
		if (setGatewayError) {
			Debug.printMarker("vvv-vvv showGatewayError vvv-vvv");
			Debug.printv("message=", messageError, " textButton=", textButton, " action=",
					action);
			this.messageGateWayError = messageError;
			this.textButtonGateWayError = textButton;
			this.actionGateWayError = action;
			this.delayedActionError = actionId;

			// If a gateway error dialog is already queued, the highest priority requested so far
			// is kept; otherwise the new priority replaces the old one outright.
			if (this.listOfGenericDialogToShow.indexOf(IxnevexActivity.DIALOG_GATEWAY_ERROR) >= 0) {
				this.delayedActionIDError = Math.max(actionIdPriority, this.delayedActionIDError);
			} else {
				this.delayedActionIDError = actionIdPriority;
			}
			this.paramtersError = parameter;
		}
		return setGatewayError;
	}

	protected final void showGatewayError(
			final CharSequence messageError,
			final CharSequence textButton,
			final int action,
			final DelayedAction actionId,
			final int actionIdPriority,
			final Object... parameter) {
		// Ignored while the service is not launched.
		if (!isLaunch) {
			return;
		}
		if (setGatewayError(messageError, textButton, action, actionId, actionIdPriority,
				parameter)) {
			showDialogFramework(IxnevexActivity.DIALOG_GATEWAY_ERROR);
			Debug.printMarker("^^^-^^^ showGatewayError ^^^-^^^");
		}
	}

	/**
	 * Display a marketing popup
	 * 
	 * @param titleText
	 *            title of the popup
	 * @param bodyText
	 *            body message of the popup
	 */
	public final void showMarketingPopup(final String titleText, final CharSequence bodyText) {
		this.marketingPopupTitle = titleText;
		this.marketingPopupText = bodyText;
		showDialogFramework(IxnevexActivity.DIALOG_MARKETING_POPUP);
	}

	/**
	 * Call the dispatch event of the service concern by the command
	 * 
	 * @param mimmpCommand
	 *            to dispatch
	 */
	public final void notifyReiceveEvent(final MIMMPCommand mimmpCommand) {
		// Commands with no matching service are dropped.
		IxnevexService ixnevexService = getIxnevexService(mimmpCommand);
		if (ixnevexService != null) {
			ixnevexService.onReceiveGateEvent(mimmpCommand);
		}
	}

	/**
	 * Close the service session
	 * 
	 * @param mimmpCommand
	 *            giving opportunity to service to know why this happen
	 * @param serviceSessionID
	 *            session of the service to close
	 * 
	 */
	public void closeServiceSession(final MIMMPCommand mimmpCommand, final int serviceSessionID) {
		for (int i = this.listRunningServices.size(); --i >= 0;) {
			IxnevexService ixnevexService = this.listRunningServices.get(i);
			// Only the first service with this session is reset. The reset is stored before the
			// service sees the event.
			if (ixnevexService.getServicedDescription().getServiceSessionId() == serviceSessionID) {
				ixnevexService.getServicedDescription().setServiceSessionId(0);
				ixnevexService.getServicedDescription().setCurrentConnectionID(0L);
				ixnevexService.getServicedDescription().setServiceConnectionStatus(IxnevexService.STATUS_NOT_CONNECTED);
				this.config.store(ixnevexService.getServicedDescription());
				ixnevexService.onReceiveGateEvent(mimmpCommand);
				break;
			}
		}
	}

	public final void registerNatureUpdateListener(int nature, IxnevexService ixnevexService) {
		ArrayList<IxnevexService> services = this.natureListeners.get(nature);
		if (services == null) {
			services = new ArrayList<IxnevexService>();
			this.natureListeners.put(nature, services);
		}
		// A service is registered at most once per nature.
		if (!services.contains(ixnevexService)) {
			services.add(ixnevexService);
		}
	}

	public final void unregisterNatureUpdateListener(int nature, IxnevexService ixnevexService) {
		List<IxnevexService> services = this.natureListeners.get(nature);
		if (services != null) {
			services.remove(ixnevexService);
			// Empty lists are removed, so get returns null for natures with no listeners.
			if (services.isEmpty()) {
				this.natureListeners.remove(nature);
			}
		}
	}

	/**
	 * Get list of configured service ignoring service types 2, 253, 254, 255
	 * and community 255
	 * 
	 * @return List of service
	 */
	public final List<ServiceDescription> obtainListOfConfiguredService() {
		List<ServiceDescription> serviceList = new ArrayList<ServiceDescription>();

		// Only running services are included, in reverse list order, and null entries are pruned.
		for (int i = this.listRunningServices.size(); --i >= 0;) {
			IxnevexService ixnevexService = this.listRunningServices.get(i);
			if (ixnevexService == null) {
				this.listRunningServices.remove(i);
				continue;

			}
			boolean continueFlag = false;
			switch (ixnevexService.getServicedDescription().serviceType) {
				case 2:
				case 253:
				case 254:
				case 255:
					continueFlag = true;
					break;

			}
			if (continueFlag) {

				continue;
			}

			if (255 != ixnevexService.getServicedDescription().community) {
				serviceList.add(ixnevexService.getServicedDescription());
			}
		}
		return serviceList;
	}

	/**
	 * Get list of configured IxnevexService ignoring service types 2, 253, 254,
	 * 255 and community 255
	 * 
	 * @return List of IxnevexService
	 */
	public final List<IxnevexService> obtainListOfConfiguredIxnevexService() {
		List<IxnevexService> serviceList = new ArrayList<IxnevexService>();

		for (int i = this.listRunningServices.size(); --i >= 0;) {
			IxnevexService ixnevexService = this.listRunningServices.get(i);
			if (ixnevexService == null) {
				this.listRunningServices.remove(i);
				continue;

			}
			boolean continueFlag = false;
			switch (ixnevexService.getServicedDescription().serviceType) {
				case 2:
				case 253:
				case 254:
				case 255:
					continueFlag = true;
					break;

			}
			if (continueFlag) {

				continue;
			}

			if (255 != ixnevexService.getServicedDescription().community) {
				serviceList.add(ixnevexService);
			}
		}
		return serviceList;
	}

	/**
	 * Add the service to the running service list.
	 * 
	 * @param serviceDescription
	 *            the description of the service
	 * @return the IxnevexService if the service has been added otherwise null
	 */
	public final IxnevexService addServiceDescriptionToRunningService(
			final ServiceDescription serviceDescription) {

		// A fresh description is built, so neither the caller's object nor the template is
		// mutated. createIxnevexService returns an existing instance if one matches.
		ServiceDescription addedServiceDescription = new ServiceDescription(
				serviceDescription.serviceType, serviceDescription.community,
				serviceDescription.getClassName(), serviceDescription.getMainActivityName());
		return createIxnevexService(updateServiceDescription(addedServiceDescription));
	}

	/**
	 * Add the service to the running service list.
	 * 
	 * @param serviceDescription
	 *            the description of the service
	 * @param parentServiceDescription
	 *            the parent of this service
	 * @return the IxnevexService if the service has been added otherwise null
	 */
	public final IxnevexService addMappedServiceToRunningService(
			final ServiceDescription serviceDescription,
			final ServiceDescription parentServiceDescription) {

		ServiceDescription addedServiceDescription = new ServiceDescription(
				serviceDescription.serviceType, serviceDescription.community,
				serviceDescription.getClassName(), serviceDescription.getMainActivityName());
		IxnevexService ixnevexService = createIxnevexService(updateServiceDescription(addedServiceDescription));
		if (ixnevexService != null && parentServiceDescription != null) {

			// The link is stored on both sides by row ID. The parent is persisted here, the child
			// through updateServiceDescription.
			parentServiceDescription.setMappedService(ixnevexService.getServicedDescription()
					.getRowID());
			this.config.store(parentServiceDescription);
			ixnevexService.getServicedDescription().setMappedService(
					parentServiceDescription.getRowID());
			ixnevexService.updateServiceDescription();

		}
		return ixnevexService;

	}

	/**
	 * Get list of configurable service ignoring service types 2, 253, 254 and
	 * 255
	 * 
	 * @return List of service
	 */
	public final List<ServiceDescription> obtainListOfConfigurableService() {
		List<ServiceDescription> serviceList = new ArrayList<ServiceDescription>();
		for (int i = this.listCanInstanciate.size(); --i >= 0;) {
			ServiceDescription description = this.listCanInstanciate.get(i);
			// one is null in xml have to skip this one
			if (description == null) {
				this.listCanInstanciate.remove(i);
				continue;

			}
			boolean continueFlag = false;
			switch (description.serviceType) {
				case 2:
				case 253:
				case 254:
				case 255:
					continueFlag = true;
					break;

			}
			if (continueFlag) {

				continue;
			}

			// Unlike obtainListOfConfiguredService, community 255 entries are still returned; they
			// only skip the priority update.
			if (255 != description.community) {
				CoreCommunication.CORE.setPriorityIfNeed(description);
			}
			serviceList.add(description);
		}
		return serviceList;
	}

	/**
	 * Execute a sequences of instruction (turn off service, disconnect, delete
	 * service, ...)
	 * 
	 * @param serviceDescription
	 *            specify the service
	 */
	public final void deleteService(final ServiceDescription serviceDescription) {
		// The service is disconnected before it is destroyed; status 4 only counts while still
		// flagged connected.
		switch (serviceDescription.getServiceConnectionStatus()) {
			case IxnevexService.STATUS_CONNECTED:
			case IxnevexService.STATUS_CONNECTING:
				disconnect(serviceDescription);
				break;
			case IxnevexService.STATUS_ERROR:
				if (serviceDescription.isConnected) {
					disconnect(serviceDescription);
				}
				break;
			default:
				break;
		}

		// Every running entry matching the description is exited, destroyed and deleted from
		// config. The reverse loop keeps removals from skipping entries.
		for (int i = this.listRunningServices.size(); --i >= 0;) {
			IxnevexService ixnevexService = this.listRunningServices.get(i);
			if (ixnevexService == null) {
				this.listRunningServices.remove(i);
				continue;

			}
			if (serviceDescription.isSameDescription(ixnevexService.getServicedDescription())) {

				ixnevexService.exitService();
				ixnevexService.destroy();
				this.config.delete(ixnevexService.getServicedDescription());
				this.listRunningServices.remove(i);
			}
		}
	}

	/**
	 * Execute a sequences of instruction (turn off service, disconnect, delete
	 * service, ...)
	 * 
	 * @param parentServiceDescription
	 *            specify the service parent of the mapped service to delete
	 */
	public final IxnevexService deleteMappedService(final ServiceDescription parentServiceDescription) {
		IxnevexService ixnevexService = null;
		// A mapped service row ID of 0 or less means no mapped service.
		if (parentServiceDescription != null && parentServiceDescription.getMappedService() > 0) {
			ixnevexService = getIxnevexServiceWithServiceDescriptionRowID(parentServiceDescription
					.getMappedService());
			if (ixnevexService != null) {
				deleteService(ixnevexService.getServicedDescription());
			}
		}
		return ixnevexService;
	}

	/**
	 * Check the connection state and try to open the connection
	 * 
	 * @param serviceDescription
	 *            description of the concerning service
	 */
	public final void connectService(final ServiceDescription serviceDescription) {
		// A connection is attempted only from status -2 or 0, or from status 4 when no longer
		// flagged connected.
		switch (serviceDescription.getServiceConnectionStatus()) {
			case -2:
			case IxnevexService.STATUS_NOT_CONNECTED:
				break;
			case IxnevexService.STATUS_ERROR:
				if (!serviceDescription.isConnected) {
					break;
				}
				return;
			default:
				return;
		}
		IxnevexService ixnevexService = getIxnevexService(serviceDescription);
		if (ixnevexService != null) {
			ixnevexService.connectMe();
		}
	}

	/**
	 * Disconnect the service
	 * 
	 * @param serviceDescription
	 *            description of the concerning service
	 */
	public final void disconnect(final ServiceDescription serviceDescription) {
		IxnevexService ixnevexService = getIxnevexService(serviceDescription);
		if (ixnevexService != null) {
			ixnevexService.disconnect(false);
		}
	}

	/**
	 * Use the motor vibration of the phone
	 * 
	 * @param milliseconds
	 *            duration of the vibration
	 */
	public final void vibrate(final long milliseconds) {
		// Requires a successful proxy initialization, which is where the vibrator is assigned.
		this.vibrator.vibrate(milliseconds);
	}

	/**
	 * Use the motor vibration of the phone
	 * 
	 * @param pattern
	 *            pattern of sequence
	 * @param repeat
	 *            repeat of the sequence
	 */
	public final void vibrate(final long[] pattern, final int repeat) {
		this.vibrator.vibrate(pattern, repeat);
	}

	public void clearAllSounds() {
		Sound.clearAllSounds(this);
	}

	public final boolean isDashExist() {
		// Before proxy initialization this always reports false, even if a dash service is
		// running. A cached mDashService answers first.
		if (!this.proxyInitialized) {
			return false;
		}
		if (this.mDashService != null) {
			return true;
		}
		for (int i = this.listRunningServices.size(); --i >= 0;) {
			IxnevexService ixnevexService = this.listRunningServices.get(i);
			if (ixnevexService == null) {
				this.listRunningServices.remove(i);
				continue;

			}
			if (ixnevexService.getServicedDescription().serviceType == 255
					&& ixnevexService.getServicedDescription().community == 255) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Find a running service, or create one from the configurable list, whose
	 * service type is not 2, 6 or 254
	 * 
	 * @return the service found, null otherwise
	 */
	public final IxnevexService getServiceNotAdvertising() {
		// Running services are preferred. Otherwise the first template, in reverse order, whose
		// type is not 2, 6 or 254 is created.
		for (int i = this.listRunningServices.size(); --i >= 0;) {
			IxnevexService ixnevexService = this.listRunningServices.get(i);
			if (ixnevexService.getServicedDescription().serviceType != 2
					&& ixnevexService.getServicedDescription().serviceType != 6
					&& ixnevexService.getServicedDescription().serviceType != 254) {
				return ixnevexService;

			}
		}
		for (int i = this.listCanInstanciate.size(); --i >= 0;) {
			ServiceDescription description = this.listCanInstanciate.get(i);
			if (description.serviceType != 2
					&& description.serviceType != 6
					&& description.serviceType != 254) {
				return getOrCreateIxnevexService(description);
			}
		}
		return null;
	}

	public final IxnevexService getServiceDash() {

		// Returns null until the proxy is initialized. The dash (type 255, community 255) is
		// cached on first find, and created from its template when none is running. Within this
		// class, only onDestroy clears the cache.
		if (!this.proxyInitialized) {
			return null;
		}
		if (this.mDashService != null) {
			return this.mDashService;
		}
		for (int i = this.listRunningServices.size(); --i >= 0;) {
			IxnevexService ixnevexService = this.listRunningServices.get(i);
			if (ixnevexService == null) {
				this.listRunningServices.remove(i);
				continue;

			}
			if (ixnevexService.getServicedDescription().serviceType == 255
					&& ixnevexService.getServicedDescription().community == 255) {
				this.mDashService = ixnevexService;
				return ixnevexService;
			}
		}
		for (int i = this.listCanInstanciate.size(); --i >= 0;) {
			ServiceDescription description = this.listCanInstanciate.get(i);
			if (description.serviceType == 255
					&& description.community == 255) {
				IxnevexService ixnevexService = getOrCreateIxnevexService(description);
				this.mDashService = ixnevexService;
				return ixnevexService;
			}
		}
		return null;
	}

	public boolean isOnBackground() {
		return !this.foreground;
	}

	void notificationStatusBarClick(
			IxnevexNotificationStatusBarClickListener ixnevexNotificationListener,
			final int serviceDescriptionRowID,
			final byte customID) {

		IxnevexService ixnevexService = showActivity(serviceDescriptionRowID);
		if (ixnevexNotificationListener != null) {
			ixnevexNotificationListener.doActionOnNotificationBarClick(ixnevexService, customID);

		}

	}

	/**
	 * Show the dash service
	 */
	public void showDash() {
		showIxnevexService(255, 255, null);
	}

	/**
	 * Launch a Service
	 * 
	 * @param serviceType
	 *            type of the service to show
	 * @param community
	 *            community of the service to show
	 * @param login
	 *            login of the service to show
	 * @return the service shown, null otherwise
	 */
	public IxnevexService showIxnevexService(int serviceType, int community, String login) {
		IxnevexService result = null;
		for (int i = this.listRunningServices.size(); --i >= 0;) {
			IxnevexService ixnevexService = this.listRunningServices.get(i);
			// A service matches when type and community match and either both logins are empty or
			// they are equal. Only the first match, in reverse order, is shown, and the widget is
			// released in any case.
			if (ixnevexService.getServicedDescription().community == community
					&& ixnevexService.getServicedDescription().serviceType == serviceType
					&& (TextUtils.isEmpty(login) && TextUtils.isEmpty(ixnevexService
							.getServicedDescription().getLogin())
							|| TextUtils.equals(login,
									ixnevexService.getServicedDescription().getLogin()))) {
				result = ixnevexService;
				showActivity(ixnevexService);
				break;

			}
		}
		widgetCanUnbind();
		return result;
	}

	/**
	 * Show the IxnevexService corresponding to serviceDescription
	 * 
	 * @param serviceDescription
	 *            IxnevexService to show
	 */
	public void showIxnevexService(final ServiceDescription serviceDescription) {
		for (int i = this.listRunningServices.size(); --i >= 0;) {
			IxnevexService ixnevexService = this.listRunningServices.get(i);
			if (serviceDescription.isSameDescription(ixnevexService.getServicedDescription())) {

				showActivity(ixnevexService);
				break;
			}
		}
	}

	/**
	 * Found the activity with the rowID
	 * 
	 * @param serviceDescriptionRowID
	 *            tag row ID
	 * @return the activity of the service, null otherwise
	 */
	public final IxnevexActivity<?> getMyActivity(int serviceDescriptionRowID) {
		for (int i = this.listRunningServices.size(); --i >= 0;) {
			IxnevexService ixnevexService = this.listRunningServices.get(i);
			if (ixnevexService.getServicedDescription().getRowID() == serviceDescriptionRowID) {
				return ixnevexService.ixnevexActivity;
			}
		}
		return null;
	}

	/**
	 * Key of the local preferences (concerning the current service),
	 * Constructed by Preferences_+rowID
	 * 
	 * @param serviceDescription
	 *            Service asking for preferences
	 * @return the preferences of the service
	 */
	public final SharedPreferences getSharedPreferences(final ServiceDescription serviceDescription) {
		// The preference file name is "Preferences_" followed by the row ID; for example, row 7
		// uses "Preferences_7".
		return getSharedPreferences(
				Utilities.concatenate("Preferences_",
						Integer.valueOf(serviceDescription.getRowID())), Context.MODE_PRIVATE);
	}

	/**
	 * Store a global boolean preference
	 * 
	 * @param key
	 *            key in the shared preferences
	 * @param value
	 */
	public final void updateGlobalPreferences(final String key, final boolean value) {
		// commit writes synchronously before returning.
		getSharedPreferences(GLOBAL_SETTING_PREFERENCES_KEY, Context.MODE_PRIVATE).edit()
				.putBoolean(key, value).commit();
	}

	/**
	 * Store the global notification preferences
	 * 
	 * @param soundEnableForNewMessage
	 * @param vibrateEnableForNewMessage
	 * @param notificationEnableForNewMessage
	 * @param soundEnableWhenContactConnects
	 * @param vibrateEnableWhenContactConnects
	 * @param notificationEnableWhenContactConnects
	 */
	public final void updateGlobalPreferences(
			final boolean soundEnableForNewMessage,
			final boolean vibrateEnableForNewMessage,
			final boolean notificationEnableForNewMessage,
			final boolean soundEnableWhenContactConnects,
			final boolean vibrateEnableWhenContactConnects,
			final boolean notificationEnableWhenContactConnects) {
		getSharedPreferences(GLOBAL_SETTING_PREFERENCES_KEY, Context.MODE_PRIVATE)
				.edit()
				.putBoolean(SETTING_GLOBAL_SOUND_NEW_MESSAGE, soundEnableForNewMessage)
				.putBoolean(SETTING_GLOBAL_VIBRATE_NEW_MESSAGE, vibrateEnableForNewMessage)
				.putBoolean(SETTING_GLOBAL_NOTIFICATION_NEW_MESSAGE,
						notificationEnableForNewMessage)
				.putBoolean(SETTING_GLOBAL_SOUND_CONTACT_CONNECT, soundEnableWhenContactConnects)
				.putBoolean(SETTING_GLOBAL_VIBRATE_CONTACT_CONNECT,
						vibrateEnableWhenContactConnects)
				.putBoolean(SETTING_GLOBAL_NOTIFICATION_CONTACT_CONNECT,
						notificationEnableWhenContactConnects).commit();
	}

	/**
	 * Use to get the key value of the global sound alert for a new message
	 */
	public final boolean getGlobalSoundNewMessage() {

		// Defaults to true when never stored. Contact-connect sound and vibrate default to false,
		// while contact-connect notification defaults to true.
		return getSharedPreferences(GLOBAL_SETTING_PREFERENCES_KEY, Context.MODE_PRIVATE)
				.getBoolean(SETTING_GLOBAL_SOUND_NEW_MESSAGE, true);
	}

	/**
	 * Use to get the keyValue of the global vibration alert for a new message
	 */
	public final boolean getGlobalVibrateNewMessage() {
		return getSharedPreferences(GLOBAL_SETTING_PREFERENCES_KEY, Context.MODE_PRIVATE)
				.getBoolean(SETTING_GLOBAL_VIBRATE_NEW_MESSAGE, true);
	}

	/**
	 * Use to get the key value of the global notification display for a new
	 * message
	 */
	public final boolean getGlobalNotificationNewMessage() {
		return getSharedPreferences(GLOBAL_SETTING_PREFERENCES_KEY, Context.MODE_PRIVATE)
				.getBoolean(SETTING_GLOBAL_NOTIFICATION_NEW_MESSAGE, true);
	}

	/**
	 * Access in the global preferences if the user allows the links in the
	 * message to be opened.
	 */
	public final boolean getGlobalOpenLink() {
		// A bypass from AppParam forces links off, whatever the stored user choice.
		if (byPassOpenLink()) {
			return false;
		}
		return getSharedPreferences(GLOBAL_SETTING_PREFERENCES_KEY, Context.MODE_PRIVATE)
				.getBoolean(SETTING_GLOBAL_OPEN_LINK, true);
	}

	/**
	 * Get the bypass information from the global AppParam feature.
	 * 
	 * @return True if the application bypass the user settings otherwise false.
	 */
	public final boolean byPassOpenLink() {
		return byPassManagement("M_CLICKABLECONTENT_BYPASS");
	}

	/**
	 * Get the bypass information from the global AppParam feature.
	 * 
	 * @return True if the application bypass the user settings otherwise false.
	 */
	public final boolean byPassSubscription() {
		return byPassManagement("M_CJM_BYPASS");
	}

	private final boolean byPassManagement(final String paramByPassManagement) {
		// The bypass applies only with feature_cjm. An AppParam value of "Always" bypasses on any
		// network, "WIFI" only while Wi-Fi is available, and any other value never.
		if (ConnectionConfiguration.getProperty("feature_cjm", false)) {
			final String content = AppParam.APP_PARAM.get(paramByPassManagement);
			return !TextUtils.isEmpty(content)
					&& (TextUtils.equals("Always", content) || (TextUtils.equals(
							"WIFI", content) && ConnectionInformation
							.wifiAvailable()));
		}
		return false;
	}

	/**
	 * Use to get the sound activate status when a contact connects
	 */
	public final boolean getGlobalSoundContactConnects() {
		return getSharedPreferences(GLOBAL_SETTING_PREFERENCES_KEY, Context.MODE_PRIVATE)
				.getBoolean(SETTING_GLOBAL_SOUND_CONTACT_CONNECT, false);
	}

	/**
	 * Return the vibrate activate status when a contact connects
	 */
	public final boolean getGlobalVibrateContactConnects() {
		return getSharedPreferences(GLOBAL_SETTING_PREFERENCES_KEY, Context.MODE_PRIVATE)
				.getBoolean(SETTING_GLOBAL_VIBRATE_CONTACT_CONNECT, false);
	}

	/**
	 * Return the notification activation status when a contact connects
	 */
	public final boolean getGlobalNotificationContactConnects() {
		return getSharedPreferences(GLOBAL_SETTING_PREFERENCES_KEY, Context.MODE_PRIVATE)
				.getBoolean(SETTING_GLOBAL_NOTIFICATION_CONTACT_CONNECT, true);
	}

	/**
	 * Inform the number of connected services
	 * 
	 * @return number of connected services
	 */
	public int getNumberConnectedServices() {
		int number = 0;
		for (int i = this.listRunningServices.size(); --i >= 0;) {
			IxnevexService ixnevexService = this.listRunningServices.get(i);
			if (ixnevexService.getServicedDescription().isConnected) {
				number++;
			}
		}
		return number;
	}

	/**
	 * Method to show a framework dialog. The dialog ID may have been generated
	 * by {@link DialogIDProvider#nextFrameworkDialogID()}.
	 * 
	 * @param frameworkDialogID
	 *            the ID of the framework dialog to show
	 */
	public final void showDialogFramework(final int frameworkDialogID) {
		// Framework dialog IDs are checked with both extra arguments at -1. An invalid ID throws
		// IllegalArgumentException.
		if (!DialogIDProvider.isValidDialogID(frameworkDialogID, -1, -1)) {
			throw new IllegalArgumentException(String.format(
				"ID %d is not a valid framework dialog ID. Use DialogIDProvider.nextFrameworkDialogID() to generate a good one",
				Integer.valueOf(frameworkDialogID)));
		}
		// The dialog is shown at once only when no dialog is showing, the app is in the foreground
		// and the last foreground activity is active. Otherwise the ID is queued once, and
		// duplicates are ignored.
		if (!this.aDialogIsShowing && !isOnBackground() && this.lastForeground != null
				&& this.lastForeground.ixnevexActivity != null
				&& this.lastForeground.ixnevexActivity.isActivityInActiveState()) {
			this.aDialogIsShowing = true;
			this.lastForeground.ixnevexActivity.doActionInThreadActivity(
					HANDLE_SHOW_DIALOG, frameworkDialogID,
					this.lastForeground.ixnevexActivity);
			return;
		}
		if (this.listOfGenericDialogToShow.indexOf(frameworkDialogID) < 0) {
			this.listOfGenericDialogToShow.addInteger(frameworkDialogID);
		}
	}

	public final synchronized void showDialogAdvertising(
			final AdvertisingInfo ai,
			final View.OnClickListener l,
			final DialogInterface.OnClickListener buttonListener,
			final String serviceGateWayID) {
		// The advertising data is kept even when no service matches the gateway ID.
		this.advertisingInfo = ai;
		this.advertisingImageListener = l;
		this.advertisingButtonListener = buttonListener;

		IxnevexService ixnevexService = getIxnevexService(serviceGateWayID);
		if (ixnevexService == null) {
			return;
		}
		if (!this.aDialogIsShowing && this.lastForeground == ixnevexService
				&& ixnevexService.ixnevexActivity != null
				&& ixnevexService.ixnevexActivity.isActivityInActiveState()) {
			this.aDialogIsShowing = true;
			ixnevexService.ixnevexActivity.doActionInThreadActivity(HANDLE_SHOW_DIALOG,
					IxnevexActivity.DIALOG_ADVERTISING, this.lastForeground.ixnevexActivity);
			return;
		}
		// Service dialog queues accept duplicates, unlike the generic framework queue.
		ixnevexService.listOfDialogToShow.addInteger(IxnevexActivity.DIALOG_ADVERTISING);
	}

	/**
	 * Show a waiting dialog with the default timeout
	 */
	public final void showDialogWaiting() {
		showDialogWaiting(IxnevexActivity.DEFAULT_TIMEOUT_WAITING_DIALOG);
	}

	/**
	 * Show a waiting dialog with a particular timeout
	 * 
	 * @param timeOut
	 *            time out in ms
	 */
	public final synchronized void showDialogWaiting(final long timeOut) {
		IxnevexActivity.DELAYED_ACTION_WAITING_DIALOG.setTimeToWait(timeOut);
		// The waiting dialog bypasses aDialogIsShowing and the queues. With no foreground activity
		// it is not shown at all.
		if (this.lastForeground != null && this.lastForeground.ixnevexActivity != null) {
			this.lastForeground.ixnevexActivity.doActionInThreadActivity(HANDLE_SHOW_DIALOG,
					IxnevexActivity.DIALOG_WAITING, this.lastForeground.ixnevexActivity);
		}
	}

	/**
	 * Show a dialog which is defined by the service. The dialog ID <b>must</b>
	 * have been generated by
	 * {@link DialogIDProvider#nextGenericServiceDialogID(int)}.
	 * 
	 * @param serviceGenericDialogID
	 * @param ixnevexService
	 */
	public final synchronized void showDialogServiceGeneric(
			final int serviceGenericDialogID,
			final IxnevexService ixnevexService) {
		ServiceDescription serviceDescription = ixnevexService.getServicedDescription();
		// Service generic IDs are validated against the service's own type.
		if (!DialogIDProvider.isValidDialogID(serviceGenericDialogID,
				serviceDescription.serviceType, -1)) {
			throw new IllegalArgumentException("ID "
					+ serviceGenericDialogID
					+ "is not a valid service generic dialog ID. Use DialogIDProvider.nextGenericServiceDialogID(int) to generate a good one");
		}
		if (!this.aDialogIsShowing && this.lastForeground == ixnevexService
				&& ixnevexService.ixnevexActivity != null
				&& ixnevexService.ixnevexActivity.isActivityInActiveState()) {
			this.aDialogIsShowing = true;
			ixnevexService.ixnevexActivity.doActionInThreadActivity(HANDLE_SHOW_DIALOG,
					serviceGenericDialogID, this.lastForeground.ixnevexActivity);
			return;
		}
		ixnevexService.listOfDialogToShow.addInteger(serviceGenericDialogID);
	}

	/**
	 * Show a service dialog.
	 * 
	 * @param serviceDialogID
	 * @param ixnevexService
	 */
	public final synchronized void showDialogService(
			final int serviceDialogID,
			final IxnevexService ixnevexService) {
		if (!this.aDialogIsShowing && this.lastForeground == ixnevexService
				&& ixnevexService.ixnevexActivity != null
				&& ixnevexService.ixnevexActivity.isActivityInActiveState()) {
			this.aDialogIsShowing = true;
			ixnevexService.ixnevexActivity.doActionInThreadActivity(HANDLE_SHOW_DIALOG,
					serviceDialogID, this.lastForeground.ixnevexActivity);
			return;
		}
		ixnevexService.listOfDialogToShow.addInteger(serviceDialogID);
	}

	/**
	 * Show the next pending dialog once the current one is dismissed
	 */
	@Override
	public final void onDismiss(final DialogInterface dialog) {
		// Clearing the flag first lets showNextDialog post the next queued dialog.
		this.aDialogIsShowing = false;
		showNextDialog(this.lastForeground);
	}

	/**
	 * Launch a call to a phone number
	 * 
	 * @param phoneNumber
	 *            string phone number
	 */
	public final void call(final String phoneNumber) {
		if (this.intentForCall == null) {
			this.intentForCall = new Intent(Intent.ACTION_CALL);
			this.intentForCall.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		try {
			// The intent object is reused across calls, and only its data is replaced. Failures
			// such as having no dialer are only logged.
			this.intentForCall.setData(Uri.parse(String.format("tel:%s", phoneNumber)));
			startActivity(this.intentForCall);
		} catch (Exception e) {
			Debug.printException(e);
		}
	}

	/**
	 * Navigate to a string address URL
	 * 
	 * @param url
	 *            string url
	 */
	public final void navigate(final String url) {
		if (!TextUtils.isEmpty(url)) {
			if (this.intentForWeb == null) {
				this.intentForWeb = new Intent(Intent.ACTION_VIEW);
				this.intentForWeb.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			try {
				Uri uri = Uri.parse(url);
				String scheme = uri.getScheme();
				// URL without protocol is most likely HTTP protocol
				if (TextUtils.isEmpty(scheme)) {
					scheme = "http";
					uri = uri.buildUpon().scheme(scheme).build();
				}
				// The embedded browser handles only http and https, and only when enabled. Other
				// schemes, such as smsto and mailto from smsTo and mailTo, always use ACTION_VIEW.
				// The action is reset on every call because the intent is reused.
				final boolean useEmbeddedBrowser = getResources().getBoolean(
						R.bool.feature_embedded_browser);
				boolean http = "http".equals(scheme) || "https".equals(scheme);
				if (useEmbeddedBrowser && http) {
					this.intentForWeb.setAction("ixnevex.intent.action.WEBVIEW");
				} else {
					this.intentForWeb.setAction(Intent.ACTION_VIEW);
				}
				this.intentForWeb.setData(uri);
				startActivity(this.intentForWeb);
			} catch (Exception e) {
				Debug.printException(e);
				showToast(getString(R.string.error_bad_url), Toast.LENGTH_LONG);
			}
		}
	}

	/**
	 * Send the sms to a phoneNumber
	 * 
	 * @param phoneNumber
	 *            phone number of the targeting mobile
	 */
	public final void smsTo(final String phoneNumber) {
		navigate("smsto:".concat(phoneNumber));
	}

	/**
	 * Send an email to a email address
	 * 
	 * @param mailAddress
	 *            email address of the targeting email
	 */
	public final void mailTo(final String mailAddress) {
		navigate("mailto:".concat(mailAddress));
	}

	public final void setScreenSize(final Dimension size) {
		if (this.screenSize == null) {
			this.screenSize = size;
		}
		// The first Dimension passed is stored itself, not copied, so these updates also change
		// the caller's object. Width is assigned before height, and the height line reads the new
		// width. Starting from 480x800, a later 800x480 leaves 480x800, and a later 540x960 gives
		// 540x960.
		this.screenSize.width = Math.max(Math.min(this.screenSize.width, this.screenSize.height),
				Math.min(size.width, size.height));
		this.screenSize.height = Math.max(Math.max(this.screenSize.width, this.screenSize.height),
				Math.max(size.width, size.height));
	}

	public final Dimension getScreenSize() {
		// The ad service may ask before any activity has reported its size: the display's is used.
		if (this.screenSize == null) {
			setScreenSize(new Dimension(getResources().getDisplayMetrics().widthPixels,
					getResources().getDisplayMetrics().heightPixels));
		}
		return this.screenSize;
	}

	public final IxnevexActivity<? extends IxnevexService> getCurrentActivity() {
		return this.lastForeground == null ? null : this.lastForeground.ixnevexActivity;
	}

	/**
	 * Perform global request to all services
	 * 
	 * @param requestID
	 *            id of the request
	 * @param source
	 * @param requestParameters
	 *            parameters of the request
	 */
	public void request(
			int requestID,
			IxnevexService source,
			Object... requestParameters) {
		// Requests are handled later through DelayedActionManager, not on the caller's stack.
		DelayedActionManager.doActionId(new DelayedRequest(source), requestID, requestParameters);
	}

	/**
	 * Use to transfer keyword type instruction (or other) which require to be
	 * execute by a specific service or serviceGateway
	 * 
	 * @param requestID
	 * @param source
	 * @param requestParameters
	 */
	void delayedRequest(
			int requestID,
			IxnevexService source,
			Object... requestParameters) {
		switch (requestID) {
			// The parameters are service type, community and login. When a matching service is
			// shown, only that service gets the request. Otherwise, and for every other request
			// ID, all running services receive it.
			case R.id.ISC_REQUEST_LAUNCH_SERVICE_AT:
				IxnevexService ixnevexService = showIxnevexService(((Integer) requestParameters[0]),
						((Integer) requestParameters[1]), (String) requestParameters[2]);
				if (ixnevexService != null) {
					ixnevexService.request(requestID, source, requestParameters);
					widgetCanUnbind();
					return;
				}
				break;
		}

		for (int i = this.listRunningServices.size(); --i >= 0;) {
			IxnevexService ixnevexService = this.listRunningServices.get(i);

			ixnevexService.request(requestID, source, requestParameters);
		}
		if (requestID == R.id.ISC_REQUEST_NEW_STATUS_MESSAGE) {
			widgetCanUnbind();
		}
	}

	/**
	 * Answer to a requestID
	 * 
	 * @param answerID
	 *            request ID on which the answer is relative
	 * @param answerTarget
	 *            service receiving the answer
	 * @param parameter
	 *            answer content
	 */
	public void answer(
			int answerID,
			IxnevexService answerTarget,
			Object... parameter) {
		answerTarget.answer(answerID, parameter);
	}

	/**
	 * Answer to a requestID using the ServiceGatewayID
	 * 
	 * @param answerID
	 *            request ID on which the answer is relative
	 * @param answerSourceID
	 *            ServiceGatewayID
	 * @param parameter
	 *            answer content
	 */
	public void answer(int answerID, String answerSourceID, Object... parameter) {
		// Every service with this gateway ID gets the answer, not just the first.
		for (int i = this.listRunningServices.size(); --i >= 0;) {
			IxnevexService ixnevexService = this.listRunningServices.get(i);
			if (ixnevexService
					.getServicedDescription()
					.getServiceGatewayID()
					.equals(answerSourceID)) {
				answer(answerID, ixnevexService, parameter);
			}
		}
	}

	/**
	 * Found a service using the ServiceGateway ID
	 * 
	 * @param serviceGateWayID
	 *            concerning service
	 * @return IxnevexService found or null
	 */
	public IxnevexService getIxnevexService(final String serviceGateWayID) {
		IxnevexService result = null;
		for (int i = this.listRunningServices.size(); --i >= 0;) {
			IxnevexService ixnevexService = this.listRunningServices.get(i);
			if (TextUtils.equals(ixnevexService.getServicedDescription().getServiceGatewayID(),
					serviceGateWayID)) {
				result = ixnevexService;
				break;
			}
		}
		return result;
	}

	public final void showToast(final CharSequence text, final int duration) {
		// The toast is shown only when there is a current activity, and it uses that activity as
		// its context.
		if (getCurrentActivity() != null) {
			getCurrentActivity().doActionInThreadActivity(
					HANDLE_TOAST,
					0,
					new ToastInformation(text, duration,
							getCurrentActivity()));
		}
	}

	/**
	 * Open the main activity from the widget
	 */
	public final void showMainActivity() {
		// The dash is preferred; otherwise getServiceNotAdvertising supplies the service.
		IxnevexService result = getServiceDash();
		if (result == null) {
			result = getServiceNotAdvertising();
		}
		if (result != null) {
			showActivity(result);
		}
		widgetCanUnbind();
	}

	/**
	 * Send the core command set alert
	 * 
	 * @param serviceDescription
	 *            description concerned mainly by the alert
	 * @param alert
	 *            state of the alert
	 */
	public final void sendCoreSetAlertCommand(
			ServiceDescription serviceDescription,
			boolean alert) {
		CoreCommunication.CORE.sendCoreSetAlertCommand(serviceDescription, alert);
	}

	public final String getServiceTransportIdentifier(ServiceDescription serviceDescription) {
		// Returns null until the core configuration map has been built.
		CoreServiceConfiguration coreServiceConfiguration = this.coreServiceConfigList == null
				? null
				: this.coreServiceConfigList.get(serviceDescription.serviceType,
						serviceDescription.community);
		return coreServiceConfiguration == null
				? null
				: coreServiceConfiguration.getTransportIdentifier();
	}

	public final void initializeReopenList(List<Proxy.ReopenMe> reopenList) {
		for (int i = this.listRunningServices.size(); --i >= 0;) {
			IxnevexService ixnevexService = this.listRunningServices.get(i);
			Log.i("Proxy", "Got running service");
			// Services with a positive session ID are listed for reopening with that session; any
			// other value is reset to 0.
			if (ixnevexService.getServicedDescription().getServiceSessionId() > 0) {
				Log.i("Proxy", "Add service to list");
				Proxy.ReopenMe reopenMe = new Proxy.ReopenMe();
				reopenList.add(reopenMe);
				reopenMe.serviceDescription = ixnevexService.getServicedDescription();
				reopenMe.knowSession = ixnevexService.getServicedDescription()
						.getServiceSessionId();
			} else {
				ixnevexService.getServicedDescription().setServiceSessionId(0);
			}
		}
	}

	public final void widgetCanUnbind() {
		sendBroadcast(new Intent(RELEASE_WIDGET_BIND));
	}

	public final ServiceDescription getServiceDescriptionForWidgetJoke(int serviceType,
			int community) {
		for (int i = this.listRunningServices.size(); --i >= 0;) {
			ServiceDescription sd = this.listRunningServices.get(i).getServicedDescription();
			if (sd.community == community && sd.serviceType == serviceType) {
				return sd;
			}
		}
		return null;
	}

	public final void updateLocale(Locale locale) {
		if (locale != null) {
			this.mLocale = locale;
			Locale.setDefault(locale);
			Configuration config = new Configuration();
			config.locale = locale;
			getResources().updateConfiguration(config, getResources().getDisplayMetrics());
			// "%S" uppercases the value: Locale.FRANCE stores M_COUNTRY_CODE "FRA" and locale
			// "fr_FR".
			Proxy.storeInformation("M_COUNTRY_CODE",
					String.format("%S", locale.getISO3Language()));
			Proxy.storeInformation("locale",
					String.format("%s_%s", locale.getLanguage(), locale.getCountry()));
		}
	}

	public final synchronized void startMonitoringConnection() {
		// The receiver is registered at most once, and only with feature_cjm.
		// stopMonitoringConnection is the matching unregister.
		if (this.mConnectionReceiver == null
				&& ConnectionConfiguration.getProperty("feature_cjm", false)) {
			this.mConnectionReceiver = new ConnectionMonitor();
			IntentFilter filter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
			registerReceiver(this.mConnectionReceiver, filter);
			ConnectionMonitor.resetNetworkChange();
		}
	}

	public final synchronized void stopMonitoringConnection() {
		if (this.mConnectionReceiver != null) {
			ConnectionMonitor.resetNetworkChange();
			unregisterReceiver(this.mConnectionReceiver);
			this.mConnectionReceiver = null;
		}
	}

	public final boolean checkUnicity(final IxnevexService ixnevexService) {
		for (int i = this.listRunningServices.size(); --i >= 0;) {
			IxnevexService currentService = this.listRunningServices.get(i);
			// The service itself is skipped by identity. The method returns true, and shows a
			// toast, when another running instance has the same description.
			if (currentService != ixnevexService
					&& currentService.getServicedDescription().isSameDescription(
							ixnevexService.getServicedDescription())) {
				showToast(
						String.format(getString(R.string.ixnevex_unicity_error),
								ixnevexService.getServicedDescription().getServiceName()),
						Toast.LENGTH_LONG);
				return true;
			}
		}
		return false;
	}

	/**
	 * Return the value of {@link Manifest.permission#WRITE_EXTERNAL_STORAGE}
	 * for external storage access
	 * 
	 * @return true if and only if {@link Manifest.permission#WRITE_EXTERNAL_STORAGE}
	 *         is granted
	 */
	protected final boolean isWriteExternalStorageGranted() {
		// Captured when proxy initialization succeeds; false before that.
		return this.mGrantedWriteStorage;
	}

	public class ServiceManagerBinder extends Binder {
		public ServiceManager getService() {
			return ServiceManager.this;
		}
	}

	public interface ProxyInitializedListener {
		void proxyInitiazed();
	}

	private final class ParserCoreServiceList extends DefaultHandler {

		@Override
		public void startElement(
				String uri,
				String localName,
				String name,
				Attributes attributes) throws SAXException {
			try {

				// Element names are compared against localName. A missing or non-numeric community
				// or serviceType makes parseInt throw; the element is then logged with its
				// attributes and skipped, and parsing continues.
				if (MARKUP_SERVICE.equals(localName)) {
					int community = Integer.parseInt(attributes.getValue(PARAMETER_COMMUNITY));
					int serviceType = Integer.parseInt(attributes
							.getValue(PARAMETER_SERVICE_TYPE));

					CoreServiceConfiguration coreServiceConfiguration = CoreCommunication.CORE
							.getCoreServiceConfiguration(serviceType, community);
					// services for all communities that need no core configuration
					boolean defaultService = community == 255
							&& (serviceType == 255
									|| serviceType == 254
									|| serviceType == 6
									|| serviceType == 253);
					// An entry is kept when the core has a configuration for it or it is a
					// community 255 default service. Entries without a class name are dropped
					// silently.
					if (coreServiceConfiguration != null || defaultService) {
						String className = attributes
								.getValue(PARAMETER_IXNEVEX_SERVICE_CLASS_NAME);
						if (!TextUtils.isEmpty(className)) {
							ServiceDescription serviceDescription = new ServiceDescription(
									serviceType, community, className,
									attributes.getValue(PARAMETER_IXNEVEX_ACTIVITY_CLASS_NAME));
							serviceDescription
									.setAdZones(attributes
											.getValue(PARAMETER_IXNEVEX_ADVERTISING_ZONE));
							ServiceManager.this.listCanInstanciate.add(serviceDescription);

						}
					} else {
						Debug.println(Log.WARN, "ServiceManager",
								"The service type=", serviceType, " community=", community,
								" not define by AppParam");
					}
				}

			} catch (Exception e) {
				Debug.println(Log.ERROR, "ServiceManager",
						"Parsing of ixnevex_framework_core_service_list.xml failed !");
				Debug.println(Log.ERROR, "ServiceManager", "\t ATTRIBUTES :");
				int length = attributes.getLength();
				for (int i = 0; i < length; i++) {
					Debug.println(Log.ERROR, "ServiceManager", "\t\t",
							attributes.getLocalName(i), " = ", attributes.getValue(i));
				}
				Debug.printException(e);
			}
		}

	}

}
