/*
 * Runs one activity through the splash, advertising splash, login, loading and main screens of an
 * instant-messaging client. setCurrentScreen inflates the layout for each screen, and a matching
 * init method wires it. The service arrives through setIxnevexService and is kept in imService.
 * Its ServiceDescription connection status picks the screen in doActionUpdateScreenService.
 * Service callbacks such as contactAdded or updateLoginPhase are queued with
 * doActionInThreadActivity to handleActionActivity, and their doAction counterparts change the
 * views. Dialogs are built in onCreateDialogInternal and refilled in onPrepareDialogInternal from
 * shared fields (contactIDGUI, confirmAction, photoPathToDisplay, textInformation), so callers
 * must set these fields before showing a dialog. Subclasses supply layouts, texts, colours,
 * renderers and action handling through the abstract methods.
 */
package com.ixnevex.android.cores.im.core;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Process;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mads.sdk.AdRequest;
import com.mads.sdk.AdResponse;
import com.mads.sdk.ImageAd;
import com.mads.sdk.MadsAdManager;
import com.microsoft.advertising.mobile.AdView;
import com.ixnevex.android.framework.capptain.Analytics;
import com.ixnevex.android.framework.core.IxnevexActivity;
import com.ixnevex.android.framework.core.IxnevexActivityConfigurationListener;
import com.ixnevex.android.framework.core.IxnevexService;
import com.ixnevex.android.framework.core.ServiceDescription;
import com.ixnevex.android.framework.filetransfer.FileTransfer;
import com.ixnevex.android.framework.filetransfer.FileTransferManager;
import com.ixnevex.android.framework.proxy.AppParam;
import com.ixnevex.android.framework.proxy.ConnectionConfiguration;
import com.ixnevex.android.framework.proxy.CoreTransportConfiguration;
import com.ixnevex.android.framework.proxy.Proxy;
import com.ixnevex.android.framework.ui.ixnevexGridView.IxnevexGridView;
import com.ixnevex.android.framework.ui.ixnevexList.IxnevexList;
import com.ixnevex.android.framework.ui.ixnevexList.IxnevexListModel;
import com.ixnevex.android.framework.ui.ixnevexList.IxnevexListRenderer;
import com.ixnevex.android.framework.ui.ixnevexTabManager.IxnevexTabManager;
import com.ixnevex.android.framework.utilities.Debug;
import com.ixnevex.android.framework.utilities.cache.Cache;
import com.ixnevex.android.framework.utilities.gui.DialogIDProvider;
import com.ixnevex.android.framework.utilities.text.SmileyManager;
import com.ixnevex.android.framework.utilities.text.UtilText;
import com.ixnevex.android.framework.utilities.thread.DelayedAction;
import com.ixnevex.android.framework.utilities.thread.DelayedActionManager;
import com.ixnevex.android.transport.c2dm.C2DMReceiver;
import com.smaato.SOMA.SOMABanner;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;

import ixnevex.android.microsoft.wlm.R;

/**
 * @param <C>
 * @param <G>
 * @param <SERVICE>
 */
public abstract class CoreIMActivity<C extends CoreIMContact, G extends CoreIMGroup<C>, SERVICE extends CoreIMService<C, G>>
				extends IxnevexActivity<SERVICE> implements
				IxnevexActivityConfigurationListener {
	
	/**
	 * Ad network codes. switchAd chooses which ad view to show from these values. parseAdPolicy
	 * stores policy values under the *_AD_KEY names. IXNEVEX_AD has no branch in switchAd.
	 */
	public static final int IXNEVEX_AD = 0;
	public static final int MICROSOFT_AD = 1;
	public static final int SMAATO_AD = 2;
	public static final int MADS_AD = 3;
	/**
	 * One ad manager and one request object per activity instance. createAd fills adRequest with
	 * the display size and credentials each time it builds the MADS_AD view, then passes it to
	 * madsAdManager.
	 */
	private MadsAdManager madsAdManager = new MadsAdManager();
	private AdRequest adRequest = new AdRequest();
	/**
	 * Bundle keys for the ad policy. createAd only checks whether a key is present, not its value,
	 * to decide which ad views to add.
	 */
	public static final String IXNEVEX_AD_KEY = "Ixnevex";
	public static final String MICROSOFT_AD_KEY = "Microsoft";
	public static final String SMAATO_AD_KEY = "Smaato";
	public static final String MADS_AD_KEY = "Mads";
	
	/**
	 * Handler bound to a background HandlerThread. initScreenMain creates it on first use and
	 * sends it the parsed policy. onDestroy quits its looper and clears the field, so the next
	 * main screen would start a new thread.
	 */
	private CyclingAdvertisingHandler mHandler;

	// placeholders for the Mads account credentials
	private static final String PUBLISHER_ID = "YOUR_MADS_PUBLISHER_ID";
	private static final String SECRET = "YOUR_MADS_SECRET";
	
	/**
	 * 10000 ms, so the splash advertising screen stays up for 10 seconds before the delayed action
	 * in doActionRefreshAdvertising calls updateScreenService, unless the screen has already
	 * changed.
	 */
	private static final long DELAY_DISPLAY_SPLASH_ADVERTISING = 10000;
	// placeholders for the Smaato account ids
	private static final int SMAATO_PUBLISHER_ID = 0;
	private static final int SMAATO_ADSPACE_ID = 0;
	/**
	 * Screen ids held in currentScreen. getLayoutScreen maps each one to a layout, and
	 * SCREEN_SPLASH_START and SCREEN_SPLASH_END share the same splash layout.
	 */
	public static final int SCREEN_SPLASH_END = 1;
	public static final int SCREEN_LOGIN = 2;
	public static final int SCREEN_MAIN = 4;

	public static final int SCREEN_SPLASH_START = 0;
	public static final int SCREEN_LOADING = 3;
	public static final int SCREEN_SPLASH_ADVERTISING_START = 5;

	/**
	 * Largest side, in pixels, an outgoing photo may keep before resizeImage writes a subsampled
	 * copy.
	 */
	private static final int MAX_UPLOAD_PHOTO_DIM = 800;

	/**
	 * Key read through Proxy.obtainInformation when the loading screen is shown. The rate-us
	 * activity opens only when the stored value parses to exactly 2.
	 */
	private static final String NUMBER_OF_LOGIN = "number_of_login";

	// the dialog ids are allocated in declaration order
	static final int DIALOG_DOMAINS_LIST = DialogIDProvider.nextGenericServiceDialogID(0);

	/**
	 * The context-menu dialog id is also used by getTagContextMenu to tell it from
	 * DIALOG_SEND_PHOTO, which shares the same builder branch and list model.
	 */
	static final int DIALOG_CONTACT_LIST_CONTEXT_MENU = DialogIDProvider
					.nextGenericServiceDialogID(0);

	public static final int DIALOG_STATUS = DialogIDProvider.nextGenericServiceDialogID(0);

	public static final int DIALOG_SMILEY = DialogIDProvider.nextGenericServiceDialogID(0);

	static final int DIALOG_CONFIRM = DialogIDProvider.nextGenericServiceDialogID(0);

	protected static final int DIALOG_ADD_CONTACT = DialogIDProvider.nextGenericServiceDialogID(0);

	private static final int DIALOG_HELP = DialogIDProvider.nextGenericServiceDialogID(0);

	private static final int DIALOG_QUICK_MESSAGE = DialogIDProvider.nextGenericServiceDialogID(0);

	static final int DIALOG_SETTINGS = DialogIDProvider.nextGenericServiceDialogID(0);

	private static final int DIALOG_BROADCAST_IM = DialogIDProvider.nextGenericServiceDialogID(0);

	private static final int DIALOG_SEND_IM = DialogIDProvider.nextGenericServiceDialogID(0);

	private static final int DIALOG_INVITE_CONTACT = DialogIDProvider.nextGenericServiceDialogID(0);

	private static final int DIALOG_SEND_PHOTO = DialogIDProvider.nextGenericServiceDialogID(0);

	private static final int DIALOG_CONFIRM_PREVIEW_PHOTO = DialogIDProvider
					.nextGenericServiceDialogID(0);

	static final int DIALOG_SEARCH = DialogIDProvider.nextGenericServiceDialogID(0);

	private static final int DIALOG_TOU = DialogIDProvider.nextGenericServiceDialogID(0);

	private static final int DIALOG_INFORMATION_TEXT = DialogIDProvider
					.nextGenericServiceDialogID(0);

	private static final int DIALOG_PROFILE_CONTACT = DialogIDProvider
					.nextGenericServiceDialogID(0);

	static final int DIALOG_SHOW_DOWNLOADED_PHOTO = DialogIDProvider
					.nextGenericServiceDialogID(0);

	/**
	 * DIALOG_EXIT_FRED is offered by the back key on the contact list tab and by the exit menu
	 * item. DIALOG_TCL_POPUP is shown on the loading screen when the config_TCL_popup flag is set.
	 */
	static final int DIALOG_EXIT_FRED = DialogIDProvider.nextGenericServiceDialogID(0);
	static final int DIALOG_TCL_POPUP = DialogIDProvider.nextGenericServiceDialogID(0);

	// screen definition
	private int currentScreen;
	// dialogs
	AlertDialog dialogAddContact;
	/**
	 * Dialog references kept so click handlers can dismiss them or read their views. Each field is
	 * assigned only in onCreateDialogInternal and stays null until that dialog has been built
	 * once.
	 */
	AlertDialog dialogConfirm;
	AlertDialog dialogQuickMessage;
	AlertDialog dialogSearch;
	AlertDialog dialogSendIM;
	private AlertDialog dialogContextMenu;
	private AlertDialog dialogDomainList;
	private AlertDialog dialogSmiley;
	private AlertDialog dialogStatus;
	AlertDialog dialogConfirmSendPhoto;
	AlertDialog dialogBroadcastIM;
	AlertDialog dialogTOU;
	AlertDialog dialogInviteContactIntoConversation;
	AlertDialog dialogFredExit ;
	AlertDialog dialogTCLPopup ;
	/**
	 * Id of the conversation bound to tab 3, with 0 meaning none. setActualConversation sets it,
	 * closeCurrentConversation resets it to 0, and updateConvID remaps it when the service
	 * renumbers a conversation.
	 */
	int conversationIDGUI;
	/**
	 * Domains for the login domain picker, built once by getDomainsList from the configured
	 * comma-separated list.
	 */
	private String[] domainList;
	private IxnevexTabManager tabManager;
	private EditText loginEditTextUserID;
	private EditText loginEditTextPassword;
	/**
	 * Action the confirm dialog is about. showConfirmDialog sets it before showing the dialog,
	 * onPrepareDialogInternal picks the texts from it, and confirmDialogClick resets it to
	 * CORE_IM_CONFIRM_ACTION_NOTHING after handling the click.
	 */
	private int confirmAction;
	/**
	 * Contact the context menu, the profile dialog and the block confirmation act on. It must be
	 * set before those dialogs are shown because they read it when prepared.
	 */
	private String contactIDGUI;
	private CoreIMTextRenderer coreIMTextRenderer;
	private IxnevexList<C> broadcastIMlist;
	private IxnevexList<C> inviteContactlist;
	/**
	 * Position of the "other domain" entry in domainList, or -1 when the configuration has no "*"
	 * entry.
	 */
	private int indexDomainListOther;
	/**
	 * File path shared by the photo confirm, preview and send flows. It is written just before
	 * DIALOG_CONFIRM_PREVIEW_PHOTO, DIALOG_SHOW_DOWNLOADED_PHOTO or the send-file confirmation is
	 * shown.
	 */
	private String photoPathToDisplay;
	private CoreIMHandleActionActivity<C, G, SERVICE> handleActionActivity;
	protected SERVICE imService;
	private CoreIMFilterAvailableContact<C> filterAvailableContact;
	private CoreIMFilterContactList<C> filterContactList;
	private CoreIMTabManagerRenderer<C, G, SERVICE> tabManagerRenderer;
	private IxnevexListModel<CoreIMContextMenu> contextMenuModel;
	/**
	 * Text for DIALOG_INFORMATION_TEXT, set by showDialogTextInformation and read when that dialog
	 * is prepared.
	 */
	private String textInformation;
	private CoreIMActivityMainListener<C, G, SERVICE> imActivityListener;
	/**
	 * Transfer to store once the user picks a folder. openFileExplorer writes it and
	 * selectedFolderWhereSave reads it.
	 */
	private int fileTransferIDToSave;
	/**
	 * Login value seen last. doActionUpdateScreenService seeds it from the saved login so that
	 * loginScreenUserIDChanged only treats a real edit as a change. While it is null, any typed
	 * value counts as changed.
	 */
	private String lastLogin;
	/**
	 * Set when the zone-4 splash advertising screen is put up. autoSignIn and setIxnevexService
	 * check it so they do not replace that screen.
	 */
	private boolean displaySplashAdvertising = false;

	@Override
	protected final int getCommunity() {
		// The community comes from the subclass through getServiceCommunity;
		// genericCheckLoginValue compares it with 7.
		return getServiceCommunity();
	}

	@Override
	protected String getLogin() {
		return null;
	}

	@Override
	protected final int getServiceType() {
		return 0;
	}

	/**
	 * @see com.ixnevex.android.framework.core.IxnevexActivity#setIxnevexService(com.ixnevex.android.framework.core.IxnevexService)
	 */
	@Override
	protected void setIxnevexService(SERVICE service) {
		// The service is stored and told about this activity before anything else, because
		// initServiceActivityComponent and every later step read imService.
		this.imService = service;
		imService.setIMActivity(this);
		// Clears this service's status-bar notification, since the activity now presents the
		// service itself.
		imService.getServiceManager().hideStatuBarNotification(
						imService.getServicedDescription(), (byte) 0);
		// Subclass hook, run once a service is attached and before the screen is chosen.
		initServiceActivityComponent();
		// When the splash advertising is already on screen, or this answer has just queued it on
		// the splash start, the screen update is left to the delayed action scheduled in
		// doActionRefreshAdvertising. Calling updateScreenService here too would replace the
		// advertising screen at once.
		if(!imService.getServiceManager().isDashExist()){
			// The ready answer is sent only when no dash exists, the service registry returns a
			// service for (2, 0), and the service description allows an ad zone.
			IxnevexService adService = imService.getServiceManager().getIxnevexService(2, 0);
			if((adService != null) && (imService.getServicedDescription().isAdZoneAvailable())){
				// The zone-4 advertising is captured before the answer so the reference comparison
				// below can tell whether answering produced a new one.
				CoreIMAdvertising splash = imService.getAdvertising(4);
				adService.answer(R.id.ISC_SERVICE_MANAGER_ALL_SERVICE_ARE_READY);
				// Example: the activity sits on SCREEN_SPLASH_START in the foreground, and answer
				// swaps in a new zone-4 advertising. The method then returns without
				// updateScreenService, and the advertising flow changes the screen later.
				if(displaySplashAdvertising || (splash != imService.getAdvertising(4)
						&& imService.isOnForeground() && currentScreen == SCREEN_SPLASH_START)){
					return;
				}
			}
		}
		// In every other case, a screen update is queued from the current connection status.
		updateScreenService();
	}

	public abstract void initServiceActivityComponent();

	/**
	 * <b>You need to call this method in your implementation</b>
	 * 
	 * @see com.ixnevex.android.framework.core.IxnevexActivity#onResume()
	 */
	@Override
	protected void onResume() {
		// On the main screen, the current tab is reported to analytics under the name used for it:
		// 0 Profile, 1 Contacts_List, 2 Conversations list, 3 Conversation. Tab 4 reports nothing.
		super.onResume();
		if (getCurrentScreen() == SCREEN_MAIN){
			switch (tabManager.getCurrentTab()) {
			case 0:
				Analytics.getInstance(this).startActivity("Profile");
				break;
			case 1:
				Analytics.getInstance(this).startActivity("Contacts_List");
				break;
			case 2:
				Analytics.getInstance(this).startActivity("Conversations list");
				break;
			case 3:
				Analytics.getInstance(this).startActivity("Conversation");
				break;
			}
		}
		// imService is still null if the activity resumes before its service is attached, so the
		// status check is skipped then.
		if (imService != null) {
			imService.getServiceManager().hideStatuBarNotification(
							imService.getServicedDescription(), (byte) 0);
			switch (imService.getServicedDescription().getServiceConnectionStatus()) {
			case IxnevexService.STATUS_CONNECTING:
				// While connecting, a login-phase update is queued with null data, so the loading
				// screen can catch up with the current phase.
				doActionInThreadActivity(handleActionActivity,
								R.id.CORE_IM_ACTION_UPDATE_LOGIN_PHASE, null);
				break;
			// Status -2 is handled like not connected and error: all three queue the move to the
			// login screen.
			case -2:
			case IxnevexService.STATUS_NOT_CONNECTED:
			case IxnevexService.STATUS_ERROR:
				Log.i("CoreIMActivity", "OnResume, not connected");
				doActionInThreadActivity(handleActionActivity, R.id.CORE_IM_ACTION_GO_TO_LOGIN_SCREEN,
								null);
				break;
			}
		}
	}

	private final void setCurrentScreen(int screenID) {
		// currentScreen is assigned before inflating, so the init methods and any checks they
		// trigger already see the new screen.
		this.currentScreen = screenID;
		int layoutScreen = getLayoutScreen(screenID);
		// A screen without a layout (getLayoutScreen returned 0) leaves the current content view
		// in place but still updates currentScreen.
		if (layoutScreen != 0) {
			View view = getLayoutInflater().inflate(layoutScreen, null);
			setContentView(view);
			initLayoutScreen(view, screenID);
		}
		// Only the loading screen gets a popup, and the TCL popup flag takes precedence over the
		// rate-us flag. The stored login count must be numeric or absent, since Integer.parseInt
		// throws on any other text.
		if(screenID == SCREEN_LOADING){
			if (Proxy.PROXY.serviceManager.getResources().getBoolean(R.bool.config_TCL_popup)){
				Debug.println(Debug.TYPE_VERBOSE,"TCL","Config ok, show popup");
				imService.showDialogServiceGeneric(DIALOG_TCL_POPUP);
			} else if(Proxy.PROXY.serviceManager.getResources().getBoolean(R.bool.config_rateus_popup)){
				String strNbLogin = Proxy.obtainInformation(NUMBER_OF_LOGIN);
				int nbLogin = 0;
				if(strNbLogin != null){					
					nbLogin = Integer.parseInt(strNbLogin);
				}				
				// Example: a stored "2" opens CoreIMRateusActivity in a new task, passing the
				// splash background resource as the "background" extra. Values such as "1" or "3"
				// do nothing here.
				if(nbLogin == 2){
	                Intent i = new Intent(this, CoreIMRateusActivity.class);
	                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	                i.putExtra("background", getScreenSplashBackgroundColor());
	                startActivity(i);
				}
			}
		}
	}

	private final void initLayoutScreen(View view, int screenID) {
		// Dispatches to the init method for the new screen. Login and splash start also start an
		// analytics activity. An id without a case leaves the inflated view unwired.
		switch (screenID) {
		case SCREEN_LOGIN:
			Analytics.getInstance().startActivity("Login");
			initScreenLogin(view);
			break;
		case SCREEN_LOADING:
			initScreenLoading(view);
			break;
		case SCREEN_MAIN:
			initScreenMain(view);
			break;
		case SCREEN_SPLASH_END:
			initScreenSplashEnd(view);
			break;
		case SCREEN_SPLASH_START:
			Analytics.getInstance().startActivity("Splash_screen");
			initScreenSplashStart(view);
			break;
		case SCREEN_SPLASH_ADVERTISING_START:
			initScreenSplashAdvertising(view);
			break;
		}
	}

	private final int getLayoutScreen(int screenID) {
		// Returns 0 for unknown ids, which setCurrentScreen takes as "do not inflate".
		int layoutScreen = 0;
		switch (screenID) {
		case SCREEN_LOGIN:
			layoutScreen = R.layout.im_screen_login;
			break;
		case SCREEN_LOADING:
			layoutScreen = R.layout.im_screen_splash_loading;
			break;
		case SCREEN_MAIN:
			layoutScreen = R.layout.im_screen_main;
			break;
		case SCREEN_SPLASH_ADVERTISING_START:
			layoutScreen = R.layout.im_screen_splash_advertising;
			break;
		case SCREEN_SPLASH_END:
		case SCREEN_SPLASH_START:
			layoutScreen = R.layout.im_screen_splash;
			break;
		default:
			break;
		}
		return layoutScreen;
	}

	private final void initActivityComponent() {
		// handleActionActivity stays null until this runs. buildGUI calls it right after showing
		// the splash screen, before any queued action can need it.
		handleActionActivity = new CoreIMHandleActionActivity<C, G, SERVICE>(
						this);
		// The confirm dialog starts with no pending action.
		confirmAction = R.id.CORE_IM_CONFIRM_ACTION_NOTHING;
		registerOrientationListener(this);
	}

	public final CoreIMHandleActionActivity<C, G, SERVICE> getHandleActionActivity() {
		return handleActionActivity;
	}

	private final void initScreenSplashStart(View view) {
		((RelativeLayout) view.findViewById(R.id.im_screen_splash_layout))
						.setBackgroundResource(getScreenSplashBackgroundColor());
		((ImageView) view.findViewById(R.id.im_screen_splash_logo))
						.setImageResource(getScreenSplashImageLogo());
		// A text resource of 0 keeps whatever text the layout itself defines.
		int textToDisplay = getScreenSplashText(true);
		if (textToDisplay != 0) {
			((TextView) view.findViewById(R.id.im_screen_splash_text))
							.setText(textToDisplay);
		}
	}

	private final void initScreenSplashEnd(View view) {
		((RelativeLayout) view.findViewById(R.id.im_screen_splash_layout))
						.setBackgroundResource(getScreenSplashBackgroundColor());
		((ImageView) view.findViewById(R.id.im_screen_splash_logo))
						.setImageResource(getScreenSplashImageLogo());
		// Same as the splash start, but passing false so the subclass can return the closing text
		// shown while the activity finishes.
		int textToDisplay = getScreenSplashText(false);
		if (textToDisplay != 0) {
			((TextView) view.findViewById(R.id.im_screen_splash_text))
							.setText(textToDisplay);
		}
	}

	private final void initScreenSplashAdvertising(View view) {
		// Zone 4 is the advertising shown on this screen. If its image is not in the bitmap cache,
		// the screen is left at once through updateScreenService rather than shown empty.
		CoreIMAdvertising advertising = imService
						.getAdvertising(4);
		Bitmap bmpAdvertising = Cache.CACHE_BITMAP
						.obtain(advertising.getAdvertisingPath());
		if (bmpAdvertising == null) {
			updateScreenService();
		} else {
			ImageView imageAdvertising = (ImageView) view
							.findViewById(R.id.im_splash_advertising);
			imageAdvertising.setImageBitmap(bmpAdvertising);
			// Tapping the image runs the advertising's own listener, while the skip button goes to
			// the shared main listener.
			imageAdvertising.setOnClickListener(advertising
							.getAdvertisingListener());
			((Button) view.findViewById(R.id.im_splash_advertising_button_skip))
							.setOnClickListener(getActivityMainListener());
		}
	}

	public final void showProfileDialog(String contactID) {
		// contactIDGUI must be set before showing, because onPrepareDialogInternal passes it to
		// initProfileDialogValues.
		contactIDGUI = contactID;
		imService.showDialogServiceGeneric(DIALOG_PROFILE_CONTACT);
	}

	private void initScreenMain(View view) {
		// With an M_AD_POLICY parameter, ads follow the parsed policy and a background handler
		// receives it. Without one, only the MICROSOFT_AD view is created and shown.
		String policy = AppParam.APP_PARAM.get("M_AD_POLICY");
		if (policy != null) {
			// The HandlerThread runs at background priority and is started once per activity.
			// Later main-screen builds reuse mHandler.
			if (mHandler == null) {
				HandlerThread t = new HandlerThread("CyclingAdvertisingHandler",
						Process.THREAD_PRIORITY_BACKGROUND);
				t.start();
				mHandler = new CyclingAdvertisingHandler(t.getLooper(), this);
			}
			// Example: the policy "Microsoft:1,Smaato:2" gives a Bundle {Microsoft=1, Smaato=2}.
			// createAd then adds both views, and the same Bundle goes to the handler as message 0.
			// A null result skips both steps.
			Bundle bMap = parseAdPolicy(policy);
			if (bMap != null) {
				createAd(bMap);
				Message msg = new Message();
				msg.setData(bMap);
				msg.what = 0;
				mHandler.sendMessage(msg);
			}
		} else {
			Bundle b = new Bundle();
			b.putInt(CoreIMActivity.MICROSOFT_AD_KEY, CoreIMActivity.MICROSOFT_AD);
			createAd(b);
			switchAd(CoreIMActivity.MICROSOFT_AD);
		}
		int bannerColorID = getBannerBackgroundResource();
		if (bannerColorID != 0) {
			((RelativeLayout) view.findViewById(R.id.im_layout_screen_main_banner))
							.setBackgroundResource(bannerColorID);
		}
		((ImageView) view.findViewById(R.id.im_screen_main_banner))
						.setImageResource(getBanner());
		((RelativeLayout) view.findViewById(R.id.im_screen_main_layout))
						.setBackgroundResource(getScreenMainBackgroundColor());
		((RelativeLayout) view.findViewById(R.id.im_screen_main_layout))
						.setBackgroundResource(getScreenMainBackgroundColor());
		// The first main screen creates the renderer and needs no refresh. A later rebuild, such
		// as refreshCurrentScreen, reuses it and forces the user information and current tab to
		// redraw.
		boolean needRefresh = true;
		if (tabManagerRenderer == null) {
			tabManagerRenderer = new CoreIMTabManagerRenderer<C, G, SERVICE>(this);
			needRefresh = false;
		}
		// Tab 3 (the single conversation) starts disabled and hidden and is reached through
		// setActualTab(3). Tab 1, the contact list, is the starting tab.
		tabManager = (IxnevexTabManager) findViewById(R.id.im_tabmanager);
		tabManager.setTabEnable(0, true);
		tabManager.setTabEnable(1, true);
		tabManager.setTabEnable(2, true);
		tabManager.setTabEnable(3, false);
		tabManager.setTabEnable(4, true);
		tabManager.setTabVisible(0,
						View.VISIBLE);
		tabManager.setTabVisible(1,
						View.VISIBLE);
		tabManager.setTabVisible(2,
						View.VISIBLE);
		tabManager.setTabVisible(3,
						View.GONE);
		tabManager.setTabVisible(4,
						View.VISIBLE);
		tabManager.setIxnevexTabViewRenderer(tabManagerRenderer);
		tabManager.setActualTab(1);
		// Zones 3 and 2 are the main-screen advertising slots. refreshAdvertising ignores a null
		// advertising.
		refreshAdvertising(imService
						.getAdvertising(3));
		refreshAdvertising(imService
						.getAdvertising(2));
		// The conversation-list tab icon reflects the service's current unread count.
		doActionUpdateNbUnreadMessage(imService.getNbUnreadMessage());
		if (needRefresh) {
			tabManagerRenderer.setMustRefreshUserInformation();
			tabManager.refreshCurrentTab();
			updateTabImageView(0, null);
		}
		// A conversation requested by id is opened only if the service still knows it. Otherwise a
		// requested contact id sends an open command and then looks the conversation up by
		// contact.
		int conversationIDToStart = imService.getConversationIDToStart();
		if (conversationIDToStart != 0) {
			if (getConversationByID(conversationIDToStart) != null) {
				setActualConversation(conversationIDToStart);
			}
		} else {
			String contactID = imService.getConversationContactIDToStart();
			if (contactID != null) {
				openConversation(contactID);
				setActualConversation(imService.getConversationByContactId(contactID).getConversationID());
			}
		}
	}
	
	/**
	 * Parses an advertising policy of the form "key:value,key:value".
	 */
	private Bundle parseAdPolicy(String policy){
		// Example: "Mads:3,Smaato:2" gives the keys Mads and Smaato with values 3 and 2. A part
		// without ':' or with a non-numeric value throws out of this method, up to initScreenMain.
		String[] couples = policy.split(",");
		// String.split drops trailing empty strings, so a policy made only of commas, such as ",",
		// yields zero parts and returns null. initScreenMain then creates no ads.
		if(couples.length < 1){
			return null;
		}
		Bundle b = new Bundle();
		for(String couple : couples){
			String[] param = couple.split(":");
			b.putInt(param[0],Integer.parseInt(param[1]));
		    Log.i("CoreIMActivity", "parseAdPolicy " + param[0] + " : " + param[1] + ",");
		}
		return b;
	}

	/**
	 * Default hooks for a conversation-contacts screen. A layout id of 0 and empty bodies mean no
	 * such screen unless a subclass provides one.
	 */
	public int getScreenConversationContactList() {
		return 0;
	}
	public void initScreenConversationContacts(View v) {
	}
	public void updateScreenConversationContacts(View v) {
	}

	protected int getTextTabContactList() {
		return R.string.im_tab_contact_list;
	}

	final int getTextTabConversationList() {
		return R.string.im_tab_conversation_list;
	}

	private final void updateScreenService() {
		// The actual screen choice happens in doActionUpdateScreenService when
		// handleActionActivity processes CORE_IM_ACTION_UPDATE_SCREEN.
		doActionInThreadActivity(handleActionActivity,
						R.id.CORE_IM_ACTION_UPDATE_SCREEN, null);
	}

	final void doActionUpdateScreenService() {
		ServiceDescription serviceDescription = imService
						.getServicedDescription();
		// Refreshes lastLogin from the saved login so edits on the upcoming login screen are
		// compared against it.
		lastLogin = serviceDescription.getLogin();
		switch (serviceDescription.getServiceConnectionStatus()) {
		// Status -3 always leads to the login screen.
		case -3:
			setCurrentScreen(SCREEN_LOGIN);
			break;
		case IxnevexService.STATUS_CONNECTED:
			// Connected but still in the login phases, the user sees the loading screen. Only a
			// completed login ends the Login analytics job and opens the main screen.
			if (imService.isLoginPhaseCompleted()) {
				// end org analytics
				Analytics.getInstance().endJob("Login");
				setCurrentScreen(SCREEN_MAIN);
			} else {
				setCurrentScreen(SCREEN_LOADING);
			}
			break;
		case IxnevexService.STATUS_ERROR:
		case IxnevexService.STATUS_NOT_CONNECTED:
			// The Login analytics job is ended only for the error status, not for a plain
			// disconnection.
			if (serviceDescription.getServiceConnectionStatus() == IxnevexService.STATUS_ERROR) {
				// end org analytics
				Analytics.getInstance().endJob("Login");
			}
			// Example: with auto sign-in off, SMS CIR disabled and no C2DM registration, the login
			// screen is shown. Turning auto sign-in on, or having stay-alerted mode together with
			// SMS CIR or a C2DM registration, moves on to the credential checks.
			boolean needToLogin = !serviceDescription.isAutoSignIn()
							&& ((Proxy.PROXY.getCoreTransportConfiguration().getSmsCirEnabled() == 0)
							|| !serviceDescription.isStayAlertedMode())
							&& C2DMReceiver.checkIfAlreadyRegistered() == null;
			if (needToLogin) {
				setCurrentScreen(SCREEN_LOGIN);
			} else {
				// Each stored credential is checked in turn, and the first failure shows the login
				// screen, with a message for an invalid id or a missing password. Only when all
				// checks pass, including read terms of use, is autoSignIn called.
				String userID = serviceDescription.getLogin();
				if(TextUtils.isEmpty(userID)) {
					setCurrentScreen(SCREEN_LOGIN);
				} else if (!isValidContactID(userID)) {
					showDialogTextInformation(getResources().getString(getSignInErrorTextInvalidUserID()));
					setCurrentScreen(SCREEN_LOGIN);
				} else if (TextUtils.isEmpty(serviceDescription.getPassword())) {
					showDialogTextInformation(getResources().getString(R.string.im_password_needed));
					setCurrentScreen(SCREEN_LOGIN);
				} else if (!serviceDescription.hasReadTOU()) {
					setCurrentScreen(SCREEN_LOGIN);
				} else {
					autoSignIn();
				}
			}
			break;
		case IxnevexService.STATUS_CONNECTING:
			// init org analytics
			Analytics.getInstance().startJob("Login");
			setCurrentScreen(SCREEN_LOADING);
			break;
		}
	}

	final void loginErrorAppend() {
		// A login error always queues the move to the login screen.
		doActionInThreadActivity(handleActionActivity,
						R.id.CORE_IM_ACTION_GO_TO_LOGIN_SCREEN, null);
	}

	private final void autoSignIn() {
		// The connection starts first. The loading screen is skipped while the splash advertising
		// is up, so the advertising keeps the screen until its delayed action or the skip button
		// updates it.
		imService.connectMe();
		if(!displaySplashAdvertising){
			setCurrentScreen(SCREEN_LOADING);
		}
	}

	public abstract void updateMenuLogin(Menu menu);

	public abstract void updateMenuContactList(Menu menu);

	public abstract void updateMenuConversation(Menu menu);

	protected final CoreIMActivityMainListener<C, G, SERVICE> getActivityMainListener() {
		// One listener instance is created on first use and shared by every view, list and dialog
		// this class wires. It serves as click listener, text watcher, item-click listener and
		// dialog listener.
		if (imActivityListener == null) {
			imActivityListener = new CoreIMActivityMainListener<C, G, SERVICE>(
							this);
		}
		return imActivityListener;
	}

	public abstract int getBackgroundTitleImage();

	public abstract int getProfileSeparatorColor();
	
	public abstract int getBackgroundTitleColor();

	public abstract int getBackGroundTabContactList();

	public abstract int getBackGroundTabConversationList();

	public abstract int getColorTitleText();

	public abstract int getMessageBackgroundBubbleCommunity();

	public abstract int getProfileDialogTitle();

	public abstract int getProfileDialogLayout();

	public abstract void initProfileDialogValues(View view , String contactId);

	/*
	 * Screen profile user
	 * ----------------------------------------------------------------------
	 */
	public abstract int getScreenProfileBackgroundColor();

	public abstract void initScreenProfileLayout(View view);

	public abstract int getScreenProfileLayout();

	/*
	 * ----------------------------------------------------------------------
	 */
	/*
	 * Screen conversation
	 * ----------------------------------------------------------------------
	 */
	public abstract int getMaxLengthConversationTextToSend();

	/*
	 * ----------------------------------------------------------------------
	 */
	/*
	 * Screen splash & loading
	 * ----------------------------------------------------------------------
	 */

	public abstract int getScreenMainListBackgroundColor();

	/**
	 * The flag tells the start splash (true) from the end splash (false). Returning 0 keeps the
	 * layout's own text.
	 */
	public abstract int getScreenSplashText(boolean isSplashStart);

	/**
	 * Decides whether initScreenLoading shows the banner row or hides it.
	 */
	public abstract boolean mustShowBannerWhileLoading();

	/**
	 * A layout id of 0 means the loading screen gets no animation layout.
	 */
	public abstract int getScreenLoadingLayoutAnimation();

	public abstract int getScreenLoadingBackgroundColor();

	/**
	 * A resource of 0 hides the loading logo.
	 */
	public abstract int getScreenLoadingImageLogo();

	/**
	 * Receives the inflated animation view with the phase counters from the service at the time
	 * the loading screen is built.
	 */
	public abstract void initScreenLoadingLayoutAnimation(View v, int currentPhase,
					int nbPhase);

	/**
	 * Called from doActionUpdateLoginPhase only while currentPhase is below nbPhase. Reaching the
	 * total switches to the main screen instead.
	 */
	public abstract void updateScreenLoadingPhase(int currentPhase, int nbPhase);

	/*
	 * ----------------------------------------------------------------------
	 */

	/*
	 * Screen login
	 * ----------------------------------------------------------------------
	 */
	private final void initScreenLogin(View view) {
		// The login screen always starts from a disconnected state: the status is forced to not
		// connected, queued notifications are cleared and the login phases are reset.
		imService.getServicedDescription().setServiceConnectionStatus(IxnevexService.STATUS_NOT_CONNECTED);
		clearNotificationQueue();
		imService.initCurrentLoginPhase();
		// A banner background of 0 keeps the layout's background.
		int bannerColorID = getBannerBackgroundResource();
		if (bannerColorID != 0) {
			((RelativeLayout) view
							.findViewById(R.id.im_layout_screen_login_banner))
							.setBackgroundResource(bannerColorID);
		}
		((ImageView) view.findViewById(R.id.im_screen_login_banner))
						.setImageResource(getBanner());
		((RelativeLayout) view.findViewById(R.id.im_screen_login_layout))
						.setBackgroundResource(getScreenLoginBackgroundColor());
		// A header resource of 0 hides the header text. A colour of 0 keeps the layout's text
		// colour.
		int loginTextResources = getScreenLoginTextHeader();
		TextView tv = (TextView) view.findViewById(R.id.im_login_text);
		if (loginTextResources != 0) {
			tv.setText(loginTextResources);
			int textColor = getScreenLoginTextHeaderColor();
			if (textColor != 0) {
				tv.setTextColor(getResources().getColor(textColor));
			}
			tv.setVisibility(View.VISIBLE);
		} else {
			tv.setVisibility(View.GONE);
		}
		loginEditTextUserID = (EditText) view.findViewById(R.id.im_login_user_id);
		// The user-id field gets the shared listener as text watcher, so each edit reaches
		// loginScreenUserIDChanged.
		setMaxLength(loginEditTextUserID, getMaxLengthUserID());
		loginEditTextUserID.setHint(getScreenLoginLoginHintText());
		loginEditTextUserID.addTextChangedListener(getActivityMainListener());
		loginEditTextPassword = (EditText) view.findViewById(R.id.im_login_password);
		setMaxLength(loginEditTextPassword, getMaxLengthPassword());
		RelativeLayout rl = (RelativeLayout) view.findViewById(R.id.im_layout_domains_list_login);
		// When the domain picker is shown, its text starts on the "other" entry if the
		// configuration has one, else on the first domain. getDomainsList builds the list before
		// it is indexed.
		boolean isLoginScreenContainsDomainsList = loginScreenContainsDomainsList();
		if (isLoginScreenContainsDomainsList) {
			rl.setOnClickListener(getActivityMainListener());
			getDomainsList();
			((TextView) view.findViewById(R.id.im_domains_list_text)).setText((indexDomainListOther >= 0)
							? domainList[indexDomainListOther] : domainList[0]);
		}
		rl.setVisibility((!isLoginScreenContainsDomainsList) ? View.GONE
						: View.VISIBLE);
		// The option layout is inflated straight into its container with attach set to true. The
		// activity-level findViewById works here because setContentView already ran in
		// setCurrentScreen.
		int resLayoutLoginID = getScreenLoginLayoutOption();
		if (resLayoutLoginID != 0) {
			initScreenLoginLayoutOption(getLayoutInflater().inflate(
							resLayoutLoginID,
							(ViewGroup) findViewById(R.id.im_layout_screen_login_service_option),
							true));
		}
        Button buttonSignIn = (Button) view.findViewById(R.id.im_login_sign_in_button);
        buttonSignIn.setOnClickListener(getActivityMainListener());
        buttonSignIn.setText(getTextButtonSignIn());
	}

	protected int getTextButtonSignIn() {
		return R.string.im_login_sign_in_button;
	}
	
	final void setMaxLength(EditText editText, int length) {
		// The filter array replaces every existing input filter on the field with a single
		// LengthFilter. A length of 0 leaves the field's filters unchanged.
		if (length != 0) {
			InputFilter[] FilterArray = new InputFilter[1];
			FilterArray[0] = new InputFilter.LengthFilter(length);
			editText.setFilters(FilterArray);
		}
	}

	public abstract int getScreenLoginLoginHintText();

	public abstract int getScreenLoginLayoutOption();

	public abstract int getScreenLoginBackgroundColor();

	/**
	 * More than 0 to display the header text
	 * 
	 * @return
	 */
	public abstract int getScreenLoginTextHeader();

	/**
	 * A colour of 0 keeps the header's default colour.
	 */
	public abstract int getScreenLoginTextHeaderColor();

	public abstract void initScreenLoginLayoutOption(View v);

	public final EditText getLoginEditTextUserID() {
		return loginEditTextUserID;
	}

	public final EditText getLoginEditTextPassword() {
		return loginEditTextPassword;
	}

	/*
	 * ----------------------------------------------------------------------
	 * END SCREEN LOGIN
	 */
	@Override
	public boolean onkeyBackPress() {
		// On the login screen, back marks the service not connected, saves the typed values
		// through genericCheckLoginValue and finishes. On the loading screen it finishes when a
		// dash exists, otherwise it disconnects back to the login screen.
		switch (currentScreen) {
		case SCREEN_LOGIN:
			imService.getServicedDescription().setServiceConnectionStatus(IxnevexService.STATUS_NOT_CONNECTED);
			genericCheckLoginValue();
			finishActivity(false);
			return true;
		case SCREEN_LOADING:
			if(this.imService.isDashExists()) {
				finishActivity(false);
			} else {
				disconnectService(false);
			}
			return true;
		case SCREEN_MAIN:
			// On the main screen, tabs 0 and 2 go back to the contact list, and the conversation
			// goes back to the conversation list. On the contact list, a dash or stay-alerted mode
			// sends the user to the home screen, otherwise the exit dialog opens.
			switch (tabManager.getCurrentTab()) {
			case 0:
			case 2:
				setActualTab(1);
				return true;
			case 3:
				setActualTab(2);
				return true;
			case 1:
				if(this.imService.isDashExists()||imService.getServicedDescription().isStayAlertedMode()) {
					Intent i = new Intent();
					i.setAction("android.intent.action.MAIN");
					i.addCategory("android.intent.category.HOME");
					startActivity(i);
				} else {
					imService.showDialogServiceGeneric(DIALOG_EXIT_FRED);
				}
				return true;
			}
		}
		// Any other screen, and tab 4 on the main screen, falls through to the inherited handling.
		return super.onkeyBackPress();
	}

	@Override
	public final boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean result = false;
		// The search key opens the search dialog only when connected, with at least one contact,
		// on the main screen's contact list tab. Otherwise the key goes to the superclass.
		if (KeyEvent.KEYCODE_SEARCH == keyCode
				&& imService.getServicedDescription().isConnected
				&& imService.getNbContact() != 0
				&& currentScreen == SCREEN_MAIN && tabManager != null
				&& 1 == tabManager.getCurrentTab()) {
			imService.showDialogServiceGeneric(DIALOG_SEARCH);
			result = true;
		}
		return result ? true : super.onKeyUp(keyCode, event);
	}

	final void loginScreenUserIDChanged(CharSequence text, int start, int before, int count) {
		// Any edit of the user id empties the password field. A different login also drops the
		// read terms-of-use flag and the token and saves the description, so the new account must
		// accept the terms again.
		String loginValue = ((EditText) findViewById(R.id.im_login_user_id)).getText().toString();
		EditText pass = (EditText) findViewById(R.id.im_login_password);
		boolean isChanged = !loginValue.equals(lastLogin);
		if (pass.getText().toString().length() > 0) {
			pass.setText("");
		}
		if (isChanged) {
			imService.getServicedDescription().setHasReadTOU(false);
			imService.getServicedDescription().setToken("");
			imService.updateServiceDescription();
			updateLoginScreenUserIDUpdated(loginValue);
		}
		lastLogin = loginValue;
		if (loginScreenContainsDomainsList()) {
			String userID = text.toString();
			// Example: domains ["hotmail.com", "live.com", "Other"] with the other-index 2. Typing
			// "bob@li" selects "live.com", "bob@x" matches nothing and selects "Other", and "bob@"
			// selects "hotmail.com" because every string starts with "".
			int index = userID.indexOf('@');
			if (index >= 0) {
				// select the first domain matching what is typed after the '@'
				String textAfterAT = userID.substring(index + 1);
				boolean other = true;
				for (int i = 0; i < domainList.length; i++) {
					if (domainList[i].startsWith(textAfterAT)) {
						getTextDomainList().setText(domainList[i]);
						other = false;
						break;
					}
				}
				if (other && indexDomainListOther >= 0) {
					getTextDomainList().setText(domainList[indexDomainListOther]);
				}
			} else if (loginValue.length() == 0 && indexDomainListOther >= 0) {
				getTextDomainList().setText(domainList[indexDomainListOther]);
			}
		}
	}

	private final void initScreenLoading(View view) {
		// The banner row is shown only when the subclass asks for it. The logo is hidden when its
		// resource is 0, and the animation layout gets the service's current phase and phase
		// total.
		RelativeLayout rl = (RelativeLayout) view
						.findViewById(R.id.im_layout_screen_splash_loading_banner);
		if (mustShowBannerWhileLoading()) {
			int bannerColorID = getBannerBackgroundResource();
			if (bannerColorID != 0) {
				rl.setBackgroundResource(bannerColorID);
			}
			rl.setVisibility(View.VISIBLE);
			((ImageView) view.findViewById(R.id.im_screen_splash_loading_banner))
							.setImageResource(getBanner());
		} else {
			rl.setVisibility(View.GONE);
		}
		((RelativeLayout) view.findViewById(R.id.im_screen_loading_layout))
						.setBackgroundResource(getScreenLoadingBackgroundColor());
		ImageView logo = (ImageView) view.findViewById(R.id.im_screen_splash_loading_image_logo);
		int resImageLogo = getScreenLoadingImageLogo();
		if (resImageLogo != 0) {
			logo.setImageResource(resImageLogo);
			logo.setVisibility(View.VISIBLE);
		} else {
			logo.setVisibility(View.GONE);
		}
		int resLayoutLoadingID = getScreenLoadingLayoutAnimation();
		if (resLayoutLoadingID != 0) {
			initScreenLoadingLayoutAnimation(getLayoutInflater().inflate(
							resLayoutLoadingID,
							(ViewGroup) findViewById(R.id.im_layout_screen_splash_loading), true),
							imService.getCurrentPhaseLoading(), imService.getNbTotalPhaseLoading());
		}
	}

	@Override
  protected void buildGUI(){
      // The splash screen is set before initActivityComponent, so the first view exists when the
      // action handler and orientation listener are registered.
      Debug.println(Debug.TYPE_INFO,"capptain-test","BuildGUI");
      // start org analytics
      Analytics.getInstance(this).startActivity("Splash_screen");
      setCurrentScreen(SCREEN_SPLASH_START);
      initActivityComponent();      
  }
	  
    public abstract CharSequence getContextMenuContactTitle(String contactID);

	public abstract int getTitleDialogSmiley();

	@Override
	protected Dialog onCreateDialogInternal(final int id) {
		// Every branch uses the same builder, with the icon set first when the subclass gives a
		// non-zero one. An id matched by no branch returns null.
		Dialog dialog = null;
		LayoutInflater inflater = getLayoutInflater();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		int dialogIcon = getDialogIcon();
		if (dialogIcon != 0) {
			builder.setIcon(dialogIcon);
		}
		// Each list is tagged with its own CORE_IM_TAG value, because the lists share one
		// item-click listener.
		if (DIALOG_DOMAINS_LIST == id) {
			View view = inflater.inflate(R.layout.im_dialog_list, null);
			IxnevexList<CharSequence> domainList = (IxnevexList<CharSequence>) view
							.findViewById(R.id.im_dialog_list);
			IxnevexListModel<CharSequence> domainsModel = domainList.getIxnevexListModel();
			domainsModel.set(getDomainsList());
			domainList.setIxnevexListRenderer(getCoreIMTextRenderer());
			domainList.setOnItemClickListener(getActivityMainListener());
			domainList.setTag(R.id.CORE_IM_TAG_DOMAIN_LIST);
			builder.setView(view);
			dialogDomainList = builder.create();
			dialogDomainList.setTitle(this.getResources().getString(
							R.string.im_dialog_select_domain_title));
			dialogDomainList.setButton(this.getResources().getString(R.string.im_dialog_button_cancel),
							getActivityMainListener());
			dialog = dialogDomainList;
		} else if (DIALOG_CONTACT_LIST_CONTEXT_MENU == id || DIALOG_SEND_PHOTO == id) {
			View view = inflater.inflate(R.layout.im_dialog_list, null);
			IxnevexList<CoreIMContextMenu> contextMenu = (IxnevexList<CoreIMContextMenu>) view
							.findViewById(R.id.im_dialog_list);
			contextMenuModel = contextMenu.getIxnevexListModel();
			contextMenu.setIxnevexListRenderer(new CoreIMContextMenuRenderer(this));
			contextMenu.setOnItemClickListener(getActivityMainListener());
			contextMenu.setTag(getTagContextMenu(id));
			builder.setView(view);
			builder.setTitle(" ");
			builder.setNeutralButton(this.getResources().getString(R.string.im_dialog_button_cancel),
							null);
			dialogContextMenu = builder.create();
			dialog = dialogContextMenu;
		} else if (DIALOG_STATUS == id) {
			View view = inflater.inflate(R.layout.im_dialog_list, null);
			IxnevexList<CoreIMStatus> statusList = (IxnevexList<CoreIMStatus>) view
							.findViewById(R.id.im_dialog_list);
			IxnevexListModel<CoreIMStatus> statusListModel = statusList.getIxnevexListModel();
			statusListModel.add(getDialogStatusModel());
			statusList.setIxnevexListRenderer(getDialogStatusRenderer());
			statusList.setOnItemClickListener(getActivityMainListener());
			statusList.setTag(R.id.CORE_IM_TAG_STATUS_LIST);
			builder.setView(view);
			dialogStatus = builder.create();
			dialogStatus.setTitle(this.getResources().getString(
							R.string.im_dialog_update_status_title));
			dialogStatus.setButton(this.getResources().getString(R.string.im_dialog_button_cancel),
							getActivityMainListener());
			dialog = dialogStatus;
		} else if (DIALOG_SMILEY == id) {
			View layout = inflater.inflate(R.layout.im_dialog_grid, null);
			IxnevexGridView<SmileyManager.Smiley> gridView = (IxnevexGridView<SmileyManager.Smiley>) layout
							.findViewById(R.id.im_dialog_gridview);
			gridView.setRenderer(new CoreIMGridViewSmileyRenderer());
			IxnevexListModel<SmileyManager.Smiley> gridModel = gridView.getModel();
			gridView.setOnItemClickListener(getActivityMainListener());
			CoreIMSmileyManager sm = imService.getSmileyManager();
			int nbSmileyHQ = sm.getNumberOfSmileyHQ();
			if (nbSmileyHQ == 0) {
				int numberOfSmilies = sm.getNumberOfSmiley();
				for (int i = 0; i < numberOfSmilies; i++) {
					gridModel.add(sm.getSmiley(i));
				}
			} else {
				for (int i = 0; i < nbSmileyHQ; i++) {
					gridModel.add(sm.getSmileyHQ(i));
				}
			}
			builder.setTitle(getTitleDialogSmiley());
			builder.setNeutralButton(this.getResources().getString(R.string.im_dialog_button_cancel),
							getActivityMainListener());
			builder.setView(layout);
			dialogSmiley = builder.create();
			dialog = dialogSmiley;
		} else if (DIALOG_CONFIRM == id) {
			View layout = inflater.inflate(R.layout.im_dialog_text, null);
			dialogConfirm = builder.setCancelable(false)
							.setTitle(this.getResources().getString(R.string.im_dialog_confirm_title))
							.setPositiveButton(this.getResources().getString(R.string.im_yes),
											getActivityMainListener())
							.setNegativeButton(this.getResources().getString(R.string.im_no),
											getActivityMainListener()).setView(layout).create();
			dialog = dialogConfirm;
		} else if (DIALOG_ADD_CONTACT == id || DIALOG_SEARCH == id) {
			View layout = inflater.inflate(R.layout.im_dialog_edittext, null);
			builder.setView(layout);
			EditText et = (EditText) layout.findViewById(R.id.im_edit_text);
			if (id == DIALOG_ADD_CONTACT) {
				builder.setTitle(this.getResources().getString(R.string.im_dialog_add_contact_title));
				builder.setPositiveButton(this.getResources().getString(R.string.im_add_contact),
								getActivityMainListener());
				builder.setNegativeButton(this.getResources().getString(R.string.im_cancel),
								getActivityMainListener());
				et.setHint(getHintAddContactDialog());
				setMaxLength(et, getMaxLengthAddContact());
				dialogAddContact = builder.create();
				dialog = dialogAddContact;
			} else {
				builder.setTitle(this.getResources().getString(
								R.string.im_dialog_search_contact_title));
				builder.setPositiveButton(this.getResources().getString(R.string.im_search_contact),
								getActivityMainListener());
				builder.setNegativeButton(this.getResources().getString(R.string.im_search_contact_clear),
								getActivityMainListener());
				et.setHint(getHintSearchContactDialog());
				setMaxLength(et, getMaxLengthSearchContact());
				dialogSearch = builder.create();
				dialog = dialogSearch;
			}
		} else if (DIALOG_HELP == id) {
			// This analytics event is sent when this branch builds the help dialog.
			Analytics.getInstance().sendEvent("Click_help");
			View layout = inflater.inflate(R.layout.im_dialog_text, null);
			TextView tv = (TextView) layout.findViewById(R.id.im_dialog_text);
			tv.setText(Html.fromHtml(getResources().getString(getHelpText())));
			tv.setTextSize(18); 
			setUpdateLinks(tv, Linkify.WEB_URLS);
			builder.setTitle(this.getResources().getString(R.string.im_dialog_help_title));
			builder.setNeutralButton(this.getResources().getString(R.string.im_ok), null);
			builder.setView(layout);
			dialog = builder.create();
		} else if (DIALOG_QUICK_MESSAGE == id) {
			View view = inflater.inflate(R.layout.im_dialog_list, null);
			IxnevexList<CharSequence> quickMessageList = (IxnevexList<CharSequence>) view
							.findViewById(R.id.im_dialog_list);
			IxnevexListModel<CharSequence> quickMessageListModel = quickMessageList.getIxnevexListModel();
			quickMessageListModel.add(getQuickMessageList());
			quickMessageList.setIxnevexListRenderer(getCoreIMTextRenderer());
			quickMessageList.setOnItemClickListener(getActivityMainListener());
			quickMessageList.setTag(R.id.CORE_IM_TAG_QUICK_MESSAGE_LIST);
			builder.setView(view);
			dialogQuickMessage = builder.create();
			dialogQuickMessage.setTitle(this.getResources().getString(getQuickMessageTitleDialog()));
			dialogQuickMessage.setButton(this.getResources().getString(R.string.im_dialog_button_cancel),
							getActivityMainListener());
			dialog = dialogQuickMessage;
		} else if (DIALOG_BROADCAST_IM == id) {
			View view = inflater.inflate(R.layout.im_dialog_list, null);

			EditText et = (EditText) view.findViewById(R.id.im_dialog_text_list);
			et.setHint(getBroadcastIMHintText());
			et.setVisibility(View.VISIBLE);
			broadcastIMlist = (IxnevexList<C>) view.findViewById(R.id.im_dialog_list);
			broadcastIMlist.setIxnevexListRenderer(getContactCheckboxRenderer());
			broadcastIMlist.setFilter(getFilterAvailableContact(null));
			broadcastIMlist.setIxnevexListModel(getContactListModel());
			builder.setView(view);
			builder.setTitle(this.getResources().getString(R.string.im_dialog_broadcast_title));
			builder.setPositiveButton(this.getResources().getString(R.string.im_dialog_broadcast_send),
							getActivityMainListener());
			builder.setNegativeButton(this.getResources().getString(R.string.im_dialog_button_cancel),
							getActivityMainListener());
			builder.setCancelable(false);
			dialogBroadcastIM = builder.create();
			dialog = dialogBroadcastIM;
		} else if (DIALOG_INVITE_CONTACT == id) {
			View view = inflater.inflate(R.layout.im_dialog_list, null);
			// The invite list gets no filter here. onPrepareDialogInternal sets it for the actual
			// conversation each time.
			inviteContactlist = (IxnevexList<C>) view.findViewById(R.id.im_dialog_list);
			inviteContactlist.setIxnevexListRenderer(getContactCheckboxRenderer());
			inviteContactlist.setIxnevexListModel(getContactListModel());
			builder.setView(view);
			builder.setTitle(this.getResources().getString(R.string.im_menu_conversation_invite_contact));
			builder.setPositiveButton(this.getResources().getString(R.string.im_ok),
							getActivityMainListener());
			builder.setNegativeButton(this.getResources().getString(R.string.im_dialog_button_cancel),
							getActivityMainListener());
			builder.setCancelable(false);
			dialogInviteContactIntoConversation = builder.create();
			dialog = dialogInviteContactIntoConversation;
		} else if (DIALOG_SEND_IM == id) {
			View layout = inflater.inflate(R.layout.im_dialog_edittext, null);
			builder.setTitle(this.getResources().getString(R.string.im_dialog_send_im_title));
			builder.setPositiveButton(this.getResources().getString(R.string.im_dialog_broadcast_send),
							getActivityMainListener());
			builder.setNegativeButton(this.getResources().getString(R.string.im_cancel), null);
			((EditText) layout.findViewById(R.id.im_edit_text)).setHint(getHintAddContactDialog());
			builder.setView(layout);
			dialogSendIM = builder.create();
			dialog = dialogSendIM;
		} else if (DIALOG_CONFIRM_PREVIEW_PHOTO == id) {
			View layout = inflater.inflate(R.layout.im_dialog_textview_image, null);
			builder.setPositiveButton(this.getResources().getString(R.string.im_yes),
							getActivityMainListener());
			builder.setNegativeButton(this.getResources().getString(R.string.im_no),
							getActivityMainListener());
			builder.setTitle(R.string.im_dialog_confirm_preview_photo_title);
			builder.setView(layout);
			dialogConfirmSendPhoto = builder.create();
			dialog = dialogConfirmSendPhoto;
		} else if (DIALOG_SHOW_DOWNLOADED_PHOTO == id) {
			// The downloaded-photo dialog hides the confirmation text and is not kept in a field.
			// Its image is set when prepared.
			View layout = getLayoutInflater().inflate(R.layout.im_dialog_textview_image, null);
			((TextView) layout.findViewById(R.id.im_preview_photo_text_confirm))
							.setVisibility(View.GONE);
			dialog = new AlertDialog.Builder(this).setView(layout)
							.setTitle(getResources().getString(R.string.im_dialog_preview_photo_title))
							.setNeutralButton(getResources().getString(R.string.im_ok), null).create();
		} else if ((DIALOG_TOU == id)) {
			View layout = inflater.inflate(R.layout.im_dialog_text, null);
			TextView tv = (TextView) layout.findViewById(R.id.im_dialog_text);
			// The terms text comes from the service configuration and gets linkified web
			// addresses.
			tv.setText(imService.getCoreServiceConfiguration().getDisplayedTOU());
			setUpdateLinks(tv, Linkify.WEB_URLS);
			builder.setTitle(this.getResources().getString(R.string.im_dialog_tou_title));
			builder.setPositiveButton(this.getResources().getString(R.string.im_tou_accept),
							getActivityMainListener());
			builder.setNegativeButton(this.getResources().getString(R.string.im_tou_refuse),
							getActivityMainListener());
			builder.setView(layout);
			dialogTOU = builder.create();
			dialog = dialogTOU;
		} else if ((DIALOG_INFORMATION_TEXT == id)) {
			View layout = inflater.inflate(R.layout.im_dialog_text, null);
			builder.setTitle(this.getResources().getString(R.string.im_dialog_information_title));
			builder.setNeutralButton(this.getResources().getString(R.string.im_ok), null);
			builder.setView(layout);
			dialog = builder.create();
		} else if ((DIALOG_PROFILE_CONTACT == id)) {
			View layout = inflater.inflate(R.layout.im_dialog_contact_profile, null);
			// A subclass profile layout of 0 leaves only the base contact-profile layout.
			int resLayoutProfile = getProfileDialogLayout();
			if (resLayoutProfile != 0) {
				getLayoutInflater().inflate(
								resLayoutProfile,
								(ViewGroup) layout
												.findViewById(R.id.im_layout_dialog_contact_profile), true);
			}
			builder.setTitle(this.getResources().getString(getProfileDialogTitle()));
			builder.setNeutralButton(this.getResources().getString(R.string.im_ok), null);
			builder.setView(layout);
			dialog = builder.create();
		}
		else if ((DIALOG_EXIT_FRED == id)) {
			View layout = inflater.inflate(R.layout.im_dialog_exit_fred, null);
						// The close and hide controls of the exit dialog report to the shared
						// listener.
						layout.findViewById(R.id.im_dialog_exit_fred_close).setOnClickListener(getActivityMainListener());
						layout.findViewById(R.id.im_dialog_exit_fred_hide).setOnClickListener	(getActivityMainListener());
			builder.setTitle(this.getResources().getString(R.string.im_dialog_exit_fred_title));
			builder.setView(layout);
			dialogFredExit = builder.create();
			dialog = dialogFredExit;
		}
		else if ((DIALOG_TCL_POPUP == id)) {
			View layout = getLayoutInflater().inflate(R.layout.im_dialog_tcl, null);
			layout.findViewById(R.id.im_dialog_goto_market).setOnClickListener(getActivityMainListener());
			dialogTCLPopup = builder.setView(layout)
							.create();
			dialog = dialogTCLPopup;
		}

		return dialog;
	}

	public abstract int getDialogIcon();

	private final CoreIMTextRenderer getCoreIMTextRenderer() {
		// One text renderer, created on first use, serves both the domain list and the
		// quick-message list.
		if (coreIMTextRenderer == null) {
			coreIMTextRenderer = new CoreIMTextRenderer();
		}
		return coreIMTextRenderer;
	}

	final void cancelProfile() {
		// Leaving the profile always returns to the contact list tab.
		tabManager.setActualTab(1);
	}

	@Override
	protected void onPrepareDialogInternal(int id, Dialog dialog) {
		if (DIALOG_CONTACT_LIST_CONTEXT_MENU == id) {
			// The context menu is rebuilt on every show from the contact's current state. Example:
			// a blocked contact in the list gets Unblock, Delete and Profile, then any subclass
			// items. A contact outside the list gets only Add.
			dialog.setTitle(getContextMenuContactTitle(getContextContactID()));
			contextMenuModel.clear();
			C contact = imService.getContactInformation(contactIDGUI);
			if (!contact.isIntoContactList()) {
				contextMenuModel.add(CoreIMContextMenu.ContextMenuAdd);
			} else {
				if(contact.isBlocked()){
					contextMenuModel.add(CoreIMContextMenu.ContextMenuUnblock);
				} else {
					contextMenuModel.add(CoreIMContextMenu.ContextMenuBlock);
				}
				contextMenuModel.add(CoreIMContextMenu.ContextMenuDelete);
				contextMenuModel.add(CoreIMContextMenu.ContextMenuProfile);
				contextMenuAddContactListItem(contextMenuModel);
			}
		} else if (DIALOG_SEND_PHOTO == id) {
			// The send-photo menu always lists gallery, camera and file explorer in that order,
			// then any subclass items.
			dialog.setTitle(this.getResources().getString(R.string.im_dialog_send_photo_title));
			contextMenuModel.clear();
			contextMenuModel.add(CoreIMContextMenu.ContextMenuOpenGallery);
			contextMenuModel.add(CoreIMContextMenu.ContextMenuTakePhoto);
			contextMenuModel.add(CoreIMContextMenu.ContextMenuFileExplorer);
			contextMenuAddConversationListItem(contextMenuModel);
		} else if (DIALOG_CONFIRM == id) {
			// The four file-transfer and unread-message actions use built-in texts. Any other
			// confirmAction asks the subclass for its title and text.
			TextView tv = (TextView) ((AlertDialog) dialog).findViewById(R.id.im_dialog_text);
			if (confirmAction == R.id.CORE_IM_CONFIRM_ACTION_CLOSE_CONV_WHILE_UNREAD_MESSAGE) {
				dialog.setTitle(R.string.im_dialog_confirm_close_while_unread_msg_title);
				tv.setText(R.string.im_dialog_confirm_close_while_unread_msg);
			} else if (confirmAction == R.id.CORE_IM_CONFIRM_ACTION_CLOSE_CONV_WHILE_FILE_TRANSFER) {
				dialog.setTitle(R.string.im_dialog_information_title);
				tv.setText(R.string.im_dialog_confirm_close_conv_while_file_transfer);
			} else if (confirmAction == R.id.CORE_IM_CONFIRM_ACTION_CLOSE_ALL_CONV_WHILE_FILE_TRANSFER) {
				dialog.setTitle(R.string.im_dialog_information_title);
				tv.setText(R.string.im_dialog_confirm_close_all_conv_while_file_transfer);
			} else if (confirmAction == R.id.CORE_IM_CONFIRM_ACTION_CLEAR_HISTORY_WHILE_FILE_TRANSFER) {
				dialog.setTitle(R.string.im_dialog_information_title);
				tv.setText(R.string.im_dialog_confirm_clear_history_while_file_transfer);
			} else {
				dialog.setTitle(getDialogConfirmTitle(confirmAction));
				tv.setText(getDialogConfirmText(confirmAction));
			}
			setUpdateLinks(tv, Linkify.ALL);
		} else if (DIALOG_BROADCAST_IM == id) {
			updateContactBeforeDisplayDialogBroadcastIM(getContactListModel());
		} else if (DIALOG_INVITE_CONTACT == id) {
			// The shared available-contact filter is pointed at the actual conversation before the
			// invite list is shown.
			inviteContactlist
							.setFilter(getFilterAvailableContact(getActualConversation()));
			updateContactBeforeDisplayDialogInviteContact(getContactListModel());
		} else if (DIALOG_CONFIRM_PREVIEW_PHOTO == id || DIALOG_SHOW_DOWNLOADED_PHOTO == id) {
			((ImageView) ((AlertDialog) dialog).findViewById(R.id.im_preview_photo_image))
							.setImageBitmap(Cache.CACHE_BITMAP.obtain(photoPathToDisplay));
		} else if (DIALOG_INFORMATION_TEXT == id) {
			TextView tv = (TextView) ((AlertDialog) dialog).findViewById(R.id.im_dialog_text);
			tv.setText(textInformation);
			setUpdateLinks(tv, Linkify.ALL);
		} else if (DIALOG_PROFILE_CONTACT == id) {
			initProfileDialogValues(((ViewGroup) ((AlertDialog) dialog)
							.findViewById(R.id.im_layout_dialog_contact_profile)), this.contactIDGUI);
		}
	}

	/**
	 * Default hooks that leave the contact model unchanged before the invite or broadcast dialog
	 * appears.
	 */
	public void updateContactBeforeDisplayDialogInviteContact(
					IxnevexListModel<C> contactModel) {
	}

	public void updateContactBeforeDisplayDialogBroadcastIM(
					IxnevexListModel<C> contactModel) {
	}

	public final void showDialogTextInformation(String text) {
		// The text is stored before the dialog is requested, because preparing
		// DIALOG_INFORMATION_TEXT reads it.
		this.textInformation = text;
		imService.showDialogServiceGeneric(DIALOG_INFORMATION_TEXT);
	}

	final void clickOnTOU(boolean isAccepted) {
		// The choice is saved whether accepted or refused. Only an acceptance that
		// termsOfUseValidatedCanISignIn allows goes on to signIn.
		imService.getServicedDescription().setHasReadTOU(isAccepted);
		imService.updateServiceDescription();
		if (isAccepted && termsOfUseValidatedCanISignIn()) {
			signIn();
		}
	}

	public boolean termsOfUseValidatedCanISignIn() {
		// Default that lets an accepted terms dialog sign in at once.
		return true;
	}

	final CoreIMFilterAvailableContact<C> getFilterAvailableContact(
					CoreIMConversation<CoreIMMessage> conversation) {
		// A single filter instance, built with the user id on first use, is reused. Each call
		// points it at the given conversation, which may be null.
		if (filterAvailableContact == null) {
			filterAvailableContact = new CoreIMFilterAvailableContact<C>(imService.getUserID());
		}
		filterAvailableContact.setConversationToCheck(conversation);
		return filterAvailableContact;
	}

	final void clickOnSmiley(SmileyManager.Smiley smiley) {
		// The smiley dialog is dismissed before the smiley goes to the renderer's text input.
		dialogSmiley.dismiss();
		tabManagerRenderer.insertSmiley(smiley);
	}

	final void clickOnQuickText(CharSequence quicktext) {
		dialogQuickMessage.dismiss();
		// Quick texts go to the conversation currently bound to tab 3.
		imService.sendIMConversationSendMessageCommand(conversationIDGUI,
						quicktext.toString());
	}

	final void validateBroadcastIM(boolean isPositiveClick) {
		EditText et = (EditText) dialogBroadcastIM.findViewById(R.id.im_dialog_text_list);
		String msg = et.getText().toString();
		// The checked contacts are collected, and unchecked, before the button is looked at, so
		// cancelling also clears the check marks.
		StringBuilder checkContactTemp = getCheckedContact(broadcastIMlist);
		if (isPositiveClick) {
			if (msg.length() > 0) {
				if (checkContactTemp.toString().length() == 0) {
					showDialogTextInformation(getResources().getString(
									R.string.im_error_message_broadcast_min_number));
				} else {
					// Example: with a broadcast maximum of 10 and 12 checked contacts, nothing is
					// sent, and the error text shows "10". With 3 checked contacts, one broadcast
					// command goes to all 3 ids.
					int maxNumber = getBroadcastIMMaxNumber();
					String[] checkedContact = checkContactTemp.toString().split(";");
					if (checkedContact.length <= maxNumber) {
						imService.sendIMConversationBroadcastCommand(msg, checkedContact);
					} else {
						showDialogTextInformation(UtilText
										.replaceParameters(
														getResources()
																		.getString(
																						R.string.im_error_message_broadcast_max_number),
														Integer.toString(maxNumber)));
					}
				}
			} else {
				showDialogTextInformation(getResources().getString(
								R.string.im_error_message_broadcast_empty_message));
			}
		}
		// The message field is always cleared and the keyboard hidden, whatever the outcome.
		et.setText("");
		hideKeyboard(et);
	}

	final void validateInviteContact(boolean isPositive) {
		// Check marks are cleared on every call, but contacts are invited only on a positive click
		// while connected.
		StringBuilder checkedContact = getCheckedContact(inviteContactlist);
		if (isPositive
						&& imService.getServicedDescription().getServiceConnectionStatus() == IxnevexService.STATUS_CONNECTED) {
			if (checkedContact.toString().length() == 0
							&& inviteContactlist.getCountWithoutEmptyView() > 0) {
				showDialogTextInformation(getResources().getString(
								R.string.im_error_message_invite_contact_empty));
			} else {
				String[] contactToAdd = checkedContact
								.toString()
								.split(";");
				// Splitting an empty string yields one empty element, so an empty selection is
				// counted as 0 from the builder length instead.
				int nbToAdd = checkedContact.length() == 0 ? 0 : contactToAdd.length;
				if (nbToAdd > 0) {
					int maxContact = getMaxContactInvitationNumber();
					// Example: a conversation with 2 contacts, 3 newly checked contacts and a
					// maximum of 4 gives 5 > 4, so the limit message is shown. With a maximum of 5
					// the invite command is sent.
					if (getActualConversation().getNbContact() + nbToAdd <= maxContact) {
						imService.sendIMConversationInviteContactCommand(
										getCurrentConversationID(),
										"",
										contactToAdd);
					} else {
						showDialogTextInformation(UtilText
										.replaceParameters(
														getResources()
																		.getString(
																						R.string.im_invite_contact_conversation_limit_contact),
														Integer.toString(maxContact)));
					}
				}
			}
		}
	}

	/**
	 * Builds the ';' separated list of the checked contacts and unchecks them.
	 */
	private final StringBuilder getCheckedContact(IxnevexList<C> contactlist) {
		// Example: checked contacts a and b give "a;b;", and split(";") drops the trailing empty
		// part, giving ["a", "b"]. Each checked contact is unchecked as it is read.
		StringBuilder checkContactTemp = new StringBuilder();
		for (C contact : contactlist.getIxnevexListModel()) {
			if (contact.isChecked()) {
				checkContactTemp.append(contact.getID()).append(';');
				contact.setChecked(false);
			}
		}
		return checkContactTemp;
	}

	final void sendIMTo() {
		EditText et = (EditText) dialogSendIM.findViewById(R.id.im_edit_text);
		// The typed id is lower-cased before use. The field is then emptied and the keyboard
		// hidden.
		sendIMTo(et.getText().toString().toLowerCase());
		et.setText("");
		hideKeyboard(et);
	}

	public void sendIMTo(String userID) {
		// An empty id and a blocked contact both show the same error text. Otherwise an open
		// command is sent, and setConversationScreen binds the conversation.
		if (userID.length() > 0
						&& !imService.getContactInformation(userID).isBlocked()) {
			openConversation(userID);
			setConversationScreen(userID);
		} else {
			showDialogTextInformation(getResources().getString(getSendIMErrorNoText()));
		}
	}

	final void clickOnConfirmSendPhoto(boolean validate) {
		// Confirming uploads the resized copy to the contact of the current conversation. Refusing
		// deletes the file at photoPathToDisplay.
		if (validate) {
			imService.uploadFileTransfer(
							resizeImage(photoPathToDisplay),
							getConversationByID(conversationIDGUI)
											.getContactId(), conversationIDGUI);
		} else {
			new File(photoPathToDisplay).delete();
		}
	}

	public final String getContextContactID() {
		return contactIDGUI;
	}

	public final void showConfirmDialog(int ID) {
		// confirmAction must be set before showDialog, because preparing and clicking the dialog
		// both read it.
		this.confirmAction = ID;
		showDialog(DIALOG_CONFIRM);
	}

	final void confirmDialogClick(boolean positiveClick) {
		// Closing one conversation while a transfer runs first cancels every transfer of that
		// conversation. Either close case then closes it and ends on tab 2, even when
		// closeCurrentConversation chose tab 1.
		if (confirmAction == R.id.CORE_IM_CONFIRM_ACTION_CLOSE_CONV_WHILE_UNREAD_MESSAGE
						|| confirmAction == R.id.CORE_IM_CONFIRM_ACTION_CLOSE_CONV_WHILE_FILE_TRANSFER) {
			if (positiveClick) {
				CoreIMConversation<CoreIMMessage> conversation = getActualConversation();
				if (this.confirmAction == R.id.CORE_IM_CONFIRM_ACTION_CLOSE_CONV_WHILE_FILE_TRANSFER) {
					for (int fileTransferID : conversation.getListFileTransferID()) {
						imService.getCoreIMFileTransfer(fileTransferID).cancelFileTransfer();
					}
				}
				closeCurrentConversation(conversation.getConversationID(),
								conversation.isMultiConversation());
				setActualTab(2);
			}
		} else if (confirmAction == R.id.CORE_IM_CONFIRM_ACTION_CLOSE_ALL_CONV_WHILE_FILE_TRANSFER) {
			if (positiveClick) {
				closeAllConversation();
			}
		} else if (confirmAction == R.id.CORE_IM_CONFIRM_ACTION_CLEAR_HISTORY_WHILE_FILE_TRANSFER) {
			if (positiveClick) {
				imService.clearConversationHistory(conversationIDGUI);
			}
		} else {
			// Actions without a built-in case, such as SEND_FILE or SIGN_OUT, go to the subclass.
			confirmDialogClick(confirmAction, positiveClick);
		}
		// The action is reset after every click, so a later confirm dialog starts without a stale
		// action.
		confirmAction = R.id.CORE_IM_CONFIRM_ACTION_NOTHING;
	}

	public abstract void confirmDialogClick(int confirmActionID, boolean positiveClick);

	public void contextMenuAddConversationListItem(
					IxnevexListModel<CoreIMContextMenu> contextMenuModel) {
	}

	public void clickOnOtherContactListContextMenu(int contextMenuID) {
	}

	public void contextMenuAddContactListItem(
					IxnevexListModel<CoreIMContextMenu> contextMenuModel) {
	}

	final void clickOnContactListContextMenu(int arrayPosition) {
		dialogContextMenu.dismiss();
		// The clicked position is mapped through contextMenuModel, which holds the items prepared
		// for this show.
		int contextMenuID = contextMenuModel.getElement(arrayPosition).getContextMenuID();
		if (contextMenuID == R.id.CORE_IM_CONTEXT_MENU_ADD) {
			addContact(contactIDGUI);
		} else if (contextMenuID == R.id.CORE_IM_CONTEXT_MENU_BLOCK) {
			// A subclass hook that returns true takes over the block or delete action, and the
			// default command is not sent.
			if (!contextMenuBlockActionBeforeProcess()) {
				blockUnblockContact(contactIDGUI, true);
			}
		} else if (contextMenuID == R.id.CORE_IM_CONTEXT_MENU_PROFILE) {
			showProfileDialog(contactIDGUI);
		} else if (contextMenuID == R.id.CORE_IM_CONTEXT_MENU_UNBLOCK) {
			blockUnblockContact(contactIDGUI, false);
		} else if (contextMenuID == R.id.CORE_IM_CONTEXT_MENU_DELETE ) {
			if (!contextMenuDeleteActionBeforeProcess()) {
				deleteContact(contactIDGUI);
			}
		} else {
			clickOnOtherContactListContextMenu(contextMenuID);
		}
	}

	/**
	 * Defaults that let block and delete proceed with the standard command.
	 */
	public boolean contextMenuBlockActionBeforeProcess() {
		return false;
	}

	public boolean contextMenuDeleteActionBeforeProcess() {
		return false;
	}

	final void clickOnSendPhotoOption(int arrayPosition) {
		// Each send-photo option opens its picker with CORE_IM_SEND_FILE_SEND_ACTION, so the
		// result comes back as an upload for the current conversation.
		dialogContextMenu.dismiss();
		int contextMenuID = contextMenuModel.getElement(arrayPosition).getContextMenuID();
		if (contextMenuID == R.id.CORE_IM_CONTEXT_MENU_OPEN_GALLERY) {
			openGallery(R.id.CORE_IM_SEND_FILE_SEND_ACTION);
		} else if (contextMenuID == R.id.CORE_IM_CONTEXT_MENU_TAKE_PHOTO) {
			openTakePhotoIntent(R.id.CORE_IM_SEND_FILE_SEND_ACTION);
		} else if (contextMenuID == R.id.CORE_IM_CONTEXT_MENU_FILE_EXPLORER) {
			openFileExplorer(R.id.CORE_IM_SEND_FILE_SEND_ACTION, 0);
		}
	}

	public final void openGallery(int whyOpenGallery) {
		pickPicture(whyOpenGallery, true, getActivityMainListener());
	}

	public final void openTakePhotoIntent(int whyOpenTakePhoto) {
		// The photo file is named from the current milliseconds, for example photo_123.jpg, inside
		// the service's photo folder.
		long name = System.currentTimeMillis();
		takePhoto(imService.getFolderToSavePhoto(), "photo_"
						+ name + ".jpg", whyOpenTakePhoto,
						getActivityMainListener());
	}

	@Override
	public final void selectedFileToLoad(File file) {
		// A file picked in the explorer is confirmed through the subclass's SEND_FILE confirm
		// action, with its path kept in photoPathToDisplay.
		photoPathToDisplay = file.getAbsolutePath();
		showConfirmDialog(R.id.CORE_IM_CONFIRM_ACTION_SEND_FILE);
	}

	@Override
	public final void selectedFolderWhereSave(File folder) {
		// Saves the transfer chosen in openFileExplorer into the picked folder.
		imService.saveFileTransfer(fileTransferIDToSave, folder.getAbsolutePath());
	}

	public final void openFileExplorer(int whyYouOpenFileExplorer,
					int fileTransferID) {
		// Only the receive action opens the explorer in save mode and remembers the transfer id.
		// Any other value opens it for loading and ignores fileTransferID.
		if (whyYouOpenFileExplorer == R.id.CORE_IM_SEND_FILE_RECEIVE_ACTION) {
			this.fileTransferIDToSave = fileTransferID;
			showIxnevexExplorerForSave(getBanner(), getFileExplorerBackgroundColor(),
							getFileExplorerTextColor());
		} else {
			showIxnevexExplorerForLoad(getBanner(), getFileExplorerBackgroundColor(),
							getFileExplorerTextColor());
		}
	}

	public abstract int getFileExplorerBackgroundColor();

	public abstract int getFileExplorerTextColor();

	public abstract void pictureHasBeenPicked(int whyYouOpenGallery, File imagePath);

	final void picturePicked(int whyYouOpenGallery, File imagePath) {
		System.out.println("PICTURE PICKED = " + imagePath.length());
		// Picked pictures are handled only while connected. The send action uploads a resized copy
		// to the current conversation's contact, and every other reason goes to
		// pictureHasBeenPicked.
		if (imService.getServicedDescription().getServiceConnectionStatus() == IxnevexService.STATUS_CONNECTED) {
			if (whyYouOpenGallery == R.id.CORE_IM_SEND_FILE_SEND_ACTION) {
				imService.uploadFileTransfer(
								resizeImage(imagePath.getAbsolutePath()),
								getConversationByID(conversationIDGUI).getContactId(), conversationIDGUI);
			} else {
				pictureHasBeenPicked(whyYouOpenGallery, imagePath);
			}
		}
	}

	/**
	 * Writes a reduced JPEG copy of the image when its largest side exceeds
	 * MAX_UPLOAD_PHOTO_DIM. Returns the path to upload, or null on failure.
	 */
	final String resizeImage(String imagePath) {
		int lastPoint = imagePath.lastIndexOf('.');
		// The copy sits next to the source with "_reduced.jpeg" in place of the extension, for
		// example /a/pic.jpg gives /a/pic_reduced.jpeg. A path without '.' makes substring throw.
		String returnedFilePath = imagePath.substring(0, lastPoint) + "_reduced.jpeg";
		Bitmap bitmap;
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first decode reads only the image bounds, without allocating pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imagePath, options);
		options.inJustDecodeBounds = false;
		int width_tmp = options.outHeight;
		int height_tmp = options.outWidth;
		// Only the larger of the two decoded dimensions matters, so the order in which they are
		// stored makes no difference.
		int largestDim = Math.max(width_tmp, height_tmp);
		if (largestDim > MAX_UPLOAD_PHOTO_DIM) {
			// round the sample size up to the next power of two
			int x = largestDim / MAX_UPLOAD_PHOTO_DIM - 1;
			x |= x >> 1;
			x |= x >> 2;
			x |= x >> 4;
			x |= x >> 8;
			x |= x >> 16;
			options.inSampleSize = x + 1;
			options.inDither = true;
			bitmap = BitmapFactory.decodeFile(imagePath, options);
			try {
				FileOutputStream out = null;
				File file = new File(returnedFilePath);
				out = new FileOutputStream(file);
				if (out != null) {
					// The subsampled bitmap is written as JPEG at quality 100. Any exception makes
					// the method return null instead of a path.
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
					out.close();
				}
			} catch (Exception e) {
				returnedFilePath = null;
			}
		} else {
			// Images already within 800 pixels are uploaded from their original path, without a
			// copy.
			returnedFilePath = imagePath;
		}
		return returnedFilePath;
	}

	public abstract void photoHasBeenTaken(int whyYouOpenTakePhoto, File photoPath);

	final void photoTaken(int whyYouOpenTakePhoto, File photoPath) {
		// Taken photos are handled only while connected. The send action shows the preview
		// confirmation, and other reasons go to photoHasBeenTaken.
		if (imService.getServicedDescription().getServiceConnectionStatus() == IxnevexService.STATUS_CONNECTED) {
			if (whyYouOpenTakePhoto == R.id.CORE_IM_SEND_FILE_SEND_ACTION) {
				photoPathToDisplay = photoPath.getAbsolutePath();
				imService.showDialogServiceGeneric(DIALOG_CONFIRM_PREVIEW_PHOTO);
			} else {
				photoHasBeenTaken(whyYouOpenTakePhoto, photoPath);
			}
		}
	}

	public final void refreshUserInformation(boolean goOnContactList) {
		// The user information is flagged for redraw. goOnContactList switches to tab 1, and
		// otherwise a visible contact list is refreshed in place.
		tabManagerRenderer.setMustRefreshUserInformation();
		updateTabImageView(0, null);
		if (goOnContactList) {
			tabManager.setActualTab(1);
		} else if (tabManager.getCurrentTab() == 1) {
			tabManager.refreshCurrentTab();
		}
	}

	private final void refreshConversationHeader(C contact) {
		// The header is redrawn only when tab 3 shows this contact's private conversation. A
		// conversation id of 0 never matches.
		if(tabManager.getCurrentTab() == 3){
			if(contact.getPrivateConversationID() == conversationIDGUI && conversationIDGUI != 0){
				tabManager.refreshCurrentTab();
			}
		}
	}

	public final void showGroupStatus(boolean isConnected) {
		tabManagerRenderer.showGroupStatus(isConnected);
	}

	final void contactAdded(C contact) {
		// Contact events arriving outside the main screen are dropped, because building the main
		// screen reads fresh state anyway.
		if (currentScreen == SCREEN_MAIN) {
			doActionInThreadActivity(handleActionActivity, R.id.CORE_IM_ACTION_CONTACT_ADDED,
							contact);
		}
	}

	final void doActionContactAdded(C contact) {
		// Sorts or flags the contact list, updates a visible conversation header, and redraws the
		// contact list when it is the current tab.
		sortContactList();
		refreshConversationHeader(contact);
		if (tabManager.getCurrentTab() == 1) {
			tabManager.refreshCurrentTab();
		}
	}

	final void closeServiceSessionEvent() {
		// Closing the session queues the same move to the login screen as a login error.
		doActionInThreadActivity(handleActionActivity,
						R.id.CORE_IM_ACTION_GO_TO_LOGIN_SCREEN, null);
	}

	final void doActionGoToLoginScreen() {
		// The login screen is not rebuilt when already shown, which would reset typed fields and
		// the login phase. The end splash is not replaced either, since the activity is about to
		// finish.
		if (currentScreen != SCREEN_LOGIN && currentScreen != SCREEN_SPLASH_END) {
			setCurrentScreen(SCREEN_LOGIN);
		}
	}

	final void errorAppend(boolean isFatal, boolean mustShow, String message) {
		// Only a fatal error changes anything here: it queues the move to the login screen.
		if (isFatal) {
			doActionInThreadActivity(handleActionActivity,
							R.id.CORE_IM_ACTION_GO_TO_LOGIN_SCREEN, null);
		}
	}

	final void updateNbUnreadMessage(int nbUnreadMessage, int conversationID) {
		// The badge is updated only on the main screen, and not while tab 3 shows the same
		// non-zero conversation. Example: on tab 3 showing conversation 5, a count change for 5 is
		// skipped, while one for 7 is queued.
		if (currentScreen == SCREEN_MAIN
						&& (currentScreen != SCREEN_MAIN
										|| (tabManager.getCurrentTab() != 3
										|| conversationIDGUI != conversationID || conversationID == 0))) {
			doActionInThreadActivity(handleActionActivity,
							R.id.CORE_IM_ACTION_UPDATE_NB_UNREAD_MESSAGE, nbUnreadMessage);
		}
	}

	final void doActionUpdateNbUnreadMessage(int nbUnreadMessage) {
		// The conversation-list tab icon is chosen by the subclass from the unread count.
		tabManager.updateTabIcon(2,
						getImageTabConversationList(nbUnreadMessage));
	}

	final void contactBlocked(C contact) {
		// Block events are queued only on the main screen. Their action re-sorts the list and
		// updates a matching conversation header.
		if (currentScreen == SCREEN_MAIN) {
			doActionInThreadActivity(handleActionActivity, R.id.CORE_IM_ACTION_CONTACT_BLOCKED,
							contact);
		}
	}

	final void doActionContactBlocked(C contact) {
		sortContactList();
		refreshConversationHeader(contact);
	}

	final void contactRemoved(C contact) {
		// Removal events are queued only on the main screen. Their action updates a matching
		// header and redraws the contact list if it is showing.
		if (currentScreen == SCREEN_MAIN) {
			doActionInThreadActivity(handleActionActivity, R.id.CORE_IM_ACTION_CONTACT_REMOVED,
							contact);
		}
	}

	final void doActionContactRemoved(C contact) {
		refreshConversationHeader(contact);
		if (tabManager.getCurrentTab() == 1) {
			tabManager.refreshCurrentTab();
		}
	}

	final void conversationAdded(CoreIMConversation<CoreIMMessage> conversation,
					int nbDisplayedConversation) {
		// Only the count travels with the queued action. The action just re-sorts the contact
		// list.
		if (currentScreen == SCREEN_MAIN) {
			doActionInThreadActivity(handleActionActivity, R.id.CORE_IM_ACTION_CONVERSATION_ADDED,
							nbDisplayedConversation);
		}
	}

	final void doActionConversationAdded(int nbDisplayedConversation) {
		sortContactList();
	}

	final void updateConversationParticipant(
					CoreIMConversation<CoreIMMessage> conversation, C contact) {
		// The conversation itself is queued, so the action can refresh tab 3 when it shows that
		// conversation.
		if (currentScreen == SCREEN_MAIN) {
			doActionInThreadActivity(handleActionActivity,
							R.id.CORE_IM_ACTION_UPDATE_CONVERSATION_PARTICIPANT, conversation);
		}
	}

	final void doActionUpdateConversationParticipant(
					CoreIMConversation<CoreIMMessage> conversation) {
		sortContactList();
		if (tabManager.getCurrentTab() == 3
						&& conversationIDGUI == conversation.getConversationID()) {
			tabManager.refreshCurrentTab();
		}
	}

	final void updateContactInformation(C contact) {
		// Contact updates re-sort the list and may redraw the conversation header of that contact.
		if (currentScreen == SCREEN_MAIN) {
			doActionInThreadActivity(handleActionActivity,
							R.id.CORE_IM_ACTION_UPDATE_CONTACT_LIST, contact);
		}
	}

	final void doActionUpdateContactInformation(C contact) {
		sortContactList();
		refreshConversationHeader(contact);
	}

	final void updateUserInformation() {
		// User-information updates are queued only while the contact list tab is showing, and they
		// refresh it in place.
		if (currentScreen == SCREEN_MAIN
						&& tabManager != null
						&& tabManager.getCurrentTab() == 1) {
			doActionInThreadActivity(handleActionActivity,
							R.id.CORE_IM_ACTION_UPDATE_USER_INFORMATION, null);
		}
	}

	final void doActionUpdateUserInformation() {
		refreshUserInformation(false);
	}

	public final CoreIMConversation<CoreIMMessage> getActualConversation() {
		// Resolves conversationIDGUI through the service. With no conversation bound, the result
		// depends on what the service returns for id 0.
		return getConversationByID(conversationIDGUI);
	}

	public final int getCurrentConversationID() {
		return conversationIDGUI;
	}

	public final C getContactInformation(String userID) {
		return imService.getContactInformation(userID);
	}

	final void avatarDownloaded(C contact) {
		if (currentScreen == SCREEN_MAIN) {
			doActionInThreadActivity(handleActionActivity,
							R.id.CORE_IM_ACTION_AVATAR_DOWNLOADED, contact);
		}
	}

	final void doActionAvatarDownloaded(C contact) {
		// An empty id or the user's own id means the avatar is the user's, so the user information
		// is refreshed. Any other contact updates its conversation header. The contact list is
		// redrawn in both cases.
		String contactID = contact.getID();
		if (contactID.length() == 0 || contactID.equals(imService.getUserID())) {
			refreshUserInformation(false);
		} else {
			refreshConversationHeader(contact);
		}
		refreshContactList();
	}

	private final void refreshContactList() {
		tabManagerRenderer.refreshContactList();
	}

	public final void closeCurrentConversation(int conversationID,
					boolean isMultiConversation) {
		// The conversation stops being displayed and loses its unread count first.
		imService.setDisplayedConversation(conversationID, false);
		imService.clearUnreadMessage(conversationID);
		// Group conversations, and conversations with a file transfer while transfers are enabled,
		// are left and closed through server commands. A plain one-to-one conversation is only
		// removed from the service.
		if (isMultiConversation || (imService.enableFileTransfer()
						&& imService.checkIfThereIsFileTransferInConversation(conversationID))) {
			imService.sendIMConversationLeaveCommand(conversationID);
			imService.sendIMConversationCloseCommand(conversationID);
		} else {
			imService.removeConversation(getConversationByID(conversationID));
		}
		// The binding is cleared before switching tabs, so tab 2 or 1 no longer refers to the
		// closed conversation.
		conversationIDGUI = 0;
		View view = findViewById(R.id.im_conversation_edittext_message);
		if (view != null) {
			hideKeyboard(view);
		}
		// Returns to the conversation list while conversations remain, otherwise to the contact
		// list.
		if (getConversationListModel().getSize() > 0) {
			tabManager.setActualTab(2);
		} else {
			tabManager.setActualTab(1);
		}
	}

	public final CoreIMConversation<CoreIMMessage> getConversationByID(int conversationID) {
		return imService.getConversationById(conversationID);
	}

	public final void addContact(String contactID) {
		// Adds through a contact-list command with code 0 and the subclass's default groups.
		imService.sendIMContactListControlCommand(contactID,
						getDefaultGroup(contactID), 0);
	}

	public String[] getDefaultGroup(String contactID) {
		// Default of no group for added, blocked or deleted contacts.
		return null;
	}

	public abstract boolean isValidContactID(String contactID);

	protected void checkAddContact(String contactID) {
		// An invalid id shows the subclass's error text. A command the service refuses shows the
		// "already into contact list" text with the id filled in.
		if (!isValidContactID(contactID)) {
			showDialogTextInformation(this.getResources().getString(getInvalidContactIDTextError()));
		} else if (!imService.sendIMContactListControlCommand(contactID,
							getDefaultGroup(contactID), 0)) {
			showDialogTextInformation(UtilText.replaceParameters(getResources()
							.getString(R.string.im_contact_already_into_contact_list), contactID));
		}
	}

	final void searchContact(String search) {
		// The search text goes to the renderer.
		tabManagerRenderer.searchContact(search);
	}

	public final void blockUnblockContact(String contactID, boolean blockContact) {
		// Block and unblock differ only in the command code passed to the service.
		imService.sendIMContactListControlCommand(contactID,
						getDefaultGroup(contactID), blockContact ? 6 : 7);
	}

	public final void deleteContact(String contactID) {
		imService.sendIMContactListControlCommand(contactID, getDefaultGroup(contactID), 2);
	}

	public final void deleteAndBlockContact(String contactID) {
		imService.sendIMContactListControlCommand(contactID, getDefaultGroup(contactID), 3);
	}

	private final String[] getDomainsList() {
		// Built once. Example: "hotmail.com,live.com,*" gives ["hotmail.com", "live.com", Other]
		// with index 2. Without "*" the index stays -1. With several "*" entries, the last one
		// sets the index.
		if (domainList == null) {
			indexDomainListOther = -1;
			domainList = imService.getCoreServiceConfiguration().getDisplayedDomain().split(",");
			// Zero parts arise only from a string made of commas. An empty string splits into one
			// empty domain instead.
			if (domainList.length == 0) {
				domainList = new String[] { getResources().getText(R.string.im_domain_other)
								.toString() };
				indexDomainListOther = 0;
			} else {
				for (int i = 0; i < domainList.length; i++) {
					// "*" stands for any other domain
					if (domainList[i].equals("*")) {
						domainList[i] = getResources().getText(R.string.im_domain_other).toString();
						indexDomainListOther = i;
					}
				}
			}
		}
		return domainList;
	}

	private final int getTagContextMenu(int dialogID) {
		// Both menu dialogs share one list. The tag tells the listener whether contact actions or
		// send-photo options were clicked.
		return dialogID == DIALOG_CONTACT_LIST_CONTEXT_MENU
						? R.id.CORE_IM_TAG_CONTACT_LIST_CONTEXT_MENU
						: R.id.CORE_IM_TAG_SEND_PHOTO_LIST_CONTEXT_MENU;
	}

	final int getIndexDomainOther() {
		return indexDomainListOther;
	}

	final void closeDomainListDialog() {
		dialogDomainList.dismiss();
	}

	final void closeStatusListDialog() {
		dialogStatus.dismiss();
	}

	final TextView getTextDomainList() {
		return (TextView) findViewById(R.id.im_domains_list_text);
	}

	final EditText getEditTextUserID() {
		return (EditText) findViewById(R.id.im_login_user_id);
	}

	public abstract int getInvalidContactIDTextError();

	public abstract int getSignInErrorTextInvalidUserID();

	public abstract String[] getSignInDataKeyValues();

	protected boolean skipTOU() {
		// Default that requires the terms dialog before the first sign-in with an account.
		return false;
	}

	/**
	 * Generic operation must be done when the softkey OK is pressed or the user switch on another
	 * screen of the activity.
	 */
	public abstract void screenLoginCheckValue();

	private final void genericCheckLoginValue() {
		// The subclass saves the typed values first. A failed unicity check then wipes the saved
		// credentials, and otherwise community 7 gets a credential update.
		screenLoginCheckValue();
		if (imService.checkUnicity()) {
			cleanUnicity();
		} else if (getCommunity() == 7) {
			imService.updateCredential(7, 3);
		}
	}

	public abstract void updateLoginScreenUserIDUpdated(String userID);

	public abstract void updateAutoSignInValueOnLoginScreen(boolean autoSignIn);

	protected void cleanUnicity() {
		// Clears every saved credential and the sign-in flags, then persists them. The login
		// fields are cleared only if the login screen has been built, since both are assigned
		// together in initScreenLogin.
		ServiceDescription sd = imService.getServicedDescription();
		sd.setLogin("");
		sd.setPassword("");
		sd.setRememberMe(false);
		sd.setSavePassword(false);
		sd.setAutoSignIn(false);
		sd.setHasReadTOU(false);
		if (loginEditTextUserID != null) {
			loginEditTextUserID.setText("");
			loginEditTextPassword.setText("");
		}
		imService.updateServiceDescription();
	}

	public final void signIn() {
		// Sign-in acts only from the login screen. It stops at the first failed check: unicity, id
		// validity, empty password.
		if (currentScreen == SCREEN_LOGIN) {
			ServiceDescription sd = imService.getServicedDescription();
			if (imService.checkUnicity()) {
				cleanUnicity();
			} else {
				String userID = ((EditText) findViewById(R.id.im_login_user_id)).getText().toString();
				if (!isValidContactID(userID)) {
					showDialogTextInformation(getResources().getString(getSignInErrorTextInvalidUserID()));
				} else {
					sd.setLogin(userID);
					String password = ((EditText) findViewById(R.id.im_login_password)).getText()
									.toString();
					if (password.length() == 0) {
						showDialogTextInformation(getResources().getString(R.string.im_password_needed));
					} else {
						// A changed password drops the stored token, so the session opens with the
						// new password rather than an old token.
						if (!TextUtils.equals(password, sd.getPassword())) {
							sd.setToken("");
							sd.setPassword(password);
						}
						imService.updateServiceDescription();
						// Unread terms open the terms dialog. Accepting it comes back here through
						// clickOnTOU.
						if (!sd.hasReadTOU() && !skipTOU()) {
							imService.showDialogServiceGeneric(DIALOG_TOU);
						} else {
							Analytics.getInstance().startJob("Login");
							imService.sendCoreServiceOpenSessionCommand(getSignInDataKeyValues());
							genericCheckLoginValue();
							// Without a saved password, auto sign-in and stay-alerted mode are
							// turned off, so the next start shows the login screen.
							if (!sd.isPasswordSaved()) {
								sd.setAutoSignIn(false);
								sd.setStayAlertedMode(false);
								imService.updateServiceDescription();
							}
							setCurrentScreen(SCREEN_LOADING);
						}
					}
				}
			}
		}
	}

	final void updateLoginPhase(int currentPhase, int nbTotalPhase) {
		// Both counters travel to the queued action as one int[2], current phase first.
		int[] data = new int[] { currentPhase, nbTotalPhase };
		doActionInThreadActivity(handleActionActivity,
						R.id.CORE_IM_ACTION_UPDATE_LOGIN_PHASE, data);
	}

	final void doActionUpdateLoginPhase(int currentPhase, int nbTotalPhase) {
		// Example: phase 2 of 5 updates the loading animation, while phase 5 of 5 switches to the
		// main screen.
		if (currentPhase < nbTotalPhase) {
			updateScreenLoadingPhase(currentPhase, nbTotalPhase);
		} else {
			setCurrentScreen(SCREEN_MAIN);
		}
	}

	public abstract void onViewClick(View view);

	public abstract int getQuickMessageTitleDialog();

	public abstract void clickOnItemList(AdapterView<?> adapterView, int position);

	public abstract CharSequence[] getQuickMessageList();

	public abstract void doHandleActionUnknownID(int actionID, Object data);

	public final ArrayList<G> getGroupList() {
		// The group list, contact model and conversation model all live in the service. This
		// activity only reads them.
		return imService.getGroupList();
	}

	public abstract void initializeDisplayedGroup();

	public Comparator<G> getGroupComparator() {
		return null;
	}

	public abstract ArrayList<G> createGroupList();

	final G createGroup(String id, String label) {
		return imService.createCoreIMGroup(id, label);
	}

	public abstract G createGroupSearch();

	public abstract G createGroupOnline();

	public abstract G createGroupOffline();

	public final IxnevexListModel<C> getContactListModel() {
		return imService.getModelContactList();
	}

	public final IxnevexListModel<CoreIMConversation<CoreIMMessage>> getConversationListModel() {
		return imService.getModelConversationList();
	}

	public abstract Comparator<C> getComparatorContactList();

	public abstract void clickOnDialog(DialogInterface dialog, int which);

	public abstract void clickOnStatusListElement(CoreIMStatus status);

	final void setConversationScreen(String userID) {
		// A contact without a conversation gets an open command, and tab 3 is then bound with id 0
		// until a later update.
		int conversationID = imService.getConversationID(userID);
		if (conversationID == 0) {
			openConversation(userID);
		}
		setActualConversation(conversationID);
	}

	final void openConversation(String contactID) {
		// The open command takes an array, so one contact is wrapped in a one-element array.
		String[] contactList = new String[1];
		contactList[0] = contactID;
		imService.sendIMConversationOpenCommand(contactList);
	}

	protected final void setActualConversation(int conversationID) {
		// The id is stored first so tab 3 renders the right conversation. Its unread count is
		// cleared and it is marked displayed before the tab switch.
		this.conversationIDGUI = conversationID;
		imService.clearUnreadMessage(conversationID);
		imService.setDisplayedConversation(conversationID, true);
		setActualTab(3);
	}

	final void updateConvID(int oldConvID, int newConvID) {
		// Only a conversation currently bound to tab 3 is renumbered.
		if (conversationIDGUI == oldConvID) {
			conversationIDGUI = newConvID;
		}
	}

	final void updateDisplayedConversation(
					CoreIMConversation<CoreIMMessage> conversation,
					int nbDisplayedConversation, CoreIMMessage lastMessage) {
		// Only the count is queued, and the action re-sorts the contact list.
		if (currentScreen == SCREEN_MAIN) {
			doActionInThreadActivity(handleActionActivity,
							R.id.CORE_IM_ACTION_UPDATE_DISPLAYED_CONVERSATION, nbDisplayedConversation);
		}
	}

	final void doActionUpdateDisplayedConversation(int nbDisplayedConversation) {
		sortContactList();
	}

	protected final void setActualTab(int tabIndex) {
		// Safe to call before the main screen exists: without a tab manager nothing happens.
		if (tabManager != null) {
			tabManager.setActualTab(tabIndex);
		}
	}

	final void contactStatusChanged(String userID, int oldStatus, int newStatus) {
		// A contact moving to status 0 while file transfer is enabled has every transfer of its
		// one-to-one conversation cancelled. Group conversations keep their transfers.
		if (newStatus == 0
						&& imService.enableFileTransfer()) {
			CoreIMConversation<CoreIMMessage> conversation = imService
							.getConversationByContactId(userID);
			if (conversation != null && !conversation.isMultiConversation()) {
				imService.cancelAllFileTransferInConversation(conversation);
			}
		}
	}

	public abstract int getImageTabContactList();

	public abstract int getImageTabConversationList(int nbUnreadMessages);

	final void showNotification(String[] contactComeOnline, CoreIMMessage message) {
		// A null message means a contact-online notification built from the contact ids. Otherwise
		// the message itself is shown.
		if (message == null) {
			getOrCreateManagerNotification().showNotification(contactComeOnline,
							getLayoutNotification(), getActivityMainListener());
		} else {
			getOrCreateManagerNotification().showNotification(message,
							getLayoutNotification(), getActivityMainListener());
		}
	}

	public abstract int getLayoutNotification();

	final void clickOnNotificationToaster(Object data) {
		String contactID;
		// The data is the same object given to showNotification: a message gives its sender, and a
		// String[] gives element 0.
		if (data instanceof CoreIMMessage) {
			contactID = ((CoreIMMessage) data).getSenderID();
		} else {
			contactID = ((String[]) data)[0];
		}
		openConversation(contactID);
		setConversationScreen(contactID);
	}

	final void updateConversationNewMessage(CoreIMMessage message) {
		// A new message re-sorts the list only when its conversation is displayed, and clears
		// unread only when tab 3 shows that conversation.
		if (currentScreen == SCREEN_MAIN) {
			CoreIMConversation<CoreIMMessage> conversation = getConversationByID(message
							.getConversationID());
			if (conversation != null) {
				if (conversation.isDisplayed()) {
					doActionInThreadActivity(handleActionActivity,
									R.id.CORE_IM_ACTION_UPDATE_CONVERSATION_NEW_MESSAGE, null);
				}
				if (tabManager.getCurrentTab() == 3
								&& conversationIDGUI == message.getConversationID()) {
					imService.clearUnreadMessage(conversationIDGUI);
				}
			}
		}
	}

	final void doActionUpdateConversationNewMessage() {
		sortContactList();
	}

	private final void sortContactList() {
		// Sorting happens now only while the contact list is visible. Otherwise the renderer is
		// flagged to sort when that tab is next shown.
		if (tabManager.getCurrentTab() == 1) {
			tabManagerRenderer.sortContactList();
		} else {
			tabManagerRenderer.setMustSortContactList();
		}
	}

	public final void updateComparator(boolean flushConversation) {
		sortContactList();
		// With flushConversation, every conversation-list entry is also updated.
		if (flushConversation) {
			getConversationListModel().updateAll();
		}
	}

	@Override
	public final void updateNotification(View view, int layoutID, Object data) {
		// A message gets the message layout, and a String[] gets the contact-online layout with
		// its element 1.
		if (data instanceof CoreIMMessage) {
			updateLayoutNotificationMessage(view, layoutID, (CoreIMMessage) data);
		} else {
			updateLayoutNotificationContactComeOnline(view, layoutID, ((String[]) data)[1]);
		}
	}

	public abstract void updateLayoutNotificationMessage(View view, int notificationID,
					CoreIMMessage message);

	public abstract void updateLayoutNotificationContactComeOnline(View view,
					int notificationID, String contactID);

	protected boolean sendMessage() {
		// Empty text sends nothing and returns false. Otherwise the text is sent, the input
		// cleared and the conversation scrolled to the bottom.
		String imMessage = tabManagerRenderer.getTextToSend();
		if (imMessage.length() == 0) {
			return false;
		} else {
			imService.sendIMConversationSendMessageCommand(conversationIDGUI, imMessage);
			tabManagerRenderer.clearTextConversation();
			tabManagerRenderer.forceScrollDownConversation();
			return true;
		}
	}

	final int getConversationIDFilteredClick(int arrayPosition) {
		// Maps a position in the filtered conversation list to a conversation id through the
		// renderer.
		return tabManagerRenderer
						.getConversationIDFilteredClick(arrayPosition);
	}

	public final void openContactListContextMenu(String userID) {
		// The target contact is stored before the dialog is requested, because preparing the menu
		// reads it.
		contactIDGUI = userID;
		imService.showDialogServiceGeneric(DIALOG_CONTACT_LIST_CONTEXT_MENU);
	}

	final void clickOnContact(String userID) {
		// A click on a blocked contact opens its context menu, which offers Unblock, instead of a
		// conversation.
		if (!getContactInformation(userID).isBlocked()) {
			openConversation(userID);
			setConversationScreen(userID);
		} else {
			openContactListContextMenu(userID);
		}
	}

	final void openDialogDomainsList() {
		imService.showDialogServiceGeneric(DIALOG_DOMAINS_LIST);
	}

	public abstract void updateScreenConversationUserInformation(View view,
					boolean isLandscape);

	final void updateScreenConversationUserInformation(View view) {
		updateScreenConversationUserInformation(view, isLandscape());
	}

	@Override
	public final boolean onCreateOptionsMenu(Menu menu) {
		// The options menu is always inflated from R.menu.im_menu, and its groups are shown or
		// hidden in onPrepareOptionsMenu.
		getMenuInflater().inflate(R.menu.im_menu, menu);
		return true;
	}

	@Override
	public final boolean onPrepareOptionsMenu(Menu menu) {
		// Every group is hidden first, then at most one is shown for the current screen and tab.
		// Splash screens and tabs 0 and 4 show no group.
		hideAllMenu(menu);
		switch (currentScreen) {
		case SCREEN_LOGIN:
			menu.setGroupVisible(R.id.im_menu_group_login, true);
			updateMenuLogin(menu);
			break;
		case SCREEN_LOADING:
			menu.setGroupVisible(R.id.im_menu_group_loading, true);
			break;
		case SCREEN_MAIN:
			switch (tabManager.getCurrentTab()) {
			case 1:
				menu.setGroupVisible(R.id.im_menu_group_contact_list, true);
				updateMenuContactList(menu);
				break;
			case 2:
				menu.setGroupVisible(R.id.im_menu_group_conversation_list, true);
				break;
			case 3:
				menu.setGroupVisible(R.id.im_menu_group_conversation, true);
				updateMenuConversation(menu);
				break;
			}
			break;
		}
		return true;
	}

	private final void hideAllMenu(Menu menu) {
		menu.setGroupVisible(R.id.im_menu_group_login, false);
		menu.setGroupVisible(R.id.im_menu_group_contact_list, false);
		menu.setGroupVisible(R.id.im_menu_group_conversation_list, false);
		menu.setGroupVisible(R.id.im_menu_group_conversation, false);
		menu.setGroupVisible(R.id.im_menu_group_loading, false);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Items are matched by group first, then by id. Anything unmatched goes to
		// clickOnMenuOtherItem.
		int groupID = item.getGroupId();
		int itemID = item.getItemId();
		if (groupID == R.id.im_menu_group_contact_list) {
			if (itemID == R.id.im_menu_contact_list_add_contact) {
				imService.showDialogServiceGeneric(DIALOG_ADD_CONTACT);
				return true;
			}
			if (itemID == R.id.im_menu_contact_list_broadcast_im) {
				imService.showDialogServiceGeneric(DIALOG_BROADCAST_IM);
				return true;
			}
			if (itemID == R.id.im_menu_contact_list_exit) {
				// Without a dash and with the feature_c2dm property off, exit only offers the exit
				// dialog. Otherwise a running transfer asks for confirmation, and without one the
				// service disconnects for good and the exit is reported.
				if (!imService.isDashExists()
								&& !ConnectionConfiguration.getProperty("feature_c2dm", false)) {
					imService.showDialogServiceGeneric(DIALOG_EXIT_FRED);
					return true;
				}
				if (imService.enableFileTransfer() && imService.checkIfFileTransferIsRunning()) {
					showConfirmDialog(R.id.CORE_IM_CONFIRM_ACTION_SIGN_OUT);
				} else {
					disconnectService(true);
				}
				Analytics.getInstance().sendEvent("Exit_application");
				return true;
			}
			if (itemID == R.id.im_menu_contact_list_help) {
				imService.showDialogServiceGeneric(DIALOG_HELP);
				return true;
			}
			if (itemID == R.id.im_menu_contact_list_refresh) {
				imService.pollNow();
				return true;
			}
			if (itemID == R.id.im_menu_contact_list_search) {
				imService.showDialogServiceGeneric(DIALOG_SEARCH);
				return true;
			}
			if (itemID == R.id.im_menu_contact_list_send_im) {
				imService.showDialogServiceGeneric(DIALOG_SEND_IM);
				return true;
			}
			if (itemID == R.id.im_menu_contact_list_settings) {
				Analytics.getInstance().sendEvent("Click_options");
				launchSettingsActivity();
				return true;
			}
			if (itemID == R.id.im_menu_contact_list_sign_out) {
				Analytics.getInstance().sendEvent("Sign_out");
				// A running transfer turns sign-out into a confirm dialog. Otherwise it
				// disconnects back to the login screen.
				if (imService.enableFileTransfer() && imService.checkIfFileTransferIsRunning()) {
					showConfirmDialog(R.id.CORE_IM_CONFIRM_ACTION_SIGN_OUT);
					return true;
				}
				disconnectService(false);
				return true;
			}
		} else if (groupID == R.id.im_menu_group_conversation_list) {
			if (itemID == R.id.im_menu_conversation_list_settings) {
				launchSettingsActivity();
				return true;
			}
			if (itemID == R.id.im_menu_conversation_list_close_all_conv) {
				// With transfers running the confirm dialog decides. Otherwise every conversation
				// is closed and the contact list is shown.
				if (imService.enableFileTransfer() && imService.checkIfFileTransferIsRunning()) {
					showConfirmDialog(R.id.CORE_IM_CONFIRM_ACTION_CLOSE_ALL_CONV_WHILE_FILE_TRANSFER);
					return true;
				}
				closeAllConversation();
				tabManager.setActualTab(1);
				return true;
			}
		} else if (groupID == R.id.im_menu_group_conversation) {
			if (itemID == R.id.im_menu_conversation_add_contact) {
				addContact(getActualConversation().getContactId());
				return true;
			}
			if (itemID == R.id.im_menu_conversation_block_contact) {
				// The contact to block is stored before the confirm dialog, which the subclass
				// resolves through confirmDialogClick.
				contactIDGUI = getActualConversation().getContactId();
				showConfirmDialog(R.id.CORE_IM_CONFIRM_ACTION_BLOCK);
				return true;
			}
			if (itemID == R.id.im_menu_conversation_clear_history) {
				if (imService.enableFileTransfer()
								&& imService.checkIfThereIsFileTransferInConversation(conversationIDGUI)) {
					showConfirmDialog(R.id.CORE_IM_CONFIRM_ACTION_CLEAR_HISTORY_WHILE_FILE_TRANSFER);
					return true;
				}
				imService.clearConversationHistory(conversationIDGUI);
				return true;
			}
			if (itemID == R.id.im_menu_conversation_close_conv) {
				if (imService.enableFileTransfer()
								&& imService.checkIfThereIsFileTransferInConversation(conversationIDGUI)) {
					showConfirmDialog(R.id.CORE_IM_CONFIRM_ACTION_CLOSE_CONV_WHILE_FILE_TRANSFER);
					return true;
				}
				closeCurrentConversation(conversationIDGUI, false);
				return true;
			}
			if (itemID == R.id.im_menu_conversation_invite_contact) {
				// Invites are refused, with a message, when the user's status is 0, when a
				// one-to-one partner's status is 0, or when the conversation has a file transfer.
				if (imService.getMyCoreIMContact().getStatus() == 0) {
					showDialogTextInformation(getResources().getString(
									R.string.im_invite_contact_offline));
					return true;
				}
				CoreIMConversation<CoreIMMessage> conversation = getActualConversation();
				if (conversation != null && !conversation.isMultiConversation()
								&& imService.getContactStatus(conversation.getContactId()) == 0) {
					showDialogTextInformation(getResources().getString(
									R.string.im_invite_contact_in_conversation_offline));
					return true;
				}
				if (imService.enableFileTransfer()
								&& imService.checkIfThereIsFileTransferInConversation(conversation
												.getConversationID())) {
					showDialogTextInformation(getResources().getString(
									R.string.im_invite_contact_file_transfer));
					return true;
				}
				imService.showDialogServiceGeneric(DIALOG_INVITE_CONTACT);
				return true;
			}
			if (itemID == R.id.im_menu_conversation_leave_conv) {
				closeCurrentConversation(conversationIDGUI, true);
				return true;
			}
			if (itemID == R.id.im_menu_conversation_quick_message) {
				imService.showDialogServiceGeneric(DIALOG_QUICK_MESSAGE);
				return true;
			}
			if (itemID == R.id.im_menu_conversation_send_buzz) {
				imService.sendIMConversationNudgeCommand(conversationIDGUI);
				return true;
			}
			if (itemID == R.id.im_menu_conversation_send_photo) {
				// Sending a photo needs transfers enabled, both sides at a non-zero status and
				// fewer than 3 uploads in progress. Each failure shows its own message.
				if (!imService.enableFileTransfer()) {
					imService.sendShowGatewayError(getResources().getString(
									R.string.im_file_transfer_to_send_not_allowed),
									getResources().getString(R.string.im_ok),
									imService.getServicedDescription());
					return true;
				}
				if (imService.getMyCoreIMContact().getStatus() == 0) {
					showDialogTextInformation(getResources().getString(
									R.string.im_file_transfer_not_available_offline));
					return true;
				}
				if (imService.getContactStatus(getActualConversation().getContactId()) == 0) {
					showDialogTextInformation(getResources().getString(
									R.string.im_file_transfer_not_available_contact_offline));
					return true;
				}
				if (FileTransferManager.getFileTransferManager().getNbFileTransferUploadInProgress() >= 3) {
					showDialogTextInformation(UtilText.replaceSeveral(getResources().getString(
									R.string.im_file_transfer_limit_max_upload), 3));
					return true;
				}
				showDialog(DIALOG_SEND_PHOTO);
				return true;
			}
			if (itemID == R.id.im_menu_conversation_unblock_contact) {
				blockUnblockContact(getActualConversation().getContactId(), false);
				return true;
			}
		} else if (groupID == R.id.im_menu_group_login) {
			if (itemID == R.id.im_menu_login_about) {
				imService.showDialogFramework(DIALOG_ABOUT);
				return true;
			}
			if (itemID == R.id.im_menu_login_exit) {
				// The typed values are saved before the exit confirmation is shown.
				genericCheckLoginValue();
				showConfirmDialog(R.id.CORE_IM_CONFIRM_ACTION_EXIT);
				return true;
			}
			if (itemID == R.id.im_menu_login_help) {
				showDialog(DIALOG_HELP);
				return true;
			}
			if (itemID == R.id.im_menu_login_settings) {
				// The login values are checked and saved before the settings activity opens.
				screenLoginCheckValue();
				launchSettingsActivity();
				return true;
			}
		} else if (itemID == R.id.im_menu_loading_cancel) {
			disconnectService(false);
			return true;
		}
		return clickOnMenuOtherItem(item);
	}

	public final void closeAllConversation() {
		// With file transfer enabled, every transfer of this service is trashed and the service's
		// list is cleared before all conversations stop being displayed.
		if (imService.enableFileTransfer()) {
			FileTransferManager.getFileTransferManager().trashAllFileTransfer(
							imService.getServicedDescription(), true);
			imService.clearListFileTransfer(false);
		}
		imService.setDisplayedConversation(0, false);
	}

	public abstract int contactExpandableListRendererObtainGroupView();

	public abstract int contactExpandableListRendererObtainElementView();

	public abstract void contactExpandableListRendererUpdateGroupView(View view, G group);

	public abstract void contactExpandableListRendererUpdateElementView(View view, C contact);

	public abstract int getSendIMErrorNoText();

	public void updateNormalMessage(View view, CoreIMMessage o) {
		// Shows either the outgoing or the incoming row. The avatar comes from the bitmap cache,
		// with a default avatar when it is missing.
		ViewGroup in = (ViewGroup) view.findViewById(R.id.im_layout_message_incoming);
		ViewGroup out = (ViewGroup) view.findViewById(R.id.im_layout_message_outcoming);
		CoreIMContact contact;
		if (o.isSentByMe()) {
			contact = imService.getMyCoreIMContact();
		} else {
			contact = imService.getContactById(o.getSenderID(), false);
		}
		Bitmap bmpAvatar = null;
		if(contact != null){
			bmpAvatar = Cache.CACHE_BITMAP.obtain(contact.getAvatarPath());
		}
		final TextView tv;
		final TextView dateView;
		if (o.isSentByMe()) {
			in.setVisibility(View.GONE);
			out.setVisibility(View.VISIBLE);
			ImageView iv = (ImageView) view.findViewById(R.id.im_my_avatar);
			if (bmpAvatar != null) {
				iv.setImageBitmap(bmpAvatar);
			} else {
				iv.setImageResource(getDefaultAvatar(imService.getMyCoreIMContact()
								.getAvatarHash()));
			}
			tv = (TextView) view.findViewById(R.id.im_my_message);
			dateView = (TextView) view.findViewById(R.id.im_my_message_time);
		} else {
			in.setVisibility(View.VISIBLE);
			out.setVisibility(View.GONE);
			ImageView iv = (ImageView) view.findViewById(R.id.im_other_avatar);
			if (bmpAvatar != null) {
				iv.setImageBitmap(bmpAvatar);
			} else if(contact!=null&&contact.getAvatarHash()!=null&&!TextUtils.isEmpty(contact.getAvatarHash())){
				iv.setImageResource(getDefaultAvatar(contact.getAvatarHash()));
			}
			tv = (TextView) view.findViewById(R.id.im_other_message);
			dateView = (TextView) view.findViewById(R.id.im_other_message_time);
		}
		tv.setText(imService.getSmileyManager().getMessage(o.getMessage()));
		setUpdateLinks(tv, Linkify.WEB_URLS | Linkify.PHONE_NUMBERS);
		// The full date and time are shown for history messages or a different day of the year,
		// otherwise only the time. Only the day of the year is compared, so the same day in
		// another year shows only the time.
		int today = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(o.getTimeHistory());
		StringBuilder data = new StringBuilder();
		if (today != c.get(Calendar.DAY_OF_YEAR) || o.isHistoryMessage()) {
			data
							.append(DateFormat.getDateTimeInstance(DateFormat.SHORT,
											DateFormat.SHORT).format(new Date(o.getTimeHistory())));
		} else {
			data.append(DateFormat.getTimeInstance(DateFormat.SHORT).format(
							new Date(o.getTimeHistory())));
		}
		data.append(' ');
		dateView.setText(data.toString());
	}

	public int getDefaultAvatar(String hash) {
		// The default ignores the hash and always uses the service's default avatar.
		return imService.getDefaultAvatarResourceID();
	}

	public abstract int getMaxContactInvitationNumber();

	public abstract int getBroadcastIMMaxNumber();

	public abstract int getBroadcastIMHintText();

	public abstract int getMaxLengthAddContact();

	public abstract int getHintAddContactDialog();

	public abstract int getMaxLengthSearchContact();

	public abstract IxnevexListRenderer<C> getContactCheckboxRenderer();

	public abstract int getHintSearchContactDialog();

	protected void updateFileTransferMessage(View view, CoreIMMessage o) {
		// The avatar side and bubble follow the message direction. Every action view is hidden and
		// unbound first, so a reused row keeps no old buttons.
		RelativeLayout inLayout = (RelativeLayout) view
						.findViewById(R.id.im_layout_transfer_message_service);
		CoreIMContact contact;
		if (o.isSentByMe()) {
			contact = imService.getMyCoreIMContact();
		} else {
			contact = imService.getContactById(o.getSenderID(), false);
		}
		Bitmap bmpAvatar = null;
		if(contact != null){
			bmpAvatar = Cache.CACHE_BITMAP.obtain(contact.getAvatarPath());
		}
		if (o.isSentByMe()) {
			ImageView iv = (ImageView) view.findViewById(R.id.im_message_my_avatar);
			iv.setVisibility(View.VISIBLE);
			view.findViewById(R.id.im_message_other_avatar).setVisibility(View.GONE);
			if (bmpAvatar != null) {
				iv.setImageBitmap(bmpAvatar);
			} else {
				iv.setImageResource(getDefaultAvatar(imService.getMyCoreIMContact()
								.getAvatarHash()));
			}
			inLayout.setBackgroundResource(R.drawable.outcoming_bubble);
		} else {
			ImageView iv = (ImageView) view.findViewById(R.id.im_message_other_avatar);
			view.findViewById(R.id.im_message_my_avatar).setVisibility(View.GONE);
			iv.setVisibility(View.VISIBLE);
			if (bmpAvatar != null) {
				iv.setImageBitmap(bmpAvatar);
			} else if (contact != null) {
				iv.setImageResource(getDefaultAvatar(contact.getAvatarHash()));
			}
			inLayout.setBackgroundResource(R.drawable.incoming_bubble);
		}
		CoreIMFileTransfer fileTransfer = imService.getCoreIMFileTransfer(o.getFileTransferID());
		FileTransfer.StateFileTransfer transferState = fileTransfer.getFileTransferState();
		ProgressBar progressTransfer = (ProgressBar) view
						.findViewById(R.id.im_message_transfer_information);
		ImageView imageView = (ImageView) inLayout
						.findViewById(R.id.im_message_transfer_photo);
		imageView.setVisibility(View.VISIBLE);
		TextView tv = (TextView) inLayout
						.findViewById(R.id.im_message_transfer_finished);
		tv.setVisibility(View.GONE);
		TextView sendFileAction = (TextView) inLayout
						.findViewById(R.id.im_message_transfer_action);
		sendFileAction.setVisibility(View.GONE);
		sendFileAction.setOnClickListener(null);
		TextView receiveFileAction = (TextView) inLayout
						.findViewById(R.id.im_message_transfer_action_2);
		receiveFileAction.setVisibility(View.GONE);
		receiveFileAction.setOnClickListener(null);
		TextView savedFileAction = (TextView) inLayout
						.findViewById(R.id.im_message_transfer_saved);
		savedFileAction.setVisibility(View.GONE);
		savedFileAction.setOnClickListener(null);
		// action 4: file sent by the user
		if (o.getActionMessage() == 4) {
			if (fileTransfer.fileTransferIsImage()) {
				imageView.setImageBitmap(Cache.CACHE_BITMAP.obtain(fileTransfer
								.getFileTransferAbsolutePath()));
			} else {
				imageView.setImageResource(android.R.drawable.ic_menu_gallery);
			}
			imageView.setVisibility(View.VISIBLE);
			((TextView) view.findViewById(R.id.im_message_transfer_action_2))
							.setVisibility(View.GONE);
			if (transferState == FileTransfer.StateFileTransfer.NOT_STARTED
							|| transferState == FileTransfer.StateFileTransfer.STARTED) {
				progressTransfer.setProgress(fileTransfer.getFileTransferProgress());
				progressTransfer.setVisibility(View.VISIBLE);
				tv.setVisibility(View.GONE);
				sendFileAction.setText(R.string.im_file_transfer_action_cancel);
				sendFileAction.setTag(R.id.CORE_IM_MESSAGE_FILE_TRANSFER_ID,
								o.getFileTransferID());
				sendFileAction.setOnClickListener(getActivityMainListener());
				sendFileAction.setVisibility(View.VISIBLE);
			} else {
				progressTransfer.setVisibility(View.GONE);
				sendFileAction.setVisibility(View.GONE);
				if (transferState == FileTransfer.StateFileTransfer.FINISHED) {
					tv.setText(R.string.im_file_transfer_send_finished);
				} else {
					tv.setText(R.string.im_file_transfer_failed);
				}
				tv.setVisibility(View.VISIBLE);
			}
		} else {
			// For incoming transfers, not started shows accept and refuse, finished shows save
			// plus show for images, started shows progress with cancel, and cancelled shows the
			// failed text.
			if (transferState == FileTransfer.StateFileTransfer.NOT_STARTED) {
				progressTransfer.setVisibility(View.GONE);
				tv.setVisibility(View.GONE);
				sendFileAction.setVisibility(View.VISIBLE);
				sendFileAction.setText(R.string.im_file_transfer_invitation_accept);
				// Each action view carries the transfer id as a tag, so the shared click listener
				// can pass it to clickOnFileTransferMessage.
				sendFileAction.setTag(R.id.CORE_IM_MESSAGE_FILE_TRANSFER_ID,
								o.getFileTransferID());
				sendFileAction.setOnClickListener(getActivityMainListener());
				receiveFileAction.setVisibility(View.VISIBLE);
				receiveFileAction.setTag(R.id.CORE_IM_MESSAGE_FILE_TRANSFER_ID,
								o.getFileTransferID());
				receiveFileAction.setText(R.string.im_file_transfer_invitation_refuse);
				receiveFileAction.setOnClickListener(getActivityMainListener());
				imageView.setVisibility(View.VISIBLE);
				imageView.setImageResource(android.R.drawable.ic_menu_gallery);
			} else if (transferState == FileTransfer.StateFileTransfer.FINISHED) {
				tv.setText(R.string.im_file_transfer_finished);
				tv.setVisibility(View.VISIBLE);
				sendFileAction.setText(R.string.im_file_transfer_save_downloaded);
				sendFileAction.setTag(R.id.CORE_IM_MESSAGE_FILE_TRANSFER_ID,
								o.getFileTransferID());
				sendFileAction.setOnClickListener(getActivityMainListener());
				sendFileAction.setVisibility(View.VISIBLE);
				if (fileTransfer.fileTransferIsImage()) {
					imageView.setImageBitmap(Cache.CACHE_BITMAP.obtain(fileTransfer
									.getFileTransferAbsolutePath()));
					receiveFileAction.setText(R.string.im_file_transfer_show_downloaded);
					receiveFileAction.setTag(R.id.CORE_IM_MESSAGE_FILE_TRANSFER_ID,
									o.getFileTransferID());
					receiveFileAction.setOnClickListener(getActivityMainListener());
					receiveFileAction.setVisibility(View.VISIBLE);
				} else {
					imageView.setImageResource(android.R.drawable.ic_menu_gallery);
					receiveFileAction.setVisibility(View.GONE);
				}
				imageView.setVisibility(View.VISIBLE);
				// The saved-to line appears only once the transfer has a destination path.
				if (!TextUtils.isEmpty(fileTransfer.getDestinationPath())) {
					savedFileAction
									.setText(UtilText.replaceParameters(
													getResources().getString(R.string.im_file_transfer_saved),
													fileTransfer.getDestinationPath()));
					savedFileAction.setVisibility(View.VISIBLE);
				}
				progressTransfer.setVisibility(View.GONE);
			} else if (transferState == FileTransfer.StateFileTransfer.STARTED) {
				progressTransfer.setProgress(fileTransfer.getFileTransferProgress());
				progressTransfer.setVisibility(View.VISIBLE);
				imageView.setVisibility(View.VISIBLE);
				imageView.setImageResource(android.R.drawable.ic_menu_gallery);
				tv.setVisibility(View.GONE);
				receiveFileAction.setVisibility(View.GONE);
				sendFileAction.setVisibility(View.VISIBLE);
				sendFileAction.setText(R.string.im_file_transfer_action_cancel);
				sendFileAction.setTag(R.id.CORE_IM_MESSAGE_FILE_TRANSFER_ID,
								o.getFileTransferID());
				sendFileAction.setOnClickListener(getActivityMainListener());
			} else if (transferState == FileTransfer.StateFileTransfer.CANCELED) {
				progressTransfer.setVisibility(View.GONE);
				imageView.setVisibility(View.VISIBLE);
				imageView.setImageResource(android.R.drawable.ic_menu_gallery);
				sendFileAction.setVisibility(View.GONE);
				receiveFileAction.setVisibility(View.GONE);
				tv.setText(R.string.im_file_transfer_failed);
				tv.setVisibility(View.VISIBLE);
			}
		}
		((TextView) view.findViewById(R.id.im_message_transfer_photo_name))
						.setText(UtilText.replaceParameters(Proxy.PROXY.serviceManager.getResources()
										.getString(R.string.im_file_transfer_information),
										fileTransfer.getFileTransferName(),
										Long.toString(fileTransfer.getFileTransferSize())));
		((TextView) view.findViewById(R.id.im_message_transfer_sender))
						.setText(imService.getSmileyManager().getMessage(
										imService.getMessageSenderToDisplay(o.isSentByMe(), o.getSenderID())));
		int today = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(o.getTimeHistory());
		StringBuilder data = new StringBuilder();
		if (today != c.get(Calendar.DAY_OF_YEAR)
						|| o.isHistoryMessage()) {
			data
							.append(DateFormat.getDateTimeInstance(DateFormat.SHORT,
											DateFormat.SHORT).format(new Date(o.getTimeHistory())));
		} else {
			data.append(DateFormat.getTimeInstance(DateFormat.SHORT).format(
							new Date(o.getTimeHistory())));
		}
		data.append(' ');
		((TextView) view.findViewById(R.id.im_message_transfer_time)).setText(data
						.toString());
	}

	final void updateMultiConversationMessage(View view,
					CoreIMMessage multiConvMessage) {
		// Uses the same timestamp rule as the other message renderers: the date for history or
		// another day, otherwise only the time.
		int today = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(multiConvMessage.getTimeHistory());
		StringBuilder data = new StringBuilder();
		if (today != c.get(Calendar.DAY_OF_YEAR)
						|| multiConvMessage.isHistoryMessage()) {
			data
							.append(DateFormat.getDateTimeInstance(DateFormat.SHORT,
											DateFormat.SHORT).format(new Date(multiConvMessage.getTimeHistory())));
		} else {
			data.append(DateFormat.getTimeInstance(DateFormat.SHORT).format(
							new Date(multiConvMessage.getTimeHistory())));
		}
		data.append(' ');
		((TextView) view.findViewById(R.id.im_message_information_time)).setText(data
						.toString());
		((TextView) view.findViewById(R.id.im_message_information_text))
						.setText(imService.getSmileyManager().getMessage(getMultiConvText(multiConvMessage)));
	}

	public abstract String getMultiConvText(CoreIMMessage multiConvMessage);

	final void updateNudgeMessage(View view, CoreIMMessage nudgeMessage) {
		// A nudge row uses the same timestamp rule, with the text from the subclass passed through
		// the smiley manager.
		int today = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(nudgeMessage.getTimeHistory());
		StringBuilder data = new StringBuilder();
		if (today != c.get(Calendar.DAY_OF_YEAR)
						|| nudgeMessage.isHistoryMessage()) {
			data
							.append(DateFormat.getDateTimeInstance(DateFormat.SHORT,
											DateFormat.SHORT).format(new Date(nudgeMessage.getTimeHistory())));
		} else {
			data.append(DateFormat.getTimeInstance(DateFormat.SHORT).format(
							new Date(nudgeMessage.getTimeHistory())));
		}
		data.append(' ');
		((TextView) view.findViewById(R.id.im_message_information_time)).setText(data
						.toString());
		((TextView) view.findViewById(R.id.im_message_information_text))
						.setText(imService.getSmileyManager().getMessage(getNudgeText(nudgeMessage)));
	}

	public abstract String getNudgeText(CoreIMMessage nudgeMessage);

	final void showPreviewPhoto(String photoPath) {
		// The path must be stored before the dialog is shown, because preparing it loads the
		// bitmap from that path.
		photoPathToDisplay = photoPath;
		imService.showDialogServiceGeneric(DIALOG_SHOW_DOWNLOADED_PHOTO);
	}

	final void clickOnFileTransferMessage(int buttonId, int fileTransferID) {
		// The meaning of a button depends on state. For a pending download, the first action
		// accepts and the second refuses. For a finished download, the first saves and the second
		// previews an image. Any click on a running transfer, or on an unfinished upload, cancels
		// it.
		CoreIMFileTransfer fileTransfer = imService.getCoreIMFileTransfer(fileTransferID);
		FileTransfer.StateFileTransfer transferState = fileTransfer.getFileTransferState();
		if (fileTransfer.fileTransferIsDownload()) {
			if (transferState == FileTransfer.StateFileTransfer.NOT_STARTED) {
				FileTransfer fileTransferObject = fileTransfer.getFileTransfer();
				boolean isAccepted = buttonId == R.id.im_message_transfer_action;
				if (isAccepted) {
					// The state is set on the transfer object before the invite response is sent,
					// and the service then refreshes that contact's transfers.
					fileTransferObject.state = FileTransfer.StateFileTransfer.STARTED;
					FileTransferManager.getFileTransferManager().fileTransferInviteResponse(
									fileTransferObject, true);
					imService.updateFileTransfer(fileTransferObject.contactId);
				} else {
					// refuse the file transfer invitation
					fileTransferObject.state = FileTransfer.StateFileTransfer.CANCELED;
					FileTransferManager.getFileTransferManager().fileTransferInviteResponse(
									fileTransferObject, false);
					fileTransfer.cancelFileTransfer();
					imService.updateFileTransfer(fileTransferObject.contactId);
				}
			} else if (transferState == FileTransfer.StateFileTransfer.STARTED) {
				fileTransfer.cancelFileTransfer();
				imService.updateFileTransfer(fileTransfer.getContactID());
			} else if (transferState == FileTransfer.StateFileTransfer.FINISHED) {
				boolean isActionSaveFile = buttonId == R.id.im_message_transfer_action;
				if (isActionSaveFile) {
					openFileExplorer(R.id.CORE_IM_SEND_FILE_RECEIVE_ACTION, fileTransferID);
				} else if (fileTransfer.fileTransferIsImage()) {
					showPreviewPhoto(fileTransfer.getFileTransferAbsolutePath());
				}
			}
		} else {
			if (transferState == FileTransfer.StateFileTransfer.NOT_STARTED
							|| transferState == FileTransfer.StateFileTransfer.STARTED) {
				fileTransfer.cancelFileTransfer();
				imService.updateFileTransfer(fileTransfer.getContactID());
			}
		}
	}

	public final String getTempFilePathToDisplay() {
		// Exposes the shared photo path to other classes.
		return photoPathToDisplay;
	}

	protected final void setAutoSignInValue(boolean value) {
		// The auto sign-in flag is written and persisted at once.
		imService.getServicedDescription().setAutoSignIn(value);
		imService.updateServiceDescription();
	}

	final void setInActualConversationGoodThread(int conversationID) {
		// A conversation chosen from outside is bound through a queued action rather than
		// directly.
		doActionInThreadActivity(handleActionActivity,
						R.id.CORE_IM_ACTION_SET_CONVERSATION_FROM_EXTERNAL, conversationID);
	}

	final void clickOnContactInformation() {
		// Passes the actual conversation's contact and id to the subclass handler.
		clickOnContactInformation(getActualConversation().getContactId(),
						conversationIDGUI);
	}

	public abstract void clickOnContactInformation(String contactId,
					int conversationID);

	public abstract int getScreenSplashBackgroundColor();

	public abstract int getScreenSplashImageLogo();

	public abstract int getScreenMainBackgroundColor();

	public abstract int getServiceCommunity();

	public abstract int getBanner();

	public abstract int getBannerBackgroundResource();

	public abstract int getMaxLengthPassword();

	public abstract int getMaxLengthUserID();

	public abstract int getHelpText();

	public abstract boolean loginScreenContainsDomainsList();

	public abstract CoreIMStatus[] getDialogStatusModel();

	public abstract IxnevexListRenderer<CoreIMStatus> getDialogStatusRenderer();

	final CoreIMFilterContactList<C> getFilterContactList() {
		// The contact-list filter is created on first use and shared, so hiding offline contacts
		// always reuses the same instance.
		if (filterContactList == null) {
			filterContactList = new CoreIMFilterContactList<C>();
		}
		return filterContactList;
	}

	public void updateTabImageView(int tabIndex, RelativeLayout view) {
		// The default only reports the Profile analytics activity when tab 0 is current.
		if (tabManager.getCurrentTab() == 0) {
			Analytics.getInstance().startActivity("Profile");
		}
	}

	public abstract CharSequence getDialogConfirmTitle(int confirmActionID);

	public abstract CharSequence getDialogConfirmText(int confirmActionID);

	final void skipSplashAdvertising() {
		// Skipping the splash advertising queues the same screen update the delayed action would.
		updateScreenService();
	}

	final void launchSettingsActivity() {
		// Settings open in the activity given by the service's preference intent.
		startActivity(imService.getPreferenceActivityIntent());
	}

	final void validateSettings(boolean autosign, boolean notificationEnabled) {

		// After settings change, the login screen reflects the auto sign-in value, an open
		// conversation is redrawn, and disabling notifications clears the queued ones.
		if (currentScreen == SCREEN_LOGIN) {
			updateAutoSignInValueOnLoginScreen(autosign);
		}
		if (currentScreen == SCREEN_MAIN
						&& tabManager.getCurrentTab() == 3) {
			tabManager.refreshCurrentTab();
		}
		if (!notificationEnabled) {
			clearNotificationQueue();
		}
	}

	public boolean hideOfflineContact() {
		return false;
	}

	public final void setFilterOnContactListToHideOfflineContacts(boolean hideOfflineContact) {
		// Passing null removes the filter, so offline contacts show again.
		tabManagerRenderer
						.setFilterOnContactListToHideOfflineContacts(hideOfflineContact ? getFilterContactList()
										: null);
	}

	public abstract void validateProfile();

	public final void createAd(Bundle bMap) {
		// add the necessary views to the ad_space view
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.FILL_PARENT, 75);
		params.addRule(RelativeLayout.BELOW, R.id.im_screen_main_banner);
		params.addRule(RelativeLayout.ALIGN_BOTTOM);

		// check if the view already exists. if not , create and add them
		if (bMap.containsKey(MICROSOFT_AD_KEY)
						&& findViewById(R.id.CORE_IM_MICROSOFT_AD_ID) == null) {
			// init Msft ad
			AdView.setTestMode(false);
			AdView adView = new AdView(this);
			adView.setId(R.id.CORE_IM_MICROSOFT_AD_ID);
			String myPublisherId = getResources().getString(R.string.microsoft_ad_publisher_id);
			String myPlacementId = getResources().getString(R.string.microsoft_ad_placement_id);
			String myAnid = imService.getServicedDescription().getmAnid();
			// The anid from the service description is passed to the AdView only when it is
			// non-empty.
			adView.initialize(myPublisherId, myPlacementId, 1, true);
			if (myAnid != null) {
				if (myAnid.length() > 0) {
					Debug.println(Debug.TYPE_INFO, "Anid", "Set windows live id " + myAnid);
					AdView.setWindowsLiveANID(myAnid);
				}
			}
			((RelativeLayout) findViewById(R.id.im_layout_screen_main_banner)).addView(adView,
							params);
		}
		if (bMap.containsKey(SMAATO_AD_KEY)
						&& findViewById(R.id.CORE_IM_SMAATO_AD_ID) == null) {
			// init smaato ad
			SOMABanner sBanner = new SOMABanner(this);
			// set the parameters of the adDownLoader
			sBanner.setId(R.id.CORE_IM_SMAATO_AD_ID);
			sBanner.setAdSpaceId(SMAATO_ADSPACE_ID);
			sBanner.setPublisherId(SMAATO_PUBLISHER_ID);
			sBanner.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {					
					Analytics.getInstance().sendEvent("Click_Smaato_ad");
				}
			});
			((RelativeLayout) findViewById(R.id.im_layout_screen_main_banner)).addView(sBanner,
							params);

			// The SOMABanner starts loading its first banner as soon as it is attached.
			sBanner.asyncLoadNewBanner();
		}
		if (bMap.containsKey(MADS_AD_KEY)
				&& findViewById(R.id.CORE_IM_MADS_AD_ID) == null) {
			// init mads ad
			
		       Display display = getWindowManager().getDefaultDisplay(); 
		       // The request carries the display size in pixels, along with the credentials and
		       // request options.
		       int width = display.getWidth();
		       int height = display.getHeight();
		       adRequest.setHeight(height);
		       adRequest.setWidth(width);
		       adRequest.setPublisherId(PUBLISHER_ID);
		       adRequest.setSecret(SECRET);
		       adRequest.setType("live");
		       adRequest.setUseUdid(true);
			   final ImageAd imAd;
		       ImageView iv = new ImageView(getApplicationContext());
		       iv.setId(R.id.CORE_IM_MADS_AD_ID);
		 	   ((RelativeLayout) findViewById(R.id.im_layout_screen_main_banner)).addView(iv,
		 	   		params);
		 	   long beforeRequestTimer = System.currentTimeMillis();
			   // requestAd and requestImage run on the calling thread. The elapsed request time in
			   // milliseconds is passed to requestImage.
			   AdResponse adResponse = madsAdManager.requestAd(adRequest, this.imService.getActivity());
			   long afterRequestTimer = System.currentTimeMillis();
			   imAd = adResponse.getImageAd();
			   // Without an image ad, the image view stays empty and has no click listener.
			   if (imAd != null) {
		    	  Log.i("Mads","Got response "+imAd.getUrl());
		    	  Bitmap bm = madsAdManager.requestImage(imAd.getUrl(),(int)(afterRequestTimer - beforeRequestTimer));
		    	  if(bm != null)
		    	        iv.setImageBitmap(bm);
			      iv.setOnClickListener(new View.OnClickListener()
			         {
			            @Override
			            public void onClick(View v)
	            		{
			   				Analytics.getInstance().sendEvent("Click_Mads_ad");
				        	// A click on the ad opens the ad's click URL with ACTION_VIEW.
				        	Intent myIntent = new Intent(Intent.ACTION_VIEW,Uri.parse(imAd.getClickBehaviour().getUrl()));
				        	startActivity(myIntent);
			            }
			            });
			   }
		}
	}
	
	public final void switchAd(int currentAd){
		// The work is posted to the UI thread, so switchAd can be called from any thread,
		// including the background handler's.
		final int nextAd = currentAd;
		this.runOnUiThread(new Runnable()
			{
			@Override
			public void run() {
				SOMABanner Sview;
				// Each case hides the other ad views and shows the chosen one; Smaato also loads a
				// new banner. IXNEVEX_AD has no case, so it leaves the current visibility
				// unchanged.
				switch (nextAd)
				{
					case MICROSOFT_AD:
						if(findViewById(R.id.CORE_IM_SMAATO_AD_ID)!= null)
			    			findViewById(R.id.CORE_IM_SMAATO_AD_ID).setVisibility(View.GONE);
				    	if(findViewById(R.id.CORE_IM_MADS_AD_ID)!= null)
			    			findViewById(R.id.CORE_IM_MADS_AD_ID).setVisibility(View.GONE);
						if(findViewById(R.id.CORE_IM_MICROSOFT_AD_ID) != null)
							findViewById(R.id.CORE_IM_MICROSOFT_AD_ID).setVisibility(View.VISIBLE);
				    	Analytics.getInstance().sendEvent("Switch_to_microsoft");
						break;
					case SMAATO_AD:
						if(findViewById(R.id.CORE_IM_MICROSOFT_AD_ID )!= null)
	    					findViewById(R.id.CORE_IM_MICROSOFT_AD_ID).setVisibility(View.GONE);
				    	if(findViewById(R.id.CORE_IM_MADS_AD_ID)!= null)
			    			findViewById(R.id.CORE_IM_MADS_AD_ID).setVisibility(View.GONE);
				    	Analytics.getInstance().sendEvent("Switch_to_smaato");
						
				    	Sview = (SOMABanner) findViewById(R.id.CORE_IM_SMAATO_AD_ID);
				    	if(Sview != null) {
			    			Sview.setVisibility(View.VISIBLE);
				    		Sview.asyncLoadNewBanner();
				    	}
						break;
					case MADS_AD:
						if(findViewById(R.id.CORE_IM_SMAATO_AD_ID) != null)
							findViewById(R.id.CORE_IM_SMAATO_AD_ID).setVisibility(View.GONE);
				    	if(findViewById(R.id.CORE_IM_MICROSOFT_AD_ID )!= null)
	    					findViewById(R.id.CORE_IM_MICROSOFT_AD_ID).setVisibility(View.GONE);
				    	if(findViewById(R.id.CORE_IM_MADS_AD_ID)!= null)
			    			findViewById(R.id.CORE_IM_MADS_AD_ID).setVisibility(View.VISIBLE);
				        Analytics.getInstance().sendEvent("Switch_to_mads");
						break;
					}
				}
			});
	}
	/**
	 * Default hook for tab 4 that does nothing.
	 */
	public void tab4isClicked(){
	}
	public final int getCurrentTab(){
		return tabManager.getCurrentTab();
	}
	public final void popupFredHideClicked(){
		 // Hiding only sends the user to the home screen and leaves the session connected.
		 Intent i = new Intent();
		  i.setAction("android.intent.action.MAIN");
		  i.addCategory("android.intent.category.HOME");
		  startActivity(i);
		dialogFredExit.dismiss();
		}
	public final void popupFredCloseClicked(){
		// Closing from the exit dialog disconnects for good, which ends on the splash and then
		// finishes.
		dialogFredExit.dismiss();
		disconnectService(true);
	}	
	public final void disconnectService(boolean definitely) {
		// Queued notifications are cleared. With a transport configuration whose SMS CIR is
		// disabled, stay-alerted mode is turned off and saved before the session close command.
		clearNotificationQueue();
		CoreTransportConfiguration conf = Proxy.PROXY.getCoreTransportConfiguration();
		if (conf != null && conf.getSmsCirEnabled() == 0) {
			imService.getServicedDescription().setStayAlertedMode(false);
			imService.updateServiceDescription();
		}
		imService.sendCoreServiceCloseSessionCommand();
		// A definite disconnect shows the end splash and finishes the activity 2000 ms later.
		// Otherwise the login screen is shown right away.
		if (definitely) {
			setCurrentScreen(SCREEN_SPLASH_END);
			DelayedActionManager.doActionDelay(new DelayedAction() {
				
				@Override
				public void doAction(int id, Object... parameters) {
					finishActivity(false);			
				}
			}, 2000L, (Object[]) null);
		} else {
			setCurrentScreen(CoreIMActivity.SCREEN_LOGIN);
		}
	}

	public final int getCurrentScreen() {
		return currentScreen;
	}

	private final void finishActivity(boolean clearNotification) {
		// Only a true flag clears notifications before the activity finishes.
		if (clearNotification) {
			clearNotificationQueue();
		}
		finish();
	}
	
	final void refreshAdvertising(CoreIMAdvertising advertising) {
		// Zone 0 shows the advertising dialog unless the activity is finishing on the end splash.
		// Zones 2 to 4 are queued for doActionRefreshAdvertising, and other zones are ignored.
		if (advertising != null) {
			Debug.printMarker("DISPLAY ADVERTISING FOR ZONE = " + advertising.getAdvertisingZone());
			int zone = advertising.getAdvertisingZone();
			switch (zone) {
			case 0:
				if(currentScreen != SCREEN_SPLASH_END){
					imService.showDialogServiceGeneric(DIALOG_ADVERTISING);
				}
				break;
			case 2:
			case 3:
			case 4:
				doActionInThreadActivity(handleActionActivity, R.id.CORE_IM_ACTION_REFRESH_ADVERTISING, advertising);
				break;
			}
		}
	}
	
	final void doActionRefreshAdvertising(CoreIMAdvertising advertising) {
		int zone = advertising.getAdvertisingZone();
		// On the main screen, zone 3 fills the app-name image and, in portrait, hides the banner
		// row. Zone 2 fills the advertising banner and shows it in portrait.
		if (currentScreen == SCREEN_MAIN) {
			switch (zone) {
			case 3:
				ImageView imageAdvertising =(ImageView) findViewById(R.id.im_screen_main_advertising_app_name);
				imageAdvertising.setOnClickListener(advertising.getAdvertisingListener());
				imageAdvertising.setImageBitmap(Cache.CACHE_BITMAP.obtain(advertising.getAdvertisingPath()));
				if (!isLandscape) {
					imageAdvertising.setVisibility(View.VISIBLE);
					((RelativeLayout) findViewById(R.id.im_layout_screen_main_banner)).setVisibility(View.GONE);
				}
				break;
			case 2:
				imageAdvertising = (ImageView) findViewById(R.id.im_screen_main_advertising_banner);
				imageAdvertising.setOnClickListener(advertising.getAdvertisingListener());
				imageAdvertising.setImageBitmap(Cache.CACHE_BITMAP.obtain(advertising.getAdvertisingPath()));
				if (!isLandscape) {
					imageAdvertising.setVisibility(View.VISIBLE);
				}
				break;
			}
		} else if (zone == 4 && currentScreen == SCREEN_SPLASH_START) {
			// Once set, this flag is never cleared in this class. From then on autoSignIn keeps
			// the advertising screen instead of switching to loading, and setIxnevexService stops
			// calling updateScreenService.
			displaySplashAdvertising  = true;
			setCurrentScreen(SCREEN_SPLASH_ADVERTISING_START);
			// The delayed update applies only if the advertising screen is still showing after 10
			// seconds, so an earlier skip or screen change is left alone.
			DelayedActionManager.doActionDelay(new DelayedAction() {
				
				@Override
				public void doAction(int id, Object... parameters) {
					if (currentScreen == SCREEN_SPLASH_ADVERTISING_START) {
						updateScreenService();
					}
				}
			}, DELAY_DISPLAY_SPLASH_ADVERTISING, (Object)null);
			ServiceDescription sd = imService.getServicedDescription();
			// Example: with auto sign-in off, stay-alerted on, SMS CIR enabled and the terms read,
			// the condition holds and the connection starts behind the advertising. With the terms
			// unread, nothing starts here.
			if((sd.isAutoSignIn() 
				|| ((Proxy.PROXY.getCoreTransportConfiguration().getSmsCirEnabled() != 0)
						|| C2DMReceiver.checkIfAlreadyRegistered() != null) 
					&& sd.isStayAlertedMode())
				&& sd.hasReadTOU()) {
				autoSignIn();
			}
		}
	}
	
	public final void refreshCurrentScreen() {
		// Re-inflates and re-initialises the current screen from scratch.
		setCurrentScreen(currentScreen);
	}
	
	@Override
	public final void activityIsOnBackground(boolean onBackground) {
	}
	
	public boolean clickOnMenuOtherItem(MenuItem item) {
		// Default for items this class does not handle: the inherited menu handling decides.
		return super.onOptionsItemSelected(item);
	}
	
	/*
	 * Full Screen
	 * ----------------------------------------------------------------------
	 */
	@Override
	public void orientationChanged(boolean isLandscape) {
		// Only the main screen reacts. Landscape hides the banner row and any advertising views
		// for zones 2 and 3, and a visible conversation is redrawn for the new width.
		if (currentScreen == SCREEN_MAIN) {
			findViewById(R.id.im_layout_screen_main_banner).setVisibility(
							isLandscape ? View.GONE : View.VISIBLE);
			if (imService.getAdvertising(2) != null) {
				findViewById(R.id.im_screen_main_advertising_banner).setVisibility(
								isLandscape ? View.GONE : View.VISIBLE);
			}
			if (imService.getAdvertising(3) != null) {
				((ImageView) findViewById(R.id.im_screen_main_advertising_app_name))
								.setVisibility(!isLandscape ? View.VISIBLE : View.GONE);
			}
			if (tabManager.getCurrentTab() == 3) {
				tabManager.refreshCurrentTab();
			}
		}
	}

	final boolean isLandscape() {
		return isLandscape;
	}

	@Override
	protected void onPause() {
		// Analytics activity tracking is force-ended on each pause, and onResume starts it again
		// for the current tab.
		super.onPause();
        // end org analytics
        Analytics.forceEndActivity(this);
	}

	@Override
	protected void onDestroy() {
		// Quitting the looper ends the background handler thread. The field is cleared so no
		// message is sent to a stopped looper.
		if (mHandler != null) {
			mHandler.getLooper().quit();
			mHandler = null;
		}
		super.onDestroy();
	}

	final boolean conversationIsDisplayed(int conversationID) {
		// True only when tab 3 of the main screen shows exactly this conversation.
		return currentScreen == SCREEN_MAIN
						&& tabManager.getCurrentTab() == 3
						&& conversationID == conversationIDGUI;
	}

	protected boolean contactListLongClickIsEnable() {
		// Default that keeps long clicks on the contact list enabled.
		return true;
	}

	public abstract void clickOnUserInformation();

	/**
	 * Renderer hooks through which the subclass supplies layouts, view-type counts and view
	 * updates for the context-menu and conversation lists.
	 */
	public abstract int contextMenuListRendererGetEmptyView();

	public abstract int contextMenuListRendererGetLayoutFor(CoreIMContextMenu contextMenu);

	public abstract int contextMenuListRendererGetViewTypeCount();

	public abstract void contextMenuListRendererUpdateEmptyView(View view);

	public abstract void contextMenuListRendererUpdateView(View view, CoreIMContextMenu contextMenu);

	public abstract int conversationListRendererGetEmptyView();

	public abstract int conversationListRendererGetLayoutFor(
					CoreIMConversation<CoreIMMessage> conversation);

	public abstract int conversationListRendererGetViewTypeCount();

	public abstract void conversationListRendererUpdateEmptyView(View view);

	public abstract void conversationListRendererUpdateView(View view,
					CoreIMConversation<CoreIMMessage> conversation);

	public abstract int getConversationListDividerHeight();

	public abstract int getScreenContactListLayoutUserInformation();

	public abstract void initScreenContactListLayoutUserInformation(View view);

	public abstract void updateScreenContactListUserInformation(View view);

	public abstract void updateScreenProfile(View view);
}
