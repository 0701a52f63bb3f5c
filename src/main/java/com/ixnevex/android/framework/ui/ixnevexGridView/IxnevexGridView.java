/*
 * Shows the elements of an IxnevexListModel in a GridView through an inner ListAdapter that
 * inflates one cell layout from a renderer and fills it per element. Each model change sets a
 * refresh flag and starts a countdown run through ManageHandler. The adapter's own DataSetObserver
 * list is notified only when the countdown ends, so a burst of changes yields one notification.
 * The handler is attached after the adapter is installed, and refresh does nothing until it is
 * present.
 */
package com.ixnevex.android.framework.ui.ixnevexGridView;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.ixnevex.android.framework.ui.ixnevexList.IxnevexListModel;
import com.ixnevex.android.framework.ui.ixnevexList.IxnevexListModelListener;
import com.ixnevex.android.framework.utilities.Debug;
import com.ixnevex.android.framework.utilities.gui.HandleAction;
import com.ixnevex.android.framework.utilities.gui.ManageHandler;

import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantLock;

public class IxnevexGridView<ELEMENT> extends GridView {

	/**
	 * REFRESH is both the step subtracted per tick and the value passed as the last argument when
	 * a tick is scheduled. GO is the countdown's starting value.
	 */
	private static final int REFRESH = 12;
	private static final int GO = 123;

	final class IxnevexGridViewAdapter implements ListAdapter,
			IxnevexListModelListener<ELEMENT> {

		/**
		 * Marks a pending change. It is read and cleared under the lock.
		 */
		private boolean needRefresh;
		IxnevexGridViewRenderer<ELEMENT> renderer;
		IxnevexListModel<ELEMENT> ixnevexListModel;
		private ArrayList<DataSetObserver> listeners;
		/**
		 * Holds the remaining countdown. Zero or less means no tick is scheduled.
		 */
		long timeLeft;
		ManageHandler manageHandler;

		/**
		 * Each tick subtracts REFRESH and reschedules itself while time is left. From GO=123 the
		 * value runs 111, 99, and so on to 3 after ten ticks, then -9 on the eleventh, which
		 * notifies observers.
		 */
		private final HandleAction<Object> delayedRefresh = new HandleAction<Object>() {

			@Override
			public void doAction(int actionType, Object o) {
				timeLeft -= REFRESH;
				if (timeLeft > 0) {
					manageHandler.doAction(delayedRefresh, 0, null, REFRESH);
				} else
					realReferesh();
			}
		};
		private ReentrantLock lock;

		public IxnevexGridViewAdapter() {
			ixnevexListModel = new IxnevexListModel<ELEMENT>();
			ixnevexListModel.addIxnevexListModelListener(this);
			listeners = new ArrayList<DataSetObserver>();
			lock = new ReentrantLock();
		}

		/**
		 * Model changes enter here. It sets the flag under the lock and then hands over to
		 * refresh.
		 */
		public void forceRefresh() {
			lock.lock();
			needRefresh = true;
			lock.unlock();
			refresh();
		}

		/**
		 * While no handler is attached this returns early and leaves the flag set. Otherwise it
		 * clears the flag.
		 */
		public void refresh() {
			lock.lock();
			if (!needRefresh || manageHandler == null) {
				lock.unlock();
				return;
			}
			needRefresh = false;
			lock.unlock();

			// A change during a running countdown only resets timeLeft to GO, which restarts the
			// wait without scheduling a second chain. Only an idle countdown schedules the first
			// tick.
			boolean notRunning = timeLeft <= 0L;

			timeLeft = GO;
			if (notRunning) {
				manageHandler.doAction(delayedRefresh, 0, null, REFRESH);
			}
		}

		/**
		 * Notifies each registered observer under the lock. Any Throwable is logged through
		 * Debug.printException, and the lock is released in finally.
		 */
		void realReferesh() {
			try {
				lock.lock();
				for (DataSetObserver listener : listeners) {
					listener.onChanged();
				}
			} catch (Throwable e) {
				Debug.printException(e);
			} finally {
				lock.unlock();
			}
		}

		@Override
		public boolean areAllItemsEnabled() {
			return true;
		}

		@Override
		public boolean isEnabled(int position) {
			return true;
		}

		@Override
		public int getCount() {
			return ixnevexListModel.getSize();
		}

		@Override
		public Object getItem(int position) {
			return ixnevexListModel.getElement(position);
		}

		@Override
		public long getItemId(int position) {
			// Returns -1 for a null element, otherwise the position itself.
			Object object = getItem(position);
			return object == null ? -1 : position;
		}

		@Override
		public int getItemViewType(int position) {
			return 1;
		}

		@Override
		@SuppressWarnings("unchecked")
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses convertView when one is given, otherwise inflates the renderer's layout. The
			// element is cast to ELEMENT without a check.
			Object element = getItem(position);

			View result = convertView;

			if (result == null) {
				LayoutInflater layoutInflater = LayoutInflater
						.from(IxnevexGridView.this.getContext());
				result = layoutInflater.inflate(renderer.obtainElementView(),
						null);
			}
			renderer.updateElementView(result, (ELEMENT) element);
			return result;
		}

		@Override
		public int getViewTypeCount() {
			return 1;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isEmpty() {
			return getCount() == 0;
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			// Observers are kept in a plain list, so registering the same observer twice adds it
			// twice.
			listeners.add(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			listeners.remove(observer);
		}

		@Override
		public void ixnevexListModelChanged(IxnevexListModel<ELEMENT> model,
				int typeChange) {
			// Every change type leads to the same forced, delayed refresh.
			forceRefresh();

		}

	}

	private IxnevexGridViewAdapter adapter;

	public IxnevexGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initializeIxnevexGridView();
	}

	public IxnevexGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initializeIxnevexGridView();
	}

	public IxnevexGridView(Context context) {
		super(context);
		initializeIxnevexGridView();
	}

	/**
	 * The handler is assigned after setAdapter. Until then refresh returns early and leaves the
	 * flag set.
	 */
	private void initializeIxnevexGridView() {
		adapter = new IxnevexGridViewAdapter();
		setAdapter(adapter);

		adapter.manageHandler = new ManageHandler();
	}

	public IxnevexListModel<ELEMENT> getModel() {
		return adapter.ixnevexListModel;
	}

	/**
	 * Moves the adapter's listener from the old model to the new one, then requests a delayed
	 * refresh of observers.
	 */
	public void setModel(IxnevexListModel<ELEMENT> ixnevexListModel) {

		adapter.ixnevexListModel.removeIxnevexListModelListener(adapter);
		adapter.ixnevexListModel = ixnevexListModel;
		adapter.ixnevexListModel.addIxnevexListModelListener(adapter);
		adapter.forceRefresh();
	}

	public IxnevexGridViewRenderer<ELEMENT> getRenderer() {
		return adapter.renderer;
	}

	/**
	 * getView uses the renderer directly, so set it before items are shown.
	 */
	public final void setRenderer(IxnevexGridViewRenderer<ELEMENT> renderer) {
		adapter.renderer = renderer;
	}

}
