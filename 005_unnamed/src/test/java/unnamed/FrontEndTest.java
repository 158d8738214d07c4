/*
 * Drives the front end of one suite started once for the whole class: start() launches it through
 * the rig on a 128 by 160 screen, samples the loop's state field until it reads 3, and keeps the
 * distinct states it saw in order. Each test then moves between screens by picking menu ids,
 * pressing keys and awaiting state numbers, and reads or writes the program's static fields
 * through the rig to set up and check data. All tests share this one running suite and its record
 * stores, so the @After hook waits for state 3 again. Tests that change saved options or the
 * favourite team write the starting values back before they end.
 */
package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.device.Device;
import org.microemu.device.DeviceFactory;

import rig.Rig;

/** The front end's screens, on one started suite; each test leaves it at the main menu. */
public class FrontEndTest {
    /**
     * Class name handed to the rig to read, write and call GameState's static members.
     */
    static final String STATE = "unnamed.GameState";
    /**
     * Ids expected in the main menu's menuIds, in the order the start-up test checks; pick uses
     * each one to choose its entry.
     */
    static final int SEASON = 192938013, EXHIBITION = 192938015, PLAY_NOW = 192938016, TEAM = 192938120,
            EXTRAS = 192938014, OPTIONS = 192938018, ABOUT = 192938025, FULL_GAME = 192938288, MORE_GAMES = 192938029;
    /**
     * Set once in start() and reused by every test, so a test that leaves the suite off the main
     * menu affects the tests after it.
     */
    static Front f;
    /**
     * States seen during start-up, with consecutive repeats collapsed; samples 0,0,1,2,2,3 are
     * stored as [0, 1, 2, 3].
     */
    static List<Integer> states = new ArrayList<Integer>();

    @BeforeClass
    public static void start() {
        Rig rig = Front.shown(Rig.start("005.jad", 128, 160));
        // Sampling is capped at 30 seconds, so a start that never reaches the menu ends the loop,
        // and the start-up test's assertion then shows which states were seen.
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end && (states.isEmpty() || states.get(states.size() - 1) != 3)) {
            int s = ((Integer) rig.get(Front.LOOP, "state")).intValue();
            // A state is recorded only when it differs from the last one, so the list keeps the
            // order of states, not their length; a state shorter than the 5 ms poll would not
            // appear.
            if (states.isEmpty() || states.get(states.size() - 1) != s) {
                states.add(s);
            }
            Rig.sleep(5);
        }
        f = Front.attach(rig);
        f.await(3, 5000);
    }

    @After
    public void atTheMainMenu() {
        // Runs after each test, including one that failed before its own back(3), and waits up to
        // 5 seconds for state 3.
        f.await(3, 5000);
    }

    @Test
    public void startLoadsTheDataThenShowsSplashLogoAndMainMenu() {
        assertEquals("loading, splash, logo, main menu", "[0, 1, 2, 3]", states.toString());
        assertEquals(Boolean.TRUE, f.rig.get(Front.LOOP, "loaded"));
        assertEquals(32, ((Object[]) f.rig.get("unnamed.PlayerRatings", "teams")).length);
        // menuIds holds a leading 0 before the nine ids.
        assertEquals("[0, " + SEASON + ", " + EXHIBITION + ", " + PLAY_NOW + ", " + TEAM + ", " + EXTRAS + ", " + OPTIONS + ", "
                + ABOUT + ", " + FULL_GAME + ", " + MORE_GAMES + "]", java.util.Arrays.toString((int[]) f.rig.get(Front.LOOP, "menuIds")));
        // The menu counts as drawn when Rig.countOther on the painted frame exceeds 2000.
        assertTrue("the menu is drawn", Rig.countOther(f.rig.paint(), 0) > 2000);
    }

    @Test
    public void gatedEntriesOpenTheBuyDialog() {
        // In the demo Season is gated, so picking it leads to the dialog state 18 and not to a
        // season screen.
        f.pick("menuIds", SEASON);
        f.await(18, 5000);
        assertEquals(10, f.dialogType());
        assertEquals(192938285, ((Integer) f.rig.get(Front.LOOP, "dialogTextId")).intValue());
        assertEquals("buy", 192938289, f.softKey(0));
        // back(3) dismisses the dialog and returns to the main menu before the next pick.
        f.back(3);
        f.pick("menuIds", FULL_GAME);
        f.await(18, 5000);
        assertEquals(12, f.dialogType());
        assertEquals(192938287, ((Integer) f.rig.get(Front.LOOP, "dialogTextId")).intValue());
        assertEquals("yes", 192938047, f.softKey(0));
        f.back(3);
    }

    @Test
    public void extrasHelpPagesAndAboutWithTheVersion() {
        f.pick("menuIds", EXTRAS);
        f.await(6, 5000);
        // Inside Extras the entries are picked from activeMenuIds rather than menuIds.
        f.pick("activeMenuIds", 192938035);
        f.await(9, 5000);
        assertTrue(text().startsWith("Use the arrow keys"));
        f.back(6);
        f.pick("activeMenuIds", 192938023);
        f.await(10, 5000);
        assertTrue(text().startsWith("Up/Down"));
        f.back(6);
        f.back(3);
        f.pick("menuIds", ABOUT);
        f.await(33, 5000);
        assertTrue(text(), text().endsWith("Version 1.0.0"));
        f.back(3);
    }

    private static String text() {
        // The text buffer is a char array and may be padded, so it is trimmed before the prefix
        // and suffix checks.
        return new String((char[]) f.rig.get("unnamed.ButtonMap", "textChars")).trim();
    }

    @Test
    public void careerRecordShowsAndItsResetAsksFirst() {
        // Seeds a record of 4 games, 3 wins and 84 points, giving the record screen values to draw
        // and the reset something to clear.
        f.rig.set(STATE, "gamesPlayed", 4);
        f.rig.set(STATE, "gamesWon", 3);
        f.rig.set(STATE, "pointsFor", 84);
        f.pick("menuIds", EXTRAS);
        f.await(6, 5000);
        f.pick("activeMenuIds", 192938034);
        f.await(8, 5000);
        assertTrue(Rig.countOther(f.rig.paint(), 0) > 2000);
        f.back(6);
        // Reset asks first: the dialog is type 3, and backing out leaves gamesPlayed at 4.
        f.pick("activeMenuIds", 192938024);
        f.await(18, 5000);
        assertEquals(3, f.dialogType());
        f.back(6);
        assertEquals("no keeps the record", 4, ((Integer) f.rig.get(STATE, "gamesPlayed")).intValue());
        f.pick("activeMenuIds", 192938024);
        f.await(18, 5000);
        // The left soft key answers yes: Extras returns and the counters read 0.
        f.key(Front.LEFT_SOFT);
        f.await(6, 5000);
        assertEquals(0, ((Integer) f.rig.get(STATE, "gamesPlayed")).intValue());
        assertEquals(0, ((Integer) f.rig.get(STATE, "pointsFor")).intValue());
        // Sets gamesWon in memory and then loads from the store; reading 0 back shows that the
        // reset was written to the store and not only cleared in memory.
        f.rig.set(STATE, "gamesWon", 2);
        f.rig.call(STATE, "load");
        assertEquals("the reset is saved", 0, ((Integer) f.rig.get(STATE, "gamesWon")).intValue());
        f.back(3);
    }

    @Test
    public void fireAnswersYesToADialog() {
        // Opens the same reset dialog as the test above, but answers it with fire instead of the
        // left soft key.
        f.rig.set(STATE, "gamesPlayed", 4);
        f.pick("menuIds", EXTRAS);
        f.await(6, 5000);
        f.pick("activeMenuIds", 192938024);
        f.await(18, 5000);
        f.fire();
        f.await(6, 5000);
        assertEquals(0, ((Integer) f.rig.get(STATE, "gamesPlayed")).intValue());
        f.back(3);
    }

    @Test
    public void theLogoLeavesAfterItsThirdOfASecond() {
        // Forces a transition to the logo, state 2, from the main menu.
        f.rig.call(Front.LOOP, "beginTransition", 2);
        long end = System.currentTimeMillis() + 5000;
        // Polls every millisecond until state 2 begins, so that the timing starts close to when
        // the logo appears.
        while (f.state() != 2 && System.currentTimeMillis() < end) {
            Rig.sleep(1);
        }
        long shown = System.currentTimeMillis();
        while (f.state() == 2 && System.currentTimeMillis() < shown + 5000) {
            Rig.sleep(5);
        }
        // Passes if the logo lasted under 2 seconds, a loose bound around the third of a second
        // the test name expects.
        assertTrue("the logo's time is counted in milliseconds, not in frames", System.currentTimeMillis() - shown < 2000);
    }

    /** Options sit behind the demo gate: the test opens them by its own call. */
    private static void options() {
        // Opens the options screen, state 5, directly.
        f.rig.call(Front.LOOP, "beginTransition", 5);
        f.await(5, 5000);
    }

    /** Records the vibrations the program asks of the device. */
    private static List<Integer> recordVibrations() {
        // Keeps the real device so that every proxied call can be forwarded to it.
        final Device device = DeviceFactory.getDevice();
        final List<Integer> calls = new ArrayList<Integer>();
        // Installs a dynamic proxy over the Device interface as the emulator's device: only calls
        // to vibrate are recorded, with their first argument, and every call, vibrate included,
        // still reaches the real device.
        DeviceFactory.setDevice((Device) Proxy.newProxyInstance(Device.class.getClassLoader(), new Class[] {Device.class},
                new InvocationHandler() {
                    public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
                        if (m.getName().equals("vibrate")) {
                            calls.add((Integer) args[0]);
                        }
                        return m.invoke(device, args);
                    }
                }));
        // The list fills as the program vibrates; the caller must put the real device back, as the
        // test does in its finally block.
        return calls;
    }

    @Test
    public void eachOptionTogglesAndIsSavedForTheNextStart() {
        options();
        int before = f.flags();
        // Bit 4 is sound and bit 8 is vibration, as the asserts below use them; 12 means both are
        // on.
        assertEquals("sound and vibration start on", 12, before & 12);
        Device device = DeviceFactory.getDevice();
        List<Integer> vibrations = recordVibrations();
        try {

        // Firing on the first option clears bit 4; the check on optionIds[0] confirms the cursor
        // was on that entry.
        f.fire();
        assertEquals(0, f.flags() & 4);
        assertEquals(192938020, ((int[]) f.rig.get(Front.LOOP, "optionIds"))[0]);
        f.fire();
        assertEquals(4, f.flags() & 4);
        // Turning sound back on starts the music, which shows in SoundPlayer.currentSoundId.
        assertEquals("music starts", 5832715, ((Integer) f.rig.get("unnamed.SoundPlayer", "currentSoundId")).intValue());

        // The second option is vibration: switching it off must not vibrate, and switching it on
        // must vibrate once, with 200.
        f.down(1);
        f.fire();
        assertEquals(0, f.flags() & 8);
        assertTrue(vibrations.isEmpty());
        f.fire();
        assertEquals(8, f.flags() & 8);
        assertEquals("vibration on gives its feedback", "[200]", vibrations.toString());
        } finally {
            // The real device goes back even when an assertion fails, because later tests share
            // it.
            DeviceFactory.setDevice(device);
        }

        // Toggles the third and fourth options once each.
        for (int i = 0; i < 2; i++) {
            f.down(1);
            f.fire();
        }
        // Sound and vibration were switched off and back on, so only bits 0x2000 and 0x20000 flip;
        // starting from 12 this gives 0x2200C.
        int now = before ^ 0x2000 ^ 0x20000;
        assertEquals(now, f.flags());
        f.back(3);
        // Clears the flags in memory and loads them as a fresh start would, to show that leaving
        // Options saved them.
        f.rig.set(STATE, "flags", 0);
        f.rig.call(STATE, "load");
        assertEquals("read back as the next start reads it", now, f.flags());
        // Restores the starting flags and saves them, so later tests start from the defaults.
        f.rig.set(STATE, "flags", before);
        f.rig.call(STATE, "saveOptions");
    }

    @Test
    public void aStoreThatFailsToLoadIsClearedAndRebuilt() throws Exception {
        // Makes sure the progress data is saved before one of its records is overwritten.
        f.rig.call(STATE, "saveProgress");
        // Overwrites record 1 of this store with two bytes, which the load below must cope with.
        RecordStore store = RecordStore.openRecordStore("65536", true);
        store.setRecord(1, new byte[] {1, 2}, 0, 2);
        store.closeRecordStore();
        // Clears the flags and the started marker so that the load runs again as it would on a
        // fresh start.
        f.rig.set(STATE, "flags", 0);
        f.rig.set(Front.LOOP, "dataInitStarted", Boolean.FALSE);
        // the load as the loading screen starts it: a background task of type 3
        f.rig.type("unnamed.BackgroundTask").getConstructor(int.class, int.class).newInstance(3, 0);
        // Polls until BackgroundTask.current is null, at which point the task has finished.
        while (f.rig.get("unnamed.BackgroundTask", "current") != null) {
            Rig.sleep(10);
        }
        // After the failed load the flags are the defaults, 12.
        assertEquals("the defaults", 12, f.flags());
        // RecordStore.listRecordStores returns null when no store exists, so both null and an
        // empty array print as [].
        assertEquals("[]", java.util.Arrays.toString(RecordStore.listRecordStores() == null ? new String[0] : RecordStore.listRecordStores()));
        options();
        // One fire switches sound off and leaves 8; reading 8 back after a reload shows a new
        // store was written when Options closed.
        f.fire();
        f.back(3);
        f.rig.set(STATE, "flags", 0);
        f.rig.call(STATE, "load");
        assertEquals("saved again", 8, f.flags());
        // Puts the default flags back in the store for later tests.
        f.rig.set(STATE, "flags", 12);
        f.rig.call(STATE, "saveOptions");
    }

    @Test
    public void favouriteTeamTintsTheMenusAndIsSaved() {
        options();
        // The favourite-team entry opens state 35.
        f.pick("optionIds", 192938128);
        f.await(35, 5000);
        int start = ((Integer) f.rig.get(STATE, "favoriteTeam")).intValue();
        // Samples the background's top-left pixel so it can be compared after the team changes.
        int tint = pixel((Image) f.rig.get(Front.LOOP, "bgImage"));
        f.key(f.rig.keyFor(Canvas.RIGHT));
        f.key(f.rig.keyFor(Canvas.RIGHT));
        // Each RIGHT moves on one team and wraps at 32; for example, team 31 plus two presses
        // gives 1.
        assertEquals((start + 2) % 32, ((Integer) f.rig.get(STATE, "favoriteTeam")).intValue());
        assertTrue("the background takes the team's colour", tint != pixel((Image) f.rig.get(Front.LOOP, "bgImage")));
        // back(5) cancels: the tint changed while browsing, but the team stored is still the
        // starting one.
        f.back(5);
        assertEquals("back keeps the old team", start, ((Integer) f.rig.get(STATE, "favoriteTeam")).intValue());

        f.pick("optionIds", 192938128);
        f.await(35, 5000);
        // LEFT moves back one team, written as +31 mod 32 so that team 0 goes to 31; fire then
        // confirms and ends on state 3.
        f.key(f.rig.keyFor(Canvas.LEFT));
        f.fire();
        f.await(3, 5000);
        int team = (start + 31) % 32;
        assertEquals(team, ((Integer) f.rig.get(STATE, "favoriteTeam")).intValue());
        // Overwrites the team in memory and reloads it to show the choice was saved, then saves
        // the starting team back and reloads the theme so the menus lose the tint.
        f.rig.set(STATE, "favoriteTeam", start);
        f.rig.call(STATE, "load");
        assertEquals("saved", team, ((Integer) f.rig.get(STATE, "favoriteTeam")).intValue());
        f.rig.set(STATE, "favoriteTeam", start);
        f.rig.call(STATE, "saveOptions");
        f.rig.call(Front.LOOP, "reloadTheme");
    }

    private static int pixel(Image image) {
        int[] px = new int[1];
        // Reads the single pixel at (0, 0) into px.
        image.getRGB(px, 0, 1, 0, 0, 1, 1);
        return px[0];
    }
}
