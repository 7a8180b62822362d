/*
 * A listener tied to one audio item: each result is passed with that item to access$3100, and an
 * error message is kept in trackErrorMessage only for codes -3 and -1; other errors are ignored.
 */
package com.tellera.radio.elsalvador;

final class Shoutcastradio_1581528835_5b25904646$15 implements AsyncCallbacks.PlayerListener {
	final Shoutcastradio_1581528835_5b25904646 outer;
	final AudioItem item;
	Shoutcastradio_1581528835_5b25904646$15(Shoutcastradio_1581528835_5b25904646 outer, AudioItem item) {
		this.outer = outer;
		this.item = item;
	}
	@Override
	public final void onResult(AsyncResult result) {
		Shoutcastradio_1581528835_5b25904646.access$3100(this.outer, item, result);
	}
	@Override
	public final void onError(String message, int code) {
		if ((code == -3) || (code == -1)) {
			outer.trackErrorMessage = message;
		}
	}
}
