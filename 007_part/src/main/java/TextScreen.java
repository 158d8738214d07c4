/*
 * Setting hasBackground in onShow makes Screen.enter mark the page opaque, so paintBackground
 * fills the shared back buffer once; paint copies that buffer and writes the lines over it.
 */
import javax.microedition.lcdui.Graphics;

/**
 * A page of text lines on the menu background. Any key goes back.
 */
public class TextScreen extends Screen {

  public String[] lines;

  public TextScreen(String[] lines) {
    this.lines=lines;
  }

  public final void onShow(Object arg) {
    super.hasBackground=true;
  }

  /**
   * Draws into bluelava.backBuffer rather than gc, which is why paint blits that buffer first.
   */
  public final void paintBackground(Graphics gc,int w,int h) {
    Renderer.renderBackground(bluelava.backBuffer,-1);
  }

  public final void paint(Graphics g, boolean orientationChanged) {
    g.drawImage(bluelava.backBuffer,0,0,Graphics.TOP|Graphics.LEFT);
    int cx=bluelava.screenWidth()>>1;
    for(int i=0;i<lines.length;i++)
      Renderer.textFont.drawString(g,lines[i],cx,8+i*8,1);
    Renderer.textFont.drawString(g,"BACK",125,148,2);
  }

  public final boolean handleKey(int keyCode) {
    bluelava.goBack();
    return true;
  }

}
