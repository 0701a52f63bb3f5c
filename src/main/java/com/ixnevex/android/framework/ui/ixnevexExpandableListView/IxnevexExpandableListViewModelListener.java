package com.ixnevex.android.framework.ui.ixnevexExpandableListView;

/**
 * Listen for IxnevexExpandableListViewModel change
 * 
 *
 */
public interface IxnevexExpandableListViewModelListener<G, C> {
	/**
	 * Call whenever there is a change in the IxnevexExpandableListViewModel
	 * data
	 */
	void ixnevexExpandableListViewModelChanged(
			IxnevexExpandableListViewModel<G, C> model);
}
