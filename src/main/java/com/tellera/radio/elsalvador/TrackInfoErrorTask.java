/*
 * Removes dialog 3 and shows a long toast saying the track info could not be fetched, using the
 * owner as context.
 */
package com.tellera.radio.elsalvador;

import android.widget.Toast;

final class TrackInfoErrorTask implements Runnable {
    
    final Shoutcastradio_1581528835_5b0a5b79be owner;

	TrackInfoErrorTask( Shoutcastradio_1581528835_5b0a5b79be owner ) {
		this .owner = owner;
	}

    @Override
    public final void run() {
        owner.removeDialog( 3 ) ;
        Toast.makeText( owner ,  R.string.unable_to_get_track_info ,  Toast.LENGTH_LONG ).show() ;
    }

}
