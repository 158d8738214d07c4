/*
 * Drives the game through a test rig and checks the start-up loading screen, the main menu's
 * movement and hints, its link, quit and Play items, the saved profile rows, and pause and resume.
 * Every check reads state from the running game by class and field name through `Rig`. Screens are
 * identified by the value on top of the engine's state stack: 84 shows the loading bar, `menu()`
 * treats 89 as the main menu, 28 follows a confirmed item, and 26 follows Play. Helpers here are
 * also used by `RoundTest`.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import rig.Rig;

/** Start, loading, the main menu, its links, quit, profiles, pause and Play. */
public class MenuTest {
	/**
	 * Raw key codes for the two soft keys: in the confirm dialog the right one answers no, and the
	 * left one opens a second address.
	 */
	static final int LEFT_SOFT = -6, RIGHT_SOFT = -7;

	static Object engine(Rig rig) {
		return rig.get("GloftMDPLd", "engine");
	}

	/**
	 * The current screen is the entry of `stateStack` at index `stackTop`.
	 */
	static int top(Rig rig) {
		Object e = engine(rig);
		return ((int[]) rig.get(e, "stateStack"))[(Integer) rig.get(e, "stackTop")];
	}

	static int num(Rig rig, String cls, String field) {
		return ((Number) rig.get(cls, field)).intValue();
	}

	/**
	 * Polls up to 200 times, 50 ms apart, which is about 10 s, then asserts, so a timeout fails
	 * showing the screen actually reached.
	 */
	static void waitFor(Rig rig, int screen) {
		for (int i = 0; i < 200 && top(rig) != screen; i++) {
			Rig.sleep(50);
		}
		assertEquals(screen, top(rig));
	}

	/** Starts the suite and waits for the main menu. */
	static Rig menu() {
		Rig rig = Rig.start("001.jad", 128, 160);
		waitFor(rig, 89);
		Rig.sleep(200);
		return rig;
	}

	/** Moves the menu to item n (down from item 0) and waits for the scroll to end. */
	static void select(Rig rig, int n) {
		for (int i = 0; i < n; i++) {
			rig.key(rig.keyFor(Canvas.DOWN));
			Rig.sleep(150);
		}
		assertEquals(n, num(rig, "GameMenu", "menuSelection"));
	}

	@Test
	public void startLoadsWithTheBarThenShowsTheMenuOnce() {
		Rig rig = Rig.start("001.jad", 128, 160);
		assertEquals("GameCanvas", rig.current().getClass().getName());
		assertEquals(84, top(rig));
		// the texts come through "".getClass() under the emulator's class loader
		assertEquals("Loading", rig.call("GameMenu", "getText", 106));
		Rig.sleep(400);
		assertTrue("the bar and its percentage are drawn", Rig.countOther(rig.paint(), 0) > 100);
		waitFor(rig, 89);
		Rig.sleep(200);
		assertNotNull(rig.get("GameMenu", "menuLabels"));
		Object thread = rig.get(engine(rig), "thread");
		// Calls `startApp` a second time to prove that it does not replace the running loop
		// thread.
		rig.call(rig.midlet, "startApp");
		assertSame("init starts the loop only once", thread, rig.get(engine(rig), "thread"));
		assertTrue(Rig.countOther(rig.paint(), 0) > 1000);
	}

	@Test
	public void menuWrapsStylesItemsAndGivesHints() {
		Rig rig = menu();
		Object e = engine(rig);
		assertEquals(120, ((Integer) rig.get(e, "hintRight")).intValue());
		// The menu has 14 items, so UP from item 0 goes to 13, and three DOWN presses then go 13,
		// 0, 1, 2.
		rig.key(rig.keyFor(Canvas.UP));
		Rig.sleep(200);
		assertEquals("up from the first item wraps to the last", 13, num(rig, "GameMenu", "menuSelection"));
		rig.key(rig.keyFor(Canvas.DOWN));
		Rig.sleep(200);
		rig.key(rig.keyFor(Canvas.DOWN));
		Rig.sleep(200);
		rig.key(rig.keyFor(Canvas.DOWN));
		Rig.sleep(200);
		assertEquals(2, num(rig, "GameMenu", "menuSelection"));
		// item 2 is not selectable: greyed, no hint, select does nothing
		assertEquals(-1, ((Integer) rig.get(e, "hintRight")).intValue());
		Object[] labels = (Object[]) rig.get("GameMenu", "menuLabels");
		// Frame 1 of the label sprite is the greyed style.
		assertEquals(Short.valueOf((short) 1), rig.get(labels[2], "frameIndex"));
		rig.key(rig.keyFor(Canvas.FIRE));
		assertFalse((Boolean) rig.get("GameMenu", "menuConfirming"));
		// the selector swings
		Object cursor = rig.get("GameCanvas", "menuCursor");
		int x0 = (Integer) rig.get(cursor, "x");
		boolean moved = false;
		for (int i = 0; i < 10 && !moved; i++) {
			Rig.sleep(50);
			moved = x0 != (Integer) rig.get(cursor, "x");
		}
		assertTrue(moved);
	}

	@Test
	public void linkItemsConfirmThenOpenTheirAddress() {
		// Item 3 asks for confirmation with dialog code 8 and track 1, and RIGHT_SOFT answers no.
		Rig rig = menu();
		select(rig, 3);
		rig.key(rig.keyFor(Canvas.FIRE));
		waitFor(rig, 28);
		assertEquals(1, num(rig, "GameCanvas", "currentTrack"));
		assertEquals(8, num(rig, "GameCanvas", "dialogCode"));
		rig.key(RIGHT_SOFT);
		waitFor(rig, 89);
		assertTrue("no keeps the address closed", Rig.requests.isEmpty());
		Rig.sleep(300);
		// Item 4 is confirmed with FIRE, which opens its address.
		rig.key(rig.keyFor(Canvas.DOWN));
		Rig.sleep(200);
		assertEquals(4, num(rig, "GameMenu", "menuSelection"));
		rig.key(rig.keyFor(Canvas.FIRE));
		waitFor(rig, 28);
		rig.key(rig.keyFor(Canvas.FIRE));
		waitFor(rig, 89);
		// `Rig.requests` is read at index 0 after each new `menu()`, so the test relies on each
		// start beginning with an empty request list.
		assertEquals("http://localhost/operator", Rig.requests.get(0));
		assertFalse(rig.destroyed());

		rig = menu();
		select(rig, 3);
		rig.key(rig.keyFor(Canvas.FIRE));
		waitFor(rig, 28);
		rig.key(LEFT_SOFT);
		waitFor(rig, 89);
		assertEquals("http://localhost/demos", Rig.requests.get(0));

		// Item 0 opens its address with no confirm screen, so the test polls the request list for
		// up to 2 s instead of waiting for screen 28.
		rig = menu();
		rig.key(rig.keyFor(Canvas.FIRE));
		for (int i = 0; i < 40 && Rig.requests.isEmpty(); i++) {
			Rig.sleep(50);
		}
		assertEquals("http://localhost/info", Rig.requests.get(0));
		Rig.sleep(300);
		assertEquals("the menu comes back", 89, top(rig));
		assertNotNull(rig.get("GameMenu", "menuLabels"));
	}

	@Test
	public void lastItemQuitsAfterItsConfirm() {
		Rig rig = menu();
		// UP wraps to the last item; 300 ms lets the scroll finish before FIRE.
		rig.key(rig.keyFor(Canvas.UP));
		Rig.sleep(300);
		rig.key(rig.keyFor(Canvas.FIRE));
		waitFor(rig, 28);
		assertEquals(70, num(rig, "GameCanvas", "dialogCode"));
		assertEquals("Quit the game?", rig.call("GameMenu", "getText", 70));
		rig.key(rig.keyFor(Canvas.FIRE));
		for (int i = 0; i < 20 && !rig.destroyed(); i++) {
			Rig.sleep(50);
		}
		assertTrue(rig.destroyed());
		assertTrue(Rig.requests.isEmpty());
	}

	/** Empties the rows in memory and rebuilds the menu, which reads them back as a start does. */
	static void readBack(Rig rig) {
		// Pauses first and sleeps so that the loop is stopped while the rows and level are changed
		// underneath it.
		rig.call(rig.midlet, "pauseApp");
		Rig.sleep(100);
		for (int[] row : (int[][]) rig.get("GameCanvas", "layoutTable")) {
			java.util.Arrays.fill(row, 0);
		}
		rig.set("GameMenu", "currentLevel", 0);
		rig.call("GameMenu", "stopMenu");
		rig.call(rig.midlet, "startApp");
		Rig.sleep(300);
	}

	@Test
	public void profileRowIsSavedAndReadBackAtStart() {
		Rig rig = menu();
		int[][] rows = (int[][]) rig.get("GameCanvas", "layoutTable");
		// Row 1 gets column 8 set to 3, column 7 to 5 and column 9 to 1; after the read-back these
		// come back as `mapX` 3 and `mapY` 5, and row 1 gives level 2.
		rows[1][8] = 3;
		rows[1][7] = 5;
		rows[1][9] = 1;
		rig.call("GameCanvas", "saveSettings");
		readBack(rig);
		assertEquals("the first saved row is chosen", 2, num(rig, "GameMenu", "currentLevel"));
		assertEquals(3, num(rig, "GameMenu", "mapX"));
		assertEquals(5, num(rig, "GameMenu", "mapY"));
		int[][] cue = (int[][]) rig.get("Sprite", "stripePatterns");
		int[] colours = (int[]) rig.get("GameMenu", "themeColors");
		assertEquals("the cue is painted in the row's colour", colours[3], cue[0][3]);

		// After `resetLevel(1)` the same row still gives level 2, but `mapX` reads 0 and column 10
		// holds 1.
		rig.call("GameMenu", "resetLevel", 1);
		readBack(rig);
		assertEquals(2, num(rig, "GameMenu", "currentLevel"));
		assertEquals(0, num(rig, "GameMenu", "mapX"));
		assertEquals(1, ((int[][]) rig.get("GameCanvas", "layoutTable"))[1][10]);
	}

	@Test
	public void pauseStopsTheLoopAndResumeGoesOn() {
		Rig rig = menu();
		rig.call(rig.midlet, "pauseApp");
		assertTrue((Boolean) rig.get("GloftMDPLd", "paused"));
		// Waits 100 ms so that any frame already running finishes before the frame count is
		// sampled.
		Rig.sleep(100);
		int frames = num(rig, "GameCanvas", "frameCount");
		Rig.sleep(300);
		assertEquals(frames, num(rig, "GameCanvas", "frameCount"));
		rig.call(rig.midlet, "startApp");
		assertFalse((Boolean) rig.get("GloftMDPLd", "paused"));
		Rig.sleep(300);
		assertTrue(num(rig, "GameCanvas", "frameCount") > frames);
		assertSame(rig.current(), engine(rig));
	}

	@Test
	public void playLoadsTheTable() {
		Rig rig = menu();
		select(rig, 1);
		rig.key(rig.keyFor(Canvas.FIRE));
		// Play passes through the loading screen 84 with `menuChoice` 1 before reaching screen 26.
		waitFor(rig, 84);
		assertEquals(1, num(rig, "GameCanvas", "menuChoice"));
		waitFor(rig, 26);
		assertEquals(8, num(rig, "GameMenu", "screenState"));
		assertNotNull("Play loads the table's world", rig.get("GameMenu", "bgImage"));
		assertNotNull(rig.get("GameMenu", "worldSprite"));
		assertNotNull(rig.get("GameMenu", "iconImage2"));
		assertFalse((Boolean) rig.get("GameCanvas", "inMenu"));
	}
}
