package com.tellera.radio.elsalvador;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * A playlist and its tracks. {@link PlaylistLoader} saves one to a file in the app's files dir and
 * reads it back; {@link PlaylistExpander} builds one from string arrays.
 */
public class Playlist {
    public String id;
    public String title;
    public String description;
    public String author;
    public String category;
    public String coverImage;
    public List<AudioItem> tracks = new ArrayList<>();

    public Playlist(String id, String title) {
        this.id = id;
        this.title = title;
    }

    /**
     * Saves a playlist, or loads a saved one, as one JSON object: the time it was saved
     * ("timestamp", ms since the epoch), the playlist's fields and its "tracks".
     */
    public static class PlaylistLoader {
        public enum LoaderState { PENDING, RUNNING, DONE, FAILED, CANCELLED }

        public volatile LoaderState state = LoaderState.PENDING;
        /** When the loaded or saved file was saved, in ms since the epoch. */
        public long timestamp;
        private Playlist playlist;

        public PlaylistLoader() {
        }

        public PlaylistLoader(Playlist playlist) {
            this.playlist = playlist;
        }

        /**
         * Reads the file: a missing file throws FileNotFoundException, an unreadable one an
         * IOException. A loader cancelled before it starts reads nothing.
         */
        public void load(Context context, String fileName) throws IOException {
            if (state == LoaderState.CANCELLED) {
                return;
            }
            state = LoaderState.RUNNING;
            StringBuilder text = new StringBuilder();
            try (BufferedReader reader = new BufferedReader(
                    new InputStreamReader(context.openFileInput(fileName), StandardCharsets.UTF_8))) {
                for (String line; (line = reader.readLine()) != null; ) {
                    text.append(line).append('\n');
                }
                JSONObject json = new JSONObject(text.toString());
                Playlist loaded = new Playlist(json.optString("id", null), json.optString("title", null));
                loaded.description = json.optString("description", null);
                loaded.author = json.optString("author", null);
                loaded.category = json.optString("category", null);
                loaded.coverImage = json.optString("coverImage", null);
                JSONArray tracks = json.getJSONArray("tracks");
                for (int i = 0; i < tracks.length(); i++) {
                    JSONObject track = tracks.getJSONObject(i);
                    loaded.tracks.add(new AudioItem(track.optString("url", null), track.optString("title", null),
                            track.optString("description", null), track.optString("type", null)));
                }
                timestamp = json.getLong("timestamp");
                playlist = loaded;
            } catch (IOException e) {
                state = LoaderState.FAILED;
                throw e;
            } catch (JSONException e) {
                state = LoaderState.FAILED;
                throw new IOException("Unreadable playlist file " + fileName, e);
            }
            if (state == LoaderState.RUNNING) {
                state = LoaderState.DONE;
            }
        }

        /** The playlist that was loaded, or the one this loader was made to save. */
        public Playlist getPlaylist(Context context) {
            return playlist;
        }

        /** Writes the playlist, stamped with the current time, over the file. */
        public void save(Context context, String fileName) throws IOException {
            state = LoaderState.RUNNING;
            try (OutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE)) {
                JSONArray tracks = new JSONArray();
                for (AudioItem item : playlist.tracks) {
                    tracks.put(new JSONObject().put("url", item.url).put("title", item.title)
                            .put("description", item.description).put("type", item.type));
                }
                timestamp = System.currentTimeMillis();
                JSONObject json = new JSONObject().put("timestamp", timestamp).put("id", playlist.id)
                        .put("title", playlist.title).put("description", playlist.description)
                        .put("author", playlist.author).put("category", playlist.category)
                        .put("coverImage", playlist.coverImage).put("tracks", tracks);
                out.write(json.toString().getBytes(StandardCharsets.UTF_8));
            } catch (IOException e) {
                state = LoaderState.FAILED;
                throw e;
            } catch (JSONException e) {
                state = LoaderState.FAILED;
                throw new IOException("Playlist not writable to " + fileName, e);
            }
            state = LoaderState.DONE;
        }

        public boolean isPending() {
            return state == LoaderState.PENDING;
        }

        public boolean isRunning() {
            return state == LoaderState.RUNNING;
        }

        public boolean isCancelled() {
            return state == LoaderState.CANCELLED;
        }

        public boolean hasFailed() {
            return state == LoaderState.FAILED;
        }
    }

    /**
     * Builds a playlist with the given id and title, the metadata set on its fields and the tracks
     * {@link #expand} adds from string arrays.
     */
    public static class PlaylistExpander {
        public String title;
        public String description;
        public String author;
        public String category;
        public String coverImage;
        public List<AudioItem> tracks = new ArrayList<>();
        private final String id;
        private volatile PlaylistLoader.LoaderState state = PlaylistLoader.LoaderState.PENDING;

        public PlaylistExpander(String id, String title) {
            this.id = id;
            this.title = title;
        }

        /** Adds one track per file, with the title, description and type at the same index. */
        public PlaylistExpander expand(String[] files, String[] titles, String[] descriptions, String[] types) {
            if (state == PlaylistLoader.LoaderState.PENDING) {
                state = PlaylistLoader.LoaderState.RUNNING;
            }
            for (int i = 0; (i < files.length) && (state != PlaylistLoader.LoaderState.CANCELLED); i++) {
                tracks.add(new AudioItem(files[i], titles[i], descriptions[i], types[i]));
            }
            return this;
        }

        public Playlist build() {
            Playlist playlist = new Playlist(id, title);
            playlist.description = description;
            playlist.author = author;
            playlist.category = category;
            playlist.coverImage = coverImage;
            playlist.tracks = tracks;
            if (state != PlaylistLoader.LoaderState.CANCELLED) {
                state = PlaylistLoader.LoaderState.DONE;
            }
            return playlist;
        }

        public void cancel() {
            state = PlaylistLoader.LoaderState.CANCELLED;
        }

        public boolean isPending() {
            return state == PlaylistLoader.LoaderState.PENDING;
        }

        public boolean isRunning() {
            return state == PlaylistLoader.LoaderState.RUNNING;
        }

        public boolean isCancelled() {
            return state == PlaylistLoader.LoaderState.CANCELLED;
        }
    }
}
