/*
 * Routes the IM activity's UI callbacks to the activity given in the constructor: button clicks,
 * list item clicks, dialog button presses, contact-list taps and long taps, picture and photo
 * results, login text edits and Enter key presses. Each callback picks its branch by comparing the
 * view id, the list id or tag, or the dialog instance with fields of the activity. Anything it
 * does not match goes to a generic activity hook: onViewClick, clickOnItemList or clickOnDialog.
 * The listener holds no state beyond the activity reference, so every decision is made from the
 * activity's fields at call time.
 */
package com.ixnevex.android.cores.im.core;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.ixnevex.android.framework.capptain.Analytics;
import com.ixnevex.android.framework.core.PickPictureListener;
import com.ixnevex.android.framework.core.TakePhotoListener;
import com.ixnevex.android.framework.ui.ixnevexExpandableList.IxnevexExpandableList;
import com.ixnevex.android.framework.ui.ixnevexExpandableList.IxnevexExpandableListClickListener;
import com.ixnevex.android.framework.ui.ixnevexExpandableList.IxnevexExpandableListLongClickListener;

import java.io.File;

import ixnevex.android.microsoft.wlm.R;

public final class CoreIMActivityMainListener<C extends CoreIMContact, G extends CoreIMGroup<C>,SERVICE extends CoreIMService<C,G>> implements View.OnClickListener,
		AdapterView.OnItemClickListener, DialogInterface.OnClickListener, IxnevexExpandableListClickListener<G, C>,
		IxnevexExpandableListLongClickListener<G, C>, PickPictureListener, TakePhotoListener,
		TextWatcher, View.OnKeyListener {

	/**
	 * Activity that owns the dialogs and performs every action; set once in the constructor.
	 */
	private CoreIMActivity<C,G,SERVICE> imActivity;

	public CoreIMActivityMainListener(CoreIMActivity<C,G,SERVICE> activity) {
		imActivity = activity;
	}

	/**
	 * Dispatches a click by view id through a fixed if-else chain; views with no matching id reach
	 * the tag check at the end and then the activity's onViewClick.
	 */
	public final void onClick(View view) {
		int id = view.getId();
		if (id == R.id.im_layout_screen_conversation_info_user) {
			imActivity.clickOnContactInformation();
		} else if (id == R.id.im_layout_domains_list_login) {
			imActivity.openDialogDomainsList();
		} else if (id == R.id.im_login_sign_in_button) {
			imActivity.signIn();
		} else if (id == R.id.im_conversation_sendmessage) {
			imActivity.sendMessage();
		} else if (id == R.id.im_conversation_emoticones) {
			imActivity.showDialog(CoreIMActivity.DIALOG_SMILEY);
		} else if (id == R.id.im_profile_button_valide) {
			imActivity.validateProfile();
		} else if (id == R.id.im_profile_button_cancel) {
			imActivity.cancelProfile();
		} else if (id == R.id.im_conversation_close_image) {
			// The close icon carries its conversation id as a tag, which tells the handler which
			// conversation to close.
			int convID = (Integer) view
					.getTag(R.id.CORE_IM_CONVERSATION_IMAGE_CLOSE_GET_CONV_ID);
			CoreIMConversation<CoreIMMessage> conversation = imActivity
					.getConversationByID(convID);
			// Unread messages are checked before a running file transfer, so a conversation with 2
			// unread messages shows the unread dialog even while a transfer runs. The id is parked
			// in conversationIDGUI so the confirm callback can act on it later.
			if (conversation.getNbUnreadMessage() > 0) {
				imActivity.conversationIDGUI = convID;
				imActivity
						.showConfirmDialog(R.id.CORE_IM_CONFIRM_ACTION_CLOSE_CONV_WHILE_UNREAD_MESSAGE);
			} else if (imActivity.imService.enableFileTransfer()
					&& imActivity.imService
							.checkIfThereIsFileTransferInConversation(convID)) {
				imActivity.conversationIDGUI = convID;
				imActivity
						.showConfirmDialog(R.id.CORE_IM_CONFIRM_ACTION_CLOSE_CONV_WHILE_FILE_TRANSFER);
			} else {
				// Nothing is pending, so the conversation closes at once, passing whether it has
				// several contacts.
				imActivity.closeCurrentConversation(convID, conversation
						.isMultiConversation());
			}
		} else if (id == R.id.im_layout_screen_contact_list_empty) {
			imActivity.imService
					.showDialogServiceGeneric(CoreIMActivity.DIALOG_ADD_CONTACT);
		} else if ((id == R.id.im_message_transfer_action)
				|| (id == R.id.im_message_transfer_action_2)) {
			// Both transfer action buttons share this path; the button id tells the activity which
			// action was chosen, and the tag holds the transfer id.
			imActivity.clickOnFileTransferMessage(id, (Integer) (view
					.getTag(R.id.CORE_IM_MESSAGE_FILE_TRANSFER_ID)));
		} else if (id == R.id.im_splash_advertising_button_skip) {
			imActivity.skipSplashAdvertising();
		} else if (id == R.id.im_dialog_exit_fred_hide) {
			imActivity.popupFredHideClicked();
		} else if (id == R.id.im_dialog_exit_fred_close) {
			// The analytics event is sent before the activity handles the close.
			Analytics.getInstance().sendEvent("Sign_out");
			imActivity.popupFredCloseClicked();
		} else if (id == R.id.im_dialog_goto_market) {
			// Opens the market URL from resources in whatever app handles ACTION_VIEW, then
			// dismisses the popup that holds this button.
			Intent myIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(imActivity.getResources().getString(R.string.im_market_url)));
			imActivity.startActivity(myIntent);
			imActivity.dialogTCLPopup.dismiss();
		} else {
			// A view without an Integer tag makes the cast or unboxing throw; the catch swallows
			// that, so such views still reach onViewClick.
			try{
				// notification toaster views are tagged with 7654
				if( ((Integer)view.getTag()).intValue() == 7654)
				{
					imActivity.clickOnNotificationToaster(view.getTag(R.id.frameworkIxnevexNotificationLayoutID));
					// Returning here keeps a toaster click from also being passed to onViewClick.
					return;
				}
			}catch (Exception err) {
				// nothing to do
			}
			imActivity.onViewClick(view);
		}
	}

	/**
	 * Dispatches list item clicks first by list id, then by an Integer tag stored on the list;
	 * unmatched or untagged lists go to clickOnItemList.
	 */
	@Override
	public final void onItemClick(AdapterView<?> list, View view, int index,
			long id) {
		int listID = list.getId();
		if (listID == R.id.im_conversation_list) {
			// The index is a position in the filtered list, so the activity maps it back to a
			// conversation id.
			imActivity.setActualConversation(imActivity
					.getConversationIDFilteredClick(index));
		} else if (listID == R.id.im_dialog_gridview) {
			// The grid position is used directly as the index into the smiley manager.
			imActivity.clickOnSmiley(imActivity.imService.getSmileyManager()
					.getSmiley(index));
		} else {
			try {
				// A list without an Integer tag throws here and falls through the catch to
				// clickOnItemList.
				int tag = ((Integer) list.getTag()).intValue();
				if (tag == R.id.CORE_IM_TAG_DOMAIN_LIST) {
					String domain = ((TextView) view
							.findViewById(R.id.im_element_text)).getText()
							.toString();
					imActivity.getTextDomainList().setText(domain);
					EditText editLogin = imActivity.getEditTextUserID();
					int indexOfAT;
					String login = editLogin.getText().toString();
					if (imActivity.getIndexDomainOther() != index) {
						StringBuilder loginWithDomain = new StringBuilder();
						indexOfAT = login.indexOf("@");
						if (indexOfAT >= 0) {
							loginWithDomain.append(login
									.substring(0, indexOfAT + 1)).append(domain);
						} else {
							loginWithDomain.append(login).append("@").append(
									domain);
						}
						// setTextKeepState replaces the text while keeping the field's cursor
						// state.
						editLogin.setTextKeepState(loginWithDomain.toString());
					}
					imActivity.closeDomainListDialog();
					// Each tagged branch returns, so the generic clickOnItemList is reached only
					// for untagged or unknown lists.
					return;
				} else if (tag == R.id.CORE_IM_TAG_CONTACT_LIST_CONTEXT_MENU) {
					imActivity.clickOnContactListContextMenu(index);
					return;
				} else if (tag == R.id.CORE_IM_TAG_SEND_PHOTO_LIST_CONTEXT_MENU) {
					imActivity.clickOnSendPhotoOption(index);
					return;
				} else if (tag == R.id.CORE_IM_TAG_STATUS_LIST) {
					// Status list items are CoreIMStatus objects taken from the list's adapter.
					imActivity.clickOnStatusListElement((CoreIMStatus) list
							.getItemAtPosition(index));
					imActivity.closeStatusListDialog();
					return;
				} else if (tag == R.id.CORE_IM_TAG_QUICK_MESSAGE_LIST) {
					imActivity.clickOnQuickText((CharSequence) list
							.getItemAtPosition(index));
					return;
				}
			} catch (Exception err) {
				// nothing to do
			}
			imActivity.clickOnItemList(list, index);
		}
	}

	/**
	 * Identifies the dialog by comparing it with each dialog the activity keeps; for most of them
	 * the button id is reduced to a positive-or-not flag.
	 */
	public final void onClick(DialogInterface dialog, int id) {
		if (dialog.equals(imActivity.dialogConfirm)) {
			imActivity.confirmDialogClick(id == DialogInterface.BUTTON_POSITIVE);
		} else if (dialog.equals(imActivity.dialogAddContact)) {
			// The field is read only on the positive button, but it is cleared and the keyboard
			// hidden on any button, so the dialog reopens empty.
			EditText et = (EditText) (((AlertDialog) dialog)
					.findViewById(R.id.im_edit_text));
			if (id == DialogInterface.BUTTON_POSITIVE) {
				imActivity.checkAddContact(et.getText().toString());
			}
			et.setText("");
			imActivity.hideKeyboard(et);
		} else if (dialog.equals(imActivity.dialogBroadcastIM)) {
			imActivity.validateBroadcastIM(id == DialogInterface.BUTTON_POSITIVE);
		} else if (dialog.equals(imActivity.dialogInviteContactIntoConversation)) {
			// The analytics event is sent for both outcomes, before the decision is passed on.
			Analytics.getInstance().sendEvent("Invite_to_chat");
			imActivity.validateInviteContact(id == DialogInterface.BUTTON_POSITIVE);
		} else if (dialog.equals(imActivity.dialogSendIM)) {
			if (id == DialogInterface.BUTTON_POSITIVE) {
				imActivity.sendIMTo();
			}
		} else if (dialog.equals(imActivity.dialogConfirmSendPhoto)) {
			imActivity.clickOnConfirmSendPhoto(id == DialogInterface.BUTTON_POSITIVE);
		} else if(dialog.equals(imActivity.dialogSearch)){
			Analytics.getInstance().sendEvent("Click_search");
			// Any button other than positive passes an empty query to searchContact.
			if (id == DialogInterface.BUTTON_POSITIVE) {
				imActivity.searchContact(((EditText)(((AlertDialog) dialog).findViewById(R.id.im_edit_text))).getText().toString());
			}else{
				imActivity.searchContact("");
			}
			imActivity.hideKeyboard((EditText)(((AlertDialog) dialog).findViewById(R.id.im_edit_text)));
		} else if(dialog.equals(imActivity.dialogTOU)){
			imActivity.clickOnTOU(id == DialogInterface.BUTTON_POSITIVE);
		} else {
			imActivity.clickOnDialog(dialog, id);
		}
	}

	@Override
	public final void actionOnElementClick(IxnevexExpandableList<G, C> parent,
			G group, C element) {
		// Only the contact id is passed on; the list and group arguments are not used.
		imActivity.clickOnContact(element.getID());
	}

	@Override
	public final void actionOnGroupClick(IxnevexExpandableList<G, C> parent,
			G group) {
		// Group taps do nothing except on the search group while it reports expanded, which opens
		// the search dialog through the service.
		if ("IM_GROUP_SEARCH_ID".equals(group.getGroupID())
				&& group.isExpand()) {
			imActivity.imService
					.showDialogServiceGeneric(CoreIMActivity.DIALOG_SEARCH);
		}
	}

	@Override
	public final boolean actionOnElementLongClick(
			IxnevexExpandableList<G, C> parent, G group, C element) {
		imActivity.openContactListContextMenu(element.getID());
		// Returning true marks the long click as consumed.
		return true;
	}

	@Override
	public final boolean actionOnGroupLongClick(
			IxnevexExpandableList<G, C> parent, G group) {
		// Returning false leaves group long clicks unhandled, so the list's default behaviour
		// applies.
		return false;
	}

	public final void picturePickAppend(int id, File imagePath) {
		// Picture and photo results pass the request id and file on to the activity; cancellations
		// are ignored.
		imActivity.picturePicked(id, imagePath);
	}

	public final void picturePickCancel(int id) {
		// nothing to do
	}

	public final void photoCancel(int id) {
		// nothing to do
	}

	public final void photoTaken(int id, File photoPath) {
		imActivity.photoTaken(id, photoPath);
	}

	@Override
	public final void afterTextChanged(Editable s) {
		// nothing to do
	}

	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		// nothing to do
	}

	@Override
	public final void onTextChanged(CharSequence s, int start, int before,
			int count) {
		// Of the three TextWatcher callbacks only this one acts; each change to the watched field
		// is forwarded with its range to the activity.
		imActivity.loginScreenUserIDChanged(s, start, before, count);
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		boolean res = false;
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			if ((keyCode == KeyEvent.KEYCODE_ENTER)
					|| (keyCode == KeyEvent.KEYCODE_DPAD_CENTER)) {
				imActivity.sendMessage();
				res = true;
			}
		}
		return res;
	}

}
