/*
 * Player callback tied to one outer instance and one AudioItem: it passes results with both to the
 * outer class's applyTrackResult and records only some error statuses.
 */
package com.tellera.radio.elsalvador;

final class Shoutcastradio_1581528836_642c90e556$15 implements AsyncCallbacks.PlayerListener
{
	final Shoutcastradio_1581528836_642c90e556 outer;
	private final AudioItem item;
	Shoutcastradio_1581528836_642c90e556$15(final Shoutcastradio_1581528836_642c90e556 outer, final AudioItem item)
	{
		this.outer = outer;
		this.item = item;
	}

	@Override
	public final void onResult(final AsyncResult result)
	{
		Shoutcastradio_1581528836_642c90e556.applyTrackResult(this.outer, this.item, result);
	}

	@Override
	public final void onError(final String exception, final int status)
	{
		// Only statuses -3 and -1 store the message in errorText. Every other status is ignored.
		switch (status)
		{
		case -3:
		case -1:
			outer.errorText = exception;
			break;
		}
	}
}
