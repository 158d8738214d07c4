package unnamed;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

import rig.Rig;

public class FrontEndTest {
    static final String STATE = "unnamed.GameState";
    static final int SEASON = 192938013, EXHIBITION = 192938015, PLAY_NOW = 192938016, TEAM = 192938120,
            EXTRAS = 192938014, OPTIONS = 192938018, ABOUT = 192938025, FULL_GAME = 192938288, MORE_GAMES = 192938029;

    @Test
    public void startLoadsTheDataThenShowsSplashLogoAndMainMenu() {
        Rig rig = Rig.start("005.jad", 128, 160);
        List<Integer> seen = new ArrayList<Integer>();
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end && (seen.isEmpty() || seen.get(seen.size() - 1) != 3)) {
            int s = ((Integer) rig.get(Front.LOOP, "state")).intValue();
            if (seen.isEmpty() || seen.get(seen.size() - 1) != s) {
                seen.add(s);
            }
            Rig.sleep(5);
        }
        assertEquals("loading, splash, logo, main menu", "[0, 1, 2, 3]", seen.toString());
        assertEquals(Boolean.TRUE, rig.get(Front.LOOP, "loaded"));
        assertEquals(32, ((Object[]) rig.get("unnamed.PlayerRatings", "teams")).length);
        int[] menu = (int[]) rig.get(Front.LOOP, "menuIds");
        assertEquals("[0, " + SEASON + ", " + EXHIBITION + ", " + PLAY_NOW + ", " + TEAM + ", " + EXTRAS + ", " + OPTIONS + ", "
                + ABOUT + ", " + FULL_GAME + ", " + MORE_GAMES + "]", java.util.Arrays.toString(menu));
        assertTrue("the menu is drawn", Rig.countOther(rig.paint(), 0) > 2000);
    }

    @Test
    public void gatedEntriesOpenTheBuyDialogWhoseBuyKeyOrFireExitsToTheBuyAddress() {
        int[] gated = {SEASON, EXHIBITION, TEAM, OPTIONS};
        for (int i = 0; i < gated.length; i++) {
            Front f = Front.start();
            f.pick("menuIds", gated[i]);
            f.await(18, 5000);
            assertEquals(10, f.dialogType());
            assertEquals(192938285, ((Integer) f.rig.get(Front.LOOP, "touchX")).intValue());
            assertEquals(192938289, f.softKey(0));
            if (i == 0) {
                f.key(Front.RIGHT_SOFT);
                f.await(3, 5000);
                continue;
            }
            f.rig.set("com.sprintpcs.util.System", "exitURI", null);
            if (i == 1) {
                f.key(Front.LEFT_SOFT);
            } else {
                f.fire();
            }
            Rig.sleep(600);
            assertTrue(f.rig.destroyed());
            assertEquals("http://localhost/buy", f.rig.get("com.sprintpcs.util.System", "exitURI"));
        }
    }

    @Test
    public void otherEntriesLeadToTheirScreens() {
        Front f = Front.start();
        f.pick("menuIds", EXTRAS);
        f.await(6, 5000);
        f.key(Front.RIGHT_SOFT);
        f.await(3, 5000);
        f.pick("menuIds", FULL_GAME);
        f.await(18, 5000);
        assertEquals(12, f.dialogType());
        assertEquals(192938287, ((Integer) f.rig.get(Front.LOOP, "touchX")).intValue());
        f.key(Front.RIGHT_SOFT);
        f.await(3, 5000);
        f.pick("menuIds", PLAY_NOW);
        f.await(13, 5000);
    }

    @Test
    public void helpPagesAndAboutWithTheVersion() {
        Front f = Front.start();
        f.pick("menuIds", EXTRAS);
        f.await(6, 5000);
        f.pick("activeMenuIds", 192938035);
        f.await(9, 5000);
        assertTrue(text(f).startsWith("Use the arrow keys"));
        f.key(Front.RIGHT_SOFT);
        f.await(6, 5000);
        f.pick("activeMenuIds", 192938023);
        f.await(10, 5000);
        assertTrue(text(f).startsWith("Up/Down"));
        f.key(Front.RIGHT_SOFT);
        f.await(6, 5000);
        f.key(Front.RIGHT_SOFT);
        f.await(3, 5000);
        f.pick("menuIds", ABOUT);
        f.await(33, 5000);
        assertTrue(text(f), text(f).endsWith("Version 1.0.0"));
        f.key(Front.RIGHT_SOFT);
        f.await(3, 5000);
    }

    private static String text(Front f) {
        char[] chars = (char[]) f.rig.get("unnamed.ButtonMap", "textChars");
        return new String(chars).trim();
    }

    @Test
    public void careerRecordShowsAndItsResetAsksFirst() throws Exception {
        Front f = Front.start();
        f.rig.set(STATE, "gamesPlayed", 4);
        f.rig.set(STATE, "gamesWon", 3);
        f.rig.set(STATE, "pointsFor", 84);
        f.pick("menuIds", EXTRAS);
        f.await(6, 5000);
        f.pick("activeMenuIds", 192938034);
        f.await(8, 5000);
        assertTrue(Rig.countOther(f.rig.paint(), 0) > 2000);
        f.key(Front.RIGHT_SOFT);
        f.await(6, 5000);
        f.pick("activeMenuIds", 192938024);
        f.await(18, 5000);
        assertEquals(3, f.dialogType());
        f.key(Front.RIGHT_SOFT);
        f.await(6, 5000);
        assertEquals(4, ((Integer) f.rig.get(STATE, "gamesPlayed")).intValue());
        f.pick("activeMenuIds", 192938024);
        f.await(18, 5000);
        f.key(Front.LEFT_SOFT);
        f.await(6, 5000);
        assertEquals(0, ((Integer) f.rig.get(STATE, "gamesPlayed")).intValue());
        assertEquals(0, ((Integer) f.rig.get(STATE, "pointsFor")).intValue());
        // the reset is saved: the next start reads it back
        f = Front.start();
        assertEquals(0, ((Integer) f.rig.get(STATE, "gamesWon")).intValue());
    }

    @Test
    public void exitAsksThenOffersTheFullGameThenEnds() {
        Front f = Front.start();
        f.key(Front.RIGHT_SOFT);
        f.await(18, 5000);
        assertEquals(0, f.dialogType());
        f.key(Front.RIGHT_SOFT);
        f.await(3, 5000);
        f.key(Front.RIGHT_SOFT);
        f.await(18, 5000);
        f.key(Front.LEFT_SOFT);
        f.await(18, 5000);
        assertEquals(11, f.dialogType());
        assertEquals(192938290, f.softKey(1));
        f.rig.set("com.sprintpcs.util.System", "exitURI", null);
        f.key(Front.RIGHT_SOFT);
        Rig.sleep(600);
        assertTrue(f.rig.destroyed());
        assertNull(f.rig.get("com.sprintpcs.util.System", "exitURI"));
    }

    @Test
    public void moreGamesByWapAsksThenExitsToItsAddress() {
        Front f = Front.start();
        f.pick("menuIds", MORE_GAMES);
        f.await(18, 5000);
        assertEquals(5, f.dialogType());
        f.key(Front.LEFT_SOFT);
        Rig.sleep(600);
        assertTrue(f.rig.destroyed());
        assertEquals("http://localhost/moregames", f.rig.get("com.sprintpcs.util.System", "exitURI"));
    }
}
