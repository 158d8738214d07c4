import javax.microedition.lcdui.Graphics;

/**
 * The figures of the round in play and their panels.
 */
public final class Stats
{
	public int mode;
	public int score, level, lines, fourLineClears;
	/**
	 * The run of pieces in a row that cleared lines, and the longest such run.
	 */
	public int combo, bestLines;
	/**
	 * Ticks of 200 ms played.
	 */
	public int ticks;
	public boolean dirty = true;

	public Stats( int mode, int level )
	{
		this.mode = mode;
		this.level = level;
	}

	public int seconds()
	{
		// Ticks are 200 ms, so 300 ticks make 60 seconds.
		return ticks / 5;
	}

	public boolean isDirty()
	{
		return dirty;
	}

	public void clearDirty()
	{
		dirty = false;
	}

	/**
	 * Draws the level (marathon) or the time, and the goal: the lines to the next level, the lines
	 * made (ultra) or the lines still to clear (40 lines).
	 */
	public void paintLevel( Graphics g, int x, int levelY, int goalY )
	{
		String top, goal;
		if ( mode == 0 )
		{
			top = String.valueOf( level );
			// For example, 23 lines leave 7 to the next level; at a multiple of 10 the figure
			// reads 10.
			goal = String.valueOf( 10 - lines % 10 );
		}
		else if ( mode == 1 )
		{
			// The display stops at 0:00 even if ticks pass the limit.
			top = Renderer.formatTime( Math.max( 0, GameLogic.ULTRA_SECONDS - seconds() ) );
			goal = String.valueOf( lines );
		}
		else
		{
			top = Renderer.formatTime( seconds() );
			// Never shows a negative count once the goal is passed.
			goal = String.valueOf( Math.max( 0, GameLogic.LINES_GOAL - lines ) );
		}
		Renderer.bodyFont.drawString( g, top, x, levelY, 1 );
		Renderer.bodyFont.drawString( g, goal, x, goalY, 1 );
	}

	public void paintScore( Graphics g, int x, int y )
	{
		Renderer.bodyFont.drawString( g, String.valueOf( score ), x, y, 1 );
	}
}
