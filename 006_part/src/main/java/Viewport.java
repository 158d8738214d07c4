/**
 * The screen rectangle a scene is drawn into.
 */
public final class Viewport {
	public final int x;
	public final int y;
	public final int width;
	public final int height;

	/**
	 * A rectangle in screen pixels: left and top, then size.
	 */
	public Viewport( int x, int y, int width, int height ) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}
}
