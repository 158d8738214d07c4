/**
 * The figures of a finished round, handed to the results screen.
 */
public final class GameResult
{
	public boolean newRecord;
	/**
	 * time is in seconds; newRecord is set only when the figures beat the saved record of the
	 * mode.
	 */
	public int score, level, lines, fourLineClears, bestLines, time;
}
