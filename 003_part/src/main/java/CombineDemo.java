import javax.microedition.midlet.MIDlet;

public class CombineDemo extends MIDlet {
	public CombineDemo() {
	}

	public void startApp() {
		try {
			// SystemData.gameCanvas doubles as the first-start flag: it is null only until initApp
			// creates the canvas, so later startApp calls resume instead of rebuilding.
			if (SystemData.gameCanvas == null) {
				// First start: initialize application.
				initApp();
			} else {
				// Resume after a pause.
				SystemData.midletPaused = false;
				SystemData.gameCanvas.resumeGame();
			}
		} catch (Error err) {
			// gracefully ignore errors
		} catch (Exception ex) {
			/* gracefully ignore exceptions */
		}
	}

	public void initApp() {
		SystemData.combineDemo = this;

		SystemData.gameCanvas = new GameCanvas();
		SystemData.dataStorage.load();
		SystemData.soundEngine = new SoundEngine();

		try {
			// A missing or empty Demo-Type property, or any failure reading it, leaves fixedVariant
			// at -1; an unrecognised non-empty value leaves fixedVariant unchanged.
			String demoType = getAppProperty("Demo-Type");
			if (demoType != null && !demoType.equals("")) {
				if (demoType.equals("PAC-MAN")) {
					SystemData.setVariant(0);
					SystemData.fixedVariant = SystemData.rawFlags;
				} else if (demoType.equals("Ms. PAC-MAN")) {
					SystemData.setVariant(1);
					SystemData.fixedVariant = SystemData.rawFlags;
				}
			} else {
				SystemData.fixedVariant = -1;
			}
		} catch (Exception ex) {
			SystemData.fixedVariant = -1;
		}

		// The canvas must exist before the thread starts, since run() drives every frame from it.
		Thread gameThread = new Thread(SystemData.gameCanvas);
		gameThread.setPriority(Thread.MAX_PRIORITY);
		gameThread.start();
	}

	public void pauseApp() {
		try {
			// Pause the application.
			SystemData.keysPressed = 0;
			SystemData.keysHeld = 0;
			SystemData.midletPaused = true;

			SystemData.gameCanvas.pauseGame();

		} catch (Error err) {
			// gracefully ignore errors
		} catch (Exception ex) {
			/* gracefully ignore exceptions */
		}
	}

	public void destroyApp(boolean unconditional) {
	}

	public void exitToLobby() {
		try {
			// The exit URI is set before notifyDestroyed so the platform can open it once the
			// MIDlet ends; exitRequested stops the game loop.
			com.sprintpcs.util.System.setExitURI(getAppProperty("PCS-Game-Lobby-Fever-URL"));
			SystemData.gameCanvas.exitRequested = true;
			notifyDestroyed();
			destroyApp(false);
		} catch (Exception ex) {
			// gracefully ignore exceptions
		}
	}

	public void openBuyUrl(int type) {
		try {
			String url;
			if (type == 0) {
				url = getAppProperty("Buy-Full-PAC-URL");
			} else {
				url = getAppProperty("Buy-Full-Ms-PAC-URL");
			}
			com.sprintpcs.util.System.setExitURI(url);
			SystemData.gameCanvas.exitRequested = true;
			notifyDestroyed();
			destroyApp(false);
		} catch (Exception ex) {
			// gracefully ignore exceptions
		}
	}
}
