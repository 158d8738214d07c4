import javax.microedition.lcdui.Graphics;

/**
 * Base of every screen. The MIDlet drives a screen through enter, prepare, show, hide, onDestroy,
 * drawBackground and render; screens may instead implement onShow, restart, onLeave, onHide,
 * paintBackground and paint, which the first set calls on their behalf.
 */
public class Screen
{
	/**
	 * Whether the screen draws the whole back buffer; set by enter.
	 */
	public boolean opaque;

	/**
	 * Set by onShow when the screen paints its own background; enter then makes it opaque.
	 */
	public boolean hasBackground;

	/**
	 * Called when the screen is put on the stack.
	 */
	public void enter( Object data )
	{
		// onShow runs first because it is what sets hasBackground.
		onShow( data );
		if ( hasBackground )
			opaque = true;
	}

	/**
	 * Called each time the screen becomes the top screen, before it is shown.
	 */
	public void prepare()
	{
	}

	/**
	 * Called each time the screen becomes the top screen.
	 */
	public void show()
	{
		restart();
	}

	/**
	 * Called when another screen covers this one or this one leaves.
	 */
	public void hide()
	{
		onLeave();
	}

	/**
	 * Called when the screen is taken off the stack.
	 */
	public void onDestroy()
	{
		onHide();
	}

	public void onPause()
	{
	}

	public void onResume()
	{
	}

	/**
	 * Draws the background of an opaque screen into the back buffer.
	 */
	public void drawBackground( Graphics g, int width, int height )
	{
		// By default this hands over to paintBackground.
		paintBackground( g, width, height );
	}

	/**
	 * Draws the screen; background is true when the whole screen has to be rebuilt.
	 */
	public void render( Graphics g, boolean background )
	{
		// By default this hands over to paint.
		paint( g, background );
	}

	/**
	 * @return true if the key was used, so the screens below do not get it
	 */
	public boolean handleKey( int key )
	{
		// By default no key is used, so each key passes to the screens below.
		return false;
	}

	public boolean onKeyReleased( int key )
	{
		return false;
	}

	/**
	 * @return true if the tick was used, so the screens below do not get it
	 */
	public boolean tick()
	{
		// By default no tick is used, so each tick passes to the screens below.
		return false;
	}

	public void onShow( Object data )
	{
	}

	public void restart()
	{
	}

	public void onLeave()
	{
	}

	public void onHide()
	{
	}

	public void paintBackground( Graphics g, int width, int height )
	{
	}

	public void paint( Graphics g, boolean background )
	{
	}
}
