/**
 * The picture box of a world object: its size, its hot spot inside the box (origin) and the world
 * pixel the hot spot sits on (anchor).
 */
public final class SpriteFrame {
	public int width;
	public int height;
	/**
	 * Offset of the hot spot from the box's top left; the box starts at anchor minus origin.
	 */
	public int originX;
	public int originY;
	public int anchorX;
	public int anchorY;
	public boolean mirrored;
}
