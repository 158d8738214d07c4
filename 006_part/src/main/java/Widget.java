/*
 * Draws one line of text as a black box with a yellow one-pixel border, 4 px wider than the text
 * and one font height tall, placed around (x, y) by the horizontal and vertical anchor bits.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A line of text in a box: menu entries, softkey labels and dialog text.
 */
public final class Widget {
	public String text;
	public int x;
	public int y;
	public int anchor;

	public Widget( String text, int x, int y, int anchor ) {
		this.text = text;
		this.x = x;
		this.y = y;
		this.anchor = anchor;
	}

	public final void draw( Graphics g ) {
		Font font = Resources.defaultFont;
		int w = font.stringWidth( text ) + 4;
		int h = font.getHeight();
		// HCENTER wins over RIGHT; e.g. text 40 px wide gives w = 44, so HCENTER at x = 64 starts
		// the box at 42.
		int left = x - ( ( anchor & Graphics.HCENTER ) != 0 ? w / 2 : ( anchor & Graphics.RIGHT ) != 0 ? w : 0 );
		// Any anchor without BOTTOM is taken as the top edge.
		int top = ( anchor & Graphics.BOTTOM ) != 0 ? y - h : y;

		g.setColor( 0x000000 );
		g.fillRect( left, top, w, h );
		g.setColor( 0xfbed05 );
		g.drawRect( left, top, w - 1, h - 1 );
		g.setFont( font );
		g.drawString( text, left + 2, top, Graphics.TOP | Graphics.LEFT );
	}
}
