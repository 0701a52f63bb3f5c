/*
 * Handles push-messaging broadcasts. onReceive sends registration results to saveRegistrationID
 * and incoming messages to one of three actions: a wakeup notification, an immediate poll, or an
 * ad notification. The registration ID is kept in the Proxy information store under a single key,
 * and an empty value there means not registered. registerToC2DM and unregisterFromC2DM consult
 * checkIfAlreadyRegistered before asking the platform service to register or unregister.
 * ServiceManager.isLaunch decides whether a wakeup notifies the user or polls directly, and
 * whether a poll message is acted on at all.
 */
package com.ixnevex.android.transport.c2dm;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;

import com.ixnevex.android.framework.adNotifications.AdNotificationManager;
import com.ixnevex.android.framework.core.ServiceManager;
import com.ixnevex.android.framework.proxy.ConnectionConfiguration;
import com.ixnevex.android.framework.proxy.CoreCommunication;
import com.ixnevex.android.framework.proxy.Proxy;
import com.ixnevex.android.framework.utilities.Debug;
import com.ixnevex.android.framework.utilities.gui.ActivityMessageDialog;
import com.ixnevex.android.framework.utilities.resources.ResourcesAccess;
import com.ixnevex.android.framework.utilities.xml.ConfigurationXML;
import com.ixnevex.android.transport.sms.SMSReceiver;

import java.net.URLDecoder;

import ixnevex.android.microsoft.wlm.R;

/**
 * Receiver to handle C2DM intents
 */
public final class C2DMReceiver extends BroadcastReceiver {
    /** The c2dm receive intent */
    private static final String C2DM_RECEIVE_INTENT       = "com.google.android.c2dm.intent.RECEIVE";

    /** The c2dm receive message type */
    private static final String C2DM_RECEIVE_MESSAGE_KIND = "kind";

    /** The c2dm registration intent */
    private static final String C2DM_REGISTRATION_INTENT = "com.google.android.c2dm.intent.REGISTRATION";

    /** The c2dm registration intent get error */
    private static final String C2DM_REGISTRATION_INTENT_GET_ERROR = "error";

    /** The c2dm registration intent get unregistered */
    private static final String C2DM_REGISTRATION_INTENT_GET_UNREGISTERED = "unregistered";

    /** The c2dm registration intent get registration id */
    private static final String C2DM_REGISTRATION_INTENT_GET_REGISTRATION_ID = "registration_id";

    /** The name in database */
    private static final String C2DM_DATABASE_INFORMATION_NAME = "c2dm_registration_id";

    /** Registration error: no account on the device */
    private static final String      C2DM_REGISTRATION_ERROR_ACCOUNT_MISSING = "ACCOUNT_MISSING";

    /** Registration error: authentication failed */
    private static final String      C2DM_REGISTRATION_ERROR_AUTHENTICATION_FAILED = "AUTHENTICATION_FAILED";

    /** Registration error: too many registrations */
    private static final String      C2DM_REGISTRATION_ERROR_TOO_MANY_REGISTRATIONS = "TOO_MANY_REGISTRATIONS";

    /** Registration error: phone registration error */
    private static final String      C2DM_REGISTRATION_ERROR_PHONE_REGISTRATION_ERROR = "PHONE_REGISTRATION_ERROR";
    /** The C2DM sender email address */
    public static final String C2DM_SENDER_EMAIL = "push-sender@mail.example";

    /** The c2dm register intent */
    private static final String C2DM_REGISTER_INTENT = "com.google.android.c2dm.intent.REGISTER";

    /** The c2dm register intent app id */
    private static final String C2DM_REGISTER_INTENT_APP_ID = "app";

    /** The c2dm register intent sender id */
    private static final String C2DM_REGISTER_INTENT_SENDER_ID = "sender";

    /** The c2dm unregister intent */
    private static final String C2DM_UNREGISTER_INTENT = "com.google.android.c2dm.intent.UNREGISTER";

    /** The c2dm unregister intent app id */
    private static final String C2DM_UNREGISTER_INTENT_APP_ID = "app";
    
    /**
     * The poll message type
     */
    private static final String MSG_POLL = "POLL";

    /**
     * The wakeup message type
     */
    private static final String MSG_WAKEUP = "WAKEUP";
    
    /**
     * The ads message type
     */
    private static final String MSG_ADS = "BarAds";
    
    /** The Ad name in extra data */
    private static final String ADS_DATA = "Ads";

    /*
     * (non-Javadoc)
     * 
     * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
     */
    @Override
    public final void onReceive(final Context context, final Intent intent) {
        // Connection configuration is initialized on every broadcast before dispatch. After that,
        // intents with any action other than the two below are ignored.
        ConnectionConfiguration.initialize(context);
        String action = intent.getAction();
        Debug.printMarker("C2DM on Receive : " + action);
        if (C2DM_REGISTRATION_INTENT.equals(action)) {
            c2dmReceiveRegistration(context, intent);
        } else if (C2DM_RECEIVE_INTENT.equals(action)) {
            c2dmReceiveMessage(context, intent);
        }
    }

    /**
     * Receives a C2DM registration message
     * @param context the current context
     * @param intent the received intent
     */
    private final void c2dmReceiveRegistration(final Context context, final Intent intent) {
        // The extras are checked in a fixed order: error, then unregistered, then registration_id,
        // and only the first one present is acted on. An error leaves the stored ID unchanged.
        String tmp = intent.getStringExtra(C2DM_REGISTRATION_INTENT_GET_ERROR);
        Debug.printMarker("C2DM receive registration : error = " + tmp);
        if (tmp != null) {
            // Registration errors are not reported to the user
            if (C2DM_REGISTRATION_ERROR_ACCOUNT_MISSING.equals(tmp)) {
            } else if (C2DM_REGISTRATION_ERROR_AUTHENTICATION_FAILED.equals(tmp)) {
            } else if (C2DM_REGISTRATION_ERROR_TOO_MANY_REGISTRATIONS.equals(tmp)) {
            } else if (C2DM_REGISTRATION_ERROR_PHONE_REGISTRATION_ERROR.equals(tmp)) {
            }
        } else {
            tmp = intent.getStringExtra(C2DM_REGISTRATION_INTENT_GET_UNREGISTERED);
            Debug.printMarker("C2DM receive registration : unregistered ? = " + (tmp != null));
            if (tmp != null) {
                // An empty string marks the device as unregistered. checkIfAlreadyRegistered
                // treats empty as null, so a later registerToC2DM sends a fresh request.
                saveRegistrationID(context, "");
            } else {
                tmp = intent.getStringExtra(C2DM_REGISTRATION_INTENT_GET_REGISTRATION_ID);
                Debug.printMarker("C2DM receive registration : registration = " + tmp);
                // A registration intent carrying none of the three extras changes nothing.
                if (tmp != null) {
                    saveRegistrationID(context, tmp);
                }
            }
        }
    }

    /**
     * Receives a C2DM message
     * @param context the current context
     * @param intent the received intent
     */
    private final void c2dmReceiveMessage(final Context context, final Intent intent) {
        Debug.printMarker("C2DM RECEIVE MESSAGE");
        // Trying to get the type of the message
        String typeMessage;
        // getExtras returns null when the intent has no extras. The resulting exception is caught,
        // and the message is dropped silently.
        try {
            typeMessage = intent.getExtras().getString(C2DM_RECEIVE_MESSAGE_KIND);
            Debug.printMarker("C2DM TYPE MESSAGE = " + typeMessage);
        } catch (Exception e) {
            return;
        }
        // For a wakeup while the service is not running, the code reads the raw configuration
        // resource, shows a status bar notification and may play a sound. When the service is
        // running, it polls at once instead.
        if (MSG_WAKEUP.equals(typeMessage)) {
            //Check if the service is launched
            if (ServiceManager.isLaunch == false) {
                ConfigurationXML configurationXML = new ConfigurationXML();
                try {
                    configurationXML.loadXML(context, R.raw.sms_receiver_configuration);

                    // The configuration values name the activity class the notification opens, the
                    // drawable used as its icon, and the raw sound resource.
                    String launchClass = configurationXML.getValue("ClassLaunch");
                    //Icon Notification
                    int iconNotification = ResourcesAccess.obtainReferenceResource(context, "drawable",
                            configurationXML.getValue("IconNotification"));

                    final String tmp1 = context.getResources().getString(R.string.MessageSMS_Wakeup);
                    final String tmp2 = context.getResources().getString(R.string.MessageSMS_Wakeup_title);

                    // The notification is shown only when both strings, a positive icon resource
                    // id and a class name are available. An unknown class name makes Class.forName
                    // throw, which is caught below and also skips the sound.
                    if (tmp1 != null && tmp2 != null && iconNotification > 0 && launchClass != null) {
						  Class<?> c = Class.forName(launchClass);
						  SMSReceiver.showStatuBarNotification(tmp1, tmp2, context, c, iconNotification);
                    }
                    String soundNotification = configurationXML.getValue("SoundNotification");
                    if (soundNotification != null && soundNotification.length() > 0) {
                        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                        // The sound plays only in normal ringer mode. Silent and vibrate modes
                        // reach the default case and play nothing.
                        switch (am.getRingerMode()) {
                            case AudioManager.RINGER_MODE_NORMAL:
							MediaPlayer mp = MediaPlayer.create(context, ResourcesAccess
							        .obtainReferenceResource(context, "raw", soundNotification));
							// No reference to the player is kept here, so the completion listener
							// is what releases it once playback ends.
							mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
							    public void onCompletion(final MediaPlayer player) {
							        player.release();
							    }
							});
							mp.start();
						break;
					default:
					break;
				}
                    }
                } catch (Exception e) {
                    // Any failure here, whether loading the configuration, resolving resources or
                    // starting playback, is logged, and the wakeup ends without further action.
                    Debug.println(Debug.TYPE_ERROR, "C2DM", "Exception caught " + e.getLocalizedMessage());
                }
            } else {
                Proxy.PROXY.serviceManager.pollNow(null);
            }
        } else if (MSG_POLL.equals(typeMessage) && ServiceManager.isLaunch) {
            Proxy.PROXY.serviceManager.pollNow(null);
            // The channel restart is skipped when no core communication instance exists; the poll
            // above still runs.
            if (CoreCommunication.CORE != null) {
                CoreCommunication.CORE.forceRestartCIRChannel();
            }
        }
        else if (intent.getExtras().getString(ADS_DATA) != null) {
            // Any message not matched above is treated as an ad if it carries an Ads extra. A
            // WAKEUP message never reaches this point, whatever the service state.
            try {
                Bundle b = new Bundle();
                Debug.printw("C2DM", "ADS_DATA "+intent.getExtras().getString(ADS_DATA));
                // The payload is URL-decoded as UTF-8, so '+' becomes a space. It is then split on
                // a literal pipe, which is why the regex escapes the '|'. For example,
                // "Title|Body|target" gives three tokens mapped to title, text and url, and any
                // tokens beyond the third are ignored.
                String adTokens = URLDecoder.decode(intent.getExtras().getString(ADS_DATA), "UTF-8");
                String delims = "\\|";
                String[] tokens = adTokens.split(delims);
                // String.split drops trailing empty strings. So "Title|Body|" yields only two
                // tokens, and no notification is launched.
                if (tokens.length >= 3) {
                    b.putString("title", tokens[0]);
                    b.putString("text", tokens[1]);
                    b.putString("url", tokens[2]);
                    AdNotificationManager.launchNotification(Proxy.PROXY.serviceManager.getCurrentActivity(), b, true);
                }
            } catch (Exception E) {
                // Decoding errors and failures while launching the notification are printed and
                // otherwise dropped.
                E.printStackTrace();
            }
        }
    }
    
    /**
     * register to c2dm message
     * @param context The current context
     */
    public static final void registerToC2DM(final Context context) {
        Debug.printMarker("C2DM TRY TO REGISTER");
        // A request is sent only when no non-empty ID is stored. The answer arrives later as a
        // REGISTRATION broadcast, handled by c2dmReceiveRegistration.
        if (C2DMReceiver.checkIfAlreadyRegistered() == null) {
            Intent c2dmIntent = new Intent(C2DM_REGISTER_INTENT);
            // The pending broadcast identifies this app to the registration service. The sender
            // extra names the account permitted to push to it.
            c2dmIntent.putExtra(C2DM_REGISTER_INTENT_APP_ID,
                    PendingIntent.getBroadcast(context, 0, new Intent(), 0));
            c2dmIntent.putExtra(C2DM_REGISTER_INTENT_SENDER_ID, C2DM_SENDER_EMAIL);
            context.startService(c2dmIntent);
        }
    }

    /**
     * unregister to c2dm message
     * @param context The current context
     */
    public static final void unregisterFromC2DM(final Context context) {
        // The request is sent only when an ID is stored. The stored value is cleared later, when
        // the service answers with the unregistered extra.
        if (C2DMReceiver.checkIfAlreadyRegistered() != null) {
            Intent c2dmIntent = new Intent(C2DM_UNREGISTER_INTENT);
            c2dmIntent.putExtra(C2DM_UNREGISTER_INTENT_APP_ID,
                    PendingIntent.getBroadcast(context, 0, new Intent(), 0));
            context.startService(c2dmIntent);
        }
    }

    /**
     * Saving Registration ID
     * @param context The current context
     * @param registrationID String to save
     */
    private final void saveRegistrationID(final Context context, final String registrationID) {
        String oldRegistrationId = Proxy.obtainInformation(C2DM_DATABASE_INFORMATION_NAME);
        // The ID is stored and announced when the old value is missing or empty, or when it
        // differs from the new one. For example, old "abc" and new "abc" does nothing. Old "" and
        // new "" passes the length check, so the empty value is stored and sent again.
        if (oldRegistrationId == null || oldRegistrationId.length() == 0 || !oldRegistrationId.equals(registrationID)) {
            try {
                // When a current activity exists, it is put into stay-alerted mode before the new
                // ID is stored.
                if (Proxy.PROXY.serviceManager.getCurrentActivity() != null) {
                    Proxy.PROXY.serviceManager.getCurrentActivity().setStayAlertedMode();
                }
                // The ID is stored first and then sent through the core notification channel
                // update; on unregister that ID is the empty string. If storing succeeds but
                // sending throws, the stored value stays changed and the error is only logged.
                Proxy.storeInformation(C2DM_DATABASE_INFORMATION_NAME, registrationID);
                Proxy.PROXY.sendCoreNotificationChannelUpdateCommand(registrationID);
                Debug.printv("w", "C2DM", "ID saved");
            } catch (Exception e) {
                Debug.println(Debug.TYPE_ERROR, "C2DM", "Exception caught " + e.getLocalizedMessage());
            }
        }
    }

    /**
     * Check if used already registered
     * @return null if not registered
     */
    public static final String checkIfAlreadyRegistered() {
        // An empty stored value is normalized to null, so callers only need to test for null. A
        // non-empty value also puts the current activity, if one exists, into stay-alerted mode as
        // a side effect.
        String returnValue = null;
        returnValue = Proxy.obtainInformation(C2DM_DATABASE_INFORMATION_NAME);
        if (returnValue == null || returnValue.length() == 0) {
            returnValue = null;
        } else {
            if (Proxy.PROXY.serviceManager.getCurrentActivity() != null) {
                Proxy.PROXY.serviceManager.getCurrentActivity().setStayAlertedMode();
            }
        }
        return returnValue;
    }

    /**
     * Display exception to the user
     * @param context The current context
     * @param messageToDisplay The message to display
     */
    private final void displayMessageToUser(final Context context, final int messageToDisplay) {
        // The dialog activity is started in a new task because a receiver's context has no
        // activity task to join. messageToDisplay is a string resource id passed in the extra. Any
        // failure to start the dialog is ignored.
        try {
            Intent intentMessage = new Intent(context, ActivityMessageDialog.class);
            intentMessage.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intentMessage.putExtra("activity_message_dialog_key_res_text_to_display", messageToDisplay);
            context.startActivity(intentMessage);
        } catch (Exception e) {
            // NOTHING TO DO HERE
        }
    }
}
