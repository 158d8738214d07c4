// Stand-in for the carrier's handset API (com.sprintpcs.media.Vibrator): no registry serves it.
// It hands the vibration on to the running MIDlet's Display.
package com.sprintpcs.media;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Vibrator {
	/** Vibrates for ms milliseconds; 0 stops it. */
	public static void vibrate(int ms) {
		// The emulator's MIDlet class loader hides the emulator's own classes (org.microemu.*), so
		// the running MIDlet is looked up through the class loader above it.
		try {
			ClassLoader loader = Vibrator.class.getClassLoader();
			Class bridge;
			try {
				bridge = Class.forName("org.microemu.MIDletBridge", true, loader);
			} catch (ClassNotFoundException e) {
				bridge = Class.forName("org.microemu.MIDletBridge", true, loader.getParent());
			}
			MIDlet midlet = (MIDlet) bridge.getMethod("getCurrentMIDlet").invoke(null);
			Display.getDisplay(midlet).vibrate(ms);
		} catch (Exception e) {
			java.lang.System.out.println("no vibration: " + e);
		}
	}
}
