package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import rig.Rig;

/** A match from Play Now: its load, the pause menu and the demo's time limit. */
public class MatchTest {
    static final String MATCH = "unnamed.PlayState";

    /** Play Now from the main menu, past the opening kickoff, until the match runs its first phase of play calling. */
    static void playNow(Front f) {
        f.pick("menuIds", FrontEndTest.PLAY_NOW);
        // Screen 13 comes first, then the match at 4. Each wait has its own five seconds.
        f.await(13, 5000);
        f.await(4, 5000);
        pastKickoff(f);
    }

    /** Waits until the kickoff's return is over and steps past its result to the next play's calling. */
    static void pastKickoff(Front f) {
        // A kickoff return can run long, so phase 6 gets up to 15 seconds.
        long end = System.currentTimeMillis() + 15000;
        while (phase(f) != 6 && System.currentTimeMillis() < end) {
            Rig.sleep(20);
        }
        PlayTest.next(f);
    }

    static int phase(Front f) {
        return ((Integer) f.rig.get(MATCH, "gamePhase")).intValue();
    }

    /** Waits until the match is in this phase and past its first ticks, which take no keys. */
    static void awaitPhase(Front f, int phase) {
        long end = System.currentTimeMillis() + 3000;
        // During the first three ticks of a phase keys are not taken, so a key sent earlier would
        // be lost.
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

    /** Back from the screen the pause menu opened: a new match starts with its kickoff. */
    private static void backToANewMatch(Front f) {
        f.back(13);
        f.await(4, 5000);
        pastKickoff(f);
    }

    @Test
    public void playNowLoadsTheFieldAndPlayersAndThePauseMenuResumesOrLeaves() {
        Front f = Front.start();
        playNow(f);
        Object[] players = (Object[]) f.rig.get(MATCH, "players");
        // 22 players, 11 a side. Indices from 11 up belong to the other team.
        for (int i = 0; i < 22; i++) {
            Object sprite = f.rig.get(f.rig.get(players[i], "animState"), "sprite");
            assertNotNull("player " + i + " has its team's sprite", f.rig.get(sprite, "image"));
        }
        assertNotNull("the uniforms are read", f.rig.get("unnamed.Cache", "imageData"));
        Rig.sleep(300);
        // The count of pixels other than the grass colour must be under half the 128 × 160 screen.
        assertTrue("the grass is drawn", Rig.countOther(f.rig.paint(), 0x2E7D32) < 128 * 160 / 2);
        assertEquals("the user's team is side 0", f.rig.get("unnamed.GameState", "userTeamInfo"),
                ((Object[]) f.rig.get("unnamed.PlayerRatings", "teams"))[((Integer) f.rig.get("unnamed.GameState", "userTeam")).intValue()]);

        f.key(Front.RIGHT_SOFT);
        awaitPhase(f, 5);
        // Key 4 resumes the match at play calling, phase 2.
        f.key(Canvas.KEY_NUM4);
        awaitPhase(f, 2);

        // Key 3 opens dialog 18 of type 10 and key 2 screen 6. After each, backing out starts a
        // new match. Key 1 quits to dialog type 11.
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
        // This sleeps until the match time nears 55 seconds. The match must still be running then,
        // and the dialog must follow within ten more seconds.
        Rig.sleep(55000 - later);
        assertEquals(4, f.state());
        f.await(18, 10000);
        assertEquals(11, f.dialogType());
        assertEquals(192938286, ((Integer) f.rig.get(Front.LOOP, "dialogTextId")).intValue());
        f.key(Front.RIGHT_SOFT);
        Rig.sleep(400);
        // Right soft on that dialog ends the application.
        assertTrue(f.rig.destroyed());
    }

    /** With this score, plays the match out to its result and steps past it. */
    static void endMatch(Front f, int own, int other) {
        int[] scores = (int[]) f.rig.get("unnamed.GameState", "scores");
        scores[0] = own;
        scores[1] = other;
        playOut(f);
        long end = System.currentTimeMillis() + 15000;
        // Fires with no sleep until the match leaves state 4, at most 15 seconds.
        while (f.state() == 4 && System.currentTimeMillis() < end) {
            f.fire();
        }
    }

    /**
     * Runs out the clock of each quarter and steps through the summary at its end, until the match
     * is decided. The test puts the clock at its last millisecond in place of the quarter's two minutes.
     */
    static void playOut(Front f) {
        long end = System.currentTimeMillis() + 60000;
        while (!((Boolean) f.rig.get("unnamed.GameFlow", "gameFinished")).booleanValue() && System.currentTimeMillis() < end) {
            int ticks = ((Integer) f.rig.get(MATCH, "stageTicks")).intValue();
            // The clock is cut only after two ticks of play calling. Results take a press after
            // ten ticks, summaries only once visible.
            if (phase(f) == 2 && ticks > 2) {
                f.rig.set(MATCH, "clockMs", Integer.valueOf(1));
            } else if (phase(f) == 6 && ticks > 10
                    || phase(f) == 7 && ((Boolean) f.rig.get("unnamed.HudController", "summaryVisible")).booleanValue()) {
                f.fire();
            }
            Rig.sleep(20);
        }
        assertEquals("the match is decided", Boolean.TRUE, f.rig.get("unnamed.GameFlow", "gameFinished"));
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
        // From state 3 the test starts a transition to 11 and expects it to complete.
        f.rig.call(Front.LOOP, "beginTransition", 11);
        f.await(11, 5000);
    }
}
