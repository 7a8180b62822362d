/*
 * Passes each player result for one audio item to the owner. On error it records the failing track
 * URL only for handle codes -3 and -1 and ignores other codes.
 */
package com.tellera.radio.elsalvador;

final class AudioItemTrackListener implements AsyncCallbacks.PlayerListener {

	final Shoutcastradio_1581528833_c78ac656d9 owner;

	final AudioItem item;

	AudioItemTrackListener(Shoutcastradio_1581528833_c78ac656d9 owner, AudioItem item) {
		this.owner = owner;
		this.item = item;
	}

	@Override
	public final void onResult(AsyncResult result) {
		Shoutcastradio_1581528833_c78ac656d9.access$3100(owner, item, result);
	}

	@Override
	public final void onError(String trackUrl, int handle) {
		
		if ((handle == -3) || (handle == -1))
			owner.lastTrackUrl = trackUrl;
		
	}

}
