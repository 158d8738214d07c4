/*
 * Menus are walked from start-up through every screen a player can reach, checking which screen is
 * on top after each key and what the options hold. Several cases read values back after nextStart
 * to prove they were saved, not just kept in statics. Phone.atMenu(true) and atArcade give the
 * demo build, whose records and erase entries are locked and whose options gain a BUY entry.
 * Selections survive screens pushed above a menu, and the step counts below depend on that.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Test;

import rig.Rig;

public class MenusTest {

	@Test
	public void startShowsLogoArcadeLegalPageThenMainMenu() {
		Phone p = Phone.start(true);
		assertEquals("SplashScreen", p.topName());
		assertTrue("the logo is drawn", Rig.countOther(p.rig.paint(), 0x000000) > 0);
		// The splash moves on after its timer; fire in the arcade menu chooses this game and sets
		// fromArcade, which routes the splash path to the legal page.
		p.waitFor("ArcadeDemoScreen");
		p.fire();
		assertEquals(Boolean.TRUE, p.rig.get("bluelava", "fromArcade"));
		p.waitFor("CreditsScreen2");
		// the legal page leaves by itself
		p.waitFor("MainMenuScreen");
		Object menu = p.top();
		assertEquals(Boolean.TRUE, p.rig.get(menu, "opaque"));
		// 65 is half the 130 pixel screen width.
		assertEquals(65, p.rig.get(menu, "centerX"));
		int drawn = Rig.countOther(p.rig.paint(), 0x000000);
		// Eight entries, 0 to 7; the selection stops at the last rather than wrapping.
		p.down(7);
		assertEquals(7, p.rig.get(menu, "selected"));
		p.down(1);
		assertEquals("the selection stops at EXIT", 7, p.rig.get(menu, "selected"));
		assertTrue(drawn > 5000);
	}

	@Test
	public void gameModeIsChosenAndKeptAtTheNextStart() {
		Phone p = Phone.atMenu(true);
		p.menu(1);
		assertEquals("GameSelectScreen", p.topName());
		// Labels are the menu entries joined by a bar.
		assertEquals("MARATHON|ULTRA|40 LINES", p.labels());
		p.down(2);
		p.fire();
		assertEquals("MainMenuScreen", p.topName());
		assertEquals(Byte.valueOf((byte) 2), p.stat("gameMode"));
		p.nextStart();
		assertEquals(Byte.valueOf((byte) 2), p.stat("gameMode"));
	}

	@Test
	public void optionsAreSavedAndReadBackAtTheNextStart() {
		Phone p = Phone.atMenu(false);
		p.menu(4);
		assertEquals("OptionsScreen", p.topName());
		assertEquals("DONE|LEVEL=1|GHOST=ON|SOUND=ON|ERASE RECORDS|VISIT WEBSITE", p.labels());
		// LEVEL starts at 1; right, right, left gives 1 + 2 - 1 = 2.
		p.down(1);
		p.action(Canvas.RIGHT);
		p.action(Canvas.RIGHT);
		p.action(Canvas.LEFT);
		p.down(1);
		p.fire();
		p.down(1);
		p.fire();
		assertEquals("sound stops at once", Boolean.FALSE, p.rig.call("SoundSettings", "isSoundOn"));
		assertEquals("DONE|LEVEL=2|GHOST=OFF|SOUND=OFF|ERASE RECORDS|VISIT WEBSITE", p.labels());
		p.down(1);
		p.fire();
		assertEquals("ClearScoresScreen", p.topName());
		// The right soft key leaves the confirmation without erasing.
		p.key(Phone.RIGHT_SOFT);
		// back in options, whose menu survived the screen over it
		assertEquals("OptionsScreen", p.topName());
		// From ERASE RECORDS at entry 4, four steps up is DONE.
		p.up(4);
		p.fire();
		assertEquals("MainMenuScreen", p.topName());

		p.nextStart();
		assertEquals(Byte.valueOf((byte) 2), p.stat("startLevel"));
		assertEquals(Boolean.FALSE, p.stat("ghost"));
		assertEquals(Boolean.FALSE, p.rig.call("SoundSettings", "isSoundOn"));
		p.fire();
		assertEquals("DONE|LEVEL=2|GHOST=OFF|SOUND=OFF|ERASE RECORDS|VISIT WEBSITE", p.labels());
	}

	@Test
	public void eraseRecordsAsksFirstAndClearsOnlyTheCurrentMode() {
		Phone p = Phone.atMenu(false);
		p.rig.set("GameScreen", "marathonScore", 500);
		p.rig.set("GameScreen", "ultraScore", 700);
		p.menu(4);
		// Four steps down from DONE reaches ERASE RECORDS; the first entry of the confirmation is
		// NO.
		p.down(4);
		p.fire();
		assertEquals("ClearScoresScreen", p.topName());
		p.fire();
		assertEquals("NO keeps the records", 500, p.stat("marathonScore"));
		assertEquals("OptionsScreen", p.topName());
		// ERASE RECORDS is still selected, so fire asks again and the second entry confirms.
		p.fire();
		p.down(1);
		p.fire();
		assertEquals(0, p.stat("marathonScore"));
		// Only the current mode's record, marathon by default, is wiped.
		assertEquals(700, p.stat("ultraScore"));
		p.nextStart();
		assertEquals("saved", 0, p.stat("marathonScore"));
		assertEquals(700, p.stat("ultraScore"));
	}

	@Test
	public void recordsOfTheModeShowThenGoBack() {
		Phone p = Phone.atMenu(false);
		p.rig.set("GameScreen", "gameMode", Byte.valueOf((byte) 2));
		p.rig.set("GameScreen", "fortyLinesScore", 1234);
		p.rig.set("GameScreen", "fortyLinesTime", 95);
		p.menu(2);
		Object records = p.top();
		assertEquals("RecordsScreen", records.getClass().getName());
		assertEquals("RECORDS", p.rig.get(records, "title"));
		assertEquals(1234, p.rig.get(records, "score"));
		assertEquals(95, p.rig.get(records, "time"));
		p.fire();
		// The screen ignores keys until its prompt appears, hence the wait of almost two seconds.
		assertEquals("keys wait for the prompt", "RecordsScreen", p.topName());
		p.sleep(1900);
		p.fire();
		assertEquals("MainMenuScreen", p.topName());
		assertEquals("the menu is redrawn", 65, p.rig.get(p.top(), "centerX"));
	}

	@Test
	public void helpAboutAndArcadeAboutOpenAndGoBack() {
		Phone p = Phone.atMenu(true);
		p.menu(3);
		assertEquals("HelpScreen", p.topName());
		assertTrue(Rig.countOther(p.rig.paint(), 0x000000) > 5000);
		p.fire();
		p.menu(2);
		assertEquals("CreditsScreen", p.topName());
		p.fire();
		assertEquals("MainMenuScreen", p.topName());

		p = Phone.atArcade();
		p.down(4);
		p.fire();
		assertEquals("AboutScreen", p.topName());
		p.fire();
		assertEquals("ArcadeDemoScreen", p.topName());
	}

	@Test
	public void moreGamesAndWebsiteExitToTheirAddresses() {
		Phone p = Phone.atMenu(true);
		p.menu(6);
		assertTrue(p.rig.destroyed());
		assertEquals("http://localhost/more", p.exitURI());

		p = Phone.atMenu(true);
		p.menu(4);
		p.down(6);
		// The demo's extra BUY entry shifts the list, so six steps down lands on VISIT WEBSITE, id
		// 5.
		assertEquals(5, p.rig.call(p.rig.get(p.top(), "menu"), "getSelectedId"));
		p.fire();
		assertTrue(p.rig.destroyed());
		assertEquals("http://localhost/website", p.exitURI());
	}

	@Test
	public void exitAsksFirst() {
		Phone p = Phone.atMenu(true);
		p.menu(7);
		assertEquals("ExitConfirmScreen", p.topName());
		p.fire();
		assertEquals("MainMenuScreen", p.topName());
		p.fire();
		p.down(1);
		p.fire();
		assertTrue(p.rig.destroyed());
		assertNull(p.exitURI());
	}

	@Test
	public void demoLocksRecordsAndEraseAndOffersBuy() {
		Phone p = Phone.atMenu(true);
		assertEquals(Boolean.TRUE, p.rig.get("bluelava", "demoMode"));
		p.menu(2);
		assertEquals("UnavailableScreen", p.topName());
		p.key(Phone.RIGHT_SOFT);
		assertEquals("MainMenuScreen", p.topName());
		// The menu kept RECORDS selected, so two steps up return to the top before moving four
		// down to OPTIONS.
		p.up(2);
		p.menu(4);
		assertTrue(p.labels().startsWith("DONE|BUY "));
		// With BUY in the list, ERASE RECORDS sits five steps down and is locked in the demo.
		p.down(5);
		p.fire();
		assertEquals("UnavailableScreen", p.topName());
		p.key(Phone.RIGHT_SOFT);
		assertEquals("OptionsScreen", p.topName());
		// Four steps up from entry 5 lands on BUY, which exits the MIDlet with the buy address.
		p.up(4);
		p.fire();
		assertTrue(p.rig.destroyed());
		assertEquals("http://localhost/buy", p.exitURI());

		p = Phone.atMenu(true);
		p.menu(2);
		p.key(Phone.LEFT_SOFT);
		assertTrue(p.rig.destroyed());
		assertEquals("http://localhost/buy", p.exitURI());
	}

	@Test
	public void arcadeOffersTheOtherTitlesAndExits() {
		Phone p = Phone.atArcade();
		// the soft key labels, white on the background below the banners
		Image shot = p.rig.paint();
		// The bottom 12 pixel strip is split at x 65: SELECT on the left, EXIT on the right, each
		// drawn over the 0x101830 background.
		assertTrue("SELECT is drawn", Rig.countOther(Image.createImage(shot, 0, 148, 65, 12, 0), 0x101830) > 0);
		assertTrue("EXIT is drawn", Rig.countOther(Image.createImage(shot, 65, 148, 65, 12, 0), 0x101830) > 0);
		p.down(1);
		p.fire();
		assertEquals("DemoPurchaseScreen", p.topName());
		p.key(Phone.RIGHT_SOFT);
		assertEquals("ArcadeDemoScreen", p.topName());
		// The arcade menu kept the first title selected, so one more step picks the second title,
		// and the second entry of its purchase screen exits to its buy address.
		p.down(1);
		p.fire();
		p.down(1);
		p.fire();
		assertTrue(p.rig.destroyed());
		assertEquals("http://localhost/game2/buy", p.exitURI());

		p = Phone.atArcade();
		p.down(1);
		p.fire();
		// The first entry of the purchase screen exits to the title's demo address instead.
		p.fire();
		assertEquals("http://localhost/game1/demo", p.exitURI());

		p = Phone.atArcade();
		p.key(Phone.RIGHT_SOFT);
		assertTrue(p.rig.destroyed());
		assertNull(p.exitURI());
	}
}
