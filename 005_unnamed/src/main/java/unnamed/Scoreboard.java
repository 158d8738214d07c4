package unnamed;

/** The scoreboard shown in the match. */
public final class Scoreboard {
    public static void reset() { }
}
