import javax.microedition.lcdui.Graphics;

/**
 * About the games of the arcade menu. Any key goes back.
 */
public final class AboutScreen extends Screen {

  public static final String[] LINES={"ABOUT THE ARCADE","","CHOOSE A GAME TO PLAY,","DOWNLOAD A DEMO OF","ANOTHER ONE OR BUY ITS","FULL VERSION.","","ACCESS REQUIRES","WIRELESS WEB SERVICE."};

  public final void onShow(Object arg) {
    super.hasBackground=true;
  }

  public final void paintBackground(Graphics gc,int w,int h) {
    Renderer.renderBackground(bluelava.backBuffer,-1);
  }

  public final void paint(Graphics g, boolean orientationChanged) {
    g.drawImage(bluelava.backBuffer,0,0,Graphics.TOP|Graphics.LEFT);
    int cx=bluelava.screenWidth()>>1;
    for(int i=0;i<LINES.length;i++)
      Renderer.textFont.drawString(g,LINES[i],cx,8+i*8,1);
    Renderer.textFont.drawString(g,"BACK",125,148,2);
  }

  public final boolean handleKey(int keyCode) {
    bluelava.goBack();
    return true;
  }

}
