/*
 * Chooses and applies moves for Dealer.player0 and keeps its animation and power-bar state.
 * takeAction runs chooseAction, which rolls against the weight row set by loadLevel, sizes bets
 * and raises with computeBetSize, applies the move, sets phase and message, and for chip moves
 * updates the GameState count arrays. Between hands, updateRaise moves PowerBar by steps from
 * raiseSizes according to Dealer.lastWinnerFlags, and updateThresholds averages player1's round
 * totals into the thresholds pickAction compares against. loadLevel must run before any move,
 * since it sets currentWeights and the animation frames.
 */
import javax.microedition.lcdui.Graphics;

public final class PlayScreen {
    private static Animation[] animations;
    private static SpriteRenderer renderer = new SpriteRenderer();
    public static boolean actionPending;
    public static byte turnState;
    public static boolean showHint;
    public static boolean roundOver;
    /**
     * Starting thresholds, restored by reset.
     */
    private static final int[] initialSteps = {25, 45};
    private static final int[] thresholds = new int[2];
    /**
     * Each row holds three groups of five weights (bet, raise, check when raise is listed first,
     * other check, fold); pickAction picks the group by adding 0, 5 or 10, and strategyIndex picks
     * the row.
     */
    public static int[][] actionWeights = {{100, 80, 20, 0, 0, 30, 10, 60, 40, 30, 30, 0, 90, 60, 10},
            {100, 80, 20, 0, 0, 70, 25, 65, 20, 10, 50, 0, 90, 40, 10},
            {100, 90, 10, 0, 0, 70, 15, 75, 20, 10, 50, 0, 90, 40, 10}};
    /**
     * Per levelIndex, six power-bar step sizes that updateRaise selects by index 0 to 5.
     */
    private static final int[][] raiseSizes = {{25, 28, 35, 60, 80, 100}, {15, 18, 25, 40, 50, 70}, {10, 12, 18, 30, 40, 60}};
    public static int[] currentWeights;
    public static int strategyIndex;
    public static int levelIndex = 0;
    public static byte difficulty;
    public static int streak;
    public static int handCount;
    public static int startBankroll;
    /** Transition phase driven by GameFlow: 0 idle, 1 first animation, 2 return animation. */
    public static int phase;
    public static boolean savedHoldFlag;
    public static boolean savedHoldFlagAlt;

    public static void tick(int dt) {
        renderer.tick(dt);
    }

    public static void reset() {
        streak = 0;
        handCount = 0;
        startBankroll = 0;
        thresholds[0] = initialSteps[0];
        thresholds[1] = initialSteps[1];
    }

    public static void syncStartBankroll() {
        startBankroll = Dealer.player0.bankroll;
    }

    /**
     * Running average with truncation: threshold 25 and a round total of 45 give 35.
     */
    public static void updateThresholds() {
        thresholds[0] = (thresholds[0] + Dealer.player1.roundTotals[0]) / 2;
        thresholds[1] = (thresholds[1] + Dealer.player1.roundTotals[1]) / 2;
    }

    /**
     * Case 70 adds a step to the bar; later conditions overwrite earlier ones, so the last one
     * that holds sets the step. startBankroll is the divisor and must be nonzero. Example: start
     * 1000, now 350 is a 65 percent loss, which selects index 2.
     */
    public static void updateRaise() {
        switch (Dealer.lastWinnerFlags) {
            case 70: {
                handCount++;
                streak = 0;
                int lossPercent = (startBankroll - Dealer.player0.bankroll) * 100 / startBankroll;
                int raiseStep = raiseSizes[levelIndex][0];
                if (lossPercent >= 60) {
                    raiseStep = raiseSizes[levelIndex][2];
                }
                // handCount counts case-70 results since the last case 71 and wraps at five, so
                // every fifth in a row uses index 3.
                if (handCount == 5) {
                    raiseStep = raiseSizes[levelIndex][3];
                    handCount = 0;
                }
                if (Dealer.player0.handStrength() >= 2227759) {
                    raiseStep = raiseSizes[levelIndex][4];
                }
                if (Dealer.player0.roundTotals[1] > 75 && Dealer.showdown && Pile.cardCount == 5) {
                    raiseStep = raiseSizes[levelIndex][5];
                }
                PowerBar.setPercent(PowerBar.fillPercent + raiseStep);
                break;
            }
            case 71: {
                streak++;
                handCount = 0;
                int gainPercent = (Dealer.player0.bankroll - startBankroll) * 100 / startBankroll;
                if (Dealer.player0.roundTotals[1] > 75 && Dealer.player1.hasFolded) {
                    int raiseStep = raiseSizes[levelIndex][1];
                    PowerBar.setPercent(PowerBar.fillPercent + raiseStep);
                }
                // A full bar empties when the streak is exactly 4 or the gain reaches 65 percent.
                if (PowerBar.fillPercent == 100 && (streak == 4 || gainPercent >= 65)) {
                    PowerBar.setPercent(0);
                    streak = 0;
                }
                break;
            }
        }
    }

    public static void render(Graphics graphics) {
        renderer.draw(graphics, GameState.sideX, GameState.bottom - 3);
    }

    public static void setFrame(int i) {
        renderer.setFrame(i);
    }

    public static void clearPending() {
        actionPending = false;
    }

    /**
     * Playing null stops the renderer before animations is dropped; collection and a 300 ms sleep
     * follow.
     */
    public static void release() {
        renderer.play(null, 0, false, 0);
        animations = null;
        AppUtil.crc32((byte[]) null, 0, 0, 0);
        Runtime.getRuntime().gc();
        System.gc();
        AppUtil.sleep(300L);
    }

    /**
     * difficulty indexes GameConfig for the name and strategy row; animation 8 starts once frames
     * are loaded.
     */
    public static void loadLevel() {
        Dealer.player0.name = GameConfig.playerNames[difficulty];
        strategyIndex = GameConfig.playerStates[difficulty];
        currentWeights = actionWeights[strategyIndex];
        PowerBar.setPercent(0);
        animations = MapLoader.loadFrames(0, -1);
        playSprite(8);
    }

    /**
     * actionPending stays true until clearPending or checkRound clears it.
     */
    public static void playSprite(int i) {
        renderer.play(animations[i], 1, false, 1);
        actionPending = true;
    }

    /**
     * Clears actionPending when seat is 1 and the track's segment index in info[8] is the last
     * one, one below the segment count PositionTracker keeps in info[7].
     */
    public static void checkRound(int seat, int[][] track) {
        int[] info = track[0];
        if (((seat == 1 ? 1 : 0) & (info[8] + 1 == info[7] ? 1 : 0)) != 0) {
            actionPending = false;
        }
    }

    /**
     * Each branch sets the ActionState code (and, for bet or raise, the amount those methods
     * read), applies the move to Dealer.player0, sets ScreenState.phase 1 to 5, clears
     * ActionState, shows the message and saves the flow state.
     */
    public static void takeAction(byte[] bs) {
        byte action;
        switch (action = chooseAction(bs)) {
            case 92:
                ActionState.setAction((byte) 92);
                Dealer.player0.fold();
                ScreenState.phase = 1;
                ActionState.reset();
                GameState.showMessage(Check.foldMsg, -1);
                GameFlow.saveState(7, true);
                return;
            case 93:
                ActionState.setAction((byte) 93);
                Dealer.player0.check();
                ScreenState.phase = 2;
                ActionState.reset();
                GameState.showMessage(Check.checkMsg, -1);
                GameFlow.saveState(3, false);
                return;
            case 94:
                ActionState.setAction((byte) 94);
                int callAmount = Dealer.player0.call();
                ScreenState.phase = 3;
                ActionState.reset();
                GameState.showMessage(Check.callMsg, callAmount);
                GameFlow.saveState(1, false);
                updateHandThresholds();
                return;
            case 95:
                int amount = computeBetAmount();
                ActionState.setAction((byte) 95);
                ActionState.setAmount(amount);
                Dealer.player0.bet();
                ScreenState.phase = 4;
                ActionState.reset();
                GameState.showMessage(Check.betMsg, amount);
                GameFlow.saveState(1, false);
                updateHandThresholds();
                return;
            case 96:
                int raiseAmount = computeRaiseAmount();
                ActionState.setAction((byte) 96);
                ActionState.setAmount(raiseAmount);
                Dealer.player0.raise();
                ScreenState.phase = 5;
                ActionState.reset();
                GameState.showMessage(Check.raiseMsg, raiseAmount);
                GameFlow.saveState(1, false);
                updateHandThresholds();
                return;
            default:
                Check.fail("AI doesn't know how to do action " + Check.actionName(action));
                return;
        }
    }

    private static byte chooseAction(byte[] bs) {
        int player;
        byte action;
        // Uses roundTotals index 0 when ScreenState.roundIndex is 60 and index 1 otherwise; the
        // 102 returned for an unset total makes the require throw.
        Check.require((action = pickAction(player = ScreenState.roundIndex == 60 ? 0 : 1, bs)) != 102, "AI selected invalid action!");
        return action;
    }

    private static byte pickAction(int playerIndex, byte[] availableActions) {
        int aggressionBonus = 0;
        int foldWeight = -1;
        int checkWeight = -1;
        int betWeight = -1;
        int stateBase;
        boolean stateFold = false;
        boolean stateCheck = false;
        int foldBase;
        int opponentBet = Dealer.player0.roundTotals[playerIndex];
        int opponentBetThreshold = thresholds[playerIndex];
        if (opponentBet == -1) {
            return 102;
        } else {
            // A full bar shifts to the third weight group; otherwise a round total at or below its
            // threshold shifts to the second.
            if (PowerBar.fillPercent == 100) {
                aggressionBonus = 10;
            } else if (opponentBet <= opponentBetThreshold) {
                aggressionBonus = 5;
            }
            // Later entries overwrite earlier ones; stateFold records whether a bet (true) or
            // raise was offered, stateCheck whether a check (true) or call was.
            for (int j = 0; j < availableActions.length; j++) {
                switch (availableActions[j]) {
                    case 95:
                        betWeight = currentWeights[0 + aggressionBonus];
                        stateFold = true;
                        break;
                    case 96:
                        betWeight = currentWeights[1 + aggressionBonus];
                        stateFold = false;
                        break;
                    case 93:
                        if (availableActions[0] == 96) {
                            checkWeight = currentWeights[2 + aggressionBonus];
                        } else {
                            checkWeight = currentWeights[3 + aggressionBonus];
                        }
                        stateCheck = true;
                        break;
                    case 94:
                    case 100:
                        checkWeight = currentWeights[2 + aggressionBonus];
                        stateCheck = false;
                        break;
                    case 92:
                        foldWeight = currentWeights[4 + aggressionBonus];
                        break;
                }
            }
            // With no bet or raise offered, the check or call weight takes the rest so the sum
            // stays 100: call 20 and fold 0 become call 100. If fold was not offered its weight
            // stays -1, the check weight becomes 101, and the sum is still 100.
            if (betWeight == -1) {
                betWeight = 0;
                checkWeight += 100 - checkWeight - foldWeight;
            }
            Check.require(betWeight + checkWeight + foldWeight == 100, "AI action percentages do not sum to 100%");
            byte bestAction;
            // A roll below foldWeight folds, below fold plus check checks or calls, anything else
            // bets or raises; with foldWeight -1 fold is never picked.
            int randomRoll = AppUtil.randomBelow(100);
            if (randomRoll < foldWeight) {
                bestAction = 92;
            } else if (randomRoll < checkWeight + foldWeight) {
                bestAction = stateCheck ? (byte) 93 : (byte) 94;
            } else {
                bestAction = stateFold ? (byte) 95 : (byte) 96;
            }
            stateBase = Dealer.player0.bankroll;
            foldBase = Dealer.player1.roundBet - Dealer.player0.roundBet;
            // pot odds in 1/1024 units
            int precision = 1024;
            // A call of 100 into a Pile.size() of 300 gives 1024*100/400 = 256.
            int potSize = (precision * foldBase) / (Pile.size() + foldBase);
            // Turns a call into a fold for a stack of at least seven big bets when the bar is not
            // full or roundIndex is 63, and the round total is low against the call's share of the
            // bankroll. Example: call 100 with bankroll 1000 is 10 percent, so the limit is 30 +
            // 300/100 = 33.
            if (stateBase >= 7 * BettingConfig.bigBet && (PowerBar.fillPercent < 100 || ScreenState.roundIndex == 63) && bestAction == 94 && foldBase > 0
                    && opponentBet < 30 + 30 * (foldBase * 100 / Dealer.player0.bankroll) / 100) {
                bestAction = 92;
            }
            // A fold is turned back into check or call when the round total is above 40 and the
            // call is under 19/1024 of pot plus call.
            if (bestAction == 92 && opponentBet > 40 && potSize < 19) {
                bestAction = stateCheck ? (byte) 93 : (byte) 94;
            }
            // Never folds when a check is available.
            if (bestAction == 92 && stateCheck) {
                bestAction = 93;
            }
            return bestAction;
        }
    }

    /**
     * Acts only when the active player is seat 71 and its last amount was positive. Calls and
     * raises copy the pending arrays into countsB and countsC, and a raise then overrides one slot
     * by ScreenState.raises, reduced by one when Dealer.state is 22; a bet writes a fixed pattern
     * and marks unused countsC slots with -1.
     */
    private static void updateHandThresholds() {
        if (((Dealer.activePlayer.seat == 71 ? 1 : 0) & (Dealer.activePlayer.lastAmount > 0 ? 1 : 0)) != 0) {
            switch (Dealer.activePlayer.lastAction) {
                case 94:
                case 96:
                case 100:
                    for (int i = 0; i < GameState.countsA.length; i++) {
                        GameState.countsB[i] = GameState.pendingB[i];
                        GameState.countsC[i] = GameState.pendingKindB[i];
                    }
                    if (Dealer.activePlayer.lastAction == 96) {
                        int dealerRound = ScreenState.raises;
                        if (Dealer.state == 22) {
                            dealerRound--;
                        }
                        if (dealerRound == 1) {
                            GameState.countsB[1] = 0;
                            GameState.countsB[0] = 2;
                            GameState.countsC[0] = AppUtil.randomBetween(1, 2);
                        } else if (dealerRound == 2) {
                            GameState.countsB[1] = 2;
                            GameState.countsC[1] = AppUtil.randomBetween(1, 2);
                        } else if (dealerRound == 3) {
                            GameState.countsB[0] = 3;
                            GameState.countsC[0] = AppUtil.randomBetween(1, 2);
                        } else if (dealerRound == 4) {
                            GameState.countsB[1] = 3;
                            GameState.countsC[1] = AppUtil.randomBetween(1, 2);
                        } else {
                            GameState.countsB[2] = 3;
                            GameState.countsC[2] = AppUtil.randomBetween(1, 2);
                        }
                    }
                    return;
                case 95:
                    GameState.countsB[0] = 2;
                    GameState.countsB[1] = 0;
                    GameState.countsB[2] = 0;
                    GameState.countsC[0] = AppUtil.randomBetween(1, 2);
                    GameState.countsC[1] = -1;
                    GameState.countsC[2] = -1;
            }
        }
    }

    /**
     * Unlike computeRaiseAmount, the result is capped at player0's bankroll.
     */
    private static int computeBetAmount() {
        int minAmount = ScreenState.minBet();
        int maxAmount = ScreenState.maxBet();
        int bet = computeBetSize(minAmount, maxAmount);
        return Math.min(bet, Dealer.player0.bankroll);
    }

    private static int computeRaiseAmount() {
        int minAmount = ScreenState.minRaise();
        int maxAmount = ScreenState.maxRaise();
        int raise = computeBetSize(minAmount, maxAmount);
        return raise;
    }

    /**
     * Starts from (2 + AppUtil.randomBelow(3)) times BettingConfig.maxBet; a short stack (at most
     * ten such units and at most four pots) takes maxAmount instead on a roll under 10.
     * roundTotals[0] then sets a floor of the full, half or quarter pot before rounding down to
     * ScreenState.betStep() and clamping.
     */
    private static int computeBetSize(int minAmount, int maxAmount) {
        int opponentBet = Dealer.player0.roundTotals[0];
        int potSize = Pile.size();
        int baseBet = BettingConfig.maxBet;
        int betAmount;
        if (Dealer.player0.bankroll <= 10 * baseBet && Dealer.player0.bankroll <= 4 * potSize) {
            int chance = AppUtil.randomBelow(100);
            if (chance < 10) {
                betAmount = maxAmount;
            } else {
                betAmount = (2 + AppUtil.randomBelow(3)) * baseBet;
            }
        } else {
            betAmount = (2 + AppUtil.randomBelow(3)) * baseBet;
        }
        int increment;
        if (opponentBet > 90) {
            increment = Math.max(potSize, betAmount);
        } else if (opponentBet > 75) {
            increment = Math.max(potSize >> 1, betAmount);
        } else {
            increment = Math.max(potSize >> 2, betAmount);
        }
        int step = ScreenState.betStep();
        if (increment % step != 0) {
            increment -= increment % step;
        }
        // Example: pot 400, round total 80 and a base of 40 give max(200, 40) = 200, which a step
        // of 30 rounds to 180. The minimum is applied last, so minAmount wins when it exceeds
        // maxAmount.
        betAmount = Math.max(minAmount, Math.min(maxAmount, increment));
        return betAmount;
    }
}
