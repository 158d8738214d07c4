/*
 * Lays out and draws a framed text box on a 128x150 area through the GameFont helpers. init stores
 * the text, wraps it into lines when it is wider than the box, and can shrink the box to fit the
 * text. setBounds turns negative arguments into default sizes and centred positions, and it works
 * out where the text is anchored from the alignment and the icon. setIcon, and both constructors
 * through init, rely on setBounds being run again after a change to padding, alignment or the
 * icon. paint draws the frame, then the icon, then each line, one line-height plus 2 apart.
 */
import javax.microedition.lcdui.Graphics;

////////////////////////////////////////////////////////////////////////////////////////////////
// Displays simple text box
////////////////////////////////////////////////////////////////////////////////////////////////

public class TextBox {
	
	private String[] lines = null;
	private int font = 0;
	private int frameStyle = 0;
	private int alignment = 0;
	private int iconId = -1;
	private int padding = 1;
	private int textX, textY;
	private boolean visible = true;
	public int x;
	public int y;
	public int width;
	public int height;
	public String text;
	
	////////////////////////////////////////////////////////////////////////////////////////////////
	// Main Methods
	////////////////////////////////////////////////////////////////////////////////////////////////
	
	public TextBox( String text )
	{
		// Padding must be set before init, because the width checks and setBounds use it; passing
		// -1 for the size gives a centred 120x142 box that sizeToFit then shrinks.
		padding = 4;
		init( text, 0, 0, Graphics.TOP | Graphics.HCENTER, -1, -1, -1, -1, true );	
	}
	
	public TextBox( String text, int textFont, int boxStyle, int align, int x, int y, int width, int height, boolean sizeToFit )
	{
		padding = 1;
		init( text, textFont, boxStyle, align, x, y, width, height, sizeToFit );
	}
	
	private void init( String text, int textFont, int boxStyle, int align, int x, int y, int width, int height, boolean sizeToFit )
	{

		font = textFont;
		frameStyle = boxStyle;
		alignment = align;
		//set text
		this.text = text;

		if( text == null )
		{
			// small placeholder box when there is no text
			setBounds(-1, -1, 10, 10 );
			return;
		}

		try
		{
			setBounds( x, y, width, height );
			// check size
			int stringWidth = GameFont.stringWidth( textFont, text ) + padding*2;
			if( stringWidth > this.width )
			{
				//reduce size and wrap text
				lines = GameFont.wrapText( textFont, text, this.width-padding*2 );
				//size by widest line
				stringWidth = 0;
				for( int i=0; i<lines.length; i++ )
				{
					if( GameFont.stringWidth( textFont, lines[i] ) > stringWidth )
						stringWidth = GameFont.stringWidth( textFont, lines[i] );
				}
			}
			else
			{
				// do not wrap or adjust size
				lines = new String[]{text};
			}
			//tweak size
			if( sizeToFit )
				setBounds( -1, -1, stringWidth+padding*2, lines.length * (GameFont.getHeight( textFont) +2) -2 + padding*2 );
		}
		catch(Exception e){}
	}
	
	public void setHeightForLines( int noOfLines )
	{
		// Uses the same height formula as init, but leaves x, y and textY as they are.
		height = noOfLines * (GameFont.getHeight(font)+2) -2 + padding*2;
	}
	
	public void setBounds( int x, int y, int width, int height )
	{


		this.x = x;
		this.y = y;

		this.width = width;
		this.height = height;

		if( width < 0 )
			this.width = 120;
		if( height < 0 )
			this.height = 142;
		if( x < 0 )
			this.x = (128 - this.width) / 2;
		if( y < 0 )
			this.y = (150 - this.height) / 2;

		textX = padding; textY = padding;

		if( (alignment & Graphics.HCENTER) != 0 )
		{
			textX = this.width / 2;
			// Moves centred text 5 pixels right to make room for the icon, which matches the 10
			// pixels that setIcon adds to the width.
			if( iconId >= 0 )
				textX += 5;
		}
		else if( (alignment & Graphics.RIGHT) != 0 )
			textX = this.width - padding;
		else
			if( iconId >= 0 )
				textX += 10;
				
		if( (alignment & Graphics.VCENTER) != 0 )
			textY = this.height / 2;
		else if( (alignment & Graphics.BOTTOM) != 0 )
			textY = this.height - padding;
		
	}
	
	public void setIcon( int id )
	{
		iconId = id;
		// Widening by 10 while moving left by 5 keeps the centre in place; boxes shorter than 8
		// pixels grow so the 8-pixel icon fits.
		x -= 5; width += 10;
		if( height < 8 )
		{
			y -= 4;
			height += 8;
		}
		setBounds( x, y, width, height );
	}
	
	public void setText( String text )
	{
		// Replaces only what is drawn; the text field and the box size do not change.
		lines = new String[]{text};
	}
	
	public void setLines( String [] newLines )
	{
		lines = newLines;
		setHeightForLines( lines.length );
	}
	
	public void setFrameStyle( int style )
	{
		frameStyle = style;
	}
	
	public void setVisible( boolean visibility )
	{
		visible = visibility;
	}
	
	public void paint( javax.microedition.lcdui.Graphics g )
	{
		try
		{
			if( !visible )
				return;
			GameFont.drawFrame( frameStyle, g, x, y, width, height );
			if( iconId >= 0 )
			{
				// The icon is drawn inside the left padding and centred vertically, taking its
				// height as 8.
				GameFont.drawIcon( iconId, g, x + padding, y + (height - 8) / 2 );
			}
			if( lines != null )
			{
				if( lines.length == 1 )
				{
					//draw string
					GameFont.drawString( font, lines[0], g, x+textX, y+textY, alignment );
				}
				else
				{
					for( int i=0; i<lines.length; i++ )
					{
						//draw string
						GameFont.drawString( font, lines[i], g, x+textX, y+textY + i *(GameFont.getHeight(font)+2), alignment );
					}
				}
			}
		}
		catch(Exception e){}
	}

}
