/*
 * Receives avatar and file transfer callbacks from the framework and passes their effects on to
 * the service. Each file transfer callback first writes the new state or progress straight into
 * the shared FileTransfer object. When the transfer is over, it asks the service to clean it up by
 * transfer id, with a flag that is true only for a successful finish. It then asks the service to
 * refresh that contact's transfer display. Incoming invites become a received-transfer message in
 * the contact's conversation, or are refused when the service disables file transfers.
 */
package com.ixnevex.android.cores.im.core;

import com.ixnevex.android.framework.capptain.Analytics;
import com.ixnevex.android.framework.filetransfer.AvatarTransfer;
import com.ixnevex.android.framework.filetransfer.AvatarTransferListener;
import com.ixnevex.android.framework.filetransfer.FileTransfer;
import com.ixnevex.android.framework.filetransfer.FileTransfer.StateFileTransfer;
import com.ixnevex.android.framework.filetransfer.FileTransferListener;
import com.ixnevex.android.framework.filetransfer.FileTransferManager;
import com.ixnevex.android.framework.proxy.Proxy;
import com.ixnevex.android.framework.utilities.cache.BitmapCacheElement;
import com.ixnevex.android.framework.utilities.cache.Cache;
import com.ixnevex.android.framework.utilities.text.UtilText;

import ixnevex.android.microsoft.wlm.R;

/**
 * This object abstracts a file transfer listener. It needs to listen to all file transfer
 * callbacks and act associated to the action (inform the view, inform the user,...).
 */
public final class CoreIMFileTransferManagerListener<C extends CoreIMContact> implements AvatarTransferListener, FileTransferListener {

	/** Reference to the Service. */
	private CoreIMService<C, ? extends CoreIMGroup<C>> service;
	
	/**
	 * Constructor of this object. Create and instance of the listener manager. This
	 * object have to be contructed after creating a service.
	 * @param coreIMService The service associated for this callbacks
	 */
	CoreIMFileTransferManagerListener(final CoreIMService<C, ? extends CoreIMGroup<C>>  coreIMService){
		this.service = coreIMService;
	}
	
	@Override
    public final void avatarTransferDone(final AvatarTransfer avatarTransfer) {
		// A finished avatar download becomes the contact's new avatar path in the service.
		this.service.updateAvatarPath(avatarTransfer.getContactID(), avatarTransfer.getAvatarPath());
	}

	@Override
    public final void avatarTransferFailed(final AvatarTransfer avatarTransfer) {
		// We do nothing
	}

	@Override
    public final void fileTransferCancel(FileTransfer fileTransfer, String msg) {
		Analytics.getInstance().sendEvent("Cancel_file_transfer");
		// Cancel and failure follow the same path: state CANCELED, cleanup flagged as not
		// correctly finished, then a refresh.
		fileTransfer.state = StateFileTransfer.CANCELED;
    	this.service.cleanFileTransfer(fileTransfer.getTransferId(), false);
		this.service.updateFileTransfer(fileTransfer.contactId);
	}

	@Override
    public final void fileTransferDone(final FileTransfer fileTransfer) {
		fileTransfer.state = StateFileTransfer.FINISHED;
		if(fileTransfer.isDownload() && fileTransfer.file != null && fileTransfer.isImage()){
			// Only downloaded images are cached here, keyed by absolute path, before cleanup;
			// uploaded images are cached when their CoreIMFileTransfer is built.
			Cache.CACHE_BITMAP.store(fileTransfer.file.getAbsolutePath(), new BitmapCacheElement(fileTransfer.file));
		}
		this.service.cleanFileTransfer(fileTransfer.getTransferId(), true);
		this.service.updateFileTransfer(fileTransfer.contactId);
	}

	@Override
    public final void fileTransferFailed(FileTransfer fileTransfer) {
		Analytics.getInstance().sendEvent("Fail_file_transfer");
		fileTransfer.state = StateFileTransfer.CANCELED;
    	this.service.cleanFileTransfer(fileTransfer.getTransferId(), false);
		this.service.updateFileTransfer(fileTransfer.contactId);
	}

	@Override
    public final void fileTransferInviteAppend(final FileTransfer fileTransfer) {
		// When the service disables transfers, the invite is refused at once and the user sees an
		// error naming the contact.
		if(this.service.enableFileTransfer()){
			fileTransfer.state = StateFileTransfer.NOT_STARTED;
			final CoreIMConversation<CoreIMMessage> conversation = this.service.getConversationByContactId(fileTransfer.contactId);
			// With no conversation for the contact, no message is added and no answer is sent, so
			// the transfer stays NOT_STARTED.
			if(conversation != null){
				// The message stores the int returned by createCoreIMFileTransfer as its file
				// transfer id.
				this.service.addMessageIntoConversation(conversation.getConversationID(), new CoreIMMessage(conversation.getConversationID(), fileTransfer.contactId, CoreIMMessage.CoreIMMessageFileTransferReceived, this.service.createCoreIMFileTransfer(fileTransfer), false));
			}
		}else{
			FileTransferManager.getFileTransferManager().fileTransferInviteResponse(fileTransfer, false);
			this.service.sendShowGatewayError(UtilText.replaceParameters(Proxy.PROXY.serviceManager.getResources().getString(R.string.im_file_transfer_not_allowed).toString(), fileTransfer.contactId), Proxy.PROXY.serviceManager.getResources().getString(R.string.im_ok).toString(), this.service.getServicedDescription());
		}
	}

	@Override
    public final void fileTransferInviteResponseAppend(final FileTransfer fileTransfer, final boolean accepted) {
		fileTransfer.state = (accepted ? StateFileTransfer.STARTED : StateFileTransfer.CANCELED);
    	// Only a refusal ends the transfer; an acceptance just moves it to STARTED and refreshes.
    	if(!accepted){
    		this.service.cleanFileTransfer(fileTransfer.getTransferId(), false);
    	}
		this.service.updateFileTransfer(fileTransfer.contactId);
	}

	@Override
    public final void fileTransferProgress(final FileTransfer fileTransfer, final float progress) {
		// Progress only moves forward: with 0.5 stored, a 0.4 or a repeated 0.5 callback is
		// dropped without a refresh, so late or duplicate reports cannot move it back.
		if(progress > fileTransfer.progress){
			fileTransfer.progress = progress;
			this.service.updateFileTransfer(fileTransfer.contactId);
		}
	}

	@Override
    public final void fileUploadDone(final FileTransfer fileTransfer) {
		// Upload completion works like a successful download but without image caching.
		fileTransfer.state = StateFileTransfer.FINISHED;
    	this.service.cleanFileTransfer(fileTransfer.getTransferId(), true);
		this.service.updateFileTransfer(fileTransfer.contactId);
	}
}
