/*
 * Rounds are played through a simulated phone: each case sets GameScreen statics through the rig,
 * opens the game from the main menu, then reaches into the live logic object (currentPiece, board
 * cells, nextQueue, stats) to build an exact position before sending keys. The helpers are meant
 * to be called in that order, play first, because bar, fillBottom and blockTheTop all work on the
 * logic it returns. Together the cases cover moving, holding and dropping, line scoring, the end
 * of each of the three modes with its saved record, the pause menu, the demo's buy screen and the
 * sound switch.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

import rig.Rig;

public class GameTest {

	/** From the main menu, starts a round of the mode. */
	private static Object play(Phone p, int mode) {
		// Mode is read when the round starts, so it must be set before the menu entry is chosen: 0
		// marathon, 1 ultra, 2 forty lines, as Stats.paintLevel tells them apart.
		p.rig.set("GameScreen", "gameMode", Byte.valueOf((byte) mode));
		p.menu(0);
		assertEquals("GameScreen", p.topName());
		return p.rig.get(p.top(), "logic");
	}

	private static Object stats(Phone p, Object logic) {
		return p.rig.get(logic, "stats");
	}

	/** Makes the falling piece a flat four-cell bar at column x. */
	private static Object bar(Phone p, Object logic, int x) {
		Object piece = p.rig.get(logic, "currentPiece");
		p.rig.set(piece, "piece", p.rig.call("Piece", "get", 4));
		p.rig.set(piece, "rotation", 0);
		p.rig.set(piece, "x", x);
		return piece;
	}

	/** Fills the bottom row of the well except columns from..to. */
	private static void fillBottom(Phone p, Object logic, int from, int to) {
		// Cells are indexed [row][column] in a 20 by 10 well, row 19 being the floor; a nonzero
		// cell is filled.
		int[][] cells = (int[][]) p.rig.get(p.rig.get(logic, "board"), "cells");
		for (int x = 0; x < 10; x++) {
			cells[19][x] = x >= from && x <= to ? 0 : 1;
		}
	}

	private static int count(Image img, int rgb) {
		// countOther counts pixels of any other colour, so subtracting it from the pixel total
		// leaves the pixels of exactly rgb.
		return img.getWidth() * img.getHeight() - Rig.countOther(img, rgb);
	}

	@Test
	public void roundLoadsWithTheBarAndPiecesMoveRotateHoldAndDrop() {
		Phone p = Phone.atMenu(false);
		// Stored as a byte, like the other option statics, and read as the round's starting level.
		p.rig.set("GameScreen", "startLevel", Byte.valueOf((byte) 3));
		Object logic = play(p, 0);
		assertEquals("the starting level comes from the options", 3, p.rig.get(stats(p, logic), "level"));
		assertNotEquals("the loading bar moved", 0, p.rig.get("bluelava", "barPosition"));
		assertEquals("and was hidden", Boolean.FALSE, p.rig.get("bluelava", "barVisible"));
		// More than 10000 non-black pixels shows the play field was actually drawn.
		assertTrue(Rig.countOther(p.rig.paint(), 0x000000) > 10000);

		Object piece = bar(p, logic, 3);
		p.action(Canvas.LEFT);
		assertEquals(2, p.rig.get(piece, "x"));
		p.fire();
		assertEquals(1, p.rig.get(piece, "rotation"));
		// Key 0 holds the falling piece; a second press before a new piece arrives must leave
		// heldPiece the very same object.
		p.key(Canvas.KEY_NUM0);
		Object held = p.rig.get(logic, "heldPiece");
		assertSame(p.rig.call("Piece", "get", 4), p.rig.get(held, "piece"));
		p.key(Canvas.KEY_NUM0);
		assertSame("one hold per piece", held, p.rig.get(logic, "heldPiece"));
		Object next = p.rig.get(logic, "currentPiece");
		// UP drops the piece at once, locks it and brings the next one, and the drop earns points.
		p.action(Canvas.UP);
		assertNotSame("the dropped piece locked and the next came", next, p.rig.get(logic, "currentPiece"));
		assertTrue((Integer) p.rig.get(stats(p, logic), "score") > 0);

		// pieces fall by themselves
		piece = p.rig.get(logic, "currentPiece");
		int y = (Integer) p.rig.get(piece, "y");
		// Only real time passes here, so the gravity timer alone must move the piece down a row.
		p.sleep(1500);
		assertTrue((Integer) p.rig.get(piece, "y") > y);
	}

	@Test
	public void ghostIsDrawnOnlyWithItsOption() {
		Phone p = Phone.atMenu(false);
		Object piece = bar(p, play(p, 0), 3);
		Image img = Image.createImage(130, 160);
		Graphics g = img.getGraphics();
		// The ghost option is on by default, so red outline pixels appear besides the piece.
		p.rig.call(piece, "paint", g, 0, 0, 6);
		assertTrue("the outline is red", count(img, 0xFF0000) > 0);
		// Clearing to black between passes keeps red from the first draw from passing the second
		// check.
		g.setColor(0);
		g.fillRect(0, 0, 130, 160);
		p.rig.set("GameScreen", "ghost", Boolean.FALSE);
		p.rig.call(piece, "paint", g, 0, 0, 6);
		assertEquals(0, count(img, 0xFF0000));
		// The piece itself must still be drawn when the ghost is off.
		assertTrue(count(img, 0x00F0F0) > 0);
	}

	@Test
	public void linesClearAndScoreAndRaiseTheLevelWhilePiecesStopAtWallsAndBlocks() {
		Phone p = Phone.atMenu(false);
		Object logic = play(p, 0);
		Object stats = stats(p, logic);
		Object piece = bar(p, logic, 3);
		// From x 3, five presses would reach -2; the left wall keeps the bar at 0.
		for (int i = 0; i < 5; i++) {
			p.action(Canvas.LEFT);
		}
		assertEquals("the wall stops the piece", 0, p.rig.get(piece, "x"));
		int[][] cells = (int[][]) p.rig.get(p.rig.get(logic, "board"), "cells");
		// The bar's cells lie in row y+1, so a block in column 5 there blocks its right end: from
		// columns 0..3 one step reaches 1..4 and the next, to 5, is refused.
		cells[(Integer) p.rig.get(piece, "y") + 1][5] = 1;
		p.action(Canvas.RIGHT);
		p.action(Canvas.RIGHT);
		assertEquals("a block stops the piece", 1, p.rig.get(piece, "x"));
		cells[(Integer) p.rig.get(piece, "y") + 1][5] = 0;
		p.action(Canvas.LEFT);

		// The bar at x 0 exactly fills the gap in columns 0..3, so the drop completes the bottom
		// row.
		fillBottom(p, logic, 0, 3);
		// A lone block above the full row, which must fall to row 19 once the row is removed.
		cells[18][9] = 1;
		// Nine lines plus this clear makes ten, enough for the level to reach 2.
		p.rig.set(stats, "lines", 9);
		p.rig.set(stats, "score", 0);
		// Dropping from row y+1 to row 19 covers 18 - y rows; from y 0 that is 18 rows and 100 +
		// 36 = 136 points.
		int rows = 18 - (Integer) p.rig.get(piece, "y");
		p.action(Canvas.UP);
		assertEquals(10, p.rig.get(stats, "lines"));
		assertEquals("100 a line, 2 a row dropped", 100 + 2 * rows, p.rig.get(stats, "score"));
		assertEquals(2, p.rig.get(stats, "level"));
		// Only the low four bits are compared, so the moved block need only read 1 there.
		assertEquals("the rows above move down", 1, cells[19][9] & 15);
		assertEquals(0, cells[18][9]);
	}

	/** Fills the well below row 1 except its last column, and makes the bar fall onto it before an L. */
	private static void blockTheTop(Phone p, Object logic) {
		// Rows 2 to 19 are filled except column 9, so no row is ever complete and nothing clears
		// when the bar lands.
		int[][] cells = (int[][]) p.rig.get(p.rig.get(logic, "board"), "cells");
		for (int y = 2; y < 20; y++) {
			for (int x = 0; x < 9; x++) {
				cells[y][x] = 1;
			}
		}
		bar(p, logic, 3);
		((Object[]) p.rig.get(p.rig.get(logic, "nextQueue"), "queue"))[0] = p.rig.call("Piece", "get", 1);
	}

	@Test
	public void gameEndsWhenAPieceCannotEnterAndTheRecordIsSaved() {
		Phone p = Phone.atMenu(false);
		// A stored record of 10 against a score of 50 makes this end a new record.
		p.rig.set("GameScreen", "marathonScore", 10);
		Object logic = play(p, 0);
		p.rig.set(stats(p, logic), "score", 50);
		blockTheTop(p, logic);
		p.action(Canvas.UP);
		Object records = p.top();
		assertEquals("RecordsScreen", records.getClass().getName());
		assertEquals("NEW RECORD!", p.rig.get(records, "title"));
		Object score = p.rig.get(stats(p, logic), "score");
		assertEquals(score, p.rig.get(records, "score"));
		// The record must still be there after a fresh start of the MIDlet.
		p.nextStart();
		assertEquals(score, p.stat("marathonScore"));
		p.leaveRecords();
		assertEquals("MainMenuScreen", p.topName());
		// Leaving the records must unwind the whole game, leaving only the main menu on the stack.
		assertEquals("nothing is left under the menu", 1, ((java.util.Vector) p.rig.get("bluelava", "screenStack")).size());

		// a lower score is no record
		logic = play(p, 0);
		blockTheTop(p, logic);
		p.action(Canvas.UP);
		assertEquals("GAME OVER", p.rig.get(p.top(), "title"));
		assertEquals(score, p.stat("marathonScore"));
	}

	@Test
	public void ultraEndsWhenTheTimeIsUp() {
		Phone p = Phone.atMenu(false);
		Object logic = play(p, 1);
		p.rig.set(stats(p, logic), "score", 70);
		// 598 ticks is 119 s by Stats.seconds; 700 ms adds about three 200 ms ticks, carrying the
		// clock past the time limit.
		p.rig.set(stats(p, logic), "ticks", 598);
		p.sleep(700);
		Object records = p.top();
		assertEquals("RecordsScreen", records.getClass().getName());
		assertEquals("NEW RECORD!", p.rig.get(records, "title"));
		assertEquals(70, p.stat("ultraScore"));
	}

	@Test
	public void fortyLinesEndsAtTheGoalKeepingTheLowerTime() {
		Phone p = Phone.atMenu(false);
		for (int round = 0; round < 2; round++) {
			Object logic = play(p, 2);
			// One more line reaches the 40 line goal.
			p.rig.set(stats(p, logic), "lines", 39);
			// 300 ticks is 60 s and 400 is 80 s; the slower second run is no record, so the stored
			// time stays 60.
			p.rig.set(stats(p, logic), "ticks", round == 0 ? 300 : 400);
			bar(p, logic, 0);
			fillBottom(p, logic, 0, 3);
			p.action(Canvas.UP);
			Object records = p.top();
			assertEquals("RecordsScreen", records.getClass().getName());
			assertEquals(round == 0 ? "NEW RECORD!" : "GAME OVER", p.rig.get(records, "title"));
			assertEquals(round == 0 ? 60 : 80, p.rig.get(records, "time"));
			assertEquals(60, p.stat("fortyLinesTime"));
			p.leaveRecords();
		}
	}

	@Test
	public void pauseMenuResumesOpensOptionsAndQuitsAfterAsking() {
		Phone p = Phone.atMenu(false);
		Object logic = play(p, 0);
		p.key(Phone.RIGHT_SOFT);
		assertEquals("PauseScreen", p.topName());
		assertEquals(Boolean.TRUE, p.rig.call(logic, "isPaused"));
		assertEquals("the game clock stops", 0, p.rig.get("bluelava", "pauseCount"));
		p.fire();
		assertEquals("GameScreen", p.topName());
		assertEquals(Boolean.FALSE, p.rig.call(logic, "isPaused"));

		// A system pause while already paused keeps PauseScreen on top, and startApp does not
		// resume play by itself.
		p.rig.call(p.rig.midlet, "pauseApp");
		assertEquals("PauseScreen", p.topName());
		p.rig.call(p.rig.midlet, "startApp");
		assertEquals("PauseScreen", p.topName());
		p.down(2);
		p.fire();
		assertEquals("OptionsScreen", p.topName());
		p.fire();
		assertEquals("PauseScreen", p.topName());
		// The pause menu kept OPTIONS selected, so one step down reaches QUIT.
		p.down(1);
		p.fire();
		assertEquals("ExitConfirmScreen", p.topName());
		p.fire();
		assertEquals("PauseScreen", p.topName());
		// QUIT is still selected, so fire opens the confirmation again and the second entry
		// confirms.
		p.fire();
		p.down(1);
		p.fire();
		assertEquals("MainMenuScreen", p.topName());
		assertEquals(1, ((java.util.Vector) p.rig.get("bluelava", "screenStack")).size());
	}

	@Test
	public void demoRoundEndsOnTheBuyScreen() {
		Phone p = Phone.atMenu(true);
		Object logic = play(p, 0);
		// The ended flag is noticed on the next key, which leads to the buy screen in demo mode.
		p.rig.set(logic, "over", Boolean.TRUE);
		p.action(Canvas.LEFT);
		assertEquals("BuyScreen", p.topName());
		p.key(Phone.RIGHT_SOFT);
		assertEquals("MainMenuScreen", p.topName());
		logic = play(p, 0);
		p.rig.set(logic, "over", Boolean.TRUE);
		p.action(Canvas.LEFT);
		p.key(Phone.LEFT_SOFT);
		assertTrue(p.rig.destroyed());
		assertEquals("http://localhost/buy", p.exitURI());
	}

	@Test
	public void soundPlaysOnlyWhenOn() {
		Phone p = Phone.atMenu(false);
		Object logic = play(p, 0);
		p.action(Canvas.UP);
		assertEquals("a piece locked", 0, p.rig.get("SoundSettings", "playing"));
		// The range is given backwards on purpose: stopSound takes its bounds in either order, and
		// 0 lies between them.
		p.rig.call("SoundSettings", "stopSound", 2, 0);
		assertEquals(-1, p.rig.get("SoundSettings", "playing"));
		p.rig.call("SoundSettings", "setSoundOn", false);
		p.action(Canvas.UP);
		assertEquals(-1, p.rig.get("SoundSettings", "playing"));
	}
}
