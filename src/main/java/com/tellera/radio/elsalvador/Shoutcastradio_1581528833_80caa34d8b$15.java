/*
 * Sends player results for one captured audio item to the activity's static handler, and keeps the
 * message of some errors on the activity.
 */
package com.tellera.radio.elsalvador;

final class Shoutcastradio_1581528833_80caa34d8b$15 implements AsyncCallbacks.PlayerListener {
	final Shoutcastradio_1581528833_80caa34d8b activity;

	final AudioItem audioItem;
	Shoutcastradio_1581528833_80caa34d8b$15(Shoutcastradio_1581528833_80caa34d8b softwareTestMachine, AudioItem audioItem) {
		activity = softwareTestMachine;
		this.audioItem = audioItem;
	}

	@Override
	public final void onResult(AsyncResult asyncResult) {
		Shoutcastradio_1581528833_80caa34d8b.handleAsyncResult(activity, audioItem, asyncResult);
	}

	@Override
	public final void onError(String body, int versionType) {
		// Only codes -3 and -1 store the body in lastMessage; any other code is ignored.
		if (versionType == -3 || versionType == -1) {
			activity.lastMessage = body;
		}
	}
}
