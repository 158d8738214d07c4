/**
 * Asks before erasing the records of the current game mode.
 */
public final class ClearScoresScreen extends MenuScreen {

  public final void onShow(Object arg) {
    menu=new Menu("basic","ERASE RECORDS?");
    menu.add(new MenuItem(0,"NO"));
    menu.add(new MenuItem(1,"YES"));
    menu.layout();
  }

  public final void choose(int id) {
    // Only YES erases and saves; either choice then goes back.
    if(id==1) {
      bluelava.settings.resetMode();
      bluelava.savePrefs();
    }
    bluelava.goBack();
  }

}
