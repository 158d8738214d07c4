import javax.microedition.lcdui.Graphics;

/**
 * The bonus item's display: events 16 (item gone), 7 (its value shown where it was eaten), 17
 * (value gone) and 22, and the item picture per level.
 */
public class BonusDisplay {
	private GameSettings settings;
	private boolean valueShown;
	/** frames[level][0]: image index of the level's bonus item. */
	public int[][] frames = new int[21][];

	public BonusDisplay(GameSettings settings) {
		this.settings = settings;
		for (int i = 0; i < frames.length; i++) {
			// Every level starts with image 5 as its bonus item.
			frames[i] = new int[] { 5 };
		}
	}

	/** The item is gone: the maze is drawn again where it stood. */
	public void eraseItem(Graphics g) {
		int[] p = settings.fruit.maze.toScreen(settings.fruit.pixelX, settings.fruit.pixelY);
		// A 12x12 box centred on the item's screen point, reaching 6 pixels either side.
		settings.fruit.maze.restoreBackground(g, p[0] - 6, p[1] - 6, 12, 12);
	}

	/** The value of the eaten item. */
	public void drawValue(Graphics g) {
		// The flag limits eraseValue and redraw to the time the value is up.
		valueShown = true;
		settings.fruit.drawFruit(g);
	}

	/** The value goes again. */
	public void eraseValue(Graphics g) {
		if (valueShown) {
			valueShown = false;
			settings.fruit.eraseFruit(g);
		}
	}

	/** Draws the value again over actors that crossed it while it shows. */
	public void redraw(Graphics g) {
		if (valueShown) {
			settings.fruit.drawFruit(g);
		}
	}

	/** Clears the status row under the maze. */
	public void drawBackground(Graphics g) {
		g.setColor(0);
		// The field ends at 13 + 124 = 137, so the status row fills 137 to 149.
		g.fillRect(0, 137, 128, 13);
	}
}
