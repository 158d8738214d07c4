import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * The sound switch and the game's sounds: 0 a piece locks, 1 lines clear, 2 the game ends. The
 * sounds are short tones made at start, played through the media API.
 */
public final class SoundSettings
{
	private static boolean soundOn = true;
	private static byte[][] sounds;
	private static Player player;
	private static int playing = -1;

	/**
	 * Makes the sounds once; the switch keeps its value.
	 */
	public static void init()
	{
		// A second call keeps the sounds already made.
		if ( sounds != null )
			return;
		sounds = new byte[][] { tone( 220, 40 ), tone( 880, 150 ), tone( 140, 500 ) };
	}

	/**
	 * Whether the handset can play the sounds.
	 */
	public static boolean isAvailable()
	{
		return sounds != null;
	}

	public static boolean isSoundOn()
	{
		return soundOn;
	}

	public static void setSoundOn( boolean on )
	{
		soundOn = on;
	}

	/**
	 * Plays sound id, stopping the one playing; nothing while the sound is off. A handset without
	 * a sound line plays nothing.
	 */
	public static synchronized void playSound( int id )
	{
		// The switch is checked before anything stops, so turning the sound off leaves a playing
		// sound alone.
		if ( !soundOn || sounds == null )
			return;
		// Stops any of the game's sounds before the new one starts.
		stopSound( 0, sounds.length - 1 );
		playing = id;
		try
		{
			// If the player cannot be made or started, nothing plays and no error is raised.
			player = Manager.createPlayer( new ByteArrayInputStream( sounds[id] ), "audio/x-wav" );
			player.start();
		}
		catch ( Exception e )
		{
		}
	}

	/**
	 * Stops the playing sound if its number lies between the two given (in either order).
	 */
	public static synchronized void stopSound( int from, int to )
	{
		// The bounds may be given in either order: (2, 0) works the same as (0, 2).
		if ( playing < Math.min( from, to ) || playing > Math.max( from, to ) )
			return;
		try
		{
			player.close();
		}
		catch ( Exception e )
		{
		}
		player = null;
		playing = -1;
	}

	/**
	 * An 8 kHz, 8 bit mono WAV file of a square wave.
	 */
	private static byte[] tone( int hz, int ms )
	{
		// At 8 kHz with one byte per sample, each millisecond takes 8 bytes, so 40 ms gives 320
		// bytes.
		int n = 8 * ms;
		byte[] wav = new byte[44 + n];
		// The dots are placeholders that the putInt calls fill in; the header is 44 bytes long.
		String tags = "RIFF....WAVEfmt ....................data";
		for ( int i = 0; i < tags.length(); i++ )
			wav[i] = (byte)tags.charAt( i );
		// The RIFF size counts everything after its first 8 bytes: 36 header bytes plus the
		// samples.
		putInt( wav, 4, 36 + n );
		putInt( wav, 16, 16 );
		// Format 1 (PCM) and 1 channel, packed as two 16-bit halves.
		putInt( wav, 20, 1 | 1 << 16 );
		putInt( wav, 24, 8000 );
		// Bytes per second equal the sample rate, since each sample is one byte.
		putInt( wav, 28, 8000 );
		// One byte per sample frame, and 8 bits per sample.
		putInt( wav, 32, 1 | 8 << 16 );
		putInt( wav, 40, n );
		for ( int i = 0; i < n; i++ )
			wav[44 + i] = (byte)( ( i * hz * 2 / 8000 ) % 2 == 0 ? 0xA0 : 0x60 );
		return wav;
	}

	private static void putInt( byte[] b, int at, int v )
	{
		// WAV fields are little-endian.
		b[at] = (byte)v;
		b[at + 1] = (byte)( v >> 8 );
		b[at + 2] = (byte)( v >> 16 );
		b[at + 3] = (byte)( v >> 24 );
	}
}
