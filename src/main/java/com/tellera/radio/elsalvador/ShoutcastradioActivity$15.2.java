/*
 * Forwards a player's async result, with the audio item this listener was made for, to the
 * activity, and keeps some error messages.
 */
package com.tellera.radio.elsalvador;

final class ShoutcastradioActivity$15 implements Player.PlayerListener {

	final ShoutcastradioActivity activity;

	final AudioItem item;

	ShoutcastradioActivity$15(ShoutcastradioActivity activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onResult(AsyncResult result) {
		ShoutcastradioActivity.access$3100(activity, item, result);
	}

	@Override
	public final void onError(String message, int code) {
		// Only codes -3 and -1 store the message on the activity; any other code is dropped.
		if (code == -3 || code == -1) {
			activity.errorMessage = message;
			return;
		}
	}
}
