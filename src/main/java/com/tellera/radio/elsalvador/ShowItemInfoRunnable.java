/*
 * Shows dialog 2 for an item without track info: removes dialog 3, sets the label and details from
 * the item and empties the other text fields.
 */
package com.tellera.radio.elsalvador;

	final class ShowItemInfoRunnable implements Runnable
{

	ShowItemInfoRunnable(Shoutcastradio_1581528835_28e73550cc activity, AudioItem audioitem)
	{
		outer = activity;
		item = audioitem;
	}

	@Override
	public final void run()
	{
		outer.removeDialog(3);
		Shoutcastradio_1581528835_28e73550cc.access$5200(outer);
		// Here access$5400 runs before the fields are filled, not after access$5000 as in the
		// track-info callback.
		Shoutcastradio_1581528835_28e73550cc.access$5400(outer);
		outer.infoLabel = item.title;
		outer.infoPrimaryText = "";
		outer.infoSecondaryText = "";
		outer.infoExtraText = "";
		outer.infoNote = "";
		outer.infoDetails = item.description;
		Shoutcastradio_1581528835_28e73550cc.access$5000(outer);
		outer.infoDialogShown = true;
		outer.showDialog(2);
	}

	final Shoutcastradio_1581528835_28e73550cc outer;
	final AudioItem item;
}
