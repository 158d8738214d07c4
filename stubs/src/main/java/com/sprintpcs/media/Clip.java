// Stand-in for the carrier's handset API (com.sprintpcs.media.Clip): no registry serves it.
package com.sprintpcs.media;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/** A sound held as bytes or named by a locator ("resource:/name" for a file in the jar). */
public class Clip {
	final byte[] data;
	final String locator;
	final String type;

	public Clip(byte[] data, String type, int priority, int vibration) {
		this.data = data;
		this.locator = null;
		this.type = type;
	}

	public Clip(String locator, String type, int priority, int vibration) {
		this.data = null;
		this.locator = locator;
		this.type = type;
	}

	InputStream open() {
		if (data != null) {
			return new ByteArrayInputStream(data);
		}
		String name = locator.startsWith("resource:") ? locator.substring(9) : locator;
		return Clip.class.getResourceAsStream(name.startsWith("/") ? name : "/" + name);
	}
}
