package unnamed;

/** An overlay of the match field (kind 0 drawn under the players, 4 over them). */
public final class Layer {
    public int kind;
    public boolean visible;

    /**
     * A new layer starts hidden until visible is set.
     */
    public Layer(int kind) {
        this.kind = kind;
    }

    public final void update() {
    }

    public final void release() {
    }
}
