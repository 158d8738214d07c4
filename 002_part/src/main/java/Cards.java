/**
 * The Cards class supplies basic information about individual cards, such as the
 * face value and suit.  A card is represented by an index from 0 to 51.
 */
public final class Cards
{
	/**
	 * Returns the face value of this card (0-12).
	 * @param	card	A card index or byte.
	 * @return	The face value.
	 */
	public static int rank(int card)
	{
		// Cards are numbered suit by suit with 13 in each suit. Card 27 has rank 1 and suit 2.
		// Neither method checks the range, so call isValidCard first.
		return card % 13;
	}
	
	
	/**
	 * Returns the suit for the card.
	 * @param	card	A card index or byte.
	 * @return	A value indicating the suit (0, 1, 2, or 3).
	 */
	public static int suit(int card)
	{
		return card / 13;
	}
	
	
	/**
	 * Indicates whether the card is valid.
	 */
	public static boolean isValidCard(int card)
	{
		return card >= 0 & card < 52;
	}
}
