/*
 * Maps a store index to a record store name set up by open, and opens and closes the RecordStore
 * around each call so no handle stays open. Every failure is absorbed: exists returns false, read
 * returns null, and write and delete do nothing. This includes calls made before open, because
 * indexing the null names array fails inside the try.
 */
import javax.microedition.rms.RecordStore;

/** Record stores by index (store names "poker0".."pokerN"), each holding records by id. */
public final class RecordStorage {
    private static String[] names;

    public static void open(int count) {
        names = new String[count];
        for (int i = 0; i < count; i++) {
            names[i] = "poker" + i;
        }
    }

    public static boolean exists(int store) {
        try {
            RecordStore rs = RecordStore.openRecordStore(names[store], false);
            boolean found = rs.getNumRecords() > 0;
            rs.closeRecordStore();
            return found;
        } catch (Exception e) {
            return false;
        }
    }

    public static byte[] read(int store, int id) {
        try {
            RecordStore rs = RecordStore.openRecordStore(names[store], false);
            byte[] data = rs.getRecord(id);
            rs.closeRecordStore();
            return data;
        } catch (Exception e) {
            return null;
        }
    }

    public static void write(int store, int id, byte[] data) {
        try {
            RecordStore rs = RecordStore.openRecordStore(names[store], true);
            // MIDP numbers records from 1, so in a new store the first add becomes record 1 and
            // later writes to that id overwrite it.
            if (rs.getNumRecords() < id) {
                rs.addRecord(data, 0, data.length);
            } else {
                rs.setRecord(id, data, 0, data.length);
            }
            rs.closeRecordStore();
        } catch (Exception e) {
        }
    }

    public static void delete(int store) {
        try {
            RecordStore.deleteRecordStore(names[store]);
        } catch (Exception e) {
        }
    }
}
