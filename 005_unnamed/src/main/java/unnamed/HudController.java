package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Overlays drawn during play:
//   - HUD widget    : sprite showing one of imageSet[0..2].
//   - Rank widget   : sprite whose image depends on the tracked player's distance to targetPos.
//   - Slot sprites  : one sprite per slot of PlayState.blockerIndices.
//   - Cursor sprite : follows the active player while that player is out of bounds.
//   - Player name   : label shown below a player for a few frames.
//   - Messages and the summary screen.
public final class HudController {

	// Width in pixels of a value column on the summary screen
	private static final int SUMMARY_RECT_WIDTH = 35;

	// GameSprite showing one of imageSet[0..2]
	public static GameSprite hudWidget;
	// GameSprite showing one of imageSet[3..5], chosen by distance
	private static GameSprite rankWidget;

	// Union of the earlier slot regions that overlap the current one
	public static Rect impactRegion;
	// Per-slot bounding boxes used to detect and resolve sprite overlaps
	public static Rect[] playerRegions;

	// One sprite per slot in PlayState.blockerIndices
	public static Palette[] playerSprites;
	/**
	 * Set only by setSpritesVisible(); update() places the slot sprites only while it is true.
	 */
	public static boolean spritesVisible;
	public static Layer layerBg, layerFg;

	/**
	 * Null until the first init(), so init() uses it as the marker that the widgets and sprites
	 * already exist.
	 */
	private static Image[] imageSet;
	// The player index that the rank widget is currently tracking (-1 = none)
	private static int blockerIndex;

	// Reference point for the rank widget's distance check
	public static Point targetPos;
	// Frames until the message text is cleared (0 = no timeout)
	public static int msgTimer;
	// GameSprite following the active player while that player is out of bounds
	public static Palette cursorSprite;
	/**
	 * Recomputed every frame in update() from the active player's out-of-bounds test, and cleared
	 * by key code 32.
	 */
	public static boolean cursorVisible;
	// Scratch point for screen positions
	public static Point cursorTarget;

	// Frames left for the player name label
	public static int nameDisplayTimer;
	// Set when player name is being displayed
	public static boolean playerNameVisible;

	// Index into players[] of the player whose name is being shown
	public static int focusedPlayer;

	// Rect of the player name label
	public static Rect drawRect;
	// Current message text
	public static String messageText;
	/**
	 * Cleared together with msgTimer and messageText by clearMessage().
	 */
	public static boolean messageVisible;

	// Summary overlay state
	public static boolean summaryVisible;
	/**
	 * Loaded by showSummary() and dropped by init(); paintSummary() draws it on the team totals
	 * page.
	 */
	public static Image summaryImage;
	// Heading index (0-4)
	public static int summaryPage;
	// 0 = team totals, 1 = player stats
	public static int summarySubPage;
	// Advances with the sub-page; the summary ends once it is 2
	public static int summaryStep;
	/**
	 * Created lazily by showSummary(); paintSummary() and advanceSummary() assume it exists.
	 */
	public static Rect summaryTextRect;
	/**
	 * A 128x15 region cut from the top-left corner of image 83 on every init() call.
	 */
	public static Image scorebugSprite;

	// Creates the widgets, layers and sprites on the first call;
	// every call resets the visibility flags.
	public static final void init() {
		// Runs only once, so calling init() again keeps the existing sprites and layers and only
		// resets state below.
		if (imageSet == null) {
			// Images for the HUD widget
			imageSet = new Image[6];
			imageSet[0] = GameLoop.reusableImages[6];
			imageSet[1] = GameLoop.reusableImages[10];
			imageSet[2] = GameLoop.reusableImages[11];

			hudWidget = new GameSprite(imageSet[0], null, null, null, null);
			// Offset (7, 4) with centered set places the widget image around its anchor point.
			hudWidget.offset.add(7, 4, true);
			hudWidget.active = true;

			// Images for the rank widget (near, medium, far)
			imageSet[3] = GameLoop.reusableImages[12];
			imageSet[4] = GameLoop.reusableImages[13];
			imageSet[5] = GameLoop.reusableImages[14];

			rankWidget = new GameSprite(imageSet[3], null, null, null, null);
			rankWidget.offset.add(12, 8, true);
			rankWidget.active = true;

			targetPos = new Point();

			layerBg = new Layer(0);
			// The two layers are built with arguments 0 and 4, and update() advances both every
			// frame.
			layerFg = new Layer(4);

			// One sprite per slot
			playerSprites = new Palette[4];
			for (int i = 0; i < 4; ++i) {
				// Each slot sprite gets its slot number as constructor argument; the cursor uses
				// 5.
				playerSprites[i] = new Palette(i);
			}

			impactRegion = new Rect();
			playerRegions = new Rect[4];
			for (int i = 0; i < 4; ++i) {
				playerRegions[i] = new Rect();
			}

			cursorSprite = new Palette(5);
			cursorTarget = new Point();
		}

		// Reset all visibility states to ensure a clean start
		rankWidget.visible = false;
		hudWidget.visible = false;
		blockerIndex = -1;
		spritesVisible = false;
		cursorVisible = false;

		// Unlike reset(), init() calls resetView() rather than refreshView().
		Viewport.resetView();
		clearMessage();

		summaryVisible = false;

		playerNameVisible = false;
		summaryImage = null;

		// Cut the scorebug out of image 83
		Image sheet = Resources.loadImage(83);
		// Runs on every init(), including repeat calls, so the scorebug is cut again each time.
		scorebugSprite = Image.createImage(sheet, 0, 0, 128, 15, 0);
	}

	// Hides the widgets and resets the view without releasing resources.
	public static final void reset() {
		// The rank widget is not hidden here, unlike in init().
		hudWidget.visible = false;
		blockerIndex = -1;
		spritesVisible = false;
		cursorVisible = false;

		Viewport.refreshView();
		clearMessage();
		summaryVisible = false;
		playerNameVisible = false;
	}

	// Releases the HUD resources.
	public static final void release() {
		// After release(), init() rebuilds everything because imageSet is null again.
		imageSet = null;
		rankWidget = null;
		hudWidget = null;
		targetPos = null;

		if (layerBg != null) {
			layerBg.release();
			layerBg = null;
		}

		if (layerFg != null) {
			layerFg.release();
			layerFg = null;
		}

		// Release all 4 slot sprites
		if (playerSprites != null) {
			for (int i = 0; i < 4; ++i) {
				if (playerSprites[i] != null) {
					playerSprites[i].release();
					playerSprites[i] = null;
				}
			}
			playerSprites = null;
		}

		if (cursorSprite != null) {
			cursorSprite.release();
			cursorSprite = null;
		}

		scorebugSprite = null;
	}

	// Per-frame update of the message timer, view, layers, name label,
	// cursor sprite, slot sprites and rank widget.
	public static final void update() {
		// Decrement message timer; clear message when it reaches 0
		if (msgTimer > 0 && --msgTimer == 0) {
			// A timer of 0 never counts down, so a message shown with 0 frames stays until
			// cleared.
			clearMessage();
		}

		Viewport.updateView();

		// Both layers must exist; calling update() after release() fails here.
		layerBg.update();
		layerFg.update();

		// Count down the player name label
		if (playerNameVisible && --nameDisplayTimer < 0) {
			// With a timer of 15 the label survives 16 frames, because it hides only when the
			// counter drops below 0.
			playerNameVisible = false;
		}

		PlayerUnit activePlayer = PlayState.getActivePlayer();

		// The cursor is shown while the active player is out of bounds
		if (cursorVisible) {
			// The same margin of 10 is used to show and hide the cursor, so it flips exactly at
			// the boundary.
			if (!activePlayer.isOutOfBounds(10)) {
				cursorVisible = false;
			}
		} else if (activePlayer.isOutOfBounds(10)) {
			cursorVisible = true;
		}

		// Applied before the key check so that key 32 can override it in the same frame.
		cursorSprite.setVisible(cursorVisible);

		// Key code 32 hides the cursor
		if (Ball.mode == 32) {
			cursorSprite.setVisible(false);
			cursorVisible = false;
		}

		if (cursorVisible) {
			Viewport.toScreen(activePlayer.position, cursorTarget);

			// Clamp the position to the screen edges
			int screenX = cursorTarget.x;
			int screenY = cursorTarget.y;
			// The 7px downward shift is applied before clamping, so the clamp bounds refer to the
			// shifted point.
			screenY += 7;
			if (screenX < 9) {
				screenX = 9;
			}
			if (screenX > GameLoop.rightEdgeX) {
				screenX = GameLoop.rightEdgeX;
			}
			if (screenY < 9) {
				screenY = 9;
			}
			if (screenY > GameLoop.bottomEdgeY) {
				screenY = GameLoop.bottomEdgeY;
			}

			// Direction from the clamped position to the real one selects the frame
			int direction = GameLoop.direction(cursorTarget.x - screenX, cursorTarget.y - screenY, false);
			// When no clamping happened, the direction vector is (0, -7).
			cursorSprite.place(direction, activePlayer.rateCatchDifficulty(), screenX, screenY);
		}

		if (spritesVisible) {
			// GameSprite cell size depends on the game mode
			int cellWidth;
			int cellHeight;
			if (GameState.mode == 0) {
				// Mode 0 uses 21px cells; a 21px cell gives a 10x10 overlap box offset by 5px.
				cellWidth = 21;
				cellHeight = 21;
			} else {
				cellWidth = 17;
				cellHeight = 17;
			}

			for (int slot = 0; slot < 4; ++slot) {
				if (PlayState.blockerIndices[slot] == -1) {
					// No player assigned to this slot
					playerSprites[slot].setVisible(false);
				} else {
					// Reuses cursorTarget as scratch, so the cursor position computed above is
					// overwritten.
					PlayerUnit blocker = PlayState.players[PlayState.blockerIndices[slot]];

					// Clamp the screen position to the screen edges
					Viewport.toScreen(blocker.position, cursorTarget);
					int x = cursorTarget.x;
					int y = cursorTarget.y;
					y += 7;
					if (x < 9) {
						x = 9;
					}
					if (x > GameLoop.rightEdgeX) {
						x = GameLoop.rightEdgeX;
					}
					if (y < 9) {
						y = 9;
					}
					if (y > GameLoop.bottomEdgeY) {
						y = GameLoop.bottomEdgeY;
					}

					// The direction is taken before alignPlayerRegion(), so a horizontal shift
					// does not change the frame.
					int direction = GameLoop.direction(cursorTarget.x - x, cursorTarget.y - y, false);

					// Half-size region used for the overlap check
					playerRegions[slot].set(x + (cellWidth >> 2), y + (cellHeight >> 2), cellWidth >> 1, cellHeight >> 1);

					// If this region overlaps an earlier one, shift it horizontally
					alignPlayerRegion(slot);

					// Place the sprite at the resolved region position
					playerSprites[slot].place(
							direction,
							blocker.rateCatchDifficulty(),
							playerRegions[slot].x - (cellWidth >> 2),
							playerRegions[slot].y - (cellHeight >> 2));
				}
			}
		}

		// Only picks the image; drawing happens elsewhere.
		if (rankWidget.visible) {
			// Default to the far image
			int colorIndex = 2;

			// Distance of the tracked player to targetPos selects the image
			if (blockerIndex != -1) {
				int distance = PlayState.players[blockerIndex].distanceToPoint(targetPos);
				// Thresholds 36864 = 192 squared and 331776 = 576 squared, which fits a squared
				// distance; anything at or above 331776 keeps the far image.
				if (distance < 36864) {
					colorIndex = 0;
				} else if (distance < 331776) {
					colorIndex = 1;
				}
			}

			// colorIndex 0..2 maps to imageSet[3..5].
			rankWidget.image = imageSet[3 + colorIndex];
		}
	}

	// If the region of the given slot overlaps any earlier slot's region, moves it
	// horizontally next to their union: to the right of it when the union's center
	// is left of x = 128, otherwise to the left of it.
	public static final void alignPlayerRegion(int index) {
		boolean overlapping = false;
		// The union accumulates only the earlier slots that overlap this one, so each slot is
		// checked against slots 0..index-1 only.
		impactRegion.clear();

		for (int i = 0; i < index; ++i) {
			if (playerRegions[i].intersects(playerRegions[index])) {
				impactRegion.unionWith(playerRegions[i]);
				overlapping = true;
			}
		}

		if (overlapping) {
			// Example: a union spanning x 100..140 has center 120 < 128, so this region moves to
			// start at x = 140.
			if ((impactRegion.x + impactRegion.right) >> 1 < 128) {
				// The new position is not rechecked, so it can still overlap a slot outside the
				// union.
				playerRegions[index].moveTo(impactRegion.right, playerRegions[index].y, true);
			} else {
				playerRegions[index].moveTo(
						impactRegion.x - playerRegions[index].width,
						playerRegions[index].y,
						true);
			}
		}
	}

	// Shows or hides the slot sprites of all assigned slots.
	public static final void setSpritesVisible(boolean visible) {
		// Unassigned slots are left as they are; update() hides them while sprites are visible.
		spritesVisible = visible;
		for (int i = 0; i < 4; ++i) {
			if (PlayState.blockerIndices[i] != -1) {
				playerSprites[i].setVisible(visible);
			}
		}
	}

	// Shows or hides both layers at once.
	public static final void setLayersVisible(boolean visible) {
		// Both layers must exist, as after init().
		layerBg.visible = visible;
		layerFg.visible = visible;
	}

	// Shows the HUD widget with imageSet[imageIndex] at offset (x, 0, y).
	public static final void showHudWidget(int x, int y, int imageIndex) {
		// imageIndex is expected in 0..2; larger values would show a rank image.
		hudWidget.image = imageSet[imageIndex];
		hudWidget.visible = true;
		hudWidget.motion.x = x;
		hudWidget.motion.y = 0;
		// The screen y goes into the z component of the offset, with y fixed at 0.
		hudWidget.motion.z = y;

	}

	// Shows the rank widget at offset (x, 0, y) tracking the player at playerIndex;
	// (x, y) is also the reference point for the distance check in update().
	public static final void showRankWidget(int x, int y, int playerIndex) {
		// With -1 the rank widget always shows the far image.
		blockerIndex = playerIndex;

		rankWidget.motion.x = x;
		rankWidget.motion.y = 0;
		rankWidget.motion.z = y;

		rankWidget.visible = true;

		// update() measures the tracked player's distance from this point.
		targetPos.x = x;
		targetPos.y = y;
	}

	/**
	 * Leaves the widget's image and offset so showHudWidget() can overwrite them.
	 */
	public static final void hideHudWidget() {
		hudWidget.visible = false;
	}

	/**
	 * blockerIndex stays set, but update() ignores it while the widget is hidden.
	 */
	public static final void hide() {
		hideHudWidget();
		hideRankWidget();
	}

	public static final void hideRankWidget() {
		rankWidget.visible = false;
	}

	// Shows the name of the player at playerIndex for 15 frames.
	public static final void showPlayerName(int playerIndex) {
		// paintMessage() indexes players[] with this, so it must stay a valid index while the
		// label is shown.
		focusedPlayer = playerIndex;
		// Created once and reused; only its size is set here, and paintMessage() sets the
		// position.
		if (drawRect == null) {
			drawRect = new Rect();
		}

		// Copy the player name into the char buffer for measurement
		String name = PlayState.players[playerIndex].roleProfile.getText();
		// The name must fit Resources.charBuffer, or getChars throws.
		name.getChars(0, name.length(), Resources.charBuffer, 0);
		int textWidth = GameLoop.fontBody.charsWidth(Resources.charBuffer, 0, name.length());

		// Size the draw rect to fit the measured text
		drawRect.set(0, 0, textWidth, GameLoop.fontBody.getHeight());

		// Counted down by update(); see the off-by-one note there.
		nameDisplayTimer = 15;
		playerNameVisible = true;
	}

	// Draws the focused player's name centered 5px below the player's sprite.
	// Skips rendering if the player is out of bounds.
	public static final void paintMessage(Graphics graphics) {
		// The name is not drawn while the player is off screen, though the timer keeps running.
		if (PlayState.players[focusedPlayer].isOutOfBounds(10)) {
			return;
		}

		GameSprite sprite = PlayState.players[focusedPlayer].animState.sprite;

		// Centred horizontally on the sprite's x and placed 5px below its height.
		drawRect.moveTo(
				sprite.position.x - drawRect.width / 2,
				sprite.position.y + 5 + sprite.localBounds.height,
				true);

		drawRect.draw(graphics);

		ButtonMap.drawString(
				graphics,
				GameLoop.fontBody,
				0xFFFFFF,
				PlayState.players[focusedPlayer].roleProfile.getText(),
				drawRect,
				3);
	}

	// Clears the message text and stops the message timer.
	public static final void clearMessage() {
		// Also called by init(), reset() and update() when the timer expires.
		messageVisible = false;
		msgTimer = 0;
		// The empty string lets showMessage() run without a null check.
		messageText = "";
	}

	// Shows messageText for durationTicks frames, wrapped into a rect inside the court.
	public static final void showMessage(int durationTicks) {
		// messageText must be set before this call, since it is rendered here.
		messageVisible = true;
		msgTimer = durationTicks;

		// Text rect: 5px below the court top, 20px shorter than the court
		Rect textRect = new Rect();
		// Example: a court at y 20 with height 200 gives a text rect at y 25 with height 180.
		textRect.set(Viewport.court.x, Viewport.court.y + 5, Viewport.court.width, Viewport.court.height - 20);

		char[] chars = new char[messageText.length()];
		messageText.getChars(0, messageText.length(), chars, 0);

		// Rendered once into playView when shown, not every frame.
		ButtonMap.wrapText(chars, PlayState.playView, textRect, 33);
	}

	// Opens the summary screen. The heading comes from GameState.summaryType (clamped to 4;
	// 3 becomes 4 when the scores differ). Types 1 and above 2 also get the player stats page.
	public static final void showSummary() {
		if (summaryTextRect == null) {
			summaryTextRect = new Rect();
		}

		summaryVisible = true;
		summarySubPage = 0;
		// summaryType values above 4 are clamped below; negative values fall to the default
		// heading.
		summaryPage = GameState.summaryType;

		summaryImage = Resources.loadImage(81);

		// Types 0 and 2 start at step 2, so the first advanceSummary() ends the summary; the
		// others first advance to the player stats page.
		if (summaryPage != 1 && summaryPage <= 2) {
			summaryStep = 2;
		} else {
			summaryStep = 1;
		}

		if (summaryPage > 4) {
			summaryPage = 4;
		}

		// Type 3 is used only with tied scores; otherwise the type 4 heading is shown.
		if (summaryPage == 3 && GameState.scores[0] != GameState.scores[1]) {
			summaryPage = 4;
		}
	}

	// Formats a time value as MM:SS (e.g., "09:35").
	public static final String formatTime(int seconds) {
		// Example: 575 seconds gives 9 minutes and 35 seconds, "09:35"; minutes above 99 print
		// with more digits.
		int remainder = seconds % 60;
		int minutes = seconds / 60;

		// Add leading zero for single-digit minutes
		String text = (minutes < 10 ? "0" : "") + minutes;
		text = text + ":";
		// Add leading zero for single-digit seconds
		text = text + (remainder < 10 ? "0" : "") + remainder;

		return text;
	}

	// Draws the summary overlay panel
	public static final void paintSummary(Graphics graphics) {
		// Over the whole court, not inside the clip the last sprite drawn left.
		Viewport.court.clipTo(graphics);
		// Map the summary page to its heading string ID
		int headingId;
		// Pages 4 and above use the last heading.
		switch (summaryPage) {
			case 0:
				headingId = 192938167;
				break;
			case 1:
				headingId = 192938168;
				break;
			case 2:
				headingId = 192938169;
				break;
			case 3:
				headingId = 192938170;
				break;
			default:
				headingId = 192938171;
				break;
		}

		if (summarySubPage == 0) {
			// Team totals page
			Resources.selectResource(headingId);

			int panelWidth = Viewport.court.width - 6;
			int lineHeight = PlayState.playView.getHeight();
			lineHeight += 2;
			// Seven rows of lineHeight plus 6px padding: heading, team name and five stat rows.
			int panelHeight = 7 * lineHeight + 6;

			// Never true inside the branch for sub-page 0, so the panel height stays at seven
			// rows.
			if (summarySubPage == 1) {
				panelHeight += 3 * lineHeight;
			}

			// Centre the panel inside the court rect
			summaryTextRect.set(
					Viewport.court.x + (Viewport.court.width - panelWidth) / 2,
					Viewport.court.y + (Viewport.court.height - panelHeight) / 2,
					panelWidth,
					panelHeight);

			Viewport.court.draw(graphics);

			// The heading sits 13px below the top of the panel.
			summaryTextRect.y += 13;

			graphics.drawImage(
					summaryImage,
					64,
					((ButtonMap.instance.getHeight() - (ButtonMap.topOffset == 0 ? 0 : ButtonMap.topOffset - 2)) >> 1) - 1,
					3);

			// Left offset that centres the 105px wide table
			int columnOffset = (summaryTextRect.width - 105) / 2;

			// Heading line
			summaryTextRect.set(
					summaryTextRect.x,
					summaryTextRect.y,
					panelWidth,
					lineHeight);

			ButtonMap.drawResourceString(graphics, PlayState.playView, 0xFFFFFF, headingId, summaryTextRect, 17);

			summaryTextRect.set(
					summaryTextRect.x,
					summaryTextRect.y + 11,
					panelWidth,
					lineHeight);

			// ---- Column 1: row labels ----
			summaryTextRect.set(
					summaryTextRect.x + columnOffset,
					summaryTextRect.y + lineHeight,
					SUMMARY_RECT_WIDTH,
					lineHeight);

			// Remember the top of the table for the value columns
			int rowTop = summaryTextRect.y;

			// With false, moveTo shifts the rect relative to its position, one row down each call.
			summaryTextRect.moveTo(0, lineHeight, false);
			ButtonMap.drawResourceString(graphics, PlayState.playView, 0xFFFFFF, 192938162, summaryTextRect, 20);

			summaryTextRect.moveTo(0, lineHeight, false);
			ButtonMap.drawResourceString(graphics, PlayState.playView, 0xFFFFFF, 192938163, summaryTextRect, 20);

			summaryTextRect.moveTo(0, lineHeight, false);
			ButtonMap.drawResourceString(graphics, PlayState.playView, 0xFFFFFF, 192938164, summaryTextRect, 20);

			summaryTextRect.moveTo(0, lineHeight, false);
			ButtonMap.drawResourceString(graphics, PlayState.playView, 0xFFFFFF, 192938165, summaryTextRect, 20);

			summaryTextRect.moveTo(0, lineHeight, false);
			ButtonMap.drawResourceString(graphics, PlayState.playView, 0xFFFFFF, 192938166, summaryTextRect, 20);

			// ---- Column 2: the user's team values ----
			summaryTextRect.set(
					summaryTextRect.x + SUMMARY_RECT_WIDTH,
					rowTop,
					SUMMARY_RECT_WIDTH,
					lineHeight);

			ButtonMap.drawString(graphics, PlayState.playView, 0xFFFFFF, GameState.userTeamInfo.getText(), summaryTextRect, 24);
			summaryTextRect.moveTo(0, lineHeight, false);
			ButtonMap.drawString(graphics, PlayState.playView, 0xFFFFFF, "" + GameState.scores[0], summaryTextRect, 24);
			summaryTextRect.moveTo(0, lineHeight, false);
			// Total yards are rush plus pass units divided by 288, so 576 units show as 2; partial
			// yards are dropped.
			ButtonMap.drawString(graphics, PlayState.playView, 0xFFFFFF, "" + ((GameState.rushUnits[0] + GameState.passUnits[0]) / 288), summaryTextRect, 24);
			summaryTextRect.moveTo(0, lineHeight, false);
			ButtonMap.drawString(graphics, PlayState.playView, 0xFFFFFF, "" + (GameState.rushUnits[0] / 288), summaryTextRect, 24);
			summaryTextRect.moveTo(0, lineHeight, false);
			ButtonMap.drawString(graphics, PlayState.playView, 0xFFFFFF, "" + (GameState.passUnits[0] / 288), summaryTextRect, 24);

			summaryTextRect.moveTo(0, lineHeight, false);
			// possessionTime is given in seconds.
			ButtonMap.drawString(graphics, PlayState.playView, 0xFFFFFF, formatTime(GameState.possessionTime[0]), summaryTextRect, 24);

			// ---- Column 3: the opponent's values ----
			summaryTextRect.set(
					summaryTextRect.x + SUMMARY_RECT_WIDTH,
					rowTop,
					SUMMARY_RECT_WIDTH,
					lineHeight);

			ButtonMap.drawString(graphics, PlayState.playView, 0xFFFFFF, GameState.opponentTeamInfo.getText(), summaryTextRect, 24);
			summaryTextRect.moveTo(0, lineHeight, false);
			ButtonMap.drawString(graphics, PlayState.playView, 0xFFFFFF, "" + GameState.scores[1], summaryTextRect, 24);
			summaryTextRect.moveTo(0, lineHeight, false);
			ButtonMap.drawString(graphics, PlayState.playView, 0xFFFFFF, "" + ((GameState.rushUnits[1] + GameState.passUnits[1]) / 288), summaryTextRect, 24);
			summaryTextRect.moveTo(0, lineHeight, false);
			ButtonMap.drawString(graphics, PlayState.playView, 0xFFFFFF, "" + (GameState.rushUnits[1] / 288), summaryTextRect, 24);
			summaryTextRect.moveTo(0, lineHeight, false);
			ButtonMap.drawString(graphics, PlayState.playView, 0xFFFFFF, "" + (GameState.passUnits[1] / 288), summaryTextRect, 24);

			summaryTextRect.moveTo(0, lineHeight, false);
			ButtonMap.drawString(graphics, PlayState.playView, 0xFFFFFF, formatTime(GameState.possessionTime[1]), summaryTextRect, 24);

		} else if (summarySubPage == 1) {
			// Player stats page, prepared by advanceSummary()
			ButtonMap.handleScrollKeys(4);
			ButtonMap.drawScrollText(graphics, 0xFFFFFF, 17, true);
		}

		// Position the closing prompt below the table, outside the text area the stats page clips to
		Viewport.court.clipTo(graphics);
		int rowHeight = PlayState.playView.getHeight();
		rowHeight += 2;
		// Uses the same seven-row panel height as the team page, so the prompt lands below it on
		// both sub-pages.
		int panelTop = Viewport.court.y + (Viewport.court.height - (7 * rowHeight + 6)) / 2;
		int promptY = panelTop + rowHeight * 8;

		summaryTextRect.set(
				Viewport.court.x,
				promptY,
				Viewport.court.width,
				Viewport.court.height);

		// The 13px and 11px shifts match the heading and gap offsets used on the team totals page.
		summaryTextRect.y += 13;

		summaryTextRect.y += 11;

		ButtonMap.drawResourceString(graphics, PlayState.playView, 0xFFFFFF, 192938129, summaryTextRect, 17);

	}

	// Advances the summary screen; returns true when it is finished.
	public static final boolean advanceSummary() {
		// Step 2 means the last page has been shown; further calls keep returning true.
		if (summaryStep == 2) {
			return true;
		} else {
			++summarySubPage;
			++summaryStep;

			// Sub-page 1: player stats
			if (summarySubPage == 1) {
				// 15px side margins and 40px top offset; with the 26px bottom margin the rect is
				// 66px shorter than the screen.
				summaryTextRect.set(15, 40, ButtonMap.fullRect.width - 30, ButtonMap.fullRect.height - 66);

				// Find the best player in each category (0=QB, 1=RB, 2=WR, 3=DB)
				int qbRating = PlayState.findBestPlayer(0);
				String playerStatsText = "";

				// QB: name, yards, TDs, INTs
				if (qbRating != -1) {
					// findBestPlayer returns the base index of a record; the name id is at base
					// and the stats follow at base+1..base+3.
					playerStatsText = playerStatsText + PlayerRatings.playerNames[0][GameState.playerStats[0][qbRating]].getText() + "\n";
					// Yards are kept in units of 288 like the team totals.
					playerStatsText = playerStatsText + (GameState.playerStats[0][qbRating + 1] / 288) + " YDS, ";
					playerStatsText = playerStatsText + GameState.playerStats[0][qbRating + 2] + " TD, ";
					playerStatsText = playerStatsText + GameState.playerStats[0][qbRating + 3] + " INT\n\n";
				}

				// RB: name, carries, yards, TDs
				int rbRating;
				if ((rbRating = PlayState.findBestPlayer(1)) != -1) {
					playerStatsText = playerStatsText + PlayerRatings.playerNames[0][GameState.playerStats[1][rbRating]].getText() + "\n";
					playerStatsText = playerStatsText + GameState.playerStats[1][rbRating + 3] + " CAR, ";
					playerStatsText = playerStatsText + (GameState.playerStats[1][rbRating + 1] / 288) + " YDS, ";
					playerStatsText = playerStatsText + GameState.playerStats[1][rbRating + 2] + " TD\n\n";
				}

				// WR: name, receptions, yards, TDs
				int wrRating;
				if ((wrRating = PlayState.findBestPlayer(2)) != -1) {
					playerStatsText = playerStatsText + PlayerRatings.playerNames[0][GameState.playerStats[2][wrRating]].getText() + "\n";
					playerStatsText = playerStatsText + GameState.playerStats[2][wrRating + 3] + " REC, ";
					playerStatsText = playerStatsText + (GameState.playerStats[2][wrRating + 1] / 288) + " YDS, ";
					playerStatsText = playerStatsText + GameState.playerStats[2][wrRating + 2] + " TD\n\n";
				}

				// DB: name, interceptions, sacks, tackles
				int dbRating;
				if ((dbRating = PlayState.findBestPlayer(3)) != -1) {
					playerStatsText = playerStatsText + PlayerRatings.playerNames[0][GameState.playerStats[3][dbRating]].getText() + "\n";
					playerStatsText = playerStatsText + GameState.playerStats[3][dbRating + 3] + " INT, ";
					playerStatsText = playerStatsText + GameState.playerStats[3][dbRating + 1] + " SACK, ";
					playerStatsText = playerStatsText + GameState.playerStats[3][dbRating + 2] + " TKL";
				}

				// Rendered once when the page opens; paintSummary() only draws the panel
				// afterwards.
				ButtonMap.wrapText(playerStatsText.toCharArray(), PlayState.playView, summaryTextRect, 1);
			}

			return false;
		}
	}
}
