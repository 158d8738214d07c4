/*
 * Runs the game in its own thread on a full-screen canvas: it turns key events into bit masks,
 * switches between the title and gameplay screens on request, and draws a loading bar and a
 * soft-key bar. Key callbacks only OR bits into pressedKeys and releasedKeys; once per frame
 * updateFrame copies them into SystemData.keysPressed and keysHeld, clears them, and updates the
 * current screen. run then repaints and sleeps to pace frames. A requestScreen call is carried out
 * by the next updateFrame, and while loadingPercent is between 0 and 100, keys are dropped and the
 * screen is neither updated nor painted.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// ----------------------------------------------------
// Main canvas of the game; runs the game loop in its own thread.
// ----------------------------------------------------
public class GameCanvas extends Canvas implements Runnable {
	private Display display;

	/**
	 * Null while a screen is being replaced or failed to build; update and paint skip it then.
	 */
	private BasicScreen currentScreen = null;
	/**
	 * Kept by setSoftKeys so that setLoadingPercent(100) can bring back labels that loading at 0
	 * cleared.
	 */
	private String savedLeftLabel = null;
	private String savedRightLabel = null;
	private int pressedKeys;
	private int releasedKeys;
	/**
	 * -1 means no request; createRequestedScreen resets it to -1 after each attempt.
	 */
	private int requestedScreen;
	private int requestedScreenArg;
	private boolean screenChangePending = false;
	public boolean exitRequested = false;

	private String leftSoftKeyLabel;
	private String rightSoftKeyLabel;

	private int gcCounter = 0;

	/**
	 * -1 means not loading; 0..100 shows the bar, blocks key input and stops screen updates.
	 */
	public static int loadingPercent = -1;

	// -------------------------------------------------------
	public GameCanvas() {
		try {
			setFullScreenMode(true);

			SystemData.gameFont = new GameFont();

			display = Display.getDisplay(SystemData.combineDemo);

			// Only queued here; the title screen is built on the game thread's first frame.
			requestScreen(0, 0);

			display.setCurrent(this);
			// Going through 0 clears the soft-key labels before the bar shows 20%.
			setLoadingPercent(0);
			setLoadingPercent(20);
		} catch (Error err) {
			// gracefully ignore errors
		} catch (Exception ex) {
			// gracefully ignore exceptions
		}
	}

	// -------------------------------------------------------
	// Key bits: 1 up, 2 down, 4 left, 8 right, 32 / 64 soft keys,
	// 256..131072 keys 0..9, 262144 star, 524288 pound, 1048576 fire.
	public synchronized void keyPressed(int keyCode) {
		// Keys pressed while the loading bar is up are lost, not deferred.
		if (loadingPercent >= 0 && loadingPercent <= 100) {
			return;
		}
		// labelled soft keys are passed on as fake key codes
		if (keyCode == -6 && leftSoftKeyLabel != null) {
			// A labelled soft key sends both press and release at once: keysPressed gets 32 for
			// one frame, while keysHeld gains and loses 32 in the same frame, so it never reads as
			// held.
			keyPressed(10000001);
			keyReleased(10000001);
			return;
		}
		if (keyCode == -7 && rightSoftKeyLabel != null) {
			keyPressed(10000002);
			keyReleased(10000002);
			return;
		}
		// -1 marks an unmapped key, which is dropped at the end.
		int bit = -1;

		// we check the true keys
		int gameAction = 0;
		// getGameAction can throw for codes that are not real keys, such as the fake soft-key
		// codes; gameAction then stays 0, which matches no case.
		try {
			gameAction = getGameAction(keyCode);
		} catch (Exception ex) {
			// gracefully ignore exceptions
		}

		switch (gameAction) {
		case Canvas.UP:
			bit = 1;
			break;

		case Canvas.LEFT:
			bit = 4;
			break;

		case Canvas.RIGHT:
			bit = 8;
			break;

		case Canvas.DOWN:
			bit = 2;
			break;

		case Canvas.FIRE:
			bit = 1048576;
			break;
		}

		// override any of them with the keypad keys and the 'fake' soft key codes
		switch (keyCode) {
		// Keypad codes replace any game action, so a key whose game action is UP but which is
		// KEY_NUM2 sets 1024, not 1.
		case KEY_POUND:
			bit = 524288;
			break;
		case KEY_STAR:
			bit = 262144;
			break;
		case KEY_NUM0:
			bit = 256;
			break;
		case KEY_NUM1:
			bit = 512;
			break;
		case KEY_NUM2:
			bit = 1024;
			break;
		case KEY_NUM3:
			bit = 2048;
			break;
		case KEY_NUM4:
			bit = 4096;
			break;
		case KEY_NUM5:
			bit = 8192;
			break;
		case KEY_NUM6:
			bit = 16384;
			break;
		case KEY_NUM7:
			bit = 32768;
			break;
		case KEY_NUM8:
			bit = 65536;
			break;
		case KEY_NUM9:
			bit = 131072;
			break;
		case 10000001:
			bit = 32;
			break;
		case 10000002:
			bit = 64;
			break;
		}

		if (bit >= 0) {
			pressedKeys |= bit;
		}
	}

	// -------------------------------------------------------
	public synchronized void keyReleased(int keyCode) {
		// A physical soft-key release is not redirected; the fake release is sent from keyPressed
		// instead.
		if (loadingPercent >= 0 && loadingPercent <= 100) {
			return;
		}
		int bit = -1;

		// we check the true keys
		int gameAction = 0;
		try {
			gameAction = getGameAction(keyCode);
		} catch (Exception ex) {
			// gracefully ignore exceptions
		}

		switch (gameAction) {
		case Canvas.UP:
			bit = 1;
			break;

		case Canvas.LEFT:
			bit = 4;
			break;

		case Canvas.RIGHT:
			bit = 8;
			break;

		case Canvas.DOWN:
			bit = 2;
			break;

		case Canvas.FIRE:
			bit = 1048576;
			break;
		}

		// override any of them with the keypad keys and the 'fake' soft key codes
		switch (keyCode) {
		case KEY_POUND:
			bit = 524288;
			break;
		case KEY_STAR:
			bit = 262144;
			break;
		case KEY_NUM0:
			bit = 256;
			break;
		case KEY_NUM1:
			bit = 512;
			break;
		case KEY_NUM2:
			bit = 1024;
			break;
		case KEY_NUM3:
			bit = 2048;
			break;
		case KEY_NUM4:
			bit = 4096;
			break;
		case KEY_NUM5:
			bit = 8192;
			break;
		case KEY_NUM6:
			bit = 16384;
			break;
		case KEY_NUM7:
			bit = 32768;
			break;
		case KEY_NUM8:
			bit = 65536;
			break;
		case KEY_NUM9:
			bit = 131072;
			break;
		case 10000001:
			bit = 32;
			break;
		case 10000002:
			bit = 64;
			break;
		}

		if (bit >= 0) {
			releasedKeys |= bit;
		}
	}

	// -------------------------------------------------------
	public void run() {
		// Only true if a screen is being built when run starts; one frame is processed and the
		// loop is skipped.
		if (screenChangePending) {
			updateFrame();
			try {
				Thread.currentThread().join();
			} catch (Exception ex) {
				// gracefully ignore exceptions
			}

			return;
		}

		while (!exitRequested) {
			long startTime = System.currentTimeMillis();
			// update everything
			updateFrame();

			// re-draw the screen
			repaint();

			// run
			serviceRepaints();

			long realMS = System.currentTimeMillis() - startTime;
			// framerate limiter: 70 ms per frame
			long ms = 70 - realMS;

			// Counts down 70 per frame whatever the real time: starting at 0 it collects on the
			// first frame, then every 65th frame (4500 - 64*70 = 20 is still positive).
			gcCounter -= 70;
			if (gcCounter <= 0) {
				gcCounter = 4500;
				System.gc();
			}

			// A frame that took 70 ms or more does not sleep; while loading, the sleep is 250 ms
			// instead.
			if (ms > 0) {

				try {
					if (loadingPercent >= 0) {
						Thread.sleep(250);
					} else {
						Thread.sleep(ms);
					}
				} catch (Exception ex) {
					// gracefully ignore exceptions
				}
			}

			// Fixed at 70, so timers such as the fruit's bounceTimer advance 70 ms per frame even
			// when a frame runs long.
			SystemData.elapsedTime = 70;

		}

		try {
			Thread.currentThread().join();
		} catch (Exception ex) {
			// gracefully ignore exceptions
		}
	}

	private void updateFrame() {
		try {
			// A pending request uses the whole frame: key bits are not latched and stay queued
			// until the next frame.
			if (requestedScreen >= 0 && !screenChangePending) {
				try {
					// Set before construction; while it is set, paint sleeps 250 ms after drawing.
					screenChangePending = true;
					createRequestedScreen();
				} catch (Exception ex) {
					// gracefully ignore exceptions
				}
			} else {
				// latch & clear unlatched key counts
				SystemData.keysPressed = pressedKeys;

				// keep modified input handler
				SystemData.keysHeld |= pressedKeys;
				// A press and a release in the same frame show in keysPressed but leave keysHeld
				// without that bit.
				SystemData.keysHeld &= ~releasedKeys;

				pressedKeys = 0;
				releasedKeys = 0;

				// The update is skipped while paused, loading or without a screen.
				if (!SystemData.midletPaused && SystemData.elapsedTime < 500 && currentScreen != null && loadingPercent < 0) {
					currentScreen.update();
				}
			}

		} catch (Exception ex) {
			// gracefully ignore exceptions
		}
	}

	// -------------------------------------------------------
	public void setLoadingPercent(int percent) {
		loadingPercent = percent;

		if (loadingPercent == 0) {
			clearSoftKeys();
		} else if (loadingPercent == 100) {
			setSoftKeys(savedLeftLabel, savedRightLabel);
		}

		repaint();
	}

	// -------------------------------------------------------
	public void paint(Graphics g) {
		try {
			// initApp creates the sound engine after this canvas, so until then paint only clears
			// to black.
			if (SystemData.soundEngine == null) {
				g.setColor(0x000000);
				g.setClip(0, 0, 128, 170);
				g.fillRect(0, 0, 128, 170);
				return;
			}

			// draw the loading bar
			if (loadingPercent >= 0 && loadingPercent <= 100) {
				try {

					// A 100 x 15 bar centred at x (128 - 100) / 2 = 14; at 40% the red part is 40
					// pixels wide.
					int x = 100;
					int y = 15;
					g.setColor(0x000000);
					g.fillRect(0, 0, 128, 170);

					g.setColor(0x00ffffff);
					g.fillRect((128 - x) / 2, 75, x, y);

					g.drawString("Now Loading...", 64, 73 - g.getFont().getHeight(), Graphics.TOP | Graphics.HCENTER);

					g.setColor(0x00FF0000);
					g.fillRect((128 - x) / 2, 75, x * loadingPercent / 100, y);
				} catch (Exception ex) {
					// gracefully ignore exceptions
				}
			}

			if (currentScreen != null && loadingPercent < 0) {
				try {
					currentScreen.paint(g);
					drawSoftKeyBar(g);
				} catch (Exception ex) {
					g.setColor(0x000000);
					g.fillRect(0, 0, 128, 150);
				}
			}

			// At 100 the full bar is drawn once, then loading ends, so the next frame paints the
			// screen.
			if (loadingPercent >= 100) {
				loadingPercent = -1;
				g.setColor(0x000000);
				g.fillRect(0, 0, 128, 150);
			}

			if (screenChangePending) {
				try {
					Thread.currentThread();
					Thread.sleep(250);
				} catch (Exception ex) {
					// gracefully ignore exceptions
				}
			}

		} catch (Exception ex) {
			// gracefully ignore exceptions
		}
	}

	// -------------------------------------------------------
	public boolean hasSoftKeyLabels() {
		if (leftSoftKeyLabel == null && rightSoftKeyLabel == null) {
			return false;
		}

		return true;
	}

	// -------------------------------------------------------
	public void restoreSoftKeys() {
		setSoftKeys(defaultLeftLabel, defaultRightLabel);
	}

	private String defaultLeftLabel = null;
	private String defaultRightLabel = null;

	// -------------------------------------------------------
	public void clearSoftKeys() {
		leftSoftKeyLabel = null;
		rightSoftKeyLabel = null;
	}

	// -------------------------------------------------------
	public void setSoftKeys(String left, String right) {
		// Both visible and saved labels change together so a later loading phase restores these.
		savedLeftLabel = left;
		savedRightLabel = right;
		leftSoftKeyLabel = left;
		rightSoftKeyLabel = right;
	}

	// -------------------------------------------------------
	public synchronized void requestScreen(int screen, int initArg) {
		// Synchronized with the key handlers; the game thread performs the change on its next
		// frame.
		requestedScreen = screen;
		requestedScreenArg = initArg;
	}

	// -------------------------------------------------------
	private void createRequestedScreen() {
		// Input is cleared so a key held on the old screen does not act on the new one.
		SystemData.keysPressed = 0;
		SystemData.keysHeld = 0;
		clearSoftKeys();
		BasicScreen newScreen = null;

		// The old screen is released and collected first so both are not in memory at once.
		currentScreen = null;
		System.gc();

		try {
			// 0 builds the title screen, 1 gameplay; any other value leaves currentScreen null.
			switch (requestedScreen) {
			case 0:
				newScreen = new TitleScreen(this, requestedScreenArg);
				break;

			case 1:
				newScreen = new GameplayScreen(this, requestedScreenArg);
				break;
			}

			currentScreen = newScreen;
		} catch (Exception ex) {
			// gracefully ignore errors
		} catch (Error err) {
			// An Error during construction, such as running out of memory, leaves currentScreen
			// null after this collection.
			System.gc();
		}

		// The request is cleared even on failure, so it is not retried every frame.
		requestedScreen = -1;
		requestedScreenArg = 0;
		screenChangePending = false;
		return;
	}

	// -------------------------------------------------------
	public void pauseGame() {
		try {
			SystemData.soundEngine.stopSound();
			SystemData.soundEngine.closePlayers();
			if (currentScreen != null) {
				currentScreen.pause();
			}
		} catch (Exception ex) {
			// gracefully ignore exceptions
		}
	}

	// -------------------------------------------------------
	public void resumeGame() {
		try {
			if (currentScreen != null) {
				currentScreen.resume();
			}
			repaint();
			serviceRepaints();
		} catch (Exception ex) {
			// gracefully ignore exceptions
		}
	}

	// -------------------------------------------------------
	private final void drawSoftKeyBar(Graphics g) {
		// The bar occupies y from 150 to the canvas bottom; the clip goes back to 0..150
		// afterwards so screen drawing stays above it.
		g.setClip(0, 150, 128, getHeight() - 150);

		g.setColor(0x00FFFFFF);
		g.fillRect(0, 150, 128, getHeight() - 150);

		g.setColor(0x00000000);
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));

		String leftLabel = leftSoftKeyLabel;
		String rightLabel = rightSoftKeyLabel;

		g.fillRect(0, 150, 128, getHeight() - 150);

		if (leftLabel != null) {
			// Left label at x 2, right label right-aligned at 126, both 2 pixels below the bar
			// top.
			GameFont.drawString(0, leftLabel, g, 2, 150 + 2, Graphics.TOP | Graphics.LEFT);
		}

		if (rightLabel != null) {
			GameFont.drawString(0, rightLabel, g, 126, 150 + 2, Graphics.TOP | Graphics.RIGHT);
		}

		g.setClip(0, 0, 128, 150);
	}

	// -------------------------------------------------------
}
