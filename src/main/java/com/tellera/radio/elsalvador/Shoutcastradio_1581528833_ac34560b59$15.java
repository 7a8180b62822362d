/*
 * Player listener tied to one audio item. A result is passed, together with that item, to the
 * outer activity. Errors with status code -3 or -1 only record their message.
 */
package com.tellera.radio.elsalvador;

final class Shoutcastradio_1581528833_ac34560b59$15 implements AsyncCallbacks.PlayerListener {

	Shoutcastradio_1581528833_ac34560b59$15(Shoutcastradio_1581528833_ac34560b59 this$0, AudioItem audioItem) {
		this.this$0 = this$0;
		this.val$item = audioItem;
	}

	@Override
	public final void onResult(AsyncResult result) {
		Shoutcastradio_1581528833_ac34560b59.access$3100(this.this$0, this.val$item, result);
	}

	@Override
	public final void onError(String message, int statusCode) {
		// Codes -3 and -1 both keep the message. Any other code is dropped, and lastErrorMessage
		// keeps its earlier value.
		if (statusCode == -3) {
			this.this$0.lastErrorMessage = message;
		} else if (statusCode == -1) {
			this.this$0.lastErrorMessage = message;
		}
	}

	final AudioItem val$item;
	final Shoutcastradio_1581528833_ac34560b59 this$0;
}
