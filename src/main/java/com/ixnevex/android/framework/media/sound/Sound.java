package com.ixnevex.android.framework.media.sound;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.ixnevex.android.framework.utilities.Debug;
import com.ixnevex.android.framework.utilities.io.UtilIO;
import com.ixnevex.android.framework.utilities.resources.ResourcesAccess;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/** This class is used to play a sound stored as a raw resource
 * This class use Android MediaPlayer
 * 
 * 
 */
public final class Sound implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

	/** The name of the raw resource */
	private transient String resourceName = null;
	/** The Android mediaPlayer */
	private transient MediaPlayer mediaPlayer = null;
	/** The InputStream fileInputStream */
	private transient FileInputStream fileInputStream = null;
	/** The collection of SoundListener used to notify of action by the player */
	private final transient List<SoundListener> soundListeners = new ArrayList<SoundListener>();
	/** The collection of SoundErrorListener used to notify of action when an error is generated */
	private final transient List<SoundErrorListener> soundErrorListeners = new ArrayList<SoundErrorListener>();
	/** The counter of loop */
	private transient int loopLeft = 0;

	
	/**
	 * Deletes the whole private "media_sound" folder, so every cached copy is rebuilt by
	 * getLocalFile on next use.
	 */
	public static void clearAllSounds(Context context){
		File folderFile = context.getDir("media_sound",Context.MODE_PRIVATE );
		UtilIO.delete(folderFile);
	}
	
	/** Register a SoundListener to be notified
	 * 
	 * @param soundListener the SoundListener to register
	 */
	public void addSoundListener(SoundListener soundListener) {
		soundListeners.add(soundListener);
	}

	/** Register a SoundErrorListener to be notified
	 * 
	 * @param soundErrorListener the SoundErrorListener to register
	 */
	public void addSoundErrorListener(SoundErrorListener soundErrorListener) {
		soundErrorListeners.add(soundErrorListener);
	}

	/** UnRegister a SoundListener to be notified
	 * 
	 * @param soundListener the SoundListener to UnRegister
	 */
	public void removeSoundListener(SoundListener soundListener) {
		soundListeners.remove(soundListener);
	}

	/** UnRegister a SoundErrorListener to be notified
	 * 
	 * @param soundErrorListener the SoundErrorListener to UnRegister
	 */
	public void removeSoundErrorListener(SoundErrorListener soundErrorListener) {
		soundErrorListeners.remove(soundErrorListener);
	}
	
	/**
	 * Releases the player and stream and also drops all listeners, so this instance notifies no
	 * one afterwards.
	 */
	public void destroy(){
		if (mediaPlayer != null){
			if (mediaPlayer.isPlaying()){
				mediaPlayer.stop();
			}
			mediaPlayer.release(); 
			
		}
		resourceName = null;
		mediaPlayer = null;
		if (fileInputStream != null){
		  	try {
				fileInputStream.close();
			} catch (IOException exception) {
				
			}
			fileInputStream = null;
		}
		fileInputStream = null;
		
		soundListeners.clear();
		soundErrorListeners.clear();
	}

	/** Generate the SoundPlay Action for all soundListeners registered */
	protected void fireActionSoundPlay() {
		for (SoundListener soundListener : soundListeners) {
			soundListener.actionSoundPlay(this);
		}
	}

	/** Generate the SoundStop Action for all soundListeners registered */
	protected void fireActionSoundStop() {
		for (SoundListener soundListener : soundListeners) {
			soundListener.actionSoundStop(this);
		}
	}

	/** Generate the SoundLoop Action for all soundListeners registered */
	protected void fireActionSoundLoop() {
		for (SoundListener soundListener : soundListeners) {
			soundListener.actionSoundLoop(this, loopLeft);
		}
	}

	/** Generate the SoundError Action for all soundErrorListeners registered */
	protected void fireActionSoundError(int soundError, Exception exception) {
		for (SoundErrorListener soundErrorListener : soundErrorListeners) {
			soundErrorListener.actionSoundError(this, soundError, exception);
		}
	}

	/** @return The identifier information of Sound */
	public String getResourceName() {
		return resourceName;
	}
	
	/** Copies the raw resource into a private file on first use
	 * 
	 * @return the local file holding the sound
	 */
	public File getLocalFile(){
		// Relies on SoundPool.context having been set through SoundPool.initialize.
		File file = UtilIO.getOrCreatePrivateFile(SoundPool.context, "media_sound", resourceName);
		// The copy is made only once; an existing file is reused as is. A copy that fails is
		// deleted, so the next use tries again.
		if (!file.exists()){
			UtilIO.createFile(file);
			InputStream inputStream = null;
			OutputStream outputStream = null;
			try {
				outputStream = new FileOutputStream(file);
				inputStream = ResourcesAccess.obtainInputStreamResources(SoundPool.context, "raw", resourceName);
				byte temp[] = new byte[4096];
				int read = inputStream.read(temp);
				// read returns -1 only at end of stream; 0-byte reads just loop again.
				while(read>=0){
					outputStream.write(temp, 0, read);
					read = inputStream.read(temp);
				}
			} catch (Exception exception) {
				Debug.printException(exception);
				file.delete();

			} finally{
				if (outputStream != null){
					try {
						outputStream.flush();
					} catch (IOException e) {
						Debug.printException(e);
					}
					try {
						outputStream.close();
					} catch (IOException e) {
						Debug.printException(e);
					}
				}
				
				if (inputStream != null){
					try {
						inputStream.close();
					} catch (IOException e) {
						Debug.printException(e);
					}
				}
			}
		}
	
		return file;
	}

	/** Used to create a Sound Object for a raw resource
	 * Used by the class SoundPool to initialize the resource name
	 * This class use android MediaPlayer
	 * 
	 * @param resourceName The name of the raw resource
	 */
	Sound(String resourceName) {
		super();
		if (resourceName == null) {
			throw new NullPointerException("mediaInformation musn't be null !");
		}
		this.resourceName = resourceName;
		loopLeft = 0;
	}

	/** This method is used to initialize the mediaPlayer */
	private void initialize() {
		// Does nothing while a player exists; stop and destroy null it so the next call builds a
		// fresh one.
		if (mediaPlayer == null) {
			try {
				// The stream stays open in a field because the player reads through its file
				// descriptor; it is closed in stop and destroy.
				fileInputStream = new FileInputStream(getLocalFile());
				mediaPlayer = new MediaPlayer();
				mediaPlayer.setOnCompletionListener(this);
				mediaPlayer.setOnErrorListener(this);
				mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				mediaPlayer.setLooping(false);
				mediaPlayer.setDataSource(fileInputStream.getFD());
			} catch (Exception exception) {
				Debug.printException(exception);
				fireActionSoundError(SoundErrorListener.SoundError.INITIALISATION, exception);
			}
		}
	}

	/** Used to play the sound */
	public void play() {
		play(1);
	}

	/** Used to loop the sound */
	public void loop() {
		// Integer.MAX_VALUE stands for an unbounded count; it takes that many completions to run
		// out.
		play(Integer.MAX_VALUE);
	}

	/** @return True if the sound is playing */
	public boolean isPlaying() {
		// May build a player as a side effect.
		initialize();
		return mediaPlayer != null && mediaPlayer.isPlaying();
	}

	/** Used to play the sound "loopCount" times
	 * 
	 * @param loopCount the number of time to play it
	 */
	public void play(int loopCount) {
		Debug.printv("PLAY");
		// A count of 0 still plays once: onCompletion decrements to -1 and stops.
		if (loopCount < 0) {
			loopCount = 0;
		}
		initialize();

		if (mediaPlayer == null) {
			return;
		}
		// If the sound is already playing, only the remaining count changes and playback is not
		// restarted.
		loopLeft = loopCount;

		if (!mediaPlayer.isPlaying()) {
			try {
				// A player from initialize only has its data source set, so it must be prepared
				// before start.
				mediaPlayer.prepare();
			} catch (Exception exception) {
				Debug.printv("Sound : ", resourceName);
				Debug.printException(exception);
				fireActionSoundError(SoundErrorListener.SoundError.PREPARE_FOR_PLAY, exception);
				return;
			}
			mediaPlayer.start();
			fireActionSoundPlay();
		}
	}

	/** Used to stop the sound */
	public void stop() {
		// Nothing to stop when no player exists.
		if (mediaPlayer == null) {
			return;
		}
		releasePlayer();

		fireActionSoundStop();
	}

	/**
	 * The player is released, not only stopped, so the next play goes through initialize again.
	 */
	private void releasePlayer() {
		mediaPlayer.stop();
		mediaPlayer.release(); 
		try {
			fileInputStream.close();
		} catch (IOException exception) {
			
		}
		fileInputStream = null;
		mediaPlayer = null;
	}

	/** This method is called automatically when the Sound finish to play
	 * If an active loop is set the Sound will be played again several times
	 * when all loop are done then the sound is stop and this method notify
	 * all soundListeners for SoundStop Action 
	 */
	public void onCompletion(MediaPlayer mediaPlayer) {
		// Each completion releases the player and builds a new one for the next pass. For play(3),
		// completions leave 2 and 1, which replay, and the third leaves 0, which stops.
		releasePlayer();
		--loopLeft;
		if (loopLeft > 0) {
			initialize();
			try {
				this.mediaPlayer.prepare();
			} catch (Exception exception) {
				Debug.printException(exception);
				fireActionSoundError(SoundErrorListener.SoundError.PREPARE_FOR_LOOP, exception);
				return;
			}
			this.mediaPlayer.start();
			fireActionSoundLoop();
		} else {
			fireActionSoundStop();
		}
	}
	
	/**
	 * Called to indicate an error.
	 *
	 * @param mp      the MediaPlayer the error pertains to
	 * @param what the type of error that has occurred:
	 * <li>{@link MediaPlayer#MEDIA_ERROR_UNKNOWN}
	 * <li>{@link MediaPlayer#MEDIA_ERROR_SERVER_DIED}
	 * @param extra an extra code, specific to the error. 
	 * @return True if the method handled the error, false if it didn't.
	 * Returning false, or not having an OnErrorListener at all, will
	 * cause the OnCompletionListener to be called.
	 */
	public boolean onError(MediaPlayer mp, int what, int extra) {
		StringBuffer errorMessage = new StringBuffer("Error append while using player : ");
		errorMessage.append(this);
		errorMessage.append(" ERROR : ");
		switch(what){
			case MediaPlayer.MEDIA_ERROR_UNKNOWN :{
				errorMessage.append("MEDIA_ERROR_UNKNOWN  extra =");
				break;
			}
			case MediaPlayer.MEDIA_ERROR_SERVER_DIED :{
				errorMessage.append("MEDIA_ERROR_SERVER_DIED  extra =");
				break;
			}
			default :{
				errorMessage.append(what);
				errorMessage.append(" extra =");
				break;
			}
		}
		errorMessage.append(extra);
		
		Exception exception = new Exception(errorMessage.toString());
		fireActionSoundError(SoundErrorListener.SoundError.GENERIC, exception);
		// Listeners get the GENERIC error before the stop event.
		stop();
		// True marks the error handled, so MediaPlayer does not call onCompletion for it.
		return true;
	}

	@Override
	protected void finalize() throws Throwable {
		if (mediaPlayer != null){
			if (mediaPlayer.isPlaying()){
				mediaPlayer.stop();
			}
			mediaPlayer.release(); 
			
		}
		resourceName = null;
		mediaPlayer = null;
		if (fileInputStream != null){
		  	try {
				fileInputStream.close();
			} catch (IOException exception) {
				
			}
			fileInputStream = null;
		}
		super.finalize();
	}	
}
