import javax.microedition.lcdui.Graphics;

/**
 * Asks before erasing the records of the current game mode.
 */
public final class ClearScoresScreen extends Screen {

  public Menu menu;

  public final void onShow(Object arg) {
    menu=new Menu("basic","ERASE RECORDS?");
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
      if(menu.getSelectedId()==1) {
        bluelava.settings.resetMode();
        bluelava.savePrefs();
      }
      bluelava.goBack();
    } else if(keyCode==24)
      bluelava.goBack();
    return true;
  }

}
