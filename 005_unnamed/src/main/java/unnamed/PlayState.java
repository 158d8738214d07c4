package unnamed;

import com.ea.madden08.NFLMidlet;

/** The match model: players, possession, downs, penalties, clock, plays and the random source. */
public class PlayState {
    /**
     * The one random source behind every random helper below.
     */
    public static java.util.Random random = new java.util.Random();
    public static int activeIndex;
    /** Enters the pending phase (keeping the phase a pause interrupts) or counts a tick of this one. */
    public static void advanceStage() {
        // Entering pause (phase 5) remembers the phase it interrupts in pendingPhaseSaved.
        if (pendingPhase != gamePhase) {
            if (pendingPhase == 5) {
                pendingPhaseSaved = gamePhase;
            }
            gamePhase = pendingPhase;
            // stageTicks counts from 0 in each new phase, and updatePlayers does its setup at tick
            // 0.
            stageTicks = 0;
            // The end of a quarter shows its summary, headed by the quarter just played.
            if (gamePhase == 7) {
                GameState.summaryType = GameState.quarter;
                HudController.showSummary();
                // The page shows alone: the kick meter and the line-up's marks go.
                FieldView.resetLayout();
                FieldView.cancelFormation();
            }
        } else {
            stageTicks++;
        }
    }
    public static int applyDefense() { return 0; }
    public static void applyDefensiveFlag(byte type, PlayerUnit unit) { }
    /** Whether the defence's play keeps its end man back before the snap: a punt return. */
    public static boolean applyOffenseFlag(PlayCall play) { return (play.kind & 2) != 0; }
    public static int ballCarrierIndex;
    public static int ballCarrierSlot;
    public static int[] bitMasks;
    public static int[] blockSlots;
    public static int[] blockerIndices = new int[4];
    public static int blockingTarget;
    /** Tells every player the play's new state (the ball thrown, caught, kicked, across the line). */
    public static void broadcastPlayState(int state) {
        for (int i = 0; i < 22; i++) {
            players[i].onEvent(state, 0);
        }
    }
    /** The play book: five plays and five defences (formation 0 plays, 1 punt, 2 field goal), and each
     *  play's audibles (run, short pass, long pass). */
    public static void buildPlayMatrix() {
        String[] offense = {"HB Dive", "Slant", "Deep Post", "Punt", "Field Goal"};
        String[] defense = {"4-3 Base", "Blitz", "Cover 2", "Punt Return", "FG Block"};
        // Kind bits: 1 a run, 2 a punt, 4 a field goal; 0 is a pass. A defence keeps only bits 2
        // and 4.
        int[] kinds = {1, 0, 0, 2, 4};
        playTable = new PlayCall[5];
        opponentPlayTable = new PlayCall[5];
        offensePlayData = new byte[5][];
        defensePlayData = new byte[5][];
        for (int i = 0; i < 5; i++) {
            // The first three plays use formation 0, the punt uses 1 and the field goal uses 2.
            int formation = i < 3 ? 0 : i - 2;
            playTable[i] = new PlayCall(offense[i], formation, 0, new Rect2[0], i, 0, 0, kinds[i]);
            opponentPlayTable[i] = new PlayCall(defense[i], formation, 0, new Rect2[0], i, 0, 0, kinds[i] & 6);
            // The play's index, then its three audibles (0 to 2); a kick has none (-1).
            offensePlayData[i] = i < 3 ? new byte[] {(byte) i, 0, 1, 2} : new byte[] {(byte) i, -1, -1, -1};
            defensePlayData[i] = i < 3 ? new byte[] {(byte) i, 0, 1, 2} : new byte[] {(byte) i, -1, -1, -1};
        }
    }
    public static PlayCall[] chosenPlays = new PlayCall[2];
    /** Sets the line to gain ten yards (2880 units) past the spot, at most the goal line (-14400). */
    public static void clampQTarget() {
        // A spot of 5760 gives 2880. A spot of -12000 would give -14880, so it is held at the goal
        // line.
        savedPosition = savedDistance - 2880;
        if (savedPosition < -14400) {
            savedPosition = -14400;
        }
    }
    /** A free kick or a try starts clean: no flags of the last play carry over. */
    public static void clearDirtyFlag() { flagCount = 0; flagType = 0; flagPlayer = null; }
    /** Before the snap: no outcome yet (the play is live until setResult), no flags, nobody holding the ball. */
    public static void clearResult() {
        resultType = 0;
        clearDirtyFlag();
        specialResult = false;
        playInProgress = false;
        // -1 means no such player.
        ballCarrierIndex = passerIndex = receiverIndex = returnerIndex = -1;
        kickerIndex = punterIndex = coverageTarget = tertiaryPlayer = -1;
    }
    /** The plays both teams called are gone until the next call. */
    public static void clearPlays() { chosenPlays[0] = chosenPlays[1] = null; }
    /** The ball flies at full speed. */
    public static void clearSlowMotion() { slowMotion = false; }
    public static boolean clockPaused;
    public static boolean clockRunning;
    public static void closeOverlay() { overlayActive = false; }
    public static int contactResult(PlayerUnit a, PlayerUnit b) { return 0; }
    public static boolean controlledFlag;
    public static int coverageTarget;
    public static PlayCall currentPlay;
    public static byte[][] defensePlayData;
    public static int[] defenseSlots;
    public static int distanceOut;
    public static int[] diveSlots;
    /** The time-out is over (at the snap): its banner goes. */
    public static void endTimeout() { timeoutActive = timeoutMode = false; }
    public static int[] fieldOffsets = new int[11];
    /** The user's player with the most yards in this category (0 passing, 1 rushing, 2 receiving) or the
     *  most tackles (3 defence): the base of his record in GameState.playerStats, -1 while none has a number. */
    public static int findBestPlayer(int category) {
        int[] stats = GameState.playerStats[category];
        // The key is yards, at offset 1, for categories 0 to 2, and tackles, at offset 2, for
        // defence.
        int key = category == 3 ? 2 : 1;
        int best = -1;
        for (int base = 0; base < stats.length; base += 4) {
            // An all-zero record is skipped. On a tie the earlier player keeps the lead, because
            // the test is strictly greater.
            if ((stats[base + 1] | stats[base + 2] | stats[base + 3]) != 0 && (best == -1 || stats[base + key] > stats[best + key])) {
                best = base;
            }
        }
        return best;
    }
    public static int flagCount;
    public static PlayerUnit flagPlayer;
    public static int flagType;
    public static int flagYardage;
    public static int[] formationSlots;
    public static int gamePhase;
    /** The user's player; while he controls none (-1), the first of the side 0 players stands for him. */
    public static PlayerUnit getActivePlayer() { return players[activeIndex < 0 ? 0 : activeIndex]; }
    public static PlayerUnit getBallCarrier() { return players[ballCarrierIndex]; }
    /** The player the user controls. */
    public static int getControlledIndex() { return activeIndex; }
    /** The offence's play: its place in the play book. */
    public static int getCurrentPlayBook() { return currentPlay.index; }
    public static PlayerUnit getCurrentPlayer() { return players[selectedIndex]; }
    /** A kicker's range in yards past the spot's ten. */
    public static int getKickRange(int team) { return 35; }
    public static PlayerUnit getKicker() { return players[kickerIndex]; }
    public static int[] grappleSlots;
    public static boolean halfEnded;
    public static boolean hasActivePlayer() { return activeIndex != -1; }
    public static boolean hasBall;
    public static boolean hasPossession;
    /** Whether the user controls a player, whose name shows in the line-up. */
    public static boolean hasTargetPlayer() { return hasActivePlayer(); }
    /** Creates the 22 players of the match (slots 0-10 side 0, 11-21 side 1). */
    public static void init(boolean restore) {
        for (int i = 0; i < 22; i++) {
            players[i] = new PlayerUnit();
        }
        playView = GameLoop.fontNormal;
    }
    public static boolean inputEnabled;
    public static boolean intersectSegments(int ax, int az, int bx, int bz, int cx, int cz, int dx, int dz, Point out) { return false; }
    /** The play is live until an outcome is set. */
    public static boolean isIdle() { return resultType == 0; }
    /** True while the kickoff is an onside kick; this play book has none. */
    public static boolean isOffenseTurn() { return false; }
    public static boolean isOffenseTurnSimple() { return false; }
    /** Whether this play of the book is a pass. */
    public static boolean isPassPlay(int index) { return (playTable[index].kind & 7) == 0; }
    public static int kickerIndex;
    public static int lastPlayIndex;
    public static boolean lineSet;
    public static boolean lockedOut;
    public static byte[][] offensePlayData;
    public static int[] offsetTable;
    public static PlayCall[] opponentPlayTable;
    public static boolean overlayActive;
    public static int passerIndex;
    public static int penaltyDown;
    public static int penaltyPhase;
    public static int resultSpotZ;
    public static int penaltyTeam;
    public static int resultType;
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
    public static int possessionSign() { return possessionTeam == GameState.userSide ? 1 : -1; }
    public static int possessionTeam;
    /** Before the line-up: the last play's outcome, flags and slow motion are gone. */
    public static void preparePlay() {
        clearResult();
        slowMotionSet = slowMotion = false;
    }
    public static int primaryPlayer;
    public static int punterIndex;
    public static int random() { return random.nextInt(); }
    public static boolean randomBoolean() { return (random() & 1) != 0; }
    public static int randomByte() { return random() & 255; }
    /**
     * Both ends are included: (0, 2) gives 0, 1 or 2. The mask keeps the value non-negative; hi
     * must be at least lo.
     */
    public static int randomRange(int lo, int hi) { return lo + (random() & 0x7fffffff) % (hi - lo + 1); }
    public static int receiverIndex;
    /** The moment of play has changed hands: nobody is still charging, blocked or about to pass. */
    public static void refreshPlayers() {
        for (int i = 0; i < 22; i++) {
            players[i].isCharging = players[i].pendingPass = players[i].steering.engaged = false;
        }
    }
    public static void release() {
        for (int i = 0; i < 22; i++) {
            players[i] = null;
        }
        gamePhase = pendingPhase = 0;
    }
    /** Before the next play every player is back to his plain state, holding nothing. */
    public static void resetAllPlayers() {
        setAllPlayerStates(0);
        for (int i = 0; i < 22; i++) {
            players[i].hasBall = false;
            players[i].animState.currentId = -1;
        }
    }
    /** A quarter's game clock: two minutes, run down by the time spent calling and running plays. */
    public static final int QUARTER_MS = 120000;
    public static int clockMs = QUARTER_MS;

    public static void resetClock() {
        clockMs = QUARTER_MS;
        GameState.clockMode = 1;
    }
    /** A new match from its opening kickoff (full: with no score or statistics left); a last match played
     *  to its end goes on the record first, once. */
    public static void resetGame(boolean full) {
        // The last match goes on the record before gameFinished is cleared, so it is committed
        // only once.
        if (GameFlow.gameFinished) {
            PlayerRatings.commitRatings();
        }
        GameFlow.finished = GameFlow.quitRequested = GameFlow.gameFinished = GameFlow.overtimeFinished = false;
        if (full) {
            GameState.scores[0] = GameState.scores[1] = 0;
            for (int i = 0; i < 2; i++) {
                GameState.rushUnits[i] = GameState.passUnits[i] = GameState.possessionTime[i] = 0;
            }
            for (int i = 0; i < GameState.playerStats.length; i++) {
                // Fresh zeroed arrays, keeping each category's size.
                GameState.playerStats[i] = new int[GameState.playerStats[i].length];
            }
        }
        // The kicking team kicks from its 30 (5760), as after half time.
        setKickingTeam(GameState.kickoffSide);
        possessionTeam = GameState.kickoffSide;
        GameState.mode = 1;
        setDown(0);
        // At 288 units a yard with 0 at midfield, 5760 is 20 yards on the kicking team's side of
        // midfield.
        setFieldPos(5760);
        clampQTarget();
        // The line to gain is 10 yards (2880) past the spot: 2880.
        GameState.yardLimit = savedPosition;
        clearDirtyFlag();
        resetClock();
    }
    /** A new play: the engine's once-a-play state may start again. */
    public static void resetPlayClock() { timeoutState = 0; }
    /** Takes the down, spot, line to gain, offence and kind of play into the outcome's working values. */
    public static void resetState() {
        // Working copies that the play's outcome edits; saveAndClear puts them back.
        savedTeam = GameState.userSide;
        savedCount = GameState.subMode;
        savedDistance = GameState.fieldPos;
        savedPosition = GameState.yardLimit;
        savedPhase = GameState.mode;
        savedPenaltyYards = 0;
    }
    /** Puts the match GameState holds back on the field: the rosters on the players, its first phase. */
    public static boolean restoreGame() {
        for (int i = 0; i < 22; i++) {
            // Slots 0-10 take roster 0 and slots 11-21 take roster 1, by slot modulo 11.
            players[i].roleProfile = PlayerRatings.rosters[i < 11 ? 0 : 1][i % 11];
        }
        gamePhase = 0;
        // The next advanceStage enters phase 1 with its tick count at 0.
        pendingPhase = 1;
        stageTicks = 0;
        return true;
    }
    public static int resultFlags;
    public static boolean resumeFlag;
    public static int returnerIndex;
    /** The clock goes back to a whole second. */
    public static void roundClock() {
        // 7350 ms becomes 7000.
        clockMs -= clockMs % 1000;
    }
    /** Commits the outcome: the points scored, the next offence, down, spot, line to gain and kind of play. */
    public static void saveAndClear() {
        // Must come before the spot changes: keepStats measures the gain from the old fieldPos.
        keepStats();
        for (int i = 0; i < 2; i++) {
            GameState.scores[i] += scoreDeltas[i];
            // Cleared after adding so a delta counts only once.
            scoreDeltas[i] = 0;
        }
        GameState.userSide = savedTeam;
        GameState.mode = savedPhase;
        setDown(savedCount);
        setFieldPos(savedDistance);
        GameState.yardLimit = savedPosition;
        lastPlayIndex = currentPlay != null ? currentPlay.index : 0;
    }
    public static int savedCount;
    public static int savedDistance;
    public static int savedPenaltyYards;
    public static int savedPhase;
    public static int savedPosition;
    public static int savedSnapshot;
    public static int savedTeam;
    public static int[] scoreDeltas = new int[2];
    public static int secondaryPlayer;
    /** This player now holds the ball. */
    public static void selectPlayer(int index) {
        selectedIndex = ballCarrierIndex = index;
        playInProgress = true;
    }
    public static int selectedIndex;
    public static void setActivePlayer(int index) { activeIndex = index; }
    public static void setAllPlayerStates(int state) {
        for (int i = 0; i < 22; i++) {
            players[i].playState = state;
        }
    }
    /**
     * Sets the shown down and the working down together.
     */
    public static void setDown(int down) { GameState.subMode = savedCount = down; }
    /** Puts the ball on this spot (the line of scrimmage), in the offence's units: -14400 is the goal it attacks. */
    public static void setFieldPos(int z) {
        // One spot for all four fields; the ball goes back to the middle across the field.
        GameState.fieldPos = GameState.lineOfScrimmage = GameState.losPos = savedDistance = z;
        GameState.spotX = 0;
    }
    /** A flag on the play (type 0 takes it back), thrown where the ball is. */
    public static void setFlagEffect(byte type, int x, int z) { flagType = type; flagYardage = z; }
    /** A flag on this player (3: offside at the snap). */
    public static void setFlagPlayer(byte type, PlayerUnit unit) { flagType = type; flagPlayer = unit; }
    /** A kickoff by this team: the other team gets the ball. */
    public static void setKickingTeam(int team) { GameState.userSide = savedTeam = team ^ 1; }
    /** Ends the play with this outcome (1 down, 2 kick return, 3 dead ball, 4 touchdown, 5 safety, 6 incomplete,
     *  7 kick good, 8 kick missed, 9 touchback, 10 penalty) at this spot. */
    public static void setResult(int type, int x, int z) {
        resultType = type;
        GameState.spotX = x;
        resultSpotZ = z;
    }
    public static void setPositionLimit(int z) { savedDistance = z; }
    /** The ball changes sides in the play: this side is the offence of the result, while possessionTeam
     *  stays the side the field is seen from. */
    public static void setPossession(int side) { GameState.userSide = side; }
    public static void setSelectedPlayer(int index) { selectedIndex = index; }
    /** Slows the ball's flight to this percent of its speed for the rest of the play (50 a pass, 75 a kick). */
    public static void setSlowMotion(int percent) {
        slowMotionSet = slowMotion = true;
        slowPercent = percent;
    }
    /** Lines both teams up at the spot: the offence (the side with the ball) behind the line, the defence
     *  in front of it, each slot 0 its passer or middle defender. */
    public static int setupFormation(PlayCall offense, PlayCall defense) {
        currentPlay = offense;
        for (int i = 0; i < 22; i++) {
            PlayerUnit unit = players[i];
            int slot = i % 11;
            // Depth behind or ahead of the line: slot 0 at 576 (2 yards), 1-5 at 288, 6 at 2016,
            // 7-10 at 576. Across: 1-5 at -1280 to 1280, 7 at -4608, 8 at -3072, 9 at 4608, 10 at
            // 6144.
            int depth = slot == 0 ? 576 : slot < 6 ? 288 : slot == 6 ? 2016 : 576;
            int x = slot == 0 || slot == 6 ? 0 : slot < 6 ? 640 * (slot - 3) : 1536 * (slot < 9 ? slot - 10 : slot - 6);
            // The offence attacks -14400, so behind the line means a larger z.
            if (unit.sideIndex == possessionTeam) {
                unit.setPosition(x, GameState.lineOfScrimmage + depth);
            } else if (slot == 0 && (GameState.mode == 1 || (defense.kind & 2) != 0)) {
                // The deep man waits 40 yards away for a kickoff or punt.
                unit.setPosition(0, Math.max(GameState.lineOfScrimmage - 11520, -14400));
            } else {
                // The defence stands 576 in front of the line plus its depth. Its slot 0 stands
                // 1440 farther, 2016 in all.
                unit.setPosition(x, GameState.lineOfScrimmage - 576 - (slot == 0 ? 1440 : depth));
            }
            unit.onField = true;
            unit.hasBall = false;
            unit.lastChoice = -1;
            // A kick's catcher or returner starts the next play afresh, as every other player does.
            unit.playState = 0;
        }
        // Slot 0 of the offence holds the ball at the snap.
        ballCarrierIndex = possessionTeam * 11;
        // The play's yards count from the line (a kick's return from its catch, where Ball sets it).
        penaltyDown = GameState.lineOfScrimmage;
        // 1 for a pass or a kick, 0 for a run.
        return (offense.kind & 1) == 0 ? 1 : 0;
    }
    public static int[] shoveSlots;
    public static boolean specialResult;
    public static int stageTicks;
    /** Sets up a new match: its settings, its opening kickoff, the rosters on the field, the first phase. */
    public static boolean startGame() {
        GameState.resetSession();
        resetGame(true);
        return restoreGame();
    }
    /** A time-out: the clock stops until the next line-up, and "Time-out." shows until the snap. */
    public static void startTimeout() {
        timeoutActive = timeoutMode = clockPaused = true;
        roundClock();
    }
    /** The user takes over his player nearest the ball. */
    public static void switchPlayer() {
        // Only side 0 players (slots 0-10) are candidates, and never the carrier. With no
        // candidate, activeIndex stays as it was.
        int best = Integer.MAX_VALUE;
        for (int i = 0; i < 11; i++) {
            int dist = players[i].distanceToBallSq();
            if (i != ballCarrierIndex && dist < best) {
                best = dist;
                activeIndex = i;
            }
        }
    }
    public static int targetIndex;
    /**
     * The same array as chosenPlays, so clearPlays empties both.
     */
    public static PlayCall[] teamScores = chosenPlays;
    public static int tertiaryPlayer;
    public static int throwerIndex;
    /** Runs the clock down while it runs; at zero the quarter is over (clock mode 0). */
    public static void tickClock(int ms) {
        if (clockPaused) {
            return;
        }
        // The side with the ball keeps the seconds the clock runs down.
        GameState.possessionTime[GameState.userSide] += clockMs / 1000 - Math.max(clockMs - ms, 0) / 1000;
        clockMs -= ms;
        if (clockMs <= 0) {
            clockMs = 0;
            GameState.clockMode = 0;
        }
    }
    /** Uses up a down; true when the fourth is gone (the ball goes over on downs). */
    public static boolean tickUsage() { return ++savedCount > 3; }
    public static boolean slowMotionSet;
    public static int slowPercent;
    public static boolean slowMotion;
    /** A player's step, slowed with the ball while a pass or kick is in the air. */
    static int slowed(int step) { return slowMotion ? step * slowPercent / 100 : step; }
    public static boolean timeoutActive;
    public static boolean timeoutMode;
    public static int timeoutMs;
    public static int timeoutState;
    /** A picked-up kick or loose ball belongs to the side of the player holding it. */
    public static void updatePlayerStates() {
        if (selectedIndex != -1) {
            GameState.userSide = players[selectedIndex].sideIndex;
        }
    }
    /** The compass of the keys (0 up, clockwise): the x and z of one step. */
    public static final int[] STEP_X = {0, 68, 96, 68, 0, -68, -96, -68};
    public static final int[] STEP_Z = {-96, -68, 0, 68, 96, 68, 0, -68};

    /** A tick of the live play: the user's player runs with the keys, the ball carrier's team runs its
     *  routes and the other team pursues; a pass, a tackle, the goal line or the sideline ends it.
     *  The field is seen from the team with the ball (possessionTeam): it attacks the goal at -14400. */
    public static void updatePlayers() {
        // Only the live play of phase 4 moves players; after an outcome is set, nothing moves.
        if (gamePhase != 4 || !isIdle()) {
            return;
        }
        int offense = possessionTeam * 11;
        if (stageTicks == 0) {
            // Only a run or pass from scrimmage starts with a carrier; kicks and kickoffs start
            // with the ball loose.
            playInProgress = (currentPlay.kind & 6) == 0 && GameState.mode != 1;
            if (GameState.mode == 1) {
                // The kicker runs up to the ball on the tee (Ball mode 32); the other team's deep man returns it.
                kickerIndex = offense;
                returnerIndex = (possessionTeam ^ 1) * 11;
            } else if ((currentPlay.kind & 1) != 0) {
                // A run hands off to slot 6, the deep back. A user who held the passer takes over
                // the back.
                selectPlayer(offense + 6);
                if (activeIndex == offense) {
                    setActivePlayer(ballCarrierIndex);
                }
            } else if ((currentPlay.kind & 4) != 0) {
                kickerIndex = offense;
                // A kick goes to Ball at tick 0. Afterwards a field goal's players stand still, as
                // the check below makes them.
                Ball.kickFieldGoal();
                return;
            } else if ((currentPlay.kind & 2) != 0) {
                punterIndex = offense;
                Ball.kickBall(players[offense]);
                return;
            }
        }
        if ((currentPlay.kind & 4) != 0 && GameState.mode != 1) {
            return;
        }
        if (!playInProgress) {
            // Nobody holds the ball: the kicker runs up to it on the tee, and the others run to where
            // a kick or pass comes down, or to the loose ball.
            boolean flying = Ball.mode == 2 || Ball.mode == 64 || Ball.mode == 128;
            blockerPos.x = flying ? Ball.targetX : Ball.cameraPos.x;
            blockerPos.z = flying ? Ball.targetZ : Ball.cameraPos.z;
            for (int i = 0; i < 22; i++) {
                if (i == activeIndex) {
                    moveByKeys(players[i]);
                } else if (Ball.mode != 32 || i == kickerIndex) {
                    players[i].steering.steerTo(blockerPos);
                    players[i].steering.updateSteering();
                }
            }
            return;
        }
        PlayerUnit carrier = players[ballCarrierIndex];
        // The carrier runs for the goal his team attacks: -14400, or +14400 for the kick's returner.
        int goal = carrier.sideIndex == possessionTeam ? -14400 : 14400;
        // The carrier is still the passer in slot 0 and nothing has been thrown. The user throws
        // with FIRE, and the computer throws after 8 ticks.
        if (ballCarrierIndex == offense && GameState.mode != 1 && passerIndex == -1
                && (activeIndex == offense ? (ButtonMap.pressedSnapshot & 0x10100) != 0 : stageTicks > 8)) {
            throwPass(carrier);
            return;
        }
        for (int i = 0; i < 22; i++) {
            PlayerUnit unit = players[i];
            if (i == activeIndex) {
                moveByKeys(unit);
                continue;
            }
            if (unit.sideIndex != carrier.sideIndex) {
                unit.steering.steerTo(carrier.position);
                unit.steering.engaged = false;
                // A defender within 480 of any blocker in slots 1-5 of the carrier's team is
                // engaged.
                for (int b = carrier.sideIndex * 11 + 1; b < carrier.sideIndex * 11 + 6; b++) {
                    if (apart(players[b], unit) < 480) {
                        unit.steering.engaged = true;
                    }
                }
            } else {
                blockerPos.x = unit.position.x;
                // A passer holds his ground until he throws; receivers (slots 7 to 10) run their routes.
                blockerPos.z = i == ballCarrierIndex && i != offense ? goal : i % 11 > 6 ? unit.position.z + goal / 5 : unit.position.z;
                unit.steering.steerTo(blockerPos);
            }
            unit.steering.updateSteering();
        }
        Ball.cameraPos.x = carrier.position.x;
        Ball.cameraPos.z = carrier.position.z;
        for (int i = (carrier.sideIndex ^ 1) * 11, end = i + 11; i < end; i++) {
            // A defender within 576 (2 yards) tackles the carrier. A kick return tackle gives
            // result 2.
            if (apart(players[i], carrier) < 576) {
                tertiaryPlayer = i;
                vibrate(200);
                // Brought down in his own end zone: a safety.
                setResult(GameState.mode == 1 ? 2 : carrier.position.z * goal <= -14400 * 14400 ? 5 : 1, carrier.position.x, carrier.position.z);
                return;
            }
        }
        // Multiplying by goal makes one test work for both directions; the touchdown is spotted at
        // the goal line.
        if (carrier.position.z * goal >= 14400 * 14400) {
            setResult(4, carrier.position.x, goal);
        } else if (carrier.position.x < -7680 || carrier.position.x > 7680) {
            setResult(GameState.mode == 1 ? 2 : 1, carrier.position.x, carrier.position.z);
        } else if (carrier.position.z * goal < -17280 * 14400) {
            // Out over the end line behind his own goal: a safety.
            setResult(5, carrier.position.x, carrier.position.z);
        }
    }

    public static Vector3 blockerPos = new Vector3();

    /** A play from scrimmage goes into the statistics: the offence's (possessionTeam's) yards by run or
     *  pass, and the records of the user's players that passed, ran, caught, tackled or intercepted. */
    static void keepStats() {
        // Only plays from scrimmage that are not kicks count.
        if (GameState.mode == 1 || GameState.mode == 2 || currentPlay == null || (currentPlay.kind & 6) != 0) {
            return;
        }
        boolean kept = ballCarrierIndex != -1 && players[ballCarrierIndex].sideIndex == possessionTeam;
        // Positive means forward, since the offence attacks -14400: a spot at 0 and a result at
        // -2880 gain 2880 (10 yards).
        int gain = GameState.fieldPos - resultSpotZ;
        int touchdown = resultType == 4 ? 1 : 0;
        if (kept && (resultType == 1 || resultType == 4)) {
            if (passerIndex != -1) {
                GameState.passUnits[possessionTeam] += gain;
                record(0, passerIndex, gain, touchdown, 0);
                record(2, ballCarrierIndex, gain, touchdown, 1);
            } else {
                GameState.rushUnits[possessionTeam] += gain;
                record(1, ballCarrierIndex, gain, touchdown, 1);
            }
        } else if (ballCarrierIndex != -1 && passerIndex != -1) {
            // A pass the offence did not keep: the passer gets an attempt and a catch by the other
            // side counts as an interception.
            record(0, passerIndex, 0, 0, 1);
            record(3, ballCarrierIndex, 0, 0, 1);
        }
        if (resultType == 1 && tertiaryPlayer != -1 && ballCarrierIndex != -1
                && players[tertiaryPlayer].sideIndex != players[ballCarrierIndex].sideIndex) {
            // The passer brought down before he throws: a sack.
            boolean sack = kept && passerIndex == -1 && ballCarrierIndex == possessionTeam * 11;
            record(3, tertiaryPlayer, sack ? 1 : 0, 1, 0);
        }
    }

    /** Adds to the record of a player of the user's team (0 to 10) in this category. */
    static void record(int category, int index, int first, int second, int third) {
        // Only slots 0-10, the user's team, keep records; any other index is ignored.
        if (index >= 0 && index < 11) {
            int[] stats = GameState.playerStats[category];
            // Each record's first entry is the player's own slot, which findBestPlayer's caller
            // reads.
            stats[index * 4] = index;
            stats[index * 4 + 1] += first;
            stats[index * 4 + 2] += second;
            stats[index * 4 + 3] += third;
        }
    }

    /** How far apart two players are, across plus along the field. */
    static int apart(PlayerUnit a, PlayerUnit b) {
        // Across plus along, with no square root: 300 across and 400 along make 700.
        return Math.abs(a.position.x - b.position.x) + Math.abs(a.position.z - b.position.z);
    }

    static void moveByKeys(PlayerUnit unit) {
        if ((ButtonMap.heldSnapshot & 0xf0ff) != 0) {
            int dir = ButtonMap.maskToIndex(ButtonMap.heldSnapshot & 0xf0ff);
            unit.position.x += slowed(STEP_X[dir]);
            unit.position.z += slowed(STEP_Z[dir]);
        }
    }

    /** The passer throws to the receiver (slots 7 to 10) with the most room; Ball flies it to him. */
    static void throwPass(PlayerUnit passer) {
        int best = -1;
        int room = -1;
        // Receivers are slots 7-10. Room is the distance to the nearest defender; on a tie the
        // earlier receiver is kept.
        for (int r = 7; r < 11; r++) {
            PlayerUnit receiver = players[possessionTeam * 11 + r];
            int near = Integer.MAX_VALUE;
            for (int i = (possessionTeam ^ 1) * 11, end = i + 11; i < end; i++) {
                near = Math.min(near, apart(players[i], receiver));
            }
            if (near > room) {
                room = near;
                best = receiver.slotIndex;
            }
        }
        passerIndex = passer.slotIndex;
        receiverIndex = best;
        SoundPlayer.playSound(5832710);
        playInProgress = false;
        // While the pass flies nobody holds the ball, so updatePlayers runs everyone to where it
        // comes down.
        ballCarrierIndex = -1;
        Ball.aimAt(passerIndex, best);
    }
    /**
     * Only when the vibration option (flag 8) is on.
     */
    public static void vibrate(int ms) { if (GameState.hasFlag(8)) { NFLMidlet.display.vibrate(ms); } }
    public static int[] yardsTable;
}
