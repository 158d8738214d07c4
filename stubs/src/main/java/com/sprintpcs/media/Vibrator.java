// Stand-in for the carrier's handset API (com.sprintpcs.media.Vibrator): no registry serves it.
// It hands the vibration on to the running MIDlet's Display.
package com.sprintpcs.media;

import javax.microedition.lcdui.Display;

import org.microemu.MIDletBridge;

public class Vibrator {
	/** Vibrates for ms milliseconds; 0 stops it. */
	public static void vibrate(int ms) {
		Display.getDisplay(MIDletBridge.getCurrentMIDlet()).vibrate(ms);
	}
}
