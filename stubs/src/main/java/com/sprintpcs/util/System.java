// Stand-in for the carrier's handset API (com.sprintpcs.util.System): no registry serves it.
package com.sprintpcs.util;

public class System {
	/** The address the handset opens once the MIDlet has exited; null until one is set. */
	public static String exitURI;

	public static void setExitURI(String uri) {
		exitURI = uri;
		java.lang.System.out.println("exit URI: " + uri);
	}
}
