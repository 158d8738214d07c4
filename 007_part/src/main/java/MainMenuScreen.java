/*
 * Draws the main menu, a logo and game-mode label on the background with eight entries listed
 * below, and sends each selection to another screen or URL. paintBackground picks a centred or a
 * right-aligned layout and stores centerX, alignment and menuBottom. paint reads those fields, so
 * the background must be painted before the entries are placed correctly. While the static loading
 * flag is set, paint shows a loading message and starts the progress bar instead of drawing the
 * entries.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MainMenuScreen extends Screen {

  /**
   * Set only around the blocking switch to the game screen, so the repaint requested just before
   * that switch draws the loading text.
   */
  public static boolean loading;

  public int selected;
  public int menuBottom;
  public int centerX;
  public int alignment;

  public final void onShow(Object arg) {
    super.hasBackground=true;
  }

  public final void paintBackground(Graphics gc, int w, int h) {
    Image logo;
    try {
      logo=Image.createImage("/tlogo.png");
    } catch (IOException e) {
      return;
    }
    int logoY;
    // gameMode 0, or any value other than 1 or 2, keeps this default label.
    String tetrisType="MARATHON";
    if(GameScreen.gameMode==1)
      tetrisType="ULTRA";
    if(GameScreen.gameMode==2)
      tetrisType="40 LINES";
    Renderer.renderBackground(bluelava.backBuffer,-1);
    // logoY is a third of the height left after a 10-pixel margin, the logo and nine 7-pixel rows.
    // For example, h 208 with a 60-pixel logo gives (208-10-60-63)/3 = 25, which selects the
    // centred layout. At 2 or less, including negative values, the logo goes at the top-left and
    // the entries are right-aligned 4 pixels from the right edge.
    if((logoY=(h-10-logo.getHeight()-(7*9))/3)>2) {
      centerX=w/2;
      alignment=1;
      gc.drawImage(logo,1+(w-logo.getWidth())/2+4,logoY,Graphics.TOP|Graphics.LEFT);
      Renderer.bodyFont.drawString(gc,tetrisType,centerX,logoY+24,1);
      // The list ends as far above the bottom as the logo sits below the top.
      menuBottom=h-logoY;
    } else {
      centerX=w-4;
      alignment=2;
      gc.drawImage(logo,4,11,Graphics.TOP|Graphics.LEFT);
      menuBottom=h-4;
    }
  }

  public final void paint(Graphics gc, boolean orientationChanged) {
    int y;
    gc.drawImage(bluelava.backBuffer,0,0,Graphics.TOP|Graphics.LEFT);
    if(!loading) {
      // The list starts 80 pixels above menuBottom. The selected entry uses bodyFont and advances
      // 12 pixels, every other entry uses titleFont and advances 10. The seven steps therefore
      // always total 72 pixels.
      y=menuBottom-80;
      if(selected==0) {
        if(!bluelava.demoMode)
          Renderer.bodyFont.drawString(gc,"PLAY",centerX,y,alignment);
        else
          Renderer.bodyFont.drawString(gc,"DEMO",centerX,y,alignment);
        y+=12;
      } else {
        if(!bluelava.demoMode)
          Renderer.titleFont.drawString(gc,"PLAY",centerX,y,alignment);
        else
          Renderer.titleFont.drawString(gc,"DEMO",centerX,y,alignment);
        y+=10;
      }
      if(selected==1) {
        Renderer.bodyFont.drawString(gc,"GAME MODE",centerX,y,alignment);
        y+=12;
      } else {
        Renderer.titleFont.drawString(gc,"GAME MODE",centerX,y,alignment);
        y+=10;
      }
      if(selected==2) {
        Renderer.bodyFont.drawString(gc,"RECORDS",centerX,y,alignment);
        y+=12;
      } else {
        Renderer.titleFont.drawString(gc,"RECORDS",centerX,y,alignment);
        y+=10;
      }
      if(selected==3) {
        Renderer.bodyFont.drawString(gc,"HELP",centerX,y,alignment);
        y+=12;
      } else {
        Renderer.titleFont.drawString(gc,"HELP",centerX,y,alignment);
        y+=10;
      }
      if(selected==4) {
        Renderer.bodyFont.drawString(gc,"OPTIONS",centerX,y,alignment);
        y+=12;
      } else {
        Renderer.titleFont.drawString(gc,"OPTIONS",centerX,y,alignment);
        y+=10;
      }
      if(selected==5) {
        Renderer.bodyFont.drawString(gc,"ABOUT",centerX,y,alignment);
        y+=12;
      } else {
        Renderer.titleFont.drawString(gc,"ABOUT",centerX,y,alignment);
        y+=10;
      }
      if(selected==6) {
        Renderer.bodyFont.drawString(gc,"MORE GAMES",centerX,y,alignment);
        y+=12;
      } else {
        Renderer.titleFont.drawString(gc,"MORE GAMES",centerX,y,alignment);
        y+=10;
      }
      if(selected==7) {
        Renderer.bodyFont.drawString(gc,"EXIT",centerX,y,alignment);
      } else {
        Renderer.titleFont.drawString(gc,"EXIT",centerX,y,alignment);
      }
    }
    else {
      Renderer.titleFont.drawString(gc,"LOADING...",bluelava.screenWidth()/2,bluelava.screenHeight()-26,
                           1);
      // The text is also drawn onto the back buffer, because the next paint starts by copying that
      // buffer to the screen and would otherwise erase it.
      Renderer.titleFont.drawString(bluelava.backBuffer.getGraphics(),"LOADING...",bluelava.screenWidth()/2,bluelava.screenHeight()-26,
                           1);
      bluelava.initBar();
    }
  }

  /**
   * Commands 1 and 2 move the selection up or down, clamped to 0..7. Commands 5 and 22 activate
   * the selected entry. Every command, including ignored ones, is reported as handled.
   */
  public final boolean handleKey(int commandId) {
    switch(commandId) {
    case 1:
      if(selected>0) {
        selected--;
        bluelava.repaint2();
      }
      break;
    case 2:
      if(selected<7) {
        selected++;
        bluelava.repaint2();
      }
      break;
    case 5:
    case 22:
      switch(selected) {
      case 0:
        // The flag stays set only for the duration of replaceScreen, so a paint requested in that
        // window draws the loading text rather than the menu.
        loading=true;
        bluelava.repaint2();
        // Replace the main menu
        bluelava.replaceScreen("tetris",null);
        loading=false;
        break;
      case 1:
        bluelava.showScreen("gameselect",null);
        break;
      case 2:
        if(!bluelava.demoMode)
          bluelava.showScreen("records",null);
        else
          bluelava.showScreen("unavail",null);
        break;
      case 3:
        bluelava.showScreen("help",null);
        break;
      case 4:
        bluelava.showScreen("options",null);
        break;
      case 5:
        bluelava.showScreen("about",null);
        break;
      case 6:
        String uri;
        // If the property is absent, the returned null is passed to openUrl unchanged.
        uri=bluelava.midlet.getAppProperty("More-URI");
        bluelava.openUrl(uri);
        break;
      case 7:
        bluelava.showScreen("exitconfirm",null);
        break;
      default: ;
      }
      break;
    default:
    }
    return true;
  }

}
