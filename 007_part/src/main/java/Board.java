import javax.microedition.lcdui.Graphics;

/**
 * The well of 10 by 20 cells. A cell holds 0 when empty, else 1 plus the colour, with the edge
 * mask of its tile in bits 4 to 7.
 */
public final class Board
{
	public static final int WIDTH = 10, HEIGHT = 20;

	/**
	 * Indexed [row][column], with row 0 at the top.
	 */
	public int[][] cells = new int[HEIGHT][WIDTH];
	public boolean dirty = true;

	/**
	 * Whether the piece lies inside the well, on empty cells; rows above the well are free.
	 */
	public boolean fits( Piece piece, int rot, int x, int y )
	{
		for ( int c = 0; c < 4; c++ )
		{
			// Rows above the well (cy < 0) are not checked against the cells, so a piece may enter
			// partly above the top.
			int cx = x + piece.xs[rot][c], cy = y + piece.ys[rot][c];
			if ( cx < 0 || cx >= WIDTH || cy >= HEIGHT )
				return false;
			if ( cy >= 0 && cells[cy][cx] != 0 )
				return false;
		}
		return true;
	}

	/**
	 * Writes the piece into the cells.
	 * @return false if part of it lies above the well
	 */
	public boolean place( FallingPiece p )
	{
		boolean inside = true;
		for ( int c = 0; c < 4; c++ )
		{
			int cx = p.x + p.piece.xs[p.rotation][c], cy = p.y + p.piece.ys[p.rotation][c];
			if ( cy < 0 )
				inside = false;
			else
				cells[cy][cx] = ( p.piece.masks[p.rotation][c] << 4 ) | ( p.piece.shape + 1 );
		}
		dirty = true;
		return inside;
	}

	/**
	 * Removes the full rows, moving the rows above down.
	 * @return the number of rows removed
	 */
	public int clearLines()
	{
		int count = 0;
		for ( int y = HEIGHT - 1; y >= 0; y-- )
		{
			boolean full = true;
			for ( int x = 0; x < WIDTH; x++ )
				if ( cells[y][x] == 0 )
					full = false;
			if ( !full )
				continue;
			for ( int x = 0; x < WIDTH; x++ )
			{
				// The cells beside the removed row lose their join to it.
				if ( y > 0 ) cells[y - 1][x] &= ~( 2 << 4 );
				if ( y < HEIGHT - 1 ) cells[y + 1][x] &= ~( 8 << 4 );
			}
			// Each row takes the array of the row above, and row 0 gets a fresh one, so no two
			// rows share an array.
			for ( int r = y; r > 0; r-- )
				cells[r] = cells[r - 1];
			cells[0] = new int[WIDTH];
			count++;
			// Row y now holds the row that was above it, so it is checked again.
			y++;
		}
		if ( count > 0 )
			dirty = true;
		return count;
	}

	public void paint( Graphics g, int left, int top, int size )
	{
		for ( int y = 0; y < HEIGHT; y++ )
			for ( int x = 0; x < WIDTH; x++ )
				if ( cells[y][x] != 0 )
					g.drawImage( BoardRenderer.blockImages[( cells[y][x] & 15 ) - 1][cells[y][x] >> 4], left + x * size, top + y * size, Graphics.TOP | Graphics.LEFT );
		dirty = false;
	}
}
