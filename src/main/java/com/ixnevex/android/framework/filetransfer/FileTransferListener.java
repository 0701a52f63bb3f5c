package com.ixnevex.android.framework.filetransfer;

/**
 * Provides a simple way for core application to listen
 * the pertinent events fired by file transfers.
 *
 * To see how file transfers work, see the
 * {@link FileTransfer} documentation.
 */
public interface FileTransferListener {

	/**
	 * Notifies the associated service that an incoming file transfer has succeeded.
	 *
	 * @param fileTransfer
	 * 			  The file transfer object.
	 */
	void fileTransferDone(final FileTransfer fileTransfer);

	/**
	 * Notifies the associated service that an upload file transfer has succeeded.
	 *
	 * @param fileTransfer
	 * 			  The file transfer object.
	 */
	void fileUploadDone(final FileTransfer fileTransfer);

	/**
	 * Notifies the associated service that a file transfer has failed.
	 *
	 * @param fileTransfer
	 * 			  The file transfer object.
	 */
	void fileTransferFailed(final FileTransfer fileTransfer);

	/**
	 * Notifies the associated service that a file transfer has been canceled.
	 *
	 * @param fileTransfer
	 * 			  The file transfer object.
	 * @param reason
	 * 			  A string which explains the reason of the cancel.
	 */
	void fileTransferCancel(final FileTransfer fileTransfer, final String reason);

	/**
	 * Notifies the associated service that a file transfer has been invited to append.
	 *
	 * @param fileTransfer
	 * 			  The file transfer object.
	 */
	void fileTransferInviteAppend(final FileTransfer fileTransfer);

	/**
	 * Notifies the associated service that a file transfer response has been received after
	 * inviting to append a file transfer.
	 *
	 * @param fileTransfer
	 * 			  The file transfer object.
	 * @param accepted
	 * 			  <pre>true</pre> if the contact accepted the file transfer.
	 */
	void fileTransferInviteResponseAppend(final FileTransfer fileTransfer, final boolean accepted);

	/**
	 * List the progress of a file transfer.
	 *
	 * @param fileTransfer
	 * 			  The file transfer object.
	 * @param progress
	 * 			  The progress. This is a value between 0 and 1.
	 */
	void fileTransferProgress(final FileTransfer fileTransfer, final float progress);

}
