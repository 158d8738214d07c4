/*
 * Plays matches from Play Now on a freshly started suite in each test, driving play through the
 * MatchTest and PlayTest helpers and reading GameState, the match, HudController and FieldView
 * through the rig. The tests check the opening kickoff and first down, and how run and pass plays
 * feed the yard and player statistics. They also check the summary pages shown when the clock is
 * forced to run out, playing again after a loss, and that stopping mid-match leaves no match
 * flagged for the next start.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import rig.Rig;

/** A match from Play Now from its start to its end: the opening kickoff, the statistics and summary pages, playing again. */
public class MatchStartTest {
    static final String MATCH = MatchTest.MATCH;
    static final String STATE = "unnamed.GameState";

    static int get(Front f, String type, String field) {
        return PlayTest.getInt(f, type, field);
    }

    @Test
    public void theMatchOpensWithTheOtherTeamsKickoffAndTheReturnGivesFirstAndTenInTheFirstQuarter() {
        Front f = Front.start();
        f.pick("menuIds", FrontEndTest.PLAY_NOW);
        // Picking Play Now leads straight to the match, state 4, allowed a longer 10-second wait.
        f.await(4, 10000);
        long end = System.currentTimeMillis() + 5000;
        while (MatchTest.phase(f) < 2 && System.currentTimeMillis() < end) {
            Rig.sleep(10);
        }
        assertEquals("a kickoff", 1, get(f, STATE, "mode"));
        assertEquals("by the side the toss names", get(f, STATE, "kickoffSide"), get(f, MATCH, "possessionTeam"));
        assertEquals("the user's team receives", 0, get(f, STATE, "userSide"));
        // fieldPos is in units where 288 is one yard, as outcome(f, 288, 1) below shows.
        assertEquals("from the kicking team's 30", 5760, get(f, STATE, "fieldPos"));
        MatchTest.pastKickoff(f);
        assertEquals(3, get(f, STATE, "mode"));
        assertEquals(0, get(f, STATE, "userSide"));
        assertEquals("first down", 0, get(f, STATE, "subMode"));
        // yardLimit lies 2880 units, ten yards, short of fieldPos; the positions decrease as the
        // user's team advances, which is why the yards gained are computed as from minus
        // resultSpotZ.
        assertEquals("and ten", get(f, STATE, "fieldPos") - 2880, get(f, STATE, "yardLimit"));
        assertEquals("the first quarter", 0, get(f, STATE, "quarter"));

        PlayTest.outcome(f, 288, 1);
        // subMode counts downs from 0, so a one-yard gain moves it to 1.
        assertEquals("a yard is no first down", 1, get(f, STATE, "subMode"));
        assertFalse(((String) f.rig.get("unnamed.HudController", "messageText")).startsWith("First down!"));

        // Pauses the match and leaves with key 2 for Extras, state 6; backing through 13 starts a
        // new match, which must again begin at first and ten.
        MatchTest.pauseAndLeave(f, Canvas.KEY_NUM2, 6);
        f.back(13);
        f.await(4, 5000);
        MatchTest.pastKickoff(f);
        assertEquals("the match started again from Extras: first down", 0, get(f, STATE, "subMode"));
        assertEquals("and ten", get(f, STATE, "fieldPos") - 2880, get(f, STATE, "yardLimit"));
        PlayTest.quit(f);
    }

    @Test
    public void thePlaysAreCountedAndEachBreakShowsItsSummaryPagesAndTheOtherTeamReceivesAfterHalfTime() {
        Front f = Front.start();
        MatchTest.playNow(f);
        int from = get(f, STATE, "fieldPos");
        PlayTest.snap(f, 0);
        PlayTest.awaitEnd(f);
        int run = from - get(f, MATCH, "resultSpotZ");
        assertEquals("the back's yards", run, ((int[]) f.rig.get(STATE, "rushUnits"))[0]);
        // findBestPlayer returns a player index times 4, for example 24 for player 6; playerStats
        // rows hold four values per player, where +1 is yards and +3 is carries.
        assertEquals("the back's record", 6 * 4, ((Integer) f.rig.call(MATCH, "findBestPlayer", 1)).intValue());
        int[] rushing = ((int[][]) f.rig.get(STATE, "playerStats"))[1];
        assertEquals(run, rushing[6 * 4 + 1]);
        assertEquals("one carry", 1, rushing[6 * 4 + 3]);
        // -1 means no receiver has a record yet.
        assertEquals(-1, ((Integer) f.rig.call(MATCH, "findBestPlayer", 2)).intValue());

        // Calls a pass play, snaps it, waits for phase 4 and fires the throw; the ball carrier
        // must then be the receiver.
        PlayTest.call(f, 1);
        from = get(f, STATE, "fieldPos");
        f.fire();
        MatchTest.awaitPhase(f, 4);
        f.fire();
        PlayTest.awaitEnd(f);
        int receiver = get(f, MATCH, "receiverIndex");
        assertEquals("caught", receiver, get(f, MATCH, "ballCarrierIndex"));
        int pass = from - get(f, MATCH, "resultSpotZ");
        assertEquals("the pass's yards", pass, ((int[]) f.rig.get(STATE, "passUnits"))[0]);
        assertEquals("the receiver's record", receiver * 4, ((Integer) f.rig.call(MATCH, "findBestPlayer", 2)).intValue());
        assertEquals("the passer's yards", pass, ((int[][]) f.rig.get(STATE, "playerStats"))[0][1]);
        assertTrue("the user's team has had the ball", ((int[]) f.rig.get(STATE, "possessionTime"))[0] > 0);

        PlayTest.next(f);
        // Setting clockMs to 1 makes the quarter end almost at once, which brings phase 7 and its
        // summary.
        f.rig.set(MATCH, "clockMs", Integer.valueOf(1));
        MatchTest.awaitPhase(f, 7);
        assertEquals(Boolean.TRUE, f.rig.get("unnamed.HudController", "summaryVisible"));
        assertTrue("the page is drawn over the field", Rig.countOther(f.rig.paint(), 0) < 128 * 160 / 2);
        f.fire();
        PlayTest.next(f);
        f.rig.set(MATCH, "clockMs", Integer.valueOf(1));
        MatchTest.awaitPhase(f, 7);
        // The second forced end is half time, summary page 1, and fire turns to sub-page 1, the
        // players.
        assertEquals("half time", 1, get(f, "unnamed.HudController", "summaryPage"));
        f.fire();
        assertEquals("the players' page", 1, get(f, "unnamed.HudController", "summarySubPage"));
        String page = new String((char[]) f.rig.get("unnamed.ButtonMap", "textChars"));
        Object roster = ((Object[]) f.rig.get("unnamed.PlayerRatings", "playerNames"))[0];
        // Expects the back's name with one carry and the run's yards, where run / 288 rounds down;
        // for example, 1500 units shows 5 YDS.
        assertTrue(page, page.contains(f.rig.call(((Object[]) roster)[6], "getText") + "\n1 CAR, " + run / 288 + " YDS"));
        f.fire();
        long end = System.currentTimeMillis() + 5000;
        while (MatchTest.phase(f) == 7 && System.currentTimeMillis() < end) {
            Rig.sleep(10);
        }
        // After the pages, the second half opens with a kickoff, and userSide changes to 1.
        assertEquals("the second half's kickoff", 1, get(f, STATE, "mode"));
        assertEquals("by the team that received the first", 1, get(f, STATE, "userSide"));
        PlayTest.quit(f);
    }

    @Test
    public void aQuarterThatEndsWithTheKickMeterUpShowsItsSummaryPageAlone() {
        Front f = Front.start();
        MatchTest.playNow(f);
        // Play -2 is expected to bring up the punt's kick meter.
        PlayTest.call(f, -2);
        assertEquals("the punt's kick meter", Boolean.TRUE, f.rig.get("unnamed.FieldView", "menuVisible"));
        f.rig.set(MATCH, "clockMs", Integer.valueOf(1));
        MatchTest.awaitPhase(f, 7);
        assertEquals(Boolean.TRUE, f.rig.get("unnamed.HudController", "summaryVisible"));
        // When the quarter ends with the meter up, the summary page hides both the meter and the
        // kicker's arrow.
        assertEquals("no kick meter over the page", Boolean.FALSE, f.rig.get("unnamed.FieldView", "menuVisible"));
        assertEquals("nor the kicker's arrow", Boolean.FALSE, f.rig.get("unnamed.FieldView", "audibleShown"));
        f.fire();
        PlayTest.next(f);
        PlayTest.quit(f);
    }

    @Test
    public void playingAgainAfterALossStartsANewMatchAndTheRecordKeepsTheLoss() {
        Front f = Front.start();
        int played = get(f, STATE, "gamesPlayed");
        int against = get(f, STATE, "pointsAgainst");
        MatchTest.playNow(f);
        int[] scores = (int[]) f.rig.get(STATE, "scores");
        // Sets the score to 3-10 directly in the live array, then plays out the clock to the end.
        scores[0] = 3;
        scores[1] = 10;
        MatchTest.playOut(f);
        f.fire();
        long end = System.currentTimeMillis() + 5000;
        // Waits for GameFlow.overtimeFinished, after which the message offers to play again.
        while (!((Boolean) f.rig.get("unnamed.GameFlow", "overtimeFinished")).booleanValue() && System.currentTimeMillis() < end) {
            Rig.sleep(10);
        }
        assertTrue(((String) f.rig.get("unnamed.HudController", "messageText")).contains("play again"));
        // The star key answers play again, which must lead to a new kickoff in the first quarter.
        f.key(Canvas.KEY_STAR);
        end = System.currentTimeMillis() + 5000;
        while (MatchTest.phase(f) == 7 && System.currentTimeMillis() < end) {
            Rig.sleep(10);
        }
        assertEquals(4, f.state());
        assertEquals("a new match's kickoff", 1, get(f, STATE, "mode"));
        assertEquals("the first quarter", 0, get(f, STATE, "quarter"));
        // The same scores array is reset to 0-0 in place.
        assertEquals(0, scores[0] + scores[1]);
        // The loss adds one game and 10 points against; the 7-0 win after it adds a game but no
        // points against.
        assertEquals("the loss is recorded", played + 1, get(f, STATE, "gamesPlayed"));
        assertEquals(against + 10, get(f, STATE, "pointsAgainst"));
        MatchTest.endMatch(f, 7, 0);
        f.await(3, 5000);
        assertEquals("and the win after it", played + 2, get(f, STATE, "gamesPlayed"));
        assertEquals(against + 10, get(f, STATE, "pointsAgainst"));
    }

    @Test
    public void aStopDuringAMatchLeavesPlayNowOnTheNextStartsMenu() {
        Front f = Front.start();
        MatchTest.playNow(f);
        // Calls destroyApp(true) on the running MIDlet, then starts a fresh suite as the next
        // launch.
        f.rig.call(f.rig.midlet, "destroyApp", Boolean.TRUE);
        Front next = Front.start();
        // The 0x18000 bits must be clear, and Play Now must still lead into a match.
        assertEquals("no match in progress", 0, next.flags() & 0x18000);
        next.pick("menuIds", FrontEndTest.PLAY_NOW);
        next.await(4, 10000);
    }
}
