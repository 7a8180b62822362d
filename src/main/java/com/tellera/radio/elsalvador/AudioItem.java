package com.tellera.radio.elsalvador;

/**
 * One track of a playlist: its stream or file url, the title and description a list shows, and the
 * track type the playlist gives it.
 */
public class AudioItem {
    public String url;
    public String title;
    public String description;
    public String type;

    public AudioItem(String url, String title, String description, String type) {
        this.url = url;
        this.title = title;
        this.description = description;
        this.type = type;
    }
}
