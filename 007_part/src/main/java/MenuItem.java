/**
 * One entry of a Menu: type 0 is a plain choice, type 1 a number within a range, type 3 a
 * switch whose value 0 reads ON and 1 reads OFF.
 */
public final class MenuItem
{
	public int id;
	public String label;
	public int type;
	public int value;
	public int min;
	public int max;

	public MenuItem( int id, String label )
	{
		this.id = id;
		this.label = label;
	}

	public void setType( int type )
	{
		this.type = type;
	}

	public void setRange( int min, int max )
	{
		this.min = min;
		this.max = max;
	}

	/**
	 * The value as shown beside the label, or null for a plain choice.
	 */
	public String valueText()
	{
		// Type 1 shows its number; type 0 shows nothing.
		if ( type == 1 )
			return String.valueOf( value );
		if ( type == 3 )
			return value == 0 ? "ON" : "OFF";
		return null;
	}

	/**
	 * Changes the value for a key: left lowers, right raises, select raises and wraps; a switch
	 * flips on any of them.
	 * @return true if the key changed the item
	 */
	public boolean change( int key )
	{
		// A switch flips between 0 and 1, so each of these three keys toggles it.
		if ( type == 3 && ( key == bluelava.KEY_NAVIGATE_LEFT || key == bluelava.KEY_NAVIGATE_RIGHT || key == bluelava.KEY_GAME_B ) )
		{
			value = 1 - value;
			return true;
		}
		if ( type == 1 )
		{
			// With the range 0 to 9, select at 9 wraps to 0, while right at 9 stays there.
			if ( key == bluelava.KEY_NAVIGATE_LEFT && value > min )
				value--;
			else if ( key == bluelava.KEY_NAVIGATE_RIGHT && value < max )
				value++;
			else if ( key == bluelava.KEY_GAME_B )
				value = value < max ? value + 1 : min;
			else
				return key == bluelava.KEY_NAVIGATE_LEFT || key == bluelava.KEY_NAVIGATE_RIGHT;
			return true;
		}
		return false;
	}
}
