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
        // Uses the distance along x plus the distance along z. At dx = dz = 300 with a step of 96,
        // each axis moves 48.
        int dist = Math.abs(dx) + Math.abs(dz);
        int step = PlayState.slowed(engaged ? STEP / 2 : STEP);
        // Within one step the unit snaps onto the target, so it never overshoots and wobbles
        // around it.
        if (dist <= step) {
            unit.position.x = targetX;
            unit.position.z = targetY;
            return;
        }
        // Integer division rounds toward zero, so the unit can end a hair short of the straight
        // line.
        unit.position.x += dx * step / dist;
        unit.position.z += dz * step / dist;
    }

    public static final int STEP = 96;

    /** The facing for a key's direction (0 up, clockwise). */
    public final int lookupFrame(int slot) {
        return slot;
    }

    /** Held in a block. */
    public final boolean isBlocked() {
        return engaged;
    }

    public final boolean isCrossing() {
        return false;
    }

    /** Free to take a spot in the formation around the ball: not held in a block. */
    public final boolean isReady() {
        return !engaged;
    }

    public final int nextOpenSlot() {
        return -1;
    }

    /** How keen this defender is to go after the new ball carrier, the more the nearer he is; 0 while
     *  he is held in a block. Within two yards he is the one (PlayerUnit.flagSeen). */
    public final int scoreCandidate(PlayerUnit other) {
        if (engaged) {
            return 0;
        }
        // flagSeen is static, so it holds the result for the last defender scored.
        int apart = PlayState.apart(unit, other);
        // 576 is two yards at 288 units a yard (STEP is 96, a third of a yard).
        PlayerUnit.flagSeen = apart < 576;
        // The floor of 1 keeps any free defender, however far away, above a blocked one's 0. At
        // 28800 units apart or more the score is 1.
        return Math.max(1, 28800 - apart);
    }
}
