/*
 * Fills MainActivity's popup for one audio item without any track info. Title and description come
 * from the item and every other field is empty. It then marks the info ready and shows dialog 2.
 */
package com.tellera.radio.elsalvador;

final class MainActivity$17
  implements Runnable
{
  final MainActivity this$;
  final AudioItem val$audioItem;
  
  MainActivity$17(MainActivity mainActivity, AudioItem audioItem)
  {
    this$ = mainActivity;val$audioItem = audioItem;
  }
  
  public final void run()
  {
    this$.removeDialog(3);
    
    this$.updatePopup();
    
    // Unlike the track-info callback, the secondary check runs here before the fields are filled
    // and before popupInfoReady is set.
    this$.checkForSecondaryPopupInfo();
    
    this$.popupTitle = val$audioItem.title;
    this$.popupArtist = "";
    this$.popupAlbum = "";
    this$.popupGenre = "";
    
    this$.popupComment = "";
    this$.popupDescription = val$audioItem.description;
    
    this$.updateInfo();
    
    this$.popupInfoReady = true;
    this$.showDialog(2);
  }
}
