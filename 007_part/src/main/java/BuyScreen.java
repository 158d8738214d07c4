import javax.microedition.lcdui.Graphics;

/**
 * Ends a demo round: BUY opens the purchase page, MENU returns to the main menu.
 */
public final class BuyScreen extends Screen
{
	public void enter( Object data )
	{
		opaque = true;
	}

	public void drawBackground( Graphics g, int width, int height )
	{
		Renderer.renderBackground( bluelava.backBuffer, -1 );
	}

	public void render( Graphics g, boolean background )
	{
		g.drawImage( bluelava.backBuffer, 0, 0, Graphics.LEFT | Graphics.TOP );
		int centerX = bluelava.screenWidth() >> 1;
		Renderer.bodyFont.drawString( g, "DEMO OVER", centerX, 20, Graphics.HCENTER );
		Renderer.textFont.drawString( g, "THANK YOU FOR PLAYING.", centerX, 40, Graphics.HCENTER );
		Renderer.textFont.drawString( g, "PRESS \"BUY\" TO", centerX, 50, Graphics.HCENTER );
		Renderer.textFont.drawString( g, "PURCHASE THE FULL", centerX, 60, Graphics.HCENTER );
		Renderer.textFont.drawString( g, "GAME. ACCESS REQUIRES", centerX, 70, Graphics.HCENTER );
		Renderer.textFont.drawString( g, "WIRELESS WEB SERVICE.", centerX, 80, Graphics.HCENTER );
		Renderer.textFont.drawString( g, "BUY",   2, 148, 0 );
		Renderer.textFont.drawString( g, "MENU", 125, 148, 2 );
	}

	public boolean handleKey( int key )
	{
		if ( key == bluelava.KEY_LEFT )
			bluelava.openUrl( bluelava.midlet.getAppProperty( "Buy-URI" ) );
		else if ( key == bluelava.KEY_RIGHT )
			bluelava.replaceScreen( "mainmenu", null );
		return true;
	}
}
