package com.ixnevex.android.framework.filetransfer;

import android.content.Context;
import android.text.TextUtils;

import com.ixnevex.android.framework.core.ServiceDescription;
import com.ixnevex.android.framework.utilities.Debug;
import com.ixnevex.android.framework.utilities.Utilities;
import com.ixnevex.android.framework.utilities.io.UtilIO;

import java.io.File;
import java.io.IOException;

/**
 * Describes a file transfer and allows its management.
 *
 * To create a file transfer in download mode, use the
 * {@link #createDownloadFileTransfer(ServiceDescription, int, String, int, int, int, String, FileTransferListener)}
 * method.
 *
 * To create a file transfer in upload mode, use the
 * {@link #createUploadFileTransfer(ServiceDescription, File, FileTransferListener)}
 * method.
 */
public final class FileTransfer {

	/**
	 * Type tags for the type field. isDownload tests only for DOWNLOAD, so any other value counts
	 * as an upload.
	 */
	private static final transient byte DOWNLOAD = 1;
	private static final transient byte UPLOAD = 2;

	/**
	 * Upload ids come from this counter, shared by every upload; download ids come from the server
	 * instead. Example: the first upload gets 123 and the next gets 124.
	 */
	private static int NEXT_UPLOAD_ID = 123;

	public transient File file = null;
	transient int offset = 0;
	public transient String fileHash = null;
	transient int transferId = 0;
	/**
	 * Stays -1 until a factory sets the real length.
	 */
	public transient int fileLength = -1;
	transient ServiceDescription service = null;
	transient String contentType = null;
	transient String newContentType = null;
	transient int width = -1;
	transient int height = -1;
	transient FileTransferListener fileTransferListener = null;
	/**
	 * A virtual identifier contact with which we transfer files.
	 */
	public transient String contactId = null;
	transient int rotation = 0;
	/**
	 * The state of the file transfer.
	 */
	public transient StateFileTransfer state = StateFileTransfer.NOT_STARTED;
	/**
	 * A transfer counts as a download unless createUploadFileTransfer sets UPLOAD.
	 */
	private transient byte type = DOWNLOAD;
	transient String filename = null;
	/**
	 * The destination of the file transfer.
	 */
	public transient String destination = null;
	/**
	 * The progress. This is a number between 0 and 1.
	 */
	public transient float progress = 0f;

	/**
	 * List of possible states of the file transfer.
	 */
	public enum StateFileTransfer {

		/**
		 * The file transfer has not started.
		 */
		NOT_STARTED,
		/**
		 * The file transfer has started.
		 */
		STARTED,
		/**
		 * The file transfer has finished.
		 */
		FINISHED,
		/**
		 * The file transfer has been canceled.
		 */
		CANCELED
	}

	/**
	 * Private, so instances come only from the two factories. Width and height of -1 mean no image
	 * size is known.
	 */
	private FileTransfer() {
		super();
		this.newContentType = "";
		this.height = this.width = -1;
		this.rotation = 0;
	}

	/**
	 * Creates a file transfer in download mode.
	 *
	 * @param serviceDescription
	 * 			the service description
	 * @param transferId
	 * 			Unique service identification for the file transfer which is sent by the server.
	 * @param fileHash
	 * 			Unique identification of the file which is sent by the
	 * 			server.
	 * @param fileLength
	 * 			The file length.
	 * @param width
	 * 			If the file is an image, this parameter is the image width,
	 * 			otherwise -1.
	 * @param height
	 * 			If the file is an image, this parameter is the image height,
	 * 			otherwise -1.
	 * @param contentType
	 * 			The content type.
	 * @param fileTransferListener
	 * 			The listener which will be informed of events.
	 * @return
	 * 			the new file transfer object.
	 */
	public static final FileTransfer createDownloadFileTransfer(
												final ServiceDescription serviceDescription,
												final int transferId,
												final String fileHash,
												final int fileLength,
												final int width,
												final int height,
												final String contentType,
												final FileTransferListener fileTransferListener)
	{
		final FileTransfer fileTransfer = new FileTransfer();
		fileTransfer.service = serviceDescription;
		fileTransfer.transferId = transferId;
		fileTransfer.fileHash = fileHash;
		// For downloads the server string serves as both the hash and the file name.
		fileTransfer.filename = fileHash;
		fileTransfer.fileLength = fileLength;
		fileTransfer.fileTransferListener = fileTransferListener;
		// Starts empty; the manager fills it in after creation when the transfer comes from an
		// invitation.
		fileTransfer.contactId = "";
		fileTransfer.state = StateFileTransfer.NOT_STARTED;
		fileTransfer.type = DOWNLOAD;
		fileTransfer.width = width;
		fileTransfer.height = height;
		fileTransfer.contentType = contentType;
		return fileTransfer;
	}

	/**
	 * Creates a file transfer in upload mode.
	 *
	 * @param serviceDescription
	 * 			the service description
	 * @param file
	 * 			The file to upload.
	 * @param transferListener
	 * 			The listener which will be informed of events.
	 * @return
	 * 			the new file transfer object.
	 */
	public static final FileTransfer createUploadFileTransfer(final ServiceDescription serviceDescription,
																final File file,
																final FileTransferListener transferListener)	{
		final FileTransfer fileTransfer = new FileTransfer();
		fileTransfer.fileTransferListener = transferListener;
		fileTransfer.service = serviceDescription;
		// Post-increment: this transfer takes the current value and the counter moves on by one.
		fileTransfer.transferId = NEXT_UPLOAD_ID++;
		fileTransfer.file = file;
		// File.length() returns a long. The cast keeps only the low 32 bits, so lengths above
		// Integer.MAX_VALUE (2,147,483,647 bytes) do not survive it.
		fileTransfer.fileLength = (int) file.length();
		// For now the hash is just the file name. computeFileHash replaces it when the manager
		// starts the upload.
		fileTransfer.fileHash = file.getName();
		fileTransfer.filename = file.getName();
		fileTransfer.offset = 0;
		Debug.printv("File = ", file.getAbsolutePath());
		fileTransfer.contentType = Utilities.getContentType(file);
		fileTransfer.contactId = "";
		fileTransfer.state = StateFileTransfer.NOT_STARTED;
		fileTransfer.type = UPLOAD;
		return fileTransfer;
	}

	/**
	 * Checks the file transfer is a download file transfer.
	 *
	 * @return
	 * 			<code>true</code> is this file transfer is in download mode.
	 */
	public final boolean isDownload() {
		// Compares the type tag, not the state, so this holds for a download in any state.
		return DOWNLOAD == type;
	}

	/**
	 * Checks the file transfer has started.
	 *
	 * @return
	 * 			<code>true</code> is the file transfer has started.
	 */
	public final boolean isStarted() {
		// Only STARTED counts; NOT_STARTED, FINISHED and CANCELED all give false.
		return StateFileTransfer.STARTED == state;
	}

	/**
	 * Destroys the file transfer.
	 */
	public final void destroy() {
		// Drops only the object references. State, ids, offset and lengths keep their values. The
		// manager calls this last after a failed download, because earlier steps still read
		// service and the listener.
		this.file = null;
		this.service = null;
		this.contentType = null;
		this.fileTransferListener = null;
		this.newContentType = null;
		this.fileHash = null;
	}

	/**
	 * Checks if file transfer content type contains "image".
	 *
	 * @return <code>true</code> if file transfer content type contains "image", <code>false</code> otherwise.
	 */
	public final boolean isImage() {
		// A null or empty content type is never an image.
		if (TextUtils.isEmpty(this.contentType)) {
			return false;
		}
		// Case-sensitive substring test, so the word may appear anywhere in the content type.
		return this.contentType.contains("image");
	}

	/**
	 * Sets the transfer identifier.
	 *
	 * @param transferId
	 *            The new transfer identifier.
	 */
	public final void setTransferId(final int transferId) {
		this.transferId = transferId;
	}

	/**
	 * Returns the transfer identifier.
	 *
	 * @return
	 * 			The transfer identifier.
	 */
	public final int getTransferId() {
		return this.transferId;
	}

	/**
	 * Computes the hash of the file.
	 */
	public final void computeFileHash() {
		// Overwrites the earlier value, which for uploads was the file name. The file must be set
		// first.
		this.fileHash = UtilIO.computeFileHash(this.file);
	}

	/**
	 * Sets the picture width.
	 *
	 * @param width
	 * 			The picture width.
	 */
	public final void setWidth(final int width) {
		this.width = width;
	}

	/**
	 * Sets the picture height.
	 *
	 * @param height
	 * 			The picture height.
	 */
	public final void setHeight(final int height) {
		this.height = height;
	}

	/**
	 * Removes fields reference.... <br>
	 * Called during garbage collection.
	 *
	 * @throws Throwable
	 *             see {@link Object#finalize()}
	 */
	@Override
	protected final void finalize() throws Throwable {
		this.file = null;
		this.fileHash = null;
		this.service = null;
		this.contentType = null;
		this.newContentType = null;
		this.fileTransferListener = null;
		super.finalize();
	}

	/**
	 * Copies the file of this transfer into a private file of the given group.
	 *
	 * @param context
	 * 			Application context.
	 * @param groupName The name of the group.
	 * @return The File permanently stored.
	 * @throws IOException
	 * 			IOException occurred during file processing.
	 */
	public final File getPermanentFile(final Context context, final String groupName) throws IOException {
		// The copy is named after this transfer's file, so file must not be null here.
		final File result = UtilIO.getOrCreatePrivateFile(context, groupName, this.file.getName());
		UtilIO.copyFiles(this.file, result);
		return result;
	}

	/**
	 * Deletes the private folder of the given group.
	 *
	 * @param context
	 * 			Application context.
	 * @param fileGroupName The name of the group.
	 * @return <code>true</code> if success <code>false</code> otherwise.
	 */
	public final static boolean deletePermanentGroup(final Context context, final String fileGroupName) {
		return UtilIO.deletePrivateFolder(context, fileGroupName);
	}
}
