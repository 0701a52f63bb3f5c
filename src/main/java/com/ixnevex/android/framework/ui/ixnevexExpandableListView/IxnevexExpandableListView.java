/*
 * Shows a two-level list whose groups and children come from a model, and whose row layouts and
 * row content come from a renderer. The inner adapter answers the list's queries by reading the
 * model by position. It also registers itself as a model listener and passes each model change on
 * to the list's data set observers. Row views are cached per group value, and per child value
 * within a group; they are inflated from the renderer's layout ids and refreshed through the
 * renderer on every request. Construction creates an empty model and wires up the adapter, but a
 * renderer must be set before any row is drawn, because both view methods call it.
 */
package com.ixnevex.android.framework.ui.ixnevexExpandableListView;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * The whole Ixnevex Expandable layout justify by itself provided it has access
 * to the items it contain and three methods :
 * 
 * -One renderer that handle getChildView and getGroupView
 * 
 * -Two methods that queries the present number of items and the items itself.
 * 
 * 
 */
public class IxnevexExpandableListView<G, C> extends ExpandableListView {

    /**
     * Add padding swift for all groups
     */
    private final static int PADDING_SWIFT = 50;

    public IxnevexExpandableListView(final Context context) {
        super(context);
        init();
    }

    public IxnevexExpandableListView(final Context context,
            final AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public IxnevexExpandableListView(final Context context,
            final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        init();
    }


    /**
     * Package-visible so the inner adapter reads it directly; replacing it goes through the
     * setter, which moves the adapter's listener registration to the new model.
     */
    IxnevexExpandableListViewModel<G, C> ixnevexExpandableListViewModel;

    /**
     * Null until setIxnevexExpandableListViewRenderer is called, while getGroupView and
     * getChildView both dereference it.
     */
    IxnevexExpandableListViewRenderer<G, C> ixnevexExpandableListViewRenderer;

    /**
     * Serves both as the list's ExpandableListAdapter and as a model listener, so a model mutation
     * reaches the list through ixnevexExpandableListViewModelChanged and then fireChanged.
     */
    public class IxnevexExpandableListViewAdapter implements ExpandableListAdapter, IxnevexExpandableListViewModelListener<G, C> {
        private ArrayList<DataSetObserver> listeners = new ArrayList<DataSetObserver>();
        /**
         * Keyed by value; a cached View that is already shown in the list is replaced by a newly
         * inflated one, so equal values never share one View at the same time.
         */
        Hashtable<G,View> groupViews=new Hashtable<G, View>();
        /**
         * Two-level cache keyed by group value, then by child value, so equal child values under
         * different groups get separate views, while equal child values within one group share one
         * slot.
         */
        Hashtable<G,Hashtable<C,View>> childrenViews=new Hashtable<G,Hashtable<C,View>>();

        IxnevexExpandableListViewAdapter() {
        }

        /**
         * Each observer gets onChanged.
         */
        protected void fireChanged() {
            // Observers are called in registration order on the thread that changed the model.
            for (DataSetObserver dataSetObserver : listeners) {
                dataSetObserver.onChanged();
            }
        }

        public boolean areAllItemsEnabled() {
            return true;
        }

        /** {@inheritDoc} */
        public Object getChild(final int groupPosition, final int childPosition) {
            return ixnevexExpandableListViewModel.getChild(groupPosition,
                    childPosition);
        }

        /** {@inheritDoc} */
        public long getChildId(final int groupPosition, final int childPosition) {
            // Ids are plain positions, matching hasStableIds returning false; a child's id changes
            // whenever a child before it is inserted or removed.
            return childPosition;
        }

        /** {@inheritDoc} */
        public View getChildView(final int groupPosition,
                final int childPosition, final boolean isLastChild,
                View convertView, final ViewGroup parent) {
            // Positions are resolved to values first because the cache is keyed by value; an
            // out-of-range position throws IndexOutOfBoundsException from the model's list.
            G group=ixnevexExpandableListViewModel.getGroup(groupPosition);
            C child=ixnevexExpandableListViewModel.getChild(groupPosition, childPosition);
            Hashtable<C, View> childViews=childrenViews.get(group);
            if(childViews==null){
                childViews=new Hashtable<C, View>();
                childrenViews.put(group, childViews);
            }
            View childView=childViews.get(child);
            // The passed convertView is ignored. A new view is inflated when nothing is cached or
            // when the cached view is still attached to a parent, and the new view replaces the
            // cache entry.
            if(childView==null || childView.getParent()!=null){
                final LayoutInflater layoutInflater = LayoutInflater
                        .from(getContext());
                childView = layoutInflater.inflate(
                        ixnevexExpandableListViewRenderer.getLayoutForChild(group,child), null);
                childView.setTag(child);
                childViews.put(child, childView);
            }
            // Runs for cached and newly inflated views alike, so the renderer must rewrite every
            // field it sets rather than assume a fresh layout.
            ixnevexExpandableListViewRenderer.updateChildView(group,childView,child);
            convertView=childView;
            return convertView;
        }

        /** {@inheritDoc} */
        public int getChildrenCount(final int groupPosition) {
            return ixnevexExpandableListViewModel.getChildrenCount(groupPosition);
        }

        /** {@inheritDoc} */
        public long getCombinedChildId(final long groupId, final long childId) {
            // The child id is offset by one so that no child shares its group's combined id: group
            // 2 with child 0 gives (2<<32)|1, while group 2 alone gives 2<<32.
            return (groupId << 32) | (1 + childId);
        }

        /** {@inheritDoc} */
        public long getCombinedGroupId(final long groupId) {
            return groupId << 32;
        }

        /** {@inheritDoc} */
        public Object getGroup(final int groupPosition) {
            return ixnevexExpandableListViewModel.getGroup(groupPosition);
        }

        /** {@inheritDoc} */
        public int getGroupCount() {
            return ixnevexExpandableListViewModel.getGroupCount();
        }

        /** {@inheritDoc} */
        public long getGroupId(final int groupPosition) {
            return groupPosition;
        }

        /** {@inheritDoc} */
        public View getGroupView(final int groupPosition,
                final boolean isExpanded, View convertView,
                final ViewGroup parent) {
            G group=ixnevexExpandableListViewModel.getGroup(groupPosition);
            View groupView=groupViews.get(group);
            if(groupView==null || groupView.getParent()!=null){
                final LayoutInflater layoutInflater = LayoutInflater
                        .from(getContext());
                groupView = layoutInflater.inflate(
                        ixnevexExpandableListViewRenderer.getLayoutForGroup(group), null);
                groupView.setTag(group);
                // The 50 px is added to both sides only when a view is inflated; cached views keep
                // the padding they already have, so it does not build up across redraws.
                groupView.setPadding(
                        groupView.getPaddingLeft() + PADDING_SWIFT, groupView
                                .getPaddingTop(), groupView.getPaddingRight()
                                + PADDING_SWIFT, groupView.getPaddingBottom());
                groupViews.put(group, groupView);
            }
            // Note the argument order here is view then group, while updateChildView takes group,
            // view, child.
            ixnevexExpandableListViewRenderer.updateGroupView(groupView,group);
            convertView=groupView;
            return convertView;
        }

        /** {@inheritDoc} */
        public boolean hasStableIds() {
            return false;
        }

        /** {@inheritDoc} */
        public boolean isChildSelectable(final int groupPosition,
                final int childPosition) {
            return true;
        }

        /** {@inheritDoc} */
        public boolean isEmpty() {
            // Counts groups only, so a model whose groups all have no children is still not empty.
            return ixnevexExpandableListViewModel.getGroups().isEmpty();
        }

        /** {@inheritDoc} */
        public void onGroupCollapsed(final int groupPosition) {
        }

        /** {@inheritDoc} */
        public void onGroupExpanded(final int groupPosition) {
        }

        /** {@inheritDoc} */
        public void registerDataSetObserver(final DataSetObserver listener) {
            listeners.add(listener);
        }

        /** {@inheritDoc} */
        public void unregisterDataSetObserver(final DataSetObserver listener) {
            listeners.remove(listener);
        }

        /** {@inheritDoc} */
        public void ixnevexExpandableListViewModelChanged(
                final IxnevexExpandableListViewModel<G, C> model) {
            fireChanged();
        }
    }

    /**
     * The model is created and the adapter registered on it before setAdapter, so any query the
     * list makes while taking the adapter finds a model to read.
     */
    private void init() {
        ixnevexExpandableListViewAdapter = new IxnevexExpandableListViewAdapter();
        ixnevexExpandableListViewModel = new IxnevexExpandableListViewModel<G, C>();
        ixnevexExpandableListViewModel
                .addIxnevexExpandableListViewModelListener(getIxnevexExpandableListViewAdapter());
        setAdapter(getIxnevexExpandableListViewAdapter());
    }

    /**
     * Assigned once in init and never replaced; the model and renderer setters both work on this
     * same instance.
     */
    private  IxnevexExpandableListViewAdapter ixnevexExpandableListViewAdapter;

    /**
     * @return the ixnevexExpandableListViewAdapter
     */
    public IxnevexExpandableListViewAdapter getIxnevexExpandableListViewAdapter() {
        return ixnevexExpandableListViewAdapter;
    }

    /**
     * @return the ixnevexExpandableListViewModel
     */
    public IxnevexExpandableListViewModel<G, C> getIxnevexExpandableListViewModel() {
        return ixnevexExpandableListViewModel;
    }

    /**
     * @param newIxnevexExpandableListViewModel the
     *            ixnevexExpandableListViewModel to set
     */
    public void setIxnevexExpandableListViewModel(
            final IxnevexExpandableListViewModel<G, C> newIxnevexExpandableListViewModel) {
        // The new model must not be null. The adapter leaves the old model first so that model's
        // changes stop reaching this list. A change is fired here so the list follows the new model
        // at once.
        this.ixnevexExpandableListViewModel
                .removeIxnevexExpandableListViewModelListener(ixnevexExpandableListViewAdapter);
        this.ixnevexExpandableListViewModel = newIxnevexExpandableListViewModel;
        this.ixnevexExpandableListViewModel
                .addIxnevexExpandableListViewModelListener((IxnevexExpandableListViewModelListener<G, C>) this.ixnevexExpandableListViewAdapter);
        this.ixnevexExpandableListViewAdapter.fireChanged();
    }

    /**
     * @return the ixnevexExpandableListViewRenderer
     */
    public IxnevexExpandableListViewRenderer<G, C> getIxnevexExpandableListViewRenderer() {
        return ixnevexExpandableListViewRenderer;
    }

    /**
     * @param newIxnevexExpandableListViewRenderer the
     *            ixnevexExpandableListViewRenderer to set
     */
    public void setIxnevexExpandableListViewRenderer(
            final IxnevexExpandableListViewRenderer<G, C> newIxnevexExpandableListViewRenderer) {
        // Both caches are emptied because their views were inflated from the previous renderer's
        // layout ids; the change fired afterwards makes the list request fresh views.
        this.ixnevexExpandableListViewRenderer = newIxnevexExpandableListViewRenderer;
        this.ixnevexExpandableListViewAdapter.childrenViews.clear();
        this.ixnevexExpandableListViewAdapter.groupViews.clear();
        this.ixnevexExpandableListViewAdapter.fireChanged();
    }


}
