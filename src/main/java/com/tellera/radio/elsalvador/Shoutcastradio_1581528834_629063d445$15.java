/*
 * Player callback tied to an outer object and one audio item: a result opens the track-info dialog
 * for that item, while an error stores its message on the outer object.
 */
package com.tellera.radio.elsalvador;

final class Shoutcastradio_1581528834_629063d445$15 implements AsyncCallbacks.PlayerListener
{
    final AudioItem audioItem;
    final Shoutcastradio_1581528834_629063d445 outer;
    
    Shoutcastradio_1581528834_629063d445$15(final Shoutcastradio_1581528834_629063d445 outer, final AudioItem audioItem) {
        this.outer = outer;
        this.audioItem = audioItem;
    }

    @Override
    public final void onError(final String message, final int code) {
        // Only codes -3 and -1 keep the message; for other codes trackInfoError is left unchanged.
        if (code == -3 || code == -1)
        {
            this.outer.trackInfoError = message;
        }
    }
    
    @Override
    public final void onResult(final AsyncResult result) {
        Shoutcastradio_1581528834_629063d445.showTrackInfoDialog(this.outer, this.audioItem, result);
    }
}
