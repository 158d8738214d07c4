package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import rig.Rig;

/** Drives the football game's front end through the rig: its screens are GameLoop states. */
final class Front {
    static final String LOOP = "unnamed.GameLoop";
    static final int LEFT_SOFT = -6;
    static final int RIGHT_SOFT = -7;

    final Rig rig;

    private Front(Rig rig) {
        this.rig = rig;
    }

    /** Starts the suite from its JAD and waits for the main menu. */
    static Front start() {
        Front f = attach(Rig.start("005.jad", 128, 160));
        f.await(3, 15000);
        return f;
    }

    /** The screens step one frame each 126 ms; the tests run them at 40 ms to save time. */
    static Front attach(Rig rig) {
        rig.set("unnamed.ButtonMap", "frameIntervalMs", Integer.valueOf(40));
        return new Front(rig);
    }

    int state() {
        return ((Integer) rig.get(LOOP, "state")).intValue();
    }

    /** Waits until the screen is this state, settled (its transition done and its keys set). */
    void await(int state, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            if (rig.destroyed()) {
                break;
            }
            if (state() == state && ((Integer) rig.get(LOOP, "transitionPhase")).intValue() == 1
                    && ((Integer) rig.get(LOOP, "stateFrames")).intValue() > 3) {
                Rig.sleep(30);
                return;
            }
            Rig.sleep(20);
        }
        fail("state " + state + " not reached; at " + (rig.destroyed() ? "end" : "" + state()));
    }

    /** Presses a key and waits for the frame that reads it. */
    void key(int code) {
        rig.key(code);
        long end = System.currentTimeMillis() + 1000;
        while (System.currentTimeMillis() < end && (((Integer) rig.get("unnamed.ButtonMap", "heldKeys")).intValue() != 0
                || ((Integer) rig.get("unnamed.ButtonMap", "pendingReleases")).intValue() != 0)) {
            Rig.sleep(5);
        }
        Rig.sleep(30);
    }

    void fire() {
        key(rig.keyFor(Canvas.FIRE));
    }

    void down(int n) {
        for (int i = 0; i < n; i++) {
            key(rig.keyFor(Canvas.DOWN));
        }
    }

    /** Moves the list selection to the entry with this string id and picks it with FIRE. */
    void pick(String listField, int id) {
        int[] ids = (int[]) rig.get(LOOP, listField);
        int first = "menuIds".equals(listField) ? 1 : 0;
        int target = -1;
        for (int i = first; i < ids.length; i++) {
            if (ids[i] == id) {
                target = i - first;
            }
        }
        assertTrue("entry " + id + " listed", target >= 0);
        down(target - ((Integer) rig.get(LOOP, "selectedIndex")).intValue());
        assertEquals(target, ((Integer) rig.get(LOOP, "selectedIndex")).intValue());
        fire();
    }

    int dialogType() {
        return ((Integer) rig.get(LOOP, "touchY")).intValue();
    }

    int flags() {
        return ((Integer) rig.get("unnamed.GameState", "flags")).intValue();
    }

    /** Leaves the screen by its back key (the right soft key) for the given state. */
    void back(int state) {
        key(RIGHT_SOFT);
        await(state, 5000);
    }

    int softKey(int slot) {
        return ((int[]) rig.get("unnamed.PopupMenu", "itemIds"))[slot];
    }
}
