import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import rig.Rig;

/** Drives the suite through its own screens: start, prompts, menus. */
class Game {
	static final int LEFT_SOFT = -6;
	static final int RIGHT_SOFT = -7;

	final Rig rig;

	/**
	 * Every game started in a test is kept here, so that stopAll can end its loop; the list is
	 * cleared there.
	 */
	private static final java.util.List<Game> started = new java.util.ArrayList<Game>();

	Game(Rig rig) {
		this.rig = rig;
		started.add(this);
	}

	/** Ends the game loops of the suites started so far, which would otherwise run on. */
	static void stopAll() {
		for (Game game : started) {
			Object canvas = game.rig.get("SystemData", "gameCanvas");
			// A start whose canvas never came up has nothing to stop.
			if (canvas != null) {
				game.rig.set(canvas, "exitRequested", true);
			}
		}
		started.clear();
	}

	static Game start() {
		// MicroEmulator's paint queue now and then throws in the program's repaint() while a
		// start settles (EventDispatcher.put), which ends the game thread: such a start is retried.
		for (int attempt = 0; ; attempt++) {
			// At most three starts of 4 s each; the assertion fails the test only after the third.
			Game game = new Game(Rig.start("003.jad", 128, 170));
			long end = System.currentTimeMillis() + 4000;
			while (System.currentTimeMillis() < end) {
				try {
					// Reading the state throws while the screen or its field does not exist yet,
					// which counts as not ready.
					if (game.titleState() >= 5) {
						return game;
					}
				} catch (RuntimeException e) {
					// not there yet
				}
				Rig.sleep(50);
			}
			assertTrue("the suite did not come up", attempt < 2);
		}
	}

	Object screen() {
		return rig.get(rig.current(), "currentScreen");
	}

	Object data(String field) {
		return rig.get("SystemData", field);
	}

	int titleState() {
		return (Integer) rig.get(screen(), "currScreenState");
	}

	int menuScreen() {
		return (Integer) rig.get(screen(), "currentScreen");
	}

	Object menu() {
		return rig.get(screen(), "menu");
	}

	int selected() {
		return (Integer) rig.call(menu(), "getSelectedIndex");
	}

	/** Waits (up to 10 s) until the condition holds. */
	void waitFor(String what, Check check) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			try {
				// The check runs before the deadline test, so a condition met on the last poll
				// still passes.
				if (check.ok()) {
					return;
				}
			} catch (RuntimeException e) {
				// not there yet
			}
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			Rig.sleep(50);
		}
	}

	/** Waits as waitFor does, letting the round's delayed tasks run at once. */
	void waitRunningTasks(String what, Check check) {
		waitFor(what, () -> {
			runTasks();
			return check.ok();
		});
	}

	interface Check {
		boolean ok();
	}

	void key(int code) {
		rig.key(code);
		// The pause lets the game thread handle the key before the next step reads its state.
		Rig.sleep(80);
	}

	void action(int gameAction) {
		key(rig.keyFor(gameAction));
	}

	/** Moves the menu selection down to row index and presses Select. */
	void choose(int index) {
		// the game's own thread builds the menu after the key that opens it
		waitFor("a menu", () -> menu() != null);
		// index has to be a row of the menu, or this loop does not end.
		while (selected() != index) {
			action(Canvas.DOWN);
		}
		key(LEFT_SOFT);
	}

	/** From the start to the sound prompt, answered with the soft key given. */
	Game answerSound(int softKey) {
		// the splash's two seconds are cut short
		waitFor("the splash", () -> titleState() >= 5);
		((int[]) rig.get(screen(), "time"))[5] = 0;
		waitFor("the sound prompt", () -> titleState() == 6 && rig.get(screen(), "soundPrompt") != null);
		key(softKey);
		return this;
	}

	/** From the start to the title of variant (0 or 1), sound off. */
	Game toTitle(int variant) {
		answerSound(RIGHT_SOFT);
		waitFor("the variant choice", () -> titleState() == 8 && menu() != null);
		if (variant == 1) {
			action(Canvas.DOWN);
		}
		key(LEFT_SOFT);
		waitFor("the title", () -> titleState() == 10 && rig.call(rig.current(), "hasSoftKeyLabels").equals(true));
		return this;
	}

	/** From the start to the main menu of variant. */
	Game toMainMenu(int variant) {
		toTitle(variant);
		key(LEFT_SOFT);
		waitFor("the main menu", () -> menuScreen() == 21);
		return this;
	}

	/** From the start to a round of variant, in the mode stored last; waits for play (phase 3). */
	Game toRound(int variant) {
		toMainMenu(variant);
		choose(1);
		key(LEFT_SOFT);
		// Phase 2 is READY; runTasks makes its pending tasks due on the next frame, so play
		// follows without the full delay.
		waitFor("the round", () -> screen().getClass().getName().equals("GameplayScreen") && phase() == 2);
		runTasks();
		waitFor("play", () -> phase() == 3);
		return this;
	}

	Object settings() {
		return rig.get(screen(), "settings");
	}

	Object get(String field) {
		return rig.get(settings(), field);
	}

	int phase() {
		return (Integer) get("phase");
	}

	Object player() {
		return get("player");
	}

	int playerInt(String field) {
		return ((Number) rig.get(player(), field)).intValue();
	}

	/** Holds a game-action key down for ms, as a player does. */
	void hold(int gameAction, long ms) {
		int code = rig.keyFor(gameAction);
		rig.display().keyPressed(code);
		Rig.sleep(ms);
		rig.display().keyReleased(code);
		Rig.sleep(80);
	}

	Object maze() {
		return rig.get(screen(), "maze");
	}

	Object ghost(int i) {
		return ((Object[]) get("ghosts"))[i];
	}

	int tile(int column, int row) {
		// Tiles are stored by column, 32 rows each: column 2, row 5 is index 69.
		return ((int[]) get("tiles"))[column * 32 + row];
	}

	/** Puts ghost i onto the player until it has met it (the game moves both meanwhile). */
	void meet(int i, Check done) {
		Object ghost = ghost(i);
		long end = System.currentTimeMillis() + 5000;
		while (!done.ok()) {
			rig.set(ghost, "outside", 1);
			rig.set(ghost, "pixelX", playerInt("x"));
			rig.set(ghost, "pixelY", playerInt("y"));
			assertTrue("the ghost did not meet the player", System.currentTimeMillis() < end);
			Rig.sleep(20);
		}
	}

	String prompt() {
		return (String) rig.get(rig.get(screen(), "promptBox"), "text");
	}

	/** Lets the round's pending tasks run on the next frame instead of after their delays. */
	void runTasks() {
		java.util.Vector tasks = (java.util.Vector) get("tasks");
		for (int i = 0; i < tasks.size(); i++) {
			// With remaining 0, Task.matches returns true for any elapsed of 0 or more.
			rig.set(tasks.elementAt(i), "remaining", 0L);
		}
	}

	/** Keeps the ghosts in their house, so that no death interrupts what a test looks at. */
	Game keepGhostsHome() {
		for (int i = 0; i < 4; i++) {
			// A release timer of 1000000 keeps the ghosts in for any test, and outside 0 puts back
			// those already out.
			rig.set(ghost(i), "releaseTimer", 1000000);
			rig.set(ghost(i), "outside", 0);
		}
		return this;
	}
}
