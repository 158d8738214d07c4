import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * All state of one game: the round's phase, tasks and draw events, score and lives, the demo
 * clock, the board's tiles and the actors. Made by the new-game menu before GameplayScreen starts.
 */
public class GameSettings {
	public Image[] images;
	public int lives;
	public Vector tasks = new Vector();
	public Vector events = new Vector();
	/** 1 until startGame moves it on: 2 READY, 3 play (GameplayScreen.update). */
	public int phase = 1;
	/** Score table index of the bonus item while it is out, 0 when there is none. */
	public int fruitValue;
	public boolean extraLife = true;
	public int bonusFruits;
	public boolean paused;
	public FreezeCounter freeze = new FreezeCounter();
	public long lastTick;
	public long now;
	public long timeLeft;
	public long totalTime;
	/** Score in tens. */
	public int score;
	public BonusDisplay bonus = new BonusDisplay(this);
	public short level;
	public short difficulty;
	public int dirtyX;
	public int dirtyY;
	public int dirtySize;
	public GhostAI[] ghosts = new GhostAI[4];
	public FruitAI fruit;
	public PuckmanAI player;
	/** Rotating bit pattern, turned once per movement step; speed masks are ANDed with it. */
	public int tick;
	public int spawnX;
	public int spawnY;
	public boolean bonusShown;
	public boolean eatenFlag;
	public boolean phaseDone;
	public int counterE;
	public int counterF;
	public int counterG;
	public int counterH;
	public int deaths;
	public int dotsEaten;
	/** Tile values, index column * 32 + row: 0 free, 16 dot, 20 power pellet, 64 eaten, 192 and up walls. */
	public int[] tiles = new int[32 * 32];
	public int powerTimer;
	public int powerDuration;
	public int ghostsEaten;
	public int ghostScore;
	public int mazeIndex;
	public int[] ghostTiles = new int[4];
	/** Non-zero hides the player (while the score of an eaten ghost shows). */
	public int overlay;
	public int fruitImage;
	public int bonusImage;
	public boolean firstFruitDropped;
	public boolean secondFruitDropped;
	/**
	 * Per maze, the two side entrances of the bonus item: { pixel x, 0, tunnel row + 32 }.
	 */
	public byte[][][] fruitPaths = {
		{ { 0x10, 0, 15 + 32 }, { 0x10, 0, 15 + 32 } },
		{ { 0x10, 0, 9 + 32 }, { 0x10, 0, 21 + 32 } }
	};

	/** classic is 1 for the first variant, 0 for the second: it picks the maze. */
	public GameSettings(int classic) {
		// classic 1 gives maze 0, and classic 0 gives maze 1.
		mazeIndex = 1 - classic;
	}

	public void setLevel(short level) {
		this.level = level;
		firstFruitDropped = false;
		secondFruitDropped = false;
	}

	/**
	 * Ends the player's death: the life itself was taken when the death animation ended
	 * (PuckmanAI.updateDeath), so this only clears what the death left behind.
	 */
	public void loseLife() {
		// Keeps lives from going below 0 after the last one is taken.
		if (lives < 0) {
			lives = 0;
		}
		powerTimer = 0;
		fruitValue = 0;
		player.powered = false;
	}
}
