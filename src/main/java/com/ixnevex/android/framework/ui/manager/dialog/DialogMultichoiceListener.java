/*
 * Callback that receives the chosen position, its item and the dialog it came from.
 */
package com.ixnevex.android.framework.ui.manager.dialog;

public interface DialogMultichoiceListener<T> {
	public void actionChoiceInDialogMultiChoice(int position, T ob,
					DialogMultiChoice<T> dialogMultiChoice);
}
