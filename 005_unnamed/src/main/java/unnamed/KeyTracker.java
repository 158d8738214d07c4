package unnamed;

/** Tracks the keys pressed in the match: the last key and the ticks since it was pressed. */
public final class KeyTracker {
    public static int lastKey;
    public static int idleTicks;

    /**
     * Any key starts the idle count from zero again.
     */
    public static void onCommand(int key) {
        lastKey = key;
        idleTicks = 0;
    }

    public static void tick() {
        idleTicks++;
    }
}
