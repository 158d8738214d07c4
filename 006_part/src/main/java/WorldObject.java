import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * A thing on the lot: a footprint of tiles, a picture box, a name from the string table.
 */
public class WorldObject {
	public int id;
	public int type;
	public String name;
	public int tileX;
	public int tileY;
	public int width = 1;
	public int depth = 1;
	public boolean locked;
	public SpriteFrame frame;

	/**
	 * Reads a lot's objects: a short count, then for each object a byte kind (0 object, 1 sim), a
	 * short id, a byte type, a short string table index of its name, bytes tile x, tile y, footprint
	 * width and depth in tiles, picture width and height in pixels, and a byte of flags (1 locked,
	 * 2 mirrored, 4 the player's active sim).
	 */
	public static Vector parseAll( byte[] data ) throws IOException {
		DataInputStream in = new DataInputStream( new ByteArrayInputStream( data ) );
		Vector all = new Vector();
		for( int n = in.readShort(); n > 0; n-- ) {
			// Kind 1 builds a Sim; any other value builds a plain object.
			WorldObject o = in.readByte() == 1 ? new Sim() : new WorldObject();
			o.id = in.readShort();
			o.type = in.readByte();
			// The name is looked up while parsing, so the string table must be loaded first.
			o.name = KeyInput.instance.getString( in.readShort() );
			// readByte is signed, so tile and size bytes above 127 read as negative.
			o.tileX = in.readByte();
			o.tileY = in.readByte();
			o.width = in.readByte();
			o.depth = in.readByte();
			o.frame = new SpriteFrame();
			o.frame.width = in.readByte();
			o.frame.height = in.readByte();
			int flags = in.readByte();
			o.locked = ( flags & 1 ) != 0;
			o.frame.mirrored = ( flags & 2 ) != 0;
			// Flag 4 counts only for sims; on other objects it is ignored.
			if( o instanceof Sim ) {
				( (Sim) o ).active = ( flags & 4 ) != 0;
			}
			all.addElement( o );
		}
		in.close();
		return all;
	}

	public final int[] getPosition() {
		return new int[] { tileX, tileY };
	}

	public final int[] getSize() {
		return new int[] { width, depth };
	}

	public void onAdd( Scene scene ) {
		scene.add( this );
		placeFrame();
	}

	public void onRemove( Scene scene ) {
		scene.remove( this );
	}

	/** Stands the picture box, centred, on the front corner of the footprint. */
	final void placeFrame() {
		// The front corner is the tile one past the footprint on both axes; a 2 by 2 object at
		// (5,5) anchors at toScreen(7, 7).
		int[] p = IsoUtil.toScreen( tileX + width, tileY + depth );
		frame.anchorX = p[ 0 ];
		frame.anchorY = p[ 1 ];
		// The origin sits at the bottom middle, so the box stands centred on the anchor.
		frame.originX = frame.width / 2;
		frame.originY = frame.height;
	}
}
