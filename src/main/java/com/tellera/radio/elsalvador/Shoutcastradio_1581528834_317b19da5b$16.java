package com.tellera.radio.elsalvador;

/**
 * This TrackInfoCallback is an inner class from Shoutcastradio_1581528834_317b19da5b.java.
 */
final class Shoutcastradio_1581528834_317b19da5b$16 implements TrackInfoCallback {

/**
 * @param activity The activity that owns this callback.
 * @param item The item whose track info is requested.
 */
Shoutcastradio_1581528834_317b19da5b$16(final Shoutcastradio_1581528834_317b19da5b activity,
		final AudioItem item) {
				this.activity = activity;
				this.item = item;
	}

@Override
final public void onTrackInfo(TrackInfo trackInfo) {
		activity.removeDialog(3);
		activity.pausePlayback();
		activity.trackTitle = item.title;
		// A null trackInfo clears artist, album and genre to empty strings, so values from an
		// earlier track do not remain.
		if (trackInfo != null) {
			activity.trackArtist = trackInfo.artist;
			activity.trackAlbum = trackInfo.album;
			activity.trackGenre = trackInfo.genre;
		} else {
			activity.trackArtist = ""; //$NON-NLS-1$
			activity.trackAlbum = ""; //$NON-NLS-1$
			activity.trackGenre = ""; //$NON-NLS-1$
		}
		// The comment is always cleared.
		activity.trackComment = ""; //$NON-NLS-1$
		activity.trackUrl = item.url;
		activity.startPlayback();
		// The flag is set after playback restarts and before dialog 2 is shown.
		activity.trackInfoShown = true;
		activity.closePlaybackPrompt();
		activity.showDialog(2);
	}

final Shoutcastradio_1581528834_317b19da5b activity;
final AudioItem item;

}
