/*
 * Receives a Sound's start, stop and repeat events; loopLeft gives the plays still counted on a
 * repeat.
 */
package com.ixnevex.android.framework.media.sound;

public abstract interface SoundListener{
	public abstract void actionSoundPlay(Sound source);

	public abstract void actionSoundStop(Sound source);

	public abstract void actionSoundLoop(Sound source, int loopLeft);

}
