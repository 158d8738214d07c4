/**
 * A tile on a searched path: its parent, whether it is closed, its cost so far (g) and its
 * estimate to the goal (h).
 */
public final class PathNode {
	public PathNode parent;
	public int x;
	public int y;
	public boolean closed;
	public int g;
	public int h;

	/**
	 * As Sim.walkTo sets them, g counts steps from the start and h is the Manhattan distance left.
	 */
	public static PathNode create( PathNode parent, int x, int y, boolean closed, int g, int h ) {
		PathNode node = new PathNode();
		node.parent = parent;
		node.x = x;
		node.y = y;
		node.closed = closed;
		node.g = g;
		node.h = h;
		return node;
	}
}
