/*
 * Receives a picked picture file, or a cancel, with the caller's state.
 */
package com.ixnevex.android.framework.core;

import java.io.File;

public interface PickPictureListener {

	public void picturePickAppend(int callingActivityState, File file);
	
	public void picturePickCancel(int callingActivityState);
	
}
