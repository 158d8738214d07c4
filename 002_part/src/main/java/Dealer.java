/**
 * The Dealer class implements the main state machine that advances the game
 * from one state to the next.
 * 
 * The Dealer shuffles the Deck before each hand, moves the button, deals cards
 * to each player and starts each betting round.
 */
public final class Dealer
{
	/** The number of hands played in the current game. */
	public static int handCount;
	
	
	/** The current game state index. */
	public static byte state;
	
	
	/** Indicates that there is an active betting round in progress. */
	public static boolean roundActive;
	
	
	/** The flag is true if the game is going to showdown, where each player reveals his hand. */
	public static boolean showdown;
	
	
	/** The type of the player who won the last hand, or -1. */
	public static byte lastWinnerFlags;
	
	
	/** True if player 0 held the higher ranked hand once the turn was dealt. */
	public static boolean player0Ahead;
	
	/** The first player. */
	public static CountdownTimer player0;
	
	/** The second player. */
	public static CountdownTimer player1;
	
	
	/** The current player who is on the clock to act. */
	public static CountdownTimer activePlayer;
	
	
	/** The player who is waiting to act. */
	public static CountdownTimer otherPlayer;
	
	
	/** Seat indexes of the players, reset to -1 for each hand. */
	public static int[] seatIndex = new int[2];
	
	
	/** Create the players and initialize the state machine to the initial state. */
	static
	{
		player1 = new CountdownTimer((byte) 70);
		player0 = new CountdownTimer((byte) 71);
		reset();
	}
	
	
	/**
	 * Resets the game state to an initial state.
	 */
	public static void reset()
	{
		Pile.cardCount = 0;
		Pile.roundBets = 0;
		
		state = -1;
		handCount = 0;
		activePlayer = null;
		otherPlayer = null;
		showdown = false;
		lastWinnerFlags = -1;
	}
	
	
	/**
	 * Runs logic for the current state and moves to the next state.
	 */
	public static void update(int delta)
	{
		roundActive = false;
		
		switch (state)
		{
			
		   /* No operation. */
		   case -1:
			   return;
		  
		   /* Sets up a new game. */
		   case 10:
		   	   
		   	   startHand();
		   	   state = 11;
		   	   
		   	   return;
		   	   
		   /* Waits for the next state. */
		   case 11:
			   
			   return;
		 
		   /* Advances the dealer button to the next seat. */
		   case 12:
		   
		   	   rotateButton();
		   	   state = 13;
		   	   
		   	   return;
		   
		   /* Waits for the next state. */
		   case 13:
			   
			   return;
		   
		   /* Starts each player's round. */
		   case 14:
			   
			   player0.postSmallBlind();
			   player1.postSmallBlind();
			   state = 15;
			   
			   return;
			   
		   /* Waits for the next state. */
		   case 15:

			   return;
			   
		   /* Ends each player's round. */
		   case 16:
			   
			   player0.postBigBlind();
			   player1.postBigBlind();
			   state = 17;
			
			   return;
			
		   /* Waits for the next state. */
		   case 17:
			   
			   return;
			   
		   /* Settles the amounts of a player who is all in before the cards are dealt. */
		   case 18:
		   {
			   CountdownTimer dealer = getPlayerByRole((byte) 80);
			   CountdownTimer nonDealer = getPlayerByRole((byte) 81);
			   
			   if (dealer.isAllIn())
			   {
				   // Only the dealer's bet is trimmed to the shortfall and both players collect,
				   // so chips the non-dealer cannot match stay out of the pot. If nonDealer.roundBet
				   // is 300 and dealer.roundBet is 500, the dealer's bet becomes 0.
				   dealer.shortfall = Math.max((nonDealer.roundBet - dealer.roundBet), 0);
				   
				   dealer.collectBets();
				   nonDealer.collectBets(); 
			   }
			   
			   if (nonDealer.isAllIn())
			   {
				   // This mirrors the dealer case but does not collect, so the non-dealer's
				   // adjusted bet remains in front of that player.
				   nonDealer.shortfall = Math.max((dealer.roundBet - nonDealer.roundBet), 0);
			   }
			   
			   state = 19;
			   GameControl.active = true; 
			   return;
		   }
			   
		   /* Deals two pocket cards to each player, starting with the non-dealer. */
		   case 19:
		   {
			   CountdownTimer nonDealer = getPlayerByRole((byte) 81);
			   CountdownTimer dealer = getPlayerByRole((byte) 80);
			   
			   // Cards are dealt alternately from Deck.deckPos, and each deal advances the
			   // index, so the deck must already be shuffled and the pocket cards must not have
			   // been dealt yet.
			   nonDealer.addHoleCard(Deck.deck[Deck.deckPos++]);
			   dealer.addHoleCard(Deck.deck[Deck.deckPos++]);
			   nonDealer.addHoleCard(Deck.deck[Deck.deckPos++]);
			   dealer.addHoleCard(Deck.deck[Deck.deckPos++]);
			   
			   computeEquity(true);
			   
			   state = 20;
			   
			   return;
		   }
			   
		   /* Waits for the next state. */   
		   case 20:
			   
			   return;
			   
		   case 21:
			  
			   startBettingRound((byte) 60);
			
			   ScreenState.reset();
				   
			   state = 22;
			   return;
			   
		   /* Receive input/handle opponent action.  */
		   case 22:

			   GameState.setSliding(activePlayer.isHumanPlayer());
			   
			   // Betting runs only when nothing is pending in GameState. Phase 8 means the last
			   // action read was -1, which ends the round and collects the bets before the wait
			   // state.
			   if (GameState.animTimer == 0)
			   {
				   processBetting(delta);
				   
				   if (ScreenState.phase == 8)
				   {
					   clearPlayers();
					   state = 23;
					   return;
				   }
			   }

			   break;

		   /* Waits for the next state. */         
		   case 23:
			   
			   return;

		   /* Post flop cards to the board. */         
		   case 24:
			   
			   Check.check(Pile.cardCount == 0, "wrong number of table cards, cannot deal flop");
			   // The flop takes three cards, so fewer than four remaining cards fails this check
			   // even though exactly three would be enough.
			   Check.check(Deck.deckPos < Deck.deck.length - 3, "not enough cards left in deck to deal flop");
			   
			   Pile.cards[Pile.cardCount++] = Deck.deck[Deck.deckPos++];
			   Pile.cards[Pile.cardCount++] = Deck.deck[Deck.deckPos++]; 
			   Pile.cards[Pile.cardCount++] = Deck.deck[Deck.deckPos++];
			   
			   computeEquity(false);
			   
			   state = 25;
			   
			   return;

		   /* Waits for the next state. */
		   case 25:
			   
			   return;

		   case 26:
			   
			   startBettingRound((byte) 61);
			   state = 27;
				   
			   return;  
			
		   /* Receive input/handle opponent action.  */
		   case 27:
			   
			   GameState.setSliding(activePlayer.isHumanPlayer());
			   
			   if (GameState.animTimer == 0)
			   {
				   processBetting(delta);
				   
				   if (ScreenState.phase == 8)
				   {
					   clearPlayers();
					   state = 28;
					   return;
				   }
			   }
			   break;
			
		   /* Waits for the next state. */    
		   case 28:
			   
			   return;
			   
		   /* Post the turn card to the board. */         
		   case 29:
			   
			   Check.check(Pile.cardCount == 3, "wrong number of table cards, cannot deal flop");
			   Check.check(Deck.deckPos < Deck.deck.length, "not enough cards left in deck to deal turn");

			   Pile.cards[Pile.cardCount++] = Deck.deck[Deck.deckPos++];
		
			   computeEquity(false);
			   // The comparison happens on the turn, before the river, so it can differ from the
			   // final result. A tie counts as player 1 ahead.
			   player0Ahead = (player0.handStrength() > player1.handStrength());
			   
			   state = 30;
			   
			   return;
			
		   /* Waits for the next state. */
		   case 30:
			   
			   return;
			
		   /* Begins betting after the turn card is dealt. */
		   case 31:
			   
			   startBettingRound((byte) 62);
			   
			   state = 32;
			   return;
			   
		   /* Get input and handle opponent action.  */
		   case 32:
			   
			   GameState.setSliding(activePlayer.isHumanPlayer());
			   
			   if (GameState.animTimer == 0)
			   {
				   processBetting(delta);
				   
				   if (ScreenState.phase == 8)
				   {
					   clearPlayers();
					   state = 33;
					   return;
				   }
			   }
			   break;
			
		   /* Waits for the next state. */    
		   case 33:
			   
			   return;    
		   
		   /* Post river card to the board. */ 
		   case 34:
			   
			   Check.check(Pile.cardCount == 4, "wrong number of table cards, cannot deal flop");
			   Check.check(Deck.deckPos < Deck.deck.length, "not enough cards left in deck to deal river");

			   Pile.cards[Pile.cardCount++] = Deck.deck[Deck.deckPos++];
		
			   computeEquity(false);
			   
			   state = 35;
			   
			   return;
			
		   /* Waits for the next state. */
		   case 35:
			   
			   return;
			
		   /* Begins betting after the river card is dealt. */
		   case 36:
			   
			   startBettingRound((byte) 63);
			   
			   state = 37;
			   return;
		
		   /* Receive input/handle opponent action.  */
		   case 37:
			   
			   GameState.setSliding(activePlayer.isHumanPlayer());
			   
			   if (GameState.animTimer == 0)
			   {
			   
				   processBetting(delta);
			   
				   if (ScreenState.phase == 8)
				   {
					   clearPlayers();
					   state = 38;
					   return;
				   }
			   }
			   break;
			   
		   /* Waits for the next state. */
		   case 38:
			   
			   return;
			   
		   /* Showdown: both hands are revealed. */
		   case 39:
			   
			   // The pending flag is set every tick until the queue drains, and only then are the
			   // cards revealed and the showdown marked.
			   GameState.setSliding(true);
			  
			   if (GameState.animTimer == 0)
			   {
				   // for display purposes; players can now see their opponent's hand.
				   PlayScreen.updateThresholds();
				   GameState.flagLocked = true;
				   
				   showdown = true;
				   
				   state = 40;
				   return;
			   }
			   
			   break;
			   
		   /* Waits for the next state. */
		   case 40:
			   
			   return;
			   
		   case 41:
			   
			   /* Delay before awarding pot and resetting board. */
			   
			   if (delayTicks == 0)
			   {
				   delayTicks = 750;
				   return;
			   }
			   
			   delayTicks = Math.max(delayTicks - delta, 0);
			   
			   if (delayTicks > 0)
			   {
				   return;
			   }
			   
			   boolean player0Wins;
			   
			   // The assignment inside the condition keeps the result for the statistics below. A
			   // split pot also returns true, so a draw counts as a win for player 0.
			   if (player0Wins = awardPot())
			   {
				   SoundPlayer.playClip(721486261, 1);
			   }
			   
			   PlayScreen.updateRaise();
			   
			   if (BettingConfig.gameType != 0)
			   {
				   if (player0Wins)
				   {
					   Profile.handsWon++;
					   
					   if (showdown)
					   {
						   Profile.showdowns++;
					   }
				   }
				   else
				   {
					   Profile.losses++;
					   
					   if (showdown)
					   {
						   Profile.showdownLosses++;
					   }
				   }
			   }
			   else
			   {
				   if (GameControl.demoEnabled)
				   {
					   ConfirmScreen.retries++;
				   }
			   }
			   
			   // A pending prompt is shown as the machine moves on to the wait state, so the pot
			   // logic runs only once per hand.
			   if (PowerBar.promptPending)
			   {
				   PowerBar.promptPending = false;
				   state = 42;
				   ConfirmScreen.show(7); 
			   }
			   else
			   {
				   state = 42;
				   GameControl.setSoftkeys(9);
			   }
			   
			   break;
		   
			/* Waits for the next state. */
			case 42:
				
				return;
		   
		   	 /* Records the result once a player has busted out. */
			case 43:
				
				Check.check(player0.isBankrupt() | player1.isBankrupt(), "nobody busted out, game not over");
				
				// This is only meaningful when exactly one player is busted. If both are, player 1
				// is treated as the winner.
				CountdownTimer winner = player0.isBankrupt() ? player1 : player0;
				CountdownTimer loser = null;
				state = 44;
				
				// show result.
				
				if (winner.isHumanPlayer())
				{
					SoundPlayer.playClip(184549812, 1);
				}
				else
				{
					SoundPlayer.playClip(184549814, 1);
				}
				
				// update record and capture results.
				
				if (BettingConfig.gameType != 0)
				{
					Profile.excludeB = Profile.excludeA;
					Profile.excludeA = PlayScreen.difficulty;
					
					if (winner.isHumanPlayer())
					{
						switch (BettingConfig.gameType)
						{
							case 1:
							case 2:
							case 3:
								
								Profile.maxLevel = (byte)Math.max(BettingConfig.gameType + 1, Profile.maxLevel);
								Profile.wonRounds++;
								Profile.bankroll += winner.bankroll;
								// The winnings are half of the winner's chips, rounded down by the
								// shift. 301 chips give 150.
								Profile.winnings = winner.bankroll >> 1;
								
								break;
								
							case 4:
							case 5:
								
								// Game types 4 and 5 set bit 1 or 2 and then add bit 0. A type 4
								// win gives 0x03 and a type 5 win gives 0x05.
								Profile.flags = (byte)(1 << (BettingConfig.gameType - 3));
								Profile.flags |= 0x01;
								System.out.println("won tournament round 1 or 2, flags=" + Profile.flags);
								break;
								
							case 6:
								
								// Type 6 sets bit 3 (0x08) only, with bit 0 left clear.
								Profile.flags = (byte)(1 << (BettingConfig.gameType - 3));
								Profile.round3Wins++;
								Profile.bankroll += Payouts.amounts[2];	
								Profile.winnings = Payouts.amounts[2];
								System.out.println("won tournament round 3, flags=" + Profile.flags);
								break;
								
						}
					}
					else
					{
						switch (BettingConfig.gameType)
						{
							case 1:
							case 2:
							case 3:
								
								Profile.earlyLosses++;
								// Unary minus binds before the shift, so -301 >> 1 gives -151,
								// which rounds toward negative infinity.
								Profile.winnings = -winner.bankroll >> 1;
								break;
								
							case 4:
								Profile.winnings = 0;
								Profile.flags--;
								System.out.println("lost tournament round 1, flags=" + Profile.flags);
								break;
								
							case 5:
								Profile.round2Losses++;
								Profile.bankroll += Payouts.amounts[0];
								Profile.winnings = Payouts.amounts[0];
								Profile.flags--;
								System.out.println("lost tournament round 2, flags=" + Profile.flags);
								break;
								
							case 6:
								Profile.round3Losses++;
								Profile.bankroll += Payouts.amounts[1];
								Profile.winnings = Payouts.amounts[1];
								Profile.flags--;
								System.out.println("lost tournament round 3, flags=" + Profile.flags);
								break;
								
						}
					}
					
					Profile.bestPot = Math.max(Profile.bankroll, Profile.bestPot);
				}
				
				// Saving happens in every game type, including type 0 where the record fields
				// above are left unchanged.
				Profile.saveState();
				Profile.matchWon = winner.isHumanPlayer();
				
				break;
			
			/* Waits for the next state. */
			case 44:
				
				return;
			
			default: Check.fail("Dealer: invalid/unhandled game state: " + state);
		  	
		}
	}
	
	private static int delayTicks;
	
	/**
	 * Initializes a new game and gives the button to player 0.
	 */
	private static void startHand()
	{
		Check.check(BettingConfig.limitType != -1, "HOLDEM game type has not been set");
		Check.check(player0 != null & player1 != null, "both players have not yet joined");
		
		handCount = 0;
		
		// player 0 starts on the button.
		
		player0.isDealer = true;
		player1.isDealer = false;
		
		GameState.startNewGame();
		PlayScreen.reset();
		
		Profile.matchWon = false;
		Profile.winnings = 0;
		
		if (BettingConfig.gameType == 4)
		{
			Profile.flags = (byte)0x01;
		}
	}
	
	
	/**
	 * Passes the button to the other player and prepares a new hand.
	 */
	private static void rotateButton()
	{
		Check.check(player0 != null & player1 != null, "both players have not yet joined");
		Check.check(player0.isDealer | player1.isDealer, "lost the button!");
		Check.check(!(player0.isDealer & player1.isDealer), "too many buttons!");

		// playing to a new hand so set index before shuffling.
		
		seatIndex[0] = -1;
		seatIndex[1] = -1;
		delayTicks = 0;
		
		Pile.cardCount = 0;
		Pile.roundBets = 0;
		
		// Player 1's old flag is copied to player 0 and then inverted for player 1, which swaps
		// the button. This relies on exactly one flag being set, as the checks above require.
		player0.isDealer = player1.isDealer;
		player1.isDealer = !player0.isDealer;
		
		GameState.resetFlags();
		
		handCount++;
		showdown = false;
		lastWinnerFlags = -1;
		
		player0.startHand();
		player1.startHand();
		
		PlayScreen.syncStartBankroll();
		// Shuffling comes last, after the hand resets, so the deck and nextIndex are fresh for the
		// state 19 deal.
		Deck.shuffle();
	}
	
	
	private static void computeEquity(boolean preflop)
	{
		roundActive = true;
		
		if (preflop)
		{
			player0.roundTotals[0] = HandEvaluator.strength(player0.holeCards[0], player0.holeCards[1]);
			player1.roundTotals[0] = HandEvaluator.strength(player1.holeCards[0], player1.holeCards[1]);
		}
		else
		{
			int p0 = 0;
			int p1 = 0;
			
			int equity0 = HandEvaluator.equity(player0.holeCards[0], player0.holeCards[1], Pile.cards, Pile.cardCount);
			
			// Equity is scaled from a 0–1024 base to a percentage by multiplying by 100 and
			// shifting right by 10. An equity of 512 gives 50.
			p0 = ((equity0 * 100) >> 10);
			
			int equity1 = (HandEvaluator.equity(player1.holeCards[0], player1.holeCards[1], Pile.cards, Pile.cardCount)); 
			
			p1 = ((equity1 * 100) >> 10);
			
			player0.roundTotals[1] = p0;
			player1.roundTotals[1] = p1;
		}
		
		// GameControl.active is cleared after every deal and set again in state 18 before the
		// pocket cards are dealt.
		GameControl.active = false;
	}
	
	
	/**
	 * Enables betting action for a new betting round.
	 */
	private static void startBettingRound(byte round)
	{
		Check.check(player0 != null & player1 != null, "both players needed to initiate new betting round");
		Check.check(round >= 60 & round <= 63, "invalid betting round: " + round);
		
		// only reset bets when not in preflop.
		
		if (round != 60)
		{
			// Preflop bets are kept so the blinds or all-in settlement from state 18 stay in
			// place. Later rounds start from zero.
			player0.startBettingRound();
			player1.startBettingRound();
		}
		
		ActionState.reset();
		
		// the dealer acts first before the flop, the other player after it.
		
		if (round == 60)
		{
			activePlayer = player0.isDealer ? player0 : player1;
		}
		else
		{
			activePlayer = player0.isDealer ? player1 : player0;
		}
		
		otherPlayer = (activePlayer == player0 ? player1 : player0);
		ScreenState.startRound(round);
		
		// The waiting player's last action is recorded first so the round opens with the context
		// of what happened before.
		ScreenState.recordAction(otherPlayer.lastAction, otherPlayer.lastAmount);
		
		ScreenState.phase = 0;
		
		byte[] action = Check.readAction();
		
		sendAction(action);
	}
	
	
	/**
	 * Runs the active betting round: lets the active player act, and once the
	 * action is complete records it and hands the clock to the other player.
	 */
	private static void processBetting(int delta)
	{
		Check.check(activePlayer != null, "betting round is active but there is no active player");
		Check.check(ScreenState.phase != -1, "invalid betting state for active betting round");
		
		if (ScreenState.phase == 0)
		{
			activePlayer.act();
		}
		else if (ScreenState.phase == 7)
		{
			boolean stay = true;
			
			// The display choices below apply only to player type 70 with chips left. For any
			// other player, stay remains true and the turn passes at once.
			if (activePlayer.seat == 70 & activePlayer.lastAmount > 0)
			{
				switch (activePlayer.lastAction)
				{	
					case 94:
					case 96:
					case 100:
						
						if (GameState.frameCounter == 0)
						{
							for (int i = 0; i < GameState.countsA.length; i++)
							{
								if (GameState.countsA[i] > GameState.pendingB[i])
								{
									GameState.pendingA[i] = GameState.countsA[i];
									GameState.pendingKindA[i] = GameState.kindsA[i];
								}
							}
							
							if (Dealer.state == 22)
							{
								// Preflop (state 22) resets slot 1 of prevBets, so blind amounts
								// do not count as a raise in the display.
								GameState.pendingB[1] = 0;
							}
							
							if (activePlayer.lastAction == 96)
							{
								/*
								 * Pick the shown actions from the number of raises made so far
								 * in this round (one fewer before the flop).
								 */
								
								int raises = ScreenState.raises;
								
								// Preflop counts one fewer raise, so the opening amount is not
								// treated as a raise.
								if (Dealer.state == 22)
								{
									raises--;
								}
								
								if (raises == 1)
								{
									GameState.pendingB[1] = 0;
									
									GameState.pendingA[0] = 2;
									GameState.pendingA[1] = 0;
									GameState.pendingA[2] = 0;
									
									GameState.pendingKindA[0] = AppUtil.randomBetween(1, 2);
									GameState.pendingKindA[1] = -1;
									GameState.pendingKindA[2] = -1;
								}
								else if (raises == 2)
								{
									GameState.pendingA[1] = 2;
									GameState.pendingKindA[1] = AppUtil.randomBetween(1, 2);
								}
								else if (raises == 3)
								{
									GameState.pendingA[0] = 3;
									GameState.pendingKindA[0] = AppUtil.randomBetween(1, 2);
								}
								else if (raises == 4)
								{
									GameState.pendingA[1] = 3;
									GameState.pendingKindA[1] = AppUtil.randomBetween(1, 2);
								}
								else
								{
									GameState.pendingA[2] = 3;
									GameState.pendingKindA[2] = AppUtil.randomBetween(1, 2);
								}
								
							}
						}
						
						break;
						
					case 95:
					
						if (GameState.frameCounter == 0)
						{
							GameState.pendingA[0] = 2;
							GameState.pendingA[1] = 0;
							GameState.pendingA[2] = 0;
							
							GameState.pendingKindA[0] = AppUtil.randomBetween(1, 2);
							GameState.pendingKindA[1] = -1;
							GameState.pendingKindA[2] = -1;
						}
						
						break;
				}
				
				// The turn passes only when advance returns true, which may take several ticks.
				stay = GameState.advanceDeal(delta);
			}
			
			if (stay)
			{
				ScreenState.recordAction(activePlayer.lastAction, activePlayer.lastAmount);
				
				CountdownTimer swap = activePlayer;
				activePlayer = otherPlayer;
				otherPlayer = swap;
				
				byte[] action = Check.readAction();
				
				sendAction(action);
				
				// A -1 in the first byte of the action read ends the betting round (phase 8). Any
				// other value gives the new active player a turn (phase 0).
				if (action[0] == -1)
				{
					ScreenState.phase = 8;
				}
				else
				{
					ScreenState.phase = 0;		
				}
			}
		}
	}
	
	
	/**
	 * Collects the players' bets and ends the active betting round.
	 */
	private static void clearPlayers()
	{
		player0.collectBets();
		player1.collectBets();
		// roundIndex and phase are set to -1 so processBetting's check fails if betting resumes
		// before startBettingRound.
		ScreenState.roundIndex = -1; 
		ScreenState.phase = -1;
		activePlayer = null;
		otherPlayer = null;
	}
	
	/**
	 * Method for centralizing all sends of actions from the Dealer: the action is kept by
	 * the active player if that player is waiting for input, otherwise it is sent on.
	 */
	private static void sendAction(byte[] action)
	{
		if (activePlayer.isAiPlayer())
		{
			// The action is held on the player and not sent while that player is still waiting for
			// input, so nothing is dropped during input.
			activePlayer.legalActions = action;
		}
		else
		{
			SoftKeys.setActions(action);
		}
		
	}
	
	/**
	 * Returns the state of the table: 107 if a player has folded, 108 if a
	 * player is all in, otherwise 106.
	 * @return	The table state.
	 */
	public static byte getTableState()
	{
		byte status = 106;

		// The busted check comes first, so a player who has folded outranks an all-in and the hand
		// goes straight to the pot award.
		if (player0.hasFolded | player1.hasFolded)
		{
			status = 107;
		}
		else if (player0.isAllIn() |player1.isAllIn())
		{
			status = 108;
		}
		
		return status;
	}
	
	/**
	 * Returns the state to move to when the hand can no longer be played
	 * normally (a player folded or is all in), otherwise the given state.
	 * @param action	The state that would normally follow.
	 * @return	The state to move to.
	 */
	public static byte resolveAction(byte action)
	{
		if (getTableState() == 107)
		{
			action = 41;
		}
		else if (getTableState() == 108)
		{
			action = 39;
		}
		
		return action;
	}
	
	/**
	 * Returns the appropriate dealer state for the current board card count.
	 * The count itself serves as a sort of state cursor.  This method also queries
	 * the dealer's pocket cards count to determine whether the pocket cards have
	 * been dealt yet.
	 * @return	The next dealing state.
	 */
	public static byte nextDealState()
	{
		// An empty dealer hand means the pocket cards have not been dealt yet. Five board cards,
		// or any count not listed, moves on to the pot award.
		if (getPlayerByRole((byte) 80).cardCount == 0)
		{
			return 19;
		}
		else
		{
			switch (Pile.cardCount)
			{	
				case 0:
					return 24;
				
				case 3:
					return 29;
					
				case 4:
					return 34;
			}
		}
		
		return 41;
	}
	
	/**
	 * Assigns the pot to the winner, or splits it between the players.
	 * 
	 * @return	false if the opponent won the pot, otherwise true.
	 */
	private static boolean awardPot()
	{
		CountdownTimer winner = null;
		CountdownTimer loser = null;
		
		if (!player0.hasFolded & !player1.hasFolded)
		{
			// if both have cards, compare hand rankings.
			
			Check.check(Pile.cardCount >= 3, "cannot compare hand rankings until at least flop is dealt! (only have " + Pile.cardCount + " of " + 5 + ")");
	
			int rank0 = player0.handStrength();
			int rank1 = player1.handStrength();
			
			if (rank0 > rank1)
			{
				winner = player0;
				loser = player1;
				GameState.caption = HandEvaluator.handName(rank0);
			}
			else if (rank0 < rank1)
			{
				winner = player1;
				loser = player0;
				GameState.caption = HandEvaluator.handName(rank1);
			}
		}
		else
		{
			/* A player has folded. */
			
			winner = player0;
			loser = player1;
			
			if (player0.hasFolded)
			{
				winner = player1;
				loser = player0;
			}
			
			GameState.caption = loser.name + Check.FOLDS;
		}
		
		if (winner != null)
		{
			// Both stack accumulators must be zero here, so the bets must already have been
			// collected by clearPlayers or state 18.
			Check.check(player0.roundBet == 0 && player1.roundBet == 0, "bet accumulators should be zero when pot is awarded!");
			
			int pot = Pile.takePot();
			Pile.roundBets = 0;
			
			// give the winner's uncalled amount back to the loser and put the rest of the pot in winner's stack.
			
			winner.addBankroll(pot - winner.shortfall);
			loser.addBankroll(winner.shortfall);
			lastWinnerFlags = winner.seat;
			
			GameState.subCaption = winner.name + Check.WINS + Check.SPACE + (pot - winner.shortfall);
		}
		else
		{
			/* The pot is split between the players. */
			
			int max = Math.max(player0.shortfall, player1.shortfall);
			
			int win0 = Pile.settle(player0.isDealer, max, player0.shortfall > 0);
			int win1 = Pile.settle(player1.isDealer, max, player1.shortfall > 0);
			
			player0.addBankroll(win0);
			player1.addBankroll(win1);
			
			GameState.subCaption = player1.name + Check.WINS + Check.SPACE + win1;
			GameState.caption = Check.DRAW;
		}
		
		if (winner == null)
		{
			// These two flags are inverted compared with the winner: playerWins is false when the
			// human wins. Both flags are true on a split pot.
			GameState.markPlayerOne = true;
			GameState.markPlayerTwo = true;
		}
		else if (winner.isHumanPlayer())
		{
			GameState.markPlayerOne = false;
			GameState.markPlayerTwo = true;
		}
		else
		{
			GameState.markPlayerOne = true;
			GameState.markPlayerTwo = false;
		}
		
		if (winner == null || winner.isHumanPlayer())
		{
			return true;
		}
		
		return false;
	}
	
	
	/**
	 * Returns the player who either currently holds the dealer button (80) or does not hold it (81).
	 * This is an alternative to checking the player0.isDealer and player1.isDealer booleans
	 * individually.
	 * @param role	80 for the dealer, 81 for the non-dealer.
	 * @return	The player with that role.
	 */
	public static CountdownTimer getPlayerByRole(byte role)
	{
		Check.check(role == 81 | role == 80, "must specify dealer or non-dealer only: " + role);
		CountdownTimer p;

		if (role == 80)
		{
			if (player0.isDealer)
			{
				p = player0;
			}
			else
			{
				p = player1;
			}
		}
		else
		{
			if (player0.isDealer)
			{
				p = player1;
			}
			else
			{
				p = player0;
			}
		}
		
		return p;
	}
}
