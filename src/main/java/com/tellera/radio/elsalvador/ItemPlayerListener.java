/*
 * Listener bound to one activity and one audio item: it passes each player result, with that item,
 * to the activity's static handleTrackResult, and it stores the error message on the activity for
 * some error codes.
 */
package com.tellera.radio.elsalvador;

final class ItemPlayerListener implements AsyncCallbacks.PlayerListener {
    final AudioItem       item;
    
    ItemPlayerListener(Shoutcastradio_1581528837_e00c96da78 activity, AudioItem audioItem)
    {
        owner = activity;
        item = audioItem;
    }

    public final void onResult(AsyncResult asyncresult)
    {
        Shoutcastradio_1581528837_e00c96da78.handleTrackResult(owner, item, asyncresult);
    }

    public final void onError(String message, int code)
    {
        // Only codes -3 and -1 store the message, and both store it the same way; any other code
        // leaves errorMessage unchanged.
        if(code == -3)
            owner.errorMessage = message;
        else
        if(code == -1)
            owner.errorMessage = message;
    }
    
    final Shoutcastradio_1581528837_e00c96da78       owner;

}
