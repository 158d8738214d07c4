/**
 * Stores one game's table setup in shared static fields and derives the bet range and the
 * follow-up state from it. configure must run before these fields are read. It also sets
 * Check.amountPrefix: blank for game types 4 to 6, and the currency prefix for any other type.
 */
public final class BettingConfig {
    public static byte gameType;
    public static byte limitType;
    public static int smallBet;
    public static int bigBet;
    public static int minBet;
    public static int maxBet;
    public static int maxPlayers;
    public static int nextState;
    public static void configure(byte type, byte limit, int small, int big, int players) {
        gameType = type;
        limitType = limit;
        smallBet = small;
        bigBet = big;
        maxPlayers = players;
        switch (gameType) {
            case 4: 
            case 5: 
            case 6: {
                Check.amountPrefix = "";
                break;
            }
            default: {
                Check.amountPrefix = Check.currencyPrefix;
            }
        }
        switch (limitType) {
            // Each known limit type requires the big bet to be exactly twice the small bet. A
            // limit type other than 0, 1 or 2 leaves minBet, maxBet and nextState at their
            // previous values.
            case 0: {
                Check.assertTrue(BettingConfig.bigBet == BettingConfig.smallBet * 2, "invalid bet amounts for no limit game: " + smallBet + " " + bigBet);
                minBet = smallBet;
                maxBet = bigBet;
                nextState = -3;
                break;
            }
            case 1: {
                Check.assertTrue(BettingConfig.bigBet == BettingConfig.smallBet * 2, "invalid bet amounts for limit game: " + smallBet + " " + bigBet);
                // For a small bet of 10 and a big bet of 20, this gives a bet range of 5 to 10.
                minBet = smallBet / 2;
                maxBet = smallBet;
                nextState = 4;
                break;
            }
            case 2: {
                Check.assertTrue(BettingConfig.bigBet == BettingConfig.smallBet * 2, "invalid bet amounts for pot limit game: " + smallBet + " " + bigBet);
                minBet = smallBet;
                maxBet = bigBet;
                nextState = -3;
            }
        }
    }
}
