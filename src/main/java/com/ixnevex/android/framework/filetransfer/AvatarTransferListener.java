package com.ixnevex.android.framework.filetransfer;

/**
 * AvatarTransferManager notifies this when an avatar is ready locally or its download fails.
 */
public interface AvatarTransferListener {
	/**
	 * Call bk when avatar is ready
	 * 
	 * @param avatarTransfer
	 *            the avatar ready
	 */
	public void avatarTransferDone(AvatarTransfer avatarTransfer);

	/**
	 * Call bk when avatar failed
	 * 
	 * @param avatarTransfer
	 *            the avatar failed
	 */
	public void avatarTransferFailed(AvatarTransfer avatarTransfer);
}
