/*
 * Keeps a cache of resource bytes keyed by id. readBytes answers from the cache when it can, and
 * otherwise reads the jar file afresh without caching it. Ids enter the cache only through
 * markLoaded: directly, via prepare, or by queueing them with request and calling loadRequested
 * (alias beginLoad). finishLoad (alias endLoad) empties the queue, and loadAll does both steps.
 * release drops one id so the next read goes back to the jar. loadLanguage only discards the
 * string table, and the next getString rebuilds it from the new file.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Resources by integer id: each is the jar file /res/<id>; the strings of a language are the lines
 * "<id>=<text>" of the file named by the language id ("\n" in a text is a line break). The top
 * byte of an id is its type.
 */
public final class ResourceLoader {
    public static boolean testLocalisation;
    private static int language;
    private static Hashtable strings;
    private static Hashtable loaded = new Hashtable();
    private static Vector requested = new Vector();
    private static boolean paused;

    public static void loadLanguage(int id) {
        language = id;
        strings = null;
    }

    public static String getString(int id) {
        // The language file is read and split on the first call after loadLanguage. If the UTF-8
        // decoding throws, the text stays empty and every lookup returns the empty string.
        if (strings == null) {
            strings = new Hashtable();
            String text = "";
            try {
                text = new String(readBytes(language), "UTF-8");
            } catch (IOException e) {
            }
            int start = 0;
            while (start < text.length()) {
                int end = text.indexOf('\n', start);
                if (end < 0) {
                    end = text.length();
                }
                String line = text.substring(start, end);
                int eq = line.indexOf('=');
                // Lines without '=' or starting with it are skipped. The key is trimmed but the
                // text is kept as written, so 7=Yes\nNo maps id 7 to Yes, a line break and No.
                if (eq > 0) {
                    strings.put(Integer.valueOf(line.substring(0, eq).trim()), StringUtil.replaceAll(line.substring(eq + 1), "\\n", "\n"));
                }
                start = end + 1;
            }
        }
        String s = (String) strings.get(new Integer(id));
        // An unknown id gives the empty string, not null.
        return s == null ? "" : s;
    }

    public static int typeOf(int id) {
        // Keeps only the top byte; load returns a String for type 0x21000000 and raw bytes for any
        // other.
        return id & 0xFF000000;
    }

    public static byte[] readBytes(int id) {
        byte[] data = (byte[]) loaded.get(new Integer(id));
        if (data != null) {
            return data;
        }
        InputStream in = ResourceLoader.class.getResourceAsStream("/res/" + id);
        if (in == null) {
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int n;
            // Copies in 1 KB chunks until read reports the end. The result is not put in the
            // cache.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            in.close();
            return out.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }

    public static Object load(int id) {
        return typeOf(id) == 0x21000000 ? (Object) getString(id) : readBytes(id);
    }

    public static byte[] getImageBytes(int id) {
        return readBytes(id);
    }

    public static InputStream openStream(int id) {
        return new ByteArrayInputStream(readBytes(id));
    }

    public static int[] readInts(int id) {
        byte[] data = readBytes(id);
        try {
            // Reads data.length / 4 ints, so up to three trailing bytes are ignored.
            return DataReader.readIntArray(new DataInputStream(new ByteArrayInputStream(data)), data.length / 4);
        } catch (IOException e) {
            return null;
        }
    }

    public static int[] getIntArray(int id) {
        // Id 0 means no array and is never looked up.
        return id == 0 ? null : readInts(id);
    }

    public static void request(int id) {
        requested.addElement(new Integer(id));
    }

    public static void prepare(int id) {
        markLoaded(id);
    }

    /** Loads every requested resource that exists into the cache. */
    public static void loadRequested() {
        // markLoaded skips missing resources. The queue is kept until finishLoad, so a second call
        // only re-stores entries already cached.
        for (int i = 0; i < requested.size(); i++) {
            markLoaded(((Integer) requested.elementAt(i)).intValue());
        }
    }

    public static void beginLoad() {
        loadRequested();
    }

    public static void finishLoad() {
        requested.removeAllElements();
    }

    public static void endLoad() {
        finishLoad();
    }

    public static void loadAll() {
        loadRequested();
        finishLoad();
    }

    public static void markLoaded(int id) {
        byte[] data = readBytes(id);
        if (data != null) {
            loaded.put(new Integer(id), data);
        }
    }

    public static void release(int id) {
        loaded.remove(new Integer(id));
    }

    public static void setPaused(boolean paused) {
        ResourceLoader.paused = paused;
    }
}
