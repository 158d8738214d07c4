/**
 * A delayed action of GameplayScreen: runTask(code) runs once delay ms of frame time have passed.
 */
public class Task {
	private int code;
	private long remaining;

	public Task(int code, long delay) {
		this.code = code;
		this.remaining = delay;
	}

	/** Counts the frame time down; true once the delay has run out. */
	public boolean matches(long elapsed) {
		// Each call subtracts elapsed, so delay 100 with 40 ms frames is due on the third call
		// (100 - 120 = -20).
		remaining -= elapsed;
		return remaining <= 0;
	}

	public int getCode() {
		return code;
	}
}
