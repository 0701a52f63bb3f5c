package com.ixnevex.android.framework.filetransfer;

import android.graphics.Bitmap;

import com.ixnevex.android.framework.core.ServiceDescription;
import com.ixnevex.android.framework.utilities.cache.Cache;

/**
 * State of one avatar request for one contact. It lives in AvatarTransferManager's map, keyed by
 * contact id, until the avatar is delivered or the transfer fails.
 */
public class AvatarTransfer {
	public transient String contactId = null;
	public transient String avatar = null;
	public transient AvatarTransferListener listener = null;

	/**
	 * A transferId of 0 means no availability event has arrived yet. askAvatar then has no
	 * download to resume.
	 */
	transient int transferId = 0, fileLength = 0, width = -1, height = -1;
	transient long timeStart = 0;
	transient String fileHash = null, contentType = null;
	transient public boolean isMyAvatar = false;
	transient ServiceDescription service = null;

	public AvatarTransfer(ServiceDescription service, String contactId,
			AvatarTransferListener listener) {
		super();

		this.service = service;
		this.contactId = contactId;
		this.listener = listener;
		// reaskOldNotFinish compares against this start time.
		this.timeStart = System.currentTimeMillis();
		// Default until an availability event overwrites it.
		this.contentType = "image/png";
	}

	/**
	 * Retrieve the public Bitmap use for the avatar
	 * 
	 * @return the Bitmap use for the avatar
	 */
	public Bitmap getAvatarBitmap() {
		// The bitmap is keyed by the file path, so this depends on avatar having been set first.
		return Cache.CACHE_BITMAP.obtain(this.avatar);
	}

	/**
	 * Retrieve the public Path (String) use for the avatar
	 * 
	 * @return the path (String) use for the avatar
	 */
	public String getAvatarPath() {
		return this.avatar;
	}

	public String getContactID() {
		return this.contactId;
	}

	@Override
	protected void finalize() throws Throwable {
		contactId = null;
		avatar = null;
		listener = null;
		fileHash = null;
		contentType = null;
		service = null;

		super.finalize();
	}
}
