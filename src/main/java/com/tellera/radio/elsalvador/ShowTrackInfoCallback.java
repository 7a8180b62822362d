/*
 * Fills the owner's track info fields for one audio item from a TrackInfo result, removing dialog
 * 3 and then showing dialog 2. A null result leaves artist, album and genre blank, and the extra
 * field is always cleared.
 */
package com.tellera.radio.elsalvador;

final class ShowTrackInfoCallback implements
		TrackInfoCallback {
    
    final Shoutcastradio_1581528835_5b0a5b79be owner;

	final AudioItem item ;

	ShowTrackInfoCallback( Shoutcastradio_1581528835_5b0a5b79be owner , AudioItem item ) {
		this .owner = owner;
        this .item = item ;
	}

    @Override
    public final void onTrackInfo( TrackInfo trackInfo ) {
        owner.removeDialog( 3 ) ;
        Shoutcastradio_1581528835_5b0a5b79be.clearTrackInfo( owner ) ;
        owner.itemTitle = item.title ;
        if ( trackInfo != null ) {
            owner.trackArtist = trackInfo.artist ;
            owner.trackAlbum = trackInfo.album ;
            owner.trackGenre = trackInfo.genre ;
        } else {
            owner.trackArtist = "" ;
            owner.trackAlbum = "" ;
            owner.trackGenre = "" ;
        }
        owner.trackExtra = "" ;
        owner.itemUrl = item.url ;
        Shoutcastradio_1581528835_5b0a5b79be.updateTrackInfoFields( owner ) ;
        owner.trackInfoShown = true ;
        // prepareTrackInfo runs here only after the fields have been filled.
        Shoutcastradio_1581528835_5b0a5b79be.prepareTrackInfo( owner );
        owner.showDialog( 2 ) ;
    }

}
