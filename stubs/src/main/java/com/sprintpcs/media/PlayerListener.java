// Stand-in for the carrier's handset API (com.sprintpcs.media.PlayerListener): no registry serves it.
package com.sprintpcs.media;

public interface PlayerListener {
	/** Sent with Player.END_OF_MEDIA when a clip has finished (or was stopped), with the clip. */
	void playerUpdate(int event, Object data);
}
