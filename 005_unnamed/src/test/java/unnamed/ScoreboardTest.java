/*
 * Checks what the match's board and screen show during a Play Now match: the score text, quarter
 * and down strings kept by Scoreboard, the running or stopped clock, and pixel counts of the drawn
 * frame. Plays are forced or driven through PlayTest's helpers. Each test leaves by the pause
 * menu's quit.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Test;

import rig.Rig;

/** The match's scoreboard and clock from Play Now: the score bug, the down, time-outs. */
public class ScoreboardTest {
    static final String MATCH = MatchTest.MATCH;
    static final String BOARD = "unnamed.Scoreboard";

    static int clock(Front f) {
        return PlayTest.getInt(f, MATCH, "clockMs");
    }

    /** How many pixels of these rows of the screen are the grass's green. */
    static int grass(Image image, int y, int rows) {
        // getRGB fills the buffer with a scan length of 128, one full screen row per 128 entries.
        // Alpha is masked off before comparing with the grass colour, so rows 0 to 14 give up to
        // 1920 matches.
        int[] px = new int[128 * rows];
        image.getRGB(px, 0, 128, 0, y, 128, rows);
        int n = 0;
        for (int i = 0; i < px.length; i++) {
            n += (px[i] & 0xFFFFFF) == 0x2E7D32 ? 1 : 0;
        }
        return n;
    }

    @Test
    public void theScoreBugShowsTheScoreTheQuarterAndTheDownAndATimeOutStopsTheClockAndShows() {
        Front f = Front.start();
        MatchTest.playNow(f);
        MatchTest.awaitPhase(f, 2);
        Object first = f.rig.get("unnamed.GameState", "firstRecord");
        String[] scores = (String[]) f.rig.get(BOARD, "scores");
        assertEquals(f.rig.call(first, "getText") + " 0", scores[0]);
        assertEquals("Q1", f.rig.get(BOARD, "quarter"));
        Rig.sleep(200);
        assertTrue("the score bug is drawn over the grass", grass(f.rig.paint(), 0, 15) < 128 * 15 / 4);

        // 1440 units are five yards, so a first-and-ten becomes 2nd & 5.
        PlayTest.outcome(f, 1440, 1);
        assertEquals("2nd & 5", f.rig.get(BOARD, "down"));
        PlayTest.outcome(f, PlayTest.getInt(f, "unnamed.GameState", "fieldPos") + 14400, 4);
        // The scores array fetched before is read again here, so the check expects the board to
        // change its elements rather than replace the array.
        assertEquals("the touchdown on the board", f.rig.call(first, "getText") + " 6", scores[0]);
        assertEquals("Try", f.rig.get(BOARD, "down"));

        PlayTest.call(f, 0);
        int before = clock(f);
        Rig.sleep(300);
        assertTrue("the clock runs in the line-up", clock(f) < before);
        f.key(Canvas.KEY_POUND);
        MatchTest.awaitPhase(f, 2);
        assertEquals(2, PlayTest.getInt(f, "unnamed.GameState", "timeouts"));
        assertEquals(Boolean.TRUE, f.rig.get(MATCH, "timeoutActive"));
        int stopped = clock(f);
        Rig.sleep(400);
        assertEquals("the time-out stops the clock", stopped, clock(f));
        // Fewer than a quarter of rows 30 to 49 are grass green, which means text is drawn over
        // them.
        assertTrue("Time-out. shows", grass(f.rig.paint(), 30, 20) < 128 * 20 / 4);

        PlayTest.snap(f, 0);
        MatchTest.awaitPhase(f, 4);
        assertEquals("the snap ends it", Boolean.FALSE, f.rig.get(MATCH, "timeoutActive"));
        PlayTest.quit(f);
    }

    @Test
    public void aKickoffReturnReadsAsAReturn() {
        Front f = Front.start();
        MatchTest.playNow(f);
        MatchTest.awaitPhase(f, 2);
        // Type 7 set at z -14400 is scored as a good field goal, and a kickoff follows.
        PlayTest.outcome(f, PlayTest.getInt(f, "unnamed.GameState", "fieldPos") + 14400, 7);
        assertEquals("a kickoff next", 1, PlayTest.getInt(f, "unnamed.GameState", "mode"));
        PlayTest.kick(f, 0, 3750, 2000);
        MatchTest.awaitPhase(f, 4);
        PlayTest.awaitEnd(f);
        assertEquals("the kick is returned", 2, PlayTest.getInt(f, MATCH, "resultType"));
        String text = (String) f.rig.get("unnamed.HudController", "messageText");
        assertTrue(text, text.startsWith("Returned to the ") && text.contains("Kick return."));
        PlayTest.quit(f);
    }

    @Test
    public void theArrowsPlayTheUsersPlayersRunFromTheTablesPlayerUnitReads() {
        Front f = Front.start();
        MatchTest.playNow(f);
        PlayTest.snap(f, 0);
        MatchTest.awaitPhase(f, 4);
        Object back = PlayTest.player(f, PlayTest.getInt(f, MATCH, "activeIndex"));
        f.key(Canvas.KEY_NUM6);
        Object anim = f.rig.get(back, "animState");
        assertEquals("he faces right", 2, ((Integer) f.rig.get(anim, "currentId")).intValue());
        int facing = ((Integer) f.rig.get(anim, "facing")).intValue();
        // The sprite's script is the play slot chosen by its facing.
        assertEquals(((int[]) f.rig.get(MATCH, "playSlots"))[facing], ((Integer) f.rig.get(anim, "scriptId")).intValue());
        assertEquals("the move keys' masks", 4, ((int[]) f.rig.get(MATCH, "bitMasks"))[2]);
        // Each of the six sound clips is read whole from the resources and checked by its first
        // four bytes.
        for (int id = 5832710; id <= 5832715; id++) {
            byte[] clip = (byte[]) f.rig.call("unnamed.Resources", "readSound", Integer.valueOf(id), Integer.valueOf(0), Integer.valueOf(0));
            assertEquals("clip " + id + " in the QCELP file format it is played in", "RIFF", new String(clip, 0, 4));
        }
        PlayTest.quit(f);
    }
}
