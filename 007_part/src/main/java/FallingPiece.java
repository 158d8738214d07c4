import javax.microedition.lcdui.Graphics;

/**
 * A shape in a rotation at a cell of the board: the piece in play, or the held one.
 */
public final class FallingPiece
{
	public Piece piece;
	public int rotation;
	public int x, y;
	/**
	 * The board the piece falls in, for its ghost; null for the held piece.
	 */
	public Board board;

	public FallingPiece( Piece piece, Board board )
	{
		this.piece = piece;
		this.board = board;
		// Enters with its top row on the top row of the well.
		x = 3;
		// Takes the lowest y that keeps every cell at row 0 or below: cells at rows 1 and 2 give
		// -1. Starting at -3 covers cell rows up to 3.
		y = -3;
		for ( int c = 0; c < 4; c++ )
			y = Math.max( y, -piece.ys[0][c] );
	}

	/**
	 * The row the piece would land on.
	 */
	public int dropRow()
	{
		int row = y;
		// Reads board, so this must not be called on the held piece, whose board is null.
		while ( board.fits( piece, rotation, x, row + 1 ) )
			row++;
		return row;
	}

	/**
	 * Draws the piece on the board whose top left cell is at left, top; with the ghost option on,
	 * also the outline where it would land.
	 */
	public void paint( Graphics g, int left, int top, int size )
	{
		// The ghost is drawn first, so the piece covers it where they overlap.
		if ( GameScreen.ghost )
			piece.paintOutline( g, left + x * size, top + dropRow() * size, rotation );
		piece.paint( g, piece.tiles, left + x * size, top + y * size, rotation );
	}
}
