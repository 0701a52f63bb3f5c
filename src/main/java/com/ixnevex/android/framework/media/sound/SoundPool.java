package com.ixnevex.android.framework.media.sound;

import android.content.Context;

import com.ixnevex.android.transport.ConnectionInformation;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

/** This class is used to create Sound Object by using a resource name to indicate which resource is needed
 * Create a soft reference if needed and hold it in the RAM
 * 
 * 
 */
public final class SoundPool {
	/**
	 * Must be set through initialize before any Sound copies its resource; destroy sets it back to
	 * null.
	 */
	static transient Context context = null; 

	
	
	/** The collection of SoundReference who hold a soft reference of Sound
	 * SoundReference are created if needed
	 * the system can delete a Sound if needed
	 */
	private static final Map<String, SoundReference> sounds = new HashMap<String, SoundReference>();

	/**
	 * @param resourceName the resourceName
	 * @return the Sound associate with resourceName
	 */
	public static final Sound obtainSound(String resourceName) {
		Sound sound = null;
		// Returns the cached Sound while its soft reference is alive; once collected, a new Sound
		// replaces the entry.
		SoundReference soundReference = sounds.get(resourceName);
		if (soundReference != null) {
			sound = soundReference.get();
			if (sound != null) {
				return sound;
			}
		}
		sound = new Sound(resourceName);
		sounds.put(resourceName, new SoundReference(sound));
		return sound;
	}
	
	public static final void initialize(Context context){
		SoundPool.context = context;
	}
	
	public static final boolean goodStateForPlaySound(){
		// Sounds are skipped during a call or when ConnectionInformation disallows them.
		return !ConnectionInformation.isOnCall() && ConnectionInformation.canPlaySound() ;
	}
	

	
	public static final void play(String resourceName, boolean forcePlay){
		if (goodStateForPlaySound()){
			if (forcePlay){
				// Raises the music stream to its maximum; VolumeControl must already be
				// initialized.
				VolumeControl.volumeControl.setVolume(VolumeControl.volumeControl.getMaximumVolume());
			}
			Sound sound = obtainSound(resourceName);
			if (sound != null){
				sound.play();
			}
		}
	}
	
	public static final void play(String resourceName){
		play(resourceName, false);
	}
	
	public static final void destroy(){
		context = null;
		if (sounds != null){
			for (SoundReference soundReference : sounds.values() ){
				if (soundReference != null){
					Sound sound = soundReference.get();
					if (sound != null){
						sound.destroy();
					}
					soundReference.clear();
				}
			}
			sounds.clear();
		}
	}
	static final class SoundReference extends SoftReference<Sound> {
		/** Constructor
		 * 
		 * @param sound the Sound !
		 */
		SoundReference(Sound sound) {
			super(sound);
		}
		@Override
		public void clear(){
			Sound sound = get();
			if (sound != null){
				sound.destroy();
			}
			super.clear();
		}
	}
	
}
