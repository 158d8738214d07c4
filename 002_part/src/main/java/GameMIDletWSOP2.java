import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class GameMIDletWSOP2 extends MIDlet implements Runnable
{
	/**
	 * Canvas is fetched once and kept across pause and resume, so startApp after a pause reuses
	 * the same instance.
	 */
	private static GameCanvas canvas;
	
	public GameMIDletWSOP2() 
	{
		super();
		try
		{
			App.midlet = this;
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
		App.pause();
	}

	private static Displayable currentDisplayable;
	
	public final void setCurrent(Displayable d)
	{
		// Before startDisplay has stored a Display, the displayable is shown directly and not
		// remembered, so a later resume will not restore it.
		if (App.display == null && d != null)
		{
			Display.getDisplay(this).setCurrent(d);
			
		}
		else if (d != null)
		{
			currentDisplayable = d;
			App.display.setCurrent(d);
		}
	}

	public void startApp()
	{
		if (canvas == null)
			canvas = App.getCanvas();
		startDisplay();
	}
	
	public final void startDisplay()
	{
		// Only the first start builds the display, paints the canvas synchronously and initialises
		// MAP; later starts just reshow the last remembered displayable.
		if (App.display == null)
		{
			App.display = Display.getDisplay(this);
			
			setCurrent(canvas);
			((Canvas)canvas).repaint();
			((Canvas)canvas).serviceRepaints();
			
			MAP.init();
		}
		else
		{
			if (currentDisplayable != null)
				if (App.display.getCurrent() != currentDisplayable)
					App.display.setCurrent(currentDisplayable);
		}
		
		App.resume();
	}

	public void run()
	{
		// activeRuns counts threads currently inside run, so other code can tell whether a task is
		// still executing.
		App.activeRuns++;
		switch (App.task)
		{
		case 0:
			App.loadData();
			ResourceLoader.loadAll();
			App.initState();
			App.finishLoading();
			break;
		case 3:
			GameState.load();
			PlayScreen.init();
			ConfirmScreen.show((byte)2);
			break;
		}
		App.activeRuns--;
	}
}
