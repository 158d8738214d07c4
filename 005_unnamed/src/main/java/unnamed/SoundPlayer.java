package unnamed;

import com.sprintpcs.media.Clip;
import com.sprintpcs.media.Player;

// Plays sounds through the com.sprintpcs.media Clip/Player API, one clip at a time.
public final class SoundPlayer {

	// Single clip slot.
	public static Clip[] clips = new Clip[1];

	// Resource ID of the last clip started (-1 = none).
	public static int currentSoundId = -1;

	// Sound to restart in resumeSound() (-1 = none).
	private static int pendingSoundId = -1;

	// Plays the sound identified by soundId.
	// soundId 0 and disabled audio return without playing.
	// IDs 5832710 and above are loaded as audio/vnd.qcelp, lower IDs as audio/midi.
	public static final void playSound(int soundId) {
		// Logs every request, including the rejected ones below.
		System.out.println(new StringBuffer().append("Playing Sound ").append(soundId).toString());

		if (soundId == 0) {
			System.out.println(new StringBuffer().append("Sound ").append(soundId).append(" is null").toString());
			return;
		}

		if (!GameState.hasFlag(4)) {
			System.out.println("Audio is not enabled");
			return;
		}

		// The clip is always reloaded from resources.
		clips[0] = null;
		if (clips[0] == null) {
			try {
				String mimeType = "audio/midi";
				// IDs at or above 5832710 are loaded as audio/vnd.qcelp, lower ones as audio/midi.
				if (soundId >= 5832710) {
					mimeType = "audio/vnd.qcelp";
				}
				// A failed load leaves the slot null, so the sound is skipped without a message.
				clips[0] = new Clip(Resources.readSound(soundId, 0, 0), mimeType, 1, 0);
			} catch (Exception e) {
			}
		}

		Clip clip;
		if ((clip = clips[0]) != null) {
			try {
				Player.play(clip, 0);
			} catch (Exception e) {
				System.out.println(new StringBuffer().append("Sound exception: ").append(e.toString()).toString());
			}

			// Recorded even if play threw, so pauseSound() may remember a sound that never
			// started.
			currentSoundId = soundId;
		}
	}

	// Stops playback; only sound 5832709 is remembered for resumeSound().
	public static final void pauseSound() {
		// Any other sound is not restarted after a pause.
		if (currentSoundId == 5832709) {
			pendingSoundId = currentSoundId;
		} else {
			pendingSoundId = -1;
		}

		stopSound();
	}

	// Restarts the remembered sound from the beginning, if any.
	public static final void resumeSound() {
		// resumeSound() restarts from the beginning, not from the paused point.
		if (pendingSoundId != -1) {
			playSound(pendingSoundId);
		}
	}

	public static final void stopSound() {
		Player.stop();
	}
}
