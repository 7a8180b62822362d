/*
 * Shows dialog 2 with only the item's title and description, blanking artist, album, year and
 * comment. Unlike TrackInfoLoaded, prepareTrackInfoDialog here runs before the fields are assigned
 * and before updateTrackInfo.
 */
package com.tellera.radio.elsalvador;

final class TrackInfoReset implements Runnable {
  final Shoutcastradio_1581528836_9407f4457a activity;
  final AudioItem item;
  TrackInfoReset(final Shoutcastradio_1581528836_9407f4457a activity, final AudioItem item) {
    this.activity = activity;
    this.item = item;
  }
  @Override
  public final void run() {
    activity.removeDialog(3);
    Shoutcastradio_1581528836_9407f4457a.resetTrackInfo(activity);
    Shoutcastradio_1581528836_9407f4457a.prepareTrackInfoDialog(activity);
    activity.infoTitle = item.title;
    activity.infoArtist = "";
    activity.infoAlbum = "";
    activity.infoYear = "";
    activity.infoComment = "";
    activity.infoDescription = item.description;
    Shoutcastradio_1581528836_9407f4457a.updateTrackInfo(activity);
    activity.trackInfoShown = true;
    activity.showDialog(2);
  }
}
