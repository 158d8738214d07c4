/*
 * Plays a round of pool against the computer from the main menu and checks each step: the versus
 * slide, the racked table, aiming and charging, the ball physics, the group and foul rules,
 * placing the cue ball, the pause panel and the timed end. Ball n is entry n of `actorPool`, and
 * ball 0 is the cue ball. Positions use fixed point with 14 fraction bits, and y is stored
 * negated, so `put` writes x << 14 and -(y << 14). Tests that set fields by hand first pause the
 * app, or use `shot`, which sets the result of a shot directly and calls the engine's `resolve`
 * instead of rolling the balls.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import rig.Rig;

/** A round of pool against the computer. */
public class RoundTest {
	/**
	 * Values of the `phase` field of `GameCanvas` at each step of a round.
	 */
	static final int VERSUS = 0, AIM = 1, CHARGE = 2, ROLL = 3, THINK = 5, PLACE = 6, OVER = 7;

	static int phase(Rig rig) {
		return MenuTest.num(rig, "GameCanvas", "phase");
	}

	/**
	 * Polls once per 50 ms for at most ms / 50 tries, so 3000 gives 60 tries, then asserts the
	 * phase.
	 */
	static void waitPhase(Rig rig, int phase, int ms) {
		for (int i = 0; i < ms / 50 && phase(rig) != phase; i++) {
			Rig.sleep(50);
		}
		assertEquals(phase, phase(rig));
	}

	/** Starts, plays from the menu and waits for the player's first aim. */
	static Rig play() {
		Rig rig = MenuTest.menu();
		MenuTest.select(rig, 1);
		rig.key(rig.keyFor(Canvas.FIRE));
		MenuTest.waitFor(rig, 26);
		Rig.sleep(150);
		return rig;
	}

	static Object ball(Rig rig, int n) {
		return ((Object[]) rig.get("GameCanvas", "actorPool"))[n];
	}

	static int get(Rig rig, Object o, String f) {
		return ((Number) rig.get(o, f)).intValue();
	}

	/**
	 * `dirX` and `dirY` are a direction in the same 1 << 14 scale, so 16384 is 1.0, and -11585,
	 * 11585 is about 0.707 on each axis, a diagonal of length one. Setting `hold` to 0 puts the
	 * ball on the table.
	 */
	static void put(Rig rig, Object b, int x, int y, int dirX, int dirY, int speed) {
		rig.set(b, "px", x << 14);
		rig.set(b, "py", -(y << 14));
		int[] vel = (int[]) rig.get(b, "vel");
		vel[0] = dirX;
		vel[1] = dirY;
		rig.set(b, "speed", speed);
		rig.set(b, "hold", 0);
	}

	/** Sets up the outcome of a shot by the side to play and lets the rules judge it. */
	static void shot(Rig rig, int first, int... potted) {
		// Each potted ball sets its own bit and is taken off the table; for example `shot(rig, 10,
		// 10)` makes the mask 1 << 10 = 1024 with a first hit on ball 10.
		int mask = 0;
		for (int b : potted) {
			mask |= 1 << b;
			rig.set(ball(rig, b), "hold", 1);
		}
		rig.set("Actor", "firstHit", first);
		rig.set("Actor", "potted", mask);
		rig.call(MenuTest.engine(rig), "resolve");
	}

	/**
	 * Index 16 of a side's slot row counts the balls still listed for that side; index 0 holds the
	 * eight once it joins.
	 */
	static int[] slots(Rig rig, int side) {
		return ((int[][]) rig.get("GameMenu", "levelSlots"))[side];
	}

	/** Whether the ball's icon in the ball lists is linked into its draw list. */
	static boolean shown(Rig rig, int ball) {
		return (Boolean) rig.call(((Object[]) rig.get("GameMenu", "slotSprites"))[ball], "isInList");
	}

	@Test
	public void versusThenTheRackedTableWithItsPockets() {
		Rig rig = play();
		assertEquals(VERSUS, phase(rig));
		assertEquals(1027, get(rig, rig.get("GameCanvas", "slide"), "type"));
		rig.key(rig.keyFor(Canvas.FIRE));
		waitPhase(rig, AIM, 3000);
		Object[] pockets = (Object[]) rig.get("GameCanvas", "pockets");
		// Pocket 0 sits at x 11, and pocket 5 at y 150, stored negated as -(150 << 14).
		assertEquals(11 << 14, get(rig, pockets[0], "px"));
		assertEquals(-(150 << 14), get(rig, pockets[5], "py"));
		int onTable = 0;
		// Walks the draw list from `activePiece` through `nextActor`, counting balls whose `hold`
		// is 0; a full rack with the cue ball gives 16.
		for (Object b = rig.get("GameCanvas", "activePiece"); b != null; b = rig.get(b, "nextActor")) {
			onTable += get(rig, b, "hold") == 0 ? 1 : 0;
		}
		assertEquals(16, onTable);
		// Reads back the painted 128 by 160 frame; pixel index is row * 128 + column, so the
		// pocket check reads row 10, column 30.
		int[] px = new int[128 * 160];
		rig.paint().getRGB(px, 0, 128, 0, 0, 128, 160);
		assertEquals("a pocket is drawn", 0, px[10 * 128 + 19 + 11] & 0xFFFFFF);
		assertEquals("the felt", 0x145A28, px[80 * 128 + 40] & 0xFFFFFF);
		assertEquals(20, get(rig, rig.get(ball(rig, 8), "sprite"), "type"));
	}

	@Test
	public void aimGuideFindsTheFirstBallAndTheShotIsStruck() {
		Rig rig = play();
		rig.key(rig.keyFor(Canvas.FIRE));
		waitPhase(rig, AIM, 3000);
		Rig.sleep(200);
		Object focus = rig.get("GameCanvas", "focusSprite");
		assertNotNull("straight up the guide meets the rack's apex", focus);
		assertEquals(1, get(rig, focus, "faction"));
		assertEquals(1, (short) get(rig, rig.call("GameCanvas", "object", 61), "frameIndex"));
		int[] aim = ((int[]) rig.get("GameCanvas", "aimDirection")).clone();
		// LEFT changes the x part of the aim, and RIGHT turns it back before the shot.
		rig.key(rig.keyFor(Canvas.LEFT));
		assertTrue(aim[0] != ((int[]) rig.get("GameCanvas", "aimDirection"))[0]);
		rig.key(rig.keyFor(Canvas.RIGHT));
		rig.key(rig.keyFor(Canvas.FIRE));
		assertEquals(CHARGE, phase(rig));
		Rig.sleep(300);
		assertTrue(MenuTest.num(rig, "GameCanvas", "chargeLevel") > 0);
		rig.key(rig.keyFor(Canvas.FIRE));
		assertEquals(ROLL, phase(rig));
		// Waits up to 300 * 50 ms, about 15 s, for every ball to stop.
		for (int i = 0; i < 300 && phase(rig) == ROLL; i++) {
			Rig.sleep(50);
		}
		assertTrue(phase(rig) != ROLL);
		assertEquals(1, MenuTest.num(rig, "Actor", "firstHit"));
		assertTrue(get(rig, ball(rig, 1), "py") != -(45 << 14));
	}

	@Test
	public void ballsRollSlowCollideBounceAndDrop() {
		Rig rig = play();
		rig.key(rig.keyFor(Canvas.FIRE));
		waitPhase(rig, AIM, 3000);
		// Pauses so the loop moves nothing while the balls are placed and the shot is struck by
		// hand.
		rig.call(rig.midlet, "pauseApp");
		Rig.sleep(100);
		for (int n = 1; n < 16; n++) {
			rig.set(ball(rig, n), "hold", 1);
		}
		Object cue = ball(rig, 0);
		// The cue ball at (45, 120) is 30 units below ball 7 at (45, 90); `strike` sends it off
		// with the charge set just before.
		put(rig, cue, 45, 120, 0, 0, 0);
		put(rig, ball(rig, 7), 45, 90, 0, 0, 0);
		rig.set("GameCanvas", "chargeLevel", 3686);
		rig.call(MenuTest.engine(rig), "strike");
		// Ball 6 is sent right toward the side cushion, and ball 5 is sent diagonally from near
		// the corner so that it drops.
		put(rig, ball(rig, 6), 70, 130, 16384, 0, 2 << 14);
		put(rig, ball(rig, 5), 20, 19, -11585, 11585, 2 << 14);
		rig.call(rig.midlet, "startApp");
		for (int i = 0; i < 200 && phase(rig) == ROLL; i++) {
			Rig.sleep(50);
		}
		assertTrue("all came to rest", phase(rig) != ROLL);
		assertEquals(7, MenuTest.num(rig, "Actor", "firstHit"));
		// py is minus y, so a larger py lies further up the table: ball 7 must end at least 5
		// units beyond the cue ball, and past y 85.
		assertTrue("the struck ball took the speed", get(rig, ball(rig, 7), "py") > get(rig, cue, "py") + (5 << 14) - 4);
		assertTrue("it rolled on", get(rig, ball(rig, 7), "py") > -(85 << 14));
		assertTrue("the side ball came back off the cushion", ((int[]) rig.get(ball(rig, 6), "vel"))[0] < 0);
		assertTrue(get(rig, ball(rig, 6), "px") < (70 << 14));
		assertEquals(1, get(rig, ball(rig, 5), "hold"));
		assertEquals(1 << 5, MenuTest.num(rig, "Actor", "potted"));
	}

	@Test
	public void rulesAssignGroupsKeepTheTurnAndAnEarlyEightLoses() {
		Rig rig = play();
		rig.key(rig.keyFor(Canvas.FIRE));
		waitPhase(rig, AIM, 3000);
		// Sets the shot counter to 2 so the round is past the opening shot; group assignment and
		// fouls then apply.
		rig.set("GameCanvas", "shots", 2);
		// Potting stripe 10 gives the player stripes (2) and the computer solids (1); the counts
		// become 7 - 1 = 6 for the player and 7 for the computer.
		shot(rig, 10, 10);
		int[] groups = (int[]) rig.get("GameCanvas", "groups");
		assertEquals("stripes to the player", 2, groups[0]);
		assertEquals(1, groups[1]);
		assertEquals(0, MenuTest.num(rig, "GameCanvas", "activeIndex"));
		assertEquals(6, slots(rig, 0)[16]);
		assertEquals(7, slots(rig, 1)[16]);
		assertTrue("the player's stripes show", shown(rig, 11));
		assertTrue("the computer's solids show", shown(rig, 1));
		assertFalse("a potted ball does not", shown(rig, 10));
		waitPhase(rig, AIM, 3000);

		// Potting own stripe 11 keeps the turn, and the player's count drops from 6 to 5.
		shot(rig, 11, 11);
		assertEquals("an own ball keeps the turn", 0, MenuTest.num(rig, "GameCanvas", "activeIndex"));
		assertFalse((Boolean) rig.get("GameCanvas", "ballInHand"));
		assertEquals(5, slots(rig, 0)[16]);
		assertFalse("the potted ball leaves the list on screen", shown(rig, 11));
		waitPhase(rig, AIM, 3000);

		// With stripes still on the table, potting the eight ends the round with the computer,
		// side 1, as winner.
		shot(rig, 8, 8);
		waitPhase(rig, OVER, 1000);
		assertEquals("the eight before the group loses", 1, MenuTest.num(rig, "GameCanvas", "winner"));
	}

	@Test
	public void theEightJoinsAClearedSideOnlyOnce() {
		Rig rig = play();
		rig.key(rig.keyFor(Canvas.FIRE));
		waitPhase(rig, AIM, 3000);
		// Paused so that the computer does not take its turn between the scripted shots.
		rig.call(rig.midlet, "pauseApp");
		Rig.sleep(100);
		rig.set("GameCanvas", "shots", 2);
		shot(rig, 10, 10);
		// The last six stripes go down, so the player's list empties and the eight joins it,
		// giving count 1 with 8 at index 0.
		shot(rig, 9, 9, 11, 12, 13, 14, 15);
		assertEquals(1, slots(rig, 0)[16]);
		assertEquals(8, slots(rig, 0)[0]);
		assertTrue(shown(rig, 8));
		// A first hit on solid 3 with nothing potted passes the turn to the computer, and its own
		// shot must not add the eight again.
		shot(rig, 3);
		assertEquals(1, MenuTest.num(rig, "GameCanvas", "activeIndex"));
		shot(rig, 1);
		assertEquals("the computer's shot adds no second eight", 1, slots(rig, 0)[16]);
	}

	@Test
	public void wrongBallFirstHandsTheComputerItsTurn() {
		Rig rig = play();
		rig.key(rig.keyFor(Canvas.FIRE));
		waitPhase(rig, AIM, 3000);
		rig.set("GameCanvas", "shots", 3);
		int[] groups = (int[]) rig.get("GameCanvas", "groups");
		// Gives the player solids and the computer stripes, so a first hit on stripe 9 is a foul
		// even though solid 2 drops.
		groups[0] = 1;
		groups[1] = 2;
		shot(rig, 9, 2);
		assertEquals(1, MenuTest.num(rig, "GameCanvas", "activeIndex"));
		assertTrue((Boolean) rig.get("GameCanvas", "ballInHand"));
		assertTrue("the sides swap", (Boolean) rig.get("GameMenu", "animating"));
		// During its think phase the computer shows the bubble sprite; it then shoots, so the cue
		// ball has speed and the aim points down the table.
		waitPhase(rig, THINK, 3000);
		Object bubble = rig.get("GameCanvas", "bubble");
		assertEquals(77, get(rig, bubble, "type"));
		assertTrue((Boolean) rig.call(bubble, "isInList"));
		waitPhase(rig, ROLL, 3000);
		assertTrue(get(rig, ball(rig, 0), "speed") > 0);
		int[] aim = (int[]) rig.get("GameCanvas", "aimDirection");
		assertTrue("it aims at a ball", aim[1] > 0);
	}

	@Test
	public void scratchGivesThePlayerTheBallInHand() {
		Rig rig = play();
		rig.key(rig.keyFor(Canvas.FIRE));
		waitPhase(rig, AIM, 3000);
		rig.set("GameCanvas", "shots", 3);
		rig.set("GameCanvas", "activeIndex", 1);
		// With the computer to play, potting ball 0, the cue ball, gives the turn to the player,
		// puts the cue ball back and opens the place phase.
		shot(rig, 3, 0);
		assertEquals(0, MenuTest.num(rig, "GameCanvas", "activeIndex"));
		Object cue = ball(rig, 0);
		assertEquals("the cue ball is back on the table", 0, get(rig, cue, "hold"));
		waitPhase(rig, PLACE, 3000);
		int x = get(rig, cue, "px");
		rig.key(rig.keyFor(Canvas.LEFT));
		Rig.sleep(100);
		assertTrue(get(rig, cue, "px") < x);
		rig.key(rig.keyFor(Canvas.FIRE));
		assertEquals(AIM, phase(rig));
	}

	@Test
	public void pausePanelOffersItsThreeOptions() {
		Rig rig = play();
		rig.key(rig.keyFor(Canvas.FIRE));
		waitPhase(rig, AIM, 3000);
		// Keys are handled before `rig.key` returns, since each state is checked right after with
		// no wait.
		rig.key(MenuTest.RIGHT_SOFT);
		assertEquals(1, MenuTest.num(rig, "GameMenu", "messageState"));
		Object[] rows = (Object[]) rig.get("GameCanvas", "actors");
		assertEquals("Main menu", rig.call("GameCanvas", "getSlotName", rows[2]));
		assertTrue(Rig.countOther(rig.paint(), 0) > 1000);
		rig.key(rig.keyFor(Canvas.FIRE));
		assertEquals("continue", 0, MenuTest.num(rig, "GameMenu", "messageState"));
		assertEquals(AIM, phase(rig));
		rig.key(MenuTest.RIGHT_SOFT);
		// Two DOWN presses move to the third row, "Main menu", which returns to screen 89.
		rig.key(rig.keyFor(Canvas.DOWN));
		rig.key(rig.keyFor(Canvas.DOWN));
		rig.key(rig.keyFor(Canvas.FIRE));
		MenuTest.waitFor(rig, 89);
	}

	@Test
	public void endShowsTheResultsRowByRowThenTheMenu() {
		Rig rig = play();
		rig.key(rig.keyFor(Canvas.FIRE));
		waitPhase(rig, AIM, 3000);
		// With 100 ms left on the clock the round ends by time, with `winner` -1 and screen 83
		// titled "Time up".
		rig.set("GameCanvas", "timeLeftMs", 100);
		waitPhase(rig, OVER, 1000);
		assertEquals(-1, MenuTest.num(rig, "GameCanvas", "winner"));
		MenuTest.waitFor(rig, 83);
		assertEquals("Time up", rig.call("GameCanvas", "getSlotName", ((Object[]) rig.get("GameCanvas", "actors"))[0]));
		// Waits up to about 3 s for the results to finish appearing row by row; three rows are
		// expected.
		for (int i = 0; i < 60 && !(Boolean) rig.get("GameCanvas", "revealDone"); i++) {
			Rig.sleep(50);
		}
		assertEquals(3, MenuTest.num(rig, "GameMenu", "revealCount"));
		assertEquals(124, ((Integer) rig.get(MenuTest.engine(rig), "hintRight")).intValue());
		rig.key(rig.keyFor(Canvas.FIRE));
		MenuTest.waitFor(rig, 89);
		assertNull("the round's sprites are gone", ((Object[]) rig.get("Sprite", "listHeads"))[0]);
	}
}
