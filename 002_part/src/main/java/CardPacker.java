/**
 * Writes the two hole cards into out[0] and out[1], then length board cards after them, and
 * returns length + 2.
 */
public final class CardPacker {

	public static int packHand(int holeCard0, int holeCard1, int[] cards, int length, int[] out){
		Check.require(out.length >= length + 2, "destination array too small for board cards and two hole cards: " + out.length);
		out[0] = holeCard0;
		out[1] = holeCard1;
		for( int i = 0; i < length; i++ ){
			out[i + 2] = cards[i];
		}

		return length + 2;
	}
}
