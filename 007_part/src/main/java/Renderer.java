import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The fonts, the screen backgrounds and the results pages.
 */
public final class Renderer
{
	public static BitmapFont textFont;
	public static BitmapFont titleFont;
	public static BitmapFont bodyFont;
	public static BitmapFont labelFont;
	public static BitmapFont scoreFont;

	/**
	 * Top and bottom colours of the backgrounds: first the menus (colour -1), then the play field
	 * colours, chosen by level.
	 */
	private static final int[] TOPS    = { 0x102050, 0x203870, 0x206040, 0x603020, 0x502060, 0x206060 };
	private static final int[] BOTTOMS = { 0x000010, 0x000818, 0x001008, 0x100800, 0x080010, 0x001010 };

	/**
	 * Fills the image with a top to bottom shade; colour -1 is the menu background, any other
	 * value picks a play field background.
	 */
	public static void renderBackground( Image target, int colour )
	{
		// Colour -1 takes the first pair; any other value cycles through the remaining five, so
		// level 7 gives 1 + 7 % 5 = 3.
		int i = colour < 0 ? 0 : 1 + colour % ( TOPS.length - 1 );
		int top = TOPS[i], bottom = BOTTOMS[i];
		Graphics g = target.getGraphics();
		int w = target.getWidth(), h = target.getHeight();
		// The shade is drawn in bands 4 px high, each colour blended linearly by y / h.
		for ( int y = 0; y < h; y += 4 )
		{
			// At y = 0 the band takes the top colour alone; halfway down it takes the average of
			// both.
			int r = ( ( top >> 16 & 255 ) * ( h - y ) + ( bottom >> 16 & 255 ) * y ) / h;
			int gr = ( ( top >> 8 & 255 ) * ( h - y ) + ( bottom >> 8 & 255 ) * y ) / h;
			int b = ( ( top & 255 ) * ( h - y ) + ( bottom & 255 ) * y ) / h;
			g.setColor( r, gr, b );
			g.fillRect( 0, y, w, 4 );
		}
	}

	/**
	 * Results of the marathon mode.
	 */
	public static void drawMarathonResults( String title, int score, int level, int lines, int fourLineClears, int bestLines )
	{
		Graphics g = startResults( title );
		drawRow( g, 0, "SCORE", String.valueOf( score ) );
		drawRow( g, 1, "LEVEL", String.valueOf( level ) );
		drawRow( g, 2, "LINES", String.valueOf( lines ) );
		drawRow( g, 3, "4-LINE CLEARS", String.valueOf( fourLineClears ) );
		drawRow( g, 4, "BEST COMBO", String.valueOf( bestLines ) );
	}

	/**
	 * Results of the timed score mode.
	 */
	public static void drawUltraResults( String title, int score, int level, int lines )
	{
		Graphics g = startResults( title );
		drawRow( g, 0, "SCORE", String.valueOf( score ) );
		drawRow( g, 1, "LEVEL", String.valueOf( level ) );
		drawRow( g, 2, "LINES", String.valueOf( lines ) );
	}

	/**
	 * Results of the 40 lines mode; time is in seconds, 9999 meaning none.
	 */
	public static void drawTimedResults( String title, int score, int time )
	{
		Graphics g = startResults( title );
		// 9999 or more means the round has no time.
		drawRow( g, 0, "TIME", time >= 9999 ? "-:--" : formatTime( time ) );
		drawRow( g, 1, "SCORE", String.valueOf( score ) );
	}

	/**
	 * Seconds as M:SS.
	 */
	public static String formatTime( int seconds )
	{
		// For example, 75 seconds reads 1:15, and 65 reads 1:05.
		int s = seconds % 60;
		return ( seconds / 60 ) + ( s < 10 ? ":0" : ":" ) + s;
	}

	private static Graphics startResults( String title )
	{
		// The results are drawn into the back buffer on top of the menu background.
		renderBackground( bluelava.backBuffer, -1 );
		Graphics g = bluelava.backBuffer.getGraphics();
		bodyFont.drawString( g, title, bluelava.screenWidth() / 2, 20, 1 );
		return g;
	}

	private static void drawRow( Graphics g, int row, String label, String value )
	{
		// Rows are 16 px apart starting at y 46, so row 4 sits at y 110.
		int y = 46 + row * 16;
		titleFont.drawString( g, label, 8, y, 0 );
		bodyFont.drawString( g, value, bluelava.screenWidth() - 8, y - 1, 2 );
	}
}
