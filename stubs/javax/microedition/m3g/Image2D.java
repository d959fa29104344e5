/* Stand-in for the JSR-184 (M3G) API: a texture image (keeps the lcdui Image for its size). */
package javax.microedition.m3g;

import javax.microedition.lcdui.Image;

/** A texture image; only its size is used, taken from the lcdui Image it was made from. */
public class Image2D extends Object3D {
    public static final int RGB = 99;
    public static final int RGBA = 100;

    private final Image image;

    /** image is a javax.microedition.lcdui.Image; the format is not used. */
    public Image2D(int format, Object image) {
        // M3G copies the pixels; this keeps the Image.
        this.image = (Image) image;
    }

    public int getWidth() {
        return this.image.getWidth();
    }

    public int getHeight() {
        return this.image.getHeight();
    }

    Object3D copy() {
        return new Image2D(RGB, this.image);
    }
}
