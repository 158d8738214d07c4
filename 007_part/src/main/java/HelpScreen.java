import javax.microedition.lcdui.Graphics;

/**
 * Help for playing and the menus. Any key goes back.
 */
public final class HelpScreen extends Screen {

  public static final String[] LINES={"HOW TO PLAY","","FILL ROWS ACROSS THE WELL","TO CLEAR THEM.","","4/6, LEFT/RIGHT: MOVE","5, FIRE, 3: ROTATE RIGHT","1, 7: ROTATE LEFT","8, DOWN: DROP FASTER","2, UP: DROP AT ONCE","0, *, #: HOLD PIECE","SOFT KEYS: PAUSE","","MARATHON: LEVEL UP EACH","10 LINES. ULTRA: SCORE IN","2 MINUTES. 40 LINES: CLEAR","40 LINES FAST."};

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
