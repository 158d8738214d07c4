package unnamed;

// Integer 3D vector.
public final class Vector3 {
	public int x;
	public int y;
	public int z;

	public Vector3() {
		this.z = 0;
		this.x = this.y = 0;
	}

	// Adds (dx, dy, dz); if reset is true, all components are zeroed first.
	public final void add(int dx, int dy, int dz, boolean reset) {
		if (reset) {
			// Resetting first turns add() into a set.
			this.x = this.y = this.z = 0;
		}

		this.x += dx;
		this.y += dy;
		this.z += dz;
	}

	// Adds another vector's components; if reset is true, zeroes this one first.
	public final void add(Vector3 other, boolean reset) {
		this.add(other.x, other.y, other.z, reset);
	}
}
