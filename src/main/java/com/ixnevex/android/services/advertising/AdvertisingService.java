package com.ixnevex.android.services.advertising;

import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;

import com.ixnevex.android.framework.core.IxnevexService;
import com.ixnevex.android.framework.core.ServiceDescription;
import com.ixnevex.android.framework.filetransfer.FileTransferListener;
import com.ixnevex.android.framework.utilities.AdvertisingInfo;
import com.ixnevex.android.framework.utilities.Debug;
import com.ixnevex.android.framework.utilities.gui.Dimension;
import com.ixnevex.android.framework.utilities.io.UtilIO;
import com.ixnevex.android.transport.ConnectionStatus;
import com.ixnevex.android.transport.MIMMPCommand;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import ixnevex.android.microsoft.wlm.R;

/**
 * This service manages the advertising display and the links with the service
 * gateway's advertising session.
 */
public final class AdvertisingService extends IxnevexService {

	/** The maximum time to connect dash and ask then advertising */
	private static final transient long	CONNECTING_TIME_OUT		= TimeUnit.SECONDS.toMillis(80);
	/** Delay before we disconnect ourself of the current dash after asking a list of new ads */
	private static final transient long	DELAYED_DISCONNECT_TIME	= TimeUnit.SECONDS.toMillis(2);
	/**
	 * Holds both stored and placeholder ads; lookups match on gateway id and zone.
	 */
	private final transient List<Advertising>					adList					= new ArrayList<Advertising>();
	private final transient AdFileTransfertManagement					fileTransferListener	= new AdFileTransfertManagement(this);
	private transient File												directory				= null;
	/**
	 * Images still expected in the current session. Lowered for each skipped ad or image that
	 * needs no download, reset on login and disconnect. Atomic so concurrent updates are not lost.
	 */
	private final transient AtomicInteger									numberToGet				= new AtomicInteger(0);
	/** If we are connected to a service gateway */
	protected transient boolean											openService				= false;
	/** If we receive a showmeads the advertisemnt should be display at place */
	private transient boolean											dashOnly					= false;
	/** The show me ads' zones */
	private transient int[]												dashZones					= null;
	/** This handler sends us a message in order to delay the (dis)connecting state */
	private transient AdvertisingHandler									mHandler					= null;
	/** The log tag of this service */
	private final static transient String								TAG						= "AdvertisingService";
	/** The file name format for images */
	private final static transient String								AD_FILE_NAME			= "Ad_%s_%d";
	/** The file name format for the icon of show me ads' zones */
	private final static transient String								AD_ICONE_NAME			= "Ad_%d_%S";
	/**
	 * Negative, so these never clash with getMsgId ids, which run from 0 to 0xFFFFFF.
	 */
	public final static transient int											SERVICE_CONNECTING_ID	= -1;
	public final static transient int											SERVICE_DISCONNECT_ID	= -2;
	public final static transient int											SERVICE_CONNECT_ID		= -3;
	/** If we allowed to use other services */
	private transient boolean											allServicesReady	= false;

	/**
	 * Creates the AdvertisingService.
	 *
	 * @param servicedDescription The service's description
	 */
	public AdvertisingService(final ServiceDescription servicedDescription) {
		super(servicedDescription);

		if (mHandler == null) {
			// The handler runs on its own background looper, which exitService quits.
			final HandlerThread thread = new HandlerThread("AdvertisingHandler", android.os.Process.THREAD_PRIORITY_BACKGROUND);
			thread.start();
			mHandler = new AdvertisingHandler(thread.getLooper(), this);
		}
	}

	public final void incrementNumberToGet() {
		numberToGet.incrementAndGet();
	}

	public final void decrementNumberToGet() {
		numberToGet.decrementAndGet();
	}

	private final void razNumberToGet() {
		numberToGet.set(0);
	}

	/**
	 * @return number to get
	 */
	public final int getNumberToGet() {
		return numberToGet.get();
	}

	/**
	 * (non-Javadoc)
	 *
	 * @see com.ixnevex.android.framework.core.IxnevexService#connectMe()
	 */
	@Override
	public final void connectMe() {
		// Keeps a second call from opening another session while one is open or pending.
		if (!openService) {
			openService = true;

			coreServiceOpenSession();

			// Time out the connecting state after a nominal time
			if (mHandler != null) {
				// If no login answer arrives within 80 s, the handler receives
				// SERVICE_CONNECTING_ID.
				mHandler.sendEmptyMessageDelayed(SERVICE_CONNECTING_ID, CONNECTING_TIME_OUT);
			}
		}
	}

	/**
	 * (non-Javadoc)
	 *
	 * @see com.ixnevex.android.framework.core.IxnevexService#disconnect(boolean)
	 */
	@Override
	public final void disconnect(final boolean fromError) {
		// Dash flags and the pending count are per session, so the next request starts clean.
		dashOnly = false;
		dashZones = null;
		razNumberToGet();
		if (mHandler != null) {
			// Drops pending timeouts so they cannot fire after this disconnect.
			mHandler.removeMessages(SERVICE_CONNECT_ID);
			mHandler.removeMessages(SERVICE_CONNECTING_ID);
		}
		// We give it a few seconds to close the connection
		if (mHandler != null) {
			mHandler.sendEmptyMessageDelayed(SERVICE_DISCONNECT_ID, DELAYED_DISCONNECT_TIME);
		} else {
			// Without a handler, as after exitService, the session is closed at once.
			openService = false;
			serviceCloseSession(true);
		}
	}

	/**
	 * (non-Javadoc)
	 *
	 * @see com.ixnevex.android.framework.core.IxnevexService#initIxnevexService()
	 */
	@Override
	public final void initIxnevexService() {
		// The advertising session signs in with no user credentials and is never auto-signed-in.
		getServicedDescription().setLogin("");
		getServicedDescription().setPassword("");
		getServicedDescription().setAutoSignIn(false);
		getServicedDescription().setRememberMe(false);
		try {
			if (serviceManager != null) {
				directory = new File(UtilIO.getOrCreatePrivateDirectory(serviceManager, "Advertising"), "Advertising");
				// Stored ads are loaded only when the directory exists or could be created.
				if (UtilIO.createDirectory(directory)) {
					loadList();
				}
			}
		} catch (final Exception e) {
			Debug.printException(e);
		}
	}

	/**
	 * Loads the stored advertisings and deletes the files older than a week.
	 */
	private final void loadList() {
		final File[] files = (directory == null ? null : directory.listFiles());
		if (files != null) {
			FileInputStream in = null;
			final long ct = System.currentTimeMillis();
			Advertising ad = null;
			for (final File file : files) {
				try {
					in = new FileInputStream(file);
					ad = new Advertising("");
					ad.deserialize(in);
					// An expired ad stays in the list with expire time 0, which sendMessage never
					// schedules.
					if (0 != ad.getExpireTime() && ct > ad.getExpireTime()) {
						ad.setExpireTime(0);
					}
					adList.add(ad);
				} catch (final Exception e) {
					Debug.printException(e);
				} finally {
					if (in != null) {
						try {
							in.close();
						} catch (final Exception e) {/* Do nothing */
						}
					}
					// Runs in finally so unreadable files are still aged out. An ad read from a
					// file deleted here stays in the list for this run.
					deleteOlderAd(ct, file);
					ad = null;
					in = null;
				}

			}
		}
	}


	/**
	 * Fill so to avoid a null pointer exception if there is no new advertising to display on that zone
	 */
	private final void fillAdListForService(final IxnevexService service, final int... zones) {
		final ServiceDescription sd = service.getServicedDescription();
		final int size = zones.length;
		final Dimension dimension = serviceManager.getScreenSize();
		// The shorter screen side is the width in either orientation. A 480×800 screen gives
		// 384×384 for zones 0, 1 and 4, 480×160 for zones 2 and 3, and 48×48 for zone 5. Other
		// zones get no placeholder.
		final int sWidth = Math.min(dimension.width, dimension.height);
		final int sHeight = Math.max(dimension.width, dimension.height);
		AdvertisingImage adImage = null;
		Advertising ad = null;
		for (int i = 0; i < size; i++) {
			final int zone = zones[i];
			// Negative zones were removed from the description; only zones with no ad get a
			// placeholder.
			if (zone >= 0 && getAd(sd.getServiceGatewayID(), zone) == null) {
				switch (zone) {
					case 0:
					case 1:
					case 4:
						adImage = new AdvertisingImage();
						adImage.setSize((int) (sWidth * 0.8), (int) (sWidth * 0.8));
						break;
					case 2:
					case 3:
						adImage = new AdvertisingImage();
						adImage.setSize(sWidth, sHeight / 5);
						break;
					case 5:
						adImage = new AdvertisingImage();
						adImage.setSize(48, 48);
						break;
					default:
						adImage = null;
				}
				if (adImage != null) {
					ad = new Advertising("");
					ad.setZoneId(zone);
					ad.addImage(adImage);
					ad.setServiceGWId(sd.getServiceGatewayID());
					adList.add(ad);
					adImage = null;
				}
			}
		}
	}

	/**
	 * Asks advertising for a service.
	 *
	 * @param isFirstTime If this is the first request
	 * @param service The service
	 * @param zones The show me ads' zones
	 */
	private final void askAdvertisingFor(final boolean isFirstTime, final IxnevexService service, final int... zones) {
		// Register the show me ads' zones
		dashZones = dashOnly ? zones : null;
		if (service != null) {
			// If the list of show me ads is null, it mean advertising is
			// disabled, so we do NOTHING
			// If zones are not set or null, there is nothing to do
			if (zones == null || zones.length == 0 || (dashOnly && ((dashZones == null) || (dashZones.length == 0)))) {
				return;
			}
			// Sorts the caller's array in place.
			Arrays.sort(zones);
			Advertising ad = null;
			final ServiceDescription sd = service.getServicedDescription();
			// We ask to display an advertising occurrence in one of the
			// show me ads' zones, display the advertising
			for (int i = zones.length; --i >= 0;) {
				final int zone = zones[i];
				if (zone < 0) {
					continue;
				}
				// There are no advertising for that zone yet
				ad = getAd(sd.getServiceGatewayID(), zone);
				if ((ad == null) || (ad.getImages().size() == 0)) {
					// For the dash gateway, zones 2 to 4 with no image yet get an answer without
					// ad info.
					switch (zone) {
						case 2 :
						case 3 :
						case 4 :
							if (TextUtils.equals("DASH", sd.getServiceGatewayID())) {// no advertising show ads
								serviceManager.answer(R.id.ISC_ANSWER_SHOW_ADVERTISING, sd.getServiceGatewayID());
							}
							break;
						default :
							break;
					}
					continue;
				} else if (ad.getImages().size() > 0) {
					switch (zone) {
						case 5:
							// Zone 5 is not displayed on the first request.
							if (isFirstTime) {
								continue;
							}
							break;
					}
					updateServiceAdvertising(isFirstTime, ad);
				}
			}
			// Placeholders are added after the display loop, so zones just given one are not
			// displayed in this call.
			fillAdListForService(service, zones);
			// First-time requests come from the all-services-ready answer, which connects after
			// handling every service.
			if (!isFirstTime && !openService && !adList.isEmpty()) {
				connectMe();
			}
		}
	}

	/**
	 * (non-Javadoc)
	 *
	 * @see com.ixnevex.android.framework.core.IxnevexService#onReceiveGateEvent(com.ixnevex.android.transport.MIMMPCommand)
	 */
	@Override
	public final void onReceiveGateEvent(final MIMMPCommand event) {
		try {

			switch (event.getCommand()) {
				// Connected to a service gateway's advertising session
				case 11 :// We have perform a login
					razNumberToGet();
					// Parameter 3 holds the login status.
					if (ConnectionStatus.Successful == ConnectionStatus.obtainConnectionStatus(event.getParameter(3).obtainIntegerValue())) {
						if (mHandler != null) {
							mHandler.removeMessages(SERVICE_CONNECTING_ID);
							// Swaps the connecting timeout for a session timeout of 160 s (80 s
							// shifted left once).
							mHandler.sendEmptyMessageDelayed(SERVICE_CONNECT_ID, CONNECTING_TIME_OUT << 1);
						}
						// Ask advertising to the service gateway's advertising session
						sendCommand(AdRequestCommand.getAdRequestCommand(this, dashOnly, dashZones));
						// Dash-only flags apply to this one request.
						dashOnly = false;
						dashZones = null;
					} else {
						disconnect(false);
					}
					break;
				case 13 : {
					disconnect(false);
					break;
				}
				// Received the advertisings from the advertising session
				case 98 : {
					AdvertisingResponseEvent.processAdvertisingResponse(this, event);
					break;
				}
				case 96: {
					FullAdResponseEvent.processFullAdvertisingResponse(this, event);
					break;
				}
			}
		} catch (final Exception e) {
			// Logs the whole command; a malformed event goes no further than this method.
			Log.w(TAG, String.format("Error while parsing event = [%s]", event.serializeProtocolInText()), e);
		}
	}

	/**
	 * (non-Javadoc)
	 *
	 * @see com.ixnevex.android.framework.core.IxnevexService#getFileTransferListener()
	 */
	@Override
	public final FileTransferListener getFileTransferListener() {
		return fileTransferListener;
	}

	/**
	 * (non-Javadoc)
	 *
	 * @see com.ixnevex.android.framework.core.IxnevexService#exitService()
	 */
	@Override
	public final void exitService() {
		try {
			if (mHandler != null) {
				// Quitting the looper drops any pending timeouts and expiry messages.
				mHandler.getLooper().quit();
			}
		} catch (final Exception ex) {
			Log.e(TAG, "Unable to quit Advertising looper", ex);
		} finally {
			adList.clear();
			// With mHandler null, disconnect and sendMessage take their no-handler paths.
			mHandler = null;
			allServicesReady = false;
		}
	}

	/**
	 * (non-Javadoc)
	 *
	 * @see com.ixnevex.android.framework.core.IxnevexService#validatePreference()
	 */
	@Override
	public final void validatePreference() {
		// Do nothing here
	}

	/**
	 * (non-Javadoc)
	 *
	 * @see com.ixnevex.android.framework.core.IxnevexService#initDashInformation()
	 */
	@Override
	public void initDashInformation() {
		// Do nothing here
	}

	/* (non-Javadoc)
	 * @see com.ixnevex.android.framework.core.IxnevexService#processLostNetwork()
	 */
	@Override
	public void processLostNetwork() {
	}

	/**
	 * @return The list of advertisings
	 */
	public final List<Advertising> getAdList() {
		return adList;
	}

	/**
	 * Gets the advertising of a service and a show me ads' zone.
	 *
	 * @param sgwId The service gateway's identifier
	 * @param idZone The show me ads' zone
	 *
	 * @return The advertising or null if the advertising was not found
	 */
	public final Advertising getAd(final String sgwId, final int idZone) {
		for (final Advertising ad : adList) {
			if (idZone == ad.getZoneId() && TextUtils.equals(sgwId, ad.getServiceGWId())) {
				return ad;
			}
		}
		return null;
	}

	/**
	 * Gets the advertising of a service and a show me ads' zone.
	 *
	 * @param sgwId The service gateway's identifier
	 * @param idZone The show me ads' zone
	 * @param adID The advertising ad identifier
	 *
	 * @return The advertising or null if the advertising was not found
	 */
	public final Advertising getAd(final String sgwId, final int idZone, final String adID) {
		for (final Advertising ad : adList) {
			if (idZone == ad.getZoneId() && TextUtils.equals(sgwId, ad.getServiceGWId()) && TextUtils.equals(adID, ad.getAdId())) {
				return ad;
			}
		}
		return null;
	}

	/**
	 * Gets the advertising of a transfer id.
	 * Can have severals with the same transference id
	 *
	 * @param transferId The file id
	 *
	 * @return The list of advertising
	 */
	public final List<Advertising> getAd(final int transferId) {
		// An ad is added at most once, even if several of its images share the transfer id.
		final List<Advertising> res = new ArrayList<Advertising>(adList.size());
		AdvertisingImage adImage = null;
		int nbImg = 0;
		for (final Advertising ad : adList) {
			nbImg = ad.getImages() == null ? 0 : ad.getImages().size();
			while (--nbImg >= 0) {
				adImage = ad.getImages().get(nbImg);
				if (adImage != null && transferId == adImage.getTransferId()) {
					res.add(ad);
					break;
				}
			}
		}
		return res;
	}

	/**
	 * Display the advertising information on the UI
	 *
	 * @param isFirstTime If this is the first request
	 * @param ad The advertising
	 */
	public final void updateServiceAdvertising(final boolean isFirstTime, final Advertising ad) {
		final AdvertisingInfo info = ad.getAdvertisingInfo();
		final AdvertisingListener listener = new AdvertisingListener(ad, this);
		switch (ad.getZoneId()) {
			case 0:
				// Zone 0 is shown as a dialog only on the first request, and that counts as a
				// print.
				if (isFirstTime) {
					ad.getFeedBack().incrementPrintCount();
					save(ad);
					serviceManager.showDialogAdvertising(info, listener, listener, ad.getServiceGWId());
				}
				break;
			case 4:
				// Zone 4 is shown on later requests only for gateways other than the dash.
				if (isFirstTime || !TextUtils.equals("DASH", ad.getServiceGWId())) {
					serviceManager.answer(R.id.ISC_ANSWER_SHOW_ADVERTISING, ad.getServiceGWId(), info, listener);
				}
				break;
			default:
				serviceManager.answer(R.id.ISC_ANSWER_SHOW_ADVERTISING, ad.getServiceGWId(), info, listener);
				break;
		}
	}

	/*
	* (non-Javadoc)
	* @see com.ixnevex.android.framework.core.IxnevexService#request(int, com.ixnevex.android.framework.core.IxnevexService, java.lang.Object[])
	*/
	@Override
	public final void request(final int requestId, final IxnevexService serviceRequester, final Object... parameters) {
		if (R.id.ISC_REQUEST_ADVERTISING_FEEDBACK == requestId) {
			// parameters[0] must be a non-null Integer zone id; anything else throws.
			final Advertising ad = getAd(serviceRequester.getServicedDescription().getServiceGatewayID(), (Integer) parameters[0]);
			if (ad != null) {
				ad.getFeedBack().incrementPrintCount();
				save(ad);
			}
		} else {
			super.request(requestId, serviceRequester, parameters);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.ixnevex.android.framework.core.IxnevexService#answer(int, java.lang.Object[])
	 */
	@Override
	public final void answer(final int requestId, final Object... parameters) {
		if (R.id.ISC_ANSWER_RELOAD_ADVERTISING == requestId) {
			// Set before the call so askAdvertisingFor keeps the zones for the next login. Without
			// a dash, the ads of the first service that is not advertising are reloaded instead.
			final IxnevexService dashService = serviceManager.getServiceDash();
			dashOnly = dashService != null;
			final IxnevexService service = dashOnly ? dashService : serviceManager.getServiceNotAdvertising();
			askAdvertisingFor(false, service, service.getServicedDescription().getAdZones());
		} else if (R.id.ISC_SERVICE_MANAGER_ALL_SERVICE_ARE_READY == requestId) {
			// Runs once until exitService resets the flag.
			if (allServicesReady) {
				Debug.println(Log.INFO, TAG, "Advertising service already asked");
			} else {
				allServicesReady = true;
				IxnevexService adService = serviceManager.getServiceDash();
				// If we do not found the dash, that mean the AutoSignIn is no selected at all,
				// or it will be done later
				// Then we ask for others service
				if (adService == null) {
					adService = serviceManager.getServiceNotAdvertising();
				} else {
					// Load all zone for all services
					for (final IxnevexService ms : serviceManager.obtainListOfConfiguredIxnevexService()) {
						if (ms.getServicedDescription().isAdZoneAvailable()) {
							askAdvertisingFor(true, ms, ms.getServicedDescription().getAdZones());
						}
					}
				}
				// If the advertisement zones is not null or not empty in the description
				if (adService.getServicedDescription().isAdZoneAvailable()) {
					// ask to use all zones
					askAdvertisingFor(true, adService, adService.getServicedDescription().getAdZones());

					// Remove the zones 0, 4 and 5 from the description
					int nbZone = adService.getServicedDescription().getAdZones().length;
					// Zones 0, 4 and 5 become -1 after the first request, so they are shown once
					// per stored description; later requests skip negative zones.
					while (--nbZone >= 0) {
						switch (adService.getServicedDescription().getAdZones()[nbZone]) {
							case 0:
							case 4:
							case 5:
								adService.getServicedDescription().getAdZones()[nbZone] = -1;
								break;
						}
					}
					// We update the new zones in database
					adService.getServicedDescription().updateAdZones(adService.getServicedDescription().getAdZones());
				}
				// Connecting to service gateway session
				if (!openService && !adList.isEmpty()) {
					connectMe();
				}
			}
		} else {
			super.answer(requestId, parameters);
		}
	}

	/**
	 * Saves a advertising.
	 *
	 * @param ad The advertising
	 */
	public final void save(final Advertising ad) {
		final File file = new File(directory, getFileName(ad));
		if (UtilIO.createFile(file)) {
			// Send advertising info to the UI
			if (allServicesReady) {
				// The UI is told before the file is written, and only once all services are ready.
				sendMessage(ad);
			}
			// save advertising
			FileOutputStream out = null;
			try {
				out = new FileOutputStream(file);
				ad.serialize(out);
			} catch (final Exception e) {
				Debug.println(Log.ERROR, "AD", "Issue on saving : ", file.getAbsolutePath());
				Debug.printException(e);
			} finally {
				if (out != null) {
					try {
						out.flush();
						out.close();
					} catch (final IOException e) {/* Do nothing */
					}
				}
			}
		} else {
			Debug.println(Log.ERROR, "AD", "Can't save : ", file.getAbsolutePath());
		}
	}

	/**
	 * Schedules the advertising on the handler at its expire time.
	 *
	 * @param ad The advertising
	 */
	public final void sendMessage(final Advertising ad) {
		// Expire time 0 means nothing to schedule.
		if (ad != null && (0 != ad.getExpireTime()) && mHandler != null) {
			final int id = getMsgId(ad);
			final Message msg = Message.obtain();
			msg.obj = ad;
			// For a known service, an earlier message for the same service type, community and
			// zone is replaced; otherwise what stays 0.
			if (-1 != id) {
				mHandler.removeMessages(id);
				msg.what = id;
			}
			final long ct = System.currentTimeMillis();
			if (ct > ad.getExpireTime()) {
				// Already expired: marked with 0 and delivered at once.
				ad.setExpireTime(0);
				mHandler.sendMessage(msg);
			} else {
				mHandler.sendMessageDelayed(msg, ad.getExpireTime() - ct);
			}
		}
	}

	/**
	 * @param ad The advertising
	 * @return The file name of the advertising
	 */
	public final String getFileName(final Advertising ad) {
		String res = null;
		switch (ad.getZoneId()) {
			case 5:
				// Zone 5 icons leave out the gateway. %S upper-cases the hex hash, e.g.
				// "Ad_5_1A2B".
				res = String.format(AD_ICONE_NAME, ad.getZoneId(), Integer.toHexString(ad.getAdId().hashCode()));
				break;
			default:
				// The format has two specifiers, so the hash argument is ignored. This gives one
				// file per gateway and zone, e.g. "Ad_DASH_2", which a new ad overwrites.
				res = String.format(AD_FILE_NAME, ad.getServiceGWId(), ad.getZoneId(), Integer.toHexString(ad.getAdId().hashCode()));
				break;
		}
		return res;
	}

	/**
	 * @return The advertising directory
	 */
	public final File getAdvertisingDirectory() {
		return directory;
	}

	/**
	 * @param ad The advertising
	 * @return The handler message id of the advertising, or -1 if its service is unknown
	 */
	private final int getMsgId(final Advertising ad) {
		final IxnevexService ms = serviceManager.getIxnevexService(ad.getServiceGWId());
		// Packs the low 8 bits of service type, community and zone; 3, 1 and 2 give 0x030102 =
		// 196866. Zones above 255 share ids with lower ones.
		return (ms == null ? -1 : (((ms.getServicedDescription().serviceType & 0xFF) << 16) | ((ms.getServicedDescription().community & 0xFF) << 8) | (ad.getZoneId() & 0xFF)));
	}

	/**
	 * Deletes the file if it was modified more than a week ago.
	 *
	 * @param ct The current time
	 * @param file The file
	 */
	private final void deleteOlderAd(final long ct, final File file) {
		// abs also ages out files dated in the future, as after a clock change.
		if (Math.abs(ct - file.lastModified()) > DateUtils.WEEK_IN_MILLIS) {
			UtilIO.delete(file);
			// The private file of the same name is removed too.
			UtilIO.deletePrivateFile(serviceManager, "Advertising", file.getName());
		}
	}
}
