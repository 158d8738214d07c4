import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The board of a round: its tiles (read from /mazes.txt), their drawing, and the per-frame game
 * logic of the player, the ghosts and the bonus item. Board positions are pixels 0..255 on 8-pixel
 * tiles, column * 32 + row; x grows to the left of the screen, so a column c shows at screen column
 * 29 - c of the 28 shown, 4 screen pixels a tile, in the field at (8,13) of 112x124.
 */
public class Maze {
	/** Steps of the four directions: 0 x-1 (screen right), 1 down, 2 x+1 (screen left), 3 up. */
	public static int[][] directions = { { -1, 0 }, { 0, 1 }, { 1, 0 }, { 0, -1 } };

	public static final int DOT = 16;
	public static final int PELLET = 20;
	public static final int WALL = 192;
	public static final int DOOR = 200;
	public static final int HOUSE = 208;

	/** Points in tens per addScore index: dot, pellet, the 1st to 4th ghost of a pellet, bonus item. */
	private static final int[] SCORES = { 1, 5, 20, 40, 80, 160, 10 };

	/** Board moves per frame; the speed masks pick which of them the player takes. */
	private static final int STEPS = 3;

	/** Start tiles [maze][ghost][column, row]: ghost 0 outside the door, the others in the house. */
	public int[][][] ghostStarts = {
		{ { 16, 12 }, { 18, 15 }, { 16, 15 }, { 14, 15 } },
		{ { 16, 12 }, { 18, 15 }, { 16, 15 }, { 14, 15 } }
	};
	/** The tile above the door, where ghosts leave the house and the eyes go back in. */
	public static final int DOOR_COLUMN = 16;
	public static final int DOOR_ROW = 12;

	public GameplayScreen game;
	public boolean started;
	public int mazeNumber;

	private GameSettings settings;
	private String[] layout;
	private Image walls;
	private Image flashWalls;
	private boolean flash;
	private int ghostSpeed;
	private int baseSpeed = 10;
	private int spawnColumn;
	private int spawnRow;
	private boolean frozen;
	private boolean active;
	private boolean fruitDrawn;
	private int deathsSeen;
	private int dotsSeen;
	private int dotsTotal;

	public Maze(GameplayScreen game, int loadShare) {
		this.game = game;
		settings = game.settings;
		settings.player = new PuckmanAI(this);
		for (int i = 0; i < 4; i++) {
			settings.ghosts[i] = new GhostAI((byte) i, this);
		}
		settings.fruit = new FruitAI((byte) 4, this);
		mazeNumber = settings.mazeIndex;
		layout = readLines("/mazes.txt");
		// Each part adds its share to the loading bar.
		SystemData.gameCanvas.setLoadingPercent(GameCanvas.loadingPercent + loadShare);
	}

	private String[] readLines(String name) {
		try {
			InputStream in = getClass().getResourceAsStream(name);
			StringBuffer text = new StringBuffer();
			int c;
			while ((c = in.read()) >= 0) {
				// Each byte becomes one char.
				text.append((char) c);
			}
			in.close();
			java.util.Vector lines = new java.util.Vector();
			int start = 0;
			String s = text.toString();
			while (start < s.length()) {
				int end = s.indexOf('\n', start);
				if (end < 0) {
					end = s.length();
				}
				lines.addElement(s.substring(start, end));
				start = end + 1;
			}
			String[] result = new String[lines.size()];
			lines.copyInto(result);
			return result;
		} catch (Exception ex) {
			// A missing resource leaves an empty layout, and rebuild then fills the board with
			// walls.
			return new String[0];
		}
	}

	// ------------------------------------------------------------------------------------------
	// Coordinates

	public int tileIndex(int column, int row) {
		// Masking to 0..31 wraps coordinates: column -1 becomes 31 and column 32 becomes 0.
		return ((column & 31) << 5) + (row & 31);
	}

	public int[] toTile(int x, int y) {
		return new int[] { (x & 0xff) >> 3, (y & 0xff) >> 3 };
	}

	/** The screen pixel of a board pixel. */
	public int[] toScreen(int x, int y) {
		// Two board pixels make one screen pixel. Board (236, 12) shows at screen (10, 15).
		return new int[] { 8 + (240 - x) / 2, 13 + (y - 8) / 2 };
	}

	public boolean isFree(int column, int row) {
		// Rows outside 0..31 count as walls, while columns wrap through tileIndex.
		return row >= 0 && row < 32 && settings.tiles[tileIndex(column, row)] < WALL;
	}

	// ------------------------------------------------------------------------------------------
	// Level set-up, in the order GameplayScreen calls it

	/** The bonus item and the power pellet's effect end. */
	public void clearMaze() {
		settings.fruitValue = 0;
		settings.powerTimer = 0;
		for (int i = 0; i < 4; i++) {
			if (settings.ghosts[i] != null) {
				settings.ghosts[i].frightened = false;
			}
		}
	}

	/** Speeds and the power pellet's time for a stage (level). */
	public void setStage(int stage) {
		// Any mode but 0 takes 4 off. With base 10: stage 2 in mode 0 gives 42, and every stage
		// above 4 adds 4.
		int slower = SystemData.gameMode == 0 ? 0 : 4;
		ghostSpeed = baseSpeed * 4 - slower + (stage > 4 ? 4 : stage);
		// Stage 3 gives 75 frames; from stage 14 on it stays at 20.
		int frames = 90 - stage * 5;
		settings.powerDuration = frames < 20 ? 20 : frames;
	}

	/** Base speed of the ghosts, in quarter pixels a frame. */
	public void setSpeed(int speed) {
		baseSpeed = speed;
	}

	public void setSpawn(int column, int row) {
		spawnColumn = column;
		spawnRow = row;
	}

	/** Fills the tiles from the maze's layout, draws the walls and puts the actors at their starts. */
	public void rebuild() {
		int[] tiles = settings.tiles;
		for (int i = 0; i < tiles.length; i++) {
			// Everything starts as wall, so columns 0, 1, 30 and 31 and any rows missing from the
			// layout stay walls.
			tiles[i] = WALL;
		}
		dotsTotal = 0;
		// Each maze takes 31 lines, so maze n starts at line n * 31.
		for (int line = 0; line < 31 && mazeNumber * 31 + line < layout.length; line++) {
			String text = layout[mazeNumber * 31 + line];
			for (int col = 0; col < 28 && col < text.length(); col++) {
				int value;
				switch (text.charAt(col)) {
				case '.':
					value = DOT;
					dotsTotal++;
					break;
				case 'o':
					value = PELLET;
					dotsTotal++;
					break;
				case ' ':
					value = 0;
					break;
				case '=':
					value = DOOR;
					break;
				case 'H':
					value = HOUSE;
					break;
				default:
					value = WALL;
					break;
				}
				// Layout column 0 lands on board column 29 and column 27 on column 2; row 0 of the
				// board stays wall.
				tiles[tileIndex(29 - col, line + 1)] = value;
			}
			// a row open at the edge is a tunnel through the columns off the screen
			if (text.length() > 0 && text.charAt(0) == ' ') {
				// Opening the four off-screen columns joins both sides of the tunnel through the
				// column wrap.
				tiles[tileIndex(0, line + 1)] = tiles[tileIndex(1, line + 1)] = 0;
				tiles[tileIndex(30, line + 1)] = tiles[tileIndex(31, line + 1)] = 0;
			}
		}
		settings.dotsEaten = 0;
		dotsSeen = 0;
		settings.firstFruitDropped = false;
		settings.secondFruitDropped = false;
		// The wall images need the tiles filled first.
		walls = drawWalls(0x2121FF);
		flashWalls = drawWalls(0xFFFFFF);
		flash = false;
		resetLevel();
	}

	private Image drawWalls(int colour) {
		Image image = Image.createImage(112, 124);
		Graphics g = image.getGraphics();
		g.setColor(0);
		g.fillRect(0, 0, 112, 124);
		for (int c = 2; c < 30; c++) {
			for (int r = 1; r < 32; r++) {
				int value = settings.tiles[tileIndex(c, r)];
				int x = (29 - c) * 4;
				int y = (r - 1) * 4;
				if (value == DOOR) {
					g.setColor(0xFFB8FF);
					g.fillRect(x, y + 1, 4, 2);
				} else if (value >= WALL) {
					g.setColor(colour);
					// an edge is drawn where the wall meets a free tile
					for (int d = 0; d < 4; d++) {
						int nc = c + directions[d][0];
						int nr = r + directions[d][1];
						// No edge is drawn toward the rows above and below the board.
						if (nr < 1 || nr > 31 || isFree(nc, nr)) {
							if (nr < 1 || nr > 31) {
								continue;
							}
							switch (d) {
							case 0:
								g.drawLine(x + 3, y, x + 3, y + 3);
								break;
							case 2:
								g.drawLine(x, y, x, y + 3);
								break;
							case 1:
								g.drawLine(x, y + 3, x + 3, y + 3);
								break;
							default:
								g.drawLine(x, y, x + 3, y);
								break;
							}
						}
					}
				}
			}
		}
		return image;
	}

	/** Puts the player, the ghosts and the bonus item back at their starts. */
	public void resetLevel() {
		PuckmanAI player = settings.player;
		player.reset();
		player.respawn();
		// All bits set lets the player take every step.
		player.normalSpeedMask = 0xFFFFFFFF;
		player.powerSpeedMask = 0xFFFFFFFF;
		for (int i = 0; i < 4; i++) {
			settings.ghosts[i].resetPosition();
			settings.ghosts[i].clearFlags();
		}
		settings.fruit.resetPosition();
		settings.fruit.clearFlags();
		settings.fruitValue = 0;
		settings.powerTimer = 0;
		settings.overlay = 0;
		fruitDrawn = false;
		// Deaths counted so far are ignored, so update reacts only to a later death.
		deathsSeen = settings.deaths;
	}

	/** Ghosts wait in the house for their release times again. */
	public void advance() {
		for (int i = 0; i < 4; i++) {
			settings.ghosts[i].releaseTimer = GhostAI.RELEASE_FRAMES[i];
		}
	}

	/** false: the actors stand at their starts and are drawn there (READY). */
	public void setActive(boolean active) {
		this.active = active;
		if (!active) {
			// Queues a draw of the actors at their start tiles.
			game.enqueueEvent(21, false, null);
		}
	}

	/** The next update draws the whole board again before play goes on. */
	public void setFrozen(boolean frozen) {
		this.frozen = frozen;
	}

	/** The player's death is over: its sounds stop. */
	public void finish() {
		SystemData.soundEngine.stopSound();
		settings.player.state = 0;
	}

	/** The next level: the dots come back. */
	public void initLevel() {
		rebuild();
	}

	// ------------------------------------------------------------------------------------------
	// Play

	public void addScore(int index) {
		settings.score += SCORES[index];
	}

	public void refreshScore() {
		game.enqueueEvent(2, false, null);
	}

	/** Redraws the screen around a board area the player has just cleared. */
	public void clearArea(int x, int y, int w, int h, int colour) {
		int[] p = toScreen(x, y);
		settings.dirtyX = p[0] - 4;
		settings.dirtyY = p[1] - 4;
		settings.dirtySize = 8;
		game.enqueueEvent(6, false, null);
	}

	/** Marks a board area to be drawn again. */
	public void markDirty(int x, int y, int w, int h) {
		int[] p = toScreen(x, y);
		settings.dirtyX = p[0] - (w >> 1) - 1;
		settings.dirtyY = p[1] - (h >> 1) - 1;
		// A 12x8 area gives a 14-pixel square starting 7 pixels up and left of the centre.
		settings.dirtySize = (w > h ? w : h) + 2;
		game.enqueueEvent(6, false, null);
	}

	/**
	 * One step from tile (column, row) heading dir toward (targetX, targetY): no turning back
	 * unless there is no other way; the shortest way through the maze when the target is a free
	 * tile, else the nearest straight-line neighbour. Returns { dx, dy, direction }.
	 */
	public int[] findPath(int column, int row, int dir, int targetX, int targetY) {
		int[] distance = null;
		// Maze distance is used only for a free tile on the board; otherwise every neighbour is
		// rated by squared straight-line distance.
		if (targetY >= 0 && targetY < 32 && targetX >= 0 && targetX < 32 && isFree(targetX, targetY)) {
			distance = distances(targetX, targetY);
		}
		int best = -1;
		int bestValue = Integer.MAX_VALUE;
		for (int d = 0; d < 4; d++) {
			if (d == ((dir + 2) & 3)) {
				continue;
			}
			int nc = (column + directions[d][0]) & 31;
			int nr = row + directions[d][1];
			if (!isFree(nc, nr)) {
				continue;
			}
			int value;
			// Tiles the search cannot reach fall back to squared distance, which is on another
			// scale.
			if (distance != null && distance[tileIndex(nc, nr)] >= 0) {
				value = distance[tileIndex(nc, nr)];
			} else {
				value = (nc - targetX) * (nc - targetX) + (nr - targetY) * (nr - targetY);
			}
			// On a tie the lower direction number wins.
			if (value < bestValue) {
				bestValue = value;
				best = d;
			}
		}
		// A dead end: the only way left is back.
		if (best < 0) {
			best = (dir + 2) & 3;
		}
		return new int[] { directions[best][0], directions[best][1], best };
	}

	private int[] distances(int column, int row) {
		int[] distance = new int[32 * 32];
		for (int i = 0; i < distance.length; i++) {
			distance[i] = -1;
		}
		// Each tile is queued at most once, so 1024 slots are enough.
		int[] queue = new int[32 * 32];
		int head = 0;
		int tail = 0;
		queue[tail++] = tileIndex(column, row);
		distance[queue[0]] = 0;
		while (head < tail) {
			int t = queue[head++];
			// Undoes tileIndex: index 98 is column 3, row 2.
			int c = t >> 5;
			int r = t & 31;
			for (int d = 0; d < 4; d++) {
				int nc = (c + directions[d][0]) & 31;
				int nr = r + directions[d][1];
				if (isFree(nc, nr) && distance[tileIndex(nc, nr)] < 0) {
					distance[tileIndex(nc, nr)] = distance[t] + 1;
					queue[tail++] = tileIndex(nc, nr);
				}
			}
		}
		return distance;
	}

	/** One frame of play (phase 3). */
	public void update() {
		// A frozen board is redrawn once, walls and then dots, before play goes on.
		if (frozen) {
			frozen = false;
			game.enqueueEvent(0, false, null);
			game.enqueueEvent(19, false, null);
		}
		PuckmanAI player = settings.player;
		// While the freeze runs nothing moves, but the actors are still drawn.
		if (settings.freeze.remaining > 0) {
			// held while the score of an eaten ghost shows
			settings.freeze.remaining--;
			if (settings.freeze.remaining == 0) {
				settings.overlay = 0;
			}
			game.enqueueEvent(21, false, null);
			return;
		}
		player.update();
		if (player.state == 0) {
			// The player gets three move chances a frame, and the tick turns each time so its
			// speed masks test a new bit.
			for (int step = 0; step < STEPS; step++) {
				// Rotates left by one: bit 31 moves to bit 0.
				settings.tick = settings.tick << 1 | settings.tick >>> 31;
				player.move();
			}
			for (int i = 0; i < 4; i++) {
				settings.ghosts[i].update();
			}
			FruitAI fruit = settings.fruit;
			fruit.updateTimer();
			fruit.checkFruitSpawn();
			if (SystemData.rawFlags != 0 && settings.fruitValue != 0) {
				fruit.move();
			}
			// Collisions are checked after every actor has moved.
			checkCollisions(player);
			updatePower(player);
			updateSounds();
			// A catch in this frame sets state 1 and so blocks the cleared-maze phase.
			if (settings.dotsEaten >= dotsTotal && player.state == 0) {
				// the maze is cleared
				SystemData.soundEngine.stopSound();
				settings.phase = 12;
			}
		}
		// Checked even while the player is dying, since that is when deaths changes.
		if (settings.deaths != deathsSeen) {
			// the death animation is over and the life taken: GameplayScreen goes on from here
			deathsSeen = settings.deaths;
			settings.phase = 4;
		}
		game.enqueueEvent(21, false, null);
	}

	private void checkCollisions(PuckmanAI player) {
		for (int i = 0; i < 4; i++) {
			GhostAI ghost = settings.ghosts[i];
			if (ghost.outside == 0 || ghost.eaten) {
				continue;
			}
			int dx = ghost.pixelX - player.x;
			int dy = ghost.pixelY - player.y;
			// A hit is closer than 6 board pixels on both axes.
			if (dx < 6 && dx > -6 && dy < 6 && dy > -6) {
				if (ghost.frightened) {
					ghost.frightened = false;
					ghost.eaten = true;
					// The 1st to 4th ghost give indexes 2 to 5, worth 200, 400, 800 and 1600
					// points; every later ghost scores 1600.
					addScore(2 + (settings.ghostsEaten > 3 ? 3 : settings.ghostsEaten));
					settings.ghostScore = SCORES[2 + (settings.ghostsEaten > 3 ? 3 : settings.ghostsEaten)];
					settings.ghostsEaten++;
					refreshScore();
					settings.freeze.remaining = 8;
					settings.overlay = 1;
					SystemData.soundEngine.playSound(3);
				} else {
					// caught: the death sequence of PuckmanAI.updateDeath runs from the next frame
					SystemData.soundEngine.stopSound();
					player.state = 1;
					// Stops at the first deadly ghost, so a frame loses at most one life.
					return;
				}
			}
		}
	}

	private void updatePower(PuckmanAI player) {
		if (settings.powerTimer > 0) {
			settings.powerTimer--;
			if (settings.powerTimer == 0) {
				player.powered = false;
				for (int i = 0; i < 4; i++) {
					settings.ghosts[i].frightened = false;
					// Ghosts return to the stage speed set by setStage.
					settings.ghosts[i].speed = ghostSpeed;
				}
			}
		}
	}

	private void updateSounds() {
		SoundEngine sound = SystemData.soundEngine;
		int wanted = -1;
		for (int i = 0; i < 4; i++) {
			if (settings.ghosts[i].eaten) {
				// The eyes' sound 7 takes over from the power sound 5.
				wanted = 7;
			}
		}
		if (wanted < 0 && settings.powerTimer > 0) {
			wanted = 5;
		}
		if (wanted >= 0) {
			// Sounds 0 to 4 are never cut off; the loop sound starts only over silence or another
			// sound from 5 up.
			if (sound.currentSound != wanted && (sound.currentSound < 0 || sound.currentSound >= 5)) {
				sound.playSound(wanted);
			}
		} else {
			if (sound.currentSound == 5 || sound.currentSound == 7) {
				sound.stopSound();
			}
			// Sound 6 plays only when a dot was eaten since the last frame and nothing is playing.
			if (settings.dotsEaten != dotsSeen && sound.currentSound == -1) {
				sound.playSound(6);
			}
		}
		dotsSeen = settings.dotsEaten;
	}

	public int getGhostSpeed() {
		return ghostSpeed;
	}

	// ------------------------------------------------------------------------------------------
	// Drawing (called from GameplayScreen's draw events)

	/** Event 0: the whole maze. */
	public void paint(Graphics g) {
		drawBackground(g, 8, 13, 112, 124);
	}

	public void paint(Graphics g, int x, int y, int w, int h) {
		drawBackground(g, x, y, w, h);
	}

	public void paint(Graphics g, int x, int y, int size) {
		drawBackground(g, x, y, size, size);
	}

	public void restoreBackground(Graphics g, int x, int y, int w, int h) {
		drawBackground(g, x, y, w, h);
	}

	/** Draws walls, dots and pellets inside a screen rectangle, clipped to the field. */
	public void drawBackground(Graphics g, int x, int y, int w, int h) {
		g.setClip(0, 0, 128, 150);
		g.clipRect(8, 13, 112, 124);
		// The clip narrows to screen, then field, then the asked area.
		g.clipRect(x, y, w, h);
		// An empty area draws nothing but still resets the clip.
		if (g.getClipWidth() <= 0 || g.getClipHeight() <= 0) {
			g.setClip(0, 0, 128, 150);
			return;
		}
		g.drawImage(flash ? flashWalls : walls, 8, 13, Graphics.TOP | Graphics.LEFT);
		// For the whole field (x 8, w 112) columns run 1 to 30, then clamp to 2 to 29.
		int firstColumn = 29 - (x + w - 8) / 4;
		int lastColumn = 29 - (x - 8) / 4 + 1;
		int firstRow = (y - 13) / 4;
		// The margin of 2 catches dots partly inside. For the whole field rows run 0 to 33 and
		// clamp to 1 to 31.
		int lastRow = (y + h - 13) / 4 + 2;
		for (int c = firstColumn < 2 ? 2 : firstColumn; c <= lastColumn && c < 30; c++) {
			for (int r = firstRow < 1 ? 1 : firstRow; r <= lastRow && r < 32; r++) {
				drawDot(g, c, r);
			}
		}
		g.setClip(0, 0, 128, 150);
	}

	private void drawDot(Graphics g, int c, int r) {
		int value = settings.tiles[tileIndex(c, r)];
		int x = 8 + (29 - c) * 4;
		int y = 13 + (r - 1) * 4;
		if (value == DOT) {
			g.setColor(0xFFB8AE);
			g.fillRect(x + 1, y + 1, 2, 2);
		} else if (value == PELLET) {
			g.setColor(0xFFB8AE);
			g.fillRect(x, y, 4, 4);
		}
	}

	/** Event 19: the dots and pellets over the walls. */
	public void drawMazeBack(Graphics g) {
		g.setClip(8, 13, 112, 124);
		for (int c = 2; c < 30; c++) {
			for (int r = 1; r < 32; r++) {
				drawDot(g, c, r);
			}
		}
		g.setClip(0, 0, 128, 150);
	}

	/** Event 20 (maze cleared): the walls flash. */
	public void drawMazeFront(Graphics g) {
		// Each call flips between the two wall images.
		flash = !flash;
		paint(g);
	}

	/** Event 27: the pellets again. */
	public void drawOverlay(Graphics g) {
		drawMazeBack(g);
	}

	/** Event 23: the border left of the field, which hides actors in the tunnel. */
	public void drawLeftSide(Graphics g) {
		g.setClip(0, 13, 8, 124);
		g.setColor(0);
		g.fillRect(0, 13, 8, 124);
		g.setClip(0, 0, 128, 150);
	}

	/** Event 24: the border right of the field. */
	public void drawRightSide(Graphics g) {
		g.setClip(120, 13, 8, 124);
		g.setColor(0);
		g.fillRect(120, 13, 8, 124);
		g.setClip(0, 0, 128, 150);
	}

	public void drawTop(Graphics g) {
		drawBackground(g, 8, 13, 112, 8);
	}

	public void drawBottom(Graphics g) {
		drawBackground(g, 8, 129, 112, 8);
	}

	/** Draws an image of the sprite pack centred on a screen point. */
	public void drawImage(Graphics g, int index, int x, int y) {
		Image image = settings.images[index];
		if (image != null) {
			g.setClip(0, 0, 128, 150);
			g.drawImage(image, x, y, Graphics.VCENTER | Graphics.HCENTER);
		}
	}

	/** Event 21: the actors, each first erased where it was. */
	public void drawActors(Graphics g) {
		PuckmanAI player = settings.player;
		FruitAI fruit = settings.fruit;
		// Every actor is erased before any is drawn, so one erase cannot wipe a sprite already
		// drawn.
		player.eraseBackground(g);
		for (int i = 0; i < 4; i++) {
			settings.ghosts[i].drawHitbox(g);
		}
		if (fruitDrawn) {
			fruit.drawHitbox(g);
		}
		settings.bonus.redraw(g);
		// Remembers whether the item was drawn, so the next frame erases it even after it is gone.
		fruitDrawn = settings.fruitValue != 0;
		if (fruitDrawn) {
			fruit.drawSprite(g);
		}
		for (int i = 0; i < 4; i++) {
			settings.ghosts[i].drawSprite(g);
		}
		player.paint(g);
		// Borders go last to cover sprites in the tunnel columns.
		drawLeftSide(g);
		drawRightSide(g);
		g.setClip(0, 0, 128, 150);
	}
}
