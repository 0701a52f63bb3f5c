package com.ixnevex.android.cores.im.core;

import com.ixnevex.android.framework.filetransfer.FileTransfer;
import com.ixnevex.android.framework.filetransfer.FileTransfer.StateFileTransfer;
import com.ixnevex.android.framework.filetransfer.FileTransferManager;
import com.ixnevex.android.framework.utilities.cache.BitmapCacheElement;
import com.ixnevex.android.framework.utilities.cache.Cache;

/**
 * Abstraction of a file transfer. Normally this object is linked to a FileTransfer from the
 * framework. When the conversation is closed, this object can keep information about the file transfer.
 */
public class CoreIMFileTransfer {

	/** Name of the file, or its hash when there is no file. */
	private String fileTransferName;
	/** Size of the file transfer. */
	private long fileTransferSize;
	/** The contactID. */
	private String contactID;
	/** Boolean to store if the file transfer is a download or a upload. */
	private boolean isDownload;
	/** Destination path retrieve from user when the file transfer is a download. */
	private String destinationPath;
	/** Object keep for historical association between File transfer and CoreIMFileTransfer. */
	private FileTransfer fileTransfer;
	/** Storing the fact that the file transfer is an image and not something else. */
	private boolean isImage;
	/** Path of the image transfered. */
	private String absolutePath;
	/** Boolean to know if a file transfer finished correctly. */
	private boolean isCorrectlyFinished;
	
	/** Cancel a file transfer. */
	static final int FILE_TRANSFER_ACTION_CANCEL = 2;
	/** Accept a file transfer. */
	static final int FILE_TRANSFER_ACTION_ACCEPT = 0;
	/** Refuse a file transfer. */
	static final int FILE_TRANSFER_ACTION_REFUSE = 1;
	/** Save a file transfer when it is finished. */
	static final int FILE_TRANSFER_ACTION_SAVE = 3;
	/** Accept the transfer to show it on the conversation screen. */
	static final int FILE_TRANSFER_ACTION_SHOW = 4;

	/**
	 * Constructor of this object. 
	 * @param fileTransfer The file transfer from the framework to use to create this object.
	 */
	public CoreIMFileTransfer(FileTransfer fileTransfer) {
		// The framework transfer is kept until cleanFileTransfer drops it. After that, only the
		// fields copied here stay readable.
		this.fileTransfer = fileTransfer;
		
		// Kind and contact are copied now so they survive once the framework transfer is released.
		isImage = this.fileTransfer.isImage();
		this.isDownload = fileTransfer.isDownload();
		contactID = fileTransfer.contactId;

		// Without a file, the name is the transfer's hash and the size is taken from fileLength.
		if(this.fileTransfer.file == null){
			this.fileTransferName = this.fileTransfer.fileHash;
			this.fileTransferSize = this.fileTransfer.fileLength;
		}else{
			// Images being sent are cached by path so they can be shown at once. For uploads this
			// is the only place absolutePath is set.
			if(this.isImage && !fileTransfer.isDownload()){
				absolutePath = fileTransfer.file.getAbsolutePath();
				Cache.CACHE_BITMAP.store(fileTransfer.file.getAbsolutePath(), new BitmapCacheElement(fileTransfer.file));
			}
			this.fileTransferName = this.fileTransfer.file.getName();
			this.fileTransferSize = this.fileTransfer.file.length();
		}
		// File.length() is in bytes, so the stored size is whole KiB, rounded down: 5000 bytes
		// gives 4, and anything under 1024 gives 0.
		fileTransferSize = fileTransferSize >> 10;
	}	
	
	/**
	 * Store the destination path of the file transfer. This should be done only for the file transfer
	 * of the download kind.
	 * @param destinationPath The path of the file.
	 */
	final void setDestinationPath(String destinationPath){
		this.destinationPath = destinationPath;
	}
	
	/**
	 * Retrieve the destination path of a download file transfer.
	 * @return
	 * 		String: The destination path of the transfer.
	 */
	final String getDestinationPath(){
		return this.destinationPath; 
	}
	
	/**
	 * Retrieve the file transfer associated.
	 * @return
	 * 		FileTranfer: The file transfer associated.
	 */
	final FileTransfer getFileTransfer(){
		return this.fileTransfer;  
	}
	
	/**
	 * Return the state of the file transfer
	 * @return
	 * 		StatefileTransfer: State of the file transfer.
	 */
	final StateFileTransfer getFileTransferState(){
		// Once cleaned, the framework transfer is gone, so the state comes from the flag saved by
		// cleanFileTransfer: FINISHED if it ended correctly, otherwise CANCELED.
		return this.fileTransfer == null?(this.isCorrectlyFinished == true?StateFileTransfer.FINISHED:StateFileTransfer.CANCELED):this.fileTransfer.state;
	}
	
	/**
	 * Determine if the FileTransfer is an image.
	 * @return
	 * 		boolean: True if the file transfer is an image.
	 */
	final boolean fileTransferIsImage(){
		return this.isImage;
	}

	/**
	 * Return the absolute path of an image.
	 * @return
	 * 		String: The path of the image.
	 */
	final String getFileTransferAbsolutePath(){
		return this.absolutePath;
	}

	/**
	 * Retrieved the progress of the file transfer.
	 * @return int
	 * 		Int: The progress of the file transfer.
	 */
	final int getFileTransferProgress(){
		// The progress fraction is scaled to a percentage and truncated, so 0.456 gives 45.
		return (int) (fileTransfer.progress*100.0f);
	}
	
	/**
	 * Retrieved the size of the file transfer.
	 * @return int
	 * 		Int: The size of the file transfer.
	 */
	final long getFileTransferSize(){
		return this.fileTransferSize;
	}
	
	/**
	 * Retrieve the Name of the file transfer for a File or the Hash for Memory.
	 * @return
	 * 		String: String of the file transfer.
	 */
	public final String getFileTransferName(){
		return this.fileTransferName;
	}
	  /**
	   * Retrieve the contact id of the file transfer.
	   * @return
	   * 		String: The contact of the file transfer.
	   */
	  public final String getContactID(){
		  return this.contactID;
	  }
	 
	/**
	 * Simple getter to know the kind of the file transfer.
	 * @return 
	 * 		boolean: True if the file transfer is a download.
	 */
	public final boolean fileTransferIsDownload(){
		return this.isDownload;
	}
	
	/**
	 * Manage the cancellation of a file transfer.
	 */
	final void cancelFileTransfer() {
		// Only a pending or running transfer is cancelled with the manager. A finished or already
		// cancelled one is just cleaned.
		if(this.fileTransfer != null && (this.fileTransfer.state == StateFileTransfer.NOT_STARTED || this.fileTransfer.state == StateFileTransfer.STARTED)){
			this.fileTransfer.state = StateFileTransfer.CANCELED;
			FileTransferManager.getFileTransferManager().cancelFileTransfer(this.fileTransfer);
		}
		// Cleaning with false makes the state report CANCELED from then on.
		cleanFileTransfer(false);
	}
	
	/**
	 * Clean a file transfer: destroy the framework file transfer and remove the association
	 * between the framework file transfer and the objet here.
	 * @param isCorrectlyFinished Boolean to know if tranfer is finished correctly
	 */
	final void cleanFileTransfer(boolean isCorrectlyFinished) {
		if(this.fileTransfer != null){
			// A completed download keeps its path here, since the file object goes away with the
			// framework transfer.
			if(this.fileTransfer.isDownload() && isCorrectlyFinished){
				this.absolutePath = this.fileTransfer.file.getAbsolutePath();
			}else if(!this.fileTransfer.isDownload() && this.fileTransfer.file.getAbsolutePath().contains("_reduced.jpeg")){
				this.fileTransfer.file.delete();
			}
			
			// Later calls skip this block, but the finished flag below is still overwritten each
			// time.
			this.fileTransfer.destroy();
			this.fileTransfer = null;			
		}
		this.isCorrectlyFinished = isCorrectlyFinished;
	}
}
