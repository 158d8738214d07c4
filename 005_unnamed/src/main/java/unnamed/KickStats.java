package unnamed;

/** The kick meter: a needle sweeps 0 to 4000 and back; the user's first FIRE stops it for the
 *  kick's power, the second for its aim, best at the middle (2000). */
public final class KickStats {
    /** The needle; once the power is set, the power. */
    public static int timeMargin;
    /** The aim's miss, -200 (left) to 200 (right). */
    public static int lateralBias;
    /** A missed aim costs depth and hooks the ball: twentieths of the kick's depth. */
    public static int depthFactor;
    public static int depthScale;
    /** The kick the meter is for (1 a punt or deep kick, 2 a place kick) and its stage (0 off, 1 power, 2 aim). */
    public static int kind;
    public static int stage;
    static int needle;
    static int step;

    public static void init() {
        stage = 0;
        timeMargin = lateralBias = depthFactor = depthScale = 0;
    }

    public static void start(int kickKind) {
        init();
        kind = kickKind;
        stage = 1;
        needle = 0;
        // 250 units a tick, so a sweep from 0 to 4000 takes 16 ticks.
        step = 250;
    }

    /** A tick: the needle moves, turning at either end. */
    public static void update() {
        if (stage == 0) {
            return;
        }
        needle += step;
        if (needle >= 4000 || needle <= 0) {
            // Clamped at the end it passed and reversed, so the needle stays within 0 to 4000.
            needle = needle >= 4000 ? 4000 : 0;
            step = -step;
        }
        if (stage == 1) {
            // The power follows the needle only until the first FIRE; from then on it stays fixed.
            timeMargin = needle;
        }
    }

    /** FIRE: sets the power, then the aim; true once the kick is set. */
    public static boolean stop() {
        if (stage == 1) {
            stage = 2;
            return false;
        }
        if (stage == 2) {
            // A needle at 3000 gives a bias of 100, a depthFactor of -2 and a depthScale of 2. A
            // needle at 2000 gives 0 for all three.
            lateralBias = (needle - 2000) / 10;
            depthFactor = -Math.abs(lateralBias) / 50;
            depthScale = lateralBias / 50;
            stage = 0;
        }
        // Outside a stage, FIRE also reports the kick as set.
        return true;
    }

    /** A place kick's sideways aim, or where a punt or deep kick of this power lands: 10 to 50 yards past the spot. */
    public static int getBaseDepth() {
        if (kind == 2) {
            // A bias of ±200 gives ±800 units sideways.
            return lateralBias * 4;
        }
        // Power 0 lands 10 yards (2880) past the spot and power 4000 lands 50 yards (14400) past
        // it. Smaller z is farther downfield.
        return GameState.fieldPos - 288 * (10 + timeMargin / 100);
    }

    /** The far edge of a kick's range: 50 yards past the spot. */
    public static int getEdgeDepth() {
        return GameState.fieldPos - 288 * 50;
    }
}
