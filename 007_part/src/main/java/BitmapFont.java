import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A one-colour bitmap font read from a .fnt resource:
 * byte height, byte first character, byte character count, three bytes red, green, blue, then for
 * each character a byte advance width followed by one byte per row (bit 7 is the leftmost pixel).
 */
public final class BitmapFont
{
	public int height;
	public int first;
	public int[] widths;
	/**
	 * All characters side by side, each in a cell of cellWidth pixels.
	 */
	public Image glyphs;
	public int cellWidth;

	/**
	 * Reads the font. A missing or broken file leaves a font that draws nothing.
	 */
	public BitmapFont( String path )
	{
		// Set before reading, so a failed load leaves stringWidth at 0 and drawString drawing
		// nothing.
		widths = new int[0];
		try
		{
			InputStream in = getClass().getResourceAsStream( path );
			DataInputStream data = new DataInputStream( in );
			height = data.readUnsignedByte();
			first = data.readUnsignedByte();
			int count = data.readUnsignedByte();
			// The colour is opaque: alpha FF over the three bytes, so 255, 0, 0 gives 0xFFFF0000.
			int colour = 0xFF000000 | ( data.readUnsignedByte() << 16 ) | ( data.readUnsignedByte() << 8 ) | data.readUnsignedByte();
			// A row byte holds 8 pixels, so cells are 8 wide; drawString takes only widths[c] of
			// each.
			cellWidth = 8;
			int[] argb = new int[count * cellWidth * height];
			int[] w = new int[count];
			for ( int c = 0; c < count; c++ )
			{
				w[c] = data.readUnsignedByte();
				for ( int y = 0; y < height; y++ )
				{
					int row = data.readUnsignedByte();
					for ( int x = 0; x < cellWidth; x++ )
						if ( ( row & ( 0x80 >> x ) ) != 0 )
							argb[y * count * cellWidth + c * cellWidth + x] = colour;
				}
			}
			data.close();
			glyphs = Image.createRGBImage( argb, count * cellWidth, height, true );
			// Assigned last, so a read that fails midway keeps the empty array.
			widths = w;
		}
		catch ( Exception e )
		{
		}
	}

	/**
	 * The width of the string in pixels.
	 */
	public int stringWidth( String s )
	{
		int w = 0;
		for ( int i = 0; i < s.length(); i++ )
		{
			// Characters outside first to first + count - 1 add no width.
			int c = s.charAt( i ) - first;
			if ( c >= 0 && c < widths.length )
				w += widths[c];
		}
		return w;
	}

	/**
	 * Draws the string with its top at y; align 0 puts its left at x, 1 centres it on x and 2
	 * puts its right at x.
	 */
	public void drawString( Graphics g, String s, int x, int y, int align )
	{
		if ( glyphs == null )
			return;
		if ( align == 1 )
			x -= stringWidth( s ) / 2;
		else if ( align == 2 )
			x -= stringWidth( s );
		for ( int i = 0; i < s.length(); i++ )
		{
			int c = s.charAt( i ) - first;
			// Skipped characters take no space here either, matching stringWidth.
			if ( c < 0 || c >= widths.length )
				continue;
			g.drawRegion( glyphs, c * cellWidth, 0, widths[c], height, 0, x, y, Graphics.TOP | Graphics.LEFT );
			x += widths[c];
		}
	}
}
