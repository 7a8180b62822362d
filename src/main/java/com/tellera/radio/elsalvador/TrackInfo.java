package com.tellera.radio.elsalvador;

/** What a stream tells of the track it plays. Fields it does not give stay empty. */
public class TrackInfo {
    public String artist = "";
    public String title = "";
    public String album = "";
    public String genre = "";
    public String year = "";
    public String comment = "";
    /** A cover image's URL, for the screens that show one; the stream lookup gives none. */
    public String coverUrl = "";
}
