import static org.junit.Assert.*;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import rig.Rig;

/**
 * Starts the suite on a 130 x 160 screen and walks its screens.
 */
final class Phone {
	static final int LEFT_SOFT = -6, RIGHT_SOFT = -7;

	final Rig rig;
	/**
	 * This is the latest run. It is ended before the next start so that two timers never run at
	 * once.
	 */
	private static Phone last;

	Phone(Rig rig) {
		this.rig = rig;
	}

	/** Starts the suite; demo says whether the demo switch stays on (the JAD turns it on). */
	static Phone start(boolean demo) {
		if (last != null && !last.rig.destroyed()) {
			// ends the previous run, so that its timer stops
			last.rig.call("bluelava", "exitApp");
		}
		// MenusTest relies on the 130 x 160 size: the 65-pixel centre and the rows of the soft key
		// labels.
		Rig rig = Rig.start("007.jad", 130, 160);
		if (!demo) {
			// The demo switch is cleared right after the start, before the logo leaves.
			rig.set("bluelava", "demoMode", Boolean.FALSE);
		}
		last = new Phone(rig);
		return last;
	}

	/** Starts the suite and cuts the logo short, to the arcade menu. */
	static Phone atArcade() {
		Phone p = start(true);
		p.key(Canvas.KEY_NUM5);
		p.waitFor("ArcadeDemoScreen");
		return p;
	}

	/** Starts the suite and goes through the logo, the arcade menu's first entry and the legal page to the main menu. */
	static Phone atMenu(boolean demo) {
		Phone p = atArcade();
		if (!demo) {
			p.rig.set("bluelava", "demoMode", Boolean.FALSE);
		}
		// a key cuts the logo and the legal page short
		p.fire();
		p.key(Canvas.KEY_NUM5);
		p.waitFor("CreditsScreen2");
		p.key(Canvas.KEY_NUM5);
		p.waitFor("MainMenuScreen");
		return p;
	}

	Object top() {
		// read as a field: reflective calls made many times fail under the emulator's class loader
		Vector stack = (Vector) rig.get("bluelava", "screenStack");
		// The top screen is at index 0 of the stack.
		return stack.isEmpty() ? null : stack.firstElement();
	}

	String topName() {
		Object s = top();
		return s == null ? null : s.getClass().getName();
	}

	void waitFor(String screen) {
		// sleep(1) still waits one 40 ms step, so this waits at most 150 x 40 = 6000 ms.
		for (int i = 0; i < 150 && !screen.equals(topName()); i++) {
			sleep(1);
		}
		assertEquals(screen, topName());
		// the screen is on the stack before its background is drawn
		rig.settle();
	}

	/**
	 * Waits, waking the program's timer if it sleeps with a task due: MicroEmulator's timer thread
	 * can miss the notice of the first task scheduled on a new timer and then never runs it.
	 */
	void sleep(long ms) {
		// The wait rounds up to steps of 40 ms; for example, sleep(1900) takes 48 steps, which is
		// 1920 ms.
		for (long t = 0; t < ms; t += 40) {
			Rig.sleep(40);
			Object timer = rig.get("bluelava", "timer");
			if (timer != null) {
				Object tasks = rig.get(timer, "tasks");
				// notifyAll needs the monitor of tasks; without it, Java throws
				// IllegalMonitorStateException.
				synchronized (tasks) {
					tasks.notifyAll();
				}
			}
		}
	}

	void key(int code) {
		try {
			// a press while a timer tick switches screens under the class lock deadlocks the
			// program (the tick waits in serviceRepaints for the event thread, which waits for
			// the lock): press only once no switch is under way
			synchronized (rig.type("bluelava")) {
				rig.display().keyPressed(code);
			}
			// The release is sent outside the lock, since only the press has to wait for a screen
			// switch.
			rig.display().keyReleased(code);
			rig.settle();
		} catch (NullPointerException e) {
			// the program ended on the press, before the release; the emulator lets it go a moment later
			for (int i = 0; i < 50 && !rig.destroyed(); i++) {
				Rig.sleep(20);
			}
			assertTrue(rig.destroyed());
		}
	}

	void action(int gameAction) {
		key(rig.keyFor(gameAction));
	}

	void fire() {
		action(Canvas.FIRE);
	}

	void down(int n) {
		for (int i = 0; i < n; i++) {
			action(Canvas.DOWN);
		}
	}

	void up(int n) {
		for (int i = 0; i < n; i++) {
			action(Canvas.UP);
		}
	}

	/** Leaves the results or records screen without waiting for its prompt. */
	void leaveRecords() {
		assertEquals("RecordsScreen", topName());
		rig.set(top(), "idleFrames", 0);
		fire();
	}

	/** Picks entry n of the main menu. */
	void menu(int n) {
		// The moves start from the current selection, not from entry 0.
		waitFor("MainMenuScreen");
		down(n);
		fire();
	}

	/** The labels of the menu of the top screen. */
	String labels() {
		// valueText gives null for plain entries, which then show only their label.
		Vector items = (Vector) rig.get(rig.get(top(), "menu"), "items");
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < items.size(); i++) {
			Object item = items.elementAt(i);
			b.append(rig.get(item, "label"));
			Object value = rig.call(item, "valueText");
			if (value != null) {
				b.append('=').append(value);
			}
			b.append(i + 1 < items.size() ? "|" : "");
		}
		return b.toString();
	}

	/** Clears the records and options, then reads them back from RecordStore "prefs" as a start does. */
	void nextStart() {
		// resetAll runs first so that every value checked afterwards can only come from the record
		// store.
		rig.call(rig.get("bluelava", "settings"), "resetAll");
		rig.call("bluelava", "loadPrefs");
	}

	Object stat(String name) {
		return rig.get("GameScreen", name);
	}

	String exitURI() {
		return (String) rig.get("com.sprintpcs.util.System", "exitURI");
	}
}
