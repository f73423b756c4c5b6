/*
 * Public-field value object pairing a title with the media id it belongs to.
 */
package radio;

/** The value written under radioupdates/<mediaId>: the station's current title. */
public class RadioUpdate {
    public String title;
    public String mediaId;

    public RadioUpdate(String title, String mediaId) {
        this.title = title;
        this.mediaId = mediaId;
    }
}
