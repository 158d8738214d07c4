package unnamed;

/** A marker sprite of the match: a receiver's icon (slots 0 to 3) or the off-screen cursor (5). */
public final class Palette {
    /**
     * Shared by every marker.
     */
    public static int[] values;

    public int slot;
    public boolean visible;

    /**
     * A new marker starts hidden until setVisible(true) is called.
     */
    public Palette(int slot) {
        this.slot = slot;
    }

    public final void setVisible(boolean visible) {
        this.visible = visible;
    }

    public final void place(int direction, int difficulty, int x, int y) {
    }

    public final void release() {
    }
}
