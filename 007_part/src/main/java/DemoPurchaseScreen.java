/*
 * Offers a two-item menu, titled with the current demo game's title, to download a demo or buy the
 * full game, both through URLs read from application properties. The menu is built in onShow and
 * set to null in onHide, so paint and handleKey depend on onShow having run first.
 */
import javax.microedition.lcdui.Graphics;

public final class DemoPurchaseScreen extends Screen {

  public Menu menu;
  public String url;

  public final void onShow(Object arg) {
    menu=new Menu("basic",ArcadeDemoScreen.gameTitle);
    menu.add(new MenuItem(0,"DOWNLOAD DEMO"));
    menu.add(new MenuItem(1,"PURCHASE FULL"));
    menu.layout();
  }

  public final void onHide() {
    menu=null;
  }

  public final void paint(Graphics gc, boolean forceFull) {
    menu.paint(gc);
    gc.setColor(255);
    // The clip limits drawing to a 15-pixel strip at y 148. Only that strip of the background is
    // redrawn, under the two soft-key labels.
    gc.setClip(0,148,bluelava.screenWidth(),15);
    gc.drawImage(ArcadeDemoScreen.backgroundImage,0,0,Graphics.TOP|Graphics.LEFT);
    Renderer.textFont.drawString(gc,"SELECT",2,148,0);
    Renderer.textFont.drawString(gc,"CANCEL",125,148,2);
  }

  public final boolean handleKey(int keyCode) {
    // Keys the menu consumes only trigger a repaint. All other keys fall through to selection or
    // back handling.
    if(menu.handleKey(keyCode)) {
      bluelava.repaint2();
      return true;
    }
    switch(keyCode) {
      case 5:
      case 22:
      case 23:
        switch(menu.getSelectedId()) {
          case 0:
            // Only a title equal to this one fixed string uses the first game's properties. Any
            // other title uses the second game's.
            if(ArcadeDemoScreen.gameTitle.equals("SIMS2"))
              url=bluelava.midlet.getAppProperty("Game1-Demo-URI");
            else
              url=bluelava.midlet.getAppProperty("Game2-Demo-URI");
            bluelava.openUrl(url);
            break;
          case 1:
            if(ArcadeDemoScreen.gameTitle.equals("SIMS2"))
              url=bluelava.midlet.getAppProperty("Game1-Buy-URI");
            else
              url=bluelava.midlet.getAppProperty("Game2-Buy-URI");
            bluelava.openUrl(url);
            break;
        }
        break;
    }
    if(keyCode==24)
      bluelava.goBack();
    return true;
  }

}
