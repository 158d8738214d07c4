/*
 * paintAt fills the whole canvas with one colour, and paint resets the clip to the whole canvas.
 * Each drawOverlays overload only forwards to one of these. ConfirmScreen uses the fill, with
 * colour 0, while its table loads.
 */
import javax.microedition.lcdui.Graphics;

/** Screen-wide fills and the reset of the clip to the whole canvas. */
public final class Overlay {
    public static void paintAt(Graphics graphics, int colour) {
        graphics.setColor(colour);
        graphics.fillRect(0, 0, GameControl.canvasWidth, GameControl.canvasHeight);
    }

    public static void drawOverlays(Graphics graphics, int colour) {
        paintAt(graphics, colour);
    }

    public static void paint(Graphics graphics) {
        graphics.setClip(0, 0, GameControl.canvasWidth, GameControl.canvasHeight);
    }

    public static void drawOverlays(Graphics graphics) {
        paint(graphics);
    }
}
