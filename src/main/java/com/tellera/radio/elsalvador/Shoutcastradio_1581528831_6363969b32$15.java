/*
 * Passes player callbacks for one audio item back to the activity that created this listener,
 * keeping both in final fields.
 */
package com.tellera.radio.elsalvador;

final class Shoutcastradio_1581528831_6363969b32$15 implements AsyncCallbacks.PlayerListener {
	Shoutcastradio_1581528831_6363969b32$15(Shoutcastradio_1581528831_6363969b32 activity, AudioItem fileItem) {
		owner = activity;
		item = fileItem;
	}

	@Override
	public final void onResult(AsyncResult value) {          
		Shoutcastradio_1581528831_6363969b32.access$3100(owner, item, value);
	}

	@Override
	public final void onError(String errorString, int errorType) {
		// Only these error codes keep their message
		if ((errorType == -3) ||
				(errorType == -1))
			owner.playerErrorMessage = errorString;
	}

	final Shoutcastradio_1581528831_6363969b32 owner;
	final AudioItem item;
}
