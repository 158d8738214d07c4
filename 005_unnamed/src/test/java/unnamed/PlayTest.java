/*
 * Drives whole plays through the running game and reads or forces its fields by reflection through
 * the rig. The helpers chain in a fixed order: next waits for the calling phase (2), call picks a
 * play and waits for the line-up (3), snap fires and waits out the line-up, awaitEnd waits for the
 * result phase (6). Phase 4 is the play itself. Every wait is bounded by a deadline, and most end
 * in MatchTest.awaitPhase, which asserts the phase it waited for. Distances are in field units of
 * 288 to the yard, and z falls as a team moves up the field.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** The plays of a match from Play Now: calling them, the snap, and the rules after each. */
public class PlayTest {
    static final String MATCH = MatchTest.MATCH;

    /**
     * The cast fails if the field is not an Integer.
     */
    static int getInt(Front f, String type, String field) {
        return ((Integer) f.rig.get(type, field)).intValue();
    }

    @Test
    public void theUserCallsAPlayChangesItByAnAudibleAndThePasserFindsTheOpenReceiver() {
        Front f = Front.start();
        MatchTest.playNow(f);
        MatchTest.awaitPhase(f, 2);
        // The pound key calls a time-out during play calling.
        f.key(Canvas.KEY_POUND);
        assertEquals("a time-out is used", 2, getInt(f, "unnamed.GameState", "timeouts"));
        // One step right of the book's first play, which the next assert names as Slant.
        f.key(Canvas.KEY_NUM6);
        f.fire();
        MatchTest.awaitPhase(f, 3);
        assertEquals("Slant", f.rig.get(f.rig.get("unnamed.GameFlow", "currentPlay"), "label"));
        Object defence = f.rig.get("unnamed.GameFlow", "opponentPlay");
        assertTrue("the computer calls a defence", java.util.Arrays.asList((Object[]) f.rig.get(MATCH, "opponentPlayTable")).contains(defence));
        // Key 0 opens the audibles at the line, and key 3 picks one of them.
        f.key(Canvas.KEY_NUM0);
        assertEquals(Boolean.TRUE, f.rig.get("unnamed.GameFlow", "audibleActive"));
        f.key(Canvas.KEY_NUM3);
        assertEquals("the long pass of the audibles", "Deep Post", f.rig.get(f.rig.get("unnamed.GameFlow", "currentPlay"), "label"));
        MatchTest.awaitPhase(f, 3);
        f.fire();
        MatchTest.awaitPhase(f, 4);
        // The first fire at the line snaps the ball, and this second one throws it.
        f.fire();
        int receiver = getInt(f, MATCH, "receiverIndex");
        assertEquals(0, getInt(f, MATCH, "passerIndex"));
        assertTrue("a receiver", receiver >= 7 && receiver <= 10);
        assertEquals("the pass flies", 2, getInt(f, "unnamed.Ball", "mode"));
        awaitValue(f, MATCH, "ballCarrierIndex", receiver, System.currentTimeMillis() + 5000);
        assertEquals("the open receiver catches it", receiver, getInt(f, MATCH, "ballCarrierIndex"));
        assertEquals("the user runs with him", receiver, getInt(f, MATCH, "activeIndex"));

        snap(f, 1);
        MatchTest.awaitPhase(f, 4);
        f.fire();
        // Forces an interception by sending the ball to index 11. Indices 11 and up are the other
        // team's players, as the tackler and returner checks elsewhere also show.
        f.rig.call("unnamed.Ball", "passToPlayer", player(f, 11));
        assertEquals("Intercepted!", f.rig.get("unnamed.HudController", "messageText"));
        assertEquals("their ball", 1, getInt(f, "unnamed.GameState", "userSide"));
        assertEquals(11, getInt(f, MATCH, "ballCarrierIndex"));
        awaitEnd(f);
        assertEquals(1, getInt(f, "unnamed.GameState", "userSide"));
        assertEquals("first down", 0, getInt(f, "unnamed.GameState", "subMode"));
        // After a change of possession the spot is mirrored, so their fieldPos is the negated z of
        // the tackle.
        assertEquals("where he was brought down, seen from their end", -getInt(f, MATCH, "resultSpotZ"), getInt(f, "unnamed.GameState", "fieldPos"));
        quit(f);
    }

    /** Leaves the match by the pause menu's quit, so that the next start offers Play Now again. */
    static void quit(Front f) {
        MatchTest.pauseAndLeave(f, Canvas.KEY_NUM1, 18);
    }

    /** Steps past the last play's result to the next play's calling. */
    static void next(Front f) {
        // The 8 s deadline is shared by the outer loop and the inner wait, so the two together
        // never run longer than that.
        long until = System.currentTimeMillis() + 8000;
        while (MatchTest.phase(f) != 2 && System.currentTimeMillis() < until) {
            // Fires only after 10 ticks of the result, then waits for phase 6 to end, so one press
            // clears one result and is not counted twice.
            if (MatchTest.phase(f) == 6 && getInt(f, MATCH, "stageTicks") > 10) {
                f.fire();
                while (MatchTest.phase(f) == 6 && System.currentTimeMillis() < until) {
                    rig.Rig.sleep(10);
                }
            }
            rig.Rig.sleep(10);
        }
        MatchTest.awaitPhase(f, 2);
    }

    /** Lines up for the next play and ends it with this outcome, gain units past the spot; waits for the next down's values. */
    static void outcome(Front f, int gain, int type) {
        // Lines up with the book's first play; the result below replaces whatever that play would
        // do.
        call(f, 0);
        int end = getInt(f, "unnamed.GameState", "fieldPos") - gain;
        // The spot is measured up the field from fieldPos. For example, a gain of 3168 (11 yards)
        // from fieldPos 0 ends at z -3168.
        f.rig.call(MATCH, "setResult", Integer.valueOf(type), Integer.valueOf(0), Integer.valueOf(end));
        // Setting pendingPhase to 6 makes the match move straight to the result, so the snap is
        // never played.
        f.rig.set(MATCH, "pendingPhase", Integer.valueOf(6));
        MatchTest.awaitPhase(f, 6);
    }

    @Test
    public void aGainPastTheLineIsAFirstDownAFourthDownFailureTurnsTheBallOverATouchdownLeadsToTheTry() {
        Front f = Front.start();
        MatchTest.playNow(f);
        MatchTest.awaitPhase(f, 2);
        // 3168 is eleven yards, one past the ten needed, so this gain is a first down.
        int spot = getInt(f, "unnamed.GameState", "fieldPos") - 3168;
        outcome(f, 3168, 1);
        assertEquals("first down", 0, getInt(f, "unnamed.GameState", "subMode"));
        assertEquals(spot, getInt(f, "unnamed.GameState", "fieldPos"));
        // The new line to gain is ten yards (2880 units) beyond the new spot.
        assertEquals("ten more yards to gain", spot - 2880, getInt(f, "unnamed.GameState", "yardLimit"));
        assertEquals(0, getInt(f, "unnamed.GameState", "userSide"));

        // subMode counts the down from 0. Each one-yard gain keeps the same line to gain and moves
        // subMode to 1, 2, then 3.
        for (int down = 1; down < 4; down++) {
            outcome(f, 288, 1);
            assertEquals("short of the line: the next down", down, getInt(f, "unnamed.GameState", "subMode"));
            assertEquals(spot - 2880, getInt(f, "unnamed.GameState", "yardLimit"));
        }

        // On fourth down (subMode 3) one more short gain hands the ball over at that spot.
        spot = getInt(f, "unnamed.GameState", "fieldPos") - 288;
        outcome(f, 288, 1);
        assertEquals("the other team has the ball", 1, getInt(f, "unnamed.GameState", "userSide"));
        assertEquals("first down", 0, getInt(f, "unnamed.GameState", "subMode"));
        assertEquals("the spot seen from the other end", -spot, getInt(f, "unnamed.GameState", "fieldPos"));

        int[] scores = (int[]) f.rig.get("unnamed.GameState", "scores");
        // A gain of fieldPos + 14400 always ends the play at z -14400, whatever the spot. Type 4
        // is scored there as the other team's touchdown.
        outcome(f, getInt(f, "unnamed.GameState", "fieldPos") + 14400, 4);
        assertEquals("touchdown", 6, scores[1]);
        assertEquals(0, scores[0]);
        assertEquals("the try", 2, getInt(f, "unnamed.GameState", "mode"));
        // -13824 is 576 units, two yards, short of -14400.
        assertEquals("from the 2", -13824, getInt(f, "unnamed.GameState", "fieldPos"));
        quit(f);
    }

    static Object player(Front f, int index) {
        return ((Object[]) f.rig.get(MATCH, "players"))[index];
    }

    static int z(Front f, int index) {
        return ((Integer) f.rig.get(f.rig.get(player(f, index), "position"), "z")).intValue();
    }

    /** Calls the play this many places right of the book's first (left if negative) and snaps the ball. */
    static void snap(Front f, int right) {
        call(f, right);
        f.fire();
        leaveLineUp(f);
    }

    static void call(Front f, int right) {
        next(f);
        // The book holds five plays, so (right + 5) % 5 maps a negative offset to its place from
        // the right: -1 gives 4 and -2 gives 3. Key 6 steps the selection until it matches.
        while (getInt(f, "unnamed.PlaySelector", "selected") != (right + 5) % 5) {
            f.key(Canvas.KEY_NUM6);
        }
        f.fire();
        MatchTest.awaitPhase(f, 3);
    }

    static void leaveLineUp(Front f) {
        long until = System.currentTimeMillis() + 3000;
        // Returns on the snap or after 3 s, without asserting the phase it reached.
        while (MatchTest.phase(f) == 3 && System.currentTimeMillis() < until) {
            rig.Rig.sleep(10);
        }
    }

    /** Calls a kick and stops the kick meter's needle in [power, power + 249], then in [aim, aim + 249]. */
    static void kick(Front f, int right, int power, int aim) {
        call(f, right);
        // A longer frame interval slows the needle, so the 5 ms poll can see it inside the
        // 250-wide window before the fire lands.
        f.rig.set("unnamed.ButtonMap", "frameIntervalMs", Integer.valueOf(300));
        stopNeedle(f, 1, power);
        stopNeedle(f, 2, aim);
        // Puts the interval back to 40 ms before the kick plays out.
        f.rig.set("unnamed.ButtonMap", "frameIntervalMs", Integer.valueOf(40));
        leaveLineUp(f);
    }

    static void stopNeedle(Front f, int stage, int from) {
        long until = System.currentTimeMillis() + 20000;
        int needle;
        // Because of the short-circuit, needle is read only once the meter is in the given stage.
        // After 20 s the loop gives up and fires anyway.
        while ((getInt(f, "unnamed.KickStats", "stage") != stage || (needle = getInt(f, "unnamed.KickStats", "needle")) < from || needle > from + 249)
                && System.currentTimeMillis() < until) {
            rig.Rig.sleep(5);
        }
        f.fire();
    }

    static void awaitEnd(Front f) {
        long until = System.currentTimeMillis() + 8000;
        // Returns as soon as phase 4 ends or 8 s pass; awaitPhase then asserts that the result
        // phase has come.
        while (MatchTest.phase(f) == 4 && System.currentTimeMillis() < until) {
            rig.Rig.sleep(20);
        }
        MatchTest.awaitPhase(f, 6);
    }

    @Test
    public void theBackRunsWithTheKeysUntilTheDefenceTacklesHimAndTheBallIsSpotted() {
        Front f = Front.start();
        MatchTest.playNow(f);
        snap(f, 0);
        MatchTest.awaitPhase(f, 4);
        // The first play of the book hands off to the player at index 6.
        assertEquals("the hand-off to the back", 6, getInt(f, MATCH, "activeIndex"));
        int start = z(f, 6);
        f.key(Canvas.KEY_NUM2);
        f.key(Canvas.KEY_NUM2);
        assertTrue("he runs up the field", z(f, 6) < start);
        awaitEnd(f);
        assertEquals("tackled", 1, getInt(f, MATCH, "resultType"));
        // The tackler recorded for the play is one of the other team's players.
        assertTrue(getInt(f, MATCH, "tertiaryPlayer") >= 11);
        assertEquals("the next snap is where he went down", getInt(f, MATCH, "resultSpotZ"), getInt(f, "unnamed.GameState", "fieldPos"));
        assertTrue(((String) f.rig.get("unnamed.HudController", "messageText")).length() > 1);

        int line = getInt(f, "unnamed.GameState", "fieldPos");
        // Position 3 of the book (-2) is the punt. Its power needle is stopped in 2000 to 2249.
        kick(f, -2, 2000, 2000);
        MatchTest.awaitPhase(f, 4);
        assertEquals("the punt flies", 128, getInt(f, "unnamed.Ball", "mode"));
        // targetZ is where the ball will come down, so line minus targetZ gives the punt's length
        // in units up the field.
        int landing = line - getInt(f, "unnamed.Ball", "targetZ");
        assertTrue("the meter's power: 30 to 32 yards", landing >= 30 * 288 && landing <= 33 * 288);
        awaitEnd(f);
        assertEquals("the punt goes over to the other team", 1, getInt(f, "unnamed.GameState", "userSide"));
        assertEquals("their ball where it was downed", -getInt(f, MATCH, "resultSpotZ"), getInt(f, "unnamed.GameState", "fieldPos"));
        quit(f);
    }

    @Test
    public void theRunsResultTextGivesTheYardsTheBoardAndTheStatisticsCount() {
        Front f = Front.start();
        MatchTest.playNow(f);
        snap(f, 0);
        awaitEnd(f);
        String down = (String) f.rig.get("unnamed.Scoreboard", "down");
        // The board reads "2nd & N" after the run, so N - 10 is the yards lost. For example, "2nd
        // & 12" means a loss of 2, and rushUnits[0] must then be -576, which is -2 yards.
        int lost = Integer.parseInt(down.substring("2nd & ".length())) - 10;
        assertEquals("the back's loss in the statistics", -lost, ((int[]) f.rig.get("unnamed.GameState", "rushUnits"))[0] / 288);
        String text = (String) f.rig.get("unnamed.HudController", "messageText");
        assertTrue(text, text.startsWith("Loss of " + lost + "."));
        quit(f);
    }

    @Test
    public void theBackRunOutOverHisOwnEndLineIsASafety() {
        Front f = Front.start();
        MatchTest.playNow(f);
        snap(f, 0);
        MatchTest.awaitPhase(f, 4);
        // Key 8 runs the back down the field toward his own end line.
        f.key(Canvas.KEY_NUM8);
        awaitEnd(f);
        // 17280 is 60 yards from midfield, so a spot beyond it lies past the user's own end line.
        assertTrue("out over the end line", getInt(f, MATCH, "resultSpotZ") > 17280);
        assertTrue(((String) f.rig.get("unnamed.HudController", "messageText")).startsWith("Safety!"));
        assertEquals("two points for the other team", 2, ((int[]) f.rig.get("unnamed.GameState", "scores"))[1]);
        quit(f);
    }

    /** From Play Now: a field goal from 20 yards out, the meter's needle stopped at this aim. */
    static Front fieldGoal(int aim) {
        Front f = Front.start();
        MatchTest.playNow(f);
        MatchTest.awaitPhase(f, 2);
        // Places the ball at z -5760 before the kick. Position 4 of the book (-1) is the field
        // goal, with its power needle stopped in 0 to 249.
        f.rig.call(MATCH, "setFieldPos", Integer.valueOf(-5760));
        kick(f, -1, 0, aim);
        awaitEnd(f);
        return f;
    }

    /** Waits until the field holds the value or the time is up. */
    static void awaitValue(Front f, String type, String field, int value, long until) {
        while (getInt(f, type, field) != value && System.currentTimeMillis() < until) {
            rig.Rig.sleep(10);
        }
    }

    @Test
    public void aFieldGoalScoresThreeAndTheKickoffGivesTheOtherTeamTheBall() {
        Front f = fieldGoal(1875);
        assertEquals("good", 7, getInt(f, MATCH, "resultType"));
        int[] scores = (int[]) f.rig.get("unnamed.GameState", "scores");
        assertEquals(3, scores[0]);
        assertEquals("a kickoff next", 1, getInt(f, "unnamed.GameState", "mode"));
        int tee = getInt(f, "unnamed.GameState", "fieldPos");
        kick(f, 0, 3750, 2000);
        MatchTest.awaitPhase(f, 4);
        // One deadline covers both waits below, the ball being kicked (mode 64) and the catch.
        long until = System.currentTimeMillis() + 5000;
        awaitValue(f, "unnamed.Ball", "mode", 64, until);
        int length = tee - getInt(f, "unnamed.Ball", "targetZ");
        assertTrue("the kicker runs up and kicks it the meter's 47 to 49 yards", length >= 47 * 288 && length <= 49 * 288);
        awaitValue(f, MATCH, "ballCarrierIndex", 11, until);
        assertEquals("the other team's deep man returns it", 11, getInt(f, MATCH, "ballCarrierIndex"));
        awaitEnd(f);
        assertEquals(1, getInt(f, "unnamed.GameState", "userSide"));
        assertEquals("first down for them", 0, getInt(f, "unnamed.GameState", "subMode"));
        assertEquals(3, getInt(f, "unnamed.GameState", "mode"));

        next(f);
        // Sets the other team's call by hand to the second entry of playTable, so the snap below
        // runs against a known play.
        f.rig.set("unnamed.GameFlow", "opponentPlay", ((Object[]) f.rig.get(MATCH, "playTable"))[1]);
        snap(f, 0);
        assertEquals("the user's middle man", 3, getInt(f, MATCH, "activeIndex"));
        until = System.currentTimeMillis() + 3000;
        // Waits until a passer is set (passerIndex no longer -1) before switching players with the
        // star key.
        while (getInt(f, MATCH, "passerIndex") == -1 && System.currentTimeMillis() < until) {
            rig.Rig.sleep(10);
        }
        f.key(Canvas.KEY_STAR);
        int switched = getInt(f, MATCH, "activeIndex");
        assertTrue("the user switches to another of his players", switched != 3 && switched < 11);
        quit(f);
    }

    @Test
    public void aWideAimMissesTheFieldGoalAndAPuntIntoTheEndZoneIsATouchback() {
        Front f = fieldGoal(3750);
        assertEquals("no good", 8, getInt(f, MATCH, "resultType"));
        assertEquals(0, ((int[]) f.rig.get("unnamed.GameState", "scores"))[0]);
        assertEquals("their ball", 1, getInt(f, "unnamed.GameState", "userSide"));

        // Four plays with no gain fail to make a first down, so the ball comes back to the user.
        for (int down = 0; down < 4; down++) {
            outcome(f, 0, 1);
        }
        assertEquals("ours again", 0, getInt(f, "unnamed.GameState", "userSide"));
        next(f);
        // -8640 is 20 yards (5760 units) short of -14400, so a full-power punt carries past that
        // line and is downed as a touchback.
        f.rig.call(MATCH, "setFieldPos", Integer.valueOf(-8640));
        kick(f, -2, 3750, 2000);
        awaitEnd(f);
        assertEquals("touchback", 9, getInt(f, MATCH, "resultType"));
        assertEquals(1, getInt(f, "unnamed.GameState", "userSide"));
        // Their ball is placed at 8640, which is 5760 units, or 20 yards, short of 14400.
        assertEquals("their 20", 8640, getInt(f, "unnamed.GameState", "fieldPos"));
        quit(f);
    }
}
