package unnamed;

import com.ea.madden08.NFLMidlet;

// Runs one task at a time on its own thread, optionally after a delay.
public final class BackgroundTask extends Thread {
	// Set while a new task waits for the current one to finish
	public static boolean running;
	// The task currently running (null = none)
	public static BackgroundTask current;
	public static int taskType;
	public static int delayMillis;

	// Waits for any running task to finish, then starts this one.
	public BackgroundTask(int taskType, int delay) {
		if (current != null) {
			// Lets isBusy() in the running task report that another task is waiting.
			running = true;
			// If run() throws, current is never cleared and this loop does not end.
			while (current != null) {
				Thread.yield();
			}
		}
		// Set before start(), so run() and waitMillis() see this task as current.
		current = this;

		// Static fields: a new task overwrites them only after the previous one has finished.
		BackgroundTask.taskType = taskType;
		delayMillis = delay;
		running = false;
		this.start();
	}

	// Waits delayMillis if set, runs the task for taskType, then clears current.
	public final void run() {
		if (delayMillis > 0) {
			waitMillis(delayMillis);
		}

		switch (taskType) {
			// Types other than 1 to 3 do nothing but still clear current.
			case 1:
				NFLMidlet.instance.quit();
				break;
			case 2:
				GameLoop.loadMatch();
				break;
			case 3:
				GameLoop.enterTitle();
				break;
			default:
				break;
		}

		current = null;
	}

	// Waits on the current task for up to the given number of milliseconds.
	public static final void waitMillis(int millis) {
		// Waits on the current task object; throws if no task is running.
		synchronized (current) {
			try {
				current.wait(millis);
			} catch (Exception e) {
			}
		}
	}

	// Returns true once another task is waiting to take over;
	// otherwise waits 1 ms and returns false.
	public static final boolean isBusy() {
		// The 1 ms wait keeps a polling loop from spinning.
		if (!running) {
			waitMillis(1);
			return false;
		} else {
			return true;
		}
	}
}
