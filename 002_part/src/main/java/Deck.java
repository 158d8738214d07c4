/**
 * Holds the 52 card values 0 to 51. shuffle swaps each position with a random one at or after it
 * and resets deckPos.
 */
public final class Deck {
	public static int deckPos = 0;

	public static int[] deck = new int[52];

	static {
		for (int i = 0; i < Deck.deck.length; ++i) {
			Deck.deck[i] = i;
		}
	}

	public static void shuffle() {
		Deck.deckPos = 0;
		int n = Deck.deck.length;
		for (int i = 0; i < Deck.deck.length; ++i) {
			final int currentCard = Deck.deck[i];
			final int n2 = AppUtil.randomBetween(0, n - 1) + i;
			Deck.deck[i] = Deck.deck[n2];
			Deck.deck[n2] = currentCard;
			--n;
		}
	}
}
