/*
 * Keeps the career profile in static fields and moves it to and from a record store. reset fills
 * in the starting values and saves them, saveState serializes every field, and loadProfile
 * restores them. Both directions rely on the same field order, so a field added to one must be
 * added to the other at the same position.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/** The career profile: bankroll, unlocked level, tournament state and statistics, in record 3. */
public final class Profile {
    public static int bankroll;
    public static byte maxLevel;
    public static byte flags;
    public static int excludeA;
    public static int excludeB;
    public static int winnings;
    public static boolean matchWon;
    public static int bestPot;
    public static int bailouts;
    public static int handsWon;
    public static int losses;
    public static int showdowns;
    public static int showdownLosses;
    public static int wonRounds;
    public static int earlyLosses;
    public static int round2Losses;
    public static int round3Losses;
    public static int round3Wins;
    public static boolean showFirstHandPrompt;
    public static boolean showSecondHandPrompt;
    public static boolean showFullBarPrompt;

    public static void reset() {
        bankroll = 4500;
        maxLevel = 1;
        flags = 0;
        excludeA = -1;
        excludeB = -1;
        winnings = 0;
        // Set after bankroll, so it starts equal to the 4500 starting bankroll.
        bestPot = bankroll;
        bailouts = handsWon = losses = showdowns = showdownLosses = 0;
        wonRounds = earlyLosses = round2Losses = round3Losses = round3Wins = 0;
        showFirstHandPrompt = showSecondHandPrompt = showFullBarPrompt = true;
        saveState();
    }

    public static int getCashGamesLost() {
        return earlyLosses;
    }

    public static int getTournamentCashes() {
        // Sums the round 2 and round 3 exits; round3Wins is kept separately.
        return round2Losses + round3Losses;
    }

    public static int getTableCount() {
        return GameConfig.seatOrders[0].length;
    }

    public static void saveState() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            // 17 ints, with maxLevel and flags widened to int, followed by 4 booleans: 72 bytes in
            // all.
            int[] values = { bankroll, maxLevel, flags, excludeA, excludeB, winnings, bestPot, bailouts, handsWon, losses,
                    showdowns, showdownLosses, wonRounds, earlyLosses, round2Losses, round3Losses, round3Wins };
            for (int i = 0; i < values.length; i++) {
                out.writeInt(values[i]);
            }
            out.writeBoolean(matchWon);
            out.writeBoolean(showFirstHandPrompt);
            out.writeBoolean(showSecondHandPrompt);
            out.writeBoolean(showFullBarPrompt);
            // Store 3, record 1. An IOException from the stream writes abandons the save silently,
            // and RecordStorage.write hides its own failures.
            RecordStorage.write(3, 1, bytes.toByteArray());
        } catch (IOException e) {
        }
    }

    /**
     * Throws IOException (EOFException) if the record is shorter than the 72 bytes saveState
     * writes. The fields read before that point are already overwritten.
     */
    public static void loadProfile() throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(RecordStorage.read(3, 1)));
        bankroll = in.readInt();
        // Narrowed back to byte, undoing the widening in saveState.
        maxLevel = (byte) in.readInt();
        flags = (byte) in.readInt();
        excludeA = in.readInt();
        excludeB = in.readInt();
        winnings = in.readInt();
        bestPot = in.readInt();
        bailouts = in.readInt();
        handsWon = in.readInt();
        losses = in.readInt();
        showdowns = in.readInt();
        showdownLosses = in.readInt();
        wonRounds = in.readInt();
        earlyLosses = in.readInt();
        round2Losses = in.readInt();
        round3Losses = in.readInt();
        round3Wins = in.readInt();
        matchWon = in.readBoolean();
        showFirstHandPrompt = in.readBoolean();
        showSecondHandPrompt = in.readBoolean();
        showFullBarPrompt = in.readBoolean();
    }
}
