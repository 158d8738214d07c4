package unnamed;

import com.ea.madden08.NFLMidlet;

/**
 * Holds a roster table of rosterSize x 48 x 3 bytes.
 */
public final class DataHolder {
	public static boolean initialized = false;

	public static byte[][][] tableData = new byte[PlayerRatings.rosterSize][48][3];

	// Resets the initialized flag and drops the tableData array.
	public DataHolder() {
		initialized = false;
		// Any instance creation drops the table, so it must not be read afterwards.
		tableData = (byte[][][]) null;
		NFLMidlet.collectGarbage();
	}
}
