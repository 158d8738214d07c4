/**
 * Frames the round is held after a ghost is eaten; the demo clock runs only while none are left.
 */
public class FreezeCounter {
	/**
	 * Maze.update counts this down once a frame; eating a ghost sets it to 8.
	 */
	public int remaining;

	public void reset() {
		remaining = 0;
	}
}
