package com.tellera.radio.elsalvador;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.List;

/**
 * What every station screen shares: the playlist's list, the track info lookup of a tapped track,
 * the info dialog (2) and the progress dialog (3). Each screen supplies its own track listener,
 * info callback, fallback and error runnable, and hands the info fields to {@link #setPopupInfo}.
 */
public abstract class StationActivity extends Activity {

    static final String PLAYLIST_FILE = "playlist.json";
    private static final String EXTRA = "com.tellera.radio.elsalvador.PlaylistManager.extra.";

    private final List<AudioItem> tracks = new ArrayList<>();
    private RecyclerView list;
    private String popupText = "";
    private AlertDialog popupDialog;
    /** The running lookup; null once it is cancelled. */
    private AsyncCallbacks.TrackInfoLookup lookup;

    private final BroadcastReceiver playlistReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().endsWith(".PLAYLIST_NOT_LOADED")) {
                PlaylistManager.setCurrentPlaylist(new Playlist(getPackageName(), getString(R.string.app_name)));
                expandPlaylist();
            } else {
                showPlaylist(PlaylistManager.getCurrentPlaylist());
            }
        }
    };

    protected abstract AsyncCallbacks.PlayerListener createTrackListener(AudioItem item);

    protected abstract TrackInfoCallback createTrackInfoCallback(AudioItem item);

    /** Runs when the stream answered without metadata. */
    protected abstract Runnable createTrackInfoFallback(AudioItem item);

    /** Runs when the lookup failed. */
    protected abstract Runnable createTrackInfoError();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        list = new RecyclerView(this);
        list.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        list.addItemDecoration(new SelectiveDividerItemDecoration(this, null, LinearLayoutManager.VERTICAL));
        list.setAdapter(new TrackAdapter());
        setContentView(list);

        IntentFilter filter = new IntentFilter();
        for (String broadcast : new String[]{"PLAYLIST_LOADED", "PLAYLIST_NOT_LOADED", "PLAYLIST_EXPANDED"}) {
            filter.addAction(PlaylistManager.getPrefix() + "broadcast." + broadcast);
        }
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(this).registerReceiver(playlistReceiver, filter);
        startService(PlaylistManager.createLoadIntent(this, PLAYLIST_FILE));
    }

    @Override
    protected void onDestroy() {
        cancelLookup();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(playlistReceiver);
        super.onDestroy();
    }

    /** Builds the playlist from the app's string arrays, and saves it for the next start. */
    private void expandPlaylist() {
        Intent intent = new Intent(PlaylistManager.getPrefix() + "action.EXPAND", null, this, PlaylistManager.class);
        intent.putExtra(EXTRA + "FILES_RES_ID", R.array.playlist_track_files);
        intent.putExtra(EXTRA + "TITLES_RES_ID", R.array.playlist_track_titles);
        intent.putExtra(EXTRA + "DESCRIPTIONS_RES_ID", R.array.playlist_track_descriptions);
        intent.putExtra(EXTRA + "TRACK_TYPES_RES_ID", R.array.playlist_track_types);
        intent.putExtra(EXTRA + "FILENAME", PLAYLIST_FILE);
        intent.putExtra(EXTRA + "SAVE_AFTER_EXPANDING", true);
        startService(intent);
    }

    private void showPlaylist(Playlist playlist) {
        tracks.clear();
        if (playlist != null) {
            tracks.addAll(playlist.tracks);
        }
        list.getAdapter().notifyDataSetChanged();
    }

    /** Shows the progress dialog and looks up the track info of the tapped track. */
    void onTrackClick(AudioItem item) {
        showDialog(3);
        lookup = AsyncCallbacks.lookUp(item, createTrackListener(item));
    }

    /** Stops the running lookup: the user left the screen or cancelled the progress dialog. */
    private void cancelLookup() {
        if (lookup != null) {
            lookup.cancel();
            lookup = null;
        }
    }

    /**
     * Hands a lookup's result to the UI thread: a failure runs the error runnable, track info goes to
     * the info callback, a stream without metadata runs the fallback.
     */
    void postTrackResult(final AudioItem item, final AsyncResult result) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (lookup == null) {
                    return; // cancelled after the result was posted
                }
                if (!result.isSuccess()) {
                    createTrackInfoError().run();
                } else if (result.getTrackInfo() != null) {
                    createTrackInfoCallback(item).onTrackInfo(result.getTrackInfo());
                } else {
                    createTrackInfoFallback(item).run();
                }
            }
        });
    }

    /** Clears what the info dialog shows before a screen fills in its fields. */
    void resetPopup() {
        popupText = "";
    }

    /** The fields the info dialog shows, one a line; blank fields are left out. */
    void setPopupInfo(String... fields) {
        List<String> lines = new ArrayList<>();
        for (String field : fields) {
            if (!TextUtils.isEmpty(field)) {
                lines.add(field);
            }
        }
        popupText = TextUtils.join("\n", lines);
        if (popupDialog != null) {
            popupDialog.setMessage(popupText);
        }
    }

    /** The stream's metadata is the only source of a track's info: there is no second one to ask. */
    void checkSecondaryPopupInfo() {
    }

    /** The result method of the screens' track listeners. */
    static void access$3100(StationActivity activity, AudioItem item, AsyncResult result) {
        activity.postTrackResult(item, result);
    }

    static void access$5200(StationActivity activity) {
        activity.resetPopup();
    }

    static void access$5400(StationActivity activity) {
        activity.checkSecondaryPopupInfo();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        if (id == 3) {
            ProgressDialog progress = new ProgressDialog(this);
            progress.setMessage(getString(R.string.getting_track_info));
            progress.setIndeterminate(true);
            progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    cancelLookup();
                }
            });
            return progress;
        }
        if (id == 2) {
            popupDialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.track_info)
                    .setMessage(popupText)
                    .setPositiveButton(android.R.string.ok, null)
                    .create();
            return popupDialog;
        }
        return super.onCreateDialog(id);
    }

    private final class TrackAdapter extends RecyclerView.Adapter<TrackHolder> {
        @Override
        public TrackHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new TrackHolder(parent.getContext());
        }

        @Override
        public void onBindViewHolder(TrackHolder holder, int position) {
            final AudioItem item = tracks.get(position);
            holder.title.setText(item.title);
            holder.description.setText(item.description);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onTrackClick(item);
                }
            });
        }

        @Override
        public int getItemCount() {
            return tracks.size();
        }
    }

    /** A row: the track's title above its description. Every row but the first has a divider. */
    private static final class TrackHolder extends RecyclerView.ViewHolder
            implements SelectiveDividerItemDecoration.Divisible {
        final TextView title;
        final TextView description;

        TrackHolder(Context context) {
            super(new LinearLayout(context));
            LinearLayout row = (LinearLayout) itemView;
            row.setOrientation(LinearLayout.VERTICAL);
            row.setLayoutParams(new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            int padding = context.getResources().getDimensionPixelOffset(R.dimen.material_padding);
            row.setPadding(padding, padding / 2, padding, padding / 2);
            title = new TextView(context);
            title.setTextAppearance(android.R.style.TextAppearance_Medium);
            description = new TextView(context);
            row.addView(title);
            row.addView(description);
        }

        @Override
        public boolean isDividable() {
            return true;
        }
    }
}
