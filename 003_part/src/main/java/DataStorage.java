/*
 * Stores the settings as one three-byte record, with the flags written as 1 or 0. load fills
 * SystemData from that record. save writes SystemData back, adding the record on the first save
 * and overwriting it afterwards.
 */
import javax.microedition.rms.RecordStore;

/**
 * Keeps the settings in a RecordStore: the game mode (SystemData.gameMode), sound on
 * (SystemData.soundEnabled) and vibration on (SystemData.vibrationEnabled).
 */
public class DataStorage {
	private static final String STORE_NAME = "settings";

	public DataStorage() {
	}

	public void load() {
		RecordStore store = null;
		try {
			// false means a missing store throws, and the current values stay. A record shorter
			// than three bytes throws partway, after the bytes before the missing one are applied.
			store = RecordStore.openRecordStore(STORE_NAME, false);
			byte[] data = store.getRecord(1);
			SystemData.gameMode = data[0];
			SystemData.soundEnabled = data[1] != 0;
			SystemData.vibrationEnabled = data[2] != 0;
		} catch (Exception ex) {
			// nothing stored yet: the defaults stay
		}
		close(store);
	}

	public void save() {
		RecordStore store = null;
		try {
			byte[] data = { SystemData.gameMode, (byte) (SystemData.soundEnabled ? 1 : 0), (byte) (SystemData.vibrationEnabled ? 1 : 0) };
			store = RecordStore.openRecordStore(STORE_NAME, true);
			// The first record added to a new store gets id 1, which load reads.
			if (store.getNumRecords() == 0) {
				store.addRecord(data, 0, data.length);
			} else {
				store.setRecord(1, data, 0, data.length);
			}
		} catch (Exception ex) {
		}
		close(store);
	}

	/**
	 * store is null when opening failed, and then nothing is closed.
	 */
	private void close(RecordStore store) {
		try {
			if (store != null) {
				store.closeRecordStore();
			}
		} catch (Exception ex) {
		}
	}
}
