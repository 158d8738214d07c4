import java.util.Random;

/**
 * The rules of a round: the falling piece, the hold, the well, the coming pieces, gravity, line
 * clears, scoring, levels and the end of each mode.
 */
public final class GameLogic
{
	/**
	 * Length of an ultra round and the lines of a 40 lines round.
	 */
	public static final int ULTRA_SECONDS = 120;
	public static final int LINES_GOAL = 40;

	/**
	 * Ticks of 200 ms per row of fall, by level 1 to 15.
	 */
	private static final int[] GRAVITY = { 5, 5, 4, 4, 4, 3, 3, 3, 2, 2, 2, 1, 1, 1, 1 };
	/**
	 * Indexed by the rows cleared at once, 0 to 4, then multiplied by the level: 2 lines at level
	 * 3 give 900.
	 */
	private static final int[] LINE_SCORES = { 0, 100, 300, 500, 800 };

	public Board board;
	public NextQueue nextQueue;
	public Stats stats;
	public FallingPiece currentPiece;
	public FallingPiece heldPiece;
	public boolean holdChanged = true;
	/**
	 * Set once a piece was held, until the next piece comes.
	 */
	public boolean holdUsed;
	public boolean paused;
	/**
	 * Set when the round has ended; finished tells whether it reached its goal (40 lines, or the
	 * end of the ultra time) rather than a piece being unable to enter.
	 */
	public boolean over;
	public boolean finished;
	public int fallTicks;
	public int startLevel;

	public GameLogic( int mode, int startLevel, Random random )
	{
		board = new Board();
		nextQueue = new NextQueue( random );
		stats = new Stats( mode, startLevel );
		this.startLevel = startLevel;
		spawn( nextQueue.take() );
	}

	public boolean isPaused()
	{
		return paused;
	}

	public void setPaused( boolean paused )
	{
		this.paused = paused;
		// Sets holdChanged so the hold panel redraws in the new state.
		holdChanged = true;
	}

	public void clearHoldChanged()
	{
		holdChanged = false;
	}

	/**
	 * Makes every panel draw again.
	 */
	public void markDirty()
	{
		holdChanged = true;
		stats.dirty = true;
		board.dirty = true;
		nextQueue.dirty = true;
	}

	/**
	 * Brings a piece in at the top; the round ends if it does not fit.
	 */
	private void spawn( Piece piece )
	{
		currentPiece = new FallingPiece( piece, board );
		fallTicks = 0;
		// Rotation 0 is tested because a new piece always enters in rotation 0.
		if ( !board.fits( piece, 0, currentPiece.x, currentPiece.y ) )
			end( false );
	}

	private void end( boolean reachedGoal )
	{
		over = true;
		finished = reachedGoal;
		// move, rotate, softDrop, hardDrop, hold and tick check over before touching the now-null
		// piece.
		currentPiece = null;
		SoundSettings.playSound( 2 );
	}

	public boolean move( int dx )
	{
		if ( over || !board.fits( currentPiece.piece, currentPiece.rotation, currentPiece.x + dx, currentPiece.y ) )
			return false;
		currentPiece.x += dx;
		return true;
	}

	/**
	 * Turns the piece a quarter clockwise (dir 1) or anticlockwise (dir 3) if it fits.
	 */
	public boolean rotate( int dir )
	{
		// & 3 wraps the rotation: 3 + 1 gives 0, and 0 + 3 gives 3.
		if ( over || !board.fits( currentPiece.piece, ( currentPiece.rotation + dir ) & 3, currentPiece.x, currentPiece.y ) )
			return false;
		currentPiece.rotation = ( currentPiece.rotation + dir ) & 3;
		return true;
	}

	/**
	 * Moves the piece a row down for a point.
	 */
	public boolean softDrop()
	{
		if ( over || !board.fits( currentPiece.piece, currentPiece.rotation, currentPiece.x, currentPiece.y + 1 ) )
			return false;
		currentPiece.y++;
		stats.score++;
		stats.dirty = true;
		return true;
	}

	/**
	 * Drops the piece to the bottom for two points a row and locks it.
	 */
	public void hardDrop()
	{
		if ( over )
			return;
		int row = currentPiece.dropRow();
		// A drop from row 2 to row 15 adds 26.
		stats.score += 2 * ( row - currentPiece.y );
		currentPiece.y = row;
		lock();
	}

	/**
	 * Puts the piece in the hold, bringing in the held one or the next; once per piece.
	 */
	public void hold()
	{
		if ( over || holdUsed )
			return;
		// The held shape is read before heldPiece is overwritten.
		Piece held = heldPiece == null ? null : heldPiece.piece;
		// A fresh piece in rotation 0 at the entry cell; board is null since it never falls.
		heldPiece = new FallingPiece( currentPiece.piece, null );
		spawn( held == null ? nextQueue.take() : held );
		// Cleared again only in lock, once the piece swapped in has landed.
		holdUsed = true;
		holdChanged = true;
	}

	/**
	 * One tick of 200 ms: the clock, and the fall of the piece by the level's gravity.
	 */
	public void tick()
	{
		if ( over )
			return;
		stats.ticks++;
		// Timed modes redraw the stats every 5 ticks, that is once a second.
		if ( stats.ticks % 5 == 0 && stats.mode != 0 )
			stats.dirty = true;
		// Mode 1 ends on time, before this tick's fall.
		if ( stats.mode == 1 && stats.seconds() >= ULTRA_SECONDS )
		{
			end( true );
			return;
		}
		// Levels above 15 are clamped and level 1 is index 0, so the level must be at least 1.
		// Level 6 falls a row every 3 ticks, 600 ms.
		if ( ++fallTicks >= GRAVITY[Math.min( stats.level, 15 ) - 1] )
		{
			fallTicks = 0;
			if ( board.fits( currentPiece.piece, currentPiece.rotation, currentPiece.x, currentPiece.y + 1 ) )
				currentPiece.y++;
			else
				lock();
		}
	}

	/**
	 * Fixes the piece in the well, clears and scores full lines, raises the level every ten
	 * lines and brings in the next piece.
	 */
	public void lock()
	{
		// A piece locked partly above the well ends the round without scoring.
		if ( !board.place( currentPiece ) )
		{
			end( false );
			return;
		}
		int cleared = board.clearLines();
		if ( cleared > 0 )
		{
			SoundSettings.playSound( 1 );
			// This uses the level from before the clear, since the level is raised below.
			stats.score += LINE_SCORES[cleared] * stats.level;
			stats.lines += cleared;
			if ( cleared == 4 )
				stats.fourLineClears++;
			stats.combo++;
			// bestLines keeps the longest run of consecutive locks that cleared lines.
			stats.bestLines = Math.max( stats.bestLines, stats.combo );
			// Start level 3 with 27 lines gives 5, capped at 15.
			stats.level = Math.min( 15, startLevel + stats.lines / 10 );
		}
		else
		{
			SoundSettings.playSound( 0 );
			stats.combo = 0;
		}
		stats.dirty = true;
		// The next piece may be held again.
		holdUsed = false;
		// Checked after the clear, so the lines reaching 40 count and no new piece comes.
		if ( stats.mode == 2 && stats.lines >= LINES_GOAL )
		{
			end( true );
			return;
		}
		spawn( nextQueue.take() );
	}
}
