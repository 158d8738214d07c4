/**
 * Asks before leaving: by default before ending the application, built with endGame before ending
 * the game in play and returning to the main menu.
 */
public final class ExitConfirmScreen extends MenuScreen {

  public static final int endGame=1;

  public int mode;

  /**
   * Without an argument mode stays 0, which asks before ending the application.
   */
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

  public final void choose(int id) {
    // NO goes back; YES with endGame resets to the main menu, otherwise it ends the application.
    if(id==0)
      bluelava.goBack();
    else if(mode==endGame)
      bluelava.resetToScreen("mainmenu",null);
    else
      bluelava.exitApp();
  }

}
