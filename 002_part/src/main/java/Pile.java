/** The board cards and the pot. */
public final class Pile {
    public static int[] cards = new int[5];
    public static int cardCount;
    public static int pot;
    /** The pot being split, held between the two settle calls. */
    public static int roundBets;

    /** The pot with both players' bets of the running round. */
    public static int size() {
        return pot + Dealer.player0.roundBet + Dealer.player1.roundBet;
    }

    public static int takePot() {
        int taken = pot;
        pot = 0;
        return taken;
    }

    /**
     * One player's share of a split pot: half of what both matched, the odd chip to the
     * non-dealer, and the unmatched excess back to the player who was not short.
     */
    public static int settle(boolean isDealer, int max, boolean hasBet) {
        // The first call moves the pot into roundBets. The second sees pot 0 and splits the same
        // amount.
        if (pot > 0) {
            roundBets = pot;
            pot = 0;
        }
        int matched = roundBets - max;
        // For example, roundBets 103 and max 20 give 83 matched: 41 to the dealer, 42 to the
        // other, plus 20 to whoever is not short.
        return matched / 2 + (isDealer ? 0 : matched % 2) + (hasBet ? 0 : max);
    }
}
