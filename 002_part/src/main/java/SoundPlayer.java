/*
 * Plays sound clips and vibration through the com.sprintpcs.media API, gated by two public
 * switches. preloadClip caches built clips by resource id, playClip plays cached clips or builds
 * one without caching it, and releaseClip drops a cache entry.
 */
import com.sprintpcs.media.Clip;
import com.sprintpcs.media.Player;
import com.sprintpcs.media.Vibrator;

import java.util.Hashtable;

public final class SoundPlayer {

	public static boolean soundEnabled = true, vibrationEnabled = true;

	private static Hashtable clipCache;

	public static void setSoundEnabled(boolean value){
		soundEnabled = value;
	}

	public static void setVibrationEnabled(boolean value){
		vibrationEnabled = value;
	}

	/**
	 * Id 0 is ignored. A failed build is not cached, but markLoaded still runs, and a later call
	 * retries.
	 */
	public static void preloadClip(int resId){
		if( resId != 0 ){
			if( clipCache == null ){
				clipCache = new Hashtable();
			}
			Integer key = new Integer(resId);
			if( clipCache.get(key) == null ){
				Clip clip = createClip(resId);

				if( clip != null ){
					clipCache.put(key, clip);
				}
				ResourceLoader.markLoaded(resId);
			}
		}
	}

	private static Clip createClip(int synchResId){
		String mimeType;

		// Resources of type 0xe000000 get the QCELP MIME type; every other type is treated as
		// MIDI.
		if( ResourceLoader.typeOf(synchResId) == 0xe000000 ){
			// qcelp
			mimeType = "audio/vnd.qcelp";
		} else {
			// midi and others
			mimeType = "audio/midi";
		}

		Clip clip = null;
		// If reading or building the clip fails, the result is null, and that null is not cached but
		// is played as is.
		try {
			byte [] data = ResourceLoader.readBytes(synchResId);
			clip = new Clip(data, mimeType, 1, 0);
		} catch( Exception ex ){ }

		return clip;
	}

	public static void playClip(int synchResId, int times){
		if( soundEnabled ){
			if( synchResId != 0 ){
				Clip clip = null;
				if( clipCache != null ){
					clip = (Clip) clipCache.get(new Integer(synchResId));
				}
				if( clip == null ){
					// A clip missing from the cache is rebuilt on each call and never stored.
					clip = createClip(synchResId);
				}
				// Stops any current clip first; play gets times - 1, so times 1 passes 0.
				Player.stop();
				Player.play(clip, times - 1);
			}
		}
	}

	public static void stopClip(){
		Player.stop();
	}

	public static void vibrate(int duration){
		if( vibrationEnabled ) Vibrator.vibrate(duration);
	}

	// removes a clip from the cache
	public static void releaseClip(int resId){
		if( resId != 0 ){
			if( clipCache != null ){
				clipCache.remove(new Integer(resId));
			}
		}
	}
}
