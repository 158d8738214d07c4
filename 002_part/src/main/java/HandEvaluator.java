/**
 * Poker hand values. A rank is category * 13^5 plus up to five card ranks in base 13, highest
 * first, so a higher rank is a better hand. Categories: 0 high card, 1 pair, 2 two pair, 3 three of
 * a kind, 4 straight, 5 flush, 6 full house, 7 four of a kind, 8 straight flush. Card rank 12 is the
 * ace.
 */
public final class HandEvaluator {
    /**
     * This is 13^5. Dividing a rank by it gives the category, because the five base-13 digits
     * below it add up to at most 13^5 - 1.
     */
    private static final int BASE = 371293;
    private static int[] trial = new int[7];
    /**
     * used stamps excluded cards with the current usedMark, so bumping the mark empties it without
     * clearing all 52 entries.
     */
    private static int[] used = new int[52];
    private static int usedMark;

    /**
     * Tallies cards per rank, per suit and as rank bitmasks (bit r for rank r), then tests the
     * categories from best to worst and returns the first that matches. Example: a pair of aces
     * with K, Q, J gives code(1, {12, 11, 10, 9}, 4) = 371293 + 342732 + 24167 + 1690 + 117 =
     * 739999.
     */
    public static int evaluate(int[] cards, int n) {
        int[] counts = new int[13];
        int[] suitMasks = new int[4];
        int[] suitCounts = new int[4];
        int mask = 0;
        for (int i = 0; i < n; i++) {
            int rank = Cards.rank(cards[i]);
            int suit = Cards.suit(cards[i]);
            counts[rank]++;
            suitCounts[suit]++;
            suitMasks[suit] |= 1 << rank;
            mask |= 1 << rank;
        }
        for (int s = 0; s < 4; s++) {
            // With seven cards, a five-card suit leaves too few other cards for four of a kind or
            // a full house, so returning here skips no better hand. Only the flush suit's cards
            // set the ranks.
            if (suitCounts[s] >= 5) {
                int top = straightTop(suitMasks[s]);
                if (top >= 0) {
                    return code(8, new int[] { top }, 1);
                }
                return code(5, topRanks(suitMasks[s], 5), 5);
            }
        }
        int quad = -1, trips = -1, pair1 = -1, pair2 = -1;
        // Scanning from the ace down makes quad, trips, pair1 and pair2 the highest of their kind.
        // A second three of a kind falls through to the pair branch, so two trips make a full
        // house with the lower one as the pair.
        for (int r = 12; r >= 0; r--) {
            if (counts[r] == 4 && quad < 0) {
                quad = r;
            } else if (counts[r] == 3 && trips < 0) {
                trips = r;
            } else if (counts[r] >= 2) {
                if (pair1 < 0) {
                    pair1 = r;
                } else if (pair2 < 0) {
                    pair2 = r;
                }
            }
        }
        if (quad >= 0) {
            // The kicker is the highest other rank present, whatever its count.
            return code(7, new int[] { quad, topRanks(mask & ~(1 << quad), 1)[0] }, 2);
        }
        if (trips >= 0) {
            int pair = pair1;
            for (int r = 12; r >= 0 && pair < 0; r--) {
                if (r != trips && counts[r] >= 2) {
                    pair = r;
                }
            }
            if (pair >= 0) {
                return code(6, new int[] { trips, pair }, 2);
            }
        }
        // The straight is tested only after four of a kind and full house, which outrank it.
        int top = straightTop(mask);
        if (top >= 0) {
            return code(4, new int[] { top }, 1);
        }
        if (trips >= 0) {
            int[] kickers = topRanks(mask & ~(1 << trips), 2);
            return code(3, new int[] { trips, kickers[0], kickers[1] }, 3);
        }
        // pair1 is above pair2 because of the downward scan. The kicker may come from a third
        // pair, since only the two pair ranks are masked out.
        if (pair2 >= 0) {
            return code(2, new int[] { pair1, pair2, topRanks(mask & ~(1 << pair1) & ~(1 << pair2), 1)[0] }, 3);
        }
        if (pair1 >= 0) {
            int[] kickers = topRanks(mask & ~(1 << pair1), 3);
            return code(1, new int[] { pair1, kickers[0], kickers[1], kickers[2] }, 4);
        }
        return code(0, topRanks(mask, 5), 5);
    }

    /**
     * Packs the category, then up to count ranks as base-13 digits, highest first, padded to five
     * digits. A missing rank (-1) and the lowest rank 0 both give digit 0.
     */
    private static int code(int category, int[] ranks, int count) {
        int value = category;
        for (int i = 0; i < 5; i++) {
            value = value * 13 + (i < count && ranks[i] > 0 ? ranks[i] : 0);
        }
        return value;
    }

    /** The highest ranks set in the mask, highest first; missing ones are -1. */
    private static int[] topRanks(int mask, int count) {
        int[] ranks = new int[count];
        int found = 0;
        for (int r = 12; r >= 0; r--) {
            if (found < count && (mask & (1 << r)) != 0) {
                ranks[found++] = r;
            }
        }
        while (found < count) {
            ranks[found++] = -1;
        }
        return ranks;
    }

    /** The top rank of the best straight in the mask, 3 for five-high (ace low), or -1. */
    private static int straightTop(int mask) {
        // Slides a five-bit window down from ace-high. For example, ranks 8 to 12 give 0x1F at
        // shift 8, and 12 is returned.
        for (int top = 12; top >= 4; top--) {
            if (((mask >> (top - 4)) & 0x1F) == 0x1F) {
                return top;
            }
        }
        // 0x100F is bit 12 (the ace) plus the four lowest ranks.
        return (mask & 0x100F) == 0x100F ? 3 : -1;
    }

    /** Preflop strength of two hole cards, about 0 to 100. */
    public static int strength(int card0, int card1) {
        int high = Math.max(Cards.rank(card0), Cards.rank(card1));
        int low = Math.min(Cards.rank(card0), Cards.rank(card1));
        if (high == low) {
            // Pairs score 50 for rank 0 up to 98 for aces.
            return 50 + high * 4;
        }
        // The high card is weighted double and the sum is scaled by 70/36. Ace-king gives (24 +
        // 11) * 70 / 36 = 68, or 78 suited, with the +4 for adjacent ranks. Rank 1 with rank 0
        // gives 3 + 4 = 7.
        int value = (high * 2 + low) * 70 / 36;
        if (Cards.suit(card0) == Cards.suit(card1)) {
            value += 6;
        }
        if (high - low == 1) {
            value += 4;
        } else if (high - low == 2) {
            value += 2;
        }
        return value;
    }

    /**
     * The hand's share of wins (ties count half) against a random opposing hand, 0 to 1024: every
     * opposing hand on the river, otherwise a sample of opposing hands and board cards.
     */
    public static int equity(int card0, int card1, int[] board, int boardCount) {
        int n = CardPacker.packHand(card0, card1, board, boardCount, trial);
        // Stamping the held cards with a fresh mark lets rest collect every other card without
        // clearing used first.
        usedMark++;
        for (int i = 0; i < n; i++) {
            used[trial[i]] = usedMark;
        }
        int[] rest = new int[52 - n];
        int count = 0;
        for (int c = 0; c < 52; c++) {
            if (used[c] != usedMark) {
                rest[count++] = c;
            }
        }
        int[] mine = new int[7];
        int[] theirs = new int[7];
        long score = 0;
        int games = 0;
        // On the river the opponent's two cards are the only unknowns, so every pair from rest is
        // tried. For example, 45 unseen cards give 990 opponent hands.
        if (boardCount == 5) {
            System.arraycopy(trial, 0, mine, 0, 7);
            int own = evaluate(mine, 7);
            System.arraycopy(board, 0, theirs, 2, 5);
            for (int i = 0; i < count; i++) {
                for (int j = i + 1; j < count; j++) {
                    theirs[0] = rest[i];
                    theirs[1] = rest[j];
                    score += compare(own, evaluate(theirs, 7));
                    games++;
                }
            }
        } else {
            for (games = 0; games < 300; games++) {
                // Each of the 300 samples draws 7 - boardCount cards to the front of rest by
                // swapping a randomly picked card from position k onward into slot k. rest[0] and
                // rest[1] become the opponent's cards and the others complete the board, e.g. 4
                // draws on the flop. rest is not reset between samples, so each draw continues
                // from the previous order.
                for (int k = 0; k < 7 - boardCount; k++) {
                    int pick = k + AppUtil.randomBelow(count - k);
                    int swap = rest[k];
                    rest[k] = rest[pick];
                    rest[pick] = swap;
                }
                System.arraycopy(trial, 0, mine, 0, n);
                System.arraycopy(rest, 2, mine, n, 5 - boardCount);
                // mine[2..7) is the full board, known cards plus drawn ones, and copying it makes
                // both hands share it.
                System.arraycopy(mine, 2, theirs, 2, 5);
                theirs[0] = rest[0];
                theirs[1] = rest[1];
                score += compare(evaluate(mine, 7), evaluate(theirs, 7));
            }
        }
        // compare scores 2 per win and 1 per tie, so dividing by 2 * games maps all wins to 1024
        // and all ties to 512.
        return (int) (score * 1024 / (2 * games));
    }

    private static int compare(int own, int other) {
        return own > other ? 2 : own == other ? 1 : 0;
    }

    public static String handName(int rank) {
        // Integer division by BASE drops the five rank digits, leaving the category as the index.
        return Check.handNames[rank / BASE];
    }
}
