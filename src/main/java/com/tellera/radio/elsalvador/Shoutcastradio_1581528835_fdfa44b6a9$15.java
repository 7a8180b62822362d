/*
 * Player listener tied to one activity and audio item. Each result goes to the activity's
 * access$3100 together with the item, and only errors with codes -3 or -1 store their message in
 * lastErrorMessage.
 */
package com.tellera.radio.elsalvador;

final class Shoutcastradio_1581528835_fdfa44b6a9$15 implements AsyncCallbacks.PlayerListener
{

	final Shoutcastradio_1581528835_fdfa44b6a9 outer;
	final AudioItem item;

	Shoutcastradio_1581528835_fdfa44b6a9$15(
			final Shoutcastradio_1581528835_fdfa44b6a9 activity,
			final AudioItem audioItem)
	{
		super();
		outer = activity;
		item = audioItem;
	}

	@Override
	public final void onResult(final AsyncResult result)
	{
		Shoutcastradio_1581528835_fdfa44b6a9.access$3100(outer, item, result);
	}

	@Override
	public final void onError(final String message, final int code)
	{
		if (code == -3 || code == -1)
		{
			outer.lastErrorMessage = message;
		}
	}

}
