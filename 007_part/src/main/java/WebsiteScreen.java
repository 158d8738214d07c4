import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * Shows the website address, given after the leading 'D' of BLW-VisitWebsiteURL, instead of
 * opening it. Any key goes back.
 */
public final class WebsiteScreen extends Screen {

  public Menu menu;

  public final void onShow(Object arg) {
    String uri=((MIDlet)bluelava.instance).getAppProperty("BLW-VisitWebsiteURL");
    menu=new Menu("visit","VISIT US AT");
    menu.add(new MenuItem(0,uri.substring(1)));
    menu.layout();
  }

  public final void onHide() {
    menu=null;
  }

  public final void paint(Graphics gc, boolean forceFull) {
    menu.paint(gc);
  }

  public final boolean handleKey(int keyCode) {
    bluelava.goBack();
    return true;
  }

}
