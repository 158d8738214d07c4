/*
 * Manages one lot: a 100×100 grid of world-object references for collision and picking, an
 * id-keyed table of the same objects, a pixel camera, and a cursor tooltip. Construction loads
 * resources and then places each parsed object through addObject, which writes the object into
 * every tile of its footprint. Each frame update runs scrolling and picking, advances the marker
 * bob and expires the tooltip, and render then syncs the scene to the camera, draws it with the
 * selected sim, and overlays arrow borders. The static scrollDirection mask links updateScroll to
 * drawBorders, and the static instance is the lot that other code reaches.
 */
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class Lot extends Scene {
	
	/**
	 * Each create call replaces this reference; it is assigned only after the constructor,
	 * including object loading, has returned.
	 */
	public static Lot instance;
	
	/**
	 * Bit mask of the last scroll input: 0x01 for -y, 0x02 for +y, 0x04 for -x, 0x08 for +x.
	 */
	public static byte	scrollDirection;
	/**
	 * Only the signs count, so (-6, 0) and (-1, 0) both give 0x04; both axes may be set together
	 * for a diagonal.
	 */
	public static final void setScrollDirection( int deltaX, int deltaY ) {
		scrollDirection = 0;
		
		// -y
		if( deltaY < 0 ) {
			scrollDirection |= 0x01;
		}
		// +y
		if( deltaY > 0 ) {
			scrollDirection |= 0x02;
		}
		
		// -x
		if( deltaX < 0 ) {
			scrollDirection |= 0x04;
		}
		// +x
		if( deltaX > 0 ) {
			scrollDirection |= 0x08;
		}
	}
	
	/**
	 * Create a new (static) instance of the lot.
	 * @param id
	 * @param layer
	 * @param lotId
	 * @param vp
	 */
	public static final void create(int id, int layer, int lotId, Viewport vp) {
		instance = new Lot(id, layer, lotId, vp);
	}
	
	// ---- camera/scrolling ----
	public int		cameraX;
	/**
	 * The camera is the pixel offset of the view's top-left corner, and the view centre is always
	 * taken as (cameraX + 64, cameraY + 80).
	 */
	public int		cameraY;
	
	// ---- collision/lot grid data ----
	private Object[][]		grid;

	// ---- world objects ----
	private Hashtable		objects;
	
	private int				bubbleOffset;
	
	/**
	 * Scroll velocity in pixels per update, clamped to [-6, 6] by updateScroll.
	 */
	private int				scrollDx;
	private int				scrollDy;
	
	/**
	 * Camera position at the last moveTo; drawWorld re-syncs the scene only once the camera drifts
	 * more than 4 px from it.
	 */
	private int				lastCameraX;
	private int				lastCameraY;
	/**
	 * Until the first updateScroll sets this, update keeps recentring on the selected sim and the
	 * select key issues no walk order.
	 */
	private boolean 		cameraInitialized;
	private boolean 		firstFrame = true;
	
	private WorldObject		tooltipObject;
	private boolean 		tooltipVisible;
	private long			tooltipShownAt;
	private long			tooltipDuration;
	
	private int				bobPhase;
	private boolean			bobDirection;
	
	/**
	 * lotId must be set before loadObjects, which reads it, and resources are loaded before any
	 * object is parsed.
	 */
	private Lot(int id, int layer, int lotId, Viewport viewport) {
		super( id, viewport, layer );
		
		this.lotId = lotId;
		
		// setup default lot dimensions/camera
		setSize(16, 20);
		cameraX = 0;
		cameraY = 0;

		// initialize collections
		objects = new Hashtable();
		grid = new Object[ 100 ][ 100 ];

		cameraInitialized = false;
		
		// prepare lot
		initResources();
		
		// load objects from resource
		loadObjects();
	}
	
	/**
	 * The footprint starts at getPosition and spans getSize tiles, so an object at (3,4) of size
	 * (2,1) fills (3,4) and (4,4) with the same reference. Placement is forced, so blocked tiles
	 * holding a sim evict that sim, while any other blocker fails. Type 16 skips the portal check.
	 * A duplicate id replaces the earlier table entry, but the earlier object's grid cells are
	 * left as they are. An active sim becomes the selected sim and the camera centres on it.
	 */
	public final boolean addObject(WorldObject object) {
		int[] position = object.getPosition();
		int[] size = object.getSize();
		
		// check if the prescribed tile is free
		if( !canPlaceAt(object, position[0], position[1], true) ) {
			System.out.println("tile isn't free for object placement: " + object.id);
			return false;
		}
		
		// ensure that we don't occupy any of the portal tiles
		if( object.type != 16 ) {
			for( int x = 0; x < size[0]; x++ ) {
				for( int y = 0; y < size[1]; y++ ) {
					if( isPortal(position[0] + x, position[1] + y) ) {
						System.out.println("tried to place object on portal: " + object.id);
						return false;
					}
				}
			}
		}
		
		// set occupied tiles based on the object size
		for( int x = 0; x < size[0]; x++ ) {
			for( int y = 0; y < size[1]; y++ ) {
				grid[ position[0] + x][ position[1] + y] = object;
			}
		}
		
		// set hashmap key
		objects.put( new Integer( object.id ), object);
		
		// attach to this lot
		object.onAdd( this );
		
		// see if we have a sim
		if( object instanceof Sim ) {
			Sim sim = ((Sim) object);
			if( sim.active ) {
				SimsApp.game.selectedSim = sim;
				centerCameraOn( SimsApp.game.selectedSim );
			}
		}
		
		return true;
	}
	
	/**
	 * Cells are cleared before the table lookup, so an unknown object still loses its footprint
	 * cells even though false is returned and onRemove is not called.
	 */
	public final boolean removeObject(WorldObject object) {
		int[] position = object.getPosition();
		int[] size = object.getSize();
		
		for( int x = 0; x < size[0]; x++ ) {
			for( int y = 0; y < size[1]; y++ ) {
				System.out.println("invalid collition data at: " + (position[0] + x) + ":" + (position[1] + y));
				grid[ position[0] + x][ position[1] + y ] = null;
			}
		}
		if( objects.remove( new Integer( object.id ) ) == null ) {
			System.out.println("attempt to remove unknown object: " + object.name);
			return false;
		}
		
		object.onRemove( this );
		
		return true;
	}
	
	/**
	 * Clears (x,y). If that cell was already empty, it returns false and writes nothing. Otherwise
	 * it puts the object at its current tileX/tileY: always when force is set, and without force
	 * only if that cell is empty. evictSimAt relies on this to move a sim's reference after
	 * changing its tile.
	 */
	public final boolean occupy( WorldObject object, int x, int y, boolean force ) {
		boolean zeroed = grid[ x ][ y ] == null;
				
		grid[ x ][ y ] = null;

		if( !zeroed ) {
			if( !force ) {
				if( grid[ object.tileX ][ object.tileY ] == null ) {
					grid[ object.tileX ][ object.tileY ] = object;
				} else {
					return false;
				}
			} else {
				grid[ object.tileX ][ object.tileY ] = object;
			}
		
			return true;
		}
		
		return false;
	}
	
	/**
	 * No bounds check is done, so callers must pass coordinates inside the grid.
	 */
	public final WorldObject getObjectAt( int x, int y ) {
		return (WorldObject) grid[x][y];
	}
	
	// ---- RENDER ----
	
	public final void render(Graphics graphics) {
		drawWorld(graphics);
		drawBorders( graphics );
	}
	
	/**
	 * The first frame uses jumpTo. Later frames call moveTo only on a jump of more than 4 px, so
	 * with lastCameraX 0 a cameraX of 3 redraws in place and a cameraX of 5 resyncs.
	 */
	private void drawWorld( Graphics graphics ) {
		long startTime = 0;
		
		if( firstFrame ) {
			firstFrame = false;
			startTime = System.currentTimeMillis();
			jumpTo( cameraX, cameraY );
			System.out.println("inital moveTo took " + (System.currentTimeMillis() - startTime) + "ms");
		} else if( Math.abs( cameraX - lastCameraX ) > 4 || Math.abs( cameraY - lastCameraY ) > 4 ) {
			moveTo( cameraX, cameraY );
			lastCameraX = cameraX;
			lastCameraY = cameraY;
		}
		
		// draw the level traversing through viewport tiles
		drawScene(graphics);
		
		// draw the selected sim
		for( Enumeration e = objects.elements(); e.hasMoreElements(); ) {
			WorldObject object = (WorldObject) e.nextElement();
			if( object == SimsApp.game.selectedSim && (SimsApp.game.flags & 0x4000000) == 0 ) {
				int[] pos = IsoUtil.toScreen( object.tileX, object.tileY );
				pos[0] -= cameraX;
				pos[1] -= cameraY;
				((Sim) object).drawAt( graphics, pos[0], pos[1] );
			}
		}
			
		if( tooltipObject == null ) {
			// The cursor frame sits at the view centre (64, 80) and is hidden whenever a tooltip
			// object is set.
			Resources.sprites.drawFrame( graphics, 0, 64, 80, false, 0 );
		}
	}
	
	// ---- PATHFINDING ----
	
	private boolean canPlaceAt( WorldObject object, int x, int y, boolean force ) {
		// A null object is tested as a 1×1 footprint. Sims are evicted tile by tile, so a later
		// failure leaves the sims moved earlier where they went.
		int[] size = object != null ? object.getSize() : new int[] { 1, 1 };
		
		for( int tx = 0; tx < size[0]; tx++ ) {
			for( int ty = 0; ty < size[1]; ty++ ) {
				if( isBlocked( x + tx, y + ty ) ) {
					if( !force ) {
						return false;
					} else {
						if( !evictSimAt( x + tx, y + ty ) ) {
							return false;
						}
					}
				}
			}
		}
		
		return true;
	}
	
	/**
	 * The sim is sent to the nearest tile that fits its own footprint, and occupy then moves its
	 * grid reference. Empty cells and non-sim occupants return false.
	 */
	private boolean evictSimAt( int x, int y ) {
		WorldObject object = getObjectAt(x, y);
		if( object instanceof Sim ) {
			int[] point = findFreeTile( x, y, object );
			((Sim) object).setTileX( point[0] );
			((Sim) object).setTileY( point[1] );
			return occupy( object, x, y, false );
		}
		return false;
	}

	/** breadth-first search to find an unoccupied tile for a given world object */
	public final int[] findFreeTile( int startX, int startY, WorldObject object ) {
		Vector queue = new Vector();
		Hashtable visited = new Hashtable();
		int[] point;
		
		if( inRange(startX, startY) ) {
			Integer coord = new Integer((startX << 16) + startY);
			queue.addElement( coord );
		}
		
		// an exhausted queue ends the search with an exception
		while( true ) {
			Integer key = (Integer) queue.elementAt(0);
			queue.removeElementAt(0);
		
			// we've visited this cell already
			if( visited.get(key) != null ) {
				continue;
			}
			int coord = key.intValue();
			
			// check if free
			int x = coord >> 16;
			int y = coord & 0xFFFF;
			boolean isFree = canPlaceAt( object, x, y, false );
			
			// construct point and return if the cell is open
			if( isFree ) {
				point = new int[] { x, y };
				return point;
			}
	
			// append new node to open list
			if( inRange(x-1, y)) {
				queue.addElement( new Integer(coord - (1 << 16)));
			}
			if( inRange(x+1, y)) {
				queue.addElement( new Integer(coord + (1 << 16)));
			}
			if( inRange(x, y-1)) {
				queue.addElement( new Integer(coord - (1 << 0)));
			}
			if( inRange(x, y+1)) {
				queue.addElement( new Integer(coord + (1 << 0)));
			}

			// add node to closed list
			visited.put(key, key);
		}
	}
	
	// ---- UPDATE ----
	
	public final void update( int deltaTime ) {
		// Input runs first so the tooltip picked this frame is renewed before updateTooltip tests
		// its expiry.
		updateInput( deltaTime );
		updateBob( deltaTime );
		updateTooltip( deltaTime );
		
		if( !cameraInitialized ) {
			centerCameraOn( SimsApp.game.selectedSim );
		}
	}
	
	/**
	 * Pausing stops both scrolling and picking, while flag 0x4000000 stops only picking.
	 */
	private final void updateInput(int deltaTime) {
		if( !Resources.paused ) {
			updateScroll( deltaTime );
			
			if( (SimsApp.game.flags & 0x4000000) == 0 ) {
				pickObjectNearCursor();
			}
		}
	}
	
	/**
	 * A visible tooltip prints the name with a black copy 1 px down-right as a shadow and puts
	 * marker frame 1 above the object, offset by bobPhase.
	 */
	public final void drawTooltip(Graphics g) {
		
		if( tooltipObject == null ) {
			return;
		}
		
		// set an initial font
		g.setFont( Resources.defaultFont );
		
		if( tooltipVisible ) {
			int[] sp = getScreenPosition( tooltipObject );
			if( sp == null ) {
				return;
			}
			String s = tooltipObject.name;

			g.setFont( Resources.tooltipFont );
			g.setColor( 0x000000 );
			g.drawString( s, 6, Layout.tooltipY + 1, Graphics.BOTTOM | Graphics.LEFT );
			g.setColor( 0xfbed05 );
			g.drawString( s, 5, Layout.tooltipY, Graphics.BOTTOM | Graphics.LEFT );
			Resources.sprites.drawFrame( g, 1, sp[0], sp[1] + bobPhase, false, Graphics.HCENTER | Graphics.BOTTOM );
		} else {
			int dx = 64 + bubbleOffset;
			int dy = 80 + bubbleOffset;
			g.drawString( tooltipObject.name, dx, dy, Graphics.HCENTER|Graphics.TOP );
		}
	}
	
	/**
	 * The step is step * (60 * deltaTime / 1000) in integer math, so a deltaTime under 17 ms moves
	 * nothing. At deltaTime 50 and phase 0 the phase goes 3, then 6, which flips the direction and
	 * clamps it to 3, then 0.
	 */
	private final void updateBob( int deltaTime ) {
		int step = bobDirection ? -1 : 1;
		step *= 60 * deltaTime / 1000;
		
		bobPhase += step;
		
		if( Math.abs( bobPhase ) >= 4 ) {
			bobDirection = !bobDirection;
			bobPhase = Math.max(-3, Math.min( 3, bobPhase));
		}
	}

	/**
	 * The lifetime is 100 ms. showTooltip renews the start time on every frame the same object
	 * stays picked, so the tooltip lasts while it is hovered and lapses shortly after.
	 */
	private final void updateTooltip( int deltaTime ) {
		if( tooltipObject == null ) {
			return;
		}
		
		if( System.currentTimeMillis() > tooltipShownAt + tooltipDuration ) {
			tooltipObject = null;
			tooltipDuration = 0;
			tooltipVisible = false;
		}
	}
	
	/**
	 * Keys 256 or 512 in state 2 act as select: they either consume the tooltip or walk the
	 * selected sim to the centre tile. Otherwise keys 1, 2, 4 and 8, tested against state bits
	 * 0xa, set the direction.
	 */
	private void updateScroll( int deltaTime ) {
		int dx = 0;
		int dy = 0;
		KeyInput input = KeyInput.instance;
		
		if( input.getKeyState( 256 ) == 2 || 
			input.getKeyState( 512 ) == 2 ) {
			
			boolean handled = tryHideTooltip(deltaTime);
			if( !handled ) {
				if(	cameraInitialized && !SimsApp.game.selectedSim.busy &&
					(SimsApp.game.flags & 0x20) == 0 ) {
					
					final int[] center = getCenterTile();
					SimsApp.game.selectedSim.walkTo(center[0], center[1]);
				}
			}
		} else {
			if( (input.getKeyState(1) & 0xa) != 0 ) {
				dy = -1;
			}
			if( (input.getKeyState(2) & 0xa) != 0 ) {
				dy = 1;
			}
			if( (input.getKeyState(4) & 0xa) != 0 ) {
				dx = -1;
			}
			if( (input.getKeyState(8) & 0xa) != 0 ) {
				dx = 1;
			}
		}
		setScrollDirection( dx, dy );

		// From rest the speed jumps straight to 6. Further presses add 1, up to the clamp of 6. A
		// key that does not raise the magnitude replaces the speed: at scrollDx 6, pressing left
		// gives |5| ≤ |6|, so scrollDx becomes -1, and releasing gives 0 at once.
		int step = 1;
		if( scrollDx == 0 && scrollDy == 0 ) {
			step = 6;
		}
		
		dx *= step;
		if( Math.abs(scrollDx + dx) > Math.abs(scrollDx) ) {
			scrollDx += dx;
		} else {
			scrollDx = dx;
		}

		dy *= step;
		if( Math.abs(scrollDy + dy) > Math.abs(scrollDy) ) {
			scrollDy += dy;
		} else {
			scrollDy = dy;
		}
		
		scrollDx = Math.max(-6, Math.min( 6, scrollDx));
		scrollDy = Math.max(-6, Math.min( 6, scrollDy));
		
		if( scrollDx != 0 || scrollDy != 0 ) {
			// The camera moves only if the new view centre still maps to a tile inside the lot.
			int[] point = IsoUtil.toTile( 64 + cameraX + scrollDx, 80 + cameraY + scrollDy);
			if (inRange(point[0], point[1])) {
				cameraX += scrollDx;
				cameraY += scrollDy;
			}
		}
		
		cameraInitialized = true;
	}
	
	/**
	 * Probes 14 tile offsets around the centre tile, farther (+x,+y) tiles first. It takes the
	 * first object whose sprite box contains the view-centre pixel, or else the first whose box,
	 * widened by 8 px on every side, contains it.
	 */
	private void pickObjectNearCursor() {
		WorldObject candidate = null;
		WorldObject oversize = null;
		
		int[] pin = getCenterTile();
		int cx = 64 + cameraX;
		int cy = 80 + cameraY;
		
		int[] pos;
		pos = IsoUtil.toScreen( pin[0], pin[1] );
	
		pos[0] = 64 + cameraX;
		pos[1] = 80 + cameraY;
		pos[1] <<= 1;
		
		// tile offsets to test around the center tile
		byte[][] sequence = { { 2, 2 }, { 2, 1 }, { 1, 2 }, { 1, 1 }, { 2, 0 }, { 0, 2 }, { 1, 0 }, { 0, 1 }, { 0, 0 }, { 1, -1 }, { -1, 1 }, { -1, 0 }, { 0, -1 }, { -1, -1 } };
		
		// look for a suitable object to focus near the cursor
		for( int i = 0; i < sequence.length; i++ ) {
			int tx = sequence[i][0] + pin[0];
			int ty = sequence[i][1] + pin[1];

			// The array bounds are checked before inRange so that getObjectAt is never called
			// outside the grid.
			if( tx < 0 || ty < 0 || tx >= grid.length || ty >= grid[0].length ) {
				continue;
			}
			
			// skip tiles outside the lot
			WorldObject object = null;
			if( inRange( tx, ty ) ) {
				object = getObjectAt( tx, ty );
			}

			// no need to refocus the current sim
			if( object == SimsApp.game.selectedSim ) {
				continue;
			}
			
			// check if we can visually pick the current object
			if( object == null || object.frame == null ) {
				continue;
			}
			SpriteFrame frame = object.frame;
			int width = frame.width;
			int height = frame.height;
			int ox = frame.originX;
			int oy = frame.originY;
			
			// A mirrored frame flips its origin horizontally: width 20 and originX 5 give 15, so
			// with anchorX 100 the box starts at 85.
			if( frame.mirrored ) {
				ox = width - ox;
			}
			ox = frame.anchorX - ox;
			oy = frame.anchorY - oy;
			
			if( cx >= ox && cx <= ox + width && cy >= oy && cy <= oy + height ) {
				candidate = object;
				break;
			} else if( oversize == null ) {
				width += 16;
				height += 16;
				// A box widened by 16 and tested at cx + 8 is the same as testing cx against [ox -
				// 8, ox + width + 8].
				if( cx + 8 >= ox && cx + 8 <= ox + width && cy + 8 >= oy && cy + 8 <= oy + height ) {
					oversize = object;
				}
			}
		}
		
		// fall back to oversize candidate
		if( candidate == null ){
			candidate = oversize;
		}
		
		// finally show a tooltip
		if( candidate != null ) {
			showTooltip(candidate);
		}
	}
	
	/**
	 * Returns false only when no tooltip is visible, so only then may the select key order a walk.
	 * A locked object hides the tooltip, and any other object is highlighted.
	 */
	private boolean tryHideTooltip(int deltaTime) {
		boolean handled = false;
		
		if( tooltipVisible ) {
			if( SimsApp.game.isObjectLocked(tooltipObject.id) ) {
				tooltipVisible = false;
				tooltipObject = null;
				return true;
			} else {
				SimsApp.game.highlight(tooltipObject);
			}
			handled = true;
		}
		
		return handled;
	}

	/**
	 * New objects pass three filters before they are shown. Picking the same object again only
	 * renews its 100 ms lifetime.
	 */
	private final void showTooltip( WorldObject object ) {
		
		if( object != tooltipObject ) {
			// no tooltip for objects of the selected sim's type
			if( object.type == SimsApp.game.selectedSim.type ) {
				return;
			}
			
			// no tooltip for this id range
			if( object.id > 38 && object.id < 56 ) {
				return;
			}
			
			// no tooltip for locked objects
			if( SimsApp.game.isObjectLocked( object.id ) ) {
				return;
			}
			
			tooltipObject = object;
			tooltipShownAt = System.currentTimeMillis();
			tooltipDuration = 100;
			tooltipVisible = true;
			
			int[] sp = getScreenPosition(tooltipObject);
			if( sp != null ) {
				// The bob restarts at 0 and first moves toward positive y.
				bobPhase = 0;
				bobDirection = false;
			}
			

		} else if( object != null ) {
			tooltipShownAt = System.currentTimeMillis();
			tooltipDuration = 100;
		}
	}
	
	/**
	 * Returns the top-centre of the sprite's box in view coordinates, which drawTooltip uses as
	 * the bottom anchor for the marker.
	 */
	public final int[] getScreenPosition( WorldObject object ) {
		SpriteFrame frame = object.frame;
		int ox = frame.originX;
		int oy = frame.originY;
		if( frame.mirrored ) {
			ox = frame.width - ox;
		}
		ox = frame.anchorX - ox;
		oy = frame.anchorY - oy;
		ox += frame.width / 2;
		
		int[] pos = new int[] { ox, oy };
		pos[0] -= cameraX;
		pos[1] -= cameraY;
		
		return pos;
	}

	// ---- SAVE/LOAD ----
	
	private int lotId;
	
	/**
	 * Objects that fail placement are logged and skipped. Any exception stops the loop, and
	 * objects added so far stay on the lot.
	 */
	public final void loadObjects() {
		System.out.println("Loading lot objects: " + lotId );
		byte[] worldData;
		Vector worldObjects;

		try {
			worldData = IsoUtil.readLotData( lotId );
			worldObjects = WorldObject.parseAll( worldData );
			
			for( Enumeration e = worldObjects.elements(); e.hasMoreElements(); ) {
				WorldObject object = (WorldObject) e.nextElement();
				if( !addObject(object) ) {
					System.out.println("failed to add scripted object to (" + object.tileX + "," + object.tileY + ") in world: " + object.id );
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
	}
	
	// ---- AUX ----
	private final void centerCameraOn( WorldObject object ) {
		// Puts the object's screen point, plus a sim's offset, at the view centre: a point at
		// (200,150) gives a camera of (136,70).
		int[] pos = IsoUtil.toScreen( object.tileX, object.tileY );
		
		if( object instanceof Sim ) {
			int[] wo = ((Sim) object).getOffset();
			pos[0] += wo[0];
			pos[1] += wo[1];
		}
		
		pos[0] -= 64;
		pos[1] -= 80;
		
		cameraX = pos[0];
		cameraY = pos[1];
	}
	
	public final int[] getCenterTile() {
		return IsoUtil.toTile( cameraX + 64, cameraY + 80 );
	}
	
	public final boolean isBlocked( int x, int y ) {
		// inRange is tested first, so grid and terrain are only read for tiles inside the lot.
		return !inRange(x, y) || grid[x][y] != null || !hasTerrain(x, y);
	}

	/** flood fill collecting all connected tiles whose flags match the target */
	public final void collectRegion(byte target, int startX, int startY, Vector region) {
		if( !inRange(startX, startY) ) {
			return;
		}
		
		byte tileData = getTileFlags(startX, startY);
		
		// only tiles with the high bit set are considered
		if( (tileData & 0x80) == 0 ) {
			return;
		} else {
			tileData &= ~0x80;
		}
		
		if( tileData == target ) {
			// return on duplicate entries
			for( int i = 0; i < region.size(); i++ ) {
				PathNode node = (PathNode) region.elementAt( i );
				if( node.x == startX && node.y == startY ) {
					return;
				}
			}
			
			region.addElement( PathNode.create( null, startX, startY, false, 1, 0 ) );
			
			// visit neighbours
			collectRegion( target, startX + 1, startY, region );
			collectRegion( target, startX - 1, startY, region );
			collectRegion( target, startX, startY + 1, region );
			collectRegion( target, startX, startY - 1, region );
		}
	}
	
	public final WorldObject getObjectById( int id ) {
		// An id of -1 means no object.
		if( id == -1 ) {
			return null;
		}

		return ((WorldObject) objects.get(new Integer(id)));
	}
	
	// ---- STATIC RESOURCE HANDLERS ----
	
	public static final void initResources() {
		Resources.load();
	}
	
	/**
	 * Each arrow moves to its lit frame when its bit is set: up 3→7 (0x01<<2), right 6→10
	 * (0x08>>1), down 4→8 (0x02<<1), left 5→9 (0x04). Positions come from frame 7's size within a
	 * 128×112 area.
	 */
	public static final void drawBorders( Graphics g ) {
		int bw = Resources.sprites.getWidth(7);
		int bh = Resources.sprites.getHeight(7);
		
		int ex = 128 - bh;
		int ey = 112 - bh;
		
		int sx = ( 128 - bw ) / 2 + 2;
		int sy = ( 112 - bw ) / 2 + 2;
		
		// -y: pointing up
		Resources.sprites.drawFrame( g, 3 + ((scrollDirection & 0x01) << 2), sx, 0 + 6, false, 0 );
		
		// +x: pointing right
		Resources.sprites.drawFrame( g, 6 + ((scrollDirection & 0x08) >> 1), ex - 1, sy, false, 0 );
		
		// +y: pointing bottom
		Resources.sprites.drawFrame( g, 4 + ((scrollDirection & 0x02) << 1), sx, ey -1, false, 0 );
		
		// -x: pointing left
		Resources.sprites.drawFrame( g, 5 + (scrollDirection & 0x04), 0 + 1, sy, false, 0 );
	}
}
