/*
 * Listener that keeps the activity and play item given at construction, passes each player result
 * with that item to access$3100, and stores an error message only for two codes.
 */
package com.tellera.radio.elsalvador;

final class Shoutcastradio_1581528836_29fb64ebe0$15 implements AsyncCallbacks.PlayerListener
{
    final Shoutcastradio_1581528836_29fb64ebe0   this$0;
    final AudioItem         val$playItem;
    
    
    Shoutcastradio_1581528836_29fb64ebe0$15(final Shoutcastradio_1581528836_29fb64ebe0 activity,
                              final AudioItem  playItem)
    {
        this$0       = activity;
        val$playItem = playItem;
    }

    @Override // PlayerListener
    public final void onResult(AsyncResult result)
    {
        Shoutcastradio_1581528836_29fb64ebe0.access$3100(this$0, val$playItem, result);
    }
    
    
    @Override // PlayerListener
    public final void onError(String reserved, int icyHeaderBytes)
    {
        // Remember the message for the codes -3 and -1.
        if ((icyHeaderBytes == -3) ||
            (icyHeaderBytes == -1))
        {
            this$0.streamErrorMessage = reserved;
        }
    }
}
