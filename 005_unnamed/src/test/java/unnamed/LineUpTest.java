package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

import rig.Rig;

/** The line-up of the user's play from Play Now: its marks, his player's name, the Play Info banner. */
public class LineUpTest {
    static final String VIEW = "unnamed.FieldView";

    @Test
    public void aPassPlayMarksItsReceiversNamesTheUsersPlayerAndPlayInfoSlidesTheHintInUnderTheScoreboard() {
        Front f = Front.start();
        // Play Info, an option behind the purchase gate, set in the test's own call.
        f.rig.call("unnamed.GameState", "setFlag", Integer.valueOf(0x20000), Boolean.TRUE);
        MatchTest.playNow(f);
        PlayTest.call(f, 1);
        assertEquals("the receivers are marked", Boolean.TRUE, f.rig.get(VIEW, "audibleShown"));
        assertEquals("a short pass", 0, PlayTest.getInt(f, VIEW, "passType"));
        assertEquals("the user's player is named", Boolean.TRUE, f.rig.get("unnamed.HudController", "playerNameVisible"));
        // The banner slides in over several ticks. Polling until slideState is 2, for at most
        // three seconds, keeps the text and paint checks from running ahead of the slide.
        long until = System.currentTimeMillis() + 3000;
        while (PlayTest.getInt(f, "unnamed.GameState", "slideState") != 2 && System.currentTimeMillis() < until) {
            Rig.sleep(10);
        }
        assertEquals("5 throws the pass", f.rig.get(VIEW, "transitionText"));
        // The bound is half of 128 × 8 pixels, 512. The grass count must fall below it once the
        // banner covers that strip.
        assertTrue("the banner is drawn", ScoreboardTest.grass(f.rig.paint(), 28, 8) < 128 * 8 / 2);

        f.fire();
        MatchTest.awaitPhase(f, 4);
        f.fire();
        PlayTest.awaitValue(f, "unnamed.Ball", "mode", 2, System.currentTimeMillis() + 2000);
        // A short wait after the ball is in flight lets the view drop its marks before the check.
        Rig.sleep(200);
        assertEquals("the marks go with the pass", Boolean.FALSE, f.rig.get(VIEW, "audibleShown"));
        PlayTest.quit(f);
    }
}
