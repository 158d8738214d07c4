/*
 * Builds the game on the first start and then drives it from one loop thread. The first startApp
 * creates the KeyInput canvas with its strings and images, loads the menu art, the six portraits
 * and skill icons with their grid positions, creates lot 0 in a 128x112 viewport and sets screen
 * 9. Every start shows the canvas and starts a new loop thread. Each frame updates the lot (only
 * on screen 9) and the game by 50 ms, repaints, then advances the key state. pauseApp and
 * destroyApp end the loop by clearing the thread field.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: creates the game screen and the lot, and runs the game loop.
 */
public final class SimsApp extends MIDlet implements Runnable {
	private static final int FRAME_TIME = 50;

	public static Game game = new Game();

	public static Image backgroundImage;
	public static Image phoneImage;
	public static int phoneX = 24;
	public static int phoneY = 8;
	public static Image[] portraits = new Image[ 6 ];
	public static Image[] skillIcons = new Image[ 6 ];
	public static int[][] portraitPos = new int[ 6 ][];
	public static int[][] skillIconPos = new int[ 6 ][];

	private Thread loop;

	protected void startApp() {
		// A resume after pauseApp finds the canvas already set, so nothing is loaded twice and
		// only the loop thread is started again.
		if( KeyInput.instance == null ) {
			KeyInput canvas = KeyInput.instance = new KeyInput();
			canvas.loadStrings();
			canvas.loadImages();
			backgroundImage = IsoUtil.loadImage( "in_game_menus/background", true );
			phoneImage = IsoUtil.loadImage( "in_game_menus/phone_menu", true );
			for( int i = 0; i < 6; i++ ) {
				portraits[ i ] = IsoUtil.loadImage( "portraits/portrait" + i, true );
				skillIcons[ i ] = IsoUtil.loadImage( "skills/skill" + i, true );
				// Two columns 36 px apart and three rows 24 px apart; for i = 3 the portrait sits
				// at (68, 40) and its skill icon at (86, 42).
				portraitPos[ i ] = new int[] { 32 + i % 2 * 36, 16 + i / 2 * 24 };
				skillIconPos[ i ] = new int[] { 50 + i % 2 * 36, 18 + i / 2 * 24 };
			}
			Lot.create( 0, 0, 1, new Viewport( 0, 0, 128, 112 ) );
			game.screen = 9;
			canvas.active = true;
		}
		Display.getDisplay( this ).setCurrent( KeyInput.instance );
		loop = new Thread( this );
		loop.start();
	}

	public void run() {
		KeyInput input = KeyInput.instance;
		// The thread runs only while it is the one in the field, so clearing it or starting a
		// newer thread ends this one after its current frame.
		while( loop == Thread.currentThread() ) {
			if( game.screen == 9 ) {
				Lot.instance.update( FRAME_TIME );
			}
			game.update( FRAME_TIME );
			input.repaint();
			input.serviceRepaints();
			// after the frame has read the keys, so taps between frames count
			input.advanceKeyState( false );
			try {
				// Each frame is told 50 ms, but it really takes its own work time plus this sleep,
				// so game time runs slower than wall time.
				Thread.sleep( FRAME_TIME );
			} catch( InterruptedException e ) {
			}
		}
	}

	protected void pauseApp() {
		loop = null;
	}

	protected void destroyApp( boolean unconditional ) {
		loop = null;
	}
}
