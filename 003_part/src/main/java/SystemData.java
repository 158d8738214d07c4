/*
 * Loads and hands out the game's sprite images from per-set resource files, and holds the help
 * texts and the static state shared across the program. A caller first picks a set with
 * loadSprites, which reads the whole "<name>_sprites.dat" resource into spriteData. Then it calls
 * loadImages to get every sprite, or loadImage to get one, and each image is cut from that buffer
 * through its offset table. reset clears the loaded set, and loadSprites also calls it when it
 * replaces a set that is already loaded. Everything here is static, so only one sprite set is held
 * at a time.
 */
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public class SystemData {
	
	// help pages per game: [game][page][text part]
	public static String[][][] helpTexts = {
		{
			{ "Chomp on PAC-Dots and avoid the pesky ghosts in the mobile version of the classic arcade game, PAC-MAN!<BR>",
				"<BR>" },
			{ "Guide PAC-MAN through the maze and chomp all the PAC-Dots and Power Pellets to clear each maze. Avoid the pesky ghosts!<BR>",
				"<BR>" },
			{ "Chomp a Power Pellet to momentarily turn the ghosts blue. When they're blue you can eat them for bonus points. ",
				"Gobble up the fruit for extra bonus points. ", "<BR>", "<BR>", "<C>GAME MODES:<BR><BR>",
				"Original: Just like the arcade version.<BR><BR>",
				"Normal: Tuned for handset play, a little slower.<BR><BR>",
				"Easy: The easiest difficulty level, plus you get 2 extra lives.<BR>", "<BR>", "<BR><BR>" },
			{ "<C>MOVEMENT:<BR><BR>", "Up: [Up] / [2]<BR>", "Down: [Down] / [8]<BR>", "Left: [Left] / [4]<BR>",
				"Right: [Right] / [6]<BR>", "<BR>", "<C>SOUND ON/OFF:<BR><BR>",
				"Press the [*] key to toggle game sounds ON/OFF. A little music note icon will appear when sound is ON. ",
				"If the sound ON icon appears but you cannot hear sounds, check your phone's sound settings.<BR>", "<BR>",
				"<C>VIBRATION ON/OFF:<BR><BR>", "Press the [#] key to toggle vibration ON/OFF. ",
				"A small phone icon with \"shake\" lines will appear when vibration is ON. ",
				"If the icon appears and you feel no vibration after playing a complete game, check your phone's vibration settings.<BR>",
				"<BR>" },
			{ "In the early rounds, PAC-MAN moves through the tunnels much faster than the ghosts, so use this speed to run away when a ghost is hot on your tail.<BR><BR>",
				"Try turning slightly before you reach the next maze intersection. <BR><BR>", "Visit www.<BR>",
				"arcadesoft.example for more hints and tips.<BR>", "<BR>" },
			{ "For more information about this and other games by Arcadesoft, please visit www.<BR>",
				"arcadesoft.example.<BR><BR>", "For game-play related support inquiries please contact support-ws<BR>",
				"@arcadesoft.example.<BR><BR>", "PAC-MAN\u00ae \u00a91980, 2007 ARCADESOFT Ltd.<BR>", "<BR>",
				"Version 2.1.0", "<BR><BR>" }
		},
		{
			{ "Chomp on PAC-Dots and avoid the pesky ghosts with the retro queen of the arcades in the mobile version of the classic arcade game, Ms. PAC-MAN!<BR>",
				"<BR>" },
			{ "Guide Ms. PAC-MAN through the maze and chomp all the PAC-Dots and Power Pellets to clear each maze. Avoid the pesky ghosts!<BR>",
				"<BR>" },
			{ "Chomp a Power Pellet to momentarily turn the ghosts blue. When they're blue you can eat them for bonus points. ",
				"Gobble up the fruit for extra bonus points. ", "<BR>", "<BR>", "<C>GAME MODES:<BR><BR>",
				"Original: Just like the arcade version.<BR><BR>",
				"Normal: Tuned for handset play, a little slower.<BR><BR>",
				"Easy: The easiest difficulty level, plus you get 2 extra lives.<BR>" },
			{ "<C>MOVEMENT:<BR><BR>", "Up: [Up] / [2]<BR>", "Down: [Down] / [8]<BR>", "Left: [Left] / [4]<BR>",
				"Right: [Right] / [6]<BR>", "<BR>", "<C>SOUND ON/OFF:<BR><BR>",
				"Press the [*] key to toggle game sounds ON/OFF. A little music note icon will appear when sound is ON. ",
				"If the sound ON icon appears but you cannot hear sounds, check your phone's sound settings.<BR>", "<BR>",
				"<C>VIBRATION ON/OFF:<BR><BR>", "Press the [#] key to toggle vibration ON/OFF. ",
				"A small phone icon with \"shake\" lines will appear when vibration is ON. ",
				"If the icon appears and you feel no vibration after playing a complete game, check your phone's vibration settings. ",
				"<BR><BR>" },
			{ "In the early rounds, Ms. PAC-MAN moves through the tunnels much faster than the ghosts, so use this speed to run away when a ghost is hot on your tail.<BR><BR>",
				"Try turning slightly before you reach the next maze intersection. <BR><BR>", "Visit www.<BR>",
				"arcadesoft.example for more hints and tips.<BR>", "<BR>" },
			{ "For more information about this and other games by Arcadesoft, please visit www.<BR>",
				"arcadesoft.example.<BR><BR>", "For game-play related support inquiries please contact support-ws<BR>",
				"@arcadesoft.example.<BR><BR>", "MS. PAC-MAN\u00ae \u00a91980, 1982, 2007 ARCADESOFT Ltd.<BR>", "<BR>",
				"Version 2.1.0", "<BR><BR>" }
		}
	};
	
	/**
	 * Its class is used to open the sprite resources, so this must be set before loadSprites runs.
	 */
	public static CombineDemo combineDemo = null;
	/**
	 * Receives loading-progress updates from loadImages; if it is still null, the exception is
	 * swallowed there and the array comes back only partly filled.
	 */
	public static GameCanvas gameCanvas = null;
	public static SoundEngine soundEngine = null;
	public static DataStorage dataStorage = new DataStorage();
	public static GameFont gameFont = null;
	public static GameSettings gameSettings = null;
	public static long elapsedTime;
	public static int keysPressed;
	public static int keysHeld;
	
	public static int spriteBorder = 0;
	public static int rawFlags = 0;
	public static byte gameMode;
	public static boolean soundEnabled = false;
	public static boolean vibrationEnabled = true;
	public static boolean running = false;
	public static int fixedVariant;
	/** True while the MIDlet is paused: the game loop skips its updates. */
	public static boolean midletPaused = false;
	public static EventHandler eventHandler = null;
	
	
	/**
	 * Only bit 0 of the argument is kept; any other bits are dropped, so 3 and 1 both select the
	 * second variant and 2 the first.
	 */
	public static void setVariant(int variant)
	{
		rawFlags = variant & 1;
		// spriteBorder is the selected bit as 0 or 1.
		spriteBorder = rawFlags != 0 ? 1 : 0;
	}
	
	// ----------------------------------------------------------------------------------------------
	// ----------------------------------------------------------------------------------------------

	private static final int readIntLE( byte[] data, int offset )
	{
		// Assembles four bytes as a little-endian int with the lowest byte first; the bytes
		// 0x10,0x00,0x00,0x00 give 16. Masking with 0xFF stops negative bytes from sign-extending
		// into the higher bits.
		int res = 0;
		res |= (data[offset + 3] & 0xFF) << 24;
		res |= (data[offset + 2] & 0xFF) << 16;
		res |= (data[offset + 1] & 0xFF) << 8;
		res |= (data[offset] & 0xFF);
		return res;
	}
	
	//----------------------------------------------------------------------------------------------
	
	private static String currentName = null;
	/**
	 * The count of bytes actually read into spriteData, which is used as the end of the last
	 * sprite.
	 */
	private static int dataLength = 0;
	private static int spriteCount = 0;
	/**
	 * Holds -1 after reset, and loadImage refuses to decode in that state.
	 */
	private static int currentIndex = 0;	//static index as resources
	
	/**
	 * Layout: a little-endian sprite count at byte 0, then one little-endian start offset per
	 * sprite at bytes 4, 8, …, then the encoded image bytes.
	 */
	private static byte[] spriteData;
	
	/**
	 * Set by loadSprites and cleared by reset; while it is false, loadImages and loadImage return
	 * null.
	 */
	private static boolean hasSprites;
	
	//----------------------------------------------------------------------------------------------

	private static final String[] RESOURCE_NAMES = new String[] { "attract", "coffeebreak", "game", "maze" };
	/**
	 * Buffer sizes per entry of RESOURCE_NAMES, same order; a .dat larger than its size is cut off
	 * by the read.
	 */
	private static final int[] RESOURCE_SIZES = new int[]{ 30000, 20000, 40000, 20000 }; //size of the .dat
	
	
	//----------------------------------------------------------------------------------------------
	
	public static void reset()
	{
		// Drops the buffer reference and every count, so the next loadSprites starts from an empty
		// state.
		currentIndex = -1; hasSprites = false; dataLength = 0; spriteData = null; spriteCount = 0;
	}

	//----------------------------------------------------------------------------------------------
	
	public static final void loadSprites( int index )
	{
		// An index past the table is ignored and leaves any set already loaded untouched.
		if( index >= RESOURCE_NAMES.length )
		{
			return;
		}
		
		if( hasSprites )
		{
			// Discards the previous set before the buffer is replaced.
			reset();
		}
		
		currentIndex = index;
		
		try
		{
			dataLength = 0;
			// Reads repeatedly until the buffer is full or the stream ends; dataLength is the total
			// count read and marks the end of the last sprite.
			spriteData = new byte[RESOURCE_SIZES[index]];
			InputStream is = combineDemo.getClass().getResourceAsStream( "/" + RESOURCE_NAMES[index] + "_sprites.dat" );
			int n;
			// A single read may return fewer bytes than asked for, so the loop keeps reading; for
			// example, reads of 12000 and then 8000 bytes fill a 20000-byte buffer and stop.
			while( dataLength < spriteData.length && (n = is.read( spriteData, dataLength, spriteData.length - dataLength )) > 0 )
			{
				dataLength += n;
			}
			is.close();
			// the file starts with the number of sprites
			spriteCount = readIntLE( spriteData, 0 );
		}		
		catch(Exception e){}
		// This is set even when the read threw, so after a failed load, spriteCount (0 when
		// nothing was read) is what keeps loadImages from producing images.
		hasSprites = true;
	}
	
	//----------------------------------------------------------------------------------------------

	public static final Image[] loadImages( int byteSize ) 
	{
		Image[] images = null;
		// Progress is advanced on top of whatever percentage the canvas already shows.
		int baseProgress = GameCanvas.loadingPercent;
		try 
		{
			if( !hasSprites )
				return null;
			if( spriteCount == 0 )
				return null;
			images = new Image[spriteCount];
			for( int i=0; i<spriteCount; i++ )
			{
				images[i] = SystemData.loadImage( i );
				// Spreads byteSize evenly over the sprites using integer division; with a base of
				// 40, a byteSize of 30 and 3 sprites, the values shown are 50, 60 and then 70.
				gameCanvas.setLoadingPercent( baseProgress + ((i +1 ) * byteSize / spriteCount)  );
			}
			// Puts the final value exactly at base plus byteSize, whatever the division rounded
			// away.
			gameCanvas.setLoadingPercent( baseProgress + byteSize );
		}
		catch(Exception e){}
		// A slot that loadImage could not decode holds null, and an exception partway through
		// returns the array filled only up to that point.
		return images;
	}
	
	//----------------------------------------------------------------------------------------------

	public static final Image loadImage( int index ) 
	{
		Image image = null;
		if( !hasSprites ) return null;
		if( index >= spriteCount ) return null;
		if( currentIndex == -1 ) return null;
		try
		{
			// offset table follows the count; a sprite ends where the next one starts or at the end of the data
			index += 1;
			int offset = readIntLE( spriteData, index << 2 );
			int len;
			if( index == spriteCount )
			{
				// The last sprite has no next offset, so it runs to the end of the bytes read; at
				// offset 5000 with dataLength 9000, its length is 4000.
				len = dataLength - offset;
			}
			else
			{
				// Its length is the next sprite's start minus its own; for sprite 0 of 3, that is
				// the value at bytes 8 to 11 minus the value at bytes 4 to 7.
				len = readIntLE( spriteData, index+1 << 2 ) - offset;
			}
			image = Image.createImage( spriteData, offset, len );
		}
		catch(Exception e){}
		return image;
	}
}
