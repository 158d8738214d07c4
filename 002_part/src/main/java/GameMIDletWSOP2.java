/*
 * Runs the MIDlet lifecycle and a background loading task for the game. The constructor registers
 * the MIDlet with GameControl. The first startApp creates the canvas through
 * GameControl.startGame, then startDisplay shows it; later starts restore whatever screen was last
 * set. The run method is the body of a loader thread, and what it loads depends on
 * GameControl.connectionState.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class GameMIDletWSOP2 extends MIDlet implements Runnable
{
	/**
	 * Created only once, so a resume after pauseApp reuses the same canvas instead of starting the
	 * game again.
	 */
	private static GameCanvas canvas;
	
	public GameMIDletWSOP2() 
	{
		super();
		try
		{
			GameControl.midlet = this;
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			DebugLog.print("Ex in Control.event() [startup] (" +
					"trace=\"" + DebugLog.getLastMessage() + "\"): " +
					ex.toString(), true);
		}
	}

	public void destroyApp(boolean unconditional)
	{
	}

	public void pauseApp()
	{
		GameControl.pauseGame();
	}

	private static Displayable currentDisplayable;
	
	/**
	 * Null is ignored. Until startDisplay has stored GameControl.display, the screen is shown but
	 * not remembered; after that it is kept in currentDisplayable so that startDisplay can bring
	 * it back on resume.
	 */
	public final void setCurrent(Displayable d)
	{
		if (GameControl.display == null && d != null)
		{
			Display.getDisplay(this).setCurrent(d);
			
		}
		else if (d != null)
		{
			currentDisplayable = d;
			GameControl.display.setCurrent(d);
		}
	}

	public void startApp()
	{
		if (canvas == null)
			canvas = GameControl.startGame();
		startDisplay();
	}
	
	public final void startDisplay()
	{
		if (GameControl.display == null)
		{
			// The first start goes through this branch only, because GameControl.display stays set
			// afterwards.
			GameControl.display = Display.getDisplay(this);
			
			setCurrent(canvas);
			((Canvas)canvas).repaint();
			((Canvas)canvas).serviceRepaints();
			
			MapLoader.loadTables();
		}
		else
		{
			if (currentDisplayable != null)
				if (GameControl.display.getCurrent() != currentDisplayable)
					GameControl.display.setCurrent(currentDisplayable);
		}
		
		// Runs on every start, both the first launch and each return from pauseApp.
		GameControl.resumeGame();
	}

	public void run()
	{
		// The counter stays raised while the load below runs, so other code can tell a loader is
		// active.
		GameControl.activeRuns++;
		switch (GameControl.connectionState)
		{
		// State 0 does the full startup load and state 3 loads a level and then opens a confirm
		// screen. Any other state does nothing.
		case 0:
			GameControl.reloadResources();
			ResourceLoader.loadAll();
			GameControl.initMenuStrings();
			GameControl.finishLoading();
			break;
		case 3:
			GameState.loadResources();
			PlayScreen.loadLevel();
			ConfirmScreen.show((byte)2);
			break;
		}
		GameControl.activeRuns--;
	}
}
