package unnamed;

import javax.microedition.lcdui.Graphics;

// Abstract base class for the fonts used to measure and draw text.
public abstract class FontBase {

	// Returns the line height of this font in pixels.
	public abstract int getHeight();

	// Returns the width of a single character in pixels.
	public abstract int charWidth(char c);

	// Returns the total width of chars[offset..offset+length] in pixels.
	public abstract int charsWidth(char[] chars, int offset, int length);

	public abstract void drawString(Graphics graphics, String text, int x, int y, int anchor);

	public abstract void drawChars(Graphics graphics, char[] chars, int offset, int length, int x, int y, int anchor);
}
