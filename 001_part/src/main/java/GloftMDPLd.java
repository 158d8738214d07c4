/*
 * MIDlet entry point: the constructor publishes itself as the static instance and builds the
 * GameCanvas engine, startApp initialises that engine, pauseApp raises the shared paused flag, and
 * destroyApp clears the display before ending.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GloftMDPLd extends MIDlet {
	
	public GloftMDPLd()
	{
		instance = this;
		engine = new GameCanvas();
		Display.getDisplay(this);
	}
	
	public void startApp()
	{
		if (engine != null)
		{
			engine.init();
		}
	}
	
	public void pauseApp()
	{
		notifyPaused();
		paused = true;
	}
	
	public void destroyApp(boolean conditional)
	{
		if (Display.getDisplay(this) != null)
		{
			Display.getDisplay(this).setCurrent(null);
		}
		notifyDestroyed();
	}
	
	public volatile boolean running;
	
	public static GloftMDPLd instance;
	
	public static GameCanvas engine;
	public static volatile boolean quitting = false;
	public static volatile boolean paused;
}
