import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Isometric tile math (tiles 32x16 px), image and lot data loading, clip and progress bar helpers.
 */
public final class IsoUtil {
	public static final int TILE_W = 32;
	public static final int TILE_H = 16;

	/** Loads "/NAME.png"; a missing image gives null, and is reported if report is set. */
	public static final Image loadImage( String name, boolean report ) {
		try {
			return Image.createImage( "/" + name + ".png" );
		} catch( IOException e ) {
			if( report ) {
				System.out.println( "missing image: " + name );
			}
			return null;
		}
	}

	/** The world pixel of the top corner of a tile. */
	public static final int[] toScreen( int tileX, int tileY ) {
		// For example, tile (2, 1) has its top corner at (16, 24).
		return new int[] { ( tileX - tileY ) * ( TILE_W / 2 ), ( tileX + tileY ) * ( TILE_H / 2 ) };
	}

	/** The tile holding a world pixel. */
	public static final int[] toTile( int worldX, int worldY ) {
		// The inverse of toScreen: (16, 24) gives 64 / 32 = 2 and 32 / 32 = 1, back to tile (2,
		// 1).
		return new int[] { floorDiv( worldX + 2 * worldY, TILE_W ), floorDiv( 2 * worldY - worldX, TILE_W ) };
	}

	private static int floorDiv( int a, int b ) {
		// Rounds toward minus infinity for b > 0, so pixels left of or above the map fall on
		// negative tiles. For example, -1 / 32 gives -1, not 0.
		return a >= 0 ? a / b : ( a - b + 1 ) / b;
	}

	public static final int[] saveClip( Graphics g ) {
		return new int[] { g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight() };
	}

	/** A vertical bar standing on (x, y), length px tall, filled from the bottom by value percent. */
	public static final void drawProgress( Graphics g, int value, int x, int y, int rgb, int length ) {
		// value is clamped to 0-100. For example, 50% of a 30 px bar fills 15 px.
		int fill = Math.max( 0, Math.min( 100, value ) ) * length / 100;
		g.setColor( 0x000000 );
		// A 1 px black frame around the 3 px wide fill, making it 5 px wide in all.
		g.fillRect( x - 1, y - length - 1, 5, length + 2 );
		g.setColor( rgb );
		g.fillRect( x, y - fill, 3, fill );
	}

	/** The bytes of the lot's object data "/lotID". */
	public static final byte[] readLotData( int lotId ) throws IOException {
		InputStream in = IsoUtil.class.getResourceAsStream( "/lot" + lotId );
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[ 256 ];
		for( int n; ( n = in.read( buf ) ) > 0; ) {
			out.write( buf, 0, n );
		}
		in.close();
		return out.toByteArray();
	}
}
