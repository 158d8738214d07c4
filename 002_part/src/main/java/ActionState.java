/**
 * The ActionState class is used to centralize storage of the current
 * action and amount, if a bet or raise amount is specified.
 */
public final class ActionState
{
	
	/**
	 * The action selected by the player.
	 */
	public static byte action;
	
	
	/**
	 * The amount that goes with the current action, if it needs one.
	 */
	public static int amount;
	
	
	/**
	 * The status of the current action: -1 if there is none, 110 while
	 * waiting for an amount, and 111 once the action is ready.
	 */
	public static byte actionStatus;
	
	
	static
	{
		reset();
	}
	
	/**
	 * Initialies static class members to their default values.
	 */
	public static void reset()
	{
		action = -1;
		amount = -1;
		actionStatus = -1;
	}
	
	
	/**
	 * Preps a player action for broadcast over to the dealer.
	 */
	public static void setAction(byte action)
	{
		if (action != 98)
		{
			// Action 98 is exempt from the check, so it can replace an action that is already in
			// progress.
			Check.check(ActionState.actionStatus == -1, "cannot set action - already in progress"); 
		}
		
		ActionState.action = action;
		
		switch (ActionState.action)
		{
			// these actions are ready at once.
			case 92:
			case 93:
			case 94:
			case 100:
				actionStatus = 111;
				SoftKeys.active = false;
				return;
				
			// disable the soft keys, then wait for an amount like the actions below.
			case 97:
			// There is no break after this, so 97 and 98 fall through to 95 and 96 and also wait
			// for an amount. Any other action leaves the status unchanged.
			case 98:
				SoftKeys.active = false;
				
			// these actions wait for an amount.
			case 95:
			case 96:
				actionStatus = 110;
				break;
		}
	}
	
	public static void setAmount(int amount)
	{
		// setAmount is valid only after an action that waits for an amount (status 110), and it
		// moves the status to 111 (ready).
		Check.check(ActionState.actionStatus == 110, "cannot set amount - already in progress");
		ActionState.amount = amount;
		ActionState.actionStatus = 111;
		
		SoftKeys.active = false;
	}
}
