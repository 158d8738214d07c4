/**
 * The menu over a paused game: resume, help, options, or quit the game after asking.
 */
public final class PauseScreen extends MenuScreen {

  public final void onShow(Object arg) {
    menu=new Menu("basic","PAUSED");
    menu.add(new MenuItem(0,"RESUME"));
    menu.add(new MenuItem(1,"HELP"));
    menu.add(new MenuItem(2,"OPTIONS"));
    menu.add(new MenuItem(3,"QUIT"));
    menu.layout();
  }

  public final void choose(int id) {
    switch(id) {
      case 0:
        bluelava.goBack();
        break;
      case 1:
        bluelava.showScreen("help",null);
        break;
      case 2:
        bluelava.showScreen("options",null);
        break;
      case 3:
        bluelava.showScreen("endgameconfirm",null);
        break;
    }
  }

}
