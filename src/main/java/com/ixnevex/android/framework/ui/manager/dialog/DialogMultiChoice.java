/*
 * Shows a list inside an AlertDialog so the user can pick one item. Choices are kept in the list's
 * own model, and a click closes the dialog and reports the position, the item and this dialog to
 * the registered listener. The dialog is built on the first getDialog call, and the click handler
 * dismisses that dialog, so it must have been obtained through getDialog before the list can be
 * clicked. A tag object can be stored and read back, for example by a listener shared between
 * several dialogs.
 */
package com.ixnevex.android.framework.ui.manager.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import com.ixnevex.android.framework.ui.ixnevexList.IxnevexList;
import com.ixnevex.android.framework.ui.ixnevexList.IxnevexListModel;
import com.ixnevex.android.framework.ui.ixnevexList.IxnevexListRenderer;

public class DialogMultiChoice<T> {

	private IxnevexList<T>				ixnevexList;
	IxnevexListModel<T>					ixnevexListModel;
	AlertDialog							alertDialog;
	DialogMultichoiceListener<T>		dialogMultichoiceListener;
	private Object						tag;

	private Context						context;

	/**
	 * Dismisses first, then notifies the listener only if one is set; the clicked position is used
	 * directly as the model index.
	 */
	private OnItemClickListener			choiceListener				=
																		new OnItemClickListener() {
																			public void onItemClick(
																							AdapterView<?> parent,
																							View view, int position,
																							long id) {
																				alertDialog.dismiss();

																				if (dialogMultichoiceListener != null) {
																					dialogMultichoiceListener.actionChoiceInDialogMultiChoice(
																						position,
																						ixnevexListModel.getElement(position),
																						DialogMultiChoice.this);
																				}
																			}
																		};

	public DialogMultiChoice(Context context) {
		super();
		this.context = context;
		initialize();
	}

	/**
	 * The model is taken from the list itself, so adding, setting or clearing choices changes what
	 * the list displays.
	 */
	private void initialize() {
		ixnevexList = new IxnevexList<T>(context);
		ixnevexList.setOnItemClickListener(choiceListener);
		ixnevexListModel = ixnevexList.getIxnevexListModel();
	}

	public void setIxnevexListRenderer(IxnevexListRenderer<T> ixnevexListRenderer) {
		ixnevexList.setIxnevexListRenderer(ixnevexListRenderer);
	}

	public void clearChoice() {
		ixnevexListModel.clear();
	}

	/**
	 * @return the index of the added choice
	 */
	public int addChoice(T ob) {
		ixnevexListModel.add(ob);
		// The size after adding minus one, e.g. 2 once the model holds three choices.
		return ixnevexListModel.getSize() - 1;
	}

	public void setChoice(int index, T ob) {
		ixnevexListModel.set(index, ob);
	}

	public DialogMultichoiceListener<T> getDialogMultichoiceListener() {
		return dialogMultichoiceListener;
	}

	public void setDialogMultichoiceListener(
					DialogMultichoiceListener<T> dialogMultichoiceListener) {
		this.dialogMultichoiceListener = dialogMultichoiceListener;
	}

	public Object getTag() {
		return tag;
	}

	public void setTag(Object tag) {
		this.tag = tag;
	}

	/**
	 * Built once, with the list as its content view; later calls return the same dialog.
	 */
	public AlertDialog getDialog() {
		if (alertDialog == null) {
			final AlertDialog.Builder builder = new AlertDialog.Builder(
							context);
			builder.setView(ixnevexList);
			alertDialog = builder.create();
		}
		return alertDialog;
	}

}
