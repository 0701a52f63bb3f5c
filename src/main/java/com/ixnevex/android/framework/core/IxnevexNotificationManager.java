/*
 * Shows queued text notifications in a popup that slides up from below the activity's content
 * view, holds, and slides back down, one at a time on a background thread. The showNotification
 * methods enqueue a Notification and start a ThreadRefresh when none is running.
 * refreshNotification drains the queue and hands each text to the activity thread through
 * handleAction. It then waits on LOCK until that callback has measured the popup and set step to
 * 1. hideImmediately is shared with onTouch and clearNotificationQueue and cuts the slide short,
 * and a touch on the text runs the current notification's DelayedAction or HandleAction.
 */
package com.ixnevex.android.framework.core;

import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.ixnevex.android.framework.utilities.Utilities;
import com.ixnevex.android.framework.utilities.gui.Dimension;
import com.ixnevex.android.framework.utilities.gui.HandleAction;
import com.ixnevex.android.framework.utilities.list.Queue;
import com.ixnevex.android.framework.utilities.thread.DelayedAction;
import com.ixnevex.android.framework.utilities.thread.DelayedActionManager;

class IxnevexNotificationManager implements View.OnTouchListener {

	/**
	 * Popup ID under which the single notification popup is registered with PopupWindowManager.
	 */
	static final int                NOTIFICATION_ID           = -1;

	/**
	 * Monitor used only for the wait/notify handshake with handleAction; the synchronized methods
	 * lock the manager itself instead.
	 */
	final Object                    LOCK                      = new Object();

	/**
	 * A reference to the parent activity.
	 */
	IxnevexActivity<?>                activity;

	TextView                        textView;
	Dimension                       dimension;
	Queue<Notification>             notificationsQueue;
	boolean                         hideImmediately;
	/**
	 * 0 while the refresh thread waits for handleAction to set the text and measure the popup;
	 * handleAction sets it to 1.
	 */
	int                             step;
	/**
	 * Non-null while a refresh thread runs; it is set and cleared only under the manager's
	 * monitor, so the showNotification methods never start a second one.
	 */
	ThreadRefresh                   threadRefresh;
	Notification                    actualNotification;

	IxnevexNotificationManager(IxnevexActivity<?> activity) {
		/*
		 * Construct base component
		 */
		this.activity = activity;
		this.textView = new TextView(activity);
		hideImmediately = false;
		notificationsQueue = new Queue<Notification>();

		/*
		 * Hook on user input to advise Notification DelayedAction that it can
		 * actually do notification.
		 */
		textView.setOnTouchListener(this);
		textView.setTextColor(activity.getTextColorNotification());

		// Registers the text view as popup NOTIFICATION_ID; if that ID is already registered,
		// createPopup returns false and keeps the existing popup.
		activity.popupWindowManager.createPopup(NOTIFICATION_ID, textView, activity.getBackgroundNotification());
	}

	/**
	 * A touch on this notification runs delayedAction with actionID and parameters through
	 * DelayedActionManager.
	 */
	public synchronized void showNotification(CharSequence element, DelayedAction delayedAction, int actionID, Object... parameters) {
		notificationsQueue.enqueue(new Notification<Object>(delayedAction, element, actionID, parameters));
		if (threadRefresh == null) {
			threadRefresh = new ThreadRefresh();
			threadRefresh.start();
		}
	}

	/**
	 * A touch on this notification runs handleAction with actionID and parameter on the activity
	 * thread.
	 */
	public synchronized <T> void showNotification(CharSequence element, HandleAction<T> handleAction, int actionID, T parameter) {
		notificationsQueue.enqueue(new Notification<T>(handleAction, element, actionID, parameter));
		if (threadRefresh == null) {
			threadRefresh = new ThreadRefresh();
			threadRefresh.start();
		}
	}

	public void clearNotificationQueue() {
		notificationsQueue.clear();
		hideImmediately = true;
	}

	void refreshNotification() {

		while (notificationsQueue.isEmpty() == false) {
			actualNotification = notificationsQueue.dequeue();
			step = 0;
			// Action 0 runs on the activity thread: it sets the text, measures and dismisses the
			// popup, then sets step to 1.
			activity.doActionInThreadActivityWhenActive(handleAction, step, actualNotification.element);

			// Wakes on LOCK.notify or every 123 ms to recheck step, so a notify sent before the
			// wait only delays the loop.
			while (step == 0) {
				synchronized (LOCK) {
					try {
						LOCK.wait(123);
					} catch (Exception e) {
						// Nothing to do
					}
				}
			}

			/*
			 * Reset flag of "object to destroy"
			 */
			hideImmediately = false;
			// Right-aligns the popup: x is the content width minus the popup width.
			int x = activity.contentView.getMeasuredWidth() - dimension.width;
			// Example: with content height 800 and popup height 40, fromY = 800 + 40 + 12 = 852,
			// below the visible area, and toY = (800 * 3 >> 2) - 52 = 548. The popup rises 305
			// one-pixel steps, 12 ms apart.
			int fromY = activity.contentView.getMeasuredHeight() + dimension.height + 12;
			int toY = (activity.contentView.getMeasuredHeight() * 3) >> 2;
			toY -= (dimension.height + 12);

			/*
			 * Scroll from bottom to top
			 */
			for (int y = fromY; y >= toY && hideImmediately == false; y--) {

				// Once the activity leaves the active state, both slide loops stop at their next
				// condition check.
				if (activity.isActivityInActiveState() == false) {
					hideImmediately = true;
				}

				activity.popupWindowManager.showAt(x, y, Gravity.TOP | Gravity.LEFT, NOTIFICATION_ID);
				Utilities.sleep(12);
			}

			/*
			 * Let thread live to see it.
			 */
			if (hideImmediately == false) {
				Utilities.sleep(1234);
			}

			/*
			 * Scroll from top to bottom
			 */
			for (int y = toY; y < fromY && hideImmediately == false; y++) {

				if (activity.isActivityInActiveState() == false) {
					hideImmediately = true;
				}

				// The downward slide sleeps 1 ms per pixel, so it runs faster than the 12 ms rise.
				activity.popupWindowManager.showAt(x, y, Gravity.TOP | Gravity.LEFT, NOTIFICATION_ID);
				Utilities.sleep(1);
			}

			step = 0;
			// Action 0 with an empty string clears the text, re-measures and dismisses the popup;
			// nothing waits on step here.
			activity.doActionInThreadActivityWhenActive(handleAction, step, "");

			Utilities.sleep(123);

			// After the last queued notification, an extra 1234 ms pause follows before the loop
			// ends.
			if (notificationsQueue.isEmpty() && hideImmediately == false) {
				Utilities.sleep(1234);
			}

		}// End while (notificationsQueue.isEmpty() == false)

		// Clears threadRefresh under the same monitor as showNotification; an item queued after
		// the loop's last isEmpty check gets a new thread instead of staying queued.
		synchronized (this) {
			threadRefresh = null;
			if (notificationsQueue.isEmpty() == false) {
				threadRefresh = new ThreadRefresh();
				threadRefresh.start();
			}
		}
	}

	/**
	 * Implements OnTouchListener of the notification textView.
	 */
	public boolean onTouch(View view, MotionEvent motionEvent) {
		boolean touchHandled = false;

		// The DelayedAction is checked first; the touch is reported as handled only when the
		// current notification carries an action.
		if (actualNotification != null && actualNotification.delayedAction != null) {
			DelayedActionManager.doActionId(actualNotification.delayedAction, actualNotification.actionID, actualNotification.parameters);
			hideImmediately = true;
			touchHandled = true;
		} else if (actualNotification != null && actualNotification.handleAction != null) {
			activity.doActionInThreadActivity(actualNotification.handleAction, actualNotification.actionID,actualNotification.parameter);
			hideImmediately = true;
			touchHandled = true;
		}

		return touchHandled;
	}

	class ThreadRefresh extends Thread {
		@Override
		public void run() {
			refreshNotification();
		}
	}

	/**
	 * Runs on the activity thread; only actionID 0 is handled.
	 */
	private HandleAction<Object> handleAction = new HandleAction<Object>() {

		@Override
		public void doAction(int actionID, Object parameter) {
			switch (actionID) {
				case 0:
					textView.setText((CharSequence) parameter);
					dimension = activity.popupWindowManager.getPopupDimension(NOTIFICATION_ID);
					activity.popupWindowManager.dismiss(NOTIFICATION_ID);

					// getPopupDimension returns null for an unregistered ID; a default Dimension
					// keeps the position arithmetic in refreshNotification from dereferencing
					// null.
					if (dimension == null) {
						dimension = new Dimension();
					}
					// step is set before notify so the woken loop sees 1 on its next check.
					step = 1;
					synchronized (LOCK) {
						LOCK.notify();
					}
					break;
			}

		}
	};

	/**
	 * Which constructor is called decides which action is set: delayedAction with parameters, or
	 * handleAction with parameter.
	 */
	static class Notification<T> {

		int actionID;
		CharSequence element;
		DelayedAction delayedAction;
		Object[] parameters;
		HandleAction<?> handleAction;
		T parameter; 

		Notification(DelayedAction delayedAction, CharSequence element, int actionID, Object... parameters) {
			this.delayedAction = delayedAction;
			this.element = element;
			this.actionID = actionID;
			this.parameters = parameters;
		}
		
		Notification(HandleAction<T> handleAction, CharSequence element, int actionID, T parameter) {
			this.handleAction = handleAction;
			this.element = element;
			this.actionID = actionID;
			this.parameter = parameter;
		}

	}

}
