/*
 * Fills the activity's info fields from the AudioItem and the returned TrackInfo, then refreshes
 * and shows dialog 2. A null TrackInfo blanks artist, album and year, and the comment is always
 * cleared.
 */
package com.tellera.radio.elsalvador;

final class TrackInfoLoaded implements TrackInfoCallback {
  final Shoutcastradio_1581528836_9407f4457a activity;
  final AudioItem item;
  TrackInfoLoaded(final Shoutcastradio_1581528836_9407f4457a activity, final AudioItem item) {
    this.activity = activity;
    this.item = item;
  }
  @Override
  public final void onTrackInfo(final TrackInfo trackInfo) {
    activity.removeDialog(3);
    // The reset runs before the fields are assigned, and prepareTrackInfoDialog runs only after
    // updateTrackInfo, so the dialog is prepared from the new values.
    Shoutcastradio_1581528836_9407f4457a.resetTrackInfo(activity);
    activity.infoTitle = item.title;
    if (trackInfo != null) {
      activity.infoArtist = trackInfo.artist;
      activity.infoAlbum = trackInfo.album;
      activity.infoYear = trackInfo.year;
    }
    else {
      activity.infoArtist = "";
      activity.infoAlbum = "";
      activity.infoYear = "";
    }
    activity.infoComment = "";
    activity.infoDescription = item.description;
    Shoutcastradio_1581528836_9407f4457a.updateTrackInfo(activity);
    activity.trackInfoShown = true;
    Shoutcastradio_1581528836_9407f4457a.prepareTrackInfoDialog(activity);
    activity.showDialog(2);
  }
}
