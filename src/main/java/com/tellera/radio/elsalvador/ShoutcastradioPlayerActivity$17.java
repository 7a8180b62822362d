/*
 * Fills the track fields from the item alone, with artist, album, genre and comment left empty,
 * then sets showTrackInfo and shows dialog 2.
 */
package com.tellera.radio.elsalvador;

final class ShoutcastradioPlayerActivity$17 implements Runnable {
   final AudioItem item;
   final ShoutcastradioPlayerActivity activity;

   ShoutcastradioPlayerActivity$17(ShoutcastradioPlayerActivity activity, AudioItem item) {
      this.activity = activity;
      this.item = item;
   }

   @Override
   public final void run() {
      this.activity.removeDialog(3);
      ShoutcastradioPlayerActivity.access$5200(this.activity);
      // Called here before the fields are filled, whereas the TrackInfo callback calls access$5400
      // after setting showTrackInfo.
      ShoutcastradioPlayerActivity.access$5400(this.activity);
      this.activity.trackTitle = this.item.title;
      this.activity.trackArtist = "";
      this.activity.trackAlbum = "";
      this.activity.trackGenre = "";
      this.activity.trackComment = "";
      this.activity.trackDescription = this.item.description;
      ShoutcastradioPlayerActivity.access$5000(this.activity);
      this.activity.showTrackInfo = true;
      this.activity.showDialog(2);
   }
}
