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

    public final void steerTo(Vector3 point) {
    }

    public final void updateSteering() {
    }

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
