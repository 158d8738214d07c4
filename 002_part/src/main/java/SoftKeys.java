/*
 * Drives the on-screen action bar for the player at seat 70. setActions installs up to three
 * action codes, and selectPrevious and selectNext move the highlight. decreaseAmount and
 * increaseAmount step a bet in the amount picker, and applySelected passes the highlighted code to
 * ActionState. paint draws one row per code, tick drives the blinking, and reset restores the
 * defaults.
 */
import javax.microedition.lcdui.Graphics;

public final class SoftKeys {
	public static boolean active;

	/**
	 * Action codes from 90 up; code minus 90 indexes the label glyphs and widths in Check.
	 */
	public static byte[] actions;

	private static int actionIndex;

	private static int betAmount;

	/**
	 * Set by each amount press and cleared once the picker row is painted, so a pressed arrow
	 * shows for one frame.
	 */
	private static boolean decreasePressed;

	private static boolean increasePressed;

	private static int blinkTimer;

	private static boolean blinkOn;

	private static char[] labelChars;

	/**
	 * The chip and bet labels are rebuilt only when their value changes, not on every paint.
	 */
	private static int cachedChipCount;

	private static char[] chipLabel;

	private static int chipLabelWidth;

	private static int lastBet;

	private static char[] betLabel;

	private static int betLabelWidth;

	public static void reset() {
		active = false;
		actions = Check.defaultActions;
		actionIndex = -2;
		betAmount = -1;
		decreasePressed = false;
		increasePressed = false;
		blinkOn = false;
		blinkTimer = 0;
	}

	/**
	 * Flips blinkOn when the timer runs out and restarts it at 1000 ms with no carry: with 300
	 * left, an elapsed 500 flips once and leaves 1000.
	 */
	public static void tick(int elapsed) {
		blinkTimer -= elapsed;
		if (blinkTimer <= 0) {
			blinkOn = !blinkOn;
			blinkTimer = 1000;
		}
	}

	/**
	 * Rows stack down the action bar image, each a third of its height, which fits
	 * the three actions setActions allows.
	 */
	public static void paint(Graphics graphics) {
		if (Dealer.activePlayer != null && Dealer.activePlayer.seat == 70
				&& SoftKeys.actions.length > 1 && SoftKeys.active) {
			int top = GameControl.canvasHeight - GameState.actionBarImage.height;
			int step = GameState.actionBarImage.height / 3;
			GameState.actionBarImage.draw(graphics, GameState.actionBarX, top);
			for (int idx = 0; idx < SoftKeys.actions.length; idx++) {
				labelChars = Check.glyphChars[actions[idx] - 90];
				if (SoftKeys.actionIndex == idx) {
					GameState.selectionBar.draw(graphics, GameState.actionBarX
							+ (GameState.actionBarImage.width - GameState.selectionBar.width >> 1),
							top + 1 + (step - GameState.selectionBar.height >> 1));
				}
				switch (SoftKeys.actions[idx]) {
				case 94:
					// While blinkOn and chips remain, code 94 shows the chip count instead of its
					// own label.
					if (blinkOn && Check.chipCount() > 0) {
						if (cachedChipCount != Check.chipCount()) {
							cachedChipCount = Check.chipCount();
							chipLabel = (Check.amountPrefix + cachedChipCount)
									.toCharArray();
							chipLabelWidth = GameControl.highlightFont
									.charArrayWidth(chipLabel);
						}
						int chipX = GameState.actionBarImage.width - chipLabelWidth >> 1;
						GameControl.highlightFont.drawChars(graphics,
								chipLabel, GameState.actionBarX + chipX, top + 2,
								20);
					} else {
						int labelWidth = Check.widths[SoftKeys.actions[idx] - 90];
						int labelX = GameState.actionBarImage.width - labelWidth >> 1;
						GameControl.highlightFont.drawChars(graphics,
								labelChars, GameState.actionBarX + labelX, top + 2,
								20);
					}
					break;
				case 99: {
					int iconY = 0;
					// The shift binds before +=, so this centres the arrow vertically against the
					// selection bar.
					iconY += GameState.selectionBar.height
							- GameState.decreaseArrow.height >> 1;
					// Arrows appear only on the highlighted picker row and only while the amount
					// can still move that way.
					if (idx == SoftKeys.actionIndex) {
						if (betAmount > getMinAmount()) {
							FontSprite icon = decreasePressed ? GameState.decreaseArrowPressed
									: GameState.decreaseArrow;
							icon.draw(graphics, GameState.actionBarX + icon.width,
									top + iconY);
						}
						if (betAmount < getMaxAmount()) {
							FontSprite icon = increasePressed ? GameState.increaseArrowPressed
									: GameState.increaseArrow;
							icon.draw(graphics, GameState.actionBarX
									+ GameState.actionBarImage.width - (icon.width << 1),
									top + iconY);
						}
					}
					if (lastBet != betAmount) {
						lastBet = betAmount;
						betLabel = (Check.amountPrefix + betAmount).toCharArray();
						betLabelWidth = GameControl.highlightFont
								.stringWidth(Check.amountPrefix + betAmount);
					}
					int labelX = GameState.actionBarImage.width - betLabelWidth >> 1;
					GameControl.highlightFont.drawChars(graphics,
							betLabel, GameState.actionBarX + labelX, top + 2, 20);
					decreasePressed = increasePressed = false;
					break;
				}
				default: {
					int labelWidth = Check.widths[SoftKeys.actions[idx] - 90];
					int labelX = GameState.actionBarImage.width - labelWidth >> 1;
					GameControl.highlightFont.drawChars(graphics,
							labelChars, GameState.actionBarX + labelX, top + 2, 20);
					break;
				}
				}
				top += step;
			}
		}
	}

	/**
	 * Limits of a bet when the chosen action is 95, of a raise otherwise.
	 */
	private static int getMinAmount() {
		return ActionState.action == 95 ? ScreenState.minBet() : ScreenState
				.minRaise();
	}

	private static int getMaxAmount() {
		return ActionState.action == 95 ? ScreenState.maxBet() : ScreenState
				.maxRaise();
	}

	/**
	 * Needs one to three codes. A first code of -1 installs the list without changing active or
	 * the highlight. Otherwise the middle of three codes or the first is highlighted, and moved
	 * left if it is 102.
	 */
	public static void setActions(byte[] actions) {
		Check.check(actions.length > 0 & actions.length <= 3,
				"invalid input actions!");
		SoftKeys.actions = actions;
		if (SoftKeys.actions[0] != -1) {
			actionIndex = SoftKeys.actions.length == 3 ? 1 : 0;
			active = true;
			if (SoftKeys.actions[actionIndex] == 102) {
				selectPrevious();
			}
		}
	}

	/**
	 * Moves left one step and skips one 102; if both steps land on 102, the old index is restored.
	 * With {92, 102, 99} at index 2 this gives 0.
	 */
	public static void selectPrevious() {
		if (active) {
			int previousIndex = SoftKeys.actionIndex;
			actionIndex = Math.max(SoftKeys.actionIndex - 1, 0);
			if (SoftKeys.actions[SoftKeys.actionIndex] == 102) {
				actionIndex = Math.max(SoftKeys.actionIndex - 1, 0);
				if (SoftKeys.actions[SoftKeys.actionIndex] == 102) {
					actionIndex = previousIndex;
				}
			}
		}
	}

	/**
	 * Moves right one step and skips one 102, never past the last index.
	 */
	public static void selectNext() {
		if (active) {
			actionIndex = Math.min(SoftKeys.actionIndex + 1,
					SoftKeys.actions.length - 1);
			if (SoftKeys.actions[SoftKeys.actionIndex] == 102) {
				actionIndex = Math.min(SoftKeys.actionIndex + 1,
						SoftKeys.actions.length - 1);
			}
		}
	}

	/**
	 * Drops first to the multiple of betStep below: with step 20, 130 goes to 120, then 100, never
	 * below the minimum. The pressed flag is set even when nothing moved.
	 */
	public static void decreaseAmount() {
		if (active && actions[actionIndex] == 99) {
			Check.check(ActionState.actionStatus == 110,
					"cannot select amount unless bet/raise action selected first");
			if (betAmount > getMinAmount()) {
				int remainder = betAmount % ScreenState.betStep();
				betAmount = Math.max(betAmount - (remainder > 0 ? remainder : ScreenState.betStep()),
						getMinAmount());
			}
		}
		decreasePressed = true;
	}

	public static void increaseAmount() {
		if (active && actions[actionIndex] == 99) {
			if (betAmount < getMaxAmount()) {
				// Adds at most one step, capped at the maximum: 190 with step 20 and a maximum of
				// 200 becomes 200.
				betAmount += Math.min(ScreenState.betStep(), getMaxAmount() - betAmount);
			}
		}
		increasePressed = true;
	}

	public static void applySelected() {
		if (!active) {
			return;
		}
		byte code;
		switch (code = actions[actionIndex]) {
		case 92:
		case 93:
		case 94:
		case 100:
			ActionState.setAction(code);
			break;
		// For limit type 1 the minimum is applied at once, with a bet capped by player1's
		// bankroll. Otherwise the bar switches to the picker, with betAmount starting at the
		// minimum.
		case 95:
		case 96:
			ActionState.setAction(code);
			if (BettingConfig.limitType == 1) {
				ActionState.setAmount(code == 95 ? Math.min(ScreenState.minBet(),
									Dealer.player1.bankroll) : ScreenState.minRaise());
			} else {
				SoftKeys.setActions(Check.pickerActions());
				betAmount = code == 95 ? ScreenState.minBet()
						: ScreenState.minRaise();
			}
			break;
		case 97:
		case 98:
			ScreenState.showAmount = false;
			ActionState.setAmount(ActionState.action == 95 ? ScreenState.maxBet() : ScreenState.maxRaise());
			break;
		case 99:
			ScreenState.showAmount = false;
			ActionState.setAmount(betAmount);
			break;
		// Clears the chosen action and returns to the offered actions; codes not listed here do
		// nothing.
		case 101:
			ActionState.reset();
			SoftKeys.setActions(Check.offeredActions());
		}
	}
}
