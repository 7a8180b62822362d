/*
 * Runnable that closes dialog 3, cancels the pending track info request and stops its progress,
 * then shows dialog 2 with only the item's title and description and blank track fields. It
 * matches the null-result branch of the track info callback, except that progress stops before the
 * fields are filled.
 */
package com.tellera.radio.elsalvador;

final class Shoutcastradio_1581528835_485452ac8c$17 implements Runnable {
	final Shoutcastradio_1581528835_485452ac8c activity;
	final AudioItem item;

	Shoutcastradio_1581528835_485452ac8c$17(Shoutcastradio_1581528835_485452ac8c activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void run() {
		activity.removeDialog(3);
		Shoutcastradio_1581528835_485452ac8c.cancelTrackInfoRequest(activity);
		Shoutcastradio_1581528835_485452ac8c.stopTrackInfoProgress(activity);
		activity.infoItemTitle = item.title;
		// All track fields are blanked, since no track info is available on this path.
		activity.infoTitle = "";
		activity.infoArtist = "";
		activity.infoAlbum = "";
		activity.infoComment = "";
		activity.infoItemSubtitle = item.description;
		Shoutcastradio_1581528835_485452ac8c.updateTrackInfoText(activity);
		activity.trackInfoRequested = true;
		activity.showDialog(2);
	}
}
