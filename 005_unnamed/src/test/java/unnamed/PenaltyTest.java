/*
 * Turns a match option on through GameState's flag setter before Play Now, then gives the ball
 * away on downs so the user defends. One of the user's defenders is moved onto the line of
 * scrimmage while the play is lined up, so the play runs on with a flag. The test then declines
 * the penalty and checks that the play's own result stands.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import rig.Rig;

/** The Offsides option (behind the purchase gate, set here in the test's own call): a flag that lets the play go on. */
public class PenaltyTest {
    static final String MATCH = MatchTest.MATCH;

    @Test
    public void aFlagThatLetsThePlayGoOnAsksForTheChoiceAndTheDeclinedPlayStands() {
        Front f = Front.start();
        f.rig.call("unnamed.GameState", "setFlag", Integer.valueOf(0x2000), Boolean.TRUE);
        MatchTest.playNow(f);
        MatchTest.awaitPhase(f, 2);
        // Four one-yard gains (288 units each) make four yards, short of the ten a first down
        // needs, so the fourth down gives the ball to the other team.
        for (int down = 0; down < 4; down++) {
            PlayTest.outcome(f, 288, 1);
        }
        assertEquals("their ball, the user defends", 1, PlayTest.getInt(f, "unnamed.GameState", "userSide"));
        PlayTest.call(f, 0);
        // The user's defender jumps across the line, wide of the passer, before the snap.
        Object defender = PlayTest.player(f, PlayTest.getInt(f, MATCH, "activeIndex"));
        Object position = f.rig.get(defender, "position");
        f.rig.set(position, "x", Integer.valueOf(3000));
        // A z equal to fieldPos puts him on the line of scrimmage itself.
        f.rig.set(position, "z", Integer.valueOf(PlayTest.getInt(f, "unnamed.GameState", "fieldPos")));
        MatchTest.awaitPhase(f, 4);
        assertEquals("offside, the play goes on", 2, PlayTest.getInt(f, MATCH, "flagType"));
        PlayTest.awaitEnd(f);
        Rig.sleep(300);
        assertEquals("the choice is up", 2, PlayTest.getInt(f, "unnamed.FieldView", "controlFlags"));
        assertTrue(((String) f.rig.get("unnamed.HudController", "messageText")).contains("Flag on the play"));

        f.key(Canvas.KEY_NUM0);
        Rig.sleep(200);
        assertTrue(((String) f.rig.get("unnamed.HudController", "messageText")).startsWith("Penalty declined."));
        assertEquals(0, PlayTest.getInt(f, MATCH, "flagType"));
        assertTrue("the play stands, not the penalty", PlayTest.getInt(f, MATCH, "resultType") != 10);
        PlayTest.next(f);
        PlayTest.quit(f);
    }
}
