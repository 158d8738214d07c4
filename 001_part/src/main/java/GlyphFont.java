/*
 * Parses byte records into a static cache keyed by each record's first byte, and draws one frame
 * of a cached record from a sprite image. loadGlyph reads a header, a 3-byte and a 4-byte entry
 * per frame, the rows, then length-prefixed segments; a repeated first byte returns the cached
 * object without reading the new data. drawFrame finds its tables through glyphs[code], clips the
 * frame, and draws the whole image shifted so that only the frame shows.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class GlyphFont {
    int code;
    private short rows;
    private short columns;
    private short segmentCount;
    /**
     * Three bytes per frame; drawFrame reads the second and third as frame width and height.
     */
    byte[] colors;
    /**
     * Four bytes per frame, read by drawFrame as the frame's source x and y in the image.
     */
    private byte[] offsets;
    /**
     * Two bytes per row; the second counts the 4-byte entries in that row's rowData.
     */
    byte[] rowMeta;
    byte[][] rowData;
    byte[][] segmentData;

    private GlyphFont() {
    }

    static GlyphFont[] glyphs = new GlyphFont[95];
    static GlyphFont loadGlyph(byte[] data) {
        int index = data[0] & 255;

        // Resize array if needed
        if (index >= glyphs.length) {
            // Doubles the table, or sizes it to index+1 if doubling is too small: with 95 slots,
            // index 100 gives 190 and index 200 gives 201.
            int newLength = glyphs.length << 1;
            if (index >= newLength) {
                newLength = index + 1;
            }
            GlyphFont[] newGlyphs = new GlyphFont[newLength];
            System.arraycopy(glyphs, 0, newGlyphs, 0, glyphs.length);
            glyphs = newGlyphs;
        }

        if (glyphs[index] == null) {
            glyphs[index] = new GlyphFont();
            GlyphFont glyph = glyphs[index];

            glyph.code = data[0] & 255;
            // Byte 1 is not read; bytes 2 to 4 give the frame, row and segment counts.
            glyph.columns = (short) (data[2] & 255);
            glyph.rows = (short) (data[3] & 255);
            glyph.segmentCount = (short) (data[4] & 255);
            glyph.colors = new byte[glyph.columns * 3];
            glyph.offsets = new byte[glyph.columns << 2];

            int offset = 5;

            // color and offset data
            for (int i = 0; i < glyph.columns; i++) {
                int colorIndex = i * 3;

                byte b = data[offset++];
                glyph.colors[colorIndex++] = b;
                b = data[offset++];
                glyph.colors[colorIndex++] = b;
                b = data[offset++];
                glyph.colors[colorIndex] = b;

                int offsetIndex = i << 2;
                System.arraycopy(data, offset, glyph.offsets, offsetIndex, 4);
                offset += 4;
            }

            // row data
            int rowOffset = offset;
            glyph.rowData = new byte[glyph.rows][];
            glyph.rowMeta = new byte[glyph.rows << 1];

            for (int i = 0; i < glyph.rows; i++) {
                int meta = data[rowOffset];
                int j = i << 1;

                glyph.rowMeta[j] = data[rowOffset++];
                glyph.rowMeta[j + 1] = data[rowOffset++];

                // skip four extra bytes if bit 7 is set
                if ((meta & 128) != 0) {
                    rowOffset += 4;
                }

                glyph.rowData[i] = new byte[(glyphs[glyph.code].rowMeta[(i << 1) + 1] & 255) << 2];
                int rowMetaData = glyph.rowMeta[j + 1] & 255;

                for (int k = 0; k < rowMetaData; k++) {
                    int rowIndex = k << 2;
                    System.arraycopy(data, rowOffset, glyph.rowData[i], rowIndex, 4);
                    rowOffset += 4;
                }
            }

            int segPos = rowOffset;

            // segment data
            glyph.segmentData = new byte[glyph.segmentCount][];

            for (int i = 0; i < glyph.segmentCount; i++) {
                // Each segment is a length byte n plus n bytes, copied with its length byte, so
                // n=3 takes 4 bytes.
                int lenByte = data[segPos] & 255;
                int length = lenByte + 1;

                glyph.segmentData[i] = new byte[length];
                System.arraycopy(data, segPos, glyph.segmentData[i], 0, length);

                segPos += length;
            }
        }

        return glyphs[index];
    }

    final void drawFrame(Sprite sprite, int frame, int x, int y, int scale, Graphics g) {
        int frameOffset = frame * 3;

        int srcX = GameCanvas.readUnsignedShort(glyphs[code].offsets, frame << 2);
        int srcY = GameCanvas.readUnsignedShort(glyphs[code].offsets, (frame << 2) + 2);

        int frameWidth = glyphs[code].colors[frameOffset + 1] & 255;
        int frameHeight = glyphs[code].colors[frameOffset + 2] & 255;

        // Clip to non-negative coordinates
        if (x < 0) {
            frameWidth += x;
            if (frameWidth <= 0) return;

            if ((scale & 1) == 0) {
                srcX -= x;
            }
            x = 0;
        }

        if (y < 0) {
            frameHeight += y;
            if (frameHeight <= 0) return;

            if ((scale & 2) == 0) {
                srcY -= y;
            }
            y = 0;
        }

        // Handle overlay clipping
        if (GameCanvas.drawingOverlay) {
            // clipRect is reused as scratch space for the current clip, so its earlier contents are
            // overwritten here.
            GameCanvas.clipRect[0] = g.getClipX();
            GameCanvas.clipRect[1] = g.getClipY();
            GameCanvas.clipRect[2] = g.getClipWidth();
            GameCanvas.clipRect[3] = g.getClipHeight();

            // The frame's left and top are kept only when strictly inside the clip, otherwise the
            // clip edge is used; the right and bottom take the nearer end.
            int endX = x + frameWidth;
            int endY = y + frameHeight;
            int screenEndX = GameCanvas.clipRect[0] + GameCanvas.clipRect[2];
            int screenEndY = GameCanvas.clipRect[1] + GameCanvas.clipRect[3];

            int clipX = (x > GameCanvas.clipRect[0] && x < screenEndX) ? x : GameCanvas.clipRect[0];
            int clipY = (y > GameCanvas.clipRect[1] && y < screenEndY) ? y : GameCanvas.clipRect[1] + 1;

            int clipWidth = (endX < screenEndX) ? endX - clipX : screenEndX - clipX;
            int clipHeight = (endY < screenEndY) ? endY - clipY : screenEndY - clipY - 1;

            g.setClip(clipX, clipY, clipWidth, clipHeight);

            if (g.getClipWidth() == 0 || g.getClipHeight() == 0){
                return;
            }
        } else {
            g.setClip(x, y, frameWidth, frameHeight);
        }

        Image image = sprite.getImage();
        int transform = 0;

        // Apply flip transformations
        if ((scale & 1) != 0) {
            srcX = image.getWidth() - srcX - frameWidth;
            transform = 2;
        }

        if ((scale & 2) != 0) {
            srcY = image.getHeight() - srcY - frameHeight;
            transform |= 1;
        }

        // Anchor 20 is TOP|LEFT; shifting by the source position puts the frame's corner at (x, y)
        // while the clip hides the rest.
        g.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(),
                transform, x - srcX, y - srcY, 20);
    }

}
