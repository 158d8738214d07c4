import java.util.Random;

import javax.microedition.lcdui.Graphics;

public class FruitAI extends GhostAI {
	private byte waypointIndex = 0;
	private int bounceTimer;

	// tile waypoints of the fruit's route; the last one is the exit, chosen on spawn
	private final byte[][] pathPoints = { { 11, 18 }, { 20, 12 }, { 11, 18 }, { 0, 0 } };

	// fruit image, fruit value and bonus image, indexed by 1 - game type
	public final int[][] spriteIndices = { { 5, 6, 10 }, { 5, 6, 11 } };

	public FruitAI(byte type, Maze maze) {
		super(type, maze);
	}

	public void resetPosition() {
		// When rawFlags is 0 the fruit sits at a fixed pixel spot; 0x80 and 0x94 shifted right by
		// 3 give tile 16, 18.
		stateTimer = 0;

		if (SystemData.rawFlags == 0) {
			pixelX = 0x80;
			pixelY = 0x94;
			tileX = pixelX >> 3;
			tileY = pixelY >> 3;
		} else {
			pixelX = maze.game.settings.fruitPaths[0][0][0];
			pixelY = maze.game.settings.fruitPaths[0][0][2];
			tileX = lastTileX = pixelX >> 3;
			tileY = lastTileY = pixelY >> 3;
		}

		direction = 2;
		nextDirection = 2;
		bounceTimer = 0;
		deltaX = nextDeltaX = Maze.directions[nextDirection][0];
		deltaY = nextDeltaY = Maze.directions[nextDirection][1];
	}

	public void clearFlags() {
		stateTimer = 0;
		releaseTimer = 0;
		modeTimer = 0;
		dotCounter = 0;
		speedCounter = 0;
		moveCounter = 0;
		turnCounter = 0;
		stateTimer = 0;
		frightened = false;
		eaten = false;
	}

	public void updateTarget() {
		// Reaching the current waypoint advances to the next one; after the fourth, index 3, the
		// route ends.
		if (tileX == pathPoints[waypointIndex][0] && tileY == pathPoints[waypointIndex][1]) {
			if (waypointIndex < 0x03) {
				waypointIndex++;
			} else {
				// route finished: the fruit leaves the maze
				waypointIndex = 0;
				maze.game.settings.fruitValue = 0;
				maze.game.enqueueEvent(0x0010, false, null);
			}
		}

		// The direction is re-chosen only on ticks that share a bit with the 0x22222222 mask.
		if ((maze.game.settings.tick & 0x22222222) == 0) {
			return;
		}
		if (SystemData.rawFlags != 0) {
			chooseNextDirection();
		}
	}

	public void steerTowardTarget() {
		// findPath returns delta x, delta y and the new direction, in that order.
		byte targX = pathPoints[waypointIndex][0];
		byte targY = pathPoints[waypointIndex][1];
		int[] way = maze.findPath(tileX, tileY, nextDirection, targX, targY);
		nextDeltaX = way[0];
		nextDeltaY = way[1];
		nextDirection = (byte) way[2];
	}

	public void checkFruitSpawn() {
		// No fruit is dropped while the player is dying or while a fruit is already out.
		if (maze.game.settings.player.state == 0) {
			if (maze.game.settings.fruitValue != 0) {
				return;
			}

			boolean dropFruit = false;

			// the fruit appears after 70 and after 170 dots
			if (maze.game.settings.dotsEaten == 70) {
				// Each threshold drops at most once per level, guarded by its own flag, since
				// dotsEaten can stay at 70 or 170 across several frames.
				if (!maze.game.settings.firstFruitDropped) {
					dropFruit = true;
					maze.game.settings.firstFruitDropped = true;
				}
			} else if (maze.game.settings.dotsEaten == 170) {
				if (!maze.game.settings.secondFruitDropped) {
					dropFruit = true;
					maze.game.settings.secondFruitDropped = true;
				}
			}

			if (dropFruit) {
				if (SystemData.rawFlags == 0) {
					// Pac-Man: the fruit is shown through a scheduled task
					maze.game.addTask(new Task(1, 10000));
				} else {
					waypointIndex = 0;
					short level = maze.game.settings.level;
					Random r = new Random();

					// The extra draw on level 7 and later shifts the random sequence used for the
					// entrance and exit choices below.
					if (level >= 7) {
						// one extra random draw on later levels; the value is not used
						r.nextInt();
					}

					// Math.abs of Integer.MIN_VALUE stays negative, but masking with 1 still gives
					// 0 or 1, so the index is always valid.
					int entranceIndex = Math.abs(r.nextInt()) & 1;

					// enter from the left or the right side
					if ((Math.abs(r.nextInt()) & 1) == 0) {
						tileX = 2;
						pixelX = 0x10;
						direction = 2;
						nextDirection = 2;
					} else {
						tileX = 31;
						pixelX = 0xFC;
						direction = 0;
						nextDirection = 0;
					}
					tileY = maze.game.settings.fruitPaths[maze.game.settings.mazeIndex][entranceIndex][2] - 32;
					nextDeltaX = deltaX = Maze.directions[nextDirection][0];
					nextDeltaY = deltaY = Maze.directions[nextDirection][1];
					// Pixel row is the tile row times 8, plus 4 to centre in the 8-pixel
					// tile; tile 8 gives 68.
					pixelY = (tileY << 3) + 4;

					int exitIndex = Math.abs(r.nextInt()) & 1;

					byte x = 0;

					if ((Math.abs(r.nextInt()) & 1) == 0) {
						x = 0;
					} else
						x = 31;

					// The exit waypoint is rewritten on each spawn to column 0 or 31, on a row
					// taken from the fruit paths of the current maze (held there plus 32).
					pathPoints[3][0] = x;
					pathPoints[3][1] = (byte) (maze.game.settings.fruitPaths[maze.game.settings.mazeIndex][exitIndex][2] - 32);
				}

				// Rows are indexed by 1 - rawFlags, so rawFlags must be 0 or 1.
				maze.game.settings.fruitImage = spriteIndices[1 - SystemData.rawFlags][0];
				maze.game.settings.fruitValue = spriteIndices[1 - SystemData.rawFlags][1];
				maze.game.settings.bonusImage = spriteIndices[1 - SystemData.rawFlags][2];
			}
		}

	}

	public void updateTimer() {
		// Every 150 ms of elapsed time the bounce frame toggles between 0 and 1.
		bounceTimer -= SystemData.elapsedTime;
		if (bounceTimer <= 0) {
			bounceTimer = 150;
			bounceFrame ^= 1;
		}
	}

	public void drawSprite(Graphics g) {
		int[] origin = maze.toScreen(pixelX, pixelY);
		// offset is the gap between the 8-pixel cell and the image height; a 6-pixel image gives
		// 2, centred with a 1-pixel shift and bounced by 2.
		int offset = 8 - maze.game.settings.images[maze.game.settings.fruitImage].getHeight();
		origin[1] -= offset >> 1;

		if (SystemData.rawFlags != 0) {
			origin[1] += bounceFrame * offset;
		}

		screenX = origin[0] - 4;
		screenY = origin[1] - 4;

		// keep the sprite inside the playfield at the tunnel edges
		int clipTrim = 0;
		int clipX = screenX;

		// Near either tunnel edge the clip width shrinks; at screenX 4, clipTrim is 4, so only 4
		// pixels starting at x 8 are drawn.
		if (screenX < 8) {
			clipTrim = 8 - screenX;
			clipX = 8;
		} else if (screenX > 120 - 8) {
			clipTrim = 8 - (120 - screenX);
		}

		g.setClip(clipX, screenY, 8 - clipTrim, 8);

		g.drawImage(maze.game.settings.images[maze.game.settings.fruitImage], screenX, origin[1], Graphics.VCENTER | Graphics.LEFT);
	}

	public void drawHitbox(Graphics g) {
		maze.restoreBackground(g, screenX, screenY, 8, 8);
	}

	public void drawFruit(Graphics g) {
		int[] origin = maze.toScreen(pixelX, pixelY);
		maze.drawImage(g, maze.game.settings.bonusImage, origin[0], origin[1]);
	}

	public void eraseFruit(Graphics g) {
		int fruitWidth = maze.game.settings.images[maze.game.settings.bonusImage].getWidth();
		int fruitHeight = maze.game.settings.images[maze.game.settings.bonusImage].getHeight();
		maze.markDirty(pixelX, pixelY, fruitWidth, fruitHeight);
		maze.game.enqueueEvent(0, false, null);
	}
}
