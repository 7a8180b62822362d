/*
 * Player listener bound to one activity and one AudioItem; each result is passed, together with
 * that item, to the activity's access$3100.
 */
package com.tellera.radio.elsalvador;

final class Shoutcastradio_1581528832_a5c53d7917$15 implements AsyncCallbacks.PlayerListener {
	final Shoutcastradio_1581528832_a5c53d7917 this$0;
	final AudioItem val$a;

	Shoutcastradio_1581528832_a5c53d7917$15(Shoutcastradio_1581528832_a5c53d7917 activity,
			AudioItem audioItem) {
		this$0 = activity;
		val$a = audioItem;
	}

	@Override
	public final void onError(String msg, int what) {
		// Any other error code is dropped and leaves statusMessage unchanged.
		if (what == -3 || what == -1) {
			this$0.statusMessage = msg;
		}
	}

	@Override
	public final void onResult(AsyncResult r) {
		Shoutcastradio_1581528832_a5c53d7917.access$3100(this$0, val$a, r);
	}
}
