import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * An isometric tile map with the objects standing on it, drawn into a viewport from a scroll
 * position. The map "/sceneID" holds two bytes per tile, row by row along x: the ground (0 none,
 * 1 ground, 2 portal) and the tile flags (0x80 set for room tiles, the low 7 bits the room id).
 */
public abstract class Scene {
	private static final int[] GROUND_COLORS = { 0x000000, 0x5a8f3c, 0x8f5a2a };
	private static final int ROOM_COLOR = 0xc8b48c;

	protected final int id;
	protected final Viewport viewport;
	protected final int layer;

	private int width;
	private int height;
	private byte[] tiles;

	private int sceneX;
	private int sceneY;

	private final Vector objects = new Vector();

	public Scene( int id, Viewport viewport, int layer ) {
		this.id = id;
		this.viewport = viewport;
		this.layer = layer;
	}

	/** Sets the map size in tiles and loads the map. */
	public final void setSize( int w, int h ) {
		width = w;
		height = h;
		// Two bytes per tile, so a 10x8 map reads 160 bytes. A shorter file throws EOFException,
		// which is printed, and the tiles not read stay 0, no ground.
		tiles = new byte[ w * h * 2 ];
		try {
			DataInputStream in = new DataInputStream( getClass().getResourceAsStream( "/scene" + id ) );
			in.readFully( tiles );
			in.close();
		} catch( IOException e ) {
			e.printStackTrace();
		}
	}

	public final boolean inRange( int x, int y ) {
		return x >= 0 && y >= 0 && x < width && y < height;
	}

	public final boolean hasTerrain( int x, int y ) {
		return inRange( x, y ) && tiles[ ( y * width + x ) * 2 ] != 0;
	}

	public final boolean isPortal( int x, int y ) {
		return inRange( x, y ) && tiles[ ( y * width + x ) * 2 ] == 2;
	}

	public final byte getTileFlags( int x, int y ) {
		// No range check, unlike the methods above: callers must keep x and y inside the map.
		return tiles[ ( y * width + x ) * 2 + 1 ];
	}

	/** Places the scene at a scroll position from scratch. */
	public final void jumpTo( int x, int y ) {
		sceneX = x;
		sceneY = y;
	}

	/** Scrolls the scene on to a scroll position. */
	public final void moveTo( int x, int y ) {
		sceneX = x;
		sceneY = y;
	}

	final void add( WorldObject object ) {
		objects.addElement( object );
	}

	final void remove( WorldObject object ) {
		objects.removeElement( object );
	}

	/**
	 * Draws the tiles on black, then the objects back to front; the selected sim is left to the
	 * caller.
	 */
	public final void drawScene( Graphics g ) {
		int[] clip = IsoUtil.saveClip( g );
		// Drawing is limited to the viewport; the caller's clip is restored at the end.
		g.setClip( viewport.x, viewport.y, viewport.width, viewport.height );
		g.setColor( GROUND_COLORS[ 0 ] );
		g.fillRect( viewport.x, viewport.y, viewport.width, viewport.height );

		for( int y = 0; y < height; y++ ) {
			for( int x = 0; x < width; x++ ) {
				int ground = tiles[ ( y * width + x ) * 2 ];
				if( ground == 0 ) {
					continue;
				}
				int[] p = IsoUtil.toScreen( x, y );
				int px = viewport.x + p[ 0 ] - sceneX;
				int py = viewport.y + p[ 1 ] - sceneY;
				// Only plain ground tiles take the room colour; portals keep their own.
				g.setColor( ground == 1 && ( getTileFlags( x, y ) & 0x80 ) != 0 ? ROOM_COLOR : GROUND_COLORS[ ground ] );
				// Two triangles make the 32x16 diamond whose top corner is (px, py).
				g.fillTriangle( px, py, px + 16, py + 8, px - 16, py + 8 );
				g.fillTriangle( px, py + 16, px + 16, py + 8, px - 16, py + 8 );
			}
		}

		// back to front: by the sum of the tile coordinates
		WorldObject[] sorted = new WorldObject[ objects.size() ];
		objects.copyInto( sorted );
		// An insertion sort is stable, so objects with equal sums keep their order of adding.
		for( int i = 1; i < sorted.length; i++ ) {
			WorldObject o = sorted[ i ];
			int j = i;
			for( ; j > 0 && sorted[ j - 1 ].tileX + sorted[ j - 1 ].tileY > o.tileX + o.tileY; j-- ) {
				sorted[ j ] = sorted[ j - 1 ];
			}
			sorted[ j ] = o;
		}
		for( int i = 0; i < sorted.length; i++ ) {
			WorldObject o = sorted[ i ];
			// Skipped here so the caller can draw the selected sim on top.
			if( o == SimsApp.game.selectedSim ) {
				continue;
			}
			if( o instanceof Sim ) {
				int[] p = IsoUtil.toScreen( o.tileX, o.tileY );
				( (Sim) o ).drawAt( g, viewport.x + p[ 0 ] - sceneX, viewport.y + p[ 1 ] - sceneY );
			} else if( o.frame != null ) {
				SpriteFrame f = o.frame;
				// A mirrored frame measures its origin from the right edge. For example, width 20
				// and originX 5 start 15 px left of the anchor.
				int left = viewport.x + f.anchorX - ( f.mirrored ? f.width - f.originX : f.originX ) - sceneX;
				int top = viewport.y + f.anchorY - f.originY - sceneY;
				g.setColor( 0x808080 );
				g.fillRect( left, top, f.width, f.height );
				g.setColor( 0x000000 );
				g.drawRect( left, top, f.width - 1, f.height - 1 );
			}
		}

		g.setClip( clip[ 0 ], clip[ 1 ], clip[ 2 ], clip[ 3 ] );
	}
}
