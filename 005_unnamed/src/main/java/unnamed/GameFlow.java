/*
 * Runs the match tick by tick. onTick measures the elapsed time, rebuilds the status message, and
 * then calls one update method chosen by MatchState.gamePhase; paint draws the field, the HUD
 * layers and the overlays for that phase. Each phase method does its setup on the tick where
 * MatchState.stageTicks is 0 and moves on by writing MatchState.pendingPhase, after which onTick
 * calls MatchState.advanceStage. Play choice, audible menus, timeouts, down results and the end of
 * each period all share the public static fields below, so the order in which onTick calls the
 * methods matters. assignCoverage pairs nearby players of the user's team with opponents, and
 * assignCoverage2 steers the focus player's teammates to the spots of a formation around that
 * player.
 */
package unnamed;

import com.ea.madden08.NFLMidlet;

import javax.microedition.lcdui.Graphics;

public final class GameFlow {
    /**
     * Wall-clock times in ms of the previous tick and the current one. A lastTickTime of 0 means
     * no tick has run yet, so the first onTick measures a delta of 0 instead of the whole clock
     * value.
     */
    public static long        lastTickTime    = 0L;
    public static long        currentTickTime = 0L;
    /**
     * Flipped by the soft key that is added when a play is chosen. During phase 3, paint draws the
     * play icons only while this is true.
     */
    public static boolean     audibleToggled  = false;
    /**
     * Set on entry to kickoff setup when MatchState.flagType is nonzero. While it is set, the save
     * and the down/play/HUD refresh are held back until that phase closes instead of running at
     * entry.
     */
    public static boolean     halfTimeBreak   = false;
    /**
     * frameCount, accumulatedTime (in ms) and tickCounter grow on each onTick and are zeroed by
     * resetPlayState, initMatch and startNewGame. getTickCount returns tickCounter, which is the
     * clock that countdownTicks and lastPosition are measured against.
     */
    public static int         frameCount;
    public static int         accumulatedTime;
    public static int         tickCounter;
    /**
     * Set by updateResult when the game is over and no other closing step applies. From then on,
     * onTick commits the ratings on every tick, and updateResult's closing block stops running,
     * because that block requires this flag to be false.
     */
    public static boolean     replayPending;
    public static boolean     finished;
    public static boolean     pauseRequested;
    /**
     * Set when a timeout is taken, so a second one in the same down is refused. It is cleared when
     * the play phase hands over to phase 4 and again on post-play entry. While it is set, the hint
     * banner in updatePlay does not open, and MatchState.refreshPlayers is skipped on pre-snap and
     * kickoff-setup entry.
     */
    public static boolean     penaltyUsed;
    /**
     * Set on play entry when the play kind forces a formation (bits 2 or 4), or in mode 1 when
     * team 0 has possession. While it is set, updatePlay cannot hand over to phase 4. Once
     * FieldView.readyFlag holds, applyPlayMotion runs and the flag is cleared.
     */
    public static boolean     pendingAudible;
    /**
     * Recomputed from keys 0x10100 on each play tick with input, and forced true when the play
     * countdown runs out for the side that waits on it. When it is true and pendingAudible is
     * false, the play phase ends. When it was set on the previous tick, it also blocks a timeout.
     */
    public static boolean     audibleChanged;
    /**
     * True while the list of audible plays is shown. During that time, play-phase key presses
     * choose one of savedPlays instead of steering players.
     */
    public static boolean     audibleActive;
    /**
     * Holds what MatchState.setupFormation returned on play entry. Bit 1 makes HUD sprites
     * visible, on play entry when possession is not team 1 and on post-play entry when it is.
     */
    public static int         lastPlayResult;
    /**
     * In the play phase this is the tick count after which the phase may end: entry time plus 40,
     * pushed later by player switches and by time spent in the audible list. Kickoff setup uses it
     * as a stageTicks threshold (-1 means wait), and the result phase uses it as a close signal: 0
     * waits, 1 comes from the summary key, 2 from the restart key.
     */
    public static int         countdownTicks;
    /**
     * The plays for the user's side (currentPlay) and for the other side (opponentPlay). The same
     * objects are stored in MatchState.chosenPlays[0] and [1]. Both must be non-null before play
     * entry, because updatePlay reads their kind bits there.
     */
    public static PlayCall    currentPlay;
    public static PlayCall    opponentPlay;
    /**
     * The three audible choices listed by the 0x400 key, in the order shown (RUN, SP, LP). An
     * entry is null where the play data holds -1. resetPlayState(true) keeps them.
     */
    public static PlayCall[] savedPlays         = new PlayCall[3];
    /**
     * Tick count at the last time the play countdown was frozen. While the audible list is open
     * for user side 1, countdownTicks moves forward by the ticks passed since this value, so the
     * open list uses up no countdown time.
     */
    public static int         lastPosition;
    public static boolean     frameFlag;
    /**
     * End-of-game steps in updateResult, in order. quitRequested is set when the scores differ
     * after the last period. gameFinished is set once the win line has been shown.
     * overtimeFinished is set once the extra message has been shown. After that, the game restarts
     * or replayPending is set.
     */
    public static boolean     quitRequested;
    public static boolean     gameFinished;
    public static boolean     overtimeFinished;
    /**
     * Distance from each of the 22 players to assignCoverage's focus point. Slots 0-10 belong to
     * team 0 and 11-21 to team 1, so side*11 is the first slot of a team.
     */
    public static int[]       playerScores      = new int[22];
    /**
     * Player indices picked by assignCoverage: up to four own-team players (primary) and at most
     * as many opponents (secondary). The worst, that is farthest, entry of each list is tracked so
     * the list can be replaced into once it is full.
     */
    public static int[]       secondaryCandidates = new int[4];
    public static int[]       primaryCandidates  = new int[4];
    /**
     * matchupScores[p][o] is the squared distance from primary candidate p to secondary candidate
     * o. orderIndex[p] is the secondary column paired with p; 4 means p has no partner. Column 4
     * is never written here.
     */
    public static int[][]     matchupScores      = new int[4][5];
    public static int[]       orderIndex         = new int[4];
    /**
     * Chooses which buffer appendMessage extends: 0 is HudController.messageText, 1 is
     * FieldView.bufferText, 2 is FieldView.infoText, and any other value drops the text. onTick
     * and applyDownOutcome set it to 0 before they append.
     */
    public static byte        playMode;
    /**
     * Ten (x, z) offsets for each of the five formations that chooseFormation can pick, measured
     * from the focus player. Formations 0 and 1 are mirror images in x. assignCoverage2 multiplies
     * each offset by 288 and by MatchState.possessionSign(). The last three spots are the same in
     * every formation.
     */
    public final static int[][][] formationOffsets = new int[][][] {
        {
            { 0, 6 }, { -2, 6 }, { -5, 5 }, { -7, 4 }, { -9, 2 },
            { -9, 0 }, { -4, 2 }, { -3, 3 }, { 0, 3 }, { -3, 3 },
        },
        {
            { 0, 6 }, { 2, 6 }, { 5, 5 }, { 7, 4 }, { 9, 2 },
            { 9, 0 }, { 4, 2 }, { -3, 3 }, { 0, 3 }, { -3, 3 },
        },
        {
            { -6, 5 }, { -4, 3 }, { -2, 5 }, { 0, 3 }, { 2, 5 },
            { 4, 3 }, { 6, 5 }, { -3, 3 }, { 0, 3 }, { -3, 3 },
        },
        {
            { 0, 4 }, { -1, 3 }, { 1, 3 }, { -4, 2 }, { 4, 2 },
            { -7, 1 }, { 7, 1 }, { -3, 3 }, { 0, 3 }, { -3, 3 },
        },
        {
            { -1, 1 }, { 1, 1 }, { 0, 2 }, { -4, 0 }, { 4, 0 },
            { -3, -2 }, { 3, -2 }, { -3, 3 }, { 0, 3 }, { -3, 3 },
        },
    };
    /**
     * For each formation and each of its ten spots, this lists up to four other spot indices.
     * assignCoverage2 can move a player from one of those spots into this spot when it is empty.
     * The value 255 ends a list, so a list that starts with 255 has no fallback.
     */
    public final static int[][][] formationFallbacks = new int[][][] {
        {
            { 6, 255, 255, 255 }, { 6, 2, 255, 255 }, { 3, 6, 255, 255 }, { 4, 255, 255, 255 }, { 5, 255, 255, 255 },
            { 255, 255, 255, 255 }, { 5, 4, 3, 255 }, { 255, 255, 255, 255 }, { 255, 255, 255, 255 }, { 255, 255, 255, 255 },
        },
        {
            { 6, 255, 255, 255 }, { 6, 2, 255, 255 }, { 3, 6, 255, 255 }, { 4, 255, 255, 255 }, { 5, 255, 255, 255 },
            { 255, 255, 255, 255 }, { 5, 4, 3, 255 }, { 255, 255, 255, 255 }, { 255, 255, 255, 255 }, { 255, 255, 255, 255 },
        },
        {
            { 255, 255, 255, 255 }, { 0, 255, 255, 255 }, { 0, 1, 255, 255 }, { 1, 5, 2, 4 }, { 6, 5, 255, 255 },
            { 5, 255, 255, 255 }, { 255, 255, 255, 255 }, { 255, 255, 255, 255 }, { 255, 255, 255, 255 }, { 255, 255, 255, 255 },
        },
        {
            { 255, 255, 255, 255 }, { 3, 0, 255, 255 }, { 4, 0, 255, 255 }, { 5, 255, 255, 255 }, { 6, 255, 255, 255 },
            { 255, 255, 255, 255 }, { 255, 255, 255, 255 }, { 255, 255, 255, 255 }, { 255, 255, 255, 255 }, { 255, 255, 255, 255 },
        },
        {
            { 2, 3, 255, 255 }, { 2, 4, 255, 255 }, { 255, 255, 255, 255 }, { 5, 255, 255, 255 }, { 6, 255, 255, 255 },
            { 255, 255, 255, 255 }, { 255, 255, 255, 255 }, { 255, 255, 255, 255 }, { 255, 255, 255, 255 }, { 255, 255, 255, 255 },
        }
    };
    /**
     * routeCandidates[k] is the teammate steered to formation spot k, or null when the spot is
     * empty. benchQueue holds the slot indices of teammates whose steering was not ready, packed
     * at the front and ended by -1. targetPositions holds the world x and z of the ten spots.
     */
    public static PlayerUnit[] routeCandidates = new PlayerUnit[10];
    public static int[] benchQueue = new int[10];
    public static int[][] targetPositions = new int[10][2];
    /**
     * formationIndex is the last choice made by chooseFormation, or 255 when there is no focus
     * player; kickoff setup sets it to -1 so the next assignCoverage2 call does a full rebuild.
     * ballCarrierIndex is the focus player of the last full rebuild, or -1 after kickoff setup.
     */
    public static int formationIndex;
    public static int ballCarrierIndex;

    /**
     * Clears the state of one play before a new match or game. keepSaved true keeps the three
     * audible choices: initMatch passes true and startNewGame passes false.
     */
    public final static void resetPlayState(boolean keepSaved) {
        accumulatedTime = 0;
        frameCount      = 0;
        tickCounter     = 0;
        replayPending   = false;
        pauseRequested      = false;
        penaltyUsed = false;
        pendingAudible    = false;
        audibleChanged  = false;
        lastPlayResult      = 0;
        countdownTicks      = 0;
        currentPlay    = null;
        opponentPlay  = null;
        audibleActive  = false;
        if (!keepSaved) {
            savedPlays[0] = null;
            savedPlays[1] = null;
            savedPlays[2] = null;
        }
        lastPosition    = 0;
    }

    /**
     * One step of the match. Example: with lastTickTime 1000 and now 1033, 33 ms is added to
     * accumulatedTime and NFLMidlet.playTime and passed to the phase update as tickMs. The long
     * delta is cast to int before use.
     */
    public final static void onTick(long now) {
        // This is checked on every tick. Once NFLMidlet.playTime reaches 60000 ms, the dialog is
        // requested on every tick, and the rest of the tick still runs.
        if (NFLMidlet.playTime >= 60000L) {
            GameLoop.showDialog(192938286, 11);
        }
        long tmp = 0L;
        currentTickTime = now;
        // First tick after start: treat it as no time passed, so the delta is not the whole clock
        // value.
        if (lastTickTime == 0L) {
            lastTickTime = now;
        }
        long delta = now - lastTickTime;
        lastTickTime = currentTickTime;
        int deltaMs = (int) delta;
        accumulatedTime += deltaMs;
        NFLMidlet.playTime += deltaMs;
        int tickMs = deltaMs;
        frameCount++;
        tickCounter++;
        KeyTracker.tick();
        // Outside phase 5, whenever FieldView is ready, the status message is rebuilt from
        // scratch. Bit 0x10 of controlFlags is set when updateKickoffSetup stores 20. Together
        // with subMode, that bit picks one of two lines; otherwise, this user's score delta picks
        // one of two others. A closing line follows, the message stays up (-1), and the selection
        // is reset.
        if (MatchState.gamePhase != 5
                && FieldView.isReady()
        ) {
            HudController.messageText = "";
            playMode = 0;
            int pausedBit;
            if ((pausedBit = (FieldView.controlFlags & 0x10) == 16 ? 1 : 0) != 0
                    && GameState.subMode != 4) {
                appendMessage(192938192);
            } else if (pausedBit != 0
                    && GameState.subMode == 4) {
                appendMessage(192938193);
            } else if (MatchState.scoreDeltas[GameState.userSide] == 0) {
                appendMessage(192938194);
            } else {
                appendMessage(192938195);
            }
            appendMessage(192938203);
            HudController.showMessage(-1);
            FieldView.resetSelection();
        }
        // Dispatch on the phase. Phase 1 only requests phase 2, and a phase outside 1-7 updates
        // nothing. Every handler gets this tick's ms.
        switch (MatchState.gamePhase) {
            case 1: {
                MatchState.pendingPhase = 2;
                break;
            }
            case 2: {
                updatePreSnap(tickMs);
                break;
            }
            case 3: {
                updatePlay(tickMs);
                break;
            }
            case 4: {
                updatePostPlay(tickMs);
                break;
            }
            case 5: {
                updateMenuState(tickMs);
                break;
            }
            case 6: {
                updateKickoffSetup(tickMs);
                break;
            }
            case 7: {
                updateResult(tickMs);
                break;
            }
        }
        // The slide banner moves only while GameState flag 131072 is set. paint draws it under the
        // same flag.
        if (GameState.hasFlag(131072)
        ) {
            updateAudibleStick();
        }
        MatchState.advanceStage();
        // replayPending is set by updateResult once the game is over; from then on, ratings are
        // committed on every tick.
        if (replayPending) {
            PlayerRatings.commitRatings();
        }
    }

    /**
     * One step of the slide banner. slideState 0 is idle, 1 grows slideStep up to 9, 2 is fully
     * shown, and 3 shrinks slideStep back to 0. slideX moves left by 2 per tick in every non-idle
     * state. Example: with text 50 px wide starting at x 128, x reaches -39 (that is, -50+11)
     * after 84 ticks, the state becomes 3, and 9 more ticks close the banner.
     */
    public final static void updateAudibleStick() {
        if (GameState.slideState == 0
                || MatchState.gamePhase == 5
        ) {
            return;
        }
        if (GameState.slideState == 3
                && FieldView.slideStep > 0
        ) {
            --FieldView.slideStep;
        }
        if (GameState.slideState == 1
                && FieldView.slideStep < 9
        ) {
            ++FieldView.slideStep;
        }
        if (FieldView.slideX > -FieldView.slideLimit) {
            FieldView.slideX -= 2;
        }
        // The checks run after the step has moved. Closing at step 0 either opens the banner
        // queued by startAudible or stores the current stageTicks in resultFlags, which starts the
        // 80-tick window after which updatePlay's hint banner can open again.
        if (FieldView.slideStep <= 0
                && GameState.slideState != 0
        ) {
            GameState.slideState = 0;
            if (FieldView.pendingTransition != -1) {
                startAudible(FieldView.pendingTransition);
            } else {
                MatchState.resultFlags = MatchState.stageTicks;
            }
        } else if (FieldView.slideStep >= 9
                && GameState.slideState != 2
        ) {
            GameState.slideState = 2;
        } else if (FieldView.slideX <= -FieldView.slideLimit + 11
                && GameState.slideState != 3
        ) {
            GameState.slideState = 3;
        }
    }

    /**
     * Opens a banner with resource text id. If the banner is idle, it starts at the right edge (x
     * 128), with its travel set by the text width in the normal font. If it is busy, the current
     * banner is closed and id is queued in pendingTransition; updateAudibleStick opens it once
     * slideStep reaches 0.
     */
    public final static void startAudible(int id) {
        if (GameState.slideState == 0) {
            GameState.slideState = 1;
            FieldView.slideStep = 0;
            FieldView.transitionText = Resources.getString(id);
            FieldView.slideLimit = ((BitmapFont) GameLoop.fontNormal).textWidth(FieldView.transitionText);
            FieldView.slideX = 128;
            FieldView.pendingTransition = -1;
            return;
        }
        GameState.slideState = 3;
        FieldView.pendingTransition = id;
    }

    /**
     * This only starts the slide-out. slideState returns to 0 in updateAudibleStick when slideStep
     * reaches 0.
     */
    public final static void cancelAudible() {
        GameState.slideState = 3;
    }

    /**
     * Draws a match frame. Nothing is drawn during the first two stage ticks. The field and
     * sprites are drawn in camera space between the two translate calls; the scoreboard, messages,
     * menus, icons, banners and the phase-5 panel are drawn in screen space afterwards.
     */
    public final static void paint(Graphics graphics) {
        if (MatchState.stageTicks < 2) {
            return;
        }
        long tmp = 0L;
        graphics.translate(FieldView.camera.offsetX, FieldView.camera.offsetY);
        // The field origin is placed at (240, 540) plus the FieldView offsets, inside the camera
        // translation.
        FieldView.drawField(graphics, 240 + FieldView.fieldOffsetX(), 540 + FieldView.fieldOffsetY());
        Camera.paintAll(graphics);
        graphics.translate(-FieldView.camera.offsetX, -FieldView.camera.offsetY);
        Scoreboard.paint(graphics);
        if (HudController.messageVisible) {
            FieldView.camera.drawOverlay(graphics);
            ButtonMap.drawScrollText(graphics, 16777215, 17, true);
        }
        if (HudController.summaryVisible) {
            HudController.paintSummary(graphics);
        }
        if (HudController.playerNameVisible) {
            HudController.paintMessage(graphics);
        }
        if (FieldView.menuVisible) {
            FieldView.drawMenu(graphics);
        }
        // Play icons are shown unless mode is 1, in which case they are shown only for user side
        // 1; the mode==1 part of the condition adds nothing beyond userSide==1. In phase 2 they
        // are always drawn; in phase 3 only while audibleToggled is set.
        if (MatchState.stageTicks > 0
                && ( GameState.mode != 1
                || GameState.mode == 1 && GameState.userSide == 1)
        ) {
            if (MatchState.gamePhase == 2) {
                PlaySelector.drawIcons(graphics, false);
            } else if (MatchState.gamePhase == 3) {
                // Input is cleared while painting the play phase when the released mask equals the
                // last pressed snapshot.
                if (ButtonMap.releasedMask == ButtonMap.lastPressedSnapshot) {
                    ButtonMap.resetInput();
                }
                if (audibleToggled) {
                    PlaySelector.drawIcons(graphics, true);
                }
            }
        }
        if (FieldView.audibleShown) {
            FieldView.drawAudible(graphics);
        }
        if (GameState.hasFlag(131072)
        ) {
            FieldView.drawTransition(graphics);
        }
        // The phase-5 panel is a black band 41 px high at y 53 across the 128 px width. Five
        // resource lines are drawn in white (16777215 is 0xFFFFFF), each moved 8 px below the one
        // before.
        if (MatchState.gamePhase == 5) {
            graphics.setColor(0);
            graphics.setClip(0, 53, 128, 41);
            graphics.fillRect(0, 53, 128, 41);
            FieldView.textRegion.set(0, 54, 128, 7);
            ButtonMap.drawResourceString(graphics, FieldView.textFont, 16777215, 192938204, FieldView.textRegion, 17);
            FieldView.textRegion.moveTo(0, 8, false);
            ButtonMap.drawResourceString(graphics, FieldView.textFont, 16777215, 192938205, FieldView.textRegion, 17);
            FieldView.textRegion.moveTo(0, 8, false);
            ButtonMap.drawResourceString(graphics, FieldView.textFont, 16777215, 192938206, FieldView.textRegion, 17);
            FieldView.textRegion.moveTo(0, 8, false);
            ButtonMap.drawResourceString(graphics, FieldView.textFont, 16777215, 192938207, FieldView.textRegion, 17);
            FieldView.textRegion.moveTo(0, 8, false);
            ButtonMap.drawResourceString(graphics, FieldView.textFont, 16777215, 192938208, FieldView.textRegion, 17);
        }
        if (MatchState.timeoutActive) {
            FieldView.drawTimeout(graphics);
        }
    }

    /**
     * Tick count since the last reset. The countdown fields in the play phase are measured against
     * it.
     */
    public final static int getTickCount() {
        return tickCounter;
    }

    /**
     * Starts over inside the current session: reset the session and the game, set up the match
     * again, then refresh the down, play and HUD displays. The result of initMatch is ignored, and
     * true is returned in every case.
     */
    public final static boolean restartGame() {
        GameState.resetSession();
        MatchState.resetGame(true);
        initMatch();
        GameState.refreshDown();
        GameState.refreshPlay();
        GameState.refreshHud();
        return true;
    }

    /**
     * Sets up a match from saved state, keeping the audible choices. It returns false as soon as
     * MatchState.restoreGame or any player placement fails, and the later steps and the counter
     * reset then do not run.
     */
    public final static boolean initMatch() {
        resetPlayState(true);
        if (!MatchState.restoreGame()) {
            return false;
        }
        Ball.resetState();
        HudController.reset();
        // Each of the 22 players is placed at the slot equal to its index, and the first failure
        // stops the loop.
        for (short slot = 0; slot < 22; slot++) {
            if (!MatchState.players[slot].placeAtSlot(slot)) {
                return false;
            }
        }
        frameCount    = 0;
        accumulatedTime   = 0;
        tickCounter       = 0;
        return true;
    }

    /**
     * Full game start. It sets up the camera over the view rectangle, the match, players, HUD,
     * sprite cache, ball and play matrix, with a loading tick between steps so the loading screen
     * can advance. It returns false if MatchState.startGame or a player placement fails, leaving
     * the steps already done in place.
     */
    public final static boolean startNewGame() {
        resetPlayState(false);
        Camera.reset();
        // The clip rectangle is set to the whole camera view before Camera.init uses it.
        GameLoop.clipRect.set(0, 0, FieldView.camera.viewWidth, FieldView.camera.viewHeight);
        Camera.init(GameLoop.clipRect, 200, false);
        NFLMidlet.loadingTick();
        if (!MatchState.startGame()) {
            return false;
        }
        NFLMidlet.loadingTick();
        FieldView.initPlayers();
        FieldView.initHud();
        FieldView.setFormation(0, false);
        FieldView.initCamera();
        Cache.clearCache();
        Cache.loadSpriteSheet();
        Cache.preloadGroup(0);
        NFLMidlet.loadingTick();
        Ball.initGame();
        NFLMidlet.loadingTick();
        HudController.init();
        NFLMidlet.loadingTick();
        for (short slot = 0; slot < 22; slot++) {
            if (!MatchState.players[slot].placeAtSlot(slot)) {
                return false;
            }
        }
        NFLMidlet.loadingTick();
        MatchState.buildPlayMatrix();
        PlaySelector.setMenu(14);
        NFLMidlet.loadingTick();
        Cache.preloadGroup(1);
        NFLMidlet.loadingTick();
        frameCount = 0;
        accumulatedTime = 0;
        tickCounter = 0;
        return true;
    }

    /**
     * Pre-snap phase (2). It reads key presses into a timeout or into the play selector. On entry
     * it sets possession and places the ball, and in mode 1 with team 1 in possession it picks
     * both plays itself. It then runs the clock, and once a play is pending it stores the plays
     * and requests phase 3. When clockMode is 0 outside mode 2, it jumps to phase 7 instead.
     */
    public final static void updatePreSnap(int ticks) {
        if (ButtonMap.prevHeldFlag
                && MatchState.stageTicks > 2
        ) {
            KeyTracker.onCommand(ButtonMap.lastPressedSnapshot);
            // Timeout: key 0x800, at most one per down (penaltyUsed), only if timeouts remain and
            // mode is not 1. It uses up a timeout, resets and rounds the play clock, hides the
            // audible display and shows a message for 60 ticks. Any other key goes to the play
            // selector.
            if ((ButtonMap.pressedSnapshot & 0x800) != 0
                    && !penaltyUsed
                    && GameState.timeouts != 0
                    && GameState.mode != 1
            ) {
                --GameState.timeouts;
                penaltyUsed = true;
                MatchState.startTimeout();
                MatchState.resetPlayClock();
                MatchState.roundClock();
                FieldView.audibleShown = false;
                pendingAudible = false;
                HudController.messageText = Resources.getString(192938159);
                HudController.showMessage(60);
                FieldView.resetLayout();
            } else {
                PlaySelector.handleButton(ButtonMap.lastPressedSnapshot);
            }
        }
        // Phase entry. In mode 1 the possession team is the opposite of the user's side. The ball
        // camera is placed at the spot (x) and fieldPos (z) at height 0.
        if (MatchState.stageTicks == 0) {
            FieldView.resetSelection();
            FieldView.audibleShown = false;
            if (GameState.mode != 1) {
                MatchState.possessionTeam = GameState.userSide;
            } else {
                MatchState.possessionTeam = GameState.userSide ^ 1;
            }
            MatchState.clearResult();
            MatchState.setSelectedPlayer(-1);
            MatchState.setActivePlayer(-1);
            Ball.cameraPos.x = GameState.spotX;
            Ball.cameraPos.y = 0;
            Ball.cameraPos.z = GameState.fieldPos;
            Ball.setMode(512);
            // In mode 1 with team 1 in possession, both plays are picked without input and phase 3
            // is requested immediately. The selector and HUD reset below is skipped.
            if (GameState.mode == 1
                    && MatchState.possessionTeam == 1
            ) {
                opponentPlay = PlaySelector.pickPlay(0);
                currentPlay = PlaySelector.defaultPlay();
                MatchState.pendingPhase = 3;
                MatchState.chosenPlays[0] = currentPlay;
                MatchState.chosenPlays[1] = opponentPlay;
                GameState.refreshPlay();
                return;
            }
            HudController.setSpritesVisible(false);
            HudController.setLayersVisible(false);
            MatchState.resetAllPlayers();
            PlaySelector.clearPlays();
            if (GameState.mode != 1
                    && !penaltyUsed
            ) {
                MatchState.refreshPlayers();
            }
        }
        // The clock runs on every pre-snap tick. When a half ends, a message is shown for 60 ticks
        // and the play clock restarts.
        MatchState.tickClock(ticks);
        if (MatchState.halfEnded) {
            MatchState.halfEnded = false;
            MatchState.resetPlayClock();
            MatchState.roundClock();
            HudController.messageText = Resources.getString(192938161);
            HudController.showMessage(60);
        }
        // clockMode 0 outside mode 2 ends the phase with the result screen (phase 7).
        if (GameState.clockMode == 0
                && GameState.mode != 2
        ) {
            HudController.setLayersVisible(true);
            MatchState.pendingPhase = 7;
            return;
        }
        // A play from the selector, or a lockout, moves the game on. For user side 1 outside mode
        // 1, opponentPlay is kept as it stands and only the user's play is taken. Otherwise the
        // other side's play is picked from the user play's originX. Outside mode 1 the audible
        // soft key is offered and the icons start hidden.
        if (PlaySelector.hasPendingPlay()
                || MatchState.lockedOut
        ) {
            if (GameState.userSide == 1
                    && GameState.mode != 1
            ) {
                MatchState.chosenPlays[1] = opponentPlay;
                currentPlay = PlaySelector.takePlay();
                MatchState.chosenPlays[0] = currentPlay;
            } else {
                currentPlay = PlaySelector.takePlay();
                MatchState.chosenPlays[0] = currentPlay;
                opponentPlay = PlaySelector.pickPlay(currentPlay.originX);
                MatchState.chosenPlays[1] = opponentPlay;
            }
            HudController.setLayersVisible(true);
            MatchState.pendingPhase = 3;
            if (GameState.mode != 1) {
                ButtonMap.addSoftKey(192938118, 4);
                audibleToggled = false;
            }
        }
        FieldView.updateIndicators();
        HudController.update();
    }

    /**
     * Play phase (3). Before entry work, it handles key presses: the audible list, a timeout,
     * player switch, steering and opening the audible list. On entry (stageTicks 0) it sets up the
     * formation from the two plays. Each tick it runs the clock, players, camera and HUD, and when
     * audibleChanged is true with no pending formation, it hands over to phase 4.
     */
    public final static void updatePlay(int ticks) {
        // The soft key added when the play was chosen toggles the play icons, but not while the
        // audible list is open.
        if (ButtonMap.commandPending
                && ButtonMap.commandPriority == 192938118
                && !audibleActive
        ) {
            audibleToggled = !audibleToggled;
        }
        frameFlag = true;
        if (ButtonMap.prevHeldFlag
                && MatchState.stageTicks > 0
        ) {
            // With the audible list open: 0x80, 1 and 2 pick saved plays 1-3 if present, and 0x400
            // closes the list without a change. Each consumed key restores the soft key, clears
            // the saved plays, hides the message and sets stageTicks to 0. That makes the entry
            // block further down run again on this same tick with the new currentPlay.
            if (audibleActive) {
                int consumed = 0;
                if ((ButtonMap.pressedSnapshot & 0x80) != 0
                        && savedPlays[0] != null
                ) {
                    currentPlay = savedPlays[0];
                    PlaySelector.showPlay(savedPlays[0]);
                    consumed = 1;
                } else if ((ButtonMap.pressedSnapshot & 1) != 0
                        && savedPlays[1] != null
                ) {
                    currentPlay = savedPlays[1];
                    PlaySelector.showPlay(savedPlays[1]);
                    consumed = 1;
                } else if ((ButtonMap.pressedSnapshot & 2) != 0
                        && savedPlays[2] != null
                ) {
                    currentPlay = savedPlays[2];
                    PlaySelector.showPlay(savedPlays[2]);
                    consumed = 1;
                } else if ((ButtonMap.pressedSnapshot & 0x400) != 0
                ) {
                    consumed = 1;
                }
                if (consumed != 0) {
                    ButtonMap.addSoftKey(192938118, 4);
                    savedPlays[0] = null;
                    savedPlays[1] = null;
                    savedPlays[2] = null;
                    HudController.clearMessage();
                    audibleActive = false;
                    MatchState.stageTicks = 0;
                }
            } else {
                // Timeout during the play phase follows the rules of the pre-snap one. It is also
                // refused when mode is 1 and team 1 has possession, or when audibleChanged was set
                // on the previous tick. It cancels the banner, removes the soft key and sends the
                // game back to phase 2.
                if ((ButtonMap.pressedSnapshot & 0x800) != 0
                        && !penaltyUsed
                        && GameState.timeouts != 0
                        && ( GameState.mode != 1
                        || MatchState.possessionTeam == 0)
                        && !audibleChanged
                ) {
                    cancelAudible();
                    ButtonMap.removeSoftKey(192938118);
                    --GameState.timeouts;
                    penaltyUsed = true;
                    MatchState.pendingPhase = 2;
                    MatchState.startTimeout();
                    MatchState.resetPlayClock();
                    MatchState.roundClock();
                    FieldView.audibleShown = false;
                    pendingAudible = false;
                    HudController.messageText = Resources.getString(192938159);
                    HudController.showMessage(60);
                    FieldView.resetLayout();
                }
                // Player switch for user side 1. The play countdown is then pushed to at least 20
                // ticks ahead. Example: countdown 105 at tick 100 gives 5 < 20, so it becomes 120.
                if ((ButtonMap.pressedSnapshot & 0x200) != 0
                        && GameState.userSide != 0
                        && MatchState.hasActivePlayer()
                ) {
                    MatchState.switchPlayer();
                    int nowTicks = getTickCount();
                    if (countdownTicks - nowTicks < 20) {
                        countdownTicks = nowTicks + 20;
                    }
                }
                // Set on each tick with input. A 0x10100 key requests the end of the play phase
                // below, unless a formation is still pending.
                audibleChanged = (ButtonMap.pressedSnapshot & 0x10100) != 0;
                // Steering keys go to the active player only when it reports clear forward. The
                // first such press turns off MatchState.inputEnabled and hands control over by
                // clearing hasBall and setting turnStep to 1.
                if ((ButtonMap.pressedSnapshot & 0xf0ff) != 0
                        && MatchState.hasActivePlayer()
                        && MatchState.getActivePlayer().isClearForward()
                ) {
                    if (MatchState.inputEnabled) {
                        MatchState.inputEnabled = false;
                        MatchState.getActivePlayer().hasBall = false;
                        MatchState.getActivePlayer().steering.turnStep = 1;
                    }
                    MatchState.getActivePlayer().handleInput(ButtonMap.pressedSnapshot);
                }
                // Key 0x400 opens the audible list for the side the user is on. It finds the
                // play-data row whose column 0 equals currentPlay.index; columns 1-3 index the
                // play table, with -1 meaning none. Example text: "Audible plays:\n1. (RUN)
                // label\n2. (SP) N/A\n3. (LP) label". With no matching row, nothing is shown, but
                // the soft key is still removed. cancelAudible2 builds the same text.
                if ((ButtonMap.pressedSnapshot & 0x400) != 0
                ) {
                    ButtonMap.removeSoftKey(192938118);
                    PlayCall[] table;
                    byte[][] plays;
                    if (GameState.userSide == 0) {
                        table = MatchState.playTable;
                        plays = MatchState.offensePlayData;
                    } else {
                        table = MatchState.opponentPlayTable;
                        plays = MatchState.defensePlayData;
                    }
                    for (int row = 0; row < plays.length; row++) {
                        if (plays[row][0] != currentPlay.index) {
                            continue;
                        }
                        HudController.messageText = "Audible plays:";
                        for (int slot = 1; slot < 4; ++slot) {
                            HudController.messageText = new StringBuffer().append(HudController.messageText).append("\n").append(slot).append(". ").toString();
                            switch (slot) {
                                case 1: {
                                    HudController.messageText = new StringBuffer().append(HudController.messageText).append("(RUN) ").toString();
                                    break;
                                }
                                case 2: {
                                    HudController.messageText = new StringBuffer().append(HudController.messageText).append("(SP) ").toString();
                                    break;
                                }
                                case 3: {
                                    HudController.messageText = new StringBuffer().append(HudController.messageText).append("(LP) ").toString();
                                    break;
                                }
                            }
                            if (plays[row][slot] == -1) {
                                HudController.messageText = new StringBuffer().append(HudController.messageText).append("N/A").toString();
                                savedPlays[slot - 1] = null;
                            } else {
                                HudController.messageText = new StringBuffer().append(HudController.messageText).append(table[plays[row][slot]].label).toString();
                                savedPlays[slot - 1] = table[plays[row][slot]];
                            }
                        }
                        HudController.showMessage(-1);
                        audibleActive = true;
                        break;
                    }
                }
                // A 0x10100 press while a formation is still pending releases the audible change
                // and closes the banner.
                if (pendingAudible
                        && (ButtonMap.pressedSnapshot & 0x10100) != 0
                ) {
                    FieldView.releaseAudibleChange();
                    cancelAudible();
                }
            }
        }
        // Play entry, also run again after an audible pick. The countdown starts at now + 40
        // ticks. The formation is set up with the offense play first (user side 1 passes
        // opponentPlay first). In mode 1 the ball mode and formation depend on possession and on
        // whose turn isOffenseTurn reports. The play kinds can force formation 1 or 2 and set
        // pendingAudible.
        if (MatchState.stageTicks == 0) {
            MatchState.resultFlags = 0;
            FieldView.resetSelection();
            ButtonMap.resetInput();
            audibleChanged = false;
            countdownTicks = getTickCount() + 40;
            lastPosition = getTickCount();
            MatchState.clockPaused = false;
            if (GameState.mode != 1) {
                MatchState.possessionTeam = GameState.userSide;
            } else {
                MatchState.possessionTeam = GameState.userSide ^ 1;
            }
            MatchState.preparePlay();
            MatchState.penaltyPhase = GameState.mode;
            if (GameState.userSide == 1) {
                lastPlayResult = MatchState.setupFormation(opponentPlay, currentPlay);
            } else {
                lastPlayResult = MatchState.setupFormation(currentPlay, opponentPlay);
            }
            // Bit 1 of the setup result shows HUD sprites now when possession is not team 1;
            // updatePostPlay covers team 1.
            if ((lastPlayResult & 1) != 0
                    && MatchState.possessionTeam != 1
            ) {
                HudController.setSpritesVisible(true);
            }
            Ball.cancelTarget();
            if (GameState.mode == 1) {
                Ball.setMode(32);
                Ball.update();
                if (MatchState.possessionTeam == 0) {
                    FieldView.setFormation(MatchState.isOffenseTurn() ? 2 : 1, false);
                    pendingAudible = true;
                } else if (!MatchState.isOffenseTurn()) {
                    FieldView.hasPassLine = true;
                } else {
                    FieldView.hasPassLine = false;
                    FieldView.defenseFlag = MatchState.isOffenseTurn();
                }
            }
            if ((currentPlay.kind & 2) != 0) {
                FieldView.setFormation(1, false);
                pendingAudible = true;
            } else if ((opponentPlay.kind & 2) != 0) {
                FieldView.hasPassLine = true;
            }
            if ((currentPlay.kind & 4) != 0) {
                FieldView.setFormation(2, false);
                pendingAudible = true;
            }
            // Outside mode 1 the user controls slot 3 when on side 1 and slot 0 otherwise. In mode
            // 1 no active player is set here.
            if (GameState.userSide == 1
                    && GameState.mode != 1
            ) {
                MatchState.setActivePlayer(3);
            } else if (GameState.mode != 1) {
                MatchState.setActivePlayer(0);
            }
            FieldView.updateIndicators();
            FieldView.updateTarget();
            if (MatchState.hasTargetPlayer()) {
                HudController.showPlayerName(MatchState.getControlledIndex());
            }
        }
        // The hint banner opens during the 80 ticks after resultFlags, once the last one is shut.
        if (MatchState.resultFlags + 80 >= MatchState.stageTicks
                && GameState.slideState == 0
                && !penaltyUsed
        ) {
            if (!FieldView.audibleShown) {
                if (GameState.userSide == 1) {
                    startAudible(192938273);
                } else {
                    startAudible(192938274);
                }
            } else if (MatchState.possessionTeam == 0) {
                if (FieldView.passType == 0 || FieldView.passType == 1) {
                    startAudible(192938277);
                } else if (FieldView.passType == 2) {
                    startAudible(192938275);
                }
            }
        }
        // While the audible list is open for user side 1, the countdown moves forward by the ticks
        // that passed, so it does not run down. Example: lastPosition 100 and now 101 move the
        // countdown forward by 1.
        if (audibleActive
                && GameState.userSide == 1
        ) {
            countdownTicks += getTickCount() - lastPosition;
            lastPosition = getTickCount();
        }
        // Clock, then the two ways out of the play phase before any player update: results at
        // clockMode 0 (outside mode 2), or back to pre-snap with a message when the half ended.
        MatchState.tickClock(ticks);
        if (GameState.clockMode == 0
                && GameState.mode != 2
        ) {
            MatchState.pendingPhase = 7;
            return;
        }
        if (MatchState.halfEnded) {
            MatchState.halfEnded = false;
            MatchState.resetPlayClock();
            MatchState.roundClock();
            HudController.messageText = Resources.getString(192938161);
            HudController.showMessage(60);
            MatchState.pendingPhase = 2;
            return;
        }
        MatchState.updatePlayers();
        FieldView.updateIndicators();
        Camera.updateAll();
        HudController.update();
        if (FieldView.audibleShown) {
            FieldView.updateAudible();
        }
        if (pendingAudible
                && FieldView.readyFlag
        ) {
            applyPlayMotion();
            pendingAudible = false;
        }
        // When the countdown has run out, one side waits for it: user side 0 in mode 1 and user
        // side 1 otherwise. The other side needs MatchState.lockedOut. Either one sets
        // audibleChanged.
        if (GameState.mode == 1) {
            if (getTickCount() > countdownTicks) {
                if (GameState.userSide == 0) {
                    audibleChanged = true;
                } else if (MatchState.lockedOut) {
                    audibleChanged = true;
                }
            }
        } else if (getTickCount() > countdownTicks) {
            if (GameState.userSide == 1) {
                audibleChanged = true;
            } else if (MatchState.lockedOut) {
                audibleChanged = true;
            }
        }
        // End of the play phase. Go to phase 4, allow a new timeout, and swap the audible soft key
        // for the other one.
        if (audibleChanged
                && !pendingAudible
        ) {
            MatchState.pendingPhase = 4;
            penaltyUsed = false;
            ButtonMap.removeSoftKey(192938118);
            ButtonMap.addSoftKey(192938117, 2);
        }
    }

    /**
     * Post-play phase (4). Grouped keys become one command for the active player, and player
     * switches, button releases and timeout ends are handled. On entry it picks the ball target or
     * the selected player and handles snap requests. Each tick the ball, coverage pairs, players,
     * formation targets, HUD and camera are updated. It moves to phase 6 once the match is no
     * longer idle.
     */
    public final static void updatePostPlay(int ticks) {
        if (ButtonMap.prevHeldFlag
                && MatchState.stageTicks > 0
        ) {
            int command = 0;
            // Keys in 0x10f00 become a single command, checked in this order: 0x10100, 0x200,
            // 0x400, 0x800. Example: pressed 0x600 has no 0x10100 bit, so the command is 512.
            // Other steering keys in 0xf0ff are passed on unchanged. In both cases the first press
            // hands control from automatic to the player.
            if ((ButtonMap.pressedSnapshot & 0x10f00) != 0) {
                if (MatchState.inputEnabled
                        && MatchState.hasActivePlayer()
                ) {
                    MatchState.inputEnabled = false;
                    MatchState.getActivePlayer().hasBall = false;
                    MatchState.getActivePlayer().steering.turnStep = 1;
                }
                if ((ButtonMap.pressedSnapshot & 0x10100) != 0) {
                    command = 65792;
                } else if ((ButtonMap.pressedSnapshot & 0x200) != 0) {
                    command = 512;
                } else if ((ButtonMap.pressedSnapshot & 0x400) != 0) {
                    command = 1024;
                } else if ((ButtonMap.pressedSnapshot & 0x800) != 0) {
                    command = 2048;
                }
            } else if ((ButtonMap.pressedSnapshot & 0xf0ff) != 0) {
                if (MatchState.inputEnabled
                        && MatchState.hasActivePlayer()
                ) {
                    MatchState.inputEnabled = false;
                    MatchState.getActivePlayer().hasBall = false;
                    MatchState.getActivePlayer().steering.turnStep = 1;
                }
                command = ButtonMap.pressedSnapshot;
            }
            if (command != 0
                    && MatchState.hasActivePlayer()
            ) {
                MatchState.getActivePlayer().handleInput(command);
            }
            // A switch press from the previous snapshot (0x200 or 0x40000) changes player for user
            // side 1, or when a ball carrier exists.
            if (((ButtonMap.lastPressedSnapshot & 0x200) != 0 || (ButtonMap.lastPressedSnapshot & 0x40000) != 0)
                    && ( GameState.userSide == 1
                    || MatchState.ballCarrierIndex != -1)
                    && MatchState.hasActivePlayer()
            ) {
                MatchState.switchPlayer();
            }
            if (pendingAudible
                    && (ButtonMap.pressedSnapshot & 0x10100) != 0
            ) {
                FieldView.releaseAudibleChange();
            }
        } else if (ButtonMap.commandPending
                && ButtonMap.commandPriority != 192938117
        ) {
            // Any soft command other than 192938117 ends a running timeout first; otherwise it
            // switches player under the same rule as above.
            if (MatchState.timeoutActive) {
                MatchState.endTimeout();
            } else if ((GameState.userSide == 1 || MatchState.ballCarrierIndex != -1)
                    && MatchState.hasActivePlayer()
            ) {
                MatchState.switchPlayer();
            }
        }
        if (ButtonMap.prevKeyUpFlag
                && MatchState.stageTicks > 0
                && ButtonMap.releasedMask != 0
                && MatchState.hasActivePlayer()
        ) {
            MatchState.getActivePlayer().releaseButton(ButtonMap.releasedMask);
        }
        // Post-play entry. side is the first slot of the user's team. If that player is more than
        // 768 ahead of fieldPos in z, the ball targets that player; otherwise the ball mode is 0
        // and that player is selected. This only happens outside mode 1.
        if (MatchState.stageTicks == 0) {
            cancelAudible();
            ButtonMap.resetInput();
            int side = GameState.userSide == 1 ? 11 : 0;
            int lineRush = 0;
            if (MatchState.players[side].position.z - GameState.fieldPos > 768) {
                lineRush = 1;
            }
            if (GameState.mode != 1) {
                if (lineRush != 0) {
                    Ball.selectTarget(side);
                } else {
                    Ball.setMode(0);
                    MatchState.setSelectedPlayer(side);
                }
            }
            if ((lastPlayResult & 1) != 0
                    && MatchState.possessionTeam == 1
            ) {
                HudController.setSpritesVisible(true);
            }
            // In modes 2 and 3, user side 1 checks for a snap request, and outside mode 2 an idle
            // match sets controlledFlag.
            if (GameState.mode == 3
                    || GameState.mode == 2
            ) {
                if (GameState.userSide == 1) {
                    handleSnapRequest();
                }
                if (MatchState.isIdle()
                        && GameState.mode != 2
                ) {
                    MatchState.controlledFlag = true;
                }
            }
            penaltyUsed = false;
            MatchState.resetPlayClock();
        }
        // playStage counts down once per tick. The game clock runs only after it reaches 0.
        if (MatchState.playStage > 0) {
            --MatchState.playStage;
        }
        // Order matters: assignCoverage reads positions before the players move this tick, and
        // assignCoverage2 sets steering targets after they have moved.
        Ball.update();
        assignCoverage();
        if (MatchState.playStage == 0) {
            MatchState.tickClock(ticks);
        }
        MatchState.updatePlayers();
        assignCoverage2();
        FieldView.updateIndicators();
        HudController.update();
        if (FieldView.audibleShown) {
            FieldView.updateAudible();
        }
        Camera.updateAll();
        if (pendingAudible
                && FieldView.readyFlag
        ) {
            applyPlayMotion();
            pendingAudible = false;
        }
        // Once the match is no longer idle, any timeout ends and kickoff setup (phase 6) is
        // requested.
        if (!MatchState.isIdle()) {
            if (MatchState.timeoutActive) {
                MatchState.endTimeout();
            }
            MatchState.pendingPhase = 6;
        }
        // Ball states set the slow motion once: 50 for state 2, 75 for states 128 and 256.
        if (!MatchState.slowMotionSet) {
            switch (Ball.mode) {
                case 2: {
                    MatchState.setSlowMotion(50);
                    break;
                }
                case 128:
                case 256: {
                    MatchState.setSlowMotion(75);
                    break;
                }
                default: {
                    MatchState.clearSlowMotion();
                    break;
                }
            }
        }
        // A running timeout counts down by this tick's ms. The early return skips nothing below.
        // At 0 or less the timeout ends on the next check.
        if (MatchState.timeoutActive
        ) {
            if (MatchState.timeoutMs > 0) {
                MatchState.timeoutMs -= ticks;
                return;
            }
            MatchState.endTimeout();
        }
    }

    /**
     * Menu phase (5). Input is ignored on the entry tick. Only exact key values count (64, 128, 1,
     * 2), so a combined press matches none of them. 64 and command 192938010 resume play, 128 and
     * command 192938017 open the same dialog, 1 leaves through transition 6, and 2 leaves through
     * another dialog.
     */
    public final static void updateMenuState(int ticks) {
        if (MatchState.stageTicks <= 0) {
            return;
        }
        if (ButtonMap.prevHeldFlag
                && ButtonMap.lastPressedSnapshot == 64
        ) {
            cancelAudible2();
            return;
        }
        if (ButtonMap.prevHeldFlag
                && ButtonMap.lastPressedSnapshot == 128
        ) {
            GameLoop.showDialog(192938286, 11);
            return;
        }
        if (ButtonMap.prevHeldFlag
                && ButtonMap.lastPressedSnapshot == 1
        ) {
            // Leaving the match: clear the control and resume flags, set session flag 1, refresh
            // the HUD and mark a start request that is no longer in game.
            MatchState.controlledFlag = false;
            MatchState.resumeFlag = false;
            GameState.setFlag(1, true);
            GameState.refreshHud();
            GameLoop.wasInGame = false;
            GameLoop.startRequested = true;
            GameLoop.beginTransition(6);
            return;
        }
        if (ButtonMap.prevHeldFlag
                && ButtonMap.lastPressedSnapshot == 2
        ) {
            MatchState.controlledFlag = false;
            MatchState.resumeFlag = false;
            GameState.setFlag(1, true);
            GameState.refreshHud();
            GameLoop.wasInGame = false;
            GameLoop.startRequested = true;
            GameLoop.showDialog(192938285, 10);
            return;
        }
        if (ButtonMap.commandPending
        ) {
            if (ButtonMap.commandPriority == 192938010) {
                cancelAudible2();
                return;
            }
            if (ButtonMap.commandPriority == 192938017) {
                GameLoop.showDialog(192938286, 11);
            }
        }
    }

    /**
     * Returns from the menu to the phase stored in pendingPhaseSaved, swaps the menu soft keys
     * back to the game ones, and re-offers the audible key when returning to phase 3 with no list
     * open. If a list was open, its text is rebuilt, because the menu replaced the message.
     */
    public final static void cancelAudible2() {
        MatchState.pendingPhase = MatchState.pendingPhaseSaved;
        ButtonMap.removeSoftKey(192938017);
        ButtonMap.removeSoftKey(192938010);
        ButtonMap.addSoftKey(192938117, 2);
        if (MatchState.pendingPhase == 3
                && !audibleActive
        ) {
            ButtonMap.addSoftKey(192938118, 4);
        }
        if (audibleActive
        ) {
            PlayCall[] table;
            byte[][] plays;
            if (GameState.userSide == 0) {
                table = MatchState.playTable;
                plays = MatchState.offensePlayData;
            } else {
                table = MatchState.opponentPlayTable;
                plays = MatchState.defensePlayData;
            }
            for (int row = 0; row < plays.length; row++) {
                if (plays[row][0] != currentPlay.index) {
                    continue;
                }
                HudController.messageText = "Audible plays:";
                for (int slot = 1; slot < 4; ++slot) {
                    HudController.messageText = new StringBuffer().append(HudController.messageText).append("\n").append(slot).append(". ").toString();
                    switch (slot) {
                        case 1: {
                            HudController.messageText = new StringBuffer().append(HudController.messageText).append("(RUN) ").toString();
                            break;
                        }
                        case 2: {
                            HudController.messageText = new StringBuffer().append(HudController.messageText).append("(SP) ").toString();
                            break;
                        }
                        case 3: {
                            HudController.messageText = new StringBuffer().append(HudController.messageText).append("(LP) ").toString();
                            break;
                        }
                    }
                    if (plays[row][slot] == -1) {
                        HudController.messageText = new StringBuffer().append(HudController.messageText).append("N/A").toString();
                        savedPlays[slot - 1] = null;
                    } else {
                        HudController.messageText = new StringBuffer().append(HudController.messageText).append(table[plays[row][slot]].label).toString();
                        savedPlays[slot - 1] = table[plays[row][slot]];
                    }
                }
                HudController.showMessage(-1);
                audibleActive = true;
                break;
            }
        }
    }

    /**
     * Kickoff-setup phase (6). On entry it settles the down result through applyDownOutcome and
     * resets players and layout. While controlFlags bit 2 is set, it waits for the accept/decline
     * keys. It closes once stageTicks reaches countdownTicks, and then goes to results (7) or
     * pre-snap (2).
     */
    public final static void updateKickoffSetup(int ticks) {
        if (frameFlag) {
            frameFlag = false;
        }
        if (ButtonMap.prevHeldFlag
                && MatchState.stageTicks > 0
        ) {
            // Accept or decline choice, offered when applyDownOutcome set controlFlags to 2. Key
            // 256 (only for team 0 in possession) stores 20, which sets bit 0x10 that onTick
            // reads; key 1024 stores 36, which leaves that bit clear. Both clear bit 2, so the
            // choice is taken once.
            if ((FieldView.controlFlags & 2) == 2) {
                if (( MatchState.possessionTeam == 0
                        && ButtonMap.lastPressedSnapshot == 256)
                        || ButtonMap.lastPressedSnapshot == 1024
                ) {
                    if (ButtonMap.lastPressedSnapshot == 256) {
                        FieldView.controlFlags = 20;
                    } else {
                        FieldView.controlFlags = 36;
                    }
                }
            } else if (MatchState.stageTicks > 10
                    && MatchState.flagType == 0
            ) {
                // Skip: after tick 10 with no flag, a press sets the threshold to 10, so the
                // closing check below passes on this same tick.
                countdownTicks = 10;
            }
        }
        // Entry. formationIndex -1 makes the next assignCoverage2 do a full rebuild and, since -1
        // never matches a real formation, it is not read with ballCarrierIndex -1. countdownTicks
        // -1 keeps the closing block off until a key sets it.
        if (MatchState.stageTicks == 0) {
            if (MatchState.flagType == 0) {
                halfTimeBreak = false;
            } else {
                halfTimeBreak = true;
            }
            formationIndex = -1;
            ballCarrierIndex = -1;
            if (MatchState.resultType != 4) {
                SoundPlayer.playSound(5832715);
            }
            HudController.hideHudWidget();
            HudController.setSpritesVisible(false);
            countdownTicks = -1;
            MatchState.resetState();
            MatchState.resetPlayClock();
            MatchState.refreshPlayers();
            FieldView.resetLayout();
            applyDownOutcome();
            FieldView.cancelFormation();
            if (!penaltyUsed) {
                MatchState.refreshPlayers();
            }
            GameLoop.cursorOffset[0] = 0;
            GameLoop.cursorOffset[1] = 0;
            GameLoop.rotating = false;
            // Without a flag the down is saved and displayed at once; with a flag this waits until
            // the phase closes.
            if (!halfTimeBreak) {
                MatchState.saveAndClear();
                GameState.refreshDown();
                GameState.refreshPlay();
                GameState.refreshHud();
            }
        } else if (MatchState.stageTicks == 30) {
            GameLoop.rotating = true;
        }
        MatchState.tickClock(ticks);
        Ball.update();
        MatchState.updatePlayers();
        FieldView.updateIndicators();
        Camera.updateAll();
        HudController.update();
        // Close: clear the message, restore the last play unless locked or in penalty phase 1, and
        // do the save deferred by halfTimeBreak. After quarter 3 with unequal scores, or at
        // clockMode 0 outside mode 2, go to results; otherwise go back to pre-snap.
        if (countdownTicks > 0
                && MatchState.stageTicks >= countdownTicks
        ) {
            HudController.clearMessage();
            if (!MatchState.playLocked
                    && MatchState.penaltyPhase != 1
            ) {
                PlaySelector.restorePlay(MatchState.lastPlayIndex);
            }
            if (halfTimeBreak) {
                MatchState.saveAndClear();
                GameState.refreshDown();
                GameState.refreshPlay();
                GameState.refreshHud();
            }
            FieldView.resetLayout();
            if (GameState.quarter > 3
                    && GameState.scores[0] != GameState.scores[1]
            ) {
                MatchState.pendingPhase = 7;
            } else if (GameState.clockMode == 0
                    && GameState.mode != 2
            ) {
                MatchState.pendingPhase = 7;
            } else {
                MatchState.pendingPhase = 2;
            }
            HudController.clearMessage();
        }
    }

    /**
     * Turns MatchState.resultType (1-10) into the next down: it sets the saved team, phase, count
     * and penalty yards, moves the position limit and adds points to scoreDeltas, while building
     * the message text through appendMessage (playMode 0). A flagged result ends with the
     * accept/decline prompt; any other result ends with the closing line.
     */
    public final static void applyDownOutcome() {
        HudController.clearMessage();
        playMode = 0;
        switch (MatchState.resultType) {
            case 2: {
                // In penalty phase 1, the result is settled here and break skips case 1. With a
                // returner, the limit moves to resultSpotZ, and back by savedDistance when the
                // saved team changed. Without a returner, the ball goes to the other team and the
                // flag effect is cleared.
                if (MatchState.penaltyPhase == 1) {
                    MatchState.roundClock();
                    if (GameLoop.isPlayerIndex(MatchState.returnerIndex)) {
                        appendMessage(192938150);
                        appendMessage(192938154);
                        MatchState.setPositionLimit(MatchState.resultSpotZ);
                        if (MatchState.savedTeam != MatchState.possessionTeam) {
                            MatchState.setPositionLimit(-MatchState.savedDistance);
                        }
                    } else {
                        appendMessage(192938178);
                        MatchState.setFlagEffect((byte)0, 0, 0);
                        MatchState.savedTeam = MatchState.possessionTeam ^ 1;
                        // The limit depends on resultSpotZ: above -2880 its negative is used,
                        // otherwise resultSpotZ itself on the offense turn, or 2880.
                        if (MatchState.resultSpotZ > -2880) {
                            MatchState.setPositionLimit(-MatchState.resultSpotZ);
                        } else if (MatchState.isOffenseTurn()) {
                            MatchState.setPositionLimit(MatchState.resultSpotZ);
                        } else {
                            MatchState.setPositionLimit(2880);
                        }
                        MatchState.clampQTarget();
                        // Adds the spot as 50 minus |savedDistance/288|. Example: savedDistance
                        // -5760 gives 50 - 20 = 30, so " 30." is appended.
                        HudController.messageText = new StringBuffer()
                            .append(HudController.messageText)
                            .append(" ")
                            .append(50 - Math.abs(MatchState.savedDistance/288))
                            .append(".")
                            .toString();
                    }
                    MatchState.savedPhase = 3;
                    MatchState.savedCount = 0;
                    MatchState.clampQTarget();
                    break;
                }
                // Outside penalty phase 1 with a ball carrier, possession flips to the other team
                // at the result spot. Then execution falls into case 1 for the clock and the rest
                // of the down logic.
                if (GameLoop.isPlayerIndex(MatchState.ballCarrierIndex)) {
                    appendMessage(192938154);
                    MatchState.savedTeam = MatchState.possessionTeam ^ 1;
                    MatchState.savedCount = 0;
                    MatchState.setPositionLimit(-MatchState.resultSpotZ);
                    MatchState.clampQTarget();
                }
                // falls through to case 1
            }
            case 1: {
                MatchState.roundClock();
                // In penalty phase 2 the other team gets a fresh phase 1 at limit 5760. Otherwise
                // the down continues from resultSpotZ.
                if (MatchState.penaltyPhase == 2) {
                    appendMessage(192938141);
                    MatchState.savedPhase = 1;
                    MatchState.savedTeam = MatchState.possessionTeam ^ 1;
                    MatchState.savedPenaltyYards = 0;
                    MatchState.setPositionLimit(5760);
                    MatchState.clampQTarget();
                    MatchState.clearDirtyFlag();
                } else {
                    MatchState.savedPhase = 3;
                    MatchState.savedPenaltyYards = MatchState.penaltyYards;
                    MatchState.setPositionLimit(MatchState.resultSpotZ);
                    // In penalty phase 1 the limit is pulled back by savedDistance when the user
                    // is not the possession team.
                    if (MatchState.penaltyPhase == 1) {
                        if (GameState.userSide != MatchState.possessionTeam) {
                            MatchState.setPositionLimit(-MatchState.savedDistance);
                        }
                        MatchState.savedCount = 0;
                        MatchState.clampQTarget();
                    } else if (MatchState.flagCount == 0
                            && MatchState.savedDistance <= MatchState.savedPosition
                    ) {
                        // With no flag and savedDistance at or below savedPosition, the count
                        // restarts at 0.
                        appendMessage(192938153);
                        MatchState.savedCount = 0;
                        MatchState.clampQTarget();
                    } else if (MatchState.flagCount != 0
                            || MatchState.tickUsage()
                    ) {
                        // A flag, or tickUsage true, also restarts the count. Without a flag the
                        // saved team flips and the limit moves back by savedDistance when it
                        // differs from possession.
                        if (MatchState.flagCount == 0) {
                            appendMessage(192938152);
                            MatchState.savedTeam ^= 1;
                        }
                        MatchState.savedCount = 0;
                        if (MatchState.savedTeam != MatchState.possessionTeam) {
                            MatchState.setPositionLimit(-MatchState.savedDistance);
                        }
                        MatchState.clampQTarget();
                    }
                    // The play summary line comes next. The closing message is skipped only for a
                    // type-2 result that had a ball carrier.
                    computeHudLine();
                    if (MatchState.resultType != 2
                            || !GameLoop.isPlayerIndex(MatchState.ballCarrierIndex)
                    ) {
                        appendMessage(192938180);
                    }
                }
                break;
            }
            // Type 3 uses the same rules as type 1, with two early exits: penalty phase 2 hands a
            // fresh phase 1 to the other team at 5760, and a result with no play in progress flips
            // possession at the result spot. That spot is capped to limit 8640 when it is at or
            // below -14400.
            case 3: {
                if (MatchState.penaltyPhase == 2) {
                    appendMessage(192938141);
                    MatchState.savedPhase = 1;
                    MatchState.savedTeam = MatchState.possessionTeam ^ 1;
                    MatchState.savedCount = 0;
                    MatchState.savedPenaltyYards = 0;
                    MatchState.setPositionLimit(5760);
                    MatchState.savedPosition = 0;
                    MatchState.clearDirtyFlag();
                    break;
                }
                if (!MatchState.playInProgress) {
                    appendMessage(192938179);
                    MatchState.savedTeam = MatchState.possessionTeam ^ 1;
                    MatchState.savedPenaltyYards = 0;
                    if (MatchState.resultSpotZ <= -14400) {
                        MatchState.setPositionLimit(8640);
                    } else {
                        MatchState.setPositionLimit(-MatchState.resultSpotZ);
                    }
                    MatchState.savedCount = 0;
                    MatchState.clampQTarget();
                    MatchState.roundClock();
                    break;
                }
                MatchState.savedPhase = 3;
                if (MatchState.penaltyPhase == 1) {
                    MatchState.roundClock();
                }
                MatchState.savedPenaltyYards = MatchState.penaltyYards;
                MatchState.setPositionLimit(MatchState.resultSpotZ);
                if (MatchState.penaltyPhase == 1) {
                    if (MatchState.savedTeam != MatchState.possessionTeam) {
                        MatchState.setPositionLimit(-MatchState.savedDistance);
                    }
                    MatchState.savedCount = 0;
                    MatchState.clampQTarget();
                } else if (MatchState.flagCount == 0
                        && MatchState.savedDistance <= MatchState.savedPosition
                ) {
                    appendMessage(192938153);
                    MatchState.savedCount = 0;
                    MatchState.clampQTarget();
                } else if (MatchState.flagCount != 0
                        || MatchState.tickUsage()
                ) {
                    if (MatchState.flagCount == 0) {
                        appendMessage(192938152);
                        MatchState.savedTeam ^= 1;
                    }
                    MatchState.savedCount = 0;
                    if (MatchState.savedTeam != MatchState.possessionTeam) {
                        MatchState.setPositionLimit(-MatchState.savedDistance);
                    }
                    MatchState.clampQTarget();
                    MatchState.roundClock();
                }
                computeHudLine();
                if (MatchState.specialResult) {
                    appendMessage(192938158);
                    break;
                }
                appendMessage(192938155);
                break;
            }
            // Type 4 adds points to the saved team: 2 in penalty phase 2, where possession also
            // flips to a fresh phase 1; otherwise 6, with phase 2, count 4 (shown by #d as
            // "Touchdown") and limit -13824.
            case 4: {
                if (MatchState.penaltyPhase == 2) {
                    appendMessage(192938140);
                    MatchState.scoreDeltas[MatchState.savedTeam] += 2;
                    MatchState.savedTeam ^= 1;
                    MatchState.savedPhase = 1;
                    MatchState.savedCount = 0;
                    MatchState.setPositionLimit(5760);
                    MatchState.savedPosition = 0;
                } else {
                    appendMessage(192938183);
                    MatchState.scoreDeltas[MatchState.savedTeam] += 6;
                    MatchState.savedPhase = 2;
                    MatchState.savedCount = 4;
                    MatchState.setPositionLimit(-13824);
                    MatchState.clampQTarget();
                }
                MatchState.savedPenaltyYards = 0;
                MatchState.clearDirtyFlag();
                MatchState.roundClock();
                break;
            }
            // Type 5 gives 2 points to the team that is not saved, remembers the old saved team in
            // savedSnapshot, and hands the ball over with a fresh phase 1 at limit 8640.
            case 5: {
                appendMessage(192938184);
                MatchState.savedPhase = 1;
                MatchState.savedSnapshot = MatchState.savedTeam;
                MatchState.scoreDeltas[MatchState.savedTeam ^ 1] += 2;
                MatchState.savedTeam ^=1;
                MatchState.savedCount = 0;
                MatchState.savedPenaltyYards = 0;
                MatchState.setPositionLimit(8640);
                MatchState.savedPosition = 0;
                MatchState.roundClock();
                MatchState.clearDirtyFlag();
                break;
            }
            // Type 6 in penalty phase 2 hands a fresh phase 1 to the other team. Otherwise phase 3
            // continues, and when tickUsage is true the team flips with the limit at minus
            // savedPosition.
            case 6: {
                appendMessage(192938149);
                if (MatchState.penaltyPhase == 2) {
                    appendMessage(192938141);
                    MatchState.savedPhase = 1;
                    MatchState.savedTeam ^= 1;
                    MatchState.savedCount = 0;
                    MatchState.savedPenaltyYards = 0;
                    MatchState.setPositionLimit(5760);
                    MatchState.savedPosition = 0;
                    MatchState.clearDirtyFlag();
                } else {
                    MatchState.savedPhase = 3;
                    if (MatchState.passerIndex != -1) {
                        appendMessage(192938151);
                    }
                    if (MatchState.tickUsage()) {
                        appendMessage(192938152);
                        MatchState.savedTeam ^= 1;
                        MatchState.savedCount = 0;
                        MatchState.setPositionLimit(-MatchState.savedPosition);
                        MatchState.clampQTarget();
                    }
                }
                MatchState.roundClock();
                break;
            }
            // Type 7 adds 1 point in penalty phase 2 and 3 otherwise, and then the other team
            // starts phase 1 at limit 5760.
            case 7: {
                if (MatchState.penaltyPhase == 2) {
                    appendMessage(192938139);
                    ++MatchState.scoreDeltas[MatchState.savedTeam];
                } else {
                    appendMessage(192938174);
                    MatchState.scoreDeltas[MatchState.savedTeam] += 3;
                }
                MatchState.roundClock();
                MatchState.savedPhase = 1;
                MatchState.savedTeam ^= 1;
                MatchState.savedCount = 0;
                MatchState.savedPenaltyYards = 0;
                MatchState.setPositionLimit(5760);
                MatchState.savedPosition = 0;
                MatchState.clearDirtyFlag();
                break;
            }
            // Type 8 flips the team. Outside penalty phase 2, the new limit is 7 units of 288
            // (that is, 2016) beyond savedDistance, mirrored, unless the test reaches -30 or
            // lower; then it is 8640. Example: savedDistance -2880 gives -10 + 7 = -3 > -30, so
            // the limit is -(2016 - 2880) = 864.
            case 8: {
                if (MatchState.penaltyPhase == 2) {
                    appendMessage(192938176);
                    MatchState.savedPhase = 1;
                    MatchState.setPositionLimit(5760);
                    MatchState.savedPosition = 0;
                    MatchState.clearDirtyFlag();
                } else {
                    appendMessage(192938175);
                    if (MatchState.savedDistance / 288 + 7 > -30) {
                        MatchState.setPositionLimit(-(2016 + MatchState.savedDistance));
                    } else {
                        MatchState.setPositionLimit(8640);
                    }
                    MatchState.clampQTarget();
                }
                MatchState.roundClock();
                MatchState.savedTeam ^= 1;
                MatchState.savedCount = 0;
                MatchState.savedPenaltyYards = 0;
                break;
            }
            // In type 9, the saved team becomes the opponent of the possession team in penalty
            // phase 1, and the user's opponent when flagCount is even. An odd flagCount outside
            // penalty phase 1 leaves it as it was.
            case 9: {
                appendMessage(192938177);
                if (MatchState.penaltyPhase == 1) {
                    MatchState.savedTeam = MatchState.possessionTeam ^ 1;
                } else if (MatchState.flagCount % 2 == 0) {
                    MatchState.savedTeam = GameState.userSide ^ 1;
                }
                MatchState.savedCount = 0;
                MatchState.setPositionLimit(8640);
                MatchState.clampQTarget();
                MatchState.savedPhase = 3;
                MatchState.roundClock();
                break;
            }
            // Type 10 moves the limit back 1440, or halfway to -14400 when already below -11520.
            // Example: -12960 gives -14400 - (-1440)/2 = -13680. The count restarts only when
            // savedDistance is at or below savedPosition, and the message also depends on fieldPos
            // below -11520.
            case 10: {
                if (MatchState.savedDistance < -11520) {
                    MatchState.setPositionLimit(-14400 - (-14400 - MatchState.savedDistance)/2);
                } else {
                    MatchState.setPositionLimit(MatchState.savedDistance - 1440);
                }
                if (MatchState.savedDistance <= MatchState.savedPosition) {
                    MatchState.clampQTarget();
                    MatchState.savedCount = 0;
                    if (GameState.fieldPos < -11520) {
                        appendMessage(192938201);
                    } else {
                        appendMessage(192938187);
                    }
                } else {
                    if (GameState.fieldPos < -11520) {
                        appendMessage(192938200);
                    } else {
                        appendMessage(192938186);
                    }
                }
                MatchState.setFlagEffect((byte)0, 0, 0);
                MatchState.roundClock();
                break;
            }
        }
        // Every result ends by adding a closing line and showing the message until it is replaced.
        if (MatchState.flagType == 0) {
            appendMessage(192938203);
        } else {
            // A flag that let the play go on: the choice to accept or decline the penalty.
            FieldView.controlFlags = 2;
            appendMessage(192938196);
        }
        HudController.showMessage(-1);
    }

    /**
     * Result phase (7). Key 0x10100 pages the summary and sets countdownTicks 1 when the summary
     * is done. After overtime, 0x200 sets it to 2 so a restart follows. Once stageTicks passes 20
     * with a nonzero countdown, it moves to the next period or steps through the end of the game.
     */
    public final static void updateResult(int ticks) {
        if ((ButtonMap.pressedSnapshot & 0x10100) != 0
                && MatchState.stageTicks > 0
        ) {
            ButtonMap.resetInput();
            if (HudController.advanceSummary()) {
                countdownTicks = 1;
            }
        } else if (overtimeFinished
                && (ButtonMap.pressedSnapshot & 0x200) != 0
                && MatchState.stageTicks > 0
        ) {
            ButtonMap.resetInput();
            HudController.clearMessage();
            countdownTicks = 2;
        }
        // On summary sub-page 1 the scroll keys move the text.
        if (HudController.summarySubPage == 1
        ) {
            ButtonMap.handleScrollKeys(4);
        }
        // Entry: stop counting, clear the plays and play a sound. After quarter 2 the sound
        // depends on which score is higher (none for a tie); in quarter 1 a separate sound plays.
        if (MatchState.stageTicks == 0) {
            HudController.hideRankWidget();
            countdownTicks = 0;
            MatchState.clearPlays();
            if (GameState.quarter > 2) {
                if (GameState.scores[0] > GameState.scores[1]) {
                    SoundPlayer.playSound(5832707);
                } else if (GameState.scores[0] < GameState.scores[1]) {
                    SoundPlayer.playSound(5832705);
                }
            } else if (GameState.quarter == 1) {
                SoundPlayer.playSound(5832708);
            }
        }
        HudController.playerNameVisible = false;
        HudController.update();
        if (MatchState.stageTicks > 20
                && countdownTicks != 0
                && !replayPending
        ) {
            HudController.summaryVisible = false;
            HudController.summaryImage = null;
            SoundPlayer.stopSound();
            // Quarters 0 and 2 only advance. Quarter 1 also sets up the other half: the team
            // opposite kickoffSide kicks, the user's opponent has possession, there are 3
            // timeouts, mode is 1, down is 0 and fieldPos is 5760.
            switch (GameState.quarter) {
                case 0:
                case 2: {
                    ++GameState.quarter;
                    GameState.refreshPlay();
                    GameState.refreshHud();
                    break;
                }
                case 1: {
                    ++GameState.quarter;
                    MatchState.setKickingTeam(GameState.kickoffSide ^ 1);
                    MatchState.possessionTeam = GameState.userSide ^ 1;
                    GameState.timeouts = 3;
                    GameState.mode = 1;
                    GameState.subMode = 0;
                    MatchState.setDown(0);
                    MatchState.setFieldPos(5760);
                    MatchState.clearDirtyFlag();
                    GameState.refreshPlay();
                    GameState.refreshHud();
                    break;
                }
                // Later quarters: unequal scores end the game; a tie starts another period with a
                // random kicking team and 2 timeouts.
                default: {
                    if (GameState.scores[0] != GameState.scores[1]) {
                        quitRequested = true;
                        break;
                    }
                    ++GameState.quarter;
                    MatchState.setKickingTeam(MatchState.randomBoolean() ? 0 : 1);
                    GameState.timeouts = 2;
                    GameState.mode = 1;
                    GameState.subMode = 0;
                    MatchState.setDown(0);
                    MatchState.setFieldPos(5760);
                    MatchState.clearDirtyFlag();
                    GameState.refreshPlay();
                    GameState.refreshHud();
                    break;
                }
            }
            if (!quitRequested) {
                MatchState.resetClock();
                MatchState.resetPlayClock();
            }
            if (!gameFinished) {
                FieldView.resetLayout();
            }
            // End steps, one per closing. First the winner line is shown and countdownTicks is
            // reset to 0 so another key is needed. Then, if overtimeLeft is 0 and scores[1] is at
            // least scores[0], one more message is shown. A restart key (countdown 2) after that
            // restarts the game. Any other case sets replayPending, which stops this block.
            if (quitRequested) {
                if (!gameFinished) {
                    // The winning score comes first. Example: 21-14 for scores[0] gives winner
                    // homeTeam and index 0, so the line ends "21 - 14". The team name is read from
                    // the shared string table by that team's offset and length.
                    int winner = GameState.homeTeam;
                    int loser = 0;
                    if (GameState.scores[1] > GameState.scores[0]) {
                        winner = GameState.awayTeam;
                        loser = 1;
                    }
                    HudController.messageText = new String(Bytes.stringTable, PlayerRatings.teams[winner].descOffset, PlayerRatings.teams[winner].descLength);
                    HudController.messageText = new StringBuffer().append(HudController.messageText).append(" Win!\n ").append(GameState.scores[loser]).append(" - ").append(GameState.scores[loser ^ 1]).toString();
                    HudController.showMessage(-1);
                    countdownTicks = 0;
                    gameFinished = true;
                } else if (GameState.overtimeLeft == 0
                        && GameState.scores[1] >= GameState.scores[0]
                        && !overtimeFinished
                ) {
                    HudController.messageText = Resources.getString(192938202);
                    HudController.showMessage(-1);
                    countdownTicks = 0;
                    overtimeFinished = true;
                } else if (overtimeFinished
                        && countdownTicks == 2
                ) {
                    restartGame();
                } else {
                    replayPending = true;
                }
            } else {
                MatchState.pendingPhase = 2;
            }
            GameState.refreshPlay();
            GameState.refreshHud();
        }
    }

    /**
     * Pairs up to four of the user's players near the focus with nearby opponents, writing each
     * pairing into MatchState.fieldOffsets[slot % 11]; -1 means no pairing. The focus is the
     * selected player, else the ball target in ball modes 2, 4, 8, 64 and 128, else the ball
     * camera position. Candidates are picked by distance, then the pairs are improved by swaps
     * until the total distance stops falling.
     */
    public final static void assignCoverage() {
        for (int slot = 0; slot < 11; ++slot) {
            MatchState.fieldOffsets[slot] = -1;
        }
        int teamIdx;
        boolean hasTeam;
        if (!( hasTeam = GameLoop.isPlayerIndex(teamIdx = MatchState.selectedIndex))
        ) {
            switch (Ball.mode) {
                case 2:
                case 4:
                case 8:
                case 64:
                case 128: {
                    hasTeam = GameLoop.isPlayerIndex(teamIdx = Ball.targetIndex);
                    break;
                }
            }
        }
        Point point = new Point();
        if (hasTeam) {
            point.x = MatchState.players[teamIdx].position.x;
            point.y = MatchState.players[teamIdx].position.z;
        } else {
            point.x = Ball.cameraPos.x;
            point.y = Ball.cameraPos.z;
        }
        // Distances of all 22 players to the focus, read by every filter below.
        for (int slot = 0; slot < 22; ++slot) {
            playerScores[slot] = MatchState.players[slot].distanceToPoint(point);
        }
        int pickedCount = 0;
        int otherPicked = 0;
        int worstSlot = -1;
        int ownBase = GameState.userSide * 11;
        int oppBase = (GameState.userSide ^ 1) * 11;
        int forcedPick = 0;
        // Forced pair: user side 1 with the active opponent inside the cutoff 8294400 and less
        // than 864 behind fieldPos. The nearest eligible own player who can receive is paired with
        // it, and is reset to defense first when it is controlled by someone other than the active
        // player. After that, only opponents with the ball can be chosen below.
        if (MatchState.lineSet
                && GameState.userSide == 1
                && MatchState.hasActivePlayer()
                && playerScores[MatchState.activeIndex] < 8294400
                && GameState.fieldPos - MatchState.getActivePlayer().position.z < 864
        ) {
            int bestSlot = -1;
            int bestDist = 0;
            for (int k = 0; k < 11; ++k) {
                int idx = k + ownBase;
                PlayerUnit unit;
                if ((unit = MatchState.players[idx]).playState == 1
                        && unit.controlMode == 0
                        && unit.canReceive(MatchState.activeIndex)
                ) {
                    int dist = MatchState.players[idx].distanceToPlayerSq(MatchState.activeIndex);
                    if (bestSlot == -1 || dist < bestDist) {
                        bestSlot = idx;
                        bestDist = dist;
                    }
                }
            }
            if (GameLoop.isPlayerIndex(bestSlot)) {
                PlayerUnit unit;
                if ((unit = MatchState.players[bestSlot]).controlMode != 0
                        && unit.controlMode != 3
                        && unit.partnerIndex != MatchState.activeIndex
                ) {
                    unit.resetToDefense();
                }
                MatchState.fieldOffsets[bestSlot % 11] = MatchState.activeIndex;
                forcedPick = 1;
            }
        }
        // Keep the four closest eligible own players. Those whose steering reports an open slot
        // get that slot directly. Example: with scores 5, 9, 3, 7 the worst is 9; a new 6 replaces
        // it and the worst becomes 7.
        for (int slot = 0; slot < 11; ++slot) {
            int idx = slot + ownBase;
            PlayerUnit unit;
            if ((unit = MatchState.players[idx]).playState != 1
                    || unit.controlMode != 0
                    || !unit.canReceive(-1)
                    || playerScores[idx] > 8294400
                    || MatchState.fieldOffsets[slot] != -1
                    || (pickedCount == 4
                    && playerScores[idx] > playerScores[primaryCandidates[worstSlot]])
            ) {
                continue;
            }
            int open;
            if ((open = unit.steering.nextOpenSlot()) != -1) {
                MatchState.fieldOffsets[slot] = open;
                continue;
            }
            if (pickedCount == 4) {
                primaryCandidates[worstSlot] = idx;
                worstSlot = 0;
                for (int k = 1; k < pickedCount; ++k) {
                    if (playerScores[primaryCandidates[k]] > playerScores[primaryCandidates[worstSlot]]) {
                        worstSlot = k;
                    }
                }
                continue;
            }
            if (worstSlot == -1 || playerScores[idx] > playerScores[primaryCandidates[worstSlot]]) {
                worstSlot = pickedCount;
            }
            primaryCandidates[pickedCount++] = idx;
        }
        // With no own candidates, or later no opponents, fieldOffsets keeps only the direct
        // pairings above.
        if (pickedCount == 0) {
            return;
        }
        int otherWorst = -1;
        // Opponents are filtered by charging, control mode 3, the distance cutoff and canAct. At
        // most pickedCount of them are kept, with the same replace-the-worst rule.
        for (int slot = 0; slot < 11; ++slot) {
            int idx = slot + oppBase;
            PlayerUnit unit;
            if ((unit = MatchState.players[idx]).isCharging
                    || unit.controlMode == 3
                    || playerScores[unit.slotIndex] > 8294400
                    || unit.canAct(false)
                    || (forcedPick != 0
                    && !unit.hasBall )
                    || (otherPicked == pickedCount
                    && playerScores[idx] > playerScores[secondaryCandidates[otherWorst]])
            ) {
                continue;
            }
            if (otherPicked == pickedCount) {
                secondaryCandidates[otherWorst] = idx;
                otherWorst = 0;
                for (int k = 1; k < otherPicked; ++k) {
                    if (playerScores[secondaryCandidates[k]] > playerScores[secondaryCandidates[otherWorst]]) {
                        otherWorst = k;
                    }
                }
                continue;
            }
            if (otherWorst == -1 || playerScores[idx] > playerScores[secondaryCandidates[otherWorst]]) {
                otherWorst = otherPicked;
            }
            secondaryCandidates[otherPicked++] = idx;
        }
        if (otherPicked == 0) {
            return;
        }
        for (int slot = 0; slot < pickedCount; ++slot) {
            for (int k = 0; k < otherPicked; ++k) {
                matchupScores[slot][k] = MatchState.players[primaryCandidates[slot]].distanceToPlayerSq(secondaryCandidates[k]);
            }
        }
        // Start with candidate p paired with opponent p. When there are fewer opponents, the extra
        // own candidates get 4, which means no partner.
        for (int slot = 0; slot < 4; ++slot) {
            orderIndex[slot] = slot < otherPicked ? slot : 4;
        }
        // swap pairings until the summed distances stop shrinking
        int k, done ;
        do {
            done = 1;
            for (k = 0; k < pickedCount; ++k) {
                for (int m = k + 1; m < pickedCount; ++m) {
                    // Example: pairs at 10 and 10 with cross distances 3 and 4 give 7 < 20, so the
                    // partners swap. A swap happens only on a strict fall in total, so the loop
                    // ends.
                    if (matchupScores[k][orderIndex[m]] + matchupScores[m][orderIndex[k]]
                            >= matchupScores[k][orderIndex[k]] + matchupScores[m][orderIndex[m]]
                    ) {
                        continue;
                    }
                    int tmp = orderIndex[k];
                    orderIndex[k] = orderIndex[m];
                    orderIndex[m] = tmp;
                    done = 0;
                }
            }
        } while (done == 0);
        for (k = 0; k < pickedCount; ++k) {
            if (orderIndex[k] == 4) {
                continue;
            }
            MatchState.fieldOffsets[primaryCandidates[k] % 11] = secondaryCandidates[orderIndex[k]];
        }
    }

    /**
     * Adds the play-summary line for the down. The message is chosen by flag count, by which
     * players (returner, kicker, receiver, tertiary, carrier, coverage target) are set, and by the
     * sign of lead. lead compares fieldPos and resultSpotZ against the line of scrimmage in units
     * of 288. Example: fieldPos -2880, losPos -5760, resultSpotZ -4320 gives 10 - 5 = 5 > 0.
     */
    private static final void computeHudLine() {
        int lead = (GameState.fieldPos - GameState.losPos)/288 - (MatchState.resultSpotZ - GameState.losPos)/288;
        if (MatchState.flagCount != 0) {
            if (MatchState.returnerIndex != -1) {
                appendMessage(192938150);
                if (MatchState.kickerIndex != -1) {
                    appendMessage(192938157);
                    return;
                }
            } else {
                if (MatchState.tertiaryPlayer != -1) {
                    appendMessage(192938156);
                    return;
                }
                if (MatchState.ballCarrierIndex != -1
                        && MatchState.resultType != 2
                ) {
                    appendMessage(192938160);
                    return;
                }
                if (MatchState.coverageTarget != -1) {
                    return;
                }
            }
        } else if (MatchState.receiverIndex != -1) {
            if (MatchState.tertiaryPlayer != -1) {
                if (MatchState.playInProgress) {
                    if (lead > 0) {
                        appendMessage(192938143);
                        return;
                    }
                    if (lead < 0) {
                        appendMessage(192938145);
                        return;
                    }
                    appendMessage(192938144);
                } else {
                    appendMessage(192938150);
                }
                return;
            }
        } else {
            if (MatchState.coverageTarget != -1) {
                if (MatchState.players[MatchState.coverageTarget].sideIndex == MatchState.getBallCarrier().sideIndex) {
                    appendMessage(192938185);
                    return;
                }
                appendMessage(192938160);
                return;
            }
            if (MatchState.playInProgress) {
                if (lead > 0) {
                    appendMessage(192938146);
                } else if (lead < 0) {
                    appendMessage(192938148);
                } else {
                    appendMessage(192938147);
                }
            } else {
                appendMessage(192938150);
            }
        }
    }

    /**
     * Looks up resource text and appends it, with a trailing space, to the buffer chosen by
     * playMode. A '#' starts a placeholder of one or two letters, closed by another '#', that is
     * replaced by live match data. Example: "#s#" with resultSpotZ -2880 gives 50 - 10 = 40. An
     * unknown code appends "???".
     */
    public final static void appendMessage(int messageId) {
        String text = "";
        Resources.selectResource(messageId);
        char[] chars = Resources.resourceChars;
        int pos = Resources.resourceStart;
        int end = Resources.resourceStart + Resources.resourceLength;
        while (pos < end) {
            if (chars[pos] != '#') {
                text = new StringBuffer().append(text).append(chars[pos++]).toString();
                continue;
            }
            // '#' starts a placeholder that is replaced by live game data
            switch (chars[++pos]) {
                case 'I': {
                    int pct;
                    // The percentage is 50 minus |z/288| of the receiver, with a floor of 1.
                    // Example: z 14400 gives 0, so 1 is appended.
                    if ((pct = 50 - Math.abs(MatchState.players[MatchState.receiverIndex].position.z/ 288)) <= 0) {
                        pct = 1;
                    }
                    text = new StringBuffer().append(text).append(pct).toString();
                    break;
                }
                case 'b': {
                    text = new StringBuffer().append(text).append(MatchState.players[MatchState.passerIndex].roleProfile.getName()).toString();
                    break;
                }
                case 'c': {
                    if (MatchState.playInProgress) {
                        text = new StringBuffer().append(text).append(MatchState.players[MatchState.selectedIndex].roleProfile.getName()).toString();
                        if (MatchState.flagCount != 0
                                || MatchState.penaltyPhase == 1 && MatchState.players[MatchState.coverageTarget].sideIndex == MatchState.players[MatchState.selectedIndex].sideIndex
                        ) {
                            text = new StringBuffer().append(text).append(teamName(MatchState.players[MatchState.selectedIndex].sideIndex)).toString();
                        }
                    }
                    break;
                }
                case 'd': {
                    if (MatchState.savedCount == 4) {
                        text = new StringBuffer().append(text).append("Touchdown").toString();
                        break;
                    }
                    if (MatchState.savedCount == 4
                            && GameState.subMode == 4
                    ) {
                        text = new StringBuffer().append(text).append("Repeat down").toString();
                        break;
                    }
                    if (MatchState.savedCount == 0) {
                        text = new StringBuffer().append(text).append("1st down").toString();
                        break;
                    }
                    if (MatchState.savedCount == 1) {
                        text = new StringBuffer().append(text).append("2nd down").toString();
                        break;
                    }
                    if (MatchState.savedCount == 2) {
                        text = new StringBuffer().append(text).append("3rd down").toString();
                        break;
                    }
                    text = new StringBuffer().append(text).append("4th down").toString();
                    break;
                }
                case 'f': {
                    switch (chars[++pos]) {
                        case 'g': {
                            // Example: fieldPos -5760 gives 67 - 20 = 47.
                            text = new StringBuffer().append(text).append(67 + GameState.fieldPos/288).toString();
                            break;
                        }
                        case 's': {
                            text = new StringBuffer().append(text).append(50 - Math.abs(MatchState.flagYardage/288)).toString();
                            break;
                        }
                        case 'u': {
                            if (GameLoop.isPlayerIndex(MatchState.returnerIndex)) {
                                String label = new StringBuffer().append(text).append(MatchState.players[MatchState.returnerIndex].roleProfile.getName()).toString();
                                text = new StringBuffer().append(label).append(teamName(MatchState.players[MatchState.returnerIndex].sideIndex)).toString();
                            }
                            break;
                        }
                        default: {
                            text = new StringBuffer().append(text).append("???").toString();
                            break;
                        }
                    }
                    break;
                }
                case 'g': {
                    // The difference starts from the same gain as computeHudLine. In penalty phase
                    // 1, or with a ball carrier, it is taken instead from resultSpotZ and
                    // penaltyDown, each clamped to 0..100 after adding 50. Only "#gn" keeps the
                    // sign; pos is not advanced here, so the skip loop passes over the n.
                    int diff = (GameState.fieldPos - GameState.losPos)/288 - (MatchState.resultSpotZ - GameState.losPos)/288;
                    if (MatchState.penaltyPhase == 1 || MatchState.ballCarrierIndex != -1) {
                        int home;
                        if ((home = 50 + MatchState.resultSpotZ/288) < 0) {
                            home = 0;
                        }
                        if (home > 100) {
                            home = 100;
                        }
                        int away;
                        if ((away = 50 + MatchState.penaltyDown/288) < 0) {
                            away = 0;
                        }
                        if (away > 100) {
                            away = 100;
                        }
                        diff = home - away;
                    }
                    if (chars[pos + 1] != 'n') {
                        diff = Math.abs(diff);
                    }
                    text = new StringBuffer().append(text).append(diff).toString();
                    break;
                }
                case 'i': {
                    switch (chars[++pos]) {
                        case 'd': {
                            text = new StringBuffer().append(text).append(MatchState.players[MatchState.tertiaryPlayer].roleProfile.getName()).toString();
                            break;
                        }
                        case 'n': {
                            if (GameLoop.isPlayerIndex(MatchState.receiverIndex)) {
                                text = new StringBuffer().append(text).append(MatchState.players[MatchState.receiverIndex].roleProfile.getName()).toString();
                                break;
                            }
                            break;
                        }
                    }
                    break;
                }
                case 'k': {
                    if (GameLoop.isPlayerIndex(MatchState.coverageTarget)) {
                        text = new StringBuffer().append(text).append(MatchState.players[MatchState.coverageTarget].roleProfile.getName()).toString();
                    }
                    break;
                }
                case 'n': {
                    break;
                }
                case 'p': {
                    if (MatchState.flagPlayer != null) {
                        text = new StringBuffer().append(text).append(MatchState.flagPlayer.roleProfile.getName()).toString();
                    }
                    break;
                }
                case 'r': {
                    switch (chars[++pos]) {
                        case 'e': {
                            if (GameLoop.isPlayerIndex(MatchState.kickerIndex)) {
                                String label = new StringBuffer().append(text).append(MatchState.players[MatchState.kickerIndex].roleProfile.getName()).toString();
                                text = new StringBuffer().append(label).append(teamName(MatchState.players[MatchState.kickerIndex].sideIndex)).toString();
                            }
                            break;
                        }
                        case 's': {
                            text = new StringBuffer().append(text).append(50 - Math.abs(MatchState.penaltyTeam/288)).toString();
                            break;
                        }
                        default: {
                            text = new StringBuffer().append(text).append("???").toString();
                            break;
                        }
                    }
                    break;
                }
                case 's': {
                    text = new StringBuffer().append(text).append(50 - Math.abs(MatchState.resultSpotZ/288)).toString();
                    break;
                }
                case 't': {
                    if (GameLoop.isPlayerIndex(MatchState.punterIndex)) {
                        text = new StringBuffer().append(text).append(MatchState.players[MatchState.punterIndex].roleProfile.getName()).toString();
                    }
                    if (MatchState.flagCount != 0) {
                        text = new StringBuffer().append(text).append(teamName(MatchState.players[MatchState.punterIndex].sideIndex)).toString();
                    }
                    break;
                }
                default: {
                    text = new StringBuffer().append(text).append("???").toString();
                    break;
                }
            }
            // Skips any code letters left over and the closing '#', or stops at a 0 char. pos then
            // points at the next literal.
            while (chars[pos] != 0
                    && chars[pos++] != '#'
            )
                ;
        }
        String full = new StringBuffer().append(text).append(" ").toString();
        switch (playMode) {
            case 0: {
                HudController.messageText = new StringBuffer().append(HudController.messageText).append(full).toString();
                return;
            }
            case 1: {
                FieldView.bufferText = new StringBuffer().append(FieldView.bufferText).append(full).toString();
                return;
            }
            case 2: {
                FieldView.infoText = new StringBuffer().append(FieldView.infoText).append(full).toString();
            }
        }
    }

    /**
     * Applies the motion of the current play outside mode 1. Only a play with kind bit 2 draws
     * random values, one over ±6192 and one between fieldPos-20160 and fieldPos-5760; neither
     * result is stored here.
     */
    public static final void applyPlayMotion() {
        if (GameState.mode == 1) {
            return;
        }
        if ((currentPlay.kind & 2) != 0) {
            MatchState.randomRange(-6192, 6192);
            MatchState.randomRange(GameState.fieldPos - 20160, GameState.fieldPos - 5760);
        }
    }

    /**
     * With GameState flag 8192 set, checks the active player at the snap. If it is more than 96
     * behind fieldPos, the flag effect is cleared. Otherwise its squared distance to the first
     * slot of the possession team decides: under 331776, a type-3 flag plus result 10 at the spot;
     * otherwise a type-2 flag.
     */
    public static final void handleSnapRequest() {
        if (!GameState.hasFlag(8192)) {
            return;
        }
        PlayerUnit unit;
        if ((unit = MatchState.getActivePlayer()).position.z < GameState.fieldPos - 96) {
            MatchState.setFlagEffect((byte)0, 0, 0);
            return;
        }
        int dist;
        if ((dist = MatchState.players[MatchState.possessionTeam * 11].distanceToPlayerSq(unit.slotIndex)) < 331776) {
            MatchState.setFlagPlayer((byte)3, unit);
            MatchState.setResult(10, GameState.spotX, GameState.fieldPos);
        } else {
            MatchState.setFlagPlayer((byte) 2, unit);
        }
    }

    /**
     * Team name with a leading space, ready to follow a player name. Index 0 is the user's team
     * and any other index is the opponent.
     */
    public final static String teamName(int teamIndex) {
        if (teamIndex == 0) {
            return new StringBuffer().append(" ").append(GameState.userTeamInfo.getName()).toString();
        }
        return new StringBuffer().append(" ").append(GameState.opponentTeamInfo.getName()).toString();
    }

    /**
     * Steers the ten teammates of the focus player into the formation chosen for it. With the same
     * formation and the same side as before, it only brings bench players who have become ready
     * back into empty spots. Otherwise it rebuilds the assignment from distances. Empty spots are
     * then filled from their fallbacks, and every filled spot gets its steering target. Nothing
     * happens with no focus player (formation 255).
     */
    public final static void assignCoverage2() {
        int teamIdx;
        if (!GameLoop.isPlayerIndex(teamIdx = MatchState.selectedIndex)) {
            switch (Ball.mode) {
                case 2:
                case 4:
                case 8:
                case 64:
                case 128: {
                    teamIdx = Ball.targetIndex;
                    break;
                }
            }
        }
        int prevFormation = formationIndex;
        chooseFormation(teamIdx);
        if (formationIndex == 255) {
            return;
        }
        int[][] offsets = formationOffsets[formationIndex];
        int baseX = MatchState.players[teamIdx].position.x;
        int baseZ = MatchState.players[teamIdx].position.z;
        // Targets are formation offsets scaled by 288 and flipped by possession sign. Example:
        // offset (-2, 6) with sign 1 gives x + 576 and z - 1728 from the focus player.
        for (int k = 0; k != 10; ++k) {
            targetPositions[k][0] = baseX - MatchState.possessionSign() * offsets[k][0] * 288;
            targetPositions[k][1] = baseZ - MatchState.possessionSign() * offsets[k][1] * 288;
        }
        // Incremental path: each bench entry whose steering is ready takes the first empty spot
        // and is removed from the bench by swapping it with the last entry. The -1 then sits at
        // the end, and i is not advanced so the moved-in entry is checked next.
        if (prevFormation == formationIndex
                && MatchState.players[teamIdx].sideIndex == MatchState.players[ballCarrierIndex].sideIndex
        ) {
            int i = 0;
            while (i != benchQueue.length && benchQueue[i] != -1) {
                PlayerUnit unit;
                if ((unit = MatchState.players[benchQueue[i]]).steering.isReady()) {
                    for (int slot = 0; slot != 10; ++slot) {
                        if (routeCandidates[slot] == null) {
                            routeCandidates[slot] = unit;
                            break;
                        }
                    }
                    int last = i;
                    while (last + 1 != benchQueue.length && benchQueue[last + 1] != -1) {
                        ++last;
                    }
                    benchQueue[i] = -1;
                    int tmp = benchQueue[i];
                    benchQueue[i] = benchQueue[last];
                    benchQueue[last] = tmp;
                } else {
                    ++i;
                }
            }
        } else {
            // Full rebuild: the ten teammates other than the focus player fill spots 0-9 in slot
            // order. Ready teammates get their distance to every target. Teammates that are not
            // ready go to the bench and leave their spot null; the rest of the bench is ended with
            // -1.
            ballCarrierIndex = teamIdx;
            int slot;
            int end = (slot = MatchState.players[teamIdx].sideIndex*11) + 11;
            int[][] scores = new int[10][10];
            int routeIdx = -1;
            int benchCount = 0;
            while (slot != end) {
                PlayerUnit unit;
                if ((unit = MatchState.players[slot]).slotIndex == teamIdx) {
                    ++slot;
                    continue;
                }
                ++routeIdx;
                if (unit.steering.isReady()) {
                    routeCandidates[routeIdx] = unit;
                    Point point = new Point();
                    for (int t = 0; t != 10; ++t) {
                        point.x = targetPositions[t][0];
                        point.y = targetPositions[t][1];
                        scores[routeIdx][t] = unit.distanceToPoint(point);
                    }
                } else {
                    benchQueue[benchCount++] = unit.slotIndex;
                    routeCandidates[routeIdx] = null;
                    for (int t = 0; t != 10; ++t) {
                        // Rows of null spots are skipped by the swap pass, so this filler value is
                        // never compared there.
                        scores[routeIdx][t] = 1611526157;
                    }
                }
                ++slot;
            }
            while (benchCount != benchQueue.length) {
                benchQueue[benchCount++] = -1;
            }
            int swapped;
            // Swap candidates a and b, with their distance rows, when b is closer to target a than
            // a is. Only target a is compared. The pass repeats until it makes no swap.
            do {
                swapped = 1;
                for (int a = 0; a != 10; ++a) {
                    if (routeCandidates[a] == null) {
                        continue;
                    }
                    for (int b = a + 1; b < 10; ++b) {
                        if (routeCandidates[b] == null
                                || scores[b][a] >= scores[a][a]
                        ) {
                            continue;
                        }
                        PlayerUnit unit = routeCandidates[a];
                        routeCandidates[a] = routeCandidates[b];
                        routeCandidates[b] = unit;
                        int[] row = scores[a];
                        scores[a] = scores[b];
                        scores[b] = row;
                        swapped = 0;
                    }
                }
            } while (swapped == 0);
        }
        // fill empty formation spots from their fallback spots
        int moved;
        do {
            moved = 1;
            for (int k = 0; k != 10; ++k) {
                if (routeCandidates[k] == null) {
                    // Example: in formation 0, an empty spot 1 takes the player from spot 6, or
                    // from spot 2 if 6 is empty; the source spot then becomes empty and may be
                    // refilled on the next pass.
                    for (int m = 0; m != 4 && formationFallbacks[formationIndex][k][m] != 255; ++m) {
                        if (routeCandidates[formationFallbacks[formationIndex][k][m]] != null) {
                            PlayerUnit unit = routeCandidates[k];
                            routeCandidates[k] = routeCandidates[formationFallbacks[formationIndex][k][m]];
                            routeCandidates[formationFallbacks[formationIndex][k][m]] = unit;
                            moved = 0;
                            break;
                        }
                    }
                }
            }
        } while (moved == 0);
        for (int k = 0; k != 10; ++k) {
            if (routeCandidates[k] != null) {
                routeCandidates[k].steering.setTarget(targetPositions[k][0], targetPositions[k][1], k);
                continue;
            }
        }
    }

    /**
     * Picks the formation for the focus player. x at or below -5664 gives 1, x at or above 5664
     * gives 0, penalty phase 1 with ball mode bit 0x20 clear gives 2, a MatchState.currentPlay
     * with kind bit 2 gives 3, and anything else gives 4. An index that is not a player gives 255,
     * so assignCoverage2 stops before reading the players array.
     */
    public final static void chooseFormation(int playerIndex) {
        if (GameLoop.isPlayerIndex(playerIndex)) {
            int x;
            if ((x = MatchState.players[playerIndex].position.x) <= -5664) {
                formationIndex = 1;
                return;
            }
            if (x >= 5664) {
                formationIndex = 0;
                return;
            }
            if (MatchState.penaltyPhase == 1
                    && (Ball.mode & 0x20) == 0
            ) {
                formationIndex = 2;
                return;
            }
            if ((MatchState.currentPlay.kind & 2) != 0) {
                formationIndex = 3;
                return;
            }
            formationIndex = 4;
            return;
        }
        formationIndex = 255;
    }

    /**
     * Takes the candidate at spot slot back to the bench's first free entry and empties the spot.
     * slot must hold a candidate. With a full bench the unit is only removed from the spot.
     */
    public final static void releaseCandidate(int slot) {
        for (int k = 0; k != benchQueue.length; ++k) {
            if (benchQueue[k] == -1) {
                benchQueue[k] = routeCandidates[slot].slotIndex;
                break;
            }
        }
        routeCandidates[slot] = null;
    }
}
