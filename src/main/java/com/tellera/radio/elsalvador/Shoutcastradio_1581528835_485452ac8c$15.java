/*
 * Player listener for one AudioItem on the Shoutcastradio_1581528835_485452ac8c activity: results
 * are handed to the activity's handlePlayerResult along with the item, while errors only record
 * their message.
 */
package com.tellera.radio.elsalvador;

final class Shoutcastradio_1581528835_485452ac8c$15 implements AsyncCallbacks.PlayerListener {
	final Shoutcastradio_1581528835_485452ac8c activity;
	final AudioItem item;

	Shoutcastradio_1581528835_485452ac8c$15(Shoutcastradio_1581528835_485452ac8c activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onResult(AsyncResult result) {
		activity.handlePlayerResult(item, result);
	}

	@Override
	public final void onError(String message, int code) {
		// Only codes -3 and -1 store the message in lastErrorMessage; other codes are ignored.
		if ((code == -3) || (code == -1)) {
			activity.lastErrorMessage = message;
		}
	}
}
