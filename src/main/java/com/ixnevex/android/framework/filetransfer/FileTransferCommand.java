/*
 * Integer codes for file transfer and avatar messages, passed as the first argument when
 * FileTransferManager builds an MIMMPCommand.
 */
package com.ixnevex.android.framework.filetransfer;

/**
 * List of commands for the MIMMP protocol.
 */
public interface FileTransferCommand {

	/**
	 * Sent with transfer id, session id, file hash, content type and file length to invite a peer
	 * to the transfer.
	 */
	static final int IMFileTransferInviteCommand = 200;

	static final int IMFileTransferInviteEvent = 201;

	static final int AckUploadEvent = 202;

	static final int IMFileTransferInvitationResponseCommand = 203;

	static final int IMFileTransferInvitationResponseEvent = 204;

	static final int FileTransferCancelCommand = 205;

	/**
	 * Carries one chunk of the file in binary mode, together with its offset and rotation.
	 */
	static final int FileUploadCommand = 206;

	static final int AckDownloadCommand = 207;

	static final int FileDownloadCommand = 208;

	static final int FileDownloadResponseEvent = 209;

	static final int FileAvailableEvent = 210;

	static final int IMAvatarAvailableEvent = 211;

	static final int IMAvatarRequestEvent = 212;

	static final int IMGetAvatarCommand = 213;

	static final int FileTransferCancelEvent = 214;

	static final int FileUploadEvent = 215;

	static final int IMAvatarUpdateCommand = 216;


}
