/*
 * Loads the game's resources by number and keeps the string table in memory. init reads the whole
 * strings file once into an array that getString indexes by id minus STRING_BASE, so init must run
 * before any lookup. Every file read goes through read, which loads a classpath resource fully
 * into a byte array and gives an empty array on any failure. Streams wrap these full arrays,
 * images fall back to a shared 1x1 image, and saved records are record stores named by the decimal
 * id.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * The game's resources by number: data files in /res/, images in /img/, the strings (ids
 * 192937984 + line number) in /strings.txt, long texts in /text/, and the saved records, one record
 * store per record id.
 */
public final class Resources {
    public static final int STRING_BASE = 192937984;
    public static String[] strings;
    public static char[] charBuffer = new char[1024];
    public static char[] resourceChars;
    public static int resourceStart;
    public static int resourceLength;
    public static Image defaultImage = Image.createImage(1, 1);
    public static Rect savedClip = new Rect();
    public static Point probePoint = new Point();
    public static Vector3 probeVec = new Vector3();

    /** Reads the string table: one string a line, "\n" standing for a line break. */
    public static final void init() {
        // A second call keeps the table already read.
        if (strings != null) {
            return;
        }
        // A missing file reads as no bytes, which leaves an empty table where every lookup gives
        // "".
        String all = new String(read("/strings.txt"));
        java.util.Vector lines = new java.util.Vector();
        int start = 0;
        // A final newline adds no empty entry: for "a\nb\n" the loop takes "a", then "b", then
        // start equals the length and stops. Empty lines in between are kept, so each line's index
        // stays its id.
        while (start < all.length()) {
            int end = all.indexOf('\n', start);
            if (end < 0) {
                end = all.length();
            }
            lines.addElement(unescape(all.substring(start, end)));
            start = end + 1;
        }
        strings = new String[lines.size()];
        lines.copyInto(strings);
    }

    private static String unescape(String s) {
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // A backslash followed by n becomes a line break and the n is skipped; a carriage
            // return is dropped, so files with CRLF endings give the same strings.
            if (c == '\\' && i + 1 < s.length() && s.charAt(i + 1) == 'n') {
                b.append('\n');
                i++;
            } else if (c != '\r') {
                b.append(c);
            }
        }
        return b.toString();
    }

    public static final String getString(int id) {
        // For id 192937986, n is 2 and strings[2] is returned; ids outside the table give "".
        int n = id - STRING_BASE;
        return n >= 0 && n < strings.length ? strings[n] : "";
    }

    public static final void selectResource(int id) {
        String s = getString(id);
        // The whole string becomes the window that wrapText lays out.
        resourceChars = s.toCharArray();
        resourceStart = 0;
        resourceLength = resourceChars.length;
    }

    public static final void layoutMessage(int id, FontBase font, Rect rect, int flags) {
        selectResource(id);
        ButtonMap.wrapText(resourceChars, resourceStart, resourceLength, font, rect, flags);
    }

    public static final int getTextLength(int id) {
        // The file is read again on every call.
        return new String(read("/text/" + id + ".txt")).length();
    }

    public static final void readText(int id, char[] dst, int off, int len) {
        // len must not exceed getTextLength(id), or getChars throws.
        new String(read("/text/" + id + ".txt")).getChars(0, len, dst, off);
    }

    private static byte[] read(String path) {
        try {
            InputStream in = Resources.class.getResourceAsStream(path);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            // read returns -1 at the end of the stream, which ends the loop.
            for (int n; (n = in.read(buf)) > 0;) {
                out.write(buf, 0, n);
            }
            in.close();
            return out.toByteArray();
        } catch (Exception e) {
            return new byte[0];
        }
    }

    public static final byte[] loadBytes(int id, int a, int b) {
        return read("/res/" + id);
    }

    public static final byte[] readSound(int id, int a, int b) {
        return loadBytes(id, a, b);
    }

    /** The whole file, so mark and reset work anywhere in it. */
    public static final DataInputStream openStream(int id) {
        return new DataInputStream(new ByteArrayInputStream(loadBytes(id, 0, 0)));
    }

    public static final int streamMarkLimit(int id) {
        // The limit is the full length, so a mark stays valid over the whole stream.
        return loadBytes(id, 0, 0).length;
    }

    public static final Image loadImage(int id) {
        try {
            return Image.createImage("/img/" + id + ".png");
        } catch (Exception e) {
            return defaultImage;
        }
    }

    /** A sprite sheet in its team's colours; the placeholder sheets carry no palette of their own. */
    public static final Image loadImage(int id, byte[] palette, int offset) {
        return loadImage(id);
    }

    public static final void loadPalette(int id, byte[] dst, int a, int b, int c) {
        byte[] data = loadBytes(id, 0, 0);
        // When the data is shorter than dst, the rest of dst keeps its old bytes.
        System.arraycopy(data, 0, dst, 0, Math.min(data.length, dst.length));
    }

    public static final Image loadPalettedImage(int id, byte[] palette, int offset) {
        return loadImage(id);
    }

    public static final boolean hasRecord(int id) {
        String[] names = RecordStore.listRecordStores();
        // listRecordStores gives null when the suite has no stores.
        for (int i = 0; names != null && i < names.length; i++) {
            if (names[i].equals(String.valueOf(id))) {
                return true;
            }
        }
        return false;
    }

    public static final void deleteRecord(int id) {
        try {
            // Deleting a store that does not exist throws, which is ignored.
            RecordStore.deleteRecordStore(String.valueOf(id));
        } catch (Exception e) {
        }
    }
}
