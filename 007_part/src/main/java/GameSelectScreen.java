import javax.microedition.lcdui.Graphics;

/**
 * Chooses the game mode: 0 marathon, 1 ultra, 2 40 lines. It is opaque, so the main menu redraws
 * the mode name when it returns.
 */
public final class GameSelectScreen extends MenuScreen {

  public final void onShow(Object arg) {
    super.hasBackground=true;
    menu=new Menu("basic","GAME MODE");
    menu.add(new MenuItem(0,"MARATHON"));
    menu.add(new MenuItem(1,"ULTRA"));
    menu.add(new MenuItem(2,"40 LINES"));
    // The menu ids equal the mode numbers, so the current mode starts selected.
    menu.selected=GameScreen.gameMode;
    menu.layout();
  }

  public final void paintBackground(Graphics gc,int w,int h) {
    Renderer.renderBackground(bluelava.backBuffer,-1);
  }

  public final void paint(Graphics gc, boolean forceFull) {
    gc.drawImage(bluelava.backBuffer,0,0,Graphics.TOP|Graphics.LEFT);
    menu.paint(gc);
  }

  public final void choose(int id) {
    GameScreen.gameMode=(byte)id;
    // The choice is saved at once, so it outlasts the application.
    bluelava.savePrefs();
    bluelava.goBack();
  }

}
