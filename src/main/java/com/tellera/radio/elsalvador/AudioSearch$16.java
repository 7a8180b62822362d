package com.tellera.radio.elsalvador;

final class AudioSearch$16
  implements TrackInfoCallback
{
  final AudioSearch activity;
  final AudioItem item;

  AudioSearch$16(AudioSearch paramAudioSearch, AudioItem paramAudioItem)
  {
    this.activity = paramAudioSearch;
    this.item = paramAudioItem;
  }

  @Override
  public final void onTrackInfo(TrackInfo paramTrackInfo)
  {
	activity.removeDialog(3);

	AudioSearch.access$5200(activity);
	
    // Every record field is set here, so nothing from an earlier recording carries over. Missing
    // track info gives empty strings.
    this.activity.recordStation = this.item.title;
    if (paramTrackInfo != null)
    {
      this.activity.recordTitle = paramTrackInfo.title;
      this.activity.recordArtist = paramTrackInfo.artist;
      this.activity.recordAlbum = paramTrackInfo.album;
    }
    else
    {
      this.activity.recordTitle = "";
      this.activity.recordArtist = "";
      this.activity.recordAlbum = "";
    }
    this.activity.recordComment = "";
    this.activity.recordDescription = this.item.description;
    AudioSearch.access$5000(this.activity);
    // Set before showDialog(2), so the flag is already true while that dialog is being created.
    this.activity.recordDialogShown = true;
    
    AudioSearch.access$5400(activity);
    
    this.activity.showDialog(2);
  }
}
