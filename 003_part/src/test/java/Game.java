import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import rig.Rig;

/** Drives the suite through its own screens: start, prompts, menus. */
class Game {
	static final int LEFT_SOFT = -6;
	static final int RIGHT_SOFT = -7;

	final Rig rig;

	Game(Rig rig) {
		this.rig = rig;
	}

	static Game start() {
		return new Game(Rig.start("003.jad", 128, 170));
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

	interface Check {
		boolean ok();
	}

	void key(int code) {
		rig.key(code);
		Rig.sleep(80);
	}

	void action(int gameAction) {
		key(rig.keyFor(gameAction));
	}

	/** Moves the menu selection down to row index and presses Select. */
	void choose(int index) {
		while (selected() != index) {
			action(Canvas.DOWN);
		}
		key(LEFT_SOFT);
	}

	/** From the start to the sound prompt, answered with the soft key given. */
	Game answerSound(int softKey) {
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
		waitFor("the round", () -> screen().getClass().getName().equals("GameplayScreen"));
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
}
