package com.ixnevex.android.framework.core;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Icon source, either a resource id or an external path, plus the dashboard notifications for it.
 * Single list calls are synchronized, but the for-each loops below iterate without holding the
 * list's lock.
 */
public final class DashInformation {
	transient private String													mPathIcon	= null;
	transient private final List<DashNotification>	mNotifications	= Collections.synchronizedList(new ArrayList<DashNotification>(5));
	transient private int														mServiceIconId;

	/**
	 * create a dash information for a built in icon
	 * 
	 * @param iconId
	 */
	public DashInformation(int iconId) {
		mServiceIconId = iconId;
	}

	/**
	 * create a dash information for an external icon
	 * 
	 * @param path
	 */
	public DashInformation(String path) {
		mPathIcon = path;
	}

	/**
	 * define the icone to use for a built in icon
	 * 
	 * @param iconId
	 */
	final public void setServiceIconId(int iconId) {
		mServiceIconId = iconId;
	}

	/**
	 * get the service icon identifier
	 * 
	 * @return
	 */
	final public int getServiceIconId() {
		return mServiceIconId;
	}

	/**
	 * define the icone to use for an external icon
	 * 
	 * @param path
	 */
	final public void setServiceIconPath(String path) {
		mPathIcon = path;
	}

	/**
	 * get external icone path
	 * 
	 * @return
	 */
	final public String getServiceIconPath() {
		return mPathIcon;
	}

	/**
	 * get a list of all known notificatons
	 * 
	 * @return
	 */
	final public List<DashNotification> getNotifications() {
		// Returns the live list. Changes made through it skip the duplicate check and the
		// dashboard refresh done by add and remove.
		return mNotifications;
	}

	/**
	 * get a notification from identifier
	 * 
	 * @param resId
	 * @return
	 */
	final public DashNotification getNotification(int resId) {
		// The first match wins. Returns null when no notification has this id.
		DashNotification value = null;
		for (DashNotification notification : mNotifications) {
			if (resId == notification.getResId()) {
				value = notification;
				break;
			}
		}
		return value;
	}

	/**
	 * get a notification from its login
	 * 
	 * @param extra
	 * @return
	 */
	final public DashNotification getNotification(String extra) {
		// A null or empty login never matches, not even a notification whose own login is null.
		if (TextUtils.isEmpty(extra)) {
			return null;
		}
		for (DashNotification notification : mNotifications) {
			if (extra.equals(notification.getLogin())) {
				return notification;
			}
		}
		return null;
	}

	/**
	 * reset notification count to 0
	 * 
	 * @param resId
	 */
	final public void resetNotification(int resId) {
		for (final DashNotification notification : mNotifications) {
			if (resId == notification.getResId()) {
				// setNotifCount refreshes the dashboard only when the count actually changes. Only
				// the first match is reset.
				notification.setNotifCount(0);
				break;
			}
		}
	}

	/**
	 * reset notification count to 0
	 * 
	 * @param extra
	 */
	final public void resetNotification(String extra) {
		if (TextUtils.isEmpty(extra)) {
			return;
		}

		for (DashNotification notification : mNotifications) {
			if (extra.equals(notification.getLogin())) {
				notification.setNotifCount(0);
				return;
			}
		}
	}

	/**
	 * add a notification
	 * 
	 * @param notifInformation
	 * @return
	 */
	final public boolean addNotification(DashNotification notifInformation) {
		// A duplicate has both the same resId and the same login, and two null logins count as
		// equal. Duplicates are rejected with false and trigger no refresh.
		int length = mNotifications.size();
		while (--length >= 0) {
			DashNotification notifTmp = mNotifications.get(length);
			if (notifInformation.getResId() == notifTmp.getResId()
							&& TextUtils.equals(notifInformation.getLogin(), notifTmp.getLogin())) {
				return false;
			}
		}
		notifInformation.updateDashValue();
		return mNotifications.add(notifInformation);
	}

	/**
	 * remove a notification from its identifier
	 * 
	 * @param resId
	 */
	final public void removeNotification(int resId) {
		int length = mNotifications.size();
		// Walking from the end keeps the index valid. Only the last matching entry is removed.
		while (--length >= 0) {
			DashNotification notifTmp = mNotifications.get(length);
			if (resId == notifTmp.getResId()) {
				notifTmp.updateDashValue();
				mNotifications.remove(length);
				return;
			}
		}
	}

	/**
	 * remove a notification from its login
	 * 
	 * @param extra
	 */
	final public void removeNotification(String extra) {
		// A null or empty login removes nothing.
		if (TextUtils.isEmpty(extra)) {
			return;
		}
		int length = mNotifications.size();
		while (--length >= 0) {
			DashNotification notifTmp = mNotifications.get(length);
			if (TextUtils.equals(extra, notifTmp.getLogin())) {
				notifTmp.updateDashValue();
				mNotifications.remove(length);
				return;
			}
		}
	}
}
