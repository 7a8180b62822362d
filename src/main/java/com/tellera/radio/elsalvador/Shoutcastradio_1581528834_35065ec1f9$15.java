/*
 * Passes player callbacks for one captured audio item back to the owning activity: results go to
 * the activity together with that item, and errors may record a stop reason there.
 */
package com.tellera.radio.elsalvador;

final class Shoutcastradio_1581528834_35065ec1f9$15 implements AsyncCallbacks.PlayerListener {
	final Shoutcastradio_1581528834_35065ec1f9 this$0;
	final AudioItem val$item;

	Shoutcastradio_1581528834_35065ec1f9$15(Shoutcastradio_1581528834_35065ec1f9 activity, AudioItem item) {
		this$0 = activity;
		val$item = item;
	}

	@Override
	public final void onResult(AsyncResult result) {
		Shoutcastradio_1581528834_35065ec1f9.access$3100(this$0, val$item, result);
	}

	@Override
	public final void onError(String reason, int val) {
		// Only the codes -3 and -1 keep the reason.
		if (val == -3 || val == -1) {
			this$0.stopReason = reason;
		}
	}
}
