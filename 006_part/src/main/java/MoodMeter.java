import javax.microedition.lcdui.Graphics;

/**
 * The selected sim's mood: the mean of its six needs as a bar 8 px wide and 40 px tall.
 */
public final class MoodMeter {
	public final void drawAt( Graphics g, int x, int y ) {
		int sum = 0;
		for( int i = 0; i <= 5; i++ ) {
			sum += SimsApp.game.getNeedLevel( i );
		}
		// Dividing by 6 first keeps the product small. The starting needs sum to 16896, and 2816 *
		// 40 / 5632 = 20 px, half the bar.
		int fill = sum / 6 * 40 / Game.MAX_NEED;

		g.setColor( 0x000000 );
		g.fillRect( x, y, 8, 40 );
		g.setColor( 0x30c030 );
		g.fillRect( x + 1, y + 40 - fill, 6, fill );
	}
}
