/*
 * Track-info callback for one audio item: it closes dialog 3, fills the activity's track fields
 * from the item and the returned TrackInfo, sets showTrackInfo, then shows dialog 2.
 */
package com.tellera.radio.elsalvador;

final class ShoutcastradioPlayerActivity$16 implements TrackInfoCallback {
   final AudioItem item;
   final ShoutcastradioPlayerActivity activity;

   ShoutcastradioPlayerActivity$16(ShoutcastradioPlayerActivity activity, AudioItem item) {
      this.activity = activity;
      this.item = item;
   }

   @Override
   public final void onTrackInfo(TrackInfo trackInfo) {
      this.activity.removeDialog(3);
      ShoutcastradioPlayerActivity.access$5200(this.activity);
      this.activity.trackTitle = this.item.title;
      // A null TrackInfo leaves artist, album and genre as empty strings rather than null; the
      // title and description always come from the item.
      if(trackInfo != null) {
         ShoutcastradioPlayerActivity player = this.activity;
         String value = trackInfo.artist;
         player.trackArtist = value;
         player = this.activity;
         value = trackInfo.album;
         player.trackAlbum = value;
         player = this.activity;
         value = trackInfo.genre;
         player.trackGenre = value;
      } else {
         this.activity.trackArtist = "";
         this.activity.trackAlbum = "";
         this.activity.trackGenre = "";
      }

      this.activity.trackComment = "";
      this.activity.trackDescription = this.item.description;
      ShoutcastradioPlayerActivity.access$5000(this.activity);
      this.activity.showTrackInfo = true;
      ShoutcastradioPlayerActivity.access$5400(this.activity);
      // Shown last, after every track field and showTrackInfo are set.
      this.activity.showDialog(2);
   }
}
