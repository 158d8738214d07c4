/*
 * Plays rounds of the 003 game, mostly reached through Game.toRound, which goes from the start
 * through the new-game menu to phase 3 and runs the READY tasks at once. Tests read the round's
 * settings object by field name (phase, lives, score, tiles, ghosts, tasks, timers). They steer it
 * with held keys or by writing fields directly, such as moving a ghost onto the player, raising
 * dotsEaten to a threshold, or shortening a task's remaining time. keepGhostsHome is used where a
 * death would disturb what is checked. Tiles are indexed column * 32 + row; the tests treat values
 * below 192 as walkable, 16 as a dot and 20 as a pellet.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Test;

import rig.Rig;

public class RoundTest {
	@After
	public void stopGames() {
		Game.stopAll();
	}

	@Test
	public void roundDrawsTheMazeThenThePlayerRunsTheCorridorsEatingDots() {
		Game game = Game.start().toMainMenu(0);
		game.choose(1);
		game.key(Game.LEFT_SOFT);
		// Phase 2 is the READY wait: the maze is already built, but its tasks have not run yet.
		game.waitFor("READY", () -> game.screen().getClass().getName().equals("GameplayScreen") && game.phase() == 2);
		// An offscreen 128x150 image lets the maze paint on its own; more than 1500 non-black
		// pixels show that walls and dots were drawn.
		Image image = Image.createImage(128, 150);
		game.rig.call(game.maze(), "paint", image.getGraphics());
		assertTrue("walls and dots are drawn", Rig.countOther(image, 0) > 1500);
		int dots = 0;
		int pellets = 0;
		for (int t : (int[]) game.get("tiles")) {
			dots += t == 16 ? 1 : 0;
			pellets += t == 20 ? 1 : 0;
		}
		assertEquals(4, pellets);
		assertTrue(dots > 200);
		// Zeroing the pending tasks' delays moves the round from READY into play (phase 3).
		game.runTasks();
		game.waitFor("play", () -> game.phase() == 3);

		// the left key runs the player to the left of the screen (board x grows), right back
		int x = game.playerInt("x");
		// Board x grows as the player moves left on screen, so LEFT raises x, while toScreen puts
		// the new position in the left half (screen x below 64 of 128).
		game.hold(Canvas.LEFT, 300);
		assertTrue(game.playerInt("x") > x);
		int[] screen = (int[]) game.rig.call(game.maze(), "toScreen", game.playerInt("x"), game.playerInt("y"));
		assertTrue(screen[0] < 64);
		x = game.playerInt("x");
		game.hold(Canvas.RIGHT, 300);
		assertTrue(game.playerInt("x") < x);
		// up is a wall at the start; held, the player runs on and turns up where the way opens
		int row = game.playerInt("row");
		// UP is held in 15 short bursts. After each burst the player's tile must be walkable, and
		// by the end its row must be lower, meaning it turned up where a gap opened.
		for (int i = 0; i < 15; i++) {
			game.hold(Canvas.UP, 100);
			assertTrue("never inside a wall", game.tile(game.playerInt("column"), game.playerInt("row")) < 192);
		}
		assertTrue(game.playerInt("row") < row);
		int eaten = (Integer) game.get("dotsEaten");
		assertTrue(eaten > 3);
		// The score must be at least one point per dot eaten, and the default mode gives 3 lives.
		assertTrue((Integer) game.get("score") >= eaten);
		assertEquals(3, game.get("lives"));
	}

	@Test
	public void ghostsLeaveTheHouseAndTurnBlueOnAPelletWhenOneIsEatenForPoints() {
		Game game = Game.start().toRound(0);
		Object ghost = game.ghost(1);
		assertEquals(0, game.rig.get(ghost, "outside"));
		game.waitFor("ghost 1 out", () -> (Integer) game.rig.get(ghost, "outside") == 1);
		int px = (Integer) game.rig.get(ghost, "pixelX");
		int py = (Integer) game.rig.get(ghost, "pixelY");
		game.waitFor("it moves", () -> px != (Integer) game.rig.get(ghost, "pixelX") || py != (Integer) game.rig.get(ghost, "pixelY"));
		// Setting modeTimer to 100 cuts the current mode short, so the switch to mode 1 comes
		// within the wait.
		game.rig.set(ghost, "modeTimer", 100);
		game.waitFor("the chase", () -> (Integer) game.rig.get(ghost, "mode") == 1);
		Object first = game.ghost(0);
		game.rig.set(first, "modeTimer", 100);
		// In that mode, ghost 0's target tile must equal the player's own column and row.
		game.waitFor("ghost 0 heading for the player", () -> game.rig.get(first, "targetX").equals(game.playerInt("column"))
				&& game.rig.get(first, "targetY").equals(game.playerInt("row")));

		// a pellet just ahead of the player
		int[] tiles = (int[]) game.get("tiles");
		int column = game.playerInt("column");
		int row = game.playerInt("row");
		// Every walkable tile up to two columns either side of the player on its row becomes a
		// pellet. A short run left then eats one; RIGHT is tried only if LEFT did not frighten the
		// ghost.
		for (int c = column - 2; c <= column + 2; c++) {
			if (tiles[c * 32 + row] < 192) {
				tiles[c * 32 + row] = 20;
			}
		}
		game.hold(Canvas.LEFT, 250);
		if (!(Boolean) game.rig.get(ghost, "frightened")) {
			game.hold(Canvas.RIGHT, 250);
		}
		game.waitFor("blue ghosts", () -> (Boolean) game.rig.get(ghost, "frightened"));
		// Frightened ghosts move at speed 17 while powerTimer counts down.
		assertEquals(17, game.rig.get(ghost, "speed"));
		assertTrue((Integer) game.get("powerTimer") > 0);
		int score = (Integer) game.get("score");
		// meet keeps placing ghost 1 on the player until it is marked eaten. The score must rise
		// by at least 20, and the player must stay alive (state 0).
		game.meet(1, () -> (Boolean) game.rig.get(ghost, "eaten"));
		assertTrue((Integer) game.get("score") >= score + 20);
		assertEquals(1, game.get("ghostsEaten"));
		assertEquals(0, game.playerInt("state"));
		// Once its eyes are home, eaten clears, and the lives are untouched.
		game.waitFor("the eyes home", () -> !(Boolean) game.rig.get(ghost, "eaten"));
		assertEquals(3, game.get("lives"));
	}

	@Test
	public void aGhostCatchingThePlayerCostsOneLifeThenTheLastLifeEndsTheGame() {
		Game game = Game.start().toRound(0);
		// State 1 marks the caught player; deathPhase 1 is the animation, and phase 10 the next
		// round with one life fewer.
		game.meet(0, () -> game.playerInt("state") == 1);
		game.waitFor("the death animation", () -> game.playerInt("deathPhase") == 1);
		game.waitFor("the next round", () -> game.phase() == 10);
		assertEquals(2, game.get("lives"));
		// waitRunningTasks skips the restart delays; the player is back at x 128.
		game.waitRunningTasks("play again", () -> game.phase() == 3);
		assertEquals(0, game.playerInt("state"));
		assertEquals(128, game.playerInt("x"));
		// After a 300 ms pause, the lives must still be 2, so a single catch took only one life.
		Rig.sleep(300);
		assertEquals("one life only", 2, game.get("lives"));

		// With one life left, the next catch ends the game: phase 37, then the GAME OVER prompt
		// with lives at 0.
		game.rig.set(game.settings(), "lives", 1);
		game.meet(0, () -> game.playerInt("state") == 1);
		game.waitFor("the end", () -> game.phase() == 37);
		game.waitRunningTasks("GAME OVER", () -> game.rig.get(game.screen(), "promptBox") != null);
		assertEquals(0, game.get("lives"));
		assertTrue(game.prompt().startsWith("GAME OVER!"));
	}

	@Test
	public void theBonusItemAppearsAtSeventyDotsCanBeEatenAndLeavesAfterItsTime() {
		Game game = Game.start().toRound(0).keepGhostsHome();
		// Setting dotsEaten to 69 means the next dot is the seventieth, which brings the item at
		// tile 16,18, a walkable tile.
		game.rig.set(game.settings(), "dotsEaten", 69);
		game.waitFor("the bonus item", () -> (Integer) game.get("fruitValue") != 0);
		Object fruit = game.get("fruit");
		assertEquals(16, game.rig.get(fruit, "tileX"));
		assertEquals(18, game.rig.get(fruit, "tileY"));
		assertTrue(game.tile(16, 18) < 192);
		// brought to the player, it is eaten for 100 points
		int score = (Integer) game.get("score");
		long end = System.currentTimeMillis() + 5000;
		// The item is moved onto the player's tile every 10 ms until fruitValue drops to 0. The
		// assertion accepts any score gain of 10 or more.
		while ((Integer) game.get("fruitValue") != 0) {
			game.rig.set(fruit, "tileX", game.playerInt("column"));
			game.rig.set(fruit, "tileY", game.playerInt("row"));
			assertTrue(System.currentTimeMillis() < end);
			Rig.sleep(10);
		}
		assertTrue((Integer) game.get("score") >= score + 10);

		// the second one is left alone: it goes after its ten seconds
		game.rig.set(game.settings(), "dotsEaten", 169);
		game.waitFor("the second item", () -> (Integer) game.get("fruitValue") != 0);
		// The item's removal is task code 1, queued with more than 9000 ms left. Cutting that to
		// 300 ms lets the test see it leave.
		Object task = ((java.util.Vector) game.get("tasks")).lastElement();
		assertEquals(1, game.rig.call(task, "getCode"));
		assertTrue((Long) game.rig.get(task, "remaining") > 9000);
		game.rig.set(task, "remaining", 300L);
		game.waitFor("the item gone", () -> (Integer) game.get("fruitValue") == 0);
	}

	@Test
	public void theMovingBonusItemOfTheSecondVariantFollowsTheCorridors() {
		Game game = Game.start().toRound(1).keepGhostsHome();
		// In variant 1 the item moves. It is sampled ten times, 200 ms apart; shifting pixelX and
		// pixelY right by 3 gives its 8-pixel tile, which must stay walkable.
		game.rig.set(game.settings(), "dotsEaten", 69);
		game.waitFor("the bonus item", () -> (Integer) game.get("fruitValue") != 0);
		Object fruit = game.get("fruit");
		int x = (Integer) game.rig.get(fruit, "pixelX");
		for (int i = 0; i < 10; i++) {
			Rig.sleep(200);
			int c = (Integer) game.rig.get(fruit, "pixelX") >> 3;
			int r = (Integer) game.rig.get(fruit, "pixelY") >> 3;
			assertTrue("on a free tile", game.tile(c, r) < 192);
		}
		assertTrue(x != (Integer) game.rig.get(fruit, "pixelX"));
	}

	@Test
	public void eatingTheLastDotClearsTheMazeAndShowsTheClearTime() {
		Game game = Game.start().toRound(0).keepGhostsHome();
		int total = (Integer) game.rig.get(game.maze(), "dotsTotal");
		// Setting dotsEaten to one below dotsTotal means the next dot eaten clears the maze,
		// reaching phase 12 or later.
		game.rig.set(game.settings(), "dotsEaten", total - 1);
		game.waitFor("maze cleared", () -> game.phase() >= 12);
		game.waitRunningTasks("CLEAR TIME", () -> game.rig.get(game.screen(), "promptBox") != null);
		// The time used is totalTime minus timeLeft, in ms. For example, 30000 - 17450 = 12550
		// reads "12.5 sec": whole seconds, then the tenths digit.
		long used = (Long) game.get("totalTime") - (Long) game.get("timeLeft");
		assertTrue(game.prompt().startsWith("CLEAR TIME: " + used / 1000 + "." + used % 1000 / 100 + " sec"));
		assertEquals(38, game.phase());
	}

	@Test
	public void theDemoClockEndsTheGameWithTimeUpWhosePromptBuysOrGoesToTheTitle() {
		Game game = Game.start().toRound(1).keepGhostsHome();
		// Variant 1 runs on a 30000 ms clock. Setting timeLeft to 300 runs it out, giving the TIME
		// UP prompt, whose left soft key ends with the second buy address.
		assertEquals(30000L, game.get("totalTime"));
		long left = (Long) game.get("timeLeft");
		game.waitFor("the clock running", () -> (Long) game.get("timeLeft") < left);
		game.rig.set(game.settings(), "timeLeft", 300L);
		game.waitRunningTasks("TIME UP", () -> game.rig.get(game.screen(), "promptBox") != null);
		assertTrue(game.prompt().startsWith("TIME UP!"));
		game.key(Game.LEFT_SOFT);
		assertTrue(game.rig.destroyed());
		assertEquals("http://localhost/buy1", game.rig.get("com.sprintpcs.util.System", "exitURI"));

		Game title = Game.start().toRound(0);
		title.rig.set(title.settings(), "timeLeft", 300L);
		title.waitRunningTasks("TIME UP", () -> title.rig.get(title.screen(), "promptBox") != null);
		// In variant 0, the prompt's right soft key returns to the TitleScreen's variant choice
		// (menu screen 34).
		title.key(Game.RIGHT_SOFT);
		title.waitFor("the variant choice", () -> title.screen().getClass().getName().equals("TitleScreen") && title.menuScreen() == 34);
	}

	@Test
	public void pauseHoldsTheRoundAndItsMenuOffersResumeOptionsHelpEndGameAndBuy() {
		Game game = Game.start().toRound(0).keepGhostsHome();
		// The right soft key toggles pause. Over 400 ms, neither timeLeft nor the player's x may
		// change, and scoreBox shows the SCORE lines.
		game.key(Game.RIGHT_SOFT);
		assertEquals(true, game.get("paused"));
		long left = (Long) game.get("timeLeft");
		int x = game.playerInt("x");
		Rig.sleep(400);
		assertEquals(left, game.get("timeLeft"));
		assertEquals(x, game.playerInt("x"));
		Object box = game.rig.get(game.screen(), "scoreBox");
		assertEquals("SCORE", ((String[]) game.rig.get(box, "lines"))[0]);
		game.key(Game.RIGHT_SOFT);
		assertEquals(false, game.get("paused"));

		// The left soft key opens the round's menu (state 27), which also holds the clock. Row 2
		// opens options (23), row 3 then 0 opens a help page (26), two backs return to 27, and row
		// 1 resumes (-1).
		game.key(Game.LEFT_SOFT);
		assertEquals(27, game.rig.get(game.screen(), "screenState"));
		left = (Long) game.get("timeLeft");
		Rig.sleep(300);
		assertEquals("the menu holds the clock", left, game.get("timeLeft"));
		game.choose(2);
		assertEquals(23, game.rig.get(game.screen(), "screenState"));
		boolean sound = (Boolean) game.data("soundEnabled");
		game.key(Game.LEFT_SOFT);
		assertEquals(!sound, game.data("soundEnabled"));
		game.key(Game.RIGHT_SOFT);
		game.choose(3);
		game.choose(0);
		assertEquals(26, game.rig.get(game.screen(), "screenState"));
		game.key(Game.RIGHT_SOFT);
		game.key(Game.RIGHT_SOFT);
		assertEquals(27, game.rig.get(game.screen(), "screenState"));
		game.choose(1);
		assertEquals(-1, game.rig.get(game.screen(), "screenState"));
		long resumed = (Long) game.get("timeLeft");
		game.waitFor("the clock running again", () -> (Long) game.get("timeLeft") < resumed);

		game.key(Game.LEFT_SOFT);
		// Row 4 asks to end the game (state 31). The right soft key declines; asking again and
		// confirming shows GAME OVER.
		game.choose(4);
		assertEquals(31, game.rig.get(game.screen(), "screenState"));
		game.key(Game.RIGHT_SOFT);
		assertEquals(27, game.rig.get(game.screen(), "screenState"));
		game.choose(4);
		game.key(Game.LEFT_SOFT);
		assertTrue(game.prompt().startsWith("GAME OVER!"));

		Game buy = Game.start().toRound(0);
		buy.key(Game.LEFT_SOFT);
		// Row 0 of the round's menu ends the program with the first buy address.
		buy.choose(0);
		assertTrue(buy.rig.destroyed());
		assertEquals("http://localhost/buy0", buy.rig.get("com.sprintpcs.util.System", "exitURI"));
	}

	@Test
	public void theMidletsPauseHoldsTheRoundUntilItResumes() {
		Game game = Game.start().toRound(0).keepGhostsHome();
		// Calling pauseApp on the MIDlet sets midletPaused and pauses the round. startApp clears
		// midletPaused, but the round stays paused until the right soft key.
		game.rig.call(game.rig.midlet, "pauseApp");
		assertEquals(true, game.data("midletPaused"));
		assertEquals(true, game.get("paused"));
		int x = game.playerInt("x");
		Rig.sleep(300);
		assertEquals(x, game.playerInt("x"));
		game.rig.call(game.rig.midlet, "startApp");
		assertEquals(false, game.data("midletPaused"));
		game.key(Game.RIGHT_SOFT);
		assertEquals(false, game.get("paused"));
		game.hold(Canvas.LEFT, 300);
		assertTrue(game.playerInt("x") != x);
	}

	@Test
	public void dotsPlayTheirSoundOnlyWithSoundOn() {
		Game quiet = Game.start().toRound(0);
		Object engine = quiet.data("soundEngine");
		// With sound off, the engine's currentSound stays -1 for a second of play.
		for (int i = 0; i < 10; i++) {
			Rig.sleep(100);
			assertEquals(-1, quiet.rig.get(engine, "currentSound"));
		}

		Game loud = Game.start().toRound(0);
		// The star key turns sound on during the round; a dot eaten should then play sound 6.
		loud.key(Canvas.KEY_STAR);
		assertEquals(true, loud.data("soundEnabled"));
		Object sounds = loud.data("soundEngine");
		loud.waitFor("the dot sound", () -> (Integer) loud.rig.get(sounds, "currentSound") == 6);
	}
}
