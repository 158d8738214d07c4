/** Deals the board cards into the tray one at a time, each flying in from the right edge. */
public final class InputCheck {
    public static int trayY;
    public static int slotCount = 5;
    public static int filledCount;
    public static int moveTimer;
    public static int movingX;
    public static int flagWidth;

    public static void load() {
        trayY = GameState.bottom - GameState.activeCardBack.height - 16;
        flagWidth = GameState.flagIcon.width;
    }

    public static void reset() {
        filledCount = 0;
        moveTimer = 0;
    }

    /** Advances the deal and reports whether upTo cards are shown. */
    public static boolean check(int dt, int upTo) {
        if (filledCount >= upTo) {
            return true;
        }
        // A timer of 0 means no card is in flight, so a new 300-unit flight starts. When it runs
        // out again, the card lands.
        if (moveTimer == 0) {
            moveTimer = 300;
        } else {
            moveTimer = Math.max(moveTimer - dt, 0);
            if (moveTimer == 0) {
                filledCount++;
                return filledCount >= upTo;
            }
        }
        int target = GameState.menuLeftX + filledCount * (GameState.activeCardFace.width + 1);
        // A linear slide from the right edge to the slot: x equals canvasWidth at 300 and the slot
        // at 0.
        movingX = target + (GameControl.canvasWidth - target) * moveTimer / 300;
        return false;
    }
}
