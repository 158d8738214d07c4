/*
 * Wraps a small proportional device font, bold or plain, behind the FontBase calls. The size
 * queries pass straight to it. Both draw calls end in drawChars, which sets the colour (unless it
 * is -1) and the font on the Graphics, so both stay set for later drawing.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The game's text font, drawn in its own colour (-1 keeps the colour the caller set). Font 3014663
 * is the bold face, 3014659 the plain one.
 */
public final class BitmapFont extends FontBase {
    public Font font;
    public int color;

    public BitmapFont(int fontResId, int rgb) {
        font = Font.getFont(Font.FACE_PROPORTIONAL, fontResId == 3014663 ? Font.STYLE_BOLD : Font.STYLE_PLAIN, Font.SIZE_SMALL);
        color = rgb;
    }

    public int getHeight() {
        return font.getHeight();
    }

    public int charWidth(char c) {
        return font.charWidth(c);
    }

    public int charsWidth(char[] chars, int offset, int length) {
        return font.charsWidth(chars, offset, length);
    }

    public int textWidth(String text) {
        return font.stringWidth(text);
    }

    public void drawString(Graphics graphics, String text, int x, int y, int anchor) {
        // The whole string becomes a char array, so both draw paths share the colour and font
        // setup in drawChars.
        drawChars(graphics, text.toCharArray(), 0, text.length(), x, y, anchor);
    }

    public void drawChars(Graphics graphics, char[] chars, int offset, int length, int x, int y, int anchor) {
        if (color != -1) {
            graphics.setColor(color);
        }
        graphics.setFont(font);
        graphics.drawChars(chars, offset, length, x, y, anchor);
    }
}
