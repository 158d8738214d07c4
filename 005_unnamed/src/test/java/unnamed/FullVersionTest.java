package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** The full version's screens; the demo keeps them from the menu, so each test opens them by its own call. */
public class FullVersionTest {
    static final String STATE = "unnamed.GameState";

    private static int get(Front f, String field) {
        return ((Integer) f.rig.get(STATE, field)).intValue();
    }

    /** From the matchup: the coin toss, then the match up to its play calling. */
    private static void tossAndPlay(Front f) {
        f.fire();
        f.await(21, 5000);
        f.fire();
        long end = System.currentTimeMillis() + 5000;
        while (((Number) f.rig.get(Front.LOOP, "animPhase")).intValue() < 2 && System.currentTimeMillis() < end) {
            f.rig.settle();
        }
        int call = ((Number) f.rig.get(Front.LOOP, "animPhase")).intValue();
        assertTrue("the coin lands", call == 2 || call == 3);
        while (f.softKey(0) != 192938049 && System.currentTimeMillis() < end) {
            f.rig.settle();
        }
        f.key(Front.LEFT_SOFT);
        f.await(13, 5000);
        assertEquals(call == 2 ? 0 : 1, get(f, "kickoffSide"));
        f.await(4, 5000);
        MatchTest.awaitPhase(f, 2);
    }

    @Test
    public void exhibitionPicksTheTeamsForTheMatchup() {
        Front f = Front.start();
        f.rig.call(Front.LOOP, "queueTouch", 192938015, 2);
        f.await(18, 5000);
        f.key(Front.LEFT_SOFT);
        f.await(12, 5000);
        int team = get(f, "userTeam");
        f.key(f.rig.keyFor(Canvas.DOWN));
        assertEquals((team + 1) % 32, get(f, "userTeam"));
        assertTrue(get(f, "opponentTeam") != get(f, "userTeam"));
        int user = get(f, "userTeam");
        int opponent = get(f, "opponentTeam");
        f.fire();
        f.await(14, 5000);
        assertSame("the chosen teams take the field", ((Object[]) f.rig.get("unnamed.PlayerRatings", "teams"))[opponent],
                f.rig.get(STATE, "opponentTeamInfo"));
        assertSame("with their rosters", ((Object[][]) f.rig.get("unnamed.PlayerRatings", "players"))[user][0],
                ((Object[][]) f.rig.get("unnamed.PlayerRatings", "rosters"))[0][0]);
    }

    private static byte[] slot(Front f, int team, int slot) {
        return ((byte[][][]) f.rig.get("unnamed.DataHolder", "tableData"))[team][slot];
    }

    @Test
    public void rostersShowThePlayerCardSwapTheDepthChartSaveAndReset() {
        Front f = Front.start();
        int team = get(f, "userTeam");
        f.rig.call(Front.LOOP, "beginTransition", 32);
        f.await(32, 5000);
        f.pick("gameMenuIds", 192938033);
        f.await(11, 5000);
        f.down(2);
        f.fire();
        f.await(20, 5000);
        assertSame(((Object[][]) f.rig.get("unnamed.PlayerRatings", "rosters"))[0][2], f.rig.get(Front.LOOP, "selectedRecord"));
        f.back(11);
        f.back(32);

        f.pick("gameMenuIds", 192938036);
        f.await(31, 5000);
        byte first = slot(f, team, 0)[0];
        byte second = slot(f, team, 1)[0];
        f.fire();
        f.down(1);
        f.fire();
        assertEquals("the two passers change places", second, slot(f, team, 0)[0]);
        assertEquals(first, slot(f, team, 1)[0]);
        f.key(Front.RIGHT_SOFT);
        f.await(18, 5000);
        assertEquals(9, f.dialogType());
        f.key(Front.LEFT_SOFT);
        f.await(32, 5000);
        slot(f, team, 0)[0] = first;
        f.rig.call(STATE, "loadSavedRosters");
        assertEquals("saved", second, slot(f, team, 0)[0]);

        f.pick("gameMenuIds", 192938124);
        f.await(18, 5000);
        assertEquals(7, f.dialogType());
        f.key(Front.LEFT_SOFT);
        f.await(32, 5000);
        assertEquals("the depth chart is back in order", first, slot(f, team, 0)[0]);
    }

    @Test
    public void aSeasonOfScheduledGamesWithStandingsUpToItsEnd() {
        Front f = Front.start();
        f.rig.call(Front.LOOP, "queueTouch", 192938013, 1);
        f.await(18, 5000);
        f.key(Front.LEFT_SOFT);
        f.await(17, 5000);
        f.key(f.rig.keyFor(Canvas.RIGHT));
        assertEquals("season", 1, get(f, "gameMode"));
        f.key(Front.LEFT_SOFT);
        f.await(12, 5000);
        int user = get(f, "userTeam");
        int[] schedule = (int[]) f.rig.get(STATE, "schedule");
        assertEquals(schedule[0], get(f, "opponentTeam"));
        f.fire();
        f.await(14, 5000);
        assertEquals(16, get(f, "remainingGames"));
        tossAndPlay(f);
        MatchTest.endMatch(f, 21, 0);
        f.await(16, 5000);
        Object[] teams = (Object[]) f.rig.get("unnamed.PlayerRatings", "teams");
        assertEquals("a win", 1, ((Integer) f.rig.get(teams[user], "padding1")).intValue());
        assertEquals(1, ((Integer) f.rig.get(teams[schedule[0]], "padding2")).intValue());
        assertEquals(1, get(f, "week"));
        assertEquals(15, get(f, "remainingGames"));
        f.key(Front.LEFT_SOFT);
        f.await(14, 5000);
        assertEquals("next week's opponent", schedule[1], get(f, "opponentTeam"));

        f.back(16);
        f.rig.set(teams[user], "padding1", Integer.valueOf(16));
        f.rig.set(teams[(user + 16) % 32], "padding1", Integer.valueOf(17));
        f.rig.set(STATE, "remainingGames", Integer.valueOf(0));
        f.rig.call(STATE, "setFlag", Integer.valueOf(32), Boolean.TRUE);
        f.key(Front.LEFT_SOFT);
        f.await(15, 5000);
        assertEquals("first of its division, not of all", 192938075, ((Integer) f.rig.get(Front.LOOP, "pendingScreenArg")).intValue());
        f.fire();
        f.await(14, 5000);
    }
}
