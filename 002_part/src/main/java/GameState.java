/*
 * Holds the static display state of a two-seat card table screen and paints it each frame.
 * loadResources() runs once: it decodes the sprites and derives every rest and shown coordinate
 * from the canvas size. startNewGame() then caches the player name widths and resets the flags and
 * positions. update() drives a 500 ms slide tween that moves many elements between paired
 * endpoints, and advanceDeal() runs a separate frame budget that lowers incoming cards into the
 * right-hand row. paint() only reads the positions these produce, so loadResources() must run
 * before any of the other calls.
 */
import javax.microedition.lcdui.Graphics;

public final class GameState {
    /**
     * When true, drawPlayerRow draws the hand icon above the AI player's plate; markPlayerTwo does
     * the same for the human player.
     */
    public static boolean markPlayerOne;
    public static boolean markPlayerTwo;
    public static boolean busy;

    /**
     * Guards loadResources() so decoding happens once. Nothing here clears it, so later calls
     * return at once.
     */
    private static boolean initialized = false;

    // Sprites loaded by loadResources().
    private static FontSprite feltImage;
    /**
     * Aliases of cardBackImage and cardFaceImage set in loadResources(). drawTray and
     * drawPileCount draw through these aliases, so reassigning them changes the tray without
     * touching the player rows.
     */
    public static FontSprite activeCardBack;
    public static FontSprite activeCardFace;
    /**
     * Four-frame strip indexed by suit. The two suitIcon sprites are thirteen-frame strips indexed
     * by rank; suitIconB is the same data decoded with a second palette and is used for suits 1
     * and 2.
     */
    private static FontSprite rankIconImage;
    private static FontSprite suitIconA;
    private static FontSprite suitIconB;
    public static FontSprite cardBackImage;
    private static FontSprite cardFaceImage;
    /**
     * The two panel variants; selectPanelRenderer() picks one of them per game.
     */
    private static FontSprite stackImage;
    private static FontSprite stackImageAlt;
    private static FontSprite chipImage;
    private static FontSprite bannerImage;
    public static FontSprite actionBarImage;
    public static FontSprite selectionBar;
    public static FontSprite decreaseArrow;
    public static FontSprite decreaseArrowPressed;
    public static FontSprite increaseArrow;
    public static FontSprite increaseArrowPressed;
    public static FontSprite flagIcon;
    private static FontSprite handIcon;
    public static FontSprite emblemIcon;
    public static FontSprite crestIcon;
    // Softkey icons, loaded by GameControl.reloadResources().
    public static FontSprite highlightSprite;
    public static FontSprite textSprite;

    // Flag icon positions and visibility.
    private static int flagX, flagShownX;
    public static int flagRestX, flagY;
    public static boolean showPassA;
    public static boolean showPassB;

    // Cached slot sprite arrays for the layout grids.
    public static FontSprite[] cardSlots = {null, null, null};
    public static FontSprite[] cardSlotsAlt = {null, null, null};
    /**
     * loadResources() replaces each row with the cardSlots array, so every kind index reaches the
     * same three sprites.
     */
    private static FontSprite[][] gridSlots = {{null, null, null}, {null, null, null}, {null, null, null}};
    private static FontSprite[][] gridSlotsAlt = {{null, null, null}, {null, null, null}, {null, null, null}};

    // Hand row positions.
    public static int handX, handEndX, handStartX;
    private static int handBaseY;

    // Per-frame state arrays for the hand layout.
    private static int[] offsetsA = new int[6];
    /**
     * Per-slot counts for the left row (0 = empty, otherwise 1 to 3); kindsA picks the gridSlots
     * row for each slot.
     */
    public static int[] countsA = new int[3];
    public static int[] kindsA = new int[3];
    public static int[] countsB = new int[3];
    public static int[] countsC = new int[3];
    /**
     * Deal length in the same units as delta. The lowering offset scales by frameCounter /
     * maxFrames.
     */
    public static int maxFrames = 500;
    /**
     * Zero means no deal is running; advanceDeal() loads maxFrames on the first call after that.
     */
    public static int frameCounter;
    public static int rightHandX;
    /**
     * Top baseline of cards still moving in. When no deal is running it is parked below the
     * screen.
     */
    private static int upperY;
    public static int rightHandStartX, rightHandEndX;
    /**
     * Resting baseline of the right-hand row: 80% of canvas height plus 24, for example 166 + 24 =
     * 190 on a 208-pixel screen.
     */
    private static int anchorY;
    private static int[] offsetsB = new int[6];
    /**
     * Cards in flight during a deal. advanceDeal() moves each non-zero entry into pendingB (the
     * settled cards) when the deal ends, together with its kind.
     */
    public static int[] pendingA = new int[3];
    public static int[] pendingB = new int[3];
    public static int[] pendingKindA = new int[3];
    public static int[] pendingKindB = new int[3];

    // Panel sprite and its positions for the two seats.
    private static FontSprite panelRenderer;
    private static int panelX, panelY;
    private static int leftEdgeX, centerX;
    private static int tabX, tabStartX, rightX, rightEdgeX;
    /**
     * Target side of the slide tween. When true, elements travel toward their "start" endpoints;
     * when false, toward the rest endpoints.
     */
    private static boolean sliding;
    /**
     * When true, drawPlayerRow shows card faces for every player instead of only seat 70.
     */
    public static boolean flagLocked;

    // Measured sprite and name widths.
    private static int cardHalfWidth, rankWidth;
    /**
     * Top of the 64-pixel green band at the bottom of the canvas.
     */
    public static int bottom;
    /**
     * Name widths measured for player0 and player1. drawPlayerRow picks A when the player reports
     * isAiPlayer().
     */
    private static int scoreWidthA, scoreWidthB;

    // Geometry for the slide animation.
    public static int animTimer;
    private static int trayX, trayStartX, trayEndX;
    public static int sideX;
    private static int trayStartY, trayEndY;
    public static int cursorX;
    private static int stackStartX, cursorEndX;
    public static int actionBarX;
    private static int slideStartA, slideStartB;
    public static int cursorY, screenBottom, handRestY;

    // Geometry for the felt strip.
    private static int slideOffsetA, slideOffsetB;
    private static int cardX, cardTargetX, cardStartX, cardOffset, cardRemainder;

    // Geometry for the card tray and pile counter.
    private static int menuX;
    public static int menuSideX, menuLeftX;
    private static int menuY, gameBottom, gameRight;

    // Caption lines shown at the bottom of the screen.
    public static String caption;
    public static String subCaption;

    // Cached measured character arrays for name, bankroll, and pile labels.
    private static char[] nameCharsA;
    private static char[] nameCharsB;
    /**
     * Last bankrolls turned into text. Reset to -1 so the next paint rebuilds the cached
     * characters.
     */
    private static int lastCountA, lastCountB;
    private static char[] countCharsA;
    private static char[] countCharsB;
    private static int countWidthA, countWidthB;
    private static int lastPileCount;
    private static char[] pileCountChars;
    private static int pileCountWidth;

    // Blinking caption state.
    private static boolean blinkOn = true;
    /**
     * Milliseconds gathered since the last toggle; see tickBlink().
     */
    private static long blinkTimer = 0;

    // Status banner state shown at the top of the screen.
    public static String message;
    /**
     * Counts down in update(). drawMessage() shows the message only while this is positive, and
     * updateAnimation() pauses until it reaches zero.
     */
    private static int messageTimer;

    // Unused offset tables.
    private static final int[] jitterX = { -9, -1, -1, -9, 0 };
    private static final int[] jitterY = { 5, 3, 0, -3, -5 };
    private static final int[] jitterStep = { -2, -1, 0, 1, 2 };

    // Prepares the display state for a new game once both players have joined.
    public static void startNewGame() {
        // Both players are needed because the widths below and selectPanelRenderer() read them.
        Check.require(Dealer.player0 != null & Dealer.player1 != null,
                "both players must join before display is initialized for new game");
        scoreWidthA = GameControl.highlightFont.stringWidth(Dealer.player0.name);
        scoreWidthB = GameControl.highlightFont.stringWidth(Dealer.player1.name);
        nameCharsA = Dealer.player0.name.toCharArray();
        nameCharsB = Dealer.player1.name.toCharArray();
        // The -1 values differ from any bankroll or pile size that is zero or above, so the first
        // paint rebuilds each cached label.
        lastCountA = -1;
        lastCountB = -1;
        lastPileCount = -1;

        busy = false;

        // resetFlags() sets cursorY and the panel, and resetLayout() sets the remaining slide
        // positions. Together they put every animated element at rest.
        resetFlags();
        resetLayout();
    }

    // Restores the slide animations to their default positions.
    private static void resetLayout() {
        sliding = false;
        animTimer = 0;

        // Set every sliding element to its rest position.

        trayX = trayEndX;
        cursorX = cursorEndX;
        actionBarX = slideStartB;
        flagX = flagRestX;
        cardX = cardStartX;
        sideX = trayEndY;
        menuX = menuLeftX;
        menuY = gameRight;
    }

    // Clears all transient indicator and animation flags ahead of a state change.
    public static void resetFlags() {
        SoftKeys.reset();
        InputCheck.reset();

        showPassA = false;
        showPassB = false;

        flagLocked = false;
        markPlayerOne = false;
        markPlayerTwo = false;

        cursorY = screenBottom;
        selectPanelRenderer();
        resetPositions();
    }

    // Picks which panel variant is drawn based on the seat of the player in role 80.
    private static void selectPanelRenderer() {
        // Requires a player in role 80. The panelX chosen here matches the rest end of the same
        // seat branch in updateAnimation(), so the panel does not jump when a slide begins.
        if (Dealer.getPlayerByRole((byte) 80).seat == 71) {
            panelRenderer = stackImage;
            panelX = centerX;
            panelY = rightX;
        } else {
            panelRenderer = stackImageAlt;
            panelX = tabStartX;
            panelY = rightEdgeX;
        }
    }

    // Re-anchors the hand grid columns and the deal-animation target starts.
    public static void resetPositions() {
        // Only the row positions are reset here; handX uses its rest value and rightHandX uses its
        // start value.
        handX = handStartX;

        rightHandX = rightHandStartX;
        // Parks moving right-row cards below the screen by the height of the tallest slot sprite.
        upperY = GameControl.canvasHeight + gridSlotsAlt[0][2].height;

        // Check.emptySlots must hold at least three entries. The kind arrays are left alone
        // because the draw methods only read a kind when its count is non-zero.
        System.arraycopy(Check.emptySlots, 0, countsA, 0, countsA.length);
        System.arraycopy(Check.emptySlots, 0, countsB, 0, countsB.length);
        System.arraycopy(Check.emptySlots, 0, pendingB, 0, pendingB.length);
        System.arraycopy(Check.emptySlots, 0, pendingA, 0, pendingA.length);
    }

    // Loads every asset this screen needs. Pulls sprites from the resource bundle, calculates
    // coordinates for various screen layouts, and then sets cached widths for later drawing.
    public static void loadResources() {
        // Asset loading runs once per process; startNewGame() can then repeat without decoding
        // again.
        if (initialized) {
            return;
        }

        initialized = true;

        // The pile label width is cached here because drawPileCount() places the count right after
        // the label.
        Check.pileLabelWidth = GameControl.textFont.charArrayWidth(Check.pileLabel);
        GameControl.textFont.charArrayWidth(Check.altLabel);

        // Sized for 13 ranks. The loop runs over rankNames.length, so more than 13 names would
        // overflow these arrays.
        Check.rankChars = new char[13][];
        Check.rankWidths = new int[13];

        int rankIndex = 0;
        while (rankIndex < Check.rankNames.length) {
            Check.rankChars[rankIndex] = Check.rankNames[rankIndex].toCharArray();
            Check.rankWidths[rankIndex] = GameControl.highlightFont.charArrayWidth(Check.rankChars[rankIndex]);
            rankIndex++;
        }

        // Preloads the sound clips; updateAnimation() plays the first one when an opening slide
        // ends.
        SoundPlayer.preloadClip(184549817);
        SoundPlayer.preloadClip(184549816);
        SoundPlayer.preloadClip(721486263);
        SoundPlayer.preloadClip(721486261);
        SoundPlayer.preloadClip(184549812);
        SoundPlayer.preloadClip(184549814);

        bottom = GameControl.canvasHeight - 64;

        // Each resource is released right after it is decoded, keeping only the sprite.
        feltImage = ImageDecoder.decode(ResourceLoader.load(570491291));
        ResourceLoader.release(570491291);

        rankIconImage = ImageDecoder.decode(ResourceLoader.load(570491292));
        ResourceLoader.release(570491292);

        suitIconA = ImageDecoder.decode(ResourceLoader.load(570491293));
        // The shape resource is loaded twice, once plain and once with a palette, and is released
        // only after both decodes.
        suitIconB = ImageDecoder.decodeWithPalette(ResourceLoader.load(570491293), ResourceLoader.load(604045721));
        ResourceLoader.release(570491293);
        ResourceLoader.release(604045721);

        cardBackImage = ImageDecoder.decode(ResourceLoader.load(570491294));
        cardFaceImage = ImageDecoder.decode(ResourceLoader.load(570491295));

        ResourceLoader.release(570491294);
        ResourceLoader.release(570491295);

        // The tray starts out with the same sprites as the player rows.
        activeCardBack = cardBackImage;
        activeCardFace = cardFaceImage;

        cardSlots[0] = ImageDecoder.decode(ResourceLoader.load(570491299));
        cardSlots[1] = ImageDecoder.decode(ResourceLoader.load(570491298));
        cardSlots[2] = ImageDecoder.decode(ResourceLoader.load(570491297));

        cardSlotsAlt[0] = ImageDecoder.decode(ResourceLoader.load(570491302));
        cardSlotsAlt[1] = ImageDecoder.decode(ResourceLoader.load(570491301));
        cardSlotsAlt[2] = ImageDecoder.decode(ResourceLoader.load(570491300));

        // All three rows share one array, so the kind index does not change which sprite is drawn.
        gridSlots[0] = cardSlots;
        gridSlots[1] = cardSlots;
        gridSlots[2] = cardSlots;

        gridSlotsAlt[0] = cardSlotsAlt;
        gridSlotsAlt[1] = cardSlotsAlt;
        gridSlotsAlt[2] = cardSlotsAlt;

        ResourceLoader.release(570491299);
        ResourceLoader.release(570491298);
        ResourceLoader.release(570491297);

        ResourceLoader.release(570491302);
        ResourceLoader.release(570491301);
        ResourceLoader.release(570491300);

        stackImage = ImageDecoder.decode(ResourceLoader.load(570491303));
        ResourceLoader.release(570491303);

        stackImageAlt = ImageDecoder.decode(ResourceLoader.load(570491304));
        ResourceLoader.release(570491304);

        chipImage = ImageDecoder.decode(ResourceLoader.load(570491305));
        ResourceLoader.release(570491305);

        bannerImage = ImageDecoder.decode(ResourceLoader.load(570491306));
        ResourceLoader.release(570491306);

        actionBarImage = ImageDecoder.decode(ResourceLoader.load(570491307));
        ResourceLoader.release(570491307);

        selectionBar = ImageDecoder.decode(ResourceLoader.load(570491308));
        ResourceLoader.release(570491308);

        decreaseArrow = ImageDecoder.decode(ResourceLoader.load(570491309));
        ResourceLoader.release(570491309);

        decreaseArrowPressed = ImageDecoder.decode(ResourceLoader.load(570491310));
        ResourceLoader.release(570491310);

        increaseArrow = ImageDecoder.decode(ResourceLoader.load(570491311));
        ResourceLoader.release(570491311);

        increaseArrowPressed = ImageDecoder.decode(ResourceLoader.load(570491312));
        ResourceLoader.release(570491312);

        PowerBar.resetBar();

        flagIcon = ImageDecoder.decode(ResourceLoader.load(570491313));
        ResourceLoader.release(570491313);

        handIcon = ImageDecoder.decode(ResourceLoader.load(570491296));

        // Frame widths used to centre one rank or suit frame on a card face.
        cardHalfWidth = rankIconImage.width / 4;
        rankWidth = suitIconA.width / 13;

        // Example on a 176-pixel-wide canvas: 88 - 20 = 68, with the end 7 pixels further at 75.
        rightHandStartX = (GameControl.canvasWidth >> 1) - 20;
        rightHandEndX = rightHandStartX + 7;

        int temp = GameControl.canvasHeight * 80 / 100;
        anchorY = temp + 24;

        trayStartX = 0;
        // At rest the plates sit just off the left edge, one plate width out; opening slides them
        // to x = 0.
        trayEndX = -chipImage.width;

        trayEndY = 0 + (GameControl.canvasWidth >> 1);
        trayStartY = trayEndY + 35;

        // The two cursorX endpoints: the canvas edge and 11 pixels inside it.
        stackStartX = GameControl.canvasWidth;
        cursorEndX = GameControl.canvasWidth - 11;

        // The action bar is fully visible at canvasWidth minus its width and fully hidden at
        // canvasWidth.
        slideStartA = GameControl.canvasWidth - actionBarImage.width;
        slideStartB = GameControl.canvasWidth;

        screenBottom = GameControl.canvasHeight;

        // cursorY travels between canvasHeight and canvasHeight - 20, which is the 20-pixel height
        // of the box drawHandStrip fills from cursorY.
        int row = 64 - 44;
        handRestY = GameControl.canvasHeight - row;

        int halfWidth = GameControl.canvasWidth >> 1;
        int midOffset = halfWidth - 6;
        // The flag rests 6 pixels left of centre and moves 35 pixels right when shown.
        flagRestX = 0 + midOffset;

        flagShownX = flagRestX + 35;

        flagY = bottom + 0;
        handStartX = (GameControl.canvasWidth >> 1) - 18;
        handEndX = handStartX + 35;

        handBaseY = bottom + 18;

        // Panel endpoints: seat 71 uses a quarter of the width, moving 35 pixels; the other seat
        // uses an eighth, moving 7 pixels.
        centerX = 0 + (GameControl.canvasWidth >> 2);
        leftEdgeX = centerX + 35;

        // Vertical panel positions: seat 71 sits one panel height below the band top; the other
        // seat sits three panel heights plus 3 above the bottom.
        rightX = 0 + bottom + stackImage.height;
        tabStartX = 0 + (GameControl.canvasWidth >> 3);
        tabX = tabStartX - 7;
        rightEdgeX = GameControl.canvasHeight - stackImageAlt.height * 3 - 3;

        slideOffsetB = 0;
        slideOffsetA = slideOffsetB - 11;

        // The felt strip shifts from -35 to 0 during the slide.
        cardStartX = 0 - 35;
        cardTargetX = 0;
        cardRemainder = 0;
        cardOffset = -10;

        // The shift binds after the subtraction, so this centres five cards with 1-pixel gaps (5w
        // + 4 wide). Example: width 176, cards 20 wide → (176 - 104) >> 1 = 36, then 36 - 21 = 15.
        menuLeftX = GameControl.canvasWidth - activeCardFace.width * 5 - 4 >> 1;
        menuLeftX -= cardBackImage.width + 1;
        menuSideX = menuLeftX - 7;

        String statusText = ResourceLoader.getString(570360161);
        int statusWidth = GameControl.textFont.stringWidth(statusText);
        // Centres the status string. This value becomes menuY, which drawPileCount() uses as the
        // centre of the pile counter.
        gameRight = GameControl.canvasWidth - statusWidth >> 1;
        gameBottom = gameRight - 7;

        // The offsets are set after the slot sprites exist because they use the first sprite's
        // width.
        offsetsA[0] = 0;
        offsetsA[1] = 0;
        offsetsA[2] = gridSlots[0][0].width;
        offsetsA[3] = -2;
        offsetsA[4] = gridSlots[0][0].width >> 1;
        offsetsA[5] = 2;

        offsetsB[0] = 0;
        offsetsB[1] = 0;
        offsetsB[2] = gridSlotsAlt[0][0].width;
        offsetsB[3] = -5;
        offsetsB[4] = gridSlotsAlt[0][0].width >> 1;
        offsetsB[5] = 5;

        // Runs last, after all sprites and geometry are ready.
        InputCheck.load();
    }

    // Starts the slide animation toward the given state unless one is already running.
    public static void setSliding(boolean slide) {
        // Requests that match the current state, or that arrive while a tween is still running,
        // are dropped, not queued.
        if (sliding != slide && animTimer == 0) {
            // Opening is refused while GameControl reports command 1048576; closing is always
            // allowed.
            if (slide && GameControl.hasCommand(1048576)) {
                return;
            }

            sliding = slide;
            animTimer = 500;
        }
    }

    // Returns the current slide state.
    public static boolean isSliding() {
        return sliding;
    }

    // Shows the provided message in the message bar for 2000 milliseconds, appending the
    // amount unless it is -1.
    public static void showMessage(String text, int amount) {
        messageTimer = 2000;

        // Any positive amount is replaced by the all-in text when player0 is all in. An amount of
        // 0 is still appended; for example ("Bet", 50) gives "Bet" + prefix + "50".
        if (amount > 0 && Dealer.player0.isAllIn()) {
            message = Check.allInText;
        } else {
            message = text;

            if (amount != -1) {
                message = message + Check.amountPrefix + amount;
            }
        }
    }

    // Advances the slide animation, the soft keys and the message timer by the given
    // elapsed time.
    public static void update(int delta) {
        // The animation step runs before the message timer falls, so the slide stays paused
        // through the update in which the message expires and resumes on the next one.
        updateAnimation(delta);

        SoftKeys.tick(delta);
        messageTimer = Math.max(messageTimer - delta, 0);
    }

    // Steps one frame of the deal animation, decrementing the remaining frame budget and
    // interpolating any in-flight tween. Returns true once the deal has settled.
    public static boolean advanceDeal(int delta) {
        // The first call only loads the budget and returns false. The cards move on later calls.
        if (frameCounter == 0) {
            frameCounter = maxFrames;
        } else {
            frameCounter = Math.max(frameCounter - delta, 0);

            // Example: canvas 208, anchorY 190 → 18 pixels to travel. With maxFrames 500 and 250
            // left, offset is 9, so upperY is 199.
            int remaining = GameControl.canvasHeight - anchorY;
            int offset = remaining * frameCounter / maxFrames;
            rightHandX = rightHandStartX;
            upperY = anchorY + offset;
        }

        // At the end the moving layer is parked again, and each in-flight card replaces the
        // settled card in its slot. Slots with nothing in flight keep their settled card.
        if (frameCounter == 0) {
            upperY = GameControl.canvasHeight + gridSlotsAlt[0][2].height;
            int index = 0;

            while (index < pendingA.length) {
                if (pendingA[index] != 0) {
                    pendingB[index] = pendingA[index];
                    pendingKindB[index] = pendingKindA[index];
                    pendingA[index] = 0;
                }
                index++;
            }
        }

        // True only on the call that reaches zero. A further call finds frameCounter at 0 and
        // starts a new deal, so callers must stop after true.
        if (frameCounter == 0) {
            return true;
        }

        return false;
    }

    // Steps the slide animations (called from update()) while no message is shown.
    private static void updateAnimation(int delta) {
        if (animTimer <= 0 || messageTimer != 0) {
            return;
        }

        // Each travel distance is scaled by animTimer / 500: the full distance at 500 and none at
        // 0, with integer division truncating. Example: a 40-pixel plate at animTimer 250 gives
        // deltaX 20, so an opening tray is at -20.
        animTimer = Math.max(animTimer - delta, 0);

        // Scale each travel distance by the remaining time.

        int deltaX = (trayStartX - trayEndX) * animTimer / 500;
        int deltaY = (trayStartY - trayEndY) * animTimer / 500;
        int deltaZ = (stackStartX - cursorEndX) * animTimer / 500;
        int deltaVel = (slideStartB - slideStartA) * animTimer / 500;
        int deltaW = (screenBottom - handRestY) * animTimer / 500;
        int deltaFlag = (flagShownX - flagRestX) * animTimer / 500;
        int deltaTh = (handEndX - handStartX) * animTimer / 500;
        int deltaPinch = (cardTargetX - cardStartX) * animTimer / 500;
        int deltaIn = 7 * animTimer / 500;

        int deltaOut;
        // Same seat test as selectPanelRenderer(); it picks the panel's travel range, but the
        // panel sprite is not re-chosen here.
        if (Dealer.getPlayerByRole((byte) 80).seat == 71) {
            deltaOut = 1;
        } else {
            deltaOut = 0;
        }

        // Both branches use the same deltas with opposite signs, so an element reverses along the
        // same path; at 0 each sits exactly on one endpoint.
        if (sliding) {
            // Calculate the coordinates.

            trayX = trayStartX - deltaX;
            cursorX = stackStartX - deltaZ;
            actionBarX = slideStartA + deltaVel;
            cursorY = screenBottom - deltaW;

            int shownX = flagShownX;
            flagX = shownX - deltaFlag;
            handX = handEndX - deltaTh;
            cardX = cardTargetX - deltaPinch;

            sideX = trayStartY - deltaY;
            menuX = menuSideX + deltaIn;
            menuY = gameBottom + deltaIn;
            rightHandX = rightHandStartX + deltaIn;

            if (deltaOut != 0) {
                int deltaIllustration = (leftEdgeX - centerX) * animTimer / 500;
                panelX = leftEdgeX - deltaIllustration;
            } else {
                int deltaIllustration = (tabStartX - tabX) * animTimer / 500;
                panelX = tabX + deltaIllustration;
            }
        } else {
            // Calculate the coordinates.

            trayX = trayEndX + deltaX;
            cursorX = cursorEndX + deltaZ;
            actionBarX = slideStartB - deltaVel;
            cursorY = handRestY + deltaW;
            flagX = flagRestX + deltaFlag;
            handX = handStartX + deltaTh;
            cardX = cardStartX + deltaPinch;

            sideX = trayEndY + deltaY;
            menuX = menuLeftX - deltaIn;
            menuY = gameRight - deltaIn;
            rightHandX = rightHandEndX - deltaIn;

            if (deltaOut != 0) {
                int deltaIllustration = (leftEdgeX - centerX) * animTimer / 500;
                panelX = centerX + deltaIllustration;
            } else {
                int deltaIllustration = (tabStartX - tabX) * animTimer / 500;
                panelX = tabStartX - deltaIllustration;
            }
        }

        // Runs once, when a tween of either direction finishes. Any pending prompt is shown then,
        // so it never appears mid-slide.
        if (animTimer == 0) {
            // Prepare the state of the confirm screen.

            if (PromptFlags.pendingPrompt) {
                PromptFlags.pendingPrompt = false;

                ConfirmScreen.title = Check.confirmTitle;
                ConfirmScreen.body = Check.confirmText;

                ConfirmScreen.show(7);
            }

            // Play the alert clip and vibrate.

            if (sliding & SoftKeys.active) {
                SoundPlayer.playClip(184549817, 1);
                SoundPlayer.vibrate(500);
            }
        }
    }

    // Toggles the blinking caption state.
    public static void tickBlink(long elapsed) {
        blinkTimer += elapsed;

        // Excess time is discarded, so one long frame toggles only once. Example: 100 + 100 + 100
        // → 300 > 250, toggle, restart at 0.
        if (blinkTimer > 250) {
            blinkTimer = 0;
            blinkOn = !blinkOn;
        }
    }

    // Draws the blinking caption in the middle of the screen.
    public static void drawCaption(Graphics graphics) {
        if (blinkOn) {
            // Prepare the text.

            String text = ResourceLoader.getString(570360077);
            int width = GameControl.textFont.stringWidth(text);
            // The shift binds after the subtraction, so this is (canvasWidth - width) / 2,
            // centring the text.
            int x = GameControl.canvasWidth - width >> 1;

            // Draw the text.

            GameControl.textFont.drawString(graphics, text, x, GameControl.canvasHeight >> 1);
        }
    }

    // Paints the full hand layout to the back buffer.
    public static void paint(Graphics graphics) {
        // Calls run back to front: background, plates, flags and cards, then the panel, power bar
        // and message on top.
        drawBackground(graphics);

        // Draw the player rows.
        drawPlayerRow(graphics, trayX, 2, Dealer.player0);
        // The second row starts below the first one's cards and plate, with a 2-pixel gap.
        drawPlayerRow(graphics, trayX, 4 + cardBackImage.height + chipImage.height, Dealer.player1);

        drawFlags(graphics);
        drawLeftHand(graphics);

        PlayScreen.render(graphics);

        drawRightHand(graphics);
        drawTray(graphics);
        drawPileCount(graphics);
        drawPanel(graphics);

        PowerBar.paint(graphics);

        drawMessage(graphics);

        // The bottom strip and soft keys appear only when each player holds exactly two cards.
        // State 42 shows the two caption lines instead.
        if (Dealer.state != 42) {
            if (Dealer.player0.cardCount == 2 && Dealer.player1.cardCount == 2) {
                drawHandStrip(graphics);
                SoftKeys.paint(graphics);
            }
        } else {
            int width = GameControl.textFont.stringWidth(caption);
            int x = GameControl.canvasWidth - width >> 1;
            int y = GameControl.canvasHeight - (GameControl.textFont.lineHeight << 1);

            // On screens 96 pixels tall or less, the captions get a black backing so they stay
            // readable over the table.
            if (GameControl.canvasHeight <= 96) {
                graphics.setColor(0);
                graphics.fillRect(0, y, GameControl.canvasWidth, GameControl.canvasHeight);
            }

            GameControl.textFont.drawString(graphics, caption, x, y);

            int subWidth = GameControl.textFont.stringWidth(subCaption);
            int subX = GameControl.canvasWidth - subWidth >> 1;
            int subY = GameControl.canvasHeight - GameControl.textFont.lineHeight;

            GameControl.textFont.drawString(graphics, subCaption, subX, subY);

            // Keeps the hand strip parked at the bottom, so it starts hidden when the state
            // changes.
            cursorY = screenBottom;
        }
    }

    // Draws the gradient background and the scrolling felt strip for the play table.
    private static void drawBackground(Graphics graphics) {
        int y = 0;

        while (y < GameControl.canvasHeight - 64) {
            // Grey falls from 130 to near 0 down the upper area. Example: 144 rows, row 72 → 130 -
            // 65 = 65.
            int colour = 130 - 130 * y / (GameControl.canvasHeight - 64);
            graphics.setColor(colour, colour, colour);
            graphics.drawLine(0, y, GameControl.canvasWidth, y);
            y++;
        }

        int y2 = 0;
        // The 64-row band fades green from 100 down to 37, one step per row.
        for (y = GameControl.canvasHeight - 64; y < GameControl.canvasHeight; y++) {
            graphics.setColor(0, 100 - y2++, 0);
            graphics.drawLine(0, y, GameControl.canvasWidth, y);
        }

        // Two copies drawn side by side at cardX, so shifting the strip leaves a continuous felt.
        feltImage.draw(graphics, cardX, GameControl.canvasHeight - 64 - feltImage.height);
        feltImage.draw(graphics, cardX + feltImage.width, GameControl.canvasHeight - 64 - feltImage.height);
    }

    // Draws the message bar in the top-left corner while the message timer runs.
    private static void drawMessage(Graphics graphics) {
        if (messageTimer > 0) {
            int width = GameControl.textFont.stringWidth(message);
            graphics.setColor(0);
            // A black box is filled behind the text so it stays readable over the table.
            graphics.fillRect(9, 1, width + 5, GameControl.highlightFont.lineHeight + 2);
            GameControl.highlightFont.drawString(graphics, message, 12, 2);
        }
    }

    // Draws the tray of card slots, face up for filled slots and face down for the rest.
    private static void drawTray(Graphics graphics) {
        int x = menuX;
        int y = InputCheck.trayY;
        int i = 0;

        // The first filledCount slots show Pile.cards face up; the others show card backs. The row
        // steps one card width plus 1 pixel from menuX.
        while (i < InputCheck.slotCount) {
            if (InputCheck.filledCount > i) {
                activeCardFace.draw(graphics, x, y);

                FontSprite fontSprite;
                // Suits 1 and 2 use the palette-swapped sprite; suits 0, 3 and any other value use
                // the plain one.
                fontSprite = Cards.suit(Pile.cards[i]) != 0 && Cards.suit(Pile.cards[i]) != 3 ? suitIconB : suitIconA;
                Check.drawFrame(fontSprite,
                        x + (activeCardFace.width - rankWidth >> 1),
                        y + 2 + 1, Cards.rank(Pile.cards[i]), 13, graphics);
                Check.drawFrame(rankIconImage,
                        x + (activeCardFace.width - cardHalfWidth >> 1),
                        y + activeCardFace.height - 2 - rankIconImage.height - 1,
                        Cards.suit(Pile.cards[i]), 4, graphics);
            } else {
                activeCardBack.draw(graphics, x, y);
            }

            x += activeCardFace.width + 1;
            i++;
        }

        // While InputCheck's move timer runs, a card back is drawn at the moving position on top
        // of the tray.
        if (InputCheck.moveTimer > 0) {
            activeCardBack.draw(graphics, InputCheck.movingX, InputCheck.trayY);
        }
    }

    // Draws the remaining-pile counter below the tray.
    private static void drawPileCount(Graphics graphics) {
        if (Pile.size() > 0) {
            // Rebuilt only when the pile size changes, so unchanged frames do no string work.
            if (lastPileCount != Pile.size()) {
                lastPileCount = Pile.size();
                String countText = Check.amountPrefix + lastPileCount;
                pileCountChars = countText.toCharArray();
                pileCountWidth = GameControl.highlightFont.charArrayWidth(pileCountChars);
            }

            GlyphFont font = GameControl.textFont;
            // Centred horizontally on menuY, just below the tray.
            int labelX = menuY - (pileCountWidth >> 1);
            int labelY = InputCheck.trayY + activeCardBack.height + 2;

            GameControl.textFont.drawChars(graphics, Check.pileLabel, labelX, labelY, 20);
            font.drawChars(graphics, pileCountChars, labelX + Check.pileLabelWidth, labelY, 20);
        }
    }

    // Draws the cards of the hand row at handX.
    private static void drawLeftHand(Graphics graphics) {
        // The row is hidden as soon as either player has folded.
        if (!Dealer.player0.hasFolded && !Dealer.player1.hasFolded) {
            int slot = 0;

            while (slot < countsA.length) {
                if (countsA[slot] != 0) {
                    // The count picks the sprite and the kind picks the row. Subtracting the
                    // sprite's height keeps every slot's bottom on handBaseY. Example: slot 1 sits
                    // one width right and 2 pixels higher.
                    gridSlots[kindsA[slot]][countsA[slot] - 1].draw(
                            graphics,
                            handX + offsetsA[slot * 2],
                            handBaseY - gridSlots[0][countsA[slot] - 1].height + offsetsA[slot * 2 + 1]);
                }

                slot++;
            }
        }
    }

    // Draws the settled cards at rightHandX and the cards still moving in during a deal.
    private static void drawRightHand(Graphics graphics) {
        if (!Dealer.player0.hasFolded && !Dealer.player1.hasFolded) {
            int slot = 0;

            while (slot < pendingB.length) {
                if (pendingB[slot] != 0) {
                    // Settled cards rest on anchorY; in-flight cards use the same offsets on
                    // upperY, so they end on the settled slot position.
                    gridSlotsAlt[pendingKindB[slot]][pendingB[slot] - 1].draw(
                            graphics,
                            rightHandX + offsetsB[slot * 2],
                            anchorY - gridSlotsAlt[0][pendingB[slot] - 1].height + offsetsB[slot * 2 + 1]);
                }

                if (pendingA[slot] != 0) {
                    gridSlotsAlt[pendingKindA[slot]][pendingA[slot] - 1].draw(
                            graphics,
                            rightHandX + offsetsB[slot * 2],
                            upperY - gridSlotsAlt[0][pendingA[slot] - 1].height + offsetsB[slot * 2 + 1]);
                }

                slot++;
            }
        }
    }

    // Draws the panel sprite chosen by selectPanelRenderer().
    private static void drawPanel(Graphics graphics) {
        panelRenderer.draw(graphics, panelX, panelY);
    }

    // Draws the flag icons selected by showPassA and showPassB.
    private static void drawFlags(Graphics graphics) {
        int x = flagX;

        // Both icons are gated by player0's fold state. The second icon is always offset by flag
        // width plus 6, even when the first is hidden.
        if (showPassA && !Dealer.player0.hasFolded) {
            flagIcon.draw(graphics, x, flagY);
        }

        if (showPassB && !Dealer.player0.hasFolded) {
            x += InputCheck.flagWidth + 6;
            flagIcon.draw(graphics, x, flagY);
        }
    }

    // Draws the strip of mini-cards along the bottom of the screen.
    private static void drawHandStrip(Graphics graphics) {
        int slot = 0;
        CountdownTimer player = Dealer.player1;
        int[] hand = player.holeCards;
        // Centres the 59 × 20 box. The vertical lines run from cursorY to the canvas bottom, so
        // they stay visible while the strip slides.
        int startX = GameControl.canvasWidth - 59 >> 1;
        int y = cursorY;

        graphics.setColor(16448250);
        graphics.fillRect(startX, y, 59, 20);

        graphics.setColor(12694671);
        graphics.drawLine(startX, y, startX + 59, y);
        graphics.drawLine(startX, y, startX, GameControl.canvasHeight);
        graphics.drawLine(startX + 59, y, startX + 59, GameControl.canvasHeight);
        graphics.drawLine(startX + 23, y, startX + 23, GameControl.canvasHeight);

        // Draws only rank and suit frames for each of player1's cards, stepping one card width
        // plus 9 pixels.
        while (slot < player.cardCount) {
            FontSprite fontSprite;
            fontSprite = Cards.suit(hand[slot]) != 0 && Cards.suit(hand[slot]) != 3 ? suitIconB : suitIconA;
            Check.drawFrame(fontSprite, startX + 2,
                    y + 2 + 1, Cards.rank(hand[slot]), 13, graphics);
            Check.drawFrame(rankIconImage, startX + 2,
                    y + cardFaceImage.height - 2 - rankIconImage.height - 1,
                    Cards.suit(hand[slot]), 4, graphics);

            startX += cardBackImage.width + 9;
            slot++;
        }
    }

    // Draws a player's hole cards, name plate, bankroll and marker icons.
    private static void drawPlayerRow(Graphics graphics, int startX, int startY, CountdownTimer player) {
        int writeX;
        // The AI player gets the player0 width and characters, and everyone else gets player1's.
        int nameWidth = player.isAiPlayer() ? scoreWidthA : scoreWidthB;

        // Cards are right-aligned on the plate. Example: plate 60, card 14 → start at +32, so two
        // cards end at +60.
        writeX = startX + chipImage.width - (cardBackImage.width << 1);
        int index = 0;

        while (index < player.cardCount) {
            // Faces are shown for seat 70 or when flagLocked is set; all others show backs.
            if (player.seat != 70 && !flagLocked) {
                cardBackImage.draw(graphics, writeX, startY);
            } else {
                cardFaceImage.draw(graphics, writeX, startY);

                FontSprite fontSprite;
                fontSprite = Cards.suit(player.holeCards[index]) != 0 && Cards.suit(player.holeCards[index]) != 3 ? suitIconB : suitIconA;
                Check.drawFrame(fontSprite,
                        writeX + (cardFaceImage.width - rankWidth >> 1) + 1,
                        startY + 3,
                        Cards.rank(player.holeCards[index]), 13, graphics);
                Check.drawFrame(rankIconImage,
                        writeX + (cardFaceImage.width - cardHalfWidth >> 1),
                        startY + (cardFaceImage.height - 2 - 1) - rankIconImage.height,
                        Cards.suit(player.holeCards[index]), 4, graphics);
            }

            writeX += cardBackImage.width;
            index++;
        }

        // From here startY is the top of the name plate, just under the cards.
        startY = startY + cardBackImage.height;

        chipImage.draw(graphics, startX, startY);
        GameControl.textFont.drawChars(graphics,
                player.isAiPlayer() ? nameCharsA : nameCharsB,
                (startX + chipImage.width - nameWidth) - 2,
                startY + 1, 20);

        if (player.isAiPlayer() && markPlayerOne || player.isHumanPlayer() && markPlayerTwo) {
            handIcon.draw(graphics, startX + 2, startY - handIcon.height - 2);
        }

        // A player that is neither AI nor human gets no bankroll drawn. Each cache is rebuilt only
        // when that bankroll changes.
        if (player.isAiPlayer()) {
            if (lastCountA != player.bankroll) {
                lastCountA = player.bankroll;
                String text = Check.amountPrefix + player.bankroll;
                countCharsA = text.toCharArray();
                countWidthA = GameControl.highlightFont.stringWidth(text);
            }

            GameControl.highlightFont.drawChars(graphics, countCharsA,
                    startX + chipImage.width - countWidthA - 2,
                    startY + chipImage.height - GameControl.highlightFont.lineHeight - 1, 20);
        } else if (player.isHumanPlayer()) {
            if (lastCountB != player.bankroll) {
                lastCountB = player.bankroll;
                String text = Check.amountPrefix + player.bankroll;
                countCharsB = text.toCharArray();
                countWidthB = GameControl.highlightFont.stringWidth(text);
            }

            GameControl.highlightFont.drawChars(graphics, countCharsB,
                    startX + chipImage.width - countWidthB - 2,
                    startY + chipImage.height - GameControl.highlightFont.lineHeight - 1, 20);
        }

        // Centres the banner vertically in the lower half of the plate, plus 1 pixel. Its x is
        // half the banner's own width right of the row start.
        startY += (chipImage.height >> 1)
                + ((chipImage.height >> 1) - bannerImage.height >> 1) + 1;

        bannerImage.draw(graphics, startX + (bannerImage.width >> 1), startY);
    }
}
