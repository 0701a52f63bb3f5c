package com.ixnevex.android.framework.filetransfer;

import com.ixnevex.android.framework.proxy.Proxy;

/**
 * A simple implementation of the FileTransferListener. <br>
 * Forwards each event to the listener the service manager holds
 * for the service of the file transfer.
 *
 * To see how file transfers work, see the
 * {@link FileTransfer} documentation.
 */
public class GenericFileTransferListener implements FileTransferListener {

	/**
	 * Instance of {@link GenericFileTransferListener}.
	 */
	public static final GenericFileTransferListener LISTENER = new GenericFileTransferListener();

	/**
	 * Each event looks up the service manager's listener for the transfer's service at call time,
	 * so it follows any change made there. Calls the returned listener directly with the same
	 * arguments.
	 */
	@Override
	public void fileTransferDone(final FileTransfer fileTransfer) {
		Proxy.PROXY.serviceManager.getFileTransferListener(fileTransfer.service).fileTransferDone(fileTransfer);
	}

	@Override
	public void fileTransferFailed(final FileTransfer fileTransfer) {
		Proxy.PROXY.serviceManager.getFileTransferListener(fileTransfer.service).fileTransferFailed(fileTransfer);
	}

	@Override
	public void fileTransferCancel(final FileTransfer fileTransfer, final String reason) {
		Proxy.PROXY.serviceManager.getFileTransferListener(fileTransfer.service).fileTransferCancel(fileTransfer, reason);
	}

	@Override
	public void fileTransferInviteAppend(final FileTransfer fileTransfer) {
		Proxy.PROXY.serviceManager.getFileTransferListener(fileTransfer.service).fileTransferInviteAppend(fileTransfer);
	}

	@Override
	public void fileTransferInviteResponseAppend(final FileTransfer fileTransfer, final boolean accepted) {
		Proxy.PROXY.serviceManager.getFileTransferListener(fileTransfer.service).fileTransferInviteResponseAppend(fileTransfer, accepted);
	}

	@Override
	public void fileTransferProgress(final FileTransfer fileTransfer, final float progress) {
		Proxy.PROXY.serviceManager.getFileTransferListener(fileTransfer.service).fileTransferProgress(fileTransfer, progress);
	}

	@Override
	public void fileUploadDone(final FileTransfer fileTransfer) {
		Proxy.PROXY.serviceManager.getFileTransferListener(fileTransfer.service).fileUploadDone(fileTransfer);
	}

}
