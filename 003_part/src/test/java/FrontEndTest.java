/*
 * Drives the 003 front end through the Game helper, which starts the program in the emulator rig
 * and reads or sets its fields by name. The tests cover the splash and sound prompt, the variant
 * choice, the title, and the main menu rows: new game, options, help, the other variant, more
 * games, buy and exit. Each test starts one or more fresh programs, steps them with keys, waits
 * for the screen-state numbers it expects, then asserts on SystemData fields and on counts of
 * painted pixels. Tests that need a later start to read back what an earlier one stored call
 * Rig.keepRecordStores first.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.After;
import org.junit.Test;

import rig.Rig;

public class FrontEndTest {
	@After
	public void stopGames() {
		// This runs after every test, passed or failed, so a failing assertion still stops the
		// loops of the programs that test started.
		Game.stopAll();
	}

	@Test
	public void startShowsLoadingSplashAndSoundPromptWhoseAnswerSetsSound() {
		Game game = Game.start();
		// Right after start, the rig's current displayable is the program's GameCanvas; every
		// later check reads the active screen out of its currentScreen field.
		assertEquals("GameCanvas", game.rig.current().getClass().getName());
		// waitFor keeps polling until the title screen's state reaches 5, ignoring the exceptions
		// thrown while the fields are still null.
		game.waitFor("the splash", () -> game.titleState() == 5);
		assertEquals(16, ((int[]) game.rig.get(game.screen(), "time"))[4]);
		// while loading, the bar fills in red to its percentage (a 100x15 bar)
		game.rig.set("GameCanvas", "loadingPercent", 40);
		// The frame is painted while loadingPercent is 40; the field is then set back to -1, so
		// the rest of the run draws as it did before.
		javax.microedition.lcdui.Image bar = game.rig.paint();
		game.rig.set("GameCanvas", "loadingPercent", -1);
		// Subtracting the count of non-red pixels from the image area gives the red ones. A 100x15
		// bar at 40 percent fills 40 columns of 15 rows, which is 600 pixels, so nothing else on
		// the frame may be pure red.
		assertEquals(40 * 15, bar.getWidth() * bar.getHeight() - Rig.countOther(bar, 0xFF0000));
		// The left soft key answers yes. The second start below answers with the right soft key
		// and expects sound to be off.
		game.answerSound(Game.LEFT_SOFT);
		assertEquals(true, game.data("soundEnabled"));
		game.waitFor("the variant choice", () -> game.menuScreen() == 34);
		// More than a thousand non-black pixels show that the choice was actually painted, not
		// only set up.
		assertTrue("the choice is drawn", Rig.countOther(game.rig.paint(), 0) > 1000);

		Game quiet = Game.start().answerSound(Game.RIGHT_SOFT);
		assertEquals(false, quiet.data("soundEnabled"));
	}

	@Test
	public void variantChoiceLeadsToTitleAndMainMenu() {
		Game game = Game.start().answerSound(Game.RIGHT_SOFT);
		// The state alone is not enough: the key presses below go to the menu object, so it must
		// exist before they are sent.
		game.waitFor("the variant choice", () -> game.titleState() == 8 && game.menu() != null);
		// Moving between the two variant rows writes rawFlags at once, 1 on the second row and 0
		// on the first, before anything is confirmed.
		game.action(Canvas.DOWN);
		assertEquals(1, game.data("rawFlags"));
		game.action(Canvas.UP);
		assertEquals(0, game.data("rawFlags"));
		game.action(Canvas.DOWN);
		game.key(Game.LEFT_SOFT);
		game.waitFor("the title", () -> game.titleState() == 10);
		assertEquals(1, game.data("rawFlags"));
		assertEquals(1, game.data("spriteBorder"));
		game.key(Game.LEFT_SOFT);
		// Screen 21 is the main menu; the right soft key then leaves it, and -1 means no menu is
		// open.
		assertEquals(21, game.menuScreen());
		assertTrue("the menu is drawn", Rig.countOther(game.rig.paint(), 0) > 3000);
		game.key(Game.RIGHT_SOFT);
		assertEquals(-1, game.menuScreen());
	}

	@Test
	public void newGameStoresTheModeAndHandsItToTheRound() {
		// Keeping the record stores lets the second start below read the gameMode that this round
		// stored.
		Rig.keepRecordStores();
		Game game = Game.start().toMainMenu(0);
		game.choose(1);
		assertEquals(22, game.menuScreen());
		game.action(Canvas.DOWN);
		// Pressing LEFT until the choice is 0 makes the test independent of whatever mode an
		// earlier start stored.
		while ((Integer) game.rig.call(game.menu(), "getChoice", 1) != 0) {
			game.action(Canvas.LEFT);
		}
		game.action(Canvas.UP);
		game.key(Game.LEFT_SOFT);
		game.waitFor("the round", () -> game.screen().getClass().getName().equals("GameplayScreen"));
		// Choice 0 of the mode row is stored as gameMode 2, and its settings give 5 lives. The
		// round's settings object must be the same instance that SystemData holds.
		assertEquals((byte) 2, game.data("gameMode"));
		Object settings = game.rig.get(game.screen(), "settings");
		assertEquals(5, game.rig.get(settings, "lives"));
		assertSame(settings, game.data("gameSettings"));

		// the next start reads the mode back and offers it again
		Game again = Game.start();
		assertEquals((byte) 2, again.data("gameMode"));
		again.toMainMenu(0).choose(1);
		// The stored mode comes back as choice 0 of the row.
		assertEquals(0, again.rig.call(again.menu(), "getChoice", 1));
		again.action(Canvas.DOWN);
		again.action(Canvas.RIGHT);
		again.action(Canvas.RIGHT);
		// After the choice has been changed twice, leaving with the right soft key is expected to
		// leave gameMode at 0.
		again.key(Game.RIGHT_SOFT);
		assertEquals("Back keeps the mode", (byte) 0, again.data("gameMode"));
	}

	@Test
	public void optionsToggleSoundAndVibrationAndAreKept() {
		Rig.keepRecordStores();
		Game game = Game.start().toMainMenu(0);
		game.choose(2);
		assertEquals(23, game.menuScreen());
		// Sound shows as off (choice 1) because toMainMenu answered the prompt with the right soft
		// key.
		assertEquals("sound off is shown", 1, game.rig.call(game.menu(), "getChoice", 0));
		// The starting vibration value is read rather than assumed, so the checks below only
		// compare against its flip.
		boolean vibration = (Boolean) game.data("vibrationEnabled");
		game.key(Game.LEFT_SOFT);
		assertEquals(true, game.data("soundEnabled"));
		game.action(Canvas.DOWN);
		game.key(Game.LEFT_SOFT);
		assertEquals(!vibration, game.data("vibrationEnabled"));
		// RIGHT also changes the current row's choice, which flips vibration back to its starting
		// value.
		game.action(Canvas.RIGHT);
		assertEquals(vibration, game.data("vibrationEnabled"));
		game.key(Game.RIGHT_SOFT);
		game.key(Game.RIGHT_SOFT);
		assertEquals(-1, game.menuScreen());
		// With no menu open, the star key toggles sound and the pound key toggles vibration. The
		// last star press turns sound on again before the restart.
		game.key(Canvas.KEY_STAR);
		assertEquals(false, game.data("soundEnabled"));
		game.key(Canvas.KEY_POUND);
		assertEquals(!vibration, game.data("vibrationEnabled"));
		game.key(Canvas.KEY_STAR);

		// The restarted program reads the stored options back: sound on and vibration flipped.
		Game again = Game.start();
		assertEquals(true, again.data("soundEnabled"));
		assertEquals(!vibration, again.data("vibrationEnabled"));
	}

	@Test
	public void helpShowsTheTopicWrappedAndScrolledWithTheVersionInAbout() {
		Game game = Game.start().toMainMenu(1);
		game.choose(3);
		// Screen 25 lists the help topics; row 5 opens the page screen 26.
		assertEquals(25, game.menuScreen());
		game.choose(5);
		assertEquals(26, game.menuScreen());
		Object page = game.menu();
		assertEquals(true, game.rig.call(page, "isFullScreen"));
		// The page holds its wrapped lines in choiceTexts, and a per-line centring flag in the
		// array named selectedIndexes.
		String[] lines = (String[]) game.rig.get(page, "choiceTexts");
		int[] centred = (int[]) game.rig.get(page, "selectedIndexes");
		assertEquals("1.0.0", lines[lines.length - 1]);
		assertTrue(java.util.Arrays.asList(lines).contains("arcadesoft.example."));
		int width = 0;
		// Every line must be free of markup and fit within 122 pixels in the small font (face 0,
		// style 0, size 8).
		for (int i = 0; i < lines.length; i++) {
			assertFalse(lines[i].contains("<"));
			width = Math.max(width, javax.microedition.lcdui.Font.getFont(0, 0, 8).stringWidth(lines[i]));
		}
		assertTrue(width <= 122);
		assertEquals(0, centred[0]);
		assertTrue("the page is drawn", Rig.countOther(game.rig.paint(), 0) > 500);
		// DOWN scrolls the page by one line, moving selected from 0 to 1.
		game.action(Canvas.DOWN);
		assertEquals(1, game.rig.get(page, "selected"));
		game.key(Game.RIGHT_SOFT);
		assertEquals(25, game.menuScreen());

		// CONTROLS: its headings are centred
		game.choose(3);
		String[] controls = (String[]) game.rig.get(game.menu(), "choiceTexts");
		int[] flags = (int[]) game.rig.get(game.menu(), "selectedIndexes");
		assertEquals("MOVEMENT:", controls[0]);
		assertEquals(1, flags[0]);
		assertEquals(0, flags[2]);
	}

	@Test
	public void playTheOtherVariantSwitchesTheTitle() {
		Game game = Game.start().toMainMenu(0);
		// Row 4 sets rawFlags to 1 and returns to the title, where no menu is open (-1) until the
		// left soft key opens it again.
		game.choose(4);
		assertEquals(1, game.data("rawFlags"));
		assertEquals(-1, game.menuScreen());
		game.key(Game.LEFT_SOFT);
		assertEquals(21, game.menuScreen());
	}

	@Test
	public void moreGamesExitsToTheLobbyAddress() {
		Game game = Game.start().toMainMenu(0);
		// Row 5 ends the program with the lobby exit URI set.
		game.choose(5);
		assertTrue(game.rig.destroyed());
		assertEquals("http://localhost/lobby", game.rig.get("com.sprintpcs.util.System", "exitURI"));
	}

	@Test
	public void buyRowsOpenTheirVariantsAddressAndExitEnds() {
		Game game = Game.start().toMainMenu(1);
		game.choose(6);
		// The quit screen is menu screen 28, shown while the title's state is 17.
		game.waitFor("the quit screen", () -> game.menuScreen() == 28 && game.titleState() == 17);
		game.key(Game.LEFT_SOFT);
		assertTrue(game.rig.destroyed());
		// Confirming the quit screen with the left soft key ends the program with the first buy
		// address as its exit URI.
		assertEquals("http://localhost/buy0", game.rig.get("com.sprintpcs.util.System", "exitURI"));

		Game other = Game.start().answerSound(Game.RIGHT_SOFT);
		other.waitFor("the variant choice", () -> other.titleState() == 8 && other.menu() != null);
		// From the variant choice, the right soft key goes straight to the quit screen; its row 1
		// uses the second buy address.
		other.key(Game.RIGHT_SOFT);
		other.waitFor("the quit screen", () -> other.menuScreen() == 28);
		other.choose(1);
		assertTrue(other.rig.destroyed());
		assertEquals("http://localhost/buy1", other.rig.get("com.sprintpcs.util.System", "exitURI"));

		Game menuBuy = Game.start().toMainMenu(1);
		// Row 0 of the main menu of variant 1 also ends with the second buy address.
		menuBuy.choose(0);
		assertTrue(menuBuy.rig.destroyed());
		assertEquals("http://localhost/buy1", menuBuy.rig.get("com.sprintpcs.util.System", "exitURI"));

		Game exit = Game.start().toMainMenu(0);
		exit.choose(6);
		exit.waitFor("the quit screen", () -> exit.menuScreen() == 28);
		// Row 2 of the quit screen ends the program without setting any exit URI.
		exit.choose(2);
		assertTrue(exit.rig.destroyed());
		assertNull(exit.rig.get("com.sprintpcs.util.System", "exitURI"));
	}

	@Test
	public void demoTypeNamingAVariantFixesItAndSkipsTheChoice() throws Exception {
		Game game = Game.start().answerSound(Game.RIGHT_SOFT);
		game.waitFor("the variant choice", () -> game.titleState() == 8 && game.menu() != null);
		// the property takes the variant's title as the choice screen shows it after "PLAY "
		Object row = ((Object[]) game.rig.get(game.menu(), "boxes"))[2];
		String title = ((String) game.rig.get(row, "text")).substring(5);

		// The shipped descriptor is copied with its jar path made relative to target, and a
		// Demo-Type line is appended. ISO-8859-1 keeps one char per byte both ways.
		String jad = new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("003.jad")), "ISO-8859-1");
		jad = jad.replace("target/003_part.jar", "003_part.jar") + "Demo-Type: " + title + "\n";
		java.nio.file.Files.write(java.nio.file.Paths.get("target/demo-type.jad"), jad.getBytes("ISO-8859-1"));
		Game fixed = new Game(Rig.start("target/demo-type.jad", 128, 170));
		// With the property naming that title, fixedVariant is 1, and after the sound prompt the
		// title opens with rawFlags 1 without showing the choice.
		assertEquals(1, fixed.data("fixedVariant"));
		fixed.answerSound(Game.RIGHT_SOFT);
		fixed.waitFor("the title", () -> fixed.titleState() == 10);
		assertEquals(1, fixed.data("rawFlags"));
	}
}
