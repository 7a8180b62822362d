/*
 * Player listener tied to an activity and an audio item: a result is passed to an activity helper
 * together with the item.
 */
package com.tellera.radio.elsalvador;

final class Shoutcastradio_1581528831_53e6887d22$15 implements AsyncCallbacks.PlayerListener {
    final Shoutcastradio_1581528831_53e6887d22 activity;
    final AudioItem item;

    Shoutcastradio_1581528831_53e6887d22$15(Shoutcastradio_1581528831_53e6887d22 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;    
    }

       
    @Override
	public final void onResult(AsyncResult asyncResult) {
    	
    	Shoutcastradio_1581528831_53e6887d22.access$3100(activity, item, asyncResult);
    }

	@Override
	public final void onError(String errorMessage, int errorCode) {
		// Only error codes -3 and -1 store the message in lastMessage; any other error is ignored.
		if (errorCode == -3 || errorCode == -1) {
			
			activity.lastMessage = errorMessage;
		}
	}
}
