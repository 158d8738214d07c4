import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The arcade menu screen.
 */
public final class ArcadeDemoScreen extends Screen
{
	/*
	 * This stores the header image
	*/
	public Image headerImage;
	
	/*
	 * The background image behind the menu.
	 */
	public static Image backgroundImage;
	
	/*
	* The menu banner images.
	*/
	public Image[] bannerImages = null;
	/*
	* The banner image heights.
	*/
	public short[] bannerHeights = null;
	/*
	* The total height of the banners.
	*/
	public int totalBannerHeight;

	// This holds the currently selected menu item: 1, 2, 3, ...	
	public short selectedItem = 1;
	
	/*
	 * Set once the user has chosen to exit; hides the soft keys.
	 */
    public boolean chosen = false;

	/*
	 * The URL opened by the "more games" item.
	 */
	public String moreUrl;

	/*
	 * The title of the game chosen for the purchase screen.
	 */
	public static String gameTitle = null;
    
	/*
	Called when the screen is entered.
	 */
	public void enter( Object data )
	{
		// Load the images before the menu is shown.
		opaque = true;
		chosen = false;

		try 
		{
                        headerImage = Image.createImage( "/header.png" );

			backgroundImage    = Image.createImage( "/background.png" );

		}
		catch ( IOException e )
		{
			// If either image fails, the banners are not loaded and drawMainPage2 can throw on
			// every render. Its catch prints the error and only the soft keys are drawn.
			return;
		}
		// Images load only once; heights are recomputed on every enter.
		loadBanners();
	}
	
	/*
	When user returns to top screen, be sure no leftover flags are set
	*/
	public void show()
	{
        chosen = false;
	}

	/**
	 * Draws nothing; the menu paints its own background.
	 */
	public void drawBackground( Graphics g, int width, int height )
	{
	}
	
	/**
	 * Renders the menu, including the soft keys.
	 */
	public void render( Graphics g, boolean background )
	{
		// Draw the background, the header and the banners.
		drawMainPage2( g );
		
		// Hide the soft keys once the user has chosen to exit.
		if ( !chosen )
		{
			// Render soft keys (0 = left aligned, 2 = right aligned).
			Renderer.textFont.drawString( g, "SELECT", 2, 148, 0 );
			Renderer.textFont.drawString( g, "EXIT", 125, 148, 2 );
		}
	}
	
	/**
	 * Moves the selection and activates the selected menu item.
	 */
	public boolean handleKey( int key )
	{
		switch ( key )
		{
		case bluelava.KEY_NAVIGATE_UP:
			// Decrement and update the selected item.
			if ( selectedItem > 1 )
			{
				selectedItem--;
				bluelava.repaint2();
			}
			break;

		case bluelava.KEY_NAVIGATE_DOWN:
			// Increment and update the selected item.
			if ( selectedItem < 5 )
			{
				selectedItem++;
				bluelava.repaint2();
			}
			break;

			// the following generate a selection no matter what is currently selected:
		case bluelava.KEY_RETURN:
                case bluelava.KEY_LEFT:
		case bluelava.KEY_GAME_B:
			activate( selectedItem - 1 );
			break;

		case bluelava.KEY_RIGHT:
			// Set before exitApp so that any repaint before the MIDlet ends shows no soft keys.
			chosen = true;
			bluelava.exitApp();
			break;

			// irrelevant keys:
		case bluelava.KEY_NAVIGATE_LEFT:
		case bluelava.KEY_NAVIGATE_RIGHT:
		default:
			break;
		}
		return true;
	}
	
	/**
	 * Responds to activation requests 
	 */
	public void activate( int buttonNumber )
	{
		switch ( buttonNumber )
		{
		case 0:
			bluelava.fromArcade = true;
                        // resetToScreen empties the stack, so the logo becomes the only screen.
                        bluelava.resetToScreen( "JMDTlogo", null );
			break;
                case 1:
                        // showScreen passes no data here, so the title is carried in this static
                        // field.
                        gameTitle = "SIMS2";
                        bluelava.showScreen( "buydemo", null );
                        break;
                case 2:
                        gameTitle = "MADDEN NFL '08";
                        bluelava.showScreen( "buydemo", null );
                        break;
		case 3:
			this.moreUrl = bluelava.midlet.getAppProperty( "More-URI" );
			bluelava.openUrl( this.moreUrl );
			break;
		case 4:
			// user selected "about the game"
			bluelava.showScreen("arcadeabout", null);
			bluelava.repaint2();
			break;
		}
	}

	/**
	 * Loads the banners and calculates their heights.
	 */
	public void loadBanners()
	{
		int i = 0;

		try
		{
			if ( bannerImages == null )
			{
                                bannerImages = new Image[5];
				for ( int yy = 0; yy < bannerImages.length; yy++ )
				{
					// Loads banner0.png to banner4.png. A failed load leaves the array non-null
					// with null entries, so later calls do not retry.
					bannerImages[ yy ] = Image.createImage( "/banner" + yy + ".png" );
				}
			}

			bannerHeights = new short[ bannerImages.length ];
			totalBannerHeight = 0;
			i = 0;
			for ( int yy = 0; yy < bannerImages.length; yy++, i++ )
			{
				bannerHeights[ i ] = (short) bannerImages[ yy ].getHeight();
				totalBannerHeight += bannerHeights[ i ];				
			}
		}
		catch(Exception e)
		{
			System.out.println("Exception in fillMainMenuImages(): " + e);
		}
	}

	private void drawMainPage2( Graphics g )
	{
		int h, left, top;
		try
		{
                        g.drawImage(backgroundImage, bluelava.screenWidth()/2, bluelava.screenHeight()/2, Graphics.HCENTER | Graphics.VCENTER);
			// Centres the header, the banners and a 15 pixel allowance vertically. For example,
			// height 160, header 40 and banners totalling 80 give h = (160 - 40 - 15 - 80) / 2 =
			// 12, so the banners start at top = 52.
			h = (bluelava.screenHeight() - headerImage.getHeight() - 15 - totalBannerHeight) / 2;
			top = (short) (h + headerImage.getHeight());
			bluelava.screenHeight();

			// Draw the header image.
			g.drawImage(headerImage, 0, 0, Graphics.LEFT | Graphics.TOP);
			for ( int yy = 0; yy < bannerImages.length; yy++ )
			{
				// Each banner image holds the normal and the selected look side by side.
				left = ( bluelava.screenWidth() - bannerImages[ yy ].getWidth() / 2 ) / 2;		    
				// The clip limits drawing to one half-width slot.
				g.setClip( left, top, bannerImages[ yy ].getWidth() / 2, bannerImages[ yy ].getHeight() );
				g.drawImage( bannerImages[ yy ], left, top, Graphics.LEFT | Graphics.TOP );

				if ( selectedItem == yy + 1 )
				{
				    // Shifting the image left by half its width brings its right half into the
				    // clip.
				    g.drawImage(bannerImages[ yy ], left - bannerImages[yy].getWidth()/2, top, Graphics.LEFT | Graphics.TOP);
				}
				
				// The next banner starts 2 pixels below this one.
				top += (short)(bannerImages[ yy ].getHeight() + 2);
			}			
			
		}
		catch(Exception e)
		{
			System.out.println("Exception in drawMainPage(): " + e);
		}
		g.setClip( 0, 0, bluelava.screenWidth(), bluelava.screenHeight() );
	}	
}
