/*
 * Holds an ordered list of groups, each wrapping a group value and its own ordered list of
 * children, and notifies registered listeners after every mutation. Groups and children are
 * addressed by their current index, so indices shift when earlier entries are removed. Listeners
 * are called synchronously, in registration order, with this model as the argument. The lists
 * returned by getGroups and getChildren are new, but their elements are the stored objects.
 */
package com.ixnevex.android.framework.ui.ixnevexExpandableListView;

import java.util.ArrayList;

/**
 * The model that contain items to display
 * 
 *
 */
public class IxnevexExpandableListViewModel<G, C> {

    /**
     * Contain the group and its items
     */
    class Group {
        private G group;

        /**
         * Children are kept in insertion order, and duplicates are allowed.
         */
        private ArrayList<C> childrenList;

        public Group(final G group) {
            this.group = group;
            this.childrenList = new ArrayList<C>();
        }

        public G getGroup() {
            return group;
        }

        /**
         * Fires the outer model's change event, so mutating a Group directly still reaches the
         * listeners.
         */
        public void addChild(final C child) {
            childrenList.add(child);
            fireIxnevexExpandableListViewModelChanged();
        }

        public void removeChild(final C child) {
            childrenList.remove(child);
            fireIxnevexExpandableListViewModelChanged();
        }

        public int getChildCount() {
            return childrenList.size();
        }

        public C getChild(final int index) {
            return childrenList.get(index);
        }

        public void clear() {
            childrenList.clear();
            fireIxnevexExpandableListViewModelChanged();
        }

        @SuppressWarnings("unchecked")
        public ArrayList<C> getChildren() {
            // A shallow copy: changing the returned list leaves this group untouched, but its
            // elements are the stored children.
            return (ArrayList<C>) childrenList.clone();
        }

        /**
         * Compares by wrapped value. Against another Group it compares the two values; any other
         * object fails the cast and is compared to the wrapped value directly, so a Group wrapping
         * "A" equals "A".
         */
        @SuppressWarnings("unchecked")
        @Override
        public boolean equals(final Object object) {
            boolean ret;
            if (object == null) {
                ret = false;
            } else if (object == this) {
                ret = true;
            } else {
                try {
                    final Group group = (Group) object;
                    ret = this.group.equals(group.group);
                } catch (final Exception e) {
                    ret = this.group.equals(object);
                }
            }
            return ret;
        }
    }

    /**
     * The group list
     */
    private ArrayList<Group> groupList;

    /**
     * The listeners
     */
    private ArrayList<IxnevexExpandableListViewModelListener<G, C>> listeners;

    public IxnevexExpandableListViewModel() {
        groupList = new ArrayList<IxnevexExpandableListViewModel<G, C>.Group>();
        listeners = new ArrayList<IxnevexExpandableListViewModelListener<G, C>>();
    }

    protected void fireIxnevexExpandableListViewModelChanged() {
        for (final IxnevexExpandableListViewModelListener<G, C> listener : listeners) {
            listener.ixnevexExpandableListViewModelChanged(this);
        }
    }

    public void addIxnevexExpandableListViewModelListener(
            final IxnevexExpandableListViewModelListener<G, C> listener) {
        // The same listener may be added twice and is then notified twice; each remove call drops
        // one occurrence.
        listeners.add(listener);
    }

    public void removeIxnevexExpandableListViewModelListener(
            final IxnevexExpandableListViewModelListener<G, C> listener) {
        listeners.remove(listener);
    }

    /**
     * Appends at the end and returns the new index: with two groups present, the new one gets
     * index 2. Equal values may be added more than once.
     */
    public int addGroup(final G group) {
        groupList.add(new Group(group));
        fireIxnevexExpandableListViewModelChanged();
        return groupList.size() - 1;
    }

    public void removeGroup(final G group) {
        // The list holds Group wrappers, so match on the wrapped value
        for (int i = 0; i < groupList.size(); i++) {
            final G current = groupList.get(i).getGroup();
            // Null-safe match. Only the first matching group is removed, and the change fires even
            // when no group matched.
            if (group == null ? current == null : group.equals(current)) {
                groupList.remove(i);
                break;
            }
        }
        fireIxnevexExpandableListViewModelChanged();
    }

    public int getGroupCount() {
        return groupList.size();
    }

    public G getGroup(final int index) {
        return groupList.get(index).getGroup();
    }

    public void clear() {
        groupList.clear();
        fireIxnevexExpandableListViewModelChanged();
    }

    public ArrayList<G> getGroups() {
        final ArrayList<G> groups = new ArrayList<G>(groupList.size());
        for (final Group group : groupList) {
            groups.add(group.getGroup());
        }
        return groups;
    }

    /**
     * Fires without changing anything, for group or child values that were modified in place.
     */
    public void updateAll() {
        this.fireIxnevexExpandableListViewModelChanged();
    }

    public void addChild(final int groupIndex, final C child) {
        groupList.get(groupIndex).addChild(child);
        fireIxnevexExpandableListViewModelChanged();
    }

    public void removeChild(final int groupIndex, final C child) {
        groupList.get(groupIndex).removeChild(child);
        fireIxnevexExpandableListViewModelChanged();
    }

    /**
     * groupIndex must lie between 0 and getGroupCount()-1, as for every index-based method here,
     * or ArrayList.get throws IndexOutOfBoundsException.
     */
    public int getChildrenCount(final int groupIndex) {
        return groupList.get(groupIndex).getChildCount();
    }

    public C getChild(final int groupIndex, final int childIndex) {
        return groupList.get(groupIndex).getChild(childIndex);
    }

    @SuppressWarnings("unchecked")
    public ArrayList<C> getChildren(final int groupIndex) {
        // Returns a copy: adding to or removing from it leaves the model unchanged and fires
        // nothing.
        return (ArrayList<C>) groupList.get(groupIndex).getChildren().clone();
    }

    public void clearChildren(final int groupIndex) {
        groupList.get(groupIndex).clear();
        fireIxnevexExpandableListViewModelChanged();
    }
}
