import java.io.DataInputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// custom rasterized-glyph font
// font resource layout:
// five unused header bytes, line height, spacing, one unused byte
// glyph counts for the main and extra tables (2 bytes each)
// main table entries: char, source x/y, width, height, x/y bearing, advance, padding byte
// extra table entries: char, offset, advance

public final class GlyphFont {

	private Font font;

	// sprite sheet holding all glyph images
	private FontSprite glyphSprite;

	// cache variables for font attributes
	private int color;
	public int lineHeight;
	private int baseline;
	private int spacing;

	// glyph index and metrics data tables
	private int glyphCount;
	// merged, sorted character map of both tables
	private int[] charKeys, glyphIndexes;
	// glyph positions in the sprite sheet
	private short[] xOffsets, yOffsets;
	// glyph metrics
	private byte[] widths, heights;
	private byte[] xBearings, yBearings;
	private byte[] advances;
	// extra glyphs without images
	private byte[] extraOffsets, extraAdvances;

	public GlyphFont(Font font, int color, int baseline) {
		this.font = font;
		this.color = color;
		this.baseline = baseline;
		lineHeight = font.getHeight();
		font.getBaselinePosition();
	}

	public GlyphFont(int glyphImageFile, int fontMetricsFile) {
		try {
			glyphSprite = ImageDecoder.decodeImage(glyphImageFile);

			DataInputStream in = new DataInputStream(ResourceLoader.openStream(fontMetricsFile));
			in.readUnsignedByte();
			in.readUnsignedByte();
			in.readUnsignedByte();
			in.readUnsignedByte();
			in.readUnsignedByte();
			lineHeight = in.readUnsignedByte();
			spacing = in.readByte();
			in.readByte();

			// allocate primary tables
			int mainGlyphCount = in.readUnsignedShort();
			int extraGlyphCount = in.readUnsignedShort();
			glyphCount = mainGlyphCount + extraGlyphCount;
			charKeys = new int[glyphCount];
			glyphIndexes = new int[glyphCount];
			char[] mainCharKeys = new char[mainGlyphCount];
			xOffsets = new short[mainGlyphCount];
			yOffsets = new short[mainGlyphCount];
			widths = new byte[mainGlyphCount];
			heights = new byte[mainGlyphCount];
			xBearings = new byte[mainGlyphCount];
			yBearings = new byte[mainGlyphCount];
			advances = new byte[mainGlyphCount];
			char[] extraCharKeys = new char[extraGlyphCount];
			extraOffsets = new byte[extraGlyphCount];
			extraAdvances = new byte[extraGlyphCount];

			for (int i = 0; i < mainGlyphCount; i++) {
				mainCharKeys[i] = in.readChar();
				xOffsets[i] = in.readShort();
				yOffsets[i] = in.readShort();
				widths[i] = in.readByte();
				heights[i] = in.readByte();
				xBearings[i] = in.readByte();
				yBearings[i] = in.readByte();
				advances[i] = in.readByte();
				in.readByte(); // metrics data is padded with an extra byte
			}
			for (int i = 0; i < extraGlyphCount; i++) {
				extraCharKeys[i] = in.readChar();
				extraOffsets[i] = in.readByte();
				extraAdvances[i] = in.readByte();
			}

			// merge both sorted tables into one lookup table
			for (int glyph = 0, mainIndex = 0, extraIndex = 0; glyph < glyphCount; ) {
				if (extraIndex == extraGlyphCount || (mainIndex < mainGlyphCount && mainCharKeys[mainIndex] < extraCharKeys[extraIndex])) {
					// positive entries are main table index + 1, negative entries reference the extra table
					glyphIndexes[glyph] = mainIndex + 1;
					charKeys[glyph++] = mainCharKeys[mainIndex++];
				} else {
					glyphIndexes[glyph] = -extraIndex - 1;
					charKeys[glyph++] = extraCharKeys[extraIndex++];
				}
			}
		} catch (Exception e) {
		}
	}

	//-- char map query

	// requires charKeys array to be sorted
	private int glyphIndex(char key) {
		int index = AppUtil.binarySearchMasked(charKeys, key, -1, glyphCount - 1);
		if (index >= 0) {
			return glyphIndexes[index];
		}
		return 0;
	}

	//-- run-time metric queries

	public final int stringWidth(String s) {
		return stringSpanWidth(s, 0, s.length());
	}

	private int stringSpanWidth(String s, int offset, int length) {
		if (font != null) {
			return font.substringWidth(s, offset, length);
		}

		int width = 0;
		if (s != null) {
			for (int i = offset, last = offset + length; i < last; i++) {
				width += charWidth(s.charAt(i));
			}
		}

		return width;
	}

	// basic character width lookup
	public final int charWidth(char c) {
		if (font != null) {
			return font.charWidth(c);
		}
		switch (c) {
			case '\u0001':
				return 0;
			case '\u0002':
			{
				return 1;
			}
		}
		int advance = 0, index = glyphIndex(c);
		if (index > 0) {
			advance += advances[index - 1] + spacing;
		} else if (index < 0) {
			advance += extraAdvances[-1 - index];
		}
		return advance;
	}

	private int charSpanWidth(char[] cs, int offset, int length) {
		int width = 0;
		for (int i = offset, last = offset + length; i < last; i++) {
			width += charWidth(cs[i]);
		}
		return width;
	}

	public final int charArrayWidth(char[] cs) {
		return charSpanWidth(cs, 0, cs.length);
	}

	//-- drawing and positioning

	public final void drawString(Graphics g, String s, int x, int y) {
		drawChars(g, s.toCharArray(), 0, s.length(), x, y, g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight(), Graphics.LEFT | Graphics.TOP);
	}

	public final void drawString(Graphics g, String s, int x, int y, int anchor) {
		drawChars(g, s.toCharArray(), x, y, anchor);
	}

	public final void drawChars(Graphics g, char[] cs, int x, int y, int anchor) {
		drawChars(g, cs, 0, cs.length, x, y, g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight(), anchor);
	}

	public final void drawChars(Graphics g, char[] cs, int offset, int length, int x, int y, int clipX, int clipY, int clipWidth, int clipHeight, int anchor) {
		int charX = x, charY = y + baseline;
		// use the native font if one was given
		if (font != null) {
			g.setFont(font);
			g.setColor(color);

			g.drawChars(cs, offset, length, charX, charY, anchor);

			return;
		}

		// horizontal text alignment
		if ((anchor & Graphics.HCENTER) != 0) {
			charX -= charSpanWidth(cs, offset, length) / 2;
		}
		if ((anchor & Graphics.RIGHT) != 0) {
			charX -= charSpanWidth(cs, offset, length);
		}
		if ((anchor & Graphics.BOTTOM) != 0) {
			charY -= lineHeight;
		}

		int last = offset + length;
		for (int i = offset; i < last; i++) {
			if (cs[i] == '\u0001') {
				// zero-width marker
				continue;
			}
			if (cs[i] == '\u0002') {
				charX++; // one-pixel space
				continue;
			}
			int index = glyphIndex(cs[i]);
			if (index <= 0) {
				if (index < 0) {
					charX += extraAdvances[-index - 1];
				}
				continue;
			}
			index--;
			byte w = widths[index], h = heights[index];
			byte xBearing = xBearings[index], yBearing = yBearings[index];
			byte advance = advances[index];
			int glyphOffsetX = charX + xBearing, glyphOffsetY = charY + yBearing;
			int clampLeft = Math.max(glyphOffsetX, clipX), clampTop = Math.max(glyphOffsetY, clipY);
			int clampRight = clipWidth < 0 ? glyphOffsetX + w : Math.min(glyphOffsetX + w, clipX + clipWidth);
			int clampBottom = clipHeight < 0 ? glyphOffsetY + h : Math.min(glyphOffsetY + h, clipY + clipHeight);
			int clampWidth = clampRight - clampLeft, clampHeight = clampBottom - clampTop;
			if (clampWidth > 0 && clampHeight > 0) {
				g.setClip(clampLeft, clampTop, clampWidth, clampHeight);
				glyphSprite.drawWithAnchor(g, charX + xBearing - xOffsets[index], charY + yBearing - yOffsets[index], 20);
			}
			charX += advance + spacing;
		}

		g.setClip(clipX, clipY, clipWidth, clipHeight);
	}

	// text wrapping
	// array structure: 0: full text, 1: start offsets, 2: lengths, 3: widths

	public final char[][] wrapText(String text, int wrapLength) {
		int i = 0, x = 0, lineStart = 0, last = 0, length = text.length();
		StringBuffer offsets = new StringBuffer(200), lengths = new StringBuffer(200), widths = new StringBuffer(200);
		char[] cs = text.toCharArray();
		while (i < length) {
			char c = cs[i];
			switch (c) {
				case '\n':
					offsets.append((char) lineStart);
					lengths.append((char) (i - lineStart));
					widths.append((char) x);
					x = 0;
					i++;
					last = i;
					lineStart = i;
					continue;
				case '\u000b':
				case '\f':
					if (x == 0) {
						// skip these markers at the start of a line
						i++;
						continue;
					}
					// fall through: usable as a break point
				case ' ':
					last = i;
					break;
				default:
					break;
			}
			int prevX = x;
			if ((x += charWidth(c)) >= wrapLength) {
				offsets.append((char) lineStart);
				widths.append((char) (lineStart == last ? prevX : charSpanWidth(cs, lineStart, last - lineStart)));
				if (lineStart == last) {
					// a single word wider than the line wrap limit
					lengths.append((char) (i - lineStart));
					last = i;
					x = charWidth(c);
				} else {
					lengths.append((char) (last - lineStart));
					// skip one space at the break
					if (cs[last] == ' ') {
						last++;
					}
					x = charSpanWidth(cs, last, i + 1 - last);
				}
				lineStart = last;
			}
			i++;
		}
		if (length - lineStart > 0) {
			offsets.append((char) lineStart);
			lengths.append((char) (length - lineStart));
			widths.append((char) charSpanWidth(cs, lineStart, length - lineStart));
		}

		return new char[][]{
				cs,
				offsets.toString().toCharArray(),
				lengths.toString().toCharArray(),
				widths.toString().toCharArray(),
		};
	}

	//-- text editing helpers

	public static String unescapeText(String s) {
		StringBuffer in = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++) {
			if (s.charAt(i) == '\\') {
				switch (s.charAt(++i)) {
					case '.': // one-pixel space
						in.append('\u0002');
						break;
					case '0': // zero-width marker
						in.append('\u0001');
						break;
					case '\\': // backslash
						in.append('\\');
						break;
					case 'c':
						in.append('\u000b');
						break;
					case 'n': // line feed
						in.append('\n');
						break;
					case 'r': // form feed
						in.append('\f');
						break;
					case 't': // tab
						in.append('\t');
						break;
					default:
						break;
				}
			} else {
				in.append(s.charAt(i));
			}
		}

		return in.toString();
	}
}
