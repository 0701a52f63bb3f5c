/*
 * Handles file-transfer callbacks for advertising images on behalf of one AdvertisingService. When
 * a transfer finishes, the downloaded file is copied into the private advertising folder for each
 * ad tied to that transfer id. The matching image record is then updated, saved, cached as a
 * bitmap and pushed to the service, and the temporary file is deleted. Success, failure and cancel
 * all decrement the service's pending-download count, and the service disconnects once that count
 * reaches zero or below.
 */
package com.ixnevex.android.services.advertising;

import com.ixnevex.android.framework.filetransfer.FileTransfer;
import com.ixnevex.android.framework.filetransfer.FileTransferListener;
import com.ixnevex.android.framework.utilities.Debug;
import com.ixnevex.android.framework.utilities.cache.BitmapCacheElement;
import com.ixnevex.android.framework.utilities.cache.Cache;
import com.ixnevex.android.framework.utilities.io.UtilIO;

import java.io.File;
import java.util.List;

/**
 * The Class AdFileTransfertManagement.
 */
public final class AdFileTransfertManagement implements FileTransferListener {

	/** The m service. */
	private final transient AdvertisingService mService;

	/**
	 * Instantiates a new ad file transfert management.
	 *
	 * @param service
	 *            the service
	 */
	public AdFileTransfertManagement(final AdvertisingService service) {
		this.mService = service;
	}

	/*
	 * @see com.ixnevex.android.framework.filetransfer.FileTransferListener#
	 * fileTransferCancel
	 * (com.ixnevex.android.framework.filetransfer.FileTransfer, java.lang.String)
	 */
	@Override
	public final void fileTransferCancel(final FileTransfer fileTransfer, final String msg) {
		// A cancelled transfer counts as a failure, so the pending count still drops and the
		// session can close.
		this.fileTransferFailed(fileTransfer);
	}

	/**
	 * When a file has been transferred with success.
	 *
	 * @param fileTransfer
	 *            the ft
	 * @see com.ixnevex.android.framework.filetransfer.FileTransferListener#fileTransferDone
	 *      (com.ixnevex.android.framework.filetransfer.FileTransfer)
	 */
	@Override
	public final void fileTransferDone(final FileTransfer fileTransfer) {
		File file = null;

		// Several ads can share one transfer id, so each ad in the list gets its own copy of the
		// file.
		final List<Advertising> ad = this.mService.getAd(fileTransfer.getTransferId());

		try {
			for (final Advertising advertising : ad) {
				if (advertising != null) {
					file = UtilIO.getOrCreatePrivateFile(
							this.mService.getServiceManager(),
							Advertising.ADVERTISING_FOLDER,
							this.mService.getFileName(advertising));
					// Copying leaves the source in place for the next ad; the source is deleted
					// only in the finally block.
					UtilIO.copyFiles(fileTransfer.file, file);
					advertising.setDownloadTime(System.currentTimeMillis());
					for (final AdvertisingImage img : advertising.getImages()) {
						if (img.getTransferId() == fileTransfer.getTransferId()) {
							img.setImageSize(file.length());
							img.setAdImgPath(file.getAbsolutePath());

							// The ad keeps only the image that arrived and drops the other size
							// variants before it is saved.
							advertising.getImages().clear();
							advertising.getImages().add(img);

							this.mService.save(advertising);

							Debug.println(Debug.TYPE_INFO, "IMAGE TO CHANGE : ",
									img.getAdImgPath());

							Cache.CACHE_BITMAP.store(file.getAbsolutePath(),
									new BitmapCacheElement(file));

							this.mService.updateServiceAdvertising(false,
									advertising);
							// Continuing would iterate the list that was just cleared and
							// refilled, so the loop stops at the first match.
							break;
						}
					}
				} else {
					// At this point file holds the path from an earlier ad in this loop, or null
					// if none came before.
					Debug.println(Debug.TYPE_ERROR, "AD", "No avdertising for ",
							(file == null) ? null : file.getAbsolutePath());
				}
			}
		} catch (final Exception e) {
			// Copy or save errors are logged and swallowed so the cleanup below still runs.
			Debug.printException(e);
		} finally {
			try {
				UtilIO.delete(fileTransfer.file);
			} finally {
				// Decrements once per ad found; for example, three ads sharing the transfer id
				// lower the count by three, and a null list lowers it by none.
				for (int i = ((null == ad) ? 0 : ad.size()); --i >= 0;) {
					this.fileTransferFailed(fileTransfer);
				}
			}
		}
	}

	/*
	 * @see
	 * com.ixnevex.android.framework.filetransfer.FileTransferListener#fileTransferFailed
	 * (com.ixnevex.android.framework.filetransfer.FileTransfer)
	 */
	@Override
	public final void fileTransferFailed(final FileTransfer fileTransfer) {
		// The decrement happens before the check, so the last outstanding transfer, reaching zero,
		// triggers the disconnect.
		this.mService.decrementNumberToGet();
		if (this.mService.getNumberToGet() <= 0) {
			this.mService.disconnect(false);
		}
	}

	/*
	 * @see com.ixnevex.android.framework.filetransfer.FileTransferListener#
	 * fileTransferInviteAppend
	 * (com.ixnevex.android.framework.filetransfer.FileTransfer)
	 */
	@Override
	public final void fileTransferInviteAppend(final FileTransfer fileTransfer) {

	}

	/*
	 * @see com.ixnevex.android.framework.filetransfer.FileTransferListener#
	 * fileTransferInviteResponseAppend
	 * (com.ixnevex.android.framework.filetransfer.FileTransfer, boolean)
	 */
	@Override
	public final void fileTransferInviteResponseAppend(final FileTransfer fileTransfer,
			final boolean responseStatus) {

	}

	/*
	 * @see com.ixnevex.android.framework.filetransfer.FileTransferListener#
	 * fileTransferProgress
	 * (com.ixnevex.android.framework.filetransfer.FileTransfer, float)
	 */
	@Override
	public final void fileTransferProgress(final FileTransfer fileTransfer, final float state) {

	}

	/*
	 * @see
	 * com.ixnevex.android.framework.filetransfer.FileTransferListener#fileUploadDone
	 * (com.ixnevex.android.framework.filetransfer.FileTransfer)
	 */
	@Override
	public final void fileUploadDone(final FileTransfer fileTransfer) {
	}

}
