import javax.microedition.lcdui.Graphics;

/**
 * Asks before leaving: by default before ending the application, built with endGame before ending
 * the game in play and returning to the main menu.
 */
public final class ExitConfirmScreen extends Screen {

  public static final int endGame=1;

  public int mode;
  public Menu menu;

  public ExitConfirmScreen() {
  }

  public ExitConfirmScreen(int mode) {
    this.mode=mode;
  }

  public final void onShow(Object arg) {
    menu=new Menu("basic",mode==endGame?"QUIT GAME?":"EXIT?");
    menu.add(new MenuItem(0,"NO"));
    menu.add(new MenuItem(1,"YES"));
    menu.layout();
  }

  public final void onHide() {
    menu=null;
  }

  public final void paint(Graphics gc, boolean forceFull) {
    menu.paint(gc);
  }

  public final boolean handleKey(int keyCode) {
    if(menu.handleKey(keyCode)) {
      bluelava.repaint2();
      return true;
    }
    if(keyCode==5||keyCode==22) {
      if(menu.getSelectedId()==0)
        bluelava.goBack();
      else if(mode==endGame)
        bluelava.resetToScreen("mainmenu",null);
      else
        bluelava.exitApp();
    } else if(keyCode==24)
      bluelava.goBack();
    return true;
  }

}
