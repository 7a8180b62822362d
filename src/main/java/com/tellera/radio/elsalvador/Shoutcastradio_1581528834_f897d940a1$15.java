/*
 * Listener for an asynchronous player request on one audio item: it hands each result to the outer
 * object's handleStreamResult together with that item, and it stores the error message in
 * lastErrorMessage only for status codes -3 and -1.
 */
package com.tellera.radio.elsalvador;

final class Shoutcastradio_1581528834_f897d940a1$15
	implements
		AsyncCallbacks.PlayerListener
{
	final Shoutcastradio_1581528834_f897d940a1 outer;
	final AudioItem item;
	
	Shoutcastradio_1581528834_f897d940a1$15(
			Shoutcastradio_1581528834_f897d940a1 outer_Shoutcastradio_1581528834_f897d940a1,
			AudioItem item) {
		this.outer = outer_Shoutcastradio_1581528834_f897d940a1;
		this.item = item;
	}

	@Override
	public final void onResult (final AsyncResult result)
	{
		outer.handleStreamResult (item, result);
	}
	
	@Override
	public final void onError (String message, int statusCode)
	{
		// Messages for any other status code are dropped without changing lastErrorMessage.
		switch (statusCode)
		{
			case -3:
			case -1:
				outer.lastErrorMessage = message;
			break;
		}
	}
}
