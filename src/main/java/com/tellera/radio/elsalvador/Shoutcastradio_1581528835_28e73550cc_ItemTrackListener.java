/*
 * Passes player results for one audio item to the activity and records the failed item for error
 * codes -3 and -1.
 */
package com.tellera.radio.elsalvador;

	final class Shoutcastradio_1581528835_28e73550cc_ItemTrackListener implements AsyncCallbacks.PlayerListener
{
	final Shoutcastradio_1581528835_28e73550cc outer;
	final AudioItem item;

	Shoutcastradio_1581528835_28e73550cc_ItemTrackListener(Shoutcastradio_1581528835_28e73550cc outer, AudioItem item)
	{
		this.outer = outer;
		this.item = item;
	}

	@Override
	public final void onResult(AsyncResult result)
	{
		Shoutcastradio_1581528835_28e73550cc.access$3100(outer, item, result);
	}

	@Override
	public final void onError(String item, int error)
	{
		// The String parameter named item hides the AudioItem field, so lastFailedItem gets the
		// string passed in.
		if (error == -3 || error == -1)
		{
			outer.lastFailedItem = item;
		}
	}
}
