import javax.microedition.lcdui.Graphics;

/**
 * About the game, from the main menu. Any key goes back.
 */
public final class CreditsScreen extends Screen {

  public static final String[] LINES={"FALLING BLOCK PUZZLE","","GAME DESIGN BY","JOHN DOE.","","GAME TECHNOLOGY (C) 2008","EXAMPLE GAMES LTD.","","ALL RIGHTS RESERVED."};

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
