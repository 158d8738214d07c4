import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A framed list of MenuItems in the middle of the screen, drawn in one of the styles made by
 * create.
 */
public final class Menu
{
	/**
	 * Style name to { title font, item font, selected item font, colours }.
	 */
	private static Hashtable styles = new Hashtable();

	public BitmapFont titleFont;
	public BitmapFont itemFont;
	public BitmapFont selectedFont;
	/**
	 * The frame, fill and selection bar colours.
	 */
	public int frameColour, fillColour, barColour;
	public String title;
	public Vector items = new Vector();
	public int selected;
	public int x, y, width, height, rowHeight;

	/**
	 * Makes a style: the fonts of the title, the items and the selected item, and the colours of
	 * the frame, the fill and the selection bar.
	 */
	public static void create( BitmapFont title, BitmapFont item, BitmapFont selectedItem, int frame, int fill, int bar, String name )
	{
		// The constructor unpacks these four entries in this order.
		styles.put( name, new Object[] { title, item, selectedItem, new int[] { frame, fill, bar } } );
	}

	public Menu( String style, String title )
	{
		// The style must have been made by create before any menu uses it.
		Object[] s = (Object[])styles.get( style );
		titleFont = (BitmapFont)s[0];
		itemFont = (BitmapFont)s[1];
		selectedFont = (BitmapFont)s[2];
		int[] colours = (int[])s[3];
		frameColour = colours[0];
		fillColour = colours[1];
		barColour = colours[2];
		this.title = title;
	}

	public void add( MenuItem item )
	{
		items.addElement( item );
	}

	/**
	 * Sizes the menu to its texts and centres it on the screen.
	 */
	public void layout()
	{
		// Rows are 3 px taller than the item font.
		rowHeight = itemFont.height + 3;
		width = title == null ? 0 : titleFont.stringWidth( title );
		for ( int i = 0; i < items.size(); i++ )
		{
			MenuItem item = (MenuItem)items.elementAt( i );
			int w = itemFont.stringWidth( item.label );
			if ( item.valueText() != null )
				w += itemFont.stringWidth( " OFF" ) + 4;
			width = Math.max( width, w );
		}
		// Leaves 6 px on each side, the inset paint uses for labels and values.
		width += 12;
		// For example, three items with a title and rowHeight 11 give 3*11 + 8 + 13 = 54 px.
		height = items.size() * rowHeight + 8 + ( title == null ? 0 : rowHeight + 2 );
		x = ( bluelava.screenWidth() - width ) / 2;
		y = ( bluelava.screenHeight() - height ) / 2;
	}

	public void paint( Graphics g )
	{
		g.setColor( fillColour );
		g.fillRect( x, y, width, height );
		g.setColor( frameColour );
		g.drawRect( x, y, width - 1, height - 1 );
		// A frame two pixels thick; the selection bar sits inside it, from x + 3.
		g.drawRect( x + 1, y + 1, width - 3, height - 3 );
		int top = y + 4;
		if ( title != null )
		{
			// The last argument of drawString aligns the text at x: 0 left, 1 centre, 2 right, as
			// the x values used here show.
			titleFont.drawString( g, title, x + width / 2, top + 1, 1 );
			top += rowHeight + 2;
		}
		for ( int i = 0; i < items.size(); i++ )
		{
			MenuItem item = (MenuItem)items.elementAt( i );
			BitmapFont font = itemFont;
			if ( i == selected )
			{
				g.setColor( barColour );
				g.fillRect( x + 3, top, width - 6, rowHeight );
				font = selectedFont;
			}
			String value = item.valueText();
			if ( value == null )
				font.drawString( g, item.label, x + width / 2, top + 2, 1 );
			else
			{
				font.drawString( g, item.label, x + 6, top + 2, 0 );
				font.drawString( g, value, x + width - 6, top + 2, 2 );
			}
			top += rowHeight;
		}
	}

	/**
	 * Moves the selection with up and down, and changes the selected item's value with left,
	 * right and select.
	 * @return true if the key was used; false for select on a plain choice and for the soft keys
	 */
	public boolean handleKey( int key )
	{
		if ( key == bluelava.KEY_NAVIGATE_UP )
		{
			// The selection stops at either end and does not wrap.
			if ( selected > 0 )
				selected--;
			return true;
		}
		if ( key == bluelava.KEY_NAVIGATE_DOWN )
		{
			if ( selected < items.size() - 1 )
				selected++;
			return true;
		}
		// Every other key goes to the selected item.
		return ( (MenuItem)items.elementAt( selected ) ).change( key );
	}

	/**
	 * The value of the item with that id, 0 if there is none.
	 */
	public int getValue( int id )
	{
		for ( int i = 0; i < items.size(); i++ )
		{
			MenuItem item = (MenuItem)items.elementAt( i );
			if ( item.id == id )
				return item.value;
		}
		// A value of 0 cannot be told apart from a missing id.
		return 0;
	}

	public int getSelectedId()
	{
		return ( (MenuItem)items.elementAt( selected ) ).id;
	}
}
