package unnamed;

/** The view of the field: the screen and view rectangles and the projection from the field to the screen. */
public final class Viewport {
    // Both are taken from the canvas' full rectangle, so ButtonMap.initScreen sets that first.
    public static Rect screenBounds = new Rect();
    public static Rect viewRect = new Rect();
    /**
     * This is the same object as viewRect, so a change to either shows in both.
     */
    public static Rect bounds = viewRect;
    public static Rect court = new Rect();

    static {
        screenBounds.copyFrom(ButtonMap.fullRect);
        viewRect.copyFrom(ButtonMap.fullRect);
        court.copyFrom(ButtonMap.fullRect);
    }

    /** Field units per screen pixel. */
    public static final int SCALE = 160;

    /** Projects a field position to the screen, the ball's position at the centre of the view. */
    public static void applyMotion(Vector3 world, Point screen) {
        // Height is subtracted, so raised objects draw higher on screen. 1600 units in front of
        // the ball is 10 pixels at SCALE 160.
        screen.x = viewRect.width / 2 + (world.x - Ball.cameraPos.x) / SCALE;
        screen.y = viewRect.height / 2 + (world.z - Ball.cameraPos.z - world.y) / SCALE;
    }
    /** The view settings take effect at once. */
    public static void applySettings() { refreshView(); }
    /** The court (messages, the summary) follows the view. */
    public static void refreshView() { court.copyFrom(viewRect); }
    /** The match's view goes back to the whole screen. */
    public static void releaseBuffers() { viewRect.copyFrom(screenBounds); }
    /**
     * Only the court returns to the whole screen; the view is left unchanged.
     */
    public static void releaseField() { court.copyFrom(screenBounds); }
    /** The view lists no sprites until the next match's register. */
    public static void releaseSprites() { Camera.reset(); }
    /** The view and its court are the whole screen. */
    public static void resetView() {
        // Order matters: the view is reset first so that the court copies the reset view.
        releaseBuffers();
        refreshView();
    }
    public static void toScreen(Vector3 world, Point out) {
        applyMotion(world, out);
    }
    public static void updateView() { refreshView(); }
}
