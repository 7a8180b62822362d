/*
 * Player listener tied to one activity and audio item: it forwards each result with that item to
 * the activity through access$3100, and keeps the error message only for codes -3 and -1.
 */
package com.tellera.radio.elsalvador;

final class Shoutcastradio_1581528836_3cb0bb106e$15 implements AsyncCallbacks.PlayerListener {
	final Shoutcastradio_1581528836_3cb0bb106e this$0;
	final AudioItem item;

	Shoutcastradio_1581528836_3cb0bb106e$15(Shoutcastradio_1581528836_3cb0bb106e activity,
			AudioItem item) {
		this.this$0 = activity;
		this.item = item;
	}

	@Override
	public final void onResult(AsyncResult result) {
		Shoutcastradio_1581528836_3cb0bb106e.access$3100(this$0, item, result);
	}

	@Override
	public final void onError(String errorMessage, int errorCode) {
		// Any other error code is ignored and leaves the activity's errorMessage unchanged.
		if (errorCode == -3 || errorCode == -1) {
			this$0.errorMessage = errorMessage;
		}
	}
}
