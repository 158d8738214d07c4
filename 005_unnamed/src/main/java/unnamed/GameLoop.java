/*
 * Runs a phone game's screen flow on one thread. A state number chooses which init, update, draw
 * and release method runs, and every screen keeps its data in the shared static fields.
 * updateState runs the current screen's logic and moves the fade counters. paintState draws the
 * screen and moves the fade phase forward, so the fade-out started by beginTransition ends in a
 * call to changeState(nextState). changeState runs the old screen's release method if it has one,
 * resets the cursor, soft-key and timing fields, then runs the new screen's init method. List
 * screens share one layout from setupLayout, one key decoder (pollInput) and one row drawer, and
 * enterTitle loads the data tables that other classes read.
 */
package unnamed;

import com.ea.madden08.NFLMidlet;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Main game loop
 */
public final class GameLoop extends Thread {
    /**
     * Thirty-four tables that enterTitle reads from one stream. Each entry is widened to int
     * whatever width it was stored in. enterTitle hands most tables to other classes by reference,
     * so changing an element here changes what those classes see.
     */
    public static int[][] dataTables = new int[34][];
    /**
     * The single loop thread. initGame creates it only when none exists, and wakeUp and stopLoop
     * call notify on it to release the wait in run.
     */
    public static GameLoop instance;
    /**
     * While true, run blocks in wait(). pauseLoop sets it; wakeUp and stopLoop clear it before
     * they notify.
     */
    public static boolean paused;
    public static boolean stopped;
    /**
     * Current screen number; it selects the case in updateState, paintState and changeState.
     */
    public static int state;
    /**
     * Screen that changeState enters once a fade-out completes. beginTransition sets it, and
     * changeState makes it equal to state.
     */
    public static int nextState;
    /**
     * Updates completed in the current state, counting up from 0 after changeState and stopping at
     * 100. paintState draws nothing while it is 0, and the banner and dialog screens test it to
     * time one-off steps.
     */
    public static int stateFrames;
    public static long stateTime;
    /**
     * Fade step: 0 fading in, 1 shown, 2 fading out, 3 finished. updateState raises fadeX in step
     * 0 and lowers it in step 2. paintState moves to the next step when fadeX reaches 256 or 0,
     * and step 3 triggers changeState(nextState).
     */
    public static int transitionPhase;
    /**
     * Slide step, kept like transitionPhase but on fadeY: 0 slides in, 2 slides out, and 1 and 3
     * are the resting steps reached at 256 and 0. resetSlide sets 0 and startSlideOut sets 2. A
     * pending state change waits while this is 2.
     */
    public static int fadeYDir;
    /**
     * Set when the current screen must be repainted. In the shown phase paintState draws only
     * while it is set, and several draw methods clear it after painting.
     */
    public static boolean needsRedraw;
    /**
     * While set, updateState runs blinkTimer and, on blink frames, paintState draws the moving
     * loading bar instead of the screen. changeState sets it, most init methods clear it, and
     * screens that wait on a BackgroundTask leave it set.
     */
    public static boolean timerActive;
    /**
     * True for a single update each time blinkTimer passes 95 ms and false otherwise; it gates the
     * loading-bar paint.
     */
    public static boolean blinkOn;
    /**
     * Full-width strip 26 px above the bottom of screenBounds and one font line high, where the
     * loading text is drawn.
     */
    public static Rect menuBox;
    /**
     * A 3 x 6 px block that paintState steps along the loading strip.
     */
    public static Rect scrollBox;
    /**
     * Fill color for the loading block's old position before it moves. initSplash and initBanner
     * each change it.
     */
    public static int whiteColor = 16777215;
    public static long blinkTimer;
    public static boolean drawBackground;
    /**
     * Scratch rectangle that nearly every draw method reuses for text bounds. Its contents are
     * valid only until the next method that sets it.
     */
    public static Rect clipRect;
    /**
     * State the text pages return to when their back key is pressed.
     */
    public static int menuTarget;
    /**
     * Records whether the current screen has added its soft keys. changeState clears it, so each
     * screen adds its keys once on its first update; some screens clear it again to rebuild their
     * labels.
     */
    public static boolean softKeysSet;
    /**
     * After readMoreGamesType this holds off, static, wap or wapstatic. The main menu entry and
     * state 34 act on it.
     */
    public static String moreGamesType;
    /**
     * Six rectangles from setupLayout: 0 the whole area, 1 a zero-height header, 2 the list area,
     * and 3, 4 and 5 the left, middle and right columns of one row. Row drawing uses box 4. Draw
     * methods that shift a box for one call must shift it back afterwards.
     */
    public static Rect[] layoutBoxes;
    public static FontBase fontNormal;
    public static FontBase fontDim;
    public static FontBase fontHighlight;
    public static FontBase fontSmall;
    public static FontBase fontAlert;
    /**
     * List cursor shared by every list screen: selectedIndex is the highlighted item, scrollOffset
     * the first visible item, itemCount the number of items and visibleRows how many rows fit.
     * pollInput keeps scrollOffset <= selectedIndex < scrollOffset + visibleRows. changeState
     * zeroes the first three fields.
     */
    public static int selectedIndex;
    public static int scrollOffset;
    public static int itemCount;
    public static int visibleRows;
    /**
     * When false, drawRow and drawTextRow draw every row in the normal font and drawSelection
     * draws no bar.
     */
    public static boolean showSelection;
    public static Image arrowImage;
    /**
     * Fade progress from 0 to 256, driven by transitionPhase. interpolate turns it into positions,
     * so list rows, boxes and the footer slide in as it grows.
     */
    public static int fadeX;
    /**
     * Slide progress from 0 to 256, moving 30 per update in the direction given by fadeYDir.
     */
    public static int fadeY;
    public static Image bgImage;
    public static Image logoImage;
    public static Image footerImage;
    public static Image panelImage;
    public static Image frameImage;
    public static Image unselectedBox;
    public static Image selectedBox;
    /**
     * Four arrow pieces that loadImages cuts from one sprite. Pieces 0 and 1 are 4 x 7 and are
     * drawn to the left and right of pickers; pieces 2 and 3 are 7 x 4 and are drawn above and
     * below.
     */
    public static Image[] cornerImages = new Image[4];
    public static Image screenImage;
    public static Image secondaryImage;
    public static FontBase fontBody;
    /**
     * 96 * 256 / 768 is exactly 32, so the result is width * 32; a 128 px view gives 4096. The
     * multiplication happens before the division, so nothing is lost to rounding.
     */
    public static int scaledWidth = Viewport.viewRect.width * 96 * 256 / 768;
    public static int scaledHeight = Viewport.viewRect.height * 96 * 256 / 768;
    /**
     * 26 px above the bottom of the screen; bottomTextY sits 4 px lower.
     */
    public static final int bottomRowY = ButtonMap.screenHeight - 15 - 11;
    public static final int bottomTextY = GameLoop.bottomRowY + 4;
    public static int rightEdgeX = Viewport.viewRect.right - 9;
    public static int bottomEdgeY = Viewport.viewRect.height - 9;
    /**
     * initMainMenu sets it and releaseMainMenu clears it. While it is set, drawMenuBackground
     * scrolls the favorite team's two names across the bottom.
     */
    public static boolean scrollingList = false;
    /**
     * Image resource for each of the 32 teams, indexed by team number (GameState.userTeam,
     * opponentTeam or favoriteTeam).
     */
    public static final int[] teamImageIds = {3342363, 3342341, 3342342, 3342339, 3342345, 3342343, 3342365, 3342336,
            3342361, 3342351, 3342349, 3342344, 3342352, 3342359, 3342337, 3342356, 3342350, 3342357, 3342346, 3342347,
            3342340, 3342354, 3342358, 3342364, 3342338, 3342367, 3342355, 3342362, 3342360, 3342348, 3342366, 3342353};
    public static int[] cursorOffset = {0, 0};
    public static boolean rotating = false;
    /**
     * Eleven points spaced about 32.7 degrees apart on a circle of radius about 384, starting on
     * the positive x axis. For example, (323, 207) has a length close to 384.
     */
    public static int[][] circlePoints = {{384, 0}, {323, 207}, {159, 349}, {-54, 380}, {-251, 290}, {-368, 108},
            {-368, -108}, {-251, -290}, {-54, -380}, {159, -349}, {323, -207}};
    /**
     * When set, leaving options, extras or the type 10 dialog starts a match through the banner
     * instead of returning to the main menu. Each of those paths clears it.
     */
    public static boolean startRequested = false;
    /**
     * Marquee offsets for the two scrolling name rows. Each wraps to 0 when it reaches its period
     * plus its gap (20 px for X, 40 px for Y). initMainMenu sets the periods to the widths of the
     * names.
     */
    public static int scrollX = 0;
    public static int scrollPeriodX = 10;
    public static int scrollY = 0;
    public static int scrollPeriodY = 10;
    /**
     * enterTitle sets loaded as its last step, which lets updateLoading move on. dataInitStarted
     * stops enterTitle from running twice. loadingStarted and exitRequested steer the loading
     * screen's soft key and its meaning.
     */
    public static boolean loaded = false;
    public static boolean dataInitStarted = false;
    public static boolean loadingStarted = false;
    public static boolean exitRequested = false;
    /**
     * Main menu text ids. Slot 0 holds 0 and is skipped while useFirstSlot is false, and an
     * optional last slot stays -1 when it is not filled.
     */
    public static int[] menuIds;
    public static boolean useFirstSlot;
    public static int dialogTextId;
    public static int dialogType;
    public static char[] textBuffer;
    /**
     * The five options-screen text ids. Each toggle entry is swapped in place between its on id
     * and its off id.
     */
    public static int[] optionIds;
    public static int[] activeMenuIds;
    /**
     * Indexed by selectedIndex in updateExtras, so the order here is the on-screen order of the
     * settings list.
     */
    public static final int[] mainMenuIds = {192938035, 192938023, 192938034, 192938024};
    public static final int[] statsIds;
    public static Image itemImage;
    /**
     * Six bytes per coin frame, from resource 58. Byte 0 is the frame's left x in the image strip,
     * byte 2 its right x and byte 4 a horizontal shift; drawAnim reads the bytes for frame
     * animIndex.
     */
    public static byte[] animFrames;
    /**
     * Coin frame from 0 to 9. It wraps to 0 after 9 in both the idle spin and the flight.
     */
    public static byte animIndex;
    /**
     * Coin-toss step: 0 the user picks a side, 1 the coin is in flight, 2 a choice between two
     * rows, 3 two lines about the opponent. initAnim resets it to 0.
     */
    public static byte animPhase;
    /**
     * Frame the flight must land on, 2 or 7, picked from one random bit.
     */
    public static byte animTarget;
    /**
     * animY, animStartY and animVelocity are 8.8 fixed point (value << 8). animY is the coin's top
     * edge and gets smaller as the coin rises.
     */
    public static int animY;
    public static int animStartY;
    public static int animVelocity;
    /**
     * Resting coin height in 8.8 fixed point, 130/300 of the screen height; a 160 px screen gives
     * 69 << 8 = 17664.
     */
    public static final int animRestY;
    /**
     * The side the user picked in phase 0. Up/down flips it, and together with animTarget it
     * decides whether phase 2 or phase 3 follows the flight.
     */
    public static boolean animToggle;
    /**
     * Roster slot behind the highlighted player-list row. drawPlayerList writes it, so it reflects
     * the most recent paint.
     */
    public static int selectedPlayer;
    /**
     * Cursor and scroll saved for the player list (A) and the depth chart (B), so returning from a
     * sub-screen restores the position. Backing out of either screen resets its pair to 0.
     */
    public static int savedIndexA;
    public static int savedScrollA;
    public static int savedIndexB;
    public static int savedScrollB;
    /**
     * Depth-chart row marked as the first half of a swap, or -1 when no row is marked.
     */
    public static int swapIndex;
    /**
     * Set once any swap is carried out on the depth chart. Leaving the screen with it set opens
     * the dialog of type 9.
     */
    public static boolean swapChanged;
    /**
     * Indexed by selectedIndex in updateTeamMenu, so the order here is the list order on
     * screen.
     */
    public static final int[] gameMenuIds;
    /**
     * Roster slot of the first candidate on the other team, recomputed by drawSwapTarget.
     * Candidate row r maps to slot rowOffset + r - 2.
     */
    public static int rowOffset;
    /**
     * Roster slot of the user's player being traded, or -1 while the user is still picking from
     * the source roster.
     */
    public static int swapFrom;
    /**
     * Position that trade candidates must share with the player at swapFrom.
     */
    public static int swapTeamId;
    /**
     * One past the last candidate row in the trade target list, recomputed by drawSwapTarget.
     * updateTrades keeps the cursor below it.
     */
    public static int visibleLimit;
    /**
     * Cursor and scroll of the source list, saved when target mode starts and restored after a
     * trade or a back press.
     */
    public static int savedCursorA;
    public static int savedCursorB;
    /**
     * Set by any trade or return. Leaving the trade screen with it set opens the dialog of type 8.
     */
    public static boolean swapped;
    /**
     * User team when the trade screen opened. The back path and the type 8 dialog pass it to
     * setMatchup.
     */
    public static int prevTeam;
    /**
     * Team whose roster the trade screen is browsing. Left/right in source mode changes it,
     * wrapping at both ends.
     */
    public static int currentTeam;
    /**
     * Division shown by the standings screen: conference in bit 2 and division in bits 0 and 1, so
     * conference 1, division 2 is 6. Stepping wraps with & 7.
     */
    public static int statsSelector;
    /**
     * Four column rectangles laid out right to left, each as wide as "99" plus 2 px, built once
     * and then kept. Entry 3 is reused as a scratch rectangle while drawing, so after a paint it
     * no longer holds its own column.
     */
    public static Rect[] statBoxes;
    /**
     * The four team indices of the shown division, in the order drawStandings sorts them.
     * drawStandings keeps scanning teams until it has found four.
     */
    public static int[] sortedIndex;
    /**
     * Player shown on the player card. It is set before the transition to state 20 because
     * initPlayerCard reads it.
     */
    public static PlayerProfile selectedRecord;
    public static int[][] positionStatTable;
    /**
     * Four ratings for the player card. Entries a position group does not fill keep their earlier
     * values; the 0 ids in statIdList hide those rows.
     */
    public static int[] statValues;
    public static int[] statIdList;
    public static Image[] splashImages;
    /**
     * Wall-clock start of the splash. Splash timing uses System.currentTimeMillis rather than
     * stateTime.
     */
    public static long splashStartTime;
    /**
     * Guard so that loadReusableImages runs only once.
     */
    public static boolean resourcesLoaded;
    /**
     * Text id chosen for the result screen. initResultScreen picks the image from it, and
     * updateResultScreen picks the next state.
     */
    public static int pendingScreenArg;
    /**
     * Set when loadMatch finishes. releaseMatch then saves the rosters once more and clears it.
     */
    public static boolean hasPendingUpdate;
    public static boolean wasInGame;
    /**
     * False while a match's data may still be loaded. updateMainMenu calls releaseMatch once when
     * it finds it false, and releaseMatch sets it back to true.
     */
    public static boolean titleReady;
    public static int[] teamTextIds;
    public static Image teamLogoLeft;
    public static Image teamLogoRight;
    public static Image teamTitleA;
    public static Image teamTitleB;
    public static Image teamHeader;
    public static Image teamBottomLabel;
    public static Image teamRowLabel;
    public static Image teamStatLeft;
    public static Image teamStatRight;
    public static Image teamBadgeLeft;
    public static Image teamBadgeRight;
    public static Image teamArrow;
    public static int teamColorA;
    public static int teamColorB;
    /**
     * Whether the user's selection frame is on the left column of the team screen. sidesSwapped
     * records an odd number of flips, and startMatch swaps userTeam and opponentTeam when it is
     * set.
     */
    public static boolean userOnLeft;
    public static boolean sidesSwapped;
    public static int[] teamRowIds;
    public static int[] directionZ;
    public static int[] directionX;
    /**
     * direction reads entries 0 to 11: three sectors for each of four quadrants.
     */
    public static int[] directionTable;
    public static int[] sqrtTable;
    /**
     * Sixty-two images that loadReusableImages loads once. Slots 23 to 40 are framed digit tiles,
     * and slots 44 to 61 are cut from two sprite sheets.
     */
    public static Image[] reusableImages;
    public static Image jerseyImage;
    /**
     * Favorite team when the favorite-team screen opened; the back key restores it.
     */
    public static int pendingTeamIndex;
    /**
     * Values 0 to 2 cycled by the mode picker's two rows. Each update, updateModePicker copies
     * menuPrimary into GameState.gameMode and menuSecondary into GameState.difficulty.
     */
    public static int menuSecondary;
    public static int menuPrimary;
    public static int selectedOptionTextId;
    public static int[] optionTextIds;

    static {
        statsIds = new int[]{192938040, 192938041, 192938042, 192938043, 192938044, 192938045};
        animPhase = 0;
        animRestY = ButtonMap.screenHeight * 130 / 300 << 8;
        animToggle = true;
        selectedPlayer = -1;
        savedIndexA = 0;
        savedScrollA = 0;
        savedIndexB = 0;
        savedScrollB = 0;
        swapIndex = -1;
        swapChanged = false;
        gameMenuIds = new int[]{192938033, 192938121, 192938122, 192938036, 192938124};
        rowOffset = 0;
        swapFrom = -1;
        swapTeamId = -1;
        visibleLimit = 3;
        savedCursorA = 0;
        savedCursorB = 0;
        swapped = false;
        prevTeam = 0;
        currentTeam = 0;
        // Holds one division of four teams for drawStandings.
        sortedIndex = new int[4];
        // One row per stat group chosen in initPlayerCard. A 0 id ends the row early and
        // drawPlayerCard skips it.
        positionStatTable = new int[][]{{192938091, 192938105, 192938093, 192938094}, {192938092, 192938095, 0, 0},
                {192938096, 192938097, 0, 0}, {192938091, 192938098, 192938099, 0},
                {192938091, 192938100, 192938101, 0}, {192938101, 192938102, 0, 0},
                {192938091, 192938101, 192938102, 0}, {192938103, 192938104, 192938099, 0}};
        statValues = new int[4];
        splashImages = new Image[8];
        resourcesLoaded = false;
        pendingScreenArg = 0;
        wasInGame = false;
        titleReady = true;
        teamTextIds = new int[]{192938065, 192938066};
        teamLogoLeft = null;
        teamLogoRight = null;
        teamTitleA = null;
        teamTitleB = null;
        teamHeader = null;
        teamBottomLabel = null;
        teamRowLabel = null;
        teamStatLeft = null;
        teamStatRight = null;
        teamBadgeLeft = null;
        teamBadgeRight = null;
        teamArrow = null;
        userOnLeft = true;
        sidesSwapped = false;
        teamRowIds = new int[]{192937988, 192937989, 192937990, 192937991};
        jerseyImage = null;
        pendingTeamIndex = 0;
        menuSecondary = 0;
        menuPrimary = 0;
        selectedOptionTextId = 192938059;
        optionTextIds = new int[]{192938051, 192938054};
    }

    /**
     * Initializes the game loop
     */
    public static final void initGame() {
        // If a thread object already exists it is reused, so a second call resets the fields
        // without creating another thread.
        if (instance == null) {
            instance = new GameLoop();
        }

        paused = false;
        stopped = false;

        menuBox = new Rect();
        // menuBox spans the screen width 26 px above the bottom. scrollBox starts at centerX + 57,
        // which is already past the wrap point tested in paintState, so the first blink frame
        // moves it to the left end of the bar.
        menuBox.set(Viewport.screenBounds.x, Viewport.screenBounds.bottom - 26, Viewport.screenBounds.width,
                ButtonMap.fonts[0].getHeight());

        scrollBox = new Rect();
        scrollBox.set(ButtonMap.centerX - 62 + 3 + 116, ButtonMap.screenHeight - 12, 3, 6);

        clipRect = new Rect();

        startRequested = false;

        new SoundPlayer();
        // Must run before changeState, because the main menu and state 34 read moreGamesType.
        readMoreGamesType();
        // The state field starts at 0, which has no release case, so this call only runs
        // initLoading.
        changeState(0);
    }

    /**
     * Runs the game loop
     */
    public final void run() {
        ButtonMap.resetInput();

        GameLoop.paused = false;
        GameLoop.stopped = false;

        // Each pass waits while paused, runs one ButtonMap.instance.run() pass, then waits 1 ms.
        // stopLoop ends the loop by setting stopped and notifying.
        while (!GameLoop.stopped) {
            synchronized (this) {
                // Wait while game is paused
                while (GameLoop.paused) {
                    try {
                        wait();
                    } catch (Exception e) {
                    }
                }
            }

            try {
                // Exceptions from a pass are dropped, so one failing pass does not end the thread.
                ButtonMap.instance.run();
            } catch (Exception e) {
            }

            synchronized (this) {
                try {
                    // wait(1) releases the monitor, so a notify from wakeUp or stopLoop can end
                    // the pause early.
                    wait(1L);
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Updates the current game state.
     *
     * @param deltaTime time since last update
     */
    public static final void updateState(long deltaTime) {
        // prevState lets the frame counter skip the update in which the state changed; changeState
        // has already set the counter to 0, and paintState then skips drawing on that frame.
        int prevState = GameLoop.state;

        // Screen logic runs only in phases 0 and 1. During a fade-out (2) and its final step (3)
        // screens read no input, so they start no second transition.
        if (GameLoop.transitionPhase <= 1) {
            switch (GameLoop.state) {
                case 0:
                    updateLoading(deltaTime);
                    break;

                case 1:
                    updateSplash(deltaTime);
                    break;

                case 2:
                    updateLogo(deltaTime);
                    break;

                case 3:
                    updateMainMenu(deltaTime);
                    break;

                case 4:
                    updateMatch(deltaTime);
                    break;

                case 5:
                    updateOptions(deltaTime);
                    break;

                case 6:
                    updateExtras(deltaTime);
                    break;

                case 8:
                    updateCareerRecord(deltaTime);
                    break;

                case 9:
                case 10:
                case 33:
                    updateTextPage(deltaTime);
                    break;

                case 11:
                    updatePlayerList(deltaTime);
                    break;

                case 12:
                    updateTeamSelect(deltaTime);
                    break;

                case 13:
                    updateBanner(deltaTime);
                    break;

                case 14:
                    updatePairing(deltaTime);
                    break;

                case 15:
                    updateResultScreen(deltaTime);
                    break;

                case 16:
                    updateStandings(deltaTime);
                    break;

                case 17:
                    updateModePicker();
                    break;

                case 18:
                    updateDialog(deltaTime);
                    break;

                case 20:
                    updatePlayerCard(deltaTime);
                    break;

                case 21:
                    updateAnim(deltaTime);
                    break;

                case 30:
                    updateTrades(deltaTime);
                    break;

                case 31:
                    updateDepthChart(deltaTime);
                    break;

                case 32:
                    updateTeamMenu(deltaTime);
                    break;

                // With a WAP variant the page is skipped and the dialog of type 5 opens instead;
                // updateDialog sets the exit URI for that type.
                case 34:
                    // WAP-based "more games" goes straight to the exit dialog
                    if (moreGamesType.equals("wap") || moreGamesType.equals("wapstatic")) {
                        showDialog(192938004, 5);
                        break;
                    }
                    // Without a WAP variant, paintState draws the page and only the back soft key
                    // is handled here.
                    if (!softKeysSet) {
                        ButtonMap.addSoftKey(192938032, 7);
                        softKeysSet = true;
                    }
                    // Movement keys only repaint; the back key returns to the main menu.
                    switch (pollInput()) {
                        case 0:
                        case 2:
                        case 3:
                            needsRedraw = true;
                            break;
                        case 1:
                            if (ButtonMap.commandPriority == 192938032) {
                                beginTransition(3);
                            }
                            break;
                        default:
                            break;
                    }
                    break;

                case 35:
                    updateFavoriteTeam();
                    break;

                default:
                    break;
            }
        }

        // blinkOn is true only on the update where the timer passes 95 ms, and then the timer
        // restarts. With 30 ms updates the timer reads 30, 60, 90, 120, so the fourth update
        // blinks.
        if (GameLoop.timerActive) {
            GameLoop.blinkTimer += deltaTime;
            if (GameLoop.blinkTimer > 95L) {
                GameLoop.blinkOn = true;
                GameLoop.blinkTimer = 0L;
            } else {
                GameLoop.blinkOn = false;
            }
        }

        // Increment state frame counter (limited at 100)
        if (prevState == GameLoop.state && GameLoop.stateFrames < 100) {
            GameLoop.stateFrames++;
        }
        // updateLogo and unloadSplash test this total.
        GameLoop.stateTime += deltaTime;

        // Update fade animations
        if (GameLoop.transitionPhase == 0) {
            // fadeX moves 49 per update, so going from 0 to 256 takes six updates: 5 x 49 = 245,
            // then 294 is clamped to 256.
            GameLoop.fadeX += 49;
        } else if (GameLoop.transitionPhase == 2) {
            GameLoop.fadeX -= 49;
        }

        if (GameLoop.fadeX > 256) {
            GameLoop.fadeX = 256;
        } else if (GameLoop.fadeX < 0) {
            GameLoop.fadeX = 0;
        }

        if (GameLoop.fadeYDir == 0) {
            // fadeY moves 30 per update, so crossing 0 to 256 takes nine updates.
            GameLoop.fadeY += 30;
        } else if (GameLoop.fadeYDir == 2) {
            GameLoop.fadeY -= 30;
        }

        if (GameLoop.fadeY > 256) {
            GameLoop.fadeY = 256;
        } else if (GameLoop.fadeY < 0) {
            GameLoop.fadeY = 0;
        }
    }

    /**
     * Paints the current game state.
     *
     * @param g the graphics context
     */
    public static final void paintState(Graphics g) {
        // On blink frames while the loader is active, and outside state 0, only the loading bar is
        // drawn, over the menu background when drawBackground is set. The screen itself and the
        // phase bookkeeping below are skipped.
        if (GameLoop.timerActive && GameLoop.blinkOn && GameLoop.state != 0) {
            if (GameLoop.drawBackground) {
                drawMenuBackground(g, true, true);
            }

            ButtonMap.drawRectFill(g, GameLoop.scrollBox, GameLoop.whiteColor, true);
            ButtonMap.drawResourceString(g, ButtonMap.fonts[0], 16777215, 192937984, GameLoop.menuBox, 17);

            // Update scroll box position
            if (GameLoop.scrollBox.x >= ButtonMap.centerX + 62 - 7) {
                GameLoop.scrollBox.moveTo(ButtonMap.centerX - 62 + 3,
                        ButtonMap.instance.getHeight() - ButtonMap.topOffset - 12, true);
            } else {
                GameLoop.scrollBox.moveTo(4, 0, false);
            }

            ButtonMap.drawRectFill(g, GameLoop.scrollBox, 16777215, true);
            return;
        }

        // Nothing is drawn on a state's first frame, and in the shown phase only when needsRedraw
        // is set; during fades every frame is drawn. Because this return comes before the phase
        // bookkeeping below, phase changes happen only on frames that draw.
        if (GameLoop.stateFrames < 1 || (!GameLoop.needsRedraw && GameLoop.transitionPhase == 1)) {
            return;
        }

        switch (GameLoop.state) {
            case 0:
                clearRedraw(g);
                break;

            case 1:
                drawSplashLogos(g);
                break;

            case 2:
                drawLogo(g);
                break;

            case 3:
                drawMainMenu(g);
                break;

            case 4:
                drawMatch(g);
                break;

            case 5:
                drawOptions(g);
                break;

            case 6:
                drawExtras(g);
                break;

            case 8:
                drawCareerRecord(g);
                break;

            case 9:
            case 10:
            case 33:
                drawTextPage(g);
                break;

            case 11:
                drawPlayerList(g);
                break;

            case 12:
                drawTeamSelect(g);
                break;

            case 13:
                drawBanner(g);
                break;

            case 14:
                drawPairing(g);
                break;

            case 15:
                drawResultScreen(g);
                break;

            case 16:
                drawStandings(g);
                break;

            case 17:
                drawModePicker(g);
                break;

            case 18:
                drawDialog(g);
                break;

            case 20:
                drawPlayerCard(g);
                break;

            case 21:
                drawAnim(g);
                break;

            case 30:
                drawTrades(g);
                break;

            case 31:
                drawDepthChart(g);
                break;

            case 32:
                drawTeamMenu(g);
                break;

            case 34:
                // Static "more games" screen shows a text page
                if (moreGamesType.equals("static")) {
                    // The static page wraps its text into the full screen on every paint and draws
                    // it scrolled.
                    String text = Resources.getString(192938001);
                    drawMenuBackground(g, true, true);
                    ButtonMap.wrapText(text.toCharArray(), fontNormal, ButtonMap.fullRect, 67);
                    ButtonMap.drawScrollText(g, 16777215, 17, true);
                }
                break;

            case 35:
                drawFavoriteTeam(g);
                break;

            default:
                break;
        }

        // State 2 never advances the fade itself; updateLogo leaves it by calling changeState
        // directly.
        if (GameLoop.state != 2) {
            // Phase 0 becomes 1 when the fade-in completes, and phase 2 becomes 3 when the
            // fade-out completes. fadeYDir steps the same way at 256 and 0.
            if ((GameLoop.transitionPhase == 0 && GameLoop.fadeX == 256) ||
                (GameLoop.transitionPhase == 2 && GameLoop.fadeX == 0)) {
                GameLoop.transitionPhase++;
            }

            if ((GameLoop.fadeYDir == 0 && GameLoop.fadeY == 256) ||
                (GameLoop.fadeYDir == 2 && GameLoop.fadeY == 0)) {
                GameLoop.fadeYDir++;
            }

            // The state change waits while a slide-out is still running (fadeYDir 2), so screens
            // that call startSlideOut finish sliding first. Once fadeY reaches 0, fadeYDir becomes
            // 3 and the change goes ahead.
            if (GameLoop.transitionPhase == 3 && GameLoop.fadeYDir != 2) {
                GameLoop.changeState(GameLoop.nextState);
            }
        }
    }

    /**
     * Begins a transition to the next state
     *
     * @param nextState the state to transition to
     */
    public static final void beginTransition(int nextState) {
        // Soft keys are cleared at once, so the outgoing screen shows none during its fade-out.
        // The state change itself happens later, in paintState, when phase 3 is reached.
        ButtonMap.clearSoftKeys();
        GameLoop.nextState = nextState;
        GameLoop.transitionPhase = 2;
    }

    /**
     * Changes to a new state
     *
     * @param newState the new state
     */
    public static final void changeState(int newState) {
        // Cleanup current state
        switch (GameLoop.state) {
            // Release methods run while state still holds the old value; states without a case
            // here keep what they loaded.
            case 1:
                unloadSplash();
                break;

            case 2:
                releaseLogo();
                break;

            case 3:
                releaseMainMenu();
                break;

            case 4:
                releaseMatch();
                break;

            case 9:
            case 10:
            case 33:
                releaseTextPage();
                break;

            case 12:
                releaseTeamSelect();
                break;

            case 13:
                releaseBanner();
                break;

            case 15:
                releaseResultScreen();
                break;

            case 21:
                releaseAnim();
                break;

            case 35:
                releaseFavoriteTeam();
                break;

            default:
                break;
        }

        // fadeX and transitionPhase are zeroed to start a fade-in. fadeY and fadeYDir are left
        // alone, so a slide carries across the change unless the new init calls resetSlide.
        GameLoop.nextState = newState;
        GameLoop.state = newState;
        GameLoop.stateFrames = 0;
        GameLoop.stateTime = 0L;
        GameLoop.needsRedraw = false;
        GameLoop.fadeX = 0;
        GameLoop.transitionPhase = 0;
        // Every state starts with timerActive set. Interactive screens clear it in their init, and
        // screens that wait on a BackgroundTask leave it set so the loading bar shows.
        GameLoop.timerActive = true;
        GameLoop.blinkTimer = 0L;

        ButtonMap.resetInput();
        ButtonMap.clearSoftKeys();
        GameLoop.softKeysSet = false;
        // The cursor is zeroed before init runs, so inits that restore a saved cursor (player
        // list, depth chart, trades) override these zeros.
        GameLoop.selectedIndex = 0;
        GameLoop.scrollOffset = 0;
        GameLoop.itemCount = 0;

        // Initialize new state
        switch (GameLoop.state) {
            case 0:
                initLoading();
                break;

            case 1:
                initSplash();
                break;

            case 2:
                initLogo();
                break;

            case 3:
                initMainMenu();
                break;

            case 4:
                initMatchScreen();
                break;

            case 5:
                initOptions();
                break;

            case 6:
                initExtras();
                break;

            case 8:
                initCareerRecord();
                break;

            case 9:
                initHowToPlay();
                break;

            case 10:
                initControls();
                break;

            case 11:
                initPlayerList();
                break;

            case 12:
                initTeamSelect();
                break;

            case 13:
                initBanner();
                break;

            case 14:
                initPairing();
                break;

            case 15:
                initResultScreen();
                break;

            case 16:
                initStandings();
                break;

            case 17:
                initModePicker();
                break;

            case 18:
                initDialog();
                break;

            case 20:
                initPlayerCard();
                break;

            case 21:
                initAnim();
                break;

            case 30:
                initTrades();
                break;

            case 31:
                initDepthChart();
                break;

            case 32:
                initTeamMenu();
                break;

            case 33:
                initAbout();
                break;

            case 34:
                // State 34 has no init method of its own; this turns the loader off and asks for
                // one paint.
                blinkOn = false;
                timerActive = false;
                needsRedraw = true;
                break;

            case 35:
                initFavoriteTeam();
                break;

            default:
                break;
        }

        // Clears the frame timing kept by ButtonMap so the time spent in init is not handed to
        // the next update as delta.
        ButtonMap.lastFrameTime = 0L;
        // changeState is called from paintState and updateLogo during a frame, as well as from
        // startMatch and wakeUp.
        ButtonMap.frameDelta = 0L;
    }

    /**
     * Stores a dialog text id and dialog type, then transitions to state 18
     *
     * @param textId dialog text id
     * @param type dialog type
     */
    public static final void showDialog(int textId, int type) {
        // textId is the text id laid out by initDialog and type the dialog type that
        // updateDialog switches on.
        GameLoop.dialogTextId = textId;
        GameLoop.dialogType = type;
        beginTransition(18);
    }

    /**
     * Pauses the game loop
     */
    public static final void pauseLoop() {
        // Setting paused makes run block. needsRedraw is cleared so nothing is repainted for the
        // paused screen. During a match an open overlay is closed and the HUD hidden, pendingPhase
        // is set to 5 (the same value the match's pause key sets in updateMatch), and
        // GameFlow.lastTickTime is zeroed.
        GameLoop.paused = true;
        GameLoop.needsRedraw = false;

        if (GameLoop.state == 4) {
            if (PlayState.overlayActive) {
                PlayState.closeOverlay();
                HudController.hide();
            }

            PlayState.pendingPhase = 5;
            GameFlow.lastTickTime = 0L;
        }
    }

    /**
     * Wakes up the paused game loop
     */
    public final synchronized void wakeUp() {
        // The loading (0) and match (4) states resume as they were, and the logo screen jumps to
        // the main menu. Any other screen is re-entered through changeState, which runs its
        // release and init again and so rebuilds its images and text layout.
        if (GameLoop.state != 0) {
            if (GameLoop.state == 2) {
                changeState(3);
            } else if (GameLoop.state != 4) {
                changeState(GameLoop.state);
            }
        }

        GameLoop.paused = false;
        GameLoop.needsRedraw = true;

        // notify must hold instance's monitor. This method is synchronized on this, which is the
        // same object only when it is called on instance.
        synchronized (instance) {
            instance.notify();
        }
    }

    /**
     * Stops the game loop
     */
    public final synchronized void stopLoop() {
        // Clearing paused before notify lets run leave its pause wait and then find stopped set.
        // BackgroundTask.running is also set here.
        BackgroundTask.running = true;
        GameLoop.needsRedraw = false;
        GameLoop.paused = false;
        GameLoop.stopped = true;

        synchronized (instance) {
            instance.notify();
        }
    }

    /**
     * Releases game loop resources
     */
    public static final void releaseResources() {
        // Drops the layout, the fonts and the arrow image. initGame and setupLayout must run again
        // before any list is drawn.
        instance = null;
        menuBox = null;
        scrollBox = null;
        clipRect = null;
        layoutBoxes = null;
        fontNormal = null;
        fontDim = null;
        fontHighlight = null;
        fontSmall = null;
        fontAlert = null;
        arrowImage = null;
    }

    /**
     * Sets up the layout for list display.
     *
     * @param bounds the bounding rectangle
     * @param fonts  array of fonts to use
     */
    public static final void setupLayout(Rect bounds, FontBase[] fonts) {
        // The fonts array needs at least six entries; slot 3 is not used.
        fontNormal = fonts[0];
        fontDim = fonts[1];
        fontHighlight = fonts[2];
        fontSmall = fonts[4];
        fontAlert = fonts[5];

        layoutBoxes = new Rect[6];
        for (int i = 0; i < layoutBoxes.length; i++) {
            layoutBoxes[i] = new Rect();
        }

        // Despite its name, this value is the width of the two side columns: an eighth of the area
        // width, so 16 for a 128 px area.
        int rowHeight = bounds.width / 8;

        layoutBoxes[0].copyFrom(bounds);
        layoutBoxes[1].set(layoutBoxes[0].x, layoutBoxes[0].y, layoutBoxes[0].width, 0);
        // Box 2 starts 3 px under the zero-height header and leaves 6 px below it, so it is 9 px
        // shorter than the area; a 110 px area gives 101 px.
        layoutBoxes[2].set(layoutBoxes[1].x, layoutBoxes[1].bottom + 3, layoutBoxes[1].width,
                layoutBoxes[0].height - (layoutBoxes[1].height + 3 + 6));
        layoutBoxes[3].set(layoutBoxes[2].x, layoutBoxes[2].y, rowHeight, fontNormal.getHeight());
        // Box 4 starts 10 px inside box 3's right edge and is 20 px wider than the gap between the
        // side columns. For a 128 px area it is 116 px wide at x + 6, and box 5 starts at its
        // right edge.
        layoutBoxes[4].set(layoutBoxes[3].right - 10, layoutBoxes[2].y, layoutBoxes[2].width - rowHeight * 2 + 20,
                layoutBoxes[3].height);
        layoutBoxes[5].set(layoutBoxes[4].right, layoutBoxes[2].y, rowHeight, layoutBoxes[3].height);

        // Integer division drops a partial last row, so 101 / 11 gives 9 visible rows.
        GameLoop.visibleRows = layoutBoxes[2].height / layoutBoxes[4].height;
        GameLoop.selectedIndex = 0;
        GameLoop.scrollOffset = 0;
        GameLoop.itemCount = 0;
        GameLoop.showSelection = false;
    }

    /**
     * Slides a y position in from the bottom of the screen as the fade progresses
     */
    public static final int scaleY(int layoutY, int interpScale) {
        // The threshold equals layoutY, so lower rows start moving later. With screenHeight 160,
        // layoutY 40 and fadeX 104 the result is 160 + 64 x (40 - 160) / 128 = 100; from fadeX 168
        // on it is 40. At fadeX 256 every row is at its layoutY.
        return interpolate(ButtonMap.screenHeight, layoutY, layoutY, 128, interpScale);
    }

    /**
     * Draws a text id in a list row
     */
    public static final void drawRow(Graphics g, int index, int textId, int alignment) {
        // Rows outside scrollOffset to scrollOffset + visibleRows - 1 are skipped, so callers can
        // pass every index and let scrolling pick the visible ones.
        if (index < GameLoop.scrollOffset || index >= GameLoop.visibleRows + GameLoop.scrollOffset) {
            return;
        }

        // The row's y is box 4's top plus one row height for each row below scrollOffset, then
        // slid in by scaleY.
        GameLoop.clipRect.set(GameLoop.layoutBoxes[4].x,
                scaleY(
                        GameLoop.layoutBoxes[4].y + GameLoop.layoutBoxes[4].height * (index - GameLoop.scrollOffset),
                        GameLoop.fadeX),
                GameLoop.layoutBoxes[4].width,
                GameLoop.layoutBoxes[4].height);

        // Only the selected row, on a screen with showSelection set, uses the highlight font.
        if (GameLoop.selectedIndex == index && GameLoop.showSelection) {
            ButtonMap.drawResourceString(g, GameLoop.fontHighlight, 16776960, alignmentSafe(textId), GameLoop.clipRect,
                    alignment);
        } else {
            ButtonMap.drawResourceString(g, GameLoop.fontNormal, 16777215, alignmentSafe(textId), GameLoop.clipRect,
                    alignment);
        }
    }

    private static int alignmentSafe(int textId) {
        return textId;
    }

    /**
     * Draws a text row in the layout
     */
    public static final void drawText(Graphics g, int index, String text, int alignment) {
        // A length of -1 makes drawTextRow draw the whole array.
        drawTextRow(g, index, text.toCharArray(), 0, -1, alignment);
    }

    /**
     * Draws a row of text with custom offset and length
     */
    public static final void drawTextRow(Graphics g, int index, char[] text, int offset, int length, int alignment) {
        // A length of 0 draws nothing, and -1 is replaced with the array's full length.
        if (length == 0) {
            return;
        }

        if (length == -1) {
            length = text.length;
        }

        if (index < GameLoop.scrollOffset || index >= GameLoop.visibleRows + GameLoop.scrollOffset) {
            return;
        }

        GameLoop.clipRect.set(GameLoop.layoutBoxes[4].x, scaleY(
                GameLoop.layoutBoxes[4].y + GameLoop.layoutBoxes[4].height * (index - GameLoop.scrollOffset),
                GameLoop.fadeX), GameLoop.layoutBoxes[4].width, GameLoop.layoutBoxes[4].height);

        // The trade screen (30) and the depth chart (31) draw some rows in the alert font; every
        // other state uses only the selection rule.
        switch (GameLoop.state) {
            case 30:
                // In source mode, a row whose column 1 is not currentTeam holds a player who
                // belongs to another team; such rows are drawn in the alert font.
                if (GameLoop.swapFrom == -1) {
                    if (DataHolder.tableData[GameLoop.currentTeam][index][1] != GameLoop.currentTeam) {
                        ButtonMap.drawText(g, GameLoop.fontAlert, 16744512, text, offset, length, GameLoop.clipRect, alignment);
                    } else if (GameLoop.selectedIndex == index && GameLoop.showSelection) {
                        ButtonMap.drawText(g, GameLoop.fontHighlight, 16776960, text, offset, length, GameLoop.clipRect, alignment);
                    } else {
                        ButtonMap.drawText(g, GameLoop.fontNormal, 16777215, text, offset, length, GameLoop.clipRect, alignment);
                    }
                } else {
                    // In target mode, rows 0 and 1 are headers (the chosen player and the other
                    // team's name). Row 1 is flagged when the other team is the user's team. Rows
                    // from 2 on map to slot index - 2 + rowOffset of the other team's table.
                    if (index < 2) {
                        if (GameState.opponentTeam == GameState.userTeam && index == 1) {
                            ButtonMap.drawText(g, GameLoop.fontAlert, 16744512, text, offset, length, GameLoop.clipRect, alignment);
                        } else {
                            ButtonMap.drawText(g, GameLoop.fontNormal, 16777215, text, offset, length, GameLoop.clipRect, alignment);
                        }
                    } else if (DataHolder.tableData[GameState.opponentTeam][index - 2 + GameLoop.rowOffset][1] !=
                        GameState.opponentTeam) {
                        ButtonMap.drawText(g, GameLoop.fontAlert, 16744512, text, offset, length, GameLoop.clipRect, alignment);
                    } else if (GameLoop.selectedIndex == index && GameLoop.showSelection) {
                        ButtonMap.drawText(g, GameLoop.fontHighlight, 16776960, text, offset, length, GameLoop.clipRect, alignment);
                    } else {
                        ButtonMap.drawText(g, GameLoop.fontNormal, 16777215, text, offset, length, GameLoop.clipRect, alignment);
                    }
                }
                break;

            case 31:
                // The row marked by swapPlayers stays flagged until the second pick.
                if (index == GameLoop.swapIndex) {
                    ButtonMap.drawText(g, GameLoop.fontAlert, 16744512, text, offset, length, GameLoop.clipRect, alignment);
                } else if (GameLoop.selectedIndex == index && GameLoop.showSelection) {
                    ButtonMap.drawText(g, GameLoop.fontHighlight, 16776960, text, offset, length, GameLoop.clipRect, alignment);
                } else {
                    ButtonMap.drawText(g, GameLoop.fontNormal, 16777215, text, offset, length, GameLoop.clipRect, alignment);
                }
                break;

            default:
                if (GameLoop.selectedIndex == index && GameLoop.showSelection) {
                    ButtonMap.drawText(g, GameLoop.fontHighlight, 16776960, text, offset, length, GameLoop.clipRect, alignment);
                } else {
                    ButtonMap.drawText(g, GameLoop.fontNormal, 16777215, text, offset, length, GameLoop.clipRect, alignment);
                }
                break;
        }
    }

    /**
     * Draws the selection highlight
     */
    public static final void drawSelection(Graphics g) {
        // A black bar behind the selected row. Its width is 0 until fadeX reaches 128 and grows to
        // box 4's width plus 4 px at 256, so at fadeX 192 it is half width. Unlike the rows, its y
        // is not slid by scaleY.
        if (GameLoop.showSelection) {
            g.setColor(0);
            g.fillRect(GameLoop.layoutBoxes[4].x - 2,
                    GameLoop.layoutBoxes[4].y + GameLoop.layoutBoxes[4].height * (GameLoop.selectedIndex - GameLoop.scrollOffset),
                    interpolate(0, GameLoop.layoutBoxes[4].width + 4, 128, 128, GameLoop.fadeX),
                    GameLoop.layoutBoxes[3].height);
        }
    }

    /**
     * Loads all UI images
     */
    public static final void loadImages() {
        // drawMenuBackground and the list boxes need these images. releaseLogo and releaseMatch
        // call this method so the menus have their images after the logo screen and after a match.
        GameLoop.bgImage = Resources.loadImage(30);
        GameLoop.footerImage = Resources.loadImage(71);
        GameLoop.frameImage = Resources.loadImage(88);
        GameLoop.panelImage = Resources.loadImage(86);
        GameLoop.logoImage = Resources.loadImage(87);
        GameLoop.arrowImage = Resources.loadImage(29);
        GameLoop.unselectedBox = Resources.loadImage(31);
        GameLoop.selectedBox = Resources.loadImage(32);

        Image cornerSprite = Resources.loadImage(43);
        // The first two pieces are 4 x 7, taken from x 0 and x 3, so they share one column. The
        // other two are 7 x 4 at x 7, taken from y 0 and y 3.
        GameLoop.cornerImages[0] = Image.createImage(cornerSprite, 0, 0, 4, 7, 0);
        GameLoop.cornerImages[1] = Image.createImage(cornerSprite, 3, 0, 4, 7, 0);
        GameLoop.cornerImages[2] = Image.createImage(cornerSprite, 7, 0, 7, 4, 0);
        GameLoop.cornerImages[3] = Image.createImage(cornerSprite, 7, 3, 7, 4, 0);

        // The background and panel are recolored with the favorite team's color, and reloadTheme
        // repeats this when the favorite changes. The panel keeps its alpha; the background does
        // not.
        int teamTint = PlayerRatings.teamColors[GameState.favoriteTeam];

        GameLoop.bgImage = tintImage(GameLoop.bgImage, teamTint, -1, false);
        GameLoop.panelImage = tintImage(GameLoop.panelImage, teamTint, -1, true);
    }

    /**
     * Unloads all UI images
     */
    public static final void unloadImages() {
        // bgImage and logoImage are kept. Everything else the menus draw is dropped before a match
        // loads, and releaseMatch reloads it through loadImages.
        GameLoop.screenImage = null;
        GameLoop.secondaryImage = null;

        for (int i = 0; i < GameLoop.splashImages.length; i++) {
            GameLoop.splashImages[i] = null;
        }

        GameLoop.footerImage = null;
        GameLoop.panelImage = null;
        GameLoop.frameImage = null;
        GameLoop.arrowImage = null;
        GameLoop.unselectedBox = null;
        GameLoop.selectedBox = null;

        for (int i = 0; i < GameLoop.cornerImages.length; i++) {
            GameLoop.cornerImages[i] = null;
        }

        NFLMidlet.collectGarbage();
    }

    /**
     * Interpolates between two values based on scale
     */
    public static final int interpolate(int start, int end, int threshold, int range, int scale) {
        // Piecewise linear: start before threshold, a straight ramp over range, then end. The
        // scale < 256 test makes a full scale of 256 return end even when threshold + range goes
        // past 256. Example: interpolate(-78, 0, 20, 128, 84) = -78 + 64 x 78 / 128 = -39.
        int result;
        if (scale < threshold) {
            result = start;
        } else if (scale < threshold + range && scale < 256) {
            result = start + (scale - threshold) * (end - start) / range;
        } else {
            result = end;
        }

        return result;
    }

    /**
     * Resets the slide animation
     */
    public static final void resetSlide() {
        // Restarts the slide from 0 moving up. A pending state change does not wait on fadeY in
        // this direction.
        GameLoop.fadeY = 0;
        GameLoop.fadeYDir = 0;
    }

    /**
     * Starts the slide out animation
     */
    public static final void startSlideOut() {
        // fadeY counts down from wherever it is, and paintState holds any pending state change
        // until it reaches 0.
        GameLoop.fadeYDir = 2;
    }

    /**
     * Draws the menu background
     */
    public static final void drawMenuBackground(Graphics g, boolean drawTopTabs, boolean drawBottomTabs) {
        // Draw order is the dark fill, four 32 px background tiles anchored at the bottom-left
        // (anchor 36 is BOTTOM | LEFT), the panel 62 px above the bottom, then the optional frame
        // anchored at the bottom-right (anchor 40).
        ButtonMap.fillScreen(g, 2104089);

        for (int i = 0; i < 4; i++) {
            g.drawImage(GameLoop.bgImage, 0 + i * 32, ButtonMap.screenHeight, 36);
        }

        g.drawImage(GameLoop.panelImage, 0, ButtonMap.screenHeight - 42 - 20, 20);

        if (drawTopTabs) {
            g.drawImage(GameLoop.frameImage, ButtonMap.screenWidth, ButtonMap.screenHeight, 40);
        }

        if (GameLoop.scrollingList) {
            // Draw scrolling team name
            for (int i = -GameLoop.scrollX; i < ButtonMap.screenWidth; i += GameLoop.scrollPeriodX + 20) {
                // Copies of the name are placed every scrollPeriodX + 20 px, starting at -scrollX.
                // Because scrollX wraps at exactly that spacing, the row repeats without a jump. A
                // 60 px name gives copies at 0 and 80, then at -1 and 79 on the next paint.
                GameLoop.clipRect.set(
                        i,
                        ButtonMap.instance.getHeight() - 36 - ButtonMap.topOffset,
                        ButtonMap.screenWidth,
                        21);
                ButtonMap.drawText(g, GameLoop.fontSmall, 16777215, Bytes.stringTable,
                        PlayerRatings.teams[GameState.favoriteTeam].descOffset,
                        PlayerRatings.teams[GameState.favoriteTeam].descLength, GameLoop.clipRect, 20);
            }

            if (++GameLoop.scrollX >= GameLoop.scrollPeriodX + 20) {
                GameLoop.scrollX = 0;
            }

            // Draw scrolling abbreviation
            for (int i = -(GameLoop.scrollPeriodY + 40) + GameLoop.scrollY; i < ButtonMap.screenWidth; i += GameLoop.scrollPeriodY + 40) {
                // The second row starts one spacing left of the screen and moves right as scrollY
                // grows, so it drifts the opposite way to the first row, with a 40 px gap.
                GameLoop.clipRect.set(
                        i,
                        ButtonMap.instance.getHeight() - 46 - ButtonMap.topOffset,
                        ButtonMap.screenWidth,
                        10);
                ButtonMap.drawText(g, GameLoop.fontNormal, 16777215, Bytes.stringTable,
                        PlayerRatings.teams[GameState.favoriteTeam].nameOffset,
                        PlayerRatings.teams[GameState.favoriteTeam].abbrLength, GameLoop.clipRect, 20);
            }

            if (++GameLoop.scrollY >= GameLoop.scrollPeriodY + 40) {
                GameLoop.scrollY = 0;
            }
        }

        if (drawBottomTabs) {
            g.drawImage(GameLoop.logoImage, ButtonMap.screenWidth >> 1, ButtonMap.screenHeight, 33);
        }

        // The footer slides down from fully above the screen to y 0 while fadeX goes from 0 to
        // 192. A 20 px footer is at y -10 when fadeX is 96. Anchor 17 centers it on x 64.
        int footerY = interpolate(-GameLoop.footerImage.getHeight(), 0, 0, 192, GameLoop.fadeX);
        g.drawImage(GameLoop.footerImage, 64, footerY, 17);

        // The text screens 9, 10 and 33 scroll through ButtonMap and show no list arrows.
        if (GameLoop.state != 10 && GameLoop.state != 9 && GameLoop.state != 33) {
            drawScrollArrows(g);
        }
    }

    /**
     * Tints an image: pure green pixels take the first color, pure red pixels the second.
     *
     * @param image      The source image
     * @param darkColor  Color for green-keyed pixels (0x00RRGGBB)
     * @param lightColor Color for red-keyed pixels (0x00RRGGBB)
     * @param hasAlpha   whether the result has alpha
     * @return The tinted image, or null if creation failed
     */
    public static final Image tintImage(Image image, int darkColor, int lightColor, boolean hasAlpha) {
        // Reads every pixel with getRGB, changes only the key-colored ones and builds a new image
        // from the array; the source image is not changed.
        int width = image.getWidth();
        int height = image.getHeight();
        int[] pixels = new int[width * height];
        int pixelCount = pixels.length;
        int pixel;

        image.getRGB(pixels, 0, width, 0, 0, width, height);

        // A color of -1 gives 255 in each channel. Every caller in this class passes -1 as the
        // second color.
        int darkR = (darkColor & 0x00FF0000) >> 16;
        int darkG = (darkColor & 0x0000FF00) >> 8;
        int darkB = darkColor & 0x000000FF;

        int lightR = (lightColor & 0x00FF0000) >> 16;
        int lightG = (lightColor & 0x0000FF00) >> 8;
        int lightB = lightColor & 0x000000FF;

        for (int i = 0; i < pixelCount; i++) {
            int r = (pixels[i] & 0x00FF0000) >> 16;
            int g = (pixels[i] & 0x0000FF00) >> 8;
            pixel = pixels[i] & 0x000000FF;

            // A pixel with green but no red or blue is scaled by 1.5 times its green level. Green
            // 200 gives a boost of 300, and a color channel of 100 becomes 100 x 300 >> 8 = 117.
            // Results over 255 are clamped, and alpha is forced opaque.
            if (g > 0 && r == 0 && pixel == 0) {
                int boost = g + (g >> 1);
                r = (darkR * boost) >> 8;
                g = (darkG * boost) >> 8;
                pixel = (darkB * boost) >> 8;
                if (r > 255) r = 255;
                if (g > 255) g = 255;
                if (pixel > 255) pixel = 255;
                pixels[i] = (255 << 24) | (r << 16) | (g << 8) | pixel;
            } else if (r > 0 && g == 0 && pixel == 0) {
                int boost = r + (r >> 1);
                r = (lightR * boost) >> 8;
                g = (lightG * boost) >> 8;
                pixel = (lightB * boost) >> 8;
                if (r > 255) r = 255;
                if (g > 255) g = 255;
                if (pixel > 255) pixel = 255;
                pixels[i] = (255 << 24) | (r << 16) | (g << 8) | pixel;
            }
        }

        // Create a new image from the modified RGB data
        Image result = null;
        // If createRGBImage throws, the message is printed and null is returned.
        try {
            result = Image.createRGBImage(pixels, width, height, hasAlpha);
        } catch (Exception e) {
            System.out.println("createRGBImage Exception: " + e.toString());
        }

        return result;
    }

    /**
     * Checks if scrolling up is possible
     */
    public static final boolean canScrollUp() {
        if (GameLoop.scrollOffset > 0) {
            return true;
        }
        return false;
    }

    /**
     * Checks if scrolling down is possible
     */
    public static final boolean canScrollDown() {
        // For example, 10 items, 9 visible rows and offset 1 gives 10 < 10, which is false, so no
        // down arrow is shown.
        if (GameLoop.scrollOffset + GameLoop.visibleRows < GameLoop.itemCount) {
            return true;
        }
        return false;
    }

    /**
     * Draws scroll arrows
     */
    public static final void drawScrollArrows(Graphics g) {
        // The current clip is saved because each arrow is drawn through its own 10 x 6 window; it
        // is restored at the end.
        Resources.savedClip.set(g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight());

        // Sides 0 and 1 are the top arrows, shown only when canScrollUp is true; sides 2 and 3 are
        // the bottom arrows, shown only when canScrollDown is true.
        for (int side = 0; side < 4; side++) {
            // Check if arrow should be drawn (top if can scroll up, bottom if can scroll down)
            if ((side >= 2 || !canScrollUp()) && (side < 2 || !canScrollDown())) {
                continue;
            }

            // Odd sides go to the right edge. The image is shifted 22 px left and 3 px up for top
            // arrows and 12 px left for bottom ones, so a different part of arrowImage shows in
            // each window.
            int x = side & 1;
            int selX = x * (ButtonMap.screenWidth - 10);
            int selY = side < 2 ? GameLoop.layoutBoxes[2].y - 6 : GameLoop.layoutBoxes[2].bottom - 8 + 4;

            g.setClip(selX, selY, 10, 6);
            g.drawImage(GameLoop.arrowImage, selX - (side < 2 ? 22 : 12), selY - (side < 2 ? 3 : 0), 20);
        }

        Resources.savedClip.clipTo(g);
    }

    /**
     * Polls user input and updates selection
     *
     * @return input result code
     */
    public static final int pollInput() {
        // Return codes: 0 nothing, 1 a soft-key command is pending (its id is in
        // ButtonMap.commandPriority), 2 the cursor moved, 3 left or right, 4 fire. A pending
        // command takes precedence, and keys are read only when prevHeldFlag is set.
        int result = 0;

        if (ButtonMap.commandPending) {
            result = 1;
        } else if (ButtonMap.prevHeldFlag) {
            if ((ButtonMap.lastPressedSnapshot & 0x0000f0ff) != 0) {
                if ((ButtonMap.heldSnapshot & 0x00004010) != 0) {
                    // Next item
                    if (GameLoop.selectedIndex != GameLoop.itemCount - 1) {
                        // At the last item the cursor stays put but 2 is still returned. The cap
                        // at 47 keeps the index inside the 48 roster slots.
                        GameLoop.selectedIndex++;
                        if (GameLoop.selectedIndex >= 48) {
                            GameLoop.selectedIndex = 47;
                        }

                        // When the cursor passes the bottom of the window, the window scrolls by
                        // one. With 9 rows, offset 0 and cursor 8, the next press gives cursor 9
                        // and offset 1.
                        if (GameLoop.selectedIndex >= GameLoop.scrollOffset + GameLoop.visibleRows) {
                            GameLoop.scrollOffset++;
                        }
                    }
                    result = 2;
                } else if ((ButtonMap.heldSnapshot & 0x00001001) != 0) {
                    // Previous item
                    if (GameLoop.selectedIndex != 0) {
                        GameLoop.selectedIndex--;
                        if (GameLoop.selectedIndex < GameLoop.scrollOffset) {
                            GameLoop.scrollOffset--;
                        }
                    }
                    result = 2;
                } else if ((ButtonMap.heldSnapshot & 0x00002004) != 0 || (ButtonMap.heldSnapshot & 0x00008040) != 0) {
                    // Left / right
                    result = 3;
                }
            } else if ((ButtonMap.lastPressedSnapshot & 0x00010100) != 0) {
                // Fire
                result = 4;
            }
        }

        return result;
    }

    /**
     * Draws a list of items, either as plain rows or as sliding boxes
     */
    public static final void drawList(Graphics g, int[] items, int startIndex, int textId, int alignment, boolean drawMenuBg) {
        // The text ids tested here select the sliding-box style; any other id draws plain rows
        // through drawRow.
        drawMenuBackground(g, drawMenuBg, true);

        if (textId == 192937985 ||
            textId == 192938025 ||
            textId == 192938014 ||
            textId == 192938120 ||
            textId == 192938018 ||
            textId == 192938050) {

            int xOffset = 0;
            int yPos = GameLoop.layoutBoxes[2].y;

            // In box style each present entry is a 78 x 11 box that slides in from x -78. Each
            // slot's ramp starts 20 fadeX units after the previous slot's, counting -1 slots too.
            // At fadeX 104 the slot with xOffset 40 is at -78 + 64 x 78 / 128 = -39. Boxes stack
            // 11 px apart, or 31 px for the mode picker.
            for (int i = startIndex; i < items.length; i++) {
                if (items[i] != -1) {
                    int adjustedX = interpolate(-78, 0, xOffset, 128, GameLoop.fadeX);
                    GameLoop.clipRect.set(adjustedX, yPos, 78, 11);

                    // The selection is compared with i - startIndex, so the main menu's hidden
                    // slot 0 is not counted.
                    if (GameLoop.selectedIndex == i - startIndex) {
                        g.drawImage(GameLoop.selectedBox, adjustedX, yPos, 20);
                        ButtonMap.drawResourceString(g, GameLoop.fontNormal, 16777215, items[i], GameLoop.clipRect, alignment);
                    } else {
                        g.drawImage(GameLoop.unselectedBox, adjustedX, yPos, 20);
                        ButtonMap.drawResourceString(g, GameLoop.fontDim, 0, items[i], GameLoop.clipRect, alignment);
                    }

                    yPos += (textId == 192938050 ? 31 : 11);
                }
                xOffset += 20;
            }
        } else {
            drawSelection(g);

            // In row style, item i goes on row i - startIndex, and -1 entries leave their row
            // empty.
            for (int i = startIndex; i < items.length; i++) {
                if (items[i] != -1) {
                    drawRow(g, i - startIndex, items[i], alignment);
                }
            }
        }
    }

    /**
     * Toggles music
     */
    public static final void toggleMusic() {
        // Flips flag 4 and starts or stops the sound to match. The options screen saves the flags
        // right after.
        GameState.flags ^= 4;
        if (GameState.hasFlag(4)) {
            SoundPlayer.playSound(5832715);
            return;
        }
        SoundPlayer.stopSound();
    }

    /**
     * Toggles option flag 8 and gives feedback when it is switched on
     */
    public static final void toggleSfx() {
        // Flips flag 8 and calls PlayState.vibrate(200) only when the flag ends up set.
        GameState.flags ^= 8;
        if (GameState.hasFlag(8)) {
            PlayState.vibrate(200);
        }
    }

    /**
     * Toggles option flag 0x20000
     */
    public static final void toggleSubtitles() {
        // Flips flag 0x20000, which is the 131072 flag initOptions reads for this entry, and lets
        // Viewport apply the new setting at once.
        GameState.flags ^= 0x20000;
        Viewport.applySettings();
    }

    /**
     * Starts the background loading task
     */
    public static final void initLoading() {
        // Starts a BackgroundTask of type 3. loadingStarted stops updateLoading from starting a
        // second one, and timerActive shows the loading bar meanwhile.
        loadingStarted = true;
        new BackgroundTask(3, 200);
        timerActive = true;
    }

    /**
     * Updates the loading state
     */
    public static final void updateLoading(long deltaTime) {
        // The soft key is added only while loading has not started or an exit is pending.
        if (!softKeysSet && (!loadingStarted || exitRequested)) {
            ButtonMap.addSoftKey(192937998, 4);
            needsRedraw = true;
            softKeysSet = true;
        }

        int input = pollInput();
        switch (input) {
            case 1:
            case 4:
                // A press counts only if it is this screen's soft key or fire, and only while
                // loading has not started or an exit is pending; otherwise it is ignored.
                if (ButtonMap.commandPriority != 192937998 && input != 4 || loadingStarted && !exitRequested) {
                    break;
                }
                timerActive = true;
                blinkOn = true;
                ButtonMap.clearSoftKeys();
                softKeysSet = false;

                // The first accepted press starts loading. With an exit pending, the press quits
                // the MIDlet.
                if (!loadingStarted) {
                    loadingStarted = true;
                    new BackgroundTask(3, 200);
                    break;
                }
                if (exitRequested) {
                    NFLMidlet.instance.quit();
                }
                break;
            default:
                break;
        }

        // enterTitle sets loaded as its last step; once it is set the splash follows.
        if (loaded) {
            beginTransition(1);
        }

        // With an exit pending the loader stops and the screen is repainted.
        if (exitRequested) {
            timerActive = false;
            needsRedraw = true;
        }
    }

    /**
     * Minimal draw for loading state
     */
    public static final void clearRedraw(Graphics g) {
        // State 0 draws nothing itself; only the loading bar appears, on blink frames.
        needsRedraw = false;
    }

    /**
     * Builds the layout and loads the game data tables
     */
    public static final void enterTitle() {
        // dataInitStarted is set before the busy check below, so a call that returns at that check
        // is not retried by later calls.
        if (dataInitStarted) {
            return;
        }

        dataInitStarted = true;
        // The layout area is the screen bounds less 27 px at the top and 11 px at the bottom.
        clipRect.set(
                Viewport.screenBounds.x,
                Viewport.screenBounds.y + 27,
                Viewport.screenBounds.width,
                Viewport.screenBounds.height - 27 - 11);

        setupLayout(clipRect, ButtonMap.fonts);

        if (BackgroundTask.isBusy()) {
            return;
        }

        fontBody = new BitmapFont(3014659, 16777215);

        try {
            DataInputStream stream = Resources.openStream(3014657);

            // The stream holds 34 tables, each a signed short count followed by entries whose
            // width depends on the table index: 0 to 14 unsigned bytes, 15 and 16 signed bytes, 17
            // to 27 shorts, 28 to 33 ints. The read order must match the file exactly.
            for (int t = 0; t < 34; t++) {
                short tableSize = stream.readShort();
                dataTables[t] = new int[tableSize];

                for (int j = 0; j < tableSize; j++) {
                    if (t <= 14) {
                        // unsigned byte
                        dataTables[t][j] = stream.readUnsignedByte();
                    } else if (t <= 16) {
                        // signed byte
                        dataTables[t][j] = stream.readByte();
                    } else if (t <= 27) {
                        // short
                        dataTables[t][j] = stream.readShort();
                    } else {
                        // int
                        dataTables[t][j] = stream.readInt();
                    }
                }
            }

            // The arrays are handed out by reference, so the other classes and dataTables share
            // the same storage.
            sqrtTable = dataTables[0];
            directionTable = dataTables[1];
            PlayState.playSlots = dataTables[2];
            PlayState.formationSlots = dataTables[3];
            PlayState.offsetTable = dataTables[4];
            PlayState.yardsTable = dataTables[5];
            PlayState.diveSlots = dataTables[6];
            PlayState.pointsTable = dataTables[7];
            PlayState.blockSlots = dataTables[8];
            PlayState.playIdPairs = dataTables[10];
            PlayState.bitMasks = dataTables[11];
            PlayState.shoveSlots = dataTables[12];
            PlayState.defenseSlots = dataTables[13];
            PlayState.grappleSlots = dataTables[14];
            Palette.values = dataTables[15];
            Icons.frameTable = dataTables[16];
            directionZ = dataTables[17];
            directionX = dataTables[18];
            PlayerUnit.animFrameIndex = dataTables[19];
            PlayerUnit.speedTableB = dataTables[20];
            PlayerUnit.speedTableC = dataTables[21];
            PlayerUnit.ratingTable = dataTables[22];
            PlayerUnit.boostedRatingTable = dataTables[23];
            PlayerUnit.reserveTable = dataTables[24];
            PlayerUnit.extraTable = dataTables[25];
            PlayerUnit.spareTable = dataTables[26];
            PlayerUnit.heightTable = dataTables[27];
            PlayerUnit.offsetX = dataTables[28];
            PlayerUnit.offsetY = dataTables[29];
            PlayerUnit.cosTable = dataTables[30];
            PlayerUnit.sinTable = dataTables[31];
            Animator.xOffsets = dataTables[32];
            Animator.yOffsets = dataTables[33];

            // After the tables come 147 animation scripts, each a short count followed by that
            // many shorts, then one length-prefixed byte block for each Icons.frameData entry.
            for (int i = 0; i < 147; i++) {
                short count = stream.readShort();
                Animator.scripts[i] = new short[count];
                for (int k = 0; k < count; k++) {
                    Animator.scripts[i][k] = stream.readShort();
                }
            }
            for (int i = 0; i < Icons.frameData.length; i++) {
                short count = stream.readShort();
                stream.read(Icons.frameData[i], 0, count);
            }

            stream.close();
            DataInputStream clipStream = Resources.openStream(3211264);

            // The second stream is only walked. For each of six clips, the offset of its data
            // (just after its 2-byte length) and its length / 8 are stored, and the data is
            // skipped. Lengths 80 and 40 give offsets 2 and 84 and counts 10 and 5.
            int offset = 0;
            for (int i = 0; i < 6; i++) {
                offset += 2;
                Icons.clipOffsets[i] = offset;

                short length = clipStream.readShort();
                Icons.clipLengths[i] = length / 8;
                offset += length;
                clipStream.skipBytes(length);
            }

            clipStream.close();
        } catch (Exception e) {
        }

        PlayerRatings.init();

        // If loading the save fails, all six records are deleted and load runs again with no saved
        // records; an exception from the second load is not caught here.
        try {
            GameState.load();
        } catch (Exception e) {
            Resources.deleteRecord(GameState.OPTIONS);
            Resources.deleteRecord(GameState.CAREER);
            Resources.deleteRecord(GameState.PROGRESS);
            Resources.deleteRecord(GameState.SEASON);
            Resources.deleteRecord(GameState.ROSTERS);
            Resources.deleteRecord(GameState.ROSTERS2);
            GameState.load();
        }

        Cache.initCache();

        // Because loaded is set last, updateLoading moves on only after every step above has run.
        loaded = true;
    }

    /**
     * Builds the main menu
     */
    public static final void initMainMenu() {
        GameState.setMatchup(GameState.userTeam, GameState.opponentTeam);
        // The count is 6 + 1 + 1, plus one when flag 98304 is clear and one when more games is on:
        // 8 to 10 slots. Slot 0 is a placeholder, so 7 to 9 entries are visible.
        int count = 6;
        count++;
        if (!GameState.hasFlag(98304)) {
            count++;
        }
        count++;
        if (moreGamesType != null && !moreGamesType.equals("off")) {
            count++;
        }

        int idx = 0;

        // Initialize menuIds array with sentinel values
        menuIds = new int[count];
        for (int i = 0; i < count; i++) {
            menuIds[i] = -1;
        }

        // The order here is the on-screen order; updateMainMenu reads menuIds[selectedIndex + 1].
        menuIds[idx++] = 0;
        menuIds[idx++] = 192938013;
        menuIds[idx++] = 192938015;
        if (!GameState.hasFlag(98304)) {
            menuIds[idx++] = 192938016;
        }
        menuIds[idx++] = 192938120;
        menuIds[idx++] = 192938014;
        menuIds[idx++] = 192938018;
        menuIds[idx++] = 192938025;
        menuIds[idx++] = 192938288;
        if (moreGamesType != null && !moreGamesType.equals("off")) {
            menuIds[idx] = 192938029;
        }

        // Set menu display parameters
        showSelection = true;
        // One less than the array length because slot 0 is hidden.
        itemCount = menuIds.length - 1;
        useFirstSlot = false;
        timerActive = false;
        needsRedraw = true;
        animPhase = 0;
        scrollingList = true;
        // The marquee periods are the pixel widths of the favorite team's long name and
        // abbreviation; a width of 0 falls back to 10 px.
        scrollPeriodX = fontSmall.charsWidth(Bytes.stringTable, PlayerRatings.teams[GameState.favoriteTeam].descOffset,
                PlayerRatings.teams[GameState.favoriteTeam].descLength);
        scrollPeriodY = fontNormal.charsWidth(Bytes.stringTable, PlayerRatings.teams[GameState.favoriteTeam].nameOffset,
                PlayerRatings.teams[GameState.favoriteTeam].abbrLength);

        if (scrollPeriodX == 0) {
            scrollPeriodX = 10;
        }

        if (scrollPeriodY == 0) {
            scrollPeriodY = 10;
        }

        resetSlide();
        NFLMidlet.collectGarbage();
    }

    /**
     * While a BackgroundTask is running, the menu only shows the loading bar over the menu
     * background and reads no input. titleReady is cleared so that the match data is released once
     * the task ends.
     */
    public static final void updateMainMenu(long deltaTime) {
        if (BackgroundTask.current != null) {
            timerActive = true;
            needsRedraw = false;
            drawBackground = true;
            titleReady = false;
            return;
        }
        // releaseMatch runs only once after the task, because it sets titleReady back to true.
        if (!titleReady) {
            releaseMatch();
        }
        timerActive = false;
        needsRedraw = true;
        drawBackground = false;
        if (!softKeysSet) {
            ButtonMap.addSoftKey(192938007, 4);
            ButtonMap.addSoftKey(192938017, 7);
            softKeysSet = true;
        }
        switch (pollInput()) {
            case 0:
            case 2:
            case 3:
                needsRedraw = true;
                break;
            case 1:
                // A soft key other than 192938007 opens the dialog of type 0. That key itself
                // falls through and acts like fire.
                if (ButtonMap.commandPriority != 192938007) {
                    showDialog(192937995, 0);
                    break;
                }
                // fall through
            case 4:
                // The + 1 skips the hidden slot 0. Most entries open the type 10 dialog with text
                // 192938285; extras, about, more games and the play entry act directly, and the
                // last fixed entry opens the type 12 dialog.
                switch (menuIds[selectedIndex + (useFirstSlot ? 0 : 1)]) {
                    case 192938010:
                    case 192938012:
                        showDialog(192938285, 10);
                        break;
                    case 192938011:
                        showDialog(192938285, 10);
                        break;
                    case 192938013:
                        showDialog(192938285, 10);
                        break;
                    case 192938014:
                        beginTransition(6);
                        break;
                    case 192938015:
                        showDialog(192938285, 10);
                        break;
                    case 192938016:
                        playNow();
                        break;
                    case 192938018:
                        showDialog(192938285, 10);
                        break;
                    case 192938025:
                        beginTransition(33);
                        break;
                    case 192938029:
                        beginTransition(34);
                        break;
                    case 192938120:
                        showDialog(192938285, 10);
                        break;
                    case 192938288:
                        showDialog(192938287, 12);
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        needsRedraw = true;
    }

    /**
     * Resumes the season match or starts a new season, then shows the banner
     */
    public static final void playNow() {
        // With flag 98304 set, the saved season match is reset and played again; otherwise a new
        // season starts. In both cases the banner (13) follows once the slide-out ends.
        System.out.println("PLAY NOW");
        if (GameState.hasFlag(98304)) {
            GameState.resetMatch();
            Icons.newMatch = true;
            GameState.setMatchup(GameState.userTeam, GameState.opponentTeam);
        } else {
            PlayerRatings.newSeason();
        }
        beginTransition(13);
        startSlideOut();
    }

    /**
     * Paints only while needsRedraw is set. startIndex 1 hides slot 0 while useFirstSlot is false.
     */
    public static final void drawMainMenu(Graphics g) {
        if (!needsRedraw) {
            return;
        }
        drawList(g, menuIds, useFirstSlot ? 0 : 1, 192937985, 3, true);
    }

    /**
     * Stops the name marquee, so other screens get a still background.
     */
    public static final void releaseMainMenu() {
        scrollingList = false;
    }

    /**
     * Lays out the dialog text
     */
    public static final void initDialog() {
        // Lays out the text id stored by showDialog inside a 10 px margin.
        clipRect.set(10, 10, ButtonMap.fullRect.width - 20, ButtonMap.fullRect.height - 20);
        ButtonMap.drawMessage(dialogTextId, fontNormal, clipRect, 3);
        // The text is laid out once here, and drawDialog only draws and scrolls what drawMessage
        // prepared. menuTarget is pointed at the main menu.
        menuTarget = 3;
        timerActive = false;
        needsRedraw = true;
    }

    /**
     * Handles the dialog soft keys; the dialog type selects the action
     */
    public static final void updateDialog(long deltaTime) {
        // handleScrollKeys reports whether the text moved; the first frame is always repainted.
        needsRedraw = ButtonMap.handleScrollKeys(4);
        if (stateFrames == 1) {
            needsRedraw = true;
        }
        // The update that adds the keys returns without reading input.
        if (!softKeysSet) {
            // Types 10 and 11 show key 192938289 plus a back key (10) or an exit key (11). Every
            // other type shows keys 192938047 and 192938048.
            if (dialogType != 10 && dialogType != 11) {
                ButtonMap.addSoftKey(192938047, 4);
                ButtonMap.addSoftKey(192938048, 3);
            } else {
                ButtonMap.addSoftKey(192938289, 4);
                System.out.println("Setting left soft key as BUYYYY");
                if (dialogType == 10) {
                    ButtonMap.addSoftKey(192938032, 3);
                    System.out.println("Setting left soft key as BACKKKKKKK");
                } else {
                    ButtonMap.addSoftKey(192938290, 3);
                    System.out.println("Setting left soft key as EXITTTTTTTT");
                }
            }
            softKeysSet = true;
            return;
        }
        if (pollInput() == 1 || pollInput() == 4) {
            // For types 10 and 11, key 192938289 or fire sets the exit URI to NFLMidlet.buyUri and
            // starts a BackgroundTask of type 1, the same task the other exit-URI paths start.
            if (ButtonMap.commandPriority == 192938289 || pollInput() == 4 && (dialogType == 10 || dialogType == 11)) {
                switch (dialogType) {
                    case 10:
                    case 11:
                        try {
                            com.sprintpcs.util.System.setExitURI(NFLMidlet.buyUri);
                        } catch (NullPointerException e) {
                            System.out.println("Exception: " + e.toString());
                        } catch (IllegalArgumentException e) {
                            System.out.println("Exception: " + e.toString());
                        }
                        new BackgroundTask(1, 200);
                        break;
                    default:
                        break;
                }
                return;
            }
            // The confirm key (or fire) runs the action for the dialog type stored in dialogType.
            if (ButtonMap.commandPriority == 192938047 || pollInput() == 4) {
                switch (dialogType) {
                    // Type 0, from the main menu's other soft key, opens the dialog of type 11
                    // next.
                    case 0:
                        showDialog(192938286, 11);
                        break;
                    // Type 1 clears flag 98304, drops match data, resets the season, saves and
                    // opens the mode picker. Type 2 clears the flag, drops the data and sets up an
                    // exhibition before team select.
                    case 1:
                        GameState.setFlag(98304, false);
                        releaseGameData();
                        PlayerRatings.resetSeason();
                        GameState.saveProgress();
                        beginTransition(17);
                        break;
                    case 2:
                        GameState.setFlag(98304, false);
                        releaseGameData();
                        PlayerRatings.newExhibition();
                        beginTransition(12);
                        break;
                    case 3:
                        GameState.resetStats();
                        beginTransition(6);
                        break;
                    case 5: {
                        blinkOn = false;
                        String wapUri = ((MIDlet) NFLMidlet.instance).getAppProperty("MoreGames_WAP_URI");
                        try {
                            com.sprintpcs.util.System.setExitURI(wapUri);
                        } catch (NullPointerException e) {
                            System.out.println("Exception: " + e.toString());
                        } catch (IllegalArgumentException e) {
                            System.out.println("Exception: " + e.toString());
                        }
                        new BackgroundTask(1, 200);
                        break;
                    }
                    case 6:
                        // Reset every roster slot to its original player
                        for (byte team = 0; team < PlayerRatings.teamCount; team++) {
                            for (byte slot = 0; slot < 48; slot++) {
                                // Column 0 takes the value in column 2 and column 1 takes the
                                // team's own number, so every slot goes back to its starting
                                // player and owner.
                                DataHolder.tableData[team][slot][0] = DataHolder.tableData[team][slot][2];
                                DataHolder.tableData[team][slot][1] = team;
                            }
                        }
                        GameState.setMatchup(GameState.userTeam, GameState.opponentTeam);
                        GameState.saveRosterChanges();
                        beginTransition(32);
                        break;
                    case 7:
                        // Reorder each roster back to its original slot order
                        for (byte team = 0; team < PlayerRatings.teamCount; team++) {
                            // For each slot, the row whose column 2 equals the slot number is
                            // copied into it. A slot with no such row is left as three zeros.
                            byte[][] sorted = new byte[48][3];
                            for (byte slot = 0; slot < 48; slot++) {
                                for (byte source = 0; source < 48; source++) {
                                    if (DataHolder.tableData[team][source][2] == slot) {
                                        sorted[slot][0] = DataHolder.tableData[team][source][0];
                                        sorted[slot][1] = DataHolder.tableData[team][source][1];
                                        sorted[slot][2] = DataHolder.tableData[team][source][2];
                                        break;
                                    }
                                }
                            }
                            for (byte slot = 0; slot < 48; slot++) {
                                DataHolder.tableData[team][slot][0] = sorted[slot][0];
                                DataHolder.tableData[team][slot][1] = sorted[slot][1];
                                DataHolder.tableData[team][slot][2] = sorted[slot][2];
                            }
                        }
                        GameState.setMatchup(GameState.userTeam, GameState.opponentTeam);
                        GameState.saveRosterChanges();
                        beginTransition(32);
                        break;
                    case 8:
                        // Type 8 keeps the trades: setMatchup goes back to the team the trade
                        // screen started from, then the rosters are saved.
                        GameState.setMatchup(prevTeam, GameState.opponentTeam);
                        GameState.saveRosterChanges();
                        beginTransition(32);
                        break;
                    case 9:
                        GameState.saveRosterChanges();
                        beginTransition(32);
                        break;
                    case 12:
                        try {
                            com.sprintpcs.util.System.setExitURI(NFLMidlet.buyUri);
                        } catch (NullPointerException e) {
                            System.out.println("Exception: " + e.toString());
                        } catch (IllegalArgumentException e) {
                            System.out.println("Exception: " + e.toString());
                        }
                        new BackgroundTask(1, 200);
                        break;
                    default:
                        break;
                }
                return;
            }
            // Cancel paths. Types 8 and 9 reload the saved rosters when both records exist. Type
            // 10 starts a pending match or returns to the menu. Type 11 starts a BackgroundTask of
            // type 1. The others go back to extras, the team menu or the main menu.
            switch (dialogType) {
                case 3:
                    beginTransition(6);
                    return;
                case 6:
                case 7:
                    beginTransition(32);
                    return;
                case 8:
                    if (Resources.hasRecord(GameState.ROSTERS) && Resources.hasRecord(GameState.ROSTERS2)) {
                        GameState.loadSavedRosters();
                    }
                    GameState.updateMatchup(GameState.userTeam, GameState.opponentTeam, true);
                    beginTransition(32);
                    return;
                case 9:
                    if (Resources.hasRecord(GameState.ROSTERS) && Resources.hasRecord(GameState.ROSTERS2)) {
                        GameState.loadSavedRosters();
                    }
                    beginTransition(32);
                    return;
                case 10:
                    if (startRequested) {
                        startRequested = false;
                        GameState.resetMatch();
                        Icons.newMatch = true;
                        beginTransition(13);
                        startSlideOut();
                        return;
                    }
                    beginTransition(3);
                    return;
                case 11:
                    new BackgroundTask(1, 200);
                    return;
                case 12:
                    beginTransition(3);
                    return;
                default:
                    beginTransition(3);
                    break;
            }
        }
    }

    public static final void drawDialog(Graphics g) {
        // Clears needsRedraw first, so the next paint in the shown phase waits until
        // handleScrollKeys asks for it.
        needsRedraw = false;
        drawMenuBackground(g, true, true);
        ButtonMap.drawScrollText(g, 16777215, 17, true);
    }

    public static final void updateTextPage(long deltaTime) {
        // The first update after init clears timerActive, which stops the loader, forces one paint
        // and returns without reading input.
        if (timerActive) {
            timerActive = false;
            needsRedraw = true;
            return;
        }
        if (!softKeysSet) {
            ButtonMap.addSoftKey(192938032, 2);
            softKeysSet = true;
        }
        needsRedraw = ButtonMap.handleScrollKeys(4);
        // Back returns to menuTarget: 6 for how to play and controls, 3 for about.
        if (pollInput() == 1 && ButtonMap.commandPriority == 192938032) {
            beginTransition(menuTarget);
        }
    }

    public static final void drawTextPage(Graphics g) {
        needsRedraw = false;
        drawMenuBackground(g, true, true);
        ButtonMap.drawScrollText(g, 16777215, 17, true);
    }

    public static final void releaseTextPage() {
        textBuffer = null;
        blinkOn = true;
        NFLMidlet.collectGarbage();
    }

    /**
     * Loads a text resource and lays it out for paging
     */
    public static final void showTextMessage(int textId) {
        int length = Resources.getTextLength(textId);
        // The buffer stays in textBuffer while the page is shown; releaseTextPage drops it.
        textBuffer = new char[length];
        // The text area is inset 10 px at the sides, starts 40 px from the top and is 66 px
        // shorter than the full screen.
        Resources.readText(textId, textBuffer, 0, length);
        clipRect.set(10, 40, ButtonMap.fullRect.width - 20, ButtonMap.fullRect.height - 66);
        ButtonMap.wrapText(textBuffer, 0, length, fontNormal, clipRect, 0);
    }

    public static final void initHowToPlay() {
        showTextMessage(55);
        menuTarget = 6;
    }

    public static final void initControls() {
        showTextMessage(52);
        menuTarget = 6;
    }

    /**
     * Shows the about text followed by the MIDlet version
     */
    public static final void initAbout() {
        int length = Resources.getTextLength(53);
        // The 32 spare chars hold the version line. The prefix "\n \nVersion " is 11 chars, so up
        // to 21 version chars fit. A missing property appends "null", as string concatenation does
        // with null.
        textBuffer = new char[length + 32];
        Resources.readText(53, textBuffer, 0, length);
        String version = "\n \nVersion " + ((MIDlet) NFLMidlet.instance).getAppProperty("MIDlet-Version");
        version.getChars(0, version.length(), textBuffer, length);
        clipRect.set(10, 40, ButtonMap.fullRect.width - 20, ButtonMap.fullRect.height - 66);
        ButtonMap.wrapText(textBuffer, 0, version.length() + length, fontNormal, clipRect, 0);
        menuTarget = 3;
    }

    /**
     * Builds the options list from the current settings
     */
    public static final void initOptions() {
        // Five entries, each shown with the text id that matches its current flag: flags 4, 8,
        // 8192 and 131072 for entries 0 to 3. Entry 4 opens the favorite team screen.
        optionIds = new int[5];
        itemCount = optionIds.length;
        for (int i = 0; i < itemCount; i++) {
            optionIds[i] = -1;
        }
        showSelection = true;
        System.out.println("OPTIONS MENU LEN = " + itemCount);
        timerActive = false;
        needsRedraw = true;
        resetSlide();
        NFLMidlet.collectGarbage();
        int soundText = 192938019;
        if (!GameState.hasFlag(4)) {
            System.out.println("SOUND IS OFF!");
            soundText = 192938020;
        }
        optionIds[0] = soundText;
        int vibrateText = 192938030;
        if (!GameState.hasFlag(8)) {
            vibrateText = 192938031;
        }
        optionIds[1] = vibrateText;
        int option2Text = 192938107;
        if (!GameState.hasFlag(8192)) {
            option2Text = 192938108;
        }
        optionIds[2] = option2Text;
        int option3Text = 192938021;
        if (!GameState.hasFlag(131072)) {
            option3Text = 192938022;
        }
        optionIds[3] = option3Text;
        optionIds[4] = 192938128;
    }

    public static final void updateOptions(long deltaTime) {
        if (!softKeysSet) {
            ButtonMap.addSoftKey(192938032, 2);
            ButtonMap.addSoftKey(192938006, 4);
            softKeysSet = true;
        }
        switch (pollInput()) {
            case 0:
                return;
            case 1:
                // Back saves the options and returns to the main menu, or starts the pending match
                // through the banner when startRequested is set.
                if (ButtonMap.commandPriority == 192938032) {
                    GameState.saveOptions();
                    if (startRequested) {
                        startRequested = false;
                        GameState.resetMatch();
                        Icons.newMatch = true;
                        beginTransition(13);
                        startSlideOut();
                        return;
                    }
                    beginTransition(3);
                    return;
                }
                // fall through
            case 3:
            case 4:
                // Left/right and fire both act on the entry. Each toggle flips its flag, saves at
                // once and swaps the entry's text id, then falls through to ask for a repaint.
                switch (optionIds[selectedIndex]) {
                    case 192938019:
                    case 192938020:
                        toggleMusic();
                        GameState.saveOptions();
                        if (optionIds[selectedIndex] == 192938019) {
                            optionIds[selectedIndex] = 192938020;
                            break;
                        }
                        optionIds[selectedIndex] = 192938019;
                        break;
                    case 192938021:
                    case 192938022:
                        toggleSubtitles();
                        GameState.saveOptions();
                        if (optionIds[selectedIndex] == 192938021) {
                            optionIds[selectedIndex] = 192938022;
                            break;
                        }
                        optionIds[selectedIndex] = 192938021;
                        break;
                    case 192938030:
                    case 192938031:
                        toggleSfx();
                        GameState.saveOptions();
                        if (optionIds[selectedIndex] == 192938030) {
                            optionIds[selectedIndex] = 192938031;
                            break;
                        }
                        optionIds[selectedIndex] = 192938030;
                        break;
                    case 192938107:
                    case 192938108:
                        // This entry flips 0x2000 (8192) directly; no other code runs for it here.
                        GameState.flags ^= 0x2000;
                        GameState.saveOptions();
                        if (optionIds[selectedIndex] == 192938107) {
                            optionIds[selectedIndex] = 192938108;
                            break;
                        }
                        optionIds[selectedIndex] = 192938107;
                        break;
                    case 192938128:
                        beginTransition(35);
                        break;
                    default:
                        break;
                }
                // fall through
            case 2:
                needsRedraw = true;
                break;
            default:
                break;
        }
    }

    public static final void drawOptions(Graphics g) {
        // Box 4 is moved 12 px down and made 3 px taller for this draw only, then put back, so
        // other screens see the normal layout.
        layoutBoxes[4].y += 12;
        layoutBoxes[4].height += 3;
        drawList(g, optionIds, 0, 192938018, 3, true);
        layoutBoxes[4].y -= 12;
        layoutBoxes[4].height -= 3;
    }

    public static final void initExtras() {
        showSelection = true;
        // activeMenuIds points at the shared final mainMenuIds array; updateExtras only reads it.
        activeMenuIds = mainMenuIds;
        itemCount = activeMenuIds.length;
        timerActive = false;
        needsRedraw = true;
        resetSlide();
        NFLMidlet.collectGarbage();
    }

    public static final void updateExtras(long deltaTime) {
        if (!softKeysSet) {
            ButtonMap.addSoftKey(192938007, 4);
            ButtonMap.addSoftKey(192938032, 2);
            softKeysSet = true;
        }
        switch (pollInput()) {
            case 0:
                return;
            case 1:
                if (ButtonMap.commandPriority == 192938032) {
                    if (startRequested) {
                        startRequested = false;
                        GameState.resetMatch();
                        Icons.newMatch = true;
                        beginTransition(13);
                        startSlideOut();
                        return;
                    }
                    beginTransition(3);
                    return;
                }
                // fall through
            case 4:
                // The ids lead to controls (10), the type 3 dialog that resets stats on confirm,
                // the career record (8) and how to play (9).
                switch (activeMenuIds[selectedIndex]) {
                    case 192938023:
                        beginTransition(10);
                        return;
                    case 192938024:
                        showDialog(192938046, 3);
                        return;
                    case 192938034:
                        beginTransition(8);
                        return;
                    case 192938035:
                        beginTransition(9);
                        return;
                    case 192938120:
                        beginTransition(32);
                        break;
                    default:
                        break;
                }
                break;
            case 2:
            case 3:
                needsRedraw = true;
                return;
            default:
                break;
        }
    }

    public static final void drawExtras(Graphics g) {
        layoutBoxes[4].y += 12;
        layoutBoxes[4].height += 3;
        drawList(g, activeMenuIds, 0, 192938014, 3, true);
        layoutBoxes[4].y -= 12;
        layoutBoxes[4].height -= 3;
    }

    public static final void initCareerRecord() {
        showSelection = false;
        itemCount = statsIds.length;
        timerActive = false;
        needsRedraw = true;
    }

    public static final void updateCareerRecord(long deltaTime) {
        if (!softKeysSet) {
            ButtonMap.addSoftKey(192938032, 2);
            softKeysSet = true;
        }
        // Movement only repaints; only the back key leaves, to extras.
        switch (pollInput()) {
            case 0:
                return;
            case 1:
                if (ButtonMap.commandPriority == 192938032) {
                    beginTransition(6);
                }
                break;
            case 2:
            case 3:
            case 4:
                needsRedraw = true;
                return;
            default:
                break;
        }
    }

    /**
     * Draws the career record table
     */
    public static final void drawCareerRecord(Graphics g) {
        // The labels come from statsIds in row style, and the values are drawn over the same rows
        // with alignment 8.
        drawList(g, statsIds, 0, 192938039, 4, false);
        showSelection = false;
        int played = GameState.gamesPlayed;
        int won = GameState.gamesWon;
        int tied = GameState.gamesTied;
        drawText(g, 0, Integer.toString(played), 8);
        drawText(g, 1, Integer.toString(won), 8);
        // Losses are derived as played - won - tied.
        drawText(g, 2, Integer.toString(played - (won + tied)), 8);
        // With no games played, the three ratios show a placeholder text instead of dividing by
        // zero.
        if (played == 0) {
            for (int i = 3; i < 6; i++) {
                drawRow(g, i, 192938061, 8);
            }
        } else {
            // Integer results: 7 wins in 10 games gives 70, and 245 points in 10 games gives 24.
            drawText(g, 3, Integer.toString(won * 100 / played), 8);
            drawText(g, 4, Integer.toString(GameState.pointsFor / played), 8);
            drawText(g, 5, Integer.toString(GameState.pointsAgainst / played), 8);
        }
    }

    public static final void initPairing() {
        showSelection = false;
        itemCount = 5;
        timerActive = false;
        needsRedraw = true;
        // In a season (flag 32768) the week advances every time this screen opens, and progress is
        // saved each time.
        if (GameState.hasFlag(32768)) {
            PlayerRatings.advanceWeek();
        }
        GameState.saveProgress();
    }

    public static final void updatePairing(long deltaTime) {
        if (!softKeysSet) {
            ButtonMap.addSoftKey(192938049, 4);
            ButtonMap.addSoftKey(192938032, 2);
            softKeysSet = true;
        }
        switch (pollInput()) {
            case 0:
                return;
            case 1:
                // Key 192938049 and fire both go to the coin toss (21).
                if (ButtonMap.commandPriority == 192938049) {
                    beginTransition(21);
                    return;
                }
                // Back goes to team select when flag 256 is set or no season game has been played.
                // In a season with games played, it goes to the main menu if flag 32 is set and to
                // the standings otherwise.
                if (ButtonMap.commandPriority == 192938032) {
                    if (GameState.hasFlag(256)) {
                        beginTransition(12);
                        return;
                    }
                    if (GameState.hasFlag(32768) && GameState.seasonGames > 0) {
                        if (GameState.hasFlag(32)) {
                            beginTransition(3);
                            return;
                        }
                        beginTransition(16);
                        return;
                    }
                    beginTransition(12);
                }
                break;
            case 4:
                needsRedraw = true;
                beginTransition(21);
                return;
            default:
                break;
        }
    }

    public static final void drawPairing(Graphics g) {
        drawMenuBackground(g, false, true);
        // With homeSide 1 the user's team is on row 0 and the opponent on row 4, with text
        // 192938077 centered on row 2; otherwise the two swap.
        int firstTeam = GameState.homeSide == 1 ? GameState.userTeam : GameState.opponentTeam;
        int secondTeam = GameState.homeSide == 1 ? GameState.opponentTeam : GameState.userTeam;
        drawTextRow(g, 0, Bytes.stringTable, PlayerRatings.teams[firstTeam].descOffset,
                PlayerRatings.teams[firstTeam].descLength, 4);
        drawRow(g, 2, 192938077, 1);
        drawTextRow(g, 4, Bytes.stringTable, PlayerRatings.teams[secondTeam].descOffset,
                PlayerRatings.teams[secondTeam].descLength, 8);
    }

    /**
     * Loads the coin toss animation
     */
    public static final void initAnim() {
        showSelection = false;
        itemCount = 7;
        timerActive = false;
        needsRedraw = true;
        itemImage = Resources.loadImage(59);
        animFrames = Resources.loadBytes(58, 0, 0);
        animIndex = 0;
        animPhase = 0;
        // The coin starts centered vertically, at centerY minus half its height, in 8.8 fixed
        // point. Flag 16384 is cleared, so the later choice starts on the second row.
        animStartY = animY = ButtonMap.centerY - (itemImage.getHeight() >> 1) << 8;
        animVelocity = 0;
        GameState.setFlag(16384, false);
    }

    /**
     * Coin toss: pick a side, flip the coin, then choose kick or receive
     */
    public static final void updateAnim(long deltaTime) {
        switch (animPhase) {
            // Phase 0 turns the coin one frame per update while the user picks a side with
            // up/down.
            case 0:
                if (++animIndex == 10) {
                    animIndex = 0;
                }
                if (!softKeysSet) {
                    ButtonMap.addSoftKey(192938032, 7);
                    ButtonMap.addSoftKey(192938119, 4);
                    softKeysSet = true;
                }
                switch (pollInput()) {
                    case 1:
                        if (ButtonMap.commandPriority == 192938032) {
                            beginTransition(14);
                            break;
                        }
                        // fall through
                    case 4:
                        // Fire, or the soft key that is not back, picks the landing frame from one
                        // random bit (7 or 2) and throws the coin up at 7680, which is 30 px per
                        // update in 8.8.
                        animTarget = (PlayState.random() & 0x80) != 0 ? (byte) 7 : (byte) 2;
                        animVelocity = 7680;
                        animPhase++;
                        ButtonMap.clearSoftKeys();
                        softKeysSet = false;
                        break;
                    case 2:
                        animToggle = !animToggle;
                        break;
                    default:
                        break;
                }
                needsRedraw = true;
                return;
            // Phase 1: gravity removes 1792 (7 px) per update and animY moves by the velocity, so
            // the coin rises, slows and falls. From 7680 it climbs 23, 16, 9 and 2 px before it
            // starts dropping.
            case 1:
                if (animY < animRestY) {
                    animVelocity -= 1792;
                    animY -= animVelocity;
                    if (animY >= animRestY) {
                        // Bounce on landing
                        animVelocity = -(animVelocity >> 2);
                        // On landing, the velocity is reversed and quartered (-8192 becomes 2048),
                        // and the coin is lifted back above the rest line by its overshoot plus 1.
                        // A rebound of 512 or less (2 px) ends the flight at rest.
                        animY -= 1 + (animY - animRestY);
                        if (animVelocity <= 512) {
                            animY = animRestY;
                            animVelocity = 0;
                        }
                    }
                }
                // Frames keep turning while the coin is at or above its start height, or until it
                // shows animTarget, so it settles on the target frame on the way down.
                if ((animY <= animStartY || animIndex != animTarget) && ++animIndex == 10) {
                    animIndex = 0;
                }
                // When the coin rests on its target, frame 2 with animToggle set or frame 7 with
                // it clear leads to phase 3; the other two combinations lead to phase 2.
                if (animIndex == animTarget && animY == animRestY) {
                    if (animTarget == 2) {
                        if (animToggle) {
                            animPhase = 3;
                        } else {
                            animPhase = 2;
                        }
                    } else if (animToggle) {
                        animPhase = 2;
                    } else {
                        animPhase = 3;
                    }
                }
                // Entering phase 2 sets flag 0x4000 (16384) once, which highlights row 1 of the
                // phase 2 choice.
                if (animPhase == 2) {
                    GameState.flags |= 0x4000;
                }
                needsRedraw = true;
                return;
            case 2:
            case 3:
                if (!softKeysSet) {
                    ButtonMap.addSoftKey(192938032, 2);
                    ButtonMap.addSoftKey(192938049, 4);
                    softKeysSet = true;
                }
                switch (pollInput()) {
                    case 1:
                        if (ButtonMap.commandPriority == 192938032) {
                            beginTransition(14);
                            return;
                        }
                        if (ButtonMap.commandPriority != 192938049) {
                            return;
                        }
                        break;
                    case 2:
                        // In phase 2, up/down flips flag 0x4000; phase 3 ignores movement.
                        if (animPhase == 2) {
                            GameState.flags ^= 0x4000;
                            needsRedraw = true;
                            return;
                        }
                        return;
                    case 4:
                        break;
                    default:
                        return;
                }
                // kickoffSide is 0 when flag 16384 is set and 1 otherwise. The banner then leads
                // into the match.
                GameState.kickoffSide = GameState.hasFlag(16384) ? 0 : 1;
                beginTransition(13);
                startSlideOut();
                break;
            default:
                break;
        }
    }

    public static final void drawAnim(Graphics g) {
        // Each frame uses 6 bytes. The clip window is the frame's width wide at centerX -
        // frameShift, and the strip is shifted so that its x range starting at frameX lands in
        // that window.
        int frameOffset = animIndex * 6;
        int frameX = animFrames[frameOffset] & 0xff;
        int frameWidth = (animFrames[frameOffset + 2] & 0xff) - frameX;
        int height = itemImage.getHeight();
        int frameShift = animFrames[frameOffset + 4] & 0xff;
        // The coin's y slides in with the rows through scaleY and is drawn 20 px lower.
        int coinY = scaleY(animY >> 8, fadeX);
        drawMenuBackground(g, false, true);
        switch (animPhase) {
            case 0:
                showSelection = true;
                // Phase 0 highlights row 1 or 2 from animToggle; phase 2 uses the same rows,
                // chosen by flag 16384.
                selectedIndex = animToggle ? 1 : 2;
                drawSelection(g);
                drawRow(g, 0, 192938109, 1);
                drawRow(g, 1, 192938110, 1);
                drawRow(g, 2, 192938111, 1);
                break;
            case 2:
                showSelection = true;
                selectedIndex = GameState.hasFlag(16384) ? 1 : 2;
                drawSelection(g);
                drawRow(g, 0, 192938112, 1);
                drawRow(g, 1, 192938114, 1);
                drawRow(g, 2, 192938113, 1);
                break;
            case 3:
                showSelection = false;
                // Phase 3 shows the opponent team's name before each of two text lines.
                drawText(g, 0, GameState.opponentTeamInfo.getName(), 1);
                drawText(g, 1, Resources.getString(192938115), 1);
                drawText(g, 2, GameState.opponentTeamInfo.getName(), 1);
                drawText(g, 3, Resources.getString(192938116), 1);
                break;
            default:
                break;
        }
        g.setClip(ButtonMap.centerX - frameShift, coinY + 20, frameWidth, height);
        g.drawImage(itemImage, ButtonMap.centerX - (frameX + frameShift), coinY + 20, 20);
    }

    public static final void releaseAnim() {
        animFrames = null;
        itemImage = null;
        NFLMidlet.collectGarbage();
    }

    public static final void initPlayerList() {
        showSelection = true;
        itemCount = 0;
        // itemCount counts the slots whose id is >= 0, which limits how far the cursor can move.
        for (int i = 0; i < 48; i++) {
            System.out.println("" + i + ". Player ID: " + PlayerRatings.rosters[0][i].id);
            if (PlayerRatings.rosters[0][i].id >= 0) {
                itemCount++;
            }
        }
        timerActive = false;
        needsRedraw = true;
        startSlideOut();
        // Restoring the saved cursor after changeState zeroed it brings the user back to the row
        // they opened.
        selectedIndex = savedIndexA;
        scrollOffset = savedScrollA;
    }

    public static final void updatePlayerList(long deltaTime) {
        if (!softKeysSet) {
            ButtonMap.addSoftKey(192938090, 4);
            ButtonMap.addSoftKey(192938032, 2);
            softKeysSet = true;
        }
        switch (pollInput()) {
            case 0:
                return;
            case 1:
                // Back clears the saved cursor and returns to the team menu. The other soft key
                // opens the card, as fire does, and saves the cursor.
                if (ButtonMap.commandPriority != 192938090) {
                    savedScrollA = 0;
                    savedIndexA = 0;
                    beginTransition(32);
                } else {
                    // selectedPlayer is set by drawPlayerList for the highlighted row, so it is only
                    // valid after a paint.
                    selectedRecord = PlayerRatings.rosters[0][selectedPlayer];
                    beginTransition(20);
                    savedIndexA = selectedIndex;
                    savedScrollA = scrollOffset;
                }
                resetSlide();
                break;
            case 2:
            case 3:
                needsRedraw = true;
                return;
            case 4:
                selectedRecord = PlayerRatings.rosters[0][selectedPlayer];
                beginTransition(20);
                savedIndexA = selectedIndex;
                savedScrollA = scrollOffset;
                return;
            default:
                break;
        }
    }

    public static final void drawPlayerList(Graphics g) {
        drawMenuBackground(g, false, false);
        clipRect.set(layoutBoxes[1].x, scaleY(layoutBoxes[1].y, fadeX), layoutBoxes[1].width, layoutBoxes[1].height);
        ButtonMap.drawString(g, fontNormal, 16777215, GameState.userTeamInfo.getName(), layoutBoxes[1], 3);
        int row = 0;
        // Every slot is drawn on row i; drawText skips rows outside the visible window.
        for (int i = 0; i < 48; i++) {
            PlayerProfile player = PlayerRatings.rosters[0][i];
            drawText(g, row, PlayerRatings.positionNames[player.position], 4);
            drawText(g, row, player.getName(), 8);
            if (row == selectedIndex) {
                selectedPlayer = i;
            }
            row++;
        }
    }

    public static final void initDepthChart() {
        // Same setup as the player list, with its own saved cursor, and any half-made swap is
        // cleared.
        swapChanged = false;
        showSelection = true;
        itemCount = 0;
        for (int i = 0; i < 48; i++) {
            if (PlayerRatings.rosters[0][i].id >= 0) {
                itemCount++;
            }
        }
        timerActive = false;
        needsRedraw = true;
        startSlideOut();
        selectedIndex = savedIndexB;
        scrollOffset = savedScrollB;
        swapIndex = -1;
    }

    /**
     * Marks the first player to swap, or swaps the roster slots of two players of the same position
     */
    public static final void swapPlayers() {
        if (swapIndex == -1) {
            // The first call only marks the row. The second call swaps when both players share a
            // position, and always clears the mark and sets swapChanged. Picking the same row
            // twice swaps it with itself.
            swapIndex = selectedIndex;
            return;
        }
        swapChanged = true;
        PlayerProfile first = PlayerRatings.rosters[0][selectedIndex];
        PlayerProfile second = PlayerRatings.rosters[0][swapIndex];
        if (first.position == second.position) {
            // All three columns move together, so each slot keeps its player, owner and original
            // values as one set.
            byte player = DataHolder.tableData[GameState.userTeam][selectedIndex][0];
            byte owner = DataHolder.tableData[GameState.userTeam][selectedIndex][1];
            byte original = DataHolder.tableData[GameState.userTeam][selectedIndex][2];
            DataHolder.tableData[GameState.userTeam][selectedIndex][0] = DataHolder.tableData[GameState.userTeam][swapIndex][0];
            DataHolder.tableData[GameState.userTeam][selectedIndex][1] = DataHolder.tableData[GameState.userTeam][swapIndex][1];
            DataHolder.tableData[GameState.userTeam][selectedIndex][2] = DataHolder.tableData[GameState.userTeam][swapIndex][2];
            DataHolder.tableData[GameState.userTeam][swapIndex][0] = player;
            DataHolder.tableData[GameState.userTeam][swapIndex][1] = owner;
            DataHolder.tableData[GameState.userTeam][swapIndex][2] = original;
        }
        swapIndex = -1;
        // setMatchup is called after the table changes, as after the other roster edits in this
        // class.
        GameState.setMatchup(GameState.userTeam, GameState.opponentTeam);
    }

    public static final void updateDepthChart(long deltaTime) {
        if (!softKeysSet) {
            ButtonMap.addSoftKey(192938007, 4);
            ButtonMap.addSoftKey(192938032, 2);
            softKeysSet = true;
        }
        switch (pollInput()) {
            case 0:
                return;
            case 1:
                // Back clears the saved cursor and asks about saving (dialog type 9) only if a
                // swap happened.
                if (ButtonMap.commandPriority != 192938007) {
                    savedScrollB = 0;
                    savedIndexB = 0;
                    if (swapChanged) {
                        showDialog(192938126, 9);
                    } else {
                        beginTransition(32);
                    }
                } else {
                    swapPlayers();
                    savedIndexB = selectedIndex;
                    savedScrollB = scrollOffset;
                }
                resetSlide();
                break;
            case 2:
            case 3:
                needsRedraw = true;
                return;
            case 4:
                swapPlayers();
                return;
            default:
                break;
        }
    }

    public static final void drawDepthChart(Graphics g) {
        drawMenuBackground(g, false, false);
        clipRect.set(layoutBoxes[1].x, scaleY(layoutBoxes[1].y, fadeX), layoutBoxes[1].width, layoutBoxes[1].height);
        ButtonMap.drawString(g, fontNormal, 16777215, GameState.userTeamInfo.getName(), layoutBoxes[1], 3);
        for (int i = 0; i < 48; i++) {
            PlayerProfile player = PlayerRatings.rosters[0][i];
            drawText(g, i, PlayerRatings.positionNames[player.position], 4);
            drawText(g, i, player.getName(), 8);
        }
    }

    public static final void initTeamMenu() {
        itemCount = gameMenuIds.length;
        timerActive = false;
        needsRedraw = true;
        resetSlide();
        NFLMidlet.collectGarbage();
    }

    public static final void updateTeamMenu(long deltaTime) {
        if (!softKeysSet) {
            ButtonMap.addSoftKey(192938007, 4);
            ButtonMap.addSoftKey(192938032, 2);
            softKeysSet = true;
        }
        switch (pollInput()) {
            case 0:
                return;
            case 1:
                if (ButtonMap.commandPriority == 192938032) {
                    beginTransition(3);
                    return;
                }
                // fall through
            case 4:
                // The ids lead to the player list (11), the trade screen (30), the depth chart
                // (31) and the two roster-reset dialogs, types 6 and 7.
                switch (gameMenuIds[selectedIndex]) {
                    case 192938033:
                        beginTransition(11);
                        return;
                    case 192938036:
                        beginTransition(31);
                        return;
                    case 192938121:
                        beginTransition(30);
                        return;
                    case 192938122:
                        showDialog(192938123, 6);
                        return;
                    case 192938124:
                        showDialog(192938125, 7);
                        break;
                    default:
                        break;
                }
                break;
            case 2:
            case 3:
                needsRedraw = true;
                return;
            default:
                break;
        }
    }

    public static final void drawTeamMenu(Graphics g) {
        layoutBoxes[4].y += 12;
        layoutBoxes[4].height += 3;
        drawList(g, gameMenuIds, 0, 192938120, 3, true);
        layoutBoxes[4].y -= 12;
        layoutBoxes[4].height -= 3;
    }

    public static final void initTrades() {
        // With flag 1 set, the trade screen only shows a message, so the trade fields are left as
        // they are.
        if (!GameState.hasFlag(1)) {
            rowOffset = 0;
            swapFrom = -1;
            swapTeamId = -1;
            swapped = false;
            prevTeam = GameState.userTeam;
            currentTeam = GameState.userTeam;
            showSelection = true;
            itemCount = 0;
            for (int i = 0; i < 48; i++) {
                if (PlayerRatings.rosters[0][i].id >= 0) {
                    itemCount++;
                }
            }
        }
        timerActive = false;
        needsRedraw = true;
        startSlideOut();
    }

    /**
     * Trades players between teams: pick a player, then a player of the same position on another team
     */
    public static final void updateTrades(long deltaTime) {
        // With flag 1 set, only the back key works.
        if (GameState.hasFlag(1)) {
            if (!softKeysSet) {
                ButtonMap.addSoftKey(192938032, 2);
                softKeysSet = true;
            }
            if (pollInput() == 1 && ButtonMap.commandPriority == 192938032) {
                beginTransition(32);
            }
            return;
        }
        if (!softKeysSet) {
            // In source mode the select label depends on whether the highlighted player belongs to
            // currentTeam or to another team. In target mode a candidate the other team does not
            // own gets no select key.
            if (swapFrom == -1) {
                if (DataHolder.tableData[currentTeam][selectedIndex][1] == currentTeam) {
                    ButtonMap.addSoftKey(192938008, 4);
                } else {
                    ButtonMap.addSoftKey(192938009, 4);
                }
                ButtonMap.addSoftKey(192938032, 2);
            } else {
                int row = rowOffset + selectedIndex - 2;
                if (DataHolder.tableData[GameState.opponentTeam][row][1] == GameState.opponentTeam) {
                    ButtonMap.addSoftKey(192938008, 4);
                } else {
                    ButtonMap.clearSoftKeys();
                }
                ButtonMap.addSoftKey(192938032, 2);
            }
            softKeysSet = true;
        }
        switch (pollInput()) {
            case 1:
                // Back in target mode returns to the source list with its saved cursor. In source
                // mode it leaves, asking about saving (type 8) only if something changed.
                if (ButtonMap.commandPriority == 192938032) {
                    if (swapFrom == -1) {
                        if (swapped) {
                            showDialog(192938126, 8);
                        } else {
                            GameState.setMatchup(prevTeam, GameState.opponentTeam);
                            beginTransition(32);
                        }
                    } else {
                        swapFrom = -1;
                        selectedIndex = savedCursorA;
                        scrollOffset = savedCursorB;
                    }
                    resetSlide();
                    return;
                }
                // fall through
            case 4:
                if (swapFrom == -1) {
                    int selected = selectedIndex;
                    if (DataHolder.tableData[currentTeam][selected][1] != currentTeam) {
                        // Send a traded player back to his original team
                        swapped = true;
                        int savedUserTeam = GameState.userTeam;
                        GameState.userTeam = currentTeam;
                        byte player = DataHolder.tableData[currentTeam][selected][0];
                        byte owner = DataHolder.tableData[currentTeam][selected][1];
                        byte original = DataHolder.tableData[currentTeam][selected][2];
                        int target = -1;
                        // The owning team's table is searched for the slot whose column 2 holds
                        // this player's value. That slot takes him back, and the borrowing slot
                        // gets its own column 2 value again. userTeam is set to currentTeam around
                        // updateMatchup and then restored.
                        for (int i = 0; i < 48; i++) {
                            if (DataHolder.tableData[owner][i][2] == player) {
                                target = i;
                                break;
                            }
                        }
                        DataHolder.tableData[owner][target][0] = player;
                        DataHolder.tableData[owner][target][1] = owner;
                        DataHolder.tableData[currentTeam][selected][0] = original;
                        DataHolder.tableData[currentTeam][selected][1] = (byte) currentTeam;
                        GameState.updateMatchup(currentTeam, GameState.opponentTeam, true);
                        GameState.userTeam = savedUserTeam;
                    } else {
                        // An own player starts target mode: the cursor is saved, row 2 (the first
                        // candidate) is selected, and the team after currentTeam is shown,
                        // wrapping to 0.
                        swapFrom = selected;
                        savedCursorA = selectedIndex;
                        savedCursorB = scrollOffset;
                        selectedIndex = 2;
                        scrollOffset = 0;
                        GameState.opponentTeam = currentTeam + 1;
                        if (GameState.opponentTeam >= PlayerRatings.teamCount) {
                            GameState.opponentTeam = 0;
                        }
                        GameState.setMatchup(GameState.userTeam, GameState.opponentTeam);
                        swapTeamId = PlayerRatings.rosters[0][swapFrom].position;
                        GameState.updateMatchup(currentTeam, GameState.opponentTeam, true);
                    }
                } else {
                    swapped = true;
                    // The candidate slot is rowOffset + selectedIndex - 2; with candidates at
                    // slots 5 and 6, rowOffset is 5 and row 3 maps to slot 6. Each side's slot
                    // takes the other side's column 2 value and the other team as owner.
                    if (DataHolder.tableData[GameState.opponentTeam][selectedIndex - 2 + rowOffset][1] == GameState.opponentTeam) {
                        byte from = (byte) swapFrom;
                        byte to = (byte) (rowOffset + selectedIndex - 2);
                        DataHolder.tableData[currentTeam][from][0] = DataHolder.tableData[GameState.opponentTeam][to][2];
                        DataHolder.tableData[currentTeam][from][1] = (byte) GameState.opponentTeam;
                        DataHolder.tableData[GameState.opponentTeam][to][0] = DataHolder.tableData[currentTeam][swapFrom][2];
                        DataHolder.tableData[GameState.opponentTeam][to][1] = (byte) currentTeam;
                        swapFrom = -1;
                        GameState.updateMatchup(currentTeam, GameState.opponentTeam, true);
                        selectedIndex = savedCursorA;
                        scrollOffset = savedCursorB;
                    }
                }
                // softKeysSet is cleared so the labels are rebuilt for the new selection.
                softKeysSet = false;
                break;
            case 2:
                if (swapFrom >= 0) {
                    // In target mode the cursor is held within the candidate rows, 2 to
                    // visibleLimit - 1.
                    if (selectedIndex < 2) {
                        selectedIndex = 2;
                    }
                    if (selectedIndex >= visibleLimit) {
                        selectedIndex = visibleLimit - 1;
                    }
                }
                softKeysSet = false;
                needsRedraw = true;
                return;
            case 3:
                // Source mode cycles the browsed team, wrapping at both ends.
                if (swapFrom == -1) {
                    if ((ButtonMap.heldSnapshot & 0x8040) != 0) {
                        currentTeam--;
                        if (currentTeam < 0) {
                            currentTeam = PlayerRatings.teamCount - 1;
                        }
                    } else {
                        currentTeam++;
                        if (currentTeam >= PlayerRatings.teamCount) {
                            currentTeam = 0;
                        }
                    }
                    GameState.updateMatchup(currentTeam, GameState.opponentTeam, true);
                } else {
                    // Cycle the other team, skipping the current one
                    if ((ButtonMap.heldSnapshot & 0x8040) != 0) {
                        GameState.opponentTeam--;
                        if (GameState.opponentTeam < 0) {
                            GameState.opponentTeam = PlayerRatings.teamCount - 1;
                        }
                        if (GameState.opponentTeam == currentTeam) {
                            GameState.opponentTeam--;
                            if (GameState.opponentTeam < 0) {
                                GameState.opponentTeam = PlayerRatings.teamCount - 1;
                            }
                        }
                    } else {
                        GameState.opponentTeam++;
                        if (GameState.opponentTeam >= PlayerRatings.teamCount) {
                            GameState.opponentTeam = 0;
                        }
                        if (GameState.opponentTeam == currentTeam) {
                            GameState.opponentTeam++;
                            if (GameState.opponentTeam >= PlayerRatings.teamCount) {
                                GameState.opponentTeam = 0;
                            }
                        }
                    }
                    GameState.updateMatchup(currentTeam, GameState.opponentTeam, true);
                }
                softKeysSet = false;
                needsRedraw = true;
                return;
            default:
                break;
        }
    }

    public static final void drawTrades(Graphics g) {
        drawMenuBackground(g, false, false);
        if (GameState.hasFlag(1)) {
            String text = Resources.getString(192938127);
            ButtonMap.wrapText(text.toCharArray(), fontNormal, ButtonMap.fullRect, 3);
            ButtonMap.drawScrollText(g, 16777215, 17, true);
            return;
        }
        if (swapFrom == -1) {
            drawSwapSource(g);
            return;
        }
        drawSwapTarget(g);
    }

    /**
     * Draws the roster of the team the trade starts from
     */
    public static final void drawSwapSource(Graphics g) {
        clipRect.set(layoutBoxes[1].x, scaleY(layoutBoxes[1].y, fadeX), layoutBoxes[1].width, layoutBoxes[1].height);
        ButtonMap.drawString(g, fontNormal, 16777215, GameState.userTeamInfo.getName(), layoutBoxes[1], 3);
        // Two 6 x 10 arrows, 40 px left and 35 px right of the header's center, mark the team
        // switch. Resources.savedClip still holds the clip that drawScrollArrows saved during
        // drawMenuBackground, and it is restored afterwards.
        int leftX = (clipRect.x + clipRect.right) / 2 - 40;
        int rightX = (clipRect.x + clipRect.right) / 2 + 35;
        int arrowY = clipRect.bottom - 10;
        g.setClip(leftX, arrowY, 6, 10);
        g.drawImage(arrowImage, leftX, arrowY, 20);
        g.setClip(rightX, arrowY, 6, 10);
        g.drawImage(arrowImage, rightX - 6, arrowY, 20);
        Resources.savedClip.clipTo(g);
        for (int i = 0; i < 48; i++) {
            PlayerProfile player = PlayerRatings.rosters[0][i];
            drawText(g, i, PlayerRatings.positionNames[player.position], 4);
            drawText(g, i, player.getName(), 8);
        }
    }

    /**
     * Draws the chosen player and the same-position players of the other team
     */
    public static final void drawSwapTarget(Graphics g) {
        clipRect.set(layoutBoxes[1].x, scaleY(layoutBoxes[1].y, fadeX), layoutBoxes[1].width, layoutBoxes[1].height);
        ButtonMap.drawString(g, fontNormal, 16777215, GameState.userTeamInfo.getName(), layoutBoxes[1], 3);
        drawText(g, 0, PlayerRatings.positionNames[PlayerRatings.rosters[0][swapFrom].position], 4);
        drawText(g, 0, PlayerRatings.rosters[0][swapFrom].getName(), 8);
        drawText(g, 1, GameState.opponentTeamInfo.getName(), 1);
        int leftX = (clipRect.x + clipRect.right) / 2 - 40;
        int rightX = (clipRect.x + clipRect.right) / 2 + 35;
        // Here the arrows sit just under the first row, slid in by scaleY.
        int arrowY = scaleY(layoutBoxes[4].y + layoutBoxes[4].height, fadeX);
        g.setClip(leftX, arrowY, 6, 10);
        g.drawImage(arrowImage, leftX, arrowY, 20);
        g.setClip(rightX, arrowY, 6, 10);
        g.drawImage(arrowImage, rightX - 6, arrowY, 20);
        Resources.savedClip.clipTo(g);
        // Rows 0 and 1 are headers, so candidates start at row 2. rowOffset counts the slots
        // before the first match, and visibleLimit ends one past the last candidate row.
        // updateTrades reads both values, so they reflect the most recent paint.
        visibleLimit = 2;
        rowOffset = 0;
        boolean found = false;
        for (int i = 0; i < 48; i++) {
            PlayerProfile player = PlayerRatings.rosters[1][i];
            if (player.position == swapTeamId) {
                found = true;
                drawText(g, visibleLimit, PlayerRatings.positionNames[player.position], 4);
                drawText(g, visibleLimit, player.getName(), 8);
                visibleLimit++;
            } else if (!found) {
                rowOffset++;
            }
        }
    }

    public static final void initStandings() {
        // Standings are sorted before drawing, and the shown division starts as the user team's
        // own division.
        PlayerRatings.sortStandings();
        showSelection = true;
        itemCount = 6;
        statsSelector = GameState.userTeamInfo.conference << 2 | GameState.userTeamInfo.division;
        if (statBoxes == null) {
            statBoxes = new Rect[4];
            // The columns are as wide as "99" plus 2 px and are laid right to left from box 4's
            // right edge, two rows down. They are built only once, so a later change to box 4 does
            // not move them.
            int columnWidth = fontNormal.charsWidth("99".toCharArray(), 0, 2) + 2;
            int right = layoutBoxes[4].right;
            int rowHeight = layoutBoxes[4].height;
            int top = layoutBoxes[4].y + 2 * rowHeight;
            for (int i = 0; i < 4; i++) {
                statBoxes[i] = new Rect();
                statBoxes[i].set(right - columnWidth - columnWidth * i, top, columnWidth, rowHeight);
            }
        }
        timerActive = false;
        needsRedraw = true;
    }

    public static final void updateStandings(long deltaTime) {
        if (!softKeysSet) {
            ButtonMap.addSoftKey(192938032, 7);
            ButtonMap.addSoftKey(192937998, 4);
            softKeysSet = true;
        }
        switch (pollInput()) {
            case 0:
                return;
            case 1:
                if (ButtonMap.commandPriority == 192938032) {
                    beginTransition(3);
                    return;
                }
                // At the end of a season (flag 32 set and no games left) the result screen shows
                // champion, playoff or other text; otherwise the pairing screen follows.
                if (GameState.hasFlag(32) && GameState.remainingGames == 0) {
                    if (PlayerRatings.isChampion()) {
                        setPendingScreen(192938060);
                        return;
                    }
                    if (PlayerRatings.madePlayoffs()) {
                        setPendingScreen(192938075);
                        return;
                    }
                    setPendingScreen(192938074);
                    return;
                }
                beginTransition(14);
                break;
            case 2:
                // Up/down only keeps the cursor at 0.
                selectedIndex = 0;
                return;
            case 3:
                // Left/right steps through the eight divisions, wrapping with & 7.
                if ((ButtonMap.heldSnapshot & 0x2004) != 0) {
                    statsSelector++;
                } else {
                    statsSelector--;
                }
                statsSelector &= 7;
                return;
            case 4:
                if (GameState.hasFlag(32) && GameState.remainingGames == 0) {
                    if (PlayerRatings.isChampion()) {
                        setPendingScreen(192938060);
                    } else if (PlayerRatings.madePlayoffs()) {
                        setPendingScreen(192938075);
                    } else {
                        setPendingScreen(192938074);
                    }
                } else {
                    beginTransition(14);
                }
                needsRedraw = true;
                return;
            default:
                break;
        }
    }

    /**
     * Draws the division standings with wins and losses
     */
    public static final void drawStandings(Graphics g) {
        drawMenuBackground(g, false, true);
        ButtonMap.drawArrow(g, 65280, 2, layoutBoxes[4].y + 9, 9, 2);
        ButtonMap.drawArrow(g, 65280, ButtonMap.screenWidth - 2, layoutBoxes[4].y + 9, 9, 5);
        // Row 0 names the conference (statsSelector >> 2) and division (statsSelector & 3) by
        // offsetting the text ids; row 1 shows the week.
        drawText(g, 0, Resources.getString(192938083 + (statsSelector >> 2)) + " "
                + Resources.getString(192938085 + (statsSelector & 3)), 1);
        drawText(g, 1, Resources.getString(192938068) + GameState.week, 1);
        int found = 0;
        int team = 0;
        // Takes the first four teams of the division in table order.
        while (found < 4) {
            if (PlayerRatings.teams[team].conference == statsSelector >> 2
                    && PlayerRatings.teams[team].division == (statsSelector & 3)) {
                sortedIndex[found++] = team;
            }
            team++;
        }
        // Sort by wins, then by the tiebreak value
        for (int i = 0; i < 3; i++) {
            for (int j = i + 1; j < 4; j++) {
                Bytes first = PlayerRatings.teams[sortedIndex[i]];
                Bytes second = PlayerRatings.teams[sortedIndex[j]];
                // Exchange sort: a later team moves ahead on more wins, or on equal wins and a
                // lower rank value.
                if (second.wins > first.wins || second.wins == first.wins && second.rank < first.rank) {
                    int swap = sortedIndex[i];
                    sortedIndex[i] = sortedIndex[j];
                    sortedIndex[j] = swap;
                }
            }
        }
        // statBoxes[3] is reused as the drawing rectangle, placed over column 2 for wins and
        // column 1 for losses. The headers go on row 2 and team i on row 3 + i.
        statBoxes[3].set(statBoxes[2].x, scaleY(statBoxes[2].y, fadeX), statBoxes[3].width, statBoxes[3].height);
        ButtonMap.drawString(g, fontNormal, 16777215, "W", statBoxes[3], 3);
        statBoxes[3].set(statBoxes[1].x, scaleY(statBoxes[1].y, fadeX), statBoxes[3].width, statBoxes[3].height);
        ButtonMap.drawString(g, fontNormal, 16777215, "L", statBoxes[3], 3);
        for (int i = 0; i < 4; i++) {
            Bytes entry = PlayerRatings.teams[sortedIndex[i]];
            drawTextRow(g, 3 + i, Bytes.stringTable, entry.descOffset, entry.descLength, 4);
            statBoxes[3].set(statBoxes[2].x, scaleY(statBoxes[2].y + (i + 1) * statBoxes[1].height, fadeX),
                    statBoxes[3].width, statBoxes[3].height);
            ButtonMap.drawString(g, fontNormal, 16777215, "" + entry.wins, statBoxes[3], 3);
            statBoxes[3].set(statBoxes[1].x, scaleY(statBoxes[1].y + (i + 1) * statBoxes[0].height, fadeX),
                    statBoxes[3].width, statBoxes[3].height);
            ButtonMap.drawString(g, fontNormal, 16777215, "" + entry.losses, statBoxes[3], 3);
        }
    }

    /**
     * Computes the rating values shown on the player card by position
     */
    public static final void initPlayerCard() {
        showSelection = false;
        itemCount = 6;
        // Each position group picks one row of positionStatTable and fills the values as rating x
        // 10, or as a weighted sum whose weights add up to 100, divided by 10. Example:
        // throwAccuracy 7 and throwPower 9 give (462 + 306) / 10 = 76, which the rounding below
        // makes 8.
        switch (selectedRecord.position) {
            case 0:
                statIdList = positionStatTable[0];
                statValues[0] = selectedRecord.speed * 10;
                statValues[1] = (selectedRecord.acceleration + selectedRecord.agility) * 50 / 10;
                statValues[2] = selectedRecord.strength * 10;
                statValues[3] = selectedRecord.awareness * 10;
                break;
            case 1:
            case 2:
                statIdList = positionStatTable[1];
                statValues[0] = (selectedRecord.acceleration + selectedRecord.agility) * 50 / 10;
                statValues[1] = (selectedRecord.throwAccuracy * 66 + selectedRecord.throwPower * 34) / 10;
                break;
            case 3:
            case 4:
            case 18:
            case 19:
                statIdList = positionStatTable[2];
                statValues[0] = (selectedRecord.acceleration * 40 + selectedRecord.agility * 20
                        + selectedRecord.catching * 40) / 10;
                statValues[1] = (selectedRecord.throwAccuracy * 20 + selectedRecord.throwPower * 80) / 10;
                break;
            case 5:
            case 6:
            case 7:
                statIdList = positionStatTable[3];
                statValues[0] = selectedRecord.speed * 10;
                statValues[1] = selectedRecord.agility * 10;
                statValues[2] = (selectedRecord.throwPower + selectedRecord.throwAccuracy) * 50 / 10;
                break;
            case 8:
            case 9:
                statIdList = positionStatTable[4];
                statValues[0] = selectedRecord.speed * 10;
                statValues[1] = (selectedRecord.acceleration * 33 + selectedRecord.agility * 34
                        + selectedRecord.throwPower * 33) / 10;
                statValues[2] = (selectedRecord.strength * 80 + selectedRecord.throwAccuracy * 20) / 10;
                break;
            case 10:
            case 11:
            case 12:
                statIdList = positionStatTable[5];
                statValues[0] = (selectedRecord.acceleration * 20 + selectedRecord.agility * 30
                        + selectedRecord.strength * 30 + selectedRecord.throwPower * 20) / 10;
                statValues[1] = ((selectedRecord.awareness + selectedRecord.catching) * 40
                        + selectedRecord.throwPower * 20) / 10;
                break;
            case 13:
            case 14:
            case 15:
                statIdList = positionStatTable[6];
                statValues[0] = selectedRecord.speed * 10;
                statValues[1] = ((selectedRecord.acceleration + selectedRecord.throwPower) * 20
                        + (selectedRecord.agility + selectedRecord.strength) * 30) / 10;
                statValues[2] = (selectedRecord.awareness * 50 + selectedRecord.catching * 50) / 10;
                break;
            case 16:
            case 17:
                statIdList = positionStatTable[7];
                statValues[0] = selectedRecord.catching * 10;
                statValues[1] = selectedRecord.throwPower * 10;
                statValues[2] = selectedRecord.throwAccuracy * 10;
                break;
            default:
                break;
        }
        // Round to a 0..9 scale
        statValues[0] = (statValues[0] + 5) / 10;
        statValues[1] = (statValues[1] + 5) / 10;
        statValues[2] = (statValues[2] + 5) / 10;
        statValues[3] = (statValues[3] + 5) / 10;
        timerActive = false;
        needsRedraw = true;
    }

    /**
     * Returns the text for a rating value
     */
    public static final String getRatingText(int rating) {
        // Values 0 and 1 share the lowest text, and every value from 7 up shares the highest.
        switch (rating) {
            case 0:
            case 1:
                return Resources.getString(192938278);
            case 2:
                return Resources.getString(192938279);
            case 3:
                return Resources.getString(192938280);
            case 4:
                return Resources.getString(192938281);
            case 5:
                return Resources.getString(192938282);
            case 6:
                return Resources.getString(192938283);
            default:
                return Resources.getString(192938284);
        }
    }

    public static final void updatePlayerCard(long deltaTime) {
        if (!softKeysSet) {
            ButtonMap.addSoftKey(192938032, 2);
            softKeysSet = true;
        }
        if (pollInput() == 1 && ButtonMap.commandPriority == 192938032) {
            beginTransition(11);
        }
    }

    public static final void drawPlayerCard(Graphics g) {
        drawMenuBackground(g, false, true);
        drawText(g, 1, selectedRecord.getName(), 4);
        drawText(g, 1, PlayerRatings.positionNames[selectedRecord.position], 8);
        // Row 1 holds the name and the position. Stat j goes on row 3 + j with its label and
        // rating text, and rows whose id is 0 are skipped.
        for (int i = 0; i < 4; i++) {
            if (statIdList[i] != 0) {
                drawRow(g, 3 + i, statIdList[i], 4);
                drawText(g, 3 + i, getRatingText(statValues[i]), 8);
            }
        }
    }

    public static final void initSplash() {
        // whiteColor 0 sets the loading block's trail for this screen. Images 0 to 3 are an
        // animated sequence and 4 to 7 are fixed parts.
        whiteColor = 0;
        showSelection = false;
        itemCount = 1;
        splashImages[0] = Resources.loadImage(67);
        splashImages[1] = Resources.loadImage(68);
        splashImages[2] = Resources.loadImage(69);
        splashImages[3] = Resources.loadImage(70);
        splashImages[4] = Resources.loadImage(63);
        splashImages[5] = Resources.loadImage(64);
        splashImages[6] = Resources.loadImage(65);
        splashImages[7] = Resources.loadImage(66);
        SoundPlayer.playSound(5832711);
        splashStartTime = System.currentTimeMillis();
    }

    public static final void updateSplash(long dt) {
        // The first update only clears timerActive, which turns the loader off; after that the
        // splash lasts 3000 ms of wall-clock time.
        if (GameLoop.timerActive) {
            GameLoop.timerActive = false;
        } else {
            int elapsed = (int) (System.currentTimeMillis() - splashStartTime);
            if (elapsed > 3000) {
                beginTransition(2);
            }
        }
        GameLoop.needsRedraw = true;
    }

    public static final void drawSplashLogos(Graphics g) {
        int elapsed = (int) (System.currentTimeMillis() - splashStartTime);
        ButtonMap.fillScreen(g, 16777215);
        int centerX = ButtonMap.centerX;
        int centerY = ButtonMap.centerY;
        centerY -= 10;
        // Timeline: image 4 from the start, image 5 from 400 ms, the animated part from 800 ms.
        // (elapsed - 900) / 150 truncates toward zero, so 800 to 1049 ms show frame 0 and 1200
        // shows frame 2. From 1500 ms the value exceeds 3 and drops back to frame 0.
        if (elapsed > 800) {
            int frame;
            if ((frame = (elapsed - 900) / 150) > 3) {
                frame = 0;
            }
            g.drawImage(splashImages[frame], centerX - (splashImages[frame].getWidth() >> 1),
                    centerY - (splashImages[frame].getHeight() >> 1), 20);
            g.drawImage(splashImages[6], centerX - (splashImages[6].getWidth() >> 1) + 2,
                    centerY + (splashImages[6].getHeight() >> 1), 20);
            g.drawImage(splashImages[7], centerX - (splashImages[7].getWidth() >> 1),
                    centerY + (splashImages[frame].getHeight() >> 1) + 10, 20);
        }
        g.drawImage(splashImages[4], centerX - splashImages[4].getWidth() + 10, centerY - splashImages[4].getHeight(), 20);
        if (elapsed > 400) {
            g.drawImage(splashImages[5], centerX - (splashImages[5].getWidth() >> 1) + 15,
                    centerY - splashImages[5].getHeight(), 20);
        }
    }

    public static final void unloadSplash() {
        for (int i = 0; i < splashImages.length; i++) {
            splashImages[i] = null;
        }
        // The shared match images load here, once, on leaving the splash, provided the splash
        // lasted more than 10 ms.
        if (stateTime > 10L && !resourcesLoaded) {
            resourcesLoaded = true;
            loadReusableImages();
        }
    }

    public static final void initLogo() {
        GameLoop.showSelection = false;
        GameLoop.itemCount = 1;

        GameLoop.screenImage = Resources.loadImage(73);
        GameLoop.timerActive = false;
        GameLoop.needsRedraw = true;

        SoundPlayer.playSound(5832709);

        // Draws one random number and discards it.
        PlayState.random();
    }

    public static final void updateLogo(long dt) {
        if (GameLoop.stateTime > 300L) {
            changeState(3);
        }
    }

    public static final void drawLogo(Graphics g) {
        g.drawImage(GameLoop.screenImage, 0, ButtonMap.screenHeight, 36);

        GameLoop.needsRedraw = false;
    }

    public static final void releaseLogo() {
        GameLoop.screenImage = null;
        NFLMidlet.collectGarbage();

        // The menu images are loaded here because the main menu, which comes next, draws them.
        loadImages();
    }

    public static final void initBanner() {
        GameLoop.showSelection = false;
        GameLoop.itemCount = 1;
        NFLMidlet.collectGarbage();

        GameLoop.screenImage = Resources.loadImage(72);
        GameLoop.secondaryImage = Resources.loadImage(33);

        GameLoop.timerActive = false;
        GameLoop.needsRedraw = true;

        // The loading block's trail color changes and the block goes back to its start position;
        // the match state that follows shows the loader while it loads.
        GameLoop.whiteColor = 4210752;

        GameLoop.scrollBox.set(
                ButtonMap.centerX - 62 + 3 + 116,
                ButtonMap.screenHeight - 12,
                3,
                6);
    }

    public static final void updateBanner(long dt) {
        // After five updates the banner hands over to the match (4).
        if (GameLoop.stateFrames > 5) {
            beginTransition(4);
        }
    }

    public static final void drawBanner(Graphics g) {
        // The banner draws only the tiled background, the title image centered at the top and the
        // second image near the bottom, without drawMenuBackground.
        for (int i = 0; i < 4; i++) {
            g.drawImage(GameLoop.bgImage, 0 + i * 32, ButtonMap.screenHeight, 36);
        }

        g.drawImage(GameLoop.screenImage, Viewport.screenBounds.width >> 1, 20, 17);
        g.drawImage(GameLoop.secondaryImage, (Viewport.screenBounds.width >> 1) - 62, Viewport.screenBounds.bottom - 15, 20);
    }

    public static final void releaseBanner() {
        GameLoop.secondaryImage = null;
    }

    public static final void setPendingScreen(int arg) {
        pendingScreenArg = arg;
        beginTransition(15);
    }

    public static final void initResultScreen() {
        showSelection = false;
        itemCount = 1;
        // The image depends on the text id: two ids share one image, one id has its own, and the
        // four season-end ids share a third.
        switch (pendingScreenArg) {
            case 192938069:
            case 192938070:
                screenImage = Resources.loadImage(60);
                break;
            case 192938072:
                screenImage = Resources.loadImage(62);
                break;
            case 192938060:
            case 192938073:
            case 192938074:
            case 192938075:
                screenImage = Resources.loadImage(61);
                break;
            default:
                break;
        }
        clipRect.set(10, 37, ButtonMap.fullRect.width - 20, ButtonMap.fullRect.height - 20);
        ButtonMap.drawMessage(pendingScreenArg, fontNormal, clipRect, 1);
        timerActive = false;
        needsRedraw = true;
    }

    public static final void updateResultScreen(long dt) {
        if (!softKeysSet) {
            ButtonMap.addSoftKey(192937998, 4);
            softKeysSet = true;
        }
        switch (pollInput()) {
            case 0:
                return;
            case 1:
            case 4:
                if (ButtonMap.commandPriority != 192937998 && pollInput() != 4) {
                    break;
                }
                // Ids from a finished match end the season: it is reset, flag 98304 is cleared and
                // progress is saved before the main menu. The season-end ids go on to the pairing
                // screen.
                switch (pendingScreenArg) {
                    case 192938069:
                    case 192938070:
                    case 192938072:
                        PlayerRatings.resetSeason();
                        GameState.setFlag(98304, false);
                        GameState.saveProgress();
                        beginTransition(3);
                        return;
                    case 192938060:
                    case 192938073:
                    case 192938074:
                    case 192938075:
                        beginTransition(14);
                        return;
                    default:
                        return;
                }
            case 2:
            case 3:
                needsRedraw = true;
                return;
            default:
                break;
        }
    }

    public static final void drawResultScreen(Graphics g) {
        drawMenuBackground(g, false, true);
        g.drawImage(screenImage, ButtonMap.centerX - (screenImage.getWidth() >> 1), 90 - (screenImage.getHeight() >> 1), 20);
        ButtonMap.drawScrollText(g, 16777215, 17, false);
    }

    public static final void releaseResultScreen() {
        screenImage = null;
        NFLMidlet.collectGarbage();
    }

    /**
     * Starts loading the match in the background
     */
    public static final void initMatchScreen() {
        // The roster table is dropped before the background task of type 2 runs. timerActive keeps
        // updateMatch idle and the loader visible until loadMatch clears it.
        DataHolder.tableData = null;
        DataHolder.initialized = false;
        NFLMidlet.collectGarbage();
        timerActive = true;
        needsRedraw = false;
        titleReady = false;
        hasPendingUpdate = false;
        new BackgroundTask(2, 200);
    }

    /**
     * Runs the match and routes to the next screen when it ends
     */
    public static final void updateMatch(long deltaTime) {
        if (!timerActive) {
            wasInGame = true;
            if (!softKeysSet) {
                ButtonMap.addSoftKey(192938117, 2);
                softKeysSet = true;
            }
            GameFlow.onTick(System.currentTimeMillis());
            if (GameFlow.finished) {
                // matchResult decides where the match ends up: 0 main menu, 1 and 3 standings, 2,
                // 4 and 7 the result screen with their own texts, 5 the pairing screen.
                switch (GameState.matchResult) {
                    case 0:
                        beginTransition(3);
                        break;
                    case 1:
                    case 3:
                        beginTransition(16);
                        break;
                    case 2:
                        setPendingScreen(192938070);
                        break;
                    case 4:
                        setPendingScreen(192938069);
                        break;
                    case 5:
                        beginTransition(14);
                        break;
                    case 7:
                        setPendingScreen(192938072);
                        break;
                    default:
                        break;
                }
                return;
            }
            // The pause key closes an open overlay, hides the HUD and checks the overlay once
            // more, then sets pendingPhase 5 and stops the sound.
            if (ButtonMap.commandPending && ButtonMap.commandPriority == 192938117) {
                if (PlayState.overlayActive) {
                    PlayState.closeOverlay();
                }
                HudController.hide();
                if (PlayState.overlayActive) {
                    PlayState.closeOverlay();
                    HudController.hide();
                }
                PlayState.pendingPhase = 5;
                SoundPlayer.stopSound();
            }
        }
    }

    public static final void drawMatch(Graphics g) {
        if (!timerActive) {
            GameFlow.paint(g);
        }
    }

    /**
     * Releases the match data
     */
    public static final void releaseGameData() {
        Icons.release();
        Camera.release();
        Cache.clearCache();
        HudController.release();
        Viewport.releaseSprites();
        Viewport.releaseField();
        Viewport.releaseBuffers();
        Viewport.resetView();
        Scoreboard.reset();
        PlayState.release();
        NFLMidlet.collectGarbage();
    }

    public static final void releaseMatch() {
        releaseGameData();
        // Unless flag 1 is set, flag 65536 (set by loadMatch) is cleared and the season, rosters
        // and progress are saved.
        if (!GameState.hasFlag(1)) {
            GameState.setFlag(65536, false);
            GameState.saveSeason();
            GameState.saveRosters();
            GameState.saveProgress();
        }
        if (hasPendingUpdate) {
            GameState.saveRosters();
            hasPendingUpdate = false;
        }
        // The menu images that unloadImages dropped are reloaded, and titleReady is set so
        // updateMainMenu stops calling this method.
        loadImages();
        resetSlide();
        titleReady = true;
    }

    /**
     * Loads the match, stopping early when the background task is busy
     */
    public static final void loadMatch() {
        // After each step, a BackgroundTask.isBusy() check returns early when it reports true,
        // leaving timerActive set so updateMatch stays idle. Exceptions are dropped the same way.
        // The order is: unload images, build play state, start the game, set flag 65536, save all
        // three records.
        try {
            unloadImages();
            if (BackgroundTask.isBusy()) {
                return;
            }
            PlayState.init(false);
            if (BackgroundTask.isBusy()) {
                return;
            }
            if (BackgroundTask.isBusy()) {
                return;
            }
            GameFlow.startNewGame();
            if (BackgroundTask.isBusy()) {
                return;
            }
            GameState.setFlag(65536, true);
            if (BackgroundTask.isBusy()) {
                return;
            }
            GameState.saveProgress();
            GameState.saveSeason();
            GameState.saveRosters();
            if (BackgroundTask.isBusy()) {
                return;
            }
            // Clearing timerActive hands control to updateMatch.
            timerActive = false;
            needsRedraw = true;
            hasPendingUpdate = true;
            return;
        } catch (Exception e) {
            return;
        }
    }

    public static final void initTeamSelect() {
        // A side flip left over from an earlier visit is undone first, so userTeam is the user's
        // own team again.
        if (sidesSwapped) {
            System.out.println("stateGameSelect_initialize swapUserWithCPUTeam");
            int opponent = GameState.opponentTeam;
            GameState.opponentTeam = GameState.userTeam;
            GameState.userTeam = opponent;
        }
        GameState.homeSide = 1;
        userOnLeft = true;
        sidesSwapped = false;
        showSelection = true;
        itemCount = teamTextIds.length;
        timerActive = false;
        needsRedraw = true;
        // pickOpponent runs before the logos load because it can change opponentTeam.
        pickOpponent();
        teamLogoLeft = Resources.loadImage(teamImageIds[GameState.userTeam]);
        teamLogoRight = Resources.loadImage(teamImageIds[GameState.opponentTeam]);
        teamTitleA = Resources.loadImage(38);
        teamTitleB = Resources.loadImage(39);
        teamHeader = Resources.loadImage(40);
        teamBottomLabel = Resources.loadImage(37);
        teamRowLabel = Resources.loadImage(41);
        teamArrow = Resources.loadImage(42);
        loadTeamImages();
        GameState.setMatchup(GameState.userTeam, GameState.opponentTeam);
    }

    public static final void updateTeamSelect(long dt) {
        int oldUserTeam = GameState.userTeam;
        int oldOpponentTeam = GameState.opponentTeam;
        if (!softKeysSet) {
            ButtonMap.addSoftKey(192938007, 4);
            ButtonMap.addSoftKey(192938032, 2);
            softKeysSet = true;
        }
        switch (pollInput()) {
            case 0:
                return;
            case 1:
                if (ButtonMap.commandPriority == 192938007) {
                    startMatch();
                    break;
                }
                if (GameState.hasFlag(256)) {
                    beginTransition(3);
                    break;
                }
                beginTransition(17);
                break;
            case 2:
                // Up/down changes the team in the selected column; changing the user's team also
                // picks a new opponent.
                if ((ButtonMap.heldSnapshot & 0x4010) != 0) {
                    if (userOnLeft) {
                        GameState.userTeam++;
                        if (GameState.userTeam >= PlayerRatings.teams.length) {
                            GameState.userTeam = 0;
                        }
                        pickOpponent();
                    } else {
                        GameState.opponentTeam++;
                        if (GameState.opponentTeam >= PlayerRatings.teams.length) {
                            GameState.opponentTeam = 0;
                        }
                    }
                } else if ((ButtonMap.heldSnapshot & 0x1001) != 0) {
                    if (userOnLeft) {
                        GameState.userTeam--;
                        if (GameState.userTeam < 0) {
                            GameState.userTeam = PlayerRatings.teams.length - 1;
                        }
                        pickOpponent();
                    } else {
                        GameState.opponentTeam--;
                        if (GameState.opponentTeam < 0) {
                            GameState.opponentTeam = PlayerRatings.teams.length - 1;
                        }
                    }
                }
                needsRedraw = true;
                break;
            case 3:
                // Both directions flip the sides, and only when flag 256 is set or the game mode
                // is 0.
                if ((ButtonMap.heldSnapshot & 0x2004) != 0) {
                    if (GameState.hasFlag(256) || GameState.gameMode == 0) {
                        userOnLeft = !userOnLeft;
                        sidesSwapped = !sidesSwapped;
                    }
                } else if (GameState.hasFlag(256) || GameState.gameMode == 0) {
                    userOnLeft = !userOnLeft;
                    sidesSwapped = !sidesSwapped;
                }
                needsRedraw = true;
                break;
            case 4:
                startMatch();
                break;
            default:
                break;
        }
        // Images are reloaded only when one of the two teams actually changed.
        if (oldUserTeam != GameState.userTeam || oldOpponentTeam != GameState.opponentTeam) {
            loadTeamImages();
        }
    }

    public static final void startMatch() {
        // A flipped selection becomes a real swap of user and opponent, with homeSide 0.
        if (sidesSwapped) {
            System.out.println("Swapping user with CPU team");
            int opponent = GameState.opponentTeam;
            GameState.opponentTeam = GameState.userTeam;
            GameState.userTeam = opponent;
            GameState.homeSide = 0;
        }
        PlayerRatings.prepareMatch();
        if (!GameState.hasFlag(256)) {
            // Unless flag 256 is set, only the bits in 0x2201c are kept and every other flag is
            // cleared.
            GameState.flags &= 0x2201c;
        }
        if (GameState.gameMode > 0) {
            GameState.setFlag(32768, true);
        }
        // changeState is called directly, so the pairing screen appears without a fade-out.
        changeState(14);
    }

    /**
     * Chooses the opponent for the current game mode
     */
    public static final void pickOpponent() {
        if (GameState.gameMode == 2) {
            // Mode 2 draws a random opponent from a block of 16 team indices picked by the week
            // (week 1 passes 16 and 32). Mode 1 takes the scheduled opponent and a random home
            // side. Mode 0 keeps the current opponent.
            int first = GameState.week * 16;
            int last = first + 16;
            GameState.opponentTeam = PlayerRatings.randomOpponent(first, last, GameState.userTeam);
            return;
        }
        if (GameState.gameMode == 1) {
            PlayerRatings.buildSchedule(GameState.userTeam, true);
            GameState.opponentTeam = GameState.schedule[GameState.week];
            if (PlayState.randomBoolean()) {
                GameState.homeSide = 1;
                return;
            }
            GameState.homeSide = 0;
        }
    }

    public static final void loadTeamImages() {
        teamColorA = PlayerRatings.teamColors[GameState.userTeam];
        teamColorB = PlayerRatings.teamColors[GameState.opponentTeam];
        teamStatLeft = Resources.loadImage(34);
        teamStatLeft = tintImage(teamStatLeft, teamColorA, -1, false);
        teamStatRight = Resources.loadImage(34);
        teamStatRight = tintImage(teamStatRight, teamColorB, -1, false);
        teamBadgeLeft = Resources.loadImage(36);
        teamBadgeRight = Resources.loadImage(35);
        // The badge colors follow homeSide: with homeSide 1 the left badge takes the user's color,
        // otherwise the opponent's.
        if (GameState.homeSide == 1) {
            teamBadgeLeft = tintImage(teamBadgeLeft, teamColorA, -1, false);
            teamBadgeRight = tintImage(teamBadgeRight, teamColorB, -1, false);
        } else {
            teamBadgeLeft = tintImage(teamBadgeLeft, teamColorB, -1, false);
            teamBadgeRight = tintImage(teamBadgeRight, teamColorA, -1, false);
        }
        teamLogoLeft = Resources.loadImage(teamImageIds[GameState.userTeam]);
        teamLogoRight = Resources.loadImage(teamImageIds[GameState.opponentTeam]);
    }

    /**
     * Draws both teams with their rating bars
     */
    public static final void drawTeamSelect(Graphics g) {
        drawMenuBackground(g, false, false);
        int markerColor = 3815994;
        g.drawImage(teamHeader, 0, 27, 20);
        g.drawImage(teamTitleA, 0, 32, 20);
        g.drawImage(teamTitleB, 123, 32, 20);
        g.drawImage(teamBottomLabel, 0, 112, 20);
        g.drawImage(teamStatLeft, 5, 32, 20);
        g.drawImage(teamStatRight, 85, 32, 20);
        // Four rating rows 20 px apart. Each bar is (value + 1) x 8 px wide, so a value of 3 gives
        // 32 px, with a 1 px marker at its end. The user's bar is on top and the opponent's bar 5
        // px below.
        for (int i = 0; i < 4; i++) {
            g.drawImage(teamRowLabel, 43, i * 20 + 32, 20);
            int labelY = i * 20 + 32;
            labelY -= 2;
            clipRect.set(43, labelY, 42, 12);
            ButtonMap.drawResourceString(g, fontNormal, 16777215, teamRowIds[i], clipRect, 3);
            int barY = i * 20 + 42;
            barY--;
            g.setColor(teamColorA);
            int barWidth = (PlayerRatings.teams[GameState.userTeam].bounds[i] + 1) * 8;
            g.fillRect(48, barY, barWidth, 3);
            g.setColor(markerColor);
            g.fillRect(48 + barWidth, barY, 1, 3);
            int secondBarY = barY + 9;
            secondBarY -= 4;
            g.setColor(teamColorB);
            int secondBarWidth = (PlayerRatings.teams[GameState.opponentTeam].bounds[i] + 1) * 8;
            g.fillRect(48, secondBarY, secondBarWidth, 3);
            g.setColor(markerColor);
            g.fillRect(48 + secondBarWidth, secondBarY, 1, 3);
        }
        // The badge columns swap with homeSide, unless flag 256 or game mode 0 fixes them left and
        // right.
        int leftBadgeX = GameState.homeSide == 1 ? 5 : 85;
        int rightBadgeX = GameState.homeSide == 1 ? 85 : 5;
        if (GameState.hasFlag(256) || GameState.gameMode == 0) {
            leftBadgeX = 5;
            rightBadgeX = 85;
        }
        g.drawImage(teamBadgeLeft, leftBadgeX, 100, 20);
        g.drawImage(teamBadgeRight, rightBadgeX, 100, 20);
        g.drawImage(teamLogoLeft, 4, 58, 20);
        g.drawImage(teamLogoRight, 84, 58, 20);
        clipRect.set(5, 115, 38, 15);
        ButtonMap.drawText(g, fontNormal, 16777215, Bytes.stringTable, PlayerRatings.teams[GameState.userTeam].descOffset,
                PlayerRatings.teams[GameState.userTeam].descLength, clipRect, 20);
        clipRect.set(85, 115, 38, 15);
        ButtonMap.drawText(g, fontNormal, 16777215, Bytes.stringTable, PlayerRatings.teams[GameState.opponentTeam].descOffset,
                PlayerRatings.teams[GameState.opponentTeam].descLength, clipRect, 24);
        // A 38 x 80 outline and the arrow image mark the column the user controls, and pieces 2
        // and 3 are drawn above and below it.
        int arrowX = userOnLeft ? 10 : 90;
        int frameX = userOnLeft ? 5 : 85;
        g.drawImage(teamArrow, arrowX, 37, 20);
        g.fillRect(frameX, 32, 1, 80);
        g.fillRect(frameX + 37, 32, 1, 80);
        g.fillRect(frameX + 1, 32, 37, 1);
        g.fillRect(frameX + 1, 111, 37, 1);
        int upArrowX = userOnLeft ? 21 : 101;
        g.drawImage(cornerImages[2], upArrowX, 50, 20);
        int downArrowX = userOnLeft ? 21 : 101;
        g.drawImage(cornerImages[3], downArrowX, 91, 20);
    }

    public static final void releaseTeamSelect() {
        teamLogoLeft = null;
        teamLogoRight = null;
        teamTitleA = null;
        teamTitleB = null;
        teamHeader = null;
        teamBottomLabel = null;
        teamRowLabel = null;
        teamStatLeft = null;
        teamStatRight = null;
        teamBadgeLeft = null;
        teamBadgeRight = null;
        teamArrow = null;
        NFLMidlet.collectGarbage();
    }

    public static final boolean isPlayerIndex(int index) {
        if (index < 22 && index >= 0) {
            return true;
        }
        return false;
    }

    public static final int distanceSquared(int x1, int y1, int x2, int y2) {
        // No square root is taken, so callers compare against squared limits: (0, 0) to (3, 4)
        // gives 25. Differences larger than about 46340 overflow int.
        int dx = x2 - x1;
        int dy = y2 - y1;
        return dx * dx + dy * dy;
    }

    /**
     * Integer square root using the lookup table; returns -1 for negative input
     */
    public static final int sqrt(int value) {
        // Each branch shifts the input right by an even count so that the table index falls in 64
        // to 255, then shifts the entry left by half that count minus 4 (right when that is
        // negative). Values below 256 index the table directly and shift right by 4. Example:
        // 40000 uses index 40000 >> 8 = 156 and returns sqrtTable[156] unshifted.
        if (value >= 65536) {
            if (value >= 16777216) {
                if (value >= 268435456) {
                    if (value >= 1073741824) {
                        return sqrtTable[value >> 24] << 8;
                    }
                    return sqrtTable[value >> 22] << 7;
                }
                if (value >= 67108864) {
                    return sqrtTable[value >> 20] << 6;
                }
                return sqrtTable[value >> 18] << 5;
            }
            if (value >= 1048576) {
                if (value >= 4194304) {
                    return sqrtTable[value >> 16] << 4;
                }
                return sqrtTable[value >> 14] << 3;
            }
            if (value >= 262144) {
                return sqrtTable[value >> 12] << 2;
            }
            return sqrtTable[value >> 10] << 1;
        }
        if (value >= 256) {
            if (value >= 4096) {
                if (value >= 16384) {
                    return sqrtTable[value >> 8];
                }
                return sqrtTable[value >> 6] >> 1;
            }
            if (value >= 1024) {
                return sqrtTable[value >> 4] >> 2;
            }
            return sqrtTable[value >> 2] >> 3;
        }
        if (value >= 0) {
            return sqrtTable[value] >> 4;
        }
        return -1;
    }

    /**
     * Maps a vector to one of twelve directions from the direction table
     */
    public static final int direction(int x, int y, boolean noVertical) {
        int absX = x;
        if (x < 0) {
            absX = -absX;
        }
        int absY = y;
        if (y < 0) {
            absY = -absY;
        }
        // Quadrant: 0 for x >= 0, y <= 0; 1 for x >= 0, y > 0; 2 for x < 0, y > 0; 3 for x < 0, y
        // <= 0. Sector: 0 when |x| > 2|y|, 2 when |x| <= |y| / 2 (unless noVertical), otherwise 1.
        // Example: (-2, 8) is quadrant 2 and sector 2, so entry 8.
        int quadrant = 0;
        if (y > 0) {
            quadrant++;
        }
        if (x < 0) {
            quadrant = 3 - quadrant;
        }
        int sector;
        if (absX > 2 * absY) {
            sector = 0;
        } else if (absX <= absY / 2 && !noVertical) {
            sector = 2;
        } else {
            sector = 1;
        }
        return directionTable[quadrant * 3 + sector];
    }

    /**
     * Loads the images shared by the match screens
     */
    public static final void loadReusableImages() {
        reusableImages = new Image[62];
        System.out.println("loadReusableImages() start. No of images = 62");
        // One 256-byte palette buffer is reused; each loadPalette call overwrites it before the
        // images that depend on it are decoded, so the load order has to stay as it is.
        byte[] palette = new byte[256];
        reusableImages[0] = Resources.loadImage(25);
        reusableImages[1] = Resources.loadImage(26);
        reusableImages[2] = Resources.loadImage(27);
        NFLMidlet.collectGarbage();
        reusableImages[3] = Resources.loadImage(22);
        NFLMidlet.collectGarbage();
        reusableImages[4] = Resources.loadImage(23);
        NFLMidlet.collectGarbage();
        reusableImages[5] = Resources.loadImage(24);
        NFLMidlet.collectGarbage();
        Resources.loadPalette(5, palette, 0, 0, 0);
        reusableImages[7] = Resources.loadPalettedImage(6, palette, 0);
        reusableImages[8] = Resources.loadPalettedImage(6, palette, 48);
        reusableImages[9] = Resources.loadPalettedImage(6, palette, 96);
        NFLMidlet.collectGarbage();
        Resources.loadPalette(7, palette, 0, 0, 0);
        NFLMidlet.collectGarbage();
        reusableImages[6] = Resources.loadPalettedImage(10, palette, 0);
        reusableImages[10] = Resources.loadPalettedImage(10, palette, 12);
        reusableImages[11] = Resources.loadPalettedImage(10, palette, 24);
        NFLMidlet.collectGarbage();
        Resources.loadPalette(7, palette, 0, 0, 0);
        NFLMidlet.collectGarbage();
        reusableImages[41] = Resources.loadPalettedImage(8, palette, 0);
        reusableImages[42] = Resources.loadPalettedImage(8, palette, 12);
        reusableImages[43] = Resources.loadPalettedImage(8, palette, 24);
        NFLMidlet.collectGarbage();
        Resources.loadPalette(11, palette, 0, 0, 0);
        NFLMidlet.collectGarbage();
        reusableImages[12] = Resources.loadPalettedImage(14, palette, 0);
        reusableImages[13] = Resources.loadPalettedImage(14, palette, 15);
        reusableImages[14] = Resources.loadPalettedImage(14, palette, 30);
        NFLMidlet.collectGarbage();
        reusableImages[15] = Resources.loadPalettedImage(13, palette, 0);
        reusableImages[16] = Resources.loadPalettedImage(13, palette, 15);
        reusableImages[17] = Resources.loadPalettedImage(13, palette, 30);
        reusableImages[18] = Resources.loadImage(16);
        NFLMidlet.collectGarbage();
        reusableImages[19] = Resources.loadPalettedImage(12, palette, 0);
        reusableImages[20] = Resources.loadPalettedImage(12, palette, 15);
        reusableImages[21] = Resources.loadPalettedImage(12, palette, 30);
        reusableImages[22] = Resources.loadImage(15);
        NFLMidlet.collectGarbage();
        // Framed digit tiles in three border colors
        int[] borderColors = {255245, 14214403, 15274020};
        Image digits = Resources.loadImage(9);
        Image tile = Image.createImage(11, 11);
        Graphics tileGraphics = tile.getGraphics();
        tileGraphics.setColor(0);
        tileGraphics.fillRect(0, 0, 11, 11);
        // One mutable 11 x 11 tile is redrawn for each digit: a border in the color, then a 5 px
        // digit through a 5 x 5 clip at (3, 3), then copied with createImage. The inside is
        // cleared before the next digit while the border stays. Digit d in color c goes to slot 23
        // + 3d + c, filling 23 to 40.
        for (int color = 0; color < 3; color++) {
            tileGraphics.setColor(borderColors[color]);
            tileGraphics.drawRect(1, 1, 8, 8);
            for (int digit = 0; digit < 6; digit++) {
                tileGraphics.setClip(3, 3, 5, 5);
                tileGraphics.drawImage(digits, 3 - digit * 5, 3, 20);
                reusableImages[23 + (digit * 3 + color)] = Image.createImage(tile);
                tileGraphics.setClip(0, 0, 11, 11);
                tileGraphics.setColor(0);
                tileGraphics.fillRect(2, 2, 7, 7);
            }
        }
        Image iconSheet = Resources.loadImage(82);
        // The icons form a 5 x 3 grid of 21 px cells, stored row by row into slots 44 to 58; three
        // 17 x 16 pieces fill slots 59 to 61.
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 5; column++) {
                reusableImages[44 + (column + row * 5)] = Image.createImage(iconSheet, column * 21, row * 21, 21, 21, 0);
            }
        }
        Image smallSheet = Resources.loadImage(85);
        for (int i = 0; i < 3; i++) {
            reusableImages[59 + i] = Image.createImage(smallSheet, i * 17, 0, 17, 16, 0);
        }
        NFLMidlet.collectGarbage();
        System.out.println("loadReusableImages() end");
    }

    /**
     * Reads the "more games" mode from the application properties
     */
    public static final void readMoreGamesType() {
        moreGamesType = ((MIDlet) NFLMidlet.instance).getAppProperty("MoreGames_Impl");
        System.out.println("MORE GAMES TYPE IN JAD = " + moreGamesType);
        // Missing or unknown values become off. wap needs a non-blank MoreGames_WAP_URI or it also
        // becomes off, and wapstatic without one falls back to static.
        if (moreGamesType == null) {
            moreGamesType = "off";
        } else {
            moreGamesType = moreGamesType.toLowerCase();
            if (!moreGamesType.equals("static") && !moreGamesType.equals("wap") && !moreGamesType.equals("wapstatic")) {
                moreGamesType = "off";
            } else {
                String wapUri = ((MIDlet) NFLMidlet.instance).getAppProperty("MoreGames_WAP_URI");
                if (moreGamesType.equals("wap") && (wapUri == null || wapUri.trim().equals(""))) {
                    moreGamesType = "off";
                }
                if (moreGamesType.equals("wapstatic") && (wapUri == null || wapUri.trim().equals(""))) {
                    moreGamesType = "static";
                }
            }
        }
        System.out.println("MORE GAMES TYPE AFTER INIT = " + moreGamesType);
    }

    public static final void initFavoriteTeam() {
        timerActive = false;
        needsRedraw = true;
        resetSlide();
        NFLMidlet.collectGarbage();
        jerseyImage = Resources.loadImage(teamImageIds[GameState.favoriteTeam]);
        // The team on entry is kept so that the back key can restore it.
        pendingTeamIndex = GameState.favoriteTeam;
    }

    public static final void releaseFavoriteTeam() {
        jerseyImage = null;
        NFLMidlet.collectGarbage();
    }

    /**
     * Favorite team picker
     */
    public static final void updateFavoriteTeam() {
        int oldTeam = GameState.favoriteTeam;
        if (!softKeysSet) {
            ButtonMap.addSoftKey(192938032, 7);
            ButtonMap.addSoftKey(192938007, 4);
            softKeysSet = true;
        }
        switch (pollInput()) {
            case 0:
                return;
            case 1:
                // Select saves and returns to the main menu. Back restores the team from entry,
                // rebuilds the theme and returns to options.
                if (ButtonMap.commandPriority == 192938007) {
                    GameState.saveOptions();
                    beginTransition(3);
                    break;
                }
                if (ButtonMap.commandPriority == 192938032) {
                    GameState.favoriteTeam = pendingTeamIndex;
                    reloadTheme();
                    beginTransition(5);
                }
                break;
            case 3:
                // Left/right wraps through teams 0 to 31, one per team image. The theme reloads
                // after any change, so the menu previews the new color.
                if ((ButtonMap.heldSnapshot & 0x8040) != 0) {
                    GameState.favoriteTeam--;
                    if (GameState.favoriteTeam < 0) {
                        GameState.favoriteTeam = 31;
                    }
                    break;
                }
                GameState.favoriteTeam++;
                if (GameState.favoriteTeam > 31) {
                    GameState.favoriteTeam = 0;
                }
                break;
            case 4:
                needsRedraw = true;
                GameState.saveOptions();
                beginTransition(3);
                break;
            default:
                break;
        }
        if (oldTeam != GameState.favoriteTeam) {
            reloadTheme();
        }
    }

    /**
     * Reloads the background images tinted with the favorite team color
     */
    public static final void reloadTheme() {
        int teamTint = PlayerRatings.teamColors[GameState.favoriteTeam];
        // Tints freshly loaded copies the same way loadImages does, and also reloads the jersey
        // image for the current team.
        bgImage = Resources.loadImage(30);
        bgImage = tintImage(bgImage, teamTint, -1, false);
        panelImage = Resources.loadImage(86);
        panelImage = tintImage(panelImage, teamTint, -1, true);
        jerseyImage = Resources.loadImage(teamImageIds[GameState.favoriteTeam]);
    }

    public static final void drawFavoriteTeam(Graphics g) {
        drawMenuBackground(g, false, true);
        // Anchor 3 centers the jersey on (64, 94). Arrow pieces 0 and 1 sit on either side, and
        // the team name is centered in a 128 x 148 area.
        g.drawImage(jerseyImage, 64, 94, 3);
        g.drawImage(cornerImages[0], 14, 89, 20);
        g.drawImage(cornerImages[1], 114, 89, 20);
        clipRect.set(0, 0, 128, 148);
        ButtonMap.drawText(g, fontNormal, 16777215, Bytes.stringTable, PlayerRatings.teams[GameState.favoriteTeam].descOffset,
                PlayerRatings.teams[GameState.favoriteTeam].descLength, clipRect, 3);
    }

    public static final void initModePicker() {
        itemCount = 2;
        timerActive = false;
        needsRedraw = true;
        resetSlide();
        NFLMidlet.collectGarbage();
    }

    /**
     * Game mode and difficulty picker
     */
    public static final void updateModePicker() {
        if (!softKeysSet) {
            ButtonMap.addSoftKey(192938032, 7);
            ButtonMap.addSoftKey(192938007, 4);
            softKeysSet = true;
        }
        switch (pollInput()) {
            case 0:
                return;
            case 1:
                if (ButtonMap.commandPriority == 192938007) {
                    beginTransition(12);
                    needsRedraw = false;
                    break;
                }
                if (ButtonMap.commandPriority == 192938032) {
                    beginTransition(3);
                    needsRedraw = false;
                }
                break;
            case 3:
                // Left/right cycles the selected row's value through 0 to 2, wrapping at both
                // ends.
                if ((ButtonMap.heldSnapshot & 0x8040) != 0) {
                    if (selectedIndex == 0) {
                        menuPrimary--;
                        if (menuPrimary < 0) {
                            menuPrimary = 2;
                        }
                        break;
                    }
                    if (selectedIndex == 1) {
                        menuSecondary--;
                        if (menuSecondary < 0) {
                            menuSecondary = 2;
                        }
                    }
                    break;
                }
                if (selectedIndex == 0) {
                    menuPrimary++;
                    if (menuPrimary > 2) {
                        menuPrimary = 0;
                    }
                    break;
                }
                if (selectedIndex == 1) {
                    menuSecondary++;
                    if (menuSecondary > 2) {
                        menuSecondary = 0;
                    }
                }
                break;
            case 4:
                needsRedraw = true;
                beginTransition(12);
                break;
            default:
                break;
        }
        // The text ids and GameState fields are rewritten on every update from the two values.
        // modeOption is set only for modes 1 and 2.
        switch (menuPrimary) {
            case 0:
                optionTextIds[0] = 192938051;
                selectedOptionTextId = 192938059;
                break;
            case 1:
                optionTextIds[0] = 192938052;
                selectedOptionTextId = 192938057;
                GameState.modeOption = 0;
                break;
            case 2:
                optionTextIds[0] = 192938053;
                selectedOptionTextId = 192938058;
                GameState.modeOption = 1;
                break;
            default:
                break;
        }
        switch (menuSecondary) {
            case 0:
                optionTextIds[1] = 192938054;
                break;
            case 1:
                optionTextIds[1] = 192938055;
                break;
            case 2:
                optionTextIds[1] = 192938056;
                break;
            default:
                break;
        }
        GameState.difficulty = menuSecondary;
        GameState.gameMode = menuPrimary;
    }

    public static final void drawModePicker(Graphics g) {
        // The list is drawn 17 px lower for this call only. The selected mode's description then
        // slides in from the left at x = fadeX - 256, reaching x 0 when the fade completes.
        layoutBoxes[2].y += 17;
        layoutBoxes[2].height -= 17;
        drawList(g, optionTextIds, 0, 192938050, 3, true);
        layoutBoxes[2].y -= 17;
        layoutBoxes[2].height += 17;
        clipRect.set(fadeX - 256, 61, 78, 12);
        ButtonMap.drawResourceString(g, fontNormal, 16777215, selectedOptionTextId, clipRect, 3);
        g.drawImage(cornerImages[0], 10, 49, 20);
        g.drawImage(cornerImages[1], 68, 49, 20);
        g.drawImage(cornerImages[0], 2, 80, 20);
        g.drawImage(cornerImages[1], 72, 80, 20);
    }
}
