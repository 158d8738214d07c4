package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Edges and size are both stored. Setters recompute right/bottom; intersect and union recompute
 * width/height.
 */
public final class Rect {
  public int top;
  public int left;
  public int bottom;
  public int right;
  public int width;
  public int height;

  public Rect() {
    clear();
  }

  /**
   * The third and fourth arguments are width and height, not corners.
   */
  public final void setRect(int x1, int y1, int x2, int y2) {
    top = y1;
    left = x1;
    width = x2;
    height = y2;
    bottom = top + height;
    right = left + width;
  }

  public final void copyFrom(Rect r) {
    setRect(r.left, r.top, r.width, r.height);
  }

  public final void setPosition(int x, int y, boolean absolute) {
    if (absolute) {
      top = y;
      left = x;
      } else {
      top += y;
      left += x;
    }
    bottom = top + height;
    right = left + width;
  }

  public final boolean intersects(Rect r) {
    // Edges are inclusive, so rects that only touch still intersect, giving zero width or height.
    if (right >= r.left && left <= r.right && bottom >= r.top && top <= r.bottom) {
      return true;
    }
    return false;
  }

  public final boolean intersect(Rect r) {
    if (!intersects(r)) {
      return false;
    }
    top = top > r.top ? top : r.top;
    left = left > r.left ? left : r.left;
    bottom = bottom < r.bottom ? bottom : r.bottom;
    right = right < r.right ? right : r.right;
    width = right - left;
    height = bottom - top;
    return true;
  }

  public final void unionWith(Rect r) {
    // An empty rect acts as identity: it neither grows nor shrinks the other.
    if (!r.isEmpty()) {
      if (isEmpty()) {
        copyFrom(r);
        } else {
        top = top < r.top ? top : r.top;
        left = left < r.left ? left : r.left;
        bottom = bottom > r.bottom ? bottom : r.bottom;
        right = right > r.right ? right : r.right;
        width = right - left;
        height = bottom - top;
      }
    }
  }

  public final void clear() {
    bottom = right = height = width = left = top = 0;
  }

  public final boolean isEmpty() {
    // Empty only when both sides are zero; a 0 by 5 rect is not empty.
    if (width == 0 && height == 0) {
      return true;
    }
    return false;
  }

  public final void clipTo(Graphics g) {
    g.setClip(left, top, width, height);
  }
}
