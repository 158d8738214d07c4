/*
 * Runs the game on its own thread at about 25 frames a second. Each tick snapshots the keys, runs
 * the screen whose id is on top of a small stack (84 loading, 89 menu, 28 dialog, 83 results,
 * playScreen the round), and then paintState draws into a 128x160 back buffer that paint copies
 * out. Files are numbered and cached by id under retain counts. The round is a phase machine:
 * VERSUS, TURN, then AIM and CHARGE for the player or THINK for the computer, then ROLL through
 * Actor.step, then resolve applies the eight-ball rules and starts the next turn, until endGame
 * shows the results. The ball chain headed by activePiece, the pockets, the cushion lines and the
 * phase are static state shared with Actor and GameMenu.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

/**
 * The engine: the loop, the screen stack, keys, resources by id, text, drawing helpers, the
 * profile rows, sound, and the round of pool between the player (side 0) and the computer (side 1).
 */
final class GameCanvas extends Canvas implements Runnable {

	// ---- App shell, screen stack, loop ----

	int[] stateStack = new int[8];
	/**
	 * Index of the current screen in stateStack. The array has room for 8 entries, and pushScreen
	 * raises this index with no check.
	 */
	int stackTop;
	boolean gradientDone;
	static Graphics screenGraphics;
	private static Image screen;
	static int frameCount;
	static boolean drawing;
	static boolean drawingOverlay;
	static int[] clipRect = new int[4];
	static int delayTicks;
	static int lastTick2;
	/**
	 * Round clock in milliseconds. tickRound takes 40 off each tick and paintState shows it in
	 * whole seconds.
	 */
	static int timeLeftMs;
	static boolean debug;
	static boolean inMenu;
	static String[] hintText = new String[2];
	private Thread thread;
	/**
	 * Text ids of the left and right soft key hints, -1 for none. paintState draws a hint only
	 * while its id is 0 or more.
	 */
	private int hintLeft = -1, hintRight = -1;
	/**
	 * Screen id seen on the previous tick, so that tick can act once when the top of the stack
	 * changes.
	 */
	private int shownScreen = -1;
	private boolean dirty;

	// ---- Input ----

	static int curKeys;
	static int prevKeys;
	/**
	 * One bit per logical key, as flagFor assigns them: 0 left soft key, 1 right soft key, 2 up, 3
	 * down, 4 left, 5 right, 6 select, 7 star, 8 pound, 9 zero.
	 */
	static int[] keyMap = {1, 2, 4, 8, 16, 32, 64, 128, 256, 512};
	static int bufferStart, bufferEnd;
	/**
	 * Ring of raw key codes. bufferStart and bufferEnd are running counters masked with &15, so
	 * more than 16 unread codes overwrite the oldest.
	 */
	private static int[] keyQueue = new int[16];
	/**
	 * Number of ticks in a row in which some key stayed down. aim uses it to turn faster.
	 */
	static int heldFrames;
	static boolean canInput;
	/**
	 * keysHeld has the flags of keys down now and loses them on release. keysLatched keeps every
	 * flag pressed since the last tick, so a press and release inside one 40 ms tick still reaches
	 * curKeys.
	 */
	private static int keysHeld, keysLatched;

	// ---- Resources ----

	static byte[] objectData;
	/**
	 * Retain count per resource id. loadPendingResources loads every id above zero and drops every
	 * other id.
	 */
	private static int[] retained = new int[256];
	/**
	 * Holds a byte[] read from /id.bin or an Image read from /id.png. loadBytes and loadImage
	 * replace an entry of the other type.
	 */
	private static Object[] cache = new Object[256];
	private static Sprite[] objects = new Sprite[256];
	private static Player player;

	// ---- Text and label sprites ----

	static String[] labels = new String[24];
	/**
	 * Marks which of the 24 label slots hold a name. A label sprite's animIndex is its slot
	 * number.
	 */
	private static boolean[] slotUsed = new boolean[24];
	/**
	 * Added to a text style to choose from BANK_COLOURS, modulo 3.
	 */
	static int bankIndex;
	private static int maxWidth;
	static Image logoImage;
	private static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	private static final int[] BANK_COLOURS = {0xFFFFFF, 0x808080, 0xFFE060};

	// ---- Drawing and fixed point ----

	static int[] tmpVector = new int[2];
	static int overlayMode;
	/**
	 * A quarter wave: entry i is sin(i/256 of a turn) times 16384, for i from 0 to 64.
	 */
	private static int[] sinTable = new int[65];

	// ---- Main menu and dialogs ----

	static int[] menuRect = new int[4];
	static Sprite menuFrame, menuCursor, boxSheet, bannerSheet;
	static int menuChoice = -1;
	static int cursorColumn;
	static int playScreen = 26;
	static boolean exitRequested2;
	static String title;
	static int dialogCode;
	static int currentTrack = -1;
	static boolean gameOver, connected;
	static int difficulty;

	// ---- Profiles ----

	static int[][] layoutTable = new int[3][11];
	static int cursorRow;
	private static final String STORE = "profiles";

	// ---- The round ----

	static int activeIndex;
	static int[] activeIndices = {0, 1};
	/**
	 * Screen x of the table's left edge in pixels. place and drawAimScreen add it to each ball's
	 * x.
	 */
	static int xOffset = 19;
	static Sprite[] characterSprites = new Sprite[2];
	static Sprite[] nameLabels = new Sprite[2];
	static boolean musicRunning;
	static Actor[] pockets = new Actor[6];
	static int shadowColor = 0x0A3A1A;
	/**
	 * Shot direction as a unit vector times 16384, y up the table. It starts at (0, 16384), which
	 * is straight up.
	 */
	static int[] aimDirection = {0, 16384};
	static int chargeLevel;
	/**
	 * The cue ball. It is also the head of the ball chain that Actor.step, remaining and free
	 * walk.
	 */
	static Actor activePiece;
	static Actor focusSprite;
	static boolean guideDirty;
	static boolean guideHit;
	static int actorCount;
	static int objectPathX, objectPathY, ghostX, ghostY, cuePathX, cuePathY;
	static int[] ballColors = {0xFFFFFF, 0xF0D000, 0x1040D0, 0xD02020, 0x602090, 0xF07010, 0x108030, 0x801010,
		0x101010, 0xF0D000, 0x1040D0, 0xD02020, 0x602090, 0xF07010, 0x108030, 0x801010};
	static int fadeStart = 0xC0C0C0;
	static int markerSize = 6;
	static int[] ballImages = {100, 101, 102, 103, 104, 105, 106, 107, 108, 109, 110, 111, 112, 113, 114, 115};
	static int bubbleFrame;
	static Sprite[] actors = new Sprite[16];
	static int actorIndex, actorLimit, actorMax;
	static boolean actorsDirty;
	static Sprite currentLayer;
	static Sprite boardItem;
	static int arenaWidth, arenaHeight, cursorY2, turnCount;
	static Actor[] actorPool = new Actor[16];
	static Actor[] actorList;
	static Sprite activeLayer;
	static Actor currentNode;
	static Sprite cursorSprite;
	static Actor bodyNode;

	/** Phases of the round. */
	static final int VERSUS = 0, AIM = 1, CHARGE = 2, ROLL = 3, TURN = 4, THINK = 5, PLACE = 6, OVER = 7;
	static int phase;
	/** Ball group of each side: 0 open, 1 solids (1-7), 2 stripes (9-15). */
	static int[] groups = new int[2];
	static int shots;
	static boolean ballInHand;
	/** Side that won, -1 when the time ran out. */
	static int winner;
	/**
	 * Aim angle in 4096 units per turn. 1024 points straight up the table.
	 */
	private static int aimAngle = 1024;
	private static int phaseTicks;
	private static boolean chargeUp;
	/**
	 * Taken when the turn starts: true when the side has a group and none of its balls are left.
	 * The rules use this value rather than the table after the shot, so potting the last group
	 * ball and the eight in one shot does not count as a legal eight.
	 */
	private static boolean clearedBefore;
	private static int pauseCursor;
	/**
	 * The sprite lists set aside while the pause panel shows. tickPause puts them back.
	 */
	private static Sprite[] savedHeads;
	private static Sprite slide, grids, bubble;
	private static boolean revealDone;

	/**
	 * Fills sinTable rounded to the nearest unit, so entry 64, a quarter turn, is 16384.
	 */
	public GameCanvas() {
		setFullScreenMode(true);
		for (int i = 0; i <= 64; i++) {
			sinTable[i] = (int) (Math.sin(i * Math.PI / 128) * 16384 + 0.5);
		}
	}

	/** Shows the canvas and, the first time, starts the loop; on a resume it lets the loop run on. */
	void init() {
		// The back buffer and the thread are each made only once. A later call only shows the
		// canvas again and clears the pause flag.
		GloftMDPLd.paused = false;
		Display.getDisplay(GloftMDPLd.instance).setCurrent(this);
		if (thread == null) {
			if (screen == null) {
				screen = Image.createImage(128, 160);
				screenGraphics = screen.getGraphics();
			}
			thread = new Thread(this);
			thread.start();
		}
	}

	/**
	 * Loads the object table and the texts and asks for the menu before the first tick. Ticking
	 * and painting happen while holding the lock on this object, and paint is synchronized on the
	 * same lock, so paint never copies a half-drawn buffer.
	 */
	public void run() {
		objectData = readFile("/objects.bin");
		GameMenu.loadTexts();
		GameMenu.requestState(2, 89, 4096, -1);
		while (!GloftMDPLd.quitting) {
			long start = System.currentTimeMillis();
			if (!GloftMDPLd.paused) {
				synchronized (this) {
					tick();
					if (!GloftMDPLd.quitting) {
						paintState();
					}
				}
				repaint();
			}
			// Pads each frame to 40 ms but sleeps at least 5 ms. For example, a 28 ms frame sleeps
			// 12 ms and a 50 ms frame sleeps 5 ms.
			long wait = 40 - (System.currentTimeMillis() - start);
			try {
				Thread.sleep(wait > 5 ? wait : 5);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	protected synchronized void paint(Graphics g) {
		if (screen != null) {
			g.setClip(0, 0, getWidth(), getHeight());
			// Anchor 20 is TOP | LEFT.
			g.drawImage(screen, 0, 0, 20);
		}
	}

	void replaceScreen(int id) {
		stateStack[stackTop] = id;
	}

	void pushScreen(int id) {
		stateStack[++stackTop] = id;
	}

	void setTopScreen(int id) {
		stateStack[stackTop] = id;
	}

	/**
	 * Never removes the bottom entry, so a screen id always stays on the stack.
	 */
	private void popScreen() {
		if (stackTop > 0) {
			stackTop--;
		}
	}

	/**
	 * Sets dirty to the argument itself, so passing false clears it.
	 */
	void requestRedraw(boolean all) {
		dirty = all;
	}

	void markDirty() {
		dirty = true;
	}

	void showHints(int left, int right) {
		hintLeft = left;
		hintRight = right;
	}

	// ---- Keys ----

	private int flagFor(int keyCode) {
		// The fixed codes come first: -6 and -21 are taken as the left soft key, -7 and -22 as the
		// right soft key. Other codes fall through to the game-action mapping, so arrow and fire
		// keys also work.
		switch (keyCode) {
		case -6: case -21: return keyMap[0];
		case -7: case -22: return keyMap[1];
		case KEY_NUM2: return keyMap[2];
		case KEY_NUM8: return keyMap[3];
		case KEY_NUM4: return keyMap[4];
		case KEY_NUM6: return keyMap[5];
		case KEY_NUM5: return keyMap[6];
		case KEY_STAR: return keyMap[7];
		case KEY_POUND: return keyMap[8];
		case KEY_NUM0: return keyMap[9];
		}
		int action = 0;
		// getGameAction throws on a code that is not valid. Such a key gives no flag.
		try {
			action = getGameAction(keyCode);
		} catch (Exception e) {
			return 0;
		}
		switch (action) {
		case UP: return keyMap[2];
		case DOWN: return keyMap[3];
		case LEFT: return keyMap[4];
		case RIGHT: return keyMap[5];
		case FIRE: return keyMap[6];
		}
		return 0;
	}

	protected void keyPressed(int keyCode) {
		// This runs on the event thread. The lock on keyQueue keeps the flags and the queue
		// consistent with what tick reads.
		int f = flagFor(keyCode);
		synchronized (keyQueue) {
			keysHeld |= f;
			keysLatched |= f;
			keyQueue[bufferEnd & 15] = keyCode;
			bufferEnd++;
		}
	}

	protected void keyReleased(int keyCode) {
		synchronized (keyQueue) {
			// Only the held bit is cleared. A latched press is still seen on the next tick.
			keysHeld &= ~flagFor(keyCode);
		}
	}

	private static boolean pressed(int flag) {
		return GameMenu.isFlagSet(flag);
	}

	private static boolean held(int flag) {
		return (curKeys & flag) != 0;
	}

	// ---- The loop ----

	private void tick() {
		frameCount++;
		synchronized (keyQueue) {
			// Snapshot of the keys for this tick. Clearing the latch here means each press counts
			// for exactly one tick after it happened.
			curKeys = keysHeld | keysLatched;
			keysLatched = 0;
			while (bufferStart != bufferEnd) {
				GameMenu.handleNumberInput(keyQueue[bufferStart & 15]);
				bufferStart++;
			}
		}
		// Counts up while any key is down on this tick and on the last one. Holding left for ten
		// ticks gives 0 on the first tick and 9 on the tenth.
		heldFrames = (curKeys & prevKeys) != 0 ? heldFrames + 1 : 0;
		int top = stateStack[stackTop];
		// The right soft key selects wherever its hint is shown; in the round it pauses.
		if (hintRight != -1 && pressed(keyMap[1]) && (top != playScreen || GameMenu.messageState == 1)) {
			curKeys |= keyMap[6];
		}
		if (top != shownScreen) {
			// The dialog 28 is drawn over the menu, so going to it does not stop the menu. Going
			// to any other screen does.
			if (shownScreen == 89 && top != 28) {
				GameMenu.stopMenu();
			}
			// The loading screen clears the whole buffer to black once. After that paintState only
			// repaints the bottom 22-pixel strip.
			if (top == 84) {
				screenGraphics.setClip(0, 0, 128, 160);
				screenGraphics.setColor(0);
				screenGraphics.fillRect(0, 0, 128, 160);
			}
			shownScreen = top;
			// A round is racked only when the round screen is entered while GameMenu.screenState
			// is 8.
			if (top == playScreen && GameMenu.screenState == 8) {
				startRound();
			}
		}
		switch (top) {
		case 84:
			GameMenu.advanceLoad();
			break;
		case 89:
			GameMenu.updateMenu(true);
			break;
		case 28:
			tickDialog();
			break;
		case 83:
			tickReveal();
			break;
		default:
			if (top == playScreen) {
				tickRound();
			}
		}
		Sprite.drawAll(null, false);
		prevKeys = curKeys;
	}

	/** Paints the screen on top of the stack into the back buffer at once. */
	void paintState() {
		// The loading screen returns early, so it draws no hints and dirty stays set.
		Graphics g = screenGraphics;
		int top = stateStack[stackTop];
		g.setClip(0, 0, 128, 160);
		drawing = true;
		switch (top) {
		case 84:
			g.setColor(0);
			g.fillRect(0, 138, 128, 22);
			GameMenu.drawLoadingBar(g);
			return;
		case 89:
			GameMenu.drawBackground(g, 0x50000000);
			drawSprites(g);
			break;
		case 28:
			GameMenu.drawBackground(g, 0x90000000);
			g.setClip(0, 0, 128, 160);
			drawPanel(g, 8, 56, 112, 40, 0x9999CC, 0xAF000000);
			String q = GameMenu.getText(dialogCode);
			drawTextLines(g, q, 64, 64, 0);
			// Dialog 8 also shows title, cut to its first 20 characters.
			if (dialogCode == 8 && title != null) {
				drawTextLines(g, title.length() > 20 ? title.substring(0, 20) : title, 64, 78, 1);
			}
			break;
		default:
			if (GameMenu.messageState == 1) {
				GameMenu.drawPanels(g);
				drawSprites(g);
			} else if (phase == VERSUS) {
				g.setColor(0);
				g.fillRect(0, 0, 128, 160);
				drawSprites(g);
			} else {
				if (GameMenu.bgImage != null) {
					g.drawImage(GameMenu.bgImage, 0, 0, 20);
				}
				if (GameMenu.iconImage1 != null) {
					Sprite.drawBackground();
				}
				drawSprites(g);
				if (phase != OVER && timeLeftMs > 0) {
					g.setClip(0, 0, 128, 160);
					drawCentered(g, Integer.toString(timeLeftMs / 1000), 112, 2, 0);
				}
			}
		}
		// Drawing helpers may change the clip, so it is reset before the hints are drawn.
		g.setClip(0, 0, 128, 160);
		if (hintLeft >= 0) {
			g.setColor(0xFFFFFF);
			g.setFont(font);
			g.drawString(GameMenu.getText(hintLeft), 1, 159, Graphics.BOTTOM | Graphics.LEFT);
		}
		if (hintRight >= 0) {
			g.setColor(0xFFFFFF);
			g.setFont(font);
			g.drawString(GameMenu.getText(hintRight), 127, 159, Graphics.BOTTOM | Graphics.RIGHT);
		}
		dirty = false;
	}

	private static void drawSprites(Graphics g) {
		Sprite.drawAll(g, true);
		Sprite.drawAll(g, false);
	}

	// ---- Dialog 28: the link and quit confirmations ----

	private void tickDialog() {
		// The right soft key answers no. Select or the left soft key answers yes. If both are
		// pressed, no wins.
		showHints(121, 122);
		boolean no = pressed(keyMap[1]);
		boolean yes = !no && (pressed(keyMap[6]) || pressed(keyMap[0]));
		if (yes) {
			showHints(-1, -1);
			// Dialog 70 quits at once. Any other code pops the dialog and opens title as an
			// address, quitting only when the phone says the program must end.
			if (dialogCode == 70) {
				quit();
				return;
			}
			popScreen();
			if (open(title)) {
				quit();
			}
		} else if (no) {
			showHints(-1, -1);
			popScreen();
		}
	}

	/** Hands the address to the phone; true when the program must end for it to open. */
	private static boolean open(String url) {
		if (url == null) {
			return false;
		}
		try {
			// platformRequest returns true when the MIDlet has to exit before the request can be
			// served. A thrown exception counts as false.
			return GloftMDPLd.instance.platformRequest(url);
		} catch (Exception e) {
			return false;
		}
	}

	private void quit() {
		// quitting is set first so the run loop stops and skips the paint of this tick.
		GloftMDPLd.quitting = true;
		stopPlayer();
		GloftMDPLd.instance.destroyApp(true);
	}

	/** Opens the suite's information address (menu item 0). */
	void openAppUrl() {
		// Reads the MIDlet-Info-URL attribute. When there is none, open gets null, nothing opens,
		// and the menu is stopped instead.
		if (open(GloftMDPLd.instance.getAppProperty("MIDlet-Info-URL"))) {
			quit();
			return;
		}
		GameMenu.stopMenu();
	}

	// ---- Sound ----

	void playTrack(int id, boolean restart, int loops) {
		// Asking for the track already playing does nothing unless restart is set. currentTrack is
		// set even when the file is missing or fails to start, so such a track is not retried
		// until restart is true or the id is released.
		if (!restart && currentTrack == id) {
			return;
		}
		stopPlayer();
		try {
			InputStream in = getClass().getResourceAsStream("/" + id + ".mid");
			if (in != null) {
				player = Manager.createPlayer(in, "audio/midi");
				player.realize();
				player.setLoopCount(loops);
				player.start();
			}
		} catch (Throwable e) {
			player = null;
		}
		currentTrack = id;
	}

	void stopPlayer() {
		if (player != null) {
			try {
				player.close();
			} catch (Throwable e) {
				// already gone
			}
			player = null;
		}
		currentTrack = -1;
	}

	static void releaseTrack(int track) {
		// Forgets the id without stopping the player, so the next playTrack of that id starts it
		// again.
		if (currentTrack == track) {
			currentTrack = -1;
		}
	}

	// ---- Resources by id ----

	private static byte[] readFile(String name) {
		try {
			InputStream in = GloftMDPLd.instance.getClass().getResourceAsStream(name);
			if (in == null) {
				return null;
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int n;
			// Reads until read returns 0 or -1. A missing file or any exception gives null.
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			in.close();
			return out.toByteArray();
		} catch (Exception e) {
			return null;
		}
	}

	static void retainResource(int id) {
		retained[id]++;
	}

	static void releaseResource(int id) {
		// The count never goes below zero, so extra releases do nothing.
		if (retained[id] > 0) {
			retained[id]--;
		}
	}

	/** Loads what is retained and not yet loaded, and drops what nothing retains. */
	static void loadPendingResources(int unused) {
		// For each retained id not yet loaded, it tries /id.bin first and falls back to /id.png.
		// If both fail the entry stays null and is tried again on the next call.
		for (int id = 0; id < retained.length; id++) {
			if (retained[id] > 0 && cache[id] == null) {
				byte[] data = readFile("/" + id + ".bin");
				if (data != null) {
					cache[id] = data;
				} else {
					try {
						cache[id] = Image.createImage("/" + id + ".png");
					} catch (Exception e) {
						cache[id] = null;
					}
				}
			} else if (retained[id] <= 0) {
				cache[id] = null;
			}
		}
	}

	static byte[] loadBytes(int id) {
		// An entry that is missing, null, or an Image is read again from /id.bin. A missing file
		// stores null, so every call tries to read it again.
		if (!(cache[id] instanceof byte[])) {
			cache[id] = readFile("/" + id + ".bin");
		}
		return (byte[]) cache[id];
	}

	static Image loadImage(int id) {
		if (!(cache[id] instanceof Image)) {
			try {
				cache[id] = Image.createImage("/" + id + ".png");
			} catch (Exception e) {
				return null;
			}
		}
		return (Image) cache[id];
	}

	static void initDataCache() {
		for (int id = 0; id < cache.length; id++) {
			if (retained[id] <= 0) {
				cache[id] = null;
			}
		}
	}

	/**
	 * Big-endian. For example, bytes 0x01 0x2C give 300.
	 */
	static int readUnsignedShort(byte[] data, int off) {
		return (data[off] & 0xFF) << 8 | data[off + 1] & 0xFF;
	}

	static int readInt32(byte[] data, int off) {
		return (data[off] & 0xFF) << 24 | (data[off + 1] & 0xFF) << 16 | (data[off + 2] & 0xFF) << 8 | data[off + 3] & 0xFF;
	}

	static int readUnsignedByte(int id) {
		return loadBytes(id)[0] & 0xFF;
	}

	/** Group k of the node data id: kind 0 gives the pockets, kind 1 the cushion corners. */
	static void parseNodes(int id, int k) {
		byte[] data = loadBytes(id);
		int off = 1;
		for (int i = 0; i < k; i++) {
			off += 2 + 4 * (data[off + 1] & 0xFF);
		}
		int kind = data[off], n = data[off + 1] & 0xFF;
		off += 2;
		for (int i = 0; i < n; i++) {
			// The short cast sign-extends before the shift, so negative pixel values stay
			// negative.
			int x = (short) readUnsignedShort(data, off + 4 * i) << 14;
			int y = -((short) readUnsignedShort(data, off + 4 * i + 2) << 14);
			if (kind == 0) {
				pockets[i] = new Actor();
				pockets[i].px = x;
				pockets[i].py = y;
			} else if (i == 0) {
				Actor.left = x;
				Actor.top = y;
			} else {
				Actor.right = x;
				Actor.bottom = y;
				arenaWidth = (Actor.right - Actor.left) >> 14;
				arenaHeight = (Actor.top - Actor.bottom) >> 14;
			}
		}
	}

	/** Builds the object of that id: a ball (1-15), a character (98, 99), the menu marks (16), the font (35) or a drawn part whose type is the id. */
	void loadResource(int id) {
		// Object records lie every 9 bytes in objectData, and the first two 32-bit ints of a
		// record build the sprite. Balls 1 to 15 go to actorPool, where startRound expects them.
		if (id >= 1 && id <= 15) {
			actorPool[id] = makeBall(id);
		} else if (id == 98 || id == 99) {
			int rec = 9 * id;
			characterSprites[id - 98] = new Sprite(readInt32(objectData, rec), readInt32(objectData, rec + 4), -1, 0, false, 0);
			characterSprites[id - 98].slot = 1;
		} else if (id == 16) {
			if (boxSheet == null) {
				boxSheet = new Sprite(36, 16, -1, 0, false, 0);
				boxSheet.setAnimation(18);
				boxSheet.slot = 2;
				bannerSheet = new Sprite(36, 16, -1, 0, false, 0);
				bannerSheet.setAnimation(19);
				bannerSheet.slot = 2;
			}
		} else if (id == 35) {
			// The font is retained and loaded right away, because loadBytes on its own would not
			// register it.
			retainResource(35);
			loadPendingResources(-1);
			GlyphFont.loadGlyph(loadBytes(35));
		} else if (objects[id] == null) {
			objects[id] = new Sprite();
			objects[id].configure(id, 0, 0, 0, 0, -1, 4, 2, false);
		}
	}

	void unloadResource(int id) {
		// Ids 16 and 35 are never unloaded here. The characters are handed to
		// GameMenu.releaseLevel.
		if (id == 98 || id == 99) {
			if (characterSprites[id - 98] != null) {
				GameMenu.releaseLevel(id - 98);
			}
		} else if (id != 16 && id != 35 && objects[id] != null) {
			objects[id].removeFromList();
			objects[id] = null;
		}
	}

	private static Actor makeBall(int n) {
		Actor a = new Actor(n);
		int rec = 9 * n;
		// Same 9-byte record layout as loadResource. The cue ball, number 0, is built from record
		// 0.
		a.sprite = new Sprite(readInt32(objectData, rec), readInt32(objectData, rec + 4), -1, 0, false, 0);
		a.sprite.priority = 1;
		return a;
	}

	// ---- Text ----

	static int measureText(String s) {
		return s == null ? 0 : font.stringWidth(s);
	}

	private static void text(Graphics g, String s, int x, int y, int anchor, int style) {
		if (s == null) {
			return;
		}
		g.setClip(0, 0, 128, 160);
		g.setFont(font);
		// The colour index is (style + bankIndex) mod 3. For example, style 1 in bank 2 gives
		// index 0, which is white.
		g.setColor(BANK_COLOURS[(style + bankIndex) % BANK_COLOURS.length]);
		g.drawString(s, x, y, anchor);
	}

	/** Draws text from its left edge x (the callers work out the centring). */
	static void drawCentered(Graphics g, String s, int x, int y, int style) {
		text(g, s, x, y, Graphics.TOP | Graphics.LEFT, style);
	}

	static void drawTextLines(Graphics g, String s, int x, int y, int style) {
		text(g, s, x, y, Graphics.TOP | Graphics.HCENTER, style);
	}

	static void drawRightAligned(Graphics g, String s, int x, int y, int style) {
		// Draws from the left edge x, with the text centred vertically on y by moving it up half
		// the font height.
		text(g, s, x, y - (font.getHeight() >> 1), Graphics.TOP | Graphics.LEFT, style);
	}

	/** Text broken into lines of at most width pixels (0: to the screen edge). */
	static void drawLines(Graphics g, String s, int x, int y, int width, int style, int spacing) {
		// s must not be null. Each line starts from the whole rest of the text and backs its end
		// up to the previous space until it fits. If no space is left after the line start, it
		// drops one character at a time. A line keeps at least one character, so the loop always
		// moves on. For example, "AB CD" with room for "AB" gives "AB" and then "CD", since the
		// leading space is trimmed.
		if (width <= 0) {
			width = 128 - x;
		}
		int start = 0;
		while (start < s.length()) {
			int end = s.length();
			while (end > start + 1 && font.substringWidth(s, start, end - start) > width) {
				int sp = s.lastIndexOf(' ', end - 1);
				end = sp > start ? sp : end - 1;
			}
			text(g, s.substring(start, end).trim(), x, y, Graphics.TOP | Graphics.LEFT, style);
			y += font.getHeight() + spacing;
			start = end;
		}
	}

	static void setBankIndex(int bank) {
		bankIndex = bank;
	}

	static void resetTextMetrics() {
		bankIndex = 0;
	}

	static void setMaxWidth(int w) {
		maxWidth = w;
	}

	static Sprite allocSlot(String name) {
		// Takes the first free of the 24 slots and returns null when all are in use. The slot
		// number goes in as the sprite's animIndex, which freeSlot and getSlotName use to find the
		// slot again.
		for (int i = 0; i < slotUsed.length; i++) {
			if (!slotUsed[i]) {
				slotUsed[i] = true;
				labels[i] = name;
				Sprite s = new Sprite();
				s.configure(39, 0, 0, 0, i, 0, 6, 2, false);
				return s;
			}
		}
		return null;
	}

	static void freeSlot(Sprite s) {
		if (s != null) {
			slotUsed[s.animIndex] = false;
			labels[s.animIndex] = null;
		}
	}

	static String getSlotName(Sprite s) {
		return labels[s.animIndex];
	}

	static void setSlotName(Sprite s, String name) {
		labels[s.animIndex] = name;
	}

	// ---- Drawing helpers and fixed point ----

	/** A line coloured by (run length, colour) pairs from its start; a null pattern draws nothing. */
	static void drawStripedLine(Graphics g, int x1, int y1, int x2, int y2, int[] pattern, boolean repeat) {
		// Steps along the line pixel by pixel, Bresenham style. The pattern holds (length, colour)
		// pairs: {3, red, 2, white} draws 3 red pixels and then 2 white ones. When the pairs run
		// out, repeat false starts over at the first pair and repeat true ends the line.
		if (pattern == null) {
			return;
		}
		int dx = Math.abs(x2 - x1), dy = Math.abs(y2 - y1);
		int sx = x1 < x2 ? 1 : -1, sy = y1 < y2 ? 1 : -1;
		int err = dx - dy;
		int part = 0, left = pattern[0];
		g.setColor(pattern[1]);
		while (true) {
			while (left <= 0) {
				part += 2;
				if (part >= pattern.length) {
					if (!repeat) {
						part = 0;
					} else {
						return;
					}
				}
				left = pattern[part];
				g.setColor(pattern[part + 1]);
			}
			g.fillRect(x1, y1, 1, 1);
			left--;
			if (x1 == x2 && y1 == y2) {
				return;
			}
			// Doubled error: it decides whether this step moves in x, in y, or in both.
			int e2 = err << 1;
			if (e2 > -dy) {
				err -= dy;
				x1 += sx;
			}
			if (e2 < dx) {
				err += dx;
				y1 += sy;
			}
		}
	}

	static void drawPanel(Graphics g, int x, int y, int w, int h, int border, int argb) {
		// The band is capped at 128 pixels wide, but the border uses the full w.
		GameMenu.drawColorBand(g, x, y, Math.min(w, 128), h, argb);
		g.setColor(border);
		g.drawRect(x, y, w - 1, h - 1);
	}

	static void drawFramedPanel(Graphics g, int x, int y, int w, int h, int argb, int border) {
		GameMenu.drawColorBand(g, x, y, Math.min(w, 128), h, argb);
		g.setColor(border);
		g.drawRect(x, y, w - 1, h - 1);
		g.drawRect(x + 1, y + 1, w - 3, h - 3);
	}

	static void drawSpriteHalo(Graphics g, int size) {
		g.setClip(0, 0, 128, 160);
		g.setColor(0xFFFFFF);
		// A circle of radius size around the screen centre (64, 80).
		g.drawArc(64 - size, 80 - size, size << 1, size << 1, 0, 360);
	}

	/** The table: its image, then the pockets from the node data. */
	static void drawAimScreen(Graphics g, int x, int y) {
		Image table = GameMenu.worldSprite != null ? GameMenu.worldSprite.image : null;
		if (table != null) {
			g.drawImage(table, xOffset + x, y, 20);
		}
		g.setColor(0);
		for (int i = 0; i < pockets.length; i++) {
			if (pockets[i] != null) {
				// Each pocket is a 9-pixel black disc centred on its node.
				g.fillArc(xOffset + (pockets[i].px >> 14) - 4, (-pockets[i].py >> 14) - 4, 9, 9, 0, 360);
			}
		}
	}

	static int scaleColor(int rgb, int alpha) {
		// Scales each channel by alpha/255. For example, 0xFF8000 with alpha 128 gives 0x804000.
		return ((rgb >> 16 & 0xFF) * alpha / 255) << 16 | ((rgb >> 8 & 0xFF) * alpha / 255) << 8 | (rgb & 0xFF) * alpha / 255;
	}

	/** Sine times 16384 of an angle in 256 units per turn. */
	static int sinFixed(int a) {
		// Folds the angle into the first quarter. For example, 100 reads entry 28, and 192 gives
		// -16384.
		a &= 255;
		if (a <= 64) {
			return sinTable[a];
		}
		if (a <= 128) {
			return sinTable[128 - a];
		}
		if (a <= 192) {
			return -sinTable[a - 128];
		}
		return -sinTable[256 - a];
	}

	static int cosFixed(int a) {
		// A cosine is the sine a quarter turn, 64 units, further on.
		return sinFixed(a + 64);
	}

	static int atan2Fixed(int y, int x) {
		// Tries all 256 directions and keeps the one whose dot product with (x, y) is largest,
		// which is the nearest angle. (0, 5) gives 64. (0, 0) gives 0, because only a strictly
		// larger dot replaces the first one.
		int best = 0;
		long bestDot = Long.MIN_VALUE;
		for (int a = 0; a < 256; a++) {
			long dot = (long) cosFixed(a) * x + (long) sinFixed(a) * y;
			if (dot > bestDot) {
				bestDot = dot;
				best = a;
			}
		}
		return best;
	}

	static void setVectorXY(int[] v, int x, int y) {
		v[0] = x;
		v[1] = y;
	}

	/** The menu's selection cursor, which releaseMenu drops. */
	static void createPopup() {
		if (menuCursor == null) {
			menuCursor = new Sprite(36, 16, -1, 0, false, 0);
			menuCursor.setAnimation(20);
			menuCursor.slot = 2;
			menuCursor.priority = 7;
			menuCursor.y = 110;
		}
	}

	// ---- Profiles ----

	static boolean isRecordEmpty(int row) {
		return layoutTable[row][9] == 0;
	}

	/** Reads profile row from the record store; true when the row was never saved. The first saved row becomes the current one. */
	boolean isLocked(int row) {
		// Record ids start at 1, so row r is record r + 1. Any error leaves the row as it was in
		// memory.
		try {
			RecordStore rs = RecordStore.openRecordStore(STORE, false);
			try {
				if (rs.getNumRecords() > row) {
					DataInputStream in = new DataInputStream(new java.io.ByteArrayInputStream(rs.getRecord(row + 1)));
					for (int i = 0; i < 11; i++) {
						layoutTable[row][i] = in.readInt();
					}
				}
			} finally {
				rs.closeRecordStore();
			}
		} catch (Exception e) {
			// no store yet
		}
		if (!isRecordEmpty(row) && GameMenu.currentLevel == 0) {
			GameMenu.currentLevel = row + 1;
		}
		return isRecordEmpty(row);
	}

	static void saveSettings() {
		try {
			// Each row is saved as 11 ints (44 bytes). Rows already stored are overwritten, and
			// the others are appended. Row r matches record r + 1 only while the store's records
			// were added in row order.
			RecordStore rs = RecordStore.openRecordStore(STORE, true);
			try {
				for (int row = 0; row < 3; row++) {
					ByteArrayOutputStream bytes = new ByteArrayOutputStream();
					java.io.DataOutputStream out = new java.io.DataOutputStream(bytes);
					for (int i = 0; i < 11; i++) {
						out.writeInt(layoutTable[row][i]);
					}
					byte[] b = bytes.toByteArray();
					if (rs.getNumRecords() > row) {
						rs.setRecord(row + 1, b, 0, b.length);
					} else {
						rs.addRecord(b, 0, b.length);
					}
				}
			} finally {
				rs.closeRecordStore();
			}
		} catch (Exception e) {
			// the rows stay in memory
		}
	}

	// ---- Leaving the round ----

	void updateWidgets() {
		GameMenu.hideSprites();
		GameMenu.clearSlots();
		canInput = false;
	}

	static void refreshScene() {
		// Empties all three sprite lists and frees every label slot at once.
		Sprite.listHeads[0] = Sprite.listHeads[1] = Sprite.listHeads[2] = null;
		for (int i = 0; i < slotUsed.length; i++) {
			slotUsed[i] = false;
			labels[i] = null;
		}
	}

	static void restoreTable() {
		canInput = false;
		chargeLevel = 0;
		GameMenu.messageState = 0;
		savedHeads = null;
	}

	// ---- The round ----

	/** A new match: the player breaks, groups open, the profile row is made if there is none. */
	static void initLevel(boolean newMatch, boolean resetScores) {
		activeIndices[0] = 0;
		activeIndices[1] = 1;
		activeIndex = 0;
		groups[0] = groups[1] = 0;
		shots = 0;
		turnCount = 0;
		winner = -1;
		gameOver = false;
		ballInHand = false;
		aimAngle = 1024;
		// A fresh array, so startRound fetches both side names again.
		hintText = new String[2];
		if (GameMenu.currentLevel == 0) {
			GameMenu.resetLevel(0);
		}
	}

	private static Sprite object(int id) {
		return objects[id];
	}

	/** Racks the balls and starts with the versus screen. */
	private void startRound() {
		// The chain runs from the cue ball through the 15 balls in rack order, and Actor.step
		// moves every ball on it. Balls 1 to 15 must already be in actorPool. Their hold and speed
		// are cleared so a restart can use them again.
		Sprite.listHeads[0] = Sprite.listHeads[1] = Sprite.listHeads[2] = null;
		Actor cue = makeBall(0);
		actorPool[0] = cue;
		activePiece = cue;
		Actor.list = cue;
		// The copy of the cue ball that Actor.findNext moves along the aim guide.
		cue.partner = new Actor();
		int[] order = {1, 9, 2, 10, 8, 3, 11, 7, 14, 4, 5, 13, 15, 6, 12};
		Actor prev = cue;
		int k = 0;
		for (int row = 0; row < 5; row++) {
			for (int i = 0; i <= row; i++) {
				Actor a = actorPool[order[k++]];
				a.hold = 0;
				a.speed = 0;
				// Balls in a row are 2 * (RADIUS + 400) = 82720 apart, and rows are 72000 apart,
				// which puts diagonal neighbours about 83034 apart. Both are more than CONTACT
				// (81920), so no racked balls start touching. Row 0, the apex, is 45 pixels down
				// the screen and 45 pixels across. Each later row lies about 4.4 pixels higher,
				// and ball 8 sits in the middle of row 2.
				a.px = (45 << 14) + (2 * i - row) * ((5 << 13) + 400);
				a.py = -((45 << 14) - row * 72000);
				prev.nextActor = a;
				prev = a;
			}
		}
		prev.nextActor = null;
		cue.px = 45 << 14;
		cue.py = -(120 << 14);
		for (Actor a = cue; a != null; a = a.nextActor) {
			a.place();
		}
		GameMenu.buildSlots();
		GameMenu.setupSprites(0, 0);
		hintText[0] = GameMenu.getText(150);
		hintText[1] = GameMenu.getText(151);
		// versus: both characters slide in over the gradients, with the two ball grids
		slide = new Sprite();
		slide.configure(1027, 0, 0, 0, 0, -1, 0, 0, false);
		slide.addToList();
		grids = new Sprite();
		grids.configure(1024, 0, 0, 0, 0, -1, 1, 2, false);
		grids.addToList();
		for (int i = 0; i < 2; i++) {
			characterSprites[activeIndices[i]].addToList();
			nameLabels[i] = allocSlot(hintText[i]);
			nameLabels[i].addToList();
		}
		bubble = object(77);
		// 90999 ms so the clock reads 90 for the whole first second.
		timeLeftMs = 90999;
		phase = VERSUS;
		phaseTicks = 0;
		showHints(-1, -1);
	}

	private void endVersus() {
		// Swaps the versus sprites for the table and the ball sprites, and frees the two name
		// slots.
		slide.removeFromList();
		grids.removeFromList();
		for (int i = 0; i < 2; i++) {
			characterSprites[activeIndices[i]].removeFromList();
			nameLabels[i].removeFromList();
			freeSlot(nameLabels[i]);
		}
		GameMenu.worldSprite.addToList();
		for (Actor a = activePiece; a != null; a = a.nextActor) {
			a.sprite.addToList();
		}
		startTurn();
	}

	private void tickRound() {
		// While the pause panel is up, nothing else in the round runs and the clock stops.
		if (GameMenu.messageState == 1) {
			tickPause();
			return;
		}
		phaseTicks++;
		if (phase != VERSUS) {
			GameMenu.stepIntro();
			// The right soft key can pause in any phase except ROLL and OVER. The clock only runs
			// after the versus screen. It loses 40 ms per tick, one frame, and at zero the round
			// ends with no winner.
			if (phase != OVER && phase != ROLL && pressed(keyMap[1])) {
				pause();
				return;
			}
			if (phase != OVER && (timeLeftMs -= 40) <= 0) {
				timeLeftMs = 0;
				endGame(-1);
				return;
			}
		}
		switch (phase) {
		case VERSUS:
			// The versus screen lasts 31 ticks, about 1.2 s, unless select is pressed.
			if (phaseTicks > 30 || pressed(keyMap[6])) {
				endVersus();
			}
			break;
		case TURN:
			if (GameMenu.isIntroDone()) {
				beginShot();
			}
			break;
		case PLACE:
			movePlaced();
			break;
		case AIM:
			aim();
			if (pressed(keyMap[6])) {
				phase = CHARGE;
				chargeLevel = 0;
				chargeUp = true;
				object(27).setPosition(116, 30);
				object(27).addToList();
			}
			break;
		case CHARGE:
			aim();
			// Power swings between 0 and 16384 at 900 per tick. It reaches full on the 19th tick
			// (18 * 900 = 16200) and then falls again.
			chargeLevel += chargeUp ? 900 : -900;
			if (chargeLevel >= 16384) {
				chargeLevel = 16384;
				chargeUp = false;
			} else if (chargeLevel <= 0) {
				chargeLevel = 0;
				chargeUp = true;
			}
			if (pressed(keyMap[6])) {
				strike();
			}
			break;
		case THINK:
			// The aim and power were already set by chooseShot. The bubble changes frame after 5
			// ticks and the shot goes after 25.
			if (phaseTicks == 5) {
				bubble.animIndex = 1;
			}
			if (phaseTicks > 25) {
				bubble.removeFromList();
				strike();
			}
			break;
		case ROLL:
			// Balls roll one step per tick. When all are still, the shot is scored.
			if (!Actor.step(activePiece)) {
				resolve();
			}
			break;
		case OVER:
			if (phaseTicks > 10) {
				showResults();
			}
			break;
		}
	}

	/** Starts the turn of activeIndex: the side animation first. */
	private void startTurn() {
		// After a foul that potted the cue ball, it goes back to (45, 120) before the turn starts.
		if (ballInHand && activePiece.hold != 0) {
			activePiece.hold = 0;
			spot(activePiece, 45, 120);
			activePiece.sprite.addToList();
		}
		// Taken before the shot for the rules in resolve. The value stays the same while the turn
		// lasts.
		clearedBefore = groups[activeIndex] != 0 && remaining(groups[activeIndex]) == 0;
		GameMenu.onKey(65);
		phase = TURN;
		phaseTicks = 0;
	}

	private void beginShot() {
		phaseTicks = 0;
		if (activeIndex == 1) {
			// The computer does not place the cue ball with ball in hand. The flag is only
			// cleared, and it shoots from where the ball lies.
			if (ballInHand) {
				ballInHand = false;
			}
			chooseShot();
			bubbleFrame = 0;
			bubble.configure(-99, 118, 150, -99, 0, -99, 8, 2, false);
			bubble.addToList();
			phase = THINK;
			showHints(-1, -1);
			return;
		}
		showHints(-1, 123);
		if (ballInHand) {
			ballInHand = false;
			phase = PLACE;
			return;
		}
		startAim();
	}

	private void startAim() {
		phase = AIM;
		canInput = true;
		guideDirty = true;
		setAim(aimAngle);
		Sprite cue = object(24);
		cue.setPosition(activePiece.sprite.x, activePiece.sprite.y);
		cue.addToList();
		object(83).slot = 1;
		object(83).looping = true;
		object(83).addToList();
	}

	private static void setAim(int fine) {
		// The angle wraps into 0 to 4095, and the vector is cos and sin times 16384. For example,
		// 1024 is a quarter turn and gives (0, 16384).
		aimAngle = fine & 4095;
		double a = aimAngle * Math.PI / 2048;
		aimDirection[0] = (int) (Math.cos(a) * 16384);
		aimDirection[1] = (int) (Math.sin(a) * 16384);
		guideDirty = true;
	}

	private void aim() {
		// The turn speed grows with hold time: 2 units per tick, 8 after 3 held ticks, and 24
		// after 9.
		int step = heldFrames > 8 ? 24 : heldFrames > 2 ? 8 : 2;
		// Y grows up the table, so left and up raise the angle, turning counterclockwise, and
		// right and down lower it.
		if (held(keyMap[4]) || held(keyMap[2])) {
			setAim(aimAngle + step);
		}
		if (held(keyMap[5]) || held(keyMap[3])) {
			setAim(aimAngle - step);
		}
		Sprite ring = object(61);
		// The ring marks the ball the guide meets, when guideHit says there is one.
		if (focusSprite != null && guideHit) {
			ring.configure(-99, focusSprite.sprite.x - 4, focusSprite.sprite.y - 4, focusSprite.faction, -99, -99, 3, 2, false);
			ring.looping = true;
			ring.addToList();
		} else {
			ring.removeFromList();
		}
	}

	/** Ball in hand: the arrows move the cue ball, select puts it down where it touches nothing. */
	private void movePlaced() {
		// Moves 1 pixel per tick on each axis, kept inside the cushion lines. If the new spot
		// touches a ball on the table, the whole move is undone.
		int dx = (held(keyMap[4]) ? -1 : 0) + (held(keyMap[5]) ? 1 : 0);
		int dy = (held(keyMap[2]) ? 1 : 0) + (held(keyMap[3]) ? -1 : 0);
		Actor c = activePiece;
		int ox = c.px, oy = c.py;
		c.px = Math.max(Actor.left + Actor.RADIUS, Math.min(Actor.right - Actor.RADIUS, c.px + (dx << 14)));
		c.py = Math.min(Actor.top - Actor.RADIUS, Math.max(Actor.bottom + Actor.RADIUS, c.py + (dy << 14)));
		if (!free(c)) {
			c.px = ox;
			c.py = oy;
		}
		c.place();
		if (pressed(keyMap[6])) {
			startAim();
		}
	}

	private static boolean free(Actor c) {
		// Checks every ball after the cue ball that is still on the table. Centres closer than
		// CONTACT (10 pixels) count as touching.
		for (Actor a = activePiece.nextActor; a != null; a = a.nextActor) {
			long dx = a.px - c.px, dy = a.py - c.py;
			if (a.hold == 0 && dx * dx + dy * dy < (long) Actor.CONTACT * Actor.CONTACT) {
				return false;
			}
		}
		return true;
	}

	private static void spot(Actor c, int x, int y) {
		c.px = x << 14;
		c.py = -(y << 14);
		while (!free(c)) {
			// Moves the ball 2 pixels up the table at a time until it touches nothing.
			c.py += 2 << 14;
		}
		c.speed = 0;
		c.place();
	}

	static void positionSprite(Actor copy, boolean aim) {
		// Puts the guide copy back on the cue ball. With aim set, it takes the aim direction and a
		// speed of 1.
		copy.px = activePiece.px;
		copy.py = activePiece.py;
		copy.bounce = 0;
		if (aim) {
			copy.vel[0] = aimDirection[0];
			copy.vel[1] = aimDirection[1];
			copy.speed = 1;
		}
	}

	private void strike() {
		canInput = false;
		object(24).removeFromList();
		object(83).removeFromList();
		object(27).removeFromList();
		object(61).removeFromList();
		// Actor fills these while the balls roll, and resolve reads them afterwards.
		Actor.firstHit = -1;
		Actor.potted = 0;
		activePiece.vel[0] = aimDirection[0];
		activePiece.vel[1] = aimDirection[1];
		// Speed is 12288 (0.75 pixel per tick) plus up to 10 pixels per tick for power. Full power
		// gives 12288 + 163840 = 176128.
		activePiece.speed = (3 << 12) + (int) ((long) chargeLevel * (10 << 14) >> 14);
		chargeLevel = 0;
		shots++;
		phase = ROLL;
		phaseTicks = 0;
	}

	private static int groupOf(int ball) {
		// 1 for balls 1 to 7, 2 for 9 to 15, and 3 for the eight.
		return ball == 8 ? 3 : ball < 8 ? 1 : 2;
	}

	private static int remaining(int group) {
		int n = 0;
		for (Actor a = activePiece.nextActor; a != null; a = a.nextActor) {
			if (a.hold == 0 && groupOf(a.typeId) == group) {
				n++;
			}
		}
		return n;
	}

	/** The rules of eight-ball after every shot. */
	void resolve() {
		// A shot is a foul when the cue ball drops or touches nothing. After the break, it is also
		// a foul to hit the eight first on an open table, to hit anything but the eight once the
		// group was cleared, or to first hit a ball outside your group.
		int side = activeIndex, other = 1 - side;
		int pot = Actor.potted, first = Actor.firstHit;
		boolean breakShot = shots == 1;
		int own = groups[side];
		boolean foul = (pot & 1) != 0 || first < 0;
		if (!foul && !breakShot) {
			if (own == 0) {
				foul = first == 8;
			} else if (clearedBefore) {
				foul = first != 8;
			} else {
				foul = groupOf(first) != own;
			}
		}
		for (int b = 1; b < 16; b++) {
			if ((pot & 1 << b) != 0) {
				GameMenu.removeSlotId(b);
			}
		}
		if ((pot & 1 << 8) != 0) {
			// Potting the eight wins only with no foul and a group cleared before the shot. Any
			// other eight loses the game for the shooter.
			endGame(!foul && clearedBefore ? side : other);
			return;
		}
		// On an open table, the lowest-numbered ball potted without a foul, after the break, sets
		// the shooter's group. Potting 3 and 11 gives solids, and the other side gets stripes.
		// Both sides' lists are then filled from the balls still on the table.
		if (!foul && own == 0 && !breakShot) {
			for (int b = 1; b < 16; b++) {
				if ((pot & 1 << b) != 0) {
					groups[side] = groupOf(b);
					groups[other] = 3 - groups[side];
					for (int s = 0; s < 2; s++) {
						for (Actor a = activePiece.nextActor; a != null; a = a.nextActor) {
							if (a.hold == 0 && groupOf(a.typeId) == groups[s]) {
								GameMenu.addSlotId(s, a.typeId);
							}
						}
					}
					break;
				}
			}
		}
		boolean keep = false;
		if (!foul) {
			// The shooter keeps the table after a clean shot that pots any ball on the break or on
			// an open table, or a ball of their own group after that.
			for (int b = 1; b < 16; b++) {
				if ((pot & 1 << b) != 0 && (breakShot || groups[side] == 0 || groupOf(b) == groups[side])) {
					keep = true;
				}
			}
		}
		for (int s = 0; s < 2; s++) {
			// the eight joins a side's list on the shot that pots the last ball of its group
			if (groups[s] != 0 && remaining(groups[s]) == 0 && (pot & 0xFE << 8 * (groups[s] - 1)) != 0) {
				GameMenu.addSlotId(s, 8);
			}
		}
		ballInHand = foul;
		if (!keep) {
			activeIndex = other;
			turnCount++;
		}
		startTurn();
	}

	private void endGame(int side) {
		// side is -1 when the clock ran out. The aim, power and ring sprites and the bubble are
		// taken off.
		winner = side;
		gameOver = true;
		canInput = false;
		phase = OVER;
		phaseTicks = 0;
		object(24).removeFromList();
		object(83).removeFromList();
		object(27).removeFromList();
		object(61).removeFromList();
		if (bubble != null) {
			bubble.removeFromList();
		}
	}

	/** The computer's shot: the ball and pocket with the straightest cut, struck by distance. */
	private static void chooseShot() {
		// On a cleared group only the eight is a target. Otherwise any ball but the eight is,
		// within the group once one is set.
		int own = groups[1];
		boolean eight = own != 0 && remaining(own) == 0;
		Actor cue = activePiece;
		long bestScore = Long.MIN_VALUE;
		long ax = 0, ay = 16384, dist = 60 << 14;
		for (Actor b = cue.nextActor; b != null; b = b.nextActor) {
			if (b.hold != 0 || (eight ? b.typeId != 8 : b.typeId == 8 || own != 0 && groupOf(b.typeId) != own)) {
				continue;
			}
			for (int i = 0; i < 6; i++) {
				Actor p = pockets[i];
				long px = p.px - b.px, py = p.py - b.py;
				long pd = (long) Math.sqrt((double) (px * px + py * py));
				if (pd == 0) {
					continue;
				}
				// Ghost-ball point: the target's centre moved CONTACT back from the pocket
				// direction. cut is the cosine between the cue-to-ghost and ball-to-pocket paths
				// times 1000, and it must be above 250 (about 75 degrees). The score weighs
				// straightness four times against the path length in pixels.
				long gx = b.px - px * Actor.CONTACT / pd, gy = b.py - py * Actor.CONTACT / pd;
				long cx = gx - cue.px, cy = gy - cue.py;
				long cd = (long) Math.sqrt((double) (cx * cx + cy * cy));
				if (cd == 0) {
					continue;
				}
				long cut = (cx * px + cy * py) * 1000 / (cd * pd);
				long score = cut * 4 - (cd + pd) / 16384;
				if (cut > 250 && score > bestScore) {
					bestScore = score;
					ax = cx * 16384 / cd;
					ay = cy * 16384 / cd;
					dist = cd + pd;
				}
			}
			// While no pocket shot has been found, each target aims straight at its centre, so the
			// last such ball wins. The default aim is straight up the table with a 60-pixel
			// distance.
			if (bestScore == Long.MIN_VALUE) {
				long cx = b.px - cue.px, cy = b.py - cue.py;
				long cd = (long) Math.sqrt((double) (cx * cx + cy * cy));
				if (cd > 0) {
					ax = cx * 16384 / cd;
					ay = cy * 16384 / cd;
					dist = cd;
				}
			}
		}
		aimDirection[0] = (int) ax;
		aimDirection[1] = (int) ay;
		// Power is 3000 plus the path length divided by 12, capped at 16384. Any path longer than
		// about 9.8 pixels (160608 units) hits at full power.
		chargeLevel = (int) Math.min(16384, 3000 + dist / 12);
	}

	// ---- Pause: the message panel with its three options ----

	private void pause() {
		// Swaps in empty sprite lists so only the panel and its options draw, and keeps the
		// round's lists for tickPause.
		savedHeads = Sprite.listHeads;
		Sprite.listHeads = new Sprite[3];
		currentLayer = object(41);
		GameMenu.showMessage(58, 0, 0, 0, 0);
		pauseCursor = 0;
		showHints(-1, 120);
	}

	private void tickPause() {
		if (pressed(keyMap[2]) && pauseCursor > 0) {
			pauseCursor--;
		}
		if (pressed(keyMap[3]) && pauseCursor < 2) {
			pauseCursor++;
		}
		// The cursor is moved to the option label under pauseCursor, one of 0 to 2.
		currentLayer.y = actors[pauseCursor].y + 1;
		if (!pressed(keyMap[6])) {
			return;
		}
		for (int i = 0; i < 3; i++) {
			freeSlot(actors[i]);
			actors[i] = null;
		}
		GameMenu.messageState = 0;
		GameMenu.messageIndex = -1;
		Sprite.listHeads = savedHeads;
		savedHeads = null;
		// Option 0 resumes in the same phase. Option 1 restarts the match, and option 2 goes back
		// to the menu.
		if (pauseCursor == 0) {
			showHints(-1, 123);
		} else if (pauseCursor == 1) {
			initLevel(true, false);
			startRound();
		} else {
			GameMenu.returnToMenu();
		}
	}

	// ---- The end: the results list, then the menu ----

	private void showResults() {
		phaseTicks = 0;
		GameMenu.clearReveal();
		// The heading depends on the winner: text 140 for the player, 141 for the computer, and
		// 145 when time ran out. Each row shows how many balls of that side's group are gone: 7
		// minus those left, and 0 while the group is open. For example, solids with 2 left shows
		// 5.
		String head = GameMenu.getText(winner == 0 ? 140 : winner == 1 ? 141 : 145);
		String[] rows = {head,
			hintText[0] + ": " + (7 - (groups[0] == 0 ? 7 : remaining(groups[0]))) + " " + GameMenu.getText(142),
			hintText[1] + ": " + (7 - (groups[1] == 0 ? 7 : remaining(groups[1]))) + " " + GameMenu.getText(142)};
		for (int i = 0; i < 3; i++) {
			actors[i] = allocSlot(rows[i]);
			actors[i].configure(39, 20, 56 + 16 * i, 0, -99, 0, 6, 2, false);
			GameMenu.addRevealPair(64 + 16 * i, i);
		}
		boardItem = object(200);
		boardItem.configure(-99, 14, 44, 100, 62, -99, 5, 2, false);
		currentLayer = object(41);
		currentLayer.y = 57;
		for (int i = 0; i < 3; i++) {
			actors[i].addToList();
		}
		GameMenu.resetReveal();
		revealDone = false;
		// The results screen sits on top of the round screen, so popScreen returns to it.
		pushScreen(83);
	}

	private void tickReveal() {
		phaseTicks++;
		if (!revealDone) {
			// The reveal moves one step every 8 ticks until finishReveal is called. After that,
			// select leaves for the menu.
			if (phaseTicks % 8 == 0) {
				GameMenu.advanceReveal(true);
			}
			return;
		}
		if (pressed(keyMap[6])) {
			popScreen();
			GameMenu.returnToMenu();
		}
	}

	void finishReveal() {
		// Shows all three rows and the hint that lets select close the results.
		revealDone = true;
		for (int i = 0; i < 3; i++) {
			actors[i].addToList();
		}
		showHints(-1, 124);
	}
}
