/*
 * Listener bound to one audio item and the outer screen: a result is passed on with the item to
 * the outer class, and an error message is kept only for two reason codes.
 */
package com.tellera.radio.elsalvador;

final class Shoutcastradio_1581528833_e1069de42f$15 implements AsyncCallbacks.PlayerListener {
	final AudioItem item;
	final Shoutcastradio_1581528833_e1069de42f outer;

	Shoutcastradio_1581528833_e1069de42f$15(Shoutcastradio_1581528833_e1069de42f shoutcastradio_1581528833_e1069de42f, AudioItem audioItem) {
		outer = shoutcastradio_1581528833_e1069de42f;
		item = audioItem;
	}

	@Override
	public final void onResult(AsyncResult r) {
		Shoutcastradio_1581528833_e1069de42f.access$3100(outer, item, r);
	}

	@Override
	public final void onError(String error, int reason) {
		// Other reason codes are ignored, so errorMessage keeps its earlier value.
		if (reason == -3 || reason == -1) {
			outer.errorMessage = error;
		}
	}
}
