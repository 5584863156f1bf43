/*
 * Plain holder for an image's orig and thumb strings, set and read through matching accessors,
 * with no persistence.
 */
package pl.renrezo.objects.dish;

public class Image {
    private String orig;
    private String thumb;

    public void setOrig(String orig) {
        this.orig = orig;
    }

    public String getOrig() {
        return this.orig;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getThumb() {
        return this.thumb;
    }
}
