package com.ixnevex.android.framework.core;

import java.io.File;

/**
 * Interface for the Photo taking Intent result
 * 
 */
public interface TakePhotoListener
{
	/**
	 * Callback used when a photo is taken by the user.
	 * 
	 * @param aRequest
	 *          request id to be sure of the response target
	 * @param aFile
	 *          temporary file where the photo is stored
	 */
	void photoTaken(int aRequest, File aFile);

	/**
	 * Callback used when no photo is taken by the user.
	 * 
	 * @param aRequest
	 *          request id to be sure of the response target
	 */
	void photoCancel(int aRequest);
}
