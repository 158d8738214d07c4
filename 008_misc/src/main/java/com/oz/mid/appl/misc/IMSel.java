/*
 * Runs a picker for three providers. startApp builds the selector canvas and an info form, and
 * commandAction is the one listener that switches between them or ends the MIDlet. SelMenu calls
 * back here for its layout numbers, calls addSelectSK on the first highlight, and calls
 * commandAction directly from its key handler. A choice looks up that provider's URL from the
 * application properties, passes it to setExitURI and exits.
 */
package com.oz.mid.appl.misc;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

public class IMSel extends MIDlet implements CommandListener {
	private Display display = Display.getDisplay(this);
	private SelMenu selectorMenu;
	private Form moreInfo;

	//add select command only after a provider is highlighted.
	private static final Command selectCommand = new Command("Go",
															 Command.EXIT, 1);
	/**
	 * Shown only until a provider is highlighted. addSelectSK then swaps it for moreInfoCommand,
	 * and both open the same info form.
	 */
	private static final Command moreCommand = new Command("More",
														   Command.SCREEN, 2);
	private static final Command moreInfoCommand = new Command("More",
															   Command.SCREEN,
															   2);
	private static final Command cancelCommand = new Command("Cancel",
															 Command.SCREEN, 2);
	private static final Command backCommand = new Command("Back",
														   Command.SCREEN, 1);

	/**
	 * Each URL is read once, at construction. A missing property leaves it null, and choosing that
	 * provider then exits without passing any URL on.
	 */
	private String aolUrl = getAppProperty("AOL_URL");
	private String msnUrl = getAppProperty("MSN_URL");
	private String yahooUrl = getAppProperty("Yahoo_URL");
	
	public static short STRING_IDX_AOL = 0;
	public static short STRING_IDX_MSN = 1;
	public static short STRING_IDX_YAHOO = 2;

	// information about the other images, get this from the manifest
    public short PROVIDER_IMAGE_WIDTH = Short.parseShort(getAppProperty("PROVIDER_IMAGE_WIDTH"));
    /**
     * Short.parseShort throws NumberFormatException on a missing or non-numeric property, so every
     * one of these values must be present or construction fails.
     */
    public short PROVIDER_IMAGE_HEIGHT = Short.parseShort(getAppProperty("PROVIDER_IMAGE_HEIGHT"));
    public short PROVIDER_IMAGE_VERT_OFFSET = Short.parseShort(getAppProperty("PROVIDER_IMAGE_VERT_OFFSET"));
    public short PROVIDER_AOL_X = Short.parseShort(getAppProperty("PROVIDER_AOL_X"));
    public short PROVIDER_MSN_X = Short.parseShort(getAppProperty("PROVIDER_MSN_X"));
    public short PROVIDER_YAHOO_X = Short.parseShort(getAppProperty("PROVIDER_YAHOO_X"));
    public short SELECTOR_WIDTH = Short.parseShort(getAppProperty("SELECTOR_WIDTH"));
    public short STR_PROVIDER_Y_BASE = Short.parseShort(getAppProperty("STR_PROVIDER_Y_BASE"));

	public IMSel() throws Exception {
	}
    
	/**
	 * Each call builds a fresh SelMenu and info form, so the highlight starts again from none.
	 */
	public void startApp(){
		try{
			try{
				selectorMenu = new SelMenu(this);
			}catch (Exception e) {
				System.out.print("Error in creating canvas!");
				e.printStackTrace();
			} 
			selectorMenu.addCommand(moreCommand);
			selectorMenu.addCommand(cancelCommand);


			moreInfo = new Form(null);
			moreInfo.append(Image.createImage("/icons/more_info.png"));
			moreInfo.addCommand(backCommand);

			selectorMenu.setCommandListener(this);
			display.setCurrent(selectorMenu);
		}catch(Exception e){
			System.out.print("Error in start!");

			e.printStackTrace();
		}
	}

	public void pauseApp(){}

	public void destroyApp(boolean unconditional){
	}

	public void commandAction(Command command, Displayable screen){
		String url = null;

		// List.SELECT_COMMAND comes only from SelMenu's FIRE key, which it sends only while a
		// provider is highlighted, so the index then matches one of the three cases.
		if(command == selectCommand || command == List.SELECT_COMMAND){
			switch(selectorMenu.getIMSelIndex()){
				case SelMenu.STRING_IDX_AOL:
                    url = aolUrl;
                    break;
                case SelMenu.STRING_IDX_MSN:
                    url = msnUrl;
                    break;
                case SelMenu.STRING_IDX_YAHOO:
                    url = yahooUrl;
                    break;
			}
			if(url != null){
				try{
					//launch the browser with the selected URL
					com.sprintpcs.util.System.setExitURI(url);
				}catch(Exception e){
					System.out.print("Error in trying to launch browser!");
					e.printStackTrace();
				}
			}

			// The MIDlet exits after a choice even when no URL was found or setExitURI failed.
			destroyApp(false);
			notifyDestroyed();
		}else if(command == moreInfoCommand || command == moreCommand){
			moreInfo.setCommandListener(this);
			display.setCurrent(moreInfo);
		}else if(command == cancelCommand || command == SelMenu.destroyApp){
			destroyApp(false);
			notifyDestroyed();
		}else if(command == backCommand){
			selectorMenu.setCommandListener(this);
			display.setCurrent(selectorMenu);
		}
	}

	/**
	 * Runs once per SelMenu, on the first highlight. Removing cancelCommand and adding it back
	 * after the new commands keeps it last in the order the commands were added.
	 */
	public void addSelectSK(){
		selectorMenu.removeCommand(moreCommand);
		selectorMenu.removeCommand(cancelCommand);

		selectorMenu.addCommand(selectCommand);
		selectorMenu.addCommand(moreInfoCommand);
		selectorMenu.addCommand(cancelCommand);
	}
}
