import com.sprintpcs.media.Clip;
import com.sprintpcs.media.Player;
import com.sprintpcs.media.PlayerListener;
import com.sprintpcs.media.Vibrator;

import java.io.InputStream;

/**
 * manages spawning of sounds by way of <code>com.sprintpcs.media.Player</code> (not standard j2me)
 */
public class SoundEngine implements PlayerListener {
    /**
     * Packed clip data: a little-endian offset to clip i sits at byte 4*(i+1), and the last packed
     * clip ends at the bytes read.
     */
    private byte[] soundData;
    private int soundDataLength;
    /**
     * sound file names
     */
    private String[][] soundTable = {
        {"msBonus", "audio/midi"},//bonus ms pacman
        {"msDie", "audio/midi"},//pacman dies
        {"msEatFruit", "audio/midi"},//bonus point
        {"msEatGhost", "audio/midi"},//pacman eats ghost
        {"msStartGame", "audio/midi"},//new level music
        {"pacBonus", "audio/midi"},//classic version
        {"pacDie", "audio/midi"},//classic version
        {"pacEatFruit", "audio/midi"},//classic version
        {"pacEatGhost", "audio/midi"},//classic version
        {"pacStartGame", "audio/midi"},//classic version

        {"msBlueGhost", "audio/midi"},//Ghosts are vulnerable to pacman
        {"msEatDot", "audio/midi"},//polka dot eaten
        {"msGhostEyes", "audio/midi"},//Eyeball return to base 
        {"pacBlueGhost", "audio/midi"},//classic version
        {"pacEatDot", "audio/midi"},//classic version
        {"pacGhostEyes", "audio/midi"},//classic version
    };

    /**
     * The first 10 table entries come from sounds.dat; the rest load as separate .mid resources.
     */
    private final byte clipCount = 10;
    public int currentSound = -1;
    /**
     * loaded sound clips, in the order of the sound table
     */
    private Clip[] clips = new Clip[soundTable.length];
    private int playerState = 5;

    public SoundEngine() {
        Player.addPlayerListener(this);
        //load all sound file data into memory
        loadSoundData();
        //read in sound data as Clips
        for (int i = 0; i < clipCount; i++) {
            int startPos = readInt(soundData, (i + 1) << 2);
            // The last packed clip (i 9) ends at the data length instead of at a next offset.
            int endPos = ((i + 1) > 9) ? soundDataLength : readInt(soundData, ((i + 1) + 1) << 2);
            int dataSize = endPos - startPos;
            try {
                byte[] data = new byte[dataSize];
                System.arraycopy(soundData, startPos, data, 0, dataSize);
                clips[i] = new Clip(data, soundTable[i][1], 0, 0);
            } catch (Exception ex) {
            }
        }
        for (int i = clipCount; i < clips.length; i++) {
            try {
                clips[i] = new Clip("resource:" + soundTable[i][0] + ".mid", soundTable[i][1], 0, 0);
            } catch (Exception ex) {
            }
        }


        currentSound = -1;
    }

    private int readInt(byte[] a, int index) {
        return ((a[index + 3] & 0xff) << 24) | ((a[index + 2] & 0xff) << 16) | ((a[index + 1] & 0xff) << 8) | ((a[index] & 0xff) << 0);
    }


    private final void loadSoundData() {
        try {
            soundDataLength = 0;
            // sounds.dat must fit in this 30000-byte buffer.
            soundData = new byte[30000];
            InputStream audio = getClass().getResourceAsStream("/sounds.dat");
            int bytesRead = 0;
            int offset = 0;
            while (soundDataLength < soundData.length && (bytesRead = audio.read(soundData, soundDataLength, soundData.length - soundDataLength)) > 0) {
                soundDataLength += bytesRead;
            }
            audio.close();
        } catch (Exception ex) {
        }
    }


    /**
     * run when <code>com.sprintpcs.media.Player</code> object state changes
     *
     * @param playerState <code>int</code> player event code
     * @param obj         <code>Object</code> player
     */
    public void playerUpdate(int playerState, Object obj) {
        // Player event 1 clears currentSound, so stopSound then skips Player.stop.
        this.playerState = playerState;
        if (playerState == 1) {
            currentSound = -1;
        }
    }

    /**
     * spawns sound for a given event
     *
     * @param index <code>int</code> the sound code for the spawned sound
     *              0="pacman/mrs. pacman bonus",
     *              1="pacman/mrs. pacman dies",
     *              2="pacman/mrs. pacman eats fruit",
     *              3="pacman/mrs. pacman eats ghost",
     *              4="pacman/mrs. pacman starts game",
     *              5="blue ghosts" (looped),
     *              6="eats dot" (looped),
     *              7="ghost eyes" (looped)
     */
    public void playSound(int index) {
        // SystemData.soundEnabled holds the sound-on flag set by setSoundEnabled; sound plays only when
        // it is true.
        if ((SystemData.soundEnabled) == false) {
            return;
        }
        int clipIndex = index;
        stopSound();
        // currentSound keeps the request index, not the clip index; PuckmanAI compares it with 6.
        currentSound = clipIndex;
        // Maps requests to clips. Below 5, gameType 0 adds 5 for the classic clips. At 5 and
        // above, +8 gives 13..15 and +5 gives 10..12; playSound(6) in gameType 0 plays clip 14.
        if (clipIndex >= 5){
            clipIndex += (SystemData.rawFlags == 0) ? 8 : 5;
        }
        else{
            clipIndex += (5 * (1 - SystemData.rawFlags));
        }
        try {
            // Clips 10 and up loop until stopped; the others play once.
            if (clipIndex >= 10) {
                Player.play(clips[clipIndex], -1);
            }
            else {
                Thread.currentThread().sleep(10);
                Player.play(clips[clipIndex], 0);
            }
        }
        catch (Exception e) {
            currentSound = -1;
        }
    }

    /**
     * vibrates mobile
     */
    public void vibrate() {
        if ((SystemData.vibrationEnabled) == false) {
            return;
        }
        if (SystemData.vibrationEnabled) {
            Vibrator.vibrate(500);
        }

    }

    /**
     * sets sound state
     *
     * @param hasSound <code>boolean</code> sound on/off
     */
    public void setSoundEnabled(boolean hasSound) {
        // Stop before clearing the flag, while currentSound is still set.
        if (hasSound == false) {
            stopSound();
        }
        SystemData.soundEnabled = hasSound;
        SystemData.dataStorage.save();
    }

    /**
     * sets vibration state
     *
     * @param vibrationOn <code>boolean</code> vibration on/off
     */
    public void setVibrationEnabled(boolean vibrationOn) {
        SystemData.vibrationEnabled = vibrationOn;
        SystemData.dataStorage.save();
    }

    /**
     * stops current sound
     */
    public void stopSound() {
        if (currentSound != -1) {
            try {
                Player.stop();
            } catch (Exception ex) {
            }
        }
        currentSound = -1;
    }

    /**
     * halts vibration
     */
    public void stopVibration() {
        try {
            if (SystemData.vibrationEnabled) {
                Vibrator.vibrate(0);
            }
        } catch (Exception ex1) {
        }
    }

    /**
     * stops the current sound and any vibration
     */
    public void stopAll() {
        stopSound();
        stopVibration();
    }

    /**
     * releases the player, whatever it plays
     */
    public void closePlayers() {
        try {
            Player.stop();
        } catch (Exception ex) {
        }
    }

    /**
     * forgets the current sound, so the next request plays from the start
     */
    public void reset() {
        currentSound = -1;
    }
}
