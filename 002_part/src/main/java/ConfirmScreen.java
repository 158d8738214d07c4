/*
 * Runs the table screen as a small state machine held in the static state field. handleEvent
 * dispatches on event codes: -2000000010 paints with the Graphics passed in data, and -2000000009
 * advances whichever state is active, using param. show enters state 2 or 7 with their softkeys.
 * The quit question is handed to MenuLabels, and its selection is read back on later -2000000009
 * events. Outcomes go out by writing GameControl.pendingCode, not through the boolean return
 * value.
 */
import javax.microedition.lcdui.Graphics;

/**
 * The table screen: loads the table in task 3, runs the hand through GameFlow, shows prompts
 * (state 7) and the quit question (state 4), and ends with pendingCode -1 when the match is over
 * or -2000000000 when quit. States: 1 loading, 2 playing.
 */
public final class ConfirmScreen {
    public static String title;
    public static String body;
    public static String confirmText;
    public static int retries;
    private static int state;

    public static int getState() {
        return state;
    }

    public static String getText() {
        return body;
    }

    public static String getTitle() {
        return title;
    }

    /**
     * Only 2 and 7 have setup steps. 2 starts a fresh game with softkey set 16. 7 opens a one-line
     * text box of title and body, centred on the canvas, with softkey set 1. Any other value just
     * becomes the state.
     */
    public static void show(int newState) {
        if (newState == 2) {
            GameState.startNewGame();
            GameControl.setSoftkeys(16);
        } else if (newState == 7) {
            KeyHandler.startSingleLine(body, GameControl.textFont, title, null, 17);
            KeyHandler.setBounds(GameControl.canvasWidth / 2, GameControl.canvasHeight / 2, 0, 0, 432, 0);
            GameControl.setSoftkeys(1);
        }
        state = newState;
    }

    public static boolean handleEvent(int event, int param, Object data) {
        switch (event) {
            case -2000000004:
                return true;
            case -2000000007:
                // One assignment sets both pendingCode and state to 1, so the screen is in the
                // loading state and the retry count restarts before connection task 3 begins.
                GameControl.pendingCode = state = 1;
                retries = 0;
                GameControl.setSoftkeys(0);
                GameControl.startConnection(3, null);
                return false;
            case 200:
                // data must be an int[][]; any other type fails the cast with ClassCastException.
                GameFlow.loadTable(param, (int[][]) data);
                return true;
            case -2000000010:
                // While loading, the whole canvas is filled with colour 0 instead of drawing the
                // table.
                if (state == 1) {
                    Overlay.paintAt((Graphics) data, 0);
                    return false;
                }
                GameState.paint((Graphics) data);
                // The table is still drawn under the quit question or a prompt, but true is
                // returned only while playing.
                return state == 2;
            case -2000000009:
                switch (state) {
                    case 1:
                        GameState.tickBlink(param);
                        return false;
                    case 2:
                        // Key flag 2097152 opens the yes/no box with confirmText and moves to
                        // state 4, skipping GameFlow input for this call.
                        if (GameControl.consumeKeyFlag(2097152)) {
                            MenuLabels.open(2, confirmText, null);
                            state = 4;
                            return true;
                        }
                        GameFlow.handleInput(param);
                        // The match ends either when GameFlow reports the session over, or, with
                        // demo flag bit 1 set, once retries has reached GameControl.gameLimit
                        // while Dealer.state is 42. Both lead to state 3, which no case below
                        // handles, and pendingCode -1.
                        if (GameFlow.isSessionOver(param)
                                || ((GameControl.demoFlags & 1) != 0 && retries >= GameControl.gameLimit && Dealer.state == 42)) {
                            if (Dealer.state == 42) {
                                // The demo's hand limit ends the match: the player ahead in chips wins it.
                                Profile.matchWon = Dealer.player1.bankroll > Dealer.player0.bankroll;
                            }
                            state = 3;
                            GameControl.pendingCode = -1;
                        }
                        return true;
                    case 4:
                        // -1 means the first choice was confirmed and ends the screen with the
                        // quit code while state stays 4. Any other negative value means the second
                        // choice and resumes play. 0 or above means the box is still open, so
                        // nothing changes.
                        if (MenuLabels.selection == -1) {
                            GameControl.pendingCode = -2000000000;
                        } else if (MenuLabels.selection < 0) {
                            state = 2;
                            GameControl.setSoftkeys(16);
                        }
                        return false;
                    case 7:
                        // Either key flag 16 or 4194304 dismisses the prompt and resumes play with
                        // softkey set 9, not the 16 that show uses for state 2.
                        if (GameControl.consumeKeyFlag(16) || GameControl.consumeKeyFlag(4194304)) {
                            state = 2;
                            GameControl.setSoftkeys(9);
                        }
                        return false;
                }
                return false;
            case -2000000008:
                // Leaves state 0, which no case above handles, after resetting the dealer and
                // emptying the pot.
                state = 0;
                Dealer.reset();
                Pile.pot = 0;
                return false;
        }
        return false;
    }
}
