import javax.microedition.midlet.MIDlet;

/**
 * Shows the website address, given after the leading 'D' of BLW-VisitWebsiteURL, instead of
 * opening it.
 */
public final class WebsiteScreen extends MenuScreen {

  public final void onShow(Object arg) {
    String uri=((MIDlet)bluelava.instance).getAppProperty("BLW-VisitWebsiteURL");
    menu=new Menu("visit","VISIT US AT");
    // The first character of the property is dropped; the rest is shown as the one item.
    menu.add(new MenuItem(0,uri.substring(1)));
    menu.layout();
  }

  public final void choose(int id) {
    bluelava.goBack();
  }

}
