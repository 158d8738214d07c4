/*
 * Runs the menu side of the game: the side-switch intro of four sprites along a coordinate curve,
 * the scrolling system menu with its confirm slide, a table-driven loader that releases or queues
 * resources for a requested screen state, and the step-by-step reveal of board cards. It also
 * holds the drawing helpers they share: gradients, banner stripes and translucent bands. All state
 * is static and works hand in hand with GameCanvas fields and the engine instance
 * GloftMDPLd.engine. A screen change starts with requestState, which resets the loader.
 * advanceLoad is then polled until it returns true, but it only makes progress once drawLoadingBar
 * has counted five frames in loadStep. Texts must be in textTable before getText is used, which
 * requestState ensures by calling loadTexts.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Holds only static state and static methods; the empty constructor gives instances no data of
 * their own.
 */
final class GameMenu {

	public GameMenu() { }

	// ---- Intro animation ----

	private static Sprite[] menuSprites;
	private static Sprite titleSprite;
	/**
	 * True while stepIntro walks animCurve; it is cleared once animFrame reaches half the curve's
	 * length.
	 */
	public static boolean animating;
	/**
	 * Index of the current coordinate pair in animCurve: pair k sits at entries 2k and 2k+1.
	 */
	private static int animFrame;
	/**
	 * Chooses whether stepIntro reads curve pairs as they stand (true) or swapped and mirrored as
	 * 128 minus each value (false).
	 */
	private static boolean animReverse;
	/**
	 * 54 values, so 27 pairs and a 27-frame animation.
	 */
	private static short[] animCurve;
	/**
	 * activeIndex at the moment the animation last settled; onKey starts a new animation only when
	 * the active side differs from it.
	 */
	private static int lastSide;

	// ---- Save slots ----

	private static int[][] levelSlots;
	private static Sprite[] slotSprites;

	// ---- Reward table ----

	public static final int[] rewardTable;

	// ---- World selection ----

	private static int zoomLevel;
	/**
	 * Used by selectLevel as the themeColors index for fillPalette and by setupSprites as an
	 * animation base.
	 */
	public static int mapX;
	private static int mapY;
	public static int currentLevel;
	public static int scrollSpeed;
	/**
	 * Stays 0 until a '#' key arrives; after that each digit is shifted in as a 4-bit nibble.
	 */
	private static int inputNumber;

	// ---- Background ----

	public static Image bgImage;
	public static Image iconImage1, iconImage2, iconImage3, iconImage4;
	/**
	 * loadWorld reads five consecutive ids starting at loadedWorld * 7.
	 */
	private static int[] levelImageIds;
	private static int loadedWorld;
	public static Sprite worldSprite;

	// ---- Board grid ----

	private static int scrollLimit;
	private static int revealCount;
	/**
	 * Capacity of 16 pairs, each holding (y position, index into GameCanvas.actors).
	 */
	private static short[][] revealPairs;
	/**
	 * Number of pairs appended since the last clearReveal; revealCount counts how many of them
	 * have been shown.
	 */
	private static int revealTotal;

	// ---- Color data ----

	private static int[] themeColors;
	private static int[] themeAccents;

	// ---- Screen management ----

	public static int screenState;
	/**
	 * The state whose resources are being or were last loaded; requestState skips the reload when
	 * asked for it again.
	 */
	private static int requestedState;
	/**
	 * Filter values matched against the third and fourth fields of each stateActionTable entry.
	 */
	private static int[] requestArgs;
	/**
	 * Groups of four ints: action id, state bitmask, required bits of requestArgs[0] (-1 for any),
	 * and a required requestArgs[1] value (-1 for none).
	 */
	private static int[] stateActionTable;
	/**
	 * Screen id handed to setTopScreen once loading finishes.
	 */
	private static int requestArg;
	private static int[] pendingActions;
	private static int pendingCount;
	/**
	 * -1 means the pending list has not been built yet for the current request; otherwise it is
	 * the next entry to process.
	 */
	private static int pendingIndex;

	// ---- Loading bar ----

	private static Image progressStart, progressEnd;
	/**
	 * Counts frames drawn by drawLoadingBar since the request; advanceLoad will not process queued
	 * actions until it reaches 5.
	 */
	private static int loadStep;
	private static int[] loadStepWidths;

	// ---- Text data ----

	private static boolean loadDone;
	private static String[] textTable;
	/**
	 * Nonzero forces loadTexts to read the file even when textTable already exists.
	 */
	public static int textsPending;
	public static int textStatus;

	// ---- System menu ----

	private static int[] menuItems;
	/**
	 * Index of the menu item in the centre label; menuTarget differs from it while a scroll is
	 * running.
	 */
	private static int menuSelection;
	private static int menuTarget;
	/**
	 * Six labels: slots 0..4 show the rows around the selection, slot 5 is the row scrolling in.
	 */
	private static Sprite[] menuLabels;
	private static int menuFontHeight;
	/**
	 * Pixels the labels have moved during the current scroll; one row is 11 pixels.
	 */
	private static int menuScrollAccum;
	private static boolean menuScrollUp;
	private static int menuScrollSpeed;
	private static int menuConfirmStep;
	private static int menuAnimAngle;
	public static boolean menuLocked;
	public static boolean menuConfirming;

	// ---- Animation frame data ----

	private static int[][] animationData;
	private static int dataCursor;
	/**
	 * Read six ints at a time through hasMoreData and readData.
	 */
	public static int[] dataBuffer;
	public static int dataCount;

	// ---- Transitions / message ----

	private static int[] gradientRow;
	private static int gradientColor;
	private static int[] fillRow;
	private static int fillColor;
	private static int slideStage;
	private static int slideSpeed;
	private static int slideOffset;
	private static int[] bannerColors;
	public static boolean hintShown;
	public static int leftPanelWidth, rightPanelWidth;
	public static int messageIndex;
	public static int messageState;

	static {
		// Intro curve pairs, read from the end of a pair or mirrored depending on animReverse.
		int[] v = {55, 61, 7, 63, 28};
		animCurve = new short[] {
			230, 239, 230, 237, 220, 226, 190, 226, 160, 226, 130, 226,
			100, 226, 80, 210, 64, 190, 50, 180,
			40, 170, 30, 160, 20, 150, 10, 140, 0, 130, -10, 120,
			-10, 110, -10, 100, -10, 90, -10, 80, -10, 70,
			-10, 60, -10, 50, -10, 40, -10, 30, -10, 20, -10, 10
		};
		rewardTable = new int[] {
			0, 0, 3000, 10, 4500, 20, 6000, 30, 8000, 40, 12000, 50
		};
		zoomLevel = 1;
		int[] v2 = {43334, 43090, 41764};
		levelImageIds = new int[] {23, 49, 48, 86, 87};
		int[][][] v3 = {new int[0][], {new int[0]}};
		// Fixed capacity of 16 pairs; addRevealPair writes at revealTotal without resizing.
		revealPairs = new short[16][2];
		themeColors = new int[] {0x7F851F, 0xFF6513, 0xE6DA8B, 0x2B6CC8, 0xFE9253, 0x8B9C3A};
		themeAccents = new int[] {
			0xF19412, 0x157386, 0xE53A00, 0xFE74D8, 0xE6DA8B, 0x2B6CC8,
			0x55FFFC, 0x919BBE, 0xBFA14E, 0xFF6513, 0xCB4FA7, 0xFE74D8
		};
		requestArgs = new int[2];
		// advanceLoad queues an entry when its mask overlaps the requested state and its filter
		// passes, and releases it otherwise. For returnToMenu's request (state 2, args 4096 and
		// -1): {44, 8, -1, -1} has 8 & 2 == 0 and is released at once; {41, 10, 4097, 0} has 10 &
		// 2 != 0 and 4097 & 4096 != 0, so 41 is queued. Ids with bit 0x10000000 go through the
		// engine's resource loading, and ids with 0x20000000 trigger the actor reset or node
		// parsing.
		stateActionTable = new int[] {
			44, 8, -1, -1, 66, 8, -1, -1, 40, 8, -1, -1, 59, 8, -1, -1, 40, 8,
			-1, -1, 65, 8, -1, -1, 40, 8, -1, -1, 57, 8, -1, -1, 40, 8, -1, -1,
			61, 8, -1, -1, 40, 8, -1, -1, 60, 8, -1, -1, 40, 8, -1, -1, 62, 8,
			-1, -1, 40, 8, -1, -1, 63, 8, -1, -1, 40, 8, -1, -1, 64, 8, -1, -1,
			39, 8, -1, -1, 50, 8, -1, -1, 39, 8, -1, -1, 51, 8, -1, -1, 39, 8,
			-1, -1, 52, 8, -1, -1, 39, 8, -1, -1, 53, 8, -1, -1, 39, 8, -1, -1,
			54, 8, -1, -1, 39, 8, -1, -1, 55, 8, -1, -1, 39, 8, -1, -1, 56, 8,
			-1, -1, 38, 15, -1, -1, 26, 15, -1, -1, 46, 8, -1, -1, 25, 8, -1,
			-1, 45, 8, -1, -1, 24, 8, -1, -1, 30, 8, -1, -1, 19, 8, -1, -1, 32,
			8, -1, -1, 29, 8, -1, -1, 33, 8, -1, -1, 34, 8, -1, -1, 31, 8, -1,
			-1, 28, 8, -1, -1, 41, 10, 4097, 0, 18, 10, 4097, 0, 42, 10, 4098,
			1, 17, 10, 4098, 1, 36, 10, -1, -1, 16, 10, -1, -1, 43, 8, 3, -1,
			49, 8, 3, -1, 48, 8, 3, -1, 86, 8, 3, -1, 87, 8, 3, -1, 70, 8, -1,
			-1, 47, 14, -1, -1, 67, 8, -1, -1, 68, 8, 15, -1, 72, 8, -1, -1,
			82, 8, -1, -1, 83, 8, -1, -1, 85, 8, -1, -1, 76, 15, -1, -1, 77, 8,
			-1, -1, 78, 8, -1, -1, 79, 8, -1, -1, 80, 8, -1, -1, 81, 8, -1, -1,
			74, 8, -1, -1, 75, 8, -1, -1, 73, 8, -1, -1, 43, 8, -1, -1, 12, 15,
			-1, -1, 13, 15, -1, -1, 268435472, 10, -1, -1, 268435472, 2, -1, -1,
			268435480, 8, -1, -1, 268435491, 15, -1, -1, 268435497, 15, -1, -1,
			268435543, 15, -1, -1, 268435544, 15, -1, -1, 268435554, 10, 4097,
			0, 268435555, 10, 4098, 1, 268435511, 8, -1, -1, 268435514, 15, -1,
			-1, 268435516, 15, -1, -1, 268435656, 15, -1, -1, 268435541, 15, -1,
			-1, 268435542, 15, -1, -1, 268435457, 8, -1, -1, 268435458, 8, -1,
			-1, 268435459, 8, -1, -1, 268435460, 8, -1, -1, 268435461, 8, -1, -1,
			268435462, 8, -1, -1, 268435463, 8, -1, -1, 268435464, 8, -1, -1,
			268435465, 8, -1, -1, 268435466, 8, -1, -1, 268435467, 8, -1, -1,
			268435468, 8, -1, -1, 268435469, 8, -1, -1, 268435470, 8, -1, -1,
			268435471, 8, -1, -1, 268435483, 8, -1, -1, 268435499, 8, -1, -1,
			268435515, 8, -1, -1, 268435522, 8, -1, -1, 268435523, 8, -1, -1,
			268435524, 8, -1, -1, 268435525, 8, -1, -1, 268435526, 8, -1, -1,
			268435527, 8, -1, -1, 268435528, 8, -1, -1, 268435533, 8, -1, -1,
			268435517, 8, -1, -1, 268435539, 8, -1, -1, 268435547, 8, -1, -1,
			536870924, 8, -1, -1, 536870925, 8, -1, -1
		};
		// Widths for the first nine frames of the loading bar's line animation; drawLoadingBar
		// stops drawing it once loadStep reaches the array length.
		loadStepWidths = new int[] {10, 5, 5, 20, 40, 30, 20, 10, 0};
		String[] lang = {"EN", "DE", "FR", "IT", "ES", "BR", "PT"};
		// Starts nonzero so the first loadTexts call reads the file.
		textsPending = 7;
		// Pairs of (text id, position); layoutMenuLabels reads the even entries, giving 14 items.
		menuItems = new int[] {
			5, 0, 6, 1, 44, 2, 50, 3, 7, 4, 45, 5,
			46, 6, 47, 7, 48, 8, 49, 9, 51, 10, 52, 11, 54, 12, 53, 13
		};
		// Every row is a multiple of six ints, matching the six-int step in hasMoreData.
		animationData = new int[][] {
			{12917, 10217, 0, 0, 0, 16384},
			{12915, -10200, 0, 0, 0, 3921},
			{16110, 3514, 0, 0, 0, 7738},
			{1388, 16397, 0, -147456, 0, 13597},
			{-15968, -3674, 0, 0, 0, 8374, 14981, -6893, 0, 0, 0, 5430, 15395, -5632, 0, 0, 0, 7127, -15616, 5296, 0, 0, 0, 5974, -4033, -15954, 0, 0, 0, 3921, 10732, 12545, 0, 0, 0, 8374},
			{4963, 15704, 0, -147456, 0, 14467},
			{9865, 13165, 0, 0, 0, 16313, 6800, 14945, 0, 0, 0, 4907, 301, -16490, 0, 0, 0, 12760, -6677, -15035, 0, 0, 0, 3921, -14473, -7681, 0, 0, 0, 7127},
			{11791, -11496, 0, 0, 0, 16384, 7247, 14699, 0, 0, 0, 5974, -16241, 2176, 0, 0, 0, 5430, -16377, -537, 0, 0, 0, 6539, -986, -16476, 0, 0, 0, 7127, 3305, -16096, 0, 0, 0, 7738, -7801, -14420, 0, 0, 0, 11182, 6411, 15167, 0, 0, 0, 7738},
			{16384, 0, 0, 0, 147456, 16384},
			{12525, 10681, 1, 0, 0, 16384},
			{16477, 607, 0, 0, 0, 15402},
			{16501, -301, 0, 0, 0, 15402},
			{-16499, 500, 0, 0, 0, 16384},
			{-11845, -11456, 0, 0, 0, 3456, 16469, -252, 0, 0, 0, 3921, 15530, -5386, 0, 0, 0, 4404, -14559, 7519, 0, 0, 0, 5974, -13728, -8945, 0, 0, 0, 4404},
			{15906, 4420, 0, 0, 0, 4404, -3221, -16133, 0, 0, 0, 4404, 16447, 952, 0, 0, 0, 10438, -16489, 196, 0, 0, 0, 7127, 16060, -3752, 0, 0, 0, 5974, 15657, -4884, 0, 0, 0, 9035, -13768, -8937, 0, 0, 0, 5974, 16193, 3037, 0, 0, 0, 7127, -9481, 13510, 0, 0, 0, 4907, 13180, 9877, 0, 0, 0, 6539},
			{-5543, 15551, 0, 0, 0, 9035}, {-13302, 9703, 0, 0, 0, 16313},
			{-10562, 12646, 0, 0, 0, 16313}, {-1938, 16339, 0, 0, 0, 6539},
			{15876, 4455, 1, 0, 0, 16384}, {-10615, 12578, 0, 0, 0, 16384},
			{5992, 15322, 0, 0, 0, 16384}, {-14721, 7382, 0, 0, 0, 15372},
			{0, -16384, 1, 0, 0, 16384},
			{14817, -7277, 0, -88307, 118098, 12760},
			{-3251, -16059, 0, 143941, -32086, 16384},
			{-11474, 11851, 0, 32768, 131072, 16313},
			{16349, -2212, 0, 147456, 0, 16384}, {16476, 707, 0, 44019, 140735, 15372},
			{-12165, 11147, 0, -114688, 0, 16384},
			{-3251, -16059, 0, -73593, 127788, 16384},
			{-3251, -16059, 0, -31991, 143957, 16313}
		};
		dataBuffer = null;
		int[][] v4 = {
			{36, 0, 104, 105}, {37, 0, 104, 105}, {44, 0, 59, 60}, {39}
		};
		// drawStripes uses all four colours; the horizontal stripe helpers use the first three.
		bannerColors = new int[] {0x1C002A, 0xB41D8D, 0x71176B, 0x4A0B67};
	}

	/** Create the four side sprites on first use and set their animations. */
	public static void setupSprites(int gridIdx, int arg) {
		int frame;
		// Sprites are built on the first call only; later calls just reassign animations and
		// overlays.
		if(menuSprites == null) {
			if(titleSprite == null) {
				titleSprite = new Sprite();
				titleSprite.configure(1026, 0, 0, -99, -99, -99, 1, 1, false);
				titleSprite.hidden = true;
			}
			menuSprites = new Sprite[4];
			for(int i = 0; i < 4; ++i) {
				// Sprites 2 and 3 form the second side: they use frame 1 and have flag 1 set.
				frame = (i > 1) ? 1 : 0;
				menuSprites[i] = new Sprite(36, 16, -1, 0, false, frame);
				menuSprites[i].hidden = true;
				menuSprites[i].resetPriority(2, 1);
				if(i > 1)
					menuSprites[i].setFlag(true, 1);
			}
		}
		// The first side's animations come from mapX and mapY. The second side's come from
		// activeIndices[1]: with a value of 4, sprite 2 gets animation 2 and sprite 3 gets
		// animation 10.
		menuSprites[0].setAnimation(mapX + 0);
		menuSprites[1].setAnimation(mapY + 6);
		Sprite.drawOverlay(mapX, mapY, 0);
		frame = GameCanvas.activeIndices[1];
		menuSprites[2].setAnimation(frame >> 1);
		menuSprites[3].setAnimation(frame + 6);
		Sprite.drawOverlay(frame >> 1, frame, 1);
	}

	/**
	 * Re-adds the title and the four side sprites to the draw list. setupSprites must have run
	 * first, since titleSprite is used without a null check.
	 */
	public static void updateSprites() {
		titleSprite.addToList();
		for(int i = 0; i < 4; ++i)
			menuSprites[i].addToList();
	}

	/** Check whether the intro animation has finished. */
	public static boolean isIntroDone() {
		// Reports unfinished only for the first seven frames (0..6); the curve itself keeps
		// stepping to frame 26.
		if(animating && animFrame <= 6)
			return false;
		return true;
	}

	/** Step the intro camera animation one frame. */
	public static void stepIntro() {
		// Does nothing before setupSprites has built the sprites.
		if(menuSprites == null)
			return;
		int sx = 0, sy;
		int offX = 0, offY = 0;
		if(animating) {
			// Frame 0 read directly gives (230, 239). Mirrored, it gives 128 - 239 = -111 and 128
			// - 230 = -102.
			sx = animCurve[animFrame << 1];
			sy = animCurve[(animFrame << 1) + 1];
			if(!animReverse) {
				sx = 128 - animCurve[(animFrame << 1) + 1];
				sy = 128 - animCurve[animFrame << 1];
			}
			// After the last of the 27 pairs the animation stops and the fixed resting values
			// below are used.
			animFrame++;
			if(animFrame >= animCurve.length / 2)
				animating = false;
		} else {
			// Resting values: after the offsets below, the first side sits at x -5 and the second
			// at x 96.
			sx = 81; sy = 10;
		}
		// The two sides are pushed 86 pixels in opposite directions from the curve value.
		sx = sx - 86;
		sy = sy + 86;
		menuSprites[0].setPosition(sx, 80);
		menuSprites[1].setPosition(sx, 80);
		menuSprites[2].setPosition(sy, 80);
		menuSprites[3].setPosition(sy, 80);
		updateSprites();
		// Once settled, the inactive side's pair is removed from the draw list: side 1 active
		// removes sprites 0 and 1, side 0 active removes sprites 2 and 3.
		if(!animating) {
			if(GameCanvas.activeIndex == 1) {
				menuSprites[0].removeFromList();
				menuSprites[1].removeFromList();
			}
			if(GameCanvas.activeIndex == 0) {
				menuSprites[2].removeFromList();
				menuSprites[3].removeFromList();
			}
			lastSide = GameCanvas.activeIndex;
		}
	}

	public static void hideSprites() {
		// Safe to call before setupSprites; returns without touching titleSprite.
		if(null == menuSprites)
			return;
		for(int i = 0; i < 4; ++i) {
			if(menuSprites[i] != null)
				menuSprites[i].removeFromList();
		}
		titleSprite.removeFromList();
	}

	/** Start the side-switch animation when key 65 arrives and the active side changed. */
	public static void onKey(int key) {
		// Going to side 1 plays the curve as read directly; going to side 0 plays it mirrored.
		if(key == 65 && lastSide != GameCanvas.activeIndex) {
			boolean reverse = GameCanvas.activeIndex == 1;
			animating = true;
			animFrame = 0;
			animReverse = reverse;
			lastSide = GameCanvas.activeIndex;
		}
	}

	/** Build the 16 slot icon sprites and empty slot lists. */
	public static void buildSlots() {
		levelSlots = null;
		slotSprites = null;
		// Discards any previous lists and sprites; both lists start with length 0 in entry 16.
		levelSlots = new int[2][17];
		slotSprites = new Sprite[16];
		for(int i = 0; i < 16; ++i) {
			int mode = i;
			// In difficulty 1 the sprite data is collapsed: index 0 and 9..15 use record 3, 1..7
			// use record 1, and 8 keeps record 8.
			if(GameCanvas.difficulty == 1) {
				if(mode < 1 || mode > 7)
					mode = (mode == 8) ? 8 : 3;
				else
					mode = 1;
			}
			// objectData records are 9 bytes apart. For index 2 the first constructor argument is
			// read at offset 18 and the second at 22.
			int slot = mode * 9;
			int width = GameCanvas.readInt32(GameCanvas.objectData, slot + 4);
			int height = GameCanvas.readInt32(GameCanvas.objectData, slot);
			slotSprites[i] = new Sprite(height, width, -1, 0, false, 0);
			slotSprites[i].hidden = false;
			slotSprites[i].slot = 2;
			slotSprites[i].priority = 6;
			// Eight columns 13 pixels apart starting at x 18, two rows 13 apart: index 9 lands at
			// (31, 13).
			slotSprites[i].setPosition(18 + i % 8 * 13, (i / 8) * 13);
			slotSprites[i].setAnimation(4);
		}
	}

	/** Clear all slot icon sprites. */
	public static void clearSlots() {
		if(null == slotSprites)
			return;
		// Drops only the references; sprites already on the draw list are not removed here.
		for(int i = 0; i < 16; ++i)
			slotSprites[i] = null;
	}

	/** Remove a specific level ID from either slot list. */
	public static void removeSlotId(int slotId) {
		// Id 0 means no slot and is ignored, and ids index slotSprites directly, so they must be
		// below 16.
		if(slotId == 0)
			return;
		slotSprites[slotId].removeFromList();
		int found = 0;
		// Searches list 0 and then list 1. The first match is removed by shifting the later
		// entries left and lowering the count, and the search stops there.
		for(int j = 0; j < 2; ++j) {
			int i = 0;
			while(i < levelSlots[j][16]) {
				if(levelSlots[j][i] != slotId) {
					i++;
					continue;
				}
				found = 1;
				for(int k = i + 1; k < levelSlots[j][16]; ++k)
					levelSlots[j][k - 1] = levelSlots[j][k];
				levelSlots[j][16]--;
				break;
			}
			if(found != 0)
				break;
		}
	}

	/** Enqueue a level into a slot list. */
	public static void addSlotId(int arg, int slotId) {
		if(slotId == 0)
			return;
		// Appends at the current length and then increments it; arg selects list 0 or 1.
		levelSlots[arg][levelSlots[arg][16]++] = slotId;
		slotSprites[slotId].addToList();
	}

	/** Return the singleton GameCanvas instance. */
	public static GameCanvas getContext() {
		return GloftMDPLd.engine;
	}

	/** Draw a grid with a white frame starting at the given row. */
	private static void drawGrid(int x, int y, Graphics g) {
		g.setClip(0, 0, 128, 160);
		g.setColor(0x5849B2);
		int i;
		for(i = 0; i < 9; ++i) {
			int sx = 12 + i * 13;
			g.drawLine(sx, y, sx, y + 26);
		}
		for(i = 0; i < 3; ++i) {
			int sy = y + i * 13;
			g.drawLine(12, sy, 116, sy);
		}
		g.setColor(0xFFFFFF);
		Graphics g2 = g;
		int frameWidth = 108;
		int frameHeight = 30;
		int y1 = y - 2;
		int x1 = 10;
		// The white frame is 2 pixels outside the grid, and each side stops one pixel short of the
		// corner, so the corners stay open.
		g2.drawLine(x1 + 1, y1, x1 + frameWidth - 1, y1);
		g2.drawLine(x1, y1 + 1, x1, y1 + frameHeight - 1);
		g2.drawLine(x1 + frameWidth, y1 + 1, x1 + frameWidth, y1 + frameHeight - 1);
		g2.drawLine(x1 + 1, y1 + frameHeight, x1 + frameWidth - 1, y1 + frameHeight);
	}

	/** Draw grids for both world panels. */
	public static void drawBoardGrids(Graphics g) {
		// Grids at y 55 and y 105 for the two panels.
		drawGrid(0xC, 0x37, g);
		drawGrid(0xC, 0x69, g);
	}

	public static boolean isFlagSet(int flag) {
		// True only for keys pressed in this frame: present in curKeys and absent from prevKeys.
		if((GameCanvas.curKeys & ~GameCanvas.prevKeys & flag) != 0)
			return true;
		return false;
	}

	/** Draw the top bar and its two lines. */
	public static void drawTopBar(Graphics g) {
		g.setClip(0, 0, 128, 160);
		g.setColor(0x000000);
		g.fillRect(0, -20, 128, 13);
		g.setColor(0xFFFFFF);
		g.drawLine(0, -40, 128, -40);
		g.drawLine(0, -27, 128, -27);
	}

	/** Draw the bottom bar with stripes. */
	public static void drawBottomBar(Graphics g) {
		drawStripedRect(g, 0, 130, 128, 19);
	}

	/** Select a level row and set zoom / scroll offsets. */
	public static void selectLevel(int rowIndex) {
		// Columns 8, 7 and 10 of the row give mapX, mapY and the zoom; a stored zoom of 0 is read
		// as 1.
		mapX = GameCanvas.layoutTable[rowIndex][8];
		mapY = GameCanvas.layoutTable[rowIndex][7];
		if((zoomLevel = GameCanvas.layoutTable[rowIndex][10]) == 0)
			zoomLevel = 1;
		// mapX indexes themeColors (6 entries) and mapY indexes themeAccents (12 entries).
		fillPalette(mapX, mapY, 0);
		// Stored 1-based, so 0 means no level; initMenu checks currentLevel > 0 before
		// reselecting.
		currentLevel = rowIndex + 1;
		GameCanvas.cursorRow = rowIndex;
		GameCanvas.saveSettings();
	}

	/** Reset a level row to zero offsets and zoom. */
	public static void resetLevel(int rowIndex) {
		// Writes the defaults back into the table row, including column 9, as well as into the
		// static copies, then saves.
		GameCanvas.layoutTable[rowIndex][8] = 0;
		mapX = 0;
		GameCanvas.layoutTable[rowIndex][7] = 0;
		mapY = 0;
		GameCanvas.layoutTable[rowIndex][10] = 1;
		zoomLevel = 1;
		GameCanvas.layoutTable[rowIndex][9] = 1;
		currentLevel = rowIndex + 1;
		GameCanvas.cursorRow = rowIndex;
		GameCanvas.saveSettings();
	}

	/** Accumulate digit keypresses into a number buffer. */
	public static void handleNumberInput(int keyCode) {
		// '#' (35) starts entry by seeding the value 10. Digits '0'..'9' (48..57) are shifted in
		// only after that, so '#', '1', '2' gives 10, then 161, then 2578 (0xA12).
		if(keyCode == 35) {
			inputNumber = 10;
			return;
		}
		if(keyCode >= 48 && keyCode <= 57 && inputNumber != 0)
			inputNumber = (inputNumber << 4) + (keyCode - 48);
	}

	public static boolean hasBit(int bitmap) {
		if((0 & (1 << bitmap)) != 0)
			return true;
		return false;
	}

	/** Remove world-map sprites and free a level resource from memory. */
	public static void releaseLevel(int index) {
		if(GameCanvas.characterSprites[index] != null)
			GameCanvas.characterSprites[index].removeFromList();
		// Each level has a 9-byte objectData record at 9 * (index + 98); index 1 reads offsets 891
		// and 895.
		int rec = 9 * (index + 98);
		int h = GameCanvas.readInt32(GameCanvas.objectData, rec + 4);
		int w = GameCanvas.readInt32(GameCanvas.objectData, rec);
		GameCanvas.releaseResource(h);
		GameCanvas.releaseResource(w);
		// Runs the engine's pending load or release work so the two releases take effect now.
		GameCanvas.loadPendingResources(-1);
		GameCanvas.characterSprites[index] = null;
	}

	private static void loadWorld(int worldIndex) {
		// Collects garbage and yields before swapping world images, so the old images can be freed
		// before the new ones are loaded.
		System.gc();
		Thread.yield();
		int track1 = GameCanvas.activeIndices[1];
		int track0 = GameCanvas.activeIndices[0];
		int i;
		// Only when a world is already loaded: drop its image references, release its five ids,
		// and release level resources for indices 0 and 1 that neither track uses.
		if(bgImage != null) {
			bgImage = null;
			iconImage1 = iconImage2 = iconImage3 = iconImage4 = null;
			GameCanvas.releaseResource(levelImageIds[loadedWorld * 7 + 0]);
			GameCanvas.releaseResource(levelImageIds[loadedWorld * 7 + 1]);
			GameCanvas.releaseResource(levelImageIds[loadedWorld * 7 + 2]);
			GameCanvas.releaseResource(levelImageIds[loadedWorld * 7 + 3]);
			GameCanvas.releaseResource(levelImageIds[loadedWorld * 7 + 4]);
			for(i = 0; i < 2; ++i) {
				if(track0 != i && (i != 5 || !GameCanvas.musicRunning) && track1 != i)
					releaseLevel(i);
			}
			GameCanvas.loadPendingResources(-1);
		}
		loadedWorld = worldIndex;
		// The new ids are retained and loadPendingResources runs before loadImage, so the images
		// exist when they are read.
		GameCanvas.retainResource(levelImageIds[loadedWorld * 7]);
		GameCanvas.retainResource(levelImageIds[loadedWorld * 7 + 1]);
		GameCanvas.retainResource(levelImageIds[loadedWorld * 7 + 2]);
		GameCanvas.retainResource(levelImageIds[loadedWorld * 7 + 3]);
		GameCanvas.retainResource(levelImageIds[loadedWorld * 7 + 4]);
		GameCanvas.releaseTrack(track1);
		GameCanvas.loadPendingResources(-1);
		worldSprite = new Sprite(43, levelImageIds[loadedWorld * 7], -1, 0, false, 0);
		// The background always uses image 70; only the four icons and worldSprite depend on the
		// world.
		bgImage = GameCanvas.loadImage(70);
		iconImage1 = GameCanvas.loadImage(levelImageIds[loadedWorld * 7 + 1]);
		iconImage2 = GameCanvas.loadImage(levelImageIds[loadedWorld * 7 + 2]);
		iconImage3 = GameCanvas.loadImage(levelImageIds[loadedWorld * 7 + 3]);
		iconImage4 = GameCanvas.loadImage(levelImageIds[loadedWorld * 7 + 4]);
	}

	/** Remove revealed cards and reset the board. */
	public static void resetReveal() {
		int k;
		// Hides every appended card together with the board and the layer. The layer is moved to x
		// 1024, beyond the 128-pixel-wide screen used throughout.
		for(k = 0; k < revealTotal; ++k)
			GameCanvas.actors[revealPairs[k][1]].removeFromList();
		GameCanvas.boardItem.removeFromList();
		GameCanvas.currentLayer.removeFromList();
		GameCanvas.currentLayer.x = 1024;
		revealCount = 0;
		// Records the board's current animIndex as the limit and the value to restore at the end.
		scrollLimit = GameCanvas.boardItem.animIndex;
	}

	/** Show the next revealed pair; once all are shown, restore the board and finish. */
	public static void advanceReveal(boolean step) {
		if(step) {
			// Scrolls the board to the pair's y relative to the board: pair y 90 with board y 40
			// gives 50, capped at 30 if scrollLimit is 30.
			GameCanvas.boardItem.animIndex = revealPairs[revealCount][0] - GameCanvas.boardItem.y;
			if(GameCanvas.boardItem.animIndex > scrollLimit)
				GameCanvas.boardItem.animIndex = scrollLimit;
			GameCanvas.boardItem.addToList();
			GameCanvas.boardItem.dirty = true;
			// Shows only the cards of pairs before the current one; revealCount then moves past
			// it.
			for(int i = 0; i < revealCount; ++i) {
				Sprite card = GameCanvas.actors[revealPairs[i][1]];
				card.addToList();
				card.dirty = true;
			}
			revealCount++;
			// The top of the state stack is briefly replaced by the state beneath it so paintState
			// draws the underlying screen, then 83 is put back.
			GloftMDPLd.engine.stateStack[GloftMDPLd.engine.stackTop] = GloftMDPLd.engine.stateStack[GloftMDPLd.engine.stackTop - 1];
			GloftMDPLd.engine.paintState();
			GloftMDPLd.engine.stateStack[GloftMDPLd.engine.stackTop] = 83;
			// After the last pair the layer returns to x 0, the board's original animIndex is
			// restored and the engine finishes the reveal.
			if(revealCount >= revealTotal) {
				GameCanvas.currentLayer.x = 0;
				GameCanvas.currentLayer.addToList();
				GameCanvas.currentLayer.dirty = true;
				GameCanvas.boardItem.animIndex = scrollLimit;
				GloftMDPLd.engine.finishReveal();
			}
		}
	}

	/** Reset both reveal counters. */
	public static void clearReveal() {
		revealTotal = 0;
		revealCount = 0;
	}

	/** Append a revealed tile pair to the reveal list. */
	public static void addRevealPair(int posY, int actorIndex) {
		// Appends at revealTotal and advances it; both values are narrowed to short.
		revealPairs[revealTotal][0] = (short) posY;
		revealPairs[revealTotal++][1] = (short) actorIndex;
	}

	/** Set an initial revealed pair for level start. */
	public static void setFirstReveal(int arg, int posY, int actorIndex) {
		// Overwrites pair 0 without changing revealTotal, so it counts only if a pair was or will
		// be appended there.
		revealPairs[0][0] = (short) posY;
		revealPairs[0][1] = (short) actorIndex;
	}

	/** Transition to a new screen state, loading assets first. */
	public static void requestState(int state, int targetScreen, int arg, int arg2) {
		// Asking again for the state already requested just switches screens, without touching
		// resources.
		if(state == requestedState) {
			GloftMDPLd.engine.replaceScreen(targetScreen);
			return;
		}
		// The loading bar draws getText(106), so the texts must be available before the loading
		// screen appears.
		if(textTable == null)
			loadTexts();
		requestedState = state;
		requestArg = targetScreen;
		requestArgs[0] = arg;
		requestArgs[1] = arg2;
		// pendingIndex -1 makes the next advanceLoad call build the action list, and loadStep 0
		// restarts the bar animation.
		pendingIndex = -1;
		loadStep = 0;
		if(GameCanvas.currentTrack <= -1)
			GloftMDPLd.engine.stopPlayer();
		// Screen 84 is shown during loading; targetScreen is kept in requestArg for advanceLoad to
		// show afterwards.
		GloftMDPLd.engine.replaceScreen(84);
	}

	/** Return to the main menu. */
	public static void returnToMenu() {
		// When leaving state 8, widgets and the scene are refreshed before the menu load is
		// requested.
		if(screenState == 8) {
			GloftMDPLd.engine.updateWidgets();
			GameCanvas.refreshScene();
		}
		GameCanvas.restoreTable();
		requestState(2, 89, 4096, -1);
	}

	/** Execute a single resource or cleanup action. */
	private static void runAction(int action) {
		// Bit 0x10000000 marks an engine resource, unloaded by its low 28 bits.
		if((action & 0x10000000) != 0) {
			GloftMDPLd.engine.unloadResource(action & 0xFFFFFFF);
			return;
		}
		// Bit 0x20000000 ignores the id and resets the game-side data: counters, fresh actor
		// pools, and cleared lists and caches.
		if((action & 0x20000000) != 0) {
			GameCanvas.arenaWidth = 0;
			GameCanvas.arenaHeight = 0;
			GameCanvas.cursorY2 = 0;
			GameCanvas.turnCount = 0;
			GameCanvas.pockets = new Actor[6];
			GameCanvas.actorPool = new Actor[16];
			Actor.poolLarge = new Actor[24];
			Actor.poolSmall = new Actor[12];
			GameCanvas.actorList = null;
			GameCanvas.activeLayer = null;
			GameCanvas.currentNode = null;
			GameCanvas.cursorSprite = null;
			Actor actor = GameCanvas.activePiece;
			// Clears sprite images along the actor chain from activePiece, stopping at the first
			// actor whose typeId is above 15.
			while(actor != null && actor.typeId <= 15) {
				actor.sprite.image = null;
				actor = actor.nextActor;
			}
			GameCanvas.activePiece = null;
			GameCanvas.bodyNode = null;
			Actor.cacheA = null;
			Actor.cacheB = null;
			Actor.cacheC = null;
			return;
		}
		// Any other value is a plain resource id to release.
		GameCanvas.releaseResource(action);
	}

	public static void startIntro() {
		GloftMDPLd.engine.showHints(-1, -1);
		messageState = 2;
		GloftMDPLd.engine.requestRedraw(true);
	}

	/** Load pending resources and advance the state machine. */
	public static boolean advanceLoad() {
		// Second phase: wait until drawLoadingBar has drawn five frames, then handle at most two
		// queued actions per call so the bar can redraw in between.
		if(pendingIndex != -1) {
			if(loadStep < 5)
				return false;
			int n;
			for(n = 0; n < 2; ++n) {
				int action;
				if(((action = pendingActions[pendingIndex]) & 0x10000000) != 0) {
					GloftMDPLd.engine.loadResource(action & 0xFFFFFFF);
				} else if((action & 0x20000000) != 0) {
					action &= 0xFFFFFFF;
					// For 0x20000000 entries, the low bits name data whose unsigned byte gives the
					// number of nodes to parse.
					int cnt = GameCanvas.readUnsignedByte(action);
					for(int k = 0; k < cnt; ++k)
						GameCanvas.parseNodes(action, k);
				} else {
					// Plain ids are retained and loaded straight away.
					GameCanvas.retainResource(action);
					GameCanvas.loadPendingResources(-1);
				}
				if(++pendingIndex == pendingCount)
					break;
			}
		} else {
			// First phase: build the list of actions to queue for the requested state and release
			// everything else.
			GloftMDPLd.engine.showHints(-1, -1);
			GameCanvas.initDataCache();
			int total = stateActionTable.length / 4;
			pendingActions = new int[total];
			int count = 0;
			// Going to state 2 drops the slot sprites and world images, which are rebuilt later.
			if(requestedState == 2) {
				slotSprites = null;
				bgImage = null;
				iconImage1 = iconImage2 = iconImage3 = iconImage4 = null;
			}
			for(int n = 0; n < total; ++n) {
				int actionId = stateActionTable[n * 4];
				int stateMask = stateActionTable[n * 4 + 1];
				int reqA = stateActionTable[n * 4 + 2];
				int reqB = stateActionTable[n * 4 + 3];
				if((stateMask & requestedState) != 0) {
					int flag = 0;
					// The entry is queued when reqA is -1 or shares a bit with requestArgs[0], or
					// when reqB is set and equals requestArgs[1]. Entries that fail both tests are
					// released even though their mask matches.
					flag = (reqA == -1 || (reqA & requestArgs[0]) != 0) ? 1 : 0;
					flag |= (reqB != -1 && requestArgs[1] == reqB) ? 1 : 0;
					if(flag != 0)
						pendingActions[count++] = actionId;
					else
						runAction(actionId);
				} else {
					runAction(actionId);
				}
			}
			pendingCount = count;
			GameCanvas.loadPendingResources(-1);
			// If nothing was queued, pendingIndex already equals pendingCount and the load
			// completes in this same call.
			pendingIndex = 0;
		}
		System.gc();
		Thread.yield();
		if(pendingIndex == pendingCount) {
			// Entering state 8 loads world 0 when music is running or menuChoice is 1, 5 or 12.
			// Otherwise, with menuChoice -1, the world is column 4 of the cursor row shifted right
			// by one, and an index not below activeIndices[0] moves up by one: 6 gives 3, which
			// becomes 4 when activeIndices[0] is 2.
			if(requestedState == 8) {
				if(!GameCanvas.musicRunning && GameCanvas.menuChoice != 1 && GameCanvas.menuChoice != 5 && GameCanvas.menuChoice != 12) {
					if(GameCanvas.menuChoice == -1) {
						int worldIndex = GameCanvas.layoutTable[GameCanvas.cursorRow][4] >> 1;
						loadWorld(worldIndex < GameCanvas.activeIndices[0] ? worldIndex : worldIndex + 1);
					}
				} else {
					loadWorld(0);
				}
				GameCanvas.exitRequested2 = true;
			}
			// Completion switches to the target screen and makes requestedState the current
			// screenState.
			loadDone = true;
			GloftMDPLd.engine.setTopScreen(requestArg);
			screenState = requestedState;
			GloftMDPLd.engine.gradientDone = false;
			return true;
		}
		return false;
	}

	/** Draw the loading progress bar. */
	public static void drawLoadingBar(Graphics g) {
		int step, progress, barW;
		// The first nine calls draw a growing line from loadStepWidths. Counting loadStep here is
		// what lets advanceLoad start processing at step 5.
		if(loadStep < loadStepWidths.length) {
			step = loadStepWidths[loadStep];
			g.setClip(0, 0, 128, 160);
			g.setColor(0xACA8A2);
			g.drawLine(0, 129, 0 + step, 129);
			g.drawLine(0, 131, 0 + step, 131);
			g.setColor(0xFBF5ED);
			g.drawLine(0, 130, 0 + step, 130);
			g.setColor(0xD6B0CB);
			g.drawLine(step - 4, 130, 0 + step, 130);
			g.setColor(0x000000);
			g.drawLine(step - 40, 130, step - 26, 130);
			loadStep++;
		}
		step = pendingIndex > 0 ? pendingIndex : 0;
		// Progress is pendingIndex over pendingCount - 1: 3 of 5 entries gives 75% and a bar of 66
		// pixels.
		progress = step * 100 / (pendingCount - 1);
		barW = step * 88 / (pendingCount - 1);
		// From 98% upward the bar snaps to full length and 100%.
		if(progress >= 98) {
			barW = 88;
			progress = 100;
		}
		// The two bar images are retained and loaded on first use and then kept.
		if(progressStart == null) {
			GameCanvas.retainResource(76);
			GameCanvas.retainResource(84);
			GameCanvas.loadPendingResources(-1);
			progressStart = GameCanvas.loadImage(84);
			progressEnd = GameCanvas.loadImage(76);
		}
		g.setClip(0, 0, 128, 160);
		// With a bar of 66 the start image sits at min(106, 88) = 88 and the end image at max(106,
		// 98) = 106.
		g.drawImage(progressStart, Math.min(barW + 40, 88), 125, 0);
		g.drawImage(progressEnd, Math.max(barW + 40, 98), 125, 0);
		if(loadDone) {
			// The width of a fixed sample string sets a constant box. The label is drawn at its
			// left edge and the percentage is right-aligned to its right edge, so the text does
			// not shift as the digits change; a width of 60 puts the label at x 34 and ends the
			// percentage at x 94.
			String loadMsg = new StringBuffer().append(getText(106)).append("..." + 800 + "%").toString();
			int msgW = GameCanvas.measureText(loadMsg);
			String prefix = new StringBuffer().append(getText(106)).append("...").toString();
			GameCanvas.drawCentered(g, prefix, 128 - msgW >> 1, 143, 0);
			String pct = new StringBuffer().append("").append(progress).append("%").toString();
			int pctW = 128 - msgW >> 1;
			pctW = pctW + msgW;
			pctW = pctW - GameCanvas.measureText(pct);
			GameCanvas.drawCentered(g, pct, pctW, 143, 0);
		} else {
			g.setColor(0xFFFFFF);
			String loadMsg = new StringBuffer().append(getText(106)).append("..." + 800 + "%").toString();
			int msgW = g.getFont().stringWidth(loadMsg);
			g.drawString(new StringBuffer().append(getText(106)).append("...").toString(), 128 - msgW >> 1, 143, 0);
			String pct = new StringBuffer().append("").append(progress).append("%").toString();
			int pctX = 128 - msgW >> 1;
			pctX = pctX + msgW;
			pctX = pctX - g.getFont().stringWidth(pct);
			g.drawString(pct, pctX, 143, 0);
		}
	}

	/** Load all localized text strings from the resource bin. */
	public static void loadTexts() {
		// Resets textStatus and marks the engine dirty whether or not the file is read.
		textStatus = 0;
		GloftMDPLd.engine.markDirty();
		try {
			int offset = 0;
			// The file is read when textsPending is nonzero or no table exists.
			if(0 != textsPending || null == textTable) {
				String filename = "/text.bin";
				DataInputStream dis;
				dis = new DataInputStream(filename.getClass().getResourceAsStream(filename));
				// Layout: one skipped byte, an unsigned short string count, one skipped unsigned
				// short, then each string as an unsigned short length followed by that many
				// ISO-8859-1 bytes.
				dis.readByte();
				int nStrings = dis.readUnsignedShort();
				dis.readUnsignedShort();
				textTable = new String[nStrings];
				int i = 0;
				while(i < nStrings) {
					int len = 0;
					byte[] bytes = new byte[len = dis.readUnsignedShort()];
					dis.readFully(bytes);
					textTable[i] = new String(bytes, "ISO-8859-1");
					i++;
				}
				// textsPending is cleared only after every string is read, so if an exception ends
				// the read, the next call reads the file again.
				textsPending = 0;
			}
		} catch(Exception ignored) { }
	}

	/** Look up a localized string by key. */
	public static String getText(int id) {
		// Ids outside the table give null; textTable must already exist.
		if(id >= 0 && id < textTable.length)
			return textTable[id];
		return null;
	}

	/** Initialize the system menu overlay and labels. */
	public static void initMenu() {
		// Entering the menu sets screenState to 2 directly, without the loader.
		screenState = 2;
		// Calls isLocked for records 0..2, stopping after the first record that is not empty.
		for(int i = 0; i < 3; ++i) {
			GloftMDPLd.engine.isLocked(i);
			if(!GameCanvas.isRecordEmpty(i))
				break;
		}
		// Clears the key and timing state so keys held on the previous screen do not act in the
		// menu.
		GameCanvas.delayTicks = 1;
		GameCanvas.lastTick2 = -1;
		GameCanvas.bufferStart = GameCanvas.bufferEnd;
		GameCanvas.curKeys = 0;
		GameCanvas.prevKeys = 0;
		GameCanvas.heldFrames = 0;
		// curKeys ^= curKeys evaluates to 0, so curKeys is left at 0 whatever keyMap[6] holds.
		GameCanvas.curKeys = (GameCanvas.curKeys ^= GameCanvas.curKeys) & ~GameCanvas.keyMap[6];
		GameCanvas.activeIndex = 0;
		Sprite.drawOverlay(0, 0, GameCanvas.activeIndex);
		GameCanvas.setMaxWidth(GameCanvas.fadeStart);
		GameCanvas.gameOver = false;
		GameCanvas.connected = false;
		// The label height comes from the low byte of colour entry 2 of glyph 35 and is used to
		// centre labels in 11-pixel rows.
		menuFontHeight = GlyphFont.glyphs[35].colors[2] & 0xFF;
		// Labels are allocated once and kept until releaseMenu.
		if(menuLabels == null) {
			menuLabels = new Sprite[6];
			for(int j = 0; j < 6; ++j) {
				menuLabels[j] = GameCanvas.allocSlot((String) null);
				menuLabels[j].configure(39, 0, 0, -99, -99, 1, 6, 2, false);
			}
		}
		GameCanvas.menuFrame = new Sprite();
		GameCanvas.menuFrame.configure(82, 0, 0, -99, -99, -99, 6, 2, false);
		GameCanvas.menuRect[0] = 30;
		GameCanvas.menuRect[1] = 77;
		GameCanvas.menuRect[2] = 68;
		GameCanvas.menuRect[3] = 61;
		GameCanvas.menuFrame.addToList();
		// The box sits 4 pixels above the rect's top, and the banner sits at the top plus the
		// fourth rect value.
		GameCanvas.boxSheet.setPosition(64, GameCanvas.menuRect[1] - 4);
		GameCanvas.boxSheet.priority = 7;
		GameCanvas.bannerSheet.setPosition(64, GameCanvas.menuRect[1] + GameCanvas.menuRect[3]);
		GameCanvas.bannerSheet.priority = 7;
		GameCanvas.createPopup();
		GameCanvas.setVectorXY(GameCanvas.tmpVector, 16384, 0);
		layoutMenuLabels();
		menuAnimAngle = 0;
		GameCanvas.inMenu = true;
		GloftMDPLd.engine.paintState();
		// Restores the previously chosen level, whose number is 1-based.
		if(currentLevel > 0) {
			GloftMDPLd.engine.isLocked(currentLevel - 1);
			selectLevel(currentLevel - 1);
		}
	}

	/** Lay out the five visible menu labels around the selection and hide the spare one. */
	private static void layoutMenuLabels() {
		int cnt = menuItems.length >> 1;
		// Centres text in 11-pixel rows: (11 - h) >> 1, so a height of 7 gives an offset of 2.
		int yOff = 11 - menuFontHeight >> 1;
		for(int i = -2; i <= 2; ++i) {
			// Indices wrap around the 14 items, with slot 2 holding the selection at y 105;
			// selection 0 shows items 12, 13, 0, 1 and 2.
			int idx = (menuSelection + i + cnt) % cnt;
			int item = menuItems[idx << 1];
			GameCanvas.setSlotName(menuLabels[i + 2], getText(item));
			menuLabels[i + 2].setPosition(64, 105 + i * 11 + yOff);
			menuLabels[i + 2].frameIndex = 0;
			// Frame 1 for one group of text ids, frame 2 for ids 5, 7 and 50, frame 0 for the
			// rest.
			if(item == 45 || item == 46 || item == 47 || item == 48
				|| item == 44 || item == 54 || item == 49
				|| item == 51 || item == 52)
				menuLabels[i + 2].frameIndex = 1;
			if(item == 5 || item == 7)
				menuLabels[i + 2].frameIndex = 2;
			if(item == 50)
				menuLabels[i + 2].frameIndex = 2;
			menuLabels[i + 2].addToList();
		}
		// Slot 5 only appears while scrolling, so it is taken off the list when the rows are laid
		// out again.
		menuLabels[5].removeFromList();
		GameCanvas.menuCursor.addToList();
		GameCanvas.boxSheet.addToList();
		GameCanvas.bannerSheet.addToList();
		switch(menuSelection) {
		default:
			GloftMDPLd.engine.showHints(-1, -1);
			break;
		// Hints are shown for the same five selections that updateMenu lets the confirm key
		// accept.
		case 0: case 1: case 3: case 4: case 13:
			GloftMDPLd.engine.showHints(-1, 120);
			break;
		}
	}

	/** Animate label x-offset dynamically during menu scrolling. */
	private static void updateLabelOffsets() {
		int angle = menuAnimAngle;
		// A label wider than 68 pixels sways sideways by sin * overflow >> 14. A width of 80 gives
		// an overflow of 12, and a sine of 8192 moves it 6 pixels right.
		int sin = GameCanvas.sinFixed(angle);
		for(int i = 0; i < 6; ++i) {
			String name;
			if((name = GameCanvas.getSlotName(menuLabels[i])) != null) {
				int w = GameCanvas.measureText(name);
				int over = w - 68;
				menuLabels[i].x = 64;
				if(over > 0)
					menuLabels[i].x = 64 + (sin * over >> 14);
			}
		}
	}

	/** Update the system menu: scrolling, selection and the confirm animation. */
	public static void updateMenu(boolean acceptInput) {
		// The menu builds itself on the first update.
		if(menuLabels == null)
			initMenu();
		// Confirm sequence: frame 0 parks the cursor at x 6, frame 1 plays the track and centres
		// the cursor, and later frames slide the centre label 32 pixels right until its x minus
		// its width passes 140.
		if(menuConfirming) {
			int width = GameCanvas.measureText(getText(menuItems[menuSelection << 1]));
			if(menuConfirmStep == 0)
				GameCanvas.menuCursor.x = 6;
			if(menuConfirmStep == 1) {
				GloftMDPLd.engine.playTrack(1, true, 1);
				GameCanvas.menuCursor.x = 128 - width >> 1;
			}
			if(menuConfirmStep > 1)
				menuLabels[2].x = menuLabels[2].x + 32;
			if(menuLabels[2].x - width > 140)
				menuConfirming = false;
			if(!menuConfirming) {
				// The selection index becomes menuChoice and the cursor column, and later code branches on
				// those values.
				GameCanvas.cursorColumn = GameCanvas.menuChoice = menuSelection;
				switch(GameCanvas.menuChoice) {
				default:
					break;
				case 2: case 5: case 6: case 7: case 8: case 12:
					GloftMDPLd.engine.replaceScreen(89);
					return;
				case 1:
					GameCanvas.debug = true;
					GameCanvas.initLevel(true, true);
					GameCanvas.timeLeftMs = 90999;
					GameCanvas.exitRequested2 = false;
					dataBuffer = null;
					// These become the loader filters: activeIndices[1] = 0 gives mask 1, which
					// matches entry {41, 10, 4097, 0} because 4097 & 1 != 0.
					int trackMask = 1 << GameCanvas.activeIndices[1];
					int track = GameCanvas.activeIndices[0];
					screenState = 8;
					requestState(8, GameCanvas.playScreen, trackMask, track);
					GameCanvas.hintText[0] = getText(150);
					GameCanvas.hintText[1] = getText(151);
					return;
				case 3: case 4:
					GameCanvas.title = (GameCanvas.menuChoice == 4)
						? ((MIDlet) GloftMDPLd.instance).getAppProperty("URL-OPERATOR")
						: ((MIDlet) GloftMDPLd.instance).getAppProperty("IGP-DEMOS");
					releaseMenu();
					GameCanvas.dialogCode = 8;
					GloftMDPLd.engine.pushScreen(28);
					return;
				case 0:
					GloftMDPLd.engine.openAppUrl();
					return;
				case 13:
					releaseMenu();
					GameCanvas.dialogCode = 70;
					GloftMDPLd.engine.pushScreen(28);
					return;
				}
			}
			// The step advances every frame until the slide ends and the choice is acted on.
			menuConfirmStep++;
			return;
		}
		final int cnt = menuItems.length >> 1;
		// The bob angle wraps by subtracting 256, so 254 + 6 becomes 4.
		menuAnimAngle += 6;
		if(menuAnimAngle > 256)
			menuAnimAngle -= 256;
		int angle = menuAnimAngle;
		int sin = GameCanvas.sinFixed(angle);
		// The cursor bobs up to 13 pixels either side of x 6.
		int offX = sin * 13 >> 14;
		GameCanvas.menuCursor.x = offX + 6;
		int speed;
		// A scroll is running: labels move 4 pixels per frame until they would pass one 11-pixel
		// row, then the selection jumps to the target and the rows are laid out again.
		if(menuTarget != menuSelection) {
			// menuScrollUp is true when moving forward, which moves the labels up by a negative
			// speed.
			speed = menuScrollUp ? -menuScrollSpeed : menuScrollSpeed;
			if(menuScrollSpeed < 0)
				menuScrollSpeed = 1;
			int total;
			if((total = Math.abs(menuScrollAccum + speed)) > 11) {
				menuSelection = menuTarget;
				layoutMenuLabels();
			} else {
				for(int i = 0; i < 6; ++i)
					menuLabels[i].y += speed;
				menuScrollAccum += speed;
			}
			if(menuScrollAccum >= 11) {
				menuSelection = menuTarget;
				layoutMenuLabels();
			}
			updateLabelOffsets();
			return;
		}
		if(acceptInput) {
			// The confirm key starts the confirm sequence only on selections 0, 1, 3, 4 and 13.
			if(isFlagSet(GameCanvas.keyMap[6])) {
				switch(menuSelection) {
				default:
					break;
				case 0: case 1: case 3: case 4: case 13:
					menuConfirmStep = 0;
					menuConfirming = true;
					break;
				}
			} else {
				// The target may become -1 or 14 here; the direction is read before it is wrapped
				// at the end of this block.
				if(isFlagSet(GameCanvas.keyMap[2]))
					menuTarget = menuSelection - 1;
				if(isFlagSet(GameCanvas.keyMap[3]))
					menuTarget = menuSelection + 1;
				if(menuTarget != menuSelection) {
					boolean forward = menuTarget > menuSelection;
					int itemCount = menuItems.length >> 1;
					int yOff = 11 - menuFontHeight >> 1;
					// Rows are laid out at the current selection, then slot 5 is set up three rows
					// away in the direction of travel so it scrolls into view. Going forward it
					// sits at y 138 plus the centring offset.
					layoutMenuLabels();
					int dir = forward ? 3 : -3;
					int idx = (menuSelection + dir + itemCount) % itemCount;
					int item = menuItems[idx << 1];
					GameCanvas.setSlotName(menuLabels[5], getText(item));
					menuLabels[5].setPosition(64, 105 + dir * 11 + yOff);
					menuLabels[5].frameIndex = 0;
					if(item == 45 || item == 46 || item == 47 || item == 48
						|| item == 44 || item == 54 || item == 49
						|| item == 51 || item == 52)
						menuLabels[5].frameIndex = 1;
					if(item == 5 || item == 7)
						menuLabels[5].frameIndex = 2;
					if(item == 50)
						menuLabels[5].frameIndex = 2;
					menuLabels[5].addToList();
					menuScrollAccum = 0;
					menuScrollUp = forward;
					menuScrollSpeed = 4;
					// Wraps the target into range: -1 becomes 13 and 14 becomes 0.
					menuTarget = (menuTarget + cnt) % cnt;
				}
			}
		}
		updateLabelOffsets();
	}

	/** Free all menu sprites and state. */
	private static void releaseMenu() {
		if(menuLabels != null) {
			for(int i = 0; i < 6; ++i) {
				menuLabels[i].removeFromList();
				GameCanvas.freeSlot(menuLabels[i]);
				menuLabels[i] = null;
			}
		}
		menuLabels = null;
		if(GameCanvas.menuFrame != null) {
			GameCanvas.menuFrame.removeFromList();
			GameCanvas.menuFrame = null;
		}
		if(GameCanvas.menuCursor != null) {
			GameCanvas.menuCursor.removeFromList();
			GameCanvas.menuCursor = null;
		}
		// The box and banner sheets are only taken off the list, since initMenu positions them
		// again later.
		GameCanvas.boxSheet.removeFromList();
		GameCanvas.bannerSheet.removeFromList();
	}

	public static void stopMenu() {
		releaseMenu();
		GameCanvas.inMenu = false;
	}

	public static boolean hasMoreData() {
		// Advances by one six-int record before testing, so the first call already skips record 0.
		if((dataCursor += 6) < dataBuffer.length)
			return true;
		return false;
	}

	public static int readData(int offset) {
		return dataBuffer[dataCursor + offset];
	}

	public static boolean isBetween(int direction, int level, int value) {
		// True when value lies between direction and level inclusive, in either order: (2, 8, 5)
		// and (8, 2, 5) are true, (2, 8, 9) is false.
		if(level - value >= 0 && value - direction >= 0 || level - value <= 0 && value - direction <= 0)
			return true;
		return false;
	}

	/** Draw the vertical banner stripes at the edge of a side panel. */
	private static void drawStripes(Graphics g, boolean quit, int charIndex) {
		int i;
		int x;
		for(i = 0; i < bannerColors.length; ++i) {
			// Four one-pixel lines from y 13 to 148, stepping right from charIndex when quit is
			// true and left otherwise.
			x = quit ? charIndex + i : charIndex - i;
			g.setColor(bannerColors[i]);
			g.drawLine(x, 13, x, 148);
		}
	}

	/** Draw the 128x160 background image with a translucent color overlay. */
	public static void drawBackground(Graphics g, int gradientIdx) {
		Image img;
		if((img = GameCanvas.loadImage(47)) == null)
			return;
		// Anchor 20 is Graphics.TOP | Graphics.LEFT.
		g.drawImage(img, 0, 0, 20);
		drawColorBand(g, 0, 0, 128, 160, gradientIdx);
	}

	private static void drawGradient(int x, int y, int w, int h, int colorA, int colorB, int a1, int a2, boolean vertical, Graphics g) {
		if(vertical) {
			// Vertical gradient in 4-row bands. Colour and alpha move linearly from (colorA, a1)
			// at the top toward (colorB, a2); with h = 55, the band at offset 28 uses blend 28 *
			// 255 / 55 = 129.
			int offset = 0;
			for(; y + offset < y + h; offset += 4) {
				int blend = offset * 255 / h;
				int alpha = (a2 - a1) * offset / h + a1;
				// Each channel is a weighted sum divided by 255, then shifted back into its byte.
				int r2 = (colorA >> 16) * (255 - blend) + (colorB >> 16) * blend;
				int g2 = (colorA >> 8 & 0xFF) * (255 - blend) + (colorB >> 8 & 0xFF) * blend;
				int b2 = (colorA & 0xFF) * (255 - blend) + (colorB & 0xFF) * blend;
				r2 = r2 / 255;
				r2 <<= 16;
				g2 = g2 / 255;
				g2 <<= 8;
				b2 = b2 / 255;
				// Alpha goes in the top byte, giving the ARGB value drawColorBand and drawRGB
				// expect.
				int color = r2 + g2 + b2 + (alpha << 24);
				int bw = w;
				int bh = h - offset;
				if(bh > 4) bh = 4;
				drawColorBand(g, x, y + offset, bw, bh, color);
			}
		} else {
			int offset = 0;
			// Horizontal gradient in 4-pixel columns drawn with drawRGB. The 104-int row read with
			// a scanlength of 4 covers at most 26 rows, the height drawSlideTransition passes.
			for(; x + offset < x + w; offset += 4) {
				int blend = offset * 255 / w;
				int alpha = (a2 - a1) * offset / w + a1;
				int r2 = (colorA >> 16) * (255 - blend) + (colorB >> 16) * blend;
				int g2 = (colorA >> 8 & 0xFF) * (255 - blend) + (colorB >> 8 & 0xFF) * blend;
				int b2 = (colorA & 0xFF) * (255 - blend) + (colorB & 0xFF) * blend;
				r2 = r2 / 255;
				r2 <<= 16;
				g2 = g2 / 255;
				g2 <<= 8;
				b2 = b2 / 255;
				int color = r2 + g2 + b2 + (alpha << 24);
				int gx = x + offset;
				int rh = h;
				int rw = 4;
				int ry = y;
				Graphics g4 = g;
				// The shared row is refilled only when the colour differs from the last one used.
				if(color != gradientColor) {
					int[] rgb;
					if((rgb = gradientRow) == null)
						rgb = gradientRow = new int[104];
					int k = 0;
					while(k < 104) {
						rgb[k] = color;
						++k;
					}
					gradientColor = color;
				}
				for(int pass = 0; pass < 1; ++pass)
					g4.drawRGB(gradientRow, 0, 4, gx, ry, rw, rh, true);
			}
		}
	}

	public static void drawSlideTransition(Graphics g) {
		g.setClip(0, 0, 128, 160);
		// The offset grows by slideSpeed each frame. Once it passes 128 the x is clamped there and
		// slideStage rises once per frame, held at 8 at the start of the next call.
		slideOffset += slideSpeed;
		if(slideStage > 8)
			slideStage = 8;
		int leftX = slideOffset;
		int fix = 0;
		if(leftX > 128) {
			slideStage++;
			leftX = 128;
			// In stage 1 the characters are shifted 8 pixels inward.
			if(slideStage == 1)
				fix = 8;
		}
		// Stages 4 and 6 flash the screen white, and stage 5 flashes it black.
		if(slideStage == 4 || slideStage == 6) {
			g.setColor(0xFFFFFF);
			g.fillRect(0, 0, 128, 160);
		}
		if(slideStage == 5) {
			g.setColor(0x000000);
			g.fillRect(0, 0, 128, 160);
		}
		drawGradient(0, 35, 128, 26, 0x2652EC, 0x4F2A98, 80, 255, false, g);
		drawGradient(0, 119, 128, 26, 0x550003, 0xBF2A98, 255, 80, false, g);
		int idx = GameCanvas.activeIndices[0];
		// The first side's character and name slide in from the left, and the second side's mirror
		// them from the right.
		GameCanvas.characterSprites[idx].setPosition(leftX - 5 + fix, 61);
		GameCanvas.nameLabels[0].setPosition(leftX - 128 + 30, 48);
		idx = GameCanvas.activeIndices[1];
		GameCanvas.characterSprites[idx].setPosition(128 - leftX + 5 - fix, 145);
		int labelWidth = GameCanvas.measureText(GameCanvas.getSlotName(GameCanvas.nameLabels[1]));
		// The right name is right-aligned using its measured width.
		GameCanvas.nameLabels[1].setPosition(128 - leftX + 128 - 30 - labelWidth, 132);
		// The speed never drops below 20 after the first frame.
		if(slideSpeed < 20)
			slideSpeed = 20;
	}

	/** Draw the black top and bottom bars. */
	public static void drawBars(Graphics g) {
		g.setColor(0x000000);
		// The top bar covers rows 0..12 and the bottom bar covers rows 149..159.
		g.fillRect(0, 0, 128, 13);
		g.fillRect(0, 149, 128, 11);
	}

	/** Draw the level information overlay panels. */
	public static void drawPanels(Graphics g) {
		int stackState;
		drawBackground(g, -1165858129);
		// When state 28 is on top of the stack, the black bars and the message title are not
		// drawn.
		if((stackState = GloftMDPLd.engine.stateStack[GloftMDPLd.engine.stackTop]) != 28)
			drawBars(g);
		// Each panel's gradient runs in two segments, rows 13..67 and 68..148. The left panel's
		// stripes sit to the right of its edge, and the right panel's to the left of its edge.
		if(leftPanelWidth > 0) {
			drawGradient(0, 13, leftPanelWidth, 55, 0x110025, 0x5505B4, 127, 127, true, g);
			drawGradient(0, 68, leftPanelWidth, 81, 0x5505B4, 0xE1E1E1, 127, 127, true, g);
			drawStripes(g, true, leftPanelWidth);
		}
		if(rightPanelWidth > 0) {
			drawStripes(g, false, 128 - rightPanelWidth);
			drawGradient(128 - rightPanelWidth, 13, rightPanelWidth, 55, 0x110025, 0x5505B4, 127, 127, true, g);
			drawGradient(128 - rightPanelWidth, 68, rightPanelWidth, 81, 0x5505B4, 0xE1E1E1, 127, 127, true, g);
		}
		if(stackState != 28 && messageIndex >= 0) {
			String str = getText(messageIndex);
			int width = GameCanvas.measureText(str);
			GameCanvas.bankIndex = 0;
			// The title is centred at y 6, inside the top bar.
			GameCanvas.drawCentered(g, str, 128 - width >> 1, 6, 0);
		}
	}

	/** Set up the message panel with its three option labels and the cursor. */
	public static void showMessage(int messageId, int offset, int height, int idx, int flag) {
		messageIndex = 58;
		int width = 0;
		leftPanelWidth = 0;
		rightPanelWidth = 0;
		messageState = 1;
		int maxWidth = 0;
		int i = 0;
		// The widest of texts 55..57 sets the left margin (128 - max) >> 1: a width of 70 gives
		// 29, with labels at x 34.
		while(i < 3) {
			String text = getText(i + 55);
			width = GameCanvas.measureText(text);
			if(maxWidth < width)
				maxWidth = width;
			++i;
		}
		int cx = leftPanelWidth = 128 - maxWidth >> 1;
		int x = cx + 5;
		for(i = 0; i < 3; ++i) {
			String name = getText(i + 55);
			// The three options become actors 0..2, 15 pixels apart from y 65.
			GameCanvas.actors[i] = GameCanvas.allocSlot(name);
			GameCanvas.actors[i].configure(39, x, 15 * i + 65, -99, -99, 0, 6, 2, true);
			GameCanvas.actors[i].addToList();
		}
		GameCanvas.actorIndex = 3;
		GameCanvas.currentLayer.hidden = true;
		GameCanvas.actorsDirty = true;
		GameCanvas.actorLimit = 3;
		GameCanvas.actorMax = 0;
		// currentLayer acts as the cursor, placed on the first option one pixel lower.
		GameCanvas.currentLayer.x = GameCanvas.actors[0].x;
		GameCanvas.currentLayer.y = GameCanvas.actors[0].y + 1;
		GameCanvas.currentLayer.addToList();
		messageState = 1;
	}

	/** Draw the striped color bar using the banner color palette. */
	private static void drawHorizontalStripes(Graphics g, int y) {
		// Draws up to three full-width rows, one per banner colour.
		int count = bannerColors.length;
		if(count > 3)
			count = 3;
		for(int i = 0; i < count; ++i) {
			int sy = y + i;
			g.setColor(bannerColors[i]);
			g.drawLine(0, sy, 0 + 128, sy);
		}
	}

	/** Draw a rectangle with a semi-transparent black fill and striped edges. */
	public static void drawStripedRect(Graphics g, int x, int y, int w, int h) {
		int count = bannerColors.length;
		if(count > 3)
			count = 3;
		// Clips to the rectangle, fills it with black at alpha 0x7F, then draws three stripe rows
		// at its top and three at its bottom. The bottom bar at y 130, height 19, gets rows
		// 130..132 and 146..148.
		g.setClip(x, y, w, h);
		drawColorBand(g, x, y, w, h, 0x7F000000);
		drawHorizontalStripes(g, y);
		drawHorizontalStripes(g, y + h - count);
	}

	/** Fill a rectangle with an ARGB color in 8-row bands. */
	public static void drawColorBand(Graphics g, int x, int y, int w, int h, int color) {
		// A 128 by 8 ARGB buffer is refilled only when the colour changes, then drawn in bands of
		// up to 8 rows. The scanlength is 128, so w must not exceed 128.
		if(color != fillColor) {
			if(fillRow == null)
				fillRow = new int[128 * 8];
			int k = 0;
			while(k < fillRow.length) {
				fillRow[k] = color;
				++k;
			}
			fillColor = color;
		}
		// Bands are rounded up: h = 19 gives three bands of 8, 8 and 3 rows.
		int lines = (h + 8 - 1) / 8;
		for(int i = 0; i < lines; ++i) {
			int lh = 8;
			if(i + 1 << 3 > h)
				lh = h - i * 8;
			g.drawRGB(fillRow, 0, 128, x, y + (i << 3), w, lh, true);
		}
	}

	/** Update the color palette for the given reveal slot theme. */
	public static void fillPalette(int colorIndex, int accentIndex, int slotIndex) {
		// Both tables for the slot get the same 16 values, and missing tables are created. Theme
		// colours go to entries 3, 7 and 11 and accent colours to 9 and 13, so colorIndex must be
		// below 6 and accentIndex below 12.
		int slot = slotIndex;
		if(Sprite.pixelTables[slot] == null)
			Sprite.pixelTables[slot] = new int[16];
		if(Sprite.frameTables[slot] == null)
			Sprite.frameTables[slot] = new int[16];
		Sprite.pixelTables[slot][0] = 1;
		Sprite.frameTables[slot][0] = 1;
		Sprite.pixelTables[slot][1] = 0;
		Sprite.frameTables[slot][1] = 0;
		Sprite.pixelTables[slot][2] = 1;
		Sprite.frameTables[slot][2] = 1;
		Sprite.pixelTables[slot][3] = themeColors[colorIndex];
		Sprite.frameTables[slot][3] = themeColors[colorIndex];
		Sprite.pixelTables[slot][4] = 47;
		Sprite.frameTables[slot][4] = 47;
		Sprite.pixelTables[slot][5] = 0xFFFFFF;
		Sprite.frameTables[slot][5] = 0xFFFFFF;
		Sprite.pixelTables[slot][6] = 1;
		Sprite.frameTables[slot][6] = 1;
		Sprite.pixelTables[slot][7] = themeColors[colorIndex];
		Sprite.frameTables[slot][7] = themeColors[colorIndex];
		Sprite.pixelTables[slot][8] = 40;
		Sprite.frameTables[slot][8] = 40;
		Sprite.pixelTables[slot][9] = themeAccents[accentIndex];
		Sprite.frameTables[slot][9] = themeAccents[accentIndex];
		Sprite.pixelTables[slot][10] = 30;
		Sprite.frameTables[slot][10] = 30;
		Sprite.pixelTables[slot][11] = themeColors[colorIndex];
		Sprite.frameTables[slot][11] = themeColors[colorIndex];
		Sprite.pixelTables[slot][12] = 1;
		Sprite.frameTables[slot][12] = 1;
		Sprite.pixelTables[slot][13] = themeAccents[accentIndex];
		Sprite.frameTables[slot][13] = themeAccents[accentIndex];
		Sprite.pixelTables[slot][14] = 1;
		Sprite.frameTables[slot][14] = 1;
		Sprite.pixelTables[slot][15] = 0;
		Sprite.frameTables[slot][15] = 0;
	}
}
