package com.ixnevex.android.framework.core;

import com.ixnevex.android.framework.proxy.Proxy;

import ixnevex.android.microsoft.wlm.R;

/**
 * Counter for one dashboard entry, keyed by resource id and an optional login. Count changes made
 * through setNotifCount ask the dash service to refresh.
 */
public final class DashNotification {
	transient private int						mResId								= 0;
	/**
	 * -1 means no string resource has been set.
	 */
	transient private int						mStrId								= -1;
	transient private int						mNotifCount						= 0;
	transient private int						mNewNotifCount				= 0;
	transient private String				mLogin								= null;

	/**
	 * create a new notification only for the main dash
	 * 
	 * @param resId
	 */
	public DashNotification(int resId) {
		mResId = resId;
		mNotifCount = mNewNotifCount = 0;
	}

	/**
	 * create a new notification for service and dash
	 * 
	 * @param resId
	 * @param login
	 */
	public DashNotification(int resId, String login) {
		mResId = resId;
		mLogin = login;
		mNotifCount = mNewNotifCount = 0;
	}

	/**
	 * create a new notification for service and dash
	 * 
	 * @param resId
	 * @param login
	 * @param count
	 */
	public DashNotification(int resId, String login, int count) {
		mResId = resId;
		mLogin = login;
		mNotifCount = count;
		mNewNotifCount = 0;
	}

	/**
	 * define new resource identifier for this notification
	 * 
	 * @param resId
	 */
	final public void setNotifResId(int resId) {
		mResId = resId;
	}

	/**
	 * get the resource identifier for this notification
	 * 
	 * @return
	 */
	final public int getResId() {
		return mResId;
	}

	/**
	 * define the resource string identifier for this notification
	 * 
	 * @param strId
	 */
	final public void setResStringId(int strId) {
		mStrId = strId;
	}

	final public int getResStringId() {
		return mStrId;
	}

	/**
	 * set the notification count; a negative count is stored as 0
	 * 
	 * @param count
	 */
	final public void setNotifCount(int count) {
		// The check uses the raw argument. With 0 stored, setNotifCount(-3) differs, stores 0
		// again and still triggers a refresh.
		if (count != mNotifCount) {
			mNotifCount = (count < 0 ? 0 : count);
			updateDashValue();
		}
	}

	/**
	 * get the current notification count
	 * 
	 * @return
	 */
	final public int getNotifCount() {
		return mNotifCount;
	}

	/**
	 * set new notification count
	 * 
	 * @param count
	 */
	final public void setNewNotifCount(int count) {
		// Unlike setNotifCount, this never refreshes the dashboard.
		mNewNotifCount = (count < 0 ? 0 : count);
	}

	/**
	 * get new notification count
	 * 
	 * @return
	 */
	final public int getNewNotifCount() {
		return mNewNotifCount;
	}

	/**
	 * define the login for this notification
	 * 
	 * @param login
	 */
	final public void setLogin(String login) {
		mLogin = login;
	}

	/**
	 * get the login for this notification
	 * 
	 * @return
	 */
	final public String getLogin() {
		return mLogin;
	}

	/**
	 * update dashboard information
	 */
	protected final void updateDashValue() {
		// Does nothing when no dash service is registered.
		IxnevexService service = Proxy.PROXY.serviceManager.getServiceDash();
		if (service != null) {
			service.answer(R.id.ISC_ANSWER_REFRESH_DASHBOARD);
		}
	}
}
