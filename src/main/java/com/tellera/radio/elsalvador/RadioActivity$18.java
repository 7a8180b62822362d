/*
 * Closes dialog 3 and shows the unable_to_get_track_info string as a long toast (duration 1).
 */
package com.tellera.radio.elsalvador;

import android.widget.Toast;

final class RadioActivity$18 implements Runnable {
    final RadioActivity owner;

    RadioActivity$18(RadioActivity activity) {
        owner = activity;
    }

    @Override
    public final void run() {
        owner.removeDialog(3);
        Toast.makeText(owner, R.string.unable_to_get_track_info, 1).show();
    }
}
