/*
 * Fills MainActivity's popup fields for one audio item once track info arrives, then shows dialog
 * 2. Title and description come from the item. Artist, album and genre come from the track info,
 * or are empty strings when it is null.
 */
package com.tellera.radio.elsalvador;

final class MainActivity$16
  implements TrackInfoCallback
{
  final MainActivity this$;
  final AudioItem val$audioItem;
  
  MainActivity$16(MainActivity mainActivity, AudioItem audioItem)
  {
    this$ = mainActivity;val$audioItem = audioItem;
  }
  
  public final void onTrackInfo(TrackInfo trackInfo)
  {
    this$.removeDialog(3);
    
    this$.updatePopup();
    
    this$.popupTitle = val$audioItem.title;
    if (trackInfo != null) {
      this$.popupArtist = trackInfo.artist;
      this$.popupAlbum = trackInfo.album;
      this$.popupGenre = trackInfo.genre;
    } else {
      this$.popupArtist = "";
      this$.popupAlbum = "";
      this$.popupGenre = "";
    }
    // The comment is always cleared here, whatever the track info holds.
    this$.popupComment = "";
    this$.popupDescription = val$audioItem.description;
    
    this$.updateInfo();
    
    this$.popupInfoReady = true;
    
    this$.checkForSecondaryPopupInfo();
    
    this$.showDialog(2);
  }
}
