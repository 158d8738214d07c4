/*
 * Draws one image at a screen position with an anchor offset and a source window, either directly
 * or mirrored through a MIDP Sprite. Camera.updateAll writes position from motion, and each
 * instance registers with Camera when built, so Camera.init must run first. Drawing is clipped to
 * Camera.prevBounds.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class GameSprite {
  public Point position;
  public Point offset;
  public Vector3 motion;
  public Image image;
  public Rect localBounds;
  public Rect drawBounds;
  public boolean visible;
  public boolean active;
  public boolean destroyed;
  public Sprite sprite;
  public int transform;
  public boolean drawFirst;

  public static Rect tmpClip = new Rect();

  static {
    new Point();
  }

  /**
   * Any argument may be null: a null image becomes a blank 10x10 image, vectors are copied by
   * absolute add, and null bounds cover the whole image.
   */
  public GameSprite(Image image, Vector3 v, Point pos, Rect bounds, Point off) {
    this.visible = true;
    this.active = true;
    this.destroyed = false;
    this.drawFirst = false;
    this.image = image == null ? Image.createImage(10, 10) : image;
    this.drawBounds = new Rect();
    this.motion = new Vector3();
    this.position = new Point();
    this.localBounds = new Rect();
    this.offset = new Point();
    this.sprite = new Sprite(this.image);
    if (v != null) {
      this.motion.add(v, true);
    }
    if (pos != null) {
      this.position.add(pos, true);
    }
    if (bounds == null) {
      this.localBounds.set(0, 0, this.image.getWidth(), this.image.getHeight());
      } else {
      this.localBounds.copyFrom(bounds);
    }
    if (off != null) {
      this.offset.add(off, true);
    }
    this.transform = 0;
    Camera.add(this);
  }

  /**
   * When mirrored, the anchor is reflected inside the window: width 20 and offset.x 5 give -(1 + 5
   * - 20) = 14. Nothing is drawn outside the visible area, and the clip stays set on g afterwards.
   */
  public final void draw(Graphics g) {
    if (!visible || image == null) {
      return;
    }
    drawBounds.set(
      transform == 0 ? offset.x : -(1 + offset.x - localBounds.width),
      offset.y, localBounds.width, localBounds.height);
    tmpClip.set(position.x - drawBounds.x,
      position.y - drawBounds.y, localBounds.width, localBounds.height);
    if (!tmpClip.intersect(Camera.prevBounds)) {
      return;
    }
    tmpClip.clipTo(g);
    switch (transform) {
      // Anchor 20 is Graphics.TOP | LEFT; subtracting the window origin shifts the whole sheet so
      // the clip shows only the window.
      case Sprite.TRANS_NONE:
        g.drawImage(image, position.x - offset.x - localBounds.x,
          position.y - offset.y - localBounds.y, 20);
        break;
      case Sprite.TRANS_MIRROR:
        // The reference pixel is the window corner plus the anchor, placed at the screen position;
        // transform values other than none and mirror draw nothing.
        sprite.defineReferencePixel(localBounds.x + offset.x, localBounds.y + offset.y);
        sprite.setRefPixelPosition(position.x, position.y);
        sprite.setTransform(transform);
        sprite.paint(g);
        break;
    }
  }

  /**
   * Resets the Sprite's frame to the full new image; img must not be null.
   */
  public final void setImage(Image img) {
    image = img;
    sprite.setImage(image, image.getWidth(), image.getHeight());
  }
}
