/**
 * About the games of the arcade menu.
 */
public final class AboutScreen extends TextScreen {

  public AboutScreen() {
    // Empty entries stand between paragraphs.
    super(new String[]{"ABOUT THE ARCADE","","CHOOSE A GAME TO PLAY,","DOWNLOAD A DEMO OF","ANOTHER ONE OR BUY ITS","FULL VERSION.","","ACCESS REQUIRES","WIRELESS WEB SERVICE."});
  }

}
