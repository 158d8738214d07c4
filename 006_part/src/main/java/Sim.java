import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A character on the lot. It walks tile by tile along a searched path, taking STEP_TIME ms a
 * tile.
 */
public final class Sim extends WorldObject {
	public static final int STEP_TIME = 200;

	/** The player's sim. */
	public boolean active;
	/** Set while the sim uses an object. */
	public boolean busy;

	/** Tiles still to walk, nearest first. */
	private final Vector path = new Vector();
	private int stepTime;

	public final void setTileX( int x ) {
		tileX = x;
	}

	public final void setTileY( int y ) {
		tileY = y;
	}

	/** The pixel offset from its tile while stepping to the next one. */
	public final int[] getOffset() {
		if( path.isEmpty() ) {
			return new int[] { 0, 0 };
		}
		PathNode next = (PathNode) path.elementAt( 0 );
		int[] from = IsoUtil.toScreen( tileX, tileY );
		int[] to = IsoUtil.toScreen( next.x, next.y );
		// For example, while stepping from (0, 0) to (1, 0), whose corner is (16, 8), a stepTime
		// of 100 gives (8, 4).
		return new int[] { ( to[ 0 ] - from[ 0 ] ) * stepTime / STEP_TIME, ( to[ 1 ] - from[ 1 ] ) * stepTime / STEP_TIME };
	}

	/** Draws the sim standing on the middle of the tile whose top corner is (x, y). */
	public final void drawAt( Graphics g, int x, int y ) {
		int[] offset = getOffset();
		// TILE_H / 2 moves down from the top corner to the middle of the tile.
		g.drawImage( Resources.simImage, x + offset[ 0 ], y + offset[ 1 ] + IsoUtil.TILE_H / 2, Graphics.BOTTOM | Graphics.HCENTER );
	}

	/** Searches the shortest path over free tiles (A*) and starts walking it; no path, no walk. */
	public final void walkTo( int tx, int ty ) {
		Lot lot = Lot.instance;
		Vector open = new Vector();
		Hashtable closed = new Hashtable();
		// With 4-way steps of cost 1, the Manhattan distance never overestimates, so the first
		// time the goal is taken, its path is a shortest one.
		open.addElement( PathNode.create( null, tileX, tileY, false, 0, Math.abs( tx - tileX ) + Math.abs( ty - tileY ) ) );

		while( !open.isEmpty() ) {
			PathNode best = (PathNode) open.elementAt( 0 );
			// A linear scan of the open list; ties go to the node added first.
			for( int i = 1; i < open.size(); i++ ) {
				PathNode n = (PathNode) open.elementAt( i );
				if( n.g + n.h < best.g + best.h ) {
					best = n;
				}
			}
			open.removeElement( best );
			// x sits in the high 16 bits, so keys are distinct while y stays within 0-65535.
			Integer key = new Integer( ( best.x << 16 ) + best.y );
			// A tile can be queued more than once; only its first and cheapest removal counts.
			if( closed.get( key ) != null ) {
				continue;
			}
			best.closed = true;
			closed.put( key, best );

			if( best.x == tx && best.y == ty ) {
				path.removeAllElements();
				stepTime = 0;
				// The start node has no parent and is left out, so walking to the current tile
				// gives an empty path.
				for( PathNode n = best; n.parent != null; n = n.parent ) {
					path.insertElementAt( n, 0 );
				}
				return;
			}

			for( int d = 0; d < 4; d++ ) {
				int nx = best.x + ( d == 0 ? 1 : d == 1 ? -1 : 0 );
				int ny = best.y + ( d == 2 ? 1 : d == 3 ? -1 : 0 );
				if( !lot.isBlocked( nx, ny ) && closed.get( new Integer( ( nx << 16 ) + ny ) ) == null ) {
					open.addElement( PathNode.create( best, nx, ny, false, best.g + 1, Math.abs( tx - nx ) + Math.abs( ty - ny ) ) );
				}
			}
		}
		// When no path is found, any earlier walk is dropped as well.
		path.removeAllElements();
	}

	/** Walks on; a tile that got blocked on the way ends the walk. */
	public final void update( int deltaTime ) {
		if( path.isEmpty() ) {
			return;
		}
		stepTime += deltaTime;
		if( stepTime < STEP_TIME ) {
			return;
		}
		// Time beyond STEP_TIME is dropped, so the sim takes at most one tile per update.
		stepTime = 0;
		PathNode next = (PathNode) path.elementAt( 0 );
		path.removeElementAt( 0 );
		// Checked again at each step, since the tile may have become blocked after the search.
		if( Lot.instance.isBlocked( next.x, next.y ) ) {
			path.removeAllElements();
			return;
		}
		int oldX = tileX;
		int oldY = tileY;
		setTileX( next.x );
		setTileY( next.y );
		// Passes the tile that was left; tileX and tileY already hold the new tile.
		Lot.instance.occupy( this, oldX, oldY, true );
		placeFrame();
	}
}
