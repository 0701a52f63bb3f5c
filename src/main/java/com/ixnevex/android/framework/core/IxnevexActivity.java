/*
 * Abstract base activity that binds to ServiceManager and, once the manager reports its proxy
 * initialized, resolves a typed IxnevexService and hands it to the subclass. The service is looked
 * up by a row id from the launch intent, or by service type and community. It builds and refreshes
 * the framework dialogs (gateway error, about, proxy version, marketing, advertising,
 * subscriptions, waiting, external link, roaming) from state held on serviceManager, and passes
 * unknown ids to subclass hooks. It tracks foreground state and the content view to decide when
 * queued UI actions may run, and relays orientation and background changes to registered
 * listeners. The expected order is: onCreate starts the service and calls buildGUI, onStart binds,
 * onServiceConnected waits for proxyInitiazed, and onDestroy unregisters and unbinds.
 */
package com.ixnevex.android.framework.core;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.util.Linkify;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.ixnevex.android.framework.capptain.Analytics;
import com.ixnevex.android.framework.proxy.AppParam;
import com.ixnevex.android.framework.proxy.ConnectionConfiguration;
import com.ixnevex.android.framework.proxy.Proxy;
import com.ixnevex.android.framework.proxy.ProxyDialogCreator;
import com.ixnevex.android.framework.subscription.Offer;
import com.ixnevex.android.framework.subscription.OfferExpandableRenderer;
import com.ixnevex.android.framework.subscription.OfferGroup;
import com.ixnevex.android.framework.subscription.SubscriptionManager;
import com.ixnevex.android.framework.ui.ixnevexExpandableList.IxnevexExpandableList;
import com.ixnevex.android.framework.ui.ixnevexExpandableList.IxnevexExpandableListClickListener;
import com.ixnevex.android.framework.ui.ixnevexExplorer.IxnevexExplorer;
import com.ixnevex.android.framework.ui.ixnevexList.IxnevexListModel;
import com.ixnevex.android.framework.ui.notification.ManagerNotification;
import com.ixnevex.android.framework.utilities.Debug;
import com.ixnevex.android.framework.utilities.Utilities;
import com.ixnevex.android.framework.utilities.cache.Cache;
import com.ixnevex.android.framework.utilities.gui.DialogIDProvider;
import com.ixnevex.android.framework.utilities.gui.Dimension;
import com.ixnevex.android.framework.utilities.gui.HandleAction;
import com.ixnevex.android.framework.utilities.gui.ManageHandler;
import com.ixnevex.android.framework.utilities.io.UtilIO;
import com.ixnevex.android.framework.utilities.text.IxnevexURLspan;
import com.ixnevex.android.framework.utilities.text.IxnevexURLspanClickListener;
import com.ixnevex.android.framework.utilities.thread.DelayedAction;
import com.ixnevex.android.framework.utilities.thread.DelayedActionManager;
import com.ixnevex.android.framework.utilities.thread.DelayedWaitingActionManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import ixnevex.android.microsoft.wlm.R;

/**
 * SERVICE is the concrete service type that subclasses receive through setIxnevexService. The
 * activity is its own ServiceConnection and its own proxy-ready listener, so both the binder and
 * the proxyInitiazed callback arrive on this instance.
 */
@SuppressLint("StringFormatMatches")
public abstract class IxnevexActivity<SERVICE extends IxnevexService> extends Activity implements ServiceConnection, ServiceManager.ProxyInitializedListener {

    /**
     * Request codes for startActivityForResult, switched on in onActivityResult; the three values
     * must stay distinct so each result reaches its own branch.
     */
    private static final transient int INTENT_TAKE_PHOTO = 0;
    private static final transient int INTENT_PICK_PICTURE = 1;
    /**
     * The explorer result goes to the overridable selectedFolderWhereSave, selectedFileToLoad and
     * canceledExplorer methods rather than to a listener field.
     */
    private static final transient int INTENT_IXNEVEX_EXPLORER = 2;
    /** Numéro identifiant la notification dans la barre système.	 */
    public static final transient int NOTIFICATION_STATUS_BAR_ID = 0xCAFE;
    /** Identifiant de dialogue permettant d'afficher le message d'une erreur de gateway.	 */
    public static final transient int DIALOG_GATEWAY_ERROR = DialogIDProvider.nextFrameworkDialogID();
    /** Identifiant de dialogue permettant d'afficher le dialogue d'information à propos.	 */
    public static final transient int DIALOG_ABOUT = DialogIDProvider.nextFrameworkDialogID();
    /** Identifiant de dialogue permettant d'afficher le dialogue de problème de version du proxy.	 */
    public static final transient int DIALOG_CHECK_VERSION_OK = DialogIDProvider.nextFrameworkDialogID();
    /** Identifiant de dialogue permettant d'afficher le dialogue de problème de version du proxy.	 */
    public static final transient int DIALOG_CHECK_VERSION_YES_NO = DialogIDProvider.nextFrameworkDialogID();
    /** Identifiant de dialogue permettant d'afficher le dialogue de marketing pop up.	 */
    public static final transient int DIALOG_MARKETING_POPUP = DialogIDProvider.nextFrameworkDialogID();
    /** Identifiant de dialogue permettant d'afficher le dialogue de publicité.	 */
    public static final transient int DIALOG_ADVERTISING = DialogIDProvider.nextFrameworkDialogID();
    /** Identifiant de dialogue permettant d'afficher le dialogue de la liste des subscriptions.	 */
    public static final transient int DIALOG_SUBSCRIPTION_LIST = DialogIDProvider.nextFrameworkDialogID();
    /** Identifiant de dialogue permettant d'afficher le dialogue des informations d'une subscription.	 */
    public static final transient int DIALOG_SUBSCRIPTION_INFORMATIONS = DialogIDProvider.nextFrameworkDialogID();
    /** Identifiant de dialogue permettant d'afficher le dialogue de confirmation des informations d'une subscription.	 */
    public static final transient int DIALOG_CONFIRM_SUBSCRIPTION = DialogIDProvider.nextFrameworkDialogID();
    /** Identifiant de dialogue permettant d'afficher le dialogue de confirmation de la résiliation d'une subscription.	 */
    public static final transient int DIALOG_CONFIRM_UNSUBSCRIPTION = DialogIDProvider.nextFrameworkDialogID();
    /** Identifiant de dialogue permettant d'afficher le dialogue d'information du lancement d'une url.	 */
    public static final transient int DIALOG_WARNING_URL = DialogIDProvider.nextFrameworkDialogID();
    /** Identifiant de dialogue permettant d'afficher le dialogue d'attente.	 */
    public static final transient int DIALOG_WAITING = DialogIDProvider.nextFrameworkDialogID();
    /** Identifiant de dialogue permettant d'afficher la boite indiquant les conditions en cour d'itinérence.	 */
    public static final transient int DIALOG_WARNING_ROAMING = DialogIDProvider.nextFrameworkDialogID();
    /** Durée en milliseconde avant l'annulation automatique du dialogue d'attente.	 */
    public static final transient long DEFAULT_TIMEOUT_WAITING_DIALOG = TimeUnit.SECONDS.toMillis(30);
    /** Gère l'annulation du dialogue d'attente.	 */
    static final DelayedWaitingActionManager DELAYED_ACTION_WAITING_DIALOG = new DelayedWaitingActionManager(new DelayedActionWaitingDialog(), IxnevexActivity.DEFAULT_TIMEOUT_WAITING_DIALOG, 0);
    /** Identifiant utilisé pour la temporisation de fin de veille de l'ecran.	 */
    public static final transient int SCREEN_INACTIVITY_ID = 0xDEDE;
    /** Temps en milliseconde avant la fin de veille de l'ecran !	 */
    private static final transient long SCREEN_INACTIVITY_TIME_OUT = TimeUnit.SECONDS.toMillis(60);
    /**
     * Retry target for doActionInThreadActivityWhenActive. Its parameters are positional (the
     * HandleAction, the Integer action id, then the payload), in the order they are passed to
     * doActionLater; the id argument is not used.
     */
    private final DelayedAction delayedDoAction = new DelayedAction() {
        @Override
        public void doAction(final int id, final Object... parameters) {
            // The casts depend on that positional order; passing the values in another order would
            // fail with a ClassCastException here.
            doActionInThreadActivityWhenActive((HandleAction) parameters[0], (Integer) parameters[1], parameters[2]);
        }
    };
    /** Listener associé au bouton du dialog d'erreur gateWay.	 */
    private final DialogInterface.OnClickListener errorGatewayButtonListener = new DialogInterface.OnClickListener() {

        // The button behaviour comes from serviceManager.actionGateWayError.
        // NOTIFICATION_STATUS_BAR_ID replays the stored delayed error action with its parameters.
        // Integer.MAX_VALUE - 1, which proxyInitiazed passes when no service could be found,
        // finishes the activity. Any other value only closes the dialog.
        @Override
        public final void onClick(final DialogInterface dialog, final int action) {
            switch (serviceManager.actionGateWayError) {
                case NOTIFICATION_STATUS_BAR_ID: {
                    if (serviceManager.delayedActionError != null) {
                        DelayedActionManager.doAction(serviceManager.delayedActionError, serviceManager.delayedActionError, serviceManager.paramtersError);
                    }
                    break;
                }
                case Integer.MAX_VALUE - 1: {
                    try {
                        // A failure to finish is only logged, so the reset of actionGateWayError
                        // below still runs.
                        finish();
                    } catch (final Throwable e) {
                        Debug.printException(e);
                    }
                    break;
                }
            }
            // Resetting to -1 makes a later gateway dialog do nothing on click unless a new action
            // code is stored before it is shown.
            serviceManager.actionGateWayError = -1;
        }
    };
    /** Listener associé au bouton du dialog d'information du lancement d'une url.	 */
    private final DialogInterface.OnClickListener dialogWarningURLlistener = new DialogInterface.OnClickListener() {

        @Override
        public final void onClick(final DialogInterface dialog, final int action) {
            // The "do not warn again" choice is saved only when the user confirms.
            // mShowWarningWebLink is the negation of the checkbox, so ticking the box and pressing
            // yes stores false under setting_global_open_link.
            if (DialogInterface.BUTTON_POSITIVE == action) {
                serviceManager.updateGlobalPreferences("setting_global_open_link", mShowWarningWebLink);
            }
            // A link clicked in text (lastIxnevexURLspan) takes precedence over a link set through
            // setOpenLink and over the advertising action.
            if (null != lastIxnevexURLspan) {
                if (DialogInterface.BUTTON_POSITIVE == action) {
                    // The span opens its own address only on a positive answer; on the negative
                    // answer it is simply forgotten.
                    lastIxnevexURLspan.goAddress();
                }
                // Both pending sources are cleared so the next warning starts with neither a span
                // nor a link. removeDialog forces the next show to rebuild the checkbox from the
                // current preference.
                mOpenLink = null;
                lastIxnevexURLspan = null;
                removeDialog(DIALOG_WARNING_URL);
            } else {
                if (DialogInterface.BUTTON_POSITIVE == action) {
                    if (!TextUtils.isEmpty(mOpenLink)) {
                        // The link is copied and the field cleared before navigate, so the same
                        // address cannot be reused by a later confirmation.
                        final String openLink = mOpenLink;
                        mOpenLink = null;
                        serviceManager.navigate(openLink);
                    } else if (null != serviceManager.advertisingInfo) {
                        // 2 : navigation, 3 : appel
                        switch (serviceManager.advertisingInfo.getPositiveAction()) {
                            case 2:
                                serviceManager.navigate(serviceManager.advertisingInfo.getActionParameter());
                                break;
                            case 3:
                                serviceManager.call(serviceManager.advertisingInfo.getActionParameter());
                                break;
                        }
                    }
                }
                mOpenLink = null;
                // The dialog is removed on every answer, positive or negative, so its text and
                // checkbox are rebuilt at the next showDialog. onPrepareDialog has nothing to
                // refresh for this id.
                removeDialog(DIALOG_WARNING_URL);
            }
        }
    };
    private final IxnevexURLspanClickListener ixnevexURLspanClickListener = new IxnevexURLspanClickListener() {
        @Override
        public final boolean canGoAddressNow(final IxnevexURLspan ixnevexURLspan) {
            boolean b = false;
            // No warning is shown when the global open-link preference is off, or when the
            // feature_open_link property is false (its default here).
            if (!serviceManager.getGlobalOpenLink() || !ConnectionConfiguration.getProperty("feature_open_link", false)) {
                b = true;
            } else {
                final String url = ixnevexURLspan.getURL();
                // File, SMS, mail and phone schemes, and any URL that Utilities.isFreeURL accepts,
                // skip the warning. For example, "tel:123" opens directly, while a web address
                // rejected by isFreeURL raises DIALOG_WARNING_URL when both switches above are on.
                if (url.startsWith("file:") || url.startsWith("smsto:") || url.startsWith("mailto:") || url.startsWith("tel:") || Utilities.isFreeURL(url)) {
                    b = true;
                } else {
                    lastIxnevexURLspan = ixnevexURLspan;
                    showDialog(DIALOG_WARNING_URL);
                }
            }
            return b;
        }
    };
    /**
     * This field is null until onServiceConnected runs, and null again after disconnection or
     * onDestroy. Dialog creation and the dialog listeners read it directly, so framework dialogs
     * may only be shown once the activity is bound.
     */
    transient ServiceManager serviceManager = null;
    /**
     * Handler used by doActionInThreadActivity to run HandleAction callbacks on the UI thread,
     * immediately or after a delay.
     */
    protected final transient ManageHandler manageHandler = new ManageHandler();
    /** Indique si l'activité est l'activité au premier plan.	 */
    private transient boolean foreground = false;
    /** Le Service associé à l'activité.	 */
    private transient SERVICE service = null;
    /** Liste des listeners de changement d'orientation de l'activité, utiliser par les vues.	 */
    private final transient List<IxnevexActivityConfigurationListener> orientationListener = new ArrayList<IxnevexActivityConfigurationListener>();
    /** Vue principal de l'activité.	 */
    transient View contentView = null;
    /**
     * Created with this activity and exposed through getPopupWindowManager, so popups share the
     * activity's window.
     */
    final transient PopupWindowManager popupWindowManager = new PopupWindowManager(this);
    /** IxnevexNotificationManager.	 */
    private transient IxnevexNotificationManager notificationManager = null;
    /** Notification Manageur definissant le lieu d'affichage des notification.	 */
    private transient ManagerNotification<?> managerNotification = null;
    /** Dossier dans lequel sera enregistrer la photo prise.	 */
    private transient String photoFolder = null;
    /** Nom du fichier de la photo prise.	 */
    private transient String photoFileName = null;
    /** Indentifiant de l'intent.	 */
    private transient int intentID = 0;
    /** Listener écoutant la prise de photo.	 */
    private transient TakePhotoListener photoListener = null;
    /** Listener écoutant la selection d'image.	 */
    private transient PickPictureListener pickListener = null;
    /** Indique si l'écran est en mode paysage. */
    protected transient boolean isLandscape = false;
    /**
     * A clicked link span that is waiting for the user's answer in DIALOG_WARNING_URL. It takes
     * precedence over mOpenLink in dialogWarningURLlistener.
     */
    transient IxnevexURLspan lastIxnevexURLspan = null;
    /**
     * A link set through setOpenLink. It is used on a positive answer only when no span is
     * pending, and it is cleared on every answer or cancel.
     */
    transient String mOpenLink = null;
    /**
     * The offer last tapped in the subscription list. onPrepareDialog fills the information and
     * confirmation dialogs from it, and their buttons act on its offer id.
     */
    private transient Offer currentOffer = null;
    /**
     * Prevents a second bindService on later onStart calls and guards unbindService in onDestroy,
     * which would throw for a connection that is not bound.
     */
    private transient boolean mIsBound = false;
    /**
     * Mirrors the warning checkbox (true when unticked). It is persisted only when the user
     * confirms the warning dialog.
     */
    private transient boolean mShowWarningWebLink = true;
    /**
     * The value -1 means the launch intent carried no row id; proxyInitiazed then finds or creates
     * the service by type and community.
     */
    private transient int mRowId = -1;

    /**
     * An empty or null argument becomes null, so a positive answer in the URL warning then falls
     * back to the advertising action, if any.
     */
    public final void setOpenLink(CharSequence openLink) {
        mOpenLink = TextUtils.isEmpty(openLink) ? null : openLink.toString();
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before any content is set, so it precedes
        // performIxnevexCreate, which calls buildGUI.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Subclasses may override performIxnevexCreate; the title feature is already requested at
        // this point, so an override can set its content safely.
        performIxnevexCreate();
    }

    /**
     * Reports one referral page view and stops the tracker at once, then detects orientation,
     * reads the row id, starts ServiceManager and finally builds the GUI. buildGUI comes last so
     * contentView exists before onStart binds, because onServiceConnected reads its size.
     */
    protected void performIxnevexCreate() {
        GoogleAnalyticsTracker tracker = GoogleAnalyticsTracker.getInstance();
        tracker.start("UA-00000000-0", this);
        tracker.trackPageView("Referral");
        tracker.dispatch();
        tracker.stop();
        Analytics.forceStartActivity(this);
        Display dpl = getWindowManager().getDefaultDisplay();
        // Landscape means a strictly wider display; for example, 800×480 gives true and 480×800
        // gives false. A square display counts as portrait.
        isLandscape = ( dpl.getWidth() > dpl.getHeight() ) ? true : false;
        try {
            // Reading the row id and starting the service share one try block, so a failure is
            // only logged and buildGUI still runs.
            mRowId = getIntent().getIntExtra("com.ixnevex.android.framework.core.rowId", -1);
            // Starting the service, in addition to binding to it in onStart, keeps ServiceManager
            // running after this activity unbinds.
            startService(new Intent(this, ServiceManager.class));
        } catch (Exception e) {
            Debug.printException(e);
        }
        buildGUI();
    }

    @Override
    protected final void onStart() {
        // The activity is marked foreground before binding, so the foreground flag that
        // proxyInitiazed passes to the service is already true when the callback arrives.
        super.onStart();
        foreground = true;
        // The notification manager is created once per activity instance and reused across later
        // onStart calls.
        if (notificationManager == null) {
            notificationManager = new IxnevexNotificationManager(this);
        }
        // The binding lasts until onDestroy, so each later onStart skips this block.
        if (!mIsBound) {
            bindService(new Intent(this, ServiceManager.class), this, Context.BIND_AUTO_CREATE);
            mIsBound = true;
        }
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onCreateDialog(int)
     */
    @Override
    protected final Dialog onCreateDialog(final int id) {
        // Builds a framework dialog from the state held on serviceManager, or asks
        // onCreateDialogInternal for any other id. Activity caches each created dialog by id, so
        // content that changes between showings is refreshed in onPrepareDialog. Dialogs that use
        // removeDialog are rebuilt from scratch on their next showing.
        Dialog dialog = null;
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        if (id == DIALOG_GATEWAY_ERROR) {
            // Not cancelable, so the button is the only way out; that guarantees
            // errorGatewayButtonListener runs and resets actionGateWayError.
            builder.setCancelable(false);
            builder.setMessage(serviceManager.messageGateWayError);
            builder.setPositiveButton(serviceManager.textButtonGateWayError, errorGatewayButtonListener);
            // The title and alert icon are added only when isDashExist is true; otherwise the
            // dialog shows a bare message.
            if (serviceManager.isDashExist()) {
                builder.setTitle(R.string.app_name);
                builder.setIcon(android.R.drawable.ic_dialog_alert);
            }
            dialog = builder.create();
        } else if (id == DIALOG_ABOUT) {
            final ScrollView layout = (ScrollView) LayoutInflater.from(this).inflate(R.layout.ixnevex_dialog_about, null);
            final TextView text = (TextView) layout.findViewById(R.id.aboutLabel);
            // The argument order (current time, application name, Version property) must match the
            // placeholders of ixnevexAboutPattern.
            text.setText(
                    String.format(getString(R.string.ixnevexAboutPattern),
                            System.currentTimeMillis(),
                            getString(R.string.app_name),
                            ConnectionConfiguration.getProperty("Version")));
            builder.setView(layout);
            builder.setIcon(android.R.drawable.ic_dialog_info);
            builder.setTitle(R.string.ixnevexDialogAboutTitle);
            dialog = builder.create();
        } else if (id == DIALOG_CHECK_VERSION_OK) {
            builder.setIcon(android.R.drawable.ic_dialog_info);
            builder.setTitle(R.string.ixnevexTransportCheckVersionTitle);
            // PROXY_DIALOG supplies the message and also handles the neutral button, so its own
            // state decides what the click does.
            builder.setMessage(ProxyDialogCreator.PROXY_DIALOG.getMessage());
            builder.setNeutralButton(R.string.ixnevexTransportCheckVersionOk, ProxyDialogCreator.PROXY_DIALOG);
            dialog = builder.create();
        } else if (id == DIALOG_CHECK_VERSION_YES_NO) {
            builder.setIcon(android.R.drawable.ic_dialog_info);
            builder.setTitle(R.string.ixnevexTransportCheckVersionTitle);
            builder.setMessage(ProxyDialogCreator.PROXY_DIALOG.getMessage());
            builder.setPositiveButton(R.string.ixnevexTransportCheckVersionYes, ProxyDialogCreator.PROXY_DIALOG);
            builder.setNegativeButton(R.string.ixnevexTransportCheckVersionNo, ProxyDialogCreator.PROXY_DIALOG);
            dialog = builder.create();
        } else if (id == DIALOG_MARKETING_POPUP) {
            // Passing 0 as the icon shows no icon. The title is set only when a marketing title
            // exists.
            builder.setIcon(0);
            if (!TextUtils.isEmpty(serviceManager.marketingPopupTitle)) {
                builder.setTitle(serviceManager.marketingPopupTitle);
            }
            final TextView text = new TextView(this);
            text.setPadding(6, 6, 6, 6);
            text.setText(serviceManager.marketingPopupText);
            text.setTextColor(getResources().getColor(android.R.color.black));
            text.setBackgroundColor(getResources().getColor(android.R.color.white));
            // Links in the marketing text go through ixnevexURLspanClickListener, so the
            // external-link warning applies to them.
            setUpdateLinks(text, Linkify.WEB_URLS);
            builder.setView(text);
            // onPrepareDialog has no marketing branch, so removing the dialog on cancel makes the
            // next show rebuild it with the current text.
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(final DialogInterface dialog) {
                    removeDialog(DIALOG_MARKETING_POPUP);
                }
            });
            dialog = builder.create();
        } else if (id == DIALOG_ADVERTISING) {
            builder.setIcon(0);

            // Every part of the advertising dialog is optional: a null title, image path or button
            // text leaves that part out. serviceManager.advertisingInfo itself must not be null
            // when this id is shown.
            String temp = serviceManager.advertisingInfo.getTitle();
            if (null != temp) {
                builder.setTitle(temp);
            }
            temp = serviceManager.advertisingInfo.getImagePath();
            if (null != temp) {
                final ImageView imageView = (ImageView) getLayoutInflater().inflate(R.layout.ixnevex_dialog_advertising_popup, null);
                // The image comes from the bitmap cache using the path as the key. Tapping the
                // image goes to the same serviceManager listener that onPrepareDialog sets again.
                imageView.setImageBitmap(Cache.CACHE_BITMAP.obtain(temp));
                imageView.setOnClickListener(serviceManager.advertisingImageListener);
                builder.setView(imageView);
            }
            if (null != serviceManager.advertisingInfo.getPositiveText()) {
                builder.setPositiveButton(serviceManager.advertisingInfo.getPositiveText(), serviceManager.advertisingButtonListener);
            }
            if (null != serviceManager.advertisingInfo.getNegativeText()) {
                builder.setNegativeButton(serviceManager.advertisingInfo.getNegativeText(), serviceManager.advertisingButtonListener);
            }
            dialog = builder.create();
        } else if (id == DIALOG_SUBSCRIPTION_LIST) {
            // Not cancelable; the neutral button is the only way to close the dialog. The groups
            // and model are filled in onPrepareDialog, not here.
            builder.setCancelable(false);
            builder.setIcon(android.R.drawable.ic_dialog_info);
            builder.setTitle(R.string.ixnevexDialogSubscriptionTitle);
            final IxnevexExpandableList<OfferGroup, Offer> offerListView = (IxnevexExpandableList<OfferGroup, Offer>) getLayoutInflater().inflate(R.layout.ixnevex_dialog_subscription_list, null);
            offerListView.setRenderer(new OfferExpandableRenderer());
            offerListView.setIxnevexExpandableListClickListener(new IxnevexExpandableListClickListener<OfferGroup, Offer>() {

                @Override
                public final void actionOnGroupClick(IxnevexExpandableList<OfferGroup, Offer> parent, OfferGroup group) {
                }

                @Override
                public final void actionOnElementClick(IxnevexExpandableList<OfferGroup, Offer> parent, OfferGroup group, Offer element) {
                    // State 1, which the subscribe button sets after sending a request, always
                    // opens the information dialog. State 2 opens the unsubscribe confirmation if
                    // the offer allows it. Any other state opens the subscribe confirmation if the
                    // offer allows it. Every disallowed case falls back to the information dialog.
                    currentOffer = element;
                    switch (element.getSubscriptionState()) {
                        case 1: {
                            showDialog(DIALOG_SUBSCRIPTION_INFORMATIONS);
                            break;
                        }
                        case 2: {
                            showDialog(element.isCanUnsubscribe() ? DIALOG_CONFIRM_UNSUBSCRIPTION : DIALOG_SUBSCRIPTION_INFORMATIONS);
                            break;
                        }
                        default: {
                            showDialog(element.isCanSubscribe() ? DIALOG_CONFIRM_SUBSCRIPTION : DIALOG_SUBSCRIPTION_INFORMATIONS);
                        }
                    }
                }
            });
            builder.setView(offerListView);
            // Removing rather than dismissing means the next showing inflates a new list, so
            // onPrepareDialog adds its groups to a freshly inflated view.
            builder.setNeutralButton(serviceManager.getString(R.string.ixnevexDialogSubscriptionClose), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(final DialogInterface arg0, final int arg1) {
                    removeDialog(DIALOG_SUBSCRIPTION_LIST);
                }
            });
            dialog = builder.create();
        } else if (id == DIALOG_SUBSCRIPTION_INFORMATIONS) {
            builder.setIcon(android.R.drawable.ic_dialog_info);
            builder.setTitle(serviceManager.getString(R.string.ixnevexDialogSubscriptionInformation));
            builder.setView(getLayoutInflater().inflate(R.layout.ixnevex_dialog_subscription_informations, null));
            // A null listener just closes the dialog and returns to whatever is behind it.
            builder.setNeutralButton(serviceManager.getString(R.string.ixnevexDialogSubscriptionBack), null);
            dialog = builder.create();
        } else if (id == DIALOG_CONFIRM_SUBSCRIPTION) {
            builder.setIcon(android.R.drawable.ic_dialog_info);
            builder.setTitle(R.string.ixnevexDialogSubscriptionTitle);
            builder.setView(getLayoutInflater().inflate(R.layout.ixnevex_dialog_confirm_subscription, null));
            // The local state is set to 1 and the list model refreshed before the subscribe
            // request is sent, so the list reflects the request at once. The toast announces that
            // the request was sent, not that it succeeded.
            builder.setPositiveButton(serviceManager.getString(R.string.ixnevexDialogSubscriptionAgree), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(final DialogInterface dialog, final int arg1) {
                    serviceManager.showToast(serviceManager.getString(R.string.ixnevexToasterSubscriptionRequestSent), Toast.LENGTH_SHORT);
                    currentOffer.setSubscriptionState(1);
                    SubscriptionManager.SUBSCRIPTION_MANAGER.getOfferList().updateAll();
                    SubscriptionManager.subscribeOffer(currentOffer.getOfferID());
                    dialog.dismiss();
                }

            });
            builder.setNegativeButton(serviceManager.getString(R.string.ixnevexExplorerCancel), null);
            dialog = builder.create();
        } else if (id == DIALOG_CONFIRM_UNSUBSCRIPTION) {
            builder.setIcon(android.R.drawable.ic_dialog_info);
            builder.setTitle(R.string.ixnevexDialogSubscriptionUnsubscribe);
            builder.setView(getLayoutInflater().inflate(R.layout.ixnevex_dialog_confirm_unsubscription, null));
            builder.setPositiveButton(serviceManager.getString(R.string.ixnevexDialogSubscriptionUnsubscribe), new DialogInterface.OnClickListener() {

                @Override
                public final void onClick(final DialogInterface dialog, final int arg1) {
                    // The comment is read from the dialog's own EditText at click time. An empty
                    // field is replaced by a single space, so unSubscribeOffer never receives an
                    // empty string; for example, a blank field sends " ".
                    String userComment = ((EditText) ((AlertDialog) dialog).findViewById(R.id.ixnevex_dialog_confirm_unsubscription_user_comment)).getText().toString();
                    final int offerID = currentOffer.getOfferID();
                    if (userComment.length() <= 0) {
                        userComment = " ";
                    }
                    SubscriptionManager.unSubscribeOffer(offerID, userComment);
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton(getResources().getText(R.string.ixnevexDialogSubscriptionBack), null);
            dialog = builder.create();
        } else if (id == DIALOG_WAITING) {
            // A non-cancelable spinner. Creating it calls waitMore on
            // DELAYED_ACTION_WAITING_DIALOG, the shared manager built with the
            // DEFAULT_TIMEOUT_WAITING_DIALOG delay of 30 seconds.
            dialog = new ProgressDialog(this);
            ((ProgressDialog) dialog).setIndeterminate(true);
            ((ProgressDialog) dialog).setProgressStyle(ProgressDialog.STYLE_SPINNER);
            ((ProgressDialog) dialog).setMessage(serviceManager.getString(R.string.ixnevexDialogWaitingText));
            ((ProgressDialog) dialog).setCancelable(false);
            DELAYED_ACTION_WAITING_DIALOG.waitMore();
        } else if (id == DIALOG_WARNING_URL) {
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            builder.setTitle(R.string.app_name);
            final ViewGroup group = (ViewGroup) getLayoutInflater().inflate(R.layout.ixnevex_dialog_warning_web_link, null);
            final TextView text = (TextView) group.findViewById(R.id.warning_text);
            // The message is formatted with the application name.
            text.setText(String.format(serviceManager.getString(R.string.ixnevexDialogWarningURLExternalMessage), serviceManager.getString(R.string.app_name)));
            final CheckBox checkBox = (CheckBox) group.findViewById(R.id.warning_checkbox);
            // The checkbox is hidden only when the M_CLICKABLECONTENT_CHECKBOX application
            // parameter is false. It starts ticked when the global open-link warning is off.
            checkBox.setVisibility(AppParam.APP_PARAM.get("M_CLICKABLECONTENT_CHECKBOX", true) ? View.VISIBLE : View.GONE);
            checkBox.setChecked(!serviceManager.getGlobalOpenLink());
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public final void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                    mShowWarningWebLink = !isChecked;
                }
            });
            builder.setView(group);
            builder.setPositiveButton(R.string.ixnevexDialogWarningURLExternalYes, dialogWarningURLlistener);
            builder.setNegativeButton(R.string.ixnevexDialogWarningURLExternalNo, dialogWarningURLlistener);
            // Cancelling clears the pending link and removes the dialog, the same as a negative
            // answer, but without calling dialogWarningURLlistener.
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(final DialogInterface arg0) {
                    mOpenLink = null;
                    removeDialog(DIALOG_WARNING_URL);
                }
            });
            dialog = builder.create();
        } else if (DIALOG_WARNING_ROAMING == id) {
            // warnRoaming is cleared as soon as this dialog is built, so the next failed
            // proxyInitiazed shows the gateway error instead of this warning again.
            serviceManager.warnRoaming = false;
            builder.setCancelable(false);
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            builder.setTitle(android.R.string.dialog_alert_title);
            builder.setMessage(R.string.ixnevexDialogWarningRoamingText);
            builder.setPositiveButton(R.string.ixnevexTransportMessageOk, new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(final DialogInterface dialog, final int which) {
                    try {
                        // OK runs the manager's proxy initialization action again; Exit finishes
                        // the activity. Failures in either button are only logged.
                        DelayedActionManager.doAction(serviceManager.initializeProxy);
                    } catch (Throwable t) {
                        Debug.printException(t);
                    }
                }
            });
            builder.setNegativeButton(R.string.ixnevexTransportMessageExit, new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(final DialogInterface dialog, final int which) {
                    try {
                        finish();
                    } catch (Throwable t) {
                        Debug.printException(t);
                    }
                }
            });
            dialog = builder.create();
        }
        // sub class
        if (null == dialog) {
            // The subclass builds any id not matched above, and returns null for ids it does not
            // know.
            dialog = onCreateDialogInternal(id);
        }
        // register onDismiss
        if (null != dialog) {
            // Every dialog, whether from the framework or the subclass, reports its dismissal to
            // serviceManager, which acts as the OnDismissListener.
            dialog.setOnDismissListener(serviceManager);
        }
        return dialog;
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onPrepareDialog(int, android.app.Dialog)
     */
    @Override
    protected final void onPrepareDialog(final int id, final Dialog dialog) {
        // Refreshes cached dialogs before each showing. The gateway message and button text are
        // reset because showGatewayError may have changed them since the dialog was first built.
        if (id == DIALOG_GATEWAY_ERROR) {
            final AlertDialog alertDialog = (AlertDialog) dialog;
            alertDialog.setMessage(serviceManager.messageGateWayError);
            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, serviceManager.textButtonGateWayError, errorGatewayButtonListener);
        } else if (id == DIALOG_CHECK_VERSION_OK || id == DIALOG_CHECK_VERSION_YES_NO) {
            ((AlertDialog) dialog).setMessage(ProxyDialogCreator.PROXY_DIALOG.getMessage());
        } else if (id == DIALOG_ADVERTISING) {
            // The advertising dialog is refreshed from the current advertisingInfo. Parts whose
            // new value is null keep whatever they showed before.
            final AlertDialog alertDialog = (AlertDialog) dialog;
            String temp = serviceManager.advertisingInfo.getTitle();
            if (null != temp) {
                alertDialog.setTitle(temp);
            }
            temp = serviceManager.advertisingInfo.getImagePath();
            if (null != temp) {
                final ImageView imageView = (ImageView) alertDialog.findViewById(R.id.ixnevexDialogAdvertisingPopupImage);
                imageView.setImageBitmap(Cache.CACHE_BITMAP.obtain(temp));
                imageView.setOnClickListener(serviceManager.advertisingImageListener);
                alertDialog.setView(imageView);
            }

            if (null != serviceManager.advertisingInfo.getPositiveText()) {
                alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, serviceManager.advertisingInfo.getPositiveText(), serviceManager.advertisingButtonListener);
            }
            if (null != serviceManager.advertisingInfo.getNegativeText()) {
                alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, serviceManager.advertisingInfo.getNegativeText(), serviceManager.advertisingButtonListener);
            }
        } else if (id == DIALOG_SUBSCRIPTION_LIST) {
            // Builds the group list from the offers, removing duplicates by group id and keeping
            // the order in which each group first appears. The group name comes from the first
            // offer of that group. For example, offers with group ids 5, 5, 7, 5 produce the
            // groups [5, 7].
            dialog.setTitle(SubscriptionManager.SUBSCRIPTION_MANAGER.getTitle());
            final IxnevexExpandableList<OfferGroup, Offer> offerListView = (IxnevexExpandableList<OfferGroup, Offer>) dialog.findViewById(R.id.ixnevex_dialog_subscription_list);
            final IxnevexListModel<Offer> offerList = SubscriptionManager.SUBSCRIPTION_MANAGER.getOfferList();
            offerListView.setModel(offerList);
            final List<OfferGroup> groupList = new ArrayList<OfferGroup>();
            final int numberOfOffer = offerList.getSize();
            for (int i = 0; i < numberOfOffer; i++) {
                final Offer currentOffer = offerList.getElement(i);
                final int groupID = currentOffer.getGroupID();
                boolean groupExists = false;
                for (int j = 0, numberOfGroup = groupList.size(); j < numberOfGroup; j++) {
                    if (groupList.get(j).getID() == groupID) {
                        groupExists = true;
                        break;
                    }
                }
                if (!groupExists) {
                    groupList.add(new OfferGroup(groupID, currentOffer.getGroupName()));
                }
            }
            for (int i = 0, numberOfGroup = groupList.size(); i < numberOfGroup; i++) {
                offerListView.addGroup(groupList.get(i));
            }
        } else if (id == DIALOG_SUBSCRIPTION_INFORMATIONS) {
            ((TextView) dialog.findViewById(R.id.ixnevex_dialog_subscription_informations_title)).setText(currentOffer.getOfferTitle());
            ((TextView) dialog.findViewById(R.id.ixnevex_dialog_subscription_informations_description)).setText(currentOffer.getOfferDescription());
            // An expiry date of 0 means the offer has none, so the line is hidden; otherwise the
            // date is shown in numeric format.
            if (0 != currentOffer.getExpireDate()) {
                ((TextView) dialog.findViewById(R.id.ixnevex_dialog_subscription_informations_expiration_date)).setVisibility(View.VISIBLE);
                ((TextView) dialog.findViewById(R.id.ixnevex_dialog_subscription_informations_expiration_date)).setText(
                        String.format(
                                getResources().getString(R.string.ixnevexDialogSubscriptionExpirationDate),
                                DateUtils.formatDateTime(serviceManager, currentOffer.getExpireDate(), DateUtils.FORMAT_NUMERIC_DATE | DateUtils.FORMAT_UTC)));
            } else {
                ((TextView) dialog.findViewById(R.id.ixnevex_dialog_subscription_informations_expiration_date)).setVisibility(View.GONE);
            }
        } else if (id == DIALOG_CONFIRM_SUBSCRIPTION) {
            ((TextView) dialog.findViewById(R.id.ixnevex_dialog_confirm_subscription_title)).setText(currentOffer.getOfferTitle());
            ((TextView) dialog.findViewById(R.id.ixnevex_dialog_confirm_subscription_description)).setText(currentOffer.getOfferDescription());
            ((TextView) dialog.findViewById(R.id.ixnevex_dialog_confirm_subscription_TOU)).setText(currentOffer.getTOU());
            // The terms-of-use view is hidden when the offer has no terms text.
            dialog.findViewById(R.id.ixnevex_dialog_confirm_subscription_TOU).setVisibility((TextUtils.isEmpty(currentOffer.getTOU()) ? View.GONE : View.VISIBLE));
        } else if (id == DIALOG_CONFIRM_UNSUBSCRIPTION) {
            ((TextView) dialog.findViewById(R.id.ixnevex_dialog_confirm_unsubscription_group)).setText(currentOffer.getGroupName());
            ((TextView) dialog.findViewById(R.id.ixnevex_dialog_confirm_unsubscription_title)).setText(currentOffer.getOfferTitle());
            ((TextView) dialog.findViewById(R.id.ixnevex_dialog_confirm_unsubscription_description)).setText(currentOffer.getOfferDescription());
            if (0 != currentOffer.getExpireDate()) {
                ((TextView) dialog.findViewById(R.id.ixnevex_dialog_confirm_unsubscription_expiration_date)).setVisibility(View.VISIBLE);
                ((TextView) dialog.findViewById(R.id.ixnevex_dialog_confirm_unsubscription_expiration_date)).setText(
                        String.format(
                                getResources().getString(R.string.ixnevexDialogSubscriptionExpirationDate),
                                DateUtils.formatDateTime(serviceManager, currentOffer.getExpireDate(), DateUtils.FORMAT_NUMERIC_DATE)));
            } else {
                ((TextView) dialog.findViewById(R.id.ixnevex_dialog_confirm_unsubscription_expiration_date)).setVisibility(View.GONE);
            }
        } else if (id == DIALOG_WARNING_URL) {
            // rien à préparer
        } else {
            // Reached for subclass ids and also for framework ids with no branch above: about,
            // marketing, waiting and roaming.
            onPrepareDialogInternal(id, dialog);
        }
    }

    /**
     * Affiche le dialogue d'erreur du gateway.
     */
    public void showGatewayError(final CharSequence message, final CharSequence textButton, final int actionClick) {
        // Forwards to serviceManager, so it requires a bound manager.
        serviceManager.showGatewayError(message, textButton, actionClick);
    }

    /* (non-Javadoc)
     * @see android.content.ServiceConnection#onServiceConnected(android.content.ComponentName, android.os.IBinder)
     */
    @Override
    public void onServiceConnected(final ComponentName className, final IBinder service) {
        // notifie le service de la taille de la vue principale
        serviceManager = ((ServiceManager.ServiceManagerBinder) service).getService();
        // Registering here means proxyInitiazed can only fire after the manager is known to this
        // activity.
        serviceManager.registerProxyInitializedListener(this);
        // buildGUI must already have set a content view, because its size is read here; onCreate
        // calls buildGUI before onStart binds.
        serviceManager.setScreenSize(new Dimension(contentView.getWidth(), contentView.getHeight()));
    }

    /* (non-Javadoc)
     * @see android.content.ServiceConnection#onServiceDisconnected(android.content.ComponentName)
     */
    @Override
    public final void onServiceDisconnected(final ComponentName className) {
        // Dropping the reference makes isActivityInActiveState false, so queued actions wait
        // again.
        serviceManager = null;
    }

    /* (non-Javadoc)
     * @see com.ixnevex.android.framework.core.ServiceManager.ProxyInitializedListener#proxyInitiazed()
     */
    @Override
    public final void proxyInitiazed() {
        // A row id from the intent selects an existing service; otherwise one is found or created
        // from the subclass's type and community. On success the service points back to this
        // activity, the subclass receives it, and it gets the current foreground flag.
        service = (-1 != mRowId)
                ? (SERVICE) serviceManager.getIxnevexServiceWithServiceDescriptionRowID(mRowId)
                : (SERVICE) serviceManager.getOrCreateIxnevexService(getServiceType(), getCommunity());
        if (null != service) {
            service.ixnevexActivity = this;
            setIxnevexService(service);
            service.setForeground(foreground);
        } else if (null != serviceManager) { // On peut etre sortie avant de finir
            // When the proxy did initialize but no service was found, a gateway error is stored
            // with Integer.MAX_VALUE - 1, so its button finishes the activity.
            if (serviceManager.proxyInitialized) {
                Debug.printMarker("Oups the monoservice is not in AppParam, its normal ?");
                serviceManager.showGatewayError(
                        String.format(serviceManager.getString(R.string.STR_SERVICE_ERROR), serviceManager.getString(R.string.offer_error)),
                        serviceManager.getString(android.R.string.ok),
                        Integer.MAX_VALUE - 1,
                        null,
                        0);
            }
            // showDialog is posted through runOnUiThread, so it runs on the UI thread whatever
            // thread delivers this callback. The roaming warning takes precedence while
            // warnRoaming is set.
            runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    showDialog(!serviceManager.warnRoaming ? DIALOG_GATEWAY_ERROR : DIALOG_WARNING_ROAMING);
                }
            });
        }
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onDestroy()
     */
    @Override
    protected void onDestroy() {
        // The listener is unregistered before unbinding, so a proxy initialization that completes
        // later does not call back into a destroyed activity. The back-reference is cleared only
        // if the service still points here, which leaves intact any link another activity has made
        // since.
        try {
            if (mIsBound) {
                // Destroyed before the proxy was ready: it no longer waits for it.
                if (null != serviceManager) {
                    serviceManager.unregisterProxyInitializedListener(this);
                }
                unbindService(this);
                mIsBound = false;
            }
            if (null != service) {
                if (service.ixnevexActivity == this) {
                    service.ixnevexActivity = null;
                }
            }
        } catch (final Throwable e) {
            Debug.printException(e);
        } finally {
            // The finally block guarantees super.onDestroy runs and the manager reference is
            // dropped even if unbinding throws.
            super.onDestroy();
            serviceManager = null;
        }
    }

    /**
     * Construit / Réinitialise le graphique de l'activité.
     */
    protected abstract void buildGUI();

    /**
     * Used only when the intent has no row id, as the lookup key passed to
     * getOrCreateIxnevexService together with getCommunity.
     */
    protected abstract int getServiceType();

    protected abstract int getCommunity();

    protected abstract String getLogin();

    /**
     * Should return null for ids it does not handle. Any dialog it returns receives serviceManager
     * as its dismiss listener.
     */
    protected abstract Dialog onCreateDialogInternal(final int id);

    /**
     * Also receives the framework ids that onPrepareDialog does not refresh itself, so
     * implementations must ignore ids they do not own.
     */
    protected abstract void onPrepareDialogInternal(final int id, final Dialog dialog);

    /** Affecte le Service à l'activité.	 */
    protected abstract void setIxnevexService(final SERVICE service);

    /* (non-Javadoc)
     * @see android.app.Activity#onConfigurationChanged(android.content.res.Configuration)
     */
    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        // The manager's locale, when set, overrides the incoming configuration, so resources stay
        // in that language after a rotation.
        if (null != serviceManager && null != serviceManager.mLocale) {
            Locale.setDefault(serviceManager.mLocale);
            newConfig.locale = serviceManager.mLocale;
            getResources().updateConfiguration(newConfig, getResources().getDisplayMetrics());
        }
        // Listeners are told only about real orientation changes. A rotation from portrait to
        // landscape fires true once; a change that keeps the orientation, such as a locale change,
        // fires nothing.
        final boolean landscape = (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE);
        if (landscape != isLandscape) {
            isLandscape = landscape;
            fireConfigurationChanged(isLandscape);
        }
        super.onConfigurationChanged(newConfig);
    }

    private final void fireConfigurationChanged(final boolean isLandscape) {
        // Listeners are notified from the last registered to the first.
        int idx = orientationListener.size();
        while (--idx >= 0) {
            orientationListener.get(idx).orientationChanged(isLandscape);
        }
    }

    /**
     * The orientation listeners also receive background and foreground changes, in the same
     * reverse order.
     */
    private final void fireActivityIsOnBackground(final boolean isOnBackground) {
        for (int i = orientationListener.size(); --i >= 0;) {
            orientationListener.get(i).activityIsOnBackground(isOnBackground);
        }
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onPause()
     */
    @Override
    protected void onPause() {
        super.onPause();
        foreground = false;
        // Listeners and the service are told about the move to the background only while bound;
        // foreground is cleared in every case.
        if (null != serviceManager) {
            fireActivityIsOnBackground(true);
            if (null != service) {
                service.setForeground(false);
            }
        }
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume() {
        super.onResume();
        foreground = true;
        // Coming back to the foreground also removes the status-bar notification that
        // showStatusBarNotification may have posted.
        if (null != serviceManager) {
            if (null != service) {
                service.setForeground(true);
            }
            hideStatuBarNotification();
            fireActivityIsOnBackground(false);
        }
    }

    /* (non-Javadoc)
    * @see android.app.Activity#onRestoreInstanceState(android.os.Bundle)
    */
    @Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState) {
        // Saved managed dialogs are dropped before the restore, because Activity would otherwise
        // rebuild them through onCreateDialog, which reads serviceManager while it is still null.
        savedInstanceState.remove("android:savedDialogs");
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Efféctue le traitement demandé dans le UI thread.
     *
     * @param handleAction le {@link HandleAction} permettant l'exécution de la fonction.
     * @param actionID identifiant de la fonction.
     * @param parameter paramètre transmis à la fonction.
     */
    public final <T> void doActionInThreadActivity(final HandleAction handleAction, final int actionID, final Object parameter) {
        // Posts through manageHandler, so the action runs on the UI thread.
        manageHandler.doAction(handleAction, actionID, parameter);
    }

    /**
     * Efféctue le traitement demandé dans le UI thread, après un délai.
     *
     * @param handleAction le {@link HandleAction} permettant l'exécution de la fonction.
     * @param actionID identifiant de la fonction.
     * @param t paramètre transmis à la fonction.
     * @param delay délai en milliseconde.
     */
    public final <T> void doActionInThreadActivity(final HandleAction<T> handleAction, final int actionID, final T t, final long delay) {
        manageHandler.doAction(handleAction, actionID, t, delay);
    }

    /**
     * Execution différée lorsque l'activité sera au premier plan.
     */
    public final <T> void doActionInThreadActivityWhenActive(final HandleAction<T> handleAction, final int actionID, final T parameter) {
        // When the activity is not active, the action is re-posted after 250 ms through
        // delayedDoAction. That action runs this same check again, so it keeps retrying every 250
        // ms until the activity becomes active, or stops once the activity is finishing.
        if (isActivityInActiveState()) {
            // The existing comment above describes the retry loop. An action queued here runs only
            // once the activity is active again; if the activity finishes first, it is dropped.
            doActionInThreadActivity(handleAction, actionID, parameter);
        } else if (!isFinishing()) {
            DelayedActionManager.doActionLater(delayedDoAction, 0, 250L, handleAction, actionID, parameter);
        }
    }

    /**
     * Renvoi true si l'activité est l'activité foreground.
     */
    public boolean isOnForeground() {
        return foreground;
    }

    /**
     * Renvoi true si l'activité est foreground, visible et active.
     */
    public boolean isActivityInActiveState() {
        // All conditions must hold: the manager is bound and not in the background, this activity
        // is in the foreground, and the content view exists, is enabled and is shown.
        return null != serviceManager && !serviceManager.isOnBackground() && foreground && null != contentView && contentView.isEnabled() && contentView.isShown();
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
     */
    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // Back is consumed while no service is assigned yet, or when onkeyBackPress returns true;
        // otherwise the default handling applies. For example, pressing back before the proxy is
        // ready does nothing.
        return (keyCode == KeyEvent.KEYCODE_BACK && (service == null || onkeyBackPress())) || super.onKeyDown(keyCode, event);
    }

    /**
     * Subclasses return true to consume the back key once a service is assigned.
     */
    public boolean onkeyBackPress() {
        return false;
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onKeyUp(int, android.view.KeyEvent)
     */
    @Override
    public boolean onKeyUp(final int keyCode, final KeyEvent event) {
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Affiche les notifications dans le statusBar.
     *
     * @param textNotification le texte de la notification.
     * @param titleNotification le titre de la notification.
     * @param iconID l'icône de la notification.
     * @param ixnevexNotificationStatutBarClickListener le listener du clic sur la notification.
     */
    public final void showStatusBarNotification(final CharSequence textNotification,
            final CharSequence titleNotification,
            final int iconID,
            final IxnevexNotificationStatusBarClickListener ixnevexNotificationStatutBarClickListener) {
        // this activity will be started if the user touches the notification item
        final Intent notificationIntent = new Intent(this, NotificationActivity.class);
        // The click listener travels as an extra of the intent for NotificationActivity.
        notificationIntent.putExtra("IxnevexNotificationManagerListener", ixnevexNotificationStatutBarClickListener);
        // FLAG_CANCEL_CURRENT replaces any previous pending intent, so the notification carries
        // the latest listener.
        final PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        final Notification notification = new Notification(iconID, textNotification, System.currentTimeMillis());
        // set the latest event information and send the notification
        notification.setLatestEventInfo(this, titleNotification, textNotification, contentIntent);
        notification.defaults |= Notification.DEFAULT_LIGHTS;
        final NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Every status-bar notification uses the same id, so a new one replaces the previous one,
        // and hideStatuBarNotification removes it.
        notificationManager.notify(NOTIFICATION_STATUS_BAR_ID, notification);
    }

    /**
     * Supprime la notification de la status bar.
     */
    public final void hideStatuBarNotification() {
        final NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.cancel(NOTIFICATION_STATUS_BAR_ID);
    }

    /**
     * Ajoute le listener relatif au changement de configuration de l'activité.
     */
    public final void registerOrientationListener(final IxnevexActivityConfigurationListener outlet) {
        // Registering the same listener twice has no effect, so each listener is notified once per
        // change.
        if (orientationListener.indexOf(outlet) < 0) {
            orientationListener.add(outlet);
        }
    }

    /** Supprime le listener relatif au changement de configuration de l'activité.	 */
    public final void unregisterOrientationListener(final IxnevexActivityConfigurationListener outlet) {
        orientationListener.remove(outlet);
    }

    /* (non-Javadoc)
     * @see android.app.Activity#setContentView(int)
     */
    @Override
    public final void setContentView(final int layoutResID) {
        // Inflates the layout and routes it through setContentView(View), so contentView is
        // recorded for isActivityInActiveState and onServiceConnected.
        setContentView(getLayoutInflater().inflate(layoutResID, null));
    }

    /* (non-Javadoc)
     * @see android.app.Activity#setContentView(android.view.View, android.view.ViewGroup.LayoutParams)
     */
    @Override
    public final void setContentView(final View view, final ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        // contentView tracks the last view set. Its size and visibility drive the screen-size
        // report and the active-state check.
        contentView = view;
    }

    /* (non-Javadoc)
     * @see android.app.Activity#setContentView(android.view.View)
     */
    @Override
    public void setContentView(final View view) {
        super.setContentView(view);
        contentView = view;
    }

    public final PopupWindowManager getPopupWindowManager() {
        return popupWindowManager;
    }

    /**
     * Affiche la notification.
     *
     * @param title le texte de la notification.
     * @param nextAction le DelayedAction associer à la notification.
     * @param id identifiant de la notification.
     * @param parameters paramètres transmis à l'action.
     */
    public final void showNotification(final CharSequence title, final DelayedAction nextAction, final int id, final Object... parameters) {
        // notificationManager is created in onStart, so this must not be called before the first
        // onStart.
        notificationManager.showNotification(title, nextAction, id, parameters);
    }

    /**
     * Affiche la notification.
     *
     * @param title le texte de la notification.
     * @param nextAction le HandleAction associer à la notification.
     * @param id identifiant de la notification.
     * @param data paramètre transmis à l'action.
     */
    public final <T> void showNotification(final CharSequence title, final HandleAction<T> nextAction, final int id, final T data) {
        notificationManager.showNotification(title, nextAction, id, data);
    }

    /**
     * Efface l'ensemble des notifications en attente.
     */
    public void clearNotificationQueue() {
        // The call does nothing until getOrCreateManagerNotification has created a manager.
        if (null != managerNotification) {
            managerNotification.clearNotificationQueue();
        }
    }

    public final Drawable getBackgroundNotification() {
        // Default background and text colour for notification views.
        return new ColorDrawable(0xCAFEFACE);
    }

    public final int getTextColorNotification() {
        return Color.BLACK;
    }

    /**
     * Default icon value of 0.
     */
    public int getIcon() {
        return 0;
    }

    /**
     * Demande l'appareil photo.
     *
     * @param photoFileName le nom du fichier souhaité.
     * @param id l'identifiant transmis au listener.
     * @param listener le listener à utiliser.
     * @see #takePhoto(String, String, int, TakePhotoListener)
     */
    public final void takePhoto(final String photoFileName, final int id, final TakePhotoListener listener) {
        // Photos go to the "Photo" folder by default.
        takePhoto("Photo", photoFileName, id, listener);
    }

    /**
     * Demande l'appareil photo.
     *
     * @param photoFolder le nom du dossier où enregistrer la photo.
     * @param photoFileName le nom du fichier souhaité.
     * @param id l'identifiant transmis au listener.
     * @param listener le listener à utiliser.
     */
    public final void takePhoto(final String photoFolder, final String photoFileName, final int id, final TakePhotoListener listener) {
        // The folder, file name, id and listener are stored in fields for onActivityResult.
        // intentID is shared with pickPicture, so only one pending camera or picker request can be
        // tracked at a time; a second call overwrites the first one's id.
        final Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        this.photoFolder = photoFolder;
        this.photoFileName = photoFileName;
        intentID = id;
        photoListener = listener;
        startActivityForResult(takePictureIntent, INTENT_TAKE_PHOTO);
    }

    /**
     * Demande la sélection d'une image.
     *
     * @param id l'identifiant.
     * @param onlyImage ne liste seulement les images.
     * @param listener le listener a utiliser.
     */
    public final void pickPicture(final int id, final boolean onlyImage, final PickPictureListener listener) {
        // With onlyImage set, the pick intent is narrowed to image MIME types.
        final Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intentID = id;
        pickListener = listener;
        if (onlyImage) {
            pickIntent.setType("image/*");
        }
        startActivityForResult(pickIntent, INTENT_PICK_PICTURE);
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // The id is read once here, so every branch reports the id of the most recent takePhoto or
        // pickPicture call.
        final int id = intentID;
        switch (requestCode) {
            case INTENT_TAKE_PHOTO: {
                // When the result comes back with null data, no listener is called, even for a
                // cancellation.
                if (data != null) {
                    final TakePhotoListener listener = photoListener;
                    if (Activity.RESULT_OK == resultCode) {
                        // Extract the data…
                        final Bitmap photo = (Bitmap) data.getExtras().get("data");
                        try {
                            // The bitmap is written to a private file. If canUploadFile rejects
                            // it, the file is deleted and the listener gets photoCancel.
                            // Exceptions are only logged, and then the listener is not called at
                            // all.
                            final File file = UtilIO.getOrCreatePrivateFile(this, photoFolder, photoFileName);
                            UtilIO.saveBitmap(photo, file);
                            if (null != listener) {
                                if (UtilIO.canUploadFile(file)) {
                                    listener.photoTaken(id, file);
                                } else {
                                    UtilIO.delete(file);
                                    listener.photoCancel(id);
                                }
                            }
                        } catch (final Exception e) {
                            Debug.printe(e);
                        }
                    } else {
                        if (null != listener) {
                            listener.photoCancel(id);
                        }
                    }
                }
                break;
            }
            case INTENT_PICK_PICTURE: {
                if (data != null) {
                    final PickPictureListener listener = pickListener;
                    if (Activity.RESULT_OK == resultCode) {
                        final String[] proj = {
                                MediaStore.Images.Media.DATA
                        };
                        File file = null;
                        // The path is resolved from the DATA column of the first row. If the query
                        // returns no cursor, no listener is called; the cursor is closed in every
                        // other case.
                        final Cursor cursor = getContentResolver().query(data.getData(), proj, null, null, null);
                        if (cursor != null) {
                            try {
                                if (cursor.moveToNext()) {
                                    final String path = cursor.getString(0);
                                    file = new File(path);
                                }
                            } finally {
                                cursor.close();
                            }
                            if (null != listener) {
                                if (UtilIO.canUploadFile(file)) {
                                    listener.picturePickAppend(id, file);
                                } else {
                                    listener.picturePickCancel(id);
                                }
                            }
                        }
                    } else if (null != listener) {
                        listener.picturePickCancel(id);
                    }
                }
                break;
            }
            case INTENT_IXNEVEX_EXPLORER:
                if (data != null) {
                    if (Activity.RESULT_OK == resultCode) {
                        // The explorer returns SELECTED_PATH. A directory goes to the save
                        // callback. A file goes to the load callback when canUploadFile accepts
                        // it, and to canceledExplorer otherwise.
                        final String path = data.getStringExtra("SELECTED_PATH");
                        final File selectedFile = new File(path);
                        if (selectedFile.isDirectory()) {
                            selectedFolderWhereSave(selectedFile);
                        } else {
                            if (UtilIO.canUploadFile(selectedFile)) {
                                selectedFileToLoad(selectedFile);
                            } else {
                                canceledExplorer();
                            }
                        }
                    } else {
                        canceledExplorer();
                    }
                }
            default:
                break;
        }
    }

    public final View getContentView() {
        return contentView;
    }

    public final SharedPreferences getSharedPreferences() {
        // Preferences are kept per service row; for example, row id 12 uses the file
        // "Preferences_12". A service must already be assigned.
        return getSharedPreferences(String.format("Preferences_%d", service.getServicedDescription().getRowID()), 0);
    }

    @SuppressWarnings("unchecked")
    public <NOTIFICATION> ManagerNotification<NOTIFICATION> getOrCreateManagerNotification() {
        // The manager is created on the first call and reused afterwards. The unchecked cast means
        // callers must use a single notification type for each activity.
        ManagerNotification<NOTIFICATION> manageNotification = null;
        if (null != this.managerNotification) {
            manageNotification = (ManagerNotification<NOTIFICATION>) this.managerNotification;
        } else {
            manageNotification = new ManagerNotification<NOTIFICATION>(this);
            this.managerNotification = manageNotification;
        }
        return manageNotification;
    }

    /**
     * Met à jour la vue d'une notification.
     *
     * @param element la vue de la notification
     * @param attributID identifiant de la ressource de la notification
     * @param value la donnée associée
     */
    public void updateNotification(View element, int attributID, Object value) {
        // to be implemented by subclasses
    }

    /**
     * These extra keys are read by IxnevexExplorer. Save mode passes no filters, which arrive as an
     * empty array.
     */
    private void showIxnevexExplorer(boolean load, int bannerID, int backgroundID, int textColorID, String... filters) {
        // The load flag, resource ids and filter list are passed as extras, and the result returns
        // through INTENT_IXNEVEX_EXPLORER.
        final Intent ixnevexExplorerIntent = new Intent(this, IxnevexExplorer.class);
        ixnevexExplorerIntent.putExtra("LOAD_MODE", load);
        ixnevexExplorerIntent.putExtra("BANNER_ID", bannerID);
        ixnevexExplorerIntent.putExtra("BACKGROUND_ID", backgroundID);
        ixnevexExplorerIntent.putExtra("TEXT_COLOR_ID", textColorID);
        ixnevexExplorerIntent.putExtra("FILTER_LIST", filters);
        startActivityForResult(ixnevexExplorerIntent, INTENT_IXNEVEX_EXPLORER);

    }

    /**
     * Opens the explorer in load mode with the given filters.
     */
    public void showIxnevexExplorerForLoad(int bannerRessource, int buttonBackgroundRessource, int buttonLabelColor, String... filters) {
        showIxnevexExplorer(true, bannerRessource, buttonBackgroundRessource, buttonLabelColor, filters);
    }

    /**
     * Opens the explorer in save mode with no filters.
     */
    public void showIxnevexExplorerForSave(int bannerRessource, int buttonBackgroundRessource, int buttonLabelColor) {
        showIxnevexExplorer(false, bannerRessource, buttonBackgroundRessource, buttonLabelColor);
    }

    /**
     * The default implementation only logs; subclasses override it to use the chosen file.
     */
    public void selectedFileToLoad(File file) {
        Debug.notImplemented();
        Debug.printv("Load : ", file.getAbsoluteFile());
    }

    /**
     * The default implementation only logs; subclasses override it to use the chosen folder.
     */
    public void selectedFolderWhereSave(File file) {
        Debug.notImplemented();
        Debug.printv("Save : ", file.getAbsoluteFile());
    }

    /**
     * The default implementation only logs; it is called on cancel or when the chosen file is
     * rejected.
     */
    public void canceledExplorer() {
        Debug.notImplemented();
        Debug.printv("Cancel");
    }

    /**
     * Calls {@link IxnevexURLspan#addLinks(TextView, int, IxnevexURLspanClickListener)}, and registers {@link #ixnevexURLspanClickListener}.
     *
     * @param text the {@link TextView}.
     * @param mask the linkification mask.
     */
    public void setUpdateLinks(final TextView text, final int mask) {
        // Links added this way pass through canGoAddressNow, so the external-link warning applies
        // to them.
        IxnevexURLspan.addLinks(text, mask, ixnevexURLspanClickListener);
    }

    /**
     * Hide the android soft keyboard associated to the given editText.
     */
    public final void hideKeyboard(final View editText) {
        // The keyboard is changed only while in the foreground; otherwise the call does nothing.
        if (foreground) {
            final InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    /**
     * Shows the android soft keyboard associated to the given editText. Note that the soft keyboard is only shown if the given editText has the focus.
     */
    public final void showKeyboard(final View editText) {
        // The keyboard is shown only while in the foreground.
        if (foreground) {
            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).showSoftInput(editText, 0);
        }
    }

    /**
     * Postpone the display of the screensaver.
     */
    @Override
    public final void onUserInteraction() {
        // Each interaction in the foreground restarts the 60-second inactivity timer and forces
        // the proxy into foreground mode. For example, a touch at 0 s schedules
        // SCREEN_INACTIVITY_ID for 60 s, and a touch at 45 s cancels that and reschedules it for
        // 105 s.
        super.onUserInteraction();
        if (foreground) {
            DelayedActionManager.removeMessages(SCREEN_INACTIVITY_ID);
            DelayedActionManager.sendEmptyMessageDelayed(SCREEN_INACTIVITY_ID, IxnevexActivity.SCREEN_INACTIVITY_TIME_OUT);
            Proxy.PROXY.forceForeGroundMode();
        }
    }

    /**
     * A service must be assigned. Both flags are set on its description before
     * updateServiceDescription saves them together.
     */
    public final void setStayAlertedMode() {
        final ServiceDescription sd = service.getServicedDescription();
        sd.setStayAlertedMode(true);
        sd.setShowHistory(true);
        service.updateServiceDescription();
    }
}
