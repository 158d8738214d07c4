import javax.microedition.lcdui.Graphics;

/**
 * The menu over a paused game: resume, help, options, or quit the game after asking.
 */
public final class PauseScreen extends Screen {

  public Menu menu;

  public final void onShow(Object arg) {
    menu=new Menu("basic","PAUSED");
    menu.add(new MenuItem(0,"RESUME"));
    menu.add(new MenuItem(1,"HELP"));
    menu.add(new MenuItem(2,"OPTIONS"));
    menu.add(new MenuItem(3,"QUIT"));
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
      switch(menu.getSelectedId()) {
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
    } else if(keyCode==23||keyCode==24)
      bluelava.goBack();
    return true;
  }

}
