/*
 * Runs the 004 client from its descriptor in the rig and checks its screen machine by reading
 * GameCanvas statics: currentScreen, the integer and string registers (intRegs, stringRegs), and
 * ListRenderer's per-item layout arrays. Helpers move through the home menu with the arrows and
 * FIRE, and read an item's bytes through its offset into screenData. They count colours in an
 * item's box cut from the emulator's display image, which holds what the program last painted.
 * Network tests use a local ContentServer, or a port that refuses or never answers; the save tests
 * store, load and delete through keys on the save screen.
 */
import static org.junit.Assert.*;

import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.microemu.EmulatorContext;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.Rectangle;
import org.microemu.device.j2se.J2SEDeviceDisplay;

import rig.Rig;
import server.ContentServer;

/** The client started from its .jad with the shipped pack (01.pkg), driven through its screens. */
public class ISTest {
	private static final String GC = "GameCanvas";

	private static Rig start() {
		Rig rig = Rig.start("004.jad");
		// Screen 1 is the home menu.
		waitForScreen(rig, 1);
		return rig;
	}

	private static void waitForScreen(Rig rig, int screen) {
		// This polls up to 50 times, 100 ms apart, then asserts, so a timeout fails showing both
		// screen numbers.
		for (int i = 0; i < 50 && screen(rig) != screen; i++) {
			Rig.sleep(100);
		}
		assertEquals(screen, screen(rig));
	}

	private static int screen(Rig rig) {
		return ((Integer) rig.get(GC, "currentScreen")).intValue();
	}

	private static int[] ints(Rig rig) {
		return (int[]) rig.get(GC, "intRegs");
	}

	private static String[] strings(Rig rig) {
		return (String[]) rig.get(GC, "stringRegs");
	}

	/** Starts the suite and opens the screen of that home menu row. */
	private static Rig startAt(int row, int screen) {
		Rig rig = start();
		open(rig, row);
		assertEquals(screen, screen(rig));
		return rig;
	}

	/** Picks a row of the home menu with the arrows and opens it with FIRE. */
	private static void open(Rig rig, int row) {
		pick(rig, row);
		rig.key(rig.keyFor(Canvas.FIRE));
	}

	private static void pick(Rig rig, int row) {
		for (int i = 0; i < row; i++) {
			rig.key(rig.keyFor(Canvas.DOWN));
		}
	}

	/** A byte of an item of the current screen. */
	private static int itemByte(Rig rig, int id, int field) {
		// itemExtraShorts gives each item's offset into screenData, and field is added to it. For
		// example, field 3 of item 2 is screenData[itemExtraShorts[2] + 3].
		short at = ((short[]) rig.get("ListRenderer", "itemExtraShorts"))[id];
		return ((byte[]) rig.get(GC, "screenData"))[at + field];
	}

	/**
	 * The box of an item of the current screen (0: the whole screen), row by row, as the program
	 * has painted the phone's screen pass by pass (no repaint is forced).
	 */
	private static int[][] box(Rig rig, int id) {
		// The pixels come from the emulator's display image rather than a new paint; the paintable
		// rectangle locates the phone screen inside that image.
		J2SEDeviceDisplay display = (J2SEDeviceDisplay) DeviceFactory.getDevice().getDeviceDisplay();
		Rectangle r = display.getDisplayPaintable();
		int[] px = new int[r.width * r.height];
		((EmulatorContext) rig.get(display, "context")).getDisplayComponent().getDisplayImage().getRGB(px, 0, r.width, r.x, r.y, r.width, r.height);
		short left = ((short[]) rig.get("ListRenderer", "itemLefts"))[id];
		short top = ((short[]) rig.get("ListRenderer", "itemTops"))[id];
		// The box runs from the top row to the bottom row and from the left column to the right
		// column, with bottom and right excluded. For example, a top of 10 and a bottom of 30 give
		// 20 rows.
		int[][] rows = new int[((short[]) rig.get("ListRenderer", "itemBottoms"))[id] - top][((short[]) rig.get("ListRenderer", "itemRights"))[id] - left];
		for (int y = 0; y < rows.length; y++) {
			for (int x = 0; x < rows[y].length; x++) {
				// Masking off alpha lets colours be compared as plain 0xRRGGBB.
				rows[y][x] = px[(top + y) * r.width + left + x] & 0xFFFFFF;
			}
		}
		return rows;
	}

	/** The number of pixels of colour rgb in the box. */
	private static int pixels(Rig rig, int rgb, int id) {
		int n = 0;
		for (int[] row : box(rig, id)) {
			for (int p : row) {
				n += p == rgb ? 1 : 0;
			}
		}
		return n;
	}

	/** The first row of the box that holds colour rgb, or -1. */
	private static int firstRow(Rig rig, int rgb, int id) {
		int[][] rows = box(rig, id);
		for (int y = 0; y < rows.length; y++) {
			for (int p : rows[y]) {
				if (p == rgb) {
					return y;
				}
			}
		}
		return -1;
	}

	private static void waitFor(Rig rig, int reg, int value) {
		// Polls a register for up to ten seconds.
		for (int i = 0; i < 100 && ints(rig)[reg] != value; i++) {
			Rig.sleep(100);
		}
		assertEquals(value, ints(rig)[reg]);
	}

	@Test
	public void startLoadsThePackBehindTheSplashThenShowsScreenOne() {
		Rig rig = start();
		// image 10 started the progress bar, then was let go once loading ended
		assertEquals(78, rig.get(GC, "loadProgressMax"));
		assertTrue((Integer) rig.get(GC, "loadProgress") > 0);
		assertNull(rig.get(GC, "splashImage"));
		assertNull(((Image[]) rig.get(GC, "images"))[10]);
		assertEquals("first show and shown", 1, ints(rig)[10]);
		assertEquals(1, ints(rig)[11]);
		// 176 * 176 is the whole screen, so having at least 500 fewer white pixels means the menu
		// drew over the background.
		assertTrue("the menu is drawn", pixels(rig, 0xFFFFFF, 0) < 176 * 176 - 500);
	}

	@Test
	public void screensArePushedPoppedAndSwitchedWithTheirEvents() {
		Rig rig = startAt(0, 2);
		rig.command("Next");
		assertEquals(3, screen(rig));
		rig.command("Back");
		assertEquals(2, screen(rig));
		// r is the register array itself, so it shows later events without being read again.
		int[] r = ints(rig);
		assertEquals("first show once", 1, r[20]);
		assertEquals("shown once", 1, r[21]);
		assertEquals("returned to", 1, r[22]);
		rig.command("Back");
		assertEquals(1, screen(rig));
		assertEquals(1, r[12]);
		open(rig, 0);
		assertEquals(1, r[20]);
		assertEquals(2, r[21]);
		// Key 0 switches to home without pushing, so the stack holds one screen and only the
		// switch adds a show.
		rig.key(Canvas.KEY_NUM0);
		assertEquals("switched home", 1, screen(rig));
		assertEquals("a switch pushes nothing", 1, rig.get(GC, "stackSize"));
		assertEquals("shown at start and on the switch, not on the return", 2, r[11]);
	}

	@Test(timeout = 20000)
	public void aTextInAColumnNarrowerThanALetterTakesALineALetter() {
		Rig rig = start();
		// Ten letters in a four-pixel column take ten lines.
		assertEquals(10, rig.call("TextRenderer", "wrapText", "Navigation", 4, 0));
	}

	@Test
	public void softKeysAndKeysSendTheirEvents() {
		Rig rig = start();
		int[] r = ints(rig);
		// Each pair is a key code and the value it must leave in register 1.
		int[][] keys = {{rig.keyFor(Canvas.UP), 16}, {rig.keyFor(Canvas.LEFT), 14}, {rig.keyFor(Canvas.RIGHT), 15},
				{Canvas.KEY_NUM5, 7}, {Canvas.KEY_NUM9, 11}, {Canvas.KEY_STAR, 12}, {rig.keyFor(Canvas.DOWN), 17}};
		for (int[] k : keys) {
			rig.key(k[0]);
			assertEquals(k[1], r[1]);
		}
		// FIRE writes 123 and opens home row 1 (screen 3); the Select command there writes 137 to
		// register 2.
		rig.key(rig.keyFor(Canvas.FIRE));
		assertEquals(123, r[1]);
		assertEquals("FIRE opened the second row", 3, screen(rig));
		rig.command("Back");
		rig.command("Select");
		assertEquals(137, r[2]);
		assertEquals(3, screen(rig));
	}

	@Test
	public void itemTypesAreDrawnAndFocusMovesBetweenItems() {
		Rig rig = startAt(1, 3);
		assertEquals("image", 256, pixels(rig, 0x808080, 0));
		assertTrue("rectangle", pixels(rig, 0xC02020, 0) > 20 * 10);
		assertEquals("bar at 40 of 60 px, inside its border", 23 * 8, pixels(rig, 0x2040C0, 4));
		assertTrue("scrollbar", pixels(rig, 0x20A020, 0) > 0);
		String[] cached = (String[]) rig.get(GC, "cachedStrings");
		assertEquals("1 of 4", cached[6]);
		assertEquals("the number item shows its register", "0", cached[7]);
		assertEquals("the wrapped text takes three lines", 3, ((short[]) rig.get("ListRenderer", "cachedLineCounts"))[8]);
		// the list scrolls its selected row onto the next page
		rig.key(rig.keyFor(Canvas.DOWN));
		rig.key(rig.keyFor(Canvas.DOWN));
		rig.key(rig.keyFor(Canvas.DOWN));
		assertEquals(3, itemByte(rig, 2, 3));
		assertEquals("2 of 4", cached[6]);
		// a selected row too wide for the list scrolls sideways
		rig.key(rig.keyFor(Canvas.DOWN));
		// The 600 ms wait lets the sideways scroll move field 15 off zero.
		Rig.sleep(600);
		assertTrue(itemByte(rig, 2, 15) != 0);
		// letter jump: 4 gives G, again H
		rig.key(Canvas.KEY_NUM4);
		assertEquals(6, itemByte(rig, 2, 3));
		rig.key(Canvas.KEY_NUM4);
		assertEquals(7, itemByte(rig, 2, 3));
		// RIGHT moves the focus to the bar, whose value FIRE then steps
		rig.key(rig.keyFor(Canvas.RIGHT));
		rig.key(rig.keyFor(Canvas.FIRE));
		assertEquals(41, itemByte(rig, 4, 3));
		assertEquals(7, itemByte(rig, 2, 3));
		rig.key(rig.keyFor(Canvas.LEFT));
		rig.key(rig.keyFor(Canvas.FIRE));
		assertEquals(8, itemByte(rig, 2, 3));
		assertEquals(41, itemByte(rig, 4, 3));
	}

	@Test
	public void theListsPageIndicatorAndScrollbarThumbFollowItsPage() {
		Rig rig = startAt(1, 3);
		// Home still has row 1 selected, so FIRE reopens screen 3 and paints it whole.
		rig.command("Back");
		// back on the screen, painted whole once more
		rig.key(rig.keyFor(Canvas.FIRE));
		// The first black row in scrollbar item 5 is the thumb's top; after nine DOWNs it must lie
		// more than 10 rows lower.
		int top = firstRow(rig, 0x000000, 5);
		assertTrue("the thumb is drawn on its track", top >= 0 && pixels(rig, 0x20A020, 5) > 0);
		for (int i = 0; i < 9; i++) {
			rig.key(rig.keyFor(Canvas.DOWN));
		}
		assertEquals("4 of 4", ((String[]) rig.get(GC, "cachedStrings"))[6]);
		assertTrue("the thumb went down to the last page", firstRow(rig, 0x000000, 5) > top + 10);
	}

	@Test
	public void thePagedTextTurnsWithTheKeys() {
		Rig rig = startAt(1, 3);
		// The page is captured first. Two RIGHTs focus text item 11, FIRE turns to page 1, and UP
		// turns back without moving the list.
		int[][] page = box(rig, 11);
		rig.key(rig.keyFor(Canvas.RIGHT));
		rig.key(rig.keyFor(Canvas.RIGHT));
		rig.key(rig.keyFor(Canvas.FIRE));
		assertEquals(1, itemByte(rig, 11, 3));
		assertFalse("the next page is shown", Arrays.deepEquals(page, box(rig, 11)));
		rig.key(rig.keyFor(Canvas.UP));
		assertEquals(0, itemByte(rig, 11, 3));
		assertEquals("the list kept its row", 0, itemByte(rig, 2, 3));
	}

	@Test
	public void timersFireMarqueesMoveAndThePlayClockStopsWhilePaused() {
		// Register 41 counts timer firings, so a 200 ms timer should fire at least three times in
		// a second. Field 15 is the marquee offset.
		Rig rig = startAt(2, 4);
		int[] r = ints(rig);
		int marquee = itemByte(rig, 2, 15);
		Rig.sleep(1000);
		assertTrue("the 200 ms timer fired", r[41] >= 3);
		assertTrue("the marquee moved", itemByte(rig, 2, 15) != marquee);
		// FIRE is relied on to refresh register 42, so two readings across an 800 ms pause must
		// differ by less than 600 ms.
		rig.key(rig.keyFor(Canvas.FIRE));
		int clock = r[42];
		rig.call(rig.midlet, "pauseApp");
		int fired = r[41];
		Rig.sleep(800);
		assertEquals("no timer while paused", fired, r[41]);
		rig.call(rig.midlet, "startApp");
		rig.key(rig.keyFor(Canvas.FIRE));
		assertTrue("the clock left out the pause", r[42] - clock < 600);
		Rig.sleep(500);
		assertTrue("timers run again", r[41] > fired);
	}

	@Test
	public void exitOpcodeEndsTheProgram() {
		Rig rig = start();
		rig.command("Exit");
		assertTrue(rig.destroyed());
		rig = start();
		// Row 7 runs the exit opcode.
		pick(rig, 7);
		// FIRE is only pressed: the program may be gone before a release could reach it
		rig.display().keyPressed(rig.keyFor(Canvas.FIRE));
		// settle lets pending events run before the check.
		rig.settle();
		assertTrue(rig.destroyed());
	}

	@Test
	public void textEntryTapsCapsDigitsPhoneFormatAndDelete() {
		Rig rig = startAt(5, 7);
		String[] text = strings(rig);
		String[] phone = ((String[][]) rig.get(GC, "stringSets"))[15];
		// Multi-tap: 2 pressed twice gives "b", star capitalises the next letter, and after the
		// 1.6 s timeout the same key starts a new letter. LEFT deletes one character.
		rig.key(Canvas.KEY_NUM2);
		rig.key(Canvas.KEY_NUM2);
		assertEquals("b", text[61]);
		rig.key(Canvas.KEY_STAR);
		rig.key(Canvas.KEY_NUM3);
		assertEquals("bD", text[61]);
		Rig.sleep(1600);
		rig.key(Canvas.KEY_NUM3);
		assertEquals("after the timeout the same key starts a new letter", "bDd", text[61]);
		rig.key(rig.keyFor(Canvas.LEFT));
		assertEquals("bD", text[61]);
		// DOWN moves to the digits-only field, register 62.
		rig.key(rig.keyFor(Canvas.DOWN));
		for (int k : new int[] {4, 2, 2}) {
			rig.key(Canvas.KEY_NUM0 + k);
		}
		assertEquals("digits only", "422", text[62]);
		rig.key(rig.keyFor(Canvas.DOWN));
		// In the phone field the leading 1 is dropped, and the digits 555 123 49 come out as
		// "555-123-49".
		for (int k : new int[] {1, 5, 5, 5, 1, 2, 3, 4, 9}) {
			rig.key(Canvas.KEY_NUM0 + k);
		}
		assertEquals("no leading 1, dashes after 3 and 7", "555-123-49", phone[2]);
		// Deleting 9 then 4 reaches the dash, which goes too, leaving "555-123".
		rig.key(rig.keyFor(Canvas.LEFT));
		rig.key(rig.keyFor(Canvas.LEFT));
		assertEquals("a delete reaching a dash drops it too", "555-123", phone[2]);
		assertEquals("bD", text[61]);
	}

	@Test
	public void theKeyboardCursorMovesInRowsOfThirteen() {
		Rig rig = startAt(5, 7);
		rig.command("Next");
		assertEquals(9, screen(rig));
		// Each pair is a direction and the cursor index expected after it; the last two check the
		// wrap from index 0.
		int[][] moves = {{Canvas.DOWN, 13}, {Canvas.RIGHT, 14}, {Canvas.UP, 1}, {Canvas.LEFT, 0}, {Canvas.LEFT, 45}, {Canvas.UP, 39}};
		for (int[] m : moves) {
			rig.key(rig.keyFor(m[0]));
			assertEquals(m[1], itemByte(rig, 1, 3));
		}
		assertTrue(pixels(rig, 0xFFFFFF, 0) < 176 * 176 - 400);
	}

	/**
	 * Presses keys on the text entry screen (a digit, or minus a game action), goes back and opens
	 * the home menu row that many rows above it.
	 */
	private static void typeThenOpen(Rig rig, int[] keys, int up) {
		for (int k : keys) {
			// A negative entry presses a game action; for example, -Canvas.DOWN presses DOWN.
			rig.key(k < 0 ? rig.keyFor(-k) : Canvas.KEY_NUM0 + k);
		}
		rig.command("Back");
		for (int i = 0; i < up; i++) {
			rig.key(rig.keyFor(Canvas.UP));
		}
		rig.key(rig.keyFor(Canvas.FIRE));
	}

	@Test
	public void requestsSendTheTypedNameAndPinAndGetTextAndStateReplies() throws Exception {
		// The server listens on the port that register 3's address names and is stopped in
		// finally.
		ContentServer server = new ContentServer(18004);
		try {
			Rig rig = startAt(5, 7);
			// This types the name and, below it, the PIN 2 1, then goes back up two home rows to
			// screen 5.
			typeThenOpen(rig, new int[] {5, 6, 6, 6, -Canvas.DOWN, 2, 1}, 2);
			assertEquals(5, screen(rig));
			String[] s = strings(rig);
			assertEquals("http://localhost:18004/api", s[3]);
			rig.command("Select");
			// Register 50 counts replies.
			waitFor(rig, 50, 1);
			assertEquals(125, ints(rig)[255]);
			assertEquals("the name typed", "JO", s[7]);
			assertEquals("the built body: short, byte, string 'save'", "9", s[8]);
			assertEquals("name=JO", s[13]);
			rig.command("Next");
			waitFor(rig, 50, 2);
			// The PIN 21 doubled gives 42.
			assertEquals("twice the PIN typed", 42, ints(rig)[5]);
			assertEquals("hello jo", s[6]);
			assertEquals("the tagged body of set 11 (3 ints) and its end tag", 16, ints(rig)[9]);
			assertEquals(0, ints(rig)[51]);
			// The reply leads to screen 10, which shows the name split across two cached strings.
			waitForScreen(rig, 10);
			assertTrue("drawn", pixels(rig, 0xFFFFFF, 0) > 0);
			String[] cached = (String[]) rig.get(GC, "cachedStrings");
			assertEquals("the reply's screen spells the name sent", "jo", cached[1] + cached[2]);
			rig.command("Back");
			assertEquals(5, screen(rig));
		} finally {
			server.stop();
		}
	}

	@Test
	public void aFailedOrTimedOutRequestSendsTheFailureEventWithItsCode() throws Exception {
		Rig rig = startAt(3, 5);
		// A port bound and then closed refuses the connection, so register 51 counts one failure
		// with code "-2".
		ServerSocket closed = new ServerSocket(0);
		int port = closed.getLocalPort();
		closed.close();
		String[] s = strings(rig);
		s[3] = "http://localhost:" + port + "/api";
		rig.command("Select");
		waitFor(rig, 51, 1);
		assertEquals("no connection: the stage code of the output stream", "-2", s[7]);
		// This socket accepts but never answers. Setting timer 0 to now forces the timeout, which
		// reports code "126".
		ServerSocket silent = new ServerSocket(0);
		try {
			s[3] = "http://localhost:" + silent.getLocalPort() + "/api";
			rig.command("Select");
			Socket held = silent.accept();
			Rig.sleep(300);
			assertEquals(1, ints(rig)[51]);
			rig.call(GC, "setTimer", 0, System.currentTimeMillis());
			waitFor(rig, 51, 2);
			assertEquals("126", s[7]);
			held.close();
		} finally {
			silent.close();
		}
	}

	@Test
	public void savesKeepTheNumberSetAndTheNameTypedAndShowTheResults() {
		Rig rig = startAt(5, 7);
		// This types "j" and goes up one home row to the save screen (6).
		typeThenOpen(rig, new int[] {5}, 1);
		assertEquals(6, screen(rig));
		int[] r = ints(rig);
		String[] s = strings(rig);
		String[] shown = (String[]) rig.get(GC, "cachedStrings");
		// Two UPs set the number to "2", Select saves, and key 3 reports that the save exists.
		rig.key(rig.keyFor(Canvas.UP));
		rig.key(rig.keyFor(Canvas.UP));
		assertEquals("2", shown[1]);
		rig.command("Select");
		rig.key(Canvas.KEY_NUM3);
		assertEquals("exists", "1", shown[3]);
		assertTrue(pixels(rig, 0x000000, 3) > 0);
		// the name is deleted on the text entry screen, the number set back, then the save loaded
		rig.command("Back");
		open(rig, 1);
		typeThenOpen(rig, new int[] {-Canvas.LEFT}, 1);
		assertNull(s[61]);
		rig.key(rig.keyFor(Canvas.DOWN));
		rig.key(Canvas.KEY_NUM2);
		assertEquals("loaded", "1", shown[4]);
		assertEquals("2", shown[1]);
		assertEquals("j", s[61]);
		rig.key(Canvas.KEY_NUM4);
		rig.key(Canvas.KEY_NUM3);
		assertEquals("deleted", "0", shown[3]);
		rig.key(Canvas.KEY_NUM2);
		assertEquals("nothing to load", "0", shown[4]);
		rig.key(Canvas.KEY_NUM5);
		assertTrue("free size", r[65] > 0);
		assertEquals(String.valueOf(r[65]), shown[5]);
	}

	@Test
	public void aLargeSaveOverASmallOneIsTheOneReadBack() {
		Rig rig = startAt(4, 6);
		String[] s = strings(rig);
		// A short save is overwritten by one of about 6000 characters. After the register is
		// cleared, loading must bring back the long one.
		s[61] = "old";
		rig.command("Select");
		StringBuffer big = new StringBuffer();
		while (big.length() < 6000) {
			big.append("new save ");
		}
		s[61] = big.toString();
		rig.command("Select");
		s[61] = null;
		rig.key(Canvas.KEY_NUM2);
		assertEquals("the new save, not the old record", big.length(), s[61] == null ? 0 : s[61].length());
	}

	@Test
	public void buyOpensTheVendingMachineAddressAndExits() {
		Rig rig = startAt(6, 8);
		rig.command("Select");
		// Select records exactly one request, to the buy address, and ends the program.
		assertEquals("[http://localhost/buy]", Rig.requests.toString());
		assertTrue(rig.destroyed());
	}
}
