/*
 * Holds one labelled entry with an origin, a frame size, a kind and up to eleven Rect2 sub-items.
 */
package unnamed;

public final class PlayCall {
  public byte kind = 0;
  public String label;
  public int originX;
  public int originY;
  public int index;
  public int frameWidth;
  public int frameHeight;
  public Rect2[] subItems;

  public PlayCall(String label, int originX, int originY,
    Rect2[] subItems, int index, int frameWidth, int frameHeight, int kind) {
    // Sub-items are copied into a fresh 11-slot array, so more than eleven throws and unused slots
    // stay null; kind is truncated to a byte.
    this.label = new String(label);
    this.originX = originX;
    this.originY = originY;
    this.subItems = new Rect2[11];
    System.arraycopy(subItems, 0, this.subItems, 0, subItems.length);
    this.index = index;
    this.frameWidth = frameWidth;
    this.frameHeight = frameHeight;
    this.kind = (byte) kind;
  }
}
