/** Countdown timers in numbered slots; a repeating timer restarts each time it fires. */
public final class Scheduler {
    /**
     * Remaining time per slot; a slot counts as active only while its value is above zero.
     */
    private static int[] remaining = new int[4];
    /**
     * Zero marks a one-shot timer; otherwise the length each repeat restarts with.
     */
    private static int[] period = new int[4];

    public static void startTimer(int slot, int ms) {
        remaining[slot] = ms;
        period[slot] = 0;
    }

    public static void start(int slot, int ms) {
        startTimer(slot, ms);
    }

    public static void startRepeatingTimer(int slot, int ms) {
        remaining[slot] = ms;
        period[slot] = ms;
    }

    public static boolean isActive(int slot) {
        return remaining[slot] > 0;
    }

    /** Counts the elapsed time down and reports whether the timer fired. */
    public static boolean hasFired(int slot, int elapsed) {
        if (remaining[slot] <= 0) {
            return false;
        }
        remaining[slot] -= elapsed;
        if (remaining[slot] > 0) {
            return false;
        }
        // A repeat carries any overshoot into the next period (period 100, 30 left, 50 elapsed:
        // -20 becomes 80), but keeps at least 1 so the timer stays active.
        remaining[slot] = period[slot] > 0 ? Math.max(remaining[slot] + period[slot], 1) : 0;
        return true;
    }

    public static boolean poll(int slot, int elapsed) {
        return hasFired(slot, elapsed);
    }
}
