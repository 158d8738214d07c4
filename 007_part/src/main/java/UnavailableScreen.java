import javax.microedition.lcdui.Graphics;

/**
 * Tells the user that a feature is only available in the full version.
 */
public class UnavailableScreen extends Screen
{
	/**
	 * Prepares for display.
	 */
	public void enter( Object data )
	{
		// Opaque, so showScreen has it redraw the back buffer before show.
		opaque = true;
	}
	
	/**
	 * Displays the global background image.
	 */
	public void drawBackground( Graphics g, int width, int height )
	{
		// Passes the back buffer itself; g is not used.
		Renderer.renderBackground( bluelava.backBuffer, -1 );
	}

	/**
	 * Renders the screen.
	 */
	public void render( Graphics g, boolean background )
	{
		// Draw the background image.
		g.drawImage( bluelava.backBuffer, 0, 0, Graphics.LEFT | Graphics.TOP );
		
		// Half the screen width, used as the centre of each line.
		int centerX = bluelava.screenWidth() >> 1;
		Renderer.textFont.drawString( g, "THIS FEATURE IS ONLY", centerX, 20, Graphics.HCENTER );
		Renderer.textFont.drawString( g, "AVAILABLE ON THE", centerX, 30, Graphics.HCENTER );
		Renderer.textFont.drawString( g, "FULL VERSION.", centerX, 40, Graphics.HCENTER );
		Renderer.textFont.drawString( g, "PRESS \"BUY\" TO", centerX, 50, Graphics.HCENTER );
		Renderer.textFont.drawString( g, "PURCHASE IT. ACCESS", centerX, 60, Graphics.HCENTER );
		Renderer.textFont.drawString( g, "REQUIRES WIRELESS", centerX, 70, Graphics.HCENTER );
		Renderer.textFont.drawString( g, "WEB SERVICE.", centerX, 80, Graphics.HCENTER );

		// Render soft keys (0 = left aligned, 2 = right aligned).
		Renderer.textFont.drawString( g, "BUY",   2, 148, 0 );
		Renderer.textFont.drawString( g, "BACK", 125, 148, 2 );
	}

	/**
	 * Handles the soft keys.
	 */
	public boolean handleKey( int key )
	{
		// If the user presses the left soft key.
		if ( key == bluelava.KEY_LEFT )
		{
			// Close the app and go to the buy page.
			bluelava.openUrl( bluelava.midlet.getAppProperty( "Buy-URI" ) );
		}
		// If the user presses the right soft key.
		else if ( key == bluelava.KEY_RIGHT )
		{
			bluelava.goBack();
		}
	
		// Always true, so no key reaches a screen below; other keys do nothing.
		return true;
	}
}
