/*
 * Wraps a CapptainAgent in a lazily created singleton and forwards named events, jobs and activity
 * starts and ends to it. Every instance method does nothing until Initialize has set the static
 * enabled flag from a boolean resource. The agent lives in a static field that only the private
 * constructor sets, so one getInstance call must run before anything is sent. forceStartActivity
 * and forceEndActivity skip both the flag and the singleton by fetching an agent straight from the
 * given context.
 */
package com.ixnevex.android.framework.capptain;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.ixnevex.android.framework.proxy.Proxy;
import com.evriza.capptain.android.sdk.CapptainAgent;

import ixnevex.android.microsoft.wlm.R;

public final class Analytics {
	/**
	 * Created on the first getInstance call and shared after that, whichever context later calls
	 * pass.
	 */
	private static Analytics instance;
	/**
	 * Shared by all instance methods; it stays null until some getInstance call has run the
	 * constructor.
	 */
	private static CapptainAgent agent;
	/**
	 * Defaults to false, so nothing is reported before Initialize reads the resource.
	 */
	private static boolean enabled;

	/**
	 * Job names go to startJob and endJob, event names to sendEvent, and the activity names
	 * further down to startActivity.
	 */
	public static final String FILE_TRANSFER_JOB = "File_Transfer_duration";
	public static final String APP_PARAM_TIME_JOB = "AppParam_duration";
	public static final String APP_PARAM_TIME_EVENT = "AppParam_duration";

	public static final String LOGIN_JOB = "Login";
	public static final String OPTIONS_EVENT = "Click_options";
	public static final String CHANGE_STATUS_EVENT = "Change_status";
	public static final String CHANGE_PERSONAL_MSG_EVENT = "Change_personal_msg";
	public static final String SIGN_OUT_EVENT = "Sign_out";
	public static final String SMAATO_SWITCH_EVENT = "Switch_to_smaato";
	public static final String MICROSOFT_SWITCH_EVENT = "Switch_to_microsoft";
	public static final String MADS_SWITCH_EVENT = "Switch_to_mads";
	public static final String HELP_EVENT = "Click_help";
	public static final String HOTMAIL_EVENT = "Click_hotmail_link";
	public static final String RATE_US_SURE_EVENT = "Click_sure_rate_us";
	public static final String RATE_US_NO_EVENT = "Click_no_rate_us";
	public static final String AD_BANNER_MADS_EVENT = "Click_Mads_ad";
	public static final String AD_BANNER_MICROSOFT_EVENT = "Click_Microsoft_ad";
	public static final String AD_BANNER_SMAATO_EVENT = "Click_Smaato_ad";
	public static final String SEARCH_EVENT = "Click_search";

	public static final String QUICK_MSG_EVENT = "Quick_message";
	public static final String INVITE_CHAT_EVENT = "Invite_to_chat";
	public static final String TRANSFER_FAILURE_EVENT = "Fail_file_transfer";
	public static final String CANCEL_TRANSFER_EVENT = "Cancel_file_transfer";
	public static final String SHARE_IMAGE_EVENT = "Share_image_file";
	public static final String SHARE_VIDEO_EVENT = "Share_video_file";
	public static final String SHARE_AUDIO_EVENT = "Share_audio_file";
	public static final String SHARE_OTHER_EVENT = "Share_other_file";

	public static final String EXIT_EVENT = "Exit_application";

	public static final String TAKE_PHOTO_PROFILE_EVENT = "Take_photo_profile_event";
	public static final String OPEN_PROFILE_GALLERY_EVENT = "Open_profile_gallery";

	public static final String LOGIN_ACTIVITY = "Login";
	public static final String SPLASH_ACTIVITY = "Splash_screen";
	public static final String CONTACTS_LIST_ACTIVITY = "Contacts_List";
	public static final String CONVERSATIONS_LIST_ACTIVITY = "Conversations list";
	public static final String CONVERSATION_ACTIVITY = "Conversation";
	public static final String PROFILE_ACTIVITY = "Profile";
	public static final String OPTIONS_ACTIVITY = "Options";

	private Analytics(Context context) {
		agent = CapptainAgent.getInstance(context);
	}

	/**
	 * The context matters only on the first call; once an instance exists it is ignored.
	 */
	public static Analytics getInstance(Context context) {
		if(instance == null) {
			instance = new Analytics(context);
		}
		return instance;
	}

	/**
	 * Reports an activity named "FirstStart" even before Initialize has run or when analytics are
	 * turned off, since the enabled flag is not checked here.
	 */
	public static void forceStartActivity(Context context) {
		CapptainAgent agent_bis = CapptainAgent.getInstance(context);
		agent_bis.startActivity(null, "FirstStart", null);
	}

	/**
	 * Counterpart of forceStartActivity, also independent of the enabled flag and of the
	 * singleton's agent.
	 */
	public static void forceEndActivity(Context context) {
		CapptainAgent agent_bis = CapptainAgent.getInstance(context);
		agent_bis.endActivity();
	}

	/**
	 * Uses the service manager held by Proxy.PROXY as the context, so that proxy must be set up
	 * before the first call.
	 */
	public static Analytics getInstance() {
		if(instance == null) {
			instance = new Analytics(Proxy.PROXY.serviceManager);
		}
		return instance;
	}

	/**
	 * Reads from the resources whether analytics are enabled
	 */
	public static void Initialize() {
		// Reads through Proxy.PROXY.serviceManager, so it can run only once the proxy holds a
		// service manager.
		enabled = Proxy.PROXY.serviceManager.getResources().getBoolean(R.bool.config_enable_analytics); 
	}

	/**
	 * The overloads attach one value to the event, under the key "size", "time" or "extra".
	 * sendEvent(name, 5) picks this int overload, while sendEvent(name, 5L) picks the long one and
	 * stores the value under "time".
	 */
	public void sendEvent(String name, int size) {
		if(enabled) {
			Bundle conf = new Bundle();
			conf.putInt("size", size);
			agent.sendEvent(name, conf);
		}
	}

	public void sendEvent(String name, long time) {
		if(enabled) {
			Bundle conf = new Bundle();
			conf.putLong("time", time);
			agent.sendEvent(name, conf);
		}
	}

	public void sendEvent(String name, String extra_info) {
		if(enabled) {
			Bundle conf = new Bundle();
			conf.putString("extra", extra_info);
			agent.sendEvent(name, conf);
		}
	}

	/**
	 * Sends no extra data. If no getInstance call has created the agent yet, it logs an error
	 * instead of sending.
	 */
	public void sendEvent(String name) {
		if(enabled) {
			Log.i("Analytics","send event :"+name);
			if (agent != null){
				agent.sendEvent(name, null);
			}else{
				Log.e("Analytics", "No agent !");
			}
		}
	}

	/**
	 * Pair it with endJob under the same name, for example LOGIN_JOB.
	 */
	public void startJob(String job_name) {
		if(enabled) {
			agent.startJob(job_name, null);
		}
	}

	public void endJob(String job_name) {
		if(enabled) {
			agent.endJob(job_name);
		}
	}

	/**
	 * Passes only the name, with null for the other two arguments; endActivity takes no name.
	 */
	public void startActivity(String activityName) {
		if(enabled) {
			agent.startActivity(null, activityName, null);
		}
	}

	public void endActivity() {
		if(enabled) {
			agent.endActivity();
		}
	}
}
