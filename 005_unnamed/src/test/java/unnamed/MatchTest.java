package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import rig.Rig;

/** A match from Play Now: its load, the pause menu and the demo's time limit. */
public class MatchTest {
    static final String MATCH = "unnamed.PlayState";

    /** Play Now from the main menu, until the match runs its first phase of play calling. */
    static void playNow(Front f) {
        f.pick("menuIds", FrontEndTest.PLAY_NOW);
        f.await(13, 5000);
        f.await(4, 5000);
        long end = System.currentTimeMillis() + 10000;
        while (phase(f) != 2 && System.currentTimeMillis() < end) {
            Rig.sleep(20);
        }
        assertEquals(2, phase(f));
    }

    static int phase(Front f) {
        return ((Integer) f.rig.get(MATCH, "gamePhase")).intValue();
    }

    /** Waits until the match is in this phase and past its first ticks, which take no keys. */
    static void awaitPhase(Front f, int phase) {
        long end = System.currentTimeMillis() + 3000;
        while ((phase(f) != phase || ((Integer) f.rig.get(MATCH, "stageTicks")).intValue() < 3)
                && System.currentTimeMillis() < end) {
            Rig.sleep(10);
        }
        assertEquals(phase, phase(f));
    }

    /** Opens the pause menu and leaves it by a key for the screen of state. */
    static void pauseAndLeave(Front f, int key, int state) {
        f.key(Front.RIGHT_SOFT);
        awaitPhase(f, 5);
        f.key(key);
        f.await(state, 5000);
    }

    /** Back from the screen the pause menu opened: a new match starts. */
    private static void backToANewMatch(Front f) {
        f.back(13);
        f.await(4, 5000);
        awaitPhase(f, 2);
    }

    @Test
    public void playNowLoadsTheFieldAndPlayersAndThePauseMenuResumesOrLeaves() {
        Front f = Front.start();
        playNow(f);
        Object[] players = (Object[]) f.rig.get(MATCH, "players");
        for (int i = 0; i < 22; i++) {
            Object sprite = f.rig.get(f.rig.get(players[i], "animState"), "sprite");
            assertNotNull("player " + i + " has its team's sprite", f.rig.get(sprite, "image"));
        }
        assertNotNull("the uniforms are read", f.rig.get("unnamed.Cache", "imageData"));
        Rig.sleep(300);
        assertTrue("the grass is drawn", Rig.countOther(f.rig.paint(), 0x2E7D32) < 128 * 160 / 2);
        assertEquals("the user's team is side 0", f.rig.get("unnamed.GameState", "userTeamInfo"),
                ((Object[]) f.rig.get("unnamed.PlayerRatings", "teams"))[((Integer) f.rig.get("unnamed.GameState", "userTeam")).intValue()]);

        f.key(Front.RIGHT_SOFT);
        awaitPhase(f, 5);
        f.key(Canvas.KEY_NUM4);
        awaitPhase(f, 2);

        pauseAndLeave(f, Canvas.KEY_NUM3, 18);
        assertEquals("buy", 10, f.dialogType());
        backToANewMatch(f);
        pauseAndLeave(f, Canvas.KEY_NUM2, 6);
        backToANewMatch(f);
        pauseAndLeave(f, Canvas.KEY_NUM1, 18);
        f.await(18, 5000);
        assertEquals("quit offers the full game", 11, f.dialogType());
    }

    @Test
    public void theDemoEndsAfterAMinuteOfPlay() {
        Front f = Front.start();
        playNow(f);
        long played = ((Long) f.rig.get("com.ea.madden08.NFLMidlet", "playTime")).longValue();
        Rig.sleep(500);
        long later = ((Long) f.rig.get("com.ea.madden08.NFLMidlet", "playTime")).longValue();
        assertTrue("the match's time counts", later - played >= 400);
        f.rig.set("com.ea.madden08.NFLMidlet", "playTime", Long.valueOf(59000));
        Rig.sleep(500);
        assertEquals(4, f.state());
        f.await(18, 5000);
        assertEquals(11, f.dialogType());
        assertEquals(192938286, ((Integer) f.rig.get(Front.LOOP, "touchX")).intValue());
        f.key(Front.RIGHT_SOFT);
        Rig.sleep(400);
        assertTrue(f.rig.destroyed());
    }

    /** Runs out the clock of the last quarter with this score and steps through its summary. */
    static void endMatch(Front f, int own, int other) {
        f.rig.set("unnamed.GameState", "scoreDelta", Integer.valueOf(3));
        int[] scores = (int[]) f.rig.get("unnamed.GameState", "scores");
        scores[0] = own;
        scores[1] = other;
        f.rig.set(MATCH, "clockMs", Integer.valueOf(1));
        awaitPhase(f, 7);
        assertEquals(Boolean.TRUE, f.rig.get("unnamed.HudController", "summaryVisible"));
        long end = System.currentTimeMillis() + 15000;
        while (f.state() == 4 && System.currentTimeMillis() < end) {
            f.fire();
        }
    }

    @Test
    public void theLastQuarterEndsTheMatchWithItsSummaryAndRecordsIt() {
        Front f = Front.start();
        int played = ((Integer) f.rig.get("unnamed.GameState", "gamesPlayed")).intValue();
        int won = ((Integer) f.rig.get("unnamed.GameState", "gamesWon")).intValue();
        playNow(f);
        endMatch(f, 14, 7);
        f.await(3, 5000);
        assertEquals(Boolean.TRUE, f.rig.get("unnamed.GameFlow", "finished"));
        assertEquals(played + 1, ((Integer) f.rig.get("unnamed.GameState", "gamesPlayed")).intValue());
        assertEquals(won + 1, ((Integer) f.rig.get("unnamed.GameState", "gamesWon")).intValue());
        assertEquals("points for", 14, ((Integer) f.rig.get("unnamed.GameState", "pointsFor")).intValue());
        assertNotNull("the rosters are back after the match", f.rig.get("unnamed.DataHolder", "tableData"));
        f.rig.call(Front.LOOP, "beginTransition", 11);
        f.await(11, 5000);
    }
}
