/*
 * Integer rectangle that caches right and bottom edges next to x, y, width and height. set and
 * moveTo recompute the edges from the size, while intersect and unionWith recompute the size from
 * the edges. The six fields stay consistent only when changed through these methods.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Rect {
  public int y;
  public int x;
  public int bottom;
  public int right;
  public int width;
  public int height;

  public Rect() {
    clear();
  }

  /**
   * Arguments are x, y, width, height: set(10, 20, 30, 40) gives right 40 and bottom 60.
   */
  public final void set(int x1, int y1, int x2, int y2) {
    y = y1;
    x = x1;
    width = x2;
    height = y2;
    bottom = y + height;
    right = x + width;
  }

  public final void copyFrom(Rect r) {
    set(r.x, r.y, r.width, r.height);
  }

  public final void moveTo(int x, int y, boolean absolute) {
    if (absolute) {
      this.y = y;
      this.x = x;
      } else {
      this.y += y;
      this.x += x;
    }
    bottom = this.y + height;
    right = this.x + width;
  }

  /**
   * Edges compare inclusively, so rectangles that only touch count as intersecting and intersect
   * then leaves a zero width or height.
   */
  public final boolean intersects(Rect r) {
    if (right >= r.x && x <= r.right && bottom >= r.y && y <= r.bottom) {
      return true;
    }
    return false;
  }

  /**
   * Shrinks this rectangle to the overlap; on false it is left unchanged.
   */
  public final boolean intersect(Rect r) {
    if (!intersects(r)) {
      return false;
    }
    y = y > r.y ? y : r.y;
    x = x > r.x ? x : r.x;
    bottom = bottom < r.bottom ? bottom : r.bottom;
    right = right < r.right ? right : r.right;
    width = right - x;
    height = bottom - y;
    return true;
  }

  /**
   * Empty means both width and height are zero; an empty r is ignored and an empty receiver takes
   * r's values.
   */
  public final void unionWith(Rect r) {
    if (!r.isEmpty()) {
      if (isEmpty()) {
        copyFrom(r);
        } else {
        y = y < r.y ? y : r.y;
        x = x < r.x ? x : r.x;
        bottom = bottom > r.bottom ? bottom : r.bottom;
        right = right > r.right ? right : r.right;
        width = right - x;
        height = bottom - y;
      }
    }
  }

  public final void clear() {
    bottom = right = height = width = x = y = 0;
  }

  public final boolean isEmpty() {
    if (width == 0 && height == 0) {
      return true;
    }
    return false;
  }

  /** Fills the box as a dark panel. */
  public final void draw(Graphics g) {
    ButtonMap.drawRectFill(g, this, 0, true);
  }

  /**
   * Replaces, rather than narrows, the current clip on g.
   */
  public final void clipTo(Graphics g) {
    g.setClip(x, y, width, height);
  }
}
