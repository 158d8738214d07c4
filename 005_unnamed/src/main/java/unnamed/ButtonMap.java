/*
 * Shared game canvas and input layer. Key callbacks turn presses and releases into static bit
 * masks, using each key's index in keyMap as its bit. Each time run is invoked, it throttles
 * frames, snapshots that input, advances GameLoop and paints. setState resets timing and all input
 * whenever the mode changes between startup (0), playing (1), paused (2) and 3. Soft keys go
 * either to PopupMenu or to native Commands, depending on useNativeMenu. The rest is drawing help,
 * including a word-wrapping, scrollable text box whose layout is kept in shared static fields.
 */
package unnamed;

import com.ea.madden08.NFLMidlet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public final class ButtonMap extends GameCanvas implements Runnable, CommandListener {
    public static int screenWidth;
    public static int screenHeight;
    public static int centerX;
    public static int centerY;
    public static ButtonMap instance;
    public static int state;
    public static int stateTicks = 0;
    public static long lastFrameTime;
    public static long currentTime;
    public static long frameDelta;
    private static int[] keyMap;
    private static int heldKeys = 0;
    private static int pendingReleases = 0;
    private static int lastPressed = 0;
    private static int lastReleased = 0;
    private static int lastPressedDir = 0;
    private static int lastReleasedDir = 0;
    private static boolean keyDownFlag = false;
    private static boolean keyUpFlag = false;
    private static boolean keyHoldFlag = false;
    public static int commandPriority;
    public static boolean commandPending;
    /**
     * Copies of the live input that run takes for the game to read during GameLoop.updateState.
     * They are not named after what they copy: for example, heldSnapshot holds lastPressedDir and
     * pressedSnapshot holds heldKeys.
     */
    public static int pressedSnapshot;
    public static int lastPressedSnapshot;
    public static int heldSnapshot;
    public static int releasedSnapshot;
    public static int releasedMask;
    public static int pendingMask;
    public static boolean prevHeldFlag;
    public static boolean prevKeyUpFlag;
    public static Command leftCommand;
    public static Command rightCommand;
    public static Rect fullRect;
    public static Rect selectionRect;
    public static FontBase[] fonts = new FontBase[6];
    public static boolean skipNextPaint = false;
    /**
     * Start index in textChars and length of each wrapped line, both filled by layoutText, which
     * stops at 199 lines.
     */
    public static short[] lineStarts = new short[200];
    public static byte[] lineLengths = new byte[200];
    public static int lineCount;
    public static int scrollPos;
    public static int maxScroll;
    public static Rect textBox = new Rect();
    public static Rect scrollTrack = new Rect();
    public static Rect textArea = new Rect();
    public static char[] textChars;
    public static FontBase textFont;
    public static boolean scrollable;
    public static boolean hasBorder;
    public static Rect cachedRect;
    public static boolean useNativeMenu = true;
    public static boolean keysLocked = false;
    public static boolean showFps = false;
    public static long fpsWindowStart = 0L;
    public static int fpsValue = 0;
    public static int fpsFrames = 0;
    public static Rect fpsRect = new Rect();
    public static boolean limitFrameRate = true;
    public static long lastFrameLimitTime = 0L;
    /**
     * Minimum milliseconds between processed frames. A value of 126 caps play at about 7.9 frames
     * per second (1000 / 126).
     */
    public static int frameIntervalMs = 126;
    public static boolean showDebugRect = false;
    public static boolean fpsDirty = false;
    public static boolean redrawFpsOnly = false;
    public static Rect fpsBackground = new Rect();
    public static String fpsText;
    public static int backgroundColor = 2571383;
    public static boolean drawHud = true;
    public static boolean drawGame = true;
    public static int topOffset = 0;
    private static final int[] defaultKeyMap;

    static {
        // alternate key order and key-to-character tables; not used
        int[] altKeyMap = {56, 57, 54, 51, 50, 49, 52, 55, 53, 42, 48, 35, 1, 5, 6, 2, 8};
        // Index i gives key bit 1 << i. Indices 0-7 are the digits 2, 3, 6, 9, 8, 7, 4, 1, going
        // clockwise around 5. Indices 8-11 are 5, *, 0 and #, and 12-16 are the Canvas game
        // actions UP, RIGHT, DOWN, LEFT and FIRE (bits 4096 to 65536).
        defaultKeyMap = new int[]{50, 51, 54, 57, 56, 55, 52, 49, 53, 42, 48, 35, 1, 5, 6, 2, 8};
        char[][] keyChars = {{'a', 'b', 'c', '2'}, {'d', 'e', 'f', '3'}, {'m', 'n', 'o', '6'}, {'w', 'x', 'y', 'z', '9'},
                {'t', 'u', 'v', '8'}, {'p', 'q', 'r', 's', '7'}, {'g', 'h', 'i', '4'}, {'!', '.', '-', ',', '1'},
                {'j', 'k', 'l', '5'}, {'*'}, {'0', ' '}};
        char[][] keyDigits = {{'2'}, {'3'}, {'6'}, {'9'}, {'8'}, {'7'}, {'4'}, {'1'}, {'5'}, {'*'}, {'0'}};
    }


    public ButtonMap(boolean fullscreen) {
        super(fullscreen);
    }

    /**
     * Creates the canvas only once; repeated calls reuse it and only reapply full-screen mode.
     */
    public static final void createCanvas() {
        if(instance == null) {
            instance = new ButtonMap(false);
        }
        if(useNativeMenu) {
            instance.setFullScreenMode(true);
        }
    }

    /**
     * Runs from showNotify whenever the canvas is shown other than as a resume from pause. Screen
     * size is read after full-screen mode is set, less topOffset, and the key map is loaded before
     * any key is decoded. setState(0) runs last to clear timing and input.
     */
    public static final void initScreen() {
        skipNextPaint = false;
        Resources.init();
        fonts[0] = new BitmapFont(3014659, 16777215);
        fonts[1] = new BitmapFont(3014659, 0);
        fonts[2] = new BitmapFont(3014659, 16776960);
        fonts[3] = new BitmapFont(3014659, 16777215);
        fonts[4] = new BitmapFont(3014663, -1);
        fonts[5] = new BitmapFont(3014659, 16744512);
        if(useNativeMenu) {
            instance.setFullScreenMode(true);
        }
        screenWidth = instance.getWidth();
        screenHeight = instance.getHeight() - topOffset;
        centerX = screenWidth / 2;
        centerY = screenHeight / 2;
        if(useNativeMenu) {
            PopupMenu.init();
        }
        fullRect = new Rect();
        fullRect.set(0, 0, screenWidth, screenHeight);
        selectionRect = new Rect();
        selectionRect.copyFrom(fullRect);
        loadKeyMap();
        KickStats.init();
        GameLoop.initGame();
        instance.setCommandListener(instance);
        setState(0);
    }

    /**
     * After this, keyBit throws until loadKeyMap sets keyMap again.
     */
    public static final void releaseResources() {
        GameLoop.releaseResources();
        instance = null;
        keyMap = null;
        leftCommand = null;
        rightCommand = null;
        fonts[0] = null;
        fonts[1] = null;
        fonts[2] = null;
        fonts[3] = null;
        fonts[4] = null;
        NFLMidlet.collectGarbage();
    }

    public final void run() {
        // The previous processed frame's time becomes lastFrameTime. A zero value means setState
        // has just run, so this first frame gets a delta of 0.
        lastFrameTime = currentTime;
        currentTime = java.lang.System.currentTimeMillis();

        if (lastFrameTime == 0L) {
            lastFrameTime = currentTime;
            frameDelta = 0L;
        } else {
            frameDelta = currentTime - lastFrameTime;
        }

        // A call arriving sooner than frameIntervalMs after the last processed frame restores
        // currentTime, so skipped time piles into the next delta. For example, with a frame
        // processed at 1000 and calls at 1050 and 1130, the 1050 call is dropped and the 1130 call
        // gets frameDelta 130.
        if (limitFrameRate && frameDelta > 0L) {
            if (currentTime - lastFrameLimitTime < frameIntervalMs) {
                currentTime = lastFrameTime;
                return;
            }
            lastFrameLimitTime = currentTime;
        }

        // Once more than a second has passed, the frames counted in that window become fpsValue
        // and fpsText becomes the free heap size in bytes. fpsDirty then asks for a repaint of the
        // strip only.
        if (showFps) {
            if (currentTime - fpsWindowStart > 1000L) {
                fpsWindowStart = currentTime;
                fpsValue = fpsFrames;
                fpsFrames = 0;
                fpsText = new StringBuffer().append("").append(Runtime.getRuntime().freeMemory()).toString();
                fpsDirty = true;
            } else {
                fpsFrames++;
            }
        }

        switch (state) {
            // Startup: the first call only counts a tick and the second switches to state 1, so
            // state 0 lasts two calls.
            case 0:
                if (stateTicks > 0) {
                    setState(1);
                }
                stateTicks++;
                break;

            // Constructs a new BackgroundTask with 1 and 200 on every call, skipping input
            // handling and painting.
            case 3:
                new BackgroundTask(1, 200);
                return;

            case 1: {
                // Until GameLoop.stateFrames exceeds 2, the snapshots are not refreshed from live
                // input.
                if (GameLoop.stateFrames > 2) {
                    heldSnapshot = lastPressedDir;
                    lastPressedSnapshot = lastPressed;
                    pressedSnapshot = heldKeys;
                    prevHeldFlag = keyDownFlag;
                    releasedSnapshot = pendingReleases;
                    releasedMask = lastReleased;
                    pendingMask = lastReleasedDir;
                    prevKeyUpFlag = keyUpFlag;
                }
                // Live fields are cleared before updateState, so keys arriving while the game
                // updates count toward the next frame.
                heldKeys = 0;
                pendingReleases = 0;
                keyHoldFlag = false;
                keyUpFlag = false;
                keyDownFlag = false;
                GameLoop.updateState(frameDelta);
                // Keys that were down this frame and not released are marked held again, so
                // keyPressed ignores repeated presses of them. For example, bit 16 pressed with no
                // release gives heldKeys 16 again, while a press and release in the same frame
                // leave it clear.
                heldKeys |= pressedSnapshot & ~releasedSnapshot;
                releasedSnapshot = 0;
                pressedSnapshot = 0;
                // A soft-key command is visible to exactly one updateState call.
                commandPending = false;
                if (drawGame) {
                    render(getGraphics());
                    flushGraphics();
                }
                // The FPS strip gets its own render pass, in which redrawFpsOnly makes render
                // paint only that strip.
                if (fpsDirty) {
                    redrawFpsOnly = true;
                    render(getGraphics());
                    flushGraphics();
                    fpsDirty = false;
                    return;
                }
                break;
            }

            case 2: // paused
                return;
        }
    }

    public final void render(Graphics g) {
        // Set by showNotify, so the first paint after the canvas is shown is dropped.
        if (skipNextPaint) {
            skipNextPaint = false;
            return;
        }

        if (redrawFpsOnly) {
            g.setColor(backgroundColor);
            g.fillRect(fpsBackground.x, fpsBackground.y, fpsBackground.width, fpsBackground.height);
            if (showFps) {
                g.setColor(16777215);
                fonts[0].drawString(g, new StringBuffer().append("").append(fpsValue).toString(), fpsRect.x + 1, fpsRect.y + 1, 20);
            }
            if (fpsText != null) {
                g.drawString(fpsText, fpsBackground.x + 1, fpsBackground.y + 1, 20);
            }
            redrawFpsOnly = false;
            return;
        }

        switch (state) {
            case 1: // game paint state
                if (drawHud) {
                    GameLoop.paintState(g);
                }

                PopupMenu.paintItems(g);

                if (showDebugRect) {
                    g.setColor(16711680);
                    selectionRect.clipTo(g);
                    g.drawRect(selectionRect.x, selectionRect.y, selectionRect.width - 1, selectionRect.height - 1);
                }
                break;
        }
    }

    /**
     * Going hidden pauses sound, puts run into the idle state 2 and pauses GameLoop.
     */
    public final void hideNotify() {
        SoundPlayer.pauseSound();
        setState(2);
        GameLoop.pauseLoop();
    }

    public final void showNotify() {
        // A paused game resumes in place. Any other showing, including the first, runs the full
        // initScreen and starts GameLoop.
        skipNextPaint = true;
        if (state == 2 && GameLoop.instance != null) {
            setState(1);
            GameLoop.instance.wakeUp();
        } else {
            initScreen();
            GameLoop.instance.start();
        }
        SoundPlayer.resumeSound();
    }

    public static final void stopGame() {
        GameLoop.instance.stopLoop();
        clearSoftKeys();
    }

    /**
     * Zeroing the times makes the next run call act as a first frame with delta 0, and zeroing
     * lastFrameLimitTime lets that frame pass the throttle.
     */
    public static final void setState(int s) {
        state = s;
        stateTicks = 0;

        lastFrameTime = 0L;
        currentTime = 0L;
        frameDelta = 0L;

        lastFrameLimitTime = 0L;
        fpsWindowStart = 0L;

        resetInput();
    }

    /**
     * Key codes -6 and -7 choose PopupMenu slot 0 or 1, whose item id becomes commandPriority. The
     * return value is 0 either way, so keyPressed stops after this call. Soft keys therefore reach
     * the game only through commandPending and commandPriority, never through heldKeys.
     */
    public final int handleSoftKey(int softKey) {
        int softKeyFlag;
        switch(softKey) {
            case -6:
                softKeyFlag = 131072;
                break;
            case -7:
                softKeyFlag = 262144;
                break;
            default:
                return 0;
        }

        int bit = 0;
        commandPending = true;
        commandPriority = PopupMenu.itemIds[softKeyFlag == 131072 ? 0 : 1];
        return bit;
    }

    public final void keyPressed(int keyCode) {
        System.out.println(new StringBuffer().append("[FUNC] keyPressed: ").append(keyCode).toString());
        // Presses are dropped while GameLoop is paused or stopped.
        if (GameLoop.paused || GameLoop.stopped) {
            return;
        }

        int ev = keyBit(toGameAction(keyCode));
        if (ev == 0 && useNativeMenu) {
            ev = handleSoftKey(keyCode);
        }

        // A key already in heldKeys is ignored, so a press stays a single event until it is
        // released.
        if (ev == 0 || (heldKeys & ev) != 0) {
            return;
        }

        keyDownFlag = true;
        keyHoldFlag = true;
        heldKeys |= ev;
        lastPressed = ev;

        // 0xf0ff covers bits 0-7 and 12-15, which are the eight ring digits and the four direction
        // actions. lastPressedDir therefore records only directional keys, excluding 5, *, 0, #
        // and FIRE.
        if ((ev & 0xf0ff) != 0) {
            lastPressedDir = ev;
        }
    }

    public final void keyReleased(int keyCode) {
        if (GameLoop.paused || GameLoop.stopped) {
            return;
        }

        int ev = keyBit(toGameAction(keyCode));

        if (ev == 0) return;
        if ((pendingReleases & ev) != 0) return;

        keyUpFlag = true;
        // If a press happened since run last cleared input, the release is deferred into
        // pendingReleases so this frame still sees the press. Otherwise the key leaves heldKeys at
        // once and is recorded in releasedSnapshot.
        if (!keyHoldFlag) {
            heldKeys &= ~ev;
            releasedSnapshot |= ev;
        } else {
            pendingReleases |= ev;
        }
        lastReleased = ev;
        
        if ( (ev & 0xf0ff) != 0) {
            lastReleasedDir = ev;
        }
    }

    public static final int toGameAction(int keyCode) {
        // Digit, * and # codes are returned unchanged so that they match defaultKeyMap's character
        // codes. Other codes become Canvas game actions, or 0 if that lookup throws.
        switch (keyCode) {
            case 35: // '#'
            case 42: // '*'
            case 48: // '0'
            case 49: // '1'
            case 50: // '2'
            case 51: // '3'
            case 52: // '4'
            case 53: // '5'
            case 54: // '6'
            case 55: // '7'
            case 56: // '8'
            case 57: // '9'
                return keyCode;
        }

        try {
            return instance.getGameAction(keyCode);
        } catch (Exception e) {
            return 0;
        }
    }

    public static final void loadKeyMap() {
        if(keysLocked) return;

        keyMap = defaultKeyMap;
    }

    public static final void resetInput() {
        commandPriority = 0;
        lastReleasedDir = 0;
        lastPressedDir = 0;
        lastReleased = 0;
        lastPressed = 0;
        pendingReleases = 0;
        heldKeys = 0;
        keyHoldFlag = false;
        keyUpFlag = false;
        keyDownFlag = false;
        commandPending = false;
        pendingMask = 0;
        releasedMask = 0;
        heldSnapshot = 0;
        lastPressedSnapshot = 0;
        releasedSnapshot = 0;
        pressedSnapshot = 0;
        prevKeyUpFlag = false;
        prevHeldFlag = false;
    }

    public static final int keyBit(int keyCode) {
        // Returns 1 << index of the first match, or 0 for an unmapped code. For example, '6' (54)
        // is index 2 and gives 4, and Canvas DOWN (6) is index 14 and gives 16384.
        for (int i = 0; i < keyMap.length; i++) {
            if (keyCode == keyMap[i]) {
                return 1 << i;
            }
        }
        return 0;
    }

    public static final int maskToIndex(int mask) {
        // Maps a one-key mask to a compass index 0-7, counting clockwise from up, treating each
        // ring digit and its matching direction action alike. 1 or 4096 (2/UP) give 0, 4 or 8192
        // (6/RIGHT) give 2, 16 or 16384 (8/DOWN) give 4, and 64 or 32768 (4/LEFT) give 6. Any
        // other value, including combined masks, also gives 0.
        if(mask == 1 || mask == 4096) return 0;
        if(mask == 2) return 1;
        if(mask == 128) return 7;
        if(mask == 16 || mask == 16384) return 4;
        if(mask == 8) return 3;
        if(mask == 32) return 5;
        if(mask == 4 || mask == 8192) return 2;
        if(mask == 64 || mask == 32768) return 6;
        return 0;
    }

    public final void commandAction(Command c, Displayable d) {
        // Native Commands carry their resource id as priority, which reaches the game through
        // commandPriority.
        if (c == leftCommand || c == rightCommand) {
            commandPending = true;
            commandPriority = c.getPriority();
        }
    }

    public static final void addSoftKey(int str, int type) {
        if (useNativeMenu) {
            // Command type 4 (Command.OK) goes to slot 0; any other type goes to slot 1.
            PopupMenu.showItem(type == 4 ? 0 : 1, str);
            return;
        }
        // At most two commands are kept. leftCommand is filled first, then rightCommand, and a
        // call made while both are set does nothing.
        if (leftCommand == null || rightCommand == null) {
            Command cmd = new Command(
                    Resources.getString(str),
                    type,
                    str);
            instance.addCommand(cmd);
            if (leftCommand == null) {
                leftCommand = cmd;
            } else {
                rightCommand = cmd;
            }
        }
    }

    public static final void removeSoftKey(int priority) {
        if (useNativeMenu) {
            PopupMenu.hideItem(priority);
            return;
        }
        // Commands are matched by priority, which addSoftKey sets to the resource id.
        if (leftCommand != null && leftCommand.getPriority() == priority) {
            instance.removeCommand(leftCommand);
            leftCommand = null;
        } else {
            if (rightCommand != null && rightCommand.getPriority() == priority) {
                instance.removeCommand(rightCommand);
                rightCommand = null;
            }
        }
    }

    public static final void clearSoftKeys() {
        if (useNativeMenu) {
            PopupMenu.clearItems();
            return;
        }
        if (leftCommand != null) {
            removeSoftKey(leftCommand.getPriority());
        }
        if (rightCommand != null) {
            removeSoftKey(rightCommand.getPriority());
        }
    }

    public static final void fillScreen(Graphics g, int color) {
        g.setColor(color);
        // Fills only the current clip rectangle.
        g.fillRect(g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight());
    }

    public static final void drawText(Graphics g, FontBase font, int color, char[] chars, int start, int length, Rect rect, int alignment) {
        g.setColor(color);
        // Anchor 20 is TOP|LEFT, 24 is TOP|RIGHT and 17 is TOP|HCENTER. Flags 128, 256, 8 and 1
        // are tested in that order, so only the first one set decides x; for example, width 120
        // with flag 1 gives x = rect.x + 60. Flag 2 centres vertically: height 30 with font height
        // 10 gives y = rect.y + 10.
        int anchor = 20;
        int x = rect.x;
        if ((alignment & 128) != 0) {
            x += rect.width / 6;
        } else if ((alignment & 256) != 0) {
            x += rect.width / 3;
        } else if ((alignment & 8) != 0) {
            x = rect.right;
            anchor = 24;
        } else if ((alignment & 1) != 0) {
            x += rect.width / 2;
            anchor = 17;
        }
        int y = rect.y;
        if ((alignment & 2) != 0) {
            y += (rect.height - font.getHeight()) / 2;
        }
        font.drawChars(g, chars, start, length, x, y, anchor);
    }

    public static final void drawResourceString(Graphics g, FontBase font, int color, int resId, Rect rect, int alignment) {
        Resources.selectResource(resId);
        drawText(g, font, color, Resources.resourceChars, Resources.resourceStart, Resources.resourceLength, rect, alignment);
    }

    /**
     * The whole string must fit in Resources.charBuffer.
     */
    public static final void drawString(Graphics g, FontBase font, int color, String str, Rect rect, int alignment) {
        str.getChars(0, str.length(), Resources.charBuffer, 0);
        drawText(g, font, color, Resources.charBuffer, 0, str.length(), rect, alignment);
    }

    public static final void drawRectFill(Graphics g, Rect rect, int color, boolean fill) {
        g.setColor(color);
        if (fill) {
            g.fillRect(rect.x, rect.y, rect.width, rect.height);
        } else {
            // The outline is drawn width - 1 by height - 1 so it covers the same pixels as the
            // fill.
            g.drawRect(rect.x, rect.y, rect.width - 1, rect.height - 1);
        }
    }

    public static final void drawArrow(Graphics g, int color, int x, int y, int size, int direction) {
        // Draws size/2 + 1 lines of length 2i + 1, with a one-pixel tip at (x, y). Direction codes
        // follow Canvas: UP 1, LEFT 2, RIGHT 5, DOWN 6. For example, size 6 with direction 1 draws
        // 4 lines widening downward to 7 pixels, which makes an upward arrow.
        int sign = 1;
        if (direction == 6 || direction == 5) {
            sign = -1;
        }
        g.setColor(color);
        for (int i = size / 2; i >= 0; --i) {
            if ((direction == 2 || direction == 5)) {
                g.drawLine(x + sign * i, y - i, x + sign * i, y + i);
            } else {
                g.drawLine(x - i, y + sign * i, x + i, y + sign * i);
            }
        }
    }

    public static final void drawScrollText(Graphics g, int color, int alignment, boolean drawBorder) {
        int lineHeight = textFont.getHeight();
        int line = 0;
        // scrollPos is in 1/16 line units
        int offset = scrollPos >> 4;
        int y = textArea.y - ((lineHeight * (scrollPos & 0xf)) >> 4);
        Rect r = new Rect();
        if (drawBorder) {
            textBox.clipTo(g);
            if (hasBorder) {
                drawRectFill(g, textBox, 0, true);
            }
            if (scrollable) {
                drawArrow(g, 14079690, textBox.right - 4, textBox.y + 1, 6, 1);
                drawArrow(g, 14079690, textBox.right - 4, textBox.bottom - 1, 6, 6);
            }
        }
        else {
            if (hasBorder) {
                drawRectFill(g, textArea, 0, true);
            }
        }
        textArea.clipTo(g);
        // Drawing stops before a line would come within one line height of textBox.bottom. A line
        // starting above textBox.y is skipped rather than clipped.
        while (y < textBox.bottom - lineHeight && offset < lineCount) {
            r.set(textArea.x, y, textArea.width, lineHeight);
            if (y >= textBox.y) {
                drawText(g, textFont, color, textChars, lineStarts[offset], lineLengths[offset], r, alignment);
            }
            ++offset;
            y += lineHeight;
        }

        if (scrollable) {
            scrollTrack.clipTo(g);
            // Thumb height is trackHeight * visibleHeight / totalTextHeight in 16.16 fixed point,
            // with a minimum of 7, and its position scales scrollPos over maxScroll. For example,
            // track 50, area 60, lineHeight 12 and 10 lines give thumb 25 and maxScroll 80, so
            // scrollPos 40 gives offset (51 - 25) * 40 / 80 = 13.
            int thumbHeight = (scrollTrack.height * textArea.height << 16) / (textFont.getHeight() * lineCount) >> 16;
            if (thumbHeight < 7) {
                thumbHeight = 7;
            }
            int thumbPos = ((scrollTrack.height + 1 - thumbHeight) * scrollPos << 12) / maxScroll >> 12;
            Rect thumb = new Rect();
            thumb.set(scrollTrack.x, scrollTrack.y + thumbPos, 7, thumbHeight);
            drawRectFill(g, scrollTrack, 6316128, true);
            drawRectFill(g, thumb, 14079690, true);
        }
    }

    public static final void scrollDown(int n) {
        // Steps are in sixteenths of a line. The position stays below maxScroll, and nothing
        // happens unless the last layout used a scrollbar.
        if (scrollable) {
            scrollPos += n;
            if(scrollPos >= maxScroll) scrollPos = maxScroll - 1;
        }
    }

    public static final void scrollUp(int n) {
        if (scrollable) {
            scrollPos -= n;
            if (scrollPos < 0) scrollPos = 0;
        }
    }

    public static final boolean handleScrollKeys(int button) {
        // 61440 is bits 12-15, the direction game actions. Only DOWN (16384) and UP (4096) scroll,
        // each by a quarter line; the digit keys 8 and 2 do not. Returns true when the key was
        // used.
        if((pressedSnapshot & 61440) != 0) {
            if((pressedSnapshot & 16384) != 0) {
                scrollDown(4);
                return true;
            }
            if((pressedSnapshot & 4096) != 0) {
                scrollUp(4);
                return true;
            }
        }
        return false;
    }

    public static final void wrapText(char[] text, int start, int length, FontBase font, Rect rect, int flags) {
        // The first pass uses the full width. Only if its lines overflow textArea is the text laid
        // out again 7 pixels narrower with a scrollbar, which can add lines.
        layoutText(text, start, length, font, rect, flags, false);
        if (lineCount * font.getHeight() > textArea.height) {
            layoutText(text, start, length, font, rect, flags, true);
        }
    }

    public static final void wrapText(char[] text, FontBase font, Rect rect, int flags) {
        wrapText(text, 0, text.length, font, rect, flags);
    }

    public static final void drawMessage(int messageId, FontBase font, Rect rect, int flags) {
        Resources.layoutMessage(messageId, font, rect, flags);
    }

    private static final void layoutText(char[] chars, int start, int length, FontBase font, Rect rect, int flags, boolean useScrollbar) {
        int lines = 0;
        int end;
        int pos;
        int lineStart;
        int shift;

        textBox.copyFrom(rect);
        // textArea is inset 2 pixels on each side. With a scrollbar it also loses 7 pixels on the
        // right for the track, which starts 7 pixels below the top and is height - 13 tall.
        if (useScrollbar) {
            scrollTrack.set(rect.right - 7, rect.y + 7, 7, rect.height + 1 - 14);
            textArea.set(rect.x + 2, rect.y + 2, rect.width - 7 - 4, rect.height - 4);
        } else {
            textArea.set(rect.x + 2, rect.y + 2, rect.width - 4, rect.height - 4);
        }

        textChars = chars;
        textFont = font;
        scrollable = useScrollbar;
        end = start + length;
        pos = start;
        lineStart = start;
        lineStarts[0] = (short) start;
        if (length == 0) {
            lineLengths[0] = 0;
        } else {
            do {
                int accWidth = 0;
                boolean lineBreak;
                // Character widths add up until the line reaches textArea.width or hits CR or LF.
                // The character that triggers the break is counted in pos.
                do {
                    accWidth += font.charWidth(chars[pos]);
                    lineBreak = accWidth >= textArea.width || chars[pos] == '\r' || chars[pos] == '\n';
                    pos++;
                } while (!lineBreak && pos < end);
                int lineEnd = pos - 1;
                // A newline right after the break point is consumed, so CR LF ends just one line.
                if (pos < end && chars[pos] == '\n') {
                    pos++;
                }
                // A line that ended at the end of the text or on a newline is kept whole, and the
                // newline is not counted when more text follows.
                if (!lineBreak && pos >= end || chars[pos - 1] == '\n') {
                    if (pos < end) {
                        lineLengths[lines++] = (byte) (lineEnd - lineStart);
                        lineStart = pos;
                    } else {
                        lineLengths[lines++] = (byte) (pos - lineStart);
                    }
                } else {
                    // back up to the last space so words are not split
                    for (pos = lineEnd; pos > lineStart && chars[pos] != ' '; pos--) {
                    }
                    // With no space to back up to, the line is cut before the overflowing
                    // character, which then starts the next line. For example, with char width 6
                    // and area 30, the d in "ab cde fg" overflows at 30 and the backup finds the
                    // space at index 2, giving the lines "ab", "cde" and "fg".
                    if (pos == lineStart) {
                        lineLengths[lines++] = (byte) (lineEnd - lineStart);
                        pos = lineEnd;
                        lineStart = lineEnd;
                    } else {
                        lineLengths[lines++] = (byte) (pos - lineStart);
                        pos++;
                        lineStart = pos;
                    }
                }
                // lineStarts is written one entry ahead, so lineStarts[lineCount] marks where a
                // following line would start.
                lineStarts[lines] = (short) lineStart;
            } while (pos < end && lines < 199);
        }
        lineCount = lines;
        scrollPos = 0;
        // maxScroll is the number of lines beyond what fits, in sixteenths. For example, 10 lines
        // of height 12 in a 60-pixel area give 160 - 80 = 80.
        maxScroll = (lineCount << 4) - (textArea.height << 4) / textFont.getHeight();

        // Flag 1 shrinks the box and area to the text when it fits. Flag 32 then moves them down
        // by the whole freed height, and flag 2 by half of it. For example, rect height 100, three
        // 12-pixel lines and flag 2 give area 36, box 40 and shift 30.
        if ((flags & 1) != 0 && lineCount * font.getHeight() < textArea.height) {
            int oldHeight = textBox.height;
            textArea.height = lineCount * font.getHeight();
            textBox.height = textArea.height + 4;
            if ((flags & 34) != 0) {
                shift = 0;
                if ((flags & 32) != 0) {
                    shift = oldHeight - textBox.height;
                } else if ((flags & 2) != 0) {
                    shift = ((oldHeight - textBox.height) >> 1);
                }
                if (shift != 0) {
                    textArea.y += shift;
                    textBox.y += shift;
                }
            }
        }
        // Flag 0x40 turns off the black background fill in drawScrollText.
        hasBorder = (flags & 0x40) == 0;
    }
}
