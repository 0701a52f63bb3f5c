package com.ixnevex.android.framework.ui.ixnevexList;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.ixnevex.android.framework.utilities.Debug;
import com.ixnevex.android.framework.utilities.gui.HandleAction;
import com.ixnevex.android.framework.utilities.gui.ManageHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import ixnevex.android.microsoft.wlm.R;

/**
 * A ListView over a IxnevexListModel that shows only the elements the filter accepts, drawn by the
 * renderer. Changes are grouped and applied after a short delay on manageHandler.
 */
public class IxnevexList<T> extends ListView {
	/**
	 * Adapter showing the filtered elements of the model with the current
	 * renderer. The refresh of the list is delayed to group the changes.
	 */
	final class IxnevexListAdapter implements ListAdapter, IxnevexListModelListener<T> {

		/**
		 * Each tick subtracts REFRESH from timeLeft and reschedules itself until timeLeft reaches
		 * 0. With GO = 100 and REFRESH = 10 that is 10 ticks. Since refresh() resets timeLeft to
		 * GO, a burst of changes gives one real refresh, 10 ticks after the last change.
		 */
		private final transient HandleAction<Object> delayedRefresh = new HandleAction<Object>() {
			/**
			 * Count down the delay and do the real refresh once it is elapsed.
			 */
			@Override
			public final void doAction(final int cmd, final Object arg) {
				timeLeft -= REFRESH;
				if (timeLeft > 0) {
					manageHandler.doAction(delayedRefresh, 0, null, REFRESH);
				} else {
					realReferesh();
				}
			}
		};

		/**
		 * The registered listeners.
		 */
		private final List<DataSetObserver> listeners = new ArrayList<DataSetObserver>();

		/**
		 * Is the list needs a refresh.
		 */
		private boolean needRefresh = false;

		/**
		 * The current count of element.
		 */
		private int count = 0;

		/**
		 * The time before the list be refresh.
		 */
		long timeLeft = 0;

		/**
		 * The lock for the list.
		 */
		private final ReentrantLock lock = new ReentrantLock();

		/**
		 * The current items.
		 */
		private T[] array = null;

		/**
		 * Set by forceScrollDown(), then read and cleared by the next realReferesh().
		 */
		boolean forceGoDown = false;

		/**
		 * The default constructor.
		 */
		private IxnevexListAdapter() {
			super();
		}

		/**
		 * Force an update of the list. Mainly to update the current list if a
		 * new filter is set.
		 */
		public final void forceRefresh() {
			// needRefresh is set under the lock. refresh() then clears it and starts or extends
			// the countdown.
			lock.lock();
			needRefresh = true;
			lock.unlock();
			refresh();
		}

		/**
		 * Recompute the list and its current size.
		 */
		public final void refresh() {
			boolean mustGo;

			try {
				lock.lock();
				// Before manageHandler exists (init() builds the adapter first), needRefresh stays
				// true, so the request is kept for a later call.
				if (!needRefresh || manageHandler == null) {
					return;
				}
				needRefresh = false;
			} finally {
				lock.unlock();
			}

			// Restart the delay; the countdown is only scheduled if none is
			// already running
			mustGo = timeLeft <= 0;

			timeLeft = GO;

			if (mustGo) {
				manageHandler.doAction(delayedRefresh, 0, null, REFRESH);
			}
		}

		/**
		 * Recomputes the visible count, snapshots the model and notifies every DataSetObserver.
		 * Runs only when the countdown ends.
		 */
		void realReferesh() {
			// Remember whether a scroll down was requested before resetting it
			final boolean goDown = forceGoDown;
			// Scroll down only if forced or if the list is shown near its
			// bottom
			boolean go = forceGoDown || count - getLastVisiblePosition() < 2;
			// Put the go down mechanism back to the default behavior for the
			// next refresh
			forceGoDown = false;
			// newCount is the number of elements the filter accepts, or the model size when there
			// is no filter. The go test above still uses the previous count.
			int newCount = 0;
			final int size = ixnevexListModel.getSize();
			if (filter == null) {
				newCount = size;
			} else {
				for (int i = 0; i < size; i++) {
					if (filter.isVisible(ixnevexListModel.getElement(i))) {
						newCount++;
					}
				}
			}

			try {
				lock.lock();

				count = newCount;
				// array holds every model element, unfiltered. getItem() applies the filter again
				// to map a position.
				array = ixnevexListModel.toArray();
				for (final DataSetObserver listener : listeners) {
					listener.onChanged();
				}

				// Scrolls only when scrolling is wanted (scrollToEndWhenInsert or a forced scroll)
				// and go holds. A forced scroll always makes go true.
				if (!scrollToEndWhenInsert && !goDown || !go) {
					return;
				}
				setSelection(count);
			} catch (Throwable e) {
				Debug.printException(e);
			} finally {
				lock.unlock();
			}
		}

		public final boolean areAllItemsEnabled() {
			return true;
		}

		public final boolean isEnabled(final int position) {
			return true;
		}

		/**
		 * Return the current count (recompute it if needed).
		 */
		public final int getCount() {
			// The first call forces a computation. array stays null until the countdown has run.
			if (array == null) {
				forceRefresh();
			}

			refresh();
			lock.lock();
			int result = count;
			lock.unlock();

			// With no visible element and an empty-view layout, one row is reported so that the
			// empty view can be shown. NO_EMPTY_VIEW (-1) and 0 disable this.
			if (result == 0 && ixnevexListRenderer.getEmptyView() > 0) {
				result = 1;
			}
			return result;
		}

		/**
		 * Same as getCount(), but reports 0 rather than 1 when only the empty view would show.
		 */
		public final int getCountWithoutEmptyView() {

			if (array == null) {
				forceRefresh();
			}

			refresh();
			lock.lock();
			final int result = count;

			lock.unlock();
			return result;
		}

		/**
		 * Get the item at the position.
		 * 
		 * @param position
		 *            the position of the item to get.
		 */
		public final T getItem(final int position) {
			if (array == null) {
				forceRefresh();
			}
			refresh();
			lock.lock();

			try {
				if (array == null) {
					return null;
				}

				// Without a filter, the position indexes array directly. An out-of-range position
				// is caught below and gives null.
				if (filter == null) {
					return array[position];
				}

				T result = null;

				int res = position;

				int length = array.length;

				// Counts visible elements until res drops below 0, leaving result on the
				// position-th visible one. With visible flags [yes, no, yes] and position 1, res
				// goes to 0 at index 0, stays at index 1 and reaches -1 at index 2, so array[2] is
				// returned.
				for (int i = 0; res >= 0 && i < length; i++) {
					result = array[i];
					if (filter.isVisible(result)) {
						--res;
					}
				}
				return result;
			} catch (Exception e) {
				Debug.printException(e);
				return null;
			} catch (Error e) {
				Debug.printException(e);
				return null;
			} finally {
				lock.unlock();
			}
		}

		public final long getItemId(final int position) {
			// Ids are positions, so they change whenever the content shifts; hasStableIds() is
			// false.
			return position;
		}

		public final int getItemViewType(final int position) {
			// The type is a layout resource id from the renderer, or the empty-view layout when
			// nothing is visible.
			if (count == 0 && ixnevexListRenderer.getEmptyView() > 0) {
				return ixnevexListRenderer.getEmptyView();
			}
			return ixnevexListRenderer.getLayoutFor(getItem(position));
		}

		/**
		 * convertView is reused only when its tag records the same layout id this row needs.
		 * Otherwise a new view is inflated and tagged with that id.
		 */
		public View getView(final int position, final View convertView,
				final ViewGroup parent) {
			// The current layout of this item view
			int viewTypeIndex = -1;

			if (convertView != null) {
				final Object currentLayout = convertView
						.getTag(R.id.frameworkIxnevexListComponentLayout);
				if (currentLayout != null) {
					viewTypeIndex = (Integer) currentLayout;
				}
			}

			final int emptyView = ixnevexListRenderer.getEmptyView();
			View result;
			if (count == 0 && emptyView > 0) {
				if (convertView == null || viewTypeIndex != emptyView) {
					result = LayoutInflater.from(getContext()).inflate(
							ixnevexListRenderer.getEmptyView(), null);
					result
							.setTag(R.id.frameworkIxnevexListComponentLayout,
									emptyView);
				} else {
					result = convertView;
				}
				ixnevexListRenderer.updateEmptyView(result);
			} else {
				// Get the current element.
				final T element = getItem(position);

				final int item_index = ixnevexListRenderer
						.getLayoutFor(element);
				if (convertView == null || viewTypeIndex != item_index) {
					result = LayoutInflater.from(getContext()).inflate(
							item_index, null);
					result.setTag(
							R.id.frameworkIxnevexListComponentLayout,
							item_index);
				} else {
					result = convertView;
				}

				// Every row is rebound, including a reused one.
				ixnevexListRenderer.updateView(result, element);

				// These three calls make a reused view measure and draw again with its new
				// content.
				result.forceLayout();
				result.requestLayout();
				result.invalidate();
			}
			return result;
		}

		public int getViewTypeCount() {
			return ixnevexListRenderer.getViewTypeCount();
		}

		public final boolean hasStableIds() {
			return false;
		}

		public boolean isEmpty() {
			return (getCount() == 0);
		}

		public void registerDataSetObserver(final DataSetObserver observer) {
			listeners.add(observer);
		}

		public void unregisterDataSetObserver(final DataSetObserver observer) {
			listeners.remove(observer);
		}

		/**
		 * Every kind of change (ADD, REMOVE, UPDATE) triggers the same delayed refresh.
		 */
		public void ixnevexListModelChanged(
				final IxnevexListModel<T> ixnevexListModel, final int typeChange) {
			forceRefresh();
		}

	}

	/**
	 * One countdown step and the full delay, in the units manageHandler.doAction takes. GO /
	 * REFRESH gives 10 ticks.
	 */
	private static final int REFRESH = 10;
	private static final int GO = 100;
	FilterIxnevex<T> filter;
	IxnevexListModel<T> ixnevexListModel;
	IxnevexListRenderer<T> ixnevexListRenderer;
	/**
	 * When true, a refresh scrolls to the end if the list was already shown near its bottom.
	 */
	boolean scrollToEndWhenInsert = false;
	private IxnevexListAdapter ixnevexListAdapter;

	ManageHandler manageHandler;

	public IxnevexList(final Context context) {
		super(context);
		init();
	}

	public IxnevexList(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		// Attributes are read first. Adding a header or footer there already calls init(), and
		// init() runs again below; the last call supplies the model, renderer and adapter.
		extractAttributes(context, attrs);
		init();
	}

	public IxnevexList(final Context context, final AttributeSet attrs,
			final int defStyle) {
		super(context, attrs, defStyle);
		extractAttributes(context, attrs);
		init();
	}

	// To extract the Attributes found in the XML view
	private void extractAttributes(final Context context,
			final AttributeSet attrSet) {
		// Index 0 of IxnevexListAttributes is the header layout and index 1 the footer layout, with
		// 0 meaning none. The TypedArray is recycled once both are read.
		final TypedArray ta = context.obtainStyledAttributes(attrSet,
				R.styleable.IxnevexListAttributes);

		// Set the Header
		final int headerId = ta.getResourceId(0, 0);
		if (headerId > 0) {
			header = View.inflate(context, headerId, null);
			addHeaderView(header, null, false);
		}

		// Set the Footer
		final int footerId = ta.getResourceId(1, 0);
		if (footerId > 0) {
			footer = View.inflate(context, footerId, null);
			addFooterView(footer, null, false);
		}

		ta.recycle();

	}

	private View header, footer;

	/**
	 * The shared function to init the list.
	 */
	private final void init() {
		// Every call replaces the adapter, model, renderer and handler, so a model or renderer set
		// earlier is dropped. scrollToEndWhenInsert goes back to false, while the filter is kept.
		scrollToEndWhenInsert = false;
		ixnevexListAdapter = new IxnevexListAdapter();
		ixnevexListModel = new IxnevexListModel<T>();
		ixnevexListModel.addIxnevexListModelListener(ixnevexListAdapter);
		ixnevexListRenderer = new DefaultIxnevexListRenderer<T>();
		setAdapter(ixnevexListAdapter);
		// A cache colour hint of 0 (transparent) lets the list scroll over a non-opaque
		// background.
		setCacheColorHint(0);
		// manageHandler is created last. Until then, refresh() keeps any pending request.
		manageHandler = new ManageHandler();
	}

	/**
	 * Add the footer, then re-initialize the list.
	 * 
	 * @see android.widget.ListView#addFooterView(android.view.View)
	 */
	@Override
	public final void addFooterView(final View v) {
		// Like the other header and footer overrides, this re-runs init(), which replaces the
		// model and renderer. Add headers and footers before setting them.
		super.addFooterView(v);
		init();
	}

	/**
	 * Add the footer, then re-initialize the list.
	 * 
	 * @see android.widget.ListView#addFooterView(android.view.View,
	 *      java.lang.Object, boolean)
	 */
	@Override
	public final void addFooterView(final View v, final Object data,
			final boolean isSelectable) {
		super.addFooterView(v, data, isSelectable);
		init();
	}

	/**
	 * Add the header, then re-initialize the list.
	 * 
	 * @see android.widget.ListView#addHeaderView(android.view.View,
	 *      java.lang.Object, boolean)
	 */
	@Override
	public final void addHeaderView(final View v, final Object data,
			final boolean isSelectable) {
		super.addHeaderView(v, data, isSelectable);
		init();
	}

	/**
	 * Add the header, then re-initialize the list.
	 * 
	 * @see android.widget.ListView#addHeaderView(android.view.View)
	 */
	@Override
	public final void addHeaderView(final View v) {
		super.addHeaderView(v);
		init();
	}

	/**
	 * @return the scrollToEndWhenInsert
	 */
	public boolean isScrollToEndWhenInsert() {
		return scrollToEndWhenInsert;
	}

	/**
	 * @param scrollToEndWhenInsert
	 *            the scrollToEndWhenInsert to set
	 */
	public void setScrollToEndWhenInsert(final boolean scrollToEndWhenInsert) {
		this.scrollToEndWhenInsert = scrollToEndWhenInsert;
	}

	/**
	 * Getter of ixnevexListAdapter.
	 * 
	 * @return the ixnevexListAdapter.
	 */
	public IxnevexListAdapter getIxnevexListAdapter() {
		return ixnevexListAdapter;
	}

	/**
	 * @return the filter
	 */
	public FilterIxnevex<T> getFilter() {
		return filter;
	}

	/**
	 * Replace the list and force to redisplay it.
	 * 
	 * @param filter
	 *            The filter to use. Null means no filter.
	 * @param ixnevexListModel
	 *            The new IxnevexListModel to use.
	 * @param ixnevexListRenderer
	 *            The new IxnevexListRenderer to use.
	 */
	public void reinitialize(final FilterIxnevex<T> filter,
			final IxnevexListModel<T> ixnevexListModel,
			final IxnevexListRenderer<T> ixnevexListRenderer) {
		this.filter = filter;
		// The adapter moves from the old model to the new one, so the old model no longer
		// refreshes this list.
		this.ixnevexListModel.removeIxnevexListModelListener(ixnevexListAdapter);
		this.ixnevexListModel = ixnevexListModel;
		this.ixnevexListModel.addIxnevexListModelListener(ixnevexListAdapter);
		this.ixnevexListRenderer = ixnevexListRenderer;
		ixnevexListAdapter.forceRefresh();

	}

	/**
	 * Set the filter. Force the list to be refresh.
	 * 
	 * @param filter
	 *            the filter to set (if null, no filter applied).
	 */
	public void setFilter(final FilterIxnevex<T> filter) {
		this.filter = filter;
		ixnevexListAdapter.forceRefresh();
	}

	/**
	 * @return the ixnevexListModel
	 */
	public IxnevexListModel<T> getIxnevexListModel() {
		return ixnevexListModel;
	}

	/**
	 * Set the new Model to use and force the list to display it.
	 * 
	 * @param ixnevexListModel
	 *            the model to set
	 */
	public void setIxnevexListModel(final IxnevexListModel<T> ixnevexListModel) {
		// Same listener move as in reinitialize().
		this.ixnevexListModel.removeIxnevexListModelListener(ixnevexListAdapter);
		this.ixnevexListModel = ixnevexListModel;
		this.ixnevexListModel.addIxnevexListModelListener(ixnevexListAdapter);
		ixnevexListAdapter.forceRefresh();
	}

	/**
	 * @return the ixnevexListRenderer
	 */
	public IxnevexListRenderer<T> getIxnevexListRenderer() {
		return ixnevexListRenderer;
	}

	/**
	 * Replace the ixnevexListRenderer. Force to the list to be refresh.
	 * 
	 * @param ixnevexListRenderer
	 *            the ixnevexListRenderer to set
	 */
	public void setIxnevexListRenderer(
			final IxnevexListRenderer<T> ixnevexListRenderer) {
		this.ixnevexListRenderer = ixnevexListRenderer;
		ixnevexListAdapter.forceRefresh();
	}

	/**
	 * Get the item at the position (without counting the one that has been
	 * filtered).
	 * 
	 * @param position
	 *            the position of the item to get.
	 * @return The element at the position in the filtered list.
	 */
	public final T getFilteredItem(final int position) {
		return ixnevexListAdapter.getItem(position);
	}

	/**
	 * Makes the next refresh scroll to the end, whatever scrollToEndWhenInsert says and wherever
	 * the list is shown.
	 */
	public final void forceScrollDown() {
		ixnevexListAdapter.forceGoDown = true;
		ixnevexListAdapter.forceRefresh();
	}

	/**
	 * The Header of the IxnevexList (can be null).
	 * 
	 * @return the header
	 */
	public final View getHeader() {
		return header;
	}

	/**
	 * The footer (can be null).
	 * 
	 * @return The footer of the list.
	 */
	public final View getFooter() {
		return footer;
	}

	/**
	 * Get the count but without the one of the empty view.
	 * 
	 * @return The Filtered count
	 */
	public final int getCountWithoutEmptyView() {
		return ixnevexListAdapter.getCountWithoutEmptyView();
	}
}
