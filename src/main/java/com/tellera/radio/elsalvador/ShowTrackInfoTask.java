/*
 * Shows dialog 2 for one audio item with only its title and URL, blanking artist, album, genre and
 * extra after dialog 3 is removed.
 */
package com.tellera.radio.elsalvador;

final class ShowTrackInfoTask implements Runnable {
    
    final Shoutcastradio_1581528835_5b0a5b79be owner;

	final AudioItem item ;

	ShowTrackInfoTask( Shoutcastradio_1581528835_5b0a5b79be owner , AudioItem item ) {
		this .owner = owner;
        this .item = item ;
	}

    @Override
    public final void run() {
        owner.removeDialog( 3 ) ;
        Shoutcastradio_1581528835_5b0a5b79be.clearTrackInfo( owner ) ;
        // Here prepareTrackInfo runs before the title, URL and blanks are set.
        Shoutcastradio_1581528835_5b0a5b79be.prepareTrackInfo( owner ) ;
        owner.itemTitle = item.title ;
        owner.trackArtist = "" ;
        owner.trackAlbum = "" ;
        owner.trackGenre = "" ;
        owner.trackExtra = "" ;
        owner.itemUrl = item.url ;
        Shoutcastradio_1581528835_5b0a5b79be.updateTrackInfoFields( owner ) ;
        owner.trackInfoShown = true ;
        owner.showDialog( 2 ) ;
    }

}
