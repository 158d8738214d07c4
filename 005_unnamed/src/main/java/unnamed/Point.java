package unnamed;

public final class Point {
	public int dx;
	public int dy;

	public Point() {
		dx = dy = 0;
	}

	/**
	 * Absolute replaces the value; otherwise it is added.
	 */
	public final void add(int x, int y, boolean absolute) {
		if (absolute) {
			dx = dy = 0;
		}
		dx += x;
		dy += y;
	}

	public final void add(Point p, boolean absolute) {
		add(p.dx, p.dy, absolute);
	}

	public final int dot(Point other) {
		return dx * other.dx + dy * other.dy;
	}
}
