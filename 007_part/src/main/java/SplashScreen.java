import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The publisher's logo. After a few unpaused ticks or a key it goes on to the arcade menu, or,
 * once the game was chosen there, to the legal page.
 */
public final class SplashScreen extends Screen {

  public int timer;

  public final void onShow(Object arg) {
    super.hasBackground=true;
  }

  public final void paintBackground(Graphics gc,int w,int h) {
    gc.setColor(0,0,0);
    gc.fillRect(0,0,w,h);
    try {
      Image logo=Image.createImage("/logo.png");
      gc.drawImage(logo,w/2,h/2,Graphics.HCENTER|Graphics.VCENTER);
    } catch (IOException e) {
    }
  }

  public final void restart() {
    // Ten unpaused ticks; this runs each time the screen comes on top, so the count starts over.
    timer=10;
    bluelava.startTimer();
  }

  public final void onLeave() {
    // The timer runs only while the logo is on top.
    bluelava.stopTimer();
  }

  public final boolean handleKey(int keyCode) {
    // A key makes the next tick move on.
    timer=0;
    return true;
  }

  public final boolean tick() {
    // Paused ticks do not count down.
    if(!bluelava.paused) {
      timer--;
      if(timer<=0) {
        if(bluelava.fromArcade)
          bluelava.replaceScreen("ttclegal",null);
        else
          bluelava.replaceScreen("arcadedemo",null);
      }
    }
    return true;
  }

  public final void paint(Graphics g, boolean orientationChanged) {
    g.drawImage(bluelava.backBuffer,0,0,Graphics.TOP|Graphics.LEFT);
  }

}
