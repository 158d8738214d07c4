package unnamed;

/** The kick meter: the aim and power the user sets for kicks. */
public final class KickStats {
    public static int depthFactor;
    public static int depthScale;
    public static int getBaseDepth() { return 0; }
    public static int getEdgeDepth() { return 0; }
    public static void init() { }
    public static int lateralBias;
    public static int timeMargin;
}
