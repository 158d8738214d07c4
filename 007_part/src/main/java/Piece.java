import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One of the seven shapes, with its four rotations. The index of a shape is also its colour in
 * BoardRenderer.blockImages: 0 J, 1 L, 2 S, 3 Z, 4 I, 5 O, 6 T.
 */
public final class Piece
{
	/**
	 * The cells of each shape in rotation 0, as x, y pairs in a box of BOX[shape] cells.
	 */
	private static final int[][] SHAPES = {
		{ 0,0, 0,1, 1,1, 2,1 },
		{ 2,0, 0,1, 1,1, 2,1 },
		{ 1,0, 2,0, 0,1, 1,1 },
		{ 0,0, 1,0, 1,1, 2,1 },
		{ 0,1, 1,1, 2,1, 3,1 },
		{ 0,0, 1,0, 0,1, 1,1 },
		{ 1,0, 0,1, 1,1, 2,1 },
	};
	/**
	 * The size of the square each shape turns in: 4 for the I, 2 for the O, 3 for the rest.
	 */
	private static final int[] BOX = { 3, 3, 3, 3, 4, 2, 3 };

	public static Piece[] pieces;

	public int shape;
	/**
	 * The block tiles of the shape's colour, one per edge mask.
	 */
	public Image[] tiles;
	/**
	 * Per rotation, the x and y of the four cells and the edge mask of each (1 left, 2 bottom,
	 * 4 right, 8 top: a set bit means the cell joins a cell of the piece on that side).
	 */
	public int[][] xs = new int[4][4], ys = new int[4][4], masks = new int[4][4];

	public static Piece get( int shape )
	{
		// The pieces are made on first use and take their tiles then, so BoardRenderer.blockImages
		// must be loaded before that.
		if ( pieces == null )
		{
			pieces = new Piece[7];
			for ( int i = 0; i < 7; i++ )
				pieces[i] = new Piece( i );
		}
		return pieces[shape];
	}

	private Piece( int shape )
	{
		this.shape = shape;
		tiles = BoardRenderer.blockImages[shape];
		int n = BOX[shape];
		for ( int c = 0; c < 4; c++ )
		{
			int x = SHAPES[shape][c * 2], y = SHAPES[shape][c * 2 + 1];
			for ( int r = 0; r < 4; r++ )
			{
				xs[r][c] = x;
				ys[r][c] = y;
				int t = x;
				// A quarter turn right within the box: (x, y) becomes (n - 1 - y, x); in a box of
				// 3, cell (0, 0) goes to (2, 0).
				x = n - 1 - y;
				y = t;
			}
		}
		for ( int r = 0; r < 4; r++ )
			for ( int c = 0; c < 4; c++ )
				for ( int d = 0; d < 4; d++ )
				{
					// Every pair of cells is compared; a cell against itself gives dx = dy = 0 and
					// sets no bit.
					int dx = xs[r][d] - xs[r][c], dy = ys[r][d] - ys[r][c];
					if ( dx == -1 && dy == 0 ) masks[r][c] |= 1;
					if ( dx == 0 && dy == 1 ) masks[r][c] |= 2;
					if ( dx == 1 && dy == 0 ) masks[r][c] |= 4;
					if ( dx == 0 && dy == -1 ) masks[r][c] |= 8;
				}
	}

	/**
	 * The pixel offset from a centre point to the left of the shape's box that centres the shape.
	 */
	public int getOffsetX( int rot )
	{
		// The starting values cover boxes of up to four cells.
		int min = 3, max = 0;
		for ( int c = 0; c < 4; c++ )
		{
			min = Math.min( min, xs[rot][c] );
			max = Math.max( max, xs[rot][c] );
		}
		return -( min + max + 1 ) * BoardRenderer.blockSize / 2;
	}

	public int getOffsetY( int rot )
	{
		int min = 3, max = 0;
		for ( int c = 0; c < 4; c++ )
		{
			min = Math.min( min, ys[rot][c] );
			max = Math.max( max, ys[rot][c] );
		}
		return -( min + max + 1 ) * BoardRenderer.blockSize / 2;
	}

	/**
	 * Draws the outline of the shape, with its box's top left at x, y.
	 */
	public void paintOutline( Graphics g, int x, int y, int rot )
	{
		paint( g, BoardRenderer.borderImages, x, y, rot );
	}

	/**
	 * Draws the shape in the given tiles, with its box's top left at x, y.
	 */
	public void paint( Graphics g, Image[] tiles, int x, int y, int rot )
	{
		int size = BoardRenderer.blockSize;
		for ( int c = 0; c < 4; c++ )
			g.drawImage( tiles[masks[rot][c]], x + xs[rot][c] * size, y + ys[rot][c] * size, Graphics.TOP | Graphics.LEFT );
	}
}
