/**
 * About the game, from the main menu.
 */
public final class CreditsScreen extends TextScreen {

  public CreditsScreen() {
    // Empty entries stand between paragraphs.
    super(new String[]{"FALLING BLOCK PUZZLE","","GAME DESIGN BY","JOHN DOE.","","GAME TECHNOLOGY (C) 2008","EXAMPLE GAMES LTD.","","ALL RIGHTS RESERVED."});
  }

}
