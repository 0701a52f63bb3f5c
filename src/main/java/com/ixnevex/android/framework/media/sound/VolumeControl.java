/*
 * Shared single holder of the AudioManager that reads and sets the music stream volume, clamping
 * requests into the stream's range. initialize must run before any volume call, because
 * audioManager starts null.
 */
package com.ixnevex.android.framework.media.sound;

import android.content.Context;
import android.media.AudioManager;

public class VolumeControl {
	public static final VolumeControl volumeControl = new VolumeControl();
	
	
	private AudioManager audioManager;
	
	private ModeChangeVolume modeChangeVolume = ModeChangeVolume.NONE;


	private VolumeControl(){
		
	}
	
	/**
	 * Only the first call's context is used; later calls keep the existing AudioManager.
	 */
	public void initialize(Context context){
		if (audioManager == null){
			audioManager = (AudioManager) context.getSystemService(android.content.Context.AUDIO_SERVICE);
		}
	}
	
	public int getActualVolume(){
		return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
	}
	
	public int getMaximumVolume(){
		return audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
	}
	
	public void setVolume(int volume){
		if (volume < 0){
			volume = 0;
		}
		// If the maximum is 15, a request of 20 becomes 15 and -3 becomes 0.
		if (volume > audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)){
			volume =  audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		}

		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, this.modeChangeVolume.mode);
		
	}

	/** Flags passed to AudioManager when the volume is changed */
	public static enum ModeChangeVolume{
		/**
		 * Each value holds flag bits for setStreamVolume; SOUND_VIBRATE, SOUND_UI, VIBRATE_UI and
		 * ALL are sums of the single flags.
		 */
		NONE(8),
		SOUND(4),
		VIBRATE(16),
		SOUND_VIBRATE(20),
		SHOW_UI(1),
		SOUND_UI(5),
		VIBRATE_UI(17),
		ALL(21);

		int mode;
		ModeChangeVolume(int mode){
			this.mode = mode;
		}
	}

	public ModeChangeVolume getModeChangeVolume() {
		return modeChangeVolume;
	}

	public void setModeChangeVolume(ModeChangeVolume modeChangeVolume) {
		// Rejecting null keeps setVolume from reading a null mode.
		if (modeChangeVolume == null){
			throw new NullPointerException("modeChangeVolume musn't be null !");
		}
		this.modeChangeVolume = modeChangeVolume;
	}
	
	
}
