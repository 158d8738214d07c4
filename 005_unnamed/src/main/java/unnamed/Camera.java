/*
 * Keeps a fixed-capacity list of sprites that each GameSprite joins on construction. Each frame,
 * updateAll projects every sprite's motion into a screen position through Viewport and reorders a
 * parallel index array by depth. paintAll then draws in that order in two passes, drawFirst
 * sprites beneath the rest. init must run before any sprite is created, and reset empties the
 * list.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Camera {
  public static int count = 0;
  public static int capacity = 0;
  public static Rect screenBounds = null;
  public static GameSprite[] sprites = null;
  public static int[] drawOrder = null;
  public static boolean cullOffscreen = false;
  public static Rect prevBounds = null;

  /**
   * prevBounds becomes the visible area that GameSprite.draw clips against.
   */
  public static final void init(Rect bounds, int maxSprites, boolean cull) {
    count = 0;
    screenBounds = new Rect();
    screenBounds.copyFrom(bounds);
    capacity = maxSprites;
    sprites = new GameSprite[capacity];
    drawOrder = new int[capacity];
    cullOffscreen = cull;
    prevBounds = new Rect();
    prevBounds.copyFrom(screenBounds);
    new Point();
    new Point();
  }

  public static final void reset() {
    count = 0;
  }

  /**
   * Sprites beyond capacity are dropped without error; drawOrder starts as the identity.
   */
  public static final void add(GameSprite gs) {
    if (count < capacity) {
      sprites[count] = gs;
      drawOrder[count] = count;
      count++;
    }
  }

  public static final void updateAll() {
    for (int i = 0; i < count; i++) {
      GameSprite gs = sprites[i];
      // Destroyed sprites, and inactive ones when culling, keep their last position but are still
      // sorted and drawn.
      if (!gs.destroyed && (!cullOffscreen || gs.active)) {
        Viewport.applyMotion(gs.motion, gs.position);
      }
    }
    sortByY();
    if (cullOffscreen) {
      ButtonMap.selectionRect.copyFrom(prevBounds);
    }
  }

  public static final void paintAll(Graphics g) {
    for (int i = 0; i < count; i++) {
      GameSprite gs = sprites[drawOrder[i]];
      if (gs.drawFirst) {
        gs.draw(g);
      }
    }

    for (int i = 0; i < count; i++) {
      GameSprite gs = sprites[drawOrder[i]];
      if (!gs.drawFirst) {
        gs.draw(g);
      }
    }
	}

  // Insertion sort of the draw order by depth (z).
  public static final void sortByY() {
    int j = 0;
    for (int i = 0; i < count; i++) {
      int index = drawOrder[i];
      // Strict less-than keeps equal depths in their prior order; depths 5 and 3 at indices 0 and
      // 1 give order 1, 0.
      for (j = i - 1; j >= 0 && sprites[index].motion.z < sprites[drawOrder[j]].motion.z; j--) {
        drawOrder[j + 1] = drawOrder[j];
      }
      drawOrder[j + 1] = index;
    }
  }

  /**
   * count is not reset, so init must run again before add or paintAll.
   */
  public static final void release() {
    screenBounds = null;
    sprites = null;
    drawOrder = null;
    prevBounds = null;
  }
}
