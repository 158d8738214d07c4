/*
 * Exercises the screens the demo gates from the menu, reaching them through direct calls into the
 * loop: showDialog followed by the left soft key for season and exhibition, and beginTransition
 * for team management. Each test starts its own suite through Front.start and moves through
 * numbered states. Matches are played with tossAndPlay and ended by MatchTest.endMatch at a chosen
 * score. Results are checked in GameState, PlayerRatings and DataHolder fields read through the
 * rig. The roster and trade tests also undo changes in memory and call loadSavedRosters, to show
 * that each change reached storage.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/** The full version's screens; the demo keeps them from the menu, so each test opens them by its own call. */
public class FullVersionTest {
    static final String STATE = "unnamed.GameState";

    /**
     * Reads an int static field of GameState.
     */
    private static int get(Front f, String field) {
        return ((Integer) f.rig.get(STATE, field)).intValue();
    }

    /** From the matchup: the coin toss, then the match up to its play calling. */
    private static void tossAndPlay(Front f) {
        // The first fire leaves the matchup for the coin toss, state 21, and the second fire makes
        // the call.
        f.fire();
        f.await(21, 5000);
        f.fire();
        long end = System.currentTimeMillis() + 5000;
        // Settles the rig until animPhase reaches 2 or more; one 5-second deadline covers this
        // wait and the soft-key wait below.
        while (((Number) f.rig.get(Front.LOOP, "animPhase")).intValue() < 2 && System.currentTimeMillis() < end) {
            f.rig.settle();
        }
        int call = ((Number) f.rig.get(Front.LOOP, "animPhase")).intValue();
        // Phase 2 or 3 is a landed coin: 2 is expected to give kickoffSide 0 and 3 to give
        // kickoffSide 1.
        assertTrue("the coin lands", call == 2 || call == 3);
        // Presses the left soft key only once it carries this id, then expects state 13 and the
        // kicking side the toss implies.
        while (f.softKey(0) != 192938049 && System.currentTimeMillis() < end) {
            f.rig.settle();
        }
        f.key(Front.LEFT_SOFT);
        f.await(13, 5000);
        assertEquals(call == 2 ? 0 : 1, get(f, "kickoffSide"));
        f.await(4, 5000);
        end = System.currentTimeMillis() + 5000;
        // Once the match, state 4, is running, its phase must reach 2 before the possession team
        // is compared.
        while (MatchTest.phase(f) < 2 && System.currentTimeMillis() < end) {
            f.rig.settle();
        }
        assertEquals("the toss's kicking team kicks off", get(f, "kickoffSide"), ((Integer) f.rig.get(MatchTest.MATCH, "possessionTeam")).intValue());
    }

    /** Starts the suite and answers yes to the full version's dialog of this type (1 season, 2 exhibition). */
    private static Front startBehindTheGate(int dialog, int state) {
        Front f = Front.start();
        openBehindTheGate(f, dialog, state);
        return f;
    }

    private static void openBehindTheGate(Front f, int dialog, int state) {
        // Opens the gate dialog with Season's menu id and the given type; answering yes with the
        // left soft key leads to the given state, 17 for the mode picker and 12 for exhibition.
        f.rig.call(Front.LOOP, "showDialog", 192938013, dialog);
        f.await(18, 5000);
        f.key(Front.LEFT_SOFT);
        f.await(state, 5000);
    }

    private static int resultScreen(Front f) {
        // Every result lands on state 15, so the result is identified by pendingScreenArg.
        return ((Integer) f.rig.get(Front.LOOP, "pendingScreenArg")).intValue();
    }

    /** From the mode picker set to the playoffs: the first round's matchup, played to this score. */
    private static void playFirstRound(Front f, int own, int other) {
        f.key(Front.LEFT_SOFT);
        // The left soft key accepts the mode; in the first round the opponent must be a team below
        // 16.
        f.await(12, 5000);
        assertTrue("a team of the first block", get(f, "opponentTeam") < 16);
        f.fire();
        f.await(14, 5000);
        tossAndPlay(f);
        MatchTest.endMatch(f, own, other);
    }

    @Test
    public void playoffGamesLeadToTheTitleOrEndWithALoss() {
        Front f = startBehindTheGate(1, 17);
        // Two RIGHT presses take gameMode from 0 to 2, the playoffs; the season test below reaches
        // 1 with a single press.
        f.key(f.rig.keyFor(Canvas.RIGHT));
        f.key(f.rig.keyFor(Canvas.RIGHT));
        assertEquals("playoffs", 2, get(f, "gameMode"));
        playFirstRound(f, 21, 0);
        f.await(14, 5000);
        assertEquals("the next round", 1, get(f, "week"));
        // The second round is played against a team from 16 to 31, and winning it gives the title
        // id.
        assertTrue("against the other block", get(f, "opponentTeam") >= 16);
        tossAndPlay(f);
        MatchTest.endMatch(f, 21, 0);
        f.await(15, 5000);
        assertEquals("the title", 192938069, resultScreen(f));
        f.fire();
        f.await(3, 5000);
        // Once the run is over, the 0x18000 flag bits are cleared.
        assertEquals("the playoffs are over", 0, f.flags() & 0x18000);

        // A second run is lost 0-7 in the first round, which ends it at once and resets week to 0.
        openBehindTheGate(f, 1, 17);
        assertEquals(2, get(f, "gameMode"));
        playFirstRound(f, 0, 7);
        f.await(15, 5000);
        assertEquals("out at once", 192938070, resultScreen(f));
        f.fire();
        f.await(3, 5000);
        assertEquals(0, get(f, "week"));
    }

    @Test
    public void exhibitionPicksTheTeamsForTheMatchup() {
        Front f = startBehindTheGate(2, 12);
        int team = get(f, "userTeam");
        // DOWN steps the user's team with a wrap at 32, and the opponent is kept different from
        // it.
        f.key(f.rig.keyFor(Canvas.DOWN));
        assertEquals((team + 1) % 32, get(f, "userTeam"));
        assertTrue(get(f, "opponentTeam") != get(f, "userTeam"));
        int user = get(f, "userTeam");
        int opponent = get(f, "opponentTeam");
        f.fire();
        f.await(14, 5000);
        // assertSame checks identity: opponentTeamInfo is the team's own entry, and roster 0
        // begins with the user team's first player.
        assertSame("the chosen teams take the field", ((Object[]) f.rig.get("unnamed.PlayerRatings", "teams"))[opponent],
                f.rig.get(STATE, "opponentTeamInfo"));
        assertSame("with their rosters", ((Object[][]) f.rig.get("unnamed.PlayerRatings", "players"))[user][0],
                ((Object[][]) f.rig.get("unnamed.PlayerRatings", "rosters"))[0][0]);
    }

    @Test
    public void anAwayMatchShowsEachTeamBesideItsOwnScore() {
        Front f = startBehindTheGate(2, 12);
        // One RIGHT before the matchup makes the user the away side, so homeSide reads 0.
        f.key(f.rig.keyFor(Canvas.RIGHT));
        f.fire();
        f.await(14, 5000);
        assertEquals("the user is the away side", 0, get(f, "homeSide"));
        tossAndPlay(f);
        MatchTest.pastKickoff(f);
        // Forces a play outcome through PlayTest, moving 14400 units from fieldPos, so that points
        // reach the board.
        PlayTest.outcome(f, get(f, "fieldPos") + 14400, 4);
        int[] scores = (int[]) f.rig.get(STATE, "scores");
        String[] board = (String[]) f.rig.get(ScoreboardTest.BOARD, "scores");
        assertEquals("the home team", f.rig.call(f.rig.get(STATE, "opponentTeamInfo"), "getText") + " " + scores[1], board[0]);
        assertEquals(scores[0] + " " + f.rig.call(f.rig.get(STATE, "userTeamInfo"), "getText"), board[1]);
        PlayTest.quit(f);
    }

    private static byte[] slot(Front f, int team, int slot) {
        // Depth-chart slots per team from DataHolder.tableData; the tests compare byte 0 of a
        // slot, and byte 1, which a trade sets to a team index.
        return ((byte[][][]) f.rig.get("unnamed.DataHolder", "tableData"))[team][slot];
    }

    /** The pixels of this colour on the painted screen. */
    private static int pixels(Front f, int rgb) {
        Image image = f.rig.paint();
        int[] row = new int[image.getWidth()];
        int n = 0;
        for (int y = 0; y < image.getHeight(); y++) {
            image.getRGB(row, 0, row.length, 0, y, row.length, 1);
            for (int x = 0; x < row.length; x++) {
                if ((row[x] & 0xffffff) == rgb) {
                    n++;
                }
            }
        }
        return n;
    }

    /** Starts the suite and opens the team-management menu. */
    private static Front startAtTeamManagement() {
        Front f = Front.start();
        // Goes directly to state 32, the team-management menu.
        f.rig.call(Front.LOOP, "beginTransition", 32);
        f.await(32, 5000);
        return f;
    }

    /** Answers the dialog of this type, opened by the last key, with a soft key; back to the team menu. */
    private static void answer(Front f, int type, int key) {
        // Waits for the dialog, checks its type, answers with the given key and expects state 32
        // again.
        f.await(18, 5000);
        assertEquals(type, f.dialogType());
        f.key(key);
        f.await(32, 5000);
    }

    @Test
    public void rostersShowThePlayerCardSwapTheDepthChartSaveAndReset() {
        Front f = startAtTeamManagement();
        int team = get(f, "userTeam");
        f.pick("gameMenuIds", 192938033);
        f.await(11, 5000);
        // Moves down to the third roster row; the player card must show that row's record,
        // rosters[0][2].
        f.down(2);
        f.fire();
        f.await(20, 5000);
        assertSame(((Object[][]) f.rig.get("unnamed.PlayerRatings", "rosters"))[0][2], f.rig.get(Front.LOOP, "selectedRecord"));
        f.back(11);
        f.back(32);

        f.pick("gameMenuIds", 192938036);
        f.await(31, 5000);
        // First bytes of slots 0 and 1, saved before the swap.
        byte first = slot(f, team, 0)[0];
        byte second = slot(f, team, 1)[0];
        // Fire picks slot 0, and after moving down, fire on slot 1 swaps the two.
        f.fire();
        f.down(1);
        f.fire();
        assertEquals("the two passers change places", second, slot(f, team, 0)[0]);
        assertEquals(first, slot(f, team, 1)[0]);
        // The right soft key asks to save, in dialog type 9, and the left soft key answers yes.
        f.key(Front.RIGHT_SOFT);
        answer(f, 9, Front.LEFT_SOFT);
        // Undoes the swap in memory and reloads; getting the swapped value back shows the swap was
        // stored.
        slot(f, team, 0)[0] = first;
        f.rig.call(STATE, "loadSavedRosters");
        assertEquals("saved", second, slot(f, team, 0)[0]);

        // The reset entry opens dialog type 7, and answering yes restores the original order.
        f.pick("gameMenuIds", 192938124);
        answer(f, 7, Front.LEFT_SOFT);
        assertEquals("the depth chart is back in order", first, slot(f, team, 0)[0]);
    }

    @Test
    public void tradesAreSavedOrDiscardedAndTheRostersReset() {
        Front f = startAtTeamManagement();
        int team = get(f, "userTeam");
        f.pick("gameMenuIds", 192938121);
        f.await(30, 5000);
        // own is the table's live array, so later checks see changes without reading it again.
        byte[] own = slot(f, team, 0);
        assertTrue("the picked row drawn below the team's arrows", pixels(f, 0xffff00) > 0);
        // The first fire moves to the next team's list; the second fire trades the picked player,
        // so own[1] then holds the other team and theirs[1] this team.
        f.fire();
        int other = get(f, "opponentTeam");
        assertEquals("the next team's players", (team + 1) % 32, other);
        assertTrue(pixels(f, 0xffff00) > 0);
        f.fire();
        assertEquals("a player of the other team", other, own[1]);
        byte[] theirs = slot(f, other, 0);
        assertEquals(team, theirs[1]);
        f.key(Front.RIGHT_SOFT);
        answer(f, 8, Front.LEFT_SOFT);
        // Undoes the trade in memory; the reload must bring it back as it was saved.
        own[1] = (byte) team;
        f.rig.call(STATE, "loadSavedRosters");
        assertEquals("saved", other, own[1]);

        f.pick("gameMenuIds", 192938121);
        f.await(30, 5000);
        // A second trade on the same row sends the player back; the right soft key on dialog 8
        // discards it, so the saved trade remains.
        f.fire();
        assertEquals("sent back", team, own[1]);
        assertEquals(other, theirs[1]);
        f.key(Front.RIGHT_SOFT);
        answer(f, 8, Front.RIGHT_SOFT);
        assertEquals("discarded", other, own[1]);

        // The roster reset, dialog type 6, puts each player back on his team and saves the result,
        // as the reload after undoing shows.
        f.pick("gameMenuIds", 192938122);
        answer(f, 6, Front.LEFT_SOFT);
        assertEquals("every player back on his team", team, own[1]);
        assertEquals(other, theirs[1]);
        own[1] = (byte) other;
        f.rig.call(STATE, "loadSavedRosters");
        assertEquals("saved", team, own[1]);
    }

    @Test
    public void aSeasonOfScheduledGamesWithStandingsUpToItsEnd() {
        Front f = startBehindTheGate(1, 17);
        f.key(f.rig.keyFor(Canvas.RIGHT));
        // One RIGHT from 0 chooses season mode, 1.
        assertEquals("season", 1, get(f, "gameMode"));
        f.key(Front.LEFT_SOFT);
        f.await(12, 5000);
        int user = get(f, "userTeam");
        int[] schedule = (int[]) f.rig.get(STATE, "schedule");
        // The first opponent is schedule[0], and 16 games remain at the matchup.
        assertEquals(schedule[0], get(f, "opponentTeam"));
        f.fire();
        f.await(14, 5000);
        assertEquals(16, get(f, "remainingGames"));
        tossAndPlay(f);
        MatchTest.endMatch(f, 21, 0);
        f.await(16, 5000);
        Object[] teams = (Object[]) f.rig.get("unnamed.PlayerRatings", "teams");
        // A 21-0 win gives the user a win and schedule[0] a loss, moves week to 1 and lowers
        // remainingGames to 15.
        assertEquals("a win", 1, ((Integer) f.rig.get(teams[user], "wins")).intValue());
        assertEquals(1, ((Integer) f.rig.get(teams[schedule[0]], "losses")).intValue());
        assertEquals(1, get(f, "week"));
        assertEquals(15, get(f, "remainingGames"));
        f.key(Front.LEFT_SOFT);
        f.await(14, 5000);
        assertEquals("next week's opponent", schedule[1], get(f, "opponentTeam"));

        f.back(16);
        // Forces the end of the season: the user has 16 wins, team (user + 16) mod 32 has 17, no
        // games remain, and flag 32 is set; the expected result makes the user first of the
        // division but not overall.
        f.rig.set(teams[user], "wins", Integer.valueOf(16));
        f.rig.set(teams[(user + 16) % 32], "wins", Integer.valueOf(17));
        f.rig.set(STATE, "remainingGames", Integer.valueOf(0));
        f.rig.call(STATE, "setFlag", Integer.valueOf(32), Boolean.TRUE);
        f.key(Front.LEFT_SOFT);
        f.await(15, 5000);
        assertEquals("first of its division, not of all", 192938075, resultScreen(f));
        f.fire();
        f.await(14, 5000);

        f.back(3);
        // With 18 wins the user leads every team, which gives the other result id and a screen
        // image.
        f.rig.set(teams[user], "wins", Integer.valueOf(18));
        f.rig.call(Front.LOOP, "beginTransition", 16);
        f.await(16, 5000);
        f.key(Front.LEFT_SOFT);
        f.await(15, 5000);
        assertEquals("first of all", 192938060, resultScreen(f));
        assertNotNull(f.rig.get(Front.LOOP, "screenImage"));
        f.fire();
        f.await(14, 5000);
    }
}
