import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Text, box frames and menu icons. No font or icon images ship with the program, so the text is
 * drawn with the phone's font: ids 0 and up in their own colour (0 menu text, 1 titles), negative
 * ids in the colour already set on the Graphics (-1 timer dot, -3 help text). Icons are blank.
 */
public class GameFont {
	private static final Font PLAIN = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	private static final Font BOLD = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);

	public GameFont() {
	}

	public static Font getFont(int font) {
		// Every id except 1 gets the plain font, negative ids included.
		return font == 1 ? BOLD : PLAIN;
	}

	public static int getHeight(int font) {
		return getFont(font).getHeight();
	}

	public static int getLineHeight(int font) {
		// Adds one pixel between lines.
		return getFont(font).getHeight() + 1;
	}

	public static int stringWidth(int font, String s) {
		return getFont(font).stringWidth(s);
	}

	public static void drawString(int font, String s, Graphics g, int x, int y, int anchor) {
		if (s == null) {
			return;
		}
		// Negative ids set no colour, so the caller's colour stays.
		if (font == 0) {
			g.setColor(0xFFFFFF);
		} else if (font == 1) {
			g.setColor(0xFFFF00);
		}
		g.setFont(getFont(font));
		// VCENTER is not a text anchor: centre the line by hand
		if ((anchor & Graphics.VCENTER) != 0) {
			anchor = (anchor & ~Graphics.VCENTER) | Graphics.TOP;
			// With a 12-pixel font, a line centred on y 50 is drawn with its top at 44.
			y -= getHeight(font) / 2;
		}
		// Graphics.drawString rejects an anchor that gives only one of the two axes, so a missing
		// axis is filled with TOP or LEFT.
		if ((anchor & (Graphics.TOP | Graphics.BOTTOM | Graphics.BASELINE)) == 0) {
			anchor |= Graphics.TOP;
		}
		if ((anchor & (Graphics.LEFT | Graphics.RIGHT | Graphics.HCENTER)) == 0) {
			anchor |= Graphics.LEFT;
		}
		g.drawString(s, x, y, anchor);
	}

	/** Frame styles: 0 box, 1 title, 2 menu row or scroll bar, 3 selected row. */
	public static void drawFrame(int style, Graphics g, int x, int y, int w, int h) {
		switch (style) {
		case 1:
			g.setColor(0x000000);
			g.fillRect(x, y, w, h);
			break;
		case 2:
			g.setColor(0x0000A0);
			g.fillRect(x, y, w, h);
			g.setColor(0xFFFFFF);
			// Width and height less one keep the outline inside the w x h fill.
			g.drawRect(x, y, w - 1, h - 1);
			break;
		case 3:
			g.setColor(0xD00000);
			g.fillRect(x, y, w, h);
			g.setColor(0xFFFF00);
			g.drawRect(x, y, w - 1, h - 1);
			break;
		default:
			g.setColor(0x000000);
			g.fillRect(x, y, w, h);
			g.setColor(0xFFFFFF);
			g.drawRect(x, y, w - 1, h - 1);
			break;
		}
	}

	/** An 8x8 menu icon; no icon images ship, so it stays blank. */
	public static void drawIcon(int id, Graphics g, int x, int y) {
	}

	/** A single glyph of the font's symbol set; blank without a font image. */
	public static void drawGlyph(int id, Graphics g, int x, int y) {
	}

	/** Wraps text to width, breaking at spaces and at '\n'. */
	public static String[] wrapText(int font, String text, int width) {
		// Empty text still gives one empty line, and a trailing '\n' adds a final empty line.
		Vector lines = new Vector();
		int start = 0;
		while (true) {
			int end = text.indexOf('\n', start);
			wrapLine(font, end < 0 ? text.substring(start) : text.substring(start, end), width, lines);
			if (end < 0) {
				break;
			}
			start = end + 1;
		}
		String[] result = new String[lines.size()];
		lines.copyInto(result);
		return result;
	}

	/**
	 * Wraps tagged text parts ("<BR>" ends a line, "<C>" centres the line it starts) and returns
	 * { String[] lines, int[] flags } with flag 1 on centred lines.
	 */
	public static Object[] wrapText(int font, String[] parts, int width) {
		StringBuffer all = new StringBuffer();
		for (int i = 0; i < parts.length; i++) {
			all.append(parts[i]);
		}
		String text = all.toString();
		Vector lines = new Vector();
		Vector flags = new Vector();
		int start = 0;
		// Unlike the plain version, empty text gives no lines here.
		while (start < text.length()) {
			int end = text.indexOf("<BR>", start);
			String line = end < 0 ? text.substring(start) : text.substring(start, end);
			boolean centred = line.startsWith("<C>");
			if (centred) {
				line = line.substring(3);
			}
			int before = lines.size();
			wrapLine(font, line, width, lines);
			// One flag is added per wrapped line, so both returned arrays keep the same length.
			for (int i = before; i < lines.size(); i++) {
				flags.addElement(new Integer(centred ? 1 : 0));
			}
			if (end < 0) {
				break;
			}
			// 4 skips the "<BR>" tag.
			start = end + 4;
		}
		String[] result = new String[lines.size()];
		lines.copyInto(result);
		int[] centre = new int[flags.size()];
		for (int i = 0; i < centre.length; i++) {
			centre[i] = ((Integer) flags.elementAt(i)).intValue();
		}
		return new Object[] { result, centre };
	}

	private static void wrapLine(int font, String line, int width, Vector lines) {
		Font f = getFont(font);
		while (f.stringWidth(line) > width) {
			int cut = line.length();
			// Steps back one space at a time until the head fits; lastIndexOf gives -1 when no
			// space is left.
			while (cut > 0 && f.stringWidth(line.substring(0, cut)) > width) {
				cut = line.lastIndexOf(' ', cut - 1);
			}
			if (cut <= 0) {
				// a single word wider than the line: break it where it fills the width
				cut = 1;
				// At least one character is taken even if it alone is wider than the line, so the
				// loop always moves on.
				while (cut < line.length() && f.stringWidth(line.substring(0, cut + 1)) <= width) {
					cut++;
				}
				lines.addElement(line.substring(0, cut));
				line = line.substring(cut);
			} else {
				lines.addElement(line.substring(0, cut));
				// cut + 1 drops the space at the break.
				line = line.substring(cut + 1);
			}
		}
		lines.addElement(line);
	}
}
