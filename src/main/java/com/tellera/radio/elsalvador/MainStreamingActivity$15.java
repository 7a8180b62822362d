/*
 * Passes player results for one audio item on to the activity through access$3100. Its error
 * callback keeps some messages in the activity's statusMessage field.
 */
package com.tellera.radio.elsalvador;

final class MainStreamingActivity$15 implements AsyncCallbacks.PlayerListener
{
    
	@Override
	public final void onResult(AsyncResult result)
	{
		MainStreamingActivity.access$3100(activity, item, result);
	}

	@Override
	public final void onError(String s, int i)
	{
		// Only the messages for the codes -3 and -1 are kept.
		if(i == -3 || i == -1)
			activity.statusMessage = s;
	}

	/**
	 * Both references are set once in the constructor and never reassigned.
	 */
	final MainStreamingActivity activity;
	final AudioItem item;

	MainStreamingActivity$15(MainStreamingActivity mainstreamingactivity, AudioItem audioitem)
	{
		activity = mainstreamingactivity;
		item = audioitem;
	}
}
