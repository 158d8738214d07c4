/**
 * Tracks one seat of a two-seat betting hand: chips held in bankroll, chips committed this round
 * in roundBet, hole cards, fold state and the last recorded action. startHand clears per-hand
 * state and then calls startBettingRound. The blinds and call, bet and raise all move chips
 * through commitChips, which debits the bankroll via removeFromBankroll and adds to roundBet;
 * collectBets later moves roundBet into the shared Pile.pot. The other seat is found through
 * Dealer by seat number, and every action is stored through recordAction, which validates the code
 * and amount pair.
 */
public final class CountdownTimer
{
    public String name;
    public byte seat;
    public int bankroll;
    public int roundBet;
    public int[] holeCards = new int[2];
    public int cardCount;
    public boolean isDealer;
    public boolean hasFolded;
    /**
     * Chips a tracked commit could not cover because the bankroll ran out; only commitChips sets
     * it, and only startHand clears it.
     */
    public int shortfall;
    public byte lastAction;
    public int lastAmount;
    /**
     * Both entries are set to -1 at each hand start; PlayScreen.pickAction treats -1 as no value
     * yet and returns its invalid code 102.
     */
    public int[] roundTotals = new int[2];
    public byte[] legalActions;
    /**
     * Seven slots: the two hole cards followed by up to five Pile cards, filled by handStrength.
     */
    private int[] handBuffer = new int[7];

    public CountdownTimer(byte seat)
    {
        this.seat = seat;
        this.isDealer = false;
        this.legalActions = Check.emptyActions;
    }

    public final void startHand()
    {
        Check.require(!this.isBankrupt(), "cannot start new hand, player is busted out");

        this.hasFolded = false;
        this.shortfall = 0;
        this.roundBet = 0;
        this.cardCount = 0;
        this.roundTotals[0] = -1;
        this.roundTotals[1] = -1;
        // Runs last so its fold check sees hasFolded already cleared; its all-in check cannot fail
        // here because the bankroll was just required to be positive.
        this.startBettingRound();
    }

    public final void startBettingRound()
    {
        Check.require(!this.hasFolded, "cannot start new betting round, player has folded");
        Check.require(!this.isAllIn(), "cannot start new betting round, player already all-in");

        this.lastAction = -1;
        this.lastAmount = -1;
    }

    public final boolean isAllIn()
    {
        return this.bankroll == 0;
    }

    public final boolean isBankrupt()
    {
        return this.bankroll <= 0;
    }

    public final void collectBets()
    {
        Check.require(this.roundBet >= 0, "amount added to pot must be positive or zero: " + this.roundBet);

        // Zeroing roundBet afterwards keeps a second collectBets from adding the same chips twice.
        Pile.pot += this.roundBet;
        this.roundBet = 0;
    }

    public final void postSmallBlind()
    {
        if (this.isDealer)
        {
            int smallBlindAmount = BettingConfig.minBet;
            // Untracked commit: a short stack posts whatever it has without setting shortfall.
            int committed = this.commitChips(smallBlindAmount, false);
            this.recordAction((byte)90, committed);
        }
    }

    public final void postBigBlind()
    {
        if (!this.isDealer)
        {
            int bigBlindAmount = BettingConfig.maxBet;
            int committed = this.commitChips(bigBlindAmount, false);
            this.recordAction((byte)91, committed);
        }
    }

    /**
     * Applies a move only when ActionState.actionStatus is 111; codes 94 and 100 both call, 96 and
     * 98 both raise, and each applied move sets ScreenState.phase to 7. With no move ready, seat
     * 71 lets PlayScreen choose from legalActions.
     */
    public final void act()
    {
        if (ActionState.actionStatus == 111)
        {
            CountdownTimer opponent = this.opponent();

            switch (ActionState.action)
            {
                case 92:
                    this.fold();
                    ScreenState.phase = 7;
                    break;
                case 93:
                    Check.require(this.roundBet == opponent.roundBet,
                        "unequal amounts - cannot check! you=" + this.roundBet + ", opponent=" + opponent.roundBet);

                    this.check();
                    ScreenState.phase = 7;
                    break;
                case 94:
                case 100:
                    this.call();
                    ScreenState.phase = 7;
                    break;
                case 95:
                    this.bet();
                    ScreenState.phase = 7;
                    break;
                case 96:
                case 98:
                    Check.require(opponent.roundBet != 0, "illegal raise - opponent has not bet yet");
                    this.raise();
                    ScreenState.phase = 7;
                    break;
                default:
                    Check.fail("invalid action selected: " + ActionState.action);
                    break;
            }

            ActionState.reset();
            return;
        }

        if (this.seat == 71)
        {
            PlayScreen.takeAction(this.legalActions);
        }
    }

    public final void fold()
    {
        this.recordAction((byte)92, -1);
        this.hasFolded = true;
    }

    public final void check()
    {
        this.recordAction((byte)93, -1);
    }

    /**
     * Example: opponent has 40 in, this seat 10, bankroll 20: toCall is 30, commitChips commits 20
     * and leaves shortfall 10, and 20 is both recorded and returned.
     */
    public final int call()
    {
        CountdownTimer opponent = this.opponent();
        int toCall = opponent.roundBet - this.roundBet;
        Check.require(toCall >= 0, "amount to call must be greater/equal to zero! " + toCall);
        int committed = this.commitChips(toCall, true);
        this.recordAction((byte)94, committed);
        return committed;
    }

    /**
     * Valid only when neither seat has bet this round; since betAmount is limited to the bankroll,
     * the tracked commit cannot leave a shortfall.
     */
    public final void bet()
    {
        CountdownTimer opponent = this.opponent();
        int betAmount = ActionState.amount;

        Check.require(opponent.roundBet == 0, "opponent already bet " + opponent.roundBet);
        Check.require(opponent.roundBet == this.roundBet,
            "both players should have equal money comitted before starting a new bet!");
        Check.require(betAmount >= 0 & betAmount <= this.bankroll, "invalid bet amount: " + betAmount);

        this.commitChips(betAmount, true);
        Check.require(this.shortfall == 0, "should not have shortfall of " + this.shortfall + " after a bet");
        this.recordAction((byte)95, betAmount);
        ScreenState.resetBetting();
        ScreenState.lastAmount = betAmount;
    }

    /**
     * ActionState.amount is the total this seat's roundBet should reach. Example: opponent 20,
     * self 10, amount 50: the call commits 10 to reach 20, then 30 more reaches 50; 50 is recorded
     * while ScreenState.lastAmount gets 30. The second commit is untracked, so a short bankroll
     * commits less without affecting shortfall.
     */
    public final void raise()
    {
        CountdownTimer opponent = this.opponent();
        int opponentBet = opponent.roundBet;
        int raiseAmount = ActionState.amount;

        int toCall = opponentBet - this.roundBet;
        Check.require(toCall >= 0 & toCall <= this.bankroll, "invalid call amount prior to raise: " + toCall);

        this.commitChips(toCall, true);
        int additionalBet = this.commitChips(raiseAmount - this.roundBet, false);

        Check.require(this.shortfall == 0, "should not have shortfall after raise: $" + this.shortfall);
        this.recordAction((byte)96, raiseAmount);
        ScreenState.resetBetting();
        ScreenState.canRaise = false;
        ScreenState.lastAmount = additionalBet;
    }

    private CountdownTimer opponent()
    {
        return this.seat == 71 ? Dealer.player1 : Dealer.player0;
    }

    public final boolean canAfford()
    {
        return ScreenState.maxBet() >= this.bankroll;
    }

    /**
     * Clamps to the bankroll: amount 50 with bankroll 30 commits 30 and, when tracking, sets
     * shortfall to 20. After a short tracked commit, any later tracked commit fails its require
     * until startHand clears shortfall.
     */
    private int commitChips(int amount, boolean trackShortfall)
    {
        int committed = Math.min(amount, this.bankroll);
        this.removeFromBankroll(committed);
        this.roundBet += committed;
        if (trackShortfall)
        {
            Check.require(this.shortfall == 0, "already have existing shortfall of $" + this.shortfall);
            this.shortfall = amount - committed;
        }
        return committed;
    }

    public final void addHoleCard(int card)
    {
        Check.require(Check.canAddCard(card, this.holeCards, this.cardCount), "cannot add hole card " + card);
        this.holeCards[this.cardCount++] = card;
    }

    public final boolean isHumanPlayer()
    {
        return this.seat == 70;
    }

    public final boolean isAiPlayer()
    {
        return this.seat == 71;
    }

    public final void addBankroll(int amount)
    {
        Check.require(amount >= 0, "negative amount added to bankroll: " + amount);
        this.bankroll += amount;
    }

    private void removeFromBankroll(int amount)
    {
        Check.require(amount >= 0, "negative amount taken from bankroll: " + amount);
        Check.require(amount <= this.bankroll, "amount " + amount + " exceeds bankroll " + this.bankroll);
        this.bankroll -= amount;
    }

    /**
     * Hole cards go first and the Pile cards right after them, and only the filled count is passed
     * to HandEvaluator.evaluate.
     */
    public final int handStrength()
    {
        System.arraycopy(this.holeCards, 0, this.handBuffer, 0, this.cardCount);
        System.arraycopy(Pile.cards, 0, this.handBuffer, this.cardCount, Pile.cardCount);
        return HandEvaluator.evaluate(this.handBuffer, this.cardCount + Pile.cardCount);
    }

    private void recordAction(byte action, int amount)
    {
        // Codes outside -1..96 throw, so 98 and 100 are never stored; act maps them to raise and
        // call, which record 96 and 94. In-range codes not listed below, such as -1, skip the
        // amount check.
        Check.require(action >= -1 & action <= 96, "invalid action: " + action);

        switch (action)
        {
            case 90:
            case 91:
            case 94:
            case 95:
            case 96:
                Check.require(amount >= 0,
                    "invalid amount for action '" + Check.actionName(action) + "' " + amount);
                break;
            case 92:
            case 93:
                Check.require(amount == -1,
                    "amount " + amount + " not allowed for action '" + Check.actionName(action) + "'");
                break;
        }

        this.lastAction = action;
        this.lastAmount = amount;
    }
}
