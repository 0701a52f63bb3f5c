package com.ixnevex.android.framework.ui.ixnevexList;

/**
 * typeChange is ADD, REMOVE or UPDATE. IxnevexList refreshes the same way for all three.
 */
public interface IxnevexListModelListener<T> {
	final static int ADD = 0;
	final static int REMOVE = 1;
	final static int UPDATE = 2;

	void ixnevexListModelChanged(final IxnevexListModel<T> ixnevexListModel,
			final int typeChange);
}
