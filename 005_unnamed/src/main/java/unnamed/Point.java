/*
 * Mutable integer 2D point used for positions and offsets.
 */
package unnamed;

public final class Point {
	public int x;
	public int y;

	public Point() {
		x = y = 0;
	}

	/**
	 * With absolute the point is zeroed first, so add(3, 4, true) sets (3, 4), while false offsets
	 * it.
	 */
	public final void add(int x, int y, boolean absolute) {
		if (absolute) {
			this.x = this.y = 0;
		}
		this.x += x;
		this.y += y;
	}

	public final void add(Point p, boolean absolute) {
		add(p.x, p.y, absolute);
	}

	public final int dot(Point other) {
		return x * other.x + y * other.y;
	}
}
