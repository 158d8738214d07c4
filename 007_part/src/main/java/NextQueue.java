import java.util.Random;

import javax.microedition.lcdui.Graphics;

/**
 * The coming pieces, dealt at random.
 */
public final class NextQueue
{
	public static final int SHOWN = 4;

	public Piece[] queue = new Piece[SHOWN];
	public boolean dirty = true;
	public Random random;

	public NextQueue( Random random )
	{
		this.random = random;
		// The queue is full from the start, so take never returns null.
		for ( int i = 0; i < SHOWN; i++ )
			queue[i] = deal();
	}

	private Piece deal()
	{
		// The shift clears the sign bit that nextInt may set, so the remainder lies in 0 to 6.
		return Piece.get( ( random.nextInt() >>> 1 ) % 7 );
	}

	/**
	 * Takes the first piece and deals a new one at the end.
	 */
	public Piece take()
	{
		Piece first = queue[0];
		// The remaining pieces move up one place, keeping their order.
		for ( int i = 1; i < SHOWN; i++ )
			queue[i - 1] = queue[i];
		queue[SHOWN - 1] = deal();
		dirty = true;
		return first;
	}

	/**
	 * Draws the pieces one under another, each centred in a cell of the given height.
	 */
	public void paint( Graphics g, int centreX, int top, int cellSize )
	{
		for ( int i = 0; i < SHOWN; i++ )
		{
			Piece p = queue[i];
			// The offsets of rotation 0 centre each shape in its cell, whatever the size of its
			// box.
			p.paint( g, p.tiles, centreX + p.getOffsetX( 0 ), top + i * cellSize + cellSize / 2 + p.getOffsetY( 0 ), 0 );
		}
		dirty = false;
	}
}
