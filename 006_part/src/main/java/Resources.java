import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Shared art and fonts, and the pause state of the game.
 */
public final class Resources {
	/** Frames: 0 cursor, 1 tooltip marker, 3-6 scroll arrows up/down/left/right, 7-10 the same lit. */
	public static SpriteSheet sprites;
	public static Image simImage;
	public static Font defaultFont;
	public static Font tooltipFont;

	/** Set while the game is interrupted: the lot takes no input and the sim stops. */
	public static boolean paused;

	public static final void load() {
		try {
			// A sheet that fails to load is only printed; sprites stays null and loading goes on.
			sprites = new SpriteSheet( "sprites" );
		} catch( IOException e ) {
			e.printStackTrace();
		}
		// A missing image leaves simImage null.
		simImage = IsoUtil.loadImage( "sim", true );
		defaultFont = Font.getFont( Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL );
		tooltipFont = Font.getFont( Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL );
	}

	/** Draws what all in-game screens share: the pause notice. */
	public static final void drawHud( Graphics g ) {
		if( paused ) {
			g.setFont( tooltipFont );
			g.setColor( 0xfbed05 );
			// Centred at x 64, the middle of the 128 px screen.
			g.drawString( KeyInput.instance.getString( Game.STR_PAUSED ), 64, 20, Graphics.TOP | Graphics.HCENTER );
		}
	}
}
