/**
 * The running betting round: its phase (0 awaiting action, 1-5 the AI's fold/check/call/bet/raise,
 * 7 action complete, 8 round over, -1 idle), the round (60 preflop .. 63 river), the raise count and
 * the bet and raise limits of the active player for no-limit (0), limit (1) and pot-limit (2).
 * Raise amounts are round totals.
 */
public final class ScreenState {
    public static int phase = -1;
    public static int roundIndex = -1;
    public static int raises;
    public static int lastAmount;
    public static boolean canRaise;
    public static boolean showAmount;
    /** Actions taken in this round, blinds not counted. */
    public static int acted;

    public static void startRound(byte round) {
        roundIndex = round;
        // Preflop opens with the blinds counted as one raise and the last bet set to the big-blind
        // amount.
        raises = round == 60 ? 1 : 0;
        lastAmount = round == 60 ? BettingConfig.maxBet : 0;
        acted = 0;
        reset();
    }

    public static void reset() {
        canRaise = true;
        showAmount = true;
    }

    public static void resetBetting() {
        showAmount = true;
    }

    public static void recordAction(byte action, int amount) {
        switch (action) {
            // Fall-through is deliberate: a bet or raise counts as a raise and also as an action.
            case 95:
            case 96:
                raises++;
            case 92:
            case 93:
            case 94:
            case 100:
                acted++;
        }
    }

    /** A limit game's fixed bet: the small bet before the turn, the big bet after. */
    private static int fixedBet() {
        return roundIndex <= 61 ? BettingConfig.smallBet : BettingConfig.bigBet;
    }

    public static int betStep() {
        return BettingConfig.limitType == 1 ? fixedBet() : BettingConfig.maxBet;
    }

    public static int minBet() {
        return Math.min(betStep(), Dealer.activePlayer.bankroll);
    }

    public static int maxBet() {
        int max = Dealer.activePlayer.bankroll;
        if (BettingConfig.limitType == 1) {
            max = fixedBet();
        } else if (BettingConfig.limitType == 2) {
            max = Pile.size();
        }
        // Never below minBet, even when the pot-limit or bankroll value is smaller.
        return Math.max(Math.min(max, Dealer.activePlayer.bankroll), minBet());
    }

    public static int minRaise() {
        CountdownTimer player = Dealer.activePlayer;
        int raise = BettingConfig.limitType == 1 ? fixedBet() : Math.max(lastAmount, BettingConfig.maxBet);
        // A raise is a round total: the opponent's round bet plus the step, capped at everything
        // the player can put in (all-in).
        return Math.min(Dealer.otherPlayer.roundBet + raise, player.roundBet + player.bankroll);
    }

    public static int maxRaise() {
        CountdownTimer player = Dealer.activePlayer;
        CountdownTimer opponent = Dealer.otherPlayer;
        int max = player.roundBet + player.bankroll;
        if (BettingConfig.limitType == 1) {
            max = minRaise();
        } else if (BettingConfig.limitType == 2) {
            // Pot-limit: the amount to call plus Pile.size() with that call added, on top of the
            // opponent's round bet.
            max = opponent.roundBet + Pile.size() + opponent.roundBet - player.roundBet;
        }
        // Floored at minRaise so the picker's range is never empty.
        return Math.max(Math.min(max, player.roundBet + player.bankroll), minRaise());
    }
}
