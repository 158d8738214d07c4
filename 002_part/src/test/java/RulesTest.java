/*
 * Checks the poker rules in one shared game. Its game thread is cleared once the menu shows, and
 * the tests then set fields and call the rule methods directly. Cards are coded as suit * 13 +
 * rank, and hands are rated through HandEvaluator. The table helper sets up both players, the pot
 * and round 61 with the human to act. Tests read the legal actions from Check.readAction and the
 * limits from ScreenState, or play an all-in call and award the pot.
 */
import static org.junit.Assert.*;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The rules the hand rests on: hand values, legal actions and limits, all-in and split pots. */
public class RulesTest {
    private static Poker p;

    /**
     * BeforeClass runs once, so every test shares this game and must set up the fields it reads
     * itself.
     */
    @BeforeClass
    public static void start() {
        p = Poker.demo().toMenu();
        p.set("GameControl", "gameThread", null);
    }

    @AfterClass
    public static void stop() {
        p.stop();
    }

    /** Card of rank 0 (two) to 12 (ace) in suit 0 to 3. */
    private static int card(int rank, int suit) {
        // For example, card(12, 1), the ace in suit 1, is 25.
        return suit * 13 + rank;
    }

    private static int value(int... cards) {
        // Rates the first cards.length cards. A higher integer is a better hand.
        return (Integer) p.call("HandEvaluator", "evaluate", cards, cards.length);
    }

    @Test
    public void handValuesRankInOrder() {
        // Eleven seven-card hands in rising class, each of which must score above the one before.
        // The straights include the wheel A-2-3-4-5, where the ace counts low, and 2 to 6. The
        // straight flushes are five-high and ace-high.
        int[] hands = {
            value(card(12, 0), card(10, 1), card(7, 2), card(5, 3), card(3, 0), card(1, 1), card(0, 2)),
            value(card(12, 0), card(12, 1), card(7, 2), card(5, 3), card(3, 0), card(1, 1), card(0, 2)),
            value(card(12, 0), card(12, 1), card(7, 2), card(7, 3), card(3, 0), card(1, 1), card(0, 2)),
            value(card(4, 0), card(4, 1), card(4, 2), card(7, 3), card(3, 0), card(1, 1), card(0, 2)),
            value(card(12, 0), card(0, 1), card(1, 2), card(2, 3), card(3, 0), card(9, 1), card(7, 2)),
            value(card(0, 0), card(1, 1), card(2, 2), card(3, 3), card(4, 0), card(9, 1), card(7, 2)),
            value(card(12, 2), card(9, 2), card(7, 2), card(3, 2), card(1, 2), card(1, 1), card(0, 0)),
            value(card(4, 0), card(4, 1), card(4, 2), card(7, 3), card(7, 0), card(1, 1), card(0, 2)),
            value(card(4, 0), card(4, 1), card(4, 2), card(4, 3), card(7, 0), card(1, 1), card(0, 2)),
            value(card(12, 3), card(0, 3), card(1, 3), card(2, 3), card(3, 3), card(9, 1), card(7, 2)),
            value(card(8, 3), card(9, 3), card(10, 3), card(11, 3), card(12, 3), card(9, 1), card(7, 2)) };
        String[] names = { "High card", "Pair", "Two pair", "Three of a kind", "Straight", "Straight", "Flush",
                "Full house", "Four of a kind", "Straight flush", "Straight flush" };
        for (int i = 0; i < hands.length; i++) {
            assertEquals(names[i], p.call("HandEvaluator", "handName", hands[i]));
            if (i > 0) {
                assertTrue(names[i] + " " + i, hands[i] > hands[i - 1]);
            }
        }
        // These are three-card hands. Aces with a king must beat aces with a queen, so kickers
        // break a tie within a class.
        assertTrue("the kicker counts", value(card(12, 0), card(12, 1), card(11, 2)) > value(card(12, 2), card(12, 3), card(10, 0)));
        int aces = (Integer) p.call("HandEvaluator", "strength", card(12, 0), card(12, 1));
        int low = (Integer) p.call("HandEvaluator", "strength", card(5, 0), card(0, 1));
        // Pocket aces must rate above 90 and a 7-2 offsuit below 25.
        assertTrue(aces > 90 && low < 25);
        int nuts = (Integer) p.call("HandEvaluator", "equity", card(12, 0), card(12, 1), new int[] { card(12, 2), card(12, 3), card(0, 0), card(5, 1), card(9, 2) }, 5);
        // Four aces are made with the board, and 1024 stands for winning every time.
        assertEquals("four aces on the river win every time", 1024, nuts);
    }

    @Test
    public void powerBarMovesAfterAHandAndMakesTheComputerMix() {
        Object computer = p.player(0);
        p.rig.set(computer, "bankroll", 1000);
        p.set("PlayScreen", "startBankroll", 1000);
        p.call("PowerBar", "setPercent", 0);
        // Winner flags 70 mark a hand lost by the computer, which must move the bar from 0 to 25
        // percent.
        p.set("Dealer", "lastWinnerFlags", (byte) 70);
        p.call("PlayScreen", "updateRaise");
        assertEquals("a hand lost by the computer fills the bar", 25, p.getInt("PowerBar", "fillPercent"));
        // A seeded random makes the 100 picks repeatable.
        p.set("AppUtil", "random", new java.util.Random(7));
        p.set("PlayScreen", "currentWeights", ((int[][]) p.get("PlayScreen", "actionWeights"))[0]);
        p.rig.set(computer, "roundTotals", new int[] { 90, 90 });
        p.set("Pile", "pot", 100);
        byte[] offered = { 95, 93, 92 };
        int checks = 0;
        // Each pass sets the bar empty, where the bet 95 must be picked every time, then full,
        // where the full-bar weights decide. At least one check 93 in 100 passes shows those
        // weights are used.
        for (int i = 0; i < 100; i++) {
            p.call("PowerBar", "setPercent", 0);
            assertEquals("a strong hand with an empty bar bets", (byte) 95, p.call("PlayScreen", "pickAction", 1, offered));
            p.call("PowerBar", "setPercent", 100);
            checks += ((Byte) p.call("PlayScreen", "pickAction", 1, offered)) == 93 ? 1 : 0;
        }
        assertTrue("a full bar picks from its own weights", checks > 0);
    }

    private Object human, computer;

    /** Puts both players into a betting round: the human to act. */
    private void table(int limit, int humanChips, int humanBet, int computerChips, int computerBet) {
        // Sets the limit type and the bet sizes, where 20 is the small bet the limit checks rely
        // on. Then gives each player chips, starts their hands, sets this round's bets and puts
        // 100 in the pot. Round 61 keeps a limit game on its small bet, and startRound clears
        // raises, lastAmount and the action count.
        p.call("BettingConfig", "configure", (byte) 0, (byte) limit, 20, 40, 1500);
        human = p.player(1);
        computer = p.player(0);
        p.rig.set(human, "bankroll", humanChips);
        p.rig.set(computer, "bankroll", computerChips);
        p.rig.call(human, "startHand");
        p.rig.call(computer, "startHand");
        p.rig.set(human, "roundBet", humanBet);
        p.rig.set(computer, "roundBet", computerBet);
        p.set("Pile", "pot", 100);
        p.set("Dealer", "activePlayer", human);
        p.set("Dealer", "otherPlayer", computer);
        p.call("ScreenState", "startRound", (byte) 61);
    }

    private byte[] actions() {
        return (byte[]) p.call("Check", "readAction");
    }

    private int limit(String name) {
        return (Integer) p.call("ScreenState", name);
    }

    @Test
    public void legalActionsAndBetLimits() {
        table(0, 1000, 0, 1000, 0);
        assertArrayEquals("bet, check, fold", new byte[] { 95, 93, 92 }, actions());
        p.call("ScreenState", "recordAction", (byte) 93, -1);
        p.call("ScreenState", "recordAction", (byte) 93, -1);
        // Two recorded checks end the round, so the only action left is -1.
        assertArrayEquals("check, check ends the round", new byte[] { -1 }, actions());

        table(0, 1000, 0, 1000, 100);
        // Set after table, because startRound clears it. It makes the smallest no-limit raise 100
        // + max(100, maxBet) = 200 against a computer bet of 100.
        p.set("ScreenState", "lastAmount", 100);
        assertArrayEquals("raise, call, fold", new byte[] { 96, 94, 92 }, actions());
        assertEquals("no limit: raise by the last raise at least", 200, limit("minRaise"));
        assertEquals("no limit: all in at most", 1000, limit("maxRaise"));

        // Pile.size counts the pot of 100 and both round bets, giving 200. So the pot-limit raise
        // is 100 + 200 + 100 - 0 = 400, and the pot-limit bet is 200.
        table(2, 1000, 0, 1000, 100);
        assertEquals("pot limit: call 100, then the pot of 300", 400, limit("maxRaise"));
        assertEquals("pot limit bet: the pot", 200, limit("maxBet"));

        // The limit raise is the computer's 20 plus the small bet of 20, giving 40. maxRaise is
        // held to the same value.
        table(1, 1000, 0, 1000, 20);
        assertEquals("limit: one small bet", 40, limit("minRaise"));
        assertEquals(40, limit("maxRaise"));
        // With raises at 4, the list must read 102, call, fold, and the raise 96 is gone.
        p.set("ScreenState", "raises", 4);
        assertArrayEquals("limit: four bets cap the round", new byte[] { 102, 94, 92 }, actions());

        // With 50 chips facing a bet of 100, action 100 takes the place of the plain call 94.
        table(0, 50, 0, 1000, 100);
        assertArrayEquals("short of a call: call all in or fold", new byte[] { 102, 100, 92 }, actions());
    }

    @Test
    public void allInShortOfACallReturnsTheExcess() {
        int[] board = { card(2, 0), card(6, 1), card(9, 2), card(11, 3), card(4, 2) };
        // Runs twice on the same board. With tie 0 the human's aces beat 7-2. With tie 1 the
        // computer holds the other two aces, so the hands tie on the board's kickers.
        for (int tie = 0; tie < 2; tie++) {
            // The human has 100 chips against a computer bet of 300 with 700 behind. The pot is
            // then set to 0, so only the round bets count.
            table(0, 100, 0, 700, 300);
            p.set("Pile", "pot", 0);
            p.set("Pile", "cards", board.clone());
            p.set("Pile", "cardCount", 5);
            p.rig.set(human, "holeCards", new int[] { card(12, 0), card(12, 1) });
            p.rig.set(computer, "holeCards", tie == 0 ? new int[] { card(5, 0), card(0, 1) } : new int[] { card(12, 2), card(12, 3) });
            p.rig.set(human, "cardCount", 2);
            p.rig.set(computer, "cardCount", 2);
            // The all-in call puts in 100, leaving 200 of the 300 uncalled, which is held in
            // shortfall.
            p.rig.call(human, "call");
            assertEquals("the uncalled part", 200, p.rig.get(human, "shortfall"));
            p.rig.call(human, "collectBets");
            p.rig.call(computer, "collectBets");
            p.call("Dealer", "awardPot");
            // If the human wins, they take the matched 200, and the computer gets back its
            // uncalled 200 plus the 700 behind, 900 in all. On a tie the matched 200 is split 100
            // each, so the computer ends with 700 + 200 + 100 = 1000.
            if (tie == 0) {
                assertEquals("the short stack wins what it matched", 200, p.bankroll(1));
                assertEquals("the excess goes back", 900, p.bankroll(0));
            } else {
                assertEquals("split of the matched pot", 100, p.bankroll(1));
                assertEquals(1000, p.bankroll(0));
            }
            // The pile must be empty after each award.
            assertEquals(0, p.call("Pile", "size"));
        }
    }
}
