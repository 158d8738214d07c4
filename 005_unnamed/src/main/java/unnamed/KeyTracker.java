package unnamed;

/** Tracks the keys pressed in the match. */
public final class KeyTracker {
    public static void onCommand(int a0) { }
    public static void tick() { }
}
