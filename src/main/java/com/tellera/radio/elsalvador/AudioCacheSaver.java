package com.tellera.radio.elsalvador;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import org.json.JSONException;

import java.io.IOException;

/**
 * Writes the cache map registered under FILENAME to that file in the app's files dir and answers
 * SAVED or ERROR with the FILENAME.
 */
public class AudioCacheSaver extends IntentService {
    private static final String FILENAME = "com.tellera.radio.elsalvador.extra.FILENAME";

    public AudioCacheSaver() {
        super("AudioCacheSaver");
    }

    /** It is started as a foreground service, so it goes into the foreground at once. */
    @Override
    public void onCreate() {
        super.onCreate();
        startForeground(R.id.audio_cache_saver_notification, new NotificationCompat.Builder(this, "audio_cache")
                .setSmallIcon(android.R.drawable.stat_notify_sync).build());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String filename = intent.getStringExtra(FILENAME);
        String result = "SAVED";
        try {
            AudioCacheService.getCacheMap(filename).writeTo(getFileStreamPath(filename));
        } catch (IOException | JSONException e) {
            result = "ERROR";
        }
        Intent reply = new Intent("com.tellera.radio.elsalvador.AudioCacheSaver.broadcast." + result);
        reply.addCategory(Intent.CATEGORY_DEFAULT).putExtra(FILENAME, filename);
        LocalBroadcastManager.getInstance(this).sendBroadcast(reply);
    }
}
