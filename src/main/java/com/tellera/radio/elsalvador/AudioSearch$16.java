/*
 * Track-info callback for one item: it removes dialog 3, fills the AudioSearch record fields from
 * the item and the track info, and then shows dialog 2.
 */
package com.tellera.radio.elsalvador;

final class AudioSearch$16
  implements TrackInfoCallback
{
  final AudioSearch activity;
  final AudioItem item;

  AudioSearch$16(AudioSearch audioSearch, AudioItem audioItem)
  {
    this.activity = audioSearch;
    this.item = audioItem;
  }

  @Override
  public final void onTrackInfo(TrackInfo trackInfo)
  {
	activity.removeDialog(3);

	AudioSearch.access$5200(activity);
	
    this.activity.recordStation = this.item.title;
    // A null trackInfo still opens the dialog; title, artist and album are blanked so values from
    // an earlier item do not remain.
    if (trackInfo != null)
    {
      this.activity.recordTitle = trackInfo.title;
      this.activity.recordArtist = trackInfo.artist;
      this.activity.recordAlbum = trackInfo.album;
    }
    else
    {
      this.activity.recordTitle = "";
      this.activity.recordArtist = "";
      this.activity.recordAlbum = "";
    }
    // Comment is reset to empty whether or not track info arrived.
    this.activity.recordComment = "";
    this.activity.recordDescription = this.item.description;
    AudioSearch.access$5000(this.activity);
    this.activity.recordDialogShown = true;
    
    AudioSearch.access$5400(activity);
    
    this.activity.showDialog(2);
  }
}
