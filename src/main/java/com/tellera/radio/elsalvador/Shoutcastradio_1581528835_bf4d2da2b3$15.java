/*
 * A player callback bound to one outer instance and audio item. Each result goes to the outer's
 * access$3100 together with that item, while only error ids -3 and -1 update the outer's
 * lastErrorMessage; any other error is ignored.
 */
package com.tellera.radio.elsalvador;

final class Shoutcastradio_1581528835_bf4d2da2b3$15 implements
		AsyncCallbacks.PlayerListener {
	
	final Shoutcastradio_1581528835_bf4d2da2b3 outer;
	final AudioItem item;
	
	Shoutcastradio_1581528835_bf4d2da2b3$15(
			final Shoutcastradio_1581528835_bf4d2da2b3 outer, final AudioItem item) {
		this.outer = outer;
		this.item = item;
	}
	
	@Override
	public final void onResult(final AsyncResult result) {
		Shoutcastradio_1581528835_bf4d2da2b3.access$3100(outer, item, result);
	}
	
	@Override
	public final void onError(final String error, final int errId) {
		if (errId == -3 || errId == -1) {
			outer.lastErrorMessage = error;
		}
	}
}
