/*
 * Runs the packaged game through Poker and checks its front end: the intro and logo skip, the
 * sound question, each menu entry's scene code, and the text pages. It also checks the options
 * reset, settings read back after a restart, the exit paths and their exit addresses, pausing when
 * the canvas is hidden, and the demo's gates on career and free games. Each test starts its own
 * game, and the After method stops its thread. Tests that restart to read stored data back call
 * Rig.keepRecordStores first.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.After;
import org.junit.Test;

import rig.Rig;

/** The start, the menus and the demo gates. */
public class FrontEndTest {
    private Poker p;

    /**
     * Runs after every test, failed ones included. p stays null if starting the game threw.
     */
    @After
    public void stop() {
        if (p != null) {
            p.stop();
        }
    }

    @Test
    public void introRunsToTheMenuAndAKeySkipsTheLogo() {
        p = Poker.demo();
        // Scene code 4 means the logo is loaded. A key press must then move the code to 7 or
        // above.
        p.waitFor("logo", () -> p.code() == 4);
        assertNotNull("logo loaded", p.get("SceneController", "logo"));
        p.key(Canvas.KEY_NUM5);
        assertTrue("a key skips the logo animation to the loading box", p.code() >= 7);
        // While scene 9 shows, the mode must be 3; otherwise it must be 2. The check therefore
        // holds whichever of the two the key reached.
        assertEquals("the progress box or the splash", p.code() == 9 ? 3 : 2, p.getInt("KeyHandler", "mode"));
        p.waitFor("menu", () -> p.screen() == 1 && p.code() == 0);
        assertEquals("Career", p.selected());
        assertFalse("the demo turns sound off without asking", (Boolean) p.get("SoundPlayer", "soundEnabled"));
        assertTrue("menu drawn", Rig.countOther(p.rig.paint(), 0) > 0);
    }

    @Test
    public void soundPromptSetsSound() {
        p = Poker.full();
        p.waitFor("sound prompt", () -> p.code() == 3);
        assertArrayEquals(new String[] { "YES", "NO" }, (String[]) p.get("KeyHandler", "items"));
        // Down, then fire answers NO. The second run fires on the first item, YES, so sound must
        // end up on.
        p.down();
        p.fire();
        p.waitFor("logo", () -> p.code() >= 4);
        assertFalse((Boolean) p.get("SoundPlayer", "soundEnabled"));
        p.stop();
        p = Poker.full();
        p.waitFor("sound prompt", () -> p.code() == 3);
        p.fire();
        p.waitFor("logo", () -> p.code() >= 4);
        assertTrue((Boolean) p.get("SoundPlayer", "soundEnabled"));
    }

    @Test
    public void menuEntriesLeadToTheirScenes() {
        p = Poker.demo().toMenu();
        String[] labels = { "Career", "Free Table", "Options", "Help", "Info", "About" };
        // Each scene code matches the label at the same index. The right soft key leads back from
        // every one of these scenes to menu code 0.
        int[] scenes = { 35, 38, 15, 5, 6, 17 };
        for (int i = 0; i < labels.length; i++) {
            p.choose(labels[i]);
            assertEquals(labels[i], scenes[i], p.code());
            p.key(Poker.RIGHT_SOFT);
            p.waitFor("back to the menu", () -> p.code() == 0);
        }
        // Exit opens the confirm scene 47 rather than ending the game.
        p.choose("Exit");
        assertEquals(47, p.code());
    }

    @Test
    public void helpInfoAndAboutPages() {
        p = Poker.demo().toMenu();
        p.choose("About");
        String about = ((String[]) p.get("KeyHandler", "items"))[0];
        assertTrue(about, about.contains("v1.0.0"));
        p.key(Poker.RIGHT_SOFT);
        p.choose("Help");
        assertEquals(1, p.getInt("KeyHandler", "mode"));
        assertTrue(((String[]) p.get("KeyHandler", "items"))[0].contains("check or call"));
        p.key(Poker.RIGHT_SOFT);
        p.choose("Info");
        assertEquals(6, p.code());
        // The Info page is a list whose last item is the back label, so choosing Back returns to
        // code 0.
        p.choose("Back");
        assertEquals(0, p.code());
    }

    @Test
    public void optionsResetTheCareerAndSettingsAreReadBack() {
        Rig.keepRecordStores();
        p = Poker.demo().toMenu();
        // A bankroll of 99 is saved first, so the reset must overwrite a stored value. 4500 is
        // what the reset leaves.
        p.set("Profile", "bankroll", 99);
        p.call("Profile", "saveState");
        p.choose("Options");
        p.choose("Reset career");
        assertEquals(4500, p.getInt("Profile", "bankroll"));
        assertEquals(0, p.code());
        // These settings are set directly, then Help is opened and left before the restart. The
        // values must survive that restart.
        p.set("MenuScreen", "selectedIndex", 2);
        p.set("MenuScreen", "selectedLevel", 3);
        p.set("SoundPlayer", "vibrationEnabled", true);
        p.choose("Help");
        p.key(Poker.RIGHT_SOFT);
        p.stop();
        p = Poker.demo().toMenu();
        assertEquals(2, p.getInt("MenuScreen", "selectedIndex"));
        assertEquals(3, p.getInt("MenuScreen", "selectedLevel"));
        assertTrue((Boolean) p.get("SoundPlayer", "vibrationEnabled"));
        assertEquals(4500, p.getInt("Profile", "bankroll"));
    }

    @Test
    public void aCutShortSettingsRecordStartsWithTheDefaults() {
        Rig.keepRecordStores();
        p = Poker.demo().toMenu();
        // Writes a one-byte record, shorter than a settings record. The next start must fall back
        // to the default player names.
        p.call("RecordStorage", "write", 0, 1, new byte[] { 1 });
        p.stop();
        p = Poker.demo().toMenu();
        assertEquals("Player 1", ((String[]) p.call("AlertDialog", "getNames"))[0]);
    }

    @Test
    public void moreGamesAndUpgradeExitToTheirAddresses() {
        String[] labels = { "More Games", "Upgrade" };
        int[] scenes = { 45, 37 };
        // Each entry has its scene code and the exit address that the platform's System class must
        // hold once fire destroys the MIDlet.
        String[] urls = { "http://localhost/more-games", "http://localhost/upgrade" };
        for (int i = 0; i < 2; i++) {
            p = Poker.demo().toMenu();
            p.choose(labels[i]);
            assertEquals(scenes[i], p.code());
            p.fire();
            assertTrue(p.rig.destroyed());
            assertEquals(urls[i], p.rig.get("com.sprintpcs.util.System", "exitURI"));
        }
    }

    @Test
    public void exitConfirmNoReturnsYesEnds() {
        p = Poker.demo().toMenu();
        p.choose("Exit");
        p.choose("NO");
        assertEquals(0, p.code());
        p.choose("Exit");
        p.choose("YES");
        assertTrue(p.rig.destroyed());
        // A plain Exit sets no exit address.
        assertNull(p.rig.get("com.sprintpcs.util.System", "exitURI"));
    }

    @Test
    public void backOnTheMenuRunsTheExitScript() {
        p = Poker.demo().toMenu();
        p.key(Poker.RIGHT_SOFT);
        // The right soft key on the menu asks the exit question on screen 3 with scene 2.
        p.waitFor("exit question", () -> p.screen() == 3 && p.code() == 2);
        assertArrayEquals("Exit the game?".toCharArray(), (char[]) p.get("KeyHandler", "titleChars"));
        p.choose("NO");
        p.waitFor("menu", () -> p.screen() == 1 && p.code() == 0);
        p.key(Poker.RIGHT_SOFT);
        p.waitFor("exit question", () -> p.screen() == 3 && p.code() == 2);
        p.choose("YES");
        p.waitFor("end", () -> p.rig.destroyed());
    }

    @Test
    public void hidingTheCanvasPausesIt() {
        p = Poker.demo().toMenu();
        Object canvas = p.rig.current();
        // hideNotify is called on the canvas directly, standing in for the platform hiding it.
        p.rig.call(canvas, "hideNotify");
        assertTrue((Boolean) p.get("GameControl", "paused"));
        p.set("GameControl", "repainted", true);
        javax.microedition.lcdui.Image shot = p.rig.paint();
        // Reads the top 12 rows of the paint. Only the low 24 bits are compared, so alpha is
        // ignored. The banner must give some pure white pixels and more pure black ones.
        int[] row = new int[shot.getWidth() * 12];
        shot.getRGB(row, 0, shot.getWidth(), 0, 0, shot.getWidth(), 12);
        int white = 0, black = 0;
        for (int i = 0; i < row.length; i++) {
            white += (row[i] & 0xFFFFFF) == 0xFFFFFF ? 1 : 0;
            black += (row[i] & 0xFFFFFF) == 0 ? 1 : 0;
        }
        assertTrue("PAUSED is written in white on black at the top", white > 0 && black > white);
        p.rig.call(canvas, "showNotify");
        assertFalse((Boolean) p.get("GameControl", "paused"));
        p.choose("Help");
        assertEquals("the game runs again", 5, p.code());
    }

    @Test
    public void demoGatesCareerAndCountsFreeGames() {
        Rig.keepRecordStores();
        p = Poker.demo().toMenu();
        // Deleting record store 2 and calling hasPlaysRemaining restarts the free game count,
        // which then reads 3.
        p.call("RecordStorage", "delete", 2);
        p.call("GameControl", "hasPlaysRemaining");
        p.choose("Career");
        assertEquals(35, p.code());
        assertTrue(((String[]) p.get("KeyHandler", "items"))[0].contains("demo"));
        p.fire();
        // Fire on the demo notice keeps scene 35.
        assertEquals("no way forward", 35, p.code());
        p.key(Poker.RIGHT_SOFT);
        p.choose("Free Table");
        assertEquals(38, p.code());
        assertEquals("Free games left: 3", ((String[]) p.get("KeyHandler", "items"))[0]);
        p.fire();
        p.fire();
        p.waitFor("table", () -> p.screen() == 2);
        // The one free game started here must leave 2 plays, read back from record store 2 on the
        // next start.
        p.stop();
        p = Poker.demo().toMenu();
        assertEquals("read from record store 2", 2, p.getInt("GameControl", "remainingPlays"));
    }
}
