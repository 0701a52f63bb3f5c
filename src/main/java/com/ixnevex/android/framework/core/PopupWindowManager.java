/*
 * Keeps PopupWindows by integer ID and shows, moves or dismisses them on the activity thread.
 * createPopup registers a PopupWindow once per ID. showAt and dismiss wrap the window and its
 * position in a ShowAt and post it to handleActionShowAt through doActionInThreadActivity, so
 * callers such as the notification refresh thread can use them. getPopupDimension reads the
 * content view's measured size on the caller's thread.
 */
package com.ixnevex.android.framework.core;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.ixnevex.android.framework.utilities.gui.Dimension;
import com.ixnevex.android.framework.utilities.gui.HandleAction;
import com.ixnevex.android.framework.utilities.thread.DelayedAction;
import com.ixnevex.android.framework.utilities.thread.DelayedActionManager;

/**
 * Provide a simple mechanism to handle pop up
 */
public class PopupWindowManager {


	/**
	 * Action IDs understood by handleActionShowAt.
	 */
	private static final int SHOW = 0;

	private static final int DISMISS = 1;

	private SparseArray<Popup> popupWindowList;

	IxnevexActivity<?> activity;

	PopupWindowManager(IxnevexActivity<?> activity) {
		this.activity = activity;
		this.popupWindowList = new SparseArray<Popup>();
	}

	/**
	 * Returns false and leaves the registered popup unchanged when popupID is already in use.
	 */
	public boolean createPopup(int popupID, View viewContent, Drawable dr) {
		boolean createSuccessfull = true;
		Popup popup = popupWindowList.get(popupID);
		if (popup != null) {
			createSuccessfull = false;
		} else {
			PopupWindow popupWindow = new PopupWindow(activity);
			// A background drawable is set in every case; a null dr becomes an empty
			// BitmapDrawable.
			if (dr == null) {
				popupWindow.setBackgroundDrawable(new BitmapDrawable());
			} else {
				popupWindow.setBackgroundDrawable(dr);
			}
			popupWindow.setWidth(LayoutParams.WRAP_CONTENT);
			popupWindow.setHeight(LayoutParams.WRAP_CONTENT);
			popupWindow.setContentView(viewContent);
			popup = new Popup(popupID, popupWindow);
			popupWindowList.put(popupID, popup);
		}

		return createSuccessfull;
	}

	/**
	 * The shorter overloads default to TOP|LEFT gravity and a null anchor view.
	 */
	public boolean showAt(int x, int y, int popupID) {
		return showAt(x, y, Gravity.TOP | Gravity.LEFT, popupID, null);
	}

	public boolean showAt(int x, int y, int corner, int popupID) {
		return showAt(x, y, corner, popupID, null);
	}

	public boolean showAt(int x, int y, int popupID, View view) {
		return showAt(x, y, Gravity.TOP | Gravity.LEFT, popupID, view);
	}

	/**
	 * Returns false only for an unknown popupID; true means the request was posted, not that the
	 * popup is visible.
	 */
	public boolean showAt(int x, int y, int corner, int popupID, View view) {
		boolean showSuccessfull = true;
		Popup popup = popupWindowList.get(popupID);
		if (popup == null) {
			showSuccessfull = false;
		} else {
			/*
			 * Show at the contentView of the parent activity.
			 */
			if (view == null) {
				// A null view anchors the popup to the activity's content view.
				view = activity.contentView;
			}
			
			activity.doActionInThreadActivity(handleActionShowAt, PopupWindowManager.SHOW, new ShowAt(popup.popupWindow, view, corner, x, y));
			
			
		}
		return showSuccessfull;
	}

	/**
	 * Used for the retry below: after the delay, it posts the same ShowAt back to
	 * handleActionShowAt on the activity thread.
	 */
	DelayedAction delayedAction = new DelayedAction() {
		
		@Override
		public void doAction(int actionID, Object... parameters) {
			activity.doActionInThreadActivity(handleActionShowAt, actionID, (ShowAt)parameters[0]);
		}
	};
	
	HandleAction<ShowAt> handleActionShowAt = new HandleAction<PopupWindowManager.ShowAt>() {
		
		@Override
		public void doAction(int actionID, ShowAt showAt) {
			switch (actionID) {
				case PopupWindowManager.SHOW:
					if (activity.isActivityInActiveState() == false) {
						// While the activity is inactive, this retries every 123 ms through
						// delayedAction, which reposts to the activity thread. It keeps retrying
						// until the activity is active, and stops once the activity is finishing.
						if (activity.isFinishing() == false) {
							DelayedActionManager.doActionLater(delayedAction, actionID, 123, showAt);
						}
					} else {
						/*
						 * Force a new layout of the popup content.
						 */
						View view = showAt.popupWindow.getContentView();
						// Marks the content view for a new layout pass so changed content such as
						// new text is laid out again.
						view.forceLayout();
						view.requestLayout();
						view.invalidate();
						// The first SHOW places the popup with showAtLocation. Later ones only
						// move it with update and keep its width and height.
						// IxnevexNotificationManager's slide loops move it one pixel at a time
						// this way.
						if (showAt.popupWindow.isShowing() == false) {
							showAt.popupWindow.showAtLocation(showAt.view, showAt.gravity, showAt.x, showAt.y);
						} else {
							showAt.popupWindow.update(showAt.x, showAt.y, showAt.popupWindow.getWidth(), showAt.popupWindow.getHeight());
						}
					}
					break;
				case PopupWindowManager.DISMISS:
					showAt.popupWindow.dismiss();
					break;
			}
		}
	};
	
	/**
	 * One posted request; a DISMISS request uses only popupWindow.
	 */
	static class ShowAt {
		PopupWindow popupWindow;
		View view;
		int gravity;
		int x;
		int y;
		
		ShowAt(PopupWindow popupWindow, View view, int gravity, int x, int y) {
			this.popupWindow = popupWindow;
			this.view = view;
			this.gravity = gravity;
			this.x = x;
			this.y = y;
		}
	}
	
	/**
	 * Returns null for an unknown ID; the size is the content view's last measured size, 0 by 0 if
	 * it has never been measured.
	 */
	public Dimension getPopupDimension(int popupID) {
		Dimension dimension;
		Popup popup = popupWindowList.get(popupID);
		if (popup == null) {
			dimension = null;
		} else {
			View view = popup.popupWindow.getContentView();
			view.forceLayout();
			view.requestLayout();
			view.invalidate();
			dimension = new Dimension(view.getMeasuredWidth(), view.getMeasuredHeight());
		}
		return dimension;
	}

	/**
	 * Unknown IDs are ignored; the dismissal runs on the activity thread.
	 */
	public void dismiss(int popupID) {
		Popup popup = popupWindowList.get(popupID);
		if (popup != null) {
			activity.doActionInThreadActivity(handleActionShowAt, PopupWindowManager.DISMISS, new ShowAt(popup.popupWindow, null, 0, 0, 0));
		}
	}

	class Popup {

		int popupId;
		PopupWindow popupWindow;

		Popup(int popupId, PopupWindow popupWindow) {
			this.popupId = popupId;
			this.popupWindow = popupWindow;
		}
	}
}
