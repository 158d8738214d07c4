import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Helper class for rendering the Tetris board, the held piece, the piece
 * currently being dropped and the side panels. Provides methods for initially
 * filling the panels as well as rendering only the changed panels.
 */
public final class BoardRenderer {

  public static BoardRenderer instance;

  /**
   * Shared by all tiles and the layout. It stays 0 (or its previous value) if no size from 3 to 12
   * fits the screen.
   */
  public static int blockSize;

  /**
   * Seven piece colours times sixteen edge variants. Index bits: 1 left, 2 bottom, 4 right, 8 top.
   * A set bit means that edge is not drawn.
   */
  public static Image[][] blockImages = new Image[7][16];
  public static Image[] borderImages=new Image[16];

  public BitmapFont font;

  public int width;
  public int height;

  // The left position of the board panel.
  public int boardX;
  // The left position of the playfield inside of the board panel
  // (adjacent to the border).
  public int boardPadX;
  // The top position of the playfield inside of the board panel.
  public int boardY;
  // The width of the board panel.
  public int boardPanelWidth;
  // The interior pixel width of the playfield.
  public int boardPixelWidth;
  // The interior pixel height of the playfield.
  public int boardPixelHeight;
  // The horizontal centre of the hold panel.
  public int holdX;
  // The vertical position of the held piece.
  public int holdY;
  // The height of the hold panel.
  public int holdHeight;
  // The base Y position for the level panel texts.
  public int holdTop;
  // The text X position for level panel.
  public int holdTextX;
  // The text Y position for current level.
  public int levelY;
  // The text Y position for current goal.
  public int goalY;
  // The left position of the next panel.
  public int nextX;
  // The text X position for next panel.
  public int nextTextX;
  // The top position of the next pieces inside of the next panel.
  public int nextY;
  // How much space to allocate to each next piece.
  public int nextCellSize;
  // The left position of the score panel.
  public int scoreX;
  // The top position of the score panel.
  public int scoreHeight;
  // The text X position for score panel.
  public int scoreTextX;
  // The text Y position for current score.
  public int scoreY;
  // The hold panel.
  public Image holdBuffer;
  // The level panel.
  public Image levelBuffer;
  // The next panel.
  public Image nextBuffer;
  // The game area panel.
  public Image boardBuffer;
  // The score panel.
  public Image scoreBuffer;
  public boolean initialized;

  public BoardRenderer() {
    instance = this;
  }

  public final void release() {
    instance=null;
    // Drops only the shared tiles and instance. The panel buffers remain on this object.
    for(int i=0;i<16;i++) borderImages[i]=null;
    for(int j=0;j<7;j++) {
      for(int i=0;i<16;i++) blockImages[j][i]=null;
    }
  }

  /**
   * Initialize the board area. This picks the block size, creates the block
   * tiles and renders the board art onto the backBuffer.
   */
  public final void init(int screenWidth, int screenHeight) {
    // Keeps the largest block size whose 10 columns plus both side panels fit the width, and whose
    // 20 rows plus 2 px fit the height. For 176x208: size 9 needs 90+40+41=171 px, while size 10
    // needs 188 px, so 9 wins.
    for(int i = 3; i <= 12;i++) {
      int boardPanelWidth = Math.max(i*4+4, 29);
      int french = Math.max(i*4+4, 41);

      if(((i*10)+boardPanelWidth+french) <= screenWidth
         && ((i*20)+2) <= screenHeight) {
        blockSize = i;
      }
    }
    bluelava.moveBar();
    if(font==null)
      font=new BitmapFont("/a5.fnt");
    bluelava.moveBar();
    for(int i=0; i<7; i++) {
      bluelava.moveBar();
      int r;
      int g;
      int b;

      switch (i) {
      case 0:
        r = 85;
        g = 85;
        b = 255;
        break;
      case 1:
        r = 255;
        g = 128;
        b = 0;
        break;
      case 2:
        r = 0;
        g = 192;
        b = 0;
        break;
      case 3:
        r = 255;
        g = 0;
        b = 0;
        break;
      case 4:
        r = 0;
        g = 240;
        b = 240;
        break;
      case 5:
        r = 240;
        g = 240;
        b = 0;
        break;
      case 6:
        r = 252;
        g = 10;
        b = 252;
        break;
      default:
        r = 0;
        g = 0;
        b = 0;
        break;
      }
      for(int t=0;t<16;t++) {
        blockImages[i][t]=Image.createImage(blockSize,blockSize);
        drawBlockTile(blockImages[i][t],r,g,b,t,blockSize);
      }
    }
    
    bluelava.moveBar();

    // Render border images; each bit of the index marks an edge that is not drawn.
    for(int i=0;i<16;i++) {
      borderImages[i]=Image.createImage(blockSize,blockSize);
      boolean left=(i&1)==0, bottom=(i&2)==0, right=(i&4)==0, top=(i&8)==0;
      Graphics g=borderImages[i].getGraphics();
      g.setColor(0,0,0);
      g.fillRect(0,0,blockSize,blockSize);
      g.setColor(255,0,0);
      int last=blockSize-1,secondLast=blockSize-2;

      if(left) drawBorderLine(g,0,0,0,bottom?secondLast:last);
      if(bottom) drawBorderLine(g,0,secondLast,right?secondLast:last,secondLast);
      if(right) drawBorderLine(g,secondLast,0,secondLast,bottom?secondLast:last);
      if(top) drawBorderLine(g,0,0,right?secondLast:last,0);

      if(!top&&!left) drawBorderLine(g,0,0,0,0);
      if(!top&&!right) drawBorderLine(g,secondLast,0,last,0);
      if(!bottom&&!left) drawBorderLine(g,0,secondLast,0,last);
      if(!bottom&&!right) {
        drawBorderLine(g,secondLast,secondLast,last,secondLast);
        drawBorderLine(g,secondLast,secondLast,secondLast,last);
      }
    }

    // width and height must be set before drawPanels, because the first call derives the whole
    // layout from them.
    this.width = screenWidth;
    this.height = screenHeight;

    bluelava.moveBar();

    drawPanels(1);
    drawPanels(1);
  }

  public final void drawBlockTile(Image image,int r,int g,int b, int pad,
                        int size) {
    Graphics gc=image.getGraphics();
    boolean left=(pad&1)==0, bottom=(pad&2)==0, right=(pad&4)==0, top=(pad&8)==0;
    int hilight=120;
    // Highlight adds 120 and saturates at 255 for bases of 135 or more. Shade subtracts 120 and
    // floors at 0. For example, 85 gives highlight 205 and shade 0.
    int br=r>=135?0xff:r+hilight;
    int bg=g>=135?0xff:g+hilight;
    int bb=b>=135?0xff:b+hilight;
    int dr=r<=(0xff&hilight)?0:r-hilight;
    int dg=g<=(0xff&hilight)?0:g-hilight;
    int db=b<=(0xff&hilight)?0:b-hilight;
    int last=size-1;
    int secondLast=last-1;

    gc.setColor(r,g,b);
    gc.fillRect(0,0,size,size);
    gc.setColor(br,bg,bb);
    if(left) drawBorderLine(gc,0,0,0,last);
    if(top) drawBorderLine(gc,0,0,last,0);

    // Drawn edges get a black outer line on the bottom/right with a shaded line inside it. The
    // top/left edges get the highlight.
    if(bottom) {
      gc.setColor(0x00,0x00,0x00);
      drawBorderLine(gc,0,last,last,last);
      gc.setColor(dr,dg,db);
      if(right) drawBorderLine(gc,0,secondLast,secondLast,secondLast);
      else drawBorderLine(gc,0,secondLast,last,secondLast);
    }
    if(right) {
      gc.setColor(0x00, 0x00, 0x00);
      drawBorderLine(gc,last,0,last,last);
      gc.setColor(dr,dg,db);
      if(bottom) drawBorderLine(gc,secondLast,0,secondLast,secondLast);
      else drawBorderLine(gc,secondLast,0,secondLast,last);
    }

    if(!top||!left) {
      gc.setColor(br,bg,bb);
      drawBorderLine(gc,0,0,0,0);
    }
    if(bottom&&left) {
      gc.setColor(r,g,b);
      drawBorderLine(gc,0,secondLast,0,secondLast);
    }
    if(top&&right) {
      gc.setColor(r,g,b);
      drawBorderLine(gc,secondLast,0,secondLast,0);
    }
    if(!(bottom||right)) {
      gc.setColor(0x00,0x00,0x00);
      drawBorderLine(gc,last,last,last,last);
      gc.setColor(dr,dg,db);
      drawBorderLine(gc,secondLast,secondLast,last,secondLast);
      drawBorderLine(gc,secondLast,secondLast,secondLast,last);
    }
  }

  /**
   * Endpoints are plotted separately so both end pixels are set whatever drawLine does with them.
   * This also lets zero-length calls draw single pixels.
   */
  public final void drawBorderLine(Graphics gc,int x1,int y1,int x2,int y2) {
    gc.drawLine(x1,y1,x2,y2);
    gc.drawLine(x1,y1,x1,y1);
    gc.drawLine(x2,y2,x2,y2);
  }

  public final void paint(Graphics gc,GameLogic logic) {
    // Nothing is drawn until drawPanels has created the buffers.
    if(!initialized) return;
      // First render the hold piece.
      if(logic.holdChanged) {
        Graphics holdGc=holdBuffer.getGraphics();
        // Each panel buffer is restored from the matching region of backBuffer before redrawing,
        // which erases old content. Negative offsets align the background with the buffer's screen
        // position.
        holdGc.drawImage(bluelava.backBuffer,0,0,Graphics.TOP|Graphics.LEFT);
        if(logic.heldPiece!=null) {
          if(!logic.isPaused()) {
            Piece holdPiece=logic.heldPiece.piece;
            int rot=logic.heldPiece.rotation;
            holdPiece.paintOutline(holdGc,holdX+holdPiece.getOffsetX(rot),holdY+
                                                                         holdPiece.getOffsetY(rot),rot);
            holdPiece.paint(holdGc,holdPiece.tiles,holdX+holdPiece.getOffsetX(rot),holdY+
                                                      holdPiece.getOffsetY(rot),rot);
          }
        }
        logic.clearHoldChanged();
      }
      // Cached panels are blitted every frame. They are only re-rendered when the model flags a
      // change.
      gc.drawImage(holdBuffer,0,0,Graphics.TOP|Graphics.LEFT);
      // Now render the level, goal and score.
      if(logic.stats.isDirty()) {
        Graphics levelGc=levelBuffer.getGraphics();

        levelGc.drawImage(bluelava.backBuffer,0,-holdHeight,Graphics.TOP|Graphics.LEFT);
        logic.stats.paintLevel(levelGc,holdTextX,levelY-10,goalY-10);

        Graphics scoreGc=scoreBuffer.getGraphics();
        scoreGc.drawImage(bluelava.backBuffer,-scoreX,-scoreHeight,Graphics.TOP|Graphics.LEFT);
        logic.stats.paintScore(scoreGc,scoreTextX,scoreY-10);

        logic.stats.clearDirty();
      }
      gc.drawImage(levelBuffer,0,holdHeight,Graphics.TOP|Graphics.LEFT);
      gc.drawImage(scoreBuffer,scoreX,scoreHeight,Graphics.TOP|Graphics.LEFT);

    // Render the playfield.
    if(logic.board.dirty) {
      Graphics boardGc=boardBuffer.getGraphics();
      boardGc.drawImage(bluelava.backBuffer,-boardX,0,Graphics.TOP|Graphics.LEFT);
      logic.board.paint(boardGc,boardPadX,boardY,blockSize);
    }
    gc.drawImage(boardBuffer,boardX,0,Graphics.TOP|Graphics.LEFT);
    if(logic.nextQueue.dirty) {
      Graphics nextGc=nextBuffer.getGraphics();
      nextGc.drawImage(bluelava.backBuffer,-nextX,0,Graphics.TOP|Graphics.LEFT);
      logic.nextQueue.paint(nextGc,nextTextX,nextY,nextCellSize);
    }
    gc.drawImage(nextBuffer,nextX,0,Graphics.TOP|Graphics.LEFT);
    if(logic.currentPiece!=null) {
      if(!logic.isPaused()) {
        // The falling piece is drawn straight to the screen each frame, clipped to the playfield
        // so cells above the top row stay hidden. The clip is left in place afterwards.
        gc.setClip(boardX+boardPadX,boardY,boardPixelWidth,boardPixelHeight);
        logic.currentPiece.paint(gc,boardX+boardPadX,boardY,blockSize);
      }
    }
  }

  /**
   * Requires a constructed, unreleased renderer.
   */
  public static final void redrawPanels(int colour) {
    instance.drawPanels(colour);
  }

  /**
   * Repaints the background with colour c plus the frame and labels into backBuffer. Layout and
   * buffers are computed only while the buffers are null, so later calls reuse the first layout.
   */
  public final void drawPanels(final int c) {
    Graphics gc=bluelava.backBuffer.getGraphics();
    Renderer.renderBackground(bluelava.backBuffer,c);

    if(boardBuffer==null) {
      boardPixelWidth=blockSize*10;
      boardPixelHeight=blockSize*20;
      // Leave room for an extended border.
      boardPanelWidth=boardPixelWidth+3;
      // X position of the board panel.
      this.boardX=((width-boardPanelWidth)/2)-3;
      // Left position of the playfield.
      boardPadX=2;
      this.boardY=(height-boardPixelHeight)/2;
      boardBuffer=Image.createImage(boardPanelWidth,height);
    }
    gc.setColor(0,0,0);
    gc.fillRect(boardX+boardPadX-1,boardY,boardPixelWidth+1,boardPixelHeight);
    gc.setColor(0,200,255);
    gc.drawRect(boardX+boardPadX-2,boardY-1,boardPixelWidth+2,boardPixelHeight+1);

    if(holdBuffer==null) {
      int px=boardX; // This sets the width
      // The hold panel spans the area left of the board. Its height covers the label plus a
      // 4-block piece area, e.g. 14+7+36+2 = 59.
      int h=boardY+7+blockSize*4+2;
      holdX=px/2;
      holdY=h-blockSize*2;
      holdBuffer=Image.createImage(px,h);
    }
    font.drawString(gc,"HOLD",holdX,boardY-1,1);

    // Depends on holdBuffer already existing, because its size sets the level panel's width and
    // top offset.
    if(levelBuffer==null) {
      int px=holdBuffer.getWidth();
      holdHeight=holdBuffer.getHeight();
      holdTextX=px/2;
      int py=height-holdHeight;
      holdTop=boardY+boardPixelHeight-68-holdHeight;
      levelY=holdTop+23;
      goalY=holdTop+54;
      levelBuffer=Image.createImage(px,py);
    }
    // Labels sit 20 px above their value positions; the values are painted 10 px above those
    // positions.
    if(GameScreen.gameMode==0)
      font.drawString(gc,"LVL",holdTextX,holdHeight+levelY-20,1);
    else font.drawString(gc,"TIME",holdTextX,holdHeight+levelY-20,1);
    font.drawString(gc,"GOAL",holdTextX,holdHeight+goalY-20,1);

    if(nextBuffer==null) {
      nextX=boardX+boardPanelWidth;
      int px=width-nextX;
      nextTextX=px/2;
      nextCellSize=blockSize*2+3;
      nextY=boardY+7+4+blockSize+6;
      nextBuffer=Image.createImage(px,nextY+nextCellSize*4);
    }
    font.drawString(gc,"NEXT",nextX+nextTextX,boardY-1,1);
    // Depends on nextBuffer already existing. scoreY is chosen so the score value lines up with
    // the goal value on screen: both end at holdHeight+goalY.
    if(scoreBuffer==null) {
      int px2=nextBuffer.getWidth();
      scoreX=nextX;
      scoreHeight=nextBuffer.getHeight();
      int px=height-scoreHeight;
      scoreTextX=px2/2;
      scoreY=holdHeight+goalY-scoreHeight;
      scoreBuffer=Image.createImage(px2,px);
    }
    font.drawString(gc,"SCORE",scoreX+scoreTextX,scoreHeight+scoreY-20,1);
    initialized=true;
  }

}
