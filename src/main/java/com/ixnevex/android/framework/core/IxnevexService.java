package com.ixnevex.android.framework.core;

import android.content.Intent;
import android.content.res.Resources;
import android.text.TextUtils;
import android.widget.Toast;

import com.ixnevex.android.framework.filetransfer.AvatarTransferListener;
import com.ixnevex.android.framework.filetransfer.FileTransfer;
import com.ixnevex.android.framework.filetransfer.FileTransferListener;
import com.ixnevex.android.framework.proxy.CoreCommunication;
import com.ixnevex.android.framework.proxy.CoreServiceConfiguration;
import com.ixnevex.android.framework.proxy.HttpConnection;
import com.ixnevex.android.framework.utilities.list.ArrayInteger;
import com.ixnevex.android.framework.utilities.thread.DelayedAction;
import com.ixnevex.android.transport.MIMMPCommand;

import ixnevex.android.microsoft.wlm.R;

/**
 * Base class for services. Most helpers forward to serviceManager and do nothing, or return 0,
 * false or null, while it is unset: before it is attached or after destroy.
 */
public abstract class IxnevexService {

	// ###########################################################################
	// ### METIER - PUBLIC - CONSTANT
	// ###########################################################################

	/**
	 * Service connection status not connected
	 */
	public static final transient int STATUS_NOT_CONNECTED = 0;

	/**
	 * Service connection status connected
	 */
	public static final transient int STATUS_CONNECTED = 1;

	/**
	 * Service connection status currently connecting
	 */
	public static final transient int STATUS_CONNECTING = 2;

	/**
	 * Service connection status error
	 */
	public static final transient int STATUS_ERROR = 4;

	/**
	 * BroadCast message, to signal that the Dahsboard have to refresh the list
	 * of services.
	 */
	public static final transient int SERVICE_REFRESH_DASH = -4;

	/**
	 * BroadCast Message if this services need to open the preferences window.
	 */
	public static final transient int SERVICE_CONFIGURE = -3;

	/**
	 * BroadCast Message if this services is not configured properly.
	 */
	public static final transient int SERVICE_NOT_CREATED = -2;

	/**
	 * If this service does not display preview in notification.
	 */
	public static final transient int NO_PREVIEW = -1;

	// ###########################################################################
	// ### METIER - PRIVATE
	// ###########################################################################

	/**
	 * Descriptor of current service.
	 */
	private final ServiceDescription serviceDescription;

	// ###########################################################################
	// ### METIER - PUBLIC
	// ###########################################################################

	/**
	 * List of dialog box created before the activity are active.
	 */
	public final ArrayInteger listOfDialogToShow;

	/**
	 * Common way to access the service manager
	 */
	protected ServiceManager serviceManager;
	/**
	 * Common way to access the activity
	 */
	protected IxnevexActivity<? extends IxnevexService> ixnevexActivity;

	public boolean showSettingDialog = false;

	// ###########################################################################
	// ### METIER - CONSTRUCT
	// ###########################################################################

	/**
	 * Constructor, initialize the descriptor.
	 * 
	 * @param serviceDescription
	 */
	public IxnevexService(ServiceDescription serviceDescription) {
		super();
		this.serviceDescription = serviceDescription;
		// The manager and activity are attached later, and until then the forwarding helpers do
		// nothing.
		this.serviceManager = null;
		this.ixnevexActivity = null;
		this.listOfDialogToShow = new ArrayInteger();
		this.showSettingDialog = false;
	}

	// ###########################################################################
	// ### METIER - ABSTRACT
	// ###########################################################################

	public abstract void initIxnevexService();

	public abstract void disconnect(boolean isCommunication);

	public abstract void connectMe();

	public abstract void initDashInformation();

	public abstract void onReceiveGateEvent(MIMMPCommand miMMPCommand);

	/**
	 * If network is lost.
	 */
	public abstract void processLostNetwork();
	
	/**
	 * call this method to exit service.
	 * 
	 */
	public abstract void exitService();

	// ###########################################################################
	// ### METIER - PUBLIC - METHOD
	// ###########################################################################

	/**
	 * Return a reference to your service description
	 * 
	 * @return the service description
	 */
	public final ServiceDescription getServicedDescription() {
		return serviceDescription;
	}

	/**
	 * Stores the service description through the configuration of the service
	 * manager.
	 */
	public final void updateServiceDescription() {
		// Without a service manager, changes stay in memory only.
		if (serviceManager != null) {
			// Sauvegarde la liste a chaque fois qu'elle est modifiee
			serviceManager.config.store(serviceDescription);
		}
	}

	/**
	 * Simple way to call sendCommand in ServiceManager. If no network is
	 * available, an error is shown instead.
	 * 
	 * @param miMMPCommand
	 */
	public boolean sendCommand(MIMMPCommand miMMPCommand) {
		boolean isSend = false;
		if (serviceManager != null) {
			// With no network, the error is shown and false is returned without sending.
			if (HttpConnection.showNoNetwork) {
				sendShowGatewayError(serviceManager.getString(R.string.proxyErrorNoNetwork), "OK", serviceDescription);
			} else {
				isSend = serviceManager.sendCommand(serviceDescription, miMMPCommand);
			}
		}
		return isSend;
	}

	/**
	 * Opens a session for this service through the service manager.
	 * 
	 * @return 0 if there is no service manager
	 */
	public final long coreServiceOpenSession(String... userArg) {
		return serviceManager == null ? 0 : serviceManager.coreServiceOpenSession(serviceDescription, userArg);
	}

	/**
	 * Simple way to call serviceCloseSession in ServiceManager.
	 */
	public void serviceCloseSession(boolean forceCloseSession) {
		if (serviceManager != null) {
			serviceManager.serviceCloseSession(serviceDescription);
		}
	}

	/**
	 * Instruct the serviceManage to pollnow
	 */
	public final void pollNow() {
		if (serviceManager != null) {
			serviceManager.pollNow(serviceDescription);
		}
	}

	/**
	 * Simple way to call setForegroundState in ServiceManager.
	 */
	public final void setForeground(boolean state) {
		if (serviceManager != null) {
			serviceManager.setForegroundState(this, state);
		}
	}

	/**
	 * Asks the service manager to show an error dialog box to the user.
	 * 
	 * @param message
	 * @param txtButton
	 * @param type
	 * @param delayedAction
	 * @param actionID
	 * @param userArg
	 */
	public void showGatewayError(CharSequence message, CharSequence txtButton, int type, DelayedAction delayedAction, int actionID, Object... userArg) {
		if (serviceManager != null) {
			serviceManager.showGatewayError(message, txtButton, type, delayedAction, actionID, userArg);
		}
	}

	public FileTransferListener getFileTransferListener() {
		return null;
	}

	public AvatarTransferListener getAvatarTransferListener() {
		return null;
	}

	/**
	 * Return the CoreServiceConfiguration matching the service type and the
	 * community of this service.
	 * 
	 * @return
	 */
	public CoreServiceConfiguration getCoreServiceConfiguration() {
		// Reads the static core configuration, so this works even without a service manager.
		return CoreCommunication.CORE.getCoreServiceConfiguration(serviceDescription.serviceType, serviceDescription.community);
	}

	/**
	 * Simple helper for vibration
	 * 
	 * @param milliseconds
	 */
	public void vibrate(long milliseconds) {
		if (serviceManager != null) {
			serviceManager.vibrate(milliseconds);
		}
	}

	/**
	 * Simple helper for vibration
	 * 
	 * @param pattern
	 * @param repeat
	 */
	public void vibrate(long[] pattern, int repeat) {
		if (serviceManager != null) {
			serviceManager.vibrate(pattern, repeat);
		}
	}

	public void validatePreference() {
		if (serviceManager != null) {
			IxnevexService serviceDash = serviceManager.getServiceDash();
			if (serviceDash != null) {
				// Asks the dashboard service to refresh. Nothing happens if there is no dashboard
				// service.
				serviceDash.answer(R.id.ISC_ANSWER_REFRESH_DASHBOARD);
			}
		}
	}

	/**
	 * Return the intent of the preference activity of this service, null by
	 * default.
	 */
	public Intent getPreferenceActivityIntent() {
		return null;
	}

	/**
	 * Asks the service manager to show an error for the given service
	 * description.
	 */
	public void sendShowGatewayError(CharSequence message, CharSequence txtButton, ServiceDescription servicedescriptionSource) {
		if (serviceManager != null) {
			serviceManager.sendShowGatewayError(message, txtButton, servicedescriptionSource);
		}
	}

	/**
	 * Handles a request sent by another service. Does nothing by default.
	 * 
	 * @param parameter
	 *            optional parameter that you can send with the request.
	 */
	public void request(int requestCommand, IxnevexService request, Object... parameter) {}

	/**
	 * Handles an answer. Does nothing by default.
	 * 
	 * @param parameter
	 *            optional parameter that you can send with the answer
	 */
	public void answer(int requestCommand, Object... parameter) {}

	public final ServiceManager getServiceManager() {
		return serviceManager;
	}

	public final Resources getResources() {
		return serviceManager == null ? null : serviceManager.getResources();
	}

	public IxnevexActivity<? extends IxnevexService> getActivity() {
		return ixnevexActivity;
	}

	/**
	 * Service can prevent to download avatar immediately in certain
	 * circumstances
	 * 
	 * @param fileTransfer
	 * @return
	 */
	public boolean canDownloadAvatarImmediately(FileTransfer fileTransfer) {
		return true;
	}

	/**
	 * Return true if the activity is on foreground.
	 * 
	 * @return
	 */
	public final boolean isOnForeground() {
		// Returns false while no activity is attached.
		return this.ixnevexActivity == null ? false : this.ixnevexActivity.isOnForeground();
	}

	public void showDialogFramework(int computeDialogID) {
		if (serviceManager != null) {
			serviceManager.showDialogFramework(computeDialogID);
		}
	}

	public void showDialogServiceGeneric(int computeDialogID) {
		if (serviceManager != null) {
			serviceManager.showDialogServiceGeneric(computeDialogID, this);
		}
	}

	public void showDialogService(int computeDialogID) {
		if (serviceManager != null) {
			serviceManager.showDialogService(computeDialogID, this);
		}
	}
	
	/**
	 * Copy the credential information of this service to the matching service.
	 */
	public final void updateCredential(int community, int serviceType) {
		if (serviceManager != null) {

			IxnevexService serviceToFind = null;

			// A mapped service of 0 means none, so the target is found by type and community.
			// Otherwise it is found by its description row id.
			if (serviceDescription.getMappedService() == 0) {
				/*
				 * No mapped service: look it up by service type and community.
				 */
				serviceToFind = serviceManager.getIxnevexService(serviceType, community);
			} else {
				serviceToFind = serviceManager.getIxnevexServiceWithServiceDescriptionRowID(serviceDescription.getMappedService());
			}

			if (serviceToFind != null) {

				boolean disconnectService = false;

				// Disconnects only when the target already has a non-empty login that differs from
				// ours. A target with an empty login just receives ours.
				if (TextUtils.isEmpty(serviceToFind.getServicedDescription().getLogin()) == false && !TextUtils.equals(serviceToFind.getServicedDescription().getLogin(), getServicedDescription().getLogin())) {
					disconnectService = true;
				}

				/*
				 * If the service to find is connected or connecting we need to disconnect the service.
				 */
				switch (serviceToFind.getServicedDescription().getServiceConnectionStatus()) {
					case STATUS_CONNECTED:
					case STATUS_CONNECTING:
						/*
						 * WARNING!!! only disconnect if we update another login for the same service
						 */
						if (disconnectService) {
							serviceToFind.disconnect(false);
						}
						break;
				}

				// The target clears its data before its login is overwritten, and it receives the
				// new login as the parameter.
				serviceToFind.request(R.id.ISC_REQUEST_SERVICE_CLEAR_DATAS, this, getServicedDescription().getLogin());

				serviceToFind.getServicedDescription().setLogin(getServicedDescription().getLogin());
				serviceToFind.getServicedDescription().setRememberMe(getServicedDescription().isRememberMe());
				serviceToFind.getServicedDescription().setSavePassword(getServicedDescription().isPasswordSaved());

				// Token and password are copied only if the target now saves passwords, a flag
				// just copied from ours. Otherwise they are blanked and stay-alerted mode is
				// turned off.
				if (serviceToFind.getServicedDescription().isPasswordSaved()) {
					serviceToFind.getServicedDescription().setToken(getServicedDescription().getToken());
					serviceToFind.getServicedDescription().setPassword(getServicedDescription().getPassword());
				} else {
					serviceToFind.getServicedDescription().setToken("");
					serviceToFind.getServicedDescription().setPassword("");
					serviceToFind.getServicedDescription().setStayAlertedMode(false);
				}
				/*
				 * If the login has changed, mark the service as not connected
				 * and tell the user. In all cases store the service
				 * description and validate the preference.
				 */
				if (disconnectService) {
					// Set to not connected even if the target was not connected or connecting
					// before. The toast names the target service.
					serviceToFind.getServicedDescription().setServiceConnectionStatus(STATUS_NOT_CONNECTED);
					serviceManager.showToast(String.format(getResources().getString(R.string.ixnevexService_Update_Credential), serviceToFind.getServicedDescription().getServiceName()), Toast.LENGTH_LONG);
				}

				// Stores the target's description and asks the dashboard to refresh, whether or
				// not the login changed.
				serviceToFind.updateServiceDescription();
				serviceToFind.validatePreference();
			}
		}
	}

	// ###########################################################################
	// ### METIER - PROTEC - METHOD
	// ###########################################################################

	/**
	 * Destroy this service.
	 */
	public void destroy() {
		// After this, every helper that checks serviceManager does nothing until a manager is
		// attached again.
		ixnevexActivity = null;
		serviceManager = null;
		showSettingDialog = false;
		this.listOfDialogToShow.clear();
	}

	// ###########################################################################
	// ### INNER CLASS - PUBLIC
	// ###########################################################################

	/**
	 * Common message number reserved for all Ixnevex Service.
	 * 
	 */
	public static interface ErrorActions {

		int DO_NOTHING = 0;
		int CUSTOM_ACTION = 51966;
		int CUSTOM_SERVICE = 64206;
		int EXIT_APPLICATION = Integer.MAX_VALUE - 1;

	}

	// ###########################################################################
	// ### METIER - PROTEC
	// ###########################################################################

	/**
	 * Only check the unicity of this service.
	 * 
	 * @return
	 * @see ServiceManager#checkUnicity(IxnevexService)
	 */
	public final boolean checkUnicity() {
		// Requires an attached service manager, because serviceManager is dereferenced without a
		// check.
		return this.serviceManager.checkUnicity(this);
	}

	/**
	 * Call ServiceManager.isWriteExternalStorageGranted()
	 * @return true is the WRITE_EXTERNAL_STORAGE is granted, false otherwise
	 */
	public final boolean isWriteExternalStorageGranted() {
		// Requires an attached service manager, because serviceManager is dereferenced without a
		// check.
		return serviceManager.isWriteExternalStorageGranted();
	}

}
