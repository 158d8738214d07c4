/**
 * Runs one game session tick by tick through Dealer.state, and reads key input between ticks.
 * isSessionOver first steps the PlayScreen animation phase, then runs Dealer.update, but only when
 * no animation is in progress. It then updates GameState and applies the state machine, and it
 * reports the session over once Dealer.state is -1. saveState and restoreStep work as a pair
 * across ticks: saveState stores the two pass flags and starts phase 1. restoreStep later copies
 * the staged counts, puts the flags back and moves the phase through 2 and back to 0. handleInput
 * turns key flags into slide toggles, soft-key actions, selection moves, amount changes and OK
 * handling.
 */
public final class GameFlow {

    /**
     * Grows by dt while up or down is held and drops to 0 on the first tick neither is held.
     */
    public static int keyHoldTicks = 0;
    /**
     * Set only by OK in state 42 and cleared on entering state 13, so state 42 waits for an OK
     * press made after the hand started.
     */
    public static boolean okPressed;
    /**
     * Set on the first tick in state 42 and cleared in state 13.
     */
    private static boolean sawOk;

    /**
     * Returns true at once when already ended. Otherwise it ends in the same call that handles
     * state 44, because that case sets -1 before the final check.
     */
    public static boolean isSessionOver(int dt) {
        if (Dealer.state == -1) {
            return true;
        }

        // Runs before Dealer.update so a finished animation returns the phase to 0 in time for the
        // dealer to act this tick.
        restoreStep(dt);

        if (PlayScreen.phase == 0) {
            Dealer.update(dt);
        }
        GameState.update(dt);
        runStateMachine(dt);

        return Dealer.state == -1;
    }

    /**
     * Does nothing unless phase is 0, so a second call during a running sequence neither restarts
     * it nor overwrites the stored flags. The flags are stored before flag can clear them, so
     * restoreStep restores the values from before the clearing.
     */
    public static void saveState(int phase, boolean flag) {
        if (PlayScreen.phase == 0) {
            PlayScreen.playSprite(phase);
            PlayScreen.savedHoldFlag = GameState.showPassA;
            PlayScreen.savedHoldFlagAlt = GameState.showPassB;
            PlayScreen.phase = 1;
            if (flag) {
                GameState.showPassA = false;
                GameState.showPassB = false;
            }
        }
    }

    /**
     * Moves only while no action is pending. Phase 1 applies the staged counts and flags, plays
     * sprite 8 and goes to 2. Phase 2 returns to 0 on the next quiet tick, so a cycle lasts at
     * least two ticks after the action clears.
     */
    private static void restoreStep(int dt) {
        PlayScreen.tick(dt);

        if (!PlayScreen.actionPending) {
            switch (PlayScreen.phase) {
                case 1:
                    // The copy length is taken from the destination arrays, so countsB and countsC
                    // must be at least as long as countsA and kindsA.
                    System.arraycopy(GameState.countsB, 0, GameState.countsA, 0, GameState.countsA.length);
                    System.arraycopy(GameState.countsC, 0, GameState.kindsA, 0, GameState.kindsA.length);

                    GameState.showPassA = PlayScreen.savedHoldFlag;
                    GameState.showPassB = PlayScreen.savedHoldFlagAlt;

                    // A fold hides both passes whatever was stored.
                    if (Dealer.player0.hasFolded) {
                        GameState.showPassA = false;
                        GameState.showPassB = false;
                    }

                    PlayScreen.playSprite(8);
                    PlayScreen.phase = 2;
                    break;
                case 2:
                    PlayScreen.phase = 0;
                    break;
            }
        }
    }

    public static void loadTable(int fillValue, int[][] table) {
        PlayScreen.checkRound(fillValue, table);
    }

    /**
     * A Dealer.state value without a case below is left unchanged by the switch.
     */
    private static void runStateMachine(int dt) {
        switch (Dealer.state) {
            case 11:
                Dealer.state = 12;
                break;
            case 13:
                // Repeats each tick, clearing input and captions, until animTimer reaches 0 and
                // the state moves to 14.
                GameState.busy = true;
                okPressed = false;
                sawOk = false;
                GameState.caption = GameState.subCaption = "";
                GameState.setSliding(false);
                if (GameState.animTimer == 0)
                    Dealer.state = 14;
                break;

            case 15:
                // The dealer's side writes the counts 1,0,0 and kinds 0,-1,-1 straight into
                // countsB/countsC behind sprite 1 and moves on at once. The other side stages the
                // same values in pendingA/pendingKindA and stays here until advanceDeal returns
                // true.
                if (Dealer.player0.isDealer) {
                    saveState(1, false);
                    GameState.countsB[0] = 1;
                    GameState.countsB[1] = 0;
                    GameState.countsB[2] = 0;
                    GameState.countsC[0] = 0;
                    GameState.countsC[1] = -1;
                    GameState.countsC[2] = -1;
                    Dealer.state = 16;
                } else {
                    GameState.pendingA[0] = 1;
                    GameState.pendingA[1] = 0;
                    GameState.pendingA[2] = 0;
                    GameState.pendingKindA[0] = 0;
                    GameState.pendingKindA[1] = -1;
                    GameState.pendingKindA[2] = -1;
                    if (GameState.advanceDeal(dt)) {
                        Dealer.state = 16;
                    }
                }
                break;
            case 17:
                // Mirrors state 15 with the roles swapped and the counts 1,1,0 and kinds 0,0,-1.
                if (!Dealer.player0.isDealer) {
                    saveState(1, false);
                    GameState.countsB[0] = 1;
                    GameState.countsB[1] = 1;
                    GameState.countsB[2] = 0;
                    GameState.countsC[0] = 0;
                    GameState.countsC[1] = 0;
                    GameState.countsC[2] = -1;
                    Dealer.state = 18;
                } else {
                    GameState.pendingA[0] = 1;
                    GameState.pendingA[1] = 1;
                    GameState.pendingA[2] = 0;
                    GameState.pendingKindA[0] = 0;
                    GameState.pendingKindA[1] = 0;
                    GameState.pendingKindA[2] = -1;
                    if (GameState.advanceDeal(dt)) {
                        Dealer.state = 18;
                    }
                }
                break;

            case 20:
                // Both passes are set true before saveState stores them, so true is what
                // restoreStep brings back even though saveState hides them meanwhile.
                GameState.showPassA = true;
                GameState.showPassB = true;
                saveState(0, true);
                CountdownTimer pt0 = Dealer.getPlayerByRole((byte) 0x50);
                CountdownTimer pt1 = Dealer.getPlayerByRole((byte) 0x51);
                // If pt0 bet 20 and pt1 bet 40, the difference 20 goes straight to 21. With equal
                // bets, resolveAction picks the state, and both players' bets are collected
                // whenever it returns something other than 21.
                if (pt1.roundBet - pt0.roundBet > 0) {
                    Dealer.state = 21;
                } else {
                    Dealer.state = Dealer.resolveAction((byte) 21);
                    if (Dealer.state != 21) {
                        pt1.collectBets();
                        pt0.collectBets();
                    }
                }
                break;
            case 22:
            case 27:
            case 32:
            case 37:
                // Only ScreenState phases 1 to 6 jump to 7; Dealer.state stays as it is here.
                switch (ScreenState.phase) {
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                        ScreenState.phase = 7;
                }
                break;
            case 23:
                Dealer.state = Dealer.resolveAction((byte) 24);
                break;
            case 25: {
                // Waits on InputCheck with 3, 4 or 5 in states 25, 30 and 35. Once ready, table
                // state 0x6C skips ahead to 29, 34 or 41, and any other table state goes to the
                // next state.
                boolean ready = InputCheck.check(dt, 3);
                if (ready) {
                    Dealer.state = Dealer.getTableState() == 0x6C ? (byte) 29 : (byte) 26;
                }
                break;
            }
            case 28:
                Dealer.state = Dealer.resolveAction((byte) 29);
                break;
            case 30: {
                boolean ready = InputCheck.check(dt, 4);
                if (ready) {
                    Dealer.state = Dealer.getTableState() == 0x6C ? (byte) 34 : (byte) 31;
                }
                break;
            }
            case 33:
                Dealer.state = Dealer.resolveAction((byte) 34);
                break;
            case 35: {
                boolean ready = InputCheck.check(dt, 5);
                if (ready) {
                    Dealer.state = Dealer.getTableState() == 0x6C ? (byte) 41 : (byte) 36;
                }
                break;
            }
            case 38:
                Dealer.state = Dealer.resolveAction((byte) 39);
                break;
            case 40:
                // Positions are reset on every tick in this state, but the state advances only
                // once player0 holds exactly two cards.
                GameState.resetPositions();
                if (Dealer.player0.cardCount == 2) {
                    saveState(4, true);
                    Dealer.state = Dealer.nextDealState();
                }
                break;
            case 42:
                if (!sawOk) {
                    sawOk = true;
                }
                if (sawOk && okPressed) {
                    // & and | evaluate both sides, which gives the same result for these booleans.
                    // Each prompt flag is cleared when shown, so each prompt appears at most once.
                    if (Dealer.handCount == 1 & Profile.showFirstHandPrompt) {
                        Profile.showFirstHandPrompt = false;
                        ConfirmScreen.title = Check.FIRST_HAND_TITLE;
                        ConfirmScreen.body = Check.FIRST_HAND_BODY;
                        ConfirmScreen.show(7);
                    } else if (Dealer.handCount == 2 & Profile.showSecondHandPrompt) {
                        Profile.showSecondHandPrompt = false;
                        ConfirmScreen.title = Check.SECOND_HAND_TITLE;
                        ConfirmScreen.body = Check.SECOND_HAND_BODY;
                        ConfirmScreen.show(7);
                    }
                    Dealer.state = 12;
                    // A bankrupt player sends the flow to 43 instead of the next hand at 12.
                    if (Dealer.player0.isBankrupt() | Dealer.player1.isBankrupt()) {
                        Dealer.state = 43;
                    }
                }
                break;
            case 44:
                // After reset the state is -1 and busy is false, so isSessionOver returns true in
                // this same call.
                Dealer.reset();
                Dealer.state = -1;
                GameState.busy = false;
                break;
        }

        // Tests the state after the switch, so control is enabled on the tick one of these states
        // is entered and on each tick it persists.
        if (Dealer.state == 34
                || Dealer.state == 29
                || Dealer.state == 24
                || Dealer.state == 19) {
            GameControl.active = true;
        }
    }

    public static void handleInput(int dt) {
        // A held 0x100000 cancels sliding every tick; a press of it toggles sliding only in states
        // 42 and 44.
        if (GameControl.hasCommand(0x100000)) {
            GameState.setSliding(false);
        }
        if (GameControl.consumeKeyFlag(0x100000) && (Dealer.state == 42 || Dealer.state == 44)) {
            GameState.setSliding(!GameState.isSliding());
        }
        if (GameControl.consumeKeyFlag(0x080000)) {
            // Acts only with soft keys active and actionStatus -1, calling setAction for each slot
            // holding 0x5d or 0x5e, in slot order.
            if (SoftKeys.active && ActionState.actionStatus == -1) {
                for (int i = 0; i < SoftKeys.actions.length; i++) {
                    if (SoftKeys.actions[i] == 0x5d || SoftKeys.actions[i] == 0x5e) {
                        ActionState.setAction(SoftKeys.actions[i]);
                    }
                }
            }
        }
        if (GameControl.consumeKeyFlag(0x020000) && SoftKeys.active && ActionState.actionStatus == -1) {
            for (int i = 0; i < SoftKeys.actions.length; i++) {
                if (SoftKeys.actions[i] == 0x5c) {
                    ActionState.setAction((byte) 0x5c);
                }
            }
        }

        if (GameControl.consumeKeyFlag(0x000100)) {
            SoftKeys.selectPrevious();
        }
        if (GameControl.consumeKeyFlag(0x000080)) {
            SoftKeys.selectNext();
        }

        if (GameControl.hasCommand(0x000040) || GameControl.hasCommand(0x000020)) {
            keyHoldTicks += dt;
        } else {
            keyHoldTicks = 0;
        }

        // a held key repeats after 750 ms
        boolean upPressed = GameControl.consumeKeyFlag(0x000040);
        boolean downPressed = GameControl.consumeKeyFlag(0x000020);
        // A fresh press acts once at once. With dt 50, a held key passes 750 after 16 ticks (800)
        // and then acts every tick. Up is checked first, so it wins when both apply.
        if (upPressed || downPressed || GameControl.hasCommand(0x000040) || GameControl.hasCommand(0x000020)) {
            if (upPressed || GameControl.hasCommand(0x000040) && keyHoldTicks > 750) {
                SoftKeys.decreaseAmount();
            } else if (downPressed || GameControl.hasCommand(0x000020) && keyHoldTicks > 750) {
                SoftKeys.increaseAmount();
            }
        }

        if (GameControl.consumeKeyFlag(0x000010)) {
            // In state 42 OK only sets okPressed, so the state machine moves on at its next tick.
            if (Dealer.state == 42) {
                okPressed = true;
                GameControl.setSoftkeys(8);
            } else if (SoftKeys.active) {
                SoftKeys.applySelected();
            } else {
                System.out.println("ignoring ok key press");
            }
            return;
        }
    }
}
