package com.ixnevex.android.framework.proxy;

/**
 * A collection of static integer constants that are used throughout the
 * application.
 * 
 *
 */
public interface Targets {
	final static int PREFERENCE = -1;
	final static int CORE = 0;
	final static int IM = 1;
	final static int DASH = 2;
}
