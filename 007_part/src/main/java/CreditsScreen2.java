/*
 * Shows a credits page on a black background, then returns to the main menu after a countdown or
 * when a key is pressed. restart sets the counter to 13 and starts the shared timer. Each tick
 * that is not paused decrements the counter, and once it is zero or below the screen stack is
 * reset to the main menu. A key press only zeroes the counter, so the switch happens on the next
 * unpaused tick.
 */
import javax.microedition.lcdui.Graphics;

public final class CreditsScreen2 extends Screen {

  public int timer;

  public final void onShow(Object arg) {
    super.hasBackground=true;
  }

  public final void paintBackground(Graphics gc,int w,int h) {
    gc.setColor(0,0,0);
    gc.fillRect(0,0,w,h);
  }

  public final void restart() {
    timer=13;
    bluelava.startTimer();
  }

  public final void onLeave() {
    bluelava.stopTimer();
  }

  public final boolean handleKey(int keyCode) {
    timer=0;
    return true;
  }

  public final boolean tick() {
    if(!bluelava.paused) {
      timer--;
      // Testing for <= rather than == also covers the key-press case: the counter is already zero,
      // and the decrement takes it to -1.
      if(timer<=0)
        // Replace the main menu immediately
        bluelava.resetToScreen("mainmenu",null);
    }
    return true;
  }

  public final void paint(Graphics g, boolean orientationChanged) {
    g.drawImage(bluelava.backBuffer,0,0,Graphics.TOP|Graphics.LEFT);
    // Each line is centred on half the screen width. y advances 12 pixels before the first line of
    // a group and 7 pixels between the lines within it.
    int cx=bluelava.screenWidth()>>1;

    int y=0;
    y+=12;
    Renderer.textFont.drawString(g,"TETRIS $ & (C) 1985-2008",cx,y,1);
    y+=7;

    Renderer.textFont.drawString(g,"SAMPLE RIGHTS GROUP.",cx,y,1);
    y+=12;
    Renderer.textFont.drawString(g,"LICENSED TO",cx,y,1);
    y+=7;

    Renderer.textFont.drawString(g,"EXAMPLE LICENSING CORP.",cx,y,1);
    y+=12;
    Renderer.textFont.drawString(g,"GAME DESIGN BY",cx,y,1);
    y+=7;

    Renderer.textFont.drawString(g,"JOHN DOE.",cx,y,1);
    y+=12;
    Renderer.textFont.drawString(g,"LOGO DESIGN BY ",cx,y,1);
    y+=7;

    Renderer.textFont.drawString(g,"JANE ROE.",cx,y,1);
    y+=12;
    Renderer.textFont.drawString(g,"ALL RIGHTS RESERVED.",cx,y,1);
    y+=7;

    Renderer.textFont.drawString(g,"SUB-LICENSED TO",cx,y,1);
    y+=7;

    Renderer.textFont.drawString(g,"EXAMPLE GAMES LTD.",cx,y,1);
    y+=12;
    Renderer.textFont.drawString(g,"GAME TECHNOLOGY (C) 2008",cx,y,1);
    y+=7;

    Renderer.textFont.drawString(g,"EXAMPLE GAMES LTD.",cx,y,1);
  }

}
