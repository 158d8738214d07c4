/**
 * Static game tables: minBets, maxBets, costs and seatOrders each hold seven entries read in
 * parallel, with each maximum twice its minimum. levelThresholds holds three values, and six
 * player names and state bytes are kept.
 */
public final class GameConfig {

	public static final int[] minBets = { 20, 20, 40, 50, 100, 100, 100 };

	public static final int[] maxBets = { 40, 40, 80, 100, 200, 200, 200 };

	public static final int[] costs = { 1500, 1500, 3000, 5000, 10000, 10000,
			10000 };

	public static final int[] levelThresholds = { 10000, 20000, 50000 };

	public static String saveName;

	public static String[] playerNames = new String[6];

	public static final byte[] playerStates;

	public static final byte[][] seatOrders = { { 0, 1, 2 }, { 0, 1, 2 },
			{ 0, 1, 2 }, { 0, 1, 2 }, { 0, 1, 2 }, { 0, 1, 2 }, { 0, 1, 2 } };

	static {
        playerStates = new byte[6];
        int[] values = { 0, 50332097, 0, 0, 0, 0 };
	}
}
