/*
 * Player listener that keeps the message of some errors on the activity and hands each result,
 * with the AudioItem it was created for, to the activity's handleTrackResult.
 */
package com.tellera.radio.elsalvador;

final class TrackResultListener implements AsyncCallbacks.PlayerListener {

    private final Shoutcastradio_1581528835_1ca608220e outer;
    private final AudioItem item;
    
    TrackResultListener(Shoutcastradio_1581528835_1ca608220e activity, AudioItem audioItem) {
    	outer = activity;
    	item = audioItem;
    }
    
	@Override
	public final void onError(String message, int code) {
	    // Only codes -3 and -1 are stored; any other code leaves errorMessage unchanged.
	    if(code == -3 || code == -1) {
	    	outer.errorMessage = message;
	    }
	}

	@Override
	public final void onResult(AsyncResult asyncResult) {
		Shoutcastradio_1581528835_1ca608220e.handleTrackResult(outer, item, asyncResult);
	}
}
