package com.tellera.radio.elsalvador;

/**
 * This Runnable is an inner class from Shoutcastradio_1581528834_317b19da5b.java.
 */
final class Shoutcastradio_1581528834_317b19da5b$17 implements Runnable {

/**
 * @param activity The activity that owns this runnable.
 * @param audioItem The item whose details are shown.
 */
Shoutcastradio_1581528834_317b19da5b$17(Shoutcastradio_1581528834_317b19da5b activity, AudioItem audioItem) {
				this.activity = activity;
				this.item = audioItem;
	}

@Override
final public void run() {
		activity.removeDialog(3);
		activity.pausePlayback();
		activity.closePlaybackPrompt();
		// No track info is available here, so every field except title and url is cleared.
		// closePlaybackPrompt runs before the fields are set.
		activity.trackTitle = item.title;
		activity.trackArtist = ""; //$NON-NLS-1$
		activity.trackAlbum = ""; //$NON-NLS-1$
		activity.trackGenre = ""; //$NON-NLS-1$
		activity.trackComment = ""; //$NON-NLS-1$
		activity.trackUrl = item.url;
		activity.startPlayback();
		activity.trackInfoShown = true;
		// Dialog 2 is shown last, after playback has restarted.
		activity.showDialog(2);
	}

final Shoutcastradio_1581528834_317b19da5b activity;
final AudioItem item;

}
