/*
 * Builds an options menu each time the screen is shown, and writes the chosen values back to the
 * game and sound settings before saving preferences on leave. Items are identified by fixed ids,
 * and onLeave reads them by id: 1 is the start level, 2 the ghost toggle, 3 sound. The buy, sound
 * and website items are added only when their conditions hold.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public final class OptionsScreen extends Screen {

  public Menu menu;

  public final void onShow(Object arg) {
    menu=new Menu("basic","OPTIONS");
    MenuItem item=new MenuItem(0,"DONE");
    menu.add(item);

    if(bluelava.demoMode) {
      item=new MenuItem(6,"BUY TETRIS");
      menu.add(item);
    }

    item=new MenuItem(1,"LEVEL");
    item.setType(1);
    item.value= GameScreen.startLevel;
    item.setRange(1,15);
    menu.add(item);

    item=new MenuItem(2,"GHOST");
    item.setType(3);
    // Toggle items use 0 for on and 1 for off, so every boolean is stored inverted.
    item.value=GameScreen.ghost?0:1;
    menu.add(item);

    if(SoundSettings.isAvailable()) {
      item=new MenuItem(3,"SOUND");
      item.setType(3);
      // Value 0 means sound on
      item.value=SoundSettings.isSoundOn()?0:1;
      menu.add(item);
    }

    item=new MenuItem(4,"ERASE RECORDS");
    menu.add(item);

    if(bluelava.isEnabled()) {
      item=new MenuItem(5,"VISIT WEBSITE");
      menu.add(item);
    }

    menu.layout();
  }

  public final void onLeave() {
    GameScreen.startLevel=(byte)menu.getValue(1);
    GameScreen.ghost=menu.getValue(2)==0;
    // The same availability check as in onShow guards this read, so the value of item 3 is read
    // only when that item was added.
    if(SoundSettings.isAvailable())
      SoundSettings.setSoundOn(menu.getValue(3)==0); // Inverted!
    bluelava.savePrefs();
  }

  public final void onHide() {
    menu=null;
  }

  public final void paint(Graphics gc, boolean forceFull) {
    menu.paint(gc);
  }

  public final boolean handleKey(int keyCode) {
    if(menu.handleKey(keyCode)) {
      if(menu.getSelectedId()==3) {
        // Switching sound off through the toggle takes effect at once: sound is disabled and
        // playback stopped, without waiting for onLeave.
        if(menu.getValue(3)==1&&(keyCode==5
            ||keyCode==22||keyCode==4
            ||keyCode==3)) {
          SoundSettings.setSoundOn(false);
          SoundSettings.stopSound(2,0);
        }
      }
      bluelava.repaint2();
      return true;
    }
    if(keyCode==5||keyCode==22) {
      String uri;
      switch(menu.getSelectedId()) {
        case 0:
          bluelava.goBack();
          break;
        case 4:
          if(!bluelava.demoMode) bluelava.showScreen("clearscores",null);
          else bluelava.showScreen("unavail",null);
          break;
        case 5:
          uri=((MIDlet)bluelava.instance).getAppProperty("BLW-VisitWebsiteURL");
          try {
            // A property value starting with 'D' opens the in-app website screen, and any other
            // value is opened as a URL. If the property is absent, getAppProperty returns null and
            // the resulting exception is swallowed, as is any exception from opening.
            if(uri.indexOf('D')!=0)
              bluelava.openUrl(uri);
            else bluelava.showScreen("website",null);
          } catch(Exception e) {
          }
          break;
        case 6:
          bluelava.openUrl(bluelava.midlet.getAppProperty("Buy-URI"));
          break;
      }
    }
    return true;
  }

}
