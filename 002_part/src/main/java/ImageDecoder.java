/** Builds FontSprites from PNG resources, optionally with the palette swapped. */
public final class ImageDecoder {
    /**
     * data must be a byte[]; anything else fails the cast.
     */
    public static FontSprite decode(Object data) {
        return new FontSprite((byte[]) data);
    }

    /**
     * An id of the string type comes back from ResourceLoader.load as a String and would fail the
     * cast in decode.
     */
    public static FontSprite load(int id) {
        return decode(ResourceLoader.load(id));
    }

    public static FontSprite decodeImage(int id) {
        return load(id);
    }

    /** Replaces the PLTE chunk of the PNG with the given RGB triples and recomputes its CRC. */
    public static FontSprite decodeWithPalette(Object image, Object palette) {
        byte[] png = (byte[]) image;
        byte[] plte = (byte[]) palette;
        // Chunks start after the 8-byte PNG signature. Each is a 4-byte big-endian length, a
        // 4-byte type, the data and a 4-byte CRC, hence the step of 12 + length.
        int pos = 8;
        while (pos + 8 <= png.length) {
            int length = ((png[pos] & 0xFF) << 24) | ((png[pos + 1] & 0xFF) << 16) | ((png[pos + 2] & 0xFF) << 8) | (png[pos + 3] & 0xFF);
            if (png[pos + 4] == 'P' && png[pos + 5] == 'L' && png[pos + 6] == 'T' && png[pos + 7] == 'E') {
                // The old chunk data is swapped for the palette. Everything before and after the
                // chunk is copied unchanged.
                byte[] out = new byte[png.length - length + plte.length];
                System.arraycopy(png, 0, out, 0, pos);
                out[pos] = (byte) (plte.length >> 24);
                out[pos + 1] = (byte) (plte.length >> 16);
                out[pos + 2] = (byte) (plte.length >> 8);
                out[pos + 3] = (byte) plte.length;
                System.arraycopy(png, pos + 4, out, pos + 4, 4);
                System.arraycopy(plte, 0, out, pos + 8, plte.length);
                // As PNG requires, the CRC covers the chunk type and the new data but not the
                // length field.
                int crc = AppUtil.crc32(out, pos + 4, 4 + plte.length, 0);
                int end = pos + 8 + plte.length;
                out[end] = (byte) (crc >> 24);
                out[end + 1] = (byte) (crc >> 16);
                out[end + 2] = (byte) (crc >> 8);
                out[end + 3] = (byte) crc;
                System.arraycopy(png, pos + 12 + length, out, end + 4, png.length - pos - 12 - length);
                return decode(out);
            }
            pos += 12 + length;
        }
        // Without a PLTE chunk, the image is decoded as is.
        return decode(png);
    }
}
