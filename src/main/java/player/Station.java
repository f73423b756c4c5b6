/*
 * Holds a station's fixed name, stream URL and image URL plus one changeable title, which
 * MusicLibrary puts into the session metadata.
 */
package player;

/** One station of the media session. Its title is what the session shows; it starts as the name. */
public class Station {
    private final String name;
    private final String streamUrl;
    private final String songImageUrl;
    /**
     * The one changeable field; StationManager keeps a single instance per key, so every holder
     * sees a change.
     */
    private String title;

    public Station(String name, String streamUrl, String songImageUrl) {
        this.name = name;
        this.streamUrl = streamUrl;
        this.songImageUrl = songImageUrl;
        this.title = name;
    }

    public String getName() {
        return name;
    }

    public String getStreamUrl() {
        return streamUrl;
    }

    public String getSongImageUrl() {
        return songImageUrl;
    }

    public String getTitle() {
        return title;
    }

    /** Shows this title in place of live song information. */
    public void setDefaultMode(String title) {
        this.title = title;
    }
}
