/*
 * Callback a Sound calls when it fails, with a SoundError code naming the failed step and the
 * exception behind it.
 */
package com.ixnevex.android.framework.media.sound;

public abstract interface SoundErrorListener {
	
	final class SoundError{
		public static final int INITIALISATION = 0;
		public static final int PREPARE_FOR_PLAY = 1;
		public static final int PREPARE_FOR_LOOP = 2;
		public static final int GENERIC = 3;
	}
	
	public abstract void actionSoundError(Sound source, int soundError, Exception exception);
}
