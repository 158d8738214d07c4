/*
 * Draws the provider picker and turns key presses into a highlight over one of three provider
 * images. The highlight is kept in two fields: selImageX, an x position from IMSel's properties,
 * and stringIndex, which IMSel reads through getIMSelIndex. Both stay -1 until the first arrow
 * key. keyPressed updates them, calls back into IMSel for the select command and for exits, then
 * repaints.
 */
package com.oz.mid.appl.misc;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

public class SelMenu extends Canvas{
	
	private Image mainImage;
	private static IMSel parent;

	private static short TEXT_COLOR_R = 0xFF;
	private static short TEXT_COLOR_G = 0xFF;
	private static short TEXT_COLOR_B = 0xFF;

	private static short SEL_COLOR_R = 0xFF;
	private static short SEL_COLOR_G = 0xFF;
	private static short SEL_COLOR_B = 0xFF;

	private static String providerNamePath ="/icons/provider_name";
    private static String pngSuffix = ".png";

	private static short[] PROV_NAME_X = {0, 128, 256};
	private static short[] PROV_NAME_WIDTH = {128, 128, 128};
	
	// provider indices
	public static final short STRING_IDX_AOL = 0;
	public static final short STRING_IDX_MSN = 1;
	public static final short STRING_IDX_YAHOO = 2;

	// Define some softkeys for the M Site Soft Keys
	private static final short SOFTKEY_LEFT = 999;
	private static final short SOFTKEY_RIGHT = 998;
	private static final short SOFTKEY_SELECT = 997;
	//Define the back button key
	private static final short KEY_BACK = 996;
			
    private short selImageX;
    public short stringIndex;

    /**
     * Created in the constructor and never added to the canvas. It serves only as the marker
     * command passed to IMSel.commandAction for the back key.
     */
    public static Command destroyApp;

	public SelMenu(IMSel imSelParent){
		try {
			mainImage = Image.createImage("/icons/sel_menu.png");
			destroyApp = new Command("",Command.SCREEN, 1);
		} catch (Exception e) {
			System.out.print("Error in creating SelMenu!");
			e.printStackTrace();
		} 
		parent = imSelParent;
		
		selImageX = -1;
		stringIndex = -1;
	}

	public void paint(Graphics g){
        int x_center = mainImage.getWidth()/2;

		g.setColor(0, 0, 0);
		g.fillRect(0, 0, getWidth(), getHeight());

        // Centres the main image, so later drawing is relative to its top-left corner. For
        // example, a 176x208 canvas with a 128x160 image shifts the origin by (24, 24).
        g.translate((getWidth()-mainImage.getWidth()) / 2, (getHeight()-mainImage.getHeight()) / 2);

        g.drawImage(mainImage, 0, 0, g.LEFT | g.TOP);
		g.setColor(TEXT_COLOR_R, TEXT_COLOR_G, TEXT_COLOR_B);
		Font selectFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        g.setFont(selectFont);

        if(selImageX != -1){
            g.setColor(SEL_COLOR_R, SEL_COLOR_G, SEL_COLOR_B);
			drawSelectionRect(g, selImageX, parent.PROVIDER_IMAGE_VERT_OFFSET, parent.PROVIDER_IMAGE_WIDTH, parent.PROVIDER_IMAGE_HEIGHT);
            // x_center is half the main image width, so after the translation the name image sits
            // centred over the main image.
            drawProviderName(g, stringIndex, x_center);
        }
	}
	
    public short getIMSelIndex() {
        return stringIndex;
    }

	/**
	 * Draws SELECTOR_WIDTH nested rectangles, each one pixel further out on every side. With width
	 * 3 and a 40x40 box at (10, 20) they are (10,20,40,40), (9,19,42,42) and (8,18,44,44). A width
	 * of zero or less draws nothing.
	 */
	protected void drawSelectionRect(Graphics aGraphics, int aX, int aY, int aWidth, int aHeight)
	{
		int selOfs;
		//As the display becomes bigger we may just want to add pixels
		//per side relative to the display dimensions.
		for(selOfs = 0; selOfs < parent.SELECTOR_WIDTH; selOfs++)
		{
			aGraphics.drawRect(aX - selOfs, aY - selOfs, aWidth + (selOfs * 2), aHeight + (selOfs * 2));
		}
	}
	
	protected void drawProviderName(Graphics graphic, short index, int x_center)
    {
    	try{
    		// The name image is loaded again on every paint; index 2 gives
    		// /icons/provider_name2.png.
    		Image nameImg = Image.createImage(providerNamePath + Integer.toString(index) + pngSuffix);
    		graphic.drawImage(nameImg, x_center, parent.STR_PROVIDER_Y_BASE, graphic.HCENTER | graphic.TOP);
    	}catch(Exception e){
    		System.out.print("Error in creating image!");
    		e.printStackTrace();
    	}
    }

	protected void keyPressed(int keyCode){
		// -1 means nothing is highlighted yet. Only this branch calls addSelectSK, so the select
		// command is enabled at most once per SelMenu.
		if (selImageX == -1) {
			// nothing highlighted yet: pick an initial provider
			switch(getGameActionEx(this, keyCode)){
				case UP: case DOWN:
					stringIndex = STRING_IDX_MSN;
					selImageX = parent.PROVIDER_MSN_X;
					parent.addSelectSK();
					break;
				case LEFT:
					stringIndex = STRING_IDX_AOL;
					selImageX = parent.PROVIDER_AOL_X;
					parent.addSelectSK();
					break;
				case RIGHT:
					stringIndex = STRING_IDX_YAHOO;
					selImageX = parent.PROVIDER_YAHOO_X;
					parent.addSelectSK();
					break;
				case KEY_BACK:
					parent.commandAction(destroyApp, null);
					break;
				default:
					break;
			}
		} else {
			// cycle through the providers
			switch(getGameActionEx(this, keyCode)){
				case UP: case LEFT:
					if(selImageX == parent.PROVIDER_AOL_X) {
	                    selImageX = parent.PROVIDER_YAHOO_X;
	                    stringIndex = STRING_IDX_YAHOO;
	                } else if (selImageX == parent.PROVIDER_MSN_X) {
	                    selImageX = parent.PROVIDER_AOL_X;
	                    stringIndex = STRING_IDX_AOL;
	                } else {
	                    selImageX = parent.PROVIDER_MSN_X;
	                    stringIndex = STRING_IDX_MSN;
	                }
					break;
				case RIGHT: case DOWN:
					if(selImageX == parent.PROVIDER_AOL_X) {
	                    selImageX = parent.PROVIDER_MSN_X;
	                    stringIndex = STRING_IDX_MSN;
	                } else if (selImageX == parent.PROVIDER_MSN_X) {
	                    selImageX = parent.PROVIDER_YAHOO_X;
	                    stringIndex = STRING_IDX_YAHOO;
	                } else {
	                    selImageX = parent.PROVIDER_AOL_X;
	                    stringIndex = STRING_IDX_AOL;
	                }
					break;
				case FIRE:
					// FIRE sends List.SELECT_COMMAND, so IMSel treats it the same as the Go
					// command.
					parent.commandAction(List.SELECT_COMMAND, null);
					break;
				case KEY_BACK:
					parent.commandAction(destroyApp, null);
					break;
				default:
					break;
			}
		}
		
		//this is not efficent but the menu only has 3 items
		repaint();
	}
	
    /**
     * Uses the raw key code only when getGameAction reports no game action (0). It maps -6, -7 and
     * -8 to 999, 998 and 996, which lie outside the standard game action values. The two soft-key
     * results have no case in keyPressed and are ignored there.
     */
    public static int getGameActionEx(Canvas whatCanvas,int aKeyCode){
		int ga;
		ga = whatCanvas.getGameAction(aKeyCode);
		
		if(ga == 0){
			switch(aKeyCode){
				case -6: //M Site left softkey
					ga = SOFTKEY_LEFT;
					break;
				case -7: //M Site right softkey
					ga = SOFTKEY_RIGHT;
					break;
				case -8: //The back button
					ga = KEY_BACK;
					break;
			}
		}
		
		return(ga);
	}
}
