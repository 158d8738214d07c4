import java.util.Random;

import javax.microedition.lcdui.Graphics;

/**
 * The play screen. Its statics hold the saved records and options (see SaveData): per mode the
 * best score with its level, lines, four-line clears and best combo (marathon), its level and
 * lines (ultra), or the best time in seconds and its score (40 lines); then the game mode, the
 * ghost option and the starting level.
 */
public final class GameScreen extends Screen
{
	public static int marathonScore, marathonLevel, marathonLines, marathonFourLineClears, marathonBestLines;
	public static int ultraScore, ultraLevel, ultraLines;
	public static int fortyLinesScore, fortyLinesTime;
	public static byte gameMode;
	public static boolean ghost;
	public static byte startLevel;

	public GameLogic logic;
	public BoardRenderer renderer;
	/**
	 * Whether this screen holds a timer request.
	 */
	public boolean running;
	/**
	 * Whether the drop key is held.
	 */
	public boolean dropping;
	/**
	 * The level whose background is drawn.
	 */
	public int shownLevel;

	/**
	 * Starts a round of the chosen mode at the chosen level and builds the board, with the loading
	 * bar running.
	 */
	public void enter( Object data )
	{
		opaque = true;
		// A fresh Random per round, so each round deals its own sequence; startLevel comes from
		// the options.
		logic = new GameLogic( gameMode, startLevel, new Random() );
		renderer = new BoardRenderer();
		renderer.init( bluelava.screenWidth(), bluelava.screenHeight() );
		// The board is built by now, so the loading bar can go.
		bluelava.hideBar();
	}

	public void drawBackground( Graphics g, int width, int height )
	{
		// Recording the drawn level lets tick redraw the panels only when the level changes.
		shownLevel = logic.stats.level;
		renderer.drawPanels( shownLevel );
		// The whole board must be repainted over the freshly drawn panels.
		logic.markDirty();
	}

	public void show()
	{
		logic.setPaused( false );
		// show runs each time this screen comes back on top; the flag keeps the timer from being
		// started twice.
		if ( !running )
		{
			running = true;
			bluelava.startTimer();
		}
	}

	public void hide()
	{
		// The release of a held drop key may not reach a covered screen, so holding is forgotten
		// here.
		dropping = false;
		if ( running )
		{
			running = false;
			bluelava.stopTimer();
		}
	}

	public void onDestroy()
	{
		renderer.release();
		renderer = null;
		logic = null;
	}

	/**
	 * The application is paused: the pause menu comes up.
	 */
	public void onPause()
	{
		pause();
	}

	public void pause()
	{
		logic.setPaused( true );
		bluelava.showScreen( "paused", null );
	}

	public void render( Graphics g, boolean background )
	{
		// The field is read once, because onDestroy may set it to null between the check and the
		// use.
		GameLogic game = logic;
		if ( game == null )
			return;
		// Holding the game's lock means a paint never sees a move from a key or a tick half
		// applied.
		synchronized ( game )
		{
			renderer.paint( g, game );
		}
		// Restores the full-screen clip, which the board painting may have narrowed.
		g.setClip( 0, 0, bluelava.screenWidth(), bluelava.screenHeight() );
	}

	public boolean handleKey( int key )
	{
		// The soft keys pause; the navigation keys of the same side move the piece below.
		if ( key == bluelava.KEY_LEFT || key == bluelava.KEY_RIGHT )
		{
			pause();
			return true;
		}
		GameLogic game = logic;
		if ( game == null )
			return true;
		synchronized ( game )
		{
			switch ( key )
			{
			case bluelava.KEY_NAVIGATE_LEFT:
			case bluelava.KEY_4:
				game.move( -1 );
				break;
			case bluelava.KEY_NAVIGATE_RIGHT:
			case bluelava.KEY_6:
				game.move( 1 );
				break;
			case bluelava.KEY_NAVIGATE_DOWN:
			case bluelava.KEY_8:
				dropping = true;
				game.softDrop();
				break;
			case bluelava.KEY_NAVIGATE_UP:
			case bluelava.KEY_2:
				game.hardDrop();
				break;
			case bluelava.KEY_GAME_B:
			case bluelava.KEY_5:
			case bluelava.KEY_3:
				game.rotate( 1 );
				break;
			case bluelava.KEY_1:
			case bluelava.KEY_7:
				// Three quarter turns right are one turn left.
				game.rotate( 3 );
				break;
			case bluelava.KEY_10:
			case bluelava.KEY_STAR:
			case bluelava.KEY_11:
				game.hold();
				break;
			}
		}
		// This is checked after the game lock is released, since finish takes the class lock and
		// changes screens.
		if ( game.over )
			finish();
		else
			bluelava.repaint2();
		return true;
	}

	public boolean onKeyReleased( int key )
	{
		if ( key == bluelava.KEY_NAVIGATE_DOWN || key == bluelava.KEY_8 )
			dropping = false;
		return true;
	}

	public boolean tick()
	{
		GameLogic game = logic;
		if ( game == null )
			return true;
		synchronized ( game )
		{
			// While the drop key is held, each tick soft-drops once more on top of the normal
			// fall.
			if ( dropping )
				game.softDrop();
			game.tick();
		}
		if ( game.over )
		{
			finish();
			return true;
		}
		// The panel background depends on the level, so it is redrawn only when the level changes.
		if ( game.stats.level != shownLevel )
		{
			shownLevel = game.stats.level;
			BoardRenderer.redrawPanels( shownLevel );
			game.markDirty();
		}
		bluelava.repaint2();
		return true;
	}

	/**
	 * Ends the round: the demo goes to its end screen over the main menu; otherwise the records
	 * of the mode are updated and saved and the results are shown.
	 */
	public void finish()
	{
		// The clock and a key may both end the round; only the first, while this screen is on
		// top, goes on.
		synchronized ( bluelava.class )
		{
			if ( logic != null && bluelava.currentScreen() == this )
				showResults();
		}
	}

	private void showResults()
	{
		Stats s = logic.stats;
		if ( bluelava.demoMode )
		{
			// The stack is cut back to the main menu first, so the end screen returns there.
			bluelava.resetToScreen( "mainmenu", null );
			bluelava.showScreen( "demoover", null );
			return;
		}
		GameResult result = new GameResult();
		result.score = s.score;
		result.level = s.level;
		result.lines = s.lines;
		result.fourLineClears = s.fourLineClears;
		result.bestLines = s.bestLines;
		result.time = s.seconds();
		switch ( gameMode )
		{
		case 0:
			if ( s.score > marathonScore )
			{
				result.newRecord = true;
				marathonScore = s.score;
				marathonLevel = s.level;
				marathonLines = s.lines;
				marathonFourLineClears = s.fourLineClears;
				marathonBestLines = s.bestLines;
			}
			break;
		case 1:
			if ( s.score > ultraScore )
			{
				result.newRecord = true;
				ultraScore = s.score;
				ultraLevel = s.level;
				ultraLines = s.lines;
			}
			break;
		case 2:
			// Only a run that reached the goal counts, and a lower time beats the saved one.
			if ( logic.finished && result.time < fortyLinesTime )
			{
				result.newRecord = true;
				fortyLinesScore = s.score;
				fortyLinesTime = result.time;
			}
			break;
		}
		// The prefs are saved on every result, record or not.
		bluelava.savePrefs();
		// replaceScreen leaves no game screen under the results.
		bluelava.replaceScreen( "records", result );
	}
}
