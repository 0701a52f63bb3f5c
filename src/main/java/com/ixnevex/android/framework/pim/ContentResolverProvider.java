/*
 * Gives access to an Android ContentResolver through one getter.
 */
package com.ixnevex.android.framework.pim;

import android.content.ContentResolver;

public interface ContentResolverProvider {
	public ContentResolver getContentResolver();
}
