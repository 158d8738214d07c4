/*
 * Checks the two ways out of the program: each test starts the suite, reaches a confirming dialog,
 * and expects the left soft key to end the program with the matching exit address.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

import rig.Rig;

/** The ways out of the program, each from its own start. */
public class ExitTest {
    private static void ends(Front f, String address) {
        // Cleared first, so the address checked is the one this exit set.
        f.rig.set("com.sprintpcs.util.System", "exitURI", null);
        f.key(Front.LEFT_SOFT);
        Rig.sleep(400);
        assertTrue(f.rig.destroyed());
        assertEquals(address, f.rig.get("com.sprintpcs.util.System", "exitURI"));
    }

    @Test
    public void exitAsksThenOffersTheFullGameWhoseBuyKeyEndsAtTheBuyAddress() {
        Front f = Front.start();
        f.key(Front.RIGHT_SOFT);
        f.await(18, 5000);
        // Dialog type 0 is the first exit question; backing out and asking again leads to type 11.
        assertEquals(0, f.dialogType());
        f.back(3);
        f.key(Front.RIGHT_SOFT);
        f.await(18, 5000);
        f.key(Front.LEFT_SOFT);
        f.await(18, 5000);
        assertEquals(11, f.dialogType());
        assertEquals("exit", 192938290, f.softKey(1));
        ends(f, "http://localhost/buy");
    }

    @Test
    public void moreGamesByWapAsksThenExitsToItsAddress() {
        Front f = Front.start();
        f.pick("menuIds", FrontEndTest.MORE_GAMES);
        f.await(18, 5000);
        assertEquals(5, f.dialogType());
        ends(f, "http://localhost/moregames");
    }
}
