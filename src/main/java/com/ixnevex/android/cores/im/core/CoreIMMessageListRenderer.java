package com.ixnevex.android.cores.im.core;

import android.view.View;

import com.ixnevex.android.framework.ui.ixnevexList.IxnevexListRenderer;

import ixnevex.android.microsoft.wlm.R;

/**
 * This object render the view for each element of a particular type into the list,
 * choosing the layout from the message action and updating the view with the same message.
 *
 */
public final class CoreIMMessageListRenderer implements IxnevexListRenderer<CoreIMMessage> {

	/** Reference to the activity. */
	private CoreIMActivity<? extends CoreIMContact, ? extends CoreIMGroup<? extends CoreIMContact>, ? extends CoreIMService<? extends CoreIMContact, ? extends CoreIMGroup<? extends CoreIMContact>>> imActivity;

	/**
	 * Constructor of the object.
	 */
	public CoreIMMessageListRenderer(final CoreIMActivity<? extends CoreIMContact, ? extends CoreIMGroup<? extends CoreIMContact>, ? extends CoreIMService<? extends CoreIMContact, ? extends CoreIMGroup<? extends CoreIMContact>>> activity){
		this.imActivity = activity;
	}
	
	@Override
	public final int getEmptyView() {
		// 0 means there is no empty-state layout, and updateEmptyView does nothing.
		return 0;
	}

	@Override
	public final int getLayoutFor(final CoreIMMessage element) {
		// An action outside the six known values gets 0 as its layout.
		int response = 0;
		switch(element.getActionMessage()){
			case CoreIMMessage.CoreIMMessageConversation:
				response = R.layout.im_message_conversation;
				break;
			// Nudge, joined and left share one layout but are filled by different methods in
			// updateView.
			case CoreIMMessage.CoreIMMessageMultiJoined:
			case CoreIMMessage.CoreIMMessageNudge:
			case CoreIMMessage.CoreIMMessageMultiLeft:
				response = R.layout.im_message_information;
				break;
			case CoreIMMessage.CoreIMMessageFileTransferSent:
			case CoreIMMessage.CoreIMMessageFileTransferReceived:
				response = R.layout.im_message_file_transfer;
				break;
		}
		return response;
	}

	@Override
	public final int getViewTypeCount() {
		// This must equal the number of distinct layouts returned by getLayoutFor (conversation,
		// information and file transfer). Adding a layout means raising it.
		return 3;
	}

	@Override
	public final void updateEmptyView(final View view) {
		
	}

	@Override
	public final void updateView(final View view, final CoreIMMessage element) {
			// Text and file transfer views are filled by the activity. An unknown action leaves
			// the view untouched.
			switch(element.getActionMessage()){
			case CoreIMMessage.CoreIMMessageConversation:
				this.imActivity.updateNormalMessage(view, element);
				break;
			case CoreIMMessage.CoreIMMessageMultiJoined:
			case CoreIMMessage.CoreIMMessageMultiLeft:
				updateMultiConversationInformationMessage(view, element);
				break;
			case CoreIMMessage.CoreIMMessageNudge:
				updateNudgeMessage(view, element);
				break;
			case CoreIMMessage.CoreIMMessageFileTransferSent:
			case CoreIMMessage.CoreIMMessageFileTransferReceived:
				this.imActivity.updateFileTransferMessage(view, element);
				break;
		}
	}
	
	/**
	 * Update a view for a multiInformation.
	 * @param view The view to be updated.
	 */
	private final void updateMultiConversationInformationMessage(final View view, final CoreIMMessage imMessage){
		this.imActivity.updateMultiConversationMessage(view, imMessage);
	}

	/**
	 * Update a view for a nudge Information.
	 * @param view The view to be updated.
	 */
	private final void updateNudgeMessage(final View view, final CoreIMMessage imMessage){
		this.imActivity.updateNudgeMessage(view, imMessage);
	}
}
