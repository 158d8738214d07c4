package unnamed;

import com.ea.madden08.NFLMidlet;

/** The match model: players, possession, downs, penalties, clock, plays and the random source. */
public class PlayState {
    public static java.util.Random random = new java.util.Random();
    public static int activeIndex;
    /** Enters the pending phase (keeping the phase a pause interrupts) or counts a tick of this one. */
    public static void advanceStage() {
        if (pendingPhase != gamePhase) {
            if (pendingPhase == 5) {
                pendingPhaseSaved = gamePhase;
            }
            gamePhase = pendingPhase;
            stageTicks = 0;
            // The end of a quarter shows its summary, headed by the quarter just played.
            if (gamePhase == 7) {
                GameState.summaryType = GameState.scoreDelta;
                HudController.showSummary();
            }
        } else {
            stageTicks++;
        }
    }
    public static int applyDefense() { return 0; }
    public static void applyDefensiveFlag(byte type, PlayerUnit unit) { }
    public static boolean applyOffenseFlag(PlayCall play) { return false; }
    public static int ballCarrierIndex;
    public static int ballCarrierSlot;
    public static int[] bitMasks;
    public static int[] blockSlots;
    public static int[] blockTable;
    public static int[] blockerIndices = new int[4];
    public static int blockingTarget;
    public static void broadcastPlayState(int a0) { }
    public static void buildPlayMatrix() { }
    public static PlayCall[] chosenPlays = new PlayCall[2];
    public static void clampQTarget() { }
    public static void clearDirtyFlag() { }
    public static void clearPenalty() { }
    public static void clearPlays() { }
    public static void clearTimeLimit() { }
    public static boolean clockPaused;
    public static boolean clockRunning;
    public static void closeOverlay() { }
    public static int contactResult(PlayerUnit a, PlayerUnit b) { return 0; }
    public static boolean controlledFlag;
    public static int[] coverageTable;
    public static int coverageTarget;
    public static PlayCall currentPlay;
    public static byte[][] defensePlayData;
    public static int[] defenseSlots;
    public static int[] depthTable;
    public static int distanceOut;
    public static int[] diveSlots;
    public static void endTimeout() { }
    public static int[] fieldOffsets = new int[11];
    public static int findBestPlayer(int a0) { return 0; }
    public static int flagCount;
    public static PlayerUnit flagPlayer;
    public static int flagType;
    public static int flagYardage;
    public static int[] formationSlots;
    public static int[] formationTable;
    public static int gamePhase;
    public static PlayerUnit getActivePlayer() { return players[activeIndex]; }
    public static PlayerUnit getBallCarrier() { return players[ballCarrierIndex]; }
    public static int getControlledIndex() { return 0; }
    public static int getCurrentPlayBook() { return 0; }
    public static PlayerUnit getCurrentPlayer() { return players[selectedIndex]; }
    public static int getKickRange(int a0) { return 0; }
    public static PlayerUnit getKicker() { return players[kickerIndex]; }
    public static int[] grappleSlots;
    public static boolean halfEnded;
    public static boolean hasActivePlayer() { return false; }
    public static boolean hasBall;
    public static boolean hasPossession;
    public static boolean hasTargetPlayer() { return false; }
    /** Creates the 22 players of the match (slots 0-10 side 0, 11-21 side 1). */
    public static void init(boolean restore) {
        for (int i = 0; i < 22; i++) {
            players[i] = new PlayerUnit();
        }
        playView = GameLoop.fontNormal;
    }
    public static boolean inputEnabled;
    public static boolean intersectSegments(int ax, int az, int bx, int bz, int cx, int cz, int dx, int dz, Point out) { return false; }
    public static boolean isIdle() { return false; }
    public static boolean isOffenseTurn() { return false; }
    public static boolean isOffenseTurnSimple() { return false; }
    public static boolean isPassPlay(int a0) { return false; }
    public static int[] kickTable;
    public static int kickerIndex;
    public static int lastPlayIndex;
    public static boolean lineSet;
    public static boolean lockedOut;
    public static int[] moveTable;
    public static byte[][] offensePlayData;
    public static int[] offsetTable;
    public static PlayCall[] opponentPlayTable;
    public static boolean overlayActive;
    public static int[] passTable;
    public static int passerIndex;
    public static int penaltyDown;
    public static int penaltyPhase;
    public static int penaltySpotMs;
    public static int penaltyTeam;
    public static int penaltyType;
    public static int penaltyYards;
    public static int pendingPhase;
    public static int pendingPhaseSaved;
    public static int[] playIdPairs;
    public static boolean playInProgress;
    public static PlayerUnit playInProgressOf() { return players[ballCarrierIndex]; }
    public static boolean playLocked;
    public static int[] playSlots;
    public static int playStage;
    public static PlayCall[] playTable;
    public static FontBase playView;
    public static PlayerUnit[] players = new PlayerUnit[22];
    public static int[] pointsTable;
    public static int possessionSign() { return 0; }
    public static int possessionTeam;
    public static void preparePlay() { }
    public static int primaryPlayer;
    public static int punterIndex;
    public static int random() { return random.nextInt(); }
    public static boolean randomBoolean() { return (random() & 1) != 0; }
    public static int randomByte() { return random() & 255; }
    public static int randomRange(int lo, int hi) { return lo + (random() & 0x7fffffff) % (hi - lo + 1); }
    public static int receiverIndex;
    public static void refreshPlayers() { }
    public static void release() {
        for (int i = 0; i < 22; i++) {
            players[i] = null;
        }
        gamePhase = pendingPhase = 0;
    }
    public static void resetAllPlayers() { }
    /** A quarter's game clock: two minutes, run down by the time spent calling and running plays. */
    public static final int QUARTER_MS = 120000;
    public static int clockMs = QUARTER_MS;

    public static void resetClock() {
        clockMs = QUARTER_MS;
        GameState.clockMode = 1;
    }
    public static void resetGame(boolean full) { }
    public static void resetPlayClock() { }
    public static void resetState() { }
    public static boolean restoreGame() { return false; }
    public static int resultFlags;
    public static boolean resumeFlag;
    public static int returnerIndex;
    public static void roundClock() { }
    public static int[] routeTable;
    public static int[] runTable;
    public static void saveAndClear() { }
    public static int savedCount;
    public static int savedDistance;
    public static int savedPenaltyYards;
    public static int savedPhase;
    public static int savedPosition;
    public static int savedSnapshot;
    public static int savedTeam;
    public static int[] scoreDeltas = new int[2];
    public static int secondaryPlayer;
    public static void selectPlayer(int a0) { }
    public static int selectedIndex;
    public static void setActivePlayer(int a0) { }
    public static void setAllPlayerStates(int a0) { }
    public static void setDown(int a0) { }
    public static void setFieldPos(int a0) { }
    public static void setFlagEffect(byte type, int x, int z) { }
    public static void setFlagPlayer(byte type, PlayerUnit unit) { }
    public static void setKickingTeam(int a0) { }
    public static void setPenalty(int a0, int a1, int a2) { }
    public static void setPositionLimit(int a0) { }
    public static void setPossession(int a0) { }
    public static void setSelectedPlayer(int a0) { }
    public static void setTimeLimit(int a0) { }
    public static int setupFormation(PlayCall offense, PlayCall defense) { return 0; }
    public static int[] shoveSlots;
    public static boolean specialResult;
    public static int[] speedTable;
    public static int stageTicks;
    /** Sets up a new match: the rosters on the field, the teams' uniforms, the first phase. */
    public static boolean startGame() {
        GameState.resetSession();
        resetClock();
        GameFlow.finished = false;
        for (int i = 0; i < 22; i++) {
            players[i].roleProfile = PlayerRatings.rosters[i < 11 ? 0 : 1][i % 11];
        }
        possessionTeam = GameState.userSide;
        gamePhase = 0;
        pendingPhase = 1;
        stageTicks = 0;
        return true;
    }
    public static void startTimeout() { }
    public static void switchPlayer() { }
    public static int[] tackleTable;
    public static int targetIndex;
    public static PlayCall[] teamScores = chosenPlays;
    public static int tertiaryPlayer;
    public static int throwerIndex;
    /** Runs the clock down; at zero the quarter is over (clock mode 0). */
    public static void tickClock(int ms) {
        clockMs -= ms;
        if (clockMs <= 0) {
            clockMs = 0;
            GameState.clockMode = 0;
        }
    }
    public static boolean tickUsage() { return false; }
    public static boolean timeLimitActive;
    public static int timeLimitSeconds;
    public static boolean timeLimited;
    public static boolean timeoutActive;
    public static boolean timeoutMode;
    public static int timeoutMs;
    public static int timeoutState;
    public static int[] timingTable;
    public static void updatePlayerStates() { }
    public static void updatePlayers() { }
    public static void vibrate(int ms) { if (GameState.hasFlag(8)) { NFLMidlet.display.vibrate(ms); } }
    public static int[] yardsTable;
}
