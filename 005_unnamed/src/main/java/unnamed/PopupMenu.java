/*
 * Keeps up to two labels in the bottom corners: showItem stores a string ID and sizes its rect,
 * hideItem and clearItems set IDs back to -1, and paintItems draws each slot whose ID is not -1.
 * init must run first; it builds the arrays and points panelRect and ButtonMap.cachedRect at one
 * font-high strip along the screen bottom.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class PopupMenu {
	public static Rect panelRect;

	public static Rect[] itemRects;

	public static int[] itemIds;

	private static FontBase font;

	public static final void init() {
		itemIds = new int[2];
		itemRects = new Rect[2];
		for (int i = 0; i < 2; ++i) {
			itemIds[i] = -1;
			itemRects[i] = new Rect();
		}

		font = ButtonMap.fonts[0];
		ButtonMap.cachedRect = new Rect();
		panelRect = ButtonMap.cachedRect;
		panelRect.set(0, ButtonMap.screenHeight - font.getHeight(), ButtonMap.screenWidth, font.getHeight());
	}

	public static final void showItem(int index, int stringId) {
		itemIds[index] = stringId;
		Resources.selectResource(stringId);
		// 50x11 label rects at the bottom-left (index 0) or bottom-right corner.

		int left = 0;
		if (index == 0) {
			itemRects[index].set(left, ButtonMap.instance.getHeight() - 11 - ButtonMap.topOffset, 50, 11);
		} else {
			itemRects[index].set(ButtonMap.screenWidth - 50, ButtonMap.instance.getHeight() - 11 - ButtonMap.topOffset, 50, 11);
		}
	}

	/**
	 * An ID that does not match slot 0 clears slot 1 whatever its value.
	 */
	public static final void hideItem(int stringId) {
		if (itemIds[0] == stringId) {
			itemIds[0] = -1;
		} else {
			itemIds[1] = -1;
		}
	}

	public static final void clearItems() {
		itemIds[0] = -1;
		itemIds[1] = -1;
	}

	public static final void paintItems(Graphics graphics) {
		// Widens the clip to the whole screen so a clip left by earlier drawing cannot cut off the
		// labels.
		graphics.setClip(0, 0, ButtonMap.instance.getWidth(), ButtonMap.instance.getHeight());
		if (itemIds[0] != -1) {
			ButtonMap.drawResourceString(graphics, font, 0xFFFFFF, itemIds[0], itemRects[0], 3);
		}

		if (itemIds[1] != -1) {
			ButtonMap.drawResourceString(graphics, font, 0xFFFFFF, itemIds[1], itemRects[1], 3);
		}
	}
}
