import javax.microedition.lcdui.Graphics;

/**
 * Assertions, the table's texts and the legal actions. Action codes: 90 small blind, 91 big blind,
 * 92 fold, 93 check, 94 call, 95 bet, 96 raise, 97 all in, 98 maximum, 99 amount, 100 call all in,
 * 101 cancel, 102 empty slot.
 */
public final class Check {
    public static String currencyPrefix = "$";
    /**
     * Takes currencyPrefix's value at class load; assigning currencyPrefix later leaves this
     * unchanged.
     */
    public static String amountPrefix = currencyPrefix;
    public static String SPACE = " ";
    public static String FOLDS, WINS, DRAW, FIRST_HAND_TITLE, FIRST_HAND_BODY, SECOND_HAND_TITLE, SECOND_HAND_BODY, fullBarTitle, fullBarBody;
    public static String confirmTitle, confirmText, allInText, foldMsg, checkMsg, callMsg, betMsg, raiseMsg;
    public static String[] rankNames;
    public static String[] handNames;
    public static char[][] rankChars;
    public static int[] rankWidths;
    public static char[] pileLabel;
    public static char[] altLabel;
    public static int pileLabelWidth;
    /** Action labels by code - 90, and their widths. */
    public static char[][] glyphChars;
    public static int[] widths;
    public static final byte[] emptyActions = { -1 };
    public static final byte[] defaultActions = { -1 };
    public static final int[] emptySlots = { 0, 0, 0 };
    /**
     * Starts non-null, so offeredActions has a value before any human turn.
     */
    private static byte[] lastActions = emptyActions;

    public static void check(boolean condition, String message) {
        if (!condition) {
            throw new RuntimeException(message);
        }
    }

    public static void require(boolean condition, String message) {
        check(condition, message);
    }

    public static void assertTrue(boolean condition, String message) {
        check(condition, message);
    }

    public static void fail(String message) {
        throw new RuntimeException(message);
    }

    /** Loads the texts. */
    public static void run() {
        // Reads 34 texts from consecutive ids. t[21] to t[33] are the labels for action codes 90
        // to 102. Widths are measured with GameControl.highlightFont, so that font must be set
        // before this runs.
        String[] t = new String[34];
        for (int i = 0; i < t.length; i++) {
            t[i] = ResourceLoader.getString(570360250 + i);
        }
        FOLDS = t[0];
        WINS = t[1];
        DRAW = t[2];
        FIRST_HAND_TITLE = t[3];
        FIRST_HAND_BODY = t[4];
        SECOND_HAND_TITLE = t[5];
        SECOND_HAND_BODY = t[6];
        fullBarTitle = t[7];
        fullBarBody = t[8];
        confirmTitle = t[9];
        confirmText = t[10];
        allInText = t[11];
        foldMsg = t[12];
        checkMsg = t[13];
        callMsg = t[14];
        betMsg = t[15];
        raiseMsg = t[16];
        pileLabel = t[17].toCharArray();
        altLabel = t[18].toCharArray();
        rankNames = split(t[19]);
        handNames = split(t[20]);
        glyphChars = new char[13][];
        widths = new int[13];
        for (int i = 0; i < 13; i++) {
            glyphChars[i] = t[21 + i].toCharArray();
            widths[i] = GameControl.highlightFont.charArrayWidth(glyphChars[i]);
        }
    }

    /**
     * Keeps empty items: "a,,b" gives "a", "", "b"; a trailing comma adds an empty last item; an
     * empty list gives one empty item.
     */
    private static String[] split(String list) {
        java.util.Vector items = new java.util.Vector();
        int start = 0;
        for (int end; (end = list.indexOf(',', start)) >= 0; start = end + 1) {
            items.addElement(list.substring(start, end));
        }
        items.addElement(list.substring(start));
        return StringUtil.toStringArray(items);
    }

    public static String actionName(byte action) {
        // Codes outside 90 to 102, or any code before run() has loaded the labels, come back as
        // the plain number.
        return action >= 90 && action <= 102 && glyphChars != null ? new String(glyphChars[action - 90]) : String.valueOf(action);
    }

    public static boolean canAddCard(int card, int[] hand, int count) {
        // A card is refused when invalid or already among the first count entries of hand.
        if (!Cards.isValidCard(card)) {
            return false;
        }
        for (int i = 0; i < count; i++) {
            if (hand[i] == card) {
                return false;
            }
        }
        return true;
    }

    /** Draws frame number frame of a horizontal strip of frameCount equal frames. */
    public static void drawFrame(FontSprite strip, int x, int y, int frame, int frameCount, Graphics graphics) {
        // Integer division: 100 px in 3 frames gives 33 px each, and the last pixel is never
        // drawn. Anchor 20 is TOP | LEFT.
        int width = strip.width / frameCount;
        strip.drawRegionAt(graphics, frame * width, 0, width, strip.height, x, y, 20);
    }

    /** The amount the human player needs to call. */
    public static int chipCount() {
        return Dealer.player0.roundBet - Dealer.player1.roundBet;
    }

    /** The amount picker: maximum, amount, cancel. */
    public static byte[] pickerActions() {
        return new byte[] { 98, 99, 101 };
    }

    /** The actions offered before the amount picker was opened. */
    public static byte[] offeredActions() {
        return lastActions;
    }

    /**
     * The legal actions of the player now on the clock, as {bet or raise, check or call, fold}
     * with 102 where none is possible, or {-1} once the betting round is over.
     */
    public static byte[] readAction() {
        CountdownTimer player = Dealer.activePlayer;
        CountdownTimer opponent = Dealer.otherPlayer;
        int toCall = opponent.roundBet - player.roundBet;
        byte[] actions;
        // The round is over when either side has folded, this player is all in, or nothing is owed
        // and either two actions have been taken or the opponent is all in.
        if (player.hasFolded || opponent.hasFolded || player.isAllIn()
                || (toCall <= 0 && (ScreenState.acted >= 2 || opponent.isAllIn()))) {
            actions = new byte[] { -1 };
        } else {
            // A call that needs the whole bankroll becomes 100: owing 10 with a bankroll of 10
            // offers 100 and no bet or raise.
            byte passive = toCall <= 0 ? (byte) 93 : toCall >= player.bankroll ? (byte) 100 : (byte) 94;
            byte aggressive = 102;
            // Under limit type 1, raising stops after 4 raises. A bet needs the opponent to have
            // put nothing in this round; otherwise it is a raise.
            if (!opponent.isAllIn() && player.bankroll > toCall
                    && (BettingConfig.limitType != 1 || ScreenState.raises < 4)) {
                aggressive = opponent.roundBet == 0 ? (byte) 95 : (byte) 96;
            }
            actions = new byte[] { aggressive, passive, 92 };
        }
        // Only the human's set is kept, so a computer turn never changes what offeredActions
        // returns when the picker is cancelled.
        if (player.isHumanPlayer()) {
            lastActions = actions;
        }
        return actions;
    }
}
