import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameControl
{
  public static boolean active = false;
  public static boolean showPleaseWait;
  public static GameCanvas canvas;
  public static int screenState = -1;
  public static GameMIDletWSOP2 midlet;
  public static int idleThreshold = 0;
  public static int pendingCode = 2000000000;
  public static int connectionState;
  private static boolean repainted = false;
  public static boolean paused;
  public static Display display;
  public static int canvasHeight;
  public static int canvasWidth;
  public static Image backBuffer = null;
  private static String pendingMessage = null;
  public static GlyphFont highlightFont = new GlyphFont(Font.getDefaultFont(), 16777215, 0);
  public static GlyphFont textFont = new GlyphFont(Font.getDefaultFont(), 15906560, 0);
  private static long lastFrameTime;
  private static boolean suspended;
  public static int dialogFrames;
  public static int frameSkip = 0;
  public static Thread gameThread;
  public static Thread controlThread;
  public static String demoUrl;
  public static String demoPlayExpiredText;
  public static String demoUpgradePrompt;
  public static String demoTimeExpiredUrlText;
  public static String demoTimeExpiredPrompt;
  public static String demoActivationCountText;
  public static String demoTimeLimitText;
  public static int demoTimeLimit;
  public static int demoFlags;
  public static boolean demoEnabled = false;
  public static String demoUpgradeLabel;
  public static String demoUpgradeUrlText;
  public static String demoDenyAccessText;
  public static String wapType;
  public static String wapMenu;
  public static String wapUrl;
  public static String wapText;
  public static boolean noVibration = false;
  public static boolean noSoundSetting = false;
  public static boolean noSettings = false;
  public static boolean useDoubleBuffer = false;
  public static boolean ignoreNotify = false;
  public static int canvasVariance;
  public static String midletVersion;
  public static int keyFlags;
  public static int commandFlags;
  private static Command plusCommand;
  private static Command minusCommand;
  public static char[] rightSoftkeyText;
  public static char[] leftSoftkeyText;
  public static int plusPriority;
  public static int minusPriority;
  private static final char[] blankChars = " ".toCharArray();
  public static String appTitle;
  public static String appUrl;
  public static String fatalErrorText;
  public static char[] cancelLabel;
  public static char[] backLabel;
  public static char[] selectLabel;
  public static char[] menuLabel;
  public static char[] okLabel = "OK".toCharArray();
  public static char[] deleteLabel = "DELETE".toCharArray();
  private static int[] resourceIds;
  public static int textOffset = 0;
  public static boolean firstPaint = true;
  public static boolean frameReady = false;
  public static boolean pendingReset = false;
  public static int leftKeyCode;
  public static int rightKeyCode;
  public static int backKeyCode;
  public static int remainingPlays = 0;
  public static int playLimit;
  public static int gameLimit;
  public static int activeRuns;
  public static String careerDemoText;
  public static String careerFailureText;
  public static String careerUpsellText;
  public static String resetLabel;
  public static String confirmLabel;

  public static GameCanvas startGame()
  {
    loadAppDescriptor();
    initCommands();
    canvas = new GameCanvas();
    screenState = -2;
    paused = false;
    SceneController.handleEvent(-2000000004, 0, null);
    MenuScreen.dispatch(-2000000004, 0, null);
    ConfirmScreen.handleEvent(-2000000004, 0, null);
    SequenceRunner.dispatch(-2000000004, 0, null);
    RecordStorage.open(4);
    loadRecordState();
    setCanvasSize(canvas.getWidth(), canvas.getHeight() + canvasVariance);
    changeState(0);
    startThread();
    return canvas;
  }

  public static void setCanvasSize(int width, int height)
  {
    if ((useDoubleBuffer) && ((height != canvasHeight) || (width != canvasWidth)))
    {
      backBuffer = null;
      backBuffer = Image.createImage(width, height);
    }
    canvasWidth = width;
    canvasHeight = height;
  }

  private static void startThread()
  {
    lastFrameTime = System.currentTimeMillis();
    gameThread = new Thread(canvas);
    gameThread.start();
  }

  private static void initCommands()
  {
    if (GameCanvas.paused)
    {
      plusPriority = 2;
      minusPriority = 1;
    }
    else
    {
      plusPriority = 1;
      minusPriority = 2;
    }
    plusCommand = new Command("+", 1, plusPriority);
    minusCommand = new Command("-", 1, minusPriority);
  }

  private static void loadAppDescriptor()
  {
    midletVersion = AppUtil.getAppProperty(midlet, "MIDlet-Version");
    if (midletVersion == null)
      midletVersion = "0.0.0";
    String leftKey;
    leftKeyCode = ((leftKey = AppUtil.getAppProperty(midlet, "Glu-Left-Key-Code")) == null ? -6 : Integer.parseInt(leftKey));
    String rightKey;
    rightKeyCode = ((rightKey = AppUtil.getAppProperty(midlet, "Glu-Right-Key-Code")) == null ? -7 : Integer.parseInt(rightKey));
    String backKey;
    backKeyCode = ((backKey = AppUtil.getAppProperty(midlet, "Glu-Back-Key-Code")) == null ? 255 : Integer.parseInt(backKey));
    String softkeyReverse;
    GameCanvas.setPaused(StringUtil.parseBoolean(softkeyReverse = AppUtil.getAppProperty(midlet, "Glu-Softkey-Reverse")));
    demoEnabled = StringUtil.parseBoolean(AppUtil.getAppProperty(midlet, "Glu-Demo-Enabled"));
    if (demoEnabled)
    {
      demoUrl = AppUtil.getAppProperty(midlet, "Glu-Demo-URL");
      demoPlayExpiredText = AppUtil.getAppProperty(midlet, "Glu-Demo-Play-Expired-Text");
      demoTimeExpiredUrlText = AppUtil.getAppProperty(midlet, "Glu-Demo-Time-Expired-URL-Text");
      demoTimeExpiredUrlText = StringUtil.formatPlaceholders(demoTimeExpiredUrlText, new String[] { demoUrl });
      demoTimeExpiredPrompt = AppUtil.getAppProperty(midlet, "Glu-Demo-Time-Expired-Prompt-Text");
      demoUpgradePrompt = AppUtil.getAppProperty(midlet, "Glu-Demo-Upgrade-Prompt-Text");
      demoUpgradeUrlText = AppUtil.getAppProperty(midlet, "Glu-Demo-Upgrade-URL-Text");
      demoUpgradeUrlText = StringUtil.formatPlaceholders(demoUpgradeUrlText, new String[] { demoUrl });
      demoActivationCountText = AppUtil.getAppProperty(midlet, "Glu-Demo-Info-Activation-Count-Text");
      demoTimeLimitText = AppUtil.getAppProperty(midlet, "Glu-Demo-Info-Time-Limit-Text");
      demoUpgradeLabel = AppUtil.getAppProperty(midlet, "Glu-Demo-Upgrade");
      demoDenyAccessText = AppUtil.getAppProperty(midlet, "Glu-Demo-Deny-Access-Text");
      String timeLimit;
      if ((timeLimit = AppUtil.getAppProperty(midlet, "Glu-Demo-Time-Limit")) != null)
      {
        demoFlags |= 2;
        demoTimeLimit = Integer.parseInt(timeLimit);
      }
      String playLimitText;
      if ((playLimitText = AppUtil.getAppProperty(midlet, "Glu-Demo-Play-Limit")) != null)
      {
        demoFlags |= 4;
        playLimit = Integer.parseInt(playLimitText);
      }
      String gameLimitText;
      if ((gameLimitText = AppUtil.getAppProperty(midlet, "Glu-Demo-Game-Limit")) != null)
      {
        demoFlags |= 1;
        gameLimit = (gameLimitText == null ? 5 : Integer.parseInt(gameLimitText));
      }
    }
    String variance;
    canvasVariance = ((variance = AppUtil.getAppProperty(midlet, "Glu-Canvas-Variance")) == null ? 0 : Integer.parseInt(variance));
    wapType = AppUtil.getAppProperty(midlet, "Glu-Wap-Type");
    wapMenu = AppUtil.getAppProperty(midlet, "Glu-Wap-Menu");
    wapUrl = AppUtil.getAppProperty(midlet, "Glu-Wap-URL");
    wapText = AppUtil.getAppProperty(midlet, "Glu-Wap-Text");
    AppUtil.getAppProperty(midlet, "Glu-Wap-Confirm");
    noVibration = StringUtil.parseBoolean(AppUtil.getAppProperty(midlet, "Glu-No-Vibration"));
    noSettings = StringUtil.parseBoolean(AppUtil.getAppProperty(midlet, "Glu-No-Settings"));
    useDoubleBuffer = StringUtil.parseBoolean(AppUtil.getAppProperty(midlet, "Glu-Use-Double-Buffer"));
    ignoreNotify = StringUtil.parseBoolean(AppUtil.getAppProperty(midlet, "Glu-Ignore-Notify"));
    ResourceLoader.testLocalisation = StringUtil.parseBoolean(AppUtil.getAppProperty(midlet, "Glu-Test-Localisation"));
    String idle;
    if ((idle = AppUtil.getAppProperty(midlet, "Glu-Idle-Threshold")) != null)
      idleThreshold = Integer.parseInt(idle);
    AppUtil.getAppProperty(midlet, "Glu-Sound-Type");
    selectLanguage(AppUtil.getAppProperty(midlet, "Glu-Locale"));
    showPleaseWait = StringUtil.parseBoolean(AppUtil.getAppProperty(midlet, "Glu-Show-Please-Wait"));
    noSoundSetting = StringUtil.parseBoolean(AppUtil.getAppProperty(midlet, "Glu-No-Sound-Setting"));
  }

  public static void loadStrings()
  {
    appTitle = ResourceLoader.getString(570360069);
    appUrl = ResourceLoader.getString(570360072);
    SceneController.soundPromptText = ResourceLoader.getString(570360076);
    SceneController.loadingText = ResourceLoader.getString(570360077);
    MenuLabels.label4 = ResourceLoader.getString(570360188);
    MenuLabels.label5 = ResourceLoader.getString(570360189);
  }

  public static void loadResources()
  {
    ResourceLoader.release(621347289);
    ResourceLoader.release(621347263);
    ResourceLoader.beginLoad();
    okLabel = ResourceLoader.getString(570360070).toCharArray();
    cancelLabel = ResourceLoader.getString(570360071).toCharArray();
    backLabel = ResourceLoader.getString(570360073).toCharArray();
    selectLabel = ResourceLoader.getString(570360075).toCharArray();
    menuLabel = ResourceLoader.getString(570360090).toCharArray();
    resourceIds = ResourceLoader.getIntArray(0);
    MenuLabels.label1 = ResourceLoader.getString(0);
    MenuLabels.label2 = ResourceLoader.getString(570360190);
    MenuLabels.label3 = ResourceLoader.getString(570360191);
    ResourceLoader.endLoad();
  }

  private static void loadRecordState()
  {
    int loaded = 0;
    if (RecordStorage.exists(0))
      try
      {
        byte[] bs = RecordStorage.read(0, 1);
        DataInputStream stream;
        SoundPlayer.vibrationEnabled = (stream = new DataInputStream(new ByteArrayInputStream(bs))).readBoolean();
        MenuScreen.selectedIndex = stream.readInt();
        MenuScreen.selectedLevel = stream.readInt();
        stream.close();
        loaded = 1;
      }
      catch (IOException e1)
      {
        RecordStorage.delete(0);
        loaded = 0;
      }
    if (loaded == 0)
    {
      fatalErrorText = ResourceLoader.getString(570360074);
      SoundPlayer.vibrationEnabled = false;
      AlertDialog.initDefaults(fatalErrorText);
    }
  }

  public static void saveRecordState()
  {
    try
    {
      ByteArrayOutputStream stream = new ByteArrayOutputStream();
      DataOutputStream stream1;
      (stream1 = new DataOutputStream(stream)).writeBoolean(SoundPlayer.vibrationEnabled);
      stream1.writeInt(MenuScreen.selectedIndex);
      stream1.writeInt(MenuScreen.selectedLevel);
      RecordStorage.write(0, 1, stream.toByteArray());
    }
    catch (IOException e1)
    {
      throw new RuntimeException();
    }
  }

  // Finds the locale's position in a NUL-separated list; unknown locales fall back to index 0.
  private static void selectLanguage(String language)
  {
    if ("multi".equals(language))
      return;
    int localeIndex = 0;
    int searchFrom = 0;
    int found;
    while (((found = "en\0".indexOf(0, searchFrom)) != -1) && (!"en\0".substring(searchFrom, found).equals(language)))
    {
      searchFrom = found + 1;
      localeIndex++;
    }
    if (found == -1)
      localeIndex = 0;
    ResourceLoader.loadLanguage(StringUtil.charPairToInt("\u0800\b", localeIndex));
    StringUtil.charPairToInt("\0\u0001", localeIndex);
  }

  public static void runLoop()
  {
    Thread thread = Thread.currentThread();
    while (controlThread != null)
    {
      AppUtil.sleep(50L);
      if (gameThread != thread)
        return;
    }
    controlThread = thread;
    while (gameThread == controlThread)
      try
      {
        long currentTimeMillis;
        long elapsed = (currentTimeMillis = System.currentTimeMillis()) - lastFrameTime + 1L;
        lastFrameTime = currentTimeMillis;
        if ((idleThreshold > 0) && (elapsed > idleThreshold))
        {
          pauseGame();
          resumeGame();
        }
        if ((paused) || (suspended))
          AppUtil.sleep(50L);
        else
          synchronized (canvas)
          {
            handleEvent(-2000000009, (int)elapsed, null);
            frameReady = true;
            if (pendingReset)
              clearCommandFlags();
            if (pendingCode < 0)
            {
              int code = pendingCode;
              pendingCode = 2000000000;
              changeState(code);
            }
          }
        repainted = true;
        canvas.repaint();
        canvas.serviceRepaints();
        long frameDelay = 100L;
        if (frameSkip == 0)
        {
          frameDelay = Math.max(0L - (System.currentTimeMillis() - currentTimeMillis), 15L);
        }
        if (frameDelay > 0L)
          AppUtil.sleep(frameDelay);
      }
      catch (Exception e1)
      {
        DebugLog.print("Ex in Control.run() (trace=\"" + DebugLog.lastMessage + "\"): " + e1.toString(), true);
        gameThread = null;
      }
    controlThread = null;
  }

  public static synchronized boolean handleEvent(int eventCode, int param, Object data)
  {
    boolean handled = false;
    try
    {
      switch (screenState)
      {
        case 0:
          handled = SceneController.handleEvent(eventCode, param, data);
          break;
        case 1:
          handled = MenuScreen.dispatch(eventCode, param, data);
          break;
        case 2:
          handled = ConfirmScreen.handleEvent(eventCode, param, data);
          break;
        case 3:
          handled = SequenceRunner.dispatch(eventCode, param, data);
          break;
      }
      if (!handled)
        handled = (MenuLabels.handleEvent(eventCode, param) | KeyHandler.handleEvent(eventCode, param, data));
    }
    catch (Exception e1)
    {
      e1.printStackTrace();
      DebugLog.print("Ex in Control.event() [" + DebugLog.blank() + "] (trace=\"" + DebugLog.getLastMessage() + "\"): " + e1.toString(), true);
      gameThread = null;
    }
    return handled;
  }

  // Picks the next screen from the current one and the result code; -3 exits the application.
  private static void changeState(int code)
  {
    int nextState = -1;
    states: switch (screenState)
    {
      case -2:
        nextState = 0;
        break;
      case 0:
        nextState = 1;
        break;
      case 1:
        if (code == -1)
        {
          clearKeyFlags();
          commandFlags = 0;
          SoundPlayer.stopClip();
          SoundPlayer.releaseClip(721486258);
          nextState = 2;
          break;
        }
        else if (code != 45)
          SequenceRunner.setScript(SequenceRunner.initialSteps, SequenceRunner.defaultArgs);
        nextState = 3;
        break;
      case 3:
        if (code == -1)
        {
          pendingMessage = null;
          nextState = 1;
        }
        else
        {
          nextState = -3;
        }
        break;
      case 2:
        switch (code)
        {
          case -2000000004:
            break;
          case -2000000000:
            nextState = 1;
            break states;
          case -1:
            AlertDialog.show(ConfirmScreen.getText(), ConfirmScreen.getTitle());
            saveRecordState();
            break;
          default:
            break states;
        }
        pendingCode = -2000000004;
        screenState = 1;
        return;
    }
    if (nextState == -3)
    {
      gameThread = null;
      exitApp();
      return;
    }
    if (nextState != -1)
    {
      handleEvent(-2000000008, 0, null);
      System.gc();
      screenState = nextState;
      clearKeyFlags();
      commandFlags = 0;
      switchScreen(false);
    }
  }

  private static void switchScreen(boolean fromSaved)
  {
    if (fromSaved)
    {
      setSuspended(true);
      startConnection(2, null);
      return;
    }
    handleEvent(-2000000005, 0, null);
    ResourceLoader.beginLoad();
    handleEvent(-2000000006, 0, null);
    ResourceLoader.endLoad();
    handleEvent(-2000000007, 0, null);
    setSuspended(false);
  }

  public static void releaseResources()
  {
    MenuScreen.dispatch(-2000000005, 0, null);
    ResourceLoader.release(587268503);
    ResourceLoader.release(587268503);
    if (resourceIds != null)
      for (int i = 0; i < resourceIds.length; i++)
        ResourceLoader.release(resourceIds[i]);
    ResourceLoader.release(0);
    ResourceLoader.release(0);
    resourceIds = null;
  }

  public static void reloadResources()
  {
    MenuScreen.dispatch(-2000000006, 0, null);
    highlightFont = new GlyphFont(570491290, 587268503);
    textFont = new GlyphFont(654180355, 587268503);
    if (demoPlayExpiredText == null)
      demoPlayExpiredText = ResourceLoader.getString(0);
    if (wapText == null)
      wapText = ResourceLoader.getString(0);
    GameState.highlightSprite = ImageDecoder.decode(ResourceLoader.getImageBytes(570491286));
    GameState.textSprite = ImageDecoder.decode(ResourceLoader.getImageBytes(570491285));
  }

  public static void exitApp()
  {
    SoundPlayer.stopClip();
    if (pendingMessage != null)
    {
      GameCanvas.exitToUrl(midlet, pendingMessage);
      return;
    }
    midlet.notifyDestroyed();
  }

  public static boolean handleKey(int keyCode)
  {
    Object data = null;
    Command command;
    if ((keyCode == leftKeyCode) || (keyCode == -leftKeyCode))
      command = GameCanvas.paused ? minusCommand : plusCommand;
    else if ((keyCode == rightKeyCode) || (keyCode == -rightKeyCode))
      command = GameCanvas.paused ? plusCommand : minusCommand;
    else if (keyCode == backKeyCode)
      command = minusCommand;
    else
      return false;
    if (((command == minusCommand) && (!String.valueOf(leftSoftkeyText).trim().equals(" ".trim()))) || ((command == plusCommand) && (!String.valueOf(rightSoftkeyText).trim().equals(" ".trim()))))
    {
      applyCommandPriority(command);
      return true;
    }
    if (keyCode == backKeyCode)
      return false;
    return true;
  }

  public static void paint(Graphics graphics)
  {
    if (!repainted)
      return;
    synchronized (canvas)
    {
      Graphics graphics1 = backBuffer != null ? backBuffer.getGraphics() : graphics;
      if (paused)
      {
        Overlay.paintAt(graphics1, 0);
        graphics1.setColor(16777215);
        graphics1.drawString("PAUSED", canvasWidth / 2, 0, 17);
      }
      else if (suspended)
      {
        String label;
        switch (connectionState)
        {
          case 1:
            label = "Connecting";
            break;
          case 2:
            label = ResourceLoader.getString(570360077);
            break;
          default:
            label = "Processing";
        }
        int boxX = (canvasWidth - 100) / 2;
        int boxY = (canvasHeight - 30) / 2;
        if (dialogFrames == 0)
        {
          graphics1.setColor(0);
          graphics1.fillRoundRect(boxX, boxY, 100, 30, 5, 5);
          graphics1.setColor(15906560);
          graphics1.drawRoundRect(boxX, boxY, 100, 30, 5, 5);
          graphics1.drawRoundRect(boxX + 1, boxY + 1, 98, 28, 5, 5);
          dialogFrames++;
        }
        graphics1.setColor(AppUtil.adjustColor(16777215));
        graphics1.drawString(label, boxX + (100 - Font.getDefaultFont().stringWidth(label)) / 2, boxY + (30 - Font.getDefaultFont().getHeight()) / 2, 0);
      }
      else
      {
        if (firstPaint)
        {
          Overlay.paint(graphics1);
          Overlay.paintAt(graphics1, 0);
          firstPaint = false;
        }
        handleEvent(-2000000010, 0, graphics1);
        if (pendingCode == 3)
        {
          drawSoftkeys(graphics1, 0);
          Overlay.paint(graphics1);
        }
        else if (textOffset > 0)
        {
          drawSoftkeys(graphics1, textFont.lineHeight - textOffset);
          Overlay.paint(graphics1);
        }
      }
      Overlay.paint(graphics1);
      DebugLog.paint(graphics1);
      if (backBuffer != null)
        graphics.drawImage(backBuffer, 0, 0, 0);
    }
    repainted = false;
  }

  public static void requestRepaint()
  {
    repainted = true;
    canvas.repaint();
    canvas.serviceRepaints();
  }

  private static void setSuspended(boolean suspended)
  {
    GameControl.suspended = suspended;
    dialogFrames = 0;
  }

  public static void pauseGame()
  {
    if (!paused)
    {
      SoundPlayer.stopClip();
      ResourceLoader.setPaused(true);
      clearCommandFlags();
      gameThread = null;
      paused = true;
    }
  }

  public static void resumeGame()
  {
    KeyHandler.needsRedraw = true;
    if (paused)
    {
      paused = false;
      ResourceLoader.setPaused(false);
      handleEvent(-2000000002, 0, null);
      startThread();
    }
  }

  public static boolean hasCommand(int flag)
  {
    if ((commandFlags & flag) == flag)
      return true;
    return false;
  }

  public static boolean hasKeyFlag(int flag)
  {
    if ((keyFlags & flag) == flag)
      return true;
    return false;
  }

  public static boolean consumeKeyFlag(int flag)
  {
    boolean wasSet = hasKeyFlag(flag);
    keyFlags &= ~flag;
    return wasSet;
  }

  public static void setKeyFlag(int flag)
  {
    keyFlags |= flag;
  }

  public static void clearKeyFlags()
  {
    keyFlags = 0;
  }

  public static void addCommandFlag(int flag)
  {
    if ((flag != 4194304) && (flag != 2097152))
    {
      commandFlags |= flag;
    }
  }

  public static void clearCommandFlags()
  {
    commandFlags = 0;
  }

  public static void applyCommandPriority(Command command)
  {
    if (command != null)
    {
      int priority;
      if ((priority = command.getPriority()) == plusPriority)
        setKeyFlag(4194304);
      else if (priority == minusPriority)
        setKeyFlag(2097152);
    }
  }

  // Draws the softkey labels with sprites when they are loaded, otherwise as text.
  private static void drawSoftkeys(Graphics graphics, int offset)
  {
    if ((GameState.highlightSprite != null) && (GameState.textSprite != null))
    {
      int bottom = graphics.getClipY() + graphics.getClipHeight();
      int clipX;
      int rightX = (clipX = graphics.getClipX()) + graphics.getClipWidth() + 0;
      FontSprite leftSprite = null;
      FontSprite rightSprite = null;
      if (GameCanvas.paused)
      {
        if (leftSoftkeyText != blankChars)
          leftSprite = GameState.textSprite;
        if (rightSoftkeyText != blankChars)
          rightSprite = GameState.highlightSprite;
      }
      else
      {
        if (leftSoftkeyText != blankChars)
          rightSprite = GameState.textSprite;
        if (rightSoftkeyText != blankChars)
          leftSprite = GameState.highlightSprite;
      }
      if (leftSprite != null)
        leftSprite.drawWithAnchor(graphics, clipX + 3, bottom - 2 + offset, 36);
      if (rightSprite != null)
        rightSprite.drawWithAnchor(graphics, rightX - 5 - rightSprite.width, bottom - 2 + offset, 36);
      return;
    }
    GlyphFont font;
    int height;
    height = (font = textFont).lineHeight;
    char[] cs;
    if ((cs = GameCanvas.paused ? leftSoftkeyText : rightSoftkeyText) != blankChars)
    {
      graphics.setColor(0);
      graphics.fillRect(0, canvasHeight - height + offset, textFont.charArrayWidth(cs) + 2, height);
      graphics.setColor(16777215);
      font.drawChars(graphics, cs, 2, canvasHeight + offset, 36);
    }
    char[] cs1;
    if ((cs1 = GameCanvas.paused ? rightSoftkeyText : leftSoftkeyText) != blankChars)
    {
      graphics.setColor(0);
      int rightWidth = font.charArrayWidth(cs1) + 2;
      graphics.fillRect(canvasWidth - rightWidth, canvasHeight - height + offset, canvasWidth, height);
      graphics.setColor(16777215);
      font.drawChars(graphics, cs1, canvasWidth, canvasHeight + offset, 40);
    }
  }

  public static void setSoftkeys(int flags)
  {
    switch (flags & 0x5)
    {
      case 1:
        rightSoftkeyText = okLabel;
        break;
      case 4:
        rightSoftkeyText = cancelLabel;
        break;
      default:
        rightSoftkeyText = blankChars;
    }
    switch (flags & 0x3A)
    {
      case 2:
        leftSoftkeyText = backLabel;
        break;
      case 8:
        leftSoftkeyText = selectLabel;
        break;
      case 16:
        leftSoftkeyText = menuLabel;
        break;
      case 32:
        leftSoftkeyText = deleteLabel;
        break;
      default:
        leftSoftkeyText = blankChars;
    }
    textOffset = textFont.lineHeight;
  }

  public static void initMenuStrings()
  {
    if (!MenuScreen.initialized)
    {
      ResourceLoader.getString(0);
      MenuScreen.moreGamesLabel = wapMenu;
      ResourceLoader.getString(570360064);
      MenuScreen.playLabel = ResourceLoader.getString(570360078);
      MenuScreen.settingsLabel = ResourceLoader.getString(570360079);
      MenuScreen.soundLabel = ResourceLoader.getString(570360088);
      MenuScreen.helpLabel = ResourceLoader.getString(570360081);
      MenuScreen.exitLabel = ResourceLoader.getString(570360080);
      MenuScreen.aboutLabel = ResourceLoader.getString(570360089);
      MenuScreen.quitLabel = ResourceLoader.getString(570360090);
      Vector vector;
      (vector = new Vector(10)).addElement(MenuScreen.playLabel);
      vector.addElement(MenuScreen.settingsLabel);
      if (!noSettings)
        vector.addElement(MenuScreen.soundLabel);
      if (MenuScreen.moreGamesLabel != null)
        vector.addElement(MenuScreen.moreGamesLabel);
      if (demoEnabled)
        vector.addElement(demoUpgradeLabel);
      vector.addElement(MenuScreen.helpLabel);
      vector.addElement(MenuScreen.exitLabel);
      vector.addElement(MenuScreen.aboutLabel);
      vector.addElement(MenuScreen.quitLabel);
      MenuScreen.mainMenuItems = StringUtil.toStringArray(vector);
      MenuScreen.languageNames = new String[] { ResourceLoader.getString(570360085), ResourceLoader.getString(570360084), ResourceLoader.getString(570360086) };
      MenuScreen.option0 = StringUtil.replaceAll(ResourceLoader.getString(570360083), "%0s", MenuScreen.languageNames[0]);
      MenuScreen.option1 = StringUtil.replaceAll(ResourceLoader.getString(570360083), "%0s", MenuScreen.languageNames[1]);
      MenuScreen.option2 = StringUtil.replaceAll(ResourceLoader.getString(570360083), "%0s", MenuScreen.languageNames[2]);
      MenuScreen.optionLabels = new String[] { MenuScreen.option0, MenuScreen.option1, MenuScreen.option2 };
      MenuScreen.labelTexts = new String[] { "", MenuScreen.optionLabels[MenuScreen.selectedIndex], MenuLabels.extraText };
      MenuScreen.onLabel = ResourceLoader.getString(570360101);
      MenuScreen.offLabel = ResourceLoader.getString(570360102);
      MenuScreen.toggleLabels = new String[] { MenuScreen.onLabel, MenuScreen.offLabel };
      MenuScreen.levelLabels = new String[] { StringUtil.formatPlaceholders(ResourceLoader.getString(570360110), new String[] { "1" }), StringUtil.formatPlaceholders(ResourceLoader.getString(570360110), new String[] { "2" }), StringUtil.formatPlaceholders(ResourceLoader.getString(570360110), new String[] { "3" }), ResourceLoader.getString(570360111) };
      MenuScreen.levelOptions = new String[] { MenuScreen.optionLabels[MenuScreen.selectedIndex], MenuScreen.levelLabels[MenuScreen.selectedLevel] };
      MenuScreen.newGameLabel = ResourceLoader.getString(570360104);
      MenuScreen.continueLabel = ResourceLoader.getString(570360106);
      MenuScreen.optionsLabel = ResourceLoader.getString(570360107);
      MenuScreen.exitPromptLabel = ResourceLoader.getString(570360108);
      MenuScreen.hintLabel = ResourceLoader.getString(570360113);
      MenuScreen.hintTextLabel = ResourceLoader.getString(570360114);
      MenuScreen.infoLabel = ResourceLoader.getString(570360115);
      MenuScreen.creditsLabel = ResourceLoader.getString(570360112);
      MenuScreen.backLabel2 = ResourceLoader.getString(570360082);
      MenuScreen.tipLabel = ResourceLoader.getString(570360109);
      MenuScreen.timeLabel = StringUtil.replaceAll(ResourceLoader.getString(570360172), "%0s", ResourceLoader.getString(570360170));
      MenuScreen.timeValueLabel = StringUtil.replaceAll(ResourceLoader.getString(570360172), "%0s", ResourceLoader.getString(570360171));
      MenuScreen.balanceLabel = ResourceLoader.getString(570360173);
      MenuScreen.blindLabel = ResourceLoader.getString(570360174);
      MenuScreen.raiseLabel = ResourceLoader.getString(570360175);
      MenuScreen.callLabel = ResourceLoader.getString(570360176);
      MenuScreen.foldLabel = ResourceLoader.getString(570360177);
      MenuScreen.checkLabel = ResourceLoader.getString(570360178);
      MenuScreen.allInLabel = ResourceLoader.getString(570360179);
      MenuScreen.potLabel = ResourceLoader.getString(570360180);
      MenuScreen.handLabel = ResourceLoader.getString(570360181);
      MenuScreen.boardLabel = ResourceLoader.getString(570360182);
      MenuScreen.rankLabel = ResourceLoader.getString(570360183);
      MenuScreen.suitLabel = ResourceLoader.getString(570360184);
      MenuScreen.seatLabel = ResourceLoader.getString(570360185);
      MenuScreen.dealerLabel = ResourceLoader.getString(570360186);
      ConfirmScreen.confirmText = ResourceLoader.getString(0);
      Check.run();
      MenuScreen.initialized = true;
      ResourceLoader.loadAll();
    }
  }

  // Fills the menu texts and player names once the strings are loaded, and reads the demo plays left.
  public static void finishLoading()
  {
    String[] t = new String[42];
    for (int i = 0; i < t.length; i++)
      t[i] = ResourceLoader.getString(570360200 + i);
    MenuScreen.bettingMenuItems = new String[] { t[0], t[1] };
    MenuScreen.raiseLabel = t[0];
    MenuScreen.statisticsLabel = t[1];
    MenuScreen.settingsOptions = new String[] { t[2], t[3], t[4] };
    MenuScreen.rankNames = MenuScreen.settingsOptions;
    MenuScreen.raiseOptions = new String[] { t[5], t[6], t[7], t[8] };
    MenuScreen.settingsItems = new String[2];
    MenuScreen.raiseMenuItems = new String[] { t[2], t[5] };
    MenuScreen.balancePrefix = t[9];
    MenuScreen.statsTemplate = t[10];
    MenuScreen.smallBlindText = t[11];
    MenuScreen.bigBlindText = t[12];
    MenuScreen.costText = t[13];
    MenuScreen.subtitleText = t[14];
    MenuScreen.optionsTitle = MenuScreen.optionsLabel;
    MenuScreen.aboutText = t[15];
    MenuScreen.okText = t[16];
    MenuScreen.promptMessage = t[17];
    MenuScreen.handCountTemplate = t[18];
    MenuScreen.resultTemplate = t[19];
    MenuScreen.emptyPotText = t[20];
    MenuScreen.sidePotText = t[21];
    MenuScreen.allInText = t[22];
    MenuScreen.winnerTemplate = t[23];
    MenuScreen.showdownText = t[24];
    MenuScreen.allInShowdownText = t[25];
    MenuScreen.rankTemplate = t[26];
    MenuScreen.betTemplate = t[27];
    MenuScreen.matchWonText = t[28];
    MenuScreen.matchLostText = t[29];
    MenuScreen.reloadText = t[30];
    MenuScreen.refillTemplate = t[31];
    MenuScreen.instructionsTextA = t[32];
    MenuScreen.instructionsTextB = t[33];
    MenuScreen.hintText = t[34];
    MenuScreen.tipText = t[35];
    resetLabel = t[36];
    confirmLabel = t[37];
    careerDemoText = t[38];
    careerFailureText = t[39];
    careerUpsellText = t[40];
    ConfirmScreen.confirmText = t[41];
    TextScreen.backLabel = MenuScreen.backLabel2;
    for (int i = 0; i < GameConfig.playerNames.length; i++)
      GameConfig.playerNames[i] = ResourceLoader.getString(570360192 + i);
    GameConfig.saveName = ResourceLoader.getString(570360198);
    hasPlaysRemaining();
  }

  public static Thread startConnection(int state, Object[] args)
  {
    connectionState = state;
    Thread thread;
    (thread = new Thread(midlet)).start();
    return thread;
  }

  public static boolean hasPlaysRemaining()
  {
    if (playLimit <= 0)
      return true;
    if (RecordStorage.exists(2))
    {
      byte[] bs;
      remainingPlays = (bs = RecordStorage.read(2, 1))[0];
    }
    else
    {
      remainingPlays = playLimit;
    }
    if (remainingPlays > 0)
      return true;
    return false;
  }

  public static void decrementPlays()
  {
    if (playLimit <= 0)
      return;
    remainingPlays -= 1;
    RecordStorage.write(2, 1, new byte[] { (byte)remainingPlays });
  }
}
