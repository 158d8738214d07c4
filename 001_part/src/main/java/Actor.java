/**
 * A ball on the table, a pocket node, or the aim guide's copy of the cue ball. Positions are pixels
 * of the table in fixed point with 14 fractional bits, y growing upward (screen y = -py >> 14); vel
 * is a unit direction times 16384 and speed the distance moved per tick.
 */
final class Actor {
	/** Ball radius and the distance of two touching balls. */
	static final int RADIUS = 5 << 13;
	/**
	 * Twice RADIUS: 5 << 13 is 2.5 px and 5 << 14 is 5 px.
	 */
	static final int CONTACT = 5 << 14;
	static final int POCKET = 5 << 14;

	static int pending;
	static Actor list;
	static Actor nearest;
	static final Actor hitResult = new Actor();
	static Actor[] poolLarge;
	static Actor[] poolSmall;
	static Object cacheA, cacheB, cacheC;
	/** Cushion lines (set from the table's node data). */
	static int left, top, right, bottom;
	/** Number of the first ball the cue ball touched in the current shot, -1 for none. */
	static int firstHit = -1;
	/** Bits of the balls that dropped into a pocket in the current shot. */
	static int potted;

	Actor partner;
	Sprite sprite;
	int typeId;
	Actor nextActor;
	int px, py;
	int[] vel = new int[2];
	int speed;
	/** 1 while the ball lies in a pocket. */
	int hold;
	int wait;
	/** Cushions touched. */
	int bounce;
	int[] offset = new int[2];
	int faction;
	/** Kind of the contact found by findNext: 1 ball, 8 side cushion, 16 end cushion, 0 none. */
	int kind;

	Actor() {
	}

	Actor(int typeId) {
		this.typeId = typeId;
		this.faction = typeId;
	}

	static void reset() {
		hitResult.kind = 0;
		nearest = null;
	}

	/** Places the ball's sprite where the ball lies. */
	void place() {
		if (sprite != null) {
			sprite.setPosition(GameCanvas.xOffset + (px >> 14), -py >> 14);
		}
	}

	private void setVelocity(long vx, long vy) {
		// A zero vector sets speed 0 and leaves vel as it was.
		long s = (long) Math.sqrt((double) (vx * vx + vy * vy));
		if (s == 0) {
			speed = 0;
			return;
		}
		speed = (int) s;
		vel[0] = (int) (vx * 16384 / s);
		vel[1] = (int) (vy * 16384 / s);
	}

	/**
	 * Follows the guide copy (head.partner) from where it stands along its direction up to its
	 * speed in pixels, and stops it at the first ball or cushion it meets. For a ball, hitResult.kind
	 * is 1, nearest is the ball and its vel the way it will roll, and the copy turns to the way the
	 * cue ball goes on (speed above 16384 when it leaves at an angle); for a cushion the kind is 8
	 * (side) or 16 (end) and the copy bounces. Returns the ball number or 100 + kind, -1 for nothing.
	 */
	static int findNext(Actor head, int from, boolean first) {
		Actor p = head.partner;
		hitResult.kind = 0;
		nearest = null;
		long ux = p.vel[0], uy = p.vel[1];
		long range = p.speed;
		// Only contacts within the copy's speed count; a cushion found below replaces a ball only
		// when strictly nearer.
		long best = range;
		Actor hit = null;
		for (Actor a = head; a != null; a = a.nextActor) {
			if (a == head || a.hold != 0) {
				continue;
			}
			long wx = a.px - p.px, wy = a.py - p.py;
			// vel is 16384 long, so shifting by 14 leaves proj in table fixed point: the distance
			// to the ball along the path. Balls level with or behind the copy are skipped.
			long proj = (wx * ux + wy * uy) >> 14;
			if (proj <= 0) {
				continue;
			}
			// Squared distance of the ball's centre from the path; at CONTACT or more the path
			// misses it.
			long perp2 = wx * wx + wy * wy - proj * proj;
			long c2 = (long) CONTACT * CONTACT;
			if (perp2 >= c2) {
				continue;
			}
			// t is how far the copy travels until the centres are CONTACT apart; when the balls
			// already overlap it comes out negative and is clamped to 0.
			long t = proj - (long) Math.sqrt((double) (c2 - perp2));
			if (t < 0) {
				t = 0;
			}
			if (t < best) {
				best = t;
				hit = a;
			}
		}
		int kind = 0;
		long t;
		// Cushion lines are inset by RADIUS because the centre stops there. Dividing by the
		// direction component turns the straight gap into path length.
		if (ux < 0 && (t = (p.px - (left + RADIUS)) * 16384L / -ux) < best) {
			best = t; kind = 8; hit = null;
		}
		if (ux > 0 && (t = (right - RADIUS - p.px) * 16384L / ux) < best) {
			best = t; kind = 8; hit = null;
		}
		if (uy > 0 && (t = (top - RADIUS - p.py) * 16384L / uy) < best) {
			best = t; kind = 16; hit = null;
		}
		if (uy < 0 && (t = (p.py - (bottom + RADIUS)) * 16384L / -uy) < best) {
			best = t; kind = 16; hit = null;
		}
		if (best < 0) {
			best = 0;
		}
		p.px += (int) (ux * best >> 14);
		p.py += (int) (uy * best >> 14);
		if (hit != null) {
			hitResult.kind = 1;
			nearest = hit;
			long nx = hit.px - p.px, ny = hit.py - p.py;
			long d = (long) Math.sqrt((double) (nx * nx + ny * ny));
			// Coincident centres would divide by zero.
			if (d == 0) {
				d = 1;
			}
			nx = nx * 16384 / d;
			ny = ny * 16384 / d;
			hit.vel[0] = (int) nx;
			hit.vel[1] = (int) ny;
			// dot is the part of the direction along the line of centres; tx, ty is what remains.
			// tl is at most 16384, so speed is at most 65536, and a straight hit gives tl 0, speed
			// 0 and leaves vel unchanged.
			long dot = (ux * nx + uy * ny) >> 14;
			long tx = ux - (dot * nx >> 14), ty = uy - (dot * ny >> 14);
			long tl = (long) Math.sqrt((double) (tx * tx + ty * ty));
			if (tl > 0) {
				p.vel[0] = (int) (tx * 16384 / tl);
				p.vel[1] = (int) (ty * 16384 / tl);
			}
			p.speed = (int) (tl << 2);
			return hit.typeId;
		}
		if (kind != 0) {
			hitResult.kind = kind;
			if (kind == 8) {
				p.vel[0] = -p.vel[0];
			} else {
				p.vel[1] = -p.vel[1];
			}
			// The copy keeps the unused range so a following call can trace on from the cushion.
			p.speed = (int) (range - best);
			p.bounce++;
			return 100 + kind;
		}
		return -1;
	}

	/** Moves every ball of the chain one tick: cushions, pockets, collisions, friction. False once all lie still. */
	static boolean step(Actor head) {
		int max = 0;
		for (Actor a = head; a != null; a = a.nextActor) {
			if (a.hold == 0 && a.speed > max) {
				max = a.speed;
			}
		}
		if (max == 0) {
			return false;
		}
		// n sub-steps keep each move under one pixel. With speed 40000, n is 3 and each move is
		// about 13333 units (0.81 px), so balls cannot pass through one another.
		int n = (max >> 14) + 1;
		for (int s = 0; s < n; s++) {
			for (Actor a = head; a != null; a = a.nextActor) {
				if (a.hold != 0 || a.speed == 0) {
					continue;
				}
				a.px += (int) ((long) a.vel[0] * a.speed / (16384L * n));
				a.py += (int) ((long) a.vel[1] * a.speed / (16384L * n));
				a.cushion();
				a.pocket();
			}
			for (Actor a = head; a != null; a = a.nextActor) {
				for (Actor b = a.nextActor; b != null; b = b.nextActor) {
					collide(a, b);
				}
			}
		}
		boolean moving = false;
		for (Actor a = head; a != null; a = a.nextActor) {
			if (a.hold == 0 && a.speed > 0) {
				// Friction takes 1/32 of the speed plus 240 each tick: 16384 becomes 16384 - 512 -
				// 240 = 15632.
				a.speed -= (a.speed >> 5) + 240;
				if (a.speed <= 0) {
					a.speed = 0;
				} else {
					moving = true;
				}
			}
			// Stopped and pocketed balls are placed too.
			a.place();
		}
		return moving;
	}

	private void cushion() {
		if (px < left + RADIUS) {
			// The overshoot is mirrored back inside the line. Each cushion keeps 13/16 of the
			// speed (16384 becomes 13312). In a corner both axes can reflect in one call.
			px = 2 * (left + RADIUS) - px;
			vel[0] = -vel[0];
			speed = speed * 13 >> 4;
		} else if (px > right - RADIUS) {
			px = 2 * (right - RADIUS) - px;
			vel[0] = -vel[0];
			speed = speed * 13 >> 4;
		}
		if (py > top - RADIUS) {
			py = 2 * (top - RADIUS) - py;
			vel[1] = -vel[1];
			speed = speed * 13 >> 4;
		} else if (py < bottom + RADIUS) {
			py = 2 * (bottom + RADIUS) - py;
			vel[1] = -vel[1];
			speed = speed * 13 >> 4;
		}
	}

	private void pocket() {
		for (int i = 0; i < GameCanvas.pockets.length; i++) {
			Actor p = GameCanvas.pockets[i];
			if (p == null) {
				continue;
			}
			long dx = px - p.px, dy = py - p.py;
			// A centre within POCKET (5 px) of any pocket node drops the ball. The bit is 1 <<
			// typeId, so the cue ball is bit 0.
			if (dx * dx + dy * dy < (long) POCKET * POCKET) {
				hold = 1;
				speed = 0;
				potted |= 1 << typeId;
				if (sprite != null) {
					sprite.removeFromList();
				}
				return;
			}
		}
	}

	private static void collide(Actor a, Actor b) {
		if (a.hold != 0 || b.hold != 0) {
			return;
		}
		long dx = b.px - a.px, dy = b.py - a.py;
		long d2 = dx * dx + dy * dy;
		if (d2 >= (long) CONTACT * CONTACT) {
			return;
		}
		long d = (long) Math.sqrt((double) d2);
		if (d == 0) {
			// Coincident centres are pushed apart along x.
			d = 1;
			dx = 1;
		}
		long nx = dx * 16384 / d, ny = dy * 16384 / d;
		long avx = (long) a.vel[0] * a.speed >> 14, avy = (long) a.vel[1] * a.speed >> 14;
		long bvx = (long) b.vel[0] * b.speed >> 14, bvy = (long) b.vel[1] * b.speed >> 14;
		long va = (avx * nx + avy * ny) >> 14;
		long vb = (bvx * nx + bvy * ny) >> 14;
		// Each ball moves half the overlap along the normal. This happens before the approach
		// test, so resting overlaps separate as well.
		long push = (CONTACT - d) >> 1;
		a.px -= (int) (nx * push >> 14);
		a.py -= (int) (ny * push >> 14);
		b.px += (int) (nx * push >> 14);
		b.py += (int) (ny * push >> 14);
		// Balls already moving apart along the normal exchange nothing.
		if (va - vb <= 0) {
			return;
		}
		// Equal masses: a loses its closing speed along the normal and b gains it.
		long ex = va - vb;
		a.setVelocity(avx - (ex * nx >> 14), avy - (ex * ny >> 14));
		b.setVelocity(bvx + (ex * nx >> 14), bvy + (ex * ny >> 14));
		// Only the first contact involving the cue ball (typeId 0) is recorded; strike resets it
		// to -1.
		if (firstHit < 0) {
			if (a.typeId == 0) {
				firstHit = b.typeId;
			} else if (b.typeId == 0) {
				firstHit = a.typeId;
			}
		}
	}
}
