/*
 * Holds a short x and y with an int width, height and depth, all set by the constructor.
 */
package unnamed;

public final class Rect2 {
	public short x;

	public short y;

	public int width;

	public int height;

	public int depth;

	public Rect2(short x, short y, int width, int height, int depth) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.depth = depth;
	}
}
