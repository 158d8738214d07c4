package unnamed;

/** Icon frame data and the clip index read with the game data. */
public final class Icons {
    /**
     * Indexed by clip: the length and start offset of each of six clips.
     */
    public static int[] clipLengths = new int[6];
    public static int[] clipOffsets = new int[6];
    public static byte[][] frameData = new byte[0][];
    public static int[] frameTable;
    public static boolean newMatch;
    /** The match is over: the next one is marked new again by the menu that starts it. */
    public static void release() { newMatch = false; }
}
