package unnamed;

/** A player's movement: the route, block or pursuit it follows and its turns. */
public final class SteeringState {
    public PlayerUnit unit;
    public int mode;
    public int phase;
    public int turnState;
    public int turnStep;
    public int lastFrame;
    public int targetX;
    public int targetY;
    public boolean confirmed;
    public boolean engaged;
    public boolean slowed;

    public SteeringState(PlayerUnit unit) {
        this.unit = unit;
    }

    public final void setState(int mode, int phase) {
        this.mode = mode;
        this.phase = phase;
    }

    public final void setTarget(int x, int y, int index) {
        targetX = x;
        targetY = y;
    }

    /** Heads for this point (a route's end, the ball carrier to pursue, the goal line). */
    public final void steerTo(Vector3 point) {
        targetX = point.x;
        targetY = point.z;
    }

    /** One tick's run toward the target, STEP units (a third of a yard), slower while engaged in a block or in slow motion. */
    public final void updateSteering() {
        int dx = targetX - unit.position.x;
        int dz = targetY - unit.position.z;
        int dist = Math.abs(dx) + Math.abs(dz);
        int step = PlayState.slowed(engaged ? STEP / 2 : STEP);
        if (dist <= step) {
            unit.position.x = targetX;
            unit.position.z = targetY;
            return;
        }
        unit.position.x += dx * step / dist;
        unit.position.z += dz * step / dist;
    }

    public static final int STEP = 96;

    public final int lookupFrame(int slot) {
        return unit.animState.facing;
    }

    public final boolean isBlocked() {
        return false;
    }

    public final boolean isCrossing() {
        return false;
    }

    public final boolean isReady() {
        return false;
    }

    public final int nextOpenSlot() {
        return -1;
    }

    public final int scoreCandidate(PlayerUnit other) {
        return 0;
    }
}
