/*
 * Runnable that removes dialog 3 and shows the unable_to_get_track_info string as a long toast; no
 * info dialog is opened.
 */
package com.tellera.radio.elsalvador;

import android.widget.Toast;

final class Shoutcastradio_1581528831_53e6887d22$18 implements Runnable {
    final Shoutcastradio_1581528831_53e6887d22 activity;
    
    Shoutcastradio_1581528831_53e6887d22$18(Shoutcastradio_1581528831_53e6887d22 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
    	
        activity.removeDialog(3);
                   
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

}
