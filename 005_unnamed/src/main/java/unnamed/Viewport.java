package unnamed;

/** The view of the field: the screen and view rectangles and the projection from the field to the screen. */
public final class Viewport {
    // Both are taken from the canvas' full rectangle, so ButtonMap.initScreen sets that first.
    public static Rect screenBounds = new Rect();
    public static Rect viewRect = new Rect();
    public static Rect bounds = viewRect;
    public static Rect court = new Rect();

    static {
        screenBounds.copyFrom(ButtonMap.fullRect);
        viewRect.copyFrom(ButtonMap.fullRect);
        court.copyFrom(ButtonMap.fullRect);
    }

    public static void applyMotion(Vector3 world, Point screen) { }
    public static void applySettings() { }
    public static void refreshView() { }
    public static void releaseBuffers() { }
    public static void releaseField() { }
    public static void releaseSprites() { }
    public static void resetView() { }
    public static void toScreen(Vector3 world, Point out) { }
    public static void updateView() { }
}
