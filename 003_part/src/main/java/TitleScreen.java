/*
 * Drives the start-up and menu flow: a splash animation, a yes/no sound prompt, a game choice
 * screen, the title screen with its menus, and a quit screen. Two state variables work together.
 * currScreenState picks what update and paint do each frame, and currentScreen picks which menu
 * setScreen has built and how handleKey reacts. update loads the images a state needs and then
 * falls through into the state that uses them, while handleKey moves between screens through
 * setScreen and often sets currScreenState as well. Images live in the shared imgs array and are
 * nulled, followed by System.gc, once a state no longer needs them.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Most methods wrap their body in try/catch and discard the exception, so a failed load or a null
 * image ends that call quietly and leaves any state not yet advanced as it was.
 */
public class TitleScreen implements BasicScreen
{
    private GameCanvas canvas = null;

    /**
     * Used to process events triggered while the user is in the menu system.
     */
    private MenuOverlay menu = null;

    private Image imgs[] = new Image[16];
    private TextBox text_box = null;
    /**
     * Set by setScreen only for s_go and cleared by it for most other screens; paint draws it in
     * states 6 and 10 when setScreen is not running.
     */
    private TextBox soundPrompt = null;

    /**
     * Size of the square animation frames.
     */
    private final int padImgSize = 8;

    /**
     * Positions of entries in the main menu.
     */
    private final int BUY_PACMAN_INDEX = 0;
    /**
     * Index of HELP in the main menu entries; used to reselect HELP when backing out of the help
     * topics, where the saved selection no longer belongs to the main menu.
     */
    private final int HELP_INDEX = 3;
    /**
     * The entry at this index switches to the other variant; setScreen fills in its label per
     * variant, as it does for index 0.
     */
    private final int OTHER_GAME_INDEX = 4;

    //------------------------------------------------------------------------------
    // Screen identifiers
    private static final int s_mainMenu = 21;
    private static final int s_startOptions = 22;
    private static final int s_options = 23;
    private static final int s_help = 25;
    private static final int s_help_menu = 26;
    private static final int s_quit = 28;
    private static final int s_go = 29;
    /**
     * The game choice screen, shown after the sound prompt when SystemData.fixedVariant is -1 and
     * again when backing out of the quit screen. All these ids are stored in currentScreen, where
     * -1 stands for the bare title screen with no menu.
     */
    private static final int s_mainMenu_anim = 34;

    /**
     * Shared timer and counter slots indexed by the TXX_ and CC_ constants, plus slots 7, 8 and 9,
     * which hold the splash frame numbers that update computes and paint reads.
     */
    private int time[] = new int[12];
    /**
     * Stays -1 until setScreen is first called, and returns to -1 whenever the bare title screen
     * is shown.
     */
    private int currentScreen = -1;
    /**
     * Frame state for update and paint: 4 loads and 5 shows the splash, 6 is the sound prompt, 7
     * loads and 8 shows the game choice, 9 loads and 10 shows the title, 16 loads and 17 shows the
     * quit screen.
     */
    private int currScreenState;
    /**
     * Selected index of the menu that the latest setScreen call replaced; the next call reads it
     * back to restore that selection when going back.
     */
    private int lastIndex;
    private int textMode = 0;
    private boolean blinkMsg = false;
    private int keyRepeat;
    /**
     * True only while setScreen rebuilds the menu; paint skips the menu and the prompt while it is
     * set.
     */
    private boolean isLoading = false;
    /**
     * Horizontal offset of the quit screen characters; moved 2 pixels per paint and wrapped
     * between -32 and 160.
     */
    private int scrollX = 0;
    /**
     * Flipped on each wrap of scrollX, which swaps which row each pair of characters runs on.
     */
    private boolean scrollDirection = false;
    /**
     * Animation frame counter shared by the game choice screen, which keeps it in 0..2, and the
     * quit screen, which keeps it in 0..5.
     */
    private int frame;

    /**
     * Only stores the canvas and the shared CombineDemo and picks the first state; images are
     * loaded later by update. A splashOrAutoState of 0 starts at the splash loader, state 4. Any
     * other value becomes the first state directly, so it must be a state update handles, such as
     * 9 to go straight to the title.
     */
    public TitleScreen(GameCanvas canvas, int splashOrAutoState)
    {
        try
        {
            this.canvas = canvas;

            combineDemo = SystemData.combineDemo;

            canvas.setLoadingPercent(30);

            canvas.setLoadingPercent(50);

            canvas.setLoadingPercent(70);

            currentScreen = -1;

            if (splashOrAutoState == 0)
            {
                // Start with the splash screen.
                currScreenState = (byte)4;
            }
            else
            {
                currScreenState = splashOrAutoState;
            }

            canvas.setLoadingPercent(90);

            canvas.setLoadingPercent(100);
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Advances the current state once per frame. Loading states 7, 9 and 16 have no return after
     * their loads, so they fall into the state they just set and handle keys in the same call;
     * state 4 returns, so the splash starts on the next call.
     */
    public void update()
    {
        try
        {
            switch (currScreenState)
            {
            case 4: // Load the splash screen.

                canvas.clearSoftKeys();

                try
                {
                    // If either image fails to load, its slot stays null, getHeight below throws
                    // into the outer catch, and the state stays 4, so loading is tried again on
                    // the next update.
                    imgs[XX_SPLASH_ANIM] = Image.createImage("/splash_anim.png");
                    imgs[XX_LOGO] = Image.createImage("/splash_logo.png");
                }
                catch(Exception ex)
                {

                }

                // The strip's height is used as the side of each square frame in paint.
                time[TXX_FRAME_SIZE] = imgs[XX_SPLASH_ANIM].getHeight();

                // Splash countdown, reduced by SystemData.elapsedTime on each update in state 5.
                time[TXX_SPLASH_WAIT] = 2000;

                currScreenState = 5;
                return;
            case 5: // Splash screen animation

                // Counts updates; the three remainders below are the frame numbers paint reads.
                // Example: on count 5 they are 1, 1 and 1, and on count 6 they are 2, 0 and 2.
                time[CC_LOADWAIT]++;

                time[7] = (time[CC_LOADWAIT] % 4);
                time[8] = (time[CC_LOADWAIT] % 2);
                time[9] = (time[CC_LOADWAIT] % 4);


                // When the countdown drops below zero, the sound prompt is built and state 6 takes
                // over, where only keys act.
                time[TXX_SPLASH_WAIT] = (int)(time[TXX_SPLASH_WAIT] - SystemData.elapsedTime);

                if ((time[TXX_SPLASH_WAIT] < 0))
                {
                    setScreen(s_go, false);
                    currScreenState = 6;
                }
                return;
            case 6: // Sound prompt

                // handleKey's s_go case chooses the next state from the answer.
                handleKey(SystemData.keysPressed);

                return;
            case 7: // Load the game choice screen.

                // setVariant(0) runs before the choice menu is built; moving the selection later
                // calls setVariant again from handleKey.
                SystemData.setVariant(0);
                setScreen(s_mainMenu_anim, false);
                currScreenState = 8;

                try
                {
                    // No break follows these loads, so control falls into case 8 and keys are
                    // already handled in this call.
                    imgs[XX_PUBLISHER_LOGO] = Image.createImage("/namco.png");
                    imgs[XX_ANIM_PAC_R] = Image.createImage("/pac_right_anim.png");
                    imgs[XX_ANIM_MSPAC_L] = Image.createImage("/ms_left_anim.png");

                    imgs[XX_A_COPY] = Image.createImage("/ms_copyright.png");
                }
                catch(Exception ex)
                {

                }
            case 8: // Game choice screen
                handleKey(SystemData.keysPressed);
                return;

            case 16: // Load the quit screen.

                // The state advances before loading, and the case falls through into 17, so keys
                // are handled in the same call.
                currScreenState = 17;

                try
                {
                    imgs[XX_ANIM_PAC_R] = Image.createImage("/pac_right_anim.png");
                    imgs[XX_ANIM_PAC_L] = Image.createImage("/pac_left_anim.png");
                    imgs[XX_ANIM_MSPAC_R] = Image.createImage("/ms_right_anim.png");
                    imgs[XX_ANIM_MSPAC_L] = Image.createImage("/ms_left_anim.png");

                    imgs[XX_ANIM_BLINKY] = Image.createImage("/blinkyleft_anim.png");
                    imgs[XX_ANIM_PINKY] = Image.createImage("/pinkyright_anim.png");
                    imgs[XX_ANIM_BLUEGHOST] = Image.createImage("/blueghost_anim.png");
                }
                catch(Exception ex)
                {

                }

            case 17: // Quit screen

                handleKey(SystemData.keysPressed);
                return;
            case 9: // Load the title screen.
                try
                {
                    // The splash images are released and collected before the seven title images
                    // load, so both sets are not held at once.
                    imgs[XX_SPLASH_ANIM] = null;
                    imgs[XX_LOGO] = null;

                    System.gc();

                    imgs[XX_PAC_TITLE] = Image.createImage("/pac_title.png");
                    imgs[XX_COPYRIGHT] = Image.createImage("/pac_copyright.png");
                    imgs[XX_MSPAC_TITLE] = Image.createImage("/ms_title.png");
                    imgs[XX_A_COPY] = Image.createImage("/ms_copyright.png");
                    imgs[XX_PUBLISHER_LOGO] = Image.createImage("/namco.png");

                    imgs[XX_AVATAR_PACMAN] = Image.createImage("/pacman_small.png");
                    imgs[XX_AVATAR_MSPACMAN] = Image.createImage("/mspacman_small.png");
                }
                catch (Exception e)
                {
                }

                // After the soft keys are set, state 10 is set and the case falls through into it.
                canvas.setSoftKeys("Menu", null);

                currScreenState = 10;

            case 10: // Title screen, either by timeout or key input

                // Blink timing runs only while neither the prompt nor a menu is up, so opening the
                // menu pauses it.
                if (soundPrompt == null && menu == null)
                {

                    // CC_MON_BLINK is not reset by setScreen(-1), so on the first update at or
                    // past 3000 it has usually passed 500 and toggles at once; after that it
                    // toggles every 500, which is every fifth update at 100 per update.
                    time[CC_MON_BLINK] = (int)(time[CC_MON_BLINK] + SystemData.elapsedTime);
                    time[TXX_SCREEN_ALL] = (int)(time[TXX_SCREEN_ALL] + SystemData.elapsedTime);

                    // Only start blinking after the title has been shown for three seconds.
                    if (time[TXX_SCREEN_ALL] >= 3000)
                    {
                        if (time[CC_MON_BLINK] >= 500)
                        {
                            blinkMsg = !blinkMsg;
                            time[CC_MON_BLINK] = 0;
                        }
                    }
                }

                // Keys reach handleKey here only while the canvas reports soft key labels.
                if (canvas.hasSoftKeyLabels())
                {
                    handleKey(SystemData.keysPressed);
                }
            // Case 10 falls through to here and returns.
            default:

                return;
            }

        }
        catch (Exception e)
        {
        }
    }
    //==============================================================================
    // Image Subtypes
    private final int XX_SPLASH_ANIM = 0;
    private final int XX_LOGO = 1;

    private final int XX_PAC_TITLE = 2;
    private final int XX_MSPAC_TITLE = 3;
    private final int XX_COPYRIGHT = 4;
    /**
     * Also loaded and released by the game choice screen, which uses its height to place the
     * publisher logo.
     */
    private final int XX_A_COPY = 5;
    private final int XX_PUBLISHER_LOGO = 6;

    private final int XX_ANIM_PAC_R = 7;
    private final int XX_ANIM_PAC_L = 8;
    private final int XX_ANIM_MSPAC_R = 9;
    private final int XX_ANIM_MSPAC_L = 10;
    private final int XX_ANIM_BLINKY = 11;
    private final int XX_ANIM_PINKY = 12;
    private final int XX_ANIM_BLUEGHOST = 13;
    private final int XX_AVATAR_PACMAN = 14;
    private final int XX_AVATAR_MSPACMAN = 15;
    //------------------------------------------------------------------------------
    // Indices into the "time" array.

    private final int TXX_SCREEN_ALL = 11;
    private final int TXX_FRAME_SIZE = 4;

    /**
     * Time gathered since the last blink toggle.
     */
    private final int CC_MON_BLINK = 2;
    /**
     * Update counter of the splash, the source of the frame numbers in slots 7 to 9.
     */
    private final int CC_LOADWAIT = 10;
    /**
     * Remaining splash time, in the same units as SystemData.elapsedTime.
     */
    private final int TXX_SPLASH_WAIT = 5;
    //==============================================================================
    private CombineDemo combineDemo = null;

    /**
     * Clears a fixed 128 by 170 area to black and draws the current state's content over it;
     * states without a case show only the black area. The clip is reset first because the sprite
     * cases below narrow it to single frames.
     */
    public void paint(Graphics graphics)
    {
        try
        {

            int releaseTopLeftX_D2 = 0;
            int releaseTopLeftY_D2 = 0;

            graphics.setClip(0, 0, 128, 170);

            graphics.setColor(0);
            graphics.fillRect(0, 0, 128, 170);

            switch (currScreenState)
            {
            case 5: // Splash screen
                try
                {
                    graphics.drawImage(imgs[XX_LOGO], 64, 75, Graphics.VCENTER | Graphics.HCENTER);

                    int topEdge = 38;
                    int centerLine = 64;
                    // Example: with a 16-pixel strip, rightLine is 64 + 16 + 8 = 88 and
                    // STEPQUARTER is 4.
                    int FRMW = time[TXX_FRAME_SIZE];
                    int rightLine = centerLine + FRMW + (FRMW >> 1);
                    int leftLine = centerLine - FRMW;
                    final int STEPQUARTER = FRMW >> 2;

                    // Each clipped area shows one frame of the animation strip.
                    graphics.setClip(0, topEdge - (FRMW), 54, imgs[XX_SPLASH_ANIM].getHeight());
                    // For a 16-pixel strip the strip's right edge sits at 46 + 4 * time[9], so it
                    // creeps right by 4 pixels per step inside the 54-pixel-wide clip.
                    graphics.drawImage(imgs[XX_SPLASH_ANIM], -10 + centerLine - (FRMW >> 1) + STEPQUARTER * time[9], topEdge, Graphics.BOTTOM | Graphics.RIGHT);

                    // For a 16-pixel strip the window starts at x 46 and the strip at 14 - 16 *
                    // time[7], so frames 2 to 5 of the strip appear in turn.
                    int mirA = centerLine - 2 * FRMW - FRMW * time[7];
                    graphics.setClip(-10 + centerLine - (FRMW >> 1), topEdge - (FRMW), FRMW, FRMW);
                    graphics.drawImage(imgs[XX_SPLASH_ANIM], -10 + mirA - (FRMW >> 1), topEdge, Graphics.BOTTOM | Graphics.LEFT);

                    // The right window sits at x 70 for a 16-pixel strip and shows frame time[8],
                    // which is 0 or 1.
                    int mirB = rightLine - 0 * FRMW - FRMW * time[8];
                    graphics.setClip(-10 + rightLine - (FRMW >> 1), topEdge - (FRMW), FRMW, FRMW);
                    graphics.drawImage(imgs[XX_SPLASH_ANIM], -10 + mirB - (FRMW >> 1), topEdge, Graphics.BOTTOM | Graphics.LEFT);
                }
                catch (Exception e)
                {
                }

                return;
            case 6: // Sound prompt

                if (soundPrompt != null && !isLoading)
                {
                    soundPrompt.paint(graphics);
                }

                return;
            case 10: // Title screen of PacMan or MsPacMan
                try
                {
                    // The help text screen draws its menu alone over black and skips the title
                    // artwork.
                    if (currentScreen == s_help_menu && menu != null && !isLoading)
                    {
                        if (text_box != null || textMode != 0)
                        {
                            textMode = 0;
                            text_box = null;
                        }

                        menu.paint(graphics);
                        return;
                    }

                    final int ofst_y = SystemData.rawFlags == 0 ?
                                    (150 -
                                    imgs[XX_COPYRIGHT].getHeight() - imgs[XX_PUBLISHER_LOGO].getHeight() - 2 - imgs[XX_PAC_TITLE].getHeight() -
                                    imgs[XX_AVATAR_PACMAN].getHeight()) / 3 : (150 -
                                                        imgs[XX_A_COPY].getHeight() - imgs[XX_PUBLISHER_LOGO].getHeight() - 2 - imgs[XX_MSPAC_TITLE].getHeight() -
                                                        imgs[XX_AVATAR_MSPACMAN].getHeight()) / 3;
                    // ofst_portion falls back to 3 when the gap is zero or negative; it sets the
                    // title's top margin, while the avatar position below adds the unadjusted
                    // ofst_y.
                    final int ofst_portion = (ofst_y > 0 ? ofst_y : 3);
                    int ofst_y_tally = ofst_portion;

                    if (SystemData.rawFlags == 0)
                    {
                        // Continuing the example, the avatar's top is 19 + 40 + 19 = 78.
                        ofst_y_tally += imgs[XX_PAC_TITLE].getHeight();
                        ofst_y_tally += ofst_y;
                        graphics.drawImage(imgs[XX_AVATAR_PACMAN], 64, ofst_y_tally, Graphics.TOP | Graphics.HCENTER);
                    }
                    else
                    {
                        ofst_y_tally += imgs[XX_MSPAC_TITLE].getHeight();
                        ofst_y_tally += ofst_y;
                        graphics.drawImage(imgs[XX_AVATAR_MSPACMAN], 64, ofst_y_tally, Graphics.TOP | Graphics.HCENTER);
                    }

                    // rawFlags picks title slot 2 or 3, centered in the 128-pixel width.
                    graphics.drawImage(imgs[XX_PAC_TITLE + SystemData.rawFlags], (128 - imgs[XX_PAC_TITLE + SystemData.rawFlags].getWidth()) / 2,
                            ofst_portion +
                            0,
                            Graphics.TOP | Graphics.LEFT);

                    int responseLineTopEdgeY =
                                    150 - imgs[XX_COPYRIGHT + SystemData.rawFlags].getHeight() - 1;

                    graphics.drawImage(imgs[XX_COPYRIGHT + SystemData.rawFlags], (128 - imgs[XX_COPYRIGHT + SystemData.rawFlags].getWidth()) / 2, responseLineTopEdgeY,
                            Graphics.TOP | Graphics.LEFT);

                    responseLineTopEdgeY -= (imgs[XX_PUBLISHER_LOGO].getHeight() +
                                             1);

                    graphics.drawImage(imgs[XX_PUBLISHER_LOGO], (128 - imgs[XX_PUBLISHER_LOGO].getWidth()) / 2, responseLineTopEdgeY,
                            Graphics.TOP | Graphics.LEFT);

                    // The sound prompt takes precedence over the blinking message.
                    if (soundPrompt != null && !isLoading)
                    {
                        soundPrompt.paint(graphics);
                    }
                    else if (blinkMsg && menu == null)
                    {
                        String sample = "PRESS MENU KEY TO START";

                        // The message goes on one line if it fits in 128 pixels, otherwise on two
                        // lines over a black band three lines high.
                        if (GameFont.stringWidth(0, sample) < 128)
                        {
                            // Example: with font height 8 and the logo at 118, the line starts at
                            // 105 over a black band from 103 that is 12 pixels high.
                            responseLineTopEdgeY -= GameFont.getHeight(0) + 5;

                            graphics.setColor(0);

                            graphics.fillRect(0, responseLineTopEdgeY - 2,
                                    128, GameFont.getHeight(0) + 4);


                            GameFont.drawString(0, sample, graphics, 64,
                                    responseLineTopEdgeY, Graphics.HCENTER | Graphics.TOP);
                        }
                        else
                        {
                            // Example: with font height 8 and the logo at 118 this gives 97; the
                            // band runs from 87 and is 28 high, and the two lines start at 89 and
                            // 105.
                            responseLineTopEdgeY -= (2) * GameFont.getHeight(0) + 5;

                            graphics.setColor(0);
                            graphics.fillRect(0, responseLineTopEdgeY - (GameFont.getHeight(0)) - 2,
                                    128, (3) * GameFont.getHeight(0) + 4);

                            GameFont.drawString(0, "PRESS MENU KEY", graphics, 64,
                                    responseLineTopEdgeY - (GameFont.getHeight(0)), Graphics.HCENTER | Graphics.TOP);

                            GameFont.drawString(0, "TO START", graphics, 64,
                                    responseLineTopEdgeY + (GameFont.getHeight(0)), Graphics.HCENTER | Graphics.TOP);

                        }
                    }

                    // The menu is drawn last so it covers the title artwork.
                    if (menu != null && !isLoading)
                    {
                        menu.paint(graphics);
                    }
                    return;
                }
                catch (Exception e)
                {
                    return;
                }
            case 8: // Game choice screen
                // Nothing, not even the logo, is drawn until the menu exists and setScreen has
                // finished.
                if (menu != null && !isLoading)
                {
                    menu.paint(graphics);

                    final int[] XY_PROC =
                                    new int[]
                                    {
                                    64, 150 - imgs[XX_A_COPY].getHeight() - imgs[XX_PUBLISHER_LOGO].getHeight() - 2,
                                    };

                    graphics.drawImage(imgs[XX_PUBLISHER_LOGO], XY_PROC[0], XY_PROC[1], Graphics.HCENTER | Graphics.TOP);

                    // frame cycles 0, 1, 2 and chooses which frame of the selected character's
                    // strip shows through its clip window.
                    frame++;
                    frame %= 3;

                    int x_left_small = 48;
                    int x_f = 72;

                    // Both characters sit on the row halfway between the top of the screen and the
                    // menu's top.
                    int row_vcenter = menu.getTop() >> 1;

                    int row_vcenter_s = row_vcenter;

                    // When either image is missing, the character sprites are skipped.
                    if (imgs[XX_ANIM_PAC_R] != null &&
                        imgs[XX_ANIM_MSPAC_L] != null)
                    {
                        // Only the character of the selected game is animated.
                        if (menu.getSelectedIndex() == 0)
                        {
                            graphics.setClip(x_left_small, row_vcenter,
                                    padImgSize, padImgSize);
                            // Shifting the strip left by frame * 8 puts that frame under the fixed
                            // 8-pixel window at x 48. Example: frame 2 draws the strip at x 32.
                            graphics.drawImage(imgs[XX_ANIM_PAC_R], x_left_small -
                                    (frame * padImgSize),
                                    row_vcenter, Graphics.TOP | Graphics.LEFT);

                            graphics.setClip(x_f - 1, row_vcenter_s - 1,
                                    padImgSize + 2, padImgSize + 2);
                            // The second character uses 10-pixel frames in a window one pixel up
                            // and to the left; while unselected it stays on frame 1, with the
                            // strip drawn at x 61.
                            graphics.drawImage(imgs[XX_ANIM_MSPAC_L], x_f - 1 -
                                    ((padImgSize + 2) * 1),
                                    row_vcenter_s - 1, Graphics.TOP | Graphics.LEFT);
                        }
                        else
                        {
                            graphics.setClip(x_left_small, row_vcenter,
                                    padImgSize, padImgSize);
                            // While unselected, the first character stays on frame 1.
                            graphics.drawImage(imgs[XX_ANIM_PAC_R], x_left_small -
                                    (padImgSize * 1),
                                    row_vcenter, Graphics.TOP | Graphics.LEFT);

                            graphics.setClip(x_f - 1, row_vcenter_s - 1,
                                    padImgSize + 2, padImgSize + 2);
                            graphics.drawImage(imgs[XX_ANIM_MSPAC_L], x_f - 1 -
                                    ((padImgSize + 2) * frame),
                                    row_vcenter_s - 1, Graphics.TOP | Graphics.LEFT);
                        }
                    }
                    if (!"font_5x8".equals("font_5x8s"))
                    {
                        GameFont.drawGlyph(29, graphics,
                                60, row_vcenter_s - 8);
                    }
                }
                return;
            case 17: // Quit screen

                if (menu != null && !isLoading)
                {

                    menu.paint(graphics);

                    frame++;
                    // frame runs 0..5, a multiple of both 3 and 2, so the three-frame and
                    // two-frame strips each loop without a jump.
                    frame = frame == 6 ? 0 : frame;

                    // With EXIT, index 2, selected, the characters run left, otherwise right; each
                    // wrap happens 32 pixels past a screen edge and flips scrollDirection.
                    if (menu.getSelectedIndex() == 2)
                    {
                        scrollX -= 2;

                        if (scrollX < -32)
                        {
                            scrollX = 128 + 32;

                            scrollDirection = !scrollDirection;
                        }
                    }
                    else
                    {
                        scrollX += 2;

                        if (scrollX > 128 + 32)
                        {
                            scrollX = -32;

                            scrollDirection = !scrollDirection;
                        }
                    }

                    // The first pair follows scrollX and the second pair mirrors it across the
                    // screen. Example: scrollX 40 gives x 24 and 56 for one pair and 106 and 72
                    // for the other.
                    int x_left = scrollX - 16;
                    int x_mf = 128 - scrollX + 18;
                    int x_f = scrollX + 16;

                    int x_mf_left = 128 - scrollX - 16;

                    int row_vcenter;
                    int row_vcenter_s;

                    // The two rows are the menu's top / 2 and 150 minus that; scrollDirection
                    // decides which pair gets the upper row.
                    if (scrollDirection)
                    {
                        row_vcenter = menu.getTop() >> 1;
                        row_vcenter_s = 150 - row_vcenter;
                    }
                    else
                    {
                        row_vcenter_s = menu.getTop() >> 1;
                        row_vcenter = 150 - row_vcenter_s;
                    }

                    if (menu.getSelectedIndex() == 2)
                    {
                        // Pacman, moving left
                        graphics.setClip(x_left, row_vcenter,
                                padImgSize, padImgSize);
                        // frame % 3 picks one of three 8-pixel frames; the ghosts use frame % 2
                        // for two frames.
                        graphics.drawImage(imgs[XX_ANIM_PAC_L], x_left -
                                (padImgSize * (frame %
                                               3)),
                                row_vcenter, Graphics.TOP | Graphics.LEFT);

                        // Blinky
                        graphics.setClip(x_f, row_vcenter,
                                padImgSize, padImgSize);
                        graphics.drawImage(imgs[XX_ANIM_BLINKY], x_f -
                                (padImgSize * (frame %
                                               2)),
                                row_vcenter, Graphics.TOP | Graphics.LEFT);

                        // Ms.Pac, moving right
                        graphics.setClip(x_mf - 1, row_vcenter_s - 1,
                                padImgSize + 2, padImgSize + 2);
                        // This strip uses 10-pixel frames, so its window is one pixel wider on
                        // each side.
                        graphics.drawImage(imgs[XX_ANIM_MSPAC_R], x_mf - 1 -
                                ((padImgSize + 2) * (frame % 3)),
                                row_vcenter_s - 1, Graphics.TOP | Graphics.LEFT);

                        // Pinky
                        graphics.setClip(x_mf_left, row_vcenter_s,
                                padImgSize, padImgSize);
                        graphics.drawImage(imgs[XX_ANIM_PINKY], x_mf_left -
                                (padImgSize * (frame %
                                               2)),
                                row_vcenter_s, Graphics.TOP | Graphics.LEFT);
                    }
                    else
                    {
                        // Pacman, moving right
                        graphics.setClip(x_left, row_vcenter,
                                padImgSize, padImgSize);
                        graphics.drawImage(imgs[XX_ANIM_PAC_R], x_left -
                                (padImgSize * (frame %
                                               3)),
                                row_vcenter, Graphics.TOP | Graphics.LEFT);

                        // First blue ghost
                        graphics.setClip(x_f, row_vcenter,
                                padImgSize, padImgSize);
                        graphics.drawImage(imgs[XX_ANIM_BLUEGHOST], x_f -
                                (padImgSize * (frame %
                                               2)),
                                row_vcenter, Graphics.TOP | Graphics.LEFT);

                        // Ms.Pac, moving left
                        graphics.setClip(x_mf - 1, row_vcenter_s - 1,
                                padImgSize + 2, padImgSize + 2);
                        graphics.drawImage(imgs[XX_ANIM_MSPAC_L], x_mf - 1 -
                                ((padImgSize + 2) * (frame % 3)),
                                row_vcenter_s - 1, Graphics.TOP | Graphics.LEFT);

                        // Second blue ghost
                        graphics.setClip(x_mf_left, row_vcenter_s,
                                padImgSize, padImgSize);
                        graphics.drawImage(imgs[XX_ANIM_BLUEGHOST], x_mf_left -
                                (padImgSize *
                                 (frame % 2)),
                                row_vcenter_s, Graphics.TOP | Graphics.LEFT);
                    }
                }
                return;
            default:
                return;
            }
        }
        catch (Exception e)
        {
        }
    }

    //-----------------------------------------------------------------------------
    // Handles key input for the current screen.
    public synchronized void handleKey(int key)
    {
        // Handles one key value in three passes: option shortcuts in title state 10, navigation
        // for whichever menu exists, then the action for currentScreen. The last pass tests bits,
        // so one value can match more than one test. Like setScreen it is synchronized, so the two
        // never interleave.
        try
        {
            // Values 262144 and 524288 toggle sound and vibration directly in state 10; if the
            // options menu is open, its row is then set from the current flag, choice 0 for on and
            // 1 for off.
            if (currScreenState == 10)
            {
                switch (key)
                {
                case 262144:

                    toggleOption(0);

                    if (currentScreen == s_options)
                    {
                        menu.setChoice(
                                0, SystemData.soundEnabled ? 0 : 1);
                    }

                    break;

                case 524288:

                    toggleOption(1);

                    if (currentScreen == s_options)
                    {
                        menu.setChoice(
                                1, SystemData.vibrationEnabled ? 0 : 1);
                    }

                    break;
                }
            }

            // Navigation runs before the per-screen switch on every screen that has a menu.
            if (menu != null)
            {
                // Value 2 moves the selection down one entry, and a held 2 does too on full-screen
                // menus; value 1 below moves it up.
                if (key == 2 || (SystemData.keysHeld ==
                                                    2 &&
                                                    menu.isFullScreen() &&
                                                    (keyRepeat++ >= 0)))
                {
                    keyRepeat = 0;

                    menu.moveSelection(1);

                    // On the game choice screen, moving the selection also calls setVariant with
                    // rawFlags + 1, so the highlighted game becomes the active one.
                    if (currentScreen == s_mainMenu_anim)
                    {
                        SystemData.setVariant(SystemData.rawFlags + 1);
                    }
                }
                else if (key == 1 || (SystemData.keysHeld ==
                                                      1 &&
                                                      menu.isFullScreen() &&
                                                      (keyRepeat++ >= 0)))
                {
                    keyRepeat = 0;

                    menu.moveSelection(-1);

                    if (currentScreen == s_mainMenu_anim)
                    {
                        SystemData.setVariant(SystemData.rawFlags + 1);
                    }
                }
                else if (key == 4)
                {
                    // Values 4 and 8 cycle the selected row's choice; on the options screen the
                    // setting is toggled as well, which stays in step because each row has exactly
                    // two choices.
                    menu.cycleChoice(-1);

                    if (currentScreen ==
                        s_options)
                    {
                        toggleOption(
                                menu.getSelectedIndex());

                    }
                }
                else if (key == 8)
                {
                    menu.cycleChoice(1);

                    if (currentScreen ==
                        s_options)
                    {
                        toggleOption(
                                menu.getSelectedIndex());
                    }
                }
            }

            switch (currentScreen)
            {

            // On the bare title screen, bit 0x100000 or 0x20 opens the main menu, but only once
            // state 10 is reached.
            case -1: // Title screen without a menu

                if (currScreenState == 10 &&
                    ((key & 0x100000) !=
                    0 || (key &
                          0x20) !=
                    0))
                {
                    setScreen(s_mainMenu, false);
                    return;
                }

                return;

            case s_mainMenu:

                if ((key & 0x100000) !=
                    0 || (key &
                          0x20) !=
                    0)
                {
                    // targetOption is incremented once per test, so the branches match menu
                    // indices 0..5 in the order of the mainMenuItems entries built in setScreen. Any
                    // other index, including QUIT at 6, goes to the quit screen. Reordering the
                    // entries needs the same change here.
                    int targetOption = 0;
                    if (menu.getSelectedIndex() ==
                        targetOption++)
                    {
                        // Index 0 passes the active variant to openBuyUrl.
                        combineDemo.openBuyUrl(SystemData.rawFlags);
                    }
                    else if (menu.getSelectedIndex() ==
                             targetOption++)
                    {
                        setScreen(s_startOptions, false);
                    }
                    else if (menu.getSelectedIndex() ==
                             targetOption++)
                    {
                        setScreen(s_options, false);
                    }
                    else if (menu.getSelectedIndex() ==
                              targetOption++)
                    {
                        setScreen(s_help, false);
                    }
                    else if (menu.getSelectedIndex() ==
                             targetOption++)
                    {
                        // Index 4 plays the other game. It calls setVariant with rawFlags + 1
                        // and returns to the plain title screen.
                        SystemData.setVariant(SystemData.rawFlags +
                                                1);
                        setScreen(-1, false);
                        // Restores the title's Menu label, which setScreen(-1) cleared.
                        canvas.setSoftKeys("Menu", null);
                    }
                    else if (menu.getSelectedIndex() ==
                             targetOption++)
                    {
                        combineDemo.exitToLobby();
                    }
                    else
                    {
                        // State 16 loads the quit screen's sprites on the next update.
                        currScreenState = 16;
                        setScreen(s_quit, false);
                    }
                }
                else if ((key & 0x40) != 0)
                {
                    // Bit 0x40 closes the main menu back to the bare title.
                    setScreen(-1, false);
                    canvas.setSoftKeys("Menu", null);
                }
                return;

            case s_startOptions:

                if ((key & 0x100000) != 0 || (key & 0x20) != 0)
                {
                    // Index 0 is START; confirming on the mode row cycles the mode instead.
                    if (menu.getSelectedIndex() ==
                        0)
                    {
                        canvas.setSoftKeys(null, null);
                        // GameSettings gets 1 for variant 0 and 0 for variant 1.
                        SystemData.gameSettings = new GameSettings(SystemData.rawFlags ==
                                                                             0 ?
                                                                             1 :
                                                                             0);
                        // The mode choice is stored as 2 minus its index. Example: choice 2
                        // (ORIGINAL) gives gameMode 0, and choice 0 (EASY) gives 2. setScreen sets
                        // the initial choice to 2 - gameMode, so the value round-trips.
                        SystemData.gameMode = (byte)(2 -
                                                  menu.getChoice(1));
                        // The mode is saved before requestScreen(1, 0) leaves this screen.
                        SystemData.dataStorage.save();
                        canvas.requestScreen(1, 0);
                    }
                    else
                    {
                        menu.cycleChoice(

                                1);
                    }
                }
                else if ((key & 0x40) !=
                         0)
                {
                    // Leaving with bit 0x40 also stores and saves the shown mode, so the choice is
                    // kept without starting a game.
                    SystemData.gameMode = (byte)(2 -
                                              menu.getChoice(1));
                    SystemData.dataStorage.save(); // Store setting....
                    // goBack restores NEW GAME's row in the main menu, because lastIndex held it
                    // when this screen opened.
                    setScreen(s_mainMenu, true);
                }
                return;

            case s_options:

                if ((key & 0x100000) != 0 || (key & 0x20) != 0)
                {
                    // Confirming on either option row flips both the shown choice and the setting.
                    menu.cycleChoice(1);
                    toggleOption(menu.getSelectedIndex());
                }
                else if ((key &
                          0x40) !=
                         0)
                {
                    setScreen(s_mainMenu, true);
                }
                return;

            case s_help:

                if ((key & 0x100000) !=
                    0 || (key & 0x20) !=
                    0)
                {
                    setScreen(s_help_menu, false);
                }
                else if ((key &
                          0x40) != 0)
                {
                    setScreen(s_mainMenu, true);
                    // After a topic has been opened, lastIndex no longer holds the main menu's
                    // index, so HELP is selected explicitly over the restored one.
                    menu.select(
                            HELP_INDEX);
                }
                return;

            case s_help_menu:

                if ((key & 0x40) !=
                    0)
                {
                    // goBack restores the opened topic, because lastIndex held the help menu's
                    // selection when the text screen was built.
                    setScreen(s_help, true);
                }
                return;

            case s_quit:

                if ((key & 0x20) != 0 || (key & 0x100000) != 0)
                {
                    // Indices 0 and 1 pass variants 0 and 1 to openBuyUrl; any other index ends
                    // the application.
                    if (menu.getSelectedIndex() == 0)
                    {
                        combineDemo.openBuyUrl(0);
                    }
                    else if (menu.getSelectedIndex() == 1)
                    {
                        combineDemo.openBuyUrl(1);
                    }
                    else
                    {
                        // The canvas flag is set before notifyDestroyed and destroyApp are called.
                        canvas.exitRequested = true;
                        combineDemo.notifyDestroyed();
                        combineDemo.destroyApp(false);
                    }
                }
                else if ((key & 0x40) != 0)
                {
                    // State 7 reloads two of these images and rebuilds the choice menu on the next
                    // update.
                    currScreenState = 7;
                    setScreen(s_mainMenu_anim, false);
                    // Release the animation images of the quit screen.
                    imgs[XX_ANIM_PAC_R] = null;
                    imgs[XX_ANIM_PAC_L] = null;
                    imgs[XX_ANIM_MSPAC_R] = null;
                    imgs[XX_ANIM_MSPAC_L] = null;
                    imgs[XX_ANIM_BLINKY] = null;
                    imgs[XX_ANIM_PINKY] = null;
                    imgs[XX_ANIM_BLUEGHOST] = null;

                    System.gc();
                }
                return;

            case s_go:

                // Both answers take the same route. The sound setting differs, and so does the
                // next screen: game choice when fixedVariant is -1, otherwise the title.
                if ((key & 0x20) != 0)
                {
                    // Bit 0x20 turns sound on; bit 0x40 below turns it off.
                    SystemData.soundEngine.setSoundEnabled(true);

                    if (SystemData.fixedVariant == -1)
                    {
                        setScreen(s_mainMenu_anim, false);
                        currScreenState = (byte)7;
                        return;
                    }

                    setScreen(-1, false);

                    // State 9 loads the title images on the next update.
                    currScreenState = (byte)9;
                    return;
                }
                if ((key &
                     0x40) != 0)
                {
                    SystemData.soundEngine.setSoundEnabled(false);
                    if (SystemData.fixedVariant == -1)
                    {
                        setScreen(s_mainMenu_anim, false);
                        currScreenState = (byte)7;
                        return;
                    }

                    setScreen(-1, false);

                    currScreenState = (byte)9;
                    return;
                }

                return;

            case s_mainMenu_anim:

                // Up and down only move the selection.
                if ((key & 1) == 0 && (key & 2) == 0)
                {
                    // Confirm goes to the title in state 9, and bit 0x40 goes to the quit screen
                    // in state 16; both release the four images this screen loaded before the next
                    // state loads its own.
                    if ((key & 0x20) != 0 || (key & 0x100000) != 0)
                    {
                        setScreen(-1, false);
                        currScreenState = 9;
                        imgs[XX_PUBLISHER_LOGO] = null;
                        imgs[XX_ANIM_PAC_R] = null;
                        imgs[XX_ANIM_MSPAC_L] = null;
                        imgs[XX_A_COPY] = null;
                        System.gc();
                    }
                    else if ((key & 0x40) != 0)
                    {
                        setScreen(s_quit, false);
                        currScreenState = 16;
                        imgs[XX_PUBLISHER_LOGO] = null;
                        imgs[XX_ANIM_PAC_R] = null;
                        imgs[XX_ANIM_MSPAC_L] = null;
                        imgs[XX_A_COPY] = null;
                        System.gc();
                    }
                }
                return;

            default:
                return;
            }
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Empty, as is onHide; pause and resume only call these two, so pausing does nothing here.
     */
    public void onShow()
    {

    }

    public void onHide()
    {

    }

    public void pause()
    {
        onHide();
    }

    public void resume()
    {
        onShow();
    }

    /**
     * Replaces the menu and soft keys for the given screen id and records it in currentScreen;
     * callers set currScreenState themselves. An id without a case leaves the existing menu in
     * place.
     */
    public synchronized void setScreen(int screen, boolean goBack)
    {

        // Set first, so that paint, which is not synchronized, skips the menu while it is
        // replaced; it is cleared after the catch, so a failure cannot leave it set.
        isLoading = true;

        try
        {
            // Example: entering options from index 2 saves lastIndex 2; backing out reads 2 here
            // as fallBackIndex and selects OPTIONS again.
            int fallBackIndex = lastIndex;

            if (menu != null)
            {
                // Read before the menu is replaced below; the s_help_menu case also still needs
                // the old help menu.
                lastIndex = menu.getSelectedIndex();
            }

            currentScreen = screen;

            switch (currentScreen)
            {
            // Resetting TXX_SCREEN_ALL and blinkMsg restarts the three-second wait before the
            // message blinks.
            case -1:
                menu = null;
                soundPrompt = null;

                canvas.setSoftKeys(null,
                        null);
                time[TXX_SCREEN_ALL] = 0;
                blinkMsg = false;
                break;
            case s_mainMenu:
                // Entries 0 and 4 are blanks filled in per variant below; their order must match
                // the targetOption chain in handleKey.
                String mainMenuItems[] =
                         {

                        "",

                        "NEW GAME",

                        "OPTIONS",

                        "HELP",
                        "",

                        "MORE ZENTRO GAMES",

                        "QUIT"
                };
                int mainMenuIcons[];
                // The icon arrays line up entry by entry with mainMenuItems, and they differ between
                // the two games.
                if (SystemData.rawFlags == 0)
                {
                    mainMenuItems[BUY_PACMAN_INDEX] = "BUY PAC-MAN";
                    mainMenuItems[OTHER_GAME_INDEX] = "PLAY Ms. PAC-MAN";
                    mainMenuIcons =
                                    new int[]
                                    {30, 0, 2, 3, 11, 4, 17};
                }
                else
                {
                    mainMenuItems[BUY_PACMAN_INDEX] = "BUY Ms. PAC-MAN";
                    mainMenuItems[OTHER_GAME_INDEX] = "PLAY PAC-MAN";
                    mainMenuIcons =
                                    new int[]
                                    {29, 8, 2, 5, 10, 4, 31};
                }

                // The screen that allows the starting of a new game, the change of the options OR the help menu.
                menu =

                                new MenuOverlay("MAIN MENU", mainMenuItems, mainMenuIcons, Graphics.TOP | Graphics.LEFT);
                soundPrompt = null;
                canvas.setSoftKeys("Select",
                        "Back");

                break;

            case s_startOptions:

                // Stored settings are loaded first so the mode choice starts from the saved
                // gameMode.
                SystemData.dataStorage.load();

                String newGameMenu[] = {"START", "MODE <ORIGINAL>"};

                int newGameProps[] = {-1, 15};

                String modeOptions[] = {"MODE     <EASY>", "MODE   <NORMAL>", "MODE <ORIGINAL>"};

                if (SystemData.rawFlags == 0)
                {
                    // Only row 0's icon differs between the variants.
                    newGameProps[0] = 10;
                }
                else
                {
                    newGameProps[0] = 11;
                }

                menu = new MenuOverlay("NEW GAME", newGameMenu, newGameProps, Graphics.TOP | Graphics.LEFT);

                // The initial choice is 2 - gameMode, the reverse of how the choice is stored when
                // the screen is left.
                menu.addChoices(1, modeOptions, 2 - SystemData.gameMode);

                soundPrompt = null;
                break;

            case s_options:

                String optionsMenu[] =
                                       {

                                       "SOUND  [*]    <OFF>",
                                       "VIBRATION [#] <OFF>"};

                int props[];
                if (SystemData.rawFlags == 0)
                {
                    props =
                            new int[]{2, 12};
                }
                else
                {
                    props =
                            new int[]{2, 32};
                }

                String soundOptions[] =
                                        {"SOUND  [*]     <ON>",
                                        "SOUND  [*]    <OFF>"};

                String vibrationOptions[] =
                                            {
                                            "VIBRATION [#]  <ON>",
                                            "VIBRATION [#] <OFF>"};

                menu =

                        new MenuOverlay("OPTIONS", optionsMenu, props, Graphics.TOP | Graphics.LEFT);

                // Both rows start on choice 0 (ON) and are moved to 1 (OFF) below when the setting
                // is off.
                menu.addChoices(0, soundOptions, 0);

                menu.addChoices(1, vibrationOptions,
                                0);

                soundPrompt = null;
                if (!SystemData.soundEnabled)
                {
                    menu.setChoice(0, 1);
                }

                if (!SystemData.vibrationEnabled)
                {
                    menu.setChoice(1, 1);
                }
                break;

            case s_help:

                String helpTopics[] =
                                          {

                                          "INTRO", "GOAL", "RULES", "CONTROLS",
                                          "HINTS & TIPS",
                                          "ABOUT"
                };

                int helpIcons[];
                if(SystemData.rawFlags == 0)
                {
                  helpIcons =
                            new int[]
                            {8, 1, 3, 4, 6, 7};
                }
                else
                {
                  helpIcons =
                             new int[]
                             {0, 1, 5, 28, 23, 7};
                }
                menu =

                                new MenuOverlay("HELP", helpTopics, helpIcons, Graphics.TOP | Graphics.LEFT);
                soundPrompt = null;
                canvas.setSoftKeys("Select",
                        "Back");
                break;

            case s_help_menu: // Help text of the selected topic

                String screenTitle;

                // menu is still the help topics menu here, since it is replaced only further down;
                // topicTitles mirrors helpTopics, so the same index names the topic.
                int offsetIndex = menu.getSelectedIndex();

                String topicTitles[] =

                                           {

                                           "INTRO", "GOAL", "RULES", "CONTROLS",
                                           "HINTS & TIPS",
                                           "ABOUT"
                };

                // Help lines come from SystemData by variant and topic index.
                String helpLines[] =
                                     SystemData
                                     .helpTexts[SystemData.rawFlags][offsetIndex];

                // Put the version into the last line of the about text.
                try
                {
                    // Only the ABOUT topic gets the version; when the property is missing the
                    // lines stay as they are.
                    if (topicTitles[offsetIndex].equals(
                            "ABOUT"))
                    {
                        String version = combineDemo.getAppProperty(
                                "Internal-Version");

                        if (version != null)
                        {
                            // The last line is replaced by two <BR> markers followed by the
                            // version.
                            helpLines[helpLines.length - 1] = "<BR><BR>" +
                                    version;
                        }

                    }
                }
                catch (Exception e)
                {
                }

                screenTitle = topicTitles[offsetIndex];

                // The lines are wrapped to a width of 122 pixels before they reach the overlay.
                Object[] wrapped = GameFont.wrapText(
                        -3, helpLines, 122);

                // The text overlay has no items or icons; open supplies the title and the wrapped
                // lines.
                menu = new

                       MenuOverlay("HELP_TEXT", null, null, Graphics.TOP | Graphics.LEFT);

                menu.open(

                        screenTitle, wrapped);

                soundPrompt = null;
                canvas.setSoftKeys(null,
                        "Back");

                break;

            case s_quit:
                // Indices 0 and 1 buy and 2 exits; both handleKey and paint depend on EXIT being
                // index 2.
                String[] quitOptions =
                                        {"BUY PAC-MAN", "BUY MS. PAC-MAN", "EXIT"};

                int[] quitIcons =
                                        {10, 11, 16};

                menu = new MenuOverlay("PLEASE CHOOSE", quitOptions, quitIcons, Graphics.TOP | Graphics.LEFT);
                soundPrompt = null;
                canvas.setSoftKeys("Select",
                        "Back");
                break;

            case s_go:

                // This screen has no menu, so handleKey skips navigation and only its s_go case
                // acts.
                soundPrompt = new TextBox(
                        "START THE GAME WITH SOUND?");

                menu =

                        null;

                canvas.setSoftKeys("Yes", "No");
                break;

            case s_mainMenu_anim:

                String titles[] =
                                  {"PLAY PAC-MAN", "PLAY Ms. PAC-MAN",};

                int prop2[] =
                              {10, 11};

                // Unlike the other menu cases, soundPrompt is not cleared here; states 7 and 8 do
                // not draw it.
                menu = new

                       MenuOverlay("CHOOSE GAME", titles, prop2, Graphics.TOP | Graphics.LEFT);

                canvas.setSoftKeys("Select",
                        "Exit");
                break;
            }

            // The selection is restored only when a menu was built.
            if (goBack && menu != null)
            {
                menu.select(fallBackIndex);
            }

        }
        catch (Exception e)
        {
        }

        // Reached after an exception as well, since the catch swallows it.
        isLoading = false;
    }

    private void toggleOption(int pos)
    {
        try
        {
            // pos 0 flips sound and any other value flips vibration, each by passing the negation
            // of its current SystemData flag to soundEngine.
            if (pos == 0)
            {
                SystemData.soundEngine.setSoundEnabled(!SystemData.soundEnabled);
            }
            else
            {
                SystemData.soundEngine.setVibrationEnabled(!SystemData.vibrationEnabled);
            }
        }
        catch (Exception e)
        {
        }

    }
}
