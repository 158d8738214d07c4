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
        // Runs on a 128x160 screen.
        Front f = attach(shown(Rig.start("005.jad", 128, 160)));
        f.await(3, 30000);
        return f;
    }

    /** Waits until the canvas has set up the screen, as GameLoop's classes read it when they load. */
    static Rig shown(Rig rig) {
        long end = System.currentTimeMillis() + 5000;
        // Gives up after 5 s even if the screen is never set. The first await then fails.
        while (rig.get("unnamed.ButtonMap", "fullRect") == null && System.currentTimeMillis() < end) {
            Rig.sleep(5);
        }
        return rig;
    }

    /** The screens step one frame each 126 ms; the tests run them at 40 ms to save time. */
    static Front attach(Rig rig) {
        // Must be set before any await so that every wait runs at test speed.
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
            // Counts a state as settled when transitionPhase is 1 and more than 3 frames have
            // passed.
            if (state() == state && ((Integer) rig.get(LOOP, "transitionPhase")).intValue() == 1
                    && ((Integer) rig.get(LOOP, "stateFrames")).intValue() > 3) {
                Rig.sleep(30);
                return;
            }
            Rig.sleep(20);
        }
        // Names the state actually reached, or "end" when the program was destroyed.
        fail("state " + state + " not reached; at " + (rig.destroyed() ? "end" : "" + state()));
    }

    /**
     * Presses a key, waits until the frame that reads it is over, then lets the next frames run. The
     * key's events go in while the loop thread waits at its own lock between two frames, as a frame
     * that takes its snapshot of the keys half-way through them would lose the key.
     */
    void key(int code) {
        Thread loop = (Thread) rig.get(LOOP, "instance");
        long end = System.currentTimeMillis() + 1000;
        boolean sent = false;
        while (!sent) {
            // While the test holds the loop thread's monitor, the loop cannot pass its lock into
            // the next frame. After 1 s the key is sent anyway.
            synchronized (loop) {
                if (betweenFrames(loop) || System.currentTimeMillis() > end) {
                    rig.display().keyPressed(code);
                    rig.display().keyReleased(code);
                    final boolean[] handled = {false};
                    // The serial call runs after the queued key events have been handled, so
                    // handled marks both as dispatched. It waits up to one more second.
                    rig.display().getDisplay().callSerially(new Runnable() {
                        public void run() {
                            handled[0] = true;
                        }
                    });
                    while (!handled[0] && System.currentTimeMillis() < end + 1000) {
                        Rig.sleep(1);
                    }
                    sent = true;
                }
            }
            Rig.sleep(1);
        }
        end = System.currentTimeMillis() + 1000;
        // Waits until the program has taken the key: no held keys, releases or commands left, and
        // the loop back between frames. It also stops if the loop thread has died.
        while (System.currentTimeMillis() < end && loop.isAlive() && (((Integer) rig.get("unnamed.ButtonMap", "heldKeys")).intValue() != 0
                || ((Integer) rig.get("unnamed.ButtonMap", "pendingReleases")).intValue() != 0
                || ((Boolean) rig.get("unnamed.ButtonMap", "commandPending")).booleanValue() || !betweenFrames(loop))) {
            Rig.sleep(5);
        }
        rig.settle();
    }

    /** Whether the loop thread waits at its lock in its own run, that is between two frames. */
    private static boolean betweenFrames(Thread loop) {
        Thread.State state = loop.getState();
        if (state != Thread.State.BLOCKED && state != Thread.State.WAITING && state != Thread.State.TIMED_WAITING) {
            return false;
        }
        // The first frame outside java.* must be GameLoop.run. A wait anywhere else in the program
        // is in the middle of a frame.
        for (StackTraceElement e : loop.getStackTrace()) {
            if (!e.getClassName().startsWith("java.")) {
                return e.getClassName().equals(LOOP) && e.getMethodName().equals("run");
            }
        }
        return false;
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
        // Slot 0 of menuIds is not a listed entry, so indexes there are shifted by one.
        int first = "menuIds".equals(listField) ? 1 : 0;
        int target = -1;
        for (int i = first; i < ids.length; i++) {
            if (ids[i] == id) {
                target = i - first;
            }
        }
        assertTrue("entry " + id + " listed", target >= 0);
        // Moves down only. A target above the current selection presses nothing and fails the next
        // check.
        down(target - ((Integer) rig.get(LOOP, "selectedIndex")).intValue());
        assertEquals(target, ((Integer) rig.get(LOOP, "selectedIndex")).intValue());
        fire();
    }

    int dialogType() {
        return ((Integer) rig.get(LOOP, "dialogType")).intValue();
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
