import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * An image holding several frames. The frame table "/NAME.dat" holds a short count followed by x,
 * y, width and height (shorts) of each frame in "/NAME.png".
 */
public final class SpriteSheet {
	private final Image image;
	private final short[][] frames;

	public SpriteSheet( String name ) throws IOException {
		image = IsoUtil.loadImage( name, true );

		DataInputStream in = new DataInputStream( getClass().getResourceAsStream( "/" + name + ".dat" ) );
		// A frame count first, then four shorts per frame: x, y, width and height in the image.
		frames = new short[ in.readShort() ][ 4 ];
		for( int i = 0; i < frames.length; i++ ) {
			for( int j = 0; j < 4; j++ ) {
				// Rows keep the order x, y, width, height, which drawFrame and the getters index
				// by position.
				frames[ i ][ j ] = in.readShort();
			}
		}
		in.close();
	}

	/** Draws a frame, mirrored if flip is set; anchor 0 stands for TOP | LEFT. */
	public final void drawFrame( Graphics g, int frame, int x, int y, boolean flip, int anchor ) {
		// frame must lie below the count read from the table, else ArrayIndexOutOfBoundsException.
		short[] f = frames[ frame ];
		g.drawRegion( image, f[ 0 ], f[ 1 ], f[ 2 ], f[ 3 ], flip ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE, x, y, anchor == 0 ? Graphics.TOP | Graphics.LEFT : anchor );
	}

	public final int getWidth( int frame ) {
		return frames[ frame ][ 2 ];
	}

	public final int getHeight( int frame ) {
		return frames[ frame ][ 3 ];
	}
}
