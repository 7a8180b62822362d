package com.tellera.radio.elsalvador;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** Whether the device has a connected network, as its ConnectivityManager reports it. */
public class ConnectivityUtils {
    private static Context context;

    /** Keeps the application context that isConnected asks; AudioCacheService calls it first. */
    static void init(Context anyContext) {
        context = anyContext.getApplicationContext();
    }

    public static boolean isConnected() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }
}
