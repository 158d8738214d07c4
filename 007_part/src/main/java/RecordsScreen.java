import javax.microedition.lcdui.Graphics;

/**
 * Shows the records of the current game mode, or the results of a finished game.
 */
public final class RecordsScreen extends Screen
{
	/**
	 * ticks until user can go back.
	 */
	private int idleFrames;
	
	/**
	 * identifies whether we're getting values from a game.
	 */
	public boolean hasResult;
	
	/*
	 * These are set out of the game results or the records.
	 */
	public int score, level, lines, tetrises, bestLines, time;
	public String title;
	
	/**
	 * Prepares for display.
	 */
	public void enter( Object data )
	{
		// Prepare for render behaviors.
		opaque = true;
		// Eight ticks of 200 ms, about 1.6 seconds, pass before keys are accepted and the prompt
		// appears.
		idleFrames = 8;
		// Cleared first so that values a mode does not set show as 0.
		score = level = lines = tetrises = bestLines = time = 0;
		
		// Determine if we're displaying results.
		if ( data != null )
		{
			// Obtain game results.
			GameResult result = (GameResult)data;
			// With a result, a key later replaces this screen with mainmenu; the records view just
			// goes back.
			hasResult = true;
			
			// Get score stuff.
			if ( result.newRecord )
				title = "NEW RECORD!";
			else
				title = "GAME OVER";
			score = result.score;
			level = result.level;
			lines = result.lines;
			tetrises = result.fourLineClears;
			bestLines = result.bestLines;
			time = result.time;
		}
		else
		{
			// Prepare for records.
			hasResult = false;
			title = "RECORDS";
			
			// Obtain high scores.
			switch ( GameScreen.gameMode )
			{
			// The fields read for each gameMode are the same groups SaveData.resetMode clears.
			case 0:
				score = GameScreen.marathonScore;
				level = GameScreen.marathonLevel;
				lines = GameScreen.marathonLines;
				tetrises = GameScreen.marathonFourLineClears;
                bestLines = GameScreen.marathonBestLines;
				break;
			case 1:
				score = GameScreen.ultraScore;
				level = GameScreen.ultraLevel;
				lines = GameScreen.ultraLines;
				break;
			case 2:
				score = GameScreen.fortyLinesScore;
				time = GameScreen.fortyLinesTime;
				break;
			}
		}
	}
	
	/**
	 * Starts the show.
	 */
	public void show()
	{
		bluelava.startTimer();
	}
	
	/**
	 * Ends the show.
	 */
	public void hide()
	{
		bluelava.stopTimer();
	}
	
	/**
	 * Counts down the idle ticks and redraws once they have run out.
	 */
	public boolean tick()
	{
		// Once the count reaches zero this repaints on every tick. Returning true keeps ticks from
		// the screens below.
		if ( --idleFrames <= 0 )
			bluelava.repaint2();

        return true;
	}

	/**
	 * Displays background image with proper results
	 */
	public void drawBackground( Graphics g, int width, int height )
	{
		switch ( GameScreen.gameMode )
		{
		case 0:
			Renderer.drawMarathonResults( title, score, level, lines, tetrises, bestLines );
			break;
		case 1:
			Renderer.drawUltraResults( title, score, level, lines );
			break;
		case 2:
			Renderer.drawTimedResults( title, score, time );
			break;
		}
	}

	/**
	 * Renders the screen.
	 */
	public void render( Graphics g, boolean background )
	{
		// Draw the background image.
		g.drawImage( bluelava.backBuffer, 0, 0, Graphics.LEFT | Graphics.TOP );
		
		// Draw simple text.
		if ( idleFrames <= 0 )
		{
			Renderer.titleFont.drawString( g, "PRESS ANY KEY", bluelava.screenWidth() / 2, 148, Graphics.HCENTER );
		}
	}

	/**
	 * Leaves the screen on any key once the idle ticks have run out.
	 */
	public boolean handleKey( int key )
	{
		// Only if enabled.
		if ( idleFrames <= 0 )
		{
			// Handle differently based on if it's the result or high scores.
			if ( hasResult )
				bluelava.replaceScreen( "mainmenu", null );
			else
				bluelava.goBack();
		}
		
		// Always true, so no key reaches a screen below, even while keys are still being ignored.
		return true;
	}
}
