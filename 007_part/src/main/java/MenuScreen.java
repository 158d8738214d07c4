import javax.microedition.lcdui.Graphics;

/**
 * A screen showing a Menu that onShow builds: select picks the selected item through choose, the
 * right soft key goes back.
 */
public abstract class MenuScreen extends Screen {

  public Menu menu;

  public final void onHide() {
    // The menu is dropped when the screen leaves the stack; onShow builds a new one.
    menu=null;
  }

  public void paint(Graphics gc, boolean forceFull) {
    menu.paint(gc);
  }

  public abstract void choose(int id);

  public final boolean handleKey(int keyCode) {
    // The menu gets the key first; only keys it declines can choose or go back.
    if(menu.handleKey(keyCode)) {
      bluelava.repaint2();
      return true;
    }
    if(keyCode==5||keyCode==22)
      choose(menu.getSelectedId());
    else if(keyCode==24)
      bluelava.goBack();
    return true;
  }

}
