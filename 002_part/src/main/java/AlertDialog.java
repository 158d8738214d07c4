/**
 * Keeps a five-place score table in two parallel arrays, sorted from the highest score down, plus
 * the text and title of the last closing message. initDefaults fills the table with 50, 40, 30, 20
 * and 10. getNames and getScores hand out the live arrays, so callers see later inserts.
 */
public final class AlertDialog {
	private static int[] scores;

	private static String[] names;

	static {
		AlertDialog.scores = new int[5];
		AlertDialog.names = new String[5];
	}

	public static void initDefaults(String prefix) {
		for (int i = 0; i < 5; ++i) {
			AlertDialog.scores[i] = (5 - i) * 10;
			AlertDialog.names[i] = prefix + " " + (i + 1);
		}
	}

	public static void addEntry(int score, String name) {
		if (score <= AlertDialog.scores[4]) {
			return;
		}
		int index = findInsertIndex(score);
		for (int i = 4; i > index; --i) {
			AlertDialog.scores[i] = AlertDialog.scores[i - 1];
			AlertDialog.names[i] = AlertDialog.names[i - 1];
		}
		AlertDialog.scores[index] = score;
		AlertDialog.names[index] = name;
	}

	public static String lastText, lastTitle;

	// Keeps the closing message of a game.
	public static void show(String text, String title) {
		AlertDialog.lastText = text;
		AlertDialog.lastTitle = title;
	}

	/**
	 * Returns the slot just below every stored score at least as high, so ties go under older
	 * entries. After initDefaults, 35 gives 2, and addEntry shifts the rest down to leave 50, 40,
	 * 35, 30, 20.
	 */
	private static int findInsertIndex(int score) {
		for (int i = 4; i > 0; --i) {
			if (score > AlertDialog.scores[i]
					&& score <= AlertDialog.scores[i - 1]) {
				return i;
			}
		}
		return 0;
	}

	public static String[] getNames() {
		return AlertDialog.names;
	}

	public static int[] getScores() {
		return AlertDialog.scores;
	}
}
