/*
 * JUnit tests that start the MIDlet on a 128x160 display, reach its static objects and fields by
 * name, send key events and check game state and exact pixel colour counts of painted frames. Each
 * test starts a fresh MIDlet and destroys it afterwards. Most tests let the running loop act on
 * keys and then wait. Tests that need exact frame-by-frame results first call pauseApp, which
 * stops the loop, and then step lot.update and advanceKeyState by hand.
 */
import static org.junit.Assert.*;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import rig.Rig;

public class SimsAppTest {
	private static final int LSK = -6;
	private static final int RSK = -7;
	// flat colours of the placeholder art
	private static final int NEEDS_BAR = 0x40c040;
	/**
	 * Colours the tests count on painted frames; a count of 0 means the part is not shown.
	 */
	private static final int BEAD = 0x40a0e0;
	private static final int GAUGE = 0xe0e040;
	private static final int PHONE_ICON = 0xe0e0e0;
	private static final int PORTRAIT = 0xd0a080;
	private static final int SIM = 0x2050d0;
	private static final int YELLOW = 0xfbed05;

	private Rig rig;
	private Object lot;
	private Object game;
	private Object canvas;

	@Before
	public void start() {
		rig = Rig.start("006.jad", 128, 160);
		lot = rig.get("Lot", "instance");
		game = rig.get("SimsApp", "game");
		canvas = rig.get("KeyInput", "instance");
	}

	@After
	public void stop() {
		rig.call(rig.midlet, "destroyApp", true);
	}

	private int num(Object target, String field) {
		return ((Integer) rig.get(target, field)).intValue();
	}

	private boolean flag(Object target, String field) {
		return ((Boolean) rig.get(target, field)).booleanValue();
	}

	/**
	 * The key stays down across real loop frames (about one frame per 50 ms plus work), so 120 ms
	 * lets at least one frame see it before the release.
	 */
	private void hold(int keyCode, int ms) {
		rig.display().keyPressed(keyCode);
		Rig.sleep(ms);
		rig.display().keyReleased(keyCode);
		rig.settle();
	}

	private void press(int gameAction) {
		hold(rig.keyFor(gameAction), 120);
	}

	private static int count(Image image, int rgb) {
		// Pixels exactly of rgb: all pixels minus those of any other colour; e.g. six need bars of
		// 5x15 give 450.
		return image.getWidth() * image.getHeight() - Rig.countOther(image, rgb);
	}

	/** Puts the screen centre on the middle of a tile. */
	private void centreOn(int tx, int ty) {
		// The top corner of tile (tx, ty) lies at world ((tx - ty) * 16, (tx + ty) * 8); the
		// middle of the tile is 8 px lower, and half the screen (64, 80) is taken off. For (11, 5)
		// this gives cameraX 32 and cameraY 56.
		rig.set(lot, "cameraX", Integer.valueOf((tx - ty) * 16 - 64));
		rig.set(lot, "cameraY", Integer.valueOf((tx + ty) * 8 + 8 - 80));
		// The wait lets the loop run a few frames so the tooltip follows the new centre.
		Rig.sleep(200);
		rig.settle();
	}

	private Object objectAt(int x, int y) {
		return rig.call(lot, "getObjectAt", x, y);
	}

	/**
	 * A bare object of the given kind and footprint. It gets an empty SpriteFrame so that
	 * placeFrame, which writes into frame, has one.
	 */
	private Object newObject(int id, int type, int x, int y, int w, int d) {
		try {
			Object o = rig.type("WorldObject").newInstance();
			rig.set(o, "id", id);
			rig.set(o, "type", type);
			rig.set(o, "name", "Thing");
			rig.set(o, "tileX", x);
			rig.set(o, "tileY", y);
			rig.set(o, "width", w);
			rig.set(o, "depth", d);
			rig.set(o, "frame", rig.type("SpriteFrame").newInstance());
			return o;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	@Test
	public void startLoadsTheLotAndDrawsItWithTheHud() {
		assertEquals("SimsApp", rig.midlet.getClass().getName());
		assertSame(canvas, rig.current());
		assertEquals("Fridge", rig.call(canvas, "getString", 9));
		assertEquals(9, num(game, "screen"));
		assertEquals(10, ((Hashtable) rig.get(lot, "objects")).size());

		Object sim = rig.get(game, "selectedSim");
		assertEquals("Me", rig.get(sim, "name"));
		// The sim stands on (6, 7), the tile that the camera centre position below is checked
		// against.
		assertSame(sim, objectAt(6, 7));
		Object bed = rig.call(lot, "getObjectById", 10);
		assertSame(bed, objectAt(5, 14));
		// the camera is centred on the sim
		assertEquals(-80, num(lot, "cameraX"));
		assertEquals(24, num(lot, "cameraY"));

		Image shot = rig.paint();
		assertEquals("six need bars", 6 * 5 * 15, count(shot, NEEDS_BAR));
		assertTrue(count(shot, SIM) > 400);
		assertEquals(4 * 11, count(shot, GAUGE));
		assertEquals(18 * 10, count(shot, PHONE_ICON));
		// Need bars show and bead pixels are absent: the skills panel starts hidden.
		assertEquals("the skills panel is hidden", 0, count(shot, BEAD));
	}

	@Test
	public void arrowsAndDigitsScrollAndLightTheirArrow() {
		int x = num(lot, "cameraX");
		int y = num(lot, "cameraY");
		rig.display().keyPressed(rig.keyFor(Canvas.RIGHT));
		Rig.sleep(300);
		// Read while the key is still held, so the lit arrow can be seen before the release clears
		// it.
		assertEquals("right arrow lit", 8, ((Byte) rig.get("Lot", "scrollDirection")).intValue());
		rig.display().keyReleased(rig.keyFor(Canvas.RIGHT));
		rig.settle();
		assertEquals(0, ((Byte) rig.get("Lot", "scrollDirection")).intValue());
		int dx = num(lot, "cameraX") - x;
		// The camera moves in steps of 6 px, and 300 ms of holding gives at least two of them.
		assertTrue("moved " + dx, dx >= 12 && dx % 6 == 0);
		assertEquals(y, num(lot, "cameraY"));

		// Digit 2 scrolls up and digit 4 scrolls left, like the arrows.
		hold(Canvas.KEY_NUM2, 300);
		assertTrue(num(lot, "cameraY") < y);
		hold(Canvas.KEY_NUM4, 600);
		assertTrue(num(lot, "cameraX") < x);
	}

	@Test
	public void aSecondDirectionRampsUpWhileTheFirstStartsAtFullSpeed() {
		rig.call(rig.midlet, "pauseApp");
		Rig.sleep(150);
		rig.display().keyPressed(rig.keyFor(Canvas.DOWN));
		Rig.sleep(50);
		int[] dy = new int[3];
		int[] dx = new int[3];
		for (int i = 0; i < 3; i++) {
			rig.call(lot, "update", 50);
			rig.call(canvas, "advanceKeyState", false);
			if (i == 0) {
				rig.display().keyPressed(rig.keyFor(Canvas.RIGHT));
				Rig.sleep(50);
			}
			dy[i] = num(lot, "scrollDy");
			dx[i] = num(lot, "scrollDx");
		}
		assertEquals(0, dy[0]); // the key is seen one frame later
		assertEquals(6, dy[1]);
		assertEquals(1, dx[2]);
		assertEquals(6, dy[2]);
	}

	@Test
	public void theCentreStaysOnTheLot() {
		centreOn(0, 0);
		int x = num(lot, "cameraX");
		int y = num(lot, "cameraY");
		// Pushing up and left from corner tile (0, 0) may move the camera at most one tile step (8
		// px up, 16 px left), and the centre tile must stay in range.
		hold(rig.keyFor(Canvas.UP), 400);
		hold(rig.keyFor(Canvas.LEFT), 400);
		int[] centre = (int[]) rig.call(lot, "getCenterTile");
		assertTrue((Boolean) rig.call(lot, "inRange", centre[0], centre[1]));
		assertTrue(num(lot, "cameraY") >= y - 8 && num(lot, "cameraX") >= x - 16);
	}

	@Test
	public void theCursorShowsTheNameOfTheObjectUnderItWithABobbingMarker() {
		centreOn(11, 5);
		Object fridge = rig.call(lot, "getObjectById", 11);
		assertSame(fridge, rig.get(lot, "tooltipObject"));
		assertTrue(flag(lot, "tooltipVisible"));
		assertTrue("the name is drawn", count(rig.paint(), YELLOW) > 20);
		boolean up = false, down = false;
		// bobPhase is sampled every 20 ms, up to 30 times, until it has been both above and below
		// zero.
		for (int i = 0; i < 30 && !(up && down); i++) {
			int bob = num(lot, "bobPhase");
			up |= bob > 0;
			down |= bob < 0;
			Rig.sleep(20);
		}
		assertTrue(up && down);

		// scrolled away, the tooltip lapses
		centreOn(2, 18);
		assertNull(rig.get(lot, "tooltipObject"));
	}

	private Object place(int id, int x, int y, int width, int height) {
		// Type 5 with a 1x1 footprint; only the picture box size differs between the calls below.
		Object o = newObject(id, 5, x, y, 1, 1);
		rig.set(rig.get(o, "frame"), "width", width);
		rig.set(rig.get(o, "frame"), "height", height);
		assertTrue((Boolean) rig.call(lot, "addObject", o));
		return o;
	}

	@Test
	public void anObjectRightUnderTheCursorBeatsANearMiss() {
		// Three boxes near tile (10, 1): the one whose box holds the cursor must win over one that
		// only comes close.
		place(91, 12, 3, 2, 2); // far: misses even the wider box
		place(92, 10, 1, 16, 6); // its box ends 2 px below the cursor
		Object under = place(93, 10, 0, 40, 20); // its box holds the cursor
		centreOn(10, 1);
		assertSame(under, rig.get(lot, "tooltipObject"));
	}

	@Test
	public void noTooltipForOtherSimsTheExcludedIdsAndLockedObjects() {
		// Each place stands on an object that must show no tooltip: another sim, an excluded id
		// and a locked object.
		centreOn(13, 17); // the neighbour
		assertNull(rig.get(lot, "tooltipObject"));
		centreOn(12, 8); // the plant, id 40
		assertNull(rig.get(lot, "tooltipObject"));
		centreOn(4, 5); // the locked bookshelf
		assertNull(rig.get(lot, "tooltipObject"));
	}

	@Test
	public void confirmOnATooltipHighlightsTheObject() {
		centreOn(11, 5);
		// Confirm on a tooltip opens screen 10 with the object highlighted and its name in widget
		// 0; the right softkey goes back to screen 9 and clears that widget.
		press(Canvas.FIRE);
		assertEquals(10, num(game, "screen"));
		assertSame(rig.call(lot, "getObjectById", 11), rig.get(game, "highlighted"));
		Object[] widgets = (Object[]) rig.get(game, "widgets");
		assertEquals("Fridge", rig.get(widgets[0], "text"));
		hold(RSK, 120);
		assertEquals(9, num(game, "screen"));
		assertNull(((Object[]) rig.get(game, "widgets"))[0]);
	}

	@Test
	public void confirmOnALockedTooltipOnlyClosesIt() {
		centreOn(11, 5);
		// The loop is stopped so that the locked flag is set and the key 5 confirm is handled in
		// one hand-stepped frame.
		rig.call(rig.midlet, "pauseApp");
		Rig.sleep(150);
		Object fridge = rig.call(lot, "getObjectById", 11);
		rig.set(fridge, "locked", true);
		rig.key(Canvas.KEY_NUM5);
		rig.call(lot, "update", 50);
		assertNull(rig.get(lot, "tooltipObject"));
		assertEquals(9, num(game, "screen"));
		// Confirm on the locked object only drops the tooltip: the screen stays 9 and the sim gets
		// no path.
		assertTrue(((Vector) rig.get(rig.get(game, "selectedSim"), "path")).isEmpty());
	}

	@Test
	public void confirmWithoutTooltipWalksTheSimToTheCentreAlongAPath() {
		Object sim = rig.get(game, "selectedSim");
		centreOn(11, 9);
		assertNull(rig.get(lot, "tooltipObject"));
		// With no tooltip, the left softkey sends the sim to the centre tile; the last path node
		// is that tile.
		hold(LSK, 120);
		Vector path = (Vector) rig.get(sim, "path");
		assertFalse(path.isEmpty());
		Object last = path.lastElement();
		assertEquals(11, num(last, "x"));
		assertEquals(9, num(last, "y"));
		// The path steps take 200 ms each, so 2500 ms covers them with time to spare; the sim then
		// occupies (11, 9), and (6, 7) is free.
		Rig.sleep(2500);
		assertEquals(11, num(sim, "tileX"));
		assertEquals(9, num(sim, "tileY"));
		assertSame(sim, objectAt(11, 9));
		assertNull(objectAt(6, 7));
	}

	@Test
	public void confirmOnATileWithoutTerrainStopsTheWalk() {
		centreOn(11, 9);
		hold(LSK, 120);
		// The sim's own path Vector is held, so the failed second search is seen by that Vector
		// being emptied.
		Vector path = (Vector) rig.get(rig.get(game, "selectedSim"), "path");
		assertFalse(path.isEmpty());
		centreOn(1, 16);
		hold(LSK, 120);
		assertTrue("no path, no walk", path.isEmpty());
	}

	@Test
	public void theShortestPathGoesAroundObjectsAndABusySimStays() {
		Object sim = rig.get(game, "selectedSim");
		rig.call(rig.midlet, "pauseApp");
		Rig.sleep(150);
		// From (6, 7) the straight distance is 5 tiles; going around the two sofa tiles adds 2, so
		// the path is 7 steps. Each step must move to a neighbouring tile that is not blocked.
		rig.call(sim, "walkTo", 11, 7); // the sofa stands on (9,7) and (10,7)
		Vector path = (Vector) rig.get(sim, "path");
		assertEquals(5 + 2, path.size());
		int px = 6, py = 7;
		for (int i = 0; i < path.size(); i++) {
			int x = num(path.elementAt(i), "x"), y = num(path.elementAt(i), "y");
			assertEquals(1, Math.abs(x - px) + Math.abs(y - py));
			assertFalse((Boolean) rig.call(lot, "isBlocked", x, y));
			px = x;
			py = y;
		}

		path.removeAllElements();
		// With busy set, a confirm on a free tile must leave the path empty.
		rig.set(sim, "busy", true);
		centreOn(11, 9);
		rig.key(Canvas.KEY_NUM5);
		rig.call(lot, "update", 50);
		assertTrue(path.isEmpty());
	}

	@Test
	public void placingObjectsOccupiesTheirFootprintAndRefusesPortalsAndBlockedTiles() {
		// A 2x2 footprint at (13, 10) covers up to (14, 11), and both corners give the box back.
		Object box = newObject(90, 5, 13, 10, 2, 2);
		assertTrue((Boolean) rig.call(lot, "addObject", box));
		assertSame(box, objectAt(13, 10));
		assertSame(box, objectAt(14, 11));
		assertSame(box, rig.call(lot, "getObjectById", 90));

		// Type 5 is refused on the portal at (7, 10), but type 16 is accepted there.
		assertFalse("on a portal", (Boolean) rig.call(lot, "addObject", newObject(91, 5, 7, 10, 1, 1)));
		assertNull(objectAt(7, 10));
		Object door = newObject(92, 16, 7, 10, 1, 1);
		assertTrue("doors may", (Boolean) rig.call(lot, "addObject", door));
		assertSame(door, objectAt(7, 10));

		// A tile of the box and a tile without terrain are both refused.
		assertFalse("on the box", (Boolean) rig.call(lot, "addObject", newObject(93, 5, 14, 11, 1, 1)));
		assertFalse("without terrain", (Boolean) rig.call(lot, "addObject", newObject(94, 5, 1, 16, 1, 1)));
	}

	@Test
	public void aSimInTheWayMovesToTheNearestFreeTile() {
		Object sim = rig.get(game, "selectedSim");
		// Placing on the sim's tile (6, 7) moves the sim to the nearest free tile, (5, 7).
		Object box = newObject(90, 5, 6, 7, 1, 1);
		assertTrue((Boolean) rig.call(lot, "addObject", box));
		assertSame(box, objectAt(6, 7));
		assertEquals(5, num(sim, "tileX"));
		assertEquals(7, num(sim, "tileY"));
		assertSame(sim, objectAt(5, 7));
	}

	@Test
	public void usingAnObjectShowsTheProgressThenFillsItsNeedAndTheGauge() {
		centreOn(11, 5);
		// The first confirm opens the object and the second uses it, back on screen 9 with the sim
		// busy.
		press(Canvas.FIRE);
		press(Canvas.FIRE);
		assertEquals(9, num(game, "screen"));
		Object sim = rig.get(game, "selectedSim");
		assertTrue(flag(sim, "busy"));
		Rig.sleep(700);
		assertTrue(num(game, "progress") > 0);
		// Moving the centre away from the fridge drops its yellow name, so any yellow left comes
		// from the progress bar.
		centreOn(2, 18);
		assertTrue("the progress bar", count(rig.paint(), YELLOW) > 0);
		int need = (Integer) rig.call(game, "getNeedLevel", 3);
		Rig.sleep(2500);
		assertFalse(flag(sim, "busy"));
		// Once the sim is no longer busy, need 3 has risen by 1024, the use count is 1 and the bar
		// is gone.
		assertEquals(need + 1024, rig.call(game, "getNeedLevel", 3));
		assertEquals(1, num(game, "focusIndex"));
		assertEquals(0, count(rig.paint(), YELLOW));
	}

	@Test
	public void poundSlidesTheSkillsPanelInAndOut() {
		hold(Canvas.KEY_POUND, 120);
		// 1500 ms lets the panel finish sliding before the frame is painted.
		Rig.sleep(1500);
		Image shot = rig.paint();
		assertEquals("five beads", 5 * 7 * 19, count(shot, BEAD));
		assertEquals(0, count(shot, NEEDS_BAR));
		hold(Canvas.KEY_POUND, 120);
		Rig.sleep(1500);
		shot = rig.paint();
		assertEquals(0, count(shot, BEAD));
		assertEquals(6 * 5 * 15, count(shot, NEEDS_BAR));
	}

	@Test
	public void starShowsTheCharacterAndTheRightSoftkeyThePhone() {
		hold(Canvas.KEY_STAR, 120);
		// Star toggles the character screen 7. Right softkey opens screen 11, left softkey screen
		// 12, which turns into 13 within 1200 ms. Two right softkey presses then lead back to 9.
		assertEquals(7, num(game, "screen"));
		Image shot = rig.paint();
		assertEquals(16 * 16, count(shot, PORTRAIT));
		assertTrue(count(shot, SIM) > 0);
		hold(Canvas.KEY_STAR, 120);
		assertEquals(9, num(game, "screen"));

		hold(RSK, 120);
		assertEquals(11, num(game, "screen"));
		assertEquals(6 * 16 * 16, count(rig.paint(), PORTRAIT));
		hold(LSK, 120);
		assertEquals(12, num(game, "screen"));
		Rig.sleep(1200);
		assertEquals(13, num(game, "screen"));
		shot = rig.paint();
		assertTrue("mood meter", count(shot, 0x30c030) > 0);
		assertTrue(count(shot, SIM) > 0);
		hold(RSK, 120);
		assertEquals(11, num(game, "screen"));
		hold(RSK, 120);
		assertEquals(9, num(game, "screen"));
	}

	@Test
	public void thePhoneIgnoresASoftkeyWithoutLabel() {
		hold(RSK, 120);
		Object[] widgets = (Object[]) rig.get(game, "widgets");
		// Clearing widget 14 makes the left softkey and confirm do nothing on screen 11, and
		// clearing 15 does the same for the right softkey.
		widgets[14] = null;
		hold(LSK, 120);
		press(Canvas.FIRE);
		assertEquals(11, num(game, "screen"));
		widgets[15] = null;
		hold(RSK, 120);
		assertEquals(11, num(game, "screen"));
	}

	@Test
	public void theTenthUseRaisesASkillInADialog() {
		// At a count of 9, one more use is the tenth. It resets the count to 0, raises skill 6 + 3
		// % 5 = 9 to level 2 and opens the dialog on screen 14, which confirm closes.
		rig.set(game, "focusIndex", 9);
		centreOn(11, 5);
		press(Canvas.FIRE);
		press(Canvas.FIRE);
		Rig.sleep(3000);
		assertEquals(14, num(game, "screen"));
		assertEquals(0, num(game, "focusIndex"));
		assertEquals(2, rig.call(game, "getSkillLevel", 6 + 3 % 5));
		Object[] widgets = (Object[]) rig.get(game, "widgets");
		assertEquals("Skill up!", rig.get(widgets[17], "text"));
		press(Canvas.FIRE);
		assertEquals(9, num(game, "screen"));
	}

	@Test
	public void hidingTheCanvasPausesTheLotAndShowingItResumes() {
		Object sim = rig.get(game, "selectedSim");
		centreOn(11, 9);
		hold(LSK, 120);
		// Showing another Displayable sets paused, and the walking sim keeps its tile for 600 ms.
		Display.getDisplay(rig.midlet).setCurrent(new Form("call"));
		rig.settle();
		assertTrue((Boolean) rig.get("Resources", "paused"));
		int x = num(sim, "tileX"), y = num(sim, "tileY");
		Rig.sleep(600);
		assertEquals(x, num(sim, "tileX"));
		assertEquals(y, num(sim, "tileY"));

		// Showing the canvas again clears paused, and within 600 ms the sim has moved on.
		Display.getDisplay(rig.midlet).setCurrent((Canvas) canvas);
		rig.settle();
		assertFalse((Boolean) rig.get("Resources", "paused"));
		Rig.sleep(600);
		assertTrue(num(sim, "tileX") != x || num(sim, "tileY") != y);
	}
}
