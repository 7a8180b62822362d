/*
 * Runnable that removes the owning activity's dialog 3 when run, then shows the
 * unable_to_get_track_info string to the user as a long toast.
 */
package com.tellera.radio.elsalvador;

import android.widget.Toast;

final class ErrorToastRunnable implements Runnable
    {
        final Shoutcastradio_1581528831_391889a6b5 owner;

        ErrorToastRunnable(Shoutcastradio_1581528831_391889a6b5 activity) {
            owner = activity;
        }
        @Override
        public final void run() {
            owner.removeDialog(3);
            Toast.makeText(owner, com.tellera.radio.elsalvador.R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
        }
    }
