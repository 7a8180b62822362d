package com.tellera.radio.elsalvador;

/**
 * This AsyncCallbacks.PlayerListener is an inner class from Shoutcastradio_1581528834_317b19da5b.java.
 */
final class Shoutcastradio_1581528834_317b19da5b$15 implements AsyncCallbacks.PlayerListener {

/**
 * @param activity The activity that owns this listener.
 * @param audioItem The item being played.
 */
Shoutcastradio_1581528834_317b19da5b$15(Shoutcastradio_1581528834_317b19da5b activity,
		AudioItem audioItem) {
				this.activity = activity;
				this.item = audioItem;
	}

@Override
final public void onResult(AsyncResult asyncResult) {
		activity.handlePlayerResult(item, asyncResult);
}

@Override
final public void onError(String uri, int errorCode) {
		// Only codes -3 and -1 store the URI in failedUri. The -3 case falls through to the -1
		// case, and every other code is ignored.
		switch (errorCode) {
		case -3:
		case -1:
			activity.failedUri = uri;
		}
	}

final Shoutcastradio_1581528834_317b19da5b activity;
final AudioItem item;

}
