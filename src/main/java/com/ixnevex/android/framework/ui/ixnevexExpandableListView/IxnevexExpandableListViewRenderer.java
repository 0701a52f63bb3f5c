package com.ixnevex.android.framework.ui.ixnevexExpandableListView;

import android.view.View;

/**
 * The renderer contain the layout and the views
 * 
 * 
 */
public interface IxnevexExpandableListViewRenderer<G, C> {

    /**
     * The group layout id
     * 
     * @param group
     * @return the group layout id
     */
    int getLayoutForGroup(G group);

    /**
     * The layout id
     * 
     * @param group
     * @param child
     * @return the child layout id
     */
    int getLayoutForChild(G group, C child);

    /**
     * Update the group view content
     * 
     * @param view
     * @param group
     */
    void updateGroupView(View view, G group);

    /**
     * Update the child view content
     * 
     * @param view
     * @param group
     * @param child
     */
    void updateChildView(G group, View view, C child);


}
