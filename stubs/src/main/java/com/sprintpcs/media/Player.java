// Stand-in for the carrier's handset API (com.sprintpcs.media.Player): no registry serves it.
// It plays one clip at a time through MIDP's own javax.microedition.media.Manager.
package com.sprintpcs.media;

import java.io.InputStream;
import java.util.Vector;

import javax.microedition.media.Manager;

public class Player {
	/** The event sent to the listeners when a clip ends or is stopped. */
	public static final int END_OF_MEDIA = 1;

	private static final Vector listeners = new Vector();
	private static javax.microedition.media.Player current;
	private static Clip currentClip;

	public static void addPlayerListener(PlayerListener listener) {
		listeners.addElement(listener);
	}

	/** Plays the clip once and then repeat more times; -1 repeats it until stopped. */
	public static synchronized void play(Clip clip, int repeat) {
		stop();
		try {
			InputStream in = clip.open();
			if (in == null) {
				return;
			}
			final javax.microedition.media.Player p = Manager.createPlayer(in, clip.type);
			p.realize();
			p.setLoopCount(repeat < 0 ? -1 : repeat + 1);
			p.addPlayerListener(new javax.microedition.media.PlayerListener() {
				public void playerUpdate(javax.microedition.media.Player player, String event, Object data) {
					if (END_OF_MEDIA_EVENT.equals(event) && player == current) {
						finished();
					}
				}
			});
			current = p;
			currentClip = clip;
			p.start();
		} catch (Exception e) {
			java.lang.System.out.println("clip not played: " + e);
			current = null;
		}
	}

	private static final String END_OF_MEDIA_EVENT = javax.microedition.media.PlayerListener.END_OF_MEDIA;

	public static synchronized void stop() {
		if (current == null) {
			return;
		}
		try {
			current.close();
		} catch (Exception e) {
		}
		finished();
	}

	private static synchronized void finished() {
		Clip clip = currentClip;
		current = null;
		currentClip = null;
		for (int i = 0; i < listeners.size(); i++) {
			((PlayerListener) listeners.elementAt(i)).playerUpdate(END_OF_MEDIA, clip);
		}
	}
}
