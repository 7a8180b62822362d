/*
 * Passes a player load result for one audio item to the owner's onTrackResult. On error, it stores
 * the message on the owner only for codes -3 and -1 and ignores every other code.
 */
package com.tellera.radio.elsalvador;

final class AudioItemLoadListener implements AsyncCallbacks.PlayerListener {
    
    final Shoutcastradio_1581528835_5b0a5b79be owner;

	final AudioItem item ;

	AudioItemLoadListener(Shoutcastradio_1581528835_5b0a5b79be owner , AudioItem item ) {
		this .owner = owner;
        this .item = item ;
	}

    @Override
    public final void onResult(AsyncResult trackResult) {
        owner.onTrackResult( item , trackResult ) ;
    }

    @Override
    public final void onError( String controllerResultMessage , int controllerResult ) {
        if ( controllerResult == -3 ||
             controllerResult == -1 ) {
            owner.errorMessage = controllerResultMessage ;
        }
    }

}
