import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A ghost: waits in the house until its release time, then roams the maze toward its target
 * tile (its corner while scattering, the player while chasing, anywhere while blue, the door
 * when eaten). Also the base of the bonus item (FruitAI), which moves the same way.
 */
public class GhostAI {
	/** Frames each ghost waits in the house after a (re)start. */
	public static final int[] RELEASE_FRAMES = { 0, 30, 90, 150 };
	/** Frames of the first scatter before the ghosts chase. */
	private static final int SCATTER_FRAMES = 100;
	/** Scatter corners [ghost][column, row]. */
	private static final int[][] CORNERS = { { 3, 2 }, { 28, 2 }, { 3, 30 }, { 28, 30 } };
	/** Sprite pack images: ghost i at 12 + i, blue 16, eyes 17; strips of two 8-pixel frames. */
	private static final int IMAGE_GHOST = 12;
	private static final int IMAGE_BLUE = 16;
	private static final int IMAGE_EYES = 17;

	public Maze maze;
	public byte type;
	/** 1 while the ghost is out of the house. */
	public int outside;
	public int pixelX;
	public int pixelY;
	public int tileX;
	public int tileY;
	public int lastTileX;
	public int lastTileY;
	public int deltaX;
	public int deltaY;
	public int nextDeltaX;
	public int nextDeltaY;
	public byte direction;
	public byte nextDirection;
	public int stateTimer;
	public int releaseTimer;
	/** 0 scatter, 1 chase. */
	public int mode;
	public int modeTimer;
	public int dotCounter;
	public int speedCounter;
	public int moveCounter;
	public int turnCounter;
	public int bounceFrame;
	public int screenX;
	public int screenY;
	/** Speed in sixteenths of a board pixel a frame. */
	public int speed;
	public boolean frightened;
	public boolean eaten;
	public boolean reversed;
	private int targetX;
	private int targetY;
	private boolean drawn;
	private Random random = new Random();

	public GhostAI(byte type, Maze maze) {
		this.type = type;
		this.maze = maze;
		// out and slow: the bonus item keeps these, the ghosts get theirs on each reset
		outside = 1;
		speed = 12;
	}

	/** Back to the start tile of the current maze. */
	public void resetPosition() {
		int[] start = maze.ghostStarts[maze.game.settings.mazeIndex][type];
		// The centre of the tile: column 16 gives pixel 16 * 8 + 4 = 132.
		pixelX = (start[0] << 3) + 4;
		pixelY = (start[1] << 3) + 4;
		tileX = lastTileX = start[0];
		tileY = lastTileY = start[1];
		// Direction 2 is x+1, screen left.
		direction = nextDirection = 2;
		deltaX = nextDeltaX = Maze.directions[2][0];
		deltaY = nextDeltaY = Maze.directions[2][1];
		// Only ghost 0 starts outside; the others wait out RELEASE_FRAMES.
		outside = type == 0 ? 1 : 0;
		releaseTimer = RELEASE_FRAMES[type];
	}

	public void clearFlags() {
		frightened = false;
		eaten = false;
		reversed = false;
		mode = 0;
		modeTimer = 0;
		stateTimer = 0;
		dotCounter = 0;
		speedCounter = 0;
		moveCounter = 0;
		turnCounter = 0;
		speed = maze.getGhostSpeed();
	}

	/** One frame: timers, the release from the house, then the moves the speed allows. */
	public void update() {
		updateTimer();
		checkFruitSpawn();
		if (outside == 0) {
			if (releaseTimer > 0) {
				return;
			}
			// leaves the house through the door
			outside = 1;
			pixelX = (Maze.DOOR_COLUMN << 3) + 4;
			pixelY = (Maze.DOOR_ROW << 3) + 4;
			tileX = Maze.DOOR_COLUMN;
			tileY = Maze.DOOR_ROW;
			// Even types leave heading direction 2, odd types direction 0.
			direction = nextDirection = (byte) ((type & 1) == 0 ? 2 : 0);
			deltaX = nextDeltaX = Maze.directions[direction][0];
			deltaY = nextDeltaY = Maze.directions[direction][1];
		}
		move();
	}

	public void updateTimer() {
		if (outside == 0) {
			// The release counter only runs inside the house, and update lets the ghost out once
			// it reaches 0 or below.
			releaseTimer--;
		}
		modeTimer++;
		// After 100 frames of scatter the ghost chases for good, turning back at its next tile
		// centre.
		if (mode == 0 && modeTimer > SCATTER_FRAMES) {
			mode = 1;
			reversed = true;
		}
	}

	public void checkFruitSpawn() {
	}

	/** Moves by the speed, turning at tile centres. */
	public void move() {
		// Eyes move at 48 sixteenths, three board pixels a frame.
		int step = eaten ? 48 : speed;
		// Columns below 3 and from 29 up are the tunnel, where speed halves, for example 12 to 6.
		if (tileX < 3 || tileX >= 29) {
			step >>= 1;
		}
		speedCounter += step;
		// Each 16 sixteenths is one pixel step: speed 12 gives three steps every four frames.
		while (speedCounter >= 16) {
			speedCounter -= 16;
			// Turns happen only at a tile centre, where the pixel within the tile is 4.
			if ((pixelX & 7) == 4 && (pixelY & 7) == 4) {
				lastTileX = tileX;
				lastTileY = tileY;
				tileX = pixelX >> 3;
				tileY = pixelY >> 3;
				if (reversed) {
					reversed = false;
					// Adding 2 mod 4 gives the opposite direction.
					nextDirection = (byte) ((direction + 2) & 3);
					nextDeltaX = Maze.directions[nextDirection][0];
					nextDeltaY = Maze.directions[nextDirection][1];
				} else {
					updateTarget();
					if (outside == 0) {
						// updateTarget may have put eaten eyes back in the house, and then this
						// frame's moves end.
						return;
					}
					steerTowardTarget();
				}
				chooseNextDirection();
				turnCounter++;
			}
			// The & 0xff wraps the board through the tunnel: x 255 + 1 becomes 0.
			pixelX = (pixelX + deltaX) & 0xff;
			pixelY = (pixelY + deltaY) & 0xff;
			moveCounter++;
		}
	}

	/** Takes the direction chosen for the next tile. */
	public void chooseNextDirection() {
		direction = nextDirection;
		deltaX = nextDeltaX;
		deltaY = nextDeltaY;
	}

	public void updateTarget() {
		GameSettings settings = maze.game.settings;
		PuckmanAI player = settings.player;
		if (eaten) {
			targetX = Maze.DOOR_COLUMN;
			targetY = Maze.DOOR_ROW;
			if (tileX == targetX && tileY == targetY) {
				// the eyes are home: back into the house, out again shortly
				eaten = false;
				frightened = false;
				speed = maze.getGhostSpeed();
				resetPosition();
				outside = 0;
				// The ghost comes out again 20 frames later.
				releaseTimer = 20;
			}
		} else if (frightened) {
			// A random target is often a wall or outside the field, and findPath then steers by
			// straight-line distance.
			targetX = random.nextInt(32);
			targetY = random.nextInt(32);
		} else if (mode == 0) {
			targetX = CORNERS[type][0];
			targetY = CORNERS[type][1];
		} else {
			targetX = player.column;
			targetY = player.row;
			// Ghost 1 aims 4 tiles ahead of the player, ghost 2 aims 2 tiles ahead, the others at
			// the player's tile.
			int ahead = type == 1 ? 4 : type == 2 ? 2 : 0;
			targetX += Maze.directions[player.direction][0] * ahead;
			targetY += Maze.directions[player.direction][1] * ahead;
			if (type == 2) {
				GhostAI first = settings.ghosts[0];
				// The point ahead is mirrored through ghost 0: point (10, 10) with ghost 0 at (6,
				// 8) gives (14, 12).
				targetX = 2 * targetX - first.tileX;
				targetY = 2 * targetY - first.tileY;
			} else if (type == 3) {
				int dx = tileX - player.column;
				int dy = tileY - player.row;
				// Within 8 tiles (squared distance 64) ghost 3 heads for its corner instead.
				if (dx * dx + dy * dy < 64) {
					targetX = CORNERS[3][0];
					targetY = CORNERS[3][1];
				}
			}
		}
	}

	public void steerTowardTarget() {
		int[] way = maze.findPath(tileX, tileY, direction, targetX, targetY);
		nextDeltaX = way[0];
		nextDeltaY = way[1];
		nextDirection = (byte) way[2];
	}

	public void drawSprite(Graphics g) {
		int[] origin = maze.toScreen(pixelX, pixelY);
		screenX = origin[0] - 4;
		screenY = origin[1] - 4;
		int image = eaten ? IMAGE_EYES : frightened ? IMAGE_BLUE : IMAGE_GHOST + type;
		Image strip = maze.game.settings.images[image];
		// Set even when the image is missing, so drawHitbox still erases the spot.
		drawn = true;
		if (strip == null) {
			return;
		}
		// The sprite is clipped to the field's columns 8 to 120, and nothing is drawn when it lies
		// wholly outside.
		int clipX = screenX < 8 ? 8 : screenX;
		int clipRight = screenX + 8 > 120 ? 120 : screenX + 8;
		if (clipRight <= clipX) {
			return;
		}
		g.setClip(clipX, screenY, clipRight - clipX, 8);
		// Moving the strip 8 pixels left shows its second frame, which swaps every 4 moves.
		g.drawImage(strip, screenX - ((moveCounter >> 2) & 1) * 8, screenY, Graphics.TOP | Graphics.LEFT);
		// The clip goes back to the whole 128x150 screen for the next drawer.
		g.setClip(0, 0, 128, 150);
	}

	public void drawHitbox(Graphics g) {
		if (drawn) {
			maze.restoreBackground(g, screenX, screenY, 8, 8);
		}
	}

	public void drawFruit(Graphics g) {
	}

	public void eraseFruit(Graphics g) {
	}
}
